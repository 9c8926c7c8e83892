/*
 * Carries an acknowledgement for one module: its MAC address, a success flag and an integer result
 * code, all set in the constructor and read back through getters.
 */
package com.britetra.GaitPro.Utility.eventbus;

public class Event_ACK {

    boolean     mSuccess;
    int         mResult_code;
    String      moduleMac;


    public Event_ACK(String moduleMac, boolean success, int code){
        mSuccess = success;
        mResult_code = code;
        this.moduleMac = moduleMac;
    }


    /**
     * This is a plain getter for the success flag passed to the constructor; it invokes nothing.
     */
    public boolean onSuccess(){
        return  mSuccess;
    }

    public int getCode(){
        return mResult_code;
    }

    public String getMac(){ return moduleMac;}
}
