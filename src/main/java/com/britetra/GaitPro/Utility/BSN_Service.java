/*
 * Runs as a started Android service that handles the BLE side of the app. It connects sensor
 * modules and negotiates the MTU, subscribes to each module's notify characteristic, and turns
 * every parsed notification into EventBus events. Control arrives as Intent actions in
 * onStartCommand. "Connect" starts the connect, MTU, notify and IMU-config chain, "LIVE_START"
 * starts an AsyncModules task and sets the recording flag, and the stop actions save a record to
 * the Room database before clearing that flag. Module state is held in static fields with static
 * getters, because onBind returns null and other classes cannot bind. The recording flag is also
 * kept in shared preferences, and the stop paths check that copy and clear it after saving, so a
 * later stop request that finds it false skips saving.
 */
package com.britetra.GaitPro.Utility;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.Async.AsyncModules;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.recordEntity;
import com.britetra.GaitPro.Utility.eventbus.Event_ACK;
import com.britetra.GaitPro.Utility.eventbus.Event_accConfig;
import com.britetra.GaitPro.Utility.eventbus.Event_battery;
import com.britetra.GaitPro.Utility.eventbus.Event_calibration;
import com.britetra.GaitPro.Utility.eventbus.Event_captureStatus;
import com.britetra.GaitPro.Utility.eventbus.Event_connectionBle;
import com.britetra.GaitPro.Utility.eventbus.Event_data;
import com.britetra.GaitPro.Utility.eventbus.Event_deviceInfo;
import com.britetra.GaitPro.Utility.eventbus.Event_firmwareUpdate;
import com.britetra.GaitPro.Utility.eventbus.Event_samplePeriod_config;
import com.britetra.GaitPro.Utility.eventbus.Event_sd;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;

public class BSN_Service extends Service implements BSN_BroadcastReceiver.BroadcastListener {
    public String TAG = BSN_Service.class.getSimpleName();

    public static boolean isRunning = false;
    /**
     * Status code of the previous notification from any module, shared across all modules. It is
     * set after each parsed packet and read only to skip a repeated BAD_COMMUNICATION.
     */
    public static int lastStatus = 0;

    private Context mContext;
    //BLE
    public static List<Module> modulesList = new ArrayList<>();

    //Notify
    private NotificationManagerCompat notificationManager;
    /**
     * Set to 0 by makeNotification_trackerLive and to 5 by makeNotification_moduleConnected and
     * resetValues. Other classes read it through getRecordType, and it holds 4 until one of those
     * runs.
     */
    private static int recordType = 4;

    private BSN_BroadcastReceiver mBSN_BroadcastReceiver;

    /**
     * This in-memory copy decides whether GET_DATA packets are posted as Event_data. The stop and
     * error paths instead read the copy stored in shared preferences through getRecording, which
     * survives a service restart.
     */
    private boolean isRecording = false;
    private long rawTime = 0;
    /**
     * Rebuilt for each live session in modulesCallbacks.onPreExecute, holding the HW_interface of
     * every connected module.
     */
    private Storage mStorage;
    /**
     * Name of the current live recording, passed in by LIVE_START. saveRecord reads four digit
     * runs from it, so a name with fewer runs makes saving throw.
     */
    private static String rawName = "";
    private static int trial_id = 0;
    /**
     * Last MTU reported by onMtuChanged. The field is static, so with several modules it holds the
     * value from whichever one negotiated last.
     */
    private static int MTU = 0;

    /**
     * Task started by LIVE_START and cancelled in saveRecord. It stays null if no LIVE_START
     * reached this service instance, for example after a restart that still finds the stored flag
     * set.
     */
    private AsyncModules mAsyncModules;
    private static boolean isAllowDraw = false;
    private static int battery = 0;

    //Connection
    private HashMap<String, Integer> selectedModules_status = new HashMap<>();

    //IMU config
    private static double[] IMU_CONFIG = new double[15];

    /**
     * Global interface, separate from the per-module ones in modulesList. It builds the status
     * command and the IMU config command and holds the sample rate, while incoming packets are
     * parsed by each module's own instance.
     */
    private static HW_interface mHW_interface;
    private static int Notification_LIVE = 1;

    public static List<Module> getModules_list() {
        return modulesList;
    }

    /**
     * Counts the modules that are both selected and at BLE status 2, then counts how many of those
     * have the given module status. Example: with 3 such modules and 2 matching, 2 != 3 gives
     * false. With no such module both counts are 0, so the result is true.
     */
    public static boolean checkModules_status(int status) {
        int total = (int) getModules_list().stream().filter(module -> module.getBle_status() == 2 && module.isSelected()).count();
        int count = (int) modulesList.stream().filter(module -> module.getBle_status() == 2 && module.isSelected() && module.getModule_status() == status).count();
        Log.e("checkModules_status", "total:" + total + " - count:" + count);
        return count == total;
    }

    public static void clearModules() {
        modulesList = new ArrayList<>();
    }

    /**
     * Maps modules to their BleDevice in list order, keeping only selected modules when the flag
     * is true. Each call collects into a new list, so adding to or removing from the result does
     * not change modulesList.
     */
    public static List<BleDevice> getModules_ble_list(boolean selectedModules) {
        if (selectedModules)
            return modulesList.stream().filter(Module::isSelected).map(Module::getBleDevice).collect(Collectors.toList());
        else
            return modulesList.stream().map(Module::getBleDevice).collect(Collectors.toList());
    }

