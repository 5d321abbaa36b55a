/*
 * Tests EditAssignment, the form that adds an assignment to a class or edits one, against the
 * "UserDB" preferences. In seed, class 0 gets the categories Tests and Quizzes, three students
 * with Ray inactive, and one 50-point Tests assignment. Class 2 gets one student and one
 * uncategorized assignment. Each assignment field is a parallel list keyed by class id (title,
 * Adescription, Adate, mxp, Acat), and each student has a score list keyed "as" plus the class id
 * plus the name. Saving must add or change the same column in all of these lists.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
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

import java.util.Calendar;

import app.backup.GradeCalculator;

@RunWith(RobolectricTestRunner.class)
public class EditAssignmentTest {
    /**
     * The same preferences file the activity saves to, read by every assertion.
     */
    SharedPreferences prefs;

    @Before
    public void seed() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        // With visibleClasses at 3, the copy dialog lists the other two classes, 1 and 2.
        prefs.edit()
                .putInt("visibleClasses", 3)
                .putBoolean("categoryEnabled0", true)
                .putString("w0", " ,Tests,60,Quizzes,40, ")
                .putString("classStudentNames0", " ,Lee,Ana,7,active,Ray,Bo,8,inactive,Kim,Al,9,active, ")
                .putString("title0", " ,Essay, ").putString("Adescription0", " ,Long, ")
                .putString("Adate0", " ,1700000000000, ").putString("mxp0", " ,50, ")
                .putString("Acat0", " ,Tests, ").putString("AclassroomId0", " ,, ")
                .putString("as0LeeAna7", " ,45, ").putString("as0RayBo8", " ,EXEMPT, ").putString("as0KimAl9", " ,30, ")
                .putString("classStudentNames2", " ,Fox,Jo,5,active, ")
                .putString("title2", " ,Old, ").putString("Adate2", " ,1700000000000, ").putString("mxp2", " ,10, ")
                .putString("Acat2", " ,, ").putString("as2FoxJo5", " ,9, ")
                .commit();
    }

    /** The extras the main screen's add button sends (request 50). */
    Intent addIntent() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EditAssignment.class);
        i.putExtra("assignmentFirst", true);
        i.putExtra("currentYear", 0);
        i.putExtra("currentMP", 0);
        i.putExtra("currentPeriod", 0);
        // The new assignment goes after the one existing column, and the result index below comes
        // back as 1.
        i.putExtra("currentAssignment", 1);
        i.putExtra("scale", 1f);
        i.putExtra("totalAssignments", 1);
        i.putExtra("deviceType", "phone");
        return i;
    }

    void fillForm(EditAssignment a) {
        // The comma and the newline in these fields test the "*!" and "#!" encodings on save.
        a.titleEditText.setText("Quiz, part 1");
        a.descriptionEditText.setText("Ch 1\nCh 2");
        a.categoryButton.performClick();
        // Popup item 1 is the second category in w0, Quizzes, as the saved Acat0 shows.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        a.maxPointsEditText.setText("20");
    }

    @Test
    public void addsAnAssignmentAndReturnsItsIndex() {
        EditAssignment a = Robolectric.buildActivity(EditAssignment.class, addIntent()).setup().get();
        fillForm(a);
        a.dateButton.performClick();
        // Idling lets the date picker dialog appear before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, so month 2 is March, and Calendar.MONTH reports it back
        // as 2 below.
        picker.updateDate(2025, 2, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(a).clickMenuItem(R.id.doneMenuItem);

        assertEquals(" ,Essay,Quiz*! part 1, ", prefs.getString("title0", ""));
        assertEquals(" ,Long,Ch 1#!Ch 2, ", prefs.getString("Adescription0", ""));
        assertEquals(" ,Tests,Quizzes, ", prefs.getString("Acat0", ""));
        assertEquals(" ,50,20, ", prefs.getString("mxp0", ""));
        Calendar c = Calendar.getInstance();
        // Field 2 of the split list is the new date; it comes after the empty lead field and the
        // old date.
        c.setTimeInMillis(Long.parseLong(prefs.getString("Adate0", "").split(",")[2]));
        assertEquals(2025, c.get(Calendar.YEAR));
        assertEquals(2, c.get(Calendar.MONTH));
        assertEquals(14, c.get(Calendar.DAY_OF_MONTH));
        // Existing scores stay; the new column is blank, or EXEMPT for an inactive student.
        assertEquals(" ,45,, ", prefs.getString("as0LeeAna7", ""));
        assertEquals(" ,EXEMPT,EXEMPT, ", prefs.getString("as0RayBo8", ""));

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        // Index 1 points at the new column, and the title comes back in its stored, encoded form.
        assertEquals(1, result.getIntExtra("visAssignmentInt", -1));
        assertEquals("Quiz*! part 1", result.getStringExtra("aTitleString"));
    }

    @Test
    public void editsAnAssignmentInPlace() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EditAssignment.class);
        // The extras ViewAssignment's edit command sends (request 101).
        i.putExtra("assignmentFirst", false);
        i.putExtra("studentNumber", 3);
        i.putExtra("currentYear", 0);
        i.putExtra("currentMP", 0);
        i.putExtra("currentPeriod", 0);
        i.putExtra("currentAssignment", 0);
        i.putExtra("deviceType", "phone");
        i.putExtra("scale", 1f);
        i.putExtra("totalAssignments", 1);
        i.putExtra("title", "Essay");
        i.putExtra("description", "Long");
        i.putExtra("category", "Tests");
        i.putExtra("maxPoints", 50);
        i.putExtra("date", 1700000000000L);
        // With currentAssignment 0, saving rewrites column 0 instead of adding a column.
        EditAssignment a = Robolectric.buildActivity(EditAssignment.class, i).setup().get();
        // The form opens already filled from the extras.
        assertEquals("50", a.maxPointsEditText.getText().toString());
        a.titleEditText.setText("Essay 2");
        a.maxPointsEditText.setText("60");
        shadowOf(a).clickMenuItem(R.id.doneMenuItem);

        assertEquals(" ,Essay 2, ", prefs.getString("title0", ""));
        assertEquals(" ,60, ", prefs.getString("mxp0", ""));
        // The date and Lee's score stay as they were.
        assertEquals(" ,1700000000000, ", prefs.getString("Adate0", ""));
        assertEquals(" ,45, ", prefs.getString("as0LeeAna7", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Essay 2", shadowOf(a).getResultIntent().getStringExtra("aTitleString"));
    }

    @Test
    public void copiesANewAssignmentToAnotherClass() {
        EditAssignment a = Robolectric.buildActivity(EditAssignment.class, addIntent()).setup().get();
        fillForm(a);
        a.copyClassesButton.performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Rows list the other classes: row 0 is class 1, row 1 is class 2.
        d.getListView().performItemClick(null, 1, 1);
        // Confirming the dialog marks class 2 for the copy, which happens in the same save.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(a).clickMenuItem(R.id.doneMenuItem);

        assertEquals(" ,Old,Quiz*! part 1, ", prefs.getString("title2", ""));
        assertEquals(" ,10,20, ", prefs.getString("mxp2", ""));
        // Categories are off in class 2, so the copy has none.
        assertEquals(" ,,, ", prefs.getString("Acat2", ""));
        // Fox gets a blank score in class 2's new column.
        assertEquals(" ,9,, ", prefs.getString("as2FoxJo5", ""));
        // Class 1 was not picked, so it gets no keys.
        assertFalse(prefs.contains("title1"));
        assertEquals(" ,Essay,Quiz*! part 1, ", prefs.getString("title0", ""));
    }

    @Test
    public void marksStudentsAbsentOnAChosenAttendanceDate() {
        // date0 lists the attendance dates, and each student's attendance list matches it field by
        // field; UA on the chosen date turns into an ABSENT score.
        prefs.edit().putString("date0", " ,1700000000000,1700100000000, ")
                .putString("attendance0LeeAna7", " ,UA,P, ")
                .putString("attendance0KimAl9", " ,P,AE, ")
                .commit();
        EditAssignment a = Robolectric.buildActivity(EditAssignment.class, addIntent()).setup().get();
        fillForm(a);
        a.attendanceDateButton.performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Newest date first: row 1 is the older date, the first field.
        d.getListView().performItemClick(null, 1, 1);
        // Choosing a date turns the attendance checkbox on.
        assertTrue(a.attendanceCheckBox.isChecked());
        shadowOf(a).clickMenuItem(R.id.doneMenuItem);

        // Lee was UA on the first date, so the new score is ABSENT; Kim was P there and gets a
        // blank.
        assertEquals(" ,45,ABSENT, ", prefs.getString("as0LeeAna7", ""));
        assertEquals(" ,30,, ", prefs.getString("as0KimAl9", ""));
        assertEquals(" ,EXEMPT,EXEMPT, ", prefs.getString("as0RayBo8", ""));
        // ABSENT counts as zero, a blank score and EXEMPT do not count.
        GradeCalculator calc = new GradeCalculator();
        // Lee has 45 of 50 plus ABSENT's 0 of 20, so 45 of 70, about 64.29. Kim's blank leaves 30
        // of 50, which is 60. Ray has only EXEMPT scores and gets -1.
        assertEquals(45f * 100 / 70, calc.getGrade(a, "LeeAna7", 0, 0, Long.MAX_VALUE), 0.01f);
        assertEquals(60f, calc.getGrade(a, "KimAl9", 0, 0, Long.MAX_VALUE), 0.01f);
        assertEquals(-1f, calc.getGrade(a, "RayBo8", 0, 0, Long.MAX_VALUE), 0.01f);
    }

    @Test
    public void aStudentWithoutAttendanceCountsAsPresent() {
        // Kim has no attendance list yet.
        prefs.edit().putString("date0", " ,1700000000000,1700100000000, ")
                .putString("attendance0LeeAna7", " ,P,UA, ")
                .commit();
        EditAssignment a = Robolectric.buildActivity(EditAssignment.class, addIntent()).setup().get();
        fillForm(a);
        a.attendanceDateButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(a).clickMenuItem(R.id.doneMenuItem);

        assertEquals(" ,45,ABSENT, ", prefs.getString("as0LeeAna7", ""));
        // Kim has no attendance list, so Kim is treated as present and gets a blank score.
        assertEquals(" ,30,, ", prefs.getString("as0KimAl9", ""));
    }

    @Test
    public void anIncompleteFormOrLeavingSavesNothing() {
        EditAssignment a = Robolectric.buildActivity(EditAssignment.class, addIntent()).setup().get();
        // No title.
        a.maxPointsEditText.setText("20");
        // Each failed save keeps the form open; the second one shows a dialog.
        shadowOf(a).clickMenuItem(R.id.doneMenuItem);
        // A title but no category while categories are on.
        a.titleEditText.setText("Quiz");
        shadowOf(a).clickMenuItem(R.id.doneMenuItem);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A category but no max points.
        fillForm(a);
        a.maxPointsEditText.setText("");
        shadowOf(a).clickMenuItem(R.id.doneMenuItem);

        // None of the three tries finished the activity.
        assertFalse(a.isFinishing());
        // Up asks before leaving without saving.
        shadowOf(a).clickMenuItem(android.R.id.home);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving after confirming the dialog returns RESULT_CANCELED, and class 0 still holds
        // only Essay.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals(" ,Essay, ", prefs.getString("title0", ""));
    }
}
