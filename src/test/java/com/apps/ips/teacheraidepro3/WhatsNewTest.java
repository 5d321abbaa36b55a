package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WhatsNewTest {

    private WhatsNew start(int firstRunNumber) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WhatsNew.class);
        intent.putExtra("firstRunNumber", firstRunNumber);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("scale", 2f);
        intent.putExtra("market", "Google");
        return Robolectric.buildActivity(WhatsNew.class, intent).setup().get();
    }

    @Test
    public void showsTheNotesSinceTheOldVersionAndOpensTheWebsite() {
        WhatsNew a = start(85);
        assertEquals("Version 99", ((TextView) a.notesLayout.getChildAt(0)).getText().toString());
        a.websiteButton.performClick();
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getData().toString().startsWith("http"));
    }

    @Test
    public void fromTheMenuShowsTheLatestNotes() {
        WhatsNew a = start(99);
        assertEquals("Version 99", ((TextView) a.notesLayout.getChildAt(0)).getText().toString());
    }
}
