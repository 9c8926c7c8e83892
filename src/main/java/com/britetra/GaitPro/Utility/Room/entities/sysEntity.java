/*
 * Room entity for table_system, the settings row that sysDao reads and updates. Its columns group
 * the signed-in account profile and token, display settings, tracker settings, chart visibility
 * toggles, sensor flags and the module firmware string. A new row is prepared by calling
 * insertSystemSetting, which sets id to 1 and fills defaults, and then passing the entity to
 * sysDao.add; sysDao.updateUser touches only id 1, so that id matters. Room reads and fills the
 * private fields through the getters and setters, and many column names differ from field names,
 * so SQL must use the ColumnInfo names.
 */
package com.britetra.GaitPro.Utility.Room.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "table_system")
public class sysEntity {


    /**
     * With autoGenerate Room treats 0 as unset and assigns a new id; insertSystemSetting sets 1 so
     * the inserted row gets id 1.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private int id;


    /* user preferences */
    @ColumnInfo(name = "first_name")
    private String user_first_name;
    @ColumnInfo(name = "last_name")
    private String user_last_name;
    @ColumnInfo(name = "user_id")
    private int user_id;
    @ColumnInfo(name = "institute")
    private String user_institute;
    @ColumnInfo(name = "bio")
    private String user_biography;
    /**
     * Not set by insertSystemSetting, so a fresh row stores 0.
     */
    @ColumnInfo(name = "gender")
    private int user_gender;
    @ColumnInfo(name = "mobile")
    private String user_mobile;
    @ColumnInfo(name = "mail")
    private String user_mail;
    /**
     * false on a fresh row; sysDao.setLogout writes 0 back.
     */
    @ColumnInfo(name = "is_login")
    private boolean isLogin;
    /**
     * null on a fresh row because insertSystemSetting skips it; sysDao.setLogout stores an empty
     * string instead.
     */
    @ColumnInfo(name = "token")
    private String token;

    /*  system settings   */
    @ColumnInfo(name = "jalali_calendar")
    private boolean jalali_calendar;
    @ColumnInfo(name = "always_on")
    private boolean display_alwaysOn;
    /**
     * Stored in the column calibration, written by sysDao.setConfig and read by
     * sysDao.getCalibration.
     */
    @ColumnInfo(name = "calibration")
    private int calibration_nodes;

    /* tracker settings */
    @ColumnInfo(name = "selected_user")
    private int selected_user;
    /**
     * Kept in the column precision and written by sysDao.setAcc; defaults to 1.
     */
    @ColumnInfo(name = "precision")
    private int acc_range;
    /**
     * Kept in the column acc_period and read through sysDao.getSample_period; defaults to 10.
     */
    @ColumnInfo(name = "acc_period")
    private int tracker_sample_period;
    /**
     * Defaults to 0 here and store_type to 1, changed through sysDao.setRecord_type and
     * setStore_type.
     */
    @ColumnInfo(name = "record_type")
    private int record_type;
    @ColumnInfo(name = "store_type")
    private int store_type;

    /* tracker preference */
    @ColumnInfo(name = "show_acc")
    private boolean show_acc;
    @ColumnInfo(name = "show_gr")
    private boolean show_gr;
    @ColumnInfo(name = "show_mg")
    private boolean show_mg;
    @ColumnInfo(name = "show_adx")
    private boolean show_adx;
    @ColumnInfo(name = "show_baro")
    private boolean show_baro;
    /* Active sensors Preference*/
    @ColumnInfo(name = "a_active_imu")
    private boolean activeSensor_imu;
    @ColumnInfo(name = "a_active_mag")
    private boolean activeSensor_mag;
    @ColumnInfo(name = "a_active_adx")
    private boolean activeSensor_adx;
    @ColumnInfo(name = "a_active_baro")
    private boolean activeSensor_barometer;
    /**
     * The four sensor_ flags start false and are written together by sysDao.setSensors.
     */
    @ColumnInfo(name = "imu")
    private boolean sensor_imu;
    @ColumnInfo(name = "mag")
    private boolean sensor_mag;
    @ColumnInfo(name = "adx")
    private boolean sensor_adx;
    @ColumnInfo(name = "barometer")
    private boolean sensor_barometer;
    /* firmware */
    @ColumnInfo(name = "firmware")
    private String module_firmware;

    /**
     * Fills the defaults for a new settings row before it is inserted. The fields it skips
     * (gender, the login flag, token, the active and present sensor flags and firmware) keep the
     * Java defaults 0, false or null. It overwrites whatever the object already held, so it suits
     * only a fresh object.
     */
    public void insertSystemSetting() {
        id = 1;
        user_first_name = "";
        user_last_name = "";
        user_biography = "";
        user_id = 0;
        user_mobile = "";
        user_mail = "";
        user_institute = "";
        jalali_calendar = false;
        display_alwaysOn = false;
        // Index 3 of Constant.Calibration_Nodes: 1500 points.
        calibration_nodes = 3;
        selected_user = 0;
        acc_range = 1;
        tracker_sample_period = 10;
        record_type = 0;
        store_type = 1;
        show_acc = true;
        show_gr = true;
        show_mg = true;
        show_adx = true;
        show_baro = true;
    }

