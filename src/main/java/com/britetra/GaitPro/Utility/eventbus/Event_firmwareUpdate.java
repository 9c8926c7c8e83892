/*
 * Reports firmware update progress for one module: its MAC, an integer counter and whether the
 * update succeeded, each set once and read back through getters.
 */
package com.britetra.GaitPro.Utility.eventbus;

public class Event_firmwareUpdate {

    int mCounter;
    String moduleMac;
    boolean isSuccessful;

    public Event_firmwareUpdate(String moduleMac, int counter, boolean isSuccessful){
        mCounter = counter;
        this.moduleMac = moduleMac;
        this.isSuccessful = isSuccessful;
    }

    public int getCounter(){
        return mCounter;
    }

    public String getMac() { return moduleMac; }

    public boolean isSuccessful() {
        return isSuccessful;
    }
}
