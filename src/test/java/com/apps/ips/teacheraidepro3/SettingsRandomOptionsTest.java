/*
 * Checks the random picker options screen: its four switches start at the expected defaults, and
 * each click writes its boolean to "UserDB" at once, without leaving the screen. Some switches are
 * toggled by clicking the row that holds them, and the others directly.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsRandomOptionsTest {

    @Test
    public void optionsStartAtTheMainScreensDefaultsAndAreStored() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsRandomOptions.class);
        intent.putExtra("scale", 2f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("market", "Google");
        SettingsRandomOptions a = Robolectric.buildActivity(SettingsRandomOptions.class, intent).setup().get();
        // Expected defaults: voice on, call once on, first name only off, highlight off.
        assertTrue(a.voiceSwitch.isChecked());
        assertTrue(a.callOnceSwitch.isChecked());
        assertFalse(a.firstNameSwitch.isChecked());
        assertFalse(a.highlightSwitch.isChecked());

        ((View) a.firstNameSwitch.getParent()).performClick();
        ((View) a.callOnceSwitch.getParent()).performClick();
        // No back press follows, so the values must already be stored when each click is handled.
        a.highlightSwitch.performClick();
        a.voiceSwitch.performClick();

        SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        // Each getter's default is the opposite of the expected value, so only a written key
        // passes.
        assertTrue(p.getBoolean("speakFirstNameOnly", false));
        assertFalse(p.getBoolean("callOneTime", true));
        assertTrue(p.getBoolean("highlightStudents", false));
        assertFalse(p.getBoolean("randomVoiceEnabled", true));
    }
}
