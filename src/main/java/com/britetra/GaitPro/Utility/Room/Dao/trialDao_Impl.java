/*
 * Room-style data access for the trial table, built from one reusable statement per kind of update
 * and a shared cursor-to-entity mapper. Each write runs in its own database transaction and
 * releases its shared statement afterwards. Each read acquires a RoomSQLiteQuery, maps the rows
 * through queryList and releases it. Most lookups select trial columns only, while getAll_Trials
 * takes the names from the user table; the mapper expects the same eleven column names either way.
 */
package com.britetra.GaitPro.Utility.Room.Dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.britetra.GaitPro.Utility.Room.entities.trialEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the `trial` table. Trials are matched by their local id, except the lookups by
 * server id (sync_id).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class trialDao_Impl implements trialDao {
    // The database that every statement and query here runs against; it also owns the transactions
    // started here.
    private final RoomDatabase __db;

    // Writes whole entities. Its bind fills the eleven placeholders in the column order of its
    // INSERT.
    private final EntityInsertionAdapter __insertionAdapterOftrialEntity;

    // Each SharedSQLiteStatement compiles its SQL once and hands it out on acquire. Callers must
    // release it after use so the next caller can reuse it.
    private final SharedSQLiteStatement __preparedStmtOfDeleteByID;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    // editTrial and updateTrial use separate statements with identical SQL, and both run through
    // updateNameDescription.
    private final SharedSQLiteStatement __preparedStmtOfEditTrial;

    private final SharedSQLiteStatement __preparedStmtOfSetSync_id;

    private final SharedSQLiteStatement __preparedStmtOfSetSync_userId;

    private final SharedSQLiteStatement __preparedStmtOfSyncTrial;

    private final SharedSQLiteStatement __preparedStmtOfSetTrialDone;

    private final SharedSQLiteStatement __preparedStmtOfUpdateTrial;

    public trialDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOftrialEntity = new EntityInsertionAdapter<trialEntity>(__db) {
            @Override
            public String createQuery() {
                // An id of 0 becomes NULL, so SQLite assigns the next rowid.
                return "INSERT OR ABORT INTO `trial`(`id`,`userId`,`name`,`description`,`date`,`done`,`isSynced`,`sync_id`,`sync_userId`,`first_name`,`last_name`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, trialEntity value) {
                // Binding 0 here triggers the nullif in the query, so a new trial gets an
                // automatic id.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getUserId());
                bindString(stmt, 3, value.getName());
                bindString(stmt, 4, value.getDescription());
                stmt.bindLong(5, value.getDate());
                // Booleans are stored as 1 or 0; queryList reads any non-zero value back as true.
                stmt.bindLong(6, value.isDone() ? 1 : 0);
                stmt.bindLong(7, value.isSynced() ? 1 : 0);
                // Text columns go through bindString, so a null field is written as SQL NULL.
                bindString(stmt, 8, value.getSync_id());
                bindString(stmt, 9, value.getSync_userId());
                bindString(stmt, 10, value.getFirstName());
                bindString(stmt, 11, value.getLastName());
            }
        };
        this.__preparedStmtOfDeleteByID = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM trial WHERE id = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM trial";
            }
        };
        this.__preparedStmtOfEditTrial = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE trial SET name = ?, description = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfSetSync_id = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The table has no last_update or meta column; only the server id is stored.
                return "UPDATE trial SET sync_id = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfSetSync_userId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE trial SET sync_userId = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfSyncTrial = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE trial SET isSynced = ?, sync_id = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfSetTrialDone = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE trial SET done = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfUpdateTrial = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The table has no count column; name and description are stored.
                return "UPDATE trial SET name = ?, description = ? WHERE id = ?";
            }
        };
    }

    // Maps a null Java string to SQL NULL and any other value to text, for inserts and updates
    // alike.
    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public void add(trialEntity... entity) {
        // All entities of one call go in one transaction. If one insert aborts, for example on a
        // duplicate id, none of them are kept.
        __db.beginTransaction();
        try {
            __insertionAdapterOftrialEntity.insert(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByID(int trial_id) {
        // The statement is acquired before the transaction and released in finally, after the
        // transaction ends, so it goes back even when the delete throws.
        SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByID.acquire();
        __db.beginTransaction();
        try {
            _stmt.bindLong(1, trial_id);
            // Deleting an id that does not exist changes no row and is not an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByID.release(_stmt);
        }
    }

    @Override
    public void deleteAll() {
        SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Removes every trial; nothing here touches the record table.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void editTrial(int id, String title, String comment) {
        // The title is stored as name and the comment as description.
        updateNameDescription(__preparedStmtOfEditTrial, id, title, comment);
    }

    @Override
    public void updateTrial(int id, String title, String comment, int count) {
        // Writes the same two columns as editTrial.
        updateNameDescription(__preparedStmtOfUpdateTrial, id, title, comment);
    }

    private void updateNameDescription(SharedSQLiteStatement statement, int id, String name, String description) {
        SupportSQLiteStatement _stmt = statement.acquire();
        __db.beginTransaction();
        try {
            // Positions follow the SQL: name is 1, description is 2 and the id in the WHERE clause
            // is 3.
            bindString(_stmt, 1, name);
            bindString(_stmt, 2, description);
            _stmt.bindLong(3, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released after endTransaction, so the shared statement goes back for reuse whether
            // the update succeeded or threw.
            statement.release(_stmt);
        }
    }

    @Override
    public void setSync_id(int id, String sync_id, String last_update, boolean meta) {
        SupportSQLiteStatement _stmt = __preparedStmtOfSetSync_id.acquire();
        __db.beginTransaction();
        try {
            // Stores the server id on the local trial; a null sync_id clears it.
            bindString(_stmt, 1, sync_id);
            _stmt.bindLong(2, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetSync_id.release(_stmt);
        }
    }

    @Override
    public void setSync_userId(int id, String sync_userId) {
        SupportSQLiteStatement _stmt = __preparedStmtOfSetSync_userId.acquire();
        __db.beginTransaction();
        try {
            // A null sync_userId clears the stored server user id.
            bindString(_stmt, 1, sync_userId);
            _stmt.bindLong(2, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetSync_userId.release(_stmt);
        }
    }

    @Override
    public void syncTrial(int id, boolean sync_status, String sync_response) {
        SupportSQLiteStatement _stmt = __preparedStmtOfSyncTrial.acquire();
        __db.beginTransaction();
        try {
            // One update sets the synced flag and stores the server response as the trial's
            // sync_id.
            _stmt.bindLong(1, sync_status ? 1 : 0);
            bindString(_stmt, 2, sync_response);
            _stmt.bindLong(3, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSyncTrial.release(_stmt);
        }
    }

    @Override
    public void setTrialDone(int id, boolean trial_status) {
        SupportSQLiteStatement _stmt = __preparedStmtOfSetTrialDone.acquire();
        __db.beginTransaction();
        try {
            // done becomes 1 or 0.
            _stmt.bindLong(1, trial_status ? 1 : 0);
            _stmt.bindLong(2, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetTrialDone.release(_stmt);
        }
    }

    @Override
    public int getCount() {
        // COUNT(id) counts rows with a non-null id, and an empty table gives 0.
        String _sql = "SELECT COUNT(id) FROM trial";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = __db.query(_statement);
        try {
            // The 0 fallback covers a cursor that comes back without rows.
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public boolean isTrialExist(String s) {
        // Looks up by server id, not local id. With s null, the comparison sync_id = NULL is never
        // true in SQL, so the result is false.
        String _sql = "SELECT COUNT(id) FROM trial WHERE sync_id = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (s == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, s);
        }
        Cursor _cursor = __db.query(_statement);
        try {
            // True when at least one trial carries that server id.
            return _cursor.moveToFirst() && _cursor.getInt(0) != 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<trialEntity> getAll_Trials() {
        // The user's names come from the user row; a trial whose user is gone keeps null names.
        String _sql = "SELECT trial.id, trial.userId, trial.name, trial.description, trial.date, trial.done, trial.isSynced, trial.sync_id, trial.sync_userId, user.first_name, user.last_name FROM trial LEFT JOIN user ON trial.userId = user.id ORDER BY trial.id ASC";
        // Ordered by local id, lowest first.
        return queryList(RoomSQLiteQuery.acquire(_sql, 0));
    }

    @Override
    public trialEntity getTrial(int trial_id) {
        // Returns null through queryFirst when no trial has this id.
        String _sql = "SELECT * FROM trial WHERE id = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, trial_id);
        return queryFirst(_statement);
    }

    @Override
    public trialEntity getTrial_last(int userId) {
        // Returns that user's trial with the highest local id, or null if the user has no trial.
        String _sql = "SELECT * FROM trial WHERE userId = ? ORDER BY id DESC LIMIT 1";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, userId);
        return queryFirst(_statement);
    }

    @Override
    public trialEntity getTrial_bySync_id(String sid) {
        // Takes the first match if several trials share a server id. A null sid matches nothing,
        // so the result is null.
        String _sql = "SELECT * FROM trial WHERE sync_id = ? LIMIT 1";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (sid == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, sid);
        }
        return queryFirst(_statement);
    }

    @Override
    public List<trialEntity> getUser_allTrials(int uid) {
        // All trials of one user, earliest date first.
        return queryByUser("SELECT * FROM trial WHERE userId = ? ORDER BY date ASC", uid);
    }

    @Override
    public List<trialEntity> getUser_allTrials_available(int uid) {
        // isSynced = 0 selects the trials not yet marked as synced.
        return queryByUser("SELECT * FROM trial WHERE userId = ? AND isSynced = 0 ORDER BY date ASC", uid);
    }

    @Override
    public List<trialEntity> getUser_allTrials_empty(int uid) {
        // A correlated subquery counts each trial's rows in the record table. Trials with fewer
        // than 5 records, including none, are returned, in no set order.
        return queryByUser("SELECT * FROM trial WHERE userId = ? AND (SELECT COUNT(record.id) FROM record WHERE record.trial_id = trial.id) < 5", uid);
    }

    @Override
    public List<trialEntity> getAllRecordsByUserid(int uid) {
        // The same rows as getUser_allTrials, ordered by highest local id first.
        return queryByUser("SELECT * FROM trial WHERE userId = ? ORDER BY id DESC", uid);
    }

    private List<trialEntity> queryByUser(String _sql, int uid) {
        // Shared by the four per-user queries, each of which has the user id as its only
        // parameter.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, uid);
        return queryList(_statement);
    }

    private trialEntity queryFirst(RoomSQLiteQuery _statement) {
        List<trialEntity> _list = queryList(_statement);
        // An empty result gives null, so callers of the single-row lookups must check for it.
        return _list.isEmpty() ? null : _list.get(0);
    }

    private List<trialEntity> queryList(RoomSQLiteQuery _statement) {
        Cursor _cursor = __db.query(_statement);
        List<trialEntity> _result;
        try {
            // getColumnIndexOrThrow fails at once if a query lacks any of the eleven columns.
            // Every SQL passed here must therefore return first_name and last_name, either from
            // the trial table or from the user join.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            int _cursorIndexOfDone = _cursor.getColumnIndexOrThrow("done");
            int _cursorIndexOfIsSynced = _cursor.getColumnIndexOrThrow("isSynced");
            int _cursorIndexOfSyncId = _cursor.getColumnIndexOrThrow("sync_id");
            int _cursorIndexOfSyncUserId = _cursor.getColumnIndexOrThrow("sync_userId");
            int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("first_name");
            int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("last_name");
            // Sized to the row count so the list does not grow while rows are added.
            _result = new ArrayList<>(_cursor.getCount());
            // The cursor starts before the first row, so an empty result gives an empty list, not
            // null.
            while (_cursor.moveToNext()) {
                trialEntity _item = new trialEntity();
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setUserId(_cursor.getInt(_cursorIndexOfUserId));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
                _item.setDate(_cursor.getLong(_cursorIndexOfDate));
                _item.setDone(_cursor.getInt(_cursorIndexOfDone) != 0);
                _item.setSynced(_cursor.getInt(_cursorIndexOfIsSynced) != 0);
                _item.setSync_id(_cursor.getString(_cursorIndexOfSyncId));
                _item.setSync_userId(_cursor.getString(_cursorIndexOfSyncUserId));
                // In the join these names are null when the trial's user row is missing, because
                // getString returns null for SQL NULL.
                _item.setFirstName(_cursor.getString(_cursorIndexOfFirstName));
                _item.setLastName(_cursor.getString(_cursorIndexOfLastName));
                _result.add(_item);
            }
        } finally {
            // The cursor is closed and the pooled query released even when mapping throws.
            _cursor.close();
            _statement.release();
        }
        return _result;
    }
}
