/*
 * Opens the social media screen with the market and device type extras it reads, and checks that
 * each of its four list rows starts an ACTION_VIEW intent for an https link.
 * getNextStartedActivity removes one recorded intent per call, so each pass of the loop reads the
 * link started by its own row's click.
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
public class SocialMediaTest {

    @Test
    public void eachPageOpensAsAWebLink() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialMedia.class);
        intent.putExtra("market", "Google");
        intent.putExtra("deviceType", "phone");
        SocialMedia a = Robolectric.buildActivity(SocialMedia.class, intent).setup().get();
        assertEquals(4, a.listLayout.getChildCount());
        for (int i = 0; i < 4; i++) {
            a.listLayout.getChildAt(i).performClick();
            Intent link = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("https", link.getData().getScheme());
        }
    }
}
