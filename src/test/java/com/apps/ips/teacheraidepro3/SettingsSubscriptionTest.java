/*
 * Tests the subscription screen for each market passed as the "market" extra. It checks the offer
 * shown on launch, buying, restoring and the manage link. Purchases runs with a test premium flag,
 * which the @After method resets to unpaid so each test starts from the unpaid state. Outcomes are
 * read from view visibility, the latest dialog, the GlobalVar unlock state and the
 * "visibleClasses" preference.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsSubscriptionTest {

    @After
    public void unpaid() {
        Purchases.setPremiumForTest(false);
    }

    /** Started as the settings screen starts it. */
    private SettingsSubscription open(String market) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsSubscription.class);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("fontSize", 16);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("market", market);
        return Robolectric.buildActivity(SettingsSubscription.class, intent).setup().get();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly, or
     * null. contentEquals compares text held as any CharSequence, not only as a String.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown, otherwise the text of the dialog's standard
        // message view.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    @Test
    public void opensWithTheOffer() {
        SettingsSubscription activity = open("Google");
        View root = activity.getWindow().getDecorView();

        assertTrue(findText(root, activity.getString(R.string.google_subscription_description)) != null);
        // The price shown is expected to be "$1.99".
        assertEquals("$1.99", activity.priceText.getText().toString());
        assertEquals(View.VISIBLE, activity.subscribeButton.getVisibility());
        // The premium label is INVISIBLE, not GONE, while unpaid.
        assertEquals(View.INVISIBLE, activity.premiumLabel.getVisibility());
        assertEquals(activity.getString(R.string.subscriptions), activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void buyingIsNotCompletedAndNothingUnlocks() {
        SettingsSubscription activity = open("Google");

        // Unpaid, buying is expected to change nothing: no unlock, no dialog, and no
        // "visibleClasses" written.
        activity.subscribeButton.performClick();

        assertEquals(View.VISIBLE, activity.subscribeButton.getVisibility());
        assertFalse(((GlobalVar) activity.getApplication()).hasPremiumAccess());
        assertFalse(prefs().contains("visibleClasses"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void buyAndRestoreAskForANetwork() {
        SettingsSubscription activity = open("Google");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removes the active network so that both buttons hit their network check.
        shadowOf(cm).setActiveNetworkInfo(null);

        activity.subscribeButton.performClick();
        assertEquals(activity.getString(R.string.network_required), dialogMessage());
        activity.restoreButton.performClick();
        assertEquals(activity.getString(R.string.network_required), dialogMessage());
        assertFalse(((GlobalVar) activity.getApplication()).isUnlocked());
    }

    @Test
    public void restoreFindsNoSubscription() {
        // Google: no "Premium" entitlement at all shows nothing and keeps the lock.
        SettingsSubscription google = open("Google");
        google.restoreButton.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(((GlobalVar) google.getApplication()).isUnlocked());

        // Amazon says so and clears the unlock.
        SettingsSubscription amazon = open("Amazon");
        ((GlobalVar) amazon.getApplication()).setUnlocked(true);
        amazon.restoreButton.performClick();
        assertEquals(amazon.getString(R.string.no_active_subscription), dialogMessage());
        assertFalse(((GlobalVar) amazon.getApplication()).isUnlocked());
    }

    @Test
    public void restoreWithPaidAnswerUnlocks() {
        // Set before launch, so the store reports an active subscription.
        Purchases.setPremiumForTest(true);
        SettingsSubscription activity = open("Google");

        activity.restoreButton.performClick();

        assertEquals(activity.getString(R.string.restore_successful), dialogMessage());
        assertTrue(((GlobalVar) activity.getApplication()).isUnlocked());
        assertEquals(View.VISIBLE, activity.premiumLabel.getVisibility());
        // Once paid, the subscribe button is GONE and the premium label is shown.
        assertEquals(View.GONE, activity.subscribeButton.getVisibility());
    }

    @Test
    public void manageSubscriptionOpensTheMarketsPage() {
        // Matched exactly, in upper case.
        String label = "MANAGE SUBSCRIPTION";
        SettingsSubscription google = open("Google");
        findText(google.getWindow().getDecorView(), label).performClick();
        Intent intent = shadowOf(google).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // For Google, the link opens the store's subscription page through ACTION_VIEW.
        assertTrue(intent.getDataString().startsWith("https://play.google.com/store/account/subscriptions"));

        SettingsSubscription amazon = open("Amazon");
        findText(amazon.getWindow().getDecorView(), label).performClick();
        // For Amazon, the link opens the store's own subscriptions URI.
        assertEquals("amzn://apps/library/subscriptions", shadowOf(amazon).getNextStartedActivity().getDataString());

        SettingsSubscription ss = open("SS");
        // For the "SS" market, there is no manage link, but restore purchases is still offered.
        assertNull(findText(ss.getWindow().getDecorView(), label));
        assertTrue(findText(ss.getWindow().getDecorView(), ss.getString(R.string.restore_purchases)) != null);
    }

    @Test
    public void paidPurchaseUnlocksAndSeedsVisibleClasses() {
        Purchases.setPremiumForTest(true);
        SettingsSubscription activity = open("Google");

        activity.subscribeButton.performClick();

        GlobalVar globalVar = (GlobalVar) activity.getApplication();
        assertTrue(globalVar.hasPremiumAccess());
        // A successful purchase is expected to store 10 visible classes.
        assertEquals(10, prefs().getInt("visibleClasses", 0));
        assertEquals(View.VISIBLE, activity.premiumLabel.getVisibility());
        assertEquals(View.GONE, activity.subscribeButton.getVisibility());
    }
}
