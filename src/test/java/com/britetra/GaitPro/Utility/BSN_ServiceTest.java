package com.britetra.GaitPro.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.britetra.GaitPro.TestSupport;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.recordEntity;
import com.britetra.GaitPro.Utility.Room.entities.sysEntity;
import com.britetra.GaitPro.Utility.Room.entities.trialEntity;
import com.britetra.GaitPro.Utility.eventbus.Event_ACK;
import com.britetra.GaitPro.Utility.eventbus.Event_data;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** BSN_Service driving a simulated module from connect to a saved live record. */
@RunWith(RobolectricTestRunner.class)
public class BSN_ServiceTest {
    private static final String MAC = "D4:CA:6E:5A:10:01";
    private final List<Integer> acks = new ArrayList<>();
    private int dataEvents;
    private Application app;
    private ServiceController<BSN_Service> service;
    private int startId;

    @Subscribe
    public void onAck(Event_ACK e) {
        acks.add(e.getCode());
    }

    @Subscribe
    public void onData(Event_data e) {
        if (MAC.equals(e.getModuleMac()))
            dataEvents++;
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        // The module list is static and outlives each test, so it is emptied before the next test
        // connects.
        BSN_Service.clearModules();
        app = RuntimeEnvironment.getApplication();
        // The default EventBus is process-wide. Unregistering in tearDown keeps an old test object
        // from counting a later test's events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** Hands the service an intent, as the system does for startService. */
    private void start(Intent intent) {
        // Each command gets a new start id, as the system gives each startService.
        service.withIntent(intent).startCommand(0, ++startId);
    }

    /** The intents the service started on itself (BTN_LIVE_STOP after the module's stop ACK). */
    private void startPending() {
        Intent intent;
        // getNextStartedService removes what it returns. The loop also delivers intents started
        // while handling earlier ones.
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            start(intent);
    }

    /** RecordActivity.modules_cmd: the command goes to every selected module. */
    private void modulesCmd(boolean startCmd) {
        for (Module module : BSN_Service.getModules_list_selected())
            BleManager.getInstance().write(module.getBleDevice(), "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                    "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
                    startCmd ? module.getHw_interface().Start(false) : module.getHw_interface().Stop(), false,
                    new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                            // Thrown from the callback while the looper idles, so a failed write
                            // fails the test there.
                            throw new AssertionError(exception.getDescription());
                        }
                    });
        // Gives the write and the module's answer time to arrive before the caller checks acks.
        TestSupport.idle(100);
    }

    /** A settings row and a trial of user 3; returns the trial's id. */
    private int addTrial(AppDatabase db) {
        sysEntity sys = new sysEntity();
        sys.insertSystemSetting();
        db.sysDao().add(sys);
        trialEntity trial = new trialEntity();
        // The trial belongs to user 3, the same user the raw names start with.
        trial.newTrial("walk", "", null, 3, null);
        db.trialDao().add(trial);
        // The id is read back because Room assigns it on insert.
        return db.trialDao().getTrial_last(3).getId();
    }

    /** dashboard_fragment's Connect; the module is not in modulesList (as after Bluetooth was off). */
    private Module connect() {
        BleManager.getInstance().enableBluetooth(); // dashboard_fragment's Bluetooth switch
        BleDevice device = new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC), "GaitPro");
        Bundle bundle = new Bundle();
        bundle.putParcelable("bleDevice", device);
        Intent connect = new Intent(app, BSN_Service.class).putExtras(bundle);
        connect.setAction("Connect");
        // create() runs onCreate only. onStartCommand with the Connect intent comes from start().
        service = Robolectric.buildService(BSN_Service.class, connect).create();
        start(connect);
        // Looper time for the connection and the config exchange that sets Sample_period.
        TestSupport.idle(2000);
        return BSN_Service.getModule(MAC);
    }

    /** RecordActivity: Start to the selected module; on its ACK (70) the RAW file and LIVE_START. */
    private File startLive(Module module, String rawName) throws Exception {
        module.setSelected(true);
        modulesCmd(true);
        // The ACK must already have arrived during modulesCmd's idle.
        assertTrue(acks.contains(70));
        File raw = new File(app.getExternalFilesDir("RAW"), rawName);
        // createNewFile is false for an existing file. The millisecond time in the name keeps it
        // new. The file must exist before LIVE_START.
        assertTrue(raw.createNewFile());
        Bundle live = new Bundle();
        live.putString("rawName", rawName);
        live.putLong("rawTime", SystemClock.elapsedRealtime());
        Intent liveStart = new Intent(app, BSN_Service.class).putExtras(live);
        liveStart.setAction("LIVE_START");
        start(liveStart);
        return raw;
    }

    /** The rows Storage reads back from a RAW file. */
    private static List<double[]> rows(File raw) {
        Storage storage = new Storage();
        try {
            storage.File_Bin2String(Files.readAllBytes(raw.toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return storage.Get_String_Data();
    }

    @Test
    public void connectRecordLiveAndSaveTheRecord() throws Exception {
        AppDatabase db = BSN_Application.getDB();
        int trialId = addTrial(db);
        Module module = connect();
        assertEquals(2, module.getBle_status());
        assertEquals(17, HW_interface.PARAM_COUNT);
        assertEquals(10, module.getHw_interface().Sample_period, 0);
        assertEquals(10, BSN_Service.getHW().Sample_period, 0);
        assertTrue(db.sysDao().getPreference().isSensor_barometer());

        // The name is user-trial-time-period, and the last part matches the 10 ms Sample_period.
        String rawName = "3-" + trialId + "-" + System.currentTimeMillis() + "-10";
        File raw = startLive(module, rawName);
        // Waits in real time because the file is written off the main thread.
        TestSupport.waitFor(() -> raw.length() > 70000, 30000);

        // Stop, a moment later: the module's ACK (73) makes the service stop and save the record
        TestSupport.idle(200);
        modulesCmd(false);
        // The stop ACK makes the service start BTN_LIVE_STOP on itself. That save runs only once
        // this delivers it.
        startPending();
        assertTrue(acks.contains(730));
        assertTrue(dataEvents > 10);

        List<recordEntity> records = db.recordDao().getAll();
        assertEquals(1, records.size());
        assertEquals(rawName, records.get(0).getRaw());
        assertEquals(trialId, records.get(0).getTrial_id());
        assertEquals("2,", records.get(0).getBody_location());
        assertTrue(db.trialDao().getTrial(trialId).isDone());
        // The default is true, so a missing key also fails.
        assertFalse(app.getSharedPreferences("record_preference", 0).getBoolean("isRecording", true));

        // every row the module's decoder made reaches the file, the last ones after the stop too
        int decoded = module.getHw_interface().get_IMU().size();
        TestSupport.waitFor(() -> rows(raw).size() == decoded, 5000);
        // the RAW file reads back: one module, 17 columns, time steps of the period, 1 g at rest
        List<double[]> rows = rows(raw);
        assertTrue(rows.size() > 500);
        int gaps = 0;
        for (int i = 1; i < rows.size(); i++) {
            double step = rows.get(i)[0] - rows.get(i - 1)[0];
            // Every step is a positive multiple of the 10 ms period; larger steps are counted
            // separately.
            assertTrue(step > 0 && step % 10 == 0);
            if (step > 10)
                gaps++;
            assertEquals(17, rows.get(i).length);
            double[] r = rows.get(i);
            // At rest the acceleration columns 1 to 3 have a norm of 1 g, within 0.2.
            assertEquals(1.0, Math.sqrt(r[1] * r[1] + r[2] * r[2] + r[3] * r[3]), 0.2);
        }
        // a row decoded while the writer drains Storage is parked, not dropped
        assertEquals(0, gaps);
    }

    @Test
    public void aServiceDestroyedWhileRecordingSavesTheRecordOnce() throws Exception {
        AppDatabase db = BSN_Application.getDB();
        // a name with more numeric runs than the four saveRecord reads
        String rawName = "3-" + addTrial(db) + "-" + System.currentTimeMillis() + "-10-2";
        startLive(connect(), rawName);
        // Destroyed mid-recording, the service must already have cleared isRecording.
        service.destroy();
        assertFalse(app.getSharedPreferences("record_preference", 0).getBoolean("isRecording", true));

        // restarted (sticky), then a stop
        service = Robolectric.buildService(BSN_Service.class).create();
        start(new Intent(app, BSN_Service.class).setAction("BTN_LIVE_STOP"));
        List<recordEntity> records = db.recordDao().getAll();
        assertEquals(1, records.size());
        assertEquals(rawName, records.get(0).getRaw());
        // The rate comes from the fourth numeric run (10); the extra "-2" is not read.
        assertEquals(10, records.get(0).getSample_rate());
    }
}
