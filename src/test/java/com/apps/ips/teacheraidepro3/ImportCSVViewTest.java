/*
 * Tests the roster import screen, where a pasted tab-separated table or a roster shared by another
 * app is turned into students of a chosen class. Each column must be given a field label with the
 * header cells before mapButton saves into a class picked from a list. Saving writes the class
 * roster, the student list, a record for each student and attendance for each stored date. Other
 * tests check how the table grows, the caps on rows and columns, and the error dialogs.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImportCSVViewTest {
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        // Class 0 has one attendance date, so each imported student gets one attendance entry.
        prefs.edit().putInt("visibleClasses", 2).putString("date0", " ,1000, ").commit();
    }

    /**
     * Adds the extras every launch here uses to whatever intent is passed in.
     */
    private ImportCSVView open(Intent intent) {
        intent.putExtra("scale", 1f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("market", "Google");
        return Robolectric.buildActivity(ImportCSVView.class, intent).setup().get();
    }

    /** Picks the entry with this text in the list dialog that is showing. */
    private void choose(String text) {
        // Matches on each list item's toString, so labels must match exactly. The test fails if no
        // entry matches.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (text.equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no entry " + text);
    }

    @Test
    public void pastedRosterWithMappedColumnsJoinsTheChosenClass() {
        // as ManageStudentList opens it
        ImportCSVView screen = open(new Intent(app, ImportCSVView.class).putExtra("fromAnotherApp", false));
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("roster", "Dana\tPark\t7\tdana@school.org\t555-0101\nBob\tRay\t8\tbob@school.org\t555-0102"));
        // Each line of the clipboard becomes one student row, split on tabs into columns.
        screen.pasteButton.performClick();
        assertEquals(2, screen.studentCount);

        String[] labels = {app.getString(R.string.firstName), app.getString(R.string.lastName), app.getString(R.string.id),
                app.getString(R.string.email), app.getString(R.string.cellPhone)};
        // Header j gets label j, so the columns map to first name, last name, id, e-mail and
        // phone.
        for (int j = 0; j < labels.length; j++) {
            screen.headerCells[j].performClick();
            choose(labels[j]);
        }
        screen.mapButton.performClick();
        // Picking period 1 saves into class 0 and closes the screen.
        choose(app.getString(R.string.period) + " 1");

        assertTrue(screen.isFinishing());
        // first, last, id as the roster reads them; phone at 7, e-mail at 8 as EditStudent and the student card read them
        assertEquals(" ,Dana,Park,7,Bob,Ray,8, ", prefs.getString("allStudentsList0", null));
        assertEquals(" ,Dana,Park,7,active,Bob,Ray,8,active, ", prefs.getString("classStudentNames0", null));
        assertEquals(" ,Dana,Park,7,,0,,555-0101,dana@school.org,,,available,,,,,,,,0,Email,,,,,0,Email,,,, ",
                prefs.getString("year0DanaPark7", null));
        // The one attendance date gets the value E for the new student.
        assertEquals(" ,E, ", prefs.getString("attendance0DanaPark7", null));
        assertEquals(0, prefs.getInt("currentPeriod", -1));
    }

    @Test
    public void aStudentWhoseNameEndsAnotherOnesIsAddedToo() {
        // The new student's joined key is the tail of the stored student's key, but the two are
        // different students.
        prefs.edit().putString("allStudentsList0", " ,JoAnn,Lee,5, ")
                .putString("classStudentNames0", " ,JoAnn,Lee,5,active, ").commit();
        ImportCSVView screen = open(new Intent(app, ImportCSVView.class).putExtra("fromAnotherApp", false));
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("roster", "Ann\tLee\t5"));
        screen.pasteButton.performClick();
        String[] labels = {app.getString(R.string.firstName), app.getString(R.string.lastName), app.getString(R.string.id)};
        for (int j = 0; j < labels.length; j++) {
            screen.headerCells[j].performClick();
            choose(labels[j]);
        }
        screen.mapButton.performClick();
        choose(app.getString(R.string.period) + " 1");

        // The new student is appended, and the stored student is left in place.
        assertEquals(" ,JoAnn,Lee,5,Ann,Lee,5, ", prefs.getString("allStudentsList0", null));
        assertEquals(" ,JoAnn,Lee,5,active,Ann,Lee,5,active, ", prefs.getString("classStudentNames0", null));
        assertEquals(" ,E, ", prefs.getString("attendance0AnnLee5", null));
    }

    @Test
    public void aWiderPasteRebuildsTheTableAndALargerOneIsCut() {
        ImportCSVView screen = open(new Intent(app, ImportCSVView.class).putExtra("fromAnotherApp", false));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("roster", "Ann\tLee"));
        screen.pasteButton.performClick();
        clipboard.setPrimaryClip(ClipData.newPlainText("roster", "Ann\tLee\t5"));
        screen.pasteButton.performClick();
        // A paste with more columns than the table has rebuilds it, so the row now has three
        // cells.
        assertEquals(3, screen.bodyRows[0].getChildCount());
        assertEquals("Lee", screen.cells[0][1].getText().toString());

        // 401 lines are cut to the first 400 students.
        clipboard.setPrimaryClip(ClipData.newPlainText("roster", "a\n".repeat(401)));
        screen.pasteButton.performClick();
        assertEquals(400, screen.studentCount);
        // 41 tab-ended fields are cut to 40 columns.
        clipboard.setPrimaryClip(ClipData.newPlainText("roster", "a\t".repeat(41)));
        screen.pasteButton.performClick();
        assertEquals(40, screen.columnCount);
    }

    @Test
    public void rosterSharedByAnotherAppNeedsItsColumnsMapped() {
        // Each shared line starts and ends with a blank field, and only the two names in between
        // become columns.
        Intent shared = new Intent("com.apps.ips.teacheraidepro3.IMPORT_ROSTER")
                .putExtra("fromAnotherApp", true).putExtra("otherAppData", " ,Cat,Kim, \n ,Dan,Fox, ");
        assertEquals(ImportCSVView.class.getName(),
                app.getPackageManager().resolveActivity(shared.setPackage(app.getPackageName()), 0).activityInfo.name);
        ImportCSVView screen = open(shared.setClass(app, ImportCSVView.class));
        assertEquals(2, screen.studentCount);
        assertEquals(2, screen.columnCount);

        // no label on the columns yet: nothing is saved
        screen.mapButton.performClick();
        assertEquals(app.getString(R.string.incompleteHeaders),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(screen.isFinishing());
        assertFalse(prefs.contains("allStudentsList0"));
    }

    @Test
    public void pasteWithAnEmptyClipboardExplainsAndKeepsTheTableEmpty() {
        ImportCSVView screen = open(new Intent(app, ImportCSVView.class).putExtra("fromAnotherApp", false));
        // With no clipboard text, a dialog explains the problem and no rows are added.
        screen.pasteButton.performClick();
        assertEquals(app.getString(R.string.noClipboardText),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, screen.studentCount);
    }
}
