/*
 * Wraps the reply of Service.getReport: Gson fills the token, the two message strings and the
 * nested Report from the JSON object, and the accessors pass the fields through unchanged.
 */
package com.britetra.GaitPro.Connection.models.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReportModel {
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("success_msg")
    @Expose
    private String successMsg;
    @SerializedName("error_msg")
    @Expose
    private String error_msg;
    /**
     * Stays null when the reply has no report key, so callers must check it before reading its
     * metrics.
     */
    @SerializedName("report")
    @Expose
    private Report report = null;


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSuccessMsg() {
        return successMsg;
    }

    public void setSuccessMsg(String successMsg) {
        this.successMsg = successMsg;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
    }


}
