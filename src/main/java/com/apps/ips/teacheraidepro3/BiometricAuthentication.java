package com.apps.ips.teacheraidepro3;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Started by the main screen when "useFingerPrint" is set and the device can authenticate. It
 * covers the gradebook with a biometric prompt: success returns to the main screen, while a
 * cancel or any other error closes the app.
 */
public class BiometricAuthentication extends AppCompatActivity {

    public float scale;
    public BiometricPrompt biometricPrompt;
    public BiometricPrompt.AuthenticationCallback authenticationCallback = new BiometricPrompt.AuthenticationCallback() {
        @Override
        public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
            finish();
        }

        @Override
        public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
            // Cancelled, or no way to authenticate: the gradebook stays closed.
            finishAffinity();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scale = getIntent().getFloatExtra("scale", 1);

        LinearLayout root = new LinearLayout(this);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackground));
        ImageView lockView = new ImageView(this);
        lockView.setImageResource(R.drawable.lock);
        root.addView(lockView, new LinearLayout.LayoutParams((int) (80 * scale), (int) (80 * scale)));
        setContentView(root);

        biometricPrompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(this), authenticationCallback);
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.biometric_title))
                .setSubtitle(getString(R.string.biometric_subtitle))
                .setNegativeButtonText(getString(R.string.cancel))
                .build();
        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * Leaving the prompt with back must not uncover the gradebook.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
