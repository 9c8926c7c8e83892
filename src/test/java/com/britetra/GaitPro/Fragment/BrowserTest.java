/*
 * Tests the module card browser on MainActivity's device tab against a simulated module whose card
 * contents TestSupport.sim exposes. In PAUSED looper mode, posted work runs only when
 * TestSupport.idle or waitFor advances it. setUp stores a logged-in settings row and one app user,
 * puts one Module in BSN_Service's list and connects it by starting the service with a "Connect"
 * intent. It then opens the device tab; tearDown destroys the activity and then the service. The
 * helpers lay RecyclerViews out at fixed sizes so view holders exist for each adapter position.
 * The shown card holds folders "1" and "2", and folder 1 has two record files.
 */
package com.britetra.GaitPro.Fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britetra.GaitPro.Activity.MainActivity;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.addUser_df;
import com.britetra.GaitPro.TestSupport;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.BSN_Service;
import com.britetra.GaitPro.Utility.Module;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.recordEntity;
import com.britetra.GaitPro.Utility.Room.entities.sysEntity;
import com.britetra.GaitPro.Utility.Room.entities.trialEntity;
import com.britetra.GaitPro.Utility.Room.entities.userEntity;
import com.clj.fastble.data.BleDevice;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The module SD-card browser (nav_device tab) against the simulated module. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class BrowserTest {
    /**
     * The activity is kept as a controller so tests can pause and resume it and tearDown can
     * destroy it.
     */
    private ActivityController<MainActivity> main;
    private MainActivity activity;
    /**
     * Held so tearDown can destroy the service that setUp started and connected.
     */
    private ServiceController<BSN_Service> service;
    private AppDatabase db;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        TestSupport.resetFileProvider();
        BSN_Application.getBleManager().enableBluetooth(); // the dashboard's Bluetooth switch
        db = BSN_Application.getDB();
        sysEntity sys = new sysEntity();
        db.sysDao().add(sys);
        db.sysDao().setLogin(true, "token", "Ann", "Lee", "", "", "", "ann@example.com");
        userEntity user = new userEntity();
        user.newUser(0, 0, "Sam", "Hill", 0, 70, 180, null, null);
        db.userDao().addUser(user); // id 1; the module's folder 2 has no user in the app

        // Connect the first module as the dashboard does: the scan lists it, BSN_Service connects.
        BSN_Service.clearModules();
        // The device wraps the adapter's remote device for the given address under the name
        // "GaitPro". The Module made from it is added to BSN_Service's list before the service is
        // asked to connect.
        BleDevice device = new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("D4:CA:6E:5A:10:01"), "GaitPro");
        Module module = new Module();
        module.newBle(device.getMac(), device, 0);
        BSN_Service.getModules_list().add(module);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bleDevice", device);
        // startCommand passes flags 0 and start id 1. The two-second idle gives the connection
        // time, and exactly one connected module is required before the UI is built.
        service = Robolectric.buildService(BSN_Service.class, new Intent().setAction("Connect").putExtras(bundle)).create().startCommand(0, 1);
        TestSupport.idle(2000);
        assertEquals(1, BSN_Application.getConnected_modules().size());

        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        // Clicking the device tab opens the browser fragment, which loads the card's folder list.
        activity.findViewById(R.id.nav_device).performClick();
        TestSupport.idle(500);
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        service.destroy();
    }

    private RecyclerView list() {
        return list(activity.findViewById(R.id.list));
    }

    private RecyclerView list(RecyclerView rv) {
        // A RecyclerView binds no holders until measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null. 4000 px of height leaves room for both
        // folder rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    private View row(int position) {
        // Throws if the position has no bound holder, for example a row below the laid-out height.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens user 1's folder and returns its file list. */
    private RecyclerView openFolder() {
        // Clicking the first folder row expands it. Its nested rv_files list then needs its own
        // measure and layout, for the same reason as the outer list.
        row(0).performClick();
        TestSupport.idle(300);
        RecyclerView files = row(0).findViewById(R.id.rv_files);
        files.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        files.layout(0, 0, 1080, 2000);
        return files;
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listsFoldersAndFiles() {
        // Folder 1 matches the app user and shows that user's full name; folder 2 has no user in
        // the app and shows "Unknown".
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("Sam Hill", text(row(0), R.id.user_fullname));
        assertEquals("Unknown", text(row(1), R.id.user_fullname));

        RecyclerView files = openFolder();
        assertEquals(View.VISIBLE, files.getVisibility());
        assertEquals(2, files.getAdapter().getItemCount()); // LOG.TXT is no record: left out
        String[] locations = activity.getResources().getStringArray(R.array.bodyLocations);
        View first = files.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1_2_1715508000000.txt", text(first, R.id.file_name)); // userId_location_date
        assertEquals("7 KB", text(first, R.id.item_size));
        // For "1_2_1715508000000.txt" the middle field 2 selects bodyLocations[2], and the last
        // field is shown through PreferenceTools.showDate.
        assertEquals(locations[2], text(first, R.id.item_body_part));
        assertEquals(PreferenceTools.showDate(1715508000000L, false, true, true), text(first, R.id.item_date));
        View second = files.findViewHolderForAdapterPosition(1).itemView; // userId-date-location
        // The second file is "1-1715510000000-7.dat", so its last field 7 selects bodyLocations[7]
        // and its middle field gives the date.
        assertEquals(locations[7], text(second, R.id.item_body_part));
        assertEquals(PreferenceTools.showDate(1715510000000L, false, true, true), text(second, R.id.item_date));

        // Only the folder of a user who is not in the app offers to add one, on its "Create user" type.
        assertFalse(row(0).findViewById(R.id.user_add).isClickable());
        assertEquals("Create user", text(row(1), R.id.user_type));
        // Clicking add on folder 2's row opens addUser_df.
        row(1).findViewById(R.id.user_add).performClick();
        TestSupport.idle(300);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(addUser_df.TAG) != null);
    }

    /** Coming back to the screen twice while its folder list loads (screen off and on): no loading dialog is left open. */
    @Test
    public void resumingTwiceLeavesNoLoadingDialog() {
        // Two pause and resume pairs before any idle start the folder load again while the earlier
        // one is still pending; after idling, no shown dialog may remain open, and the list still
        // has both folders.
        main.pause().resume();
        main.pause().resume();
        TestSupport.idle(500);
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            assertFalse(d.isShowing());
        assertEquals(2, list().getAdapter().getItemCount());
    }

    @Test
    public void importsAFile() throws Exception {
        // Files 0 and 1 are imported in turn. Each shows "Reading the file..." at once, is awaited
        // until its title reads "Import completed", and is closed with its button.
        for (int i = 0; i < 2; i++) {
            openFolder().findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_import).performClick();
            assertEquals("Reading the file...", text(((BottomSheetDialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("importFile_dialogFragment")).getView(), R.id.progress_desc));
            importFileDf_waitForTitle("Import completed");
            ((BottomSheetDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("importFile_dialogFragment")).getView().findViewById(R.id.btn).performClick();
            TestSupport.idle(300);
        }

        // Each file is an imported record of its user in a new trial, named as the trial sheet names one and dated by the file.
        List<trialEntity> trials = db.trialDao().getAllRecordsByUserid(1);
        assertEquals(2, trials.size());
        assertEquals("Trial 1", trials.get(1).getName());
        assertEquals(1715508000000L, trials.get(1).getDate());
        assertEquals("Trial 2", trials.get(0).getName());
        assertEquals(1715510000000L, trials.get(0).getDate());
        List<recordEntity> records = db.recordDao().getAllRecordsByTrialID(trials.get(1).getId());
        assertEquals(1, records.size());
        assertTrue(records.get(0).isRecord_imported());
        assertEquals(1, records.get(0).getUser_id());
        // The record stores the imported file's name, relative to the Imported directory.
        File imported = new File(activity.getExternalFilesDir("Imported"), records.get(0).getRaw());
        List<String> lines = Files.readAllLines(imported.toPath());
        assertTrue(lines.get(0).startsWith("Time(ms)\tAcc_x"));
        assertHoldsCardSamples(lines, "1_2_1715508000000.txt");
        assertHoldsCardSamples(Files.readAllLines(new File(activity.getExternalFilesDir("Imported"),
                db.recordDao().getAllRecordsByTrialID(trials.get(0).getId()).get(0).getRaw()).toPath()), "1-1715510000000-7.dat");

        // On the Trials tab (oldest first), its record shares a CSV of the file's samples (time in seconds).
        activity.findViewById(R.id.nav_report).performClick();
        TestSupport.idle(500);
        // Both imported trials are listed. The first row opens a trial, and clicking its first
        // record opens the record sheet with the share button.
        assertEquals(2, list().getAdapter().getItemCount());
        row(0).performClick();
        TestSupport.idle(500);
        list(activity.getSupportFragmentManager().findFragmentByTag("trial_fragment").getView().findViewById(R.id.list))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.idle(300);
        // Clearing the started activities makes the next peek see only the share intent.
        shadowOf(activity).clearNextStartedActivities();
        ((BottomSheetDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("recort_dialogFragment")).getView().findViewById(R.id.btn_share).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        // The share writes Temp/data.csv with the same row count; its header swaps "(ms)" for
        // "(s)" and tabs for commas.
        List<String> csv = Files.readAllLines(new File(activity.getExternalFilesDir("Temp"), "data.csv").toPath());
        assertEquals(lines.size(), csv.size());
        assertEquals(lines.get(0).replace("(ms)", "(s)").replace('\t', ','), csv.get(0));
        for (int i = 1; i < lines.size(); i++) {
            String[] sample = lines.get(i).split("\t"), value = csv.get(i).split(",");
            assertEquals(sample.length, value.length);
            for (int j = 0; j < sample.length; j++)
                assertEquals(Float.parseFloat(sample[j]) / (j == 0 ? 1000 : 1), Float.parseFloat(value[j]), 0);
        }
    }

    /**
     * One text row per sample of the module's card file (a 512-byte header, then 24-byte samples:
     * 107, time u32 BE, 101, acc/gyro/mag int16 BE), in order and none twice. The file's last sample
     * may be missing: the zero padding after it reads as an invalid item.
     */
    private void assertHoldsCardSamples(List<String> lines, String name) throws Exception {
        // The simulated module's "sd" map is keyed by folder name and then by file name, giving
        // each file's raw bytes.
        Map<?, ?> card = (Map<?, ?>) TestSupport.sim("D4:CA:6E:5A:10:01", "sd");
        ByteBuffer file = ByteBuffer.wrap((byte[]) ((Map<?, ?>) card.get("1")).get(name));
        // order() changes the buffer in place, so it is reset to big-endian below before any
        // sample is read.
        float accScale = file.order(ByteOrder.LITTLE_ENDIAN).getFloat(104); // after the check bytes and 9 biases
        file.order(ByteOrder.BIG_ENDIAN);
        // Integer division drops a partial tail. A 7712-byte file gives (7712 - 512) / 24 = 300
        // samples.
        int samples = (file.capacity() - 512) / 24;
        assertTrue(lines.size() - 1 == samples || lines.size() - 1 == samples - 1);
        for (int n = 0; n < lines.size() - 1; n++) {
            String[] row = lines.get(n + 1).split("\t");
            // Sample n starts at 512 + 24n. The time is the u32 at +1, and the first acc value is
            // the int16 at +6, after the second marker at +5. For n = 2 these are offsets 561 and
            // 566.
            assertEquals(file.getInt(512 + 24 * n + 1), Double.parseDouble(row[0]), 0);
            assertEquals(file.getShort(512 + 24 * n + 6) / accScale, Double.parseDouble(row[1]), 1e-6);
        }
    }

    /**
     * Polls for up to 10 s until the import sheet exists, has a view, and its title equals the
     * given text.
     */
    private void importFileDf_waitForTitle(String title) throws Exception {
        TestSupport.waitFor(() -> {
            BottomSheetDialogFragment df = (BottomSheetDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("importFile_dialogFragment");
            return df != null && df.getView() != null && title.equals(text(df.getView(), R.id.title));
        }, 10000);
    }

    @Test
    public void removesAFile() {
        // Removing the second file leaves one file when the folder is opened again.
        RecyclerView files = openFolder();
        files.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_remove).performClick();
        TestSupport.idle(300);
        assertEquals(1, openFolder().getAdapter().getItemCount());
    }

    @Test
    public void removesAFolder() {
        // Removing folder 2 leaves only the app user's folder in the list.
        row(1).findViewById(R.id.btn_remove).performClick();
        TestSupport.idle(300);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Sam Hill", text(row(0), R.id.user_fullname));
    }

    @Test
    public void formatsTheCard() {
        // Format asks for confirmation in remove_dialogFragment. Setting progress to 100 and
        // calling onStopTrackingTouch directly stands for a full swipe, after which the list is
        // empty and the empty view shows.
        activity.findViewById(R.id.btn_format).performClick();
        TestSupport.idle(300);
        BottomSheetDialogFragment df = (BottomSheetDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("remove_dialogFragment");
        SeekBar swipe = df.getView().findViewById(R.id.seekBar);
        swipe.setProgress(100);
        shadowOf(swipe).getOnSeekBarChangeListener().onStopTrackingTouch(swipe);
        TestSupport.idle(300);
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void switchesToUsb() {
        // Choosing USB in the storage sheet stores type 2 and relabels the button, and the list
        // still shows both folders.
        activity.findViewById(R.id.btn_store_type).performClick();
        TestSupport.idle(300);
        BottomSheetDialogFragment df = (BottomSheetDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("storeType_dialogFragment");
        df.getView().findViewById(R.id.ll_usb).performClick();
        TestSupport.idle(500);
        assertEquals(2, db.sysDao().getStore_type());
        assertEquals("Storage: USB", ((TextView) activity.findViewById(R.id.btn_store_type)).getText().toString());
        assertEquals(2, list().getAdapter().getItemCount());
    }
}
