/*
 * Checks that SMSIntentView turns a packed attendance list into per-student SMS and WhatsApp
 * buttons. setUp registers a package named com.whatsapp, stores a "whatsAppCode" of "1" and opens
 * the screen with two students; each test then clicks a button and inspects the Intent the
 * activity started, through Robolectric's shadow. Fields four to six of a student carry phone
 * numbers and the seventh the attendance code, so Ann has two numbers and Bob none.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SMSIntentViewTest {
    private SMSIntentView screen;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        // Registering the package with the shadow package manager makes a package named
        // com.whatsapp show up as installed to the screen.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        // The code "1" is put in front of every WhatsApp number: 555-1234 becomes 15551234 in the
        // jid checked below.
        app.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit().putString("whatsAppCode", "1").commit();
        screen = open(" ,Ann,Lee,7,555-1234,(055) 222-3333,,UA,Bob,Ray,8,,,,TU, ");
    }

    private SMSIntentView open(String data) {
        // as the main screen sends it for an attendance message: seven fields per student
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SMSIntentView.class);
        intent.putExtra("scale", 1f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("smsStudents", true);
        intent.putExtra("smsParents", true);
        intent.putExtra("type", "attendance");
        intent.putExtra("UADescription", "was absent");
        intent.putExtra("TUDescription", "was late");
        intent.putExtra("className", "Math");
        intent.putExtra("dateTitle", "Mon, 1 Sep");
        intent.putExtra("data", data);
        // setup() drives the activity through create, start and resume, so its buttons exist
        // before a test clicks them.
        return Robolectric.buildActivity(SMSIntentView.class, intent).setup().get();
    }

    @Test
    public void smsAndWhatsAppButtonsAddressTheStudentAndParents() {
        screen.smsButtons[0].performClick();
        // The started Intent is a wrapper whose EXTRA_INTENT holds the actual SENDTO message.
        Intent sms = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Every non-digit is dropped and the student's and parent's numbers are joined with ';':
        // "(055) 222-3333" becomes 0552223333.
        assertEquals("smsto:5551234;0552223333", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("Ann Lee "));

        screen.whatsAppButtons[0].performClick();
        Intent whatsApp = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsApp.getPackage());
        // Both numbers get the code prefix and the "@s.whatsapp.net" suffix, joined by a comma.
        assertEquals("15551234@s.whatsapp.net,1552223333@s.whatsapp.net", whatsApp.getStringExtra("jid"));
        assertEquals(screen.getString(R.string.ready_to_send), screen.statusViews[0].getText().toString());
    }

    @Test
    public void guardianNumberIsReducedToDigitsInTheSmsAddress() {
        // Only the sixth field holds a number here, so the address carries just that one.
        screen = open(" ,Ann,Lee,7,,,(055) 444-5555,UA, ");
        screen.smsButtons[0].performClick();
        Intent sms = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("smsto:0554445555", sms.getDataString());
    }

    @Test
    public void studentWithoutNumbersHasNoButtons() {
        // Index 1 is Bob, whose three number fields are all blank.
        assertEquals(View.GONE, screen.smsButtons[1].getVisibility());
        assertEquals(View.GONE, screen.whatsAppButtons[1].getVisibility());
        assertEquals(screen.getString(R.string.no_phone_number), screen.statusViews[1].getText().toString());
        screen.smsButtons[1].performClick();
        // A null here means clicking the hidden button started nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
