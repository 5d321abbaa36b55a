/*
 * Shows a teacher's attendance, assignment-average and grade-distribution charts for one class or
 * for every visible class of the current year and term, and exports the chart on screen as a PDF.
 * onCreate reads the launch extras and the "UserDB" preferences (attendance symbols and colors,
 * grade ranges, class names), builds the header with its mode and scope toggles, and calls
 * refreshChart. refreshChart picks one of five build methods from chartMode and showSingleClass.
 * Each build method loads the roster, attendance or assignments into shared fixed-size arrays,
 * keyed by year*10000 + term*100 + class, and then replaces the views in chartContainer. exportPdf
 * captures that container and writes the PDF either directly or through a WebView.
 */
package com.apps.ips.teacheraidepro3;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.navigation.NavigationBarView;
import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import app.backup.GradeCalculator;
import app.backup.SeatingChartRenderer;

/**
 * Activity that holds all chart state in public fields; the loaders overwrite these fields, and
 * the count and build methods read them right after, so whichever class was loaded last is the one
 * the arrays describe.
 */
public class Charts extends AppCompatActivity {
    /**
     * Both header rows are built in onCreate and shown or hidden by the mode and scope listeners
     * and by onStart.
     */
    public LinearLayout toggleRow;                     // Mode toggle at the top
    public LinearLayout classToggleRow;                // Scope toggle for Attendance and Grades
    public MaterialButtonToggleGroup modeToggle;
    public MaterialButtonToggleGroup scopeToggle;
    public BottomNavigationView bottomNav;
    public boolean showSingleClass;
    public TextView classNameView;
    public ImageView lockIcon;
    public ScrollView chartScroll;
    /**
     * spacing is 5 dp in pixels; screenWidth and screenHeight are raw display pixels;
     * screenWidthDp is the width divided by scale, and the layout size breakpoints compare against
     * it.
     */
    public int spacing, screenWidth, screenHeight, screenWidthDp;
    public LinearLayout chartContainer;
    /**
     * Only hasPremiumAccess has an initializer, but onCreate assigns both flags from the
     * application object before any code reads them.
     */
    public boolean hasBasicAccess, hasPremiumAccess = false;
    public float scale;
    /**
     * The max* values are fixed capacities, and the constructor sizes the arrays from them;
     * studentCount, dateCount and assignmentCount are set by the loaders from the stored lists and
     * must stay within those capacities.
     */
    public int currentClass, classKey, currentYear, currentTerm, visibleClassCount, maxStudents = 200, maxItems = 200, maxAssignments = 200, maxClassNames = 20, studentCount, dateCount, assignmentCount;
    public SharedPreferences prefs;
    public float[] classAverages;
    /**
     * chartMode holds "Attendance", "Assignments" or "Grades"; refreshChart, exportPdf and onStart
     * compare it by string equality, so a null mode fails on the first comparison.
     */
    public String deviceType, market = "", decimalSeparator, classNames[] = new String[maxClassNames], chartMode;
    /**
     * The four student arrays are parallel and indexed by roster position; first, middle and last
     * name are concatenated to build each student's preference key suffix.
     */
    public String[] studentFirstNames = new String[maxStudents], studentLastNames = new String[maxStudents], studentMiddleNames = new String[maxStudents], studentIds = new String[maxStudents], attendanceCodes, attendanceLabels, assignmentNames;
    /**
     * attendanceValues[student][date] holds the raw attendance code loaded for the current class,
     * or "" when no code is stored for that date.
     */
    public String[][] attendanceValues;
    /**
     * Despite its name, each cell receives the display label (attendanceLabels entry) of the code
     * it matches, not a color value.
     */
    public String[][] attendanceColors;
    public long[] dateMillis = new long[maxItems];
    public int[] attendanceColorInts, gradeRangeValues, gradeRangeColorInts, histogramColorInts, histogramThresholds;
    /**
     * attendanceCounts[date][code] counts students per attendance code for each date of the single
     * class; the code column follows attendanceCodes order.
     */
    public int[][] attendanceCounts;
    /**
     * classAttendanceCounts[class][code] counts every mark of a class over all its dates, for the
     * all-classes attendance chart.
     */
    public int[][] classAttendanceCounts;
    /**
     * Ten 10-point buckets: index 0 counts grades 0 to below 10, and index 9 counts 90 and above.
     */
    public int[] gradeHistogram;
    public long[] assignmentDates;
    public String[] assignmentCategories;
    /**
     * assignmentScores[student][assignment] holds raw score strings in load order, not in
     * sortOrder order.
     */
    public String[][] assignmentScores;
    public boolean standardEnabled, categoryEnabled, weightingEnabled;
    public WebView exportWebView;
    /**
     * sortOrder[position] gives the assignment index to show at that position; the arrays it
     * indexes are never reordered.
     */
    public int[] sortOrder;
    /**
     * 0 is the value of Context.MODE_PRIVATE, used when opening the preferences.
     */
    public int privateMode = 0;
    /**
     * googleDocsInstalled is recomputed by checkDocsInstalled before each PDF viewer launch.
     */
    public boolean googleDocsInstalled, docsChecked;
    public String[] gradeLabels;
    public int[] standardValues;

    /**
     * Static accessors used from the anonymous listeners to read and write chartMode on the
     * activity.
     */
    public static String getMode(Charts cs) {
        return cs.chartMode;
    }

    public static void setMode(Charts cs, String classStr) {
        cs.chartMode = classStr;
    }

