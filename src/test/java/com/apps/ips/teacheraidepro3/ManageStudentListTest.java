/*
 * Exercises the class roster screen on a store seeded with two students in year 0. Ann is in two
 * class lists; Bob is in one and has grade and attendance entries. Row clicks, row long-press
 * menus and toolbar items are checked for the screens they start and the extras they pass. The
 * deactivate and delete actions are checked for how they rewrite the comma-joined lists and the
 * per-student keys. Deleting removes a student's year list entry and record only when no other
 * class list still names that student.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ManageStudentListTest {
    private SharedPreferences prefs;
    private ManageStudentList screen;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        // year 0 holds Ann in class 0 of terms 0 and 1, Bob in class 0 of term 0 only
        prefs.edit().putString("allStudentsList0", " ,Ann,Lee,7,Bob,Ray,8, ")
                .putString("classStudentNames0", " ,Ann,Lee,7,active,Bob,Ray,8,active, ")
                .putString("classStudentNames100", " ,Ann,Lee,7,active, ")
                .putString("year0AnnLee7", " ,Ann,Lee,7,,0,M,, ").putString("year0BobRay8", " ,Bob,Ray,8,,0,M,, ")
                .putString("as0BobRay8", " ,10, ").putString("attendance0BobRay8", " ,P, ").putString("as0AnnLee7", " ,9, ")
                .commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageStudentList.class);
        intent.putExtra("currentYear", 0);
        intent.putExtra("currentTerm", 0);
        intent.putExtra("currentClass", 0);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("yearName", "2026");
        intent.putExtra("market", "Google");
        intent.putExtra("className", "Math");
        // The extras select year 0, term 0 and class 0. className is passed on to the student
        // card, as the first test checks.
        screen = Robolectric.buildActivity(ManageStudentList.class, intent).setup().get();
    }

    /**
     * Long-presses the given row and fires the popup's listener with the item whose id is item. As
     * the assertions show, 0 edits, 1 deactivates and 2 deletes.
     */
    private void longClickAndChoose(int row, int item) {
        screen.studentListLayout.getChildAt(row).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void rosterOpensCardEditorAndImport() {
        // There is one row for each entry of classStudentNames0, in list order, so row 1 is Bob.
        assertEquals(2, screen.studentListLayout.getChildCount());
        screen.studentListLayout.getChildAt(1).performClick();
        Intent card = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewStudentTablet.class.getName(), card.getComponent().getClassName());
        assertEquals("view", card.getStringExtra("mode"));
        // The student is identified by first name, last name and id run together.
        assertEquals("BobRay8", card.getStringExtra("studentString"));
        assertEquals("Math", card.getStringExtra("className"));

        shadowOf(screen).clickMenuItem(R.id.action_add_student);
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditStudent.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("newStudent", false));

        longClickAndChoose(0, 0);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertFalse(edit.getBooleanExtra("newStudent", true));
        assertEquals("AnnLee7", edit.getStringExtra("loadNameString"));

        shadowOf(screen).clickMenuItem(R.id.action_import_roster);
        assertEquals(ImportCSVView.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deactivateAndDeleteKeepTheKeysInStep() {
        longClickAndChoose(1, 1);
        // Only Bob's status field changes, from active to inactive; his place in the list stays
        // the same.
        assertEquals(" ,Ann,Lee,7,active,Bob,Ray,8,inactive, ", prefs.getString("classStudentNames0", null));

        // Bob is in no other class: he leaves the year too
        longClickAndChoose(1, 2);
        // Deletion waits for the dialog's positive button. Idling then lets the store and list
        // updates it posts run.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(" ,Ann,Lee,7,active, ", prefs.getString("classStudentNames0", null));
        assertEquals(" ,Ann,Lee,7, ", prefs.getString("allStudentsList0", null));
        assertFalse(prefs.contains("year0BobRay8"));
        // The keys made of as0 or attendance0 plus his student string are removed with him.
        assertFalse(prefs.contains("as0BobRay8"));
        assertFalse(prefs.contains("attendance0BobRay8"));

        // Ann stays in the year while the term 1 class lists her
        longClickAndChoose(0, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Class 0 of term 0 is left with no entries, only the empty " , " frame.
        assertEquals(" , ", prefs.getString("classStudentNames0", null));
        assertFalse(prefs.contains("as0AnnLee7"));
        assertEquals(" ,Ann,Lee,7, ", prefs.getString("allStudentsList0", null));
        // Her as0 key goes with the class entry. Her record and year list entry stay, because
        // classStudentNames100 still lists her.
        assertTrue(prefs.contains("year0AnnLee7"));
        assertEquals(1, screen.studentListLayout.getChildCount());
    }
}
