/*
 * Checks the classroom-linking screen against a LocalCloudServer running in a temporary folder;
 * the app reads the server's URL from a system property. Before each test the server gets two
 * courses, a student and one coursework. The store is seeded with one class, one student whose
 * record holds the same e-mail, and one assignment. The screen is then opened with the extras its
 * settings screen sends. Helpers walk the view tree to open a row's popup menu, pick dialog list
 * entries by text and find the rename field. Commas in class names are stored as *! in the
 * comma-joined cn list.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManageClassroomTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalCloudServer server;
    private String courseId;
    private String workId;

    @Before
    public void startServer() throws Exception {
        server = LocalCloudServer.start(folder.getRoot());
        // Points the app's cloud host at the local server. The property is cleared after each test
        // so it never outlives the server it names.
        System.setProperty(CloudHosts.SERVER_PROPERTY, server.url());
        // Async tasks run inline on the calling thread, so the network work behind each click has
        // finished by the time the following idle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server.addCourse("Biology 9");
        // Only this second course's id is kept, because it is the course the class gets linked to.
        courseId = server.addCourse("Algebra 1");
        server.addStudent(courseId, "Ann", "Lee", "ann.lee@school.test");
        workId = server.addCourseWork(courseId, "Chapter 1 Quiz", 20);
        // year 0, term 0, class 0: one student whose record holds her e-mail, one assignment
        prefs().edit().putString("classRoomAccountName", "teacher@school.test")
                .putString("classStudentNames0", " ,Ann,Lee,1,x, ")
                .putString("year0AnnLee1", " ,Ann,Lee,1,,0,M,,ann.lee@school.test,,,,,,,,,,,0,Email,,,,,0,Email,,, ")
                .putString("title0", " ,Quiz 1, ").putString("Adate0", " ,1700000000000, ").commit();
    }

    @After
    public void stopServer() {
        System.clearProperty(CloudHosts.SERVER_PROPERTY);
        server.stop();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    /**
     * Runs every task already queued on the paused main looper, so posted UI updates are visible
     * before the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Started with the extras SettingsGoogleClassroom sends. */
    private ManageClassroom open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageClassroom.class);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("currentYear", 0);
        intent.putExtra("currentTerm", 0);
        intent.putExtra("currentClass", 0);
        // setup() drives create, start and resume. The idle after it lets the course list loaded
        // on start reach the screen.
        ManageClassroom activity = Robolectric.buildActivity(ManageClassroom.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Collects every ImageView below view in depth-first order. The row menu icons are found by
     * their position in this list.
     */
    private static void rowMenus(View view, List<ImageView> found) {
        if (view instanceof ImageView) {
            found.add((ImageView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rowMenus(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Opens the row's menu and picks the item with that title. */
    private static void pickFromRowMenu(ManageClassroom activity, int row, String title) {
        List<ImageView> menus = new ArrayList<>();
        rowMenus(activity.contentLayout, menus);
        menus.get(row).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().toString().equals(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
            }
        }
        idle();
    }

    /**
     * Clicks each entry of the latest dialog's list whose toString equals item. An unknown name
     * clicks nothing, so the asserts that follow fail instead.
     */
    private static void pickFromList(String item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (dialog.getListView().getItemAtPosition(i).toString().equals(item)) {
                dialog.getListView().performItemClick(null, i, i);
            }
        }
        idle();
    }

    @Test
    public void linksClassStudentsAndAssignmentToClassroomAndRenamesTheClass() {
        ManageClassroom activity = open();
        // Both server courses are counted, including Biology 9, which is never linked.
        assertEquals(2, activity.googleClassroomCount);

        // the class takes the course and, having its default name, the course's name
        pickFromRowMenu(activity, 0, activity.getString(R.string.ManageClassroomSyncClass));
        pickFromList("Algebra 1");
        // The class link list has a slot for each class. Only slot 0 receives the course id; the
        // other slots stay empty.
        assertEquals(" ," + courseId + ",,,,,,,,,,,,,,,,,,,, ", prefs().getString("classClassroomIds0", null));
        // The first 12 characters are " ," (2), "Algebra 1" (9) and the separating comma (1), so
        // this checks the whole first class name and nothing after it.
        assertEquals(" ,Algebra 1,", prefs().getString("cn0", "").substring(0, 12));
        assertEquals("Algebra 1", activity.linkedClassroomNames[0]);

        // the student is matched with the course roster by e-mail
        activity.bottomNav.setSelectedItemId(R.id.nav_students);
        idle();
        assertEquals("Ann Lee", activity.studentClassNames[0]);
        pickFromRowMenu(activity, 0, activity.getString(R.string.Edit));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditStudent.class.getName(), edit.getComponent().getClassName());
        // The student key is first name, last name and id run together, taken from the class list
        // entry Ann,Lee,1.
        assertEquals("AnnLee1", edit.getStringExtra("loadNameString"));
        assertFalse(edit.getBooleanExtra("newStudent", true));

        // the assignment takes the coursework
        activity.bottomNav.setSelectedItemId(R.id.nav_assignments);
        idle();
        pickFromRowMenu(activity, 0, activity.getString(R.string.ManageClassroomSyncThisItem));
        pickFromList("Chapter 1 Quiz");
        // The assignment link list follows the title list: one id for the one assignment.
        assertEquals(" ," + workId + ", ", prefs().getString("AclassroomId0", null));
        assertEquals("Chapter 1 Quiz", activity.linkedAssignmentNames[0]);

        // rename, with a comma kept as *!
        activity.bottomNav.setSelectedItemId(R.id.nav_classes);
        idle();
        pickFromRowMenu(activity, 0, activity.getString(R.string.BackupRestoreTypeNewName));
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        // The typed name contains a comma, which the cn list uses as its separator.
        findEdit(rename.getWindow().getDecorView()).setText("Algebra 1, period 2");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // These are 23 characters: " ," (2), "Algebra 1*! period 2" (20) and the comma (1). The
        // comma typed after Algebra 1 is stored as *!.
        assertEquals(" ,Algebra 1*! period 2,", prefs().getString("cn0", "").substring(0, 23));
    }

    /**
     * Returns the first EditText in depth-first order, or null when the view holds none.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void courseNameWithACommaIsStoredLikeATypedOne() {
        // A third course, whose name contains a comma, is added before the screen opens. The class
        // is linked to it from the first row.
        String id = server.addCourse("Algebra, period 2");
        ManageClassroom activity = open();
        pickFromRowMenu(activity, 0, activity.getString(R.string.ManageClassroomSyncClass));
        pickFromList("Algebra, period 2");
        assertEquals(" ," + id + ",,,,,,,,,,,,,,,,,,,, ", prefs().getString("classClassroomIds0", null));
        // These are 21 characters: " ," (2), "Algebra*! period 2" (18) and the comma (1), the same
        // encoding a typed rename gets.
        assertEquals(" ,Algebra*! period 2,", prefs().getString("cn0", "").substring(0, 21));
    }
}
