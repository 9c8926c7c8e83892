// Stand-in for ir.hamsaa.persiandatepicker.util.PersianCalendar of a Persian date picker library (not served
// by any registry): a GregorianCalendar that reads and sets its date in the Persian (Jalali) calendar.
// The calendar arithmetic is ICU4J's persian calendar.
package ir.hamsaa.persiandatepicker.util;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;

import java.util.GregorianCalendar;

public class PersianCalendar extends GregorianCalendar {

    /** Now, in the default time zone. */
    public PersianCalendar() {
        super();
    }

    private Calendar persian() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(getTimeZone().getID()),
                new ULocale("fa_IR@calendar=persian"));
        c.setTimeInMillis(getTimeInMillis());
        return c;
    }

    public int getPersianYear() {
        return persian().get(Calendar.EXTENDED_YEAR);
    }

    /** 1 (Farvardin) to 12 (Esfand). */
    public int getPersianMonth() {
        return persian().get(Calendar.MONTH) + 1;
    }

    public int getPersianDay() {
        return persian().get(Calendar.DAY_OF_MONTH);
    }

    /** Whether Esfand of this date's Persian year has 30 days. */
    public boolean isPersianLeapYear() {
        Calendar c = persian();
        c.set(Calendar.MONTH, 11);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH) == 30;
    }

    /** Moves to the given Persian date (month 1 to 12), keeping the time of day. */
    public void setPersianDate(int persianYear, int persianMonth, int persianDay) {
        Calendar c = persian();
        c.set(Calendar.EXTENDED_YEAR, persianYear);
        c.set(Calendar.MONTH, persianMonth - 1);
        c.set(Calendar.DAY_OF_MONTH, persianDay);
        setTimeInMillis(c.getTimeInMillis());
    }
}
