/*
 * Shows the screen for one connected gait module. onCreate finds the module whose MAC came in the
 * "deviceMac" extra in BSN_Service's module list, stores its BleDevice in the static bleConnected,
 * starts BSN_Service with action "Service_GaitPro_Start" and places calibration_fragment in
 * fm_body. Between onResume and onPause it is registered on EventBus and receives battery,
 * connection and hardware-data events; battery and connection events are matched against
 * deviceMac. A link-loss alarm that arrives while the screen is in the background is kept in
 * alarmType and shown on the next onResume.
 */
package com.britetra.GaitPro.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.britetra.GaitPro.Fragment.DF_BottomSheet.deviceInfo_df;
import com.britetra.GaitPro.Fragment.Device.calibration_fragment;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.BSN_BroadcastReceiver;
import com.britetra.GaitPro.Utility.BSN_Service;
import com.britetra.GaitPro.Utility.HW_interface;
import com.britetra.GaitPro.Utility.Interface.yesnoHandler;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.eventbus.Event_battery;
import com.britetra.GaitPro.Utility.eventbus.Event_connectionBle;
import com.britetra.GaitPro.Utility.eventbus.Event_data;
import com.britetra.GaitPro.Utility.progressbar.CircleProgress;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.google.common.collect.MoreCollectors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceActivity extends AppCompatActivity {
    /**
     * Static, so it is shared with every instance and outlives this one; it is cleared when this
     * module's link drops and is read by the device-info dialog and by the back-press
     * confirmation.
     */
    public static BleDevice bleConnected = null;
    private static PreferenceTools mPref;
    private static AppDatabase db;
    private static HW_interface mHW_interface;
    public String TAG = "DeviceActivity";
    private Context mContext;
    /**
     * 0 means no pending alarm; notifyBleConnection sets 1 or 2 while the screen is in the
     * background, and onResume shows that alarm whenever the value is above 0.
     */
    private int alarmType = 0;
    private BleManager mBleManager;
    private final Handler mHandler = new Handler();
    /**
     * True from onResume to onPause; decides whether a link-loss alarm is shown at once or
     * deferred through alarmType.
     */
    private boolean isInFront;
    private BSN_BroadcastReceiver mBSN_BroadcastReceiver;
    private CircleProgress mBattery;
    private TextView mBattery_tv;
    private String deviceMac = "";

    /**
     * Static getters return the instances made by the most recent onCreate, or null before any
     * onCreate has run.
     */
    public static PreferenceTools getPref() {
        return mPref;
    }

    public static AppDatabase getDb() {
        return db;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        mContext = this;
        mPref = new PreferenceTools(mContext);
        db = AppDatabase.getInstance(mContext);

        //Get data from other intent
        Bundle bundle = getIntent().getExtras();
        // Needs both the extras and a non-empty module list; if either is missing, the error toast
        // is shown and the activity finishes.
        if (bundle != null && BSN_Service.getModules_list().size()>0) {
            deviceMac = bundle.getString("deviceMac");
            // Every module is checked, so if several share the MAC the last match is the one kept.
            BSN_Service.getModules_list().forEach(module -> {
                if (module.getMac().equals(deviceMac))
                    bleConnected = module.getBleDevice();
            });
            if (bleConnected == null) {
                Toast.makeText(this, R.string.err_gaitpro, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                ((TextView) findViewById(R.id.gaitlab_name)).setText(bleConnected.getName());
                ((TextView) findViewById(R.id.tracker_mac)).setText(bleConnected.getMac());
                // the module's status answer brings its battery (Event_battery)
                startService(new Intent(this, BSN_Service.class).setAction("Service_GaitPro_Start").putExtra("bleDevice", bleConnected));
            }
        } else {
            Toast.makeText(this, R.string.err_gaitpro, Toast.LENGTH_SHORT).show();
            finish();
        }


        // finish() only schedules closing; the screen's views are set up only for a found module
        if (!isFinishing())
            initView();
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume: ", "yes");
        // Paired with the unregister in onPause, so events posted while the screen is paused are
        // not delivered to this activity.
        EventBus.getDefault().register(this);
        if (alarmType > 0) {
            mPref.dialogAlarm(alarmType, true, null);
        }
        isInFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isInFront = false;
        EventBus.getDefault().unregister(this);
        // Cleanup runs only when the activity is really closing, not on an ordinary pause:
        // dialogLoading(-1) closes the loading dialog, pending handler tasks are dropped, and the
        // shared hardware interface is reset.
        if (isFinishing()) {
            mPref.dialogLoading(-1, null);
            mHandler.removeCallbacksAndMessages(null);

            if (mHW_interface != null) {
                mHW_interface.Clear_all_var();
            }

        }

    }

    private void initView() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        calibration_fragment lf = new calibration_fragment();
        // replace() removes any fragment already in fm_body, so calibration_fragment is the only
        // body fragment.
        ft.replace(R.id.fm_body, lf).commit();

        mBattery = findViewById(R.id.battery_progress);
        mBattery_tv = findViewById(R.id.battery_tv);
        findViewById(R.id.btn_device_info).setOnClickListener(v -> {
            // Passes the current bleConnected, which is null after this module's link has dropped.
            deviceInfo_df fragment = new deviceInfo_df(mContext, bleConnected);
            fragment.show(getSupportFragmentManager(), "deviceInfo_dialogFragment");
        });

        // The close button goes through onBackPressed so that the calibration check below also
        // applies to it.
        findViewById(R.id.btn_close).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        // Confirmation is needed only while the module matching deviceMac still has
        // step2_calibration set; otherwise the screen closes at once.
        if (BSN_Service.getModules_list().stream().anyMatch(module -> module.getMac().equals(deviceMac) && module.getHw_interface().step2_calibration)) {
            mPref.dialogYesNo(8, false, new yesnoHandler() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onAccept() {
                    // Guava's onlyElement throws if no module, or more than one, has this MAC.
                    BSN_Service.getModules_list().stream().filter(module -> module.getMac().equals(bleConnected.getMac()))
                            .collect(MoreCollectors.onlyElement()).getHw_interface().step2_calibration = false;
                    // Sends the hardware Stop command to the module after its calibration flag is
                    // cleared.
                    BSN_Service.bleWrite(bleConnected, BSN_Service.getHW().Stop());
                    // Re-enters onBackPressed; with the flag now false, the check fails and
                    // finish() runs.
                    onBackPressed();
                }
            });
        } else
            finish();
    }

    //===========================================================EVENT BUS==================================================
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyBattery(Event_battery intentServiceResult) {
        if (intentServiceResult.getMac().equals(deviceMac)) {
            int percent = intentServiceResult.getPercent();
            // Colour bands: below 20 is low, 20 to 69 is medium, 70 and above is full; for example
            // 45 gives the medium gradient.
            if (percent < 20) {
                mBattery.setGradientColors(getResources().getIntArray(R.array.arcBattery_low));
            } else if (percent < 70) {
                mBattery.setGradientColors(getResources().getIntArray(R.array.arcBattery_med));
            } else {
                mBattery.setGradientColors(getResources().getIntArray(R.array.arcBattery_full));
            }

            mBattery_tv.setText(String.format(getString(R.string.ble_battery), percent));
            mBattery.setValue(percent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyBleConnection(Event_connectionBle intentServiceResult) {
        // Only status 1, a lost link, is acted on; every other status is ignored.
        switch (intentServiceResult.getStatus()) {
            case 1:
                BleDevice bleDevice = intentServiceResult.getBleDevice();
                // Another module's link drop leaves this screen's device (no device: Bluetooth off).
                if (bleDevice != null && !bleDevice.getMac().equals(deviceMac))
                    break;
                boolean ble_isOff = intentServiceResult.isTurnedOff();
                Log.e("service interface", bleDevice==null? "turned off" :bleDevice.getDevice().getName());
                bleConnected = null;

                if (isInFront) {
                    // Alarm type 2 when Bluetooth itself was turned off, 1 for a lost link.
                    mPref.dialogAlarm(ble_isOff ? 2 : 1, true, null);
                } else {
                    alarmType = ble_isOff ? 2 : 1;
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyData_HW(Event_data intentServiceResult) {
        // Kept in the static field so that onPause can reset it when the activity finishes.
        mHW_interface = intentServiceResult.getData();
        // A true Status is consumed by resetting it to false; a false Status closes the loading
        // dialog.
        if (mHW_interface.Status) {
            Log.e("TrackerActivity", "CMD Status => true");
            mHW_interface.Status = false;
        } else {
            mPref.dialogLoading(-1, null);
            Log.e("mHW_interface.Status", "=> false");
        }

    }

}
