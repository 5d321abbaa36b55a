/*
 * Checks the substitute-packet screen, which builds report HTML from stored sample data for a
 * chosen date and writes it as a PDF. The ReportWebView shadow keeps the last HTML in a field, and
 * calling pageDone completes the load step. After that the file appears under PDF/ProgressReports
 * and a view intent of type application/pdf is started. The free tier is fixed to class 0.
 * Unlocked users pick classes in a dialog whose selection counts only when confirmed.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PDFTextReportsTest.ReportWebView.class, TestShadows.PdfWriter.class})
public class PDFSubstituteReportsTest {

    @Test
    public void packetForTheFreeClassAndADateIsWrittenAsPdf() {
        // Clears the state kept by the test shadows and stores the sample data afresh before the
        // screen is built.
        TestShadows.reset();
        ReportSampleData.store();
        Intent intent = new Intent().putExtra("currentClass", 0).putExtra("currentTerm", 0)
                .putExtra("currentYear", 0).putExtra("scale", 1f).putExtra("deviceType", "phone");
        PDFSubstituteReports sub = Robolectric.buildActivity(PDFSubstituteReports.class, intent).setup().get();
        // The free tier has class 0 chosen and no class picker.
        assertEquals("Math", sub.classSelectorView.getText().toString());
        // Without a click listener, the class cannot be changed on the free tier.
        assertFalse(sub.classSelectorView.hasOnClickListeners());

        sub.attendanceSwitch.setChecked(true);
        sub.seatingChart1Switch.setChecked(true);
        generateFor5March2019(sub);

        String html = PDFTextReportsTest.ReportWebView.html;
        // The attendance switch adds the Math Attendance section, and the seating chart adds an
        // embedded PNG data URI. The html is passed as the assertion message so that a failure
        // prints it.
        assertTrue(html, html.contains("Math Attendance") && html.contains("Cy") && html.contains("<img src=\"data:image/png;base64,"));
        PDFTextReportsTest.ReportWebView.pageDone(new WebView(sub));
        // The file name carries the picked date as the screen formats it, here Tue, 5 Mar 2019.
        File pdf = new File(sub.getExternalFilesDir(null), "PDF/ProgressReports/Substitute_Documents_For_Tue, 5 Mar 2019.pdf");
        assertTrue(pdf.exists());
        assertEquals("application/pdf", shadowOf(sub).getNextStartedActivity().getType());
    }

    @Test
    public void aClassTickedAndThenCancelledStaysOutOfThePacket() {
        TestShadows.reset();
        // This adds a second visible class with Zed in it, so a packet that took class 1 would
        // show his name.
        ReportSampleData.store().edit().putInt("visibleClasses", 2)
                .putString("classStudentNames1", " ,Zed,Orr,9,active, ").commit();
        ((GlobalVar) RuntimeEnvironment.getApplication()).setUnlocked(true);
        // The finally block sets unlocked back to false even when an assertion fails.
        try {
            Intent intent = new Intent().putExtra("currentClass", 0).putExtra("currentTerm", 0)
                    .putExtra("currentYear", 0).putExtra("scale", 1f).putExtra("deviceType", "phone");
            PDFSubstituteReports sub = Robolectric.buildActivity(PDFSubstituteReports.class, intent).setup().get();
            sub.classSelectorView.performClick();
            AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
            // Item 0 is ticked and confirmed with the positive button. Then item 1 is ticked in a
            // new dialog and dismissed with the negative button, which must discard that tick.
            picker.getListView().performItemClick(null, 0, 0);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            sub.classSelectorView.performClick();
            picker = (AlertDialog) ShadowDialog.getLatestDialog();
            picker.getListView().performItemClick(null, 1, 1);
            picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            // Only the confirmed class is shown, so the cancelled tick had no effect.
            assertEquals("Math", sub.classSelectorView.getText().toString());

            sub.attendanceSwitch.setChecked(true);
            generateFor5March2019(sub);
            String html = PDFTextReportsTest.ReportWebView.html;
            assertTrue(html, html.contains("Math Attendance") && !html.contains("Zed"));
            PDFTextReportsTest.ReportWebView.pageDone(new WebView(sub));
        } finally {
            ((GlobalVar) RuntimeEnvironment.getApplication()).setUnlocked(false);
        }
    }

    /** Picks 5 March 2019 in the date dialog, then generates the packet and confirms. */
    private static void generateFor5March2019(PDFSubstituteReports sub) {
        sub.dateTextView.performClick();
        // The date picker is shown through a fragment whose transaction is queued. Executing it
        // now is what lets getDialog return the dialog.
        sub.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) sub.datePickerFragment.getDialog();
        // DatePicker months are zero-based, so 2 is March.
        picker.updateDate(2019, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The generate button opens a confirm dialog whose positive button starts the report. The
        // idle after it lets that work run.
        ReportSampleData.withText(sub.getWindow().getDecorView(), sub.getString(R.string.generate_PDF)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
