/*
 * Tests the screen that turns rubric scores shared by another app into a new assignment of a
 * chosen class. The shared text holds a title line, a max points line, a header row and then one
 * score row per student. Each test resolves or builds the screen from a shared intent, picks class
 * 0 and saves with confirmation. The asserts read the per-class comma lists to see what was added.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
public class ImportAssignmentsCSVAutoTest {
    private Context app;
    private SharedPreferences prefs;
    private ImportAssignmentsCSVAuto screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        // Class 0 has two students and one old assignment, and each student has a score for it.
        prefs.edit().putInt("visibleClasses", 2).putString("cn0", " ,Math,Art, ")
                .putString("classStudentNames0", " ,Ann,Lee,7,active,Bob,Ray,8,active, ")
                .putString("title0", " ,Old, ").putString("as0AnnLee7", " ,9, ").putString("as0BobRay8", " ,6, ")
                .commit();
        // rubric scores shared by another app: title, max points, a header line, then one row a student
        Intent shared = new Intent("com.apps.ips.teacheraidepro3.IMPORT_RUBRIC").setPackage(app.getPackageName())
                .putExtra("rubricData", "Essay, draft\n10\n ,First,Last,Id,Score, \n ,Ann,Lee,7,8, \n ,Zed,Nobody,1,5, ");
        // Checks that the action and package resolve to this screen through the manifest before
        // building it.
        assertEquals(ImportAssignmentsCSVAuto.class.getName(), app.getPackageManager().resolveActivity(shared, 0).activityInfo.name);
        // The intent needs an explicit class before Robolectric can build the activity.
        screen = Robolectric.buildActivity(ImportAssignmentsCSVAuto.class, shared.setClass(app, ImportAssignmentsCSVAuto.class)).setup().get();
    }

    private void chooseClassAndImport() {
        // Picks row 0 of the class list, then saves and confirms. Each step idles the looper so
        // the dialogs update before the next one.
        screen.classPicker.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        screen.saveButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rubricScoresBecomeANewAssignmentOfTheChosenClass() {
        assertEquals("Essay, draft", screen.titleView.getText().toString());
        chooseClassAndImport();
        assertTrue(screen.isFinishing());
        // The comma in the shared title is stored as "*!" and the new title is appended after the
        // old one.
        assertEquals(" ,Old,Essay*! draft, ", prefs.getString("title0", null));
        assertEquals(" ,10, ", prefs.getString("mxp0", null));
        // Ann is matched on all three names; Bob has no row and gets an empty score
        assertEquals(" ,9,8, ", prefs.getString("as0AnnLee7", null));
        assertEquals(" ,6,, ", prefs.getString("as0BobRay8", null));
        // The new assignment adds a blank comment slot for each student.
        assertEquals(" ,, ", prefs.getString("assignmentCom0AnnLee7", null));
        // The chosen class is stored as the current period.
        assertEquals(0, prefs.getInt("currentPeriod", -1));
    }

    @Test
    public void classWithCategoriesNeedsACategoryBeforeImport() {
        // When categories are on, the import waits until a category is chosen, so the save shows a
        // prompt and writes nothing.
        prefs.edit().putBoolean("categoryEnabled0", true).putString("w0", " ,Tests,50,Quiz,50, ").commit();
        chooseClassAndImport();
        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.please_select_a_category),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(" ,Old, ", prefs.getString("title0", null));
    }

    @Test
    public void aRowWithABlankScoreImportsAndGetsAClassroomIdEntry() {
        Intent shared = new Intent("com.apps.ips.teacheraidepro3.IMPORT_RUBRIC").setClass(app, ImportAssignmentsCSVAuto.class)
                .putExtra("rubricData", "Essay\n10\n ,First,Last,Id,Score, \n ,Ann,Lee,7,");
        screen = Robolectric.buildActivity(ImportAssignmentsCSVAuto.class, shared).setup().get();
        chooseClassAndImport();
        assertEquals(" ,9,, ", prefs.getString("as0AnnLee7", null));
        // The import also writes a classroom id list for the class.
        assertEquals(" ,, ", prefs.getString("AclassroomId0", null));
    }
}
