/*
 * Builds on-screen and PDF reports of students flagged by attendance, by grades or by improvement
 * notes, all read from the "UserDB" shared preferences. onCreate parses the saved criteria,
 * attendance symbols, advisors and period names, builds the three criteria panels, fills the three
 * row tables through the build...Rows methods and then draws through refreshReportView. The row
 * tables, their sorted copies and sectionTitles are shared state: the on-screen views read the
 * unsorted rows, while the advisor exports read the sorted rows and the section titles recorded by
 * the last advisor view. Criteria popups save the criteria string, rebuild that mode's rows and
 * redraw; the print item turns the current view into HTML, renders it offscreen and passes it to
 * PdfExporter before opening the file.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.navigation.NavigationBarView;

import app.backup.GradeCalculator;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;

/**
 * Every report table is a fixed array of maxRows rows by six string columns. A separate count
 * field says how many leading rows are valid, and each build method resets that count and
 * overwrites rows from index zero instead of clearing the array.
 */
public class AtRiskStudents extends AppCompatActivity {

    /**
     * Base spacing unit in pixels, set in onCreate to 5 dp times displayScale; the layouts below
     * use multiples of it.
     */
    public int padding;
    /**
     * The three criteria panels are built once in onCreate and moved in and out of chartPane by
     * refreshReportView; promoLayout is appended under the report in one access state.
     */
    public LinearLayout attendanceLayout, gradesLayout, notesLayout, promoLayout;

    /**
     * Opened in onCreate on the "UserDB" file; every student, attendance, assignment, note,
     * advisor and criteria string in this class is read from it, and prefs_editor writes the
     * criteria back.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefs_editor;
    public int prefs_mode = Context.MODE_PRIVATE;
    /**
     * screenWidth and screenHeight are raw pixels from the default display; screenDp is the width
     * divided by displayScale and selects layouts, name widths and padding.
     */
    public int screenWidth, screenHeight, screenDp;
    public float displayScale;
    /**
     * Both flags come from GlobalVar in onCreate. When both are false, rows are built for period
     * index 0 only, the views show that period only, exports gain a watermark div and promoLayout
     * is shown under the report.
     */
    public boolean isLimitedAccess;
    public boolean isTrialUser;
    /**
     * Comes from the intent extras; "ltablet" and "mtablet" leave rotation free, and "phone" gets
     * the smaller help text.
     */
    public String deviceType;
    /**
     * viewTypeGroup switches viewType between "class" (button id 1) and "advisor" (id 2);
     * reportModeGroup switches reportMode with ids 10, 20 and 30 on wide screens.
     */
    public MaterialButtonToggleGroup viewTypeGroup, reportModeGroup;
    /**
     * Row capacity of each of the six report tables.
     */
    public int maxRows = 500;
    /**
     * Number of valid entries in sectionTitles; each show...AdvisorView resets it to zero and
     * counts it up as it draws panes.
     */
    public int sectionCount;
    /**
     * Count of non-blank advisor names loaded into advisorNames by onCreate; only these leading
     * entries are read by the sort and the advisor views.
     */
    public int advisorCount;
    public String[] advisorNames = new String[30];
    public BottomNavigationView bottomNav;
    public Toolbar toolbar;
    /**
     * chartPane holds the active criteria panel, contentLayout holds the buttons and the scrolling
     * report, and rootLayout is the inflated root that receives the toolbar and those layouts.
     */
    public LinearLayout rootLayout, contentLayout, chartPane;
    /**
     * Overlay added on top of the content by showHelpOverlay; helpShown tells the help menu item
     * whether to add a new overlay or hide the current one.
     */
    public LinearLayout helpOverlay;
    public boolean helpShown;

    /**
     * Set by the build...Html methods immediately before they call renderPdf, which loads it into
     * the WebView.
     */
    public String reportHtml;
    /**
     * Both are reset by checkDocsInstalled; googleDocsInstalled decides whether the PDF viewing
     * intent is pinned to that package.
     */
    public boolean docsChecked;
    public boolean googleDocsInstalled;

    /**
     * Both come from the intent and form the preference keys, for example classPeriod = year *
     * 10000 + term * 100 + period.
     */
    public int currentYear, currentTerm;
    /**
     * Number of period slots; it sizes periodNames, bounds every period loop and sets how many
     * names loadPeriodNames fills.
     */
    public int periodCount = 20;
    public String[] periodNames = new String[periodCount];
    /**
     * Titles of the advisor sections in the order they were drawn; an empty entry stands for
     * students whose advisor field is empty and is printed with the no-advisor string.
     */
    public String[] sectionTitles = new String[30];

    /**
     * "Attendance" and "Grades" select those reports and any other value selects notes; onCreate
     * restores it from the saved state or the extras.
     */
    public String reportMode;
    /**
     * Any value other than "class" gives the advisor grouping in both the views and the exports.
     */
    public String viewType = "class";

