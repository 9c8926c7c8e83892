package com.britetra.GaitPro.Fragment.DF_BottomSheet;

import android.content.Context;

import com.britetra.GaitPro.R;

/** Source of a user's photo: btn_camera or btn_gallery. */
public class userImage_df extends menu_df {

    public userImage_df(Context context, ItemClickListener mListener) {
        super(R.layout.dialog_user_image, new int[]{R.id.btn_camera, R.id.btn_gallery}, mListener);
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public userImage_df() {
        this(null, null);
    }
}
