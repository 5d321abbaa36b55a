/*
 * Checks that clicking the row holding the fingerprint switch writes the new state to
 * "useFingerPrint" in "UserDB" at once, both on and off.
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
public class SettingsSecurityTest {

    @Test
    public void fingerPrintSwitchIsStored() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsSecurity.class);
        intent.putExtra("scale", 2f);
        intent.putExtra("deviceType", "phone");
        SettingsSecurity a = Robolectric.buildActivity(SettingsSecurity.class, intent).setup().get();
        SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        // The switch starts off when nothing is stored.
        assertFalse(a.fingerPrintSwitch.isChecked());
        ((View) a.fingerPrintSwitch.getParent()).performClick();
        // The default passed is false, so only a stored true passes.
        assertTrue(p.getBoolean("useFingerPrint", false));
        ((View) a.fingerPrintSwitch.getParent()).performClick();
        // The default is now true, so the second click must have stored false.
        assertFalse(p.getBoolean("useFingerPrint", true));
    }
}
