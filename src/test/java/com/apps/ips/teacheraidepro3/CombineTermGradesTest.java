/*
 * Exercises CombineTermGrades, which merges one class's grades across the terms of a year into
 * weighted final grades. It exports them as a PDF, a CSV or a new class in a later term. setUp
 * seeds one student and one 10-point quiz in term 1 and term 2 of year 0 (class ids 0 and 100),
 * scored 9 and 8, so the term grades are 90% and 80%. startWithTwoTerms unlocks the app, checks
 * term 2, picks its class and presses calculate; chooseItem then answers the list dialog that
 * follows. Row 0 of that list makes the PDF, row 1 the CSV and row 2 the end-of-year class.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Picture;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;

import app.backup.GradeCalculator;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestShadows.LoadedWebView.class, TestShadows.PdfWriter.class})
public class CombineTermGradesTest {

    // The "UserDB" preferences the activity reads and writes, shared by setUp and the assertions.
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestShadows.reset();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", 0);
        // Term 1 and term 2 of year 0, class 0: one student, one 10-point quiz each, 9 and 8 points.
        SharedPreferences.Editor e = prefs.edit();
        for (int term = 0; term < 2; term++) {
            // Class 0's id is the term times 100, so term 1 is 0 and term 2 is 100.
            int id = term * 100;
            // Stored lists wrap their fields in " ," and ", ". A student takes four fields: first
            // name, last name, id and status. A score key joins "as", the class id and those three
            // name fields.
            e.putString("classStudentNames" + id, " ,Lee,Ann,7,active, ");
            e.putString("title" + id, " ,Quiz, ");
            e.putString("Adate" + id, " ,1600000000000, ");
            e.putString("mxp" + id, " ,10, ");
            e.putString("Acat" + id, " ,, ");
            e.putString("as" + id + "LeeAnn7", term == 0 ? " ,9, " : " ,8, ");
        }
        // Both terms call their class 0 "Math", which names the exported files below.
        e.putString("cn0", " ,Math,,,,,,,,,,,,,,,,,,,, ");
        e.putString("cn1", " ,Math,,,,,,,,,,,,,,,,,,,, ");
        e.commit();
    }

    private CombineTermGrades start() {
        // As the main screen's "combine grades" menu item sends it.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CombineTermGrades.class);
        i.putExtra("currentYear", 0);
        i.putExtra("currentTerm", 0);
        i.putExtra("currentPeriod", 0);
        i.putExtra("classIdInt", 0);
        i.putExtra("scale", 1f);
        i.putExtra("deviceType", "phone");
        i.putExtra("className", "Math");
        return Robolectric.buildActivity(CombineTermGrades.class, i).setup().get();
    }

    /** Checks term 2, picks its class and presses calculate: the export choice comes up. */
    private CombineTermGrades startWithTwoTerms() {
        ((GlobalVar) RuntimeEnvironment.getApplication()).setUnlocked(true);
        // The app is unlocked first, since the free tier refuses a class pick in another term.
        CombineTermGrades a = start();
        a.checkBoxes[1].performClick();
        a.classButtons[1].performClick();
        // Menu item 0 of the class popup is the first class of term 2, the seeded Math class.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0));
        a.calculateButton.performClick();
        return a;
    }

    private String lastMessage() {
        // Reads the message text of the latest dialog; that dialog must be an AlertDialog or the
        // cast fails.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((android.widget.TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    // Searches the view tree depth first and returns the first EditText it meets, or null when
    // there is none; it reaches the input field inside the weight dialogs.
    static android.widget.EditText editText(android.view.View v) {
        if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.EditText e = editText(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    private void chooseItem(int which) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the list row at that position, then idles the main looper so work posted by the
        // click runs before the test checks files or dialogs.
        d.getListView().performItemClick(null, which, which);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void freeTierCannotPickAClassForAnotherTerm() {
        CombineTermGrades a = start();
        // The current term starts checked, and checking a second term splits the weights evenly:
        // 100 / 2 = 50.
        assertTrue(a.checkBoxes[0].isChecked());
        a.checkBoxes[1].performClick();
        assertEquals(50, a.termWeights[1]);
        // Without the unlock flag, picking a class for term 2 shows the trial message, and
        // calculate then stops with the term-weights message.
        a.classButtons[1].performClick();
        assertEquals(a.getString(R.string.trial_pop_up_message), lastMessage());
        a.calculateButton.performClick();
        assertEquals(a.getString(R.string.all_term_weights_must_be_set), lastMessage());
    }

    @Test
    public void oneTermIsNotEnough() {
        CombineTermGrades a = start();
        // Only the current term is checked, so calculate stops with the at-least-two-terms
        // message.
        a.calculateButton.performClick();
        assertEquals(a.getString(R.string.at_least_two_terms), lastMessage());
    }

    @Test
    public void csvHoldsWeightedFinalAndTermGrades() throws Exception {
        // The CSVExport folder is made before the export runs.
        new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "CSVExport").mkdirs();
        CombineTermGrades a = startWithTwoTerms();
        chooseItem(1);
        File csv = new File(a.getExternalFilesDir(null), "CSVExport/Math_FinalGrades.csv");
        String text = new String(Files.readAllBytes(csv.toPath()));
        // The row holds the final grade first, then each term: (90 + 80) / 2 = 85, then 90 and 80.
        assertTrue(text, text.contains("\"85%\",\"90%\",\"80%\""));
        Intent share = shadowOf(a).getNextStartedActivity();
        // The CSV file is handed on through a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    }

    @Test
    public void typedWeightsChangeTheFinalGrade() {
        CombineTermGrades a = startWithTwoTerms();
        a.weightLabels[0].performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Typing 75 here for term 1, and 25 below for term 2, replaces the even split.
        editText(d.getWindow().getDecorView()).setText("75");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        a.weightLabels[1].performClick();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(d.getWindow().getDecorView()).setText("25");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Reloading the names and recalculating picks up the new weights: 90 * 0.75 + 80 * 0.25 =
        // 67.5 + 20 = 87.5, in column 6, the final grade.
        a.loadStudentNames();
        a.calculateGrades();
        assertEquals(87.5, a.grades[0][6], 0.001);
    }

    @Test
    public void endOfYearMakesAClassInALaterTerm() {
        // the terms as SettingsTermNames renames them
        prefs.edit().putString("termNames0", " ,Fall,Spring*! late,Session 3,Session 4,Session 5,Session 6, ").commit();
        CombineTermGrades a = startWithTwoTerms();
        chooseItem(2);
        chooseItem(0);  // term 3, the first after the checked ones
        chooseItem(0);  // its first empty class
        // Term 3 of year 0 is class id 200; the student list is copied as it is, and each combined
        // term becomes one score, 90 and 80.
        assertEquals(" ,Lee,Ann,7,active, ", prefs.getString("classStudentNames200", ""));
        assertEquals(" ,90,80, ", prefs.getString("as200LeeAnn7", ""));
        assertTrue(prefs.getBoolean("weightingEnabled200", false));
        // each term is a category weighted 50%: the new class's grade is the combined 85%
        assertEquals(85, new GradeCalculator().getGrade(a, "LeeAnn7", 200, 1451635200000L, System.currentTimeMillis() + 7776000000L), 0.001);
        // The new class also takes the original class name.
        assertTrue(prefs.getString("cn2", "").startsWith(" ,Math,"));
        // The end-of-year path ends with the saved-data message.
        assertEquals(a.getString(R.string.saved_data), lastMessage());
    }

    @Test
    public void endOfYearStoresCommaDecimalsAsScores() {
        // 8.75 of 10 is 87.5% with "," as the decimal separator
        prefs.edit().putString("dseparator", ",").putString("as0LeeAnn7", " ,8.75, ").commit();
        startWithTwoTerms();
        chooseItem(2);
        chooseItem(0);
        chooseItem(0);
        // The comma-decimal score 8.75 of 10 becomes 87.5 and is stored with a point.
        assertEquals(" ,87.5,80, ", prefs.getString("as200LeeAnn7", ""));
    }

    @Test
    public void pdfIsWrittenAndOpened() {
        CombineTermGrades a = startWithTwoTerms();
        chooseItem(0);
        // The PDF path waits on a WebView picture, and the shadow keeps the listener so the test
        // can fire it.
        assertNotNull(TestShadows.LoadedWebView.listener);
        TestShadows.LoadedWebView.listener.onNewPicture(new WebView(a), new Picture());
        assertTrue(new File(a.getExternalFilesDir(null), "PDF/Math_Final_Combined_Grades.pdf").exists());
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        // The view intent carries a non-empty data URI for the written file.
        assertFalse(view.getData().toString().isEmpty());
    }

    @Test
    public void weightsCategoriesAndMissingTerms() {
        // Both terms grade the quiz as "Tests"; term 3's class has no Ann.
        prefs.edit().putBoolean("categoryEnabled0", true).putString("w0", " ,Tests,100, ").putString("Acat0", " ,Tests, ")
                .putBoolean("categoryEnabled100", true).putString("w100", " ,Tests,100, ").putString("Acat100", " ,Tests, ")
                .putString("classStudentNames200", " ,Kim,Bo,2,active, ").commit();
        CombineTermGrades a = startWithTwoTerms();
        a.checkBoxes[2].performClick();
        // A third term splits 100 three ways as 33, 33 and 34, with the remainder on the last
        // term.
        assertEquals(33, a.termWeights[0]);
        assertEquals(33, a.termWeights[1]);
        assertEquals(34, a.termWeights[2]);
        // Term 3's class is picked the same way, through popup item 0.
        a.classButtons[2].performClick();
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0));
        a.loadStudentNames();
        a.calculateGrades();
        // Ann's term-3 column is -1 because class 200 has no Lee Ann student.
        assertEquals(-1, a.grades[0][2], 0);
        // A missing term adds nothing and the others keep their weights: 90*.33 + 80*.33.
        assertEquals(56.1, a.grades[0][6], 0.001);
        // Same-named categories pool their points: 17 of 20.
        assertEquals(java.util.List.of("Tests"), a.categoryNames);
        assertEquals(85, a.classAverages[0][0]);
    }
}
