package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;

import com.apps.ips.teacheraidepro3.AttendancePercentCalculator;
import util.SeatingChartRenderer;

public class TeacherAidePro extends e.b_2 implements TextToSpeech.OnInitListener {

    public boolean attendanceMode;
    public SharedPreferences prefs;
    public FloatingActionButton fab;
    public SharedPreferences.Editor prefsEditor;
    public LinearLayout rowLayout;
    public LinearLayout groupLayout;
    public boolean compactMode2;
    public LinearLayout bottomActionsBar;
    public LinearLayout columnPanel;
    public int classCount;
    public int studentCount2;
    public boolean needsRefresh;
    public ImageView photoView;
    public int classId;
    public GoogleAccountCredential credential2;
    public LinearLayout assignmentLayout;
    public boolean isOffline = false;
    public boolean autoSave = false;
    public final String[] attendanceCodes;
    public int total;
    public int columnCount2;
    public int assignmentCount2;
    public int currentMaxPoints;
    public int assignmentIndex;
    public boolean isDirty;
    public String[] classNames2;
    public int currentYear;
    public int currentTerm;
    public String[] attendanceSymbols;
    public String[] attendanceTexts;
    public int[] attendanceColors;
    public String[] firstNames;
    public String[] lastNames;
    public String[] studentIds;
    public String[] categoryNames;
    public String[] languageCodes;
    public String[] studentIds2;
    public String[] assignmentTypes;
    public String[] assignmentDates;
    public String[] addresses;
    public String[] endDates;
    public String[] cellNotes;
    public String[] notes;
    public String[] birthdays;
    public String[] accommodations;
    public String[] classTitles;
    public String[] extraNames;
    public String[] assignmentLabels;
    public String[] assignmentNames;
    public String[] attachments;
    public String[] descriptions;
    public String[] genders;
    public String[] parentEmails;
    public String[] availability;
    public String[] iepFlags;
    public String[] assignmentDates2;
    public String[] commentNames;
    public String[] custom1Values;
    public String[] advisorSubjects;
    public String[] classNames;
    public int[] attendanceCounts;
    public int[] studentIds3;
    public String[] searchArray;
    public String[][] attendanceCodes2;
    public String[][] attendanceComments;
    public String[][] assignmentScores;
    public int[] maxPoints;
    public final TextView[] countLabels;
    public LinearLayout[] rowLayouts;
    public LinearLayout[][] cellLayouts;
    public LinearLayout[][] cellGroups;
    public TextView[][] scoreViews;
    public LinearLayout[] rowLayouts2;
    public int tuCount;
    public int uaCount;
    public int[] dayIndexes;
    public boolean useColor;
    public int[] sortOrder;


