/*
 * Holds a capture's file name, body location code and duration in final fields, so each instance
 * keeps the values it was built with.
 */
package com.britetra.GaitPro.Utility.eventbus;

public class Event_captureStatus {

    private final String mResult_file_name;
    private final int mResult_bodyLocation;
    private final long mResult_duration;

    public Event_captureStatus(String file_name, int bodyLocation, long duration){
        mResult_file_name = file_name;
        mResult_bodyLocation = bodyLocation;
        mResult_duration = duration;
    }

    public String getFile_name() {
        return mResult_file_name;
    }

    public int getBodyLocation() { return  mResult_bodyLocation;}

    public long getDuration() {return  mResult_duration;}

}
