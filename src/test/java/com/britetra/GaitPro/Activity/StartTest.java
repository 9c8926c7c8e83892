/*
 * Robolectric tests drive the app's start path, from the splash screen through login, registration
 * and a restart with a stored login to the main screen's tabs, against a StubServer and a freshly
 * reset Room database. Before each test, setUp resets the database, starts the server, takes the
 * database singleton and grants permissions; tearDown stops the server. The helpers read back what
 * the screens produce: the intent the splash launches, the current Snackbar text and the latest
 * dialog's title. storeLogin writes a logged-in settings row, so a screen starts as it would after
 * an earlier login. Asynchronous work is awaited through TestSupport.idle or TestSupport.waitFor
 * before anything is asserted.
 */
package com.britetra.GaitPro.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.britetra.GaitPro.Connection.network.Provider;
import com.britetra.GaitPro.Fragment.browser_fragment;
import com.britetra.GaitPro.Fragment.dashboard_fragment;
import com.britetra.GaitPro.Fragment.register_fragment;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.TestSupport;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.sysEntity;
import com.britetra.GaitPro.Utility.Room.entities.trialEntity;
import com.britetra.GaitPro.Utility.Room.entities.userEntity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

import backend.StubServer;
import okhttp3.OkHttpClient;

/** The start of the app: splash, login, register, restart, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Obtained in setUp and stopped in tearDown, so accounts added to it with addAccount serve one
     * test only.
     */
    private StubServer server;
    private AppDatabase db;

    @Before
    public void setUp() throws Exception {
        // The reset runs before getInstance below, so db is taken only after the database has been
        // emptied.
        TestSupport.resetDatabase();
        server = TestSupport.startServer();
        db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        TestSupport.grantPermissions();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the splash and returns the intent it starts. */
    private Intent splash() {
        // setup() drives the splash through create, start and resume. The idle then lets its
        // pending work run, after which the splash must have finished itself.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TestSupport.idle(1000);
        assertTrue(splash.isFinishing());
        // This is null if the splash started nothing, and callers dereference it, so such a splash
        // fails the test with a NullPointerException.
        return shadowOf(splash).getNextStartedActivity();
    }

    private static String snack(Activity a) {
        // Null means no Snackbar text view is in the window yet, which the waitFor conditions use
        // as "no answer so far".
        TextView t = a.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    private static String dialogTitle() {
        // This assumes a dialog has already been shown and has an R.id.title TextView; otherwise
        // the lookup or the cast throws.
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(R.id.title)).getText().toString();
    }

    private void storeLogin(String token, String mail) {
        // insertSystemSetting fills the entity's defaults before the row is added. setLogin then
        // marks it logged in with the given token and mail, fixed names and empty remaining
        // fields.
        sysEntity sys = new sysEntity();
        sys.insertSystemSetting();
        db.sysDao().add(sys);
        db.sysDao().setLogin(true, token, "Old", "User", "", "", "", mail);
    }

    @Test
    public void firstStart_storesDefaultsAndOpensLogin() {
        // With an empty database the splash goes to the login screen and stores the first-run
        // settings: first-run flag 1, sample period 10, logged out.
        Intent next = splash();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, db.sysDao().isFirstRun());
        assertEquals(10, db.sysDao().getSample_period());
        assertFalse(db.sysDao().isLogin());
    }

    @Test
    public void login_storesProfile_refusesWrongPasswordAndEmptyForm_replacesOtherAccount() throws Exception {
        // The server knows one account, but storeLogin records a different mail together with a
        // RAW file, a user and a trial, so logging in finds another account's data on the device.
        server.addAccount("ana@example.org", "secret1", "Ana", "Lund");
        storeLogin("old", "old@example.org");
        new File(RuntimeEnvironment.getApplication().getExternalFilesDir("RAW"), "a.bin").createNewFile();
        db.userDao().addUser(new userEntity());
        db.trialDao().add(new trialEntity());
        FragmentActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText mail = login.findViewById(R.id.et_mail), password = login.findViewById(R.id.et_password);
        View button = login.findViewById(R.id.btn_login);

        // With both fields empty the click only sets an error on each field.
        button.performClick();                                   // empty form
        assertNotNull(mail.getError());
        assertNotNull(password.getError());

        mail.setText("ana@example.org");
        password.setText("secret1");
        button.performClick();                                   // another account is stored: wipe first
        TestSupport.idle(500);
        // Because the stored mail differs from the typed one, the click opens the remove dialog
        // instead of finishing the login.
        DialogFragment remove = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("remove_dialogFragment");
        View seek = remove.getDialog().findViewById(R.id.seekBar);
        // The swipe is one gesture on the dialog's seek bar: down at its left padding, then a move
        // and an up at its full width, 50 ms apart. It confirms the wipe of users, trials, stored
        // mail and login flag.
        long t = SystemClock.uptimeMillis();
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seek.getPaddingLeft(), 5, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, seek.getWidth(), 5, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, seek.getWidth(), 5, 0));
        TestSupport.idle(500);
        assertEquals(0, db.userDao().getCount());
        assertEquals(0, db.trialDao().getCount());
        assertEquals("", db.sysDao().getMail());
        assertFalse(db.sysDao().isLogin());

        // With the old data gone, a wrong password now reaches the server, and its refusal appears
        // as the Snackbar text.
        password.setText("wrong1");
        button.performClick();
        TestSupport.waitFor(() -> snack(login) != null, 15000); // room for a slow first answer on a loaded machine
        assertEquals("Email or password is wrong.", snack(login));

        password.setText("secret1");
        button.performClick();
        // The correct password finishes the login screen, starts MainActivity and replaces the old
        // token and profile with those of the server's account.
        TestSupport.waitFor(login::isFinishing, 5000);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        sysEntity sys = db.sysDao().getPreference();
        assertTrue(sys.isLogin());
        assertNotEquals("old", sys.getToken());
        assertEquals("ana@example.org", sys.getUser_mail());
        assertEquals("Ana", sys.getUser_first_name());
        assertEquals("Lund", sys.getUser_last_name());
    }

    /** The login screen is left while the answer is on its way: the answer reaches no detached screen. */
    @Test
    public void login_screenLeftBeforeTheAnswer() throws Exception {
        server.addAccount("ana@example.org", "secret1", "Ana", "Lund");
        // The screen is destroyed right after the click, while the login call is still in flight.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.et_mail)).setText("ana@example.org");
        ((EditText) controller.get().findViewById(R.id.et_password)).setText("secret1");
        controller.get().findViewById(R.id.btn_login).performClick();
        controller.pause().stop().destroy();
        // Provider's static client is read by reflection only so the test can wait until its
        // dispatcher has no running call, that is, until the answer has come back.
        Field f = Provider.class.getDeclaredField("client");
        f.setAccessible(true);
        OkHttpClient client = (OkHttpClient) f.get(null);
        TestSupport.waitFor(() -> client.dispatcher().runningCallsCount() == 0, 15000);
        // A short idle lets any callback posted by that answer run; the destroyed screen must
        // still not have started another activity.
        TestSupport.idle(100);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void register_scannedLicenceIsRefusedByTheServer() throws Exception {
        FragmentActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        TestSupport.idle(500);
        // The register button on the login screen replaces the body with register_fragment before
        // the form is filled.
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.fm_body) instanceof register_fragment);
        ((EditText) login.findViewById(R.id.et_firstname)).setText("Ana");
        ((EditText) login.findViewById(R.id.et_lastname)).setText("Lund");
        ((EditText) login.findViewById(R.id.et_institute)).setText("Lab");
        ((EditText) login.findViewById(R.id.et_mobile)).setText("09123456789");
        ((EditText) login.findViewById(R.id.et_mail)).setText("ana@example.org");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        EditText licence = login.findViewById(R.id.et_license);

        licence.performClick();                                  // opens the barcode sheet
        TestSupport.idle(500);
        DialogFragment sheet = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("barcode_dialogFragment");
        DecoratedBarcodeView camera = sheet.getDialog().findViewById(R.id.camera);
        // a decoded frame arrives as the scanner's own decode message
        Field handler = com.journeyapps.barcodescanner.BarcodeView.class.getDeclaredField("resultHandler");
        // resultHandler is private in BarcodeView. The message it receives carries a QR Result
        // with no raw bytes or result points, wrapped in a BarcodeResult without source data.
        handler.setAccessible(true);
        ((android.os.Handler) handler.get(camera.getBarcodeView())).obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result("LIC-1234-5678-9012", null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        TestSupport.idle(500);
        // The decoded text lands in the licence field, closing the scan path without a camera.
        assertEquals("LIC-1234-5678-9012", licence.getText().toString());

        // The stub server refuses the key. The refusal shows as a Snackbar, and no login is
        // stored.
        login.findViewById(R.id.btn_register).performClick();
        TestSupport.waitFor(() -> snack(login) != null, 5000);
        assertEquals("The license key is not valid.", snack(login));
        assertFalse(db.sysDao().isLogin());
    }

    @Test
    public void restartWhileLoggedIn_refreshesToken_emptyTokenLogsOut() throws Exception {
        server.addAccount("ana@example.org", "secret1", "Ana", "Lund");
        // A token the server really issued is fetched through Provider's service and stored, so
        // the app starts as if it had been restarted while logged in.
        String token = new Provider().getTService().Login("ana@example.org", "secret1", "m", "p", "d").execute().body().getToken();
        storeLogin(token, "ana@example.org");

        Intent next = splash();
        // With a stored login the splash passes isStarted as true to the screen it launches.
        assertTrue(next.getExtras().getBoolean("isStarted"));
        Robolectric.buildActivity(MainActivity.class, next).setup();
        // MainActivity exchanges the stored token with the server, so the test waits until a
        // different token has been saved.
        TestSupport.waitFor(() -> !token.equals(db.sysDao().getToken()), 5000);
        assertTrue(db.sysDao().isLogin());

        // With a token the server does not hold, MainActivity clears the login and sends the app
        // back to the splash screen.
        db.sysDao().setToken("expired");
        Activity main = Robolectric.buildActivity(MainActivity.class, splash()).setup().get();
        TestSupport.waitFor(() -> !db.sysDao().isLogin(), 5000);
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainTabsOpenTheirFragments_recordNeedsUserAndModule() {
        // Only a login is stored: there is no user and no connected module.
        storeLogin("t", "ana@example.org");
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        // The dashboard is the first fragment shown. Each tab is then checked by fragment tag or
        // by the fragment in fm_body, with an idle after each switch.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fm_body) instanceof dashboard_fragment);
        nav.setSelectedItemId(R.id.nav_user);
        TestSupport.idle(500);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("users"));
        nav.setSelectedItemId(R.id.nav_report);
        TestSupport.idle(500);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("trials_list"));
        nav.setSelectedItemId(R.id.nav_device);
        TestSupport.idle(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fm_body) instanceof browser_fragment);
        nav.setSelectedItemId(R.id.nav_home);
        TestSupport.idle(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fm_body) instanceof dashboard_fragment);

        View record = main.findViewById(R.id.btn_record);
        // With no user the record button raises the alarm_user dialog. Once a user exists it
        // raises alarm_gaitpro instead, and neither case starts an activity.
        record.performClick();
        assertEquals(main.getString(R.string.alarm_user), dialogTitle());
        db.userDao().addUser(new userEntity());
        record.performClick();
        assertEquals(main.getString(R.string.alarm_gaitpro), dialogTitle());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
