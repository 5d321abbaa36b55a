/*
 * Imports a student list into the app's stored data. The text comes from the clipboard as
 * tab-separated rows, or from the launching intent as comma-separated lines, and is shown in a
 * grid with a pinned header row and a row-number column. The user labels each column with a
 * student field, then picks a class. saveStudents then merges the rows into the year's student
 * records and, when a period was chosen, into that class roster. Importing sets data, studentCount
 * and columnCount, and keeps the old sizes in previousStudentCount and previousColumnCount.
 * createCells builds views only for the growth, layoutTable reattaches every view, and
 * syncColumnWidths aligns the headers. That order is required.
 */
package com.apps.ips.teacheraidepro3;

import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import app.backup.GradeChangeListener;
import app.backup.ObservableScrollView;


public class ImportCSVView extends AppCompatActivity  {

    /**
     * Preference store named "UserDB", holding the year's student list, per-student records, class
     * rosters and class names. The editor is shared, so the currentPeriod value staged by the
     * period picker is written out together with the student data when saveStudents commits.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public int prefsMode = MODE_PRIVATE;

    /**
     * Array sizes for the grid's views. Rows are capped at maxStudents (400) wherever they are
     * imported, so only the first 400 row slots of rowLabels and cells are ever filled.
     */
    public int maxRowLabels = 2500;
    public int maxColumns = 40;

    public TextView emptyHint;
    public TextView pasteHint;
    public TextView mapButton;
    public String market;
    public String deviceType;
    public TextView pasteButton;
    public TextView cornerView;
    public int spacing;
    public int screenWidth;
    public int screenHeight;
    public int screenWidthDp;
    public double sizeFactor;
    /**
     * Caps the number of imported rows, both for pasted text and for intent data, and also caps
     * how many students saveStudents adds to one class roster.
     */
    public int maxStudents = 400;
    public LinearLayout step1Row;
    public LinearLayout step2Row;
    /**
     * Indexed by field position in the 18-label list that showHeaderPicker offers (0 first name, 2
     * last name, 3 sex, 4 email, 5 id, 15 cell phone, and so on). collectHeaders fills them, and
     * columnIndex[k] is the grid column holding field k, meaningful only where columnMapped[k] is
     * true.
     */
    public boolean[] columnMapped = new boolean[maxColumns];
    public int[] columnIndex = new int[maxColumns];
    /**
     * Cleared by collectHeaders when any shown column still has a blank header. The map button
     * refuses to continue while it is false.
     */
    public boolean allHeadersSet = false;
    public TextView titleView;

    /**
     * currentYear and currentMarkingPeriod come from preferences in onCreate. currentPeriod is set
     * by the period picker to the chosen class index, or to -1 for the whole-roster entry, which
     * also sets noPeriodSelected.
     */
    public int currentYear;
    public int currentMarkingPeriod;
    public int currentPeriod;
    public boolean noPeriodSelected;

    /**
     * Pixel density passed in by the caller. Every dp value here is multiplied by it to get
     * pixels.
     */
    public float scale;

    /**
     * cells[i][j] displays data[i][j]. Views are kept across pastes and rebuilt only when a paste
     * increases the row or column count.
     */
    public TextView[][] cells = new TextView[2500][40];
    public TextView[] rowLabels = new TextView[maxRowLabels];
    public TextView[] headerCells=new TextView[maxColumns];
    /**
     * Current grid size, together with the size before the latest import. createCells uses the
     * previous counts to build only the new views. layoutTable uses previousStudentCount to detach
     * the rows that were attached before.
     */
    public int studentCount=0;
    public int columnCount=0;
    public int previousStudentCount=0;
    public int previousColumnCount=0;
    public ObservableScrollView headerScroll=null;
    public ObservableScrollView bodyScroll=null;
    public TableRow headerRow;
    public TableRow[] rowLabelRows = new TableRow[maxStudents];
    public TableRow[] bodyRows = new TableRow[maxStudents];
    public TableLayout leftTable;
    public TableLayout bodyTable;
    public LinearLayout headerLayout;
    /**
     * Raw cell text, 400 rows by 40 columns. Entries can be null when a row is shorter than the
     * first one; layoutTable turns those into empty strings before display.
     */
    public String[][] data = new String[maxStudents][maxColumns];
    /**
     * Scratch values for the row being saved, filled in saveStudents. Each studentFieldN holds
     * field N of the label list, so studentField4 is email, studentField10 the first address line
     * and studentField15 the cell phone, with commas stripped.
     */
    public String gender;
    public String studentField4;
    public String studentField5;
    public String studentField6;
    public String studentField7;
    public String studentField8;
    public String studentField9;
    public String studentField10;
    public String studentField11;
    public String studentField12;
    public String studentField13;
    public String studentField14;
    public String studentField15;
    public String studentField16;
    public String studentField17;



    /**
     * Set from the intent extras: whether rows arrive from another app, and the comma-separated
     * text to import in that case. customTitles holds the two user-defined field names shown as
     * labels 8 and 9 in the header list.
     */
    public boolean fromAnotherApp = false;
    public String otherAppData = "";
    public String[] customTitles = new String[2];


