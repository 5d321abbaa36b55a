/*
 * Lets the user pick a term, a class, a date range and which kinds of records to include, then
 * builds CSV text from the "UserDB" shared preferences and shares it as a file. onCreate reads the
 * year, term, screen scale and device type from the launching intent, loads term and class names,
 * and builds the whole screen in code. The chosen term and class feed periodKey, which every
 * export section uses to form its storage keys. Tapping the export button runs exportCsv, which
 * loads the class roster, appends one block per checked switch to csvData, writes the file and
 * opens a share chooser. The date range is set through a popup, a range dialog and a date picker
 * fragment, and the choices survive recreation through the instance state bundle.
 */
package com.apps.ips.teacheraidepro3;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.backup.GradeCalculator;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * State lives in public fields that onCreate, the anonymous listeners and exportCsv all read and
 * write, so a listener created in onCreate sees whatever term, class, range or switch values are
 * current when it runs.
 */
public class SettingsCSVExport extends AppCompatActivity {
    public SharedPreferences prefs;
    /**
     * Density factor passed in as "scale"; dp sizes are multiplied by it to get pixels, e.g. 200
     * dp at scale 2.0 gives 400 px.
     */
    public float screenScale;

    /**
     * Base spacing in pixels, set in onCreate to 5 * screenScale, so 10 px at scale 2; every
     * padding on this screen is a multiple of it.
     */
    public int paddingUnit;
    public ImageView termArrow;
    public ImageView classArrow;
    public TextView termText;
    public TextView classText;
    public TextView rangeText;
    public SwitchCompat studentInfoSwitch;
    public SwitchCompat attendanceSummarySwitch;
    public SwitchCompat attendanceDetailedSwitch;
    public SwitchCompat assignmentsSwitch;
    public SwitchCompat commentsSwitch;
    public SwitchCompat notesSwitch;
    /**
     * Turns on the ID export block; its change listener and those of the six other data switches
     * keep it from being on together with any of them.
     */
    public SwitchCompat assignmentsIdSwitch;
    public TextView exportButton;
    public int screenWidth, screenHeight, screenWidthDp;
    /**
     * Passed as the mode argument of getSharedPreferences; 0 is the private mode value.
     */
    public int privateMode = 0;

    /**
     * isSubscribed is filled from GlobalVar.isUnlocked() and isTrialActive from
     * GlobalVar.isSubscribed(); wherever either is true, the term and class pickers, the ID switch
     * and the ID columns of the export are available.
     */
    public boolean isSubscribed, isTrialActive;

    /**
     * Either "all", which makes every export section skip the date filter, or "custom", which is
     * set only when the range dialog's OK button is pressed.
     */
    public String dateRangeMode = "all";
    /**
     * Set to "startDate" or "endDate" just before the date picker opens, so the picker callback
     * knows which bound it is updating.
     */
    public String pickerTarget = "";
    /**
     * rangeStartMs and rangeEndMs are the committed inclusive bounds read by the export filter;
     * startMillis and endMillis are working copies edited inside the range dialog and copied over
     * only on OK.
     */
    public long rangeStartMs = 0L, rangeEndMs = 0L, startMillis, endMillis;
    public TextView startDateText, endDateText;
    /**
     * Seeds the date picker: the start and end labels move it to the committed bound, or to now
     * when that bound is 0, before showDatePicker passes it on.
     */
    public Calendar calendar;

    public String market = "";

    public String deviceType;

    /**
     * Fixed capacities of the per-class arrays built in exportCsv and of the roster lists; a class
     * with more students, dates or assignments than these would index past the arrays.
     */
    public int maxStudentsPerClass = 200;
    public int maxAssignmentsPerClass = 200;
    public int maxDatesPerClass = 200;

    /**
     * Number of class name slots that loadClassNames fills on every call, whether or not a stored
     * name exists for the slot.
     */
    public int maxClasses = 20;
    public int currentYear = 0;
    public int currentTerm = 0;
    public int currentClass = 0;
    /**
     * Packs year, term and class as year*10000 + term*100 + class, e.g. year 3, term 2, class 5
     * gives 30205; it is recomputed whenever the term or class changes and is appended to most
     * storage keys read during export.
     */
    public int periodKey = 0;
    public int numClasses;
    public int numTerms;
    /**
     * Six term name slots, filled by loadTermNames with stored names or numbered defaults.
     */
    public String[] termNames = new String[6];
    public String[] classNames = new String[maxClasses];

    /**
     * Roster lists filled by loadStudents for indexes 0 to numStudents-1; each student's first +
     * last + id forms the suffix of that student's storage keys.
     */
    public String[] studentFirstList = new String[maxStudentsPerClass];
    public String[] studentLastList = new String[maxStudentsPerClass];
    public String[] studentIdList = new String[maxStudentsPerClass];
    public int numStudents;

    /**
     * Holds the most recently shown date picker fragment.
     */
    public DatePickerFragment dateDialog;

    /**
     * Whole export text, reset to empty at the start of each export that has a switch on, then
     * grown by string concatenation block by block.
     */
    public String csvData;

    /**
     * Listener type passed to DatePickerFragment.newInstance in showDatePicker; it repeats the
     * parent's onDateSet(year, month, day) signature so an anonymous class can implement it here.
     */
    public interface DateSetListener extends DatePickerFragment.DateSetListener {
        void onDateSet(int year, int month, int day);
    }

