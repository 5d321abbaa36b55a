/*
 * Robolectric tests of the single-student progress-report screen, from opening and editing through
 * PDF, e-mail and upgrade gating. data() writes the "UserDB" preferences: comma lists keyed by
 * year, term, class and a student key such as AnnLee1. fromMainScreen and open start the screen
 * with the extras the main screen sends. The helpers find visible text, pick popup entries by
 * title, press a dialog's positive button and then idle the main looper, and collect views of a
 * given type. Tests read the results back from those preferences, from the HTML last loaded into
 * the screen's WebView, from started intents, or from a local mail server. PDF export needs a
 * test-driven page callback through LoadedWebView.listener or ClientKeepingWebView.client.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Picture;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import localcloud.LocalCloudServer;

import org.junit.Before;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ProgressReportTest.ClientKeepingWebView.class, TestShadows.PdfWriter.class})
public class ProgressReportTest {

    /** A loaded WebView that also hands its WebViewClient to the test. */
    @Implements(WebView.class)
    public static class ClientKeepingWebView extends TestShadows.LoadedWebView {
        /**
         * Stays null until the screen installs a client; the multi-student PDF tests finish a page
         * through it, and the upgrade test expects it to remain null.
         */
        static WebViewClient client;

        @Override
        @Implementation
        protected void setWebViewClient(WebViewClient c) {
            super.setWebViewClient(c);
            client = c;
        }
    }

    /** A student record (year+year+key) with the student's and a parent's e-mail where the screen reads them. */
    static String record(String first, String last, String id, String email, String parentEmail) {
        // 28 slots, all empty, with only the positions this screen reads filled in.
        String[] fields = new String[28];
        java.util.Arrays.fill(fields, "");
        fields[0] = " ";
        fields[1] = first;
        fields[2] = last;
        fields[3] = id;
        fields[5] = "0";
        fields[8] = email;
        fields[18] = parentEmail;
        fields[20] = "Email";
        fields[26] = "Email";
        fields[27] = " ";
        // The record is comma-joined, so a value that contained a comma would shift every later
        // field.
        return String.join(",", fields);
    }

    // 1 and 2 March 2024, noon UTC
    static final long DAY1 = 1709294400000L;
    // One day after DAY1: 1709380800000 - 1709294400000 = 86400000 ms.
    static final long DAY2 = 1709380800000L;

    // The "UserDB" preferences file, read and written by the screen under test.
    SharedPreferences prefs;

    /** Year 0, term 0, class 0 (the free tier) with two students; Ann has two dates, two assignments and a note. */
    @Before
    public void data() {
        TestShadows.reset();
        // Cleared so a client kept by an earlier test cannot satisfy or break this test's checks.
        ClientKeepingWebView.client = null;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        // Student lists hold first, last, id and status in groups of four. Per-student keys append
        // the first name, last name and id, as in AnnLee1. Parallel lists line up by position: the
        // first student has P on DAY1 and UA (with the comment sick) on DAY2, and scores 8/10 and
        // 15/20.
        prefs.edit()
                .putString("cn0", " ,Math,Science, ")
                .putString("classStudentNames0", " ,Ann,Lee,1,active,Bob,Ray,2,active, ")
                .putString("classStudentNames1", " ,Ann,Lee,1,active, ")
                .putString("year0AnnLee1", record("Ann", "Lee", "1", "ann@example.com", "mom@example.com"))
                .putString("year0BobRay2", record("Bob", "Ray", "2", "", ""))
                .putString("date0", " ," + DAY1 + "," + DAY2 + ", ")
                .putString("attendance0AnnLee1", " ,P,UA, ")
                .putString("attendanceCom0AnnLee1", " ,,sick, ")
                .putString("title0", " ,Quiz 1,Essay, ")
                .putString("Adate0", " ," + DAY1 + "," + DAY2 + ", ")
                .putString("mxp0", " ,10,20, ")
                .putString("Acat0", " ,, , ")
                .putString("as0AnnLee1", " ,8,15, ")
                .putString("assignmentCom0AnnLee1", " ,good,, ")
                .putString("sNotes0AnnLee1", " ," + DAY1 + ",Helpful to others,P, ")
                .putString("title1", " ,Lab, ")
                .putString("Adate1", " ," + DAY1 + ", ")
                .putString("mxp1", " ,5, ")
                .putString("Acat1", " ,, ")
                .putString("as1AnnLee1", " ,4, ")
                .commit();
    }

    /** Started as the main screen starts it. */
    static Intent fromMainScreen(String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgressReport.class);
        // studentString must match the suffix of the per-student keys in data(); mode picks the
        // tab shown first.
        intent.putExtra("currentStudent", 0);
        intent.putExtra("studentString", "AnnLee1");
        intent.putExtra("scale", 2.0f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("market", "google");
        intent.putExtra("currentYear", 0);
        intent.putExtra("currentTerm", 0);
        intent.putExtra("currentClass", 0);
        intent.putExtra("isClassView", true);
        intent.putExtra("mode", mode);
        return intent;
    }

    static ProgressReport open(String mode) {
        // setup() takes the screen through create, start and resume, so its views are built before
        // the test reads them.
        return Robolectric.buildActivity(ProgressReport.class, fromMainScreen(mode)).setup().get();
    }

    // Depth-first search that skips invisible views along with everything under them. It returns
    // the first visible TextView, buttons included, whose text contains the string, or null if
    // none does.
    static TextView findText(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView shown(ProgressReport report, String text) {
        return findText(report.getWindow().getDecorView(), text);
    }

    // Matches by substring, so the first entry whose title contains the text is clicked; an
    // AssertionError is thrown if no entry matches.
    static void choose(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().toString().contains(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // The looper is idled after the click so the work it posts, such as saving to preferences, is
    // done before the test reads results.
    static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Pre-order traversal, so positions in the returned list follow layout order; callers that use
    // get(0) or get(5) depend on that order.
    static <T extends View> List<T> all(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    @Test
    public void opensFromTheMainScreenAndShowsEachTab() {
        ProgressReport report = open("Attendance");
        assertNotNull(shown(report, "Ann Lee"));
        assertNotNull(shown(report, "Math"));
        // The attendance tab counts codes: one P, and the UA counted under A.
        assertNotNull(shown(report, "P 1"));
        assertNotNull(shown(report, "A 1"));

        report.bottomNav.setSelectedItemId(2131296427); // Assignments tab
        assertNotNull(shown(report, "Quiz 1"));
        assertNotNull(shown(report, "15 / 20"));
        assertNotNull(shown(report, "good"));

        report.bottomNav.setSelectedItemId(2131296716); // Notes tab
        assertNotNull(shown(report, "Helpful to others"));
    }

    @Test
    public void opensFromBrowseStudentsForOneStudent() {
        Intent intent = fromMainScreen("Attendance");
        intent.putExtra("isClassView", false);
        ProgressReport report = Robolectric.buildActivity(ProgressReport.class, intent).setup().get();
        assertNotNull(shown(report, "Ann Lee"));
        // Opened for a single student, the name cannot be tapped to switch to another student.
        assertFalse(report.studentNameView.isClickable());
        assertNotNull(shown(report, "A 1"));
    }

    @Test
    public void changesAnAttendanceCodeAScoreAndAComment() {
        ProgressReport report = open("Attendance");
        // Row 0 is DAY1; choosing Absent turns its P into UA, which gives " ,UA,UA, ".
        report.rowLayouts[0].performClick();
        choose("Absent");
        assertEquals(" ,UA,UA, ", prefs.getString("attendance0AnnLee1", ""));

        report.bottomNav.setSelectedItemId(2131296427); // Assignments tab
        // Index 1 is the second assignment, Essay, whose 15 becomes 18.
        report.scoreViews[1].performClick();
        AlertDialog scoreDialog = dialog();
        List<EditText> fields = all(scoreDialog.getWindow().getDecorView(), EditText.class, new ArrayList<>());
        fields.get(0).setText("18");
        press(scoreDialog);
        assertEquals(" ,8,18, ", prefs.getString("as0AnnLee1", ""));

        report.commentViews[1].performClick();
        AlertDialog commentDialog = dialog();
        all(commentDialog.getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(0).setText("late, but fine");
        press(commentDialog);
        // The comma typed into the comment is stored as "*!", so the comma list keeps one value
        // per assignment.
        assertEquals(" ,good,late*! but fine, ", prefs.getString("assignmentCom0AnnLee1", ""));
    }

    @Test
    public void addsANoteFromTheQuickNotes() {
        ProgressReport report = open("Notes");
        report.actionButton.performClick();
        report.buttonLayoutOne.performClick();
        AlertDialog picker = dialog();
        // Position 1 is the second quick note; the new note is added and the existing one is kept.
        picker.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        String notes = prefs.getString("sNotes0AnnLee1", "");
        assertTrue(notes, notes.contains(",Great participation,P,"));
        assertTrue(notes, notes.contains(",Helpful to others,P,"));
        assertNotNull(shown(report, "Great participation"));
    }

    @Test
    public void writesANoteWithTheNoteDialog() {
        ProgressReport report = open("Notes");
        report.actionButton.performClick();
        report.buttonLayoutThree.performClick();
        AlertDialog note = dialog();
        View window = note.getWindow().getDecorView();
        // Widths are assigned only by a layout pass, so the dialog window is measured and laid out
        // by hand at 1080 px wide before its button widths are checked.
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, 1080, window.getMeasuredHeight());
        TextView positive = findText(window, report.getString(R.string.report_menu_present));
        TextView neutral = findText(window, report.getString(R.string.report_note_neutral));
        // the status buttons are 100 dp less 20 px wide at the screen's scale of 2
        assertEquals(180, positive.getWidth());
        assertEquals(180, neutral.getWidth());
        all(window, EditText.class, new ArrayList<>()).get(0).setText("Led the group");
        // Marking the note positive before saving is what gives the stored entry its P status.
        positive.performClick();
        press(note);
        assertTrue(prefs.getString("sNotes0AnnLee1", ""), prefs.getString("sNotes0AnnLee1", "").contains(",Led the group,P,"));
    }

    @Test
    public void choosesReportSectionsAndADateRange() {
        ProgressReport report = open("Assignments");
        shadowOf(report).clickMenuItem(R.id.menu_edit_sections);
        AlertDialog sections = dialog();
        List<CheckBox> boxes = all(sections.getWindow().getDecorView(), CheckBox.class, new ArrayList<>());
        // The indices follow the dialog's layout order of its check boxes.
        boxes.get(5).setChecked(true); // student notes
        boxes.get(2).setChecked(false); // attendance
        press(sections);
        assertTrue(prefs.getBoolean("reportIncludeStudentNotes", false));
        assertFalse(prefs.getBoolean("reportIncludeAttendance", true));
        shadowOf(report).clickMenuItem(R.id.menu_view_pdf);
        String html = shadowOf(report.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Helpful to others"));
        // sick is the attendance comment, so it disappears once the attendance section is switched
        // off.
        assertFalse(html.contains("sick"));

        report.dateRangeLabel.performClick();
        choose(report.getString(R.string.grade_range_this_week));
        assertEquals("Week", prefs.getString("dateRangeString", ""));
        // The sample dates are in early March 2024, so when run later no assignment falls in the
        // current week.
        assertNull(shown(report, "Quiz 1")); // nothing in this week
    }

    @Test
    public void picksACustomDateRangeWithTheDatePicker() {
        ProgressReport report = open("Assignments");
        report.dateRangeLabel.performClick();
        choose(report.getString(R.string.grade_range_custom));
        AlertDialog range = dialog();
        report.startDateView.performClick();
        // The listener is called directly instead of through the picker's UI; month 2 is March, so
        // the range runs from 2 Mar to 5 Mar 2024.
        report.datePickerFragment.listener.onDateSet(2024, 2, 2);
        report.endDateView.performClick();
        report.datePickerFragment.listener.onDateSet(2024, 2, 5);
        press(range);
        assertEquals("Custom", prefs.getString("dateRangeString", ""));
        // The start is later than DAY1 (1 Mar noon), which drops Quiz 1, while Essay on DAY2 (2
        // Mar noon) stays inside the range.
        assertTrue(prefs.getLong("reportStartDate", 0) > DAY1);
        assertNull(shown(report, "Quiz 1"));
        assertNotNull(shown(report, "Essay"));
    }

    @Test
    public void switchesClassAndStudent() {
        ProgressReport report = open("Assignments");
        report.classNameView.performClick();
        // Science is class 1, whose only assignment is Lab with a score of 4 out of 5.
        choose("Science");
        assertNotNull(shown(report, "Lab"));
        assertNotNull(shown(report, "4 / 5"));

        report.studentNameView.performClick();
        // The second student appears only in class 0's list, and the report is expected to show
        // Math and its Quiz 1 again.
        choose("Bob Ray");
        assertNotNull(shown(report, "Bob Ray"));
        assertNotNull(shown(report, "Math"));
        assertNotNull(shown(report, "Quiz 1"));
    }

    @Test
    public void theReportOfTermTwoShowsItsClassesGradesAndTheChosenRange() {
        // Term 2 (index 1): Math 50/100, Science 7/10 in the category Labs
        prefs.edit()
                .putString("cn1", " ,Math,Science, ")
                .putString("classStudentNames100", " ,Ann,Lee,1,active, ")
                .putString("classStudentNames101", " ,Ann,Lee,1,active, ")
                .putString("title100", " ,Test, ").putString("Adate100", " ," + DAY1 + ", ")
                .putString("mxp100", " ,100, ").putString("Acat100", " ,, ").putString("as100AnnLee1", " ,50, ")
                .putString("title101", " ,Lab, ").putString("Adate101", " ," + DAY1 + ", ")
                .putString("mxp101", " ,10, ").putString("Acat101", " ,Labs, ").putString("as101AnnLee1", " ,7, ")
                .putBoolean("categoryEnabled101", true).putString("w101", " ,Labs,100, ")
                .commit();
        ((GlobalVar) RuntimeEnvironment.getApplication()).setUnlocked(true);
        try {
            Intent intent = fromMainScreen("Assignments");
            intent.putExtra("currentTerm", 1);
            ProgressReport report = Robolectric.buildActivity(ProgressReport.class, intent).setup().get();
            shadowOf(report).clickMenuItem(R.id.menu_view_pdf);
            String html = shadowOf(report.webView).getLastLoadDataWithBaseURL().data;
            // The Math test scores 50 of 100, which is shown as 50% with the raw points.
            assertTrue(html, html.contains("50%&nbsp&nbsp(50/100)"));

            report.classNameView.performClick();
            choose("Science");
            report.dateRangeLabel.performClick();
            choose(report.getString(R.string.grade_range_custom));
            AlertDialog range = dialog();
            report.startDateView.performClick();
            // Month 1 is February, so the range 1 Feb to 5 Mar 2024 includes DAY1, and with it the
            // Lab score.
            report.datePickerFragment.listener.onDateSet(2024, 1, 1);
            report.endDateView.performClick();
            report.datePickerFragment.listener.onDateSet(2024, 2, 5);
            press(range);
            shadowOf(report).clickMenuItem(R.id.menu_view_pdf);
            html = shadowOf(report.webView).getLastLoadDataWithBaseURL().data;
            // the range's grade is Science's, and the category column counts the range's scores
            assertTrue(html, html.contains(report.getString(2131886380) + ": 70%"));
            // 7 of 10 is 70%, counted in the Labs category column.
            assertTrue(html, html.contains("7/10<BR>70%"));
        } finally {
            ((GlobalVar) RuntimeEnvironment.getApplication()).setUnlocked(false);
        }
    }

    @Test
    public void buildsOneStudentsReportAndOpensThePdf() {
        ProgressReport report = open("Attendance");
        shadowOf(report).clickMenuItem(R.id.menu_view_pdf);
        String html = shadowOf(report.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Ann") && html.contains("Quiz 1") && html.contains("sick"));

        // Signals that the page has drawn; the screen then writes the PDF, named from the
        // student's first name, last name, id and class, and opens it.
        TestShadows.LoadedWebView.listener.onNewPicture(report.webView, new Picture());
        File pdf = new File(report.getExternalFilesDir(null), "/PDF/ProgressReports/Ann_Lee_1_Math_Progress_Report.pdf");
        assertTrue(pdf.exists());
        Intent view = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void emailsTheReportByIntent() {
        ProgressReport report = open("Attendance");
        shadowOf(report).clickMenuItem(R.id.menu_email_multiple);
        // Export waits for the drawn page, so the recipients dialog appears only after this call.
        TestShadows.LoadedWebView.listener.onNewPicture(report.webView, new Picture());
        AlertDialog recipients = dialog();
        recipients.getListView().performItemClick(null, 1, 1); // the parent
        press(recipients);
        Intent email = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // Position 1 in the recipients list is the parent; the address arrives with a trailing
        // comma.
        assertEquals("mom@example.com,", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertNotNull(email.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void buildsTheAllStudentsAndAllClassesPdfsWhenPaid() {
        ((GlobalVar) RuntimeEnvironment.getApplication()).setUnlocked(true);
        try {
            ProgressReport report = open("Attendance");
            shadowOf(report).clickMenuItem(R.id.menu_view_pdf_multi_class);
            // Finishing the combined page triggers the write of the all-students PDF, after which
            // the loading dialog is gone.
            ClientKeepingWebView.client.onPageFinished(null, null);
            File pdf = new File(report.getExternalFilesDir(null), "/PDF/ProgressReports/Math_All_Students_Progress_Reports.pdf");
            assertTrue(pdf.exists());
            Intent view = shadowOf(report).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertFalse(report.loadingDialog.isShowing());

            // Ann's report for each of her classes
            shadowOf(report).clickMenuItem(R.id.menu_upgrade_premium_function);
            ClientKeepingWebView.client.onPageFinished(null, null);
            assertTrue(new File(report.getExternalFilesDir(null), "/PDF/ProgressReports/Ann_Lee_1_All_Classes_Progress_Report.pdf").exists());
            assertEquals(Intent.ACTION_VIEW, shadowOf(report).getNextStartedActivity().getAction());
        } finally {
            ((GlobalVar) RuntimeEnvironment.getApplication()).setUnlocked(false);
        }
    }

    @Test
    public void sendsEachStudentsReportToTheParentsThroughGmail() throws Exception {
        // The temporary folder backs a local mail server; the system property points the app at
        // it, and the finally block undoes both.
        TemporaryFolder folder = new TemporaryFolder();
        folder.create();
        LocalCloudServer server = LocalCloudServer.start(folder.getRoot());
        System.setProperty(CloudHosts.SERVER_PROPERTY, server.url());
        // AsyncTasks run inline, so the mail is sent before the assertions below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ((GlobalVar) RuntimeEnvironment.getApplication()).setUnlocked(true);
        prefs.edit().putString("GmailAccountName", "teacher@school.test").commit();
        try {
            ProgressReport report = open("Attendance");
            shadowOf(report).clickMenuItem(R.id.menu_edit_email);
            AlertDialog choices = dialog();
            choices.getListView().performItemClick(null, 1, 1); // to the parents
            press(choices);
            // Gives delayed main-thread steps 100 ms to run before the pages are drawn.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // each student's page is drawn and exported in turn
            TestShadows.LoadedWebView.listener.onNewPicture(report.webView, new Picture());
            TestShadows.LoadedWebView.listener.onNewPicture(report.webView, new Picture());
            shadowOf(Looper.getMainLooper()).idle();

            List<LocalCloudServer.SentMail> sent = server.sentMail();
            // Only one mail is sent: the second student's record has no parent address.
            assertEquals(1, sent.size());
            assertEquals("mom@example.com", sent.get(0).to);
            assertEquals("teacher@school.test", sent.get(0).from);
            assertEquals("[Ann_Lee_1_Math_Progress_Report.pdf]", sent.get(0).attachments.toString());
        } finally {
            ((GlobalVar) RuntimeEnvironment.getApplication()).setUnlocked(false);
            System.clearProperty(CloudHosts.SERVER_PROPERTY);
            server.stop();
            folder.delete();
        }
    }

    @Test
    public void allStudentsReportsAndOtherYearsStayBehindTheUpgrade() {
        ProgressReport report = open("Attendance");
        shadowOf(report).clickMenuItem(R.id.menu_view_pdf_multi_class);
        // Locked, the screen loads no combined page and shows a dialog instead; its positive
        // button opens the subscription screen with the same scale.
        assertNull(ClientKeepingWebView.client);
        press(dialog());
        Intent upgrade = shadowOf(report).getNextStartedActivity();
        assertEquals(SettingsSubscription.class.getName(), upgrade.getComponent().getClassName());
        assertEquals(2.0f, upgrade.getFloatExtra("scale", 0), 0);

        Intent intent = fromMainScreen("Attendance");
        intent.putExtra("currentYear", 1);
        // Year 1 is also behind the upgrade, so asking for a PDF loads no page and no listener is
        // set.
        ProgressReport later = Robolectric.buildActivity(ProgressReport.class, intent).setup().get();
        shadowOf(later).clickMenuItem(R.id.menu_view_pdf);
        assertNull(TestShadows.LoadedWebView.listener);
    }

    @Test
    public void aClassWithItsGradeScaleOnShowsLetterGrades() {
        // The list holds an on flag, then letter and minimum-percent pairs.
        prefs.edit().putString("gradeScale0", " ,true,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ").commit();
        ProgressReport report = open("Assignments");
        // 23 of 30 points
        assertNotNull(shown(report, "C, 76.7%"));
    }

    @Test
    public void aStandardsClassOfTermTwoShowsItsLabelsAndCountsEachStandard() {
        // Term two's class 0 uses the suffix 100; both scores are S1, and the standards flag is
        // switched on.
        prefs.edit()
                .putString("cn1", " ,Math,Science, ")
                .putString("classStudentNames100", " ,Ann,Lee,1,active, ")
                .putString("title100", " ,Test,Lab, ").putString("Adate100", " ," + DAY1 + "," + DAY2 + ", ")
                .putString("mxp100", " ,100,100, ").putString("Acat100", " ,,, ").putString("as100AnnLee1", " ,S1,S1, ")
                .putBoolean("standardEnabled100", true)
                .commit();
        ((GlobalVar) RuntimeEnvironment.getApplication()).setUnlocked(true);
        try {
            Intent intent = fromMainScreen("Assignments");
            intent.putExtra("currentTerm", 1);
            ProgressReport report = Robolectric.buildActivity(ProgressReport.class, intent).setup().get();
            // S1 is the first standard, Exceeding, labelled E: each score shows its name, and its legend box counts both
            assertEquals("Exceeding", report.scoreViews[0].getText().toString());
            assertNotNull(shown(report, "E     \n2"));
        } finally {
            ((GlobalVar) RuntimeEnvironment.getApplication()).setUnlocked(false);
        }
    }
}
