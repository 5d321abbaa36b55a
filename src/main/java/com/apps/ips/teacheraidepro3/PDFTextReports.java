/*
 * Builds printable class reports as HTML and turns each one into a PDF file, which is then opened
 * in a PDF viewer. onCreate reads the launch extras and SharedPreferences and draws a form in code
 * for term, class, report type, name style and date range; the Generate button calls
 * generateReport. generateReport picks the loaders for the chosen report. These fill the shared
 * per-student arrays from preference keys built from periodKey plus each student's first name,
 * last name and ID, and compute steps then turn that data into counts and grades. Each builder
 * writes HTML into an off-screen WebView, waits for it to render, and hands it to PdfExporter.
 * Most builders also shrink the page once if it is taller than 1400 pixels. The export success
 * callback shares the file through FileProvider and starts a view intent.
 */
package com.apps.ips.teacheraidepro3;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.backup.GradeCalculator;
import app.backup.SeatingChartRenderer;

/**
 * One activity holds all report state in public fields, and every loader and builder reads and
 * writes the same arrays. The order in which generateReport calls them therefore matters: students
 * load before anything keyed by student, and assignments load before computeGrades.
 */
public class PDFTextReports extends AppCompatActivity implements View.OnClickListener {

    public DatePickerFragment dateDialog;
    public LinearLayout contentLayout;
    /**
     * Display density passed in the launch extras as "scale"; it turns every dp size in the layout
     * code into pixels.
     */
    public float density;

    /**
     * Five dp in pixels (density * 5), the base step for padding and spacing; with density 2.0 it
     * is 10 px.
     */
    public int scaleUnit;
    /**
     * Set from GlobalVar in onCreate together with isLicensed; when both are false the term and
     * class pickers are locked to the first entry and every report gets a watermark.
     */
    public boolean isTrialMode;
    public boolean isLicensed;

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    /**
     * Passed as the SharedPreferences mode; 0 is Context.MODE_PRIVATE.
     */
    public int mode = 0;

    /**
     * Capacities of the per-student, per-date and per-assignment arrays below; the loaders write
     * stored entries straight into these arrays, so stored counts must stay within these sizes.
     */
    public int maxStudents = 200;
    public int maxGrades = 200;
    public int maxAssignments = 200;
    public int maxNotes = 100;

    /**
     * Number of class name slots loadClassNames fills, matching the 20-entry class name arrays.
     */
    public int maxTitles = 20;
    public int headerTextSize;

    public boolean includePercent;

    /**
     * One of "name", "id" or "both", loaded from preferences and changed by showNameOptions. Every
     * builder branches on it to emit first and last name columns, an ID column, or all three. Any
     * value other than "name" or "id" falls into the three-column branch.
     */
    public String nameType;

    /**
     * Grading switches for the current periodKey; loadGradingFlags or the final grades branch of
     * generateReport sets them, and computeGrades and the grade builders read them.
     */
    public boolean standardEnabled;
    public boolean categoryEnabled;
    public boolean weightingEnabled;
    /**
     * Number of non-empty category names loaded by loadCategoryWeightsFromPrefs; empty slots are
     * skipped, so this can be smaller than the number of stored slots.
     */
    public int categoryCount = 0;

    /**
     * Five standard names and labels, filled in pairs from each triple of the standardValues
     * preference by loadStandardValues.
     */
    public String[] standardNames = new String[5];
    public String[] standardLabels = new String[5];

    /**
     * Combined key year * 10000 + term * 100 + class, used as a suffix on most preference keys;
     * for year 5, term 2, class 3 it is 50203. It is recomputed whenever the term or class
     * changes, so that the loaders read that class's records.
     */
    public int periodKey;
    public int currentTerm;
    public int currentClass;
    public int currentYear;
    /**
     * Number of entries offered in the class and term popups, read from preferences in onCreate.
     */
    public int visibleClassCount;
    public int visibleTermCount;

    /**
     * Class display names for the current year and term, filled by loadClassNames; indexed by
     * currentClass and used in report titles and PDF file names.
     */
    public String[] classNames = new String[20];
    public String[] classFileNames = new String[20];
    public String todayLabel;
    public Calendar calendar;
    /**
     * Screen size in pixels from the default display; screenWidthDp below picks the layout tier.
     */
    public int screenWidth;
    public int screenHeight;
    public int screenWidthDp;
    /**
     * Launch extra; only "ltablet" and "mtablet" leave rotation free, and everything else is
     * locked to portrait.
     */
    public String deviceType;

    // Student data arrays
    public String[] studentFirstNames = new String[maxStudents];
    public String[] studentLastNames = new String[maxStudents];
    public String[] studentIds = new String[maxStudents];
    /**
     * Set by loadEntryCounts and again by loadStudents from the same class list string; every
     * per-student loop runs to this.
     */
    public int studentCount;

    // Student info globals
    public String[] contactLine1 = new String[maxStudents];
    public String[] contactLine2 = new String[maxStudents];
    public String[] studentComments = new String[maxStudents];
    /**
     * True when at least one student has a comment; buildStudentInfoHtml then emits the comment
     * column for every row, so the table stays rectangular.
     */
    public boolean hasStudentComments;
    public String[] birthDates = new String[maxStudents];

    // Contact info globals
    public String[] contactInfo1 = new String[maxStudents];
    public String[] contactInfo2 = new String[maxStudents];
    public String[] contactInfo3 = new String[maxStudents];
    public String[] contactInfo4 = new String[maxStudents];
    public boolean hasContactInfo;

    // Extra info globals
    public String[] extraInfo1 = new String[maxStudents];
    public String[] extraInfo2 = new String[maxStudents];
    public String[] extraInfo3 = new String[maxStudents];
    public String[] extraInfo4 = new String[maxStudents];
    public boolean hasExtraInfo;

    // Attendance data arrays
    public int dateCount;
    public long[] attendanceDateMillis = new long[maxStudents];
    /**
     * Raw stored attendance code per student and date; each entry is empty or one of
     * attendanceCodeKeys.
     */
    public String[][] attendanceCells = new String[maxStudents][maxStudents];
    /**
     * Display symbol for each attendance cell, looked up from attendanceSymbols by code position;
     * empty cells get an empty label.
     */
    public String[][] attendanceCellLabels = new String[maxStudents][maxGrades];
    /**
     * Per student, how many in-range days carry each of the twelve codes; computeAttendanceCounts
     * resets and refills it on each call.
     */
    public int[][] attendanceCounts = new int[maxStudents][12];
    /**
     * Per student and code, the whole-number percent of in-range days, using integer division.
     */
    public int[][] attendancePercents = new int[maxStudents][12];

    // Assignment data arrays
    public int titleCount;
    public String[] assignmentTitles = new String[maxAssignments];
    /**
     * Assignment dates in stored order; reports walk them through sortOrder so columns appear by
     * date.
     */
    public long[] assignmentDateMillis = new long[maxAssignments];
    public String[] assignmentCategories = new String[maxAssignments];
    public String[] assignmentDateLabels = new String[maxAssignments];
    public int[] assignmentPoints = new int[maxAssignments];
    /**
     * Raw score strings per student and stored assignment. The quick and missing reports count
     * "MISSING" and "ABSENT" entries, and an empty string means no score.
     */
    public String[][] assignmentScores = new String[maxStudents][maxAssignments];
    /**
     * Oldest note time found by loadNotes; it starts at the current time, so it stays at the
     * current time when there are no notes.
     */
    public long earliestNoteMillis;
    /**
     * Display text of each student's overall grade, built by computeGrades from gradePercents and
     * the grade scale flag.
     */
    public String[] finalGrades = new String[maxStudents];
    /**
     * Overall grade percent per student; -1 is the no-grades marker that computeGrades turns into
     * a message.
     */
    public double[] gradePercents = new double[maxStudents];
    /**
     * Score ratio text from GradeCalculator, filled only when both standards and weighting are
     * off; the final grades report shows it in the overall column.
     */
    public String[] altGrades = new String[maxStudents];
    /**
     * Whether the class's grade scale is on; when true, computeGrades puts a letter grade before
     * the percent.
     */
    public boolean gradeScaleEnabled;

    /**
     * User display symbol for each attendance code, from the defaultAttendanceSymbols preference;
     * an empty symbol leaves that code out of the summary columns.
     */
    public String[] attendanceSymbols = new String[12];
    public int[] attendanceColors = new int[12];
    /**
     * The twelve stored attendance codes. Position k ties together attendanceSymbols[k],
     * attendanceColors[k], colorHexes[k] and column k of attendanceCounts.
     */
    public String[] attendanceCodeKeys = new String[]{"P", "UA", "TU", "AE",  "TE", "W", "E",  "D", "C1", "C2", "C3", "C4"};
    /**
     * Color choices indexed by the numbers in the attendanceColorInt preference; onCreate maps
     * each attendance code to one of these.
     */
    public int[] colorPalette = new int[]{
            Color.rgb(177, 65, 67),         // Old Red
            Color.rgb(255, 122, 122),       // Red
            Color.rgb(233, 30, 99),         // Dark Pink
            Color.rgb(255, 87, 34),         // Dark Orange
            Color.rgb(255, 152, 0),        // Orange

            Color.rgb(255, 193, 7),        // Yellow Orange
            Color.rgb(205, 220, 57),       // Light Green
            Color.rgb(139, 195, 74),       // Lime Green
            Color.rgb(61, 142, 37),        // Old Green
            Color.rgb(0, 150, 136),        // Green Blue

            Color.rgb(0, 188, 212),        // Light Blue
            Color.rgb(0, 169, 244),        // Blue
            Color.rgb(33, 150, 243),       // Medium Blue
            Color.rgb(58, 79, 146),        // Dark Blue
            Color.rgb(156, 39, 176),       // Purple

            Color.rgb(103, 58, 183),       // Medium Purple
            Color.rgb(140, 140, 140),      // Gray
            Color.rgb(80, 80, 80)          // Dark Gray
    };
    /**
     * Starting hex list; onCreate overwrites all twelve entries from attendanceColors, so the
     * detail report colors its cells with the palette entries the user chose.
     */
    public String[] colorHexes = new String[]{
            "#3D8E25",          // Green
            "#B14143",          // Red
            "#DF713B",          // Orange
            "#FF7A7A",          // Light Red
            "#FFCE89",          // Orange

            "#3A3B92",          // Blue
            "#B4B4B4",          // Medium Gray
            "#646464",          // Dark Gray
            "#8A45AE",          // Purple
            "#57AFE3",          // Light Blue

            "#89DD83",          // Light Green
            "#1E1E1E"           // Black
    };

    // Report selections
    public String reportType = "";
    /**
     * Either "all" or "custom"; only "custom" makes the counters and builders skip items outside
     * rangeStartMillis to rangeEndMillis.
     */
    public String dateRangeType = "all";
    public long rangeStartMillis = 0L;
    /**
     * Dates picked in the range dialog before OK is pressed; they are copied to the range fields
     * only when both are non-zero.
     */
    public long pendingStartMillis;
    public long rangeEndMillis = 0L;
    public long pendingEndMillis;
    /**
     * Six term display names for the current year, filled by loadTermNames.
     */
    public String[] termNames = new String[6];
    /**
     * Views built in onCreate that later methods update when the selection changes.
     */
    public TextView dateRangeView;
    public TextView classView;
    public TextView termView;
    public TextView reportTypeView;
    public TextView nameTypeView;
    public TextView generateButton;
    public TextView startDateView;
    public TextView endDateView;
    public TextView rangeLabel;
    /**
     * Page bookkeeping shared by the paged builders: pageCount full pages plus one more when
     * remainderCount is non-zero.
     */
    public int pageCount;
    public int remainderCount;
    /**
     * HTML for each page of a paged report, joined with page breaks by the render methods;
     * buildAssignmentsReport grows this array when it needs more pages.
     */
    public String[] htmlPages = new String[20];
    /**
     * Permutation of assignment indexes in date order, filled by sortAssignments; report position
     * j refers to stored assignment sortOrder[j].
     */
    public int[] sortOrder = new int[200];

    // Document apps
    public boolean docsChecked;
    public boolean hasDocsApp;
    /**
     * Decimal separator chosen in preferences, defaulting to the locale's; formatPoints and
     * formatPercent use a period when it is "." and a comma for any other value.
     */
    public String decimalSeparator;
    public String[] classNamesRaw = new String[maxTitles];
    /**
     * Either "startDate" or "endDate"; tells the date picker callback which pending date to set.
     */
    public String pendingDateField;

    // Category data
    public String[] categoryNames = new String[50];
    public String[] categoryWeights = new String[50];
    /**
     * Per student and category, earned points, total points and percent as text, filled by
     * computeGrades; blank when the category total is zero.
     */
    public String[][] earnedPoints = new String[maxStudents][50];
    public String[][] categoryPercents = new String[maxStudents][50];
    public String[][] totalPoints = new String[maxStudents][50];

    // Notes data
    public long[][] noteMillis = new long[maxStudents][maxNotes];
    public String[][] noteDateLabels = new String[maxStudents][maxNotes];
    public String[][] noteTexts = new String[maxStudents][maxNotes];
    public String[][] noteTypes = new String[maxStudents][maxNotes];
    /**
     * Number of notes loaded per student; the note arrays are valid only below this count.
     */
    public int[] noteCounts = new int[maxStudents];
    /**
     * Per student flag set by computeHasNotes when at least one note falls in the chosen range.
     */
    public boolean[] hasNotes = new boolean[maxStudents];

