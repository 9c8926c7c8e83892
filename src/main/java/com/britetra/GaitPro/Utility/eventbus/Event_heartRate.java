/*
 * Wraps one integer heart rate value, which getValue() returns unchanged.
 */
package com.britetra.GaitPro.Utility.eventbus;

public class Event_heartRate {

    int mResult_value;

    public Event_heartRate(int value){
        mResult_value = value;
    }

    public int getValue() {
        return  mResult_value;
    }

}
