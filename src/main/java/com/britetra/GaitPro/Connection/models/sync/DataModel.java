/*
 * Carries the reply of both Service.getUser_trials and Service.getData_list. Gson maps the JSON
 * keys onto the fields, and the list_trial array becomes a list of TrialSynced entries.
 */
package com.britetra.GaitPro.Connection.models.sync;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataModel {

    @SerializedName("success_msg")
    @Expose
    private String successMsg;
    @SerializedName("error_msg")
    @Expose
    private String error_msg;
    /**
     * This is a primitive boolean, so a reply without a last key reads as false.
     */
    @SerializedName("last")
    @Expose
    private boolean last;
    /**
     * Null, not empty, when list_trial is absent, while an empty JSON array gives an empty list,
     * so callers that iterate it need a null check.
     */
    @SerializedName("list_trial")
    @Expose
    private List<TrialSynced> trialList = null;
    @SerializedName("token")
    @Expose
    private String token;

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

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public List<TrialSynced> getTrialList() {
        return trialList;
    }

    public void setTrialList(List<TrialSynced> trialList) {
        this.trialList = trialList;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