    public static List<Module> getModules_list_selected() {
        return modulesList.stream().filter(Module::isSelected).collect(Collectors.toList());
    }

    public static String getRawName() {
        return rawName;
    }

    public static int getMTU() {
        return MTU;
    }

    public static void setMTU(int v) {
        MTU = v;
    }

    public static int getRecordType() {
        return recordType;
    }

    /**
     * Returning null means the service can only be started, not bound. Everything it shares goes
     * through its static members and EventBus.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds a fresh global HW_interface without the IMU coefficients, then registers one receiver
     * for adapter state changes and ACL disconnects. The listener is attached after registration,
     * and onDestroy unregisters the same instance.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        HW_init(false);
        IntentFilter[] filter = {new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED)};
        // The assignment inside the call makes both filters share one receiver object, which a
        // single unregisterReceiver call in onDestroy then removes.
        registerReceiver(mBSN_BroadcastReceiver = new BSN_BroadcastReceiver(), filter[0]);
        registerReceiver(mBSN_BroadcastReceiver, filter[1]);
        mBSN_BroadcastReceiver.setOn_BroadcastListener(this);
    }

    /**
     * The preference is written before the field is set. apply changes the in-memory preferences
     * at once, so a getRecording call right after sees the new value. On false, every module's
     * module status is reset to 0, selected or not.
     */
    private void setRecording(boolean status) {
        Log.e(TAG, "setRecording: " + status);
        getSharedPreferences("record_preference", MODE_PRIVATE).edit().putBoolean("isRecording", status).apply();
        isRecording = status;

        if (!status) {
            getModules_list().forEach(module -> module.setModule_status(0));
        }
    }

    /**
     * Reads the stored flag rather than the field, defaulting to false when nothing is stored.
     * After the service is restarted, this still reports a recording that was running before.
     */
    private boolean getRecording() {
        boolean status = getSharedPreferences("record_preference", MODE_PRIVATE).getBoolean("isRecording", false);
        Log.e(TAG, "getRecording: " + status);
        return status;
    }

    /**
     * Sets the context and notification manager on every call, then dispatches on the action. A
     * null intent, a null action or an unknown action does nothing further. START_STICKY asks the
     * system to restart the service after it is killed, and such a restart can deliver a null
     * intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isRunning = true;
        mContext = BSN_Service.this;
        notificationManager = NotificationManagerCompat.from(BSN_Service.this);
        if (intent != null && intent.getAction() != null)
            switch (intent.getAction()) {
                case "Connect": {
                    Log.e("onStartCommand", "getAction => Connect");
                    final BleDevice mBleDevice = intent.getParcelableExtra("bleDevice");
                    // Posted 10 ms later on the main handler, so onStartCommand returns before the
                    // connection chain begins.
                    mHandler.postDelayed(() -> BleConnect(mBleDevice), 10);
                    break;
                }
                case "Service_GaitPro_Start": {
                    Log.e("onStartCommand", "getAction => Service_GaitPro_Start");
                    BleDevice mBleDevice = intent.getParcelableExtra("bleDevice");
                    // Sends the global interface's status command with type 0, so a failed write
                    // is only logged.
                    bleWrite_CMD(mBleDevice, mHW_interface.getStatus_CMD(), 0);
                    makeNotification_moduleConnected();

                    break;
                }
                case "LIVE_START": {
                    Log.e("onStartCommand", "getAction => LIVE_START");
                    // rawName is set before the task is built, because both AsyncModules and the
                    // later saveRecord read it. GET_DATA packets are posted as Event_data only
                    // after setRecording(true) below.
                    rawName = intent.getStringExtra("rawName");
                    rawTime = intent.getLongExtra("rawTime", 0);
                    makeNotification_trackerLive();
                    mAsyncModules = new AsyncModules(mContext, rawName, modulesCallbacks);
                    mAsyncModules.execute();
                    setRecording(true);
                    break;
                }
                // Ends the session without saving anything: the stored flag is cleared, module
                // statuses go to 0 and recordType goes to 5.
                case "NOTIFICATION_LIVE_DONE": {
                    Log.e("onStartCommand", "getAction => NOTIFICATION_LIVE_DONE");
                    makeNotification_moduleConnected();
                    setRecording(false);
                    resetValues();
                    break;
                }
                case "BTN_LIVE_STOP_FORCE": {
                    Log.e("onStartCommand", "getAction => BTN_LIVE_STOP_FORCE");
                    // Saves only while the stored flag is set, so a force stop that follows an
                    // earlier stop just resets state. Unlike BTN_LIVE_STOP, it sends no stop
                    // command to the modules.
                    if (getRecording()) {
                        saveRecord(false);
                        setRecording(false);
                        EventBus.getDefault().post(new Event_ACK(null, true, 730));
                    }
                    makeNotification_moduleConnected();
                    resetValues();
                    break;
                }
                case "BTN_LIVE_STOP": {
                    Log.e("onStartCommand", "getAction => BTN_LIVE_STOP");
                    Bundle bundle = intent.getExtras();
                    // The default passed to getBoolean is true, so a bundle without the key counts
                    // as stopped by the device, while a missing bundle counts as not stopped by
                    // it. Example: the low-power path starts this action with no extras, so
                    // getExtras is null and stop commands go out.
                    boolean stopped_byDevice = bundle != null && bundle.getBoolean("stopped_byDevice", true);

                    if (getRecording()) {
                        Log.e(TAG, "stopped_byDevice = " + stopped_byDevice);
                        if (!stopped_byDevice) { //if not stopped from module
                            Log.e(TAG, "Cmd_Stop => SENT");
                            // Stop commands go to every device BSN_Application reports as
                            // connected, using type 2, so a failed write only adds a log line.
                            for (BleDevice bleDevice : BSN_Application.getConnected_modules()) {
                                bleWrite_CMD(bleDevice, getHW().Stop(), 2);
                            }
                        }

                        // Trace of module status: saveRecord sets connected modules to 73, then
                        // setRecording(false) sets every module to 0. recordType goes to 0 in
                        // saveRecord and then to 5 in makeNotification_moduleConnected.
                        saveRecord(false);
                        setRecording(false);
                        EventBus.getDefault().post(new Event_ACK(null, true, 730));
                    }
                    makeNotification_moduleConnected();
                    resetValues();
                    break;
                }
                // Behaves like BTN_LIVE_STOP, except that it sends no stop commands and posts no
                // Event_ACK.
                case "BTN_LIVE_ERROR": {
                    Log.e("onStartCommand", "getAction => BTN_LIVE_ERROR");
                    if (getRecording()) {
                        Log.e("liveActivity", "isDestroyed");
                        saveRecord(false);
                        setRecording(false);
                    }
                    makeNotification_moduleConnected();
                    resetValues();
                    break;
                }
                // stopSelf leads to onDestroy, which saves any recording still flagged in
                // preferences.
                case "STOPFOREGROUND_ACTION":
                    Log.i("Notify", "Received Stop Foreground Intent");
                    stopForeground(true);
                    stopSelf();
                    break;
            }

        return START_STICKY;
    }

    /**
     * Clears in-memory state only. The stored preference flag is left alone, so ending a recording
     * needs setRecording(false) as well.
     */
    private void resetValues() {
        recordType = 5;
        isRecording = false;
        battery = 0;
        Log.e("resetValues", "isRecording = " + isRecording);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy()");
        // The receiver is unregistered first, so disconnect broadcasts that arrive during teardown
        // no longer reach onBroadcast_BleDisconnect.
        unregisterReceiver(mBSN_BroadcastReceiver);
        // Passing true skips the live-tracker notification state, because the service is going
        // away. The recording ends here, so a restarted service neither saves it again nor
        // reads a lost name.
        if (getRecording()) {
            saveRecord(true);
            setRecording(false);
        }
        stopSelf();
    }

