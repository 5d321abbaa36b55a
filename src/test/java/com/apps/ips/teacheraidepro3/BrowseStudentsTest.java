/*
 * Opens the student browser over one year's roster and checks its search, its row actions, and how
 * it handles a student enrolled in no class this term. Roster entries are first name, last name
 * and id triples; class lists add a status after each triple.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowseStudentsTest {
    private SharedPreferences prefs;
    private BrowseStudents screen;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        // Bob is listed first in the year but is in no class of the current term
        prefs.edit().putString("allStudentsList0", " ,Bob,Ray,8,Ann,Lee,7, ")
                .putString("classStudentNames3", " ,Ann,Lee,7,active, ").commit();
        // Built once per test after seeding, so the sort and write-back of the roster have already
        // happened when each test starts.
        screen = Robolectric.buildActivity(BrowseStudents.class, new Intent(app, BrowseStudents.class)).setup().get();
    }

    @Test
    public void searchTheYearAndOpenAStudentsCardAndReport() {
        // the year's list is stored back sorted by last name
        assertEquals(" ,Ann,Lee,7,Bob,Ray,8, ", prefs.getString("allStudentsList0", null));
        // The search ignores case: "LE" matches only one of the two last names.
        screen.searchBox.setText("LE");
        assertEquals(1, screen.studentListContainer.getChildCount());
        assertEquals("Lee, Ann", screen.nameViews[0].getText().toString());

        screen.textColumns[0].performClick();
        Intent card = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewStudentTablet.class.getName(), card.getComponent().getClassName());
        assertEquals("browse", card.getStringExtra("mode"));
        // The student key is first name, last name and id joined with no separator.
        assertEquals("AnnLee7", card.getStringExtra("studentString"));

        screen.reportIcons[0].performClick();
        Intent report = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProgressReport.class.getName(), report.getComponent().getClassName());
        // The report opens for class 3, the only class list that holds this student.
        assertEquals(3, report.getIntExtra("currentClass", -1));
    }

    @Test
    public void studentInNoClassHasNoReportAndNoMatchShowsTheEmptyNotice() {
        // After the sort, row 1 is the student who is in no class; instead of starting a report,
        // the screen shows the notInClass message.
        screen.reportIcons[1].performClick();
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.notInClass),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        screen.searchBox.setText("zz");
        assertEquals(screen.emptyView, screen.studentListContainer.getChildAt(0));
    }
}
