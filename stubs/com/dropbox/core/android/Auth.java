// Stand-in for the Dropbox Android SDK's com.dropbox.core.android.Auth (Dropbox sign-in), which
// can't be had here. startOAuth2PKCE completes the sign-in at once with a local credential (a real
// DbxCredential of dropbox-core-sdk holding placeholder tokens, no real keys), kept in
// AuthActivity.result as the SDK keeps its result, and starts AuthActivity, which only closes.
// The app's following Dropbox calls go to whatever server its DbxRequestConfig/host reaches.
package com.dropbox.core.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;

public class Auth {
    private static final String EXTRA_CREDENTIAL = "dbxCredential";

    private Auth() {
    }

    public static void startOAuth2PKCE(Context context, String appKey, DbxRequestConfig requestConfig) {
        DbxCredential credential = new DbxCredential("local-access-token",
                System.currentTimeMillis() + 4 * 60 * 60 * 1000L, "local-refresh-token", appKey);
        AuthActivity.result = new Intent().putExtra(EXTRA_CREDENTIAL, credential.toString());
        Intent intent = new Intent(context, AuthActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The credential of the last sign-in, or null when none is pending (or it was cleared). */
    public static DbxCredential getDbxCredential() {
        if (AuthActivity.result == null || AuthActivity.result.getStringExtra(EXTRA_CREDENTIAL) == null) {
            return null;
        }
        try {
            return DbxCredential.Reader.readFully(AuthActivity.result.getStringExtra(EXTRA_CREDENTIAL));
        } catch (JsonReadException e) {
            return null;
        }
    }
}
