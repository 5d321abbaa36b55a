/*
 * Drives the main class screen under Robolectric through its attendance and grades grids, menus,
 * dialogs, reports and cloud features. Each test checks both the activity's public fields and what
 * lands in the UserDB preferences. Most tests call launch twice: the first run seeds a sample
 * class with Ann Lee and Ben Cruz, the test edits that data in the preferences, and the second
 * launch loads it. Helpers find a student's row by first name, search view trees for text, text
 * fields and check boxes, and click popup items by title. Cloud tests start a LocalCloudServer,
 * point CloudHosts at it through a system property and run async tasks inline, undoing the
 * property and the server in finally.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dropbox.core.oauth.DbxCredential;
import com.revenuecat.purchases.Purchases;

import java.io.File;
import java.util.concurrent.TimeUnit;

import localcloud.LocalCloudServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class TeacherAideProTest {

    /**
     * A fresh folder per test gives each LocalCloudServer its own storage.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns a screen whose start-up work has run. Reading the first started intent also removes
     * it from the queue, so later getNextStartedActivity calls see only what a test triggers.
     */
    private static TeacherAidePro launch() {
        // A device always has a keyboard set; the score dialog reads which one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");
        TeacherAidePro main = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
        // Runs tasks posted to the main looper during setup before anything is read.
        ShadowLooper.idleMainLooper();
        // the text-to-speech check that the screen asks for at its start
        assertEquals("android.speech.tts.engine.CHECK_TTS_DATA", shadowOf(main).getNextStartedActivity().getAction());
        return main;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    /**
     * Sorting can reorder the rows, so tests look a student up by first name instead of assuming
     * an index; the test fails when no row matches.
     */
    private static int row(TeacherAidePro main, String firstName) {
        for (int i = 0; i < main.studentCount; i++) {
            if (main.firstNames[i].equals(firstName)) return i;
        }
        throw new AssertionError(firstName + " is not in the class");
    }

    /**
     * True when some TextView in the tree is itself VISIBLE and shows exactly the text. Only the
     * TextView's own visibility is checked, not its parents'.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void firstRunSeedsTheSampleClassAndShowsIt() {
        TeacherAidePro main = launch();

        // The seeded roster has Ann Lee with ID 1 and Ben Cruz with ID 2.
        assertEquals(" ,Ann,Lee,1,active,Ben,Cruz,2,active, ", prefs().getString("classStudentNames0", ""));
        View screen = main.getWindow().getDecorView();
        assertTrue(shows(screen, "Ann Lee"));
        assertTrue(shows(screen, "Ben Cruz"));
        // The sample class comes with two attendance dates, so two columns.
        assertEquals(2, main.columnCount2);
        // Ann's unexcused absence shows in its code's colour (palette slot 0), on a cell taller than its text.
        int ann = row(main, "Ann");
        assertEquals(new PorterDuffColorFilter(Color.rgb(177, 65, 67), PorterDuff.Mode.MULTIPLY),
                main.scoreViews[ann][0].getBackground().getColorFilter());
        assertTrue(main.scoreViews[ann][0].getHeight() > main.scoreViews[ann][0].getTextSize());
    }

    @Test
    public void tappingAnAttendanceCellCyclesItsCodeAndStoresIt() {
        TeacherAidePro main = launch();
        int ben = row(main, "Ben");

        // One tap moves the cell to the next code. The stored list's key is attendance + class id
        // + first name + last name + ID, and its first entry holds the first date.
        main.scoreViews[ben][0].performClick();

        assertEquals("UA", main.attendanceCodes2[ben][0]);
        assertTrue(prefs().getString("attendance0BenCruz2", "").startsWith(" ,UA,"));
    }

    @Test
    public void aScoreEnteredInTheGradesViewIsStored() {
        TeacherAidePro main = launch();
        // Selects a bottom navigation item by its numeric id, the same id the fill-empty-scores
        // helper uses for the grades view; the looper is idled after switching so the new grid is
        // built before cells are clicked.
        main.bottomNav.setSelectedItemId(2131296427);
        ShadowLooper.idleMainLooper();
        int ann = row(main, "Ann");

        main.scoreViews[ann][1].performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText("9");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Column 1 on the screen maps through sortOrder to the stored assignment index, because
        // columns follow the dates and not the order in which assignments are stored.
        assertEquals("9", main.assignmentScores[ann][main.sortOrder[1]]);
        // Scores live in the as list, keyed the same way as attendance: as + class id + first name
        // + last name + ID.
        assertTrue(prefs().getString("as0AnnLee1", "").contains(",9,"));
        // Each score cell keeps its own colour: 90 % and Ben's absence.
        assertEquals(new PorterDuffColorFilter(main.getColor(R.color.color1), PorterDuff.Mode.MULTIPLY),
                main.scoreViews[ann][1].getBackground().getColorFilter());
        assertEquals(new PorterDuffColorFilter(main.getColor(R.color.gray), PorterDuff.Mode.MULTIPLY),
                main.scoreViews[row(main, "Ben")][1].getBackground().getColorFilter());
    }

    @Test
    public void aStandardsClassScoresACellFromItsLevels() {
        // standardEnabled0 makes class 0 a standards class, so a score cell opens a menu of levels
        // instead of a number dialog.
        prefs().edit().putBoolean("standardEnabled0", true).commit();
        TeacherAidePro main = launch();
        main.bottomNav.setSelectedItemId(2131296427);
        ShadowLooper.idleMainLooper();
        int ann = row(main, "Ann");

        main.scoreViews[ann][1].performClick();
        clickItem(ShadowPopupMenu.getLatestPopupMenu(), "Exceeding");

        // Choosing "Exceeding" stores the level code S1 rather than a number.
        assertEquals("S1", main.assignmentScores[ann][main.sortOrder[1]]);
        assertTrue(prefs().getString("as0AnnLee1", "").contains(",S1,"));
    }

    @Test
    public void theGradeScaleMenuItemOpensGradeScaleForThisClass() {
        TeacherAidePro main = launch();

        // clickMenuItem passes the item with this id straight to the options-item handler.
        shadowOf(main).clickMenuItem(R.id.action_gradeconversion);

        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(GradeScale.class.getName(), started.getComponent().getClassName());
        // Both extras default to -1 here, so 0 shows that the screen passed year 0 and class 0.
        assertEquals(0, started.getIntExtra("currentYearInt", -1));
        assertEquals(0, started.getIntExtra("currentClassInt", -1));
    }

    @Test
    public void theCalendarIconOpensTheClassNotes() {
        TeacherAidePro main = launch();

        shadowOf(main).clickMenuItem(R.id.action_viewSchedule);
        // The schedule icon opens a popup; its class-notes item is found by its string resource.
        clickItem(ShadowPopupMenu.getLatestPopupMenu(), main.getString(R.string.editClassNotes1));

        assertEquals(ClassNotes.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDateAddedThroughTheDatePickerBecomesAColumn() {
        TeacherAidePro main = launch();

        main.fab.performClick();  // opens the quick panels
        // The second tap on the same button opens the popup with the add options.
        main.fab.performClick();
        PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
        clickItem(options, main.getString(R.string.add_assignment));
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 11 is December.
        picker.updateDate(2026, 11, 14);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(3, main.columnCount2);
        // Splitting " ,a,b,c, " gives five entries, a blank at each end and three dates, so five
        // means a third date was added. Ann's attendance list grows with it.
        assertEquals(5, prefs().getString("date0", "").split(",").length);
        assertEquals(5, prefs().getString("attendance0AnnLee1", "").split(",").length);
        // The grid scrolls to the new column at the end.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(TeacherAidePro.getGridScroll(main).getScrollX() > 0);
    }

    @Test
    public void anotherClassIsPickedAndItsPremiumViewsStayBehindTheGate() {
        // visibleClasses 2 makes a second class selectable.
        prefs().edit().putInt("visibleClasses", 2).commit();
        TeacherAidePro main = launch();

        main.selectClassPopup(main.classNameLabel);
        // The item titled with class number 2 is period index 1, which has no students.
        clickItem(ShadowPopupMenu.getLatestPopupMenu(), main.getString(R.string.label_class_number) + " 2");
        ShadowLooper.idleMainLooper();

        assertEquals(1, main.currentPeriod);
        assertEquals(1, prefs().getInt("currentPeriod", 0));
        assertEquals(0, main.studentCount);
        // This navigation item is a premium view: without premium no activity starts and a dialog
        // shows instead.
        main.bottomNav.setSelectedItemId(2131296789);
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anotherTermPickedInThePeriodDialogShowsItsOwnClass() {
        launch();
        // A limit of -1 keeps trailing empty fields, so the record is joined back with the same
        // number of fields.
        String[] record = prefs().getString("year0AnnLee1", "").split(",", -1);
        // Fields 1 to 3 of a student record hold first name, last name and ID.
        record[1] = "Cy";
        record[2] = "Day";
        record[3] = "3";
        // classStudentNames100 is the roster of class id 100; the year record copied from Ann's is
        // stored under Cy's key.
        prefs().edit().putString("classStudentNames100", " ,Cy,Day,3,active, ")
                .putString("year0CyDay3", String.join(",", record)).commit();
        TeacherAidePro main = launch();

        ((View) main.firstLabel.getParent()).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findText(dialog, main.getString(R.string.tab_quarter) + " 2").performClick();
        ShadowLooper.idleMainLooper();

        // Class id 100 is year 0, term index 1, period 0 under year*10000 + term*100 + period.
        assertEquals(100, main.classId);
        assertEquals(1, main.studentCount);
        assertTrue(shows(main.getWindow().getDecorView(), "Cy Day"));
        assertFalse(shows(main.getWindow().getDecorView(), "Ann Lee"));
    }

    @Test
    public void rowsSortedByLastNameKeepTheNewOrder() {
        TeacherAidePro main = launch();

        // The sort menu takes a view as its anchor; cellContainer serves here.
        main.showSortMenu(main.cellContainer);
        clickItem(ShadowPopupMenu.getLatestPopupMenu(), "Sort by last name");
        ShadowLooper.idleMainLooper();

        assertEquals("Ben", main.firstNames[0]);
        // The new order is written back into the roster string, so a restart keeps it.
        assertEquals(" ,Ben,Cruz,2,active,Ann,Lee,1,active, ", prefs().getString("classStudentNames0", ""));
        // By average from the attendance view: Ann's 65 % before Ben's 50 %.
        main.showSortMenu(main.cellContainer);
        clickItem(ShadowPopupMenu.getLatestPopupMenu(), "Sort by average");
        ShadowLooper.idleMainLooper();
        assertEquals(" ,Ann,Lee,1,active,Ben,Cruz,2,active, ", prefs().getString("classStudentNames0", ""));
    }

    @Test
    public void rowsSortedByMissingWorkPutTheMostMissingFirst() {
        launch();
        // The quiz, stored first, is dated last, so the columns show in the other order.
        prefs().edit().putString("Adate0", " ,2000000000000,1000000000000, ").commit();
        TeacherAidePro main = launch();
        main.bottomNav.setSelectedItemId(2131296427);
        ShadowLooper.idleMainLooper();

        // In the grades view, tapping the cell container opens the sort menu; the item is picked
        // by its numeric string id.
        main.cellContainer.performClick();
        clickItem(ShadowPopupMenu.getLatestPopupMenu(), main.getString(2131886878));
        ShadowLooper.idleMainLooper();

        // Ben's homework is ABSENT.
        assertEquals("Ben", main.firstNames[0]);
        // Ben moves ahead of Ann because his homework is stored as ABSENT.
        assertEquals(" ,Ben,Cruz,2,active,Ann,Lee,1,active, ", prefs().getString("classStudentNames0", ""));
    }

    @Test
    public void aCommentOnAnAttendanceCellIsStored() {
        TeacherAidePro main = launch();
        int ben = row(main, "Ben");

        // cellBottoms[ben][1] is the comment area under Ben's cell for the second date.
        main.cellBottoms[ben][1].performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText("Late bus");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Late bus", main.attendanceComments[ben][1]);
        // Comments are kept one per date column: the first is empty and the second holds the text.
        assertEquals(" ,,Late bus, ", prefs().getString("attendanceCom0BenCruz2", ""));
    }

    @Test
    public void aDateDeletedFromItsHeaderMenuLeavesTheClass() {
        // Built without launch, so the text-to-speech intent stays queued; this test reads no
        // started activities.
        ActivityController<TeacherAidePro> screen = Robolectric.buildActivity(TeacherAidePro.class).setup();
        TeacherAidePro main = screen.get();

        // The header of column 0 opens the date's menu.
        main.rowLayouts2[0].performClick();
        clickItem(ShadowPopupMenu.getLatestPopupMenu(), main.getString(R.string.menu_delete_date));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, main.columnCount2);
        // Three split entries, a blank at each end, leave a single date.
        assertEquals(3, prefs().getString("date0", "").split(",").length);
        // Only the code for the remaining date is left in Ben's list.
        assertEquals(" ,TE, ", prefs().getString("attendance0BenCruz2", ""));
        // Coming back to the screen neither greets again nor seeds the sample over the class.
        screen.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, main.columnCount2);
        assertEquals(" ,TE, ", prefs().getString("attendance0BenCruz2", ""));
        // No new dialog showed: the latest one is still the delete confirmation, already
        // dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anAssignmentDeletedFromItsHeaderMenuLeavesTheClass() {
        TeacherAidePro main = launch();
        main.bottomNav.setSelectedItemId(2131296427);
        ShadowLooper.idleMainLooper();

        // In the grades view the header of column 0 opens the menu of the first shown assignment,
        // Quiz 1.
        main.rowLayouts2[0].performClick();
        clickItem(ShadowPopupMenu.getLatestPopupMenu(), main.getString(R.string.button_button_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, main.assignmentCount2);
        // Quiz 1 leaves the titles, and Ann's scores drop its 7, keeping the 6 of Homework 1.
        assertEquals(" ,Homework 1, ", prefs().getString("title0", ""));
        assertEquals(" ,6, ", prefs().getString("as0AnnLee1", ""));
    }

    @Test
    public void aGradeColumnOpensItsOwnAssignment() {
        launch();
        // The quiz, stored first, is dated after the homework, so the homework is column 0.
        prefs().edit().putString("Adate0", " ,2000000000000,1000000000000, ").commit();
        TeacherAidePro main = launch();
        main.bottomNav.setSelectedItemId(2131296427);
        ShadowLooper.idleMainLooper();

        // Because of the dates above, column 0 is Homework 1, so the item must open that
        // assignment and not stored index 0.
        main.rowLayouts2[0].performClick();
        clickItem(ShadowPopupMenu.getLatestPopupMenu(), main.getString(R.string.title_assignments));
        Intent view = shadowOf(main).getNextStartedActivity();
        // Builds the ViewAssignment that the intent starts, so the test can read the title it
        // loaded.
        ViewAssignment assignment = Robolectric.buildActivity(ViewAssignment.class, view).setup().get();
        assertEquals("Homework 1", assignment.titleView.getText().toString());
    }

    @Test
    public void aSelectedStudentMovesDownAndTheOrderIsKept() {
        TeacherAidePro main = launch();

        // Tapping a row's bottom cell starts action mode with that student selected.
        main.bottomCells[0].performClick();
        assertNotNull(main.actionMode);
        // The numeric id is the action item that moves the selected student down one row.
        main.actionModeCallback.onActionItemClicked(main.actionMode, main.actionMode.getMenu().findItem(2131296313));
        ShadowLooper.idleMainLooper();

        assertEquals("Ben", main.firstNames[0]);
        assertEquals(" ,Ben,Cruz,2,active,Ann,Lee,1,active, ", prefs().getString("classStudentNames0", ""));
    }

    @Test
    public void theRowIconOpensTheStudentsProgressReport() {
        TeacherAidePro main = launch();
        int ann = row(main, "Ann");

        // cellIcons holds each row's icon; the report opens with the student key, the row and the
        // Attendance mode.
        main.cellIcons[ann].performClick();

        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(ProgressReport.class.getName(), report.getComponent().getClassName());
        // The student key is first name + last name + ID.
        assertEquals("AnnLee1", report.getStringExtra("studentString"));
        assertEquals(ann, report.getIntExtra("currentStudent", -1));
        assertEquals("Attendance", report.getStringExtra("mode"));
    }

    @Test
    public void leavingTheScreenBacksUpToAFileToDriveAndToDropbox() throws Exception {
        // Serves the Drive and Dropbox endpoints from the temporary folder; the system property
        // below points CloudHosts at it.
        LocalCloudServer cloud = LocalCloudServer.start(folder.getRoot());
        System.setProperty(CloudHosts.SERVER_PROPERTY, cloud.url());
        // Runs AsyncTasks on the calling thread, so uploads finish before the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            // A stored Drive account name and a Dropbox credential that stays valid for an hour
            // mark both services as linked.
            prefs().edit().putString("driveAccountName", "teacher@example.com")
                    .putString("dropboxCredential", new DbxCredential("local-access-token",
                            System.currentTimeMillis() + 3600000L, "local-refresh-token", "YOUR_DROPBOX_APP_KEY").toString())
                    .commit();
            ActivityController<TeacherAidePro> screen = Robolectric.buildActivity(TeacherAidePro.class).setup();

            // Pausing the screen is what starts the backup to the folder, Drive and Dropbox.
            screen.pause();
            ShadowLooper.idleMainLooper();

            File[] backups = new File(screen.get().getExternalFilesDir(null), "AutoBackup").listFiles();
            assertEquals(1, backups.length);
            // The backup's name begins with the year's name "Year 1".
            assertTrue(backups[0].getName().startsWith("Autobackup_Year 1_"));
            assertTrue(cloud.driveFiles().toString().contains("\"name\":\"" + backups[0].getName() + "\""));
            assertTrue(new File(cloud.dropboxRoot(), "AutoBackup/" + backups[0].getName()).exists());
        } finally {
            // Cleared even when an assert fails, so later tests do not inherit the local server's
            // address.
            System.clearProperty(CloudHosts.SERVER_PROPERTY);
            cloud.stop();
        }
    }

    @Test
    public void theRandomPickSaysAStudentsNameAndMarksThemCalled() {
        // highlightStudents makes the screen highlight the called student's row.
        prefs().edit().putBoolean("highlightStudents", true).commit();
        TeacherAidePro main = launch();
        // Answers the text-to-speech data check as passed and then completes the engine's init, so
        // the screen can speak.
        shadowOf(main).receiveResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA),
                TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        shadowOf(main.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        main.leftIconView.performClick();

        String said = shadowOf(main.textToSpeech).getLastSpokenText();
        assertTrue(said, said.equals("Ann Lee") || said.equals("Ben Cruz"));
        // Both first names have three letters, so the first three characters of the spoken name
        // identify the row.
        int called = row(main, said.substring(0, 3));
        assertEquals("called", main.availability[called]);
        // The mark is stored, and the called row is highlighted.
        assertEquals("called", prefs().getString("year0" + main.firstNames[called] + main.lastNames[called]
                + main.studentIds[called], "").split(",")[11]);
        // The highlighted row's background must be created from the drawable with this numeric
        // resource id.
        assertEquals(2131230845, shadowOf(main.leftCells[called].getBackground()).getCreatedFromResId());
        // Resetting the called students is stored too.
        main.photoView.performClick();
        clickItem(ShadowPopupMenu.getLatestPopupMenu(), "Reset the called students");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("available", prefs().getString("year0" + main.firstNames[called] + main.lastNames[called]
                + main.studentIds[called], "").split(",")[11]);
    }

    @Test
    public void aRandomPickAfterChangingClassChecksTheNewestDate() {
        launch();
        // Ann is absent on the newest date.
        prefs().edit().putInt("visibleClasses", 2).putBoolean("callOneTime", false)
                .putString("attendance0AnnLee1", " ,P,UA, ").commit();
        TeacherAidePro main = launch();
        shadowOf(main).receiveResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA),
                TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        shadowOf(main.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Every one of the ten picks is Ben because Ann is absent on the selected date.
        for (int i = 0; i < 10; i++) {
            main.leftIconView.performClick();
            assertTrue(shadowOf(main.textToSpeech).getLastSpokenText().startsWith("Ben"));
        }
        main.selectClassPopup(main.classNameLabel);
        clickItem(ShadowPopupMenu.getLatestPopupMenu(), main.getString(R.string.label_class_number) + " 2");
        ShadowLooper.idleMainLooper();
        main.selectClassPopup(main.classNameLabel);
        clickItem(ShadowPopupMenu.getLatestPopupMenu(), main.getString(R.string.label_class_number) + " 1");
        ShadowLooper.idleMainLooper();

        // The selected date is the newest again, and only students not absent there are picked.
        assertEquals(main.columnCount2 - 1, main.dateIndex);
        main.leftIconView.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRandomPickOnADateWhenEveryoneWasAbsentPicksNoOne() {
        launch();
        // useScrollView false switches to the one-column view; on the first date Ann is UA and Ben
        // is AE, and both are P on the second.
        prefs().edit().putBoolean("useScrollView", false).putBoolean("callOneTime", false)
                .putString("attendance0AnnLee1", " ,UA,P, ").putString("attendance0BenCruz2", " ,AE,P, ").commit();
        TeacherAidePro main = launch();
        // the one-column view's arrow steps back to the older date
        main.bottomBarLayout.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, main.dateIndex);
        Dialog shown = ShadowDialog.getLatestDialog();

        main.leftIconView.performClick();
        // No new dialog showed, so the pick found no one present.
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void assignmentsImportedFromAnotherClassJoinThisOne() {
        // Class 1 gets one assignment, Essay worth 20 points, with an entry in each assignment
        // list.
        prefs().edit().putInt("visibleClasses", 2)
                .putString("title1", " ,Essay, ").putString("Adescription1", " ,, ")
                .putString("Adate1", " ,1765000000000, ").putString("mxp1", " ,20, ")
                .putString("Acat1", " ,, ").commit();
        TeacherAidePro main = launch();
        main.bottomNav.setSelectedItemId(2131296427);
        ShadowLooper.idleMainLooper();

        main.fab.performClick();  // opens the quick panels
        main.fab.performClick();
        clickItem(ShadowPopupMenu.getLatestPopupMenu(), main.getString(R.string.choose_class));
        AlertDialog classes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first class in the list, then checks its first assignment and confirms.
        classes.getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        AlertDialog assignments = (AlertDialog) ShadowDialog.getLatestDialog();
        assignments.getListView().performItemClick(null, 0, 0);
        assignments.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(3, main.assignmentCount2);
        assertEquals(" ,Quiz 1,Homework 1,Essay, ", prefs().getString("title0", ""));
        // The max points list gains the Essay's 20.
        assertEquals(" ,10,10,20, ", prefs().getString("mxp0", ""));
        // Ann's scores grow to three entries, five after splitting with the blank ends.
        assertEquals(5, prefs().getString("as0AnnLee1", "").split(",").length);
    }

    @Test
    public void selectedStudentsGetAnEmailAddressedToThem() {
        launch();
        String[] record = prefs().getString("year0AnnLee1", "").split(",", -1);
        // Field 8 of the record holds the address the email goes to.
        record[8] = "ann@example.com";
        prefs().edit().putString("year0AnnLee1", String.join(",", record)).commit();
        TeacherAidePro main = launch();
        int ann = row(main, "Ann");

        main.bottomCells[ann].performClick();
        // The numeric id is the action item for email.
        main.actionModeCallback.onActionItemClicked(main.actionMode, main.actionMode.getMenu().findItem(2131296339));
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks the list's first option before confirming.
        choices.getListView().performItemClick(null, 0, 0);
        choices.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The addresses go in one string, each followed by a semicolon.
        assertEquals("ann@example.com;", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void withTheFingerprintLockOnTheScreenAsksForIt() {
        prefs().edit().putBoolean("useFingerPrint", true).commit();
        // Makes the biometric manager report that authentication is possible.
        ShadowBiometricManager biometrics = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(android.hardware.biometrics.BiometricManager.class));
        biometrics.setCanAuthenticate(true);

        TeacherAidePro main = Robolectric.buildActivity(TeacherAidePro.class).setup().get();

        Intent lock = shadowOf(main).getNextStartedActivity();
        assertEquals(BiometricAuthentication.class.getName(), lock.getComponent().getClassName());
        assertTrue(main.biometricAuthenticated);
    }

    @Test
    public void attendanceNoticesGoOutByGmailThenToTheTextScreen() throws Exception {
        LocalCloudServer cloud = LocalCloudServer.start(folder.getRoot());
        System.setProperty(CloudHosts.SERVER_PROPERTY, cloud.url());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Turns premium on for the notices; it is reset in finally so other tests run without it.
        Purchases.setPremiumForTest(true);
        // A phone: the students' copy goes out as a text.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        try {
            launch();
            String[] record = prefs().getString("year0AnnLee1", "").split(",", -1);
            record[8] = "ann.family@example.com";
            prefs().edit().putString("year0AnnLee1", String.join(",", record))
                    .putString("GmailAccountName", "teacher@example.com").commit();
            TeacherAidePro main = launch();

            main.rowLayouts2[0].performClick();
            clickItem(ShadowPopupMenu.getLatestPopupMenu(), main.getString(R.string.menu_send_attendance));
            AlertDialog notices = (AlertDialog) ShadowDialog.getLatestDialog();
            // Checks every box in the notice dialog.
            for (CheckBox box : checkBoxes(notices.getWindow().getDecorView())) box.setChecked(true);
            notices.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();

            // Exactly one mail goes out through the local server, to the family address set in
            // field 8.
            assertEquals(1, cloud.sentMail().size());
            assertEquals("ann.family@example.com", cloud.sentMail().get(0).to);
            Intent texts = shadowOf(main).getNextStartedActivity();
            assertEquals(SMSIntentView.class.getName(), texts.getComponent().getClassName());
            assertTrue(texts.getBooleanExtra("smsStudents", false));
            // The text screen receives the students' data, starting with Ann's roster entry.
            assertTrue(texts.getStringExtra("data").startsWith(" ,Ann,Lee,1,"));
        } finally {
            Purchases.setPremiumForTest(false);
            System.clearProperty(CloudHosts.SERVER_PROPERTY);
            cloud.stop();
        }
    }

    @Test
    public void anAssignmentImportedFromClassroomBringsItsGrades() throws Exception {
        LocalCloudServer cloud = LocalCloudServer.start(folder.getRoot());
        System.setProperty(CloudHosts.SERVER_PROPERTY, cloud.url());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            // A Classroom course with Ann enrolled and a 20-point coursework that already has her
            // grade of 18.
            String course = cloud.addCourse("Biology");
            String annId = cloud.addStudent(course, "Ann", "Lee", "ann@example.com");
            String lab = cloud.addCourseWork(course, "Lab report", 20);
            cloud.setGrade(course, lab, annId, 18.0, 18.0);
            launch();
            String[] record = prefs().getString("year0AnnLee1", "").split(",", -1);
            // Field 8 now holds Ann's Classroom student id, which links her record to the course.
            record[8] = annId;
            prefs().edit().putString("year0AnnLee1", String.join(",", record))
                    .putString("classRoomAccountName", "teacher@example.com").commit();
            TeacherAidePro main = launch();
            main.bottomNav.setSelectedItemId(2131296427);
            ShadowLooper.idleMainLooper();

            // A single tap of the button shows the header and Classroom panels.
            main.fab.performClick();
            assertEquals(View.VISIBLE, main.headerLayout.getVisibility());
            assertEquals(View.VISIBLE, main.classroomLayout.getVisibility());
            main.columnPanel.performClick();
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            ShadowLooper.idleMainLooper();

            assertEquals(" ,Quiz 1,Homework 1,Lab report, ", prefs().getString("title0", ""));
            // Ann keeps 7 and 6 and gains the 18 from Classroom.
            assertTrue(prefs().getString("as0AnnLee1", "").startsWith(" ,7,6,18"));
        } finally {
            System.clearProperty(CloudHosts.SERVER_PROPERTY);
            cloud.stop();
        }
    }

    @Test
    public void anAssignmentAddedToClassroomCarriesItsScores() throws Exception {
        LocalCloudServer cloud = LocalCloudServer.start(folder.getRoot());
        System.setProperty(CloudHosts.SERVER_PROPERTY, cloud.url());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Purchases.setPremiumForTest(true);
        try {
            String course = cloud.addCourse("Biology");
            String annId = cloud.addStudent(course, "Ann", "Lee", "ann@example.com");
            launch();
            String[] record = prefs().getString("year0AnnLee1", "").split(",", -1);
            record[8] = annId;
            prefs().edit().putString("year0AnnLee1", String.join(",", record))
                    .putString("classRoomAccountName", "teacher@example.com").commit();
            TeacherAidePro main = launch();
            main.bottomNav.setSelectedItemId(2131296427);
            ShadowLooper.idleMainLooper();

            // The assignments submenu of column 0, Quiz 1, holds the Classroom item.
            main.rowLayouts2[0].performClick();
            clickItem(ShadowPopupMenu.getLatestPopupMenu(), main.getString(R.string.action_settings_assignments));
            clickItem(ShadowPopupMenu.getLatestPopupMenu(), "Add to Google Classroom");
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            ShadowLooper.idleMainLooper();

            // Exactly one coursework exists after the add, titled after the assignment.
            assertEquals(1, cloud.courseWork(course).size());
            String work = cloud.courseWork(course).get(0).get("id").getAsString();
            assertEquals("Quiz 1", cloud.courseWork(course).get(0).get("title").getAsString());
            // Ann's Quiz 1 score of 7 is sent as her draft grade.
            assertEquals(7.0, cloud.submission(course, work, annId).get("draftGrade").getAsDouble(), 0.0);
            // The new coursework id is stored for the assignment shown in column 0, mapped through
            // sortOrder.
            assertEquals(work, main.classroomIds[main.sortOrder[0]]);
        } finally {
            Purchases.setPremiumForTest(false);
            System.clearProperty(CloudHosts.SERVER_PROPERTY);
            cloud.stop();
        }
    }

    @Test
    public void syncAllSendsTheScoresOfEveryLinkedAssignment() throws Exception {
        LocalCloudServer cloud = LocalCloudServer.start(folder.getRoot());
        System.setProperty(CloudHosts.SERVER_PROPERTY, cloud.url());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            String course = cloud.addCourse("Biology");
            String annId = cloud.addStudent(course, "Ann", "Lee", "ann@example.com");
            String quiz = courseWorkByApp(cloud, course, "Quiz 1");
            String homework = courseWorkByApp(cloud, course, "Homework 1");
            // The homework already has a grade on the server, which the sync must replace with
            // Ann's 6.
            cloud.setGrade(course, homework, annId, null, 9.0);
            launch();
            String[] record = prefs().getString("year0AnnLee1", "").split(",", -1);
            record[8] = annId;
            prefs().edit().putString("year0AnnLee1", String.join(",", record))
                    .putString("classRoomAccountName", "teacher@example.com")
                    .putString("classClassroomIds0", " ," + course + ", ")
                    .putString("AclassroomId0", " ," + quiz + "," + homework + ", ").commit();
            TeacherAidePro main = launch();
            main.bottomNav.setSelectedItemId(2131296427);
            ShadowLooper.idleMainLooper();

            main.fab.performClick();
            main.fab.performClick();
            clickItem(ShadowPopupMenu.getLatestPopupMenu(), main.getString(R.string.sync_all));
            ShadowLooper.idleMainLooper();

            assertEquals(7.0, cloud.submission(course, quiz, annId).get("draftGrade").getAsDouble(), 0.0);
            // Both draft grades match the app's scores, 7 and 6.
            assertEquals(6.0, cloud.submission(course, homework, annId).get("draftGrade").getAsDouble(), 0.0);
        } finally {
            System.clearProperty(CloudHosts.SERVER_PROPERTY);
            cloud.stop();
        }
    }

    /** Coursework as the app creates it in Classroom, so the app may grade it. */
    private static String courseWorkByApp(LocalCloudServer cloud, String course, String title) throws Exception {
        // POSTs a coursework with max points 10 and returns the id from the JSON response; reading
        // the response finishes the request.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection)
                new java.net.URL(cloud.url() + "v1/courses/" + course + "/courseWork").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().write(("{\"title\":\"" + title + "\",\"maxPoints\":10}").getBytes("UTF-8"));
        return com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(post.getInputStream()))
                .getAsJsonObject().get("id").getAsString();
    }

    @Test
    public void emptyScoresOfAnAssignmentAreFilledAsMissing() {
        launch();
        // Ben has no score for the second assignment.
        prefs().edit().putString("as0BenCruz2", " ,10,, ").commit();
        TeacherAidePro main = launch();
        AlertDialog fill = fillEmptyScoresOfTheSecondAssignment(main);
        // Positions in the list shift by customGradeCount, so the option sought here is at 3 +
        // customGradeCount.
        fill.getListView().performItemClick(null, 3 + main.customGradeCount, 0);
        ShadowLooper.idleMainLooper();

        assertEquals(" ,10,MISSING, ", prefs().getString("as0BenCruz2", ""));
        // Ann's scores stay as they were because neither was empty.
        assertEquals(" ,7,6, ", prefs().getString("as0AnnLee1", ""));
    }

    @Test
    public void aDecimalFilledInWithACommaIsStoredWithAPoint() {
        java.util.Locale locale = java.util.Locale.getDefault();
        // The German locale writes decimals with a comma; the stored score must still use a point.
        // The default locale is restored in finally.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            launch();
            prefs().edit().putString("as0BenCruz2", " ,10,, ").commit();
            TeacherAidePro main = launch();
            // The first option asks for a value to fill in.
            fillEmptyScoresOfTheSecondAssignment(main).getListView().performItemClick(null, 0, 0);
            ShadowLooper.idleMainLooper();
            AlertDialog value = (AlertDialog) ShadowDialog.getLatestDialog();
            findEditText(value.getWindow().getDecorView()).setText("7,5");
            value.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();

            assertEquals(" ,10,7.5, ", prefs().getString("as0BenCruz2", ""));
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void aDayNoteIsStoredWithItsDate() {
        TeacherAidePro main = launch();

        main.rowLayouts2[1].performClick();
        clickItem(ShadowPopupMenu.getLatestPopupMenu(), main.getString(R.string.menu_note_edit));
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(note.getWindow().getDecorView()).setText("Fire drill, period 2");
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The note goes into the slot of date column 1, its comma stored as "*!".
        assertEquals(" ,,Fire drill*! period 2, ", prefs().getString("classNotes0", ""));
    }

    @Test
    @Config(shadows = {PDFTextReportsTest.ReportWebView.class, TestShadows.PdfWriter.class})
    public void aDatesAttendanceReportIsNamedAfterTheClass() {
        TestShadows.reset();
        launch();
        prefs().edit().putString("cn0", " ,Biology, ").commit();
        TeacherAidePro main = launch();

        main.rowLayouts2[0].performClick();
        clickItem(ShadowPopupMenu.getLatestPopupMenu(), main.getString(R.string.menu_rep_export_attendance));
        PDFTextReportsTest.ReportWebView.pageDone(new WebView(main));

        app.backup.SeatingChartRenderer dates = new app.backup.SeatingChartRenderer();
        // The expected file name is the class name, then the date's month name and day, then
        // _Attendance_Report.
        String day = dates.getMonthName(main, main.dateMillis[0]) + "_" + dates.getDayOfMonth(main, main.dateMillis[0]);
        assertTrue(new File(main.getExternalFilesDir(null), "PDF/Biology_" + day + "_Attendance_Report.pdf").exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = {PDFTextReportsTest.ReportWebView.class, TestShadows.PdfWriter.class})
    public void aStandardsClassesScoresPageShowsLevelBars() {
        launch();
        prefs().edit().putBoolean("standardEnabled0", true)
                .putString("as0AnnLee1", " ,S1,S1, ").putString("as0BenCruz2", " ,MISSING,MISSING, ").commit();
        TeacherAidePro main = launch();
        main.bottomNav.setSelectedItemId(2131296427);
        ShadowLooper.idleMainLooper();

        main.rowLayouts2[0].performClick();
        clickItem(ShadowPopupMenu.getLatestPopupMenu(), main.getString(R.string.button_print_report));

        String html = PDFTextReportsTest.ReportWebView.html;
        // Takes the first base64 image in the HTML, up to the closing quote.
        int start = html.indexOf("base64,") + 7;
        byte[] png = java.util.Base64.getDecoder().decode(html.substring(start, html.indexOf('\'', start)));
        Bitmap histogram = BitmapFactory.decodeByteArray(png, 0, png.length);
        int[] pixels = new int[histogram.getWidth() * histogram.getHeight()];
        histogram.getPixels(pixels, 0, histogram.getWidth(), 0, 0, histogram.getWidth(), histogram.getHeight());
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        // Collects every distinct pixel colour so the bar colours can be looked up.
        for (int pixel : pixels) colours.add(pixel);
        // Ben's missing work is the level bar "none", not the percentage bars' 0 %.
        assertTrue(colours.contains(main.getColor(R.color.notMarked)));
        assertTrue(colours.contains(main.getColor(R.color.exceedMetColor)));
        assertFalse(colours.contains(main.getColor(R.color.yes)));
    }

    @Test
    @Config(shadows = {PDFTextReportsTest.ReportWebView.class, TestShadows.PdfWriter.class})
    public void anAssignmentReportOfAClassWithoutStudentsHasNoChart() {
        TestShadows.reset();
        launch();
        // An empty roster: only the framing entries.
        prefs().edit().putString("classStudentNames0", " , ").commit();
        TeacherAidePro main = launch();
        main.bottomNav.setSelectedItemId(2131296427);
        ShadowLooper.idleMainLooper();

        main.rowLayouts2[0].performClick();
        clickItem(ShadowPopupMenu.getLatestPopupMenu(), main.getString(R.string.button_print_report));

        String html = PDFTextReportsTest.ReportWebView.html;
        assertTrue(html.contains(main.classNames2[0] + ": "));
        assertFalse(html.contains("<img"));
    }

    @Test
    public void aDateChangedFromItsHeaderMenuMovesThatDate() {
        TeacherAidePro main = launch();
        // Entry 2 of the split is the second date, which must stay unchanged.
        String second = prefs().getString("date0", "").split(",")[2];

        main.rowLayouts2[0].performClick();
        clickItem(ShadowPopupMenu.getLatestPopupMenu(), main.getString(R.string.menu_date_change));
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January.
        picker.updateDate(2020, 0, 6);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        String[] dates = prefs().getString("date0", "").split(",");
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.setTimeInMillis(Long.parseLong(dates[1]));
        assertEquals(2020, first.get(java.util.Calendar.YEAR));
        assertEquals(6, first.get(java.util.Calendar.DAY_OF_MONTH));
        assertEquals(second, dates[2]);
    }

    @Test
    public void theOneColumnViewShowsAndEditsTheColumnItsArrowsSelect() {
        launch();
        // The quiz, stored first, is dated after the homework: the newest, which a picked class shows.
        prefs().edit().putBoolean("useScrollView", false)
                .putString("Adate0", " ,2000000000000,1000000000000, ").commit();
        TeacherAidePro main = launch();
        int ann = row(main, "Ann");
        app.backup.SeatingChartRenderer dates = new app.backup.SeatingChartRenderer();

        // Picking class 1 again selects the newest date, column 1 here.
        main.selectClassPopup(main.classNameLabel);
        clickItem(ShadowPopupMenu.getLatestPopupMenu(), main.getString(R.string.label_class_number) + " 1");
        ShadowLooper.idleMainLooper();
        assertEquals(dates.getDayOfMonth(main, main.dateMillis[1]), main.detailViews[0].getText().toString());
        // The arrow steps back to column 0.
        main.bottomBarLayout.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(dates.getDayOfMonth(main, main.dateMillis[0]), main.detailViews[0].getText().toString());
        main.bottomCells[row(main, "Ben")].performClick();
        main.scoreViews[ann][0].performClick();
        // Only the first date changes: Ann's code there becomes TU and the second stays P.
        assertTrue(prefs().getString("attendance0AnnLee1", "").startsWith(" ,TU,P,"));

        main.bottomNav.setSelectedItemId(2131296427);
        ShadowLooper.idleMainLooper();
        // In the grades view the single column shows Quiz 1, the newest assignment.
        assertEquals("Quiz 1", main.cellViews[0].getText().toString());
        main.scoreViews[ann][0].performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText("9");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(" ,9,6, ", prefs().getString("as0AnnLee1", ""));
    }

    @Test
    public void anAssignmentAddedThroughEditAssignmentShowsAsAColumn() {
        ActivityController<TeacherAidePro> screen = Robolectric.buildActivity(TeacherAidePro.class).setup();
        TeacherAidePro main = screen.get();
        // Discards the text-to-speech check intent, so the next one read is EditAssignment's.
        shadowOf(main).getNextStartedActivity();
        main.bottomNav.setSelectedItemId(2131296427);
        ShadowLooper.idleMainLooper();

        main.fab.performClick();  // opens the quick panels
        main.fab.performClick();
        clickItem(ShadowPopupMenu.getLatestPopupMenu(), main.getString(R.string.add_points));
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(EditAssignment.class.getName(), add.getComponent().getClassName());
        // Stops the main screen as if EditAssignment were in front, and restarts it once the
        // result is in.
        screen.pause().stop();
        EditAssignment edit = Robolectric.buildActivity(EditAssignment.class, add).setup().get();
        edit.titleEditText.setText("Test 1");
        edit.maxPointsEditText.setText("50");
        shadowOf(edit).clickMenuItem(R.id.doneMenuItem);
        // Passes EditAssignment's result code and intent back to the main screen by hand.
        shadowOf(main).receiveResult(add, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        screen.restart().resume();
        ShadowLooper.idleMainLooper();

        assertEquals(3, main.assignmentCount2);
        assertTrue(shows(main.getWindow().getDecorView(), "Test 1"));
    }

    @Test
    public void rowsSortedByADatesCodesPutPresentFirst() {
        TeacherAidePro main = launch();

        // Sorts by the codes of date column 0, from its header menu.
        main.rowLayouts2[0].performClick();
        clickItem(ShadowPopupMenu.getLatestPopupMenu(), main.getString(R.string.action_sort_alphabetically));
        ShadowLooper.idleMainLooper();

        assertEquals("Ben", main.firstNames[0]);
        // Ben, present on that date, now comes first.
        assertEquals("P", main.attendanceCodes2[0][0]);
        assertEquals(" ,Ben,Cruz,2,active,Ann,Lee,1,active, ", prefs().getString("classStudentNames0", ""));
    }

    @Test
    public void aTextToTheSelectedStudentsGoesToTheirNumbers() {
        launch();
        String[] record = prefs().getString("year0BenCruz2", "").split(",", -1);
        // Field 7 holds the phone number; the smsto URI carries only its digits.
        record[7] = "(555) 010-2000";
        prefs().edit().putString("year0BenCruz2", String.join(",", record)).commit();
        TeacherAidePro main = launch();
        int ben = row(main, "Ben");

        main.bottomCells[ben].performClick();
        // The numeric id is the action item for texting.
        main.actionModeCallback.onActionItemClicked(main.actionMode, main.actionMode.getMenu().findItem(2131296342));

        Intent text = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        assertEquals("smsto:5550102000", text.getDataString());
    }

    /** The grades view, then the second assignment's header menu, "Fill empty scores": its list dialog. */
    private static AlertDialog fillEmptyScoresOfTheSecondAssignment(TeacherAidePro main) {
        main.bottomNav.setSelectedItemId(2131296427);
        ShadowLooper.idleMainLooper();
        main.rowLayouts2[1].performClick();
        clickItem(ShadowPopupMenu.getLatestPopupMenu(), main.getString(R.string.report_calculate_status));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Collects every CheckBox in the tree, each parent before its children.
     */
    private static java.util.List<CheckBox> checkBoxes(View view) {
        java.util.List<CheckBox> boxes = new java.util.ArrayList<>();
        if (view instanceof CheckBox) boxes.add((CheckBox) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                boxes.addAll(checkBoxes(((ViewGroup) view).getChildAt(i)));
            }
        }
        return boxes;
    }

    /**
     * Clicks the first top-level item whose title equals the text exactly; the test fails when
     * none matches.
     */
    private static void clickItem(PopupMenu popup, String title) {
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Unlike shows, matches a TextView whatever its visibility.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search returning the first EditText, or null when the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
