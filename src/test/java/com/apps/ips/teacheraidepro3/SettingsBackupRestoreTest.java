/*
 * Drives the backup and restore screen end to end under Robolectric, clicking its rows and the
 * list and text dialogs they open, then checking the files written, the preferences restored and
 * the messages shown. Each test starts a local cloud server in a temporary folder and points the
 * app at it through a system property, so Drive and Dropbox uploads land where the test can read
 * them back. setUp seeds one year of class data in the "UserDB" preferences. The helpers open the
 * screen, walk its view tree and drive the latest dialog, and tearDown undoes the server, property
 * and premium state so tests stay independent.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dropbox.core.oauth.DbxCredential;
import com.google.gson.JsonObject;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import app.backup.BackupManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsBackupRestoreTest {
    /**
     * Gives the local server a fresh root directory for each test, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalCloudServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same store the activities under test open by the "UserDB" name, so values written here
     * are what the screen reads.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    /**
     * Root of the app's external files folder; every local backup folder the tests check sits
     * under it.
     */
    private final File files = context.getExternalFilesDir(null);

    @Before
    public void setUp() throws Exception {
        // The server must be running before its URL is published, and the property must be set
        // before any activity is built so the app's cloud calls go to it.
        server = LocalCloudServer.start(folder.getRoot());
        System.setProperty(CloudHosts.SERVER_PROPERTY, server.url());
        // Runs each AsyncTask's background work inline on the calling thread; the results still
        // post to the main looper, which is why each click is followed by idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the folders the main screen makes at its start
        for (String name : new String[] {"UserBackup", "AutoBackup", "SettingsBackup", "Photos", "CloudBackup"}) {
            new File(files, name).mkdirs();
        }
        // year 0 (the free one), term 1, class 2: classId 102
        prefs.edit()
                .putInt("currentYear", 0)
                .putString("yearNames", " ,2024,2025,2026, ")
                .putString("allStudentsList0", " ,Ann,Lee,7, ")
                .putString("year0AnnLee7", " ,Ann,Lee,7,555-1234, ")
                .putString("classStudentNames102", " ,Ann,Lee,7,1, ")
                .putString("title102", " ,Quiz 1, ")
                .putString("mxp102", " ,10, ")
                .putString("date102", " ,1700000000000, ")
                .putString("as102AnnLee7", " ,9, ")
                .putString("attendance102AnnLee7", " ,P, ")
                .commit();
    }

    @After
    public void tearDown() {
        // Clearing the property and stopping the server keeps a later test from reaching this
        // test's server; the premium flag and the RevenueCat user are reset because the paid sync
        // test turns premium on.
        System.clearProperty(CloudHosts.SERVER_PROPERTY);
        server.stop();
        Purchases.setPremiumForTest(false);
        Purchases.getSharedInstance().logOut();
    }

    /** Started as the settings hub starts it. */
    private SettingsBackupRestore open() {
        // currentYear 0 selects the year that setUp seeded.
        Intent intent = new Intent(context, SettingsBackupRestore.class);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("currentYear", 0);
        intent.putExtra("market", "Google");
        // setup() runs create, start and resume; the idle then lets startup work posted to the
        // main looper finish before a test reads the views.
        SettingsBackupRestore activity = Robolectric.buildActivity(SettingsBackupRestore.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, including AsyncTask results and dialog
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row r of the screen (backup, settings, photos, ...), button b in it. */
    private static View button(SettingsBackupRestore activity, int row, int b) {
        // Fixed path into the layout: child 1 of the root is the scroll view, whose first child
        // holds a centred column of rows, so any change to that layout breaks every lookup. In
        // these tests row 1 holds backup (0), restore (1) and delete (2), and row 3 holds settings
        // backup (0) and restore (1).
        ViewGroup scroll = (ViewGroup) activity.rootLayout.getChildAt(1);
        ViewGroup center = (ViewGroup) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
        return ((ViewGroup) center.getChildAt(row)).getChildAt(b);
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static AlertDialog dialog() {
        // Every dialog step acts on the most recently shown dialog, so the helpers must be called
        // in the order the screen opens its dialogs.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(int item) {
        // Clicks a row of the dialog's list; both the position and the id are the item index.
        dialog().getListView().performItemClick(null, item, item);
        idle();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private static String message() {
        // Reads the standard message view, so it works only on dialogs built with a message, not
        // on list dialogs.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search over the view tree that returns the first view of the given type, or
        // null when none matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Backup, new backup, the name typed, then the given button of the name dialog. */
    private void newBackup(SettingsBackupRestore activity, String name, int button) {
        // Item 0 of the backup dialog is a new backup, which opens a dialog with a text field for
        // the name; the first EditText found is that field.
        click(button(activity, 1, 0));
        pick(0);
        find(dialog().getWindow().getDecorView(), EditText.class).setText(name);
        press(button);
    }

    private void linkDropbox() {
        // The expiry is one hour (3,600,000 ms) past now, so the credential is still valid while
        // the test runs.
        prefs.edit().putString("dropboxCredential", new DbxCredential("local-access-token",
                System.currentTimeMillis() + 3600000L, "local-refresh-token", "YOUR_DROPBOX_APP_KEY").toString()).commit();
    }

    private void assertYearRestored(Map<String, ?> before) {
        // Only keys in the snapshot are compared, so keys a restore adds are ignored, while a
        // missing or changed key fails with its name as the message.
        for (String key : before.keySet()) {
            assertEquals(key, before.get(key), prefs.getAll().get(key));
        }
    }

    @Test
    public void backsUpTheYearOnTheDeviceAndRestoresItIntoAClearedYear() {
        // The copy is taken before the screen opens, because the live map changes as the test
        // edits preferences.
        Map<String, ?> before = new HashMap<>(prefs.getAll());
        SettingsBackupRestore activity = open();
        // The title shows the name at index 1 of yearNames, since index 0 is the blank slot before
        // the first comma, so year 0 shows "2024".
        assertEquals("2024", activity.yearView.getText().toString());

        // A slash would make a subfolder, so the name "Term 1/2" is saved as "Term 1-2.txt", as
        // the next assertion expects.
        newBackup(activity, "Term 1/2", DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(files, "UserBackup/Term 1-2.txt").length() > 0);
        assertEquals(activity.getString(R.string.deviceFile), message());

        // Wipes year 0 so the restore has to bring the data back; the missing grade key proves the
        // wipe happened.
        new BackupManager().clearYearData(context, 0, "");
        assertFalse(prefs.contains("as102AnnLee7"));

        click(button(activity, 1, 1));
        pick(0); // device
        pick(0); // user backups
        pick(0); // the file
        assertEquals(activity.getString(R.string.deviceMessage7), message());
        assertYearRestored(before);
    }

    @Test
    public void aBackupThatCannotBeWrittenIsNotReportedSaved() {
        SettingsBackupRestore activity = open();
        // a name longer than the file system allows
        newBackup(activity, "Term".repeat(70), DialogInterface.BUTTON_POSITIVE);

        assertEquals("Unable to save the backup file.", ShadowToast.getTextOfLatestToast());
        // After the failure the name dialog is closed rather than left open.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void emailsABackupThroughTheShareSheet() {
        SettingsBackupRestore activity = open();

        // The neutral button of the name dialog saves the file and then shares it.
        newBackup(activity, "Mail me", DialogInterface.BUTTON_NEUTRAL);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's FileProvider, whose authority is the package
        // name plus ".provider", not a plain file path.
        assertEquals("com.apps.ips.teacheraidepro3.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("UserBackup/Mail me.txt"));
        assertTrue(new File(files, "UserBackup/Mail me.txt").length() > 0);
    }

    @Test
    public void listsBackupFilesNewestFirstAndDeletesTheOneTapped() throws Exception {
        File old = new File(files, "UserBackup/old.txt");
        File recent = new File(files, "UserBackup/recent.txt");
        Files.writeString(old.toPath(), "a");
        Files.writeString(recent.toPath(), "b");
        // The two modification times are set far apart, so the newest-first order does not depend
        // on the order in which the files were written.
        old.setLastModified(1000000000000L);
        recent.setLastModified(1700000000000L);
        SettingsBackupRestore activity = open();

        click(button(activity, 1, 2));
        pick(0); // UserBackup
        // The newest file is listed first, so item 0 of the file list is recent.txt.
        assertEquals("recent.txt", dialog().getListView().getAdapter().getItem(0).toString());
        // Tapping a file in the delete flow removes that file, and the older one must survive.
        pick(0);
        assertFalse(recent.exists());
        assertTrue(old.exists());

        // an empty folder says there is nothing
        click(button(activity, 1, 2));
        // Item 1 of the folder list is AutoBackup, which setUp created empty.
        pick(1); // AutoBackup
        assertEquals(activity.getString(R.string.fileSelect01), message());
    }

    @Test
    public void backsUpAndRestoresTheSettings() {
        // These settings lie outside the year data and are changed after the backup, so the
        // restore has something to undo.
        prefs.edit().putString("positiveNotes", " ,Kind,Focused,,,,,,,,, ").putString("pdfHeaderText", "Room 12")
                .putBoolean("randomVoiceEnabled", false).commit();
        SettingsBackupRestore activity = open();

        click(button(activity, 3, 0));
        // The settings backup is written under the fixed name TAProSettingsUserBackup.txt in
        // SettingsBackup.
        assertTrue(new File(files, "SettingsBackup/TAProSettingsUserBackup.txt").exists());
        assertEquals(activity.getString(R.string.noBackup02), message());

        prefs.edit().putString("positiveNotes", " ,Other, ").putString("pdfHeaderText", "").putBoolean("randomVoiceEnabled", true).commit();
        click(button(activity, 3, 1));
        pick(0); // device
        pick(0); // the settings file
        assertEquals(activity.getString(R.string.settingsMessage3), message());
        assertEquals(" ,Kind,Focused,,,,,,,,, ", prefs.getString("positiveNotes", ""));
        assertEquals("Room 12", prefs.getString("pdfHeaderText", ""));
        assertFalse(prefs.getBoolean("randomVoiceEnabled", true));

        // the main screen starts on the restored attendance lists
        TeacherAidePro main = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
        assertEquals("A", main.attendanceSymbols[1]);
        assertEquals("Absent", main.attendanceTexts[1]);
    }

    @Test
    public void anEmptySettingsFileIsNotLoaded() throws Exception {
        prefs.edit().putString("pdfHeaderText", "Room 12").commit();
        // setUp leaves SettingsBackup empty, so this zero-length file is item 0 of the list.
        assertTrue(new File(files, "SettingsBackup/empty.txt").createNewFile());
        SettingsBackupRestore activity = open();

        click(button(activity, 3, 1));
        pick(0); // device
        pick(0); // the empty file
        // The empty file is rejected with a toast, and the existing setting is left as it was.
        assertEquals("Not a valid settings file", ShadowToast.getTextOfLatestToast());
        assertEquals("Room 12", prefs.getString("pdfHeaderText", ""));
    }

    @Test
    public void backsUpToDriveAndRestoresFromIt() throws Exception {
        // The snapshot is taken before the account name is stored, so that key is not checked
        // after the restore.
        Map<String, ?> before = new HashMap<>(prefs.getAll());
        // With a Drive account name stored, a new backup is uploaded as well as saved on the
        // device.
        prefs.edit().putString("driveAccountName", "teacher@school.test").commit();
        SettingsBackupRestore activity = open();

        newBackup(activity, "Term 1", DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.successMessage03), message());
        JsonObject uploaded = driveFile("Term 1.txt");
        JsonObject userBackup = driveFile("UserBackup");
        // The uploaded file's first parent must be the Drive folder named UserBackup, and its
        // bytes must match the local copy exactly.
        assertEquals(userBackup.get("id").getAsString(), uploaded.getAsJsonArray("parents").get(0).getAsString());
        assertArrayEquals(Files.readAllBytes(new File(files, "UserBackup/Term 1.txt").toPath()),
                server.driveContent(uploaded.get("id").getAsString()));

        new BackupManager().clearYearData(context, 0, "");
        click(button(activity, 1, 1));
        // With Drive linked, item 1 of the source list is Drive, while item 0 stays the device.
        pick(1); // Drive
        pick(0); // user backups
        pick(0); // Term 1.txt
        assertEquals(activity.getString(R.string.cloudRestoreMessage), message());
        assertYearRestored(before);
    }

    private JsonObject driveFile(String name) {
        // Finds the first Drive file with that name; get() throws when there is none, which fails
        // the test.
        return server.driveFiles().stream().filter(f -> f.get("name").getAsString().equals(name)).findFirst().get();
    }

    @Test
    public void backsUpToDropboxAndRestoresDataAndSettingsFromIt() throws Exception {
        Map<String, ?> before = new HashMap<>(prefs.getAll());
        prefs.edit().putString("pdfHeaderText", "Room 12").commit();
        linkDropbox();
        SettingsBackupRestore activity = open();
        // The label is filled from the local server's Dropbox account, so that account's e-mail
        // ends the label.
        assertTrue(activity.accountLabel.getText().toString().endsWith(server.dropboxEmail));

        newBackup(activity, "Term 1", DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(Files.readAllBytes(new File(files, "UserBackup/Term 1.txt").toPath()),
                Files.readAllBytes(new File(server.dropboxRoot(), "UserBackup/Term 1.txt").toPath()));
        click(button(activity, 3, 0));
        assertTrue(new File(server.dropboxRoot(), "Settings/TAProSettingsUserBackup.txt").exists());

        new BackupManager().clearYearData(context, 0, "");
        // Cleared so that the later settings restore, not the year restore, has to bring the
        // header text back.
        prefs.edit().putString("pdfHeaderText", "").commit();
        click(button(activity, 1, 1));
        // Item 1 of the source list is Dropbox here, because no Drive account name is stored in
        // this test.
        pick(1); // Dropbox
        pick(0); // user backups
        pick(0); // Term 1.txt
        assertEquals(activity.getString(R.string.cloudRestoreMessage02), message());
        assertYearRestored(before);

        click(button(activity, 3, 1));
        pick(1); // Dropbox
        pick(0); // the settings file
        assertEquals(activity.getString(R.string.cloudSettingsRestore), message());
        assertEquals("Room 12", prefs.getString("pdfHeaderText", ""));
    }

    @Test
    public void cloudSyncIsLockedOnTheFreeTierAndCloudNeedsAnAccount() {
        prefs.edit().putString("driveAccountName", "teacher@school.test").commit();
        SettingsBackupRestore activity = open();

        // Without premium, both sync buttons show the locked message and nothing named Sync is
        // made on Drive.
        click(activity.settingsSyncView);
        assertEquals(activity.getString(R.string.featureLocked), message());
        click(activity.cloudSyncView);
        assertEquals(activity.getString(R.string.featureLocked), message());
        assertTrue(server.driveFiles().stream().noneMatch(f -> f.get("name").getAsString().equals("Sync")));

        // with no account linked, photos have nowhere to go
        prefs.edit().remove("driveAccountName").commit();
        // A new screen is opened after the account name is removed, so it starts with no linked
        // account.
        SettingsBackupRestore unlinked = open();
        click(unlinked.photoUploadView);
        assertEquals(activity.getString(R.string.syncMessage01), message());
    }

    @Test
    public void paidCloudSyncUploadsTheYearAndSettingsAndSyncsThemBack() {
        // Premium is switched on and the subscription screen's restore is run before the backup
        // screen opens, so the sync buttons are not locked.
        Purchases.setPremiumForTest(true);
        Intent subscription = new Intent(context, SettingsSubscription.class).putExtra("scale", 2.0f)
                .putExtra("fontSize", 16).putExtra("deviceType", "phone").putExtra("market", "Google");
        Robolectric.buildActivity(SettingsSubscription.class, subscription).setup().get().restoreButton.performClick();
        Map<String, ?> before = new HashMap<>(prefs.getAll());
        prefs.edit().putString("driveAccountName", "teacher@school.test").commit();
        SettingsBackupRestore activity = open();

        click(activity.settingsSyncView);
        // Each sync asks for confirmation first, and the positive button starts it.
        press(DialogInterface.BUTTON_POSITIVE);
        // The message starts with the current year's name, "2024" for year 0.
        assertEquals("2024 " + activity.getString(R.string.messageTitle01), message());
        JsonObject sync = driveFile("Sync");
        // Both the year file and the settings file must sit in the Drive folder named Sync.
        assertEquals(sync.get("id").getAsString(), driveFile("SyncToDrive.txt").getAsJsonArray("parents").get(0).getAsString());
        assertEquals(sync.get("id").getAsString(), driveFile("Settings.txt").getAsJsonArray("parents").get(0).getAsString());
        assertEquals(0, new File(files, "CloudBackup").list().length);

        new BackupManager().clearYearData(context, 0, "");
        // Syncing back from Drive must restore the wiped year, checked key by key against the
        // snapshot.
        click(activity.cloudSyncView);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2024 " + activity.getString(R.string.successMessage01), message());
        assertYearRestored(before);
    }

    @Test
    public void uploadsPhotosToDriveAndDownloadsThemBack() throws Exception {
        prefs.edit().putString("driveAccountName", "teacher@school.test").commit();
        File photo = new File(files, "Photos/Ann_Lee_7.jpg");
        // Four known bytes, so the downloaded file can be compared exactly.
        Files.write(photo.toPath(), new byte[] {1, 2, 3, 4});
        SettingsBackupRestore activity = open();

        click(activity.photoUploadView);
        press(DialogInterface.BUTTON_POSITIVE);
        JsonObject uploaded = driveFile("Ann_Lee_7.jpg");
        assertEquals(driveFile("Photos").get("id").getAsString(), uploaded.getAsJsonArray("parents").get(0).getAsString());
        // a second backup keeps the copy that is already there
        click(activity.photoUploadView);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, server.driveFiles().stream().filter(f -> f.get("name").getAsString().equals("Ann_Lee_7.jpg")).count());

        // Deleting the local photo means the bytes can only come back through the download.
        photo.delete();
        click(activity.photoDownloadView);
        press(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(photo.toPath()));
    }
}
