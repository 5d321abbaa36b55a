package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.dropbox.core.v2.DbxClientV2;
import com.google.android.material.button.MaterialButton;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.gmail.Gmail;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Activity that keeps the open class's roster, dates, attendance codes and settings in fields
 * filled from SharedPreferences.
 */
public class TeacherAidePro extends e.b implements TextToSpeech.OnInitListener  {
    public boolean standardEnabled;
    public int customGradeCount;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public LinearLayout headerLayout;
    public boolean compactMode2;
    public LinearLayout footerLayout;
    public boolean fullScreen;
    public boolean reverseOrder;
    public int columnCount;
    public LinearLayout contentLayout;
    public DbxClientV2 dropboxClient;
    public String selectedText;
    public LinearLayout spacerRow;
    public int defaultAttendanceValue;
    public int visibleTermCount;
    public int baseTextSize;
    public int classCount;
    public boolean gradeScaleEnabled;
    public String displayField;
    public int selectedOption;
    public String decimalSeparator;
    public boolean layoutReady;
    public boolean needsRefresh;
    public String gmailAccountName;
    public String colorMode;
    public Gmail gmailService;
    public boolean isLocked2;
    public GoogleAccountCredential gmailCredential;
    public boolean hasBackup;
    public boolean callOneTime;
    public boolean autoAdvance;
    public ImageView menuIcon;
    public GoogleAccountCredential credential;
    public MaterialButton actionButton;
    public boolean firstNameFirst;
    public ImageView sortIcon;
    public boolean showNumbers;
    public ImageView settingsIcon;
    public Calendar calendar;
    public LinearLayout menuLayout;
    public boolean categoryEnabled;
    public int classId;
    public boolean dateChanged;
    public boolean emailEnabled;
    public LinearLayout toolbarLayout;
    public int selectedColumn;
    public LinearLayout summaryLayout;
    public LinearLayout dateLayout;
    public GoogleAccountCredential credential2;
    public LinearLayout bottomBarLayout;
    public LinearLayout sideLayout;
    public int currentCount;
    public String accountType = "Google";
    public boolean isOffline = false;
    public boolean autoSave = false;
    public String[] gradeLevels;
    public int[] standardPoints;
    public final String[] attendanceCodes;
    public int[] classIds;
    public int[] colCounts;
    public int currentIndex;
    public int rowCount;
    public String[] labelValues;
    public String[] labelTitles;
    public boolean dataLoaded;
    public String[] classNames;
    public String[] assignmentsByClass;
    public int currentYear;
    public int currentTerm;
    public int currentPeriod;
    public String[] attendanceSymbols;
    public String[] attendanceTexts;
    public int[] attendanceColors;
    public String[] nameValues;
    public String[] noteValues;
    public String[] idValues;
    public String[] emailValues;
    public String[] extraValues;
    public int[] rowIds;
    public int[] rowColors;
    public int[] rowCounts;
    public String[][] attendanceCodes2;
    public long[] dateMillis;
    public String[] dateLabels;
    public String[] dateNotes;
    public String[] dateValues;
    public long[] allDateMillis;
    public String[][] cellValues;
    public LinearLayout[][] cellLayouts;
    public TextView[][] scoreViews;
    public LinearLayout[] rowLayouts2;
    public l0.f resourceHelper;
    public int selectedClassIndex;
    public final HttpTransport httpTransport;
    public final JsonFactory jsonFactory;
    public String[] customGradeNames;
    public int[] colorPalette;
    public String[] attendanceHexColors;
    public String[] customSortLabels;
    public boolean isLocked;
    public boolean useColor;
    public int[] sortOrder;

    public void rebuildLayout(){

        // spacerRow is detached from contentLayout and emptied before its children are added back,
        // because adding a view that still has a parent throws IllegalStateException.
        contentLayout.removeAllViews();
        spacerRow.removeAllViews();
        // The add order fixes the on-screen order: bottom bar, first row layout, then date layout.
        spacerRow.addView(bottomBarLayout);
        spacerRow.addView(rowLayouts2[0]);
        spacerRow.addView(dateLayout);
        contentLayout.addView(spacerRow);

    }

