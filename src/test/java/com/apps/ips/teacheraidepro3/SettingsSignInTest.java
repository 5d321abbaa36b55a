/*
 * Tests Dropbox sign-in and log-out on the sign-in settings screen against a LocalCloudServer in a
 * temporary folder. CloudHosts is pointed at that server through a system property. Before each
 * test, AsyncTask work is set to run inline on the calling thread, so network steps finish inside
 * a click. After each test, the property, the Dropbox auth result and the Purchases state are all
 * reset, so no sign-in state carries from one test to the next. Sign-in is checked to link the
 * purchase identity, so a purchase made while signed in unlocks the app.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dropbox.core.android.AuthActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsSignInTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalCloudServer server;

    @Before
    public void startServer() throws Exception {
        // The server keeps its data in the rule's temporary folder, which JUnit deletes after each
        // test.
        server = LocalCloudServer.start(folder.getRoot());
        System.setProperty(CloudHosts.SERVER_PROPERTY, server.url());
        // Runs each AsyncTask's work on the calling thread, so a click's network round trip is
        // done before the next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        System.clearProperty(CloudHosts.SERVER_PROPERTY);
        server.stop();
        // AuthActivity.result is static, so it is cleared here to keep one test's sign-in from
        // leaking into the next.
        AuthActivity.result = null;
        Purchases.setPremiumForTest(false);
        // Logging out resets the Purchases app user id, which sign-in changes.
        Purchases.getSharedInstance().logOut();
    }

    /** Started as the settings screen starts it. */
    private ActivityController<SettingsSignIn> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsSignIn.class);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("market", "Google");
        return Robolectric.buildActivity(SettingsSignIn.class, intent).setup();
    }

    /** Signs in through the Dropbox sign-in. */
    private ActivityController<SettingsSignIn> signIn() {
        ActivityController<SettingsSignIn> controller = open();
        // The click starts the Dropbox auth flow. The pause and resume stand for coming back from
        // it, when the screen is expected to finish signing in.
        controller.get().loginButton.performClick();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static GlobalVar globalVar() {
        return (GlobalVar) RuntimeEnvironment.getApplication();
    }

    @Test
    public void signInWithDropboxCarriesThePurchaseIdentityAndLogOutRevokes() {
        ActivityController<SettingsSignIn> controller = signIn();
        SettingsSignIn activity = controller.get();

        // After sign-in, the purchase identity is expected to be the Dropbox account id reported
        // by the local server.
        assertEquals(server.dropboxAccountId, Purchases.getSharedInstance().getAppUserID());
        assertEquals(server.dropboxEmail, activity.emailView.getText().toString());
        assertEquals(activity.getString(R.string.log_out_act), activity.loginButton.getText().toString());
        // The stored credential is expected to contain the access token the local server issues.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE)
                .getString("dropboxCredential", "").contains("local-access-token"));
        // the store account never paid
        assertFalse(globalVar().isUnlocked());

        // the app restarts: the sign-in flow's result is gone, the stored credential stays
        AuthActivity.result = null;
        // A new activity with no auth result must still show the signed-in state from the stored
        // credential alone.
        activity = open().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.dropboxEmail, activity.emailView.getText().toString());
        assertEquals(activity.getString(R.string.log_out_act), activity.loginButton.getText().toString());
        activity.loginButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Log-out is expected to revoke exactly the one stored token at the server.
        assertEquals(List.of("local-access-token"), server.revokedTokens());
        // After log-out, the purchase identity must no longer be the Dropbox account.
        assertNotEquals(server.dropboxAccountId, Purchases.getSharedInstance().getAppUserID());
        assertNull(AuthActivity.result);
        assertEquals(activity.getString(R.string.log_in_act), activity.loginButton.getText().toString());
    }

    @Test
    public void aPurchaseMadeUnderTheDropboxAccountUnlocks() {
        Purchases.setPremiumForTest(true);
        signIn();
        // The premium flag is set before sign-in, so the unlock comes from the purchase linked to
        // the Dropbox identity.
        assertTrue(globalVar().isUnlocked());
    }

    @Test
    public void logOutRightAfterSignInEvenWhenTheRevokeFails() {
        ActivityController<SettingsSignIn> controller = signIn();
        SettingsSignIn activity = controller.get();
        // offline: the revoke cannot reach the server
        server.stop();
        activity.loginButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.log_in_act), activity.loginButton.getText().toString());

        // coming back to the screen does not sign in again
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE)
                .getString("dropboxCredential", null));
        assertEquals(activity.getString(R.string.log_in_act), activity.loginButton.getText().toString());
    }
}
