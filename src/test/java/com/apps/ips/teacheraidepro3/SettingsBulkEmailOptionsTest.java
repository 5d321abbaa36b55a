/*
 * Checks the Gmail sender setup of the bulk e-mail options screen under Robolectric, with mail
 * going to a local cloud server whose URL reaches the app through a system property. The test
 * answers the screen's account picker with a fake account, then reads the stored sender from the
 * "UserDB" preferences and the messages the server received. AsyncTask background work runs
 * inline, and the main looper is idled to deliver the results.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsBulkEmailOptionsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalCloudServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalCloudServer.start(folder.getRoot());
        // Set before the activity is built so the send goes to the local server, and cleared in
        // stopServer so later tests do not use it.
        System.setProperty(CloudHosts.SERVER_PROPERTY, server.url());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        System.clearProperty(CloudHosts.SERVER_PROPERTY);
        server.stop();
    }

    /** Started as the settings screen starts it. */
    private SettingsBulkEmailOptions open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsBulkEmailOptions.class);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("market", "Google");
        return Robolectric.buildActivity(SettingsBulkEmailOptions.class, intent).setup().get();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    @Test
    public void choosingTheGmailSenderSendsATestMessageToIt() {
        SettingsBulkEmailOptions activity = open();
        // The account buttons stay hidden until a sender has been chosen.
        assertEquals(View.GONE, activity.accountButtonRow.getVisibility());

        ((View) activity.accountNameView.getParent()).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Tapping the account row starts the account picker for a result with request code 1000,
        // and the test answers it with an account name as the picker would.
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(1000, chooser.requestCode);
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "teacher@school.test"));
        // The test e-mail is sent by an AsyncTask whose result waits on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("teacher@school.test", prefs().getString("GmailAccountName", null));
        assertEquals(View.VISIBLE, activity.accountButtonRow.getVisibility());
        List<LocalCloudServer.SentMail> sent = server.sentMail();
        assertEquals(1, sent.size());
        assertEquals("teacher@school.test", sent.get(0).to);
        assertEquals("teacher@school.test", sent.get(0).from);
        assertEquals(activity.getString(R.string.gmail_send_test_email_to_yourself), sent.get(0).subject);
        // The body must begin with the test body text and a blank line; whatever follows is not
        // checked.
        assertTrue(sent.get(0).body.startsWith(activity.getString(R.string.gmail_send_test_email_to_yourself_body) + "\n\n"));

        // the setup button sends another one; a long press forgets the sender
        activity.accountButtonRow.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The count is cumulative, so 2 means the setup button sent exactly one more message.
        assertEquals(2, server.sentMail().size());
        ((View) activity.accountNameView.getParent()).performLongClick();
        assertNull(prefs().getString("GmailAccountName", null));
        assertEquals(View.GONE, activity.accountButtonRow.getVisibility());
    }
}
