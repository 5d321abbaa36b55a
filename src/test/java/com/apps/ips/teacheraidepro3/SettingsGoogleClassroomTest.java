/*
 * Exercises the Google Classroom settings screen. Its account switch starts an account chooser for
 * a result, stores the chosen name under "classRoomAccountName", and clears it when switched off.
 * The manage link opens ManageClassroom with the current year, term and class taken from
 * preferences. Results are fed back through the Robolectric activity shadow, so each test must
 * take the started intent before delivering its result.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsGoogleClassroomTest {

    /** Started as the settings screen starts it. */
    private SettingsGoogleClassroom open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsGoogleClassroom.class);
        intent.putExtra("scale", 2.0f);
        intent.putExtra("deviceType", "phone");
        return Robolectric.buildActivity(SettingsGoogleClassroom.class, intent).setup().get();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    @Test
    public void linksTheClassroomAccountOpensManageClassroomAndUnlinks() {
        // Seeds the stored selection that the manage link is expected to forward as currentYear,
        // currentTerm and currentClass.
        prefs().edit().putInt("currentYear", 1).putInt("currentMP", 2).putInt("currentPeriod", 3).commit();
        SettingsGoogleClassroom activity = open();
        ShadowActivity shadow = shadowOf(activity);

        activity.accountSwitch.performClick();
        // Switching on starts the chooser for a result with request code 1000; nothing is stored
        // until a result arrives.
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(1000, chooser.requestCode);
        // A RESULT_OK whose extras carry the account name is expected to store that name and show
        // it.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "teacher@school.test"));
        assertEquals("teacher@school.test", prefs().getString("classRoomAccountName", null));
        assertEquals("teacher@school.test", activity.accountText.getText().toString());

        // The manage link also passes on the device type the screen was started with.
        activity.manageText.performClick();
        Intent manage = shadow.getNextStartedActivity();
        assertEquals(ManageClassroom.class.getName(), manage.getComponent().getClassName());
        assertEquals(1, manage.getIntExtra("currentYear", -1));
        assertEquals(2, manage.getIntExtra("currentTerm", -1));
        assertEquals(3, manage.getIntExtra("currentClass", -1));
        assertEquals("phone", manage.getStringExtra("deviceType"));

        // A second click on the switch unlinks, removing the stored name and showing the notSetup
        // text.
        activity.accountSwitch.performClick();
        assertNull(prefs().getString("classRoomAccountName", null));
        assertEquals(activity.getString(R.string.notSetup), activity.accountText.getText().toString());
    }

    @Test
    public void aCancelledChooserLeavesNoAccount() {
        SettingsGoogleClassroom activity = open();
        ShadowActivity shadow = shadowOf(activity);
        activity.accountSwitch.performClick();
        // A cancelled result with no data leaves the switch off and nothing stored.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.accountSwitch.isChecked());
        assertNull(prefs().getString("classRoomAccountName", null));
    }
}
