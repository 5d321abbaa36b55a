package com.apps.ips.teacheraidepro3;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ProgressReport extends AppCompatActivity {

    public int gradeCountA;
    public LinearLayout buttonRowTwo;
    public float density;
    public LinearLayout buttonRowThree;
    public String deviceType;
    public LinearLayout overlayLayout;
    public String market;
    public FloatingActionButton whatsAppFab;
    public int basePadding;
    public FloatingActionButton exportFab;
    public FloatingActionButton emailFab;
    public String decimalSeparator;
    public LinearLayout headerLayout;
    public Animation fadeInAnimation;
    public TextView studentNameView;
    public Animation fadeOutAnimation;
    public TextView classNameView;
    public Animation panelTwoAnimation0;
    public TextView summaryView;
    public Animation panelTwoAnimation;
    public LinearLayout chartLayout;
    public Animation panelThreeAnimation0;
    public LinearLayout contentLayout;
    public Animation panelThreeAnimation;
    public LinearLayout calendarLayout;
    public FloatingActionButton actionButton;
    public ScrollView scrollView;
    public boolean isSortVisible;
    public TextView dateRangeLabel;
    public String dateRange;
    public boolean firstNameFirst; // toggles whether the first name or the last name is displayed first
    public String accountName;
    public LinearLayout commentLayout;
    public Calendar calendar;
    public SharedPreferences prefs;
    public int screenWidth;
    public SharedPreferences.Editor prefsEditor;
    public boolean colorByCategory;
    public boolean isPremium;
    public MaterialButtonToggleGroup sectionToggleGroup;
    public boolean isBusy;
    public boolean allowSave;
    public BottomNavigationView bottomNav;
    public int schoolYear;
    public MaterialButtonToggleGroup assignmentToggleGroup;
    public int classId;
    public LinearLayout panelTwo;
    public String assignmentSortMode;
    public int courseIndex;
    public boolean includeAttendance;
    public TypedValue typedValue;
    public int databaseKey;
    public boolean includeAssignments;
    public TextView emptyStateText;
    public int currentRow;
    public boolean includeStudentNotes;
    public TextView subtitleView;
    public boolean includeCharts;
    public TextView secondActionLabel;
    public int firstStudent;
    public boolean includeAttendanceLegend;
    public TextView emailLabel;
    public int currentStudent;
    public boolean includeHeader;
    public LinearLayout quickNotesLayout;
    public int defaultClassIndex;
    public LinearLayout buttonLayoutOne;
    public int selectedIndex;
    public LinearLayout buttonLayoutTwo;
    public int contentWidth;
    public LinearLayout buttonLayoutThree;
    public int availableHeight;
    public boolean reportChanged;
    public LinearLayout buttonRowOne;
    /**
     * Matches the 200 slots of the per-item arrays below.
     */
    public int maxEntries = 200;
    /**
     * 0 is the value of Context.MODE_PRIVATE.
     */
    public int prefsMode = 0;
    /**
     * The attendance arrays hold 12 slots, indexed 0 to 11, and are filled from preferences in
     * onCreate.
     */
    public String[] categoryNames = new String[12];
    public String[] attendanceTexts = new String[12];
    public boolean[] categoryEnabled = new boolean[12];
    public boolean[] categoryEnabled2 = new boolean[12];
    public int[] categoryColors = new int[12];
    public String[] colorHexCodes = {"#3D8E25", "#B14143", "#DF713B", "#FF7A7A", "#FFCE89", "#3A3B92", "#B4B4B4", "#646464",
            "#8A45AE", "#57AFE3", "#89DD83", "#1E1E1E"};
    public String[] firstNames = new String[200];  // student first names
    public String[] lastNames = new String[200]; // student last names
    public String[] assignmentCodes = new String[200];
    public String[] columnLabels = new String[30];
    public Long[] assignmentDates = new Long[200];
    public String[] assignmentCategories = new String[200];
    public String[] assignmentCategories2 = new String[200];
    public Long[] noteDates = new Long[200];
    public int[] assignmentPoints = new int[200];
    public String[] assignmentOwners = new String[200];
    public String[] advisorNames = new String[200];
    public int[] assignmentWeights = new int[10];
    public TextView[] scoreViews = new TextView[200];
    public String[] classNames = new String[20]; // class names
    public LinearLayout[] assignmentRows = new LinearLayout[200];
    public LinearLayout[] footerLayouts = new LinearLayout[200];
    public TextView[] commentTextViews = new TextView[200];
    /**
     * Compared against 100 before sharing, export or email is allowed.
     */
    public int noteCount2 = 0;
    public long[] timestamps = new long[200];
    public String[] sectionTitles = new String[10];
    public boolean initialized = false;
    public String keySuffix = "";
    public boolean clickEnabled = false;
    /**
     * Stays 0 together with rangeEnd when the date range is "All".
     */
    public long rangeStart = 0L;
    public long rangeEnd = 0L;
    public boolean whatsAppInstalled = false;
    public boolean whatsAppBusinessInstalled = false;

    // fades and lifts the chart panel as the report scrolls
    public class ScrollFadeListener implements ViewTreeObserver.OnScrollChangedListener {
        /**
         * Sized once, when the listener is created, so density must already be set. For example,
         * density 2.0 gives 300 px.
         */
        public int maxOffset = (int) (density * 150.0F);

        @Override
        public void onScrollChanged() {
            // Clamps the scroll position to the range 0 to maxOffset, so overscroll and long
            // scrolls both stay within the fade range.
            int min = Math.min(Math.max(scrollView.getScrollY(), 0), maxOffset);
            // The panel moves at half the scroll speed. Integer division drops odd pixels: a
            // scroll of 151 moves it 75.
            chartLayout.setTranslationY(min / 2);
            // For example, scrolling 150 of a 300 px maxOffset gives fraction 0.5, so alpha is
            // 0.5. At maxOffset the chart is fully transparent.
            float fraction = (float) min / maxOffset;
            chartLayout.setAlpha(1.0F - fraction);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object must be a GlobalVar, or this cast throws ClassCastException.
        GlobalVar globalVar = (GlobalVar) this.getApplicationContext();

        isPremium = globalVar.isUnlocked();
        isBusy = globalVar.isSubscribed();

        // check whether WhatsApp and WhatsApp Business are installed
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, so
            // reaching the next line means it is installed.
            getPackageManager().getApplicationInfo("com.whatsapp", 0);
            whatsAppInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            whatsAppInstalled = false;
        }

        try {
            getPackageManager().getApplicationInfo("com.whatsapp.w4b", 0);
            whatsAppBusinessInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            whatsAppBusinessInstalled = false;
        }

        typedValue = new TypedValue();
        // resolveAttribute fills typedValue.resourceId, which the clickable text views use as
        // their background.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), 2130772010);
        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), 2130772009);
        panelTwoAnimation0 = AnimationUtils.loadAnimation(getApplicationContext(), 2130772012);
        panelTwoAnimation = AnimationUtils.loadAnimation(getApplicationContext(), 2130772011);
        panelThreeAnimation0 = AnimationUtils.loadAnimation(getApplicationContext(), 2130772014);
        panelThreeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), 2130772013);

        // load the user preferences data
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();

        // The launching intent must carry these extras. deviceType is dereferenced below without a
        // null check.
        Bundle inputBundle = getIntent().getExtras();

        density = inputBundle.getFloat("scale");  // used to fit graphics on different devices
        schoolYear = inputBundle.getInt("currentYear");
        classId = inputBundle.getInt("currentTerm");
        deviceType = inputBundle.getString("deviceType");
        market = inputBundle.getString("market");
        initialized = inputBundle.getBoolean("isClassView");
        keySuffix = inputBundle.getString("studentString");

        // On recreation, the saved tab, sort mode, class and student take priority over the
        // intent. Year, term, device type and the other extras still come from the intent each
        // time.
        if (savedInstanceState != null) {  // retrieve saved data
            accountName = savedInstanceState.getString("mode");
            assignmentSortMode = savedInstanceState.getString("assignmentSortMode");
            courseIndex = savedInstanceState.getInt("currentClassInt");
            defaultClassIndex = savedInstanceState.getInt("firstClassInt");
            currentStudent = savedInstanceState.getInt("currentStudentInt");
            Log.e("TAPRO33", "load saved: " + accountName);
        } else {
            accountName = inputBundle.getString("mode");
            // A fresh start always sorts assignments by date.
            assignmentSortMode = "date";
            courseIndex = inputBundle.getInt("currentClass");
            // On a fresh start the chosen class also becomes the starting class.
            defaultClassIndex = courseIndex;  // the starting class when a new class is selected
            currentStudent = inputBundle.getInt("currentStudent");
            Log.e("TAPRO33", "load new: " + accountName);
        }

        // load saved report options and date range selection
        includeAttendance = prefs.getBoolean("reportIncludeAttendance", true);
        includeAssignments = prefs.getBoolean("reportIncludeAssignments", true);
        includeStudentNotes = prefs.getBoolean("reportIncludeStudentNotes", false);
        includeCharts = prefs.getBoolean("reportIncludeCharts", true);
        includeAttendanceLegend = prefs.getBoolean("reportIncludeAttendanceLegend", false);
        includeHeader = prefs.getBoolean("reportIncludeHeader", false);
        dateRange = prefs.getString("dateRangeString", "All");
        firstNameFirst = prefs.getBoolean("firstNameFirst", true);

        // Packs year, term and class into one int. For example, year 2023, term 2 and class 5 give
        // 20230205. This stays unambiguous only while term and class are below 100.
        databaseKey = (schoolYear * 10000) + (classId * 100) + courseIndex; // combined year, term and class key
        colorByCategory = prefs.getBoolean("useColor", true);

        // Any deviceType other than the two tablet values is locked to portrait, and rotation is
        // allowed only on those two.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {   // if screen is small (phone), lock the screen to
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // portrait mode else allow autorotation
        }

        calendar = Calendar.getInstance(); // get a calendar instance for date operations.

        basePadding = (int) (5 * density);

        // get the default decimal separator for this device's locale.
        DecimalFormatSymbols df = DecimalFormatSymbols.getInstance(Locale.getDefault());
        char symbol = df.getDecimalSeparator();
        // A separator saved in preferences overrides the locale default.
        decimalSeparator = prefs.getString("dseparator", symbol + "");

        // get device display info to set dynamic sizing for main layout panels
        Point size1 = new Point();
        // getSize reports pixels. contentWidth and availableHeight stay in pixels, while the two
        // values below are converted to dp.
        getWindowManager().getDefaultDisplay().getSize(size1);
        contentWidth = size1.x;
        availableHeight = size1.y;

        // Converts width from pixels to dp. For example, 1080 px at density 3.0 gives 360 dp. The
        // 450, 720 and 900 thresholds below compare against dp, not pixels.
        screenWidth = (int) (size1.x / density);   // used to adjust to the size of the device
        // Screen height in dp, computed the same way as screenWidth.
        gradeCountA = (int) (size1.y / density);

        // Each stored list carries a placeholder in slot 0, so entry i+1 fills attendance slot i.
        // The symbol, text, absence and exempt lists need at least 13 entries, or the loop below
        // throws ArrayIndexOutOfBoundsException.
        String[] symbolArray = prefs.getString("defaultAttendanceSymbols", getString(2131887468)).split(",");
        String[] textArray = prefs.getString("defaultAttendanceText", getString(2131887469)).split(",");
        String[] defaultAction = prefs.getString("defaultCountAsAbsence",
                " ,false,true,false,true,false,true,false,false,false,false,false,false, ").split(",");
        String[] defaultAction2 = prefs.getString("defaultCountAsExempt",
                " ,false,false,false,false,false,false,true,true,false,false,false,false, ").split(",");
        // The colour map has no placeholder, so entry i maps straight to slot i. String.split
        // drops the trailing empty field, so the default gives exactly 12 values.
        String[] colorMap = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,").split(",");

        for (int i = 0; i < 12; i++) {
            categoryNames[i] = symbolArray[i + 1];
            attendanceTexts[i] = textArray[i + 1];
            // Each colour map entry must parse as an int and be a valid index into paletteColors,
            // or onCreate throws.
            categoryColors[i] = paletteColors[Integer.parseInt(colorMap[i])];
            // Masking with 0xFFFFFF drops the alpha byte. For example, 0xFF3D8E25 becomes
            // "#3D8E25". The defaults in colorHexCodes are replaced here by the chosen colours.
            colorHexCodes[i] = String.format("#%06X", (0xFFFFFF & categoryColors[i]));
            if (defaultAction[i + 1].equals("true")) {
                categoryEnabled[i] = true;
            } else {
                categoryEnabled[i] = false;
            }
            // Exempt takes priority over absence. When both lists say true, only categoryEnabled2
            // stays set, so the two flags are never both true for one slot.
            if (defaultAction2[i + 1].equals("true")) {
                categoryEnabled2[i] = true;
                categoryEnabled[i] = false;
            } else {
                categoryEnabled2[i] = false;
            }
        }

        setContentView(2131492892);
        headerLayout = (LinearLayout) findViewById(2131296632);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        headerLayout.setBackgroundColor(ContextCompat.getColor(this, 2131099742));
        headerLayout.setClipToPadding(false);

        bottomNav = (BottomNavigationView) findViewById(2131296443);
        bottomNav.setBackgroundColor(ContextCompat.getColor(this, 2131099754));
        bottomNav.setElevation(60F);
        bottomNav.inflateMenu(2131623947);

        bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Handle item selection
                switch (item.getItemId()) {
                    case 2131296427:
                        // This listener uses actionButton and assignmentToggleGroup, which are
                        // created further down in onCreate. It must not fire before both exist.
                        actionButton.hide();

                        // The sort buttons appear on the Assignments tab only while isSortVisible
                        // is set. INVISIBLE keeps their space, so the header height does not
                        // change between tabs.
                        if (isSortVisible) {
                            assignmentToggleGroup.setVisibility(View.VISIBLE);
                        } else {
                            assignmentToggleGroup.setVisibility(View.INVISIBLE);
                        }
                        // Tab names stored in accountName are "Assignments", "Notes" and
                        // "Attendance". The same strings are used by the section buttons below.
                        accountName = "Assignments";
                        updateForCurrentTab();
                        refreshAssignmentsLabel();

                        break;
                    case 2131296716:
                        actionButton.show();
                        assignmentToggleGroup.setVisibility(View.INVISIBLE);
                        accountName = "Notes";
                        updateForCurrentTab();
                        refreshAssignmentsLabel();
                        break;
                    case 2131296429:
                        actionButton.hide();
                        assignmentToggleGroup.setVisibility(View.INVISIBLE);
                        accountName = "Attendance";
                        updateForCurrentTab();
                        refreshAssignmentsLabel();
                        break;
                }
                // Returning true marks the tapped item as selected in the bar.
                return true;
            }
        });

        Toolbar toolbar = new Toolbar(this);
        // The toolbar must be installed as the action bar before getSupportActionBar is called
        // below, or that call returns null.
        setSupportActionBar(toolbar);

        // Set the toolbar background color programmatically
        toolbar.setBackgroundColor(ContextCompat.getColor(this, 2131099742));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setElevation(10F);
        headerLayout.addView(toolbar);

        // Check if the system is in dark mode
        int nightModeFlags = getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        // Dark status bar icons are set only in light mode. OR-ing with the current flags keeps
        // any others already set.
        if (nightModeFlags == android.content.res.Configuration.UI_MODE_NIGHT_NO) {
            // Light mode: set status bar icons to dark

            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Set the status bar color programmatically
        getWindow().setStatusBarColor(ContextCompat.getColor(this, 2131099742));

        LinearLayout student1 = new LinearLayout(this);
        student1.setOrientation(LinearLayout.HORIZONTAL);
        student1.setBackgroundColor(ContextCompat.getColor(this, 2131099750));

        studentNameView = new TextView(this);
        studentNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        studentNameView.setWidth(contentWidth / 2);
        studentNameView.setMaxLines(2);
        studentNameView.setPadding(basePadding * 2, basePadding * 2, basePadding, basePadding);
        studentNameView.setTextColor(ContextCompat.getColor(this, 2131099755));
        studentNameView.setBackgroundResource(typedValue.resourceId);
        // Switching students from the name view is offered only when the activity was opened as a
        // class view.
        if(initialized) {
            studentNameView.setClickable(true);
            studentNameView.setOnClickListener(new View.OnClickListener() { // student button
                @Override
                public void onClick(View v) {

                    showStudentList(studentNameView);
                }
            });
        }

        classNameView = new TextView(this);
        classNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        classNameView.setWidth(contentWidth / 2);
        classNameView.setMaxLines(2);
        classNameView.setPadding(basePadding * 2, basePadding * 2, basePadding, basePadding);
        classNameView.setClickable(true);
        classNameView.setBackgroundResource(typedValue.resourceId);
        classNameView.setOnClickListener(new View.OnClickListener() { // class button
            @Override
            public void onClick(View v) {

                showClassList(classNameView);// Handle the class selection
            }
        });

        // Single selection with selection required keeps exactly one section checked. Tapping the
        // checked button again does not clear it.
        sectionToggleGroup = new MaterialButtonToggleGroup(this, null, 2130969322);
        sectionToggleGroup.setGravity(17);
        sectionToggleGroup.setSingleSelection(true);
        sectionToggleGroup.setSelectionRequired(true);
        MaterialButton attendanceButton = new MaterialButton(this, null, 2130969320);
        attendanceButton.setText(getString(2131886203));
        // The listener below matches these hand-set ids 1 to 3. Any new button needs its own id
        // and a matching branch.
        attendanceButton.setId(1);
        MaterialButton assignmentsButton = new MaterialButton(this, null, 2130969320);
        assignmentsButton.setText(getString(2131886184));
        assignmentsButton.setId(2);
        MaterialButton notesButton = new MaterialButton(this, null, 2130969320);
        notesButton.setText(getString(2131886866));
        notesButton.setId(3);

        sectionToggleGroup.addView(attendanceButton);
        sectionToggleGroup.addView(assignmentsButton);
        sectionToggleGroup.addView(notesButton);
        sectionToggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // The group also reports the button being unchecked, with isChecked false. Those
                // calls are ignored so each switch runs once.
                if (isChecked) {
                    if (checkedId == 1) {
                        actionButton.hide();
                        assignmentToggleGroup.setVisibility(View.INVISIBLE);
                        accountName = "Attendance";
                        updateForCurrentTab();
                        refreshAssignmentsLabel();
                    }
                    if (checkedId == 2) {
                        actionButton.hide();
                        if (isSortVisible) {
                            assignmentToggleGroup.setVisibility(View.VISIBLE);
                        } else {
                            assignmentToggleGroup.setVisibility(View.INVISIBLE);
                        }
                        accountName = "Assignments";
                        updateForCurrentTab();
                        refreshAssignmentsLabel();
                        // The first visit to Assignments has no sort button checked yet. Checking
                        // one from assignmentSortMode fires the sort listener, which sorts and
                        // redraws.
                        if(assignmentToggleGroup.getCheckedButtonId() == View.NO_ID)
                        {
                            if(assignmentSortMode.equals("date")) {
                                assignmentToggleGroup.check(1);
                            } else {
                                assignmentToggleGroup.check(2);
                            }
                        }
                    }
                    if (checkedId == 3) {
                        // Only the Notes tab shows the floating action button.
                        actionButton.show();
                        assignmentToggleGroup.setVisibility(View.INVISIBLE);
                        accountName = "Notes";
                        updateForCurrentTab();
                        refreshAssignmentsLabel();
                    }
                }
            }
        });

        assignmentToggleGroup = new MaterialButtonToggleGroup(this, null, 2130969322);
        assignmentToggleGroup.setGravity(17);
        assignmentToggleGroup.setSingleSelection(true);
        assignmentToggleGroup.setSelectionRequired(true);
        MaterialButton dateButton = new MaterialButton(this, null, 2130969320);
        dateButton.setText(getString(2131886378));
        // These ids repeat the section group's 1 and 2, but each group's listener only compares
        // ids within its own group.
        dateButton.setId(1);
        MaterialButton categoryButton = new MaterialButton(this, null, 2130969320);
        categoryButton.setText(getString(2131886277));
        categoryButton.setId(2);

        assignmentToggleGroup.addView(dateButton);
        assignmentToggleGroup.addView(categoryButton);
        assignmentToggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    if (checkedId == 1) {
                        assignmentSortMode = "date";
                        // Date order uses sortByTimestamp and category order uses sortStudents.
                        // Both are followed by the same redraw of the bars and summary.
                        sortByTimestamp();
                        drawGradeBars();
                        renderSummary();
                    }
                    if (checkedId == 2) {
                        assignmentSortMode = "category";
                        sortStudents();
                        drawGradeBars();
                        renderSummary();
                    }
                }
            }
        });

        LinearLayout gradeLayout = new LinearLayout(this);
        gradeLayout.setOrientation(LinearLayout.HORIZONTAL);

        summaryView = new TextView(this);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        summaryView.setWidth(contentWidth / 2);
        summaryView.setTextColor(ContextCompat.getColor(this, 2131099762));
        summaryView.setPadding(basePadding * 3, basePadding * 2, basePadding, basePadding);
        gradeLayout.addView(summaryView);

        LinearLayout timeLayout2 = new LinearLayout(this);
        timeLayout2.setGravity(Gravity.CENTER);
        timeLayout2.setOrientation(LinearLayout.HORIZONTAL);
        timeLayout2.setPadding(basePadding*2, basePadding / 1, basePadding / 1, basePadding*2);

        TextView timeLabel2 = new TextView(this);
        timeLabel2.setText(getString(2131886381) + ":");
        timeLabel2.setTextColor(ContextCompat.getColor(this, 2131099763));
        timeLabel2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        // A fixed width of 160 dp for the date range label.
        int size2 = (int) ((density * 160)); // fixed width for the date range label
        dateRangeLabel = new TextView(this); // default date range label

        dateRangeLabel.setText(getString(2131886124));
        dateRangeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        dateRangeLabel.setPadding(basePadding, basePadding, basePadding, basePadding);
        dateRangeLabel.setWidth(size2);
        dateRangeLabel.setBackgroundResource(typedValue.resourceId);
        dateRangeLabel.setTextColor(ContextCompat.getColor(this, 2131099755));
        dateRangeLabel.setOnClickListener(new View.OnClickListener() { // date range button
            @Override
            public void onClick(View v) {

                selectRangePopup(dateRangeLabel);// Handle the date range selection
            }
        });

        timeLayout2.addView(timeLabel2);
        timeLayout2.addView(dateRangeLabel);

        if (dateRange.equals("Today")) {
            dateRangeLabel.setText(getString(2131887313));
            Calendar calendar = Calendar.getInstance();
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);

            // Calculate midnight time
            rangeStart = System.currentTimeMillis() - (currentHour * 60 * 60 * 1000L) - (currentMinute * 60 * 1000L);
            // 86400000 ms is 24 hours after the computed start.
            rangeEnd = rangeStart + 86400000L;
        } else if (dateRange.equals("Week")) {
            dateRangeLabel.setText(getString(2131887302));
            Calendar calendar = Calendar.getInstance();

            // step back by the current day of the week
            calendar.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_WEEK));
            rangeStart = calendar.getTimeInMillis();
            // 604800000 ms is seven days.
            rangeEnd = rangeStart + 604800000L;
        } else if (dateRange.equals("Month")) {
            dateRangeLabel.setText(getString(2131887301));
            Calendar calendar = Calendar.getInstance();
            // step back by the current day of the month
            calendar.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_MONTH));
            rangeStart = calendar.getTimeInMillis();
            // 2592000000 ms is a fixed 30 days, whatever the length of the month.
            rangeEnd = rangeStart + 2592000000L;
        } else if (dateRange.equals("All")) {
            // With "All", rangeStart and rangeEnd keep their initial 0.
            dateRangeLabel.setText(getString(2131886124));
        } else {
            // If no custom range is stored, both ends default to the current time.
            rangeStart = prefs.getLong("reportStartDate", System.currentTimeMillis());
            rangeEnd = prefs.getLong("reportEndDate", System.currentTimeMillis());

            // For example, the label reads "3 Mar - 17 Mar". The year is not shown.
            SimpleDateFormat sdf = new SimpleDateFormat("d MMM", Locale.getDefault());
            String startDate = sdf.format(new Date(rangeStart));
            String endDate = sdf.format(new Date(rangeEnd));
            dateRangeLabel.setText(startDate + " - " + endDate);
        }

        chartLayout = new LinearLayout(this);
        chartLayout.setOrientation(LinearLayout.VERTICAL);
        chartLayout.setPadding(basePadding * 3, basePadding * 2, basePadding * 3, basePadding);
        chartLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        chartLayout.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));

        chartLayout.setBackgroundResource(2131231092);
        // MULTIPLY tints the shared background shape with the panel colour. The same tint is
        // applied to calendarLayout.
        chartLayout.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099750), PorterDuff.Mode.MULTIPLY);
        chartLayout.setElevation(5F);

        panelTwo = new LinearLayout(this);
        panelTwo.setOrientation(LinearLayout.HORIZONTAL);
        panelTwo.setGravity(Gravity.CENTER);
        panelTwo.setPadding(basePadding, basePadding, basePadding, basePadding);

        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.setClipToPadding(false);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));
        contentLayout.setPadding(basePadding * 2, basePadding * 2, basePadding * 2, basePadding * 2);
        contentLayout.setClipToPadding(false);

        calendarLayout = new LinearLayout(this);

        calendarLayout.setOrientation(LinearLayout.VERTICAL);
        calendarLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        calendarLayout.setBackgroundResource(2131231092);
        calendarLayout.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099750), PorterDuff.Mode.MULTIPLY);

        calendarLayout.setPadding(basePadding * 2, basePadding, basePadding * 2, basePadding * 3);
        calendarLayout.setElevation(5F);

        scrollView = new ScrollView(this);
        scrollView.setClipToPadding(false);

        LinearLayout padLayout = new LinearLayout(this);
        padLayout.setOrientation(LinearLayout.HORIZONTAL);
        padLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        padLayout.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout layout2 = new LinearLayout(this);
        layout2.setOrientation(LinearLayout.VERTICAL);
        layout2.setGravity(Gravity.CENTER);
        layout2.setLayoutParams(new LinearLayout.LayoutParams(contentWidth / 2, LinearLayout.LayoutParams.MATCH_PARENT));
        layout2.setPadding(basePadding * 4, 0, basePadding * 3, 0);
        layout2.setClipToPadding(false);

        LinearLayout layout3 = new LinearLayout(this);
        layout3.setOrientation(LinearLayout.VERTICAL);
        layout3.setGravity(Gravity.CENTER_HORIZONTAL);
        layout3.setLayoutParams(new LinearLayout.LayoutParams(contentWidth / 2, LinearLayout.LayoutParams.MATCH_PARENT));
        layout3.setClipToPadding(false);

        padLayout.addView(layout2);
        padLayout.addView(layout3);

        // Below 900 dp the header, chart and content stack in one scroll view. At 900 dp and
        // above, the summary and chart take the left half and the content scrolls on its own in
        // the right half.
        if(screenWidth<900) {

            student1.addView(studentNameView);
            student1.addView(classNameView);
            gradeLayout.addView(timeLayout2);

            LinearLayout layout5 = new LinearLayout(this);
            layout5.setOrientation(LinearLayout.VERTICAL);
            layout5.setGravity(Gravity.CENTER_HORIZONTAL);
            layout5.setBackgroundColor(ContextCompat.getColor(this, 2131099750));
            layout5.setElevation(10f);

            layout5.addView(student1);
            layout5.addView(gradeLayout);
            layout5.addView(sectionToggleGroup);
            layout5.addView(assignmentToggleGroup);

            headerLayout.addView(layout5);

            LinearLayout padLayout2 = new LinearLayout(this);
            padLayout2.setPadding(basePadding*2, basePadding*4, basePadding*2, basePadding*2);
            padLayout2.setOrientation(LinearLayout.VERTICAL);
            padLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
            padLayout2.setClipToPadding(false);
            padLayout2.addView(chartLayout);

            // On screens narrower than 450 dp the chart fills the width instead of wrapping its
            // content.
            if(screenWidth<450) {

                chartLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            TextView space1 = new TextView(this);
            // Leaves a 30 dp gap between the chart and the content.
            space1.setHeight((int) (density * 30));
            padLayout2.addView(space1);
            padLayout2.addView(contentLayout);
            scrollView.addView(padLayout2);

            headerLayout.addView(scrollView);

            // The fade listener is attached only in the narrow layout, because only there does the
            // chart sit inside the scroll view.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ScrollFadeListener());

        } else {

            // In the wide layout each name view takes a quarter of the width, so the date range
            // fits on the same row.
            classNameView.setWidth(contentWidth / 4);
            studentNameView.setWidth(contentWidth / 4);

            student1.setGravity(Gravity.CENTER_HORIZONTAL);
            student1.addView(studentNameView);
            student1.addView(classNameView);
            student1.addView(timeLayout2);

            LinearLayout layout5 = new LinearLayout(this);
            layout5.setOrientation(LinearLayout.VERTICAL);
            layout5.setBackgroundColor(ContextCompat.getColor(this, 2131099750));
            layout5.setGravity(Gravity.CENTER_HORIZONTAL);
            layout5.setElevation(10f);

            layout5.addView(student1);
            layout5.addView(sectionToggleGroup);
            layout5.addView(assignmentToggleGroup);

            headerLayout.addView(layout5);

            layout2.addView(gradeLayout);
            layout2.addView(chartLayout);

            LinearLayout padLayout2 = new LinearLayout(this);
            padLayout2.setPadding(basePadding, basePadding, basePadding, 0);
            padLayout2.setOrientation(LinearLayout.VERTICAL);
            padLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
            padLayout2.setClipToPadding(false);

            // The content column is 40% of the screen width.
            contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                contentWidth * 4 / 10,
                LinearLayout.LayoutParams.WRAP_CONTENT));
            padLayout2.addView(contentLayout);

            scrollView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

            scrollView.addView(padLayout2);

            TextView space1 = new TextView(this);
            space1.setText(" ");
            space1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            space1.setPadding(basePadding*3, basePadding*2, basePadding, basePadding);
            padLayout2.addView(space1);

            TextView space2 = new TextView(this);
            space2.setText(" ");
            space2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            space2.setPadding(basePadding*3, basePadding*2, basePadding, basePadding);
            layout3.addView(space2);

            layout3.addView(scrollView);
            headerLayout.addView(padLayout);
        }

        // setup the floating button layout for the quick notes settings
        quickNotesLayout = new LinearLayout(this);
        quickNotesLayout.setOrientation(LinearLayout.HORIZONTAL);
        quickNotesLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        quickNotesLayout.setClipChildren(false);
        quickNotesLayout.setClipToPadding(false);

        // Wider screens, above 720 dp, get larger margins around the floating buttons.
        if (screenWidth > 720) {
            quickNotesLayout.setPadding(basePadding, basePadding, basePadding * 5, basePadding * 6);
        } else {
            quickNotesLayout.setPadding(basePadding, basePadding, basePadding * 3, basePadding * 3);
        }

        actionButton = new FloatingActionButton(this);

        Drawable customIcon = getDrawable(2131231019);
        actionButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, 2131099739)));
        customIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        actionButton.setImageDrawable(customIcon);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickEnabled records whether the action menu is open. The first tap opens it and
                // makes the overlay catch taps. A tap while it is open goes to the quick notes
                // settings instead.
                if(!clickEnabled) {
                    clickEnabled = true;
                    overlayLayout.setClickable(true);
                    overlayLayout.setBackgroundColor(ContextCompat.getColor(ProgressReport.this, 2131099664));
                    expandActionMenu();
                } else {
                    resetButton();
                    Intent k = new Intent(ProgressReport.this, SettingsQuickNotes.class);
                    k.putExtra("scale", density);
                    k.putExtra("deviceType", deviceType);
                    startActivity(k);
                }
            }
        });

        emptyStateText = new TextView(this);
        emptyStateText.setText(getString(2131886966));
        emptyStateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        emptyStateText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        emptyStateText.setTextColor(ContextCompat.getColor(this, 2131099762));
        emptyStateText.setPadding(basePadding, basePadding, basePadding, basePadding);

        quickNotesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resetButton();
                Intent k = new Intent(ProgressReport.this, SettingsQuickNotes.class);
                k.putExtra("scale", density);
                k.putExtra("deviceType", deviceType);
                startActivity(k);
            }
        });

        TextView space = new TextView(this);
        space.setText("");
        space.setPadding(0, 0, basePadding * 5, 0);

        quickNotesLayout.addView(emptyStateText); // Text name label for button

        quickNotesLayout.addView(space);

        quickNotesLayout.addView(actionButton);

        LinearLayout quickNotesRow = new LinearLayout(this);
        quickNotesRow.setOrientation(LinearLayout.HORIZONTAL);
        quickNotesRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        quickNotesRow.addView(quickNotesLayout);

        buttonLayoutOne = new LinearLayout(this);
        buttonLayoutOne.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayoutOne.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if (screenWidth > 720) {
            buttonLayoutOne.setPadding(basePadding, basePadding, basePadding * 6, basePadding * 3);
        } else {
            // Evaluates left to right as (basePadding*9)/2. For example, basePadding 10 gives 45.
            // Writing 9/2 first would truncate it to 4.
            buttonLayoutOne.setPadding(basePadding, 0, basePadding * 9/2, basePadding * 3);
        }
        buttonLayoutOne.setClipToPadding(false);
        buttonLayoutOne.setClipChildren(false);

        buttonLayoutOne.setClickable(false);
        buttonLayoutOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetButton();
                // Sharing, export and email run only while noteCount2 is below 100. At 100 or more
                // a message dialog is shown instead.
                if (noteCount2 < 100) {
                    shareViaWhatsApp();
                } else {
                    showMessageDialog(getString(2131886123), getString(2131886731));
                }
            }
        });

        buttonRowOne = new LinearLayout(this);
        buttonRowOne.setOrientation(LinearLayout.HORIZONTAL);
        buttonRowOne.setGravity(Gravity.END | Gravity.BOTTOM);
        buttonRowOne.addView(buttonLayoutOne);

        whatsAppFab = new FloatingActionButton(this);

        Drawable whatsAppIcon = getDrawable(2131231051);
        whatsAppIcon.setColorFilter(ContextCompat.getColor(this, 2131099762), PorterDuff.Mode.MULTIPLY);

        whatsAppFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, 2131099741)));
        whatsAppFab.setImageDrawable(whatsAppIcon);
        whatsAppFab.setSize(FloatingActionButton.SIZE_MINI);
        whatsAppFab.setClickable(false);

        subtitleView = new TextView(this);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitleView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        subtitleView.setTextColor(ContextCompat.getColor(this, 2131099762));
        subtitleView.setText(getString(2131886954));
        subtitleView.setPadding(basePadding, basePadding, basePadding, basePadding);

        TextView space3 = new TextView(this);
        space3.setText("");
        space3.setPadding(0, 0, basePadding * 6, 0);

        buttonLayoutOne.addView(subtitleView);
        buttonLayoutOne.addView(space3);

        buttonLayoutOne.addView(whatsAppFab);

        // ----------------------------------------------------------------
        buttonLayoutTwo = new LinearLayout(this);
        buttonLayoutTwo.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayoutTwo.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        if (screenWidth > 720) {
            buttonLayoutTwo.setPadding(basePadding, basePadding, basePadding * 6, basePadding * 4);
        } else {
            buttonLayoutTwo.setPadding(basePadding, 0, basePadding * 9/2, basePadding * 4);
        }
        buttonLayoutTwo.setClipToPadding(false);
        buttonLayoutTwo.setClipChildren(false);

        buttonLayoutTwo.setClickable(false);
        buttonLayoutTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resetButton();
                if (noteCount2 < 100) {
                    exportPdf();
                } else {
                    showMessageDialog(getString(2131886123), getString(2131886731));
                }
            }
        });

        buttonRowTwo = new LinearLayout(this);
        buttonRowTwo.setOrientation(LinearLayout.HORIZONTAL);
        buttonRowTwo.setGravity(Gravity.END | Gravity.BOTTOM);
        buttonRowTwo.addView(buttonLayoutTwo);

        exportFab = new FloatingActionButton(this);
        Drawable exportIcon = getDrawable(2131231078);
        exportIcon.setColorFilter(ContextCompat.getColor(this, 2131099762), PorterDuff.Mode.MULTIPLY);
        exportFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, 2131099741)));
        exportFab.setImageDrawable(exportIcon);
        exportFab.setSize(FloatingActionButton.SIZE_MINI);
        exportFab.setClickable(false);

        secondActionLabel = new TextView(this);
        secondActionLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        secondActionLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        secondActionLabel.setTextColor(ContextCompat.getColor(this, 2131099762));
        secondActionLabel.setText(getString(2131886656));
        secondActionLabel.setPadding(basePadding, basePadding, basePadding, basePadding);

        TextView space4 = new TextView(this);
        space4.setText("");
        space4.setPadding(0, 0, basePadding * 6, 0);

        buttonLayoutTwo.addView(secondActionLabel);
        buttonLayoutTwo.addView(space4);
        buttonLayoutTwo.addView(exportFab);
        // -------------------------------------------------------

        buttonLayoutThree = new LinearLayout(this);
        buttonLayoutThree.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayoutThree.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        if (screenWidth > 720) {
            buttonLayoutThree.setPadding(basePadding, basePadding, basePadding * 6, basePadding * 4);
        } else {
            buttonLayoutThree.setPadding(basePadding, 0, basePadding * 9/2, basePadding * 4);
        }
        buttonLayoutThree.setClipToPadding(false);
        buttonLayoutThree.setClipChildren(false);

        buttonLayoutThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resetButton();
                if (noteCount2 < 100) {
                    // Passes the same count that the limit check above used.
                    sendEmail(true, noteCount2);
                } else {
                    showMessageDialog(getString(2131886123), getString(2131886731));
                }
            }
        });

        buttonRowThree = new LinearLayout(this);
        buttonRowThree.setOrientation(LinearLayout.HORIZONTAL);
        buttonRowThree.setGravity(Gravity.END | Gravity.BOTTOM);
        buttonRowThree.addView(buttonLayoutThree);

        emailFab = new FloatingActionButton(this);
        Drawable emailIcon = getDrawable(2131231041);
        emailIcon.setColorFilter(ContextCompat.getColor(this, 2131099762), PorterDuff.Mode.MULTIPLY);
        emailFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, 2131099741)));
        emailFab.setImageDrawable(emailIcon);
        emailFab.setSize(FloatingActionButton.SIZE_MINI);
        emailFab.setClickable(false);

        emailLabel = new TextView(this);
        emailLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        emailLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        emailLabel.setTextColor(ContextCompat.getColor(this, 2131099762));
        emailLabel.setText(getString(2131886351));
        emailLabel.setMaxWidth(contentWidth * 2 / 3);
        emailLabel.setPadding(basePadding, basePadding, basePadding, basePadding);

        TextView space5 = new TextView(this);
        space5.setText("");
        space5.setPadding(0, 0, basePadding * 6, 0);

        buttonLayoutThree.addView(emailLabel);
        buttonLayoutThree.addView(space5);
        buttonLayoutThree.addView(emailFab);

        // overlay holding the floating action menu
        overlayLayout = (LinearLayout) findViewById(2131296630);
        overlayLayout.setOrientation(LinearLayout.VERTICAL);
        overlayLayout.setGravity(Gravity.END | Gravity.BOTTOM);
        overlayLayout.setClipToPadding(false);
        overlayLayout.setClipChildren(false);
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the overlay closes an open menu. While the menu is closed, the overlay
                // is set not clickable.
                if (clickEnabled) {
                    clickEnabled = false;
                    resetButton();
                }
            }
        });
        overlayLayout.setClickable(false);
        overlayLayout.addView(buttonRowThree);
        overlayLayout.addView(buttonRowTwo);
        overlayLayout.addView(buttonRowOne);
        overlayLayout.addView(quickNotesRow);

        // The action rows start INVISIBLE rather than GONE, so they keep their space and the main
        // button does not move when they appear.
        buttonRowThree.setVisibility(View.INVISIBLE);
        buttonRowTwo.setVisibility(View.INVISIBLE);
        buttonRowOne.setVisibility(View.INVISIBLE);
        // The label beside the main button starts GONE, so it takes no space until it is shown.
        emptyStateText.setVisibility(View.GONE);

        loadClassData();
        loadStudentData();
        loadAssignmentData();
        loadAttendanceData();
        loadNoteData();
        loadCategoryData();
        loadGradeData();
        loadQuickNotes();
        buildHeaderViews();
        buildChartViews();
        buildSummaryViews();
        buildListViews();
        loadReportSettings();
        // The tab refresh runs last, after all loads, view builders and report settings.
        updateForCurrentTab();
        refreshAssignmentsLabel();

        // courseIndex must be below 20 and currentStudent below 200, the sizes of these arrays.
        // Otherwise this throws.
        classNameView.setText(classNames[courseIndex]);
        if (firstNameFirst) {
            studentNameView.setText(firstNames[currentStudent] + " " + lastNames[currentStudent]);
        } else {
            studentNameView.setText(lastNames[currentStudent] + ", " + firstNames[currentStudent]);
        }
        // Outside the class view the student name gets a different colour. It also has no click
        // listener, because one is added only when initialized is set.
        if (!initialized) {
            studentNameView.setTextColor(ContextCompat.getColor(this, 2131099761));
        }
    }

}
