package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import graphics.RoundedDrawable;
import graphics.RoundedDrawableFactory;
import compat.ColorResources;
import activity.BaseActivity;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

/**
 * Activity that holds the class roster arrays and runs background tasks for photo thumbnails and
 * for Drive and Dropbox backups.
 */
public class TeacherAidePro extends BaseActivity implements TextToSpeech.OnInitListener {

    public static int sessionCounter = 0;

    public String[] firstNames, lastNames, studentIds, classNames, advisorNames;
    public String[][] assignmentComments, assignmentScores;
    public int studentCount;

    public String accountType = "Google";
    public String courseId;
    public boolean autoSave = false;

    public SharedPreferences.Editor prefsEditor;

    public String autoBackupFileName;
    public String settingsBackupFileName;

    public LinearLayout contentLayout6;
    public android.widget.ImageView[] photoViews;
    public android.widget.ImageView photoView;
    public TextView[] assignmentHeaderViews;

    public int bitmapSize;

    //   DRIVE VARIABLES
    public GoogleAccountCredential credential;
    public Drive driveService;

    //   DROPBOX VARIABLES
    public DbxClientV2 dropboxClient;
    public DbxCredential dropboxCredential;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    public class BackgroundTask extends AsyncTask <String, Integer, String> {

        public RoundedDrawable[] thumbnails;
        public boolean[] thumbnailLoaded;
        public int photoCount;

        public BackgroundTask(){
            // The count is fixed when the task is built, so the name, ID, view and header arrays
            // must hold at least this many entries when the task runs.
            photoCount = studentCount;
            thumbnails = new RoundedDrawable[photoCount];
            thumbnailLoaded = new boolean[photoCount];
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {
            // This runs off the main thread, so it only fills the arrays and never touches views.
            String backgroundInfo = loadThumbnails(params);
            return backgroundInfo;
        }

        public String loadThumbnails(String... params) {
            
            // bitmapSize must be greater than zero, because createBitmap rejects a zero or
            // negative size.
            Bitmap defaultMap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);

            Canvas defaultCanvas = new Canvas(defaultMap);

            defaultCanvas.drawColor(ColorResources.getColor(TeacherAidePro.this, R.color.theme_tabs_3));
            defaultCanvas.drawBitmap(defaultMap, 0, 0, null);

            // Placeholder shown when a student has no usable photo
            RoundedDrawable thumbnailError = RoundedDrawableFactory.create(getResources(), defaultMap);
            // Circular to match the rounded student photos.
            thumbnailError.setCircular(true);

            for(int i = 0; i < photoCount; i++) {

                // Characters that are not allowed in file names become "-", so a student "Ann",
                // "O:Neil" with ID "7/2" is looked up as Photos/Ann_O-Neil_7-2.jpg.
                String fn = firstNames[i].replaceAll("[\\\\/?:\"*><|]", "-");
                String ln = lastNames[i].replaceAll("[\\\\/?:\"*><|]", "-");
                String id = studentIds[i].replaceAll("[\\\\/?:\"*><|]", "-");

                String filename = getExternalFilesDir(null) + "/Photos/" + fn + "_" + ln + "_"
                        + id + ".jpg";

                boolean fileExists = new File(filename).exists();

                if (fileExists) {
                    try {
                        BitmapDrawable pic = new BitmapDrawable(getResources(), filename);
                        Bitmap thumbnail = pic.getBitmap();
                        // Centre-crops and scales the photo to a bitmapSize by bitmapSize square
                        // before it is rounded.
                        thumbnail = ThumbnailUtils.extractThumbnail(thumbnail, bitmapSize, bitmapSize);
                        thumbnails[i] = RoundedDrawableFactory.create(getResources(), thumbnail);
                        thumbnails[i].setCircular(true);
                        thumbnailLoaded[i] = true;
                    }
                    catch (Exception fne) {
                        thumbnails[i] = thumbnailError;
                        thumbnailLoaded[i] = false;
                    }
                }
                else {
                    // Every student without a photo shares this single placeholder instance.
                    thumbnails[i] = thumbnailError;
                    thumbnailLoaded[i] = false;
                }
            }
            // The result is not used; showThumbnails reads the arrays filled here.
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            // Runs on the main thread after loading, which is where the image and header views are
            // updated.
            showThumbnails(s);
        }

        public void showThumbnails(String s) {

            for(int i = 0; i < photoCount; i++) {

                // A loaded photo clears the header text. Otherwise the header shows the initials
                // over the placeholder.
                if(thumbnailLoaded[i] == true) {

                    photoViews[i].setImageDrawable(thumbnails[i]);
                    assignmentHeaderViews[i].setText("");

                } else {

                    String highlightText = "";

                    // "Ann" "Lee" gives "AL". An empty first name gives just "L", and both empty
                    // give "".
                    if(firstNames[i].length() > 0) {
                        highlightText = firstNames[i].substring(0, 1);
                    }

                    if(lastNames[i].length() > 0) {
                        highlightText += lastNames[i].substring(0, 1);
                    }

                    photoViews[i].setImageDrawable(thumbnails[i]);
                    assignmentHeaderViews[i].setText(highlightText);
                }
            }
        }

    } //  END BackgroundTask CLASS //////////////////////////////////////////////////////////////////


