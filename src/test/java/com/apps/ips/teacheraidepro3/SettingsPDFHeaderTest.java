/*
 * Tests the PDF header settings screen. The header text is edited in a dialog and stored under
 * "pdfHeaderText" with line breaks written as "#!". A logo is picked through a content chooser,
 * saved as Logo.png in the external files directory, and removed with a button. A fresh activity
 * is started to show that stored values are read back on launch.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsPDFHeaderTest {

    private SettingsPDFHeader start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsPDFHeader.class);
        intent.putExtra("scale", 2f);
        return Robolectric.buildActivity(SettingsPDFHeader.class, intent).setup().get();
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

    @Test
    public void headerTextKeepsItsLinesAsHashBang() {
        SettingsPDFHeader a = start();
        a.headerView.performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Two lines of text, to check how the newline is stored.
        findEdit(d.getWindow().getDecorView()).setText("North School\nMr. Lee, Room 4");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The newline is expected to be stored as "#!" between the lines, with the comma and
        // spaces unchanged.
        assertEquals("North School#!Mr. Lee, Room 4", RuntimeEnvironment.getApplication()
                .getSharedPreferences("UserDB", Context.MODE_PRIVATE).getString("pdfHeaderText", ""));
        // A newly started screen turns "#!" back into a line break when showing the header.
        assertEquals("North School\nMr. Lee, Room 4", start().headerView.getText().toString());
    }

    @Test
    public void pickAndRemoveLogo() {
        SettingsPDFHeader a = start();
        // The path the screen is expected to write the picked logo to.
        File logo = new File(a.getExternalFilesDir(null) + "/Logo.png");
        // With no logo on disk, the remove button starts disabled.
        assertFalse(a.removeLogoButton.isEnabled());
        a.pickLogoButton.performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // Builds a 40 by 20 solid PNG in memory, to stand in as the picked image.
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Registers the PNG bytes with the shadow content resolver, so opening this URI returns
        // them.
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes.toByteArray()));
        // Delivers the chooser result with the URI as its data, as a real picker would.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        assertTrue(logo.exists());
        // The saved file must decode as an image, not merely exist.
        assertNotNull(BitmapFactory.decodeFile(logo.getPath()));
        assertEquals(View.VISIBLE, a.logoView.getVisibility());
        a.removeLogoButton.performClick();
        // Removing deletes the file and shows the status view in place of the logo.
        assertFalse(logo.exists());
        assertEquals(View.VISIBLE, a.logoStatusView.getVisibility());
    }
}
