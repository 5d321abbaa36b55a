/*
 * Lets the user edit, per class, a list of custom grade values (name plus whole-number percent, up
 * to 30) and a grade scale (name plus lower-bound percent, up to 50). Both lists are kept as
 * comma-joined strings in the "UserDB" preferences, under keys built from settingsKey. onCreate
 * reads the year, term and class from the intent, builds the layout, and lets buildViews create
 * every row view once; the load methods then parse the stored strings into parallel name/percent
 * arrays and show only the first count rows. Editors update the arrays, sort them descending, save
 * the whole string back and refresh the labels, while removals rewrite the saved string and reload
 * it. refreshModeView picks what the scrolling area shows from the grade system (custom or
 * standard) and the grades/scale toggle, and a copy action walks year, term and class pickers to
 * copy another class's stored string over the current one.
 */
package com.apps.ips.teacheraidepro3;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The view arrays and the name/percent arrays are parallel: slot i of customNames, customPercents,
 * customRows and the other custom arrays describes one entry, and the same holds for the scale
 * arrays. customGradeCount and scaleEntryCount mark how many leading slots are live; slots past
 * the count keep stale values and their rows are hidden.
 */
public class GradeScale extends AppCompatActivity
{
    /**
     * Every save path calls commit right after putting a value, so each change is written
     * synchronously before the screen refreshes from preferences.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    /**
     * decimalSeparator is the default locale's separator, held as a one-character string;
     * formatPercent and the scale editor branch on it to convert between stored dot form and what
     * the user sees.
     */
    public String deviceType, decimalSeparator;
    /**
     * displayScale comes from the intent extra "scale" and multiplies dp sizes into pixels; for
     * example spacing is 5 * displayScale, so 13 px when the value is 2.625 (13.125 truncated).
     */
    public float displayScale;
    public int screenWidth, screenHeight, textSize, spacing, screenWidthDp;
    /**
     * standardMode chooses the standard grade system over the custom one for the current class.
     * categoryChecked mirrors the category switch and is what saveScale and loadScale store in, or
     * read from, the scale string's second field.
     */
    public boolean categoryMode, standardMode, isDirty, categoryChecked;
    public TypedValue selectableBackground;

    public LinearLayout emptyLayout, fabLayout, gradesLayout, scaleLayout, mainPanel, contentLayout, toggleLayout;
    public ScrollView scrollView;
    public MaterialButtonToggleGroup modeToggle;
    public FloatingActionButton addButton;
    public TextView classSelector, gradeSystemLabel, gradeSystemValue, leftHeader, rightHeader;
    public SwitchCompat categoryCheck;
    public int maxClasses = 20;
    public int currentClassIndex = 0, currentTermIndex = 0, currentYearIndex = 0, visibleClassCount;
    /**
     * A new entry is always edited at index count, and the count grows only when its editor saves
     * at that index, so a cancelled add leaves the slot outside the live range.
     */
    public int customGradeCount, scaleEntryCount, settingsKey = 0;
    /**
     * The 30 slots match the 30 custom rows built in buildViews and the cap checked by the add
     * button.
     */
    public String[] customNames = new String[30];
    public String[] customPercents = new String[30];
    public LinearLayout[] customRows = new LinearLayout[30];
    public LinearLayout[] customRowInners = new LinearLayout[30];
    public TextView[] customNameViews = new TextView[30];
    public TextView[] customPercentViews = new TextView[30];
    public ImageView[] customMenuButtons = new ImageView[30];
    /**
     * The 50 slots match the 50 scale rows built in buildViews and the cap checked by the add
     * button.
     */
    public LinearLayout[] scaleRows = new LinearLayout[50];
    public LinearLayout[] scaleRowInners = new LinearLayout[50];
    public TextView[] scaleIndexViews = new TextView[50];
    public TextView[] scaleRangeViews = new TextView[50];
    public ImageView[] scaleMenuButtons = new ImageView[50];
    public String[] scaleNames = new String[50];
    public String[] scalePercents = new String[50];

