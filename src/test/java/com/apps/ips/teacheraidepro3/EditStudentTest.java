/*
 * Tests EditStudent, which adds a student or renames one across the year's preference lists. open
 * starts the screen for year 0, term 1, class 2, whose class id in the keys is 102. save types the
 * name, id and e-mail fields and presses the save item. Adding writes the year list
 * allStudentsList0 and the class list with the status "active". It also writes attendance and
 * score lists sized to the class's dates and assignments, plus a year record. Renaming moves the
 * keys named after the student to the new name, including keys in another term's class.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditStudentTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    /**
     * newStudent chooses between adding and editing; loadNameString is the key of the student to
     * edit, empty when adding.
     */
    private EditStudent open(boolean newStudent, String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditStudent.class);
        intent.putExtra("scale", 1f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("currentYear", 0);
        intent.putExtra("currentTerm", 1);
        intent.putExtra("currentClass", 2);
        intent.putExtra("newStudent", newStudent);
        intent.putExtra("loadNameString", key);
        return Robolectric.buildActivity(EditStudent.class, intent).setup().get();
    }

    /** Types first name, last name, id and e-mail (fields 0, 1, 2, 4) and taps save. */
    private EditStudent save(EditStudent screen, String first, String last, String id, String email) {
        screen.fields[0].setText(first);
        screen.fields[1].setText(last);
        screen.fields[2].setText(id);
        // A null e-mail leaves that field untouched.
        if (email != null) screen.fields[4].setText(email);
        shadowOf(screen).clickMenuItem(R.id.action_save_student);
        return screen;
    }

    @Test
    public void addTwoStudentsThenRenameOneAndItsKeysFollow() {
        // Two dates and one assignment exist before the students are added, and these size their
        // new lists.
        prefs.edit().putString("date102", " ,1000,2000, ").putString("title102", " ,Quiz, ").commit();
        save(open(true, ""), "Ann", "Lee", "7", "ann@school.example");
        save(open(true, ""), "Bob", "Ray", "8", null);

        assertEquals(" ,Ann,Lee,7,Bob,Ray,8, ", prefs.getString("allStudentsList0", null));
        assertEquals(" ,Ann,Lee,7,active,Bob,Ray,8,active, ", prefs.getString("classStudentNames102", null));
        // The new student gets one "E" per date and one EXEMPT per assignment.
        assertEquals(" ,E,E, ", prefs.getString("attendance102AnnLee7", null));
        assertEquals(" ,EXEMPT, ", prefs.getString("as102AnnLee7", null));
        // Field 8 of the year record holds the e-mail.
        String[] record = prefs.getString("year0AnnLee7", "").split(",");
        assertEquals("ann@school.example", record[8]);
        assertEquals("M", record[6]);

        // the same student in a class of another term
        prefs.edit().putString("classStudentNames3", " ,Ann,Lee,7,inactive, ").putString("as3AnnLee7", " ,9, ").commit();
        EditStudent edit = save(open(false, "AnnLee7"), "Anne", "Lee", "7", null);

        Intent result = shadowOf(edit).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The result carries the new key: first name, last name and id joined.
        assertEquals("AnneLee7", result.getStringExtra("studentString"));
        assertEquals(" ,Anne,Lee,7,Bob,Ray,8, ", prefs.getString("allStudentsList0", null));
        assertEquals(" ,Anne,Lee,7,active,Bob,Ray,8,active, ", prefs.getString("classStudentNames102", null));
        // The status and the score move with the name, and the old keys are removed.
        assertEquals(" ,Anne,Lee,7,inactive, ", prefs.getString("classStudentNames3", null));
        assertEquals(" ,9, ", prefs.getString("as3AnneLee7", null));
        assertEquals(" ,E,E, ", prefs.getString("attendance102AnneLee7", null));
        assertFalse(prefs.contains("attendance102AnnLee7"));
        assertFalse(prefs.contains("year0AnnLee7"));
        assertEquals("ann@school.example", prefs.getString("year0AnneLee7", "").split(",")[8]);
    }

    @Test
    public void emptyNameOrTakenKeyIsRefusedAndNothingIsWritten() {
        // An empty name shows a dialog and writes nothing, not even the year list.
        EditStudent screen = save(open(true, ""), "", "", "5", null);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(screen.isFinishing());
        assertFalse(prefs.contains("allStudentsList0"));

        save(open(true, ""), "Ann", "Lee", "7", null);
        // A second Ann Lee 7 would have the same key, so the save is refused and the list keeps
        // one entry.
        EditStudent again = save(open(true, ""), "Ann", "Lee", "7", null);
        assertFalse(again.isFinishing());
        assertEquals(" ,Ann,Lee,7, ", prefs.getString("allStudentsList0", null));
        assertTrue(prefs.contains("year0AnnLee7"));
    }
}
