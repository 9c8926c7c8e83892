/*
 * Confirms and carries out a deletion chosen by the integer type: one record, one user, all users,
 * a user's trials, one trial, a user's records, storage, or the whole local data, with id naming
 * the target row. onViewCreated sets the title and description, hides the server checkbox for a
 * record or user without a sync id, and prepares the Retrofit call for removal on the server.
 * Swiping the seek bar to the end calls manageRemove. With the checkbox ticked, the prepared call
 * runs first, and on a clean answer manageRemove runs again with false to do the local deletion.
 * Local paths delete files and Room rows, notify the listener, then dismiss.
 */
package com.britetra.GaitPro.Fragment.DF_BottomSheet;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.britetra.GaitPro.Connection.models.login.RegisterModel;
import com.britetra.GaitPro.Connection.network.Provider;
import com.britetra.GaitPro.Connection.network.Service;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.recordEntity;
import com.britetra.GaitPro.Utility.Room.entities.trialEntity;
import com.britetra.GaitPro.Utility.Room.entities.userEntity;
import com.britetra.GaitPro.Utility.SwipeSeekBar;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A bottom-sheet confirmation whose behaviour is fixed by the type and id given to the
 * constructor; type values 0 to 7 are handled, and any other value leaves the default title and
 * text and does nothing on confirm.
 */
public class remove_df extends BottomSheetDialogFragment {

    public static final String TAG = "remove_dialogFragment";
    /**
     * Called once after a local removal finishes; set to null in onDetach so a late network answer
     * reports to nobody.
     */
    private ItemClickListener mListener;

    /**
     * Swapped while the server call runs: mLoading is shown and mMain hidden, then reversed on an
     * error answer.
     */
    private LinearLayout mLoading, mMain;

    /**
     * Used to resolve external file folders and to show toasts, so it must outlive any pending
     * network call.
     */
    private Context mContext;
    /**
     * id is a record id for type 0, a user id for types 1, 3 and 5, and a trial id for type 4;
     * types 2, 6 and 7 ignore it.
     */
    private int type, id;
    /**
     * Built in onViewCreated and left null for types 6 and 7, and for types 0 and 1 when the
     * target has no sync id.
     */
    private Call<RegisterModel> mCall;
    private Service mTService;

    private AppDatabase db;

    /**
     * Its checked state decides, at confirm time, whether the server is asked first.
     */
    private AppCompatCheckBox remove_fromServer;


