/*
 * Plain holder, without Room annotations, for one file listed for import and its progress. A
 * caller fills it with add_withRegex, which records the user, body location, date and duration, or
 * with add_simple, which records the user and file details and defaults body location to 0 and
 * date to the current time. The importing flag and percent are separate progress state that
 * neither fill method touches; they change only through their own setters while the import runs.
 */
package com.britetra.GaitPro.Utility.Room.entities;

public class importDataEntity {

    /**
     * False and 0 on a new object, until setImporting and setPercent change them.
     */
    private boolean importing;
    private boolean user_selected;
    private boolean user_exist;
    /**
     * true after add_withRegex, false after add_simple.
     */
    private boolean user_withRegex;
    private int user_id;
    private String user_fullname;
    private int percent;
    private int body_location;
    private long date;
    private long duration;
    private String path;
    private String file_name;
    /**
     * File size kept as text, exactly as handed in.
     */
    private String size;

    /**
     * Sets every descriptive field and marks the entry as filled by add_withRegex.
     */
    public void add_withRegex(boolean user_selected, boolean user_exist, int user_id, String user_fullname, int body_location, long date, long duration, String path, String file_name, String size) {
        this.user_withRegex = true;
        this.user_selected = user_selected;
        this.user_exist = user_exist;
        this.user_id = user_id;
        this.user_fullname = user_fullname;
        this.body_location = body_location;
        this.date = date;
        this.duration = duration;
        this.path = path;
        this.file_name = file_name;
        this.size = size;

    }

    /**
     * Leaves duration at its earlier value, 0 on a fresh object, and stamps date with
     * System.currentTimeMillis() in milliseconds.
     */
    public void add_simple(boolean user_selected, boolean user_exist, int user_id, String user_fullname, String path, String file_name, String size) {
        this.user_withRegex = false;
        this.user_selected = user_selected;
        this.user_exist = user_exist;
        this.user_id = user_id;
        this.user_fullname = user_fullname;
        this.path = path;
        this.file_name = file_name;
        this.size = size;
        this.body_location = 0;
        this.date = System.currentTimeMillis();
    }

    public boolean isUser_selected() {
        return user_selected;
    }

    public void setUser_selected(boolean user_selected) {
        this.user_selected = user_selected;
    }

    public boolean isUser_exist() {
        return user_exist;
    }

    public boolean isUser_withRegex() {
        return user_withRegex;
    }

    public boolean isImporting() {
        return importing;
    }

    public void setImporting(boolean importing) {
        this.importing = importing;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_fullname() {
        return user_fullname;
    }

    public void setUser_fullname(String user_fullname) {
        this.user_fullname = user_fullname;
    }

    public int getBody_location() {
        return body_location;
    }

    public void setBody_location(int body_location) {
        this.body_location = body_location;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDuration() {
        return duration;
    }
    public String getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public String getFile_name() {
        return file_name;
    }
}