    //   SET UP GOOGLE DRIVE API FOR AUTOBACKUPS ////////////////////////////////////////////////////

    public class GoogleDriveBackupTask extends AsyncTask<String, Integer, String> {

        /**
         * These IDs stay empty until syncWithDrive resolves or creates the folders.
         */
        public String rootFolderId = "";
        public String autoBackupFolderId = "";
        public String settingsFolderId = "";

        public boolean rootFolderFound = false;
        public boolean autoBackupFolderFound = false;
        public boolean settingsFolderFound = false;

        @Override
        public String doInBackground(String... params) {
            return syncWithDrive(params);
        }

        @Override
        public void onPostExecute(String s) {
            onSyncDone(s);
        }

        public void onSyncDone(String s) {

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        //   UPLOAD AUTO BACKS TO DRIVE /////////////////////////////////////////////////////////
        public String syncWithDrive(String... params) {

            // Any IOException skips all the remaining steps. The method returns null whether or
            // not the uploads succeeded.
            try {
                String pageToken = null;

                do {
                    FileList result = driveService.files().list()
                            .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();

                    // If several folders match, the ID of the last one listed on the last page
                    // wins. This search is not limited to the Drive root, so a matching folder
                    // anywhere in Drive is used.
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        rootFolderId = file.getId();
                        rootFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                }
                while (pageToken != null);

                // A folder is created only when no match was found across all pages.
                if (!rootFolderFound) {

                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();

                    // "root" is the Drive API alias for the top of the user's My Drive.
                    fileMetadata.setParents(Collections.singletonList("root"));
                    fileMetadata.setName("TeacherAidePro (v3)");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    com.google.api.services.drive.model.File file = driveService.files().create(fileMetadata).setFields("id").execute();
                    rootFolderId = file.getId();
                }

                // Reset the token so the next search starts from its first page instead of reusing
                // the previous one.
                pageToken = null;

                do {
                    FileList result = driveService.files().list()
                            .setQ("name='AutoBackup' and '" + rootFolderId + "' in parents and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();

                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        autoBackupFolderId = file.getId();
                        autoBackupFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                }
                while (pageToken != null);

                if (!autoBackupFolderFound) {

                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();

                    fileMetadata.setParents(Collections.singletonList(rootFolderId));
                    fileMetadata.setName("AutoBackup");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    com.google.api.services.drive.model.File file = driveService.files().create(fileMetadata).setFields("id").execute();
                    autoBackupFolderId = file.getId();
                }

                pageToken = null;

                do {
                    FileList result = driveService.files().list()
                            .setQ("name='SettingsBackup' and '" + rootFolderId + "' in parents and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();

                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        settingsFolderId = file.getId();
                        settingsFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                }
                while (pageToken != null);

                if (!settingsFolderFound) {

                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();

                    fileMetadata.setParents(Collections.singletonList(rootFolderId));
                    fileMetadata.setName("SettingsBackup");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    com.google.api.services.drive.model.File file = driveService.files().create(fileMetadata).setFields("id").execute();
                    settingsFolderId = file.getId();
                }

                boolean autoBackupFileFound = false;
                boolean settingsFileFound = false;
                String autoBackupFileId = "";
                String settingsBackupFileId = "";
                // Each file search has its own token, so one search's paging cannot leak into the
                // other.
                String pageTokenA = null;
                String pageTokenS = null;

                do {
                    FileList result = driveService.files().list()
                            .setQ("name='" + autoBackupFileName + "' and '" + autoBackupFolderId + "' in parents and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageTokenA)
                            .execute();

                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        autoBackupFileId = file.getId();
                        autoBackupFileFound = true;
                    }
                    pageTokenA = result.getNextPageToken();
                }
                while (pageTokenA != null);

                File backupAuto = new File(getExternalFilesDir(null) + "/AutoBackup/" + autoBackupFileName);
                FileContent fc = new FileContent("text/plain", backupAuto);

                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName(autoBackupFileName);
                fileMetadata.setParents(Collections.singletonList(autoBackupFolderId));

                // Replacing means deleting the existing file and then creating a new one. If the
                // create fails after the delete, Drive has no copy until the next successful run.
                // When several files match, only the last ID found is deleted.
                if(autoBackupFileFound) {
                    driveService.files().delete(autoBackupFileId).execute();
                    driveService.files().create(fileMetadata, fc).setFields("id").execute();
                }
                else {
                    driveService.files().create(fileMetadata, fc).setFields("id").execute();
                }

                do {
                    FileList result = driveService.files().list()
                            .setQ("name='" + settingsBackupFileName + "' and '" + settingsFolderId + "' in parents and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageTokenS)
                            .execute();

                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        settingsBackupFileId = file.getId();
                        settingsFileFound = true;
                    }
                    pageTokenS = result.getNextPageToken();
                }
                while (pageTokenS != null);

                File backupSettings = new File(getExternalFilesDir(null) + "/SettingsBackup/" + settingsBackupFileName);
                fc = new FileContent("text/plain", backupSettings);

                fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName(settingsBackupFileName);
                fileMetadata.setParents(Collections.singletonList(settingsFolderId));

                if(settingsFileFound) {
                    driveService.files().delete(settingsBackupFileId).execute();
                    driveService.files().create(fileMetadata, fc).setFields("id").execute();
                }
                else {
                    driveService.files().create(fileMetadata, fc).setFields("id").execute();
                }


            } catch (IOException e) {

            }

            return null;
        }

    } // END GOOGLE DRIVE BACKUP ASYNC CLASS /////////////////////////////////////////////////////


    //   UPLOAD BACKUPS TO DROPBOX //////////////////////////////////////////////////////////////////

    public class DropboxBackupTask extends AsyncTask<String, Integer, String> {

        public File backupFile;

        @Override
        public String doInBackground(String... params) {
            return uploadBackups(params);
        }

        @Override
        public void onPostExecute(String s) {
            onUploadDone(s);
        }

        public void onUploadDone(String s) {

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        public String uploadBackups(String... params) {

            String backupFilePath;

            backupFilePath = getExternalFilesDir(null) + "/AutoBackup/";

            backupFile = new File(backupFilePath, autoBackupFileName);

            try (InputStream inputStream = new FileInputStream(backupFile)) {
                // OVERWRITE replaces any file already at this Dropbox path.
                dropboxClient.files().uploadBuilder("/AutoBackup/" + autoBackupFileName).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
                //    AUTO BACKUP SAVED TO DROPBOX
                Log.e("TAP3", "autosave1");
            } catch (DbxException | IOException e) {
                // Refresh the Dropbox credential and retry the upload once
                try {
                    DbxRequestConfig config = new DbxRequestConfig("TeacherAide3");
                    // After a failed upload, refresh the token and save the credential before
                    // building a new client, so later runs start from the refreshed credential.
                    dropboxCredential.refresh(config);
                    prefsEditor.putString("dropboxCredential", dropboxCredential.toString());
                    prefsEditor.commit();
                    dropboxClient =  new DbxClientV2(config, dropboxCredential);
                    InputStream inputStream2 = new FileInputStream(backupFile);
                    // Only the auto backup is retried. The settings upload below uses whichever
                    // client is current after this block.
                    dropboxClient.files().uploadBuilder("/AutoBackup/" + autoBackupFileName).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream2);
                    Log.e("TAP3", "autosave2");
                } catch (DbxException | IOException e2) {

                }
            }
            // Settings upload after the auto backup, even when the auto backup failed.
            backupFilePath = getExternalFilesDir(null) +  "/SettingsBackup/";

            backupFile = new File(backupFilePath, settingsBackupFileName);

            try (InputStream inputStream3 = new FileInputStream(backupFile)) {
                // The remote folder is /Settings, while the local folder is SettingsBackup.
                dropboxClient.files().uploadBuilder("/Settings/" + settingsBackupFileName).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream3);
                //    SETTINGS BACKUP SAVED TO DROPBOX
            } catch (DbxException | IOException e3) {

            }
            return null;
        }

    } // END DROPBOX BACKUP ASYNC CLASS /////////////////////////////////////////////////////////////

}
