/*
 * Carries a calibration step number and, optionally, an array of doubles for that step.
 */
package com.britetra.GaitPro.Utility.eventbus;

public class Event_calibration {

    int mResult_step;
    double[]  mResult_doubles;

    /**
     * With this step-only form, mResult_doubles stays null and getResult_doubles returns null.
     */
    public Event_calibration(int step){
        mResult_step = step;
    }

    public Event_calibration(int step, double[] doubles){
        mResult_step = step;
        mResult_doubles = doubles;
    }

    public int getResult_step(){
        return mResult_step;
    }
    public double[] getResult_doubles(){ return mResult_doubles; }
}
