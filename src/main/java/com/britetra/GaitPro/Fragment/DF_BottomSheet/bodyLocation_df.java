/*
 * Lets the user choose a body location as a bottom sheet, using a number wheel beside a body
 * diagram that highlights the current choice. The wheel's values are indexes into the
 * bodyLocations names, and it shows those names as labels. Every change to the wheel updates the
 * stored location and re-tints the diagram. Save returns the last value to the listener. A
 * system-recreated instance closes in onCreate because it has no context, location or listener.
 */
package com.britetra.GaitPro.Fragment.DF_BottomSheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.britetra.GaitPro.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class bodyLocation_df extends BottomSheetDialogFragment {

    public static final String TAG = "bodyLocation_dialogFragment";
    private ItemClickListener mListener;
    private Context mContext;
    /**
     * The current choice, updated on each wheel change, so save returns the latest value.
     */
    private int location;

    // constructor
    public bodyLocation_df(Context mContext, int location, ItemClickListener Listener) {
        this.mListener = Listener;
        this.mContext = mContext;
        this.location = location;
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public bodyLocation_df() {
        this(null, 0, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // its context, values and listener are not kept across re-creation, so it closes
        if (savedInstanceState != null)
            dismiss();
    }

    public interface ItemClickListener {
        void onItemClick(int location);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_record_body_location, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bodySelector(view, location);
        String[] choices = getResources().getStringArray(R.array.bodyLocations);

        NumberPicker mChoose = view.findViewById(R.id.choose);
        mChoose.setMinValue(0);
        // Using length minus 1 makes the wheel values match array indexes; with 13 names, the
        // wheel runs from 0 to 12.
        mChoose.setMaxValue(choices.length - 1);
        // Scrolling past the last name wraps around to the first.
        mChoose.setWrapSelectorWheel(true);
        mChoose.setDisplayedValues(choices);
        mChoose.setValue(location);
        mChoose.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // The field is updated as well, because the save handler reads the field and not the
            // wheel.
            location = newVal;
            bodySelector(view, newVal);
        });

        view.findViewById(R.id.btn_save).setOnClickListener(view1 -> {
            if (mListener != null) {
                mListener.onItemClick(location);
            }
            dismiss();
        });
    }

    private void bodySelector(View view, int location) {
        // This list and bodyLocations are paired by position, so the highlighted image matches the
        // name on the wheel only while their orders agree.
        int[] idNum = new int[]{R.id.head,
                R.id.cervical,
                R.id.chest,
                R.id.forearm_right,
                R.id.forearm_left,
                R.id.hand_right,
                R.id.hand_left,
                R.id.thigh_right,
                R.id.thigh_left,
                R.id.shank_right,
                R.id.shank_left,
                R.id.foot_right,
                R.id.foot_left};

        for (int i = 0; i < idNum.length; i++) {
            ImageView body = view.findViewById(idNum[i]);
            // One image gets the selected tint and all the others get the transparent colour.
            body.setColorFilter(mContext.getResources().getColor(location == i ? R.color.selected : R.color.transparent));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a late save cannot reach the old host.
        mListener = null;
    }

}
