/*
 * Drives the Charts screen under Robolectric with the TestShadows WebView and PDF-writer shadows,
 * after setUp stores the sample class data. Each test starts the activity with the same extras
 * except the mode. It then reads the chart text out of chartContainer. Export tests check for the
 * PDF file under the app's external files folder and for the ACTION_VIEW intent that opens it. The
 * all-classes scope depends on the unlocked flag on GlobalVar, so that test starts the screen
 * twice, first locked and then unlocked.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestShadows.LoadedWebView.class, TestShadows.PdfWriter.class})
public class ChartsTest {

    @Before
    public void setUp() {
        // Runs before every test so TestShadows state left by an earlier test is not seen by this
        // one.
        TestShadows.reset();
        ReportSampleData.store();
    }

    private Charts start(String mode) {
        // The year, term and class extras are all 0, so each chart reads the first class of the
        // stored sample data.
        Intent intent = new Intent().putExtra("scale", 1f).putExtra("deviceType", "phone")
                .putExtra("market", "google").putExtra("currentYear", 0).putExtra("currentTerm", 0)
                .putExtra("currentClass", 0).putExtra("mode", mode);
        return Robolectric.buildActivity(Charts.class, intent).setup().get();
    }

    @Test
    public void attendanceChartOfOneClassIsExportedAsPdf() {
        Charts charts = start("Attendance");
        String shown = ReportSampleData.text(charts.chartContainer);
        assertTrue(shown, shown.contains("Math"));

        charts.onOptionsItemSelected(new RoboMenuItem(R.id.exportPdf));
        // The test fires the picture listener that the WebView shadow kept, and only then checks
        // for the file, so the PDF is written from that callback.
        TestShadows.LoadedWebView.listener.onNewPicture(new WebView(charts), null);

        assertTrue(new File(charts.getExternalFilesDir(null), "PDF/Math_AttendanceChart.pdf").exists());
        Intent view = shadowOf(charts).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void assignmentChartShowsEachAssignment() {
        Charts charts = start("Assignments");
        String shown = ReportSampleData.text(charts.chartContainer);
        assertTrue(shown, shown.contains("Quiz") && shown.contains("Test"));
    }

    @Test
    public void allClassesNeedAccessThenChartEveryClass() {
        Charts charts = start("Grades");
        // While locked, the class-scope toggle row stays invisible and tapping the class name
        // opens a dialog.
        assertEquals(View.INVISIBLE, charts.classToggleRow.getVisibility());
        charts.classNameView.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ((GlobalVar) RuntimeEnvironment.getApplication()).setUnlocked(true);
        // The screen is started again after unlocking, and now the scope toggle can switch it to
        // every class.
        charts = start("Grades");
        charts.scopeToggle.check(2);
        String shown = ReportSampleData.text(charts.chartContainer);
        assertTrue(shown, shown.contains("Math") && shown.contains("Art"));

        // The main screen makes the PDF folder when the app starts.
        new File(charts.getExternalFilesDir(null), "PDF").mkdirs();
        charts.onOptionsItemSelected(new RoboMenuItem(R.id.exportPdf));
        // In this scope the file exists right after the menu item, with no picture callback fired,
        // and its name covers all classes instead of one.
        assertTrue(new File(charts.getExternalFilesDir(null), "PDF/AllClassesGradeChart.pdf").exists());
        assertEquals(Intent.ACTION_VIEW, shadowOf(charts).getNextStartedActivity().getAction());
    }
}
