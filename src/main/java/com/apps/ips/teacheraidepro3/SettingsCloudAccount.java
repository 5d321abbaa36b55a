/*
 * An Android settings screen that links or unlinks the user's Dropbox or Google Drive account and
 * keeps that choice in the "UserDB" preferences. onCreate builds the whole layout in code and
 * wires the two switches; onStart restores the saved Drive account, and onResume restores the
 * saved Dropbox credential or finishes a pending Dropbox sign-in. The switches are kept exclusive:
 * turning Dropbox on turns Drive off, and turning Drive on starts a Dropbox logout. Network work
 * runs in inner AsyncTasks that read and replace the activity's client fields, and results reach
 * the views in onPostExecute. Account identity is also passed to the Purchases shared instance.
 */
package com.apps.ips.teacheraidepro3;

import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.revenuecat.purchases.Purchases;

import java.io.IOException;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Implements EasyPermissions callbacks so that a granted permission request with code 1003
 * re-enters chooseAccount through its annotation.
 */
public class SettingsCloudAccount extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Density factor passed in by the launching intent; every pixel size on this screen is a
     * multiple of it.
     */
    public float scale;
    public DbxClientV2 dropboxClient;
    public DbxCredential dropboxCredential;
    public Drive driveService;
    /**
     * Drive access is limited to the file scope, which the credential built in onCreate requests.
     */
    public static final String[] driveScopes = { DriveScopes.DRIVE_FILE };
    public static String dropboxAppKey = "YOUR_DROPBOX_APP_KEY";
    /**
     * Transport and JSON factory are created once per activity and shared by every Drive.Builder
     * call below.
     */
    public final HttpTransport httpTransport = CloudHosts.newTransport();
    public final JsonFactory jsonFactory = new GsonFactory();
    public GoogleAccountCredential driveCredential;
    public Switch driveSwitch;
    public Switch dropboxSwitch;
    public TextView driveAccountText;
    public TextView dropboxLinkText;
    public TextView dropboxStatusText;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public String deviceType;
    public String market;
    public int unitPadding;
    public int screenWidth;
    public int screenHeight;
    public int dpWidth;
    public int storageMode = 0; // Context.MODE_PRIVATE
    /**
     * Serialized Dropbox credential read from preferences in onResume; a non-null value means an
     * account is linked, and both switch listeners branch on it.
     */
    public String dropboxToken;

    /**
     * Decides in onCreate whether the Google Drive row is added to the layout at all.
     */
    private boolean isPlayServicesAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    public static String getDropboxAppKey() {
        return dropboxAppKey;
    }

    /**
     * Hands the platform permission result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied and re-runs methods annotated with the matching request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms){}

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {}

    /**
     * If a Drive account name is already saved, builds the Drive service for it at once; otherwise
     * opens the account picker, whose answer comes back to onActivityResult under request code
     * 1000.
     */
    @AfterPermissionGranted(1003)
    private void chooseAccount() {
        String accountName = prefs.getString("driveAccountName", (String) null);
        if (accountName != null) {
            driveCredential.setSelectedAccountName(accountName);
            driveService = new Drive.Builder(httpTransport, jsonFactory, driveCredential)
                    .setApplicationName(getString(R.string.app_name))
                    .build();

        } else {
            // Start a dialog from which the user can choose an account
            startActivityForResult(driveCredential.newChooseAccountIntent(), 1000);
        }
    }
    /**
     * Called from onResume when the Dropbox switch is on but no credential was loaded, which is
     * the state left after the switch started the OAuth flow and the user returned.
     */
    public void onDropboxAuthComplete() {
        // Returns null when the user cancelled or the sign-in failed, which leads to the else
        // branch.
        DbxCredential credential = Auth.getDbxCredential();
        if (credential != null) {
            // The string saved here is what onResume later parses back with
            // DbxCredential.Reader.readFully, so it must stay in that serialized form.
            String accessToken = credential.toString();

            prefsEditor.putString("dropboxCredential", accessToken);
            prefsEditor.commit();
            // The switch is already checked in this path, so this call does not fire its listener
            // again.
            dropboxSwitch.setChecked(true);

            DbxRequestConfig requestConfig = CloudHosts.dropboxConfig("RandomStudent3");
            dropboxClient = new DbxClientV2(requestConfig, credential);
            // Fetches the account e-mail in the background and, for the "Google" market, logs
            // Purchases in under the Dropbox account id.
            new DropboxAccountTask().execute("hi", null, null);

        } else {
            // With dropboxToken still null, the listener's unchecked branch does nothing here, so
            // no logout task is started.
            dropboxSwitch.setChecked(false);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Handles only the Drive account picker started by chooseAccount; any other request code
        // or a cancelled picker leaves state unchanged.
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null
                && data.getExtras() != null) {
            // This returns from the chooseAccount method (Google Drive sync)
            String accountName =
                    data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            // A successful pick is saved before the service is built, so onStart on the next
            // launch finds it through the credential's selected account name.
            if (accountName != null) {
                prefsEditor.putString("driveAccountName", accountName);
                prefsEditor.commit();
                driveCredential.setSelectedAccountName(accountName);
                driveService = new Drive.Builder(httpTransport, jsonFactory, driveCredential)
                        .setApplicationName(getString(R.string.app_name))
                        .build();
                driveAccountText.setText(driveCredential.getSelectedAccountName());

                // The chosen Google account e-mail is recorded as the "$email" attribute on the
                // Purchases shared instance.
                HashMap<String,String> attribs = new HashMap<>();
                attribs.put("$email", driveCredential.getSelectedAccountName());
                Purchases.getSharedInstance().setAttributes(attribs);

                // Looks up or creates the app's Drive folder off the main thread, now that
                // driveService exists.
                new DriveFolderTask().execute("hi", null, null);
            } else {
                // No account name in the result counts as not linked, so the switch is turned back
                // off, which also runs its clearing branch.
                driveAccountText.setText(getString(R.string.notSetup));
                driveSwitch.setChecked(false);
            }
        }
    }

    /**
     * Background task that makes sure a single named folder exists in the user's Drive; it reads
     * driveService, so that field must be set before execute is called.
     */
    public class DriveFolderTask extends AsyncTask<String, Object, String>{
        /**
         * Outcome fields filled by findOrCreateDriveFolder; the task's own return value is always
         * null.
         */
        public String errorMessage = "";
        public boolean folderFound = false;
        public String folderId = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the worker thread and pages through every search result before deciding whether
         * to create the folder.
         */
        public String findOrCreateDriveFolder(String... params){
            try{
                String pageToken = null;
                do {
                    // The query matches untrashed folders with this exact name anywhere in the
                    // Drive, and only id and name are requested for each one.
                    FileList result = driveService.files().list()
                            .setQ("name='" + "TeacherAidePro (v3)" +
                                    "' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();

                    // When several folders match, each overwrites folderId, so the last one listed
                    // across all pages is kept.
                    for (File file : result.getFiles()) {

                        folderId = file.getId();
                        folderFound = true;
                    }
                    // A null next-page token ends the loop; a query with no matches yields one
                    // empty page.
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // Only when no page contained a match is a new folder created, at the top level of
                // My Drive.
                if (!folderFound) {
                    File fileMetadata = new File();
                    fileMetadata.setParents(Collections.singletonList("root"));
                    fileMetadata.setName("TeacherAidePro (v3)");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");
                    File createdFolder = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute();
                    folderId = createdFolder.getId();
                }
            }catch (final UserRecoverableAuthIOException e) {
                // The Drive client needs the user's consent; the exception carries the intent that
                // asks for it, launched here under request code 1001.
                errorMessage = e.toString();

                startActivityForResult(e.getIntent(), 1001); // Prompt for permission
            }catch (final IOException e) {
                // Other I/O failures are only stored in errorMessage, leaving folderId empty.
                errorMessage = e.toString();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result){
            onDriveFolderResult(result);
        }

        /**
         * Receives the null result passed by onPostExecute.
         */
        public void onDriveFolderResult(String result) {
        }

        @Override
        public String doInBackground(String... params) {
            return findOrCreateDriveFolder(params);
        }
    }

    /**
     * Unlinks Dropbox on a worker thread and then turns the Dropbox switch off on the main thread.
     */
    public class DropboxLogoutTask extends AsyncTask<String, Object, String>{

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Reads dropboxClient; both callers start this task only when the client is non-null.
         */
        public String logoutDropbox(String... params){
            Log.e("CC2", "db logout " + market);
            try {
                // The local token and stored credential are dropped before the revoke call, so the
                // app is signed out locally even when revoking throws. In that case the client and
                // the OAuth result are still cleared, and the purchases steps are skipped.
                dropboxToken = null;
                prefsEditor.remove("dropboxCredential");
                prefsEditor.commit();
                try {
                    dropboxClient.auth().tokenRevoke();
                } finally {
                    dropboxClient = null;
                    AuthActivity.result = null;
                }
                // Only for the "Google" market is the purchases user logged out and purchases
                // re-synced, and only once the token revoke succeeded.
                if(market.equals("Google")) {
                    Purchases.getSharedInstance().logOut();
                    Purchases.getSharedInstance().syncPurchases();
                }
            } catch (Exception e) {
                // Every failure in this method, including a null market string, is logged and
                // swallowed, so onLogoutComplete always runs.
                Log.e("CC2", e.toString());
            }

            return null;
        }

        @Override
        public void onPostExecute(String result){
            onLogoutComplete(result);
        }

        /**
         * Setting the switch off after dropboxToken was cleared makes its listener skip a second
         * logout.
         */
        public void onLogoutComplete(String result) {
            dropboxSwitch.setChecked(false);
        }

        @Override
        public String doInBackground(String... params) {
            return logoutDropbox(params);
        }
    }
    /**
     * Looks up the linked Dropbox account right after sign-in and shows its e-mail; needs
     * dropboxClient already built with the new credential.
     */
    public class DropboxAccountTask extends AsyncTask<String, Object, String>{
        public String email = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Each getCurrentAccount call below is a separate request to Dropbox.
         */
        public String fetchDropboxAccount(String... params){
            try {
                email = dropboxClient.users().getCurrentAccount().getEmail();

                // For the "Google" market the Dropbox account id becomes the purchases user id;
                // logIn and syncPurchases run only when it differs from the current app user id.
                if(market.equals("Google")) {
                    String id = dropboxClient.users().getCurrentAccount().getAccountId();
                    if (!Purchases.getSharedInstance().getAppUserID().equals(id)) {
                        Purchases.getSharedInstance().logIn(id);
                        Purchases.getSharedInstance().syncPurchases();
                    }
                }
            } catch(DbxException e){
                // On a Dropbox error the status line shows the "not set up" text instead of an
                // e-mail.
                email = getString(R.string.notSetup);
            }
            return null;
        }

        @Override
        public void onPostExecute(String result){
            showAccountEmail(result);
        }

        @Override
        public String doInBackground(String... params) {
            return fetchDropboxAccount(params);
        }

        /**
         * Runs on the main thread from onPostExecute, so writing the view is allowed here.
         */
        public void showAccountEmail(String result) {
            dropboxStatusText.setText(email);
        }
    }

    /**
     * Run from onResume for an already stored credential: it checks the account, refreshes the
     * token if needed, and makes sure four top-level folders exist.
     */
    public class DropboxSetupTask extends AsyncTask<String, Object, String>{
        public String email = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * All network calls run on the worker thread; the only result handed to the main thread is
         * the email field.
         */
        public String syncDropboxFolders(String... params) {
            try {
                email = dropboxClient.users().getCurrentAccount().getEmail();
                HashMap<String,String> attribs = new HashMap<>();
                attribs.put("$email", email);
                Purchases.getSharedInstance().setAttributes(attribs);
            } catch ( Exception ex ) {
                // Any failure of the first lookup, such as an expired access token, falls through
                // to one refresh and one retry.
                email = getString(R.string.notSetup);
                Log.d("TAPro3", "CREATE dropbox files");
                try {
                    // Refresh the access token
                    DbxRequestConfig requestConfig = CloudHosts.dropboxConfig("TeacherAide3");
                    // Refreshing updates dropboxCredential itself, so the new token is written
                    // back to preferences and a new client is built from it.
                    dropboxCredential.refresh(requestConfig);

                    prefsEditor.putString("dropboxCredential", dropboxCredential.toString());
                    prefsEditor.commit();
                    // The folder checks below use this rebuilt client; if the refresh threw, they
                    // keep using the client onResume created.
                    dropboxClient = new DbxClientV2(requestConfig, dropboxCredential);

                    // Retry with the refreshed credential
                    try {
                        email = dropboxClient.users().getCurrentAccount().getEmail();
                        HashMap<String,String> attribs = new HashMap<>();
                        attribs.put("$email", email);
                        Purchases.getSharedInstance().setAttributes(attribs);
                    } catch ( DbxException dbe ) {

                    }
                } catch (DbxException dbe) {
                    dbe.printStackTrace();
                }
            }
            // getMetadata throws when the path is missing, and only then is the folder created; a
            // failed create is ignored, and the same pattern repeats for each folder.
            try {
                dropboxClient.files().getMetadata("/UserBackup");
            } catch (Exception ex) {
                try {
                    dropboxClient.files().createFolderV2("/UserBackup");
                } catch (DbxException dbex) {
                }
            }

            try {
                dropboxClient.files().getMetadata("/AutoBackup");
            } catch (Exception ex) {
                try {
                    dropboxClient.files().createFolderV2("/AutoBackup");
                } catch (DbxException dbex) {
                }
            }

            try {
                dropboxClient.files().getMetadata("/CSVImport");
            } catch (Exception ex) {
                try {
                    dropboxClient.files().createFolderV2("/CSVImport");
                } catch (DbxException dbex) {
                }
            }

            try {
                dropboxClient.files().getMetadata("/Photos");
            } catch (Exception ex) {
                try {
                    dropboxClient.files().createFolderV2("/Photos");
                } catch (DbxException dbex) {
                }
            }

            // The result is null either way; callers use the email field instead.
            return null;
        }

        @Override
        public void onPostExecute(String result){
            showDropboxEmail(result);
        }

        @Override
        public String doInBackground(String... params) {
            return syncDropboxFolders(params);
        }

        /**
         * Shows the account e-mail, or the "not set up" text when both lookups failed.
         */
        public void showDropboxEmail(String result) {
            dropboxStatusText.setText(email);
        }
    }


    /**
     * Builds the entire view tree in code and must finish before onStart and onResume, which use
     * driveSwitch, dropboxSwitch and the status views it creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //get the outValue
        TypedValue outValue = new TypedValue();
        //get the theme associated with this context
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        // Preferences hold "driveAccountName" and "dropboxCredential", the two keys this screen
        // reads and writes.
        prefs = getSharedPreferences("UserDB", storageMode);
        prefsEditor = prefs.edit();
        // The launching intent must supply scale, deviceType and market; missing extras or a null
        // deviceType make onCreate throw.
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");

        //lock screen orientation based on device type
        if(!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
        {
            // Every deviceType other than the two tablet values is held in portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // With scale 3.0 this gives 15 px, the base unit for all the padding multiples below.
        unitPadding = (int) (5f * scale);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Width in density-independent units, e.g. 1080 px at scale 2.625 gives 411, and 2048 px
        // at scale 2.0 gives 1024.
        dpWidth = (int)(screenWidth / scale);

        // Starts from the saved Drive account name, if any, which onStart then uses to decide the
        // switch's initial state.
        driveCredential = GoogleAccountCredential
                .usingOAuth2(getApplicationContext(), Arrays.asList(driveScopes))
                .setBackOff(new ExponentialBackOff())
                .setSelectedAccountName(prefs.getString("driveAccountName", (String) null));

        // The toolbar is created in code, installed as the action bar, and added as the first
        // child of the root layout.
        Toolbar toolbar = new Toolbar(this);

        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(SettingsCloudAccount.this, R.color.backgroundColor));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        LinearLayout activityView = new LinearLayout(this);
        activityView.setOrientation(LinearLayout.VERTICAL);
        activityView.setBackgroundColor(ContextCompat.getColor(SettingsCloudAccount.this, R.color.backgroundColor));

        activityView.addView(toolbar);

        // On a light theme the status bar icons are switched to dark so they show against the
        // background colour.
        int nightModeFlags =
                getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        getWindow().setStatusBarColor(ContextCompat.getColor(SettingsCloudAccount.this, R.color.backgroundColor));

        LinearLayout outerLayout = new LinearLayout(this);
        outerLayout.setOrientation(LinearLayout.VERTICAL);
        // Wide screens get side margins: at 1024 dp each side is a quarter of the pixel width,
        // between 501 and 900 dp a sixth, and narrower screens get none.
        if(dpWidth>900){
            outerLayout.setPadding(screenWidth/4, unitPadding, screenWidth/4, unitPadding);

        }else if(dpWidth>500){
            outerLayout.setPadding(screenWidth/6, unitPadding, screenWidth/6, unitPadding);

        }

        TextView descText = new TextView(this);
        descText.setTextSize(15);
        descText.setTextColor(ContextCompat.getColor(SettingsCloudAccount.this, R.color.textUnselectedColor));
        descText.setText(getString(R.string.managerDesc));
        descText.setPadding(unitPadding*2, unitPadding*2, unitPadding*2, unitPadding*2);

        //DROPBOX AREA
        LinearLayout dropboxLayout = new LinearLayout(this);
        dropboxLayout.setOrientation(LinearLayout.HORIZONTAL);
        dropboxLayout.setPadding(unitPadding, unitPadding*2, unitPadding, unitPadding*2);

        // Both service labels share this width, e.g. 540 px at scale 3, so the two switches line
        // up.
        int labelWidth = (int)(180*scale);

        TextView dropboxLabelText = new TextView(this);
        dropboxLabelText.setText(getString(R.string.dropboxHeader));
        dropboxLabelText.setWidth(labelWidth);
        dropboxLabelText.setTextSize(18);
        dropboxLabelText.setPadding(unitPadding*5, unitPadding, unitPadding*4, unitPadding);

        dropboxLabelText.setTextColor(ContextCompat.getColor(SettingsCloudAccount.this, R.color.textUnselectedColor));

        dropboxStatusText = new TextView(this);
        dropboxStatusText.setTextSize(14);
        dropboxStatusText.setSingleLine(true);
        dropboxStatusText.setTextColor(ContextCompat.getColor(SettingsCloudAccount.this, R.color.textUnselectedDarkColor));
        dropboxStatusText.setPadding(unitPadding*6, unitPadding, unitPadding*4, unitPadding);

        LinearLayout dropboxEntryLayout = new LinearLayout(this);
        dropboxEntryLayout.setOrientation(LinearLayout.VERTICAL);
        dropboxEntryLayout.addView(dropboxLabelText);
        dropboxEntryLayout.addView(dropboxStatusText);

        dropboxSwitch = new Switch(this);
        dropboxSwitch.setTextSize(18);

        // Switching on with no stored token starts the OAuth PKCE flow and returns; the result is
        // picked up in onResume through onDropboxAuthComplete.
        dropboxSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When onResume checks the switch for an existing token, dropboxToken is already
                // set, so no new sign-in is started.
                if(isChecked) {
                    // Turning Drive off first runs the Drive listener's unchecked branch, which
                    // clears the saved Drive account.
                    if(dropboxToken == null){
                        //log out of Google Drive first
                        driveSwitch.setChecked(false);

                        DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("TeacherAide3").build();
                        Auth.startOAuth2PKCE(SettingsCloudAccount.this, getDropboxAppKey(), requestConfig);
                        return;
                    }
                }

                if(!isChecked) {
                    // Logout runs only when both a stored token and a live client exist; otherwise
                    // unchecking only changes the switch.
                    if(dropboxToken != null && dropboxClient != null) {

                        new DropboxLogoutTask().execute("hi", null, null);

                    }
                }
            }
        });

        LinearLayout dropboxLinkLayout = new LinearLayout(this);
        dropboxLinkText = new TextView(this);
        dropboxLinkText.setText(getString(R.string.dropboxLink));
        dropboxLinkText.setGravity(Gravity.CENTER_HORIZONTAL);
        dropboxLinkText.setTextColor(ContextCompat.getColor(SettingsCloudAccount.this, R.color.teacherAideBlue));
        dropboxLinkText.setPadding(unitPadding*2, 0, unitPadding*2, 0);
        dropboxLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://dropbox-referral.example/invite"));
                startActivity(i);
            }
        });
        dropboxLinkLayout.addView(dropboxLinkText);

        dropboxLayout.addView(dropboxEntryLayout);
        dropboxLayout.addView(dropboxSwitch);
        dropboxLayout.addView(dropboxLinkLayout);

        //GOOGLE DRIVE AREA
        LinearLayout driveLayout = new LinearLayout(this);
        driveLayout.setOrientation(LinearLayout.HORIZONTAL);
        driveLayout.setPadding(unitPadding, unitPadding, unitPadding, unitPadding*3);

        TextView driveLabelText = new TextView(this);
        driveLabelText.setText(getString(R.string.googleDriveHeader));
        driveLabelText.setWidth(labelWidth);
        driveLabelText.setTextColor(ContextCompat.getColor(SettingsCloudAccount.this, R.color.textUnselectedColor));
        driveLabelText.setTextSize(18);
        driveLabelText.setPadding(unitPadding*5, unitPadding, unitPadding*4, unitPadding);

        driveAccountText = new TextView(this);
        driveAccountText.setTextSize(14);
        driveAccountText.setSingleLine(true);
        driveAccountText.setTextColor(ContextCompat.getColor(SettingsCloudAccount.this, R.color.textUnselectedColor));
        driveAccountText.setPadding(unitPadding*6, unitPadding, unitPadding*4, unitPadding);

        LinearLayout driveEntryLayout = new LinearLayout(this);
        driveEntryLayout.setOrientation(LinearLayout.VERTICAL);
        driveEntryLayout.addView(driveLabelText);
        driveEntryLayout.addView(driveAccountText);

        driveSwitch = new Switch(this);
        driveSwitch.setTextSize(18);

        // Turning Drive on unlinks Dropbox if a client exists and opens the account picker when no
        // Drive account is selected yet.
        driveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    // On the first onStart after launch, dropboxClient is still null and a saved
                    // account is selected, so this branch starts nothing.
                    if(dropboxClient != null) {
                        //log out of Dropbox first
                        new DropboxLogoutTask().execute("hi", null, null);
                        //choose a Drive account if none is selected yet
                        if(driveCredential.getSelectedAccountName() == null)
                            chooseAccount();
                    }else if(driveCredential.getSelectedAccountName() == null)
                        chooseAccount();
                }

                // Turning Drive off forgets the account everywhere: credential, service, label and
                // the saved preference.
                if(!isChecked) {
                    driveCredential.setSelectedAccountName(null);
                    driveService = null;
                    driveAccountText.setText(getString(R.string.notSetup));
                    prefsEditor.remove("driveAccountName");
                    prefsEditor.commit();
                }
            }
        });

        driveLayout.addView(driveEntryLayout);
        driveLayout.addView(driveSwitch);

        outerLayout.addView(descText);
        outerLayout.addView(dropboxLayout);

        // Without Play Services the Drive row is never shown, but its views still exist for
        // onStart and the Dropbox listener to use.
        if(isPlayServicesAvailable())
            outerLayout.addView(driveLayout);

        activityView.addView(outerLayout);

        setContentView(activityView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_manage_classes, menu );
        return true;
    }

    /**
     * The toolbar's up arrow closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id_item = item.getItemId();
        if(id_item == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onStart and again each time the user returns, including after the Dropbox OAuth
     * screen.
     */
    @Override
    public void onResume() {

        super.onResume();

        // Check for access token
        dropboxToken = prefs.getString("dropboxCredential", null);

        // A value that fails to parse leaves dropboxCredential as it was.
        if (dropboxToken != null) {
            try {
                dropboxCredential = DbxCredential.Reader.readFully(dropboxToken);
            } catch(JsonReadException e) {
                e.printStackTrace();
            }
        }
        // Three cases: no credential and the switch on means a sign-in just returned; a stored
        // token means rebuild the client and check folders; otherwise show "not set up".
        if (dropboxCredential == null && dropboxSwitch.isChecked()) {
            onDropboxAuthComplete();
        }else if(dropboxToken != null){
            // dropboxToken is already set here, so the switch listener's checked branch starts no
            // OAuth flow.
            dropboxSwitch.setChecked(true);
            DbxRequestConfig requestConfig = CloudHosts.dropboxConfig("TeacherAide3");
            dropboxClient = new DbxClientV2(requestConfig, dropboxCredential);

            new DropboxSetupTask().execute("hi", null, null);

        } // else has no token
        else{
            // No stored credential and the switch off, so the status line shows the "not set up"
            // text.
            dropboxStatusText.setText(getString(R.string.notSetup));
        }


    }

    /**
     * Restores the Drive state before onResume runs, from the account name set on the credential
     * in onCreate or after the picker.
     */
    @Override
    public void onStart() {

        super.onStart();

        if(driveCredential.getSelectedAccountName() != null) {
            // Checking the switch fires its listener; with an account already selected,
            // chooseAccount is not called from it.
            driveSwitch.setChecked(true);
            driveService = new Drive.Builder(httpTransport, jsonFactory, driveCredential)
                    .setApplicationName(getString(R.string.app_name))
                    .build();

            driveAccountText.setText(driveCredential.getSelectedAccountName());
        }else
            driveAccountText.setText(getString(R.string.notSetup));
    }


}
