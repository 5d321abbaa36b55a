/*
 * Shows the score rows passed in the launch intent's "rubricData" text and appends them to a
 * chosen class's stored gradebook as one new assignment. onCreate parses that text into the column
 * arrays, builds one TextView per field and fills the table. Picking a class runs
 * loadClassStudents and then matchSavedStudents, which pairs each stored student with an imported
 * row and colours the rows. The save button then leads through showSaveDialog to saveAssignment.
 * Every preference lookup for the class is keyed by the id 10000*currentYear +
 * 100*currentMarkingPeriod + selectedClassIndex.
 */
package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.backup.GradeChangeListener;
import app.backup.ObservableScrollView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class ImportAssignmentsCSVAuto extends AppCompatActivity { // imports one assignment's scores from rubric data and matches them to the students of a chosen class

    /**
     * studentCount is the number of imported rows, taken from rubricData by parseRubricData, and
     * bounds every per-row loop over the imported data.
     */
    public int screenWidth, screenHeight, baseTextSize, currentYear, currentMarkingPeriod, studentCount;
    public double densityFactor;
    public float scale;
    /**
     * rubricData is the raw newline-separated text from the launching intent; parseRubricData is
     * its only reader.
     */
    public String screenType, rubricData,cloudService;
    public LinearLayout classRow,categoryRow;
    public TextView classLabel, classPicker,saveButton,titleView,maxPointsView,categoryView, cornerSpacer, columnSpacer;
    public int padding;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Mode 0 equals Context.MODE_PRIVATE when passed to getSharedPreferences.
     */
    public int prefsMode=0;
    /**
     * These capacities size the fixed arrays below, so imported rows and stored students must each
     * fit within 400 entries.
     */
    public int maxEntries=400, maxColumns=200, maxRows=400;
    /**
     * Indexed by imported row: fields 1 to 4 of each rubric line. column4Values is the score
     * written into the gradebook on save.
     */
    public String[] column1Values=new String[maxEntries], column2Values=new String[maxEntries], column3Values=new String[maxEntries], column4Values=new String[maxEntries];
    /**
     * Indexed by stored student: the imported row whose first three fields equal that student's,
     * or -1 when none does.
     */
    public int[] matchedRowIndex=new int[maxEntries];
    /**
     * Indexed by stored student: the first three of the four values each student has in the
     * "classStudentNames" list.
     */
    public String[] savedColumn1=new String[maxEntries], savedColumn2=new String[maxEntries], savedColumn3=new String[maxEntries];
    /**
     * Indexed by imported row: true when some stored student matched that row; it picks the row
     * colour.
     */
    public boolean[] rowHighlighted=new boolean[maxEntries];
    /**
     * Only columns 0 to 3 are created and used, one per imported field.
     */
    public TextView[][] cellViews=new TextView[maxEntries][maxColumns];
    /**
     * Holds the number of stored students read by loadClassStudents, not a count of assignments,
     * and bounds the matching and saving loops.
     */
    public int assignmentCount;
    public ObservableScrollView headerScroll = null, bodyScroll = null;
    public TableLayout leftTable;
    public TableLayout rightTable;
    /**
     * Row objects are built once in buildCells and reused by refreshTable, which detaches their
     * cells before re-adding them.
     */
    public TableRow leftRows[] = new TableRow[maxRows], rightRows[] = new TableRow[maxRows];
    public String[][] cellTexts=new String[maxRows][maxColumns];
    /**
     * An empty selectedCategory means no category was picked; showSaveDialog blocks saving on that
     * when the class uses categories.
     */
    public String assignmentTitle, maxPoints, selectedCategory = "",selectedClassName;
    public LinearLayout headerRow;
    /**
     * Read per class in loadClassStudents; it decides whether a category must be picked and
     * whether saveAssignment writes it.
     */
    public boolean categoryEnabled;
    public int selectedClassIndex;
    public boolean initialized;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every read and write on this screen goes through this "UserDB" preference file.
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();
        // Pixel sizes below multiply by both scale and this fixed densityFactor.
        densityFactor = 1.5;
        baseTextSize = 14;
        initialized = false;


        Bundle parameters = getIntent().getExtras();
        // Falls back to 2.0 when the extra is absent; scale turns dp-like numbers into pixels,
        // e.g. padding 5*2.0 = 10.
        scale = parameters.getFloat("scale", 2.0f);
        // An empty default would leave parseRubricData without the title and max-points lines it
        // indexes.
        rubricData = parameters.getString("rubricData", "");

        currentYear = prefs.getInt("currentYear", 0);
        currentMarkingPeriod = prefs.getInt("currentMP", 0);

        padding = (int)(5.0f * scale);

        // Keeps only the screen-size bucket bits; the resulting screenType later chooses the label
        // text size.
        int screenSize = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        switch (screenSize)
        {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                screenType = "phone";
                break;

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                screenType = "stablet";//small tab
                break;

            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                screenType = "mtablet";
                break;

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                screenType = "ltablet";
                break;

            default:
                Toast.makeText(this,"Screen size is neither xlarger, large, normal or small",Toast.LENGTH_LONG).show();
                break;
        }
        cloudService=prefs.getString("cloudService","none");


        Display display = getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Locks the orientation the screen started in, so the portrait or landscape layout chosen
        // further down stays valid while the screen is open.
        if (screenWidth < screenHeight)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        leftTable = new TableLayout(this);
        leftTable.setBackgroundColor(Color.BLACK);
        rightTable = new TableLayout(this);
        rightTable.setBackgroundColor(Color.BLACK);

        final LinearLayout CRES = new LinearLayout(this);
        CRES.setOrientation(LinearLayout.VERTICAL);
        CRES.setBackgroundColor(ContextCompat.getColor(this, R.color.gravity));

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.gravity));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.import_assignment));
        // In day mode the status bar is given dark icons, because it is painted with the same
        // colour as the toolbar.
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.gravity));

        CRES.addView(toolbar);


        headerRow = new LinearLayout(this);
        headerRow.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout horizontalWrapper = new LinearLayout(this);
        horizontalWrapper.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout bodyWrapper = new LinearLayout(this);
        bodyWrapper.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bodyRow = new LinearLayout(this);
        bodyRow.setOrientation(LinearLayout.HORIZONTAL);

        ScrollView verticalScroll = new ScrollView(this);
        verticalScroll.setScrollbarFadingEnabled(false);
        verticalScroll.setHorizontalFadingEdgeEnabled(false);

        headerScroll = new ObservableScrollView(this);
        headerScroll.setScrollbarFadingEnabled(false);

        bodyScroll = new ObservableScrollView(this);
        bodyScroll.setScrollbarFadingEnabled(false);

        // The two scroll views mirror each other, so scrolling either one moves the other to the
        // same x and y.
        headerScroll.setScrollViewListener(new app.backup.GradeChangeListener() {
            @Override
            public void onScoreChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
                bodyScroll.scrollTo(x, y); // keep both scroll views in step
            }
        });

        bodyScroll.setScrollViewListener(new app.backup.GradeChangeListener() {
            @Override
            public void onScoreChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
                headerScroll.scrollTo(x, y); // keep both scroll views in step
            }
        });

        // With scale 2.0: 30*2.0*1.5 + 0.5 = 90.5, truncated to 90 px; the +0.5 rounds to nearest.
        int headerHeight = (int) (30 * scale * densityFactor + 0.5);

        cornerSpacer = new TextView(this);
        cornerSpacer.setWidth((int) (30 * scale * densityFactor + 0.5));
        cornerSpacer.setHeight(headerHeight);
        cornerSpacer.setBackgroundColor(Color.rgb(233, 233, 233));

        columnSpacer = new TextView(this);
        columnSpacer.setHeight(headerHeight);
        columnSpacer.setBackgroundColor(Color.rgb(233, 233, 233));

        int margin = (int) (4 * scale);

        // rightTable sits in the horizontally scrolling bodyScroll beside leftTable, and both sit
        // in one vertical ScrollView, so their rows scroll up and down together.
        bodyScroll.addView(rightTable);
        bodyWrapper.addView(bodyScroll);
        bodyRow.addView(leftTable);
        bodyRow.addView(bodyWrapper);
        verticalScroll.addView(bodyRow);

        int buttonPadding=(int)(5*scale);
        classLabel = new TextView(this);
        classLabel.setText(getString(R.string.select_Class));
        classLabel.setPadding(padding, padding, padding, padding);
        if(screenType.equals("phone")||screenType.equals("stablet"))
            classLabel.setTextSize(15);
        else
            classLabel.setTextSize(16);
        classLabel.setTextColor(ContextCompat.getColor(this, R.color.caldet));

        classRow = new LinearLayout(this);
        classRow.setOrientation(LinearLayout.HORIZONTAL);
        classRow.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);

        classPicker = new TextView(this);
        classPicker.setTextSize(15);
        classPicker.setTextColor(Color.WHITE);
        classPicker.setTypeface(null, Typeface.BOLD);
        classPicker.setText(" " + getString(R.string.choose_class).toUpperCase());
        classPicker.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        classPicker.setTextColor(ContextCompat.getColor(this, R.color.green));
        // Tapping opens the class list; the choice there drives loading, matching and showing step
        // 2.
        classPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadClassNames();
            }
        });
        TextView classStep1 = new TextView(this);
        classStep1.setText(getString(R.string.step)+" 1: ");
        classStep1.setTextColor(ContextCompat.getColor(this, R.color.caldet));
        classStep1.setTextSize(15);
        classRow.addView(classStep1);
        classRow.addView(classPicker);

        categoryRow = new LinearLayout(this);
        categoryRow.setOrientation(LinearLayout.HORIZONTAL);
        categoryRow.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);

        saveButton = new TextView(this);
        saveButton.setTextSize(15);
        saveButton.setTextColor(Color.WHITE);
        saveButton.setTypeface(null, Typeface.BOLD);
        saveButton.setText(" " + getString(R.string.save_text).toUpperCase());
        saveButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        saveButton.setBackgroundColor(Color.rgb(150, 150, 150));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveDialog();
            }
        });
        TextView categoryStep2 = new TextView(this);
        categoryStep2.setText(getString(R.string.step)+" 2: ");
        categoryStep2.setTextSize(15);
        categoryStep2.setTextColor(ContextCompat.getColor(this, R.color.caldet));
        categoryRow.addView(categoryStep2);

        categoryRow.addView(saveButton);
        // Step 2 (save) stays hidden until a class is chosen, which keeps saving from running with
        // no selectedClassName or matches.
        categoryRow.setVisibility(View.GONE);




        titleView = new TextView(this);
        titleView.setTextSize(17);
        titleView.setPadding(padding, padding, padding, 0);

        maxPointsView = new TextView(this);
        maxPointsView.setTextSize(17);
        maxPointsView.setPadding(padding, 0, padding, padding);

        categoryView = new TextView(this);
        categoryView.setTextSize(17);
        categoryView.setPadding(padding, 0, padding, padding);
        categoryView.setTextColor(ContextCompat.getColor(this, R.color.gray));
        categoryView.setText(getString(R.string.select_category));
        categoryView.setVisibility(View.GONE); // only shown if categoryEnabled is true

        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryPicker();
            }
        });

        titleView.setTextColor(ContextCompat.getColor(this, R.color.caldet));
        maxPointsView.setTextColor(ContextCompat.getColor(this, R.color.caldet));


        LinearLayout leftColumn = new LinearLayout(this);
        leftColumn.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams subLayout = new LinearLayout.LayoutParams(screenWidth / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftColumn.setLayoutParams(subLayout);
        leftColumn.setPadding(margin, margin, margin, margin);

        LinearLayout rightColumn = new LinearLayout(this);
        rightColumn.setOrientation(LinearLayout.VERTICAL);
        rightColumn.setPadding(margin, margin, margin, margin);

        LinearLayout bodyContainer = new LinearLayout(this);
        bodyContainer.setOrientation(LinearLayout.HORIZONTAL);
        bodyContainer.addView(leftColumn);
        bodyContainer.addView(rightColumn);

        // Portrait stacks the controls above the table; landscape puts them in a column one third
        // of the screen wide, with the table to its right.
        if (screenWidth < screenHeight)
        {
            CRES.addView(classLabel);
            CRES.addView(classRow);
            CRES.addView(categoryRow);
            CRES.addView(titleView);
            CRES.addView(maxPointsView);
            CRES.addView(categoryView);
            CRES.addView(verticalScroll);
        }
        else
        {
            leftColumn.addView(classLabel);
            leftColumn.addView(classRow);
            leftColumn.addView(categoryRow);
            leftColumn.addView(titleView);
            leftColumn.addView(maxPointsView);
            leftColumn.addView(categoryView);
            rightColumn.addView(verticalScroll);
            CRES.addView(bodyContainer);
        }
        setContentView(CRES);
        // Order matters: parseRubricData sets studentCount and the column arrays that buildCells
        // and refreshTable read.
        parseRubricData();
        buildCells();
        refreshTable();
        // Before the first layout pass the cells report width 0, so onWindowFocusChanged runs this
        // again once they have been measured.
        syncColumnWidth();
    }

    public void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the dialog title
        builder.setTitle(getString(R.string.import_assignment_for_class) + " " + selectedClassName)
                .setCancelable(true)  // Allow cancel button and back key for dismissing

                // Set the Save button with its click listener
                .setPositiveButton(getString(R.string.import_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Saving goes ahead when the class has no categories, or when it has them
                        // and one was picked; otherwise an error alert explains why.
                        if (!categoryEnabled || (categoryEnabled && !selectedCategory.equals(""))) {
                            saveAssignment();
                        } else {
                            showAlert(getString(R.string.error), getString(R.string.please_select_a_category));
                        }
                    }
                })
                .setNegativeButton(getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();  // Show the dialog
    }


    public void parseRubricData()
    {
        String rawRubricTable[]=rubricData.split("\n");
        assignmentTitle=rawRubricTable[0];
        maxPoints=rawRubricTable[1];
        // Five lines, for example, give 5 - 3 = 2 rows; with fewer than three lines the count is
        // zero or negative and the loop below does not run.
        studentCount=rawRubricTable.length-3;
        Log.e("TAP3", "SNum " + studentCount);

        // Fill in row data
        for (int row = 0; row < studentCount; row++)
        {
            // The -1 limit keeps trailing empty fields, so "x,a,b,c," yields an empty score at
            // index 4 instead of a shorter array. Field 0 is not used.
            String rawRow[]=rawRubricTable[row+3].split(",", -1);
            column1Values[row]=rawRow[1];
            column2Values[row]=rawRow[2];
            column3Values[row]=rawRow[3];
            column4Values[row]=rawRow[4];
        }
    }

    public void buildCells() {
        // Create the table rows and the cells of each row
        int baseWidth = 80;
        // With scale 2.0: 80*2.0*1.5 + 0.5 = 240.5, giving a 240 px minimum cell width.
        int cellMinWidth=(int)(baseWidth*scale*densityFactor+0.5);
        int padding = (int) (scale*4.0f);


        for (int row = 0; row < studentCount; row++) {
            rightRows[row] = new TableRow(this);
            leftRows[row] = new TableRow(this);

            for (int col = 0; col < 4; col++) {
                cellViews[row][col] = new TextView(this);
                cellViews[row][col].setTextColor(ContextCompat.getColor(this, R.color.black)); // black text
                // This background shows until a class is picked; matchSavedStudents then recolours
                // every row.
                cellViews[row][col].setBackgroundColor(ContextCompat.getColor(this, R.color.cell_background));
                cellViews[row][col].setMinWidth(cellMinWidth);
                cellViews[row][col].setTextSize(15);
                cellViews[row][col].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                cellViews[row][col].setPadding(padding, padding, padding, padding);
            }
        }
    }

    public void loadClassStudents() {
        // Year 3, marking period 2 and class 5 give 30000 + 200 + 5 = 30205. The same formula is
        // repeated in showCategoryPicker and saveAssignment so all three address the same keys.
        final int classId = 10000 * currentYear + 100 * currentMarkingPeriod + selectedClassIndex;

        categoryEnabled = prefs.getBoolean("categoryEnabled" + classId, false);

        if (categoryEnabled)
            categoryView.setVisibility(View.VISIBLE);
        else
            categoryView.setVisibility(View.GONE);

        // Retrieve stored student name string
        String storedNames = prefs.getString("classStudentNames" + classId, " , ");
        // The default " , " splits into two blank elements, which gives zero students below.
        String[] rawNames = storedNames.split(",");

        // Each student takes four entries
        assignmentCount = (rawNames.length-2) / 4;

        // Parse and assign the names, skipping the first element.
        for (int i = 0; i < assignmentCount; i++) {
            // Slots 1 to 3 of each group of four are kept; the fourth slot is skipped.
            savedColumn1[i] = rawNames[i * 4 + 1];
            savedColumn2[i] = rawNames[i * 4 + 2];
            savedColumn3[i] = rawNames[i * 4 + 3];

        }
    }


    public void refreshTable() {
        // Layout parameters for individual cells
        TableRow.LayoutParams cellLayoutParams = new TableRow.LayoutParams();
        int horizontalMargin = 2;
        int verticalMargin = 1;
        cellLayoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);

        // Clear all tables and headers before repopulating
        leftTable.removeAllViews();
        rightTable.removeAllViews();
        headerRow.removeAllViews();

        for (int row = 0; row < studentCount; row++) {
            leftRows[row].removeAllViews();
        }
        for (int row = 0; row < studentCount; row++) {
            rightRows[row].removeAllViews();
        }


        for (int row = 0; row < studentCount; row++) {
            TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Left rows are added with no cells; only the right table receives the data cells.
            leftTable.addView(leftRows[row], rowParams);
        }

        // "*!" in stored text stands for a comma, since commas separate list entries;
        // saveAssignment encodes the same way.
        titleView.setText(assignmentTitle.replace("*!",","));
        maxPointsView.setText(maxPoints+" "+getString(R.string.max_points_text));

        // Fill and add the data cells
        for (int row = 0; row < studentCount; row++) {
            cellViews[row][0].setText(column1Values[row]);
            cellViews[row][1].setText(column2Values[row]);
            cellViews[row][2].setText(column3Values[row]);
            cellViews[row][3].setText(column4Values[row]);



            rightRows[row].addView(cellViews[row][0], cellLayoutParams);
            rightRows[row].addView(cellViews[row][1], cellLayoutParams);
            rightRows[row].addView(cellViews[row][2], cellLayoutParams);
            rightRows[row].addView(cellViews[row][3], cellLayoutParams);


            rightTable.addView(rightRows[row], new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void showCategoryPicker() {
        // Category names sit at the odd indexes of the "w" list; " ,Tests,40,Quizzes,30, " splits
        // into 6 elements, so (6-2)/2 = 2 entries and indexes 1 and 3 give Tests and Quizzes.
        final int classId = 10000 * currentYear + 100 * currentMarkingPeriod + selectedClassIndex;
        String weights = prefs.getString("w"+classId, " , ");// every second entry holds a category name
        String[] rawWeights = weights.split(",");


        int numCategories = 0;
        for (int i = 0; i < ((rawWeights.length-2)/2); i++) {
            final int augmentedIndex = (i * 2) + 1;
            if (!rawWeights[augmentedIndex].equals("") && !rawWeights[augmentedIndex].equals(getString(R.string.unscored)))
                numCategories += 1;
        }

        // The first pass only counts valid names, so this array is sized exactly and holds no
        // nulls when the dialog shows it.
        final String[] categories = new String[numCategories];

        int index = 0;
        for (int i = 0; i < ((rawWeights.length-2)/2); i++) {
            final int augmentedIndex = (i * 2) + 1;
            // Empty names and the "unscored" label are left out, so neither can be chosen as the
            // category.
            if (!rawWeights[augmentedIndex].equals("") && !rawWeights[augmentedIndex].equals(getString(R.string.unscored))) {
                categories[index] = rawWeights[augmentedIndex];
                index += 1;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.select_category));
        builder.setItems(categories, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedCategory = categories[which];
                categoryView.setText(selectedCategory); // Update the visible category
                categoryView.setTextColor(ContextCompat.getColor(ImportAssignmentsCSVAuto.this, R.color.green));
            }
        });
        builder.show();
    }

    public void loadClassNames() {
        // Twenty class slots are built; only the first visibleClasses of them are offered in the
        // dialog.
        final int NUM_CLASSES = (int) (2 * 10);
        // Class names are stored per year and marking period without a class index: year 3, period
        // 2 gives key 302.
        final int classKey = 100 * currentYear + currentMarkingPeriod;
        String prefs_class = prefs.getString("cn" + classKey, " ,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,, ");
        final String[] ClassesList = new String[NUM_CLASSES];
        final String[] schedule = prefs_class.split(",");

        for (int k = 0; k < NUM_CLASSES; k++) {
            // A stored list shorter than the slot count, or an empty name, falls back to a
            // numbered default label such as "CLASS 4".
            if (schedule.length > (k + 1)) {
                if (schedule[k + 1].equals(""))
                    ClassesList[k] = getString(R.string.CLASS) + " " + (k + 1);
                else
                    ClassesList[k] = schedule[k + 1].replace("*!", ",");
            } else {
                ClassesList[k] = getString(R.string.CLASS) + " " + (k + 1);
            }
        }
        // Determine how many class names to actually show
        final int visibleClasses = prefs.getInt("visibleClasses", 10);

        // Create a filtered array of only the visible class names
        final String[] visibleClassNames = new String[visibleClasses];

        for (int i = 0; i < visibleClasses; i++) {
            visibleClassNames[i] = ClassesList[i];
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.select_Class));
        builder.setItems(visibleClassNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectedClassIndex=which;
                selectedClassName=visibleClassNames[which];
                // loadClassStudents must run first, because matchSavedStudents reads the saved
                // columns and assignmentCount it fills.
                loadClassStudents();//this needs to be ran each time a new class if chosen
                matchSavedStudents();
                classPicker.setText(visibleClassNames[which]);
                categoryRow.setVisibility(View.VISIBLE);
                classLabel.setText(getString(R.string.select_Category));
            }
        });
        builder.show();
    }

    public void syncColumnWidth() {
        // This is null when no rows were imported, which is why the width is set only when a first
        // cell exists.
        View firstCell = cellViews[0][0];
        if (firstCell != null) {
            // getWidth returns 0 until the view has been laid out, giving a spacer width of 4 on
            // early calls.
            int width = firstCell.getWidth() + 4; // +4 for margin if needed

            columnSpacer.setWidth(width);
        }
    }

    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }



    public void saveAssignment() {
        final int classId = 10000 * currentYear + 100 * currentMarkingPeriod + selectedClassIndex;
        // Each stored list is trimmed and then re-wrapped as " " + list + entry + ", ", so every
        // list keeps its blank first and last element.
        final String titles = prefs.getString("title" + classId, " , ").trim();
        final String mxps = prefs.getString("mxp" + classId, " , ").trim();
        final String Adate = prefs.getString("Adate" + classId, " , ").trim();
        final String Acat = prefs.getString("Acat" + classId, " , ").trim();
        final String AclassroomID = prefs.getString("AclassroomId" + classId, " , ").trim();
        String key;
        String savedScores;
        String score;
        
        // A stored " , " trims to ","; appending "Quiz 1" gives " ,Quiz 1, ". Commas in the title
        // become "*!" so they do not split the entry.
        final String newTitle = " " + titles + assignmentTitle.replace(",","*!") + ", ";
        final String newMxp = " " + mxps + maxPoints + ", ";
        // The assignment date is recorded as the current time in milliseconds.
        final String newADate = " " + Adate+ System.currentTimeMillis()+ ", ";
        String newACat;
        final String newAClassRoomID;
        // Every list receives exactly one new entry, even an empty one, so the lists stay aligned
        // by position across title, points, date, category and scores.
        if(categoryEnabled)
            newACat = " " + Acat + selectedCategory + ", ";
        else
            newACat = " " + Acat + ", ";
        // The classroom id list gets an empty entry so it stays aligned with the other assignment
        // lists.
        newAClassRoomID = " " + AclassroomID + ", ";
            
        prefsEditor.putString("title" + classId, newTitle);
        prefsEditor.putString("mxp" + classId, newMxp);
        prefsEditor.putString("Adate" + classId, newADate);
        prefsEditor.putString("Acat" + classId, newACat);
        prefsEditor.putString("AclassroomId" + classId, newAClassRoomID);
        
        Log.e("TAP3", newTitle);
        
        for (int row = 0; row < assignmentCount; row++) {
            // A student's score and comment keys are the class id followed by the student's three
            // saved values joined together.
            key = savedColumn1[row] + savedColumn2[row] + savedColumn3[row];
            
            String comPrefs = prefs.getString("assignmentCom" + classId + key, " , ").trim();
            savedScores = prefs.getString("as" + classId + key, " , ").trim();
            // Matched students get the imported score from their row's fourth field; unmatched
            // ones get an empty entry so their list stays aligned.
            if(matchedRowIndex[row]!=-1) {
                score = " " + savedScores + column4Values[matchedRowIndex[row]] + ", ";
                prefsEditor.putString("as" + classId + key, score);
                Log.e("TAP3", score);
            }
            else
            {
                score = " " + savedScores + ", ";
                prefsEditor.putString("as" + classId + key, score);
                Log.e("TAP3", score);
            }
            // An empty comment entry is appended for each student, keeping comments aligned with
            // the new assignment.
            String newComPrefs = " "+comPrefs + ", ";
            prefsEditor.putString("assignmentCom" + classId + key, newComPrefs);
        }
        
        // Stores the chosen class index under "currentPeriod" together with the new assignment.
        prefsEditor.putInt("currentPeriod", selectedClassIndex);
        // commit writes synchronously, so the data is stored before this screen finishes and the
        // app is relaunched.
        prefsEditor.commit();
        finish();
        // Relaunches the app's own launch activity after the import completes.
        Intent taptic = getPackageManager().getLaunchIntentForPackage("com.apps.ips.teacheraidepro3");
        startActivity(taptic);
    }

    public void matchSavedStudents() {
        // Highlights are reset first, so switching classes clears rows matched for the previous
        // class.
        for(int i=0;i<studentCount;i++)
        {
            rowHighlighted[i]=false;

        }
        for(int row=0;row<assignmentCount;row++)
        {
            matchedRowIndex[row]=-1;
            // The loop does not stop on a match, so when several imported rows equal the same
            // stored student, the last one wins.
            for(int i=0;i<studentCount;i++)
            {
                if(savedColumn1[row].equals(column1Values[i]))
                {
                    if(savedColumn2[row].equals(column2Values[i]))
                    {
                        if(savedColumn3[row].equals(column3Values[i]))
                        {
                            matchedRowIndex[row]=i;
                            rowHighlighted[i]=true;
                        }
                    }

                }
            }
        }

        // Matched rows use the highlight colour, and all others turn gray, replacing the initial
        // cell background.
        for(int i=0;i<studentCount;i++)
        {
            if(rowHighlighted[i]==true)
            {
                cellViews[i][0].setBackgroundColor(getResources().getColor(R.color.highlighted));
                cellViews[i][1].setBackgroundColor(getResources().getColor(R.color.highlighted));
                cellViews[i][2].setBackgroundColor(getResources().getColor(R.color.highlighted));
                cellViews[i][3].setBackgroundColor(getResources().getColor(R.color.highlighted));

            }
            else
            {
                cellViews[i][0].setBackgroundColor(getResources().getColor(R.color.gray));
                cellViews[i][1].setBackgroundColor(getResources().getColor(R.color.gray));
                cellViews[i][2].setBackgroundColor(getResources().getColor(R.color.gray));
                cellViews[i][3].setBackgroundColor(getResources().getColor(R.color.gray));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen without saving anything.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_simple, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes this screen.
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen the same way Back does, without saving.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs once the window has focus and the cells have been measured, so the spacer can take
        // the first cell's real width.
        syncColumnWidth();
    }

}
