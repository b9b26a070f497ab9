/*
 * Reads and writes the measurement_summary and general tables through Room, turning each
 * MeasurementSummary or GeneralInfo into SQL parameters and back. Inserts, updates and deletes go
 * through adapters built once in the constructor. Each runs inside a transaction that commits only
 * if the adapter returns without throwing. Plain reads bind their arguments into a pooled
 * RoomSQLiteQuery, map cursor columns by name into new model objects, and close the cursor and
 * release the query in finally. Structured fields are stored as JSON text through the converter
 * classes in both directions. The two Flowable reads keep their bound query alive across the
 * re-runs Room triggers when measurement_summary changes.
 */
package com.ericsson.mbbmeasurement.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ericsson.mbbmeasurement.database.model.GeneralInfo;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.TcActionRef;
import com.ericsson.mbbmeasurement.database.model.converter.DeviceInfoConverter;
import com.ericsson.mbbmeasurement.database.model.converter.JsonObjectConverter;
import com.ericsson.mbbmeasurement.database.model.converter.MeasurementDetailsConverter;
import com.ericsson.mbbmeasurement.database.model.converter.MediaSummaryConverter;
import com.ericsson.mbbmeasurement.database.model.converter.SpeedTestResultConverter;
import com.ericsson.mbbmeasurement.database.model.converter.TracerouteConverter;
import com.ericsson.mbbmeasurement.database.model.converter.WebBrowsingListConverter;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * All of this class's state is final and set once in the constructor. Every method works through
 * db, either directly or through one of the five adapters.
 */
public final class MeasurementDaoImpl implements MeasurementDao {
    /**
     * Database that every query, transaction and adapter runs against; the Flowable reads also
     * pass it to RxRoom so their queries re-run on table changes.
     */
    private final RoomDatabase db;
    /**
     * Writes one measurement row with all fifteen columns; only insertMeasurement uses it.
     */
    private final EntityInsertionAdapter<MeasurementSummary> measurementInsertionAdapter;
    /**
     * Writes one general row with its three columns; only insertGeneral uses it.
     */
    private final EntityInsertionAdapter<GeneralInfo> generalInsertionAdapter;
    /**
     * Matches rows by meas_id alone, so every other field of a passed summary is ignored when
     * deleting.
     */
    private final EntityDeletionOrUpdateAdapter<MeasurementSummary> measurementDeletionAdapter;
    /**
     * Matches rows by general_id alone; device and app info of the passed object play no part.
     */
    private final EntityDeletionOrUpdateAdapter<GeneralInfo> generalDeletionAdapter;
    /**
     * Rewrites every column of the row whose meas_id matches; only updateMeasurement uses it.
     */
    private final EntityDeletionOrUpdateAdapter<MeasurementSummary> measurementUpdateAdapter;

