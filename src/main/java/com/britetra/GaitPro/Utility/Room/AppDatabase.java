/*
 * Provides one process-wide Room database named "data", built lazily, with accessors for four
 * DAOs.
 */
package com.britetra.GaitPro.Utility.Room;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.britetra.GaitPro.Utility.Room.Dao.recordDao;
import com.britetra.GaitPro.Utility.Room.Dao.sysDao;
import com.britetra.GaitPro.Utility.Room.Dao.trialDao;
import com.britetra.GaitPro.Utility.Room.Dao.userDao;

public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    private static final String db_name = "data";

    /**
     * Synchronized so that concurrent first calls build only one instance; using the application
     * context keeps the singleton from holding an activity.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            // When the schema version changes, tables are dropped and recreated instead of
            // migrated, and queries are allowed on the main thread.
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, db_name)
                    .fallbackToDestructiveMigration()
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }

    public abstract trialDao trialDao();

    public abstract recordDao recordDao();

    public abstract userDao userDao();

    public abstract sysDao sysDao();

}
