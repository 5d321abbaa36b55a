/*
 * Drives the grade scale screen for year 0, term 0, class 1 and checks what it writes to the
 * "UserDB" preferences. Custom grades and the letter scale are stored as comma lists keyed by
 * class, and the tests confirm that GradeCalculator reads them back. Each test seeds preferences
 * before building the activity with start(). Dialogs and popup menus are then worked through the
 * helpers below, which always act on the latest dialog or popup. Each helper idles the main looper
 * so that saved values are in place before the asserts run.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import app.backup.GradeCalculator;

@RunWith(RobolectricTestRunner.class)
public class GradeScaleTest {
    /**
     * Looked up again before each test so that every test reads and writes the same preference
     * file the screen uses.
     */
    Application app;
    SharedPreferences prefs;
    static final String LETTERS = " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ";

    /**
     * Runs before every test, and so before each activity is built; keys a test sets afterwards
     * add to this seed.
     */
    @Before
    public void seed() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        prefs.edit().putInt("visibleClasses", 3).commit();
        // Gives secure settings a default input method before any activity starts, since the
        // screen is only built later in each test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.example.ime/.Ime");
    }

    /** The extras the main screen's grade scale menu sends: year 0, term 0, class 1. */
    GradeScale start() {
        // Builds and fully sets up a fresh activity on each call, so every call reads the current
        // preferences.
        Intent i = new Intent(app, GradeScale.class);
        i.putExtra("scale", 1f);
        i.putExtra("deviceType", "phone");
        i.putExtra("currentYearInt", 0);
        i.putExtra("currentTermInt", 0);
        i.putExtra("currentClassInt", 1);
        return Robolectric.buildActivity(GradeScale.class, i).setup().get();
    }

    /**
     * Walks the view tree depth first and collects EditText fields in the order they are laid out,
     * which is the order fillDialog fills them.
     */
    static List<EditText> editTexts(View v, List<EditText> found) {
        if (v instanceof EditText) found.add((EditText) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) editTexts(((ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }

    /**
     * Fills the first texts.length fields of the newest dialog in tree order, so callers pass the
     * name before the percent. It then presses OK and idles the main looper so the save finishes
     * before the caller asserts.
     */
    static void fillDialog(String... texts) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = editTexts(d.getWindow().getDecorView(), new ArrayList<>());
        // Throws if more texts are passed than the dialog has fields.
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens a row's popup and calls its listener directly with the item at that index. Item 0
     * edits the row and item 1 removes it.
     */
    static void rowMenu(View button, int item) {
        button.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
    }

    /**
     * Custom grades are kept sorted by percent, highest first, and each edit or removal is saved
     * at once.
     */
    @Test
    public void addsEditsAndRemovesCustomGradesAndTheScoreFollows() {
        GradeScale a = start();
        a.addButton.performClick();
        fillDialog("Good", "85.7");
        a.addButton.performClick();
        fillDialog("Top", "100");
        // Kept highest first, percents cut to whole numbers.
        assertEquals(" ,Top,100,Good,85, ", prefs.getString("customGrades1", ""));
        // The calculator returns the stored percent for the name, which is 85 after the cut from
        // 85.7, and not a share of the 10 points.
        assertEquals(85.0, new GradeCalculator().getScoreValue(app, "Good", 10, 1), 0.001);

        // Row 1 is the second grade in sorted order (the one at 85), and item 0 edits it.
        rowMenu(a.customMenuButtons[1], 0);
        fillDialog("Fair", "60");
        assertEquals(" ,Top,100,Fair,60, ", prefs.getString("customGrades1", ""));
        // A custom grade counts as its percent of the assignment's points.
        prefs.edit().putString("title1", " ,Q1,Q2, ").putString("Adate1", " ,1,2, ").putString("mxp1", " ,10,10, ")
                .putString("Acat1", " ,,, ").putString("as1LeeAna7", " ,Fair,10, ").commit();
        // Q1 counts as 60% of 10, which is 6 points. Add Q2's 10 out of 10 and the total is 16 out
        // of 20, or 80%.
        assertEquals(80f, new GradeCalculator().getGrade(app, "LeeAna7", 1, 0, Long.MAX_VALUE), 0.01f);

        // Item 1 on row 0 removes the top grade. Only one row then has data, so the second row is
        // hidden.
        rowMenu(a.customMenuButtons[0], 1);
        assertEquals(" ,Fair,60, ", prefs.getString("customGrades1", ""));
        assertEquals(View.GONE, a.customRows[1].getVisibility());
    }

    /**
     * Toggle id 2 switches to the letter scale, which starts as the 13-entry default list.
     */
    @Test
    public void editsTheLetterScaleAndTheLetterFollows() {
        GradeScale a = start();
        a.modeToggle.check(2);
        assertEquals(13, a.scaleEntryCount);
        GradeCalculator calc = new GradeCalculator();
        // A percent gets the first letter whose lower bound it reaches, so 99.5 clears 97 and gets
        // A+.
        assertEquals("A+", calc.getLetterGrade(app, 99.5, 1));

        a.addButton.performClick();
        // The new entry at 99 sorts to the top, so 99.5 now maps to it.
        fillDialog("A++", "99");
        assertEquals(" ,false,A++,99,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ",
                prefs.getString("gradeScale1", ""));
        assertEquals("A++", calc.getLetterGrade(app, 99.5, 1));

        // With 14 entries, index 13 is the lowest row (F at 0), and here it is edited to E at 50.
        rowMenu(a.scaleMenuButtons[13], 0);
        fillDialog("E", "50");
        assertEquals("E", calc.getLetterGrade(app, 55, 1));
        // The range text runs from the row's own percent up to the next higher entry's percent,
        // which is D- at 60.
        assertEquals("50% ≤ E < 60%", a.scaleRangeViews[13].getText().toString());

        // Removing row 0 drops the entry added above, and 99.5 falls back to A+.
        rowMenu(a.scaleMenuButtons[0], 1);
        assertEquals("A+", calc.getLetterGrade(app, 99.5, 1));

        // The category check box is stored as the flag in the scale string's second field.
        a.categoryCheck.setChecked(true);
        assertTrue(prefs.getString("gradeScale1", "").startsWith(" ,true,A+,97,"));
    }

    /**
     * The 29 seeded entries run from G29 at 87 down to G1 at 3, so one more brings the count to
     * 30.
     */
    @Test
    public void aThirtiethScaleEntryCanBeAdded() {
        String scale = " ,false,";
        for (int p = 29; p >= 1; p--) scale += "G" + p + "," + p * 3 + ",";
        prefs.edit().putString("gradeScale1", scale + " ").commit();
        GradeScale a = start();
        a.modeToggle.check(2);
        a.addButton.performClick();
        fillDialog("Z", "0");
        assertEquals(30, a.scaleEntryCount);
        // Z at 0 is lower than every seeded entry, so it is stored last.
        assertTrue(prefs.getString("gradeScale1", "").endsWith(",G1,3,Z,0, "));
    }

    @Test
    public void choosesTheGradeSystem() {
        GradeScale a = start();
        // The system value opens a popup; item 1 picks the standards system, which sets the flag
        // and the label.
        a.gradeSystemValue.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        assertTrue(prefs.getBoolean("standardEnabled1", false));
        assertEquals(app.getString(R.string.standard_title), a.gradeSystemValue.getText().toString());
    }

    /**
     * Each copy goes through three list dialogs in turn. The picks 2, 0, 2 reach the source whose
     * keys end in 20002, and the picks 0, 0, 0 reach one with no stored values.
     */
    @Test
    public void copiesGradesAndScaleFromAnotherClass() {
        prefs.edit().putString("customGrades20002", " ,Pass,70, ").putString("gradeScale20002", " ,false,Hi,50,Lo,0, ").commit();
        GradeScale a = start();
        // In custom mode the copy brings over only the custom grade list.
        shadowOf(a).clickMenuItem(R.id.action_copy);
        pick(2);
        pick(0);
        pick(2);
        assertEquals(" ,Pass,70, ", prefs.getString("customGrades1", ""));
        assertEquals(1, a.customGradeCount);

        // In letter mode the same copy steps bring over the letter scale.
        a.modeToggle.check(2);
        shadowOf(a).clickMenuItem(R.id.action_copy);
        pick(2);
        pick(0);
        pick(2);
        assertEquals(" ,false,Hi,50,Lo,0, ", prefs.getString("gradeScale1", ""));
        // 49 is below the copied entry at 50, so it gets the lowest letter.
        assertEquals("Lo", new GradeCalculator().getLetterGrade(app, 49, 1));

        // A class with nothing stored copies nothing.
        shadowOf(a).clickMenuItem(R.id.action_copy);
        pick(0);
        pick(0);
        pick(0);
        assertEquals(" ,false,Hi,50,Lo,0, ", prefs.getString("gradeScale1", ""));
    }

    /**
     * A name that is a number and an empty percent are both refused, and nothing is written. The
     * keys stay absent, so the reads return their "" default.
     */
    @Test
    public void rejectsANumericNameAndABadPercent() {
        GradeScale a = start();
        a.addButton.performClick();
        fillDialog("90", "90");
        a.addButton.performClick();
        fillDialog("Good", "");
        assertEquals(0, a.customGradeCount);
        assertEquals("", prefs.getString("customGrades1", ""));

        a.modeToggle.check(2);
        a.addButton.performClick();
        fillDialog("Z", "");
        // The refused scale entry leaves the 13-entry default in place and writes no scale key.
        assertEquals(13, a.scaleEntryCount);
        assertEquals("", prefs.getString("gradeScale1", ""));
    }

    /**
     * Clicks the given row of the newest dialog's list, passing the row as both position and id.
     */
    static void pick(int row) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getListView().performItemClick(null, row, row);
    }
}
