/*
 * Room data-access interface for table_users. Whole users are inserted, updated and deleted
 * through entity methods that Room matches by primary key, while the query methods change single
 * columns by id or read users filtered by type, last name or id.
 */
package com.britetra.GaitPro.Utility.Room.Dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.britetra.GaitPro.Utility.Room.entities.userEntity;

import java.util.List;

@Dao
public interface userDao {

    @Query("DELETE FROM table_users")
    void deleteAll();

    @Query("SELECT *FROM table_users")
    List<userEntity> getAll();

    @Query("UPDATE table_users SET img=:img WHERE id=:id")
    void setImage(int id, String img);

    @Query("SELECT img FROM table_users WHERE id=:id ")
    String getUserImg(int id);

    /**
     * Users of one type, highest id first.
     */
    @Query("SELECT *FROM table_users where type =:type  group by id order by id desc")
    List<userEntity> getAllByType(int type);

    @Query("SELECT *FROM table_users where lastname =:lastname")
    List<userEntity> getByLastname(String lastname);

    @Query("SELECT *FROM table_users where id =:id limit 1")
    userEntity getUser(int id);

    /**
     * Highest-id user, or null when the table is empty.
     */
    @Query("SELECT * FROM table_users ORDER BY id DESC LIMIT 1")
    userEntity getLastUser();


    @Query("SELECT COUNT(*) FROM table_users")
    int getCount();

    /**
     * Room maps the count to a boolean: true once any user row exists.
     */
    @Query("SELECT COUNT(*) FROM table_users")
    boolean isExist();

    @Query("SELECT COUNT(*) FROM table_users WHERE id=:id")
    boolean isUserExist(String sync_userId);

    @Query("UPDATE table_users set sync_status=:status, sync_response=:res WHERE id=:id")
    void syncUser(int id, boolean status, String res);

    @Insert
    void addUser(userEntity... user);

    /**
     * Rewrites the row whose primary key equals the entity's id; nothing changes when no row
     * matches.
     */
    @Update
    void update(userEntity user);

    @Delete
    void delete(userEntity user);

    /**
     * Writes profile columns only; img and the sync columns are left untouched.
     */
    @Query("UPDATE table_users SET firstname=:firstname,lastname=:lastname,type=:type , group_id=:group_id , sex= :gender , weight=:weight , height=:height where id =:id")
    void updateUser(int group_id, int id, int gender, String firstname, String lastname, String type, double height, double weight);

    @Query("DELETE from table_users where id =:id")
    void deleteUser(int id);

    /**
     * 0 on an empty table.
     */
    @Query("select id from table_users order by id desc limit 1")
    int lastUser();
    /**
     * firstname of the highest-id user.
     */
    @Query("select firstname from table_users order by id desc limit 1")
    String getFirstName();

}
