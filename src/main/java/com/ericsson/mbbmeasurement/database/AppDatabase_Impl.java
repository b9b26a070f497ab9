package com.ericsson.mbbmeasurement.database;

import androidx.room.h0;
import androidx.room.v;
import androidx.room.y0.h_2;

import b.v.a.c_2;

import com.ericsson.mbbmeasurement.database.dao.MeasurementDao;
import com.ericsson.mbbmeasurement.database.dao.MeasurementDaoImpl;
import com.ericsson.mbbmeasurement.database.dao.TestCampaignDao;
import com.ericsson.mbbmeasurement.database.dao.TestCampaignDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Each DAO is built lazily with double-checked locking; the fields are volatile so that a thread
 * skipping the lock still sees a fully built instance.
 */
public final class AppDatabase_Impl extends AppDatabase {
  private volatile MeasurementDao _measurementDao;

  private volatile TestCampaignDao _campaignDao;

  @Override
  public MeasurementDao getMeasurementDao() {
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
  public void d() {
    super.a();
    final c_2 _db = super.k().b();
    try {
      super.c();
      // The three DELETEs succeed or fail together because they run between begin and the success
      // mark.
      _db.execSQL("DELETE FROM `general`");
      _db.execSQL("DELETE FROM `measurement_summary`");
      _db.execSQL("DELETE FROM `test_campaign`");
      super.q();
    } finally {
      // Ends the transaction even when a DELETE throws; without the success mark the deletes roll
      // back.
      super.g();
      // The returned cursor is closed straight away; only the checkpoint side effect is wanted.
      _db.b("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it runs only when none is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected v f() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists every table whose changes observers can be told about; a new entity table must be
    // added here too.
    return new v(this, _shadowTablesMap, _viewTables, "general","measurement_summary","test_campaign");
  }

  @Override
  protected b.v.a.d_2 a(final androidx.room.d_2 configuration) {
    final h0 _openCallback = new h0(configuration, new h0.a_2(162) {
      @Override
      public void a(final c_2 _db) {
        // These statements must match the columns checked during validation below, or opening
        // reports a schema mismatch.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `general` (`general_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deviceInfo` TEXT, `app_info` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `measurement_summary` (`meas_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `general_id` INTEGER NOT NULL, `is_synced` INTEGER NOT NULL, `is_removed` INTEGER NOT NULL, `meas_mode` TEXT, `meas_type` TEXT, `status_code` INTEGER NOT NULL, `bg_meas_id` TEXT, `network_summary` TEXT, `traceroute_summary` TEXT, `call_summary` TEXT, `media_summary` TEXT, `web_summary` TEXT, `test_campaign_name` TEXT, `tc_action_id` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `test_campaign` (`test_campaign_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `start_date` INTEGER NOT NULL, `end_date` INTEGER NOT NULL, `start_time` TEXT NOT NULL, `end_time` TEXT NOT NULL, `recurrence_expression` TEXT NOT NULL, `loop_mode` INTEGER NOT NULL, `json_version` TEXT NOT NULL, `activation_code` TEXT NOT NULL, `proxy` TEXT, `proxy_user` TEXT, `proxy_password` TEXT, `technology` TEXT NOT NULL, `execute_in_roaming` INTEGER NOT NULL, `wait_timeout` INTEGER NOT NULL, `recurrence_type` TEXT NOT NULL, `recurrence_periodicity` TEXT NOT NULL, `actions` TEXT, `last_executed_time` INTEGER, `automotive_mode` INTEGER NOT NULL, `traveled_distance` INTEGER NOT NULL, `maxInterval_value` INTEGER NOT NULL, `minInterval_value` INTEGER NOT NULL, `order` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, PRIMARY KEY(`test_campaign_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema identity hash; it must equal the first hash passed to the open
        // callback.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0e866b8b3ae84cf982916d028dd88de5')");
      }

      @Override
      public void b(final c_2 _db) {
        // Drops every table, then lets each registered callback react to the destructive reset.
        _db.execSQL("DROP TABLE IF EXISTS `general`");
        _db.execSQL("DROP TABLE IF EXISTS `measurement_summary`");
        _db.execSQL("DROP TABLE IF EXISTS `test_campaign`");
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(final c_2 _db) {
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(final c_2 _db) {
        // The connection is stored before any callback runs, so callbacks can already use the
        // database.
        AppDatabase_Impl.this.a = _db;
        AppDatabase_Impl.this.a(_db);
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void f(final c_2 _db) {
        androidx.room.y0.c_2.a(_db);
      }

      @Override
      protected h0.b_2 g(final c_2 _db) {
        final HashMap<String, h_2.a_2> _columnsGeneral = new HashMap<String, h_2.a_2>(3);
        _columnsGeneral.put("general_id", new h_2.a_2("general_id", "INTEGER", true, 1, null, 1));
        _columnsGeneral.put("deviceInfo", new h_2.a_2("deviceInfo", "TEXT", false, 0, null, 1));
        _columnsGeneral.put("app_info", new h_2.a_2("app_info", "TEXT", false, 0, null, 1));
        final HashSet<h_2.b_2> _foreignKeysGeneral = new HashSet<h_2.b_2>(0);
        final HashSet<h_2.d_2> _indicesGeneral = new HashSet<h_2.d_2>(0);
        final h_2 _infoGeneral = new h_2("general", _columnsGeneral, _foreignKeysGeneral, _indicesGeneral);
        final h_2 _existingGeneral = h_2.a(_db, "general");
        // Compares the expected column set with the live table and reports both on mismatch; any
        // column, type or nullability difference fails the open.
        if (! _infoGeneral.equals(_existingGeneral)) {
          return new h0.b_2(false, "general(com.ericsson.mbbmeasurement.database.model.General).\n"
                  + " Expected:\n" + _infoGeneral + "\n"
                  + " Found:\n" + _existingGeneral);
        }
        final HashMap<String, h_2.a_2> _columnsMeasurementSummary = new HashMap<String, h_2.a_2>(15);
        _columnsMeasurementSummary.put("meas_id", new h_2.a_2("meas_id", "INTEGER", true, 1, null, 1));
        _columnsMeasurementSummary.put("general_id", new h_2.a_2("general_id", "INTEGER", true, 0, null, 1));
        _columnsMeasurementSummary.put("is_synced", new h_2.a_2("is_synced", "INTEGER", true, 0, null, 1));
        _columnsMeasurementSummary.put("is_removed", new h_2.a_2("is_removed", "INTEGER", true, 0, null, 1));
        _columnsMeasurementSummary.put("meas_mode", new h_2.a_2("meas_mode", "TEXT", false, 0, null, 1));
        _columnsMeasurementSummary.put("meas_type", new h_2.a_2("meas_type", "TEXT", false, 0, null, 1));
        _columnsMeasurementSummary.put("status_code", new h_2.a_2("status_code", "INTEGER", true, 0, null, 1));
        _columnsMeasurementSummary.put("bg_meas_id", new h_2.a_2("bg_meas_id", "TEXT", false, 0, null, 1));
        _columnsMeasurementSummary.put("network_summary", new h_2.a_2("network_summary", "TEXT", false, 0, null, 1));
        _columnsMeasurementSummary.put("traceroute_summary", new h_2.a_2("traceroute_summary", "TEXT", false, 0, null, 1));
        _columnsMeasurementSummary.put("call_summary", new h_2.a_2("call_summary", "TEXT", false, 0, null, 1));
        _columnsMeasurementSummary.put("media_summary", new h_2.a_2("media_summary", "TEXT", false, 0, null, 1));
        _columnsMeasurementSummary.put("web_summary", new h_2.a_2("web_summary", "TEXT", false, 0, null, 1));
        _columnsMeasurementSummary.put("test_campaign_name", new h_2.a_2("test_campaign_name", "TEXT", false, 0, null, 1));
        _columnsMeasurementSummary.put("tc_action_id", new h_2.a_2("tc_action_id", "INTEGER", false, 0, null, 1));
        final HashSet<h_2.b_2> _foreignKeysMeasurementSummary = new HashSet<h_2.b_2>(0);
        final HashSet<h_2.d_2> _indicesMeasurementSummary = new HashSet<h_2.d_2>(0);
        final h_2 _infoMeasurementSummary = new h_2("measurement_summary", _columnsMeasurementSummary, _foreignKeysMeasurementSummary, _indicesMeasurementSummary);
        final h_2 _existingMeasurementSummary = h_2.a(_db, "measurement_summary");
        if (! _infoMeasurementSummary.equals(_existingMeasurementSummary)) {
          return new h0.b_2(false, "measurement_summary(com.ericsson.mbbmeasurement.database.model.MeasurementSummary).\n"
                  + " Expected:\n" + _infoMeasurementSummary + "\n"
                  + " Found:\n" + _existingMeasurementSummary);
        }
        // Sized for the 26 columns of test_campaign, matching its CREATE statement.
        final HashMap<String, h_2.a_2> _columnsTestCampaign = new HashMap<String, h_2.a_2>(26);
        _columnsTestCampaign.put("test_campaign_id", new h_2.a_2("test_campaign_id", "INTEGER", true, 1, null, 1));
        _columnsTestCampaign.put("name", new h_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsTestCampaign.put("start_date", new h_2.a_2("start_date", "INTEGER", true, 0, null, 1));
        _columnsTestCampaign.put("end_date", new h_2.a_2("end_date", "INTEGER", true, 0, null, 1));
        _columnsTestCampaign.put("start_time", new h_2.a_2("start_time", "TEXT", true, 0, null, 1));
        _columnsTestCampaign.put("end_time", new h_2.a_2("end_time", "TEXT", true, 0, null, 1));
        _columnsTestCampaign.put("recurrence_expression", new h_2.a_2("recurrence_expression", "TEXT", true, 0, null, 1));
        _columnsTestCampaign.put("loop_mode", new h_2.a_2("loop_mode", "INTEGER", true, 0, null, 1));
        _columnsTestCampaign.put("json_version", new h_2.a_2("json_version", "TEXT", true, 0, null, 1));
        _columnsTestCampaign.put("activation_code", new h_2.a_2("activation_code", "TEXT", true, 0, null, 1));
        _columnsTestCampaign.put("proxy", new h_2.a_2("proxy", "TEXT", false, 0, null, 1));
        _columnsTestCampaign.put("proxy_user", new h_2.a_2("proxy_user", "TEXT", false, 0, null, 1));
        _columnsTestCampaign.put("proxy_password", new h_2.a_2("proxy_password", "TEXT", false, 0, null, 1));
        _columnsTestCampaign.put("technology", new h_2.a_2("technology", "TEXT", true, 0, null, 1));
        _columnsTestCampaign.put("execute_in_roaming", new h_2.a_2("execute_in_roaming", "INTEGER", true, 0, null, 1));
        _columnsTestCampaign.put("wait_timeout", new h_2.a_2("wait_timeout", "INTEGER", true, 0, null, 1));
        _columnsTestCampaign.put("recurrence_type", new h_2.a_2("recurrence_type", "TEXT", true, 0, null, 1));
        _columnsTestCampaign.put("recurrence_periodicity", new h_2.a_2("recurrence_periodicity", "TEXT", true, 0, null, 1));
        _columnsTestCampaign.put("actions", new h_2.a_2("actions", "TEXT", false, 0, null, 1));
        _columnsTestCampaign.put("last_executed_time", new h_2.a_2("last_executed_time", "INTEGER", false, 0, null, 1));
        _columnsTestCampaign.put("automotive_mode", new h_2.a_2("automotive_mode", "INTEGER", true, 0, null, 1));
        _columnsTestCampaign.put("traveled_distance", new h_2.a_2("traveled_distance", "INTEGER", true, 0, null, 1));
        _columnsTestCampaign.put("maxInterval_value", new h_2.a_2("maxInterval_value", "INTEGER", true, 0, null, 1));
        _columnsTestCampaign.put("minInterval_value", new h_2.a_2("minInterval_value", "INTEGER", true, 0, null, 1));
        _columnsTestCampaign.put("order", new h_2.a_2("order", "INTEGER", true, 0, null, 1));
        _columnsTestCampaign.put("enabled", new h_2.a_2("enabled", "INTEGER", true, 0, null, 1));
        final HashSet<h_2.b_2> _foreignKeysTestCampaign = new HashSet<h_2.b_2>(0);
        final HashSet<h_2.d_2> _indicesTestCampaign = new HashSet<h_2.d_2>(0);
        final h_2 _infoTestCampaign = new h_2("test_campaign", _columnsTestCampaign, _foreignKeysTestCampaign, _indicesTestCampaign);
        final h_2 _existingTestCampaign = h_2.a(_db, "test_campaign");
        if (! _infoTestCampaign.equals(_existingTestCampaign)) {
          return new h0.b_2(false, "test_campaign(com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignConfiguration).\n"
                  + " Expected:\n" + _infoTestCampaign + "\n"
                  + " Found:\n" + _existingTestCampaign);
        }
        // Reached only when all three tables match, so validation fails at the first differing
        // table.
        return new h0.b_2(true, null);
      }

      @Override
      public void e(final c_2 _db) {
      }
    }, "0e866b8b3ae84cf982916d028dd88de5", "9aa59a381b81ff68a0f829a44e655a7b");
    // Builds the SQLite open configuration from the context, database name and this callback.
    final b.v.a.d_2.b_2 _sqliteConfig = b.v.a.d_2.b_2.a(configuration.b).a(configuration.c).a(_openCallback).a();
    final b.v.a.d_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }
}
