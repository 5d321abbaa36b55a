/*
 * Lets a teacher link the app's locally stored classes, students and assignments for one year and
 * term to Google Classroom courses, rosters and coursework, and shows the links in a scrolling
 * list. Local records come from SharedPreferences as comma-separated strings. The Google side is
 * fetched by three AsyncTasks into the google* arrays. The link* methods then match the two sides
 * by ID or e-mail into display strings, and refreshList rebuilds the views for the current
 * viewMode. Picking or removing a link writes the ID records back to preferences, relinks and
 * redraws. The synced flags and the google* arrays are kept in the saved instance state, so a
 * recreated screen can skip fetching again.
 */
package com.apps.ips.teacheraidepro3;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.navigation.NavigationBarView;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.CourseWork;
import com.google.api.services.classroom.model.ListCourseWorkResponse;
import com.google.api.services.classroom.model.ListCoursesResponse;
import com.google.api.services.classroom.model.ListStudentsResponse;
import com.google.api.services.classroom.model.Student;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * All state lives in public fields shared by the list builder, the popup handlers and the three
 * inner AsyncTasks. Local arrays are indexed by class slot, student or storage position, while the
 * google* arrays hold whatever the last fetch returned.
 */
public class ManageClassroom extends AppCompatActivity {
    public LinearLayout contentLayout ;
    public ScrollView scrollView ;
    public TypedValue selectableBackground ;

    /**
     * visibleClasses is the number of class slots listed and offered in the class picker, read
     * from preferences in onCreate. screenWidthDp is the screen width in pixels divided by scale;
     * above 600 the rows are laid out side by side.
     */
    public int visibleClasses = 10, padding, prefsMode = MODE_PRIVATE, screenWidth, screenHeight, screenWidthDp;
    /**
     * currentYear, currentTerm and currentClass build the preference keys. maxClasses and maxItems
     * size the student and assignment arrays, so either list holds at most 200 entries.
     */
    public int currentYear, currentTerm, currentClass, maxClasses = 200, maxItems = 200;
    /**
     * One of "classes", "students" or "assignments". refreshList, the title text and the selected
     * navigation entry all branch on it, and it is saved across recreation.
     */
    public String viewMode = "classes";
    public boolean premiumUnlocked, trialActive;
    public float scale ;
    public String deviceType;
    /**
     * Opened on the store named "UserDB" in onCreate. Every save method writes through prefsEditor
     * and commits synchronously.
     */
    public SharedPreferences prefs ;
    public SharedPreferences.Editor prefsEditor;
    public TextView titleView, classNameView ;
    public BottomNavigationView bottomNav ;
    public MaterialButtonToggleGroup toggleGroup ;

    //Class Array
    public String[] classNames = new String[20];
    /**
     * Google course ID linked to each of the 20 class slots, or "" when the slot is not linked;
     * stored under the "classClassroomIds" key.
     */
    public String[] classroomIds = new String[20];
    /**
     * Name of the matching fetched course for each slot, filled by linkClassroomNames. It is empty
     * when the slot is unlinked or its ID is not among the fetched courses.
     */
    public String[] linkedClassroomNames = new String[20];
    /**
     * Number of valid entries in the two arrays below; LoadCoursesTask stops adding at 100 to
     * match their length.
     */
    public int googleClassroomCount = 0;
    public String[] googleClassroomNames = new String[100];
    public String[] googleClassroomIds = new String[100];

    //Student Array
    public int studentCount = 0;
    /**
     * Parallel arrays for the current class's roster, filled by loadStudentsFromPrefs. studentKeys
     * holds the value that linkStudentNames compares against Google e-mail addresses.
     */
    public String[] studentFirstNames = new String[maxClasses], studentLastNames = new String[maxClasses], studentIds = new String[maxClasses], studentKeys = new String[maxClasses];
    /**
     * For each student, the name of the matching Google student, or "" when no e-mail matches; set
     * by linkStudentNames.
     */
    public String[] studentClassNames = new String[maxClasses];
    /**
     * googleStudentCount is only updated in LoadStudentsTask.onPostExecute, so the arrays below
     * can already hold new rows while a fetch is still running.
     */
    public int googleStudentCount = 0;
    public String[] googleStudentNames = new String[200], googleStudentEmails = new String[200];

    //Assignment Array
    public int assignmentCount ;
    /**
     * assignmentTitles, assignmentDueTimes and assignmentClassroomIds are indexed by storage
     * position, the order in which the preference records hold them.
     */
    public String[] assignmentTitles = new String[maxItems];
    public Long[] assignmentDueTimes = new Long[maxItems];
    public String[] assignmentClassroomIds = new String[maxItems];
    /**
     * linkedAssignmentNames and assignmentCreatedByApp are indexed by display position, the sorted
     * order given by assignmentOrder, because linkAssignmentNames fills them that way.
     */
    public String[] linkedAssignmentNames = new String[maxItems];
    public boolean[] assignmentCreatedByApp = new boolean[maxItems];
    /**
     * Coursework from the last LoadAssignmentsTask run. googleAssignmentByApp marks items whose
     * data carries an associatedWithDeveloper key.
     */
    public int googleAssignmentCount = 0;
    public String[] googleAssignmentTitles = new String[maxItems];
    public String[] googleAssignmentIds = new String[maxItems];
    public boolean[] googleAssignmentByApp = new boolean[maxItems];

    /**
     * Each flag is set when a fetch starts, so later navigation reuses the google* arrays instead
     * of calling the API again. Selecting another class clears the student and assignment flags.
     */
    public boolean classesSynced = false, studentsSynced = false, assignmentsSynced = false;

    public GoogleAccountCredential mCredential;
    /**
     * Read-only Classroom scopes handed to the credential in onCreate.
     */
    public static final String[] SCOPES = {
            "https://www.googleapis.com/auth/classroom.rosters.readonly",
            "https://www.googleapis.com/auth/classroom.courses.readonly",
            "https://www.googleapis.com/auth/classroom.profile.emails",
            "https://www.googleapis.com/auth/classroom.profile.photos",
            "https://www.googleapis.com/auth/classroom.student-submissions.students.readonly",
            "https://www.googleapis.com/auth/classroom.coursework.me.readonly",
            "https://www.googleapis.com/auth/classroom.guardianlinks.students.readonly"};

    public final HttpTransport transport = CloudHosts.newTransport();
    public final JsonFactory jsonFactory = new GsonFactory();
    /**
     * Built in onStart only when an account name is stored. Every task that uses it is started
     * behind a check that an account is selected.
     */
    public Classroom mService;
    /**
     * Maps a display position to a storage index, ordered by due time, and is rebuilt by
     * sortAssignments on each load. For due times 30, 10, 20 it holds 1, 2, 0.
     */
    public int[] assignmentOrder = new int[maxItems];




    /**
     * For each visible slot, scans the fetched courses for one whose ID equals the slot's stored
     * ID and copies its name. An ID whose course was not fetched, for example a course that is not
     * ACTIVE, yields an empty label. Slots past visibleClasses keep their earlier value.
     */
    public void linkClassroomNames(){
        for(int itemIndex = 0; itemIndex < visibleClasses; itemIndex ++){
            linkedClassroomNames[itemIndex] = "";
            if (!classroomIds[itemIndex].equals("")){
                for (int googleItemIndex = 0; googleItemIndex < googleClassroomCount; googleItemIndex ++){
                    if(classroomIds[itemIndex].equals(googleClassroomIds[googleItemIndex]))
                        linkedClassroomNames[itemIndex] = googleClassroomNames[googleItemIndex];
                }
            }
        }
    }

