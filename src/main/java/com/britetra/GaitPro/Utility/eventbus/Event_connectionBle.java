/*
 * Reports a connection status for a FastBle device, keeping the device, its MAC, an integer status
 * and an optional turned-off flag.
 */
package com.britetra.GaitPro.Utility.eventbus;

import com.clj.fastble.data.BleDevice;

public class Event_connectionBle {

    private int mStatus;
    private BleDevice mBleDevice;
    private boolean mTurnedOff;
    String moduleMac;

    /**
     * Calls bleDevice.getMac() without a null check, so this form needs a non-null device;
     * mTurnedOff stays false here.
     */
    public Event_connectionBle(BleDevice bleDevice, int status){
        mStatus = status;
        mBleDevice =  bleDevice;
        moduleMac = bleDevice.getMac();
    }

    /**
     * With a null device, moduleMac stays null and getModuleMac returns null.
     */
    public Event_connectionBle(BleDevice bleDevice, int status, boolean turnedOff){
        if(bleDevice!=null)
            moduleMac = bleDevice.getMac();
        mStatus = status;
        mBleDevice = bleDevice;
        mTurnedOff = turnedOff;
    }

    public String getModuleMac(){
        return moduleMac;
    }

    public BleDevice getBleDevice(){
        return mBleDevice;
    }

    public int getStatus() {
        return mStatus;
    }

    public boolean isTurnedOff() {
        return mTurnedOff;
    }
}
