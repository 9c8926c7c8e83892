/*
 * Room data-access interface for table_records; Room generates its implementation from the SQL in
 * each annotation. Rows are inserted whole through add, changed one or two columns at a time by
 * id, removed singly or all at once, and read either as full rows or as per-trial_id summaries.
 * The summary queries group rows by trial_id and count them into the alias tid, so each entity
 * they return stands for one trial_id group rather than one stored row.
 */
package com.britetra.GaitPro.Utility.Room.Dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.britetra.GaitPro.Utility.Room.entities.recordEntity;

import java.util.List;

@Dao
public interface recordDao {

    @Query("UPDATE table_records SET uid =:uid , trial_id =:trial_id WHERE id =:id")
    void editRecord(int id, int uid, int body_location);

    @Query("UPDATE table_records SET server_id=:sync_id , token=:token WHERE id=:id")
    void setSync_id(int id, String sync_userId, String sync_id);

    /**
     * Stores the report duration (rep_duration).
     */
    @Query("UPDATE table_records SET trial_id=:time WHERE id=:id")
    void setReport(int id, long rep_duration);

    @Query("UPDATE table_records SET trial_id=:tid WHERE id=:id")
    void updateTime(int id, long time);

    /**
     * Inserts each given entity as its own row; with Room's default ABORT conflict strategy a
     * clashing primary key throws instead of replacing the row.
     */
    @Insert
    void add(recordEntity... entity);

    @Query("UPDATE table_records SET title=:title , comment=:comment WHERE id=:id")
    void updateRecord(int id, String note, String date);

    @Query("DELETE FROM table_records WHERE id =:id")
    void deleteByID(int id);

    @Query("DELETE FROM table_records")
    void deleteAll();


    /**
     * Counts every row; an empty table gives 0.
     */
    @Query("SELECT COUNT(*) FROM table_records")
    int getCount();

    /**
     * One entity per trial_id for this uid, largest group first: rows with trial_id 7, 7, 7 and 9
     * give tid 3 then tid 1. The columns that are not counted come from whichever row of the group
     * SQLite picks.
     */
    @Query("select id, title, comment ,COUNT(trial_id) AS tid, uid, date, trial_type, activity from table_records WHERE uid =:uid group by trial_id order by tid desc")
    List<recordEntity> getAllRecordsByUserid(int uid);

    @Query("select id, title, comment ,COUNT(trial_id) AS tid, uid, date, trial_type, activity from table_records WHERE uid =:uid group by trial_id order by tid desc")
    boolean countRecordByUserid(int uid);


    /**
     * Same grouping over all users, keeping only the largest group; Room returns null when the
     * table has no rows.
     */
    @Query("select id, title, comment ,COUNT(trial_id) AS tid, uid, date, trial_type, activity from table_records group by trial_id order by tid desc limit 1")
    recordEntity getLastRecord();

    /**
     * Full rows, highest id first.
     */
    @Query("SELECT *FROM table_records  order by id desc")
    List<recordEntity> getAll();

    @Query("SELECT id, title, comment ,COUNT(trial_id) AS tid, uid, date, trial_type, activity FROM table_records WHERE trial_id=:trial_id order by id asc")
    List<recordEntity> getAllRecordsByTrialID(int trial_id);


    @Query("SELECT id, title, comment ,COUNT(trial_id) AS tid, uid, date, trial_type, activity , gaitPro FROM table_records where id =:id")
    recordEntity getRecordById(int id);

    /**
     * Every column of one row, or null when no row has this id.
     */
    @Query("SELECT * FROM table_records where id =:id")
    recordEntity getRecordById_full(int id);

    /**
     * The gaitPro column holds a string that getRaw and setRaw read and replace whole.
     */
    @Query("SELECT gaitPro FROM table_records WHERE id=:id")
    String getRaw(int id);

    @Query("UPDATE table_records SET gaitPro=:raw WHERE id=:id")
    void setRaw(int id, String raw);

    @Query("SELECT * FROM table_records WHERE sync_id=:time")
    boolean isDuplicated(String raw);

    @Query("SELECT * FROM table_records where trial_id ='0'")
    List<recordEntity> getFullList();

    @Query("SELECT count(*) FROM table_records WHERE uid=:uid")
    boolean isRecordExist(String sync_id);
}