    public boolean isJalali_calendar() {
        return jalali_calendar;
    }

    public void setJalali_calendar(boolean jalali_calendar) {
        this.jalali_calendar = jalali_calendar;
    }

    public boolean isDisplay_alwaysOn() {
        return display_alwaysOn;
    }

    public void setDisplay_alwaysOn(boolean display_alwaysOn) {
        this.display_alwaysOn = display_alwaysOn;
    }

    public int getCalibration_nodes() {
        return calibration_nodes;
    }

    public void setCalibration_nodes(int calibration_node) {
        this.calibration_nodes = calibration_node;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_first_name() {
        return user_first_name;
    }

    public void setUser_first_name(String user_first_name) {
        this.user_first_name = user_first_name;
    }

    public String getUser_last_name() {
        return user_last_name;
    }

    public void setUser_last_name(String user_last_name) {
        this.user_last_name = user_last_name;
    }

    public String getUser_institute() {
        return user_institute;
    }

    public void setUser_institute(String user_institute) {
        this.user_institute = user_institute;
    }

    public String getUser_biography() {
        return user_biography;
    }

    public void setUser_biography(String user_biography) {
        this.user_biography = user_biography;
    }

    public int getUser_gender() {
        return user_gender;
    }

    public void setUser_gender(int user_gender) {
        this.user_gender = user_gender;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    public String getUser_mail() {
        return user_mail;
    }

    public void setUser_mail(String user_mail) {
        this.user_mail = user_mail;
    }

    /**
     * Room pairs the field isLogin with isLogin() and setLogin(boolean) to read and fill the
     * is_login column.
     */
    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public int getRecord_type() {
        return record_type;
    }

    public void setRecord_type(int record_type) {
        this.record_type = record_type;
    }

    public int getStore_type() {
        return store_type;
    }

    public void setStore_type(int store_type) {
        this.store_type = store_type;
    }

    /**
     * Value of the acc_period column, 10 by default.
     */
    public int getTracker_sample_period() {
        return tracker_sample_period;
    }

    public void setTracker_sample_period(int tracker_sample_period) {
        this.tracker_sample_period = tracker_sample_period;
    }

    /**
     * Value of the precision column, 1 by default.
     */
    public int getAcc_range() {
        return acc_range;
    }

    public void setAcc_range(int acc_range) {
        this.acc_range = acc_range;
    }

    public boolean isShow_acc() {
        return show_acc;
    }

    public void setShow_acc(boolean show_acc) {
        this.show_acc = show_acc;
    }

    public boolean isShow_gr() {
        return show_gr;
    }

    public void setShow_gr(boolean show_gr) {
        this.show_gr = show_gr;
    }

    public boolean isShow_mg() {
        return show_mg;
    }

    public void setShow_mg(boolean show_mg) {
        this.show_mg = show_mg;
    }

    public boolean isShow_adx() {
        return show_adx;
    }

    public void setShow_adx(boolean show_adx) {
        this.show_adx = show_adx;
    }

    public boolean isShow_baro() {
        return show_baro;
    }

    public void setShow_baro(boolean show_baro) {
        this.show_baro = show_baro;
    }

    public boolean isSensor_imu() {
        return sensor_imu;
    }

    public void setSensor_imu(boolean sensor_imu) {
        this.sensor_imu = sensor_imu;
    }

    public boolean isSensor_adx() {
        return sensor_adx;
    }

    public void setSensor_adx(boolean sensor_adx) {
        this.sensor_adx = sensor_adx;
    }

    public boolean isSensor_barometer() {
        return sensor_barometer;
    }

    public void setSensor_barometer(boolean sensor_barometer) {
        this.sensor_barometer = sensor_barometer;
    }

    public boolean isSensor_mag() {
        return sensor_mag;
    }

    public void setSensor_mag(boolean sensor_mag) {
        this.sensor_mag = sensor_mag;
    }

    public int getSelected_user() {
        return selected_user;
    }

    public void setSelected_user(int selected_user) {
        this.selected_user = selected_user;
    }

    public String getModule_firmware() {
        return module_firmware;
    }

    public void setModule_firmware(String module_firmware) {
        this.module_firmware = module_firmware;
    }

    public boolean isActiveSensor_imu() {
        return activeSensor_imu;
    }

    public void setActiveSensor_imu(boolean activeSensor_imu) {
        this.activeSensor_imu = activeSensor_imu;
    }

    public boolean isActiveSensor_mag() {
        return activeSensor_mag;
    }

    public void setActiveSensor_mag(boolean activeSensor_mag) {
        this.activeSensor_mag = activeSensor_mag;
    }

    public boolean isActiveSensor_adx() {
        return activeSensor_adx;
    }

    public void setActiveSensor_adx(boolean activeSensor_adx) {
        this.activeSensor_adx = activeSensor_adx;
    }

    public boolean isActiveSensor_barometer() {
        return activeSensor_barometer;
    }

    public void setActiveSensor_barometer(boolean activeSensor_barometer) {
        this.activeSensor_barometer = activeSensor_barometer;
    }
}
