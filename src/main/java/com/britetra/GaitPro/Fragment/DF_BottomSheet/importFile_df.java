/*
 * Shows a bottom sheet that cannot be dragged away and that displays the stages of an import or
 * download the caller runs. The caller drives it through setType and setPercent; the sheet does no
 * work itself. setType switches the title, the text, the progress style, the button label and
 * whether the sheet can be dismissed. The single button reports the current type to the
 * importListener, which decides what a press means.
 */
package com.britetra.GaitPro.Fragment.DF_BottomSheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.britetra.GaitPro.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class importFile_df extends BottomSheetDialogFragment {
    private Context mContext;
    private TextView mBtn, progressBar_percent, title, progress_desc;
    private ProgressBar progressBar;
    /**
     * percent caches the last shown value so that setPercent skips repeats. type is the last stage
     * passed to setType and is what the button reports; it is 0 before any call.
     */
    private int percent = 0, type = 0;
    private importListener mListener;
    public static final String TAG = "importFile_dialogFragment";

    public importFile_df(Context activity, importListener listener) {
        mListener = listener;
        mContext = activity;
        this.percent = 0;
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public importFile_df() {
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
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Hideability is turned off once the sheet is shown, so it cannot be dragged away.
        // Together with dialogCancelable(false), this leaves the button and listener as the way
        // out in the locked stages.
        bottomSheetDialog.setOnShowListener(dialog -> {
            FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);

            if (bottomSheet != null)
                BottomSheetBehavior.from(bottomSheet).setHideable(false);
        });

        return bottomSheetDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_process, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBtn = view.findViewById(R.id.btn);
        title = view.findViewById(R.id.title);
        progressBar_percent = view.findViewById(R.id.progressPercent);
        progress_desc = view.findViewById(R.id.progress_desc);
        progressBar = view.findViewById(R.id.progress);
        // The sheet starts locked; stages 3, 5 and 13 unlock it.
        dialogCancelable(false);
        // Every press passes the current type, so the listener can tell a cancel during a run (for
        // example type 1) from a close after Done (type 3).
        view.findViewById(R.id.btn).setOnClickListener((View v) -> mListener.onCancel(type));
    }

    private void dialogCancelable(boolean state) {
        if (getDialog() != null) {
            getDialog().setCancelable(state);
            getDialog().setCanceledOnTouchOutside(state);
            // While the sheet is locked, returning true for KEYCODE_BACK swallows the back key.
            // Other keys pass through.
            DialogInterface.OnKeyListener keyListener = (dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return !state;
                }
                return false;
            };
            getDialog().setOnKeyListener(keyListener);
        }
    }

    /**
     * Stages 1 and 11 show a determinate bar with its percent, and 2 and 12 an indeterminate bar.
     * Stages 3 and 13 show a finished message with Done, 4 an error, and 5 the import_bad texts
     * with Dismiss. Each call first locks the sheet, so only 3, 5 and 13 leave it closable. Any
     * other number just locks it. The views come from onViewCreated, so the view must exist before
     * this is called.
     */
    public void setType(int type) {
        this.type = type;
        dialogCancelable(false);
        switch (type) {
            case 1: {
                progress_desc.setText(R.string.import_step1);
                progressBar_percent.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(false);
                break;
            }
            case 2: {
                progress_desc.setText(R.string.import_step2);
                progressBar_percent.setVisibility(View.INVISIBLE);
                progressBar.setIndeterminate(true);
                break;
            }
            case 3: {

                title.setText(R.string.import_step3_title);
                progress_desc.setText(R.string.import_step3);
                // Later setType calls only toggle the percent text and the indeterminate state, so
                // a bar hidden here stays hidden.
                progressBar.setVisibility(View.INVISIBLE);
                progressBar_percent.setVisibility(View.INVISIBLE);
                mBtn.setText("Done");
                dialogCancelable(true);
                break;
            }
            // Unlike stages 3 and 5, the error stage keeps the sheet locked and leaves the button
            // label as it was.
            case 4: {

                title.setText(R.string.import_error_title);
                progress_desc.setText(R.string.import_error_desc);
                progressBar_percent.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                break;
            }
            case 5: {

                title.setText(R.string.import_bad_title);
                progress_desc.setText(R.string.import_bad_desc);
                progressBar_percent.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                mBtn.setText("Dismiss");
                dialogCancelable(true);
                break;
            }
            case 11: {
                progress_desc.setText(R.string.download_step1);
                progressBar_percent.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(false);
                break;
            }
            case 12: {
                progress_desc.setText(R.string.download_step2);
                progressBar_percent.setVisibility(View.INVISIBLE);
                progressBar.setIndeterminate(true);
                break;
            }
            case 13: {
                title.setText(R.string.download_step3_title);
                progress_desc.setText(R.string.download_step3);
                progressBar.setVisibility(View.INVISIBLE);
                progressBar_percent.setVisibility(View.INVISIBLE);
                mBtn.setText("Done");
                dialogCancelable(true);
                break;
            }
        }
    }

    /**
     * Equal values are ignored, so a repeated percent does not redraw or log. The bar is updated
     * in any stage, but setType shows the percent text only in stages 1 and 11.
     */
    public void setPercent(int percent) {
        if (percent != this.percent) {
            this.percent = percent;
            Log.e(TAG, "=======>" + percent + " %");
            progressBar.setProgress(this.percent);
            progressBar_percent.setText(this.percent + " %");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is dropped once the fragment leaves its host, so the sheet no longer holds
        // a reference to the caller.
        mListener = null;
    }

    /**
     * onCancel receives the stage set last by setType, or 0 if setType was never called.
     */
    public interface importListener {
        void onCancel(int type);
    }
}
