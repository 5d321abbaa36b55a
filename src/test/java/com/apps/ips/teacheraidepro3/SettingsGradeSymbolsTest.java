/*
 * Tests the grade symbols screen, which edits percentage thresholds for grade bands and, in a
 * second mode, standards levels. A tap on a value opens an AlertDialog. The enter helper fills
 * that dialog's text fields in view-tree order, confirms it, and then idles the main looper so
 * posted work runs before the assertions. Both lists are checked in the comma-joined preferences
 * "gradeRangeValues" and "standardValues", which carry a blank entry at each end, and in the
 * on-screen labels.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsGradeSymbolsTest {

    private SettingsGradeSymbols start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsGradeSymbols.class);
        intent.putExtra("scale", 2f);
        intent.putExtra("deviceType", "phone");
        return Robolectric.buildActivity(SettingsGradeSymbols.class, intent).setup().get();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    /**
     * Walks the view tree depth first, collecting every EditText in layout order.
     */
    private static void collect(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Fields beyond the given values keep their text. Calling it with no values just confirms the
     * dialog.
     */
    private static void enter(String... values) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> edits = new ArrayList<>();
        collect(d.getWindow().getDecorView(), edits);
        for (int i = 0; i < values.length; i++) edits.get(i).setText(values[i]);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper by the positive button, so stored values and labels
        // are updated before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editGradeBandThresholds() {
        SettingsGradeSymbols a = start();
        a.pointsValueViews[1].performClick();
        enter("70");
        a.pointsValueViews[3].performClick();
        enter("");
        // Band i is stored at split index i+1, so band 1's 70 replaces 75 and band 3's empty entry
        // is stored as 0. The result is " ,85,70,60,0, " from the defaults " ,85,75,60,50, ".
        assertEquals(" ,85,70,60,0, ", prefs().getString("gradeRangeValues", ""));
        // A band's label runs from its own threshold to the one above it, giving 70 up to 85.
        assertEquals("70% - 85%", a.pointsValueViews[1].getText().toString());
        // The bottom band has no threshold of its own and shows "less than" the band above, now 0.
        assertEquals("<0%", a.pointsValueViews[4].getText().toString());
    }

    @Test
    public void bottomBandIsNotEditable() {
        SettingsGradeSymbols a = start();
        // Tapping the bottom band is expected to show a warning toast and no dialog.
        a.pointsValueViews[4].performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(a.getString(R.string.points_less_than_warning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editStandardsLevel() {
        SettingsGradeSymbols a = start();
        // Button id 2 switches the toggle to standards mode, which puts the standards layout first
        // in the content area.
        a.modeToggle.check(2);
        assertEquals(a.standardsLayout, a.contentLayout.getChildAt(0));
        // the mode buttons' text stands out from their fill on the screen's background
        for (int i = 0; i < 2; i++) {
            MaterialButton b = (MaterialButton) a.modeToggle.getChildAt(i);
            int fill = ColorUtils.compositeColors(b.getBackgroundTintList().getColorForState(b.getDrawableState(), 0),
                    ContextCompat.getColor(a, R.color.colorBackground));
            assertTrue(ColorUtils.calculateContrast(b.getCurrentTextColor(), fill) > 3);
        }
        a.standardsValueViews[1].performClick();
        // The three fields are name, symbol and percent. The comma in the name is expected to be
        // dropped, since it would split the stored list, and the non-numeric percent "abc" is
        // stored as 0.
        enter("Proficient, fully", "3", "abc");
        a.pointsValueViews[1].performClick();
        enter("70");
        // the screen's default is the one the averages use
        assertEquals(" ,Exceeding,E,100,Proficient fully,3,0,Approaching,A,70,Beginning,B,50,,,0, ",
                prefs().getString("standardValues", ""));
        // The label stacks name, symbol in parentheses and percent on three lines.
        assertEquals("Proficient fully\n(3)\n0%", a.standardsValueViews[1].getText().toString());

        // Reset asks for confirmation first. The following enter() with no values only presses the
        // positive button.
        shadowOf(a).clickMenuItem(R.id.menuItem_reset);
        // nothing is reset until the dialog is confirmed
        assertEquals("Proficient fully\n(3)\n0%", a.standardsValueViews[1].getText().toString());
        enter();
        assertEquals(" ,Exceeding,E,100,Meeting,M,85,Approaching,A,70,Beginning,B,50,,,0, ",
                prefs().getString("standardValues", ""));
        // Reset restores both lists: standards return to the Meeting level, and bands return to
        // 85, 75, 60 and 50.
        assertEquals(" ,85,75,60,50, ", prefs().getString("gradeRangeValues", ""));
        assertEquals("Meeting\n(M)\n85%", a.standardsValueViews[1].getText().toString());
        assertEquals("75% - 85%", a.pointsValueViews[1].getText().toString());
    }
}
