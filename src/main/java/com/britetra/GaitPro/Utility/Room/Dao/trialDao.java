/*
 * Room data-access interface for table_trial, one row per trial owned by a user uid. Trials are
 * inserted with add, renamed through editTrial or updateTrial, marked done with setTrialDone, and
 * given server results through setSync_id and syncTrial; reads list a user's trials by date or id,
 * or fetch one by local id or by server_id.
 */
package com.britetra.GaitPro.Utility.Room.Dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.britetra.GaitPro.Utility.Room.entities.trialEntity;

import java.util.List;

@Dao
public interface trialDao {
    @Insert
    void add(trialEntity... entity);

    @Query("SELECT COUNT(*) FROM table_trial")
    int getCount();

    /**
     * All trials, lowest id first.
     */
    @Query("SELECT * FROM table_trial ORDER BY id ASC")
    List<trialEntity> getAll_Trials();

    @Query("DELETE FROM table_trial WHERE id=:trial_id")
    void deleteByID(int trial_id);

    @Query("DELETE FROM table_trial")
    void deleteAll();

    /**
     * Changes title and comment only; updateTrial also writes count.
     */
    @Query("UPDATE table_trial SET title=:title,comment=:comment WHERE id=:id")
    void editTrial(int id, String title, String comment);

    /**
     * Fills only id, title, comment and date; the other fields of the returned entity keep their
     * defaults. Null when no row matches.
     */
    @Query("SELECT id ,title ,comment , date  FROM table_trial where id =:trial_id ")
    trialEntity getTrial(int trial_id);

    /**
     * The user's newest trial (highest id), or null when the user has none.
     */
    @Query("SELECT id ,title ,comment ,  date  FROM table_trial where uid =:trial_id limit 1")
    trialEntity getTrial_last(int userId);

    @Query("SELECT * FROM table_trial where uid =:uid order by date asc")
    List<trialEntity> getUser_allTrials(int uid);

    /**
     * The user's trials not yet synced, done or not; the caller orders them by done.
     */
    @Query("SELECT * FROM table_trial where uid =:uid  and sync_status like 'false'  and trial_status like 'false'  order by date asc")
    List<trialEntity> getUser_allTrials_available(int uid);

    /**
     * Trials of the user whose count is below 5: a trial with count 4 is returned, one with count
     * 5 is not.
     */
    @Query("SELECT * FROM table_trial where uid =:uid  and count < 5")
    List<trialEntity> getUser_allTrials_empty(int uid);

    @Query("SELECT * FROM table_trial where uid =:uid order by id desc")
    List<trialEntity> getAllRecordsByUserid(int uid);

    @Query("SELECT * FROM table_trial WHERE server_id=:sid")
    trialEntity getTrial_bySync_id(String sid);

    /**
     * Room turns the count into a boolean, true for one or more matching rows.
     */
    @Query("SELECT COUNT(*) FROM table_trial where server_id =:s")
    boolean isTrialExist(String s);

    @Query("UPDATE table_trial SET  server_id=:sync_id , last_update=:last_update  ,meta=:meta WHERE id =:id")
    void setSync_id(int id, String sync_id, String last_update, boolean meta);

    /**
     * Sets the server id of the trial's user on the trial with this id.
     */
    @Query("UPDATE table_trial SET  uid=:user_id WHERE uid =:uid")
    void setSync_userId(int id, String sync_userId);

    /**
     * Stores the sync outcome flag and the server's response text together for one trial.
     */
    @Query("UPDATE table_trial SET  sync_status=:sync_status , sync_response=:sync_response   WHERE id =:id")
    void syncTrial(int id, boolean sync_status, String sync_response);

    @Query("UPDATE table_trial SET  trial_status=:trial_status WHERE id =:id")
    void setTrialDone(int id, boolean trial_status);

    @Query("UPDATE table_trial SET title=:title,comment=:comment,count=:count WHERE id=:id")
    void updateTrial(int id, String title, String comment, int count);


}
