/*
 * Robolectric tests that run the Room DAOs against the database from AppDatabase.getInstance,
 * covering users, trials owned by a user, records owned by a trial and user, and the system
 * settings row that holds the login. open() empties records, trials and users before each test.
 * The helpers addUser and addTrial insert a row and read its generated id back through lastUser
 * and getTrial_last, so every later step relies on those queries returning the newest row. The sys
 * table is never cleared, so the login test inserts its settings row only when none exists.
 */
package com.britetra.GaitPro.Utility.Room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.britetra.GaitPro.Utility.Room.entities.recordEntity;
import com.britetra.GaitPro.Utility.Room.entities.sysEntity;
import com.britetra.GaitPro.Utility.Room.entities.trialEntity;
import com.britetra.GaitPro.Utility.Room.entities.userEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private AppDatabase db;

    @Before
    public void open() {
        // Clearing here keeps counts independent of earlier tests, for example lastUser being 0
        // and getAll().size() being 2.
        db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.recordDao().deleteAll();
        db.trialDao().deleteAll();
        db.userDao().deleteAll();
    }

    private int addUser(String first, String last) {
        userEntity user = new userEntity();
        // The birthday 315532800000L, gender 1 and height 180 are the values that
        // usersAreStoredFoundAndSynced checks on read.
        user.newUser(0, 1, first, last, 315532800000L, 70, 180, "note", null);
        db.userDao().addUser(user);
        // The inserted id is read back with lastUser, which the test shows gives 0 on an empty
        // table.
        return db.userDao().lastUser();
    }

    private int addTrial(String name, int userId) {
        trialEntity trial = new trialEntity();
        trial.newTrial(name, "desc", null, userId, null);
        db.trialDao().add(trial);
        // getTrial_last gives this user's newest trial, which is the one just added.
        return db.trialDao().getTrial_last(userId).getId();
    }

    @Test
    public void usersAreStoredFoundAndSynced() {
        // An empty table gives 0 from lastUser and null from getUser, so callers must check for
        // both.
        assertEquals(0, db.userDao().lastUser());
        assertNull(db.userDao().getUser(1));

        int id = addUser("Ada", "Lovelace");
        userEntity user = db.userDao().getUser(id);
        assertEquals("Ada", user.getFirstName());
        assertEquals("Lovelace", user.getLastName());
        assertEquals(1, user.getGender());
        assertEquals(315532800000L, user.getBirthday());
        assertEquals(180, user.getHeight());
        assertFalse(user.isSyncedUser());
        assertNull(db.userDao().getUser(id + 1));

        // sync_df asks for a server id, never a local id.
        db.userDao().syncUser(id, true, "srv-u1");
        // The lookup matches only the server id string; the local id as text is not found.
        assertTrue(db.userDao().isUserExist("srv-u1"));
        assertFalse(db.userDao().isUserExist(String.valueOf(id)));
        assertTrue(db.userDao().getUser(id).isSyncedUser());

        userEntity synced = new userEntity();
        // The last argument is the server id, and isUserExist finds it as soon as the row is
        // inserted.
        synced.newSyncedUser(1, 0, "Bo", "Li", 0L, 60, 170, null, "srv-u2");
        db.userDao().addUser(synced);
        assertTrue(db.userDao().isUserExist("srv-u2"));
        assertEquals("Bo", db.userDao().getLastUser().getFirstName());
        assertEquals(2, db.userDao().getAll().size());

        // user_add_fragment edits by update with the stored id.
        user.newUser(1, 0, "Ada", "King", 0L, 71, 181, null, "img.png");
        // update targets the row by this id, so it is set again after newUser refills the fields.
        user.setId(id);
        db.userDao().update(user);
        assertEquals("King", db.userDao().getUser(id).getLastName());
        assertEquals("img.png", db.userDao().getUserImg(id));
        db.userDao().deleteUser(id);
        assertNull(db.userDao().getUser(id));
    }

    @Test
    public void trialsBelongToTheirUserAndCarrySyncIds() {
        int uid = addUser("Ada", "Lovelace");
        int other = addUser("Bo", "Li");
        int first = addTrial("Walk 1", uid);
        int second = addTrial("Walk 2", uid);
        addTrial("Run 1", other);

        // With two trials for uid, getTrial_last returns the one added second.
        assertEquals(second, db.trialDao().getTrial_last(uid).getId());
        assertEquals(2, db.trialDao().getUser_allTrials(uid).size());
        // Despite its name, this trialDao query counts trials, so it returns 2 here; Run 1 belongs
        // to the other user.
        assertEquals(2, db.trialDao().getAllRecordsByUserid(uid).size());
        assertNull(db.trialDao().getTrial_last(uid + 100));

        List<trialEntity> all = db.trialDao().getAll_Trials();
        assertEquals(3, all.size());
        // The join supplies the owner's names, and in this data the rows come back in insertion
        // order: Walk 1 first and Run 1 last.
        assertEquals("Walk 1", all.get(0).getName());
        assertEquals("Ada", all.get(0).getFirstName());
        assertEquals("Li", all.get(2).getLastName());

        // user_fragment passes each trial's id with the user's new server id.
        db.trialDao().setSync_userId(first, "srv-u1");
        db.trialDao().syncTrial(first, true, "srv-t1");
        trialEntity trial = db.trialDao().getTrial(first);
        assertEquals(uid, trial.getUserId());
        assertEquals("desc", trial.getDescription());
        assertTrue(trial.isSynced());
        assertEquals("srv-t1", trial.getSync_id());
        assertEquals("srv-u1", trial.getSync_userId());
        // setSync_userId changed only the first trial.
        assertNull(db.trialDao().getTrial(second).getSync_userId());
        assertTrue(db.trialDao().isTrialExist("srv-t1"));
        assertFalse(db.trialDao().isTrialExist("srv-t2"));
        assertEquals(first, db.trialDao().getTrial_bySync_id("srv-t1").getId());

        // A synced trial takes no new recording.
        List<trialEntity> available = db.trialDao().getUser_allTrials_available(uid);
        // After syncTrial marks the first trial, only the second remains available.
        assertEquals(1, available.size());
        assertEquals(second, available.get(0).getId());

        db.trialDao().editTrial(second, "Walk 9", "edited");
        db.trialDao().setTrialDone(second, true);
        trial = db.trialDao().getTrial(second);
        assertEquals("Walk 9", trial.getName());
        assertTrue(trial.isDone());
        db.trialDao().deleteByID(second);
        assertNull(db.trialDao().getTrial(second));
    }

    @Test
    public void recordsAreListedByTrialAndUser() {
        int uid = addUser("Ada", "Lovelace");
        int tid = addTrial("Walk 1", uid);

        recordEntity live = new recordEntity();
        live.newRecord(uid, tid, "0,3,", "1-1-1000-10", 100, 5000L);
        db.recordDao().add(live);
        recordEntity synced = new recordEntity();
        synced.newRecord_synced(uid, tid, "file.bin", "srv-u1", "srv-r2", "from server", 1234L);
        db.recordDao().add(synced);

        List<recordEntity> records = db.recordDao().getAllRecordsByTrialID(tid);
        assertEquals(2, records.size());
        // The record added second is at index 0, so callers must not assume insertion order.
        recordEntity fromServer = records.get(0);
        assertEquals("file.bin", fromServer.getName());
        assertNull(fromServer.getRaw());
        // A record built with newRecord_synced reports both sync flags and has no raw data.
        assertTrue(fromServer.isSynced() && fromServer.isRecord_synced());
        recordEntity record = records.get(1);
        assertEquals("0,3,", record.getBody_location());
        assertEquals("1-1-1000-10", record.getRaw());
        assertEquals(5000L, record.getTime());
        assertFalse(record.isSynced());
        assertEquals(2, db.recordDao().getAllRecordsByUserid(uid).size());

        // upload_df passes the user's and the record's server ids.
        db.recordDao().setSync_id(record.getId(), "srv-u1", "srv-r1");
        record = db.recordDao().getRecordById(record.getId());
        assertEquals("srv-u1", record.getSync_userId());
        assertEquals("srv-r1", record.getSync_id());
        // The one setSync_id call sets both server ids and turns on both sync flags.
        assertTrue(record.isSynced() && record.isRecord_synced());

        recordEntity full = db.recordDao().getRecordById_full(record.getId());
        assertEquals("Ada", full.getFirstName());
        // getBirthday here returns a boxed Long, which is why the expected value is wrapped.
        assertEquals(Long.valueOf(315532800000L), full.getBirthday());
    }

    @Test
    public void loginStoresTheProfileInItsColumns() {
        // A result of 0 means there is no settings row yet, so the row is added only once across
        // tests.
        if (db.sysDao().isFirstRun() == 0) {
            sysEntity sys = new sysEntity();
            sys.insertSystemSetting();
            db.sysDao().add(sys);
        }
        // Argument order of login_fragment and register_fragment.
        db.sysDao().setLogin(true, "tok", "Ada", "Lovelace", "Inst", "Bio", "0912", "a@b.c");
        sysEntity pref = db.sysDao().getPreference();
        assertTrue(db.sysDao().isLogin());
        assertEquals("tok", db.sysDao().getToken());
        assertEquals("Ada", pref.getUser_first_name());
        assertEquals("Lovelace", pref.getUser_last_name());
        assertEquals("Inst", pref.getUser_institute());
        assertEquals("Bio", pref.getUser_biography());
        assertEquals("0912", pref.getUser_mobile());
        assertEquals("a@b.c", db.sysDao().getMail());
        // setLogout turns the isLogin flag back off.
        db.sysDao().setLogout();
        assertFalse(db.sysDao().isLogin());
    }
}
