// Stand-in for the Dropbox Android SDK's com.dropbox.core.android.AuthActivity (Dropbox sign-in),
// which can't be had here: result holds the outcome of the last sign-in (set by the stand-in
// Auth.startOAuth2PKCE, cleared by the app on logout); the activity itself only closes.
package com.dropbox.core.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AuthActivity extends Activity {
    public static Intent result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
