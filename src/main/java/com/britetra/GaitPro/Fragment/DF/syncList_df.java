/*
 * Shows a dialog that lists a remote user's trials and copies the ones not already stored into the
 * local Room database. When type_import is 3, onViewCreated attaches a SyncAdapter to the list and
 * calls getTrials. getTrials appends a null loading row to mData and enqueues a request for the
 * user's trials, sending the stored token. Its callback stores each unseen trial, plus a record
 * when the trial has a file, marks every result as duplicated or not, and replaces the loading row
 * with the results. onDestroy cancels the pending call and re-runs onResume on the fragment tagged
 * "profile".
 */
package com.britetra.GaitPro.Fragment.DF;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.GaitPro.Connection.models.sync.DataModel;
import com.britetra.GaitPro.Connection.models.sync.TrialSynced;
import com.britetra.GaitPro.Connection.network.Provider;
import com.britetra.GaitPro.Connection.network.Service;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.Adapter.SyncAdapter;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.Interface.OnLoadMoreListener;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.recordEntity;
import com.britetra.GaitPro.Utility.Room.entities.trialEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Category >> Job list of trials Syncing
public class syncList_df extends DialogFragment {

    public static final String TAG = "syncList_dialogFragment";

    private AppDatabase db;

    private SyncAdapter mAdapter_userTrials;

    private final Context mContext;

    private final List<TrialSynced> mData = new ArrayList<>(); // list contains synced trials

    /**
     * Counts responses that returned at least one trial; onViewCreated resets it to 0 each time
     * the view is built.
     */
    private int page = 0;

    /**
     * Local user id that imported trials and records are stored under.
     */
    private final int user_id;
    /**
     * Only the value 3 builds the list and starts a request; any other value leaves the dialog
     * with an empty list.
     */
    private final int type_import;

    private Service mTService;
    /**
     * The latest request, kept so onDestroy can cancel it and the callbacks can check whether it
     * was cancelled.
     */
    private Call<DataModel> mCall_data;

    /**
     * Remote user id sent to the service and stored on each imported trial and record.
     */
    private final String sync_userId;
    private TextView mSync_counter;

    /**
     * Set before each request; the load-more callback only requests while it is false.
     */
    private boolean isLoaded = false;
    /**
     * Running totals over every response while this dialog lives; only i_synced is shown on
     * screen.
     */
    private int i_synced = 0, i_duplicated = 0;

    /**
     * The context is kept for the layout manager, the adapter and the toasts, so it must be set
     * before the view is built.
     */
    public syncList_df(Context context, int user_id, String sync_userId, int type_import) {
        this.mContext = context;
        this.user_id = user_id;
        this.sync_userId = sync_userId;
        this.type_import = type_import;
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public syncList_df() {
        this(null, 0, null, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme);
        // its context and user are not kept across re-creation, so it closes
        if (savedInstanceState != null)
            dismiss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.df_sync, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Dismiss
        view.findViewById(R.id.btn_close).setOnClickListener(vw -> syncList_df.this.dismiss());

        db = BSN_Application.getDB();
        Provider gaitProProvider = new Provider();
        mTService = gaitProProvider.getTService();

        mSync_counter = view.findViewById(R.id.sync_counter);
        RecyclerView mList = view.findViewById(R.id.list);


        page = 0;
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mList.setLayoutManager(mLayoutManager);

        // Get UserTrials
        if (type_import == 3) {
            /*分页*/
            mAdapter_userTrials = new SyncAdapter(mContext, mList, new SyncAdapter.SyncList_Listener() {
                @Override
                public void onTouch(String syncId) {
                }
            });
            isLoaded = true; // prevent to loadMore at first
            mList.setAdapter(mAdapter_userTrials);
            mList.setHasFixedSize(true);
            mList.setNestedScrollingEnabled(false);
            if(page != 0){
                mData.clear();
                isLoaded = false;
            }
            // The response arrives asynchronously, so when the next lines run mData holds only the
            // null loading row.
            getTrials();

            mAdapter_userTrials.updateAdapterData(mData);
            mAdapter_userTrials.notifyDataSetChanged();

            // The adapter calls this when the user nears the end of the list; the isLoaded check
            // keeps it from starting a second request.
            mAdapter_userTrials.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (!isLoaded) {
                        getTrials();
                    }
                }
            });

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled call reaches the callbacks with isCanceled true, so they skip touching the
        // list and showing a toast after the dialog is gone.
        if (mCall_data != null)
            mCall_data.cancel();