    /**
     * Builds the five adapters. Each is an anonymous subclass pairing a SQL string from
     * createQuery with a bind routine that fills that string's placeholders from one entity.
     */
    public MeasurementDaoImpl(final RoomDatabase database) {
        this.db = database;
        this.measurementInsertionAdapter = new EntityInsertionAdapter<MeasurementSummary>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict fail the statement with an exception, which
                // insertMeasurement lets through after skipping its commit. nullif(?, 0) turns a
                // meas_id of 0 into NULL, so 0 means a summary with no id yet, while any other
                // value is inserted as given.
                return "INSERT OR ABORT INTO `measurement_summary` (`meas_id`,`general_id`,`is_synced`,`is_removed`,`meas_mode`,`meas_type`,`status_code`,`bg_meas_id`,`network_summary`,`traceroute_summary`,`call_summary`,`media_summary`,`web_summary`,`test_campaign_name`,`tc_action_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final MeasurementSummary summary) {
                // Bound even when 0; the nullif in the SQL, not this code, decides whether the key
                // becomes NULL.
                statement.bindLong(1, summary.getMeasId());
                statement.bindLong(2, summary.getGeneralId());
                // The synced and removed flags are stored as integers, the same 1 or 0 form that
                // getMeasurementsBySyncState and queryMeasurements bind for their boolean
                // arguments.
                statement.bindLong(3, summary.getSynced());
                statement.bindLong(4, summary.getRemoved());
                if (summary.getMeasMode() == null) {
                    statement.bindNull(5);
                }
                else {
                    statement.bindString(5, summary.getMeasMode());
                }
                if (summary.getMeasType() == null) {
                    statement.bindNull(6);
                }
                else {
                    statement.bindString(6, summary.getMeasType());
                }
                statement.bindLong(7, summary.getStatusCode());
                if (summary.getBgMeasId() == null) {
                    statement.bindNull(8);
                }
                else {
                    statement.bindString(8, summary.getBgMeasId());
                }
                // Structured summaries are stored as JSON text. A converter result of null is
                // written as SQL NULL, and the same converter's fromJson turns the text back into
                // an object in the read methods.
                final String networkSummary = SpeedTestResultConverter.toJson(summary.getNetworkSummary());
                if (networkSummary == null) {
                    statement.bindNull(9);
                }
                else {
                    statement.bindString(9, networkSummary);
                }
                final String tracerouteSummary = TracerouteConverter.toJson(summary.getTracerouteSummary());
                if (tracerouteSummary == null) {
                    statement.bindNull(10);
                }
                else {
                    statement.bindString(10, tracerouteSummary);
                }
                final String callSummary = MeasurementDetailsConverter.toJson(summary.getCallSummary());
                if (callSummary == null) {
                    statement.bindNull(11);
                }
                else {
                    statement.bindString(11, callSummary);
                }
                final String mediaSummary = MediaSummaryConverter.toJson(summary.getMediaSummary());
                if (mediaSummary == null) {
                    statement.bindNull(12);
                }
                else {
                    statement.bindString(12, mediaSummary);
                }
                final String webSummary = WebBrowsingListConverter.toJson(summary.getWebSummary());
                if (webSummary == null) {
                    statement.bindNull(13);
                }
                else {
                    statement.bindString(13, webSummary);
                }
                if (summary.getTestCampaignName() == null) {
                    statement.bindNull(14);
                }
                else {
                    statement.bindString(14, summary.getTestCampaignName());
                }
                // tc_action_id stays NULL rather than 0 when absent. The reads keep that
                // difference by checking isNull before calling getLong.
                if (summary.getTcActionId() == null) {
                    statement.bindNull(15);
                }
                else {
                    statement.bindLong(15, summary.getTcActionId());
                }
            }
        };
        this.generalInsertionAdapter = new EntityInsertionAdapter<GeneralInfo>(database) {
            @Override
            public String createQuery() {
                // As with measurements, a general_id of 0 is sent as NULL through nullif, so 0
                // marks a GeneralInfo that has no id yet.
                return "INSERT OR ABORT INTO `general` (`general_id`,`deviceInfo`,`app_info`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final GeneralInfo general) {
                statement.bindLong(1, general.getGeneralId());
                // Both JSON columns follow the same rule as the measurement summaries: a null
                // converter result is stored as SQL NULL.
                final String deviceInfo = DeviceInfoConverter.toJson(general.getDeviceInfo());
                if (deviceInfo == null) {
                    statement.bindNull(2);
                }
                else {
                    statement.bindString(2, deviceInfo);
                }
                final String appInfo = JsonObjectConverter.toJson(general.getAppInfo());
                if (appInfo == null) {
                    statement.bindNull(3);
                }
                else {
                    statement.bindString(3, appInfo);
                }
            }
        };
        this.measurementDeletionAdapter = new EntityDeletionOrUpdateAdapter<MeasurementSummary>(database) {
            @Override
            public String createQuery() {
                // Only meas_id is compared. A summary whose id has no row deletes nothing and
                // raises no error.
                return "DELETE FROM `measurement_summary` WHERE `meas_id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final MeasurementSummary summary) {
                statement.bindLong(1, summary.getMeasId());
            }
        };
        this.generalDeletionAdapter = new EntityDeletionOrUpdateAdapter<GeneralInfo>(database) {
            @Override
            public String createQuery() {
                // Same id-only matching as the measurement delete, against the general table.
                return "DELETE FROM `general` WHERE `general_id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final GeneralInfo general) {
                statement.bindLong(1, general.getGeneralId());
            }
        };
        this.measurementUpdateAdapter = new EntityDeletionOrUpdateAdapter<MeasurementSummary>(database) {
            @Override
            public String createQuery() {
                // Sixteen placeholders: fifteen SET values in column order, then meas_id for the
                // WHERE clause. Because meas_id is also set to that same value, an updated row
                // keeps its key.
                return "UPDATE OR ABORT `measurement_summary` SET `meas_id` = ?,`general_id` = ?,`is_synced` = ?,`is_removed` = ?,`meas_mode` = ?,`meas_type` = ?,`status_code` = ?,`bg_meas_id` = ?,`network_summary` = ?,`traceroute_summary` = ?,`call_summary` = ?,`media_summary` = ?,`web_summary` = ?,`test_campaign_name` = ?,`tc_action_id` = ? WHERE `meas_id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final MeasurementSummary summary) {
                // Positions 1 to 15 repeat the insert adapter's binding exactly, so the two must
                // change together when a column is added or moved.
                statement.bindLong(1, summary.getMeasId());
                statement.bindLong(2, summary.getGeneralId());
                statement.bindLong(3, summary.getSynced());
                statement.bindLong(4, summary.getRemoved());
                if (summary.getMeasMode() == null) {
                    statement.bindNull(5);
                }
                else {
                    statement.bindString(5, summary.getMeasMode());
                }
                if (summary.getMeasType() == null) {
                    statement.bindNull(6);
                }
                else {
                    statement.bindString(6, summary.getMeasType());
                }
                statement.bindLong(7, summary.getStatusCode());
                if (summary.getBgMeasId() == null) {
                    statement.bindNull(8);
                }
                else {
                    statement.bindString(8, summary.getBgMeasId());
                }
                final String networkSummary = SpeedTestResultConverter.toJson(summary.getNetworkSummary());
                if (networkSummary == null) {
                    statement.bindNull(9);
                }
                else {
                    statement.bindString(9, networkSummary);
                }
                final String tracerouteSummary = TracerouteConverter.toJson(summary.getTracerouteSummary());
                if (tracerouteSummary == null) {
                    statement.bindNull(10);
                }
                else {
                    statement.bindString(10, tracerouteSummary);
                }
                final String callSummary = MeasurementDetailsConverter.toJson(summary.getCallSummary());
                if (callSummary == null) {
                    statement.bindNull(11);
                }
                else {
                    statement.bindString(11, callSummary);
                }
                final String mediaSummary = MediaSummaryConverter.toJson(summary.getMediaSummary());
                if (mediaSummary == null) {
                    statement.bindNull(12);
                }
                else {
                    statement.bindString(12, mediaSummary);
                }
                final String webSummary = WebBrowsingListConverter.toJson(summary.getWebSummary());
                if (webSummary == null) {
                    statement.bindNull(13);
                }
                else {
                    statement.bindString(13, webSummary);
                }
                if (summary.getTestCampaignName() == null) {
                    statement.bindNull(14);
                }
                else {
                    statement.bindString(14, summary.getTestCampaignName());
                }
                if (summary.getTcActionId() == null) {
                    statement.bindNull(15);
                }
                else {
                    statement.bindLong(15, summary.getTcActionId());
                }
                // Position 16 is the WHERE key. It reads the same getMeasId as position 1, so an
                // update cannot move a row to another id.
                statement.bindLong(16, summary.getMeasId());
            }
        };
    }

    @Override
    public void deleteMeasurement(final MeasurementSummary... summaries) {
        // Checked before beginTransaction so the guard looks at the caller's transaction state,
        // not the transaction this method is about to open.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // handleMultiple binds and runs the delete once per element, in array order.
            this.measurementDeletionAdapter.handleMultiple(summaries);
            this.db.setTransactionSuccessful();
        }
        finally {
            this.db.endTransaction();
        }
    }

    @Override
    public MeasurementSummary[] getMeasurementsByIds(final List<Integer> list) {
        final StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("Select ");
        builder.append("*");
        builder.append(" FROM measurement_summary WHERE meas_id IN (");
        final int size = list.size();
        StringUtil.appendPlaceholders(builder, size);
        builder.append(")");
        // size + 0 is the total argument count, because nothing besides the ids is bound.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.toString(), size + 0);
        final Iterator<Integer> iterator = list.iterator();
        int argIndex = 1;
        while (iterator.hasNext()) {
            final Integer id = iterator.next();
            // A null id binds NULL, and meas_id IN (NULL) is never true in SQL, so null entries
            // match no row.
            if (id == null) {
                query.bindNull(argIndex);
            }
            else {
                // Ids arrive as Integer and are widened to long for binding.
                query.bindLong(argIndex, id.intValue());
            }
            ++argIndex;
        }
        this.db.assertNotSuspendingTransaction();
        // false skips copying the cursor and null passes no cancellation signal. The finally block
        // closes the cursor and returns the pooled query even when mapping throws.
        final Cursor cursor = DBUtil.query(this.db, query, false, null);
        try {
            // Column positions are looked up by name once per query, not once per row. A column
            // missing from the result throws here before any row is read.
            final int measIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "meas_id");
            final int generalIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "general_id");
            final int isSyncedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_synced");
            final int isRemovedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_removed");
            final int measModeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "meas_mode");
            final int measTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "meas_type");
            final int statusCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status_code");
            final int bgMeasIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bg_meas_id");
            final int networkSummaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "network_summary");
            final int tracerouteSummaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "traceroute_summary");
            final int callSummaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "call_summary");
            final int mediaSummaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "media_summary");
            final int webSummaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "web_summary");
            final int testCampaignNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "test_campaign_name");
            final int tcActionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tc_action_id");
            // The array is sized from the row count before the loop, and moveToNext fills it in
            // cursor order, so i ends equal to the array length.
            final MeasurementSummary[] summaries = new MeasurementSummary[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                final MeasurementSummary summary = new MeasurementSummary();
                summary.setMeasId(cursor.getLong(measIdIndex));
                summary.setGeneralId(cursor.getLong(generalIdIndex));
                // The flags come back as the raw stored integers, so a value other than 0 or 1 is
                // passed through unchanged.
                summary.setSynced(cursor.getInt(isSyncedIndex));
                summary.setRemoved(cursor.getInt(isRemovedIndex));
                // getString yields null for a NULL column, so strings bound as NULL by the
                // adapters come back as null.
                summary.setMeasMode(cursor.getString(measModeIndex));
                summary.setMeasType(cursor.getString(measTypeIndex));
                summary.setStatusCode(cursor.getInt(statusCodeIndex));
                summary.setBgMeasId(cursor.getString(bgMeasIdIndex));
                // Each JSON column is decoded with the same converter class used to encode it when
                // writing.
                summary.setNetworkSummary(SpeedTestResultConverter.fromJson(cursor.getString(networkSummaryIndex)));
                summary.setTracerouteSummary(TracerouteConverter.fromJson(cursor.getString(tracerouteSummaryIndex)));
                summary.setCallSummary(MeasurementDetailsConverter.fromJson(cursor.getString(callSummaryIndex)));
                summary.setMediaSummary(MediaSummaryConverter.fromJson(cursor.getString(mediaSummaryIndex)));
                summary.setWebSummary(WebBrowsingListConverter.fromJson(cursor.getString(webSummaryIndex)));
                summary.setTestCampaignName(cursor.getString(testCampaignNameIndex));
                Long tcActionId;
                // isNull is checked first because getLong returns a primitive and cannot express
                // NULL, which would otherwise read back as a number.
                if (cursor.isNull(tcActionIdIndex)) {
                    tcActionId = null;
                }
                else {
                    tcActionId = cursor.getLong(tcActionIdIndex);
                }
                summary.setTcActionId(tcActionId);
                summaries[i] = summary;
                ++i;
            }
            return summaries;
        }
        finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public long insertMeasurement(final MeasurementSummary summary) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // insertAndReturnId binds the summary and runs the insert; if it throws, neither of
            // the next two lines runs and endTransaction rolls back.
            final long rowId = this.measurementInsertionAdapter.insertAndReturnId(summary);
            this.db.setTransactionSuccessful();
            return rowId;
        }
        finally {
            this.db.endTransaction();
        }
    }

    @Override
    public MeasurementSummary getMeasurementById(final long measId) {
        // The single-argument query is taken from Room's pool and must be released, which the
        // finally block does after the cursor is closed.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("Select * FROM measurement_summary WHERE meas_id = ?", 1);
        query.bindLong(1, measId);
        this.db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.db, query, false, null);
        try {
            final int measIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "meas_id");
            final int generalIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "general_id");
            final int isSyncedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_synced");
            final int isRemovedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_removed");
            final int measModeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "meas_mode");
            final int measTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "meas_type");
            final int statusCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status_code");
            final int bgMeasIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bg_meas_id");
            final int networkSummaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "network_summary");
            final int tracerouteSummaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "traceroute_summary");
            final int callSummaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "call_summary");
            final int mediaSummaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "media_summary");
            final int webSummaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "web_summary");
            final int testCampaignNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "test_campaign_name");
            final int tcActionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tc_action_id");
            MeasurementSummary summary;
            // moveToFirst returns false on an empty result, which selects the null branch instead
            // of building an empty summary.
            if (cursor.moveToFirst()) {
                summary = new MeasurementSummary();
                summary.setMeasId(cursor.getLong(measIdIndex));
                summary.setGeneralId(cursor.getLong(generalIdIndex));
                summary.setSynced(cursor.getInt(isSyncedIndex));
                summary.setRemoved(cursor.getInt(isRemovedIndex));
                summary.setMeasMode(cursor.getString(measModeIndex));
                summary.setMeasType(cursor.getString(measTypeIndex));
                summary.setStatusCode(cursor.getInt(statusCodeIndex));
                summary.setBgMeasId(cursor.getString(bgMeasIdIndex));
                summary.setNetworkSummary(SpeedTestResultConverter.fromJson(cursor.getString(networkSummaryIndex)));
                summary.setTracerouteSummary(TracerouteConverter.fromJson(cursor.getString(tracerouteSummaryIndex)));
                summary.setCallSummary(MeasurementDetailsConverter.fromJson(cursor.getString(callSummaryIndex)));
                summary.setMediaSummary(MediaSummaryConverter.fromJson(cursor.getString(mediaSummaryIndex)));
                summary.setWebSummary(WebBrowsingListConverter.fromJson(cursor.getString(webSummaryIndex)));
                summary.setTestCampaignName(cursor.getString(testCampaignNameIndex));
                Long tcActionId;
                if (cursor.isNull(tcActionIdIndex)) {
                    tcActionId = null;
                }
                else {
                    tcActionId = cursor.getLong(tcActionIdIndex);
                }
                summary.setTcActionId(tcActionId);
            }
            else {
                summary = null;
            }
            return summary;
        }
        finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public long insertGeneral(final GeneralInfo general) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            final long rowId = this.generalInsertionAdapter.insertAndReturnId(general);
            this.db.setTransactionSuccessful();
            return rowId;
        }
        finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void deleteGeneral(final GeneralInfo... generals) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.generalDeletionAdapter.handleMultiple(generals);
            this.db.setTransactionSuccessful();
        }
        finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void updateMeasurement(final MeasurementSummary... summaries) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.measurementUpdateAdapter.handleMultiple(summaries);
            this.db.setTransactionSuccessful();
        }
        finally {
            this.db.endTransaction();
        }
    }

    @Override
    public MeasurementSummary[] getMeasurementsBySyncState(final boolean synced) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("Select * FROM measurement_summary WHERE is_synced = ?", 1);
        query.bindLong(1, synced ? 1L : 0L);
        this.db.assertNotSuspendingTransaction();
        // The mapping below is the same column-by-name, row-by-row decoding used by
        // getMeasurementsByIds, returning an empty array when nothing matches.
        final Cursor cursor = DBUtil.query(this.db, query, false, null);
        try {
            final int measIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "meas_id");
            final int generalIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "general_id");
            final int isSyncedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_synced");
            final int isRemovedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_removed");
            final int measModeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "meas_mode");
            final int measTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "meas_type");
            final int statusCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status_code");
            final int bgMeasIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bg_meas_id");
            final int networkSummaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "network_summary");
            final int tracerouteSummaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "traceroute_summary");
            final int callSummaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "call_summary");
            final int mediaSummaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "media_summary");
            final int webSummaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "web_summary");
            final int testCampaignNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "test_campaign_name");
            final int tcActionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tc_action_id");
            final MeasurementSummary[] summaries = new MeasurementSummary[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                final MeasurementSummary summary = new MeasurementSummary();
                summary.setMeasId(cursor.getLong(measIdIndex));
                summary.setGeneralId(cursor.getLong(generalIdIndex));
                summary.setSynced(cursor.getInt(isSyncedIndex));
                summary.setRemoved(cursor.getInt(isRemovedIndex));
                summary.setMeasMode(cursor.getString(measModeIndex));
                summary.setMeasType(cursor.getString(measTypeIndex));
                summary.setStatusCode(cursor.getInt(statusCodeIndex));
                summary.setBgMeasId(cursor.getString(bgMeasIdIndex));
                summary.setNetworkSummary(SpeedTestResultConverter.fromJson(cursor.getString(networkSummaryIndex)));
                summary.setTracerouteSummary(TracerouteConverter.fromJson(cursor.getString(tracerouteSummaryIndex)));
                summary.setCallSummary(MeasurementDetailsConverter.fromJson(cursor.getString(callSummaryIndex)));
                summary.setMediaSummary(MediaSummaryConverter.fromJson(cursor.getString(mediaSummaryIndex)));
                summary.setWebSummary(WebBrowsingListConverter.fromJson(cursor.getString(webSummaryIndex)));
                summary.setTestCampaignName(cursor.getString(testCampaignNameIndex));
                Long tcActionId;
                if (cursor.isNull(tcActionIdIndex)) {
                    tcActionId = null;
                }
                else {
                    tcActionId = cursor.getLong(tcActionIdIndex);
                }
                summary.setTcActionId(tcActionId);
                summaries[i] = summary;
                ++i;
            }
            return summaries;
        }
        finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public Flowable<List<TcActionRef>> getMaxMeasIdsByActionIds(final List<Long> list) {
        final StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("Select tc_action_id, MAX(meas_id) AS meas_id FROM measurement_summary WHERE tc_action_id IN (");
        final int size = list.size();
        StringUtil.appendPlaceholders(builder, size);
        // GROUP BY collapses each action id's rows into one, and MAX in the select list picks its
        // highest meas_id, aliased back to meas_id so the cursor column name matches.
        builder.append(") GROUP BY tc_action_id");
        // The query is built and bound once here, outside the callable, and every later run of
        // call reuses those bindings; querying other ids needs a new call to this method.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.toString(), size + 0);
        final Iterator<Long> iterator = list.iterator();
        int argIndex = 1;
        while (iterator.hasNext()) {
            final Long id = iterator.next();
            if (id == null) {
                query.bindNull(argIndex);
            }
            else {
                // Long ids bind directly without narrowing, unlike the Integer lists of the by-ids
                // reads.
                query.bindLong(argIndex, id);
            }
            ++argIndex;
        }
        // Room re-runs the callable when measurement_summary is invalidated, so subscribers get a
        // new list after writes to that table.
        return RxRoom.createFlowable(this.db, new String[] { "measurement_summary" }, new Callable<List<TcActionRef>>() {
            // Returns the pooled query once the callable is no longer referenced.
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public List<TcActionRef> call() throws Exception {
                // Each run opens and closes its own cursor but leaves the query unreleased,
                // because the next run needs the same bound query.
                final Cursor cursor = DBUtil.query(MeasurementDaoImpl.this.db, query, false, null);
                try {
                    final int tcActionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tc_action_id");
                    final int measIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "meas_id");
                    final List<TcActionRef> refs = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final TcActionRef tcActionRef = new TcActionRef();
                        Integer tcActionId;
                        // Both columns are checked with isNull first so SQL NULL stays null in the
                        // TcActionRef rather than becoming 0.
                        if (cursor.isNull(tcActionIdIndex)) {
                            tcActionId = null;
                        }
                        else {
                            tcActionId = cursor.getInt(tcActionIdIndex);
                        }
                        tcActionRef.setTcActionId(tcActionId);
                        Long measId;
                        if (cursor.isNull(measIdIndex)) {
                            measId = null;
                        }
                        else {
                            measId = (cursor.getLong(measIdIndex));
                        }
                        tcActionRef.setMeasId(measId);
                        refs.add(tcActionRef);
                    }
                    return refs;
                }
                finally {
                    cursor.close();
                }
            }
        });
    }
    
    @Override
    public GeneralInfo getGeneralById(final long generalId) {
        // The query is released in finally after the cursor closes, on both the found and
        // not-found paths.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("Select * FROM general WHERE general_id = ?", 1);
        query.bindLong(1, generalId);
        this.db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.db, query, false, null);
        try {
            final int generalIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "general_id");
            final int deviceInfoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviceInfo");
            final int appInfoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "app_info");
            GeneralInfo general;
            // Returns the first matching general row with device and app info decoded through
            // their converters, or null when no row has this id.
            if (cursor.moveToFirst()) {
                general = new GeneralInfo();
                general.setGeneralId(cursor.getLong(generalIdIndex));
                general.setDeviceInfo(DeviceInfoConverter.fromJson(cursor.getString(deviceInfoIndex)));
                general.setAppInfo(JsonObjectConverter.fromJson(cursor.getString(appInfoIndex)));
            }
            else {
                general = null;
            }
            return general;
        }
        finally {
            cursor.close();
            query.release();
        }
    }
    
    @Override
    public MeasurementSummary[] queryMeasurements(final String[] measModes, final String measType, final boolean removed) {
        final StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("Select ");
        builder.append("*");
        builder.append(" FROM measurement_summary WHERE meas_mode IN (");
        // measModes must be non-null, since its length is read here. An empty array yields IN (),
        // which matches nothing, so the result is empty whatever the other arguments are.
        final int length = measModes.length;
        StringUtil.appendPlaceholders(builder, length);
        builder.append(") AND meas_type = ");
        builder.append("?");
        builder.append(" AND is_removed = ");
        builder.append("?");
        // Descending meas_id puts the highest id first in the returned array.
        builder.append(" ORDER BY meas_id DESC");
        final int argCount = length + 2;
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.toString(), argCount);
        int argIndex = 1;
        for (final String measMode : measModes) {
            if (measMode == null) {
                query.bindNull(argIndex);
            }
            else {
                query.bindString(argIndex, measMode);
            }
            ++argIndex;
        }
        final int measTypeArgIndex = length + 1;
        // A null measType binds NULL, and meas_type = NULL is never true in SQL, so the call then
        // returns an empty array.
        if (measType == null) {
            query.bindNull(measTypeArgIndex);
        }
        else {
            query.bindString(measTypeArgIndex, measType);
        }
        // removed is bound last, at position argCount, as 1 or 0, the same encoding the adapters
        // store for is_removed.
        query.bindLong(argCount, removed ? 1L : 0L);
        this.db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.db, query, false, null);
        try {
            final int measIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "meas_id");
            final int generalIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "general_id");
            final int isSyncedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_synced");
            final int isRemovedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_removed");
            final int measModeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "meas_mode");
            final int measTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "meas_type");
            final int statusCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status_code");
            final int bgMeasIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bg_meas_id");
            final int networkSummaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "network_summary");
            final int tracerouteSummaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "traceroute_summary");
            final int callSummaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "call_summary");
            final int mediaSummaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "media_summary");
            final int webSummaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "web_summary");
            final int testCampaignNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "test_campaign_name");
            final int tcActionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tc_action_id");
            final MeasurementSummary[] summaries = new MeasurementSummary[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                final MeasurementSummary summary = new MeasurementSummary();
                summary.setMeasId(cursor.getLong(measIdIndex));
                summary.setGeneralId(cursor.getLong(generalIdIndex));
                summary.setSynced(cursor.getInt(isSyncedIndex));
                summary.setRemoved(cursor.getInt(isRemovedIndex));
                summary.setMeasMode(cursor.getString(measModeIndex));
                summary.setMeasType(cursor.getString(measTypeIndex));
                summary.setStatusCode(cursor.getInt(statusCodeIndex));
                summary.setBgMeasId(cursor.getString(bgMeasIdIndex));
                summary.setNetworkSummary(SpeedTestResultConverter.fromJson(cursor.getString(networkSummaryIndex)));
                summary.setTracerouteSummary(TracerouteConverter.fromJson(cursor.getString(tracerouteSummaryIndex)));
                summary.setCallSummary(MeasurementDetailsConverter.fromJson(cursor.getString(callSummaryIndex)));
                summary.setMediaSummary(MediaSummaryConverter.fromJson(cursor.getString(mediaSummaryIndex)));
                summary.setWebSummary(WebBrowsingListConverter.fromJson(cursor.getString(webSummaryIndex)));
                summary.setTestCampaignName(cursor.getString(testCampaignNameIndex));
                Long tcActionId;
                if (cursor.isNull(tcActionIdIndex)) {
                    tcActionId = null;
                }
                else {
                    tcActionId = cursor.getLong(tcActionIdIndex);
                }
                summary.setTcActionId(tcActionId);
                summaries[i] = summary;
                ++i;
            }
            return summaries;
        }
        finally {
            cursor.close();
            query.release();
        }
    }
    
    @Override
    public GeneralInfo[] getGeneralsByIds(final List<Integer> list) {
        final StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("Select ");
        builder.append("*");
        builder.append(" FROM general WHERE general_id IN (");
        final int size = list.size();
        StringUtil.appendPlaceholders(builder, size);
        builder.append(")");
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.toString(), size + 0);
        final Iterator<Integer> iterator = list.iterator();
        int argIndex = 1;
        while (iterator.hasNext()) {
            final Integer id = iterator.next();
            if (id == null) {
                query.bindNull(argIndex);
            }
            else {
                query.bindLong(argIndex, id.intValue());
            }
            ++argIndex;
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.db, query, false, null);
        try {
            final int generalIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "general_id");
            final int deviceInfoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviceInfo");
            final int appInfoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "app_info");
            // Sized from the row count up front and filled in cursor order; no ORDER BY is given,
            // so the order is whatever SQLite returns.
            final GeneralInfo[] generals = new GeneralInfo[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                final GeneralInfo general = new GeneralInfo();
                general.setGeneralId(cursor.getLong(generalIdIndex));
                general.setDeviceInfo(DeviceInfoConverter.fromJson(cursor.getString(deviceInfoIndex)));
                general.setAppInfo(JsonObjectConverter.fromJson(cursor.getString(appInfoIndex)));
                generals[i] = general;
                ++i;
            }
            return generals;
        }
        finally {
            cursor.close();
            query.release();
        }
    }
    
    @Override
    public Flowable<Long> getMaxMeasIdByActionId(final long tcActionId) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("Select MAX(meas_id) FROM measurement_summary WHERE tc_action_id = ?", 1);
        // Bound once; every re-run of call uses this same action id.
        query.bindLong(1, tcActionId);
        return RxRoom.createFlowable(this.db, new String[] { "measurement_summary" }, new Callable<Long>() {
            // Returns the pooled query once the callable is no longer referenced.
            @Override
            protected void finalize() {
                query.release();
            }
            
            @Override
            public Long call() throws Exception {
                // Each run opens its own cursor and closes it in finally, while the query stays
                // bound for the next run.
                final Cursor cursor = DBUtil.query(MeasurementDaoImpl.this.db, query, false, null);
                Long value = null;
                try {
                    // MAX over no matching rows still yields one row whose value is NULL, so
                    // isNull keeps value null in that case. For rows with meas_id 3 and 7 it is 7.
                    // Column 0 is read because the query selects only the MAX expression.
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        value = cursor.getLong(0);
                    }
                    return value;
                }
                finally {
                    cursor.close();
                }
            }
        });
    }
}
