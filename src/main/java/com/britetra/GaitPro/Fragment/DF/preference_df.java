/*
 * Shows a full-screen dialog that loads the preference row returned by getPreference, mirrors its
 * flags into two switches, five checkboxes and a calibration seek bar, and writes every value back
 * in a single setConfig call when save is tapped. While the user drags the seek bar, its value is
 * kept in tempCalibration_nodes, and the save handler reads it from there. Nothing is written
 * until save, so closing the dialog leaves the stored row as it was. When the fragment is
 * re-created from saved state, it dismisses itself in onCreate.
 */
package com.britetra.GaitPro.Fragment.DF;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.sysEntity;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class preference_df extends DialogFragment {

    public static final String TAG = "preference_dialogFragment";
    private final Context mContext;

    // UI fields
    private SwitchCompat mSwitch_jalali, mSwitch_light;
    private IndicatorSeekBar mCalibration_nodes;
    private AppCompatCheckBox mShow_acc, mShow_gr, mShow_mg, mShow_adx, mShow_baro;
    /**
     * Holds the calibration node count that save will write. It is seeded with the stored value,
     * so saving without touching the seek bar keeps that value, and onSeeking overwrites it on
     * every drag step.
     */
    private int[] tempCalibration_nodes = new int[1];
    private AppDatabase db;
    sysEntity sys;

    public preference_df(Context mContext) {
        this.mContext = mContext;
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public preference_df() {
        this(null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is built, so that the dialog takes the app
        // theme in normal style.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
        // its context is not kept across re-creation, so it closes
        if (savedInstanceState != null)
            dismiss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.df_preference, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        db = BSN_Application.getDB();

        // The row read here only seeds the widgets. It must not be null, because every setChecked
        // below reads from it.
        sys = db.sysDao().getPreference();

        mSwitch_jalali = view.findViewById(R.id.switch_jalali);
        mSwitch_light = view.findViewById(R.id.switch_light);
        mShow_acc = view.findViewById(R.id.show_acc);
        mShow_gr = view.findViewById(R.id.show_gr);
        mShow_mg = view.findViewById(R.id.show_mg);
        mShow_adx = view.findViewById(R.id.show_adx);
        mShow_baro = view.findViewById(R.id.show_baro);

        mSwitch_jalali.setChecked(sys.isJalali_calendar());
        mSwitch_light.setChecked(sys.isDisplay_alwaysOn());
        mShow_acc.setChecked(sys.isShow_acc());
        mShow_gr.setChecked(sys.isShow_gr());
        mShow_mg.setChecked(sys.isShow_mg());
        mShow_adx.setChecked(sys.isShow_adx());
        mShow_baro.setChecked(sys.isShow_baro());

        mCalibration_nodes = view.findViewById(R.id.seekBar_calibration_nodes);
        mCalibration_nodes.setProgress(sys.getCalibration_nodes());
        // Seeded to the same value as the seek bar, so the temp value and the widget agree before
        // any drag.
        tempCalibration_nodes[0] = sys.getCalibration_nodes();
        mCalibration_nodes.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // onSeeking fires repeatedly during a drag, so after the drag ends this holds the
                // final position, for example 5 if the bar was released at 5.
                tempCalibration_nodes[0] = seekParams.progress;
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });


        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_save).setOnClickListener((v) -> {
            // All eight values are written in one call, in setConfig's parameter order. Each
            // switch and checkbox is read at save time, and the seek bar value comes from
            // tempCalibration_nodes.
            db.sysDao().setConfig(
                    mSwitch_jalali.isChecked(),
                    mSwitch_light.isChecked(),
                    tempCalibration_nodes[0],
                    mShow_acc.isChecked(),
                    mShow_gr.isChecked(),
                    mShow_mg.isChecked(),
                    mShow_adx.isChecked(),
                    mShow_baro.isChecked()
            );
            // Dismisses only after the write call returns, so reopening the dialog reads the saved
            // values.
            this.dismiss();
        });

    }

}
