/*
 * Drives the group screen for the free class 0, with six active students and one attendance date.
 * It checks group building, editing, settings, random calling, PDF export and the links to other
 * screens. Groups are stored as comma lists. "groupNumbers0" holds name, size, x, y and status for
 * each group, and "groupStudents0" holds last, first and id for each member, in group order. The
 * helpers find views by type, press dialog buttons, run the generate dialogs and read those lists
 * back. Each test calls start() first, and the shadow classes are reset before each test.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Picture;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestShadows.LoadedWebView.class, TestShadows.PdfWriter.class})
public class GroupUITest {

    private SharedPreferences prefs;
    private GroupUI a;

    @Before
    public void setUp() {
        // The shadows keep their state between tests, so it is cleared here first.
        TestShadows.reset();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", 0);
        // Year 0, term 0, class 0 (the free class): six active students, last,first,id,status.
        prefs.edit().putString("classStudentNames0", " ,Lee,Ann,1,active,Kim,Bo,2,active,Roe,Cy,3,active,"
                        + "Poe,Di,4,active,Orr,Ed,5,active,Ng,Fa,6,active, ")
                .putString("cn0", " ,Math,,,,,,,,,,,,,,,,,,,, ")
                // One attendance date, on which Ann is marked UA (counts as absent by default).
                .putString("date0", " ,1600000000000, ")
                .putString("attendance0LeeAnn1", " ,UA, ")
                .commit();
    }

    private GroupUI start() {
        // As the main screen's group segment sends it.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GroupUI.class);
        i.putExtra("currentPeriod", 0);
        i.putExtra("currentMP", 0);
        i.putExtra("currentYear", 0);
        i.putExtra("scale", 1f);
        i.putExtra("deviceType", "phone");
        i.putExtra("market", "google");
        a = Robolectric.buildActivity(GroupUI.class, i).setup().get();
        // The first activity started on launch is taken off the queue so that later
        // getNextStartedActivity calls see only the ones the test triggers.
        shadowOf(a).getNextStartedActivity();  // the speech data check
        return a;
    }

    // Depth-first search that returns the first view of the type, or null if there is none.
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    // Returns every view of the type, in depth-first order, so an index picks a fixed control.
    private static <T extends View> List<T> findAll(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(findAll(((ViewGroup) v).getChildAt(i), type));
        return found;
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // Idles the main looper after the click so the button's saved work has run.
    private void press(int button) {
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Menu item, then the seek bar's step above the minimum, then done. */
    private void generate(int menuId, int progress) {
        // The menu item opens a dialog with a seek bar. Progress 0 is its minimum, so each step of
        // progress adds one to the count or size.
        shadowOf(a).clickMenuItem(menuId);
        find(dialog().getWindow().getDecorView(), SeekBar.class).setProgress(progress);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    private String[] stored(String key) {
        // With nothing stored, the default " , " splits into two blank entries.
        return prefs.getString(key + "0", " , ").split(",");
    }

    /** Group sizes from the stored groupNumbers (name,size,x,y,status per group). */
    private List<Integer> sizes() {
        // A list of g groups splits into 5g + 2 entries, counting the leading and trailing blanks.
        // Two groups give 12 entries, and (12 - 2) / 5 = 2.
        String[] n = stored("groupNumbers");
        List<Integer> s = new ArrayList<>();
        // Each group's fields start at index 5g + 1 with the name, so its size is at index 5g + 2.
        for (int g = 0; g < (n.length - 2) / 5; g++) s.add(Integer.parseInt(n[g * 5 + 2]));
        return s;
    }

    // Opens the group's popup and clicks the item whose title matches the given string, whatever
    // its position.
    private void groupMenu(int group, int titleRes) {
        a.groupBoxes[group].performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++)
            if (popup.getMenu().getItem(i).getTitle().toString().equals(a.getString(titleRes)))
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
    }

    @Test
    public void randomGroupsByCount() {
        start();
        generate(R.id.generate_more_groups, 1);  // 2 + 1 = 3 groups
        // Three groups from six students give three groups of two.
        assertEquals(List.of(2, 2, 2), sizes());
        // Six members of three fields each, plus the two blank ends, give 20 entries.
        assertEquals(2 + 6 * 3, stored("groupStudents").length);
        assertEquals(3, a.groupCanvas.getChildCount());
    }

    @Test
    public void randomGroupsBySize() {
        start();
        // Progress 1 means groups of three, so six students give two groups.
        generate(R.id.generate_groups, 1);  // groups of 2 + 1 = 3
        assertEquals(List.of(3, 3), sizes());
    }

    @Test
    public void regenerateKeepsTheGroupsAndClearEmptiesThem() {
        start();
        generate(R.id.generate_more_groups, 1);
        // Regenerating keeps the count of three groups and places all six students again.
        shadowOf(a).clickMenuItem(R.id.regenerate_groups);
        assertEquals(List.of(2, 2, 2), sizes());
        assertEquals(2 + 6 * 3, stored("groupStudents").length);
        // Clearing writes the empty " , " lists and removes every group view.
        shadowOf(a).clickMenuItem(R.id.clear_groups);
        assertEquals(" , ", prefs.getString("groupNumbers0", ""));
        assertEquals(" , ", prefs.getString("groupStudents0", ""));
        assertEquals(0, a.groupCanvas.getChildCount());
    }

    @Test
    public void renameAGroup() {
        start();
        // Progress 0 gives two groups of three.
        generate(R.id.generate_more_groups, 0);
        groupMenu(1, R.string.group_menu_rename);
        find(dialog().getWindow().getDecorView(), android.widget.EditText.class).setText("Red,Team");
        press(AlertDialog.BUTTON_POSITIVE);
        // Group 1's name is at index 1 * 5 + 1 = 6. The comma in the new name is stored as a space
        // so the list still splits correctly.
        assertEquals("Red Team", stored("groupNumbers")[6]);
        assertEquals("Red Team", a.groupTitles[1].getText().toString());
    }

    @Test
    public void moveAStudentToAnotherGroup() {
        start();
        generate(R.id.generate_more_groups, 0);  // two groups of three
        // Index 1 is the first field of group 0's first member.
        String moved = stored("groupStudents")[1];
        groupMenu(0, R.string.remove_student);
        // Row 0 of the remove list is the first member of group 0.
        dialog().getListView().performItemClick(null, 0, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        groupMenu(1, R.string.add_student);
        // The student just removed is offered as row 0 of the add list for group 1.
        dialog().getListView().performItemClick(null, 0, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(2, 4), sizes());
        // Group 1 starts after group 0's two members; added students go to its front.
        assertEquals(moved, stored("groupStudents")[1 + 2 * 3]);
    }

    @Test
    public void absentStudentsLeftOutWhenExcluded() {
        start();
        // The settings icon at the end of the class title row.
        LinearLayout title = (LinearLayout) a.rootLayout.getChildAt(1);
        ((ViewGroup) title.getChildAt(2)).getChildAt(0).performClick();
        // The first check box in the settings dialog includes absent students and starts checked.
        CheckBox includeAbsent = find(dialog().getWindow().getDecorView(), CheckBox.class);
        assertTrue(includeAbsent.isChecked());
        includeAbsent.setChecked(false);
        press(AlertDialog.BUTTON_POSITIVE);
        // This setting is stored under a key with no class suffix.
        assertFalse(prefs.getBoolean("includeAbsentStudents", true));
        generate(R.id.generate_more_groups, 0);
        // With the absent student left out, the five left split into two groups of 2 and 3.
        assertEquals(List.of(2, 3), sizes());
        assertFalse(prefs.getString("groupStudents0", "").contains("Lee,Ann,1"));
    }

    @Test
    public void seatLockKeepsItsSettingAfterSavingAndReopening() {
        start();
        LinearLayout title = (LinearLayout) a.rootLayout.getChildAt(1);
        ((ViewGroup) title.getChildAt(2)).getChildAt(0).performClick();
        // The third box, "Keep the groups in place".
        CheckBox lock = findAll(dialog().getWindow().getDecorView(), CheckBox.class).get(2);
        assertFalse(lock.isChecked());
        // Pressing OK sets the lock on the running screen at once.
        lock.setChecked(true);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.groupSeatsLocked);

        // A second start() builds a new activity, which must read the lock back from storage.
        start();
        assertTrue(a.groupSeatsLocked);
        title = (LinearLayout) a.rootLayout.getChildAt(1);
        ((ViewGroup) title.getChildAt(2)).getChildAt(0).performClick();
        assertTrue(findAll(dialog().getWindow().getDecorView(), CheckBox.class).get(2).isChecked());
    }

    @Test
    public void randomPickCallsEachGroupOnce() {
        start();
        generate(R.id.generate_more_groups, 0);
        // Child 1 of the bottom bar's first child is the random pick button.
        LinearLayout bar = (LinearLayout) ((ViewGroup) a.findViewById(R.id.bottomAppBar)).getChildAt(0);
        View pick = bar.getChildAt(1);
        // Each pick calls a group that has not yet been called, so two picks cover both groups.
        pick.performClick();
        pick.performClick();
        assertEquals("called", a.groupCallStatus[0]);
        assertEquals("called", a.groupCallStatus[1]);
        // All called: the next pick starts a new round with one group called.
        pick.performClick();
        // The XOR is true only when exactly one of the two groups is called.
        assertTrue(a.groupCallStatus[0].equals("called") ^ a.groupCallStatus[1].equals("called"));
    }

    @Test
    public void exportGroupsPdf() {
        start();
        generate(R.id.generate_more_groups, 0);
        shadowOf(a).clickMenuItem(R.id.action_pdf);
        // Idling 200 ms runs delayed work, which loads the page into the shadowed WebView and
        // records its picture listener.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNotNull(TestShadows.LoadedWebView.listener);
        // Sending a picture to the recorded listener drives the PDF write. The file name comes
        // from the class name "Math".
        TestShadows.LoadedWebView.listener.onNewPicture(new WebView(a), new Picture());
        assertTrue(new File(a.getExternalFilesDir(null), "PDF/Groups/Math_Groups.pdf").exists());
        // Once the file is written, the screen starts an intent typed as a PDF.
        assertEquals("application/pdf", shadowOf(a).getNextStartedActivity().getType());
    }

    @Test
    public void enterGradeGradesTheAssignmentTheSelectorShows() {
        // the newest assignment, Homework 1, is selected at the start
        prefs.edit().putString("title0", " ,Quiz 1,Homework 1,Test 1, ")
                .putString("Adate0", " ,1600000000000,1800000000000,1700000000000, ").putString("mxp0", " ,10,20,30, ").commit();
        start();
        assertEquals("Homework 1", a.assignmentSelector.getText().toString());
        generate(R.id.generate_more_groups, 0);
        groupMenu(0, R.string.enter_grade_menu);
        Intent grades = shadowOf(a).getNextStartedActivity();
        assertEquals("Homework 1", grades.getStringExtra("assignmentTitle"));
        // The max points come from the same index as the picked title.
        assertEquals(20, grades.getIntExtra("maxPoints", -1));
    }

    @Test
    public void freeTierClassPickerOffersTheSubscription() {
        start();
        // The class picker on the free tier shows a dialog, and its positive button opens the
        // subscription screen with the market passed on.
        a.classSelector.performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingsSubscription.class.getName(), next.getComponent().getClassName());
        assertEquals("google", next.getStringExtra("market"));
    }
}