    /**
     * Required by View.OnClickListener; each clickable view here sets its own anonymous listener
     * instead.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Reads the launch extras, the license flags and the attendance and display preferences, then
     * builds the whole form in code: toolbar, term and class pickers, report type and name style
     * pickers, the hidden date range row, the Generate button, an optional footer and the
     * substitute report button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object carries the two license flags that decide locking and
        // watermarking.
        GlobalVar globalVar = (GlobalVar) getApplicationContext();
        isTrialMode = globalVar.isUnlocked();
        isLicensed = globalVar.isSubscribed();

        prefs = getSharedPreferences("UserDB", mode);
        editor = prefs.edit();

        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectable background once; its resource id gives every clickable
        // TextView below its touch feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        Date today = new Date(System.currentTimeMillis());
        todayLabel = new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(today);
        calendar = Calendar.getInstance();

        // The activity must be started with these extras; deviceType is dereferenced a few lines
        // below, so a missing value stops onCreate.
        Bundle intentBundle = getIntent().getExtras();
        currentTerm = intentBundle.getInt("currentMP");
        currentClass = intentBundle.getInt("currentPeriod");
        currentYear = intentBundle.getInt("currentYear");
        deviceType = intentBundle.getString("deviceType");

        visibleClassCount = prefs.getInt("visibleClasses", 1);
        // Visible term count is stored per school year and defaults to six, the size of termNames.
        visibleTermCount = prefs.getInt("visibleTerms" + currentYear, 6);

        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Same periodKey formula used everywhere the term or class changes; it must match the key
        // format the stored data was saved under.
        periodKey = currentYear * 10000 + currentTerm * 100 + currentClass;
        density = (float) intentBundle.getFloat("scale");
        // For density 3.0 this gives 15 px; the cast truncates, so density 1.5 gives 7 px.
        scaleUnit = (int) (density * 5);

        nameType = prefs.getString("nameType", "name");
        includePercent = prefs.getBoolean("includePercent", true);

        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        // Uses the stored separator if one was saved, otherwise the locale's decimal separator as
        // a one-character string.
        decimalSeparator = prefs.getString("dseparator", symbols.getDecimalSeparator() + "");

        // Both preferences are comma lists. The symbol list is read from index 1 onward, so its
        // entry 0 is a leading placeholder, while the color list is read from index 0. Each color
        // entry is an index into colorPalette.
        String[] attendanceParts = prefs.getString("defaultAttendanceSymbols", getString(R.string.default_attendance_symbols)).split(",");
        String[] attendanceColorInts = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,").split(",");

        // Needs at least 13 symbol entries and 12 color entries; code k gets the symbol at i + 1
        // and the palette color chosen by entry i.
        for (int i = 0; i < 12; i++) {
            attendanceSymbols[i] = attendanceParts[i + 1];
            attendanceColors[i] = colorPalette[Integer.parseInt(attendanceColorInts[i])];
            // The mask drops the alpha byte so only RGB is formatted; colorPalette[8], rgb(61,
            // 142, 37), becomes "#3D8E25".
            colorHexes[i] = String.format("#%06X", (0xFFFFFF & attendanceColors[i]));
        }

        loadStandardValues();

        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
        // Converts pixels to dp for the layout tiers; a 1080 px wide screen at density 2.75 gives
        // 392 dp, the narrow tier.
        screenWidthDp = (int) (screenWidth / density);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundColor));
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(mainParams);

        ScrollView scrollView = new ScrollView(this);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollParams);
        scrollView.setFillViewport(true);

        LinearLayout containerLayout = new LinearLayout(this);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Side padding grows with the screen: a fixed 10 dp below 450 dp, a tenth of the width up
        // to 900 dp, and a quarter of the width on each side beyond that, which centers a narrow
        // column on large tablets.
        if (screenWidthDp < 450) {
            containerLayout.setPadding(scaleUnit * 2, 0, scaleUnit * 2, 0);
        } else if (screenWidthDp < 900) {
            containerLayout.setPadding(screenWidth / 10, 0, screenWidth / 10, 0);
        } else {
            containerLayout.setPadding(screenWidth / 4, scaleUnit, screenWidth / 4, scaleUnit);
        }

        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerLayout.setLayoutParams(containerParams);

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);

        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Shows currentYear + 1 in the title, so year index 0 displays as 1.
        getSupportActionBar().setTitle(getString(R.string.quick_reports) + " " + (currentYear + 1) + " " + getString(R.string.menu_option_b));

        mainLayout.addView(toolbar);

        // In day mode the status bar icons are switched to dark, because the bar is given the
        // light background color just below.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.backgroundColor));

        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(scaleUnit * 2, scaleUnit, scaleUnit * 2, scaleUnit);

        LinearLayout selectionLayout = new LinearLayout(this);
        selectionLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout typeLayout = new LinearLayout(this);
        typeLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout rangeLayout = new LinearLayout(this);
        rangeLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Base text size in sp; value views use 4 more and the action buttons 8 more.
        headerTextSize = 15;

        // Label width is the screen width minus 50 dp, rounded to the nearest pixel by the added
        // 0.5.
        int columnWidth1 = (int) (screenWidth - (50 * density) + 0.5f);
        // Button and value widths widen on larger screens: a third of the screen and 160 dp by
        // default, a fifth and 200 dp above 700 dp, a sixth and 240 dp above 900 dp.
        int columnWidth2 = screenWidth / 3;
        int valueWidth = (int) (160 * density + 0.5f);

        if (screenWidthDp > 900) {
            columnWidth2 = screenWidth / 6;
            valueWidth = (int) (density * 240);
        } else if (screenWidthDp > 700) {
            columnWidth2 = screenWidth / 5;
            valueWidth = (int) (density * 200);
        }

        TextView termLabel = new TextView(this);
        termLabel.setWidth(columnWidth1);
        termLabel.setText("\n" + getString(R.string.term));
        termLabel.setTextSize(headerTextSize);
        termLabel.setBackgroundResource(R.drawable.border);
        termLabel.setTextColor(ContextCompat.getColor(this, R.color.rowEven));
        termLabel.setTypeface(null, Typeface.BOLD);

        termView = new TextView(this);
        termView.setWidth(valueWidth);
        termView.setTextColor(ContextCompat.getColor(this, R.color.cardview_light_background));
        termView.setTextSize(headerTextSize + 4);
        termView.setPadding(scaleUnit, scaleUnit, scaleUnit, scaleUnit);
        termView.setClickable(true);
        termView.setBackgroundResource(outValue.resourceId);
        termView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTermList(termView);
            }
        });

        // termNames must be filled before the term view's text is set from it.
        loadTermNames();
        termView.setText(termNames[currentTerm]);

        classView = new TextView(this);
        classView.setWidth(valueWidth);
        classView.setTextColor(ContextCompat.getColor(this, R.color.cardview_light_background));
        classView.setPadding(scaleUnit, scaleUnit, scaleUnit, scaleUnit);
        classView.setTextSize(headerTextSize + 4);
        classView.setClickable(true);
        classView.setBackgroundResource(outValue.resourceId);
        classView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClassList(classView);
            }
        });

        // classNames must be filled before updateSelectionLabels and the footer text read them.
        loadClassNames();

        selectionLayout.addView(termView);
        selectionLayout.addView(classView);

        // When neither license flag is set, this resets currentTerm and currentClass to 0 and
        // disables both pickers, overriding the launch extras.
        updateSelectionLabels();

        TextView reportTypeLabel = new TextView(this);
        reportTypeLabel.setWidth(columnWidth1);
        reportTypeLabel.setText("\n" + getString(R.string.report_t));
        reportTypeLabel.setTextSize(headerTextSize);
        reportTypeLabel.setBackgroundResource(R.drawable.border);
        reportTypeLabel.setTextColor(ContextCompat.getColor(this, R.color.rowEven));
        reportTypeLabel.setTypeface(null, Typeface.BOLD);

        reportTypeView = new TextView(this);
        reportTypeView.setWidth(valueWidth);
        reportTypeView.setTextSize(headerTextSize + 4);
        reportTypeView.setTextColor(ContextCompat.getColor(this, R.color.pdfTextTheme));
        reportTypeView.setPadding(scaleUnit, scaleUnit, scaleUnit, scaleUnit);
        reportTypeView.setText(getString(R.string.select_report));
        reportTypeView.setClickable(true);
        reportTypeView.setBackgroundResource(outValue.resourceId);
        reportTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportList(reportTypeView);
            }
        });

        nameTypeView = new TextView(this);
        nameTypeView.setWidth(valueWidth);
        nameTypeView.setTextColor(ContextCompat.getColor(this, R.color.cardview_light_background));
        nameTypeView.setPadding(scaleUnit, scaleUnit, scaleUnit, scaleUnit);
        nameTypeView.setTextSize(headerTextSize + 4);
        nameTypeView.setClickable(true);
        nameTypeView.setBackgroundResource(outValue.resourceId);
        nameTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNameOptions(nameTypeView);
            }
        });

        // Shows the stored name style; any value other than "name" or "id" is labeled as the
        // combined style.
        if (nameType.equals("name")) {
            nameTypeView.setText(getString(R.string.first_last));
        } else if (nameType.equals("id")) {
            nameTypeView.setText(getString(R.string.student_ids));
        } else {
            nameTypeView.setText(getString(R.string.first_last_id));
        }

        typeLayout.addView(reportTypeView);
        typeLayout.addView(nameTypeView);

        rangeLabel = new TextView(this);
        rangeLabel.setWidth(columnWidth1);
        rangeLabel.setText("\n" + getString(R.string.date_range));
        rangeLabel.setTextSize(headerTextSize);
        rangeLabel.setBackgroundResource(R.drawable.border);
        rangeLabel.setTextColor(ContextCompat.getColor(this, R.color.rowEven));
        rangeLabel.setTypeface(null, Typeface.BOLD);

        dateRangeView = new TextView(this);
        int dateRangeWidth = (int) (260 * density);
        dateRangeView.setWidth(dateRangeWidth);
        dateRangeView.setTextColor(ContextCompat.getColor(this, R.color.cardview_light_background));
        dateRangeView.setPadding(scaleUnit, scaleUnit, scaleUnit, scaleUnit);
        dateRangeView.setTextSize(headerTextSize + 4);
        dateRangeView.setClickable(true);
        dateRangeView.setBackgroundResource(outValue.resourceId);
        dateRangeView.setText(getString(R.string.all));
        dateRangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRangePopup(dateRangeView);
            }
        });

        rangeLayout.addView(dateRangeView);

        generateButton = new TextView(this);
        generateButton.setGravity(Gravity.CENTER);
        generateButton.setTextSize(headerTextSize + 8);
        generateButton.setTextColor(ContextCompat.getColor(this, R.color.cardview_light_background));
        generateButton.setPadding(scaleUnit * 6, scaleUnit, scaleUnit * 6, scaleUnit);
        generateButton.setText(getString(R.string.generate));
        generateButton.setClickable(true);
        generateButton.setBackgroundResource(outValue.resourceId);
        // Generate only dispatches; nothing is built until a report type has been chosen.
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateReport();
            }
        });

        // The date range row starts hidden and appears only when showReportList picks a report
        // that uses dates.
        rangeLabel.setVisibility(View.GONE);
        dateRangeView.setVisibility(View.GONE);

        LinearLayout generateLayout = new LinearLayout(this);
        generateLayout.setGravity(Gravity.CENTER);
        generateLayout.setPadding(scaleUnit, scaleUnit, scaleUnit, scaleUnit * 4);
        generateLayout.addView(generateButton);

        TextView substituteReportButton = new TextView(this);
        substituteReportButton.setGravity(Gravity.CENTER);
        substituteReportButton.setWidth(columnWidth2);
        substituteReportButton.setTextSize(headerTextSize + 8);
        substituteReportButton.setTextColor(ContextCompat.getColor(this, R.color.cardview_light_background));
        substituteReportButton.setPadding(scaleUnit, scaleUnit * 2, scaleUnit, scaleUnit * 2);
        substituteReportButton.setText(getString(R.string.substitute_report));
        substituteReportButton.setBackgroundResource(outValue.resourceId);
        substituteReportButton.setClickable(true);
        // Opens the substitute report screen for the same class, term, year, density and device
        // type this screen was given.
        substituteReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent substituteIntent = new Intent(PDFTextReports.this, PDFSubstituteReports.class);
                substituteIntent.putExtra("currentClass", currentClass);
                substituteIntent.putExtra("currentTerm", currentTerm);
                substituteIntent.putExtra("currentYear", currentYear);
                substituteIntent.putExtra("scale", density);
                substituteIntent.putExtra("deviceType", deviceType);
                startActivity(substituteIntent);
            }
        });

        LinearLayout topBorder = new LinearLayout(this);
        topBorder.setBackgroundResource(R.drawable.border);

        TextView spacer = new TextView(this);
        spacer.setText(" ");
        spacer.setHeight((int) (20 * density));

        // Rounded footer card, 20 px corner radius, filled with the footer color resource.
        GradientDrawable footerBackground = new GradientDrawable();
        footerBackground.setCornerRadius(20);
        footerBackground.setColor(ContextCompat.getColor(this, R.color.pdfFooterBackgroundColor));

        TextView footerText = new TextView(this);
        footerText.setPadding(scaleUnit * 4, scaleUnit * 4, scaleUnit * 4, scaleUnit * 4);
        footerText.setTextSize(16);
        footerText.setBackground(footerBackground);
        footerText.setTextColor(Color.WHITE);
        // The footer text names the current class between two string resources.
        footerText.setText(getString(R.string.pdf_text_report_footer) + " " + classNames[currentClass] + " " + getString(R.string.footer_line3));

        contentLayout.addView(termLabel);
        contentLayout.addView(selectionLayout);
        contentLayout.addView(reportTypeLabel);
        contentLayout.addView(typeLayout);
        contentLayout.addView(rangeLabel);
        contentLayout.addView(rangeLayout);
        containerLayout.addView(contentLayout);
        containerLayout.addView(spacer);
        containerLayout.addView(generateLayout);

        // The footer card is added only when neither license flag is set.
        if (!isLicensed && !isTrialMode) containerLayout.addView(footerText);
        containerLayout.addView(topBorder);
        containerLayout.addView(substituteReportButton);

        scrollView.addView(containerLayout);
        mainLayout.addView(scrollView);

        setContentView(mainLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_album_selected, menu);
        return true;
    }

    /**
     * The toolbar's up arrow closes this screen; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onCreate has built the views, so it can set their text directly. It recomputes
     * periodKey and reloads class names because the restored term and class can differ from the
     * launch extras.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {

            reportType = savedInstanceState.getString("reportType");
            currentClass = savedInstanceState.getInt("reportClassInt");
            currentTerm = savedInstanceState.getInt("reportTermInt");
            nameType = savedInstanceState.getString("nameType");
            periodKey = currentYear * 10000 + currentTerm * 100 + currentClass;
            loadClassNames();
            termView.setText(termNames[currentTerm]);

            classView.setText(classNames[currentClass]);

            // An empty report type shows the prompt text again, so Generate will show the
            // no-report alert.
            if (reportType.equals("")) {
                reportTypeView.setText(getString(R.string.select_report));
            } else {
                reportTypeView.setText(reportType);
            }

            boolean showDateRange = savedInstanceState.getBoolean("showDates");
            dateRangeType = savedInstanceState.getString("dateRangeString");

            // The range row is shown again only if it was visible when saved, and the range times
            // are restored only in that case.
            if (showDateRange) {
                rangeLabel.setVisibility(View.VISIBLE);
                dateRangeView.setVisibility(View.VISIBLE);
                rangeStartMillis = savedInstanceState.getLong("startDate");
                rangeEndMillis = savedInstanceState.getLong("endDate");

                if (dateRangeType.equals("all")) {
                    dateRangeView.setText(getString(R.string.all));
                } else {
                    Date startDate = new Date(rangeStartMillis);
                    Date endDate = new Date(rangeEndMillis);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                    dateRangeView.setText(dateFormat.format(startDate) + " - " + dateFormat.format(endDate));
                }
            }

            if (nameType.equals("name")) {
                nameTypeView.setText(getString(R.string.first_last));
            } else if (nameType.equals("id")) {
                nameTypeView.setText(getString(R.string.student_ids));
            } else {
                nameTypeView.setText(getString(R.string.first_last_id));
            }

            // A chosen report type gets the selected text color, the same change showReportList
            // makes.
            if (!reportType.equals("")) {
                reportTypeView.setTextColor(ContextCompat.getColor(this, R.color.cardview_light_background));
            }
        }
    }

    /**
     * Saves the selection so a recreated activity can restore it; range row visibility is saved
     * from isShown because it depends on the report type chosen.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("reportType", reportType);
        outState.putInt("reportClassInt", currentClass);
        outState.putInt("reportTermInt", currentTerm);
        outState.putString("nameType", nameType);

        if (dateRangeView.isShown()) {
            outState.putBoolean("showDates", true);
        } else {
            outState.putBoolean("showDates", false);
        }

        outState.putLong("startDate", rangeStartMillis);
        outState.putLong("endDate", rangeEndMillis);
        outState.putString("dateRangeString", dateRangeType);
    }

    /**
     * Reads the current class's category, weighting, standards and grade-scale flags, which
     * computeGrades reads. Same grade-scale record as the final grades report, but the default
     * here is always the letter scale.
     */
    public void loadGradingFlags() {
        categoryEnabled = prefs.getBoolean("categoryEnabled" + periodKey, false);
        weightingEnabled = prefs.getBoolean("weightingEnabled" + periodKey, false);
        standardEnabled = prefs.getBoolean("standardEnabled" + periodKey, false);
        String[] gradeParts = prefs.getString("gradeScale" + periodKey,
                " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ").split(",");
        // Field 1 of the comma list is the on/off flag, and field 0 is a leading placeholder.
        gradeScaleEnabled = gradeParts[1].equals("true");
    }

    /**
     * Loads category names and weights for the current period. The stored string is a leading
     * placeholder, then name and weight pairs, then a trailing placeholder. The default has ten
     * pairs with empty names: it splits into 22 parts, weightSlots is (22 - 2) / 2 = 10, and every
     * pair is skipped, so categoryCount ends at 0.
     */
    public void loadCategoryWeightsFromPrefs() {
        String[] parsedWeightings = prefs.getString("w" + periodKey, " ,,0,,0,,0,,0,,0,,0,,0,,0,,0,,0, ").split(",");
        // The two placeholders are removed before dividing into pairs, so an odd part count drops
        // the incomplete last pair.
        int weightSlots = (parsedWeightings.length - 2) / 2;
        categoryCount = 0;

        for (int i = 0; i < weightSlots; i++) {
            int nameIndex = i * 2 + 1;
            int weightIndex = nameIndex + 1;

            // Only pairs with a name are kept, compacted to the front, so categoryNames[k] and
            // categoryWeights[k] stay paired.
            if (!parsedWeightings[nameIndex].equals("")) {
                categoryNames[categoryCount] = parsedWeightings[nameIndex];
                categoryWeights[categoryCount] = parsedWeightings[weightIndex];
                categoryCount++;
            }
        }
    }

    /**
     * Shows the custom date range dialog. Picks go into the pending fields, and the range fields
     * change only when OK is pressed with both dates set.
     */
    public void loadDateRangeState() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

