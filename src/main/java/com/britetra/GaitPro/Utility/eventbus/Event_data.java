/*
 * Pairs a module MAC address with an HW_interface payload, and getters return both exactly as
 * passed in.
 */
package com.britetra.GaitPro.Utility.eventbus;

import com.britetra.GaitPro.Utility.HW_interface;

public class Event_data {
    HW_interface mResult_data;
    String moduleMac;

    public Event_data(String moduleMac, HW_interface result_data){
        mResult_data = result_data;
        this.moduleMac = moduleMac;
    }

    public HW_interface getData(){
        return mResult_data;
    }

    public String getModuleMac(){
        return moduleMac;
    }
}
