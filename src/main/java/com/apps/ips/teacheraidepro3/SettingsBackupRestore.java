/*
 * Screen that backs up and restores a school year's data, the app settings and the local Photos
 * folder, either as files under the app's external files directory or on Google Drive and Dropbox.
 * onCreate builds the button grid, onStart restores the saved Drive account, and onResume reads
 * the saved Dropbox credential; at each click, the dropboxToken field and the credential's
 * selected account then decide which cloud paths are offered and which tasks run. Each cloud
 * operation is an AsyncTask that shows a spinner, does its network work in doInBackground, and
 * reports or imports in onPostExecute. Dialogs hand data to tasks through shared fields such as
 * selectedFileName, the drive and dropbox name arrays with their counts, and the backup-kind
 * strings, so each field must be set before its task starts. BackupManager and SettingsFileManager
 * write the local files before an upload and read them back after a download.
 */
package com.apps.ips.teacheraidepro3;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.WriteMode;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.revenuecat.purchases.Purchases;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.backup.BackupManager;
import app.backup.SettingsFileManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

// Cloud photos, data and settings backup/restore and sync screen

public class SettingsBackupRestore extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
	
	/**
	 * Opened in onCreate on the "UserDB" store, which holds the year names, the chosen Drive
	 * account name and the serialized Dropbox credential that this screen reads and writes.
	 */
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	public int preferencesMode = Context.MODE_PRIVATE;
	/**
	 * Pixel sizes come from the default display in onCreate; screenWidthDp is pixels divided by
	 * density and decides whether the content column is capped, and showHelpOverlay compares width
	 * with height to pick portrait or landscape padding.
	 */
	public int screenWidth, screenHeight, screenWidthDp;
	/**
	 * Read from the "scale" extra and used to turn dp values into pixels, for example 600 dp times
	 * 2.0 gives a 1200 px column.
	 */
	public float density;
	public LinearLayout rootLayout, helpOverlay;
	/**
	 * yearView shows yearNames[currentYear] and is refreshed after every import; accountLabel is
	 * rewritten by onResume, DropboxAccountTask and onActivityResult to show which cloud account
	 * is linked.
	 */
	public TextView yearView, photoUploadView, photoDownloadView, settingsSyncView, cloudSyncView, accountLabel;
	public ImageView cloudAccountIcon;
	/**
	 * selectedFileName is set by the backup dialogs just before an upload task starts, and the
	 * task reads it later. dropboxToken holds the JSON text of the saved Dropbox credential, or
	 * null when none is saved; every Dropbox path on this screen is gated on that null check.
	 */
	public String selectedFileName, deviceType, market, dropboxToken;
	/**
	 * shareAfterSave is set by the two save buttons in promptBackupFileName, and the upload tasks
	 * read it in onPostExecute to open a share chooser instead of a message; helpOverlayShown lets
	 * the help menu item toggle the overlay.
	 */
	public boolean shareAfterSave, helpOverlayShown = false;
	/**
	 * Filled by loadYearNames with three names; currentYear indexes it directly, so it is expected
	 * to be 0, 1 or 2.
	 */
	public String[] yearNames = new String[3];
	/**
	 * currentYear comes from the intent extras; paddingUnit is 5 dp in pixels, for example 10 px
	 * at density 2.0.
	 */
	public int currentYear, paddingUnit;
	/**
	 * Built in onResume from dropboxCredential; DropboxAccountTask replaces both after a token
	 * refresh so later tasks use the refreshed client.
	 */
	public DbxClientV2 dropboxClient;
	public DbxCredential dropboxCredential;

	/**
	 * Only the drive.file scope is requested, which gives access to files that this app created or
	 * opened, so the folder searches below only see such items.
	 */
	public static final String[] DRIVE_SCOPES = { "https://www.googleapis.com/auth/drive.file" };
	/**
	 * Stays null until an account name is known; onStart, chooseAccount and onActivityResult each
	 * build it from the same transport, JSON factory and credential.
	 */
	public Drive mService;
	public GoogleAccountCredential credential;
	/**
	 * HTTP transport from CloudHosts and a Gson JSON factory, passed to every Drive.Builder on
	 * this screen.
	 */
	public final HttpTransport transport = CloudHosts.newTransport();
	public final JsonFactory jsonFactory = new GsonFactory();
	public String selectedDriveName, selectedDriveId;
	/**
	 * Fixed size of the four listing arrays below. Each listing writes from index 0 and records
	 * how many it wrote in driveItemCount or entryCount, so slots past that count may hold names
	 * from an earlier listing.
	 */
	public int capacity = 1500, driveItemCount;
	public String[] driveNames = new String[capacity];
	public String[] driveIds = new String[capacity];
	public String[] dropboxNames = new String[capacity];
	public String[] dropboxPaths = new String[capacity];
	/**
	 * Set by chooseBackupKind to "userBackup" or "autoBackup" before a list task runs;
	 * ListDriveBackupsTask maps "autoBackup" to the AutoBackup folder and anything else to
	 * UserBackup, and DropboxBackupList maps "userBackup" to /UserBackup and anything else to
	 * /AutoBackup.
	 */
	public String driveBackupKind = "", dropboxBackupKind = "";
	/**
	 * selectedIndex is the row picked in a Dropbox chooser and indexes dropboxPaths; entryCount is
	 * the number of valid rows from the last Dropbox listing.
	 */
	public int selectedIndex, entryCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// GlobalVar supplies the subscription and unlock checks used by the two cloud-sync
		// buttons; it is final so the anonymous listeners can capture it.
		final GlobalVar app = (GlobalVar) getApplicationContext();
		TypedValue outValue = new TypedValue();
		// Resolves the theme's selectableItemBackground so that each clickable TextView below gets
		// the standard press highlight through outValue.resourceId.
		getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		prefs = getSharedPreferences("UserDB", preferencesMode);
		prefsEditor = prefs.edit();
		// The calling screen must pass the "scale", "currentYear", "deviceType" and "market"
		// extras; deviceType must be non-null because equals is called on it straight away.
		Bundle extras = getIntent().getExtras();
		density = extras.getFloat("scale");
		currentYear = extras.getInt("currentYear");
		deviceType = extras.getString("deviceType");
		market = extras.getString("market");
		// One padding unit is 5 dp; at density 2.0 it is 10 px, so a left padding of paddingUnit *
		// 3 is 30 px.
		paddingUnit = (int) (5.0f * density);
		// Only the "ltablet" and "mtablet" device types may rotate; every other device type is
		// locked to portrait.
		if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Screen measurements

		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		// For example, 1600 px wide at density 2.0 gives 800 dp.
		screenWidthDp = (int) (screenWidth / density);
		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundColor));
		ScrollView s = new ScrollView(this);
		final LinearLayout centerLayout = new LinearLayout(this);
		centerLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout centerRootLayout = new LinearLayout(this);
		centerRootLayout.setOrientation(LinearLayout.VERTICAL);
		centerRootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		centerRootLayout.addView(centerLayout);
		// On screens wider than 600 dp, the content is held to a fixed 600 dp column that
		// centerRootLayout's gravity centers; in the 800 dp example, the column is 1200 px wide.
		// Narrower screens keep the default width.
		if (screenWidthDp > 600) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (600 * density),
					LinearLayout.LayoutParams.MATCH_PARENT);
			centerLayout.setLayoutParams(params);
		}
		// The Toolbar serves as the action bar, and its home-as-up arrow is handled in
		// onOptionsItemSelected, where it finishes the screen.
		Toolbar toolbar = new Toolbar(this);
		setSupportActionBar(toolbar);
		toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundColor));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		rootLayout.addView(toolbar);
		// In day mode, the light-status-bar flag gives dark status icons on the backgroundColor
		// status bar set below; night mode leaves the flags unchanged.
		if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
				== Configuration.UI_MODE_NIGHT_NO) {
			int flags = getWindow().getDecorView().getSystemUiVisibility();
			flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			getWindow().getDecorView().setSystemUiVisibility(flags);
		}
		getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.backgroundColor));
		// The credential starts without an account; onStart and onActivityResult set the account
		// name before any Drive service is built from it, and the exponential back-off retries
		// failed requests with growing delays.
		credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(),
				Arrays.asList(DRIVE_SCOPES)).setBackOff(new ExponentialBackOff());
		// Every button shares these params with weight 1, so the views in one horizontal row split
		// its width equally, three cells per row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
				 LinearLayout.LayoutParams.MATCH_PARENT);
		params.gravity= Gravity.CENTER;
		params.weight=1.0f;

		// Settings screen layout

		yearView = new TextView(this);
		yearView.setTextSize(18);
		yearView.setTextColor(ContextCompat.getColor(this, R.color.primaryTextColor));
		yearView.setPadding(paddingUnit * 3, paddingUnit * 2, paddingUnit, paddingUnit);
		LinearLayout backupLayout = new LinearLayout(SettingsBackupRestore.this);
		backupLayout.setOrientation(LinearLayout.HORIZONTAL);
		backupLayout.setBackgroundResource(R.drawable.background_layer_white_gray);
		backupLayout.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit * 3);
		TextView backup = new TextView(this);
		backup.setText(getString(R.string.backupTitle));
		backup.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
		backup.setTextColor(ContextCompat.getColor(this, R.color.contrastColor));
		backup.setLayoutParams(params);
		backup.setGravity(Gravity.CENTER);
		backup.setTextSize(18);
		backup.setBackgroundResource(outValue.resourceId);
		// Opens the list of existing user backups, with a "new backup" entry first.
		backup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBackupFileDialog();
			}
		});
		TextView restoreButton = new TextView(SettingsBackupRestore.this);
		restoreButton.setText(getString(R.string.restore));
		restoreButton.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
		restoreButton.setTextColor(ContextCompat.getColor(this, R.color.redorange));
		restoreButton.setLayoutParams(params);
		restoreButton.setGravity(Gravity.CENTER);
		restoreButton.setTextSize(18);
		restoreButton.setBackgroundResource(outValue.resourceId);
		// Opens the restore source chooser, which offers device, a linked cloud service, or an
		// import of older data.
		restoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showRestoreSourceDialog();
			}
		});
		final TextView fileButton = new TextView(SettingsBackupRestore.this);
		fileButton.setText(getString(R.string.settingsFolder));
		fileButton.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
		fileButton.setTextColor(ContextCompat.getColor(this, R.color.lightblue));
		fileButton.setLayoutParams(params);
		fileButton.setGravity(Gravity.CENTER);
		fileButton.setTextSize(18);
		fileButton.setBackgroundResource(outValue.resourceId);
		// Opens a chooser between the UserBackup and AutoBackup folders, whose files can then be
		// deleted one at a time.
		fileButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBackupFolderDialog();
			}
		});
		backupLayout.addView(backup);
		backupLayout.addView(restoreButton);
		backupLayout.addView(fileButton);
		TextView sTitle = new TextView(this);
		sTitle.setText(getString(R.string.settings));
		sTitle.setTextSize(18);
		sTitle.setTextColor(ContextCompat.getColor(this, R.color.primaryTextColor));
		sTitle.setPadding(paddingUnit * 3, paddingUnit * 2, paddingUnit, paddingUnit);
		LinearLayout sLayout = new LinearLayout(this);
		sLayout.setOrientation(LinearLayout.HORIZONTAL);
		sLayout.setBackgroundResource(R.drawable.background_layer_white_gray);
		sLayout.setPadding(paddingUnit, paddingUnit * 2, paddingUnit, paddingUnit * 3);
		TextView sBackupButton = new TextView(SettingsBackupRestore.this);
		sBackupButton.setText(getString(R.string.backupTitle));
		sBackupButton.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
		sBackupButton.setTextColor(ContextCompat.getColor(this, R.color.contrastColor));
		sBackupButton.setLayoutParams(params);
		sBackupButton.setGravity(Gravity.CENTER);
		sBackupButton.setTextSize(18);
		sBackupButton.setBackgroundResource(outValue.resourceId);
		// Exports the settings to the local settings backup file and uploads it to a linked cloud
		// service.
		sBackupButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backupSettings();
			}
		});
		TextView sRestoreButton = new TextView(SettingsBackupRestore.this);
		sRestoreButton.setText(getString(R.string.restore));
		sRestoreButton.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
		sRestoreButton.setTextColor(ContextCompat.getColor(this, R.color.redorange));
		sRestoreButton.setLayoutParams(params);
		sRestoreButton.setGravity(Gravity.CENTER);
		sRestoreButton.setTextSize(18);
		sRestoreButton.setBackgroundResource(outValue.resourceId);
		sRestoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Offers the settings restore sources: the device, plus Dropbox or Drive when
				// linked.
				showSettingsRestoreSourceDialog();
			}
		});
		// An empty third cell keeps the two settings buttons at one third of the row each, so they
		// line up with the three-button data row above.
		final TextView emptyButton = new TextView(SettingsBackupRestore.this);
		emptyButton.setText("");
		emptyButton.setLayoutParams(params);
		emptyButton.setGravity(Gravity.CENTER);
		emptyButton.setTextSize(18);
		sLayout.addView(sBackupButton);
		sLayout.addView(sRestoreButton);
		sLayout.addView(emptyButton);
		TextView uTitle = new TextView(this);
		uTitle.setText(getString(R.string.cloudPhotos));
		uTitle.setTextSize(18);
		uTitle.setTextColor(ContextCompat.getColor(this, R.color.primaryTextColor));
		uTitle.setPadding(paddingUnit * 3, paddingUnit * 2, paddingUnit, paddingUnit);
		LinearLayout uLayout= new LinearLayout(this);
		uLayout.setOrientation(LinearLayout.HORIZONTAL);
		uLayout.setBackgroundResource(R.drawable.background_layer_white_gray);
		uLayout.setPadding(paddingUnit, paddingUnit * 2, paddingUnit, paddingUnit * 3);
		photoUploadView = new TextView(SettingsBackupRestore.this);
		photoUploadView.setText(getString(R.string.backupTitle));
		photoUploadView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
		photoUploadView.setLayoutParams(params);
		photoUploadView.setGravity(Gravity.CENTER);
		photoUploadView.setTextSize(18);
		photoUploadView.setBackgroundResource(outValue.resourceId);
		// Photo backup needs a linked cloud account, either a saved Dropbox credential or a
		// selected Drive account; otherwise the user gets syncMessage01.
		photoUploadView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dropboxToken != null || credential.getSelectedAccountName() != null)
				{
					showPhotoBackupDialog();
				}
				else {
					showMessage(getString(R.string.messageTitle), getString(R.string.syncMessage01));
				}
			}
		});
		photoDownloadView = new TextView(SettingsBackupRestore.this);
		photoDownloadView.setText(getString(R.string.restore));
		photoDownloadView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
		photoDownloadView.setLayoutParams(params);
		photoDownloadView.setGravity(Gravity.CENTER);
		photoDownloadView.setTextSize(18);
		photoDownloadView.setBackgroundResource(outValue.resourceId);
		// Photo restore has the same account requirement as photo backup.
		photoDownloadView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dropboxToken != null || credential.getSelectedAccountName() != null)
				{
					showPhotoRestoreDialog();
				}
				else {
					showMessage(getString(R.string.messageTitle), getString(R.string.syncMessage01));
				}
			}
		});
		final TextView emptyButton2 = new TextView(SettingsBackupRestore.this);
		emptyButton2.setText("");
		emptyButton2.setLayoutParams(params);
		emptyButton2.setGravity(Gravity.CENTER);
		emptyButton2.setTextSize(18);
		uLayout.addView(photoUploadView);
		uLayout.addView(photoDownloadView);
		uLayout.addView(emptyButton2);
		TextView cTitle = new TextView(this);
        cTitle.setText(getString(R.string.cloudAccount));
        cTitle.setTextSize(18);
        cTitle.setTextColor(ContextCompat.getColor(this, R.color.primaryTextColor));
        cTitle.setPadding(paddingUnit*3, paddingUnit*2, paddingUnit, paddingUnit);
        LinearLayout cLayout = new LinearLayout(this);
        cLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        cLayout.setLayoutParams(lp);
        cLayout.setBackgroundResource(R.drawable.background_layer_white_gray);
        cLayout.setGravity(Gravity.CENTER);
        // Filled later with the linked account or a login prompt, by onResume, DropboxAccountTask
        // or onActivityResult.
        accountLabel = new TextView(this);
        accountLabel.setTextSize(16);
        accountLabel.setTextColor(ContextCompat.getColor(this, R.color.secondaryTextColor));
        accountLabel.setPadding(paddingUnit*5, paddingUnit, paddingUnit, paddingUnit);
        cloudAccountIcon = new ImageView(this);
        cloudAccountIcon.setImageResource(R.drawable.right_arrow);
        cloudAccountIcon.setColorFilter(ContextCompat.getColor(this, R.color.hintTextColor),
				PorterDuff.Mode.MULTIPLY);
        cloudAccountIcon.setPadding(paddingUnit,paddingUnit*2,paddingUnit,paddingUnit*2);
        // Opens SettingsCloudAccount with the scale, device type and market extras. When this
        // screen comes back to the foreground, onResume rereads the saved Dropbox credential, and
        // onStart does the same for the Drive account if the screen was stopped.
        cloudAccountIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent=new Intent(SettingsBackupRestore.this, SettingsCloudAccount.class);
                intent.putExtra("scale", density);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("market", market);
                startActivity(intent);
            }
        });
        cLayout.addView(accountLabel);
        cLayout.addView(cloudAccountIcon);
		TextView cSTitle = new TextView(this);
		cSTitle.setText(getString(R.string.cloudSync));
		cSTitle.setTextSize(18);
		cSTitle.setTextColor(ContextCompat.getColor(this, R.color.primaryTextColor));
		cSTitle.setPadding(paddingUnit*3, paddingUnit*2, paddingUnit, paddingUnit);
		LinearLayout cSLayout = new LinearLayout(this);
		cSLayout.setOrientation(LinearLayout.HORIZONTAL);
		final TextView emptyButton4 = new TextView(SettingsBackupRestore.this);
		emptyButton4.setText("");
		emptyButton4.setTextSize(18);
		emptyButton4.setGravity(Gravity.CENTER);
		emptyButton4.setLayoutParams(params);
		emptyButton4.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
		settingsSyncView = new TextView(SettingsBackupRestore.this);
		settingsSyncView.setText(getString(R.string.backup));
		settingsSyncView.setTextSize(18);
		settingsSyncView.setGravity(Gravity.CENTER);
		settingsSyncView.setLayoutParams(params);
		settingsSyncView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
		settingsSyncView.setBackgroundResource(outValue.resourceId);
		// Cloud backup first requires a subscription or unlock and then a linked account; each
		// failed check shows its own message.
		settingsSyncView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (app.isSubscribed() || app.isUnlocked()) {
					if (dropboxToken != null || credential.getSelectedAccountName() != null) {
						showCloudBackupDialog();
					}
					else {
						showMessage(getString(R.string.messageTitle), getString(R.string.syncMessage01));
					}
				}
				else {
					showMessage(getString(R.string.messageTitle), getString(R.string.featureLocked));
				}
			}
		});

		cloudSyncView = new TextView(SettingsBackupRestore.this);
		cloudSyncView.setText(getString(R.string.sync));
		cloudSyncView.setTextSize(18);
		cloudSyncView.setGravity(Gravity.CENTER);
		cloudSyncView.setLayoutParams(params);
		cloudSyncView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
		cloudSyncView.setBackgroundResource(outValue.resourceId);
		// Cloud sync applies the same two checks as cloud backup, in the same order, before
		// offering the download.
		cloudSyncView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (app.isSubscribed() || app.isUnlocked()) {
					if (dropboxToken != null || credential.getSelectedAccountName() != null) {
						showSyncDialog();
					}
					else {
						showMessage(getString(R.string.messageTitle), getString(R.string.syncMessage01));
					}
				}
				else {
					showMessage(getString(R.string.messageTitle), getString(R.string.featureLocked));
				}
			}
		});
		cSLayout.addView(settingsSyncView);
		cSLayout.addView(cloudSyncView);
		// The text colors for these four views are applied here through Resources.getColor rather
		// than at creation.
		photoUploadView.setTextColor(getResources().getColor(R.color.contrastColor));
		photoDownloadView.setTextColor(getResources().getColor(R.color.redorange));
		settingsSyncView.setTextColor(getResources().getColor(R.color.contrastColor));
		cloudSyncView.setTextColor(getResources().getColor(R.color.redorange));
		// Sections are stacked in this order: data backup, settings, cloud photos, cloud account,
		// cloud sync.
		centerLayout.addView(yearView);
		centerLayout.addView(backupLayout);
		centerLayout.addView(sTitle);
		centerLayout.addView(sLayout);
		centerLayout.addView(uTitle);
		centerLayout.addView(uLayout);
		centerLayout.addView(cTitle);
		centerLayout.addView(cLayout);
		centerLayout.addView(cSTitle);
		centerLayout.addView(cSLayout);
		// The scroll view wraps the centering layout, so the capped column stays centered while
		// the content scrolls.
		s.addView(centerRootLayout);
		rootLayout.addView(s);
		setContentView(rootLayout);
	}

	// Backup/Sync methods

	public class EnsureDriveFolderTask extends AsyncTask<String,String,String> {

		/**
		 * After doInBackground, fileId holds the id of the app folder that was found or created,
		 * and errorMessage holds the text of any IOException.
		 */
		public boolean folderFound = false;
		public String fileId = "", errorMessage = "";

		public void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Started by onActivityResult right after a Drive account is chosen. It pages through
		 * every non-trashed folder with the app folder name and creates one at the Drive root when
		 * none is listed. Like every doInBackground here, it ignores the "hi" argument passed to
		 * execute.
		 */
		public String doInBackground(String... params) {

			// Ensure folder on Drive

			String pageToken = null;
			try {
				do {
					FileList result = mService.files().list()
							.setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps" +
									".folder' and trashed = false")
							.setSpaces("drive")
							.setFields("nextPageToken, files(id, name)")
							.setPageToken(pageToken)
							.execute();
					for (com.google.api.services.drive.model.File file : result.getFiles()) {
						// Each match overwrites fileId, so when several folders share the name,
						// the id of the last one listed is kept.
						fileId = file.getId();
						folderFound = true;
					}
					pageToken = result.getNextPageToken();
				} while (pageToken != null);
				if (!folderFound){
					com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
					fileMetadata.setParents(Collections.singletonList("root"));
					fileMetadata.setName("TeacherAidePro (v3)");
					fileMetadata.setMimeType("application/vnd.google-apps.folder");
					com.google.api.services.drive.model.File file = mService.files().create(fileMetadata)
							.setFields("id")
							.execute();
					fileId = file.getId();
				}
			} catch (IOException e) {
				errorMessage = e.toString();
				if (e instanceof UserRecoverableAuthIOException) {
					Intent intent = ((UserRecoverableAuthIOException)e).getIntent();
					startActivityForResult(intent, 1001);
				}
			}
			return null;
		}

		/**
		 * Leaves the UI unchanged; the folder is ensured only for the uploads that follow.
		 */
		public void onPostExecute(String result) {

		}
	}

	public class UploadDrivePhotosTask extends AsyncTask<String,String,String> {

		/**
		 * The spinner is created along with the task and shown in onPreExecute; it cannot be
		 * cancelled, so it stays until onPostExecute dismisses it.
		 */
		public ProgressDialog pd = new ProgressDialog(SettingsBackupRestore.this);
		/**
		 * photoFound and sizeMatch are reset for each local photo before its Drive search.
		 */
		public boolean appFolderFound = false, photosFolderFound = false, photoFound, sizeMatch;
		public String fileId = "", errorMessage = "", appFolderId = "", photosFolderId = "";

		public void onPreExecute() {
			super.onPreExecute();

			pd.setMessage(getString(R.string.cloudPhotosUpload));
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.show();
		}

		/**
		 * Uploads each local photo that Drive lacks or holds at a different byte size. The app
		 * folder and its Photos subfolder are ensured first, and each photo is then looked up by
		 * name inside that subfolder.
		 */
		public String doInBackground(String... params) {
			// Collect local photo metadata

			int i;
			// The names and byte lengths of the local Photos folder are captured once, before any
			// network call, and every later comparison uses these values.
			File[] itemFiles = new File(getExternalFilesDir(null) + "/Photos").listFiles();
			int itemFilesLen = itemFiles.length;
			long[] itemFileSizes = new long[itemFilesLen];
			String[] itemFileNames = new String[itemFilesLen];
			for (i = 0; i < itemFilesLen; i++) {
				itemFileNames[i] = itemFiles[i].getName();
				itemFileSizes[i] = itemFiles[i].length();
			}

			try {

				// Ensure app folder on Drive (TeacherAidePro (v3))

				String pageToken = null;
				// This is the same app-folder lookup as EnsureDriveFolderTask; if several folders
				// match, the last id listed is used.
				do {
					FileList result = mService.files().list()
							.setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps" +
									".folder' and trashed = false")
							.setSpaces("drive")
							.setFields("nextPageToken, files(id, name)")
							.setPageToken(pageToken)
							.execute();
					for (com.google.api.services.drive.model.File file : result.getFiles()) {
						appFolderId = file.getId();
						appFolderFound = true;
					}
					pageToken = result.getNextPageToken();
				} while (pageToken != null);
				if (!appFolderFound) {
					com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
					fileMetadata.setParents(Collections.singletonList("root"));
					fileMetadata.setName("TeacherAidePro (v3)");
					fileMetadata.setMimeType("application/vnd.google-apps.folder");
					com.google.api.services.drive.model.File file = mService.files().create(fileMetadata)
							.setFields("id")
							.execute();
					appFolderId = file.getId();
				}

				// Ensure Photos folder on Drive (Photos)

				pageToken = null;
				// The Photos query needs appFolderId, so it has to run after the app folder step
				// has found or created it.
				do {
					FileList result = mService.files().list()
							.setQ("name='Photos' and '" + appFolderId + "'" +
									" in parents and mimeType='application/vnd.google-apps.folder'")
							.setSpaces("drive")
							.setFields("nextPageToken, files(id, name)")
							.setPageToken(pageToken)
							.execute();
					for (com.google.api.services.drive.model.File file : result.getFiles()) {
						photosFolderId = file.getId();
						photosFolderFound = true;
					}
					pageToken = result.getNextPageToken();
				} while (pageToken != null);
				if (!photosFolderFound) {
					com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
					fileMetadata.setParents(Collections.singletonList(appFolderId));
					fileMetadata.setName("Photos");
					fileMetadata.setMimeType("application/vnd.google-apps.folder");
					com.google.api.services.drive.model.File file = mService.files().create(fileMetadata)
							.setFields("id")
							.execute();
					photosFolderId = file.getId();
				}

				// Check for and refresh cloud photos as needed

				for (i = 0; i < itemFilesLen; i++) {
					// The ".nomedia" marker, which keeps media scanners from indexing the folder,
					// is never uploaded.
					if (!itemFileNames[i].equals(".nomedia")) {
						photoFound = false;
						sizeMatch = false;
						pageToken = null;
						// Quotes and backslashes are escaped for the Drive query
						String queryName = itemFileNames[i].replace("\\", "\\\\").replace("'", "\\'");
						// Pages through every Drive file with this name in the Photos folder;
						// sizeMatch becomes true if any of them has the same byte count, and
						// fileId keeps the last match.
						do {
							FileList result = mService.files().list()
									.setQ("name='" + queryName + "' and '" + photosFolderId + "' in parents")
									.setSpaces("drive")
									.setFields("nextPageToken, files(id, name, size)")
									.setPageToken(pageToken)
									.execute();
							for (com.google.api.services.drive.model.File file : result.getFiles()) {
								fileId = file.getId();
								if (file.getSize() == itemFileSizes[i]) {
									sizeMatch = true;
								}
								photoFound = true;
							}
							pageToken = result.getNextPageToken();
						} while (pageToken != null);
						// For example, a local a.jpg of 2048 bytes against a Drive a.jpg of 1900
						// bytes is found but does not match, so the Drive copy is deleted and
						// replaced. A Drive copy of 2048 bytes matches, and nothing happens.
						if (photoFound && !sizeMatch) {
							mService.files().delete(fileId).execute();
							File fileContent = new File(getExternalFilesDir(null)
									+ "/Photos/" + itemFileNames[i]);
							// Every photo is uploaded with the image/jpeg MIME type, whatever its
							// extension.
							FileContent mediaContent = new FileContent("image/jpeg", fileContent);
							com.google.api.services.drive.model.File newFile = new com.google.api.services.drive.model.File();
							newFile.setName(itemFileNames[i]);
							newFile.setParents(Collections.singletonList(photosFolderId));
							mService.files().create(newFile, mediaContent)
									.setFields("id")
									.execute();
						}
						else if (!photoFound && !sizeMatch) {
							// No Drive file has this name, so the photo is uploaded as a new file
							// in the Photos subfolder.
							File fileContent = new File(getExternalFilesDir(null)
									+ "/Photos/" + itemFileNames[i]);
							FileContent mediaContent = new FileContent("image/jpeg", fileContent);
							com.google.api.services.drive.model.File newFile = new com.google.api.services.drive.model.File();
							newFile.setName(itemFileNames[i]);
							newFile.setParents(Collections.singletonList(photosFolderId));
							mService.files().create(newFile, mediaContent)
									.setFields("id")
									.execute();
						}
					}
				}
			} catch (IOException e) {
				errorMessage = e.toString();
				if (e instanceof UserRecoverableAuthIOException) {
					Intent intent = ((UserRecoverableAuthIOException)e).getIntent();
					startActivityForResult(intent, 1001);
				}
			}
			return null;
		}

		/**
		 * Only the spinner is dismissed; neither success nor errorMessage is shown to the user.
		 */
		public void onPostExecute(String result) {
			if (pd!=null){
				pd.dismiss();
			}
		}
	}

	public class DownloadDrivePhotosTask extends AsyncTask<String,String,String> {

		public ProgressDialog pd = new ProgressDialog(SettingsBackupRestore.this);
		public boolean appFolderFound = false, photosFolderFound = false;
		public String errorMessage = "", appFolderId = "",
				photosFolderId = "", currentLocalFileName;
		/**
		 * i is a task field, so the metadata loop and the per-file match loop in doInBackground
		 * share it.
		 */
		public int i;
		public long currentLocalFileSize;

		public void onPreExecute() {
			super.onPreExecute();

			pd.setMessage(getString(R.string.cloudPhotosDownload));
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.show();
		}

		/**
		 * Downloads each Drive photo that has no local file with the same name and byte count,
		 * after ensuring the app folder and its Photos subfolder the same way the upload task
		 * does.
		 */
		public String doInBackground(String... params) {
			// Collect local photo metadata

			File[] itemFiles = new File(getExternalFilesDir(null) + "/Photos").listFiles();
			int itemFilesLen = itemFiles.length;
			long[] itemFileSizes = new long[itemFilesLen];
			String[] itemFileNames = new String[itemFilesLen];
			for (i = 0; i < itemFilesLen; i++) {
				itemFileNames[i] = itemFiles[i].getName();
				itemFileSizes[i] = itemFiles[i].length();
			}

			try {

				// Get or create TeacherAidePro (v3) app folder on Drive

				String pageToken = null;
				do {
					FileList result = mService.files().list()
							.setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps" +
									".folder' and trashed = false")
							.setSpaces("drive")
							.setFields("nextPageToken, files(id, name)")
							.setPageToken(pageToken)
							.execute();
					for (com.google.api.services.drive.model.File file : result.getFiles()) {
						appFolderId = file.getId();
						appFolderFound = true;
					}
					pageToken = result.getNextPageToken();
				} while (pageToken != null);
				if (!appFolderFound) {
					com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
					fileMetadata.setParents(Collections.singletonList("root"));
					fileMetadata.setName("TeacherAidePro (v3)");
					fileMetadata.setMimeType("application/vnd.google-apps.folder");
					com.google.api.services.drive.model.File file = mService.files().create(fileMetadata)
							.setFields("id")
							.execute();
					appFolderId = file.getId();
				}

				// Get or create Photos folder on Drive

				pageToken = null;
				do {
					FileList result = mService.files().list()
							.setQ("name='Photos' and '" + appFolderId + "'" +
									" in parents and mimeType='application/vnd.google-apps.folder'")
							.setSpaces("drive")
							.setFields("nextPageToken, files(id, name)")
							.setPageToken(pageToken)
							.execute();
					for (com.google.api.services.drive.model.File file : result.getFiles()) {
						photosFolderId = file.getId();
						photosFolderFound = true;
					}
					pageToken = result.getNextPageToken();
				} while (pageToken != null);
				if (!photosFolderFound) {
					com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
					fileMetadata.setParents(Collections.singletonList(appFolderId));
					fileMetadata.setName("Photos");
					fileMetadata.setMimeType("application/vnd.google-apps.folder");
					com.google.api.services.drive.model.File file = mService.files().create(fileMetadata)
							.setFields("id")
							.execute();
					photosFolderId = file.getId();
				}

				// Download new files to device

				pageToken = null;
				// Lists every child of the Photos subfolder page by page, with ids, names and
				// sizes.
				do {
					FileList result = mService.files().list()
							.setQ("'" + photosFolderId + "' in parents")
							.setSpaces("drive")
							.setFields("nextPageToken, files(id, name, size)")
							.setPageToken(pageToken)
							.execute();
					for (com.google.api.services.drive.model.File file : result.getFiles()) {
						String cloudFileName = file.getName();
						Long cloudFileSize = file.getSize();
						boolean fileFound = false;
						// A Drive photo counts as present only when a local file matches both its
						// name and its byte count. For example, local b.jpg of 3000 bytes against
						// Drive b.jpg of 3100 bytes does not match, so b.jpg is downloaded and the
						// local copy is overwritten.
						for (i=0; i<itemFilesLen; i++) {
							currentLocalFileName = itemFileNames[i];
							currentLocalFileSize = itemFileSizes[i];
							if (currentLocalFileName.equals(cloudFileName)
									&& currentLocalFileSize == cloudFileSize) {
								fileFound = true;
							}
						}
						if (!fileFound) {
							File fileContentDownload = new File(getExternalFilesDir(null),
									"/Photos/" + cloudFileName);
							// The target path is canonicalised and must lie inside the local
							// Photos folder; a Drive name that resolves elsewhere, for example one
							// that contains "..", is skipped.
							if (isInsideFolder(new File(getExternalFilesDir(null), "Photos"),
									fileContentDownload)) {
								FileOutputStream fileOut = new FileOutputStream(fileContentDownload);
								mService.files().get(file.getId())
										.executeMediaAndDownloadTo(fileOut);
							}
						}
					}
					pageToken = result.getNextPageToken();
				} while (pageToken != null);
			} catch (IOException e) {
				errorMessage = e.toString();
				if (e instanceof UserRecoverableAuthIOException) {
					Intent intent = ((UserRecoverableAuthIOException)e).getIntent();
					startActivityForResult(intent, 1001);
				}
			}
			return null;
		}

		public void onPostExecute(String result) {
			if (pd!=null){
				pd.dismiss();
			}
		}
	}

	public class UploadSettingsToDriveTask extends AsyncTask<String,String,String> {

		public ProgressDialog pd = new ProgressDialog(SettingsBackupRestore.this);
		public boolean appFolderFound = false, settingsFolderFound = false, fileFound = false;
		public String fileId = "", errorMessage = "", appFolderId = "",
				settingsFolderId = "";

		public void onPreExecute() {
			super.onPreExecute();

			pd.setMessage(getString(R.string.uploadMessageDrive));
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.show();
		}

		/**
		 * Uploads the settings file that backupSettings has just written to the SettingsBackup
		 * folder. It ensures the app folder and its SettingsBackup subfolder, and any Drive file
		 * already holding the fixed name is deleted before the new upload.
		 */
		public String doInBackground(String... params) {
			String pageToken = null;
			try {

				// Ensure app folder on Drive (TeacherAidePro (v3))

				do {
					FileList result = mService.files().list()
							.setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps" +
									".folder' and trashed = false")
							.setSpaces("drive")
							.setFields("nextPageToken, files(id, name)")
							.setPageToken(pageToken)
							.execute();
					for (com.google.api.services.drive.model.File file : result.getFiles()) {
						appFolderId = file.getId();
						appFolderFound = true;
					}
					pageToken = result.getNextPageToken();
				} while (pageToken != null);
				if (!appFolderFound){
					com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
					fileMetadata.setParents(Collections.singletonList("root"));
					fileMetadata.setName("TeacherAidePro (v3)");
					fileMetadata.setMimeType("application/vnd.google-apps.folder");
					com.google.api.services.drive.model.File file = mService.files().create(fileMetadata)
							.setFields("id")
							.execute();
					appFolderId = file.getId();
				}

				// Ensure Settings folder on Drive (SettingsBackup)

				pageToken = null;
				do {
					FileList result = mService.files().list()
							.setQ("name='SettingsBackup' and '" + appFolderId + "'" +
									" in parents and mimeType='application/vnd.google-apps.folder'")
							.setSpaces("drive")
							.setFields("nextPageToken, files(id, name)")
							.setPageToken(pageToken)
							.execute();
					for (com.google.api.services.drive.model.File file : result.getFiles()) {
						settingsFolderId = file.getId();
						settingsFolderFound = true;
					}
					pageToken = result.getNextPageToken();
				} while (pageToken != null);
				if (!settingsFolderFound){
					com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
					fileMetadata.setParents(Collections.singletonList(appFolderId));
					fileMetadata.setName("SettingsBackup");
					fileMetadata.setMimeType("application/vnd.google-apps.folder");
					com.google.api.services.drive.model.File file = mService.files().create(fileMetadata)
							.setFields("id")
							.execute();
					settingsFolderId = file.getId();
				}

				// Check for and refresh settings file as needed

				pageToken = null;
				// Pages through the settings folder for the fixed settings file name; fileId keeps
				// the last match and fileFound records whether any was listed.
				do {
					FileList result = mService.files().list()
							.setQ("name='TAProSettingsUserBackup.txt' and '" + settingsFolderId + "' in parents")
							.setSpaces("drive")
							.setFields("nextPageToken, files(id, name)")
							.setPageToken(pageToken)
							.execute();
					for (com.google.api.services.drive.model.File file : result.getFiles()) {
						fileId = file.getId();
						fileFound = true;
					}
					pageToken = result.getNextPageToken();
				} while (pageToken != null);
				// The doubled slash collapses when java.io.File normalises the path, so this is
				// the same file that backupSettings exported.
				File fileContentUpload = new File(getExternalFilesDir(null)
						+ "//SettingsBackup/TAProSettingsUserBackup.txt");
				FileContent mediaContentUpload = new FileContent("text/plain", fileContentUpload);
				com.google.api.services.drive.model.File newFile = new com.google.api.services.drive.model.File();
				newFile.setName("TAProSettingsUserBackup.txt");
				newFile.setParents(Collections.singletonList(settingsFolderId));
				// A found file is deleted and then recreated rather than updated in place, so the
				// Drive copy gets a new id on each backup.
				if (fileFound) {
					mService.files().delete(fileId).execute();
					mService.files().create(newFile, mediaContentUpload)
							.setFields("id")
							.execute();
				}
				else {
					mService.files().create(newFile, mediaContentUpload)
							.setFields("id")
							.execute();
				}
			} catch (IOException e) {
				errorMessage = e.toString();
				if (e instanceof UserRecoverableAuthIOException) {
					Intent intent = ((UserRecoverableAuthIOException)e).getIntent();
					startActivityForResult(intent, 1001);
				}
			}
			return null;
		}

		/**
		 * Dismisses the spinner and then shows successMessage03.
		 */
		public void onPostExecute(String result) {
			if (pd!=null){
				pd.dismiss();
			}
			showMessage(getString(R.string.messageTitle), getString(R.string.successMessage03));
		}
	}

	public class DownloadDropboxPhotosTask extends AsyncTask<String,String,String> {

		public ProgressDialog pd = new ProgressDialog(SettingsBackupRestore.this);

		public void onPreExecute() {
			super.onPreExecute();

			pd.setMessage(getString(R.string.cloudPhotosDownloadDropbox));
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.show();
		}

		/**
		 * Lists the local Photos folder, lists the Dropbox /Photos folder, and downloads each
		 * remote entry that has no matching local entry in the name-and-size comparison below. The
		 * remote listing is read twice: first for its count, then for the names.
		 */
		public String doInBackground(String... params) {
			int i;
			boolean photoFound;

			// File system variables

			File[] itemFiles = new File(getExternalFilesDir(null) + "/Photos").listFiles();
			int itemFilesLen = itemFiles.length;
			long[] itemFileSizes = new long[itemFilesLen];
			String[] itemFileNames = new String[itemFilesLen];
			for (i = 0; i < itemFilesLen; i++) {
				itemFileNames[i] = itemFiles[i].getName();
				itemFileSizes[i] = itemFiles[i].length();
			}

			// Dropbox variables

			String remotePath = "/Photos/";
			// If the first listing fails, the count stays 0, so the arrays are empty and the
			// download loop does nothing.
			int remoteItemCount = 0;
			try {
				remoteItemCount = dropboxClient.files().listFolder("/Photos").getEntries().size();
			} catch (DbxException ignored) {
			}
			long[] remoteItemSizes = new long[remoteItemCount];
			String[] remoteItemNames = new String[remoteItemCount];
			try {
				ListFolderResult r = dropboxClient.files().listFolder("/Photos");
				for (i = 0; i < remoteItemCount; i++) {
					remoteItemNames[i] = r.getEntries().get(i).getName();
					remoteItemSizes[i] = r.getEntries().get(i).getName().length();
				}
			} catch (DbxException ignored) {
			}

			// Download Dropbox files as needed

			String filePath = getExternalFilesDir(null) + "/Photos/";
			for (i = 0; i < remoteItemCount; i++) {
				photoFound = false;
				int j;
				for (j = 0; j < itemFilesLen; j++) {
					if (itemFileNames[j].equals(remoteItemNames[i]) && itemFileSizes[j] ==
							remoteItemSizes[i]) {
						photoFound = true;
					}
				}
				if (!photoFound) {
					// The remote name is resolved against the local Photos folder, and anything
					// that lands outside it is skipped through continue.
					File localFileFound = new File(filePath, remoteItemNames[i]);
					if (!isInsideFolder(new File(filePath), localFileFound)) {
						continue;
					}
					// try-with-resources closes each output stream, and a failure on one photo is
					// swallowed, so the remaining photos are still tried.
					try (OutputStream outputStream = new FileOutputStream(localFileFound)) {
						dropboxClient.files().download(remotePath + remoteItemNames[i])
								.download(outputStream);
					} catch (DbxException | IOException ignored) {
					}
				}
			}
			return null;
		}

		public void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}
		}
	}

	public class UploadDropboxPhotosTask extends AsyncTask<String,String,String> {

		public ProgressDialog pd = new ProgressDialog(SettingsBackupRestore.this);

		public void onPreExecute() {
			super.onPreExecute();

			pd.setMessage(getString(R.string.cloudPhotosUploadDropbox));
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.show();
		}

		/**
		 * Mirrors the Dropbox download task in the other direction: each local photo without a
		 * matching remote entry is uploaded to /Photos under its own name.
		 */
		public String doInBackground(String... params) {
			int i;
			boolean photoFound;

			// File system variables

			File[] itemFiles = new File(getExternalFilesDir(null) + "/Photos").listFiles();
			int itemFilesLen = itemFiles.length;
			long[] itemFileSizes = new long[itemFilesLen];
			String[] itemFileNames = new String[itemFilesLen];
			for (i = 0; i < itemFilesLen; i++) {
				itemFileNames[i] = itemFiles[i].getName();
				itemFileSizes[i] = itemFiles[i].length();
			}

			// Dropbox variables

			String remotePath = "/Photos/";
			int remoteItemCount = 0;
			try {
				remoteItemCount = dropboxClient.files().listFolder("/Photos").getEntries().size();
			} catch (DbxException ignored) {
			}
			long[] remoteItemSizes = new long[remoteItemCount];
			String[] remoteItemNames = new String[remoteItemCount];
			try {
				ListFolderResult r = dropboxClient.files().listFolder("/Photos");
				for (i = 0; i < remoteItemCount; i++) {
					remoteItemNames[i] = r.getEntries().get(i).getName();
					remoteItemSizes[i] = r.getEntries().get(i).getName().length();
				}
			} catch (DbxException ignored) {
			}

			String filePath = getExternalFilesDir(null) + "/Photos/";

			// Upload device files to Dropbox as needed

			for (i = 0; i < itemFilesLen; i++) {
				photoFound = false;
				int j;
				for (j = 0; j < remoteItemCount; j++) {
					if (itemFileNames[i].equals(remoteItemNames[j]) &&
							itemFileSizes[i] == remoteItemSizes[j]) {
						photoFound = true;
					}
				}
				if (!photoFound) {
					File localFileFound = new File(filePath, itemFileNames[i]);
					try (InputStream inputStream = new FileInputStream(localFileFound)) {
						// OVERWRITE mode replaces any remote file already at the same path instead
						// of adding a renamed copy.
						dropboxClient.files().uploadBuilder(remotePath + itemFileNames[i])
								.withMode(WriteMode.OVERWRITE)
								.uploadAndFinish(inputStream);
					} catch (DbxException | IOException ignored) {
					}
				}
			}
			return null;
		}

		public void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}
		}
	}

	public class SyncFromDriveTask extends AsyncTask<String,String,String> {

		public ProgressDialog pd = new ProgressDialog(SettingsBackupRestore.this);
		/**
		 * Set in doInBackground when Drive holds the sync data file or the sync settings file.
		 */
		public boolean dataFound = false, settingsFound = false;

		public void onPreExecute() {
			super.onPreExecute();

			pd.setMessage(getString(R.string.cloudSyncDownload));
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.show();
		}

		/**
		 * Ensures the app folder and its Sync subfolder, then downloads the data file and the
		 * settings file that UploadSyncToDriveTask stores there, each under a local name in the
		 * CloudBackup folder; onPostExecute imports them.
		 */
		public String doInBackground(String... params) {
			String pageToken = null;
			boolean appFolderFound = false, syncFolderFound = false;
			String fileId, appFolderId = "", syncFolderId = "";
			fileId = "";
			try {

				// Get or create TeacherAidePro (v3) app folder on Drive

				do {
					FileList result1 = mService.files().list()
							.setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps" +
									".folder' and trashed = false")
							.setSpaces("drive")
							.setFields("nextPageToken, files(id, name)")
							.setPageToken(pageToken)
							.execute();
					for (com.google.api.services.drive.model.File file : result1.getFiles()) {
						appFolderId = file.getId();
						appFolderFound = true;
					}
					pageToken = result1.getNextPageToken();
				} while (pageToken != null);
				if (!appFolderFound){
					com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
					fileMetadata.setParents(Collections.singletonList("root"));
					fileMetadata.setName("TeacherAidePro (v3)");
					fileMetadata.setMimeType("application/vnd.google-apps.folder");
					com.google.api.services.drive.model.File file = mService.files().create(fileMetadata)
							.setFields("id")
							.execute();
					appFolderId = file.getId();
				}

				// Get or create Sync folder on Drive

				pageToken = null;
				do {
					FileList result2 = mService.files().list()
							.setQ("name='Sync' and '" + appFolderId + "'" +
									" in parents and mimeType='application/vnd.google-apps.folder'")
							.setSpaces("drive")
							.setFields("nextPageToken, files(id, name)")
							.setPageToken(pageToken)
							.execute();
					for (com.google.api.services.drive.model.File file : result2.getFiles()) {
						syncFolderId = file.getId();
						syncFolderFound = true;
					}
					pageToken = result2.getNextPageToken();
				} while (pageToken != null);
				if (!syncFolderFound){
					com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
					fileMetadata.setParents(Collections.singletonList(appFolderId));
					fileMetadata.setName("Sync");
					fileMetadata.setMimeType("application/vnd.google-apps.folder");
					com.google.api.services.drive.model.File file = mService.files().create(fileMetadata)
							.setFields("id")
							.execute();
					syncFolderId = file.getId();
				}

				// Download the SyncToDrive.txt file from the Sync folder if found on Drive

				String path = getExternalFilesDir(null) + "/CloudBackup/";
				File cloudFileName = new File(path + "DataFromDriveSync.txt");
				pageToken = null;
				do {
					// The name searched for is the one UploadSyncToDriveTask gives the exported
					// data, so a backup made on one device can be synced onto another.
					FileList result1 = mService.files().list()
							.setQ("name='SyncToDrive.txt' and '" + syncFolderId + "' in parents")
							.setSpaces("drive")
							.setFields("nextPageToken, files(id, name)")
							.setPageToken(pageToken)
							.execute();
					for (com.google.api.services.drive.model.File file : result1.getFiles()) {
						fileId = file.getId();
						dataFound = true;
					}
					pageToken = result1.getNextPageToken();
				} while (pageToken != null);
				// The data file is downloaded only when Drive listed it, with fileId from the last
				// match.
				if (dataFound){
					FileOutputStream fileOut = new FileOutputStream(cloudFileName);
					mService.files().get(fileId).executeMediaAndDownloadTo(fileOut);
				}

				// Download the Settings.txt file from the Sync folder if found on Drive

				cloudFileName = new File(path + "SettingsFromDriveSync.txt");
				pageToken = null;
				do {
					FileList result1 = mService.files().list()
							.setQ("name='Settings.txt' and '" + syncFolderId + "' in parents")
							.setSpaces("drive")
							.setFields("nextPageToken, files(id, name)")
							.setPageToken(pageToken)
							.execute();
					for (com.google.api.services.drive.model.File file : result1.getFiles()) {
						fileId = file.getId();
						settingsFound = true;
					}
					pageToken = result1.getNextPageToken();
				} while (pageToken != null);
				if (settingsFound){
					FileOutputStream fileOut = new FileOutputStream(cloudFileName);
					mService.files().get(fileId).executeMediaAndDownloadTo(fileOut);
				}
			} catch (IOException e) {
				if (e instanceof UserRecoverableAuthIOException) {
					Intent intent = ((UserRecoverableAuthIOException)e).getIntent();
					startActivityForResult(intent, 1001);
				}
			}
			return null;
		}

		/**
		 * Imports only when both downloaded files exist: the data first, into currentYear through
		 * BackupManager, and then the settings through SettingsFileManager. The year names are
		 * reread from prefs so the heading shows the name after the import.
		 */
		public void onPostExecute(String result) {

			// Refresh current year from Drive data backup file if present

			String path = getExternalFilesDir(null) + "/CloudBackup/DataFromDriveSync.txt";
			File fileCheck = new File(path);
			String settingsPath = getExternalFilesDir(null) + "/CloudBackup/SettingsFromDriveSync.txt";
			File settingsFileCheck = new File(settingsPath);
			if (fileCheck.exists() && settingsFileCheck.exists()) {
				new BackupManager().importBackup(SettingsBackupRestore.this,
						path, currentYear, deviceType);
				loadYearNames();
				yearView.setText(yearNames[currentYear]);

				// Refresh settings from Drive settings backup file

				new SettingsFileManager().loadSettingsFile(settingsPath, SettingsBackupRestore.this,
						deviceType);

				// Delete sync files from device

				fileCheck.delete();
				// Removing both downloads means a later sync that fetches nothing finds no
				// leftover files and falls through to syncMessage02.
				fileCheck = new File(settingsPath);
				fileCheck.delete();
				showMessage(getString(R.string.messageTitle), yearNames[currentYear] +
						" " + getString(R.string.successMessage01));
			}
			else {
				// A missing data file or settings file shows syncMessage02, and nothing is
				// imported.
				showMessage(getString(R.string.messageTitle), getString(R.string.syncMessage02));
			}
			if (pd != null) {
				pd.dismiss();
			}
		}
	}

	public class UploadSyncToDriveTask extends AsyncTask<String,String,String> {

		public ProgressDialog pd = new ProgressDialog(SettingsBackupRestore.this);
		public boolean appFolderFound = false, syncFolderFound = false, dataFileFound = false,
				settingsFileFound = false;
		/**
		 * fileId is reused for the data file and then the settings file; fileToDelete is used only
		 * in onPostExecute.
		 */
		public String fileId, appFolderId = "", syncFolderId = "";
		public File fileToDelete;

		public void onPreExecute() {
			super.onPreExecute();

			pd.setMessage(getString(R.string.cloudSyncUpload));
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.show();
		}

		/**
		 * Uploads the two files that showCloudBackupDialog exported to the CloudBackup folder,
		 * after ensuring the app folder and its Sync subfolder. The data file goes up as
		 * SyncToDrive.txt and the settings file as Settings.txt, the names SyncFromDriveTask looks
		 * for.
		 */
		public String doInBackground(String... params) {
			fileId = "";
			String pageToken = null;
			try {

				// Get or create app folder on Drive (TeacherAidePro (v3))

				do {
					FileList result = mService.files().list()
							.setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps" +
									".folder' and trashed = false")
							.setSpaces("drive")
							.setFields("nextPageToken, files(id, name)")
							.setPageToken(pageToken)
							.execute();
					for (com.google.api.services.drive.model.File file : result.getFiles()) {
						appFolderId = file.getId();
						appFolderFound = true;
					}
					pageToken = result.getNextPageToken();
				} while (pageToken != null);
				if (!appFolderFound){
					com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
					fileMetadata.setParents(Collections.singletonList("root"));
					fileMetadata.setName("TeacherAidePro (v3)");
					fileMetadata.setMimeType("application/vnd.google-apps.folder");
					com.google.api.services.drive.model.File file = mService.files().create(fileMetadata)
							.setFields("id")
							.execute();
					appFolderId = file.getId();
				}

				// Get or create Sync folder on Drive (Sync)

				pageToken = null;
				do {
					FileList result = mService.files().list()
							.setQ("name='Sync' and '" + appFolderId + "'" +
									" in parents and mimeType='application/vnd.google-apps.folder'")
							.setSpaces("drive")
							.setFields("nextPageToken, files(id, name)")
							.setPageToken(pageToken)
							.execute();
					for (com.google.api.services.drive.model.File file : result.getFiles()) {
						syncFolderId = file.getId();
						syncFolderFound = true;
					}
					pageToken = result.getNextPageToken();
				} while (pageToken != null);
				if (!syncFolderFound){
					com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
					fileMetadata.setParents(Collections.singletonList(appFolderId));
					fileMetadata.setName("Sync");
					fileMetadata.setMimeType("application/vnd.google-apps.folder");
					com.google.api.services.drive.model.File file = mService.files().create(fileMetadata)
							.setFields("id")
							.execute();
					syncFolderId = file.getId();
				}

				// Upload data file to Sync folder on Drive

				String path = getExternalFilesDir(null) + "/CloudBackup/";
				pageToken = null;
				// This local file exists only if showCloudBackupDialog exported it before starting
				// this task.
				File cloudFileName = new File(path + "BackupDataForCloudSync.txt");
				do {
					FileList result = mService.files().list()
							.setQ("name='SyncToDrive.txt' and '" + syncFolderId + "' in parents")
							.setSpaces("drive")
							.setFields("nextPageToken, files(id, name)")
							.setPageToken(pageToken)
							.execute();
					for (com.google.api.services.drive.model.File file : result.getFiles()) {
						fileId = file.getId();
						dataFileFound = true;
					}
					pageToken = result.getNextPageToken();
				} while (pageToken != null);
				FileContent mediaContentUpload = new FileContent("text/plain", cloudFileName);
				com.google.api.services.drive.model.File newFile = new com.google.api.services.drive.model.File();
				newFile.setName("SyncToDrive.txt");
				newFile.setParents(Collections.singletonList(syncFolderId));
				// An existing sync file is deleted and then recreated, so the Sync folder holds
				// one current copy under each name.
				if (dataFileFound) {
					mService.files().delete(fileId).execute();
					mService.files().create(newFile, mediaContentUpload)
							.setFields("id")
							.execute();
				}
				else {
					mService.files().create(newFile, mediaContentUpload)
							.setFields("id")
							.execute();
				}

				// Upload settings file to Sync folder on Drive

				cloudFileName = new File(path + "BackupSettingsForCloudSync.txt");
				pageToken = null;
				do {
					FileList result = mService.files().list()
							.setQ("name='Settings.txt' and '" + syncFolderId + "' in parents")
							.setSpaces("drive")
							.setFields("nextPageToken, files(id, name)")
							.setPageToken(pageToken)
							.execute();
					for (com.google.api.services.drive.model.File file : result.getFiles()) {
						fileId = file.getId();
						settingsFileFound = true;
					}
					pageToken = result.getNextPageToken();
				} while (pageToken != null);
				mediaContentUpload = new FileContent("text/plain", cloudFileName);
				newFile = new com.google.api.services.drive.model.File();
				newFile.setName("Settings.txt");
				newFile.setParents(Collections.singletonList(syncFolderId));
				if (settingsFileFound) {
					mService.files().delete(fileId).execute();
					mService.files().create(newFile, mediaContentUpload)
							.setFields("id")
							.execute();
				}
				else {
					mService.files().create(newFile, mediaContentUpload)
							.setFields("id")
							.execute();
				}
			} catch(IOException e){
				if (e instanceof UserRecoverableAuthIOException) {
					Intent intent = ((UserRecoverableAuthIOException)e).getIntent();
					startActivityForResult(intent, 1001);
				}
			}
			return null;
		}

		/**
		 * Shows the backup message and removes both local export files, so the next cloud backup
		 * starts from a fresh export.
		 */
		public void onPostExecute(String result) {

			// Confirm success and delete sync files from device

			showMessage(getString(R.string.messageTitle), yearNames[currentYear] +
					" " + getString(R.string.messageTitle01));
			String path = getExternalFilesDir(null) + "/CloudBackup/";
			fileToDelete = new File(path + "BackupDataForCloudSync.txt");
			fileToDelete.delete();
			fileToDelete = new File(path + "BackupSettingsForCloudSync.txt");
			fileToDelete.delete();
			if (pd != null) {
				pd.dismiss();
			}
		}
	}

	public class SyncFromDropboxTask extends AsyncTask<String,String,String> {

		public ProgressDialog pd = new ProgressDialog(SettingsBackupRestore.this);
		/**
		 * Both flags start true and are set to false when their download throws; onPostExecute
		 * imports only if both are still true.
		 */
		public boolean dataOk = true, settingsOk = true;

		public void onPreExecute() {
			super.onPreExecute();

			pd.setMessage(getString(R.string.cloudSyncDownloadDropbox));
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.show();
		}

		/**
		 * Downloads /Sync/Settings.txt and /Sync/SyncToDropbox.txt, the paths
		 * UploadSyncToDropboxTask writes, into two files at the root of the app's external files
		 * directory.
		 */
		public String doInBackground(String... params) {

			/* Download Dropbox settings sync file */

			File localFileFound = new File(getExternalFilesDir(null) + "/SettingsFromDropboxSync.txt");
			try {
				FileOutputStream outputStream = new FileOutputStream(localFileFound);
				dropboxClient.files().download("/Sync/Settings.txt").download(outputStream);
			} catch (DbxException | IOException e) {
				settingsOk = false;
			}

			/* Download Dropbox data sync file */

			localFileFound = new File(getExternalFilesDir(null) + "/DataFromDropboxSync.txt");
			try {
				FileOutputStream outputStream = new FileOutputStream(localFileFound);
				dropboxClient.files().download("/Sync/SyncToDropbox.txt").download(outputStream);
			} catch (DbxException | IOException e) {
				dataOk = false;
			}
			return null;
		}

		public void onPostExecute(String result) {

			String path = getExternalFilesDir(null) + "/DataFromDropboxSync.txt";
			File fileCheck = new File(path);
			String settingsPath = getExternalFilesDir(null) + "/SettingsFromDropboxSync.txt";
			File settingsFileCheck = new File(settingsPath);
			// All four conditions must hold. Unlike the Drive sync, the settings are loaded before
			// the data is imported here.
			if (fileCheck.exists() && settingsFileCheck.exists() && dataOk && settingsOk) {
				new SettingsFileManager().loadSettingsFile(settingsPath, SettingsBackupRestore.this,
						deviceType);
				new BackupManager().importBackup(SettingsBackupRestore.this,
						path, currentYear, deviceType);
				loadYearNames();
				yearView.setText(yearNames[currentYear]);

				// Delete sync files from device

				fileCheck.delete();
				fileCheck = new File(settingsPath);
				fileCheck.delete();
				showMessage(getString(R.string.messageTitle), yearNames[currentYear] +
						" " + getString(R.string.successMessage02));
			}
			else {
				showMessage(getString(R.string.messageTitle), getString(R.string.syncMessage02));
			}
			if (pd!=null) {
				pd.dismiss();
			}
		}
	}

	public class UploadSyncToDropboxTask extends AsyncTask<String,String,String> {

		public ProgressDialog pd = new ProgressDialog(SettingsBackupRestore.this);
		public File cloudFile;

		public void onPreExecute() {
			super.onPreExecute();

			pd.setMessage(getString(R.string.cloudSyncUploadDropbox));
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.show();
		}

		/**
		 * Uploads the two CloudBackup export files to fixed paths under /Sync with OVERWRITE, so
		 * each backup replaces the previous one, and SyncFromDropboxTask reads from the same
		 * paths.
		 */
		public String doInBackground(String... params) {

			/* Upload Dropbox data sync file */

			String path = getExternalFilesDir(null) + "/CloudBackup/";
			File dataFile = new File(path + "BackupDataForCloudSync.txt");
			try (InputStream inputStream = new FileInputStream(dataFile)) {
				dropboxClient.files().uploadBuilder("/Sync/SyncToDropbox.txt")
						.withMode(WriteMode.OVERWRITE)
						.uploadAndFinish(inputStream);
			} catch (DbxException | IOException e) {
			}

			/* Upload Dropbox settings sync file */

			File settingsFile = new File(path + "BackupSettingsForCloudSync.txt");
			try (InputStream inputStream = new FileInputStream(settingsFile)) {
				dropboxClient.files().uploadBuilder("/Sync/Settings.txt")
						.withMode(WriteMode.OVERWRITE)
						.uploadAndFinish(inputStream);
			} catch (DbxException | IOException e) {
			}
			return null;
		}

		/**
		 * Shows the backup message and removes both local export files, as the Drive variant does.
		 */
		public void onPostExecute(String result) {
			showMessage(getString(R.string.messageTitle), yearNames[currentYear] +
					" " + getString(R.string.messageTitle01));
			String path = getExternalFilesDir(null) + "/CloudBackup/";
			cloudFile = new File(path + "BackupDataForCloudSync.txt");
			cloudFile.delete();
			cloudFile = new File(path + "BackupSettingsForCloudSync.txt");
			cloudFile.delete();
			if (pd != null) {
				pd.dismiss();
			}
		}
	}

	public class DropboxAccountTask extends AsyncTask<String,String,String> {

		/**
		 * loggedIn decides the label in onPostExecute; accountEmail holds the address that is
		 * shown.
		 */
		public boolean loggedIn;
		public String accountEmail = "";

		public void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Reads the current Dropbox account with the saved credential. On a DbxException, it
		 * refreshes the credential, saves its serialized form under "dropboxCredential" (the key
		 * onResume reads), rebuilds the client and tries once more; a second failure leaves
		 * loggedIn false.
		 */
		public String doInBackground(String... params) {
			try {
				String userAccount=dropboxClient.users().getCurrentAccount().getAccountId();
				accountEmail = dropboxClient.users().getCurrentAccount().getEmail();
				// In the Google market, the purchases SDK user is switched to the Dropbox account
				// id only when it differs from the current app user id, so repeated visits do not
				// log in again.
				if (market.equals("Google")) {
					if (!Purchases.getSharedInstance().getAppUserID().equals(userAccount)) {
						Purchases.getSharedInstance().logIn(userAccount);
					}
				}
				loggedIn = true;
			} catch (DbxException ex) {
				accountEmail = getString(R.string.errorLabel);
				try {
					DbxRequestConfig requestConfig = CloudHosts.dropboxConfig("TeacherAide3");
					dropboxCredential.refresh(requestConfig);
					// commit writes synchronously on this background thread, so the next onResume
					// reads the refreshed credential.
					prefsEditor.putString("dropboxCredential", dropboxCredential.toString());
					prefsEditor.commit();
					dropboxClient = new DbxClientV2(requestConfig, dropboxCredential);
					try {
						String userAccount=dropboxClient.users().getCurrentAccount().getAccountId();
						accountEmail = dropboxClient.users().getCurrentAccount().getEmail();
						if (market.equals("Google")) {
							if (!Purchases.getSharedInstance().getAppUserID().equals(userAccount)) {
								Purchases.getSharedInstance().logIn(userAccount);
							}
						}
						loggedIn = true;
					} catch (DbxException ignored) {
						loggedIn = false;
					}
				} catch (DbxException e) {
					loggedIn = false;
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * On success, the label shows the account email under a logged-in prefix; otherwise it
		 * shows the retry prompt.
		 */
		public void onPostExecute(String result) {
			if (loggedIn) {
				accountLabel.setText(getString(R.string.cloudLoggedInLabel02) + "\n  " + accountEmail);
			}
			else {
				accountLabel.setText(getString(R.string.dbLoginRetryLabel));
			}
		}
	}

	// Photo backup/restore methods

	public void showPhotoBackupDialog()
	{
		// The message follows Dropbox when a credential is saved, but the confirm button below
		// starts an upload for each linked service, so both run when both are linked.
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
		builder.setTitle(getString(R.string.photoBackupTitle));
		if (dropboxToken != null) {
			builder.setMessage(getString(R.string.dropboxNowMessage));
		}
		else {
			builder.setMessage(getString(R.string.driveNowMessage));
		}
		builder.setPositiveButton(getString(R.string.photoBackupButton), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dropboxToken != null) {
					new UploadDropboxPhotosTask().execute("hi", null, null);
				}
				if (credential.getSelectedAccount() != null) {
					new UploadDrivePhotosTask().execute("hi", null, null);
				}
			}
		});
		builder.setNegativeButton(getString(R.string.alertNeutralButton), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * Confirming starts the Dropbox photo download when a Dropbox credential is saved and the
	 * Drive photo download when a Drive account is selected, or both when both are linked.
	 */
	public void showPhotoRestoreDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
		builder.setTitle(getString(R.string.backupTitleLabel05));
		builder.setPositiveButton(getString(R.string.backupTitleLabel05), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dropboxToken != null) {
					new DownloadDropboxPhotosTask().execute("hi", null, null);
				}
				if (credential.getSelectedAccount() != null) {
					new DownloadDrivePhotosTask().execute("hi", null, null);
				}
			}
		});
		builder.setNegativeButton(getString(R.string.alertNeutralButton), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * Row 0 opens the delete dialog for the UserBackup folder and row 1 opens it for AutoBackup.
	 */
	public void showBackupFolderDialog() {
		String[] items={getString(R.string.folderTitle01), getString(R.string.folderTitle02)};
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(SettingsBackupRestore.this);
		builderSingle.setTitle(getString(R.string.fileMenuSingle));
		builderSingle.setItems(items, new OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == 0) {
					showFileDeleteDialog("UserBackup");
				}
				if (which == 1) {
					showFileDeleteDialog("AutoBackup");
				}
			}
		});
		AlertDialog backupMenu = builderSingle.create();
		backupMenu.show();
	}

	/**
	 * Dropbox takes precedence over Drive in this dialog; the device entry is always offered.
	 * Clicks are matched on the label text rather than on the index, because the list has one or
	 * two rows depending on the linked account.
	 */
	public void showSettingsRestoreSourceDialog() {
		String[] items;
		if (dropboxToken != null) {
			items = new String[]{ getString(R.string.sourceLabel01), getString(R.string.sourceLabel03)};
		}
		else {
			if (credential.getSelectedAccount() != null) {
				items = new String[]{getString(R.string.sourceLabel01), getString(R.string.sourceLabel02)};
			} else {
				items = new String[]{getString(R.string.sourceLabel01)};
			}
		}
		AlertDialog.Builder sDialog = new AlertDialog.Builder(SettingsBackupRestore.this);
		sDialog.setTitle(getString(R.string.mainTitleLabel10));
		sDialog.setItems(items, new OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (items[which].equals(getString(R.string.sourceLabel01))) {
					showSettingsFileDialog("SettingsBackup");
				}
				if (items[which].equals(getString(R.string.sourceLabel03))) {
					new ListDropboxSettingsTask().execute("hi", null, null);
				}
				if (items[which].equals(getString(R.string.sourceLabel02))) {
					new ListDriveSettingsTask().execute("hi", null, null);
				}
			}
		});
		AlertDialog mainSettingsMenu = sDialog.create();
		mainSettingsMenu.show();
	}

	/**
	 * source is "Device", "Dropbox" or anything else for Drive. For a cloud source, the matching
	 * kind field is set before its list task starts, because the task reads that field to pick the
	 * folder.
	 */
	public void chooseBackupKind(final String source) {
		final String[] items = {getString(R.string.userBackupLabel), getString(R.string.autoBackupLabel)};
		AlertDialog.Builder kindDialog = new AlertDialog.Builder(SettingsBackupRestore.this);
		kindDialog.setTitle(getString(R.string.backupTypeTitle));
		kindDialog.setItems(items, new OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (items[which].equals(getString(R.string.userBackupLabel))) {
					if (source.equals("Device")) {
						showFileRestoreDialog("UserBackup");
					}
					else if (source.equals("Dropbox")) {
						dropboxBackupKind = "userBackup";
						new DropboxBackupList().execute("hi", null, null);
					}
					else {
						driveBackupKind = "userBackup";
						new ListDriveBackupsTask().execute("hi", null, null);
					}
				}
				if (items[which].equals(getString(R.string.autoBackupLabel))) {
					if (source.equals("Device")) {
						showFileRestoreDialog("AutoBackup");
					}
					else if (source.equals("Dropbox")) {
						dropboxBackupKind = "autoBackup";
						new DropboxBackupList().execute("hi", null, null);
					}
					else {
						driveBackupKind = "autoBackup";
						new ListDriveBackupsTask().execute("hi", null, null);
					}
				}
			}
		});
		AlertDialog kindMenu = kindDialog.create();
		kindMenu.show();
	}

	/**
	 * Drive is checked before Dropbox here, which is the opposite of the settings dialog. The
	 * import entry is offered in every case, and clicks are matched on label text because the list
	 * length varies.
	 */
	public void showRestoreSourceDialog() {
		String[] items;
		if (credential.getSelectedAccount() != null) {
			items = new String[]{getString(R.string.restoreSourceDevice), getString(R.string.restoreSourceDrive), getString(R.string.importData)};
		}
		else {
			if (dropboxToken != null) {
				items = new String[]{getString(R.string.restoreSourceDevice), getString(R.string.restoreSourceDropbox), getString(R.string.importData)};
			} else {
				items = new String[]{getString(R.string.restoreSourceDevice), getString(R.string.importData)};
			}
		}
		AlertDialog.Builder sourceDialog = new AlertDialog.Builder(SettingsBackupRestore.this);
		sourceDialog.setTitle(getString(R.string.restoreSourceTitle));
		sourceDialog.setItems(items, new OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (items[which].equals(getString(R.string.restoreSourceDevice))) {
					chooseBackupKind("Device");
				}
				if (items[which].equals(getString(R.string.restoreSourceDropbox))) {
					chooseBackupKind("Dropbox");
				}
				if (items[which].equals(getString(R.string.restoreSourceDrive))) {
					chooseBackupKind("Drive");
				}
				// A version-2 backup is read by its own screen.
				if (items[which].equals(getString(R.string.importData))) {
					Intent intent = new Intent(SettingsBackupRestore.this, ImportFromVersion2.class);
					intent.putExtra("scale", density);
					intent.putExtra("currentYear", currentYear);
					intent.putExtra("deviceType", deviceType);
					intent.putExtra("darkMode", (getResources().getConfiguration().uiMode
							& Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
					startActivity(intent);
				}
			}
		});
		AlertDialog sourceMenu = sourceDialog.create();
		sourceMenu.show();
	}

	/**
	 * Lists UserBackup newest first under a "new backup" entry; picking an existing name
	 * re-exports the current year over that file and uploads it. A missing folder is treated as
	 * empty.
	 */
	public void showBackupFileDialog() {
		File[] files = new File(getExternalFilesDir(null) + "/UserBackup").listFiles();
		if (files == null) {
			files = new File[0];
		}
		int x = files.length;
		int i;
		String[] names = new String[x];
		Long[] dates = new Long[x];
		for (i = 0; i < files.length; i++)
		{
			names[i] = files[i].getName();
			dates[i] = files[i].lastModified();
		}
		// Bubble sort on lastModified, newest first, with names moved in step. For example, dates
		// [5, 9, 7] become [9, 5, 7] and then [9, 7, 5] in the first pass, and the second pass
		// swaps nothing, which ends the loop.
		boolean swapped = true;
		while (swapped==true)
		{
			swapped=false;
			for (i=0;i<x-1;i++)
			{
				if (dates[i]<dates[i+1])
				{
					String arrayString=names[i];
					names[i]=names[i+1];
					names[i+1]=arrayString;
					long arrayLong=dates[i];
					dates[i]=dates[i+1];
					dates[i+1]=arrayLong;
					swapped=true;
				}
			}
		}

		// First entry creates a new backup, the rest overwrite an existing one

		final String[] items = new String[x + 1];
		items[0] = getString(R.string.newBackupLabel);
		for (i = 0; i < files.length; i++)
		{
			items[i + 1] = names[i];
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
		builder.setTitle(getString(R.string.backupFileTitle));
		builder.setItems(items, new OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == 0) {
					promptBackupFileName();
				}
				else {
					// If the export to the existing path fails, the handler returns before any
					// upload starts.
					if (!new BackupManager().exportBackup(SettingsBackupRestore.this,
							getExternalFilesDir(null) + "/UserBackup/" + items[which], deviceType))
						return;
					// returnBoolean records whether any cloud upload started; with no linked
					// account, only deviceFile02 is shown.
					boolean returnBoolean = false;
					if (dropboxToken != null) {
						selectedFileName = items[which];
						new UploadBackupToDropboxTask().execute("hi", null, null);
						returnBoolean = true;
					}
					if (credential.getSelectedAccount() != null) {
						selectedFileName = items[which];
						new UploadBackupToDriveTask().execute("hi", null, null);
						returnBoolean = true;
					}
					if (!returnBoolean) {
						showMessage(getString(R.string.messageTitle), getString(R.string.deviceFile02));
					}
				}
			}
		});
		AlertDialog backupDialog = builder.create();
		backupDialog.show();
	}

	/**
	 * The confirm button starts the download for each linked service, so both imports run when
	 * both are linked; the dialog title changes only for Dropbox.
	 */
	public void showSyncDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
		if (dropboxToken != null) {
			builder.setTitle(getString(R.string.syncTitleDropbox));
			builder.setMessage(yearNames[currentYear] + " " + getString(R.string.syncMessage03));
		}
		else {
			builder.setTitle(getString(R.string.syncTitle));
			builder.setMessage(yearNames[currentYear] + " " + getString(R.string.syncMessage03));
		}
		builder.setPositiveButton("Sync", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dropboxToken != null) {
					new SyncFromDropboxTask().execute("hi", null, null);
				}
				if (credential.getSelectedAccount() != null) {
					new SyncFromDriveTask().execute("hi", null, null);
				}
			}
		});
		builder.setNegativeButton(getString(R.string.alertNeutralButton), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * The data export must succeed before anything else happens; the settings export and the
	 * uploads run only after it. The upload tasks read both CloudBackup files and delete them once
	 * done.
	 */
	public void showCloudBackupDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
		if (dropboxToken != null) {
			builder.setTitle(getString(R.string.backupNowTitleDropbox));
			builder.setMessage(yearNames[currentYear] + " " + getString(R.string.backupMessageDropbox));
		}
		else {
			builder.setTitle(getString(R.string.backupNowTitle));
			builder.setMessage(yearNames[currentYear] + " " + getString(R.string.backupMessage));
		}
		builder.setPositiveButton(getString(R.string.backupNowTitleShort), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!new BackupManager().exportBackup(SettingsBackupRestore.this, getExternalFilesDir(null)
						+ "/CloudBackup/BackupDataForCloudSync.txt", deviceType))
					return;
				new SettingsFileManager().exportSettingsFile(SettingsBackupRestore.this, getExternalFilesDir(null)
				+ "/CloudBackup/BackupSettingsForCloudSync.txt", deviceType);
				if (dropboxToken != null) {
					new UploadSyncToDropboxTask().execute("hi", null, null);
				}
				if (credential.getSelectedAccount() != null) {
					new UploadSyncToDriveTask().execute("hi", null, null);
				}
			}
		});
		builder.setNegativeButton(getString(R.string.alertNeutralButton), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * Appending the separator before the prefix test means a sibling such as PhotosOld/a.jpg does
	 * not match Photos/. A path like Photos/../x canonicalises outside the folder and returns
	 * false, and a canonicalisation failure also returns false.
	 */
	private boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Year names are stored as one comma-separated string with empty first and last fields, so
	 * slots 1 to 3 are the names. The default " ,Year 1,Year 2,Year 3, " splits into five parts,
	 * giving "Year 1", "Year 2" and "Year 3"; a stored "*!" stands for a comma inside a name, so
	 * "A*!B" becomes "A,B".
	 */
	public void loadYearNames()
	{
		String[] tempArray;
		String names = prefs.getString("yearNames", " ," + getString(R.string.yearLabel) +
				" 1," + getString(R.string.yearLabel) + " 2," + getString(R.string.yearLabel) +
				" 3, ");
		tempArray = names.split(",");
		yearNames[0] = tempArray[1].replace("*!", ",");
		yearNames[1] = tempArray[2].replace("*!", ",");
		yearNames[2] = tempArray[3].replace("*!", ",");
	}

	/**
	 * Only the first driveItemCount names are copied, because the shared arrays have capacity
	 * slots with stale entries past the count; the chosen row indexes the same arrays to get the
	 * file id.
	 */
	public void showDriveBackupChooser() {
		String[] tempArray = new String[driveItemCount];
		int i;
		for (i=0; i<driveItemCount; i++) {
			tempArray[i] = driveNames[i];
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.mainTitleLabel05));
		builder.setItems(tempArray, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selectedDriveName = driveNames[which];
				selectedDriveId = driveIds[which];
				new DownloadDriveBackupTask().execute("hi", null, null);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Records the chosen row in selectedIndex; DownloadDropboxBackupTask reads dropboxPaths at
	 * that index.
	 */
	public void showDropboxBackupChooser() {
		String[] tempArray = new String[entryCount];
		int i;
		for (i=0; i<entryCount; i++) {
			tempArray[i] = dropboxNames[i];
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.mainTitleLabel05));
		builder.setItems(tempArray, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selectedIndex = which;
				new DownloadDropboxBackupTask().execute("hi", null, null);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Works like the Drive backup chooser over the same shared arrays, but starts the settings
	 * download for the chosen id.
	 */
	public void showDriveSettingsChooser() {
		String[] tempArray = new String[driveItemCount];
		int i;
		for (i=0; i<driveItemCount; i++) {
			tempArray[i] = driveNames[i];
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.mainTitleLabel05));
		builder.setItems(tempArray, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selectedDriveName = driveNames[which];
				selectedDriveId = driveIds[which];
				new DownloadDriveSettingsTask().execute("hi", null, null);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Works like the Dropbox backup chooser, but starts the settings download for the chosen path.
	 */
	public void showDropboxSettingsChooser() {
		String[] tempArray = new String[entryCount];
		int i;
		for (i=0; i<entryCount; i++) {
			tempArray[i] = dropboxNames[i];
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.mainTitleLabel05));
		builder.setItems(tempArray, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selectedIndex = which;
				new DownloadDropboxSettingsTask().execute("hi", null, null);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Asks for a backup file name and saves the current year under UserBackup. The positive button
	 * saves and uploads; the neutral button also shares the file, either straight away or after
	 * the upload.
	 */
	public void promptBackupFileName() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final LinearLayout inputLayout = new LinearLayout(this);
		inputLayout.setPadding(paddingUnit * 3, paddingUnit, paddingUnit * 3, paddingUnit);
		final EditText userInput = new EditText(this);
		userInput.setHint(getString(R.string.fileNameHint));
		userInput.setWidth((int)(200 * density));
		userInput.setInputType(InputType.TYPE_CLASS_TEXT|
				InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		inputLayout.addView(userInput);
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is forced open for the name field, so each of the three buttons hides it
		// again on the way out.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,1);
		builder.setTitle(getString(R.string.fileNameTitle));
		builder.setView(inputLayout);
		builder.setPositiveButton(getString(R.string.backupTitleLabel02),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Characters that file systems reject, namely \ / ? : " * > < and |,
						// become "-" and ".txt" is appended, so "Term 1/2" is saved as "Term
						// 1-2.txt".
						String fileName = userInput.getText().toString().replaceAll("[\\\\/?:\"*><|]", "-") + ".txt";
						// A backup that could not be written is neither uploaded nor reported saved.
						if (!saveUserBackup(fileName))
							return;
						// false tells the upload tasks' onPostExecute to show a message instead of
						// opening the share chooser.
						shareAfterSave = false;
						boolean returnBoolean = false;
						if (dropboxToken != null) {
							selectedFileName = fileName;
							new UploadBackupToDropboxTask().execute("hi", null, null);
							returnBoolean = true;
						}
						// Both uploads start when both services are linked, and both read
						// selectedFileName.
						if (credential.getSelectedAccount() != null) {
							selectedFileName = fileName;
							new UploadBackupToDriveTask().execute("hi", null, null);
							returnBoolean = true;
						}
						if (!returnBoolean) {
						showMessage(getString(R.string.messageTitle),
								getString(R.string.deviceFile));
						}
						InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
					}
				});
		builder.setNeutralButton(getString(R.string.backupTitleLabel03), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The name is sanitised the same way as for the positive button.
				String fileName = userInput.getText().toString().replaceAll("[\\\\/?:\"*><|]", "-") + ".txt";
				if (!saveUserBackup(fileName))
					return;
				// true makes the upload task open the share chooser after its upload finishes.
				shareAfterSave = true;
				boolean returnBoolean = false;
				if (dropboxToken != null) {
					selectedFileName = fileName;
					new UploadBackupToDropboxTask().execute("hi", null, null);
					returnBoolean = true;
				}
				if (credential.getSelectedAccount() != null) {
					selectedFileName = fileName;
					new UploadBackupToDriveTask().execute("hi", null, null);
					returnBoolean = true;
				}
				// With no linked account, the file is shared immediately through the FileProvider
				// authority, which is the package name plus ".provider".
				if (!returnBoolean) {
					File backupFile = new File(getExternalFilesDir(null) +
							"/UserBackup/" + fileName);
					Uri contentUri = FileProvider.getUriForFile(SettingsBackupRestore.this,
							SettingsBackupRestore.this.getApplicationContext().getPackageName() +
									".provider", backupFile);
					Intent sIntent = new Intent(Intent.ACTION_SEND);
					sIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.shareBodyTopic));
					sIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareBody));
					sIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
					sIntent.setType("text/plain");
					// The read-grant flag lets the app picked in the chooser open the content URI.
					sIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Intent destination = Intent.createChooser(sIntent, null);
					startActivity(destination);
				}
				InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
			}
		});
		builder.setNegativeButton(getString(R.string.alertNeutralButton),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
					}
				});
		builder.show();
		userInput.requestFocus();
	}

	// Data and settings backup/restore methods

	public boolean saveUserBackup(String fileName)
	{
		// Returns the exporter's success flag, so callers can stop before uploading a file that
		// was not written.
		return new BackupManager().exportBackup(SettingsBackupRestore.this,
				getExternalFilesDir(null) + "/UserBackup/" +
						fileName, deviceType);
	}

	/**
	 * Writes the settings to the fixed file in SettingsBackup, which showSettingsFileDialog lists
	 * later, and uploads it to Dropbox if a credential is saved, otherwise to Drive if an account
	 * is selected; with neither, only noBackup02 is shown.
	 */
	public void backupSettings()
	{
		new SettingsFileManager().exportSettingsFile(SettingsBackupRestore.this,
				getExternalFilesDir(null)
				+ "/SettingsBackup/TAProSettingsUserBackup.txt", deviceType);
		if (dropboxToken != null) {
			new UploadSettingsToDropboxTask().execute("hi", null, null);
		}
		else {
			if (credential.getSelectedAccount() != null) {
				new UploadSettingsToDriveTask().execute("hi", null, null);
			}
			else {
				showMessage(getString(R.string.messageTitle), getString(R.string.noBackup02));
			}
		}
	}

	/**
	 * A one-button alert used for every result and error message on this screen.
	 */
	public void showMessage(String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.gotItTitle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * Lists the folder newest first; tapping a row deletes that file and closes the dialog. A
	 * missing or empty folder shows fileSelect01.
	 */
	public void showFileDeleteDialog(String folder)
	{
		File userFiles = new File(getExternalFilesDir(null) + "/" + folder);
		File[] files = userFiles.listFiles();
		if (files != null && files.length > 0) {
			int i;
			int x = files.length;
			String[] names = new String[x];
			Long[] dates = new Long[x];
			for (i = 0; i < files.length; i++)
			{
				names[i] = files[i].getName();
				dates[i] = files[i].lastModified();
			}
			boolean swapped = true;
			while (swapped==true)
			{
				swapped=false;
				for (i=0;i<x-1;i++)
				{
					if (dates[i]<dates[i+1])
					{
						String arrayString=names[i];
						names[i]=names[i+1];
						names[i+1]=arrayString;
						long arrayLong=dates[i];
						dates[i]=dates[i+1];
						dates[i+1]=arrayLong;
						// The File array is swapped together with names, so the tapped row index
						// deletes exactly the file whose name was shown.
						File arrayFile=files[i];
						files[i] = files[i+1];
						files[i+1] = arrayFile;
						swapped=true;
					}
				}
			}
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SettingsBackupRestore.this);
			dialogBuilder.setTitle(getString(R.string.settingsDeleteTitle));
			dialogBuilder.setItems(names, new OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					files[which].delete();
				}
			});
			AlertDialog delDialog = dialogBuilder.create();
			delDialog.show();
		}
		else
		{
			showMessage(getString(R.string.messageTitle), getString(R.string.fileSelect01));
		}
	}

	/**
	 * Lists a backup folder newest first and imports the chosen file into currentYear. A missing
	 * folder shows fileSelect01.
	 */
	public void showFileRestoreDialog(String folder)
	{
		File userFiles = new File(getExternalFilesDir(null) + "/" + folder);
		final File[] files = userFiles.listFiles();
		if (files != null) {

			// Keep only the 80 newest files once more than 100 have piled up

			if (files.length > 100)
			{
				int x = files.length;
				int i;
				String[] names = new String[x];
				Long[] dates = new Long[x];
				for (i = 0; i < x; i++)
				{
					names[i] = files[i].getName();
					dates[i] = files[i].lastModified();
				}
				boolean swapped = true;
				while (swapped==true)
				{
					swapped=false;
					for (i=0;i<x-1;i++)
					{
						if (dates[i]<dates[i+1])
						{
							String arrayString=names[i];
							names[i]=names[i+1];
							names[i+1]=arrayString;
							long arrayLong=dates[i];
							dates[i]=dates[i+1];
							dates[i+1]=arrayLong;
							File arrayFile=files[i];
							files[i] = files[i+1];
							files[i+1] = arrayFile;
							swapped=true;
						}
					}
				}
				// After the newest-first sort, every file from index 80 onward is deleted; for
				// example, 105 files lose their 25 oldest.
				for (i = 80; i < x; i++)
				{
					File file = files[i];
					file.delete();
				}
			}
			// The folder is listed again so the dialog shows only the files that remain after any
			// pruning.
			userFiles = new File(getExternalFilesDir(null) + "/" + folder);
			final File[] newFiles = userFiles.listFiles();
			if (newFiles.length > 0) {
				int y = newFiles.length;
				int j;
				String[] newNames = new String[y];
				Long[] newDates = new Long[y];
				for (j = 0; j < newFiles.length; j++)
				{
					newNames[j] = newFiles[j].getName();
					newDates[j] = newFiles[j].lastModified();
				}
				boolean newSwapped = true;
				while (newSwapped == true)
				{
					newSwapped = false;
					for (j=0;j<y-1;j++)
					{
						if (newDates[j]<newDates[j+1])
						{
							String newArrayString=newNames[j];
							newNames[j]=newNames[j+1];
							newNames[j+1]=newArrayString;
							long newArrayLong=newDates[j];
							newDates[j]=newDates[j+1];
							newDates[j+1]=newArrayLong;
							File arrayFile=newFiles[j];
							newFiles[j]=newFiles[j+1];
							newFiles[j+1]=arrayFile;
							newSwapped=true;
						}
					}
				}
				AlertDialog.Builder restoreDialogBuilder = new AlertDialog.Builder(this);
				restoreDialogBuilder.setTitle(getString(R.string.mainTitleLabel05));
				restoreDialogBuilder.setItems(newNames, new OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// The chosen file is imported into currentYear, then the year names are
						// reread so the heading reflects any name change.
						new BackupManager().importBackup(SettingsBackupRestore.this,
								newFiles[which].getPath(), currentYear, deviceType);
						loadYearNames();
						yearView.setText(yearNames[currentYear]);
						showMessage(getString(R.string.messageTitle), getString(R.string.deviceMessage7));
					}
				});
				AlertDialog restoreDialog = restoreDialogBuilder.create();
				restoreDialog.show();
			}
			else {
				showMessage(getString(R.string.messageTitle), getString(R.string.fileSelect01));
			}
		}
		else {
			showMessage(getString(R.string.messageTitle), getString(R.string.fileSelect01));
		}
	}

	/**
	 * Lists the settings files in the order listFiles returns, with no sort, and loads the chosen
	 * one through SettingsFileManager.
	 */
	public void showSettingsFileDialog(String folder)
	{
		File userFiles = new File(getExternalFilesDir(null) + "/" + folder);
		final File[] files = userFiles.listFiles();
		if (files != null) {
			if (files.length > 0) {
				int i;
				String[] names = new String[files.length];
				for (i = 0; i < files.length; i++)
				{
					names[i] = files[i].getName();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
				builder.setTitle(getString(R.string.settingsRestoreTitle));
				builder.setItems(names, new OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						new SettingsFileManager().loadSettingsFile(files[which].getPath(), SettingsBackupRestore.this,
								deviceType);
						showMessage(getString(R.string.messageTitle), getString(R.string.settingsMessage3));
					}
				});
				AlertDialog settingsRestoreDialog = builder.create();
				settingsRestoreDialog.show();
			}
			else
			{
				showMessage(getString(R.string.messageTitle), getString(R.string.fileSelect01));
			}
		}
		else {
			showMessage(getString(R.string.messageTitle), getString(R.string.fileSelect01));
		}
	}

	// Cloud backup list methods

	public class DropboxBackupList extends AsyncTask<String,String,String> {

		public ProgressDialog pd = new ProgressDialog(SettingsBackupRestore.this);

		public void onPreExecute() {
			super.onPreExecute();
			pd.setMessage(getString(R.string.cloudScan));
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.show();
		}

		/**
		 * Lists /UserBackup or /AutoBackup into the shared Dropbox arrays, keeping the lower-cased
		 * path of each entry for the later download.
		 */
		public String doInBackground(String... params) {
			int i;
			// The count is reset before the call, so a failed listing leaves 0, and onPostExecute
			// then shows fileSelect01 instead of reusing an old count.
			entryCount = 0;
			try {
				ListFolderResult r;
				if (dropboxBackupKind.equals("userBackup")) {
					r = dropboxClient.files().listFolder("/UserBackup");
				}
				else {
					r = dropboxClient.files().listFolder("/AutoBackup");
				}
				entryCount = r.getEntries().size();
				for (i=0; i<entryCount; i++) {
					dropboxNames[i] = r.getEntries().get(i).getName();
					dropboxPaths[i]=r.getEntries().get(i).getPathLower();
				}
			} catch (DbxException ignored) {
			}
			return null;
		}

		public void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}
			if (entryCount > 0) {
				showDropboxBackupChooser();
			}
			else {
				showMessage(getString(R.string.messageTitle), getString(R.string.fileSelect01));
			}
		}
	}

	public class ListDriveBackupsTask extends AsyncTask<String,String,String> {

		public ProgressDialog pd = new ProgressDialog(SettingsBackupRestore.this);
		public boolean appFolderFound = false, backupFolderFound = false;
		public String errorMessage = "", appFolderId = "",
				backupFolderId = "";

		public void onPreExecute() {
			super.onPreExecute();

			pd.setMessage(getString(R.string.cloudScanDrive));
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.show();
		}

		/**
		 * Ensures the app folder and the chosen backup subfolder, then fills the shared Drive
		 * arrays from a single list call on that subfolder.
		 */
		public String doInBackground(String... params) {
			String pageToken = null, cloudBackupType;
			try {
				if (driveBackupKind.equals("autoBackup"))
				{
					cloudBackupType = "AutoBackup";
				}
				else
				{
					cloudBackupType = "UserBackup";
				}

				// Ensure app folder on Drive (TeacherAidePro)

				do {
					FileList result = mService.files().list()
							.setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps" +
									".folder' and trashed = false")
							.setSpaces("drive")
							.setFields("nextPageToken, files(id, name)")
							.setPageToken(pageToken)
							.execute();
					for (com.google.api.services.drive.model.File file : result.getFiles()) {
						appFolderId = file.getId();
						appFolderFound = true;
					}
					pageToken = result.getNextPageToken();
				} while (pageToken != null);
				if (!appFolderFound){
					com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
					fileMetadata.setParents(Collections.singletonList("root"));
					fileMetadata.setName("TeacherAidePro (v3)");
					fileMetadata.setMimeType("application/vnd.google-apps.folder");
					com.google.api.services.drive.model.File file = mService.files().create(fileMetadata)
							.setFields("id")
							.execute();
					appFolderId = file.getId();
				}
				pageToken = null;

				// Ensure backup folder on Drive (AutoBackup or UserBackup)

				do {
					FileList result = mService.files().list()
							.setQ("name = '" + cloudBackupType + "' and '" + appFolderId + "'" +
									" in parents and mimeType = 'application/vnd.google-apps.folder'")
							.setSpaces("drive")
							.setFields("nextPageToken, files(id, name)")
							.setPageToken(pageToken)
							.execute();
					for (com.google.api.services.drive.model.File file : result.getFiles()) {
						backupFolderId = file.getId();
						backupFolderFound = true;
					}
					pageToken = result.getNextPageToken();
				} while (pageToken != null);
				if (!backupFolderFound) {
					com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
					fileMetadata.setParents(Collections.singletonList(appFolderId));
					fileMetadata.setName(cloudBackupType);
					fileMetadata.setMimeType("application/vnd.google-apps.folder");
					com.google.api.services.drive.model.File file = mService.files().create(fileMetadata)
							.setFields("id")
							.execute();
					backupFolderId = file.getId();
				}

				// Check backup folder on Drive

				driveItemCount=0;
				// One list call, with no page-token loop, fills the arrays from index 0.
				FileList result = mService.files().list()
						.setSpaces("drive")
						.setQ("'" + backupFolderId + "' in parents")
						.setFields("nextPageToken, files(id, name)")
						.execute();
				for (com.google.api.services.drive.model.File driveFile : result.getFiles()) {
					driveNames[driveItemCount] = driveFile.getName();
					driveIds[driveItemCount] = driveFile.getId();
					driveItemCount = driveItemCount + 1;
				}
			} catch (IOException e) {
				errorMessage = e.toString();
				if (e instanceof UserRecoverableAuthIOException) {
					Intent intent = ((UserRecoverableAuthIOException)e).getIntent();
					startActivityForResult(intent, 1001);
				}
			}
			return null;
		}

		/**
		 * With at least one entry, the chooser opens; otherwise fileSelect01 is shown.
		 */
		public void onPostExecute(String result) {
			if (pd!=null) {
				pd.dismiss();
			}
			if (driveItemCount > 0) {
				showDriveBackupChooser();
			}
			else {
				showMessage(getString(R.string.messageTitle), getString(R.string.fileSelect01));
			}
		}
	}

	// Settings backup/restore methods

	public class UploadSettingsToDropboxTask extends AsyncTask<String,String,String> {

		public ProgressDialog pd = new ProgressDialog(SettingsBackupRestore.this);
		public File settingsFile;

		public void onPreExecute() {
			super.onPreExecute();

			pd.setMessage(getString(R.string.uploadMessageDropbox));
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.show();
		}

		/**
		 * Uploads the fixed settings file from SettingsBackup to /Settings with OVERWRITE, so the
		 * cloud keeps one copy per name.
		 */
		public String doInBackground(String... params) {
			String path = getExternalFilesDir(null) + "/SettingsBackup/";
			settingsFile = new File(path, "TAProSettingsUserBackup.txt");
			try (InputStream inputStream = new FileInputStream(settingsFile)) {
				dropboxClient.files().uploadBuilder("/Settings/TAProSettingsUserBackup.txt")
						.withMode(WriteMode.OVERWRITE)
						.uploadAndFinish(inputStream);
			} catch (DbxException | IOException e) {
			}
			return null;
		}

		/**
		 * Shows cloudSettingsUpload01 and then dismisses the spinner.
		 */
		public void onPostExecute(String result) {
			showMessage(getString(R.string.messageTitle), getString(R.string.cloudSettingsUpload01));
			if (pd!=null) {
				pd.dismiss();
			}
		}
	}

	public class UploadBackupToDropboxTask extends AsyncTask<String,String,String> {

		public ProgressDialog pd = new ProgressDialog(SettingsBackupRestore.this);
		public File backupFile;

		public void onPreExecute() {
			super.onPreExecute();

			pd.setMessage(getString(R.string.uploadMessageDropbox));
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.show();
		}

		/**
		 * Uploads UserBackup/selectedFileName to the same relative path on Dropbox, replacing any
		 * file already there.
		 */
		public String doInBackground(String... params) {
			String path = getExternalFilesDir(null) + "/UserBackup/";
			backupFile = new File(path, selectedFileName);
			try (InputStream inputStream = new FileInputStream(backupFile)) {
				dropboxClient.files().uploadBuilder("/UserBackup/" + selectedFileName)
						.withMode(WriteMode.OVERWRITE)
						.uploadAndFinish(inputStream);
			} catch (DbxException | IOException e) {
			}
			return null;
		}

		/**
		 * With shareAfterSave set, the uploaded local file is offered through the share chooser;
		 * otherwise a message is shown.
		 */
		public void onPostExecute(String result) {
			if (shareAfterSave) {
				File sharedFile = new File(getExternalFilesDir(null) + "/UserBackup/" + selectedFileName);
				Uri contentUri = FileProvider.getUriForFile(SettingsBackupRestore.this,
						SettingsBackupRestore.this.getApplicationContext().getPackageName() +
								".provider", sharedFile);
				Intent sIntent = new Intent(Intent.ACTION_SEND);
				sIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.shareBodyTopic));
				sIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareBody));
				sIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
				sIntent.setType("text/plain");
				sIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Intent destination = Intent.createChooser(sIntent, null);
				startActivity(destination);
			}
			else {
				showMessage(getString(R.string.messageTitle), getString(R.string.cloudSettingsUpload01));
			}
			if (pd!=null) {
				pd.dismiss();
			}
		}
	}

	public class UploadBackupToDriveTask extends AsyncTask<String,String,String> {

		public ProgressDialog pd = new ProgressDialog(SettingsBackupRestore.this);
		public boolean appFolderFound = false, backupFolderFound = false;
		public String errorMessage = "", appFolderId = "", backupFolderId = "";

		public void onPreExecute() {
			super.onPreExecute();

			pd.setMessage(getString(R.string.uploadMessageDrive));
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.show();
		}

		/**
		 * Ensures the app folder and its UserBackup subfolder, then replaces any Drive file with
		 * the selected name by deleting it and creating a new upload from the local UserBackup
		 * copy.
		 */
		public String doInBackground(String... params) {
			String localPath = "/UserBackup/" + selectedFileName;
			String pageToken = null;
			try {

				// Ensure app folder on Drive (TeacherAidePro (v3))

				do {
					FileList result = mService.files().list()
							.setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps" +
									".folder' and trashed = false")
							.setSpaces("drive")
							.setFields("nextPageToken, files(id, name)")
							.setPageToken(pageToken)
							.execute();
					for (com.google.api.services.drive.model.File file : result.getFiles()) {
						appFolderId = file.getId();
						appFolderFound = true;
					}
					pageToken = result.getNextPageToken();
				} while (pageToken != null);
				if (!appFolderFound){
					com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
					fileMetadata.setParents(Collections.singletonList("root"));
					fileMetadata.setName("TeacherAidePro (v3)");
					fileMetadata.setMimeType("application/vnd.google-apps.folder");
					com.google.api.services.drive.model.File file = mService.files().create(fileMetadata)
							.setFields("id")
							.execute();
					appFolderId = file.getId();
				}

				// Ensure backup folder on Drive (UserBackup)

				pageToken = null;
				do {
					FileList result = mService.files().list()
							.setQ("name='UserBackup' and '" + appFolderId + "'" +
									" in parents and mimeType='application/vnd.google-apps.folder'")
							.setSpaces("drive")
							.setFields("nextPageToken, files(id, name)")
							.setPageToken(pageToken)
							.execute();
					for (com.google.api.services.drive.model.File file : result.getFiles()) {
						backupFolderId = file.getId();
						backupFolderFound = true;
					}
					pageToken = result.getNextPageToken();
				} while (pageToken != null);
				if (!backupFolderFound){
					com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
					fileMetadata.setParents(Collections.singletonList(appFolderId));
					fileMetadata.setName("UserBackup");
					fileMetadata.setMimeType("application/vnd.google-apps.folder");
					com.google.api.services.drive.model.File file = mService.files().create(fileMetadata)
							.setFields("id")
							.execute();
					backupFolderId = file.getId();
				}

				// Replace the backup file on Drive if it already exists

				boolean fileFound = false;
				String fileId = "";
				// Quotes and backslashes are escaped for the Drive query
				String queryName = selectedFileName.replace("\\", "\\\\").replace("'", "\\'");
				pageToken = null;
				do {
					FileList result = mService.files().list()
							.setQ("name='" + queryName + "' and '" + backupFolderId + "' in parents")
							.setSpaces("drive")
							.setFields("nextPageToken, files(id, name)")
							.setPageToken(pageToken)
							.execute();
					for (com.google.api.services.drive.model.File file : result.getFiles()) {
						fileId = file.getId();
						fileFound = true;
					}
					pageToken = result.getNextPageToken();
				} while (pageToken != null);
				// localPath already starts with a slash, and the doubled separator collapses when
				// java.io.File normalises the path.
				File fileContentUpload = new File(getExternalFilesDir(null) + "/" + localPath);
				FileContent mediaContentUpload = new FileContent("text/plain", fileContentUpload);
				com.google.api.services.drive.model.File newFile = new com.google.api.services.drive.model.File();
				newFile.setName(selectedFileName);
				newFile.setParents(Collections.singletonList(backupFolderId));
				if (fileFound) {
					mService.files().delete(fileId).execute();
					mService.files().create(newFile, mediaContentUpload)
							.setFields("id")
							.execute();
				}
				else {
					mService.files().create(newFile, mediaContentUpload)
							.setFields("id")
							.execute();
				}
			} catch (IOException e) {
				errorMessage = e.toString();
				if (e instanceof UserRecoverableAuthIOException) {
					Intent intent = ((UserRecoverableAuthIOException)e).getIntent();
					startActivityForResult(intent, 1001);
				}
			}
			return null;
		}

		/**
		 * The spinner is dismissed first, then the file is either shared or reported with
		 * successMessage03, depending on shareAfterSave.
		 */
		public void onPostExecute(String result) {
			if (pd!=null) {
				pd.dismiss();
			}
			if (shareAfterSave) {
				File sharedFile = new File(getExternalFilesDir(null) + "/UserBackup/" + selectedFileName);
				Uri contentUri = FileProvider.getUriForFile(SettingsBackupRestore.this,
						SettingsBackupRestore.this.getApplicationContext().getPackageName() +
								".provider", sharedFile);
				Intent sIntent = new Intent(Intent.ACTION_SEND);
				sIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.shareBodyTopic));
				sIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareBody));
				sIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
				sIntent.setType("text/plain");
				sIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Intent destination = Intent.createChooser(sIntent, null);
				startActivity(destination);
			}
			else {
				showMessage(getString(R.string.messageTitle), getString(R.string.successMessage03));
			}
		}
	}

	public class DownloadDriveBackupTask extends AsyncTask<String,String,String> {

		public ProgressDialog pd = new ProgressDialog(SettingsBackupRestore.this);

		public void onPreExecute() {
			super.onPreExecute();

			pd.setMessage(getString(R.string.cloudDownload));
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.show();
		}

		/**
		 * Downloads the file whose id the Drive chooser stored in selectedDriveId to
		 * DriveBackupFile.txt at the root of the external files directory.
		 */
		public String doInBackground(String... params) {
			File fileContentDownload = new File(getExternalFilesDir(null), "DriveBackupFile.txt");
			try {
				FileOutputStream fileOut = new FileOutputStream(fileContentDownload);
				mService.files().get(selectedDriveId).executeMediaAndDownloadTo(fileOut);
			} catch (IOException e) {
			}
			return null;
		}

		/**
		 * Imports the downloaded file into currentYear and refreshes the year heading before
		 * showing the restore message.
		 */
		public void onPostExecute(String result) {
			if (pd!=null) {
				pd.dismiss();
			}
			String path = getExternalFilesDir(null) + "/DriveBackupFile.txt";
			new BackupManager().importBackup(SettingsBackupRestore.this, path, currentYear,
			deviceType);
			loadYearNames();
			yearView.setText(yearNames[currentYear]);
			showMessage(getString(R.string.messageTitle), getString(R.string.cloudRestoreMessage));
		}
	}

	public class DownloadDropboxBackupTask extends AsyncTask<String,String,String> {

		public ProgressDialog pd = new ProgressDialog(SettingsBackupRestore.this);

		public void onPreExecute() {
			super.onPreExecute();

			pd.setMessage(getString(R.string.cloudDownloadDropbox));
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.show();
		}

		/**
		 * dropboxPaths holds the lower-cased paths from the listing; Dropbox paths are
		 * case-insensitive, so they locate the chosen file.
		 */
		public String doInBackground(String... params) {
			File localFile = new File(getExternalFilesDir(null), "/CloudBackup/DropboxBackupDownload.txt");
			try (OutputStream outputStream = new FileOutputStream(localFile)) {
				dropboxClient.files().download(dropboxPaths[selectedIndex]).download(outputStream);
			} catch (DbxException | IOException ignored) {
			}
			return null;
		}

		/**
		 * Imports the download into currentYear, refreshes the year heading, and shows the restore
		 * message before dismissing the spinner.
		 */
		public void onPostExecute(String result) {
			String path = getExternalFilesDir(null) + "/CloudBackup/DropboxBackupDownload.txt";
			new BackupManager().importBackup(SettingsBackupRestore.this, path, currentYear,
			deviceType);
			loadYearNames();
			yearView.setText(yearNames[currentYear]);
			showMessage(getString(R.string.messageTitle), getString(R.string.cloudRestoreMessage02));
			if (pd!=null) {
				pd.dismiss();
			}
		}
	}

	public class DownloadDriveSettingsTask extends AsyncTask<String,String,String> {

		public ProgressDialog pd = new ProgressDialog(SettingsBackupRestore.this);

		public void onPreExecute() {
			super.onPreExecute();

			pd.setMessage(getString(R.string.cloudSettingsDownload));
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.show();
		}

		/**
		 * Downloads the chosen Drive settings file to DriveSettingsBackupFile.txt at the root of
		 * the external files directory.
		 */
		public String doInBackground(String... params) {
			File fileContentDownload = new File(getExternalFilesDir(null), "/DriveSettingsBackupFile.txt");
			try {
				FileOutputStream fileOut = new FileOutputStream(fileContentDownload);
				mService.files().get(selectedDriveId).executeMediaAndDownloadTo(fileOut);
			} catch (IOException e) {
			}
			return null;
		}

		/**
		 * Loads the settings only if the download file exists; otherwise shows cloudFileNot.
		 */
		public void onPostExecute(String result) {
			if (pd!=null) {
				pd.dismiss();
			}
			String path = getExternalFilesDir(null) + "/DriveSettingsBackupFile.txt";
			File fileCheck = new File(path);
			if (fileCheck.exists()) {
				new SettingsFileManager().loadSettingsFile(path, SettingsBackupRestore.this,
						deviceType);
				showMessage(getString(R.string.messageTitle), getString(R.string.settingsMessage3));
			}
			else {
				showMessage(getString(R.string.messageTitle), getString(R.string.cloudFileNot));
			}
		}
	}

	public class DownloadDropboxSettingsTask extends AsyncTask<String,String,String> {

		public ProgressDialog pd = new ProgressDialog(SettingsBackupRestore.this);

		public void onPreExecute() {
			super.onPreExecute();

			// Deleting an earlier download first makes the existence check in onPostExecute refer
			// to this run, not to a file left by a previous one.
			String path = getExternalFilesDir(null) + "/SettingsFromDropbox.txt";
			File existingFile = new File(path);
			if (existingFile.exists()) {
				existingFile.delete();
			}
			pd.setMessage(getString(R.string.downloadMessageTitle));
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.show();
		}

		public String doInBackground(String... params) {
			File localFile = new File(getExternalFilesDir(null) + "/SettingsFromDropbox.txt");
			try {
				FileOutputStream outputStream = new FileOutputStream(localFile);
				dropboxClient.files().download(dropboxPaths[selectedIndex]).download(outputStream);
			} catch (DbxException | IOException ignored) {
			}
			return null;
		}

		public void onPostExecute(String result) {
			String path = getExternalFilesDir(null) + "/SettingsFromDropbox.txt";
			File fileCheck = new File(path);
			if (fileCheck.exists()) {
				new SettingsFileManager().loadSettingsFile(path, SettingsBackupRestore.this,
						deviceType);
				showMessage(getString(R.string.messageTitle), getString(R.string.cloudSettingsRestore));
			}
			else {
				showMessage(getString(R.string.messageTitle), getString(R.string.cloudFileNot));
			}
			if (pd!=null) {
				pd.dismiss();
			}
		}
	}

	public class ListDropboxSettingsTask extends AsyncTask<String,String,String> {

		public ProgressDialog pd = new ProgressDialog(SettingsBackupRestore.this);

		public void onPreExecute() {
			super.onPreExecute();
			pd.setMessage(getString(R.string.downloadMessageTitle));
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.show();
		}

		/**
		 * Lists /Settings into the shared Dropbox arrays, with entryCount reset first, just as
		 * DropboxBackupList does for the backup folders.
		 */
		public String doInBackground(String... params) {
			int i;
			entryCount = 0;
			try {
				ListFolderResult r = dropboxClient.files().listFolder("/Settings");
				entryCount = r.getEntries().size();
				for (i=0; i<entryCount; i++) {
					dropboxNames[i] = r.getEntries().get(i).getName();
					dropboxPaths[i]=r.getEntries().get(i).getPathLower();
				}
			} catch (DbxException ignored) {
			}
			return null;
		}

		public void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}
			if (entryCount > 0) {
				showDropboxSettingsChooser();
			}
			else {
				showMessage(getString(R.string.messageTitle), getString(R.string.fileSelect01));
			}
		}
	}

	public class ListDriveSettingsTask extends AsyncTask<String,String,String> {

		public ProgressDialog pd = new ProgressDialog(SettingsBackupRestore.this);

		public void onPreExecute() {
			super.onPreExecute();
			pd.setMessage(getString(R.string.cloudSettingsScan));
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.show();
		}

		/**
		 * Ensures the app folder and its SettingsBackup subfolder, then fills the shared Drive
		 * arrays from one list call on that subfolder; IOExceptions are swallowed.
		 */
		public String doInBackground(String... params) {
			boolean appFolderFound = false, settingsFolderFound = false;
			String pageToken = null, appFolderId = "", settingsFolderId = "";
			try {

				// Ensure app folder on Drive (TeacherAidePro)

				do {
					FileList result = mService.files().list()
							.setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps" +
									".folder' and trashed = false")
							.setSpaces("drive")
							.setFields("nextPageToken, files(id, name)")
							.setPageToken(pageToken)
							.execute();
					for (com.google.api.services.drive.model.File file : result.getFiles()) {
						appFolderId = file.getId();
						appFolderFound = true;
					}
					pageToken = result.getNextPageToken();
				} while (pageToken != null);
				if (!appFolderFound){
					com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
					fileMetadata.setParents(Collections.singletonList("root"));
					fileMetadata.setName("TeacherAidePro (v3)");
					fileMetadata.setMimeType("application/vnd.google-apps.folder");
					com.google.api.services.drive.model.File file = mService.files().create(fileMetadata)
							.setFields("id")
							.execute();
					appFolderId = file.getId();
				}

				// Ensure settings folder on Drive (SettingsBackup)

				pageToken = null;
				do {
					FileList result = mService.files().list()
							.setQ("name='SettingsBackup' and '" + appFolderId + "'" +
									" in parents and mimeType='application/vnd.google-apps.folder'")
							.setSpaces("drive")
							.setFields("nextPageToken, files(id, name)")
							.setPageToken(pageToken)
							.execute();
					for (com.google.api.services.drive.model.File file : result.getFiles()) {
						settingsFolderId = file.getId();
						settingsFolderFound = true;
					}
					pageToken = result.getNextPageToken();
				} while (pageToken != null);
				if (!settingsFolderFound){
					com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
					fileMetadata.setParents(Collections.singletonList(appFolderId));
					fileMetadata.setName("SettingsBackup");
					fileMetadata.setMimeType("application/vnd.google-apps.folder");
					com.google.api.services.drive.model.File file = mService.files().create(fileMetadata)
							.setFields("id")
							.execute();
					settingsFolderId = file.getId();
				}

				// Scan Drive for settings files

				driveItemCount=0;
				FileList result = mService.files().list()
						.setSpaces("drive")
						.setQ("'" + settingsFolderId + "' in parents")
						.setFields("nextPageToken, files(id, name)")
						.execute();
				for (com.google.api.services.drive.model.File driveFile : result.getFiles()) {
					driveNames[driveItemCount] = driveFile.getName();
					driveIds[driveItemCount] = driveFile.getId();
					driveItemCount = driveItemCount + 1;
				}
			} catch (IOException ignored) {
			}
			return null;
		}

		public void onPostExecute(String result) {
			if (pd!=null) {
				pd.dismiss();
			}
			// Opens the chooser with whatever count the scan left.
			showDriveSettingsChooser();
		}
	}

    /**
     * EasyPermissions calls this method again once GET_ACCOUNTS is granted under request code
     * 1003. With a saved account name, it builds the Drive service at once; otherwise it opens the
     * account picker under code 1000, which onActivityResult handles.
     */
    @AfterPermissionGranted(1003)
    private void chooseAccount() {
        String accountName=prefs.getString("driveAccountName", null);
        if(EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS)) {
            if (accountName != null) {
                credential.setSelectedAccountName(accountName);
                mService = new com.google.api.services.drive.Drive.Builder(
                        transport, jsonFactory, credential)
                        .setApplicationName(getString(R.string.app_name))
                        .build();
            }
            else {
                startActivityForResult(credential.newChooseAccountIntent(), 1000);
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.dialog_why_need_permission_google_account), 1003, Manifest.permission.GET_ACCOUNTS);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List list) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List list) {
    }

	// Help overlay methods

	public void showHelpOverlay() {
		// Each call adds a new full-screen overlay on top of the content; a tap on it hides it and
		// clears the flag, so the help menu item can show it again.
		helpOverlayShown = true;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		helpOverlay = new LinearLayout(this);
		helpOverlay.setOrientation(LinearLayout.VERTICAL);
		helpOverlay.setBackgroundColor(ContextCompat.getColor(this, R.color.helpOverlayBackground));
		helpOverlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helpOverlay.setVisibility(View.GONE);
				helpOverlayShown = false;
			}
		});
		// The overlay's padding unit is 10 dp, which is twice paddingUnit.
		int overlayPaddingUnit = (int) (10 * density);
		TextView helpText = new TextView(this);
		helpText.setText(getString(R.string.tipLabel09));
		helpText.setTextColor(Color.WHITE);
		// Portrait uses a large top padding; landscape pads each side by a fifth of the width, so
		// a 2000 px wide screen gets 400 px on each side.
		if (screenWidth < screenHeight) {
			if (deviceType.equals("phone") || deviceType.equals("stablet")) {
				helpText.setTextSize(15);
			}
			else {
				helpText.setTextSize(18);
			}
			helpText.setPadding(2*overlayPaddingUnit, 6*overlayPaddingUnit, 2*overlayPaddingUnit,
					2*overlayPaddingUnit);
		}
		else {
			if (deviceType.equals("phone") || deviceType.equals("stablet")) {
				helpText.setTextSize(15);
			}
			else {
				helpText.setTextSize(18);
			}
			helpText.setPadding(screenWidth / 5, 2*overlayPaddingUnit, screenWidth / 5,
					2*overlayPaddingUnit);
		}
		Button videoButton = new Button(this);
		videoButton.setText(getString(R.string.tipLabel10));
		videoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=vE9Y1xOf4mA")));
			}
		});
		helpOverlay.addView(helpText);
		helpOverlay.addView(videoButton);
		// addContentView layers the overlay over the existing root layout instead of replacing it.
		addContentView(helpOverlay, params);
	}

	// Lifecycle/toolbar methods

	@Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Only request code 1000, the account picker, is handled. A picked account is saved to
        // prefs, set on the credential, and used to build the Drive service and update the label;
        // EnsureDriveFolderTask then makes sure the app folder exists.
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 1000:
                if (resultCode == RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        prefsEditor.putString("driveAccountName",
                                accountName);
                        prefsEditor.commit();
                        credential.setSelectedAccountName(accountName);
                        mService = new com.google.api.services.drive.Drive.Builder(
                                transport, jsonFactory, credential)
                                .setApplicationName(getString(R.string.app_name))
                                .build();
                        accountLabel.setText(getString(R.string.cloudLoggedInLabel01) + "\n  " +
                                credential.getSelectedAccountName());
                        new EnsureDriveFolderTask().execute("hi", null, null);
                    }
                }
                break;
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onStart, so the Drive account name is already restored when the else branch
		// chooses the label. With a saved Dropbox credential, the JSON is parsed, a client is
		// built, and DropboxAccountTask fills the label; a parse failure leaves the client unset.
		dropboxToken = prefs.getString("dropboxCredential", null);
		if (dropboxToken != null) {
			try {
				dropboxCredential = DbxCredential.Reader.readFully(dropboxToken);
				DbxRequestConfig requestConfig = CloudHosts.dropboxConfig("TeacherAide3");
				dropboxClient = new DbxClientV2(requestConfig, dropboxCredential);
				new DropboxAccountTask().execute("hi", null, null);
			} catch (JsonReadException e) {
				e.printStackTrace();
			}
		}
		else {
			if (credential.getSelectedAccountName() != null) {
				accountLabel.setText(getString(R.string.cloudLoggedInLabel01) + "\n  " +
						credential.getSelectedAccountName());
			}
			else {
				accountLabel.setText(getString(R.string.dbLoginLabel));
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restores the year heading and the saved Drive account each time the screen starts, and
		// builds the Drive service only when an account name was saved.
		loadYearNames();
		yearView.setText(yearNames[currentYear]);
		credential.setSelectedAccountName(prefs.getString("driveAccountName", null));
		if (credential.getSelectedAccountName() != null) {
			mService = new com.google.api.services.drive.Drive.Builder(
					transport, jsonFactory, credential)
					.setApplicationName(getString(R.string.app_name))
					.build();
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.help_only_menu, menu);
        return true;
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Tints the help icon with the primary text color so it matches the toolbar.
		menu.findItem(R.id.help).getIcon().setColorFilter(ContextCompat.getColor(this, R.color.primaryTextColor),
				PorterDuff.Mode.MULTIPLY);
		return super.onPrepareOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home finishes the screen; help toggles the overlay, hiding an overlay already shown
        // instead of adding another.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
			case R.id.help:
				if (!helpOverlayShown) {
					showHelpOverlay();
				}
				else {
					helpOverlay.setVisibility(View.GONE);
					helpOverlayShown = false;
				}
				break;
            default:
        }
		return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to EasyPermissions is what triggers the @AfterPermissionGranted
        // method after a grant.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults ,this);
    }
}
