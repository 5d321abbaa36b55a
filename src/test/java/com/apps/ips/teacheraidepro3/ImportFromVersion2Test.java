/*
 * Drives the legacy import screen end to end under Robolectric. setUp reaches the screen through
 * the backup screen's restore list, so the screen gets exactly the extras that path forwards. Each
 * test then writes a synthetic old-format backup to external storage, picks a period and starts
 * the import. Results are read back from the "UserDB" shared preferences, whose comma-joined lists
 * begin with " ," and end with ", ". A period has to be chosen before importing, and the last test
 * checks what happens when none is.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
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

import java.io.File;
import java.io.FileWriter;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ImportFromVersion2Test {
    private Context app;
    private ImportFromVersion2 screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // started from the restore source list of the backup screen, opened as the settings hub opens it
        Intent intent = new Intent(app, SettingsBackupRestore.class);
        intent.putExtra("scale", 1f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("currentYear", 0);
        intent.putExtra("market", "Google");
        // setup() takes the activity through create, start and resume, so its views exist before
        // the restore button is searched for.
        SettingsBackupRestore backups = Robolectric.buildActivity(SettingsBackupRestore.class, intent).setup().get();
        findByText(backups.getWindow().getDecorView(), app.getString(R.string.restore)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Choosing item 1 of the restore dialog only records a start request.
        // getNextStartedActivity returns that intent without launching anything, which is why the
        // screen is built from it by hand below.
        Intent started = shadowOf(backups).getNextStartedActivity();
        assertEquals(ImportFromVersion2.class.getName(), started.getComponent().getClassName());
        // The key set must match exactly. The backup screen does not forward market and adds
        // darkMode, so any extra that is forwarded or dropped makes this fail.
        assertEquals(Set.of("scale", "currentYear", "deviceType", "darkMode"), started.getExtras().keySet());
        screen = Robolectric.buildActivity(ImportFromVersion2.class, started).setup().get();
    }

    /**
     * Searches depth-first for the first TextView whose whole text equals the string; buttons
     * count, since they extend TextView. It returns null when nothing matches, so a missing label
     * shows up as a NullPointerException at performClick.
     */
    private View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Builds one 30-field student row: first name, n1, last name, id, then placeholders n4 to n29.
     * For example, student("Ann", "Lee", "7") gives Ann,n1,Lee,7,n4,...,n29.
     */
    private String student(String first, String last, String id) {
        StringBuilder row = new StringBuilder(first + ",n1," + last + "," + id);
        for (int c = 4; c < 30; c++) row.append(",n").append(c);
        return row.toString();
    }

    /** A "Version 16" file: 6 periods of 30 slots; slot 0 of period 2 is class Math with two students. */
    private void writeLegacyBackup() throws Exception {
        writeLegacyBackup(student("Ann", "Lee", "7"), student("Bob", "Ray", "8"));
    }

    private void writeLegacyBackup(String first, String second) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "TAPro2/UserBackup");
        folder.mkdirs();
        StringBuilder file = new StringBuilder("Version 16\n");
        // Slot 30 is the first slot of the second block of 30, and it is the only slot given a
        // class. Every other slot gets the same two-line empty entry.
        for (int slot = 0; slot < 180; slot++) {
            if (slot == 30) {
                file.append("h,h,2,h,h,Math\n");
                // Rows 1 to 31 follow the class header. Rows 7 and 8 carry the two student rows,
                // row 20 is written as false,false, and every other row holds a dash.
                for (int row = 1; row < 32; row++)
                    file.append(row == 7 ? first : row == 8 ? second : row == 20 ? "false,false" : "-").append("\n");
            } else {
                file.append("h,h,0,h,h, \n-\n");
            }
        }
        FileWriter out = new FileWriter(new File(folder, "backup.csv"));
        out.write(file.toString());
        out.close();
    }

    @Test
    public void versionTwoBackupOfOnePeriodIsImported() throws Exception {
        writeLegacyBackup();
        // Item 2 of the period dialog maps to period index 1, the block the file filled at slot
        // 30. The looper is idled so that posted UI work runs before the check.
        screen.periodView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(1, screen.selectedPeriod);

        findByText(screen.getWindow().getDecorView(), app.getString(R.string.importData)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();

        SharedPreferences prefs = app.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        // The year list keeps first name, last name and id for each student, in file order,
        // between the leading " ," and the trailing ", ".
        assertEquals(" ,Ann,Lee,7,Bob,Ray,8, ", prefs.getString("allStudentsList0", null));
        // one period comes in as the first term: its class list and its class names alike
        assertEquals(" ,Ann,Lee,7,active,Bob,Ray,8,active, ", prefs.getString("classStudentNames0", null));
        assertTrue(prefs.getString("cn0", "").startsWith(" ,Math,"));
        // The key of each student's record is year0 followed by first name, last name and id run
        // together.
        assertTrue(prefs.contains("year0AnnLee7"));
        assertEquals(app.getString(R.string.importingPeriod),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aStudentWhoseFieldsArePartOfAnEarlierOnesIsStillImported() throws Exception {
        // Ann Lee 70 comes first, so the second row's id, 7, is a prefix of the earlier one's.
        // Both rows must still land in both lists.
        writeLegacyBackup(student("Ann", "Lee", "70"), student("Ann", "Lee", "7"));
        screen.periodView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        findByText(screen.getWindow().getDecorView(), app.getString(R.string.importData)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();

        SharedPreferences prefs = app.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        assertEquals(" ,Ann,Lee,70,Ann,Lee,7, ", prefs.getString("allStudentsList0", null));
        assertEquals(" ,Ann,Lee,70,active,Ann,Lee,7,active, ", prefs.getString("classStudentNames0", null));
        assertTrue(prefs.contains("year0AnnLee7"));
    }

    @Test
    public void importWithoutAPeriodAsksForOne() {
        // No period has been picked, so the import asks for one and writes nothing to the store.
        findByText(screen.getWindow().getDecorView(), app.getString(R.string.importData)).performClick();
        assertEquals(app.getString(R.string.selectPeriodConversion2),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(app.getSharedPreferences("UserDB", Context.MODE_PRIVATE).contains("allStudentsList0"));
    }
}
