/*
 * Room entity for a person whose trials and records are stored. newUser fills the profile fields,
 * and newSyncedUser calls it with a null image before adding the server id and setting
 * isSyncedUser, so a downloaded user never starts with an image. Neither initializer touches id,
 * record or the sync fields beyond that, so these keep their defaults until a setter or Room fills
 * them. Room persists each field through its getter/setter pair.
 */
package com.britetra.GaitPro.Utility.Room.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Row of the `user` table: a person whose trials and records are kept; type 0 athlete / 1
 * patient, gender 0 male / 1 female.
 */
@Entity(tableName = "user")
public class userEntity {

    /**
     * 0 before insert; Room assigns the key.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    /**
     * 0 for an athlete, 1 for a patient, as the class comment states.
     */
    private int type;
    /**
     * 0 for male, 1 for female.
     */
    private int gender;
    private String image;
    @ColumnInfo(name = "first_name")
    private String firstName;
    @ColumnInfo(name = "last_name")
    private String lastName;
    private String note;
    /**
     * Primitive long, so a missing birthday reads as 0 rather than null.
     */
    private long birthday;
    private int weight;
    private int height;
    /**
     * Not set by either initializer, so it stays 0 unless setRecord is called.
     */
    private int record;
    /**
     * Null for a local user; it is set only by newSyncedUser or setSync_userId.
     */
    private String sync_userId;
    private boolean isSyncedUser;

    /**
     * Covers every profile field except id, record and the two sync fields.
     */
    public void newUser(int type, int gender, String firstName, String lastName, long birthday, int weight, int height, String note, String image) {
        this.type = type;
        this.gender = gender;
        this.firstName = firstName;
        this.lastName = lastName;
        this.birthday = birthday;
        this.weight = weight;
        this.height = height;
        this.note = note;
        this.image = image;
    }

    /**
     * A user downloaded from the server, keyed by its server id.
     */
    public void newSyncedUser(int type, int gender, String firstName, String lastName, long birthday, int weight, int height, String note, String sync_userId) {
        // The image is passed as null, so a downloaded user has no image until setImage is called.
        newUser(type, gender, firstName, lastName, birthday, weight, height, note, null);
        this.sync_userId = sync_userId;
        this.isSyncedUser = true;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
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

    public int getRecord() {
        return record;
    }

    public void setRecord(int record) {
        this.record = record;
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
