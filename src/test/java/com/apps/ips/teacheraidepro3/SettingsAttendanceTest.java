/*
 * Checks SettingsAttendance, which edits the attendance codes kept in "UserDB": a symbol, a
 * description, whether each counts as absent or exempt, a colour, and which code is the default.
 * Most of these are comma lists with a leading " ," so slot() reads code i at index i + 1; the
 * colour list attendanceColorInt instead starts with its first value and ends with a comma. The
 * tests open a code's dialog by clicking the row that holds its symbol view, change its controls,
 * confirm, read the saved lists, and use the reset menu item to bring the defaults back.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsAttendanceTest {

    private SettingsAttendance start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsAttendance.class);
        intent.putExtra("scale", 2f);
        intent.putExtra("deviceType", "phone");
        return Robolectric.buildActivity(SettingsAttendance.class, intent).setup().get();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    /**
     * Collects every view of the given type in depth-first child order.
     */
    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), type, out);
    }

    private static <T extends View> List<T> inDialog(AlertDialog d, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(d.getWindow().getDecorView(), type, out);
        return out;
    }

    /**
     * Presses OK and idles the main looper so the save posted by the click has run.
     */
    private static void confirm(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * If key is absent the empty string splits to one element, and index i + 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String slot(String key, int i) {
        return prefs().getString(key, "").split(",")[i + 1];
    }

    @Test
    public void editCodeColourAndDefaultThenReset() {
        SettingsAttendance a = start();
        ((View) a.symbolViews[2].getParent().getParent()).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> edits = inDialog(d, EditText.class);
        // The comma in "X," is saved as a space, so the symbol reads "X " and the list keeps its
        // shape.
        edits.get(0).setText("X,");
        edits.get(1).setText("Excursion");
        // Checking the toggle with id 3 marks the code as exempt and leaves it not counting as
        // absent, as the slots below show.
        inDialog(d, MaterialButtonToggleGroup.class).get(0).check(3);
        confirm(d);
        assertEquals("X ", slot("defaultAttendanceSymbols", 2));
        assertEquals("Excursion", slot("defaultAttendanceText", 2));
        assertEquals("true", slot("defaultCountAsExempt", 2));
        assertEquals("false", slot("defaultCountAsAbsence", 2));
        // Slot 1 is untouched and still counts as absent.
        assertEquals("true", slot("defaultCountAsAbsence", 1));

        // Opens the colour picker for code 0; the swatch tagged 11 is chosen below.
        a.colorViews[0].performClick();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        inDialog(d, TextView.class).stream().filter(t -> Integer.valueOf(11).equals(t.getTag()))
                .findFirst().get().performClick();
        confirm(d);
        // Only the first colour changes, from 8 to 11; the reset below brings it back to 8.
        assertEquals("11,0,3,1,5,13,16,17,17,17,17,17,", prefs().getString("attendanceColorInt", ""));

        ((View) a.defaultAttendanceView.getParent()).performClick();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = d.getListView();
        // Nine entries with the stock codes; the stored-codes test gets two with only P filled in.
        assertEquals(9, list.getAdapter().getCount());
        // List position 3 is saved as 2 and shows slot 2's symbol "X ", one less than the
        // position.
        shadowOf(list).performItemClick(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, prefs().getInt("defaultAttendanceIntValue", 0));
        assertEquals("X ", a.defaultAttendanceView.getText().toString());

        // The reset item opens a dialog that must be confirmed.
        shadowOf(a).clickMenuItem(R.id.action_reset);
        confirm((AlertDialog) ShadowDialog.getLatestDialog());
        // Slot 2 is back to T and Tardy.
        assertEquals("T", slot("defaultAttendanceSymbols", 2));
        assertEquals("Tardy", slot("defaultAttendanceText", 2));
        assertEquals("8,0,3,1,5,13,16,17,17,17,17,17,", prefs().getString("attendanceColorInt", ""));
    }

    @Test
    public void storedCodesLoadAndExemptWinsOverAbsence() {
        prefs().edit()
                .putString("defaultAttendanceSymbols", " ,P,,,,,,,,,,,, ")
                .putString("defaultAttendanceText", " ,Here,,,,,,,,,,,, ")
                .putString("defaultCountAsAbsence", " ,true,false,false,false,false,false,false,false,false,false,false,false, ")
                .putString("defaultCountAsExempt", " ,true,false,false,false,false,false,false,false,false,false,false,false, ")
                .putInt("defaultAttendanceIntValue", -1).commit();
        SettingsAttendance a = start();
        // Code 0 was stored as both absent and exempt; after loading only exempt holds.
        assertTrue(a.countAsExempt[0]);
        assertFalse(a.countAsAbsence[0]);
        assertEquals("Here", a.textViews[0].getText().toString());
        // With -1 the default box shows a string resource instead of a code's symbol.
        assertEquals(a.getString(2131886487), a.defaultAttendanceView.getText().toString());
        ((View) a.defaultAttendanceView.getParent()).performClick();
        // Only P has a symbol, so the picker lists two entries.
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
    }

    @Test
    public void resetAlsoRestoresCountingAsAbsentOrExempt() {
        SettingsAttendance a = start();
        ((View) a.symbolViews[1].getParent().getParent()).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Makes code 1 exempt, which the reset must undo.
        inDialog(d, MaterialButtonToggleGroup.class).get(0).check(3);
        confirm(d);
        assertEquals("true", slot("defaultCountAsExempt", 1));

        shadowOf(a).clickMenuItem(R.id.action_reset);
        confirm((AlertDialog) ShadowDialog.getLatestDialog());
        // Reset restores code 1 to counting as absent and not exempt, both in the preference and
        // in the countAsAbsence array the screen holds.
        assertEquals("true", slot("defaultCountAsAbsence", 1));
        assertEquals("false", slot("defaultCountAsExempt", 1));
        assertTrue(a.countAsAbsence[1]);
    }
}
