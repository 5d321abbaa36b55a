/*
 * Drives the bulk e-mail screen: one multi-choice dialog picks the address types, another picks
 * the classes, and the e-mail action hands an ACTION_SEND to a chooser. Tests check which stored
 * addresses reach the BCC list, that the sending account goes in the To field, and the message
 * shown when nothing is chosen. setUp seeds two classes, student records whose comma-separated
 * fields hold the addresses, an advisor list and the sending account.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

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
public class BulkMessagingTest {
    private BulkMessaging screen;

    @Before
    public void setUp() {
        // Each "year0" record is read by field position; the third record's own address field
        // holds text that is not an address, and it must be left out.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        // two classes of year 0, term 0; Bob is inactive, Cat is in the second class
        prefs.edit().putInt("visibleClasses", 2).putString("cn0", " ,Math,Art, ").putString("emailSeparator", ",")
                .putString("classStudentNames0", " ,Ann,Lee,7,active,Bob,Ray,8,inactive, ")
                .putString("classStudentNames1", " ,Cat,Kim,9,active, ")
                .putString("year0AnnLee7", " ,Ann,Lee,7,,0,M,,ann@school.org,,,,,,,,,,pat@home.net,0,Email,,,,,0,Email, ")
                .putString("year0BobRay8", " ,Bob,Ray,8,,0,M,,bob@school.org,,,,,,,,,,,0,Email,,,,,0,Email, ")
                .putString("year0CatKim9", " ,Cat,Kim,9,,0,M,,not-an-address,,,,,,,,,,,0,Email,,,,guard@home.net,0,Email, ")
                // the advisor the main screen seeds, and the sender chosen in the bulk e-mail options
                .putString("advisors", RuntimeEnvironment.getApplication().getString(R.string.s7f1201d3))
                .putString("GmailAccountName", "teacher@gmail.test")
                .commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BulkMessaging.class);
        intent.putExtra("currentYear", 0);
        intent.putExtra("currentTerm", 0);
        intent.putExtra("scale", 1f);
        intent.putExtra("deviceType", "phone");
        screen = Robolectric.buildActivity(BulkMessaging.class, intent).setup().get();
    }

    /** Ticks the given rows of the multi-choice dialog that is showing and presses its positive button. */
    private void tick(int... rows) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each click toggles that row's check in the multi-choice list.
        for (int row : rows)
            dialog.getListView().performItemClick(null, row, row);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the button's handler and the dialog dismissal run before the caller reads
        // the labels.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void chosenClassesAndTypesGoToTheMailChooserAsBcc() {
        screen.emailTypesLabel.performClick();
        tick(0, 1, 2);
        // The label lists the chosen types in row order, joined by a comma and a space.
        assertEquals(screen.getString(R.string.s7f120487) + ", " + screen.getString(R.string.s7f12034a) + ", "
                + screen.getString(R.string.s7f12002a), screen.emailTypesLabel.getText().toString());
        screen.classesLabel.performClick();
        tick(0, 1);
        assertEquals("Math, Art", screen.classesLabel.getText().toString());

        shadowOf(screen).clickMenuItem(R.id.action_email);
        // The started activity is the chooser; the ACTION_SEND intent sits inside it as its
        // EXTRA_INTENT.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("teacher@gmail.test", String.join(" ", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        // active students only, valid addresses only: student and parent of Ann, the guardian of Cat, the advisor
        String[] bcc = mail.getStringArrayExtra(Intent.EXTRA_BCC);
        // The inactive student of the first class adds nothing, and the advisor's address comes
        // after all student ones.
        assertEquals("ann@school.org pat@home.net guard@home.net grant@example.com", String.join(" ", bcc));
        assertNull(mail.getStringArrayExtra(Intent.EXTRA_CC));
    }

    @Test
    public void typesTickedThenCancelledAreStillSentAndPlusOrLongDomainAddressesCount() {
        // The first student's record now holds a plus sign and a longer top-level domain in its
        // own address and no parent address, so only the student type can add anything.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("year0AnnLee7", " ,Ann,Lee,7,,0,M,,ann+math@school.academy,,,,,,,,,,,0,Email,,,,,0,Email, ").commit();
        screen.emailTypesLabel.performClick();
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        types.getListView().performItemClick(null, 0, 0);
        // The type dialog is cancelled after ticking row 0, yet that tick still counts when
        // sending.
        types.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        screen.classesLabel.performClick();
        tick(0);

        shadowOf(screen).clickMenuItem(R.id.action_email);
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ann+math@school.academy", String.join(" ", mail.getStringArrayExtra(Intent.EXTRA_BCC)));
    }

    @Test
    public void sendingWithNothingChosenExplainsWhatIsMissing() {
        shadowOf(screen).clickMenuItem(R.id.action_email);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // With neither types nor classes chosen, no intent starts, and the dialog joins two
        // messages with a blank line between them.
        assertEquals(screen.getString(R.string.s7f1203e9) + "\n\n" + screen.getString(R.string.s7f120365),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
