/*
 * Drives the group grading screen for a two-student group in class 2 and checks what it saves.
 * Grades sit in per-student comma lists under "as2" plus the student's key, and comments sit under
 * "assignmentCom2" plus the same key. The extras select the assignment at index 1 of those lists.
 * The tests edit rows, use the fill-all confirmation and the per-row mark menu, then leave through
 * back or home. The asserts check that only the group's members were written.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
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

@RunWith(RobolectricTestRunner.class)
public class GroupGradesTest {
    /**
     * Fetched in seed() and kept, so each test can check the stored lists after the activity
     * saves.
     */
    SharedPreferences prefs;

    @Before
    public void seed() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        // A third student is seeded who is not in the group, so the test can show that the screen
        // leaves that student's list alone.
        prefs.edit()
                .putString("customGrades2", " ,Pass,70, ")
                .putString("as2LeeAna7", " ,9,5, ").putString("assignmentCom2LeeAna7", " ,ok,, ")
                .putString("as2RayBo8", " ,8,MISSING, ")
                .putString("as2KimAl9", " ,7,3, ")
                .commit();
    }

    /** The extras the group screen's "enter grade" command sends for a group of Ana and Bo. */
    GroupGrades start() {
        // The data extra lists the members as last, first, id triples. Keys are built by joining
        // the three, as in LeeAna7.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GroupGrades.class);
        i.putExtra("classIdInt", 2);
        i.putExtra("scale", 1f);
        i.putExtra("data", " ,Lee,Ana,7,Ray,Bo,8, ");
        i.putExtra("maxPoints", 10);
        i.putExtra("assignmentTitle", "Lab");
        i.putExtra("selectedAssignmentInt", 1);
        i.putExtra("totalAssignments", 2);
        return Robolectric.buildActivity(GroupGrades.class, i).setup().get();
    }

    /** The column of rows under the title row. */
    static ViewGroup rows(GroupGrades a) {
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        return (ViewGroup) ((ViewGroup) ((ViewGroup) root.getChildAt(1)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void savesOneGroupGradeToEachMember() {
        GroupGrades a = start();
        // Index 1 of the first member's list is 5, so the first grade field shows 5.
        assertEquals("5", a.gradesEdit[0].getText().toString());
        a.gradesEdit[0].setText("7");
        a.commentEdit[0].setText("Good, team");
        // The fill-all button beside the title copies the first row to the group.
        ((ViewGroup) rows(a).getChildAt(0)).getChildAt(1).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back saves every row and closes the screen.
        a.onBackPressed();

        // Only index 1 is replaced. The MISSING mark in the second member's list is overwritten
        // with 7 as well.
        assertEquals(" ,9,7, ", prefs.getString("as2LeeAna7", ""));
        assertEquals(" ,8,7, ", prefs.getString("as2RayBo8", ""));
        // Commas in comments are stored as "*!", so "Good, team" becomes "Good*! team".
        assertEquals(" ,ok,Good*! team, ", prefs.getString("assignmentCom2LeeAna7", ""));
        // A member with no comment list gets one, with a blank for index 0 before the copied
        // comment.
        assertEquals(" ,,Good*! team, ", prefs.getString("assignmentCom2RayBo8", ""));
        assertEquals(" ,7,3, ", prefs.getString("as2KimAl9", ""));
        assertTrue(a.isFinishing());
    }

    @Test
    public void commentShowsItsCommasAndPastedLineBreaksAreDropped() {
        prefs.edit().putString("assignmentCom2LeeAna7", " ,ok,Good*! team, ").commit();
        GroupGrades a = start();
        // A stored "*!" is shown as a comma again.
        assertEquals("Good, team", a.commentEdit[0].getText().toString());
        a.commentEdit[1].setText("one\ntwo\n\n");
        // Line breaks are stripped from the text as it is set, so a pasted block ends up as one
        // line.
        assertEquals("onetwo", a.commentEdit[1].getText().toString());
        // An unchanged comment saves back in its stored form.
        a.onBackPressed();
        assertEquals(" ,ok,Good*! team, ", prefs.getString("assignmentCom2LeeAna7", ""));
    }

    @Test
    public void storesMarksChosenFromTheMenu() {
        GroupGrades a = start();
        // A stored MISSING shows as its label and goes back as MISSING.
        assertEquals(a.getString(R.string.missing), a.gradesEdit[1].getText().toString());
        ((ViewGroup) ((ViewGroup) rows(a).getChildAt(1)).getChildAt(1)).getChildAt(2).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Ana's menu: custom grades come first (Pass), then excuse, complete, missing.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        // Bo is excused, which is stored as the exempt mark
        ((ViewGroup) ((ViewGroup) rows(a).getChildAt(2)).getChildAt(1)).getChildAt(2).performClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        // The home button saves in the same way as back.
        shadowOf(a).clickMenuItem(android.R.id.home);

        assertEquals(" ,9,Pass, ", prefs.getString("as2LeeAna7", ""));
        // The excuse item is saved as EXEMPT.
        assertEquals(" ,8,EXEMPT, ", prefs.getString("as2RayBo8", ""));
        assertTrue(a.isFinishing());
    }
}
