package com.britetra.GaitPro.Fragment.DF_BottomSheet;

import android.content.Context;

import com.britetra.GaitPro.R;

/** Users list menu: import users, add user, delete all users. */
public class profileUser_list_df extends menu_df {

    public profileUser_list_df(Context context, ItemClickListener mListener) {
        // The listener receives one of these three ids.
        super(R.layout.dialog_profile_user_list, new int[]{R.id.btn_import_users, R.id.btn_add_user, R.id.btn_delete_users}, mListener);
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public profileUser_list_df() {
        this(null, null);
    }
}
