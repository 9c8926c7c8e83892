/*
 * Pairs a module MAC with an integer result code for a sample period configuration, read back
 * through result() and getMac().
 */
package com.britetra.GaitPro.Utility.eventbus;

public class Event_samplePeriod_config {

    int mResult;
    String moduleMac;

    public Event_samplePeriod_config(String mac, int code){
        mResult = code;
        moduleMac = mac;
    }
    public int result(){
        return mResult;
    }
    public String getMac(){return moduleMac;}
}
