/*
 * Drives MainActivity's trial and record screens under Robolectric against a StubServer. It covers
 * adding and editing trials, listing records, syncing trials, uploading, downloading, trimming,
 * sharing and saving as CSV, and removing records and trials locally and on the server. setUp
 * resets the database and file provider, logs in, builds the network Service used to seed server
 * data directly, and starts the activity. Fixtures write users, trials, records and RAW files
 * before each test moves through tabs and bottom sheets found by fragment tag. Helpers lay out
 * lists before reading rows and idle the looper after clicks so sheets are committed.
 */
package com.britetra.GaitPro.Fragment;

import static com.britetra.GaitPro.TestSupport.idle;
import static com.britetra.GaitPro.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.GaitPro.Activity.MainActivity;
import com.britetra.GaitPro.Connection.network.Provider;
import com.britetra.GaitPro.Connection.network.Service;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.trim_df;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.upload_df;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.TestSupport;
import com.britetra.GaitPro.Utility.HW_interface;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.recordEntity;
import com.britetra.GaitPro.Utility.Room.entities.trialEntity;
import com.britetra.GaitPro.Utility.Room.entities.userEntity;
import com.britetra.GaitPro.Utility.Storage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import backend.StubServer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** Trials and records, from the nav_report tab and a user's screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrialsTest {

    private StubServer server;
    /**
     * Network client used to create server-side users, trials and data files directly, without
     * going through the screens.
     */
    private Service api;
    /**
     * Session token returned by logIn; every direct API call passes it.
     */
    private String token;
    private AppDatabase db;
    /**
     * Kept so a test can recreate the activity and then read the new instance through
     * controller.get().
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        TestSupport.resetFileProvider();
        server = TestSupport.startServer();
        token = TestSupport.logIn(server);
        api = new Provider().getTService();
        db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Lets the initial fragments attach before tests look them up by tag.
        idle(300);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- fixtures: a user, a trial, a record on a RAW file in the app's format

    private int user(String first, boolean synced) throws Exception {
        // Adds a local user and returns the id Room assigned. When synced is true, it also creates
        // the user on the server.
        userEntity u = new userEntity();
        u.newUser(0, 1, first, "Berg", 946684800000L, 70, 180, "", null);
        db.userDao().addUser(u);
        int id = db.userDao().lastUser();
        // The server's sync id is stored with the synced flag up, the same state a finished user
        // sync leaves, so screens that need a synced user accept this one.
        if (synced)
            db.userDao().syncUser(id, true, api.addUser(token, first, "Berg", "", 946684800000L, 0, 1, 70, 180, 2).execute().body().getSync_id());
        return id;
    }

    private trialEntity trial(int userId, String name) {
        trialEntity t = new trialEntity();
        // Stores the user's sync id next to the local id; the trial is re-read through
        // getTrial_last, so the caller gets the id Room assigned.
        t.newTrial(name, "", null, userId, db.userDao().getUser(userId).getSync_userId());
        db.trialDao().add(t);
        return db.trialDao().getTrial_last(userId);
    }

    /** One module on the chest, three samples of time + 9 ICM columns, as AsyncModules writes them. */
    private static byte[] rawBytes() {
        // The header is built by Storage.make_header for this one module, so the bytes follow the
        // layout the app itself parses.
        HW_interface hw = new HW_interface(0.1f, 5);
        hw.ICM_Sensor = true;
        hw.IMU_location = "Chest";
        Storage storage = new Storage();
        storage.add_hw(hw);
        List<Byte> header = storage.make_header();
        // Capacity is the header plus 3 samples × 10 doubles × 8 bytes, which is 240 bytes,
        // written little-endian.
        ByteBuffer b = ByteBuffer.allocate(header.size() + 3 * 10 * 8).order(ByteOrder.LITTLE_ENDIAN);
        header.forEach(b::put);
        // Column 0 is the time i * 10, and column j is j + i / 4. For i = 1 this gives 10.0, 1.25,
        // 2.25 … 9.25, the row the CSV tests expect on their fourth line.
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 10; j++)
                b.putDouble(j == 0 ? i * 10 : j + i / 4.0);
        return b.array();
    }

    private recordEntity record(int userId, int trialId) throws Exception {
        // The RAW name is user id, trial id, time and 10 joined by dashes. Adding the current
        // record count to the base time keeps names unique when one test writes several records.
        String raw = userId + "-" + trialId + "-" + (1700000000000L + db.recordDao().getCount()) + "-10";
        Files.write(new File(main.getExternalFilesDir("RAW"), raw).toPath(), rawBytes());
        recordEntity r = new recordEntity();
        // The module list "2,4" is shown as "Chest, Left forearm", and 65000 is shown as the
        // duration 00:01:05, so it is held in milliseconds.
        r.newRecord(userId, trialId, "2,4", raw, 100, 65000);
        db.recordDao().add(r);
        return db.recordDao().getLastRecord();
    }

    /** A data file on the server only (as uploaded by another device). */
    private String serverData(String userSid, String trialSid) throws Exception {
        MediaType text = MediaType.parse("text/plain");
        // Uploads rawBytes as a multipart file named Trial.zip with the form fields the upload
        // call takes, and returns the server's sync id. No local file or row is made.
        return api.uploadFile(token, RequestBody.create(userSid, text), RequestBody.create(trialSid, text),
                RequestBody.create("0", text), RequestBody.create("100", text), RequestBody.create("1700000000000", text),
                RequestBody.create("", text), RequestBody.create("[\"\"]", MediaType.parse("application/json")),
                MultipartBody.Part.createFormData("file", "Trial.zip", RequestBody.create(rawBytes(), MediaType.parse("*/*"))))
                .execute().body().getSync_id();
    }

    // ---- screen helpers

    private void tab(int id) {
        // Clicks a bottom-navigation item and idles 500 ms so the tab's fragment is shown.
        main.findViewById(id).performClick();
        idle(500);
    }

    private RecyclerView list(String tag) {
        // Finds the fragment by tag and returns its R.id.list; this throws NullPointerException
        // when that fragment is not attached.
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.list);
    }

    private View row(RecyclerView rv, int position) {
        // Measuring and laying out at 1080 by 1920 binds the view holders; without it
        // findViewHolderForAdapterPosition can return null and .itemView would throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private View sheet(String tag) {
        idle(300);
        // Idles first so a sheet shown by the previous click is committed before the tag lookup.
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private void click(String tag, int id) {
        sheet(tag).findViewById(id).performClick();
        idle(300);
    }

    private View openTrial(int position) {
        tab(R.id.nav_report);
        row(list("trials_list"), position).performClick();
        idle(500);
        return main.getSupportFragmentManager().findFragmentByTag("trial_fragment").getView();
    }

    /** Swipes the remove sheet to its end, optionally ticking "also on the server". */
    private void swipeRemove(boolean fromServer) {
        // Removal is confirmed only by a completed swipe. Progress is set to 100 and the
        // stop-tracking callback is called by hand, because setProgress alone does not call
        // onStopTrackingTouch.
        View v = sheet("remove_dialogFragment");
        ((CheckBox) v.findViewById(R.id.chk_server)).setChecked(fromServer);
        SeekBar bar = v.findViewById(R.id.seekBar);
        bar.setProgress(100);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private String snack() {
        idle(300);
        // Searches the whole window for snackbar text and returns null when none is shown.
        return lastText(main.getWindow().getDecorView(), null);
    }

    private static String lastText(View v, String found) {
        // Depth-first with the view before its children, so a later match overwrites an earlier
        // one and the last snackbar text in tree order is returned.
        if (v.getId() == R.id.snackbar_text)
            found = ((TextView) v).getText().toString();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                found = lastText(((ViewGroup) v).getChildAt(i), found);
        return found;
    }

    // ---- jobs

    @Test
    public void addTrialFollowsTheLastName_editIsRefusedOnceSynced() throws Exception {
        int bo = user("Bo", false);
        // An existing "Walk 9" makes the add sheet propose "Walk 10", the number after the last
        // trial name incremented.
        trialEntity older = trial(bo, "Walk 9");
        tab(R.id.nav_user);
        row(list("users"), 0).performClick();
        idle(500);
        // The profile screen's action button opens the user menu sheet that holds Add trial.
        main.getSupportFragmentManager().findFragmentByTag("profile").getView().findViewById(R.id.btn_action).performClick();
        click("profileUser_dialogFragment", R.id.btn_add_trial);
        View add = sheet("addTrial_dialogFragment");
        assertEquals("Walk 10", text(add, R.id.et_title));
        add.findViewById(R.id.btn).performClick();
        idle(300);
        assertEquals("Walk 10", db.trialDao().getTrial_last(bo).getName());

        // Position 0 of the report list is the trial edited below, checked through older's id.
        View screen = openTrial(0);
        screen.findViewById(R.id.btn_action).performClick();
        click("trial_dialogFragment", R.id.btn_edit);
        View edit = sheet("addTrial_dialogFragment");
        ((EditText) edit.findViewById(R.id.et_title)).setText("Run 1");
        ((EditText) edit.findViewById(R.id.et_description)).setText("fast");
        edit.findViewById(R.id.btn).performClick();
        idle(300);
        assertEquals("Run 1", db.trialDao().getTrial(older.getId()).getName());
        // The open trial screen's title changes in place, without reopening it.
        assertEquals("Run 1", text(screen, R.id.trial_title));

        // Once the trial is marked synced, the edit menu refuses with a toast and opens no sheet.
        db.trialDao().syncTrial(older.getId(), true, "77");
        screen = openTrial(0);
        screen.findViewById(R.id.btn_action).performClick();
        click("trial_dialogFragment", R.id.btn_edit);
        assertEquals("Synced trial is not editable", ShadowToast.getTextOfLatestToast());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("addTrial_dialogFragment"));
    }

    @Test
    public void listsTrialsWithUsers_andATrialsRecords() throws Exception {
        int bo = user("Bo", false);
        trialEntity t = trial(bo, "Walk 1");
        record(bo, t.getId());
        tab(R.id.nav_report);
        View r = row(list("trials_list"), 0);
        assertEquals("Walk 1", text(r, R.id.title));
        assertEquals(main.getString(R.string.user_full_name, "Bo", "Berg"), text(r, R.id.user_name));

        r.performClick();
        idle(500);
        View rec = row(list("trial_fragment"), 0);
        assertEquals("Chest, Left forearm", text(rec, R.id.record_modules));
        assertEquals("00:01:05", text(rec, R.id.record_duration));
        assertFalse(text(rec, R.id.record_date).isEmpty());
    }

    @Test
    public void syncTrialThenUploadItsRecord_unsyncedUserRefused() throws Exception {
        int bo = user("Bo", false);
        trialEntity t = trial(bo, "Walk 1");
        recordEntity rec = record(bo, t.getId());
        // A trial whose user has no sync id is refused with a snackbar before any request is made.
        openTrial(0).findViewById(R.id.sync_tag).performClick();
        assertEquals("Please sync user first.", snack());

        int cy = user("Cy", true);
        t = trial(cy, "Walk 1");
        // Cy gets two records; the second is kept in rec because the sync uploads the newest
        // record first.
        record(cy, t.getId());
        rec = record(cy, t.getId());
        // Cy's trial sits at position 1 of the report list, after Bo's.
        View screen = openTrial(1);
        screen.findViewById(R.id.sync_tag).performClick();
        int id = t.getId();
        // Polls for up to 5 s while the trial sync request runs.
        waitFor(() -> db.trialDao().getTrial(id).isSynced(), 5000);
        String trialSid = db.trialDao().getTrial(id).getSync_id();
        assertFalse(trialSid.isEmpty());
        idle(300);
        // one upload at a time (they share Compressed/Trial.zip), newest record first
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof upload_df).count());

        // The upload button reads "Upload" only once the record is zipped, so the test waits for
        // that text before tapping.
        View up = sheet("upload_dialogFragment");
        waitFor(() -> "Upload".contentEquals(((TextView) up.findViewById(R.id.btn_upload)).getText()), 5000);
        up.findViewById(R.id.btn_upload).performClick();
        int rid = rec.getId();
        waitFor(() -> db.recordDao().getRecordById(rid).getSync_id() != null, 5000);
        assertEquals("File uploaded successfully", ShadowToast.getTextOfLatestToast());
        // remove_df type 0 sends the record's user id to the server
        assertEquals(db.userDao().getUser(cy).getSync_userId(), db.recordDao().getRecordById(rid).getSync_userId());
        // The zip holds one entry named RAW_ plus the trial name, with the RAW bytes unchanged,
        // and the server stored exactly those bytes.
        File zip = new File(main.getExternalFilesDir("Compressed"), "Trial.zip");
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry e = in.getNextEntry();
            assertEquals("RAW_Walk 1", e.getName());
            assertArrayEquals(rawBytes(), in.readAllBytes());
        }
        assertArrayEquals(rawBytes(), server.getData(db.recordDao().getRecordById(rid).getSync_id()));

        // a synced id with the flag down goes to users/add_STgait_trial and keeps its id
        db.trialDao().syncTrial(id, false, trialSid);
        // Renaming before the resync shows the server's existing trial gets the new name under the
        // same sync id, rather than a new trial being created.
        db.trialDao().editTrial(id, "Walk 2", "");
        openTrial(1).findViewById(R.id.sync_tag).performClick();
        waitFor(() -> db.trialDao().getTrial(id).isSynced(), 5000);
        assertEquals(trialSid, db.trialDao().getTrial(id).getSync_id());
        assertEquals("Walk 2", api.getUser_trials(token, db.userDao().getUser(cy).getSync_userId()).execute().body().getTrialList().get(0).getTrialName());
    }

    /** Opens the upload sheet of the open trial's first record; returns its button once the file is zipped. */
    private TextView uploadSheet() throws Exception {
        row(list("trial_fragment"), 0).performClick();
        click("recort_dialogFragment", R.id.btn_upload);
        TextView btn = sheet("upload_dialogFragment").findViewById(R.id.btn_upload);
        // Polls up to 5 s for the zip to finish, which turns the button text to "Upload".
        waitFor(() -> "Upload".contentEquals(btn.getText()), 5000);
        return btn;
    }

    @Test
    public void uploadStartsOnce_notAfterTheSheetClosed_norForTapsInTheDelayOrWhileTheAnswerIsAwaited() throws Exception {
        int cy = user("Cy", true);
        String userSid = db.userDao().getUser(cy).getSync_userId();
        trialEntity t = trial(cy, "Walk 1");
        db.trialDao().syncTrial(t.getId(), true, api.addTrial(token, userSid, "1700000000000", "Walk 1", "").execute().body().getSync_id());
        int rid = record(cy, t.getId()).getId();
        openTrial(0);

        // Tapping Upload and then cancelling the sheet at once: the upload starts after a delay,
        // and it must not start once the sheet is closed, so no sync id appears.
        uploadSheet().performClick();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("upload_dialogFragment")).getDialog().cancel();
        // Idling 600 ms passes the start delay on the looper clock; the sleep and second idle give
        // any background request time to finish and post back.
        idle(600);
        Thread.sleep(300);
        idle(300);
        assertNull(db.recordDao().getRecordById(rid).getSync_id());

        TextView btn = uploadSheet();
        btn.performClick();
        btn.performClick();   // a second tap within the delay
        idle(500);
        // the body is sent ("Done") and the answer awaited: a tap now starts nothing
        android.os.Looper looper = android.os.Looper.getMainLooper();
        long end = System.currentTimeMillis() + 5000;
        while (!"Done".contentEquals(btn.getText()) && System.currentTimeMillis() < end)
            if (shadowOf(looper).isIdle()) Thread.sleep(5); else shadowOf(looper).runOneTask();
        btn.performClick();
        waitFor(() -> db.recordDao().getRecordById(rid).getSync_id() != null, 5000);
        idle(600);
        Thread.sleep(300);
        idle(300);
        assertEquals("Dismiss", btn.getText().toString());
        // No data sits under the ids just before and after the record's, so the extra taps stored
        // no further upload next to it.
        long sid = Long.parseLong(db.recordDao().getRecordById(rid).getSync_id());
        assertNull(server.getData(String.valueOf(sid - 1)));
        assertNull(server.getData(String.valueOf(sid + 1)));
    }

    @Test
    public void serverOnlyRecordIsDownloadedIntoSynced() throws Exception {
        int cy = user("Cy", true);
        String userSid = db.userDao().getUser(cy).getSync_userId();
        // The trial and record exist locally only as synced rows that point at server ids, with no
        // RAW file, so tapping the record opens the download sheet instead of the record menu.
        String trialSid = api.addTrial(token, userSid, "1700000000000", "Walk 1", "").execute().body().getSync_id();
        String dataSid = serverData(userSid, trialSid);
        trialEntity t = new trialEntity();
        t.newTrial_synced("Walk 1", "", trialSid, cy, userSid);
        db.trialDao().add(t);
        int trialId = db.trialDao().getTrial_last(cy).getId();
        recordEntity r = new recordEntity();
        r.newRecord_synced(cy, trialId, "Trial.zip", userSid, dataSid, "", 1700000000000L);
        db.recordDao().add(r);
        int rid = db.recordDao().getLastRecord().getId();

        openTrial(0);
        row(list("trial_fragment"), 0).performClick();
        View dl = sheet("download_dialogFragment");
        dl.findViewById(R.id.btn_download).performClick();
        // The button turns to "Dismiss" when the download completes; tapping it then closes the
        // sheet.
        waitFor(() -> "Dismiss".contentEquals(((TextView) dl.findViewById(R.id.btn_download)).getText()), 5000);
        dl.findViewById(R.id.btn_download).performClick();
        idle(300);
        String raw = db.recordDao().getRecordById(rid).getRaw();
        // The downloaded file's name is built from the user id, the base time, "null" and 0, and
        // the file is written under Synced.
        assertEquals(cy + "-1700000000000-null-0", raw);
        assertArrayEquals(rawBytes(), Files.readAllBytes(new File(main.getExternalFilesDir("Synced"), raw).toPath()));

        // The downloaded recording is binary: its CSV holds the label line, the column names and its samples
        shadowOf(main).clearNextStartedActivities();
        row(list("trial_fragment"), 0).performClick();
        click("recort_dialogFragment", R.id.btn_share);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 5000);
        List<String> lines = Files.readAllLines(new File(main.getExternalFilesDir("Temp"), "data.csv").toPath());
        // Five lines: the label line, the column names and three samples, with index 3 holding the
        // sample at i = 1.
        assertEquals(5, lines.size());
        assertEquals("Chest,,,,,,,,,", lines.get(0));
        assertEquals("10.0,1.25,2.25,3.25,4.25,5.25,6.25,7.25,8.25,9.25", lines.get(3));
    }

    @Test
    public void downloadTheServerAnswersWithAMessage_canBeTriedAgain() throws Exception {
        int cy = user("Cy", true);
        trialEntity t = trial(cy, "Walk 1");
        recordEntity r = new recordEntity();
        r.newRecord_synced(cy, t.getId(), "Trial.zip", db.userDao().getUser(cy).getSync_userId(), "999", "", 1700000000000L);
        db.recordDao().add(r);
        openTrial(0);
        row(list("trial_fragment"), 0).performClick();
        TextView btn = sheet("download_dialogFragment").findViewById(R.id.btn_download);
        btn.performClick();
        // Sync id 999 was never uploaded in this test, so the server answers with a message that
        // the app shows as a toast.
        waitFor(() -> "File not found.".equals(ShadowToast.getTextOfLatestToast()), 5000);
        idle(300);
        // After the failure the button offers the download again instead of staying disabled.
        assertEquals("Download again", btn.getText().toString());
    }

    /** Shows trim_df for the record's RAW file; returns its Apply/Cancel button. */
    private View trimButton(recordEntity rec, int start, int end, AtomicBoolean done) {
        // The callback only records that the trim finished; the overwrite flag it receives is
        // ignored.
        new trim_df(main, rec, start, end, "", overwrite -> done.set(true)).show(main.getSupportFragmentManager(), trim_df.TAG);
        return sheet(trim_df.TAG).findViewById(R.id.btn_trim);
    }

    @Test
    public void trimKeepsTheHeaderAndTheRange_cancelStopsTheCopy() throws Exception {
        int bo = user("Bo", false);
        recordEntity rec = record(bo, trial(bo, "Walk 1").getId());
        File raw = new File(main.getExternalFilesDir("RAW"), rec.getRaw());
        // 2048 patterned bytes, so any byte copied from the wrong place fails the comparison.
        byte[] bytes = new byte[2048];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) (i * 7 + i / 256);
        Files.write(raw.toPath(), bytes);
        // AsyncTasks run inline on the calling thread, so the trim finishes inside the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AtomicBoolean done = new AtomicBoolean();
        trimButton(rec, 1000, 1500, done).performClick();
        idle(300);
        assertTrue(done.get());
        // Expected output is the first 512 bytes kept as the header, then bytes 1000 to 1500
        // inclusive, 501 bytes, so both ends of the range are kept.
        byte[] expected = new byte[512 + 501];
        System.arraycopy(bytes, 0, expected, 0, 512);
        System.arraycopy(bytes, 1000, expected, 512, 501);
        assertArrayEquals(expected, Files.readAllBytes(new File(main.getExternalFilesDir("Temp"), rec.getRaw()).toPath()));

        // Cancel while the copy waits for the file's next bytes (a pipe): the copy stops, no done
        raw.delete();
        // A named pipe replaces the file, so the copy blocks on its read until the test writes;
        // mkfifo must exit with 0.
        assertEquals(0, new ProcessBuilder("mkfifo", raw.getPath()).start().waitFor());
        // Tasks now run on their own thread, so the click returns while the copy waits on the
        // pipe.
        ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(r).start());
        done.set(false);
        View btn = trimButton(rec, 0, 4000, done);
        btn.performClick();
        try (FileOutputStream source = new FileOutputStream(raw)) {   // opens once the copy has opened it
            // The second tap, now Cancel, lands while the copy has the pipe open; the bytes
            // written afterwards must not lead to done being set.
            btn.performClick();
            source.write(bytes);
        }
        Thread.sleep(300);
        idle(300);
        assertFalse(done.get());
    }

    @Test
    public void shareAndSaveARecordAsCsv() throws Exception {
        int bo = user("Bo", false);
        record(bo, trial(bo, "Walk 1").getId());
        openTrial(0);
        row(list("trial_fragment"), 0).performClick();
        click("recort_dialogFragment", R.id.btn_share);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 5000);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content URI whose first 40 characters are the app's provider
        // authority, so the CSV is shared through the FileProvider and not as a file path.
        assertEquals("content://com.britetra.GaitPro.provider/" , shared.toString().substring(0, 40));
        File csv = new File(main.getExternalFilesDir("Temp"), "data.csv");
        List<String> lines = Files.readAllLines(csv.toPath());
        assertEquals(5, lines.size());
        assertEquals("Chest,,,,,,,,,", lines.get(0));
        assertTrue(lines.get(1).startsWith("Time,AccX,"));
        assertEquals("10.0,1.25,2.25,3.25,4.25,5.25,6.25,7.25,8.25,9.25", lines.get(3));

        row(list("trial_fragment"), 0).performClick();
        click("recort_dialogFragment", R.id.btn_download);
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 5000);
        org.robolectric.shadows.ShadowActivity.IntentForResult save = shadowOf(main).getNextStartedActivityForResult();
        // Saving asks for a document with request code 105. The result is fed back with a
        // registered output stream, so the written bytes can be compared with the CSV file.
        assertEquals(105, save.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.intent.getAction());
        Uri chosen = Uri.parse("content://documents/data.csv");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        shadowOf(main.getContentResolver()).registerOutputStream(chosen, out);
        shadowOf(main).receiveResult(save.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        assertArrayEquals(Files.readAllBytes(csv.toPath()), out.toByteArray());
        assertEquals("Write saved successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recreatedWhileTheServerRemovesARecord_keepsItAndClosesTheSheet() throws Exception {
        int cy = user("Cy", true);
        String userSid = db.userDao().getUser(cy).getSync_userId();
        String trialSid = api.addTrial(token, userSid, "1700000000000", "Walk 1", "").execute().body().getSync_id();
        trialEntity t = trial(cy, "Walk 1");
        db.trialDao().syncTrial(t.getId(), true, trialSid);
        recordEntity r = new recordEntity();
        r.newRecord_synced(cy, t.getId(), "Trial.zip", userSid, serverData(userSid, trialSid), "", 1700000000000L);
        db.recordDao().add(r);
        int rid = db.recordDao().getLastRecord().getId();
        openTrial(0);
        // A long press opens the remove sheet for that record.
        row(list("trial_fragment"), 0).performLongClick();
        swipeRemove(true);
        // The activity is recreated right after the server removal was requested. The late answer
        // must neither delete the record nor finish the new activity, and the sheet is gone
        // afterwards.
        controller.recreate();
        Thread.sleep(300);
        idle(300);
        assertFalse(controller.get().isFinishing());
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("remove_dialogFragment"));
        assertTrue(db.recordDao().getRecordById(rid) != null);
    }

    @Test
    public void longPressDeletesThatRecord_menuDeletesTheTrial_onTheServerToo() throws Exception {
        int cy = user("Cy", true);
        String userSid = db.userDao().getUser(cy).getSync_userId();
        String trialSid = api.addTrial(token, userSid, "1700000000000", "Walk 1", "").execute().body().getSync_id();
        trialEntity t = trial(cy, "Walk 1");
        db.trialDao().syncTrial(t.getId(), true, trialSid);
        recordEntity kept = record(cy, t.getId());
        recordEntity local = record(cy, t.getId());
        String dataSid = serverData(userSid, trialSid);
        recordEntity r = new recordEntity();
        r.newRecord_synced(cy, t.getId(), "Trial.zip", userSid, dataSid, "", 1700000000000L);
        db.recordDao().add(r);
        int remote = db.recordDao().getLastRecord().getId();

        View screen = openTrial(0);
        row(list("trial_fragment"), 0).performLongClick();   // newest first: the server-only record
        swipeRemove(true);
        waitFor(() -> db.recordDao().getRecordById(remote) == null, 5000);
        // With the server box checked, the data file is removed on the server as well.
        assertNull(server.getData(dataSid));
        idle(300);
        // A plain tap opens the record menu, whose Delete leads to the same remove sheet; with the
        // box unchecked only the local row and file go.
        row(list("trial_fragment"), 0).performClick();
        click("recort_dialogFragment", R.id.btn_delete);
        swipeRemove(false);
        idle(300);
        assertNull(db.recordDao().getRecordById(local.getId()));
        // Only the deleted record's RAW file is removed; the other record's file stays.
        assertFalse(new File(main.getExternalFilesDir("RAW"), local.getRaw()).exists());
        assertTrue(new File(main.getExternalFilesDir("RAW"), kept.getRaw()).exists());
        assertEquals(1, list("trial_fragment").getAdapter().getItemCount());

        screen.findViewById(R.id.btn_action).performClick();
        click("trial_dialogFragment", R.id.btn_delete);
        // Deleting the trial with the server box checked removes all its records and their RAW
        // files and the server trial, then closes the trial screen and empties the report list.
        swipeRemove(true);
        waitFor(() -> db.trialDao().getTrial(t.getId()) == null, 5000);
        idle(500);
        assertTrue(db.recordDao().getAllRecordsByTrialID(t.getId()).isEmpty());
        assertFalse(new File(main.getExternalFilesDir("RAW"), kept.getRaw()).exists());
        assertTrue(api.getUser_trials(token, userSid).execute().body().getTrialList().isEmpty());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("trial_fragment"));
        assertEquals(0, list("trials_list").getAdapter().getItemCount());
    }
}
