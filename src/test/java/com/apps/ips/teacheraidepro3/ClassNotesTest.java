/*
 * Checks that ClassNotes splits the stored classNotes0 list into one view per field and shows "*!"
 * as a comma. On pause it must write edited text back with each newline stored as "#!". The stored
 * list wraps its fields in a leading " ," and a trailing ", ", and the saved value must keep both.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ClassNotesTest {

    @Test
    public void notesAreShownAndSavedPerDate() {
        SharedPreferences prefs = ReportSampleData.store();
        prefs.edit().putString("classNotes0", " ,Quiz*! then lab,,, ").commit();
        Intent intent = new Intent().putExtra("currentYearInt", 0).putExtra("currentTermInt", 0)
                .putExtra("currentClassInt", 0).putExtra("deviceType", "phone")
                .putExtra("scale", 1f).putExtra("market", "google");
        ActivityController<ClassNotes> controller = Robolectric.buildActivity(ClassNotes.class, intent).setup();
        ClassNotes notes = controller.get();

        // The three fields between the outer markers, two of them empty, each get a view.
        assertEquals(3, notes.noteViews.length);
        assertEquals("Quiz, then lab", notes.noteViews[0].getText().toString());
        notes.noteViews[2].setText("Fire drill\nshort class");
        // Pausing the activity is what saves the notes, so the stored value is read only after
        // this call.
        controller.pause();

        assertEquals(" ,Quiz*! then lab,,Fire drill#!short class, ", prefs.getString("classNotes0", ""));
    }
}
