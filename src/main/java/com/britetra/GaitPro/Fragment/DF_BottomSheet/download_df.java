/*
 * Shows a bottom sheet that cannot be dragged away and that downloads one file from the server
 * into the app's external Temp folder under the name "download". The file is either a user's data
 * file (user ID, data ID and file name) or a firmware file (file name only). The single button
 * cycles through three actions: start the Retrofit call, cancel it while it runs, or, after a
 * completed download, call the listener's onDone and close. A successful file response is handed
 * to AsyncDownload, which streams the body to disk and posts progress and the final button text
 * back through mHandler. resetFiled returns the sheet to idle after a failure or cancel.
 */
package com.britetra.GaitPro.Fragment.DF_BottomSheet;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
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
import androidx.core.widget.ContentLoadingProgressBar;

import com.britetra.GaitPro.Activity.MainActivity;
import com.britetra.GaitPro.Connection.models.login.RegisterModel;
import com.britetra.GaitPro.Connection.network.Provider;
import com.britetra.GaitPro.Connection.network.Service;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.recordEntity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class download_df extends BottomSheetDialogFragment {
    private ContentLoadingProgressBar progressBar;
    private TextView progressPercent, btn_download, file_size;
    private LinearLayout frame_progress;
    private String user_ID, data_ID, file_name;
    /**
     * isDownloading and isDownloaded choose what btn_download does. isFirmware is set only by the
     * constructor without user and data IDs, and it picks the firmware endpoint and the "Continue"
     * label.
     */
    private boolean isDownloading = false, isDownloaded = false, isFirmware = false;
    private statusManager mListener;
    public static final String TAG = "download_dialogFragment";

    private View mView;
    private AppDatabase db;

    /**
     * The Handler is bound to the looper of the thread that constructs the fragment. AsyncDownload
     * and resetFiled post their view changes through it, so the download thread never touches
     * views directly.
     */
    private final Handler mHandler = new Handler();
    private final Context mContext;
    /**
     * The call is kept so that both the button and onDetach can cancel the request in flight.
     */
    private Call<ResponseBody> mCall;
    private Service mTService;
    private recordEntity record;

    /**
     * Constructor for a user's data file. All three identifiers are passed unchanged into the
     * download request.
     */
    public download_df(Context context, String user_ID, String data_ID, String file_name, statusManager listener) {
        mListener = listener;
        mContext = context;
        this.user_ID = user_ID;
        this.data_ID = data_ID;
        this.file_name = file_name;
    }

    /**
     * Constructor for a firmware file. user_ID and data_ID stay null, and isFirmware switches
     * downloadFile to the firmware endpoint.
     */
    public download_df(Context context, String file_name, statusManager listener) {
        mListener = listener;
        mContext = context;
        this.file_name = file_name;
        isFirmware = true;
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public download_df() {
        // Delegating with nulls takes the data-file path, with no context and no listener.
        this(null, null, null, null, null);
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
        final BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // The sheet view exists only once the dialog is shown, so hideability is switched off
        // here. With it off, dragging down cannot close the sheet while a download runs.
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
        return inflater.inflate(R.layout.dialog_download, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        // db supplies the auth token for every request, and it stores any replacement token that
        // arrives in a JSON reply.
        db = BSN_Application.getDB();
        Provider gaitProProvider = new Provider();
        mTService = gaitProProvider.getTService();

        file_size = view.findViewById(R.id.file_size);
        progressBar = view.findViewById(R.id.progress);
        progressPercent = view.findViewById(R.id.progressPercent);

        frame_progress = view.findViewById(R.id.frame_progress);
        // INVISIBLE rather than GONE keeps the layout's space, so the sheet does not change height
        // when the progress frame appears.
        frame_progress.setVisibility(View.INVISIBLE);

        btn_download = view.findViewById(R.id.btn_download);
        btn_download.setOnClickListener(v -> {
            btn_download();
        });
    }

    private void dialogCancelable(boolean state) {
        if (getDialog() != null) {
            getDialog().setCancelable(state);
        }
    }

    /**
     * The checks run in order. After a finished download the button reports onDone and closes.
     * During a download it cancels the call and resets the sheet. Otherwise it starts a new
     * download. isDownloaded is never cleared, so once a file is saved the button only ever closes
     * the sheet.
     */
    private void btn_download() {

        if (isDownloaded) {
            mListener.onDone();
            dismiss();
        } else if (isDownloading) {
            // Cancelling makes Retrofit run onFailure with isCanceled true, and onFailure then
            // skips its error toast.
            if (mCall != null)
                mCall.cancel();
            dialogCancelable(true);
            resetFiled();
        } else {
            downloadFile();
        }
    }

    private void downloadFile() {
        // The dialog is made non-cancelable first, so a back press or an outside touch cannot drop
        // the sheet while a request runs. The failure paths restore it through resetFiled or
        // dialogCancelable(true).
        dialogCancelable(false);
        isDownloading = true;
        btn_download.setText("Cancel");

        Log.e(TAG, "downloadFile: user_ID:" + user_ID + " data_ID:" + data_ID + " file_name:" + file_name);

        if (isFirmware) {
            // The token is read from the database for each request, so a token refreshed by an
            // earlier JSON reply is the one used.
            mCall = mTService.downloadFirmware(db.sysDao().getToken(), file_name);
        } else {
            mCall = mTService.downloadFile(db.sysDao().getToken(), user_ID, data_ID, file_name);
        }

        mCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only 2xx replies reach the three branches below: a JSON message, a file streamed
                // to Temp/download, or a storage error.
                if (response.isSuccessful()) {
                    // Without a "filename" header the server answered with a JSON message instead of a file
                    if (!response.headers().toString().contains("filename")) {
                        resetFiled();
                        try {
                            Gson gson = new GsonBuilder().create();
                            // The reply is parsed as a RegisterModel. A non-empty token replaces
                            // the stored one, and any error_msg is shown. string() consumes the
                            // OkHttp body, so it can be read only once.
                            RegisterModel reply = gson.fromJson(response.body().string(), RegisterModel.class);
                            if (TextUtils.isEmpty(reply.getToken())) {
                                Log.e(TAG, "getToken() is empty");
                            } else {
                                db.sysDao().setToken(reply.getToken());
                                if (!TextUtils.isEmpty(reply.getError_msg()))
                                    Toast.makeText(mContext, reply.getError_msg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (MainActivity.getPrefTools().createFile("Temp", "download")) {
                        frame_progress.setVisibility(View.VISIBLE);
                        new AsyncDownload(download_df.this).execute(response.body());
                    } else {
                        resetFiled();
                        Toast.makeText(mContext, "Problem in access device storage", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    resetFiled();
                    Toast.makeText(mContext, getString(R.string.network_api_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A cancel from the button or from onDetach also lands here. Only real network
                // failures reset the sheet and show the toast.
                if (!call.isCanceled()) {
                    dialogCancelable(true);
                    resetFiled();
                    Toast.makeText(mContext, getString(R.string.network_internet_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Copies the response body to disk in 4096-byte chunks and reports progress only when the
     * whole percent rises. If no error is caught, it sets isDownloaded on the fragment and
     * relabels its button.
     */
    private static class AsyncDownload extends AsyncTask<ResponseBody, Long, String> {
        boolean isCancelled = false;
        File downloadedFile;
        InputStream inputStream;
        OutputStream outputStream;
        String file_size;

        private final download_df activity;

        AsyncDownload(download_df context) {
            this.activity = new WeakReference<>(context).get();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The FileOutputStream opened later on this path overwrites any file already there.
            downloadedFile = new File(activity.mContext.getExternalFilesDir("Temp") + "/" + "download");
            inputStream = null;
            outputStream = null;
            isCancelled = false;
        }

        @Override
        protected String doInBackground(ResponseBody... params) {
            try {
                byte[] fileReader = new byte[4096];
                long fileSize = params[0].contentLength();
                // The total size is formatted once and reused as the right side of every "current
                // / total" label.
                file_size = PreferenceTools.sizeCalculate(params[0].contentLength(), activity.mContext);
                long fileSizeDownloaded = 0;
                int progress = 0;

                inputStream = params[0].byteStream();
                outputStream = new FileOutputStream(downloadedFile);

                while (!isCancelled()) {
                    int read = inputStream.read(fileReader);
                    if (read == -1)
                        break;
                    outputStream.write(fileReader, 0, read);
                    fileSizeDownloaded += read;
                    // Multiplying before dividing keeps the arithmetic in long. For example, 1,000
                    // of 4,096 bytes gives 100000 / 4096 = 24 %, whereas 1000 / 4096 * 100 would
                    // give 0.
                    int percent = (int) (100 * fileSizeDownloaded / fileSize);

                    // Progress is posted only when the integer percent grows, so there are at most
                    // 100 updates instead of one per chunk (a 10 MB body has about 2,560 chunks).
                    if (percent > progress) {
                        progress = percent;
                        // This is called directly on the background thread, which is why the
                        // override posts its view changes to mHandler.
                        onProgressUpdate(Long.valueOf(progress), fileSizeDownloaded, fileSize);
                    }
                }
                outputStream.flush();
                return null;
            } catch (Exception e) {
                Log.e(TAG, "onResponse: problem in download");
                // Any read or write error resets the sheet and sets the isCancelled field. That
                // field keeps the finally block from marking the download done.
                activity.resetFiled();
                isCancelled = true;
                return null;
            } finally {
                try {
                    if (inputStream != null)
                        inputStream.close();
                    if (outputStream != null)
                        outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // This runs after both a normal end and a caught error. The field isCancelled, set
                // only in the catch, decides the outcome; the loop's isCancelled() is AsyncTask's
                // own flag.
                if (!isCancelled) {
                    activity.isDownloaded = true;
                    if (activity.isFirmware)
                        activity.mHandler.post(() -> activity.btn_download.setText("Continue"));
                    else
                        activity.mHandler.post(() -> activity.btn_download.setText("Dismiss"));
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.e(TAG, "onCancelled");
            // AsyncTask runs this on the UI thread after a cancel through the task, and it resets
            // the sheet for another attempt.
            activity.resetFiled();
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);

            activity.mHandler.post(() -> {
                // values holds the percent, the bytes so far and the total bytes; only the first
                // two are read here. Math.toIntExact throws if a value does not fit an int.
                activity.progressBar.setProgress(Math.toIntExact(values[0]));
                activity.progressPercent.setText(Math.toIntExact(values[0]) + " %");
                String current_size = PreferenceTools.sizeCalculate(values[1], activity.mContext);
                activity.file_size.setText(String.format("%s / %s", current_size, file_size));
            });
        }
    }


    /**
     * The sheet is reset on mHandler, so this can be called from the Retrofit callback or from the
     * download thread. The button then reads "Download again" and the next click starts a new
     * request. isDownloaded is left unchanged.
     */
    private void resetFiled() {
        mHandler.post(() -> {
            progressBar.setProgress(0);
            progressPercent.setText("0 %");
            frame_progress.setVisibility(View.INVISIBLE);
            isDownloading = false;
            dialogCancelable(true);
            btn_download.setText("Download again");
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling here makes onFailure skip its toast through the isCanceled check.
        mListener = null;
        if (mCall != null)
            mCall.cancel();
    }

    /**
     * The caller implements this. onDone fires only when the user presses the button after a
     * completed download.
     */
    public interface statusManager {
        void onDone();
    }

}
