package com.britetra.GaitPro.Fragment.DF_BottomSheet;

import android.content.Context;

import com.britetra.GaitPro.R;

/** User menu: edit, import files, sync, import from server, add trial, delete the user's trials, delete the user. */
public class profileUser_df extends menu_df {

    public profileUser_df(Context context, ItemClickListener mListener) {
        // The listener receives exactly one of these seven ids.
        super(R.layout.dialog_profile_user, new int[]{R.id.btn_edit, R.id.btn_import, R.id.btn_sync, R.id.btn_import_server,
                R.id.btn_add_trial, R.id.btn_delete_trials, R.id.btn_delete_user}, mListener);
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public profileUser_df() {
        this(null, null);
    }
}