    /**
     * Clears contentLayout and rebuilds one row per class slot, student or assignment for the
     * current viewMode. Each row holds the local name, the linked Google name and a menu icon
     * whose click handler receives the row index. Above 600dp the three sit side by side at 300dp
     * each; otherwise the name and icon share a line and the Google name goes underneath.
     */
    public void refreshList(){
        contentLayout.removeAllViews();
        if(viewMode.equals("classes")){
            float descriptionTextSize = 16 ;
            LinearLayout topLayout ;
            LinearLayout bottomLayout ;

            String deviceText ;

            TextView classDescriptionView ;

            LinearLayout combinedViewLayout ;

            combinedViewLayout = new LinearLayout(this);
            combinedViewLayout.setOrientation(LinearLayout.VERTICAL);

            topLayout = new LinearLayout(this);
            topLayout.setOrientation(LinearLayout.HORIZONTAL);
            topLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            topLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            // Class rows cover only the first visibleClasses slots, the same range the class
            // picker offers.
            for(int classIndex = 0; classIndex < visibleClasses; classIndex++) {

                bottomLayout = new LinearLayout(this);
                bottomLayout.setPadding(0, 0, 0, padding);

                if(screenWidthDp > 600) {
                    bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
                } else {
                    bottomLayout.setOrientation(LinearLayout.VERTICAL);
                }
                LinearLayout rowLayout = new LinearLayout(this);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);

                classDescriptionView = new TextView(this);
                // The size is in dp, so it does not follow the system font scale.
                classDescriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, descriptionTextSize);
                // Class names are stored with commas written as "*!" because the saved record is
                // comma-separated; they are turned back into commas for display.
                deviceText = classNames[classIndex].replace("*!", ",");
                classDescriptionView.setText(deviceText);
                classDescriptionView.setPadding(padding, padding, padding, padding);

                if(screenWidthDp > 600){
                    classDescriptionView.setWidth((int) (300 * scale));
                } else {
                    // On narrow screens the name takes the width minus ten paddings, leaving room
                    // for the menu icon on the same line. With scale 2 and a 720-pixel screen,
                    // padding is 10 and the name gets 620 pixels.
                    classDescriptionView.setWidth(screenWidth - (padding * 10));
                }

                TextView descriptionView2 = new TextView(this);
                descriptionView2.setText(linkedClassroomNames[classIndex]);
                descriptionView2.setPadding(padding * 3, padding, padding, padding);
                if(screenWidthDp > 600){
                    descriptionView2.setWidth((int) (300 * scale));
                }

                final ImageView classMenu = new ImageView(this);
                classMenu.setImageResource(R.drawable.ic_baseline_more_vert_24);
                classMenu.setPadding(padding, padding, padding, padding);
                classMenu.setBackgroundResource(selectableBackground.resourceId);
                // The loop variable is copied into a final local so each click handler keeps its
                // own row index.
                final int index = classIndex;
                classMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showClassMenu(classMenu, index);
                    }
                });

                classDescriptionView.setTextColor(ContextCompat.getColor(this, R.color.colorAssignment));
                descriptionView2.setTextColor(Color.rgb(71, 176, 69));

                // MULTIPLY tints the icon with the main text color so it follows the theme.
                classMenu.setColorFilter(ContextCompat.getColor(this, R.color.colorMainTextViews), android.graphics.PorterDuff.Mode.MULTIPLY);

                if(screenWidthDp > 600) {
                    bottomLayout.addView(classDescriptionView);
                    bottomLayout.addView(descriptionView2);
                    bottomLayout.addView(classMenu);
                }else {
                    rowLayout.addView(classDescriptionView);
                    rowLayout.addView(classMenu);
                    bottomLayout.addView(rowLayout);
                    bottomLayout.addView(descriptionView2);
                }

                combinedViewLayout.addView(bottomLayout);
            }

            topLayout.addView(combinedViewLayout);
            contentLayout.addView(topLayout);
        }
        if(viewMode.equals("students")){
            float descriptionTextSize = 16 ;
            LinearLayout topLayout ;
            LinearLayout bottomLayout ;

            String deviceText ;

            TextView studentDescriptionView ;

            LinearLayout combinedViewLayout ;

            combinedViewLayout = new LinearLayout(this);
            combinedViewLayout.setOrientation(LinearLayout.VERTICAL);

            topLayout = new LinearLayout(this);
            topLayout.setOrientation(LinearLayout.HORIZONTAL);
            topLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            topLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            // Student rows show first and last name, with the matched Google name underneath;
            // studentClassNames stays "" until linkStudentNames finds an e-mail match.
            for(int studentIndex = 0; studentIndex < studentCount; studentIndex++) {

                bottomLayout = new LinearLayout(this);
                bottomLayout.setPadding(0, 0, 0, padding);

                if(screenWidthDp > 600) {
                    bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
                } else {
                    bottomLayout.setOrientation(LinearLayout.VERTICAL);
                }
                LinearLayout rowLayout = new LinearLayout(this);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);

                studentDescriptionView = new TextView(this);
                studentDescriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, descriptionTextSize);
                deviceText = studentFirstNames[studentIndex] + " " + studentLastNames[studentIndex];
                studentDescriptionView.setText(deviceText);
                studentDescriptionView.setPadding(padding, padding, padding, padding);

                if(screenWidthDp > 600){
                    studentDescriptionView.setWidth((int) (300 * scale));
                } else {
                    studentDescriptionView.setWidth(screenWidth - (padding * 10));
                }

                TextView studentClassDescription = new TextView(this);
                studentClassDescription.setText(studentClassNames[studentIndex]);
                studentClassDescription.setPadding(padding * 3, padding, padding, padding);
                if(screenWidthDp > 600){
                    studentClassDescription.setWidth((int) (300 * scale));
                }

                final ImageView studentMenu = new ImageView(this);
                studentMenu.setImageResource(R.drawable.ic_baseline_more_vert_24);
                studentMenu.setPadding(padding, padding, padding, padding);
                studentMenu.setBackgroundResource(selectableBackground.resourceId);
                final int index2 = studentIndex;
                studentMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showStudentMenu(studentMenu, index2);
                    }
                });

                studentDescriptionView.setTextColor(ContextCompat.getColor(this, R.color.colorAssignment));
                studentClassDescription.setTextColor(Color.rgb(71, 176, 69));

                studentMenu.setColorFilter(ContextCompat.getColor(this, R.color.colorMainTextViews), android.graphics.PorterDuff.Mode.MULTIPLY);

                if(screenWidthDp > 600){
                    bottomLayout.addView(studentDescriptionView);
                    bottomLayout.addView(studentClassDescription);
                    bottomLayout.addView(studentMenu);
                } else {
                    rowLayout.addView(studentDescriptionView);
                    rowLayout.addView(studentMenu);
                    bottomLayout.addView(rowLayout);
                    bottomLayout.addView(studentClassDescription);
                }

                combinedViewLayout.addView(bottomLayout);
            }

            topLayout.addView(combinedViewLayout);
            contentLayout.addView(topLayout);
        }
        if(viewMode.equals("assignments")){
            float descriptionTextSize = 16 ;
            LinearLayout topLayout ;
            LinearLayout bottomLayout ;

            String deviceText ;

            TextView assignmentDescriptionView ;

            LinearLayout combinedViewLayout ;

            combinedViewLayout = new LinearLayout(this);
            combinedViewLayout.setOrientation(LinearLayout.VERTICAL);

            topLayout = new LinearLayout(this);
            topLayout.setOrientation(LinearLayout.HORIZONTAL);
            topLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            topLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            // assignmentIndex is the display position. Titles and classroom IDs are read through
            // assignmentOrder, while linkedAssignmentNames and assignmentCreatedByApp are read
            // directly because they are already stored by display position.
            for(int assignmentIndex = 0; assignmentIndex < assignmentCount; assignmentIndex++) {

                bottomLayout = new LinearLayout(this);
                bottomLayout.setPadding(0, 0, 0, padding);

                if(screenWidthDp > 600) {
                    bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
                } else {
                    bottomLayout.setOrientation(LinearLayout.VERTICAL);
                }
                LinearLayout rowLayout = new LinearLayout(this);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);

                assignmentDescriptionView = new TextView(this);
                assignmentDescriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, descriptionTextSize);
                deviceText = assignmentTitles[assignmentOrder[assignmentIndex]];
                assignmentDescriptionView.setText(deviceText);
                assignmentDescriptionView.setPadding(padding, padding, padding, padding);

                if(screenWidthDp > 600){
                    assignmentDescriptionView.setWidth((int) (300 * scale));
                } else {
                    assignmentDescriptionView.setWidth(screenWidth - (padding * 10));
                }

                TextView assignmentClassDescription = new TextView(this);
                // Shows the linked title when the item has no stored ID (the title is then "") or
                // when its ID matched fetched coursework. A stored ID that matches none of the
                // fetched coursework shows the prompt to pick coursework instead.
                if(assignmentClassroomIds[assignmentOrder[assignmentIndex]].equals("") || !linkedAssignmentNames[assignmentIndex].equals(""))
                    assignmentClassDescription.setText(linkedAssignmentNames[assignmentIndex]);
                else
                    assignmentClassDescription.setText(getString(R.string.ManageClassroomSelectClassificationForSync));

                assignmentClassDescription.setPadding(padding * 3, padding, padding, padding);
                if(screenWidthDp > 600){
                    assignmentClassDescription.setWidth((int) (300 * scale));
                }

                final ImageView assignmentMenu = new ImageView(this);
                assignmentMenu.setImageResource(R.drawable.ic_baseline_more_vert_24);
                assignmentMenu.setPadding(padding, padding, padding, padding);
                assignmentMenu.setBackgroundResource(selectableBackground.resourceId);
                final int index3 = assignmentIndex;
                assignmentMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAssignmentMenu(assignmentMenu, index3);
                    }
                });

                assignmentDescriptionView.setTextColor(ContextCompat.getColor(this, R.color.colorAssignment));
                // The inner if takes the first else and the outer if the last. Matched items are
                // green when the coursework carries the developer marker and yellow otherwise, and
                // unmatched IDs use the action color.
                if(assignmentClassroomIds[assignmentOrder[assignmentIndex]].equals("") || !linkedAssignmentNames[assignmentIndex].equals(""))
                    if(assignmentCreatedByApp[assignmentIndex])
                        assignmentClassDescription.setTextColor(Color.rgb(71, 176, 69));
                    else
                        assignmentClassDescription.setTextColor(+ Color.YELLOW);
                else
                    assignmentClassDescription.setTextColor(ContextCompat.getColor(this, R.color.colorAction));

                assignmentMenu.setColorFilter(ContextCompat.getColor(this, R.color.colorMainTextViews), android.graphics.PorterDuff.Mode.MULTIPLY);

                if(screenWidthDp > 600){
                    bottomLayout.addView(assignmentDescriptionView);
                    bottomLayout.addView(assignmentClassDescription);
                    bottomLayout.addView(assignmentMenu);
                } else {
                    rowLayout.addView(assignmentDescriptionView);
                    rowLayout.addView(assignmentMenu);
                    bottomLayout.addView(rowLayout);
                    bottomLayout.addView(assignmentClassDescription);
                }

                combinedViewLayout.addView(bottomLayout);
            }

            topLayout.addView(combinedViewLayout);
            contentLayout.addView(topLayout);
        }
    }

    /**
     * Opens a text dialog prefilled with the slot's name. Saving rewrites the whole class-name
     * record and redraws the list, and both buttons hide the soft keyboard.
     */
    public void showRenameClassDialog(final int classIndex) {
        AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
        alert_box.setTitle(getString(R.string.BackupRestoreTypeNewName));
        final EditText input = new EditText(this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int dialogPadding = padding * 2 ;
        layout.setPadding(dialogPadding ,padding , dialogPadding ,padding);

        int inputEntryWidth = (int) (180 * scale);

        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        input.setWidth(inputEntryWidth);
        input.setText(classNames[classIndex].replace("*!", ","));
        // The hint is the default label that loadClassesFromPrefs gives an empty slot, which is
        // what a cleared name falls back to on the next load.
        input.setHint(getString(R.string.ManageClassroom) + " " + (classIndex + 1));
        // Puts the cursor after the existing text.
        input.setSelection(input.getText().length());

        layout.addView(input);

        alert_box.setView(layout);

        alert_box.setPositiveButton(getString(R.string.Save),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Commas become "*!" and line breaks are dropped, so the name cannot add
                        // fields or lines to the comma-separated record that saveClassNames
                        // writes.
                        classNames[classIndex] = input.getText().toString().replace(",","*!").replace("\n","").replace("\r","");
                        saveClassNames();
                        refreshList();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                });

        alert_box.setNegativeButton(getString(R.string.AlertCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        alert_box.create().show();

    }


    /**
     * Reads the current class's assignment titles, due times and linked coursework IDs from three
     * comma-separated records keyed by year, term and class, then sorts the display order. Each
     * record has the form " ,a,b, ", so splitting gives a blank first and last field and the item
     * count is the length minus 2. The default " , " yields zero items.
     */
    public void loadAssignmentsFromPrefs(){
        String prefsName;
        String assignmentsTextString, splitCharater = "[,]";
        // The key suffix packs year, term and class as year*10000 + term*100 + class, so year 3,
        // term 1, class 2 gives "Adate30102". The dates record is read first, but the item count
        // comes from the titles record.
        prefsName = "Adate" + (currentYear * 10000 + currentTerm * 100 + currentClass);
        assignmentsTextString = prefs.getString(prefsName, " , ");
        String[] assignmentDates = assignmentsTextString.split(splitCharater);

        prefsName = "title" + (currentYear * 10000 + currentTerm * 100 + currentClass);
        assignmentsTextString = prefs.getString(prefsName, " , ");

        String[] assignmentTitlesSplit = assignmentsTextString.split(splitCharater);
        // For " ,Quiz,Test, " the split is [" ", "Quiz", "Test", " "], so assignmentCount is 2.
        // The dates record must hold at least as many entries, since it is indexed by the same
        // count.
        assignmentCount = assignmentTitlesSplit.length - 2 ;
        Log.e("TAPRO33", assignmentCount + " - " + assignmentsTextString);
        for(int itemCounter = 0; itemCounter < assignmentCount; itemCounter++){
            assignmentTitles[itemCounter] = assignmentTitlesSplit[itemCounter + 1].replace("*!", ",");
            // A value with a decimal point is multiplied by 1000 and truncated, so "1.5" becomes
            // 1500; a whole number is used as stored.
            if(assignmentDates[itemCounter + 1].contains("."))
                assignmentDueTimes[itemCounter] = (long) (Double.parseDouble(assignmentDates[itemCounter + 1]) * 1000);
            else
                assignmentDueTimes[itemCounter] = Long.parseLong(assignmentDates[itemCounter + 1]);
        }

        prefsName = "AclassroomId" + (currentYear * 10000 + currentTerm * 100 + currentClass);
        assignmentsTextString = prefs.getString(prefsName, " , ");

        String[] classroomAssignmentIds = assignmentsTextString.split(splitCharater);
        for(int itemCounter = 0; itemCounter < assignmentCount; itemCounter++){
            // An ID record shorter than the titles record leaves the missing items unlinked. Entry
            // i is read only when the split length exceeds i + 2, counting the trailing blank
            // field. For " ,abc, " (length 3), item 0 gets "abc" and item 1 gets "".
            if(classroomAssignmentIds.length > (itemCounter + 2))
                assignmentClassroomIds[itemCounter] = classroomAssignmentIds[itemCounter + 1];
            else
                assignmentClassroomIds[itemCounter] = "";
        }

        // Must run after the due times are loaded, since refreshList and linkAssignmentNames read
        // through assignmentOrder.
        sortAssignments();
    }

    /**
     * Fills all 20 class slots for the current year and term. A slot whose stored name is empty or
     * missing gets the default label: the ManageClassroom string plus the slot number counted from
     * 1.
     */
    public void loadClassesFromPrefs(){
        String classNamesTextString;
        String[] classNamesSplit;
        String splitCharater = "[,]";

        // Class records use year*100 + term, so year 3, term 1 reads "cn301".
        String prefsName = "cn" + (currentYear * 100 + currentTerm);
        classNamesTextString = prefs.getString(prefsName, " ,,,,,,,,,,,,,,,,,,,,, ");

        classNamesSplit = classNamesTextString.split(splitCharater);
        for(int classCounter = 0; classCounter < 20; classCounter++){
            // Index classCounter + 1 skips the leading blank field; a short record leaves the
            // later slots at the default label.
            if (classNamesSplit.length > classCounter + 1) {
                if(classNamesSplit[classCounter + 1].equals(""))
                    classNames[classCounter] = getString(R.string.ManageClassroom) + " " + (classCounter + 1);
                else
                    classNames[classCounter] = classNamesSplit[classCounter + 1];
            }else
                classNames[classCounter] = getString(R.string.ManageClassroom) + " " + (classCounter + 1);
        }

        prefsName = "classClassroomIds" + (currentYear * 100 + currentTerm);
        classNamesTextString = prefs.getString(prefsName, " ,,,,,,,,,,,,,,,,,,,,, ");

        classNamesSplit = classNamesTextString.split(splitCharater);
        for(int classCounter = 0; classCounter < 20; classCounter++) {
            // With the 20-entry record that saveClassroomIds writes, each slot reads its own
            // field, and an empty field means unlinked.
            if (classNamesSplit.length > classCounter + 1)
                classroomIds[classCounter] = classNamesSplit[classCounter + 1];
            else
                classroomIds[classCounter] = "";
        }
    }

    /**
     * Reads the roster for the current class from a record with four fields per student after the
     * leading blank; the fourth field is not read here. For each student it opens that student's
     * own record, keyed by "year", the year, and the concatenated first name, last name and ID,
     * and takes field 8 as the key matched against Google e-mails.
     */
    public void loadStudentsFromPrefs(){
        String prefsName;
        String studentsTextString, splitCharater = "[,]";
        prefsName = "classStudentNames" + (currentYear * 10000 + currentTerm * 100 + currentClass);
        studentsTextString = prefs.getString(prefsName, " , ");

        String[] studentsTextSplit = studentsTextString.split(splitCharater);
        // Example: " ,Ann,Lee,7,x, " splits into 6 parts, giving (6 - 2) / 4 = 1 student. Integer
        // division drops any incomplete group.
        studentCount = (studentsTextSplit.length - 2)/4 ;
        for(int itemCounter = 0; itemCounter < studentCount; itemCounter++){
            studentFirstNames[itemCounter] = studentsTextSplit[(itemCounter * 4) + 1];
            studentLastNames[itemCounter] = studentsTextSplit[(itemCounter * 4) + 2];
            studentIds[itemCounter] = studentsTextSplit[(itemCounter * 4) + 3];
            // Cleared so no earlier Google match shows until linkStudentNames runs.
            studentClassNames[itemCounter] = "";
            // Same concatenation as the loadNameString extra that showStudentMenu passes to
            // EditStudent.
            prefsName = "year" + currentYear + studentFirstNames[itemCounter] + studentLastNames[itemCounter] + studentIds[itemCounter];
            studentsTextString = prefs.getString(prefsName, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ");
            String[] studentInfoSplit = studentsTextString.split(splitCharater);
            studentKeys[itemCounter] = studentInfoSplit[8];
        }
    }

    /**
     * For each display position, finds the fetched coursework whose ID equals the stored ID of the
     * item at that position and records its title and developer marker. A later match overwrites
     * an earlier one, and an item with no match keeps "" and false.
     */
    public void linkAssignmentNames(){
        for(int itemIndex = 0; itemIndex < assignmentCount; itemIndex ++) {
            linkedAssignmentNames[itemIndex] = "";
            assignmentCreatedByApp[itemIndex] = false;
            for (int googleItemIndex = 0; googleItemIndex < googleAssignmentCount; googleItemIndex++) {
                if (assignmentClassroomIds[assignmentOrder[itemIndex]].equals(googleAssignmentIds[googleItemIndex])) {
                    linkedAssignmentNames[itemIndex] = googleAssignmentTitles[googleItemIndex];
                    assignmentCreatedByApp[itemIndex] = googleAssignmentByApp[googleItemIndex];
                }
            }
        }
    }



    /**
     * Matches students by comparing studentKeys with the fetched e-mail addresses. A student with
     * no match gets "", and when several match, the last one wins.
     */
    public void linkStudentNames(){
        for(int itemIndex = 0; itemIndex < studentCount; itemIndex ++){
            studentClassNames[itemIndex] = "";
            for (int googleItemIndex = 0; googleItemIndex < googleStudentCount; googleItemIndex ++){
                if(studentKeys[itemIndex].equals(googleStudentEmails[googleItemIndex]))
                    studentClassNames[itemIndex] = googleStudentNames[googleItemIndex];
            }
        }
    }


    /**
     * Offers one action for the assignment at display position index: sync when it has no stored
     * coursework ID, remove otherwise. The click handler tells the two apart by title text. The
     * remove title is a SpannableString whose text still equals the plain string, so the
     * comparison holds.
     */
    public void showAssignmentMenu(View anchorView, final int index){
        PopupMenu popup ;
        popup = new PopupMenu(this, anchorView);
        int itemCount = 1;

        String[] assignmentActions = new String[itemCount];
        if(assignmentClassroomIds[assignmentOrder[index]].equals(""))
            assignmentActions[0] = getString(R.string.ManageClassroomSyncThisItem);
        else
            assignmentActions[0] = getString(R.string.ManageClassroomRemoveThisItem);

        //Actions menu
        popup.getMenu().add(0,0, 0, assignmentActions[0]);
        if(!assignmentClassroomIds[assignmentOrder[index]].equals("")) {
            // Show the remove action in the delete color
            MenuItem removeItem = popup.getMenu().getItem(0);
            SpannableString coloredTitle = new SpannableString(assignmentActions[0]);
            coloredTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorDelete)), 0, coloredTitle.length(), 0);
            removeItem.setTitle(coloredTitle);
        }

        // registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if(item.getTitle().toString().equals(getString(R.string.ManageClassroomSyncThisItem)))
                    showAssignmentPicker(index);

                if (item.getTitle().toString().equals(getString(R.string.ManageClassroomRemoveThisItem))) {
                    // Writing through assignmentOrder clears the entry at the storage position.
                    // The IDs are then saved, relinked and redrawn in that order, so the row shows
                    // the new state.
                    assignmentClassroomIds[assignmentOrder[index]] = "";
                    saveAssignmentIds();
                    linkAssignmentNames();
                    refreshList();
                }

                return true;
            }
        });
        //Show Popup
        popup.show();
    }

    /**
     * Menu item 0 renames the slot. Item 1 either links the slot to a Google course or removes the
     * link, depending on whether the slot already has a course ID.
     */
    public void showClassMenu(View anchorView, final int index){
        PopupMenu popup ;
        popup = new PopupMenu(this, anchorView);
        int itemCount = 2;

        String[] assignmentActions = new String[itemCount];
        if(classroomIds[index].equals("")) {
            assignmentActions[0] = getString(R.string.BackupRestoreTypeNewName);
            assignmentActions[1] = getString(R.string.ManageClassroomSyncClass);
        }
        else {
            assignmentActions[0] = getString(R.string.BackupRestoreTypeNewName);
            assignmentActions[1] = getString(R.string.ManageClassroomRemoveThisItem);
        }

        //Actions menu
        for(int itemCounter = 0; itemCounter < itemCount; itemCounter++){
            popup.getMenu().add(0,itemCounter, 0, assignmentActions[itemCounter]);
        }

        if(!classroomIds[index].equals("")) {
            // Show the remove action in the delete color
            MenuItem removeItem = popup.getMenu().getItem(1);
            SpannableString coloredTitle = new SpannableString(assignmentActions[1]);
            coloredTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorDelete)), 0, coloredTitle.length(), 0);
            removeItem.setTitle(coloredTitle);
        }

        // registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int pressedItemPosition = item.getItemId();
                // Rename is matched by item ID and the other actions by title, because the meaning
                // of the second entry changes with the link state.
                if(pressedItemPosition == 0){
                    showRenameClassDialog(index);
                }

                if(item.getTitle().toString().equals(getString(R.string.ManageClassroomSyncClass))) { // Assign to classroom
                    // With no fetched courses the picker would be empty, so a warning is shown
                    // instead.
                    if (googleClassroomCount > 0)
                        showClassroomPicker(index);
                    else
                        showAlert(getString(R.string.AlertWarning), getString(R.string.ManageClassroomNoClassroomsToSync));
                }

                if (item.getTitle().toString().equals(getString(R.string.ManageClassroomRemoveThisItem))) {
                    // Only the ID is cleared; a name that showClassroomPicker copied from the
                    // course stays.
                    classroomIds[index] = "";
                    saveClassroomIds();
                    linkClassroomNames();
                    refreshList();
                }

                return true;
            }
        });
        //Show Popup
        popup.show();
    }



    /**
     * The single Edit action opens EditStudent for the student at index. It passes the same year,
     * term and class, plus the concatenated name and ID that key that student's own preference
     * record.
     */
    public void showStudentMenu(View anchorView, final int index){
        PopupMenu popup ;
        popup = new PopupMenu(this, anchorView);
        int itemCount = 1;

        String[] assignmentActions = new String[itemCount];
        assignmentActions[0] = getString(R.string.Edit);

        //Actions menu
        for(int itemCounter = 0; itemCounter < itemCount; itemCounter++){
            popup.getMenu().add(0,itemCounter, 0, assignmentActions[itemCounter]);
        }

        // registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int pressedItemPosition = item.getItemId();
                if(pressedItemPosition == 0){
                    Intent intent = new Intent(ManageClassroom.this, EditStudent.class);
                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);

                    intent.putExtra("currentYear", currentYear );
                    intent.putExtra("currentTerm", currentTerm );
                    intent.putExtra("currentClass", currentClass );

                    intent.putExtra("newStudent", false);
                    intent.putExtra("loadNameString", studentFirstNames[index] + studentLastNames[index] + studentIds[index]);

                    startActivity(intent);
                }
                return true;
            }
        });
        //Show Popup
        popup.show();
    }


    /**
     * Writes assignmentClassroomIds in storage order as " ,id1,id2, ", the same shape that
     * loadAssignmentsFromPrefs parses; an unlinked item becomes an empty field. commit() writes
     * before returning.
     */
    public void saveAssignmentIds(){
        String prefsName;
        String classNamesTextString = " ,";
        for (int itemCounter = 0; itemCounter < assignmentCount; itemCounter++)
            classNamesTextString += assignmentClassroomIds[itemCounter] + ",";
        classNamesTextString += " ";
        prefsName = "AclassroomId" + (currentYear * 10000 + currentTerm * 100 + currentClass);
        prefsEditor.putString(prefsName, classNamesTextString);
        prefsEditor.commit();
    }


    /**
     * Writes all 20 slots, so loadClassesFromPrefs finds a field for each one.
     */
    public void saveClassroomIds(){
        String classNamesTextString = " ,";
        for (int itemCounter = 0; itemCounter < 20; itemCounter++)
            classNamesTextString += classroomIds[itemCounter] + ",";
        classNamesTextString += " ";
        String prefsName = "classClassroomIds" + (currentYear * 100 + currentTerm);
        prefsEditor.putString(prefsName, classNamesTextString);
        prefsEditor.commit();
    }

    /**
     * The names already carry commas as "*!", so the record keeps exactly 20 fields between its
     * blank ends.
     */
    public void saveClassNames(){
        String classNamesTextString = " ,";
        for (int itemCounter = 0; itemCounter < 20; itemCounter++)
            classNamesTextString += classNames[itemCounter] + ",";
        classNamesTextString += " ";
        String prefsName = "cn" + (currentYear * 100 + currentTerm);
        prefsEditor.putString(prefsName, classNamesTextString);
        prefsEditor.commit();
    }

    /**
     * Lists the fetched course names. The chosen position indexes googleClassroomIds directly
     * because the labels were copied in the same order.
     */
    public void showClassroomPicker(final int index){
        final String[] classroomLabels = new String[googleClassroomCount];
        for(int itemCounter = 0; itemCounter < googleClassroomCount; itemCounter++)
            classroomLabels[itemCounter] = googleClassroomNames[itemCounter];

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ManageClassroom.this);
        builder.setTitle(getString(R.string.ManageClassroomChooseClassroom));

        builder.setItems(classroomLabels,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                classroomIds[index] = googleClassroomIds[which];
                // A slot that still has its default label takes the course name; a name the user
                // has set is kept.
                if(classNames[index].equals(getString(R.string.ManageClassroom) + " " + (index + 1))){
                    // Commas in the Google name are stored as "*!", like names typed by the user.
                    classNames[index] = googleClassroomNames[which].replace(",", "*!");
                    saveClassNames();
                }

                // Saving before relinking means a later reload from preferences sees the same link
                // the list shows.
                saveClassroomIds();
                linkClassroomNames();
                refreshList();
            }
        });

        //creating the alert dialog an showing it
        builder.show();
    }

    /**
     * index is a display position; the chosen coursework ID is stored at the storage position that
     * assignmentOrder maps it to.
     */
    public void showAssignmentPicker(final int index){
        final String[] assignmentLabels = new String[googleAssignmentCount];
        for(int itemCounter = 0; itemCounter < googleAssignmentCount; itemCounter++)
            assignmentLabels[itemCounter] = googleAssignmentTitles[itemCounter];

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ManageClassroom.this);
        builder.setTitle(getString(R.string.ManageClassroomChooseAssignment));

        builder.setItems(assignmentLabels,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                assignmentClassroomIds[assignmentOrder[index]] = googleAssignmentIds[which];
                saveAssignmentIds();
                linkAssignmentNames();
                refreshList();
            }
        });

        //creating the alert dialog an showing it
        builder.show();
    }


    /**
     * One-button message dialog; OK only dismisses it.
     */
    public void showAlert(String title, String message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.AlertOK),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Bubble sort of assignmentOrder by ascending due time, repeating passes until a pass makes no
     * swap. Only strictly later times are swapped, so equal due times keep their stored order.
     * With due times 30, 10, 20 the first pass turns 0,1,2 into 1,2,0 and the second pass changes
     * nothing.
     */
    public void sortAssignments(){
        boolean madeChanges ;

        // Reset to the identity first so the sort starts from storage order.
        for(int currentItem = 0; currentItem < assignmentCount; currentItem++){
            assignmentOrder[currentItem] = currentItem;
        }
        do {
            madeChanges = false; //At start of every loop assume no changes will be made

            for (int sortingPosition = 0; sortingPosition < assignmentCount - 1; sortingPosition++) {
                if (assignmentDueTimes[assignmentOrder[sortingPosition]] > assignmentDueTimes[assignmentOrder[sortingPosition + 1]]) {
                    int tempAssignment = assignmentOrder[sortingPosition + 1]; //temp position for swapping

                    assignmentOrder[sortingPosition + 1] = assignmentOrder[sortingPosition]; //swap the numbers
                    assignmentOrder[sortingPosition] = tempAssignment;

                    madeChanges = true; //after a change in positions assume more changes are needed
                }
            }
        } while (madeChanges == true);
    }

    /**
     * Reads the year, term, class and scale passed by the calling activity and restores any saved
     * view state and fetched Google data. It then builds the toolbar, title bar, navigation
     * controls and the scroll view that refreshList fills. No fetch starts here; onStart attaches
     * the account and loads data for the current viewMode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();

        GlobalVar globalVariable = (GlobalVar) getApplicationContext(); // Premium status and config
        premiumUnlocked = globalVariable.isUnlocked();
        trialActive = globalVariable.isSubscribed();

        selectableBackground = new TypedValue();
        // Resolved once so every row's menu icon can reuse the borderless ripple background.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, selectableBackground, true);

        Bundle extras = getIntent().getExtras(); //Get data from the calling activity
        // The starting intent must carry extras; missing integer keys default to 0.
        currentYear = extras.getInt("currentYear", 0);
        currentTerm = extras.getInt("currentTerm", 0);
        currentClass = extras.getInt("currentClass", 0);
        deviceType = extras.getString("deviceType");
        scale = extras.getFloat("scale");
        // Defaults to one slot when the preference is unset.
        visibleClasses = prefs.getInt("visibleClasses", 1);
        // Base spacing of 5 scaled units; the layouts use multiples of it.
        padding = (int) (5 * scale);

        // After recreation, the saved mode, synced flags, class and fetched lists replace the
        // defaults, including the class from the intent, so onStart can skip refetching data it
        // already has.
        if(savedInstanceState != null) {
            viewMode = savedInstanceState.getString("mode");
            classesSynced = savedInstanceState.getBoolean("syncedWithClasses");
            studentsSynced = savedInstanceState.getBoolean("syncedWithStudents");
            assignmentsSynced = savedInstanceState.getBoolean("syncedWithAssignments");
            currentClass = savedInstanceState.getInt("currentClass");

            //restore Google Classrooms
            googleClassroomCount = savedInstanceState.getInt("googleClassroomInt");
            // Each entry was saved under its own indexed key, and the count key says how many to
            // read back.
            for(int itemIndex = 0; itemIndex < googleClassroomCount; itemIndex ++){
                googleClassroomNames[itemIndex] = savedInstanceState.getString("googleClassroomName" + itemIndex);
                googleClassroomIds[itemIndex] = savedInstanceState.getString("googleClassroomId" + itemIndex);
            }


            //restore Google Students
            googleStudentCount = savedInstanceState.getInt("googleStudentInt");
            for(int itemIndex = 0; itemIndex < googleStudentCount; itemIndex ++){
                googleStudentNames[itemIndex] = savedInstanceState.getString("googleStudentName" + itemIndex);
                googleStudentEmails[itemIndex] = savedInstanceState.getString("googleStudentEmail" + itemIndex);
            }

            //restore Google Assignments
            googleAssignmentCount = savedInstanceState.getInt("googleAssignmentInt");
            for(int itemIndex = 0; itemIndex < googleAssignmentCount; itemIndex ++){
                googleAssignmentTitles[itemIndex] = savedInstanceState.getString("googleClassroomAssignmentTitle" + itemIndex);
                googleAssignmentIds[itemIndex] = savedInstanceState.getString("googleClassroomAssignmentId" + itemIndex);
                googleAssignmentByApp[itemIndex] = savedInstanceState.getBoolean("googleClassroomAssignmentByApp" + itemIndex);

            }
        }

        Display display = getWindowManager().getDefaultDisplay(); // Get display dimensions
        Point screenSize = new Point();
        display.getSize(screenSize);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
        // Width in density-independent units, used for the 600 threshold between side-by-side and
        // stacked rows.
        screenWidthDp = (int) (screenWidth/scale);

        setContentView(R.layout.mainteive_layout);

        // Credential for the scopes above, with exponential back-off. The account name is attached
        // in onStart.
        mCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainMaintainList);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundMainScreen));

        bottomNav = findViewById(R.id.bottom_navigation);
        bottomNav.setElevation(20);
        bottomNav.setPadding(0, 0, 0, 0);
        bottomNav.inflateMenu(R.menu.manage_classroom_nav_bar_icons);
        bottomNav.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundButton));
        // Phone navigation. Each tab sets viewMode and the title, reloads local data, and then
        // either starts a fetch or relinks against the arrays already in memory.
        bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.nav_classes:
                        viewMode = "classes";
                        titleView.setText(getString(R.string.ClassRoomClasses));
                        // The class selector is hidden on the classes tab because that view lists
                        // every slot.
                        classNameView.setVisibility(View.INVISIBLE);

                        linkClassroomNames();
                        refreshList();

                        break;
                    case R.id.nav_students:
                        viewMode = "students";
                        classNameView.setVisibility(View.VISIBLE);
                        titleView.setText(getString(R.string.ClassRoomStudents));

                        loadStudentsFromPrefs(); //Loads students from prefs which will then display in refresh list
                        // A fetch needs a chosen account and a course linked to the current class.
                        // Otherwise the local roster is shown against whatever Google students are
                        // already in memory.
                        if (mCredential.getSelectedAccountName() != null && !classroomIds[currentClass].equals("")) {
                            //Sync with Google if already connected and have a class ID
                            if (!studentsSynced) {
                                // Reset before the task starts, so that earlier rows are not
                                // linked while the fetch runs.
                                googleStudentCount = 0;
                                new LoadStudentsTask().execute("hi", null, null);
                            }else {
                                //load from memory
                                linkStudentNames();
                                refreshList();
                            }
                        } else {
                            //load from memory
                            linkStudentNames();
                            refreshList();
                        }

                        break;
                    case R.id.nav_assignments:
                        viewMode = "assignments";
                        classNameView.setVisibility(View.VISIBLE);
                        titleView.setText(getString(R.string.ClassRoomAssignments));

                        loadAssignmentsFromPrefs(); //Loads assignments from prefs which will then display in refresh list
                        if (mCredential.getSelectedAccountName() != null && !classroomIds[currentClass].equals("")) {
                            //Sync with Google if already connected and have a class ID
                            if (!assignmentsSynced) {
                                // LoadAssignmentsTask also sets the count itself; resetting it
                                // here keeps the old list out of use until the task finishes.
                                googleAssignmentCount = 0;
                                new LoadAssignmentsTask().execute("hi", null, null);
                            }else {
                                //load from memory
                                linkAssignmentNames();
                                refreshList();
                            }
                        } else {
                            //load from memory
                            linkAssignmentNames();
                            refreshList();
                        }

                        break;
                }
                return true;
            }
        });

        // Tablet counterpart of the bottom navigation, built in code. Single selection with a
        // required choice keeps exactly one mode checked.
        toggleGroup = new MaterialButtonToggleGroup(this, null, R.attr.materialButtonToggleGroupStyle);
        toggleGroup.setGravity(Gravity.CENTER);
        toggleGroup.setSingleSelection(true);
        toggleGroup.setSelectionRequired(true);

        MaterialButton buttonClass = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        buttonClass.setText(getString(R.string.nav_classes));
        // The fixed IDs 100, 200 and 300 are what onButtonChecked and onStart use to identify the
        // modes.
        buttonClass.setId(100);

        MaterialButton buttonStudents = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        buttonStudents.setText(getString(R.string.nav_students));
        buttonStudents.setId(200);

        MaterialButton buttonAssignments = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        buttonAssignments.setText(getString(R.string.nav_assignments));
        buttonAssignments.setId(300);

        toggleGroup.addView(buttonClass);
        toggleGroup.addView(buttonStudents);
        toggleGroup.addView(buttonAssignments);

        toggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup materialButtonToggleGroup, int i, boolean isChecked) {
                // Only the checked event acts; the unchecked event from the previously selected
                // button is ignored.
                if(isChecked){
                    if(i == 100){ //Class page
                        viewMode = "classes";
                        titleView.setText(getString(R.string.ClassRoomClasses));
                        classNameView.setVisibility(View.INVISIBLE);

                        linkClassroomNames();
                        refreshList();
                    }

                    // Same steps as the students tab of the bottom navigation, so the two handlers
                    // have to be changed together.
                    if(i == 200){ //Students page
                        viewMode = "students";
                        classNameView.setVisibility(View.VISIBLE);
                        titleView.setText(getString(R.string.ClassRoomStudents));

                        loadStudentsFromPrefs(); //Loads students from prefs which will then display in refresh list
                        if (mCredential.getSelectedAccountName() != null && !classroomIds[currentClass].equals("")) {
                            //Sync with Google if already connected and have a class ID
                            if (!studentsSynced) {
                                googleStudentCount = 0;
                                new LoadStudentsTask().execute("hi", null, null);
                            } else {
                                //load from memory
                                linkStudentNames();
                                refreshList();
                            }
                        } else {
                            //load from memory
                            linkStudentNames();
                            refreshList();
                        }
                    }

                    if(i == 300){ //Assignments page
                        viewMode = "assignments";
                        classNameView.setVisibility(View.VISIBLE);
                        titleView.setText(getString(R.string.ClassRoomAssignments));

                        loadAssignmentsFromPrefs(); //Loads assignments from prefs which will then display in refresh list
                        if (mCredential.getSelectedAccountName() != null && !classroomIds[currentClass].equals("")) {
                            //Sync with Google if already connected and have a class ID
                            if (!assignmentsSynced) {
                                googleAssignmentCount = 0;
                                new LoadAssignmentsTask().execute("hi", null, null);
                            } else {
                                //load from memory
                                linkAssignmentNames();
                                refreshList();
                            }
                        } else {
                            //load from memory
                            linkAssignmentNames();
                            refreshList();
                        }
                    }
                }
            }
        });



        // Toolbar created in code and installed as the action bar, so its home arrow can finish
        // the activity.
        Toolbar toolbar2 = new Toolbar(this);
        setSupportActionBar(toolbar2);
        toolbar2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundMainScreen));
        toolbar2.setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true );

        // In light mode the status bar icons are switched to dark so they stay visible on the
        // light background color.
        int nightModeFlags = this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBackgroundMainScreen));

        // Must run before classNameView is filled, since that reads classNames[currentClass].
        loadClassesFromPrefs(); // Load class names

        LinearLayout topbarLayout = new LinearLayout(this); //Add views to layout
        topbarLayout.setOrientation(LinearLayout.VERTICAL);
        topbarLayout.setPadding(padding, padding, padding, padding * 2);

        topbarLayout.setGravity(Gravity.CENTER);

        LinearLayout summaryLayout = new LinearLayout(this);
        summaryLayout.setGravity(Gravity.CENTER_VERTICAL);
        summaryLayout.setOrientation(LinearLayout.HORIZONTAL);

        summaryLayout.setBackgroundResource(R.drawable.rectangle_gradient_title);
        // MULTIPLY tints the gradient drawable with the highlight color.
        summaryLayout.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorForegroundHighlightedCurrentItem), android.graphics.PorterDuff.Mode.MULTIPLY);

        if(screenWidthDp > 600)
            summaryLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (600 * scale), ViewGroup.LayoutParams.WRAP_CONTENT));

        titleView = new TextView(this);
        // Unlike the row text, this size is in sp and follows the system font scale.
        titleView.setTextSize(16);
        titleView.setPadding(padding, padding, padding, padding);
        // The title follows a restored viewMode; a fresh start uses "classes".
        if (viewMode.equals("classes"))
            titleView.setText(getString(R.string.ClassRoomClasses));
        else if (viewMode.equals("students"))
            titleView.setText(getString(R.string.ClassRoomStudents));
        else
            titleView.setText(getString(R.string.ClassRoomAssignments));

        titleView.setTextColor(ContextCompat.getColor(this, R.color.colorAssignment));

        summaryLayout.addView(titleView);
        topbarLayout.addView(summaryLayout); //add title layout

        LinearLayout summaryLayout2 = new LinearLayout(this);
        summaryLayout2.setGravity(Gravity.CENTER_VERTICAL);
        summaryLayout2.setOrientation(LinearLayout.HORIZONTAL);
        summaryLayout2.setPadding(padding, padding, padding, padding * 2);

        if(screenWidthDp > 600)
            summaryLayout2.setLayoutParams(new LinearLayout.LayoutParams((int) (600 * scale), ViewGroup.LayoutParams.WRAP_CONTENT));


        classNameView = new TextView(this);
        classNameView.setTextSize(18);
        classNameView.setText(classNames[currentClass].replace("*!", ","));
        classNameView.setTextColor(ContextCompat.getColor(this, R.color.colorMainTextViews));
        classNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without premium or an active trial, and with only one visible class, tapping
                // shows an unlock message instead of the class list.
                if(!premiumUnlocked && !trialActive && visibleClasses <= 1)
                {
                    if(!premiumUnlocked && !trialActive)
                    {
                        showAlert(getString(R.string.AlertWarning), getString(R.string.AlertUnlockTheAppToView));
                    }
                }
                else
                    selectClassPopup(classNameView);
            }
        });

        summaryLayout2.addView(classNameView);
        topbarLayout.addView(summaryLayout2); //add class name layout

        // Hidden rather than gone, so the header keeps its height when the mode changes.
        if(viewMode.equals("classes"))
            classNameView.setVisibility(View.INVISIBLE);

        scrollView = new ScrollView(this); //Add scroll view

        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        contentLayout.setPadding(padding, padding, padding, padding);
        // Lets row content draw into the padding area while scrolling.
        contentLayout.setClipToPadding(false);

        scrollView.addView(contentLayout);

        // The order of addition sets the vertical order: toolbar, headers, tablet toggle, then the
        // list.
        mainLayout.addView(toolbar2);
        mainLayout.addView(topbarLayout);
        mainLayout.addView(toggleGroup);
        mainLayout.addView(scrollView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.manage_classroom_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate finishes the activity; other items get the default
        // handling.
        if (id == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        savedInstanceState.putString("mode", viewMode);
        // The synced flags are saved next to the lists they describe, so onCreate restores both
        // together.
        savedInstanceState.putBoolean("syncedWithClasses", classesSynced);
        savedInstanceState.putBoolean("syncedWithStudents", studentsSynced);
        savedInstanceState.putBoolean("syncedWithAssignments", assignmentsSynced);
        savedInstanceState.putInt("currentClass", currentClass);

        //save Google Classrooms
        savedInstanceState.putInt("googleClassroomInt", googleClassroomCount);
        // Each entry gets indexed keys such as googleClassroomName0 and googleClassroomId0, read
        // back by the matching loop in onCreate.
        for(int itemIndex = 0; itemIndex < googleClassroomCount; itemIndex ++){
            savedInstanceState.putString("googleClassroomName" + itemIndex, googleClassroomNames[itemIndex]);
            savedInstanceState.putString("googleClassroomId" + itemIndex, googleClassroomIds[itemIndex]);
        }


        //save Google Students
        savedInstanceState.putInt("googleStudentInt", googleStudentCount);
        for(int itemIndex = 0; itemIndex < googleStudentCount; itemIndex ++){
            savedInstanceState.putString("googleStudentName" + itemIndex, googleStudentNames[itemIndex]);
            savedInstanceState.putString("googleStudentEmail" + itemIndex, googleStudentEmails[itemIndex]);
        }

        //save Google Assignments
        savedInstanceState.putInt("googleAssignmentInt", googleAssignmentCount);
        // The key names here must stay identical to those read in onCreate, or restored
        // assignments come back null.
        for(int itemIndex = 0; itemIndex < googleAssignmentCount; itemIndex ++){
            savedInstanceState.putString("googleClassroomAssignmentTitle" + itemIndex, googleAssignmentTitles[itemIndex]);
            savedInstanceState.putString("googleClassroomAssignmentId" + itemIndex, googleAssignmentIds[itemIndex]);
            savedInstanceState.putBoolean("googleClassroomAssignmentByApp" + itemIndex, googleAssignmentByApp[itemIndex]);

        }
    }

    /**
     * Runs on every start. It attaches the saved Google account and builds the Classroom client
     * when there is one. It shows the navigation control that fits the screen width with the
     * current mode selected. Then it either starts a fetch for the current mode or relinks from
     * memory.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The account name comes from preferences under "classRoomAccountName". Null means no
        // account, and nothing below then calls Google.
        mCredential.setSelectedAccountName(prefs.getString("classRoomAccountName", null));
        if (mCredential.getSelectedAccountName() != null) {
            mService = new Classroom.Builder(transport, jsonFactory, mCredential)
                    .setApplicationName(getString(R.string.app_name))
                    .build();
        }

        // BottomNav on phones - toggle group on tablets
        if(screenWidthDp >= 600) {
            // Screens of 600dp and up use the toggle group; narrower screens use the bottom
            // navigation.
            toggleGroup.setVisibility(View.VISIBLE);
            bottomNav.setVisibility(View.GONE);

            if(viewMode.equals("classes"))
                toggleGroup.check(100);
            else if (viewMode.equals("students"))
                toggleGroup.check(200);
            else
                toggleGroup.check(300);
        }
        else {
            toggleGroup.setVisibility(View.GONE);
            bottomNav.setVisibility(View.VISIBLE);

            if(viewMode.equals("classes"))
                bottomNav.setSelectedItemId(R.id.nav_classes);
            else if (viewMode.equals("students"))
                bottomNav.setSelectedItemId(R.id.nav_students);
            else
                bottomNav.setSelectedItemId(R.id.nav_assignments);
        }



        //if selected account, load the data
        if (mCredential.getSelectedAccountName() != null) {
            // Courses are fetched until classesSynced is set; a failed fetch clears it again, so
            // the next start retries. Otherwise the cached courses are relinked.
            if(viewMode.equals("classes")) {
                if(!classesSynced) {
                    // Cleared before the task so linking cannot use an old list while the fetch
                    // runs.
                    googleClassroomCount = 0;
                    new LoadCoursesTask().execute("hi", null, null);
                } else{
                    linkClassroomNames();
                    refreshList();
                }
            }

            if(viewMode.equals("students")) {
                // A student fetch also needs the current class to be linked to a course.
                loadStudentsFromPrefs(); //Loads students from prefs which will then display in refresh list
                //Sync with Google if already connected and have a class ID
                if (!classroomIds[currentClass].isEmpty() && !studentsSynced){
                    googleStudentCount = 0;
                    new LoadStudentsTask().execute("hi", null, null);
                } else { // Link student names
                    linkStudentNames();
                    refreshList();
                }
            }

            if(viewMode.equals("assignments")) {
                loadAssignmentsFromPrefs(); //Loads assignments from prefs which will then display in refresh list
                //Sync with Google if already connected and have a class ID
                if (!classroomIds[currentClass].equals("") && !assignmentsSynced){
                    googleAssignmentCount = 0;
                    new LoadAssignmentsTask().execute("hi", null, null);
                }else { // Link assignment names
                    linkAssignmentNames();
                    refreshList();
                }
            }

        }
    }

    /**
     * Fetches the signed-in teacher's courses ("me" as teacher ID) on a background thread into
     * googleClassroomNames and googleClassroomIds, behind a non-cancelable spinner, then relinks
     * and redraws on the main thread. Only the first response page is read.
     */
    public class LoadCoursesTask extends AsyncTask<String, Void, String> {
        /**
         * Created with the task, so each execution gets its own dialog.
         */
        public ProgressDialog progressDialog = new ProgressDialog(ManageClassroom.this );

        @Override
        public String doInBackground(String... strings){
            // The flag is set before the request, so onStart will not start a second fetch while
            // this one runs. A failed request clears it again.
            classesSynced = true;
            try {
                ListCoursesResponse response = mService.courses().list()
                        .setPageSize(0)
                        .setTeacherId("me")
                        .execute();

                // A response without courses gives null here, and the count then stays at 0.
                List<Course> courses = response.getCourses();
                if (courses != null) {
                    for (Course course : courses) {
                        // Only active, named courses are kept, and the arrays hold at most 100.
                        if("ACTIVE".equals(course.getCourseState()) && course.getName() != null && googleClassroomCount < 100){

                            // Line breaks become spaces so a course name cannot break a list row
                            // or the class-name record it may be copied into.
                            googleClassroomNames[googleClassroomCount] = course.getName().replace("\n"," ").replace("\r"," ");
                            googleClassroomIds[googleClassroomCount] = course.getId();
                            googleClassroomCount += 1;
                        }
                    }
                }
            } catch (final GooglePlayServicesAvailabilityIOException availabilityException) {
                // error
                classesSynced = false;
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                // The user is sent to the consent screen with request code 1001. classesSynced is
                // cleared so a later start fetches again.
                classesSynced = false;
                // Ask the user to grant access
                startActivityForResult(
                        userRecoverableException.getIntent(),
                        1001);
            } catch (Exception e) {
                // Any other failure also clears the flag, leaving the course list filled only as
                // far as it got.
                classesSynced = false;
            }
            return null;
        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.ManageClassroomSyncing));
            progressDialog.setCancelable(false);
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            progressDialog.show();
        }

        @Override
        public void onPostExecute(String exception) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Relinking after the fetch replaces labels computed from older course data.
            linkClassroomNames();
            refreshList();
        }
    }

    /**
     * Fetches the roster of the course linked to the current class. It reads the first page and up
     * to two further pages by nextPageToken, so a longer roster is cut off after the third page.
     * Results go into the Google student arrays from index 0, and the count is published only in
     * onPostExecute.
     */
    public class LoadStudentsTask extends AsyncTask<String, Void, Long> {
        public ProgressDialog progressDialog = new ProgressDialog(ManageClassroom.this );
        /**
         * Running total across pages; it becomes googleStudentCount when the task finishes.
         */
        public int studentTotal = 0;
        public String resultString = "";

        @Override
        public Long doInBackground(String... strings){
            // Set up front so navigation during the fetch does not start another one.
            studentsSynced = true;
            List<Student> students = null;
            ListStudentsResponse response = null;

            try {
                response = mService.courses().students().list(classroomIds[currentClass])
                        .execute();
                students = response.getStudents();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (students != null) {
                String firstName = "";
                String lastName = "";
                String emailAddress = "";

                for (Student student : students) {
                    if(student.getProfile() != null){
                        // Missing given or family names become "", so the stored name is the two
                        // joined by a space, for example "Ann Lee" or "Ann ".
                        firstName = student.getProfile().getName().getGivenName() != null ? student.getProfile().getName().getGivenName() : "";
                        lastName = student.getProfile().getName().getFamilyName() != null ? student.getProfile().getName().getFamilyName() : "";
                        emailAddress = student.getProfile().getEmailAddress() != null ? student.getProfile().getEmailAddress() : "";
                    }else{
                        firstName = "";
                        lastName = "";
                        emailAddress = "";
                    }
                    googleStudentNames[studentTotal] = firstName + " " + lastName;
                    googleStudentEmails[studentTotal] = emailAddress;
                    studentTotal += 1;

                }
            }

            // The second page is requested only when the first response carried a continuation
            // token.
            if (response != null && response.getNextPageToken() != null) {
                try {
                    response = mService.courses().students().list(classroomIds[currentClass])
                            .setPageToken(response.getNextPageToken())
                            .execute();
                    students = response.getStudents();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Clearing response on failure stops the third-page request.
                    response = null;
                    students = null;
                }

                if (students != null) {
                    String firstName = "";
                    String lastName = "";
                    String emailAddress = "";

                    for (Student student : students) {
                        if(student.getProfile() != null){
                            firstName = student.getProfile().getName().getGivenName() != null ? student.getProfile().getName().getGivenName() : "";
                            lastName = student.getProfile().getName().getFamilyName() != null ? student.getProfile().getName().getFamilyName() : "";
                            emailAddress = student.getProfile().getEmailAddress() != null ? student.getProfile().getEmailAddress() : "";
                        }else{
                            firstName = "";
                            lastName = "";
                            emailAddress = "";
                        }
                        googleStudentNames[studentTotal] = firstName + " " + lastName;
                        googleStudentEmails[studentTotal] = emailAddress;
                        studentTotal += 1;
                    }
                }

                // Third and last page; any token after it is not followed.
                if (response != null && response.getNextPageToken() != null) {
                    try {
                        response = mService.courses().students().list(classroomIds[currentClass])
                                .setPageToken(response.getNextPageToken())
                                .execute();
                        students = response.getStudents();
                    } catch (IOException e) {
                        e.printStackTrace();
                        students = null;
                    }

                    if (students != null) {
                        String firstName = "";
                        String lastName = "";
                        String emailAddress = "";

                        for (Student student : students) {
                            if(student.getProfile() != null){
                                firstName = student.getProfile().getName().getGivenName() != null ? student.getProfile().getName().getGivenName() : "";
                                lastName = student.getProfile().getName().getFamilyName() != null ? student.getProfile().getName().getFamilyName() : "";
                                emailAddress = student.getProfile().getEmailAddress() != null ? student.getProfile().getEmailAddress() : "";
                            }else{
                                firstName = "";
                                lastName = "";
                                emailAddress = "";
                            }
                            googleStudentNames[studentTotal] = firstName + " " + lastName;
                            googleStudentEmails[studentTotal] = emailAddress;
                            studentTotal += 1;
                        }
                    }

                }
            }



            return 0L;
        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            progressDialog.setMessage(getString(R.string.ManageClassroomSyncing));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(Long result) {
            progressDialog.dismiss();
            // Published here on the main thread, after all pages have been stored.
            googleStudentCount = studentTotal;

            linkStudentNames();
            refreshList();
        }

    }


    /**
     * Fetches one page of coursework for the course linked to the current class. For each item it
     * records the title, the ID and whether the item carries an associatedWithDeveloper field,
     * then relinks and redraws. A failed request sets the count to 0.
     */
    public class LoadAssignmentsTask extends AsyncTask<String, Void, Long> {
        public ProgressDialog progressDialog = new ProgressDialog(ManageClassroom.this );

        @Override
        public Long doInBackground(String... strings){
            // Set before the request so tab changes during the fetch reuse the result rather than
            // start another fetch.
            assignmentsSynced = true;
            ListCourseWorkResponse response = null;
            List<CourseWork> courseWorksList ;

            try {
                response = mService.courses().courseWork().list(classroomIds[currentClass]).setPageSize(0).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A failed request leaves response null, which is treated as no coursework.
            courseWorksList = response != null ? response.getCourseWork() : null;

            int ajindex = 0;
            if(courseWorksList != null) {
                for (CourseWork work : courseWorksList) {
                    // Line breaks become spaces to keep each title on one row.
                    googleAssignmentTitles[ajindex] = work.getTitle().replace("\n", " ").replace("\r", " ");
                    googleAssignmentIds[ajindex] = work.getId();
                    // containsKey checks the raw response data, so the mark depends on the field
                    // being present at all, not on its value.
                    if(work.containsKey("associatedWithDeveloper"))
                        googleAssignmentByApp[ajindex] = true;
                    else
                        googleAssignmentByApp[ajindex] = false;

                    ajindex++;
                }

                // Unlike the student task, this task sets the count on the background thread.
                googleAssignmentCount = ajindex;
            }else
                googleAssignmentCount = 0;

            return 0L;
        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            progressDialog.setMessage(getString(R.string.ManageClassroomSyncing));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(Long result) {
            progressDialog.dismiss();

            linkAssignmentNames();
            refreshList();
        }
    }


    /**
     * Lists the first visibleClasses class names as menu items whose IDs are the slot numbers.
     * Picking one makes it currentClass and clears the student and assignment synced flags. In
     * those two modes it also reloads local data and refetches when an account and a linked course
     * exist.
     */
    public void selectClassPopup(View caller){
        PopupMenu popup ;
        popup = new PopupMenu(this, caller);

        //Add popup entries
        for(int classCount = 0; classCount < visibleClasses; classCount++){
            popup.getMenu().add(0,classCount, 0, classNames[classCount].replace("*!", ","));
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int pressedItemPosition = item.getItemId();
                currentClass = pressedItemPosition;
                classNameView.setText(classNames[currentClass].replace("*!", ","));
                // Cleared so Google data cached for the previous class is not reused for the new
                // one; the classes view does not depend on these flags.
                studentsSynced = false;
                assignmentsSynced = false;
                if(viewMode.equals("students")) {
                    loadStudentsFromPrefs(); //Loads students from prefs which will then display in refresh list
                    if (mCredential.getSelectedAccountName() != null) { //check if google account selected
                        if (!classroomIds[currentClass].equals("")) { //check if class has an id
                            //Sync with Google
                            googleStudentCount = 0;
                            new LoadStudentsTask().execute("hi", null, null);
                        } else {
                            // No course is linked, so the roster is shown without Google names,
                            // since loadStudentsFromPrefs left each linked name empty.
                            refreshList();
                        }
                    } else {
                        refreshList();
                    }
                }

                if(viewMode.equals("assignments")) {
                    loadAssignmentsFromPrefs(); //Loads assignments from prefs which will then display in refresh list
                    if (mCredential.getSelectedAccountName() != null) { //check if google account selected
                        if (!classroomIds[currentClass].equals("")) { //check if class has an id
                            //Sync with Google
                            googleAssignmentCount = 0;
                            new LoadAssignmentsTask().execute("hi", null, null);
                        } else {
                            // With no course linked, no fetch starts and linking uses the
                            // coursework already in memory.
                            linkAssignmentNames();
                            refreshList();
                        }
                    } else {
                        linkAssignmentNames();
                        refreshList();
                    }
                }


                return true;
            }
        });
        //Show Popup
        popup.show();
    }
}
