/*
 * Stand-in for FastBle (com.clj.fastble, not served by any registry): talks to the simulated
 * GaitPro module (package simdevice) instead of a radio. Only the members the app calls.
 * BleMtuChangedCallback: the negotiated MTU, or a failure; on the main looper.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleMtuChangedCallback {
    public abstract void onSetMTUFailure(BleException exception);

    public abstract void onMtuChanged(int mtu);
}
