/*
 * Bottom sheet that collects a user's type, gender, names, weight and height, writes a userEntity
 * through Room, then tells the ItemClickListener and closes. Two spinners set one-element boolean
 * arrays that the save click reads. The click validates the text fields and builds the user with a
 * fixed birth date chosen by the app's calendar setting. When the sheet was built with a nonzero
 * userId, the entity gets that id before addUser.
 */
package com.britetra.GaitPro.Fragment.DF_BottomSheet;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.Adapter.SpinnerAdapter;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.Constant;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.userEntity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.util.Calendar;

// Category >> sheet to crate User
public class addUser_df extends BottomSheetDialogFragment {

    public static final String TAG = "addUser_dialogFragment";

    private ItemClickListener mListener;

    private Context mContext;

    /**
     * Read from the application when the sheet is built; it picks which calendar the fixed birth
     * date is computed in.
     */
    private boolean isJalali;

    private AppDatabase db;
    /**
     * Zero means a new user; any other value is set as the entity's id before saving.
     */
    private int userId;

    public addUser_df(Context context, int userId, ItemClickListener listener) {
        this.mListener = listener;
        this.mContext = context;
        this.isJalali = BSN_Application.isJalali();
        this.userId = userId;
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public addUser_df() {
        this(null, 0, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // its context, values and listener are not kept across re-creation, so it closes
        if (savedInstanceState != null)
            dismiss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_add_user, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        db = AppDatabase.getInstance(mContext);

        Spinner user_type = view.findViewById(R.id.user_type);
        Spinner user_gender = view.findViewById(R.id.user_gender);
        EditText et_firstname = view.findViewById(R.id.et_firstname);
        EditText et_lastname = view.findViewById(R.id.et_lastname);
        EditText et_weight = view.findViewById(R.id.et_weight);
        EditText et_height = view.findViewById(R.id.et_height);

        // One-element arrays let the listeners change values that the click lambda reads, since
        // Java only lets lambdas and inner classes capture effectively final locals.
        final boolean[] isAthlete = new boolean[1];
        final boolean[] isMale = new boolean[1];

        AdapterView.OnItemSelectedListener mUser_type = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 means athlete, saved as type 0; any other position is saved as 1.
                isAthlete[0] = position == 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        AdapterView.OnItemSelectedListener mUser_gender = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 means male, saved as gender 0; any other position is saved as 1.
                isMale[0] = position == 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        // The flags start false. Until a selection callback runs, a save writes type 1 and gender
        // 1.
        user_type.setOnItemSelectedListener(mUser_type);
        user_type.setAdapter(new SpinnerAdapter(getContext(), Constant.USER_TYPE_ICONS, getResources().getStringArray(R.array.userType)));

        user_gender.setOnItemSelectedListener(mUser_gender);
        user_gender.setAdapter(new SpinnerAdapter(getContext(), Constant.GENDER_ICONS, getResources().getStringArray(R.array.gender)));

        // Save User Button
        view.findViewById(R.id.btn).setOnClickListener(vw -> {
            // validate form
            if (et_firstname.length() > 1 && et_lastname.length() > 1 && et_weight.length() > 1 && TextUtils.isDigitsOnly(et_weight.getText().toString()) && et_height.length() > 1 && TextUtils.isDigitsOnly(et_height.getText().toString())) {
                long birth;
                if (isJalali) {
                    PersianCalendar mPersianCalendar = new PersianCalendar();
                    mPersianCalendar.setPersianDate(1360, 1, 1);
                    birth = mPersianCalendar.getTimeInMillis();
                } else {
                    Calendar calendar = Calendar.getInstance();
                    // In java.util.Calendar month 0 is January, and only year, month and day are
                    // set, so the current time of day stays in the result.
                    calendar.set(1980, 0, 1);
                    birth = calendar.getTimeInMillis();
                }

                userEntity user = new userEntity();
                // parseInt receives digit-only text of two or more characters, as checked above.
                user.newUser(isAthlete[0] ? 0 : 1, isMale[0] ? 0 : 1, et_firstname.getText().toString(), et_lastname.getText().toString(), birth, Integer.parseInt(et_weight.getText().toString()), Integer.parseInt(et_height.getText().toString()), null, null);
                if (userId != 0) {
                    user.setId(userId);
                }
                // With a nonzero userId the entity carries that id; how addUser treats an existing
                // id is decided by the DAO.
                db.userDao().addUser(user);
                if (mListener != null) {
                    mListener.onCreated();
                }
                dismiss();
            } else {
                // Each failing field gets its own error mark, using the same limits as the check
                // above.
                String err = getString(R.string.err_fill_form);
                if (et_firstname.length() < 2) {
                    et_firstname.setError(err);
                }
                if (et_lastname.length() < 2) {
                    et_lastname.setError(err);
                }
                if (et_height.length() <= 1 || !TextUtils.isDigitsOnly(et_height.getText().toString())) {
                    et_height.setError(err);
                }
                if (et_weight.length() <= 1 || !TextUtils.isDigitsOnly(et_weight.getText().toString())) {
                    et_weight.setError(err);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // After detach the save path skips the callback because of its null check.
        mListener = null;
    }

    public interface ItemClickListener {
        void onCreated();
    }
}
