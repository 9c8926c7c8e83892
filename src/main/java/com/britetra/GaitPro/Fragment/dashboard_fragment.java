/*
 * Runs the dashboard screen. It shows user and record counts from the Room database, opens the
 * profile and preference dialogs and the website and mail intents, and manages the Bluetooth
 * sensor modules. The switch drives initBL and the scan button drives startBtn and start_scanBle;
 * both feed named devices into a BLDeviceAdapter list whose row buttons ask BSN_Service to connect
 * or shut down a module, or open DeviceActivity. Module state comes back two ways. EventBus events
 * arrive only between onResume and onPause. Adapter-off and link-loss broadcasts go through a
 * receiver registered in onViewCreated and released in onDestroyView. Disconnects that arrive
 * while the screen is not in front are stored in alarmType and replayed in onResume.
 */
package com.britetra.GaitPro.Fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.GaitPro.Activity.DeviceActivity;
import com.britetra.GaitPro.Fragment.DF.preference_df;
import com.britetra.GaitPro.Fragment.DF.profile_df;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.Adapter.BLDeviceAdapter;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.BSN_BroadcastReceiver;
import com.britetra.GaitPro.Utility.BSN_Service;
import com.britetra.GaitPro.Utility.Module;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.eventbus.Event_battery;
import com.britetra.GaitPro.Utility.eventbus.Event_connectionBle;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class dashboard_fragment extends Fragment implements BSN_BroadcastReceiver.BroadcastListener {

    public static final String TAG = "dashboard_fragment";
    /**
     * Delays the connect request and the Bluetooth-on check in initBL; onDestroyView removes every
     * pending callback so none of them touches a destroyed view.
     */
    private final Handler mHandler = new Handler();
    /**
     * Disconnects queued while the fragment is not in front: the key is a module MAC or "All", the
     * value is 1 for one lost module or 2 for the adapter going off; onResume drains and clears
     * it.
     */
    private final HashMap<String, Integer> alarmType = new HashMap<>();
    private RecyclerView rv;
    private BLDeviceAdapter mAdapter;
    private BSN_BroadcastReceiver mBSN_BroadcastReceiver;
    private boolean isBleActive = false;
    private boolean isGpsActive = false;
    private boolean allowConnect = true;
    /**
     * True from onResume to onPause; onBroadcast_BleDisconnect uses it to choose between acting at
     * once and queueing in alarmType.
     */
    private boolean isInFront;
    private Activity mActivity;
    private PreferenceTools mPref;
    private BleDevice bleConnected;
    private TextView mBtn_scan;
    private SwitchCompat btn_switch;
    private LocationManager mLocationManager;
    private AppDatabase db;
    View view;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier call is first detached from its old parent. If inflation
        // throws, the error is only logged and that earlier view, or null, is returned.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        } catch (InflateException e) {
            Log.e(TAG, "onCreateView: " + e.getMessage());
        }
        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        mPref = new PreferenceTools(getContext());
        db = AppDatabase.getInstance(getContext());
        TextView txt_user,txt_record,txt_size;
        txt_user = view.findViewById(R.id.count_users);
        txt_record = view.findViewById(R.id.count_records);
        txt_size = view.findViewById(R.id.count_storage);
        // Counts are read once when the view is created, so they show the database state at that
        // moment.
        txt_user.setText(String.valueOf(db.userDao().getCount()));
        txt_record.setText(String.valueOf(db.recordDao().getCount()));
        txt_size.setText(mPref.getStorage());
        view.findViewById(R.id.frame_profile).setOnClickListener(v -> {
            profile_df fragment = new profile_df(mActivity, new profile_df.ProfileChangeListener() {
                @Override
                public void onChange() {

                }
            });
            fragment.show(getFragmentManager(), "profile_dialogFragment");
        });

        view.findViewById(R.id.btn_config).setOnClickListener(v -> {

            preference_df fragment = new preference_df(mActivity);
            fragment.show(getFragmentManager(), "preference_dialogFragment");

        });
        view.findViewById(R.id.btn_website).setOnClickListener(v -> {

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://gait-lab.example/"));
            startActivity(i);

        });
        view.findViewById(R.id.btn_mail).setOnClickListener(v -> {

            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@gait-lab.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, "From Gaitlab App");
            intent.putExtra(Intent.EXTRA_TEXT, "Hi Example Lab\n");
            startActivity(Intent.createChooser(intent, "Send Email"));

        });
        ((TextView) view.findViewById(R.id.app_version)).setText(String.format(getString(R.string.setting_update_desc), mPref.appVersionName()));
        // While a recording runs, the notification button is hidden.
        if (mPref.getRecording())
            view.findViewById(R.id.btn_notification).setVisibility(View.GONE);
        mPref.askPermission();
        // Order matters: the location manager and isBleActive must be set before initBLView checks
        // the switch from isBleActive, and initBL then acts on that switch state. A phone with
        // Bluetooth already on goes through the scan path; one with it off goes through the
        // disable path.
        mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        isBleActive = BSN_Application.getBleManager().isBlueEnable();
        initBLView();
        initBL();

        // One receiver serves both adapter state changes and link disconnects. The single
        // unregisterReceiver in onDestroyView removes both registrations.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        IntentFilter disconnectFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        mBSN_BroadcastReceiver = new BSN_BroadcastReceiver();
        mActivity.registerReceiver(mBSN_BroadcastReceiver, filter);
        mActivity.registerReceiver(mBSN_BroadcastReceiver, disconnectFilter);
        mBSN_BroadcastReceiver.setOn_BroadcastListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: " + alarmType.size());
        // Registered on every resume and paired with the unregister in onPause, so battery and
        // connection events reach this screen only while it is resumed.
        EventBus.getDefault().register(this);
        // Replays queued disconnects: codes of 0 or less are skipped, code 1 marks that MAC's row
        // with status 4, and code 2 shows the Bluetooth-off alarm and stops the loop. HashMap
        // order is unspecified, so with {A:1, "All":2} row A may or may not be updated before the
        // break; the map is cleared either way.
        for (Map.Entry<String, Integer> item : alarmType.entrySet()) {
            String mac = item.getKey();
            int code = item.getValue();
            Log.e(TAG, "onResume: mac:" + mac + " | code:" + code);

            if (code <= 0)
                continue;

            if (2 == code) {
                mPref.dialogAlarm(2, false, null);
                break;
            }
            allowConnect = mAdapter.updateStatus(mac, 4);
        }
        alarmType.clear();
        isInFront = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isInFront = false;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
        // A scan is cancelled only when Bluetooth is on and the scan state code is not -1, the
        // value startBtn treats as idle.
        if (BSN_Application.getBleManager().isBlueEnable() && BSN_Application.getBleManager().getScanSate().getCode() != -1)
            BSN_Application.getBleManager().cancelScan();
        mActivity.unregisterReceiver(mBSN_BroadcastReceiver);
    }

    /*
     * scanBtn
     * BL_switch
     * RV_DeviceList
     * */
    private void initBLView() {
        btn_switch = view.findViewById(R.id.btn_switch);
        Log.e(TAG, "initView: isBleActive " + isBleActive);
        btn_switch.setChecked(isBleActive);
        // setChecked elsewhere does not fire this click listener, so only a user tap runs initBL,
        // which then reads the switch's new checked state.
        btn_switch.setOnClickListener(v -> {
            initBL();
        });

        mBtn_scan = view.findViewById(R.id.scanBtn);
        mBtn_scan.setOnClickListener(v -> {
            startBtn();
        });

        initRecyclerView();
    }

    /**
     * Builds a fresh adapter each time, discarding the old rows; initBL calls this every time the
     * switch is turned on.
     */
    private void initRecyclerView() {
        rv = null;
        mAdapter = null;
        rv = view.findViewById(R.id.list_device);
        mAdapter = new BLDeviceAdapter(mActivity, rv, new BLDeviceAdapter.deviceEventHandler() {
            @Override
            public void onConnectBtn(String mac, BleDevice bleDevice, View row) {
                // A connect request first stops any running scan and waits 300 ms before handing
                // the device to BSN_Service with the "Connect" action; when no scan is running the
                // request is posted with no delay.
                if (!BSN_Application.getBleManager().isConnected(bleDevice)) {
                    int delay = 0;
                    if (BSN_Application.getBleManager().getScanSate().getCode() != -1) {
                        BSN_Application.getBleManager().cancelScan();
                        delay = 300;
                        mBtn_scan.setText(R.string.BL_scan);
                    }
                    mHandler.postDelayed(() -> {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("bleDevice", bleDevice);
                        Intent intent = new Intent(mActivity, BSN_Service.class)
                                .putExtras(bundle);
                        intent.setAction("Connect");
                        mActivity.startService(intent);
                    }, delay);
                } else {
                    // On a connected module the same button disconnects it and redraws its row
                    // through btn_connect with status 4.
                    BSN_Application.getBleManager().disconnect(bleDevice);
                    allowConnect = mPref.btn_connect(4, row);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPowerBtn(String mac, BleDevice bleDevice, View row) {
                // Shutdown is refused while recording, and alarm 9 is shown instead. Otherwise
                // loading dialog 14 stays open until a status-0 connection event closes it in
                // notifyBleConnection.
                if (!mPref.getRecording()) {
                    mPref.dialogLoading(14, null);
                    BSN_Service.bleWrite(bleDevice, BSN_Service.getHW().Shutdown_cmd());
                } else
                    mPref.dialogAlarm(9, false, null);
            }

            @Override
            public void viewModule(BleDevice bleDevice) {
                // DeviceActivity opens only for a connected module while the service record type
                // is 5; any other record type shows alarm 9, and an unconnected module does
                // nothing.
                if (BSN_Application.getBleManager().isConnected(bleDevice)) {
                    if (BSN_Service.getRecordType() == 5) {
                        Intent intent = new Intent(mActivity, DeviceActivity.class);
                        intent.putExtra("deviceMac", bleDevice.getMac());
                        startActivity(intent);
                    } else
                        mPref.dialogAlarm(9, false, null);
                }
            }
        });
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        rv.setLayoutManager(mLayoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(mAdapter);
    }


    private void initBL() {
        // Without permission (Dexter answers later), a toast is shown and the switch goes back to
        // the adapter's state, so a tap after the grant switches Bluetooth on.
        if (!mPref.askPermission()) {
            Toast.makeText(getContext(), "Problem in Bluetooth Permission ...", Toast.LENGTH_SHORT).show();
            btn_switch.setChecked(isBleActive);
        } else {
            mActivity.runOnUiThread(() -> {
                // Switch on: rebuild the list, enable the adapter and prune the service's module
                // list. After 200 ms GPS and Bluetooth are checked. If GPS is on but the adapter
                // is not yet on, initBL runs again and repeats the 200 ms wait with no limit. If
                // GPS is off, only a log entry is written.
                if (btn_switch.isChecked()) {
                    initRecyclerView();
                    BSN_Application.getBleManager().enableBluetooth();
                    check_currentDevices();

                    mHandler.postDelayed(() -> {
                        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            if (BSN_Application.getBleManager().isBlueEnable()) {
                                isBleActive = true;
                                isGpsActive = true;
                                Log.e(TAG, "BL => is on");
                                // A scan starts automatically only when the rebuilt list has no
                                // rows.
                                if (mAdapter.getItemCount() == 0) {
                                    start_scanBle();
                                } else
                                    allowConnect = false;
                            } else {
                                initBL();
                            }
                        } else
                            Log.e(TAG, "initBL: GPS is Off");
                    }, 200);

                } else {
                    // Switch off: clear the rows, stop any running scan, then disable the adapter.
                    if (mAdapter != null) {
                        mAdapter.clear();
                        rv.removeAllViewsInLayout();
                    }
                    if (BSN_Application.getBleManager().getScanSate().getCode() != -1)
                        BSN_Application.getBleManager().cancelScan();

                    BSN_Application.getBleManager().disableBluetooth();
                    isBleActive = false;
                    Log.e(TAG, "BL => turn off");
                }
            });
        }

    }

    /**
     * Acts as a toggle. With Bluetooth off it shows alarm 4, and with GPS off alarm 3. An idle
     * scanner starts a scan; a running scan is cancelled and the label is reset.
     */
    private void startBtn() {
        if (BSN_Application.getBleManager().isBlueEnable()) {
            isGpsActive = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (isGpsActive) {
                if (BSN_Application.getBleManager().getScanSate().getCode() == -1) {

                    Log.e(TAG, "startBtn: idle");
                    start_scanBle();
                } else {
                    BSN_Application.getBleManager().cancelScan();
                    Log.e(TAG, "startBtn: cancelScan");
                    mBtn_scan.setText(R.string.BL_scan);
                }
            } else mPref.dialogAlarm(3, false, null);
        } else mPref.dialogAlarm(4, false, null);

    }

    /**
     * Prunes BSN_Service's module list in place. Status 0 entries are dropped, status 2 entries
     * stay only if their MAC is among the application's connected devices, and all other entries
     * stay. For example, [A:0, B:2 connected, C:2 not connected, D:3] becomes [B, D]. Removal goes
     * through the iterator so the loop does not fail with a concurrent modification.
     */
    private void check_currentDevices() {
        List<Module> connectedList = BSN_Service.getModules_list();
        // connectedList is the same list before pruning, so this logs the size before any removal.
        Log.e(TAG, "check_currentDevices ->" + connectedList.size());
        rv.removeAllViewsInLayout();
        for (Iterator<Module> iterator = BSN_Service.getModules_list().iterator(); iterator.hasNext(); ) {
            Module module = iterator.next();
            if (module.getBle_status() == 0)
                iterator.remove();

            else if (module.getBle_status() == 2) {
                boolean isConnect = false;
                for (BleDevice bleDevice : BSN_Application.getConnected_modules()) {
                    if (bleDevice.getMac().equals(module.getMac()))
                        isConnect = true;
                }
                if (!isConnect)
                    iterator.remove();
            }
        }

        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }


    private void start_scanBle() {
        Log.e(TAG, "start_scanBle()");
        // No scan runs without permission. Otherwise the label switches to stop before scanning
        // and back to scan in onScanFinished.
        if (mPref.askPermission()) {
            mBtn_scan.setText(R.string.BL_stop);
            BSN_Application.getBleManager().scan(new BleScanCallback() {
                @Override
                public void onScanStarted(boolean success) {

                }

                @Override
                public void onLeScan(BleDevice bleDevice) {
                    super.onLeScan(bleDevice);
                }

                @Override
                public void onScanning(BleDevice bleDevice) {
                    // Only devices with a name that passes validation type 5 and whose MAC is not
                    // already in the service's module list are added, with row status 0.
                    if (bleDevice.getName() != null) {
                        if (PreferenceTools.validation(bleDevice.getName(), 5)) {
                            boolean isDuplicated = false;
                            for (Module module : BSN_Service.getModules_list()) {
                                if (module.getMac().equals(bleDevice.getMac()))
                                    isDuplicated = true;
                            }
                            if (!isDuplicated)
                                mAdapter.add_newDevice(bleDevice, 0);
                        }
                    }
                }

                @Override
                public void onScanFinished(List<BleDevice> scanResultList) {
                    Log.e(TAG, "scanResultList:" + scanResultList.size() + " device(s)");
                    mBtn_scan.setText(R.string.BL_scan);
                }
            });
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyBattery(Event_battery intentServiceResult) {
        int percent = intentServiceResult.getPercent();
        String mac = intentServiceResult.getMac();
        mAdapter.updateBattery(mac, percent, rv);
    }

    @Override
    public void onBroadcast_BleDisconnect(BleDevice bleDevice, boolean ble_isOff) {
        Log.e(TAG, "onBroadcast_BleDisconnect: 1");
        if (ble_isOff)
            btn_switch.setChecked(false);
        else
            mBtn_scan.performClick();
        // In front, an adapter-off event shows alarm 2 and clears the list, and a lost module gets
        // row status 4. Otherwise the event is queued as "All":2 or MAC:1 for onResume.
        if (isInFront) {
            Log.e(TAG, "onBroadcast_BleDisconnect: 1");
            if (ble_isOff) {
                mPref.dialogAlarm(2, false, null);
                mAdapter.clear();
            } else {
                allowConnect = mAdapter.updateStatus(bleDevice.getMac(), 4);
            }
        } else {
            Log.e(TAG, "onBroadcast_BleDisconnect: 2");
            if (ble_isOff)
                alarmType.put("All", 2);
            else
                alarmType.put(bleDevice.getMac(), 1);

        }
        Log.e(TAG, "onBroadcast_BleDisconnect: 3");
        allowConnect = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyBleConnection(Event_connectionBle intentServiceResult) {
        int status = intentServiceResult.getStatus();
        String mac = intentServiceResult.getModuleMac();
        Log.e(TAG, "notifyConnectingBle_status: " + status);

        // Service statuses map to row statuses: 2, 4 and 5 give 3; 3, 6 and 8 give 4; 7 gives 2; 9
        // and 10 only redraw the list. Any status not listed is ignored.
        switch (status) {
            case 2:
            case 4:
            case 5:
                allowConnect = mAdapter.updateStatus(mac, 3);
                break;
            case 3:
            case 6:
            case 8:
                allowConnect = mAdapter.updateStatus(mac, 4);
                break;

            case 7:
                allowConnect = mAdapter.updateStatus(mac, 2);
                // The configured module is asked for its status, whose answer brings its battery.
                mActivity.startService(new Intent(mActivity, BSN_Service.class).setAction("Service_GaitPro_Start")
                        .putExtra("bleDevice", intentServiceResult.getBleDevice()));
                break;
            case 9:
            case 10:
                mAdapter.notifyDataSetChanged();
                allowConnect = true;
                break;
            // Result of a shutdown request: the loading dialog from onPowerBtn is closed. A module
            // that turned off is removed from the service list; otherwise a snackbar reports the
            // problem. Either way the scan button is clicked, toggling the scan.
            case 0:
                Log.e(TAG, "notifyConnectingBle_shutdown: " + status);
                mPref.dialogLoading(-1, null);
                if (intentServiceResult.isTurnedOff()) {
                    BSN_Service.removeModule(mac);
                    mAdapter.notifyDataSetChanged();
                    allowConnect = true;
                } else
                    mPref.SnackMSG(getString(R.string.shutdown_problem), 1);
                mBtn_scan.performClick();
                break;
        }
    }
}
