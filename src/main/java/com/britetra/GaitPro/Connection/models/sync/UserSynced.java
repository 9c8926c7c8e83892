/*
 * One subject record as Gson builds it from a server list. Numeric keys map to primitives, so an
 * omitted number reads as 0 rather than null, while omitted text reads as null. There are no
 * setters, so the values come only from parsing.
 */
package com.britetra.GaitPro.Connection.models.sync;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One subject in a UsersModel list. The keys are those addUser/updateUser post; "id" is the
 * subject's server id.
 */
public class UserSynced {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("type")
    @Expose
    private int type;
    @SerializedName("gender")
    @Expose
    private int gender;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    /**
     * Kept as a plain long: Gson copies the JSON number unchanged, and any turning of it into a
     * calendar date is left to the reader.
     */
    @SerializedName("birthday")
    @Expose
    private long birthday;
    @SerializedName("weight")
    @Expose
    private int weight;
    @SerializedName("height")
    @Expose
    private int height;
    @SerializedName("note")
    @Expose
    private String note;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getGender() {
        return gender;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public long getBirthday() {
        return birthday;
    }

    public int getWeight() {
        return weight;
    }

    public int getHeight() {
        return height;
    }

    public String getNote() {
        return note;
    }

}
