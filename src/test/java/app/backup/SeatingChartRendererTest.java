/*
 * Checks how the renderer turns a timestamp into day, month and weekday text under the calendar
 * named by the "dateDisplayFormat" preference: Gregorian when it is unset, then Persian, Islamic
 * and Hebrew. Each test sets the preference through format before asking, and the later calls in
 * that test follow the new value.
 */
package app.backup;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class SeatingChartRendererTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SeatingChartRenderer renderer = new SeatingChartRenderer();

    /**
     * Builds local noon on the given Gregorian date. The month argument is one-based and is
     * shifted because GregorianCalendar counts months from zero; noon keeps the instant well
     * inside the day.
     */
    private static long day(int year, int month, int dayOfMonth) {
        return new GregorianCalendar(year, month - 1, dayOfMonth, 12, 0).getTimeInMillis();
    }

    private void format(String name) {
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit().putString("dateDisplayFormat", name).commit();
    }

    @Test
    public void westernDatesByDefault() {
        long t = day(2024, 3, 20);
        assertEquals("20", renderer.getDayOfMonth(context, t));
        // Under the default calendar the month index is zero-based, so March gives 2.
        assertEquals(2, renderer.getMonthIndex(context, t));
        assertEquals("Wed", renderer.getDayOfWeekName(context, t));
        assertEquals("Mar", renderer.getMonthName(context, t));
    }

    @Test
    public void persianDatesAcrossTheNewYear() {
        format("persian");
        // 20 March 2024 is 1 Farvardin 1403, after 29 Esfand 1402; 1403 is a leap year, so
        // 20 March 2025 is 30 Esfand.
        assertEquals("1", renderer.getDayOfMonth(context, day(2024, 3, 20)));
        assertEquals("Farvardin", renderer.getMonthName(context, day(2024, 3, 20)));
        assertEquals("29", renderer.getDayOfMonth(context, day(2024, 3, 19)));
        assertEquals("30", renderer.getDayOfMonth(context, day(2025, 3, 20)));
        // The Persian index is one-based, unlike the default: Esfand, the last month, gives 12,
        // and Mehr below gives 7.
        assertEquals(12, renderer.getMonthIndex(context, day(2025, 3, 20)));
        assertEquals("1", renderer.getDayOfMonth(context, day(2025, 3, 21)));
        // 22 September 2024 is 1 Mehr 1403, the first 30-day month; 16 December 2026 is 25 Azar.
        assertEquals("1", renderer.getDayOfMonth(context, day(2024, 9, 22)));
        assertEquals(7, renderer.getMonthIndex(context, day(2024, 9, 22)));
        assertEquals("25", renderer.getDayOfMonth(context, day(2026, 12, 16)));
        assertEquals("Azar", renderer.getMonthName(context, day(2026, 12, 16)));
        // 23 March 2024 is a Saturday; the expected weekday name is in Persian script, while the
        // Persian month names above are transliterated.
        assertEquals("شنبه", renderer.getDayOfWeekName(context, day(2024, 3, 23)));
    }

    @Test
    public void islamicAndHebrewNames() {
        format("islamic");
        // 11 March 2024 is 1 Ramadan 1445, a Monday.
        assertEquals("1", renderer.getDayOfMonth(context, day(2024, 3, 11)));
        assertEquals("Ramadan", renderer.getMonthName(context, day(2024, 3, 11)));
        assertEquals("al-Ithnayn", renderer.getDayOfWeekName(context, day(2024, 3, 11)));
        format("hebrew");
        // 3 October 2024 is 1 Tishrei 5785, a Thursday.
        assertEquals("Tishrei", renderer.getMonthName(context, day(2024, 10, 3)));
        assertEquals("Chamishi", renderer.getDayOfWeekName(context, day(2024, 10, 3)));
    }
}
