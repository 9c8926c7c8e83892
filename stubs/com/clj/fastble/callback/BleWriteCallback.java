/*
 * Stand-in for FastBle (com.clj.fastble, not served by any registry): talks to the simulated
 * GaitPro module (package simdevice) instead of a radio. Only the members the app calls.
 * BleWriteCallback: one success per packet written (current of total), or a failure; on the main looper.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