    /**
     * Columns are the first two name fields of the student record, the period name, the absence
     * count, the tardy count and the advisor name from the student's year record.
     * sortedAttendanceRows holds the same kind of rows reordered by advisor for the advisor
     * export.
     */
    public String[][] attendanceRows = new String[maxRows][6];
    public String[][] sortedAttendanceRows = new String[maxRows][6];
    /**
     * Number of valid rows in attendanceRows; the advisor export also uses it as the loop bound
     * over sortedAttendanceRows.
     */
    public int attendanceRowCount;
    public TextView tardyEquivalentView;
    /**
     * A student is listed when absences plus converted tardies reach this value.
     */
    public int attendanceMissingThreshold;
    public TextView attendanceMissingView;
    /**
     * absentSymbol1/absentSymbol2 and tardySymbol1/tardySymbol2 are indexes into attendanceCodes
     * and attendanceSymbols; -1 in a second slot means none.
     */
    public int absentSymbol1;
    public TextView absentView1;
    public int absentSymbol2;
    public TextView absentView2;
    /**
     * Number of tardies that count as one absence, applied with integer division.
     */
    public int tardyEquivalent;
    public TextView tardyView1, tardyView2;
    public int tardySymbol1, tardySymbol2;
    /**
     * Codes compared with the stored attendance entries; index k here is paired with the user
     * label at attendanceSymbols[k], so the menus show labels while the counting compares codes.
     */
    public final String[] attendanceCodes = new String[]{"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    /**
     * Display labels loaded in onCreate from fields 1 to 12 of the saved symbol string; a blank
     * label marks a slot the option menus leave out.
     */
    public String[] attendanceSymbols = new String[12];
    public TextView missingView1, missingView2;

    /**
     * Columns are the two name fields, the period name, the count of matching assignment entries,
     * the grade text ("NN%" or "---") and the advisor name.
     */
    public String[][] gradeRows = new String[maxRows][6];
    public String[][] sortedGradeRows = new String[maxRows][6];
    /**
     * Values compared with each stored assignment entry: "MISSING", "ABSENT", "None", or the empty
     * string behind the zero option. Only gradeMissingMode2 is skipped when it is "None".
     */
    public String gradeMissingMode;
    public String gradeMissingMode2;
    /**
     * Count limit for matching assignment entries; percentThreshold is the inclusive grade limit
     * chosen from 75 down to 50.
     */
    public int assignmentMissingThreshold;
    public TextView assignmentMissingView, percentView;
    public int percentThreshold;
    public int gradeRowCount;

    /**
     * Resolved in onCreate from selectableItemBackgroundBorderless and set as the touch feedback
     * background of each clickable criteria value.
     */
    public TypedValue selectableBackground;
    public int grayColor = Color.rgb(100, 100, 100);

    /**
     * Columns are the two name fields, the period name, the count of notes marked "N" and, in
     * column 5, the advisor name; column 4 is not written by buildNoteRows.
     */
    public String[][] noteRows = new String[maxRows][6];
    public String[][] sortedNoteRows = new String[maxRows][6];
    public int noteRowCount;
    /**
     * Minimum number of notes marked "N" for a student to be listed.
     */
    public int noteThreshold;
    public TextView noteThresholdView;

    /**
     * Scrolling target of the on-screen report; each show... method empties it before adding its
     * panes.
     */
    public LinearLayout reportContainer;

    /**
     * Rebuilds attendanceRows from the stored data and then fills sortedAttendanceRows.
     * absentSymbol1 and tardySymbol1 must already be valid indexes into attendanceCodes, which
     * buildAttendanceCriteriaView arranges before onCreate calls this, and periodNames must be
     * loaded because each row stores the period name rather than its index.
     */
    public void buildAttendanceRows() {

        attendanceRowCount = 0;
        int loopCount = periodCount;
        // With both access flags false only period index 0 is scanned; the sorting loop below
        // reuses the same loopCount.
        if (!isLimitedAccess && !isTrialUser) loopCount = 1;

        for (int period = 0; period < loopCount; period++) {

            // Example: year 5, term 2 and period 3 give the key suffix 50203.
            int classPeriod = (currentYear * 10000) + (currentTerm * 100) + period;
            // The default " , " splits into two blank fields, which gives a student count of zero
            // below.
            String classStudents = prefs.getString("classStudentNames" + classPeriod, " , ");
            String[] classLines = classStudents.split(",");

            // Student records are four fields each between a leading and a trailing field, so a
            // list of length 10 yields (10 - 2) / 4 = 2 students.
            int count = (classLines.length - 2) / 4;
            for (int i = 0; i < count; i++) {
                // The three name fields are joined with no separator to form the key suffix of the
                // student's attendance, assignment, note and year records.
                String studentName = classLines[i * 4 + 1] + classLines[i * 4 + 2] + classLines[i * 4 + 3];
                // The default " ," splits into one field, since split drops the trailing empty
                // string, so the counting loop below does not run.
                String attendanceString = prefs.getString("attendance" + classPeriod + studentName, " ,");
                String[] attendanceLines = attendanceString.split(",");
                int absentCount = 0;
                int tardyCount = 0;
                // The first and last fields are skipped; each entry a + 1 in between adds one for
                // every chosen code it equals.
                for (int a = 0; a < attendanceLines.length - 2; a++) {
                    if (attendanceLines[a + 1].equals(attendanceCodes[absentSymbol1]))
                        absentCount++;
                    // A second slot of -1 is tested before it is used as an index, since
                    // attendanceCodes[-1] would throw.
                    if (absentSymbol2 != -1)if (attendanceLines[a + 1].equals(attendanceCodes[absentSymbol2])) absentCount++;
                    if (attendanceLines[a + 1].equals(attendanceCodes[tardySymbol1])) tardyCount++;
                    if (tardySymbol2 != -1)if (attendanceLines[a + 1].equals(attendanceCodes[tardySymbol2]))  tardyCount++;
                }

                // Example: 5 tardies with tardyEquivalent 2 give 2 extra days; with 1 absence the
                // total of 3 reaches a threshold of 2 and the student is listed.
                int joinedDays = tardyCount / tardyEquivalent;
                int totalCount = absentCount + joinedDays;
                if (totalCount >= attendanceMissingThreshold) {
                    // Field 10 of the student's year record becomes the advisor name used for
                    // grouping.
                    String yearDetails = prefs.getString("year" + currentYear + studentName, " , ");
                    String[] yearLines = yearDetails.split(",");
                    attendanceRows[attendanceRowCount][0] = classLines[i * 4 + 1];
                    attendanceRows[attendanceRowCount][1] = classLines[i * 4 + 2];
                    attendanceRows[attendanceRowCount][2] = periodNames[period];
                    attendanceRows[attendanceRowCount][3] = "" + absentCount;
                    attendanceRows[attendanceRowCount][4] = "" + tardyCount;
                    attendanceRows[attendanceRowCount][5] = yearLines[10];
                    attendanceRowCount++;
                }

            }

        }

        // sort into advisor order
        boolean[] addedList = new boolean[attendanceRowCount];
        // addedList marks which rows the advisor pass placed, so the second pass appends only the
        // remaining ones.
        for (int i = 0; i < attendanceRowCount; i++)
            addedList[i] = false;
        int sortedCount = 0;
        // Rows come out grouped by advisor in advisorNames order, then by period index within each
        // advisor, keeping their original order inside a group.
        for (int a = 0; a < advisorCount; a++) {
            for (int p = 0; p < loopCount; p++) {
                for (int i = 0; i < attendanceRowCount; i++) {

                    if (attendanceRows[i][5].equals(advisorNames[a])) {
                        if (attendanceRows[i][2].equals(periodNames[p])) {
                            sortedAttendanceRows[sortedCount][0] = attendanceRows[i][0];
                            sortedAttendanceRows[sortedCount][1] = attendanceRows[i][1];
                            sortedAttendanceRows[sortedCount][2] = attendanceRows[i][2];
                            sortedAttendanceRows[sortedCount][3] = attendanceRows[i][3];
                            sortedAttendanceRows[sortedCount][4] = attendanceRows[i][4];
                            sortedAttendanceRows[sortedCount][5] = attendanceRows[i][5];
                            addedList[i] = true;
                            sortedCount++;
                        }
                    }
                }
            }
        }
        // add no advisor names now
        for (int i = 0; i < attendanceRowCount; i++) {
            // Rows whose advisor field matches no loaded name, including an empty one, follow in
            // their original order.
            if (!addedList[i]) {
                sortedAttendanceRows[sortedCount][0] = attendanceRows[i][0];
                sortedAttendanceRows[sortedCount][1] = attendanceRows[i][1];
                sortedAttendanceRows[sortedCount][2] = attendanceRows[i][2];
                sortedAttendanceRows[sortedCount][3] = attendanceRows[i][3];
                sortedAttendanceRows[sortedCount][4] = attendanceRows[i][4];
                sortedAttendanceRows[sortedCount][5] = attendanceRows[i][5];
                sortedCount++;
            }

        }

    }


    /**
     * Builds gradeRows like buildAttendanceRows, but a student is flagged for enough matching
     * assignment entries or for a low grade; sortedGradeRows then gets the same
     * advisor-then-period order.
     */
    public void buildGradeRows() {

        int loopCount = periodCount;
        if (!isLimitedAccess && !isTrialUser) loopCount = 1;

        gradeRowCount = 0;
        for (int period = 0; period < loopCount; period++) {

            int classPeriod = (currentYear * 10000) + (currentTerm * 100) + period;
            String classStudents = prefs.getString("classStudentNames" + classPeriod, " , ");
            String[] classLines = classStudents.split(",");

            int count = (classLines.length - 2) / 4;
            for (int i = 0; i < count; i++) {
                String studentName = classLines[i * 4 + 1] + classLines[i * 4 + 2] + classLines[i * 4 + 3];
                // Each "as" record holds one entry per assignment between a leading and a trailing
                // field, read the same way as the attendance entries.
                String attendanceString = prefs.getString("as" + classPeriod + studentName, " ,");
                String[] attendanceLines = attendanceString.split(",");
                GradeCalculator attendancePercentCalculator = new GradeCalculator();
                // The grade window runs from a fixed millisecond timestamp to 90 days after now
                // (1000 * 60 * 60 * 24 * 90 ms); the cast to int truncates, so 69.9 becomes 69.
                int percent = (int) attendancePercentCalculator.getGrade(AtRiskStudents.this, studentName, classPeriod, 1451635200000L, System.currentTimeMillis() + (1000L * 60 * 60 * 24 * 90));

                int absentCount = 0;
                for (int a = 0; a < attendanceLines.length - 2; a++) {
                    // An entry adds one for each of the two modes it equals.
                    if (attendanceLines[a + 1].equals(gradeMissingMode))
                        absentCount++;
                    // Only the second mode can be switched off with "None"; the first mode is
                    // compared as it stands.
                    if (!gradeMissingMode2.equals("None"))
                    if (attendanceLines[a + 1].equals(gradeMissingMode2)) absentCount++;
                }
                // A student is flagged for enough missing marks or for a low grade. A percent of
                // -1 means no grade and is never treated as low. The percent test is inclusive: a
                // grade equal to percentThreshold is flagged.
                if (absentCount >= assignmentMissingThreshold || (percent <= percentThreshold && percent >= 0)) {
                    String yearDetails = prefs.getString("year" + currentYear + studentName, " , ");
                    String[] yearLines = yearDetails.split(",");
                    gradeRows[gradeRowCount][0] = classLines[i * 4 + 1];
                    gradeRows[gradeRowCount][1] = classLines[i * 4 + 2];
                    gradeRows[gradeRowCount][2] = periodNames[period];
                    gradeRows[gradeRowCount][3] = "" + absentCount;
                    // A percent of -1 is shown as "---"; any other value is shown with a percent
                    // sign, such as "64%".
                    if (percent == -1) {
                        gradeRows[gradeRowCount][4] = "---";
                    } else {
                        gradeRows[gradeRowCount][4] = percent + "%";
                    }
                    gradeRows[gradeRowCount][5] = yearLines[10];
                    gradeRowCount++;
                }

            }

        }

        // sort into advisor order
        boolean[] addedList = new boolean[gradeRowCount];
        for (int i = 0; i < gradeRowCount; i++)
            addedList[i] = false;
        int sortedCount = 0;
        for (int a = 0; a < advisorCount; a++) {
            for (int p = 0; p < loopCount; p++) {
                for (int i = 0; i < gradeRowCount; i++) {

                    if (gradeRows[i][5].equals(advisorNames[a])) {
                        if (gradeRows[i][2].equals(periodNames[p])) {
                            sortedGradeRows[sortedCount][0] = gradeRows[i][0];
                            sortedGradeRows[sortedCount][1] = gradeRows[i][1];
                            sortedGradeRows[sortedCount][2] = gradeRows[i][2];
                            sortedGradeRows[sortedCount][3] = gradeRows[i][3];
                            sortedGradeRows[sortedCount][4] = gradeRows[i][4];
                            sortedGradeRows[sortedCount][5] = gradeRows[i][5];
                            addedList[i] = true;
                            sortedCount++;
                        }
                    }
                }
            }
        }
        // add no advisor names now
        for (int i = 0; i < gradeRowCount; i++) {
            if (!addedList[i]) {
                sortedGradeRows[sortedCount][0] = gradeRows[i][0];
                sortedGradeRows[sortedCount][1] = gradeRows[i][1];
                sortedGradeRows[sortedCount][2] = gradeRows[i][2];
                sortedGradeRows[sortedCount][3] = gradeRows[i][3];
                sortedGradeRows[sortedCount][4] = gradeRows[i][4];
                sortedGradeRows[sortedCount][5] = gradeRows[i][5];
                sortedCount++;
            }
        }

    }


    /**
     * Counts each student's notes marked "N", lists those at or above noteThreshold, then orders
     * them into sortedNoteRows like the other tables.
     */
    public void buildNoteRows() {

        int loopCount = periodCount;
        if (!isLimitedAccess && !isTrialUser) loopCount = 1;

        noteRowCount = 0;
        for (int period = 0; period < loopCount; period++) {

            int classPeriod = (currentYear * 10000) + (currentTerm * 100) + period;
            String classStudents = prefs.getString("classStudentNames" + classPeriod, " , ");
            String[] classLines = classStudents.split(",");

            int count = (classLines.length - 2) / 4;
            for (int i = 0; i < count; i++) {
                String studentName = classLines[i * 4 + 1] + classLines[i * 4 + 2] + classLines[i * 4 + 3];
                // Note records hold three fields per note between a leading and a trailing field.
                String notesString = prefs.getString("sNotes" + classPeriod + studentName, " , ");
                String[] attendanceLines = notesString.split(",");
                // Example: a split length of 8 gives (8 - 2) / 3 = 2 notes.
                int noteCount = (attendanceLines.length - 2) / 3;
                int improvedCount = 0;
                for (int a = 0; a < noteCount; a++) {
                    // The third field of note a sits at a * 3 + 3, so two notes are checked at
                    // indexes 3 and 6.
                    if (attendanceLines[(a * 3) + 3].equals("N"))
                        improvedCount++;
                }
                // Logs each student's first name field and "N" count at error level under the
                // TAPRO33 tag.
                Log.e("TAPRO33", "notes: " + classLines[i * 4 + 1] + " - " + improvedCount);

                if (improvedCount >= noteThreshold) {
                    String yearDetails = prefs.getString("year" + currentYear + studentName, " , ");
                    String[] yearLines = yearDetails.split(",");
                    noteRows[noteRowCount][0] = classLines[i * 4 + 1];
                    noteRows[noteRowCount][1] = classLines[i * 4 + 2];
                    noteRows[noteRowCount][2] = periodNames[period];
                    noteRows[noteRowCount][3] = "" + improvedCount;
                    noteRows[noteRowCount][5] = yearLines[10];
                    noteRowCount++;
                }

            }

        }

        // sort into advisor order
        boolean[] addedList = new boolean[noteRowCount];
        for (int i = 0; i < noteRowCount; i++)
            addedList[i] = false;
        int sortedCount = 0;
        for (int a = 0; a < advisorCount; a++) {
            for (int p = 0; p < loopCount; p++) {
                for (int i = 0; i < noteRowCount; i++) {

                    if (noteRows[i][5].equals(advisorNames[a])) {
                        if (noteRows[i][2].equals(periodNames[p])) {
                            sortedNoteRows[sortedCount][0] = noteRows[i][0];
                            sortedNoteRows[sortedCount][1] = noteRows[i][1];
                            sortedNoteRows[sortedCount][2] = noteRows[i][2];
                            sortedNoteRows[sortedCount][3] = noteRows[i][3];
                            sortedNoteRows[sortedCount][4] = noteRows[i][4];
                            sortedNoteRows[sortedCount][5] = noteRows[i][5];
                            addedList[i] = true;
                            sortedCount++;
                        }
                    }
                }
            }
        }
        // add no advisor names now
        for (int i = 0; i < noteRowCount; i++) {
            if (!addedList[i]) {
                sortedNoteRows[sortedCount][0] = noteRows[i][0];
                sortedNoteRows[sortedCount][1] = noteRows[i][1];
                sortedNoteRows[sortedCount][2] = noteRows[i][2];
                sortedNoteRows[sortedCount][3] = noteRows[i][3];
                sortedNoteRows[sortedCount][4] = noteRows[i][4];
                sortedNoteRows[sortedCount][5] = noteRows[i][5];
                sortedCount++;
            }
        }

    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent, which leaves
     * googleDocsInstalled false and the PDF intent open to any viewer.
     */
    public void checkDocsInstalled() {
        docsChecked = false;
        googleDocsInstalled = false;
        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
            googleDocsInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Builds the per-period attendance export and renders it. It walks every period slot, but only
     * periods that hold rows produce a table.
     */
    public void buildAttendanceClassHtml() {


        StringBuilder sbHTML = new StringBuilder();
        sbHTML.append("<body style='margin:60;'>" + getString(R.string.attendance) + "<BR><BR>");
        sbHTML.append("<html><head>" + getReportStyle() + "</head>");


        // The watermark div is added under the same access condition that limits the rows to one
        // period.
        if (!isLimitedAccess && !isTrialUser)
            sbHTML.append("<div class = \"watermark\">" + getString(R.string.demo) + "</div>");

        // Each period's table is opened on its first matching row and closed only when at least
        // one row was written, so empty periods leave no markup.
        for (int period = 0; period < periodCount; period++) {
            int lineCount = 0;
            for (int i = 0; i < attendanceRowCount; i++) {
                if (attendanceRows[i][2].equals(periodNames[period])) {
                    if (lineCount == 0) {
                        sbHTML.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
                        sbHTML.append("<th class=\"roundLR\" colspan=\"3\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + periodNames[period] + "</th>");
                        String rowType2 = "BGCOLOR=\"#919191\"";
                        sbHTML.append("<TR " + rowType2 + ">");
                        sbHTML.append("<TD><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.name) + "</TD>");
                        sbHTML.append("<TD><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.absences) + "&nbsp</TD>");
                        sbHTML.append("<TD><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.tardies) + "&nbsp</TD></TR>");
                    }

                    String rowType = "BGCOLOR=\"#EBEBEB\"";
                    // Even row counts get the lighter #F5F5F5 shade, so the first data row is
                    // light and the shades alternate from there.
                    if (lineCount % 2 == 0) rowType = "BGCOLOR=\"#F5F5F5\"";

                    sbHTML.append("<TR " + rowType + ">" + "<TD><FONT SIZE=3>&nbsp" + attendanceRows[i][0] + " " + attendanceRows[i][1] + "&nbsp</TD>");
                    sbHTML.append("<TD align=\"center\"><FONT SIZE=3>" + attendanceRows[i][3] + "</TD>");
                    sbHTML.append("<TD align=\"center\"><FONT SIZE=3>" + attendanceRows[i][4] + "</TD></TR>");
                    lineCount++;
                }

            }
            if (lineCount > 0) sbHTML.append("</TABLE><br>");
        }


        reportHtml = sbHTML.toString();

        renderPdf();
    }

    /**
     * Returns the style block shared by all six exports: rounded header cell classes and the
     * faded, absolutely positioned watermark class.
     */
    public String getReportStyle() {
        return "<style>\n" +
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
                "</style>\n\n" +
                "";
    }


    /**
     * Builds one table per entry of sectionTitles, so it relies on the titles and sectionCount
     * recorded by the last showAttendanceAdvisorView; the rows come from sortedAttendanceRows.
     */
    public void buildAttendanceAdvisorHtml() {

        StringBuilder sbHTML = new StringBuilder();
        sbHTML.append("<body style='margin:60;'>" + getString(R.string.attendance) + "<BR><BR>");
        sbHTML.append("<html><head>" + getReportStyle() + "</head>");


        if (!isTrialUser && !isLimitedAccess)
            sbHTML.append("<div class = \"watermark\">" + getString(R.string.demo) + "</div>");


        for (int section = 0; section < sectionCount; section++) {
            sbHTML.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
            // An empty title is the group of students with an empty advisor field and is printed
            // with the no-advisor string.
            if (sectionTitles[section].equals(""))
                sbHTML.append("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.no_advisor) + "</th>");
            else
                sbHTML.append("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + sectionTitles[section] + "</th>");

            sbHTML.append("<TR>");
            sbHTML.append("<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.name) + "</TD>");
            sbHTML.append("<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.period) + "&nbsp</TD>");
            sbHTML.append("<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.absences) + "&nbsp</TD>");
            sbHTML.append("<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.tardies) + "&nbsp</TD></TR>");

            int lineCount = 0;
            for (int i = 0; i < attendanceRowCount; i++) {
                // Rows are matched by advisor name, so inside a table they follow the period order
                // of the sorted table.
                if (sectionTitles[section].equals(sortedAttendanceRows[i][5])) {
                    String rowType = "BGCOLOR=\"#EBEBEB\"";
                    if (lineCount % 2 == 0) rowType = "BGCOLOR=\"#F5F5F5\"";
                    sbHTML.append("<TR " + rowType + ">" + "<TD><FONT SIZE=3>&nbsp" + sortedAttendanceRows[i][0] + " " + sortedAttendanceRows[i][1] + "&nbsp</TD>");
                    sbHTML.append("<TD><FONT SIZE=3>&nbsp" + sortedAttendanceRows[i][2] + "&nbsp</TD>");
                    sbHTML.append("<TD align=\"center\"><FONT SIZE=3>" + sortedAttendanceRows[i][3] + "</TD>");
                    sbHTML.append("<TD  align=\"center\"><FONT SIZE=3>" + sortedAttendanceRows[i][4] + "</TD></TR>");
                    lineCount++;
                }
            }
            sbHTML.append("</TABLE><br>");
        }
        reportHtml = sbHTML.toString();
        renderPdf();
    }


    /**
     * Per-period grade export with the same lazily opened tables, showing the missing count and
     * the grade text for each student.
     */
    public void buildGradeClassHtml() {


        StringBuilder sbHTML = new StringBuilder();
        sbHTML.append("<body style='margin:60;'>" + getString(R.string.grades) + "<BR><BR>");
        sbHTML.append("<html><head>" + getReportStyle() + "</head>");


        if (!isTrialUser && !isLimitedAccess)
            sbHTML.append("<div class = \"watermark\">" + getString(R.string.demo) + "</div>");

        for (int period = 0; period < periodCount; period++) {
            int lineCount = 0;
            for (int i = 0; i < gradeRowCount; i++) {
                if (periodNames[period].equals(gradeRows[i][2])) {
                    String rowType = "BGCOLOR=\"#EBEBEB\"";
                    if (lineCount % 2 == 0) rowType = "BGCOLOR=\"#F5F5F5\"";
                    if (lineCount == 0) {
                        sbHTML.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
                        sbHTML.append("<th class=\"roundLR\" colspan=\"3\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + periodNames[period] + "</th>");
                        sbHTML.append("<TR><TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.name) + "</TD>");
                        sbHTML.append("<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.missing_assignments) + "&nbsp</TD>");
                        sbHTML.append("<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.grade) + "&nbsp</TD></TR>");
                    }

                    sbHTML.append("<TR " + rowType + "><TD><FONT SIZE=3>&nbsp" + gradeRows[i][0] + " " + gradeRows[i][1] + "&nbsp</TD>");
                    sbHTML.append("<TD align=\"center\"><FONT SIZE=3>" + gradeRows[i][3] + "</TD>");
                    sbHTML.append("<TD align=\"center\"><FONT SIZE=3>" + gradeRows[i][4] + "</TD></TR>");
                    lineCount++;
                }


            }
            if (lineCount > 0) sbHTML.append("</TABLE><br>");
        }


        reportHtml = sbHTML.toString();

        renderPdf();
    }

    /**
     * Advisor-grouped grade export driven by the sectionTitles from showGradeAdvisorView and by
     * sortedGradeRows.
     */
    public void buildGradeAdvisorHtml() {

        StringBuilder sbHTML = new StringBuilder();
        sbHTML.append("<body style='margin:60;'>" + getString(R.string.grades) + "<BR><BR>");
        sbHTML.append("<html><head>" + getReportStyle() + "</head>");


        if (!isTrialUser && !isLimitedAccess)
            sbHTML.append("<div class = \"watermark\">" + getString(R.string.demo) + "</div>");

        for (int section = 0; section < sectionCount; section++) {
            sbHTML.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");

            // An empty title marks the students without an advisor and is printed with the
            // no-advisor string.
            if (sectionTitles[section].equals(""))
                sbHTML.append("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.no_advisor) + "</th>");
            else
                sbHTML.append("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + sectionTitles[section] + "</th>");

            sbHTML.append("<TR><TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.name) + "</TD>");
            sbHTML.append("<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.period) + "</TD>");
            sbHTML.append("<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.missing_assignments) + "&nbsp</TD>");
            sbHTML.append("<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.grade) + "&nbsp</TD></TR>");

            int lineCount = 0;
            for (int i = 0; i < gradeRowCount; i++) {
                if (sectionTitles[section].equals(sortedGradeRows[i][5])) {
                    String rowType = "BGCOLOR=\"#EBEBEB\"";
                    if (lineCount % 2 == 0) rowType = "BGCOLOR=\"#F5F5F5\"";
                    sbHTML.append("<TR " + rowType + "><TD><FONT SIZE=3>&nbsp" + sortedGradeRows[i][0] + " " + sortedGradeRows[i][1] + "&nbsp</TD>");
                    sbHTML.append("<TD><FONT SIZE=3>&nbsp" + sortedGradeRows[i][2] + "&nbsp</TD>");
                    sbHTML.append("<TD align=\"center\"><FONT SIZE=3>" + sortedGradeRows[i][3] + "</TD>");
                    sbHTML.append("<TD align=\"center\"><FONT SIZE=3>" + sortedGradeRows[i][4] + "</TD></TR>");

                    lineCount++;
                }
            }
            sbHTML.append("</TABLE><br>");
        }
        reportHtml = sbHTML.toString();
        renderPdf();
    }

    /**
     * Per-period note export listing each flagged name with its count of "N" notes.
     */
    public void buildNoteClassHtml() {


        StringBuilder sbHTML = new StringBuilder();
        sbHTML.append("<body style='margin:60;'>" + getString(R.string.notes) + "<BR><BR>");
        sbHTML.append("<html><head>" + getReportStyle() + "</head>");


        if (!isTrialUser && !isLimitedAccess)
            sbHTML.append("<div class = \"watermark\">" + getString(R.string.demo) + "</div>");

        for (int period = 0; period < periodCount; period++) {
            int lineCount = 0;
            for (int i = 0; i < noteRowCount; i++) {
                if (noteRows[i][2].equals(periodNames[period])) {
                    String rowType = "BGCOLOR=\"#EBEBEB\"";
                    if (lineCount % 2 == 0) rowType = "BGCOLOR=\"#F5F5F5\"";
                    if (lineCount == 0) {
                        sbHTML.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
                        sbHTML.append("<th class=\"roundLR\" colspan=\"3\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + periodNames[period] + "</th>");
                        String rowType2 = "BGCOLOR=\"#919191\"";
                        sbHTML.append("<TR " + rowType2 + ">");
                        sbHTML.append("<TD><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.name) + "</TD>");
                        sbHTML.append("<TD><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.improvement_notes) + "&nbsp</TD></TR>");
                    }
                    sbHTML.append("<TR " + rowType + "><TD><FONT SIZE=3>&nbsp" + noteRows[i][0] + " " + noteRows[i][1] + "&nbsp</TD>");
                    sbHTML.append("<TD align=\"center\"><FONT SIZE=3>" + noteRows[i][3] + "</TD></TR>");
                    lineCount++;
                }

            }
            if (lineCount > 0) sbHTML.append("</TABLE><br>");
        }


        reportHtml = sbHTML.toString();

        renderPdf();
    }

    /**
     * Advisor-grouped note export driven by the sectionTitles from showNoteAdvisorView and by
     * sortedNoteRows.
     */
    public void buildNoteAdvisorHtml() {

        StringBuilder sbHTML = new StringBuilder();
        sbHTML.append("<body style='margin:60;'>" + getString(R.string.notes) + "<BR><BR>");
        sbHTML.append("<html><head>" + getReportStyle() + "</head>");


        if (!isTrialUser && !isLimitedAccess)
            sbHTML.append("<div class = \"watermark\">" + getString(R.string.demo) + "</div>");


        for (int section = 0; section < sectionCount; section++) {
            sbHTML.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
            if (sectionTitles[section].equals(""))
                sbHTML.append("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.no_advisor) + "</th>");
            else
                sbHTML.append("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + sectionTitles[section] + "</th>");
            sbHTML.append("<TR>");
            sbHTML.append("<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.name) + "</TD>");
            sbHTML.append("<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.period) + "&nbsp</TD>");
            sbHTML.append("<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.improvement_notes) + "&nbsp</TD></TR>");

            int lineCount = 0;
            for (int i = 0; i < noteRowCount; i++) {
                if (sectionTitles[section].equals(sortedNoteRows[i][5])) {
                    String rowType = "BGCOLOR=\"#EBEBEB\"";
                    if (lineCount % 2 == 0) rowType = "BGCOLOR=\"#F5F5F5\"";
                    sbHTML.append("<TR " + rowType + "><TD><FONT SIZE=3>&nbsp" + sortedNoteRows[i][0] + " " + sortedNoteRows[i][1] + "&nbsp</TD>");
                    sbHTML.append("<TD><FONT SIZE=3>&nbsp" + sortedNoteRows[i][2] + "&nbsp</TD>");
                    sbHTML.append("<TD  align=\"center\"><FONT SIZE=3>" + sortedNoteRows[i][3] + "</TD></TR>");
                    lineCount++;
                }
            }
            sbHTML.append("</TABLE><br>");
        }
        reportHtml = sbHTML.toString();
        renderPdf();
    }


    /**
     * Fills periodNames from the "cn" record keyed by year * 100 + term; year 5, term 2 gives the
     * key "cn502". Slot i reads field i + 1, and a blank or absent field becomes the period string
     * followed by i + 1.
     */
    public void loadPeriodNames() {
        int yearInt = (currentYear * 100) + currentTerm;
        // The default has a blank first field and empty slots, so every slot falls back to its
        // numbered name.
        String classNamesString = prefs.getString("cn" + yearInt, " ,,,,,,,,,,,,,,,,,,,,, ");
        String[] classNameParts = classNamesString.split(",");
        for (int i = 0; i < periodCount; i++) {
            // split drops trailing empty fields, so a stored list with fewer fields than slots is
            // guarded here.
            if (classNameParts.length > i + 1) {
                if (classNameParts[i + 1].equals("")) {
                    periodNames[i] = getString(R.string.period) + " " + (i + 1);

                } else {
                    // Stored names carry "*!" where the name had a comma, because a raw comma
                    // would split the record.
                    periodNames[i] = classNameParts[i + 1].replace("*!", ",");
                }
            } else {
                periodNames[i] = getString(R.string.period) + " " + (i + 1);
            }
        }
    }


    /**
     * Writes the current mode's criteria in the comma layout onCreate parses (a blank field, the
     * values, a closing blank field), commits, rebuilds only that mode's rows and redraws.
     */
    public void saveCriteriaAndRefresh() {

        if (reportMode.equals("Attendance")) {

            // Example: threshold 3, tardy equivalence 2 and symbols 1, -1, 2, -1 give "
            // ,3,2,1,-1,2,-1, ".
            String criteriaString = " ,";
            criteriaString += attendanceMissingThreshold + ",";
            criteriaString += tardyEquivalent + ",";
            criteriaString += absentSymbol1 + ",";
            criteriaString += absentSymbol2 + ",";
            criteriaString += tardySymbol1 + ",";
            criteriaString += tardySymbol2 + ", ";
            prefs_editor.putString("attendanceCriteria", criteriaString);

        } else if (reportMode.equals("Grades")) {
            // With the zero option the mode is empty: " ,,ABSENT,2,70, " still reads back
            // correctly, because split keeps empty fields between commas.
            String criteriaString = " ,";
            criteriaString += gradeMissingMode + ",";
            criteriaString += gradeMissingMode2 + ",";
            criteriaString += assignmentMissingThreshold + ",";
            criteriaString += percentThreshold + ", ";
            prefs_editor.putString("gradeCriteria", criteriaString);
        } else {
            String criteriaString = " ,";
            criteriaString += noteThreshold + ", ";
            prefs_editor.putString("noteCriteria", criteriaString);

        }
        // commit writes synchronously, so the criteria are stored before the rows are rebuilt.
        prefs_editor.commit();

        // rebuild report

        if (reportMode.equals("Attendance")) {
            buildAttendanceRows();
        } else if (reportMode.equals("Grades")) {
            buildGradeRows();
        } else {
            buildNoteRows();
        }

        // The redraw comes after the rebuild because every view reads the row tables.
        refreshReportView();


    }

    /**
     * Shows a menu of counts 1 to 6 for the four count tags and percents from 75 down to 50 for
     * any other tag; each item id is its option index, mapped back to a value in the listener.
     */
    public void showNumberPopup(View v, final String tag) {

        String[] options;
        if (tag.equals("AttendanceMissingInt") || tag.equals("AttendanceTardyEquivalent") || tag.equals("AssignmentMissingInt") || tag.equals("ImprovementNoteInt")) {
            options = new String[]{"1", "2", "3", "4", "5", "6"};
        } else {
            options = new String[]{"75%", "70%", "65%", "60%", "55%", "50%"};
        }
        // Used only by the percent menu: id 3, shown as "60%", yields 60.
        final int[] values = new int[]{75, 70, 65, 60, 55, 50};


        PopupMenu popupMenu = new PopupMenu(this, v);
        for (int i = 0; i < options.length; i++)
            popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, options[i]);


        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (tag.equals("AttendanceMissingInt")) {
                    // Count menus map id to id + 1, so the first item gives 1 and the last gives
                    // 6.
                    attendanceMissingThreshold = id + 1;
                    attendanceMissingView.setText("" + attendanceMissingThreshold);
                } else if (tag.equals("AttendanceTardyEquivalent")) {
                    tardyEquivalent = id + 1;
                    tardyEquivalentView.setText("" + tardyEquivalent);
                } else if (tag.equals("AssignmentMissingInt")) {
                    assignmentMissingThreshold = id + 1;
                    assignmentMissingView.setText("" + assignmentMissingThreshold);
                } else if (tag.equals("ImprovementNoteInt")) {
                    noteThreshold = id + 1;
                    noteThresholdView.setText("" + noteThreshold);
                } else {
                    // Any tag outside the count list lands here, so the percent menu's choice sets
                    // percentThreshold and its label.
                    percentThreshold = values[id];
                    percentView.setText(percentThreshold + "%");

                }


                // Each choice is saved and the rows rebuilt at once, even when the value did not
                // change.
                saveCriteriaAndRefresh();
                return true;
            }
        });


        popupMenu.show();
    }

    /**
     * Builds the menu for one criteria slot. For the symbol slots, values maps each menu id to a
     * symbol index and the partner slot's symbol is left out, so the two slots cannot hold the
     * same symbol. For the two assignment slots, values is a single placeholder and the listener
     * matches the chosen label instead.
     */
    public void showOptionPopup(View v, final String tag) {

        String[] options;
        final int[] values;


        if (tag.equals("attendanceAbsent1")) {
            // Example: six non-blank labels with absentSymbol2 = 3 give five items, for symbol
            // indexes 0, 1, 2, 4 and 5.
            int total = 0;
            for (int i = 0; i < 12; i++)
                if (!attendanceSymbols[i].equals("")) total++;
            // The decrement accounts for the partner's symbol, which the filter below leaves out.
            if (absentSymbol2 != -1)
                total--;
            options = new String[total];
            values = new int[total];
            int count = 0;
            for (int i = 0; i < 12; i++) {
                if (!attendanceSymbols[i].equals("") && absentSymbol2 != i) {
                    options[count] = attendanceSymbols[i];
                    values[count++] = i;
                }

            }

        } else if (tag.equals("attendanceAbsent2")) {
            // The size equals the non-blank count: one place goes to None with value -1, and
            // absentSymbol1's label is left out.
            int total = 0;
            for (int i = 0; i < 12; i++)
                if (!attendanceSymbols[i].equals("")) total++;

            options = new String[total];
            values = new int[total];
            int count = 1;
            options[0] = getString(R.string.none);
            values[0] = -1;

            for (int i = 0; i < 12; i++) {
                if (!attendanceSymbols[i].equals("") && i != absentSymbol1) {
                    options[count] = attendanceSymbols[i];
                    values[count++] = i;
                }
            }

        } else if (tag.equals("attendanceTardy1")) {
            // Same scheme as the first absence slot, with tardySymbol2 as the partner that is left
            // out.
            int total = 0;
            for (int i = 0; i < 12; i++)
                if (!attendanceSymbols[i].equals("")) total++;
            if (tardySymbol2 != -1)
                total--;
            options = new String[total];
            values = new int[total];
            int count = 0;
            for (int i = 0; i < 12; i++) {
                if (!attendanceSymbols[i].equals("") && i != tardySymbol2) {
                    options[count] = attendanceSymbols[i];
                    values[count++] = i;
                }
            }

        } else if (tag.equals("attendanceTardy2")) {
            // Same scheme as the second absence slot: None first, then every non-blank label
            // except tardySymbol1's.
            int total = 0;
            for (int i = 0; i < 12; i++)
                if (!attendanceSymbols[i].equals("")) total++;
            options = new String[total];
            values = new int[total];
            int count = 1;
            options[0] = getString(R.string.none);
            values[0] = -1;

            for (int i = 0; i < 12; i++) {
                if (!attendanceSymbols[i].equals("") && i != tardySymbol1) {
                    options[count] = attendanceSymbols[i];
                    values[count++] = i;
                }
            }

        } else if (tag.equals("missing1")) {
            values = new int[]{0};
            // With the second mode off, all four choices are offered; otherwise None and the
            // second mode's choice are left out.
            if (gradeMissingMode2.equals("None")) {
                options = new String[4];
                options[0] = getString(R.string.none);
                options[1] = getString(R.string.missing);
                options[2] = getString(R.string.absent);
                options[3] = getString(R.string.zero);
            } else {
                options = new String[2];
                if (gradeMissingMode2.equals("MISSING")) {
                    options[0] = getString(R.string.absent);
                    options[1] = getString(R.string.zero);
                } else if (gradeMissingMode2.equals("ABSENT")) {
                    options[0] = getString(R.string.missing);
                    options[1] = getString(R.string.zero);
                } else {
                    options[0] = getString(R.string.missing);
                    options[1] = getString(R.string.absent);
                }
            }


        } else {
            // The second mode menu offers None plus the two choices the first mode does not hold.
            values = new int[]{0};
            if (gradeMissingMode.equals("MISSING")) {
                options = new String[3];
                options[0] = getString(R.string.none);
                options[1] = getString(R.string.absent);
                options[2] = getString(R.string.zero);
            } else if (gradeMissingMode.equals("ABSENT")) {
                options = new String[3];
                options[0] = getString(R.string.none);
                options[1] = getString(R.string.missing);
                options[2] = getString(R.string.zero);
            } else {
                options = new String[3];
                options[0] = getString(R.string.none);
                options[1] = getString(R.string.missing);
                options[2] = getString(R.string.absent);
            }
        }

        PopupMenu popupMenu = new PopupMenu(this, v);
        for (int i = 0; i < options.length; i++)
            popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, options[i]);


        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (tag.equals("attendanceAbsent1")) {
                    // values[id] turns the menu position back into the symbol index stored in the
                    // slot.
                    absentSymbol1 = values[id];
                    absentView1.setText(attendanceSymbols[absentSymbol1]);
                } else if (tag.equals("attendanceAbsent2")) {
                    absentSymbol2 = values[id];
                    if (absentSymbol2 == -1) absentView2.setText(getString(R.string.none));
                    else absentView2.setText(attendanceSymbols[absentSymbol2]);
                } else if (tag.equals("attendanceTardy1")) {
                    tardySymbol1 = values[id];
                    tardyView1.setText(attendanceSymbols[tardySymbol1]);
                } else if (tag.equals("attendanceTardy2")) {
                    tardySymbol2 = values[id];
                    if (tardySymbol2 == -1) tardyView2.setText(getString(R.string.none));
                    else tardyView2.setText(attendanceSymbols[tardySymbol2]);
                } else if (tag.equals("missing1")) {
                    // The label, not the id, decides the mode, because the option arrays put the
                    // choices in different positions in each case.
                    if (options[id].equals(getString(R.string.missing))) {
                        gradeMissingMode = "MISSING";
                        missingView1.setText(getString(R.string.missing));
                    }
                    if (options[id].equals(getString(R.string.none))) {
                        gradeMissingMode = "None";
                        missingView1.setText(getString(R.string.none));
                    }
                    if (options[id].equals(getString(R.string.absent))) {
                        gradeMissingMode = "ABSENT";
                        missingView1.setText(getString(R.string.absent));
                    }
                    if (options[id].equals(getString(R.string.zero))) {
                        // The zero choice is stored as an empty string, which
                        // buildGradeCriteriaView reads back as the zero label.
                        gradeMissingMode = "";
                        missingView1.setText(getString(R.string.zero));
                    }
                } else {
                    if (options[id].equals(getString(R.string.missing))) {
                        gradeMissingMode2 = "MISSING";
                        missingView2.setText(getString(R.string.missing));
                    }
                    if (options[id].equals(getString(R.string.none))) {
                        gradeMissingMode2 = "None";
                        missingView2.setText(getString(R.string.none));
                    }
                    if (options[id].equals(getString(R.string.absent))) {
                        gradeMissingMode2 = "ABSENT";
                        missingView2.setText(getString(R.string.absent));
                    }
                    if (options[id].equals(getString(R.string.zero))) {
                        gradeMissingMode2 = "";
                        missingView2.setText(getString(R.string.zero));
                    }
                }

                // As in the number menu, the choice is saved and the rows rebuilt straight away.
                saveCriteriaAndRefresh();
                return true;
            }
        });


        popupMenu.show();
    }


    /**
     * Puts the current mode's criteria panel into chartPane and redraws the report for the current
     * view type.
     */
    public void refreshReportView() {

        // The previous panel is detached first, since a view that still has a parent cannot be
        // added to another.
        chartPane.removeAllViews();

        if (reportMode.equals("Attendance")) {
            chartPane.addView(attendanceLayout);
            if (viewType.equals("class")) {
                showAttendanceClassView();
            } else {
                showAttendanceAdvisorView();
            }
        } else if (reportMode.equals("Grades")) {
            chartPane.addView(gradesLayout);
            if (viewType.equals("class")) {
                showGradeClassView();
            } else {
                showGradeAdvisorView();
            }
        } else {
            chartPane.addView(notesLayout);
            if (viewType.equals("class")) {
                showNoteClassView();
            } else {
                showNoteAdvisorView();
            }
        }

        // The promo is added after the show call because each show method empties reportContainer
        // before drawing.
        if (!isLimitedAccess && !isTrialUser)
            reportContainer.addView(promoLayout);

    }

    /**
     * Draws one rounded pane per period that has rows, with a colored header over its first row;
     * periods without rows add nothing.
     */
    public void showAttendanceClassView() {
        // Example: displayScale 2 and screenDp 500 give a name column of 240 * 2 = 480 px.
        int nameWidth = (int) (200 * displayScale);
        if (screenDp > 900) nameWidth = (int) (300 * displayScale);
        else if (screenDp > 450) nameWidth = (int) (240 * displayScale);

        // Mirrors the loop limit of the row builders: a single period when both access flags are
        // false.
        int loopCount = 1;
        if (isLimitedAccess || isTrialUser) loopCount = periodCount;

        reportContainer.removeAllViews();

        for (int period = 0; period < loopCount; period++) {

            LinearLayout pane = new LinearLayout(this);
            pane.setOrientation(LinearLayout.VERTICAL);
            pane.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            pane.setGravity(Gravity.CENTER);
            pane.setBackgroundResource(R.drawable.rounded_corner);
            // MULTIPLY tints the rounded_corner drawable with bg_1.
            pane.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.bg_1), PorterDuff.Mode.MULTIPLY);
            pane.setPadding(0, 0, 0, padding * 2);
            pane.setClipToPadding(false);
            // Clipping to the outline keeps the colored header inside the rounded corners.
            pane.setClipToOutline(true);
            pane.setElevation(5);

            int lineCount = 0;
            for (int i = 0; i < attendanceRowCount; i++) {
                if (attendanceRows[i][2].equals(periodNames[period])) {
                    LinearLayout line = new LinearLayout(this);
                    line.setOrientation(LinearLayout.HORIZONTAL);
                    line.setGravity(Gravity.CENTER);
                    TextView nameView = new TextView(this);
                    nameView.setWidth(nameWidth);
                    nameView.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
                    nameView.setPadding(padding * 3, padding, padding, 0);
                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    nameView.setText(attendanceRows[i][0] + " " + attendanceRows[i][1]);
                    TextView valueView = new TextView(this);
                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    valueView.setPadding(padding, padding, padding * 3, 0);
                    valueView.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
                    valueView.setText(attendanceRows[i][3] + " " + getString(R.string.absences_count) + ", " + attendanceRows[i][4] + " " + getString(R.string.tardies_count));
                    line.addView(nameView);
                    line.addView(valueView);
                    // The header is made on the first matching row, so a period without rows never
                    // gets one, and it is added before that row.
                    if (lineCount == 0) {
                        TextView header = new TextView(this);
                        header.setText(periodNames[period]);
                        header.setPadding(padding * 4, padding, padding * 2, padding);
                        header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        header.setTextColor(Color.WHITE);
                        header.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));

                        pane.addView(header);
                    }
                    pane.addView(line);
                    lineCount++;
                }

            }

            // Each visible pane is preceded by a blank spacer text.
            if (lineCount > 0) {
                TextView space = new TextView(this);
                space.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                space.setText(" ");
                reportContainer.addView(space);
                reportContainer.addView(pane);
            }

        }
    }

    /**
     * Draws one pane per advisor that has rows, with a bold sub-heading for each period, then one
     * pane for rows whose advisor field is empty. It records sectionTitles and sectionCount in the
     * same order, which buildAttendanceAdvisorHtml later reads.
     */
    public void showAttendanceAdvisorView() {
        int nameWidth = (int) (200 * displayScale);
        if (screenDp > 900) nameWidth = (int) (300 * displayScale);
        else if (screenDp > 450) nameWidth = (int) (240 * displayScale);

        int loopCount = 1;
        if (isLimitedAccess || isTrialUser) loopCount = periodCount;

        reportContainer.removeAllViews();

        // Reset here so the titles describe only this drawing.
        sectionCount = 0;
        for (int a = 0; a < advisorCount; a++) {
            // do we have any with this advisor

            boolean hasAdvisor = false;
            // The pre-scan keeps advisors without flagged rows out of both the screen and
            // sectionTitles.
            for (int i = 0; i < attendanceRowCount; i++) {
                if (attendanceRows[i][5].equals(advisorNames[a])) hasAdvisor = true;

            }

            if (hasAdvisor) {
                sectionTitles[sectionCount++] = advisorNames[a];
                LinearLayout pane = new LinearLayout(this);
                pane.setOrientation(LinearLayout.VERTICAL);
                pane.setBackgroundResource(R.drawable.rounded_corner);
                pane.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                pane.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.bg_1), PorterDuff.Mode.MULTIPLY);
                pane.setPadding(0, 0, 0, padding * 2);
                pane.setClipToPadding(false);
                pane.setClipToOutline(true);
                pane.setElevation(5);
                TextView header = new TextView(this);
                header.setText(advisorNames[a]);
                header.setPadding(padding * 4, padding, padding * 2, padding);
                header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                header.setTextColor(Color.WHITE);
                header.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                pane.addView(header);

                for (int p = 0; p < loopCount; p++) {
                    // A period sub-heading is added only where this advisor has rows in that
                    // period.
                    boolean hasPeriod = false;
                    for (int i = 0; i < attendanceRowCount; i++) {
                        if (attendanceRows[i][5].equals(advisorNames[a]))
                            if (attendanceRows[i][2].equals(periodNames[p])) hasPeriod = true;
                    }

                    if (hasPeriod) {

                        TextView name = new TextView(this);
                        name.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
                        name.setPadding(padding * 5, padding * 2, padding, 0);
                        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                        name.setTypeface(null, Typeface.BOLD);
                        name.setText(periodNames[p]);
                        pane.addView(name);

                        for (int i = 0; i < attendanceRowCount; i++) {
                            if (attendanceRows[i][5].equals(advisorNames[a]))
                                if (attendanceRows[i][2].equals(periodNames[p])) {
                                    LinearLayout line = new LinearLayout(this);
                                    line.setOrientation(LinearLayout.HORIZONTAL);
                                    line.setGravity(Gravity.CENTER);
                                    TextView nameView = new TextView(this);
                                    nameView.setWidth(nameWidth);
                                    nameView.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
                                    nameView.setPadding(padding * 3, padding, padding, 0);
                                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                    nameView.setText(attendanceRows[i][0] + " " + attendanceRows[i][1]);
                                    TextView valueView = new TextView(this);
                                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                    valueView.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
                                    valueView.setPadding(padding, padding, padding * 3, 0);
                                    valueView.setText(attendanceRows[i][3] + " " + getString(R.string.absences_count) + ", " + attendanceRows[i][4] + " " + getString(R.string.tardies_count));
                                    line.addView(nameView);
                                    line.addView(valueView);
                                    pane.addView(line);
                                }

                        }
                    }

                }
                TextView space = new TextView(this);
                space.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                space.setText(" ");
                reportContainer.addView(space);
                reportContainer.addView(pane);
            }

        }

        // add students without an advisor now
        boolean hasOne = false;
        // Only rows whose advisor field is empty are collected into this last pane.
        for (int i = 0; i < attendanceRowCount; i++) {
            if (attendanceRows[i][5].equals("")) hasOne = true;

        }

        if (hasOne) {
            // The empty title is what the advisor export prints with the no-advisor string.
            sectionTitles[sectionCount++] = "";
            LinearLayout pane = new LinearLayout(this);
            pane.setOrientation(LinearLayout.VERTICAL);
            pane.setBackgroundResource(R.drawable.rounded_corner);
            pane.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.bg_1), PorterDuff.Mode.MULTIPLY);
            pane.setPadding(0, 0, 0, padding * 2);
            pane.setClipToPadding(false);
            pane.setClipToOutline(true);
            pane.setElevation(5);

            TextView header = new TextView(this);
            header.setText(getString(R.string.no_advisor));
            header.setPadding(padding * 4, 0, padding * 2, padding);
            header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            header.setTextColor(Color.WHITE);

            header.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            pane.addView(header);

            for (int p = 0; p < loopCount; p++) {
                boolean hasPeriod = false;
                for (int i = 0; i < attendanceRowCount; i++) {
                    if (attendanceRows[i][5].equals("")) {
                        if (attendanceRows[i][2].equals(periodNames[p])) hasPeriod = true;
                    }
                }

                if (hasPeriod) {
                    TextView name = new TextView(this);
                    name.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
                    name.setPadding(padding * 3, padding * 2, padding, 0);
                    name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                    name.setText(periodNames[p]);
                    pane.addView(name);

                    for (int i = 0; i < attendanceRowCount; i++) {
                        if (attendanceRows[i][5].equals("")) {
                            if (attendanceRows[i][2].equals(periodNames[p])) {
                                LinearLayout line = new LinearLayout(this);
                                line.setOrientation(LinearLayout.HORIZONTAL);
                                line.setGravity(Gravity.CENTER);
                                TextView nameView = new TextView(this);
                                nameView.setWidth(nameWidth);
                                nameView.setPadding(padding * 4, padding, padding, 0);
                                nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                nameView.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
                                nameView.setText(attendanceRows[i][0] + " " + attendanceRows[i][1]);
                                TextView valueView = new TextView(this);
                                valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                valueView.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
                                valueView.setText(attendanceRows[i][3] + " " + getString(R.string.absences_count) + ", " + attendanceRows[i][4] + " " + getString(R.string.tardies_count));
                                valueView.setPadding(padding, padding, padding * 3, 0);
                                line.addView(nameView);
                                line.addView(valueView);
                                pane.addView(line);
                            }
                        }
                    }
                }

            }

            TextView space = new TextView(this);
            space.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            space.setText(" ");
            reportContainer.addView(space);
            reportContainer.addView(pane);
        }

    }

    /**
     * Grade version of the per-period view; the value text joins the missing count and the grade
     * text, for example "3, 64%".
     */
    public void showGradeClassView() {
        int nameWidth = (int) (200 * displayScale);
        if (screenDp > 900) nameWidth = (int) (300 * displayScale);
        else if (screenDp > 450) nameWidth = (int) (240 * displayScale);

        int loopCount = 1;
        if (isLimitedAccess || isTrialUser) loopCount = periodCount;

        reportContainer.removeAllViews();

        for (int period = 0; period < loopCount; period++) {

            LinearLayout pane = new LinearLayout(this);
            pane.setOrientation(LinearLayout.VERTICAL);
            pane.setBackgroundResource(R.drawable.rounded_corner);
            pane.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            pane.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.bg_1), PorterDuff.Mode.MULTIPLY);
            pane.setPadding(0, 0, 0, padding * 2);
            pane.setClipToPadding(false);
            pane.setClipToOutline(true);
            pane.setElevation(5);

            int lineCount = 0;
            for (int i = 0; i < gradeRowCount; i++) {
                if (gradeRows[i][2].equals(periodNames[period])) {
                    LinearLayout line = new LinearLayout(this);
                    line.setOrientation(LinearLayout.HORIZONTAL);
                    line.setGravity(Gravity.CENTER);
                    TextView nameView = new TextView(this);
                    nameView.setWidth(nameWidth);
                    nameView.setPadding(padding * 3, padding, padding, 0);
                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    nameView.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
                    nameView.setText(gradeRows[i][0] + " " + gradeRows[i][1]);
                    TextView valueView = new TextView(this);
                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    valueView.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
                    valueView.setText(gradeRows[i][3] + ", " + gradeRows[i][4]);
                    valueView.setPadding(padding, padding, padding * 3, 0);
                    line.addView(nameView);
                    line.addView(valueView);
                    if (lineCount == 0) {
                        TextView header = new TextView(this);
                        header.setText(periodNames[period]);
                        header.setPadding(padding * 5, 0, 0, padding);
                        header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        header.setTextColor(Color.WHITE);
                        header.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        pane.addView(header);
                    }
                    pane.addView(line);
                    lineCount++;
                }

            }

            if (lineCount > 0) {
                TextView space = new TextView(this);
                space.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                space.setText(" ");
                reportContainer.addView(space);
                reportContainer.addView(pane);
            }

        }
    }

    /**
     * Grade version of the advisor view; it rebuilds sectionTitles and sectionCount for
     * buildGradeAdvisorHtml.
     */
    public void showGradeAdvisorView() {
        int nameWidth = (int) (200 * displayScale);
        if (screenDp > 900) nameWidth = (int) (300 * displayScale);
        else if (screenDp > 450) nameWidth = (int) (240 * displayScale);

        int loopCount = 1;
        if (isLimitedAccess || isTrialUser) loopCount = periodCount;

        reportContainer.removeAllViews();
        sectionCount = 0;

        for (int a = 0; a < advisorCount; a++) {
            // do we have any with this advisor
            boolean hasAdvisor = false;
            for (int i = 0; i < gradeRowCount; i++) {
                if (gradeRows[i][5].equals(advisorNames[a])) hasAdvisor = true;

            }

            // Only advisors found by the pre-scan get a pane and a section title.
            if (hasAdvisor) {
                sectionTitles[sectionCount++] = advisorNames[a];
                LinearLayout pane = new LinearLayout(this);
                pane.setOrientation(LinearLayout.VERTICAL);
                pane.setBackgroundResource(R.drawable.rounded_corner);
                pane.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.bg_1), PorterDuff.Mode.MULTIPLY);
                pane.setPadding(0, 0, 0, padding * 2);
                pane.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                pane.setClipToPadding(false);
                pane.setClipToOutline(true);
                pane.setElevation(5);
                TextView header = new TextView(this);
                header.setText(advisorNames[a]);
                header.setPadding(padding * 4, 0, 0, padding);
                header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                header.setTextColor(Color.WHITE);
                header.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                pane.addView(header);

                for (int p = 0; p < loopCount; p++) {
                    boolean hasPeriod = false;
                    for (int i = 0; i < gradeRowCount; i++) {
                        if (gradeRows[i][5].equals(advisorNames[a]))
                            if (gradeRows[i][2].equals(periodNames[p])) hasPeriod = true;
                    }

                    if (hasPeriod) {

                        TextView name = new TextView(this);
                        name.setPadding(padding * 5, padding * 2, padding, 0);
                        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        name.setTypeface(null, Typeface.BOLD);
                        name.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
                        name.setText(periodNames[p]);
                        pane.addView(name);

                        for (int i = 0; i < gradeRowCount; i++) {
                            if (gradeRows[i][5].equals(advisorNames[a]))
                                if (gradeRows[i][2].equals(periodNames[p])) {
                                    LinearLayout line = new LinearLayout(this);
                                    line.setOrientation(LinearLayout.HORIZONTAL);
                                    line.setGravity(Gravity.CENTER);
                                    TextView nameView = new TextView(this);
                                    nameView.setWidth(nameWidth);
                                    nameView.setPadding(padding * 2, padding, padding, 0);
                                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                    nameView.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
                                    nameView.setText(gradeRows[i][0] + " " + gradeRows[i][1]);
                                    TextView valueView = new TextView(this);
                                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                    valueView.setPadding(padding, padding, padding * 3, 0);
                                    valueView.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
                                    valueView.setText(gradeRows[i][3] + ", " + gradeRows[i][4]);
                                    line.addView(nameView);
                                    line.addView(valueView);
                                    pane.addView(line);
                                }

                        }
                    }

                }
                TextView space = new TextView(this);
                space.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                space.setText(" ");
                reportContainer.addView(space);
                reportContainer.addView(pane);
            }

        }

        // add students without an advisor now
        boolean hasOne = false;
        // Rows with an empty advisor field go under the no-advisor heading at the end.
        for (int i = 0; i < gradeRowCount; i++) {
            if (gradeRows[i][5].equals("")) hasOne = true;

        }

        if (hasOne) {
            sectionTitles[sectionCount++] = "";
            LinearLayout pane = new LinearLayout(this);
            pane.setOrientation(LinearLayout.VERTICAL);
            pane.setBackgroundResource(R.drawable.rounded_corner);
            pane.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.bg_1), PorterDuff.Mode.MULTIPLY);
            pane.setPadding(0, 0, 0, padding * 2);
            pane.setClipToPadding(false);
            pane.setClipToOutline(true);
            pane.setElevation(5);

            TextView header = new TextView(this);
            header.setText(getString(R.string.no_advisor));
            header.setPadding(padding * 2, 0, 0, padding);
            header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            header.setTextColor(Color.WHITE);

            header.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            pane.addView(header);

            for (int p = 0; p < loopCount; p++) {
                boolean hasPeriod = false;
                for (int i = 0; i < gradeRowCount; i++) {
                    if (gradeRows[i][5].equals("")) {
                        if (gradeRows[i][2].equals(periodNames[p])) hasPeriod = true;
                    }
                }

                if (hasPeriod) {
                    TextView name = new TextView(this);
                    name.setPadding(padding * 5, padding * 2, padding, 0);
                    name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    name.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
                    name.setText(periodNames[p]);
                    pane.addView(name);

                    for (int i = 0; i < gradeRowCount; i++) {
                        if (gradeRows[i][5].equals("")) {
                            if (gradeRows[i][2].equals(periodNames[p])) {
                                LinearLayout line = new LinearLayout(this);
                                line.setOrientation(LinearLayout.HORIZONTAL);
                                line.setGravity(Gravity.CENTER);
                                TextView nameView = new TextView(this);
                                nameView.setWidth(nameWidth);
                                nameView.setPadding(padding * 2, padding, padding, 0);
                                nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                nameView.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
                                nameView.setText(gradeRows[i][0] + " " + gradeRows[i][1]);
                                TextView valueView = new TextView(this);
                                valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                valueView.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
                                valueView.setPadding(padding, padding, padding, 0);
                                valueView.setText(gradeRows[i][3] + ", " + gradeRows[i][4]);
                                line.addView(nameView);
                                line.addView(valueView);
                                pane.addView(line);
                            }
                        }
                    }
                }

            }

            TextView space = new TextView(this);
            space.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            space.setText(" ");
            reportContainer.addView(space);
            reportContainer.addView(pane);
        }

    }

    /**
     * Note version of the per-period view; the value shown is the count of "N" notes.
     */
    public void showNoteClassView() {
        int nameWidth = (int) (200 * displayScale);
        if (screenDp > 900) nameWidth = (int) (300 * displayScale);
        else if (screenDp > 450) nameWidth = (int) (240 * displayScale);

        int loopCount = 1;
        if (isLimitedAccess || isTrialUser) loopCount = periodCount;

        reportContainer.removeAllViews();


        for (int period = 0; period < loopCount; period++) {
            LinearLayout pane = new LinearLayout(this);
            pane.setOrientation(LinearLayout.VERTICAL);
            pane.setGravity(Gravity.CENTER);
            pane.setBackgroundResource(R.drawable.rounded_corner);
            pane.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.bg_1), PorterDuff.Mode.MULTIPLY);
            pane.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            pane.setPadding(0, 0, 0, padding * 2);
            pane.setClipToPadding(false);
            pane.setClipToOutline(true);
            pane.setElevation(5);

            int lineCount = 0;
            for (int i = 0; i < noteRowCount; i++) {
                if (noteRows[i][2].equals(periodNames[period])) {
                    LinearLayout line = new LinearLayout(this);
                    line.setOrientation(LinearLayout.HORIZONTAL);
                    line.setGravity(Gravity.CENTER);
                    TextView nameView = new TextView(this);
                    nameView.setWidth(nameWidth);
                    nameView.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
                    nameView.setPadding(padding * 3, padding, padding, 0);
                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    nameView.setText(noteRows[i][0] + " " + noteRows[i][1]);
                    TextView valueView = new TextView(this);
                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    valueView.setPadding(padding, padding, padding * 3, 0);
                    valueView.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
                    valueView.setText("" + noteRows[i][3]);
                    line.addView(nameView);
                    line.addView(valueView);
                    if (lineCount == 0) {
                        TextView header = new TextView(this);
                        header.setText(periodNames[period]);
                        header.setPadding(padding * 4, padding, padding * 2, padding);
                        header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        header.setTextColor(Color.WHITE);
                        header.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        pane.addView(header);
                    }
                    pane.addView(line);
                    lineCount++;
                }
            }
            if (lineCount > 0) {
                TextView space = new TextView(this);
                space.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                space.setText(" ");
                reportContainer.addView(space);
                reportContainer.addView(pane);
            }
        }
    }

    /**
     * Note version of the advisor view; it rebuilds sectionTitles and sectionCount for
     * buildNoteAdvisorHtml.
     */
    public void showNoteAdvisorView() {
        int nameWidth = (int) (200 * displayScale);
        if (screenDp > 900) nameWidth = (int) (300 * displayScale);
        else if (screenDp > 450) nameWidth = (int) (240 * displayScale);

        int loopCount = 1;
        if (isLimitedAccess || isTrialUser) loopCount = periodCount;

        reportContainer.removeAllViews();
        sectionCount = 0;

        for (int a = 0; a < advisorCount; a++) {
            // do we have any with this advisor
            boolean hasAdvisor = false;
            for (int i = 0; i < noteRowCount; i++) {
                if (noteRows[i][5].equals(advisorNames[a])) hasAdvisor = true;
            }

            if (hasAdvisor) {
                sectionTitles[sectionCount++] = advisorNames[a];
                LinearLayout pane = new LinearLayout(this);
                pane.setOrientation(LinearLayout.VERTICAL);
                pane.setBackgroundResource(R.drawable.rounded_corner);
                pane.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.bg_1), PorterDuff.Mode.MULTIPLY);
                pane.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                pane.setPadding(0, 0, 0, padding * 2);
                pane.setClipToPadding(false);
                pane.setClipToOutline(true);
                pane.setElevation(5);
                TextView header = new TextView(this);
                header.setText(advisorNames[a]);
                header.setPadding(padding * 4, padding, padding * 2, padding);
                header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                header.setTextColor(Color.WHITE);
                header.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                pane.addView(header);

                for (int p = 0; p < loopCount; p++) {
                    boolean hasPeriod = false;
                    for (int i = 0; i < noteRowCount; i++) {
                        if (noteRows[i][5].equals(advisorNames[a]))
                            if (noteRows[i][2].equals(periodNames[p])) hasPeriod = true;
                    }
                    if (hasPeriod) {
                        TextView name = new TextView(this);
                        name.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
                        name.setPadding(padding * 5, padding * 2, padding, 0);
                        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                        name.setTypeface(null, Typeface.BOLD);
                        name.setText(periodNames[p]);
                        pane.addView(name);

                        for (int i = 0; i < noteRowCount; i++) {
                            if (noteRows[i][5].equals(advisorNames[a]))
                                if (noteRows[i][2].equals(periodNames[p])) {
                                    LinearLayout line = new LinearLayout(this);
                                    line.setOrientation(LinearLayout.HORIZONTAL);
                                    line.setGravity(Gravity.CENTER);
                                    TextView nameView = new TextView(this);
                                    nameView.setWidth(nameWidth);
                                    nameView.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
                                    nameView.setPadding(padding * 3, padding, padding, 0);
                                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                    nameView.setText(noteRows[i][0] + " " + noteRows[i][1]);
                                    TextView valueView = new TextView(this);
                                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                    valueView.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
                                    valueView.setPadding(padding, padding, padding * 3, 0);
                                    valueView.setText(noteRows[i][3]);
                                    line.addView(nameView);
                                    line.addView(valueView);
                                    pane.addView(line);
                                }
                        }
                    }
                }
                TextView space = new TextView(this);
                space.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                space.setText(" ");
                reportContainer.addView(space);
                reportContainer.addView(pane);
            }
        }

        // add students without an advisor now
        boolean hasOne = false;
        // Rows with an empty advisor field go under the no-advisor heading at the end.
        for (int i = 0; i < noteRowCount; i++) {
            if (noteRows[i][5].equals("")) hasOne = true;
        }

        if (hasOne) {
            sectionTitles[sectionCount++] = "";
            LinearLayout pane = new LinearLayout(this);
            pane.setOrientation(LinearLayout.VERTICAL);
            pane.setBackgroundResource(R.drawable.rounded_corner);
            pane.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.bg_1), PorterDuff.Mode.MULTIPLY);
            pane.setPadding(0, 0, 0, padding * 2);
            pane.setClipToPadding(false);
            pane.setClipToOutline(true);
            pane.setElevation(5);

            TextView header = new TextView(this);
            header.setText(getString(R.string.no_advisor));
            header.setPadding(padding * 4, 0, padding * 2, padding);
            header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            header.setTextColor(Color.WHITE);

            header.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            pane.addView(header);

            for (int p = 0; p < loopCount; p++) {
                boolean hasPeriod = false;
                for (int i = 0; i < noteRowCount; i++) {
                    if (noteRows[i][5].equals("")) {
                        if (noteRows[i][2].equals(periodNames[p])) hasPeriod = true;
                    }
                }

                if (hasPeriod) {
                    TextView name = new TextView(this);
                    name.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
                    name.setPadding(padding * 3, padding * 2, padding, 0);
                    name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                    name.setText(periodNames[p]);
                    pane.addView(name);

                    for (int i = 0; i < noteRowCount; i++) {
                        if (noteRows[i][5].equals("")) {
                            if (noteRows[i][2].equals(periodNames[p])) {
                                LinearLayout line = new LinearLayout(this);
                                line.setOrientation(LinearLayout.HORIZONTAL);
                                line.setGravity(Gravity.CENTER);
                                TextView nameView = new TextView(this);
                                nameView.setWidth(nameWidth);
                                nameView.setPadding(padding * 4, padding, padding, 0);
                                nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                nameView.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
                                nameView.setText(noteRows[i][0] + " " + noteRows[i][1]);
                                TextView valueView = new TextView(this);
                                valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                valueView.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
                                valueView.setPadding(padding, padding, padding, 0);
                                valueView.setText(noteRows[i][3]);
                                line.addView(nameView);
                                line.addView(valueView);
                                pane.addView(line);
                            }
                        }
                    }
                }
            }

            TextView space = new TextView(this);
            space.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            space.setText(" ");
            reportContainer.addView(space);
            reportContainer.addView(pane);
        }

    }

    /**
     * Builds the attendance criteria panel: the total threshold, two absence symbol slots, the
     * tardy equivalence and two tardy symbol slots. It also normalizes the symbol indexes, which
     * is why onCreate calls it before buildAttendanceRows uses them to index attendanceCodes.
     */
    public void buildAttendanceCriteriaView() {
        // Label width is 220 dp, or 180 dp on screens narrower than 360 dp.
        int noneWidth = (int) (220 * displayScale);
        if (screenDp < 360) noneWidth = (int) (180 * displayScale);
        attendanceLayout = new LinearLayout(this);
        attendanceLayout.setOrientation(LinearLayout.VERTICAL);
        attendanceLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_1));
        attendanceLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView header = new TextView(this);
        header.setText(getString(R.string.criteria));
        header.setTextColor(ContextCompat.getColor(this, R.color.head_text_0));
        header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        header.setWidth(noneWidth);
        header.setPadding(padding, padding, padding, padding);

        LinearLayout line1 = new LinearLayout(this);
        line1.setOrientation(LinearLayout.HORIZONTAL);
        line1.setPadding(padding, padding, padding, padding);
        TextView textView1 = new TextView(this);
        textView1.setText(getString(R.string.total) + " >=");
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView1.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
        textView1.setWidth(noneWidth);
        attendanceMissingView = new TextView(this);
        attendanceMissingView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        attendanceMissingView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        attendanceMissingView.setPadding(padding * 3, 0, padding * 3, 0);
        attendanceMissingView.setClickable(true);
        attendanceMissingView.setBackgroundResource(selectableBackground.resourceId);
        attendanceMissingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNumberPopup(attendanceMissingView, "AttendanceMissingInt");
            }
        });
        attendanceMissingView.setText("" + attendanceMissingThreshold);
        line1.addView(textView1);
        line1.addView(attendanceMissingView);


        // Fixed widths for the first and second symbol slots of each row.
        int neitherWidth = (int) (60 * displayScale);
        int oneWidth = (int) (80 * displayScale);


        LinearLayout line2 = new LinearLayout(this);
        line2.setOrientation(LinearLayout.HORIZONTAL);
        line2.setPadding(padding, padding, padding, padding);
        TextView textView2 = new TextView(this);
        textView2.setText(getString(R.string.absences_label));
        textView2.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView2.setWidth(noneWidth);
        absentView1 = new TextView(this);
        absentView1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        absentView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        absentView1.setPadding(padding, padding, padding, padding);
        absentView1.setWidth(neitherWidth);
        absentView1.setClickable(true);
        absentView1.setBackgroundResource(selectableBackground.resourceId);
        absentView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionPopup(absentView1, "attendanceAbsent1");
            }
        });
        // An unset first absence symbol falls back to index 1, and a blank label at the chosen
        // index falls back to 0; the adjusted values stay in memory until the next
        // saveCriteriaAndRefresh.
        if (absentSymbol1 == -1) absentSymbol1 = 1;
        if (attendanceSymbols[absentSymbol1].equals("")) absentSymbol1 = 0;
        absentView1.setText(attendanceSymbols[absentSymbol1]);
        absentView2 = new TextView(this);
        absentView2.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        absentView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        absentView2.setPadding(padding, padding, padding, padding);
        absentView2.setWidth(oneWidth);
        absentView2.setClickable(true);
        absentView2.setBackgroundResource(selectableBackground.resourceId);
        absentView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionPopup(absentView2, "attendanceAbsent2");
            }
        });
        // A second absence symbol that points at a blank label is reset to none, so the row
        // builder stops counting it.
        if (absentSymbol2 == -1) absentView2.setText(getString(R.string.none));
        else if (attendanceSymbols[absentSymbol2].equals("")) {
            absentSymbol2 = -1;
            absentView2.setText(getString(R.string.none));
        } else absentView2.setText(attendanceSymbols[absentSymbol2]);

        line2.addView(textView2);
        line2.addView(absentView1);
        line2.addView(absentView2);

        LinearLayout line3 = new LinearLayout(this);
        line3.setOrientation(LinearLayout.HORIZONTAL);
        line3.setPadding(padding, padding, padding, padding);
        TextView textView3 = new TextView(this);
        textView3.setText(getString(R.string.tardies_equal));
        textView3.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
        textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView3.setWidth(noneWidth);
        tardyEquivalentView = new TextView(this);
        tardyEquivalentView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        tardyEquivalentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tardyEquivalentView.setPadding(padding * 3, 0, padding * 3, 0);
        tardyEquivalentView.setClickable(true);
        tardyEquivalentView.setBackgroundResource(selectableBackground.resourceId);
        tardyEquivalentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNumberPopup(tardyEquivalentView, "AttendanceTardyEquivalent");
            }
        });
        tardyEquivalentView.setText("" + tardyEquivalent);
        line3.addView(textView3);
        line3.addView(tardyEquivalentView);

        LinearLayout line4 = new LinearLayout(this);
        line4.setOrientation(LinearLayout.HORIZONTAL);
        line4.setPadding(padding, padding, padding, padding);
        TextView textView4 = new TextView(this);
        textView4.setText(getString(R.string.tardies_usually));
        textView4.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
        textView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView4.setWidth(noneWidth);
        tardyView1 = new TextView(this);
        tardyView1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        tardyView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tardyView1.setWidth(neitherWidth);
        tardyView1.setPadding(padding, padding, padding, padding);
        tardyView1.setClickable(true);
        tardyView1.setBackgroundResource(selectableBackground.resourceId);
        tardyView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionPopup(tardyView1, "attendanceTardy1");
            }
        });
        // An unset first tardy symbol falls back to index 2, and a blank symbol at the chosen
        // index falls back to 0.
        if (tardySymbol1 == -1) tardySymbol1 = 2;
        if (attendanceSymbols[tardySymbol1].equals("")) tardySymbol1 = 0;
        tardyView1.setText(attendanceSymbols[tardySymbol1]);

        tardyView2 = new TextView(this);
        tardyView2.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        tardyView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tardyView2.setPadding(padding, padding, padding, padding);
        tardyView2.setWidth(oneWidth);
        tardyView2.setClickable(true);
        tardyView2.setBackgroundResource(selectableBackground.resourceId);
        tardyView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionPopup(tardyView2, "attendanceTardy2");
            }
        });
        // A second tardy symbol that now points at a blank slot is reset to none, as for the
        // second absent symbol.
        if (tardySymbol2 == -1) tardyView2.setText(getString(R.string.none));
        else if (attendanceSymbols[tardySymbol2].equals("")) {
            tardySymbol2 = -1;
            tardyView2.setText(getString(R.string.none));
        } else tardyView2.setText(attendanceSymbols[tardySymbol2]);

        line4.addView(textView4);
        line4.addView(tardyView1);
        line4.addView(tardyView2);


        attendanceLayout.addView(header);
        attendanceLayout.addView(line1);
        attendanceLayout.addView(line2);
        attendanceLayout.addView(line3);
        attendanceLayout.addView(line4);
    }

    /**
     * Builds the grade criteria panel: the missing-count threshold, the two matched modes stacked
     * in one column, and the percent limit.
     */
    public void buildGradeCriteriaView() {
        int noneWidth = (int) (220 * displayScale);
        gradesLayout = new LinearLayout(this);
        gradesLayout.setOrientation(LinearLayout.VERTICAL);
        gradesLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_1));
        gradesLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView header = new TextView(this);
        header.setText(getString(R.string.assignments));
        header.setTextColor(ContextCompat.getColor(this, R.color.head_text_0));
        header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        header.setWidth(noneWidth);
        header.setPadding(padding, padding, padding, padding);

        LinearLayout alineMissing = new LinearLayout(this);
        alineMissing.setOrientation(LinearLayout.HORIZONTAL);
        alineMissing.setPadding(padding, padding, padding, padding);
        TextView lMissingText1 = new TextView(this);
        lMissingText1.setText(getString(R.string.at_risk_missing) + " >=");
        lMissingText1.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
        lMissingText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        lMissingText1.setWidth(noneWidth);
        assignmentMissingView = new TextView(this);
        assignmentMissingView.setText(Integer.toString(assignmentMissingThreshold));
        assignmentMissingView.setPadding(padding * 8, 0, padding * 8, 0);
        assignmentMissingView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        assignmentMissingView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        assignmentMissingView.setClickable(true);
        assignmentMissingView.setBackgroundResource(selectableBackground.resourceId);
        assignmentMissingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNumberPopup(assignmentMissingView, "AssignmentMissingInt");
            }
        });
        alineMissing.addView(lMissingText1);
        alineMissing.addView(assignmentMissingView);

        LinearLayout bLine1 = new LinearLayout(this);
        bLine1.setOrientation(LinearLayout.HORIZONTAL);
        bLine1.setPadding(padding, padding, padding, padding);
        TextView ltext4 = new TextView(this);
        ltext4.setText(getString(R.string.count_this));
        ltext4.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
        ltext4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        ltext4.setWidth(noneWidth);

        LinearLayout l3LinearView = new LinearLayout(this);
        l3LinearView.setOrientation(LinearLayout.VERTICAL);

        missingView1 = new TextView(this);
        missingView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        missingView1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        missingView1.setPadding(padding * 2, padding, padding * 2, padding);
        missingView1.setClickable(true);
        missingView1.setBackgroundResource(selectableBackground.resourceId);
        missingView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionPopup(missingView1, "missing1");
            }
        });
        // Maps the stored mode to its label; a value outside the four known ones leaves the view
        // empty.
        if (gradeMissingMode.equals("MISSING"))
            missingView1.setText(getString(R.string.missing));
        else if (gradeMissingMode.equals("ABSENT"))
            missingView1.setText(getString(R.string.absent));
        else if (gradeMissingMode.equals("None"))
            missingView1.setText(getString(R.string.none));
        else if (gradeMissingMode.equals(""))
            missingView1.setText(getString(R.string.zero));


        missingView2 = new TextView(this);
        missingView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        missingView2.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        missingView2.setPadding(padding * 2, padding, padding * 2, padding);
        missingView2.setClickable(true);
        missingView2.setBackgroundResource(selectableBackground.resourceId);
        missingView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionPopup(missingView2, "missing2");
            }
        });

        if (gradeMissingMode2.equals("MISSING"))
            missingView2.setText(getString(R.string.missing));
        else if (gradeMissingMode2.equals("ABSENT"))
            missingView2.setText(getString(R.string.absent));
        else if (gradeMissingMode2.equals("None"))
            missingView2.setText(getString(R.string.none));
        else if (gradeMissingMode2.equals(""))
            missingView2.setText(getString(R.string.zero));

        l3LinearView.addView(missingView1);
        l3LinearView.addView(missingView2);
        bLine1.addView(ltext4);
        bLine1.addView(l3LinearView);

        LinearLayout aline22 = new LinearLayout(this);
        aline22.setOrientation(LinearLayout.HORIZONTAL);
        aline22.setPadding(padding, padding, padding, padding);
        TextView aText5 = new TextView(this);
        aText5.setText(getString(R.string.percent) + " <=");
        aText5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        aText5.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
        aText5.setWidth(noneWidth);

        percentView = new TextView(this);
        percentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        percentView.setPadding(padding * 4, 0, padding * 4, 0);
        percentView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        percentView.setClickable(true);
        percentView.setBackgroundResource(selectableBackground.resourceId);
        percentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "PercentInt" is not a count tag, so showNumberPopup opens the percent list for
                // it.
                showNumberPopup(percentView, "PercentInt");
            }
        });
        percentView.setText(percentThreshold + "%");


        aline22.addView(aText5);
        aline22.addView(percentView);

        gradesLayout.addView(header);
        gradesLayout.addView(alineMissing);
        gradesLayout.addView(bLine1);
        gradesLayout.addView(aline22);
    }

    /**
     * Builds the notes criteria panel with a single threshold; the label width is 240 dp, or 220
     * dp below 360 dp.
     */
    public void buildNoteCriteriaView() {
        int noneWidth = (int) (240 * displayScale);
        if (screenDp < 360) noneWidth = (int) (220 * displayScale);
        notesLayout = new LinearLayout(this);
        notesLayout.setOrientation(LinearLayout.VERTICAL);
        notesLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_1));
        notesLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView header = new TextView(this);
        header.setText(getString(R.string.improvement_needed));
        header.setTextColor(ContextCompat.getColor(this, R.color.head_text_0));
        header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        header.setWidth(noneWidth);
        header.setPadding(padding, padding, padding, padding);

        LinearLayout aline1 = new LinearLayout(this);
        aline1.setOrientation(LinearLayout.HORIZONTAL);
        aline1.setPadding(padding, padding, padding, padding);
        TextView textView1 = new TextView(this);
        textView1.setText(getString(R.string.improvement_notes) + " >=");
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView1.setTextColor(ContextCompat.getColor(this, R.color.head_text_1));
        textView1.setWidth(noneWidth);
        noteThresholdView = new TextView(this);
        noteThresholdView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        noteThresholdView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        noteThresholdView.setPadding(padding * 3, 0, padding * 3, 0);

        noteThresholdView.setClickable(true);
        noteThresholdView.setBackgroundResource(selectableBackground.resourceId);
        noteThresholdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNumberPopup(noteThresholdView, "ImprovementNoteInt");
            }
        });
        noteThresholdView.setText("" + noteThreshold);
        aline1.addView(textView1);
        aline1.addView(noteThresholdView);

        notesLayout.addView(header);
        notesLayout.addView(aline1);
    }


    /**
     * Adds a new translucent overlay over the content with the help text and a tutorial button;
     * tapping the overlay hides it and clears helpShown.
     */
    public void showHelpOverlay() {

        helpShown = true;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        helpOverlay = new LinearLayout(this);
        helpOverlay.setOrientation(LinearLayout.VERTICAL);
        helpOverlay.setBackgroundColor(ContextCompat.getColor(this, R.color.lightTransBackground));
        helpOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpOverlay.setVisibility(View.GONE);
                helpShown = false;
            }
        });

        TextView hText = new TextView(this);
        hText.setText(getString(R.string.at_risk_more));
        hText.setTextColor(Color.WHITE);

        if (deviceType.equals("phone"))
            hText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        else
            hText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        // Screens of 900 dp and more inset the text by a fifth of the screen width on each side.
        if (screenDp < 900)
            helpOverlay.setPadding(padding * 2, padding * 12, padding * 2, padding);
        else
            helpOverlay.setPadding(screenWidth / 5, padding * 12, screenWidth / 5, padding);

        Button vButton = new Button(this);
        vButton.setText(getString(R.string.video_tutorial));
        vButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the tutorial through whichever app handles ACTION_VIEW for that URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=Rq0TBwSCNZ0")));
            }
        });

        helpOverlay.addView(hText);
        helpOverlay.addView(vButton);

        // addContentView layers the overlay over the existing layout instead of replacing it.
        addContentView(helpOverlay, params);

    }


    /**
     * Picks one of six HTML builders from reportMode and viewType; each stores reportHtml and
     * calls renderPdf.
     */
    public void exportReport() {
        if (reportMode.equals("Attendance")) {
            if (viewType.equals("class")) {
                buildAttendanceClassHtml();
            } else {
                buildAttendanceAdvisorHtml();
            }

        } else if (reportMode.equals("Grades")) {
            if (viewType.equals("class")) {
                buildGradeClassHtml();
            } else {
                buildGradeAdvisorHtml();
            }

        } else {
            if (viewType.equals("class")) {
                buildNoteClassHtml();
            } else {
                buildNoteAdvisorHtml();
            }

        }
    }

    /**
     * Picks the file name from the mode and view, renders reportHtml in an offscreen WebView,
     * shrinks tall content once, exports the page through PdfExporter and opens the file it wrote.
     */
    public void renderPdf() {

        String folderString = "AtRisk/";
        String fileName;
        if (reportMode.equals("Attendance")) {
            if (viewType.equals("class")) {
                fileName = "AtRiskAttendanceReportByClass.pdf";
            } else {
                fileName = "AtRiskAttendanceReportByAdvisor.pdf";
            }

        } else if (reportMode.equals("Grades")) {
            if (viewType.equals("class")) {
                fileName = "AtRiskGradeReportByClass.pdf";
            } else {
                fileName = "AtRiskGradeReportByAdvisor.pdf";
            }
        } else {
            if (viewType.equals("class")) {
                fileName = "AtRiskNoteReportByClass.pdf";
            } else {
                fileName = "AtRiskNoteReportByAdvisor.pdf";
            }
        }
        // This path has to point at the same file that export writes from
        // getExternalFilesDir(null) plus "/PDF/" + folderString + fileName. onSuccess builds its
        // content URI from newFile, not from the path it is handed.
        File newFile = new File(getExternalFilesDir(null) + "/PDF/" + folderString + fileName);
        // A report left over from an earlier export is removed first, so the viewer opened in
        // onSuccess shows only a file written by this run.
        if (newFile.exists()) newFile.delete();

        // A final copy is needed because the anonymous classes below can only read effectively
        // final locals.
        final String fileNameFinal = fileName;
        final WebView wv = new WebView(AtRiskStudents.this);
        // The view is laid out at 1000 by 1400 pixels without joining a window; 1400 is also the
        // page height used in the scale test below.
        wv.layout(0, 0, 1000, 1400);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        // Loads the report string as UTF-8 HTML against a base URL.
        wv.loadDataWithBaseURL("http://www.reports.example", reportHtml, "text/html", "utf-8", null);
        // The listener fires on every new picture and acts only once loading reports 100 percent
        // and the content has a height.
        wv.setPictureListener(new WebView.PictureListener() {
            boolean scaleApplied = false;

            @Override
            public void onNewPicture(WebView view, Picture picture) {
                if (view.getProgress() == 100) {
                    if (view.getContentHeight() > 0) {

                        // content taller than one page is scaled down once before exporting
                        if ((view.getContentHeight() > 1400) && !scaleApplied) {
                            scaleApplied = true;
                            // Integer division runs first: a height of 2100 gives 140000 / 2100 =
                            // 66, then 65 percent; a height of 2800 gives 49.
                            double scale = (double) ((1400 * 100) / view.getContentHeight()) - 1;
                            view.setInitialScale((int) scale);
                            // Turning off overview mode and the wide viewport lets the initial
                            // scale take effect; invalidate produces another picture, which then
                            // takes the export branch because scaleApplied is set.
                            view.getSettings().setLoadWithOverviewMode(false);
                            view.getSettings().setUseWideViewPort(false);
                            view.invalidate();
                        } else {


                            // The listener is removed before exporting so later pictures do not
                            // start a second export.
                            view.setPictureListener(null);
                            PdfExporter.export(AtRiskStudents.this, wv, getExternalFilesDir(null), "/PDF/" + folderString + fileNameFinal, false, new PdfExporter.ExportCallback() {
                                @Override
                                public void onFailure() {

                                }

                                @Override
                                public void onSuccess(String path) {
                                    // The URI is made from newFile with the package name plus
                                    // ".provider" as authority, which has to match the
                                    // FileProvider the app declares.
                                    Uri uri = FileProvider.getUriForFile(AtRiskStudents.this,
                                            getApplicationContext().getPackageName() + ".provider", newFile);
                                    checkDocsInstalled();
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(uri, "application/pdf");
                                    if (googleDocsInstalled)
                                        intent.setPackage("com.google.android.apps.docs");
                                    // The read grant lets the receiving viewer open the content
                                    // URI.
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(intent);
                                }
                            });
                        }

                    }
                }
            }
        });
    }


    /**
     * Inflates the at-risk menu that holds the help and print items handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_at_risk, menu);
        return true;
    }

    /**
     * Home finishes the activity, help toggles the overlay and print starts the export; every item
     * still goes on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        if (id == R.id.action_menuHelp) {
            if (!helpShown)
                showHelpOverlay();
            else {
                helpOverlay.setVisibility(View.GONE);
                helpShown = false;
            }
        }
        if (id == R.id.action_menuPrint) {
            exportReport();
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Tints the help icon with head_text_0 each time the menu is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem help = menu.findItem(R.id.action_menuHelp);
        help.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.head_text_0),
                PorterDuff.Mode.MULTIPLY);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reads the access flags, preferences and extras, parses the saved criteria, symbols and
     * advisors, builds the layout, then the criteria panels, then the row tables, and draws last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GlobalVar gv = (GlobalVar) getApplicationContext();
        // The two access flags come from the application object; their field comment lists what
        // they change in this class.
        isLimitedAccess = gv.isFullVersion();
        isTrialUser = gv.isSubscribed();
        prefs = getSharedPreferences("UserDB", prefs_mode);
        prefs_editor = prefs.edit();
        selectableBackground = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, selectableBackground, true);


        // scale, currentYear, currentTerm, deviceType and mode are read from the starting intent's
        // extras.
        Bundle extras = getIntent().getExtras();
        displayScale = extras.getFloat("scale");
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        deviceType = extras.getString("deviceType");
        // After recreation the saved mode and view type take precedence over the extras; a fresh
        // start opens the class view.
        if (savedInstanceState != null) {
            reportMode = savedInstanceState.getString("mode");
            viewType = savedInstanceState.getString("viewType");
        } else {
            reportMode = extras.getString("mode");
            viewType = "class";
        }

        // Only the two tablet device types may rotate; all others are locked to portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Example: 1080 px at scale 2.625 gives screenDp 411.
        screenDp = (int) (screenWidth / displayScale);

        // The default gives threshold 2, tardy equivalence 2, absence symbol 1, no second absence
        // symbol, tardy symbol 2 and no second tardy symbol.
        String criteriaString = prefs.getString("attendanceCriteria", " ,2,2,1,-1,2,-1, ");
        String[] criteria = criteriaString.split(",");
        attendanceMissingThreshold = Integer.parseInt(criteria[1]);
        tardyEquivalent = Integer.parseInt(criteria[2]);
        absentSymbol1 = Integer.parseInt(criteria[3]);
        absentSymbol2 = Integer.parseInt(criteria[4]);
        tardySymbol1 = Integer.parseInt(criteria[5]);
        // A saved string without the sixth value leaves the second tardy slot at none.
        if (criteria.length > 6)
            tardySymbol2 = Integer.parseInt(criteria[6]);
        else
            tardySymbol2 = -1;

        // The default gives modes "MISSING" and "ABSENT", a count of 2 and a limit of 70; a saved
        // string with fewer than five fields keeps the limit at 70.
        criteriaString = prefs.getString("gradeCriteria", " ,MISSING,ABSENT,2,70, ");
        criteria = criteriaString.split(",");
        gradeMissingMode = criteria[1];
        gradeMissingMode2 = criteria[2];
        assignmentMissingThreshold = Integer.parseInt(criteria[3]);
        if (criteria.length >= 5)
            percentThreshold = Integer.parseInt(criteria[4]);
        else percentThreshold = 70;

        criteriaString = prefs.getString("noteCriteria", " ,2, ");
        criteria = criteriaString.split(",");
        noteThreshold = Integer.parseInt(criteria[1]);

        // The twelve labels come from fields 1 to 12 of the saved or resource default string, so
        // that string needs at least 13 fields.
        String symbolsString = prefs.getString("defaultAttendanceSymbols", getString(R.string.default_attendance_symbols));
        String[] symbolLines = symbolsString.split(",");
        for (int i = 0; i < attendanceSymbols.length; i++)
            attendanceSymbols[i] = symbolLines[i + 1];


        padding = (int) (5 * displayScale);

        // get advisor names
        String advisorsString = prefs.getString("advisors", " , ");
        // Advisor records have four fields each with the name first; blank names are dropped, so
        // advisorNames has no gaps and advisorCount counts only real names.
        String[] advisorLines = advisorsString.split(",");
        int totalAdvisors = (advisorLines.length - 2) / 4;
        advisorCount = 0;
        for (int i = 0; i < totalAdvisors; i++) {
            String advName = advisorLines[(i * 4) + 1];
            if (!advName.equals("")) advisorNames[advisorCount++] = advName;
        }


        // get period names, setup initial view
        loadPeriodNames();
        setContentView(R.layout.activity_at_risk_students);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_2));

        bottomNav = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNav.setBackgroundColor(ContextCompat.getColor(this, R.color.bar_text_2));
        bottomNav.setElevation(60);

        bottomNav.inflateMenu(R.menu.navigation_at_risk);
        bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                // Each item sets reportMode and the title, then redraws; the rows built in
                // onCreate are reused as they are.
                switch (item.getItemId()) {
                    case R.id.navAttendance:
                        reportMode = "Attendance";
                        getSupportActionBar().setTitle(getString(R.string.at_risk_attendance));
                        refreshReportView();
                        break;
                    case R.id.navGrades:
                        reportMode = "Grades";
                        getSupportActionBar().setTitle(getString(R.string.at_risk_grades));
                        refreshReportView();
                        break;
                    case R.id.navNotes:
                        reportMode = "Notes";
                        getSupportActionBar().setTitle(getString(R.string.at_risk_notes));
                        refreshReportView();
                        break;
                }

                return true;
            }
        });

        reportModeGroup = new MaterialButtonToggleGroup(this, null, R.attr.materialButtonToggleGroupStyle);
        reportModeGroup.setGravity(Gravity.CENTER);
        reportModeGroup.setSingleSelection(true);
        reportModeGroup.setSelectionRequired(true);

        MaterialButton reportMode1 = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        reportMode1.setText(getString(R.string.schedule));
        // Ids 10, 20 and 30 are set by hand and matched in the listener below, giving the same
        // three modes as the bottom navigation.
        reportMode1.setId(10);
        MaterialButton reportMode2 = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        reportMode2.setText(getString(R.string.students));
        reportMode2.setId(20);
        MaterialButton reportMode3 = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        reportMode3.setText(getString(R.string.notes_title));
        reportMode3.setId(30);

        reportModeGroup.addView(reportMode1);
        reportModeGroup.addView(reportMode2);
        reportModeGroup.addView(reportMode3);
        reportModeGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {

                // isChecked filters out the uncheck event that the group sends for the previously
                // selected button.
                if (isChecked) {
                    if (checkedId == 10) {
                        reportMode = "Attendance";
                        getSupportActionBar().setTitle(getString(R.string.at_risk_attendance));
                        refreshReportView();
                    }
                    if (checkedId == 20) {
                        reportMode = "Grades";
                        getSupportActionBar().setTitle(getString(R.string.at_risk_grades));
                        refreshReportView();
                    }
                    if (checkedId == 30) {
                        reportMode = "Notes";
                        getSupportActionBar().setTitle(getString(R.string.at_risk_notes));
                        refreshReportView();
                    }
                }
            }
        });

        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);


        chartPane = new LinearLayout(this);
        chartPane.setOrientation(LinearLayout.VERTICAL);
        chartPane.setGravity(Gravity.CENTER);
        chartPane.setElevation(10);

        ScrollView scrollView = new ScrollView(this);

        reportContainer = new LinearLayout(this);
        reportContainer.setOrientation(LinearLayout.VERTICAL);
        reportContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_2));
        reportContainer.setGravity(Gravity.CENTER);
        reportContainer.setPadding(padding * 2, padding, padding * 2, padding);
        reportContainer.setClipToPadding(false);

        scrollView.addView(reportContainer);

        toolbar = new Toolbar(this);
        // The toolbar becomes the action bar, so the setTitle calls in the listeners change its
        // title.
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_2));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        rootLayout.addView(toolbar);

        // In light mode the status bar icons are switched to dark so they show on the bg_2 bar.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);

        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.bg_2));

        LinearLayout.LayoutParams holderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        holderParams.gravity = Gravity.CENTER;
        holderParams.weight = 2;

        LinearLayout.LayoutParams bParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        bParams.gravity = Gravity.CENTER;
        bParams.weight = 1;

        // Ids 1 and 2 stand for "class" and "advisor"; onStart and onResume check the id that
        // matches viewType.
        viewTypeGroup = new MaterialButtonToggleGroup(this, null, R.attr.materialButtonToggleGroupStyle);
        viewTypeGroup.setGravity(Gravity.CENTER);
        viewTypeGroup.setSingleSelection(true);
        viewTypeGroup.setSelectionRequired(true);

        MaterialButton viewType1 = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        viewType1.setText(getString(R.string.period));
        viewType1.setId(1);

        MaterialButton viewType2 = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        viewType2.setText(getString(R.string.advisors));
        viewType2.setId(2);

        viewTypeGroup.addView(viewType1);
        viewTypeGroup.addView(viewType2);

        viewTypeGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {

                if (isChecked) {
                    if (checkedId == 1) {
                        viewType = "class";
                        refreshReportView();
                    }
                    if (checkedId == 2) {
                        viewType = "advisor";
                        refreshReportView();
                    }
                }
            }
        });

        LinearLayout lButtonLayout = new LinearLayout(this);
        lButtonLayout.setOrientation(LinearLayout.VERTICAL);
        lButtonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        lButtonLayout.setPadding(padding, padding * 2, padding, 0);
        lButtonLayout.addView(viewTypeGroup);
        lButtonLayout.addView(reportModeGroup);

        // Rounded promo block that refreshReportView appends under the report when both access
        // flags are false.
        promoLayout = new LinearLayout(this);
        promoLayout.setPadding(0, padding * 6, 0, padding);
        GradientDrawable promoBackground = new GradientDrawable();
        promoBackground.setCornerRadius(20);
        promoBackground.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
        TextView promoView = new TextView(this);
        promoView.setTextColor(Color.WHITE);
        promoView.setBackground(promoBackground);
        promoView.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
        promoView.setText(getString(R.string.at_risk_caption));
        promoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        promoLayout.addView(promoView);

        buildAttendanceCriteriaView();
        buildGradeCriteriaView();
        buildNoteCriteriaView();

        // The criteria panels come first because buildAttendanceCriteriaView normalizes the symbol
        // indexes these builders use, and periodNames were loaded earlier for the rows' period
        // column.
        buildAttendanceRows();
        buildGradeRows();
        buildNoteRows();

        LinearLayout evenLayout = new LinearLayout(this);
        evenLayout.setOrientation(LinearLayout.HORIZONTAL);
        evenLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Below 900 dp the criteria panel sits above the buttons and the scrolling report; wider
        // screens put a 400 dp criteria column beside them.
        if (screenDp < 900) {
            contentLayout.addView(chartPane);
            contentLayout.addView(lButtonLayout);
            contentLayout.addView(scrollView);
            rootLayout.addView(contentLayout);
        } else {
            attendanceLayout.setElevation(0);
            gradesLayout.setElevation(0);
            int chartPaneWidth = (int) (400 * displayScale);
            chartPane.setLayoutParams(new LinearLayout.LayoutParams(chartPaneWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            chartPane.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_1));
            chartPane.setElevation(5);
            contentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            contentLayout.addView(lButtonLayout);
            contentLayout.addView(scrollView);
            evenLayout.addView(chartPane);
            evenLayout.addView(contentLayout);
            rootLayout.addView(evenLayout);
        }


        // First draw of the report; later changes come through the toggle groups, the bottom
        // navigation and the criteria menus.
        refreshReportView();


    }

    /**
     * Repeats the screen-width choice of controls and checks the buttons that match the current
     * mode and view type.
     */
    @Override
    public void onResume() {
        super.onResume();

        // At 600 dp and wider the mode toggle group replaces the bottom navigation.
        if (screenDp >= 600) {
            reportModeGroup.setVisibility(View.VISIBLE);
            bottomNav.setVisibility(View.GONE);
            if (viewType.equals("class")) viewTypeGroup.check(1);
            else viewTypeGroup.check(2);
            if (reportMode.equals("Attendance"))
                reportModeGroup.check(10);
            else if (reportMode.equals("Grades"))
                reportModeGroup.check(20);
            else reportModeGroup.check(30);
        } else {
            reportModeGroup.setVisibility(View.GONE);
            bottomNav.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Stores the two fields that onCreate restores from savedInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putString("mode", reportMode);
        savedState.putString("viewType", viewType);
    }

    /**
     * Checking the controls from the stored fields keeps the toggle groups and the bottom
     * navigation in step with reportMode and viewType after a start or recreation.
     */
    @Override
    public void onStart() {
        super.onStart();

        // base view preps
        if (viewType.equals("class")) viewTypeGroup.check(1);
        else viewTypeGroup.check(2);

        // Wide screens use the mode toggle group; narrower ones select the matching bottom
        // navigation item instead.
        if (screenDp >= 600) {
            reportModeGroup.setVisibility(View.VISIBLE);
            bottomNav.setVisibility(View.GONE);
            if (reportMode.equals("Attendance"))
                reportModeGroup.check(10);
            else if (reportMode.equals("Grades"))
                reportModeGroup.check(20);
            else reportModeGroup.check(30);
        } else {
            reportModeGroup.setVisibility(View.GONE);
            bottomNav.setVisibility(View.VISIBLE);
            if (reportMode.equals("Attendance")) {
                bottomNav.setSelectedItemId(R.id.navAttendance);
            } else if (reportMode.equals("Grades")) {
                bottomNav.setSelectedItemId(R.id.navGrades);
            } else {
                bottomNav.setSelectedItemId(R.id.navNotes);
            }

        }


    }

}