    /**
     * Each header view's id is its column index (set in createCells), so the id tells
     * showHeaderPicker which column to relabel.
     */
    public View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            showHeaderPicker(id);
        }
    };


    /**
     * A long press marks the column as unused. It gets the same green as a labelled column, so
     * collectHeaders treats it as set, not blank, while mapping no field to it.
     */
    public View.OnLongClickListener headerLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            int id = v.getId();
            headerCells[id].setText(getString(R.string.unused));
            headerCells[id].setBackgroundColor(Color.rgb(197, 226, 109));

            return true;
        }
    };


    /**
     * Stores the grid under flat keys. Data keys join "data", i*1000 and j as strings, so row 2,
     * column 5 becomes "data20005" and row 0, column 12 becomes "data012". onCreate reads them
     * back with the same formula.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("studentNumber", studentCount);
        savedInstanceState.putInt("columnNumber", columnCount);

        for(int i=0; i<columnCount; i++) {
            savedInstanceState.putString("columnHeader"+i, headerCells[i].getText().toString());
        }

        for(int i=0; i<studentCount; i++)
            for(int j=0; j<columnCount; j++)
                savedInstanceState.putString("data"+ i *1000+j, data[i][j]);
    }

    /**
     * Rebuilds the field-to-column mapping from the header texts by exact string comparison. The
     * array puts "unused" in front of the same 18 labels that showHeaderPicker lists, so
     * headers[j+1] matches field j. Because the picker hides labels already in use, each label
     * normally appears on at most one column.
     */
    public void collectHeaders(){
        String[] headers = new String[19];
        headers[0] = getString(R.string.unused);
        headers[1] = getString(R.string.firstName);
        headers[2] = getString(R.string.middleName);
        headers[3] = getString(R.string.lastName);
        headers[4] = getString(R.string.sex);
        headers[5] = getString(R.string.email);
        headers[6] = getString(R.string.id);
        headers[7] = getString(R.string.strand);
        headers[8] = getString(R.string.effort);
        headers[9] = customTitles[0];
        headers[10] = customTitles[1];
        headers[11] = getString(R.string.address1);
        headers[12] = getString(R.string.address2);
        headers[13] = getString(R.string.city);
        headers[14] = getString(R.string.cityState);
        headers[15] = getString(R.string.homePhone);
        headers[16] = getString(R.string.cellPhone);
        headers[17] = getString(R.string.workPhone);
        headers[18] = getString(R.string.emergencyPhone);

        // Clears the flags for slots 0 to 28, which covers all 18 field positions. columnIndex is
        // left as it was; it is only read where the matching flag is true.
        for(int i=0; i<29; i++)
            columnMapped[i]=false;
        allHeadersSet=true;
        for(int i=0; i<columnCount; i++) {
            // A column still showing only its hint has empty text, so any header the user never
            // set makes allHeadersSet false.
            if(!headerCells[i].getText().toString().equals(""))
            {
                if(!headerCells[i].getText().toString().equals(getString(R.string.unused)))
                {
                    for(int j=0; j<18; j++)
                    {
                        if(headerCells[i].getText().toString().equals(headers[j+1])){
                            columnMapped[j] = true;
                            columnIndex[j] = i;
                        }
                    }
                }
            }
            else
                allHeadersSet= false;

        }
    }


    /**
     * Turns dp sizes into pixels with the 1.2 size factor, rounding by adding 0.5 before
     * truncating. At scale 2.0, w1 = 80*2*1.2+0.5 = 192.5, which becomes 192; h1 is 108 and w0 is
     * 48.
     */
    public void createCells(){

        int w1 = (int) (80 * scale * sizeFactor + 0.5);
        int h1 = (int) (45 * scale * sizeFactor + 0.5);
        int w0 = (int) (20 * scale * sizeFactor + 0.5);

        // header row cells
        if(columnCount>previousColumnCount)
            for(int j=0; j< columnCount; j++) {
                headerCells[j] = new TextView(this);
                headerCells[j].setBackgroundColor(Color.WHITE);
                headerCells[j].setTextColor(Color.BLACK);
                headerCells[j].setHeight(h1);
                headerCells[j].setGravity(Gravity.CENTER);
                headerCells[j].setHint(getString(R.string.tapForHeader));
                headerCells[j].setTypeface(null, Typeface.BOLD);
                headerCells[j].setBackgroundColor(Color.rgb(248, 120, 120));
                headerCells[j].setTextColor(Color.BLACK);
                headerCells[j].setHintTextColor(Color.BLACK);
                // The id doubles as the column index that both header listeners read back.
                headerCells[j].setId(j);
                headerCells[j].setOnClickListener(headerClickListener);
                headerCells[j].setOnLongClickListener(headerLongClickListener);
            }

        // row cells
        if(studentCount>previousStudentCount)
            for(int i=previousStudentCount; i< studentCount; i++){
                rowLabels[i] = new TextView(this);
                rowLabels[i].setTextColor(Color.BLACK);
                rowLabels[i].setBackgroundColor(Color.WHITE);
                rowLabels[i].setWidth(w0);
                rowLabels[i].setText(""+(i+1));
                rowLabels[i].setTypeface(null, Typeface.BOLD);
                rowLabels[i].setGravity(Gravity.CENTER);
                rowLabelRows[i] = new TableRow(this);

            }

        //table cells
        if(studentCount>previousStudentCount)
            for(int i=previousStudentCount; i< studentCount; i++){
                bodyRows[i] = new TableRow(this);
                for(int j=0; j< columnCount; j++) {
                    cells[i][j] = new TextView(this);
                    cells[i][j].setTextColor(Color.BLACK);
                    cells[i][j].setBackgroundColor(Color.rgb(153, 204, 255));
                    cells[i][j].setMinWidth(w1);
                    cells[i][j].setGravity(Gravity.CENTER);

                }
            } 

        // When columns grow, every existing row gets a new TableRow and views for the new columns
        // only. Earlier columns keep their views, taken off the row they leave first.
        if(columnCount>previousColumnCount)
            for(int i=0; i< studentCount; i++){
                // The old row is emptied first because a view that still has a parent cannot be
                // added to another one (Android throws an IllegalStateException). This frees the
                // earlier columns' cells for layoutTable to put into the replacement row.
                bodyRows[i].removeAllViews();
                bodyRows[i] = new TableRow(this);
                for(int j=previousColumnCount; j< columnCount; j++) {
                    cells[i][j] = new TextView(this);
                    cells[i][j].setTextColor(Color.BLACK);
                    cells[i][j].setBackgroundColor(Color.rgb(153, 204, 255));
                    cells[i][j].setMinWidth(w1);
                    cells[i][j].setGravity(Gravity.CENTER);
                }
            }
    }

    /**
     * Splits the intent text into lines and each line on commas, dropping the first and last
     * field. The column count comes from the first line minus those two. For example,
     * "x,Ann,Lee,y" gives 2 columns holding "Ann" and "Lee". The copy loop's bound of maxColumns+1
     * keeps at most 40 values in data[i][0..39].
     */
    public void parseOtherAppData(){
        String[] studentsInfo = otherAppData.split("\n");
        previousStudentCount = studentCount;
        previousColumnCount = columnCount;

        studentCount = Math.min(studentsInfo.length, maxStudents);
        String[] temp = studentsInfo[0].split(",");
        columnCount = Math.min(temp.length - 2, maxColumns);

        for(int i=0; i<studentCount; i++)
        {
            String[] studentData = studentsInfo[i].split(",");
            // eliminate first and last column
            for(int j=1; j<Math.min(studentData.length-1, maxColumns+1); j++)
                data[i][j-1] = studentData[j];
        }
    }


    /**
     * Shows an error dialog when the clipboard is empty. Otherwise it replaces the whole grid with
     * the clipboard text and redraws the table.
     */
    public void pasteFromClipboard()
    {
        ClipboardManager clipboard = (ClipboardManager)
                getSystemService(CLIPBOARD_SERVICE);
        if (!(clipboard.hasPrimaryClip()))
            showNoClipboardDialog();
        else {
            // Blanks the full 400 by 40 grid first, so values from an earlier and larger paste
            // cannot show through in rows or columns the new text does not fill.
            for(int i=0; i<maxStudents; i++) {
                for (int j = 0; j < maxColumns; j++)
                    data[i][j] = "";
            }

            // Only the first clip item is read, converted to text.
            String dataString = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
            Log.e("TAPRO33",dataString);

            // split on line breaks that are not inside quotes
            String [] studentsInfo = dataString.split("\n"+("(?=([^\"]*\"[^\"]*\")*[^\"]*$)"));
            // A line break counts only when an even number of quote characters follows it up to
            // the end of the text. This keeps a quoted multi-line cell in one row.
            // Rows and columns past the grid's size are left out.
            int students=Math.min(studentsInfo.length, maxStudents);
            // The column count comes from the tab count of the first row alone. For the text a,
            // tab, "x, newline, y", newline, b, the first line break has one quote after it (odd),
            // so it is not a split, and the second has none (even), so it is. That gives two rows.
            // Quote characters stay in the cell text.
            int fields=Math.min(studentsInfo[0].split("\t").length, maxColumns);
            // The old sizes are kept before being overwritten so createCells and layoutTable know
            // which views already exist and which rows to detach.
            previousStudentCount=studentCount;
            previousColumnCount=columnCount;
            columnCount = fields;
            studentCount = students;

            for (int i=0; i<students; i++)
            {
                Log.e("TAPRO33","student " + i);
                String []studentData = studentsInfo[i].split("\t");
                // A row with more tabs than the first stores its extra values in data, but only
                // the first columnCount columns are displayed and saved.
                for(int j=0; j<Math.min(studentData.length, maxColumns); j++)
                {
                    data[i][j] = studentData[j];
                    Log.e("TAPRO33","student " + i + " data -"+ data[i][j]);
                }
            }
            // Once data is present, the paste instructions are replaced by the next-step hint, and
            // the map step is shown.
            emptyHint.setVisibility(View.GONE);
            pasteHint.setVisibility(View.VISIBLE);
            step2Row.setVisibility(View.VISIBLE);

            // createCells must run before layoutTable, which attaches views for the new sizes.
            // Widths are synced last, after the delay inside syncColumnWidths lets the table lay
            // out.
            createCells();
            layoutTable();
            syncColumnWidths();
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs =  getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();

        // The caller must supply these extras: scale, device type, market, whether the data comes
        // from another app, and that data.
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        fromAnotherApp = extras.getBoolean("fromAnotherApp");

        otherAppData = extras.getString("otherAppData");
        currentYear = prefs.getInt("currentYear", 0);
        currentMarkingPeriod = prefs.getInt("currentMP", 0);
        // Spacing is 5dp in pixels, and sizeFactor enlarges every grid cell by 20%.
        spacing = (int) (5 * scale);
        sizeFactor = 1.2;

        // Custom titles are stored as one comma-separated string per year. Fields 1 and 2 are the
        // two names, and field 0 is whatever comes before the first comma. The default comes from
        // a string resource.
        String []temp = prefs.getString("customTitles" + currentYear, getString(R.string.def)).split(",");
        customTitles[0] = temp[1];
        customTitles[1] = temp[2];

        // Screen size in pixels, converted to dp with the density. For example, 1600 px at scale
        // 2.0 is 800 dp, which selects the single-column layout below.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        screenWidthDp = (int)(screenWidth/scale);


        // Phone-type devices are locked to portrait.
        if(deviceType.equals("phone") || deviceType.equals("stablet"))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Both tables have a black background. The 2 by 1 pixel cell margins set in layoutTable
        // let it show through as grid lines.
        leftTable = new TableLayout(this);
        leftTable.setBackgroundColor(Color.BLACK);
        bodyTable = new TableLayout(this);
        bodyTable.setBackgroundColor(Color.BLACK);


        LinearLayout verticalLayout = new LinearLayout(this);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        verticalLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        verticalLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.appBackground));

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.appBackground));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        if(fromAnotherApp)
            getSupportActionBar().setTitle(getString(R.string.switchClass));
        else
            getSupportActionBar().setTitle(getString(R.string.title_activity_import_csv));

        toolbar.setElevation(10);
        verticalLayout.addView(toolbar);


        // dark status bar icons in day mode
        int nightModeFlags = getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;
        // Only day mode adds the light-status-bar flag. In night mode the existing flags are left
        // unchanged.
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_NO:
                int flags = getWindow().getDecorView().getSystemUiVisibility() |
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
                break;
        }

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.appBackground));



        // headerBar holds the corner view and headerScroll, which wraps headerLayout and
        // headerRow. leftScroll, a vertical ScrollView, wraps the row-number table beside
        // bodyScroll and its body table, so row numbers scroll vertically with the body.
        headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout headerBar = new LinearLayout(this);
        headerBar.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout rightSide = new LinearLayout(this);
        rightSide.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bodyTables = new LinearLayout(this);
        bodyTables.setOrientation(LinearLayout.HORIZONTAL);

        ScrollView leftScroll = new ScrollView(this);
        leftScroll.setScrollbarFadingEnabled(false);
        leftScroll.setHorizontalFadingEdgeEnabled(false);

        headerScroll = new ObservableScrollView(this);
        headerScroll.setScrollbarFadingEnabled(false);

        bodyScroll = new ObservableScrollView(this);
        bodyScroll.setScrollbarFadingEnabled(false);




        // keep the header and the body scrolled together
        headerScroll.setScrollViewListener(new GradeChangeListener() {
            // Each listener copies its view's position to the other ObservableScrollView through
            // the static getters, so the header columns stay over the body columns.
            @Override
            public void onScoreChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                getBodyScroll(ImportCSVView.this).scrollTo(x, y);
            }
        });
        bodyScroll.setScrollViewListener(new GradeChangeListener() {
            @Override
            public void onScoreChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                getHeaderScroll(ImportCSVView.this).scrollTo(x, y);
            }
        });

        // Fills the space at the left of the header strip, above the row-number column, so the
        // header cells start where the body columns start.
        cornerView = new TextView(this);
        cornerView.setWidth((int)(21 * scale * sizeFactor + 0.5));
        cornerView.setHeight((int)(30 * scale * sizeFactor + 0.5));
        cornerView.setBackgroundColor(ContextCompat.getColor(this, R.color.appBackground));

        // A single header row is reused. layoutTable empties it and refills it with the current
        // header cells on each redraw.
        headerRow = new TableRow(this);
        headerBar.addView(cornerView);
        headerBar.addView(headerScroll);
        headerScroll.addView(headerLayout);

        bodyScroll.addView(bodyTable);
        rightSide.addView(bodyScroll);
        bodyTables.addView(leftTable);
        bodyTables.addView(rightSide);

        leftScroll.addView(bodyTables);

        titleView = new TextView(this);
        titleView.setText(getString(R.string.pasteInstructions));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        titleView.setPadding(spacing * 2, 0, spacing * 2, 0);
        titleView.setTextColor(ContextCompat.getColor(this, R.color.controlBackgroundEditText));
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setPadding(0, spacing * 3, 0, 0);
        // Tapping the instructions opens a help video link with ACTION_VIEW. The no-clipboard
        // dialog opens the same link.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=5hxUxRIqRrU"));
                startActivity(intent);
            }
        });

        emptyHint = new TextView(this);
        emptyHint.setPadding(spacing * 2, spacing * 2, spacing * 2, spacing);
        emptyHint.setTextColor(ContextCompat.getColor(this, R.color.helpText));

        // The instruction text varies with the market extra, and its size with the device type.
        if(market.equals("Amazon"))
            emptyHint.setText(getString(R.string.gradd_csv_instructions_amazon));
        else
            emptyHint.setText(getString(R.string.gradd_csv_instructions));

        if (deviceType.equals("phone")||deviceType.equals("stablet"))
            emptyHint.setTextSize(15);
        else
            emptyHint.setTextSize(16);

        int iS = (int) (5 * scale);

        step1Row = new LinearLayout(this);
        step1Row.setOrientation(LinearLayout.HORIZONTAL);
        step1Row.setPadding(iS, iS, iS, iS);


        TextView step1 = new TextView(this);
        step1.setText(getString(R.string.step) + " 1: ");
        step1.setTextSize(15);


        pasteButton = new TextView(this);
        pasteButton.setTextSize(15);
        pasteButton.setTextColor(Color.WHITE);
        pasteButton.setTypeface(null, Typeface.BOLD);
        pasteButton.setText(" " + getString(R.string.paste).toUpperCase() + " ");
        pasteButton.setBackgroundColor(Color.rgb(150, 150, 150));
        pasteButton.setPadding(iS, iS, iS, iS);
        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pasteFromClipboard();
            }
        });



        pasteHint = new TextView(this);
        pasteHint.setText(getString(R.string.pressPaste));
        pasteHint.setTextColor(ContextCompat.getColor(this, R.color.helpSubText));
        if (deviceType.equals("phone")||deviceType.equals("stablet"))
            pasteHint.setTextSize(15);
        else
            pasteHint.setTextSize(16);


        step1Row.addView(step1);
        step1Row.addView(pasteButton);

        step2Row = new LinearLayout(this);
        step2Row.setOrientation(LinearLayout.HORIZONTAL);
        step2Row.setPadding(iS, iS, iS, iS);


        TextView step2 = new TextView(this);
        step2.setText(getString(R.string.step) + " 2: ");
        step2.setTextSize(15);


        mapButton = new TextView(this);
        mapButton.setTextSize(15);
        mapButton.setTextColor(Color.WHITE);
        mapButton.setTypeface(null, Typeface.BOLD);
        mapButton.setText(" " + getString(R.string.map).toUpperCase());
        mapButton.setBackgroundColor(Color.rgb(150, 150, 150));
        mapButton.setPadding(iS, iS, iS, iS);


        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every column needs a label, and at least one of first name, last name or id must
                // be mapped, since those form the record key.
                collectHeaders();
                if(allHeadersSet)
                {
                    // Positions 0, 2 and 5 are first name, last name and id, the three parts of
                    // the record key that saveStudents builds.
                    if(!columnMapped[0] && !columnMapped[2] && !columnMapped[5])
                        showAlert( getString(R.string.error) , getString(R.string.incompleteMapping));
                    else {
                        showPeriodPicker();

                    }
                }
                else
                {
                    showAlert( getString(R.string.error) , getString(R.string.incompleteHeaders));
                }
            }
        });


        step2Row.addView(step2);
        step2Row.addView(mapButton);
        // Step 2 stays hidden until a paste, intent data or restored state fills the grid.
        step2Row.setVisibility(View.GONE);

        pasteHint.setVisibility(View.GONE);

        int elementPad = (int) (4 * scale);

        ScrollView leftView = new ScrollView(this);
        leftView.setScrollbarFadingEnabled(false);
        LinearLayout leftViewContainer =new LinearLayout(this);
        leftViewContainer.setOrientation(LinearLayout.VERTICAL);
        // In the wide layout, the instruction panel gets two fifths of the screen width in pixels
        // and scrolls on its own, and the grid fills the rest.
        leftViewContainer.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*2/5, LinearLayout.LayoutParams.WRAP_CONTENT));
        leftViewContainer.setPadding(elementPad, elementPad, elementPad, elementPad);
        LinearLayout rightView =new LinearLayout(this);
        rightView.setOrientation(LinearLayout.VERTICAL);
        rightView.setPadding(elementPad, elementPad, elementPad, elementPad);
        LinearLayout splitScreenContainer =new LinearLayout(this);
        splitScreenContainer.setOrientation(LinearLayout.HORIZONTAL);

        leftView.addView(leftViewContainer);
        splitScreenContainer.addView(leftView);
        splitScreenContainer.addView(rightView);


        // Below 900 dp of width, the instructions and grid are stacked in one column; at 900 dp or
        // more they sit side by side.
        if(screenWidthDp<900) {
            verticalLayout.addView(titleView);
            verticalLayout.addView(emptyHint);
            verticalLayout.addView(step1Row);
            verticalLayout.addView(pasteHint);
            verticalLayout.addView(step2Row);
            verticalLayout.addView(headerBar);
            verticalLayout.addView(leftScroll);
        }
        else {
            leftViewContainer.addView(titleView);
            leftViewContainer.addView(emptyHint);
            leftViewContainer.addView(step1Row);
            leftViewContainer.addView(pasteHint);
            leftViewContainer.addView(step2Row);
            rightView.addView(headerBar);
            rightView.addView(leftScroll);
            verticalLayout.addView(splitScreenContainer);
        }


        // On restore the previous counts are still zero, so createCells builds every view for the
        // saved size and layoutTable detaches nothing. Header texts are applied after createCells
        // because it creates fresh header views.
        if (savedInstanceState != null)
        {

            studentCount = savedInstanceState.getInt("studentNumber");
            columnCount = savedInstanceState.getInt("columnNumber");
            if(studentCount>0 && columnCount>0)
            {
                emptyHint.setVisibility(View.GONE);
                pasteHint.setVisibility(View.VISIBLE);
                step2Row.setVisibility(View.VISIBLE);
            }

            for(int i=0; i<studentCount; ++i) {
                for (int j = 0; j < columnCount; j++)
                    data[i][j]= savedInstanceState.getString("data" + i * 1000 + j);
            }

            if(fromAnotherApp)
            {
                titleView.setVisibility(View.GONE);
                step1Row.setVisibility(View.GONE);
                emptyHint.setVisibility(View.GONE);
                pasteHint.setVisibility(View.VISIBLE);
                step2Row.setVisibility(View.VISIBLE);
            }
            else {
                emptyHint.setVisibility(View.GONE);
                pasteHint.setVisibility(View.VISIBLE);
                step2Row.setVisibility(View.VISIBLE);
            }

            createCells();
            layoutTable();
            for(int i=0; i<columnCount; i++) {
                String header = savedInstanceState.getString("columnHeader"+i);
                headerCells[i].setText(header);
                // A restored header counts as set, and turns green, unless it is empty or equals
                // the hint text.
                if(!header.equals("") && !header.equals(getString(R.string.tapForHeader))) {
                    headerCells[i].setBackgroundColor(Color.rgb(197, 226, 109));
                }
            }
            syncColumnWidths();
        }
        else {
            // On a fresh start, intent data is parsed and shown at once. Otherwise both counts are
            // zero, createCells builds nothing, and the grid stays empty until a paste.
            if (fromAnotherApp) {
                parseOtherAppData();
                titleView.setVisibility(View.GONE);
                step1Row.setVisibility(View.GONE);
                emptyHint.setVisibility(View.GONE);
                pasteHint.setVisibility(View.VISIBLE);
                step2Row.setVisibility(View.VISIBLE);
                createCells();
                layoutTable();
                syncColumnWidths();
            }
            else
                createCells();
        }

        setContentView(verticalLayout);
    }

    // Get headerScroll from Activity
    public static ObservableScrollView getHeaderScroll(ImportCSVView activity){
        return activity.headerScroll;
    }

    // Get bodyScroll from Activity
    public static ObservableScrollView getBodyScroll(ImportCSVView activity){
        return activity.bodyScroll;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes the screen without saving anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Re-aligns the header widths on every focus change, for example after a dialog closes or a
     * paste redraws the table.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        syncColumnWidths();
    }



    /**
     * Attached views are detached before being re-added, because a view can have only one parent.
     * Only rows below previousStudentCount can hold children from the last layout; rows beyond it
     * were just created. Rows past a smaller new count are detached and not re-added.
     */
    public void layoutTable() {
        TableRow.LayoutParams trParams = new TableRow.LayoutParams();
        trParams.setMargins(2, 1, 2, 1);

        leftTable.removeAllViews();
        headerRow.removeAllViews();
        bodyTable.removeAllViews();

        headerLayout.removeAllViews();

        for (int i = 0; i < previousStudentCount; i++)
            rowLabelRows[i].removeAllViews();

        for (int i = 0; i < previousStudentCount; i++)
            bodyRows[i].removeAllViews();

        for (int i = 0; i < studentCount; i++) {

            rowLabelRows[i].addView(rowLabels[i], trParams);
            leftTable.addView(rowLabelRows[i], new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
        }

        for (int i = 0; i < columnCount; i++)
            headerRow.addView(headerCells[i], trParams);

        headerLayout.addView(headerRow);

        for (int i = 0; i < studentCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                // Null becomes an empty string here, which covers rows shorter than the first in
                // intent data. saveStudents later reads these values, so it relies on this step.
                if(data[i][j]==null)
                    data[i][j]="";
                cells[i][j].setText(data[i][j]);
                bodyRows[i].addView(cells[i][j], trParams);
            }
            bodyTable.addView(bodyRows[i],
                    new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Lists "unused" followed by each of the 18 labels not currently shown on any column,
     * including column j itself. The list is joined with commas and split back into the dialog
     * items. The chosen item becomes column j's header and turns it green.
     */
    public void showHeaderPicker(int j){
        String[] headers = new String[18];
        headers[0] = getString(R.string.firstName);
        headers[1] = getString(R.string.middleName);
        headers[2] = getString(R.string.lastName);
        headers[3] = getString(R.string.sex);
        headers[4] = getString(R.string.email);
        headers[5] = getString(R.string.id);
        headers[6] = getString(R.string.strand);
        headers[7] = getString(R.string.effort);
        headers[8] = customTitles[0];
        headers[9] = customTitles[1];
        headers[10] = getString(R.string.address1);
        headers[11] = getString(R.string.address2);
        headers[12] = getString(R.string.city);
        headers[13] = getString(R.string.cityState);
        headers[14] = getString(R.string.homePhone);
        headers[15] = getString(R.string.cellPhone);
        headers[16] = getString(R.string.workPhone);
        headers[17] = getString(R.string.emergencyPhone);

        // offer only the headers not yet used by another column
        String allHeaders = getString(R.string.unused) + ",";

        for(int i=0; i<18; i++)
        {
            boolean headerUsed = false;

            for(int k=0; k<columnCount; k++)
            {
                if(headerCells[k].getText().toString().equals(headers[i]))
                    headerUsed = true;

            }
            if(!headerUsed)
                allHeaders += headers[i] +",";

        }
        final String[] items = allHeaders.split(",");

        // A final copy is needed for use inside the anonymous click listener.
        final int h = j;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.mapHeader));

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                headerCells[h].setText(items[item]);
                headerCells[h].setBackgroundColor(Color.rgb(197, 226, 109));
            }
        });

        builder.show();



    }

    /**
     * Offers "whole roster" plus one entry per visible class (10 by default). Above 200 rows, only
     * the whole-roster entry is offered. Class names are read from the "cn" key for year*100 +
     * marking period, so year 3, period 2 reads "cn302".
     */
    public void showPeriodPicker() {


        final int visibleClasses = prefs.getInt("visibleClasses", 10);
        String[] items;

        if(studentCount>200)
        {
            items = new String [1];
            items[0] = getString(R.string.whole_roster);
        }
        else {
            items = new String[visibleClasses + 1];
            items[0] = getString(R.string.whole_roster);

            int currentDB = currentYear * 100 + currentMarkingPeriod;
            String[] periodNames = prefs.getString("cn" + currentDB, " ,,,,,,,,,,,,,,,,,,, ").split(",");
            for (int i = 0; i < visibleClasses; i++) {
                // Name i+1 labels class i. A missing or empty name falls back to "Period" and the
                // number, and "*!" in a stored name is shown as a comma.
                if (periodNames.length > i + 1)
                    if (periodNames[i + 1].equals(""))
                        items[i + 1] = getString(R.string.period) + " " + (i + 1);
                    else {
                        items[i + 1] = periodNames[i + 1].replace("*!", ",");
                    }
                else
                    items[i + 1] = getString(R.string.period) + " " + (i + 1);
            }
        }

        // Reset on each opening, so a whole-roster choice from an earlier dialog does not carry
        // over.
        noPeriodSelected = false;


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.chooseClass));

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Dialog item 0 is the whole roster, giving -1. In that case the stored
                // currentPeriod is left unchanged, and only the year list is updated.
                currentPeriod = item - 1;

                if (currentPeriod >= 0)
                    prefsEditor.putInt("currentPeriod", currentPeriod);
                else // first option
                    noPeriodSelected = true;

                saveStudents();

                // When launched from another app, this screen closes and starts this package's own
                // launch activity. Otherwise it just closes.
                if(fromAnotherApp)
                {
                    finish();
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.apps.ips.teacheraidepro3");
                    startActivity(launchIntent);
                }
                else
                    finish();
            }
        });
        builder.show();
    }

    /**
     * Copies each column's width from the first body row to its header cell. The 250 ms delay
     * gives the table time to measure, since widths read before layout are zero.
     */
    public void syncColumnWidths() {
        // Runs after a short delay so that the table has been laid out
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for(int j=0; j< columnCount; j++) {
                    headerCells[j].setWidth(cells[0][j].getWidth());
                }
            }
        }, 250);
    }

    /**
     * A one-button alert whose OK button only closes it.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    /**
     * Explains that the clipboard is empty. One button opens the help video, and OK only closes
     * the dialog.
     */
    public void showNoClipboardDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.error))
                .setMessage(getString(R.string.noClipboardText))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.youtube), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=5hxUxRIqRrU"));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });



        AlertDialog alert = builder.create();

        alert.show();

    }

    /**
     * For each row with a key, it either merges the values into the stored year record or creates
     * a new one, appending the key to the year list. When a class was chosen, it also adds the
     * student to that roster with attendance and assignment rows sized to the class.
     */
    public void saveStudents(){
        // get the year's student list and the class roster
        String students = prefs.getString("allStudentsList" + currentYear, " , ");
        String[] allStudents = students.split(",");
        // The year list is a blank field, then first name, last name and id triples, then a blank
        // field, so the student count is (fields - 2) / 3. For example, " ,Ann,Lee,, " splits into
        // 5 fields and gives 1.
        int yearRoster = (allStudents.length - 2) / 3;
        // Trimming drops the outer blanks so new triples append right after the last comma. For
        // example, " , " becomes ",", then adding Ann, Lee and 7 gives ",Ann,Lee,7,", which is
        // stored as " ,Ann,Lee,7, ".
        students = students.trim();
        boolean inYear;

        // The class key packs year, marking period and period, so year 3, period 2, class 4 gives
        // 30204.
        int currentDb = currentYear * 10000 + currentMarkingPeriod * 100 + currentPeriod;
        String classRoster = prefs.getString("classStudentNames" + currentDb, " , ");
        String [] classRosterList = classRoster.split(",");
        // Class roster entries are quadruples of first, last, id and status between the two
        // blank fields, hence (fields - 2) / 4.
        int classSize = (classRosterList.length - 2) / 4;
        classRoster = classRoster.trim();

        String TAG = "TAPro33";
        for(int location =0; location <studentCount ; location ++) {

            String s1;
            // Commas are removed from the key parts because records and lists are comma-separated.
            if (columnMapped[0])
                s1 =  data[location][columnIndex[0]].replace(",", "").trim();
            else
                s1 = "";

            String s2;
            if (columnMapped[2])
                s2 = data[location][columnIndex[2]].replace(",", "").trim();
            else
                s2 = "";

            String s3;
            if (columnMapped[5])
                s3 = data[location][columnIndex[5]].replace(",", "").trim();
            else
                s3 = "";

            // The record key is the trimmed first name, last name and id run together. A row needs
            // at least one of them; rows with all three empty are skipped entirely.
            String uniqueID = s1+s2+s3;
            if (!uniqueID.equals("")) {

                // The trailing comma makes the containment test match whole triples, so
                // "Ann,Lee,7," does not match inside "Ann,Lee,71,".
                String nameOnly = s1 + "," + s2 + "," + s3 + ",";

                // Membership is a substring test for ",first,last,id," within the year list, so
                // a name that ends another name (Ann in JoAnn) doesn't match.
                inYear = students.contains("," + nameOnly);

                if (columnMapped[3])
                {
                    gender =  data[location][columnIndex[3]].replace(",", "").trim();
                    // Only exactly "M" or "F" is kept; other values such as "m" or "Male" become
                    // blank.
                    if(!gender.equals("M")&& !gender.equals("F"))
                        gender="";
                }
                else
                    gender = "";

                if (columnMapped[4])
                    studentField4 = data[location][columnIndex[4]].replace(",", "").trim();
                else
                    studentField4 = "";

                // Unlike s3, the id's commas are replaced by "!*" here, not dropped.
                if (columnMapped[5])
                    studentField5 = data[location][columnIndex[5]].replace(",", "!*").trim();
                else
                    studentField5 = "";

                if (columnMapped[6])
                    studentField6 = data[location][columnIndex[6]].replace(",", "").trim();
                else
                    studentField6 = "";

                if (columnMapped[7])
                    studentField7 = data[location][columnIndex[7]].replace(",", "").trim();
                else
                    studentField7 = "";

                if (columnMapped[8])
                    studentField8 = data[location][columnIndex[8]].replace(",", "").trim();
                else
                    studentField8 = "";

                if (columnMapped[9])
                    studentField9 = data[location][columnIndex[9]].replace(",", "").trim();
                else
                    studentField9 = "";

                if (columnMapped[10])
                    studentField10 = data[location][columnIndex[10]].replace(",", "").trim();
                else
                    studentField10 = "";

                if (columnMapped[11])
                    studentField11 = data[location][columnIndex[11]].replace(",", "").trim();
                else
                    studentField11 = "";

                if (columnMapped[12])
                    studentField12 = data[location][columnIndex[12]].replace(",", "").trim();
                else
                    studentField12 = "";

                if (columnMapped[13])
                    studentField13 = data[location][columnIndex[13]].replace(",", "").trim();
                else
                    studentField13 = "";

                if (columnMapped[14]) {
                    Log.e(TAG,""+columnIndex[14]);
                    studentField14 = data[location][columnIndex[14]].replace(",", "").trim();
                }
                else
                    studentField14 = "";

                if (columnMapped[15])
                    studentField15 = data[location][columnIndex[15]].replace(",", "").trim();
                else
                    studentField15 = "";

                if (columnMapped[16])
                    studentField16 = data[location][columnIndex[16]].replace(",", "").trim();
                else
                    studentField16 = "";

                if (columnMapped[17])
                    studentField17 = data[location][columnIndex[17]].replace(",", "").trim();
                else
                    studentField17= "";


                // Record slots, as the other screens read them: 0 blank, 1 first name, 2 last name,
                // 3 id, 6 sex, 7 cell phone, 8 email, 9 address, 27 and 28 the custom titles. The
                // other slots (the parents at 15 to 24 among them) are never imported and are
                // copied as stored.
                if (inYear) {
                    // merge imported values into the stored record, keeping stored values where the import is empty
                    String defaultStudentInfo = " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ";

                    // The stored record is found by year plus the key. A missing record falls back
                    // to the default template, so the fixed indexes below read template fields.
                    String allInfo = prefs.getString("year" + currentYear + uniqueID, defaultStudentInfo);

                    String [] allFields = allInfo.split(",");
                    String newStudentData = " ,";
                    newStudentData += s1 + ",";
                    newStudentData += s2 + ",";
                    newStudentData += s3 + ",";
                    newStudentData += allFields[4] + ",";
                    newStudentData += allFields[5] + ",";

                    if (!gender.equals(""))
                        newStudentData += gender + ",";
                    else
                        newStudentData += allFields[6] + ",";

                    if (!studentField15.equals(""))
                        newStudentData += studentField15 + ",";
                    else
                        newStudentData += allFields[7] + ",";

                    if (!studentField4.equals(""))
                        newStudentData += studentField4 + ",";
                    else
                        newStudentData += allFields[8] + ",";

                    if (!studentField10.equals(""))
                        newStudentData += studentField10 + ",";
                    else
                        newStudentData += allFields[9] + ",";

                    newStudentData += allFields[10] + ",";

                    newStudentData += allFields[11] + ",";
                    newStudentData += allFields[12] + ",";

                    newStudentData += allFields[13] + ",";
                    newStudentData += allFields[14] + ",";

                    newStudentData += allFields[15] + ",";
                    newStudentData += allFields[16] + ",";
                    newStudentData += allFields[17] + ",";
                    newStudentData += allFields[18] + ",";

                    newStudentData += allFields[19] + ",";
                    newStudentData += allFields[20] + ",";

                    newStudentData += allFields[21] + ",";
                    newStudentData += allFields[22] + ",";
                    newStudentData += allFields[23] + ",";
                    newStudentData += allFields[24] + ",";

                    newStudentData += allFields[25] + ",";
                    newStudentData += allFields[26] + ",";

                    // The last slots are guarded by length checks, so a stored record with fewer
                    // fields gets an empty slot, not an out-of-range read.
                    if (!studentField8.equals(""))
                        newStudentData += studentField8 + ",";
                    else if (allFields.length > 28)
                        newStudentData += allFields[27] + ",";
                    else
                        newStudentData += ",";

                    if (!studentField9.equals(""))
                        newStudentData += studentField9 + ",";
                    else if (allFields.length > 29)
                        newStudentData += allFields[28] + ", ";
                    else
                        newStudentData += ",";

                    if (allFields.length > 30)
                        newStudentData += allFields[29] + ", ";
                    else
                        newStudentData += ", ";


                    // put new student data into database
                    prefsEditor.putString("year" + currentYear + uniqueID, newStudentData);
                }
                else {
                    // New students are added only while the year list holds fewer than 1999. Each
                    // new record starts from fixed defaults with the imported key, sex, cell
                    // phone, email, first address line and custom fields in their slots.
                    if (yearRoster < 1999)// create a new student while the year roster has room
                    {
                        String newStudentData = " ,";
                        newStudentData += s1 + ",";
                        newStudentData += s2 + ",";
                        newStudentData += s3 + ",";
                        newStudentData += ",";
                        newStudentData += "0,";
                        newStudentData += gender + ",";
                        newStudentData += studentField15 + ",";
                        newStudentData += studentField4 + ",";
                        newStudentData += studentField10 + ",";
                        newStudentData += ",";
                        newStudentData += "available,";
                        newStudentData += ",";
                        newStudentData += ",";
                        newStudentData += ",";
                        newStudentData += ",";
                        newStudentData += ",";
                        newStudentData += ",";
                        newStudentData += ",";
                        newStudentData += "0,";
                        newStudentData += "Email,";
                        newStudentData += ",";
                        newStudentData += ",";
                        newStudentData += ",";
                        newStudentData += ",";
                        newStudentData += "0,";
                        newStudentData += "Email,";
                        newStudentData += studentField8 + ",";
                        newStudentData += studentField9 + ",, ";

                        // put new student data into database
                        prefsEditor.putString("year" + currentYear + uniqueID, newStudentData);
                        // The triple is appended to the in-memory list as well, so a later
                        // duplicate row in the same import is found by the year-list test and
                        // merged instead of added twice.
                        students += s1 + ",";
                        students += s2 + ",";
                        students += s3 + ",";
                        yearRoster++;

                    }
                }
                if (!noPeriodSelected )// skip the class roster when no period was chosen
                {
                    // The same ",first,last,id," test is run against the class roster. A student
                    // already in the class is left alone, and one is added only while the class
                    // has fewer than 400 students.
                    if (!classRoster.contains("," + nameOnly)) {
                        if (classSize < maxStudents) // add the student to the class while it has room
                        {
                            classRoster += s1 + ",";
                            classRoster += s2 + ",";
                            classRoster += s3 + ",";
                            classRoster += "active,";

                            // New members get one entry per existing date and assignment, with
                            // each list's count taken as its fields minus the two blanks. For
                            // example, dates " ,a,b, " split into 4 fields, giving 2 and a mark
                            // row of " ,E,E, ".
                            String[] dates = prefs.getString("date" + currentDb, " , ").split(",");
                            String[] titles = prefs.getString("title" + currentDb, " , ").split(",");
                            int markNumber = dates.length-2;
                            int assignmentNumber = titles.length-2;

                            String markRow = " ,";
                            String attRoster = " ,";
                            for(int k=0; k<markNumber; k++)
                            {
                                markRow += "E,";
                                attRoster += ",";
                            }
                            markRow += " ";
                            attRoster += " ";

                            String assignRow = " ,";
                            String assignCom = " ,";

                            for(int k=0; k<assignmentNumber; k++)
                            {
                                assignRow += "EXEMPT,";
                                assignCom +=  ",";
                            }
                            assignRow += " ";
                            assignCom +=  " ";

                            prefsEditor.putString("attendance" + currentDb + uniqueID, markRow);
                            prefsEditor.putString("attendanceCom" + currentDb + uniqueID, attRoster);

                            prefsEditor.putString("as" + currentDb + uniqueID, assignRow);
                            prefsEditor.putString("assignmentCom" + currentDb + uniqueID, assignCom);
                            classSize++;
                        }
                    }
                }

            }

            // These writes sit inside the row loop, so the year list and class roster are
            // rewritten and committed after each row, with the outer blanks put back.
            prefsEditor.putString("allStudentsList" + currentYear, " " + students + " ");
            if (!noPeriodSelected)
                prefsEditor.putString("classStudentNames" + currentDb, " " + classRoster + " ");

            prefsEditor.commit();
        }
    }
}