        // Looks in the host activity's fragment manager and, if a "profile" fragment is there,
        // calls its onResume.
        Fragment fm_profile = getActivity().getSupportFragmentManager().findFragmentByTag("profile");
        if(fm_profile != null){
            fm_profile.onResume();
        }
    }


    /**
     * Puts a null item at the end of mData as a loading row and enqueues the request. Every
     * callback path that is not cancelled removes that last item before anything else.
     */
    private void getTrials() {
        isLoaded = true;
        mData.add(null);
        mAdapter_userTrials.notifyItemInserted(mData.size() - 1);

        mCall_data = mTService.getUser_trials(db.sysDao().getToken(), sync_userId);
        mCall_data.enqueue(
                new Callback<DataModel>() {
                    @Override
                    public void onResponse(Call<DataModel> call, Response<DataModel> response) {
                        if (response.isSuccessful()) {
                            // The whole trial list comes back in one body; an empty list takes the
                            // no-data branch below.
                            List<TrialSynced> result = response.body().getTrialList();
                            Log.e(TAG, "isSuccessful: " + result.size());

                            if (result.size() > 0) {
                                Log.e(TAG, "data: " + result.size());
                                for (int i = 0; i < result.size(); i++) {
                                    TrialSynced trialSynced = result.get(i);

                                    // Duplicates are found by the remote trial id. Example: a
                                    // result with a new trial A and an already stored trial B adds
                                    // A, bumps i_synced to 1 and marks A not duplicated, then
                                    // bumps i_duplicated to 1 and marks B duplicated.
                                    if (!db.trialDao().isTrialExist(trialSynced.getTrialId())) { // trial not exist
                                        trialEntity trial = new trialEntity();
                                        trial.newTrial_synced(trialSynced.getTrialName(), trialSynced.getDescription(), trialSynced.getTrialId(), user_id, sync_userId);
                                        db.trialDao().add(trial);

                                        if (trialSynced.getFile() != null) { // it has file!
                                            recordEntity record = new recordEntity();
                                            // The trial is read back by its remote id to get the
                                            // local id it was just given, because the record links
                                            // to the local trial id.
                                            trialEntity _trial = db.trialDao().getTrial_bySync_id(trialSynced.getTrialId());
                                            record.newRecord_synced(user_id, _trial.getId(), trialSynced.getFile().getFileName(), sync_userId, trialSynced.getDataId(), trialSynced.getFile().getDescription(), trialSynced.getFile().getFileDate());
                                            db.recordDao().add(record);
                                        }
                                        i_synced++;
                                        result.get(i).setDuplicated(false);
                                        Log.d(i_synced+" -> record", trialSynced.getTrialName() + " syncID: " + trialSynced.getTrialId());
                                    } else {
                                        i_duplicated++;
                                        result.get(i).setDuplicated(true);
                                        Log.e(i_duplicated+" -> duplicated", trialSynced.getFile() + " syncID: " + trialSynced.getTrialId());
                                    }
                                }

                                // remove the loading placeholder
                                mData.remove(mData.size() - 1);
                                mAdapter_userTrials.notifyItemRemoved(mData.size());
                                // Results are appended whether new or duplicated, each carrying
                                // its duplicated flag, so the list shows both kinds.
                                mData.addAll(result);
                                mAdapter_userTrials.notifyItemRangeInserted(mData.size(), result.size());
                                mAdapter_userTrials.notifyDataSetChanged();
                                mAdapter_userTrials.setLoaded();

                                // Shows the total count of newly stored trials across all
                                // responses, not just this one.
                                mSync_counter.setText(String.valueOf(i_synced));

                                page++;
                            } else {
                                // result size is 0 means there are no more data available at server
                                mData.remove(mData.size() - 1);
                                mAdapter_userTrials.notifyItemRemoved(mData.size());
                                mAdapter_userTrials.notifyDataSetChanged();
                                mAdapter_userTrials.setLoaded();

                                Toast.makeText(mContext, "No data available ...", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // An unsuccessful HTTP status, such as an auth or server error, ends
                            // here and shows the API error toast.
                            if (!mCall_data.isCanceled()) {
                                mData.remove(mData.size() - 1);
                                mAdapter_userTrials.notifyItemRemoved(mData.size());
                                mAdapter_userTrials.notifyDataSetChanged();
                                mAdapter_userTrials.setLoaded();

                                Toast.makeText(mContext, getString(R.string.network_api_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DataModel> call, Throwable t) {
                        // A transport failure or a cancelled call ends here; only the transport
                        // failure removes the loading row and shows the internet error toast.
                        if (!mCall_data.isCanceled()) {
                            mData.remove(mData.size() - 1);
                            mAdapter_userTrials.notifyItemRemoved(mData.size());
                            mAdapter_userTrials.notifyDataSetChanged();
                            mAdapter_userTrials.setLoaded();

                            Toast.makeText(mContext, getString(R.string.network_internet_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
