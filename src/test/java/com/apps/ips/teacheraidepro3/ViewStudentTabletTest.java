package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ViewStudentTabletTest {
    private SharedPreferences prefs;
    private ViewStudentTablet card;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        prefs.edit().putString("allStudentsList0", " ,Ann,Lee,7, ")
                .putString("classStudentNames0", " ,Ann,Lee,7,active, ")
                .putString("year0AnnLee7", " ,Ann,Lee,7,,0,M,5551234,ann@school.example,1 Main St!* Town,S7,,,,,Pat Lee,5559876,,pat@home.example,0,Email,,,,,0,Email,,,, ")
                .commit();
        card = open();
    }

    private ViewStudentTablet open() {
        // as ManageStudentList opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewStudentTablet.class);
        intent.putExtra("i", 0);
        intent.putExtra("scale", 1f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("currentYear", 0);
        intent.putExtra("currentTerm", 0);
        intent.putExtra("currentClass", 0);
        intent.putExtra("className", "Math");
        intent.putExtra("studentString", "AnnLee7");
        intent.putExtra("mode", "view");
        return Robolectric.buildActivity(ViewStudentTablet.class, intent).setup().get();
    }

    private View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void cardCallsTextsMailsAndMapsTheStudent() {
        assertEquals("Ann Lee", card.nameField.getText().toString());
        card.studentCallButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent dial = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());

        card.studentSmsButton.performClick();
        Intent sms = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertEquals("5551234", sms.getStringExtra("address"));

        card.parent1EmailButton.performClick();
        Intent mail = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("pat@home.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        card.studentMapButton.performClick();
        Uri map = shadowOf(card).getNextStartedActivity().getData();
        assertEquals("geo", map.getScheme());
        assertEquals("0,0?q=1 Main St, Town", map.getSchemeSpecificPart());

        // parent 2 has no number or address: the buttons are off
        assertFalse(card.parent2CallButton.isEnabled());
        assertFalse(card.parent2EmailButton.isEnabled());
        assertTrue(card.parent1CallButton.isEnabled());
    }

    @Test
    public void mapKeepsTheWholeAddressAndTextsGoToTheOnlyParentNumber() {
        prefs.edit().putString("year0AnnLee7", " ,Ann,Lee,7,,0,M,,,1 Main St #4 & Co,S7,,,,,Pat Lee,,5550000,,0,Email,Sam Lee,,5551111,,0,Email,,,, ").commit();
        card = open();
        card.studentMapButton.performClick();
        assertEquals("0,0?q=1 Main St #4 & Co", shadowOf(card).getNextStartedActivity().getData().getSchemeSpecificPart());

        card.parent1SmsButton.performClick();
        assertEquals("5550000", shadowOf(card).getNextStartedActivity().getStringExtra("address"));
        card.parent2SmsButton.performClick();
        assertEquals("5551111", shadowOf(card).getNextStartedActivity().getStringExtra("address"));
    }

    @Test
    public void editFromTheCardShowsTheRenamedStudent() {
        findByText(card.getWindow().getDecorView(), card.getString(2131886452)).performClick();
        Intent toEdit = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals("AnnLee7", toEdit.getStringExtra("loadNameString"));

        EditStudent edit = Robolectric.buildActivity(EditStudent.class, toEdit).setup().get();
        edit.fields[0].setText("Anne");
        shadowOf(edit).clickMenuItem(R.id.action_save_student);
        shadowOf(card).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());

        assertEquals("AnneLee7", card.studentString);
        assertEquals("Anne Lee", card.nameField.getText().toString());
        assertEquals("5551234", card.studentPhone);
    }
}
