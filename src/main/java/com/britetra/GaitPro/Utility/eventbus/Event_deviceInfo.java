/*
 * Wraps a list of device info strings, and getDevice_info returns the same list reference the
 * constructor received.
 */
package com.britetra.GaitPro.Utility.eventbus;

import java.util.List;

public class Event_deviceInfo {

    List<String> mResult_info;


    public Event_deviceInfo(List<String> values){
        mResult_info = values;
    }

    public List<String> getDevice_info() {
        return mResult_info;
    }
}