    /**
     * Field initializers run before this body, so maxItems, maxStudents and the other limits
     * already hold 200 or 20 when the arrays are sized.
     */
    public Charts() {
        standardValues = new int[5];
        sortOrder = new int[maxItems];
        attendanceCounts = new int[maxItems][12];
        attendanceValues = new String[maxStudents][maxItems];
        classAttendanceCounts = new int[maxClassNames][12];
        assignmentScores = new String[maxStudents][maxAssignments];
        attendanceColors = new String[maxStudents][maxItems];
        attendanceColorInts = new int[12];
        // The order of these twelve codes fixes the column meaning of attendanceCounts,
        // classAttendanceCounts, attendanceLabels and attendanceColorInts; reordering one without
        // the others mismatches counts, labels and colors.
        attendanceCodes = new String[]{"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
        attendanceLabels = new String[12];
        gradeLabels = new String[5];
        assignmentNames = new String[maxAssignments];
        classAverages = new float[maxAssignments];
        gradeHistogram = new int[10];
        gradeRangeColorInts = new int[5];
        histogramColorInts = new int[5];
        histogramThresholds = new int[4];
        gradeRangeValues = new int[5];
        assignmentDates = new long[maxAssignments];
        assignmentCategories = new String[maxAssignments];
    }

    /**
     * Builds the whole screen once: reads launch state, loads settings, creates the header rows
     * and scroll container, and draws the first chart; onStart later syncs the toggles to the
     * restored mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("TAPRO33", "onCreate");
        // The application object must be a GlobalVar; the cast throws otherwise.
        GlobalVar myGlobalVar = (GlobalVar) getApplicationContext();
        hasPremiumAccess = myGlobalVar.hasPremiumAccess();
        hasBasicAccess = myGlobalVar.hasBasicAccess();
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        prefs = getSharedPreferences("UserDB", privateMode);
        // The launching intent must carry these extras; without any, extras2 is null and the first
        // getInt throws.
        Bundle extras2 = getIntent().getExtras();
        currentYear = extras2.getInt("currentYear");
        currentTerm = extras2.getInt("currentTerm");
        deviceType = extras2.getString("deviceType");
        scale = extras2.getFloat("scale");
        market = extras2.getString("market");

        // After recreation the saved class, mode and scope win over the intent, so rotating the
        // device keeps the user's last choice.
        if (savedInstanceState != null) {   // recreated activity
            currentClass = savedInstanceState.getInt("currentClassInt");
            chartMode = savedInstanceState.getString("mode");     // restore the mode
            showSingleClass = savedInstanceState.getBoolean("showSingleClass");
            Log.e("TAPRO33", "mode restored: " + chartMode);
        } else {                                    // first entry
            currentClass = extras2.getInt("currentClass");
            chartMode = extras2.getString("mode");        // get the mode from the intent
            showSingleClass = true;                 // default scope = single class
            Log.e("TAPRO33", "mode original: " + chartMode);
        }
        visibleClassCount = prefs.getInt("visibleClasses", 10);
        // Without any subscription the screen is pinned to term 0 and class 0, and the class
        // picker later shows the subscription dialog instead of the list.
        if ((!hasBasicAccess) && (!hasPremiumAccess)) {
            currentTerm = 0;
            currentClass = 0;
        }
        // Packs the three numbers into one key; e.g. year 3, term 1, class 4 gives 30104. Term and
        // class must stay below 100 or their digits would overlap.
        classKey = currentYear * 10000 + currentTerm * 100 + currentClass;   //  year + term + class#
        spacing = (int) (5 * scale);
        // Only devices reported as "ltablet" or "mtablet" may rotate; the others are held in
        // portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Needs prefs, which was opened just above, to read the histogram colors and thresholds.
        loadGradeRanges();
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.getDefault());
        // A stored separator overrides the locale's; formatPercent treats any value other than "."
        // as a comma.
        decimalSeparator = prefs.getString("dseparator", "" + dfs.getDecimalSeparator());
        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // E.g. a 1080-pixel-wide display with scale 2.75 gives 392 dp, which selects the phone
        // sizes in the layout branches below.
        screenWidthDp = (int) (((float) screenWidth) / scale);
        setContentView(R.layout.charts);
        LinearLayout screenLayout = findViewById(R.id.screenLayout);
        screenLayout.setOrientation(LinearLayout.VERTICAL);
        screenLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background));

        // On phones the bottom navigation switches mode; onStart hides it on screens of 600 dp or
        // wider, where modeToggle is used instead.
        bottomNav = findViewById(R.id.bottomNavigationView);
        bottomNav.setElevation(20f);
        bottomNav.setBackgroundColor(ContextCompat.getColor(this, R.color.settingsHeader));
        bottomNav.inflateMenu(R.menu.charts_bottom_nav);
        bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int itemId = item.getItemId();
                // Attendance and Grades show the scope row only for subscribers, and the class
                // name only in single-class scope, since the all-classes charts are not tied to
                // one class.
                if (itemId == R.id.action_attendance) {
                    setMode(Charts.this, "Attendance");
                    Log.e("TAPRO33", "set Mode: " + getMode(Charts.this));
                    if (hasBasicAccess || hasPremiumAccess)
                        classToggleRow.setVisibility(View.VISIBLE);
                    if (showSingleClass)
                        classNameView.setVisibility(View.VISIBLE);
                    else
                        classNameView.setVisibility(View.INVISIBLE);
                    refreshChart();
                    return true;
                }
                if (itemId == R.id.action_assignments) {
                    setMode(Charts.this, "Assignments");
                    Log.e("TAPRO33", "set Mode: " + getMode(Charts.this));
                    // Assignments drop the scope row but keep the class name, because the
                    // assignment chart always draws currentClass.
                    classToggleRow.setVisibility(View.INVISIBLE);  // assignment chart has no scope toggle
                    classNameView.setVisibility(View.VISIBLE);
                    refreshChart();
                    return true;
                }
                if (itemId == R.id.action_grades) {
                    setMode(Charts.this, "Grades");
                    Log.e("TAPRO33", "set Mode: " + getMode(Charts.this));
                    if (hasBasicAccess || hasPremiumAccess)
                        classToggleRow.setVisibility(View.VISIBLE);
                    if (showSingleClass)
                        classNameView.setVisibility(View.VISIBLE);
                    else
                        classNameView.setVisibility(View.INVISIBLE);
                    refreshChart();
                    return true;
                }
                // Returning false leaves any unknown item unselected.
                return false;
            }});

        // build the mode toggle row
        toggleRow = new LinearLayout(this);
        toggleRow.setOrientation(LinearLayout.HORIZONTAL);
        toggleRow.setGravity(Gravity.CENTER);
        toggleRow.setPadding(spacing, spacing, spacing, spacing);
        // Tablet-only mode selector; with single selection and selection required, exactly one of
        // the three buttons stays checked.
        modeToggle = new MaterialButtonToggleGroup(this, null,
                com.google.android.material.R.attr.materialButtonToggleGroupStyle);
        modeToggle.setGravity(Gravity.CENTER);
        modeToggle.setSingleSelection(true);
        modeToggle.setSelectionRequired(true);

        MaterialButton attModeBtn = new MaterialButton(this, null, com.google.android.material.R.attr.materialButtonOutlinedStyle);
        attModeBtn.setText(getString(R.string.att_btn));
        // Ids 1 to 3 are what the listener compares; scopeToggle reuses ids 1 and 2, which works
        // because each listener only sees its own group's buttons.
        attModeBtn.setId(1);
        MaterialButton assgnModeBtn = new MaterialButton(this, null, com.google.android.material.R.attr.materialButtonOutlinedStyle);
        assgnModeBtn.setText(getString(R.string.action_assignments));
        assgnModeBtn.setId(2);
        MaterialButton gradesModeBtn = new MaterialButton(this, null, com.google.android.material.R.attr.materialButtonOutlinedStyle);
        gradesModeBtn.setText(getString(R.string.tab_grades));
        gradesModeBtn.setId(3);
        modeToggle.addView(attModeBtn);
        modeToggle.addView(assgnModeBtn);
        modeToggle.addView(gradesModeBtn);

        // listen to mode toggle-button selections
        modeToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // Unchecking the previous button also fires this listener; only the newly checked
                // button rebuilds the chart.
                if (isChecked) {        // a button was selected (not deselected)
                    if (checkedId == 1) {       // Attendance
                        setMode(Charts.this, "Attendance");
                        if (hasBasicAccess || hasPremiumAccess)
                            classToggleRow.setVisibility(View.VISIBLE);
                        if (showSingleClass)
                            classNameView.setVisibility(View.VISIBLE);
                        else
                            classNameView.setVisibility(View.INVISIBLE);
                        refreshChart();
                    }
                    if (checkedId == 2) {       // Assignments
                        setMode(Charts.this, "Assignments");
                        classToggleRow.setVisibility(View.INVISIBLE);
                        classNameView.setVisibility(View.VISIBLE);
                        refreshChart();
                    }
                    if (checkedId == 3) {       // Grades
                        setMode(Charts.this, "Grades");
                        if (hasBasicAccess || hasPremiumAccess)
                            classToggleRow.setVisibility(View.VISIBLE);
                        if (showSingleClass)
                            classNameView.setVisibility(View.VISIBLE);
                        else
                            classNameView.setVisibility(View.INVISIBLE);
                        refreshChart();
                    }
                }
            }
        });
        toggleRow.addView(modeToggle);

        // add scrollview for the charts to scroll in
        chartScroll = new ScrollView(this);
        // A toolbar made in code becomes the action bar, which gives the up arrow handled in
        // onOptionsItemSelected and the export menu.
        Toolbar toolbar2 = new Toolbar(this);
        setSupportActionBar(toolbar2);
        toolbar2.setBackgroundColor(ContextCompat.getColor(this, R.color.background));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar2.setElevation(10f);
        // use dark status bar icons when not in night mode
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (currentNightMode == Configuration.UI_MODE_NIGHT_NO) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.background));

        // Stored comma lists in this class start with a placeholder element, so entry i of the
        // data is read from index i + 1.
        String[] defaultAttendanceSymbols = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols)).split(",");
        // attendance symbols and the palette their colors are picked from
        int[] defaultReactiveAttendanceColors = new int[]{Color.rgb(177, 65, 67), Color.rgb(255, 122, 122), Color.rgb(233, 30, 99), Color.rgb(255, 87, 34), Color.rgb(255, 152, 0), Color.rgb(255, 193, 7), Color.rgb(205, 220, 57), Color.rgb(139, 195, 74), Color.rgb(61, 142, 37), Color.rgb(0, 150, 136), Color.rgb(0, 188, 212), Color.rgb(0, 169, 244), Color.rgb(33, 150, 243), Color.rgb(98, 123, 169), Color.rgb(156, 39, 176), Color.rgb(103, 58, 183), Color.rgb(140, 140, 140), Color.rgb(80, 80, 80)};
        // E.g. the first default index 8 selects rgb(61, 142, 37) as the color of "P"; an index of
        // 18 or more, or a non-number, throws here.
        String[] defaultColorInts = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,").split(","); // palette indices
        for (int i = 0; i < 12; i++) {
            attendanceLabels[i] = defaultAttendanceSymbols[i + 1];
            attendanceColorInts[i] = defaultReactiveAttendanceColors[Integer.parseInt(defaultColorInts[i])];
        }
        // The standards list comes in groups of three; for group i the label sits at i*3+1 and the
        // number at i*3+3, so with the default group 0 yields "Exceeding" and 100, and group 4
        // yields "" and 0.
        String[] standardValuesStr = prefs.getString("standardValues", " ,Exceeding,E,100,Meeting,M,85,Approaching,A,70,Beginning,B,50,,,0, ").split(",");
        for (int i = 0; i < 5; i++) {
            gradeLabels[i] = standardValuesStr[(i * 3) + 1];
            try {
                standardValues[i] = Integer.parseInt(standardValuesStr[(i * 3) + 3]);
            } catch (NumberFormatException nfe) {
                // A blank or non-numeric standard value becomes 0 instead of stopping the screen.
                standardValues[i] = 0;
            }
        }
        // Four descending thresholds that split averages into five color bands; e.g. the default
        // gives 85, 75, 60 and 50. Here a non-numeric entry throws, unlike the loop above.
        String[] gradeRange = prefs.getString("gradeRangeValues", " ,85,75,60,50, ").split(",");  // Grade range values
        for (int i = 0; i < 4; i++) {
            gradeRangeValues[i] = Integer.parseInt(gradeRange[i + 1]);
        }
        // Colors are stored as signed decimal ARGB integers, so the defaults are built by
        // concatenating the resource colors into the same list shape.
        String[] gradeRangeColor = prefs.getString("gradeRangeColors", " ," + ContextCompat.getColor(this, R.color.Exceeding) + "," + ContextCompat.getColor(this, R.color.Meeting) + "," + ContextCompat.getColor(this, R.color.Approaching) + "," + ContextCompat.getColor(this, R.color.Beginning) + "," + ContextCompat.getColor(this, R.color.Failing) + ", ").split(","); // Grade range colors
        for (int i = 0; i < 5; i++) {
            gradeRangeColorInts[i] = Integer.parseInt(gradeRangeColor[i + 1]);
        }
        // initializes the classNames array
        loadClassNames();

        LinearLayout headerLL = new LinearLayout(this);
        headerLL.setOrientation(LinearLayout.VERTICAL);
        headerLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params2.gravity = Gravity.CENTER;
        params2.weight = 1;

        // ========= scope toggle, visible in Attendance and Grades mode only  ===========
        classToggleRow = new LinearLayout(this);
        // Scope row for single class versus all classes; onCreate hides it for non-subscribers,
        // and onStart sets its selection and visibility.
        classToggleRow.setOrientation(LinearLayout.HORIZONTAL);
        classToggleRow.setGravity(Gravity.CENTER);
        classToggleRow.setPadding(spacing, spacing, spacing, spacing);
        scopeToggle = new MaterialButtonToggleGroup(this, null,
                com.google.android.material.R.attr.materialButtonToggleGroupStyle);
        scopeToggle.setGravity(Gravity.CENTER);
        scopeToggle.setSingleSelection(true);
        scopeToggle.setSelectionRequired(true);
        MaterialButton singleBtn = new MaterialButton(this, null,
                com.google.android.material.R.attr.materialButtonOutlinedStyle);
        singleBtn.setText(getString(R.string.lone));
        singleBtn.setId(1);
        MaterialButton allBtn = new MaterialButton(this, null,
                com.google.android.material.R.attr.materialButtonOutlinedStyle);
        allBtn.setText(getString(R.string.all));
        allBtn.setId(2);
        scopeToggle.addView(singleBtn);
        scopeToggle.addView(allBtn);

        // listen for selections
        scopeToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    // Choosing single scope shows the class name again, since the single-class
                    // charts draw currentClass.
                    if (checkedId == 1) {           // single class
                        showSingleClass = true;
                        classToggleRow.setVisibility(View.VISIBLE);
                        classNameView.setVisibility(View.VISIBLE);
                        refreshChart();
                    }
                    // All-classes scope hides the class name, because those charts list every
                    // visible class; Assignments keeps the row hidden since its chart ignores
                    // scope.
                    if (checkedId == 2) {           // All Classes
                        showSingleClass = false;
                        if (getMode(Charts.this).equals("Assignments")) {  // assignment chart has no scope toggle
                            classToggleRow.setVisibility(View.INVISIBLE);
                        }
                        else
                            classToggleRow.setVisibility(View.VISIBLE);
                        classNameView.setVisibility(View.INVISIBLE);
                        refreshChart();
                    }
                }
            }
        });
        classToggleRow.addView(scopeToggle);
        // ==========end scope toggle block =========================================

        // ============ class name row ==================
        LinearLayout ll2 = new LinearLayout(this);
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        ll2.setGravity(Gravity.CENTER);
        // Side padding narrows the class name row as the screen widens; e.g. at 392 dp on a
        // 1080-pixel screen each side gets 108 pixels.
        if (screenWidthDp < 450) {              // phone size
            ll2.setPadding((screenWidth / 10), 0, (screenWidth / 10), 10);
        } else if (screenWidthDp < 700) {       // tablet size
            ll2.setPadding((screenWidth / 5), 0, (screenWidth / 5), 0);
        } else {
            ll2.setPadding((screenWidth / 4), 0, (screenWidth / 4), 0);
        }
        lockIcon = new ImageView(this);  // this is the lock image for premium features
        lockIcon.setImageResource(R.drawable.lock);
        lockIcon.setColorFilter(ContextCompat.getColor(this, R.color.titleText), PorterDuff.Mode.MULTIPLY);
        // The name view is a fixed 250 dp wide and doubles as the button that opens the class
        // picker.
        int classNameWidth = (int) (250 * scale);
        classNameView = new TextView(this);
        classNameView.setTextSize(18);
        classNameView.setGravity(Gravity.CENTER);
        classNameView.setWidth(classNameWidth);
        // currentClass must be below maxClassNames (20) for this lookup.
        classNameView.setText(classNames[currentClass]);
        classNameView.setTextColor(ContextCompat.getColor(this, R.color.teacherName));
        classNameView.setPadding(spacing + spacing, spacing, spacing, spacing);
        classNameView.setClickable(true);

        // class change using a popup menu
        classNameView.setBackgroundResource(typedValue.resourceId);
        // Non-subscribers get a subscription prompt naming class 1; subscribers get the popup list
        // of visible classes.
        classNameView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!hasBasicAccess && !hasPremiumAccess) {
                    showSubscriptionDialog(getString(R.string.for_this_class) + " " + classNames[0] + ", " + getString(R.string.and_choose_under) + " 1.  " + getString(R.string.class_change));
                } else {
                    showClassList(classNameView);
                }
            }
        });

        // The lock icon is added only for non-subscribers; onStart hides it once a subscription is
        // seen.
        if ((!hasBasicAccess) && (!hasPremiumAccess)) {
            ll2.addView(lockIcon);
        }
        ll2.addView(classNameView);
        // Every build method empties and refills this container, so it holds only the current
        // chart.
        chartContainer = new LinearLayout(this);        // the chart is built inside the container
        chartContainer.setOrientation(LinearLayout.VERTICAL);
        chartContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        chartContainer.setPadding(0, spacing, 0, spacing);
        chartContainer.setClipToPadding(false);
        chartScroll.addView(chartContainer);
        // Views stack top to bottom: toolbar, header (scope row, mode row, class name row), then
        // the scrolling chart.
        screenLayout.addView(toolbar2);
        headerLL.addView(classToggleRow);
        headerLL.addView(toggleRow);
        headerLL.addView(ll2);
        if (!hasBasicAccess && !hasPremiumAccess) {
            classToggleRow.setVisibility(View.INVISIBLE);
        }
        screenLayout.addView(headerLL);
        screenLayout.addView(chartScroll);
        // Draws the first chart; chartMode must already be non-null here from the saved state or
        // the intent.
        refreshChart();
    } // end OnCreate

    // Re-Build the chart in the current mode and scope
    public void refreshChart() {
        // In single scope any mode other than Attendance or Assignments draws the grade chart,
        // while in all-classes scope a mode other than the three names draws nothing.
        if (showSingleClass) {
            if (chartMode.equals("Attendance")) buildAttendanceChart();
            else if (chartMode.equals("Assignments")) buildAssignmentChart();
            else buildGradeChart();
        } else {              // All Classes
            if (chartMode.equals("Attendance")) buildAllClassesAttendanceChart();
            else if (chartMode.equals("Assignments")) buildAssignmentChart();  // assignments ignore scope
            else if (chartMode.equals("Grades")) buildAllClassesGradeChart();
        }
    }

    // toast
    private void showToast(String text) {
        // Long toast used to report export errors.
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Refreshes attendanceCounts from attendanceValues; loadStudents and loadAttendance must run
     * first so that studentCount, dateCount and the values belong to the same class.
     */
    public void countAttendanceTotals() {
        // zero the counts
        for (int j = 0; j < maxItems; j++) {
            // All maxItems rows are cleared, not just dateCount, so no counts remain from a class
            // with more dates.
            for (int i = 0; i < 12; i++) attendanceCounts[j][i] = 0;   // zero the counters
        }
        // tally values
        for (int j = 0; j < dateCount; j++) {
            for (int i = 0; i < studentCount; i++) {
                for (int k = 0; k < 12; k++) {
                    // A value that matches none of the twelve codes, such as "", is not counted;
                    // e.g. 30 students with 27 "P" marks on a date give attendanceCounts[date][0]
                    // = 27.
                    if (attendanceValues[i][j].equals(attendanceCodes[k])) attendanceCounts[j][k]++;
                }
            }
        }
    }

    /** Fills {@code classAverages} with the class statistic at index 3 for every assignment. */
    public void loadClassAverages() {
        // Fills classAverages in load order from element 3 of GradeCalculator's statistics, using
        // the classKey field, which refers to currentClass; loadAssignments must set
        // assignmentCount first, and the chart reads the result through sortOrder.
        GradeCalculator gc = new GradeCalculator();
        for (int i = 0; i < assignmentCount; i++) {
            classAverages[i] = gc.getStatistics(this, i, classKey)[3];
        }
    }

    /** Tallies the 12 attendance-code counts for one class across all of its dates and students. */
    public void countClassAttendance(int classIndex) {
        // Clears and refills row classIndex of classAttendanceCounts from attendanceValues, so the
        // caller must load that class's students and attendance just before calling.
        for (int k = 0; k < visibleClassCount; k++) {
            for (int i = 0; i < 12; i++) classAttendanceCounts[classIndex][i] = 0;
        }
        for (int j = 0; j < dateCount; j++) {
            for (int i = 0; i < studentCount; i++) {
                for (int k = 0; k < 12; k++) {
                    // E.g. 20 dates and 25 students give up to 500 marks to tally across the
                    // twelve code columns.
                    if (attendanceValues[i][j].equals(attendanceCodes[k])) classAttendanceCounts[classIndex][k]++;
                }
            }
        }
    }

    /**
     * Counts how many students of the current class fall into each 10-point grade slice
     * (0-9, 10-19, ... 90 and above).
     */
    public void countGradeDistribution() {

        // Buckets are cleared first so a new build never adds to the previous counts.
        for (int i = 0; i < 10; i++) {
            gradeHistogram[i] = 0;
        }
        GradeCalculator gc = new GradeCalculator();
        // This local key shadows the field but uses the same year, term and class formula.
        int classKey = currentYear * 10000 + currentTerm * 100 + currentClass;  //  year + term + class#
        for (int i = 0; i < studentCount; i++) {
            String key = studentFirstNames[i] + studentMiddleNames[i] + studentLastNames[i];
            // The start and end bounds form the time window passed to GradeCalculator; the end
            // moves with the current time.
            long start = 1451635200000L;
            long end = System.currentTimeMillis() + 7776000000L;
            float value = gc.getGrade(this, key, classKey, start, end);
            // The loop below puts the grade in the first bucket whose lower bound (90, 80, ... 0)
            // it reaches; e.g. 87 fails 90, matches 80 and lands in gradeHistogram[8], 100 or more
            // lands in [9], and a negative value other than -1 lands in none.
            if (value != -1) {          // -1 = no grade, skip
                boolean found = false;
                for (int j = 0; j < 10; j++) {
                    if ((value >= (90 - (j * 10))) && !found) {       // if larger than lowest in the range
                        gradeHistogram[9-j]++;                    // add 1 to that subdivision
                        found = true;
                    }
                }
            }
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent, which leaves
     * googleDocsInstalled false.
     */
    public void checkDocsInstalled() {
        // determine if Google Docs is installed
        docsChecked = false;
        googleDocsInstalled = false;
        PackageManager pm = getPackageManager();
        try {
            pm.getApplicationInfo("com.google.android.apps.docs", 0);
            googleDocsInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Formats a percentage with exactly one decimal, HALF_UP rounding and the user's separator;
     * e.g. 87.25f becomes "87.3", or "87,3" when the separator is a comma, and 1234.5f becomes
     * "1,234.5" or "1.234,5".
     */
    public String formatPercent(float f) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        if (decimalSeparator.equals(".")) {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        } else {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }
        DecimalFormat myFormatter2 = new DecimalFormat("###,###.###", symbols);
        myFormatter2.setRoundingMode(RoundingMode.HALF_UP);
        myFormatter2.setMinimumFractionDigits(1);
        myFormatter2.setMaximumFractionDigits(1);
        return myFormatter2.format(f);
    }

    // build the class names array from preferences
    public void loadClassNames() {
        // Class names are stored per year and term under "cn" + (year*100 + term), with a leading
        // placeholder element and commas inside names encoded as "*!".
        String classNameList = prefs.getString("cn" + (currentYear * 100 + currentTerm), " ,,,,,,,,,,,,,,,,,,,,, ");
        String[] classNamesArray = classNameList.split(",");
        for (int i = 0; i < maxClassNames; i++) {  // load the class names
            // Any slot that is missing or empty falls back to the localized "Class" word plus its
            // 1-based number; e.g. " ,Math,,Art, " gives "Math", "Class 2" and "Art" for the first
            // three slots, and slots past the list end get the default too.
            if ((classNamesArray.length > i + 1)) {  // check if array has this class
                if (classNamesArray[i + 1].equals("")) {  // if it is empty, set it to Class #
                    classNames[i] = getString(R.string.Class) + " " + (i + 1);
                } else {
                    classNames[i] = classNamesArray[i + 1].replace("*!", ",");          // show it
                }
            } else {  // if the array doesn't have it, set it to Class #
                classNames[i] = getString(R.string.Class) + " " + (i + 1);
            }
        }
    }

    /** Loads the grade-range colors (indices 0-4) and threshold values (indices 0-3) from preferences. */
    public void loadGradeRanges() {
        // Fills the histogram colors and thresholds in the same list format that onCreate reads
        // for the assignment bars; a non-numeric threshold becomes 0, while a non-numeric color
        // throws.
        String colorList = prefs.getString("gradeRangeColors", " ," + ContextCompat.getColor(this, R.color.Exceeding) + "," + ContextCompat.getColor(this, R.color.Meeting) + "," + ContextCompat.getColor(this, R.color.Approaching) + "," + ContextCompat.getColor(this, R.color.Beginning) + "," + ContextCompat.getColor(this, R.color.Failing) + ", ");
        String[] colorArray = colorList.split(",");
        for (int i = 0; i < 5; i++) {
            histogramColorInts[i] = Integer.parseInt(colorArray[i + 1]);
        }
        String valueList = prefs.getString("gradeRangeValues", " ,85,75,60,50, ");
        String[] valueArray = valueList.split(",");
        for (int i = 0; i < 4; i++) {
            try {
                histogramThresholds[i] = Integer.parseInt(valueArray[i + 1]);
            } catch (NumberFormatException e) {
                histogramThresholds[i] = 0;
            }
        }
    }

    /** Loads the assignment list, weighting flags and student scores from preferences for the given class. */
    public void loadAssignments(int classIndex) {
        // Reads the assignments of classIndex into the shared arrays; loadStudents must have run
        // for the same class, because studentCount and the names decide which score lists are
        // read.
        SeatingChartRenderer scr = new SeatingChartRenderer();
        int classKey = currentYear * 10000 + currentTerm * 100 + classIndex;
        standardEnabled = prefs.getBoolean("standardEnabled" + classKey, false);
        categoryEnabled = prefs.getBoolean("categoryEnabled" + classKey, false);
        weightingEnabled = prefs.getBoolean("weightingEnabled" + classKey, false);
        // Each list defaults to " , "; because String.split drops trailing empty strings, the
        // trailing " " element keeps empty entries, which is also why two elements are subtracted
        // for the count below.
        String assignmentNamesList = prefs.getString("title" + classKey, " , ");
        String assignmentCategoriesList = prefs.getString("Acat" + classKey, " , ");
        String assignmentDatesList = prefs.getString("Adate" + classKey, " , ");
        String[] assignmentNamesArray = assignmentNamesList.split(",");
        String[] assignmentCategoriesArray = assignmentCategoriesList.split(",");
        String[] assignmentDatesArray = assignmentDatesList.split(",");
        // E.g. " ,Quiz,Test, " splits into four elements and gives 2 assignments; the default " ,
        // " gives 0.
        assignmentCount = assignmentNamesArray.length - 2;
        for (int i = 0; i < assignmentCount; i++) {
            assignmentNames[i] = assignmentNamesArray[i + 1];
            // The date and category lists must have at least as many entries as the name list, or
            // the index i + 1 throws.
            if (assignmentDatesArray[i + 1].contains(".")) {  // a value with a decimal point is multiplied by 1000
                // E.g. "2.5" becomes 2500; the result is truncated to a whole number of
                // milliseconds.
                long julian = (long) (Double.parseDouble(assignmentDatesArray[i + 1]) * 1000);
                assignmentDates[i] = julian;
            } else { // is an epoch value
                assignmentDates[i] = Long.parseLong(assignmentDatesArray[i + 1]);
            }
            assignmentCategories[i] = assignmentCategoriesArray[i + 1];
        }
        // Sorting must follow the date load and uses only the index array, so the scores read next
        // stay in load order and line up with names, dates and categories.
        sortAssignmentsByDate();
        // initialize the assignmentScores array
        for (int j = 0; j < studentCount; j++) {
            // Score lists are stored per class and per student name, in assignment load order
            // after a leading placeholder.
            String scoresList = prefs.getString("as" + classKey + studentFirstNames[j] + studentMiddleNames[j] + studentLastNames[j], " , ");
            String[] scoresArray = scoresList.split(",");
            for (int i = 0; i < assignmentCount; i++) {
                assignmentScores[j][i] = scoresArray[i + 1];
            }
        }
    }

    /** Loads the attendance dates and per-student attendance strings from preferences for the given class. */
    public void loadAttendance(int classIndex) {
        // Reads the dates and each student's attendance codes for classIndex; loadStudents for the
        // same class must run first, since its names form the keys.
        int classKey = currentYear * 10000 + currentTerm * 100 + classIndex;
        String dateString = prefs.getString("date" + classKey, " , ");
        String[] dateArray = dateString.split(",");
        // With the default " , " the count is 0, so no date rows are built.
        dateCount = dateArray.length - 2;
        // load date millis into the working array
        for (int i = 0; i < dateCount; i++) {
            if (dateArray[i + 1].contains(".")) {  // a value with a decimal point is multiplied by 1000
                long julian = (long) (Double.parseDouble(dateArray[i + 1]) * 1000);
                dateMillis[i] = julian;
            } else { // is an epoch value
                dateMillis[i] = Long.parseLong(dateArray[i + 1]);
            }
        }
        // retrieve each student's attendance string
        for (int j = 0; j < studentCount; j++) {
            String key = studentFirstNames[j] + studentMiddleNames[j] + studentLastNames[j];
            String attendancestring = prefs.getString("attendance" + classKey + key, " , ");
            String[] attendanceArrayTemp = attendancestring.split(",");  // attendance of the student for this class
            for (int i = 0; i < dateCount; i++) {
                // A date gets a code only if the student's list has more than i + 2 elements;
                // otherwise it is treated as blank.
                if (attendanceArrayTemp.length > (i + 2))
                    attendanceValues[j][i] = attendanceArrayTemp[i + 1];
                else
                    attendanceValues[j][i] = "";
                if (attendanceValues[j][i].equals(""))
                    attendanceColors[j][i] = "";
                else {
                    for (int k = 0; k < 12; k++) {
                        if (attendanceValues[j][i].equals(attendanceCodes[k])) {
                            // Matching codes store their label; a non-empty value that matches no
                            // code leaves that cell unchanged.
                            attendanceColors[j][i] = attendanceLabels[k];
                        }
                    }
                }
            }
        }
    }

    /** Loads the student roster (name and ID) from preferences for the given class. */
    public void loadStudents(int classIndex) {
        // Roster entries come in groups of four after the placeholder: first, middle, last name
        // and ID.
        int classKey = currentYear * 10000 + currentTerm * 100 + classIndex;
        String classString = prefs.getString("classStudentNames" + classKey, " , ");
        String[] classArray = classString.split(",");
        // E.g. " ,Ann,,Lee,17, " has six elements and gives (6 - 2) / 4 = 1 student; integer
        // division drops an incomplete trailing group.
        studentCount = (classArray.length - 2) / 4;
        for (int i = 0; i < studentCount; i++) {
            studentFirstNames[i] = classArray[(i * 4) + 1];
            studentMiddleNames[i] = classArray[(i * 4) + 2];
            studentLastNames[i] = classArray[(i * 4) + 3];
            studentIds[i] = classArray[(i * 4) + 4];
        }
    }

    /**
     * Draws one horizontal bar per assignment in date order for currentClass; the load calls must
     * stay in this order, because averages need assignmentCount and assignments need the roster.
     */
    public void buildAssignmentChart() {

        loadStudents(currentClass);
        loadAssignments(currentClass);
        loadClassAverages();

        chartContainer.removeAllViews();

        // create the layout to put this on
        LinearLayout ll = new LinearLayout(this);                           // base layout
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView header = new TextView(this);
        header.setGravity(Gravity.CENTER_HORIZONTAL);
        header.setText(classNames[currentClass] + " " + getString(R.string.by_assignment_title));
        header.setTextColor(ContextCompat.getColor(this, R.color.chartTitle));
        header.setTextSize(18);
        header.setPadding(spacing*4, spacing, spacing, spacing);
        chartContainer.addView(header);

        // The average label takes a fixed 60 dp at the end of each row, and the bar uses the rest
        // of maxBarWidth.
        int nameWidth = (int) (60*scale);       // width of the textView containing the average value

        int maxBarWidth;
        // The bar area takes 90%, 75% or 60% of the screen width on narrow, medium and wide
        // screens; e.g. 1080 pixels at 392 dp gives 972.
        if (screenWidthDp < 600) {          // if phone size
            maxBarWidth = (int) (screenWidth * 0.90);
        } else if (screenWidthDp < 900) {          // if 7" size
            maxBarWidth = (int) (screenWidth * 0.75);
        } else {
            maxBarWidth = (int) (screenWidth * 0.6);       // if larger
        }
        int rawBarWidth = maxBarWidth - nameWidth;

        int colorwidth = (int) (30*scale);

        FrameLayout[] assignment = new FrameLayout[maxItems];
        LinearLayout[] bars = new LinearLayout[maxItems];
        TextView[] aveBar1 = new TextView[maxItems];
        TextView[] aveBar2 = new TextView[maxItems];
        TextView[] aveBarValue = new TextView[maxItems];
        TextView[] allAssignmentNames = new TextView[maxItems];


        for (int j = 0; j < assignmentCount; j++) {
            // Each row is a FrameLayout so that the assignment name is drawn over the colored bar
            // instead of beside it.
            assignment[j] = new FrameLayout(this);
            bars[j] = new LinearLayout(this);
            bars[j].setOrientation(LinearLayout.HORIZONTAL);
            bars[j].setPadding(spacing, spacing, spacing, spacing);
            bars[j].setClipToPadding(false);
            LinearLayout assignmentName = new LinearLayout(this);
            assignmentName.setOrientation(LinearLayout.VERTICAL);
            assignmentName.setGravity(Gravity.CENTER_VERTICAL);
            assignmentName.setLayoutParams(new LinearLayout.LayoutParams(rawBarWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            allAssignmentNames[j] = new TextView(this);
            allAssignmentNames[j].setTextColor(Color.WHITE);
            allAssignmentNames[j].setHeight((int) (colorwidth));
            allAssignmentNames[j].setWidth(rawBarWidth);
            allAssignmentNames[j].setGravity(Gravity.CENTER_VERTICAL);
            allAssignmentNames[j].setPadding(spacing*2, 0, 0, 0);

            if (screenWidthDp > 600) {              // 7/10" tablets
                allAssignmentNames[j].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else {        // if smaller
                allAssignmentNames[j].setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }

            allAssignmentNames[j].setEllipsize(TextUtils.TruncateAt.END);
            allAssignmentNames[j].setMaxLines(1);
            // The stored "*!" stands for a comma inside a name and is turned back for display.
            allAssignmentNames[j].setText(assignmentNames[sortOrder[j]].replace("*!", ","));
            aveBar1[j] = new TextView(this);
            aveBar1[j].setHeight((int) (colorwidth));
            aveBar1[j].setElevation(4);
            // E.g. with rawBarWidth 800 an average of 80 gives a 640-pixel colored bar, and an
            // average of 130 is drawn at 105%, 840 pixels.
            if (classAverages[sortOrder[j]] > 105) {        // avoid a bar so big that its label extends off the screen
                aveBar1[j].setWidth((int) ((rawBarWidth) * 105) / (100));
            } else {
                aveBar1[j].setWidth((int) (((rawBarWidth) * classAverages[sortOrder[j]]) / 100));  // makes the bar of the correct length
            }
            // Bands use strict greater-than: with thresholds 85, 75, 60 and 50, an average of 85
            // takes the second color and 80 does too, while 50 or less takes the fifth.
            if (classAverages[sortOrder[j]] > gradeRangeValues[0])
                aveBar1[j].setBackgroundColor(gradeRangeColorInts[0]);
            else if (classAverages[sortOrder[j]] > gradeRangeValues[1])
                aveBar1[j].setBackgroundColor(gradeRangeColorInts[1]);
            else if (classAverages[sortOrder[j]] > gradeRangeValues[2])
                aveBar1[j].setBackgroundColor(gradeRangeColorInts[2]);
            else if (classAverages[sortOrder[j]] > gradeRangeValues[3])
                aveBar1[j].setBackgroundColor(gradeRangeColorInts[3]);
            else
                aveBar1[j].setBackgroundColor(gradeRangeColorInts[4]);
            aveBar1[j].setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            aveBar2[j] = new TextView(this);
            aveBar2[j].setHeight((int) (colorwidth));
            // The grey remainder fills the rest of the row; e.g. an average of 80 with rawBarWidth
            // 800 leaves 160 pixels.
            aveBar2[j].setWidth((int) ((rawBarWidth) * (1 - (classAverages[sortOrder[j]] / 100))));    // makes it the correct length
            aveBar2[j].setBackgroundColor(ContextCompat.getColor(this, R.color.barBackground));
            aveBar2[j].setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            aveBarValue[j] = new TextView(this);
            aveBarValue[j].setHeight((int) (colorwidth));
            aveBarValue[j].setTextColor(ContextCompat.getColor(this, R.color.barValue));
            aveBarValue[j].setWidth(nameWidth);
            aveBarValue[j].setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            // An average of -1 leaves the label empty.
            if(classAverages[sortOrder[j]] != -1)
                aveBarValue[j].setText(formatPercent(classAverages[sortOrder[j]]) + "%");
            // puts the boxes onto the layout
            bars[j].addView(aveBar1[j]);
            bars[j].addView(aveBar2[j]);
            bars[j].addView(aveBarValue[j]);
            assignmentName.addView(allAssignmentNames[j]);
            assignment[j].addView(bars[j]);
            assignment[j].addView(assignmentName);
            ll.addView(assignment[j]);
        }
        chartContainer.addView(ll);                         // puts the layout onto the base layout
    }

    /**
     * Draws one stacked bar per date for currentClass, with one colored segment per attendance
     * code present that day and the date drawn over the bar.
     */
    public void buildAttendanceChart() {

        // The renderer is used here only for its day, month and weekday name helpers.
        SeatingChartRenderer scr = new SeatingChartRenderer();

        loadStudents(currentClass);
        loadAttendance(currentClass);
        countAttendanceTotals();

        chartContainer.removeAllViews();

        // create the layout to put this on
        LinearLayout ll = new LinearLayout(this);                           // base layout
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ll.setClipToPadding(false);
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setText(classNames[currentClass] + " " + getString(R.string.by_date_title));
        title.setTextColor(ContextCompat.getColor(this, R.color.chartTitle));
        title.setTextSize(18);
        title.setPadding(spacing*4, spacing, spacing, spacing);
        chartContainer.addView(title);

        int maxBarWidth;
        if (screenWidthDp < 600) {          // if phone size
            maxBarWidth = (int) (screenWidth * 0.90);
        } else if (screenWidthDp < 900) {          // if 7" size
            maxBarWidth = (int) (screenWidth * 0.75);
        } else {
            maxBarWidth = (int) (screenWidth * 0.6);       // if larger
        }
        int boxHeight = (int) (30*scale);              // height of each bar

        FrameLayout[] assignment = new FrameLayout[maxItems];
        LinearLayout[] bars = new LinearLayout[maxItems];
        TextView[] aveBar1 = new TextView[maxItems];
        TextView[][] attendanceBar = new TextView[maxItems][12];

        // one bar per date
        for (int j = 0; j < dateCount; j++) {
            assignment[j] = new FrameLayout(this);
            bars[j] = new LinearLayout(this);
            bars[j].setOrientation(LinearLayout.HORIZONTAL);
            bars[j].setPadding(spacing, spacing, spacing, spacing);
            bars[j].setClipToPadding(false);
            aveBar1[j] = new TextView(this);
            aveBar1[j].setHeight((int) (boxHeight));
            aveBar1[j].setTextColor(Color.WHITE);
            aveBar1[j].setPadding(spacing*2, 0, 0, 0);
            aveBar1[j].setGravity(Gravity.CENTER_VERTICAL);
            // Label shows weekday, month and day of the month for the date's milliseconds.
            aveBar1[j].setText(scr.getDayOfWeekName(this, dateMillis[j]) + ", " + scr.getMonthName(this, dateMillis[j]) + " " + scr.getDayOfMonth(this, dateMillis[j]));
            for (int k = 0; k < 12; k++) {
                attendanceBar[j][k] = new TextView(this);       // box with that count
                attendanceBar[j][k].setHeight((int) (boxHeight));
                attendanceBar[j][k].setElevation(4);
                // Codes with no marks add no segment, so a date with no recorded codes shows only
                // its label; this also keeps studentCount of 0 from being used as a divisor.
                if (attendanceCounts[j][k] > 0) {
                    // Multiplication happens before division in int arithmetic; e.g. 24 of 30
                    // students with maxBarWidth 972 gives 24*972/30 = 777 pixels.
                    attendanceBar[j][k].setWidth((int) (attendanceCounts[j][k] * maxBarWidth / studentCount));
                    attendanceBar[j][k].setBackgroundColor(attendanceColorInts[k]);
                    bars[j].addView(attendanceBar[j][k]);
                }
            }
            assignment[j].addView(bars[j]);
            assignment[j].addView(aveBar1[j]);
            ll.addView(assignment[j]);
        }
        chartContainer.addView(ll);                         // puts the layout onto the base layout
    }

    /**
     * Draws a 10-bucket vertical histogram of student grades for currentClass; the roster is
     * loaded before the counts because countGradeDistribution walks studentCount and the names.
     */
    public void buildGradeChart() {

        chartContainer.removeAllViews();

        loadStudents(currentClass);
        loadAssignments(currentClass);
        countGradeDistribution();

        TextView title2 = new TextView(this);
        title2.setGravity(Gravity.CENTER_HORIZONTAL);
        title2.setText(classNames[currentClass] + " " + getString(R.string.grade_dist_title));
        title2.setTextColor(ContextCompat.getColor(this, R.color.chartTitle));
        title2.setTextSize(18);
        title2.setPadding(spacing*4, spacing, spacing, spacing);
        chartContainer.addView(title2);
        int barWidth = (int) (50*scale);
        int height = (int) (300*scale);
        int w1;
        if (screenWidthDp < 600) {          // if phone size
            // Bars shrink to fit narrow screens; e.g. 1080 pixels, scale 2.75 and spacing 13 give
            // (972 - 286) / 10 = 68, below the 137-pixel default, so 68 is used.
            w1 = (int) (((screenWidth*0.9) - (spacing * 22)) / 10);
        } else if (screenWidthDp < 900) {          // if 7" size
            w1 = (int) (((screenWidth*0.75) - (spacing * 22)) / 10);
        } else {
            w1 = barWidth;
        }
        barWidth = Math.min(w1, barWidth);

        // Starting at 1 keeps the height division below from dividing by zero when every bucket is
        // empty.
        int maxHistogram = 1;
        for (int i = 0; i < 10; i++) {
            if (gradeHistogram[i] > maxHistogram) {
                maxHistogram = gradeHistogram[i];
            }
        }
        // create the frame to hold this
        LinearLayout ll2 = new LinearLayout(this);
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        // Bottom gravity lines the bars up along a common baseline so they grow upward.
        ll2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);     // this centers the bars on the bottom
        // set background drawable
        ll2.setBackgroundResource(R.drawable.chart_container);
        ll2.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.background_light), PorterDuff.Mode.MULTIPLY);
        ll2.setElevation(5);
        // end set backDrawable
        if (screenWidthDp < 450) {              // if phone size
            ll2.setPadding(0, spacing, 0, spacing);
        } else {                                // 7" & larger tablets
            ll2.setPadding(spacing, spacing * 3, spacing, spacing);
        }
        ll2.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        LinearLayout[] bars1 = new LinearLayout[10];
        TextView[] aveBar1a = new TextView[10];
        TextView[] allAssignmentNames1a = new TextView[10];
        // puts the histogram onto the layout
        for (int j = 0; j < 10; j++) {
            bars1[j] = new LinearLayout(this);
            bars1[j].setPadding(spacing, 0, spacing, spacing);
            bars1[j].setOrientation(LinearLayout.VERTICAL);
            bars1[j].setGravity(Gravity.BOTTOM);
            bars1[j].setClipToPadding(false);
            aveBar1a[j] = new TextView(this);
            aveBar1a[j].setWidth(barWidth);
            aveBar1a[j].setText("" + gradeHistogram[j]);
            aveBar1a[j].setTextColor(Color.WHITE);
            aveBar1a[j].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            // Heights are scaled to the largest bucket; e.g. buckets of 6 and 3 with a 300 dp
            // maximum give full and half height.
            aveBar1a[j].setHeight((int) ((height * gradeHistogram[j]) / maxHistogram));
            aveBar1a[j].setElevation(4);
            // Colors follow each bucket's lower bound with greater-or-equal; e.g. with thresholds
            // 85, 75, 60 and 50, bucket 80 fails 85, meets 75 and takes the second color.
            if (j * 10 >= histogramThresholds[0])
                aveBar1a[j].setBackgroundColor(histogramColorInts[0]);
            else if (j * 10 >= histogramThresholds[1])
                aveBar1a[j].setBackgroundColor(histogramColorInts[1]);
            else if (j * 10 >= histogramThresholds[2])
                aveBar1a[j].setBackgroundColor(histogramColorInts[2]);
            else if (j * 10 >= histogramThresholds[3])
                aveBar1a[j].setBackgroundColor(histogramColorInts[3]);
            else
                aveBar1a[j].setBackgroundColor(histogramColorInts[4]);
            // Empty buckets are made transparent, so only their count text "0" remains.
            if (gradeHistogram[j] == 0) aveBar1a[j].setBackgroundColor(0);
            allAssignmentNames1a[j] = new TextView(this);
            allAssignmentNames1a[j].setGravity(Gravity.CENTER);
            allAssignmentNames1a[j].setSingleLine(true);
            if (screenWidthDp > 600) {              // 7/10" tablets
                allAssignmentNames1a[j].setTextSize(14);
            } else {                                    // if smaller
                allAssignmentNames1a[j].setTextSize(11);
            }
            allAssignmentNames1a[j].setTextColor(ContextCompat.getColor(this, R.color.barBackground));
            allAssignmentNames1a[j].setText((j * 10) + "%");
            bars1[j].addView(aveBar1a[j]);
            bars1[j].addView(allAssignmentNames1a[j]);
            ll2.addView(bars1[j]);
            }
        chartContainer.addView(ll2);                         // puts the layout onto the base layout
    }

    /**
     * Draws one stacked attendance bar per visible class, loading each class in turn into the
     * shared arrays, so afterwards those arrays hold the last class loaded.
     */
    public void buildAllClassesAttendanceChart() {

        chartContainer.removeAllViews();

        // create the layout to put this on
        LinearLayout ll = new LinearLayout(this);                           // base layout
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setText(getString(R.string.acat));
        title.setTextColor(ContextCompat.getColor(this, R.color.chartTitle));
        title.setTextSize(18);
        title.setPadding(spacing*4, spacing, spacing, spacing);
        chartContainer.addView(title);

        int colorheight = (int) (30*scale);
        int maxWidth;
        if (screenWidthDp < 600) {          // if phone size
            maxWidth = (int) (screenWidth * 0.90);
        } else if (screenWidthDp < 900) {          // if 7" size
            maxWidth = (int) (screenWidth * 0.75);
        } else {
            maxWidth = (int) (screenWidth * 0.6);       // if larger
        }

        // Arrays are sized by visibleClassCount, which must not exceed maxClassNames since
        // classNames is read by the same index.
        FrameLayout[] assignment = new FrameLayout[visibleClassCount];
        LinearLayout[] bars = new LinearLayout[visibleClassCount];
        TextView[] classNames1 = new TextView[visibleClassCount];
        TextView[][] attendanceBar = new TextView[visibleClassCount][12];

        // one bar per class
        for (int j = 0; j < visibleClassCount; j++) {
            loadStudents(j);
            loadAttendance(j);
            // A class with no dates or no students cannot form the divisor below, so it gets the
            // grey placeholder bar instead.
            if ((dateCount > 0)&&(studentCount > 0)) {
                countClassAttendance(j);
                assignment[j] = new FrameLayout(this);
                bars[j] = new LinearLayout(this);
                bars[j].setOrientation(LinearLayout.HORIZONTAL);
                bars[j].setPadding(spacing, spacing, spacing, spacing);
                bars[j].setClipToPadding(false);

                for (int k = 0; k < 12; k++) {          // Display the bar as segments
                    attendanceBar[j][k] = new TextView(this);
                    attendanceBar[j][k].setHeight((int) (colorheight));
                    // Each segment is the code's share of all marks; e.g. 450 of 20 dates × 25
                    // students with maxWidth 972 gives 874 pixels. The int cast applies to the
                    // product only, so the division is integer division.
                    attendanceBar[j][k].setWidth((int) (maxWidth*classAttendanceCounts[j][k])/(dateCount*studentCount));
                    attendanceBar[j][k].setBackgroundColor(attendanceColorInts[k]);
                    attendanceBar[j][k].setElevation(4);
                    bars[j].addView(attendanceBar[j][k]);                 // put the bar onto the layout
                }
                classNames1[j] = new TextView(this);
                classNames1[j].setText(classNames[j]);
                classNames1[j].setTextColor(Color.WHITE);
                classNames1[j].setPadding(spacing*2, 0, 0, 0);
                classNames1[j].setGravity(Gravity.CENTER_VERTICAL);
                assignment[j].addView(bars[j]);                 // put the names onto the layout
                assignment[j].addView(classNames1[j]);

                ll.addView(assignment[j]);                  // put the layout onto the chart container
            }
            else {
                assignment[j] = new FrameLayout(this);
                bars[j] = new LinearLayout(this);
                bars[j].setOrientation(LinearLayout.HORIZONTAL);
                bars[j].setPadding(spacing, spacing, spacing, spacing);
                bars[j].setClipToPadding(false);
                attendanceBar[j][0] = new TextView(this);
                attendanceBar[j][0].setHeight((int) (colorheight));
                attendanceBar[j][0].setWidth(maxWidth);
                attendanceBar[j][0].setBackgroundColor(ContextCompat.getColor(this, R.color.barBackground));
                attendanceBar[j][0].setElevation(4);
                bars[j].addView(attendanceBar[j][0]);                 // put the bar onto the layout
                classNames1[j] = new TextView(this);
                classNames1[j].setHeight((int) (colorheight));
                classNames1[j].setText(classNames[j] + " - " + getString(R.string.no_assignments));
                classNames1[j].setTextColor(Color.WHITE);
                classNames1[j].setPadding(spacing*2, 0, 0, 0);
                classNames1[j].setGravity(Gravity.CENTER_VERTICAL);
                assignment[j].addView(bars[j]);                 // put the names onto the layout
                assignment[j].addView(classNames1[j]);

                ll.addView(assignment[j]);                  // put the layout onto the chart container
            }
        }
        chartContainer.addView(ll);                         // puts the layout onto the base layout
    }

    /**
     * Draws each visible class's average grade as a horizontal bar; the first loop computes all
     * averages, and the second builds the rows from them.
     */
    public void buildAllClassesGradeChart() {
        chartContainer.removeAllViews();
        // create the layout to put this on
        LinearLayout ll = new LinearLayout(this);                           // base layout
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(this);
        title.setText(getString(R.string.class_ave));
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setTextColor(ContextCompat.getColor(this, R.color.chartTitle));
        title.setTextSize(18);
        title.setPadding(spacing*4, spacing, spacing, spacing);
        chartContainer.addView(title);
        int classNameWidth = (int) (30 * scale);
        int nameWidth = (int) (60 * scale);
        int maxBarWidth;
        if (screenWidthDp < 600) {          // if phone size
            maxBarWidth = (int) (screenWidth * 0.90);
        } else if (screenWidthDp < 900) {          // if 7" size
            maxBarWidth = (int) (screenWidth * 0.75);
        } else {
            maxBarWidth = (int) (screenWidth * 0.6);       // if larger
        }
        int rawBarWidth = maxBarWidth - nameWidth;

        FrameLayout[] assignment = new FrameLayout[visibleClassCount];
        LinearLayout[] bars = new LinearLayout[visibleClassCount];
        TextView[] aveBar1 = new TextView[visibleClassCount];
        TextView[] aveBar2 = new TextView[visibleClassCount];
        TextView[] aveBarValue = new TextView[visibleClassCount];
        TextView[] classNames1 = new TextView[visibleClassCount];
        // This local array shadows the field, so the per-assignment averages used by the
        // assignment chart are left untouched.
        float[] classAverages = new float[visibleClassCount];

        // calculate all class averages
        GradeCalculator gcalc = new GradeCalculator();
        for (int j = 0; j < visibleClassCount; j++) {
            loadStudents(j);
            loadAssignments(j);
            int classKey = currentYear * 10000 + currentTerm * 100 + j;  //  year + term + class#
            float totalGrade = 0, aveGrade = 0;
            int count = 0;
            // Only students whose grade is not -1 enter the average; e.g. grades 80, 90 and -1
            // give 170 / 2 = 85.
            for (int i = 0; i < studentCount; i++) {
                String key = studentFirstNames[i] + studentMiddleNames[i] + studentLastNames[i];
                long start = 1451635200000L;
                long end = System.currentTimeMillis() + 7776000000L;
                float value = gcalc.getGrade(this, key, classKey, start, end);
                if (value != -1) {          // -1 = no grade, skip
                    totalGrade = totalGrade + value;
                    count++;
                }
            }
            // A class with no graded students, or whose grades sum to 0, is marked -1 and drawn as
            // an empty bar without a label.
            if((count>0)&&(totalGrade > 0)) aveGrade = totalGrade / count;
            else aveGrade = -1;
            classAverages[j] = aveGrade;
        }

        // populates the box
        for (int j = 0; j < visibleClassCount; j++) {
            assignment[j] = new FrameLayout(this);
            bars[j] = new LinearLayout(this);
            bars[j].setOrientation(LinearLayout.HORIZONTAL);
            bars[j].setPadding(spacing, spacing, spacing, spacing);
            bars[j].setClipToPadding(false);
            classNames1[j] = new TextView(this);
            classNames1[j].setTextColor(Color.WHITE);
            // The 30 dp value named classNameWidth is used as the row height of every bar and
            // label.
            classNames1[j].setHeight((int) (classNameWidth));
            classNames1[j].setGravity(Gravity.CENTER_VERTICAL);
            classNames1[j].setPadding(spacing*2, 0, 0, 0);
            classNames1[j].setText(classNames[j]);

            // set average bars
            aveBar1[j] = new TextView(this);
            aveBar1[j].setHeight((int) (classNameWidth));
            aveBar1[j].setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            aveBar1[j].setElevation(4);
            if (classAverages[j] != -1) {
                // E.g. rawBarWidth 800 and an average of 85 give a 680-pixel bar; the color bands
                // use the same strict greater-than rule as the assignment chart.
                aveBar1[j].setWidth((int) (rawBarWidth * classAverages[j] / 100));
                    if (classAverages[j] > gradeRangeValues[0])
                        aveBar1[j].setBackgroundColor(gradeRangeColorInts[0]);
                    else if (classAverages[j] > gradeRangeValues[1])
                        aveBar1[j].setBackgroundColor(gradeRangeColorInts[1]);
                    else if (classAverages[j] > gradeRangeValues[2])
                        aveBar1[j].setBackgroundColor(gradeRangeColorInts[2]);
                    else if (classAverages[j] > gradeRangeValues[3])
                        aveBar1[j].setBackgroundColor(gradeRangeColorInts[3]);
                    else
                        aveBar1[j].setBackgroundColor(gradeRangeColorInts[4]);
                } else {
                aveBar1[j].setWidth(0);
                }
                aveBar2[j] = new TextView(this);
                aveBar2[j].setHeight((int) (classNameWidth));
                aveBar2[j].setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                if((classAverages[j] != -1)) {
                    aveBar2[j].setWidth((int) (rawBarWidth * (1 - (classAverages[j] / 100))));
                } else {
                    // With no average the grey part fills the whole bar width.
                    aveBar2[j].setWidth(rawBarWidth);
                }
                aveBar2[j].setBackgroundColor(ContextCompat.getColor(this, R.color.barBackground));
                aveBarValue[j] = new TextView(this);
                aveBarValue[j].setHeight((int) (classNameWidth));
                aveBarValue[j].setTextColor(ContextCompat.getColor(this, R.color.chartTitle));
                aveBarValue[j].setWidth(nameWidth);
                aveBarValue[j].setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                if (classAverages[j] != -1) {
                    aveBarValue[j].setText(formatPercent(classAverages[j]) + "%");
                }
                // puts the boxes onto the layout
                bars[j].addView(aveBar1[j]);
                bars[j].addView(aveBar2[j]);
                bars[j].addView(aveBarValue[j]);
                assignment[j].addView(bars[j]);
                assignment[j].addView(classNames1[j]);
                ll.addView(assignment[j]);
            }
        chartContainer.addView(ll);                         // puts the layout onto the base layout
    }

    // dialog to get subscription to use this feature
    public void showSubscriptionDialog(String message) {
        // Offers a subscription; the positive button opens SettingsSubscription with the same
        // scale, deviceType and market extras this screen received, and the negative button only
        // closes the dialog.
        AlertDialog.Builder dialogBuilder;
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.subscription_title))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.get_subscription), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent gotoTeacherData = new Intent(Charts.this, SettingsSubscription.class);
                        gotoTeacherData.putExtra("scale", scale);
                        gotoTeacherData.putExtra("deviceType", deviceType);
                        gotoTeacherData.putExtra("market", market);
                        startActivity(gotoTeacherData);
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    // sorts the assignment data by date, using a simple bubble sort
    public void sortAssignmentsByDate() {
        // build index array
        for (int i = 0; i < assignmentCount; i++) sortOrder[i] = i;
        // Bubble sort over sortOrder in ascending date order, repeated until a pass makes no swap;
        // swaps happen only on a strictly later date, so equal dates keep their load order. E.g.
        // dates 300, 100, 200 give sortOrder 1, 2, 0.
        boolean flag = true;    // set flag to true to begin first pass
        while (flag) {
            flag = false;    //set flag to false awaiting a possible sort
            for (int j = 0; j < assignmentCount - 1; j++) {
                if (assignmentDates[sortOrder[j]] > assignmentDates[sortOrder[j + 1]]) {   // ascending sort
                    int temp = sortOrder[j];      //swap
                    sortOrder[j] = sortOrder[j + 1];
                    sortOrder[j + 1] = temp;
                    flag = true;  //shows a sort occurred
                }
            }
        }
    }

    /**
     * Writes the chart on screen to a PDF in the app's external files folder and opens it;
     * single-class attendance and assignment charts go through a WebView and finish later in
     * WebViewPictureListener, while the others are drawn onto one PDF page here.
     */
    public void exportPdf() {
        String fileName;
        // The file name follows mode and scope; Assignments always uses the current class name
        // because its chart ignores scope.
        if (chartMode.equals("Attendance")) {
            if (showSingleClass) {
                // Characters reserved in file names are replaced with "-", so a class named
                // "Math/Sci" becomes "Math-Sci_AttendanceChart.pdf".
                String name = classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-");
                fileName = "/PDF/" + name + "_AttendanceChart.pdf";
            }
            else
                fileName = "/PDF/AllClassesAttendanceChart.pdf";
        } else if (chartMode.equals("Assignments")) {
            String name = classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-"); // characters not allowed in file names
            fileName = "/PDF/" + name + "_AssignmentChart.pdf";
        } else {
            if (showSingleClass){
                String name = classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-");
                fileName = "/PDF/" + name + "_GradeDistributionChart.pdf";
            }
            else
                fileName = "/PDF/AllClassesGradeChart.pdf";
        }
        // The path is the app's external files directory plus the "/PDF/..." name, and any earlier
        // file of the same name is removed first.
        File file = new File(getExternalFilesDir(null) + fileName);
        if (file.exists()) file.delete(); // deletes any previous file of that name
        PdfDocument pdfDocument;
        chartScroll.setDrawingCacheEnabled(true);                    //  take a screen shot of the scrollview
        // The capture is sized to the scroll view's only child, the full chart container, so
        // content scrolled out of view is included.
        int height = chartScroll.getChildAt(0).getHeight();
        int width = chartScroll.getChildAt(0).getWidth();
        chartScroll.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas bigCanvas = new Canvas(bitmap);     // create a canvas to hold the large bitmap
        chartScroll.draw(bigCanvas);                            // copies the scrollview to the canvas
        if ((chartMode.equals("Attendance") && showSingleClass) || (chartMode.equals("Assignments"))) {
            // ======== make html table with image =====================
            // encode the bitmap as base64 png
            ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
            byte[] b = byteArrayBitmapStream.toByteArray();
            String imageBase64 = BaseEncoding.base64().encode(b);
            // The image is shown 100 pixels per row, capped at 1000; e.g. 4 dates give 400 and 15
            // assignments give 1000.
            int iHeight = 100;
            if (chartMode.equals("Attendance"))
                iHeight = iHeight * dateCount;
            else
                iHeight = iHeight * assignmentCount;
            if (iHeight > 1000) iHeight = 1000;         // limit the image height
            // build the html table opening
            String htmlForPdfExport = "<TABLE BORDER=\"0\">";
            // add the data to the html
            htmlForPdfExport += "<TR><TD>";
            htmlForPdfExport += "<img src=\"data:image/png;base64," + imageBase64 + "\" height=\"";
            htmlForPdfExport += iHeight + "\">";
            htmlForPdfExport += "</TD></TR>";
            // add the closing code
            htmlForPdfExport += "</TABLE>";
            // ======= end make html table with image =====================
            exportWebView = new WebView(this);
            exportWebView.layout(0, 0, 1000, 1400);  //set a webview with the html table in it and export to PDF
            exportWebView.getSettings().setLoadWithOverviewMode(true);
            exportWebView.getSettings().setUseWideViewPort(true);
            exportWebView.loadDataWithBaseURL("http://www.charts.example", htmlForPdfExport, "text/html", "utf-8", null);
            // The listener waits for the page, may rescale it once, then exports and opens the
            // file.
            exportWebView.setPictureListener(new WebViewPictureListener(this, fileName, file));
        } else {      // chart is Grades or All class chart
            int bitmapHeight = bitmap.getHeight();
            int bitmapWidth = bitmap.getWidth();
            // The bitmap is scaled to 900 pixels wide unless that would pass 1300 high; e.g. 1080
            // × 3000 gives 2500, too tall, so it becomes 468 × 1300.
            int scaledPdfHeight = 900 * bitmapHeight / bitmapWidth;  // test for too high & avoid it
            int scaledPdfWidth = 900;
            if (scaledPdfHeight > 1300) {
                scaledPdfWidth = 1300 * bitmapWidth / bitmapHeight;
                scaledPdfHeight = 1300;
            }
            // scale the bitmap to fit it onto the PDF page.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledPdfWidth, scaledPdfHeight, true);
            try {
                pdfDocument = new PdfDocument();
                // One page of 1000 × 1400 points; the bitmap is drawn at offset (50, 100), so
                // either scaled size fits on it.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(1000, 1400, 1).create();
                PdfDocument.Page myPage = pdfDocument.startPage(pageInfo);
                Canvas canvas2 = myPage.getCanvas();                         //Canvas object from PdfDocument.Page
                canvas2.drawBitmap(scaledBitmap, 50f, 100f, null);
                pdfDocument.finishPage(myPage);
                try {
                    // The stream closes through try-with-resources, and the finally block closes
                    // the document even if writing fails.
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        pdfDocument.writeTo(fos);
                    } finally {
                        pdfDocument.close();
                    }
                    // The chart is rebuilt after the capture, which had re-laid out the scroll
                    // view to the chart's full size.
                    refreshChart();
                    // Open a file using File Provider
                    Uri pdfPath = FileProvider.getUriForFile(this, "com.apps.ips.teacheraidepro3.provider", file);
                    checkDocsInstalled();
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    intent1.setDataAndType(pdfPath, "application/pdf");
                    // If the Docs package is installed the intent targets it; otherwise any app
                    // that handles PDFs may open it, and with none the ActivityNotFoundException
                    // below shows a toast.
                    if (googleDocsInstalled) intent1.setPackage("com.google.android.apps.docs");
                    // The flag gives the viewer read access to the content URI, which it could not
                    // otherwise open.
                    intent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent1);
                } catch (IOException eq) {
                    showToast(eq.toString());
                }
            } catch (ActivityNotFoundException ex) {
                showToast("No PDF reader available.");
            }
        }
    }

