/*
 * Sends a firmware file from the app's external "Firmware" folder to a BLE device in 350-byte
 * chunks. Pressing the button reads the whole file into dataList and writes chunk 0. Each
 * Event_firmwareUpdate received over EventBus while the sheet is resumed triggers the next chunk,
 * and after the last chunk an end packet is sent. allowUpdate is false from the start of a
 * transfer until Stop or a failed read. allowClose is false while chunks remain and decides
 * whether the button stops the transfer or dismisses the sheet. Every packet is wrapped by
 * updateFirmware_cmd and written to the same service and characteristic UUIDs.
 */
package com.britetra.GaitPro.Fragment.DF;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.BSN_Service;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.eventbus.Event_firmwareUpdate;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class moduleUpdate_df extends BottomSheetDialogFragment {

    public static final String TAG = "update_dialogFragment";
    /**
     * Never given work here; onPause only clears any queued callbacks.
     */
    private final Handler mHandler = new Handler();
    private TextView mFile_size, mProgressPercent, mBtn;
    private ContentLoadingProgressBar mProgressBar;
    private Context mContext;
    private long file_size;
    private BleDevice mBleDevice;
    private String mBin_file;
    private boolean allowClose = true;
    private boolean allowUpdate = true;

    /**
     * Chunks in file order; a chunk's index is the counter sent in its packet header.
     */
    ArrayList<byte[]> dataList = new ArrayList<>();

    public moduleUpdate_df(Context mContext, BleDevice mBleDevice, String mBin_file) {
        this.mContext = mContext;
        this.mBleDevice = mBleDevice;
        this.mBin_file = mBin_file;
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public moduleUpdate_df() {
        this(null, null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // its context, device and file are not kept across re-creation, so it closes
        if (savedInstanceState != null)
            dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Once shown, the sheet cannot be dragged down to hide, so a swipe does not close it in
        // the middle of an update.
        bottomSheetDialog.setOnShowListener(dialog -> {
            final FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet)
                        .setHideable(false);
            }
        });
        return bottomSheetDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_moduel_update, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The screen stays on while the sheet exists; onDestroy clears the flag.
        this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mFile_size = view.findViewById(R.id.file_size);
        mProgressPercent = view.findViewById(R.id.progressPercent);
        mProgressBar = view.findViewById(R.id.progressBar);
        mBtn = view.findViewById(R.id.btn_update);

        mBtn.setOnClickListener(v -> {
            // The button has two roles. It starts a transfer when none is running; otherwise it
            // stops the transfer, or dismisses the sheet once the end packet has been sent.
            if (allowUpdate) {
                Log.e(TAG, "btn_update");
                // A fresh list on each start, so chunks from an earlier run are not sent again.
                dataList = new ArrayList<>();
                mProgressBar.setProgress(0);
                mProgressPercent.setText("0 %");
                view.findViewById(R.id.frame_progress).setVisibility(View.VISIBLE);
                allowUpdate = false;
                mBtn.setText("Stop");
                dialogCancelable(false);
                updateFirmware();
            } else {
                if (allowClose) {
                    dismiss();
                } else {
                    // Canceled by user
                    bleWrite_CMD(mBleDevice, BSN_Service.getHW().Stop());
                    mBtn.setText("Update");
                    dialogCancelable(true);
                    allowUpdate = true;
                    allowClose = true;
                    mProgressBar.setProgress(0);
                    mProgressPercent.setText("0 %");
                }
            }
        });
    }

    /**
     * With status false, cancel, outside taps and the back key (whose event the key listener
     * consumes) are all blocked. With status true, all three are allowed again.
     */
    private void dialogCancelable(boolean status) {
        if (getDialog() != null) {
            getDialog().setCancelable(status);
            getDialog().setCanceledOnTouchOutside(status);
            DialogInterface.OnKeyListener keyListener = (dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    return !status;
                return false;
            };
            getDialog().setOnKeyListener(keyListener);
        }
    }

    /**
     * Reads the whole file into dataList, then sends only chunk 0. Later chunks are sent from
     * onFirmwareUpdate.
     */
    private void updateFirmware() {
        // A 1000-byte file is read as 350, 350 and 300 bytes, giving three chunks; the last one is
        // trimmed to its length.
        final int BUFFER_SIZE = 350;
        final File mFile = new File(mContext.getExternalFilesDir("Firmware"), mBin_file);
        Log.e(TAG, "mFile.length(): " + mFile.length());
        Log.e(TAG, "split: " + mFile.length() / BUFFER_SIZE);
        try (InputStream in = new FileInputStream(mFile)) {
            byte[] buf = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buf)) > 0) {
                Log.d("BIN file", "reading: " + len);
                final byte[] bf;
                // A copy is needed because buf is reused by the next read; storing buf itself
                // would leave every entry pointing at the same array.
                final byte[] buf2 = buf.clone();
                if (len < BUFFER_SIZE) {
                    bf = new byte[len];
                    System.arraycopy(buf2, 0, bf, 0, len);
                    dataList.add(bf);
                } else {
                    dataList.add(buf2);
                }
            }
            in.close();
        } catch (IOException e) {
            Log.e("AsyncCopy", e.getMessage());
            // A file not read whole is not sent in part.
            dataList.clear();
        }

        Log.e(TAG, "data size: " + dataList.size());
        mFile_size.setText(PreferenceTools.sizeCalculate(mFile.length(), mContext));

        // A missing, unreadable or empty file sends nothing, not even the end packet; the sheet
        // is ready to update again.
        if (dataList.isEmpty()) {
            Toast.makeText(mContext, "Firmware file can't be read", Toast.LENGTH_SHORT).show();
            mBtn.setText("Update");
            dialogCancelable(true);
            allowUpdate = true;
            return;
        }


        // Cleared before the first write, so pressing the button now sends Stop instead of
        // dismissing.
        allowClose = false;
        bleWrite_CMD(mBleDevice, BSN_Service.getHW().updateFirmware_cmd(data_creator(0)));

    }

    /**
     * Builds packet i as 0x51, the index's high byte and low byte, then the chunk's bytes. For i =
     * 300 the header is 0x51, 1, 44. Bytes are widened to int with their sign. Past the last chunk
     * it returns the four-int end packet (last element 0) and makes the sheet closable.
     */
    private int[] data_creator(int i) {
        int[] data;
        Log.e(TAG, "data_creator i: " + i + "  ->  " + dataList.size());
        if (dataList.size() > i) {
            data = new int[dataList.get(i).length + 3];
            data[0] = 0x51;
            data[1] = (i >> 8) & 0xff;
            data[2] = i & 0xff;
            for (int j = 0; j < dataList.get(i).length; j++)
                data[j + 3] = (dataList.get(i)[j]);

        } else {
            // End-of-firmware packet
            data = new int[4];
            data[0] = 0x51;
            data[1] = 0xff;
            data[2] = 0xfe;

            allowClose = true;
            dialogCancelable(true);
        }
        return data;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the keep-screen-on flag set in onViewCreated.
        this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacksAndMessages(null);
        // Acknowledgements are only received between onResume and onPause; one that arrives while
        // paused advances nothing.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirmwareUpdate(Event_firmwareUpdate mResult) {
        // After Stop (or before any start) an acknowledgement sends nothing more.
        if (allowUpdate)
            return;
        // The event carries the index of the acknowledged chunk, so the next packet is counter +
        // 1. A failure is only logged, and the next chunk is still sent.
        final int new_counter = mResult.getCounter() + 1;
        if (!mResult.isSuccessful()) {
            Log.e(TAG, "Failed -> i:" + mResult.getCounter());
        }
        // Integer percent of chunks already acknowledged. For example, counter 5 of 20 chunks
        // gives 25. dataList is never empty here: an empty file starts no transfer.
        final int percent = mResult.getCounter() * 100 / dataList.size();
        mProgressPercent.setText(String.format("%s %%", percent));
        mProgressBar.setProgress(percent);
        // After the last chunk is acknowledged, the index runs past dataList and data_creator
        // returns the end packet.
        bleWrite_CMD(mBleDevice, BSN_Service.getHW().updateFirmware_cmd(data_creator(new_counter)));
        // Cancelable again only once the end packet has gone out (allowClose).
        dialogCancelable(allowClose);
    }


    /**
     * The write result is only logged. The transfer advances on acknowledgement events, not on
     * write success.
     */
    private void bleWrite_CMD(BleDevice bleDevice, byte[] data) {
        BSN_Application.getBleManager().write(
                bleDevice,
                "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
                data, false,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.e(TAG, " Write Success");
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.e("Service Write Failure",
                                exception.getDescription());
                    }
                });
    }
}
