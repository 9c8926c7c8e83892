/*
 * Room entity for one recording, filled either by newRecord, when a live recording is saved, or by
 * newRecord_synced, when a record is known only from the server. Room reads and writes every
 * column through the getter/setter pairs, so a new field needs both to be persisted. The two
 * initializers fill disjoint sets of fields, and any field an initializer skips keeps its Java
 * default (0, false or null) until a setter or a joined query changes it. The id is left at 0 so
 * that Room assigns the next key on insert.
 */
package com.britetra.GaitPro.Utility.Room.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Row of the `record` table: one recording (live, imported or downloaded). The user columns
 * (type .. isSyncedUser) are filled by the queries that join the user row.
 */
@Entity(tableName = "record")
public class recordEntity {

    /**
     * With autoGenerate, an id of 0 counts as unset; after insert, the row's real id must be read
     * back from the database or the DAO result.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    /**
     * Only set for server records, where it is the server's file name; newRecord leaves it null.
     */
    private String name;
    private int user_id;
    private int trial_id;
    /**
     * Neither initializer sets this flag, so it starts false for both kinds of record.
     */
    private boolean record_imported;
    /**
     * Set together with isSynced by newRecord_synced; newRecord leaves both false.
     */
    private boolean record_synced;
    /**
     * Comma-separated module locations, for example two modules give one string with a single
     * comma between them.
     */
    private String body_location;
    private String note;
    /**
     * Name of the local RAW file; null for a server record until its file is downloaded, so code
     * that opens the file must check for null first.
     */
    private String raw;
    /**
     * Stays 0 for a server record, because newRecord_synced does not receive it.
     */
    private int sample_rate;
    /**
     * Elapsed recording time as passed by the caller; it is not derived from date.
     */
    private long time;
    /**
     * Epoch milliseconds: the save time for a live record, or the date passed in from the server
     * for a synced one.
     */
    private long date;
    private boolean isSynced;
    private String sync_id;
    private long rep_duration;
    /**
     * The columns from type through isSyncedUser mirror userEntity, filled only by the queries
     * that join the user row; a plain newRecord leaves them at their defaults.
     */
    private int type;
    private int gender;
    @ColumnInfo(name = "first_name")
    private String firstName;
    @ColumnInfo(name = "last_name")
    private String lastName;
    /**
     * Boxed Long, unlike userEntity's primitive long, so it can hold null.
     */
    private Long birthday;
    private String image;
    private int weight;
    private int height;
    private String sync_userId;
    private boolean isSyncedUser;

    /**
     * A live recording just saved by the service: its RAW file name, the user and trial it
     * belongs to, the comma-separated module locations, the sample rate and the elapsed time.
     */
    public void newRecord(int user_id, int trial_id, String body_location, String raw, int sample_rate, long time) {
        // name, note and every sync field are not touched here and stay null or false until set
        // later.
        this.user_id = user_id;
        this.trial_id = trial_id;
        this.body_location = body_location;
        this.raw = raw;
        this.sample_rate = sample_rate;
        this.time = time;
        // Stamped when this method runs, so it marks when the entity is filled rather than when
        // sampling began; time carries the duration.
        this.date = System.currentTimeMillis();
    }

    /**
     * A record known from the server: its file is not downloaded yet (raw stays null, name is the
     * server's file name), and it counts as synced.
     */
    public void newRecord_synced(int user_id, int trial_id, String name, String sync_userId, String sync_id, String note, long date) {
        // raw, sample_rate, time and body_location are not set here, so they stay null or 0 until
        // the file is fetched.
        this.user_id = user_id;
        this.trial_id = trial_id;
        this.name = name;
        this.sync_userId = sync_userId;
        this.sync_id = sync_id;
        this.note = note;
        this.date = date;
        // Both sync flags are set, so this record reads as synced whichever of the two flags a
        // caller tests.
        this.isSynced = true;
        this.record_synced = true;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getTrial_id() {
        return trial_id;
    }

    public void setTrial_id(int trial_id) {
        this.trial_id = trial_id;
    }

    public boolean isRecord_imported() {
        return record_imported;
    }

    public void setRecord_imported(boolean record_imported) {
        this.record_imported = record_imported;
    }

    public boolean isRecord_synced() {
        return record_synced;
    }

    public void setRecord_synced(boolean record_synced) {
        this.record_synced = record_synced;
    }

    public String getBody_location() {
        return body_location;
    }

    public void setBody_location(String body_location) {
        this.body_location = body_location;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public int getSample_rate() {
        return sample_rate;
    }

    public void setSample_rate(int sample_rate) {
        this.sample_rate = sample_rate;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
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

    public long getRep_duration() {
        return rep_duration;
    }

    public void setRep_duration(long rep_duration) {
        this.rep_duration = rep_duration;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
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

    public Long getBirthday() {
        return birthday;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getSync_userId() {
        return sync_userId;
    }

    public void setSync_userId(String sync_userId) {
        this.sync_userId = sync_userId;
    }

    public boolean isSyncedUser() {
        return isSyncedUser;
    }

    public void setSyncedUser(boolean isSyncedUser) {
        this.isSyncedUser = isSyncedUser;
    }

}
