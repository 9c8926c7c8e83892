/*
 * Robolectric tests that drive RecordActivity against two simulated modules linked through one
 * BSN_Service instance. They cover module choice, recording to a RAW file, replacing a done
 * trial's record, resuming after the screen is destroyed, alarms, preferences and the search
 * sheets. setUp resets the database, seeds a system row and one user, and connects both modules.
 * It then wraps the second module's notify callback so every frame it sends is also kept in
 * frames. Tests open the screen through MainActivity's Record button and pick the trial and
 * modules in the bottom sheets. pump hands each service intent the activity starts to the same
 * BSN_Service, because Robolectric only queues started services. RAW files are converted to CSV
 * with AsyncRaw_bin and compared sample by sample with what a fresh HW_interface decodes from the
 * kept frames.
 */
package com.britetra.GaitPro.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ImageView;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.TestSupport;
import com.britetra.GaitPro.Utility.Adapter.SpinnerBleAdapter;
import com.britetra.GaitPro.Utility.Async.AsyncRaw_bin;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.BSN_Service;
import com.britetra.GaitPro.Utility.HW_interface;
import com.britetra.GaitPro.Utility.Module;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.recordEntity;
import com.britetra.GaitPro.Utility.Room.entities.sysEntity;
import com.britetra.GaitPro.Utility.Room.entities.trialEntity;
import com.britetra.GaitPro.Utility.Room.entities.userEntity;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RecordActivity with the two simulated modules connected through BSN_Service, as the dashboard connects them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the header fits above the charts
public class RecordActivityTest {
    /**
     * Each MAC becomes one Module in BSN_Service's list; tests look modules up by these strings,
     * and TestSupport.sim reads the simulated module's state by them.
     */
    private static final String MAC1 = "D4:CA:6E:5A:10:01", MAC2 = "D4:CA:6E:5A:10:02";
    private AppDatabase db;
    /**
     * The one service instance every command goes to, from setUp's Connect through pump to
     * tearDown's forced stop.
     */
    private ServiceController<BSN_Service> service;
    /**
     * Null until open builds the screen, and set back to null where a test destroys it itself, so
     * tearDown does not destroy it twice.
     */
    private ActivityController<RecordActivity> controller;
    private ActivityController<MainActivity> main;
    private RecordActivity activity;
    private int userId;
    /**
     * Collecting starts in setUp, before any test records, and frames sent through answer for this
     * module land here too; recordsBothModulesToOneRawFile compares it with the second source's
     * columns.
     */
    private final List<byte[]> frames = new ArrayList<>(); // what the second module sent

