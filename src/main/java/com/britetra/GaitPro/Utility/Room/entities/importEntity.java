package com.britetra.GaitPro.Utility.Room.entities;

/**
 * In-memory row of the file manager lists: a user folder (user fields, isExist when the user is
 * in the database) or one of its files; not a Room entity.
 */
public class importEntity {

    private int user_id;
    private String user_fullname;
    private String user_image;
    private int user_gender;
    private int user_type;
    private boolean exist;
    private long date;
    private int body_part;
    private String file_name;
    private int size;

    public int getUser_id() {
        return user_id;
    }

    public String getUser_fullname() {
        return user_fullname;
    }

    public String getUser_image() {
        return user_image;
    }

    public int getUser_gender() {
        return user_gender;
    }

    public int getUser_type() {
        return user_type;
    }

    public boolean isExist() {
        return exist;
    }

    public long getDate() {
        return date;
    }

    public int getBody_part() {
        return body_part;
    }

    public String getFile_name() {
        return file_name;
    }

    public int getSize() {
        return size;
    }
}
