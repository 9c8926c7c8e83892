/*
 * Carries a list of float arrays, named as quaternions, together with a trigger flag; the list is
 * stored and returned by reference.
 */
package com.britetra.GaitPro.Utility.eventbus;

import java.util.List;

public class Event_goniometer {

    private List<float[]> mQuaternion;
    private boolean mTrigger;

    public Event_goniometer(List<float[]> q, boolean trigger){
        mQuaternion = q;
        mTrigger = trigger;
    }

    public List<float[]> getmQuaternion() {
        return mQuaternion;
    }

    public boolean isTrigger() {
        return mTrigger;
    }
}
