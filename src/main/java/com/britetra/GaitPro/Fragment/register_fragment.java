/*
 * Runs a registration form: it reads the profile fields, the gender choice and a license value
 * filled in from a barcode dialog, checks them when the register button is tapped, and sends them
 * with device details through an asynchronous Retrofit call. If the response carries a non-empty
 * token, the login data is stored in the Room database and MainActivity is started. Otherwise a
 * snackbar shows either the server's message or a generic error. Both callbacks call
 * dialogLoading(-1, null) before anything else.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.britetra.GaitPro.Activity.MainActivity;
import com.britetra.GaitPro.Connection.models.login.RegisterModel;
import com.britetra.GaitPro.Connection.models.sys.DeviceModel;
import com.britetra.GaitPro.Connection.network.Provider;
import com.britetra.GaitPro.Connection.network.Service;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.barcode_df;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.Room.AppDatabase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class register_fragment extends Fragment {
    /**
     * Keeps the layout created by onCreateView so that a later call can detach it from its old
     * parent.
     */
    View view;
    private boolean isMale = true;
    private TextView btn_register;
    private PreferenceTools mPreferenceTools;
    private EditText et_firstname;
    private EditText et_lastname;
    private EditText et_institute;
    private EditText et_bio;
    private EditText et_mobile;
    private EditText et_mail;
    private EditText et_password;
    private EditText et_license;
    private RadioGroup mUser_gender;
    private Service mTService;
    private String last_name;
    private String first_name;
    private String password;
    private String mail;
    private String institute;
    private String bio;
    private String mobile;
    private String license;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If a view from an earlier creation is still attached, it is removed from its parent. A
        // fresh layout is inflated right after, so the old view is replaced, not reused.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.fragment_register, container, false);
        } catch (InflateException e) {
            Log.e("BriteTra", "onCreateView: " + e.getMessage());
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("BriteTra", "onActivityResult: here1");
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPreferenceTools = new PreferenceTools(getActivity());
        btn_register = view.findViewById(R.id.btn_register);
        et_firstname = view.findViewById(R.id.et_firstname);
        et_lastname = view.findViewById(R.id.et_lastname);
        et_institute = view.findViewById(R.id.et_institute);
        et_bio = view.findViewById(R.id.et_bio);
        et_mobile = view.findViewById(R.id.et_mobile);
        et_mail = view.findViewById(R.id.et_mail);
        et_password = view.findViewById(R.id.et_password);
        et_license = view.findViewById(R.id.et_license);
        mUser_gender = view.findViewById(R.id.gender);

        // Each tap clears the license field and opens barcode_df. Its callback writes the returned
        // Hash back into the field, so the text is whatever the dialog last delivered.
        et_license.setOnClickListener(v -> {
            et_license.setText("");
            final barcode_df Barcode_dialogFragment = new barcode_df(getContext(), Hash -> {
                Log.e("BriteTra", "onClick: " + Hash);
                et_license.setText(Hash);
            });
            Barcode_dialogFragment.show(getActivity().getSupportFragmentManager(), "barcode_dialogFragment");
        });

        btn_register.setOnClickListener(v -> {
            PreferenceTools.hideKeyboardFrom(getContext(), view);
            first_name = et_firstname.getText().toString();
            last_name = et_lastname.getText().toString();
            mail = et_mail.getText().toString();
            password = et_password.getText().toString();
            institute = et_institute.getText().toString();
            bio = et_bio.getText().toString();
            mobile = et_mobile.getText().toString();
            license = et_license.getText().toString();
            // Only the rd_male button counts as male. Any other choice, or no choice at all, is
            // sent as gender 1, and male is sent as 0.
            isMale = mUser_gender.getCheckedRadioButtonId() == R.id.rd_male;

            // All checks must pass together: first name, last name and institute need at least 2
            // characters, and mobile must be exactly 11 characters and pass validation(…, 7). Mail
            // must be non-empty and pass validation(…, 6), password needs 6 or more characters,
            // and license needs at least 12. Bio is not part of this check.
            if (first_name.length() > 1 && last_name.length() > 1 && institute.length() > 1 &&
                    mobile.length() == 11 && PreferenceTools.validation(mobile, 7) &&
                    !mail.isEmpty() && PreferenceTools.validation(mail, 6) &&
                    !password.isEmpty() && password.length() >= 6 && license.length() >= 12) {

                mPreferenceTools.dialogLoading(8, null);

                registerProcess(first_name, last_name, institute,
                        bio, isMale ? 0 : 1, mobile, mail, password, license);

            } else {
                // Each field that fails its own test is marked with an error. For mobile, the
                // second setError replaces the first: a 10-character number that also fails
                // validation ends up showing err, not the length message.
                String err = getString(R.string.err_fill_form);
                if (first_name.length() < 2) et_firstname.setError(err);
                if (last_name.length() < 2) et_lastname.setError(err);
                if (institute.length() < 2) et_institute.setError(err);
                if (bio.length() < 2) et_bio.setError(err);

                if (password.length() < 6) et_password.setError("Password must be at least 6 characters");

                if (!PreferenceTools.validation(mail, 6)) et_mail.setError(err);

                if (mobile.length() != 11) et_mobile.setError("Mobile number must be 11 characters");
                if (!PreferenceTools.validation(mobile, 7)) et_mobile.setError(err);

                if (license.length() < 2) et_license.setError("Please scan License");

            }
        });
    }

    /**
     * A new Provider is built on every call and its service is kept in mTService. The password is
     * passed in two adjacent argument positions of Register.
     */
    private void registerProcess(final String first_name, String last_name,
                                 String institute_, String Bio, int gender,
                                 String mobile, final String mail,
                                 String password, String license) {

        Provider gaitProProvider = new Provider();
        mTService = gaitProProvider.getTService();

        // The stored DeviceModel supplies the manufacturer, model and device id that are sent with
        // the form.
        DeviceModel device = mPreferenceTools.getDevice();

        Call<RegisterModel> call = mTService.Register(first_name, last_name,
                institute_, Bio, gender, password, password, mobile, mail, license,
                device.getManufacturer(), device.getModel(), device.getDeviceId());
        // enqueue runs the request off the calling thread, and Retrofit delivers the result to one
        // of the two callbacks below.
        call.enqueue(new Callback<RegisterModel>() {
            @Override
            public void onResponse(Call<RegisterModel> call, Response<RegisterModel> response) {
                mPreferenceTools.dialogLoading(-1, null);
                if (response.isSuccessful()) {

                    // A successful HTTP status alone is not enough: login is recorded only when
                    // the body carries a non-empty token.
                    if (!TextUtils.isEmpty(response.body().getToken())) {
                        final AppDatabase db = AppDatabase.getInstance(getActivity());
                        // The stored profile comes from this method's parameters, not from the
                        // fragment's fields.
                        db.sysDao().setLogin(true, response.body().getToken(), first_name,
                                last_name, institute_, Bio, mobile, mail);
                        startActivity(new Intent(getActivity(), MainActivity.class));
                    } else {
                        // A successful response without a token shows the body's error_msg.
                        mPreferenceTools.SnackMSG(response.body().getError_msg(), 1);
                    }

                } else {
                    // A non-successful HTTP status shows a generic API error string.
                    mPreferenceTools.SnackMSG(getString(R.string.network_api_error), 1);
                }
            }

            @Override
            public void onFailure(Call<RegisterModel> call, Throwable t) {
                // onFailure covers requests that got no HTTP response, and the internet error text
                // is shown.
                mPreferenceTools.dialogLoading(-1, null);
                mPreferenceTools.SnackMSG(getString(R.string.network_internet_error), 1);
            }
        });

    }
}
