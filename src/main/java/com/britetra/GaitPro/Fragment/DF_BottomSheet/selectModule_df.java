/*
 * Bottom sheet for setting up the sensor modules connected over Bluetooth. It shows module rows
 * through moduleAdapter and lets the user select modules, place each on a body location and change
 * its accelerometer range, and it picks one sample period for all of them. Selecting or moving a
 * module redraws a tinted body-part icon on a body outline, and each icon is tagged with its
 * module's MAC. A range change is written to the module over BLE, and the Event_accConfig events
 * that follow on the main thread drive a config read-back and the row update, using the shared
 * choose_mac to know which module is meant. The save button stores the sample period and reports
 * it to the listener.
 */
package com.britetra.GaitPro.Fragment.DF_BottomSheet;

import android.app.Dialog;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.GaitPro.Activity.RecordActivity;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.Adapter.moduleAdapter;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.BSN_Service;
import com.britetra.GaitPro.Utility.Module;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.eventbus.Event_accConfig;
import com.britetra.GaitPro.Utility.eventbus.Event_battery;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class selectModule_df extends BottomSheetDialogFragment {
    public final static String TAG = "selectModuleFragment";
    private final Context mContext;

    private RecyclerView rv;
    private moduleAdapter mAdapter;
    private TextView mBtn_spApply, mBtn_accApply;
    private String[] titles_acc, titles_sp, titles_bl, titles_acc_raptor;
    private NumberPicker mChoose_bl;
    private com.shawnlin.numberpicker.NumberPicker mChoose_sample_period;
    private LinearLayout mFrame_select;
    private int[] moduleColors;

    private int accRange = 0;
    /**
     * Colour from moduleColors for the module last picked, used to tint its icon when the location
     * wheel is turned.
     */
    private int choose_color;
    /**
     * MAC of the module most recently clicked, toggled or opened for a range change, or at start
     * the last connected module; location changes and Event_accConfig handling all act on this
     * module.
     */
    private String choose_mac;
    /**
     * Sample period as a value, not a picker index; seeded from the stored preference, then saved
     * and passed to onDone.
     */
    private int sample_period = 0;
    /**
     * Time of the first wait callback while a range change is pending; 0 means no wait is running,
     * and it goes back to 0 once the 5 second window has passed.
     */
    private long freezeTime = 0;

    /**
     * Receives the chosen sample period when the sheet is saved and when it is destroyed.
     */
    public interface ItemClickListener {
        void onDone(int period);
    }

    private ItemClickListener mListener;

    /**
     * Context and listener are held only in fields, not in arguments, so an instance re-created by
     * the system has neither and closes itself.
     */
    public selectModule_df(Context context, ItemClickListener mListener) {
        this.mListener = mListener;
        mContext = context;
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public selectModule_df() {
        this(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // its context, values and listener are not kept across re-creation, so it closes
        if (savedInstanceState != null)
            dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretch the bottom sheet to the full height
        Dialog dialog = getDialog();
        if (dialog != null) {
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Expands the sheet when it appears and snaps it back to expanded whenever a drag starts,
        // so a swipe cannot collapse or hide it.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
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
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_record_select_module, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rv = view.findViewById(R.id.list);
        titles_acc = getResources().getStringArray(R.array.acc_range);
        titles_acc_raptor = getResources().getStringArray(R.array.acc_range_raptor);
        titles_sp = getResources().getStringArray(R.array.sp_range);
        titles_bl = getResources().getStringArray(R.array.bodyLocations);
        moduleColors = getResources().getIntArray(R.array.moduleColors);
        // Row callbacks; id is used as an index into moduleColors, so it must stay below that
        // array's length.
        mAdapter = new moduleAdapter(mContext, rv, new moduleAdapter.ItemClickListener() {
            @Override
            public void onItem_click(Module module, int id) {
                // click
                if (module.isSelected()) {
                    // A selected row brings up the location wheel at the module's stored index;
                    // NumberPicker.setValue does not fire the change listener, so the icon is
                    // redrawn here by a direct call.
                    int location = module.getHw_interface().IMU_location_index;
                    accRange = module.getHw_interface().accRange;
                    mChoose_bl.setValue(location);
                    mChoose_bl.setVisibility(View.VISIBLE);
                    mFrame_select.setBackgroundResource(R.drawable.bg_frame_alpha);
                    choose_mac = module.getBleDevice().getMac();
                    choose_color = moduleColors[id];
                    bodySelector(view, location, choose_mac, choose_color, true);
                } else {
                    // An unselected row only hides the wheel and frame, and its icon stays on the
                    // outline.
                    mChoose_bl.setVisibility(View.INVISIBLE);
                    mFrame_select.setBackgroundResource(0);
                }
                Log.e(TAG, "choose_mac: " + choose_mac);
            }

            @Override
            public void onItem_active(Module module, int id, boolean status) {
                // The active state is stored on the module itself, and bodySelector reads it later
                // to decide which other icons to keep.
                module.setSelected(status);
                int location = module.getHw_interface().IMU_location_index;
                accRange = module.getHw_interface().accRange;
                choose_mac = module.getMac();
                if (status) {
                    mChoose_bl.setVisibility(View.VISIBLE);
                    mChoose_bl.setValue(location);
                    choose_color = moduleColors[id];
                    // Activation refreshes the row frame and shows the wheel, but no icon is drawn
                    // until the row is clicked or the wheel turned.
                    mAdapter.updateRow(choose_mac, mAdapter.type_frame, location);
                } else {
                    mChoose_bl.setVisibility(View.INVISIBLE);
                    // Deactivation refreshes the row's location and removes this module's icon,
                    // since draw is false and the colour is then unused.
                    mAdapter.updateRow(choose_mac, mAdapter.type_bodylocation, location);
                    bodySelector(view, location, choose_mac, 0, false);
                }
            }

            @Override
            public void onItem_showMe(Module module) {
                // showMe
                BSN_Service.bleWrite(module.getBleDevice(), module.getHw_interface().Show_Me_cmd());
                Toast.makeText(mContext, "Check Module ...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onItem_acc(Module module, int id) {
                choose_mac = module.getMac(); // the config read back after the range comes from this module
                Log.e(TAG, "onItem_acc: " +
                        module.getHw_interface().IMU_MODEL + " "  +
                        module.getMac() + " | i-> " +
                        id);

                // Opens the range dialog with the model, row id, body-location title and current
                // range; the range picked there is sent to the module by setAcc.
                RecordActivity.getPref()
                        .dialog_accChoose(module.getHw_interface().IMU_MODEL,
                                id,
                                titles_bl[module.getHw_interface().IMU_location_index],
                                module.getHw_interface().accRange,
                                (position, acc) -> {
                                    Log.e(TAG, "dialog_accChoose: "+
                                            module.getMac() + " | position-> " +
                                            position + " acc " +
                                            acc);

                                    // cb_position from Dialog_AccChoose
                                    setAcc(module, acc);
                                });
            }
        });

        mFrame_select = view.findViewById(R.id.frame_select);
        mChoose_sample_period  = view.findViewById(R.id.choose_sample_period);
        // The period picker shows titles_sp labels while its value is an index; sp_valueTo_i maps
        // the stored period to that index, and sp_iTo_value maps a new index back to a period.
        mChoose_sample_period.setDisplayedValues(titles_sp);
        sample_period = BSN_Application.getDB().sysDao().getPreference().getTracker_sample_period();
        Log.e(TAG, "sample_period => " +
                sample_period + " ~ sp_valueTo_i - >" +
                PreferenceTools.sp_valueTo_i(sample_period));
        mChoose_sample_period.setValue(PreferenceTools.sp_valueTo_i(sample_period));
        mChoose_sample_period.setMinValue(0);
        mChoose_sample_period.setMaxValue(titles_sp.length-1);
        mChoose_sample_period.setWrapSelectorWheel(true);
        mChoose_sample_period.setOnValueChangedListener((picker, oldVal, newVal) -> {
            Log.e(TAG, "onViewCreated: newVal:" + newVal + " sample_period:" + sample_period);
            Log.e(TAG, "sp_iTo_value => i " + newVal);
            // Only the field changes here; nothing is stored until the save button is pressed.
            sample_period = PreferenceTools.sp_iTo_value(newVal);
            Log.e(TAG, "sample_period => " + sample_period);
        });

        mChoose_bl = view.findViewById(R.id.choose);
        mChoose_bl.setMinValue(0);
        mChoose_bl.setMaxValue(titles_bl.length-1);
        mChoose_bl.setWrapSelectorWheel(true);
        mChoose_bl.setDisplayedValues(titles_bl);
        // Turning the wheel by hand moves the icon of choose_mac to the new location and refreshes
        // that module's row.
        mChoose_bl.setOnValueChangedListener((picker, oldVal, newVal) -> {
            int location = newVal;
            bodySelector(view, location, choose_mac, choose_color, true);
            mAdapter.updateRow(choose_mac, mAdapter.type_bodylocation, location);
        });

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        rv.setLayoutManager(mLayoutManager);
        rv.setAdapter(mAdapter);

        // Only connected modules are walked, and each one's colour comes from its position in this
        // filtered list.
        List<Module> modules = BSN_Service.getModules_list().stream()
                .filter(module -> module.getBle_status() == BluetoothProfile.STATE_CONNECTED)
                .collect(Collectors.toList());
        if (modules.size() > 0) {
            // Each pass overwrites the wheel value, choose_mac and choose_color, so after the loop
            // they belong to the last connected module; with three connected modules, for example,
            // choose_color ends as moduleColors[2]. Only selected modules get an icon.
            for (int i = 0; i < modules.size(); i++) {
                mChoose_bl.setValue(modules.get(i).getHw_interface().IMU_location_index);
                choose_mac = modules.get(i).getMac();
                choose_color = moduleColors[i];
                if (modules.get(i).isSelected()) {
                    bodySelector(view, modules.get(i).getHw_interface().IMU_location_index, choose_mac, choose_color, true);
                }
            }
        }

        // Stores the period in the database, reports it, then closes; the close also reaches
        // onDestroy, which reports the period to the listener as well.
        view.findViewById(R.id.btn_save).setOnClickListener(v -> {
            BSN_Application.getDB().sysDao().setSample_period(sample_period);
            if (mListener != null)
                mListener.onDone(sample_period);
            dismiss();
        });
    }

    /**
     * Shows a loading dialog with a wait callback, then writes the range command; Raptor.1 modules
     * map the range with acc_valueTo_i_raptor and others with acc_valueTo_i. The module's reply
     * comes back later as an Event_accConfig.
     */
    private void setAcc(Module module, int accRange) {
        RecordActivity.getPref().dialogLoading(18, () -> {
            // The first callback starts a 5 second window. Inside it a toast shows the seconds
            // left by integer division, so 3400 ms left shows 3 secs. After it, dialogLoading(-1,
            // null) is called as in the event handlers, and the window is reset.
            if (freezeTime == 0) freezeTime = System.currentTimeMillis();
            if (freezeTime + 5000 < System.currentTimeMillis()) {
                RecordActivity.getPref().dialogLoading(-1, null);
                freezeTime = 0;
            } else {
                Toast.makeText(mContext,
                        "Please wait (" + ((freezeTime + 5000) - System.currentTimeMillis())/1000 + " secs) ...",
                        Toast.LENGTH_SHORT).show();
            }
        });

        if (module.getHw_interface().IMU_MODEL.equals("Raptor.1")) {
            BSN_Service.bleWrite(module.getBleDevice(),
                    module.getHw_interface().Set_Acc_range(
                            PreferenceTools.acc_valueTo_i_raptor(accRange)));
        } else {
            BSN_Service.bleWrite(module.getBleDevice(),
                    module.getHw_interface().Set_Acc_range(
                            PreferenceTools.acc_valueTo_i(accRange)));
        }

    }

    private void setSample_period() {
        RecordActivity.getPref().dialogLoading(19, () -> {
            if (freezeTime == 0) freezeTime = System.currentTimeMillis();
            if (freezeTime + 5000 < System.currentTimeMillis()) {
                RecordActivity.getPref().dialogLoading(-1, null);
                freezeTime = 0;
            } else {
                Toast.makeText(mContext,
                        "Please wait (" + ((freezeTime + 5000) - System.currentTimeMillis())/1000 + " secs) ...",
                        Toast.LENGTH_SHORT).show();
            }
        });

        Module module = BSN_Service.getModule(choose_mac);
        BSN_Service.bleWrite(module.getBleDevice(),
                module.getHw_interface().Set_IMU_sample_rate(sample_period, true));
    }

    /**
     * Stores the location name on the module and removes from the body frame both its old icon and
     * the icon of any unselected module; when draw is true it then adds a new icon tinted with
     * color and tagged with mac.
     */
    private void bodySelector(View view, int location, String mac, int color, boolean draw) {
        Module m = BSN_Service.getModule(mac);
        // location indexes both bodyLocations and res_bl below, so it must be in range for both
        // and the two orders must match.
        m.getHw_interface().IMU_location = getResources().getStringArray(R.array.bodyLocations)[location];

        FrameLayout ll = view.findViewById(R.id.ic_body);
        // Icons are found by their tag, which is the module MAC; untagged children of the frame
        // are left as they are.
        for (int i = 0; i < ll.getChildCount(); i++) {
            View img_view = ll.getChildAt(i);
            if (img_view.getTag() != null) {
                Log.e(TAG, "bodySelector: != null");
                if (img_view.getTag().equals(mac)) {
                    ll.removeView(img_view);
                    Log.e(TAG, "bodySelector: getTag().equals(mac) => mac:" + img_view.getTag());
                } else if (!BSN_Service.getModule((String)img_view.getTag()).isSelected()) {
                    ll.removeView(img_view);
                    Log.e(TAG, "bodySelector: !getModule.isSelected() => mac:" + img_view.getTag());
                }else{
                    Log.e(TAG, "bodySelector: elsee  => mac:" + img_view.getTag());
                }
            }
        }
        if (draw) {
            ImageView img = new ImageView(mContext);
            int[] res_bl = {R.drawable.ic_body_head,
                    R.drawable.ic_body_trunk,
                    R.drawable.ic_body_pelvic,
                    R.drawable.ic_body_humerus_right,
                    R.drawable.ic_body_humerus_left,
                    R.drawable.ic_body_forearm_right,
                    R.drawable.ic_body_forearm_left,
                    R.drawable.ic_body_hand_right,
                    R.drawable.ic_body_hand_left,
                    R.drawable.ic_body_thigh_right,
                    R.drawable.ic_body_thigh_left,
                    R.drawable.ic_body_shank_right,
                    R.drawable.ic_body_shank_left,
                    R.drawable.ic_body_foot_right,
                    R.drawable.ic_body_foot_left};
            img.setImageResource(res_bl[location]);
            img.setTag(mac);
            img.setColorFilter(color);
            ll.addView(img);
        }
    }

    /**
     * Result 1 asks choose_mac's module for its IMU config with the current sample period. Result
     * 2 shows the range read back into that row and ends the loading state. Any other value
     * reports a failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doThis(Event_accConfig intentServiceResult) {
        if (intentServiceResult.result() == 1) {

            Log.e(TAG, "notifyAcc_config => Config_acc_set");
            Module module = BSN_Service.getModule(choose_mac);
            BSN_Service.bleWrite(module.getBleDevice(),
                    module.getHw_interface().get_IMU_config_cmd(sample_period));

        } else if (intentServiceResult.result() == 2) {

            int accValue = BSN_Service.getModule(choose_mac).getHw_interface().accRange;
            Log.e(TAG, "Config_acc_IMU ~> accRange: " + accValue);
            mAdapter.updateRow(choose_mac, mAdapter.type_acc, accValue);
            RecordActivity.getPref().dialogLoading(-1, null);
            Toast.makeText(mContext, "Done.", Toast.LENGTH_SHORT).show();

        } else {

            Log.e(TAG, "notifyAcc_config => onFailed");
            RecordActivity.getPref().dialogLoading(-1, null);
            Toast.makeText(mContext, "Problem in set Acc", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Battery levels update whichever row matches the event's MAC, whether or not that module is
     * selected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyBattery(Event_battery data) {
        int percent = data.getPercent();
        String mac = data.getMac();
        Log.e(TAG, "notifyBattery: " + data.getPercent() + " | " + data.getMac());
        mAdapter.updateRow(mac, mAdapter.type_battery, percent);
    }

    /**
     * Reports the current period even when the sheet closes without saving, and in that case the
     * period is not stored in the database.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListener != null)
            mListener.onDone(sample_period);
    }

    /**
     * Events are received only between onResume and onPause, so a reply that arrives while the
     * sheet is paused is not handled here.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume", "yes");
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With the listener cleared, no later onDone reaches the host after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
