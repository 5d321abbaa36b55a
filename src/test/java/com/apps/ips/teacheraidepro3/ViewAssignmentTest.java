package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.common.util.concurrent.MoreExecutors;
import com.revenuecat.purchases.Purchases;

import localcloud.LocalCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewAssignmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalCloudServer server;
    private ViewAssignment a;

    /** The student record: first, last, phone at 1-3, parent name 7, e-mail 8, parent phone 16, its delivery 20. */
    private static String record(String first, String last, String phone) {
        String[] f = new String[30];
        java.util.Arrays.fill(f, "");
        f[0] = " ";
        f[1] = first;
        f[2] = last;
        f[3] = phone;
        f[7] = "Pat";
        f[16] = "555-0000";
        f[20] = "SMS";
        f[26] = "Email";
        if (!first.equals("Bo")) f[8] = first.toLowerCase() + "@school.test";
        return String.join(",", f) + ", ";
    }

    @After
    public void stopServer() {
        System.clearProperty(CloudHosts.SERVER_PROPERTY);
        if (server != null) server.stop();
    }

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
        // Year 0, term 0, class 0: three students and two 10-point quizzes, Quiz 2 stored first
        // but dated later.
        prefs().edit().putString("classStudentNames0", " ,Ann,Lee,1,active,Bo,Kim,2,active,Cy,Roe,3,active, ")
                .putString("year0AnnLee1", record("Ann", "Lee", "555-0001"))
                .putString("year0BoKim2", record("Bo", "Kim", "555-0002"))
                .putString("year0CyRoe3", record("Cy", "Roe", "555-0003"))
                .putString("title0", " ,Quiz 2,Quiz 1, ")
                .putString("Adescription0", " ,Second,First, ")
                .putString("Adate0", " ,1700000000000,1600000000000, ")
                .putString("mxp0", " ,10,10, ")
                .putString("Acat0", " ,,, ")
                .putString("as0AnnLee1", " ,10,9, ")
                .putString("as0BoKim2", " ,10,MISSING, ")
                .putString("as0CyRoe3", " ,ABSENT,6, ")
                .commit();
    }

    private ViewAssignment start(int position) {
        // As the main screen's openAssignment sends it.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewAssignment.class);
        i.putExtra("totalAssignments", 2);
        i.putExtra("currentYear", 0);
        i.putExtra("currentMP", 0);
        i.putExtra("currentPeriod", 0);
        i.putExtra("scale", 1f);
        i.putExtra("market", "google");
        i.putExtra("className", "Math");
        i.putExtra("deviceType", "phone");
        i.putExtra("currentAssignment", position);
        a = Robolectric.buildActivity(ViewAssignment.class, i).setup().get();
        return a;
    }

    private static <T extends View> List<T> all(View v, Class<T> type, List<T> found) {
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, found);
        return found;
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String message() {
        return ((android.widget.TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(android.widget.TextView v) {
        return v.getText().toString();
    }

    @Test
    public void statisticsAndHistogramOfTheEarliestAssignment() {
        start(0);
        assertEquals("Quiz 1", text(a.titleView));
        assertEquals("First", text(a.descriptionView));
        // 9 and 6 of 10 are scored; MISSING is left out of the average.
        assertEquals("75%", text(a.averageView));
        assertEquals("2", text(a.countView));
        assertEquals("1 (33%)", text(a.missingPercentView));
        // One bar each for 90-100, 60-69 and, for MISSING counted as zero, 0-9.
        assertEquals("1", text(a.barCountViews[9]));
        assertEquals("1", text(a.barCountViews[6]));
        assertEquals("1", text(a.barCountViews[0]));
        assertEquals("", text(a.barCountViews[8]));
    }

    @Test
    public void switchAssignmentByBarAndByTitleList() {
        start(0);
        BottomNavigationView nav = a.findViewById(R.id.idViewAssignmentNavigationView);
        nav.setSelectedItemId(R.id.title_next);
        assertEquals("Quiz 2", text(a.titleView));
        assertEquals("1 (33%)", text(a.missingPercentView));
        nav.setSelectedItemId(R.id.title_next);
        assertEquals(a.getString(R.string.at_the_last_assignment), message());
        a.titleView.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Latest first: item 1 is the earlier Quiz 1.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        assertEquals("Quiz 1", text(a.titleView));
    }

    @Test
    public void editOpensTheEditorAndTheEditedAssignmentStaysShown() {
        start(1);
        all(a.findViewById(R.id.viewAssignmentVerticalPlacement), ExtendedFloatingActionButton.class, new ArrayList<>()).get(0).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EditAssignment.class.getName(), edit.getComponent().getClassName());
        // Sorted position 1 is Quiz 2, stored at index 0.
        assertEquals(0, edit.getIntExtra("currentAssignment", -1));
        assertEquals("Quiz 2", edit.getStringExtra("title"));
        assertEquals(10, edit.getIntExtra("maxPoints", 0));
        // The editor, started with that intent: a new title and a date before Quiz 1.
        EditAssignment editor = Robolectric.buildActivity(EditAssignment.class, edit).setup().get();
        editor.titleEditText.setText("Quiz 0");
        editor.date = 1500000000000L;
        shadowOf(editor).clickMenuItem(R.id.doneMenuItem);
        assertEquals(" ,Quiz 0,Quiz 1, ", prefs().getString("title0", ""));
        shadowOf(a).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        a.onResume();
        // Found again by its title at its new place in date order.
        assertEquals(0, a.selectedIndex);
        assertEquals("Quiz 0", text(a.titleView));
    }

    @Test
    public void missingWorkNoticeGoesToTheSmsScreen() {
        ((GlobalVar) RuntimeEnvironment.getApplication()).setSubscribed(true);
        start(0);
        shadowOf(a).clickMenuItem(R.id.action_send_missing);
        List<CheckBox> boxes = all(dialog().getWindow().getDecorView(), CheckBox.class, new ArrayList<>());
        boxes.get(0).setChecked(true);  // SMS to the students
        boxes.get(2).setChecked(true);  // and to parents and guardians
        press(AlertDialog.BUTTON_POSITIVE);
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(SMSIntentView.class.getName(), sms.getComponent().getClassName());
        assertEquals("missingAssignment", sms.getStringExtra("type"));
        assertTrue(sms.getBooleanExtra("smsStudents", false));
        assertTrue(sms.getBooleanExtra("smsParents", false));
        // Only Bo's MISSING score is listed: name, parent name, phones (parent by SMS, guardian not), score.
        assertEquals(" ,Bo,Kim,Pat,555-0002,555-0000,," + a.getString(R.string.missing_plain) + ", ", sms.getStringExtra("data"));
        // The SMS screen, started with it, texts Bo and the parent about Quiz 1.
        SMSIntentView smsView = Robolectric.buildActivity(SMSIntentView.class, sms).setup().get();
        smsView.smsButtons[0].performClick();
        Intent text = shadowOf(smsView).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("smsto:5550002;5550000", text.getDataString());
        assertTrue(text.getStringExtra("sms_body"), text.getStringExtra("sms_body").startsWith("Bo Kim\n" + a.getString(R.string.class_label) + ": Math\nQuiz 1\n"));
    }

    @Test
    public void freeTierSendOffersTheSubscription() {
        start(0);
        shadowOf(a).clickMenuItem(R.id.action_send_missing);
        assertEquals(a.getString(R.string.premium_enabling_message), message());
        press(AlertDialog.BUTTON_POSITIVE);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingsSubscription.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aPayingUserGetsTheSendFromTheColumnsMenu() {
        Purchases.setPremiumForTest(true);
        try {
            TeacherAidePro main = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
            ShadowLooper.idleMainLooper();
            shadowOf(main).getNextStartedActivity();  // the text-to-speech check
            main.bottomNav.setSelectedItemId(2131296427);
            ShadowLooper.idleMainLooper();
            main.rowLayouts2[0].performClick();
            PopupMenu columnMenu = ShadowPopupMenu.getLatestPopupMenu();
            for (int i = 0; i < columnMenu.getMenu().size(); i++) {
                if (columnMenu.getMenu().getItem(i).getTitle().toString().equals(main.getString(R.string.title_assignments))) {
                    shadowOf(columnMenu).getOnMenuItemClickListener().onMenuItemClick(columnMenu.getMenu().getItem(i));
                }
            }
            a = Robolectric.buildActivity(ViewAssignment.class, shadowOf(main).getNextStartedActivity()).setup().get();

            shadowOf(a).clickMenuItem(R.id.action_send_missing);
            assertEquals(a.getString(R.string.send_current_grade_missing_msg_instruction), message());
        } finally {
            Purchases.setPremiumForTest(false);
        }
    }

    @Test
    public void gradeNoticeWithoutGmailLeadsToTheEmailOptions() {
        ((GlobalVar) RuntimeEnvironment.getApplication()).setSubscribed(true);
        start(0);
        shadowOf(a).clickMenuItem(R.id.action_send_grade);
        assertEquals(a.getString(R.string.premium_setup_instruction), message());
        press(AlertDialog.BUTTON_POSITIVE);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingsBulkEmailOptions.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void gradeNoticeIsMailedThroughGmail() throws Exception {
        startMailServerForASubscribedTeacher();
        start(0);
        shadowOf(a).clickMenuItem(R.id.action_send_grade);
        all(dialog().getWindow().getDecorView(), CheckBox.class, new ArrayList<>()).get(0).setChecked(true);  // students
        press(AlertDialog.BUTTON_POSITIVE);
        all(dialog().getWindow().getDecorView(), android.widget.EditText.class, new ArrayList<>()).get(0).setText("Quiz grades");
        press(AlertDialog.BUTTON_POSITIVE);
        // Ann and Cy have e-mail addresses; Ann's mail comes first.
        List<LocalCloudServer.SentMail> sent = server.sentMail();
        assertEquals(2, sent.size());
        assertEquals("ann@school.test", sent.get(0).to);
        assertEquals("teacher@school.test", sent.get(0).from);
        assertTrue(sent.get(0).body, sent.get(0).body.startsWith("Quiz grades\nAnn Lee\n"));
        assertTrue(sent.get(0).body, sent.get(0).body.contains("9/10"));
    }

    /** Mail goes to the local server; the teacher is subscribed and has a Gmail account set. */
    private void startMailServerForASubscribedTeacher() throws Exception {
        server = LocalCloudServer.start(folder.getRoot());
        System.setProperty(CloudHosts.SERVER_PROPERTY, server.url());
        ((GlobalVar) RuntimeEnvironment.getApplication()).setSubscribed(true);
        prefs().edit().putString("GmailAccountName", "teacher@school.test").commit();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", 0);
    }

    @Test
    public void allMissingWorkIsMailedToEachStudent() throws Exception {
        startMailServerForASubscribedTeacher();
        start(0);
        shadowOf(a).clickMenuItem(R.id.action_send_all_missing);
        all(dialog().getWindow().getDecorView(), CheckBox.class, new ArrayList<>()).get(0).setChecked(true);  // students
        press(AlertDialog.BUTTON_POSITIVE);
        // Only Cy (ABSENT on Quiz 2) has missing work and an address; Bo has no address.
        List<LocalCloudServer.SentMail> sent = server.sentMail();
        assertEquals(1, sent.size());
        assertEquals("cy@school.test", sent.get(0).to);
        assertEquals(a.getString(R.string.missing_assignment_report) + " Cy Roe", sent.get(0).subject);
        assertTrue(sent.get(0).body, sent.get(0).body.endsWith("Cy Roe\n\nQuiz 2\n"));
    }

    @Test
    public void aMailThatFailsIsNotCountedAsSent() throws Exception {
        startMailServerForASubscribedTeacher();
        server.stop();
        start(0);
        shadowOf(a).clickMenuItem(R.id.action_send_all_missing);
        all(dialog().getWindow().getDecorView(), CheckBox.class, new ArrayList<>()).get(0).setChecked(true);  // students
        press(AlertDialog.BUTTON_POSITIVE);
        List<android.widget.TextView> lines = all(dialog().getWindow().getDecorView(), android.widget.TextView.class, new ArrayList<>());
        assertTrue(lines.stream().anyMatch(v -> text(v).equals(a.getString(R.string.student_emails_sent) + "0\n")));
    }

    @Test
    public void standardsGradingChartsLevels() {
        prefs().edit().putBoolean("standardEnabled0", true)
                .putString("as0AnnLee1", " ,S1,S1, ").putString("as0BoKim2", " ,S2,S4, ").putString("as0CyRoe3", " ,S1,MISSING, ").commit();
        start(0);
        // Default levels: Exceeding 100, Meeting 85, Approaching 70, Beginning 50; S1 and S4 scored.
        assertEquals(4, a.levelCount);
        assertEquals("1", text(a.barCountViews[0]));
        assertEquals("", text(a.barCountViews[1]));
        assertEquals("1", text(a.barCountViews[3]));
        assertEquals("Exceeding", text(a.barLabels[0]));
        assertEquals("75%", text(a.averageView));
        assertEquals("2", text(a.countView));
    }
}