    // Menu in the titlebar//
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar menu that holds the PDF export item.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.chart_menu, menu);
        return true;
    }

    /**
     * The export item writes and opens the PDF, and the up arrow closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.exportPdf:
                exportPdf();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // hide the export button if in night mode
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // In night mode the export item is hidden, so no PDF is made from the dark theme.
        MenuItem toggle = menu.findItem(R.id.exportPdf);
        if ((this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            toggle.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    // save the chart state so it can be restored when recreated
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the same three values onCreate restores: class, mode and scope.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("currentClassInt", currentClass);
        savedInstanceState.putString("mode", chartMode);    // save the current mode
        savedInstanceState.putBoolean("showSingleClass", showSingleClass);
        Log.e("TAPRO33", "saveMode: " + chartMode);
    }

    /**
     * Runs after onCreate and on every return to the screen; it syncs the scope and mode controls
     * to the saved state, and each check that changes a selection fires its listener and rebuilds
     * the chart.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.e("TAPRO33", "onStart");
        // scope toggle: without access, or for assignments, the single class scope (1) is used
        if (!hasBasicAccess && !hasPremiumAccess || chartMode.equals("Assignments")) {
            // Without access, or in Assignments, the single-class scope is selected; a selection
            // change here reaches the scope listener and rebuilds the chart. The listener shows the
            // scope row, so the row is hidden after it.
            scopeToggle.check(1);
            classToggleRow.setVisibility(View.INVISIBLE);
        } else {
            // Subscribers outside Assignments see the scope row with their current scope checked.
            classToggleRow.setVisibility(View.VISIBLE);
            if (showSingleClass) {                               // single class scope
                scopeToggle.check(1);
            } else {                                             // All Classes scope
                scopeToggle.check(2);
            }
        }
        // select the current mode on the bottom nav or the mode toggle
        if (screenWidthDp >= 600) {         // tablet
            modeToggle.setVisibility(View.VISIBLE);
            bottomNav.setVisibility(View.GONE);
            if (chartMode.equals("Attendance")) {
                modeToggle.check(1);
                Log.e("TAPRO33", "on start toggle 1");
            }else if (chartMode.equals("Assignments")) {
                modeToggle.check(2);
                Log.e("TAPRO33", "on start toggle 2");
            }
            else {
                modeToggle.check(3);
                Log.e("TAPRO33", "on start toggle 3");
            }
        } else {                            // phone
            modeToggle.setVisibility(View.GONE);
            bottomNav.setVisibility(View.VISIBLE);
            if (chartMode.equals("Attendance")) {
                bottomNav.setSelectedItemId(R.id.action_attendance);
            } else if (chartMode.equals("Assignments")) {
                bottomNav.setSelectedItemId(R.id.action_assignments);
            } else {
                bottomNav.setSelectedItemId(R.id.action_grades);
            }
        }
        // Premium access is read again so a subscription bought in the settings screen removes the
        // lock on return; basic access keeps its onCreate value.
        hasPremiumAccess = ((GlobalVar) getApplicationContext()).hasPremiumAccess();
        if (hasPremiumAccess || hasBasicAccess) {
            lockIcon.setVisibility(ImageView.GONE);
        }
        Log.e("TAPRO33", "on start end mode: " + chartMode);
    }

    // for changing quickly between classes
    public void showClassList(View view) {
        // Lists the visible classes with each menu item id set to its class index; picking one
        // updates the name, currentClass and classKey, then rebuilds the chart in the current
        // mode.
        PopupMenu classPopup = new PopupMenu(this, view);
        for (int i = 0; i < visibleClassCount; i++) {
            classPopup.getMenu().add(0, i, 0, classNames[i]);
        }
        classPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // set the view to the class you picked
                classNameView.setText(classNames[item.getItemId()]);
                currentClass = item.getItemId();
                classKey = currentYear * 10000 + currentTerm * 100 + currentClass;
                refreshChart();
                return true;
            }
        });
        classPopup.show();
    }
}
