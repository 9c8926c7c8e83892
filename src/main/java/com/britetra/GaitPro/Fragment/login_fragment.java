/*
 * Runs the login screen: it checks the entered mail and password, then posts them with the phone's
 * manufacturer, model and id through Retrofit. A response with a token is stored as the logged-in
 * profile in the Room sys table, and MainActivity is started. If a different mail is already
 * stored, a remove_df dialog is shown instead of logging in. The register button swaps in
 * register_fragment on the back stack. The pending call is kept in mCall so onDestroy can cancel
 * it, and onFailure stays silent for cancelled calls.
 */
package com.britetra.GaitPro.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.britetra.GaitPro.Activity.MainActivity;
import com.britetra.GaitPro.Connection.models.login.LoginModel;
import com.britetra.GaitPro.Connection.models.sys.DeviceModel;
import com.britetra.GaitPro.Connection.network.Provider;
import com.britetra.GaitPro.Connection.network.Service;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.remove_df;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.Room.AppDatabase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class login_fragment extends Fragment {


    View view;
    private Service mTService;
    private Call<LoginModel> mCall;
    private TextView btn_login;
    private LinearLayout btn_register;
    private EditText et_mail, et_password;
    private PreferenceTools mPref;
    private  AppDatabase db;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier call is detached from its old parent. If inflation fails,
        // the error is logged and the earlier view, or null, is returned.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.fragment_login, container, false);
        } catch (InflateException e) {
            Log.e("ExampleLab", "onCreateView: " + e.getMessage());
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPref = new PreferenceTools(getContext());
        db = AppDatabase.getInstance(getContext());
        initViews();
    }

    private void initViews() {
        et_mail = view.findViewById(R.id.et_mail);
        et_password = view.findViewById(R.id.et_password);
        btn_register = view.findViewById(R.id.btn_register);
        btn_login = view.findViewById(R.id.btn_login);

        btn_register.setOnClickListener(v -> {
            FragmentManager fm = getFragmentManager();
            fm.beginTransaction().replace(R.id.fm_body, new register_fragment())
                    .addToBackStack("register").commit();
        });

        btn_login.setOnClickListener(v -> {

            PreferenceTools.hideKeyboardFrom(getContext(), view);
            String mail = et_mail.getText().toString();
            String password = et_password.getText().toString();
            // The mail must be non-empty and pass validation type 6, and the password must have at
            // least 4 characters; "abc" is rejected.
            if (!mail.isEmpty() && PreferenceTools.validation(mail, 6)
                    && !password.isEmpty() && password.length() >= 4) {
                // A stored mail that is non-empty and differs from the entered one blocks login.
                // Confirming the dialog only clears the stored login, so the user must tap login
                // again. A null, empty or equal stored mail goes straight to loginProcess.
                if (db.sysDao().getMail() != null &&
                        !db.sysDao().getMail().isEmpty() &&
                        !mail.equals(db.sysDao().getMail())) {

                    remove_df fm_removeRecord = new remove_df(
                            getContext(),
                            7, 0, () -> {
                        db.sysDao().setLogin(false, "", "", "", "", "", "", "");
                    });
                    fm_removeRecord.show(getActivity().getSupportFragmentManager(), "remove_dialogFragment");
                } else {
                    mPref.dialogLoading(8, null);
                    loginProcess(mail, password);
                }
            } else {
                // Each failing field gets its own error, so both can be marked at once.
                String err = getString(R.string.err_fill_form);
                if (et_password.length() < 4)
                    et_password.setError(err);

                if (!PreferenceTools.validation(mail, 6))
                    et_mail.setError(err);
            }
        });
    }

    private void loginProcess(String mail, String password) {
        Provider gaitProProvider = new Provider();
        mTService = gaitProProvider.getTService();

        DeviceModel device = mPref.getDevice();
        mCall = mTService.Login(
                mail, password,
                device.getManufacturer(), device.getModel(), device.getDeviceId());

        mCall.enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                // The loading dialog is closed on any HTTP response, before the result is checked.
                mPref.dialogLoading(-1, null);
                if (response.isSuccessful()) {
                    // Success requires a non-empty token; a body without one shows the server's
                    // error message. The mail is set on the model because the stored profile takes
                    // it from there.
                    if (!TextUtils.isEmpty(response.body().getToken())) {
                        LoginModel data = response.body();
                        data.setMail(mail);
                        db.sysDao().setLogin(true,
                                data.getToken(),
                                data.getFirstName(),
                                data.getLastName(),
                                data.getInstitute(),
                                data.getBio(),
                                data.getMobile_number(), data.getMail());
                        // Intent goto MainActivity
                        startActivity(new Intent(getActivity(), MainActivity.class));
                    } else
                        mPref.SnackMSG(response.body().getError_msg(), 1);
                } else
                    mPref.SnackMSG(getString(R.string.network_api_error), 1);
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                // Calls cancelled in onDestroy skip the dialog and the snackbar.
                if (!call.isCanceled()) {
                    mPref.dialogLoading(-1, null);
                    mPref.SnackMSG(getString(R.string.network_internet_error), 1);
                }
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A login still on its way is cancelled, so its answer reaches no detached fragment.
        if (mCall != null) mCall.cancel();
        // Any open loading dialog is closed together with the fragment.
        if (mPref != null) mPref.dialogLoading(-1, null);
    }


}