    public void loadPreferences() {

        // Every key here is suffixed with classId, so it must already name the class. Students,
        // dates, attendance and custom grades load before the flags are read; standards and
        // categories load after them.
        loadClassStudents();
        loadClassDates();
        loadClassAttendance();
        loadCustomGrades();

        standardEnabled = prefs.getBoolean("standardEnabled" + classId, false);
        categoryEnabled = prefs.getBoolean("categoryEnabled" + classId, false);

        // Default grade scale depends on the device locale.
        String localeName = Locale.getDefault().toString();
        // The whole locale string must match, so "es_ES" or plain "es" gets the letter scale.
        String defaultScale;
        if (localeName.equals("es_MX"))
            defaultScale = " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50,Reprobado,0, ";
        else if (localeName.equals("pt_BR"))
            defaultScale = " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30,Deficiente,0, ";
        else
            defaultScale = " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ";

        // Field 1 of the scale is its on/off flag, followed by name/threshold pairs. The letter
        // default splits to " ", "false", "A+", "97", ..., so that scale starts disabled. A stored
        // value with no comma throws here.
        if (prefs.getString("gradeScale" + classId, defaultScale).split(",")[1].equals("true")) {
            gradeScaleEnabled = true;
        } else {
            gradeScaleEnabled = false;
        }

        loadClassStandards();
        loadClassCategories();

    }

    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so only the OK button closes it. The button's own
        // dismissal is enough, hence the empty handler.
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)

                .setNegativeButton(getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                    }
                });


        final AlertDialog alert = builder.create();
        alert.show();
    }

    public void requestReview() {
        ReviewManager manager = ReviewManagerFactory.create(this);

        // requestReviewFlow receives both the manager and the finished task.
        manager.requestReviewFlow().addOnCompleteListener(task -> requestReviewFlow(manager, task));
    }

    public void loadClassNames() {

        // Per-term key: year 3 and term 2 give 302 and the key "cn302". Terms must stay below 100
        // or keys of different years overlap.
        int classNumber = (currentYear * 100) + currentTerm;
        // Field 0 is a blank, and the names of classes 1 to 20 sit in fields 1 to 20. A blank or
        // missing field falls back to the numbered label, e.g. label plus " 3" for the third
        // class.
        String classNameEntry = prefs.getString("cn" + classNumber, " ,,,,,,,,,,,,,,,,,,,,, ");
        String[] nameArray = classNameEntry.split(",");
        for (int i = 0; i < 20; i++) {
            if (nameArray.length > i + 1) {
                if (nameArray[i + 1].equals(""))
                    classNames[i] = getString(R.string.label_class_number) + " " + (i + 1);
                else
                    classNames[i] = nameArray[i + 1];
            } else {
                classNames[i] = getString(R.string.label_class_number) + " " + (i + 1);
            }
        }

        String classroomEntry = prefs.getString("classClassroomIds" + classNumber, " ,,,,,,,,,,,,,,,,,,,,, ");
        // Every "null" substring is removed and the result is written back with a synchronous
        // commit, so later loads read the stripped string.
        if(classroomEntry.contains("null")){

            classroomEntry = classroomEntry.replace("null", "");
            prefsEditor.putString("classClassroomIds" + classNumber, classroomEntry);
            prefsEditor.commit();

        }

        String[] crArray = classroomEntry.split(",");
        for (int i = 0; i < 20; i++) {
            if (crArray.length > i + 1) {
                // The classroom id for class i sits in field i + 1; a missing field gives "".
                assignmentsByClass[i] = crArray[i + 1];
            }
            else {
                assignmentsByClass[i] = "";
            }
        }
    }

    public void showStudentMenu(View v, int pos) {

        final int position = pos;
        String[] menuTitles;
        String[] menuTitles2;


            PopupMenu popup = new PopupMenu(TeacherAidePro.this, v);

            if (compactMode2) {
                menuTitles = new String[]{getString(R.string.title_assignments), getString(R.string.action_sort_score), getString(R.string.report_calculate_status), getString(R.string.report_import_scores), getString(R.string.button_print_report), getString(R.string.button_button_delete)};
                menuTitles2 = new String[]{getString(R.string.title_assignments), getString(R.string.action_sort_score), getString(R.string.report_calculate_status), getString(R.string.report_import_scores), getString(R.string.action_settings_assignments), getString(R.string.button_print_report), getString(R.string.button_button_delete)};
            } else {
                menuTitles = new String[]{getString(R.string.title_class_assignments), getString(R.string.title_assignments), getString(R.string.action_sort_score), getString(R.string.report_calculate_status), getString(R.string.report_import_scores), getString(R.string.button_print_report), getString(R.string.button_button_delete)};
                menuTitles2 = new String[]{getString(R.string.title_class_assignments), getString(R.string.title_assignments), getString(R.string.action_sort_score), getString(R.string.report_calculate_status), getString(R.string.report_import_scores), getString(R.string.action_settings_assignments), getString(R.string.button_print_report), getString(R.string.button_button_delete)};
            }

            // menuTitles2 adds the assignment-settings entry and is used only when credential2 has
            // a selected account.
            if(credential2.getSelectedAccount() != null) {
                menuTitles = menuTitles2;
            }


            for (int i = 0; i < menuTitles.length; i++)
                popup.getMenu().add(0, i, 0, menuTitles[i]);

            if (credential2.getSelectedAccount() != null &&  !isOffline && !autoSave) {
                // Index of the settings entry in menuTitles2: 5 after class-assignments,
                // assignments, sort, calculate and import, or 4 in compact mode where
                // class-assignments is absent. Reordering either array means changing these
                // numbers.
                int itemPosition = 5;
                if (compactMode2){
                    itemPosition = 4;
                }
                MenuItem item = popup.getMenu().getItem(itemPosition);
                SpannableString s = new SpannableString(getString(R.string.action_settings_assignments));
                s.setSpan(new ForegroundColorSpan(z.a.getColor(this, R.color.colorAccent)), 0, s.length(), 0);
                item.setTitle(s);
            }

            final String[] finalTitles = menuTitles;


            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Menu ids are positions in finalTitles, so the titles must be distinct and
                    // finalTitles must be the exact array the menu was built from.
                    if (finalTitles[item.getItemId()].equals(getString(R.string.title_class_assignments)))
                        showAssignmentChooser();
                    if (finalTitles[item.getItemId()].equals(getString(R.string.title_assignments)))
                        openAssignment(position);
                    if (finalTitles[item.getItemId()].equals(getString(R.string.action_sort_score)))
                        sortByColumnScore(sortOrder[position]);
                    if (finalTitles[item.getItemId()].equals(getString(R.string.report_calculate_status)))
                        showStatusDialog(sortOrder[position]);
                    if (finalTitles[item.getItemId()].equals(getString(R.string.report_import_scores))) {
                        boolean isSubscriber;
                        // && binds tighter than ||, so the feature is open when year, term and
                        // period are all 0, or when autoSave or isOffline is set.
                        if (currentPeriod == 0 && currentTerm == 0 && currentYear == 0 ||  autoSave || isOffline)
                            isSubscriber = true;
                        else
                            isSubscriber = false;

                        if (isSubscriber) {

                            showImportDialog(position);
                        }
                        else {
                            showSubscriptionDialog(getString(R.string.alert_subscribe_import));
                        }


                    }
                    // The settings entry is tinted under the same condition that routes it to the
                    // subscription dialog.
                    if (finalTitles[item.getItemId()].equals(getString(R.string.action_settings_assignments))) {

                        if (!isOffline && !autoSave) {
                            showSubscriptionDialog(getString(R.string.alert_subscribe_settings));
                        } else {

                            showAssignmentMenu(position, v);

                        }
                    }
                    if (finalTitles[item.getItemId()].equals(getString(R.string.button_print_report))) {

                        boolean isSubscriber;
                        if (currentPeriod == 0 && currentTerm == 0 && currentYear == 0 || isOffline || autoSave)
                            isSubscriber = true;
                        else
                            isSubscriber = false;


                        if (isSubscriber) {

                            writeReportPdf(position);
                        }
                        else {
                            showSubscriptionDialog(getString(R.string.alert_subscribe_export));
                        }

                    }

                    if (finalTitles[item.getItemId()].equals(getString(R.string.button_button_delete)))
                        confirmDelete(sortOrder[position]);

                    return true;
                }
            });

            popup.show();



    }

    public void initGmailService(){

        gmailAccountName = prefs.getString("GmailAccountName", null);

        // With no stored account, emailEnabled goes false and gmailService keeps its earlier
        // value.
        if (gmailAccountName != null){

            gmailCredential.setSelectedAccountName(gmailAccountName);
            gmailService = new Gmail.Builder(
                    httpTransport, jsonFactory, gmailCredential)
                    .setApplicationName("Teacher Aide Pro")
                    .build();
            emailEnabled = true;
        }
        else {
            emailEnabled = false;
        }

    }

    public void loadCustomGrades() {

        String[] array = prefs.getString("customGrades" + classId, " , ").split(",");
        // After the leading blank, names and values alternate. The default " , " splits to 2
        // fields and gives 0 grades; " ,A,1,B,2, " gives 6 fields and 2 grades, with names at 1
        // and 3.
        customGradeCount = (array.length - 2) / 2;

        for (int i = 0; i < customGradeCount; i++) {
            customGradeNames[i] = array[(i * 2) + 1];

        }
    }

    public void showDateMenu(View v, int pos) {

        final int position = pos;
        DateFormat dateFormat7 = new SimpleDateFormat("E, MMM d", Locale.getDefault());
        String dateTitle =  dateFormat7.format(new Date(dateMillis[currentIndex]));


        String[] menuTitles;
        String[] menuTitles2;

        PopupMenu popup = new PopupMenu(TeacherAidePro.this, v);

        if (compactMode2) {
            // In compact mode the tapped column is the selection; otherwise it is the current date
            // index.
            selectedColumn = position;
        } else {
            selectedColumn = currentIndex;
        }


            if (compactMode2) {
                menuTitles = new String[]{getString(R.string.menu_date_change), getString(R.string.menu_note_edit), getString(R.string.action_sort_alphabetically), getString(R.string.menu_send_attendance), getString(R.string.menu_rep_export_attendance), getString(R.string.menu_delete_date)};
                menuTitles2 = new String[]{getString(R.string.menu_date_change),  getString(R.string.action_sort_alphabetically), getString(R.string.menu_rep_export_attendance), getString(R.string.menu_delete_date)};
            } else {
                menuTitles = new String[]{getString(R.string.title_multiple_dates), getString(R.string.menu_date_change), getString(R.string.action_sort_alphabetically), getString(R.string.menu_send_attendance), getString(R.string.menu_rep_export_attendance), getString(R.string.menu_delete_date)};
                menuTitles2 = new String[]{getString(R.string.title_multiple_dates), getString(R.string.menu_date_change), getString(R.string.action_sort_alphabetically), getString(R.string.menu_rep_export_attendance), getString(R.string.menu_delete_date)};
            }

            if(checkPlayServices()){
                for (int i = 0; i < menuTitles.length; i++){

                    popup.getMenu().add(0, i, 0, menuTitles[i]);

                }


                if (compactMode2){
                    if (!isOffline && !autoSave){
                        // Both layouts put send-attendance at 3 and export at 4 in menuTitles;
                        // these indices follow the array order above.
                        MenuItem item = popup.getMenu().getItem(3);

                        SpannableString s = new SpannableString(getString(R.string.menu_send_attendance));
                        s.setSpan(new ForegroundColorSpan(z.a.getColor(this, R.color.colorAccent)), 0, s.length(), 0);

                        item.setTitle(s);
                    }
                    if (!isOffline && !autoSave && (currentPeriod != 0 || currentYear != 0 || currentTerm != 0)){
                        MenuItem item = popup.getMenu().getItem(4);

                        SpannableString s = new SpannableString(getString(R.string.menu_rep_export_attendance));
                        s.setSpan(new ForegroundColorSpan(z.a.getColor(this, R.color.colorAccent)), 0, s.length(), 0);

                        item.setTitle(s);
                    }

                } else {

                    if (!isOffline && !autoSave){
                        MenuItem item = popup.getMenu().getItem(3);

                        SpannableString s = new SpannableString(getString(R.string.menu_send_attendance));
                        s.setSpan(new ForegroundColorSpan(z.a.getColor(this, R.color.colorAccent)), 0, s.length(), 0);

                        item.setTitle(s);
                    }
                    if (!isOffline && !autoSave && (currentPeriod != 0 || currentYear != 0 || currentTerm != 0)){
                        MenuItem item = popup.getMenu().getItem(4);

                        SpannableString s = new SpannableString(getString(R.string.menu_rep_export_attendance));
                        s.setSpan(new ForegroundColorSpan(z.a.getColor(this, R.color.colorAccent)), 0, s.length(), 0);

                        item.setTitle(s);
                    }
                }

            } else {
                for (int i = 0; i < menuTitles2.length; i++){

                    popup.getMenu().add(0, i, 0, menuTitles2[i]);

                }

                if (compactMode2){

                    if (!isOffline && !autoSave && (currentPeriod != 0 || currentYear != 0 || currentTerm != 0)){
                        // Without Play services, menuTitles2 drops send-attendance (and note edit
                        // in compact mode), so export sits at 2 in compact mode and at 3
                        // otherwise.
                        MenuItem item = popup.getMenu().getItem(2);

                        SpannableString s = new SpannableString(getString(R.string.menu_rep_export_attendance));
                        s.setSpan(new ForegroundColorSpan(z.a.getColor(this, R.color.colorAccent)), 0, s.length(), 0);

                        item.setTitle(s);
                    }

                } else {

                    if (!isOffline && !autoSave && (currentPeriod != 0 || currentYear != 0 || currentTerm != 0)){
                        MenuItem item = popup.getMenu().getItem(3);

                        SpannableString s = new SpannableString(getString(R.string.menu_rep_export_attendance));
                        s.setSpan(new ForegroundColorSpan(z.a.getColor(this, R.color.colorAccent)), 0, s.length(), 0);

                        item.setTitle(s);
                    }
                }


            }


            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Titles are matched as plain strings; toString() on a tinted SpannableString
                // gives the same text, so tinting an item does not break its match here.
                if (item.getTitle().toString().equals(getString(R.string.title_multiple_dates)))
                    showStudentChooser();
                if (item.getTitle().toString().equals(getString(R.string.menu_date_change))) {
                    dateChanged = false;
                    // The picker starts from the tapped column's date, and dateChanged is cleared
                    // before it opens.
                    calendar.setTimeInMillis(dateMillis[position]);
                    showDatePicker();

                }

                if (item.getTitle().toString().equals(getString(R.string.menu_note_edit)))
                    editNote(position);

                if (item.getTitle().toString().equals(getString(R.string.action_sort_alphabetically)))
                    sortByColumnName(position);


                if (item.getTitle().toString().equals(getString(R.string.menu_send_attendance))){

                    // initGmailService sets emailEnabled from the stored account. The attendance
                    // dialog opens whether or not an account is stored.
                    if (autoSave || isOffline) {
                        initGmailService();
                        if (emailEnabled) {
                            gmailAccountName = prefs.getString("GmailAccountName", null);
                            gmailCredential.setSelectedAccountName(gmailAccountName);
                            gmailService = new Gmail.Builder(
                                    httpTransport, jsonFactory, gmailCredential)
                                    .setApplicationName("Teacher Aide Pro")
                                    .build();

                        }
                        showAttendanceDialog(position);

                    } else {
                        showSubscriptionDialog(getString(R.string.alert_subscribe_email));
                    }
                }

                if (item.getTitle().toString().equals(getString(R.string.menu_rep_export_attendance))) {

                    boolean isSubscriber;
                    // This gate tests only period and term; year is not part of it.
                    if (currentPeriod == 0 && currentTerm == 0 || isOffline || autoSave)
                        isSubscriber = true;
                    else
                        isSubscriber = false;

                    if (isSubscriber) {
                        // With autoSave or isOffline the cell-options dialog opens; the other open
                        // path exports directly.
                        if (autoSave || isOffline) {
                            showCellOptionsDialog(position);
                        } else {
                            exportAttendanceReport(position);
                        }
                    } else {
                            showSubscriptionDialog(getString(R.string.alert_subscribe_export));
                        }
                }

                if (item.getTitle().toString().equals(getString(R.string.menu_delete_date)))
                    confirmDeleteDate(position, dateTitle);

                return true;
            }
        });

        popup.show();

    }

    public void checkCloudBackup(){

        long lastCloudCheck;
        // Either a Dropbox client or a selected Google account counts as backed up; then no prompt
        // is shown and the stamp is not moved.
        boolean backedUp = dropboxClient != null || credential.getSelectedAccount() != null;
        lastCloudCheck = prefs.getLong("lastCloudCheck", -1000L);
        if (lastCloudCheck == -1000L){
            // -1000 marks a first run. The stamp is backdated six days, so under the
            // more-than-10-day rule below the first prompt can come about five days later, once
            // whole days reach 11.
            prefsEditor.putLong("lastCloudCheck", System.currentTimeMillis() - (86400000L * 6));
            prefsEditor.commit();
        } else if (!backedUp) {
            long currentTimeMillis = System.currentTimeMillis();
            long timeDifference2 = (currentTimeMillis - lastCloudCheck);
            long daysElapsed2 = (timeDifference2 / (86400000L));
            if (daysElapsed2 > 10){

                showCloudAccountDialog();
                // Restamping after the prompt means the next one needs another 11 whole days.
                prefsEditor.putLong("lastCloudCheck", System.currentTimeMillis());
                prefsEditor.commit();
            }

        }

    }

    /**
     * Several fields carry names unlike their keys, e.g. isLocked holds "showComments" and
     * hasBackup holds "speakFirstNameOnly"; the key decides each value.
     */
    public void loadSettings(){

        baseTextSize = 15;

        // Load Settings Values

        classCount = prefs.getInt("visibleClasses", 1);
        // The term count is stored per year and is 6 when unset.
        visibleTermCount = prefs.getInt("visibleTerms" + currentYear, 6);
        defaultAttendanceValue = prefs.getInt("defaultAttendanceIntValue", 0);
        colorMode = prefs.getString("colorScheme", "colors");
        needsRefresh = prefs.getBoolean("randomVoiceEnabled", true);
        isLocked2 = prefs.getBoolean("vibrateTouch", false);
        hasBackup = prefs.getBoolean("speakFirstNameOnly", false);
        callOneTime = prefs.getBoolean("callOneTime", true);
        autoAdvance = prefs.getBoolean("highlightStudents", false);
        firstNameFirst = prefs.getBoolean("firstNameFirst", true);
        showNumbers = prefs.getBoolean("studentNumbers", false);
        displayField = prefs.getString("secondaryData", "id");
        isLocked = prefs.getBoolean("showComments", true);
        useColor = prefs.getBoolean("useColor", true);
        fullScreen = prefs.getBoolean("useScrollView", true);
        reverseOrder = prefs.getBoolean("reverseOrder", false);
        // compactMode2 always mirrors fullScreen, which is the "useScrollView" setting.
        if (fullScreen) {
            compactMode2 = true;
        } else {
            compactMode2 = false;
        }

        // Load standard grade values.

        String[] array = prefs.getString("standardValues", getString(R.string.pref_standard_grade_values)).split(",");

        for (int i = 0; i < 5; i++) {
            // After a leading blank, entries come in threes: name at 1 + 3i and points at 3 + 3i.
            // i = 4 reads 13 and 15, so the string needs at least 16 fields. Unparseable points
            // become 0, but too few fields throws, since only NumberFormatException is caught.
            gradeLevels[i] = array[1 + (i * 3)];
            try {
                standardPoints[i] = Integer.parseInt(array[3 + (i * 3)]);
            } catch(NumberFormatException ex){
                standardPoints[i] = 0;
            }
        }

        String[] array2 = prefs.getString("defaultAttendanceSymbols", getString(R.string.pref_attendance_symbols)).split(",");
        String[] array3 = prefs.getString("defaultAttendanceText", getString(R.string.pref_attendance_text)).split(",");
        String[] array4 = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,").split(",");

        for (int i = 0; i < 12; i++) {
            attendanceSymbols[i] = array2[i + 1];
            attendanceTexts[i] = array3[i + 1];
            // The color list has no leading blank, so it is read at i, while symbols and texts are
            // read at i + 1. Each color entry is an index into colorPalette; the default first
            // entry 8 picks colorPalette[8].
            attendanceColors[i] = colorPalette[Integer.parseInt(array4[i])];
            // Masking drops the alpha byte, so 0xFF336699 becomes "#336699".
            attendanceHexColors[i] = String.format("#%06X", (0xFFFFFF & attendanceColors[i]));

        }

        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.getDefault());
        // The locale decides the separator, e.g. ',' under de_DE and '.' under en_US.
        decimalSeparator = "" + dfs.getDecimalSeparator();

        String[] array5 = prefs.getString("gradeRangeValues", " ,85,75,60,50, ").split(",");
        // Four thresholds from field 1 on go into colCounts; the default gives 85, 75, 60, 50.
        for (int i = 0; i < 4; i++) {
            colCounts[i] = Integer.parseInt(array5[i + 1]);

        }

        String[] array6 = prefs.getString("gradeRangeColors", " ," + z.a.getColor(this, R.color.appColor1) + "," + z.a.getColor(this, R.color.lightBlue) + "," +
                z.a.getColor(this, R.color.appColor2) + "," + z.a.getColor(this, R.color.appColor3) + "," +
                z.a.getColor(this, R.color.appColor4) + ", ").split(",");
        for (int i = 0; i < 5; i++) {
            // Colors are stored as decimal ARGB ints. Opaque ones are negative, which
            // Integer.parseInt reads through the minus sign. The five values go into classIds.
            classIds[i] = Integer.parseInt(array6[i + 1]);

        }


        String[] array7 = prefs.getString("customTitles" + currentYear, getString(R.string.pref_custom_titles)).split(",");

        // Only fields 1 and 2 of the per-year titles are read.
        customSortLabels[0] = array7[1];
        customSortLabels[1] = array7[2];


    }

    public void showAttendanceMenu(View v, int position, int col) {

        final int row = position;
        final int column = col;
        final int displayColumn;
        String labels[];
        String codes[];
        int counter = 0;

        if (compactMode2) {
            // Outside compact mode only column 0 of scoreViews is drawn, while the data column
            // stays the one passed in.
            displayColumn = column;
        } else {
            displayColumn = 0;
        }

        PopupMenu popup = new PopupMenu(TeacherAidePro.this, v);



        for (int i = 0; i < 12; i++) {
            if (!attendanceSymbols[i].equals("")) {
                counter += 1;
            }
        }

        labels = new String[counter];
        codes = new String[counter];

        int counter2 = 0;

        // codes is kept parallel to labels, so a menu id indexes both and maps back to its
        // attendanceCodes slot. Both passes skip empty symbols, so counter2 ends equal to counter.
        for (int i = 0; i < 12; i++) {
            if (!attendanceSymbols[i].equals("")) {
                // Padding shrinks as the symbol grows: four spaces for one character, two for two,
                // one beyond. This keeps texts roughly aligned, e.g. "(X)    text".
                if (attendanceSymbols[i].length() == 1){
                    labels[counter2] = "(" + attendanceSymbols[i] + ")    " + attendanceTexts[i];
                } else if (attendanceSymbols[i].length() == 2){
                    labels[counter2] = "(" + attendanceSymbols[i] + ")  " + attendanceTexts[i];
                } else{
                    labels[counter2] = "(" + attendanceSymbols[i] + ") " + attendanceTexts[i];
                }

                codes[counter2] = attendanceCodes[i];
                counter2 += 1;

            }
        }

        for (int i = 0; i < labels.length; i++)
            popup.getMenu().add(0, i, 0, labels[i]);



        String[] finalTitles2 = labels;

         popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

             @Override
             public boolean onMenuItemClick(MenuItem item) {

                 // The code is written to the real column and saved before any view changes; the
                 // label is drawn in displayColumn. Only the "colors" scheme repaints the cell
                 // here, and "textColors" does nothing in this handler.
                 attendanceCodes2[row][column] = codes[item.getItemId()];
                 saveAttendance(row);
                 scoreViews[row][displayColumn].setText(finalTitles2[item.getItemId()]);
                 if (colorMode.equals("colors")){
                     updateCell(row, column);
                 }
            else if (colorMode.equals("textColors")){

                 }
                 updateCountLabels();

                 return true;
             }

        });

        popup.show();


    }

}
