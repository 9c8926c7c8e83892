/*
 * Shows one trial with its list of recorded sessions and lets the user download, open, share,
 * save, upload or delete records, and edit, delete or sync the trial itself. onViewCreated reads
 * the trial id from the arguments, loads the trial and its owner from the Room database, then
 * wires the views in initView. The record list is reloaded through upDateList, which onResume
 * posts on mHandler and which every dialog's done callback calls. Syncing with the server (sync)
 * creates or updates the trial remotely and then chains into upload, while share_download turns a
 * record file into Temp/data.csv and hands it to mAsyncRaw to share or save. onDestroy cancels the
 * background conversion, pending list refreshes and any server call still running.
 */
package com.britetra.GaitPro.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.GaitPro.Activity.MainActivity;
import com.britetra.GaitPro.Connection.models.login.RegisterModel;
import com.britetra.GaitPro.Connection.network.Provider;
import com.britetra.GaitPro.Connection.network.Service;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.addTrial_df;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.download_df;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.record_df;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.remove_df;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.trial_df;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.upload_df;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.Adapter.TrialRecordsAdapter;
import com.britetra.GaitPro.Utility.Async.AsyncRaw;
import com.britetra.GaitPro.Utility.Async.AsyncRaw_bin;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.recordEntity;
import com.britetra.GaitPro.Utility.Room.entities.trialEntity;
import com.britetra.GaitPro.Utility.Room.entities.userEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class trial_fragment extends Fragment
{
    /**
     * Created with the fragment, so list refreshes posted from onResume run on that thread's
     * looper and onDestroy can drop any still pending.
     */
    private final Handler mHandler = new Handler ( );
    View view;
    /**
     * Kept so onDestroy can cancel a trial add or update that is still in flight.
     */
    private Call<RegisterModel> mCall;

    /**
     * Record last opened from the list; share_download reads its imported and synced flags to pick
     * the conversion path.
     */
    private recordEntity mRecord;
    private userEntity user;
    private trialEntity trial;
    private int trial_id;
    private String prevFragment;
    private Activity mContext;
    private Service mTService;
    private AppDatabase db;
    private PreferenceTools mPref;
    private TextView mSync_tag;
    private ImageView mBtn_action;
    private TrialRecordsAdapter mAdapter;
    private RecyclerView rv;
    /**
     * Replaced with a fresh database list on each upDateList call, not changed in place.
     */
    private List<recordEntity> rowList = new ArrayList<>();

    @Override
    public void onAttach (Context context)
    {
        super.onAttach(context);

        // update contxt with activity context
        mContext = (Activity) context;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The last two arguments ensure LayoutParams are inflated properly.
        if (view != null)
        {
            // A view kept from an earlier call is first detached from its old parent, though a new
            // one is inflated right after.
            ViewGroup parent = (ViewGroup) view.getParent ( );
            if (parent != null)
                parent.removeView(view);
        }
        try
        {
            view = inflater.inflate(R.layout.fragment_trial, container, false);
        }
        catch (InflateException e)
        {
            // If inflation fails the previous view, or null on the first call, is returned.
            Log.e ("BriteTra", "onCreateView: " + e.getMessage ( ));
        }

        return view;
    }


    @Override
    public void onViewCreated (View view, Bundle savedInstanceState)
    {
        super.onViewCreated (view, savedInstanceState);

        // connect
        mPref = MainActivity.getPrefTools ( );

        // declaration
        db = AppDatabase.getInstance (getContext ( ));
        Provider gaitProProvider = new Provider ( );
        mTService = gaitProProvider.getTService ( );

        // get arguments
        Bundle bundle = getArguments ( );
        // Requires arguments holding trialId; trials_list_fragment supplies trialId and
        // prevFragment.
        trial_id = bundle.getInt ("trialId");
        prevFragment = bundle.getString ("prevFragment");

        // get trial and init information
        trial = db.trialDao ( ).getTrial (trial_id);
        // The trial must exist, since its user id is read straight away to load the owner.
        user = db.userDao ( ).getUser (trial.getUserId ( ));

        initView ( );

        // Needs mSync_tag, so it runs only after initView has found that view.
        PreferenceTools.syncStyle_user (trial.isSynced ( ), trial.getSync_id( ), mSync_tag, mContext);

    }


    private AsyncRaw_bin mReadFile;
    private File mFile;

    private void initView ( )
    {

        ((TextView) view.findViewById (R.id.trial_title)).setText (trial.getName ( ));
        ((TextView) view.findViewById (R.id.trial_id)).setText (String.format (mContext.getString (R.string.id), trial.getId ( )));

        // A null or empty description hides both the text and its splitter line.
        if (trial.getDescription ( ) != null && !trial.getDescription ( ).isEmpty ( ))
            ((TextView) view.findViewById (R.id.trial_desc)).setText (trial.getDescription ( ));
        else
        {
            view.findViewById (R.id.trial_desc).setVisibility (View.GONE);
            view.findViewById (R.id.splitter_desc).setVisibility (View.GONE);
        }

        ((TextView) view.findViewById (R.id.trial_date)).setText (PreferenceTools.showDate (trial.getDate ( ), BSN_Application.isJalali ( ), true, false));

        // New recordings are started by MainActivity, not by this fragment.
        view.findViewById (R.id.new_record).setOnClickListener (v -> MainActivity.btn_record ( ));

        view.findViewById (R.id.btn_close).setOnClickListener (v -> getActivity ( ).getSupportFragmentManager ( ).popBackStackImmediate ( ));

        // syncStyle the user
        mSync_tag = view.findViewById (R.id.sync_tag);
        // Tapping the sync tag starts the server sync; upload also triggers it through
        // performClick when the trial is not yet synced.
        mSync_tag.setOnClickListener (v -> sync ( ));

        // action
        mBtn_action = view.findViewById (R.id.btn_action);
        mBtn_action.setOnClickListener (v -> dialogTrial ( ));


        rv = view.findViewById (R.id.list);

        // The adapter receives rowList as it is at this moment, still empty; the real rows arrive
        // through upDateList.
        mAdapter = new TrialRecordsAdapter (getContext ( ), rowList, new TrialRecordsAdapter.recordsEventHandler ( )
        {
            @Override
            public void viewRecord (View view, recordEntity record)
            {
                // download raw file
                if (TextUtils.isEmpty (record.getRaw ( )))
                {
                    download_df fm = new download_df(mContext, record.getSync_userId ( ), record.getSync_id ( ), record.getName ( ), () -> {
                        Log.e ("BriteTra", "onDone: ");

                        // The local name joins four record fields with dashes; user 3, date 1600,
                        // location 2 and rate 100 give "3-1600-2-100".
                        String raw_name = record.getUser_id ( ) + "-" + record.getDate ( ) + "-" + record.getBody_location ( ) + "-" + record.getSample_rate ( );
                        Log.e ("BriteTra", "raw_name: " + raw_name);

                        File orig = new File(mContext.getExternalFilesDir ("Temp") + "/download");
                        File dest = new File(mContext.getExternalFilesDir ("Synced") + "/" + raw_name);
                        // The download lands in Temp/download and is moved into Synced; only when
                        // the move succeeds is the raw name saved, so a failed move leaves the
                        // record to be downloaded again on the next tap.
                        if (orig.renameTo (dest))
                        {
                            db.recordDao ( ).setRaw (record.getId ( ), raw_name);
                            upDateList ( );
                        }



                    });
                    fm.show (getActivity ( ).getSupportFragmentManager ( ), "download_dialogFragment");

                }
                else // go to record
                {
                    // Stored before the dialog opens because share_download reads the record from
                    // this field rather than from a parameter.
                    mRecord = record;
                    dialogRecord (view, record);
                }

            }

            @Override
            public void deleteRecord (int position, int recordId)
            {
                Log.e ("BriteTra", "deleteRecord: ");

                //listener
                remove_df fm_removeRecord = new remove_df(mContext, 0, recordId, () -> {

                    //update list of records
                    upDateList ( );

                });
                fm_removeRecord.show (getActivity ( ).getSupportFragmentManager ( ), "remove_dialogFragment");

            }
        });

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager (getContext ( ));
        rv.setLayoutManager (mLayoutManager);
        rv.setItemAnimator (new DefaultItemAnimator ( ));
        rv.setAdapter (mAdapter);

    }


    private void dialogTrial ( )
    {

        trial_df fragment = new trial_df(getContext ( ), item -> {
            if (item == R.id.btn_delete) // delete
            {
                // After the trial is removed, the profile and trials_list fragments are made to
                // reload by calling their onResume, and this fragment then pops itself off the
                // back stack.
                remove_df fm_removeRecord = new remove_df(mContext, 4, trial.getId ( ), () -> {

                    //update profile fragment
                    Fragment fm = getActivity ( ).getSupportFragmentManager ( ).findFragmentByTag ("profile");
                    if (fm != null) fm.onResume ( );

                    //update trials list fragment
                    fm = getActivity ( ).getSupportFragmentManager ( ).findFragmentByTag ("trials_list");
                    if (fm != null) fm.onResume ( );

                    //back to profile fragment
                    getActivity ( ).getSupportFragmentManager ( ).popBackStackImmediate ( );

                });
                fm_removeRecord.show (getActivity ( ).getSupportFragmentManager ( ), "remove_dialogFragment");
            }
            else if (item == R.id.btn_edit) // edit
            {
                Log.e ("BriteTra", "btn_edit trial");
                // A trial already on the server cannot be edited here; only local trials open the
                // edit dialog.
                if (trial.isSynced())
                    Toast.makeText (mContext, "Synced trial is not editable", Toast.LENGTH_SHORT).show ();
                else
                {
                    addTrial_df fm_trial = new addTrial_df(mContext, trial.getId ( ), user.getId ( ), user.getSync_userId ( ), () -> {

                        // The edit dialog writes to the database, so the trial is reread and the
                        // title, description and sync tag are redrawn from it.
                        trial = db.trialDao ( ).getTrial (trial_id);

                        ((TextView) view.findViewById (R.id.trial_title)).setText (trial.getName ( ));
                        if (trial.getDescription ( ) != null && !trial.getDescription ( ).isEmpty ( ))
                            ((TextView) view.findViewById (R.id.trial_desc)).setText (trial.getDescription ( ));
                        else
                        {
                            view.findViewById (R.id.trial_desc).setVisibility (View.GONE);
                            view.findViewById (R.id.splitter_desc).setVisibility (View.GONE);
                        }

                        PreferenceTools.syncStyle_user (trial.isSynced ( ), trial.getSync_id( ), mSync_tag, mContext);

                        //update profile fragment
                        Fragment fm = getActivity ( ).getSupportFragmentManager ( ).findFragmentByTag ("profile");
                        if (fm != null) fm.onResume ( );

                        //update trials list fragment
                        fm = getActivity ( ).getSupportFragmentManager ( ).findFragmentByTag ("trials_list");
                        if (fm != null) fm.onResume ( );
                    });
                    fm_trial.show (getActivity ( ).getSupportFragmentManager ( ), "addTrial_dialogFragment");
                }
            }
        });
        fragment.show (getActivity ( ).getSupportFragmentManager ( ), "trial_dialogFragment");

    }


    private void dialogRecord (View view, recordEntity record)
    {

        // Folder choice: imported and synced uses Synced, imported only uses Imported, and
        // anything else uses RAW.
        String path = "RAW";
        if (record.isSynced() && record.isRecord_imported())
            path = "Synced";
        else if (record.isRecord_imported ( ))
            path = "Imported";

        File file = new File(getContext ( ).getExternalFilesDir (path), record.getRaw ( ));

        // The dialog receives the resolved file, and each button id is routed to its action here.
        record_df fragment = new record_df(getContext ( ), file, item -> {
            switch (item)
            {
            case R.id.btn_upload:
                upload ( );
                break;

            case R.id.btn_edit:

            case R.id.btn_share:
                // The chosen file is kept in mFile because share_download and its background task
                // read it from there.
                mFile = file;
                share_download (false);
                break;

            case R.id.btn_delete:
                remove_df fm = new remove_df(getContext ( ), 0, record.getId ( ), () -> {
                    //update list of records
                    upDateList ( );
                });
                fm.show (getActivity ( ).getSupportFragmentManager ( ), "remove_dialogFragment");
                break;

            case R.id.btn_download:
                mFile = file;
                share_download (true);
                break;
            }
        });
        fragment.show (getActivity ( ).getSupportFragmentManager ( ), "recort_dialogFragment");

    }


    /**
     * Converts mFile into Temp/data.csv in the background. mAsyncRaw then shares it or offers to
     * save it, depending on isDownload. A record imported from storage (in Imported) is
     * tab-separated text: AsyncRaw reads its samples (time in seconds) under the file's own header.
     * A downloaded record (in Synced) is a binary recording, read by AsyncRaw_bin.
     */
    private void share_download (boolean isDownload)
    {
        // Records imported from storage and not yet synced are tab-separated text and are
        // converted in this branch; all others go to the binary reader below.
        if (mRecord.isRecord_imported ( ) && !mRecord.isSynced ( ))
        {
            // The header comes from the file's first line with "(ms)" changed to "(s)" and tabs
            // turned into commas, to match the seconds and commas written per sample.
            StringBuilder csv = new StringBuilder (PreferenceTools.getFirstLine (mFile.getPath ( )).replace ("(ms)", "(s)").replace ('\t', ',') + "\n");
            new AsyncRaw (new AsyncRaw.RawCallbacks ( )
            {
                @Override
                public void onProgressUpdate (Integer percentage) { }

                @Override
                public void onDataExtracted (boolean use_imu, boolean use_gnss, boolean use_barometer, boolean use_hr, float ts, float[] value, float[] gnss, float barometer, float hr)
                {
                    // Each sample becomes one row: time, every value, every GNSS value, then
                    // barometer and heart rate only when used; ts 0.5 with values 1 and 2 and no
                    // extras gives "0.5,1.0,2.0".
                    csv.append (ts);
                    for (float v : value) csv.append (',').append (v);
                    for (float v : gnss) csv.append (',').append (v);
                    if (use_barometer) csv.append (',').append (barometer);
                    if (use_hr) csv.append (',').append (hr);
                    csv.append ('\n');
                }

                @Override
                public void onPostExecute (String result)
                {
                    // The file is created, then filled with the whole text built in memory.
                    mPref.createFile ("Temp", "data.csv");
                    PreferenceTools.writeFile ("Temp", "data.csv", csv.toString ( ), mContext);
                    // Calls the binary path's done handler directly, so sharing and saving work
                    // the same way for both kinds of record.
                    mAsyncRaw.onDone (isDownload);
                }
            }).execute (mFile);
            return;
        }

        // The reader gets the shared callbacks and the share-or-save flag, then converts mFile
        // into Temp/data.csv in the background.
        mReadFile = new AsyncRaw_bin(mAsyncRaw, isDownload);
        File fileDest = new File(mContext.getExternalFilesDir ("Temp"), "data.csv");
        mReadFile.execute (mFile, fileDest);

    }


    private void upload ( )
    {
        // Uploading needs the user synced to the server first.
        if (!user.isSyncedUser ( ))
            mPref.SnackMSG ("Please sync user first.", 1);
        else
        {
            // Reloads rowList first so the count and the loop below see the current database
            // state.
            upDateList ( );

            // Counts records that have no server id.
            int unSync_files = (int) rowList.stream ( )
                    .filter (r -> r.getSync_id ( ) == null)
                    .count ( );

            // An unsynced trial is synced first through the tag's click handler; sync calls upload
            // again once the server accepts the trial.
            if (!trial.isSynced ( ))
                mSync_tag.performClick ( );
            else if (unSync_files == 0)
                mPref.SnackMSG ("Record is Synced.", 1);
            else
                for (recordEntity record : rowList) {

                    // Only the first record not marked record_synced gets an upload dialog, after
                    // which the method returns.
                    if (!record.isRecord_synced ( ))
                    {
                        String path = "RAW";
                        if (record.isSynced() && record.isRecord_imported())
                            path = "Synced";
                        else if (record.isRecord_imported ( ))
                            path = "Imported";

                        File file = new File(getContext ( ).getExternalFilesDir (path), record.getRaw ( ));
                        // When the upload finishes, the list and the trials_list fragment are
                        // refreshed.
                        upload_df fm_upload = new upload_df(getContext ( ), user.getSync_userId ( ), trial.getSync_id ( ), trial.getName ( ), record, file, () -> {
                            Log.e ("onDone: ", "upload");
                            upDateList ( );
                            Toast.makeText (mContext, "File uploaded successfully", Toast.LENGTH_SHORT).show ();
                            Fragment fmL = getActivity ( ).getSupportFragmentManager ( ).findFragmentByTag ("trials_list");
                            if (fmL != null)
                                fmL.onResume ( );
                        });

                        fm_upload.show (getActivity ( ).getSupportFragmentManager ( ), "upload_dialogFragment");

                        return;
                    }
                }
        }


    }


    private void sync ( )
    {
        if (!user.isSyncedUser ( ))
            mPref.SnackMSG ("Please sync user first.", 1);
        else
        {
            // sync server
            if (!trial.isSynced ( ))
            {
                // show loading
                mPref.dialogLoading (9, null);
                Log.e ("BriteTra", "trial.getDate(): " + trial.getDate ( ));
                // A trial with no server id is created on the server; one that already has an id
                // is updated.
                if (TextUtils.isEmpty (trial.getSync_id ( )))
                    mCall = mTService.addTrial (db.sysDao ( ).getToken ( ), trial.getSync_userId ( ), String.valueOf (trial.getDate ( )), trial.getName ( ), trial.getDescription ( ));
                else
                    mCall = mTService.updateTrial (db.sysDao ( ).getToken ( ), trial.getSync_userId ( ), trial.getSync_id ( ), trial.getName ( ), trial.getDescription ( ));

                mCall.enqueue (new Callback<RegisterModel>( )
                {
                    @Override
                    public void onResponse (Call<RegisterModel> call, Response<RegisterModel> response)
                    {
                        // The loading dialog is closed for every response before its outcome is
                        // checked.
                        mPref.dialogLoading (-1, null);
                        if (response.isSuccessful ( ))
                        {

                            // A non-empty token in the reply marks success; otherwise the server's
                            // error message, or a generic one, is shown.
                            if (!TextUtils.isEmpty (response.body ( ).getToken ( )))
                            {
                                // sync with user info
                                db.trialDao ( ).syncTrial (trial_id, true, response.body ( ).getSync_id ( ));
                                // Reread after syncTrial so the in-memory trial carries the new
                                // sync flag and id that upload checks.
                                trial = db.trialDao ( ).getTrial (trial_id);

                                // refresh sync tag
                                PreferenceTools.syncStyle_user (true, response.body ( ).getSync_id ( ), mSync_tag, mContext);

                                mPref.SnackMSG (response.body ( ).getSuccess_msg ( ), 0);

                                Fragment fm = getActivity ( ).getSupportFragmentManager ( ).findFragmentByTag ("profile");
                                if (fm != null) fm.onResume ( );

                                // upload record files
                                upload ( );

                            }
                            else if (!TextUtils.isEmpty (response.body ( ).getError_msg ( )))
                                mPref.SnackMSG (response.body ( ).getError_msg ( ), 1);
                            else
                                mPref.SnackMSG (getString (R.string.network_api_unknow_problem), 1);

                        }
                        else
                            mPref.SnackMSG (getString (R.string.network_api_error), 1);

                    }

                    @Override
                    public void onFailure (Call<RegisterModel> call, Throwable t)
                    {
                        // Canceled calls come from onDestroy, so no dialog or message is shown for
                        // them.
                        if (!call.isCanceled ( ))
                        {
                            mPref.dialogLoading (-1, null);
                            mPref.SnackMSG (getString (R.string.network_internet_error), 1);
                        }
                    }
                });

            }
            else
            {
                // upload new files
                upload ( );
                // An already synced trial goes straight to uploading its records.
                mPref.SnackMSG ("Trial is synced ...", 1);
            }

        }
    }



    private void upDateList ( )
    {

        // Loads the records of this trial only.
        rowList = db.recordDao ( ).getAllRecordsByTrialID (trial_id);
        Log.e ("BriteTra", "records number: " + rowList.size ( ));

        mAdapter.updateAdapterData (rowList);
        mAdapter.notifyDataSetChanged ( );

        // The empty-state view shows only when the trial has no records.
        view.findViewById (R.id.empty).setVisibility ((rowList.size ( ) > 0 ? View.GONE : View.VISIBLE));

    }

    @Override
    public void onResume ( )
    {
        super.onResume ( );
        Log.e ("onResume", "yes");
        // Posted rather than called, so the reload runs after the current lifecycle step;
        // trial_fragment and other fragments also call onResume directly to force a reload.
        mHandler.post (( ) -> upDateList ( ));
    }

    @Override
    public void onDestroy ( )
    {
        super.onDestroy ( );

        // dispose async calculate
        if (mReadFile != null)
            mReadFile.cancel (true);

        Log.e ("BriteTra", "onDestroy");

        mHandler.removeCallbacksAndMessages (null);

        if (mCall != null)
            mCall.cancel ( );

        // close dialogs
        mPref.dialogLoading (-1, null);

    }


    /**
     * Callbacks shared by the binary reader and the text branch of share_download, which turn
     * Temp/data.csv into a share or save request.
     */
    private AsyncRaw_bin.RawCallbacks mAsyncRaw = new AsyncRaw_bin.RawCallbacks ( )
    {
        @Override
        public void onPreExecute ( )
        {
            // The loading dialog's cancel action stops the binary reader.
            mPref.dialogLoading (16, ( ) -> mReadFile.cancel (true));
        }

        @Override
        public void onDone (boolean isDownload)
        {
            Log.e ("BriteTra", "onDone");
            // done and ready to share
            mPref.dialogLoading (-1, null);

            File fileDest = new File(mContext.getExternalFilesDir ("Temp"), "data.csv");
            // Nothing is shared or saved when the conversion produced no file.
            if (fileDest.exists ( ))
            {
                Log.e ("share", "exist => true | " + fileDest.getAbsolutePath ( ));
                // The file is exposed to other apps through a content URI under the package name
                // plus ".provider".
                Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getPackageName ( ) + ".provider", fileDest);

                if (isDownload) // save to download
                {
                    // Save opens the system document picker with data.csv as the suggested name
                    // and the temp file as the starting location.
                    Intent downloadIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    downloadIntent.addCategory (Intent.CATEGORY_OPENABLE);
                    downloadIntent.setType ("application/csv");
                    downloadIntent.putExtra (Intent.EXTRA_TITLE, "data.csv");
                    downloadIntent.putExtra (DocumentsContract.EXTRA_INITIAL_URI, contentUri);
                    // REQUEST_SAVE_CSV is delivered to the activity's onActivityResult, not to
                    // this fragment.
                    mContext.startActivityForResult(downloadIntent, user_add_fragment.REQUEST_SAVE_CSV);
                }
                else // share
                {
                    // Share sends the file through a chooser of apps that accept it.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra (Intent.EXTRA_STREAM, contentUri);
                    shareIntent.setType ("text/plain");
                    shareIntent.putExtra (Intent.EXTRA_SUBJECT, "BSLab Gait Pro");
                    mContext.startActivity (Intent.createChooser (shareIntent, "Sharing Data ..."));
                }

            }
        }

        @Override
        public void onCancelled ( )
        {
            Log.e ("BriteTra", "onCancelled");
            mPref.dialogLoading (-1, null);
        }
    };


}
