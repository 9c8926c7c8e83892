/*
 * Data access for the user table in the same shape as the trial access. It has an insertion
 * adapter, a deletion adapter and an update adapter that bind whole entities, shared statements
 * for targeted column updates, and read helpers that map rows or single values. Insert and update
 * both bind through bindUser, so they keep one column order. Each write runs in its own
 * transaction, and reads return null, 0 or an empty list when nothing matches.
 */
package com.britetra.GaitPro.Utility.Room.Dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.britetra.GaitPro.Utility.Room.entities.userEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the `user` table. Users are matched by their local id, except isUserExist,
 * which looks for a server id (sync_userId).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class userDao_Impl implements userDao {
    // Every adapter and statement below is created on this database and runs its transactions
    // here.
    private final RoomDatabase __db;

    // Adds whole user rows; an id of 0 gets a new rowid through the query's nullif.
    private final EntityInsertionAdapter __insertionAdapterOfuserEntity;

    // Deletes by the entity's id alone; its other fields play no part.
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfuserEntity;

    // Rewrites every column, id included, of the row whose id matches the entity's id.
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfuserEntity;

    // Each shared statement compiles once and must be released after each use.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    private final SharedSQLiteStatement __preparedStmtOfDeleteUser;

    private final SharedSQLiteStatement __preparedStmtOfSetImage;

    private final SharedSQLiteStatement __preparedStmtOfSyncUser;

    private final SharedSQLiteStatement __preparedStmtOfUpdateUser;

    public userDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfuserEntity = new EntityInsertionAdapter<userEntity>(__db) {
            @Override
            public String createQuery() {
                // An id of 0 becomes NULL, so SQLite assigns the next rowid; a given id is kept.
                return "INSERT OR ABORT INTO `user`(`id`,`type`,`gender`,`image`,`first_name`,`last_name`,`note`,`birthday`,`weight`,`height`,`record`,`sync_userId`,`isSyncedUser`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, userEntity value) {
                // Shares bindUser with the update adapter, so both write the columns in the same
                // order.
                bindUser(stmt, value);
            }
        };
        this.__deletionAdapterOfuserEntity = new EntityDeletionOrUpdateAdapter<userEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `user` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, userEntity value) {
                // Binds only the id, so a user object with just its id set is enough to delete the
                // row.
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfuserEntity = new EntityDeletionOrUpdateAdapter<userEntity>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `user` SET `id` = ?,`type` = ?,`gender` = ?,`image` = ?,`first_name` = ?,`last_name` = ?,`note` = ?,`birthday` = ?,`weight` = ?,`height` = ?,`record` = ?,`sync_userId` = ?,`isSyncedUser` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, userEntity value) {
                bindUser(stmt, value);
                // Position 14 is the WHERE id. Position 1 binds the same id, so the row keeps its
                // id.
                stmt.bindLong(14, value.getId());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM user";
            }
        };
        this.__preparedStmtOfDeleteUser = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM user WHERE id = ?";
            }
        };
        this.__preparedStmtOfSetImage = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE user SET image = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfSyncUser = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE user SET isSyncedUser = ?, sync_userId = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfUpdateUser = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The table has no group column; group_id is not stored.
                return "UPDATE user SET first_name = ?, last_name = ?, type = ?, gender = ?, weight = ?, height = ? WHERE id = ?";
            }
        };
    }

    // Positions 1 to 13 follow the column list of the insert and of the update.
    private static void bindUser(SupportSQLiteStatement stmt, userEntity value) {
        // Position 1 is the id: the insert turns 0 into a new rowid, and the update writes the
        // same id back.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getType());
        stmt.bindLong(3, value.getGender());
        bindString(stmt, 4, value.getImage());
        bindString(stmt, 5, value.getFirstName());
        bindString(stmt, 6, value.getLastName());
        bindString(stmt, 7, value.getNote());
        // The birthday is bound as a long and read back with getLong.
        stmt.bindLong(8, value.getBirthday());
        // Weight, height and record are bound as whole numbers and read back with getInt.
        stmt.bindLong(9, value.getWeight());
        stmt.bindLong(10, value.getHeight());
        stmt.bindLong(11, value.getRecord());
        bindString(stmt, 12, value.getSync_userId());
        // The synced flag is stored as 1 or 0.
        stmt.bindLong(13, value.isSyncedUser() ? 1 : 0);
    }

    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public void addUser(userEntity... user) {
        // All given users are inserted in one transaction; a duplicate id aborts the insert, and
        // none of them are kept.
        __db.beginTransaction();
        try {
            __insertionAdapterOfuserEntity.insert(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(userEntity user) {
        __db.beginTransaction();
        try {
            // handle binds the entity and runs the update; an id that matches no row changes
            // nothing.
            __updateAdapterOfuserEntity.handle(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(userEntity user) {
        __db.beginTransaction();
        try {
            // Removes the row with the entity's id; a missing id changes nothing.
            __deletionAdapterOfuserEntity.handle(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Clears every user without touching trial rows, so getAll_Trials then returns null
            // names for those trials.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void deleteUser(int id) {
        SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUser.acquire();
        __db.beginTransaction();
        try {
            _stmt.bindLong(1, id);
            // Deletes one user by local id; a missing id is not an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteUser.release(_stmt);
        }
    }

    @Override
    public void setImage(int id, String img) {
        SupportSQLiteStatement _stmt = __preparedStmtOfSetImage.acquire();
        __db.beginTransaction();
        try {
            // A null image clears the stored image.
            bindString(_stmt, 1, img);
            _stmt.bindLong(2, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetImage.release(_stmt);
        }
    }

    @Override
    public void syncUser(int id, boolean status, String res) {
        SupportSQLiteStatement _stmt = __preparedStmtOfSyncUser.acquire();
        __db.beginTransaction();
        try {
            // One update sets the synced flag and stores the server response as sync_userId, the
            // value isUserExist later looks up.
            _stmt.bindLong(1, status ? 1 : 0);
            bindString(_stmt, 2, res);
            _stmt.bindLong(3, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSyncUser.release(_stmt);
        }
    }

    @Override
    public void updateUser(int group_id, int id, int gender, String firstname, String lastname, String type, double height, double weight) {
        SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUser.acquire();
        __db.beginTransaction();
        try {
            // Positions follow the SET list: first and last name are 1 and 2, type 3, gender 4,
            // weight 5, height 6 and the id 7. The method's parameters list height before weight,
            // while the SQL binds weight first.
            bindString(_stmt, 1, firstname);
            bindString(_stmt, 2, lastname);
            bindString(_stmt, 3, type);
            _stmt.bindLong(4, gender);
            _stmt.bindDouble(5, weight);
            _stmt.bindDouble(6, height);
            _stmt.bindLong(7, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateUser.release(_stmt);
        }
    }

    @Override
    public List<userEntity> getAll() {
        // All users, in no set order.
        return queryList(RoomSQLiteQuery.acquire("SELECT * FROM user", 0));
    }

    @Override
    public List<userEntity> getAllByType(int type) {
        // Users of one type, highest id first.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE type = ? ORDER BY id DESC", 1);
        _statement.bindLong(1, type);
        return queryList(_statement);
    }

    @Override
    public List<userEntity> getByLastname(String lastname) {
        // Exact match on last name. A null lastname matches no row, because = NULL is never true.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE last_name = ?", 1);
        if (lastname == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, lastname);
        }
        return queryList(_statement);
    }

    @Override
    public userEntity getUser(int id) {
        // null when no user has this id.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE id = ? LIMIT 1", 1);
        _statement.bindLong(1, id);
        List<userEntity> _list = queryList(_statement);
        return _list.isEmpty() ? null : _list.get(0);
    }

    @Override
    public userEntity getLastUser() {
        // Returns the user with the highest id, or null on an empty table.
        List<userEntity> _list = queryList(RoomSQLiteQuery.acquire("SELECT * FROM user ORDER BY id DESC LIMIT 1", 0));
        return _list.isEmpty() ? null : _list.get(0);
    }

    @Override
    public String getUserImg(int id) {
        // Returns null when the user does not exist or has no image.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT image FROM user WHERE id = ?", 1);
        _statement.bindLong(1, id);
        return queryString(_statement);
    }

    @Override
    public String getFirstName() {
        // Returns the first name of the highest-id user, or null on an empty table.
        return queryString(RoomSQLiteQuery.acquire("SELECT first_name FROM user ORDER BY id DESC LIMIT 1", 0));
    }

    @Override
    public int getCount() {
        // Returns 0 on an empty table.
        return queryInt(RoomSQLiteQuery.acquire("SELECT COUNT(id) FROM user", 0));
    }

    @Override
    public boolean isExist() {
        // Reuses the count query and returns true when at least one user exists.
        return getCount() > 0;
    }

    @Override
    public boolean isUserExist(String sync_userId) {
        // Matches on the server id stored by syncUser; a null id counts no rows.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(id) FROM user WHERE sync_userId = ?", 1);
        if (sync_userId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, sync_userId);
        }
        return queryInt(_statement) > 0;
    }

    @Override
    public int lastUser() {
        // Returns the highest local id, or 0 through queryInt when there are no users.
        return queryInt(RoomSQLiteQuery.acquire("SELECT id FROM user ORDER BY id DESC LIMIT 1", 0));
    }

    private int queryInt(RoomSQLiteQuery _statement) {
        Cursor _cursor = __db.query(_statement);
        try {
            // Gives 0 when no row comes back, for example from lastUser on an empty table.
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    private String queryString(RoomSQLiteQuery _statement) {
        Cursor _cursor = __db.query(_statement);
        try {
            // Gives null when no row comes back and when the stored value is NULL.
            return _cursor.moveToFirst() ? _cursor.getString(0) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    private List<userEntity> queryList(RoomSQLiteQuery _statement) {
        Cursor _cursor = __db.query(_statement);
        List<userEntity> _result;
        try {
            // Every query passed here must return all thirteen user columns, because a missing one
            // throws.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
            int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
            int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("first_name");
            int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("last_name");
            int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
            int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
            int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
            int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
            int _cursorIndexOfRecord = _cursor.getColumnIndexOrThrow("record");
            int _cursorIndexOfSyncUserId = _cursor.getColumnIndexOrThrow("sync_userId");
            int _cursorIndexOfIsSyncedUser = _cursor.getColumnIndexOrThrow("isSyncedUser");
            _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                userEntity _item = new userEntity();
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setType(_cursor.getInt(_cursorIndexOfType));
                _item.setGender(_cursor.getInt(_cursorIndexOfGender));
                _item.setImage(_cursor.getString(_cursorIndexOfImage));
                _item.setFirstName(_cursor.getString(_cursorIndexOfFirstName));
                _item.setLastName(_cursor.getString(_cursorIndexOfLastName));
                _item.setNote(_cursor.getString(_cursorIndexOfNote));
                _item.setBirthday(_cursor.getLong(_cursorIndexOfBirthday));
                _item.setWeight(_cursor.getInt(_cursorIndexOfWeight));
                _item.setHeight(_cursor.getInt(_cursorIndexOfHeight));
                _item.setRecord(_cursor.getInt(_cursorIndexOfRecord));
                _item.setSync_userId(_cursor.getString(_cursorIndexOfSyncUserId));
                _item.setSyncedUser(_cursor.getInt(_cursorIndexOfIsSyncedUser) != 0);
                _result.add(_item);
            }
        } finally {
            // The cursor is closed and the pooled query released even if mapping throws.
            _cursor.close();
            _statement.release();
        }
        return _result;
    }
}
