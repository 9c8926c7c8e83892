package com.britetra.GaitPro.Utility;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;

import java.util.Locale;

/**
 * A Gregorian date in the Jalali (Iranian) calendar. The month is taken as java.util.Calendar gives it,
 * zero-based (0 is January); the Iranian month is 1 (Farvardin) to 12 (Esfand).
 */
public class Jalali {

    private final int iranianYear;
    private final int iranianMonth;
    private final int iranianDay;

    public Jalali(int year, int month, int day) {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Calendar gregorian = Calendar.getInstance(utc, ULocale.ROOT);
        // Clears the milliseconds and the other fields left over from the current time.
        gregorian.clear();
        // Noon keeps the instant well inside the day, so the Persian calendar in the same zone
        // lands on the same civil day. An out-of-range day rolls into the next month because the
        // calendar is lenient.
        gregorian.set(year, month, day, 12, 0, 0);
        Calendar persian = Calendar.getInstance(utc, new ULocale("fa_IR@calendar=persian"));
        persian.setTimeInMillis(gregorian.getTimeInMillis());
        // EXTENDED_YEAR is a plain signed year number that is not tied to an era.
        iranianYear = persian.get(Calendar.EXTENDED_YEAR);
        // ICU months are zero-based, so adding 1 gives 1 to 12.
        iranianMonth = persian.get(Calendar.MONTH) + 1;
        iranianDay = persian.get(Calendar.DAY_OF_MONTH);
    }

    public int getIranianYear() {
        return iranianYear;
    }

    public int getIranianMonth() {
        return iranianMonth;
    }

    public int getIranianDay() {
        return iranianDay;
    }

    /** yyyy/MM/dd, like the Gregorian dates PreferenceTools shows. */
    public String getJalali_date() {
        // For example, year 1400, month 1, day 5 gives "1400/01/05".
        return String.format(Locale.US, "%04d/%02d/%02d", iranianYear, iranianMonth, iranianDay);
    }
}
