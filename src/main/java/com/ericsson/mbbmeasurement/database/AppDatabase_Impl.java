/*
 * Supplies the concrete database behind AppDatabase: it lazily creates one DAO of each kind,
 * empties all tables on request, tells the invalidation tracker which tables to watch, and builds
 * the SQLite open helper. The open helper's delegate creates the three tables and the master row
 * in a new file and drops them during a destructive migration. On each open it compares the live
 * schema against the expected column layout. RoomOpenHelper drives open, validation and migration,
 * so the per-table SQL and expectations here must stay in step with the entity classes.
 */
package com.ericsson.mbbmeasurement.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.ericsson.mbbmeasurement.database.dao.MeasurementDao;
import com.ericsson.mbbmeasurement.database.dao.MeasurementDaoImpl;
import com.ericsson.mbbmeasurement.database.dao.TestCampaignDao;
import com.ericsson.mbbmeasurement.database.dao.TestCampaignDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile, so a DAO assigned inside the lock is seen fully built by threads that read it on the
   * unlocked fast path.
   */
  private volatile MeasurementDao _measurementDao;

  private volatile TestCampaignDao _campaignDao;

  @Override
  public MeasurementDao getMeasurementDao() {
    // Double-checked locking: the unlocked read avoids synchronizing after the first call, and the
    // second check inside the lock stops two threads from each creating a DAO. Both getters lock
    // on this same object, so they only contend during first creation.
    if (_measurementDao != null) {
      return _measurementDao;
    } else {
      synchronized(this) {
        if(_measurementDao == null) {
          _measurementDao = new MeasurementDaoImpl(this);
        }
        return _measurementDao;
      }
    }
  }

  @Override
  public TestCampaignDao getCampaignDao() {
    // Same lazy pattern as getMeasurementDao, so every caller shares one TestCampaignDaoImpl.
    if (_campaignDao != null) {
      return _campaignDao;
    } else {
      synchronized(this) {
        if(_campaignDao == null) {
          _campaignDao = new TestCampaignDaoImpl(this);
        }
        return _campaignDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the deletes, checkpoint and VACUUM below block
    // on disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes run in one transaction, so either every table is emptied or, if a
      // statement throws, none of them is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `general`");
      _db.execSQL("DELETE FROM `measurement_summary`");
      _db.execSQL("DELETE FROM `test_campaign`");
      super.setTransactionSuccessful();
    } finally {
      // Ending in finally releases the transaction even when a delete fails; if
      // setTransactionSuccessful was not reached, the deletes roll back.
      super.endTransaction();
      // The full checkpoint moves write-ahead log pages into the main file before VACUUM rebuilds
      // it. The cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped when a caller's outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow-table or view mappings are registered. Writes to the three listed tables are what
    // notify observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "general","measurement_summary","test_campaign");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // 162 is the schema version compared with the one stored in the file and must equal
    // AppDatabase's annotation. The two strings after the delegate are the current and legacy
    // identity hashes checked against room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(162) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        // Column types, keys and NOT NULL flags here must match onValidateSchema exactly, or
        // validation reports a mismatch when the database is opened.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `general` (`general_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deviceInfo` TEXT, `app_info` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `measurement_summary` (`meas_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `general_id` INTEGER NOT NULL, `is_synced` INTEGER NOT NULL, `is_removed` INTEGER NOT NULL, `meas_mode` TEXT, `meas_type` TEXT, `status_code` INTEGER NOT NULL, `bg_meas_id` TEXT, `network_summary` TEXT, `traceroute_summary` TEXT, `call_summary` TEXT, `media_summary` TEXT, `web_summary` TEXT, `test_campaign_name` TEXT, `tc_action_id` INTEGER)");
        // test_campaign_id is a plain primary key without AUTOINCREMENT, so its value comes from
        // the inserted object. `order` is quoted with backticks because ORDER is an SQL keyword.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `test_campaign` (`test_campaign_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `start_date` INTEGER NOT NULL, `end_date` INTEGER NOT NULL, `start_time` TEXT NOT NULL, `end_time` TEXT NOT NULL, `recurrence_expression` TEXT NOT NULL, `loop_mode` INTEGER NOT NULL, `json_version` TEXT NOT NULL, `activation_code` TEXT NOT NULL, `proxy` TEXT, `proxy_user` TEXT, `proxy_password` TEXT, `technology` TEXT NOT NULL, `execute_in_roaming` INTEGER NOT NULL, `wait_timeout` INTEGER NOT NULL, `recurrence_type` TEXT NOT NULL, `recurrence_periodicity` TEXT NOT NULL, `actions` TEXT, `last_executed_time` INTEGER, `automotive_mode` INTEGER NOT NULL, `traveled_distance` INTEGER NOT NULL, `maxInterval_value` INTEGER NOT NULL, `minInterval_value` INTEGER NOT NULL, `order` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, PRIMARY KEY(`test_campaign_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one hash row, however often this
        // runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0e866b8b3ae84cf982916d028dd88de5')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        // Runs during a destructive migration. The tables are dropped here and recreated
        // afterwards, so every stored row is lost.
        _db.execSQL("DROP TABLE IF EXISTS `general`");
        _db.execSQL("DROP TABLE IF EXISTS `measurement_summary`");
        _db.execSQL("DROP TABLE IF EXISTS `test_campaign`");
        // Registered callbacks are told after the drop so they can react to the lost data. The
        // null check covers a builder with no callbacks.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(final SupportSQLiteDatabase _db) {
        // Forwards first-time creation of the file to each registered callback.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        // The open database is stored and the tracker initialised before callbacks run, so a
        // callback that queries or observes tables finds both ready.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
        // Each column is described by name, type affinity, NOT NULL flag, position in the primary
        // key (0 when not part of it) and default value. TableInfo.read builds the same
        // description from the live file, so equals can compare the two.
        final HashMap<String, TableInfo.Column> _columnsGeneral = new HashMap<String, TableInfo.Column>(3);
        _columnsGeneral.put("general_id", new TableInfo.Column("general_id", "INTEGER", true, 1, null, 1));
        _columnsGeneral.put("deviceInfo", new TableInfo.Column("deviceInfo", "TEXT", false, 0, null, 1));
        _columnsGeneral.put("app_info", new TableInfo.Column("app_info", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGeneral = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGeneral = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGeneral = new TableInfo("general", _columnsGeneral, _foreignKeysGeneral, _indicesGeneral);
        final TableInfo _existingGeneral = TableInfo.read(_db, "general");
        // Validation stops at the first table that differs and returns both layouts in the
        // message, so the error shows expected versus found columns.
        if (! _infoGeneral.equals(_existingGeneral)) {
          return new RoomOpenHelper.ValidationResult(false, "general(com.ericsson.mbbmeasurement.database.model.GeneralInfo).\n"
                  + " Expected:\n" + _infoGeneral + "\n"
                  + " Found:\n" + _existingGeneral);
        }
        // Only meas_id is a key. general_id is NOT NULL but has no foreign key or index, so the
        // database does not check that it names an existing general row.
        final HashMap<String, TableInfo.Column> _columnsMeasurementSummary = new HashMap<String, TableInfo.Column>(15);
        _columnsMeasurementSummary.put("meas_id", new TableInfo.Column("meas_id", "INTEGER", true, 1, null, 1));
        _columnsMeasurementSummary.put("general_id", new TableInfo.Column("general_id", "INTEGER", true, 0, null, 1));
        _columnsMeasurementSummary.put("is_synced", new TableInfo.Column("is_synced", "INTEGER", true, 0, null, 1));
        _columnsMeasurementSummary.put("is_removed", new TableInfo.Column("is_removed", "INTEGER", true, 0, null, 1));
        _columnsMeasurementSummary.put("meas_mode", new TableInfo.Column("meas_mode", "TEXT", false, 0, null, 1));
        _columnsMeasurementSummary.put("meas_type", new TableInfo.Column("meas_type", "TEXT", false, 0, null, 1));
        _columnsMeasurementSummary.put("status_code", new TableInfo.Column("status_code", "INTEGER", true, 0, null, 1));
        _columnsMeasurementSummary.put("bg_meas_id", new TableInfo.Column("bg_meas_id", "TEXT", false, 0, null, 1));
        _columnsMeasurementSummary.put("network_summary", new TableInfo.Column("network_summary", "TEXT", false, 0, null, 1));
        _columnsMeasurementSummary.put("traceroute_summary", new TableInfo.Column("traceroute_summary", "TEXT", false, 0, null, 1));
        _columnsMeasurementSummary.put("call_summary", new TableInfo.Column("call_summary", "TEXT", false, 0, null, 1));
        _columnsMeasurementSummary.put("media_summary", new TableInfo.Column("media_summary", "TEXT", false, 0, null, 1));
        _columnsMeasurementSummary.put("web_summary", new TableInfo.Column("web_summary", "TEXT", false, 0, null, 1));
        _columnsMeasurementSummary.put("test_campaign_name", new TableInfo.Column("test_campaign_name", "TEXT", false, 0, null, 1));
        _columnsMeasurementSummary.put("tc_action_id", new TableInfo.Column("tc_action_id", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMeasurementSummary = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMeasurementSummary = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMeasurementSummary = new TableInfo("measurement_summary", _columnsMeasurementSummary, _foreignKeysMeasurementSummary, _indicesMeasurementSummary);
        final TableInfo _existingMeasurementSummary = TableInfo.read(_db, "measurement_summary");
        if (! _infoMeasurementSummary.equals(_existingMeasurementSummary)) {
          return new RoomOpenHelper.ValidationResult(false, "measurement_summary(com.ericsson.mbbmeasurement.database.model.MeasurementSummary).\n"
                  + " Expected:\n" + _infoMeasurementSummary + "\n"
                  + " Found:\n" + _existingMeasurementSummary);
        }
        // The 26 entries must match the test_campaign CREATE statement. Adding an entity field
        // means changing both this map and that SQL and raising the version.
        final HashMap<String, TableInfo.Column> _columnsTestCampaign = new HashMap<String, TableInfo.Column>(26);
        _columnsTestCampaign.put("test_campaign_id", new TableInfo.Column("test_campaign_id", "INTEGER", true, 1, null, 1));
        _columnsTestCampaign.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsTestCampaign.put("start_date", new TableInfo.Column("start_date", "INTEGER", true, 0, null, 1));
        _columnsTestCampaign.put("end_date", new TableInfo.Column("end_date", "INTEGER", true, 0, null, 1));
        _columnsTestCampaign.put("start_time", new TableInfo.Column("start_time", "TEXT", true, 0, null, 1));
        _columnsTestCampaign.put("end_time", new TableInfo.Column("end_time", "TEXT", true, 0, null, 1));
        _columnsTestCampaign.put("recurrence_expression", new TableInfo.Column("recurrence_expression", "TEXT", true, 0, null, 1));
        _columnsTestCampaign.put("loop_mode", new TableInfo.Column("loop_mode", "INTEGER", true, 0, null, 1));
        _columnsTestCampaign.put("json_version", new TableInfo.Column("json_version", "TEXT", true, 0, null, 1));
        _columnsTestCampaign.put("activation_code", new TableInfo.Column("activation_code", "TEXT", true, 0, null, 1));
        // proxy, proxy_user, proxy_password and actions are the only nullable TEXT columns in this
        // table; every other text column rejects null.
        _columnsTestCampaign.put("proxy", new TableInfo.Column("proxy", "TEXT", false, 0, null, 1));
        _columnsTestCampaign.put("proxy_user", new TableInfo.Column("proxy_user", "TEXT", false, 0, null, 1));
        _columnsTestCampaign.put("proxy_password", new TableInfo.Column("proxy_password", "TEXT", false, 0, null, 1));
        _columnsTestCampaign.put("technology", new TableInfo.Column("technology", "TEXT", true, 0, null, 1));
        _columnsTestCampaign.put("execute_in_roaming", new TableInfo.Column("execute_in_roaming", "INTEGER", true, 0, null, 1));
        _columnsTestCampaign.put("wait_timeout", new TableInfo.Column("wait_timeout", "INTEGER", true, 0, null, 1));
        _columnsTestCampaign.put("recurrence_type", new TableInfo.Column("recurrence_type", "TEXT", true, 0, null, 1));
        _columnsTestCampaign.put("recurrence_periodicity", new TableInfo.Column("recurrence_periodicity", "TEXT", true, 0, null, 1));
        _columnsTestCampaign.put("actions", new TableInfo.Column("actions", "TEXT", false, 0, null, 1));
        // last_executed_time is the only nullable INTEGER column in this table, so its entity
        // field can be stored as null.
        _columnsTestCampaign.put("last_executed_time", new TableInfo.Column("last_executed_time", "INTEGER", false, 0, null, 1));
        _columnsTestCampaign.put("automotive_mode", new TableInfo.Column("automotive_mode", "INTEGER", true, 0, null, 1));
        _columnsTestCampaign.put("traveled_distance", new TableInfo.Column("traveled_distance", "INTEGER", true, 0, null, 1));
        _columnsTestCampaign.put("maxInterval_value", new TableInfo.Column("maxInterval_value", "INTEGER", true, 0, null, 1));
        _columnsTestCampaign.put("minInterval_value", new TableInfo.Column("minInterval_value", "INTEGER", true, 0, null, 1));
        _columnsTestCampaign.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        _columnsTestCampaign.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTestCampaign = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTestCampaign = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTestCampaign = new TableInfo("test_campaign", _columnsTestCampaign, _foreignKeysTestCampaign, _indicesTestCampaign);
        final TableInfo _existingTestCampaign = TableInfo.read(_db, "test_campaign");
        if (! _infoTestCampaign.equals(_existingTestCampaign)) {
          return new RoomOpenHelper.ValidationResult(false, "test_campaign(com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignConfiguration).\n"
                  + " Expected:\n" + _infoTestCampaign + "\n"
                  + " Found:\n" + _existingTestCampaign);
        }
        // Reached only when all three tables match, which lets the open continue.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase _db) {
      }
    }, "0e866b8b3ae84cf982916d028dd88de5", "9aa59a381b81ff68a0f829a44e655a7b");
    // The helper opens the configured file name with the callback above, and the builder's factory
    // chooses the SQLite implementation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
}
