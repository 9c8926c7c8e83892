/*
 * Copies a byte range of a recording's raw file into a file of the same name in the app's Temp
 * directory, always keeping the first block as a header. The caller supplies the record, the byte
 * bounds, a display string for the range and a listener. The spinner sets whether the result is
 * meant to overwrite, and the button starts an AsyncTrim task. While the task runs, the same
 * button cancels it and the sheet can't be cancelled. When the copy finishes without cancellation,
 * onDone receives the overwrite choice and the sheet closes; what happens to the Temp file is left
 * to the listener.
 */
package com.britetra.GaitPro.Fragment.DF_BottomSheet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.Adapter.SpinnerAdapter;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.Constant;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.recordEntity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class trim_df extends BottomSheetDialogFragment{

    public static final String TAG = "trim_dialogFragment";
    private final Handler mHandler = new Handler();
    private final Context mContext;
    private final statusManager mListener;
    /**
     * getRaw names the file both in the RAW input directory and in the Temp output directory.
     */
    private recordEntity record;
    /**
     * Shown as-is in the time text; it is not parsed or checked against the bounds.
     */
    private String range;
    /**
     * Inclusive byte offsets into the whole raw file, header included. The constructor orders them
     * so that trim_start is never greater than trim_end.
     */
    private Integer trim_start;
    private Integer trim_end;
    private ContentLoadingProgressBar progressBar;
    private TextView btn_trim;
    private Spinner mTrim_type;
    /**
     * True from trimFile until reset runs; it decides whether the button starts a copy or cancels
     * one.
     */
    private boolean isTrimming = false;
    private boolean isTrimmed = false;
    private AppDatabase db;
    /**
     * Starts true and is updated by spinnerListener.
     */
    private boolean isOverwrite = true;
    private AsyncTrim mAsyncTrim;
    private View mView;

    public trim_df(Context context, recordEntity record, Integer trim_start, Integer trim_end, String range, statusManager listener) {
        this.mListener = listener;
        this.mContext = context;
        this.record = record;
        this.range = range;

        // The bounds may be given in either order; for example, (900, 300) is stored as start 300
        // and end 900.
        if (trim_end < trim_start) {
            Integer tmp = trim_start;
            trim_start = trim_end;
            trim_end = tmp;
        }

        this.trim_start = trim_start;
        this.trim_end = trim_end;
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public trim_df() {
        this(null, null, 0, 0, null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // its context, values and listener are not kept across re-creation, so it closes
        if (savedInstanceState != null)
            dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setHideable(false);
                }
            }
        });
        return bottomSheetDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_trim, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;

        db = BSN_Application.getDB();
        progressBar = view.findViewById(R.id.progress);
        progressBar.setVisibility(View.INVISIBLE);

        mTrim_type = view.findViewById(R.id.trim_type);
        // Items come from R.array.trimType, and position 0 is the overwrite choice.
        mTrim_type.setAdapter(new SpinnerAdapter(getContext(), Constant.USER_TYPE_ICONS, getResources().getStringArray(R.array.trimType)));
        mTrim_type.setOnItemSelectedListener(spinnerListener);

        TextView time = view.findViewById(R.id.time);
        time.setText(range);

        btn_trim = view.findViewById(R.id.btn_trim);
        btn_trim.setOnClickListener(v -> btn_trim());
    }

    private void dialogCancelable(boolean status) {
        if (getDialog() != null)
            getDialog().setCancelable(status);
    }

    AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Position 0 sets overwrite; any other position clears it.
            isOverwrite = (position == 0);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private void btn_trim() {
        // The same button starts a trim and, while one runs, acts as Cancel: it stops mAsyncTrim
        // and resets the UI.
        if (isTrimming) {
            mAsyncTrim.cancel(true);
            dialogCancelable(true);
            reset();
        } else
            trimFile();
    }

    private void trimFile() {
        // Locks the sheet before the task starts, so it can't be closed in the middle of a copy.
        dialogCancelable(false);
        isTrimming = true;
        btn_trim.setText("Cancel");

        // FileOutputStream truncates an existing Temp file with the same name before writing.
        File file_in = new File(getContext().getExternalFilesDir("RAW"), record.getRaw());
        File file_out = new File(getContext().getExternalFilesDir("Temp"), record.getRaw());

        mAsyncTrim = new AsyncTrim(trim_df.this);
        mAsyncTrim.execute(file_in, file_out);
    }

    private void reset() {
        // Posted through mHandler because it is also called from the background thread on an
        // IOException. It restores the Apply label so the next tap starts a new copy.
        mHandler.post(() -> {
            progressBar.setVisibility(View.INVISIBLE);
            isTrimming = false;
            btn_trim.setText("Apply");
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops a running copy when the fragment is destroyed; cancel(true) also interrupts the
        // worker thread.
        if (mAsyncTrim != null)
            mAsyncTrim.cancel(true);
    }

    @SuppressLint("StaticFieldLeak")
    private static class AsyncTrim extends AsyncTask<File, Long, String> {
        private final trim_df activity;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        boolean isCancelled = false;

        AsyncTrim(trim_df context) {
            WeakReference<trim_df> weakReference = new WeakReference<>(context);
            activity = weakReference.get();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the main thread before doInBackground, so the progress bar
            // appears as the copy begins.
            activity.progressBar.setVisibility(View.VISIBLE);
            inputStream = null;
            outputStream = null;
            isCancelled = false;
        }

        @Override
        protected String doInBackground(File... trimFile) {
            try {
                inputStream = new FileInputStream(trimFile[0]);
                outputStream = new FileOutputStream(trimFile[1]);

                long progress = 0;
                int c;
                boolean getHeader = false;
                int valid = 0;
                int invalid = 0;
                // Reads in blocks of up to 512 bytes, so the header is whatever the first read
                // returns.
                byte[] buf = new byte[512];
                Log.e("doInBackground: ", "Size: " + trimFile[0].length());

                // progress is the file offset of the start of the current block. The block that
                // crosses into the range is written from its offset and the one holding trim_end
                // up to it. For example, with trim_start 1000, the block at 512 gives offset 488
                // and writes buf[488..c).
                while ((c = inputStream.read(buf)) > 0) {
                    // Cancellation is checked once per block, before that block is written.
                    if (isCancelled())
                        break;
                    // Only blocks holding bytes of [trim_start, trim_end] get here.
                    if (getHeader && progress + c > activity.trim_start && progress <= activity.trim_end) {
                        valid++;
                        int offset = (int) Math.max(0, activity.trim_start - progress);
                        int end = (int) Math.min(c, activity.trim_end - progress + 1);
                        outputStream.write(buf, offset, end - offset);
                        Log.e("trim", "write");
                    } else
                        invalid++;

                    // the first block is the file header and is always copied
                    if (!getHeader) {
                        // The range test above runs before this flag is set. So range bytes that
                        // fall inside the first block are written only as part of the full header
                        // copy.
                        getHeader = true;
                        Log.d("AsyncTrim", "Header:" + c);
                        outputStream.write(buf, 0, c);
                    }

                    progress += c;
                }
                Log.e("Trim: ", "total valid:" + valid + " invalid:" + invalid);

                inputStream.close();
                outputStream.close();
                // A cancelled copy is not reported as done.
                if (isCancelled())
                    return null;

                // onDone is called from the background thread and gets the overwrite choice as it
                // stood when the copy ended.
                if (activity.mListener != null)
                    activity.mListener.onDone(activity.isOverwrite);

                activity.dismiss();
            } catch (IOException e) {
                // On a read or write error the task resets the button so the user can retry, and
                // the sheet stays open.
                Log.e("AsyncTrim", e.getMessage());
                activity.reset();
            } finally {
                // Closes the input again if an exception skipped the close above; IOException from
                // this close is ignored.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.e("onCancelled: ", "done");
            // onCancelled runs on the main thread after cancel. btn_trim and onDestroy both lead
            // here, and each path calls reset.
            activity.reset();
        }

        @Override
        protected void onProgressUpdate(Long... percentage) {
            super.onProgressUpdate(percentage);
        }
    }

    public interface statusManager {
        /**
         * Called at most once per completed copy, with true when spinner position 0 was selected.
         */
        void onDone(boolean isOverwrite);
    }
}
