/*
 * Shows a bottom sheet for choosing how the record list is filtered, by record type and by body
 * location. Record type is all, live or goniometer, held as FILTER_NONE, 0 or 1. Body location is
 * chosen on a wrapping NumberPicker whose last index, 13, means no location. bodySelector
 * highlights the matching body-part image. Save passes both values to onFilter, mapping index 13
 * to FILTER_NONE, and dismisses.
 */
package com.britetra.GaitPro.Fragment.DF_BottomSheet;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.Constant;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class recordFilter_df extends BottomSheetDialogFragment {
  public final static String TAG = "recordFilter_dialogFragment";
  private final Context mContext;
  /**
   * Holds 13 until the picker is changed. Picking the last entry stores FILTER_NONE instead, and
   * save converts either form to FILTER_NONE.
   */
  private int bodyLocation;
  private int record_type;
  private LinearLayout mAll, mLive, mGoniometer;
  private AppCompatRadioButton check_all, check_live, check_goniometer;
  private ItemClickListener mListener;

  public recordFilter_df(Context mContext, int bodyLocation, int record_type, ItemClickListener itemClickListener) {
    mListener = itemClickListener;
    this.mContext = mContext;
    // Picker index 13 stands for "no body location filter"
    this.bodyLocation = bodyLocation == Constant.FILTER_NONE ? 13 : bodyLocation;
    this.record_type = record_type;
  }

  // re-created by the system after a rotation or process restore; closes in onCreate
  public recordFilter_df() {
    this(null, 0, 0, null);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // its context, values and listener are not kept across re-creation, so it closes
    if (savedInstanceState != null)
      dismiss();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_filter_records, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Log.e(TAG, "recordFilter_df: " + record_type + "|" + bodyLocation);
    // With bodyLocation 13, no index in imageIds matches, so every image gets the transparent
    // filter.
    bodySelector(view, bodyLocation);

    String[] locations = getResources().getStringArray(R.array.bodyLocations_filter);
    NumberPicker mChoose = view.findViewById(R.id.choose);

    check_all = view.findViewById(R.id.check_all);
    check_live = view.findViewById(R.id.check_live);
    check_goniometer = view.findViewById(R.id.check_goniometer);
    mAll = view.findViewById(R.id.ll_all);
    mLive = view.findViewById(R.id.ll_live);
    mGoniometer = view.findViewById(R.id.ll_goniometer);

    mChoose.setMinValue(0);
    // The picker range follows the string array, and setValue below expects bodyLocation to fall
    // inside 0..length-1.
    mChoose.setMaxValue(locations.length-1);
    mChoose.setWrapSelectorWheel(true);
    mChoose.setDisplayedValues(locations);
    mChoose.setValue(bodyLocation);
    // Example: choosing index 2 highlights the chest image only. Choosing 13 stores FILTER_NONE
    // and clears all highlights.
    mChoose.setOnValueChangedListener((numberPicker, oldValue, newValue) -> {
      if (newValue == 13) newValue = Constant.FILTER_NONE;
      bodyLocation = newValue;
      bodySelector(view, newValue);
    });

    mAll.setOnClickListener(this::onClick);
    mLive.setOnClickListener(this::onClick);
    mGoniometer.setOnClickListener(this::onClick);

    // performClick runs onClick, so the radio buttons and record_type start out matching. Any
    // other record_type value leaves no button checked.
    if (record_type == Constant.FILTER_NONE) mAll.performClick();
    if (record_type == 0) mLive.performClick();
    if (record_type == 1) mGoniometer.performClick();

    view.findViewById(R.id.btn_save).setOnClickListener(v -> {
      if (mListener != null)
        mListener.onFilter(record_type, bodyLocation == 13 ? Constant.FILTER_NONE : bodyLocation);
      dismiss();
    });
  }

  private void bodySelector(View view, int index) {
    // Array position equals picker index 0..12, which is how index i selects imageIds[i].
    int imageIds[] = {R.id.head, R.id.cervical, R.id.chest, R.id.forearm_right,
        R.id.forearm_left, R.id.hand_right, R.id.hand_left, R.id.thigh_right,
        R.id.thigh_left, R.id.shank_right, R.id.shank_left, R.id.foot_right, R.id.foot_left};

    if (index == Constant.FILTER_NONE) {
      for (int id : imageIds)
        ((ImageView) view.findViewById(id)).
            setColorFilter(mContext.getColor(R.color.transparent));
    } else {
      for (int i = 0; i < imageIds.length; i++) {
        ((ImageView) view.findViewById(imageIds[i])).
            setColorFilter(mContext.getColor(index == i ? R.color.selected : R.color.transparent));
      }
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  /**
   * Exactly one radio button ends up checked, and record_type is updated to the value later sent
   * by save.
   */
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ll_all:
        check_all.setChecked(true);
        check_live.setChecked(false);
        check_goniometer.setChecked(false);
        record_type = Constant.FILTER_NONE;
        break;
      case R.id.ll_live:
        check_all.setChecked(false);
        check_live.setChecked(true);
        check_goniometer.setChecked(false);
        record_type = 0;
        break;
      case R.id.ll_goniometer:
        check_all.setChecked(false);
        check_live.setChecked(false);
        check_goniometer.setChecked(true);
        record_type = 1;
        break;
    }
  }

  /**
   * Receives record_type as FILTER_NONE, 0 or 1, and a body location index, or FILTER_NONE when no
   * location is chosen.
   */
  public interface ItemClickListener {
    void onFilter(int record_type, int bodyLocation);
  }
}
