/*
 * Robolectric tests that drive the class-reports screen the way a teacher would, then check the
 * HTML it loads and the PDF it writes. setUp stores sample data and starts the screen with fixed
 * intent extras. Each test opens a popup, picks an entry by its position with choose, and presses
 * generate; the ReportWebView shadow then holds the HTML just loaded. pageDone stands in for the
 * page finishing drawing, which lets the screen write the PDF and open it. The shadow's static
 * client and listener outlive a single report, so pageDone or forgetPage must clear them before
 * the next report starts.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PDFTextReportsTest.ReportWebView.class, TestShadows.PdfWriter.class})
public class PDFTextReportsTest {

    /** The loaded-page WebView that also hands the test its page client and the HTML it loads. */
    @Implements(WebView.class)
    public static class ReportWebView extends TestShadows.LoadedWebView {
        /**
         * Set whenever the screen installs a page client; pageDone uses it in preference to the
         * picture listener.
         */
        public static WebViewClient client;
        public static String html;

        @Implementation
        protected void setWebViewClient(WebViewClient c) {
            super.setWebViewClient(c);
            client = c;
        }

        @Implementation
        protected void loadDataWithBaseURL(String base, String data, String mime, String enc, String history) {
            super.loadDataWithBaseURL(base, data, mime, enc, history);
            // Overwritten by each load, so a test reads only the report it has just generated.
            html = data;
        }

        /** The page has drawn: the screen's picture listener or page client goes on to the PDF. */
        static void pageDone(WebView view) {
            // Only one of the two callbacks is fired: the client if one was set, otherwise the
            // picture listener inherited from LoadedWebView.
            if (client != null) client.onPageFinished(view, null);
            else listener.onNewPicture(view, null);
            // Both are cleared so a later report cannot fire a callback left over from this one.
            client = null;
            listener = null;
        }
    }

    private PDFTextReports reports;

    @Before
    public void setUp() {
        TestShadows.reset();
        ReportSampleData.store();
        Intent intent = new Intent().putExtra("currentPeriod", 0).putExtra("currentMP", 0)
                .putExtra("currentYear", 0).putExtra("studentNumber", 3).putExtra("scale", 1f)
                .putExtra("deviceType", "phone");
        reports = Robolectric.buildActivity(PDFTextReports.class, intent).setup().get();
    }

    // Picks by position in the latest popup, so every index the tests pass depends on the order of
    // that menu's entries.
    private static void choose(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(item));
    }

    @Test
    public void eachReportIsWrittenAsPdfWithTheFreeWatermark() {
        // The order must match the report-type menu, because choose(i) selects the i-th entry and
        // files[i] names the PDF that entry should produce.
        String[] files = {"Student_Info", "QuickSummary", "Attendance_Summary", "Attendance_Detailed",
                "Assignments", "Missing_Assignments", "Student_Notes", "Final_Grades", "Birthdays"};
        for (int i = 0; i < files.length; i++) {
            reports.reportTypeView.performClick();
            choose(i);
            reports.generateButton.performClick();
            assertTrue(files[i], ReportWebView.html.contains("watermark"));
            // Finishing the page is what writes the PDF and starts the viewer, so the intent and
            // file checks below must come after this call.
            ReportWebView.pageDone(new WebView(reports));

            Intent view = shadowOf(reports).getNextStartedActivity();
            assertEquals(files[i], "application/pdf", view.getType());
            assertTrue(view.getData().toString(), view.getData().getPath().endsWith("Math_" + files[i] + ".pdf"));
            assertTrue(files[i], new File(reports.getExternalFilesDir(null), "PDF/Math_" + files[i] + ".pdf").exists());
        }
    }

    @Test
    public void finalGradesCountScoresDatedThisWeek() {
        // 86400000 ms is one day, so both assignments below carry yesterday's timestamp.
        long yesterday = System.currentTimeMillis() - 86400000L;
        // Stored lists are comma-joined values wrapped in " ," and ", " padding; here both
        // assignments of class 0 get yesterday's date.
        reports.prefs.edit().putString("Adate0", " ," + yesterday + "," + yesterday + ", ").commit();
        reports.reportTypeView.performClick();
        choose(7);
        reports.generateButton.performClick();
        String html = ReportWebView.html;
        assertTrue(html, html.contains("85.0%") && !html.contains(reports.getString(R.string.no_grades_available)));
    }

    private void pickDate(int year, int month, int day) {
        // The date fragment's dialog exists only once pending fragment transactions have run.
        reports.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) reports.dateDialog.getDialog();
        // Months are zero-based, as in Calendar, so (2019, 2, 5) is 5 Mar 2019.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the callbacks the button click posted, so the chosen date is stored before
        // the next step.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void attendanceSummaryCountsOnlyTheChosenRange() {
        reports.dateRangeView.performClick();
        choose(1);
        // Kept before the date pickers open, because each picker becomes the latest dialog and
        // this handle is needed afterwards to confirm the range.
        AlertDialog rangeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        reports.startDateView.performClick();
        pickDate(2019, 2, 5);
        reports.endDateView.performClick();
        pickDate(2019, 2, 5);
        rangeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("custom", reports.dateRangeType);

        reports.reportTypeView.performClick();
        choose(2);
        reports.generateButton.performClick();
        // Only 5 Mar counts: Ann's one UA there is 100%, not her two UA of the three dates.
        String html = ReportWebView.html;
        assertTrue(html, html.contains("Mar 5, 2019 - Mar 5, 2019") && html.contains("&nbspAnn&nbsp"));
        assertTrue(html, html.contains("&nbsp1&nbsp(100%)") && !html.contains("&nbsp2&nbsp("));
    }

    /** Leaves no report page waiting for the next test to finish. */
    private static void forgetPage() {
        // Fields of the page shadow stay set until cleared, and an unused client or listener would
        // be picked up by a later pageDone.
        ReportWebView.client = null;
        ReportWebView.listener = null;
    }

    // Sets a custom range that starts and ends on the same March 2019 day, in the same steps the
    // attendance test takes.
    private void pickRange(int day) {
        reports.dateRangeView.performClick();
        choose(1);
        AlertDialog rangeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        reports.startDateView.performClick();
        pickDate(2019, 2, day);
        reports.endDateView.performClick();
        pickDate(2019, 2, day);
        rangeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void assignmentReportsKeepToTheChosenRange() {
        // Quiz is dated after Test, so the stored order is not the date order.
        reports.prefs.edit().putString("Adate0", " ," + ReportSampleData.DAY2 + "," + ReportSampleData.DAY1 + ", ").commit();
        // A range of 4 Mar only.
        pickRange(4);
        reports.reportTypeView.performClick();
        choose(4);
        reports.generateButton.performClick();
        String html = ReportWebView.html;
        assertTrue(html, html.contains("<FONT SIZE=2>Test&nbsp") && !html.contains("<FONT SIZE=2>Quiz&nbsp"));

        // The assignments page is never finished here, so its callbacks are cleared by hand.
        forgetPage();

        // Ann's missing Quiz (4 Mar) is outside a range of 5 Mar only.
        reports.prefs.edit().putString("Adate0", " ," + ReportSampleData.DAY1 + "," + ReportSampleData.DAY2 + ", ").commit();
        pickRange(5);
        reports.reportTypeView.performClick();
        choose(5);
        reports.generateButton.performClick();
        html = ReportWebView.html;
        assertTrue(html, html.contains("&nbspTest&nbsp") && !html.contains("&nbspQuiz&nbsp"));
        forgetPage();
    }

    @Test
    public void assignmentsReportTakesAClassOf170Assignments() {
        // Each list begins with the " ," padding and ends with " ", the same layout as the sample
        // data.
        StringBuilder titles = new StringBuilder(" ,");
        StringBuilder dates = new StringBuilder(" ,");
        StringBuilder points = new StringBuilder(" ,");
        StringBuilder cats = new StringBuilder(" ,");
        for (int i = 0; i < 170; i++) {
            titles.append("A").append(i).append(",");
            // Each assignment is one hour later than the one before it: A0 is at DAY1 and A169 at
            // DAY1 + 169 h.
            dates.append(ReportSampleData.DAY1 + i * 3600000L).append(",");
            points.append("10,");
            cats.append(",");
        }
        reports.prefs.edit().putString("title0", titles + " ").putString("Adate0", dates + " ")
                .putString("mxp0", points + " ").putString("Acat0", cats + " ").commit();
        reports.reportTypeView.performClick();
        choose(4);
        reports.generateButton.performClick();
        // A169 is the last of the 170 titles, so seeing it shows that no assignment was dropped.
        assertTrue(ReportWebView.html.contains("<FONT SIZE=2>A169&nbsp"));
        forgetPage();
    }

    @Test
    public void aClassPickedBeforeTheScreenTurnsIsTheOneReported() {
        ((GlobalVar) RuntimeEnvironment.getApplication()).setUnlocked(true);
        try {
            reports.prefs.edit().putInt("visibleClasses", 2).putString("classStudentNames1", " ,Zed,Orr,9,active, ").commit();
            // A second screen built from the same intent, so that its controller can be recreated.
            ActivityController<PDFTextReports> screen = Robolectric.buildActivity(PDFTextReports.class, reports.getIntent()).setup();
            screen.get().classView.performClick();
            choose(1);
            // Recreating the screen simulates a rotation, and the class chosen before it must
            // still be the one in use afterwards.
            screen.recreate();
            PDFTextReports turned = screen.get();
            turned.reportTypeView.performClick();
            choose(1);
            turned.generateButton.performClick();
            String html = ReportWebView.html;
            // The second class's name and student appear, while the first class's student does
            // not.
            assertTrue(html, html.contains("Art") && html.contains("Zed") && !html.contains("Ann"));
            forgetPage();
        } finally {
            ((GlobalVar) RuntimeEnvironment.getApplication()).setUnlocked(false);
        }
    }
}
