/*
 * Room entity for one trial, a named session of a user that groups recordings. newTrial fills a
 * local trial and stamps date with the current time, while newTrial_synced reuses newTrial and
 * then marks the trial synced. The firstName and lastName columns are not filled by either
 * initializer and only carry values in rows returned by a query that joins the user. Room reads
 * and writes all columns through the getter/setter pairs.
 */
package com.britetra.GaitPro.Utility.Room.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Row of the `trial` table; first_name and last_name are the user's names, filled by the query
 * that lists all trials.
 */
@Entity(tableName = "trial")
public class trialEntity {

    /**
     * Left at 0 before insert so that Room assigns the key.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    /**
     * Local key of the owning user; sync_userId is the same user's server id.
     */
    private int userId;
    private String name;
    private String description;
    private long date;
    /**
     * Neither initializer sets this flag, so every new trial starts not done.
     */
    private boolean done;
    private boolean isSynced;
    /**
     * May be passed in as null for a local trial; newTrial_synced receives the server's id here.
     */
    private String sync_id;
    private String sync_userId;
    @ColumnInfo(name = "first_name")
    private String firstName;
    @ColumnInfo(name = "last_name")
    private String lastName;

    /**
     * A new local trial of the given user, dated now; sync_id is null until the server assigns
     * one.
     */
    public void newTrial(String name, String description, String sync_id, int userId, String sync_userId) {
        this.name = name;
        this.description = description;
        this.sync_id = sync_id;
        this.userId = userId;
        this.sync_userId = sync_userId;
        // Current wall-clock milliseconds, so a trial built with newTrial_synced is also dated
        // when it is built here, not with any date from the server.
        this.date = System.currentTimeMillis();
    }

    /**
     * A trial downloaded from the server: like newTrial, but already synced.
     */
    public void newTrial_synced(String name, String description, String sync_id, int userId, String sync_userId) {
        // Delegating keeps both initializers filling the same fields; only the synced flag
        // differs.
        newTrial(name, description, sync_id, userId, sync_userId);
        this.isSynced = true;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setSynced(boolean isSynced) {
        this.isSynced = isSynced;
    }

    public String getSync_id() {
        return sync_id;
    }

    public void setSync_id(String sync_id) {
        this.sync_id = sync_id;
    }

    public String getSync_userId() {
        return sync_userId;
    }

    public void setSync_userId(String sync_userId) {
        this.sync_userId = sync_userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

}
