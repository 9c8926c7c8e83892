/*
 * Lets the user pick a birth date as a bottom sheet, using either a Persian (Jalali) picker or a
 * Gregorian picker, chosen by the app-wide setting read at construction. Both pickers are in the
 * layout. onViewCreated shows one of them, limits it to a 100-year range that ends three years
 * before today, and preloads the given date or a fixed default. Save turns the chosen date into
 * epoch milliseconds, passes it to the listener and closes the sheet. A system-recreated instance
 * closes in onCreate because the no-argument constructor supplies no context, date or listener.
 */
package com.britetra.GaitPro.Fragment.DF_BottomSheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.Jalali;
import com.britetra.GaitPro.Utility.PersianDatePicker;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.util.Calendar;

public class birthday_df extends BottomSheetDialogFragment {
    public static final String TAG = "birthday_dialogFragment";
    private ItemClickListener mListener;
    private Context mContext;
    /**
     * Read once in the constructor, so a change to the setting while the sheet is open does not
     * switch pickers.
     */
    private boolean isJalali;
    /**
     * Epoch milliseconds of the starting date; 0 or less means none was given. After save it holds
     * the chosen date.
     */
    private long birthdayLong = 0;

    // constructor
    public birthday_df(Context mContext, long birthdayLong, ItemClickListener Listener) {
        this.mListener = Listener;
        this.mContext = mContext;
        this.isJalali = BSN_Application.isJalali();
        this.birthdayLong = birthdayLong;
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public birthday_df() {
        this(null, 0, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // its context, values and listener are not kept across re-creation, so it closes
        if (savedInstanceState != null)
            dismiss();
    }

    public interface ItemClickListener {
        /**
         * The birthday arrives as epoch milliseconds.
         */
        void onSelect(long birthday);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_birthday, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PersianDatePicker mJalali = view.findViewById(R.id.yearJalali);
        DatePicker mGregorian = view.findViewById(R.id.yearGregorian);

        if (isJalali) {
            mJalali.setBackgroundColor(getResources().getColor(R.color.transparent));
            PersianCalendar mPersianCalendar = new PersianCalendar();
            // For example, if the current Persian year is 1403, the picker allows 1300 through
            // 1400.
            int maxYear = mPersianCalendar.getPersianYear() - 3;
            mJalali.setMaxYear(maxYear);
            mJalali.setMinYear(maxYear - 100);
            mJalali.setVisibility(View.VISIBLE);
            mGregorian.setVisibility(View.GONE);

            if (birthdayLong > 0) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(birthdayLong);
                // Calendar.MONTH is zero-based, with January as 0, and is passed to Jalali
                // unchanged.
                Jalali jc = new Jalali(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
                mPersianCalendar.setPersianDate(jc.getIranianYear(), jc.getIranianMonth(), jc.getIranianDay());
            } else {
                // The default Persian date used when no birthday was passed in.
                mPersianCalendar.setPersianDate(1360, 1, 1);
            }
            mJalali.setDisplayPersianDate(mPersianCalendar);

        } else {
            Calendar c = Calendar.getInstance();
            // The same Calendar steps back from today: 3 years back for the maximum, then 100 more
            // for the minimum. If today is year Y, the range runs from Y-103 to Y-3 on today's
            // month and day.
            c.add(Calendar.YEAR, -3);
            mGregorian.setMaxDate(c.getTimeInMillis());
            c.add(Calendar.YEAR, -100);
            mGregorian.setMinDate(c.getTimeInMillis());
            mGregorian.setVisibility(View.VISIBLE);
            mJalali.setVisibility(View.GONE);

            if (birthdayLong > 0) {
                // Reusing c is fine because the picker has already taken the max and min values.
                c.setTimeInMillis(birthdayLong);
                mGregorian.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
            } else {
                // DatePicker months are zero-based, so 0 is January.
                mGregorian.updateDate(1980, 0, 1);
            }
        }

        view.findViewById(R.id.btn_save).setOnClickListener(view1 -> {
            if (isJalali) {
                // The Jalali picker gives back a Date, which is turned into epoch milliseconds.
                birthdayLong = mJalali.getDisplayDate().getTime();
            } else {
                Calendar c = Calendar.getInstance();
                // set() changes only year, month and day, so the result keeps the current time of
                // day from getInstance().
                c.set(mGregorian.getYear(), mGregorian.getMonth(), mGregorian.getDayOfMonth());
                birthdayLong = c.getTimeInMillis();
            }
            if (mListener != null) {
                mListener.onSelect(birthdayLong);
            }
            dismiss();
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a late click after detach does not reach the old host.
        mListener = null;
    }

}
