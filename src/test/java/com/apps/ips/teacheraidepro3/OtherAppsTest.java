/*
 * Checks that opening a listed app sends a view intent whose link scheme depends on the market
 * extra.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {

    /**
     * Builds the screen for one market, clicks the first row and returns the scheme of the view
     * intent that was started. The click only queues the intent, so nothing is launched.
     */
    private String storeLinkFor(String market) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherApps.class);
        intent.putExtra("market", market);
        intent.putExtra("deviceType", "phone");
        OtherApps a = Robolectric.buildActivity(OtherApps.class, intent).setup().get();
        a.listLayout.getChildAt(0).performClick();
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        return link.getData().getScheme();
    }

    @Test
    public void storeLinkFollowsTheMarket() {
        assertEquals("market", storeLinkFor("Google"));
        assertEquals("samsungapps", storeLinkFor("SS"));
        assertEquals("amzn", storeLinkFor("Amazon"));
    }
}
