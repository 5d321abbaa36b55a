/*
 * Drives the display options screen under Robolectric and checks two things after each change: the
 * live sample row, and the values written to the "UserDB" preferences. Each test launches the
 * activity through start, which passes the extras the screen reads. Options that open a popup menu
 * are answered through choose, which acts on the most recently shown popup. So every choose call
 * must come right after the click that opened that popup.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class SettingsDisplayOptionsTest {

    /**
     * The year becomes the "currentYear" extra. The second test passes 1 so that the screen reads
     * the "customTitles1" preference seeded before launch.
     */
    private SettingsDisplayOptions start(int year) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsDisplayOptions.class);
        intent.putExtra("scale", 2f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("market", "google");
        intent.putExtra("currentYear", year);
        return Robolectric.buildActivity(SettingsDisplayOptions.class, intent).setup().get();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    /**
     * Calls the popup's click listener directly with the item looked up by its menu id, so no real
     * menu interaction is needed. Passing an id the popup lacks hands the listener a null item.
     */
    private static void choose(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void changedOptionsAreStoredAndPreviewed() {
        SettingsDisplayOptions a = start(0);
        ((View) a.firstNameSwitch.getParent()).performClick();
        a.studentNumbersSwitch.performClick();
        a.useColorSwitch.performClick();
        a.secondaryDataView.performClick();
        // Item 1 of the secondary data popup is the one stored as "name".
        choose(1);
        ((View) a.dateFormatView.getParent()).performClick();
        // Item 2 of the date format popup is the one stored as "persian".
        choose(2);
        a.scrollViewSwitch.performClick();
        // Turning off the scroll view setting hides the reverse order row, and the stored
        // "reverseOrder" is then expected to be false.
        assertEquals(View.GONE, a.reverseOrderLayout.getVisibility());
        // With student numbers on and first name first off, the preview shows the number and last
        // name, and the secondary data "name" puts the first name in the detail line.
        assertEquals("1. Smith", a.sampleName.getText().toString());
        assertEquals("John", a.sampleDetail.getText().toString());
        // The preferences are read only after the back press, and the screen is expected to finish
        // on it.
        a.onBackPressed();

        SharedPreferences p = prefs();
        // Each default passed to the getter is the opposite of the expected value, so an assertion
        // passes only if the key was actually written.
        assertFalse(p.getBoolean("firstNameFirst", true));
        assertTrue(p.getBoolean("studentNumbers", false));
        assertFalse(p.getBoolean("useColor", true));
        assertEquals("name", p.getString("secondaryData", ""));
        assertEquals("persian", p.getString("dateDisplayFormat", ""));
        assertFalse(p.getBoolean("useScrollView", true));
        assertFalse(p.getBoolean("reverseOrder", true));
        assertTrue(a.isFinishing());
    }

    @Test
    public void customTitlesAreThoseOfTheCurrentYear() {
        // Custom titles are a comma list padded with a blank entry at each end, so splitting gives
        // " ", "Locker", "Bus", " ". Item 3 of the popup maps to stored "custom2", the second real
        // entry, which is "Bus".
        prefs().edit().putString("customTitles1", " ,Locker,Bus, ").commit();
        SettingsDisplayOptions a = start(1);
        a.secondaryDataView.performClick();
        choose(3);
        assertEquals("Bus", a.secondaryDataView.getText().toString());
        assertEquals("Bus", a.sampleDetail.getText().toString());
        assertEquals("custom2", prefs().getString("secondaryData", ""));
    }
}
