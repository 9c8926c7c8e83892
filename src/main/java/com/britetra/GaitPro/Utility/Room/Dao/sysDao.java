/*
 * Room data-access interface for table_system, which holds the app's settings row. The row is
 * created by add, normally from a sysEntity filled by insertSystemSetting with id 1; isFirstRun
 * returns the row count, so 0 means that insert has not happened yet. Every UPDATE except
 * updateUser has no WHERE clause and changes every row, and the single-column SELECTs read the
 * first row returned, so each acts as one setting only while the table holds a single row.
 */
package com.britetra.GaitPro.Utility.Room.Dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.britetra.GaitPro.Utility.Room.entities.sysEntity;

@Dao
public interface sysDao {

    /**
     * Empties the table; afterwards isFirstRun returns 0 and the UPDATEs change nothing until add
     * runs again.
     */
    @Query("DELETE FROM table_system")
    void clear();

    @Insert
    void add(sysEntity... entity);

    /**
     * Unlike the other UPDATEs this one is limited to the row with id 1, the id
     * insertSystemSetting assigns.
     */
    @Query("update table_system  set  first_name=:f_name,last_name =:l_name , user_id =:user_id, institute = :institute , bio = :bio WHERE id =  '1'")
    void updateUser(String f_name, String l_name, String institute, String bio, String mobile);

    @Query("SELECT acc_period from table_system")
    int getSample_period();

    /**
     * Room stores booleans as the integers 0 and 1 and maps them back to boolean here.
     */
    @Query("SELECT jalali_calendar from table_system")
    boolean isJalali();

    @Query("SELECT token from table_system")
    String getToken();

    @Query("SELECT selected_user from table_system")
    int getSelected_user();

    @Query("UPDATE table_system SET selected_user=:selected_user")
    void setSelected_user(int selected_user);

    @Query("SELECT mail from table_system")
    String getMail();

    @Query("UPDATE table_system SET is_login =:is_login , token =:token , user_id=:user_id , first_name=:first_name , last_name=:last_name , mobile=:mobile ,gender =:gender , mail=:mail")
    void setLogin(boolean is_login, String token, String first_name, String last_name, String institute, String bio, String mobile, String mail);

    @Query("UPDATE table_system SET token=:token")
    void setToken(String token);

    @Query("UPDATE table_system SET firmware=:firmware")
    void setFirmware(String firmware);

    @Query("SELECT is_login FROM table_system")
    boolean isLogin();

    /**
     * Clears the session and contact columns but leaves first_name, last_name, institute and bio
     * as they were.
     */
    @Query("UPDATE table_system SET is_login=0, token='',mobile='',mail='',user_id='',gender=''")
    void setLogout();

    @Query("UPDATE table_system SET acc_period =:acc_period ")
    void setSample_period(int acc_period);

    @Query("UPDATE table_system SET precision=:acc")
    void setAcc(int acc);

    @Query("SELECT record_type FROM table_system")
    int getRecord_type();

    @Query("UPDATE table_system SET record_type=:record_type")
    void setRecord_type(int record_type);

    @Query("SELECT store_type FROM table_system")
    int getStore_type();

    @Query("UPDATE table_system SET store_type=:store_type")
    void setStore_type(int store_type);


    /**
     * Whole settings row as an entity, or null when the table is empty.
     */
    @Query("SELECT * FROM table_system")
    sysEntity getPreference();

    /**
     * calibration is the index into Constant.Calibration_Nodes stored as calibration_nodes.
     */
    @Query("UPDATE table_system SET jalali_calendar=:jalali, always_on=:lock, calibration=:calibration, show_acc=:a, show_gr=:g, show_mg=:m, show_adx=:adx, show_baro=:baro")
    void setConfig(boolean jalali, boolean lock, int calibration, boolean a, boolean g, boolean m, boolean adx, boolean baro);

    @Query("UPDATE table_system SET show_acc=:a, show_gr=:g, show_mg=:m, show_adx=:adx, show_baro=:baro, always_on=:lock, a_active_imu=:imu ,a_active_mag=:mag, a_active_adx=:active_adx, a_active_baro=:active_baro")
    void setLivePreference(boolean lock, boolean a, boolean g, boolean m, boolean adx, boolean baro, boolean imu, boolean mag, boolean active_adx, boolean active_baro);

    /**
     * Writes the imu, mag, adx and barometer columns, which are separate from the a_active_
     * columns written by setLivePreference and the setActiveSensor_ methods.
     */
    @Query("UPDATE table_system SET adx=:adx,imu=:imu,mag=:mag,barometer=:barometer")
    void setSensors(boolean imu, boolean mag, boolean adx, boolean barometer);

    @Query("SELECT calibration from table_system")
    int getCalibration();

    /**
     * Returns the row count, so 0 means the settings row has not been inserted yet.
     */
    @Query("SELECT COUNT(*) from table_system")
    int isFirstRun();

    @Query("SELECT a_active_adx from table_system")
    boolean getActiveSensor_adx();

    @Query("UPDATE table_system SET a_active_adx =:active")
    void setActiveSensor_adx(boolean active);

    @Query("SELECT a_active_baro from table_system")
    boolean getActiveSensor_barometer();

    @Query("UPDATE table_system SET a_active_baro =:active ")
    void setActiveSensor_barometer(boolean active);

    @Query("SELECT firmware from table_system")
    String getModule_firmware();

}
