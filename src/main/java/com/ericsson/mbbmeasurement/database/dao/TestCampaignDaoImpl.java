/*
 * Stores TestCampaignConfiguration objects as rows of the test_campaign table through Room, and
 * reads them back. The constructor builds one insertion adapter, two adapters keyed by
 * test_campaign_id (delete and update), and three shared statements; each write method wraps its
 * statement in a transaction on the same RoomDatabase, while the two read methods map cursor rows
 * back onto new objects. Values are converted both ways: dates go to and from epoch longs through
 * DateConverter, lists to and from JSON text, the technology through RadioAccessTechConverter, and
 * booleans to 1 or 0. Every bind index must line up with the placeholder order of its SQL string,
 * and every read must use the column names written there.
 */
package com.ericsson.mbbmeasurement.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ericsson.mbbmeasurement.database.model.converter.DateConverter;
import com.ericsson.mbbmeasurement.database.model.converter.RadioAccessTechConverter;
import com.ericsson.mbbmeasurement.database.model.converter.StringListConverter;
import com.ericsson.mbbmeasurement.database.model.converter.TestCampaignActionListConverter;
import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Room data access implementation for the test_campaign table.
 */
public final class TestCampaignDaoImpl implements TestCampaignDao {
  /**
   * The database that each adapter and shared statement is bound to; every transaction begun in
   * this class opens and closes on it.
   */
  private final RoomDatabase __db;

  /**
   * Binds all 26 columns of a configuration for INSERT OR ABORT, so an insert whose
   * test_campaign_id already exists fails instead of replacing the row.
   */
  private final EntityInsertionAdapter<TestCampaignConfiguration> __insertionAdapterOfTestCampaignConfiguration;

  /**
   * Deletes by primary key only; the other fields of the passed object play no part in which row
   * goes.
   */
  private final EntityDeletionOrUpdateAdapter<TestCampaignConfiguration> __deletionAdapterOfTestCampaignConfiguration;

  /**
   * Rewrites all 26 columns of the row whose test_campaign_id equals the object's id, with ABORT
   * as the conflict rule.
   */
  private final EntityDeletionOrUpdateAdapter<TestCampaignConfiguration> __updateAdapterOfTestCampaignConfiguration;

