/*
 * A horizontal layout of three number wheels for year, month and day in the Persian calendar. The
 * constructor sets the year range to the hundred years ending at the current Persian year. Each
 * change of year or month, and each range or date setter, recomputes how many days the day wheel
 * offers. setDisplayPersianDate and getDisplayDate convert between the wheels and a
 * PersianCalendar or a Date.
 */
package com.britetra.GaitPro.Utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.util.Date;

/**
 * Date picker in the Persian (Jalali) calendar: year, month and day wheels, side by side.
 */
public class PersianDatePicker extends LinearLayout {

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    public PersianDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearPicker = addPicker(context);
        monthPicker = addPicker(context);
        dayPicker = addPicker(context);
        // Default range: a current year Y gives Y-100 to Y and starts on Y. setMinYear and
        // setMaxYear can change it later.
        int year = new PersianCalendar().getPersianYear();
        yearPicker.setMinValue(year - 100);
        yearPicker.setMaxValue(year);
        yearPicker.setValue(year);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        dayPicker.setMinValue(1);
        // Sets the day maximum for the starting month before any listener exists.
        updateDayRange();
        // Year and month both affect the day count: the month chooses 31, 30 or the Esfand rule,
        // and the year decides whether Esfand is a leap month. The day wheel gets no listener
        // because its value never changes the range.
        NumberPicker.OnValueChangeListener onChange = (picker, oldVal, newVal) -> updateDayRange();
        yearPicker.setOnValueChangedListener(onChange);
        monthPicker.setOnValueChangedListener(onChange);
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        // Without wrapping, scrolling past the last value stops there instead of jumping back to
        // the first.
        picker.setWrapSelectorWheel(false);
        // Width 0 with weight 1 splits the row into three equal columns.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    /** Months 1-6 have 31 days, 7-11 have 30, Esfand 29 or 30 in a leap year. */
    private void updateDayRange() {
        int month = monthPicker.getValue();
        int days;
        if (month <= 6) {
            days = 31;
        } else if (month <= 11) {
            days = 30;
        } else {
            // Only Esfand needs the year, so the calendar is built just for month 12. A leap year
            // gives 30 days, any other year 29.
            PersianCalendar c = new PersianCalendar();
            c.setPersianDate(yearPicker.getValue(), 1, 1);
            days = c.isPersianLeapYear() ? 30 : 29;
        }
        // When the maximum drops below the current day, NumberPicker clamps the day; for example,
        // day 31 becomes 30 on moving to month 7.
        dayPicker.setMaxValue(days);
    }

    public void setMaxYear(int maxYear) {
        yearPicker.setMaxValue(maxYear);
        // The year wheel may have clamped its value to the new bound, so the day range is
        // recomputed.
        updateDayRange();
    }

    public void setMinYear(int minYear) {
        yearPicker.setMinValue(minYear);
        updateDayRange();
    }

    /** Shows the date; a year outside the allowed range is clamped by the year wheel. */
    public void setDisplayPersianDate(PersianCalendar date) {
        yearPicker.setValue(date.getPersianYear());
        monthPicker.setValue(date.getPersianMonth());
        // The day range must match the new month before the day is set; otherwise a 31 could be
        // clamped to the previous month's maximum.
        updateDayRange();
        dayPicker.setValue(date.getPersianDay());
    }

    /** The shown Persian date, at the current time of day. */
    public Date getDisplayDate() {
        // A fresh calendar carries the current time, and only its date part is replaced.
        PersianCalendar c = new PersianCalendar();
        c.setPersianDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
        return c.getTime();
    }
}
