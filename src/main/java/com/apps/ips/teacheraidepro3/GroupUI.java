/*
 * Lets a teacher split the active students of one class into groups, shown as draggable boxes on a
 * fixed square canvas, and keeps the result in shared preferences under keys ending in a class id
 * built from year, marking period and period index. Students come from a comma-separated record
 * per class, and presence comes from each student's latest attendance code. Groups are built by
 * count or by size through a random draw, then laid out in a grid. Members of all groups sit in
 * three parallel arrays, stored group after group, so a group's rows start at the sum of the sizes
 * before it; add, remove, save, redraw and grade entry all rely on that order. onStart reloads
 * everything, saveGroups writes it back, and menus and dialogs change the shared arrays before
 * saving and redrawing.
 */
package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Locale;
import java.util.Random;

public class GroupUI extends AppCompatActivity implements TextToSpeech.OnInitListener,View.OnTouchListener{

    /**
     * Capacity limits that size the arrays below; maxGroupSize is used only to work out the
     * smallest group count offered in showGroupCountDialog, and maxClasses bounds the class-name
     * table filled by loadClassNames.
     */
    public int maxStudents = 200;
    public int maxGroups = 100;
    public int maxGroupSize = 100;
    public int maxClasses = 20;
    /**
     * Passed as the mode to getSharedPreferences; 0 is the value of Context.MODE_PRIVATE.
     */
    public int privateMode = 0;

    //Variables
    public final int tagOffset=10;
    /**
     * boxWidth, rowHeight and headerHeight are pixel sizes scaled from dp in onCreate.
     * groupBoxCount is how many boxes are live, and groupedStudentCount is how many entries of the
     * group member arrays are in use, which the add and remove dialogs keep equal to the sum of
     * groupSizes over the live boxes.
     */
    public int boxWidth,rowHeight,headerHeight,groupBoxCount,groupedStudentCount;
    /**
     * groupCount is the count picked in the dialog and handed to generateGroups, groupSize the
     * size picked in size mode, classId the suffix of every per-class preference key, and
     * screenWidth and screenHeight are in pixels.
     */
    public int groupCount,groupSize,classId,year,markingPeriod,periodIndex,screenWidth,screenHeight;
    public int screenWidthDp;
    /**
     * Display density passed in the launch extras; dp values are multiplied by it to get pixels,
     * and saveGroups divides pixel positions by it before storing.
     */
    public float scale;
    /**
     * Every box and title view is created once in onCreate for all maxGroups slots and reused;
     * only the first groupBoxCount boxes are attached to the canvas at any time.
     */
    public LinearLayout[] groupBoxes = new LinearLayout[maxGroups];
    public TextView[] groupTitles = new TextView[maxGroups];
    /**
     * groupSizes, groupNames, groupTitles and groupBoxes are indexed by group; slot a of each
     * describes the same box.
     */
    public int[] groupSizes = new int[maxGroups];
    public String[] groupNames = new String[maxGroups];
    public String[] classNames = new String[maxClasses];
    public String[] studentFirstNames = new String[maxStudents];
    public String groupingMode,market,deviceType,randomStudentMessage;
    /**
     * Presence per student, parallel to the student name and id arrays and filled by
     * countPresentStudents.
     */
    public boolean[] presentFlags = new boolean[maxStudents];
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public int studentCount,presentCount;
    public String[] studentLastNames = new String[maxStudents];
    public String[] studentIds = new String[maxStudents];
    /**
     * Members of all groups laid end to end, group 0 first; with sizes 3 and 4, group 0 owns
     * indexes 0 to 2 and group 1 owns indexes 3 to 6.
     */
    public String[] groupFirstNames = new String[maxStudents];
    public String[] groupLastNames = new String[maxStudents];
    public String[] groupIds = new String[maxStudents];
    /**
     * Pixel left and top margin of each box on the canvas. A drag moves only the view's layout
     * params, so these go stale until saveGroups(true) copies the margins back.
     */
    public int[][] groupPositions = new int[maxGroups][2];
    /**
     * Call state indexed by group, holding "called" or "not called" in normal use;
     * pickRandomStudent skips "called" groups and refreshGroupColors paints them red.
     */
    public String[] groupCallStatus = new String[maxStudents];
    /**
     * Assignment data in stored order; assignmentOrder maps a date-sorted position to an index
     * into these arrays.
     */
    public String[] assignmentTitles = new String[maxStudents];
    public long[] assignmentDates = new long[maxStudents];
    public int[] assignmentMaxPoints = new int[maxStudents];
    public int[] assignmentOrder = new int[maxStudents];
    public RelativeLayout groupCanvas;
    public HorizontalScrollView horizontalScroll;
    public ScrollView verticalScroll;
    public LinearLayout rootLayout,overlayLayout,fabContainer;
    public TextView classSelector,assignmentSelector;
    public TextToSpeech speech;
    /**
     * randomVoiceEnabled makes pickRandomStudent speak the chosen group name; markAbsentInRed
     * colors absent members' rows with the absent text color.
     */
    public boolean randomVoiceEnabled,markAbsentInRed;
    public boolean overlayShown = false;
    /**
     * includeAbsent decides whether absent students go into generated groups and the unassigned
     * list; trialActive and subscribed together gate the class selector.
     */
    public boolean includeAbsent,googleDocsInstalled,googleDocsChecked,trialActive,subscribed;
    /**
     * padUnit is 5 dp in pixels and is the base unit for padding and margins; visibleClasses
     * limits how many class names the class popup lists.
     */
    public int padUnit,visibleClasses,assignmentCount;
    /**
     * Drag state for onTouch: the distance from the raw touch point to the box margins at
     * touch-down, the margins to restore after a tap, and a running drag total.
     */
    public int touchOffsetX,touchOffsetY,originalLeft,originalTop,dragDistance;
    public long touchDownTime;
    public float touchDownX,touchDownY;
    /**
     * Students not yet in any group, rebuilt by buildUnassignedList each time a group menu opens
     * and read by showAddStudentsDialog; only the first unassignedCount entries are valid.
     */
    public String[] unassignedLastNames = new String[maxStudents];
    public String[] unassignedFirstNames = new String[maxStudents];
    public String[] unassignedIds = new String[maxStudents];
    public int unassignedCount,absenceCodeCount,baseTextSize;
    /**
     * Whether each code in absenceCodes counts as an absence, by position; absenceCountedCodes
     * holds the counted codes packed at the front, absenceCodeCount of them.
     */
    public boolean[] countAsAbsenceFlags = new boolean[12];
    /**
     * Attendance codes compared with the stored attendance record; flag a in the saved setting
     * belongs to the code at position a here.
     */
    public final String[] absenceCodes = {"P","UA","TU","AE","TE","W","E","D","C1","C2","C3","C4"};
    public String[] absenceCountedCodes = new String[12];
    /**
     * When true, onTouch ignores moves so boxes stay put and the scroll views keep scrolling;
     * quick taps still open the group menu.
     */
    public boolean groupSeatsLocked = false;
    /**
     * Read per class in loadAssignments; when true the group menu leaves out grade entry.
     */
    public boolean standardEnabled = false;
    /**
     * Position in the date-sorted assignment order, not a raw index into the assignment arrays; -1
     * means nothing chosen, and loadAssignments then picks the newest.
     */
    public int selectedAssignment = -1;

    /**
     * Reads the launch extras and preferences, builds the whole view tree in code and pre-creates
     * every group box; students, groups and assignments are loaded later in onStart, which runs
     * after this.
     */
    @Override

