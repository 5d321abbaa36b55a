// Stand-in for google-api-client-android's UserRecoverableAuthIOException (Google sign-in), which
// can't be had here: an IOException whose getIntent() asks the user to grant access. The
// stand-in credential never needs consent, so nothing here throws it.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Intent;

import java.io.IOException;

public class UserRecoverableAuthIOException extends IOException {
    private final Intent intent;

    public UserRecoverableAuthIOException(Intent intent) {
        this.intent = intent;
    }

    public final Intent getIntent() {
        return intent;
    }
}
