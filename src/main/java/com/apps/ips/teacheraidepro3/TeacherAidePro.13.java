package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;
import backup.BackupManager;
import backup.SettingsFileManager;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.drive.Drive;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener {
    public boolean canRefresh;
    public boolean needsRefresh;
    public boolean isDirty;
    public long lastBackupTime;

    public final HttpTransport httpTransport;
    public final JsonFactory jsonFactory;

    public ImageView photoView;

    public String accountType = "Google"; //Amazon, Google or SS
    public boolean categoryEnabled;
    public boolean attendanceMode;
    public String messageBody;
    public float scale;
    public String deviceType;
    public int currentYear;
    public int currentTerm;
    public int currentPeriod;
    public Classroom classroomService;
    public String courseId;
    public int classId;
    public boolean biometricAuthenticated = false;
    public TextToSpeech textToSpeech;
    public boolean isOffline = false;

    public int screenWidth2;

    public static int currentYearNum;
    public static int currentMonthNum;
    public int currentIndex;
    public static int dayOfMonth;
    public int currentRunVersion = 99;
    public int classCount;

    public int advisorCount;

    @Override
    public void onInit(int status) {

        // Tries the device locale first, and US English if its data is missing or unsupported.
        if (status == TextToSpeech.SUCCESS) {
            try {
                int result = textToSpeech.setLanguage(Locale.getDefault());

                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {

                    textToSpeech.setLanguage(Locale.US);
                } else {
                    // Otherwise uses the locale of the default voice.
                    textToSpeech.setLanguage(textToSpeech.getDefaultVoice().getLocale());
                }
            } catch (Exception ignored) {
                // Any exception above, such as getDefaultVoice returning null, falls back to US. A
                // failure here too is ignored.
                try {
                    textToSpeech.setLanguage(Locale.US);
                } catch (Exception ex) {
                    //Do nothing
                }
            }

        }

    }

    @Override
    public void onDestroy() {
        // textToSpeech may be null if it was never created. It is stopped and shut down before
        // super to release the speech engine.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    public DbxCredential dropboxCredential;
    public String selectedClass;
    public DbxClientV2 dropboxClient;
    public String autoBackupFileName;
    public String settingsBackupFileName;

    public GoogleAccountCredential credential;
    public GoogleAccountCredential credential2;
    public Drive driveService;
    public static final String[] driveScopes =
            {"https://www.googleapis.com/auth/drive.file"};

    public GoogleAccountCredential gmailCredential;
    public static final String[] gmailScopes = new String[]{
            "https://www.googleapis.com/auth/gmail.send"};

    public boolean needsMigration = false;
    public boolean isFirstRun = false;
    public boolean hasSeenTutorial = false;
    public int studentCount;

    public int[] sortKeys;
    public String[] classNames;
    public String[] yearNames;
    public String[] termNames;
    public String[] classNames2;
    public String[] advisorNames;
    public String[] advisorEmails;
    public String[] custom1Values;
    public String[] advisorSubjects;
    public String[] studentIds2;
    public String[] categoryNames;
    public String[] assignmentNames;
    public String[] descriptions;

    public String[] iepFlags;
    public int[] attendanceCounts;
    public String[][] attendanceComments;
    public TextView firstLabel;
    public TextView secondLabel;
    public TextView classNameLabel;

    public boolean firstNameFirst;
    public ImageView leftIconView;
    public boolean autoSave = false;
    public BottomNavigationView bottomNav;
    public MaterialButtonToggleGroup viewModeToggle;
    public LinearLayout contentLayout6;
    public LinearLayout buttonLayout;
    public LinearLayout dateLayout;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        Intent i;
        switch (item.getItemId()) {
            case R.id.action_showTutorial:
                // Once the tutorial has been seen, this item does nothing.
                if (!hasSeenTutorial) {
                    showOverlay();
                }

                break;
            case R.id.action_manageAdvisees:
                i = new Intent(this, BrowseStudents.class);
                i.putExtra("currentYear", currentYear);
                i.putExtra("deviceType", deviceType);
                i.putExtra("yearName", yearNames[currentYear]);
                startActivity(i);
                break;

            case R.id.action_rate:
                showRateDialog();
                break;
            case R.id.action_review:
                showRateDialog();

                break;
            case R.id.action_win:
                calendarOptionsPopup(findViewById(R.id.action_viewSchedule));

                break;
            case R.id.action_managesettings:
                i = new Intent(this, Settings2.class);
                i.putExtra("scale", scale);
                i.putExtra("deviceType", deviceType);
                i.putExtra("market", accountType);
                i.putExtra("currentYear", currentYear);
                i.putExtra("currentTerm", currentTerm);
                startActivity(i);
                break;

            case R.id.action_backup:
                // Free users get past this only when the year index or the term index is 0. With
                // both nonzero the subscription dialog opens instead. isOffline skips the gate.
                if (!isOffline && !autoSave) {
                    if (currentYear != 0 && currentTerm != 0) {
                        showSubscriptionDialog(getString(R.string.premiumFeatureExport));
                        break;
                    }
                }
                i = new Intent(this, SettingsCSVExport.class);
                i.putExtra("scale", scale);
                i.putExtra("deviceType", deviceType);
                i.putExtra("market", accountType);
                i.putExtra("currentYear", currentYear);
                i.putExtra("currentTerm", currentTerm);
                startActivity(i);
                break;
            case R.id.action_editCategories:
                i = new Intent(this, CategoriesAndWeightingNew.class);
                i.putExtra("currentYear", currentYear);
                i.putExtra("currentMP", currentTerm);
                i.putExtra("currentPeriod", currentPeriod);
                i.putExtra("scale", scale);
                i.putExtra("deviceType", deviceType);
                startActivity(i);
                break;

            case R.id.action_gradeconversion:
                i = new Intent(this, GradeScale.class);
                i.putExtra("scale", scale);
                i.putExtra("deviceType", deviceType);
                i.putExtra("currentYearInt", currentYear);
                i.putExtra("currentTermInt", currentTerm);
                i.putExtra("currentClassInt", currentPeriod);
                startActivity(i);
                break;

            case R.id.action_combinegrades:
                // Unlike export, combining grades is gated for every year and term.
                if (!isOffline && !autoSave) {
                    showSubscriptionDialog(getString(R.string.upgradeForPremiumNotification));
                    break;
                }

                i = new Intent(this, CombineTermGrades.class);
                i.putExtra("currentYear", currentYear);
                i.putExtra("currentTerm", currentTerm);
                i.putExtra("currentPeriod", currentPeriod);
                i.putExtra("classIdInt", classId);
                i.putExtra("scale", scale);
                i.putExtra("deviceType", deviceType);
                i.putExtra("className", classNames2[currentPeriod].replace("*!", ","));

                startActivity(i);
                break;
            case R.id.action_managestudents:
                i = new Intent(this, ManageStudentList.class);
                i.putExtra("currentYear", currentYear);
                i.putExtra("currentTerm", currentTerm);
                i.putExtra("currentClass", currentPeriod);
                i.putExtra("deviceType", deviceType);
                i.putExtra("yearName", yearNames[currentYear]);
                i.putExtra("market", accountType);
                // Stored names encode commas as "*!", which are turned back before display. An
                // empty name falls back to the classWord string plus the 1-based number, so period
                // 2 gives number 3.
                if (classNames2[currentPeriod].equals("")) {
                    i.putExtra("className", getString(R.string.classWord) + " " + (currentPeriod + 1));
                } else {
                    i.putExtra("className", classNames2[currentPeriod].replace("*!", ","));
                }
                startActivity(i);
                break;

            case R.id.action_CSVexport:
                vibrate();
                if (!isOffline && !autoSave) {
                    if (currentYear != 0 && currentTerm != 0) {
                        showSubscriptionDialog(getString(R.string.premiumFeatureReports));
                        break;
                    }
                }

                i = new Intent(this, PDFTextReports.class);
                i.putExtra("currentPeriod", currentPeriod);
                i.putExtra("currentMP", currentTerm);
                i.putExtra("currentYear", currentYear);
                i.putExtra("studentNumber", studentCount);
                i.putExtra("scale", scale);
                i.putExtra("deviceType", deviceType);
                startActivity(i);
                break;
            case R.id.action_viewCharts:
                vibrate();
                i = new Intent(this, Charts.class);
                i.putExtra("scale", scale);
                i.putExtra("deviceType", deviceType);
                i.putExtra("market", accountType);
                i.putExtra("currentYear", currentYear);
                i.putExtra("currentTerm", currentTerm);
                i.putExtra("currentClass", currentPeriod);
                if (attendanceMode) {
                    i.putExtra("mode", "Attendance");
                    // Only staged here; the next commit on prefsEditor writes it.
                    prefsEditor.putString("chartsMode", "Attendance");
                } else {
                    i.putExtra("mode", "Assignments");
                    prefsEditor.putString("chartsMode", "Assignments");
                }

                startActivity(i);
                break;
            case R.id.action_bulkMessaging:
                i = new Intent(this, BulkMessaging.class);
                i.putExtra("periodNum", 20);
                i.putExtra("scale", scale);
                i.putExtra("deviceType", deviceType);
                i.putExtra("currentYear", currentYear);
                i.putExtra("currentTerm", currentTerm);
                i.putExtra("currentClass", currentPeriod);
                startActivity(i);
                break;
            case R.id.action_whatsnew:
                i = new Intent(this, WhatsNew.class);
                i.putExtra("firstRunNumber", currentRunVersion);
                i.putExtra("deviceType", deviceType);
                i.putExtra("scale", scale);
                i.putExtra("market", accountType);
                startActivity(i);
                break;
            case R.id.action_viewStudent:
                if (!isOffline && !autoSave) {
                    if (currentYear != 0 && currentTerm != 0) {
                        showSubscriptionDialog(getString(R.string.premiumFeature));
                        break;
                    }
                }
                i = new Intent(this, AtRiskStudents.class);
                i.putExtra("scale", scale);
                i.putExtra("deviceType", deviceType);
                i.putExtra("currentYear", currentYear);
                i.putExtra("currentTerm", currentTerm);
                if (attendanceMode) {
                    i.putExtra("mode", "Attendance");
                } else {
                    i.putExtra("mode", "Grades");
                }
                startActivity(i);
                break;

            case R.id.action_messagefeedback:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@appmaker.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Teacher Aide (Android)");
                intent.setType("plain/text");
                startActivity(Intent.createChooser(intent, null));
                break;


            case R.id.action_rate_pro:
                Uri uri;
                // Picks the store app URI by accountType. Any value other than "Google" or "SS"
                // opens the Amazon store.
                if (accountType.equals("Google")) {
                    uri = Uri.parse("market://details" + "?id=" + "com.apps.ips.teacheraidepro3");
                } else if (accountType.equals("SS")) {
                    uri = Uri.parse("samsungapps://ProductDetail/com.apps.ips.teacheraidepro3");
                } else {
                    uri = Uri.parse("amzn://apps/android?p=" + "com.apps.ips.teacheraidepro3");
                }
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            case R.id.action_survey:
                uri = Uri.parse("https://docs.google.com/forms/d/FORM_ID/viewform");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            case R.id.action_shareTeacherAidePro:
                shareGraphic();
                break;


            case R.id.action_Browser:
                uri = Uri.parse("http://www.appmaker.example/teacheraide.html");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            case R.id.action_myApps:
                i = new Intent(this, OtherApps.class);
                i.putExtra("market", accountType);
                i.putExtra("deviceType", deviceType);
                startActivity(i);
                break;


            default:
        }


        // Every item, handled or not, also goes to the superclass.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Back up at most once an hour, or when the activity is closing
        long minutesSinceSave = (System.currentTimeMillis() - lastBackupTime) / 60000;
        if (minutesSinceSave > 60 || isFinishing()) {
            // The time is committed before exporting, so the hour window restarts even if the
            // export or upload fails.
            lastBackupTime = System.currentTimeMillis();
            prefsEditor.putLong("lastBackupTimeMS", lastBackupTime);
            prefsEditor.commit();
            BackupManager backup = new BackupManager();
            // For example, a year named "Term A/B" yields "Term A-B".
            String yearName1 = yearNames[currentYear].replaceAll("[\\\\/?:\"*><|]", "-"); //Characters not allowed in file names
            DateFormat df = new SimpleDateFormat("MMM", Locale.getDefault());
            Date mMonth = new Date(System.currentTimeMillis());
            String mom1 = df.format(mMonth);
            // Pads the day to two digits, so day 7 becomes "-07" and files sort by day within a
            // month. The month is the locale's short name from "MMM".
            if (dayOfMonth < 10) {
                autoBackupFileName = "Autobackup_" + yearName1 + "_" + currentYearNum + "-" + mom1 + "-0" + dayOfMonth + ".txt";
            } else {
                autoBackupFileName = "Autobackup_" + yearName1 + "_" + currentYearNum + "-" + mom1 + "-" + dayOfMonth + ".txt";
            }

            backup.exportBackup(this, this.getExternalFilesDir(null) + "/AutoBackup/" + autoBackupFileName, deviceType);
            SettingsFileManager settingsFileManager = new SettingsFileManager();
            // "E" gives the locale's short weekday name, so settings backups rotate through at
            // most seven files, each overwritten a week later.
            df = new SimpleDateFormat("E", Locale.getDefault());
            mom1 = df.format(mMonth);
            // The same name is rebuilt on the next line for the export path; keep both in step.
            settingsBackupFileName = "TAProSettingsAutobackup_" + mom1 + ".txt";
            settingsFileManager.exportSettingsFile(this, this.getExternalFilesDir(null) + "/SettingsBackup/" + "TAProSettingsAutobackup_" + mom1 + ".txt", deviceType);
            // Uploads need a network. Dropbox needs the client built in onResume. Drive needs an
            // account on the credential, which onStart always creates before any pause.
            if (isNetworkAvailable()) {
                if (dropboxClient != null) {
                    new DropboxBackupTask().execute("hi", null, null);
                }
                if (credential.getSelectedAccount() != null) {
                    new GoogleDriveBackupTask().execute("hi", null, null);
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false);

        MenuItem rateOnAmazonMenuItem = menu.findItem(R.id.action_rate);
        SpannableString spanString = new SpannableString(this.getString(R.string.upgradeNow));
        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.backgroundBlue)), 0, spanString.length(), 0);
        rateOnAmazonMenuItem.setTitle(spanString);

        menu.findItem(R.id.action_review).setVisible(false);

        PackageManager pm = getPackageManager();
        boolean isInstalled = false;
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, so
            // isInstalled is true only when it is present.
            pm.getApplicationInfo("com.apps.ips.teacheraidepro4", 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Offline hides the upgrade item. On API 28 and up without that package it is shown;
        // otherwise its visibility stays as the menu resource sets it.
        if (isOffline) {
            rateOnAmazonMenuItem.setVisible(false);

        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P && isInstalled == false) {
            rateOnAmazonMenuItem.setVisible(true);
        }
        MenuItem help = menu.findItem(R.id.action_showTutorial);
        // On widths under 350 the help item moves to the overflow menu.
        if (screenWidth2 < 350) {
            help.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }


        menu.findItem(R.id.action_managedatefolder).setVisible(false);
        MenuItem manageAdvisees = menu.findItem(R.id.action_manageAdvisees);
        MenuItem viewSchedule = menu.findItem(R.id.action_viewSchedule);
        MenuItem manageStudents = menu.findItem(R.id.action_managestudents);
        manageAdvisees.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.buttonBlue), PorterDuff.Mode.MULTIPLY);
        viewSchedule.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.buttonBlue), PorterDuff.Mode.MULTIPLY);
        manageStudents.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.buttonBlue), PorterDuff.Mode.MULTIPLY);
        help.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.buttonBlue), PorterDuff.Mode.MULTIPLY);

        if (!isOffline && !autoSave) {
            MenuItem combineGrades = menu.findItem(R.id.action_combinegrades);
            SpannableString spanString2 = new SpannableString(this.getString(R.string.combineGrades));
            spanString2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.pdfRed)), 0, spanString2.length(), 0);
            combineGrades.setTitle(spanString2);


        }
        // Red titles mark items gated for free users. The color applies when any of period, year
        // or term is nonzero.
        if (!isOffline && !autoSave && (currentPeriod != 0 || currentYear != 0 || currentTerm != 0)) {
            MenuItem DLtoText = menu.findItem(R.id.action_CSVexport);

            SpannableString spanString2 = new SpannableString(this.getString(R.string.generatePDFOrTextFile));
            spanString2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.pdfRed)), 0, spanString2.length(), 0);
            DLtoText.setTitle(spanString2);

            MenuItem DLtoCSV = menu.findItem(R.id.action_backup);

            SpannableString spanString3 = new SpannableString(this.getString(R.string.exportDataToSpreadsheet));
            spanString3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.pdfRed)), 0, spanString3.length(), 0);
            DLtoCSV.setTitle(spanString3);

            MenuItem atRiskStudents = menu.findItem(R.id.action_viewStudent);

            SpannableString spanString5 = new SpannableString(this.getString(R.string.viewAtRiskStudents));
            spanString5.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.pdfRed)), 0, spanString5.length(), 0);
            atRiskStudents.setTitle(spanString5);

            MenuItem chartsVisible = menu.findItem(R.id.action_viewCharts);

            SpannableString spanString6 = new SpannableString(this.getString(R.string.createFunCharts));
            spanString6.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.pdfRed)), 0, spanString6.length(), 0);
            chartsVisible.setTitle(spanString6);


        }


        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Screens 600 wide or more use the toggle group instead of the bottom bar. Either way the
        // checked item follows attendanceMode.
        if (screenWidth2 >= 600) {
            bottomNav.setVisibility(View.GONE);
            viewModeToggle.setVisibility(View.VISIBLE);
            if (attendanceMode) {
                viewModeToggle.check(1);
            } else {
                viewModeToggle.check(4);
            }

        } else {
            bottomNav.setVisibility(View.VISIBLE);
            viewModeToggle.setVisibility(View.GONE);
            if (attendanceMode) {
                bottomNav.setSelectedItemId(R.id.nav_attendanceFragment);
            } else {
                bottomNav.setSelectedItemId(R.id.nav_viewGradesFragment);
            }

        }

        // The stored Dropbox credential JSON is read into selectedClass. If it fails to parse,
        // dropboxClient keeps its previous value, or stays null if none was built, and onPause
        // then skips the Dropbox upload.
        selectedClass = prefs.getString("dropboxCredential", null);
        if (selectedClass != null) {
            try {
                dropboxCredential = DbxCredential.Reader.readFully(selectedClass);
                DbxRequestConfig requestConfig = new DbxRequestConfig("TeacherAide3");
                dropboxClient = new DbxClientV2(requestConfig, dropboxCredential);
            } catch (JsonReadException ex) {
                ex.printStackTrace();
            }
        }
        // First start after installing or updating
        if (currentIndex < currentRunVersion) {

            if (prefs.contains("visibleClasses") == false) {
                // Infers the class count from the highest "classStudentNames<i>" key for i from 0
                // to 19: keys 0, 1 and 4 give 5. A result of 0 or 1 is not stored, so the scan
                // repeats on the next version bump.
                int highestClassNumber = 0;
                for (int i = 0; i < 20; i++) {
                    if (prefs.contains("classStudentNames" + i) == true) {
                        highestClassNumber = i + 1;
                    }
                }
                if (highestClassNumber > 1) {
                    classCount = highestClassNumber;
                    prefsEditor.putInt("visibleClasses", classCount);
                    prefsEditor.commit();
                }

            }
            // Only for upgrades from run versions below 85. The change is only staged here; the
            // commit in the branch below writes it.
            if (currentIndex < 85) {
                String savedFormat = prefs.getString("dateDisplayFormat", "western");
                if (savedFormat.equals("islamic")) {
                    prefsEditor.putString("dateDisplayFormat", "western");
                }
            }
            // 0 means no earlier run, which gets the welcome alert. Otherwise the old version is
            // passed so WhatsNew can show what changed since then.
            if (currentIndex > 0) {
                Intent i = new Intent(this, WhatsNew.class);
                i.putExtra("firstRunNumber", currentIndex);
                i.putExtra("deviceType", deviceType);
                i.putExtra("scale", scale);
                i.putExtra("market", accountType);
                // Saved before starting WhatsNew so returning to this activity does not show it
                // again.
                currentIndex = currentRunVersion;
                prefsEditor.putInt("firstRunDialog", currentIndex);
                prefsEditor.commit();
                startActivity(i);
            } else {
                currentIndex = currentRunVersion;
                prefsEditor.putInt("firstRunDialog", currentIndex);
                prefsEditor.commit();

                if (accountType.equals("Amazon")) {
                    showAlert(getString(R.string.welcomeTitle), getString(R.string.TeacherAidePlePreGedNotesVersion));

                } else {
                    showAlert(getString(R.string.welcomeTitle), getString(R.string.TeacherAideProGedNotesVersion));
                }

            }

        } else {

            // The cloud backup check runs only on starts without a version change.
            checkCloudBackup();

        }

        // The flag is set before the screen is launched, so the resume after returning from it
        // does not launch it again. Any other canAuthenticate result skips the prompt and leaves
        // the flag false, so the check repeats on each resume.
        if (biometricAuthenticated == false && prefs.getBoolean("useFingerPrint", false) == true) {
            BiometricManager biometricManager = BiometricManager.from(this);
            switch (biometricManager.canAuthenticate()) {
                case BiometricManager.BIOMETRIC_SUCCESS:

                    biometricAuthenticated = true;
                    Intent intent = new Intent(TeacherAidePro.this, BiometricAuthentication.class);
                    intent.putExtra("scale", scale);
                    startActivity(intent);
                    break;

            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("biometricIsAuthenticated", biometricAuthenticated);
        savedInstanceState.putBoolean("UImode", attendanceMode);
    }

    @Override
    public void onStart() {
        super.onStart();
        final GlobalVar globalVar = (GlobalVar) getApplicationContext();

        currentTerm = prefs.getInt("currentMP", 0);
        currentPeriod = prefs.getInt("currentPeriod", 0);
        String classroomAccount = prefs.getString("classRoomAccountName", null);
        if (classroomAccount != null) {
            // Rebuilt on every start from the saved account name. No saved name clears the
            // service.
            credential2.setSelectedAccountName(classroomAccount);
            classroomService =
                    new Classroom.Builder(httpTransport, jsonFactory, credential2)
                            .setApplicationName(getString(R.string.app_name)).build();

        } else {

            credential2.setSelectedAccountName(null);
            classroomService = null;
        }

        // The result arrives through a callback that may run after onStart returns. The review
        // check below reads autoSave as set by an earlier result, which is false on the first
        // start.
        Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
            // On error the unlock state and autoSave stay as they were.
            @Override
            public void onError(PurchasesError error) {

            }

            @Override
            public void onReceived(CustomerInfo customerInfo) {

                // A missing "Premium" entitlement and an inactive one both lock premium features.
                // dimUnsetLabels runs in every branch.
                if (customerInfo.getEntitlements().get("Premium") != null) {
                    if (customerInfo.getEntitlements().get("Premium").isActive()) {
                        globalVar.setUnlocked(true);
                        autoSave = true;
                        dimUnsetLabels();

                    } else {
                        globalVar.setUnlocked(false);
                        autoSave = false;
                        dimUnsetLabels();
                    }

                } else {
                    globalVar.setUnlocked(false);
                    autoSave = false;
                    dimUnsetLabels();
                }
            }
        });
        if (autoSave) {
            // -100 means no time is recorded yet. The first premium start only records the time,
            // so a review is requested after more than 60 days of 86400000 ms each.
            long promptForReview = prefs.getLong("lastReviewPromptMS", -100);
            long currentTimeMillis = System.currentTimeMillis();
            if (promptForReview != -100) {
                long updateDays = (currentTimeMillis - promptForReview) / 86400000;
                if (updateDays > 60) {
                    requestReview();
                }
            } else {
                prefsEditor.putLong("lastReviewPromptMS", System.currentTimeMillis());
                prefsEditor.commit();

            }


        }
        // Both credentials are recreated on each start. driveService is rebuilt only when an
        // account name is saved; otherwise it keeps its last value.
        gmailCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(gmailScopes))
                .setBackOff(new ExponentialBackOff());
        credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(driveScopes))
                .setBackOff(new ExponentialBackOff());
        String driveAccount = prefs.getString("driveAccountName", null);
        if (driveAccount != null) {
            credential.setSelectedAccountName(driveAccount);

            driveService =
                    new com.google.api.services.drive.Drive.Builder(httpTransport, jsonFactory, credential)
                            .setApplicationName(getString(R.string.app_name)).build();
        }
        loadSettings();
        loadAdvisors();

        if (needsMigration == true) {

            populateSampleData();
        }
        if (isFirstRun) {
            seedPreferences();
        }
        // onStart runs before onResume, so on a fresh install currentIndex is still 0 here.
        // Defaults are seeded before onResume moves it to currentRunVersion.
        if (currentIndex == 0) {
            seedDefaultPreferences();
        }
        invalidateOptionsMenu();

        // Runs before classId and the label lookups so currentPeriod stays inside the visible
        // classes. With classCount 3, a saved period of 5 becomes 2, and the clamped value is
        // saved.
        if (classCount < (currentPeriod + 1)) {
            currentPeriod = classCount - 1;
            prefsEditor.putInt("currentPeriod", currentPeriod);
            prefsEditor.commit();

        }

        // Packs year, term and period into one id: year 2, term 3, period 5 gives 20305. Ids stay
        // distinct only while term and period are below 100.
        classId = (currentYear * 10000) + (currentTerm * 100) + currentPeriod;
        loadYearNames();
        loadTermNames();
        loadClassNames();
        firstLabel.setText(yearNames[currentYear]);
        secondLabel.setText(termNames[currentTerm].replace("*!", ","));
        classNameLabel.setText(classNames2[currentPeriod].replace("*!", ","));
        updateIcons();
        loadPreferences();
        updateLayoutSizes();
        createRowViews();


        new BackgroundTask().execute("hi", null, null);


        refreshStudentList();
        refreshLayout(true);
    }
}
