package com.britetra.GaitPro.Fragment.DF_BottomSheet;

import android.content.Context;

import com.britetra.GaitPro.R;

/** Trial menu: btn_edit or btn_delete. */
public class trial_df extends menu_df {

    public trial_df(Context context, ItemClickListener mListener) {
        super(R.layout.dialog_trial, new int[]{R.id.btn_edit, R.id.btn_delete}, mListener);
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public trial_df() {
        this(null, null);
    }
}
