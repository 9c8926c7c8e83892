/*
 * Carries a battery reading for one module: its MAC address and a percentage, each exposed through
 * its own getter.
 */
package com.britetra.GaitPro.Utility.eventbus;

public class Event_battery {

    int mResult_percent;
    String moduleMac;

    public Event_battery(String moduleMac, int percent){
        mResult_percent  = percent;
        this.moduleMac = moduleMac;
    }

    public int getPercent(){
        return mResult_percent;
    }

    public String getMac() { return moduleMac;}
}
