package com.britetra.GaitPro.Connection.models.sys;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to GaitProLastVersion. newer_version is the newest firmware for the module's model, in
 * the form model_version.
 */
public class UpdateModel {

    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("error_msg")
    @Expose
    private String error_msg;
    /**
     * This is null when the answer lacks the key, so check token or error_msg before reading it.
     */
    @SerializedName("newer_version")
    @Expose
    private String newer_version;

    public String getToken() {
        return token;
    }

    public String getError_msg() {
        return error_msg;
    }

    public String getNewer_version() {
        return newer_version;
    }

}
