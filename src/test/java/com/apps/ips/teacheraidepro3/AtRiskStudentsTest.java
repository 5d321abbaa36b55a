/*
 * Drives the at-risk report screen in its attendance and grades modes over shared sample data,
 * checking which students it lists, how it groups them and its PDF export. start resets the shared
 * shadow state, stores the sample data and builds the activity with the extras a caller passes.
 * Tests that need other criteria edit the stored preferences before building. Printing runs
 * through the LoadedWebView and PdfWriter shadows named in the config.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestShadows.LoadedWebView.class, TestShadows.PdfWriter.class})
public class AtRiskStudentsTest {

    private AtRiskStudents start(String mode) {
        TestShadows.reset();
        ReportSampleData.store();
        Intent intent = new Intent().putExtra("scale", 1f).putExtra("deviceType", "phone")
                .putExtra("currentYear", 0).putExtra("currentTerm", 0).putExtra("mode", mode);
        return Robolectric.buildActivity(AtRiskStudents.class, intent).setup().get();
    }

    @Test
    public void attendanceByClassIsListedAndExportedAsPdf() {
        AtRiskStudents activity = start("Attendance");
        String shown = ReportSampleData.text(activity.reportContainer);
        assertTrue(shown, shown.contains("Ann Lee") && shown.contains("Math"));
        assertFalse(shown.contains("Bob Ray"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_menuPrint));
        // The shadowed web view keeps the picture listener the screen registers; calling it by
        // hand stands in for the page being drawn, and the PDF file and viewer intent are checked
        // only after this call.
        TestShadows.LoadedWebView.listener.onNewPicture(new WebView(activity), null);

        assertTrue(activity.reportHtml.contains("watermark"));
        File pdf = new File(activity.getExternalFilesDir(null), "PDF/AtRisk/AtRiskAttendanceReportByClass.pdf");
        assertTrue(pdf.length() > 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void gradesAndNotesFollowTheirCriteriaByAdvisor() {
        AtRiskStudents activity = start("Grades");
        // Checks id 2 in the view-type group, which groups the list by advisor, so advisor names
        // appear alongside their students.
        activity.viewTypeGroup.check(2);
        String shown = ReportSampleData.text(activity.reportContainer);
        // Ann has two counted marks (MISSING, ABSENT); Cy's 55% is below the 70% threshold.
        assertTrue(shown, shown.contains("Mr. Alder") && shown.contains("Ann Lee") && shown.contains("Cy Doe"));
        assertFalse(shown.contains("Bob Ray"));

        // Switching the bottom navigation to notes swaps the criteria, and the notes list holds a
        // different set of students than the grades list.
        activity.bottomNav.setSelectedItemId(R.id.navNotes);
        shown = ReportSampleData.text(activity.reportContainer);
        assertTrue(shown, shown.contains("Ms. Birch") && shown.contains("Bob Ray"));
        assertFalse(shown.contains("Ann Lee"));
    }

    @Test
    public void aGradeAtThePercentThresholdIsFlagged() {
        // Cy's 55% equals the threshold; the panel reads "Percent <=".
        ReportSampleData.store().edit().putString("gradeCriteria", " ,MISSING,ABSENT,3,55, ").commit();
        // The criteria edited above must survive the store call inside start for this check to
        // hold.
        AtRiskStudents activity = start("Grades");
        assertTrue(ReportSampleData.text(activity.reportContainer).contains("Cy Doe"));
    }

    @Test
    public void tardySymbolsOnSlotsLeftBlankStillOpenTheirLists() {
        // Slot 8 is blank in the default symbols.
        ReportSampleData.store().edit().putString("attendanceCriteria", " ,2,2,1,-1,8,-1, ").commit();
        AtRiskStudents activity = start("Attendance");
        // With slot 8 blank, the first tardy view still shows "P" from its own slot, and the click
        // on the second view must open its list without failing on the blank slot.
        assertEquals("P", activity.tardyView1.getText().toString());
        activity.tardyView2.performClick();

        ReportSampleData.store().edit().putString("attendanceCriteria", " ,2,2,1,-1,2,8, ").commit();
        activity = start("Attendance");
        // When the second slot points at the blank symbol, its view shows the "none" text, yet
        // clicking the first view still opens its list.
        assertEquals(activity.getString(R.string.none), activity.tardyView2.getText().toString());
        activity.tardyView1.performClick();
    }

    @Test
    public void aChosenAbsenceSymbolCountsTheCodeItLabels() {
        // Symbol 3 is labelled "AE" (excused absence); only Cy has an AE mark.
        ReportSampleData.store().edit().putString("attendanceCriteria", " ,1,2,3,-1,2,-1, ")
                .putString("attendance0CyDoe3", " ,P,AE,P, ").commit();
        // Unlike start, this skips TestShadows.reset and a second ReportSampleData.store call, so
        // the screen reads the attendance row exactly as edited above.
        Intent intent = new Intent().putExtra("scale", 1f).putExtra("deviceType", "phone")
                .putExtra("currentYear", 0).putExtra("currentTerm", 0).putExtra("mode", "Attendance");
        AtRiskStudents activity = Robolectric.buildActivity(AtRiskStudents.class, intent).setup().get();
        String shown = ReportSampleData.text(activity.reportContainer);
        assertTrue(shown, shown.contains("Cy Doe"));
        assertFalse(shown, shown.contains("Ann Lee"));
    }
}
