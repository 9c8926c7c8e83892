/*
 * Shows a connected sensor module's model, date, firmware and serial as a bottom sheet, and checks
 * a server for newer firmware. When the view is created, it writes an info command to the device
 * over BLE. The fields are filled when an Event_deviceInfo arrives on EventBus, which this sheet
 * listens to only between resume and pause. The first successful check stores the server's token
 * and version, and it either marks the module as updated or relabels the button as Download. The
 * allowCheck flag decides what each tap does: query the server, or download the newer version.
 * After a download, the file is moved into the Firmware folder and an update dialog is opened for
 * the same device.
 */
package com.britetra.GaitPro.Fragment.DF_BottomSheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.britetra.GaitPro.Activity.DeviceActivity;
import com.britetra.GaitPro.Connection.models.sys.UpdateModel;
import com.britetra.GaitPro.Connection.network.Provider;
import com.britetra.GaitPro.Connection.network.Service;
import com.britetra.GaitPro.Fragment.DF.moduleUpdate_df;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.BSN_Service;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.Room.Dao.sysDao;
import com.britetra.GaitPro.Utility.eventbus.Event_deviceInfo;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class deviceInfo_df extends BottomSheetDialogFragment {

    public static final String TAG = "deviceInfo_dialogFragment";
    private Service mTService;
    private LinearLayout frame_loading;
    private View view;
    /**
     * module_firmware stays "" until the device info arrives, and is then set to model_firmware.
     * available_version holds the version string the server returned.
     */
    private String module_firmware = "", available_version = "";
    /**
     * Kept so onDetach can cancel the check if it is still running.
     */
    private Call<UpdateModel> mCall;
    private Call<ResponseBody> mCall_file;
    private final Handler mHandler = new Handler();
    private TextView mUpdate_desc, mBtn_server_check, imu_model, imu_date, imu_firmware, imu_serial;
    private importFile_df fm_download;
    private BleDevice mBleDevice;
    private Context mContext;
    /**
     * While allowCheck is true, a tap on the check button queries the server; after a successful
     * reply it is false, and a tap opens the download.
     */
    private boolean isDownloading = false, isDownloaded = false, allowCheck = true, allowDownload = false;


    public deviceInfo_df(Context Context, BleDevice bleDevice) {
        this.mBleDevice = bleDevice;
        this.mContext = Context;
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public deviceInfo_df() {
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
    public void onPause() {
        super.onPause();
        // The subscription lasts only while the sheet is resumed, so device-info events posted
        // outside that window are not handled here.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread because it writes to views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doThis(Event_deviceInfo intentServiceResult) {
        // Reads list entries 4 to 7 (4 model, 5 firmware, 6 date, 7 serial), so the list needs at
        // least eight entries or get throws.
        List<String> res = intentServiceResult.getDevice_info();
        imu_model.setText(res.get(4));
        imu_date.setText(res.get(6));
        imu_firmware.setText(res.get(5));
        imu_serial.setText(res.get(7));
        // For example, model "M1" with firmware "2.0" gives "M1_2.0". This key is sent to the
        // server and compared with its newer version.
        module_firmware = res.get(4) + "_" + res.get(5);
        Log.e(TAG, "imu_model: " + imu_model.getText());
        Log.e(TAG, "imu_firmware: " + imu_firmware.getText());
        Log.e(TAG, "imu_serial: " + imu_serial.getText());
        Log.e(TAG, "module_firmware: " + module_firmware);
        // Hides the loading panel that onViewCreated showed, once the info arrives.
        frame_loading.setVisibility(View.GONE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog.
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The sheet container can be found only once the dialog is shown, which is why
                // this runs in the show listener.
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);

                if (bottomSheet != null) {
                    // Makes the sheet non-hideable, so dragging it down does not dismiss it.
                    BottomSheetBehavior.from(bottomSheet).setHideable(false);
                }
            }
        });
        return bottomSheetDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_device_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        frame_loading = view.findViewById(R.id.ll_loading);
        // Stays visible until doThis receives the device info.
        frame_loading.setVisibility(View.VISIBLE);

        mUpdate_desc = view.findViewById(R.id.update_desc);
        mBtn_server_check = view.findViewById(R.id.btn_check_server);
        imu_model = view.findViewById(R.id.imu_model);
        imu_date = view.findViewById(R.id.imu_date);
        imu_firmware = view.findViewById(R.id.imu_firmware);
        imu_serial = view.findViewById(R.id.imu_serial);

        // call the gaitPro Connection for check update to service
        Provider mProvider = new Provider();
        mTService = mProvider.getTService();
        mBtn_server_check.setOnClickListener(view1 -> checkServer());
        // The write result is only logged; the text fields are filled later by doThis.
        BleManager.getInstance().write(mBleDevice,
                "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
                BSN_Service.getHW().GET_info_cmd(),
                false,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                        Log.e(TAG, "Write CMD Success " + new String(justWrite));
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        Log.e(TAG, "Write CMD Failure");
                    }
                });

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A cancelled call reaches onFailure with isCanceled() true, which skips the toast and
        // dialog work.
        if (mCall != null) {
            mCall.cancel();
        }
    }

    private void checkServer() {
        if (allowCheck) {
            PreferenceTools mPref = DeviceActivity.getPref();
            mPref.dialogLoading(View.GONE, () -> {
            });
            allowDownload = false;
            sysDao dbSys = BSN_Application.getDB().sysDao();
            // Captured now so onResponse compares against the value that was sent, even if a later
            // event changes module_firmware.
            String firmware = module_firmware;
            Log.e(TAG, "firmware -> " + firmware);
            // The stored token goes with the request. Each successful reply carries a new token,
            // which is saved before anything else is done.
            mCall = mTService.checkFirmware_update(dbSys.getToken(), firmware);
            mCall.enqueue(new Callback<UpdateModel>() {
                @Override
                public void onResponse(@NonNull Call<UpdateModel> call, @NonNull Response<UpdateModel> response) {
                    mPref.dialogLoading(-1, null);
                    if (response.isSuccessful()) {
                        // An empty token is only logged, and allowCheck stays true, so the next
                        // tap checks again.
                        if (TextUtils.isEmpty(response.body().getToken())) {
                            Log.e(TAG, "getToken() is empty");
                        } else {
                            BSN_Application.getDB().sysDao().setToken(response.body().getToken());
                            if (TextUtils.isEmpty(response.body().getError_msg())) {
                                available_version = response.body().getNewer_version();
                                // Takes the part after the first underscore, so "M1_2.1" becomes
                                // "2.1". A version string without an underscore throws
                                // ArrayIndexOutOfBoundsException here.
                                String ver = available_version.split("_")[1];
                                BSN_Application.getDB().sysDao().setFirmware(available_version);
                                // An exact string match with model_firmware; any difference offers
                                // Download.
                                if (available_version.equals(firmware)) {
                                    mUpdate_desc.setText(String.format(getString(R.string.module_update_done), ver));
                                    mBtn_server_check.setBackgroundResource(R.drawable.button_dark_grey);
                                    mBtn_server_check.setText("Updated");
                                    allowDownload = false;
                                } else {
                                    mUpdate_desc.setText(String.format(getString(R.string.module_update_available), ver));
                                    mBtn_server_check.setText("Download");
                                    allowDownload = true;
                                }
                                // Set after either outcome of a successful check, so every later
                                // tap goes to the download branch.
                                allowCheck = false;
                            } else {
                                // A server error message is shown as a toast, and allowCheck keeps
                                // its value.
                                Toast.makeText(mContext, response.body().getError_msg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(mContext, getString(R.string.network_api_error), Toast.LENGTH_SHORT).show();
                        allowCheck = true;
                    }
                }

                @Override
                public void onFailure(@NonNull Call<UpdateModel> call, @NonNull Throwable t) {
                    // Calls cancelled in onDetach skip the UI work, since the sheet may already be
                    // gone.
                    if (!call.isCanceled()) {
                        mPref.dialogLoading(-1, null);
                        Toast.makeText(mContext, getString(R.string.network_internet_error), Toast.LENGTH_SHORT).show();
                        allowCheck = true;
                    }
                }
            });
        } else {
            // download_df gets the version to fetch, and its done callback runs this
            // move-and-update step.
            download_df fm = new download_df(mContext, available_version, () -> {
                Log.e(TAG, "onDone: ");
                // The temp download is renamed to Firmware/<version>. The update dialog opens only
                // if the rename succeeds; otherwise nothing is shown.
                File orig = new File(mContext.getExternalFilesDir("Temp") + "/download");
                File dest = new File(mContext.getExternalFilesDir("Firmware") + "/" + available_version);
                if (orig.renameTo(dest)) {
                    Log.e(TAG, "checkServer: ^_^");
                    moduleUpdate_df fm1 = new moduleUpdate_df(mContext, mBleDevice, available_version);
                    fm1.show(getActivity().getSupportFragmentManager(), "update_dialogFragment");
                }
            });
            fm.show(getActivity().getSupportFragmentManager(), "download_dialogFragment");
        }
    }

    private void dialogCancelable(boolean allow) {
        // getDialog() is null until the dialog has been created, so the null check covers calls
        // made before then.
        if (getDialog() != null) {
            getDialog().setCancelable(allow);
        }
    }

}
