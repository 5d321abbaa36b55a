/*
 * Drives the CSV export screen under Robolectric against the class data that ReportSampleData
 * stores. Each test switches sections on, may choose a date range through the screen's popup menu
 * and date pickers, and then reads the CSV written to CSVExport. The assertions pin the exact row
 * layouts for attendance summaries and student info, including a student with no info record, and
 * check that the file is handed to a share chooser.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsCSVExportTest {

    private SettingsCSVExport start() {
        // Resets the shared test shadows and stores the sample class before the activity is built,
        // so the screen reads that data when it starts.
        TestShadows.reset();
        ReportSampleData.store();
        Intent intent = new Intent().putExtra("scale", 1f).putExtra("deviceType", "phone")
                .putExtra("market", "google").putExtra("currentYear", 0).putExtra("currentTerm", 0);
        SettingsCSVExport csv = Robolectric.buildActivity(SettingsCSVExport.class, intent).setup().get();
        // The main screen makes the export folder when the app starts.
        new File(csv.getExternalFilesDir(null), "CSVExport").mkdirs();
        return csv;
    }

    private static void choose(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the chosen item, as a tap on that menu item
        // would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
    }

    private void pickDate(SettingsCSVExport csv, int day) {
        // The date picker is a DialogFragment added by a pending transaction; executing that
        // transaction first makes getDialog() return the shown dialog.
        csv.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) csv.dateDialog.getDialog();
        // DatePicker months are zero-based, so 2 is the third month; the year and month are fixed
        // and only the day varies.
        picker.updateDate(2019, 2, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void chosenSectionsInTheRangeAreSharedAsCsv() throws Exception {
        SettingsCSVExport csv = start();
        csv.rangeText.performClick();
        // Item 1 of the range popup is the custom range, which opens a dialog with start and end
        // date fields; that dialog is kept here before the date pickers replace it as the latest
        // dialog.
        choose(1);
        AlertDialog rangeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        csv.startDateText.performClick();
        pickDate(csv, 5);
        csv.endDateText.performClick();
        pickDate(csv, 6);
        rangeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        csv.attendanceSummarySwitch.setChecked(true);
        // One click writes the file and also shares it.
        csv.exportButton.performClick();

        String data = new String(Files.readAllBytes(new File(csv.getExternalFilesDir(null), "CSVExport/Math_CSVExport.csv").toPath()));
        // 5 and 6 Mar only: Ann has one UA (A) and one P; the free tier has no ID column.
        assertTrue(data, data.contains("Ann,Lee,1,1,0,0,0,0,0,0\n") && data.contains("Bob,Ray,1,0,1,"));
        // A count of 2 would mean a date outside the chosen range was counted.
        assertFalse(data, data.contains("Ann,Lee,1,2"));
        Intent chooser = shadowOf(csv).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("Math_CSVExport.csv"));
    }

    @Test
    public void studentInfoHoldsTheRecordAsEditStudentWritesIt() throws Exception {
        SettingsCSVExport csv = start();
        // The record follows the comma layout the edit student screen writes, with a blank slot
        // before the first comma and after the last, so the export has to read fields by position.
        csv.prefs.edit().putString("year0AnnLee1", " ,Ann,Lee,1,,0,F,555-0100,ann@example.com,1 Main St,,available,,,,"
                + "Mary Lee,555-0101,555-0102,mom@example.com,0,Email,Tom Lee,555-0103,555-0104,dad@example.com,0,Email,,,2010-05-01, ").commit();
        csv.studentInfoSwitch.setChecked(true);
        csv.exportButton.performClick();

        String data = new String(Files.readAllBytes(new File(csv.getExternalFilesDir(null), "CSVExport/Math_CSVExport.csv").toPath()));
        // cell phone, gender, birthday; each contact's name, phone, other phone and e-mail
        assertTrue(data, data.contains("\nAnn,Lee,1,555-0100,F,\"2010-05-01\",Mary Lee,555-0101,555-0102,mom@example.com,"
                + "Tom Lee,555-0103,555-0104,dad@example.com\n"));
    }

    @Test
    public void allRangeAfterACustomOneCountsEveryDate() throws Exception {
        SettingsCSVExport csv = start();
        // Ann's first UA falls in 2015, before the "all" popup's start date.
        csv.prefs.edit().putString("date0", " ,1420070400000," + ReportSampleData.DAY2 + "," + ReportSampleData.DAY3 + ", ").commit();
        // Leaves a one-millisecond custom range in place; choosing "all" afterwards must drop it,
        // or no date would be counted.
        csv.dateRangeMode = "custom";
        csv.rangeStartMs = csv.rangeEndMs = 1L;
        csv.rangeText.performClick();
        choose(0);
        csv.attendanceSummarySwitch.setChecked(true);
        csv.exportButton.performClick();

        String data = new String(Files.readAllBytes(new File(csv.getExternalFilesDir(null), "CSVExport/Math_CSVExport.csv").toPath()));
        // A count of 2 shows that both dates were counted, including the one before the popup's
        // start date.
        assertTrue(data, data.contains("Ann,Lee,1,2,0,"));
    }

    @Test
    public void studentWithoutARecordKeepsNameAndDataInEveryPart() throws Exception {
        SettingsCSVExport csv = start();
        // Removes the second student's info record, so the export has no record to read for that
        // student.
        csv.prefs.edit().remove("year0BobRay2").commit();
        csv.studentInfoSwitch.setChecked(true);
        csv.attendanceSummarySwitch.setChecked(true);
        csv.exportButton.performClick();

        String data = new String(Files.readAllBytes(new File(csv.getExternalFilesDir(null), "CSVExport/Math_CSVExport.csv").toPath()));
        // Bob: his student info row, then his attendance (P, TU, P) as two P and one T
        assertTrue(data, data.contains("\nBob,Ray,2,,M,"));
        assertTrue(data, data.contains("\nBob,Ray,2,0,1,0,"));
    }
}
