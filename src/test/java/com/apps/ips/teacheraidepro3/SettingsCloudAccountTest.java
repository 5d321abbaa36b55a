/*
 * Tests linking and unlinking Google Drive and Dropbox on the cloud account screen against a local
 * cloud server, whose URL reaches the app through a system property set before each activity
 * starts. Drive is linked by answering the account picker's result, and the test checks that the
 * app folder is made once at the Drive root and is reused when the account is linked again.
 * Dropbox is linked by pausing and resuming the activity as if returning from sign-in, and a later
 * resume makes the Dropbox folders. Unlinking Dropbox revokes the token, clears the stored
 * credential and the sign-in result, and unchecks the switch.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dropbox.core.android.AuthActivity;
import com.google.gson.JsonObject;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsCloudAccountTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalCloudServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalCloudServer.start(folder.getRoot());
        System.setProperty(CloudHosts.SERVER_PROPERTY, server.url());
        // background work of the AsyncTasks runs at once; their results wait for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        System.clearProperty(CloudHosts.SERVER_PROPERTY);
        server.stop();
        // AuthActivity.result is static, so a sign-in result left by one test would otherwise be
        // seen by the next.
        AuthActivity.result = null;
    }

    /** Started as the settings screen starts it. */
    private ActivityController<SettingsCloudAccount> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsCloudAccount.class);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("market", "Google");
        // Returns the controller rather than the activity, so the Dropbox test can pause and
        // resume it.
        return Robolectric.buildActivity(SettingsCloudAccount.class, intent).setup();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<JsonObject> appFolders() {
        // Matches the app folder by its exact name, so a duplicate folder would show up as a count
        // above one.
        return server.driveFiles().stream()
                .filter(f -> f.get("name").getAsString().equals("TeacherAidePro (v3)")).toList();
    }

    private static void chooseAccount(Activity activity, String name) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        // The screen asks for the account with request code 1000; the result carries the chosen
        // name under AccountManager's account-name key, and the idle lets the screen's AsyncTask
        // results run.
        assertEquals(1000, chooser.requestCode);
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name));
        idle();
    }

    @Test
    public void linksGoogleDriveMakesTheAppFolderOnceAndUnlinks() {
        SettingsCloudAccount activity = open().get();

        activity.driveSwitch.performClick();
        chooseAccount(activity, "teacher@school.test");

        assertEquals("teacher@school.test", prefs().getString("driveAccountName", null));
        assertEquals("teacher@school.test", activity.driveAccountText.getText().toString());
        // There must be exactly one app folder, a Drive folder whose first parent is the root.
        assertEquals(1, appFolders().size());
        JsonObject appFolder = appFolders().get(0);
        assertEquals("application/vnd.google-apps.folder", appFolder.get("mimeType").getAsString());
        assertEquals("root", appFolder.getAsJsonArray("parents").get(0).getAsString());

        // A second click on the switch unlinks, which removes the account name and sets the label
        // back to the not-set-up text.
        activity.driveSwitch.performClick();
        assertNull(prefs().getString("driveAccountName", null));
        assertEquals(activity.getString(R.string.notSetup), activity.driveAccountText.getText().toString());

        // linking again finds the folder made before
        activity.driveSwitch.performClick();
        chooseAccount(activity, "teacher@school.test");
        // Linking again must reuse the folder already on the server, so the count stays at one.
        assertEquals(1, appFolders().size());
    }

    @Test
    public void linksDropboxMakesItsFoldersAndUnlinksWithTokenRevoke() {
        ActivityController<SettingsCloudAccount> controller = open();
        SettingsCloudAccount activity = controller.get();

        activity.dropboxSwitch.performClick();
        // back from the Dropbox sign-in
        controller.pause().resume();
        idle();
        assertTrue(prefs().getString("dropboxCredential", "").contains("local-access-token"));
        assertEquals(server.dropboxEmail, activity.dropboxStatusText.getText().toString());

        // the next visit sets up the folders
        controller.pause().resume();
        idle();
        for (String name : new String[] {"UserBackup", "AutoBackup", "CSVImport", "Photos"}) {
            assertTrue(name, new File(server.dropboxRoot(), name).isDirectory());
        }

        activity.dropboxSwitch.performClick();
        idle();
        // Exactly one revoke call, for the stored access token.
        assertEquals(List.of("local-access-token"), server.revokedTokens());
        assertNull(prefs().getString("dropboxCredential", null));
        assertNull(AuthActivity.result);
        assertFalse(activity.dropboxSwitch.isChecked());
    }
}