        // In "all" mode the dialog opens with no pending dates, so the user must pick both before
        // OK will apply anything.
        if (dateRangeType.equals("all")) {
            pendingStartMillis = 0;
            pendingEndMillis = 0;
        } else {
            pendingStartMillis = rangeStartMillis;
            pendingEndMillis = rangeEndMillis;
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        LinearLayout dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        int columnWidth = (int) (140 * density);

        LinearLayout startLayout = new LinearLayout(this);
        startLayout.setOrientation(LinearLayout.HORIZONTAL);

        startLayout.setPadding(scaleUnit * 2, scaleUnit * 2, scaleUnit, scaleUnit);

        TextView startLabel = new TextView(this);
        startLabel.setText(getString(R.string.start_d) + ":");
        startLabel.setWidth(columnWidth);
        startLabel.setPadding(scaleUnit, scaleUnit, scaleUnit * 4, scaleUnit);
        startLabel.setTextSize(16);

        startDateView = new TextView(this);
        startDateView.setText(getString(R.string.select_report));
        startDateView.setPadding(scaleUnit, scaleUnit, scaleUnit, scaleUnit);
        startDateView.setTextColor(ContextCompat.getColor(this, R.color.cardview_light_background));
        startDateView.setTextSize(16);

        if (pendingStartMillis == 0) {
            startDateView.setText(getString(R.string.select_report));
        } else {
            Date startDate = new Date(rangeStartMillis);
            startDateView.setText(dateFormat.format(startDate));
        }

        // Opens the date picker on the current range start, or on today when no start has been
        // set.
        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingDateField = "startDate";
                if (rangeStartMillis == 0) {
                    calendar.setTimeInMillis(System.currentTimeMillis());
                } else {
                    calendar.setTimeInMillis(rangeStartMillis);
                }
                showDatePicker();
            }
        });

        startLayout.addView(startLabel);
        startLayout.addView(startDateView);

        LinearLayout endLayout = new LinearLayout(this);
        endLayout.setOrientation(LinearLayout.HORIZONTAL);
        endLayout.setPadding(scaleUnit * 2, scaleUnit, scaleUnit, scaleUnit);

        TextView endLabel = new TextView(this);
        endLabel.setText(getString(R.string.end_d) + ":");
        endLabel.setWidth(columnWidth);
        endLabel.setPadding(scaleUnit, scaleUnit, scaleUnit * 4, scaleUnit);
        endLabel.setTextSize(16);

        endDateView = new TextView(this);
        endDateView.setText(getString(R.string.select_report));
        endDateView.setWidth(columnWidth);
        endDateView.setPadding(scaleUnit, scaleUnit, scaleUnit, scaleUnit);
        endDateView.setTextColor(ContextCompat.getColor(this, R.color.cardview_light_background));
        endDateView.setTextSize(16);

        if (pendingStartMillis == 0) {
            startDateView.setText(getString(R.string.select_report));
        } else {
            Date endDate = new Date(rangeEndMillis);
            endDateView.setText(dateFormat.format(endDate));
        }

        // Opens the date picker on the current range end, or on today when no end has been set.
        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingDateField = "endDate";
                if (rangeEndMillis == 0) {
                    calendar.setTimeInMillis(System.currentTimeMillis());
                } else {
                    calendar.setTimeInMillis(rangeEndMillis);
                }
                showDatePicker();
            }
        });

        endLayout.addView(endLabel);
        endLayout.addView(endDateView);

        dialogLayout.addView(startLayout);
        dialogLayout.addView(endLayout);

        // The dialog cannot be dismissed by tapping outside it; Cancel leaves the range unchanged.
        alertBuilder.setTitle(getString(R.string.date_range_t))
                .setView(dialogLayout)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.okb), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both dates must have been picked; otherwise OK closes the dialog without
                        // changing the range or the type.
                        if (pendingStartMillis != 0 && pendingEndMillis != 0) {
                            dateRangeType = "custom";
                            rangeStartMillis = pendingStartMillis;
                            rangeEndMillis = pendingEndMillis;

                            String startText = dateFormat.format(new Date(rangeStartMillis));
                            String endText = dateFormat.format(new Date(rangeEndMillis));
                            dateRangeView.setText(startText + " - " + endText);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        AlertDialog dateRangeDialog = alertBuilder.create();
        dateRangeDialog.show();
    }

    /**
     * Without either license flag, forces term 0 and class 0, greys out and disables both pickers,
     * and recomputes periodKey; otherwise it only shows the current class name.
     */
    public void updateSelectionLabels() {
        if (!isLicensed && !isTrialMode) {
            currentTerm = 0;
            termView.setText(termNames[currentTerm]);
            termView.setEnabled(false);
            termView.setTextColor(Color.rgb(180, 180, 180));
            currentClass = 0;
            classView.setText(classNames[currentClass]);
            classView.setEnabled(false);
            classView.setTextColor(Color.rgb(180, 180, 180));
            periodKey = currentYear * 10000 + currentTerm * 100 + currentClass;
        } else {
            classView.setText(classNames[currentClass]);
        }
    }

    /**
     * Shows a cancelable alert with a single Cancel button that just closes it.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    /**
     * Offers "all" and "custom" date ranges. "All" sets a fixed early start and an end one year
     * ahead, so it covers every stored item; "custom" opens loadDateRangeState.
     */
    public void selectRangePopup(View anchorView) {
        PopupMenu rangePopup = new PopupMenu(this, anchorView);

        String[] rangeOptions = new String[]{
                getString(R.string.all),
                getString(R.string.custom_date_range)};

        for (int i = 0; i < rangeOptions.length; i++) {
            rangePopup.getMenu().add(0, i, 0, rangeOptions[i]);
        }

        rangePopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    rangeStartMillis = 1483254000000L; // Jan 1, 2017
                    // Adds 365 days in milliseconds, 3600 * 24 * 365 * 1000 = 31,536,000,000, to
                    // the current time; the long literals keep the product from overflowing an
                    // int.
                    rangeEndMillis = System.currentTimeMillis() + (3600L * 24 * 365 * 1000L);
                    dateRangeView.setText((rangeOptions[item.getItemId()]));
                    dateRangeType = "all";
                }

                if (item.getItemId() == 1) {
                    loadDateRangeState();
                }
                return true;
            }
        });
        rangePopup.show();
    }

    /**
     * Lists the first visibleClassCount class names; the menu item id is the class index.
     */
    public void showClassList(View anchorView) {
        PopupMenu classPopup = new PopupMenu(this, anchorView);

        for (int i = 0; i < visibleClassCount; i++) {
            classPopup.getMenu().add(0, i, 0, classNames[i]);
        }

        classPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int classIndex = item.getItemId();
                classView.setText(classNames[classIndex]);
                currentClass = classIndex;
                // Recomputes periodKey, so the next Generate reads the newly chosen class's data.
                periodKey = currentYear * 10000 + currentTerm * 100 + currentClass;
                return true;
            }
        });
        classPopup.show();
    }

    /**
     * Lets the user pick how students are identified in reports; the choice is saved to
     * preferences and applies to every later report.
     */
    public void showNameOptions(View anchorView) {
        final String[] nameOptions = new String[]{
                getString(R.string.first_last),
                getString(R.string.student_ids),
                getString(R.string.first_last_id)};

        PopupMenu namePopup = new PopupMenu(this, anchorView);

        for (int i = 0; i < nameOptions.length; i++) {
            namePopup.getMenu().add(0, i, 0, nameOptions[i]);
        }

        namePopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int optionIndex = item.getItemId();

                if (optionIndex == 0) {
                    nameType = "name";
                    nameTypeView.setText(getString(R.string.first_last));
                }

                if (optionIndex == 1) {
                    nameType = "id";
                    nameTypeView.setText(getString(R.string.student_ids));
                }

                if (optionIndex == 2) {
                    nameType = "both";
                    nameTypeView.setText(getString(R.string.first_last_id));
                }

                // commit writes synchronously, so the choice is already stored when the popup
                // closes.
                editor.putString("nameType", nameType);
                editor.commit();

                return true;
            }
        });
        namePopup.show();
    }

    /**
     * Lists the nine reports; the menu item id is the position in reportOptions, and reportType
     * stores the label shown.
     */
    public void showReportList(View anchorView) {
        final String[] reportOptions = new String[]{
                getString(R.string.contact_info),
                getString(R.string.quick_rep),
                getString(R.string.att_sum),
                getString(R.string.att_detail),
                getString(R.string.assignments_t),
                getString(R.string.missing_nc),
                getString(R.string.student_notes),
                getString(R.string.final_grades),
                getString(R.string.birthdays)
        };

        PopupMenu reportPopup = new PopupMenu(this, anchorView);

        for (int i = 0; i < reportOptions.length; i++) {
            reportPopup.getMenu().add(0, i, 0, reportOptions[i]);
        }

        reportPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int reportIndex = item.getItemId();

                reportTypeView.setText(reportOptions[reportIndex]);
                reportType = reportOptions[reportIndex];

                // Positions 0 (contact info) and 7 (final grades) do not use a date range, so the
                // range row is hidden for them.
                if (reportIndex == 0 || reportIndex == 7) {
                    rangeLabel.setVisibility(View.GONE);
                    dateRangeView.setVisibility(View.GONE);
                } else {
                    rangeLabel.setVisibility(View.VISIBLE);
                    dateRangeView.setVisibility(View.VISIBLE);

                    if (dateRangeType.equals("all")) {
                        dateRangeView.setText(getString(R.string.all));

                    } else {
                        Date startDate = new Date(rangeStartMillis);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                        Date endDate = new Date(rangeEndMillis);
                        SimpleDateFormat dateFormat2 = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                        dateRangeView.setText(dateFormat.format(startDate) + " - " + dateFormat.format(endDate));
                    }
                }

                reportTypeView.setTextColor(ContextCompat.getColor(PDFTextReports.this, R.color.cardview_light_background));

                return true;
            }
        });
        reportPopup.show();
    }

    /**
     * Lists the visible terms; choosing one also reloads class names, because class names are
     * stored per year and term.
     */
    public void showTermList(View anchorView) {
        PopupMenu termPopup = new PopupMenu(this, anchorView);

        for (int i = 0; i < visibleTermCount; i++) {
            termPopup.getMenu().add(0, i, 0, termNames[i]);
        }

        termPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int termIndex = item.getItemId();
                termView.setText(termNames[termIndex]);
                currentTerm = termIndex;
                periodKey = currentYear * 10000 + currentTerm * 100 + currentClass;
                // Class names are keyed by year * 100 + term, so they must be reloaded after the
                // term changes.
                loadClassNames();
                classView.setText(classNames[currentClass]);
                return true;
            }
        });
        termPopup.show();
    }

    /**
     * Opens a date picker seeded from the shared calendar; the result goes to whichever pending
     * date pendingDateField names and to its view.
     */
    public void showDatePicker() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        dateDialog = DatePickerFragment.newInstance(this, new DateSelectedListener() {
            // The listener may be called more than once for one pick; only the first call is
            // applied.
            public boolean handled = false;

            @Override
            public void onDateSet(int year, int month, int day) {
                if (!handled) {
                    Calendar selectedCalendar = Calendar.getInstance();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

                    if (pendingDateField.equals("startDate")) {
                        // The start is set to 00:00:01 on the chosen day and the end to 23:59:59,
                        // so comparisons against the range take in items from the whole of both
                        // days.
                        selectedCalendar.set(year, month, day, 0, 0, 1);
                        pendingStartMillis = selectedCalendar.getTimeInMillis();
                        Date startDate = new Date(pendingStartMillis);
                        startDateView.setText(dateFormat.format(startDate));

                    } else {
                        selectedCalendar.set(year, month, day, 23, 59, 59);
                        pendingEndMillis = selectedCalendar.getTimeInMillis();
                        Date endDate = new Date(pendingEndMillis);
                        endDateView.setText(dateFormat.format(endDate));
                    }

                    handled = true;
                }
            }
        }, calendar);
        dateDialog.show(transaction, "DateDialogFragmentForPDF");
    }

    public interface DateSelectedListener extends DatePickerFragment.DateSetListener {
        void onDateSet(int year, int month, int day);
    }

    /**
     * Waits for the WebView to finish drawing, shrinks it once if the content is taller than one
     * 1400 px page, then exports it to PDF and opens the result. It is used by the assignments
     * report.
     */
    public class PdfPictureListener implements WebView.PictureListener {
        WebView webView;
        File pdfFile;

        PdfPictureListener(Context context, WebView pictureView, File file) {
            webView = pictureView;
            pdfFile = file;
        }

        /**
         * Ensures the shrink happens only once; the redraw that follows it then takes the export
         * branch.
         */
        public boolean scaled = false;

        public void onNewPicture(WebView view, Picture picture) {

            // Pictures can arrive before loading completes, so nothing happens until progress is
            // 100 and the content has height.
            if (view.getProgress() != 100 || view.getContentHeight() <= 0) {
                return;
            }

            if (view.getContentHeight() > 1400 && !scaled) {
                scaled = true;

                // Integer arithmetic gives a percent scale that fits the content into 1400 px: a
                // content height of 2000 gives 140000 / 2000 = 70, minus 1 is 69 percent.
                double webViewScaleAdjust = (double) (140000 / view.getContentHeight() - 1);
                view.invalidate();
                view.setInitialScale((int) webViewScaleAdjust);
                view.getSettings().setLoadWithOverviewMode(false);
                view.getSettings().setUseWideViewPort(false);

            } else {
                // The listener is removed before exporting, so later redraws cannot start a second
                // export.
                view.setPictureListener(null);
                PdfExporter.export(PDFTextReports.this, webView, getExternalFilesDir(null),
                        "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Assignments.pdf", false, new PdfExporter.ExportCallback() {
                            @Override
                            public void onSuccess(String filePath) {
                                // The content URI authority is the app package name plus
                                // ".provider", which must match the FileProvider declared for the
                                // app.
                                Uri uri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", pdfFile);

                                checkDocsApp();

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "application/pdf");

                                // When the package checked by checkDocsApp is installed, the
                                // intent is pinned to it; otherwise the system chooses a PDF
                                // viewer.
                                if (hasDocsApp) {
                                    intent.setPackage("com.google.android.apps.docs");
                                }
                                // Gives the viewer app read access to the content URI.
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
            }
        }
    }

    /**
     * Exports as soon as the page finishes loading, with no height check or shrinking; it is used
     * by the detailed attendance report, whose pages are already split at 25 dates each.
     */
    public class PdfPageClient extends WebViewClient {
        WebView webView;
        File pdfFile;

        PdfPageClient(Context context, WebView pageView, File file) {
            webView = pageView;
            pdfFile = file;
        }

        /**
         * Returning false lets the WebView handle any link itself instead of passing it to another
         * app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            PdfExporter.export(PDFTextReports.this, webView, getExternalFilesDir(null),
                    "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Attendance_Detailed.pdf", false, new PdfExporter.ExportCallback() {
                        @Override
                        public void onSuccess(String filePath) {
                            Uri uri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", pdfFile);

                            checkDocsApp();

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, "application/pdf");

                            if (hasDocsApp) {
                                intent.setPackage("com.google.android.apps.docs");
                            }
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
        }
    }

    /**
     * Dispatches on the chosen report label. Each branch checks that the needed data exists, runs
     * its loaders and compute steps in the order the builder needs, and otherwise shows an alert
     * that explains what is missing.
     */
    public void generateReport() {

        if (!reportType.equals("")) {

            // Reads student, date and assignment counts first, so the branches below can check for
            // empty data before loading anything.
            loadEntryCounts();

            if (reportType.equals(getString(R.string.contact_info))) {
                if (studentCount > 0) {
                    loadStudents();
                    loadContactInfo();
                    buildStudentInfoReport();
                } else {
                    showAlert(getString(R.string.no_students), getString(R.string.no_students_help));
                }
            }

            // The quick summary needs grading flags before computeGrades, and attendance,
            // assignments and notes before the counts and the builder.
            if (reportType.equals(getString(R.string.quick_rep))) {
                if (studentCount > 0) {
                    loadGradingFlags();
                    loadStudents();
                    loadAttendance();
                    loadAssignments();
                    loadNotes();
                    computeAttendanceCounts();
                    computeGrades();
                    buildQuickSummaryReport();
                } else {
                    showAlert(getString(R.string.no_students), getString(R.string.no_students_help));
                }
            }

            // Counts attendance dates inside the chosen range, so an empty range gets its own
            // alert instead of a table of blanks.
            if (reportType.equals(getString(R.string.att_sum))) {
                loadStudents();
                loadAttendance();
                if (studentCount > 0) {
                    if (dateCount > 0) {
                        int dateCountInRange = 0;
                        for (int i = 0; i < dateCount; i++) {
                            if (!dateRangeType.equals("all")) {
                                if (attendanceDateMillis[i] < rangeStartMillis || attendanceDateMillis[i] > rangeEndMillis) {
                                    continue;
                                }
                            }
                            dateCountInRange++;
                        }
                        if (dateCountInRange > 0) {
                            computeAttendanceCounts();
                            buildAttendanceSummaryReport();
                        } else {
                            showAlert(getString(R.string.no_students), getString(R.string.no_attendance_help_b));
                        }
                    } else {
                        showAlert(getString(R.string.no_students), getString(R.string.no_attendance_help_a));
                    }
                } else {
                    showAlert(getString(R.string.no_students), getString(R.string.no_students_help));
                }
            }

            if (reportType.equals(getString(R.string.att_detail))) {
                if (studentCount > 0) {
                    if (dateCount > 0) {
                        loadStudents();
                        loadAttendance();
                        buildAttendanceDetailReport();
                    } else {
                        showAlert(getString(R.string.no_students), getString(R.string.no_attendance_help_a));
                    }
                } else {
                    showAlert(getString(R.string.no_students), getString(R.string.no_students_help));
                }
            }

            if (reportType.equals(getString(R.string.final_grades))) {
                if (studentCount > 0) {
                    if (titleCount > 0) {
                        String defaultGradeScale;
                        // The locales es_MX and pt_BR get their own default grade scales; it
                        // matters only when no scale is stored for this period, and only field 1,
                        // the on/off flag, is read here.
                        String languageCode = Locale.getDefault().toString();
                        if (languageCode.equals("es_MX")) {
                            defaultGradeScale = " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50 ";
                        } else {
                            if (languageCode.equals("pt_BR")) {
                                defaultGradeScale = " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30, ";
                            } else {
                                defaultGradeScale = " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ";
                            }
                        }

                        String[] gradeScaleData = prefs.getString("gradeScale" + periodKey, defaultGradeScale).split(",");
                        if (gradeScaleData[1].equals("true")) {
                            gradeScaleEnabled = true;
                        } else {
                            gradeScaleEnabled = false;
                        }

                        standardEnabled = prefs.getBoolean("standardEnabled" + periodKey, false);
                        categoryEnabled = prefs.getBoolean("categoryEnabled" + periodKey, false);
                        weightingEnabled = prefs.getBoolean("weightingEnabled" + periodKey, false);

                        // Category names are loaded only when categories are on, because the final
                        // grades builder reads them only in that case.
                        if (categoryEnabled) {
                            loadCategoryWeightsFromPrefs();
                        }

                        loadStudents();
                        loadAssignments();
                        computeGrades();
                        buildFinalGradesReport();
                    } else {
                        showAlert(getString(R.string.no_students), getString(R.string.no_assignments_help));
                    }
                } else {
                    showAlert(getString(R.string.no_students), getString(R.string.no_students_help));
                }
            }

            if (reportType.equals(getString(R.string.assignments_t))) {
                if (studentCount > 0) {
                    if (titleCount > 0) {

                        loadGradingFlags();

                        if (categoryEnabled) {
                            loadCategoryWeightsFromPrefs();
                        }

                        loadStudents();
                        loadAssignments();
                        computeGrades();
                        buildAssignmentsReport();
                    } else {
                        showAlert(getString(R.string.no_students), getString(R.string.no_assignments_help));
                    }
                } else {
                    showAlert(getString(R.string.no_students), getString(R.string.no_students_help));
                }
            }

            if (reportType.equals(getString(R.string.missing_nc))) {
                if (studentCount > 0) {
                    if (titleCount > 0) {
                        loadStudents();
                        loadAssignments();
                        buildMissingAssignmentsReport();
                    } else {
                        showAlert(getString(R.string.no_students), getString(R.string.no_assignments_help));
                    }
                } else {
                    showAlert(getString(R.string.no_students), getString(R.string.no_students_help));
                }
            }

            if (reportType.equals(getString(R.string.student_notes))) {
                if (studentCount > 0) {

                    // Any previous notes PDF is deleted before the new one is built;
                    // buildStudentNotesReport deletes it again.
                    File notesFile = new File(getExternalFilesDir(null) + "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Student_Notes.pdf");

                    if (notesFile.exists()) {
                        notesFile.delete();
                    }

                    loadStudents();
                    loadNotes();
                    computeHasNotes();
                    buildStudentNotesReport();
                } else {
                    showAlert(getString(R.string.no_students), getString(R.string.no_students_help));
                }
            }

            if (reportType.equals(getString(R.string.birthdays))) {
                if (studentCount > 0) {
                    loadStudents();
                    loadBirthdays();
                    buildBirthdaysReport();
                } else {
                    showAlert(getString(R.string.no_students), getString(R.string.no_students_help));
                }
            }
        } else {
            showAlert(getString(R.string.no_students), getString(R.string.no_report_type_help));
        }
    }

    /**
     * Builds one table of per-student counts and percents for each attendance code that has a
     * symbol, then renders it in an off-screen WebView and exports it to PDF once the page
     * finishes loading. It expects computeAttendanceCounts to have run for the current range.
     */
    public void buildAttendanceSummaryReport() {
        File attendanceFile = new File(getExternalFilesDir(null) + "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Attendance_Summary.pdf");

        // Removes any earlier file with the same name before exporting.
        if (attendanceFile.exists()) {
            attendanceFile.delete();
        }

        StringBuilder summaryHtml = new StringBuilder();
        File logoImageFile = new File(getExternalFilesDir(null) + "/Logo.png");
        String headerText = prefs.getString("pdfHeaderText", "");

        // With a logo file present, the logo and the header lines sit side by side in a borderless
        // table; without one, only the header lines are written, and only if there are any.
        if (logoImageFile.exists()) {
            Resources resources = getResources();
            Bitmap logoDrawable = new BitmapDrawable(resources, getExternalFilesDir(null) + "/Logo.png").getBitmap();
            int logoHeight = 50;
            // Fixes the display height at 50 and keeps the aspect ratio; a 400 x 200 logo gives a
            // width of 50 * 400 / 200 = 100.
            int logoWidth = 50 * logoDrawable.getWidth() / logoDrawable.getHeight();
            // The bitmap is encoded at four times the display size, 400 x 200 for that logo, so it
            // stays sharp when printed, then embedded in the HTML as base64 PNG.
            Bitmap scaledLogo = Bitmap.createScaledBitmap(logoDrawable, 4 * logoWidth, 200, true);
            ByteArrayOutputStream logoStream = new ByteArrayOutputStream();
            scaledLogo.compress(Bitmap.CompressFormat.PNG, 100, logoStream);
            byte[] logoBytes = logoStream.toByteArray();
            String logoBase64 = BaseEncoding.base64().encode(logoBytes);

            summaryHtml.append("<TABLE BORDER=\"0\">");
            summaryHtml.append("<TR><TD>");
            summaryHtml.append("<img src=\"data:image/png;base64," + logoBase64 + "\" width=\"" + logoWidth + "\" height=\"" + logoHeight + "\">" + "</TD>");
            summaryHtml.append("<TD><I>" + "<FONT SIZE=3>");

            // In the stored header text, "#!" separates lines and "*!" stands for a comma.
            for (String headerLine : headerText.split("#!")) {
                headerLine = headerLine.replace("*!", ",");
                summaryHtml.append(headerLine + "<BR>");
            }

            summaryHtml.append("</I></TD></TR>");
            summaryHtml.append("</TABLE>");
            summaryHtml.append("<BR><BR>");
        } else {
            if (!headerText.equals("")) {
                for (String headerLine : headerText.split("#!")) {
                    headerLine = headerLine.replace("*!", ",");
                    summaryHtml.append(headerLine + "<BR>");
                }
                summaryHtml.append("<BR><BR>");
            }
        }

        SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        // Range dates are formatted even in "all" mode, and the text is cleared just after, so the
        // title shows a range only for custom ranges.
        String startDate = dateFormatter.format(rangeStartMillis);
        String endDate = dateFormatter.format(rangeEndMillis);
        String formattedDateRange = startDate + " - " + endDate;

        if (dateRangeType.equals("all")) {
            formattedDateRange = "";
        }

        summaryHtml.append("<body style='margin:20;'>" + classNames[currentClass] + "&nbsp" + getString(R.string.att_sum) + "&nbsp&nbsp&nbsp&nbsp" + formattedDateRange + " <BR><BR>");

        summaryHtml.append(getStyleSheet());

        // Every report adds this watermark when neither license flag is set; its style comes from
        // getStyleSheet.
        if (!isLicensed && !isTrialMode) {
            summaryHtml.append("<div class = \"watermark\">" + getString(R.string.watermark_text) + "</div>");
        }

        summaryHtml.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");

        summaryHtml.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");

        if (nameType.equals("name")) {
            summaryHtml.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.first_n) + "</Th>");
            summaryHtml.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.last_n) + "</Th>");
        } else if (nameType.equals("id")) {
            summaryHtml.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.ID) + "</Th>");
        } else {
            summaryHtml.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.first_n) + "</Th>");
            summaryHtml.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.last_n) + "</Th>");
            summaryHtml.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.ID) + "</Th>");
        }

        // Finds the last code that has a symbol, so only that header cell gets the rounded right
        // corner.
        int lastIndex = 0;
        for (int i = 0; i < attendanceSymbols.length; i++) {
            if (!attendanceSymbols[i].equals("")) {
                lastIndex = i;
            }
        }

        for (int i = 0; i < attendanceSymbols.length; i++) {
            if (!attendanceSymbols[i].equals("")) {
                if (i == lastIndex) {
                    summaryHtml.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=3>" + "&nbsp" + attendanceSymbols[i] + "&nbsp</B></Th>");
                } else {
                    summaryHtml.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=3>" + "&nbsp" + attendanceSymbols[i] + "&nbsp</B></Th>");
                }
            }
        }

        summaryHtml.append("</TR>");

        for (int i = 0; i < studentCount; i++) {

            // Rows alternate between two greys by student position.
            String rowColor = "BGCOLOR=\"#F5F5F5\"";

            if (i % 2 != 0) {
                rowColor = "BGCOLOR=\"#EBEBEB\"";
            }

            summaryHtml.append("<TR " + rowColor + ">");

            summaryHtml.append("<TD><FONT SIZE=3>" + (i + 1) + ".</TD>");

            if (nameType.equals("name")) {
                summaryHtml.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentFirstNames[i] + "&nbsp</B></TD>");
                summaryHtml.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentLastNames[i] + "&nbsp</B></TD>");
            } else if (nameType.equals("id")) {
                summaryHtml.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentIds[i] + "&nbsp</B></TD>");
            } else {
                summaryHtml.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentFirstNames[i] + "&nbsp</B></TD>");
                summaryHtml.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentLastNames[i] + "&nbsp</B></TD>");
                summaryHtml.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentIds[i] + "&nbsp</B></TD>");
            }

            for (int j = 0; j < attendanceSymbols.length; j++) {
                if (!attendanceSymbols[j].equals("")) {
                    // A zero count shows an empty cell; otherwise the count is followed by its
                    // percent, for example "3 (7%)".
                    if (attendanceCounts[i][j] == 0) {
                        summaryHtml.append("<TD align=\"center\">" + "<FONT SIZE=3>" + "&nbsp" + "</TD>");
                    } else {
                        summaryHtml.append("<TD align=\"center\">" + "<FONT SIZE=3>" + "&nbsp" + attendanceCounts[i][j] + "&nbsp" + "(" + attendancePercents[i][j] + "%" + ")&nbsp" + "</TD>");
                    }
                }
            }
            summaryHtml.append("</TR>");
        }
        summaryHtml.append("</TABLE>");

        // The WebView is given a fixed 1000 x 500 size inside a layout that is never attached to
        // the screen, so it can lay out and render off-screen.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1000, 500);
        LinearLayout weightingLayout = new LinearLayout(this);
        weightingLayout.setLayoutParams(layoutParams);

        WebView summaryWebView = new WebView(PDFTextReports.this);

        weightingLayout.addView(summaryWebView);
        summaryWebView.layout(0, 0, 1000, 500);
        summaryWebView.getSettings().setLoadWithOverviewMode(true);
        summaryWebView.getSettings().setUseWideViewPort(true);
        summaryWebView.setInitialScale(100);

        summaryWebView.loadDataWithBaseURL(null, summaryHtml.toString(), "text/HTML", "UTF-8", null);
        // The export starts from onPageFinished, so the HTML has loaded before PdfExporter reads
        // the view.
        summaryWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                PdfExporter.export(PDFTextReports.this, summaryWebView, getExternalFilesDir(null),
                        "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Attendance_Summary.pdf", false, new PdfExporter.ExportCallback() {
                            @Override
                            public void onSuccess(String filePath) {
                                Uri uri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", attendanceFile);

                                checkDocsApp();

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "application/pdf");

                                if (hasDocsApp) {
                                    intent.setPackage("com.google.android.apps.docs");
                                }
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
            }
        });
    }

    /**
     * Counts each student's attendance codes over the in-range dates and turns the counts into
     * percents of the in-range day total. Both tables are cleared first for every student, so
     * results from an earlier range do not carry over.
     */
    public void computeAttendanceCounts() {
        // Get total day count
        int totalDays = 0;
        // In "all" mode every stored date counts; otherwise only dates between rangeStartMillis
        // and rangeEndMillis, both inclusive.
        for (int i = 0; i < dateCount; i++) {
            if (!dateRangeType.equals("all")) {
                if (attendanceDateMillis[i] < rangeStartMillis || attendanceDateMillis[i] > rangeEndMillis) {
                    continue;
                }
            }
            totalDays++;
        }

        // Get symbol counts and percents for each student
        for (int i = 0; i < studentCount; i++) {
            for (int j = 0; j < 12; j++) {
                attendanceCounts[i][j] = 0;
                attendancePercents[i][j] = 0;
            }

            for (int j = 0; j < dateCount; j++) {
                if (!dateRangeType.equals("all")) {
                    if (attendanceDateMillis[j] < rangeStartMillis || attendanceDateMillis[j] > rangeEndMillis) {
                        continue;
                    }
                }

                for (int k = 0; k < 12; k++) {
                    // A cell adds to the count of the code it matches; empty or unknown cells
                    // match nothing.
                    if (attendanceCells[i][j].equals(attendanceCodeKeys[k])) {
                        attendanceCounts[i][k]++;
                    }
                }
            }

            // With no in-range days the percents stay 0, which avoids dividing by zero.
            if (totalDays > 0) {
                for (int j = 0; j < 12; j++) {
                    // Integer division truncates: 3 marks in 40 days gives 300 / 40 = 7 percent.
                    attendancePercents[i][j] = (int) (attendanceCounts[i][j] * 100 / totalDays);
                }
            }
        }
    }

    /**
     * Counts come from the split length minus the two placeholder entries; the class list holds
     * four fields per student. The default " , " splits into two parts, giving 0. Two students, "
     * ,A,B,1,x,C,D,2,y, ", give (10 - 2) / 4 = 2.
     */
    public void loadEntryCounts() {
        studentCount = (prefs.getString("classStudentNames" + periodKey, " , ").split(",").length - 2) / 4;
        dateCount = prefs.getString("date" + periodKey, " , ").split(",").length - 2;
        titleCount = prefs.getString("title" + periodKey, " , ").split(",").length - 2;
    }

    /**
     * Sets each student's flag when at least one of their notes falls in the range; in "all" mode
     * any note sets it.
     */
    public void computeHasNotes() {
        for (int i = 0; i < studentCount; i++) {
            hasNotes[i] = false;
            for (int j = 0; j < noteCounts[i]; j++) {
                if (!dateRangeType.equals("all")) {
                    if (noteMillis[i][j] < rangeStartMillis || noteMillis[i][j] > rangeEndMillis) {
                        continue;
                    }
                }
                hasNotes[i] = true;
            }
        }
    }

    /**
     * Finds the span of attendance dates in the range, splits it into pages of 25 dates and builds
     * each page's HTML, then renders them into one PDF. A range with no dates shows an alert
     * instead.
     */
    public void buildAttendanceDetailReport() {
        // Find start and end dates
        int firstDateIndex = -1;
        boolean firstDateFound = false;
        for (int i = 0; i < dateCount; i++) {
            // The first index whose date is on or after the start; in "all" mode that is index 0.
            if (dateRangeType.equals("all") || attendanceDateMillis[i] >= rangeStartMillis) {
                if (!firstDateFound) {
                    firstDateIndex = i;
                    firstDateFound = true;
                }
            }
        }

        int lastDateIndex = -1;
        for (int i = 0; i < dateCount; i++) {
            // The last index whose date is before the end; in "all" mode that is the final date.
            if (dateRangeType.equals("all") || attendanceDateMillis[i] < rangeEndMillis) {
                lastDateIndex = i;
            }
        }

        int dateSpan = lastDateIndex - firstDateIndex + 1;

        // Both ends must be found and the span positive; otherwise there is nothing to show for
        // the range.
        if (firstDateIndex == -1 || lastDateIndex == -1 || dateSpan < 1) {
            showAlert(getString(R.string.no_students), getString(R.string.no_attendance_range_help));
            return;
        }

        // Compute page count
        pageCount = dateSpan / 25;
        remainderCount = dateSpan % 25;

        // Build html strings for each page
        for (int page = 0; page < pageCount; page++) {
            htmlPages[page] = buildAttendanceDetailHtml((page * 25) + firstDateIndex, ((page + 1) * 25) + (firstDateIndex));
        }

        // Add html page with remainder if present
        if (remainderCount > 0) {
            htmlPages[pageCount] = buildAttendanceDetailHtml((pageCount * 25) + firstDateIndex, lastDateIndex + 1);
            pageCount++;
        }

        File attendanceFile = new File(getExternalFilesDir(null) + "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Attendance_Detailed.pdf");
        if (attendanceFile.exists()) {
            attendanceFile.delete();
        }

        renderDetailedPdfPages();
    }

    /**
     * Joins the page HTML with page breaks before every page after the first, loads the result
     * into an off-screen WebView, and lets PdfPageClient export it when loading finishes.
     */
    public void renderDetailedPdfPages() {

        File pdfFile = new File(getExternalFilesDir(null) + "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Attendance_Detailed.pdf");

        if (pdfFile.exists()) {
            pdfFile.delete();
        }

        String combinedHtml = "";

        for (int i = 0; i < pageCount; i++) {
            if (combinedHtml.equals("")) {
                combinedHtml = combinedHtml + htmlPages[i];
            } else {
                combinedHtml = combinedHtml + "<P style=\"page-break-before: always\">";
                combinedHtml = combinedHtml + htmlPages[i];
            }
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1000, 500);
        LinearLayout tempLayout = new LinearLayout(this);
        tempLayout.setLayoutParams(layoutParams);

        WebView pdfWebView = new WebView(PDFTextReports.this);

        tempLayout.addView(pdfWebView);
        // Fixed off-screen size, as in the attendance summary.
        pdfWebView.layout(0, 0, 1000, 500);
        pdfWebView.getSettings().setLoadWithOverviewMode(true);
        pdfWebView.getSettings().setUseWideViewPort(true);
        pdfWebView.setInitialScale(100);
        pdfWebView.loadDataWithBaseURL(null, combinedHtml, "text/HTML", "UTF-8", null);

        PdfPageClient pdfWebViewClient = new PdfPageClient(this, pdfWebView, pdfFile);

        pdfWebView.setWebViewClient(pdfWebViewClient);
    }

    /**
     * Builds one row per student with absences, missing assignments, the overall grade and
     * positive and negative note counts over the range, then renders and exports it. It expects
     * attendance counts, assignments, notes and computeGrades to be ready.
     */
    public void buildQuickSummaryReport() {
        File quickSummaryFile = new File(getExternalFilesDir(null) + "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_QuickSummary.pdf");

        if (quickSummaryFile.exists()) {
            quickSummaryFile.delete();
        }

        String summaryHtml;
        StringBuilder summaryBuilder = new StringBuilder();
        File logoImageFile = new File(getExternalFilesDir(null) + "/Logo.png");
        String headerText = prefs.getString("pdfHeaderText", "");

        if (logoImageFile.exists()) {
            Resources resources = getResources();
            Bitmap logoDrawable = new BitmapDrawable(resources, getExternalFilesDir(null) + "/Logo.png").getBitmap();
            int logoHeight = 50;
            int logoWidth = 50 * logoDrawable.getWidth() / logoDrawable.getHeight();
            Bitmap scaledLogo = Bitmap.createScaledBitmap(logoDrawable, 4 * logoWidth, 200, true);
            ByteArrayOutputStream logoStream = new ByteArrayOutputStream();
            scaledLogo.compress(Bitmap.CompressFormat.PNG, 100, logoStream);
            byte[] logoBytes = logoStream.toByteArray();
            String logoBase64 = BaseEncoding.base64().encode(logoBytes);

            summaryBuilder.append("<TABLE BORDER=\"0\">");
            summaryBuilder.append("<TR><TD>");
            summaryBuilder.append("<img src=\"data:image/png;base64," + logoBase64 + "\" width=\"" + logoWidth + "\" height=\"" + logoHeight + "\">" + "</TD>");
            summaryBuilder.append("<TD><I>" + "<FONT SIZE=2>");

            for (String headerLine : headerText.split("#!")) {
                headerLine = headerLine.replace("*!", ",");
                summaryBuilder.append(headerLine + "<BR>");
            }

            summaryBuilder.append("</I></TD></TR>");
            summaryBuilder.append("</TABLE>");
            summaryBuilder.append("<BR><BR>");
        } else {
            if (!headerText.equals("")) {
                for (String headerLine : headerText.split("#!")) {
                    headerLine = headerLine.replace("*!", ",");
                    summaryBuilder.append(headerLine + "<BR>");
                }
                summaryBuilder.append("<BR><BR>");
            }
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String startDate = dateFormat.format(rangeStartMillis);
        String endDate = dateFormat.format(rangeEndMillis);
        String dateRangeText = startDate + " - " + endDate;

        if (dateRangeType.equals("all")) {
            dateRangeText = "";
        }

        summaryBuilder.append("<body style='margin:20;'>" + classNames[currentClass] + "&nbsp" + getString(R.string.quick_rep) + "&nbsp&nbsp&nbsp&nbsp" + dateRangeText + " <BR><BR>");

        summaryBuilder.append(getStyleSheet());

        if (!isLicensed && !isTrialMode) {
            summaryBuilder.append("<div class = \"watermark\">" + getString(R.string.watermark_text) + "</div>");
        }

        summaryBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");

        summaryBuilder.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");

        if (nameType.equals("name")) {
            summaryBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + getString(R.string.first_n) + "</Th>");
            summaryBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + getString(R.string.last_n) + "</Th>");
        } else if (nameType.equals("id")) {
            summaryBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + getString(R.string.ID) + "</Th>");
        } else {
            summaryBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + getString(R.string.first_n) + "</Th>");
            summaryBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + getString(R.string.last_n) + "</Th>");
            summaryBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + getString(R.string.ID) + "</Th>");
        }

        // Header row for the five summary columns; the last one carries the rounded right corner.
        summaryBuilder.append("<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>" + "&nbsp" + getString(R.string.absent_s) + "&nbsp</B></Th>");
        summaryBuilder.append("<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>" + "&nbsp" + getString(R.string.missing_s) + "&nbsp</B></Th>");
        summaryBuilder.append("<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>" + "&nbsp" + getString(R.string.grade) + "&nbsp</B></Th>");
        summaryBuilder.append("<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>" + "&nbsp" + getString(R.string.pos) + "&nbsp</B></Th>");
        summaryBuilder.append("<Th  class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>" + "&nbsp" + getString(R.string.negs) + "&nbsp</B></Th></TR>");

        for (int i = 0; i < studentCount; i++) {

            String rowColor = "BGCOLOR=\"#F5F5F5\"";

            if (i % 2 != 0) {
                rowColor = "BGCOLOR=\"#EBEBEB\"";
            }

            summaryBuilder.append("<TR " + rowColor + ">");

            summaryBuilder.append("<TD><FONT SIZE=2>" + (i + 1) + ".</TD>");

            if (nameType.equals("name")) {
                summaryBuilder.append("<TD><B><FONT SIZE=2>" + "&nbsp" + studentFirstNames[i] + "&nbsp</B></TD>");
                summaryBuilder.append("<TD><B><FONT SIZE=2>" + "&nbsp" + studentLastNames[i] + "&nbsp</B></TD>");
            } else if (nameType.equals("id")) {
                summaryBuilder.append("<TD><B><FONT SIZE=2>" + "&nbsp" + studentIds[i] + "&nbsp</B></TD>");
            } else {
                summaryBuilder.append("<TD><B><FONT SIZE=2>" + "&nbsp" + studentFirstNames[i] + "&nbsp</B></TD>");
                summaryBuilder.append("<TD><B><FONT SIZE=2>" + "&nbsp" + studentLastNames[i] + "&nbsp</B></TD>");
                summaryBuilder.append("<TD><B><FONT SIZE=2>" + "&nbsp" + studentIds[i] + "&nbsp</B></TD>");
            }

            // Count of the second attendance code ("UA")
            summaryBuilder.append("<TD align=\"center\"><B><FONT SIZE=2>" + "&nbsp" + attendanceCounts[i][1] + "&nbsp</B></TD>");

            // Missing or absent assignments
            int missingCount = 0;
            // Counts scores marked "MISSING" or "ABSENT" among assignments dated in the range.
            for (int j = 0; j < titleCount; j++) {
                if (!dateRangeType.equals("all")) {
                    if (assignmentDateMillis[sortOrder[j]] < rangeStartMillis || assignmentDateMillis[sortOrder[j]] > rangeEndMillis) {
                        continue;
                    }
                }

                if (assignmentScores[i][sortOrder[j]].equals("MISSING") || assignmentScores[i][sortOrder[j]].equals("ABSENT")) {
                    missingCount++;
                }
            }

            summaryBuilder.append("<TD align=\"center\"><B><FONT SIZE=2>" + "&nbsp" + missingCount + "&nbsp</B></TD>");

            // Grade
            summaryBuilder.append("<TD align=\"center\"><B><FONT SIZE=2>" + "&nbsp" + finalGrades[i] + "&nbsp</B></TD>");


            // Positive Notes
            int posNoteCount = 0;
            // Counts in-range notes of type "P"; the next loop counts type "N" the same way.
            for (int j = 0; j < noteCounts[i]; j++) {
                if (!dateRangeType.equals("all")) {
                    if (noteMillis[i][j] < rangeStartMillis || noteMillis[i][j] > rangeEndMillis) {
                        continue;
                    }
                }

                if (noteTypes[i][j].equals("P")) {
                    posNoteCount++;
                }
            }

            summaryBuilder.append("<TD align=\"center\"><B><FONT SIZE=2>" + "&nbsp" + posNoteCount + "&nbsp</B></TD>");

            // Negative Notes
            int negNoteCount = 0;
            for (int j = 0; j < noteCounts[i]; j++) {
                if (!dateRangeType.equals("all")) {
                    if (noteMillis[i][j] < rangeStartMillis || noteMillis[i][j] > rangeEndMillis) {
                        continue;
                    }
                }

                if (noteTypes[i][j].equals("N")) {
                    negNoteCount++;
                }
            }

            summaryBuilder.append("<TD align=\"center\"><B><FONT SIZE=2>" + "&nbsp" + negNoteCount + "&nbsp</B></TD>");
            summaryBuilder.append("</TR>");
        }
        summaryBuilder.append("</TABLE>");
        summaryHtml = summaryBuilder.toString();
        WebView summaryWebView = new WebView(PDFTextReports.this);
        // The 1000 x 1400 layout matches the 1400 px height threshold the picture listener uses to
        // decide on shrinking.
        summaryWebView.layout(0, 0, 1000, 1400);
        summaryWebView.getSettings().setLoadWithOverviewMode(true);
        summaryWebView.getSettings().setUseWideViewPort(true);
        summaryWebView.loadDataWithBaseURL(null, summaryHtml, "text/html", "utf-8", null);

        final File pdfFile = quickSummaryFile;

        summaryWebView.setPictureListener(new WebView.PictureListener() {
            public boolean scaled = false;

            @Override
            public void onNewPicture(WebView view, Picture arg1) {

                if (view.getProgress() != 100 || view.getContentHeight() <= 0) {
                    return;
                }

                // Shrinks once so tall content fits the page height; for example, content 2800 px
                // high gives 140000 / 2800 - 1 = 49 percent.
                if (view.getContentHeight() > 1400 && !scaled) {
                    scaled = true;
                    double webViewScaleAdjust = (double) (140000 / view.getContentHeight() - 1);
                    view.setInitialScale((int) webViewScaleAdjust);
                    view.getSettings().setLoadWithOverviewMode(false);
                    view.getSettings().setUseWideViewPort(false);
                    view.invalidate();
                } else {
                    view.setPictureListener(null);
                    PdfExporter.export(PDFTextReports.this, summaryWebView, getExternalFilesDir(null),
                            "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_QuickSummary.pdf", false, new PdfExporter.ExportCallback() {
                                @Override
                                public void onSuccess(String filePath) {
                                    Uri uri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", pdfFile);

                                    checkDocsApp();

                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(uri, "application/pdf");

                                    if (hasDocsApp) {
                                        intent.setPackage("com.google.android.apps.docs");
                                    }
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(intent);
                                }

                                @Override
                                public void onFailure() {

                                }
                            });
                }
            }
        });
    }

    /**
     * Lists only the students who have at least one missing or absent assignment in the range,
     * with those assignment titles stacked in one cell.
     */
    public void buildMissingAssignmentsReport() {
        File missingFile = new File(getExternalFilesDir(null) + "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Missing_Assignments.pdf");

        if (missingFile.exists()) {
            missingFile.delete();
        }

        String reportHtml;
        StringBuilder reportBuilder = new StringBuilder();
        File logoImageFile = new File(getExternalFilesDir(null) + "/Logo.png");
        String headerText = prefs.getString("pdfHeaderText", "");

        if (logoImageFile.exists()) {
            Resources resources = getResources();
            Bitmap logoDrawable = new BitmapDrawable(resources, getExternalFilesDir(null) + "/Logo.png").getBitmap();
            int logoHeight = 50;
            int logoWidth = 50 * logoDrawable.getWidth() / logoDrawable.getHeight();
            Bitmap scaledLogo = Bitmap.createScaledBitmap(logoDrawable, 4 * logoWidth, 200, true);
            ByteArrayOutputStream logoStream = new ByteArrayOutputStream();
            scaledLogo.compress(Bitmap.CompressFormat.PNG, 100, logoStream);
            byte[] logoBytes = logoStream.toByteArray();
            String logoBase64 = BaseEncoding.base64().encode(logoBytes);

            reportBuilder.append("<TABLE BORDER=\"0\">");
            reportBuilder.append("<TR><TD>");
            reportBuilder.append("<img src=\"data:image/png;base64," + logoBase64 + "\" width=\"" + logoWidth + "\" height=\"" + logoHeight + "\">" + "</TD>");
            reportBuilder.append("<TD><I>" + "<FONT SIZE=3>");

            for (String headerLine : headerText.split("#!")) {
                headerLine = headerLine.replace("*!", ",");
                reportBuilder.append(headerLine + "<BR>");
            }

            reportBuilder.append("</I></TD></TR>");
            reportBuilder.append("</TABLE>");
            reportBuilder.append("<BR><BR>");
        } else {
            if (!headerText.equals("")) {
                for (String headerLine : headerText.split("#!")) {
                    headerLine = headerLine.replace("*!", ",");
                    reportBuilder.append(headerLine + "<BR>");
                }
                reportBuilder.append("<BR><BR>");
            }
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String startDate = dateFormat.format(rangeStartMillis);
        String endDate = dateFormat.format(rangeEndMillis);
        String dateRangeText = startDate + " - " + endDate;

        if (dateRangeType.equals("all")) {
            dateRangeText = "";
        }

        reportBuilder.append("<body style='margin:20;'>" + classNames[currentClass] + "&nbsp" + getString(R.string.missing_nc) + "&nbsp&nbsp&nbsp&nbsp" + dateRangeText + "<BR><BR>");

        reportBuilder.append(getStyleSheet());

        if (!isLicensed && !isTrialMode) {
            reportBuilder.append("<div class = \"watermark\">" + getString(R.string.watermark_text) + "</div>");
        }

        reportBuilder.append("<TABLE BORDER=\"0\" cellpadding==\"2\" style=\"border-collapse:collapse;\">");

        if (nameType.equals("name")) {
            reportBuilder.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            reportBuilder.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        } else if (nameType.equals("id")) {
            reportBuilder.append("<Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><TD>&nbsp</Th>");
        } else {
            reportBuilder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            reportBuilder.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            reportBuilder.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        }

        reportBuilder.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B>&nbsp<FONT SIZE=3>" + getString(R.string.missing_nc) + "&nbsp</B></TD>");
        reportBuilder.append("</TR>");

        // Counts emitted rows, so the grey stripes alternate among the rows shown rather than
        // among all students.
        int outputRowCount = 0;

        for (int i = 0; i < studentCount; i++) {

            String rowColor = "BGCOLOR=\"#F5F5F5\"";

            if (outputRowCount % 2 != 0) {
                rowColor = "BGCOLOR=\"#EBEBEB\"";
            }

            // Titles are joined with line breaks, and "*!" in a title is turned back into a comma.
            String missingList = "";
            int missingCount = 0;
            for (int j = 0; j < titleCount; j++) {
                if (!dateRangeType.equals("all")) {
                    if (assignmentDateMillis[sortOrder[j]] < rangeStartMillis || assignmentDateMillis[sortOrder[j]] > rangeEndMillis) {
                        continue;
                    }
                }

                if (assignmentScores[i][sortOrder[j]].equals("MISSING") || assignmentScores[i][sortOrder[j]].equals("ABSENT")) {
                    if (missingCount > 0) {
                        missingList = missingList + "<BR>";
                    }

                    missingList = missingList + "&nbsp" + assignmentTitles[sortOrder[j]].replace("*!", ",") + "&nbsp";
                    missingCount++;
                }
            }

            // Students with nothing missing produce no row at all.
            if (missingCount > 0) {
                reportBuilder.append("<TR " + rowColor + ">");

                if (nameType.equals("name")) {
                    reportBuilder.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentFirstNames[i] + "&nbsp</B></TD>");
                    reportBuilder.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentLastNames[i] + "&nbsp</B></TD>");
                } else if (nameType.equals("id")) {
                    reportBuilder.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentIds[i] + "&nbsp</B></TD>");
                } else {
                    reportBuilder.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentFirstNames[i] + "&nbsp</B></TD>");
                    reportBuilder.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentLastNames[i] + "&nbsp</B></TD>");
                    reportBuilder.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentIds[i] + "&nbsp</B></TD>");
                }

                reportBuilder.append("<TD>" + missingList);

                reportBuilder.append("</TD></TR>");
                outputRowCount++;
            }
        }

        reportBuilder.append("</TABLE>");
        reportHtml = reportBuilder.toString();
        WebView reportWebView = new WebView(PDFTextReports.this);
        reportWebView.layout(0, 0, 1000, 1400);
        reportWebView.getSettings().setLoadWithOverviewMode(true);
        reportWebView.getSettings().setUseWideViewPort(true);
        reportWebView.loadDataWithBaseURL(null, reportHtml, "text/html", "utf-8", null);

        final File pdfFile = missingFile;
        reportWebView.setPictureListener(new WebView.PictureListener() {
            public boolean scaled = false;

            @Override
            public void onNewPicture(WebView view, Picture arg1) {
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {

                    if (view.getContentHeight() > 1400 && !scaled) {
                        scaled = true;

                        // Same one-time fit as the other reports: 1400 * 100 / 2000 - 1 = 69
                        // percent for content 2000 px high.
                        double webViewScaleAdjust = (double) (1400 * 100 / view.getContentHeight() - 1);
                        view.setInitialScale((int) webViewScaleAdjust);
                        view.getSettings().setLoadWithOverviewMode(false);
                        view.getSettings().setUseWideViewPort(false);
                        view.invalidate();
                    } else {
                        view.setPictureListener(null);

                        PdfExporter.export(PDFTextReports.this, reportWebView, getExternalFilesDir(null),
                                "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Missing_Assignments.pdf", false, new PdfExporter.ExportCallback() {
                                    @Override
                                    public void onSuccess(String filePath) {

                                        Uri uri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", pdfFile);

                                        checkDocsApp();

                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(uri, "application/pdf");

                                        if (hasDocsApp) {
                                            intent.setPackage("com.google.android.apps.docs");
                                        }

                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * Sets hasDocsApp when the package it names is installed; getApplicationInfo throws
     * NameNotFoundException otherwise, and the flag stays false.
     */
    public void checkDocsApp() {
        docsChecked = false;
        hasDocsApp = false;
        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
            hasDocsApp = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Formats a number with no decimals, rounding halves up, using a period or comma as decimal
     * separator and the other as grouping; 87.5 gives "88", and 1234 gives "1,234" or "1.234".
     */
    public String formatPoints(Float pointsIn) {
        DecimalFormatSymbols usSymbolsA = new DecimalFormatSymbols();
        if (decimalSeparator.equals(".")) {  // if separator for app is a period
            usSymbolsA.setDecimalSeparator('.');
            usSymbolsA.setGroupingSeparator(',');
        } else {                         // if separator is a comma
            usSymbolsA.setDecimalSeparator(',');
            usSymbolsA.setGroupingSeparator('.');
        }

        DecimalFormat df = new DecimalFormat("###,###.###", usSymbolsA);
        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(0);
        df.setMaximumFractionDigits(0);
        return df.format(pointsIn);
    }

    /**
     * Formats with exactly one decimal, rounding halves up; 87.25 gives "87.3", or "87,3" with the
     * comma separator.
     */
    public String formatPercent(Double percentIn) {
        DecimalFormatSymbols usSymbolsA = new DecimalFormatSymbols();
        if (decimalSeparator.equals(".")) {  // if separator for app is a period
            usSymbolsA.setDecimalSeparator('.');
            usSymbolsA.setGroupingSeparator(',');
        } else {                         // if separator is a comma
            usSymbolsA.setDecimalSeparator(',');
            usSymbolsA.setGroupingSeparator('.');
        }

        DecimalFormat df = new DecimalFormat("###,###.###", usSymbolsA);
        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(1);
        df.setMaximumFractionDigits(1);
        return df.format(percentIn);
    }

    /**
     * Finds the span of sorted assignments in the range, splits it into pages of eight assignment
     * columns, builds each page's HTML and renders them into one PDF. An empty span shows an alert
     * instead.
     */
    public void buildAssignmentsReport() {

        // Find start and end dates
        int firstDateIndex = -1;
        boolean firstDateFound = false;
        for (int i = 0; i < titleCount; i++) {
            // Positions here are in sorted order: index i refers to stored assignment
            // sortOrder[i], so the span is contiguous in date order.
            if (dateRangeType.equals("all") || assignmentDateMillis[sortOrder[i]] >= rangeStartMillis) {
                if (!firstDateFound) {
                    firstDateIndex = i;
                    firstDateFound = true;
                }
            }
        }

        int lastDateIndex = -1;
        for (int i = 0; i < titleCount; i++) {
            if (dateRangeType.equals("all") || assignmentDateMillis[sortOrder[i]] <= rangeEndMillis) {
                lastDateIndex = i;
            }
        }

        int dateSpan = lastDateIndex - firstDateIndex + 1;

        if (firstDateIndex == -1 || lastDateIndex == -1 || dateSpan < 1) {
            showAlert(getString(R.string.no_students), getString(R.string.no_assignment_help));
            return;
        }

        // Compute page count
        pageCount = dateSpan / 8;
        remainderCount = dateSpan % 8;
        // Grows the page array when there are more pages than it holds; the extra slot is for the
        // remainder page.
        if (htmlPages.length < pageCount + 1) htmlPages = new String[pageCount + 1];

        // Build html strings for each page
        for (int page = 0; page < pageCount; page++) {
            htmlPages[page] = buildScoresHtml((page * 8) + firstDateIndex,
                    ((page + 1) * 8) + (firstDateIndex));
        }

        // Add html string for remainder if necessary
        if (remainderCount > 0) {
            htmlPages[pageCount] = buildScoresHtml((pageCount * 8) + firstDateIndex,
                    lastDateIndex + 1);
            pageCount++;
        }

        File pdfFile = new File(getExternalFilesDir(null) + "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Assignments.pdf");

        if (pdfFile.exists()) {
            pdfFile.delete();
        }

        renderAssignmentsPdfPages();
    }

    /**
     * Joins the pages with page breaks between them, loads the result off-screen, and lets
     * PdfPictureListener shrink it if needed and export it.
     */
    public void renderAssignmentsPdfPages() {
        File pdfFile = new File(getExternalFilesDir(null) + "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Assignments.pdf");

        if (pdfFile.exists()) {
            pdfFile.delete();
        }

        String combinedHtml = "";

        for (int i = 0; i < pageCount; i++) {
            combinedHtml = combinedHtml + htmlPages[i];

            if (i < pageCount - 1) {
                combinedHtml = combinedHtml + "<P style=\"page-break-before: always\">";
            }
        }

        WebView htmlWebView = new WebView(this);
        htmlWebView.getSettings().setLoadWithOverviewMode(true);
        htmlWebView.getSettings().setUseWideViewPort(true);
        htmlWebView.loadDataWithBaseURL(null, combinedHtml, "text/html", "utf-8", null);
        htmlWebView.layout(0, 0, 1000, 1400);

        PdfPictureListener pdfWebViewClient = new PdfPictureListener(this, htmlWebView, pdfFile);

        htmlWebView.setPictureListener(pdfWebViewClient);
    }

    /**
     * Fills each student's grade percent, display grade, score ratio and category totals through
     * GradeCalculator for the current period. The students must be loaded, and the grading flags
     * must be set first.
     */
    public void computeGrades() {
        GradeCalculator gradeCalculator = new GradeCalculator();
        for (int i = 0; i < studentCount; i++) {
            // The student key is firstName + lastName + id, the same suffix the stored records
            // use.
            gradePercents[i] = gradeCalculator.getGrade(this, studentFirstNames[i] + studentLastNames[i] + studentIds[i], periodKey,
                    1451635200000L, System.currentTimeMillis() + 8424000000L);

            // The score ratio is computed only when both standards and weighting are off, the only
            // case in which the final grades report shows it.
            if (!standardEnabled && !weightingEnabled) {
                altGrades[i] = gradeCalculator.getScoreRatio(this, studentFirstNames[i] + studentLastNames[i] + studentIds[i], periodKey);
            }

            // A percent of -1 means no grades; otherwise the percent is shown, with a letter first
            // when the grade scale is on, for example "B+   (88.5%)".
            if (gradePercents[i] == -1) {
                finalGrades[i] = getString(R.string.no_grades_available);
            } else if (gradeScaleEnabled) {
                String gradeLetter = gradeCalculator.getLetterGrade(this, gradePercents[i], periodKey);
                finalGrades[i] = gradeLetter + "   (" + formatPercent(gradePercents[i]) + "%)";
            } else {
                finalGrades[i] = formatPercent(gradePercents[i]) + "%";
            }

            if (categoryEnabled) {
                float[] rawTotals = gradeCalculator.getCategoryTotals(this, periodKey, studentFirstNames[i] + studentLastNames[i] + studentIds[i],
                        1451635200000L, System.currentTimeMillis() + 8424000000L);  // +97.5 days

                // rawTotals holds earned and total points in pairs per category, so category j
                // reads entries 2j and 2j + 1.
                for (int j = 0; j < rawTotals.length / 2; j++) {
                    if (rawTotals[(j * 2) + 1] == 0) {
                        earnedPoints[i][j] = "";
                        totalPoints[i][j] = "";
                        categoryPercents[i][j] = "";
                    } else {
                        earnedPoints[i][j] = rawTotals[j * 2] + "";
                        totalPoints[i][j] = rawTotals[(j * 2) + 1] + "";
                        // The category percent is rounded to a whole number: earned 45 of 50 gives
                        // 4500 / 50 = 90, shown as "90%".
                        String rawPercent = formatPoints(rawTotals[j * 2] * 100 / rawTotals[(j * 2) + 1]);
                        categoryPercents[i][j] = rawPercent + "%";
                    }
                }
            }
        }
    }

    /**
     * Reads each student's attendance row and the shared date list for the current period. Code
     * cells start at index 1 after a placeholder, and each non-empty code is mapped to its display
     * symbol.
     */
    public void loadAttendance() {
        // Attendance codes start at index 1
        for (int i = 0; i < studentCount; i++) {
            // A student with no stored row gets the default " , ", which has only two parts; the
            // row must hold at least dateCount codes after the placeholder.
            String[] attendanceParts = prefs.getString("attendance" + periodKey + studentFirstNames[i] + studentLastNames[i] + studentIds[i], " , ").split(",");

            for (int j = 0; j < dateCount; j++) {
                attendanceCells[i][j] = attendanceParts[j + 1];
                if (attendanceCells[i][j].equals("")) {
                    attendanceCellLabels[i][j] = "";
                } else {
                    for (int k = 0; k < 12; k++) {
                        if (attendanceCells[i][j].equals(attendanceCodeKeys[k])) {
                            attendanceCellLabels[i][j] = attendanceSymbols[k];
                        }
                    }
                }
            }
        }

        String[] dateParts = prefs.getString("date" + periodKey, " , ").split(",");

        for (int i = 0; i < dateCount; i++) {
            // A date containing "." is read as seconds and scaled to milliseconds, so
            // "1500000000.5" becomes 1500000000500; any other date is read as milliseconds.
            if (dateParts[i + 1].contains(".")) {
                long millis = (long) (1000 * Double.parseDouble(dateParts[i + 1]));
                attendanceDateMillis[i] = millis;
            } else {
                long millis = (long) Long.parseLong(dateParts[i + 1]);
                attendanceDateMillis[i] = millis;
            }
        }
    }

    /**
     * Reads each student's birthday from field 29 of their yearly record; a record with 30 or
     * fewer fields gives an empty birthday.
     */
    public void loadBirthdays() {
        for (int i = 0; i < studentCount; i++) {
            String[] contactParts = prefs.getString("year" + currentYear + studentFirstNames[i] + studentLastNames[i] + studentIds[i],
                    " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ").split(",");

            if (contactParts.length > 30) {
                birthDates[i] = contactParts[29];
            } else {
                birthDates[i] = "";
            }
        }
    }

    /**
     * Fills the 20 class name slots for the current year and term from the "cn" preference; an
     * empty or missing slot becomes the class name resource followed by its number, starting at 1.
     */
    public void loadClassNames() {
        int classNameIndex = currentYear * 100 + currentTerm;
        String[] classParts = prefs.getString("cn" + classNameIndex, " ,,,,,,,,,,,,,,,,,,,,, ").split(",");

        for (int i = 0; i < maxTitles; i++) {
            if (classParts.length > i + 1) {
                if (classParts[i + 1].equals("")) {
                    classNames[i] = getString(R.string.class_name) + " " + (i + 1);
                    classFileNames[i] = getString(R.string.class_name) + " " + (i + 1);
                    classNamesRaw[i] = getString(R.string.class_name) + " " + (i + 1);
                } else {
                    // "*!" stands for a comma in stored names; the file name form also replaces
                    // characters not allowed in file names with "-".
                    classNames[i] = classParts[i + 1].replace("*!", ",");
                    classFileNames[i] = classNames[i].replace("*!", ",").replaceAll("[\\\\/?:\"*><|]", "-");
                    classNamesRaw[i] = classNames[i];
                }
            } else {
                classNames[i] = getString(R.string.class_name) + " " + (i + 1);
                classFileNames[i] = getString(R.string.class_name) + " " + (i + 1);
                classNamesRaw[i] = getString(R.string.class_name) + " " + (i + 1);
            }
        }
    }

    /**
     * Reads titles, maximum points, categories and dates for the current period, builds day
     * labels, sorts the assignments by date, then reads each student's score row.
     */
    public void loadAssignments() {
        String titleString = prefs.getString("title" + periodKey, "");
        String maxPointsString = prefs.getString("mxp" + periodKey, "");
        String categoryString = prefs.getString("Acat" + periodKey, "");
        String dateString = prefs.getString("Adate" + periodKey, "");

        String[] titleParts = titleString.split(",");
        String[] maxPointParts = maxPointsString.split(",");
        String[] categoryParts = categoryString.split(",");
        String[] dateParts = dateString.split(",");

        for (int i = 0; i < titleCount; i++) {
            assignmentTitles[i] = titleParts[i + 1];

            // Same date rule as attendance: a value containing "." is seconds, any other value is
            // milliseconds.
            if (dateParts[i + 1].contains(".")) {
                long millis = (long) (1000 * Double.parseDouble(dateParts[i + 1]));
                assignmentDateMillis[i] = millis;
            } else {
                long millis = (long) Long.parseLong(dateParts[i + 1]);
                assignmentDateMillis[i] = millis;
            }

            // Maximum points are truncated to an int, so " 12.5" becomes 12.
            assignmentPoints[i] = (int) Double.parseDouble(maxPointParts[i + 1].trim());
            assignmentCategories[i] = categoryParts[i + 1];
            SeatingChartRenderer seatingChartRenderer = new SeatingChartRenderer();
            assignmentDateLabels[i] = seatingChartRenderer.getMonthName(this, assignmentDateMillis[i]) + " " + seatingChartRenderer.getDayOfMonth(this, assignmentDateMillis[i]);
        }

        // Sorting only fills sortOrder; the arrays themselves stay in stored order, and scores are
        // read by stored index too.
        sortAssignments();

        // Update assignment scores for each student
        for (int i = 0; i < studentCount; i++) {
            String[] assignmentParts = prefs.getString("as" + periodKey + studentFirstNames[i] + studentLastNames[i] + studentIds[i], " , ").split(",");
            for (int j = 0; j < titleCount; j++) {
                // A score is taken only when a later part exists, which skips the trailing
                // placeholder. " ,90,85, " splits into four parts: j = 0 gives "90", j = 1 gives
                // "85", and j = 2 gives "".
                if (assignmentParts.length > j + 2) {
                    assignmentScores[i][j] = assignmentParts[j + 1];
                } else {
                    assignmentScores[i][j] = "";
                }
            }
        }
    }

    /**
     * Reads each student's notes as time, text and type triples after a leading placeholder,
     * builds day labels, and tracks the earliest note time.
     */
    public void loadNotes() {
        earliestNoteMillis = System.currentTimeMillis();

        for (int i = 0; i < studentCount; i++) {
            String[] noteTripleParts = prefs.getString("sNotes" + periodKey + studentFirstNames[i] + studentLastNames[i] + studentIds[i], " , ").split(",");
            // The split length minus the two placeholders, divided by three, is the note count;
            // seven parts give (7 - 2) / 3 = 1 note.
            noteCounts[i] = (noteTripleParts.length - 2) / 3;
            for (int j = 0; j < noteCounts[i]; j++) {
                try {
                    if (noteTripleParts[(j * 3) + 1].contains(".")) {
                        noteMillis[i][j] = (long) (1000 * Double.parseDouble(noteTripleParts[(j * 3) + 1]));
                    } else {
                        noteMillis[i][j] = Long.parseLong(noteTripleParts[(j * 3) + 1]);
                    }
                } catch (NumberFormatException e) {
                    noteMillis[i][j] = System.currentTimeMillis();
                }

                if (earliestNoteMillis > noteMillis[i][j]) {
                    earliestNoteMillis = noteMillis[i][j];
                }

                SeatingChartRenderer seatingChartRenderer = new SeatingChartRenderer();
                noteDateLabels[i][j] = seatingChartRenderer.getMonthName(this, noteMillis[i][j]) + " " + seatingChartRenderer.getDayOfMonth(this, noteMillis[i][j]);
                // "*!" is turned back into a comma, and "|" into an HTML line break for the
                // report.
                noteTexts[i][j] = noteTripleParts[(j * 3) + 2].replace("*!", ",").replace("|", "<br>");
                noteTypes[i][j] = noteTripleParts[(j * 3) + 3];
            }
        }
    }

    /**
     * The standards preference stores name and label pairs in triples after a leading placeholder;
     * it must hold at least 15 entries after it.
     */
    public void loadStandardValues() {
        String[] parts = prefs.getString("standardValues", getString(R.string.default_standards)).split(",");

        for (int i = 0; i < 5; i++) {
            standardNames[i] = parts[(i * 3) + 1];
            standardLabels[i] = parts[(i * 3) + 2];
        }
    }

    /**
     * Reads each student's yearly record for names, info lines, comments, contact fields and extra
     * fields. The three has flags are set when any student has a value, so the student info report
     * can drop columns that are empty for everyone.
     */
    public void loadContactInfo() {
        hasStudentComments = false;
        hasContactInfo = false;
        hasExtraInfo = false;

        for (int i = 0; i < studentCount; i++) {

            String recordKey = "year" + currentYear + studentFirstNames[i] + studentLastNames[i] + studentIds[i];
            String studentParts[] = prefs.getString(recordKey,
                    " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ").split(",");

            // Load student names; a student without a saved record keeps the class list's names
            if (prefs.contains(recordKey)) {
                studentFirstNames[i] = studentParts[1];
                studentLastNames[i] = studentParts[2];
                studentIds[i] = studentParts[3];
            }

            // Load student info lines and comments
            contactLine2[i] = studentParts[7];
            // Field 8 goes to the first info line and field 7 to the second, and the report prints
            // them in that order.
            contactLine1[i] = studentParts[8];
            studentComments[i] = studentParts[9];
            if (!studentComments[i].equals("")) {
                hasStudentComments = true;
            }

            // Load contact info
            contactInfo1[i] = studentParts[15];
            contactInfo2[i] = studentParts[16];
            contactInfo3[i] = studentParts[17];
            contactInfo4[i] = studentParts[18];

            // Once any student has contact data the flag stays true, and later students are not
            // rechecked.
            if (!hasContactInfo) {
                if (!contactInfo1[i].equals("")) hasContactInfo = true;
                if (!contactInfo2[i].equals("")) hasContactInfo = true;
                if (!contactInfo3[i].equals("")) hasContactInfo = true;
                if (!contactInfo4[i].equals("")) hasContactInfo = true;
            }

            // Load extra info
            extraInfo1[i] = studentParts[21];
            extraInfo2[i] = studentParts[22];
            extraInfo3[i] = studentParts[23];
            extraInfo4[i] = studentParts[24];
            if (!hasExtraInfo) {
                if (!extraInfo1[i].equals("")) hasExtraInfo = true;
                if (!extraInfo2[i].equals("")) hasExtraInfo = true;
                if (!extraInfo3[i].equals("")) hasExtraInfo = true;
                if (!extraInfo4[i].equals("")) hasExtraInfo = true;
            }
        }
    }

    /**
     * Reads the class list for the current period in groups of four fields; the first three of
     * each group are first name, last name and ID, and studentCount is recomputed from the list.
     */
    public void loadStudents() {
        String studentString = prefs.getString("classStudentNames" + periodKey, " , ");
        String[] studentParts = studentString.split(",");
        studentCount = (studentParts.length - 2) / 4;

        // Load names and IDs
        for (int i = 0; i < studentCount; i++) {
            studentFirstNames[i] = studentParts[i * 4 + 1];
            studentLastNames[i] = studentParts[i * 4 + 2];
            studentIds[i] = studentParts[i * (4) + 3];
        }
    }

    /**
     * Fills six term names from the year's preference; an empty slot becomes the term name
     * resource followed by its number.
     */
    public void loadTermNames() {
        String[] termParts = prefs.getString("termNames" + currentYear, " ,,,,,,, ").split(",");

        for (int i = 0; i < 6; i++) {
            if (termParts[i + 1].equals("")) {
                termNames[i] = getString(R.string.term_name) + " " + (i + 1);
            } else {
                termNames[i] = termParts[i + 1].replace("*!", ",");
            }
        }
    }

    /**
     * Bubble sorts an index list by assignment date, swapping only on a strictly later date, so
     * assignments with equal dates keep their stored order.
     */
    public void sortAssignments() {
        // Set sortOrder of assignments in chronological order
        for (int i = 0; i < titleCount; i++) {
            sortOrder[i] = i;
        }
        boolean swapMade;

        do {
            swapMade = false;
            for (int i = 0; i < titleCount - 1; i++) {
                if (assignmentDateMillis[sortOrder[i]] > assignmentDateMillis[sortOrder[i + 1]]) {
                    int tempIndex = sortOrder[i + 1];
                    sortOrder[i + 1] = sortOrder[i];
                    sortOrder[i] = tempIndex;
                    swapMade = true;
                }
            }
        } while (swapMade);
    }

    /**
     * Builds one page of the detailed attendance grid for dates firstDate up to stopDate, not
     * including stopDate: a month header row with spanning cells, a day-of-month row, then each
     * student's colored symbols.
     */
    public String buildAttendanceDetailHtml(int firstDate, int stopDate) {
        StringBuilder detailBuilder = new StringBuilder();
        File logoImageFile = new File(getExternalFilesDir(null) + "/Logo.png");
        String headerText = prefs.getString("pdfHeaderText", "");

        if (logoImageFile.exists()) {
            Resources resources = getResources();
            Bitmap logoDrawable = new BitmapDrawable(resources, getExternalFilesDir(null) + "/Logo.png").getBitmap();
            int logoHeight = 50;
            int logoWidth = 50 * logoDrawable.getWidth() / logoDrawable.getHeight();
            Bitmap scaledLogo = Bitmap.createScaledBitmap(logoDrawable, 4 * logoWidth, 200, true);
            ByteArrayOutputStream logoStream = new ByteArrayOutputStream();
            scaledLogo.compress(Bitmap.CompressFormat.PNG, 100, logoStream);
            byte[] logoBytes = logoStream.toByteArray();
            String logoBase64 = BaseEncoding.base64().encode(logoBytes);

            detailBuilder.append("<TABLE BORDER=\"0\">");
            detailBuilder.append("<TR><TD>");
            detailBuilder.append("<img src=\"data:image/png;base64," + logoBase64 + "\" width=\"" + logoWidth + "\" height=\"" + logoHeight + "\">" + "</TD>");
            detailBuilder.append("<TD><I>" + "<FONT SIZE=3>");

            for (String headerLine : headerText.split("#!")) {
                headerLine = headerLine.replace("*!", ",");
                detailBuilder.append(headerLine + "<BR>");
            }

            detailBuilder.append("</I></TD></TR>");
            detailBuilder.append("</TABLE>");
            detailBuilder.append("<BR><BR>");
        } else {
            if (!headerText.equals("")) {
                for (String headerLine : headerText.split("#!")) {
                    headerLine = headerLine.replace("*!", ",");
                    detailBuilder.append(headerLine + "<BR>");
                }
                detailBuilder.append("<BR><BR>");
            }
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String startDate = dateFormat.format(rangeStartMillis);
        String endDate = dateFormat.format(rangeEndMillis);
        String dateRangeText = startDate + " - " + endDate;

        if (dateRangeType.equals("all")) {
            dateRangeText = "";
        }

        detailBuilder.append("<body cellpadding=\"2\" style='margin:20;'>" + classNames[currentClass] + " " + getString(R.string.att_detail) + "&nbsp&nbsp&nbsp&nbsp" + dateRangeText + " <BR><BR>");

        // Adds the style sheet for the watermark class used just below.
        detailBuilder.append("<html><head>" + getStyleSheet() + "</head>");

        if (!isLicensed && !isTrialMode) {
            detailBuilder.append("<div class = \"watermark\">" + getString(R.string.watermark_text) + "</div>");
        }

        detailBuilder.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">");

        // Group the dates into months for the header row
        int[] monthStartIndexes = new int[12];
        int[] monthDaySpans = new int[12];
        SeatingChartRenderer seatingChartRenderer = new SeatingChartRenderer();
        // Groups the consecutive dates on this page by month. Three September dates followed by
        // two October dates give monthCount 2, with spans 3 and 2 used as column spans, and the
        // two start positions pick each month's name.
        int currentMonth = seatingChartRenderer.getMonthIndex(this, attendanceDateMillis[firstDate]);
        monthStartIndexes[0] = firstDate;
        int monthCount = 0;
        int daySpan = 0;

        for (int i = firstDate; i < stopDate; i++) {
            int nextMonth = seatingChartRenderer.getMonthIndex(this, attendanceDateMillis[i]);
            if (nextMonth != currentMonth) {
                monthDaySpans[monthCount] = daySpan;
                monthCount++;
                monthStartIndexes[monthCount] = i;
                currentMonth = nextMonth;
                // The date that starts a new month already counts as that month's first day.
                daySpan = 1;
            } else {
                daySpan++;
            }
        }
        monthDaySpans[monthCount] = daySpan;
        monthCount++;

        detailBuilder.append("<TR><TD BGCOLOR=\"#0F73C6\"></TD>");

        // Blank cells above the name columns
        if (nameType.equals("name")) {
            detailBuilder.append("<TD BGCOLOR=\"#0F73C6\">" + "&nbsp" + "</TD>");
            detailBuilder.append("<TD BGCOLOR=\"#0F73C6\">" + "&nbsp" + "</TD>");
        } else if (nameType.equals("id")) {
            detailBuilder.append("<TD BGCOLOR=\"#0F73C6\">" + "&nbsp" + "</TD>");
        } else {
            detailBuilder.append("<TD BGCOLOR=\"#0F73C6\">" + "&nbsp" + "</TD>");
            detailBuilder.append("<TD BGCOLOR=\"#0F73C6\">" + "&nbsp" + "</TD>");
            detailBuilder.append("<TD BGCOLOR=\"#0F73C6\">" + "&nbsp" + "</TD>");
        }

        // One header cell per month
        for (int i = 0; i < monthCount; i++) {
            detailBuilder.append("<th BGCOLOR=\"#0F73C6\" colspan=\"" + monthDaySpans[i] + "\">" + "<FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + seatingChartRenderer.getMonthName(this, attendanceDateMillis[monthStartIndexes[i]]) + "</th>");
        }
        detailBuilder.append("</TR>");

        detailBuilder.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");  // Blank top left corner cell

        if (nameType.equals("name")) {  // First and last name columns
            detailBuilder.append("<TD BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.first_n) + "</TD>");
            detailBuilder.append("<TD BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.last_n) + "</TD>");
        } else if (nameType.equals("id")) {       // If only student id
            detailBuilder.append("<TD BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.ID) + "</TD>");
        } else {                                   // If both first/last and ID
            detailBuilder.append("<TD BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.first_n) + "</TD>");
            detailBuilder.append("<TD BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.last_n) + "</TD>");
            detailBuilder.append("<TD BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.ID) + "</TD>");
        }

        for (int i = firstDate; i < stopDate; i++) {
            detailBuilder.append("<TD BGCOLOR=\"#0F73C6\" align=\"center\">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=3>" + "&nbsp" + seatingChartRenderer.getDayOfMonth(this, attendanceDateMillis[i]) + "&nbsp" + "</B></TD>");
        }
        detailBuilder.append("</TR>");

        // For each student append attendance
        for (int i = 0; i < studentCount; i++) {

            String rowColor = "BGCOLOR=\"#F5F5F5\"";

            if (i % 2 != 0) rowColor = "BGCOLOR=\"#EBEBEB\"";

            detailBuilder.append("<TR " + rowColor + ">");

            detailBuilder.append("<TD><FONT SIZE=3>" + (i + 1) + ".</TD>");

            if (nameType.equals("name")) {
                detailBuilder.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentFirstNames[i] + "&nbsp</B></TD>");
                detailBuilder.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentLastNames[i] + "&nbsp</B></TD>");
            } else if (nameType.equals("id")) {
                detailBuilder.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentIds[i] + "&nbsp</B></TD>");
            } else {
                detailBuilder.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentFirstNames[i] + "&nbsp</B></TD>");
                detailBuilder.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentLastNames[i] + "&nbsp</B></TD>");
                detailBuilder.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentIds[i] + "&nbsp</B></TD>");
            }

            // Attendance
            for (int j = firstDate; j < stopDate; j++) {
                // An empty cell gets a blank; otherwise the cell is drawn in the matching code's
                // hex color with the code's symbol.
                if (attendanceCells[i][j].equals("")) {
                    detailBuilder.append("<TD>&nbsp</TD>");
                } else {
                    for (int k = 0; k < 12; k++) {
                        if (attendanceCells[i][j].equals(attendanceCodeKeys[k])) {
                            detailBuilder.append("<TD align=\"center\">" + "<FONT SIZE=3 FONT COLOR =\"" + colorHexes[k] + "\">" + attendanceCellLabels[i][j] + "</TD>");
                        }
                    }
                }
            }
            detailBuilder.append("</TR>");
        }

        detailBuilder.append("</TABLE>");

        return detailBuilder.toString();
    }

    /**
     * Builds the student info HTML, loads it into an off-screen 1000 x 1400 WebView, shrinks it
     * once if taller than the page, then exports it and opens the PDF.
     */
    public void buildStudentInfoReport() {
        String pdfPath = getExternalFilesDir(null) + "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Student_Info.pdf";
        File pdfFile = new File(pdfPath);

        if (pdfFile.exists()) {
            pdfFile.delete();
        }

        String studentInfoHtml = buildStudentInfoHtml();
        WebView pdfWebView = new WebView(this);

        pdfWebView.getSettings().setLoadWithOverviewMode(true);
        pdfWebView.getSettings().setUseWideViewPort(true);
        pdfWebView.loadDataWithBaseURL(null, studentInfoHtml, "text/html", "utf-8", null);

        pdfWebView.layout(0, 0, 1000, 1400);

        pdfWebView.setPictureListener(new WebView.PictureListener() {
            public boolean scaled = false;

            @Override
            public void onNewPicture(WebView view, Picture arg1) {
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {

                    // Scale webview if content height exceeds view height
                    if (view.getContentHeight() > 1400 && !scaled) {
                        scaled = true;

                        double webViewScaleAdjust = (double) (140000 / view.getContentHeight() - 1);
                        pdfWebView.invalidate();
                        pdfWebView.setInitialScale((int) webViewScaleAdjust);
                        pdfWebView.getSettings().setLoadWithOverviewMode(false);
                        pdfWebView.getSettings().setUseWideViewPort(false);

                    } else {
                        view.setPictureListener(null);

                        PdfExporter.export(PDFTextReports.this, pdfWebView, getExternalFilesDir(null),
                                "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Student_Info.pdf", false, new PdfExporter.ExportCallback() {
                                    @Override
                                    public void onSuccess(String filePath) {
                                        Uri uri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", pdfFile);

                                        checkDocsApp();

                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(uri, "application/pdf");

                                        if (hasDocsApp) {
                                            intent.setPackage("com.google.android.apps.docs");
                                        }
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * Emits one bordered row per student: the name and two info lines, then comment, contact and
     * extra columns, each only when at least one student has data for it.
     */
    public String buildStudentInfoHtml() {
        StringBuilder studentInfoBuilder = new StringBuilder();

        studentInfoBuilder.append("<html><head>" + getStyleSheet() + "</head>");

        if (!isLicensed && !isTrialMode) {
            studentInfoBuilder.append("<div class = \"watermark\">" + getString(R.string.watermark_text) + "</div>");
        }

        File logoImageFile = new File(getExternalFilesDir(null) + "/Logo.png");
        String headerText = prefs.getString("pdfHeaderText", "");

        if (logoImageFile.exists()) {
            Resources resources = getResources();
            Bitmap logoDrawable = new BitmapDrawable(resources, getExternalFilesDir(null) + "/Logo.png").getBitmap();
            int logoHeight = 50;
            int logoWidth = 50 * logoDrawable.getWidth() / logoDrawable.getHeight();
            Bitmap scaledLogo = Bitmap.createScaledBitmap(logoDrawable, 4 * logoWidth, 200, true);
            ByteArrayOutputStream logoStream = new ByteArrayOutputStream();
            scaledLogo.compress(Bitmap.CompressFormat.PNG, 100, logoStream);
            byte[] logoBytes = logoStream.toByteArray();
            String logoBase64 = BaseEncoding.base64().encode(logoBytes);

            studentInfoBuilder.append("<TABLE BORDER=\"0\">");
            studentInfoBuilder.append("<TR><TD>");
            studentInfoBuilder.append("<img src=\"data:image/png;base64," + logoBase64 + "\" width=\"" + logoWidth + "\" height=\"" + logoHeight + "\">" + "</TD>");
            studentInfoBuilder.append("<TD><I>" + "<FONT SIZE=3>");

            for (String headerLine : headerText.split("#!")) {
                headerLine = headerLine.replace("*!", ",");
                studentInfoBuilder.append(headerLine + "<BR>");
            }

            studentInfoBuilder.append("</I></TD></TR>");
            studentInfoBuilder.append("</TABLE>");
            studentInfoBuilder.append("<BR><BR>");
        } else {
            if (!headerText.equals("")) {
                for (String headerLine : headerText.split("#!")) {
                    headerLine = headerLine.replace("*!", ",");
                    studentInfoBuilder.append(headerLine + "<BR>");
                }
                studentInfoBuilder.append("<BR><BR>");
            }
        }

        studentInfoBuilder.append("<body style='margin:20;'>" + classNames[currentClass] + " " + getString(R.string.student_info) + "<BR><BR>");

        studentInfoBuilder.append("<TABLE cellpadding=\"8\" BORDER=\"1\" style=\"border-collapse:collapse;\">");

        for (int i = 0; i < studentCount; i++) {
            studentInfoBuilder.append("<TR>");
            studentInfoBuilder.append("<TD><B><FONT SIZE=3>" + studentFirstNames[i] + "&nbsp" + studentLastNames[i] + "</B><BR/>");
            studentInfoBuilder.append(contactLine1[i] + "<BR/>");
            studentInfoBuilder.append(contactLine2[i] + "</TD>");

            if (hasStudentComments) {
                // In comments, "!*" marks a line break and becomes an HTML break.
                studentInfoBuilder.append("<TD><FONT SIZE=3>" + studentComments[i].replace("!*", "<BR/>") + "</TD>");
            }

            if (hasContactInfo) {
                studentInfoBuilder.append("<TD><FONT SIZE=3>" + contactInfo1[i] + "<BR/>");
                studentInfoBuilder.append(contactInfo2[i] + "&nbsp" + contactInfo3[i] + "<BR/>");
                studentInfoBuilder.append(contactInfo4[i] + "</TD>");
            }

            if (hasExtraInfo) {
                studentInfoBuilder.append("<TD><FONT SIZE=3>" + extraInfo1[i] + "<BR/>");
                studentInfoBuilder.append(extraInfo2[i] + "&nbsp" + extraInfo3[i] + "<BR/>");
                studentInfoBuilder.append(extraInfo4[i] + "</TD>");
            }

            studentInfoBuilder.append("</TR>");
        }

        studentInfoBuilder.append("</TABLE>");  // Finish student table html

        return studentInfoBuilder.toString();
    }

    /**
     * Builds one page of the assignments grid for sorted positions firstDate up to stopDate, not
     * including stopDate. It holds an optional weight table, title, category, date and maximum
     * points header rows, then each student's final grade and colored scores.
     */
    public String buildScoresHtml(int firstDate, int stopDate) {
        StringBuilder scoresBuilder = new StringBuilder();
        File logoImageFile = new File(getExternalFilesDir(null) + "/Logo.png");
        String headerText = prefs.getString("pdfHeaderText", "");

        if (logoImageFile.exists()) {
            Resources resources = getResources();
            Bitmap logoDrawable = new BitmapDrawable(resources, getExternalFilesDir(null) + "/Logo.png").getBitmap();
            int logoHeight = 50;
            int logoWidth = 50 * logoDrawable.getWidth() / logoDrawable.getHeight();
            Bitmap scaledLogo = Bitmap.createScaledBitmap(logoDrawable, 4 * logoWidth, 200, true);
            ByteArrayOutputStream logoStream = new ByteArrayOutputStream();
            scaledLogo.compress(Bitmap.CompressFormat.PNG, 100, logoStream);
            byte[] logoBytes = logoStream.toByteArray();
            String logoBase64 = BaseEncoding.base64().encode(logoBytes);

            scoresBuilder.append("<TABLE BORDER=\"0\">");
            scoresBuilder.append("<TR><TD>");
            scoresBuilder.append("<img src=\"data:image/png;base64," + logoBase64 + "\" width=\"" + logoWidth + "\" height=\"" + logoHeight + "\">" + "</TD>");
            scoresBuilder.append("<TD><I>" + "<FONT SIZE=2>");

            for (String headerLine : headerText.split("#!")) {
                headerLine = headerLine.replace("*!", ",");
                scoresBuilder.append(headerLine + "<BR>");
            }

            scoresBuilder.append("</I></TD></TR>");
            scoresBuilder.append("</TABLE>");
            scoresBuilder.append("<BR><BR>");
        } else {
            if (!headerText.equals("")) {
                for (String headerLine : headerText.split("#!")) {
                    headerLine = headerLine.replace("*!", ",");
                    scoresBuilder.append(headerLine + "<BR>");
                }
                scoresBuilder.append("<BR><BR>");
            }
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String startDate = dateFormat.format(rangeStartMillis);
        String endDate = dateFormat.format(rangeEndMillis);
        String dateRangeText = startDate + " - " + endDate;

        if (dateRangeType.equals("all")) {
            dateRangeText = "";
        }

        scoresBuilder.append("<body style='margin:20;'>" + classNames[currentClass] + "&nbsp" + getString(R.string.assignments) + "&nbsp&nbsp&nbsp&nbsp" + dateRangeText + " <BR><BR>");

        scoresBuilder.append(getStyleSheet());

        if (!isLicensed && !isTrialMode) {
            scoresBuilder.append("<div class = \"watermark\">" + getString(R.string.watermark_text) + "</div>");
        }

        // With weighting on, lists each category's name and weight percent above the grid.
        if (weightingEnabled) {
            scoresBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
            for (int i = 0; i < categoryCount; i++) {
                scoresBuilder.append("<TR><TD><FONT SIZE=1>" + categoryNames[i] + "</TD>" + "<TD><FONT SIZE=1>" + categoryWeights[i] + "%" + "</TD></TR>");
            }
            scoresBuilder.append("</TABLE><BR>");
        }

        scoresBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");

        // blankCells fills the header rows under the left-hand columns: number, name columns and
        // final grade, so 4 cells for names, 3 for IDs and 5 for both. cellWidth is the percent
        // width of each assignment column.
        String blankCells = "";
        int cellWidth = 0;

        if (nameType.equals("name")) {
            scoresBuilder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\" width=\"2%\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\" width=\"10%\"></Th>");
            scoresBuilder.append("<Th BGCOLOR=\"#0F73C6\" width=\"10%\">&nbsp</Th>");
            blankCells = "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th>";
            cellWidth = 9;
        } else if (nameType.equals("id")) {
            scoresBuilder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\" width=\"2%\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\" width=\"10%\">&nbsp</Th>");
            blankCells = "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th>";
            cellWidth = 11;
        } else {
            scoresBuilder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\" width=\"2%\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\" width=\"7%\">&nbsp</Th>");
            scoresBuilder.append("<Th BGCOLOR=\"#0F73C6\" width=\"7%\">&nbsp</Th>");
            scoresBuilder.append("<Th BGCOLOR=\"#0F73C6\" width=\"6%\">&nbsp</Th>");  //ID
            blankCells = "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th>";
            cellWidth = 9;
        }

        scoresBuilder.append("<Th BGCOLOR=\"#0F73C6\" width=\"10%\">&nbsp</Th>");

        // Assignment title row
        for (int i = firstDate; i < stopDate; i++) {
            // Only the last assignment column gets the rounded right corner.
            if (i < stopDate - 1) {
                scoresBuilder.append("<Th BGCOLOR=\"#0F73C6\" width=\"" + cellWidth + "%\" align=\"center\">" + "<FONT COLOR = \"FFFFFF\"><B>" + "&nbsp" + "<FONT SIZE=2>" + assignmentTitles[sortOrder[i]].replace("*!", ",") + "&nbsp</B></Th>");
            } else {  // Last date
                scoresBuilder.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\" width=\"" + cellWidth + "%\" align=\"center\">" + "<FONT COLOR = \"FFFFFF\"><B>" + "&nbsp" + "<FONT SIZE=2>" + assignmentTitles[sortOrder[i]].replace("*!", ",") + "&nbsp</B></Th>");
            }
        }
        scoresBuilder.append("</TR>");

        // Assignment category row
        if (categoryEnabled) {
            scoresBuilder.append("<TR>");
            scoresBuilder.append(blankCells);
            for (int i = firstDate; i < stopDate; i++) {
                scoresBuilder.append("<TD BGCOLOR=\"#0F73C6\" align=\"center\">" + "<FONT COLOR = \"FFFFFF\"><B>" + "&nbsp" + "<FONT SIZE=2>" + assignmentCategories[sortOrder[i]] + "&nbsp</B></TD>");
            }
            scoresBuilder.append("</TR>");
        }

        // Date row
        scoresBuilder.append("<TR>");
        scoresBuilder.append(blankCells);
        for (int i = firstDate; i < stopDate; i++) {
            scoresBuilder.append("<TD BGCOLOR=\"#0F73C6\" align=\"center\">" + "<FONT COLOR = \"FFFFFF\"><B>" + "&nbsp" + "<FONT SIZE=2>" + assignmentDateLabels[sortOrder[i]] + "&nbsp</B></TD>");
        }
        scoresBuilder.append("</TR>");

        // Max points row
        scoresBuilder.append("<TR><Td BGCOLOR=\"#0F73C6\"></td>");

        if (nameType.equals("name")) {  // First and last name columns
            scoresBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + getString(R.string.first_n) + "</Th>");
            scoresBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + getString(R.string.last_n) + "</Th>");
        } else if (nameType.equals("id")) {       // If only student id
            scoresBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + getString(R.string.ID) + "</Th>");
        } else {                                   // If both first/last and ID
            scoresBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + getString(R.string.first_n) + "</Th>");
            scoresBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + getString(R.string.last_n) + "</Th>");
            scoresBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + getString(R.string.ID) + "</Th>");
        }

        scoresBuilder.append("<Th BGCOLOR=\"#0F73C6\" align=\"center\">" + "<FONT COLOR = \"FFFFFF\"><B>" + "&nbsp" + "<FONT SIZE=2>" + getString(R.string.gfinal) + "&nbsp</B></Th>");

        for (int i = firstDate; i < stopDate; i++) {
            scoresBuilder.append("<TD BGCOLOR=\"#0F73C6\" align=\"center\">" + "<FONT COLOR = \"FFFFFF\"><B>" + "&nbsp" + "<FONT SIZE=2>" + assignmentPoints[sortOrder[i]] + " pts" + "&nbsp</B></TD>");
        }
        scoresBuilder.append("</TR>");

        GradeCalculator gradeCalculator = new GradeCalculator();

        for (int i = 0; i < studentCount; i++) {

            String rowColor = "BGCOLOR=\"#F5F5F5\"";

            if (i % 2 != 0) rowColor = "BGCOLOR=\"#EBEBEB\"";

            scoresBuilder.append("<TR " + rowColor + ">");

            scoresBuilder.append("<TD><FONT SIZE=2>" + (i + 1) + ".</TD>");
            if (nameType.equals("name")) {
                scoresBuilder.append("<TD><B><FONT SIZE=2>" + "&nbsp" + studentFirstNames[i] + "&nbsp</B></TD>");
                scoresBuilder.append("<TD><B><FONT SIZE=2>" + "&nbsp" + studentLastNames[i] + "&nbsp</B></TD>");
            } else if (nameType.equals("id")) {
                scoresBuilder.append("<TD><B><FONT SIZE=2>" + "&nbsp" + studentIds[i] + "&nbsp</B></TD>");
            } else {
                scoresBuilder.append("<TD><B><FONT SIZE=2>" + "&nbsp" + studentFirstNames[i] + "&nbsp</B></TD>");
                scoresBuilder.append("<TD><B><FONT SIZE=2>" + "&nbsp" + studentLastNames[i] + "&nbsp</B></TD>");
                scoresBuilder.append("<TD><B><FONT SIZE=2>" + "&nbsp" + studentIds[i] + "&nbsp</B></TD>");
            }

            // Grade percent
            scoresBuilder.append("<TD align=\"center\">" + "<FONT SIZE=2>" + finalGrades[i] + "</TD>");

            for (int j = firstDate; j < stopDate; j++) {
                // The displayed score text and its color both come from GradeCalculator for the
                // raw stored score; the color is masked to RGB and formatted as hex.
                String scoreDisplay = gradeCalculator.getDisplayScore(this, assignmentScores[i][sortOrder[j]], periodKey);
                String scoreHex = String.format("#%06X", (0xFFFFFF & (gradeCalculator.getScoreColor(this, assignmentScores[i][sortOrder[j]], assignmentPoints[sortOrder[j]],
                        periodKey))));

                // A blank display score produces an empty cell with no color.
                if (scoreDisplay.equals("")) {
                    scoresBuilder.append("<TD align=\"center\">" + "<FONT SIZE=2>" + "&nbsp" + "</TD>");  // Blank display score
                } else {
                    scoresBuilder.append("<TD align=\"center\">" + "<FONT SIZE=2" + " FONT COLOR = \"" + scoreHex + "\">" + scoreDisplay + "</TD>");
                }
            }
            scoresBuilder.append("</TR>");
        }
        scoresBuilder.append("</TABLE>");  // Finish student table html
        return scoresBuilder.toString();
    }

    /**
     * Shared CSS for the rounded header corners and the faint centered watermark placed behind the
     * tables.
     */
    public String getStyleSheet() {
        String style = "<style>\n" +
                "th.straight {color: #FFFFFF;}\n" +
                "th.roundRight {border-radius: 0 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                "color: #FFFFFF}\n" +
                "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
                "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
                ".watermark {\n" +
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}" +
                "</style>\n\n";

        return style;
    }

    /**
     * Builds one row per student with the final grade, plus overall and per-category columns when
     * standards are off, then renders and exports the PDF. It expects computeGrades to have run
     * with the same flags.
     */
    public void buildFinalGradesReport() {
        StringBuilder summaryBuilder = new StringBuilder();
        File logoImageFile = new File(getExternalFilesDir(null) + "/Logo.png");
        String headerText = prefs.getString("pdfHeaderText", "");

        if (logoImageFile.exists()) {
            Resources resources = getResources();
            Bitmap logoDrawable = new BitmapDrawable(resources, getExternalFilesDir(null) + "/Logo.png").getBitmap();
            int logoHeight = 50;
            int logoWidth = 50 * logoDrawable.getWidth() / logoDrawable.getHeight();
            Bitmap scaledLogo = Bitmap.createScaledBitmap(logoDrawable, 4 * logoWidth, 200, true);
            ByteArrayOutputStream logoStream = new ByteArrayOutputStream();
            scaledLogo.compress(Bitmap.CompressFormat.PNG, 100, logoStream);
            byte[] logoBytes = logoStream.toByteArray();
            String logoBase64 = BaseEncoding.base64().encode(logoBytes);

            summaryBuilder.append("<TABLE BORDER=\"0\">");
            summaryBuilder.append("<TR><TD>");
            summaryBuilder.append("<img src=\"data:image/png;base64," + logoBase64 + "\" width=\"" + logoWidth + "\" height=\"" + logoHeight + "\">" + "</TD>");
            summaryBuilder.append("<TD><I>" + "<FONT SIZE=3>");

            for (String headerLine : headerText.split("#!")) {
                headerLine = headerLine.replace("*!", ",");
                summaryBuilder.append(headerLine + "<BR>");
            }

            summaryBuilder.append("</I></TD></TR>");
            summaryBuilder.append("</TABLE>");
            summaryBuilder.append("<BR><BR>");
        } else {
            if (!headerText.equals("")) {
                for (String headerLine : headerText.split("#!")) {
                    headerLine = headerLine.replace("*!", ",");
                    summaryBuilder.append(headerLine + "<BR>");
                }
                summaryBuilder.append("<BR><BR>");
            }
        }

        summaryBuilder.append("<body style='margin:20;'>" + classNames[currentClass] + " " + getString(R.string.final_grades) + " <BR><BR>");

        summaryBuilder.append(getStyleSheet());

        if (!isLicensed && !isTrialMode) {
            summaryBuilder.append("<div class = \"watermark\">" + getString(R.string.watermark_text) + "</div>");
        }

        summaryBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");

        summaryBuilder.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");

        if (nameType.equals("name")) {  // First and last name columns
            summaryBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.first_n) + "</Th>");
            summaryBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.last_n) + "</Th>");
        } else if (nameType.equals("id")) {       // If only student id
            summaryBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.ID) + "</Th>");
        } else {                                   // If both first/last and ID
            summaryBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.first_n) + "</Th>");
            summaryBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.last_n) + "</Th>");
            summaryBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.ID) + "</Th>");
        }

        summaryBuilder.append("<Th BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\">" + "<B>" + "&nbsp" + "<FONT SIZE=3>" + getString(R.string.gfinal) + "&nbsp" + "</B>" + "</Th>");

        // Extra columns only when standards are off
        if (!standardEnabled) {
            if (!weightingEnabled) {
                // When category columns follow, the overall column is not the last one and does
                // not get the rounded corner.
                if (categoryEnabled) {
                    summaryBuilder.append("<Th BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\">" + "<B>" + "&nbsp" + "<FONT SIZE=3>" + getString(R.string.overall) + "&nbsp" + "</B>" + "</Th>");
                } else {
                    summaryBuilder.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\">" + "<B>" + "&nbsp" + "<FONT SIZE=3>" + getString(R.string.overall) + "&nbsp" + "</B>" + "</Th>");
                }
            }

            if (categoryEnabled) {
                // Category name columns
                for (int i = 0; i < categoryCount; i++) {
                    // Empty categories and the no-category label are skipped. The rounded corner
                    // goes to the category at the last position, so it appears only when that
                    // category is shown.
                    if (!categoryNames[i].equals("") && !categoryNames[i].equals(getString(R.string.no_category))) {
                        if (i == categoryCount - 1) {
                            summaryBuilder.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\">" + "<B>" + "&nbsp" + "<FONT SIZE=3>" + categoryNames[i] + "&nbsp" + "</B>" + "</Th>");
                        } else {
                            summaryBuilder.append("<Th BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\">" + "<B>" + "&nbsp" + "<FONT SIZE=3>" + categoryNames[i] + "&nbsp" + "</B>" + "</Th>");
                        }
                    }
                }
            }
        }
        summaryBuilder.append("</TR>");

        for (int i = 0; i < studentCount; i++) {

            String rowColor = "BGCOLOR=\"#F5F5F5\"";

            if (i % 2 != 0) rowColor = "BGCOLOR=\"#EBEBEB\"";

            summaryBuilder.append("<TR " + rowColor + ">");

            summaryBuilder.append("<TD><FONT SIZE=3>" + (i + 1) + ".</TD>");

            if (nameType.equals("name")) {
                summaryBuilder.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentFirstNames[i] + "&nbsp</B></TD>");
                summaryBuilder.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentLastNames[i] + "&nbsp</B></TD>");
            } else if (nameType.equals("id")) {
                summaryBuilder.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentIds[i] + "&nbsp</B></TD>");
            } else {
                summaryBuilder.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentFirstNames[i] + "&nbsp</B></TD>");
                summaryBuilder.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentLastNames[i] + "&nbsp</B></TD>");
                summaryBuilder.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentIds[i] + "&nbsp</B></TD>");
            }

            summaryBuilder.append("<TD align=\"center\">" + "<FONT SIZE=3>" + "&nbsp" + finalGrades[i] + "&nbsp" + "</TD>");

            if (!standardEnabled) {
                if (!weightingEnabled) {
                    summaryBuilder.append("<TD align=\"center\">" + "<FONT SIZE=3>" + "&nbsp" + altGrades[i] + "&nbsp" + "</TD>");
                }
                if (categoryEnabled) {
                    for (int j = 0; j < categoryCount; j++) {
                        // Uses the same skip rule as the header, so data cells line up with the
                        // category columns.
                        if (!categoryNames[j].equals("") && !categoryNames[j].equals(getString(R.string.no_category))) {
                            summaryBuilder.append("<TD align=\"center\">" + "<FONT SIZE=3>" + categoryPercents[i][j] + "</TD>");
                        }
                    }
                }
            }
            summaryBuilder.append("</TR>");
        }
        summaryBuilder.append("</TABLE>");  // Finish student table html

        String summaryHtml = summaryBuilder.toString();

        // Render pdf file
        File pdfFile = new File(getExternalFilesDir(null) + "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Final_Grades.pdf");
        if (pdfFile.exists()) {
            pdfFile.delete();
        }
        WebView summaryWebView = new WebView(PDFTextReports.this);

        summaryWebView.layout(0, 0, 1000, 1400);
        summaryWebView.getSettings().setLoadWithOverviewMode(true);
        summaryWebView.getSettings().setUseWideViewPort(true);
        summaryWebView.loadDataWithBaseURL(null, summaryHtml, "text/html", "utf-8", null);

        final File finalPdfFile = pdfFile;
        summaryWebView.setPictureListener(new WebView.PictureListener() {
            public boolean scaled = false;

            @Override
            public void onNewPicture(WebView view, Picture arg1) {
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {

                    // Scale webview if content height exceeds view height
                    if (view.getContentHeight() > 1400 && !scaled) {
                        scaled = true;

                        double webViewScaleAdjust = (double) (140000 / view.getContentHeight() - 1);
                        view.setInitialScale((int) webViewScaleAdjust);
                        view.getSettings().setLoadWithOverviewMode(false);
                        view.getSettings().setUseWideViewPort(false);
                        view.invalidate();
                    } else {
                        view.setPictureListener(null);

                        PdfExporter.export(PDFTextReports.this, summaryWebView, getExternalFilesDir(null),
                                "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Final_Grades.pdf", false, new PdfExporter.ExportCallback() {
                                    @Override
                                    public void onSuccess(String filePath) {
                                        Uri uri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", finalPdfFile);

                                        checkDocsApp();

                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(uri, "application/pdf");

                                        if (hasDocsApp) {
                                            intent.setPackage("com.google.android.apps.docs");
                                        }
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * Builds one page per student from buildStudentNotesHtml, with a page break between students,
     * then renders off-screen and exports through NotesPdfPictureListener.
     */
    public void buildStudentNotesReport() {
        File notesFile = new File(getExternalFilesDir(null) + "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Student_Notes.pdf");

        if (notesFile.exists()) {
            notesFile.delete();
        }

        // Build combined html for all students
        String notesHtml = "";

        for (int i = 0; i < studentCount; i++) {
            notesHtml = notesHtml + buildStudentNotesHtml(i);

            // If not the last page, add page break
            if (i < studentCount - 1) {
                notesHtml = notesHtml + "<P style=\"page-break-before: always\">";
            }
        }

        // Load html into temporary webview
        WebView noteWebView = new WebView(this);
        noteWebView.getSettings().setLoadWithOverviewMode(true);
        noteWebView.getSettings().setUseWideViewPort(true);
        noteWebView.loadDataWithBaseURL(null, notesHtml, "text/html", "utf-8", null);

        noteWebView.layout(0, 0, 1000, 1400);

        noteWebView.setPictureListener(new NotesPdfPictureListener(this, noteWebView, notesFile));
    }

    /**
     * Builds one student's notes page: header, a table of their in-range notes with day labels, or
     * the student's name followed by a no-records message when none fall in the range.
     */
    public String buildStudentNotesHtml(int student) {
        StringBuilder notesBuilder = new StringBuilder();

        File logoImageFile = new File(getExternalFilesDir(null) + "/Logo.png");
        String headerText = prefs.getString("pdfHeaderText", "");

        if (logoImageFile.exists()) {
            Resources resources = getResources();
            Bitmap logoDrawable = new BitmapDrawable(resources, getExternalFilesDir(null) + "/Logo.png").getBitmap();
            int logoHeight = 50;
            int logoWidth = 50 * logoDrawable.getWidth() / logoDrawable.getHeight();
            Bitmap scaledLogo = Bitmap.createScaledBitmap(logoDrawable, 4 * logoWidth, 200, true);
            ByteArrayOutputStream logoStream = new ByteArrayOutputStream();
            scaledLogo.compress(Bitmap.CompressFormat.PNG, 100, logoStream);
            byte[] logoBytes = logoStream.toByteArray();
            String logoBase64 = BaseEncoding.base64().encode(logoBytes);

            notesBuilder.append("<TABLE BORDER=\"0\">");
            notesBuilder.append("<TR><TD>");
            notesBuilder.append("<img src=\"data:image/png;base64," + logoBase64 + "\" width=\"" + logoWidth + "\" height=\"" + logoHeight + "\">" + "</TD>");
            notesBuilder.append("<TD><I>" + "<FONT SIZE=2>");

            for (String headerLine : headerText.split("#!")) {
                headerLine = headerLine.replace("*!", ",");
                notesBuilder.append(headerLine + "<BR>");
            }

            notesBuilder.append("</I></TD></TR>");
            notesBuilder.append("</TABLE>");
            notesBuilder.append("<BR><BR>");
        } else {
            if (!headerText.equals("")) {
                for (String headerLine : headerText.split("#!")) {
                    headerLine = headerLine.replace("*!", ",");
                    notesBuilder.append(headerLine + "<BR>");
                }
                notesBuilder.append("<BR><BR>");
            }
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String startDate = dateFormat.format(rangeStartMillis);
        String endDate = dateFormat.format(rangeEndMillis);
        String dateRangeText = startDate + " - " + endDate;

        if (dateRangeType.equals("all")) {
            dateRangeText = "";
        }

        notesBuilder.append("<body style='margin:20;'>" + classNames[currentClass] + "&nbsp" + getString(R.string.student_notes) + "&nbsp&nbsp&nbsp&nbsp" + dateRangeText + "<BR><BR>");

        notesBuilder.append(getStyleSheet());

        if (!isLicensed && !isTrialMode) {
            notesBuilder.append("<div class = \"watermark\">" + getString(R.string.watermark_text) + "</div>");
        }

        // Counts in-range notes first, so a student with none gets the message instead of an empty
        // table.
        int withinDateCount = 0;
        for (int i = 0; i < noteCounts[student]; i++) {
            if (!dateRangeType.equals("all")) {
                if (noteMillis[student][i] < rangeStartMillis || noteMillis[student][i] > rangeEndMillis) {
                    continue;
                }
            }
            withinDateCount++;
        }

        if (withinDateCount != 0) {
            notesBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\" >");

            notesBuilder.append("<th class=\"roundLR\" BGCOLOR=\"#0F73C6\" colspan=\"2\">" + "<FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=2>");

            if (nameType.equals("name")) {
                notesBuilder.append(studentFirstNames[student] + " " + studentLastNames[student]);
            } else if (nameType.equals("id")) {       // If only student id
                notesBuilder.append(studentIds[student]);
            } else {                                   // If both first/last and ID
                notesBuilder.append(studentFirstNames[student] + " " + studentLastNames[student] + " " + studentIds[student]);
            }
            notesBuilder.append("</TH>");

            // Stripes alternate over the notes shown, not over all the student's notes.
            int outputRow = 0;

            for (int i = 0; i < noteCounts[student]; i++) {
                if (!dateRangeType.equals("all")) {
                    if (noteMillis[student][i] < rangeStartMillis || noteMillis[student][i] > rangeEndMillis) {
                        continue;
                    }
                }

                String rowColor = "BGCOLOR=\"#F5F5F5\"";

                if (outputRow % 2 != 0) {
                    rowColor = "BGCOLOR=\"#EBEBEB\"";
                }

                notesBuilder.append("<TR " + rowColor + ">");

                notesBuilder.append("<TD><B><FONT SIZE=2>" + noteDateLabels[student][i] + "</B></TD>");
                notesBuilder.append("<TD><FONT SIZE=2>" + noteTexts[student][i] + "</TD></TR>");

                outputRow++;
            }
            notesBuilder.append("</TABLE></BR>");
        } else {
            if (nameType.equals("name")) {  // First and last name
                notesBuilder.append(studentFirstNames[student] + " " + studentLastNames[student]);
            } else if (nameType.equals("id")) {       // If only student id
                notesBuilder.append(studentIds[student]);
            } else {  // If both first/last and ID
                notesBuilder.append(studentFirstNames[student] + " " + studentLastNames[student] + " " + studentIds[student]);
            }

            notesBuilder.append("<br><br>");
            notesBuilder.append(getString(R.string.the_student_has_no_records_for_the_selected_period));
        }

        return notesBuilder.toString();
    }

    /**
     * Sorts students by birthday month and then day, with students who have no birthday at the
     * end, and emits one row each with the date as "d MMM yyyy". It then renders, shrinks if
     * needed and exports the PDF.
     */
    public void buildBirthdaysReport() {
        File pdfFile = new File(getExternalFilesDir(null) + "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Birthdays.pdf");

        int nullCounts = 0;
        // Stored birthdays use the form yyyy-MM-dd.
        DateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd");
        int[] isortOrder = new int[studentCount];
        Date[] parsedDates = new Date[studentCount];

        for (int i = 0; i < studentCount; i++) {  // Get parsed dates
            isortOrder[i] = i;  // Set sort order

            if (!birthDates[i].equals("")) {
                try {
                    parsedDates[i] = inputFormatter.parse(birthDates[i]);
                    // nullCounts counts the birthdays that parsed, and it bounds the two sorts
                    // below.
                    nullCounts++;
                } catch (Exception ex1) {
                    try {
                        parsedDates[i] = inputFormatter.parse("2000-12-31");
                    } catch (Exception ex2) {
                    }
                }
            }
        }

        // Move students without a birthday to the end
        boolean swapMade;
        // Swaps each empty birthday with a following non-empty one until no swaps remain, which
        // moves students without a birthday to the end and keeps the order of the rest.
        do {
            swapMade = false;

            for (int i = 0; i < studentCount - 1; i++) {
                if (birthDates[isortOrder[i]].equals("")) {
                    if (!birthDates[isortOrder[i + 1]].equals("")) {
                        int temp = isortOrder[i + 1];
                        isortOrder[i + 1] = isortOrder[i];
                        isortOrder[i] = temp;
                        swapMade = true;
                    }
                }
            }
        } while (swapMade);

        // Resort by day
        if (nullCounts > 0) {
            do {
                int i = 0;
                swapMade = false;
                for (i = 0; i < nullCounts - 1; i++) {
                    Calendar c1 = Calendar.getInstance();
                    c1.setTime(parsedDates[isortOrder[i]]);
                    Calendar c2 = Calendar.getInstance();
                    c2.setTime(parsedDates[isortOrder[i + 1]]);
                    if (c1.get(Calendar.DAY_OF_MONTH) > c2.get(Calendar.DAY_OF_MONTH)) {
                        int temp = isortOrder[i + 1];
                        isortOrder[i + 1] = isortOrder[i];
                        isortOrder[i] = temp;
                        swapMade = true;
                    }
                }
            } while (swapMade);

            // Resort by month
            do {
                int i = 0;
                swapMade = false;
                for (i = 0; i < nullCounts - 1; i++) {
                    Calendar c1 = Calendar.getInstance();
                    c1.setTime(parsedDates[isortOrder[i]]);
                    Calendar c2 = Calendar.getInstance();
                    c2.setTime(parsedDates[isortOrder[i + 1]]);
                    if (c1.get(Calendar.MONTH) > c2.get(Calendar.MONTH)) {
                        int temp = isortOrder[i + 1];
                        isortOrder[i + 1] = isortOrder[i];
                        isortOrder[i] = temp;
                        swapMade = true;
                    }
                }
            } while (swapMade);
        }

        // Continue report creation
        StringBuilder summaryBuilder = new StringBuilder();
        File logoImageFile = new File(getExternalFilesDir(null) + "/Logo.png");
        String pdfHeaderText = prefs.getString("pdfHeaderText", "");

        if (logoImageFile.exists()) {
            Resources resources = getResources();
            Bitmap logoDrawable = new BitmapDrawable(resources, getExternalFilesDir(null) + "/Logo.png").getBitmap();
            int logoHeight = 50;
            int logoWidth = 50 * logoDrawable.getWidth() / logoDrawable.getHeight();
            Bitmap scaledLogo = Bitmap.createScaledBitmap(logoDrawable, 4 * logoWidth, 200, true);

            ByteArrayOutputStream logoStream = new ByteArrayOutputStream();
            scaledLogo.compress(Bitmap.CompressFormat.PNG, 100, logoStream);
            byte[] logoBytes = logoStream.toByteArray();
            String logoBase64 = BaseEncoding.base64().encode(logoBytes);

            summaryBuilder.append("<TABLE BORDER=\"0\">");
            summaryBuilder.append("<TR><TD>");
            summaryBuilder.append("<img src=\"data:image/png;base64," + logoBase64 + "\" width=\"" + logoWidth + "\" height=\"" + logoHeight + "\">" + "</TD>");
            summaryBuilder.append("<TD><I>" + "<FONT SIZE=3>");

            for (String headerLine : pdfHeaderText.split("#!")) {
                headerLine = headerLine.replace("*!", ",");
                summaryBuilder.append(headerLine + "<BR>");
            }

            summaryBuilder.append("</I></TD></TR>");
            summaryBuilder.append("</TABLE>");
            summaryBuilder.append("<BR><BR>");
        } else {
            if (!pdfHeaderText.equals("")) {
                for (String headerLine : pdfHeaderText.split("#!")) {
                    headerLine = headerLine.replace("*!", ",");
                    summaryBuilder.append(headerLine + "<BR>");
                }
                summaryBuilder.append("<BR><BR>");
            }
        }

        SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String startDate = dateFormatter.format(rangeStartMillis);
        String endDate = dateFormatter.format(rangeEndMillis);
        String dateRangeText = startDate + " - " + endDate;

        if (dateRangeType.equals("all")) {
            dateRangeText = "";
        }

        summaryBuilder.append("<body style='margin:20;'>" + classNames[currentClass] + "&nbsp" + getString(R.string.birthdays) + "&nbsp&nbsp&nbsp&nbsp"
                + dateRangeText + "<BR><BR>");

        summaryBuilder.append(getStyleSheet());

        if (!isLicensed && !isTrialMode) {
            summaryBuilder.append("<div class = \"watermark\">" + getString(R.string.watermark_text) + "</div>");
        }

        summaryBuilder.append("<TABLE BORDER=\"0\" cellpadding==\"2\" style=\"border-collapse:collapse;\">");

        summaryBuilder.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        if (nameType.equals("name")) {  // First and last name columns
            summaryBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.first_n) + "</Th>");
            summaryBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.last_n) + "</Th>");
        } else if (nameType.equals("id")) {
            summaryBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.ID) + "</Th>");
        } else {
            summaryBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.first_n) + "</Th>");
            summaryBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.last_n) + "</Th>");
            summaryBuilder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.ID) + "</Th>");
        }

        summaryBuilder.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B>&nbsp<FONT SIZE=3>" + getString(R.string.birthdays) + "&nbsp</B></TD>");
        summaryBuilder.append("</TR>");

        for (int i = 0; i < studentCount; i++) {

            // Set row odd or even background color
            String rowColor = "BGCOLOR=\"#F5F5F5\"";

            if (i % 2 != 0) {
                rowColor = "BGCOLOR=\"#EBEBEB\"";
            }

            summaryBuilder.append("<TR " + rowColor + ">");
            summaryBuilder.append("<TD><FONT SIZE=3>" + (i + 1) + ".</TD>");

            if (nameType.equals("name")) {
                summaryBuilder.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentFirstNames[isortOrder[i]] + "&nbsp</B></TD>");
                summaryBuilder.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentLastNames[isortOrder[i]] + "&nbsp</B></TD>");
            } else if (nameType.equals("id")) {
                summaryBuilder.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentIds[isortOrder[i]] + "&nbsp</B></TD>");
            } else {
                summaryBuilder.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentFirstNames[isortOrder[i]] + "&nbsp</B></TD>");
                summaryBuilder.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentLastNames[isortOrder[i]] + "&nbsp</B></TD>");
                summaryBuilder.append("<TD><B><FONT SIZE=3>" + "&nbsp" + studentIds[isortOrder[i]] + "&nbsp</B></TD>");
            }

            // An empty birthday, or one that fails to parse, leaves the cell blank.
            if (birthDates[isortOrder[i]].equals("")) {
                summaryBuilder.append("<TD>");
            } else {
                try {
                    Date outputDate = inputFormatter.parse(birthDates[isortOrder[i]]);
                    SimpleDateFormat outputFormatter = new SimpleDateFormat("d MMM yyyy");
                    String outputString = outputFormatter.format(outputDate);
                    summaryBuilder.append("<TD>&nbsp" + "&nbsp" + "&nbsp" + outputString);
                } catch (Exception ex) {
                    summaryBuilder.append("<TD>");
                }
            }
            summaryBuilder.append("</TD></TR>");
        }

        summaryBuilder.append("</TABLE>");

        String summaryHtml = summaryBuilder.toString();

        WebView summaryWebView = new WebView(PDFTextReports.this);

        summaryWebView.layout(0, 0, 1000, 1400);
        summaryWebView.getSettings().setLoadWithOverviewMode(true);
        summaryWebView.getSettings().setUseWideViewPort(true);
        summaryWebView.loadDataWithBaseURL(null, summaryHtml, "text/html", "utf-8", null);

        final File pdfFileLocal = pdfFile;

        summaryWebView.setPictureListener(new WebView.PictureListener() {
            public boolean scaled = false;

            @Override
            public void onNewPicture(WebView view, Picture arg1) {
                if (view.getProgress() != 100 || view.getContentHeight() <= 0) {
                    return;
                }

                if (view.getContentHeight() > 1400 && !scaled) {
                    double webViewAdjust = (double) (1400 * 100 / view.getContentHeight() - 1);
                    view.setInitialScale((int) webViewAdjust);
                    view.getSettings().setLoadWithOverviewMode(false);
                    view.getSettings().setUseWideViewPort(false);
                    view.invalidate();
                    scaled = true;
                } else {
                    view.setPictureListener(null);

                    PdfExporter.export(PDFTextReports.this, summaryWebView, getExternalFilesDir(null),
                            "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Birthdays.pdf", false, new PdfExporter.ExportCallback() {
                                @Override
                                public void onSuccess(String filePath) {
                                    Uri uri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", pdfFileLocal);

                                    checkDocsApp();

                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(uri, "application/pdf");

                                    if (hasDocsApp) {
                                        intent.setPackage("com.google.android.apps.docs");
                                    }
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(intent);
                                }

                                @Override
                                public void onFailure() {

                                }
                            });
                }
            }
        });
    }

    /**
     * Same one-time shrink and export as PdfPictureListener, but it writes the student notes PDF.
     */
    public class NotesPdfPictureListener implements WebView.PictureListener {

        File pdfFile;
        WebView webView;

        NotesPdfPictureListener(Context context, WebView pictureView, File file) {
            webView = pictureView;
            pdfFile = file;
        }

        public boolean scaled = false;

        public void onNewPicture(WebView view, Picture picture) {

            if (view.getProgress() != 100 || view.getContentHeight() <= 0) {
                return;
            }

            if (view.getContentHeight() > 1400 && !scaled) {
                scaled = true;

                // Content 2800 px high gives 140000 / 2800 - 1 = 49 percent, so the page fits the
                // 1400 px height.
                double webViewScaleAdjust = (double) (140000 / view.getContentHeight() - 1);
                view.invalidate();
                view.setInitialScale((int) webViewScaleAdjust);
                view.getSettings().setLoadWithOverviewMode(false);
                view.getSettings().setUseWideViewPort(false);
            } else {
                // The listener is removed before exporting, so later redraws do not export the
                // notes file again.
                view.setPictureListener(null);

                PdfExporter.export(PDFTextReports.this, webView, getExternalFilesDir(null),
                        "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Student_Notes.pdf", false, new PdfExporter.ExportCallback() {
                            @Override
                            public void onSuccess(String filePath) {

                                Uri uri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", pdfFile);

                                checkDocsApp();

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "application/pdf");

                                if (hasDocsApp) {
                                    intent.setPackage("com.google.android.apps.docs");
                                }
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
            }
        }
    }
}
