/*
 * Stores and reads rows of the record table as recordEntity objects through Room's low-level
 * statement and cursor API. Writes go through one insertion adapter or one of eight reusable
 * update/delete statements. Each write runs in its own transaction on the shared RoomDatabase, and
 * the transaction is ended in a finally block, so a thrown exception leaves the table unchanged.
 * Reads take a pooled RoomSQLiteQuery, run it on the same database, resolve every column index by
 * name, and copy each cursor row into a new recordEntity field by field through its setters. Two
 * reads join the user table and then call the person-field setters a second time, so the order of
 * those calls decides what the returned object holds.
 */
package com.britetra.GaitPro.Utility.Room.Dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.britetra.GaitPro.Utility.Room.entities.recordEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements recordDao over one RoomDatabase. Write methods share one pattern: acquire the
 * reusable statement, begin a transaction, bind the parameters by position, execute, mark the
 * transaction successful, then end it and release the statement in finally. Read methods share
 * another: acquire a query with its argument count, bind, query, map the rows, then close the
 * cursor and release the query in finally. Changing a SQL string means keeping its placeholder
 * count and order in step with the bind calls that follow it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class recordDao_Impl implements recordDao {
    // Database every method runs against. It supplies the transactions for writes and the query
    // call for reads, so all methods on one instance see the same connection state.
    private final RoomDatabase __db;

    // Builds and binds the 25-column INSERT used by add; it is kept for the life of the DAO so the
    // compiled insert can be reused across calls.
    private final EntityInsertionAdapter __insertionAdapterOfrecordEntity;

    // Reusable single-parameter DELETE keyed on id; deleteByID acquires it and must release it
    // again after each use.
    private final SharedSQLiteStatement __preparedStmtOfDeleteByID;

    // Reusable parameterless DELETE that empties the table; only deleteAll uses it.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    // Reusable UPDATE that rewrites note and date together for one id; its three placeholders are
    // bound in the order note, date, id.
    private final SharedSQLiteStatement __preparedStmtOfUpdateRecord;

    // Reusable UPDATE that changes only the time column of one row; bound as time first, then id.
    private final SharedSQLiteStatement __preparedStmtOfUpdateTime;

    // Reusable UPDATE that reassigns user_id and body_location for one row; bound as user_id,
    // body_location, id.
    private final SharedSQLiteStatement __preparedStmtOfEditRecord;

    // Reusable UPDATE that stores the sync identifiers and sets three status flags in the same
    // statement, so the flags can never be half-updated.
    private final SharedSQLiteStatement __preparedStmtOfSetSync_id;

    // Reusable UPDATE that writes only rep_duration for one row; bound as duration first, then id.
    private final SharedSQLiteStatement __preparedStmtOfSetReport;

    // Reusable UPDATE that stores the raw text and marks the row imported in one statement.
    private final SharedSQLiteStatement __preparedStmtOfSetRaw;

    // Only supplies SQL text through createQuery overrides and a bind routine; no query runs here,
    // so building the DAO does not touch the table.
    public recordDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfrecordEntity = new EntityInsertionAdapter<recordEntity>(__db) {
            @Override
            public String createQuery() {
                // The column list and the 25 placeholders must stay in the same order as the bind
                // indexes below. The first value goes through nullif(?, 0), so an entity whose id
                // is 0 reaches the table with a NULL id rather than 0. OR ABORT makes a constraint
                // conflict fail the statement with an exception instead of replacing an existing
                // row.
                return "INSERT OR ABORT INTO `record`(`id`,`name`,`user_id`,`trial_id`,`record_imported`,`record_synced`,`body_location`,`note`,`raw`,`sample_rate`,`time`,`date`,`isSynced`,`sync_id`,`rep_duration`,`type`,`gender`,`first_name`,`last_name`,`birthday`,`image`,`weight`,`height`,`sync_userId`,`isSyncedUser`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, recordEntity value) {
                // The id is always bound as a number here; the nullif in the SQL then turns 0 into
                // NULL. Example: a new entity with id 0 is inserted with a NULL id, while one with
                // id 7 is inserted with id 7.
                stmt.bindLong(1, value.getId());
                // Every String field is checked for null before binding, because a null String
                // must be bound with bindNull rather than bindString. The same pattern repeats for
                // body_location, note, raw, sync_id, names, image and sync_userId.
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                // Primitive int fields cannot be null, so they are bound directly as longs with no
                // null check.
                stmt.bindLong(3, value.getUser_id());
                stmt.bindLong(4, value.getTrial_id());
                // Booleans are stored as integers: true becomes 1 and false becomes 0. The read
                // methods reverse this with a non-zero test, so any non-zero value reads back as
                // true.
                stmt.bindLong(5, (long) (value.isRecord_imported() ? 1 : 0));
                stmt.bindLong(6, (long) (value.isRecord_synced() ? 1 : 0));
                if (value.getBody_location() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getBody_location());
                }
                if (value.getNote() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getNote());
                }
                if (value.getRaw() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getRaw());
                }
                // sample_rate, time and date are bound as numbers; time and date are read back
                // with getLong, so values beyond the int range survive the round trip.
                stmt.bindLong(10, value.getSample_rate());
                stmt.bindLong(11, value.getTime());
                stmt.bindLong(12, value.getDate());
                stmt.bindLong(13, (long) (value.isSynced() ? 1 : 0));
                if (value.getSync_id() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getSync_id());
                }
                stmt.bindLong(15, value.getRep_duration());
                stmt.bindLong(16, value.getType());
                stmt.bindLong(17, value.getGender());
                if (value.getFirstName() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getFirstName());
                }
                if (value.getLastName() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getLastName());
                }
                // birthday is a boxed Long, the only nullable numeric field in this insert. Null
                // becomes SQL NULL; any other value is unboxed and bound as a long. The readers
                // mirror this with an isNull check before getLong.
                if (value.getBirthday() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindLong(20, value.getBirthday());
                }
                if (value.getImage() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getImage());
                }
                // weight and height are primitive ints and always bound as numbers, never NULL.
                stmt.bindLong(22, value.getWeight());
                stmt.bindLong(23, value.getHeight());
                if (value.getSync_userId() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.getSync_userId());
                }
                // Position 25 is the last placeholder; adding a column means extending both the
                // SQL list and this sequence of indexes.
                stmt.bindLong(25, (long) (value.isSyncedUser() ? 1 : 0));
            }
        };
        // Removes at most the rows whose id equals the bound value; a missing id simply affects no
        // rows.
        this.__preparedStmtOfDeleteByID = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM record WHERE id =?";
                return _query;
            }
        };
        // No WHERE clause: every row of record is removed in one statement.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM record";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateRecord = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Only note and date change; all other columns, including the sync flags, keep
                // their values.
                String _query = "UPDATE record SET note = ?, date =? WHERE id =?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateTime = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Changes the time column alone for the row with the given id.
                String _query = "UPDATE record SET time = ? WHERE id =?";
                return _query;
            }
        };
        this.__preparedStmtOfEditRecord = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Moves a record to another user_id and body_location without touching the stored
                // raw text or the flags.
                String _query = "UPDATE record SET user_id = ?, body_location =? WHERE id =?";
                return _query;
            }
        };
        this.__preparedStmtOfSetSync_id = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Besides storing the two identifiers, this sets isSynced and record_synced to 1
                // and clears record_imported to 0. A later setRaw sets record_imported back to 1,
                // so the final flag depends on the order in which the two are called.
                String _query = "UPDATE record SET sync_userId=?, isSynced = 1, sync_id = ?, record_imported = 0, record_synced = 1 WHERE id =?";
                return _query;
            }
        };
        this.__preparedStmtOfSetReport = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Stores a new rep_duration for one row; nothing else in the row changes.
                String _query = "UPDATE record SET rep_duration =? WHERE id =?";
                return _query;
            }
        };
        this.__preparedStmtOfSetRaw = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Setting raw also sets record_imported to 1, so every call marks the row imported
                // whether raw is null or not.
                String _query = "UPDATE record SET raw =?, record_imported = 1 WHERE id =?";
                return _query;
            }
        };
    }

    @Override
    public void add(recordEntity... records) {
        // All records passed in one call share a single transaction. If any insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the whole batch back.
        // Example: add(a, b) where b hits a constraint conflict stores neither a nor b. An empty
        // argument list commits an empty transaction.
        __db.beginTransaction();
        try {
            __insertionAdapterOfrecordEntity.insert(records);
            __db.setTransactionSuccessful();
        } finally {
            // Runs on success and on failure; without this call the transaction would stay open on
            // the database.
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByID(int id) {
        // The shared statement is taken before the transaction opens and handed back in finally
        // after it ends, so the next caller can reuse it. Skipping the release would leave it
        // marked as in use.
        SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByID.acquire();
        __db.beginTransaction();
        int _argIndex = 1;
        try {
            // The id is bound as a long. The affected-row count from executeUpdateDelete is
            // discarded, so deleting an id that does not exist completes without error.
            _stmt.bindLong(_argIndex, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByID.release(_stmt);
        }
    }

    @Override
    public void deleteAll() {
        // No parameters to bind; the whole table is cleared inside one transaction and rolled back
        // if the delete throws.
        SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void updateRecord(int id, String note, String date) {
        // Same acquire, transaction and release order as the other writes; the parameters are
        // bound in the order of the placeholders in the UPDATE text.
        SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRecord.acquire();
        __db.beginTransaction();
        int _argIndex = 1;
        try {
            // A null note stores SQL NULL in the column rather than an empty string.
            if (note == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, note);
            }
            _argIndex = 2;
            // date arrives as a String and is bound as text, with null again mapped to SQL NULL.
            if (date == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, date);
            }
            _argIndex = 3;
            // The id goes last because it fills the WHERE placeholder after the two SET values.
            _stmt.bindLong(_argIndex, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateRecord.release(_stmt);
        }
    }

    @Override
    public void updateTime(int id, long time) {
        // Binds time, then id; an id with no row makes the update a no-op, and the transaction
        // still commits.
        SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTime.acquire();
        __db.beginTransaction();
        int _argIndex = 1;
        try {
            _stmt.bindLong(_argIndex, time);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateTime.release(_stmt);
        }
    }

    @Override
    public void editRecord(int id, int user_id, int body_location) {
        // user_id and body_location are both ints here and are bound as numbers, ahead of the id
        // in the WHERE clause.
        SupportSQLiteStatement _stmt = __preparedStmtOfEditRecord.acquire();
        __db.beginTransaction();
        int _argIndex = 1;
        try {
            _stmt.bindLong(_argIndex, user_id);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, body_location);
            _argIndex = 3;
            _stmt.bindLong(_argIndex, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfEditRecord.release(_stmt);
        }
    }

    @Override
    public void setSync_id(int id, String sync_userId, String sync_id) {
        // The two nullable identifiers fill the first two placeholders; the flag changes are fixed
        // in the SQL and need no binding.
        SupportSQLiteStatement _stmt = __preparedStmtOfSetSync_id.acquire();
        __db.beginTransaction();
        int _argIndex = 1;
        try {
            // A null sync_userId or sync_id is stored as SQL NULL, yet the row is still flagged as
            // synced, because the flags do not depend on these values.
            if (sync_userId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, sync_userId);
            }
            _argIndex = 2;
            if (sync_id == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, sync_id);
            }
            _argIndex = 3;
            _stmt.bindLong(_argIndex, id);
            // Runs the update inside the transaction; a thrown exception skips
            // setTransactionSuccessful, so the identifiers and flags are rolled back together.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetSync_id.release(_stmt);
        }
    }

    @Override
    public void setReport(int id, long rep_duration) {
        // Binds the long duration first and the id second, matching the SET and WHERE
        // placeholders.
        SupportSQLiteStatement _stmt = __preparedStmtOfSetReport.acquire();
        __db.beginTransaction();
        int _argIndex = 1;
        try {
            _stmt.bindLong(_argIndex, rep_duration);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetReport.release(_stmt);
        }
    }

    @Override
    public void setRaw(int id, String raw) {
        // raw is the only value bound here; record_imported = 1 is fixed in the SQL.
        SupportSQLiteStatement _stmt = __preparedStmtOfSetRaw.acquire();
        __db.beginTransaction();
        int _argIndex = 1;
        try {
            // A null raw clears the column to SQL NULL while still marking the row imported.
            if (raw == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, raw);
            }
            _argIndex = 2;
            _stmt.bindLong(_argIndex, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetRaw.release(_stmt);
        }
    }

    @Override
    public List<recordEntity> getAll() {
        // Rows come back newest date first; rows with equal dates have no defined relative order.
        String _sql = "SELECT * FROM record order by date desc";
        // The second argument is the number of bind parameters, 0 here; the pooled query must be
        // released once the cursor is done, which the finally block does.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = __db.query(_statement);
        List<recordEntity> _result;
        try {
            // Each index is resolved once by column name before the loop. getColumnIndexOrThrow
            // throws if a name is absent from the result, so renaming a column in the entity
            // without updating these strings fails at read time.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            int _cursorIndexOfTrialId = _cursor.getColumnIndexOrThrow("trial_id");
            int _cursorIndexOfRecordImported = _cursor.getColumnIndexOrThrow("record_imported");
            int _cursorIndexOfRecordSynced = _cursor.getColumnIndexOrThrow("record_synced");
            int _cursorIndexOfBodyLocation = _cursor.getColumnIndexOrThrow("body_location");
            int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
            int _cursorIndexOfRaw = _cursor.getColumnIndexOrThrow("raw");
            int _cursorIndexOfSampleRate = _cursor.getColumnIndexOrThrow("sample_rate");
            int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            int _cursorIndexOfIsSynced = _cursor.getColumnIndexOrThrow("isSynced");
            int _cursorIndexOfSyncId = _cursor.getColumnIndexOrThrow("sync_id");
            int _cursorIndexOfRepDuration = _cursor.getColumnIndexOrThrow("rep_duration");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
            int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("first_name");
            int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("last_name");
            int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
            int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
            int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
            int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
            int _cursorIndexOfSyncUserId = _cursor.getColumnIndexOrThrow("sync_userId");
            int _cursorIndexOfIsSyncedUser = _cursor.getColumnIndexOrThrow("isSyncedUser");
            // The list is sized to the row count up front; an empty table returns an empty list,
            // never null.
            _result = new ArrayList<>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits every row once and
            // returns false after the last.
            while (_cursor.moveToNext()) {
                recordEntity _item = new recordEntity();
                int _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                String _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                int _tmpUser_id = _cursor.getInt(_cursorIndexOfUserId);
                _item.setUser_id(_tmpUser_id);
                int _tmpTrial_id = _cursor.getInt(_cursorIndexOfTrialId);
                _item.setTrial_id(_tmpTrial_id);
                int _tmp = _cursor.getInt(_cursorIndexOfRecordImported);
                // Starts as true and is flipped to false only when the stored isSyncedUser value
                // is 0, which gives the same result as a non-zero test: 1 reads as true, 0 as
                // false.
                boolean _tmpIsSyncedUser = true;
                // Any non-zero integer reads as true. Example: a stored 1 gives true, a stored 0
                // gives false.
                boolean _tmpRecord_imported = _tmp != 0;
                _item.setRecord_imported(_tmpRecord_imported);
                int _tmp_1 = _cursor.getInt(_cursorIndexOfRecordSynced);
                boolean _tmpRecord_synced = _tmp_1 != 0;
                _item.setRecord_synced(_tmpRecord_synced);
                String _tmpBody_location = _cursor.getString(_cursorIndexOfBodyLocation);
                _item.setBody_location(_tmpBody_location);
                String _tmpNote = _cursor.getString(_cursorIndexOfNote);
                _item.setNote(_tmpNote);
                String _tmpRaw = _cursor.getString(_cursorIndexOfRaw);
                _item.setRaw(_tmpRaw);
                int _tmpSample_rate = _cursor.getInt(_cursorIndexOfSampleRate);
                _item.setSample_rate(_tmpSample_rate);
                long _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                long _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                _item.setDate(_tmpDate);
                int _tmp_2 = _cursor.getInt(_cursorIndexOfIsSynced);
                boolean _tmpIsSynced = _tmp_2 != 0;
                _item.setSynced(_tmpIsSynced);
                String _tmpSync_id = _cursor.getString(_cursorIndexOfSyncId);
                _item.setSync_id(_tmpSync_id);
                long _tmpRep_duration = _cursor.getLong(_cursorIndexOfRepDuration);
                _item.setRep_duration(_tmpRep_duration);
                int _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                int _tmpGender = _cursor.getInt(_cursorIndexOfGender);
                _item.setGender(_tmpGender);
                String _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                _item.setFirstName(_tmpFirstName);
                String _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                _item.setLastName(_tmpLastName);
                // birthday is checked with isNull before reading, so a NULL column becomes a null
                // Long instead of a number.
                Long _tmpBirthday;
                if (_cursor.isNull(_cursorIndexOfBirthday)) {
                    _tmpBirthday = null;
                } else {
                    _tmpBirthday = _cursor.getLong(_cursorIndexOfBirthday);
                }
                _item.setBirthday(_tmpBirthday);
                String _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _item.setImage(_tmpImage);
                int _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
                _item.setWeight(_tmpWeight);
                int _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                _item.setHeight(_tmpHeight);
                String _tmpSync_userId = _cursor.getString(_cursorIndexOfSyncUserId);
                _item.setSync_userId(_tmpSync_userId);
                // Example: a stored 0 sets the flag false; a stored 1 leaves the default true.
                int _tmp_3 = _cursor.getInt(_cursorIndexOfIsSyncedUser);
                if (_tmp_3 == 0) {
                    _tmpIsSyncedUser = false;
                }
                _item.setSyncedUser(_tmpIsSyncedUser);
                _result.add(_item);
            }
        } finally {
            // Closing the cursor and releasing the query happen even if mapping a row throws, so
            // neither is left held after an exception.
            _cursor.close();
            _statement.release();
        }
        return _result;
    }

    @Override
    public List<recordEntity> getFullList() {
        // INNER JOIN keeps only records whose user_id matches a row in user; records without such
        // a user are left out. Rows come back highest record.id first. The result has the record
        // columns plus five user columns, some of which share names with record columns.
        String _sql = "SELECT record.*, user.first_name,user.last_name,user.gender,user.type,user.birthday FROM record INNER JOIN user ON record.user_id = user.id order by record.id Desc";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = __db.query(_statement);
        List<recordEntity> _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            int _cursorIndexOfTrialId = _cursor.getColumnIndexOrThrow("trial_id");
            int _cursorIndexOfRecordImported = _cursor.getColumnIndexOrThrow("record_imported");
            int _cursorIndexOfRecordSynced = _cursor.getColumnIndexOrThrow("record_synced");
            int _cursorIndexOfBodyLocation = _cursor.getColumnIndexOrThrow("body_location");
            int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
            int _cursorIndexOfRaw = _cursor.getColumnIndexOrThrow("raw");
            int _cursorIndexOfSampleRate = _cursor.getColumnIndexOrThrow("sample_rate");
            int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            int _cursorIndexOfIsSynced = _cursor.getColumnIndexOrThrow("isSynced");
            int _cursorIndexOfSyncId = _cursor.getColumnIndexOrThrow("sync_id");
            int _cursorIndexOfRepDuration = _cursor.getColumnIndexOrThrow("rep_duration");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
            int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("first_name");
            int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("last_name");
            int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
            int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
            int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
            int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
            int _cursorIndexOfSyncUserId = _cursor.getColumnIndexOrThrow("sync_userId");
            int _cursorIndexOfIsSyncedUser = _cursor.getColumnIndexOrThrow("isSyncedUser");
            // These five lookups pass the same names as the earlier first_name, last_name, gender,
            // type and birthday lookups, so each resolves the same way getColumnIndexOrThrow
            // resolves that name.
            int _cursorIndexOfFirstName_1 = _cursor.getColumnIndexOrThrow("first_name");
            int _cursorIndexOfLastName_1 = _cursor.getColumnIndexOrThrow("last_name");
            int _cursorIndexOfGender_1 = _cursor.getColumnIndexOrThrow("gender");
            int _cursorIndexOfType_1 = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfBirthday_1 = _cursor.getColumnIndexOrThrow("birthday");
            // Presized from the joined row count; no matching rows gives an empty list.
            _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                recordEntity _item = new recordEntity();
                int _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                String _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                int _tmpUser_id = _cursor.getInt(_cursorIndexOfUserId);
                _item.setUser_id(_tmpUser_id);
                int _tmpTrial_id = _cursor.getInt(_cursorIndexOfTrialId);
                _item.setTrial_id(_tmpTrial_id);
                int _tmp = _cursor.getInt(_cursorIndexOfRecordImported);
                // Defaults to true and is cleared only when the stored value is 0, the same
                // mapping getAll uses.
                boolean _tmpIsSyncedUser = true;
                boolean _tmpRecord_imported = _tmp != 0;
                _item.setRecord_imported(_tmpRecord_imported);
                int _tmp_1 = _cursor.getInt(_cursorIndexOfRecordSynced);
                boolean _tmpRecord_synced = _tmp_1 != 0;
                _item.setRecord_synced(_tmpRecord_synced);
                String _tmpBody_location = _cursor.getString(_cursorIndexOfBodyLocation);
                _item.setBody_location(_tmpBody_location);
                String _tmpNote = _cursor.getString(_cursorIndexOfNote);
                _item.setNote(_tmpNote);
                String _tmpRaw = _cursor.getString(_cursorIndexOfRaw);
                _item.setRaw(_tmpRaw);
                int _tmpSample_rate = _cursor.getInt(_cursorIndexOfSampleRate);
                _item.setSample_rate(_tmpSample_rate);
                long _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                long _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                _item.setDate(_tmpDate);
                int _tmp_2 = _cursor.getInt(_cursorIndexOfIsSynced);
                boolean _tmpIsSynced = _tmp_2 != 0;
                _item.setSynced(_tmpIsSynced);
                String _tmpSync_id = _cursor.getString(_cursorIndexOfSyncId);
                _item.setSync_id(_tmpSync_id);
                long _tmpRep_duration = _cursor.getLong(_cursorIndexOfRepDuration);
                _item.setRep_duration(_tmpRep_duration);
                int _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                int _tmpGender = _cursor.getInt(_cursorIndexOfGender);
                _item.setGender(_tmpGender);
                String _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                _item.setFirstName(_tmpFirstName);
                String _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                _item.setLastName(_tmpLastName);
                Long _tmpBirthday;
                if (_cursor.isNull(_cursorIndexOfBirthday)) {
                    _tmpBirthday = null;
                } else {
                    _tmpBirthday = _cursor.getLong(_cursorIndexOfBirthday);
                }
                _item.setBirthday(_tmpBirthday);
                String _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _item.setImage(_tmpImage);
                int _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
                _item.setWeight(_tmpWeight);
                int _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                _item.setHeight(_tmpHeight);
                String _tmpSync_userId = _cursor.getString(_cursorIndexOfSyncUserId);
                _item.setSync_userId(_tmpSync_userId);
                int _tmp_3 = _cursor.getInt(_cursorIndexOfIsSyncedUser);
                if (_tmp_3 == 0) {
                    _tmpIsSyncedUser = false;
                }
                _item.setSyncedUser(_tmpIsSyncedUser);
                // The second set of setter calls runs after the first, so whatever these lookups
                // return replaces the person fields set a few lines earlier for the same object.
                String _tmpFirstName_1 = _cursor.getString(_cursorIndexOfFirstName_1);
                _item.setFirstName(_tmpFirstName_1);
                String _tmpLastName_1 = _cursor.getString(_cursorIndexOfLastName_1);
                _item.setLastName(_tmpLastName_1);
                int _tmpGender_1 = _cursor.getInt(_cursorIndexOfGender_1);
                _item.setGender(_tmpGender_1);
                int _tmpType_1 = _cursor.getInt(_cursorIndexOfType_1);
                _item.setType(_tmpType_1);
                // birthday again goes through an isNull check so a NULL column stays a null Long.
                Long _tmpBirthday_1;
                if (_cursor.isNull(_cursorIndexOfBirthday_1)) {
                    _tmpBirthday_1 = null;
                } else {
                    _tmpBirthday_1 = _cursor.getLong(_cursorIndexOfBirthday_1);
                }
                _item.setBirthday(_tmpBirthday_1);
                // The item is added only after both passes of setters, so the list holds the
                // overwritten values.
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
        return _result;
    }

    @Override
    public recordEntity getRecordById(int id) {
        // The id is bound as the single parameter; at most one row is expected.
        String _sql = "SELECT * FROM record WHERE id =?";
        // One bind argument is declared to match the single placeholder.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        Cursor _cursor = __db.query(_statement);
        recordEntity _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            int _cursorIndexOfTrialId = _cursor.getColumnIndexOrThrow("trial_id");
            int _cursorIndexOfRecordImported = _cursor.getColumnIndexOrThrow("record_imported");
            int _cursorIndexOfRecordSynced = _cursor.getColumnIndexOrThrow("record_synced");
            int _cursorIndexOfBodyLocation = _cursor.getColumnIndexOrThrow("body_location");
            int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
            int _cursorIndexOfRaw = _cursor.getColumnIndexOrThrow("raw");
            int _cursorIndexOfSampleRate = _cursor.getColumnIndexOrThrow("sample_rate");
            int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            int _cursorIndexOfIsSynced = _cursor.getColumnIndexOrThrow("isSynced");
            int _cursorIndexOfSyncId = _cursor.getColumnIndexOrThrow("sync_id");
            int _cursorIndexOfRepDuration = _cursor.getColumnIndexOrThrow("rep_duration");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
            int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("first_name");
            int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("last_name");
            int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
            int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
            int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
            int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
            int _cursorIndexOfSyncUserId = _cursor.getColumnIndexOrThrow("sync_userId");
            int _cursorIndexOfIsSyncedUser = _cursor.getColumnIndexOrThrow("isSyncedUser");
            // Only the first row is read. If no row has this id, moveToFirst returns false and the
            // method returns null, so callers must handle null.
            if (_cursor.moveToFirst()) {
                _result = new recordEntity();
                int _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                String _tmpName = _cursor.getString(_cursorIndexOfName);
                _result.setName(_tmpName);
                int _tmpUser_id = _cursor.getInt(_cursorIndexOfUserId);
                _result.setUser_id(_tmpUser_id);
                int _tmpTrial_id = _cursor.getInt(_cursorIndexOfTrialId);
                _result.setTrial_id(_tmpTrial_id);
                // Non-zero is read as true, the same mapping the insert uses when it writes 1 for
                // true.
                boolean _tmpRecord_imported = _cursor.getInt(_cursorIndexOfRecordImported) != 0;
                _result.setRecord_imported(_tmpRecord_imported);
                int _tmp_1 = _cursor.getInt(_cursorIndexOfRecordSynced);
                boolean _tmpRecord_synced = _tmp_1 != 0;
                _result.setRecord_synced(_tmpRecord_synced);
                String _tmpBody_location = _cursor.getString(_cursorIndexOfBodyLocation);
                _result.setBody_location(_tmpBody_location);
                String _tmpNote = _cursor.getString(_cursorIndexOfNote);
                _result.setNote(_tmpNote);
                String _tmpRaw = _cursor.getString(_cursorIndexOfRaw);
                _result.setRaw(_tmpRaw);
                int _tmpSample_rate = _cursor.getInt(_cursorIndexOfSampleRate);
                _result.setSample_rate(_tmpSample_rate);
                long _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _result.setTime(_tmpTime);
                long _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                _result.setDate(_tmpDate);
                int _tmp_2 = _cursor.getInt(_cursorIndexOfIsSynced);
                boolean _tmpIsSynced = _tmp_2 != 0;
                _result.setSynced(_tmpIsSynced);
                String _tmpSync_id = _cursor.getString(_cursorIndexOfSyncId);
                _result.setSync_id(_tmpSync_id);
                long _tmpRep_duration = _cursor.getLong(_cursorIndexOfRepDuration);
                _result.setRep_duration(_tmpRep_duration);
                int _tmpType = _cursor.getInt(_cursorIndexOfType);
                _result.setType(_tmpType);
                int _tmpGender = _cursor.getInt(_cursorIndexOfGender);
                _result.setGender(_tmpGender);
                String _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                _result.setFirstName(_tmpFirstName);
                String _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                _result.setLastName(_tmpLastName);
                // A NULL birthday becomes a null Long; any other value is boxed from getLong.
                Long _tmpBirthday;
                if (_cursor.isNull(_cursorIndexOfBirthday)) {
                    _tmpBirthday = null;
                } else {
                    _tmpBirthday = _cursor.getLong(_cursorIndexOfBirthday);
                }
                _result.setBirthday(_tmpBirthday);
                String _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _result.setImage(_tmpImage);
                int _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
                _result.setWeight(_tmpWeight);
                int _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                _result.setHeight(_tmpHeight);
                String _tmpSync_userId = _cursor.getString(_cursorIndexOfSyncUserId);
                _result.setSync_userId(_tmpSync_userId);
                int _tmp_3 = _cursor.getInt(_cursorIndexOfIsSyncedUser);
                // The flag is read with a plain non-zero test, equivalent to the flip-from-default
                // pattern used in the list readers.
                boolean _tmpIsSyncedUser = _tmp_3 != 0;
                _result.setSyncedUser(_tmpIsSyncedUser);
            } else {
                // No matching row: null is returned rather than an empty entity.
                _result = null;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
        return _result;
    }

    @Override
    public String getRaw(int id) {
        // Reads only the raw column, so the rest of the row is not copied.
        String _sql = "SELECT raw FROM record WHERE id =?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        Cursor _cursor = __db.query(_statement);
        String _result;
        try {
            // A missing row and a row whose raw is NULL both end with null, because getString on a
            // NULL column returns null; the caller cannot tell the two apart from the result.
            if (_cursor.moveToFirst()) {
                // Index 0 is the only column in the result.
                _result = _cursor.getString(0);
            } else {
                _result = null;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
        return _result;
    }

    @Override
    public boolean isDuplicated(String raw) {
        // Starts as true and is set to false when no row matches or when the first matching id is
        // 0.
        boolean _result = true;
        // Compares raw text for exact equality; only the first matching id is examined.
        String _sql = "SELECT id FROM record WHERE raw=?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null raw is bound as SQL NULL. Because raw = NULL is never true in SQL, no row matches
        // and the method returns false even when rows with NULL raw exist.
        if (raw == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, raw);
        }
        Cursor _cursor = __db.query(_statement);
        try {
            // Example: if a row with id 5 already holds the same raw text, the first row read
            // gives 5 and the result stays true.
            if (_cursor.moveToFirst()) {
                int _tmp = _cursor.getInt(0);
                // A first matching id of 0 is treated the same as no match and yields false.
                if (_tmp == 0) {
                    _result = false;
                }
            } else {
                // No row holds this raw text, so it is reported as not duplicated.
                _result = false;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
        return _result;
    }

    @Override
    public recordEntity getRecordById_full(int id) {
        // Fetches one record joined with its user; an id whose user_id has no user row returns
        // nothing and so yields null. Ten user columns are appended after record.*, several of
        // them with the same names as record columns.
        String _sql = "SELECT record.*, user.image,user.first_name,user.last_name,user.gender,user.type,user.birthday,user.height,user.weight, user.sync_userId, user.isSyncedUser FROM record INNER JOIN user ON record.user_id = user.id WHERE record.id =?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        Cursor _cursor = __db.query(_statement);
        recordEntity _result;
        try {
            // The first 25 lookups match the plain record mapping; the ten after them repeat names
            // already looked up.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            int _cursorIndexOfTrialId = _cursor.getColumnIndexOrThrow("trial_id");
            int _cursorIndexOfRecordImported = _cursor.getColumnIndexOrThrow("record_imported");
            int _cursorIndexOfRecordSynced = _cursor.getColumnIndexOrThrow("record_synced");
            int _cursorIndexOfBodyLocation = _cursor.getColumnIndexOrThrow("body_location");
            int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
            int _cursorIndexOfRaw = _cursor.getColumnIndexOrThrow("raw");
            int _cursorIndexOfSampleRate = _cursor.getColumnIndexOrThrow("sample_rate");
            int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            int _cursorIndexOfIsSynced = _cursor.getColumnIndexOrThrow("isSynced");
            int _cursorIndexOfSyncId = _cursor.getColumnIndexOrThrow("sync_id");
            int _cursorIndexOfRepDuration = _cursor.getColumnIndexOrThrow("rep_duration");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
            int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("first_name");
            int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("last_name");
            int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
            int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
            int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
            int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
            int _cursorIndexOfSyncUserId = _cursor.getColumnIndexOrThrow("sync_userId");
            int _cursorIndexOfIsSyncedUser = _cursor.getColumnIndexOrThrow("isSyncedUser");
            // These ten lookups reuse the names image, first_name, last_name, gender, type,
            // birthday, height, weight, sync_userId and isSyncedUser.
            int _cursorIndexOfImage_1 = _cursor.getColumnIndexOrThrow("image");
            int _cursorIndexOfFirstName_1 = _cursor.getColumnIndexOrThrow("first_name");
            int _cursorIndexOfLastName_1 = _cursor.getColumnIndexOrThrow("last_name");
            int _cursorIndexOfGender_1 = _cursor.getColumnIndexOrThrow("gender");
            int _cursorIndexOfType_1 = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfBirthday_1 = _cursor.getColumnIndexOrThrow("birthday");
            int _cursorIndexOfHeight_1 = _cursor.getColumnIndexOrThrow("height");
            int _cursorIndexOfWeight_1 = _cursor.getColumnIndexOrThrow("weight");
            int _cursorIndexOfSyncUserId_1 = _cursor.getColumnIndexOrThrow("sync_userId");
            int _cursorIndexOfIsSyncedUser_1 = _cursor.getColumnIndexOrThrow("isSyncedUser");
            // Only the first row is mapped; with the id bound on record.id, at most one row can
            // match.
            if (_cursor.moveToFirst()) {
                _result = new recordEntity();
                int _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                String _tmpName = _cursor.getString(_cursorIndexOfName);
                _result.setName(_tmpName);
                int _tmpUser_id = _cursor.getInt(_cursorIndexOfUserId);
                _result.setUser_id(_tmpUser_id);
                int _tmpTrial_id = _cursor.getInt(_cursorIndexOfTrialId);
                _result.setTrial_id(_tmpTrial_id);
                // Each flag is read as an int and turned into a boolean with a non-zero test.
                int _tmp = _cursor.getInt(_cursorIndexOfRecordImported);
                boolean _tmpRecord_imported = _tmp != 0;
                _result.setRecord_imported(_tmpRecord_imported);
                int _tmp_1 = _cursor.getInt(_cursorIndexOfRecordSynced);
                boolean _tmpRecord_synced = _tmp_1 != 0;
                _result.setRecord_synced(_tmpRecord_synced);
                String _tmpBody_location = _cursor.getString(_cursorIndexOfBodyLocation);
                _result.setBody_location(_tmpBody_location);
                String _tmpNote = _cursor.getString(_cursorIndexOfNote);
                _result.setNote(_tmpNote);
                String _tmpRaw = _cursor.getString(_cursorIndexOfRaw);
                _result.setRaw(_tmpRaw);
                int _tmpSample_rate = _cursor.getInt(_cursorIndexOfSampleRate);
                _result.setSample_rate(_tmpSample_rate);
                long _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _result.setTime(_tmpTime);
                long _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                _result.setDate(_tmpDate);
                int _tmp_2 = _cursor.getInt(_cursorIndexOfIsSynced);
                boolean _tmpIsSynced = _tmp_2 != 0;
                _result.setSynced(_tmpIsSynced);
                String _tmpSync_id = _cursor.getString(_cursorIndexOfSyncId);
                _result.setSync_id(_tmpSync_id);
                long _tmpRep_duration = _cursor.getLong(_cursorIndexOfRepDuration);
                _result.setRep_duration(_tmpRep_duration);
                int _tmpType = _cursor.getInt(_cursorIndexOfType);
                _result.setType(_tmpType);
                int _tmpGender = _cursor.getInt(_cursorIndexOfGender);
                _result.setGender(_tmpGender);
                String _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                _result.setFirstName(_tmpFirstName);
                String _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                _result.setLastName(_tmpLastName);
                // A NULL birthday gives a null Long rather than 0.
                Long _tmpBirthday;
                if (_cursor.isNull(_cursorIndexOfBirthday)) {
                    _tmpBirthday = null;
                } else {
                    _tmpBirthday = _cursor.getLong(_cursorIndexOfBirthday);
                }
                _result.setBirthday(_tmpBirthday);
                String _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _result.setImage(_tmpImage);
                int _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
                _result.setWeight(_tmpWeight);
                int _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                _result.setHeight(_tmpHeight);
                String _tmpSync_userId = _cursor.getString(_cursorIndexOfSyncUserId);
                _result.setSync_userId(_tmpSync_userId);
                int _tmp_3 = _cursor.getInt(_cursorIndexOfIsSyncedUser);
                boolean _tmpIsSyncedUser = _tmp_3 != 0;
                _result.setSyncedUser(_tmpIsSyncedUser);
                // From here the ten person fields are set a second time from the repeated lookups;
                // these later calls decide what the returned object holds for each of them.
                String _tmpImage_1 = _cursor.getString(_cursorIndexOfImage_1);
                _result.setImage(_tmpImage_1);
                String _tmpFirstName_1 = _cursor.getString(_cursorIndexOfFirstName_1);
                _result.setFirstName(_tmpFirstName_1);
                String _tmpLastName_1 = _cursor.getString(_cursorIndexOfLastName_1);
                _result.setLastName(_tmpLastName_1);
                int _tmpGender_1 = _cursor.getInt(_cursorIndexOfGender_1);
                _result.setGender(_tmpGender_1);
                int _tmpType_1 = _cursor.getInt(_cursorIndexOfType_1);
                _result.setType(_tmpType_1);
                // The second birthday read keeps the same null handling as the first.
                Long _tmpBirthday_1;
                if (_cursor.isNull(_cursorIndexOfBirthday_1)) {
                    _tmpBirthday_1 = null;
                } else {
                    _tmpBirthday_1 = _cursor.getLong(_cursorIndexOfBirthday_1);
                }
                _result.setBirthday(_tmpBirthday_1);
                // height and weight are reassigned after the first pass set them from the earlier
                // lookups.
                int _tmpHeight_1 = _cursor.getInt(_cursorIndexOfHeight_1);
                _result.setHeight(_tmpHeight_1);
                int _tmpWeight_1 = _cursor.getInt(_cursorIndexOfWeight_1);
                _result.setWeight(_tmpWeight_1);
                String _tmpSync_userId_1 = _cursor.getString(_cursorIndexOfSyncUserId_1);
                _result.setSync_userId(_tmpSync_userId_1);
                // isSyncedUser is set a second time with the same non-zero test as before.
                int _tmp_4 = _cursor.getInt(_cursorIndexOfIsSyncedUser_1);
                boolean _tmpIsSyncedUser_1 = _tmp_4 != 0;
                _result.setSyncedUser(_tmpIsSyncedUser_1);
            } else {
                // No joined row for this id, so null is returned.
                _result = null;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
        return _result;
    }

    @Override
    public recordEntity getLastRecord() {
        // Picks the row with the highest id, which is not necessarily the one with the latest date
        // or time. An empty table gives no row.
        String _sql = "SELECT * FROM record ORDER BY id DESC LIMIT 1";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // No parameters were declared, so the query runs as is.
        Cursor _cursor = __db.query(_statement);
        recordEntity _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            int _cursorIndexOfTrialId = _cursor.getColumnIndexOrThrow("trial_id");
            int _cursorIndexOfRecordImported = _cursor.getColumnIndexOrThrow("record_imported");
            int _cursorIndexOfRecordSynced = _cursor.getColumnIndexOrThrow("record_synced");
            int _cursorIndexOfBodyLocation = _cursor.getColumnIndexOrThrow("body_location");
            int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
            int _cursorIndexOfRaw = _cursor.getColumnIndexOrThrow("raw");
            int _cursorIndexOfSampleRate = _cursor.getColumnIndexOrThrow("sample_rate");
            int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            int _cursorIndexOfIsSynced = _cursor.getColumnIndexOrThrow("isSynced");
            int _cursorIndexOfSyncId = _cursor.getColumnIndexOrThrow("sync_id");
            int _cursorIndexOfRepDuration = _cursor.getColumnIndexOrThrow("rep_duration");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
            int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("first_name");
            int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("last_name");
            int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
            int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
            int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
            int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
            int _cursorIndexOfSyncUserId = _cursor.getColumnIndexOrThrow("sync_userId");
            int _cursorIndexOfIsSyncedUser = _cursor.getColumnIndexOrThrow("isSyncedUser");
            // Reads the single row LIMIT 1 allows; an empty table skips to the null branch.
            if (_cursor.moveToFirst()) {
                _result = new recordEntity();
                int _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                String _tmpName = _cursor.getString(_cursorIndexOfName);
                _result.setName(_tmpName);
                int _tmpUser_id = _cursor.getInt(_cursorIndexOfUserId);
                _result.setUser_id(_tmpUser_id);
                int _tmpTrial_id = _cursor.getInt(_cursorIndexOfTrialId);
                _result.setTrial_id(_tmpTrial_id);
                // The flag is converted inline with a non-zero test; the result is the same as the
                // two-step form used for the other flags.
                boolean _tmpRecord_imported = _cursor.getInt(_cursorIndexOfRecordImported) != 0;
                _result.setRecord_imported(_tmpRecord_imported);
                int _tmp_1 = _cursor.getInt(_cursorIndexOfRecordSynced);
                boolean _tmpRecord_synced = _tmp_1 != 0;
                _result.setRecord_synced(_tmpRecord_synced);
                String _tmpBody_location = _cursor.getString(_cursorIndexOfBodyLocation);
                _result.setBody_location(_tmpBody_location);
                String _tmpNote = _cursor.getString(_cursorIndexOfNote);
                _result.setNote(_tmpNote);
                String _tmpRaw = _cursor.getString(_cursorIndexOfRaw);
                _result.setRaw(_tmpRaw);
                int _tmpSample_rate = _cursor.getInt(_cursorIndexOfSampleRate);
                _result.setSample_rate(_tmpSample_rate);
                long _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _result.setTime(_tmpTime);
                long _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                _result.setDate(_tmpDate);
                int _tmp_2 = _cursor.getInt(_cursorIndexOfIsSynced);
                boolean _tmpIsSynced = _tmp_2 != 0;
                _result.setSynced(_tmpIsSynced);
                String _tmpSync_id = _cursor.getString(_cursorIndexOfSyncId);
                _result.setSync_id(_tmpSync_id);
                long _tmpRep_duration = _cursor.getLong(_cursorIndexOfRepDuration);
                _result.setRep_duration(_tmpRep_duration);
                int _tmpType = _cursor.getInt(_cursorIndexOfType);
                _result.setType(_tmpType);
                int _tmpGender = _cursor.getInt(_cursorIndexOfGender);
                _result.setGender(_tmpGender);
                String _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                _result.setFirstName(_tmpFirstName);
                String _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                _result.setLastName(_tmpLastName);
                // A NULL birthday stays null instead of becoming 0.
                Long _tmpBirthday;
                if (_cursor.isNull(_cursorIndexOfBirthday)) {
                    _tmpBirthday = null;
                } else {
                    _tmpBirthday = _cursor.getLong(_cursorIndexOfBirthday);
                }
                _result.setBirthday(_tmpBirthday);
                String _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _result.setImage(_tmpImage);
                int _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
                _result.setWeight(_tmpWeight);
                int _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                _result.setHeight(_tmpHeight);
                String _tmpSync_userId = _cursor.getString(_cursorIndexOfSyncUserId);
                _result.setSync_userId(_tmpSync_userId);
                // A stored 1 gives true and a stored 0 gives false.
                int _tmp_3 = _cursor.getInt(_cursorIndexOfIsSyncedUser);
                boolean _tmpIsSyncedUser = _tmp_3 != 0;
                _result.setSyncedUser(_tmpIsSyncedUser);
            } else {
                // An empty table gives null, so callers must check before using the result.
                _result = null;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
        return _result;
    }

    @Override
    public List<recordEntity> getAllRecordsByUserid(int user_id) {
        // Returns this user's records, highest id first; a user with no records gives an empty
        // list, never null.
        String _sql = "SELECT * FROM record Where user_id=? ORDER BY id DESC";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // user_id is bound as a long to the single placeholder.
        _statement.bindLong(_argIndex, user_id);
        Cursor _cursor = __db.query(_statement);
        List<recordEntity> _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            int _cursorIndexOfTrialId = _cursor.getColumnIndexOrThrow("trial_id");
            int _cursorIndexOfRecordImported = _cursor.getColumnIndexOrThrow("record_imported");
            int _cursorIndexOfRecordSynced = _cursor.getColumnIndexOrThrow("record_synced");
            int _cursorIndexOfBodyLocation = _cursor.getColumnIndexOrThrow("body_location");
            int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
            int _cursorIndexOfRaw = _cursor.getColumnIndexOrThrow("raw");
            int _cursorIndexOfSampleRate = _cursor.getColumnIndexOrThrow("sample_rate");
            int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            int _cursorIndexOfIsSynced = _cursor.getColumnIndexOrThrow("isSynced");
            int _cursorIndexOfSyncId = _cursor.getColumnIndexOrThrow("sync_id");
            int _cursorIndexOfRepDuration = _cursor.getColumnIndexOrThrow("rep_duration");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
            int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("first_name");
            int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("last_name");
            int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
            int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
            int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
            int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
            int _cursorIndexOfSyncUserId = _cursor.getColumnIndexOrThrow("sync_userId");
            int _cursorIndexOfIsSyncedUser = _cursor.getColumnIndexOrThrow("isSyncedUser");
            // Presized from the row count of the filtered result.
            _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                recordEntity _item = new recordEntity();
                int _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                String _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                int _tmpUser_id = _cursor.getInt(_cursorIndexOfUserId);
                _item.setUser_id(_tmpUser_id);
                int _tmpTrial_id = _cursor.getInt(_cursorIndexOfTrialId);
                _item.setTrial_id(_tmpTrial_id);
                int _tmp = _cursor.getInt(_cursorIndexOfRecordImported);
                // Unlike getAll this default starts false and is set true only for a non-zero
                // stored value; both forms give the same mapping.
                boolean _tmpIsSyncedUser = false;
                boolean _tmpRecord_imported = _tmp != 0;
                _item.setRecord_imported(_tmpRecord_imported);
                int _tmp_1 = _cursor.getInt(_cursorIndexOfRecordSynced);
                boolean _tmpRecord_synced = _tmp_1 != 0;
                _item.setRecord_synced(_tmpRecord_synced);
                String _tmpBody_location = _cursor.getString(_cursorIndexOfBodyLocation);
                _item.setBody_location(_tmpBody_location);
                String _tmpNote = _cursor.getString(_cursorIndexOfNote);
                _item.setNote(_tmpNote);
                String _tmpRaw = _cursor.getString(_cursorIndexOfRaw);
                _item.setRaw(_tmpRaw);
                int _tmpSample_rate = _cursor.getInt(_cursorIndexOfSampleRate);
                _item.setSample_rate(_tmpSample_rate);
                long _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                long _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                _item.setDate(_tmpDate);
                int _tmp_2 = _cursor.getInt(_cursorIndexOfIsSynced);
                boolean _tmpIsSynced = _tmp_2 != 0;
                _item.setSynced(_tmpIsSynced);
                String _tmpSync_id = _cursor.getString(_cursorIndexOfSyncId);
                _item.setSync_id(_tmpSync_id);
                long _tmpRep_duration = _cursor.getLong(_cursorIndexOfRepDuration);
                _item.setRep_duration(_tmpRep_duration);
                int _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                int _tmpGender = _cursor.getInt(_cursorIndexOfGender);
                _item.setGender(_tmpGender);
                String _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                _item.setFirstName(_tmpFirstName);
                String _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                _item.setLastName(_tmpLastName);
                // birthday keeps its null check so a NULL column maps to a null Long.
                Long _tmpBirthday;
                if (_cursor.isNull(_cursorIndexOfBirthday)) {
                    _tmpBirthday = null;
                } else {
                    _tmpBirthday = _cursor.getLong(_cursorIndexOfBirthday);
                }
                _item.setBirthday(_tmpBirthday);
                String _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _item.setImage(_tmpImage);
                int _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
                _item.setWeight(_tmpWeight);
                int _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                _item.setHeight(_tmpHeight);
                String _tmpSync_userId = _cursor.getString(_cursorIndexOfSyncUserId);
                _item.setSync_userId(_tmpSync_userId);
                int _tmp_3 = _cursor.getInt(_cursorIndexOfIsSyncedUser);
                // Example: a stored 1 sets the flag true; a stored 0 leaves it false.
                if (_tmp_3 != 0) {
                    _tmpIsSyncedUser = true;
                }
                _item.setSyncedUser(_tmpIsSyncedUser);
                // Each row becomes its own recordEntity; no object is reused across iterations.
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
        return _result;
    }

    @Override
    public List<recordEntity> getAllRecordsByTrialID(int trial_id) {
        // Same mapping as the user filter, keyed on trial_id instead; records come back highest id
        // first, and an empty list means no match.
        String _sql = "SELECT * FROM record Where trial_id=? ORDER BY id DESC";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // trial_id is bound as a long to the only placeholder.
        _statement.bindLong(_argIndex, trial_id);
        Cursor _cursor = __db.query(_statement);
        List<recordEntity> _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            int _cursorIndexOfTrialId = _cursor.getColumnIndexOrThrow("trial_id");
            int _cursorIndexOfRecordImported = _cursor.getColumnIndexOrThrow("record_imported");
            int _cursorIndexOfRecordSynced = _cursor.getColumnIndexOrThrow("record_synced");
            int _cursorIndexOfBodyLocation = _cursor.getColumnIndexOrThrow("body_location");
            int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
            int _cursorIndexOfRaw = _cursor.getColumnIndexOrThrow("raw");
            int _cursorIndexOfSampleRate = _cursor.getColumnIndexOrThrow("sample_rate");
            int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            int _cursorIndexOfIsSynced = _cursor.getColumnIndexOrThrow("isSynced");
            int _cursorIndexOfSyncId = _cursor.getColumnIndexOrThrow("sync_id");
            int _cursorIndexOfRepDuration = _cursor.getColumnIndexOrThrow("rep_duration");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
            int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("first_name");
            int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("last_name");
            int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
            int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
            int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
            int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
            int _cursorIndexOfSyncUserId = _cursor.getColumnIndexOrThrow("sync_userId");
            int _cursorIndexOfIsSyncedUser = _cursor.getColumnIndexOrThrow("isSyncedUser");
            // Sized to the number of rows for this trial.
            _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                recordEntity _item = new recordEntity();
                int _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                String _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                int _tmpUser_id = _cursor.getInt(_cursorIndexOfUserId);
                _item.setUser_id(_tmpUser_id);
                int _tmpTrial_id = _cursor.getInt(_cursorIndexOfTrialId);
                _item.setTrial_id(_tmpTrial_id);
                int _tmp = _cursor.getInt(_cursorIndexOfRecordImported);
                // Starts false and is set true only when the stored isSyncedUser value is
                // non-zero.
                boolean _tmpIsSyncedUser = false;
                boolean _tmpRecord_imported = _tmp != 0;
                _item.setRecord_imported(_tmpRecord_imported);
                int _tmp_1 = _cursor.getInt(_cursorIndexOfRecordSynced);
                boolean _tmpRecord_synced = _tmp_1 != 0;
                _item.setRecord_synced(_tmpRecord_synced);
                String _tmpBody_location = _cursor.getString(_cursorIndexOfBodyLocation);
                _item.setBody_location(_tmpBody_location);
                String _tmpNote = _cursor.getString(_cursorIndexOfNote);
                _item.setNote(_tmpNote);
                String _tmpRaw = _cursor.getString(_cursorIndexOfRaw);
                _item.setRaw(_tmpRaw);
                int _tmpSample_rate = _cursor.getInt(_cursorIndexOfSampleRate);
                _item.setSample_rate(_tmpSample_rate);
                long _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                long _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                _item.setDate(_tmpDate);
                int _tmp_2 = _cursor.getInt(_cursorIndexOfIsSynced);
                boolean _tmpIsSynced = _tmp_2 != 0;
                _item.setSynced(_tmpIsSynced);
                String _tmpSync_id = _cursor.getString(_cursorIndexOfSyncId);
                _item.setSync_id(_tmpSync_id);
                long _tmpRep_duration = _cursor.getLong(_cursorIndexOfRepDuration);
                _item.setRep_duration(_tmpRep_duration);
                int _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                int _tmpGender = _cursor.getInt(_cursorIndexOfGender);
                _item.setGender(_tmpGender);
                String _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                _item.setFirstName(_tmpFirstName);
                String _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                _item.setLastName(_tmpLastName);
                // A NULL birthday becomes a null Long rather than 0.
                Long _tmpBirthday;
                if (_cursor.isNull(_cursorIndexOfBirthday)) {
                    _tmpBirthday = null;
                } else {
                    _tmpBirthday = _cursor.getLong(_cursorIndexOfBirthday);
                }
                _item.setBirthday(_tmpBirthday);
                String _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _item.setImage(_tmpImage);
                int _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
                _item.setWeight(_tmpWeight);
                int _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                _item.setHeight(_tmpHeight);
                String _tmpSync_userId = _cursor.getString(_cursorIndexOfSyncUserId);
                _item.setSync_userId(_tmpSync_userId);
                int _tmp_3 = _cursor.getInt(_cursorIndexOfIsSyncedUser);
                // Example: a stored 0 leaves false; any other value gives true.
                if (_tmp_3 != 0) {
                    _tmpIsSyncedUser = true;
                }
                _item.setSyncedUser(_tmpIsSyncedUser);
                // Items are added in cursor order, so the list keeps the id-descending order of
                // the SQL.
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
        return _result;
    }

    @Override
    public boolean countRecordByUserid(int user_id) {
        // Reports whether the user has any records rather than how many; it starts true and is
        // cleared when the count is 0.
        boolean _result = true;
        // COUNT() always yields exactly one row, even for a user with no records, so the value
        // read from column 0 decides the result.
        String _sql = "SELECT COUNT() FROM record Where user_id=?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, user_id);
        Cursor _cursor = __db.query(_statement);
        try {
            if (_cursor.moveToFirst()) {
                int _tmp = _cursor.getInt(0);
                // Example: a count of 3 leaves true; a count of 0 gives false.
                if (_tmp == 0) {
                    _result = false;
                }
            } else {
                // Not reached for an aggregate query that returns its one row, but it defaults the
                // answer to false if no row comes back.
                _result = false;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
        return _result;
    }

    @Override
    public boolean isRecordExist(String sync_id) {
        // Starts true and is cleared when EXISTS reports 0.
        boolean _result = true;
        // EXISTS returns 1 if any row has this sync_id and 0 otherwise, always as one row.
        String _sql = "SELECT EXISTS(SELECT * FROM record where sync_id=?)";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null sync_id is bound as SQL NULL; since sync_id = NULL is never true in SQL, the
        // result is false even when rows have a NULL sync_id.
        if (sync_id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sync_id);
        }
        Cursor _cursor = __db.query(_statement);
        try {
            if (_cursor.moveToFirst()) {
                int _tmp = _cursor.getInt(0);
                // EXISTS reported 0, so no record carries this sync_id.
                if (_tmp == 0) {
                    _result = false;
                }
            } else {
                // Defaults to false if the query returns no row at all.
                _result = false;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
        return _result;
    }

    @Override
    public int getCount() {
        // COUNT(id) counts rows whose id is not NULL; an empty table gives 0.
        String _sql = "SELECT COUNT(id) FROM record";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = __db.query(_statement);
        int _result;
        try {
            if (_cursor.moveToFirst()) {
                // Column 0 holds the count; it is read as an int.
                _result = _cursor.getInt(0);
            } else {
                // Falls back to 0 if no row comes back, matching the count an empty table would
                // give.
                _result = 0;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
        return _result;
    }
}