    public void showOptionsMenu() {

        PopupMenu popup = new PopupMenu(TeacherAidePro.this, fab);


        // In attendance mode with more than five students, the menu has no items.
        if (attendanceMode) {
            if (total <= 5) {
                popup.getMenu().add(0, 0, 0, getString(R.string.quick_start));
                popup.getMenu().add(0, 1, 0, getString(R.string.add_assignment));
            }
        } else {
            int q2 = 0;
            if (total <= 5) {
                popup.getMenu().add(0, q2, 0, getString(R.string.quick_start));
                q2++;
            }
            if (classCount > 1) {
                popup.getMenu().add(0, q2, 0, getString(R.string.choose_class));
                q2 += 1;
            }

            if (credential2.getSelectedAccount() != null) {
                popup.getMenu().add(0, q2, 0, getString(R.string.sync_all));
                q2 += 1;
            }

            popup.getMenu().add(0, q2, 0, getString(R.string.add_points));
        }


        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {


                // Items are matched by title, not by item id, because ids shift with whichever
                // entries were added above. add_points and add_assignment run the same action.
                if (item.getTitle().toString().equals(getString(R.string.add_assignment))) {
                    onAddAssignmentClicked();
                }
                if (item.getTitle().toString().equals(getString(R.string.quick_start))) {
                    launchStudentList();

                }
                if (item.getTitle().toString().equals(getString(R.string.sync_all))) {
                    syncAllClasses();

                }
                if (item.getTitle().toString().equals(getString(R.string.add_points))) {
                    onAddAssignmentClicked();

                }
                if (item.getTitle().toString().equals(getString(R.string.choose_class))) {
                    showClassChooser();

                }
                return true;
            }
        });

        popup.show();//showing popup menu

    }



    public void saveComments(int position) {
        // This uses the same padded layout as saveAttendance. It only stages the value; nothing is
        // persisted until the editor is committed.
        String addedScores = " ,";
        for (int e = 0; e < assignmentCount2; e++) {
            addedScores = addedScores + assignmentScores[position][e] + ",";
        }
        addedScores = addedScores + " ";

        // The key joins first name, last name and id with no separator, so two students whose
        // combined text is equal share one stored row.
        prefsEditor.putString("as" + classId + firstNames[position] + lastNames[position] + studentIds[position], addedScores);


    }

    /**
     * Both counts are reset for each student. The label pairs symbol 1 with the "UA" count and
     * symbol 2 with the "TU" count.
     */
    public void updateCountLabels() {
        for (int fS = 0; fS < total; fS++) {
            tuCount = 0;
            uaCount = 0;
            for (int fC = 0; fC < columnCount2; fC++) {
                if (attendanceCodes2[fS][fC].equals("UA")) {
                    uaCount++;
                }

                if (attendanceCodes2[fS][fC].equals("TU")) {
                    tuCount++;
                }
            }

            // studentIds3 holds the TU count and attendanceCounts holds the UA count for each row.
            studentIds3[fS] = tuCount;
            attendanceCounts[fS] = uaCount;

            countLabels[fS].setText(attendanceSymbols[1] + " " + attendanceCounts[fS] + "  " + attendanceSymbols[2] + " " + studentIds3[fS] + "  ");


        }


    }


    public void exportAttendancePdf(String emailAddress) {
        // Any earlier report at this path is deleted before a new one is built.
        File pdfFile = new File(getExternalFilesDir(null) + "/PDF/" + emailAddress + "_Attendance_Report_All_Classes.pdf");

        if (pdfFile.exists()) {
            pdfFile.delete();
        }

        String content = "";
        for (int a = 0; a < classCount; a++) {

            // Classes whose day index is -1 are left out. Every class after the first begins with
            // a page break.
            if (dayIndexes[a] != -1) {
                if (!content.equals("")) {
                    content += "<P style=\"page-break-before: always\">";

                }
                content += buildReportHtml(a, dayIndexes[a]);
            }
        }


        // Load the report HTML into an off-screen WebView
        LinearLayout pdfLayout = new LinearLayout(this);
        // The WebView is never attached to a window, so it is given a fixed size and laid out by
        // hand before loading.
        pdfLayout.setLayoutParams(new LinearLayout.LayoutParams(1000, 500));
        WebView view = new WebView(this);

        pdfLayout.addView(view);


        view.layout(0, 0, 1000, 500);

        view.getSettings().setLoadWithOverviewMode(true);
        view.getSettings().setUseWideViewPort(true);
        view.setInitialScale(100);

        view.loadDataWithBaseURL(null, content, "text/HTML", "UTF-8", null);


        view.setWebViewClient(new PdfExportClient(this, view, emailAddress, pdfFile));


    }

    public void saveAttendance(int position) {
        // This uses the same padded layout the readers rely on. The leading " ," puts day 0 at
        // index 1. The trailing blank keeps split from dropping a final empty code, since Java's
        // split discards trailing empty strings.
        String addedRow = " ,";


        for (int e = 0; e < columnCount2; e++) {
            addedRow = addedRow + attendanceCodes2[position][e] + ",";
        }
        addedRow = addedRow + " ";


        prefsEditor.putString("attendance" + classId + firstNames[position] + lastNames[position] + studentIds[position], addedRow);
        // Unlike saveComments, this commits at once.
        prefsEditor.commit();
    }


    /**
     * This builds one class's attendance table for a single day as HTML, reading straight from
     * prefs rather than from the in-memory arrays. It also overwrites studentCount2 with this
     * class's count.
     */
    public String buildReportHtml(int classIndex, int dayIndex) {
        StringBuilder pdfHtml = new StringBuilder();


        // This builds a per-term key: year 5, term 2 and class 3 give 50203. Keys stay distinct
        // only while classIndex and currentTerm are below 100.
        int klass = currentYear * 10000 + currentTerm * 100 + classIndex;
        String str = new String(prefs.getString("classStudentNames" + klass, " , "));

        //get comma separated student names, four fields per student
        String[] studentNames = str.split(",");
        // Stored lists start with " ," and end with ", ", so split yields a blank first and last
        // element around the data. Each student has four fields: " ,Ann,Lee,7,x, " splits into 6
        // parts, and (6 - 2) / 4 gives 1 student. The default " , " splits into 2 parts and gives
        // 0 students.
        int studentSize = (studentNames.length - 2) / 4;
        studentCount2 = studentSize;

        String[] firstNames = new String[studentCount2];
        String[] lastNames = new String[studentCount2];
        String[] studentIds = new String[studentCount2];
        String[] attendanceCodes2 = new String[studentCount2];
        String[] attendanceCom = new String[studentCount2];

        String modeString = prefs.getString("date" + klass, " , ");
        long dailyTime = 0;
        String splitDate[] = modeString.split(",");
        // Index 0 is the leading blank, so day N sits at N + 1. A value containing "." is taken as
        // seconds and scaled to milliseconds, so "1.5" becomes 1500. Any other value must parse as
        // a whole millisecond count. dayIndex must point at a stored date, because the blank
        // padding entry does not parse as a number.
        boolean decimal = splitDate[dayIndex + 1].contains(".");
        if (decimal)
            dailyTime = (long) (Double.parseDouble(splitDate[dayIndex + 1]) * 1000);
        else
            dailyTime = (long) Long.parseLong(splitDate[dayIndex + 1]);

        for (int a = 0; a < studentCount2; a++) {

            firstNames[a] = studentNames[(a * 4) + 1];
            lastNames[a] = studentNames[(a * 4) + 2];
            studentIds[a] = studentNames[(a * 4) + 3];

            String scores = prefs.getString("attendance" + klass + firstNames[a] + lastNames[a] + studentIds[a], " , ");
            String splitScores[] = scores.split(",");
            attendanceCodes2[a] = splitScores[dayIndex + 1];

            String notes = prefs.getString("attendanceCom" + klass + firstNames[a] + lastNames[a] + studentIds[a], " , ");
            String splitNotes[] = notes.split(",");
            attendanceCom[a] = splitNotes[dayIndex + 1];


        }


        // The sections column appears only if at least one student has a non-empty id. The comment
        // column follows the same rule for comments.
        boolean custom = false;
        for (int i = 0; i < studentCount2; i++) {
            if (!studentIds[i].equals(""))
                custom = true;
        }

        boolean comments = false;
        for (int i = 0; i < studentCount2; i++) {
            if (!attendanceCom[i].equals(""))
                comments = true;
        }

        int[] attCount = new int[12];
        for (int i = 0; i < 12; i++)
            attCount[i] = 0;

        // attCount[j] counts students whose code equals attendanceCodes[j]. Only codes with a
        // nonzero count get a column in the summary table.
        for (int i = 0; i < studentCount2; i++) {
            for (int j = 0; j < 12; j++) {
                if (attendanceCodes2[i].equals(attendanceCodes[j]))
                    attCount[j]++;
            }
        }
        SeatingChartRenderer seat = new SeatingChartRenderer();
        String dateTitle = seat.getMonthName(this, dailyTime) + " " + seat.getDayOfMonth(this, dailyTime);


        pdfHtml.append("<html><head>" + reportStyleSheet() + "</head>");

        // The watermark is added unless isOffline or autoSave is set.
        if (!isOffline && !autoSave)
            pdfHtml.append("<div class = \"watermark\">" + getString(R.string.demo_mode) + "</div>");


        File pdfLogoFile = new File(getExternalFilesDir(null) + "/Logo.png");
        String pdfHeader = prefs.getString("pdfHeaderText", "");
        if (pdfLogoFile.exists()) {

            Drawable drawable = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Logo.png");
            Bitmap original = ((BitmapDrawable) drawable).getBitmap();
            int width = original.getWidth();
            int height = original.getHeight();
            int height2 = 50;
            // The logo is scaled to 50 px high with its width kept in proportion, using integer
            // division: a 300×150 image gives width2 = 100. The bitmap is encoded at four times
            // that size (400×200) but shown at 100×50, so it stays sharp in the PDF.
            int width2 = (width * height2) / height;
            Bitmap scaled = Bitmap.createScaledBitmap(original, width2 * 4, height2 * 4, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] pickerData = baos.toByteArray();
            String base64 = BaseEncoding.base64().encode(pickerData);

            pdfHtml.append("<TABLE BORDER=\"0\">");
            pdfHtml.append("<TR><TD>");
            pdfHtml.append("<img src=\"data:image/png;base64," + base64 + "\" width=\"" + width2 + "\" height=\"" + height2 + "\"></TD>");

            pdfHtml.append("<TD><I>");
            pdfHtml.append("<FONT SIZE=3>");

            // Header lines are stored separated by "#!", and "*!" stands for a comma, because a
            // literal comma would split the comma-separated storage.
            String[] headerArray = pdfHeader.split("#!");
            for (int i = 0; i < headerArray.length; i++) {
                pdfHtml.append(headerArray[i].replace("*!", ",") + "<BR>");
            }

            pdfHtml.append("</I></TD></TR>");
            pdfHtml.append("</TABLE>");
            pdfHtml.append("____________________________________________________________________________________________________________________________________________<BR><BR>");
        } else if (!pdfHeader.equals("")) {
            String[] headerArray = pdfHeader.split("#!");
            for (int i = 0; i < headerArray.length; i++) {
                pdfHtml.append(headerArray[i].replace("*!", ",") + "<BR>");
            }
            pdfHtml.append("____________________________________________________________________________________________________________________________________________<BR><BR>");

        }

        pdfHtml.append("<body style='margin:20;'>" + classNames2[classIndex].replace("*!", ",") + " " + getString(R.string.attendance2) + ": " + dateTitle + "<BR><BR>");
        pdfHtml.append("<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\">");
        // The empty first and last cells carry the rounded-corner classes from reportStyleSheet,
        // with the variable set of code columns between them.
        pdfHtml.append("<TR><th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"></th>");
        for (int eee = 0; eee < 12; eee++) {
            if (attCount[eee] > 0)
                pdfHtml.append("<td style=\"width:50px\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + attendanceTexts[eee] + "</TD>");
        }
        pdfHtml.append("<th class=\"roundRight\" BGCOLOR=\"#0F73C6\"></th>");

        pdfHtml.append("</TR>");

        pdfHtml.append("<TR><td BGCOLOR=\"#EBEBEB\"></td>");

        for (int eeee = 0; eeee < 12; eeee++) {
            if (attCount[eeee] > 0)
                pdfHtml.append("<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=3>" + attCount[eeee] + "</TD>");
        }


        pdfHtml.append("<td BGCOLOR=\"#EBEBEB\"><td></TR>");


        pdfHtml.append("</TABLE><BR>");

        pdfHtml.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
        pdfHtml.append("<TR><th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.first) + "&nbsp</B></Th>");
        pdfHtml.append("<Th BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.last_name) + "&nbsp</B></Th>");

        if (custom)
            pdfHtml.append("<Th BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.sections) + "&nbsp</B></Th>");


        if (comments) {
            pdfHtml.append("<Th BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.attendance) + "&nbsp</B></Th>");
            pdfHtml.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.comment) + "&nbsp</B></Th>");
        } else {

            pdfHtml.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.attendance) + "&nbsp</B></Th>");

        }


        pdfHtml.append("</TR>");
        for (int b = 0; b < studentCount2; b++) {
            pdfHtml.append("<TR " + ((b % 2 == 0) ? "BGCOLOR=\"#EBEBEB\"" : "BGCOLOR=\"#F5F5F5\"") + "><TD><FONT SIZE=3>&nbsp" + firstNames[b] + "&nbsp</TD>");
            pdfHtml.append("<TD><FONT SIZE=3>&nbsp" + lastNames[b] + "&nbsp</TD>");
            if (custom)
                pdfHtml.append("<TD><FONT SIZE=3>&nbsp" + studentIds[b] + "&nbsp</TD>");

            // A code that matches none of the 12 entries adds no attendance cell to that row.
            for (int u = 0; u < 12; u++) {

                if (attendanceCodes2[b].equals(attendanceCodes[u]))
                    pdfHtml.append("<TD><FONT SIZE=3>&nbsp" + attendanceTexts[u] + "&nbsp</TD>");
            }
            if (comments)
                pdfHtml.append("<TD><FONT SIZE=3>&nbsp" + attendanceCom[b].replace("*!", ",") + "&nbsp</TD>");

            pdfHtml.append("</TR>");
        }


        pdfHtml.append("</TABLE>");

        return pdfHtml.toString();
    }


    public void saveYearRow(int position) {


        // Like the other stored lists, this starts with " ," and ends with ", " so the last field
        // survives split. First name, last name and id come first. The key uses currentYear, not
        // classId. The value is only staged until the editor is committed.
        String addedRow2 = " ," + firstNames[position] + ",";
        addedRow2 = addedRow2 + lastNames[position] + ",";
        addedRow2 = addedRow2 + studentIds[position] + ",";

        addedRow2 = addedRow2 + descriptions[position] + ",";
        addedRow2 = addedRow2 + languageCodes[position] + ",";
        addedRow2 = addedRow2 + genders[position] + ",";

        addedRow2 = addedRow2 + categoryNames[position] + ",";
        addedRow2 = addedRow2 + studentIds2[position] + ",";

        addedRow2 = addedRow2 + parentEmails[position] + ",";
        addedRow2 = addedRow2 + classTitles[position] + ",";

        addedRow2 = addedRow2 + availability[position] + ",";
        addedRow2 = addedRow2 + iepFlags[position] + ",";
        addedRow2 = addedRow2 + assignmentDates2[position] + ",";

        addedRow2 = addedRow2 + commentNames[position] + ",";
        addedRow2 = addedRow2 + assignmentTypes[position] + ",";
        addedRow2 = addedRow2 + assignmentDates[position] + ",";

        addedRow2 = addedRow2 + addresses[position] + ",";
        addedRow2 = addedRow2 + endDates[position] + ",";
        addedRow2 = addedRow2 + extraNames[position] + ",";
        addedRow2 = addedRow2 + assignmentLabels[position] + ",";

        addedRow2 = addedRow2 + cellNotes[position] + ",";
        addedRow2 = addedRow2 + notes[position] + ",";
        addedRow2 = addedRow2 + accommodations[position] + ",";

        addedRow2 = addedRow2 + birthdays[position] + ",";
        addedRow2 = addedRow2 + assignmentNames[position] + ",";
        addedRow2 = addedRow2 + attachments[position] + ",";
        addedRow2 = addedRow2 + custom1Values[position] + ",";

        addedRow2 = addedRow2 + advisorSubjects[position] + ",";
        addedRow2 = addedRow2 + classNames[position] + ", ";

        prefsEditor.putString("year" + currentYear + firstNames[position] + lastNames[position] + studentIds[position], addedRow2);


    }


    public void styleCell(int rw, int wk) {
        // Outside compact mode, only the first view of the row is styled. sortOrder maps the shown
        // column to the stored assignment index.
        int wk2 = 0;
        if (compactMode2)
            wk2 = wk;

            AttendancePercentCalculator calculator = new AttendancePercentCalculator();
            String score = assignmentScores[rw][sortOrder[wk]];
            int scoreColor = calculator.getScoreColor(TeacherAidePro.this, score, maxPoints[sortOrder[wk]], classId);

            scoreViews[rw][wk2].setBackgroundResource(R.drawable.basic_border);
            if (useColor) {
                scoreViews[rw][wk2].setTextColor(Color.WHITE);
                scoreViews[rw][wk2].getBackground().setColorFilter(scoreColor, PorterDuff.Mode.MULTIPLY);
            } else {
                scoreViews[rw][wk2].setTextColor(z.a_2.getColor(this, R.color.black));
                scoreViews[rw][wk2].getBackground().setColorFilter(z.a_2.getColor(this, R.color.whitish), PorterDuff.Mode.MULTIPLY);
            }


    }


    /**
     * This appends one assignment to each per-class list keyed by classId.
     */
    public void saveAssignmentDetails(String title, String description, int m, long due, String type, String id) {
        String gradeItem1 = prefs.getString("title" + classId, " , ").trim();
        String gradeItem2 = prefs.getString("Adescription" + classId, " , ").trim();
        String gradeItem3 = prefs.getString("Adate" + classId, " , ").trim();
        String gradeItem4 = prefs.getString("mxp" + classId, " , ").trim();
        String gradeItem5 = prefs.getString("Acat" + classId, " , ").trim();
        String gradeItem6 = prefs.getString("AclassroomId" + classId, " , ").trim();


        // Trimming drops the old trailing blank before appending, so each list keeps exactly one
        // leading " ," and one trailing ", ". " ,A, " becomes " ,A,B, ", and the default " , "
        // becomes " ,B, ". The category list gets an empty entry so it grows in step with the
        // others.
        gradeItem1 = " " + gradeItem1 + title + ", ";
        gradeItem2 = " " + gradeItem2 + description + ", ";
        gradeItem3 = " " + gradeItem3 + due + ", ";
        gradeItem4 = " " + gradeItem4 + m + ", ";
        gradeItem5 = " " + gradeItem5 + ", ";
        gradeItem6 = " " + gradeItem6 + id + ", ";

        prefsEditor.putString("title" + classId, gradeItem1);
        prefsEditor.putString("Adescription" + classId, gradeItem2);
        prefsEditor.putString("Adate" + classId, gradeItem3);
        prefsEditor.putString("mxp" + classId, gradeItem4);
        prefsEditor.putString("Acat" + classId, gradeItem5);
        prefsEditor.putString("AclassroomId" + classId, gradeItem6);


        assignmentIndex = -1;


        if (type.equals("PUBLISHED")) {

            for (int tr = 0; tr < total; tr++) {
                String mod = firstNames[tr] + lastNames[tr] + studentIds[tr];
                String guardianC2 = " " + prefs.getString("assignmentCom" + classId + mod, " , ").trim() + ", ";

                prefsEditor.putString("assignmentCom" + mod, guardianC2);
            }

            new AssignmentSyncTask().execute("hi", null, null);

        } else {
            //assignment draft
            for (int tr = 0; tr < total; tr++) {
                String mod = firstNames[tr] + lastNames[tr] + studentIds[tr];
                String guardianC = " " + prefs.getString("as" + classId + mod, " , ").trim() + ", ";
                String guardianC2 = " " + prefs.getString("assignmentCom" + classId + mod, " , ").trim() + ", ";
                prefsEditor.putString("as" + mod, guardianC);
                prefsEditor.putString("assignmentCom" + mod, guardianC2);
            }
            // This must commit before reloading, because edits still held in the editor are not
            // visible to reads from prefs.
            prefsEditor.commit();

            loadPreferences();
            refreshLayout(true);
        }


    }


    /**
     * This defines the rounded header classes used by buildReportHtml and a faint, large,
     * absolutely positioned watermark.
     */
    public String reportStyleSheet() {
        StringBuilder pdfHtml = new StringBuilder();
        pdfHtml.append("<style>\n" +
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
                "    opacity: 0.25;\n"
                + "    font-size: 130;\n" +
                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}" +
                "</style>\n" +

                "\n");

        return pdfHtml.toString();
    }


    public void saveUiStatus() {
        // commit writes synchronously, so the stored mode is on disk when this returns.
        if (attendanceMode)
            prefsEditor.putBoolean("UIStatus", true);
        else
            prefsEditor.putBoolean("UIStatus", false);

        prefsEditor.commit();


    }

    public void updateCell(int rw, int wk) {
        int wk2 = 0;
        if (compactMode2)
            wk2 = wk;


        if (useColor) {
            scoreViews[rw][wk2].setTextColor(Color.WHITE);
        } else scoreViews[rw][wk2].setTextColor(z.a_2.getColor(this, 2131099762));


        // Attendance data is indexed by wk, while the view uses wk2, which stays 0 unless
        // compactMode2 is set.
        if (attendanceCodes2[rw][wk].equals("")) {
            scoreViews[rw][wk2].setText("");
            scoreViews[rw][wk2].setBackgroundResource(R.drawable.basic_border);
            if (useColor) {
                // Masking with 0xFFFFFF drops alpha, so "%06X" gives a six-digit hex string:
                // Color.rgb(180, 180, 180) becomes "#B4B4B4". MULTIPLY tints the border drawable
                // with it, so an empty code shows gray in color mode.
                String black = String.format("#%06X", (0xFFFFFF & Color.rgb(180, 180, 180)));

                scoreViews[rw][wk2].getBackground().setColorFilter(Color.parseColor(black), PorterDuff.Mode.MULTIPLY);
            } else {


                String FFF = String.format("#%06X", (0xFFFFFF & z.a_2.getColor(this, R.color.whitish)));

                scoreViews[rw][wk2].getBackground().setColorFilter(Color.parseColor(FFF), PorterDuff.Mode.MULTIPLY);
            }
        } else {
            for (int tt = 0; tt < 12; tt++) {

                if (attendanceCodes2[rw][wk].equals(attendanceCodes[tt])) {
                    scoreViews[rw][wk2].setText(attendanceSymbols[tt]);
                    scoreViews[rw][wk2].setBackgroundResource(R.drawable.basic_border);
                    if (useColor) {
                        String color = String.format("#%06X", (0xFFFFFF & attendanceColors[tt]));

                        scoreViews[rw][wk2].getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
                    } else {
                        String FFF = String.format("#%06X", (0xFFFFFF & z.a_2.getColor(this, R.color.whitish)));

                        scoreViews[rw][wk2].getBackground().setColorFilter(Color.parseColor(FFF), PorterDuff.Mode.MULTIPLY);
                    }


                }
            }
        }


    }

}
