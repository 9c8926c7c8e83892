package com.britetra.GaitPro.Connection.models.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to AppRegister and to most authorised calls. A non-empty token means the call was
 * accepted, error_msg non-empty means it was refused, and sync_id carries a new server id.
 */
public class RegisterModel {

    @SerializedName("token")
    @Expose
    private String token;
    /**
     * success_msg plays no part in the accept or refuse rule; only token and error_msg decide.
     */
    @SerializedName("success_msg")
    @Expose
    private String success_msg;
    @SerializedName("error_msg")
    @Expose
    private String error_msg;
    /**
     * sync_id is kept as text, exactly as the answer sends it. It is null when the key is absent.
     */
    @SerializedName("sync_id")
    @Expose
    private String sync_id;

    public String getToken() {
        return token;
    }

    public String getSuccess_msg() {
        return success_msg;
    }

    public String getError_msg() {
        return error_msg;
    }

    public String getSync_id() {
        return sync_id;
    }

}
