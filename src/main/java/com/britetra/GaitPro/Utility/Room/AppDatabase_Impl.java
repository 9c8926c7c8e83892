/*
 * Implements the app's Room database over four SQLite tables (system, user, trial, record),
 * creating, checking and opening the schema and handing out four lazily built DAO objects.
 * createOpenHelper wires a RoomOpenHelper delegate whose createAllTables, dropAllTables,
 * validateMigration, onCreate and onOpen hooks Room calls as the file is created, upgraded or
 * opened. onOpen stores the live connection and starts the invalidation tracker built by
 * createInvalidationTracker. The DAO getters share this instance as their lock and cache each DAO
 * in a volatile field, and clearAllTables empties all four tables inside one transaction.
 */
package com.britetra.GaitPro.Utility.Room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.britetra.GaitPro.Utility.Room.Dao.recordDao;
import com.britetra.GaitPro.Utility.Room.Dao.recordDao_Impl;
import com.britetra.GaitPro.Utility.Room.Dao.sysDao;
import com.britetra.GaitPro.Utility.Room.Dao.sysDao_Impl;
import com.britetra.GaitPro.Utility.Room.Dao.trialDao;
import com.britetra.GaitPro.Utility.Room.Dao.trialDao_Impl;
import com.britetra.GaitPro.Utility.Room.Dao.userDao;
import com.britetra.GaitPro.Utility.Room.Dao.userDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Holds the DAO once built. It is volatile, as are the three fields below, so the unlocked null
  // check in the getter sees a fully constructed object that another thread wrote under the lock.
  private volatile userDao _userDao;

  private volatile trialDao _trialDao;

  private volatile recordDao _recordDao;

  private volatile sysDao _sysDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 4 is given to the delegate. The first hash string passed after the delegate
    // is the same value createAllTables writes into room_master_table, so an existing file whose
    // stored hash differs is rejected on open rather than read with the wrong layout.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and nullability here must agree exactly with validateMigration
        // below. The INTEGER NOT NULL flag columns, such as the sensor and show ones, cannot hold
        // null, while TEXT columns like token and module_firmware can.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `system` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `token` TEXT, `jalali_calendar` INTEGER NOT NULL, `display_alwaysOn` INTEGER NOT NULL, `calibration_nodes` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `user_first_name` TEXT, `user_last_name` TEXT, `user_gender` INTEGER NOT NULL, `user_institute` TEXT, `user_biography` TEXT, `user_mobile` TEXT, `user_mail` TEXT, `isLogin` INTEGER NOT NULL, `selected_user` INTEGER NOT NULL, `acc_range` INTEGER NOT NULL, `tracker_sample_period` INTEGER NOT NULL, `record_type` INTEGER NOT NULL, `store_type` INTEGER NOT NULL, `sensor_imu` INTEGER NOT NULL, `sensor_mag` INTEGER NOT NULL, `sensor_adx` INTEGER NOT NULL, `sensor_barometer` INTEGER NOT NULL, `activeSensor_imu` INTEGER NOT NULL, `activeSensor_mag` INTEGER NOT NULL, `activeSensor_adx` INTEGER NOT NULL, `activeSensor_barometer` INTEGER NOT NULL, `show_acc` INTEGER NOT NULL, `show_gr` INTEGER NOT NULL, `show_mg` INTEGER NOT NULL, `show_adx` INTEGER NOT NULL, `show_baro` INTEGER NOT NULL, `module_firmware` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `gender` INTEGER NOT NULL, `image` TEXT, `first_name` TEXT, `last_name` TEXT, `note` TEXT, `birthday` INTEGER NOT NULL, `weight` INTEGER NOT NULL, `height` INTEGER NOT NULL, `record` INTEGER NOT NULL, `sync_userId` TEXT, `isSyncedUser` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `trial` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `date` INTEGER NOT NULL, `done` INTEGER NOT NULL, `isSynced` INTEGER NOT NULL, `sync_id` TEXT, `sync_userId` TEXT, `first_name` TEXT, `last_name` TEXT)");
        // birthday is the only INTEGER column in record declared without NOT NULL, unlike
        // user.birthday, and validateMigration mirrors this with notNull false.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `user_id` INTEGER NOT NULL, `trial_id` INTEGER NOT NULL, `record_imported` INTEGER NOT NULL, `record_synced` INTEGER NOT NULL, `body_location` TEXT, `note` TEXT, `raw` TEXT, `sample_rate` INTEGER NOT NULL, `time` INTEGER NOT NULL, `date` INTEGER NOT NULL, `isSynced` INTEGER NOT NULL, `sync_id` TEXT, `rep_duration` INTEGER NOT NULL, `type` INTEGER NOT NULL, `gender` INTEGER NOT NULL, `first_name` TEXT, `last_name` TEXT, `birthday` INTEGER, `image` TEXT, `weight` INTEGER NOT NULL, `height` INTEGER NOT NULL, `sync_userId` TEXT, `isSyncedUser` INTEGER NOT NULL)");
        // The master table keeps the schema identity hash. INSERT OR REPLACE under a fixed id
        // keeps it to a single row, so running this step again overwrites the row rather than
        // adding a second one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"cd32be3431d7a68a2e8e17584f92e4ec\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the four entity tables are dropped; room_master_table stays. If createAllTables
        // runs next, its INSERT OR REPLACE rewrites the stored hash.
        _db.execSQL("DROP TABLE IF EXISTS `system`");
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `trial`");
        _db.execSQL("DROP TABLE IF EXISTS `record`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered. Otherwise each callback gets
        // onCreate in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and the invalidation tracker is initialised on it before any
        // registered callback's onOpen runs. Callbacks therefore see a database whose tracker is
        // already set up.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // For each table this builds the expected TableInfo from column name, SQL type, notNull
        // flag and primary-key position (1 for id, 0 for every other column). It then reads the
        // real layout with TableInfo.read and throws IllegalStateException carrying both
        // descriptions on any difference. Each map's capacity equals its column count, 33 for
        // system.
        final HashMap<String, TableInfo.Column> _columnsSystem = new HashMap<String, TableInfo.Column>(33);
        _columnsSystem.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSystem.put("token", new TableInfo.Column("token", "TEXT", false, 0));
        _columnsSystem.put("jalali_calendar", new TableInfo.Column("jalali_calendar", "INTEGER", true, 0));
        _columnsSystem.put("display_alwaysOn", new TableInfo.Column("display_alwaysOn", "INTEGER", true, 0));
        _columnsSystem.put("calibration_nodes", new TableInfo.Column("calibration_nodes", "INTEGER", true, 0));
        _columnsSystem.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0));
        _columnsSystem.put("user_first_name", new TableInfo.Column("user_first_name", "TEXT", false, 0));
        _columnsSystem.put("user_last_name", new TableInfo.Column("user_last_name", "TEXT", false, 0));
        _columnsSystem.put("user_gender", new TableInfo.Column("user_gender", "INTEGER", true, 0));
        _columnsSystem.put("user_institute", new TableInfo.Column("user_institute", "TEXT", false, 0));
        _columnsSystem.put("user_biography", new TableInfo.Column("user_biography", "TEXT", false, 0));
        _columnsSystem.put("user_mobile", new TableInfo.Column("user_mobile", "TEXT", false, 0));
        _columnsSystem.put("user_mail", new TableInfo.Column("user_mail", "TEXT", false, 0));
        _columnsSystem.put("isLogin", new TableInfo.Column("isLogin", "INTEGER", true, 0));
        _columnsSystem.put("selected_user", new TableInfo.Column("selected_user", "INTEGER", true, 0));
        _columnsSystem.put("acc_range", new TableInfo.Column("acc_range", "INTEGER", true, 0));
        _columnsSystem.put("tracker_sample_period", new TableInfo.Column("tracker_sample_period", "INTEGER", true, 0));
        _columnsSystem.put("record_type", new TableInfo.Column("record_type", "INTEGER", true, 0));
        _columnsSystem.put("store_type", new TableInfo.Column("store_type", "INTEGER", true, 0));
        _columnsSystem.put("sensor_imu", new TableInfo.Column("sensor_imu", "INTEGER", true, 0));
        _columnsSystem.put("sensor_mag", new TableInfo.Column("sensor_mag", "INTEGER", true, 0));
        _columnsSystem.put("sensor_adx", new TableInfo.Column("sensor_adx", "INTEGER", true, 0));
        _columnsSystem.put("sensor_barometer", new TableInfo.Column("sensor_barometer", "INTEGER", true, 0));
        _columnsSystem.put("activeSensor_imu", new TableInfo.Column("activeSensor_imu", "INTEGER", true, 0));
        _columnsSystem.put("activeSensor_mag", new TableInfo.Column("activeSensor_mag", "INTEGER", true, 0));
        _columnsSystem.put("activeSensor_adx", new TableInfo.Column("activeSensor_adx", "INTEGER", true, 0));
        _columnsSystem.put("activeSensor_barometer", new TableInfo.Column("activeSensor_barometer", "INTEGER", true, 0));
        _columnsSystem.put("show_acc", new TableInfo.Column("show_acc", "INTEGER", true, 0));
        _columnsSystem.put("show_gr", new TableInfo.Column("show_gr", "INTEGER", true, 0));
        _columnsSystem.put("show_mg", new TableInfo.Column("show_mg", "INTEGER", true, 0));
        _columnsSystem.put("show_adx", new TableInfo.Column("show_adx", "INTEGER", true, 0));
        _columnsSystem.put("show_baro", new TableInfo.Column("show_baro", "INTEGER", true, 0));
        _columnsSystem.put("module_firmware", new TableInfo.Column("module_firmware", "TEXT", false, 0));
        // Empty foreign-key and index sets describe a system table with neither; they are part of
        // the expected TableInfo that equals compares.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSystem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSystem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSystem = new TableInfo("system", _columnsSystem, _foreignKeysSystem, _indicesSystem);
        final TableInfo _existingSystem = TableInfo.read(_db, "system");
        // For example, if an upgrade left user_gender nullable, the expected column has notNull
        // true while the one read has false. equals then fails and opening stops with an
        // IllegalStateException listing Expected and Found.
        if (!_infoSystem.equals(_existingSystem)) {
          throw new IllegalStateException("Migration didn't properly handle system(com.britetra.GaitPro.Utility.Room.entities.sysEntity).\n"
                  + " Expected:\n" + _infoSystem + "\n"
                  + " Found:\n" + _existingSystem);
        }
        // The same check for user, with 13 columns. Here birthday, weight and height are expected
        // NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(13);
        _columnsUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsUser.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsUser.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0));
        _columnsUser.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsUser.put("first_name", new TableInfo.Column("first_name", "TEXT", false, 0));
        _columnsUser.put("last_name", new TableInfo.Column("last_name", "TEXT", false, 0));
        _columnsUser.put("note", new TableInfo.Column("note", "TEXT", false, 0));
        _columnsUser.put("birthday", new TableInfo.Column("birthday", "INTEGER", true, 0));
        _columnsUser.put("weight", new TableInfo.Column("weight", "INTEGER", true, 0));
        _columnsUser.put("height", new TableInfo.Column("height", "INTEGER", true, 0));
        _columnsUser.put("record", new TableInfo.Column("record", "INTEGER", true, 0));
        _columnsUser.put("sync_userId", new TableInfo.Column("sync_userId", "TEXT", false, 0));
        _columnsUser.put("isSyncedUser", new TableInfo.Column("isSyncedUser", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        if (!_infoUser.equals(_existingUser)) {
          throw new IllegalStateException("Migration didn't properly handle user(com.britetra.GaitPro.Utility.Room.entities.userEntity).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // trial has 11 columns. userId is a plain INTEGER with no foreign key, so the schema
        // itself does not tie a trial row to an existing user row.
        final HashMap<String, TableInfo.Column> _columnsTrial = new HashMap<String, TableInfo.Column>(11);
        _columnsTrial.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTrial.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0));
        _columnsTrial.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsTrial.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsTrial.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsTrial.put("done", new TableInfo.Column("done", "INTEGER", true, 0));
        _columnsTrial.put("isSynced", new TableInfo.Column("isSynced", "INTEGER", true, 0));
        _columnsTrial.put("sync_id", new TableInfo.Column("sync_id", "TEXT", false, 0));
        _columnsTrial.put("sync_userId", new TableInfo.Column("sync_userId", "TEXT", false, 0));
        _columnsTrial.put("first_name", new TableInfo.Column("first_name", "TEXT", false, 0));
        _columnsTrial.put("last_name", new TableInfo.Column("last_name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrial = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrial = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrial = new TableInfo("trial", _columnsTrial, _foreignKeysTrial, _indicesTrial);
        final TableInfo _existingTrial = TableInfo.read(_db, "trial");
        if (!_infoTrial.equals(_existingTrial)) {
          throw new IllegalStateException("Migration didn't properly handle trial(com.britetra.GaitPro.Utility.Room.entities.trialEntity).\n"
                  + " Expected:\n" + _infoTrial + "\n"
                  + " Found:\n" + _existingTrial);
        }
        // record has 25 columns. user_id and trial_id carry no foreign keys, and birthday is
        // expected nullable, matching its CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsRecord = new HashMap<String, TableInfo.Column>(25);
        _columnsRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsRecord.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsRecord.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0));
        _columnsRecord.put("trial_id", new TableInfo.Column("trial_id", "INTEGER", true, 0));
        _columnsRecord.put("record_imported", new TableInfo.Column("record_imported", "INTEGER", true, 0));
        _columnsRecord.put("record_synced", new TableInfo.Column("record_synced", "INTEGER", true, 0));
        _columnsRecord.put("body_location", new TableInfo.Column("body_location", "TEXT", false, 0));
        _columnsRecord.put("note", new TableInfo.Column("note", "TEXT", false, 0));
        _columnsRecord.put("raw", new TableInfo.Column("raw", "TEXT", false, 0));
        _columnsRecord.put("sample_rate", new TableInfo.Column("sample_rate", "INTEGER", true, 0));
        _columnsRecord.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsRecord.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsRecord.put("isSynced", new TableInfo.Column("isSynced", "INTEGER", true, 0));
        _columnsRecord.put("sync_id", new TableInfo.Column("sync_id", "TEXT", false, 0));
        _columnsRecord.put("rep_duration", new TableInfo.Column("rep_duration", "INTEGER", true, 0));
        _columnsRecord.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsRecord.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0));
        _columnsRecord.put("first_name", new TableInfo.Column("first_name", "TEXT", false, 0));
        _columnsRecord.put("last_name", new TableInfo.Column("last_name", "TEXT", false, 0));
        _columnsRecord.put("birthday", new TableInfo.Column("birthday", "INTEGER", false, 0));
        _columnsRecord.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsRecord.put("weight", new TableInfo.Column("weight", "INTEGER", true, 0));
        _columnsRecord.put("height", new TableInfo.Column("height", "INTEGER", true, 0));
        _columnsRecord.put("sync_userId", new TableInfo.Column("sync_userId", "TEXT", false, 0));
        _columnsRecord.put("isSyncedUser", new TableInfo.Column("isSyncedUser", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecord = new TableInfo("record", _columnsRecord, _foreignKeysRecord, _indicesRecord);
        final TableInfo _existingRecord = TableInfo.read(_db, "record");
        if (!_infoRecord.equals(_existingRecord)) {
          throw new IllegalStateException("Migration didn't properly handle record(com.britetra.GaitPro.Utility.Room.entities.recordEntity).\n"
                  + " Expected:\n" + _infoRecord + "\n"
                  + " Found:\n" + _existingRecord);
        }
      }
    }, "cd32be3431d7a68a2e8e17584f92e4ec", "55cb33dfc57b645a3bbdbce1c1d56170");
    // The file name comes from the builder configuration, and the callback above supplies create,
    // migrate and open handling. The helper itself is whatever the configured
    // sqliteOpenHelperFactory produces from this configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The tracker watches exactly these four table names. A table left out of this list would not
    // notify observers when its rows change.
    return new InvalidationTracker(this, "system","user","trial","record");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries,
    // because the deletes, checkpoint and VACUUM can rewrite the whole file.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four DELETEs share one transaction. Either every table is emptied, or, if a statement
      // throws before setTransactionSuccessful, endTransaction rolls them all back. DELETE leaves
      // room_master_table and SQLite's AUTOINCREMENT counters untouched, so new ids continue after
      // the highest id ever used.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `system`");
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `trial`");
      _db.execSQL("DELETE FROM `record`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block ends the transaction even after a failure, and the checkpoint and VACUUM
      // still run before any exception propagates. The FULL checkpoint copies write-ahead-log
      // content into the main file. VACUUM, which SQLite refuses inside a transaction, runs only
      // when no outer transaction is still open on this connection.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked locking. The unlocked read skips synchronization once the DAO exists, and the
  // second check under the lock stops two racing threads from each building one. Every caller on
  // this database therefore gets the same userDao_Impl.
  @Override
  public userDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new userDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  // The same lazy single-instance pattern as userDao(). It locks on this database object, so it
  // contends with the other getters only while some DAO is first being built.
  @Override
  public trialDao trialDao() {
    if (_trialDao != null) {
      return _trialDao;
    } else {
      synchronized(this) {
        if(_trialDao == null) {
          _trialDao = new trialDao_Impl(this);
        }
        return _trialDao;
      }
    }
  }

  // The same pattern again: recordDao_Impl is constructed at most once per database instance and
  // receives this database as its argument.
  @Override
  public recordDao recordDao() {
    if (_recordDao != null) {
      return _recordDao;
    } else {
      synchronized(this) {
        if(_recordDao == null) {
          _recordDao = new recordDao_Impl(this);
        }
        return _recordDao;
      }
    }
  }

  // The same pattern for sysDao_Impl. Once the volatile field is set, later calls return it
  // without taking the lock.
  @Override
  public sysDao sysDao() {
    if (_sysDao != null) {
      return _sysDao;
    } else {
      synchronized(this) {
        if(_sysDao == null) {
          _sysDao = new sysDao_Impl(this);
        }
        return _sysDao;
      }
    }
  }
}
