/*
 * Shows one stored user's profile and that user's trials, loaded from the Room database by the
 * "userId" argument, and offers edit, import, server sync, add-trial and delete actions through a
 * bottom-sheet menu. onViewCreated takes the shared PreferenceTools and database from
 * MainActivity, wires the views in initView, fills them in getUserData (which ends by reloading
 * the trial list), and then posts the adapter's header setup. onResume posts getUserData again, so
 * changes made on screens opened from here appear on return. sync sends the user to the server
 * with Retrofit; on success it writes the returned server id to every one of the user's trials and
 * to the user row, and resumes the fragment tagged "users" so it can refresh. onDestroy drops
 * pending handler posts and cancels any request still in flight.
 */
package com.britetra.GaitPro.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.GaitPro.Activity.MainActivity;
import com.britetra.GaitPro.Connection.models.login.RegisterModel;
import com.britetra.GaitPro.Connection.network.Provider;
import com.britetra.GaitPro.Connection.network.Service;
import com.britetra.GaitPro.Fragment.DF.import_df;
import com.britetra.GaitPro.Fragment.DF.syncList_df;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.addTrial_df;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.profileUser_df;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.remove_df;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.Adapter.UserTrialsAdapter;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.trialEntity;
import com.britetra.GaitPro.Utility.Room.entities.userEntity;
import com.codekidlabs.storagechooser.StorageChooser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class user_fragment extends Fragment {
    /**
     * Kept across onCreateView calls; an earlier view is detached from its old parent before a new
     * one is inflated.
     */
    View view;

    private userEntity user;
    private Service mTService;
    private RecyclerView rv;
    private PreferenceTools mPref;
    private TextView mFull_name, mUser_height, mUser_weight, mUser_type, mUser_birthday, mUser_age, mNote, mSync_tag, mShowDate;
    private ImageView mUser_image, btn_close, mUser_typeImage;
    private AlertDialog dialogFormat;
    private UserTrialsAdapter mAdapter;

    private List<trialEntity> rowList = new ArrayList<>();

    /**
     * Read from the arguments in onViewCreated and used as the key for every user and trial query
     * here; 0 until then.
     */
    private int userId = 0;
    /**
     * Set only when the stored user has an image, so for a user without one user_img stays null
     * and getUserImage picks its picture from the null path and the gender.
     */
    private boolean hasImage = false;
    private String user_img = null;
    /**
     * The host cast to Activity in onAttach, so the fragment must be attached to an Activity or
     * the cast throws ClassCastException.
     */
    private Activity mContext;
    /**
     * The last add or update request from sync, held so onDestroy can cancel it.
     */
    private Call<RegisterModel> mCall;
    private AppDatabase db;

    /**
     * Bound to the looper of the thread that creates the fragment; carries the getUserData post
     * from onResume.
     */
    private final Handler mHandler = new Handler();

    public user_fragment() { }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) parent.removeView(view);
        }
        // If inflation throws, view keeps its earlier value, which may be null, and that value is
        // returned.
        try { view = inflater.inflate(R.layout.fragment_user, container, false);
        } catch (InflateException ignored) { }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Prefs and db must be set before initView and getUserData, which use both; getArguments()
        // must be non-null, and a missing "userId" key yields 0.
        mPref = MainActivity.getPrefTools();
        db = MainActivity.getDb();
        userId = getArguments().getInt("userId");
        // initView must run first because it creates mAdapter and the text views that getUserData
        // fills, and getUserData ends in upDateList, which uses mAdapter.
        initView();
        getUserData();
        fixHeader();
    }

    private void initView() {
        btn_close = view.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(view -> getActivity().getSupportFragmentManager().popBackStackImmediate());

        view.findViewById(R.id.btn_action).setOnClickListener(view -> {
            // The bottom sheet reports the id of the tapped menu item, and the switch below maps
            // each id to its action.
            profileUser_df fragment = new profileUser_df(mContext, item -> {
                switch (item) {
                    case R.id.btn_edit:
                        // Edit user
                        Bundle bundle= new Bundle();
                        bundle.putInt("userId", userId);
                        Fragment fm = new user_add_fragment();
                        fm.setArguments(bundle);
                        // Added on top rather than replaced, so this profile stays underneath the
                        // edit form and reloads through onResume when the user comes back.
                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fm_body, fm).addToBackStack("profile_edit").commit();
                        break;
                    case R.id.btn_import:
                        // Import Record
                        importRecord();
                        break;
                    case R.id.btn_sync:
                        // Sync user
                        syncUser();
                        break;
                    case R.id.btn_import_server:
                        // Import Record from server
                        syncList_df fm_syncList = new syncList_df(mContext, user.getId(), user.getSync_userId(), 3);
                        fm_syncList.show(getActivity().getSupportFragmentManager(), "syncList_dialogFragment");
                        break;
                    case R.id.btn_add_trial:
                        // Add Trial
                        Log.e("BriteTra", "btn_add_trial");
                        // upDateList is passed as the callback so the trial list is queried again
                        // once a trial is added.
                        addTrial_df fm_trial = new addTrial_df(mContext, 0, user.getId(), user.getSync_userId(), this::upDateList);
                        fm_trial.show(getActivity().getSupportFragmentManager(), "addTrial_dialogFragment");
                        break;
                    case R.id.btn_delete_trials:
                        // Delete users trials
                        remove_df fm_removeUser_trials = new remove_df(mContext, 3, userId, this::upDateList);
                        fm_removeUser_trials.show(getActivity().getSupportFragmentManager(), "remove_dialogFragment");
                        break;
                    case R.id.btn_delete_user:
                        // Delete User with ALL Trials
                        remove_df fm_removeUser = new remove_df(mContext, 1, userId, () -> {
                            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            Fragment mFragment = getActivity().getSupportFragmentManager().findFragmentByTag("users");
                            if (mFragment != null) mFragment.onResume();
                            btn_close.performClick();
                        });
                        fm_removeUser.show(getActivity().getSupportFragmentManager(), "remove_dialogFragment");
                        break;
                }
            });
            fragment.show(getActivity().getSupportFragmentManager(), "profileUser_dialogFragment");
        });

        mFull_name = view.findViewById(R.id.user_fullname);
        mUser_height = view.findViewById(R.id.user_height);
        mUser_weight = view.findViewById(R.id.user_weight);
        mUser_type = view.findViewById(R.id.user_type);
        mUser_birthday = view.findViewById(R.id.user_birthday);
        mUser_age = view.findViewById(R.id.user_age);
        mNote = view.findViewById(R.id.user_note);
        mUser_image = view.findViewById(R.id.user_image);
        mUser_typeImage = view.findViewById(R.id.user_typeImg);

        mSync_tag = view.findViewById(R.id.sync_tag);
        mSync_tag.setOnClickListener(view -> {
            sync();
        });

        rv = view.findViewById(R.id.list);
        // The adapter starts with rowList; upDateList later hands it each new query result through
        // updateAdapterData.
        mAdapter = new UserTrialsAdapter(mContext, rowList, new UserTrialsAdapter.trialsEventHandler() {
            @Override
            public void viewTrial(trialEntity trial) {
                Log.e("BriteTra", "viewTrial: " + trial.getName());
                Bundle bundle= new Bundle();
                bundle.putInt("trialId", trial.getId());
                bundle.putString("prevFragment", "profile");
                Fragment fragment = new trial_fragment();
                fragment.setArguments(bundle);
                // Passes the trial id and "prevFragment" = "profile", and adds the trial screen
                // above this one under the tag and back-stack name "trial_fragment".
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fm_body, fragment, "trial_fragment").addToBackStack("trial_fragment").commit();
            }

            @Override
            public void deleteTrial(int position, int trialId) {
                Log.e("BriteTra", "on deleteTrial");
                remove_df fm_removeRecord = new remove_df(mContext, 4, trialId, () -> {
                    Log.e("BriteTra", "deleteRecord: position= " + position + " trialId= " + trialId);
                    // After deletion is confirmed, the row is dropped by its adapter position and
                    // the empty placeholder appears once the last trial is gone; no requery is
                    // made.
                    rowList.remove(position);
                    mAdapter.remove(position);
                    if (rowList.size() == 0) view.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                });
                fm_removeRecord.show(getActivity().getSupportFragmentManager(), "remove_dialogFragment");
            }
        });
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        rv.setLayoutManager(mLayoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(mAdapter);
    }

    private void fixHeader() {
        // Posted to the RecyclerView so the header setup runs after it is laid out, then the
        // layout animation is scheduled.
        rv.post(() -> {
            mAdapter.fixHeader(mPref.dpToPx(4), mPref.dpToPx(1));
            rv.scheduleLayoutAnimation();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null removes every pending post, so a getUserData queued by onResume does not run after
        // the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (mCall != null) mCall.cancel();
        // The same call the response handlers make once a request ends.
        mPref.dialogLoading(-1, null);
    }

    private void syncUser() {
        sync();
    }
    private void importRecord() {
        ArrayList<String> formats = new ArrayList<>();
        formats.add("txt");
        formats.add("zip");

        // Browses files limited to the txt and zip extensions, allows a custom path, and uses the
        // Activity's platform FragmentManager.
        final StorageChooser chooser = new StorageChooser.Builder()
                .withActivity(getActivity())
                .allowCustomPath(true)
                .setType("file")
                .customFilter(formats)
                .withFragmentManager(getActivity().getFragmentManager())
                .withMemoryBar(true)
                .build();
        chooser.show();

        // Multiple selection hands import_df the path list with a null single path; single
        // selection below hands it the path with a null list.
        chooser.setOnMultipleSelectListener(new StorageChooser.OnMultipleSelectListener() {
            @Override
            public void onDone(ArrayList<String> selectedFilePaths) {
                import_df fm_import =  new import_df(mContext, userId, null, selectedFilePaths);
                fm_import.show(getActivity().getSupportFragmentManager(), "import_dialogFragment");
            }
        });

        chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                Log.e("SELECTED_PATH", path);
                File f = new File(path);
                Log.e("Exist file", f.exists()+"");

                import_df fm_import =  new import_df(mContext, userId, path, null);
                fm_import.show(getActivity().getSupportFragmentManager(), "import_dialogFragment");
            }
        });
    }

    private void getUserData() {
        // getType must be a valid index into R.array.userType; type 0 gets the athlete icon and
        // any other value the patient icon, so type 1 shows userType[1] with the patient icon.
        user = db.userDao().getUser(userId);
        String[] userType = getResources().getStringArray(R.array.userType);

        if (user.getImage() != null) { hasImage = true; user_img = user.getImage(); }
        PreferenceTools.getUserImage(user_img, user.getGender(), mUser_image, mContext);

        mUser_typeImage.setImageResource((user.getType() == 0) ? R.drawable.ic_athlete : R.drawable.ic_patient);
        mFull_name.setText(String.format(getString(R.string.user_full_name), user.getFirstName(), user.getLastName()));
        mUser_height.setText(String.format(getString(R.string.user_height), user.getHeight()));
        mUser_weight.setText(String.format(getString(R.string.user_weight), user.getWeight()));
        mUser_type.setText(userType[user.getType()]);
        mUser_birthday.setText(PreferenceTools.showDate(user.getBirthday(), BSN_Application.isJalali(), false,false));
        mUser_age.setText(String.format(getString(R.string.user_age), PreferenceTools.showAge(user.getBirthday())));

        // Styles the sync tag from the user's synced flag and server id; the tag's click runs
        // sync.
        PreferenceTools.syncStyle_user(user.isSyncedUser(), user.getSync_userId(), mSync_tag, mContext);

        // A non-empty note is shown and made scrollable; a null or empty note hides both the note
        // and its spacer.
        if (user.getNote() != null && user.getNote().length() > 0) {
            mNote.setText(user.getNote());
            mNote.setMovementMethod(new ScrollingMovementMethod());
        } else {
            view.findViewById(R.id.space).setVisibility(View.GONE);
            mNote.setVisibility(View.GONE);
        }
        // Because getUserData always ends here, each call, including the one posted from onResume,
        // also reloads the trials.
        upDateList();
    }

    private void sync()
    {
        // A user already marked as synced is not sent again; only a snackbar is shown.
        if (!user.isSyncedUser()) {
            Provider gaitProProvider = new Provider();
            mTService = gaitProProvider.getTService();
            mPref.dialogLoading(9, null);

            // A null or empty server id creates the user on the server with addUser; otherwise
            // updateUser sends the same fields under the existing id. Both use the token stored in
            // sysDao.
            if (TextUtils.isEmpty(user.getSync_userId()))
                mCall = mTService.addUser(db.sysDao().getToken(), user.getFirstName(), user.getLastName(), user.getNote(),
                        user.getBirthday(), user.getType(), user.getGender(), user.getWeight(), user.getHeight(), 2);
             else
                mCall = mTService.updateUser(db.sysDao().getToken(), user.getSync_userId(), user.getFirstName(), user.getLastName(), user.getNote(),
                        user.getBirthday(), user.getType(), user.getGender(), user.getWeight(), user.getHeight());

            mCall.enqueue(new Callback<RegisterModel>() {
                @Override
                public void onResponse(Call<RegisterModel> call, Response<RegisterModel> response) {
                    // The loading dialog is closed before the result is inspected, so every branch
                    // below runs without it.
                    mPref.dialogLoading(-1, null);
                    if (response.isSuccessful())
                    {
                        // A 2xx response counts as success only when the body carries a non-empty
                        // token; otherwise the body's error message is shown, or a generic one if
                        // that is empty too. A non-2xx response shows the API error string.
                        if (!TextUtils.isEmpty(response.body().getToken())) {
                            Log.e("BriteTra", "onResponse: " + response.body());
                            // The returned sync id goes to each of the user's trials, then to the
                            // user row, which is marked synced and reloaded into user, so the next
                            // sync call takes the already-synced branch.
                            db.trialDao().getUser_allTrials(userId).forEach(trial -> db.trialDao().setSync_userId(trial.getId(), response.body().getSync_id()));
                            db.userDao().syncUser(userId, true, response.body().getSync_id());
                            user = db.userDao().getUser(userId);
                            PreferenceTools.syncStyle_user(true, response.body().getSync_id(), mSync_tag, mContext);
                            mPref.SnackMSG(response.body().getSuccess_msg(), 0);

                            // Resumes the users list, if present, so it can show the new sync
                            // state.
                            Fragment fmL = getFragmentManager().findFragmentByTag("users");
                            if(fmL != null) fmL.onResume();
                        } else if (!TextUtils.isEmpty(response.body().getError_msg()))
                            mPref.SnackMSG(response.body().getError_msg(), 1);
                        else mPref.SnackMSG(getString(R.string.network_api_unknow_problem), 1);
                    } else mPref.SnackMSG(getString(R.string.network_api_error), 1);
                }

                @Override
                public void onFailure(Call<RegisterModel> call, Throwable t) {
                    // A canceled call, as from onDestroy, skips the dialog and snackbar, since
                    // onDestroy already made the dialog call.
                    if(!call.isCanceled()) {
                        mPref.dialogLoading(-1, null);
                        mPref.SnackMSG(getString(R.string.network_internet_error), 1);
                    }
                }
            });
        } else mPref.SnackMSG("User is synced ...", 1);
    }

    /**
     * Public so dialogs can take it as a completion callback; replaces rowList with a fresh query
     * result instead of editing it in place.
     */
    public void upDateList() {
        Log.e("BriteTra", "upDateList");
        rowList = db.trialDao().getAllRecordsByUserid(userId);
        Log.e("BriteTra", "User trials: " + rowList.size());
        mAdapter.updateAdapterData(rowList);
        mAdapter.notifyDataSetChanged();

        // The empty placeholder is visible exactly when the query returned no trials.
        view.findViewById(R.id.empty).setVisibility((rowList.size() > 0) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume", "here");
        // Posted rather than run directly, so it runs after onResume returns; on first display the
        // data is loaded both in onViewCreated and by this post.
        mHandler.post(this::getUserData);
    }
}
