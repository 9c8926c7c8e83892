/*
 * Turns two Bluetooth system broadcasts into one listener callback: the adapter switching off, and
 * the low-level link to a device dropping. The receiver holds a single listener set through
 * setOn_BroadcastListener, and until one is set every broadcast is dropped.
 */
package com.britetra.GaitPro.Utility;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.clj.fastble.data.BleDevice;

/**
 * Tells its listener when Bluetooth is turned off (device null, ble_isOff true) or when a device
 * link drops (ACL disconnect: the device, ble_isOff false). Register it for
 * BluetoothAdapter.ACTION_STATE_CHANGED and BluetoothDevice.ACTION_ACL_DISCONNECTED.
 */
public class BSN_BroadcastReceiver extends BroadcastReceiver {
    private BroadcastListener mListener;

    public interface BroadcastListener {
        void onBroadcast_BleDisconnect(BleDevice bleDevice, boolean ble_isOff);
    }

    public void setOn_BroadcastListener(BroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a listener there is nobody to tell. A switch on a null String would throw, so an
        // action-less intent is rejected first.
        if (mListener == null || intent.getAction() == null)
            return;
        switch (intent.getAction()) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // ERROR is the fallback when the extra is absent, so a state change without a
                // state is ignored. Turning-on, on and turning-off states are ignored too; only
                // STATE_OFF is reported.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_OFF)
                    mListener.onBroadcast_BleDisconnect(null, true);
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A broadcast without a device extra is skipped. Otherwise the system device is
                // wrapped, with its current name, in the FastBle device type the listener takes.
                if (device != null)
                    mListener.onBroadcast_BleDisconnect(new BleDevice(device, device.getName()), false);
                break;
        }
    }
}
