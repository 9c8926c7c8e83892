package com.britetra.GaitPro.Utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Jalali takes the month as java.util.Calendar gives it (0 = January). */
public class JalaliTest {

    @Test
    public void gregorianToJalaliText() {
        assertEquals("1402/01/01", new Jalali(2023, 2, 21).getJalali_date()); // Nowruz 1402
        assertEquals("1403/12/30", new Jalali(2025, 2, 20).getJalali_date()); // 1403 is a leap year
        assertEquals("1378/10/11", new Jalali(2000, 0, 1).getJalali_date());
    }
}
