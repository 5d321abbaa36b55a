/*
 * Lets a teacher choose classes, report sections and a date, then builds those sections as HTML,
 * lays the HTML out in an off-screen WebView and exports it as a PDF that it opens in a viewer.
 * onCreate reads year, term, scale and device type from the launching Intent, loads class names
 * from the "UserDB" preferences and builds the form. The chosen classes are kept in classSelected
 * and the chosen date in selectedDateMillis, where 0 means no date yet. Pressing Generate PDF
 * checks the form, asks for confirmation, deletes any earlier file for that date and calls
 * buildAndOpenPdf. That method loads each visible class's students into shared arrays and, for
 * selected classes that have students, appends the attendance sheet, seating charts and photo
 * grid.
 */
package com.apps.ips.teacheraidepro3;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.backup.SeatingChartRenderer;

public class PDFSubstituteReports extends AppCompatActivity {
    public boolean isLicensed, isPremium; // app is unlocked (paid), subscribed (subscription fee paid)
    public SharedPreferences         prefs;
    public SharedPreferences.Editor  prefsEditor;
    public int prefsMode = Activity.MODE_PRIVATE;   // 0

    public String deviceType;
    /**
     * textSize is fixed at 16 in onCreate; scale comes from the Intent and multiplies the base
     * sizes, e.g. spacing = 5 * scale, so with scale 2.0 spacing is 10 px.
     */
    public int    textSize, screenWidth, screenHeight, spacing;
    public float  scale;

    public int currentYear;
    public int currentTerm;
    /**
     * These two limits fix the sizes of the per-student and per-class arrays below, so stored
     * lists must fit in 200 students and 20 classes.
     */
    public int maxStudents = 200;
    public int maxClasses  = 20;  // maximum classes teacher can have
    public int visibleClasses; // number of classes teacher says he teaches
    public String[] classNames = new String[maxClasses];
    public TextView classSelectorView;
    public TextView dateTextView;
    public Calendar calendar;
    public DatePickerFragment datePickerFragment;
    /**
     * Stays 0 until a date is picked or restored; the Generate check, the date view's click
     * handler and state restore all test it against 0.
     */
    public long selectedDateMillis = 0;

    /**
     * Set by buildAndOpenPdf before each loadStudentsForClass call, which reads it to build the
     * preferences key.
     */
    public int     currentClassKey;

    /**
     * Count for the class most recently loaded by loadStudentsForClass; array entries past this
     * index can still hold values from an earlier class, and the builders never read past it.
     */
    public int     studentCount;
    public String[] studentFirstNames = new String[maxStudents];
    public String[] studentLastNames  = new String[maxStudents];
    public String[] studentPhotoKeys  = new String[maxStudents];
    public String[] studentExtras     = new String[maxStudents];

    public SwitchCompat attendanceSwitch, studentPhotosSwitch;
    public SwitchCompat seatingChart1Switch;
    public SwitchCompat seatingChart2Switch;
    /**
     * Parallel to classNames by slot; written by the class picker, forced to slot 0 for demo
     * users, and saved and restored with instance state.
     */
    public boolean [] classSelected = new boolean[maxClasses];

    public boolean hasDocsApp, docsChecked;
    /**
     * Set to the same path by deleteAndRegeneratePdf and by buildAndOpenPdf; the export success
     * callback reads it to build the content URI it opens.
     */
    public File pdfFile;
    public RelativeLayout rootLayout;

    public String pendingHtml = "";

 // ************************************************ methods *********************************************

    // ************************************************ onCreate ********************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both flags false means demo mode, which later limits the screen to one preselected class
        // and adds the premium message.
        GlobalVar gv = ((GlobalVar) getApplicationContext());
        isLicensed = gv.isUnlocked();
        isPremium  = gv.isSubscribed();

        // get a value that represents a code in the Android system for the ripple effect when clicking on buttons, text items etc.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

        prefs       = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();

        // Expects the launching Intent to carry extras with currentYear, currentTerm, scale and
        // deviceType; deviceType must be non-null because it is compared with equals below.
        Bundle extras = getIntent().getExtras();
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        scale       = extras.getFloat("scale");
        textSize    = 16;
        deviceType  = extras.getString("deviceType");

        visibleClasses = prefs.getInt("visibleClasses",10); // number of classes the user has (declared earlier by user)
        // With visibleClasses at 1, every loop bounded by it (picker, save, restore, validation,
        // PDF build) touches only slot 0.
        if (!isPremium && !isLicensed) visibleClasses = 1;

