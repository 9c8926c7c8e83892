/*
 * Drives MainActivity under Robolectric to check the dashboard. It covers the user, record and
 * RAW-storage counts, the website and mail buttons, the profile and preference dialogs, and the
 * Bluetooth module list through scan, connect, battery, disconnect and power-off. setUp clears the
 * database and permissions, starts a StubServer, logs in against it and enables GPS. Each test
 * then arranges its data and builds the activity through main(), so the dashboard reads that state
 * when it is created. Dialogs are looked up by fragment tag after idling the looper, and module
 * rows by the MAC stored in each row's tag.
 */
package com.britetra.GaitPro.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.GaitPro.Activity.MainActivity;
import com.britetra.GaitPro.Activity.SplashScreenActivity;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.TestSupport;
import com.britetra.GaitPro.Utility.BSN_Service;
import com.britetra.GaitPro.Utility.Constant;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.recordEntity;
import com.britetra.GaitPro.Utility.Room.entities.sysEntity;
import com.britetra.GaitPro.Utility.Room.entities.userEntity;
import com.clj.fastble.BleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.StubServer;

/** The dashboard of MainActivity: counts, profile, preferences, links and the module list. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Started fresh for every test and stopped in tearDown, so no server state carries into the
     * next test.
     */
    private StubServer server;
    private AppDatabase db;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Database and permissions are reset before anything else, so each test sees only what it
        // arranges itself.
        TestSupport.resetDatabase();
        TestSupport.resetPermissions();
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        db = AppDatabase.getInstance(app);
        TestSupport.logIn(server);
        // GPS is reported as enabled by the shadow LocationManager for the whole test, so
        // location-provider checks do not block the dashboard.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The module list is static on BSN_Service and outlives a single test, so it is emptied
        // here; otherwise modules scanned in one test would appear in the next.
        BSN_Service.getModules_list().clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds and fully starts a new MainActivity. Call it only after arranging database rows,
     * files and permissions, because the counts are read during setup.
     */
    private FragmentActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Idles the main looper for 300 ms so the dialog a click just showed is committed, then finds
     * it by tag; the cast result is null if no fragment has that tag.
     */
    private static DialogFragment dialog(FragmentActivity a, String tag) {
        TestSupport.idle(300);
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void showsCountsAndRawSize_opensWebsiteAndMail() throws Exception {
        TestSupport.grantPermissions();
        userEntity user = new userEntity();
        // One user and one record make both counts read "1".
        user.newUser(0, 1, "Ada", "Lovelace", 315532800000L, 70, 180, "", null);
        db.userDao().addUser(user);
        recordEntity record = new recordEntity();
        record.newRecord(db.userDao().lastUser(), 0, "0,", "1-1-1000-10", 100, 5000L);
        db.recordDao().add(record);
        // A 3 * 1024 = 3072-byte file in the RAW folder must show as "3 KB", so storage is
        // reported in kilobytes of 1024 bytes.
        try (FileOutputStream out = new FileOutputStream(new File(app.getExternalFilesDir("RAW"), "r.bin"))) {
            out.write(new byte[3 * 1024]);
        }
        FragmentActivity main = main();
        assertEquals("1", ((TextView) main.findViewById(R.id.count_users)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.count_records)).getText().toString());
        assertEquals("3 KB", ((TextView) main.findViewById(R.id.count_storage)).getText().toString());

        main.findViewById(R.id.btn_website).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().startsWith("https://"));
        main.findViewById(R.id.btn_mail).performClick();
        // The mail button starts a chooser, so the mailto intent is read from the chooser's
        // EXTRA_INTENT rather than from the started intent itself.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void profileIsUpdatedOnTheServer_thenLogsOut() throws Exception {
        TestSupport.grantPermissions();
        FragmentActivity main = main();
        main.findViewById(R.id.frame_profile).performClick();
        DialogFragment profile = dialog(main, "profile_dialogFragment");
        View v = profile.getView();
        // The address comes from the account the login fetched; no field in this test sets it.
        assertEquals("ana@example.org", ((EditText) v.findViewById(R.id.et_mail)).getText().toString());
        ((EditText) v.findViewById(R.id.et_firstname)).setText("Anna");
        ((EditText) v.findViewById(R.id.et_institute)).setText("Gait Lab");
        ((EditText) v.findViewById(R.id.et_bio)).setText("Physio");
        ((EditText) v.findViewById(R.id.et_mobile)).setText("09123456789");
        v.findViewById(R.id.btn_save).performClick();
        // Saving goes to the server first and the dialog closes only after the answer, so the test
        // polls up to 5 s for it to dismiss before checking the toast and the stored preference
        // row.
        TestSupport.waitFor(() -> profile.getDialog() == null, 5000);
        assertEquals("Profile updated.", ShadowToast.getTextOfLatestToast());
        sysEntity sys = db.sysDao().getPreference();
        assertEquals("Anna", sys.getUser_first_name());
        // The last name was not edited, so it keeps the value the login stored.
        assertEquals("Lund", sys.getUser_last_name());
        assertEquals("Gait Lab", sys.getUser_institute());
        assertEquals("Physio", sys.getUser_biography());
        assertEquals("09123456789", sys.getUser_mobile());

        main.findViewById(R.id.frame_profile).performClick();
        // The profile dialog is reopened because saving dismissed it; its logout clears the login
        // flag, finishes MainActivity and starts SplashScreenActivity.
        dialog(main, "profile_dialogFragment").getView().findViewById(R.id.btn_logout).performClick();
        assertFalse(db.sysDao().isLogin());
        assertTrue(main.isFinishing());
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void preferencesStoreSwitchesChartsAndCalibrationNodes() {
        TestSupport.grantPermissions();
        FragmentActivity main = main();
        main.findViewById(R.id.btn_config).performClick();
        View v = dialog(main, "preference_dialogFragment").getView();
        // Each switch is toggled once by a click from its default, and both jalali calendar and
        // always-on end up true.
        v.findViewById(R.id.switch_jalali).performClick();
        v.findViewById(R.id.switch_light).performClick();
        ((CheckBox) v.findViewById(R.id.show_gr)).setChecked(false);
        ((CheckBox) v.findViewById(R.id.show_baro)).setChecked(false);
        // The node seek bar opens at 3, and its maximum is saved as
        // Constant.Calibration_Nodes.length - 1, so progress is stored as an index into that
        // array.
        SeekBar nodes = v.findViewById(R.id.seekBar_calibration_nodes);
        assertEquals(3, nodes.getProgress());
        nodes.setProgress(nodes.getMax());                       // the last node count offered
        v.findViewById(R.id.btn_save).performClick();

        sysEntity sys = db.sysDao().getPreference();
        assertTrue(sys.isJalali_calendar());
        assertTrue(sys.isDisplay_alwaysOn());
        // Charts that were not unticked keep their default of shown.
        assertTrue(sys.isShow_acc() && sys.isShow_mg() && sys.isShow_adx());
        assertFalse(sys.isShow_gr() || sys.isShow_baro());
        assertEquals(Constant.Calibration_Nodes.length - 1, sys.getCalibration_nodes());
    }

    @Test
    public void bluetoothSwitchScansModules_connectShowsStateAndBattery_disconnectAndPowerOff() throws Exception {
        FragmentActivity main = main();                          // permissions not granted yet
        RecyclerView list = main.findViewById(R.id.list_device);
        SwitchCompat bluetooth = main.findViewById(R.id.btn_switch);
        // Without permissions the switch shows a toast, stays off and scans nothing.
        bluetooth.performClick();
        TestSupport.idle(1000);
        assertEquals("Problem in Bluetooth Permission ...", ShadowToast.getTextOfLatestToast());
        assertFalse(bluetooth.isChecked());
        assertEquals(0, list.getChildCount());

        TestSupport.grantPermissions();                          // the user grants; Dexter reports back
        Intent dexter;
        // Drains every activity the permission request started and builds each one with its
        // intent, so the grant is reported back before the switch is tried again.
        while ((dexter = shadowOf(main).getNextStartedActivity()) != null)
            Robolectric.buildActivity(Class.forName(dexter.getComponent().getClassName()).asSubclass(android.app.Activity.class), dexter).setup();
        bluetooth.performClick();
        TestSupport.idle(1000);
        // With permissions the scan fills exactly two rows.
        assertEquals(2, list.getChildCount());
        assertTrue(list.getChildAt(0).findViewById(R.id.module_mac).isShown());   // a scanned row tells its module

        // Rows are found again by MAC tag after each action, because the adapter may rebind or
        // reorder its child views.
        String mac = (String) list.getChildAt(0).getTag(), other = (String) list.getChildAt(1).getTag();
        row(list, mac).findViewById(R.id.btn_connect).performClick();
        TestSupport.idle(500);
        // The connect button does not connect by itself; it starts BSN_Service with action
        // Connect. The test runs that intent through one ServiceController, using start ids 1 to 4
        // over the whole test.
        Intent connect = shadowOf(app).getNextStartedService();
        assertEquals("Connect", connect.getAction());
        ServiceController<BSN_Service> service = Robolectric.buildService(BSN_Service.class, connect).create().startCommand(0, 1);
        TestSupport.idle(3000);
        assertEquals("Disconnect", ((TextView) row(list, mac).findViewById(R.id.btn_connect)).getText().toString());

        Intent status = shadowOf(app).getNextStartedService();   // the configured module is asked for its status
        assertEquals("Service_GaitPro_Start", status.getAction());
        // Delivering the status request to the same service instance brings in the module status
        // that holds the battery level.
        service.withIntent(status).startCommand(0, 2);
        TestSupport.idle(500);                                   // the module's status carries its battery
        assertEquals(View.VISIBLE, row(list, mac).findViewById(R.id.frame_battery).getVisibility());
        assertTrue(((TextView) row(list, mac).findViewById(R.id.battery_percent)).getText().toString().matches("\\d+%"));

        row(list, mac).findViewById(R.id.btn_connect).performClick();    // disconnect
        TestSupport.idle(500);
        // Disconnect is checked at the BleManager level, where no device may stay connected.
        assertTrue(BleManager.getInstance().getAllConnectedDevice().isEmpty());
        assertEquals(main.getString(R.string.connect), ((TextView) row(list, mac).findViewById(R.id.btn_connect)).getText().toString());
        assertFalse(row(list, mac).findViewById(R.id.frame_battery).isShown());   // no stale battery level

        row(list, mac).findViewById(R.id.btn_connect).performClick();    // connect again, then power off
        TestSupport.idle(500);
        // Each loop below skips other started services until it reaches the next Connect intent.
        Intent again;
        while (!"Connect".equals((again = shadowOf(app).getNextStartedService()).getAction()));
        service.withIntent(again).startCommand(0, 3);
        TestSupport.idle(3000);
        // After reconnecting, exactly one device is connected.
        assertEquals(1, BleManager.getInstance().getAllConnectedDevice().size());
        row(list, mac).findViewById(R.id.btn_power).performClick();
        TestSupport.idle(1000);
        // Power-off drops the connection, removes the module from BSN_Service and removes its row,
        // so row() returns null for that MAC.
        assertTrue(BleManager.getInstance().getAllConnectedDevice().isEmpty());
        assertNull(BSN_Service.getModule(mac));
        assertNull(row(list, mac));

        // The other module now has the powered-off module's row: connected, it shows none of that one's battery level.
        row(list, other).findViewById(R.id.btn_connect).performClick();
        TestSupport.idle(500);
        while (!"Connect".equals((again = shadowOf(app).getNextStartedService()).getAction()));
        // Start id 4 follows ids 1, 2 and 3, which were already used on this service.
        service.withIntent(again).startCommand(0, 4);
        TestSupport.idle(3000);
        assertEquals("Disconnect", ((TextView) row(list, other).findViewById(R.id.btn_connect)).getText().toString());
        // The reused row must hide the battery frame, since this module has not reported a level
        // yet.
        assertFalse(row(list, other).findViewById(R.id.frame_battery).isShown());
    }

    /**
     * Linear search over the attached children for the row tagged with this MAC. It returns null
     * when none matches, and the power-off check relies on that.
     */
    private static View row(RecyclerView list, String mac) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (mac.equals(list.getChildAt(i).getTag()))
                return list.getChildAt(i);
        return null;
    }
}
