/*
 * Drives the term-names settings screen under Robolectric and checks what it writes to the UserDB
 * shared preferences. Each test starts the activity through start, then clicks views the activity
 * exposes as fields. typeAndConfirm fills the newest dialog's first text field and presses its
 * positive button, then idles the main looper so the click's posted work has run before the
 * asserts read the preferences. Stored lists are comma-separated with a blank entry at each end,
 * and a comma typed inside a name is stored as "*!" so it does not split the list.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.button.MaterialButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTermNamesTest {

    /**
     * Builds the activity and runs setup (create, start, resume), so its views exist when it
     * returns. The year extra picks which year's names and term count the screen loads; year 1
     * here reads and writes the keys ending in 1, such as termNames1 and visibleTerms1.
     */
    private SettingsTermNames start(int year) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsTermNames.class);
        intent.putExtra("scale", 2f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("currentYear", year);
        return Robolectric.buildActivity(SettingsTermNames.class, intent).setup().get();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    /**
     * Depth-first search that returns the first EditText in the tree, or null when there is none.
     * typeAndConfirm calls setText on the result, so a dialog without a text field would fail
     * there with a NullPointerException.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    private static void typeAndConfirm(String text) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null text skips typing, for dialogs that only ask for confirmation, such as the
        // clear-term prompt.
        if (text != null) findEdit(d.getWindow().getDecorView()).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button posted to the main looper, so the preferences are
        // written before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void renameYearAndTermsAndSetVisibleTerms() {
        SettingsTermNames a = start(1);
        a.yearNameView.performClick();
        typeAndConfirm("2025/26");
        a.termNameViews[1].performClick();
        typeAndConfirm("Spring, late");
        // Progress 2 shows rows 0 to 2 and hides row 3, and the count saved below is 3: the stored
        // count is the progress plus one.
        a.termCountSeekBar.setProgress(2);
        assertEquals(View.VISIBLE, a.termRows[2].getVisibility());
        assertEquals(View.GONE, a.termRows[3].getVisibility());
        a.onBackPressed();

        SharedPreferences p = prefs();
        // Only the second year's slot changes; the other years keep their default "Year n" names
        // between the blank framing entries.
        assertEquals(" ,Year 1,2025/26,Year 3, ", p.getString("yearNames", ""));
        // The comma in "Spring, late" is stored as "*!", while the view on the screen still shows
        // the comma.
        assertEquals(" ,Session 1,Spring*! late,Session 3,Session 4,Session 5,Session 6, ",
                p.getString("termNames1", ""));
        assertEquals(3, p.getInt("visibleTerms1", 0));
        // Year 0 was never edited, yet a count is expected for it too: 6, one per default session
        // name.
        assertEquals(6, p.getInt("visibleTerms0", 0));
        assertEquals("Spring, late", a.termNameViews[1].getText().toString());
    }

    @Test
    public void switchingYearShowsThatYearsNamesAndCount() {
        // Year 2 gets only its first term named and two visible terms; its empty entries are
        // expected to show the default "Session n" names.
        prefs().edit().putString("termNames2", " ,Autumn,,,,,, ").putInt("visibleTerms2", 2).commit();
        SettingsTermNames a = start(0);
        // check takes a view id; the asserts below show that id 3 selects the button whose year
        // loads the termNames2 data seeded above.
        a.yearToggleGroup.check(3);
        // the year buttons' text stands out from their fill on the screen's background
        for (int i = 0; i < 3; i++) {
            MaterialButton b = (MaterialButton) a.yearToggleGroup.getChildAt(i);
            // A translucent tint only has a seen colour once it is drawn over something, so the
            // state's tint is composited over the warmWhite background before the contrast between
            // text and fill is required to exceed 3.
            int fill = ColorUtils.compositeColors(b.getBackgroundTintList().getColorForState(b.getDrawableState(), 0),
                    ContextCompat.getColor(a, R.color.warmWhite));
            assertTrue(ColorUtils.calculateContrast(b.getCurrentTextColor(), fill) > 3);
        }
        assertEquals("Autumn", a.termNameViews[0].getText().toString());
        assertEquals("Session 2", a.termNameViews[1].getText().toString());
        // visibleTerms2 of 2 leaves only rows 0 and 1 shown, so row 2 is gone.
        assertEquals(View.GONE, a.termRows[2].getVisibility());
    }

    @Test
    public void clearTermRemovesOnlyThatTermsClasses() {
        // Per-term class keys are year*10000 + term*100 + period: year 2, term 1, period 4 gives
        // 20104 and must be removed, while term 0 gives 20004 and must survive. The class-name key
        // cn201 combines year 2 and term 1 the same way without the period.
        int cleared = 2 * 10000 + 1 * 100 + 4;
        int kept = 2 * 10000 + 0 * 100 + 4;
        prefs().edit().putString("cn" + 201, " ,Math, ").putString("title" + cleared, " ,Quiz, ")
                .putString("classStudentNames" + cleared, " ,Ann,Lee,7,true, ")
                .putString("as" + cleared + "AnnLee7", " ,9, ")
                .putString("title" + kept, " ,Test, ").commit();
        SettingsTermNames a = start(2);
        // The second term's edit icon opens a confirmation; typeAndConfirm(null) accepts it
        // without typing.
        a.termEditIcons[1].performClick();
        typeAndConfirm(null);

        SharedPreferences p = prefs();
        assertFalse(p.contains("cn201"));
        assertFalse(p.contains("title" + cleared));
        assertFalse(p.contains("classStudentNames" + cleared));
        assertFalse(p.contains("as" + cleared + "AnnLee7"));
        assertTrue(p.contains("title" + kept));
        // Once the data is cleared, a new dialog names the cleared term.
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("The data of Session 2 has been cleared.",
                ((TextView) info.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void yearNameWithACommaIsShownWithTheComma() {
        SettingsTermNames a = start(0);
        a.yearNameView.performClick();
        typeAndConfirm("2025, fall");
        assertEquals(" ,2025*! fall,Year 2,Year 3, ", prefs().getString("yearNames", ""));
        assertEquals("2025, fall", a.yearNameView.getText().toString());

        // A fresh activity reads the name back from the preferences, so this checks that the "*!"
        // mark is turned back into a comma on load and in the edit dialog's field.
        a = start(0);
        assertEquals("2025, fall", a.yearNameView.getText().toString());
        a.yearNameView.performClick();
        assertEquals("2025, fall", findEdit(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getText().toString());
    }
}
