/*
 * Checks that each row of the Settings2 hub starts the right settings screen with exactly the
 * extras that screen reads. open() starts the hub with scale 2, a phone device type, a market, and
 * year 1, term 2. tapRow finds a row by its visible title, clicks the title's grandparent view and
 * takes the Intent the activity started; assertOpens then compares the target class, the full set
 * of extra keys and each value against what open() passed. A second test checks that the Amazon
 * market hides the sign-in row but keeps the cloud account row.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class Settings2Test {

    /** Started as the main screen's settings menu starts it. */
    private static Settings2 open(String market) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Settings2.class);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("market", market);
        // Year 1 and term 2 are nonzero, so a value the hub copies through can't be mistaken for a
        // zero.
        intent.putExtra("currentYear", 1);
        intent.putExtra("currentTerm", 2);
        return Robolectric.buildActivity(Settings2.class, intent).setup().get();
    }

    /**
     * Depth-first search for a TextView whose text equals text exactly; null when none matches,
     * which the Amazon test relies on.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row titled title and returns the Intent it started. */
    private static Intent tapRow(Settings2 activity, String title) {
        TextView titleView = findText(activity.getWindow().getDecorView(), title);
        ((View) titleView.getParent().getParent()).performClick();
        // Each call takes the next started Intent, so rows are checked one at a time in the order
        // tapped.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Resolves the title string resource and delegates, so rows whose title is a literal can use
     * the String overload directly.
     */
    private static void assertOpens(Settings2 activity, int title, Class<? extends Activity> screen, String... extras) {
        assertOpens(activity, activity.getString(title), screen, extras);
    }

    /** The row opens the screen with just the extras that screen reads, holding the hub's values. */
    private static void assertOpens(Settings2 activity, String title, Class<? extends Activity> screen, String... extras) {
        Intent intent = tapRow(activity, title);
        // The row title is the failure message, so a failure names the row.
        assertEquals(title, screen.getName(), intent.getComponent().getClassName());
        Bundle bundle = intent.getExtras();
        // Comparing sorted key sets fails on an extra the screen doesn't read as well as on a
        // missing one; Set.of throws if the same key is listed twice.
        assertEquals(title, new TreeSet<>(Set.of(extras)), new TreeSet<>(bundle.keySet()));
        // Each listed key must carry the value open() gave the hub; fontSize, never passed in,
        // must arrive as 12.
        for (String key : extras) {
            Object value = bundle.get(key);
            switch (key) {
                // The scale extra is unboxed from Float and compared with no tolerance.
                case "scale": assertEquals(2.0f, (Float) value, 0f); break;
                case "deviceType": assertEquals("phone", value); break;
                // Every assertOpens call runs on a hub opened with "Google", so the expected
                // market is fixed.
                case "market": assertEquals("Google", value); break;
                case "currentYear": assertEquals(1, value); break;
                case "currentTerm": assertEquals(2, value); break;
                case "fontSize": assertEquals(12, value); break;
                // A key without a case here fails outright, so a new extra needs both a case and a
                // listing.
                default: throw new AssertionError(key);
            }
        }
    }

    @Test
    public void eachRowOpensItsScreenWithTheExtrasItReads() {
        Settings2 activity = open("Google");
        assertEquals(activity.getString(R.string.settings), activity.getSupportActionBar().getTitle().toString());

        assertOpens(activity, R.string.subscription, SettingsSubscription.class, "scale", "fontSize", "deviceType", "market");
        assertOpens(activity, R.string.backup_restore, SettingsBackupRestore.class, "scale", "deviceType", "currentYear", "market");
        assertOpens(activity, R.string.csv_export_year, SettingsCSVExport.class, "scale", "deviceType", "market", "currentYear", "currentTerm");
        assertOpens(activity, R.string.info, SettingsFolderStats.class, "scale", "deviceType");
        assertOpens(activity, R.string.security_options, SettingsSecurity.class, "scale", "deviceType");
        assertOpens(activity, R.string.display_options, SettingsDisplayOptions.class, "scale", "deviceType", "market", "currentYear");
        assertOpens(activity, R.string.rename_term_years, SettingsTermNames.class, "scale", "deviceType", "currentYear");
        assertOpens(activity, R.string.attendance, SettingsAttendance.class, "scale", "deviceType");
        assertOpens(activity, R.string.grades_symbols, SettingsGradeSymbols.class, "scale", "deviceType");
        assertOpens(activity, R.string.pdf_header, SettingsPDFHeader.class, "scale");
        assertOpens(activity, R.string.quick_notes, SettingsQuickNotes.class, "scale", "deviceType");
        assertOpens(activity, R.string.advisors, SettingsAdvisors.class, "scale", "deviceType");
        assertOpens(activity, R.string.random_tab_options, SettingsRandomOptions.class, "scale", "deviceType", "market");
        // This row's title is a literal string rather than a resource.
        assertOpens(activity, "Google Classroom", SettingsGoogleClassroom.class, "scale", "deviceType");
        assertOpens(activity, R.string.bulk_email_options, SettingsBulkEmailOptions.class, "scale", "deviceType", "market");
        assertOpens(activity, R.string.cloud_account, SettingsCloudAccount.class, "scale", "deviceType", "market");
        // Sign-in receives only scale and market.
        assertOpens(activity, R.string.sign_in, SettingsSignIn.class, "scale", "market");
        assertOpens(activity, R.string.social_media, SocialMedia.class, "market", "deviceType");
        assertOpens(activity, R.string.other_apps, OtherApps.class, "market", "deviceType");
    }

    @Test
    public void signInIsOfferedOnlyInTheGoogleMarket() {
        Settings2 amazon = open("Amazon");
        // With the Amazon market there is no sign-in row, so findText returns null for its title.
        assertNull(findText(amazon.getWindow().getDecorView(), amazon.getString(R.string.sign_in)));
        assertNotNull(findText(amazon.getWindow().getDecorView(), amazon.getString(R.string.cloud_account)));
    }
}
