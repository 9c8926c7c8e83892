/*
 * Drives the users tab of MainActivity under Robolectric against a local server. Each test seeds
 * Room rows and server subjects, opens the tab, clicks through fragments found by tag, and then
 * checks the database, files, toasts and the server's answers. setUp runs before every test: it
 * resets the database and file provider, starts the server and logs in, so each test starts empty
 * with a fresh token, and tearDown stops the server. openUsers sets the activity field, and every
 * other helper needs that field. body() picks the last fragment in fm_body, and fragmentView reads
 * a dialog fragment's window content instead of its fragment view.
 */
package com.britetra.GaitPro.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.GaitPro.Activity.MainActivity;
import com.britetra.GaitPro.Connection.network.Provider;
import com.britetra.GaitPro.Connection.network.Service;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.TestSupport;
import com.britetra.GaitPro.Utility.ImagePickerActivity;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.recordEntity;
import com.britetra.GaitPro.Utility.Room.entities.trialEntity;
import com.britetra.GaitPro.Utility.Room.entities.userEntity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import backend.StubServer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** Users tab: add, list/open/edit, delete, sync with the stand-in server, import from server and files. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    /**
     * Tab-separated column line that a recording file starts with.
     * importRecordingFiles_fromStorage writes it above two sample rows, and its share check
     * expects the same names comma-separated, with time(ms) turned into time(s).
     */
    private static final String HEADER = "time(ms)\tAccX\tAccY\tAccZ\tGyrX\tGyrY\tGyrZ\tMagX\tMagy\tMagZ\tAltitude\tLatitude\tLongtitude\tMSL Altitude\tHR";

    /**
     * Created in each setUp and stopped in tearDown, so no test sees another test's server data.
     */
    private StubServer server;
    /**
     * Client the tests use to seed and read the server directly, passing the token from logIn.
     */
    private Service service;
    private String token;
    /**
     * The app's Room database for the Robolectric application. Rows written here show up in the
     * tab's lists, and rows the UI writes are read back here.
     */
    private AppDatabase db;
    /**
     * Set only by openUsers and kept so a test can recreate the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Cleared first so that counts such as getAll().size() start from zero in every test.
        TestSupport.resetDatabase();
        TestSupport.resetFileProvider();
        server = TestSupport.startServer();
        token = TestSupport.logIn(server);
        service = new Provider().getTService();
        db = AppDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts MainActivity and opens the users tab. */
    private void openUsers() {
        // setup() takes the activity through create, start and resume before the tab is switched.
        activity = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_user);
        // Gives the tab change time to show the users list before any view lookup.
        TestSupport.idle(100);
    }

    private View fragmentView(String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag is the assertion message, so a missing dialog or fragment fails with its tag
        // named.
        assertNotNull(tag, f);
        // A dialog fragment's views sit in its dialog window, so for one with a live dialog this
        // returns the window's android.R.id.content view; otherwise it returns the fragment's own
        // view.
        return f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                ? ((DialogFragment) f).getDialog().findViewById(android.R.id.content) : f.getView();
    }

    /**
     * Clicks a view inside the fragment with that tag, then idles so that whatever the click opens
     * is in place for the next lookup.
     */
    private void click(String tag, int id) {
        fragmentView(tag).findViewById(id).performClick();
        TestSupport.idle(100);
    }

    /** The fragment currently shown in fm_body (the top one). */
    private View body() {
        // Scanning from the end picks the last fragment listed in container fm_body. Dialog
        // fragments sit in no container, so they are skipped.
        List<Fragment> all = activity.getSupportFragmentManager().getFragments();
        for (int i = all.size() - 1; i >= 0; i--)
            if (all.get(i).getId() == R.id.fm_body) return all.get(i).getView();
        // Reached when no fragment sits in fm_body, for example before openUsers.
        throw new AssertionError("no fragment in fm_body");
    }

    private void text(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    /**
     * Works for EditText fields too, since EditText extends TextView.
     */
    private String shown(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Swipes remove_df's seek bar to the end, optionally ticking "also on server". */
    private void confirmRemove(boolean server) {
        // Looks up remove_dialogFragment, so it must be called right after an action has opened
        // that dialog.
        View v = fragmentView("remove_dialogFragment");
        // A click toggles chk_server, so this is done once per dialog to leave it checked.
        if (server) v.findViewById(R.id.chk_server).performClick();
        SeekBar bar = v.findViewById(R.id.seekBar);
        // Progress is set first, so the listener's onStopTrackingTouch, called by hand below
        // because no real touch happens, sees the bar at its end.
        bar.setProgress(100);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private RecyclerView.ViewHolder row(View root, int position) {
        RecyclerView rv = root.findViewById(R.id.list);
        // A RecyclerView binds no view holders until it is measured and laid out, so this forces a
        // 1000x3000 px pass. Without it, findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        return rv.findViewHolderForAdapterPosition(position);
    }

    /**
     * Inserts a user straight into Room with fixed weight 60, height 165 and note knee, and
     * returns the id that lastUser reports for the row just added. listOpenAndEditUser expects
     * this birthday value shown as 80/01/01.
     */
    private int addUser(String first, String last, String syncId) {
        userEntity u = new userEntity();
        u.newUser(0, 1, first, last, 315532800000L, 60, 165, "knee", null);
        db.userDao().addUser(u);
        int id = db.userDao().lastUser();
        // A non-null syncId marks the user synced under that server id. Null leaves the user local
        // only, which is the state the sync test starts from.
        if (syncId != null) db.userDao().syncUser(id, true, syncId);
        return id;
    }

    /**
     * Returns the id of the user's last trial, so it assumes no other trial is added for that user
     * in between.
     */
    private int addTrial(int userId, String name) {
        trialEntity t = new trialEntity();
        t.newTrial(name, "d", null, userId, null);
        db.trialDao().add(t);
        return db.trialDao().getTrial_last(userId).getId();
    }

    /**
     * Adds a record row and writes a 3-byte file named by its raw name in RAW, so the delete
     * checks can see the file go. For user 7 and trial 3 the name is 7-3-1600000000000-10.
     * activity must already be set, so call this after openUsers.
     */
    private File addRecord(int userId, int trialId) throws Exception {
        recordEntity r = new recordEntity();
        String raw = userId + "-" + trialId + "-1600000000000-10";
        r.newRecord(userId, trialId, "2", raw, 100, 1000);
        db.recordDao().add(r);
        File f = new File(activity.getExternalFilesDir("RAW"), raw);
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        return f;
    }

    /**
     * The users list must be the body fragment, and position is its adapter position.
     */
    private void openProfile(int position) {
        row(body(), position).itemView.performClick();
        TestSupport.idle(100);
    }

    /**
     * Opens the profile's action dialog and clicks item in it, so the profile fragment must be
     * open.
     */
    private void profileMenu(int item) {
        click("profile", R.id.btn_action);
        click("profileUser_dialogFragment", item);
    }

    @Test
    public void addUser_withJalaliBirthdayAndPhoto_emptyNameRefused() throws Exception {
        // Set before the activity starts. With this config the birthday dialog shows the Jalali
        // year picker and hides the Gregorian one, while listOpenAndEditUser, without it, sees the
        // Gregorian picker.
        db.sysDao().setConfig(true, false, 0, true, true, true, true, true);
        openUsers();
        click("users", R.id.create_user);
        // body() now returns the add-user form that create_user put into fm_body.
        View form = body();
        ((Spinner) form.findViewById(R.id.user_type)).setSelection(1);
        ((Spinner) form.findViewById(R.id.user_gender)).setSelection(1);
        text(form, R.id.et_lastname, "Rahimi");
        text(form, R.id.et_weight, "58");
        text(form, R.id.et_height, "162");
        text(form, R.id.et_note, "left knee");
        form.findViewById(R.id.et_birthday).performClick();
        TestSupport.idle(100);
        View birthday = fragmentView("birthday_dialogFragment");
        assertEquals(View.VISIBLE, birthday.findViewById(R.id.yearJalali).getVisibility());
        assertEquals(View.GONE, birthday.findViewById(R.id.yearGregorian).getVisibility());
        // Saving without touching the picker keeps its starting date, which the form shows as
        // 1360/01/01 and the row stores as 1981/03/21.
        click("birthday_dialogFragment", R.id.btn_save);
        assertEquals("1360/01/01", shown(form, R.id.et_birthday));

        // Photo: userImage_df -> ImagePickerActivity (request 100) -> MainActivity -> listener_cropImage
        form.findViewById(R.id.user_image).performClick();
        TestSupport.idle(100);
        click("userImage_dialogFragment", R.id.btn_gallery);
        // Reads the intent the dialog started for a result; the picker activity is then built by
        // hand from that same intent.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(100, picker.requestCode);
        ActivityController<ImagePickerActivity> pc = Robolectric.buildActivity(ImagePickerActivity.class, picker.intent).setup();
        ShadowActivity.IntentForResult gallery = shadowOf(pc.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // A real 12x8 JPEG is written so the picked Uri points at decodable image data.
        File photo = new File(activity.getExternalFilesDir("Temp"), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The gallery result goes into the picker, which must finish with RESULT_OK. Its result
        // intent is then handed to MainActivity under the picker's request code 100, which
        // completes the chain.
        shadowOf(pc.get()).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(pc.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pc.get()).getResultCode());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(pc.get()).getResultIntent());
        TestSupport.idle(100);

        // empty first name: refused
        form.findViewById(R.id.btn_submit).performClick();
        TestSupport.idle(100);
        assertNotNull(((EditText) form.findViewById(R.id.et_firstname)).getError());
        assertEquals(0, db.userDao().getAll().size());

        text(form, R.id.et_firstname, "Sara");
        form.findViewById(R.id.btn_submit).performClick();
        TestSupport.idle(100);
        List<userEntity> users = db.userDao().getAll();
        assertEquals(1, users.size());
        userEntity u = users.get(0);
        assertEquals("Sara", u.getFirstName());
        assertEquals("Rahimi", u.getLastName());
        assertEquals(1, u.getType());
        assertEquals(1, u.getGender());
        assertEquals(58, u.getWeight());
        assertEquals(162, u.getHeight());
        assertEquals("left knee", u.getNote());
        assertEquals("1981/03/21", new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date(u.getBirthday())));
        assertNotNull(u.getImage());
        // The chosen photo is stored in Users under the file name kept in the user's image field.
        assertTrue(new File(activity.getExternalFilesDir("Users"), u.getImage()).exists());
        // back on the list, which shows the new user
        assertEquals("Sara Rahimi", shown(row(body(), 0).itemView, R.id.user_fullname));
    }

    @Test
    public void listOpenAndEditUser() {
        int id = addUser("Ali", "Karimi", null);
        addTrial(id, "Walk 1");
        openUsers();
        // The list labels the row with User and the Room id.
        assertEquals("User " + id, shown(row(body(), 0).itemView, R.id.user_id));
        openProfile(0);
        View profile = fragmentView("profile");
        assertEquals("Ali Karimi", shown(profile, R.id.user_fullname));
        assertEquals("165 cm", shown(profile, R.id.user_height));
        assertEquals("60 kg", shown(profile, R.id.user_weight));
        assertEquals("Athlete", shown(profile, R.id.user_type));
        assertEquals("80/01/01", shown(profile, R.id.user_birthday));
        // Whole years from 1980-01-01 to today, which matches the birthday shown as 80/01/01, so
        // the check holds on any run date.
        int age = java.time.Period.between(java.time.LocalDate.of(1980, 1, 1), java.time.LocalDate.now()).getYears();
        assertEquals(age + " years", shown(profile, R.id.user_age));
        assertEquals("knee", shown(profile, R.id.user_note));
        assertEquals(1, ((RecyclerView) profile.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals("Walk 1", shown(row(profile, 0).itemView, R.id.title));

        // The edit form opens in fm_body, filled in from the stored user.
        profileMenu(R.id.btn_edit);
        View form = body();
        assertEquals("Ali", shown(form, R.id.et_firstname));
        text(form, R.id.et_weight, "64");
        form.findViewById(R.id.et_birthday).performClick();
        TestSupport.idle(100);
        DatePicker gregorian = fragmentView("birthday_dialogFragment").findViewById(R.id.yearGregorian);
        assertEquals(View.VISIBLE, gregorian.getVisibility());
        // DatePicker months are zero-based, so month 5 is June and the stored birthday reads
        // 1990/06/15.
        gregorian.updateDate(1990, 5, 15);
        click("birthday_dialogFragment", R.id.btn_save);
        form.findViewById(R.id.btn_submit).performClick();
        TestSupport.idle(100);
        userEntity u = db.userDao().getUser(id);
        assertEquals(64, u.getWeight());
        assertEquals("Ali", u.getFirstName());
        assertEquals("1990/06/15", new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date(u.getBirthday())));
        // After submit the profile is shown again with the new weight.
        assertEquals("64 kg", shown(fragmentView("profile"), R.id.user_weight));
    }

    @Test
    public void deleteTrialsThenUserOnServer_andAllUsers() throws Exception {
        // The user is created on the server first, so the later delete with chk_server has a
        // subject to remove.
        String sid = service.addUser(token, "Ali", "Karimi", "n", 0, 0, 0, 60, 165, 2).execute().body().getSync_id();
        int id = addUser("Ali", "Karimi", sid);
        int other = addUser("Bo", "Li", null);
        openUsers();
        int trial = addTrial(id, "Walk 1");
        File raw = addRecord(id, trial);
        addRecord(id, addTrial(id, "Walk 2"));
        // Trial id 0 matches none of the user's trials, so deleting that user's trials keeps this
        // record and its file.
        File loose = addRecord(id, 0); // in none of the user's trials
        // The other user's record must survive the trial delete.
        addRecord(other, addTrial(other, "Run"));
        openProfile(0);

        // type 3: the user's trials and their records
        profileMenu(R.id.btn_delete_trials);
        // Without chk_server only local data goes: two trials, their two records and their RAW
        // files. The loose record remains, hence the count of 1.
        confirmRemove(false);
        TestSupport.idle(100);
        assertEquals(0, db.trialDao().getUser_allTrials(id).size());
        assertEquals(1, db.recordDao().getAllRecordsByUserid(id).size());
        assertTrue(loose.exists());
        assertFalse(raw.exists());
        assertEquals(1, db.recordDao().getAllRecordsByUserid(other).size());

        // type 1 with "also on server": the server removes the subject first
        profileMenu(R.id.btn_delete_user);
        confirmRemove(true);
        // The test waits on the local row to vanish instead of asserting right after the swipe.
        TestSupport.waitFor(() -> db.userDao().getUser(id) == null, 5000);
        assertEquals(0, service.getUsers(token).execute().body().getUserSynced().size());
        // Only Bo Li remains locally.
        assertEquals(1, db.userDao().getAll().size());
        TestSupport.idle(100);
        // The profile fragment is gone and the list shows one row.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("profile"));
        assertEquals(1, ((RecyclerView) body().findViewById(R.id.list)).getAdapter().getItemCount());

        // type 2 from the list menu: every user with trials and records
        click("users", R.id.btn_action);
        click("profileUser_list_df", R.id.btn_delete_users);
        // Deleting all users also takes their trials and records, so the other user's record count
        // drops to 0 and the list shows its empty view.
        confirmRemove(false);
        TestSupport.idle(100);
        assertEquals(0, db.userDao().getAll().size());
        assertEquals(0, db.recordDao().getAllRecordsByUserid(other).size());
        assertEquals(View.VISIBLE, body().findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void syncUser_addsThenUpdatesOnServer() throws Exception {
        int id = addUser("Ali", "Karimi", null);
        int trial = addTrial(id, "Walk 1");
        openUsers();
        openProfile(0);
        profileMenu(R.id.btn_sync);
        // Sync gives the server id to the user and to its trials, so the trial's sync_userId
        // equals the user's.
        TestSupport.waitFor(() -> db.userDao().getUser(id).isSyncedUser(), 5000);
        String sid = db.userDao().getUser(id).getSync_userId();
        assertEquals(sid, db.trialDao().getTrial(trial).getSync_userId());
        assertEquals("Ali", service.getUsers(token).execute().body().getUserSynced().get(0).getFirstName());
        profileMenu(R.id.btn_sync); // the open profile knows it is synced now: no second subject
        // A fixed sleep rather than waitFor, since no local state changes; the server count must
        // simply stay at 1.
        Thread.sleep(300);
        assertEquals(1, service.getUsers(token).execute().body().getUserSynced().size());

        // an edit leaves the server id but unsynced; the next sync updates the same subject
        profileMenu(R.id.btn_edit);
        text(body(), R.id.et_firstname, "Alia");
        body().findViewById(R.id.btn_submit).performClick();
        TestSupport.idle(100);
        // Editing clears the synced flag but keeps the sync_userId, so the next sync updates
        // subject sid instead of adding another.
        assertFalse(db.userDao().getUser(id).isSyncedUser());
        profileMenu(R.id.btn_sync);
        TestSupport.waitFor(() -> db.userDao().getUser(id).isSyncedUser(), 5000);
        assertEquals(sid, db.userDao().getUser(id).getSync_userId());
        assertEquals(1, service.getUsers(token).execute().body().getUserSynced().size());
        assertEquals("Alia", service.getUsers(token).execute().body().getUserSynced().get(0).getFirstName());
    }

    @Test
    public void importUsersFromServer_countsDuplicates() throws Exception {
        // Ali Karimi exists on the server and locally under the same sync id, while Nika exists
        // only on the server. Import therefore adds one user and counts one duplicate, as the
        // toast text shows.
        String known = service.addUser(token, "Ali", "Karimi", "n", 315532800000L, 0, 0, 60, 165, 2).execute().body().getSync_id();
        service.addUser(token, "Nika", "Sadeghi", "new", 631152000000L, 1, 1, 55, 160, 2).execute();
        addUser("Ali", "Karimi", known);
        openUsers();
        click("users", R.id.btn_action);
        click("profileUser_list_df", R.id.btn_import_users);
        // The test waits for the two users before it checks the toast.
        TestSupport.waitFor(() -> db.userDao().getAll().size() == 2, 5000);
        TestSupport.idle(100);
        assertTrue(ShadowToast.showedToast("1 Users Synced, 1 Duplicated"));
        userEntity nika = db.userDao().getLastUser();
        assertEquals("Nika", nika.getFirstName());
        assertEquals(1, nika.getGender());
        // Nika's birthday and gender are kept as the server sent them.
        assertEquals(631152000000L, nika.getBirthday());
        // isUserExist finds Nika by sync id, so the new row carries the server id.
        assertTrue(db.userDao().isUserExist(nika.getSync_userId()));
        assertEquals(2, ((RecyclerView) body().findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void importTrialsAndRecordsFromServer() throws Exception {
        // The server gets one subject with two trials, and one file uploaded to the first trial.
        // The sync ids returned link the three together.
        String sid = service.addUser(token, "Ali", "Karimi", "n", 0, 0, 0, 60, 165, 2).execute().body().getSync_id();
        String withFile = service.addTrial(token, sid, "1600000000000", "Walk 1", "d").execute().body().getSync_id();
        service.addTrial(token, sid, "1600000001000", "Walk 2", "d").execute();
        MediaType text = MediaType.parse("text/plain");
        // Fields are passed in the order the service declares them; of these, only the file name
        // walk.bin is checked below.
        String dataId = service.uploadFile(token, RequestBody.create(sid, text), RequestBody.create(withFile, text),
                RequestBody.create("1", text), RequestBody.create("100", text), RequestBody.create("1600000002000", text),
                RequestBody.create("", text), RequestBody.create("[\"left foot\"]", text),
                MultipartBody.Part.createFormData("file", "walk.bin", RequestBody.create(new byte[]{1, 2}, MediaType.parse("application/octet-stream"))))
                .execute().body().getSync_id();
        int id = addUser("Ali", "Karimi", sid);
        openUsers();
        openProfile(0);
        profileMenu(R.id.btn_import_server);
        // The test waits until both server trials exist locally.
        TestSupport.waitFor(() -> db.trialDao().getUser_allTrials(id).size() == 2, 5000);
        TestSupport.idle(100);
        View syncList = fragmentView("syncList_dialogFragment");
        // The sync list counts the two trials and marks its first row Synced.
        assertEquals("2", shown(syncList, R.id.sync_counter));
        assertEquals("Synced", shown(row(syncList, 0).itemView, R.id.sync_status));
        trialEntity walk = db.trialDao().getTrial_bySync_id(withFile);
        assertEquals("Walk 1", walk.getName());
        assertTrue(walk.isSynced());
        List<recordEntity> records = db.recordDao().getAllRecordsByUserid(id);
        assertEquals(1, records.size());
        assertEquals(dataId, records.get(0).getSync_id());
        // The record points at the local trial that holds withFile's sync id.
        assertEquals(walk.getId(), records.get(0).getTrial_id());
        assertEquals("walk.bin", records.get(0).getName());
    }

    @Test
    public void closesTheServerImportListWhenRecreated() throws Exception {
        String sid = service.addUser(token, "Ali", "Karimi", "n", 0, 0, 0, 60, 165, 2).execute().body().getSync_id();
        addUser("Ali", "Karimi", sid);
        openUsers();
        openProfile(0);
        profileMenu(R.id.btn_import_server);
        // Called only for its assertNotNull, so the dialog is known to be up before recreate.
        fragmentView("syncList_dialogFragment");
        controller.recreate();
        TestSupport.idle(100);
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("syncList_dialogFragment"));
    }

    @Test
    public void importRecordingFiles_fromStorage() throws Exception {
        int id = addUser("Ali", "Karimi", null);
        openUsers();
        File dir = activity.getExternalFilesDir(null);
        // Two rows of 15 tab-separated values, one per HEADER column, at times 0 and 10 ms.
        String samples = "0\t1.5\t2\t3\t4\t5\t6\t7\t8\t9\t10\t35.5\t51.25\t12\t70\n10\t1\t2\t3\t4\t5\t6\t7\t8\t9\t10\t35.5\t51.25\t12\t71\n";
        File good = new File(dir, "5_2_1600000000000.txt");
        Files.write(good.toPath(), (HEADER + "\n" + samples).getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "5_3_1600000100000.txt").toPath(), (HEADER + "\n" + samples).getBytes(StandardCharsets.UTF_8));
        // other.txt lacks the header, so the import reports it as invalid.
        Files.write(new File(dir, "other.txt").toPath(), "a\tb\n".getBytes(StandardCharsets.UTF_8));
        openProfile(0);
        profileMenu(R.id.btn_import);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView items = chooser.getListView();
        // Every .txt entry in the multi-choice chooser is ticked, other.txt included, before
        // confirming.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            String name = items.getAdapter().getItem(i).toString();
            if (name.endsWith(".txt")) items.performItemClick(items.getChildAt(i), i, i);
        }
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
        assertTrue(ShadowToast.showedToast("Invalid file -> other.txt"));
        View dialog = fragmentView("import_dialogFragment");
        View item = row(dialog, 0).itemView;
        assertEquals(2, ((RecyclerView) dialog.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals("Ali Karimi", shown(item, R.id.user_fullname));
        // The location part 2 of 5_2_1600000000000.txt is shown as Chest.
        assertEquals("Chest", shown(item, R.id.trial_name));
        assertEquals(new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date(1600000000000L)), shown(item, R.id.record_date));
        item.findViewById(R.id.btn_import).performClick();
        item.findViewById(R.id.user_fullname).performClick();   // while it imports, its user stays
        row(dialog, 1).itemView.findViewById(R.id.trial_name).performClick(); // the next row's location, picked while the copy runs
        // The copy is named with the chosen user's id, the location part and the time, without
        // .txt.
        File copied = new File(activity.getExternalFilesDir("Imported"), id + "_2_1600000000000");
        TestSupport.waitFor(() -> ShadowToast.showedToast("Imported successfully"), 5000);
        // Clicking the user during the copy opened no user picker.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("selectUser_dialogFragment"));
        click("bodyLocation_dialogFragment", R.id.btn_save); // the copied row has left the list
        assertTrue(copied.exists());
        // The copy has the same length as the source file.
        assertEquals(good.length(), copied.length());
        // The remaining row, now at position 0, is imported too, and the test waits for two
        // records.
        row(dialog, 0).itemView.findViewById(R.id.btn_import).performClick();
        TestSupport.waitFor(() -> db.recordDao().getCount() == 2, 5000);
        TestSupport.idle(100);

        // Each file is an imported record in a new trial of its user, named as the trial sheet names one.
        List<trialEntity> trials = db.trialDao().getAllRecordsByUserid(id);
        // Trials are listed with the later date first, so Trial 2, from 1600000100000, comes
        // before Trial 1.
        assertEquals("Trial 2", trials.get(0).getName());
        assertEquals(1600000100000L, trials.get(0).getDate());
        assertEquals("Trial 1", trials.get(1).getName());
        assertEquals(1600000000000L, trials.get(1).getDate());
        recordEntity record = db.recordDao().getAllRecordsByTrialID(trials.get(1).getId()).get(0);
        // The record is flagged imported, and its raw name is the copied file's name.
        assertTrue(record.isRecord_imported());
        assertEquals(copied.getName(), record.getRaw());
        fragmentView("import_dialogFragment").findViewById(R.id.btn_close).performClick();
        TestSupport.idle(100);
        // After the import dialog closes, the profile lists both new trials.
        assertEquals(2, ((RecyclerView) fragmentView("profile").findViewById(R.id.list)).getAdapter().getItemCount());
        View trial = row(fragmentView("profile"), 1).itemView;
        assertEquals("Trial 1", shown(trial, R.id.title));

        // Its record opens: share gives its samples as CSV, delete removes its file.
        trial.performClick();
        TestSupport.idle(300);
        row(fragmentView("trial_fragment"), 0).itemView.performClick();
        TestSupport.idle(300);
        click("recort_dialogFragment", R.id.btn_share);
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        // Tabs become commas, time(ms) becomes time(s), and numbers print as doubles: 10 ms
        // becomes 0.01, and 2 becomes 2.0.
        assertEquals(java.util.Arrays.asList("time(s),AccX,AccY,AccZ,GyrX,GyrY,GyrZ,MagX,Magy,MagZ,Altitude,Latitude,Longtitude,MSL Altitude,HR",
                "0.0,1.5,2.0,3.0,4.0,5.0,6.0,7.0,8.0,9.0,10.0,35.5,51.25,12.0,70.0", "0.01,1.0,2.0,3.0,4.0,5.0,6.0,7.0,8.0,9.0,10.0,35.5,51.25,12.0,71.0"),
                Files.readAllLines(new File(activity.getExternalFilesDir("Temp"), "data.csv").toPath()));
        // The record is opened again so it can be deleted.
        row(fragmentView("trial_fragment"), 0).itemView.performClick();
        TestSupport.idle(300);
        click("recort_dialogFragment", R.id.btn_delete);
        // A local-only delete removes both the copied file in Imported and the record row.
        confirmRemove(false);
        TestSupport.idle(300);
        assertFalse(copied.exists());
        assertNull(db.recordDao().getRecordById(record.getId()));
    }
}
