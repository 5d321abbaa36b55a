package com.apps.ips.teacheraidepro3;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import compat.BaseActivity;
import java.io.File;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Activity behind the attendance, assignments and progress report tabs. It renders per-student
 * HTML reports to PDF and sends them by share or email intents. Per-student data is kept in
 * parallel arrays indexed by student number.
 */
public class ProgressReport extends BaseActivity {

    public String accountName;
    public int defaultClassIndex;
    public int courseIndex;
    public int studentCount2;
    public WebView pageWebView;
    public int currentStudent;
    public String pageHtml;
    public FloatingActionButton actionButton;
    /**
     * This equals the 200-slot literal sizes of the per-entry arrays below. Changing it does not
     * resize them.
     */
    public int maxEntries = 200;
    public boolean[] categoryEnabled2 = new boolean[12];
    public int[] categoryColors = new int[12];
    public String[] categoryNames2 = new String[5];
    public String[] legendLabels = new String[5];
    public int[] bandMin = new int[5];
    public int[] legendColors = new int[5];
    public boolean includeStudentNotes;
    public boolean isDirty;
    public boolean isReady;
    public int[] bandCounts = new int[4];
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] middleNames = new String[200];
    public boolean isLoaded;
    public String[] noteDates = new String[200];
    public String[] assignmentNames2 = new String[200];
    public String[] assignmentDescriptions = new String[200];
    public String[] assignmentGroups = new String[200];
    public String[] assignmentCodes = new String[200];
    public String[] contactFive = new String[200];
    public String[] contactSix = new String[200];
    public String[] advisorEmail = new String[200];
    public String[] advisorId = new String[200];
    public String[] advisorName = new String[200];
    public String[] advisorEmails = new String[30];
    public String[] classNames = new String[20];
    public int commentCount;
    public LinearLayout[] rowLayouts = new LinearLayout[200];
    public LinearLayout chartLayout, gradeLayout;
    public TextView summaryView, summaryView2, subtitleView;
    public int currentCategory;
    public int noteCount2 = 0;
    public long[] timestamps = new long[200];
    public String[] entryLabels = new String[200];
    public String[] noteBodies = new String[200];
    public String[] attachmentNames = new String[10];
    public String[] sectionTitles = new String[10];
    public SharedPreferences prefs;
    public boolean allowSave;
    public int activityCount = 0;
    /**
     * After either sort this holds entry indexes in display order, not scores.
     */
    public int[] activityScores = new int[200];
    public Long[] activityDates = new Long[200];
    public String[] activityCategories = new String[200];
    public boolean initialized = false;
    public boolean clickEnabled = false;

    //*****************************Send progress report pdf***************************************
    public void shareReportPdf(final Uri pdfUri) {
        //builds dialog with list of groups to whom the pdf file will be sent
        int sendOptions = 0;
        // This counting pass and the filling pass below must test the same four fields in the same
        // order. Otherwise the three arrays would be sized wrong for the entries written into
        // them.
        if (!assignmentNames2[currentStudent].equals("")) sendOptions += 1;
        if (!assignmentGroups[currentStudent].equals("")) sendOptions += 1;
        if (!contactFive[currentStudent].equals("")) sendOptions += 1;
        if (!advisorEmail[currentStudent].equals("")) sendOptions += 1;
        final String[] dialogOptions = new String[sendOptions];
        final String[] emailOptions = new String[sendOptions];
        final boolean[] isChecked = new boolean[sendOptions];
        int optionCount = 0;
        if (!assignmentNames2[currentStudent].equals("")) {
            dialogOptions[optionCount] = firstNames[currentStudent] + " " + lastNames[currentStudent];
            emailOptions[optionCount] = assignmentNames2[currentStudent];
            optionCount++;
        }
        if (!assignmentGroups[currentStudent].equals("")) {
            dialogOptions[optionCount] = getString(R.string.group) + " 1 - " + assignmentDescriptions[currentStudent];
            emailOptions[optionCount] = assignmentGroups[currentStudent];
            optionCount++;
        }
        if (!contactFive[currentStudent].equals("")) {
            dialogOptions[optionCount] = getString(R.string.group) + " 2 - " + assignmentCodes[currentStudent];
            emailOptions[optionCount] = contactFive[currentStudent];
            optionCount++;
        }
        // This is the last possible slot, so optionCount is not advanced.
        if (!advisorEmail[currentStudent].equals("")) {
            dialogOptions[optionCount] = getString(R.string.advisor) + " - " + advisorId[currentStudent];
            emailOptions[optionCount] = advisorEmail[currentStudent];
        }

        //if there are no emails to send to just send it to the system and user selects the send application
        if (sendOptions == 0) {
            final Date currentTime = new Date(System.currentTimeMillis());
            // hh is the 12-hour field and the pattern has no am/pm marker, so 14:07 and 02:07
            // print the same.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
            String dateString = simpleDateFormat.format(currentTime);
            try {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, classNames[courseIndex] + " " + getString(R.string.studentProgressReport));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.student) + " " + firstNames[currentStudent] + " " + lastNames[currentStudent] + "\n\n" + dateString);
                emailIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
                emailIntent.setType("pdf/application");
                startActivity(emailIntent);
            }
            catch (ActivityNotFoundException ex) {
                // Shown when no installed app can handle the send intent.
                showMessage(getString(R.string.warning), getString(R.string.noSendApps));
            }
        }
        else {
            //else the user selects who the pdf file will be sent to
            AlertDialog.Builder emailDialog = new AlertDialog.Builder(ProgressReport.this);
            emailDialog.setTitle(getString(R.string.selectSendWho));
            // checkedItems is null, so every item starts unchecked. That matches the all-false
            // initial state of isChecked.
            emailDialog.setMultiChoiceItems(dialogOptions, null, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which, boolean isChecked3) {
                    if (isChecked3) isChecked[which] = true; else isChecked[which] = false;
                }
            });
            //when user clicks OK the report pdf is sent
            emailDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    String allGroups = "";
                    //build list of receivers
                    for (int p = 0; p < isChecked.length; p++) {
                        // All checked addresses are joined into one string, with a comma after
                        // each one. Example: two checked give "a,b,". With nothing checked the
                        // string stays empty.
                        if (isChecked[p]) allGroups += emailOptions[p] + ",";
                    }
                    //send the report pdf to the list of recipients
                    final Date currentTime = new Date(System.currentTimeMillis());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
                    String dateString = simpleDateFormat.format(currentTime);
                    try {
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        // EXTRA_EMAIL receives a one-element array holding the whole joined
                        // string, not one element per address.
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { allGroups });
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, classNames[courseIndex] + " " + getString(R.string.studentProgressReport));
                        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.student) + " " + firstNames[currentStudent] + " " + lastNames[currentStudent] + "\n\n" + dateString);
                        emailIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
                        emailIntent.setType("pdf/application");
                        startActivity(emailIntent);
                    }
                    catch (ActivityNotFoundException ex) {
                        showMessage(getString(R.string.warning), getString(R.string.noSendApps));
                    }
                }
            });
            emailDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                }
            });
            emailDialog.show();
        }
    }

    //*****************************Email progress report pdf***************************************
    public void emailReportPdf(final Uri pdfUri) {
        //builds dialog with list of groups to whom the pdf file will be sent
        int reportOptions = 0;
        if (!assignmentNames2[currentStudent].equals("")) reportOptions += 1;
        if (!assignmentGroups[currentStudent].equals("")) reportOptions += 1;
        if (!contactFive[currentStudent].equals("")) reportOptions += 1;
        if (!advisorEmail[currentStudent].equals("")) reportOptions += 1;
        final String[] reportNames = new String[reportOptions];
        final String[] reportEmails = new String[reportOptions];
        final boolean[] selected = new boolean[reportOptions];
        int namesIndex = 0;
        if (!assignmentNames2[currentStudent].equals("")) {
            reportNames[namesIndex] = firstNames[currentStudent] + " " + lastNames[currentStudent];
            reportEmails[namesIndex] = assignmentNames2[currentStudent];
            namesIndex++;
        }
        if (!assignmentGroups[currentStudent].equals("")) {
            reportNames[namesIndex] = getString(R.string.group) + " 1 - " + assignmentDescriptions[currentStudent];
            reportEmails[namesIndex] = assignmentGroups[currentStudent];
            namesIndex++;
        }
        if (!contactFive[currentStudent].equals("")) {
            reportNames[namesIndex] = getString(R.string.group) + " 2 - " + assignmentCodes[currentStudent];
            reportEmails[namesIndex] = contactFive[currentStudent];
            namesIndex++;
        }
        if (!advisorEmail[currentStudent].equals("")) {
            reportNames[namesIndex] = getString(R.string.advisor) + " - " + advisorId[currentStudent];
            reportEmails[namesIndex] = advisorEmail[currentStudent];
        }

        //if there are no emails to send to just send it to the system and user selects the send application
        if (reportOptions == 0) {
            final Date currentTime = new Date(System.currentTimeMillis());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
            String dateString = simpleDateFormat.format(currentTime);
            try {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // Unlike shareReportPdf, the subject here omits the class name.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.studentProgressReport));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.student) + " " + firstNames[currentStudent] + " " +
                        lastNames[currentStudent] + "\n\n" + dateString);
                emailIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
                emailIntent.setType("pdf/application");
                startActivity(emailIntent);
            }
            catch (ActivityNotFoundException ex) {
                showMessage(getString(R.string.warning), getString(R.string.noSendApps));
            }
        }
        else {
            //else the user selects who the pdf file will be sent to
            AlertDialog.Builder emailDialog = new AlertDialog.Builder(ProgressReport.this);
            emailDialog.setTitle(getString(R.string.selectSendWho));
            emailDialog.setMultiChoiceItems(reportNames, null, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                    if (isChecked) selected[which] = true; else selected[which] = false;
                }
            });
            //when user clicks OK the report pdf is sent
            emailDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    String recipients = "";
                    //build list of receivers
                    String separator = prefs.getString("emailSeparator", ";");
                    for (int q = 0; q < selected.length; q++) {
                        if (selected[q]) recipients += reportEmails[q] + separator;
                    }
                    //send the report pdf to the list of recipients
                    final Date currentTime = new Date(System.currentTimeMillis());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
                    String dateString = simpleDateFormat.format(currentTime);
                    try {
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipients });
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.studentProgressReport));
                        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.student) + " " + firstNames[currentStudent] + " " + lastNames[currentStudent] + "\n\n" + dateString);
                        emailIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
                        emailIntent.setType("pdf/application");
                        startActivity(emailIntent);
                    }
                    catch (ActivityNotFoundException ex) {
                        showMessage(getString(R.string.warning), getString(R.string.noSendApps));
                    }
                }
            });
            emailDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                }
            });
            emailDialog.show();
        }
    }

    //************************sort entries by time created******************
    public void sortEntriesByTime() {
        //sorts labels by time created
        boolean switched;
        do {
            switched = false;
            // Bubble sort by ascending timestamp. The three parallel arrays are swapped together
            // so each label and note stays with its own timestamp. With noteCount2 of 0 or 1 the
            // inner loop never runs.
            for (int t = 0; t < noteCount2 - 1; t++) {
                if (timestamps[t] > timestamps[t + 1]) {
                    long tempStamp = timestamps[t + 1];
                    timestamps[t + 1] = timestamps[t];
                    timestamps[t] = tempStamp;
                    String tempLabel = entryLabels[t + 1];
                    entryLabels[t + 1] = entryLabels[t];
                    entryLabels[t] = tempLabel;
                    String tempNote = noteBodies[t + 1];
                    noteBodies[t + 1] = noteBodies[t];
                    noteBodies[t] = tempNote;
                    switched = true;
                }
            }
        } while (switched);
        // This runs only after the loop ends, so the sorted order is what gets saved.
        saveNotes();
    }

    //*********************************sort index by name, equal names keep their date order************************
    public void sortIndexesByDateAndName() {
        //sort by date first
        for (int u = 0; u < activityCount; u++) {
            // activityScores is overwritten here with the identity permutation 0..activityCount-1.
            // From this point on it holds indexes into activityDates and activityCategories, not
            // scores, and the sorts reorder only those indexes.
            activityScores[u] = u;
        }
        boolean switched;
        do {
            switched = false;
            for (int t = 0; t < activityCount - 1; t++) {
                // Only a strict greater-than swaps, so entries with equal dates keep their index
                // order. Every activityDates slot below activityCount must be non-null, because
                // unboxing a null Long throws.
                if (activityDates[activityScores[t]] > activityDates[activityScores[t + 1]]) {
                    int temp = activityScores[t + 1];
                    activityScores[t + 1] = activityScores[t];
                    activityScores[t] = temp;
                    switched = true;
                }
            }
        } while (switched);
        //then sort by name; the stable sort keeps date order among equal names
        Collator collator = Collator.getInstance();
        do {
            switched = false;
            for (int t = 0; t < activityCount - 1; t++) {
                // Collator uses the default locale's ordering, and every activityCategories slot
                // below activityCount must be non-null. The strict > 0 keeps equal names in their
                // date order.
                if (collator.compare(activityCategories[activityScores[t]], activityCategories[activityScores[t + 1]]) > 0) {
                    int temp = activityScores[t + 1];
                    activityScores[t + 1] = activityScores[t];
                    activityScores[t] = temp;
                    switched = true;
                }
            }
        } while (switched);
    }

    public String getReportStyles() {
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
                "</style>\n\n";
    }

    //*********generate all student reports to one .pdf file********************
    public void generateAllReportsPdf() {
        //delete the existing all students report file if it exists
        File pdfFile = new File(this.getExternalFilesDir(null) + "/PDF/ProgressReports/" +
                classNames[courseIndex].replaceAll("[\\\\/?:\"*><|]",
                        "-") + "_All_Students_Progress_Reports.pdf");
        // Any earlier combined file is removed before the new one is produced.
        if (pdfFile.exists()) pdfFile.delete();
        String fullReport = "";
        //for each student render the report to an html page
        for (int s = 0; s < studentCount2; s++) {
            // pageHtml is cleared before each student and read right after buildHtmlReport, so
            // each student's page is taken from that field.
            pageHtml = "";
            //build html for student
            if (!fullReport.equals("")) fullReport += "<P style=\"page-break-before: always\">";
            buildHtmlReport(firstNames[s], lastNames[s], middleNames[s], courseIndex);
            fullReport += pageHtml;
        }
        LinearLayout webLayout = new LinearLayout(this);
        // This WebView is not attached to any on-screen view, so it is given its 1000x500 size by
        // explicit layout calls.
        webLayout.setLayoutParams(new LinearLayout.LayoutParams(1000, 500));
        WebView allWebView = new WebView(ProgressReport.this);
        webLayout.addView(allWebView);
        allWebView.layout(0, 0, 1000, 500);
        allWebView.getSettings().setLoadWithOverviewMode(true);
        allWebView.getSettings().setUseWideViewPort(true);
        allWebView.setInitialScale(100);
        allWebView.loadDataWithBaseURL(null, fullReport, "text/HTML", "UTF-8", null);
        // The WebViewClient receives the rendered page for pdfFile. It is attached right after
        // loadDataWithBaseURL, which loads asynchronously.
        allWebView.setWebViewClient(new AllStudentsReportClient(ProgressReport.this, allWebView, pdfFile));
    }

    //**************************sort indexes by date****************
    public void sortIndexesByDate() {
        // Same date pass as in sortIndexesByDateAndName, without the name pass. Equal dates keep
        // index order.
        for (int u = 0; u < activityCount; u++) {
            activityScores[u] = u;
        }
        boolean switched;
        do {
            switched = false;
            for (int t = 0; t < activityCount - 1; t++) {
                if (activityDates[activityScores[t]] > activityDates[activityScores[t + 1]]) {
                    int temp = activityScores[t + 1];
                    activityScores[t + 1] = activityScores[t];
                    activityScores[t] = temp;
                    switched = true;
                }
            }
        } while (switched);
    }

    //*******************renderPage**************************
    public void renderPage(int r) {
        // Only students whose noteDates slot is "active" get a page. Every slot from r to the end
        // must be non-null.
        if (noteDates[r].equals("active")) {
            // Progress text. Example: r = 2 with 10 students shows "3/10" followed by the
            // reportsBuilt text.
            summaryView2.setText((r + 1) + "/" + studentCount2 + " " + getString(R.string.reportsBuilt));
            //build html for student
            buildHtmlReport(firstNames[r], lastNames[r], middleNames[r], courseIndex);
            //create WebView for rendering the student's page
            pageWebView = new WebView(this);
            pageWebView.getSettings().setLoadWithOverviewMode(true);
            pageWebView.getSettings().setUseWideViewPort(true);
            pageWebView.loadDataWithBaseURL(null, pageHtml, "text/html", "utf-8", null);
            pageWebView.layout(0,0,1000,1400);
            // For an active student nothing here moves to the next index. Further progress is left
            // to the ReportPictureListener built with r.
            pageWebView.setPictureListener(new ReportPictureListener(ProgressReport.this, r));
        }
        else {
            // Inactive students are skipped by recursion, at most one frame per student. When the
            // last index is reached, ReportTask starts.
            if (r < studentCount2 - 1) renderPage(r + 1); else new ReportTask().execute("hi", null, null);
        }
    }

    //*******refresh the summary text on the Assignments tab*************
    public void refreshAssignmentsLabel() {
        // The summary text is replaced only while the Assignments tab is current.
        if (accountName.equals("Assignments")) summaryView.setText(buildSummaryText());
    }

    //************************************** content generated in view depending on which page is selected ********************************
    public void updateForCurrentTab() {

        // accountName selects the tab. Any value other than "Attendance" or "Assignments" shows
        // the progress reports, and only that branch shows actionButton.
        if (accountName.equals("Attendance")) {
            // resetButton runs only while clickEnabled is set.
            if (clickEnabled) resetButton();
            actionButton.hide();
            getTitleBar().setTitle(getString(R.string.attendance));
            showAttendanceView();
            // Attendance data is loaded before the header and rows are built from it.
            loadAttendanceData();
            buildAttendanceHeader();
            buildAttendanceRows();
        } else if (accountName.equals("Assignments")) {
            if (clickEnabled) resetButton();
            actionButton.hide();
            getTitleBar().setTitle(getString(R.string.assignments));
            showAssignmentsView();
            buildAssignmentsHeader();
            buildAssignmentsRows();
        } else {
            actionButton.show();
            summaryView.setText("");
            getTitleBar().setTitle(getString(R.string.progressReports));
            showReportsView();
            buildReportsList();
        }
    }

}
