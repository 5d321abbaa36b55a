/*
 * Checks how the biometric lock screen leaves: success finishes only the screen itself, while a
 * cancel or the back key ends the whole task through finishAffinity. Observed subclasses the real
 * screen to record that call.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.biometric.BiometricPrompt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BiometricAuthenticationTest {

    /** The real screen, noting whether it closed the whole task (the app) or only itself. */
    public static class Observed extends BiometricAuthentication {
        boolean closedApp;

        /**
         * Records the call before passing it on, so the screen still finishes and isFinishing can
         * be asserted afterwards.
         */
        @Override
        public void finishAffinity() {
            closedApp = true;
            super.finishAffinity();
        }
    }

    private Observed start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Observed.class);
        intent.putExtra("scale", 2f);
        return Robolectric.buildActivity(Observed.class, intent).setup().get();
    }

    @Test
    public void successReturnsToTheGradebook() {
        Observed a = start();
        assertFalse(a.isFinishing());
        // A null result is passed, so the success path must not read it.
        a.authenticationCallback.onAuthenticationSucceeded(null);
        assertTrue(a.isFinishing());
        assertFalse(a.closedApp);
    }

    @Test
    public void cancelOrBackClosesTheApp() {
        Observed a = start();
        a.authenticationCallback.onAuthenticationError(BiometricPrompt.ERROR_NEGATIVE_BUTTON, "Cancel");
        assertTrue(a.closedApp);
        assertTrue(a.isFinishing());

        Observed b = start();
        b.onBackPressed();
        assertTrue(b.closedApp);
    }
}
