/*
 * Robolectric test that drives the real path to the device screen. setUp resets the database,
 * starts the stub server, seeds the system settings, scans from the dashboard, connects the module
 * through the BSN_Service it starts, and opens DeviceActivity from the module's row. The tests
 * then check the header fields, the survival of recreation, the calibration steps, the handling of
 * link drops, and the firmware download followed by the chunked update. ACK codes from the module
 * arrive through the EventBus subscriber into acks. tearDown closes the screens before the service
 * and the server.
 */
package com.britetra.GaitPro.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.TestSupport;
import com.britetra.GaitPro.Utility.BSN_Service;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.sysEntity;

import com.britetra.GaitPro.Connection.network.Provider;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.HW_interface;
import com.britetra.GaitPro.Utility.Module;
import com.clj.fastble.data.BleDevice;
import com.britetra.GaitPro.Utility.eventbus.Event_ACK;

import org.bribevik.android_3d_model_engine.view.ModelSurfaceView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.StubServer;

/** The device screen, opened from the dashboard row of a module connected through BSN_Service. */
@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {
    /**
     * MAC is the module that setUp connects; MAC2 is used only for the second module in the
     * link-drop test.
     */
    private static final String MAC = "D4:CA:6E:5A:10:01", MAC2 = "D4:CA:6E:5A:10:02";
    private StubServer server;
    private DeviceActivity screen;
    private Application app;
    private ServiceController<BSN_Service> service;
    private ActivityController<MainActivity> mainController;
    private ActivityController<DeviceActivity> screenController;

    @Before
    public void setUp() throws Exception {
        // The database is reset first, so each test starts with no rows left over from a previous
        // test.
        TestSupport.resetDatabase();
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        sysEntity sys = new sysEntity();
        sys.insertSystemSetting();
        AppDatabase.getInstance(app).sysDao().add(sys);
        // The calibration tests expect the node count "300" that this configuration produces.
        AppDatabase.getInstance(app).sysDao().setConfig(false, false, 0, true, true, true, true, true); // 300 calibration nodes
        // Registered before any activity is built, so ACKs sent during setUp are also collected.
        EventBus.getDefault().register(this);
        // The module list is static, so it is cleared to keep modules from an earlier test out of
        // the scan.
        BSN_Service.clearModules();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Permissions and the location provider are set up front, so no permission or location
        // request stops the scan flow.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // the dashboard scans, its row connects the module through the service, the row opens the device screen
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        // idle(1000) lets the scan results reach the list before its rows are searched.
        main.findViewById(R.id.btn_switch).performClick();
        TestSupport.idle(1000);
        RecyclerView rows = main.findViewById(R.id.list_device);
        View row = null;
        // The row is matched on its MAC text rather than its position, since more than one module
        // may be listed; the assertNotNull stops setup if the scan did not list the module.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (MAC.equals(((TextView) rows.getChildAt(i).findViewById(R.id.module_mac)).getText().toString()))
                row = rows.getChildAt(i);
        assertNotNull(row);
        row.findViewById(R.id.btn_connect).performClick();
        TestSupport.idle(400);
        // Robolectric records a started service instead of running it, so the captured intent is
        // used to build the service; startId 1 is this first command, and later tests send 2 and
        // 5.
        Intent connect = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(BSN_Service.class, connect).create().startCommand(0, 1);
        TestSupport.idle(3000);
        row.performClick();
        // The activity intent is captured and passed to buildActivity, so the screen receives the
        // same extras as in the app.
        Intent open = shadowOf(main).getNextStartedActivity();
        screenController = Robolectric.buildActivity(DeviceActivity.class, open).setup();
        screen = screenController.get();
        TestSupport.idle(100);
    }

    @After
    public void tearDown() {
        // the bus is static: the screens of this test stop listening
        screenController.pause().stop().destroy();
        mainController.pause().stop().destroy();
        // The service is destroyed after both screens, so they never outlive it.
        service.destroy();
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /**
     * JUnit builds a new instance for each test, so this list only holds ACKs from the current
     * test.
     */
    private final List<Integer> acks = new ArrayList<>();

    /**
     * MAIN delivery posts to the main looper, so codes appear only after TestSupport.idle runs it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ack(Event_ACK event) {
        acks.add(event.getCode());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsNameMacAndBattery() {
        // Opening the screen starts one more service command; it is delivered by hand as startId 2
        // so the module's status reaches the screen.
        Intent status = shadowOf(app).getNextStartedService();
        assertEquals("Service_GaitPro_Start", status.getAction());
        service.withIntent(status).startCommand(0, 2);
        TestSupport.idle(200);
        assertEquals("GaitPro", text(screen.getWindow().getDecorView(), R.id.gaitlab_name));
        assertEquals(MAC, text(screen.getWindow().getDecorView(), R.id.tracker_mac));
        // The battery level is formatted with the same string resource the screen uses, so the
        // check does not depend on the text of the translation.
        assertEquals(String.format(screen.getString(R.string.ble_battery), 96), text(screen.getWindow().getDecorView(), R.id.battery_tv));
    }

    @Test
    public void closesTheDeviceInfoSheetWhenRecreated() {
        // The sheet is open at recreation; afterwards the screen must still be alive and the sheet
        // must not be restored.
        screen.findViewById(R.id.btn_device_info).performClick();
        TestSupport.idle(200);
        screenController.recreate();
        TestSupport.idle(200);
        assertFalse(screenController.get().isFinishing());
        assertNull(screenController.get().getSupportFragmentManager().findFragmentByTag("deviceInfo_dialogFragment"));
    }

    @Test
    public void calibrationSteps1And2_backAsksThenStops() {
        View root = screen.getWindow().getDecorView();
        HW_interface hw = BSN_Service.getModule_HW(MAC);
        root.findViewById(R.id.btn_calibration).performClick(); // step 1: 62 0A, the module answers FF 59
        TestSupport.idle(100);
        assertEquals(screen.getString(R.string.gaitpro_calibration_title_step2), text(root, R.id.calibration_title));
        assertEquals("300", text(root, R.id.nodes));

        root.findViewById(R.id.btn_calibration).performClick(); // step 2: start streaming the magnetometer
        TestSupport.idle(2000);
        ViewGroup frame3d = root.findViewById(R.id.frame_3d);
        assertTrue(frame3d.isShown() && frame3d.getChildAt(0) instanceof ModelSurfaceView);
        // The count is read from the module's list, so "300/" plus the count shows the target next
        // to the points collected; more than 10 after two seconds shows that streaming runs.
        int points = hw.get_MagList_size();
        assertTrue(points > 10);
        assertEquals("300/" + points, text(root, R.id.nodes));

        screen.onBackPressed(); // asks first
        assertFalse(screen.isFinishing());
        // Only the confirmation dialog's yes button finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        TestSupport.idle(100);
        assertTrue(screen.isFinishing());
        assertTrue(acks.contains(73)); // the module acknowledged Stop
    }

    @Test
    public void calibrationStep3SendsOffsetsAndScales_moduleAcks_disconnected() {
        View root = screen.getWindow().getDecorView();
        root.findViewById(R.id.btn_calibration).performClick();
        TestSupport.idle(100);
        root.findViewById(R.id.btn_calibration).performClick();
        // Polls in one-second idles, up to 120 of them, until the button reads "Send", which marks
        // step 3.
        for (int i = 0; i < 120 && !"Send".equals(text(root, R.id.btn_calibration_tv)); i++)
            TestSupport.idle(1000);
        assertEquals(screen.getString(R.string.gaitpro_calibration_title_step3), text(root, R.id.calibration_title));
        // More than the 300-point target has been gathered before the offsets are sent.
        assertTrue(BSN_Service.getModule_HW(MAC).get_MagList_size() > 300);

        root.findViewById(R.id.btn_calibration).performClick(); // step 3: 62 64 + offsets and scales, FF 62
        TestSupport.idle(300);
        assertEquals(screen.getString(R.string.gaitpro_calibration_title_done), text(root, R.id.calibration_title));
        assertTrue(BSN_Application.getConnected_modules().isEmpty()); // the service disconnected it
    }

    /** Another module's link drop leaves the screen's device as it is. */
    @Test
    public void otherModulesLinkDrop_leavesTheScreensDevice() {
        // A second module is added to the service's list and connected with its own Connect
        // command, startId 5, so its link can be dropped on its own.
        BleDevice other = new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC2), "GaitPro");
        Module module = new Module();
        module.newBle(MAC2, other, 0);
        BSN_Service.getModules_list().add(module);
        service.withIntent(new Intent("Connect").putExtra("bleDevice", other)).startCommand(0, 5);
        TestSupport.idle(1000);
        BSN_Application.getBleManager().disconnect(other);
        TestSupport.idle(300);
        // The screen's static bleConnected must still name the first module after the other one
        // drops.
        assertEquals(MAC, DeviceActivity.bleConnected.getMac());
    }

    @Test
    public void calibrationWriteFailedByALinkDrop_freesTheButton() {
        View root = screen.getWindow().getDecorView();
        // The link is dropped before the click, so the calibration write fails.
        BSN_Application.getBleManager().disconnect(DeviceActivity.bleConnected);
        TestSupport.idle(300);
        root.findViewById(R.id.btn_calibration).performClick();
        TestSupport.idle(300);
        // The spinner is hidden and the label shown again, so the button can be pressed again.
        assertEquals(View.GONE, root.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_calibration_tv).getVisibility());
    }

    /** Logs in, offers this image on the server, shows the device info, downloads the image: the update sheet. */
    private View openUpdate(byte[] image) throws Exception {
        // Logs in synchronously through the retrofit service and stores the token, so the app's
        // own server calls run as this account.
        server.addAccount("ana@example.org", "secret1", "Ana", "Lund");
        String token = new Provider().getTService().Login("ana@example.org", "secret1", "m", "p", "d").execute().body().getToken();
        BSN_Application.getDB().sysDao().setToken(token);
        // The image is registered under the model shown in imu_model and the version joined by an
        // underscore, the same name under which it is later found on disk.
        server.addFirmware("Raptor.1_1.5.0", image);

        screen.findViewById(R.id.btn_device_info).performClick();
        TestSupport.idle(200);
        View info = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("deviceInfo_dialogFragment")).getDialog().getWindow().getDecorView();
        assertEquals("Raptor.1", text(info, R.id.imu_model));
        assertEquals("1.4.2", text(info, R.id.imu_firmware));
        assertEquals("2024-03-18", text(info, R.id.imu_date));
        assertEquals("GP5A1001", text(info, R.id.imu_serial));

        info.findViewById(R.id.btn_check_server).performClick();
        // waitFor polls for up to 5000 ms until the button turns to "Download", which shows that
        // the server offers a newer version.
        TestSupport.waitFor(() -> "Download".equals(text(info, R.id.btn_check_server)), 5000);
        assertEquals(String.format(screen.getString(R.string.module_update_available), "1.5.0"), text(info, R.id.update_desc));
        info.findViewById(R.id.btn_check_server).performClick();
        TestSupport.idle(100);
        View download = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("download_dialogFragment")).getDialog().getWindow().getDecorView();
        download.findViewById(R.id.btn_download).performClick();
        // "Continue" appears once the download has finished; the next click moves on to the update
        // sheet.
        TestSupport.waitFor(() -> "Continue".equals(text(download, R.id.btn_download)), 5000);
        download.findViewById(R.id.btn_download).performClick();
        TestSupport.idle(100);
        File firmware = new File(app.getExternalFilesDir("Firmware"), "Raptor.1_1.5.0");
        // A byte-for-byte comparison proves that the file on disk is exactly the offered image.
        assertArrayEquals(image, Files.readAllBytes(firmware.toPath()));

        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("update_dialogFragment")).getDialog().getWindow().getDecorView();
    }

    @Test
    public void deviceInfoShowsModelFirmwareDateSerial_firmwareIsDownloadedAndSentInChunks() throws Exception {
        // i*7 cut to a byte gives varied content, so a shifted or truncated file would fail the
        // comparison in openUpdate.
        byte[] image = new byte[1200];
        for (int i = 0; i < image.length; i++)
            image[i] = (byte) (i * 7);
        View update = openUpdate(image);
        update.findViewById(R.id.btn_update).performClick(); // chunks 0..3 (350, 350, 350, 150 bytes), each after the ACK, then 51 FF FE
        TestSupport.idle(500);
        assertEquals("75 %", text(update, R.id.progressPercent)); // the last ACK (chunk 3 of 4)
        // After the end packet the same button closes the sheet instead of starting a new
        // transfer.
        update.findViewById(R.id.btn_update).performClick(); // after the end packet the button closes the sheet
        TestSupport.idle(100);
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("update_dialogFragment"));
    }

    /** The sheet holds through the transfer; Stop sends no later chunk; a file that is gone sends nothing; a re-created sheet closes. */
    @Test
    public void firmwareUpdate_holdsUntilDone_stopEndsIt_missingFileSendsNothing() throws Exception {
        // Zero bytes are enough here, since only the chunk count is checked and not the content.
        View update = openUpdate(new byte[1200]);
        Dialog sheet = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("update_dialogFragment")).getDialog();
        update.findViewById(R.id.btn_update).performClick();
        // The main looper is stepped one task at a time to stop exactly at "25 %", the first of
        // four ACKs, while the next chunk is still on its way.
        while (!"25 %".equals(text(update, R.id.progressPercent)))
            shadowOf(Looper.getMainLooper()).runOneTask();
        // The sheet cannot be cancelled while a transfer is running.
        assertFalse(shadowOf(sheet).isCancelable()); // chunk 2 of 4 is on its way
        update.findViewById(R.id.btn_update).performClick(); // Stop
        TestSupport.idle(500);
        assertEquals(3, TestSupport.sim(MAC, "nextChunk")); // chunk 2 arrived, no later one

        // The downloaded file is deleted to test an update with no file on disk.
        assertTrue(new File(app.getExternalFilesDir("Firmware"), "Raptor.1_1.5.0").delete());
        update.findViewById(R.id.btn_update).performClick();
        TestSupport.idle(500);
        assertEquals(3, TestSupport.sim(MAC, "nextChunk")); // no end packet: nothing installed
        // The button returns to "Update", so the user can start the update again.
        assertEquals("Update", text(update, R.id.btn_update));

        ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("deviceInfo_dialogFragment")).dismiss();
        // Once the info sheet is dismissed, recreating the screen must not bring back the update
        // sheet.
        screenController.recreate();
        TestSupport.idle(100);
        assertNull(screenController.get().getSupportFragmentManager().findFragmentByTag("update_dialogFragment"));
    }
}
