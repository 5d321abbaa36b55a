package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import app.backup.GradeCalculator;
import app.backup.SeatingChartRenderer;
import com.google.android.material.button.MaterialButtonToggleGroup;
import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class ProgressReport extends AppCompatActivity {

    public int                  maxEntries = 200;
    
    public TextView[]          dateViews = new TextView[200];
    public TextView[]          nameViews = new TextView[200];
    public TextView[]          badgeViews = new TextView[200];      // Category badge
    public TextView[]          dateLabels = new TextView[200];
    public LinearLayout[]      barLayouts = new LinearLayout[200];
    public LinearLayout headerLayout;
    
    public TextView classNameView;
    public TextView studentNameView;
    public TextView summaryView2;
    
    public MaterialButtonToggleGroup assignmentToggleGroup;
    
    public Calendar            calendar;
    
    // ─── Data arrays ───────────────────────────────────────────────────────────
    public String[]            firstNames = new String[200];
    public String[]            lastNames = new String[200];
    public String[]            middleNames = new String[200];
    public String[]            noteDates = new String[200];
    
    public Long[]              entryDates = new Long[200];
    public Long[]              assignmentDueDates = new Long[200];
    public int[]               assignmentPoints = new int[200];
    public String[]            assignmentCategories2 = new String[200];
    public String[]            assignmentCategories3 = new String[200];
    public String[]            attendanceStatuses = new String[200];
    public String[]            assignmentDescriptions = new String[200];
    public String[]            assignmentComments = new String[200]; // Parallel: comments per assignment
    public TextView[]          commentViews = new TextView[200];        // Comment label per assignment row
    public String[]            advisorEmail = new String[200];
    public String[]            classNames = new String[200];
    public String[]            noteTexts = new String[200];
    public String[]            labelTexts = new String[200];
    public String[]            valueTexts = new String[200];
    public String[]            selectedClassNames = new String[20];
    public String[]            optionLabels = new String[10];
    public long[]              timestamps = new long[200];
    public int[]               colorIndexes = new int[200];

    public LinearLayout[]      assignmentRows = new LinearLayout[200];
    public SharedPreferences   prefs;
    
    public boolean[]           categoryEnabled2 = new boolean[12];
    public int[]               categoryColors = new int[12];
    public int[]               bandMin = new int[5];
    public String[]            categoryNames2 = new String[5];
    public int[]               legendColors = new int[5];
    public String[]            legendLabels = new String[5];
    public int[]               bandCounts = new int[4];

    // ─── Classes in the report ─────────────────────────────────────────────────
    public int classCount = 0;
    public int[] classIndexes = new int[20];

    // ─── Categories ────────────────────────────────────────────────────────────
    public int categoryCount = 0;
    public String[] categoryTitles = new String[50];
    public String[] categoryWeightTexts = new String[50];
    public double[] categoryPoints = new double[50];
    public String[] categoryMaxLabels = new String[50];
    public double[] categoryMaxPoints = new double[50];
    
    public String decimalSeparator;
    public String dateRange;
    public String pageHtml;
    public String dateTarget = "";
    public long rangeStart = 0L;
    public long rangeEnd = 0L;

    // ─── Class settings ────────────────────────────────────────────────────────
    public int classId2;
    public int studentCount;
    public int studentCount2;
    public int assignmentCount;
    public int currentStudent;
    public int currentRow;
    public int rowCount = 0;
    public int displayMode;
    public boolean hideTotals;
    public boolean categoryGradingEnabled;
    public boolean gradeScaleEnabled;
    public boolean hideScores;
    public boolean detailsShown;
    public boolean commentsShown;
    
    // ─── Dimensions ────────────────────────────────────────────────────────────

    public float density;
    public int screenWidth;
    public int contentWidth;
    public int availableHeight;
    public int columnCount2;
    public int basePadding;
    public int gradeCountA;
    
    public boolean initialized = false;
    
    public LinearLayout contentLayout;
    public LinearLayout chartLayout;
    public LinearLayout legendLayout;
    
    public TextView summaryView;


    // =══════════════════════════════════════════
    // =  Section: Scroll Fade Listener           
    // =══════════════════════════════════════════
    // Parallax scroll listener for the progress report's scroll container.
    // Slides the chart translation at half scroll speed and fades chart alpha
    // as the user scrolls.
    public class ScrollFadeListener implements ViewTreeObserver.OnScrollChangedListener {
        /**
         * The range is fixed when the listener is created, so density must already be set. For
         * example, at density 2 the range is 300 px; a scroll of 150 moves the chart 75 px and
         * sets alpha to 0.5.
         */
        public int scrollRange = (int)(density * 150.0F);
        
        @Override
        public void onScrollChanged() {
            // Get the current scroll position
            int scrollY = scrollView.getScrollY();
            
            // Calculate the distance to translate (half the scroll distance)
            int translationY = Math.min(Math.max(scrollY, 0), scrollRange) / 2;
            
            // Apply the translation to the LinearLayout
            chartLayout.setTranslationY(translationY);
            
            // Change opacity based on scroll position
            float scrollProgress = (float) Math.min(Math.max(scrollY, 0), scrollRange) / scrollRange;
            // Alpha reaches 0 at the end of the range and stays there. Negative scroll positions,
            // such as overscroll, are clamped to 0.
            chartLayout.setAlpha(1.0f - scrollProgress);
        }
    }


    // ─── Settings loaders ──────────────────────────────────────────────────────
    
    // loadGradeSettings: Loads standard names, values, grade range colors and thresholds from SharedPreferences
    public void loadGradeSettings() {
        // hideTotals is the per-class standards flag. It is also loaded in loadClassData, so
        // either loader leaves it current.
        hideTotals            = prefs.getBoolean("standardEnabled" + classId2, false);
        
        // The fallback uses the same " ,a,b, " layout as every stored list here. The blank first
        // and last entries keep split from dropping empty items, and the real values start at
        // index 1.
        String defaultColors = " ," + ContextCompat.getColor(this, 2131099665) + "," + ContextCompat.getColor(this, 2131099666) + "," + ContextCompat.getColor(this, 2131099667) + "," + ContextCompat.getColor(this, 2131099668) + "," + ContextCompat.getColor(this, 2131099669) + ", ";
        String gradeRangeColors = prefs.getString("gradeRangeColors", defaultColors);
        
        // Load the standard values from settings
        String customScale = prefs.getString("standardValues", getString(2131887211));
        // Each standard takes three entries: name, label and value. Five standards need at least
        // 16 split entries. Standard i reads indices 3i+1 to 3i+3; for example, standard 0 uses 1,
        // 2 and 3.
        String[] selectedList = customScale.split(",");
        
        // Each standard is stored as three values: name, label and numeric value
        for (int i = 0; i < 5; i++) {
            categoryNames2[i] = selectedList[(i * 3) + 1];
            legendLabels[i] = selectedList[(i * 3) + 2];
            // A value that is not numeric becomes 0. That standard then shares its bar height and
            // color match with any other standard worth 0.
            try { bandMin[i] = Integer.parseInt(selectedList[(i * 3) + 3]); }
            catch (NumberFormatException e) { bandMin[i] = 0; }
        }
        
        // Parse the grade range colors
        String[] rangedColors = gradeRangeColors.split(",");
        // Each color entry must parse as an integer. Unlike bandMin and bandCounts, no fallback is
        // applied here.
        for (int i = 0; i < 5; i++) { legendColors[i] = Integer.parseInt(rangedColors[i+1]); }
        
        // Load the range thresholds used to pick the grade range colors
        String rangeValue = prefs.getString("gradeRangeValues", " ,85,75,60,50, ");
        // The thresholds must run from high to low, because drawGradeBars tests them in order with
        // >=. With the defaults 85,75,60,50, a score of 80 takes the second color and 40 takes the
        // fifth.
        String[] rangeList = rangeValue.split(",");
        
        for (int i = 0; i < 4; i++) {
            try {
                bandCounts[i] = Integer.parseInt(rangeList[i+1]);
            } catch (NumberFormatException e) { bandCounts[i] = 0; }
        }
    }
    
    
    // ─── Data loaders ─────────────────────────────────────────────────────────

    // loadStudentNames: Reads the class's student list from prefs, four values per student
    public void loadStudentNames() {
        // Each student takes four entries. The blank ends add two, so the count is (length - 2) /
        // 4. For example, " ,A,B,C,D, " splits into 6 entries, which is one student. The default "
        // , " gives 0.
        String nameStr = prefs.getString("classStudentNames" + classId2, " , ");
        String[] nameList = nameStr.split(",");
        studentCount2 = (nameList.length - 2) / 4;
        
        for (int i = 0; i < studentCount2; i++) {
            firstNames[i] = nameList[(i * 4) + 1];
            lastNames[i] = nameList[(i * 4) + 2];
            middleNames[i] = nameList[(i * 4) + 3];
            noteDates[i] = nameList[(i * 4) + 4];
        }
    }

    // loadClassData: Loads dates, class settings, grade scale flag and assignments from SharedPreferences
    public void loadClassData() {
        // Entries in this list are timestamps. Their count sets studentCount as length - 2, so an
        // empty list " , " gives 0.
        String itemDate = prefs.getString("date" + classId2, " , ");
        String[] datesList = itemDate.split(",");
        
        studentCount = datesList.length - 2;
        
        // Parse the stored timestamps into milliseconds
        for (int i = 0; i < studentCount; i++) {
            // A value containing "." is read as seconds and cut to whole milliseconds. For
            // example, "1.5" becomes 1500 and "1.0005" becomes 1000. A value without "." is taken
            // as milliseconds as is.
            if (datesList[i+1].contains(".")) { // Decimal values are in seconds, convert to milliseconds
                double dateSeconds = Double.parseDouble(datesList[i+1]);
                double dateRaw = dateSeconds * 1000;
                long dueDateFixed = (long)dateRaw;
                entryDates[i] = dueDateFixed;
            } else {
                long rawTImestamp = Long.parseLong(datesList[i+1]);
                entryDates[i] = rawTImestamp;
            }
        }
        
        hideTotals = prefs.getBoolean("standardEnabled" + classId2, false);
        categoryGradingEnabled = prefs.getBoolean("categoryEnabled" + classId2, false);
        hideScores = prefs.getBoolean("weightingEnabled" + classId2, false);
        
        // The default grade scale depends on the locale
        String currentLocale = Locale.getDefault().toString();
        
        // This fallback applies only when the class has no stored scale. Index 1 always holds the
        // on/off flag, and the grade names and cutoffs follow it.
        String defaultScale = " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, "; // Default to English (standard US scale)
        if (currentLocale.equals("es_ES")) { defaultScale = " ,false,Sobresaliente,90,Notable,70,Bien,60,Suficience,50,Insuficiente, ";}
        if (currentLocale.equals("es_MX")) { defaultScale = " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50,Reprobado,0, ";}
        if (currentLocale.equals("pt_BR")) { defaultScale = " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30,Deficiente,0, "; }
        
        String gradeScale = prefs.getString("gradeScale" + classId2, defaultScale);
        String[] scaleValues = gradeScale.split(",");
        // Any text other than exactly "true" turns the scale off.
        if (scaleValues[1].equals("true")) { gradeScaleEnabled = true; }
        else { gradeScaleEnabled = false; }
        
        // Load the assignment titles, dates, points and categories
        String assTitles = prefs.getString("title" + classId2, " , ");
        String assDates = prefs.getString("Adate" + classId2, " , ");
        String assPoints = prefs.getString("mxp" + classId2, " , ");
        String assCats = prefs.getString("Acat" + classId2, " , ");
        
        String[] titleList = assTitles.split(",");
        String[] dateList = assDates.split(",");
        String[] pointList = assPoints.split(",");
        String[] catList = assCats.split(",");
        
        // The count comes from the title list alone. The date, points and category lists must have
        // at least as many entries.
        assignmentCount = titleList.length - 2;
        
        // Store each assignment's properties into seperate arrays
        for (int i = 0; i < assignmentCount; i++) {
            assignmentCategories2[i] = titleList[i+1];
            // Points are parsed as a decimal and then cut to an int. For example, "9.7" becomes 9,
            // and text that is not numeric becomes 0.
            try { assignmentPoints[i] = (int) Double.parseDouble(pointList[i+1].trim()); }
            catch (NumberFormatException e) { assignmentPoints[i] = 0; }
            
            if (dateList[i+1].contains(".")) { // Decimal values are in seconds, convert to milliseconds
                double dateSeconds = Double.parseDouble(dateList[i+1]);
                double dateRaw = dateSeconds * 1000;
                long dueDateFixed = (long)dateRaw;
                assignmentDueDates[i] = dueDateFixed;
            } else {
                long rawTImestamp = Long.parseLong(dateList[i+1]);
                assignmentDueDates[i] = rawTImestamp;
            }

            assignmentCategories3[i] = catList[i+1];
        }
        
        // The sort runs last so it sees the arrays filled above. Which sort runs depends on the
        // toggle button with id 1.
        if (assignmentToggleGroup.getCheckedButtonId() == 1) { sortByTimestamp(); }
        else { sortStudents(); }
    }
    
    
    // ─── PDF / Export ──────────────────────────────────────────────────────────
    
    // exportPdf: Builds the report of every class for the current student and renders it to PDF via a hidden WebView
    public void exportPdf(String shareFilePath) {
        // Format for PDF saves
        String firstName = firstNames[currentStudent].replaceAll("[\\\\/?:\"*><|]", "-");
        // Characters that are not allowed in file names become "-". For example, "A/B" becomes
        // "A-B" in the PDF name.
        String lastName = lastNames[currentStudent].replaceAll("[\\\\/?:\"*><|]", "-");
        String middleName = middleNames[currentStudent].replaceAll("[\\\\/?:\"*><|]", "-");
        String nameAddition = firstName + "_" + lastName + "_" + middleName;
        
        // Remove existing PDF of the same name
        File pdfFile = new File(getExternalFilesDir(null) + "/PDF" + "/ProgressReports/" + nameAddition + "_All_Classes_Progress_Report.pdf");
        // The old file is removed first so the new export takes its name.
        if (pdfFile.exists()) { pdfFile.delete(); }
        
        // Save the page that must be printed
        String pageContent = "";
        
        for (int i = 0; i < classCount; i++) {
            // buildHtmlReport writes its result into pageHtml. Clearing it first makes each
            // class's page start empty.
            pageHtml = "";
            buildHtmlReport(firstNames[currentStudent], lastNames[currentStudent], middleNames[currentStudent], classIndexes[i]);
            // A page break goes before every class page except the first, so each class prints on
            // its own sheet.
            if (!pageContent.equals("")) { pageContent += "<P style=\"page-break-before: always\">"; }
            pageContent += pageHtml;
        }
        
        // size of the LinearLayout containing the webView
        LinearLayout linearLayout = new LinearLayout(this); // the structure that is holding the webView
        // The WebView is never attached to a window, so it is given a fixed size and laid out by
        // hand. Without this it would have no size to render the page at.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams( 1000, 500);
        linearLayout.setLayoutParams(linearLayoutParams);
        
        // make webView
        WebView myWebView = new WebView(this);
        linearLayout.addView(myWebView);
        
        // load HTML content into the webView
        myWebView.layout(0, 0, 1000, 500);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.setInitialScale(100);
        myWebView.loadDataWithBaseURL(null, pageContent, "text/HTML", "UTF-8", null);
        
        // Hand the page to the client that writes the PDF file
        myWebView.setWebViewClient(new ClassReportClient(ProgressReport.this, myWebView, nameAddition, pdfFile, shareFilePath));
    }


    // =══════════════════════════════════════════
    // =  Section: Bar Chart Rendering            
    // =══════════════════════════════════════════
    // Builds a vertical bar chart (chartLayout) showing the selected student's
    // score on each assignment in the date range. Bar heights are percentages;
    // bar colors come from the standard values or the grade range thresholds.
    public void drawGradeBars() {
        // Proportions
        int maxBarWidth = (int)(30 * density);
        int maxBarHeight = (int)(120 * density);
        int topPadding = 0;
        
        // Clearing the chart also detaches legendLayout. That lets it be added again at the end,
        // because a view that already has a parent cannot be added twice.
        chartLayout.removeAllViews();
        
        // Count the assignments within the date range
        int availableBarCount = 0;
        int[] scoreMap;
        // Bars are counted in display order through colorIndexes. The filter here must match the
        // one in the loop below, or scoreMap would be the wrong size.
        for (int i = 0; i < assignmentCount; i++) { if (dateRange.equals("All") || (assignmentDueDates[colorIndexes[i]] >= rangeStart && assignmentDueDates[colorIndexes[i]] <= rangeEnd)) {
            availableBarCount += 1;
        } }
        
        // If there is at least one score to reflect on the bar chart, format the bars
        if (availableBarCount > 0) {
            chartLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            
            int activeBarCount = 0;
            scoreMap = new int[availableBarCount];
        
            // Iterate through all available bars, storing the percentage used to calculate bar height
            for (int i = 0; i < assignmentCount; i++) {
                if (dateRange.equals("All") || (assignmentDueDates[colorIndexes[i]] >= rangeStart && assignmentDueDates[colorIndexes[i]] <= rangeEnd)) {
                    // If the score is empty or "exempt", add 0 to the map
                    if (attendanceStatuses[colorIndexes[i]].equals("") || (attendanceStatuses[colorIndexes[i]].equals("EXEMPT"))) { scoreMap[activeBarCount] = 0; }
                    // Missing or absent scores get a bar of 5
                    else if (attendanceStatuses[colorIndexes[i]].equals("MISSING") || (attendanceStatuses[colorIndexes[i]].equals("ABSENT"))) { scoreMap[activeBarCount] = 5; }
                    // In standards mode, use the value of the matching standard
                    else if (hideTotals) { for (int s = 0; s < 5; s++) {
                        // A standard is stored as "S1" to "S5". A value that matches none of them
                        // leaves the bar at 0.
                        if (attendanceStatuses[colorIndexes[i]].equals("S" + (s + 1))) { scoreMap[activeBarCount] = bandMin[s]; }
                    } }
                    // If the total is a numerical value, set the height of the bar to the percentage
                    else {
                        GradeCalculator gradeCalc = new GradeCalculator();
                        // Other scores become a percentage of the assignment's points, cut to an
                        // int.
                        scoreMap[activeBarCount] = (int)gradeCalc.getScoreValue(ProgressReport.this, attendanceStatuses[colorIndexes[i]], assignmentPoints[colorIndexes[i]], classId2);
                    }
                    activeBarCount += 1;
                }
            }
        
            int sidePadding = (int)(5 * density);
        
            /* Initialize the LinearLayout that dynamically contains each of the series of rectangles that make up each bar graph */
            LinearLayout chartHolder = new LinearLayout(this);
            int proposedBarWidth = maxBarWidth;
            int containerWidth = (contentWidth - (basePadding * 7));
            
            // Wide screens use half of the content width
            if (screenWidth > 900) {
                // On screens wider than 900 px the chart uses half the content width. Its height
                // is either fixed or taken from the space left on screen.
                containerWidth = (contentWidth / 2) - (basePadding * 9);
                if (gradeCountA > 650) { maxBarHeight = (int) (350 * density); }
                else { maxBarHeight = availableHeight - (int)(390 * density); }
            }
            
            int maxElementWidth = containerWidth;
            int gap_padding = sidePadding * activeBarCount *  2;
            // Each bar's share is the container width, minus the 40 dp label column and the side
            // padding of every bar. For example, at density 2 with a 600 px container and 10 bars:
            // (600 - 80 - 200) / 10 = 32 px.
            int elementWidth = (maxElementWidth - (int)(40 * density) - gap_padding) / activeBarCount;
            // When the bars would be narrower than 5 dp, side padding drops to 2 dp to give them
            // more room.
            if (elementWidth < (int) (5 * density)) {
                sidePadding = (int)(2 * density);
                gap_padding = sidePadding * activeBarCount *  2;
                elementWidth = (maxElementWidth - (int)(40 * density) - gap_padding) / activeBarCount;
            }
            // Bars are never wider than 30 dp, even when few bars leave extra space.
            if (elementWidth <= maxBarWidth) { proposedBarWidth = elementWidth; }
        
            chartHolder.setOrientation(LinearLayout.HORIZONTAL);
            chartHolder.setGravity(Gravity.START | Gravity.BOTTOM);
            chartHolder.setPadding(0, basePadding, 0, basePadding);
            chartHolder.setLayoutParams(new LinearLayout.LayoutParams(containerWidth, maxBarHeight + (basePadding*3)));
        
            /* Build vertical percentage reference labels (fixed width) */
            int labelWidth = (int)(40 * density);
        
            LinearLayout labelLayout = new LinearLayout(this); // the structure that is holding the scale of bar parts
            labelLayout.setOrientation(LinearLayout.VERTICAL);
            labelLayout.setGravity(Gravity.START);
            labelLayout.setPadding(0, 0, basePadding, 0);
            labelLayout.setLayoutParams(new LinearLayout.LayoutParams(labelWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        
            TextView yLabel0 = new TextView(this);
            yLabel0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            yLabel0.setGravity(Gravity.END | Gravity.BOTTOM);
            yLabel0.setText("0%");
            yLabel0.setHeight(maxBarHeight/3);
        
            TextView yLabel50 = new TextView(this);
            yLabel50.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            yLabel50.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            yLabel50.setText("50%");
            yLabel50.setHeight((maxBarHeight/3));
        
            TextView yLabel100 = new TextView(this);
            yLabel100.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            yLabel100.setGravity(Gravity.END | Gravity.TOP);
            yLabel100.setText("100%");
            // The 100% label gets the bottom padding of the bar containers added, so the labels
            // line up with the bar floor.
            yLabel100.setHeight((maxBarHeight/3) + basePadding);
        
            yLabel0.setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099762));
            yLabel50.setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099762));
            yLabel100.setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099762));
        
            // Labels are added from top to bottom, so 100% comes first.
            labelLayout.addView(yLabel100);
            labelLayout.addView(yLabel50);
            labelLayout.addView(yLabel0);
        
            chartHolder.addView(labelLayout);
        
            LinearLayout[] barContainers = new LinearLayout[activeBarCount];
            TextView[] tallBars = new TextView[activeBarCount];
        
        
            /* Build each bar (individual elements) */
            for (int i = 0; i < activeBarCount; i++) {
                barContainers[i] = new LinearLayout(this); // The individual bar element holder
            
                barContainers[i].setPadding(sidePadding, topPadding, sidePadding, basePadding);
                barContainers[i].setClipToPadding(false);
            
                tallBars[i] = new TextView(this); // The top bar
            
                // Height is a share of maxBarHeight. For example, at density 2, 75% of 240 px
                // gives 180 px. A score above 100 draws a bar taller than the chart area.
                tallBars[i].setHeight(scoreMap[i] * maxBarHeight / 100); // Bar height based on % height of the bar part
                tallBars[i].setWidth(proposedBarWidth);
                tallBars[i].setText(" ");
                tallBars[i].setElevation(5f);
            
                // In standards mode, color the bar by the matching standard value
                if (hideTotals) {
                    for (int t = 0; t < 5; t++) {
                        // The bar takes the color of the standard whose value matches its height.
                        // If two standards share a value, the later one wins. With no match, the
                        // bar gets no background.
                        if (scoreMap[i] == bandMin[t]) {
                            if (t == 0) { tallBars[i].setBackgroundColor(ContextCompat.getColor(ProgressReport.this, 2131099665)); }
                            if (t == 1) { tallBars[i].setBackgroundColor(ContextCompat.getColor(ProgressReport.this, 2131099666)); }
                            if (t == 2) { tallBars[i].setBackgroundColor(ContextCompat.getColor(ProgressReport.this, 2131099667)); }
                            if (t == 3) { tallBars[i].setBackgroundColor(ContextCompat.getColor(ProgressReport.this, 2131099668)); }
                            if (t == 4) { tallBars[i].setBackgroundColor(ContextCompat.getColor(ProgressReport.this, 2131099669)); }
                        }
                    } }
                // Otherwise color the bar by the grade range thresholds
                else if (scoreMap[i] >= bandCounts[0]) {
                    tallBars[i].setBackgroundColor(ContextCompat.getColor(ProgressReport.this, 2131099665));
                } else if (scoreMap[i] >= bandCounts[1]) {
                    tallBars[i].setBackgroundColor(ContextCompat.getColor(ProgressReport.this, 2131099666));
                } else if (scoreMap[i] >= bandCounts[2]) {
                    tallBars[i].setBackgroundColor(ContextCompat.getColor(ProgressReport.this, 2131099667));
                } else if (scoreMap[i] >= bandCounts[3]) {
                    tallBars[i].setBackgroundColor(ContextCompat.getColor(ProgressReport.this, 2131099668));
                } else {
                    tallBars[i].setBackgroundColor(ContextCompat.getColor(ProgressReport.this, 2131099669));
                }
            
                barContainers[i].addView(tallBars[i]);
                chartHolder.addView(barContainers[i]);
            }
        
        
            /* Add the populated container of bars to the chart */
            chartLayout.addView(chartHolder);
        
            /* After the main chart, add a horizontal axis (the baseline or “floor”) */
            LinearLayout axisLine = new LinearLayout(this);
            axisLine.setOrientation(LinearLayout.HORIZONTAL);
            axisLine.setBackgroundColor(ContextCompat.getColor(ProgressReport.this, 2131099738));
            // The axis line is 2 px tall at any density.
            axisLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
            chartLayout.addView(axisLine);
            chartLayout.addView(legendLayout);
        } else {
            // With no assignments in range, only the message is shown, and both layouts are
            // hidden.
            summaryView.setText(getString(2131886815));
            chartLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        }
    }

    // =══════════════════════════════════════════
    // =  Section: Category Summary View          
    // =══════════════════════════════════════════
    // Rebuilds contentLayout: a category summary card (when categories are used
    // outside standards mode) followed by one row per assignment in the date range.
    public void renderSummary() {
        // Date formatting
        SeatingChartRenderer renderer = new SeatingChartRenderer();

        // Populate the Progress Report
        contentLayout.removeAllViews();
        int activeItems = 0;

        // Count the assignments in the date range to decide whether to show the chart and list
        for (int i = 0; i < assignmentCount; i++) { if (dateRange.equals("All") || (assignmentDueDates[i] >= rangeStart && assignmentDueDates[i] <= rangeEnd)) {
            activeItems += 1;
        } }
        if (activeItems > 0) {
            chartLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            chartLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        }

        // If we're using categories, show the category summary card
        if (categoryGradingEnabled && !hideTotals) {
            // These run before the card is built. The loop below reads categoryCount and the
            // category arrays.
            loadValidPairs();
            loadGradeTotals();

            // Construct the container layout for the name and score labels
            LinearLayout categoryLayout2 = new LinearLayout(this);
            categoryLayout2.setGravity(Gravity.CENTER);
            categoryLayout2.setOrientation(LinearLayout.VERTICAL);
            categoryLayout2.setPadding(basePadding, basePadding, basePadding, basePadding);
            categoryLayout2.setBackgroundResource(2131231092);
            categoryLayout2.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099750), PorterDuff.Mode.MULTIPLY);
            categoryLayout2.setElevation(5f);

            // Construct the static category header
            TextView summaryLabel2 = new TextView(this);
            summaryLabel2.setTextSize(16);
            summaryLabel2.setGravity(Gravity.CENTER);
            summaryLabel2.setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099762));

            summaryLabel2.setText(getString(2131886273));
            summaryLabel2.setPadding(basePadding, basePadding, basePadding, basePadding);
            categoryLayout2.addView(summaryLabel2);

            // Set the various column widths of the layout
            int assignmentWidth = (int)(80 * density);
            int categoryWidth = (int)(160 * density);

            // Build each of the stored categories
            for (int i = 0; i < categoryCount; i++) {
                // Category weight when weighting is on, otherwise 1
                int sectionWeighting = 1;
                // With weighting on, a weight that is not numeric becomes 0. That category then
                // shows 0% and a score out of 0.
                if (hideScores) { try { sectionWeighting = Integer.parseInt(categoryWeightTexts[i]); } catch (NumberFormatException e) { sectionWeighting = 0; } }

                // The full category row
                LinearLayout categoryRow = new LinearLayout(this);
                categoryRow.setOrientation(LinearLayout.HORIZONTAL);
                categoryRow.setGravity(Gravity.CENTER);

                // The label with the category title and percentage (if we're using weighting)
                TextView categoryLabel = new TextView(this);
                categoryLabel.setTextSize(14);
                categoryLabel.setWidth(categoryWidth);
                categoryLabel.setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099762));
                if (hideScores) { categoryLabel.setText(categoryTitles[i] + " (" + sectionWeighting + "%)"); }
                else { categoryLabel.setText(categoryTitles[i]); }
                categoryLabel.setPadding(basePadding*2, basePadding, basePadding, basePadding);
                categoryRow.addView(categoryLabel);

                // A maximum of -1 marks a category without scores: show N/A
                if (categoryMaxPoints[i] == -1) {
                    TextView naLabel = new TextView(this);
                    naLabel.setTextSize(14);
                    naLabel.setWidth(assignmentWidth);
                    naLabel.setPadding(basePadding*2, basePadding, basePadding, basePadding);
                    naLabel.setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099762));
                    naLabel.setText("N/A");

                    // Empty second column
                    TextView emptyLabel = new TextView(this);
                    emptyLabel.setTextSize(14);
                    emptyLabel.setWidth(assignmentWidth);
                    emptyLabel.setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099762));
                    emptyLabel.setText("");
                    emptyLabel.setPadding(basePadding, basePadding, basePadding, basePadding);

                    categoryRow.addView(naLabel);
                    categoryRow.addView(emptyLabel);
                }

                // Otherwise add the current score and maximum possibility
                else {
                    // Earned points over the weight or over the maximum points
                    TextView earnedLabel = new TextView(this);
                    earnedLabel.setTextSize(14);
                    earnedLabel.setWidth(assignmentWidth);
                    earnedLabel.setPadding(basePadding*2, basePadding, basePadding, basePadding);
                    earnedLabel.setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099762));
                    // With weighting, earned points are scaled to the weight. For example, 45 of
                    // 50 points at weight 20 shows 18/20. Without weighting the factor is 1, so
                    // the same score shows 45/50.
                    if (hideScores) { earnedLabel.setText(formatDecimal((categoryPoints[i] * sectionWeighting) / categoryMaxPoints[i]) + "/" + (sectionWeighting)); }
                    else { earnedLabel.setText(formatDecimal(categoryPoints[i] * sectionWeighting) + "/" + formatWhole((float) categoryMaxPoints[i])); }

                    // The stored label for the category
                    TextView possibleLabel = new TextView(this);
                    possibleLabel.setTextSize(14);
                    possibleLabel.setWidth(assignmentWidth);
                    possibleLabel.setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099762));
                    possibleLabel.setText(categoryMaxLabels[i]);
                    possibleLabel.setPadding(basePadding, basePadding, basePadding, basePadding);

                    categoryRow.addView(earnedLabel);
                    categoryRow.addView(possibleLabel);
                }
                categoryLayout2.addView(categoryRow);
            }
            contentLayout.addView(categoryLayout2);

            // Add a space between the previous category layout and the list of assignments
            TextView assignmentSpacer = new TextView(this);
            assignmentSpacer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            assignmentSpacer.setText(" ");
            contentLayout.addView(assignmentSpacer);
        }

        /* Only add the assignment if it is within the proper date range */
        for (int i = 0; i < assignmentCount; i++) { if (dateRange.equals("All") || (assignmentDueDates[colorIndexes[i]] >= rangeStart && assignmentDueDates[colorIndexes[i]] <= rangeEnd) ) {
            // Dating the assignment
            String monthText = renderer.getMonthName(ProgressReport.this, assignmentDueDates[colorIndexes[i]]);
            String dayText = renderer.getDayOfMonth(ProgressReport.this, assignmentDueDates[colorIndexes[i]]);
            dateViews[i].setText(monthText + " " + dayText);

            // Naming the subsection
            String fixedAbbreviation = assignmentCategories2[colorIndexes[i]].replace("*!", ",");
            nameViews[i].setText(fixedAbbreviation);

            // Show category badge if categories are enabled
            if (categoryGradingEnabled) {
                // An empty category and the category named by this string resource both show the
                // uncategorized badge.
                if (assignmentCategories3[colorIndexes[i]].equals("") || assignmentCategories3[colorIndexes[i]].equals(getString(2131887470))) {
                    badgeViews[i].setText(getString(2131886274));
                    badgeViews[i].setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099756));
                } else {
                    badgeViews[i].setText(assignmentCategories3[colorIndexes[i]]);
                    badgeViews[i].setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099763));
                }
            } else { badgeViews[i].setText(""); badgeViews[i].setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099763)); }

            // Populate the score view of the row
            refreshScoreView(i);

            // Populate the comment field: show actual comment or italic placeholder
            if (assignmentComments[colorIndexes[i]].equals("")) {
                commentViews[i].setText(getString(2131886100));
                // The row views are reused between renders, so the typeface is set on both
                // branches. Otherwise an italic placeholder would carry over to a real comment.
                commentViews[i].setTypeface(null, Typeface.ITALIC);
                commentViews[i].setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099761));
            } else {
                commentViews[i].setText(assignmentComments[colorIndexes[i]].replace("*!", ","));
                commentViews[i].setTypeface(null, Typeface.NORMAL);
                commentViews[i].setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099763));
            }

            // Add the filled assignment row followed by a spacer
            TextView assignmentSpacer2 = new TextView(this);
            assignmentSpacer2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            assignmentSpacer2.setText(" ");
            // The rows were detached by removeAllViews above, so they can be added again on each
            // render.
            contentLayout.addView(assignmentRows[i]);
            contentLayout.addView(assignmentSpacer2);
        } }
    }
    
    
    // ─── Row interaction ───────────────────────────────────────────────────────
    
    // showRowMenu: Shows a popup menu with three actions for an assignment row
    public void showRowMenu(View anchorView, int assignmentIndex) {
        PopupMenu popup2 = new PopupMenu(ProgressReport.this, anchorView);
        popup2.getMenu().add(0, 0, 0, getString(2131886279));
        popup2.getMenu().add(0, 1, 0, getString(2131886461));
        popup2.getMenu().add(0, 2, 0, getString(2131886396));
        popup2.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    // Pick a date for the row's note, starting from its stored timestamp if any
                    dateTarget = "notes";
                    currentRow = assignmentIndex;
                    // A timestamp of 0 means no stored date, so the picker opens at whatever date
                    // the calendar already holds.
                    if (timestamps[currentRow] != 0) { calendar.setTimeInMillis(timestamps[currentRow]); }
                    showDatePicker();
                }
                if (item.getItemId() == 1) {
                    showNoteDialog(false, assignmentIndex);
                }
                if (item.getItemId() == 2) {
                    removeEntry(assignmentIndex);
                }
                return true;
            }
        });
        popup2.show();
    }

}
