/*
 * Shows a settings screen where the user links or unlinks a Dropbox account and sees that
 * account's email. onCreate builds the layout in code. onResume reads the stored credential from
 * the "UserDB" preferences and either builds a client and fetches the email, or calls
 * finishDropboxAuth to pick up a just-finished sign-in. The one button starts PKCE sign-in when no
 * credential is saved and runs LogoutTask otherwise. The three background tasks share the
 * activity's client, preferences and views; on the "Google" market the login and logout tasks also
 * switch the purchases user and set the app-wide unlocked flag from the "Premium" entitlement.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Must be started with an intent carrying a float extra "scale" and a string extra "market",
 * because onCreate reads both from the extras bundle.
 */
public class SettingsSignIn extends AppCompatActivity {

    // Display metrics and store market
    public float scale;
    /**
     * Window size in pixels; the Dp fields below are these divided by scale, so a 1080-pixel width
     * at scale 2.0 gives 540 dp.
     */
    public int screenWidthPx;
    public int screenHeightPx;
    public int screenWidthDp;
    public int screenHeightDp;
    /**
     * Five dp expressed in pixels, e.g. 15 px at scale 3.0; paddings are set as multiples of it.
     */
    public int paddingUnit;
    /**
     * Compared with "Google" to decide whether the purchase account steps run on login and logout.
     */
    public String market;

    // Views
    public LinearLayout rootLayout;
    /**
     * One view serves both actions: its click handler checks savedCredential, and its text is
     * switched between the log-in and log-out strings to match.
     */
    public TextView loginButton;
    public TextView emailView;

    // persistent properties
    public String savedCredential;


    // Dropbox
    public static String appKey = "YOUR_DROPBOX_APP_KEY";

    // Credential to do work:
    public DbxCredential dbxCredential;
    /**
     * Built in onResume or finishDropboxAuth and set to null by LogoutTask; the background tasks
     * use it off the main thread.
     */
    public DbxClientV2 dbxClient;

    public int prefsMode = Context.MODE_PRIVATE;

    // Preferences
    public SharedPreferences prefs;
    /**
     * Single editor shared by finishDropboxAuth and LogoutTask; each change is written with
     * commit, which writes synchronously.
     */
    public SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The "dropboxCredential" key in this file is the only persisted sign-in state, read in
        // onResume and written or removed by the auth and logout code.
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();

        TypedValue outValue = new TypedValue();
        this.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        // Screen scale and store market from the caller
        Bundle bundle = getIntent().getExtras();
        scale = bundle.getFloat("scale");
        market = bundle.getString("market");

        // display parameters (scale, padding)
        paddingUnit = (int) (5 * scale);
        Point windowSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(windowSize);
        screenWidthPx = windowSize.x;
        screenHeightPx = windowSize.y;
        // Integer casts truncate, e.g. 1080 / 2.75 = 392.7 becomes 392 dp.
        screenWidthDp = (int) (screenWidthPx/scale);
        screenHeightDp = (int) (screenHeightPx/scale);

