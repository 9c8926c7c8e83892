/*
 * Wraps a single integer result value, which result() returns unchanged.
 */
package com.britetra.GaitPro.Utility.eventbus;

public class Event_accConfig {

    int mResult;

    public Event_accConfig(int value){
        mResult = value;
    }
    public int result(){
        return mResult;
    }
}