        // keeps smartphones in portrait mode but allows tablets to switch back and forth
        if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) {
            // do nothing as we want to allow orientation change on tablets
        }
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Holds the date the picker opens on; the date view's click handler resets it before each
        // showDatePicker call.
        calendar = Calendar.getInstance();

        // get screen characteristics
        Point size = new Point();
        // getSize gives the size in the current rotation, so width and height swap when a tablet
        // rotates and the padding choice below follows.
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth  = size.x;
        screenHeight = size.y;

        // Adding 0.5f before the int cast rounds to the nearest pixel: screenWidth 1080 and scale
        // 2.0 give 1080 - 100 + 0.5 = 980.5, which becomes 980.
        int tableWidth = (int) (screenWidth - 50*scale + 0.5f);
        spacing      = (int) (5 * scale);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.bluey1));
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout mainVLayout = new LinearLayout(PDFSubstituteReports.this);
        mainVLayout.setOrientation(LinearLayout.VERTICAL);
        mainVLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mainVLayout.setPadding(spacing * 2, 0, spacing * 2, 0);
        mainVLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        // On tablets the side padding replaces the phone padding: a tenth of the width per side in
        // portrait, a fifth per side in landscape; e.g. landscape width 2000 leaves 400 px each
        // side and 1200 px for the form.
        if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) {
            if (screenWidth < screenHeight) mainVLayout.setPadding((int) (screenWidth / 10), 0, (int) (screenWidth / 10), 0);
            else mainVLayout.setPadding((int) (screenWidth / 5), spacing, (int) (screenWidth / 5), spacing);
        }

        Toolbar toolbar = new Toolbar(this);

        // set the toolbar as action bar with home-as-up, home button and title
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.bluey1));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.demo_substitute_class_reports));
        mainLayout.addView(toolbar);
        // In day mode, OR-ing SYSTEM_UI_FLAG_LIGHT_STATUS_BAR into the current flags makes the
        // status bar icons dark while keeping the other visibility flags already set on the decor
        // view.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            int mFlags = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(mFlags);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.bluey1));

        TextView headingTextView = new TextView(this);
        headingTextView.setWidth(tableWidth);
        headingTextView.setText("\n" + getString(R.string.directions_withText));
        headingTextView.setTextSize(textSize);
        headingTextView.setBackgroundResource(R.drawable.border);
        headingTextView.setTextColor(ContextCompat.getColor(this, R.color.grey1));
        headingTextView.setTypeface(null, Typeface.BOLD);

        LinearLayout classesVLayout = new LinearLayout(this);
        classesVLayout.setOrientation(LinearLayout.VERTICAL);
        classesVLayout.setPadding(spacing * 2, spacing, spacing * 2, spacing);
        // Get class names and store them in array classNames[] for later use
        int keyCN = currentYear * 100 + currentTerm;
        // The stored list is comma separated and index 0 is not used, so class slot i reads
        // element i + 1; the key joins year and term, e.g. year 5 and term 2 give keyCN 502 and
        // key "cn502".
        String classNameStr = prefs.getString("cn" + keyCN, " ,,,,,,,,,,,,,,,,,,,,, ");

        String[] classNamesTemp;
        classNamesTemp = classNameStr.split(",");

        // A missing or empty entry falls back to the class_class string plus i + 1, e.g. slot 0
        // gets suffix " 1"; loadClassNames later refills all maxClasses slots and turns "*!" back
        // into commas, so its values are the ones shown.
        for (int i = 0; i < visibleClasses; i++) {
            if (classNamesTemp.length > i + 1) {
                if (classNamesTemp[i + 1].equals("")) classNames[i] = getString(R.string.class_class) + " " + (i + 1);
                else classNames[i] = classNamesTemp[i + 1];
            }
            else classNames[i] = getString(R.string.class_class) + " " + (i + 1);
        }

        int smallItemWidth = (int) (200 * scale);
        classSelectorView = new TextView(this);
        classSelectorView.setMinWidth(smallItemWidth);
        // Demo users get grey text and, at the next branch, no click listener, so their selection
        // stays fixed on class 0.
        if (!isPremium && !isLicensed) classSelectorView.setTextColor(Color.rgb(180,180,180));
        else  classSelectorView.setTextColor(ContextCompat.getColor(this, R.color.blue1));
        classSelectorView.setPadding(spacing, 2 * spacing, spacing, 2 * spacing);
        classSelectorView.setTextSize(18);
        // Uses the selectableItemBackground resource resolved at the top of onCreate, so the text
        // gets the theme's touch feedback; the date and Generate texts use it as well.
        classSelectorView.setBackgroundResource(typedValue.resourceId);
        if (isPremium || isLicensed) classSelectorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClassPicker();
            }
        });
        classesVLayout.addView(classSelectorView);

        TextView classesHeading = new TextView(PDFSubstituteReports.this);
        classesHeading.setBackgroundResource(R.drawable.border);
        classesHeading.setText(getString(R.string.classes));
        classesHeading.setTypeface(null, Typeface.BOLD);
        classesHeading.setTextSize(textSize);
        classesHeading.setTextColor(ContextCompat.getColor(this, R.color.grey1));
        classesHeading.setPadding(spacing * 2, spacing * 3, spacing, spacing);

        smallItemWidth = (int) (200 * scale);
        LinearLayout attendDateHLayout = new LinearLayout(PDFSubstituteReports.this);
        attendDateHLayout.setOrientation(LinearLayout.HORIZONTAL);
        attendDateHLayout.setPadding(spacing, spacing, spacing, spacing);

        TextView attendTextView = new TextView(PDFSubstituteReports.this);
        attendTextView.setText(getString(R.string.attendance));
        attendTextView.setTextSize(18);
        attendTextView.setWidth(smallItemWidth);
        attendTextView.setTextColor(ContextCompat.getColor(this, R.color.grey1));
        attendTextView.setPadding(spacing * 3, spacing, spacing, spacing);

        // Switches start unchecked; their states are read only when Generate is pressed and are
        // carried across recreation by the save and restore methods.
        attendanceSwitch = new SwitchCompat(this);
        attendDateHLayout.addView(attendTextView);
        attendDateHLayout.addView(attendanceSwitch);

        // seating chart choice
        LinearLayout seatChartHLayout = new LinearLayout(PDFSubstituteReports.this);
        seatChartHLayout.setOrientation(LinearLayout.HORIZONTAL);
        seatChartHLayout.setPadding(spacing, spacing, spacing, spacing);

        TextView seatChartTextView = new TextView(PDFSubstituteReports.this);
        seatChartTextView.setText(getString(R.string.seating) + " 1");
        seatChartTextView.setTextSize(18);
        seatChartTextView.setTextColor(ContextCompat.getColor(this, R.color.grey1));
        seatChartTextView.setWidth(smallItemWidth);
        seatChartTextView.setPadding(spacing*3, spacing, spacing, spacing);

        seatingChart1Switch = new SwitchCompat(this);
        seatChartHLayout.addView(seatChartTextView);
        seatChartHLayout.addView(seatingChart1Switch);

        // seating chart 2 choice
        LinearLayout seatChart2HLayout = new LinearLayout(PDFSubstituteReports.this);
        seatChart2HLayout.setOrientation(LinearLayout.HORIZONTAL);
        seatChart2HLayout.setPadding(spacing, spacing, spacing, spacing);

        TextView seatChart2TextView = new TextView(PDFSubstituteReports.this);
        seatChart2TextView.setText(getString(R.string.seating) + " 2");
        seatChart2TextView.setTextSize(18);
        seatChart2TextView.setTextColor(ContextCompat.getColor(this, R.color.grey1));
        seatChart2TextView.setWidth(smallItemWidth);
        seatChart2TextView.setPadding(spacing*3, spacing, spacing, spacing);

        seatingChart2Switch = new SwitchCompat(this);
        seatChart2HLayout.addView(seatChart2TextView);
        seatChart2HLayout.addView(seatingChart2Switch);

        // student photos
        LinearLayout studentPhotosHLayout = new LinearLayout(PDFSubstituteReports.this);
        studentPhotosHLayout.setOrientation(LinearLayout.HORIZONTAL);
        studentPhotosHLayout.setPadding(spacing, spacing, spacing, spacing);

        TextView studentPhotosTextView = new TextView(PDFSubstituteReports.this);
        studentPhotosTextView.setText(getString(R.string.student_photos));
        studentPhotosTextView.setTextSize(18);
        studentPhotosTextView.setWidth(smallItemWidth);
        studentPhotosTextView.setTextColor(ContextCompat.getColor(this, R.color.grey1));
        studentPhotosTextView.setPadding(spacing*3, spacing, spacing, spacing);

        studentPhotosSwitch = new SwitchCompat(this);
        studentPhotosHLayout.addView(studentPhotosTextView);
        studentPhotosHLayout.addView(studentPhotosSwitch);

        // date picker
        TextView dateTextHeading = new TextView(PDFSubstituteReports.this);
        dateTextHeading.setText(getString(R.string.date));
        dateTextHeading.setTypeface(null, Typeface.BOLD);
        dateTextHeading.setBackgroundResource(R.drawable.border);
        dateTextHeading.setTextSize(textSize);
        dateTextHeading.setTextColor(ContextCompat.getColor(this, R.color.grey1));
        dateTextHeading.setPadding(spacing*2, spacing*3, spacing, spacing);

        smallItemWidth = (int) (200 * scale);
        dateTextView = new TextView(this);
        // Placeholder text until a date is picked; selectedDateMillis stays 0 meanwhile, so
        // Generate reports that no date is set.
        dateTextView.setText(getString(R.string.demo));
        dateTextView.setTextSize(18);
        dateTextView.setWidth(smallItemWidth);
        dateTextView.setClickable(true);
        dateTextView.setBackgroundResource(typedValue.resourceId);
        dateTextView.setTextColor(ContextCompat.getColor(this, R.color.blue1));
        dateTextView.setPadding(spacing*3, spacing, spacing, spacing);
        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker on today when no date has been chosen, otherwise on the chosen
                // date.
                if (selectedDateMillis == 0) calendar.setTimeInMillis(System.currentTimeMillis());
                else calendar.setTimeInMillis(selectedDateMillis);
                showDatePicker();
            }
        });

        // generate PDF button
        LinearLayout genPDFHLayout = new LinearLayout(PDFSubstituteReports.this);
        genPDFHLayout.setOrientation(LinearLayout.HORIZONTAL);
        genPDFHLayout.setGravity(Gravity.CENTER);
        TextView genPDFTextView = new TextView(PDFSubstituteReports.this);
        genPDFTextView.setText(getString(R.string.generate_PDF));
        genPDFTextView.setGravity(Gravity.CENTER);
        genPDFTextView.setTextSize(20);
        genPDFTextView.setWidth(smallItemWidth);
        genPDFTextView.setClickable(true);
        genPDFTextView.setBackgroundResource(typedValue.resourceId);
        genPDFTextView.setTextColor(ContextCompat.getColor(this, R.color.blue3));
        genPDFTextView.setPadding(spacing*3, spacing, spacing, spacing);
        genPDFTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order classes, sections, date; only the first failing check shows
                // a dialog, and only when all pass is the user asked to confirm regeneration.
                boolean oneOrMoreClasses = false;
                // Scans only visible slots, so a demo user's forced slot 0 counts as a selection.
                for (int j=0; j<visibleClasses; j++) {
                    if (classSelected[j]) oneOrMoreClasses = true;
                }
                boolean atLeastOneCheckboxChecked = false;
                if (attendanceSwitch.isChecked() || seatingChart1Switch.isChecked() || seatingChart2Switch.isChecked()
                        || studentPhotosSwitch.isChecked()) {
                    atLeastOneCheckboxChecked = true;
                }

                if (!oneOrMoreClasses) showAlertDialog(getString(R.string.attention), getString(R.string.no_classes_selected));
                else if (!atLeastOneCheckboxChecked) {
                    showAlertDialog(getString(R.string.attention), getString(R.string.no_switches_selected));
                }
                else if (selectedDateMillis == 0) {
                    showAlertDialog(getString(R.string.attention), getString(R.string.no_date_selected));
                }
                else confirmRegeneratePdf();
            }
        });
        genPDFHLayout.addView(genPDFTextView);

        // Rounded dark grey box used as the background of the premium message, which is added to
        // the form only for demo users.
        final GradientDrawable premiumReportsFrame = new GradientDrawable();
        premiumReportsFrame.setCornerRadius(20);
        int darkGrey = 120;
        premiumReportsFrame.setColor(Color.rgb(darkGrey, darkGrey, darkGrey));

        TextView premiumMsgTextView = new TextView(this);
        premiumMsgTextView.setBackground(premiumReportsFrame);
        premiumMsgTextView.setPadding(2 * spacing, 4 * spacing, 2 * spacing, 4 * spacing);
        premiumMsgTextView.setText(getString(R.string.premium_substitute_message));
        premiumMsgTextView.setTextSize(16);
        premiumMsgTextView.setTextColor(Color.WHITE);

        // flesh out data structures for students
        // get class names
        loadClassNames();

        // if in demo and not premium set class name to show
        if (!isPremium && !isLicensed) {
            // Runs after loadClassNames so slot 0 already holds its final name; demo users start
            // with class 0 checked, others start with the Select prompt and nothing checked.
            classSelectorView.setText(classNames[0]);
            classSelected[0] = true;
        }
        else classSelectorView.setText(getString(R.string.select));

        // build layout
        rootLayout = new RelativeLayout(this);
        rootLayout.setBackgroundColor(Color.rgb(250,250,250));

        // Order of addView calls is the top-to-bottom order of the form inside the scroll view;
        // the premium message, when present, comes last.
        mainVLayout.addView(headingTextView);
        mainVLayout.addView(classesVLayout);
        mainVLayout.addView(classesHeading);
        mainVLayout.addView(attendDateHLayout);
        mainVLayout.addView(seatChartHLayout);
        mainVLayout.addView(seatChart2HLayout);
        mainVLayout.addView(studentPhotosHLayout);
        mainVLayout.addView(dateTextHeading);
        mainVLayout.addView(dateTextView);
        mainVLayout.addView(genPDFHLayout);
        if (!isPremium && !isLicensed) mainVLayout.addView(premiumMsgTextView);
        scrollView.addView(mainVLayout);
        mainLayout.addView(scrollView);

        setContentView(mainLayout);
    }

    // end onCreate

    // reports menu option
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the reports_menu_demo_only menu resource into the action bar.
        inflater.inflate(R.menu.reports_menu_demo_only, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button closes the activity; the call still falls through to the superclass
        // handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // ************************************************ restore instance state ********************************************
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so the switches and text views already exist and visibleClasses has
        // been recomputed; the keys read here match those written in onSaveInstanceState.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            for (int i=0; i<visibleClasses; i++) {
                classSelected[i] = savedInstanceState.getBoolean("classSelected" + i);
            }
            // Rebuilds the selector label from the restored flags; when none are set the text set
            // in onCreate stays.
            String buttonText = selectedClassesLabel();
            if (buttonText != null) classSelectorView.setText(buttonText);
            attendanceSwitch.setChecked(savedInstanceState.getBoolean("switchAttendance"));
            seatingChart1Switch.setChecked(savedInstanceState.getBoolean("switchSeatingChart1"));
            seatingChart2Switch.setChecked(savedInstanceState.getBoolean("switchSeatingChart2"));
            studentPhotosSwitch.setChecked(savedInstanceState.getBoolean("switchStudentPhotos"));
            // A saved value of 0 means no date was chosen, so the placeholder text is kept and
            // selectedDateMillis stays 0.
            if (savedInstanceState.getLong("dateMS") != 0){
                SimpleDateFormat formatter   = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
                selectedDateMillis           = savedInstanceState.getLong("dateMS");
                java.util.Date selectedDate  = new java.util.Date(selectedDateMillis);
                dateTextView.setText(formatter.format(selectedDate));
                dateTextView.setTextColor(ContextCompat.getColor(this, R.color.blue1));
            }
        }
    }

    // ************************************************ save instance state ********************************************
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores only the visibleClasses slots of classSelected plus the four switches and the
        // date, under the keys onRestoreInstanceState reads back.
        super.onSaveInstanceState(savedInstanceState);
        // Save the user's current selections
        for (int i=0; i<visibleClasses; i++) savedInstanceState.putBoolean("classSelected" + i, classSelected[i]);
        savedInstanceState.putBoolean("switchAttendance",attendanceSwitch.isChecked());
        savedInstanceState.putBoolean("switchSeatingChart1",seatingChart1Switch.isChecked());
        savedInstanceState.putBoolean("switchSeatingChart2",seatingChart2Switch.isChecked());
        savedInstanceState.putBoolean("switchStudentPhotos",studentPhotosSwitch.isChecked());
        savedInstanceState.putLong("dateMS", selectedDateMillis);
    }
    // ************************************************ class name picker ********************************************

    public void showClassPicker() {
        // The dialog lists only the first visibleClasses names, so its items map to slots 0
        // through visibleClasses - 1, while tempSelected keeps the full maxClasses length.
        final String[] picks = new String[visibleClasses];
        for (int i=0; i< visibleClasses; i++) picks[i] = classNames[i];

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.select_classes));
        // The dialog starts from a copy of the current classSelected values; toggles are written
        // back only when Select is pressed, so Cancel leaves the selection and label as they were.
        final boolean[] tempSelected = classSelected.clone();
        builder.setMultiChoiceItems(picks, tempSelected,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        // Mirrors each checkbox change into the working copy only; classSelected
                        // is untouched until Select is pressed.
                        if (isChecked) {
                            tempSelected[which] = true; // save state
                        }
                        else {
                            tempSelected[which] = false;  // save state
                        }
                    }
                });
        builder.setPositiveButton(getString(R.string.select), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Copies the whole working array back, including slots beyond visibleClasses,
                // which the dialog could not change.
                System.arraycopy(tempSelected, 0, classSelected, 0, classSelected.length);
                String buttonText = selectedClassesLabel();
                // Some class checked: blue3 label listing them; none checked: the Select prompt in
                // red1 so the empty selection stands out.
                if (buttonText != null) {
                    classSelectorView.setTextColor(ContextCompat.getColor(PDFSubstituteReports.this, R.color.blue3));
                    classSelectorView.setText(buttonText);
                }
                else {
                    classSelectorView.setTextColor(ContextCompat.getColor(PDFSubstituteReports.this, R.color.red1));
                    classSelectorView.setText(getString(R.string.select));
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // cancel
            }
        });
        builder.show();
    }

    /** The checked classes' names, comma separated, or null when none is checked. */
    private String selectedClassesLabel() {
        // Joins names in slot order: with names "Math", "Art", "Music" and slots 0 and 2 checked
        // the result is "Math, Music"; with none checked it stays null.
        String buttonText = null;
        for (int i=0; i< visibleClasses; i++) {
            if (classSelected[i]) {
                buttonText = (buttonText == null) ? classNames[i] : buttonText + ", " + classNames[i];
            }
        }
        return buttonText;
    }

    // ********************************************* showAlertDialog ********************************************

    public void showAlertDialog(String title, String message) {
        // One dismiss button; setCancelable(true) also lets back or a tap outside close the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    // ********************************************* show date picker ********************************************

    public void showDatePicker() {
        // Each call creates a new fragment and a new listener whose handled flag starts false,
        // opening on the date currently in calendar.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        datePickerFragment = DatePickerFragment.newInstance(PDFSubstituteReports.this, new PDFTextReports.DateSelectedListener() {
            @Override
            public void onDateSet(int year, int month, int day) {
                // The handled flag makes this listener act at most once; any further onDateSet
                // call on the same listener is ignored.
                if (!handled) {
                    java.util.Calendar selectedCal = java.util.Calendar.getInstance();
                    // The format below displays month, day and year
                    SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
                    // Fixes the time at 00:00:01 of the chosen day in the default time zone, so
                    // the stored millis stand for that day and are what the 0 checks test.
                    selectedCal.set(year, month, day, 0, 0, 1);
                    selectedDateMillis = selectedCal.getTimeInMillis();
                    java.util.Date selectedDate = new java.util.Date(selectedDateMillis);
                    dateTextView.setText(formatter.format(selectedDate));
                    dateTextView.setTextColor(ContextCompat.getColor(PDFSubstituteReports.this, R.color.blue3));
                    handled = true;
                }
            }
            public boolean handled = false;
        }, calendar);
        // The tag names this picker's fragment in the fragment manager.
        datePickerFragment.show(ft, "DateDialogForSubstitutePDF");
    }

    // ************************************************ buildAttendanceHtml ********************************************

    public String buildAttendanceHtml(int classNum) {
        // Format date and size
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, MMM d yyyy", Locale.getDefault());
        // Needs selectedDateMillis set and the name arrays and studentCount already loaded for
        // this class by loadStudentsForClass.
        Date selectedDate = new Date(selectedDateMillis);

        // Page heading of class name, the attendance label and the date in "EEE, MMM d yyyy" form,
        // followed by a legend line built from the P, A and T strings.
        String html = "<body style='margin:30;'>" + classNames[classNum] + " "
                + getString(R.string.attendance) + " - " + formatter.format(selectedDate) +  "<BR><BR>";
        html = html + "<FONT SIZE=4>" + getString(R.string.P) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp"
                + getString(R.string.A) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp" + getString(R.string.T)
                + "<BR><BR>";
        // create table
        html = html + "<TABLE BORDER=\"1\" " +
                "style=\"border-collapse:collapse;\">";
        // table headings
        html = html + "<TR><TD BGCOLOR=\"#E6E6E6\"><FONT SIZE=4><B>" +
                "&nbsp" + "First" + "&nbsp<B></TD>";
        html = html + "<TD BGCOLOR=\"#E6E6E6\"><FONT SIZE=4><B>" +
                "&nbsp" + "Last" + "&nbsp</B></TD>";
        html = html + "<TD BGCOLOR=\"#E6E6E6\"><FONT SIZE=4><B>" +
                "&nbsp" + getString(R.string.attendance) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp</B></TD>";
        // The long run of non-breaking spaces widens the remark column in the rendered table,
        // leaving blank space in each row's remark cell.
        html = html + "<TD BGCOLOR=\"#E6E6E6\" BGCOLOR=\"#E6E6E6\"><FONT SIZE=4><B>" +
                "&nbsp" + getString(R.string.remark) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp</B></TD>";
        html = html + "<TR>";

        int studentRow;
        // One row per loaded student; the attendance cell holds the same P A T marks for everyone
        // and the remark cell is left blank, while names are inserted as stored.
        for (studentRow = 0; studentRow < studentCount; studentRow++) {
            html = html + "<TR><TD>";
            html = html + "<FONT SIZE=4>&nbsp" + studentFirstNames[studentRow] + "&nbsp</TD>";
            html = html + "<TD><FONT SIZE=4>&nbsp" +
                    studentLastNames[studentRow] + "&nbsp</TD>";
            html = html + "<TD align=\"center\"><FONT SIZE=4>&nbsp" + "P&nbsp&nbsp&nbsp&nbsp&nbspA&nbsp&nbsp&nbsp&nbsp&nbspT&nbsp</TD>" ;
            html = html + "<TD><FONT SIZE=4>&nbsp</TD>";
            html = html + "</TR>";
        }
        html = html + "</TABLE>";
        return html;
    }

    // ************************************************ buildAndOpenPDF ********************************************

    public void buildAndOpenPdf() {
        // Same date pattern and path as deleteAndRegeneratePdf, so the file that method deleted is
        // the one written here.
        final SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
        java.util.Date selectedDate04 = new java.util.Date(selectedDateMillis);

        final String fileName  = "Substitute_Documents_For_"
                + formatter.format(selectedDate04);
        pdfFile = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/" + fileName + ".pdf");

        String html = "";
        // Loads every visible class, selected or not; only selected classes with at least one
        // student add sections.
        for (int i = 0; i < visibleClasses; i++) {
            // set class key
            currentClassKey = currentYear * 10000 + currentTerm * 100 + i;

            loadStudentsForClass(i); // fill studentFirstNames, studentLastNames, studentPhotoKeys, studentExtras

            // Per class the sections come in a fixed order: attendance, seating chart 1, seating
            // chart 2, photo grid.
            if (classSelected[i] && studentCount > 0) {
                if (attendanceSwitch.isChecked()) {
                    // A page-break paragraph goes before every section except the very first, so
                    // each section starts on a new page of the PDF.
                    if (!html.equals("")) html += "<P style=\"page-break-before: always\">";
                    html += buildAttendanceHtml(i);
                }

                if (seatingChart1Switch.isChecked()) {
                    if (!html.equals("")) html += "<P style=\"page-break-before: always\">";
                    html += buildSeatingChartHtml(1, i);
                }

                if (seatingChart2Switch.isChecked()) {
                    if (!html.equals("")) html += "<P style=\"page-break-before: always\">";
                    html += buildSeatingChartHtml(2, i);
                }

                if (studentPhotosSwitch.isChecked()) {
                    if (!html.equals("")) html += "<P style=\"page-break-before: always\">";
                    html += buildPhotoGridHtml(i);
                }
            }
        }

        // The WebView is never attached to the window, so it gets a 1000 x 500 parent and an
        // explicit layout() call to give it non-zero bounds before loading.
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(1000, 500));
        final WebView webView = new WebView(this);
        layout.addView(webView);

        final int WEBVIEW_WIDTH  = 1000;
        final int WEBVIEW_HEIGHT = 500;
        webView.layout(0, 0, WEBVIEW_WIDTH, WEBVIEW_HEIGHT);

        // fit the page to the view width
        WebSettings webSettings = webView.getSettings();
        // Overview mode with a wide viewport and initial scale 100 make the page fit the 1000 px
        // view width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.setInitialScale(100);

        // Create the formatted page.
        final String htmlFile = (html);
        // Base URL is null; the images are inline base64 data URIs, so the HTML refers to no other
        // files.
        webView.loadDataWithBaseURL(null, htmlFile, "text/HTML", "UTF-8", null);

        // Loading is asynchronous, so the export is started from onPageFinished, once the page has
        // finished loading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView handle any navigation itself instead of handing
                // it to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Output is the app's external files directory plus the same relative path as
                // pdfFile, so the success callback opens the file just written.
                PdfExporter.export(
                        PDFSubstituteReports.this, webView, getExternalFilesDir(null),
                        "/PDF/ProgressReports/" + fileName + ".pdf", false,
                        new PdfExporter.ExportCallback() {
                            @Override
                            public void onSuccess(String outputFile) {
                                // The authority must match the FileProvider declared for the app;
                                // the resulting content URI lets another app read the PDF.
                                Uri uri = FileProvider.getUriForFile(
                                        PDFSubstituteReports.this,
                                        "com.apps.ips.teacheraidepro3.provider",
                                        pdfFile);
                                // Refreshes hasDocsApp just before building the intent; when the
                                // named package is installed the intent goes only to it, otherwise
                                // the system picks any PDF viewer.
                                checkDocsAppInstalled();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "application/pdf");
                                if (hasDocsApp) intent.setPackage("com.google.android.apps.docs");
                                // Grants the receiving viewer read access to the content URI for
                                // this intent.
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                            }
                            @Override
                            public void onFailure() {}
                        });
                }
        });
    }

    public String buildSeatingChartHtml(int setNumber, int classNum) {
        String selectedClass = classNames[classNum];

        // Turns the "*!" marker back into commas before the name is passed to the renderer.
        selectedClass = selectedClass.replace("*!", ",");  // restore any commas

        SeatingChartRenderer renderer = new SeatingChartRenderer();
        String html = "";

        // Renders seating chart set setNumber for this class, year and term into a bitmap.
        Bitmap bm = renderer.renderSeatingChart(this, selectedClass, setNumber,
                currentYear, currentTerm, classNum, true, true, true);

        // Fits the image into a 600 wide by 900 tall box keeping its aspect ratio: 400 x 1000
        // gives width 360 and height 900; 1200 x 800 first gives width 1350, over 600, so it
        // becomes 600 x 400.
        int scaledWidth = bm.getWidth() * 900/ bm.getHeight();
        int scaledHeight = 900;
        if (scaledWidth > 600) {
            scaledWidth = 600;
            scaledHeight = bm.getHeight() * 600 / bm.getWidth();
        }

        ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos1);

        byte[] imageBytes1 = baos1.toByteArray();

        String encodedImage1 = BaseEncoding.base64().encode(imageBytes1);

        // The chart is embedded as a data URI with the fitted width and height as display size,
        // leaving the bitmap's pixels unscaled.
        html += "<img src=\"data:image/png;base64," + encodedImage1 + "\" height=\""
                + scaledHeight + "\" width=\"" + scaledWidth + "\">";
        return html;
    }

    public String buildPhotoGridHtml(int classNum) {
        // Each cell image is shown at photoSize pixels and each table row holds photosPerRow
        // students.
        int photoSize = 70;
        int photosPerRow = 8;
        String html = "";
        File photoFile;

        // Format date and size
        html += "<body style='margin:30;'>" + classNames[classNum] + " "
                + getString(R.string.student_photos) + " <BR><BR>";

        html = html + "<style>" +
                ".imageContainer {\n" +
                "height: 100px;\n" +
                "width: 100px;\n" +
                "background-position: center center;\n" +
                "background-repeat: no-repeat;\n" +
                "overflow: hidden;" +
                "background-size: cover;\n" +
                "border-radius: 50px;\n" +
                "}\n" +
                "</style>";

        // create table
        html = html + "<TABLE BORDER=\"1\" cellpadding=\"3\" " +
                "style=\"border-collapse:collapse;\">";
        int studentRow;
        // Full rows number studentCount / photosPerRow with integer division; e.g. 19 students
        // give 2 full rows covering indices 0 to 15, and the rest are handled after this loop.
        for (studentRow = 0; studentRow < (int) studentCount / photosPerRow; studentRow++) {
            html = html + "<TR>";
            for (int i = 0; i < photosPerRow; i++) {
                // remove illegal file-naming characters
                String firstName = studentFirstNames[studentRow * photosPerRow + i]
                        .replaceAll("[\\\\/?:\"*><|]", "-");
                String lastName  = studentLastNames[studentRow * photosPerRow + i]
                        .replaceAll("[\\\\/?:\"*><|]", "-");
                String photokey  = studentPhotoKeys[studentRow * photosPerRow + i]
                        .replaceAll("[\\\\/?:\"*><|]", "-");
                html = html + "<TD align=\"center\"><FONT SIZE=2>";
                // round photo thumbnail above the name

                photoFile = new File(getExternalFilesDir(null) + "/Photos/" + firstName + "_" + lastName + "_" + photokey + ".jpg");
                if (!photoFile.exists()) {

                }
                else {
                    String absoluteImagePath = getExternalFilesDir(null) + "/Photos/" + firstName + "_" + lastName + "_" + photokey + ".jpg";

                    FrameLayout layout = new FrameLayout(this);
                    layout.setBackgroundColor(Color.WHITE);
                    ImageView thumbnail = new ImageView(this);

                    // Decodes the photo file and center-crops it to a 70 x 70 bitmap.
                    Bitmap myBitmap = new BitmapDrawable(getResources(), absoluteImagePath).getBitmap();
                    myBitmap = ThumbnailUtils.extractThumbnail(myBitmap, 70, 70);

                    // circular drawable of the thumbnail
                    final RoundedBitmapDrawable roundedDrawable1 = RoundedBitmapDrawableFactory.create(getResources(), myBitmap);
                    roundedDrawable1.setCircular(true);
                    thumbnail.setImageDrawable(roundedDrawable1);

                    layout.addView(thumbnail);
                    // The circular drawable is drawn through a white off-screen FrameLayout and
                    // its drawing cache, so the area outside the circle comes out white in the
                    // PNG.
                    layout.measure(photoSize, photoSize);
                    layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
                    layout.setDrawingCacheEnabled(true);
                    Bitmap b = layout.getDrawingCache();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    b.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] imageBytes = baos.toByteArray();
                    String encodedImage = BaseEncoding.base64().encode(imageBytes);
                    html = html + "<img src=\"data:image/png;base64," + encodedImage + "\" width=\""
                            + photoSize + "\" height=\"" + photoSize +"\"><br>";
                } // end if block

                // Names appear under the photo, or alone when there is none, first name on one
                // line and last name on the next.
                html += studentFirstNames[studentRow * photosPerRow + i] + "<BR>" + studentLastNames[studentRow * photosPerRow + i];
                html += "</TD>";
            } // end columns
            html += "</TR>";
        } // end rows

        // remaining students in a partial last row
        if (studentCount % photosPerRow > 0) {
            html += "<TR>";
            for (int k = studentRow * photosPerRow; k < studentRow * photosPerRow + studentCount % photosPerRow; k++) {
                // remove illegal file-naming characters
                String firstName = studentFirstNames[k].replaceAll("[\\\\/?:\"*><|]", "-");
                String lastName  = studentLastNames[k].replaceAll("[\\\\/?:\"*><|]", "-");
                String photokey  = studentPhotoKeys[k].replaceAll("[\\\\/?:\"*><|]", "-");
                html = html + "<TD align=\"center\"><FONT SIZE=2>";

                // Same steps as in the full-row loop: look up the sanitized file name, crop, round
                // and embed.
                photoFile = new File(getExternalFilesDir(null) + "/Photos/" + firstName + "_" + lastName + "_" + photokey + ".jpg");
                if (!photoFile.exists()) {
                    // do nothing
                }
                else {
                    String absoluteImagePath = getExternalFilesDir(null) + "/Photos/" + firstName + "_" + lastName + "_" + photokey + ".jpg";

                    FrameLayout layout = new FrameLayout(this);
                    layout.setBackgroundColor(Color.WHITE);
                    ImageView thumbnail = new ImageView(this);

                    Bitmap myBitmap = new BitmapDrawable(getResources(), absoluteImagePath).getBitmap();
                    myBitmap = ThumbnailUtils.extractThumbnail(myBitmap, photoSize, photoSize);

                    // circular drawable of the thumbnail
                    final RoundedBitmapDrawable roundedDrawable1 = RoundedBitmapDrawableFactory.create(getResources(), myBitmap);
                    roundedDrawable1.setCircular(true);
                    thumbnail.setImageDrawable(roundedDrawable1);

                    layout.addView(thumbnail);
                    layout.measure(photoSize, photoSize);
                    layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
                    layout.setDrawingCacheEnabled(true);
                    Bitmap b = layout.getDrawingCache();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    b.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] imageBytes = baos.toByteArray();
                    String encodedImage = BaseEncoding.base64().encode(imageBytes);
                    html = html + "<img src=\"data:image/png;base64," + encodedImage + "\" width=\""
                            + photoSize + "\" height=\"" + photoSize +"\"><br>";
                } // end if block


                html += studentFirstNames[k] + "<BR>" + studentLastNames[k];
                html += "</TD>";
            } // end columns
            html += "</TR>";
        }
        html = html + "</TABLE>";
        return html;
    }

    /**
     * Reads the same "cn" + year/term key as onCreate but fills all maxClasses slots and turns the
     * "*!" marker back into commas.
     */
    public void loadClassNames() {
        // Get class names and store them in array classNames[] for later use
        int keyCN = currentYear * 100 + currentTerm;
        String classNameStr = prefs.getString("cn" + keyCN, " ,,,,,,,,,,,,,,,,,,,,, ");
        String[] classNamesTemp;
        classNamesTemp = classNameStr.split(",");
        for (int i = 0; i < maxClasses; i++) {
            if (classNamesTemp.length > i + 1) {
                if (classNamesTemp[i + 1].equals("")) classNames[i] = getString(R.string.class_class) + " " + (i + 1);
                else classNames[i] = classNamesTemp[i + 1].replace("*!", ","); // replace *! with comma
            } else classNames[i] = getString(R.string.class_class) + " " + (i + 1);
        }
    }

    public void loadStudentsForClass(int classNum) {
        // Reads currentClassKey, not classNum, so the caller must set currentClassKey first, as
        // buildAndOpenPdf does; the " , " default splits into two elements and so gives zero
        // students.
        String studentsAllStr = prefs.getString("classStudentNames" + currentClassKey, " , ");
        String[] studentsVariableAll = studentsAllStr.split(",");
        // Index 0 is not used, each student takes four elements from index 1 (first name, last
        // name, photo key, extra) and one element follows the last group; e.g. 10 elements give
        // (10 - 2) / 4 = 2 students read from indices 1 to 8.
        studentCount = (int) (studentsVariableAll.length - 2) / 4;
        for (int i = 0; i < studentCount; i++) {
            studentFirstNames[i] = studentsVariableAll[i * 4 + 1];
            studentLastNames[i]  = studentsVariableAll[i * 4 + 2];
            studentPhotoKeys[i]  = studentsVariableAll[i * 4 + 3];
            studentExtras[i]     = studentsVariableAll[i * 4 + 4];
        }
    }

    // ********************************************* checkDocsAppInstalled ********************************************

    public void checkDocsAppInstalled() {
        // getApplicationInfo throws NameNotFoundException when the package is not installed, which
        // skips the assignment and leaves hasDocsApp false.
        docsChecked = false;
        hasDocsApp = false;
        try {
            getPackageManager().getApplicationInfo(
                    "com.google.android.apps.docs", 0);
            hasDocsApp = true;
        } catch(PackageManager.NameNotFoundException e) {
        }
    }

    // ********* Delete previous PDF file and generate report *********

    public void confirmRegeneratePdf() {
        // Only reached after the Generate checks pass; the Generate button runs
        // deleteAndRegeneratePdf, and Cancel leaves the earlier file and all selections in place.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.attention))
                .setMessage(getString(R.string.delete_and_remake))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.generate_PDF),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteAndRegeneratePdf();
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // do nothing
                            }
                        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void deleteAndRegeneratePdf() {
        final SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
        java.util.Date selectedDate = new java.util.Date(selectedDateMillis);

        // Path is rebuilt from the selected date with the same pattern as buildAndOpenPdf, so both
        // name the same file for the same day.
        pdfFile = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/Substitute_Documents_For_"
                + formatter.format(selectedDate) + ".pdf");
        // Removes an earlier PDF for the same date before buildAndOpenPdf exports a new one to
        // that path.
        if (pdfFile.exists()) pdfFile.delete();
        buildAndOpenPdf();
    }
}