    public void onCreate(Bundle SavedInstanceState) {

        super.onCreate(SavedInstanceState);

        // isUnlocked feeds subscribed and isSubscribed feeds trialActive; onStart re-reads only
        // subscribed.
        GlobalVar globalVar = (GlobalVar)getApplicationContext();
        subscribed = globalVar.isUnlocked();
        trialActive = globalVar.isSubscribed();

        TypedValue outValue = new TypedValue();
        // Resolves the theme's borderless ripple so the two selector texts and the settings icon
        // can use it as background.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);

        prefs = getSharedPreferences("UserDB", privateMode);
        prefsEditor = prefs.edit();

        Bundle extras = getIntent().getExtras();

        // On recreation the saved period and selected assignment win over the extras, so a class
        // picked in this screen survives rotation; the remaining values still come from the
        // intent.
        if (SavedInstanceState != null) {
            //Restore the activity's state here
            periodIndex = SavedInstanceState.getInt("currentPeriod");
            selectedAssignment = SavedInstanceState.getInt("selectedAssignmentInt");
        } else {
            periodIndex = extras.getInt("currentPeriod");
        }

        markingPeriod = extras.getInt("currentMP");
        year = extras.getInt("currentYear");
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        visibleClasses = prefs.getInt("visibleClasses", 1);
        market = extras.getString("market");
        groupSeatsLocked = prefs.getBoolean("groupSeatsLocked", false);

        // Packs three numbers into one key suffix, e.g. year 7, marking period 3 and period 2 give
        // 7*10000 + 3*100 + 2 = 70302; marking period and period each occupy two decimal digits.
        classId = (year * 10000) + (markingPeriod*100) + periodIndex;

        padUnit = (int)(5 * scale);
        // Phones and small tablets get base size 10, others 12; group titles add 7 to it and
        // member rows add 3.
        if(deviceType.equals("phone") || deviceType.equals("stablet")) {
            baseTextSize = 10;
        }else{
            baseTextSize = 12;
        }


        Point size= new Point();
        // Display size in pixels; screenWidthDp drives the bottom bar sizing and the canvas
        // placement checks use the pixel width.
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        screenWidthDp = (int)(screenWidth / scale);

        randomStudentMessage = prefs.getString("defaultRandomStudentMessage", getString(R.string.random_student_message));
        randomVoiceEnabled = prefs.getBoolean("randomVoiceEnabled", true);
        includeAbsent = prefs.getBoolean("includeAbsentStudents", true);
        markAbsentInRed = prefs.getBoolean("markAbsentInRed", true);

        // The setting is a comma list with a placeholder at each end, so the flag for code a sits
        // at index a+1. With the default shown, indexes 2, 4 and 6 hold "true", making UA, AE and
        // W the counted codes.
        String[] flags = prefs.getString("defaultCountAsAbsence", " ,false,true,false,true,false,true,false,false,false,false,false,false, ").split(",");
        for (int a=0; a<12; a++) {
            if (flags[a+1].equals("true")) {
                countAsAbsenceFlags[a] = true;
                absenceCountedCodes[absenceCodeCount] = absenceCodes[a];
                absenceCodeCount++;
            } else {
                countAsAbsenceFlags[a] = false;
            }
        }

        // Every box and every member row is 150 dp wide.
        boxWidth = (int)(150*scale);

        // Lets the hardware volume keys adjust the music stream, which speech uses by default.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Request 1200 asks the speech engine whether its voice data is present; the answer
        // arrives in onActivityResult, which creates the engine. If no activity handles the
        // intent, or the brand is "chromium", speech stays null and announcements are skipped.
        if (!Build.BRAND.equals("chromium")) {
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            try {
                startActivityForResult(checkIntent, 1200);
            } catch (ActivityNotFoundException e) {
                // Do nothing
            }
        }



        setContentView(R.layout.activity_ui);

        rootLayout = (LinearLayout) findViewById(R.id.ui_layout);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar));

        //Bottom bar
        BottomAppBar bottomAppBar = (BottomAppBar)findViewById(R.id.bottomAppBar);
        bottomAppBar.setBackgroundColor(ContextCompat.getColor(this, R.color.bottomBar));
        bottomAppBar.setElevation(20);
        bottomAppBar.setPadding(0,0,0,0);
        // Each bottom button gets half the width less 10 dp; at scale 2 and 800 px that is
        // (800-40)/2 = 380 px. Above 500 dp the buttons are fixed at 250 dp and side padding
        // centres them, e.g. 800 dp width gives (800-500)/2 = 150 dp per side.
        int adWidth = (screenWidth - (int)(20 * scale)) / 2;
        int padding = 0;
        if (screenWidthDp > 500) {
            adWidth = (int)(250*scale);
            padding = (int)(((screenWidthDp - 500) / 2) * scale);
        }

        LinearLayout.LayoutParams adParam1 = new LinearLayout.LayoutParams(adWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        adParam1.gravity = Gravity.CENTER;


        TextView btnSelectAll = new TextView(this);
        Typeface clanOT = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        btnSelectAll.setTypeface(clanOT);
        btnSelectAll.setText(getString(R.string.select_all_button));
        btnSelectAll.setTextSize(13);
        btnSelectAll.setTextColor(ContextCompat.getColor(this, R.color.titleText));
        btnSelectAll.setLayoutParams(adParam1);
        btnSelectAll.setGravity(Gravity.CENTER);

        // Resets every live group to "not called" and repaints, so the random picker starts again
        // with all groups available.
        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int a=0; a<groupBoxCount; a++){
                    groupCallStatus[a] = "not called";
                }
                refreshGroupColors();
            }
        });


        LinearLayout.LayoutParams adParam2 = new LinearLayout.LayoutParams(adWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        adParam2.gravity = Gravity.CENTER;

        ImageView btnRandomStudent = new ImageView(this);
        btnRandomStudent.setImageResource(R.drawable.ic_action_add_group);
        btnRandomStudent.setColorFilter(ContextCompat.getColor(this, R.color.titleText), PorterDuff.Mode.MULTIPLY);
        btnRandomStudent.setLayoutParams(adParam2);
        btnRandomStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker needs at least one group; otherwise the user is told to generate
                // groups first.
                if (groupBoxCount > 0) {
                    pickRandomStudent();
                }else{
                    showAlert(getString(R.string.info_title),getString(R.string.group_generate_message));
                }
            }
        });

        LinearLayout footerAdTable = new LinearLayout(this);
        footerAdTable.setPadding(padding,0,padding,0);
        footerAdTable.setOrientation(LinearLayout.HORIZONTAL);
        footerAdTable.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams adParam3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        footerAdTable.setLayoutParams(adParam3);

        footerAdTable.addView(btnSelectAll);
        footerAdTable.addView(btnRandomStudent);

        bottomAppBar.addView(footerAdTable);







        // A vertical scroll view wraps a horizontal one, which wraps a centring container holding
        // the canvas, so the fixed-size canvas can be panned both ways on small screens.
        verticalScroll = new ScrollView(this);
        LinearLayout.LayoutParams paramScroll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        verticalScroll.setLayoutParams(paramScroll);
        verticalScroll.setFillViewport(true);
        verticalScroll.setScrollbarFadingEnabled(false);

        horizontalScroll = new HorizontalScrollView(this);
        horizontalScroll.setScrollbarFadingEnabled(false);
        horizontalScroll.setFillViewport(true);
        LinearLayout.LayoutParams paramHor = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        horizontalScroll.setLayoutParams(paramHor);

        Toolbar toolbar = new Toolbar(this);
        // The toolbar is built in code and installed as the action bar before getSupportActionBar
        // is used; its up arrow arrives as android.R.id.home in onOptionsItemSelected.
        setSupportActionBar(toolbar);

        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.menu_title));
        // In day mode, asks for dark status bar icons so they show against the toolbar-coloured
        // status bar.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.toolbar));

        toolbar.setElevation(10);
        rootLayout.addView(toolbar);

        LinearLayout classTitleLayout = new LinearLayout(this);
        classTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
        classTitleLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.titleBar));
        classTitleLayout.setElevation(10);

        classSelector = new TextView(this);
        classSelector.setTextSize(18);
        classSelector.setPadding(padUnit,padUnit,padUnit,padUnit);
        classSelector.setWidth(screenWidth / 3);
        // Grey text when neither flag is set; the click still runs and classTitleClickListener
        // shows the subscribe prompt.
        if(!trialActive && !subscribed) {
            classSelector.setTextColor(Color.rgb(150, 150, 150));
        } else {
            classSelector.setTextColor(ContextCompat.getColor(this, R.color.titleText));
        }
        // The setOnClickListener call just after makes the view clickable again, so taps still
        // reach classTitleClickListener.
        classSelector.setClickable(false);
        classSelector.setBackgroundResource(outValue.resourceId);
        classSelector.setOnClickListener(classTitleClickListener);

        assignmentSelector = new TextView(this);
        assignmentSelector.setTextSize(18);
        assignmentSelector.setPadding(padUnit,padUnit,padUnit,padUnit);
        assignmentSelector.setWidth(screenWidth / 3);
        assignmentSelector.setTextColor(ContextCompat.getColor(this, R.color.titleText));
        assignmentSelector.setBackgroundResource(outValue.resourceId);
        assignmentSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAssignmentPopup(assignmentSelector);
            }
        });

        LinearLayout iconLayout = new LinearLayout(this);
        iconLayout.setOrientation(LinearLayout.HORIZONTAL);
        iconLayout.setPadding(0,0,padUnit*3,0);
        iconLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        iconLayout.setGravity(Gravity.END);

        LinearLayout iconSettings = new LinearLayout(this);
        iconSettings.setPadding(padUnit*2,padUnit,padUnit*2,padUnit);
        iconSettings.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        iconSettings.setBackgroundResource(outValue.resourceId);
        iconSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsDialog();
            }
        });

        ImageView settingsImg = new ImageView(this);
        settingsImg.setImageResource(R.drawable.ic_settings_black_24dp);
        iconSettings.addView(settingsImg);
        settingsImg.setColorFilter(ContextCompat.getColor(this, R.color.titleText), PorterDuff.Mode.MULTIPLY);

        iconLayout.addView(iconSettings);

        classTitleLayout.addView(classSelector);
        classTitleLayout.addView(assignmentSelector);
        classTitleLayout.addView(iconLayout);
        rootLayout.addView(classTitleLayout);





        //Canvas is fixed at 1366 x 1366 dp
        final int groupBoxSize = (int)(1366 * scale);
        // Square canvas of 1366 dp; boxes are positioned on it by left and top margins in
        // RelativeLayout params.
        groupCanvas = new RelativeLayout(this);
        groupCanvas.setBackgroundColor(ContextCompat.getColor(this, R.color.canvas_background));
        groupCanvas.setLayoutParams(new LinearLayout.LayoutParams(groupBoxSize, groupBoxSize));
        LinearLayout canvasContainer = new LinearLayout(this);
        canvasContainer.setOrientation(LinearLayout.HORIZONTAL);
        canvasContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        canvasContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        canvasContainer.addView(groupCanvas);
        horizontalScroll.addView(canvasContainer);
        verticalScroll.addView(horizontalScroll);
        rootLayout.addView(verticalScroll);



        rowHeight = (int) (20 * scale);
        headerHeight = (int) (30*scale);
        // Pre-builds every title and box. Each box carries its index plus tagOffset as its tag, so
        // the shared click listener recovers the index, and all boxes share this activity as touch
        // listener for dragging.
        for (int a = 0; a < maxGroups; a++) {
            groupNames[a] = "";
            groupTitles[a] = new TextView(this);
            groupTitles[a].setGravity(Gravity.CENTER);
            groupTitles[a].setHeight(headerHeight);
            groupTitles[a].setWidth(boxWidth);
            groupTitles[a].setTextColor(ContextCompat.getColor(this, R.color.face_background));
            groupTitles[a].setEllipsize(TextUtils.TruncateAt.END);
            groupTitles[a].setTextSize(baseTextSize + 7);

            groupBoxes[a] = new LinearLayout(this);
            groupBoxes[a].setOrientation(LinearLayout.VERTICAL);
            groupBoxes[a].setGravity(Gravity.TOP);
            groupBoxes[a].setTag(a + tagOffset);
            groupBoxes[a].setOnTouchListener(GroupUI.this);
            groupBoxes[a].setElevation(5);
            // Runs only through performClick in onTouch, because onTouch consumes the raw events
            // and the view's own click handling never sees them.
            groupBoxes[a].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int groupIndex = (int) v.getTag() - tagOffset;
                    showGroupMenu(groupBoxes[groupIndex], groupIndex);
                }
            });
        }


        //Add "add group" button
        fabContainer = (LinearLayout) findViewById(R.id.fabContainer);
        fabContainer.setOrientation(LinearLayout.HORIZONTAL);
        fabContainer.setGravity(Gravity.END | Gravity.BOTTOM);
        fabContainer.setPadding(padUnit,0,0,0);
        LinearLayout.LayoutParams fabParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fabParam.setMargins(padUnit * 2, padUnit * 2, padUnit * 2, padUnit * 3);
        fabParam.gravity = Gravity.BOTTOM;

        // Floating button that adds one empty box through addGroupBox.
        FloatingActionButton plusButton = new FloatingActionButton(this);
        Drawable plusIcon = getDrawable(R.drawable.ic_plus);
        plusIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        plusButton.setImageDrawable(plusIcon);
        plusButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.paginationDot)));
        plusButton.setLayoutParams(fabParam);
        plusButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                addGroupBox();
            }
        });

        fabContainer.addView(plusButton);


        // Class names must be loaded before the selector text is taken from
        // classNames[periodIndex].
        loadClassNames();
        classSelector.setText(classNames[periodIndex]);

    }

    //Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Inflates the group menu; visibility of its items is set in onPrepareOptionsMenu.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.group_ui_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // Runs again whenever generateGroups calls invalidateOptionsMenu, so regenerate and clear
        // appear once groups exist.
        MenuItem generateRandomGroups = menu.findItem(R.id.action_groups);
        menu.findItem(R.id.settings_groups);
        MenuItem regenerateGroups = menu.findItem(R.id.regenerate_groups);
        MenuItem clearGroups = menu.findItem(R.id.clear_groups);
        MenuItem menuItemPdf = menu.findItem(R.id.action_pdf);

        //Hide PDF export in night mode
        int nightModeFlags =
                getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // PDF export is hidden in night mode.
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            menuItemPdf.setVisible(false);
        }
        if (groupBoxCount > 0) {
            regenerateGroups.setVisible(true);
            clearGroups.setVisible(true);
        } else {
            regenerateGroups.setVisible(false);
            clearGroups.setVisible(false);
        }
        // Tints the generate icon to the group title colour.
        generateRandomGroups.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.groupTitleText), PorterDuff.Mode.MULTIPLY);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case R.id.generate_more_groups:
                // Number-of-groups mode. With absent students excluded, at least two present
                // students are needed before the dialog opens; with them included no count check
                // is made here.
                groupingMode="selectByNumberOfGroups";
                //Check to see if there are at least 2 students
                if(includeAbsent) {
                    showGroupCountDialog();
                } else {
                    if (presentCount > 1) {
                        showGroupCountDialog();
                    } else {
                        showToast(getString(R.string.group_generate_two_message));
                    }
                }
                break;
            case R.id.generate_groups:
                // Group-size mode; the same student-count check applies before the dialog opens.
                groupingMode="selectByNumberOfGroupSize";
                //Check to see if there are at least 2 students
                if(includeAbsent) {
                    showGroupCountDialog();
                } else {
                    if (presentCount > 1) {
                        showGroupCountDialog();
                    } else {
                        showToast(getString(R.string.group_generate_two_message));
                    }
                }
                break;
            case R.id.clear_groups:
                // Empties sizes and counts, then saveGroups(false) writes " , " for both lists,
                // the exact value loadGroups treats as no saved groups.
                for(int a=0; a<groupBoxCount; a++){
                    groupSizes[a] = 0;
                }
                groupedStudentCount=0;
                groupBoxCount=0;
                saveGroups(false);
                redrawGroups();
                break;
            case R.id.action_pdf:
                if (groupBoxCount > 0) {
                    exportGroupsPdf();
                } else {
                    showAlert(getString(R.string.info_title),getString(R.string.group_generate_message));
                }
                break;
            case R.id.regenerate_groups:
                // Keeps the current number of boxes. saveGroups(true) first copies dragged
                // positions into groupPositions, and generateGroups(false) then reshuffles members
                // without laying the boxes out again.
                groupingMode="selectByNumberOfGroups";
                groupCount=groupBoxCount;
                saveGroups(true);
                generateGroups(false);
                break;
            case R.id.action_help:
                showHelpOverlay();
                break;
            // Up navigation saves positions before closing; there is no break, so control falls
            // through to the super call.
            case android.R.id.home:
                saveGroups(true);
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads everything on each start, including returns from grade entry or the subscription
     * screen. Students load first because the later steps read studentCount; presence is counted
     * before redrawGroups uses it for absent colouring, and colours are restored after the redraw
     * resets backgrounds.
     */
    @Override
    public void onStart() {
        super.onStart();
        subscribed = ((GlobalVar)getApplicationContext()).isUnlocked();
        loadStudents();
        loadGroups();
        countPresentStudents();
        redrawGroups();
        loadAssignments();
        refreshGroupColors();
    }

    public void loadStudents(){
        // The record is a placeholder, four fields per student (last name, first name, id,
        // status), then a closing placeholder; " ,Last,First,17,active, " splits into 6 parts,
        // giving (6-2)/4 = 1 student. The closing placeholder stops split from dropping trailing
        // empty fields.
        String launchStudentList = prefs.getString("classStudentNames" + classId, " , ");
        String[] baseStudentList = launchStudentList.split(",");
        int cntActiveStudents = 0;
        int studentListNum = (baseStudentList.length - 2) / 4;
        for (int i = 0; i < studentListNum; i++){
            //Check for active status
            if (baseStudentList[(i*4) + 4].equals("active")) {
                studentLastNames[cntActiveStudents]  = baseStudentList[(i*4) + 1];
                studentFirstNames[cntActiveStudents] = baseStudentList[(i*4) + 2];
                studentIds[cntActiveStudents]        = baseStudentList[(i*4) + 3];
                cntActiveStudents++;
            }
        }
        studentCount = cntActiveStudents;
    }

    /**
     * Repaints each live box from its call status. redrawGroups gives every box the plain
     * background, so callers run this after a redraw to bring the red "called" boxes back.
     */
    public void refreshGroupColors(){
        for (int g=0; g<groupBoxCount; g++) {
            if (groupCallStatus[g].equals("called")) {
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(10);
                gd.setColor(ContextCompat.getColor(this, R.color.red));
                groupBoxes[g].setBackground(gd);
            } else {
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(10);
                gd.setColor(ContextCompat.getColor(this, R.color.face_background));
                groupBoxes[g].setBackground(gd);
            }
        }
    }

    /**
     * Shows the picked group's name as the title of a plain dialog with an empty message.
     */
    public void showCalledStudentDialog(String groupName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(groupName)
                .setMessage("")
                .setCancelable(true)
                .setNegativeButton(getString(R.string.ok_button_legacy), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reads three per-class lists, titles, dates and max points, each with a placeholder at both
     * ends, so entry a of each list is at index a+1 and the count comes from the titles list
     * alone.
     */
    public void loadAssignments(){
        standardEnabled = prefs.getBoolean("standardEnabled" + classId, false);
        String[] temp = prefs.getString("title" + classId, " , ").split(",");
        String[] Adates = prefs.getString("Adate" + classId, "").split(",");
        String[] mxp = prefs.getString("mxp" + classId, " , ").split(",");


        assignmentCount = temp.length-2;
        for (int a=0; a<assignmentCount; a++){
            // "*!" is how a comma inside a title is stored, since commas separate entries; it is
            // turned back into a comma here.
            assignmentTitles[a] = temp[a+1].replace("*!",",");

            //check for valid number
            long tempDate;
            try {
                // A value with a decimal point is read as seconds and scaled to milliseconds, e.g.
                // "12.5" becomes 12500; a whole number is taken as milliseconds; anything
                // unparsable falls back to the current time.
                if (Adates[a + 1].contains(".")) {
                    double dateDouble = Double.parseDouble(Adates[a + 1]);
                    tempDate = (long) (dateDouble * 1000);
                    assignmentDates[a] = tempDate;
                } else {
                    assignmentDates[a] = Long.parseLong(Adates[a + 1]);
                }
            } catch (NumberFormatException e){
                assignmentDates[a] = System.currentTimeMillis();
            }

            //Check for valid max points
            try{
                // Max points may be stored as a decimal; "10.0" gives 10, "12.7" is cut to 12 and
                // an unparsable value gives 0.
                double tempMXP = Double.parseDouble(mxp[a+1].trim());
                assignmentMaxPoints[a] = (int)tempMXP;
            } catch (NumberFormatException e){
                assignmentMaxPoints[a] = 0;
            }
        }
        // Sorting must come before selectedAssignment is used, because that field holds a sorted
        // position.
        sortAssignmentsByDate();

        //display assignment if present
        if (assignmentCount > 0) {
            //Check to see if currently selected assignment equals -1
            if (selectedAssignment == -1) {
                // With nothing selected the newest assignment is chosen, the last position in
                // ascending date order.
                selectedAssignment = assignmentCount - 1;
            }

            assignmentSelector.setText(assignmentTitles[assignmentOrder[selectedAssignment]].replace("*!", ","));
        } else {
            //Reset assignment selected to -1
            selectedAssignment = -1;
            String promptSelectAssignment = getString(R.string.select_assignment_prompt);
            assignmentSelector.setText(promptSelectAssignment);
        }
    }

    /**
     * Class names are stored per year and marking period, e.g. year 7 and marking period 3 give
     * key suffix 703; blank or missing entries get the class label plus a 1-based number.
     */
    public void loadClassNames(){
        int classIdMP = (year * 100) + markingPeriod;
        String[] temp = prefs.getString("cn" + classIdMP, " ,,,,,,,,,,,,,,,,,,,,, ").split(",");

        for (int a=0; a<maxClasses; a++) {
            if (temp.length > a+1) {
                if (temp[a + 1].equals("")) {
                    classNames[a] = getString(R.string.book_creator_class) + " " + (a + 1);
                }else {
                    classNames[a] = temp[a + 1].replace("*!", ",");
                }
            } else {
                classNames[a] = getString(R.string.book_creator_class) + " " + (a + 1);
            }
        }
    }

    /**
     * Callback from the TextToSpeech created in onActivityResult. The default locale is tried
     * first, with US English as the fallback when data is missing or unsupported; otherwise the
     * default voice's own locale is applied, and any exception also falls back to US English.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            try {
                int result = speech.setLanguage(Locale.getDefault());
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    //Default to English if not supported by TTS engine
                    speech.setLanguage(Locale.US);
                } else {
                    speech.setLanguage(speech.getDefaultVoice().getLocale());
                }
            } catch (Exception e) {
                try {
                    speech.setLanguage(Locale.US);
                } catch (Exception e2) {
                    //do nothing
                }
            }
        }
    }

    /**
     * The stored strings hold three fields per member and five per group (name, size, left and top
     * in dp, call status), each list between placeholders; " ,Group 1,2,40,25,not called, " gives
     * (7-2)/5 = 1 group. Positions are multiplied by scale back to pixels.
     */
    public void loadGroups(){
        String groupStudents = prefs.getString("groupStudents" + classId, " , ");
        String groupNumbers = prefs.getString("groupNumbers" + classId, " , ");
        // Both strings at the sentinel written by an empty save mean no saved groups; counts drop
        // to zero and names, sizes and statuses of the first 50 slots are cleared.
        if ( groupStudents.equals(" , ") && groupNumbers.equals(" , ")) {
            groupedStudentCount = 0;
            groupBoxCount = 0;
            for (int a = 0; a < 50; a++) {
                groupNames[a] = "";
                groupSizes[a] = 0;
                groupCallStatus[a] = "";

            }
        } else {
            String[] students = groupStudents.split(",");
            groupedStudentCount = (students.length - 2) / 3;
            for (int a = 0; a < groupedStudentCount; a++) {
                groupLastNames[a] = students[(a * 3) + 1];
                groupFirstNames[a] = students[(a * 3) + 2];
                groupIds[a] = students[(a * 3) + 3];
            }
            String[] numbers = groupNumbers.split(",");
            groupBoxCount = (numbers.length - 2) / 5;
            for (int a = 0; a < groupBoxCount; a++) {
                groupNames[a] = numbers[(a * 5) + 1];
                groupSizes[a] = Integer.parseInt(numbers[(a * 5) + 2]);
                groupPositions[a][0] = (int) (Double.parseDouble(numbers[(a * 5) + 3]) * scale);
                groupPositions[a][1] = (int) (Double.parseDouble(numbers[(a * 5) + 4]) * scale);
                groupCallStatus[a] = numbers[(a * 5) + 5];

            }
        }
    }

    // Add 1 group box to the screen
    public void addGroupBox(){
        // Adds one empty box, up to maxGroups, placed 180 dp in from the right and 120 dp up from
        // the bottom of the visible area so it appears on screen.
        if (groupBoxCount < maxGroups) {
        //Set the position
        if (groupCanvas.getWidth() > screenWidth) {
            groupPositions[groupBoxCount][0] = horizontalScroll.getScrollX() + screenWidth - (int)(180*scale);
            groupPositions[groupBoxCount][1] = verticalScroll.getScrollY() + verticalScroll.getHeight() - (int)(120*scale);
        } else {
            groupPositions[groupBoxCount][0] = groupCanvas.getWidth() - (int)(180*scale);
            groupPositions[groupBoxCount][1] = verticalScroll.getScrollY() + verticalScroll.getHeight() - (int)(120*scale);
        }

        // Default name uses the new box's 1-based number.
        groupNames[groupBoxCount] = getString (R.string.group_name)+ " " + (groupBoxCount + 1);
        groupTitles[groupBoxCount].setTextColor(ContextCompat.getColor(this, R.color.groupTitleText));
        groupTitles[groupBoxCount].setText(groupNames[groupBoxCount]);
        groupCallStatus[groupBoxCount] = "not called";
        groupSizes[groupBoxCount] = 0;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);


        //set layout position XY
        params.leftMargin = groupPositions[groupBoxCount][0];
        params.topMargin  = groupPositions[groupBoxCount][1];

        // The new box is attached with its margins before the background and title are set;
        // groupBoxCount is raised only afterwards because it is the index being filled.
        groupCanvas.addView(groupBoxes[groupBoxCount], params);

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(10);
        gd.setColor(ContextCompat.getColor(this, R.color.face_background));
        groupBoxes[groupBoxCount].setBackground(gd);

        groupBoxes[groupBoxCount].removeAllViews();
        groupBoxes[groupBoxCount].addView(groupTitles[groupBoxCount]);
        groupBoxCount++;

            // saveGroups(false) stores the position just computed in groupPositions rather than
            // reading it back from the view.
            saveGroups(false);

        } else {
            showToast(getString(R.string.add_group_limit_alert));
        }

    }

    // Generates even sized groups
    public void generateGroups(boolean blnGenerateGroups){
        // Clears sizes and call states for every slot, so boxes beyond the new count start empty.
        for (int a=0;a<maxGroups;a++){
            groupSizes[a] = 0;
            groupCallStatus[a] = "not called";
        }
        Random random = new Random();
        // Working pool of up to maxStudents students, three fields each: last name, first name,
        // id.
        String[][] baseStudentList = new String[maxStudents][3];
        //Check to see which students to include
        if(includeAbsent){
            for(int b = 0; b<studentCount; b++){
                baseStudentList[b][0] = studentLastNames[b];
                baseStudentList[b][1] = studentFirstNames[b];
                baseStudentList[b][2] = studentIds[b];
            }
            groupedStudentCount = studentCount;
        } else {
            //Get present list
            int cntPresentStudents = 0;
            for(int b = 0; b<studentCount; b++){
                if(isStudentPresent(studentLastNames[b],studentFirstNames[b],studentIds[b])) {
                    baseStudentList[cntPresentStudents][0] = studentLastNames[b];
                    baseStudentList[cntPresentStudents][1] = studentFirstNames[b];
                    baseStudentList[cntPresentStudents][2] = studentIds[b];
                    cntPresentStudents++;
                }
            }
            groupedStudentCount = cntPresentStudents;
        }


        // Draws without replacement: a random pool index is taken and later entries shift down to
        // close the gap, e.g. pool A,B,C,D with pick 1 yields B and leaves A,C,D. The member
        // arrays end up a random order, and each group takes the next consecutive slice.
        int studentsLeft = groupedStudentCount;
        for (int a = 0; a < groupedStudentCount; a++) {
            int randomNum = random.nextInt(studentsLeft);
            groupLastNames[a] = baseStudentList[randomNum][0];
            groupFirstNames[a] = baseStudentList[randomNum][1];
            groupIds[a] = baseStudentList[randomNum][2];

            //Remove student from pool
            for(int c = randomNum; c<studentsLeft-1; c++){
                baseStudentList[c][0] = baseStudentList[c+1][0];
                baseStudentList[c][1] = baseStudentList[c+1][1];
                baseStudentList[c][2] = baseStudentList[c+1][2];
            }
            studentsLeft--;
        }

        // Number mode spreads the remainder over the last groups, e.g. 23 students in 5 groups:
        // size 4, remainder 3, so groups 0 and 1 get 4 and groups 2 to 4 get 5, totalling 23.
        if (groupingMode.equals("selectByNumberOfGroups")) {
            groupBoxCount=groupCount;
            //check to see if there are any remainders
            groupSize = groupedStudentCount / this.groupCount;
            int groupSizeRemainder = groupedStudentCount % this.groupCount;
            //Groups with smaller number of members
            for (int a=0; a<groupCount-groupSizeRemainder; a++){
                groupSizes[a] = groupSize;
            }

            //Groups with 1 extra member
            for (int b=groupCount-groupSizeRemainder; b<groupCount; b++){
                groupSizes[b] = groupSize + 1;
            }
        } else {
            // Size mode fills full groups and puts any remainder in one extra last group, e.g. 23
            // students at size 4 give 5 full groups plus a sixth of 3.
            groupBoxCount = groupedStudentCount/groupSize;
            //Check to see if there are any remainder students
            int remainder = groupedStudentCount % this.groupSize;
            if (remainder != 0) {
                //create small and big groups
                groupBoxCount++;
                for (int a = 0; a < groupBoxCount-1; a++) {
                    groupSizes[a] = groupSize;
                }
                groupSizes[groupBoxCount-1] = remainder;

            } else{
                for (int a = 0; a < groupBoxCount; a++) {
                    groupSizes[a] = groupSize;
                }
            }
        }

        // Grid layout only when asked; regenerate passes false so boxes keep their places.
        if(blnGenerateGroups) {
            //set number of columns
            int col = screenWidth / (int) ((boxWidth) + (scale * 25));
            int maxColumns = col+1;
            int left = (screenWidth - (col * boxWidth)) / maxColumns;
            int top = (int) (25 * scale);
            int currentLeft = left;
            int currentTop = top;

            for (int a = 0; a < groupBoxCount; a++) {
                if (groupNames[a].equals("")) {
                    groupNames[a] = getString(R.string.group_name) + " " + (a + 1);
                }

                groupPositions[a][0] = currentLeft;
                groupPositions[a][1] = currentTop;
                // Wraps when the room right of the current box is no wider than one box; in the
                // example boxes go at 45, 390 and 735, and at 735 only 45 px remain, so the next
                // row starts.
                if (screenWidth - (currentLeft + boxWidth) > boxWidth) {
                    currentLeft += left + boxWidth;
                } else {
                    // Row height uses the first group's size: 40 dp for header and spacing plus 25
                    // dp per member, multiplied by scale.
                    currentTop += (int) (20*scale + 20*scale + 25*scale*groupSizes[0]);
                    currentLeft = left;
                }
            }
            // If the last row would run past the 1366 dp canvas, the layout is redone on a wider
            // virtual row of maxColumns boxes with 25 dp gaps, using canvas beyond the screen;
            // with the numbers above, row = 4*300 + 4*50 = 1400 px, giving boxes at 50, 400, 750
            // and 1100 px per row.
            if (currentTop + (int) (20*scale + 25*scale*groupSizes[0]) > (int) (1366*scale)){
                int row = boxWidth * maxColumns + (int) (scale * 25 * maxColumns);
                left = (int) (25 * scale);
                top = (int) (25 * scale);
                currentLeft = left;
                currentTop = top;

                for (int a = 0; a < groupBoxCount; a++) {
                    if (groupNames[a].equals("")) {
                        groupNames[a] = getString(R.string.group_name) + " " + (a + 1);
                    }

                    groupPositions[a][0] = currentLeft;
                    groupPositions[a][1] = currentTop;
                    if (row - (currentLeft + boxWidth) > boxWidth) {
                        currentLeft += left + boxWidth;
                    } else {
                        currentTop += (int) (20*scale + 20*scale + 25*scale*groupSizes[0]);
                        currentLeft = left;
                    }
                }
            }
        }

        // Saving then reloading round-trips through the stored strings, so groupPositions end up
        // at the whole-dp values a later load will see; redraw attaches the boxes, groupCount
        // follows the real count, and the menu is refreshed.
        saveGroups(false);
        loadGroups();
        redrawGroups();
        groupCount = groupBoxCount;
        invalidateOptionsMenu();
    }

    /**
     * Picks one random group not yet called, announces it, marks it called and turns it red; once
     * every group is called the marks are cleared first.
     */
    public void pickRandomStudent() {
        if (groupBoxCount > 0) {
            int uncalledStudentCount = 0;
            for (int a = 0; a < groupBoxCount; a++) {
                if (!groupCallStatus[a].equals("called")) {
                    uncalledStudentCount++;
                }
            }

            if (uncalledStudentCount > 0) {
                // Collects the indexes of uncalled groups so the draw is uniform among them, e.g.
                // statuses called, not called, not called give candidates 1 and 2.
                int[] uncalledFaces = new int[uncalledStudentCount];

                int cntUncalled = 0;
                for (int a = 0; a < groupBoxCount; a++) {
                    if (!groupCallStatus[a].equals("called")) {
                        uncalledFaces[cntUncalled] = a;
                        cntUncalled++;
                    }

                }

                Random random = new Random();
                int currentStudent = random.nextInt(uncalledStudentCount);
                showCalledStudentDialog(groupNames[uncalledFaces[currentStudent]]);
                groupCallStatus[uncalledFaces[currentStudent]] = "called";


                //Announce the selected group by voice
                if (randomVoiceEnabled) {
                    if (speech != null) {
                        // QUEUE_ADD lets the name wait behind speech already playing; nothing is
                        // spoken when the engine was never created.
                        speech.speak(groupNames[uncalledFaces[currentStudent]], TextToSpeech.QUEUE_ADD, null);
                    }
                }
                //set color to red
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(10);
                gd.setColor(ContextCompat.getColor(GroupUI.this, R.color.red));
                groupBoxes[uncalledFaces[currentStudent]].setBackground(gd);
            } else {
                // Every group called: all reset to "not called" and the pick runs again; the
                // second call finds every group uncalled, so the recursion stops after one level.
                for (int a = 0; a < groupBoxCount; a++) {
                    groupCallStatus[a] = "not called";
                }
                refreshGroupColors();
                pickRandomStudent();
            }
        }
    }

    /**
     * Builds a seek bar dialog for the group count or group size. Progress 0 maps to the minimum,
     * so the chosen value is progress plus minimum in the display and in the Done handler.
     */
    public void showGroupCountDialog(){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        int minGroups, maxGroupCount;
        if (groupingMode.equals("selectByNumberOfGroups")) {
            // Fewest groups is the ceiling of students over maxGroupSize, raised to 2, counting
            // the whole class; most is half the counted students, capped at maxGroups. With 23
            // students all included: minimum 2, maximum 11, seek bar 0 to 9.
            minGroups = studentCount / maxGroupSize;
            int modMaxGroupSize = studentCount % maxGroupSize;
            if (modMaxGroupSize > 0) {
                minGroups++;
            }
            if (minGroups < 2){
                minGroups = 2;
            }
            //At most one group per two students
            if (includeAbsent) {
                maxGroupCount = studentCount / 2;
            } else {
                maxGroupCount = presentCount / 2;
            }
            if (maxGroupCount > maxGroups) {
                maxGroupCount = maxGroups;
            }
        } else {
            // In size mode the same variables hold sizes: at least 2 per group, at most half the
            // counted students, capped at maxGroups.
            minGroups = 2;
            int halfStudents = studentCount / 2;
            if (includeAbsent) {
                if (halfStudents <= maxGroups) {
                    maxGroupCount = halfStudents;
                } else {
                    maxGroupCount = maxGroups;
                }
            } else {
                halfStudents = presentCount / 2;
                if (halfStudents <= maxGroups) {
                    maxGroupCount = halfStudents;
                } else {
                    maxGroupCount = maxGroups;
                }
            }
        }

        //used for display padding code
        int padAd = (int)(10 * scale);

        LinearLayout sbLayout = new LinearLayout(this);
        sbLayout.setOrientation(LinearLayout.VERTICAL);
        sbLayout.setGravity(Gravity.CENTER);
        sbLayout.setPadding(padAd, padAd, padAd, padAd);

        final TextView seekBarTopText = new TextView(this);
        seekBarTopText.setTextSize(18);
        seekBarTopText.setText(getString(R.string.group_count_prompt));
        seekBarTopText.setGravity(Gravity.CENTER);

        final TextView seekBarNumberText = new TextView(this);
        seekBarNumberText.setTextSize(24);
        if (groupingMode.equals("selectByNumberOfGroups")) {
            seekBarNumberText.setText(minGroups + " " + getString(R.string.group_generate_unit));
        } else {
            seekBarNumberText.setText(getString(R.string.seekbar_group_size_prompt) + " " + minGroups + " " + getString(R.string.plural_s));
        }

        seekBarNumberText.setGravity(Gravity.CENTER);

        TextView seekBarBottomText = new TextView(this);
        seekBarBottomText.setText("");

        LinearLayout seekbarLayout = new LinearLayout(this);
        seekbarLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams seekbarParams = new LinearLayout.LayoutParams((int)(250*scale), LinearLayout.LayoutParams.WRAP_CONTENT);
        seekbarLayout.setLayoutParams(seekbarParams);

        final SeekBar seekBar = new SeekBar(this);
        seekBar.setMinimumHeight((int)(30*scale));
        // Seek bar range is the span between the bounds, so it starts at the minimum.
        seekBar.setMax(maxGroupCount-minGroups);
        seekBar.setProgress(0);
        seekBar.setPadding(padUnit * 2, padUnit * 2, padUnit * 2, padUnit * 2);
        final int minCount = minGroups;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The generic text set first is replaced at once by the mode-specific text just
                // below.
                seekBarNumberText.setText((minCount + progress) + " " + getString(R.string.group_generate_unit));
                if(groupingMode.equals("selectByNumberOfGroups")) {
                    seekBarNumberText.setText((progress + minCount) + " " + getString(R.string.group_generate_unit));
                } else {
                    seekBarNumberText.setText(getString(R.string.seekbar_group_size_prompt) + " " + (progress + minCount) + " " + getString(R.string.plural_s));

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // With a maximum of 2 or less the bar is hidden and the minimum is the only value offered.
        if (maxGroupCount <= 2) {
            seekBar.setVisibility(View.GONE);
        }

        seekbarLayout.addView(seekBar);

        sbLayout.addView(seekBarNumberText);
        sbLayout.addView(seekBarBottomText);
        sbLayout.addView(seekbarLayout);

        builder.setView(sbLayout);
        if (groupingMode.equals("selectByNumberOfGroups")) {
            builder.setTitle(getString(R.string.group_generate_title));
        } else {
            builder.setTitle(getString(R.string.group_generate_by_size_title));
        }

        builder.setCancelable(true)
                .setPositiveButton(getString(R.string.button_done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Number mode stores the count; size mode stores the size and derives
                        // whole groups from the counted students, e.g. 23/4 = 5, though
                        // generateGroups recomputes the box count from groupSize itself.
                        if(groupingMode.equals("selectByNumberOfGroups")) {
                            groupCount = seekBar.getProgress() + minCount;
                        } else {
                            groupSize= seekBar.getProgress() + minCount;
                            if(includeAbsent) {
                                groupCount=studentCount/groupSize;
                            } else {
                                groupCount=presentCount/groupSize;
                            }
                        }
                        generateGroups(true);
                    }
                })
                .setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Settings dialog with three checkboxes preset from current fields; saving updates the fields
     * and the preferences, then redraws.
     */
    public void showOptionsDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout baseView = new LinearLayout(this);
        baseView.setOrientation(LinearLayout.VERTICAL);
        baseView.setPadding(padUnit,padUnit,padUnit,padUnit);


        LinearLayout lockLayout = new LinearLayout(this);
        lockLayout.setOrientation(LinearLayout.HORIZONTAL);
        lockLayout.setPadding(padUnit,padUnit,padUnit,padUnit);
        final CheckBox cbFixedGroups = new CheckBox(this);
        TextView tvFixedGroups = new TextView(this);
        tvFixedGroups.setText(getString(R.string.label_lock_group_seats));
        tvFixedGroups.setTextSize(17);
        lockLayout.addView(cbFixedGroups);
        lockLayout.addView(tvFixedGroups);

        LinearLayout absentLayout = new LinearLayout(this);
        absentLayout.setOrientation(LinearLayout.HORIZONTAL);
        absentLayout.setPadding(padUnit,padUnit,padUnit,padUnit);
        final CheckBox cbIncludeAbsent = new CheckBox(this);
        TextView tvIncludeAbsent = new TextView(this);
        tvIncludeAbsent.setText(getString(R.string.include_absent_students));
        tvIncludeAbsent.setTextSize(17);
        absentLayout.addView(cbIncludeAbsent);
        absentLayout.addView(tvIncludeAbsent);

        LinearLayout absentColorLayout = new LinearLayout(this);
        absentColorLayout.setOrientation(LinearLayout.HORIZONTAL);
        absentColorLayout.setPadding(padUnit,padUnit,padUnit,padUnit);
        final CheckBox cbMarkRed = new CheckBox(this);
        TextView tvMarkRed = new TextView(this);
        tvMarkRed.setText(getString(R.string.mark_absent_red));
        tvMarkRed.setTextSize(17);
        absentColorLayout.addView(cbMarkRed);
        absentColorLayout.addView(tvMarkRed);

        if (includeAbsent) {
            cbIncludeAbsent.setChecked(true);
        } else {
            cbIncludeAbsent.setChecked(false);
        }

        if (markAbsentInRed) {
            cbMarkRed.setChecked(true);
        } else {
            cbMarkRed.setChecked(false);
        }

        if (groupSeatsLocked) {
            cbFixedGroups.setChecked(true);
        } else {
            cbFixedGroups.setChecked(false);
        }

        baseView.addView(absentLayout);
        baseView.addView(absentColorLayout);
        baseView.addView(lockLayout);


        builder.setTitle(getString(R.string.action_settings));
        builder.setView(baseView);
        builder.setPositiveButton(getString(R.string.save_button_legacy), new DialogInterface.OnClickListener() {
           @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cbIncludeAbsent.isChecked()) {
                    includeAbsent = true;
                } else {
                    includeAbsent = false;
                }

                if (cbMarkRed.isChecked()) {
                    markAbsentInRed = true;
                } else {
                    markAbsentInRed = false;
                }

                if (cbFixedGroups.isChecked()) {
                    groupSeatsLocked = true;
                } else {
                    groupSeatsLocked = false;
                }

                // These puts go through the shared editor, so the commit inside saveGroups on the
                // next call writes them together with the groups.
                prefsEditor.putBoolean("includeAbsentStudents", includeAbsent);
                prefsEditor.putBoolean("markAbsentInRed", markAbsentInRed);
                prefsEditor.putBoolean("groupSeatsLocked", groupSeatsLocked);

                // Redraw applies a changed red-marking choice, and the colour refresh restores
                // called boxes after it.
                saveGroups(true);
                redrawGroups();
                refreshGroupColors();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                // do nothing
            }
        });
        builder.show();
    }

    /**
     * Keeps the period and selected assignment for recreation and persists groups with their
     * dragged positions.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("currentPeriod", periodIndex);
        savedInstanceState.putInt("selectedAssignmentInt", selectedAssignment);
        saveGroups(true);
    }

    /**
     * Long toast for short notices.
     */
    private void showToast(String message){
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Simple one-button information dialog.
     */
    public void showAlert(String title,String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok_button_legacy), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // do nothing
            }
        });
        builder.show();
    }

    /**
     * Popup for one box whose items depend on whether the group has members, whether unassigned
     * students exist, standardEnabled and whether any assignment exists. The handler matches item
     * titles, not ids, so reusing ids across branches does not matter.
     */
    public void showGroupMenu(View v, final int groupIndex) {
        PopupMenu popup = new PopupMenu(this, v);
        // Must run before unassignedCount is checked and before the add dialog reads the
        // unassigned arrays.
        buildUnassignedList();
        if (groupSizes[groupIndex] > 0) {
            if (unassignedCount > 0) {
                if (standardEnabled) {
                    popup.getMenu().add(Menu.NONE, 0, Menu.NONE, getString(R.string.add_student));
                    popup.getMenu().add(Menu.NONE, 1, Menu.NONE, getString(R.string.remove_student));
                    popup.getMenu().add(Menu.NONE, 2, Menu.NONE, getString(R.string.group_menu_rename));
                } else {
                    if (assignmentCount > 0) {
                        popup.getMenu().add(Menu.NONE, 0, Menu.NONE, getString(R.string.enter_grade_menu));
                    }
                    popup.getMenu().add(Menu.NONE, 1, Menu.NONE, getString(R.string.add_student));
                    popup.getMenu().add(Menu.NONE, 2, Menu.NONE, getString(R.string.remove_student));
                    popup.getMenu().add(Menu.NONE, 3, Menu.NONE, getString(R.string.group_menu_rename));
                }
            } else {
                if (standardEnabled) {
                    popup.getMenu().add(Menu.NONE, 0, Menu.NONE, getString(R.string.remove_student));
                    popup.getMenu().add(Menu.NONE, 1, Menu.NONE, getString(R.string.group_menu_rename));
                } else {
                    if (assignmentCount > 0) {
                        popup.getMenu().add(Menu.NONE, 0, Menu.NONE, getString(R.string.enter_grade_menu));
                    }
                    popup.getMenu().add(Menu.NONE, 1, Menu.NONE, getString(R.string.remove_student));
                    popup.getMenu().add(Menu.NONE, 2, Menu.NONE, getString(R.string.group_menu_rename));
                }
            }
        } else {
            if (unassignedCount > 0) {
                popup.getMenu().add(Menu.NONE, 0, Menu.NONE, getString(R.string.add_student));
                popup.getMenu().add(Menu.NONE, 1, Menu.NONE, getString(R.string.delete_group));
                popup.getMenu().add(Menu.NONE, 2, Menu.NONE, getString(R.string.group_menu_rename));
            } else {
                popup.getMenu().add(Menu.NONE, 0, Menu.NONE, getString(R.string.delete_group));
                popup.getMenu().add(Menu.NONE, 1, Menu.NONE, getString(R.string.group_menu_rename));
            }
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                if (item.getTitle().toString().equals(getString(R.string.enter_grade_menu))) {
                    // The group's first member is at the sum of earlier group sizes; its members
                    // go out in the stored list format, last name, first name, id, between
                    // placeholders.
                    int offset = 0;
                    for (int b=0; b<groupIndex; b++) {
                        offset += groupSizes[b];
                    }

                    String listPut = " ,";
                    for (int c=0; c<groupSizes[groupIndex]; c++){
                        listPut += groupLastNames[offset + c] + ",";
                        listPut += groupFirstNames[offset + c] + ",";
                        listPut += groupIds[offset + c] + ",";
                    }
                    listPut += " ";
                    Intent groupGrades1 = new Intent(GroupUI.this, GroupGrades.class);
                    groupGrades1.putExtra("classIdInt", classId);
                    groupGrades1.putExtra("scale", scale);
                    groupGrades1.putExtra("data", listPut);
                    // Passes the raw assignment index through assignmentOrder; this item exists
                    // only when assignments exist, and loadAssignments then leaves
                    // selectedAssignment at a valid position.
                    groupGrades1.putExtra("maxPoints", assignmentMaxPoints[assignmentOrder[selectedAssignment]]);
                    groupGrades1.putExtra("assignmentTitle", assignmentTitles[assignmentOrder[selectedAssignment]]);
                    groupGrades1.putExtra("selectedAssignmentInt", assignmentOrder[selectedAssignment]);
                    groupGrades1.putExtra("totalAssignments", assignmentCount);
                    startActivity(groupGrades1);
                }

                if (item.getTitle().toString().equals(getString(R.string.group_menu_rename))) {
                    showRenameDialog(groupIndex);
                }

                if (item.getTitle().toString().equals(getString(R.string.add_student))) {
                    showAddStudentsDialog(groupIndex);
                }

                // Offered only for empty groups, so the member arrays need no change.
                // saveGroups(true) first captures every box's dragged position, since the shift
                // copies positions between slots, then the shortened list is saved and redrawn,
                // which rebinds titles to names.
                if (item.getTitle().toString().equals(getString(R.string.delete_group))) {
                    saveGroups(true);
                    for (int a=groupIndex;a<groupBoxCount-1;a++){
                        groupSizes[a] = groupSizes[a+1];
                        groupNames[a] = groupNames[a + 1];
                        groupPositions[a][0] = groupPositions[a+1][0];
                        groupPositions[a][1] = groupPositions[a+1][1];
                        groupCallStatus[a] = groupCallStatus[a+1];
                    }
                    groupSizes[groupBoxCount-1] = 0;
                    groupNames[groupBoxCount-1] = "";
                    groupBoxCount--;

                    saveGroups(false);
                    redrawGroups();
                }

                if (item.getTitle().toString().equals(getString(R.string.remove_student))) {
                    showRemoveStudentsDialog(groupIndex);
                }

                return true;
            }
        });

        popup.show();
    }

    /**
     * Multi-choice dialog of the group's members; confirming removes the checked ones from the
     * member arrays and shrinks the group.
     */
    public void showRemoveStudentsDialog(final int groupIndex) {
        final int size = groupSizes[groupIndex];
        final boolean[] selected = new boolean[size];
        String[] members = new String[size];
        int offset = 0;
        for (int b=0; b<groupIndex; b++) {
            offset += groupSizes[b];
        }
        for (int c=0; c<groupSizes[groupIndex]; c++){
            members[c] = groupLastNames[offset + c] + " " + groupFirstNames[offset + c];
        }

        // Copy of the group's first index for use inside the listener.
        final int endOffset = offset;

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remove_students_dialog_title));
        builder.setMultiChoiceItems(members, null, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog,
                                int which, boolean isChecked) {

                if (isChecked) {
                    selected[which] = true;
                } else {
                    selected[which] = false;
                }
            }
        });
        builder.setPositiveButton(getString(R.string.remove_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each removal shifts later members left by one, so a checked item's index moves
                // back by the removals already done, e.g. group at 4 with items 0 and 2 checked
                // removes index 4, then index 4+2-1 = 5.
                int cntRemove = 0;
                for (int a=0; a<size; a++) {
                    if (selected[a]) {
                        for (int b=endOffset+a-cntRemove; b<groupedStudentCount; b++) {
                            groupLastNames[b] = groupLastNames[b+1];
                            groupFirstNames[b] = groupFirstNames[b+1];
                            groupIds[b] = groupIds[b+1];
                        }
                        groupSizes[groupIndex]--;
                        groupedStudentCount--;
                        cntRemove++;
                    }
                }
                // Only this box is rebuilt; later boxes already show their own members and their
                // slices move with the shift.
                saveGroups(true);
                refreshGroupBox(groupIndex);
            }
        })
                .setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Multi-choice dialog of unassigned students; confirming inserts the checked ones at the start
     * of this group's slice.
     */
    public void showAddStudentsDialog(final int groupIndex) {
        final boolean[] selected = new boolean[unassignedCount];
        int offset = 0;
        for (int b=0; b<groupIndex; b++) {
            offset += groupSizes[b];
        }

        final int endOffset = offset;

        String[] members = new String[unassignedCount];
        for (int a=0; a<unassignedCount; a++){
            members[a] = unassignedLastNames[a] + "  " + unassignedFirstNames[a];
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.assign_to_group));
        builder.setMultiChoiceItems(members, null, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog,
                                int which, boolean isChecked) {

                if (isChecked) {
                    selected[which] = true;
                } else {
                    selected[which] = false;
                }
            }
        });
        builder.setPositiveButton(getString(R.string.add_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each chosen student is inserted at the group's first index after shifting every
                // later entry one place, so additions end up on top in reverse order, e.g. adding
                // X then Y to [A,B] gives [Y,X,A,B].
                for (int a=0; a<unassignedCount; a++) {
                    if (selected[a]) {
                        groupSizes[groupIndex]++;
                        groupedStudentCount++;
                        //Shift later entries down to make room
                        for(int b = groupedStudentCount; b>endOffset; b--){
                            groupLastNames[b] = groupLastNames[b-1];
                            groupFirstNames[b] = groupFirstNames[b-1];
                            groupIds[b] = groupIds[b-1];
                        }
                        groupLastNames[endOffset] = unassignedLastNames[a];
                        groupFirstNames[endOffset] = unassignedFirstNames[a];
                        groupIds[endOffset] = unassignedIds[a];
                    }
                }
                saveGroups(true);
                refreshGroupBox(groupIndex);
            }
        })
                .setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Rename dialog preset with the current name; saving replaces commas with spaces, since commas
     * separate stored fields, and updates the title view directly.
     */
    public void showRenameDialog( final int groupIndex){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.group_rename_title));

        final EditText input = new EditText(this);
        input.setText(groupNames[groupIndex]);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        input.setMinWidth((int)(160*scale));
        builder.setView(input);

        builder.setPositiveButton(getString(R.string.save_button_legacy), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                groupNames[groupIndex] = input.getText().toString().replace(",", " ");
                saveGroups(true);
                groupTitles[groupIndex].setText(groupNames[groupIndex]);

                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        })
                .setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
        // Focuses the field and forces the keyboard open; both dialog buttons hide it again.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    // Saves the current groups. Option to update groups position.
    public void saveGroups(boolean blnUpdatePosition){
        // Both strings start with a placeholder and end with " " so split keeps trailing empty
        // fields; with nothing to write they come out as " , ", the sentinel loadGroups checks.
        String groups = " ,";
        String groupNumbers = " ,";
        for (int a = 0; a < groupedStudentCount; a++) {
            groups += groupLastNames[a] + ",";
            groups += groupFirstNames[a] + ",";
            groups += groupIds[a] + ",";
        }
        groups += " ";
        for (int a=0;a<groupBoxCount;a++) {
            groupNumbers += groupNames[a] + ",";
            groupNumbers += groupSizes[a] + ",";
            // true reads the live margins, which needs every live box attached with RelativeLayout
            // params; false trusts groupPositions as they are.
            if (blnUpdatePosition) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) groupBoxes[a].getLayoutParams();
                groupPositions[a][0] = param.leftMargin;
                groupPositions[a][1] = param.topMargin;
            }
            // Positions are stored in whole dp, e.g. 301 px at scale 2 becomes 150.
            groupNumbers += (int)(groupPositions[a][0] / scale) + ",";
            groupNumbers += (int)(groupPositions[a][1] / scale) + ",";
            groupNumbers += groupCallStatus[a] + ",";
        }
        groupNumbers += " ";

        prefsEditor.putString("groupStudents" + classId, groups);
        prefsEditor.putString("groupNumbers" + classId, groupNumbers);
        // commit writes synchronously and also flushes any other pending puts on the shared
        // editor.
        prefsEditor.commit();
    }

    /**
     * Rebuilds one box's title and member rows without touching its place on the canvas; the rows
     * come from the slice starting at the sum of earlier sizes.
     */
    public void refreshGroupBox(int groupIndex) {
        groupBoxes[groupIndex].removeAllViews();
        groupBoxes[groupIndex].addView(groupTitles[groupIndex]);
        int padAd = (int)(4 * scale);
        int offset = 0;
        for (int b=0; b<groupIndex; b++) {
            offset += groupSizes[b];
        }
        for (int b=0; b<groupSizes[groupIndex]; b++) {
            TextView rowFace = new TextView(this);
            rowFace.setHeight(rowHeight);
            rowFace.setWidth(boxWidth);
            rowFace.setSingleLine(true);
            rowFace.setEllipsize(TextUtils.TruncateAt.END);
            rowFace.setTextSize(baseTextSize + 3);
            rowFace.setPadding(padAd, 0, padAd, 0);
            rowFace.setTextColor(ContextCompat.getColor(this, R.color.black));
            if (markAbsentInRed) {
                if (!isStudentPresent(groupLastNames[offset+b],groupFirstNames[offset+b],groupIds[offset+b])) {
                    rowFace.setTextColor(ContextCompat.getColor(this, R.color.absentText));
                }
            }

            groupBoxes[groupIndex].addView(rowFace);
            if (groupFirstNames[offset + b].length() > 0) {
                rowFace.setText(groupLastNames[offset + b] + " " + groupFirstNames[offset + b]);
            } else {
                rowFace.setText(groupLastNames[offset + b]);
            }
        }
    }

    //Show all groups
    public void redrawGroups(){
        // Detaches every box and clears all maxGroups of them, then refills the live ones by
        // walking the member arrays once with rowCnt, which works because groups are stored
        // contiguously in box order.
        groupCanvas.removeAllViews();
        int padAd = (int)(4 * scale);
        for (int a=0; a<maxGroups; a++) {
            groupBoxes[a].removeAllViews();
        }
        int rowCnt = 0;
        for (int a=0; a<groupBoxCount; a++) {
            groupBoxes[a].addView(groupTitles[a]);
            groupTitles[a].setText(groupNames[a]);
            groupTitles[a].setTextColor(ContextCompat.getColor(this, R.color.groupTitleText));

            for (int b=0; b<groupSizes[a]; b++) {
                TextView rowFace = new TextView(this);
                rowFace.setHeight(rowHeight);
                rowFace.setWidth(boxWidth);
                rowFace.setSingleLine(true);
                rowFace.setEllipsize(TextUtils.TruncateAt.END);
                rowFace.setTextSize(baseTextSize + 3);
                rowFace.setPadding(padAd, 0, padAd, 0);
                rowFace.setTextColor(ContextCompat.getColor(this, R.color.black));
                groupBoxes[a].addView(rowFace);
                if (groupFirstNames[rowCnt].length() > 0) {
                    rowFace.setText(groupLastNames[rowCnt] + " " + groupFirstNames[rowCnt]);
                } else {
                    rowFace.setText(groupLastNames[rowCnt]);
                }
                if (markAbsentInRed) {
                    if (!isStudentPresent(groupLastNames[rowCnt],groupFirstNames[rowCnt],groupIds[rowCnt])) {
                        rowFace.setTextColor(ContextCompat.getColor(this, R.color.absentText));
                    }
                }
                rowCnt++;
            }
        }
        // Reattaches each live box at its stored position with the plain background, which drops
        // call colouring; callers follow with refreshGroupColors where it matters.
        for (int a=0;a<groupBoxCount;a++) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(10);
            gd.setColor(ContextCompat.getColor(this, R.color.face_background));
            groupBoxes[a].setBackground(gd);

            //set layout position XY
            params.leftMargin = groupPositions[a][0];
            params.topMargin = groupPositions[a][1];

            groupCanvas.addView(groupBoxes[a], params);
        }

    }

    /**
     * Straight-line distance between two points, used for tap detection.
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float)Math.sqrt(x * x + y * y);
    }


    //Group box drag and drop methods
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Handles dragging of boxes. Raw screen coordinates are used, so the offset taken at
        // touch-down keeps the box under the finger; a short, small touch counts as a tap and
        // opens the menu.
        int maxX = groupCanvas.getWidth();
        int maxY = groupCanvas.getHeight();
        final int x = (int) e.getRawX();
        final int y = (int) e.getRawY();
        RelativeLayout.LayoutParams params;
        params = (RelativeLayout.LayoutParams) v.getLayoutParams();

        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                // E.g. raw x 500 with left margin 300 gives offset 200; a later move to raw x 650
                // sets the margin to 450.
                touchOffsetX = x - params.leftMargin;
                touchOffsetY = y - params.topMargin;
                v.bringToFront();
                originalLeft = params.leftMargin;
                originalTop = params.topMargin;
                touchDownX = e.getRawX();
                touchDownY = e.getRawY();

                touchDownTime = System.currentTimeMillis();

                // Stops the horizontal scroll view from taking over the gesture so the box can
                // follow the finger; when seats are locked it stays free to scroll.
                if (!groupSeatsLocked) {
                    horizontalScroll.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                long timeElapsed = System.currentTimeMillis() - touchDownTime;
                float distanceMoved = distance(touchDownX, touchDownY, e.getRawX(), e.getRawY()) / scale;
                // A tap is under 400 ms and under 6 dp of travel; the margins go back to where
                // they were so a slight slip doesn't move the box, then performClick runs the
                // box's click listener.
                boolean isClick = (timeElapsed < 400) && (distanceMoved < 3*2);

                if (isClick) {
                    params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    params.leftMargin = originalLeft;
                    params.topMargin = originalTop;
                    v.setLayoutParams(params);

                    v.performClick();
                }

                return true;
            case MotionEvent.ACTION_MOVE:
                if (!groupSeatsLocked) {
                    // A box whose margins are already outside the canvas is not moved.
                    if (params.leftMargin < 0 || params.rightMargin > maxX || params.topMargin < 0 || params.bottomMargin > maxY) {
                        return false;
                    }
                    params = (RelativeLayout.LayoutParams) v.getLayoutParams();

                    // Each axis is clamped on its own, keeping the box inside the canvas, so a
                    // drag past an edge still slides along the other axis.
                    if (x - touchOffsetX > 0 && x - touchOffsetX < maxX - boxWidth) {
                        params.leftMargin = x - touchOffsetX;
                    }

                    if (y - touchOffsetY > 0 && y - touchOffsetY < maxY - v.getHeight()) {
                        params.topMargin = y - touchOffsetY;
                    }

                    dragDistance += Math.abs(x - touchOffsetX) + Math.abs(y - touchOffsetY);

                    v.setLayoutParams(params);
                    return true;
                }
                // Returning false while locked lets the scroll views handle the move.
                return false;

            // Extra fingers are consumed so they don't reach the scroll views.
            case MotionEvent.ACTION_POINTER_DOWN:
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                return true;
            default:
                // Other actions, such as cancel, just redraw the canvas.
                groupCanvas.invalidate();
                return false;
        }
    }

    /**
     * Lists class students matched in no group on all three of last name, first name and id; with
     * absent students excluded only present ones qualify.
     */
    public void buildUnassignedList(){
        unassignedCount=0;
        for(int a=0; a<studentCount;a++){
            unassignedLastNames[a] = "";
            unassignedFirstNames[a] = "";
            unassignedIds[a] = "";
        }
        if (includeAbsent) {
            for(int a=0; a<studentCount;a++){
                boolean blnFound=false;
                for(int b=0; b<groupedStudentCount; b++){
                    if( studentLastNames[a].equals(groupLastNames[b]) && studentFirstNames[a].equals(groupFirstNames[b]) && studentIds[a].equals(groupIds[b])) {
                        blnFound = true;
                    }
                }
                if(!blnFound){
                    unassignedLastNames[unassignedCount] = studentLastNames[a];
                    unassignedFirstNames[unassignedCount] = studentFirstNames[a];
                    unassignedIds[unassignedCount] = studentIds[a];
                    unassignedCount++;
                }
            }
        } else {
            for (int a=0; a<studentCount;a++) {
                if (isStudentPresent(studentLastNames[a],studentFirstNames[a],studentIds[a])) {
                    //check to see if student is not already in a group
                    boolean blnFound=false;
                    for (int b=0; b<groupedStudentCount; b++) {
                        if (studentLastNames[a].equals(groupLastNames[b]) && studentFirstNames[a].equals(groupFirstNames[b]) && studentIds[a].equals(groupIds[b])) {
                            blnFound = true;
                        }
                    }
                    if (!blnFound) {
                        unassignedLastNames[unassignedCount] = studentLastNames[a];
                        unassignedFirstNames[unassignedCount] = studentFirstNames[a];
                        unassignedIds[unassignedCount] = studentIds[a];
                        unassignedCount++;
                    }
                }
            }
        }
    }

    /**
     * Looks a student up on all three fields and returns the stored flag; a student not in the
     * class list counts as present.
     */
    public boolean isStudentPresent(String stuLastName,String stuFirstName,String stuId){
        for(int a=0; a<studentCount; a++){
            if((stuLastName.equals(studentLastNames[a])) && (stuFirstName.equals(studentFirstNames[a])) && (stuId.equals(studentIds[a]))) {
                return presentFlags[a];
            }
        }
        return true;
    }

    /**
     * Presence comes from the latest date only. The date list has placeholders, so dateCnt is the
     * number of dates, and with the leading placeholder index dateCnt of a student's record is the
     * newest code. E.g. 3 dates and " ,P,UA,AE, " give dateCnt 3 and code "AE", which the default
     * settings count as absent.
     */
    public void countPresentStudents() {
        presentCount = 0;
        String date[] = prefs.getString("date" + classId, " , ").split(",");
        int dateCnt = date.length - 2;
        if (dateCnt > 0) {
            for (int a = 0; a < studentCount; a++) {
                String[] attStuList = prefs.getString("attendance" + classId + studentLastNames[a] + studentFirstNames[a] + studentIds[a], " , ").split(",");
                //initialize presentFlags
                presentFlags[a] = true;
                // A record needs an entry for every date to be checked; shorter ones, and classes
                // with no dates, count the student present.
                if (attStuList.length > dateCnt + 1) {
                    boolean blnStop = false;
                    for (int b =0; b < absenceCodeCount; b++){
                        if (blnStop == false) {
                            if (attStuList[dateCnt].equals(absenceCountedCodes[b])) {
                                presentFlags[a] = false;
                                blnStop = true;
                            }
                        }
                    }
                    if (blnStop == false) {
                        presentCount++;
                    }
                } else {
                    //student has no attendance codes yet so all are present
                    presentFlags[a] = true;
                    presentCount++;
                }
            }
        } else {
            for (int a = 0; a < studentCount; a++) {
                presentFlags[a] = true;
                presentCount++;
            }
        }
    }
    /**
     * Adds a translucent help layer over the screen; a tap hides it, and each call adds another
     * layer.
     */
    public void showHelpOverlay(){
        overlayShown = true;
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        overlayLayout = new LinearLayout(this);
        overlayLayout.setOrientation(LinearLayout.VERTICAL);
        overlayLayout.setBackgroundColor(getResources().getColor(R.color.tpTrans));
        overlayLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                overlayLayout.setVisibility(View.GONE);
                overlayShown = false;
            }
        });

        int padBorder = (int)(10 * scale);

        //Adjust overlay message indentation for tablet
        TextView tvHelp = new TextView(this);
        tvHelp.setText(getString(R.string.group_help_message));
        tvHelp.setTextColor(Color.WHITE);
        // Portrait phones get a plain 10 dp margin; tablets and landscape get an extra left indent
        // of 20 percent of the width.
        if (screenWidth < screenHeight) {
            if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                tvHelp.setTextSize(14);
                tvHelp.setPadding(padBorder, padBorder*10, padBorder, padBorder);
            } else {
                tvHelp.setTextSize(16);
                int leftPadding = (int) (screenWidth * 0.20);
                tvHelp.setPadding(leftPadding + (padBorder * 4), padBorder*10, padBorder, padBorder);
            }
        } else {
            if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                tvHelp.setTextSize(14);
                int leftPadding = (int) (screenWidth * 0.20);
                tvHelp.setPadding(padBorder + leftPadding, padBorder*10, padBorder, padBorder);
            } else {
                tvHelp.setTextSize(16);
                int leftPadding = (int) (screenWidth * 0.20);
                tvHelp.setPadding(padBorder + leftPadding, padBorder*10, padBorder, padBorder);
            }
        }

        overlayLayout.addView(tvHelp);
        addContentView(overlayLayout,webParams);

    }


    /**
     * Fills assignmentOrder with indexes sorted by date, oldest first, by repeated passes of
     * neighbour swaps until none happen; swaps only on strictly later dates, so equal dates keep
     * stored order.
     */
    public void sortAssignmentsByDate(){
        for (int a=0; a<assignmentCount; a++) {
            assignmentOrder[a] = a;
        }
        boolean needSorting = true;
        while (needSorting) {
            needSorting = false;
            for (int a=0; a<assignmentCount-1; a++) {
                if (assignmentDates[assignmentOrder[a]] > assignmentDates[assignmentOrder[a + 1]]) {
                    //swap
                    int tempInt = assignmentOrder[a + 1];
                    assignmentOrder[a + 1] = assignmentOrder[a];
                    assignmentOrder[a] = tempInt;
                    needSorting = true;
                }

            }
        }
    }

    /**
     * Lists assignments newest first; each item's id is its sorted position, which becomes
     * selectedAssignment.
     */
    public void selectAssignmentPopup(View v) {
        PopupMenu classPopup = new PopupMenu(this, v);
        for (int a=assignmentCount-1; a>=0; a--) {
            classPopup.getMenu().add(Menu.NONE, a, Menu.NONE, assignmentTitles[assignmentOrder[a]]);
        }

        classPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                selectedAssignment = (int) item.getItemId();
                assignmentSelector.setText(assignmentTitles[assignmentOrder[selectedAssignment]]);
                return true;
            }
        });

        classPopup.show();
    }


    /**
     * Lists the first visibleClasses classes; picking one rebuilds the class id and reloads in
     * dependency order, students before presence, which needs studentCount, and assignments with
     * the selection reset so the newest is chosen.
     */
    public void showClassList(View v){
        PopupMenu classPopup = new PopupMenu(this, v);
        for (int a=0; a<visibleClasses; a++) {
            classPopup.getMenu().add(Menu.NONE, a, Menu.NONE, classNames[a]);
        }

        classPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                periodIndex = (int) item.getItemId();
                classId = (year * 10000) + (markingPeriod * 100) + periodIndex;
                selectedAssignment = -1;
                classSelector.setText(classNames[periodIndex]);
                loadStudents();
                countPresentStudents();
                loadGroups();
                loadAssignments();
                redrawGroups();
                refreshGroupColors();
                return true;
            }
        });

        classPopup.show();
    }

    /**
     * Opens the class list only when subscribed or trialActive is set; otherwise offers the
     * subscription screen with the same scale, device type and market extras.
     */
    public View.OnClickListener classTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(!subscribed && !trialActive) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(GroupUI.this);
                builder.setTitle(getString(R.string.info_title)).setMessage(getString(R.string.subscribe_message))

                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.subscribe_button), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent settingsSubscription = new Intent(GroupUI.this, SettingsSubscription.class);
                                settingsSubscription.putExtra("scale", scale);
                                settingsSubscription.putExtra("deviceType", deviceType);
                                settingsSubscription.putExtra("market", market);
                                startActivity(settingsSubscription);
                            }
                        });

                builder.setNegativeButton(getString(R.string.ok_button_legacy),  new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            } else {
                showClassList(classSelector);
            }
        }
    };

    /**
     * Sets googleDocsInstalled when the package named in the call is installed; a missing package
     * throws NameNotFoundException and leaves it false.
     */
    public void checkGoogleDocsInstalled(){
        googleDocsChecked = false;
        googleDocsInstalled = false;
        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
            googleDocsInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e2) {
        }
    }

    /**
     * Exports the canvas as a PDF named after the class, with any of \ / ? : " * > < | in the name
     * turned into '-'. Positions are saved first and any old file removed; the menu only calls
     * this when at least one group exists.
     */
    public void exportGroupsPdf() {
        //Save groups to database
        saveGroups(true);

        //Check to see if file exists
        File pdf = new File(getExternalFilesDir(null) + "/PDF/Groups/" + classNames[periodIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_Groups.pdf");
        if (pdf.exists()) {
            pdf.delete();
        }

        //Work out how many pixels the class title takes
        String legendText = classNames[periodIndex] + " " + getString(R.string.group_generate_unit);
        TextView tvLegend = new TextView(this);
        tvLegend.setText(legendText);
        tvLegend.setTextColor(Color.rgb(80, 80, 80));
        tvLegend.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvLegend.measure(
                View.MeasureSpec.makeMeasureSpec((int) (300 * scale), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (30 * scale), View.MeasureSpec.EXACTLY));
        // Set this view's layout
        tvLegend.layout(0, 0, tvLegend.getMeasuredWidth(), tvLegend.getMeasuredHeight());

        //Display cache
        tvLegend.setDrawingCacheEnabled(true);

        // After a 125 ms delay the canvas is drawn into a bitmap, cropped to the groups and placed
        // in HTML for the PDF.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                View view = groupCanvas;
                view.setDrawingCacheEnabled(true);

                int height = view.getHeight();
                int width = view.getWidth();

                //Find the top most, bottom most, right most and left most position for the groupboxes
                int groupPositionMaxX = 0;
                int groupPositionMinX = (int)(1366 * scale);
                int groupPositionMaxY = 0;
                int groupPositionMinY = (int)(1366 * scale);
                for (int a = 0; a<groupBoxCount;a++) {
                    if (groupPositions[a][0] < groupPositionMinX) {
                        groupPositionMinX = groupPositions[a][0];
                    }
                    if (groupPositions[a][0] + groupBoxes[a].getWidth() > groupPositionMaxX) {
                        groupPositionMaxX = groupPositions[a][0] + groupBoxes[a].getWidth();
                    }
                    if (groupPositions[a][1] < groupPositionMinY) {
                        groupPositionMinY = groupPositions[a][1];
                    }
                    if (groupPositions[a][1] + groupBoxes[a].getHeight() > groupPositionMaxY) {
                        groupPositionMaxY = groupPositions[a][1] + groupBoxes[a].getHeight();
                    }
                }

                //Add a border
                int assignmentX = groupPositionMinX;
                int assignmentY = groupPositionMinY;

                // Adds a 10 dp border on each side where it stays inside the canvas.
                if (assignmentX - (int)(10*scale) > 0) {
                    assignmentX = assignmentX - (int)(10*scale);
                }
                if (assignmentY - (int)(10*scale) > 0) {
                    assignmentY = assignmentY - (int)(10*scale);
                }

                int assignmentRight = groupPositionMaxX;
                int assignmentBottom = groupPositionMaxY;
                if (groupPositionMaxX + (int)(10*scale) <= (int)(1366*scale)) {
                    assignmentRight = groupPositionMaxX + (int)(10*scale);
                }

                if (groupPositionMaxY + (int)(10*scale) <= (int)(1366*scale)) {
                    assignmentBottom = groupPositionMaxY + (int)(10*scale);
                }
                int assignmentWidth = assignmentRight - assignmentX;
                int assignmentHeight = assignmentBottom - assignmentY;

                // Draws the full canvas into a bitmap and crops it to the bounding box.
                Bitmap tScreenSize = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas gCanvas = new Canvas(tScreenSize);
                view.layout(0, 0, width, height);
                view.draw(gCanvas);
                view.setDrawingCacheEnabled(false);
                view.destroyDrawingCache();

                Bitmap assignmentImage = Bitmap.createBitmap(tScreenSize,assignmentX,assignmentY,assignmentWidth,assignmentHeight);

                String gLegendHTML = classNames[periodIndex].replace("*!",",") + "&nbsp" + getString(R.string.group_generate_unit) + "<br><br>";

                boolean isLandscape;
                // Fits the crop to a page by aspect ratio: a wide crop over 1.35 is 950 px wide,
                // e.g. 1200x800 gives 950 by 800*950/1200 = 633; a squarer one is 650 px high,
                // e.g. 1000x900 gives 722 by 650. Tall crops mirror this.
                if (assignmentImage.getWidth() > assignmentImage.getHeight()){
                    double imageRatio = (double) assignmentImage.getWidth() / (double) assignmentImage.getHeight();
                    if (imageRatio > 1.35) {
                        //landscape normal
                        int imageBodyWidth = 950;
                        int imageBodyHeight = ((assignmentImage.getHeight()*imageBodyWidth) / assignmentImage.getWidth());


                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        assignmentImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        gLegendHTML += "<img src=\"data:image/png;base64," + BaseEncoding.base64().encode(byteArray) + "\" height=\"" + imageBodyHeight + "\" width=\"" + imageBodyWidth + "\">";
                    } else {
                        //portrait for landscape
                        int imageBodyHeight = 650;
                        int imageBodyWidth = ((assignmentImage.getWidth()*imageBodyHeight) / assignmentImage.getHeight());

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        assignmentImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        gLegendHTML += "<img src=\"data:image/png;base64," + BaseEncoding.base64().encode(byteArray) + "\" height=\"" + imageBodyHeight + "\" width=\"" + imageBodyWidth + "\">";
                    }
                    isLandscape = true;
                } else {
                    double imageRatio = (double) assignmentImage.getHeight() / (double) assignmentImage.getWidth();
                    if (imageRatio > 1.35) {
                        //portrait normal
                        int imageBodyHeight = 950;
                        int imageBodyWidth = ((assignmentImage.getWidth()*imageBodyHeight) / assignmentImage.getHeight());


                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        assignmentImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        gLegendHTML += "<img src=\"data:image/png;base64," + BaseEncoding.base64().encode(byteArray) + "\" height=\"" + imageBodyHeight + "\" width=\"" + imageBodyWidth + "\">";
                    } else {
                        //landscape for portrait
                        int imageBodyWidth = 650;
                        int imageBodyHeight = ((assignmentImage.getHeight()*imageBodyWidth) / assignmentImage.getWidth());

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        assignmentImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        gLegendHTML += "<img src=\"data:image/png;base64," + BaseEncoding.base64().encode(byteArray) + "\" height=\"" + imageBodyHeight + "\" width=\"" + imageBodyWidth + "\">";
                    }
                    isLandscape = false;
                }

                // The WebView gets a 1000 by 1400 px page before loading the HTML, so content
                // height can be compared with 1400.
                final WebView gWebView = new WebView(GroupUI.this);
                gWebView.layout(0, 0, 1000, 1400);
                gWebView.getSettings().setLoadWithOverviewMode(true);
                gWebView.getSettings().setUseWideViewPort(true);
                gWebView.setPadding(padUnit * 2, padUnit * 2, padUnit * 2, padUnit * 2);
                gWebView.loadDataWithBaseURL(null, gLegendHTML, "text/html", "utf-8", null);

                final boolean gIsLandscape = isLandscape;

                gWebView.setPictureListener(new WebView.PictureListener() {
                    // Set once the content has been scaled down to fit one page
                    public boolean rescaled = false;

                    @Override
                    public void onNewPicture(WebView webView, Picture picture) {
                        if (webView.getProgress() == 100) {
                            if (webView.getContentHeight() > 0) {
                                if (webView.getContentHeight() > 1400 && !rescaled) {
                                    // Content taller than one page is scaled once to fit, e.g.
                                    // height 2800 gives 140000/2800 - 1 = 49 percent; the flag
                                    // stops a second rescale, and the next picture goes on to
                                    // export.
                                    webView.setInitialScale((int) ((double) ((140000 / webView.getContentHeight()) - 1)));
                                    webView.getSettings().setLoadWithOverviewMode(false);
                                    webView.getSettings().setUseWideViewPort(false);
                                    webView.invalidate();
                                    rescaled = true;
                                } else {
                                    webView.setPictureListener(null);

                                    //Save PDF
                                    PdfExporter.export(GroupUI.this, gWebView, getExternalFilesDir(null), "/PDF/Groups/" + classNames[periodIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_Groups.pdf", gIsLandscape, new PdfExporter.ExportCallback() {
                                        @Override
                                        public void onSuccess(String stringPath) {
                                            Uri uri;
                                            File pdf = new File(getExternalFilesDir(null) + "/PDF/Groups/" + classNames[periodIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_Groups.pdf");

                                            // Shares the file through FileProvider with authority
                                            // package name plus ".provider", grants read access,
                                            // and sends it to the package checked above when
                                            // installed, else to any PDF viewer.
                                            uri = FileProvider.getUriForFile(
                                                    GroupUI.this,
                                                    getApplicationContext().getPackageName() + ".provider",
                                                    pdf);

                                            checkGoogleDocsInstalled();
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setDataAndType(uri, "application/pdf");
                                            if (googleDocsInstalled) {
                                                i.setPackage("com.google.android.apps.docs");
                                            }
                                            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            startActivity(i);
                                        }

                                        @Override
                                        public void onFailure() {
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
            }
        }, 125);
    }


    /**
     * Answers request 1200 from onCreate. For one manufacturer the engine is created whatever the
     * result; elsewhere only when voice data passed, otherwise a dialog offers the store page of
     * the speech engine package.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1200) {
            if (android.os.Build.MANUFACTURER.equals("Amazon")) {
                speech = new TextToSpeech(this, this);
            }else {
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    // Data exists, so we instantiate the TTS engine
                    speech = new TextToSpeech(this, this);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setTitle(getString(R.string.tts_info_title)).setMessage(getString(R.string.tts_info_message))

                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.google_play_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri marketUri = Uri.parse("market://details?id=com.google.android.tts");
                                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                                    startActivity(marketIntent);
                                }
                            });

                    builder.setNegativeButton(getString(R.string.ok_button_legacy), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // do nothing
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }

    }

    /**
     * Stops and releases the speech engine when one was created.
     */
    @Override
    public void onDestroy() {
        // Don't forget to shutdown tts!
        super.onDestroy();
        if (speech != null) {
            speech.stop();
            speech.shutdown();
        }
    }

    /**
     * Back saves dragged positions before closing, the same as the up arrow.
     */
    @Override
    public void onBackPressed(){
        saveGroups(true);
        finish();
    }

}
