package com.britetra.GaitPro.Utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The app's Jalali date text, as PreferenceTools.showDate gives it when the preference asks for Jalali. */
public class JalaliTest {

    private static long at(int year, int month, int day) {
        // Month is zero-based, so Calendar.MARCH is 2. The fixed 09:05 local time prints as "9:5"
        // when time is asked for, with no zero padding.
        return new GregorianCalendar(year, month, day, 9, 5).getTimeInMillis();
    }

    @Test
    public void gregorianToJalaliText() {
        assertEquals("1402/01/01", PreferenceTools.showDate(at(2023, Calendar.MARCH, 21), true, true, false)); // Nowruz 1402
        assertEquals("1403/12/30", PreferenceTools.showDate(at(2025, Calendar.MARCH, 20), true, true, false)); // 1403 is a leap year
        assertEquals("78/10/11 - 9:5", PreferenceTools.showDate(at(2000, Calendar.JANUARY, 1), true, false, true));
        // With the first flag false, the same day stays Gregorian.
        assertEquals("2000/01/01", PreferenceTools.showDate(at(2000, Calendar.JANUARY, 1), false, true, false));
    }
}
