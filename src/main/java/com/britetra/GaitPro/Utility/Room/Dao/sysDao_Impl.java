/*
 * Keeps one settings-and-profile row of the `system` table in a Room database: the row whose id is
 * 1. The constructor builds an insert adapter plus one reusable UPDATE statement per setter. Each
 * write acquires its statement, binds values in the SQL's placeholder order, runs it inside a
 * transaction and then releases the statement. Each read runs its own SELECT and returns null, 0
 * or false when no matching row exists. Booleans are written as 1 or 0 and read back as true for
 * any nonzero integer, so add must create row 1 before any setter changes anything.
 */
package com.britetra.GaitPro.Utility.Room.Dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.britetra.GaitPro.Utility.Room.entities.sysEntity;

/**
 * The insertion adapter field below is declared with the raw EntityInsertionAdapter type, so
 * calling insert on it is an unchecked call; this annotation silences that warning for the whole
 * class.
 */
@SuppressWarnings("unchecked")
public final class sysDao_Impl implements sysDao {
  /**
   * Shared by every method: it supplies the transactions that wrap each write and the cursors that
   * each read walks.
   */
  private final RoomDatabase __db;

  /**
   * Holds an adapter built for sysEntity even though the field type is raw; add passes its varargs
   * array straight through to it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfsysEntity;

  /**
   * Each SharedSQLiteStatement field from here down wraps one fixed UPDATE text. A method acquires
   * it, binds it, runs it and releases it, so the same compiled statement can serve later calls.
   * Every one of these updates touches only the row with id 1.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetRecord_type;

  private final SharedSQLiteStatement __preparedStmtOfSetStore_type;

  private final SharedSQLiteStatement __preparedStmtOfSetToken;

  private final SharedSQLiteStatement __preparedStmtOfSetFirmware;

  private final SharedSQLiteStatement __preparedStmtOfSetAcc;

  private final SharedSQLiteStatement __preparedStmtOfSetSensors;

  private final SharedSQLiteStatement __preparedStmtOfSetSample_period;

  private final SharedSQLiteStatement __preparedStmtOfSetActiveSensor_adx;

  private final SharedSQLiteStatement __preparedStmtOfSetActiveSensor_barometer;

  private final SharedSQLiteStatement __preparedStmtOfSetSelected_user;

  private final SharedSQLiteStatement __preparedStmtOfSetLivePreference;

  private final SharedSQLiteStatement __preparedStmtOfSetConfig;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUser;

  private final SharedSQLiteStatement __preparedStmtOfSetLogin;

  private final SharedSQLiteStatement __preparedStmtOfSetLogout;

  /**
   * Backs clear, which only blanks user_mail to an empty string; token, isLogin and every other
   * profile column keep their values.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  /**
   * No SQL runs here. Each wrapper only supplies its query text through createQuery, and that text
   * is used once the statement is first acquired by a DAO method.
   */
  public sysDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfsysEntity = new EntityInsertionAdapter<sysEntity>(__db) {
      @Override
      public String createQuery() {
        // The 33 placeholders follow the column list in order, and bind must use the same indices.
        // nullif(?, 0) sends NULL instead of an id of 0, so an entity left at id 0 is never
        // written with key 0, while any other id, for example 1, is stored as given. OR ABORT
        // makes a clash with an existing id fail the statement with a constraint error instead of
        // replacing the row.
        return "INSERT OR ABORT INTO `system`(`id`,`token`,`jalali_calendar`,`display_alwaysOn`,`calibration_nodes`,`user_id`,`user_first_name`,`user_last_name`,`user_gender`,`user_institute`,`user_biography`,`user_mobile`,`user_mail`,`isLogin`,`selected_user`,`acc_range`,`tracker_sample_period`,`record_type`,`store_type`,`sensor_imu`,`sensor_mag`,`sensor_adx`,`sensor_barometer`,`activeSensor_imu`,`activeSensor_mag`,`activeSensor_adx`,`activeSensor_barometer`,`show_acc`,`show_gr`,`show_mg`,`show_adx`,`show_baro`,`module_firmware`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, sysEntity value) {
        // Indices match the column list above: id at 1 and module_firmware at 33. Inserting a new
        // column into that list means shifting every later index in this method.
        stmt.bindLong(1, value.getId());
        // Every nullable string is checked first, so a null field is written as SQL NULL through
        // bindNull and is never handed to bindString.
        if (value.getToken() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getToken());
        }
        final int _tmp;
        // Booleans are stored as 1 for true and 0 for false. getPreference and the boolean getters
        // turn any nonzero value back into true.
        _tmp = value.isJalali_calendar() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isDisplay_alwaysOn() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        // calibration_nodes and user_id are ints, widened to long for binding with no change in
        // value.
        stmt.bindLong(5, value.getCalibration_nodes());
        stmt.bindLong(6, value.getUser_id());
        if (value.getUser_first_name() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUser_first_name());
        }
        if (value.getUser_last_name() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUser_last_name());
        }
        stmt.bindLong(9, value.getUser_gender());
        if (value.getUser_institute() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUser_institute());
        }
        if (value.getUser_biography() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUser_biography());
        }
        if (value.getUser_mobile() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getUser_mobile());
        }
        if (value.getUser_mail() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getUser_mail());
        }
        final int _tmp_2;
        _tmp_2 = value.isLogin() ? 1 : 0;
        stmt.bindLong(14, _tmp_2);
        // selected_user, acc_range, tracker_sample_period, record_type and store_type are copied
        // as plain integers. There is no range check here, so any int reaches the table.
        stmt.bindLong(15, value.getSelected_user());
        stmt.bindLong(16, value.getAcc_range());
        stmt.bindLong(17, value.getTracker_sample_period());
        stmt.bindLong(18, value.getRecord_type());
        stmt.bindLong(19, value.getStore_type());
        final int _tmp_3;
        _tmp_3 = value.isSensor_imu() ? 1 : 0;
        stmt.bindLong(20, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isSensor_mag() ? 1 : 0;
        stmt.bindLong(21, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isSensor_adx() ? 1 : 0;
        stmt.bindLong(22, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isSensor_barometer() ? 1 : 0;
        stmt.bindLong(23, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.isActiveSensor_imu() ? 1 : 0;
        stmt.bindLong(24, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.isActiveSensor_mag() ? 1 : 0;
        stmt.bindLong(25, _tmp_8);
        final int _tmp_9;
        _tmp_9 = value.isActiveSensor_adx() ? 1 : 0;
        stmt.bindLong(26, _tmp_9);
        final int _tmp_10;
        _tmp_10 = value.isActiveSensor_barometer() ? 1 : 0;
        stmt.bindLong(27, _tmp_10);
        final int _tmp_11;
        _tmp_11 = value.isShow_acc() ? 1 : 0;
        stmt.bindLong(28, _tmp_11);
        final int _tmp_12;
        _tmp_12 = value.isShow_gr() ? 1 : 0;
        stmt.bindLong(29, _tmp_12);
        final int _tmp_13;
        _tmp_13 = value.isShow_mg() ? 1 : 0;
        stmt.bindLong(30, _tmp_13);
        final int _tmp_14;
        _tmp_14 = value.isShow_adx() ? 1 : 0;
        stmt.bindLong(31, _tmp_14);
        final int _tmp_15;
        _tmp_15 = value.isShow_baro() ? 1 : 0;
        stmt.bindLong(32, _tmp_15);
        // module_firmware is the last, 33rd placeholder; a null firmware string is stored as NULL.
        if (value.getModule_firmware() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getModule_firmware());
        }
      }
    };
    this.__preparedStmtOfSetRecord_type = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite accepts == as equality. If no row with id 1 exists, this update changes zero
        // rows. The count returned by executeUpdateDelete is ignored, so the setter silently does
        // nothing.
        final String _query = "UPDATE system Set record_type =? WHERE id == 1";
        return _query;
      }
    };
    this.__preparedStmtOfSetStore_type = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE system Set store_type =? WHERE id == 1";
        return _query;
      }
    };
    this.__preparedStmtOfSetToken = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE system Set token =? WHERE id == 1";
        return _query;
      }
    };
    this.__preparedStmtOfSetFirmware = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE system Set module_firmware =? WHERE id == 1";
        return _query;
      }
    };
    this.__preparedStmtOfSetAcc = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE system Set acc_range =? WHERE id == 1";
        return _query;
      }
    };
    this.__preparedStmtOfSetSensors = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholders run imu, mag, adx, barometer; setSensors binds its four flags to
        // indices 1 to 4 in exactly that order.
        final String _query = "UPDATE system Set sensor_imu = ?, sensor_mag = ?, sensor_adx =?, sensor_barometer =? WHERE id == 1";
        return _query;
      }
    };
    this.__preparedStmtOfSetSample_period = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE system Set tracker_sample_period =? WHERE id == 1";
        return _query;
      }
    };
    this.__preparedStmtOfSetActiveSensor_adx = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE system Set activeSensor_adx = ? WHERE id == 1";
        return _query;
      }
    };
    this.__preparedStmtOfSetActiveSensor_barometer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE system Set activeSensor_barometer = ? WHERE id == 1";
        return _query;
      }
    };
    this.__preparedStmtOfSetSelected_user = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE system Set selected_user =? WHERE id == 1";
        return _query;
      }
    };
    this.__preparedStmtOfSetLivePreference = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The SQL order is display_alwaysOn, show_acc, show_mg, show_gr, then show_adx, show_baro
        // and the four sensor flags. show_mg comes before show_gr here, which differs from the
        // parameter order of setLivePreference.
        final String _query = "UPDATE system Set display_alwaysOn =?, show_acc = ?, show_mg =?, show_gr =?, show_adx =?, show_baro =?, sensor_imu = ?, sensor_mag = ?, sensor_adx =?, sensor_barometer =? WHERE id == 1";
        return _query;
      }
    };
    this.__preparedStmtOfSetConfig = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // calibration_nodes is the only integer among these eight placeholders and sits at index
        // 3. show_mg again precedes show_gr, so the method binds by SQL position, not by parameter
        // position.
        final String _query = "UPDATE system Set jalali_calendar =?, display_alwaysOn =?, calibration_nodes=?, show_acc = ?, show_mg =?, show_gr =?, show_adx =?, show_baro =? WHERE id == 1";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Overwrites five profile text columns. user_mail, token, isLogin and user_gender are not
        // part of this statement.
        final String _query = "UPDATE system Set user_first_name =?, user_last_name =?, user_institute =?, user_biography =?, user_mobile =? WHERE id == 1";
        return _query;
      }
    };
    this.__preparedStmtOfSetLogin = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholder order is isLogin, token, first name, mobile, mail, last name, institute,
        // biography. setLogin follows this order, so its index numbers do not follow its parameter
        // list.
        final String _query = "UPDATE system Set isLogin =?, token =?, user_first_name =?, user_mobile =?, user_mail =?, user_last_name =?, user_institute =?, user_biography =? WHERE id == 1";
        return _query;
      }
    };
    this.__preparedStmtOfSetLogout = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No placeholders. isLogin receives the text 'false' and token receives an empty string
        // rather than NULL, so getToken afterwards returns an empty string, not null.
        final String _query = "UPDATE system Set isLogin ='false', token='' Where id == 1";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // After this runs, getMail returns an empty string rather than null. Only a missing row
        // makes getMail return null.
        final String _query = "UPDATE system Set user_mail='' Where id == 1";
        return _query;
      }
    };
  }

  @Override
  public void add(sysEntity... value) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfsysEntity.insert(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setRecord_type(int record_type) {
    // The statement is acquired before the transaction begins and released in finally after it
    // ends. That way the statement is returned for reuse even when binding or execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetRecord_type.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, record_type);
      _stmt.executeUpdateDelete();
      // Success is marked only after the update returns. An exception skips this line, and
      // endTransaction then rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetRecord_type.release(_stmt);
    }
  }

  @Override
  public void setStore_type(int store_type) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetStore_type.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, store_type);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetStore_type.release(_stmt);
    }
  }

  @Override
  public void setToken(String token) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetToken.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (token == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, token);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetToken.release(_stmt);
    }
  }

  @Override
  public void setFirmware(String module_firmware) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetFirmware.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (module_firmware == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, module_firmware);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetFirmware.release(_stmt);
    }
  }

  @Override
  public void setAcc(int acc) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetAcc.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, acc);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetAcc.release(_stmt);
    }
  }

  @Override
  public void setSensors(boolean sensor_imu, boolean sensor_mag, boolean sensor_adx,
      boolean sensor_barometer) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetSensors.acquire();
    __db.beginTransaction();
    try {
      // _argIndex is set again before each bind. Indices 1 to 4 line up with the imu, mag, adx and
      // barometer placeholders of the UPDATE.
      int _argIndex = 1;
      final int _tmp;
      _tmp = sensor_imu ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      final int _tmp_1;
      _tmp_1 = sensor_mag ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_1);
      _argIndex = 3;
      final int _tmp_2;
      _tmp_2 = sensor_adx ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_2);
      _argIndex = 4;
      final int _tmp_3;
      _tmp_3 = sensor_barometer ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_3);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetSensors.release(_stmt);
    }
  }

  @Override
  public void setSample_period(int sample_period) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetSample_period.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, sample_period);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetSample_period.release(_stmt);
    }
  }

  @Override
  public void setActiveSensor_adx(boolean activeSensor_adx) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetActiveSensor_adx.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      _tmp = activeSensor_adx ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetActiveSensor_adx.release(_stmt);
    }
  }

  @Override
  public void setActiveSensor_barometer(boolean activeSensor_barometer) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetActiveSensor_barometer.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      _tmp = activeSensor_barometer ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetActiveSensor_barometer.release(_stmt);
    }
  }

  @Override
  public void setSelected_user(int selected_user) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetSelected_user.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, selected_user);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetSelected_user.release(_stmt);
    }
  }

  @Override
  public void setLivePreference(boolean alwaysOn, boolean show_acc, boolean show_gr,
      boolean show_mg, boolean show_adx, boolean show_baro, boolean sensor_imu, boolean sensor_mag,
      boolean sensor_adx, boolean sensor_barometer) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetLivePreference.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      _tmp = alwaysOn ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      final int _tmp_1;
      _tmp_1 = show_acc ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_1);
      _argIndex = 3;
      // show_mg is the fourth parameter but binds to index 3, and show_gr is the third parameter
      // but binds to index 4, matching the SQL text. For example, show_gr=true with show_mg=false
      // stores show_mg=0 and show_gr=1.
      final int _tmp_2;
      _tmp_2 = show_mg ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_2);
      _argIndex = 4;
      final int _tmp_3;
      _tmp_3 = show_gr ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_3);
      _argIndex = 5;
      final int _tmp_4;
      _tmp_4 = show_adx ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_4);
      _argIndex = 6;
      final int _tmp_5;
      _tmp_5 = show_baro ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_5);
      // Indices 7 to 10 carry the same four sensor flags that setSensors writes, so either method
      // can change them.
      _argIndex = 7;
      final int _tmp_6;
      _tmp_6 = sensor_imu ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_6);
      _argIndex = 8;
      final int _tmp_7;
      _tmp_7 = sensor_mag ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_7);
      _argIndex = 9;
      final int _tmp_8;
      _tmp_8 = sensor_adx ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_8);
      _argIndex = 10;
      final int _tmp_9;
      _tmp_9 = sensor_barometer ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_9);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetLivePreference.release(_stmt);
    }
  }

  @Override
  public void setConfig(boolean isJalali, boolean alwaysOn, int calibration_nodes, boolean show_acc,
      boolean show_gr, boolean show_mg, boolean show_adx, boolean show_baro) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetConfig.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      _tmp = isJalali ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      final int _tmp_1;
      _tmp_1 = alwaysOn ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_1);
      _argIndex = 3;
      // calibration_nodes binds as a raw integer at index 3, between the two leading booleans and
      // the show flags.
      _stmt.bindLong(_argIndex, calibration_nodes);
      _argIndex = 4;
      final int _tmp_2;
      _tmp_2 = show_acc ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_2);
      _argIndex = 5;
      // Same swap as in setLivePreference: show_mg goes to index 5 and show_gr to index 6,
      // following the SQL column order.
      final int _tmp_3;
      _tmp_3 = show_mg ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_3);
      _argIndex = 6;
      final int _tmp_4;
      _tmp_4 = show_gr ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_4);
      _argIndex = 7;
      final int _tmp_5;
      _tmp_5 = show_adx ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_5);
      _argIndex = 8;
      final int _tmp_6;
      _tmp_6 = show_baro ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_6);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetConfig.release(_stmt);
    }
  }

  @Override
  public void updateUser(String user_first_name, String user_last_name, String user_institute,
      String user_biography, String user_mobile) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUser.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (user_first_name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, user_first_name);
      }
      _argIndex = 2;
      if (user_last_name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, user_last_name);
      }
      _argIndex = 3;
      if (user_institute == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, user_institute);
      }
      _argIndex = 4;
      if (user_biography == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, user_biography);
      }
      _argIndex = 5;
      if (user_mobile == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, user_mobile);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUser.release(_stmt);
    }
  }

  @Override
  public void setLogin(boolean isLogin, String token, String user_first_name, String user_last_name,
      String user_institute, String user_biography, String user_mobile, String user_mail) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetLogin.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The login flag is stored as 1 or 0, which isLogin later reads back as true or false.
      final int _tmp;
      _tmp = isLogin ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      if (token == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, token);
      }
      _argIndex = 3;
      if (user_first_name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, user_first_name);
      }
      // Index 4 receives user_mobile, 5 user_mail and 6 user_last_name, matching the SQL text
      // rather than the parameter list.
      _argIndex = 4;
      if (user_mobile == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, user_mobile);
      }
      _argIndex = 5;
      if (user_mail == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, user_mail);
      }
      _argIndex = 6;
      if (user_last_name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, user_last_name);
      }
      _argIndex = 7;
      if (user_institute == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, user_institute);
      }
      _argIndex = 8;
      if (user_biography == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, user_biography);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetLogin.release(_stmt);
    }
  }

  @Override
  public void setLogout() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetLogout.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetLogout.release(_stmt);
    }
  }

  @Override
  public void clear() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public sysEntity getPreference() {
    final String _sql = "SELECT * FROM system Where id == 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column index is looked up by name once, before any row is read. A column missing from
      // the table throws here, and the physical column order does not matter.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
      final int _cursorIndexOfJalaliCalendar = _cursor.getColumnIndexOrThrow("jalali_calendar");
      final int _cursorIndexOfDisplayAlwaysOn = _cursor.getColumnIndexOrThrow("display_alwaysOn");
      final int _cursorIndexOfCalibrationNodes = _cursor.getColumnIndexOrThrow("calibration_nodes");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfUserFirstName = _cursor.getColumnIndexOrThrow("user_first_name");
      final int _cursorIndexOfUserLastName = _cursor.getColumnIndexOrThrow("user_last_name");
      final int _cursorIndexOfUserGender = _cursor.getColumnIndexOrThrow("user_gender");
      final int _cursorIndexOfUserInstitute = _cursor.getColumnIndexOrThrow("user_institute");
      final int _cursorIndexOfUserBiography = _cursor.getColumnIndexOrThrow("user_biography");
      final int _cursorIndexOfUserMobile = _cursor.getColumnIndexOrThrow("user_mobile");
      final int _cursorIndexOfUserMail = _cursor.getColumnIndexOrThrow("user_mail");
      final int _cursorIndexOfIsLogin = _cursor.getColumnIndexOrThrow("isLogin");
      final int _cursorIndexOfSelectedUser = _cursor.getColumnIndexOrThrow("selected_user");
      final int _cursorIndexOfAccRange = _cursor.getColumnIndexOrThrow("acc_range");
      final int _cursorIndexOfTrackerSamplePeriod = _cursor.getColumnIndexOrThrow("tracker_sample_period");
      final int _cursorIndexOfRecordType = _cursor.getColumnIndexOrThrow("record_type");
      final int _cursorIndexOfStoreType = _cursor.getColumnIndexOrThrow("store_type");
      final int _cursorIndexOfSensorImu = _cursor.getColumnIndexOrThrow("sensor_imu");
      final int _cursorIndexOfSensorMag = _cursor.getColumnIndexOrThrow("sensor_mag");
      final int _cursorIndexOfSensorAdx = _cursor.getColumnIndexOrThrow("sensor_adx");
      final int _cursorIndexOfSensorBarometer = _cursor.getColumnIndexOrThrow("sensor_barometer");
      final int _cursorIndexOfActiveSensorImu = _cursor.getColumnIndexOrThrow("activeSensor_imu");
      final int _cursorIndexOfActiveSensorMag = _cursor.getColumnIndexOrThrow("activeSensor_mag");
      final int _cursorIndexOfActiveSensorAdx = _cursor.getColumnIndexOrThrow("activeSensor_adx");
      final int _cursorIndexOfActiveSensorBarometer = _cursor.getColumnIndexOrThrow("activeSensor_barometer");
      final int _cursorIndexOfShowAcc = _cursor.getColumnIndexOrThrow("show_acc");
      final int _cursorIndexOfShowGr = _cursor.getColumnIndexOrThrow("show_gr");
      final int _cursorIndexOfShowMg = _cursor.getColumnIndexOrThrow("show_mg");
      final int _cursorIndexOfShowAdx = _cursor.getColumnIndexOrThrow("show_adx");
      final int _cursorIndexOfShowBaro = _cursor.getColumnIndexOrThrow("show_baro");
      final int _cursorIndexOfModuleFirmware = _cursor.getColumnIndexOrThrow("module_firmware");
      final sysEntity _result;
      // Only the first row the cursor yields is mapped. Without a row the result is null rather
      // than an entity with default values.
      if(_cursor.moveToFirst()) {
        _result = new sysEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpToken;
        // getString passes NULL through as null, so nullable text such as the token and profile
        // fields round-trip unchanged.
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        _result.setToken(_tmpToken);
        final boolean _tmpJalali_calendar;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfJalaliCalendar);
        // Any nonzero stored integer becomes true. For example, 1 reads as true and 0 reads as
        // false.
        _tmpJalali_calendar = _tmp != 0;
        _result.setJalali_calendar(_tmpJalali_calendar);
        final boolean _tmpDisplay_alwaysOn;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDisplayAlwaysOn);
        _tmpDisplay_alwaysOn = _tmp_1 != 0;
        _result.setDisplay_alwaysOn(_tmpDisplay_alwaysOn);
        final int _tmpCalibration_nodes;
        _tmpCalibration_nodes = _cursor.getInt(_cursorIndexOfCalibrationNodes);
        _result.setCalibration_nodes(_tmpCalibration_nodes);
        final int _tmpUser_id;
        _tmpUser_id = _cursor.getInt(_cursorIndexOfUserId);
        _result.setUser_id(_tmpUser_id);
        final String _tmpUser_first_name;
        _tmpUser_first_name = _cursor.getString(_cursorIndexOfUserFirstName);
        _result.setUser_first_name(_tmpUser_first_name);
        final String _tmpUser_last_name;
        _tmpUser_last_name = _cursor.getString(_cursorIndexOfUserLastName);
        _result.setUser_last_name(_tmpUser_last_name);
        final int _tmpUser_gender;
        _tmpUser_gender = _cursor.getInt(_cursorIndexOfUserGender);
        _result.setUser_gender(_tmpUser_gender);
        final String _tmpUser_institute;
        _tmpUser_institute = _cursor.getString(_cursorIndexOfUserInstitute);
        _result.setUser_institute(_tmpUser_institute);
        final String _tmpUser_biography;
        _tmpUser_biography = _cursor.getString(_cursorIndexOfUserBiography);
        _result.setUser_biography(_tmpUser_biography);
        final String _tmpUser_mobile;
        _tmpUser_mobile = _cursor.getString(_cursorIndexOfUserMobile);
        _result.setUser_mobile(_tmpUser_mobile);
        final String _tmpUser_mail;
        _tmpUser_mail = _cursor.getString(_cursorIndexOfUserMail);
        _result.setUser_mail(_tmpUser_mail);
        final boolean _tmpIsLogin;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsLogin);
        _tmpIsLogin = _tmp_2 != 0;
        _result.setLogin(_tmpIsLogin);
        final int _tmpSelected_user;
        _tmpSelected_user = _cursor.getInt(_cursorIndexOfSelectedUser);
        _result.setSelected_user(_tmpSelected_user);
        final int _tmpAcc_range;
        _tmpAcc_range = _cursor.getInt(_cursorIndexOfAccRange);
        _result.setAcc_range(_tmpAcc_range);
        final int _tmpTracker_sample_period;
        _tmpTracker_sample_period = _cursor.getInt(_cursorIndexOfTrackerSamplePeriod);
        _result.setTracker_sample_period(_tmpTracker_sample_period);
        final int _tmpRecord_type;
        _tmpRecord_type = _cursor.getInt(_cursorIndexOfRecordType);
        _result.setRecord_type(_tmpRecord_type);
        final int _tmpStore_type;
        _tmpStore_type = _cursor.getInt(_cursorIndexOfStoreType);
        _result.setStore_type(_tmpStore_type);
        final boolean _tmpSensor_imu;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSensorImu);
        _tmpSensor_imu = _tmp_3 != 0;
        _result.setSensor_imu(_tmpSensor_imu);
        final boolean _tmpSensor_mag;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSensorMag);
        _tmpSensor_mag = _tmp_4 != 0;
        _result.setSensor_mag(_tmpSensor_mag);
        final boolean _tmpSensor_adx;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfSensorAdx);
        _tmpSensor_adx = _tmp_5 != 0;
        _result.setSensor_adx(_tmpSensor_adx);
        final boolean _tmpSensor_barometer;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSensorBarometer);
        _tmpSensor_barometer = _tmp_6 != 0;
        _result.setSensor_barometer(_tmpSensor_barometer);
        final boolean _tmpActiveSensor_imu;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfActiveSensorImu);
        _tmpActiveSensor_imu = _tmp_7 != 0;
        _result.setActiveSensor_imu(_tmpActiveSensor_imu);
        final boolean _tmpActiveSensor_mag;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfActiveSensorMag);
        _tmpActiveSensor_mag = _tmp_8 != 0;
        _result.setActiveSensor_mag(_tmpActiveSensor_mag);
        final boolean _tmpActiveSensor_adx;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfActiveSensorAdx);
        _tmpActiveSensor_adx = _tmp_9 != 0;
        _result.setActiveSensor_adx(_tmpActiveSensor_adx);
        final boolean _tmpActiveSensor_barometer;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfActiveSensorBarometer);
        _tmpActiveSensor_barometer = _tmp_10 != 0;
        _result.setActiveSensor_barometer(_tmpActiveSensor_barometer);
        final boolean _tmpShow_acc;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfShowAcc);
        _tmpShow_acc = _tmp_11 != 0;
        _result.setShow_acc(_tmpShow_acc);
        final boolean _tmpShow_gr;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfShowGr);
        _tmpShow_gr = _tmp_12 != 0;
        _result.setShow_gr(_tmpShow_gr);
        final boolean _tmpShow_mg;
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfShowMg);
        _tmpShow_mg = _tmp_13 != 0;
        _result.setShow_mg(_tmpShow_mg);
        final boolean _tmpShow_adx;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfShowAdx);
        _tmpShow_adx = _tmp_14 != 0;
        _result.setShow_adx(_tmpShow_adx);
        final boolean _tmpShow_baro;
        final int _tmp_15;
        _tmp_15 = _cursor.getInt(_cursorIndexOfShowBaro);
        _tmpShow_baro = _tmp_15 != 0;
        _result.setShow_baro(_tmpShow_baro);
        final String _tmpModule_firmware;
        _tmpModule_firmware = _cursor.getString(_cursorIndexOfModuleFirmware);
        _result.setModule_firmware(_tmpModule_firmware);
      } else {
        _result = null;
      }
      // Callers receive either a fully populated entity or null; no partly filled entity is ever
      // returned.
      return _result;
    } finally {
      // The cursor is closed and the query object released in finally, even if a column lookup
      // above throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCalibration() {
    final String _sql = "SELECT calibration_nodes FROM system Where id == 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // Column 0 is the only column the SELECT names.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getRecord_type() {
    final String _sql = "SELECT record_type FROM system Where id == 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getStore_type() {
    final String _sql = "SELECT store_type FROM system Where id == 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getToken() {
    final String _sql = "SELECT token FROM system Where id == 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getModule_firmware() {
    final String _sql = "SELECT module_firmware FROM system Where id == 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getMail() {
    final String _sql = "SELECT user_mail FROM system Where id == 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean isJalali() {
    final String _sql = "SELECT jalali_calendar FROM system Where id == 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getSample_period() {
    final String _sql = "SELECT tracker_sample_period FROM system Where id == 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean getActiveSensor_adx() {
    final String _sql = "SELECT activeSensor_adx FROM system WHERE id == 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean getActiveSensor_barometer() {
    final String _sql = "SELECT activeSensor_barometer FROM system WHERE id == 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getSelected_user() {
    final String _sql = "SELECT selected_user FROM system Where id == 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int isFirstRun() {
    final String _sql = "SELECT COUNT() FROM system";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // An aggregate query without GROUP BY yields exactly one row, so in practice the count is
      // always read here.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean isLogin() {
    final String _sql = "SELECT isLogin FROM system Where id == 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
