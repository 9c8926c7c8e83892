/*
 * Stand-in for FastBle (com.clj.fastble, not served by any registry): talks to the simulated
 * GaitPro module (package simdevice) instead of a radio. Only the members the app calls.
 * BleNotifyCallback: notification subscription events and received values, on the main looper.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {
    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
