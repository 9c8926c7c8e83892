/*
 * Lets the signed-in user edit their profile and optionally change their password. Changes go to
 * the server through an asynchronous Retrofit call, and the local Room row is updated only after
 * the server accepts them. onViewCreated pre-fills the fields from the stored row and wires the
 * logout, close and save buttons. Save validates the form locally, and if it passes, shows a
 * loading dialog and calls updateData_Process. Its callbacks close the loading dialog, then update
 * the row, notify the listener and dismiss; or show the server's error; or log out when the
 * response carries no token. The listener is cleared in onDetach.
 */
package com.britetra.GaitPro.Fragment.DF;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.britetra.GaitPro.Activity.MainActivity;
import com.britetra.GaitPro.Activity.SplashScreenActivity;
import com.britetra.GaitPro.Connection.models.login.RegisterModel;
import com.britetra.GaitPro.Connection.network.Provider;
import com.britetra.GaitPro.Connection.network.Service;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.sysEntity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class profile_df extends DialogFragment {
    public static final String TAG = "profile_dialogFragment";
    private final Context mContext;

    private EditText et_firstname, et_lastname, et_institute, et_bio, et_mobile, et_mail, et_password_old, et_password_new1, et_password_new2;
    /**
     * Snapshots of the field texts, taken each time save is tapped.
     */
    private String first_name, last_name, institute, bio, mobile, mail, password_old, password_new1, password_new2;

    // interface
    private ProfileChangeListener mListener;

    // DataBase & SharePreferencesController
    private PreferenceTools mPreferenceTools;
    private AppDatabase db;

    private Service mTService;// -- > Instance of REST API


    /**
     * The context is used for toasts and for hiding the keyboard. The listener is told about a
     * successful update.
     */
    public profile_df(@NonNull Context context, ProfileChangeListener onProfileChangeListener) {
        this.mListener = onProfileChangeListener;
        mContext = context;
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public profile_df() {
        this(null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
        // its context and listener are not kept across re-creation, so it closes
        if (savedInstanceState != null)
            dismiss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.df_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        db = MainActivity.getDb();
        mPreferenceTools = MainActivity.getPrefTools();
        // Used only to pre-fill the fields. The password fields start empty, so an untouched form
        // counts as no password change.
        sysEntity sys = db.sysDao().getPreference();

        et_firstname = view.findViewById(R.id.et_firstname);
        et_lastname = view.findViewById(R.id.et_lastname);
        et_institute = view.findViewById(R.id.et_institute);
        et_bio = view.findViewById(R.id.et_bio);
        et_mobile = view.findViewById(R.id.et_mobile);
        et_mail = view.findViewById(R.id.et_mail);
        et_password_old = view.findViewById(R.id.et_password_old);
        et_password_new1 = view.findViewById(R.id.et_password_new1);
        et_password_new2 = view.findViewById(R.id.et_password_new2);

        et_firstname.setText(sys.getUser_first_name());
        et_lastname.setText(sys.getUser_last_name());
        et_institute.setText(sys.getUser_institute());
        et_bio.setText(sys.getUser_biography());
        et_mail.setText(sys.getUser_mail());
        et_mobile.setText(sys.getUser_mobile());


        // Logout clears the stored login through setLogout, closes the host activity and starts
        // the splash screen. The mail is logged before and after so the change can be seen in the
        // log.
        view.findViewById(R.id.btn_logout).setOnClickListener(v -> {
            Log.e(TAG, "getMail: " + db.sysDao().getMail());
            db.sysDao().setLogout();
            Log.e(TAG, "getMail: " + db.sysDao().getMail());
            getActivity().finish();
            startActivity(new Intent(getActivity(), SplashScreenActivity.class));
        });

        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_save).setOnClickListener((v) -> {
            //hide the keyboard
            PreferenceTools.hideKeyboardFrom(mContext, view);

            //validation
            first_name = et_firstname.getText().toString();
            last_name = et_lastname.getText().toString();
            institute = et_institute.getText().toString();
            bio = et_bio.getText().toString();
            mobile = et_mobile.getText().toString();
            password_old = et_password_old.getText().toString();
            password_new1 = et_password_new1.getText().toString();
            password_new2 = et_password_new2.getText().toString();


            // The form is valid only when first name, last name and institute have at least 2
            // characters and the mobile is exactly 11 characters and passes validation(mobile, 7).
            // The passwords must also be either all empty, or all at least 6 characters with the
            // two new ones equal. For example, "abc123", "xyz789", "xyz789" passes; "", "xyz789",
            // "xyz789" fails because the current password is missing.
            if (first_name.length() > 1 && last_name.length() > 1 && institute.length() > 1 &&
                    mobile.length() == 11 && PreferenceTools.validation(mobile, 7) &&
                    ((password_old.isEmpty() && password_new1.isEmpty() && password_new2.isEmpty()) ||
                            (password_old.length() > 5 && password_new1.length() > 5 && password_new2.length() > 5
                                    && password_new1.equals(password_new2)))) {
                // Opens the loading dialog. Both callbacks in updateData_Process close it with
                // dialogLoading(-1, null).
                MainActivity.getPrefTools().dialogLoading(8, null);
                updateData_Process(first_name, last_name, institute, bio, mobile, password_old, password_new1);

            } else {
                // Each check below sets its own error independently, so every failing field is
                // marked at once.
                String err = getString(R.string.err_fill_form);

                if (first_name.length() < 2) et_firstname.setError(err);
                if (last_name.length() < 2) et_lastname.setError(err);
                if (institute.length() < 2) et_institute.setError(err);


                // With a current password entered, only the first failing password check is
                // flagged, in the order current, new1, new2, mismatch. For example, a 3-character
                // current password is the only password error shown, even if the new ones differ.
                if (!password_old.isEmpty()) {
                    if (password_old.length() < 6) et_password_old.setError("Password must be at least 6 characters");
                    else if (password_new1.length() < 6) et_password_new1.setError("Password must be at least 6 characters");
                    else if (password_new2.length() < 6) et_password_new2.setError("Password must be at least 6 characters");
                    else if (!password_new1.equals(password_new2)) {
                        et_password_new1.setError("New passwords aren't match");
                        et_password_new2.setError("New passwords aren't match");
                    }
                } else {
                    // Without a current password, any new-password text flags the current field as
                    // required. The new fields are then checked: for example, new1 "abcdef" with
                    // an empty new2 passes both length checks and is flagged as a mismatch on both
                    // fields.
                    if (!password_new1.isEmpty() || !password_new2.isEmpty()) et_password_old.setError("If you want change password, Current Password is required");
                    if (!password_new1.isEmpty() && password_new1.length() < 6) et_password_new1.setError("Password must be at least 6 characters");
                    else if (!password_new2.isEmpty() && password_new2.length() < 6) et_password_new2.setError("Password must be at least 6 characters");
                    else if (!password_new1.equals(password_new2)) {
                        et_password_new1.setError("New passwords aren't match");
                        et_password_new2.setError("New passwords aren't match");
                    }
                }

                // Both checks target the mobile field, so when both fail, the second setError
                // replaces this message with the generic one.
                if (mobile.length() != 11) et_mobile.setError("Mobile number must be 11 characters");
                if (!PreferenceTools.validation(mobile, 7)) et_mobile.setError(err);
            }
        });
    }

    // Sends the updated profile to the server and stores it locally on success
    private void updateData_Process(String firstname, String lastname, String institute, String description, String mobile, String password_old, String password_new) {

        //create Server Provider
        Provider mProvider = new Provider();

        // Create Post Service
        mTService = mProvider.getTService();

        //request
        Call<RegisterModel> call = mTService.updateMainUser(db.sysDao().getToken(), firstname, lastname, institute, description, mobile, password_old, password_new);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, so they can touch views and show toasts. Only password_new
        // is sent, since validation has already required the two new entries to match.
        call.enqueue(new Callback<RegisterModel>() {
            @Override
            public void onResponse(@NonNull Call<RegisterModel> call, @NonNull Response<RegisterModel> response) {
                // The loading dialog is closed first in every response branch, and also in
                // onFailure.
                mPreferenceTools.dialogLoading(-1, null);
                if (response.isSuccessful()) {
                    // A response with no token is treated as an ended session: the stored login is
                    // cleared and the app restarts at the splash screen.
                    if (!TextUtils.isEmpty(response.body().getToken())) {
                        // An empty error message means the server accepted the update. Otherwise
                        // its message is shown and nothing is stored locally.
                        if (TextUtils.isEmpty(response.body().getError_msg())) {
                            // Writes the same values that were sent, so the local row matches the
                            // server only after a confirmed success.
                            db.sysDao().updateUser(firstname, lastname, institute, description, mobile);

                            Toast.makeText(mContext, response.body().getSuccess_msg(), Toast.LENGTH_SHORT).show();
                            // The listener can be null here, either because onDetach cleared it or
                            // because the no-argument constructor never set it.
                            if (mListener != null) mListener.onChange();
                            dismiss();
                        } else
                            Toast.makeText(mContext, response.body().getError_msg(), Toast.LENGTH_SHORT).show();
                    } else {
                        db.sysDao().setLogout();
                        getActivity().finish();
                        startActivity(new Intent(getContext(), SplashScreenActivity.class));
                    }

                } else {
                    // A non-2xx status shows a generic API error and leaves the local data
                    // untouched.
                    Toast.makeText(mContext, getString(R.string.network_api_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<RegisterModel> call, @NonNull Throwable t) {
                // Transport failures, such as no connection, change no data. Only a toast is
                // shown.
                mPreferenceTools.dialogLoading(-1, null);
                Toast.makeText(mContext, getString(R.string.network_internet_error), Toast.LENGTH_SHORT).show();
            }
        });
    }






    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener so the dialog stops holding a reference to the host after detach.
        mListener = null;
    }


    // interface
    public interface ProfileChangeListener {
        /**
         * Called after a successful update, so the host can refresh whatever shows the profile.
         */
        void onChange();
    }


}