        // root linear layout
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.mdtp_white));

        // Toolbar
        Toolbar toolbar = new Toolbar(this);
        // Must come before the getSupportActionBar calls, which return the action bar installed
        // here.
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.mdtp_white));
        toolbar.setTitle("");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rootLayout.addView(toolbar);

        // Dark status bar icons in light mode
        if ((getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            // Only in light mode are the light-status-bar flag's dark icons added, so they stay
            // readable on the white bar set below; in night mode the flags are left as they are.
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.mdtp_white));

        // Sign-in Linear Layout
        LinearLayout signInLayout = new LinearLayout(this);
        signInLayout.setOrientation(LinearLayout.VERTICAL);
        signInLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // On screens 600 dp or wider the column is capped at 600 dp and centred by the root's
        // gravity, e.g. an 800 dp tablet gets a 600 dp column; narrower screens keep default
        // parameters.
        if (screenWidthDp >= 600) { signInLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(600*scale), LinearLayout.LayoutParams.MATCH_PARENT)); }

        TextView syncData = new TextView(this);
        syncData.setPadding(2*paddingUnit, paddingUnit, 2*paddingUnit, 3*paddingUnit);
        syncData.setText(getString(R.string.sync_iapp));
        syncData.setTextSize(16);
        syncData.setTextColor(ContextCompat.getColor(this, R.color.mdtp_box));

        loginButton = new TextView(this);
        loginButton.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
        loginButton.setText(getString(R.string.log_in_act));
        loginButton.setTextSize(18);
        loginButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Log in button will log out when a credential is saved.
                if (savedCredential == null) {
                    // The PKCE flow leaves this activity; when the user comes back, onResume finds
                    // no stored credential and finishDropboxAuth collects the result.
                    DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("TeacherAide3").build();
                    Auth.startOAuth2PKCE(SettingsSignIn.this, SettingsSignIn.getAppKey(), requestConfig);
                } else {
                    LogoutTask logout = new LogoutTask();
                    // The task ignores these arguments.
                    logout.execute(new String[]{"hi", null, null});
                }
            }});

        emailView = new TextView(this);
        emailView.setPadding(3*paddingUnit,paddingUnit,paddingUnit,paddingUnit);
        emailView.setTextSize(16);
        emailView.setText("");
        emailView.setTextColor(ContextCompat.getColor(this, R.color.mdtp_box));

        LinearLayout loginLayout = new LinearLayout(this);
        loginLayout.setOrientation(LinearLayout.VERTICAL);
        loginLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The button and email sit in a fixed 200 dp wide column.
        loginLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(200*scale), LinearLayout.LayoutParams.MATCH_PARENT));
        loginLayout.addView(loginButton);
        loginLayout.addView(emailView);

        signInLayout.addView(syncData);
        signInLayout.addView(loginLayout);

        rootLayout.addView(signInLayout);

        setContentView(rootLayout);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes the screen.
        if (id == android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, including the return from the OAuth flow, so the
        // stored credential decides the state here.
        savedCredential = prefs.getString("dropboxCredential", null);
        // The stored credential is the one to work with.
        try {
            // A stored value that fails to parse is treated like no credential at all.
            dbxCredential = savedCredential == null ? null : DbxCredential.Reader.readFully(savedCredential);
        } catch (JsonReadException e) {
            dbxCredential = null;
        }

        if (this.dbxCredential == null) {
            // Nothing stored, so check whether an OAuth flow has just produced a credential.
            finishDropboxAuth();
        } else {
            // Already logged in
            DbxRequestConfig requestConfig = CloudHosts.dropboxConfig("TeacherAide3");
            dbxClient = new DbxClientV2(requestConfig, this.dbxCredential);

            // Fetch the account email
            FetchEmailTask fetchEmail = new FetchEmailTask();
            // The task's arguments are ignored; the email is shown once the account call returns.
            fetchEmail.execute(new String[]{"hi", null, null});

            loginButton.setText(getString(R.string.log_out_act));
        }

    }

    // Finish Dropbox authorization
    public void finishDropboxAuth() {
        // Holds the outcome of the most recent sign-in flow, or null when none has finished.
        DbxCredential dropboxCredential = Auth.getDbxCredential();

        if (dropboxCredential != null) {
            // Save credential
            prefsEditor.putString("dropboxCredential", dropboxCredential.toString());
            savedCredential = dropboxCredential.toString();
            prefsEditor.commit();

            // Initialize client with credential
            DbxRequestConfig requestConfig = CloudHosts.dropboxConfig("TeacherAide3");
            dbxClient = new DbxClientV2(requestConfig, dropboxCredential);

            loginButton.setText(getString(R.string.log_out_act));
            DropboxLoginTask dropboxLogin = new DropboxLoginTask();
            // Uses DropboxLoginTask rather than FetchEmailTask so a first sign-in also links the
            // purchases account.
            dropboxLogin.execute(new String[]{"hi", null, null});
        } else {
            // Not logged in
            loginButton.setText(getString(R.string.log_in_act));
        }
    }

    // Logs out of Dropbox in background
    public class LogoutTask extends AsyncTask {
        /**
         * Clears the local credential before revoking the token, so the stored sign-in is gone
         * even if the revoke fails; the steps after that run in order: revoke, clear client and
         * pending result, then purchase logout.
         */
        public String logout(String... params) {
            Log.e("CC2", "db logout " + market);

            try {
                // Cleared at once so the next button tap starts sign-in again.
                savedCredential = null;
                prefsEditor.remove("dropboxCredential");
                prefsEditor.commit();

                // When the revoke throws, the client and the pending auth result are still
                // cleared, and the purchase steps below are skipped.
                try {
                    dbxClient.auth().tokenRevoke();
                } finally {
                    // Clearing the pending auth result matters because Auth.getDbxCredential reads
                    // it; left set, the next onResume would pass it to finishDropboxAuth and store
                    // the old credential again.
                    dbxClient = null;

                    // Clear pending auth result
                    AuthActivity.result = null;
                }

                if(market.equals("Google")) {
                    // Logs the purchases user out, syncs purchases, then re-reads the customer
                    // info so the unlocked flag reflects the signed-out user.
                    Purchases.getSharedInstance().logOut();
                    Purchases.getSharedInstance().syncPurchases();
                    Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
                        @Override
                        public void onReceived(@NonNull CustomerInfo customerInfo) {
                            //Update global permissions
                            GlobalVar globalVar = (GlobalVar) getApplicationContext();

                            // Unlocked is true only when the "Premium" entitlement exists and is
                            // active; a missing or inactive one gives false, and onError leaves
                            // the flag as it was.
                            if (customerInfo.getEntitlements().get("Premium") != null) {
                                if (customerInfo.getEntitlements().get("Premium").isActive()) {
                                    globalVar.setUnlocked(true);
                                } else {
                                    globalVar.setUnlocked(false);
                                }
                            } else {
                                globalVar.setUnlocked(false);
                            }
                        }
                        @Override
                        public void onError(@NonNull PurchasesError error) {}
                    });
                }

            } catch (Exception e) {
                // Any failure is only logged; the task still returns null, so onPostExecute resets
                // the button and email.
                Log.e("CC2", e.toString());
            }

            return null; }

        /**
         * Runs on the main thread after logout and resets the view whatever happened; msg is
         * always null.
         */
        public void showLoggedOut(String msg) {
            loginButton.setText(getString(R.string.log_in_act));
            emailView.setText("");
        }

        @Override
        public Object doInBackground(Object[] params) {
            // execute was given a String[], which Java passes as the varargs array itself, so this
            // cast succeeds.
            return logout((String[]) params);
        }

        @Override
        public void onPostExecute(Object msg) {
            showLoggedOut((String) msg);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    // Acquires email information in background
    public class FetchEmailTask extends AsyncTask {
        /**
         * Holds the result for onPostExecute, since fetchEmail returns null.
         */
        public String email = "";
        public boolean emailLoaded;

        public String fetchEmail(String... params) {
            try {
                // Network call, made here on the background thread.
                email = dbxClient.users().getCurrentAccount().getEmail();
                emailLoaded = true;

                // set attribution
                Map<String, String> attributes = new HashMap<String, String>();
                // Attaches the email to the current purchases user under the "$email" attribute
                // key.
                attributes.put("$email", email);
                Purchases.getSharedInstance().setAttributes(attributes);

            } catch (DbxException e) {
                // On a Dropbox error the email view ends up blank.
                email = "";
                emailLoaded = false;
            }
            return null; }

        public void showEmail(String msg) {
            // Reads the field set in the background, not msg, which is always null.
            emailView.setText(email);
        }

        @Override
        public Object doInBackground(Object[] params) {
            return fetchEmail((String[]) params);
        }

        @Override
        public void onPostExecute(Object msg) {
            showEmail((String) msg);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    // Acquires login information in background
    public class DropboxLoginTask extends AsyncTask {
        public String email = "";

        public String loginAccount(String... params) {
            try {
                // Success here sets the text shown below; the account is fetched again for its id.
                email = dbxClient.users().getCurrentAccount().getEmail();

                // Link purchases to the Dropbox account
                if(market.equals("Google")) {
                    // The Dropbox account id becomes the purchases app user id, tying the purchase
                    // state to the Dropbox account.
                    String DbID = dbxClient.users().getCurrentAccount().getAccountId();

                    // Only logs in and syncs when the purchases user differs, e.g. not again when
                    // the same account is already active.
                    if (!Purchases.getSharedInstance().getAppUserID().equals(DbID)) {
                        Purchases.getSharedInstance().logIn(DbID);
                        Purchases.getSharedInstance().syncPurchases();
                    }

                    Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
                        @Override
                        public void onReceived(@NonNull CustomerInfo customerInfo) {
                            //Update global permissions
                            GlobalVar globalVar = (GlobalVar) getApplicationContext();

                            // Same rule as in LogoutTask: only an existing, active "Premium"
                            // entitlement unlocks; an error leaves the flag unchanged.
                            if (customerInfo.getEntitlements().get("Premium") != null) {
                                if (customerInfo.getEntitlements().get("Premium").isActive()) {
                                    globalVar.setUnlocked(true);
                                } else {
                                    globalVar.setUnlocked(false);
                                }
                            } else {
                                globalVar.setUnlocked(false);
                            }
                        }
                        @Override
                        public void onError(@NonNull PurchasesError error) {}
                    });

                }

            } catch (DbxException e) {
                // Any Dropbox error replaces the email with an error message, so the user sees why
                // no account is shown; purchase steps after the failing call are skipped.
                email = getString(R.string.ims_no_user_account_found_error);
            }
            return null; }

        public void showEmail(String msg) {
            // The field holds either the account email or the error message set above.
            emailView.setText(email);
        }

        @Override
        public Object doInBackground(Object[] params) {
            return loginAccount((String[]) params);
        }

        @Override
        public void onPostExecute(Object msg) {
            showEmail((String) msg);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

    }

    /**
     * Supplies the key that the button's click handler passes to Auth.startOAuth2PKCE.
     */
    public static String getAppKey() {
        return appKey;
    }
}
