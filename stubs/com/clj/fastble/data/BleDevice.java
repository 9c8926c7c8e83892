/*
 * Stand-in for FastBle (com.clj.fastble, not served by any registry): talks to the simulated
 * GaitPro module (package simdevice) instead of a radio. Only the members the app calls.
 * BleDevice: a peripheral as the app sees it, the system's BluetoothDevice plus the name it
 * advertises. Parcelable, so it can travel in an Intent.
 */
package com.clj.fastble.data;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class BleDevice implements Parcelable {
    private final BluetoothDevice device;
    private final String name;

    public BleDevice(BluetoothDevice device, String name) {
        this.device = device;
        this.name = name;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return device.getAddress();
    }

    /** As in FastBle: the name followed by the MAC address. */
    public String getKey() {
        return name + device.getAddress();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the address and name are parcelled; FastBle's BleDevice also carries RSSI, scan
        // record and timestamp.
        dest.writeString(device.getAddress());
        dest.writeString(name);
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(in.readString());
            return new BleDevice(device, in.readString());
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };
}
