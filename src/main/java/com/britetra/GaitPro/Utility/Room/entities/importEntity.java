package com.britetra.GaitPro.Utility.Room.entities;

/**
 * In-memory row of the file manager lists: a user folder (user fields, isExist when the user is
 * in the database) or one of its files; not a Room entity.
 */
public class importEntity {

    /**
     * The fields form two groups: newUser fills only the user fields and newFile only the file
     * fields. On any one row the other group keeps Java defaults (0, false, null).
     */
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

    /** A folder of the module's card: the user it is named for, with the app's data when known. */
    public void newUser(int user_id, boolean exist, String user_fullname, String user_image, int user_gender, int user_type) {
        this.user_id = user_id;
        this.exist = exist;
        this.user_fullname = user_fullname;
        this.user_image = user_image;
        this.user_gender = user_gender;
        this.user_type = user_type;
    }

    /** A file of a user's folder, as its name and size tell. */
    public void newFile(int user_id, String file_name, int size, long date, int body_part) {
        // user_id is the one field both kinds of row share; it ties a file row to its folder's
        // row.
        this.user_id = user_id;
        this.file_name = file_name;
        this.size = size;
        this.date = date;
        this.body_part = body_part;
    }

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
