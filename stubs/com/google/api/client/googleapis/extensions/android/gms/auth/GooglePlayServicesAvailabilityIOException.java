// Stand-in for google-api-client-android's GooglePlayServicesAvailabilityIOException (Google
// sign-in), which can't be had here: the app only catches it (before UserRecoverableAuthIOException,
// which it extends). Play services are reported available, so nothing here throws it.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityIOException extends UserRecoverableAuthIOException {
    public GooglePlayServicesAvailabilityIOException(Intent intent) {
        super(intent);
    }
}
