/*
 * Converts a Gregorian date into a Persian year, month and day, plus a weekday name. The
 * constructor turns the date into a Julian day number and asks leapInfo for the March day on which
 * the Persian year starting in that Gregorian year begins. It then counts the days from that start
 * to get the month and day, which the getters return.
 */
package calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A date in the Persian (Solar Hijri) calendar, converted from a Gregorian date with the
 * arithmetic of the 2820-year leap cycle broken at the known breaks of the astronomical calendar.
 */
public class PersianCalendar {
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};
    private static final String[] DAY_NAMES = {"یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه",
            "پنجشنبه", "جمعه", "شنبه"};

    private final int year;
    private final int month;
    private final int day;
    private final int dayOfWeek;

    public PersianCalendar(GregorianCalendar gregorian) {
        int jdn = julianDay(gregorian.get(Calendar.YEAR), gregorian.get(Calendar.MONTH) + 1,
                gregorian.get(Calendar.DAY_OF_MONTH));
        dayOfWeek = gregorian.get(Calendar.DAY_OF_WEEK);
        int gy = gregorian.get(Calendar.YEAR);
        // The Persian year whose 1 Farvardin falls in March of gy; a date before that day belongs
        // to the year before, handled below.
        int jy = gy - 621;
        int[] r = leapInfo(jy);
        int farvardin1 = julianDay(gy, 3, r[1]);
        int k = jdn - farvardin1;
        // Before 1 Farvardin the date is counted from month 7 of the previous year: k = -1 becomes
        // 178, giving month 12, day 29, or 179 and day 30 when r[0] is 1.
        if (k < 0) {
            jy -= 1;
            k += 179;
            if (r[0] == 1) {
                k += 1;
            }
        } else if (k <= 185) {
            year = jy;
            month = 1 + k / 31;
            day = (k % 31) + 1;
            return;
        } else {
            // From day 186 on, months have 30 days: k = 186 becomes 0, so month 7, day 1.
            k -= 186;
        }
        year = jy;
        month = 7 + k / 30;
        day = (k % 30) + 1;
    }

    /** Returns {years since the last leap year (0 for a leap year), the March day of 1 Farvardin}. */
    private static int[] leapInfo(int jy) {
        int gy = jy + 621;
        int leapJ = -14;
        int jp = BREAKS[0];
        int jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (jy < jm) {
                break;
            }
            // Each full span between breaks adds 8 leap years per 33 years, plus one per 4 of the
            // remaining years.
            leapJ += jump / 33 * 8 + (jump % 33) / 4;
            jp = jm;
        }
        int n = jy - jp;
        leapJ += n / 33 * 8 + ((n % 33) + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) {
            leapJ += 1;
        }
        // Gregorian leap days counted from the same base, so march is day 20 shifted by the
        // difference of the two counts.
        int leapG = gy / 4 - ((gy / 100 + 1) * 3) / 4 - 150;
        int march = 20 + leapJ - leapG;
        if (jump - n < 6) {
            n = n - jump + (jump + 4) / 33 * 33;
        }
        // Position in the 33-year cycle modulo 4: n = 0 gives 0, and n = 32 gives -1, which
        // becomes 4 below.
        int leap = ((((n + 1) % 33) - 1) % 4);
        if (leap == -1) {
            leap = 4;
        }
        return new int[]{leap, march};
    }

    private static int julianDay(int gy, int gm, int gd) {
        // Julian day number formula; a is 1 for January and February, so they count as months of
        // the year before and the year starts in March.
        int a = (14 - gm) / 12;
        int y = gy + 4800 - a;
        int m = gm + 12 * a - 3;
        return gd + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }

    /** The month, 1 for Farvardin to 12 for Esfand. */
    public int getMonthIndex() {
        return month;
    }

    public int getDayOfMonth() {
        return day;
    }

    public String getDayOfWeekName() {
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the names are in that
        // order.
        return DAY_NAMES[dayOfWeek - 1];
    }
}
