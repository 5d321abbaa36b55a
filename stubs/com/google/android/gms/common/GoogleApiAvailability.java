// Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability, which
// can't be had here. It reports Play services as available (ConnectionResult.SUCCESS): the Google
// account screens are reached only when they are, and the cloud jobs sign in with a Google
// account chosen through android's own account chooser (see GoogleAccountCredential).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No status this stand-in reports is an error the user could resolve. */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
    }
}
