/*
 * Shows a bottom sheet for choosing between two storage targets, SD or USB, and reports the choice
 * as an int through ItemClickListener. The caller passes the current value to the constructor, and
 * onViewCreated highlights that row. onClick moves the highlight, stores the new value in type,
 * calls the listener and closes the sheet shortly after. The constructor's context is used for
 * every color lookup, so the sheet is only meant to run when built through that constructor.
 */
package com.britetra.GaitPro.Fragment.DF_BottomSheet;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.britetra.GaitPro.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class storeType_df extends BottomSheetDialogFragment implements View.OnClickListener {

    public static final String TAG = "storeType_dialogFragment";
    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * creates the fragment; it is used only to delay dismissal.
     */
    private Handler mHandler = new Handler();
    private ItemClickListener mListener;
    /**
     * Selected target: 1 means SD and 2 means USB; the value is sent unchanged to the listener.
     */
    private int type;
    private LinearLayout mSD;
    private LinearLayout mUSB;
    private AppCompatRadioButton check_sd;
    private AppCompatRadioButton check_usb;
    private TextView mTitle_sd;
    private TextView mTitle_usb;
    private Context mContext;

    public storeType_df(Context context, int type, ItemClickListener mListener) {
        this.mListener = mListener;
        this.mContext = context;
        this.type = type;
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public storeType_df() {
        this(null, 0, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // its context, values and listener are not kept across re-creation, so it closes
        if (savedInstanceState != null)
            dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_store_type, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        check_sd = view.findViewById(R.id.check_sd);
        check_usb = view.findViewById(R.id.check_usb);

        mTitle_sd = view.findViewById(R.id.title_sd);
        mTitle_usb = view.findViewById(R.id.title_usb);

        mSD = view.findViewById(R.id.ll_sd);
        mUSB = view.findViewById(R.id.ll_usb);
        mSD.setOnClickListener(this);
        mUSB.setOnClickListener(this);

        // Only 1 and 2 preselect a row. With any other value, such as 0 from the no-argument
        // constructor, both radio buttons start unchecked and the titles keep their layout colors.
        if (type == 1) {
            mTitle_sd.setTextColor(ContextCompat.getColor(mContext, R.color.textTitle));
            mTitle_usb.setTextColor(ContextCompat.getColor(mContext, R.color.textDesc));
            check_sd.setChecked(true);
        } else if (type == 2) {
            mTitle_sd.setTextColor(ContextCompat.getColor(mContext, R.color.textDesc));
            mTitle_usb.setTextColor(ContextCompat.getColor(mContext, R.color.textTitle));
            check_usb.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The two radio buttons are not grouped by the code, so each branch sets both of them to
        // keep exactly one checked.
        switch (v.getId()) {
            case R.id.ll_sd:
                mTitle_sd.setTextColor(ContextCompat.getColor(mContext, R.color.textTitle));
                mTitle_usb.setTextColor(ContextCompat.getColor(mContext, R.color.textDesc));
                check_sd.setChecked(true);
                check_usb.setChecked(false);
                type = 1;
                break;
            case R.id.ll_usb:
                mTitle_sd.setTextColor(ContextCompat.getColor(mContext, R.color.textDesc));
                mTitle_usb.setTextColor(ContextCompat.getColor(mContext, R.color.textTitle));
                check_sd.setChecked(false);
                check_usb.setChecked(true);
                type = 2;
                break;
        }

        // The listener is called even when the tapped row was already selected. After onDetach it
        // is null and the call is skipped.
        if (mListener != null)
            mListener.onItemClick(type);
        // Dismissal waits 250 ms, so the updated check mark and colors stay visible for that time.
        mHandler.postDelayed(() -> dismiss(), 250L);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener means a late click never calls back into a host the fragment has
        // left.
        this.mListener = null;
    }

    public interface ItemClickListener {
        /**
         * Receives 1 for SD or 2 for USB.
         */
        void onItemClick(int type);
    }
}
