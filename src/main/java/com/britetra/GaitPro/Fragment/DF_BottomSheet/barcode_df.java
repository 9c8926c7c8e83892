/*
 * Shows a bottom sheet that scans barcodes continuously with the camera, using the ZXing embedded
 * library's CaptureManager and DecoratedBarcodeView. onViewCreated builds the capture manager from
 * the scanner view and the host activity's intent, then starts continuous decoding with the shared
 * callback. The resume, pause, destroy and save-state methods pass each event on to that manager,
 * so they rely on onViewCreated having created it first. A decoded text longer than 16 characters
 * goes to the listener and closes the sheet. The button sends null to the listener and closes the
 * sheet.
 */
package com.britetra.GaitPro.Fragment.DF_BottomSheet;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.britetra.GaitPro.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.List;

public class barcode_df extends BottomSheetDialogFragment {

    public static final String TAG = "barcode_dialogFragment";
    private ItemClickListener mListener;
    private Context mContext;
    private DecoratedBarcodeView barcodeScannerView;
    private CaptureManager capture;
    private ViewfinderView viewfinderView;

    // constructor
    public barcode_df(Context mContext, ItemClickListener Listener) {
        this.mListener = Listener;
        this.mContext = mContext;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Passes the state to the capture manager, which gets it back through initializeFromIntent
        // when the view is rebuilt.
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so nothing reaches the old host after detach; every use checks it for null
        // first.
        mListener = null;
    }

    /**
     * Receives the scanned text, or null when the sheet is closed with the button.
     */
    public interface ItemClickListener {
        void onItemClick(String barcode);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_barcode, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        barcodeScannerView = view.findViewById(R.id.camera);
        viewfinderView = view.findViewById(R.id.zxing_viewfinder_view);
        // The manager is tied to the host activity, and it takes its settings from that activity's
        // intent.
        capture = new CaptureManager(getActivity(), barcodeScannerView);
        capture.initializeFromIntent(getActivity().getIntent(), savedInstanceState);
        // Continuous mode keeps decoding frames after each result, so the callback decides which
        // result ends the scan.
        barcodeScannerView.decodeContinuous(callback);

        changeMaskColor(barcodeScannerView);

        view.findViewById(R.id.btn).setOnClickListener(view1 -> {
            if (mListener != null) {
                // Null tells the caller that the sheet closed without a barcode.
                mListener.onItemClick(null);
            }
            dismiss();
        });
    }

    public void changeMaskColor(View view) {
        // An alpha of 100 out of 255 makes the grey mask about 39% opaque over the camera preview.
        int maskColor = Color.argb(100, 192, 192, 192);
        viewfinderView.setMaskColor(maskColor);
    }

    private final BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            Log.e(TAG, "barcodeResult: " + result.getText().length());
            // Only texts longer than 16 characters are accepted. A 17-character code is delivered,
            // while a 12-character one is only logged and scanning goes on.
            if (result.getText().length() > 16) {
                if (mListener != null) {
                    mListener.onItemClick(result.getText());
                    // Closing happens only inside the listener check, together with delivery.
                    barcode_df.this.dismiss();
                }
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // The camera preview starts and stops with the sheet because each lifecycle step is passed
        // on to the capture manager.
        capture.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

}