    /**
     * Reuses the add-students menu resource for the action bar; returning true makes it shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_addstudents, menu);
        return true;
    }

    /**
     * Only the up arrow is handled here, by closing the screen; every selection still goes on to
     * the superclass afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object must be a GlobalVar for these casts to succeed; onStart reads the
        // unlock flag again when the screen returns to the front.
        isSubscribed = ((GlobalVar) getApplicationContext()).isUnlocked();
        isTrialActive = ((GlobalVar) getApplicationContext()).isSubscribed();

        // All export data comes from this one preferences file.
        prefs = getSharedPreferences(
                "UserDB", privateMode);

        TypedValue typedValue = new TypedValue();
        // Resolves the theme's selectable background so tappable rows and labels get the standard
        // pressed feedback; its resourceId is set as the background of those views below.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

        // The launching intent must carry extras with scale, currentYear, currentTerm, market and
        // deviceType; without the bundle or deviceType the calls below would fail.
        Bundle bundle = this.getIntent().getExtras();

        screenScale = bundle.getFloat("scale");

        currentYear = bundle.getInt("currentYear");
        currentTerm = bundle.getInt("currentTerm");
        market = bundle.getString("market");
        calendar = Calendar.getInstance();

        // The screen always opens on the first class of the given term, and periodKey is built
        // from that choice.
        currentClass = 0;
        periodKey = currentYear * 10000 + currentTerm * 100 + currentClass;

        deviceType = bundle.getString("deviceType");

        // numClasses and numTerms bound how many entries the class and term popups list; the
        // defaults are one class and six terms.
        numClasses = prefs.getInt("visibleClasses", 1);
        numTerms = prefs.getInt("visibleTerms" + currentYear, 6);

        // Only devices reported as "ltablet" or "mtablet" may rotate; every other device type is
        // locked to portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Width in dp, e.g. 1080 px at scale 2.625 gives 411; it drives the size choices for the
        // chooser labels and the switch rows.
        screenWidthDp = (int) (screenWidth / screenScale);

        paddingUnit = (int) (screenScale * 5);

        // Both name arrays must be filled before the views are built, because termText reads
        // termNames[currentTerm] and classText reads classNames[0].
        loadTermNames();
        loadClassNames();

        LinearLayout homeView = new LinearLayout(this);
        homeView.setOrientation(LinearLayout.VERTICAL);
        homeView.setBackgroundColor(ContextCompat.getColor(this, R.color.bgColor));

        ScrollView scrollView = new ScrollView(this);

        LinearLayout subHomeLayout = new LinearLayout(this);
        subHomeLayout.setOrientation(LinearLayout.VERTICAL);
        subHomeLayout.setGravity(Gravity.CENTER);
        // Phones get two spacing units on each side; tablets get a tenth of the width on each side
        // in portrait and a quarter in landscape, keeping the column centred and narrow on wide
        // screens.
        if(deviceType.equals("phone")) {
            subHomeLayout.setPadding(paddingUnit * 2, 0, paddingUnit * 2, 0);
        }
        else if(screenWidth < screenHeight) { //if portrait
            subHomeLayout.setPadding(screenWidth / 10, 0, screenWidth / 10, 0);
        }
        else {
            subHomeLayout.setPadding(screenWidth / 4, paddingUnit, screenWidth / 4, paddingUnit);
        }

        Toolbar toolbar = new Toolbar(this);
        // The toolbar becomes the support action bar so the menu and the up arrow handled in
        // onOptionsItemSelected appear in it.
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.bgColor));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        homeView.addView(toolbar);

        // In day mode the light status bar flag is added so status icons are drawn dark against
        // the bgColor bar; night mode keeps the default light icons.
        if((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.bgColor));

        //TERM AND CLASS CHOOSER
        //------------------------------------------------------------
        LinearLayout termClassSelector = new LinearLayout(this);
        termClassSelector.setOrientation(LinearLayout.HORIZONTAL);
        termClassSelector.setPadding(0, paddingUnit, 0, paddingUnit);
        termClassSelector.setGravity(Gravity.CENTER);

        // Each chooser label gets half the screen width minus four units, e.g. 1080 px at scale
        // 2.625 gives 540 - 52 = 488 px; on screens wider than 500 dp it is fixed at 200 dp
        // instead.
        int chooserWidth = screenWidth/2 - paddingUnit * 4;
        if(screenWidthDp > 500) {
            chooserWidth = (int) (200 * screenScale);
        }

        //TERMS
        termArrow = new ImageView(this);
        termArrow.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
        termArrow.setColorFilter(ContextCompat.getColor(this, R.color.popText), PorterDuff.Mode.MULTIPLY);

        termText = new TextView(this);
        termText.setText(termNames[currentTerm]);
        termText.setTextSize(20);
        termText.setTextColor(ContextCompat.getColor(this, R.color.actionBarText));
        termText.setWidth(chooserWidth);
        termText.setPadding(paddingUnit * 4, paddingUnit, paddingUnit * 4, paddingUnit);
        termText.setClickable(true);
        termText.setBackgroundResource(typedValue.resourceId);
        // The term popup opens only when either access flag is set at tap time; otherwise an
        // upgrade prompt appears whose message names the first class.
        termText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isTrialActive || isSubscribed) {
                    showTermList(termText);
                }
                else {
                    showUpgradeDialog(getString(R.string.error_one) + " " + classNames[0] + " " + getString(R.string.error_two));
                }
            }
        });

        //CLASSES
        classArrow = new ImageView(this);
        classArrow.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
        classArrow.setColorFilter(ContextCompat.getColor(this, R.color.popText), PorterDuff.Mode.MULTIPLY);

        classText = new TextView(this);
        classText.setText(classNames[0]);
        classText.setTextSize(20);
        classText.setWidth(chooserWidth);
        classText.setPadding(paddingUnit * 4, paddingUnit, paddingUnit * 4, paddingUnit);
        classText.setClickable(true);
        classText.setBackgroundResource(typedValue.resourceId);
        // Same gate as the term label, so without access the export stays on class 0 of the
        // opening term.
        classText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isTrialActive || isSubscribed) {
                    showClassList(classText);
                }
                else {
                    showUpgradeDialog(getString(R.string.error_one) + " " + classNames[0] + " " + getString(R.string.error_two));
                }
            }
        });

        termText.setTextColor(ContextCompat.getColor(this, R.color.actionBarText));
        classText.setTextColor(ContextCompat.getColor(this, R.color.actionBarText));

        // The dropdown arrows are added to the layout only in the free case; onStart hides them
        // once access is granted, and both listeners check the flags on each tap, so the pickers
        // then open.
        if(isTrialActive || isSubscribed) {
            //don't show arrows
        }
        else {
            termClassSelector.addView(termArrow);
        }
        termClassSelector.addView(termText);
        if(isTrialActive || isSubscribed) {
            //don't show arrows
        }
        else {
            termClassSelector.addView(classArrow);
        }
        termClassSelector.addView(classText);
        //------------------------------------------------------------

        //DATE RANGE OF EXPORT
        //------------------------------------------------------------
        LinearLayout rangeSelector = new LinearLayout(this);
        rangeSelector.setOrientation(LinearLayout.HORIZONTAL);
        rangeSelector.setPadding(0, paddingUnit, 0, paddingUnit);
        rangeSelector.setGravity(Gravity.CENTER);

        TextView rangeTitle = new TextView(this);
        rangeTitle.setPadding(paddingUnit, paddingUnit, paddingUnit * 2, paddingUnit);
        rangeTitle.setTextSize(17);
        rangeTitle.setText(this.getString(R.string.dateRangeTitle));
        rangeTitle.setTextColor(ContextCompat.getColor(this, R.color.headerText));

        // The range label keeps a fixed 160 dp width whether it shows the "all" text or a start
        // and end date.
        int rangeWidth = (int) (160 * screenScale);
        rangeText = new TextView(this);
        rangeText.setPadding(paddingUnit * 2, paddingUnit, paddingUnit, paddingUnit);
        rangeText.setTextSize(17);
        rangeText.setWidth(rangeWidth);
        rangeText.setText(this.getString(R.string.dateRangeAll));
        rangeText.setTextColor(ContextCompat.getColor(this, R.color.actionBarText));
        // The label opens a popup that chooses between "all" and a custom range.
        rangeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRangePopup(rangeText);
            }
        });

        rangeSelector.addView(rangeTitle);
        rangeSelector.addView(rangeText);

        //OTHER SETTINGS
        //------------------------------------------------------------
        TextView dataTitle = new TextView(this);
        dataTitle.setText(this.getString(R.string.dataTitle));
        dataTitle.setTextSize(18);
        dataTitle.setGravity(Gravity.CENTER);
        dataTitle.setPadding(paddingUnit * 4, paddingUnit, paddingUnit * 4, paddingUnit);
        dataTitle.setTextColor(ContextCompat.getColor(this, R.color.headerText));

        //STUDENT INFORMATION ROW
        LinearLayout studentInfoRow = new LinearLayout(this);
        studentInfoRow.setOrientation(LinearLayout.HORIZONTAL);
        studentInfoRow.setPadding(paddingUnit, paddingUnit, 0, 0);
        studentInfoRow.setBackgroundResource(typedValue.resourceId);

        studentInfoRow.setGravity(Gravity.CENTER);
        int textWidth;
        // Row labels are 220 dp wide on screens narrower than 360 dp and 260 dp otherwise; the
        // export button uses the same width.
        if(screenWidthDp < 360) {
            textWidth = (int) (screenScale * 220);
        }
        else {
            textWidth = (int) (screenScale* 260);
        }

        // Tapping anywhere on the row flips the switch; the flip goes through setChecked, so the
        // switch's own change listener still runs.
        studentInfoRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(studentInfoSwitch.isChecked()) {
                    studentInfoSwitch.setChecked(false);
                }
                else {
                    studentInfoSwitch.setChecked(true);
                }
            }
        });

        TextView studentInfoText = new TextView(this);
        studentInfoText.setText(this.getString(R.string.studentInfoTitle));
        studentInfoText.setTextSize(16);
        studentInfoText.setTextColor(ContextCompat.getColor(this, R.color.headerText));
        studentInfoText.setWidth(textWidth);
        studentInfoText.setPadding(paddingUnit * 4, 0, paddingUnit * 4, 0);

        studentInfoSwitch = new SwitchCompat(this);
        // Checking this switch unchecks the ID switch, as each of the five other data switches
        // does; with the ID switch's listener this keeps the ID block from being exported together
        // with any other block.
        studentInfoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    assignmentsIdSwitch.setChecked(false);
                }
            }
        });

        studentInfoRow.addView(studentInfoText);
        studentInfoRow.addView(studentInfoSwitch);

        //ATTENDANCE SUMMARY ROW
        LinearLayout attendanceSummaryRow = new LinearLayout(this);
        attendanceSummaryRow.setGravity(Gravity.CENTER);
        attendanceSummaryRow.setOrientation(LinearLayout.HORIZONTAL);
        attendanceSummaryRow.setPadding(paddingUnit, paddingUnit, 0, 0);
        attendanceSummaryRow.setBackgroundResource(typedValue.resourceId);

        // Same whole-row toggle as the student information row.
        attendanceSummaryRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(attendanceSummarySwitch.isChecked()) {
                    attendanceSummarySwitch.setChecked(false);
                }
                else {
                    attendanceSummarySwitch.setChecked(true);
                }
            }
        });

        TextView attendanceSummaryText = new TextView(this);
        attendanceSummaryText.setText(this.getString(R.string.attendanceSummaryTitle));
        attendanceSummaryText.setTextSize(16);
        attendanceSummaryText.setTextColor(ContextCompat.getColor(this, R.color.headerText));
        attendanceSummaryText.setWidth(textWidth);
        attendanceSummaryText.setPadding(paddingUnit * 4, 0, paddingUnit * 4, 0);

        attendanceSummarySwitch = new SwitchCompat(this);
        // Same exclusivity rule as the student information switch.
        attendanceSummarySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    assignmentsIdSwitch.setChecked(false);
                }
            }
        });

        attendanceSummaryRow.addView(attendanceSummaryText);
        attendanceSummaryRow.addView(attendanceSummarySwitch);

        //ATTENDANCE DETAILED ROW
        LinearLayout attendanceDetailedRow = new LinearLayout(this);
        attendanceDetailedRow.setGravity(Gravity.CENTER);
        attendanceDetailedRow.setOrientation(LinearLayout.HORIZONTAL);
        attendanceDetailedRow.setPadding(paddingUnit, paddingUnit, 0, 0);
        attendanceDetailedRow.setBackgroundResource(typedValue.resourceId);
        attendanceDetailedRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(attendanceDetailedSwitch.isChecked()) {
                    attendanceDetailedSwitch.setChecked(false);
                }
                else {
                    attendanceDetailedSwitch.setChecked(true);
                }
            }
        });

        TextView attendanceDetailedText = new TextView(this);
        attendanceDetailedText.setText(this.getString(R.string.attendanceDetailedTitle));
        attendanceDetailedText.setTextSize(16);
        attendanceDetailedText.setTextColor(ContextCompat.getColor(this, R.color.headerText));
        attendanceDetailedText.setWidth(textWidth);
        attendanceDetailedText.setPadding(paddingUnit * 4, 0, paddingUnit * 4, 0);

        attendanceDetailedSwitch = new SwitchCompat(this);
        // Same exclusivity rule as the student information switch.
        attendanceDetailedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    assignmentsIdSwitch.setChecked(false);
                }
            }
        });

        attendanceDetailedRow.addView(attendanceDetailedText);
        attendanceDetailedRow.addView(attendanceDetailedSwitch);

        //ASSIGNMENTS ROW
        LinearLayout assignmentsRow = new LinearLayout(this);
        assignmentsRow.setGravity(Gravity.CENTER);
        assignmentsRow.setOrientation(LinearLayout.HORIZONTAL);
        assignmentsRow.setPadding(paddingUnit, paddingUnit, 0, 0);
        assignmentsRow.setBackgroundResource(typedValue.resourceId);
        assignmentsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(assignmentsSwitch.isChecked()) {
                    assignmentsSwitch.setChecked(false);
                }
                else {
                    assignmentsSwitch.setChecked(true);
                }
            }
        });

        TextView assignmentsText = new TextView(this);
        assignmentsText.setText(this.getString(R.string.assignmentsHeader));
        assignmentsText.setTextSize(16);
        assignmentsText.setTextColor(ContextCompat.getColor(this, R.color.headerText));
        assignmentsText.setWidth(textWidth);
        assignmentsText.setPadding(paddingUnit * 4, paddingUnit, paddingUnit * 4, paddingUnit);

        assignmentsSwitch = new SwitchCompat(this);
        // Same exclusivity rule as the student information switch.
        assignmentsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    assignmentsIdSwitch.setChecked(false);
                }
            }
        });

        assignmentsRow.addView(assignmentsText);
        assignmentsRow.addView(assignmentsSwitch);

        //COMMENTS ROW
        LinearLayout commentsRow = new LinearLayout(this);
        commentsRow.setGravity(Gravity.CENTER);
        commentsRow.setOrientation(LinearLayout.HORIZONTAL);
        commentsRow.setPadding(paddingUnit, paddingUnit, 0, 0);
        commentsRow.setBackgroundResource(typedValue.resourceId);
        commentsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(commentsSwitch.isChecked()) {
                    commentsSwitch.setChecked(false);
                }
                else {
                    commentsSwitch.setChecked(true);
                }
            }
        });

        TextView commentsText = new TextView(this);
        commentsText.setText(this.getString(R.string.commentHeader));
        commentsText.setTextSize(16);
        commentsText.setTextColor(ContextCompat.getColor(this, R.color.headerText));
        commentsText.setWidth(textWidth);
        commentsText.setPadding(paddingUnit * 4, paddingUnit, paddingUnit * 4, paddingUnit);

        // The comments switch adds no block of its own; exportCsv reads it to add a comment column
        // after each date in the detailed attendance block and after each assignment in the
        // assignments block.
        commentsSwitch = new SwitchCompat(this);
        commentsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    assignmentsIdSwitch.setChecked(false);
                }
            }
        });

        commentsRow.addView(commentsText);
        commentsRow.addView(commentsSwitch);

        //NOTES ROW
        LinearLayout notesRow = new LinearLayout(this);
        notesRow.setGravity(Gravity.CENTER);
        notesRow.setOrientation(LinearLayout.HORIZONTAL);
        notesRow.setPadding(paddingUnit, paddingUnit, 0, 0);
        notesRow.setBackgroundResource(typedValue.resourceId);
        notesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(notesSwitch.isChecked()) {
                    notesSwitch.setChecked(false);
                }
                else {
                    notesSwitch.setChecked(true);
                }
            }
        });

        TextView notesText = new TextView(this);
        notesText.setText(this.getString(R.string.notesHeader));
        notesText.setTextSize(16);
        notesText.setTextColor(ContextCompat.getColor(this, R.color.headerText));
        notesText.setWidth(textWidth);
        notesText.setPadding(paddingUnit * 4, paddingUnit, paddingUnit * 4, paddingUnit);

        notesSwitch = new SwitchCompat(this);
        notesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    assignmentsIdSwitch.setChecked(false);
                }
            }
        });

        notesRow.addView(notesText);
        notesRow.addView(notesSwitch);

        TextView miscTitle = new TextView(this);
        miscTitle.setText(this.getString(R.string.miscTitle));
        miscTitle.setTextSize(18);
        miscTitle.setGravity(Gravity.CENTER);
        miscTitle.setPadding(paddingUnit * 4, paddingUnit * 4, paddingUnit * 4, paddingUnit);
        miscTitle.setTextColor(ContextCompat.getColor(this, R.color.headerText));

        //STUDENT ID ROW
        LinearLayout idRow = new LinearLayout(this);
        idRow.setGravity(Gravity.CENTER);
        idRow.setOrientation(LinearLayout.HORIZONTAL);
        idRow.setPadding(paddingUnit, paddingUnit, 0, 0);
        idRow.setBackgroundResource(typedValue.resourceId);
        // The ID row is made tappable only when an access flag is set at creation; without access
        // the switch is also disabled below, so the ID block cannot be turned on.
        if(isTrialActive || isSubscribed) {
            idRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(assignmentsIdSwitch.isChecked()) {
                        assignmentsIdSwitch.setChecked(false);
                    }
                    else {
                        assignmentsIdSwitch.setChecked(true);
                    }
                }
            });
        }

        TextView idText = new TextView(this);
        idText.setText(this.getString(R.string.assignmentsIdTitle));
        idText.setTextSize(16);
        idText.setTextColor(ContextCompat.getColor(this, R.color.headerText));
        idText.setWidth(textWidth);
        idText.setPadding(paddingUnit * 4, paddingUnit, paddingUnit * 4, paddingUnit);

        assignmentsIdSwitch = new SwitchCompat(this);
        // Turning the ID export on clears all six other switches, comments included, because its
        // block always writes its own comment columns.
        assignmentsIdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    studentInfoSwitch.setChecked(false);
                    attendanceSummarySwitch.setChecked(false);
                    attendanceDetailedSwitch.setChecked(false);
                    assignmentsSwitch.setChecked(false);
                    notesSwitch.setChecked(false);
                    commentsSwitch.setChecked(false);
                }
            }
        });

        if(!isTrialActive && !isSubscribed) {
            assignmentsIdSwitch.setEnabled(false);
        }

        idRow.addView(idText);
        idRow.addView(assignmentsIdSwitch);

        exportButton = new TextView(this);
        exportButton.setText(this.getString(R.string.exportButton));
        exportButton.setGravity(Gravity.CENTER);
        exportButton.setTextSize(20);
        exportButton.setTextColor(ContextCompat.getColor(this, R.color.actionBarText));
        exportButton.setWidth(textWidth);
        exportButton.setPadding(paddingUnit * 4, paddingUnit * 4, paddingUnit * 4, paddingUnit);
        exportButton.setClickable(true);
        exportButton.setBackgroundResource(typedValue.resourceId);
        // The export runs on the main thread, building the whole text and writing the file before
        // the share chooser opens.
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportCsv();
            }
        });

        // Rows are stacked in display order inside the scroll view: choosers, range, data
        // switches, then the ID switch and the export button.
        subHomeLayout.addView(termClassSelector);
        subHomeLayout.addView(rangeSelector);
        subHomeLayout.addView(dataTitle);
        subHomeLayout.addView(studentInfoRow);
        subHomeLayout.addView(attendanceSummaryRow);
        subHomeLayout.addView(attendanceDetailedRow);
        subHomeLayout.addView(assignmentsRow);
        subHomeLayout.addView(commentsRow);
        subHomeLayout.addView(notesRow);
        subHomeLayout.addView(miscTitle);
        subHomeLayout.addView(idRow);
        subHomeLayout.addView(exportButton);


        scrollView.addView(subHomeLayout);
        homeView.addView(scrollView);

        setContentView(homeView);
    }

    /**
     * Saves the chosen term and class, every switch state and the committed range mode and bounds,
     * all read back in onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("termInt", currentTerm);
        savedInstanceState.putInt("classInt", currentClass);

        savedInstanceState.putBoolean("studentInfoSwitch", studentInfoSwitch.isChecked());
        savedInstanceState.putBoolean("attendanceSummarySwitch", attendanceSummarySwitch.isChecked());
        savedInstanceState.putBoolean("attendanceDetailedSwitch", attendanceDetailedSwitch.isChecked());
        savedInstanceState.putBoolean("assignmentsSwitch", assignmentsSwitch.isChecked());
        savedInstanceState.putBoolean("commentsSwitch", commentsSwitch.isChecked());
        savedInstanceState.putBoolean("notesSwitch", notesSwitch.isChecked());
        savedInstanceState.putBoolean("assignmentsIdSwitch", assignmentsIdSwitch.isChecked());
        savedInstanceState.putString("dateRangeString", dateRangeMode);
        savedInstanceState.putLong("startDateMS", rangeStartMs);
        savedInstanceState.putLong("endDateMS", rangeEndMs);
    }

    /**
     * Runs after onCreate has rebuilt the views with defaults, so the values set here replace
     * them; the year is not saved because onCreate reads it again from the intent.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            currentTerm = savedInstanceState.getInt("termInt");
            currentClass = savedInstanceState.getInt("classInt");
            periodKey = currentYear * 10000 + currentTerm * 100 + currentClass;
            // Class names are keyed by term, so they must be reloaded for the restored term before
            // classText is set from them.
            loadClassNames();
            termText.setText(termNames[currentTerm]);
            classText.setText(classNames[currentClass]);

            // Restoring the switches fires their change listeners again; the ID switch is set
            // last, and since saved states already obey the exclusivity rule, each switch ends in
            // its saved state.
            studentInfoSwitch.setChecked(savedInstanceState.getBoolean("studentInfoSwitch"));
            attendanceSummarySwitch.setChecked(savedInstanceState.getBoolean("attendanceSummarySwitch"));
            attendanceDetailedSwitch.setChecked(savedInstanceState.getBoolean("attendanceDetailedSwitch"));
            assignmentsSwitch.setChecked(savedInstanceState.getBoolean("assignmentsSwitch"));
            commentsSwitch.setChecked(savedInstanceState.getBoolean("commentsSwitch"));
            notesSwitch.setChecked(savedInstanceState.getBoolean("notesSwitch"));
            assignmentsIdSwitch.setChecked(savedInstanceState.getBoolean("assignmentsIdSwitch"));
            dateRangeMode = savedInstanceState.getString("dateRangeString");
            rangeStartMs = savedInstanceState.getLong("startDateMS");
            rangeEndMs = savedInstanceState.getLong("endDateMS");

            // The range label is rebuilt from the saved bounds in the same "d MMM yyyy" form the
            // range dialog uses.
            if(dateRangeMode.equals("all")) {
                rangeText.setText(this.getString(R.string.dateRangeAll));
            }
            else {
                SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                String startDate = formatter.format(new Date(rangeStartMs));
                String endDate = formatter.format(new Date(rangeEndMs));

                rangeText.setText(startDate + " - " + endDate);
            }
        }
    }

    /**
     * Re-reads the unlock flag, for example after returning from the subscription screen, and
     * hides the arrows once either flag is set.
     */
    @Override
    public void onStart() {
        super.onStart();
        isSubscribed = ((GlobalVar) getApplicationContext()).isUnlocked();
        if(isSubscribed || isTrialActive) {
            termArrow.setVisibility(View.GONE);
            classArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Builds csvData from the checked switches in a fixed order: profile, attendance summary,
     * attendance detail, assignments, notes, then the ID block. Each block reads the roster lists
     * and periodKey, and blocks with dated items drop those outside the committed range unless the
     * mode is "all". The text is written to <class name>_CSVExport.csv and offered through a share
     * chooser; with no switch on it only shows an error dialog.
     */
    public void exportCsv() {
        // Used only by the assignments block, to turn each stored raw score into the text written
        // to the file.
        GradeCalculator gradeCalc = new GradeCalculator();

        // anyBox becomes true if any of the seven switches is on; the comments switch alone
        // counts, even though it writes no block by itself.
        boolean anyBox = studentInfoSwitch.isChecked();
        if(attendanceSummarySwitch.isChecked()) {anyBox = true;}
        if(attendanceDetailedSwitch.isChecked()) {anyBox = true;}
        if(assignmentsSwitch.isChecked()) {anyBox = true;}
        if(commentsSwitch.isChecked()) {anyBox = true;}
        if(notesSwitch.isChecked()) {anyBox = true;}
        if(assignmentsIdSwitch.isChecked()) {anyBox = true;}

        if(anyBox) {
            csvData = "";
            // The roster is reloaded on each export so it follows the class and term chosen at
            // that moment.
            loadStudents();

            if(studentInfoSwitch.isChecked()) {
                String[] cellphone = new String[maxStudentsPerClass];
                String[] gender = new String[maxStudentsPerClass];
                String[] birthday = new String[maxStudentsPerClass];
                String[] student1Relation = new String[maxStudentsPerClass];
                String[] student1First = new String[maxStudentsPerClass];
                String[] student1Last = new String[maxStudentsPerClass];
                String[] student1Cell = new String[maxStudentsPerClass];
                String[] student1Email = new String[maxStudentsPerClass];
                String[] student2Relation = new String[maxStudentsPerClass];
                String[] student2First = new String[maxStudentsPerClass];
                String[] student2Last = new String[maxStudentsPerClass];

                // First pass fills the per-student profile arrays; the rows are written in a
                // second loop once every entry is ready.
                for(int st = 0; st < numStudents; st++) {
                    String dbKey = "year" + currentYear + studentFirstList[st] + studentLastList[st] + studentIdList[st];
                    // Fields are read at fixed positions up to index 24. The default value holds
                    // enough entries for that. The birthday at 29 is read only when a record has it.
                    String[] studentInfo = prefs.getString(dbKey, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ").split(",");

                    // When a profile record exists, the name and ID lists are overwritten here
                    // with the profile values. Every later section of this export builds its
                    // storage keys from these lists, so they see the profile values.
                    if(prefs.contains(dbKey)) {
                        studentFirstList[st] = studentInfo[1];
                        studentLastList[st] = studentInfo[2];
                        studentIdList[st] = studentInfo[3];
                    }
                    cellphone[st] = studentInfo[7];
                    gender[st] = studentInfo[6];
                    birthday[st] = studentInfo.length > 30 ? studentInfo[29] : "";
                    // The eight contact columns take the record's contact slots in order: name,
                    // phone, other phone and e-mail of contact 1 (15-18), then of contact 2 (21-24).
                    student1Relation[st] = studentInfo[15];
                    student1First[st] = studentInfo[16];
                    student1Last[st] = studentInfo[17];
                    student1Cell[st] = studentInfo[18];
                    student1Email[st] = studentInfo[21];
                    student2Relation[st] = studentInfo[22];
                    student2First[st] = studentInfo[23];
                    student2Last[st] = studentInfo[24];
                }

                // Profile rows have fourteen cells in a fixed order: name, last name, ID, phone,
                // gender, quoted birthday, then the eight contact fields.
                csvData += getString(R.string.profileHeader) + "\n";
                for(int st = 0; st < numStudents; st++) {
                    csvData += studentFirstList[st] + ",";
                    csvData += studentLastList[st] + ",";
                    csvData += studentIdList[st] + ",";
                    csvData += cellphone[st] + ",";
                    csvData += gender[st] + ",";
                    // Birthdays store commas as "!*"; they are turned back into commas and the
                    // whole field is quoted so the text stays in one cell.
                    String studentBday = birthday[st].replace("!*", ",");
                    csvData += "\"" + studentBday + "\",";
                    csvData += student1Relation[st] + ",";
                    csvData += student1First[st] + ",";
                    csvData += student1Last[st] + ",";
                    csvData += student1Cell[st] + ",";
                    csvData += student1Email[st] + ",";
                    csvData += student2Relation[st] + ",";
                    csvData += student2First[st] + ",";
                    csvData += student2Last[st] + "\n";
                }
            }

            if(attendanceSummarySwitch.isChecked()) {
                // Stored codes in a fixed order; index sym pairs a code with the user's label in
                // slot sym + 1 of the symbol setting.
                String[] attendanceSymbols = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
                String[] chosenSymbols = new String[12];

                // The symbol setting must split into at least 13 entries: slot 0 is skipped and
                // slots 1 to 12 become the labels shown in the header.
                String[] symbolsList = prefs.getString("defaultAttendanceSymbols", this.getString(R.string.defaultAttendanceSymbols)).split(",");
                for(int sym = 0; sym < 12; sym++) {
                    chosenSymbols[sym] = symbolsList[sym + 1];
                }

                String[][] allAttendanceSymbols = new String[maxStudentsPerClass][maxDatesPerClass];

                // Dates are stored as one string with a placeholder entry at each end, e.g. "
                // ,100,200, " splits into four entries, so numDates is 4 - 2 = 2; the default " ,
                // " gives 0 dates.
                String[] allAttendanceDates = prefs
                        .getString("date" + periodKey, " , ").split(",");
                long[] dateLong = new long[maxDatesPerClass];
                int numDates = allAttendanceDates.length - 2;

                for(int st = 0; st < numStudents; st++) {
                    String tappedStudentKey = studentFirstList[st] + studentLastList[st] + studentIdList[st];

                    // Each student's codes line up with the date list by index; the default " , "
                    // gives no codes, so every date reads as empty.
                    String[] studentAttendance = prefs.getString("attendance" + periodKey
                            + tappedStudentKey, " , ").split(",");

                    // A code is taken only when an entry exists past it, e.g. with three dates and
                    // " ,P,UA, " (length 4) the codes are P, UA and then empty for the third date.
                    for(int d = 0; d < numDates; d++) {
                        if(studentAttendance.length > d+2) {
                            allAttendanceSymbols[st][d] = studentAttendance[d+1];
                        }
                        else {
                            allAttendanceSymbols[st][d] = "";
                        }
                    }
                }

                // Counts are rebuilt per student, one counter per code, and only dates inside the
                // range add to them.
                int[][] numAttendanceSymbols = new int[maxStudentsPerClass][12];
                for(int st = 0; st < numStudents; st++) {
                    //Initialize
                    for (int sym = 0; sym < 12; sym++) {
                        numAttendanceSymbols[st][sym] = 0;
                    }

                    //Check symbols
                    for(int dat = 0; dat < numDates; dat++) {
                        // A stored date containing "." is read as seconds and scaled to
                        // milliseconds, e.g. "12.5" becomes 12500; otherwise it is taken as
                        // milliseconds.
                        if(allAttendanceDates[dat+1].contains(".")) {
                            dateLong[dat] = (long) (Double.parseDouble(allAttendanceDates[dat+1]) * 1000);
                        }
                        else {
                            dateLong[dat] = Long.parseLong(allAttendanceDates[dat + 1]);
                        }

                        // Both range bounds are inclusive, so a date equal to rangeStartMs or
                        // rangeEndMs is counted.
                        boolean inDateRange = true;
                        if(!dateRangeMode.equals("all")) {
                            if(dateLong[dat] < rangeStartMs || dateLong[dat] > rangeEndMs) {
                                inDateRange = false;
                            }
                        }

                        if(inDateRange) {
                            for (int sym = 0; sym < 12; sym++) {
                                // Each stored code is compared with all 12 known codes; a code
                                // matching none of them adds to no counter.
                                if (allAttendanceSymbols[st][dat].equals(attendanceSymbols[sym])) {
                                    numAttendanceSymbols[st][sym] += 1;
                                }
                            }
                        }
                    }
                }

                csvData += getString(R.string.attendanceSummaryTitle) + "\n";

                // The ID column appears in the header and in every row only when an access flag is
                // set, so free exports have one column fewer.
                csvData += getString(R.string.nameHeader) + "," + getString(R.string.lastNameHeader);
                if(isTrialActive || isSubscribed) {
                    csvData += "," + getString(R.string.idHeader);
                }
                // Only codes whose label is not empty get a column, checked the same way in the
                // header and in each row, so the counts stay under their labels.
                for(int sym = 0; sym < 12; sym++) {
                    if(!chosenSymbols[sym].equals("")) {
                        csvData += "," + chosenSymbols[sym];
                    }
                }
                csvData += "\n";
                for(int st = 0; st < numStudents; st++) {
                    csvData += studentFirstList[st] + ",";
                    csvData += studentLastList[st];
                    if(isTrialActive || isSubscribed) {
                        csvData += "," + studentIdList[st];
                    }
                    for(int sym = 0; sym < 12; sym++) {
                        if(!chosenSymbols[sym].equals("")) {
                            csvData += "," + numAttendanceSymbols[st][sym];
                        }
                    }
                    csvData += "\n";
                }

                // A blank line separates this block from the next one.
                csvData += "\n";
            }

            // Writes one row per student with one column per in-range date holding the user's
            // label for that day's code, plus a quoted comment column after each date when the
            // comments switch is on.
            if(attendanceDetailedSwitch.isChecked()) {
                String[] attendanceSymbols = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
                String[] chosenSymbols = new String[12];

                String[] symbolsList = prefs.getString("defaultAttendanceSymbols", this.getString(R.string.defaultAttendanceSymbols)).split(",");
                for(int sym = 0; sym < 12; sym++) {
                    chosenSymbols[sym] = symbolsList[sym + 1];
                }

                String[][] allAttendanceSymbols = new String[maxStudentsPerClass][maxDatesPerClass];
                String[][] displaySymbols = new String[maxStudentsPerClass][maxDatesPerClass];
                long[] dateLong = new long[maxDatesPerClass];
                String[] dates = new String[maxDatesPerClass];
                String[][] comments = new String[maxStudentsPerClass][maxDatesPerClass];

                String[] allAttendanceDates = prefs
                        .getString("date" + periodKey, " , ").split(",");
                int numDates = allAttendanceDates.length - 2;

                // Column dates use the "d-MMM-yyyy" pattern in the device locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("d-MMM-yyyy", Locale.getDefault());

                // All date strings are parsed and formatted once here, with the same
                // seconds-or-milliseconds rule as the summary block.
                for(int d = 0; d < numDates; d++) {
                    if(allAttendanceDates[d+1].contains(".")) {
                        dateLong[d] = (long) (Double.parseDouble(allAttendanceDates[d+1]) * 1000);
                    }
                    else {
                        dateLong[d] = Long.parseLong(allAttendanceDates[d + 1]);
                    }

                    Date dateObject = new Date(dateLong[d]);
                    dates[d] = dateFormat.format(dateObject);
                }

                for(int st = 0; st < numStudents; st++) {
                    String tappedStudentKey = studentFirstList[st] + studentLastList[st] + studentIdList[st];

                    // Attendance codes and per-day comments are kept under separate keys that
                    // share the same period and student suffix.
                    String studentAttendance = prefs.getString("attendance" + periodKey + tappedStudentKey, " , ");
                    String studentComments = prefs.getString("attendanceCom" + periodKey +
                            studentFirstList[st] + studentLastList[st] + studentIdList[st], " , ");

                    // Writes each student's raw attendance string to the error log under the TAP4
                    // tag.
                    Log.e("TAP4", tappedStudentKey + ": " + studentAttendance);
                    String[] studentAttendanceArray = studentAttendance.split(",");
                    String[] studentCommentsArray = studentComments.split(",");

                    for(int d = 0; d < numDates; d++) {
                        if(studentAttendanceArray.length > d+2) {
                            allAttendanceSymbols[st][d] = studentAttendanceArray[d+1];
                        }
                        else {
                            allAttendanceSymbols[st][d] = "";
                        }

                        if(studentCommentsArray.length > d+2) {
                            // Comments store commas as "*!"; they are restored here and quoted
                            // when written, so each stays in one cell.
                            comments[st][d] = studentCommentsArray[d+1].replace("*!", ",");
                        }
                        else {
                            comments[st][d] = "";
                        }

                        // An empty code stays an empty cell; any other code is shown as the user's
                        // label for the matching one of the 12 codes.
                        if(allAttendanceSymbols[st][d].equals("")) {
                            displaySymbols[st][d] = "";
                        }
                        else {
                            for (int sym = 0; sym < 12; sym++) {
                                if (allAttendanceSymbols[st][d].equals(attendanceSymbols[sym])) {
                                    displaySymbols[st][d] = chosenSymbols[sym];
                                }
                            }
                        }
                    }
                }

                // This block opens with a blank line and goes straight to the header row, without
                // a title line like the summary block has.
                csvData += "\n" + getString(R.string.nameHeader) + "," + getString(R.string.lastNameHeader);
                if(isTrialActive || isSubscribed) {
                    csvData += "," + getString(R.string.idHeader);
                }
                // The header applies the same range test as the rows below, so each date column
                // lines up with the values written for it.
                for(int d = 0; d < numDates; d++) {
                    boolean inDateRange = true;
                    if(!dateRangeMode.equals("all")) {
                        if(dateLong[d] < rangeStartMs || dateLong[d] > rangeEndMs) {
                            inDateRange = false;
                        }
                    }
                    if(inDateRange) {
                        csvData += "," + dates[d];
                        if(commentsSwitch.isChecked()) {
                            csvData += "," + getString(R.string.commentHeader);
                        }
                    }
                }
                csvData += "\n";
                for(int st = 0; st < numStudents; st++) {
                    csvData += studentFirstList[st] + ",";
                    csvData += studentLastList[st];
                    if(isTrialActive || isSubscribed) {
                        csvData += "," + studentIdList[st];
                    }
                    for(int d = 0; d < numDates; d++) {
                        boolean inDateRange = true;
                        if (!dateRangeMode.equals("all")) {
                            if (dateLong[d] < rangeStartMs || dateLong[d] > rangeEndMs) {
                                inDateRange = false;
                            }
                        }

                        if (inDateRange) {
                            csvData += "," + displaySymbols[st][d];
                            if (commentsSwitch.isChecked()) {
                                csvData += ",\"" + comments[st][d] + "\"";
                            }
                        }
                    }
                    csvData += "\n";
                }

                csvData += "\n";
            }

            // Writes a header of titles, then rows of dates, categories (only when categories are
            // on for this period) and maximum points, then one row per student with the display
            // score and an optional comment for each in-range assignment.
            if(assignmentsSwitch.isChecked()) {
                // Categories are switched on per period; when off, the category row is left out
                // entirely.
                boolean categoryOn = prefs.getBoolean("categoryEnabled" + periodKey, false);
                String[] assignmentTitle = new String[maxAssignmentsPerClass];
                long[] assignmentDateLong = new long[maxAssignmentsPerClass];
                String[] assignmentCategory = new String[maxAssignmentsPerClass];
                String[] assignmentDateString = new String[maxAssignmentsPerClass];
                double[] assignmentMax = new double[maxAssignmentsPerClass];

                String[][] allScores = new String[maxStudentsPerClass][maxAssignmentsPerClass];
                String[][] realScores = new String[maxStudentsPerClass][maxAssignmentsPerClass];
                String[][] allComments = new String[maxStudentsPerClass][maxAssignmentsPerClass];

                // Titles, maximum points, categories and dates are stored under separate keys,
                // each with placeholder entries at both ends.
                String assignmentTitleString = prefs.getString("title" + periodKey, "");
                String assignmentMaxString = prefs.getString("mxp" + periodKey, "");
                String assignmentCategoryString = prefs.getString("Acat" + periodKey, "");
                String assignmentDateString2 = prefs.getString("Adate" + periodKey, "");

                String[] assignmentTitleArray = assignmentTitleString.split(",");
                String[] assignmentMaxArray = assignmentMaxString.split(",");
                String[] assignmentCategoryArray = assignmentCategoryString.split(",");
                String[] assignmentDateStringArray = assignmentDateString2.split(",");

                // The count comes from the titles; the maximum, category and date lists are read
                // at the same a + 1 indexes, so they must hold at least as many entries.
                int numAssignments = assignmentTitleArray.length - 2;
                SimpleDateFormat dateFormat = new SimpleDateFormat("d-MMM-yyyy", Locale.getDefault());

                for(int a = 0; a < numAssignments; a++) {
                    assignmentTitle[a] = assignmentTitleArray[a+1];

                    // The same seconds-or-milliseconds rule as the attendance dates applies, e.g.
                    // "12.5" becomes 12500 ms.
                    if(assignmentDateStringArray[a+1].contains(".")) {
                        assignmentDateLong[a] = (long) (Double.parseDouble(assignmentDateStringArray[a+1]) * 1000);
                    }
                    else {
                        assignmentDateLong[a] = Long.parseLong(assignmentDateStringArray[a + 1]);
                    }

                    // Maximum points are trimmed and parsed as double, so they are written in
                    // double form, e.g. a stored 10 appears as 10.0.
                    assignmentMax[a] = Double.parseDouble(assignmentMaxArray[a+1].trim());
                    assignmentCategory[a] = assignmentCategoryArray[a+1];

                    Date dateObject = new Date(assignmentDateLong[a]);
                    assignmentDateString[a] = dateFormat.format(dateObject);
                }

                for(int st = 0; st < numStudents; st++) {
                    String studentScores = prefs.getString("as" + periodKey +
                            studentFirstList[st] + studentLastList[st] + studentIdList[st], " , ");
                    String studentComments = prefs.getString("assignmentCom" + periodKey +
                            studentFirstList[st] + studentLastList[st] + studentIdList[st], " , ");
                    String[] studentScoresArray = studentScores.split(",");
                    String[] studentCommentsArray = studentComments.split(",");

                    for(int a = 0; a < numAssignments; a++) {
                        // Scores are read at a + 1 without a length check, so every student's
                        // score list must hold an entry for each assignment; getDisplayScore turns
                        // the raw entry into the text written out for this period.
                        allScores[st][a] = studentScoresArray[a+1];
                        realScores[st][a] = gradeCalc.getDisplayScore(this, allScores[st][a], periodKey);

                        // Comments use the same length check and "*!" comma encoding as the
                        // attendance comments; a missing entry becomes an empty cell.
                        if(studentCommentsArray.length > a+2) {
                            allComments[st][a] = studentCommentsArray[a+1].replace("*!", ",");
                        }
                        else {
                            allComments[st][a] = "";
                        }
                    }
                }

                csvData += "\n" + getString(R.string.nameHeader) + "," + getString(R.string.lastNameHeader);
                if(isTrialActive || isSubscribed) {
                    csvData += "," + getString(R.string.idHeader);
                }
                for(int a = 0; a < numAssignments; a++) {
                    boolean inDateRange = true;
                    if(!dateRangeMode.equals("all")) {
                        if(assignmentDateLong[a] < rangeStartMs || assignmentDateLong[a] > rangeEndMs) {
                            inDateRange = false;
                        }
                    }
                    if(inDateRange) {
                        // Titles that held commas, stored as "*!", are restored and quoted; other
                        // titles are written bare.
                        if(assignmentTitle[a].contains("*!")) {
                            csvData += ",\"" + assignmentTitle[a].replace("*!", ",") + "\"";
                        }
                        else {
                            csvData += "," + assignmentTitle[a];
                        }
                        if(commentsSwitch.isChecked()) {
                            csvData += "," + getString(R.string.commentHeader);
                        }
                    }
                }

                // Alignment: with the ID column the row starts ",," and each date adds ",date", so
                // the first date lands in column 4 under the first title; without it the row
                // starts "," and the first date lands in column 3.
                csvData += "\n,";
                if(isTrialActive || isSubscribed) {
                    csvData += ",";
                }
                for(int a = 0; a < numAssignments; a++) {
                    boolean inDateRange = true;
                    if(!dateRangeMode.equals("all")) {
                        if(assignmentDateLong[a] < rangeStartMs || assignmentDateLong[a] > rangeEndMs) {
                            inDateRange = false;
                        }
                    }
                    if(inDateRange) {
                        csvData += "," + assignmentDateString[a];
                        if(commentsSwitch.isChecked()) {
                            // The empty cell keeps each date under its title when a comment column
                            // follows every title in the header.
                            csvData += ",";
                        }
                    }
                }

                // The "\n," written here always opens the next row; when categories are on, that
                // row holds the categories and a second "\n," opens the maximum points row.
                csvData += "\n,";
                if(categoryOn) {
                    if(isTrialActive || isSubscribed) {
                        csvData += ",";
                    }
                    for(int a = 0; a < numAssignments; a++) {
                        boolean inDateRange = true;
                        if(!dateRangeMode.equals("all")) {
                            if(assignmentDateLong[a] < rangeStartMs || assignmentDateLong[a] > rangeEndMs) {
                                inDateRange = false;
                            }
                        }
                        if(inDateRange) {
                            csvData += "," + assignmentCategory[a];
                            if(commentsSwitch.isChecked()) {
                                csvData += ",";
                            }
                        }
                    }
                    csvData += "\n,";
                }
                // The maximum points row pads for the ID column and the comment columns the same
                // way as the date row above it.
                if(isTrialActive || isSubscribed) {
                    csvData += ",";
                }
                for(int a = 0; a < numAssignments; a++) {
                    boolean inDateRange = true;
                    if(!dateRangeMode.equals("all")) {
                        if(assignmentDateLong[a] < rangeStartMs || assignmentDateLong[a] > rangeEndMs) {
                            inDateRange = false;
                        }
                    }
                    if(inDateRange) {
                        csvData += "," + assignmentMax[a];
                        if(commentsSwitch.isChecked()) {
                            csvData += ",";
                        }
                    }
                }
                csvData += "\n";
                for(int st = 0; st < numStudents; st++) {
                    csvData += studentFirstList[st] + ",";
                    csvData += studentLastList[st];
                    if(isTrialActive || isSubscribed) {
                        csvData += "," + studentIdList[st];
                    }
                    for(int a = 0; a < numAssignments; a++) {
                        boolean inDateRange = true;
                        if(!dateRangeMode.equals("all")) {
                            if(assignmentDateLong[a] < rangeStartMs || assignmentDateLong[a] > rangeEndMs) {
                                inDateRange = false;
                            }
                        }
                        if(inDateRange) {
                            // Display scores that contain a comma are quoted so they stay in one
                            // cell; comments get the same treatment below.
                            if(realScores[st][a].contains(",")) {
                                csvData += ",\"" + realScores[st][a] + "\"";
                            }
                            else {
                                csvData += "," + realScores[st][a];
                            }

                            if(commentsSwitch.isChecked()) {
                                if(allComments[st][a].contains(",")) {
                                    csvData += ",\"" + allComments[st][a] + "\"";
                                }
                                else {
                                    csvData += "," + allComments[st][a];
                                }
                            }
                        }
                    }
                    csvData += "\n";
                }
            }

            // Writes, for each student, a name line followed by one line per in-range note holding
            // its date and the quoted note text, then a blank line.
            if(notesSwitch.isChecked()) {
                // Holds at most 100 notes per student; a student with more would index past these
                // arrays.
                long[][] notesDateLong = new long[maxStudentsPerClass][100];
                String[][] noteDateString = new String[maxStudentsPerClass][100];
                String[][] noteString = new String[maxStudentsPerClass][100];
                int[] noNotes = new int[maxStudentsPerClass];

                SimpleDateFormat dateFormat = new SimpleDateFormat("d-MMM-yyyy", Locale.getDefault());

                for(int st = 0; st < numStudents; st++) {
                    String tappedStudentNotes = prefs.getString("sNotes" + periodKey +
                            studentFirstList[st] + studentLastList[st] + studentIdList[st], " , ");
                    String[] tappedStudentNotesArray = tappedStudentNotes.split(",");
                    // Notes are stored as triples of date, text and a third field between
                    // placeholders, e.g. " ,12.5,Hi,x, " has length 5, so (5 - 2) / 3 = 1 note;
                    // the third field is not read here.
                    noNotes[st] = (tappedStudentNotesArray.length - 2) / 3;

                    for(int note = 0; note < noNotes[st]; note++) {
                        // A note date that cannot be parsed as a number is replaced by the current
                        // time, so the note still gets a date and is filtered against the range
                        // with it.
                        try{
                            if(tappedStudentNotesArray[note*3 +1].contains(".")) {
                                notesDateLong[st][note] = (long) (Double.parseDouble(tappedStudentNotesArray[note*3 +1]) * 1000);
                            }
                            else {
                                notesDateLong[st][note] = Long.parseLong(tappedStudentNotesArray[note*3 +1]);
                            }
                        } catch (NumberFormatException nfe) {
                            notesDateLong[st][note] = System.currentTimeMillis();
                        }

                        Date dateObject = new Date(notesDateLong[st][note]);
                        noteDateString[st][note] = dateFormat.format(dateObject);

                        noteString[st][note] = tappedStudentNotesArray[note*3 + 2];
                    }
                }

                csvData += "\n";
                for(int st = 0; st < numStudents; st++) {
                    csvData += studentFirstList[st] + ",";
                    csvData += studentLastList[st];
                    if(isTrialActive || isSubscribed) {
                        csvData += "," + studentIdList[st];
                    }
                    csvData += "\n";

                    for(int note = 0; note < noNotes[st]; note++) {
                        boolean inDateRange = true;
                        if(!dateRangeMode.equals("all")) {
                            if(notesDateLong[st][note] < rangeStartMs || notesDateLong[st][note] > rangeEndMs) {
                                inDateRange = false;
                            }
                        }
                        if(inDateRange) {
                            // Commas stored as "*!" are restored and each "|" becomes a line
                            // break; the quotes around the text keep both inside one cell.
                            String currentNote = noteString[st][note].replace("*!", ",");
                            currentNote = currentNote.replace("|", "\n");
                            csvData += noteDateString[st][note] + ",\"" + currentNote + "\"\n";
                        }
                    }
                    csvData += "\n";
                }
            }

            // Writes titles with a comment column each, then one row per student with the raw or
            // standard-mapped score and its quoted comment for each in-range assignment; no
            // maximum, category or date rows are written here.
            if(assignmentsIdSwitch.isChecked()) {
                // Standards mode is set per period and decides whether S1 to S5 scores are shown
                // as the standard labels.
                boolean useStandards = prefs.getBoolean("standardEnabled" + periodKey, false);

                // Standard labels sit at every third entry of the setting, positions 1, 4, 7, 10
                // and 13, so the setting must split into at least 14 entries.
                String[] standardsValues = prefs.getString("standardValues", this.getString(R.string.standardValues)).split(",");
                String[] standards = new String[5];
                for(int s = 0; s < 5; s++) {
                    standards[s] = standardsValues[s*3 + 1];
                }
                
                String[] assignmentTitle = new String[maxAssignmentsPerClass];
                long[] assignmentDateLong = new long[maxAssignmentsPerClass];

                String[][] allScores = new String[maxStudentsPerClass][maxAssignmentsPerClass];
                String[][] displayScores = new String[maxStudentsPerClass][maxAssignmentsPerClass];
                String[][] allComments = new String[maxStudentsPerClass][maxAssignmentsPerClass];

                String assignmentTitleString = prefs.getString("title" + periodKey, "");
                String assignmentMaxString = prefs.getString("mxp" + periodKey, "");
                String assignmentCategoryString = prefs.getString("Acat" + periodKey, "");
                String assignmentDateString2 = prefs.getString("Adate" + periodKey, "");

                String[] assignmentTitleArray = assignmentTitleString.split(",");
                String[] assignmentMaxArray = assignmentMaxString.split(",");
                String[] assignmentCategoryArray = assignmentCategoryString.split(",");
                String[] assignmentDateStringArray = assignmentDateString2.split(",");

                // The count and the date parsing follow the same rules as the assignments block;
                // the dates here serve only the range filter.
                int numAssignments = assignmentTitleArray.length - 2;
                SimpleDateFormat dateFormat = new SimpleDateFormat("d-MMM-yyyy", Locale.getDefault());

                for(int a = 0; a < numAssignments; a++) {
                    assignmentTitle[a] = assignmentTitleArray[a+1];

                    if(assignmentDateStringArray[a+1].contains(".")) {
                        assignmentDateLong[a] = (long) (Double.parseDouble(assignmentDateStringArray[a+1]) * 1000);
                    }
                    else {
                        assignmentDateLong[a] = Long.parseLong(assignmentDateStringArray[a + 1]);
                    }

                    Date dateObject = new Date(assignmentDateLong[a]);
                }

                for(int st = 0; st < numStudents; st++) {
                    String studentScores = prefs.getString("as" + periodKey +
                            studentFirstList[st] + studentLastList[st] + studentIdList[st], " , ");
                    String studentComments = prefs.getString("assignmentCom" + periodKey +
                            studentFirstList[st] + studentLastList[st] + studentIdList[st], " , ");
                    String[] studentScoresArray = studentScores.split(",");
                    String[] studentCommentsArray = studentComments.split(",");

                    for(int a = 0; a < numAssignments; a++) {
                        allScores[st][a] = studentScoresArray[a+1];

                        if(studentCommentsArray.length > a+2) {
                            allComments[st][a] = studentCommentsArray[a+1].replace("*!", ",");
                        }
                        else {
                            allComments[st][a] = "";
                        }

                        // MISSING and ABSENT are written as stored; in standards mode a score of
                        // "S1" to "S5" becomes the matching label, e.g. "S3" becomes standards[2];
                        // outside standards mode the raw score is written.
                        if(allScores[st][a].equals("MISSING") || allScores[st][a].equals("ABSENT")) {
                            displayScores[st][a] = allScores[st][a];
                        }
                        else {
                            if (useStandards) {
                                for(int s = 0; s < 5; s++) {
                                    if(allScores[st][a].equals("S" + (s+1))) {
                                        displayScores[st][a] = standards[s];
                                    }
                                }
                            }
                            else {
                                displayScores[st][a] = allScores[st][a];
                            }
                        }
                    }
                }

                // This block always has a comment column after each title, whether or not the
                // comments switch is on.
                csvData += "\n" + getString(R.string.nameHeader) + "," + getString(R.string.lastNameHeader);
                if(isTrialActive || isSubscribed) {
                    csvData += "," + getString(R.string.idHeader);
                }
                for(int a = 0; a < numAssignments; a++) {
                    boolean inDateRange = true;
                    if(!dateRangeMode.equals("all")) {
                        if(assignmentDateLong[a] < rangeStartMs || assignmentDateLong[a] > rangeEndMs) {
                            inDateRange = false;
                        }
                    }
                    if(inDateRange) {
                        if(assignmentTitle[a].contains("*!")) {
                            csvData += ",\"" + assignmentTitle[a].replace("*!", ",") + "\"";
                        }
                        else {
                            csvData += "," + assignmentTitle[a];
                        }
                        csvData += "," + getString(R.string.commentHeader);
                    }
                }
                csvData += "\n";
                for(int st = 0; st < numStudents; st++) {
                    csvData += studentFirstList[st] + ",";
                    csvData += studentLastList[st];
                    if(isTrialActive || isSubscribed) {
                        csvData += "," + studentIdList[st];
                    }
                    for(int a = 0; a < numAssignments; a++) {
                        boolean inDateRange = true;
                        if(!dateRangeMode.equals("all")) {
                            if(assignmentDateLong[a] < rangeStartMs || assignmentDateLong[a] > rangeEndMs) {
                                inDateRange = false;
                            }
                        }
                        if(inDateRange) {
                            csvData += "," + displayScores[st][a];
                            // Comments are always quoted in this block, unlike the assignments
                            // block, which quotes only those containing a comma.
                            csvData += ",\"" + allComments[st][a] + "\"";
                        }
                    }
                    csvData += "\n";
                }
            }

            // Characters not allowed in file names are replaced by spaces, e.g. "Math 7/8" gives
            // "Math 7 8"; the display name itself is unchanged for the mail subject and text.
            String className = classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", " ");
            // The file lives in the app's own external files folder, under CSVExport; exporting
            // the same class again overwrites the earlier file.
            File file = new File(getExternalFilesDir(null) + "/CSVExport/" + className + "_CSVExport.csv");
            file.getParentFile().mkdirs();

            // On a write error the message is shown in a dialog and the method returns before
            // anything is shared.
            try {
                BufferedWriter output = new BufferedWriter(new FileWriter(file));
                output.write(csvData);
                output.flush();
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
                showAlert(this.getString(R.string.error), e.getLocalizedMessage());
                return;
            }

            // The timestamp added to the message body uses the 12-hour "hh" hour field without an
            // AM or PM marker.
            SimpleDateFormat timeFormat = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
            String currentTime = timeFormat.format(new Date(System.currentTimeMillis()));

            // The authority is the package name plus ".provider" and must match a FileProvider
            // declared for the app, or getUriForFile throws.
            Uri path = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);

            // Shares the file as plain text through any app that accepts ACTION_SEND, with the
            // class name in the subject and body.
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_SUBJECT, classNames[currentClass] + " CSV file");
            email.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.csvEmailText) + " " + classNames[currentClass] + "\n\n" + currentTime);
            email.putExtra(Intent.EXTRA_STREAM, path);
            email.setType("text/plain");
            // The read grant lets the receiving app open the content URI of the file.
            email.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // launch Intent
            startActivity(Intent.createChooser(email, null));
        }
        else {
            // Reached only when every switch is off.
            showAlert(this.getString(R.string.error), this.getString(R.string.noDataExport));
        }
    }

    /**
     * Offers two entries whose item ids are their array indexes: 0 for the whole range and 1 for a
     * custom range.
     */
    public void selectRangePopup(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);

        String[] arraySpinner = {this.getString(R.string.dateRangeAll), this.getString(R.string.dateRangeCustom)};
        int dateLength = arraySpinner.length;

        for(int i = 0; i < dateLength; i++) {
            popupMenu.getMenu().add(Menu.NONE, i, 0, arraySpinner[i]);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if(item.getItemId() == 0) {
                    // A fixed start constant and an end one year after now are stored, but the
                    // "all" mode set below makes every export block skip the range test, so these
                    // bounds are not used for filtering.
                    rangeStartMs = 1483254000000L;
                    rangeEndMs = System.currentTimeMillis() + 365L * 24 * 3600 * 1000;
                    rangeText.setText(arraySpinner[item.getItemId()]);
                    dateRangeMode = "all";
                }

                // Choosing custom only opens the dialog; the mode and the label change only if
                // that dialog's OK button is pressed.
                if(item.getItemId() == 1) {
                    showDateRangeDialog();
                }

                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * Shows a dialog with tappable start and end labels that open the date picker; picks go into
     * startMillis and endMillis, and OK commits both as a custom range.
     */
    public void showDateRangeDialog() {
        final SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

        // In "all" mode the working copies start at 0, so both labels show the placeholder text;
        // in custom mode they start from the committed bounds.
        if(dateRangeMode.equals("all")) {
            startMillis = endMillis = 0;
        }
        else {
            startMillis = rangeStartMs;
            endMillis = rangeEndMs;
        }

        AlertDialog.Builder dateRangeDialog = new AlertDialog.Builder(this);
        LinearLayout dr = new LinearLayout(this);
        dr.setOrientation(LinearLayout.VERTICAL);

        // The same 140 dp width is used for the row titles and the end date label.
        int textSize = (int) (140 * screenScale);
        LinearLayout dateRow1Layout = new LinearLayout(this);
        dateRow1Layout.setOrientation(LinearLayout.HORIZONTAL);
        dateRow1Layout.setPadding(paddingUnit * 2, paddingUnit * 2, paddingUnit, paddingUnit);
        TextView startText = new TextView(this);
        startText.setText(getString(R.string.fromField) + ":");
        startText.setWidth(textSize);
        startText.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);
        startText.setTextSize(16);
        startDateText = new TextView(this);
        startDateText.setText(this.getString(R.string.start));
        startDateText.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        startDateText.setTextColor(ContextCompat.getColor(this, R.color.actionBarText));
        startDateText.setTextSize(16);

        // A zero working value shows the placeholder text; otherwise the label shows the committed
        // bound in "d MMM yyyy" form.
        if(startMillis == 0) {
            startDateText.setText(this.getString(R.string.start));
        } else {
            startDateText.setText(formatter.format(new Date(rangeStartMs)));
        }

        startDateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The picker opens on the committed start, or on today when that is 0, and its
                // callback updates startMillis and this label.
                pickerTarget = "startDate";

                if(rangeStartMs == 0) {
                    calendar.setTimeInMillis(System.currentTimeMillis());
                }
                else {
                    calendar.setTimeInMillis(rangeStartMs);
                }
                showDatePicker();
            }
        });
        dateRow1Layout.addView(startText);
        dateRow1Layout.addView(startDateText);

        LinearLayout dateRow2Layout = new LinearLayout(this);
        dateRow2Layout.setOrientation(LinearLayout.HORIZONTAL);
        dateRow2Layout.setPadding(paddingUnit * 2, paddingUnit, paddingUnit, paddingUnit);
        TextView endText = new TextView(this);
        endText.setText(getString(R.string.toField) + ":");
        endText.setWidth(textSize);
        endText.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);
        endText.setTextSize(16);
        endDateText = new TextView(this);
        endDateText.setText(this.getString(R.string.start));
        endDateText.setWidth(textSize);
        endDateText.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        endDateText.setTextColor(ContextCompat.getColor(this, R.color.actionBarText));
        endDateText.setTextSize(16);

        if(endMillis == 0) {
            endDateText.setText(this.getString(R.string.start));
        } else {
            endDateText.setText(formatter.format(new Date(rangeEndMs)));
        }

        endDateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Same as the start label, but the picker callback then updates endMillis and the
                // end label.
                pickerTarget = "endDate";

                if(rangeEndMs == 0) {
                    calendar.setTimeInMillis(System.currentTimeMillis());
                }
                else {
                    calendar.setTimeInMillis(rangeEndMs);
                }
                showDatePicker();
            }
        });
        dateRow2Layout.addView(endText);
        dateRow2Layout.addView(endDateText);

        dr.addView(dateRow1Layout);
        dr.addView(dateRow2Layout);

        // The dialog cannot be dismissed by tapping outside, so it closes only through OK or
        // Cancel; Cancel leaves the committed range and the mode unchanged.
        dateRangeDialog.setTitle(this.getString(R.string.selectDateRange))
                .setView(dr)
                .setCancelable(false)
                .setPositiveButton(this.getString(R.string.dialogOK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Whatever the working copies hold is committed, including 0 for a bound
                        // that was never picked while the mode was "all"; the label then shows
                        // both dates.
                        dateRangeMode = "custom";
                        rangeStartMs = startMillis;
                        rangeEndMs = endMillis;
                        String startDate = formatter.format(new Date(rangeStartMs));
                        String endDate = formatter.format(new Date(rangeEndMs));

                        rangeText.setText(startDate + " - " + endDate);
                    }
                })
                .setNegativeButton(this.getString(R.string.cancelButton), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        AlertDialog alertDialog = dateRangeDialog.create();
        alertDialog.show();
    }

    /**
     * Reads the class names for the current year and term, keyed "cn" + (year * 100 + term), e.g.
     * 302 for year 3, term 2; names are stored between placeholders with "*!" for commas.
     */
    public void loadClassNames() {
        String[] classNameList = prefs.getString("cn" + (currentYear * 100 + currentTerm), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        for(int c = 0; c < maxClasses; c++) {
            // A missing or empty slot falls back to the class title plus its 1-based number, e.g.
            // slot 2 becomes the title followed by " 3".
            if(classNameList.length > c+1) {
                if(classNameList[c+1].equals("")) {
                    classNames[c] = this.getString(R.string.classTitle) + " " + (c+1);
                } else {
                    classNames[c] = classNameList[c+1].replace("*!", ",");
                }
            } else {
                classNames[c] = this.getString(R.string.classTitle) + " " + (c+1);
            }
        }
    }

    //Loads the students of the current class
    public void loadStudents() {
        // The roster for the current periodKey is stored as groups of four fields between
        // placeholders: first, last, ID and a fourth field not read here.
        String[] studentList = prefs.getString("classStudentNames"
                + periodKey, " , ").split(",");

        // E.g. " ,Ann,Lee,7,x, " splits into 6 entries, so (6 - 2) / 4 = 1 student; the default "
        // , " gives 0 students and leaves the lists untouched.
        numStudents = (studentList.length - 2) / 4;

        for (int s = 0; s < numStudents; s++) {
            studentFirstList[s] = studentList[(s * 4 + 1)];
            studentLastList[s] = studentList[(s * 4 + 2)];
            studentIdList[s] = studentList[(s * 4 + 3)];
        }
    }

    public void loadTermNames() {
        // Term names are stored per year; the stored value must split into at least seven entries,
        // a placeholder plus six names, since slots 1 to 6 are read without a length check.
        String termString = prefs.getString("termNames" + currentYear, " ,,,,,,, ");
        String[] termTemp = termString.split(",");

        for(int t = 0; t < 6; t++) {
            // An empty slot falls back to the term title plus its 1-based number; other names have
            // "*!" turned back into commas.
            if(termTemp[t + 1].equals("")) {
                termNames[t] = this.getString(R.string.term) + " " + (t + 1);
            }
            else {
                termNames[t] = termTemp[t+1].replace("*!", ",");
            }
        }
    }

    /**
     * Shows a cancelable message dialog whose only button just closes it.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton(this.getString(R.string.cancelButton),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the date picker fragment opened on calendar; its callback writes to the working copy
     * named by pickerTarget and to the matching label in the range dialog.
     */
    public void showDatePicker() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        dateDialog = DatePickerFragment.newInstance(this, new DateSetListener() {
            // The flag makes the callback act only once per picker instance, so a second onDateSet
            // from the same fragment changes nothing.
            public boolean handled = false;

            @Override
            public void onDateSet(int year, int month, int day) {
                if (!handled) {
                    if(pickerTarget.equals("startDate")) {
                        Calendar calStart = Calendar.getInstance();
                        // The start bound is local midnight of the picked day with milliseconds
                        // cleared, so items from the start of that day pass the filter.
                        calStart.set(year, month, day, 0, 0, 0);
                        calStart.set(Calendar.MILLISECOND, 0);
                        startMillis = calStart.getTimeInMillis();
                        SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                        String startDate = formatter.format(new Date(startMillis));
                        startDateText.setText(startDate);
                    }
                    if(pickerTarget.equals("endDate")) {
                        Calendar calEnd = Calendar.getInstance();
                        calEnd.set(year, month, day, 0, 0, 0);
                        // The end bound is local midnight of the picked day plus 23 hours, e.g.
                        // picking the 5th gives 23:00 on the 5th, so items up to that time on the
                        // end day pass the inclusive filter.
                        endMillis = calEnd.getTimeInMillis() + 23 * 60 * 60 * 1000;
                        SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                        String endDate = formatter.format(new Date(endMillis));
                        endDateText.setText(endDate);
                    }
                    handled = true;
                }
            }
        }, calendar);
        // The fragment is added under the "DateDialogForCSV" tag through the framework fragment
        // manager.
        dateDialog.show(ft, "DateDialogForCSV");
    }

    /**
     * Shows the upgrade prompt; its positive button opens the subscription screen with the same
     * scale, device type and market this screen received.
     */
    public void showUpgradeDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.error))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.upgradeDialog), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent subPurchase = new Intent(SettingsCSVExport.this, SettingsSubscription.class);
                        subPurchase.putExtra("scale", screenScale);
                        subPurchase.putExtra("deviceType", deviceType);
                        subPurchase.putExtra("market", market);
                        startActivity(subPurchase);
                    }
                })
                .setNegativeButton(getString(R.string.cancelButton), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Lists the first numClasses class names with item ids equal to their indexes, so the chosen
     * id is the class index.
     */
    public void showClassList(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);

        for (int i = 0; i < numClasses; i++) {
            popupMenu.getMenu().add(Menu.NONE, i, 0, classNames[i]);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                classText.setText(classNames[item.getItemId()]);
                currentClass = item.getItemId();
                // Only periodKey changes; the roster is loaded later, when exportCsv runs.
                periodKey = currentYear * 10000 + currentTerm * 100 + currentClass;

                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * Lists the first numTerms term names with item ids equal to their indexes, so the chosen id
     * is the term index.
     */
    public void showTermList(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);

        for (int i = 0; i < numTerms; i++) {
            popupMenu.getMenu().add(Menu.NONE, i, 0, termNames[i]);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                termText.setText(termNames[item.getItemId()]);
                currentTerm = item.getItemId();
                periodKey = currentYear * 10000 + currentTerm * 100 + currentClass;

                // Class names are keyed by term, so they are reloaded; the class index is kept and
                // the label shows that slot's name in the new term.
                loadClassNames();
                classText.setText(classNames[currentClass]);

                return true;
            }
        });

        popupMenu.show();
    }
}
