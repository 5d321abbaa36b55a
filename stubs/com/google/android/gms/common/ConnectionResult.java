// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult, which can't
// be had here: only the constant the app compares with (value as in the public docs).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
