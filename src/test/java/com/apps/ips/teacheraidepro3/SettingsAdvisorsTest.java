/*
 * Checks SettingsAdvisors against the "advisors" preference, which holds four fields per advisor
 * between a leading " ," and a trailing " ". Tests seed that string or leave it unset, click the
 * screen's rows and add button, fill the dialog that opens, then read back what was saved and how
 * many rows listLayout shows. Name, phone and email are the first three EditTexts of each dialog,
 * in that order.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsAdvisorsTest {

    private SettingsAdvisors start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsAdvisors.class);
        intent.putExtra("scale", 2f);
        intent.putExtra("deviceType", "phone");
        return Robolectric.buildActivity(SettingsAdvisors.class, intent).setup().get();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    /**
     * Adds every EditText in depth-first child order, so indexes 0, 1 and 2 map to the dialog's
     * boxes from top to bottom.
     */
    private static void collect(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Fills only as many boxes as values are given, leaving the rest as the dialog set them, then
     * presses the button.
     */
    private static void answer(int button, String... values) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> edits = new ArrayList<>();
        collect(d.getWindow().getDecorView(), edits);
        for (int i = 0; i < values.length; i++) edits.get(i).setText(values[i]);
        d.getButton(button).performClick();
        // Idling the main looper lets work posted by the button click run before the test reads
        // the preference.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addEditAndDeleteAdvisors() {
        // Mr Kim's group is followed by an empty four-field group that the screen doesn't list, so
        // one row shows.
        prefs().edit().putString("advisors", " ,Mr Kim,555-0100,kim@school.example,x,,,,, ").commit();
        SettingsAdvisors a = start();
        assertEquals(1, a.listLayout.getChildCount());
        a.addButton.performClick();
        // The comma in "Ms Lee, Jr" is saved as a space, giving "Ms Lee  Jr" with two spaces, so
        // the name can't split the list.
        answer(DialogInterface.BUTTON_POSITIVE, "Ms Lee, Jr", "555-0199", "lee@school.example");
        // The blank group is dropped and the new advisor is appended with an empty fourth field.
        assertEquals(" ,Mr Kim,555-0100,kim@school.example,x,Ms Lee  Jr,555-0199,lee@school.example,, ",
                prefs().getString("advisors", ""));

        a.listLayout.getChildAt(0).performClick();
        // Only name and phone are given, so Mr Kim's email and his fourth field "x" are kept.
        answer(DialogInterface.BUTTON_POSITIVE, "Mr Kim", "555-0111");
        a.listLayout.getChildAt(1).performClick();
        // The neutral button deletes Ms Lee, leaving one group and one row.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(" ,Mr Kim,555-0111,kim@school.example,x, ", prefs().getString("advisors", ""));
        assertEquals(1, a.listLayout.getChildCount());
    }

    @Test
    public void theAdvisorSeededAtTheFirstStartShowsHerPhoneAndEmailInTheirBoxes() {
        // Starting the main screen once seeds the advisor read back below.
        Robolectric.buildActivity(TeacherAidePro.class).setup();
        start().listLayout.getChildAt(0).performClick();
        List<EditText> edits = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), edits);
        assertEquals("Ms. Grant", edits.get(0).getText().toString());
        assertEquals("555-0100", edits.get(1).getText().toString());
        assertEquals("grant@example.com", edits.get(2).getText().toString());
    }

    @Test
    public void advisorWithoutNameIsNotKept() {
        SettingsAdvisors a = start();
        a.addButton.performClick();
        answer(DialogInterface.BUTTON_POSITIVE, "", "555-0100", "nobody@school.example");
        // An empty name saves nothing; " , " is the list with no advisors.
        assertEquals(" , ", prefs().getString("advisors", ""));
        assertEquals(0, a.listLayout.getChildCount());
    }
}
