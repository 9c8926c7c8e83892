package com.britetra.GaitPro;

import android.os.Looper;

import com.britetra.GaitPro.Connection.network.Provider;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.sysEntity;
import com.clj.fastble.BleManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import backend.StubServer;
import simdevice.GaitProModule;

import static org.robolectric.Shadows.shadowOf;

/** Shared test plumbing: a fresh database per test, the backend stand-in, looper time. */
public final class TestSupport {
    /**
     * Not instantiable; only static helpers.
     */
    private TestSupport() {
    }

    /**
     * AppDatabase keeps one static instance for the whole test JVM; each test gets a new
     * application, so the old instance is closed and dropped to start from an empty database.
     */
    public static void resetDatabase() throws Exception {
        // getDeclaredField ties this to the private field's name; if that field is renamed, it
        // throws NoSuchFieldException and every test that resets fails in setUp.
        Field f = AppDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        AppDatabase old = (AppDatabase) f.get(null);
        if (old != null)
            old.close();
        f.set(null, null);
    }

    /**
     * FileProvider keeps each authority's roots (the application's folders) in a static cache; each
     * test gets a new application with other folders, so the cache is emptied.
     */
    public static void resetFileProvider() throws Exception {
        Field f = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((java.util.Map<?, ?>) f.get(null)).clear();
    }

    /** Starts the backend stand-in on a free loopback port and points Provider at it. */
    public static StubServer startServer() throws Exception {
        StubServer server = new StubServer();
        // Port 0 asks for any free port. start returns the port it bound, and that port goes into
        // the URL.
        System.setProperty(Provider.SERVER_PROPERTY, "http://localhost:" + server.start(0) + "/");
        return server;
    }

    /** Grants what PreferenceTools.askPermission asks for, so Dexter answers at once. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.BLUETOOTH, android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Dexter keeps one static instance: a request an earlier test left open (its DexterActivity
     * never ran) would make every later askPermission refuse, so it is dropped.
     */
    public static void resetPermissions() throws Exception {
        Field f = com.karumi.dexter.Dexter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Makes the account ana@example.org on the stand-in, logs in through the app's Service and
     * stores that login in the settings row as login_fragment does. Returns the token.
     */
    public static String logIn(StubServer server) throws Exception {
        server.addAccount("ana@example.org", "secret1", "Ana", "Lund");
        String token = new Provider().getTService().Login("ana@example.org", "secret1", "m", "p", "d").execute().body().getToken();
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // A row is added only when there is none, so a test that already made one (as addTrial
        // does) still has a single settings row.
        if (db.sysDao().isFirstRun() == 0) {
            sysEntity sys = new sysEntity();
            sys.insertSystemSetting();
            db.sysDao().add(sys);
        }
        db.sysDao().setLogin(true, token, "Ana", "Lund", "", "", "", "ana@example.org");
        return token;
    }

    /** Runs the main looper for the given time (posted and delayed work, callbacks). */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds, letting background threads (HTTP calls,
     * AsyncTasks) finish in between; fails after the given real time.
     */
    public static void waitFor(java.util.function.BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // The deadline is wall-clock time, not looper time. Each pass moves the Robolectric clock
        // 50 ms but sleeps only 20 ms, so looper time runs ahead of real time.
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked before any idling, so a condition that already holds returns
        // without moving the clock.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in " + timeoutMillis + " ms");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep lets HTTP and AsyncTask threads make progress; idling alone would
            // not.
            Thread.sleep(20);
        }
    }

    /** Reads a field of the simulated module (the stand-in for the radio's far end). */
    public static Object sim(String mac, String field) throws Exception {
        // The cast assumes every entry is a GaitProModule. Null comes back both for an unknown MAC
        // and for a module that has the field set to null.
        Field f = BleManager.class.getDeclaredField("modulesInRange");
        f.setAccessible(true);
        for (Object m : (List<?>) f.get(BleManager.getInstance()))
            if (((GaitProModule) m).getMac().equals(mac)) {
                Field v = GaitProModule.class.getDeclaredField(field);
                v.setAccessible(true);
                return v.get(m);
            }
        return null;
    }
}
