package com.britetra.GaitPro.Utility;

import android.app.Application;

import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;

import java.util.List;

/**
 * The application: sets up BLE and gives every screen the BLE manager, the database and the
 * connected modules.
 */
public class BSN_Application extends Application {
    private static BSN_Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before BleManager.init and before any screen runs, so getDB gets a real context once
        // the app is up.
        instance = this;
        BleManager.getInstance().init(this);
    }

    public static BleManager getBleManager() {
        return BleManager.getInstance();
    }

    public static AppDatabase getDB() {
        return AppDatabase.getInstance(instance);
    }

    /** Dates are shown in the Jalali calendar when the stored preference says so. */
    public static boolean isJalali() {
        return getDB().sysDao().isJalali();
    }

    /** Every module the phone is linked to, in connection order. */
    public static List<BleDevice> getConnected_modules() {
        return getBleManager().getAllConnectedDevice();
    }

    /** The first connected module, or null when none is connected. */
    public static BleDevice getConnected_GaitPro() {
        List<BleDevice> modules = getConnected_modules();
        // Null when nothing is connected, so callers must check before using the module.
        return modules.isEmpty() ? null : modules.get(0);
    }
}