    /**
     * Keeps the values only as fields, not as fragment arguments, which is why a re-created
     * instance closes itself.
     */
    public remove_df(Context context, int type, int id, ItemClickListener listener) {
        mListener = listener;
        mContext = context;
        this.type = type;
        this.id = id;
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public remove_df() {
        this(null, 0, 0, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // its context, values and listener are not kept across re-creation, so it closes
        if (savedInstanceState != null)
            dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_remove, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The database is queried on the calling thread here and in every removal method.
        db = BSN_Application.getDB();

        Provider gaitProProvider = new Provider();
        mTService = gaitProProvider.getTService();

        SwipeSeekBar mSeekBar = view.findViewById(R.id.seekBar);
        TextView title = view.findViewById(R.id.title);
        TextView desc = view.findViewById(R.id.desc);
        remove_fromServer = view.findViewById(R.id.chk_server);
        mLoading = view.findViewById(R.id.loading_ll);
        mMain = view.findViewById(R.id.main_ll);

        // Each case sets the texts and, where a server removal exists, prepares mCall but does not
        // run it; it runs only in remove_fromServer.
        switch (type) {
            case 0:
                title.setText(R.string.alarm_remove_record_title);
                desc.setText(R.string.alarm_remove_record_desc);
                recordEntity record_entity = db.recordDao().getRecordById(id);
                // An empty sync id means the record never reached the server, so the checkbox is
                // hidden and mCall stays null.
                if (TextUtils.isEmpty(record_entity.getSync_id())) {
                    remove_fromServer.setVisibility(View.GONE);
                } else {
                    mCall = mTService.removeData(db.sysDao().getToken(), record_entity.getSync_userId(), record_entity.getSync_id());
                }
                break;

            case 1:
                title.setText(R.string.alarm_remove_user_title);
                desc.setText(R.string.alarm_remove_user_desc);
                userEntity mUser = db.userDao().getUser(id);
                // Same rule as for records: a user without a sync id has nothing to remove
                // remotely.
                if (TextUtils.isEmpty(mUser.getSync_userId())) {
                    remove_fromServer.setVisibility(View.GONE);
                } else {
                    mCall = mTService.removeUser(db.sysDao().getToken(), mUser.getSync_userId());
                }
                break;
            case 2:
                title.setText(R.string.alarm_remove_user_all_title);
                desc.setText(R.string.alarm_remove_user_all_desc);
                // The checkbox visibility is not changed here, so it keeps the layout's setting.
                mCall = mTService.removeUser_all(db.sysDao().getToken(), 2);
                break;
            case 3:
                title.setText(R.string.alarm_remove_user_trial_title);
                desc.setText(R.string.alarm_remove_user_trial_desc);
                // Types 3, 4 and 5 always show the checkbox and prepare the call from the stored
                // sync ids, even when they are empty.
                remove_fromServer.setVisibility(View.VISIBLE);
                userEntity mUser_trial = db.userDao().getUser(id);
                mCall = mTService.removeData_all(db.sysDao().getToken(), mUser_trial.getSync_userId(), true);
                break;
            case 4:
                title.setText(R.string.alarm_remove_user_trial_title);
                desc.setText(R.string.alarm_remove_user_trial_desc);
                remove_fromServer.setVisibility(View.VISIBLE);
                trialEntity mTrial_MultiRecord = db.trialDao().getTrial(id);
                mCall = mTService.removeTrial(db.sysDao().getToken(), mTrial_MultiRecord.getSync_userId(), mTrial_MultiRecord.getSync_id());
                break;
            case 5:
                title.setText(R.string.alarm_remove_user_records_title);
                desc.setText(R.string.alarm_remove_user_records_desc);
                remove_fromServer.setVisibility(View.VISIBLE);
                userEntity mUser_records = db.userDao().getUser(id);
                mCall = mTService.removeData_all(db.sysDao().getToken(), mUser_records.getSync_userId(), true);
                break;
            case 6:
                title.setText(R.string.alarm_sd_format_title);
                desc.setText(R.string.alarm_sd_format_desc);
                // Types 6 and 7 have no server counterpart; their removal methods ignore the
                // checkbox.
                remove_fromServer.setVisibility(View.GONE);
                break;
            case 7:
                title.setText(R.string.alarm_db_format_title);
                desc.setText(R.string.alarm_db_format_desc);
                remove_fromServer.setVisibility(View.GONE);
                break;
        }

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Swiping (almost) to the end confirms the removal
                if (seekBar.getProgress() > 98) {
                    mSeekBar.setProgress(100);

                    // Blocks closing the sheet while the removal runs; remove_fromServer makes it
                    // cancelable again when an answer arrives.
                    getDialog().setCancelable(false);
                    manageRemove(remove_fromServer.isChecked());

                }
                // Runs whether or not the removal was confirmed, so releasing at 95 just snaps
                // back to 0, and releasing at 99 confirms and then resets.
                mSeekBar.setProgress(0);
            }
        });
    }


    /**
     * Dispatches on type to the matching removal. Called once from the swipe with the checkbox
     * state, and again with false after a successful server answer, so each removal method does
     * local work only when deleteserver is false.
     */
    private void manageRemove(boolean deleteserver) {
        switch (type) {
            case 0:
                remove_record(deleteserver);

                break;
            case 1:
                remove_user(deleteserver);
                break;
            case 2:
                remove_user_list(deleteserver);
                break;
            case 3:
                remove_userTrials(deleteserver);
                break;
            case 4:
                remove_userTrial(deleteserver);
                break;
            case 5:
                remove_userRecords(deleteserver);
                break;
            case 6:
                remove_storage();
                break;
            case 7:
                remove_db();
                break;

        }
    }

    /**
     * Deletes everything kept for one user: every record's raw file and row, then every trial row,
     * then the profile image from the Users folder, and last the user row. The parameter shadows
     * the id field so remove_user_list can pass each user's id.
     */
    private void removeUser(int id) {
        db.recordDao().getAllRecordsByUserid(id).forEach(recordEntity -> {

            Log.e("remove record", "raw =>" + recordEntity.getRaw());

            if (recordEntity.getRaw() != null) {
                // Folder rule shared by all record deletions. A non-imported record uses RAW, an
                // imported one uses Imported, and an imported and synced one uses Synced. For
                // example, imported=false with synced=true gives RAW, because synced counts only
                // for imported records.
                String folder = "Imported";
                if (!recordEntity.isRecord_imported())
                    folder = "RAW";

                if (recordEntity.isSynced() && recordEntity.isRecord_imported())
                    folder = "Synced";

                File file = new File(mContext.getExternalFilesDir(folder), recordEntity.getRaw());

                // A missing file is skipped, so the row is deleted even if its file is already
                // gone.
                if (file.exists())
                    file.delete();

            }

            db.recordDao().deleteByID(recordEntity.getId());
        });

        // Only trial rows are removed here; their records were already deleted by user id above.
        db.trialDao().getUser_allTrials(id).forEach(trialEntity -> {
            db.trialDao().deleteByID(trialEntity.getId());
        });

        String userImg = db.userDao().getUserImg(id);
        if (userImg != null) {
            File file_img = new File(mContext.getExternalFilesDir("Users"), userImg);
            if (file_img.exists()) {
                file_img.delete();
            }
        }
        db.userDao().deleteUser(id);
    }

    private void remove_user(boolean deleteserver) {
        if (deleteserver) {
            remove_fromServer();
        } else {
            // The local path also runs after a server success, through manageRemove(false).
            removeUser(id);

            if (mListener != null) mListener.onVerify();

            dismiss();
        }

    }

    /**
     * With the checkbox ticked, all users are removed on the server first; locally each user is
     * cleared through removeUser, and an empty list just notifies and dismisses.
     */
    private void remove_user_list(boolean deleteserver) {
        if (deleteserver) {
            remove_fromServer();
        } else {
            List<userEntity> user_list = db.userDao().getAll();

            for (int i = 0; i < user_list.size(); i++) {
                removeUser(user_list.get(i).getId());
            }

            if (mListener != null) mListener.onVerify();

            dismiss();
        }

    }

    /**
     * Removes one trial: each of its records (file and row) first, then the trial row itself,
     * identified by the id field.
     */
    private void remove_userTrial(boolean deleteserver) {
        if (deleteserver) {
            remove_fromServer();
        } else {

            List<recordEntity> mItem = db.recordDao().getAllRecordsByTrialID(id);
            for (int i = 0; i < mItem.size(); i++) {

                Log.e("remove record", "raw =>" + mItem.get(i).getRaw());

                if (mItem.get(i).getRaw() != null) {
                    String folder = "Imported";
                    if (!mItem.get(i).isRecord_imported())
                        folder = "RAW";

                    if (mItem.get(i).isSynced() && mItem.get(i).isRecord_imported())
                        folder = "Synced";

                    File file_raw = new File(mContext.getExternalFilesDir(folder), mItem.get(i).getRaw());
                    if (file_raw.exists()) {
                        file_raw.delete();
                    }
                }

                db.recordDao().deleteByID(mItem.get(i).getId());
            }

            // The trial row goes last, so a failure inside the loop leaves the trial in place.
            db.trialDao().deleteByID(id);

            if (mListener != null) mListener.onVerify();

            dismiss();
        }

    }

    /**
     * Removes every trial of the user in id, record by record and then trial by trial; the user
     * row and records not tied to these trials remain.
     */
    private void remove_userTrials(boolean deleteserver) {
        if (deleteserver) {
            remove_fromServer();
        } else {
            List<trialEntity> mItem = db.trialDao().getUser_allTrials(id);
            for (int i = 0; i < mItem.size(); i++) {

                Log.e("remove trial", "name =>" + mItem.get(i).getName());

                // Records are looked up per trial id, not by user, so only records belonging to
                // these trials are deleted.
                List<recordEntity> trial_records = db.recordDao().getAllRecordsByTrialID(mItem.get(i).getId());

                for (int j = 0; j < trial_records.size(); j++) {

                    Log.e("remove record", "raw =>" + trial_records.get(j).getRaw());

                    if (trial_records.get(j).getRaw() != null) {
                        String folder = "Imported";
                        if (!trial_records.get(j).isRecord_imported())
                            folder = "RAW";

                        if (trial_records.get(j).isSynced() && trial_records.get(j).isRecord_imported())
                            folder = "Synced";

                        File file_raw = new File(mContext.getExternalFilesDir(folder), trial_records.get(j).getRaw());
                        if (file_raw.exists()) {
                            file_raw.delete();
                        }
                    }

                    db.recordDao().deleteByID(trial_records.get(j).getId());
                }

                db.trialDao().deleteByID(mItem.get(i).getId());
            }

            if (mListener != null) mListener.onVerify();

            dismiss();
        }

    }

    /**
     * Removes all records of the user in id, with their files; trial and user rows are kept.
     */
    private void remove_userRecords(boolean deleteserver) {
        if (deleteserver) {
            remove_fromServer();
        } else {
            List<recordEntity> mItem = db.recordDao().getAllRecordsByUserid(id);
            for (int i = 0; i < mItem.size(); i++) {

                Log.e("remove record", "raw =>" + mItem.get(i).getRaw());

                if (mItem.get(i).getRaw() != null) {
                    String folder = "Imported";
                    if (!mItem.get(i).isRecord_imported())
                        folder = "RAW";

                    if (mItem.get(i).isSynced() && mItem.get(i).isRecord_imported())
                        folder = "Synced";

                    File file_raw = new File(mContext.getExternalFilesDir(folder), mItem.get(i).getRaw());
                    if (file_raw.exists()) {
                        file_raw.delete();
                    }
                }

                db.recordDao().deleteByID(mItem.get(i).getId());
            }

            if (mListener != null) mListener.onVerify();

            dismiss();
        }

    }

    private void remove_record(boolean deleteserver) {
        if (deleteserver) {
            remove_fromServer();
        } else {
            // The row is read before it is deleted, because its file name and flags are needed
            // afterwards; a missing row skips the file step but still notifies and dismisses.
            recordEntity rawFile = db.recordDao().getRecordById(id);

            db.recordDao().deleteByID(id);

            if (rawFile != null && rawFile.getRaw() != null) {

                String folder = "Imported";
                if (!rawFile.isRecord_imported())
                    folder = "RAW";

                if (rawFile.isSynced() && rawFile.isRecord_imported())
                    folder = "Synced";

                File file_raw = new File(mContext.getExternalFilesDir(folder), rawFile.getRaw());
                if (file_raw.exists()) {
                    file_raw.delete();
                }
            }

            if (mListener != null) mListener.onVerify();

            dismiss();
        }

    }

    /**
     * Deletes nothing itself; the listener's onVerify is its only effect before the sheet closes.
     */
    private void remove_storage() {
        if (mListener != null) mListener.onVerify();

        dismiss();
    }

    private void remove_db() {
        // User, trial and record rows are cleared first, then every app-specific external directory
        // on each storage volume, then the stored mail; the settings row stays (the next login is
        // written into it) and the caller's listener clears the rest of the login.
        db.userDao().deleteAll();
        db.trialDao().deleteAll();
        db.recordDao().deleteAll();

        // One app-specific directory per storage volume; each is deleted as a whole.
        File[] dirs = mContext.getExternalFilesDirs(null);

        if (dirs != null) {
            for (File dir : dirs) {
                try {
                    // An IOException on one directory is printed, and the loop moves on to the
                    // next volume.
                    FileUtils.deleteDirectory(dir);
                    Log.e(TAG, dir.getName() + " => cleared");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        db.sysDao().clear();

        if (mListener != null) mListener.onVerify();

        dismiss();
    }


    /**
     * Guards against a null dialog, which getDialog returns once the fragment has no dialog; the
     * swipe handler calls getDialog directly.
     */
    private void dialogCancelable(boolean isCancelable) {
        if (getDialog() != null) {
            getDialog().setCancelable(isCancelable);
        }
    }

    /**
     * Requires mCall to have been prepared in onViewCreated for the current type.
     */
    private void remove_fromServer() {
        dialogCancelable(false);
        // The main view is hidden so the seek bar cannot be swiped again while the request is
        // pending.
        mLoading.setVisibility(View.VISIBLE);
        mMain.setVisibility(View.GONE);
        // A Retrofit Call can be executed only once, so a clone is enqueued and kept in mCall, where
        // onDetach cancels it; another attempt after a failure clones it again.
        mCall = mCall.clone();
        mCall.enqueue(new Callback<RegisterModel>() {
            @Override
            public void onResponse(Call<RegisterModel> call, Response<RegisterModel> response) {

                dialogCancelable(true);
                // A non-2xx status falls through to the error branch below, which restores the
                // main view.
                if (response.isSuccessful()) {
                    // Without a token in the body, only a log line is written; neither view is
                    // switched and no local removal happens.
                    if (TextUtils.isEmpty(response.body().getToken())) {
                        Log.e(TAG, "getToken() is empty");
                    } else {
                        // The new token is stored before the error message is checked, so it is
                        // kept even when the server reports an error.
                        db.sysDao().setToken(response.body().getToken());
                        if (TextUtils.isEmpty(response.body().getError_msg())) {
                            // Server side removal succeeded, now remove locally
                            manageRemove(false);
                        } else {

                            // The server's message is shown and the main view restored, so the
                            // user can swipe again, which clones and resends the call.
                            Toast.makeText(mContext, response.body().getError_msg(), Toast.LENGTH_SHORT).show();

                            mMain.setVisibility(View.VISIBLE);
                            mLoading.setVisibility(View.GONE);
                        }
                    }
                } else {
                    mMain.setVisibility(View.VISIBLE);
                    mLoading.setVisibility(View.GONE);
                    Toast.makeText(mContext, getString(R.string.network_api_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RegisterModel> call, Throwable t) {

                // A call cancelled by onDetach also ends here; skipping the UI work then avoids
                // touching a detached fragment.
                if (!call.isCanceled()) {
                    dialogCancelable(true);
                    mMain.setVisibility(View.VISIBLE);
                    mLoading.setVisibility(View.GONE);
                    Toast.makeText(mContext, getString(R.string.network_internet_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener first means a response arriving after detach cannot call back into
        // the caller.
        mListener = null;
        if (mCall != null) {
            // Cancelling leads to onFailure with isCanceled true, which the callback ignores.
            mCall.cancel();
        }
    }


    /**
     * Implemented by the caller to refresh its data after a completed removal; not called when the
     * server step fails.
     */
    public interface ItemClickListener {
        void onVerify();
    }

}
