/*
 * Tests the quick notes screen, which has ten positive and ten negative note slots. Each slot is
 * edited in a dialog with one text field. The lists are stored as comma-joined strings under
 * "positiveNotes" and "negativeNotes", and a second launch reads them back.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsQuickNotesTest {

    private SettingsQuickNotes start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsQuickNotes.class);
        intent.putExtra("scale", 2f);
        intent.putExtra("deviceType", "phone");
        return Robolectric.buildActivity(SettingsQuickNotes.class, intent).setup().get();
    }

    /**
     * Returns the first EditText found depth first, or null if the tree has none.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    /**
     * Sets the dialog's single field, confirms it, and idles the main looper so the save runs
     * before the test goes on.
     */
    private static void type(String text) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(d.getWindow().getDecorView()).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editedNotesAreStoredAsTenEntryListsAndReadBack() {
        SettingsQuickNotes a = start();
        // The first positive slot starts with entry 1 of the comma list in R.string.s7f120133, not
        // entry 0.
        assertEquals(a.getString(R.string.s7f120133).split(",")[1], a.positiveViews[0].getText().toString());
        a.positiveViews[0].performClick();
        // The comma cannot survive in a comma-joined list and is expected to become a space,
        // giving two spaces.
        type("Kind, helpful");
        a.negativeViews[9].performClick();
        type("Phone out");

        String[] positive = RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE)
                .getString("positiveNotes", "").split(",");
        String[] negative = RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE)
                .getString("negativeNotes", "").split(",");
        // Twelve entries means ten notes plus one entry at each end, so slot 0 is index 1 and slot
        // 9 is index 10.
        assertEquals(12, positive.length);
        assertEquals("Kind  helpful", positive[1]);
        assertEquals(12, negative.length);
        assertEquals("Phone out", negative[10]);

        // A fresh activity reads the stored lists, so the edits survive relaunch.
        SettingsQuickNotes again = start();
        assertEquals("Kind  helpful", again.positiveViews[0].getText().toString());
        assertEquals("Phone out", again.negativeViews[9].getText().toString());
    }
}
