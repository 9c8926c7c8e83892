package com.britetra.GaitPro.Connection.models.sync;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer to STGAITGETUsers: the account's subjects. sync_df reads the list without a null check,
 * so the server always sends "list_user".
 */
public class UsersModel {

    /**
     * Gson replaces this null only when "list_user" is present in the answer.
     */
    @SerializedName("list_user")
    @Expose
    private List<UserSynced> userSynced = null;

    public List<UserSynced> getUserSynced() {
        return userSynced;
    }

}