    @Before
    public void setUp() throws Exception {
        // Module list, MTU and database are reached through static calls, so each test starts from
        // a cleared state.
        TestSupport.resetDatabase();
        BSN_Service.clearModules();
        db = BSN_Application.getDB();
        sysEntity sys = new sysEntity();
        sys.insertSystemSetting();
        // The system row holds settings read later, such as the sample period and the selected
        // user.
        db.sysDao().add(sys);
        userEntity user = new userEntity();
        user.newUser(0, 1, "Ada", "Walker", 315532800000L, 70, 180, "", null);
        db.userDao().addUser(user);
        // The id is assigned on insert, so it is read back; open asserts the Record intent carries
        // it.
        userId = db.userDao().getLastUser().getId();
        // Bluetooth is switched on before the remote devices are made from the default adapter.
        BSN_Application.getBleManager().enableBluetooth();
        service = Robolectric.buildService(BSN_Service.class).create();
        for (String mac : new String[]{MAC1, MAC2}) {
            BleDevice device = new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), "GaitPro");
            Module module = new Module();
            module.newBle(mac, device, 0);
            // The module is in the service's list before its Connect command is delivered.
            BSN_Service.getModules_list().add(module);
            // Start ids only tell calls apart: 1 here, 2 for forwarded intents, 3 for the forced
            // stop.
            service.withIntent(new Intent("Connect").putExtra("bleDevice", device)).startCommand(0, 1);
        }
        TestSupport.idle(500); // linked and subscribed; the config request follows
        // tap needs the notify callback that subscribing registered, hence the idle first; with no
        // link or an empty callback map it throws.
        tap(MAC2, frames);
        // Gives the config request and its answer time to complete before any test runs.
        TestSupport.idle(1500);
    }

    @After
    public void tearDown() {
        service.withIntent(new Intent("BTN_LIVE_STOP_FORCE")).startCommand(0, 3); // ends a recording a failed test left running
        // Activities are torn down only after the service has been told to stop, and only those
        // that were built.
        if (controller != null)
            controller.pause().stop().destroy();
        if (main != null)
            main.pause().stop().destroy();
    }

    /** MainActivity's Record button sets the MTU to 392 on the connected module, then opens RecordActivity with userId. */
    private RecordActivity open() {
        // The MTU is static; setting 23 first means the 392 asserted below can only come from the
        // Record button.
        BSN_Service.setMTU(23);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.btn_record).performClick();
        TestSupport.idle(200);
        // Robolectric queues the started activity instead of launching it; the intent is taken
        // here and built by hand.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(392, BSN_Service.getMTU());
        assertEquals(userId, next.getIntExtra("userId", 0));
        controller = Robolectric.buildActivity(RecordActivity.class, next).setup();
        TestSupport.idle(100);
        // Kept in the field that sheet, chooseTrial and chooseModule read.
        return activity = controller.get();
    }

    /** Hands the services the activity started to the running BSN_Service, as the system would. */
    private void pump(long ms) {
        // Steps of 50 ms: 1500 ms gives 30 rounds. An intent started during one idle is delivered
        // at the start of the next round.
        for (long t = 0; t < ms; t += 50) {
            Intent next;
            // getNextStartedService removes each intent it returns, so the loop drains the queue.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
                service.withIntent(next).startCommand(0, 2);
            TestSupport.idle(50);
        }
    }

    private <T extends DialogFragment> T sheet(String tag) {
        // Showing a DialogFragment commits its transaction later; the idle lets it attach before
        // the lookup.
        TestSupport.idle(50);
        @SuppressWarnings("unchecked")
        T f = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag is the failure message, naming the sheet that did not open.
        assertNotNull(tag, f);
        return f;
    }

    private View row(DialogFragment f, int position) {
        ListView list = f.requireView().findViewById(R.id.list);
        // The row is made fresh with no convertView, so it is not a child of the ListView; only
        // the row's own listeners hear a click on it.
        return list.getAdapter().getView(position, null, list);
    }

    /** Turns a picker wheel as a finger would: the value changes and the listener hears it. */
    private static void turn(Object picker, int value) throws Exception {
        // getDeclaredMethod looks only at the picker's own class, so this fails with
        // NoSuchMethodException if setValueInternal is declared in a superclass.
        Method m = picker.getClass().getDeclaredMethod("setValueInternal", int.class, boolean.class);
        m.setAccessible(true);
        m.invoke(picker, value, true);
    }

    private void chooseTrial() {
        trialEntity trial = new trialEntity();
        // The trial belongs to the seeded user, so it is the only row in the trial sheet.
        trial.newTrial("Walk 1", "", null, userId, null);
        db.trialDao().add(trial);
        activity.findViewById(R.id.frame_trial).performClick();
        // The trial sheet uses the same tag as the user sheet; with one trial, row 0 is it.
        row(sheet("selectUser_dialogFragment"), 0).performClick();
        TestSupport.idle(100);
    }

    /**
     * Only rows the RecyclerView has laid out are searched, matched by a view tag equal to the
     * MAC; a row off screen yields null and the caller fails on it.
     */
    private View moduleRow(DialogFragment f, String mac) {
        RecyclerView rv = f.requireView().findViewById(R.id.list);
        for (int i = 0; i < rv.getChildCount(); i++)
            if (mac.equals(rv.getChildAt(i).getTag()))
                return rv.getChildAt(i);
        return null;
    }

    /** Taps the row's acc range and picks the choice at this index; the module is told and its config read back. */
    private void accRange(View row, int index) {
        row.findViewById(R.id.module_acc).performClick();
        Dialog acc = ShadowDialog.getLatestDialog();
        // Index 0 to 3 picks acc_1 to acc_4; any other index throws. In choosesModules index 3
        // shows "±30g" and index 2 shows "±16g".
        acc.findViewById(new int[]{R.id.acc_1, R.id.acc_2, R.id.acc_3, R.id.acc_4}[index]).performClick();
        TestSupport.idle(300);
    }

    /** In selectModule_df: switches the module on, sets its acc range (index), puts it on the body location and the period (wheel index). */
    private View chooseModule(String mac, int location, int accIndex, int periodIndex) throws Exception {
        activity.findViewById(R.id.frame_modules).performClick();
        DialogFragment f = sheet("selectModuleFragment");
        View row = moduleRow(f, mac);
        // The steps run in the sheet's order: activate, range, location wheel, long click on the
        // row, period wheel, then save.
        row.findViewById(R.id.btn_active).performClick();
        accRange(row, accIndex);
        turn(f.requireView().findViewById(R.id.choose), location);
        row.performLongClick();
        turn(f.requireView().findViewById(R.id.choose_sample_period), periodIndex);
        f.requireView().findViewById(R.id.btn_save).performClick();
        // Lets the save's database writes and module commands finish before the caller asserts.
        TestSupport.idle(300);
        return row;
    }

    @Test
    public void choosesModules() throws Exception {
        open();
        // MAC1: location 3, acc index 0, period wheel 1.
        chooseModule(MAC1, 3, 0, 1);
        // MAC2: location 9, acc index 3, period wheel 2.
        View row = chooseModule(MAC2, 9, 3, 2);
        Module m = BSN_Service.getModule(MAC2);
        assertTrue(m.isSelected() && BSN_Service.getModule(MAC1).isSelected());
        assertEquals(9, m.getHw_interface().IMU_location_index);
        assertEquals(3, TestSupport.sim(MAC2, "rangeIndex")); // the module was told, its config read back:
        assertEquals("±30g", ((TextView) row.findViewById(R.id.module_acc)).getText().toString());
        assertEquals("Check Module ...", ShadowToast.getTextOfLatestToast());
        // The sample period is stored once for the system, so the last save decides it: wheel
        // index 2 was saved as 5.
        assertEquals(5, db.sysDao().getSample_period());
        assertEquals("2", ((TextView) activity.findViewById(R.id.modules_selected)).getText().toString());
        // As in answer's framing, the payload starts after three header bytes, so 3 + 7 and 3 + 8
        // are its eighth and ninth bytes: location 9 and period 5.
        byte[] start = m.getHw_interface().Start(false); // what the Start command carries
        assertEquals(9, start[3 + 7]);
        assertEquals(5, start[3 + 8]);

        activity.findViewById(R.id.frame_modules).performClick(); // the first module's range, changed later
        row = moduleRow(sheet("selectModuleFragment"), MAC1);
        // The sheet is reopened, so the row is looked up again from the new sheet.
        accRange(row, 2);
        assertEquals(2, TestSupport.sim(MAC1, "rangeIndex"));
        assertEquals("±16g", ((TextView) row.findViewById(R.id.module_acc)).getText().toString());
    }

    /** A module spinner row redrawn for the "not connected" placeholder, then for a module (its list open while modules come and go). */
    @Test
    public void moduleSpinnerRowRedrawnForPlaceholderAndModule() {
        // Copies into ArrayLists, since List.of gives an immutable list.
        SpinnerBleAdapter adapter = new SpinnerBleAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(List.of(BSN_Service.getModule(MAC1))));
        View row = adapter.getView(0, null, null);
        // An empty list leaves position 0 to the placeholder row.
        adapter.update(new ArrayList<>());
        // The same convertView must be reused for the placeholder.
        assertSame(row, adapter.getView(0, row, null));
        assertEquals("", ((TextView) row.findViewById(R.id.module_mac)).getText().toString());
        adapter.update(new ArrayList<>(List.of(BSN_Service.getModule(MAC1))));
        adapter.getView(0, row, null);
        // Redrawn for a module, the icon must carry no color filter, whatever the placeholder
        // drawing left on it.
        assertNull(((ImageView) row.findViewById(R.id.icon)).getColorFilter());
    }

    /** The notify callbacks the app registered for this module's link (in the BleManager stand-in). */
    @SuppressWarnings("unchecked")
    private static Map<String, BleNotifyCallback> notifyCallbacks(String mac) throws Exception {
        // Reflection on BleManager's private links map keyed by MAC; a renamed field fails with
        // NoSuchFieldException, and an unknown MAC gives a null link and a NullPointerException.
        Field links = BleManager.class.getDeclaredField("links");
        links.setAccessible(true);
        Object link = ((Map<?, ?>) links.get(BleManager.getInstance())).get(mac);
        Field cbs = link.getClass().getDeclaredField("notifyCallbacks");
        cbs.setAccessible(true);
        // The live map is returned, not a copy, so tap's put replaces the callback the app uses.
        return (Map<String, BleNotifyCallback>) cbs.get(link);
    }

    /** Every frame the module sends from now on is also kept in frames; the app still gets it. */
    private static void tap(String mac, List<byte[]> frames) throws Exception {
        Map<String, BleNotifyCallback> map = notifyCallbacks(mac);
        // Only the first key is wrapped; with more than one callback, which one is taken depends
        // on the map's iteration order.
        String key = map.keySet().iterator().next();
        BleNotifyCallback app = map.get(key);
        // The wrapper records each frame and then forwards it, so the app still receives it;
        // success and failure events are not forwarded.
        map.put(key, new BleNotifyCallback() {
            public void onNotifySuccess() {
            }

            public void onNotifyFailure(BleException e) {
            }

            public void onCharacteristicChanged(byte[] data) {
                frames.add(data);
                app.onCharacteristicChanged(data);
            }
        });
    }

    /** The module answers with this payload, framed as it frames every answer (88 len payload CS). */
    private static void answer(String mac, int... payload) throws Exception {
        // Three header bytes plus payload plus one checksum byte; byte 1 is left 0.
        byte[] f = new byte[payload.length + 4];
        // The checksum is 0x88 plus the length plus each payload byte, truncated to one byte. For
        // payload FE 0D: 136 + 2 + 254 + 13 = 405, low byte 0x95, giving the frame 88 00 02 FE 0D
        // 95.
        int sum = 0x88 + payload.length;
        f[0] = (byte) 0x88;
        f[2] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            f[3 + i] = (byte) payload[i];
            sum += payload[i];
        }
        f[f.length - 1] = (byte) sum;
        // Goes to the first registered callback; once tapped, that is the wrapper, so the answer
        // is also kept in the tap's list.
        notifyCallbacks(mac).values().iterator().next().onCharacteristicChanged(f);
    }

    private String alarm() {
        // Reads the latest dialog's title; with no dialog shown this throws.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString();
    }

    /** Spinner picks its module, the status answer allows recording; Record sends Start and the service records. */
    private void startRecording() {
        TestSupport.idle(1000);
        activity.findViewById(R.id.btn_record).performClick();
        // Pumps so the Start commands the click started reach the service.
        pump(1500);
    }

    /** Stop is tapped where it shows on the screen: the header stays above the scrolling charts. */
    private void stopRecording() {
        View stop = activity.findViewById(R.id.btn_record);
        int[] at = new int[2];
        stop.getLocationInWindow(at);
        // The button's centre in window coordinates; the event goes through the decor view, so it
        // only counts as a click if nothing covers the button there.
        float x = at[0] + stop.getWidth() / 2f, y = at[1] + stop.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart make one tap.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        pump(1500);
    }

    /**
     * Filled by readRaw as it runs, so they describe only the file read last.
     */
    private String[] labels, names; // the CSV's first two lines, one cell per column

    /** The RAW file read back through AsyncRaw_bin, as the trial screen reads it: one row of numbers per sample. */
    private List<String[]> readRaw(File raw) throws Exception {
        // The CSV is written beside the RAW file.
        File csv = new File(raw.getParentFile(), "check.csv");
        // A one-element array lets the anonymous callback set the flag.
        boolean[] done = {false};
        new AsyncRaw_bin(new AsyncRaw_bin.RawCallbacks() {
            public void onPreExecute() {
            }

            public void onDone(boolean isDownload) {
                done[0] = true;
            }

            public void onCancelled() {
            }
        }, false).execute(raw, csv);
        // Waits up to 20000 ms for onDone.
        TestSupport.waitFor(() -> done[0], 20000);
        Thread.sleep(200);
        List<String[]> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(csv.toPath());
        // A limit of -1 keeps trailing empty cells, so the header lines count every column even
        // where cells are blank; data rows below use the plain split, which drops trailing
        // empties.
        labels = lines.get(0).split(",", -1);
        names = lines.get(1).split(",", -1);
        for (String line : lines.subList(2, lines.size()))
            rows.add(line.split(","));
        return rows;
    }

    @Test
    public void recordsSelectedModuleToRawFile() throws Exception {
        open();
        chooseTrial();
        // MAC2 only: location 9, acc index 1, period wheel 1.
        chooseModule(MAC2, 9, 1, 1); // only the second module; the first stays connected
        startRecording();
        assertEquals(Boolean.TRUE, TestSupport.sim(MAC2, "streaming"));
        assertEquals(Boolean.FALSE, TestSupport.sim(MAC1, "streaming"));
        assertEquals(9, TestSupport.sim(MAC2, "location"));
        // Period wheel index 1 reached the module as 10.
        assertEquals(10, TestSupport.sim(MAC2, "period"));
        pump(3000);
        LineChart chart = activity.findViewById(R.id.chart_acc);
        // More than 10 points in the first acc data set shows live samples reached the chart.
        assertTrue(((LineDataSet) chart.getData().getDataSets().get(0)).getEntryCount() > 10);
        stopRecording();
        assertEquals(Boolean.FALSE, TestSupport.sim(MAC2, "streaming"));
        assertEquals("Start", ((TextView) activity.findViewById(R.id.btn_record)).getText().toString());

        recordEntity record = db.recordDao().getLastRecord();
        assertTrue(db.trialDao().getTrial(record.getTrial_id()).isDone());
        // One location per selected module, each followed by a comma; compare "3,9," with two
        // modules.
        assertEquals("9,", record.getBody_location());
        File raw = new File(activity.getExternalFilesDir("RAW"), record.getRaw());
        List<String[]> rows = readRaw(raw);
        // Offset 0: with one source, a row's columns start at the time stamp.
        assertRowsMatch(rows, 0, frames);
    }

    /** Each row's columns from `from` on (one source) hold a sample the module sent, found by its time stamp. */
    private static void assertRowsMatch(List<String[]> rows, int from, List<byte[]> sentFrames) {
        // A separate decoder fed the same frames gives the expected samples, independent of the
        // app's decoder state.
        HW_interface decoder = new HW_interface(1.0F, 6.0F);
        for (byte[] f : sentFrames)
            decoder.Extract_Step1_data(f);
        Map<Double, double[]> sent = new HashMap<>(); // by time stamp (ms)
        // Keyed by column 0, the time stamp; a repeated stamp keeps the last row.
        for (double[] row : decoder.get_IMU())
            sent.put(row[0], row);
        // Over 100 rows shows the recording ran for more than a few samples.
        assertTrue(rows.size() > 100);
        for (String[] row : rows) {
            // The CSV cell is parsed and looked up by exact double equality, so the written time
            // stamp must read back to the same value.
            double[] expected = sent.get(Double.parseDouble(row[from]));
            assertNotNull(row[from], expected);
            // Columns from + 1 to from + 13 are checked to 1e-9; the rest of a source's 17 columns
            // are not. With from 17, cells 18 to 30 are compared.
            for (int c = 1; c <= 13; c++) // acc, gyro, mag, ADX, baro
                assertEquals(expected[c], Double.parseDouble(row[from + c]), 1e-9);
        }
    }

    /** Both modules selected: both get Start and Stop, one RAW file holds a header of two sources and rows for each. */
    @Test
    public void recordsBothModulesToOneRawFile() throws Exception {
        List<byte[]> frames1 = new ArrayList<>();
        // MAC1 is tapped before open so frames1 holds every frame from the start; MAC2 was tapped
        // in setUp.
        tap(MAC1, frames1);
        open();
        chooseTrial();
        chooseModule(MAC1, 3, 1, 1);
        chooseModule(MAC2, 9, 1, 1);
        startRecording();
        assertEquals(Boolean.TRUE, TestSupport.sim(MAC1, "streaming"));
        assertEquals(Boolean.TRUE, TestSupport.sim(MAC2, "streaming"));
        pump(3000);
        stopRecording();
        assertEquals(Boolean.FALSE, TestSupport.sim(MAC1, "streaming"));
        assertEquals(Boolean.FALSE, TestSupport.sim(MAC2, "streaming"));
        recordEntity record = db.recordDao().getLastRecord();
        assertEquals("3,9,", record.getBody_location());
        List<String[]> rows = readRaw(new File(activity.getExternalFilesDir("RAW"), record.getRaw()));
        // Two sources of 17 give 34 columns.
        assertEquals(34, rows.get(0).length); // two sources of 17 columns, side by side per sample
        assertEquals(34, labels.length); // each source's label over its first column
        // Column 17 is the second source's first column, which must carry a label.
        assertFalse(labels[17].isEmpty());
        assertEquals(34, names.length);
        assertRowsMatch(rows, 0, frames1);
        assertRowsMatch(rows, 17, frames);
    }

    @Test
    public void recordsDoneTrialAgainReplacingItsRecords() throws Exception {
        open();
        chooseTrial();
        chooseModule(MAC2, 9, 1, 1);
        startRecording();
        // A short first recording, only there to be replaced.
        pump(1000);
        stopRecording();
        recordEntity first = db.recordDao().getLastRecord();
        File firstRaw = new File(activity.getExternalFilesDir("RAW"), first.getRaw());
        assertTrue(firstRaw.exists());
        // The trial is done, so Record asks before replacing; yes starts the new recording.
        activity.findViewById(R.id.btn_record).performClick(); // the trial is done: asked to replace
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        pump(2500);
        stopRecording();
        List<recordEntity> records = db.recordDao().getAllRecordsByTrialID(first.getTrial_id());
        // Exactly one record is left for the trial and the first RAW file is deleted.
        assertEquals(1, records.size());
        assertFalse(firstRaw.exists());
        assertTrue(new File(activity.getExternalFilesDir("RAW"), records.get(0).getRaw()).length() > 0);
        assertTrue(db.trialDao().getTrial(first.getTrial_id()).isDone());
    }

    @Test
    public void resumesInterruptedRecordingFromSplash() throws Exception {
        open();
        chooseTrial();
        chooseModule(MAC2, 9, 1, 1);
        startRecording();
        controller.pause().stop().destroy(); // the screen is gone, the service records on
        controller = null;
        // The third dash-separated part of the RAW name is parsed as the start time the
        // chronometer later measures from.
        long started = Long.parseLong(BSN_Service.getRawName().split("-")[2]);
        pump(2000);
        // The system row is marked logged in before the splash screen starts.
        db.sysDao().setLogin(true, "token", "", "", "", "", "", "");
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TestSupport.idle(1000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(RecordActivity.class, next).setup();
        activity = controller.get();
        // The trial chosen earlier is the only one in the database.
        assertEquals(db.trialDao().getAll_Trials().get(0).getName(), ((TextView) activity.findViewById(R.id.trial_selected)).getText().toString());
        Chronometer time = activity.findViewById(R.id.ble_time);
        time.getOnChronometerTickListener().onChronometerTick(time); // the shown duration runs from the RAW name's start time
        // The tick is fired by hand, and its text must equal the duration from the parsed start
        // time, formatted by PreferenceTools.
        assertEquals(PreferenceTools.milliToTime(PreferenceTools.showDuration(started)), time.getText().toString());
        stopRecording();
        assertFalse((Boolean) TestSupport.sim(MAC2, "streaming"));
        recordEntity record = db.recordDao().getLastRecord();
        // The record keeps the RAW name the service used while no screen was open.
        assertEquals(BSN_Service.getRawName(), record.getRaw());
        assertTrue(db.trialDao().getTrial(record.getTrial_id()).isDone());
    }

    /** A status request while the service records (a device screen opened) sets its type idle; the screen still opens with its user. */
    @Test
    public void opensWhileRecordingAfterAStatusRequest() throws Exception {
        open();
        chooseTrial();
        chooseModule(MAC2, 9, 1, 1);
        startRecording();
        controller.pause().stop().destroy();
        controller = null;
        // The status request is sent while recording goes on, with the second module's BleDevice.
        service.withIntent(new Intent("Service_GaitPro_Start").putExtra("bleDevice", BSN_Service.getModule(MAC2).getBleDevice())).startCommand(0, 2);
        pump(500);
        // Built with no intent, so no userId extra; the user's name must still appear.
        controller = Robolectric.buildActivity(RecordActivity.class).setup();
        assertEquals("Ada Walker", ((TextView) controller.get().findViewById(R.id.user_fullname)).getText().toString());
    }

    @Test
    public void refusesWithAlarms() throws Exception {
        open();
        TestSupport.idle(1000);
        // Nothing chosen yet: the first check to fail is the trial.
        activity.findViewById(R.id.btn_record).performClick();
        assertEquals(activity.getString(R.string.alarm_trial), alarm());
        chooseTrial();
        // With a trial but no module, the module alarm comes next.
        activity.findViewById(R.id.btn_record).performClick();
        assertEquals(activity.getString(R.string.alarm_module), alarm());

        chooseModule(MAC2, 9, 1, 1);
        answer(MAC2, 0xFE, 0x0D); // low power
        TestSupport.idle(100);
        assertEquals(activity.getString(R.string.alarm_vert_low_power), alarm());

        startRecording();
        // The error answer arrives during recording; pumping lets the stop commands through.
        answer(MAC2, 0xFE, 0x37); // IMU sensor error
        pump(1000);
        assertEquals(activity.getString(R.string.alarm_vert_sensor), alarm());
        assertEquals("Start", ((TextView) activity.findViewById(R.id.btn_record)).getText().toString());
        // The stop after the error keeps the one record made so far.
        assertEquals(1, db.recordDao().getAll().size()); // what was recorded is kept
    }

    @Test
    public void keepsRecordPreferences() {
        open();
        activity.findViewById(R.id.btn_config).performClick();
        View v = sheet("preference_dialogFragment").requireView();
        v.findViewById(R.id.sensor_mag).performClick(); // no magnetometer: its chart goes too
        v.findViewById(R.id.show_gr).performClick();
        v.findViewById(R.id.btn_save).performClick();
        TestSupport.idle(100);
        // Both chart frames whose boxes were cleared are hidden while the acc chart stays.
        assertEquals(View.GONE, activity.findViewById(R.id.frame_gr).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.frame_mg).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frame_acc).getVisibility());

        activity.findViewById(R.id.btn_config).performClick();
        v = sheet("preference_dialogFragment").requireView();
        assertFalse(((CheckBox) v.findViewById(R.id.sensor_mag)).isChecked());
        assertTrue(((CheckBox) v.findViewById(R.id.sensor_imu)).isChecked());
        assertFalse(((CheckBox) v.findViewById(R.id.show_gr)).isChecked());
        // Only the sensor box was clicked, yet its chart box is unchecked too, matching the frame
        // hidden above.
        assertFalse(((CheckBox) v.findViewById(R.id.show_mg)).isChecked());
        assertTrue(((CheckBox) v.findViewById(R.id.show_acc)).isChecked());
    }

    @Test
    public void choosesUserAndAddsTrial() {
        open();
        activity.findViewById(R.id.frame_user).performClick();
        // Row 0 is the only user, Ada Walker.
        row(sheet("selectUser_dialogFragment"), 0).performClick();
        TestSupport.idle(100);
        assertEquals(userId, db.sysDao().getSelected_user());
        assertEquals("Ada Walker", ((TextView) activity.findViewById(R.id.user_fullname)).getText().toString());

        activity.findViewById(R.id.frame_trial).performClick();
        sheet("selectUser_dialogFragment").requireView().findViewById(R.id.btn_add_trial).performClick();
        sheet("addTrial_dialogFragment").requireView().findViewById(R.id.btn).performClick();
        TestSupport.idle(100);
        trialEntity trial = db.trialDao().getTrial_last(userId);
        // Adding with the sheet's defaults gives "Trial 1" for a user with no trials.
        assertEquals("Trial 1", trial.getName());
        assertEquals("Trial 1", ((TextView) activity.findViewById(R.id.trial_selected)).getText().toString());
    }

    /** The user and trial sheets' search: filtering, done on a worker thread, changes the rows shown only when its result is published. */
    @Test
    public void searchSheetsChangeTheirRowsOnlyWhenTheFilterPublishes() throws Exception {
        open();
        userEntity user = new userEntity();
        user.newUser(0, 1, "Bo", "Lind", 315532800000L, 70, 180, "", null);
        db.userDao().addUser(user);
        for (String name : new String[]{"Walk", "Run"}) {
            trialEntity trial = new trialEntity();
            trial.newTrial(name, "", null, userId, null);
            db.trialDao().add(trial);
        }
        // performFiltering is protected on Filter; invoking it through Filter.class runs the
        // adapter's own filter.
        Method worker = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        worker.setAccessible(true);
        // This local array shadows the field frames; it holds view ids, not module frames.
        int[] frames = {R.id.frame_user, R.id.frame_trial};
        String[] queries = {"lind", "run"};
        for (int i = 0; i < 2; i++) {
            activity.findViewById(frames[i]).performClick();
            DialogFragment f = sheet("selectUser_dialogFragment");
            ListAdapter rows = ((ListView) f.requireView().findViewById(R.id.list)).getAdapter();
            // Filtering alone computes a result but does not publish it, so the count stays 2.
            worker.invoke(((Filterable) rows).getFilter(), queries[i]); // what the worker thread runs
            assertEquals(2, rows.getCount());
            ((TextView) f.requireView().findViewById(R.id.search)).setText(queries[i]); // here filtered and published at once
            // "lind" keeps only Bo Lind, so the match ignores case; "run" keeps only Run.
            assertEquals(1, rows.getCount());
            // Dismissed so the next round's sheet is the only one under the shared tag.
            f.dismiss();
            TestSupport.idle(100);
        }
    }

    @Test
    public void closesTheAddTrialSheetWhenRecreated() throws Exception {
        open();
        activity.findViewById(R.id.frame_trial).performClick();
        sheet("selectUser_dialogFragment").requireView().findViewById(R.id.btn_add_trial).performClick();
        sheet("addTrial_dialogFragment");
        // After recreate the add-trial sheet must be gone, not restored.
        controller.recreate();
        TestSupport.idle(100);
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("addTrial_dialogFragment"));

        // a process restore: the new process holds no PreferenceTools yet
        controller.get().findViewById(R.id.btn_config).performClick();
        TestSupport.idle(50);
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("preference_dialogFragment"));
        Bundle saved = new Bundle();
        // State is saved before the activity is destroyed, as the system does before a process
        // dies.
        controller.saveInstanceState(saved).pause().stop().destroy();
        Field pref = RecordActivity.class.getDeclaredField("mPref");
        pref.setAccessible(true);
        // mPref is static, so the first argument is null; clearing it stands for a fresh process.
        pref.set(null, null);
        // The same intent and the saved bundle rebuild the screen; the preference sheet must not
        // come back.
        controller = Robolectric.buildActivity(RecordActivity.class, controller.getIntent()).setup(saved);
        TestSupport.idle(100);
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("preference_dialogFragment"));
    }
}
