/*
 * Downloads the account's user list from the server, adds the users not yet stored to the local
 * Room database, then reports how many were added and how many were already present. onViewCreated
 * starts the request at once. While it runs, the sheet can't be cancelled and the button is
 * hidden; on an HTTP or network error the button returns so the user can retry. Any successful
 * response closes the sheet and calls onSynced, and errors go to onToastMsg. onDetach drops the
 * listener and cancels a call still in flight.
 */
package com.britetra.GaitPro.Fragment.DF_BottomSheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;

import com.britetra.GaitPro.Connection.models.sync.UserSynced;
import com.britetra.GaitPro.Connection.models.sync.UsersModel;
import com.britetra.GaitPro.Connection.network.Provider;
import com.britetra.GaitPro.Connection.network.Service;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.userEntity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class sync_df extends BottomSheetDialogFragment {

    public static final String TAG = "sync_dialogFragment";
    private final Context mContext;
    private final int syncType;
    private final boolean allowIgnore;
    private final int id;
    private ContentLoadingProgressBar loading;
    private TextView btn;
    private SyncListener mListener;
    private String sync_userId;
    private AppDatabase db;
    /**
     * Kept so onDetach can cancel the request that is still running; each retry replaces it.
     */
    private Call<UsersModel> mCall_user;
    private int page = 0;

    public sync_df(Context context, int syncType, int id, boolean allowIgnore, SyncListener mListener) {
        this.mListener = mListener;
        this.mContext = context;
        this.syncType = syncType;
        this.id = id;
        this.allowIgnore = allowIgnore;
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public sync_df() {
        this(null, 0, 0, false, null);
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
        // When the dialog is shown, its sheet behavior is made non-hideable, so dragging down
        // can't hide it. Back press and outside taps are governed separately by dialogCancelable.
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
        return inflater.inflate(R.layout.dialog_sync, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The database must be set before getUsers runs, because the request reads the token from
        // it.
        db = BSN_Application.getDB();
        btn = view.findViewById(R.id.btn);
        loading = view.findViewById(R.id.loading);
        getUsers();
        // Each tap sends a new request through getUsers.
        btn.setOnClickListener(v -> getUsers());
    }

    /**
     * Controls whether back press or an outside tap can close the dialog; it does nothing when no
     * dialog exists yet.
     */
    private void dialogCancelable(boolean status) {
        if (getDialog() != null)
            getDialog().setCancelable(status);
    }

    /**
     * Locks the sheet and swaps the button for the spinner, then builds a new Provider and Service
     * and sends the stored token with the request.
     */
    private void getUsers() {
        dialogCancelable(false);
        loading.setVisibility(View.VISIBLE);
        btn.setVisibility(View.INVISIBLE);

        Provider gaitProProvider = new Provider();
        Service mTService = gaitProProvider.getTService();
        mCall_user = mTService.getUsers(db.sysDao().getToken());

        mCall_user.enqueue(new Callback<UsersModel>() {
            @Override
            public void onResponse(Call<UsersModel> call, Response<UsersModel> response) {
                // Any HTTP response, success or error, makes the sheet cancellable again.
                dialogCancelable(true);
                if (response.isSuccessful()) {
                    int i_synced = 0;
                    int i_duplicated = 0;

                    UsersModel data = response.body();
                    if (data != null) {
                        if (data.getUserSynced().size() > 0) {
                            Log.e(TAG, "users: " + data.getUserSynced().size());
                            for (UserSynced userSynced : data.getUserSynced()) {
                                // Users are matched by their server id. An id that is already
                                // stored counts as duplicated and is not updated; for example, 5
                                // users of whom 2 are known gives onSynced(3, 2).
                                if (!db.userDao().isUserExist(userSynced.getId())) {
                                    userEntity user = new userEntity();
                                    // Any nonzero type or gender becomes 1, and a birthday later
                                    // than the current time is clamped to now.
                                    user.newSyncedUser(
                                            (userSynced.getType() == 0) ? 0 : 1,
                                            (userSynced.getGender() == 0 ? 0 : 1),
                                            userSynced.getFirstName(),
                                            userSynced.getLastName(),
                                            Math.min(System.currentTimeMillis(), userSynced.getBirthday()),
                                            userSynced.getWeight(),
                                            userSynced.getHeight(),
                                            userSynced.getNote(),
                                            userSynced.getId());

                                    db.userDao().addUser(user);
                                    i_synced++;
                                    Log.d(i_synced + " -> user", user.getFirstName() + " " + user.getLastName() + " syncID: " + user.getSync_userId());
                                } else {
                                    i_duplicated++;
                                }
                            }
                        }
                    }

                    // Reached for every successful response, including a null body or an empty
                    // list, both of which report onSynced(0, 0).
                    sync_df.this.dismiss();
                    mListener.onSynced(i_synced, i_duplicated);
                } else {
                    // On an HTTP error the sheet stays open with the retry button, and the
                    // listener is sent network_api_error.
                    loading.setVisibility(View.INVISIBLE);
                    btn.setVisibility(View.VISIBLE);
                    mListener.onToastMsg(getString(R.string.network_api_error));
                }
            }

            @Override
            public void onFailure(Call<UsersModel> call, Throwable t) {
                // A cancel from onDetach also ends here. It is skipped because the listener is
                // already null by then.
                if (!call.isCanceled()) {
                    dialogCancelable(true);
                    loading.setVisibility(View.INVISIBLE);
                    btn.setVisibility(View.VISIBLE);
                    mListener.onToastMsg(getString(R.string.network_internet_error));
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        // Cancelling makes Retrofit call onFailure with isCanceled true, which the callback
        // ignores.
        if (mCall_user != null)
            mCall_user.cancel();
    }

    public interface SyncListener {
        /**
         * Receives an error text to show: network_api_error for HTTP errors and
         * network_internet_error for failed requests.
         */
        void onToastMsg(String msg);

        /**
         * Called once after a successful response, with the number of users added and the number
         * skipped as already stored.
         */
        void onSynced(int synced, int duplicated);
    }
}
