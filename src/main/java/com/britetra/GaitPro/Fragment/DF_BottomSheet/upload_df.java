/*
 * Compresses a recorded trial file into a zip archive in a bottom sheet, then uploads it with its
 * metadata as a multipart request and stores the sync id the server returns. The flow starts in
 * onViewCreated, which runs AsyncZip. zipCallbacks then unlock the button, and btn_upload chooses
 * its action from the allowUpload, isUploading and isUploaded flags. uploadData builds the
 * request, and progress comes back through the ProgressRequestBody callbacks and then the Retrofit
 * callback. The flags and the shared progress widgets are the state that ties these steps
 * together, and onDetach stops whatever is still running.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.britetra.GaitPro.Activity.MainActivity;
import com.britetra.GaitPro.Connection.models.login.RegisterModel;
import com.britetra.GaitPro.Connection.network.Provider;
import com.britetra.GaitPro.Connection.network.Service;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.Adapter.SpinnerAdapter;
import com.britetra.GaitPro.Utility.Async.AsyncZip;
import com.britetra.GaitPro.Utility.Constant;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.ProgressRequestBody;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.recordEntity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class upload_df extends BottomSheetDialogFragment implements ProgressRequestBody.UploadCallbacks {

    /**
     * Used as the log tag for every message in this class.
     */
    public static final String TAG = "upload_dialogFragment";
    private final Context mContext;
    private final File file;
    private final String user_syncID;
    private final String trial_syncID;
    private final String trial_name;
    /**
     * Runs the delayed start of an upload; btn_upload and onDetach clear its pending messages.
     */
    private final Handler mHandler = new Handler();
    private final recordEntity record;
    /**
     * Set from the constructor argument; it decides both whether a zip is built and whether
     * uploadData sends anything.
     */
    private boolean hasFile = false;
    private File zipFile;
    private String zip_fileName;
    private EditText et_description;
    private TextView btn_upload, progressPercent, mSize;
    private ContentLoadingProgressBar progress, progressZip;
    private AppCompatSpinner spinner_access;
    private AsyncZip mCreateZip;
    private LinearLayout frame_progress;
    private statusManager mListener;
    /**
     * Mirrors the spinner: position 0 means private, sent to the server as access level "0", any
     * other position as "1".
     */
    private boolean isPrivate = true;
    /**
     * Together with isUploaded and allowUpload this decides what a button tap does; allowUpload
     * gates every tap.
     */
    private boolean isUploading = false;
    private boolean isUploaded = false;
    /**
     * Kept so that a tap on Cancel and onDetach can both cancel the running request.
     */
    private Call<RegisterModel> mCall;
    private AppDatabase db;
    private boolean allowUpload = false;
    private View mView;

    public upload_df(Context mContext, String user_syncID, String trial_syncID, String trial_name, recordEntity record, File file, statusManager mListener) {
        this.mListener = mListener;
        this.mContext = mContext;
        this.record = record;
        this.file = file;

        Log.e(TAG, "upload_df: file -> " + file);
        this.user_syncID = user_syncID;
        this.trial_syncID = trial_syncID;
        this.trial_name = trial_name;
        // The fragment holds only the File object; whether it exists on disk is checked later in
        // onViewCreated.
        hasFile = (file == null) ? false : true;
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public upload_df() {
        // Every field is null here, which is why onCreate closes a re-created instance.
        this(null, null, null, null, null, null, null);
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
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // Turning off hiding keeps the sheet from being dragged away, so closing it
                // depends on the cancelable flag that dialogCancelable sets.
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior.from(bottomSheet).setHideable(false);
                }
            }
        });
        return bottomSheetDialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_upload, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        this.db = MainActivity.getDb();
        mSize = view.findViewById(R.id.size);
        et_description = view.findViewById(R.id.et_description);
        progress = view.findViewById(R.id.progress);
        progressPercent = view.findViewById(R.id.progressPercent);
        frame_progress = view.findViewById(R.id.frame_progress);
        btn_upload = view.findViewById(R.id.btn_upload);
        spinner_access = view.findViewById(R.id.access);

        spinner_access.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                isPrivate = (i == 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The adapter pairs Constant.ACCESS_ICONS with the accessType strings, so the order of
        // that array fixes which position counts as private.
        spinner_access.setAdapter(
                new SpinnerAdapter(
                        getContext(),
                        Constant.ACCESS_ICONS,
                        getResources().getStringArray(R.array.accessType)
                )
        );

        if (hasFile && file.exists()) {
            // The name is fixed, so every run writes to the same Compressed/Trial.zip path.
            zip_fileName = "Trial.zip";

            // If the archive file cannot be created, the sheet shows an error and closes instead
            // of compressing.
            if (MainActivity.getPrefTools()
                    .createFile("Compressed", zip_fileName)) {
                Log.e(TAG, "onViewCreated:  create zip file");
                zipFile = new File(getContext().getExternalFilesDir("Compressed"), zip_fileName);
                // execute takes the source file first and the destination zip second; results
                // arrive through zipCallbacks on the main thread.
                mCreateZip = new AsyncZip(trial_name, zipCallbacks);
                mCreateZip.execute(file, zipFile);
            } else {
                Toast.makeText(mContext, getString(R.string.err_create_file), Toast.LENGTH_SHORT).show();
                this.dismiss();
            }
        } else {
            // With no usable file, the form is unlocked without a size or progress display.
            Toast.makeText(mContext, getString(R.string.err_create_file), Toast.LENGTH_SHORT).show();
            progressPercent.setVisibility(View.GONE);
            frame_progress.setVisibility(View.INVISIBLE);
            allowUpload = true;
        }
        btn_upload.setOnClickListener(v -> btn_upload());
    }

    private AsyncZip.ZipCallbacks zipCallbacks = new AsyncZip.ZipCallbacks() {
        @Override
        public void onPostExecute(String error) {
            // an archive that could not be written is not offered for upload
            if (error != null) {
                Toast.makeText(mContext, getString(R.string.err_create_file), Toast.LENGTH_SHORT).show();
                dismiss();
                return;
            }
            // The same progress bar and percentage are reused for the upload, so they are reset to
            // zero here.
            progress.setProgress(0);
            progressPercent.setText("0 %");
            frame_progress.setVisibility(View.INVISIBLE);
            mSize.setText("Compressed file size: " + PreferenceTools.sizeCalculate(zipFile.length(), mContext));
            btn_upload.setText("Upload");
            btn_upload.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_red_dark));
            btn_upload.setTextColor(mContext.getColor(R.color.white));
            allowUpload = true;
        }

        @Override
        public void onProgressUpdate(Integer percentage) {
            progress.setProgress(percentage);
            progressPercent.setText(percentage + " %");
        }

        @Override
        public void onPreExecute() {
            // Taps are ignored while compression runs, and the button is greyed out to show it.
            allowUpload = false;
            btn_upload.setText("Please wait ...");
            btn_upload.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_grey_light));
            btn_upload.setTextColor(mContext.getColor(R.color.grey800));
        }
    };
    /**
     * The sheet is made non-cancelable while sending, so back or an outside touch cannot close it
     * mid-request; the null check covers calls made when no dialog exists.
     */
    private void dialogCancelable(boolean status) {
        if (getDialog() != null) {
            getDialog().setCancelable(status);
        }
    }

    /**
     * The button has three roles, chosen by state. It dismisses after a successful upload, cancels
     * while uploading, and starts an upload otherwise. Clicks are ignored until allowUpload is
     * set, which happens when compression has finished or when there is no file to compress, and
     * again while the server's answer to a sent file is awaited.
     */
    private void btn_upload() {
        if (!allowUpload)
            return;
        if (isUploaded) {
            this.dismiss();
        } else if (isUploading) {
            // Cancelling makes Retrofit call onFailure with isCanceled true, which skips its reset
            // and toast because this branch already does them.
            if (mCall != null)
                mCall.cancel();
            dialogCancelable(true);
            manageFiled(true);
            resetUploadFiled();
        } else {
            et_description.clearFocus();

            PreferenceTools.hideKeyboardFrom(mContext, mView);

            String description = et_description.getText().toString();

            // The 500 ms delay lets the cleared focus and hidden keyboard settle before the form
            // is locked and the upload begins. The description is read now, so text typed during
            // the delay is not sent. A second tap in the delay replaces the pending upload.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(
                    () -> uploadData(hasFile, description),
                    500);
        }
    }

    /**
     * Locks the form, switches the button to Cancel and, only when there is a file, sends the zip
     * with the user id, trial id, access level, sample rate, date, record sync id and description.
     */
    private void uploadData(boolean hasFile, String description) {
        dialogCancelable(false);
        manageFiled(false);
        isUploading = true;
        frame_progress.setVisibility(View.VISIBLE);
        btn_upload.setText("Cancel");

        Provider gaitProProvider = new Provider();
        Service mTService = gaitProProvider.getTService();


        if (hasFile) {
            // The body reports bytes written through this fragment's onProgressUpdate, onFinish
            // and onError.
            ProgressRequestBody fileBody = new ProgressRequestBody(zipFile, MediaType.parse("*/*"), 1, this);
            MultipartBody.Part rawFile = MultipartBody.Part.createFormData("file", zipFile.getName(), fileBody);
            RequestBody reqUser_id = RequestBody.create(user_syncID, MediaType.parse("text/plain"));
            RequestBody reqTrial_id = RequestBody.create(trial_syncID, MediaType.parse("text/plain"));
            // The description is wrapped in a one-element array, so Gson sends a JSON array; for
            // example, the text walk produces ["walk"].
            String[] desc = {description};

            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            String descJson = gson.toJson(desc);
            RequestBody reqDescription = RequestBody.create(descJson, MediaType.parse("application/json"));

            Log.e(TAG, "uploadData:===== " + descJson);
            Log.e(TAG, "record.getDate(): " + record.getDate());
            RequestBody reqAccess_level = RequestBody.create(isPrivate ? "0" : "1", MediaType.parse("text/plain"));
            RequestBody reqSample_rate = RequestBody.create(String.valueOf(record.getSample_rate()), MediaType.parse("text/plain"));
            // The record's date goes as its String.valueOf form, not reformatted.
            RequestBody reqDate = RequestBody.create(String.valueOf(record.getDate()), MediaType.parse("text/plain"));
            // A null or empty record sync id is sent as an empty string, so the part is always
            // present.
            RequestBody reqSync_id = RequestBody.create((TextUtils.isEmpty(record.getSync_id())) ? "" : record.getSync_id(), MediaType.parse("text/plain"));

            // The token is read from the database at send time; a refreshed one from the response
            // replaces it.
            mCall = mTService.uploadFile(db.sysDao().getToken(), reqUser_id, reqTrial_id, reqAccess_level, reqSample_rate, reqDate, reqSync_id, reqDescription, rawFile);
            mCall.enqueue(new Callback<RegisterModel>() {
                @Override
                public void onResponse(@NonNull Call<RegisterModel> call, @NonNull Response<RegisterModel> response) {
                    // Every server reply, good or bad, makes the sheet cancelable again and
                    // unlocks the button.
                    dialogCancelable(true);
                    allowUpload = true;

                    if (response.isSuccessful()) {
                        // A non-empty token in the reply is stored for later requests.
                        if (!TextUtils.isEmpty(response.body().getToken()))
                            db.sysDao().setToken(response.body().getToken());

                        Log.e(TAG, "getSync_id: " + response.body().getSync_id() + " " + record.getId());
                        // Success needs an empty error_msg. A non-empty sync id is then saved on
                        // the record, isUploaded makes the next tap dismiss the sheet, and the
                        // listener is notified.
                        if (TextUtils.isEmpty(response.body().getError_msg())) {
                            if (!TextUtils.isEmpty(response.body().getSync_id())) {
                                db.recordDao().setSync_id(record.getId(), user_syncID, response.body().getSync_id());
                                isUploaded = true;
                                btn_upload.setText("Dismiss");
                                mListener.onDone();
                            }
                        } else {
                            // The server's own error text is shown, and the form returns to a
                            // state where tapping uploads again.
                            manageFiled(true);
                            resetUploadFiled();
                            Toast.makeText(mContext, response.body().getError_msg(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A non-2xx HTTP status gets a generic API error.
                        manageFiled(true);
                        resetUploadFiled();
                        Toast.makeText(mContext, getString(R.string.network_api_error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<RegisterModel> call, @NonNull Throwable t) {
                    // Network failures restore the form; cancelled calls skip this because whoever
                    // cancelled has already handled the state.
                    if (!call.isCanceled()) {
                        dialogCancelable(true);
                        allowUpload = true;
                        manageFiled(true);
                        resetUploadFiled();
                        Toast.makeText(mContext, getString(R.string.network_internet_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Leaves the form where the next tap starts a fresh upload; the Upload again label tells the
     * user a previous attempt did not finish.
     */
    private void resetUploadFiled() {
        progress.setProgress(0);
        progressPercent.setText("0 %");
        frame_progress.setVisibility(View.INVISIBLE);
        isUploading = false;
        btn_upload.setText("Upload again");
    }

    /**
     * true unlocks the description and access choice, false locks them so the sent values match
     * what is shown during a send.
     */
    private void manageFiled(boolean status) {
        et_description.setEnabled(status);
        spinner_access.setEnabled(status);
    }

    /**
     * The zip task, a pending upload and any running request are cancelled, and the listener is
     * dropped, so no callback reaches a detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // This drops a delayed upload that has not started yet, so uploadData cannot run after
        // detach.
        mHandler.removeCallbacksAndMessages(null);
        if (mCreateZip != null)
            mCreateZip.cancel(true);
        // Clearing the listener stops a late response from reaching the host after detach.
        mListener = null;
        if (mCall != null)
            mCall.cancel();
    }

    @Override
    public void onProgressUpdate(int percentage) {
        // Called while the zip body is written, which drives the same widgets the compression
        // used.
        progress.setProgress(percentage);
        progressPercent.setText(percentage + " %");
    }

    @Override
    public void onError() {
        // A failure while writing the body restores the form the same way as a cancel.
        dialogCancelable(true);
        manageFiled(true);
        resetUploadFiled();
    }

    /**
     * The file body has been fully written, but the server response has not arrived yet. The
     * button text changes again in onResponse, and taps wait for it.
     */
    @Override
    public void onFinish() {
        // The percentage is forced to 100 in case the last progress report fell short.
        progress.setProgress(100);
        progressPercent.setText("100 %");
        dialogCancelable(true);
        isUploading = false;
        // isUploading is cleared, so Cancel no longer applies, and allowUpload stays false until
        // onResponse or onFailure sets it.
        allowUpload = false;
        btn_upload.setText("Done");
    }

    /**
     * Implemented by the host, which is told through onDone when a trial has been uploaded and its
     * sync id saved.
     */
    public interface statusManager {
        void onDone();
    }
}