    /**
     * Cancels the live task, turns rawName into ids, a duration and a sample rate, stores one
     * record row and marks the trial done. The duration is the current clock minus the start time
     * in the name. Example: runs 7, 12, 5000 and 100 with the clock at 65000 give user 7, trial
     * 12, duration 60000 ms and rate 100.
     */
    public void saveRecord(boolean disconnected) {
        if (mAsyncModules != null)
            mAsyncModules.cancel(true);

        Log.e(TAG, "saveRecord: " + rawName);
        // Pulls the first four digit runs out of rawName in order: user id, trial id, start time
        // in milliseconds, sample rate. Any non-digit separators and later runs are ignored.
        Pattern p = Pattern.compile("[0-9]+");
        Matcher m = p.matcher(rawName);

        // rawName holds user id, trial id, start time and sample rate as numbers
        String[] regValue = new String[4];
        int j = 0;
        // Stops after four matches. With fewer runs the remaining slots stay null, and the parse
        // calls below throw NumberFormatException. A run too long for an int throws the same
        // exception.
        while (j < regValue.length && m.find()) {
            regValue[j] = m.group(0);
            j++;
        }
        int user_id = Integer.parseInt(regValue[0]);
        // This local trial_id hides the static field of the same name, which saveRecord leaves
        // unchanged.
        int trial_id = Integer.parseInt(regValue[1]);
        long date = Long.parseLong(regValue[2]);
        long time = System.currentTimeMillis() - date;
        int sample_rate = Integer.parseInt(regValue[3]);

        AppDatabase db = BSN_Application.getDB();
        recordEntity mRecordEntity = new recordEntity();
        StringBuilder body_locations = new StringBuilder();
        // Joins the IMU_location_index of each selected module with a trailing comma, so indices 2
        // and 5 give "2,5,".
        getModules_list().stream().filter(Module::isSelected).forEach(module -> body_locations.append(module.getHw_interface().IMU_location_index + ","));

        mRecordEntity.newRecord(user_id, trial_id, body_locations.toString(), rawName, sample_rate, time);
        // The insert and the trial update run on the calling thread, which is the main thread for
        // the onStartCommand and onDestroy paths.
        db.recordDao().add(mRecordEntity);
        db.trialDao().setTrialDone(trial_id, true);
        Log.e(TAG, "Live Record Saved :)");

        // Only modules at BLE status 2 get module status 73; the others keep their current status.
        getModules_list().stream().filter(module -> module.getBle_status() == 2)
                .forEach(module -> module.setModule_status(73));
        // With false, recordType becomes 0 here. Every stop path that passes false then calls
        // makeNotification_moduleConnected, which sets it to 5.
        if (!disconnected)
            makeNotification_trackerLive();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, which is
     * the main thread. Every delayed BLE step in this class runs there.
     */
    private final Handler mHandler = new Handler();

    public static HW_interface getHW() {
        return mHW_interface;
    }

    /**
     * Replaces the global interface with a new one, built with the same arguments as the
     * per-module interfaces. With true it also loads IMU_CONFIG. State held by the old instance,
     * such as the sample rate set during a connect, is lost.
     */
    public static void HW_init(boolean setIMU_config) {
        mHW_interface = null;
        mHW_interface = new HW_interface(1.0F, 6.0F);
        if (setIMU_config)
            mHW_interface.setIMU_CONFIG_COEF(IMU_CONFIG);
    }

    /**
     * Gives each connected module its own HW_interface, keyed by MAC. A module missing from
     * modulesList is added first; they are marked with BLE status 2.
     */
    public static void HW_module_init(BleDevice bleDevice) {
        // A new interface is made on every call, so reconnecting a known module throws away its
        // previous parsing and calibration state.
        HW_interface hw = new HW_interface(1.0F, 6.0F);
        hw.mac_address = bleDevice.getMac();
        if (getModule(bleDevice.getMac()) == null) {
            Module m = new Module();
            m.newBle(bleDevice.getMac(), bleDevice, 0);
            modulesList.add(m);
        }
        // Every entry with this MAC gets the new interface and BLE status 2.
        modulesList.forEach(module -> {
                    if (module.getMac().equals(bleDevice.getMac()))
                        module.newModule(hw, 2);
                }
        );
    }

    /**
     * Linear search that keeps the last match rather than the first. It returns null for an
     * unknown MAC, for example one already removed by removeModule.
     */
    public static HW_interface getModule_HW(String mac) {
        HW_interface hw = null;
        for (Module m : modulesList) {
            if (m.getMac().equals(mac))
                hw = m.getHw_interface();
        }
        return hw;
    }

    /**
     * Same last-match search as getModule_HW, but returns the Module itself, or null when the MAC
     * is unknown.
     */
    public static Module getModule(String mac) {
        Module module = null;
        for (Module m : modulesList) {
            if (m.getMac().equals(mac))
                module = m;
        }
        return module;
    }

    /**
     * Removes through the iterator, which avoids the ConcurrentModificationException that removing
     * from the list during a for-each loop would throw. Every entry with the MAC is removed, not
     * just the first.
     */
    public static void removeModule(String mac){
        Iterator<Module> iterator = modulesList.iterator();
        while (iterator.hasNext()) {
            final Module module = iterator.next();
            if (module.getMac().equals(mac))
                iterator.remove();
        }
    }

    /**
     * Disabling removes only the callback on the notify characteristic. Enabling looks up the
     * module's HW_interface once, so HW_module_init must already have run for this MAC. The
     * callback keeps that instance even if HW_module_init later replaces it.
     */
    private void notifyService(BleDevice bleDevice, boolean active) {
        if (!active)
            BSN_Application.getBleManager().removeNotifyCallback(bleDevice, "6e400003-b5a3-f393-e0a9-e50e24dcca9e");
        else {
            HW_interface hw = getModule_HW(bleDevice.getMac());
            // Incoming packets arrive on this notify characteristic. Commands go out through the
            // write characteristic of the same service, in bleWrite and bleWrite_CMD.
            BSN_Application.getBleManager().notify(bleDevice, "6e400001-b5a3-f393-e0a9-e50e24dcca9e", "6e400003-b5a3-f393-e0a9-e50e24dcca9e", new BleNotifyCallback() {
                @Override
                public void onNotifySuccess() {
                    Log.e("BriteTra", "notifyService => Success");
                }

                @Override
                public void onNotifyFailure(final BleException exception) {
                    Log.e("BriteTra", "notifyService Failure: " + exception.getDescription());
                }

                @Override
                public void onCharacteristicChanged(byte[] data) {
                    // Extract_Step1_data fills Status and Status_CODE on this module's interface.
                    // The code then branches on success or failure, and the dispatch on
                    // Status_CODE decides which event is posted.
                    if (data != null) {
                        hw.Extract_Step1_data(data);
                        Log.e("BSNService", "status code ==> " + hw.Status_CODE);
                        if (hw.Status) {
                            Log.d(TAG, "Status ==> true");
                            if (hw.Status_CODE == -1)
                                Log.e(TAG, "hw.Status_CODE ====> -1");
                            switch (hw.Status_CODE) {
                                case HW_interface.GET_DATA:
                                    Log.e("Status_CODE", "GET_DATA");
                                    // While calibrating, data packets never reach Event_data or
                                    // the battery update. Step 3 is tested first, so if both flags
                                    // are set only event 3 is posted. In step 2, elements 7, 8 and
                                    // 9 of each IMU row go to add_2_Maglist and are posted one row
                                    // at a time.
                                    if (hw.calibration_mode) {
                                        Log.e("calibration_mode", "true");
                                        if (hw.step3_calibration) {
                                            EventBus.getDefault().post(new Event_calibration(3));
                                        } else if (hw.step2_calibration) {
                                            List<double[]> IMU_LIST = hw.get_IMU();
                                            for (int i = 0; i < IMU_LIST.size(); i++) {
                                                hw.add_2_Maglist(new double[]{IMU_LIST.get(i)[7], IMU_LIST.get(i)[8], IMU_LIST.get(i)[9]});
                                                EventBus.getDefault().post(new Event_calibration(2, new double[]{IMU_LIST.get(i)[7], IMU_LIST.get(i)[8], IMU_LIST.get(i)[9]}));
                                            }
                                        }
                                    } else {
                                        // Data reaches Event_data only while the in-memory flag is
                                        // set. The battery event is posted either way.
                                        if (isRecording) {
                                            Log.e(TAG, "Pushed to Event_data");
                                            EventBus.getDefault().post(new Event_data(bleDevice.getMac(), hw));
                                        }
                                        updateBattery(bleDevice.getMac());
                                    }
                                    break;
                                case HW_interface.GET_DEVICE_STATUS:
                                    Log.e("Status_CODE", "GET_DEVICE_STATUS");
                                    updateBattery(bleDevice.getMac());
                                    String file_name = null;
                                    long duration = 0;
                                    int bodyLocation = 0;
                                    // Without an offline capture the event is still posted, with a
                                    // null name, location 0 and duration 0.
                                    if (hw.get_Offline_Capture_Status()) {
                                        Log.e("offline mode", "Capture_Name: " + hw.get_Offline_Capture_Name() + " bodyLocation: " + hw.get_Offline_Capture_BodyLocation() + " duration: " + hw.get_Offline_Capture_Duration());
                                        file_name = hw.get_Offline_Capture_Name();
                                        duration = hw.get_Offline_Capture_Duration();
                                        bodyLocation = hw.get_Offline_Capture_BodyLocation();
                                    }
                                    EventBus.getDefault().post(new Event_captureStatus(file_name, bodyLocation, duration));
                                    break;
                                case HW_interface.START_ONLINE:
                                case HW_interface.START_BOTH:
                                    Log.e(TAG, hw.mac_address + "Transmit ACK => START_ONLINE || START_BOTH");
                                    EventBus.getDefault().post(new Event_ACK(bleDevice.getMac(), true, hw.Status_CODE));
                                    break;
                                case 51: // ACK_StopBtn_Online
                                    Log.e("Status_CODE", "ACK_StopBtn_Online");
                                    EventBus.getDefault().post(new Event_ACK(bleDevice.getMac(), true, hw.Status_CODE));
                                    break;
                                case HW_interface.START_UPLOAD:
                                    Log.e(TAG, "START_UPLOAD");
                                    EventBus.getDefault().post(new Event_sd(74));
                                    break;
                                case HW_interface.IMU_CONFIGURATION:
                                    Log.e(TAG, "IMU_CONFIGURATION -> Done");
                                    // IMU_location_index selects a name from the bodyLocations
                                    // array resource; an index outside that array throws
                                    // ArrayIndexOutOfBoundsException.
                                    hw.IMU_location = getResources().getStringArray(R.array.bodyLocations)[hw.IMU_location_index];
                                    hw.setIMU_CONFIG_COEF(hw.getIMU_CONFIG_COEF());
                                    EventBus.getDefault().post(new Event_connectionBle(bleDevice, 7));
                                    EventBus.getDefault().post(new Event_accConfig(2));
                                    Log.e(TAG, "GET_INFO => accRange:" + hw.accRange);
                                    BSN_Application.getDB().sysDao().setSensors(hw.ICM_Sensor, hw.MAG_Sensor, hw.ADX_Sensor, hw.BARO_Sensor);
                                    makeNotification_moduleConnected();
                                    break;
                                case HW_interface.GET_INFO:
                                    // Each list reply (info, file names, directory names) is
                                    // posted before Clear_list_file runs on the interface.
                                    Log.e(TAG, "GET_INFO -> size: " + hw.get_info().size());
                                    EventBus.getDefault().post(new Event_deviceInfo(hw.get_info()));
                                    hw.Clear_list_file();
                                    break;
                                case HW_interface.GET_FILE_BLOCK:
                                    Log.e(TAG, "GET_FILE_BLOCK -> write");
                                    EventBus.getDefault().post(new Event_sd(93, hw.get_File_Buffer()));
                                    break;
                                case HW_interface.GET_ALL_FILE_NAME:
                                    Log.e(TAG, "GET_ALL_FILE_NAME -> size: " + hw.get_File_name_list().size());
                                    EventBus.getDefault().post(new Event_sd(87, hw.get_File_name_list()));
                                    hw.Clear_list_file();
                                    break;
                                case HW_interface.GET_ALL_DIR_NAME:
                                    List<String> dirs = hw.getDir_List();
                                    Log.e(TAG, "GET_ALL_DIR_NAME -> size: " + dirs.size());
                                    for (int i = 0; i < dirs.size(); i++) {
                                        Log.d("file", "name: " + dirs.get(i));
                                    }
                                    EventBus.getDefault().post(new Event_sd(90, dirs));
                                    hw.Clear_list_file();
                                    break;
                                case HW_interface.REMOVE_FILE:
                                    Log.e(TAG, "REMOVE_FILE");
                                    EventBus.getDefault().post(new Event_sd(99));
                                    break;
                                case HW_interface.REMOVE_DIR:
                                    Log.e(TAG, "REMOVE_DIR");
                                    EventBus.getDefault().post(new Event_sd(83));
                                    break;
                                case HW_interface.CLEAR_SD:
                                    Log.e(TAG, "CLEAR_SD");
                                    EventBus.getDefault().post(new Event_sd(94));
                                    break;
                                case HW_interface.DOWNLOAD_COMPLETED:
                                    Log.e(TAG, "DOWNLOAD_COMPLETED");
                                    EventBus.getDefault().post(new Event_sd(52));
                                    break;
                                case HW_interface.GET_ALL_TRIAL_COMPLETED:
                                    Log.e(TAG, "GET_ALL_TRIAL_COMPLETED");
                                    EventBus.getDefault().post(new Event_sd(54));
                                    break;
                                // A stop from the device during a stored recording becomes a
                                // BTN_LIVE_STOP intent marked as stopped by the device, so no stop
                                // command is sent back. With no recording, only an ACK with the
                                // device MAC is posted.
                                case HW_interface.START_STOP: // ACK_Stop_Live
                                    Log.e("Status_CODE", "ACK_Stop_Live");
                                    if (getRecording()) {
                                        Intent intent = new Intent(mContext, BSN_Service.class);
                                        intent.setAction("BTN_LIVE_STOP");
                                        intent.putExtra("stopped_byDevice", true);
                                        startService(intent);
                                    } else
                                        EventBus.getDefault().post(new Event_ACK(bleDevice.getMac(), true, 73));
                                    break;
                                case HW_interface.SHUTDOWN:
                                    Log.e(TAG, "SHUTDOWN -> Done");
                                    EventBus.getDefault().post(new Event_connectionBle(bleDevice, 0, true));
                                    makeNotification_moduleConnected();
                                    break;
                                case HW_interface.MODULE_UPDATE:
                                    Log.e(TAG, "Update Module Firmware -> Done");
                                    EventBus.getDefault().post(new Event_firmwareUpdate(bleDevice.getMac(), hw.Update_counter, true));
                                    break;
                                case HW_interface.IMU_SAMPLE_RATE:
                                    Log.e(TAG, "Sample Period -> Done");
                                    EventBus.getDefault().post(new Event_samplePeriod_config(bleDevice.getMac(), 1));
                                    break;
                                case HW_interface.IMU_ACC_RANGE:
                                    Log.e(TAG, "IMU_ACC_RANGE -> Done");
                                    EventBus.getDefault().post(new Event_accConfig(1));
                                    break;
                                // Clears all three step flags and the mode, then disconnects the
                                // module, so it must be reconnected before further use.
                                case 98: // ACK_Calibration_Done
                                    Log.e(TAG, "ACK_Calibration_Done");
                                    hw.step1_calibration = false;
                                    hw.step2_calibration = false;
                                    hw.step3_calibration = false;
                                    hw.calibration_mode = false;
                                    EventBus.getDefault().post(new Event_calibration(4));
                                    BSN_Application.getBleManager().disconnect(bleDevice);
                                    break;
                                // Moves from step 1 to step 2, where GET_DATA packets feed
                                // add_2_Maglist.
                                case HW_interface.CAL1_DONE:
                                    Log.e(TAG, "CAL1_DONE");
                                    hw.step1_calibration = false;
                                    hw.step2_calibration = true;
                                    EventBus.getDefault().post(new Event_calibration(1));
                                    break;
                                // Any other success code is posted as Event_data whatever the
                                // state of the recording flag.
                                default:
                                    EventBus.getDefault().post(new Event_data(bleDevice.getMac(), hw));
                                    break;
                            }
                        } else {
                            Log.e("Status", "false => Status_CODE: " + hw.Status_CODE);
                            switch (hw.Status_CODE) {
                                case 58:
                                    EventBus.getDefault().post(new Event_ACK(bleDevice.getMac(), false, hw.Status_CODE));
                                    break;
                                case HW_interface.BAD_COMMUNICATION:
                                    Log.e("BAD_COMMUNICATION", "" + hw.mac_address);

                                    // lastStatus is shared by all modules, so a BAD_COMMUNICATION
                                    // right after another one is skipped even when a different
                                    // module sends it. Because lastStatus is still set after the
                                    // skip, a whole run of them is handled only once.
                                    if (lastStatus == HW_interface.BAD_COMMUNICATION) {
                                        Log.e(TAG, "duplicated Bad Communication");
                                        break;
                                    }

                                    // Stops with stopped_byDevice false, so stop commands go to
                                    // every connected module before saving. The failure ACK and
                                    // Event_sd(14) are posted whether or not a recording was
                                    // running.
                                    if (getRecording()) {
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("stopped_byDevice", false);
                                        Intent intent = new Intent(mContext, BSN_Service.class).putExtras(bundle);
                                        intent.setAction("BTN_LIVE_STOP");
                                        startService(intent);
                                    }
                                    EventBus.getDefault().post(new Event_ACK(bleDevice.getMac(), false, 14));
                                    EventBus.getDefault().post(new Event_sd(14));
                                    break;
                                case HW_interface.IMU_SAMPLE_RATE:
                                    Log.e(TAG, "Sample Period -> failed");
                                    EventBus.getDefault().post(new Event_samplePeriod_config(bleDevice.getMac(), 0));
                                    break;
                                case HW_interface.IMU_ACC_RANGE:
                                    Log.e(TAG, "Failed IMU_ACC_RANGE");
                                    EventBus.getDefault().post(new Event_accConfig(0));
                                    break;
                                case HW_interface.IMU_CONFIGURATION:
                                    Log.e(TAG, "IMU_CONFIGURATION -> Failed");
                                    EventBus.getDefault().post(new Event_connectionBle(bleDevice, 8));
                                    break;
                                case 13: // Error_LowPower
                                    Log.d(TAG, "Error_LowPower");

                                    // This intent carries no extras, so BTN_LIVE_STOP treats it as
                                    // not stopped by the device and sends stop commands.
                                    if (getRecording()) {
                                        Intent intent = new Intent(mContext, BSN_Service.class);
                                        intent.setAction("BTN_LIVE_STOP");
                                        startService(intent);
                                    }
                                    EventBus.getDefault().post(new Event_ACK(bleDevice.getMac(), false, 13));
                                    break;
                                case 57:
                                case 55:
                                case 56:
                                case 10:
                                case 11:
                                case 12:
                                    EventBus.getDefault().post(new Event_ACK(bleDevice.getMac(), false, hw.Status_CODE));
                                    break;
                                case HW_interface.MODULE_UPDATE:
                                    Log.e(TAG, "Update Module Firmware -> Done");
                                    EventBus.getDefault().post(new Event_firmwareUpdate(bleDevice.getMac(), hw.Update_counter, false));
                                    break;
                                // A failed DOWNLOAD_COMPLETED is dropped silently instead of
                                // falling to the default ACK.
                                case HW_interface.DOWNLOAD_COMPLETED:
                                    break;
                                default:
                                    EventBus.getDefault().post(new Event_ACK(bleDevice.getMac(), false, hw.Status_CODE));
                                    break;
                            }
                        }
                        // Runs for every parsed packet, including a skipped duplicate. Status_CODE
                        // is then reset to -1, and the -1 check above logs when a packet is
                        // dispatched without a new code.
                        lastStatus = hw.Status_CODE;
                        hw.Status_CODE = -1;
                    }
                }
            });
        }
    }

    /**
     * Posts nothing when no module entry has this MAC.
     */
    private void updateBattery(String mac) {
        HW_interface hw = getModule_HW(mac);
        if (hw != null)
            EventBus.getDefault().post(new Event_battery(mac, hw.getBattery()));
    }

    /**
     * Static write that only logs the outcome, so it can be called without a service instance. It
     * has none of the type-based failure handling of bleWrite_CMD.
     */
    public static void bleWrite(final BleDevice bleDevice, byte[] data) {
        BSN_Application.getBleManager().write(bleDevice, "6e400001-b5a3-f393-e0a9-e50e24dcca9e", "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
                data, new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.e("Service", " Write Success");
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.e("Service Write Failure", exception.getDescription());
                    }
                });
    }

    /**
     * The type changes only the failure handling. Type 2 adds a log line. Type 17, used for the
     * IMU configuration write after connecting, posts connection state 8 and disconnects. Other
     * types only log.
     */
    private void bleWrite_CMD(final BleDevice bleDevice, byte[] data, int type) {
        BSN_Application.getBleManager().write(bleDevice, "6e400001-b5a3-f393-e0a9-e50e24dcca9e", "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
                data, new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.e(TAG, " Write Success");
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.e("Service Write Failure", exception.getDescription());
                        if (type == 2)
                            Log.e("Cmd_Stop", "Failure");
                        if (type == 17) {
                            EventBus.getDefault().post(new Event_connectionBle(bleDevice, 8));
                            BSN_Application.getBleManager().disconnect(bleDevice);
                        }
                    }
                });
    }

    /**
     * Both notification methods only set recordType, 0 here and 5 in
     * makeNotification_moduleConnected; nothing else changes.
     */
    private void makeNotification_trackerLive() {
        recordType = 0;
    }

    public void makeNotification_moduleConnected() {
        recordType = 5;
    }

    /**
     * Connects by MAC, raises the connection priority, sets the MTU, creates the module's
     * interface, subscribes to notifications and, 1200 ms later, writes the IMU configuration.
     * Each stage posts an Event_connectionBle state: 2 on start, 3 on failure, 4 when connected, 5
     * when the MTU is set, 6 when setting it fails and 10 on disconnect.
     */
    private void BleConnect(final BleDevice bleDevice) {
        BSN_Application.getBleManager().connect(bleDevice.getMac(), new BleGattCallback() {
            @Override
            public void onStartConnect() {
                Log.e("BriteTra", "onStartConnect: onStartConnect");
                EventBus.getDefault().post(new Event_connectionBle(bleDevice, 2));
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Log.e("BriteTra", "onStartConnect: onConnectFail:" + exception.getDescription());
                EventBus.getDefault().post(new Event_connectionBle(bleDevice, 3));
            }

            @Override
            public void onConnectSuccess(final BleDevice bleDevice, final BluetoothGatt gatt, int status) {
                Log.e("BriteTra", "onStartConnect: onConnectSuccess");
                BSN_Application.getBleManager().requestConnectionPriority(bleDevice, 1);
                EventBus.getDefault().post(new Event_connectionBle(bleDevice, 4));
                // set MTU
                mHandler.postDelayed(() -> BleManager.getInstance().setMtu(bleDevice, 392, new BleMtuChangedCallback() {
                    @Override
                    public void onSetMTUFailure(BleException exception) {
                        Log.e(TAG, "onSetMTUFailure");
                        EventBus.getDefault().post(new Event_connectionBle(bleDevice, 6));
                        BleManager.getInstance().disconnect(bleDevice);
                    }

                    @Override
                    public void onMtuChanged(int mtu) {
                        Log.e("BriteTra", "onMtuChanged: " + mtu);
                        setMTU(mtu);
                        EventBus.getDefault().post(new Event_connectionBle(bleDevice, 5));
                        // HW_module_init must run before notifyService, because notifyService
                        // looks up the interface it creates for this MAC.
                        HW_module_init(bleDevice);
                        mHandler.postDelayed(() -> notifyService(bleDevice, true), 0);
                        // send the IMU configuration to the module
                        int sample_rate = BSN_Application.getDB().sysDao().getPreference().getTracker_sample_period();
                        // Both the sample rate and the delayed config command use the global
                        // mHW_interface, not the per-module one created just above.
                        mHW_interface.Set_IMU_sample_rate(PreferenceTools.sp_valueTo_i(sample_rate), false);
                        // The write runs 1200 ms after the notify subscription was queued. Type 17
                        // means a failed write posts state 8 and disconnects.
                        mHandler.postDelayed(() -> bleWrite_CMD(bleDevice, mHW_interface.get_IMU_config_cmd(BSN_Application.getDB().sysDao().getSample_period()), 17), 1200);
                    }
                }), 0);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.e(TAG, "device => Disconnected " + bleDevice.getName() + " | " + bleDevice.getMac());
                // Posts state 10 but leaves modulesList unchanged. Modules are removed in
                // onBroadcast_BleDisconnect when the ACL broadcast arrives.
                EventBus.getDefault().post(new Event_connectionBle(bleDevice, 10));
            }
        });
    }

    /**
     * Type values other than 0 to 3 do nothing.
     */
    public void stopNotify(BleDevice mBleDevice, int type) {
        switch (type) {
            case 0: // battery service
                BSN_Application.getBleManager().stopNotify(mBleDevice, "0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb");
                break;
            case 1: // heart rate service
                BSN_Application.getBleManager().stopNotify(mBleDevice, "0000180d-0000-1000-8000-00805f9b34fb", "00002a37-0000-1000-8000-00805f9b34fb");
                break;
            case 2: // module data service
                BSN_Application.getBleManager().stopNotify(mBleDevice, "6e400001-b5a3-f393-e0a9-e50e24dcca9e", "6e400003-b5a3-f393-e0a9-e50e24dcca9e");
                break;
            case 3: // all services
                BSN_Application.getBleManager().stopNotify(mBleDevice, "0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb");
                BSN_Application.getBleManager().stopNotify(mBleDevice, "0000180d-0000-1000-8000-00805f9b34fb", "00002a37-0000-1000-8000-00805f9b34fb");
                BSN_Application.getBleManager().stopNotify(mBleDevice, "6e400001-b5a3-f393-e0a9-e50e24dcca9e", "6e400003-b5a3-f393-e0a9-e50e24dcca9e");
                break;
        }
    }

    @Override
    public void onBroadcast_BleDisconnect(BleDevice bleDevice, boolean ble_isOff) {
        Log.e("service interface", bleDevice == null ? "turned off" : bleDevice.getDevice().getName());
        boolean isModule_selected = false;
        if (ble_isOff) {
            isModule_selected = true;
            modulesList = new ArrayList<>();
        } else {
            // Selection is read before removeModule, because the entry is gone afterwards.
            for (Module m : modulesList) {
                if (m.getMac().equals(bleDevice.getMac()) && m.isSelected())
                    isModule_selected = true;
            }
            removeModule(bleDevice.getMac());
        }

        // Stops with stopped_byDevice false, so stop commands go to the modules still connected
        // before the record is saved.
        if (getRecording() && isModule_selected) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("stopped_byDevice", false);
            Intent intent = new Intent(BSN_Service.this, BSN_Service.class).putExtras(bundle);
            intent.setAction("BTN_LIVE_STOP");
            startService(intent);
        }

        // Posted in both cases, with state 1 and whether Bluetooth is off.
        EventBus.getDefault().post(new Event_connectionBle(bleDevice, 1, ble_isOff));
    }

    /**
     * Callbacks for the AsyncModules task started by LIVE_START. onPreExecute builds a new Storage
     * from the connected modules, and the other callbacks only log.
     */
    private final AsyncModules.ModulesCallbacks modulesCallbacks = new AsyncModules.ModulesCallbacks() {
        @Override
        public void onPreExecute(List<Byte> header) {
            Log.e(TAG, "module: onPreExecute");

            mStorage = new Storage();
            for (BleDevice module : BSN_Application.getConnected_modules()) {
                Log.e("module", module.getMac() + " add to Storage");
                // A connected device with no entry in modulesList gives a null from getModule_HW,
                // and that null is passed to add_hw.
                mStorage.add_hw(getModule_HW(module.getMac()));
            }
        }

        @Override
        public void doIt(List<Byte> data) {
            Log.e("doIt", "**** on => " + rawName);
        }

        @Override
        public void onDone() {
            Log.e("onDone", "=================");
        }

        @Override
        public void onCancelled() {
            Log.e("onCancelled", "~~~~~~~~~~~~~~~~");
        }
    };
}