  /**
   * Reused statement that empties the table; acquire and release must be paired around each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTestCampaigns;

  /**
   * Reused statement that flips the enabled flag of one row; its two placeholders take the flag
   * first and then the id.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateEnabledStatus;

  /**
   * Reused statement that sets last_executed_time for one row; its placeholders take the time
   * first and then the id.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastExecutedTime;

  /**
   * Only builds the adapters and statements and runs no SQL; the query strings below are used once
   * the public methods call them.
   */
  public TestCampaignDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTestCampaignConfiguration = new EntityInsertionAdapter<TestCampaignConfiguration>(__db) {
      @Override
      public String createQuery() {
        // The 26 placeholders match bind indices 1 to 26 in bind() in this exact column order, so
        // a new column needs an entry in the list, one more ? and a bind at the same position.
        return "INSERT OR ABORT INTO `test_campaign` (`test_campaign_id`,`name`,`start_date`,`end_date`,`start_time`,`end_time`,`recurrence_expression`,`loop_mode`,`json_version`,`activation_code`,`proxy`,`proxy_user`,`proxy_password`,`technology`,`execute_in_roaming`,`wait_timeout`,`recurrence_type`,`recurrence_periodicity`,`actions`,`last_executed_time`,`automotive_mode`,`traveled_distance`,`maxInterval_value`,`minInterval_value`,`order`,`enabled`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt,
                          final TestCampaignConfiguration value) {
        // The id is bound exactly as the caller set it, so that value becomes the row key; a
        // repeated id aborts the insert.
        stmt.bindLong(1, value.getTestCampaignId());
        // Android's bindString rejects a null value, so each nullable string is checked first and
        // stored as SQL NULL instead.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        final Long _tmp;
        // The start date is turned into a Long; a null result is stored as NULL, and the read
        // methods turn NULL back into null rather than into a date.
        _tmp = DateConverter.toTimestamp(value.getStartDate());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.toTimestamp(value.getEndDate());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        if (value.getStartTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStartTime());
        }
        if (value.getEndTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEndTime());
        }
        final String _tmp_2;
        // The recurrence expression list is kept as one JSON string column; a null from the
        // converter is stored as NULL.
        _tmp_2 = StringListConverter.toJson(value.getRecurrenceExpression());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
        final int _tmp_3;
        // Booleans are stored as integers, 1 for true and 0 for false; the read methods treat any
        // non-zero value as true.
        _tmp_3 = value.isLoopMode() ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
        if (value.getJsonVersion() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getJsonVersion());
        }
        if (value.getActivationCode() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getActivationCode());
        }
        if (value.getProxy() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getProxy());
        }
        if (value.getProxyUser() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getProxyUser());
        }
        if (value.getProxyPassword() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getProxyPassword());
        }
        final String _tmp_4;
        // The technology is stored as the converter's string value, with NULL when the converter
        // yields null.
        _tmp_4 = RadioAccessTechConverter.toValue(value.getTechnology());
        if (_tmp_4 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_4);
        }
        final int _tmp_5;
        _tmp_5 = value.isExecuteInRoaming() ? 1 : 0;
        stmt.bindLong(15, _tmp_5);
        // The int timeout is widened to long for binding; it is primitive, so it is never stored
        // as NULL here.
        stmt.bindLong(16, value.getWaitTimeout());
        if (value.getRecurrenceType() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getRecurrenceType());
        }
        if (value.getRecurrencePeriodicity() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getRecurrencePeriodicity());
        }
        final String _tmp_6;
        // The action list is serialized to JSON text for the actions column.
        _tmp_6 = TestCampaignActionListConverter.toJson(value.getActions());
        if (_tmp_6 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_6);
        }
        // lastExecutedTime is a boxed Long, so a missing value is kept as NULL and not written as
        // 0.
        if (value.getLastExecutedTime() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getLastExecutedTime());
        }
        final int _tmp_7;
        _tmp_7 = value.isAutomotiveMode() ? 1 : 0;
        stmt.bindLong(21, _tmp_7);
        // The distance, interval, order and enabled values are primitives and are always bound,
        // never NULL.
        stmt.bindLong(22, value.getTraveledDistance());
        stmt.bindLong(23, value.getMaxIntervalValue());
        stmt.bindLong(24, value.getMinIntervalValue());
        stmt.bindLong(25, value.getOrder());
        final int _tmp_8;
        _tmp_8 = value.isEnabled() ? 1 : 0;
        stmt.bindLong(26, _tmp_8);
      }
    };
    this.__deletionAdapterOfTestCampaignConfiguration = new EntityDeletionOrUpdateAdapter<TestCampaignConfiguration>(__db) {
      @Override
      public String createQuery() {
        // Only the key is bound, so deleting an object whose id has no row changes nothing.
        return "DELETE FROM `test_campaign` WHERE `test_campaign_id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt,
                          final TestCampaignConfiguration value) {
        stmt.bindLong(1, value.getTestCampaignId());
      }
    };
    this.__updateAdapterOfTestCampaignConfiguration = new EntityDeletionOrUpdateAdapter<TestCampaignConfiguration>(__db) {
      @Override
      public String createQuery() {
        // 27 placeholders: the first 26 set every column, test_campaign_id included, and the 27th
        // selects the row in the WHERE clause.
        return "UPDATE OR ABORT `test_campaign` SET `test_campaign_id` = ?,`name` = ?,`start_date` = ?,`end_date` = ?,`start_time` = ?,`end_time` = ?,`recurrence_expression` = ?,`loop_mode` = ?,`json_version` = ?,`activation_code` = ?,`proxy` = ?,`proxy_user` = ?,`proxy_password` = ?,`technology` = ?,`execute_in_roaming` = ?,`wait_timeout` = ?,`recurrence_type` = ?,`recurrence_periodicity` = ?,`actions` = ?,`last_executed_time` = ?,`automotive_mode` = ?,`traveled_distance` = ?,`maxInterval_value` = ?,`minInterval_value` = ?,`order` = ?,`enabled` = ? WHERE `test_campaign_id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt,
                          final TestCampaignConfiguration value) {
        // The id is written back to its own column; because index 27 binds the same value, the row
        // key stays as it was.
        stmt.bindLong(1, value.getTestCampaignId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        final Long _tmp;
        _tmp = DateConverter.toTimestamp(value.getStartDate());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.toTimestamp(value.getEndDate());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        if (value.getStartTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStartTime());
        }
        if (value.getEndTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEndTime());
        }
        final String _tmp_2;
        _tmp_2 = StringListConverter.toJson(value.getRecurrenceExpression());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
        final int _tmp_3;
        _tmp_3 = value.isLoopMode() ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
        if (value.getJsonVersion() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getJsonVersion());
        }
        if (value.getActivationCode() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getActivationCode());
        }
        if (value.getProxy() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getProxy());
        }
        if (value.getProxyUser() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getProxyUser());
        }
        if (value.getProxyPassword() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getProxyPassword());
        }
        final String _tmp_4;
        _tmp_4 = RadioAccessTechConverter.toValue(value.getTechnology());
        if (_tmp_4 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_4);
        }
        final int _tmp_5;
        _tmp_5 = value.isExecuteInRoaming() ? 1 : 0;
        stmt.bindLong(15, _tmp_5);
        stmt.bindLong(16, value.getWaitTimeout());
        if (value.getRecurrenceType() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getRecurrenceType());
        }
        if (value.getRecurrencePeriodicity() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getRecurrencePeriodicity());
        }
        final String _tmp_6;
        _tmp_6 = TestCampaignActionListConverter.toJson(value.getActions());
        if (_tmp_6 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_6);
        }
        if (value.getLastExecutedTime() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getLastExecutedTime());
        }
        final int _tmp_7;
        _tmp_7 = value.isAutomotiveMode() ? 1 : 0;
        stmt.bindLong(21, _tmp_7);
        stmt.bindLong(22, value.getTraveledDistance());
        stmt.bindLong(23, value.getMaxIntervalValue());
        stmt.bindLong(24, value.getMinIntervalValue());
        stmt.bindLong(25, value.getOrder());
        final int _tmp_8;
        _tmp_8 = value.isEnabled() ? 1 : 0;
        stmt.bindLong(26, _tmp_8);
        // Binds the WHERE key; an object whose id matches no row updates nothing and raises no
        // error.
        stmt.bindLong(27, value.getTestCampaignId());
      }
    };
    this.__preparedStmtOfDeleteAllTestCampaigns = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so every row of test_campaign is removed.
        final String _query = "delete from test_campaign";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateEnabledStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the flag and placeholder 2 the id, the order updateEnabledStatus binds
        // them in.
        final String _query = "update test_campaign set enabled = ? where test_campaign_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastExecutedTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the time and placeholder 2 the id, the order updateLastExecutedTime
        // binds them in.
        final String _query = "update test_campaign set last_executed_time = ? where test_campaign_id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertTestCampaign(final TestCampaignConfiguration testCampaignConfiguration) {
    // Room's check that this blocking call does not run on a thread that is holding a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite rowid of the new row; if the insert throws, setTransactionSuccessful is
      // skipped and endTransaction rolls the transaction back.
      final long _result = __insertionAdapterOfTestCampaignConfiguration.insertAndReturnId(testCampaignConfiguration);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Ends the transaction on every path; it commits only when setTransactionSuccessful was
      // reached first.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTestCampaigns(final TestCampaignConfiguration... testCampaignConfiguration) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the delete once per array element inside this single transaction, so either every
      // delete stays or, on an exception, none does; an empty array runs nothing.
      __deletionAdapterOfTestCampaignConfiguration.handleMultiple(testCampaignConfiguration);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateTestCampaigns(final TestCampaignConfiguration... testCampaignConfiguration) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Applies each object's update inside one transaction; a failure in any element rolls back
      // the updates already made in this call.
      __updateAdapterOfTestCampaignConfiguration.handleMultiple(testCampaignConfiguration);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllTestCampaigns() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released only after it ends, so
    // it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTestCampaigns.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of affected rows, which this method does not
      // return.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing after endTransaction lets the next caller acquire the same compiled statement
      // again.
      __preparedStmtOfDeleteAllTestCampaigns.release(_stmt);
    }
  }

  @Override
  public void updateEnabledStatus(final Integer testCampaignId, final boolean enabled) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEnabledStatus.acquire();
    int _argIndex = 1;
    final int _tmp;
    // The flag is stored as 1 or 0, in the same form the insert and update adapters use for
    // enabled.
    _tmp = enabled ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // A null id binds NULL, and in SQL "test_campaign_id = NULL" matches no row, so nothing is
    // updated and no error is raised.
    if (testCampaignId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, testCampaignId);
    }
    __db.beginTransaction();
    try {
      // Changes only the enabled column of the matching row and leaves the other columns as they
      // are.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateEnabledStatus.release(_stmt);
    }
  }

  @Override
  public void updateLastExecutedTime(final Integer testCampaignId, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastExecutedTime.acquire();
    int _argIndex = 1;
    // The time is bound unchanged; this method never clears the column to NULL, even though the
    // insert can store NULL there.
    _stmt.bindLong(_argIndex, time);
    _argIndex = 2;
    // As in updateEnabledStatus, a null id matches no row and the call changes nothing.
    if (testCampaignId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, testCampaignId);
    }
    __db.beginTransaction();
    try {
      // Rewrites only last_executed_time, so fields changed in memory on the same object are not
      // saved by this call.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastExecutedTime.release(_stmt);
    }
  }

  @Override
  public List<TestCampaignConfiguration> getAllTestCampaigns() {
    // There is no ORDER BY, not even on the order column, so callers must not rely on the order of
    // the rows.
    final String _sql = "Select * FROM test_campaign";
    // Zero bind arguments; the query object comes from Room's pool and is returned in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument asks for no copy of the cursor, and the null means the query has no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop, so "Select *" does not depend
      // on column order; a missing column throws an IllegalArgumentException.
      final int _cursorIndexOfTestCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "test_campaign_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_date");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfRecurrenceExpression = CursorUtil.getColumnIndexOrThrow(_cursor, "recurrence_expression");
      final int _cursorIndexOfLoopMode = CursorUtil.getColumnIndexOrThrow(_cursor, "loop_mode");
      final int _cursorIndexOfJsonVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "json_version");
      final int _cursorIndexOfActivationCode = CursorUtil.getColumnIndexOrThrow(_cursor, "activation_code");
      final int _cursorIndexOfProxy = CursorUtil.getColumnIndexOrThrow(_cursor, "proxy");
      final int _cursorIndexOfProxyUser = CursorUtil.getColumnIndexOrThrow(_cursor, "proxy_user");
      final int _cursorIndexOfProxyPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "proxy_password");
      final int _cursorIndexOfTechnology = CursorUtil.getColumnIndexOrThrow(_cursor, "technology");
      final int _cursorIndexOfExecuteInRoaming = CursorUtil.getColumnIndexOrThrow(_cursor, "execute_in_roaming");
      final int _cursorIndexOfWaitTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "wait_timeout");
      final int _cursorIndexOfRecurrenceType = CursorUtil.getColumnIndexOrThrow(_cursor, "recurrence_type");
      final int _cursorIndexOfRecurrencePeriodicity = CursorUtil.getColumnIndexOrThrow(_cursor, "recurrence_periodicity");
      final int _cursorIndexOfActions = CursorUtil.getColumnIndexOrThrow(_cursor, "actions");
      final int _cursorIndexOfLastExecutedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_executed_time");
      final int _cursorIndexOfAutomotiveMode = CursorUtil.getColumnIndexOrThrow(_cursor, "automotive_mode");
      final int _cursorIndexOfTraveledDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "traveled_distance");
      final int _cursorIndexOfMaxIntervalValue = CursorUtil.getColumnIndexOrThrow(_cursor, "maxInterval_value");
      final int _cursorIndexOfMinIntervalValue = CursorUtil.getColumnIndexOrThrow(_cursor, "minInterval_value");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
      // The list is pre-sized from the row count; an empty table gives an empty list, never null.
      final List<TestCampaignConfiguration> _result = new ArrayList<TestCampaignConfiguration>(_cursor.getCount());
      // Each row produces a fresh object that is filled through its setters, one column at a time.
      while (_cursor.moveToNext()) {
        final TestCampaignConfiguration _item;
        final Long _tmp;
        _item = new TestCampaignConfiguration();
        final int _tmpTestCampaignId;
        _tmpTestCampaignId = _cursor.getInt(_cursorIndexOfTestCampaignId);
        _item.setTestCampaignId(_tmpTestCampaignId);
        final String _tmpName;
        // getString returns null for a NULL column, so nullable text fields come back as null.
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final Long _tmp_3;
        // getLong would read NULL as 0, so isNull is checked first to keep a missing start date as
        // null rather than a timestamp of 0.
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfStartDate);
        }
        _item.setStartDate(DateConverter.fromTimestamp(_tmp_3));
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfEndDate);
        }
        _item.setEndDate(DateConverter.fromTimestamp(_tmp_4));
        final String _tmpStartTime;
        _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final String _tmpEndTime;
        _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        // The stored JSON text, or null, is passed straight to the converter to rebuild the list.
        _item.setRecurrenceExpression(StringListConverter.fromJson(_cursor.getString(_cursorIndexOfRecurrenceExpression)));
        final boolean _tmpLoopMode;
        // For example, a stored 1 reads as true and 0 as false.
        _tmpLoopMode = _cursor.getInt(_cursorIndexOfLoopMode) != 0;
        _item.setLoopMode(_tmpLoopMode);
        final String _tmpJsonVersion;
        _tmpJsonVersion = _cursor.getString(_cursorIndexOfJsonVersion);
        _item.setJsonVersion(_tmpJsonVersion);
        final String _tmpActivationCode;
        _tmpActivationCode = _cursor.getString(_cursorIndexOfActivationCode);
        _item.setActivationCode(_tmpActivationCode);
        final String _tmpProxy;
        _tmpProxy = _cursor.getString(_cursorIndexOfProxy);
        _item.setProxy(_tmpProxy);
        final String _tmpProxyUser;
        _tmpProxyUser = _cursor.getString(_cursorIndexOfProxyUser);
        _item.setProxyUser(_tmpProxyUser);
        final String _tmpProxyPassword;
        _tmpProxyPassword = _cursor.getString(_cursorIndexOfProxyPassword);
        _item.setProxyPassword(_tmpProxyPassword);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfTechnology);
        // The stored string is mapped back to the technology through the same converter that wrote
        // it.
        _item.setTechnology(RadioAccessTechConverter.fromValue(_tmp_5));
        final boolean _tmpExecuteInRoaming;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfExecuteInRoaming);
        _tmpExecuteInRoaming = _tmp_6 != 0;
        _item.setExecuteInRoaming(_tmpExecuteInRoaming);
        final int _tmpWaitTimeout;
        // These integer columns are read with no null check; the adapters always write them from
        // primitives, so rows saved through this class never hold NULL there.
        _tmpWaitTimeout = _cursor.getInt(_cursorIndexOfWaitTimeout);
        _item.setWaitTimeout(_tmpWaitTimeout);
        final String _tmpRecurrenceType;
        _tmpRecurrenceType = _cursor.getString(_cursorIndexOfRecurrenceType);
        _item.setRecurrenceType(_tmpRecurrenceType);
        final String _tmpRecurrencePeriodicity;
        _tmpRecurrencePeriodicity = _cursor.getString(_cursorIndexOfRecurrencePeriodicity);
        _item.setRecurrencePeriodicity(_tmpRecurrencePeriodicity);
        // The actions JSON is parsed back into the action list by the same converter that wrote
        // it.
        _item.setActions(TestCampaignActionListConverter.fromJson(_cursor.getString(_cursorIndexOfActions)));
        // Same isNull guard as the dates, so a never-set execution time stays null instead of 0.
        if (_cursor.isNull(_cursorIndexOfLastExecutedTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastExecutedTime);
        }
        _item.setLastExecutedTime(_tmp);
        final boolean _tmpAutomotiveMode;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfAutomotiveMode);
        _tmpAutomotiveMode = _tmp_7 != 0;
        _item.setAutomotiveMode(_tmpAutomotiveMode);
        final int _tmpTraveledDistance;
        _tmpTraveledDistance = _cursor.getInt(_cursorIndexOfTraveledDistance);
        _item.setTraveledDistance(_tmpTraveledDistance);
        final int _tmpMaxIntervalValue;
        _tmpMaxIntervalValue = _cursor.getInt(_cursorIndexOfMaxIntervalValue);
        _item.setMaxIntervalValue(_tmpMaxIntervalValue);
        final int _tmpMinIntervalValue;
        _tmpMinIntervalValue = _cursor.getInt(_cursorIndexOfMinIntervalValue);
        _item.setMinIntervalValue(_tmpMinIntervalValue);
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        _item.setOrder(_tmpOrder);
        final boolean _tmpEnabled;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfEnabled);
        _tmpEnabled = _tmp_8 != 0;
        _item.setEnabled(_tmpEnabled);
        _result.add(_item);
      }
      // Returns the list only after every row has been mapped; the finally block runs after this.
      return _result;
    } finally {
      // Runs on every path: it closes the cursor and returns the pooled query, which the caller
      // must not touch afterwards.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TestCampaignConfiguration getTestCampaignById(final Integer testCampaignId) {
    // Filters on the primary key, so at most one row can match.
    final String _sql = "Select * FROM test_campaign where test_campaign_id = ?";
    // One bind argument, the id at index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which matches no row, so the method then returns null.
    if (testCampaignId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, testCampaignId);
    }
    // Same blocking-call check as the write methods, made before the query runs.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTestCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "test_campaign_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_date");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfRecurrenceExpression = CursorUtil.getColumnIndexOrThrow(_cursor, "recurrence_expression");
      final int _cursorIndexOfLoopMode = CursorUtil.getColumnIndexOrThrow(_cursor, "loop_mode");
      final int _cursorIndexOfJsonVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "json_version");
      final int _cursorIndexOfActivationCode = CursorUtil.getColumnIndexOrThrow(_cursor, "activation_code");
      final int _cursorIndexOfProxy = CursorUtil.getColumnIndexOrThrow(_cursor, "proxy");
      final int _cursorIndexOfProxyUser = CursorUtil.getColumnIndexOrThrow(_cursor, "proxy_user");
      final int _cursorIndexOfProxyPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "proxy_password");
      final int _cursorIndexOfTechnology = CursorUtil.getColumnIndexOrThrow(_cursor, "technology");
      final int _cursorIndexOfExecuteInRoaming = CursorUtil.getColumnIndexOrThrow(_cursor, "execute_in_roaming");
      final int _cursorIndexOfWaitTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "wait_timeout");
      final int _cursorIndexOfRecurrenceType = CursorUtil.getColumnIndexOrThrow(_cursor, "recurrence_type");
      final int _cursorIndexOfRecurrencePeriodicity = CursorUtil.getColumnIndexOrThrow(_cursor, "recurrence_periodicity");
      final int _cursorIndexOfActions = CursorUtil.getColumnIndexOrThrow(_cursor, "actions");
      final int _cursorIndexOfLastExecutedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_executed_time");
      final int _cursorIndexOfAutomotiveMode = CursorUtil.getColumnIndexOrThrow(_cursor, "automotive_mode");
      final int _cursorIndexOfTraveledDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "traveled_distance");
      final int _cursorIndexOfMaxIntervalValue = CursorUtil.getColumnIndexOrThrow(_cursor, "maxInterval_value");
      final int _cursorIndexOfMinIntervalValue = CursorUtil.getColumnIndexOrThrow(_cursor, "minInterval_value");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
      final TestCampaignConfiguration _result;
      // Only the first row is read; because the filter is on the key there is at most one, and no
      // row leads to the null branch.
      if(_cursor.moveToFirst()) {
        final Long _tmp;
        _result = new TestCampaignConfiguration();
        final int _tmpTestCampaignId;
        _tmpTestCampaignId = _cursor.getInt(_cursorIndexOfTestCampaignId);
        _result.setTestCampaignId(_tmpTestCampaignId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfStartDate);
        }
        // Dates are converted the same way as in getAllTestCampaigns, with NULL staying null.
        _result.setStartDate(DateConverter.fromTimestamp(_tmp_3));
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfEndDate);
        }
        _result.setEndDate(DateConverter.fromTimestamp(_tmp_4));
        final String _tmpStartTime;
        _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
        _result.setStartTime(_tmpStartTime);
        final String _tmpEndTime;
        _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
        _result.setEndTime(_tmpEndTime);
        _result.setRecurrenceExpression(StringListConverter.fromJson(_cursor.getString(_cursorIndexOfRecurrenceExpression)));
        final boolean _tmpLoopMode;
        _tmpLoopMode = _cursor.getInt(_cursorIndexOfLoopMode) != 0;
        _result.setLoopMode(_tmpLoopMode);
        final String _tmpJsonVersion;
        _tmpJsonVersion = _cursor.getString(_cursorIndexOfJsonVersion);
        _result.setJsonVersion(_tmpJsonVersion);
        final String _tmpActivationCode;
        _tmpActivationCode = _cursor.getString(_cursorIndexOfActivationCode);
        _result.setActivationCode(_tmpActivationCode);
        final String _tmpProxy;
        _tmpProxy = _cursor.getString(_cursorIndexOfProxy);
        _result.setProxy(_tmpProxy);
        final String _tmpProxyUser;
        _tmpProxyUser = _cursor.getString(_cursorIndexOfProxyUser);
        _result.setProxyUser(_tmpProxyUser);
        final String _tmpProxyPassword;
        _tmpProxyPassword = _cursor.getString(_cursorIndexOfProxyPassword);
        _result.setProxyPassword(_tmpProxyPassword);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfTechnology);
        _result.setTechnology(RadioAccessTechConverter.fromValue(_tmp_5));
        final boolean _tmpExecuteInRoaming;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfExecuteInRoaming);
        _tmpExecuteInRoaming = _tmp_6 != 0;
        _result.setExecuteInRoaming(_tmpExecuteInRoaming);
        final int _tmpWaitTimeout;
        _tmpWaitTimeout = _cursor.getInt(_cursorIndexOfWaitTimeout);
        _result.setWaitTimeout(_tmpWaitTimeout);
        final String _tmpRecurrenceType;
        _tmpRecurrenceType = _cursor.getString(_cursorIndexOfRecurrenceType);
        _result.setRecurrenceType(_tmpRecurrenceType);
        final String _tmpRecurrencePeriodicity;
        _tmpRecurrencePeriodicity = _cursor.getString(_cursorIndexOfRecurrencePeriodicity);
        _result.setRecurrencePeriodicity(_tmpRecurrencePeriodicity);
        _result.setActions(TestCampaignActionListConverter.fromJson(_cursor.getString(_cursorIndexOfActions)));
        // A NULL execution time stays null here too, rather than becoming 0.
        if (_cursor.isNull(_cursorIndexOfLastExecutedTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastExecutedTime);
        }
        _result.setLastExecutedTime(_tmp);
        final boolean _tmpAutomotiveMode;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfAutomotiveMode);
        _tmpAutomotiveMode = _tmp_7 != 0;
        _result.setAutomotiveMode(_tmpAutomotiveMode);
        final int _tmpTraveledDistance;
        _tmpTraveledDistance = _cursor.getInt(_cursorIndexOfTraveledDistance);
        _result.setTraveledDistance(_tmpTraveledDistance);
        final int _tmpMaxIntervalValue;
        _tmpMaxIntervalValue = _cursor.getInt(_cursorIndexOfMaxIntervalValue);
        _result.setMaxIntervalValue(_tmpMaxIntervalValue);
        final int _tmpMinIntervalValue;
        _tmpMinIntervalValue = _cursor.getInt(_cursorIndexOfMinIntervalValue);
        _result.setMinIntervalValue(_tmpMinIntervalValue);
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        _result.setOrder(_tmpOrder);
        final boolean _tmpEnabled;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfEnabled);
        _tmpEnabled = _tmp_8 != 0;
        _result.setEnabled(_tmpEnabled);
      } else {
        // No row with that id, so callers get null and must check for it.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released whether a row was found or not.
      _cursor.close();
      _statement.release();
    }
  }
}
