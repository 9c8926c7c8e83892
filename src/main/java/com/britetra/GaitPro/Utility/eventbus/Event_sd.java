/*
 * Carries an SD result code plus at most one payload, chosen by the constructor used: a string
 * list, a file byte buffer or an error number.
 */
package com.britetra.GaitPro.Utility.eventbus;

import java.util.List;

public class Event_sd {

    private int mResult_code;
    private int mResult_error;
    private List<String> mResult_list;
    private byte[] mFile_buffer;

    public Event_sd(int Result_code){
       mResult_code = Result_code;
    }

    public Event_sd(int Result_code, List<String> list){
        mResult_code = Result_code;
        mResult_list = list;
    }

    public Event_sd(int Result_code, byte[] file_buffer){
        mResult_code = Result_code;
        mFile_buffer = file_buffer;
    }

    /**
     * Fields the chosen constructor does not set keep their defaults: null for the list and
     * buffer, zero for the error.
     */
    public Event_sd(int Result_code, int error){
        mResult_code = Result_code;
        mResult_error = error;
    }

    public int getCode(){
        return mResult_code;
    }

    public int getError(){return mResult_error;}

    public List<String> getFiles_list(){
        return mResult_list;
    }

    /**
     * Reads the same field as getFiles_list, so whether the list holds files or folders depends on
     * the result code.
     */
    public List<String> getFolders_list() { return mResult_list; }

    public byte[] getFile_buffer() {
        return mFile_buffer;
    }
}
