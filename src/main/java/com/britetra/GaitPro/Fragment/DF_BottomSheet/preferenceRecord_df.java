/*
 * Shows a bottom sheet where stored recording preferences can be edited and saved back to the app
 * database. onViewCreated reads one preference row and fills a light switch, five "show"
 * checkboxes and four sensor checkboxes. It then disables controls for sensors the DAO reports as
 * inactive. sensor() keeps the magnetometer, ADX and barometer show boxes tied to their sensor
 * boxes. Save writes all ten values, notifies the listener with true and dismisses. Every detach,
 * saved or not, calls RecordActivity.getPref().dialogLoading(-1, null).
 */
package com.britetra.GaitPro.Fragment.DF_BottomSheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;

import com.britetra.GaitPro.Activity.RecordActivity;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.sysEntity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class preferenceRecord_df extends BottomSheetDialogFragment {
  public final static String TAG = "preference_dialogFragment";
  private final Context mContext;
  private ItemClickListener mListener;
  /**
   * Kept as fields so sensor() can reach each sensor box and its paired show box after
   * onViewCreated has looked them up.
   */
  private AppCompatCheckBox mSensor_Baro, mSensor_ADX, mSensor_MAG, mSensor_IMU;
  private AppCompatCheckBox mShow_baro, mShow_adx, mShow_mg, mShow_gr, mShow_acc;
  /**
   * Set in onViewCreated and used again later by the save click handler.
   */
  private AppDatabase db;

  /**
   * The context and listener live only in fields, not in fragment arguments, so a re-created
   * instance would not have them.
   */
  public preferenceRecord_df(Context mContext, ItemClickListener itemClickListener) {
    mListener = itemClickListener;
    this.mContext = mContext;
  }

  // re-created by the system after a rotation or process restore; closes in onCreate
  public preferenceRecord_df() {
    this(null, null);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // its context, values and listener are not kept across re-creation, so it closes
    if (savedInstanceState != null)
      dismiss();
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    // getDialog() may return null, so the sheet container is resized only when a dialog exists;
    // its height is set to MATCH_PARENT.
    if (dialog != null) {
      int height = ViewGroup.LayoutParams.MATCH_PARENT;
      FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
      ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
      layoutParams.height = height;
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
    // The sheet is expanded each time the dialog is shown, rather than opening at its default
    // collapsed height.
    bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        BottomSheetDialog d = (BottomSheetDialog) dialog;
        FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Keep the sheet expanded: dragging snaps it back
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
          @Override
          public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
              behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
          }

          @Override
          public void onSlide(@NonNull View bottomSheet, float slideOffset) {
          }
        });
      }
    });
    return bottomSheetDialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_preference, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    db = BSN_Application.getDB();
    // The values of this single row seed every control below; the save click later overwrites the
    // same preferences.
    sysEntity sys = db.sysDao().getPreference();

    SwitchCompat mSwitch_light = view.findViewById(R.id.switch_light);
    mShow_acc = view.findViewById(R.id.show_acc);
    mShow_gr = view.findViewById(R.id.show_gr);
    mShow_mg = view.findViewById(R.id.show_mg);
    mShow_adx = view.findViewById(R.id.show_adx);
    mShow_baro = view.findViewById(R.id.show_baro);

    mSensor_IMU = view.findViewById(R.id.sensor_imu);
    mSensor_MAG = view.findViewById(R.id.sensor_mag);
    mSensor_ADX = view.findViewById(R.id.sensor_adx);
    mSensor_Baro = view.findViewById(R.id.sensor_barometer);

    // The IMU box gets no click listener, so no show option is tied to it.
    mSensor_MAG.setOnClickListener(this::sensor);
    mSensor_ADX.setOnClickListener(this::sensor);
    mSensor_Baro.setOnClickListener(this::sensor);

    mSwitch_light.setChecked(sys.isDisplay_alwaysOn());

    mShow_acc.setChecked(sys.isShow_acc());
    mShow_gr.setChecked(sys.isShow_gr());
    mShow_mg.setChecked(sys.isShow_mg());
    mShow_adx.setChecked(sys.isShow_adx());
    mShow_baro.setChecked(sys.isShow_baro());

    mSensor_IMU.setChecked(sys.isSensor_imu());
    mSensor_MAG.setChecked(sys.isSensor_mag());
    mSensor_ADX.setChecked(sys.isSensor_adx());
    mSensor_Baro.setChecked(sys.isSensor_barometer());

    // Availability is applied after the stored checked states, and the three checks below run
    // last. For example, a barometer that is available but not selected leaves mSensor_Baro
    // enabled while mShow_baro is unchecked and disabled.
    boolean isPressure = db.sysDao().getActiveSensor_barometer();
    mSensor_Baro.setEnabled(isPressure);
    mShow_baro.setEnabled(isPressure);

    boolean isAdx = db.sysDao().getActiveSensor_adx();
    mSensor_ADX.setEnabled(isAdx);
    mShow_adx.setEnabled(isAdx);

    // Mirrors the rule in sensor() for the stored state: a show box cannot stay checked or usable
    // while its sensor is off.
    if (!sys.isSensor_mag()) {
      mShow_mg.setChecked(false);
      mShow_mg.setEnabled(false);
    }
    if (!sys.isSensor_adx()) {
      mShow_adx.setChecked(false);
      mShow_adx.setEnabled(false);
    }
    if (!sys.isSensor_barometer()) {
      mShow_baro.setChecked(false);
      mShow_baro.setEnabled(false);
    }

    view.findViewById(R.id.btn_save).setOnClickListener(v -> {
      // Arguments follow the order light, five show flags, four sensor flags. The values are taken
      // as displayed, so a disabled box is saved with whatever checked state it holds.
      db.sysDao().setLivePreference(mSwitch_light.isChecked(), mShow_acc.isChecked(), mShow_gr.isChecked(), mShow_mg.isChecked(), mShow_adx.isChecked(), mShow_baro.isChecked(),
          mSensor_IMU.isChecked(), mSensor_MAG.isChecked(), mSensor_ADX.isChecked(), mSensor_Baro.isChecked());
      // Always reports true. The listener is null after onDetach or when the no-argument
      // constructor was used.
      if (mListener != null) mListener.onItemClick(true);
      dismiss();
    });
  }


  @Override
  public void onDetach() {
    super.onDetach();
    // Runs on every detach, whether the sheet closed through save or any other way.
    RecordActivity.getPref().dialogLoading(-1, null);
    mListener = null;
  }

  // A "show" option is only available while its sensor is selected
  private void sensor(View view) {
    // Each case copies the sensor box's checked state into both checked and enabled of its show
    // box. Unchecking a sensor clears and locks its show box, and rechecking it turns the show box
    // back on.
    switch (view.getId()) {
      case R.id.sensor_barometer:
        mShow_baro.setChecked(mSensor_Baro.isChecked());
        mShow_baro.setEnabled(mSensor_Baro.isChecked());
        break;
      case R.id.sensor_adx:
        mShow_adx.setChecked(mSensor_ADX.isChecked());
        mShow_adx.setEnabled(mSensor_ADX.isChecked());
        break;
      case R.id.sensor_mag:
        mShow_mg.setChecked(mSensor_MAG.isChecked());
        mShow_mg.setEnabled(mSensor_MAG.isChecked());
        break;
    }
  }

  /**
   * Callback for the save action; the argument passed here is always true.
   */
  public interface ItemClickListener {
    void onItemClick(boolean b);
  }


}