    /**
     * mode is either "grades" or "scale". The toggle listener and onRestoreInstanceState set it;
     * refreshModeView, the add button and the copy picker read it to decide which list they act
     * on.
     */
    public String mode = "grades";
    /**
     * classNames holds the current year and term's classes for the class selector, while
     * pickerClassNames is refilled by loadClassNames for whichever year and term the copy picker
     * is browsing.
     */
    public String[] classNames = new String[20];
    public String[] yearNames = new String[3];
    public String[] termNames = new String[6];
    public String[] pickerClassNames = new String[20];

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The theme's selectable item background is resolved once, and its resource id is reused
        // as the touch-feedback background on each clickable view below.
        selectableBackground = new TypedValue();
        GradeScale.this.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        editor = prefs.edit();
        Bundle extras = getIntent().getExtras();
        // The launching intent has to carry "scale", "deviceType", "currentYearInt",
        // "currentTermInt" and "currentClassInt"; later layout sizes and every preference key
        // depend on them.
        displayScale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        currentYearIndex = extras.getInt("currentYearInt");
        currentTermIndex = extras.getInt("currentTermInt");
        currentClassIndex = extras.getInt("currentClassInt");
        // Packs year, term and class into one number: year 1, term 2, class 3 gives 10000 + 200 +
        // 3 = 10203, so keys such as "gradeScale10203". The keys stay distinct only while the
        // class and term indices are each below 100.
        settingsKey = currentYearIndex * 10000 + currentTermIndex * 100 + currentClassIndex;
        visibleClassCount = prefs.getInt("visibleClasses", 1);
        // The grade-system flag is stored per class under the packed key; the default false means
        // a class with no saved choice uses the custom system.
        standardMode = prefs.getBoolean("standardEnabled" + settingsKey, false);
        categoryMode = prefs.getBoolean("categoryEnabled" + settingsKey, false);
        DecimalFormatSymbols formatSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        // Gives, for example, "," for a German locale and "." for US English.
        decimalSeparator = formatSymbols.getDecimalSeparator() + "";
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
        // Converts the pixel width back to dp, e.g. 1080 px / 2.625 = 411 dp, which the sizing
        // rules below compare against 600 and 700.
        screenWidthDp = (int) (screenWidth / displayScale);
        textSize = 16;
        // Only device types "ltablet" and "mtablet" may rotate; any other value locks the screen
        // to portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // yearNames has to be filled before the copy action opens the year picker, which lists it
        // directly.
        loadYearNames();
        spacing = (int) (5 * displayScale);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout topLeftLayout = new LinearLayout(this); //  Container for everything
        topLeftLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.primaryColor));
        topLeftLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        topLeftLayout.setOrientation(LinearLayout.VERTICAL);

        //  Toolbar setup
        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primaryColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.grade_scale));
        topLeftLayout.addView(toolbar);

        //  Assemble items
        topLeftLayout.addView(mainLayout);

        // Outside night mode the light status bar flag is added so the status bar icons draw dark;
        // in night mode the flags are left unchanged.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO)
        {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.primaryColor));

        mainPanel = new LinearLayout(this);
        mainPanel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mainPanel.setOrientation(LinearLayout.VERTICAL);
        mainPanel.setElevation(8);
        mainPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainLayout.addView(mainPanel);

        // Class names are stored per year and term under "cn" + year*100 + term, e.g. "cn102".
        // Field 0 is a placeholder, so class a sits at field a + 1; an empty or missing field
        // falls back to the label plus a 1-based number, and "*!" is turned back into the comma it
        // stands for, since commas separate the fields.
        int yearClassIndex = currentYearIndex * 100 + currentTermIndex;
        String classNamesString = prefs.getString("cn" + yearClassIndex, " ,,,,,,,,,,,,,,,,,,,,, ");
        String[] classNamesArray = classNamesString.split(",");
        int a = 0;
        while (a < visibleClassCount)
        {
            if (classNamesArray.length > a + 1)
                if (classNamesArray[a + 1].equals(""))
                    classNames[a] = getString(R.string.student_label) + " " + (a + 1);
                else
                    classNames[a] = classNamesArray[a + 1].replace("*!", ",");
            else
                classNames[a] = getString(R.string.student_label) + " " + (a + 1);
            a++;
        }

        // Create class selection layout and shadow
        LinearLayout classSelectLayout = new LinearLayout(this);
        classSelectLayout.setOrientation(LinearLayout.HORIZONTAL);
        classSelectLayout.setGravity(Gravity.CENTER);
        classSelector = new TextView(this);
        classSelector.setTextColor(ContextCompat.getColor(this, R.color.activeFontColor));
        classSelector.setTextSize(18);
        classSelector.setPadding(spacing, spacing * 2, spacing, spacing * 2);
        classSelector.setGravity(Gravity.CENTER_VERTICAL);
        // Below 600 dp the selector takes 80% of the screen width; wider screens get a fixed 500
        // dp.
        if (screenWidthDp < 600) classSelector.setWidth((int)(screenWidth * .8));
        else classSelector.setWidth((int)(displayScale * 500));
        classSelector.setGravity(Gravity.CENTER);
        classSelector.setText(classNames[currentClassIndex]);
        classSelector.setClickable(true);
        classSelector.setBackgroundResource(selectableBackground.resourceId);
        // Tapping the class name opens a popup of the visible classes, and picking one switches
        // every loaded setting to that class.
        classSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClassList(classSelector);
            }
        });
        classSelectLayout.addView(classSelector);

        LinearLayout classLayout = new LinearLayout(this); //  Container for class selection layout
        classLayout.setOrientation(LinearLayout.VERTICAL);
        classLayout.setGravity(Gravity.CENTER);
        classLayout.setPadding(0, spacing, 0, spacing * 2);
        classLayout.setElevation(5);
        classLayout.addView(classSelectLayout);

        LinearLayout gradeSystemLayout = new LinearLayout(this);
        gradeSystemLayout.setOrientation(LinearLayout.HORIZONTAL);
        gradeSystemLayout.setGravity(Gravity.CENTER);
        gradeSystemLayout.setPadding(0, spacing, 0, spacing * 2);
        gradeSystemLabel = new TextView(this);
        gradeSystemLabel.setText(getString(R.string.grade_system) + ":");
        gradeSystemLabel.setTextColor(ContextCompat.getColor(this, R.color.fontColor));
        gradeSystemLabel.setPadding(spacing, spacing * 2, spacing * 2, spacing);
        gradeSystemLabel.setGravity(Gravity.CENTER);
        gradeSystemLabel.setTextSize(18);
        // The grade-system value box is 120 dp wide; tapping it opens a popup to choose the custom
        // or the standard system.
        int systemWidth = (int)(120 * displayScale);
        gradeSystemValue = new TextView(this);
        gradeSystemValue.setTextColor(ContextCompat.getColor(this, R.color.activeFontColor));
        gradeSystemValue.setPadding(spacing, spacing * 2, spacing, spacing);
        gradeSystemValue.setBackgroundResource(R.drawable.ui_border);
        gradeSystemValue.setGravity(Gravity.START);
        gradeSystemValue.setWidth(systemWidth);
        gradeSystemValue.setTextSize(18);

        gradeSystemValue.setClickable(true);
        gradeSystemValue.setBackgroundResource(selectableBackground.resourceId);
        gradeSystemValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGradeSystemMenu(gradeSystemValue);
            }
        });

        gradeSystemLayout.addView(gradeSystemLabel);
        gradeSystemLayout.addView(gradeSystemValue);

        LinearLayout modeButtonLayout = new LinearLayout(this);
        modeButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        modeButtonLayout.setGravity(Gravity.CENTER);
        modeButtonLayout.setPadding(spacing, spacing, spacing, spacing);

        classLayout.addView(gradeSystemLayout);

        // The two buttons get the fixed ids 1 and 2 so that the listener and
        // onRestoreInstanceState can refer to them by number. Single selection with selection
        // required keeps exactly one of them checked, so mode always has a value.
        modeToggle = new MaterialButtonToggleGroup(this, null, R.attr.materialButtonToggleGroupStyle);
        modeToggle.setGravity(Gravity.CENTER);
        MaterialButton btn1 = new MaterialButton(this,null, R.attr.materialButtonOutlinedStyle);
        btn1.setText(getString(R.string.grades));
        btn1.setId(1);
        MaterialButton btn2 = new MaterialButton(this,null, R.attr.materialButtonOutlinedStyle);
        btn2.setText(getString(R.string.scale));
        btn2.setId(2);
        modeToggle.addView(btn1);
        modeToggle.addView(btn2);
        modeToggle.setSingleSelection(true);
        modeToggle.setSelectionRequired(true);
        // The grades button is checked before the listener is attached, so this initial check does
        // not trigger a refresh; onCreate refreshes once at the end instead.
        modeToggle.check(1);
        modeToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener()
        {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked)
            {
                // Switching buttons reports an uncheck for the old button and a check for the new
                // one; only the check is acted on, so each switch refreshes the content once.
                if (isChecked)
                {
                    if (checkedId == 1) {
                        mode = "grades";
                        refreshModeView();
                    }
                    if (checkedId == 2) {
                        mode = "scale";
                        refreshModeView();
                    }
                }
            }
        });

        toggleLayout = new LinearLayout(this); //  Container for mode toggle
        toggleLayout.setOrientation(LinearLayout.HORIZONTAL);
        toggleLayout.setPadding(0, spacing * 3, 0, 0);
        toggleLayout.setGravity(Gravity.CENTER);
        toggleLayout.addView(modeToggle);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(20);
        drawable.setColor(ContextCompat.getColor(this, R.color.activeFontColor));

        // The message layout is shown only when the standard system is chosen and the grades tab
        // is open, where there is no list to edit.
        emptyLayout = new LinearLayout(this); //  Container for the default messaging screen
        emptyLayout.setGravity(Gravity.CENTER);
        TextView defaultMessage = new TextView(this);
        defaultMessage.setText(getString(R.string.select_grade_system));
        defaultMessage.setBackground(drawable);
        defaultMessage.setPadding(spacing * 3, spacing * 2, spacing * 3, spacing * 2);
        defaultMessage.setTextSize(18);
        defaultMessage.setTextColor(Color.WHITE);
        emptyLayout.addView(defaultMessage);

        // Above 700 dp the message box is capped at half the screen width.
        if (screenWidthDp > 700) defaultMessage.setWidth(screenWidth / 2);

        scrollView = new ScrollView(this);
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setPadding(spacing, spacing * 4, spacing, spacing);
        scrollView.addView(contentLayout);

        mainPanel.addView(classLayout);
        mainPanel.addView(toggleLayout);
        mainPanel.addView(scrollView);

        // buildViews has to run first, because both load methods write into the row views and into
        // categoryCheck. loadScale has to come before refreshScaleLabels, which formats the arrays
        // it fills.
        buildViews();
        loadCustomGrades();
        loadScale();
        refreshScaleLabels();

        fabLayout = new LinearLayout(this); //  Container for fab
        fabLayout.setOrientation(LinearLayout.HORIZONTAL);
        fabLayout.setGravity(Gravity.BOTTOM | Gravity.END);
        fabLayout.setPadding(spacing, 0, 0, 0);
        LinearLayout.LayoutParams fabLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fabLayoutParams.setMargins(spacing * 2, spacing * 2, spacing * 2, spacing * 3);
        fabLayoutParams.gravity = Gravity.BOTTOM;
        addButton = new FloatingActionButton(this);
        Drawable ic_add = getDrawable(R.drawable.baseline_add_white_24dp);
        addButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.activeColor)));
        ic_add.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        addButton.setImageDrawable(ic_add);
        addButton.setLayoutParams(fabLayoutParams);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button writes empty strings into the next free slot and opens that
                // mode's editor at index == count, so the dialog starts blank. When the list is
                // full (30 grades or 50 scale entries) an alert is shown instead.
                if (mode.equals("grades"))
                {
                    if (customGradeCount < 30)
                    {
                        customNames[customGradeCount] = "";
                        customPercents[customGradeCount] = "";
                        showCustomGradeEditor(customGradeCount);
                    }
                    else
                    {
                        showAlert(getString(R.string.message), getString(R.string.max_grades_reached));
                    }
                }
                else
                {
                    if (scaleEntryCount < 50)
                    {
                        scaleNames[scaleEntryCount] = "";
                        scalePercents[scaleEntryCount] = "";
                        showScaleEntryEditor(scaleEntryCount);
                    }
                    else
                    {
                        showAlert(getString(R.string.message), getString(R.string.max_scale_reached));
                    }
                }
            }
        });
        fabLayout.addView(addButton);

        // The frame stacks the floating button layout on top of the main column rather than
        // placing it in the scrolling content.
        FrameLayout mainFrame = new FrameLayout(this);
        mainFrame.addView(topLeftLayout);
        mainFrame.addView(fabLayout);

        // Choosing the initial content before setContentView means the first drawn frame already
        // shows the right list for the current mode and grade system.
        refreshModeView();
        setContentView(mainFrame);
    }

    /**
     * Creates every custom row (30) and scale row (50) once; the load and refresh methods only set
     * text and visibility on these views and never create rows. Each row's menu button listener
     * captures its own index, so the popup it opens acts on that slot.
     */
    public void buildViews()
    {
        gradesLayout = new LinearLayout(this);
        gradesLayout.setOrientation(LinearLayout.VERTICAL);
        gradesLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        int nameWidth = (int)(140 * displayScale), percentWidth = (int)(60 * displayScale);

        for (int a = 0; a < 30; a++)
        {
            // A final copy of the loop counter is needed so each anonymous listener captures its
            // own row index.
            final int index = a;

            customRows[a] = new LinearLayout(this);
            customRows[a].setGravity(Gravity.CENTER);
            customRows[a].setBackgroundResource(R.drawable.ui_border);
            customRowInners[a] = new LinearLayout(this);
            customRowInners[a].setOrientation(LinearLayout.HORIZONTAL);
            customRowInners[a].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            customRowInners[a].setGravity(Gravity.CENTER);
            customNameViews[a] = new TextView(this);
            customNameViews[a].setWidth(nameWidth);
            customNameViews[a].setText(scaleNames[a]);
            customNameViews[a].setTextSize(textSize);
            customNameViews[a].setSingleLine(false);
            customNameViews[a].setTextColor(ContextCompat.getColor(this, R.color.fontColor));
            customNameViews[a].setPadding(spacing, spacing * 2, spacing, spacing * 2);
            customPercentViews[a] = new TextView(this);
            customPercentViews[a].setPadding(spacing, spacing * 2, spacing, spacing * 2);
            customPercentViews[a].setWidth(percentWidth);
            customPercentViews[a].setTextSize(textSize);
            customPercentViews[a].setTextColor(ContextCompat.getColor(this, R.color.fontColor));
            customPercentViews[a].setGravity(Gravity.CENTER);
            customMenuButtons[a] = new ImageView(this);
            customMenuButtons[a].setImageResource(R.drawable.ic_more_vert_black_24dp);
            customMenuButtons[a].setPadding(spacing, spacing, spacing, spacing);
            customMenuButtons[a].setBackgroundResource(selectableBackground.resourceId);
            customMenuButtons[a].setColorFilter(ContextCompat.getColor(this, R.color.activeFontColor), PorterDuff.Mode.MULTIPLY);
            customMenuButtons[a].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCustomRowMenu(customMenuButtons[index], index);
                }
            });

            customRowInners[a].addView(customNameViews[a]);
            customRowInners[a].addView(customPercentViews[a]);
            customRowInners[a].addView(customMenuButtons[a]);

            customRows[a].addView(customRowInners[a]);

            gradesLayout.addView(customRows[a]);
        }

        scaleLayout = new LinearLayout(this);
        scaleLayout.setOrientation(LinearLayout.VERTICAL);
        scaleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout categoryCheckLayout = new LinearLayout(this);
        categoryCheckLayout.setOrientation(LinearLayout.HORIZONTAL);
        categoryCheckLayout.setGravity(Gravity.CENTER);
        // Converts 45 dp to pixels with rounding; at a scale of 2.625 that is 118.125 + 0.5 =
        // 118.625, truncated to 118.
        int fSwitch = (int) (45 * displayScale + 0.5f);
        categoryCheck = new SwitchCompat(this);
        categoryCheck.setMinHeight(fSwitch);
        categoryCheck.setChecked(categoryChecked);
        categoryCheck.setTextSize(textSize + 2);
        // Any change of the switch saves the whole scale string, whose second field is the switch
        // state. The listener also runs when loadScale calls setChecked with a value that differs
        // from the current one, and it then re-saves the entries just loaded.
        categoryCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked) categoryChecked = true;
                else categoryChecked = false;

                saveScale();
            }
        });

        TextView textView = new TextView(this);
        textView.setText(getString(R.string.category_format));
        textView.setTextColor(ContextCompat.getColor(this, R.color.fontColor));
        textView.setPadding(spacing, spacing * 3, spacing, spacing * 4);
        textView.setTextSize(18);
        categoryCheckLayout.addView(textView);
        categoryCheckLayout.addView(categoryCheck);
        scaleLayout.addView(categoryCheckLayout);

        // wIndex is the width of the numbering column and wRest a 100 dp unit; the left header
        // spans the index column plus one unit so it sits over the grade part of each row.
        int wIndex = (int)(40 * displayScale), wRest = (int)(100 * displayScale);

        leftHeader = new TextView(this);
        leftHeader.setText(getString(R.string.grade));
        leftHeader.setTextSize(textSize + 2);
        leftHeader.setTextColor(ContextCompat.getColor(this, R.color.headerFontColor));
        leftHeader.setWidth(wRest + wIndex + 2);
        leftHeader.setGravity(Gravity.CENTER);
        leftHeader.setTypeface(null, Typeface.BOLD);

        rightHeader = new TextView(this);
        rightHeader.setText(getString(R.string._range));
        rightHeader.setTextSize(textSize + 2);
        rightHeader.setTextColor(ContextCompat.getColor(this, R.color.headerFontColor));
        rightHeader.setWidth(wRest);
        rightHeader.setGravity(Gravity.CENTER);
        rightHeader.setTypeface(null, Typeface.BOLD);

        LinearLayout highLowRowLayout = new LinearLayout(this); //  Header row for the grade and range columns
        highLowRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        highLowRowLayout.setGravity(Gravity.CENTER);
        highLowRowLayout.addView(leftHeader);

        highLowRowLayout.addView(rightHeader);
        scaleLayout.addView(highLowRowLayout);

        // The range text gets 240 dp, enough for strings such as "93% ≤ A < 97%" built by
        // refreshScaleLabels.
        int rWidth = (int)(240 * displayScale);
        for (int a = 0; a < 50; a++)
        {
            final int index = a;

            scaleRows[a] = new LinearLayout(this);
            scaleRows[a].setGravity(Gravity.CENTER);
            scaleRows[a].setBackgroundResource(R.drawable.ui_border);
            scaleRowInners[a] = new LinearLayout(this);
            scaleRowInners[a].setOrientation(LinearLayout.HORIZONTAL);
            scaleRowInners[a].setGravity(Gravity.CENTER);
            scaleRowInners[a].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            scaleIndexViews[a] = new TextView(this);
            // Row numbers are shown 1-based, so slot 0 reads " 1.".
            scaleIndexViews[a].setText(" " + (a + 1) + ".");
            scaleIndexViews[a].setTextSize(textSize - 2);
            scaleIndexViews[a].setWidth(wIndex);
            scaleIndexViews[a].setTextColor(ContextCompat.getColor(this, R.color.fontColor));
            scaleIndexViews[a].setGravity(Gravity.CENTER);
            scaleRangeViews[a] = new TextView(this);
            scaleRangeViews[a].setPadding(spacing, spacing * 2, spacing, spacing * 2);
            scaleRangeViews[a].setWidth(rWidth);
            scaleRangeViews[a].setTextSize(textSize);
            scaleRangeViews[a].setTextColor(ContextCompat.getColor(this, R.color.fontColor));
            scaleRangeViews[a].setGravity(Gravity.CENTER);
            scaleMenuButtons[a] = new ImageView(this);
            scaleMenuButtons[a].setImageResource(R.drawable.ic_more_vert_black_24dp);
            scaleMenuButtons[a].setPadding(spacing, spacing, spacing, spacing);
            scaleMenuButtons[a].setBackgroundResource(selectableBackground.resourceId);
            scaleMenuButtons[a].setColorFilter(ContextCompat.getColor(this, R.color.activeFontColor), PorterDuff.Mode.MULTIPLY);
            scaleMenuButtons[a].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showScaleRowMenu(scaleMenuButtons[index], index);
                }
            });

            scaleRowInners[a].addView(scaleIndexViews[a]);
            scaleRowInners[a].addView(scaleRangeViews[a]);
            scaleRowInners[a].addView(scaleMenuButtons[a]);

            scaleRows[a].addView(scaleRowInners[a]);

            scaleLayout.addView(scaleRows[a]);
        }
        // Adds blank space ten spacing units tall after the last scale row.
        TextView emptyRow = new TextView(this);
        emptyRow.setHeight(spacing * 10);
        scaleLayout.addView(emptyRow);
    }

    /**
     * Parses class names the same way onCreate does, but for any year and term and into
     * pickerClassNames, so browsing another term for copying leaves the current selector's names
     * untouched.
     */
    public void loadClassNames(int year, int term)
    {
        int yearClassIndex = year * 100 + term;
        String classNamesString = prefs.getString("cn" + yearClassIndex, " ,,,,,,,,,,,,,,,,,,,,, ");
        String[] classNamesArray = classNamesString.split(",");

        int a = 0;
        while (a < visibleClassCount)
        {
            if (classNamesArray.length > a + 1)
                if (classNamesArray[a + 1].equals(""))
                    pickerClassNames[a] = getString(R.string.student_label) + " " + (a + 1);
                else
                    pickerClassNames[a] = classNamesArray[a + 1].replace("*!", ",");
            else
                pickerClassNames[a] = getString(R.string.student_label) + " " + (a + 1);
            a++;
        }
    }

    /**
     * Term names are read from "termNames" + year with field 0 as a placeholder; all six fields
     * are read, and an empty one becomes the term label plus a 1-based number.
     */
    public void loadTermNames(int year)
    {
        String termNamesString = prefs.getString("termNames" + year, " ,,,,,,, ");
        String[] termNamesArray = termNamesString.split(",");
        int a = 0;
        while (a < 6)
        {
            if (termNamesArray[a + 1].equals(""))
                termNames[a] = getString(R.string.term) + " " + (a + 1);
            else
                termNames[a] = termNamesArray[a + 1];
            a++;
        }
    }

    /**
     * With nothing stored, the default string " ,Year 1,Year 2,Year 3, " splits so that fields 1
     * to 3 are the three year labels; "*!" turns back into a comma.
     */
    public void loadYearNames()
    {
        String yearNamesString = prefs.getString("yearNames", " ," + getString(R.string.year) + " 1," + getString(R.string.year) + " 2," + getString(R.string.year) + " 3, ");
        String[] yearNamesArray = yearNamesString.split(",");
        yearNames[0] = yearNamesArray[1].replace("*!", ",");
        yearNames[1] = yearNamesArray[2].replace("*!", ",");
        yearNames[2] = yearNamesArray[3].replace("*!", ",");
    }

    /**
     * Writes " ," then each name,percent pair, then a closing space, e.g. " ,Test,90,Quiz,80, ".
     * The closing space keeps String.split from dropping an empty last field, so a saved list of n
     * grades always splits into 2 + 2n tokens.
     */
    public void saveCustomGrades()
    {
        String customGradesString = " ,";
        int a = 0;
        while (a < customGradeCount)
        {
            customGradesString += customNames[a] + ",";
            customGradesString += customPercents[a] + ",";
            a++;
        }

        customGradesString += " ";

        editor.putString("customGrades" + settingsKey, customGradesString);
        editor.commit();
    }

    /**
     * Same layout as the custom string but with the switch state as field 1, e.g. "
     * ,false,A,90,B,80, ", which splits into 3 + 2n tokens.
     */
    public void saveScale()
    {
        String gradeScaleString = " ," + categoryCheck.isChecked() + ",";
        int a = 0;
        while (a < scaleEntryCount)
        {
            gradeScaleString += scaleNames[a] + ",";
            gradeScaleString += scalePercents[a] + ",";
            a++;
        }

        gradeScaleString += " ";

        editor.putString("gradeScale" + settingsKey, gradeScaleString);
        editor.commit();
    }

    /**
     * The count comes from the token count: the default " , " splits into 2 tokens, giving 0
     * grades, while " ,Test,90,Quiz,80, " splits into 6 tokens, giving (6 - 2) / 2 = 2. Pair a is
     * read from fields 2a + 1 and 2a + 2.
     */
    public void loadCustomGrades()
    {
        String customGradesString = prefs.getString("customGrades" + settingsKey, " , ");
        String[] customGradesArray = customGradesString.split(",");
        customGradeCount = (customGradesArray.length - 2) / 2;
        int a = 0;
        while (a < customGradeCount)
        {
            customNames[a] = customGradesArray[(a * 2) + 1];
            customPercents[a] = customGradesArray[(a * 2) + 2];
            customNameViews[a].setText(customNames[a]);
            customPercentViews[a].setText(customPercents[a]);
            a++;
        }

        // Shows the first count rows with the percent followed by "%" and hides the remaining
        // slots of the 30.
        int b = 0;
        while (b < 30)
        {
            if (b < customGradeCount)
            {
                customRows[b].setVisibility(View.VISIBLE);
                customNameViews[b].setText(customNames[b]);
                customPercentViews[b].setText(customPercents[b] + "%");
            }
            else
            {
                customRows[b].setVisibility(View.GONE);
            }
            b++;
        }
    }

    /**
     * The default scale depends on the exact locale string ("es_ES", "es_MX" and "pt_BR" have
     * their own lists, and every other locale gets a letter-grade list); once a scale is saved for
     * the class, the stored string is used instead.
     */
    public void loadScale()
    {
        int a = 0;
        String defaultScale = "";
        Locale current = Locale.getDefault();
        String locale = current.toString();
        if (locale.equals("es_ES")) defaultScale = " ,false,Sobresaliente,90,Notable,70,Bien,60,Suficiente,50,Insuficiente,30,Muy deficiente,0, ";
        else if (locale.equals("es_MX")) defaultScale = " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50,Reprobado,0, ";
        else if (locale.equals("pt_BR")) defaultScale = " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30,Deficiente,0, ";
        else defaultScale = " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ";
        String gradeScaleString = prefs.getString("gradeScale" + settingsKey, defaultScale);
        String[] gradeScaleArray = gradeScaleString.split(",");
        // The token count minus the leading space, the flag and the closing space gives the pair
        // count: the letter-grade default splits into 29 tokens, so (29 - 3) / 2 = 13 entries.
        // Pairs start at field 2.
        scaleEntryCount = (gradeScaleArray.length - 3) / 2;
        if (gradeScaleArray[1].equals("true")) categoryChecked = true;
        else categoryChecked = false;

        a = 0;
        while (a < scaleEntryCount)
        {
            scaleNames[a] = gradeScaleArray[(a * 2) + 2];
            scalePercents[a] = gradeScaleArray[(a * 2) + 3];
            a++;
        }

        // The switch is set after the arrays are filled, so if this fires the change listener,
        // saveScale writes back the entries just read.
        categoryCheck.setChecked(categoryChecked);

        // Only visibility is handled here; the range text of each row is set separately by
        // refreshScaleLabels.
        int b = 0;
        while (b < 50)
        {
            if (b < scaleEntryCount)
            {
                scaleRows[b].setVisibility(View.VISIBLE);
            }
            else
            {
                scaleRows[b].setVisibility(View.GONE);
            }
            b++;
        }
    }

    /**
     * Bubble sort into descending percent order, swapping each name together with its percent so
     * the pairs stay matched. Passes repeat until one makes no swap: 80, 95, 90 becomes 95, 90, 80
     * after the first pass, and the second pass stops. Equal percents are never swapped, so they
     * keep their order. Every live percent has to parse as a double, or NumberFormatException is
     * thrown.
     */
    public void sortCustomGrades()
    {
        boolean sorted = true;
        while (sorted == true)
        {
            sorted = false;
            int a = 0;
            while (a < customGradeCount - 1)
            {
                if (Double.parseDouble(customPercents[a]) < Double.parseDouble(customPercents[a + 1]))
                {
                    String tempPercent = customPercents[a];
                    customPercents[a] = customPercents[a + 1];
                    customPercents[a + 1] = tempPercent;
                    String tempName = customNames[a];
                    customNames[a] = customNames[a + 1];
                    customNames[a + 1] = tempName;
                    sorted = true;
                }
                a++;
            }
        }
    }

    /**
     * Same descending bubble sort for the scale; its percents are stored in dot form such as
     * "87.5", which parseDouble reads regardless of locale.
     */
    public void sortScale()
    {
        boolean sorted = true;
        while (sorted == true)
        {
            sorted = false;
            int a = 0;
            while (a < scaleEntryCount - 1)
            {
                if (Double.parseDouble(scalePercents[a]) < Double.parseDouble(scalePercents[a + 1]))
                {
                    String tempPercent = scalePercents[a];
                    scalePercents[a] = scalePercents[a + 1];
                    scalePercents[a + 1] = tempPercent;
                    String tempName = scaleNames[a];
                    scaleNames[a] = scaleNames[a + 1];
                    scaleNames[a + 1] = tempName;
                    sorted = true;
                }
                a++;
            }
        }
    }

    /**
     * Redraws the custom rows from the in-memory arrays without reading preferences; the editor
     * uses it right after sorting and saving.
     */
    public void refreshCustomLabels()
    {
        int a = 0;
        while (a < 30)
        {
            if (a < customGradeCount)
            {
                customRows[a].setVisibility(View.VISIBLE);
                customNameViews[a].setText(customNames[a]);
                customPercentViews[a].setText(customPercents[a] + "%");
            }
            else
            {
                customRows[a].setVisibility(View.GONE);
            }
            a++;
        }
    }

    /**
     * Each row shows its lower bound, its name and the previous row's bound as an exclusive upper
     * limit, while the top row is open-ended. With the letter default, row 0 reads "97%  ≤  A+  ≤
     * ∞" and row 1 reads "93% ≤ A < 97%".
     */
    public void refreshScaleLabels()
    {
        if (scaleEntryCount > 0)
        {
            scaleRangeViews[0].setText(formatPercent(scalePercents[0]) + "%" + "  ≤  " + scaleNames[0] + "  ≤  ∞  ");
        }
        int a = 1;
        while (a < scaleEntryCount)
        {
            // Rows after the first with an empty name get blank text and keep their previous
            // color.
            if (!scaleNames[a].equals(""))
            {
                scaleRangeViews[a].setText(formatPercent(scalePercents[a]) + "% ≤ " + scaleNames[a] + " < " + formatPercent(scalePercents[a - 1]) + "%");
                double percentNext = 0, percentCurrent = 0;
                try
                {
                    percentNext = Double.parseDouble(scalePercents[a - 1]);
                }
                catch (NumberFormatException nfe)
                {
                }
                try
                {
                    percentCurrent = Double.parseDouble(scalePercents[a]);
                }
                catch (NumberFormatException nfe)
                {
                }
                // A bound that is not strictly below the one above it (for example two rows at 90)
                // turns red. A value that fails to parse counts as 0 in this comparison.
                if (percentCurrent >= percentNext)
                {
                    scaleRangeViews[a].setTextColor(Color.RED);
                }
                else
                {
                    scaleRangeViews[a].setTextColor(ContextCompat.getColor(this, R.color.fontColor));
                }
            }
            else
            {
                scaleRangeViews[a].setText("");
            }
            a++;
        }
    }

    /**
     * Used after an edit or a removal changes scaleEntryCount, so that exactly that many rows are
     * visible.
     */
    public void refreshScaleVisibility()
    {
        int a = 0;
        while (a < 50)
        {
            if (a < scaleEntryCount)
            {
                scaleRows[a].setVisibility(View.VISIBLE);
            }
            else
            {
                scaleRows[a].setVisibility(View.GONE);
            }
            a++;
        }
    }

    /**
     * Rebuilds the scrolling content from scratch, and each list branch reloads from preferences,
     * so any unsaved in-memory change is replaced by the stored data. In standard mode the grades
     * tab shows only the message and hides the add button. invalidateOptionsMenu makes the toolbar
     * rerun onPrepareOptionsMenu.
     */
    public void refreshModeView()
    {
        contentLayout.removeAllViews();
        if (standardMode)
        {
            gradeSystemValue.setText(getString(R.string.standard_title));
            if (mode.equals("grades"))
            {
                contentLayout.addView(emptyLayout);
                addButton.hide();
            }
            else
            {
                loadScale();
                refreshScaleLabels();
                contentLayout.addView(scaleLayout);
                addButton.show();
            }
        }
        else
        {
            gradeSystemValue.setText(getString(R.string.custom_title));
            if (mode.equals("grades"))
            {
                loadCustomGrades();
                contentLayout.addView(gradesLayout);
            }
            else
            {
                loadScale();
                refreshScaleLabels();
                contentLayout.addView(scaleLayout);
            }
            addButton.show();
        }
        invalidateOptionsMenu();
    }

    /**
     * Item id 0 selects the custom system and id 1 the standard one; the choice is written per
     * class immediately and the content is rebuilt for it.
     */
    public void showGradeSystemMenu(View gradeSystemValue)
    {
        PopupMenu gradeSystemMenu = new PopupMenu(this, gradeSystemValue);
        gradeSystemMenu.getMenu().add(0, 0, 0, getString(R.string.custom_title));
        gradeSystemMenu.getMenu().add(0, 1, 0, getString(R.string.standard_title));
        gradeSystemMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                if (item.getItemId() == 0) standardMode = false;
                else standardMode = true;
                editor.putBoolean("standardEnabled" + settingsKey, standardMode);
                editor.commit();
                refreshModeView();
                return true;
            }
        });
        gradeSystemMenu.show();
    }

    /**
     * Menu item ids are the class indices, so the clicked item maps straight back to a class. The
     * packed key and the per-class flags are recomputed before refreshModeView, because the loads
     * it triggers read preferences by settingsKey; the current mode carries over.
     */
    public void showClassList(View view)
    {
        PopupMenu classListMenu = new PopupMenu(this, view);
        int a = 0;
        while (a < visibleClassCount)
        {
            classListMenu.getMenu().add(0, a, 0, classNames[a]);
            a++;
        }
        classListMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                currentClassIndex = item.getItemId();
                settingsKey = currentYearIndex * 10000 + currentTermIndex * 100 + currentClassIndex;
                standardMode = prefs.getBoolean("standardEnabled" + settingsKey, false);
                categoryMode = prefs.getBoolean("categoryEnabled" + settingsKey, false);
                refreshModeView();
                classSelector.setText(classNames[currentClassIndex]);
                return true;
            }
        });

        classListMenu.show();
    }

    /**
     * The number of terms offered comes from "visibleTerms" + year (6 when unset), and the first
     * that many names are copied into a fresh array for the dialog; the clicked index is passed on
     * as the term.
     */
    public void showTermPicker(final int year)
    {
        loadTermNames(year);
        int termCount = prefs.getInt("visibleTerms" + year, 6);
        String[] termNamesArray = new String[termCount];
        int b = 0;
        while (b < termCount)
        {
            termNamesArray[b] = termNames[b];
            b++;
        }

        AlertDialog.Builder termBuilder = new AlertDialog.Builder(this);
        termBuilder.setTitle(getString(R.string.select_term));
        termBuilder.setItems(termNamesArray, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int term)
            {
                showClassCopyPicker(year, term);
            }
        });

        AlertDialog termDialog = termBuilder.create();
        termDialog.show();
    }

    /**
     * First step of the copy chain; the clicked index of the three year names becomes the year
     * passed to the term picker.
     */
    public void showYearPicker()
    {
        AlertDialog.Builder yearBuilder = new AlertDialog.Builder(this);
        yearBuilder.setTitle(getString(R.string.select_year));
        yearBuilder.setItems(yearNames, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int year)
            {
                showTermPicker(year);
            }
        });

        AlertDialog yearDialog = yearBuilder.create();
        yearDialog.show();
    }

    /**
     * Last step of the copy chain: the source class key is packed the same way as settingsKey.
     * Reading with an "" default tells whether the source class has data; only then is its raw
     * stored string written under the current key, unchanged. refreshModeView then reloads the
     * current class from preferences, so the copied list appears at once.
     */
    public void showClassCopyPicker(final int year, final int term)
    {
        loadClassNames(year, term);
        final String[] copyClassNames = new String[visibleClassCount];
        int b = 0;
        while (b < visibleClassCount)
        {
            copyClassNames[b] = pickerClassNames[b];
            b++;
        }

        AlertDialog.Builder classBuilder = new AlertDialog.Builder(this);
        classBuilder.setTitle(getString(R.string.copy_from));
        classBuilder.setItems(copyClassNames, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int entry)
            {
                int selectedClass = year * 10000 + term * 100 + entry;

                if (mode.equals("grades"))
                {
                    String customGradesString = prefs.getString("customGrades" + selectedClass, "");
                    if (!customGradesString.equals(""))
                    {
                        editor.putString("customGrades" + settingsKey, customGradesString);
                    }
                    else
                    {
                        showAlert(getString(R.string.message), getString(R.string.no_custom_grades_found));
                    }
                }
                else
                {
                    String gradeScaleString = prefs.getString("gradeScale" + selectedClass, "");

                    if (!gradeScaleString.equals(""))
                    {
                        editor.putString("gradeScale" + settingsKey, gradeScaleString);
                    }
                    else
                    {
                        showAlert(getString(R.string.message), getString(R.string.no_grade_scale_found));
                    }
                }
                editor.commit();
                refreshModeView();
            }
        });

        AlertDialog classDialog = classBuilder.create();
        classDialog.show();
    }

    /**
     * Only the class index and the mode are kept across recreation; the year and term are read
     * again from the intent extras in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("currentClassInt", currentClassIndex);
        savedInstanceState.putString("mode", mode);
    }

    /**
     * Restores the class and mode, recomputes the key and flags, and re-checks the toggle to
     * match. Checking button 2 also runs the toggle listener, and the explicit refresh makes the
     * content match the restored class even when the toggle state did not change.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null)
        {
            currentClassIndex = savedInstanceState.getInt("currentClassInt");
            classSelector.setText(classNames[currentClassIndex]);
            settingsKey = currentYearIndex * 10000 + currentTermIndex * 100 + currentClassIndex;
            standardMode = prefs.getBoolean("standardEnabled" + settingsKey, false);
            categoryMode = prefs.getBoolean("categoryEnabled" + settingsKey, false);
            mode = savedInstanceState.getString("mode");
            if (mode.equals("grades")) modeToggle.check(1);
            else modeToggle.check(2);
            refreshModeView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.toolbar_menu, menu);
        return true;
    }

    /**
     * Runs again after each invalidateOptionsMenu; the save action is always hidden and the copy
     * icon is tinted with the font color.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        menu.findItem(R.id.action_save).setVisible(false);
        menu.findItem(R.id.action_copy).getIcon().setColorFilter(ContextCompat.getColor(this, R.color.fontColor), PorterDuff.Mode.MULTIPLY);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The copy action starts the year, term and class picker chain, and the toolbar's up arrow
     * finishes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_save:
                if (!isDirty)
                {
                    handlePlaceholder();
                }
                handlePlaceholder();
                break;
            case R.id.action_copy:
                showYearPicker();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void handlePlaceholder() {}

    /**
     * Popup item id 0 opens the scale editor on this row and id 1 removes it. After a removal
     * loadScale reparses the rewritten string, which compacts the arrays, and then the row
     * visibility and range labels are redrawn in that order.
     */
    public void showScaleRowMenu(View view, final int index)
    {
        PopupMenu scaleMenu = new PopupMenu(this, view);
        String[] menuItems = new String[2];
        menuItems[0] = getString(R.string.edit);
        menuItems[1] = getString(R.string.remove);
        for (int a = 0; a < 2; a++)
        {
            scaleMenu.getMenu().add(0, a, 0, menuItems[a]);
        }
        scaleMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem)
            {
                if (menuItem.getItemId() == 0)
                {
                    showScaleEntryEditor(index);
                }
                if (menuItem.getItemId() == 1)
                {
                    removeScaleEntry(index);
                    loadScale();
                    refreshScaleVisibility();
                    refreshScaleLabels();
                }
                return true;
            }
        });
        scaleMenu.show();
    }

    /**
     * Same edit/remove popup for a custom grade row; after a removal loadCustomGrades reparses the
     * saved string, which compacts the arrays and hides the freed row.
     */
    public void showCustomRowMenu(View view, final int index)
    {
        PopupMenu customMenu = new PopupMenu(this, view);
        String[] menuItems = new String[2];
        menuItems[0] = getString(R.string.edit);
        menuItems[1] = getString(R.string.remove);
        for (int a = 0; a < 2; a++)
        {
            customMenu.getMenu().add(0, a, 0, menuItems[a]);
        }
        customMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem)
            {
                if (menuItem.getItemId() == 0)
                {
                    showCustomGradeEditor(index);
                }
                if (menuItem.getItemId() == 1)
                {
                    removeCustomGrade(index);
                    loadCustomGrades();
                    refreshCustomLabels();
                }
                return true;
            }
        });
        customMenu.show();
    }

    /**
     * Saves the list without the entry at index, e.g. removing slot 0 of Test 90, Quiz 80 writes "
     * ,Quiz,80, ". The arrays are not shifted here; the caller's reload from preferences moves the
     * later entries up.
     */
    public void removeCustomGrade(int index)
    {
        String customGradesString = " ,";
        int a = 0;
        while (a < customGradeCount)
        {
            if (a != index)
            {
                customGradesString += customNames[a] + ",";
                customGradesString += customPercents[a] + ",";
            }
            a++;
        }

        customGradeCount--;

        customGradesString += " ";

        editor.putString("customGrades" + settingsKey, customGradesString);
        editor.commit();
    }

    /**
     * Same removal for the scale, keeping the current switch state in the flag field; the arrays
     * are compacted by the caller's loadScale.
     */
    public void removeScaleEntry(int index)
    {
        String gradeScaleString = " ," + categoryCheck.isChecked() + ",";
        int a = 0;
        while (a < scaleEntryCount)
        {
            if (a != index)
            {
                gradeScaleString += scaleNames[a] + ",";
                gradeScaleString += scalePercents[a] + ",";
            }
            a++;
        }

        scaleEntryCount--;

        gradeScaleString += " ";

        editor.putString("gradeScale" + settingsKey, gradeScaleString);
        editor.commit();
    }

    /**
     * The fields start with the slot's current values, which are empty strings for a new entry
     * from the add button. On OK, a name that parses as a number (such as "85") is refused;
     * otherwise the percent has to parse and is stored as a whole number. The list is then sorted,
     * saved and redrawn.
     */
    public void showCustomGradeEditor(final int index)
    {
        AlertDialog customEditor;
        AlertDialog.Builder customEditorBuilder = new AlertDialog.Builder(this);
        customEditorBuilder.setTitle(getString(R.string.enter_grade_value));
        LinearLayout customEditorLayout = new LinearLayout(this);
        customEditorLayout.setOrientation(LinearLayout.VERTICAL);
        customEditorLayout.setPadding(spacing * 5, spacing, spacing * 5, spacing);
        LinearLayout innerEditorLayout = new LinearLayout(this);
        innerEditorLayout.setOrientation(LinearLayout.VERTICAL);
        innerEditorLayout.setPadding(spacing * 5, spacing, spacing * 4, spacing);
        LinearLayout nameLayout = new LinearLayout(this);
        nameLayout.setOrientation(LinearLayout.VERTICAL);
        nameLayout.setPadding(spacing, spacing, spacing, 0);
        TextInputLayout nameInputLayout = new TextInputLayout(this);
        nameInputLayout.setHint(getString(R.string.name));
        nameInputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);
        final TextInputEditText nameInput = new TextInputEditText(this);
        nameInput.setId(View.generateViewId());
        nameInput.setSingleLine(true);
        nameInput.setText(customNames[index]);
        nameInput.setWidth(100);
        nameInput.setLines(1);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        nameInputLayout.addView(nameInput);
        nameLayout.addView(nameInputLayout);
        LinearLayout percentValueLayout = new LinearLayout(this);
        percentValueLayout.setOrientation(LinearLayout.VERTICAL);
        percentValueLayout.setPadding(spacing, spacing, spacing, 0);
        TextInputLayout percentInputLayout = new TextInputLayout(this);
        percentInputLayout.setHint(getString(R.string.public_percentage));
        percentInputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);
        final TextInputEditText percentValueInput = new TextInputEditText(this);
        percentValueInput.setSingleLine(true);
        percentValueInput.setId(View.generateViewId());
        percentValueInput.setText(customPercents[index]);
        percentValueInput.setWidth(100);
        percentValueInput.setLines(1);
        percentValueInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        percentInputLayout.addView(percentValueInput);
        percentValueLayout.addView(percentInputLayout);
        innerEditorLayout.addView(nameLayout);
        innerEditorLayout.addView(percentValueLayout);
        customEditorLayout.addView(innerEditorLayout);
        customEditorBuilder.setView(customEditorLayout);
        customEditorBuilder.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Commas and newlines are stripped from both inputs because commas separate the
                // fields of the stored string and each entry has to stay on one line.
                String newName = nameInput.getText().toString().replace(",", "").replace("\n", "");
                String newPercentValue = percentValueInput.getText().toString().replace(",", "").replace("\n", "");
                try
                {
                    // Parsing the name only tests whether it is numeric; if it parses, an alert is
                    // shown and nothing is stored.
                    double numberCheck = Double.parseDouble(newName);
                    showAlert(getString(R.string.message), getString(R.string.name_must_not_be_a_number));
                    InputMethodManager imm = (InputMethodManager) getSystemService(GradeScale.this.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                }
                catch(NumberFormatException nfe)
                {
                    try
                    {
                        double percentCheck = Double.parseDouble(newPercentValue);
                        customNames[index] = newName;
                        // The int cast truncates toward zero, so an input of 87.9 would be stored
                        // as "87".
                        customPercents[index] = "" + (int) percentCheck;

                        // The count grows only for a new entry at the end; editing an existing row
                        // overwrites its slot in place.
                        if (index == customGradeCount) customGradeCount++;

                        sortCustomGrades();
                        saveCustomGrades();
                        refreshCustomLabels();
                        InputMethodManager imm = (InputMethodManager) getSystemService(GradeScale.this.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                    }
                    catch (NumberFormatException nfe2)
                    {
                        showAlert(getString(R.string.message), getString(R.string.input_number_value));
                        InputMethodManager imm = (InputMethodManager) getSystemService(GradeScale.this.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                    }
                }
            }
        });

        customEditorBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(GradeScale.this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
            }
        });
        customEditor = customEditorBuilder.create();
        // The dialog window resizes when the keyboard opens so the input fields stay visible.
        customEditor.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        customEditor.show();
        nameInput.requestFocus();
    }

    public void showScaleEntryEditor(final int index)
    {
        AlertDialog scaleEditor;
        AlertDialog.Builder scaleEditorBuilder = new AlertDialog.Builder(this);
        scaleEditorBuilder.setTitle(getString(R.string.enter_grade_scale));
        LinearLayout scaleEditorLayout = new LinearLayout(this);
        scaleEditorLayout.setOrientation(LinearLayout.VERTICAL);
        scaleEditorLayout.setPadding(spacing * 3, spacing, spacing * 3, spacing);
        final EditText nameEdit = new EditText(this);
        nameEdit.setSingleLine(true);
        nameEdit.setHint(getString(R.string.name));
        nameEdit.setText(scaleNames[index]);
        nameEdit.setWidth(100);
        nameEdit.setLines(1);
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        scaleEditorLayout.addView(nameEdit);
        final EditText percentValueEdit = new EditText(this);
        percentValueEdit.setSingleLine(true);
        percentValueEdit.setHint(getString(R.string.percent_value));
        // The stored dot form is shown in locale form, e.g. "87.5" appears as "87,5" in a comma
        // locale; an empty new entry shows an empty field.
        String displayPercentValue = formatPercent(scalePercents[index]);
        percentValueEdit.setText(displayPercentValue);
        percentValueEdit.setWidth(100);
        percentValueEdit.setLines(1);
        percentValueEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // The default keyboard's component name decides how input is filtered: any keyboard whose
        // name lacks "com.sec.android.inputmethod" is limited to minus, digits and the locale's
        // decimal separator.
        String currentKeyboard = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        if (!currentKeyboard.contains("com.sec.android.inputmethod"))
        {
            String acceptedChars = "-0123456789" + symbols.getDecimalSeparator();
            DigitsKeyListener digitsKeyListener = DigitsKeyListener.getInstance(acceptedChars);
            percentValueEdit.setKeyListener(digitsKeyListener);
        }
        else if (String.valueOf(symbols.getDecimalSeparator()).equals(","))
        {
            // Samsung keyboards may type "." even when the locale uses ","
            percentValueEdit.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count)
                {
                    // A dot is turned into a comma, e.g. "87." becomes "87,". Calling setText runs
                    // this listener again, but the new text has no dot, so it stops there; the
                    // cursor is put back at the end.
                    String text = percentValueEdit.getText().toString();
                    if (text.endsWith(".") && text.contains(","))
                    {
                        // When a comma is already present, any dot is removed, so "87,5." becomes
                        // "87,5" rather than getting a second separator.
                        text = text.replace(".", "");
                        text = text.replace(".", ",");
                        percentValueEdit.setText(text);
                        percentValueEdit.setSelection(text.length());
                    }
                    else if (text.contains("."))
                    {
                        text = text.replace(".", ",");
                        percentValueEdit.setText(text);
                        percentValueEdit.setSelection(text.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {}
            });
        }
        scaleEditorLayout.addView(percentValueEdit);
        scaleEditorBuilder.setView(scaleEditorLayout);
        scaleEditorBuilder.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                String newName = nameEdit.getText().toString().replace(",", "").replace("\n", "");
                String newPercentValue;
                // In a comma locale the comma becomes a dot, e.g. "87,5" becomes "87.5", so that
                // parseDouble accepts it and the stored percent is always in dot form, which
                // formatPercent expects.
                if (decimalSeparator.equals(",")) newPercentValue = percentValueEdit.getText().toString().replace(",", ".").replace("\n", "");
                else newPercentValue = percentValueEdit.getText().toString().replace("\n", "");
                try
                {
                    // Parsing only validates the input; the stored percent is the text itself, so
                    // "87.50" is stored as typed and shown as "87.5" by formatPercent.
                    double percentCheck = Double.parseDouble(newPercentValue);
                    scaleNames[index] = newName;
                    scalePercents[index] = newPercentValue;

                    // A new entry grows the count before sorting, so the sort includes it and it
                    // moves to its place by percent.
                    if (index == scaleEntryCount) scaleEntryCount++;

                    sortScale();
                    saveScale();
                    refreshScaleVisibility();
                    refreshScaleLabels();
                    InputMethodManager imm = (InputMethodManager) getSystemService(GradeScale.this.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                }
                catch (Exception e)
                {
                    showAlert(getString(R.string.message), getString(R.string.input_number_value));
                    InputMethodManager imm = (InputMethodManager) getSystemService(GradeScale.this.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                }
            }
        });

        scaleEditorBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(GradeScale.this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
            }
        });
        scaleEditor = scaleEditorBuilder.create();
        scaleEditor.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        scaleEditor.show();
        nameEdit.requestFocus();
    }

    /**
     * Turns a stored dot-form percent into display form: BigDecimal reads it exactly, and the
     * formatter uses the locale's decimal separator with the other character for thousands
     * grouping. Trailing zeros are dropped and up to 8 fraction digits are kept with HALF_UP, so
     * "97" gives "97", "87.50" gives "87.5" (or "87,5"), and an empty or non-numeric string gives
     * "".
     */
    public String formatPercent(String stringInValue)
    {
        DecimalFormat formatterPercent;
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        if (decimalSeparator.equals("."))
        {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
            formatterPercent = new DecimalFormat("###,###.###", symbols);
        }
        else
        {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
            formatterPercent = new DecimalFormat("###,###.###", symbols);
        }
        formatterPercent.setRoundingMode(RoundingMode.HALF_UP);
        formatterPercent.setMinimumFractionDigits(0);
        formatterPercent.setMaximumFractionDigits(8);
        formatterPercent.setParseBigDecimal(true);

        try
        {
            return formatterPercent.format(new BigDecimal(stringInValue));
        }
        catch (NumberFormatException nfe)
        {
            return "";
        }
    }

    /**
     * Shows a titled message whose only button just closes the dialog; callers continue without
     * waiting for it.
     */
    public void showAlert(String title, String message)
    {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton(getString(R.string.dismiss), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton) {}
        });
        alertBuilder.show();
    }
}
