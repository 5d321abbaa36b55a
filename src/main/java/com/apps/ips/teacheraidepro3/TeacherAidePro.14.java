package com.apps.ips.teacheraidepro3;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.dropbox.core.v2.DbxClientV2;
import com.google.android.material.button.MaterialButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import java.util.Calendar;

public class TeacherAidePro extends e.b_2 implements TextToSpeech.OnInitListener {

    public static int launchCount;
    public boolean attendanceMode;
    public float scale;
    public SharedPreferences.Editor prefsEditor;
    public String deviceType;
    public boolean fullScreen;
    public DbxClientV2 dropboxClient;
    /**
     * Index into attendanceCodes used to prefill new date columns. -1 means new cells start blank.
     */
    public int defaultAttendanceValue;
    public int baseTextSize;
    public boolean structureChanged;
    public ImageView photoView;
    public GoogleAccountCredential credential;
    public MaterialButton actionButton;
    public Calendar calendar;
    public DatePickerFragment4 dataHelper;
    public boolean autoSync;
    public boolean dateChanged;
    public boolean gmailEnabled;
    public int spacingPx;
    public int dateIndex;
    public int dateIndex2;
    public LinearLayout contentLayout;
    public LinearLayout contentLayout5;
    public LinearLayout contentLayout6;
    public String mEmail;
    public int currentClassIndex;
    public int leftMargin;
    public int screenWidth;
    public LinearLayout contentLayout7;
    public int screenHeight;
    public LinearLayout headerLayout;
    public int selectedCount;
    public int syncAction;
    public String accountType = "Google";
    public boolean offlineEnabled = false;
    public boolean hasSeenTutorial = false;
    public boolean includeStudentCopy;
    public boolean includeParentCopy;
    public boolean includeTeacherCopy;
    public String attendanceType;
    public final String[] attendanceCodes;
    public int studentCount;
    public int columnCount2;
    public int currentColumn;
    public String[] yearNames;
    public String[] classNames2;
    public int currentYear;
    public int currentTerm;
    public int currentPeriod;
    public String[] attendanceSymbols;
    public boolean[] selectedFlags;
    public String[] statuses;
    public String[] teacherNames;
    public String[] teacherEmails;
    public String[] classNames;
    public String[][] attendanceCodes2;
    public String[][] attendanceComments;
    public long[] dateMillis;
    public float[] weights;
    public int baseWidth;

    public interface DateSetCallback {
        void onDateSet(int year, int month, int day);
    }

    /**
     * Counts checked flags among the first studentCount entries. selectedFlags must be at least
     * that long. Entries past studentCount are ignored.
     */
    public void countSelected() {
        selectedCount = 0;
        for (int i = 0; i < studentCount; i++)
            if (selectedFlags[i])
                selectedCount++;
    }

    public void seedPreferences() {
        // Every stored list uses the same frame: a leading " ," and a trailing ",". Real entries
        // sit at indexes 1..n after split(","). Here that gives 11 parts, with the students as
        // triples starting at 1 + i * 3.
        String studentNames = " ,Top,Student,A,Middle,One,B,Last,Person,C, "; //list of students in the class list
        String tempNames[] = studentNames.split(",");

        prefsEditor.putString("allStudentsList0", studentNames);

        String studentList = " ,";

        // Writes each name triple followed by "active", 4 fields per student. The result is "
        // ,Top,Student,A,active,Middle,One,B,active,Last,Person,C,active, ".
        for (int i = 0; i < 3; i++) {
            studentList += tempNames[1 + i * 3] + ",";
            studentList += tempNames[1 + i * 3 + 1] + ",";
            studentList += tempNames[1 + i * 3 + 2] + ",";
            studentList += "active,";
        }

        studentList += " ";

        prefsEditor.putString("classStudentNames0", studentList);


        //contact details for each student
        String curKey = studentNames.split(",")[1] + studentNames.split(",")[2] + studentNames.split(",")[3];
        // Per-student keys join the three name fields with no separator. "Top" + "Student" + "A"
        // gives "year0TopStudentA". The same joined key follows "attendance0", "attendanceCom0",
        // "as0" and "assignmentCom0" below.
        String prefix = "year" + 0 + curKey;
        prefsEditor.putString(prefix, " ,Top,Student,A,,,0,M,5555555555,jsmith@school.example,55 Schoolhouse lane!* Anytown!* AnyState 11110,Mr. Jones,,,,,Alex Smith,4155551000,,asmith@company.example,0,Email,,,,,0,Email, ");

        curKey = studentNames.split(",")[4] + studentNames.split(",")[5] + studentNames.split(",")[6];
        prefix = "year" + 0 + curKey;
        prefsEditor.putString(prefix, " ,Middle,One,B,,,0,M,5555555555,jsmith@school.example,55 Schoolhouse lane!* Anytown!* AnyState 11110,Mr. Jones,,,,,Alex Smith,4155551000,,asmith@company.example,0,Email,,,,,0,Email, ");

        curKey = studentNames.split(",")[7] + studentNames.split(",")[8] + studentNames.split(",")[9];
        prefix = "year" + 0 + curKey;
        prefsEditor.putString(prefix, " ,Last,Person,C,,,0,M,5555555555,jsmith@school.example,55 Schoolhouse lane!* Anytown!* AnyState 11110,Mr. Jones,,,,,Alex Smith,4155551000,,asmith@company.example,0,Email,,,,,0,Email, ");


        //date list for each class period
        String datesString = " ,1471849200000,1471935600000,1472022000000,1472108400000, "; //subsequent dates are 24 hours apart
        prefsEditor.putString("date0", datesString);


        //attendance codes and comments for each student on each date
        String[] studentAttendanceStrings = {" ,P,P,P,P, ",
                " ,TU,TE,TU,TE, ",
                " ,UA,AE,UA,AE, "};
        String[] studentAttendanceComments = {" ,Top day 1,Top day 2,Top day 3,Top day 4, ",
                " ,Mid day 1,Mid day 2,Mid day 3,Mid day 4, ",
                " ,,,,, "};
        for (int i = 0; i < 3; i++) {
            curKey = studentNames.split(",")[1 + i * 3] + studentNames.split(",")[1 + i * 3 + 1] + studentNames.split(",")[1 + i * 3 + 2];
            prefsEditor.putString("attendance0" + curKey, studentAttendanceStrings[i]);
            prefsEditor.putString("attendanceCom0" + curKey, studentAttendanceComments[i]);
        }


        //assignment list, date, and category for each class
        String assignmentTitles = " ,Test 1,Test 2,Test 3, ";
        prefsEditor.putString("title0", assignmentTitles);

        String assignmentDescription = " ,,,, ";
        prefsEditor.putString("Adescription0", assignmentDescription);


        String assignmentPoints = " ,10,20,30, ";
        prefsEditor.putString("mxp0", assignmentPoints);

        String assignmentDates = " ,1471849200000,1471935600000,1472022000000, ";
        prefsEditor.putString("Adate0", assignmentDates);

        String assignmentCategories = " ,,,, ";
        prefsEditor.putString("Acat0", assignmentCategories);


        //assignment scores and comments for each student
        String assignmentScores[] = {" ,10,20,30, ",
                " ,5,10,15, ",
                " ,0,MISSING,ABSENT, "};
        String assignmentScoreComments[] = {" ,Test 1 High,Test 2 High,Test 3 High, ",
                " ,Test 1 Med,Test 2 Med,Test 3 Med, ",
                " ,Test 1 Low,Test 2 Low,Test 3 Low, "};

        for (int i = 0; i < 3; i++) {
            curKey = studentNames.split(",")[1 + i * 3] + studentNames.split(",")[1 + i * 3 + 1] + studentNames.split(",")[1 + i * 3 + 2];
            prefsEditor.putString("as0" + curKey, assignmentScores[i]);
            prefsEditor.putString("assignmentCom0" + curKey, assignmentScoreComments[i]);
        }

        // Nothing put on prefsEditor above is stored until this synchronous commit writes it all
        // at once.
        prefsEditor.commit();
    }

    public void showDatePicker() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Create and show the dialog using the customized DatePickerFragment
        dataHelper = DatePickerFragment4.newInstance(this, new DateSetCallback() {
            // Only the first onDateSet call on this callback changes anything. A repeated call
            // cannot append a second column or overwrite dateIndex again.
            public boolean handled = false;

            @Override
            public void onDateSet(int year, int month, int day) {
                if (!handled) {
                    if (dateChanged) {

                        //dateIndex is the date we are inserting - add a new column to attendance
                        dateIndex = columnCount2;
                        columnCount2 += 1;
                        currentColumn = dateIndex;
                        // Appends one date column at index columnCount2 and then grows the count,
                        // so columnCount2 - 1 below equals dateIndex. Each row of
                        // attendanceComments and attendanceCodes2, and dateMillis, must already
                        // have room for that index, or the write throws. The column is fully
                        // filled and its date stored before sortDatesAndData() is called.
                        for (int j = 0; j < studentCount; j++) {
                            attendanceComments[j][columnCount2 - 1] = "";
                            // Inactive students always get "D" in a new column, whatever the
                            // default is. Otherwise -1 means leave the cell blank, and any other
                            // value indexes attendanceCodes.
                            if (statuses[j].equals("inactive")) {
                                attendanceCodes2[j][columnCount2 - 1] = "D";
                            } else if (defaultAttendanceValue == -1) {
                                attendanceCodes2[j][columnCount2 - 1] = "";
                            } else {
                                attendanceCodes2[j][columnCount2 - 1] = attendanceCodes[defaultAttendanceValue];
                            }
                        }

                        //store the new date value in the dates array
                        Calendar cal = Calendar.getInstance();
                        // Calendar.set(year, month, day) takes a 0-based month. It leaves the
                        // hour, minute and second from getInstance(), so the stored millis carry
                        // the current time of day, not midnight.
                        cal.set(year, month, day);

                        dateMillis[dateIndex] = cal.getTimeInMillis();

                        sortDatesAndData();
                        refreshLayout(true);
                        handled = true;
                    } else {
                        Calendar cal = Calendar.getInstance();
                        cal.set(year, month, day);
                        dateMillis[dateIndex] = cal.getTimeInMillis();

                        sortDatesAndData();
                        refreshView();
                        handled = true;
                    }
                }

            }
        }, calendar);
        dataHelper.show(ft, "DateDialogFragment");
        dataHelper.setCancelable(true);
    }

    public void launchStudentList() {
        vibrate();
        disableNavigation();

        // The list screen opens 50 ms after vibrate() and disableNavigation(), on the thread that
        // created this Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent classListIntent = new Intent(TeacherAidePro.this, ManageStudentList.class);
                classListIntent.putExtra("currentYear", currentYear);
                classListIntent.putExtra("currentTerm", currentTerm);
                classListIntent.putExtra("currentClass", currentPeriod);
                classListIntent.putExtra("deviceType", deviceType);
                classListIntent.putExtra("yearName", yearNames[currentYear]);
                classListIntent.putExtra("market", accountType);

                if (classNames2[currentPeriod].equals(""))
                    classListIntent.putExtra("className", getString(2131886932) + " " + (currentPeriod + 1));
                else
                    classListIntent.putExtra("className", classNames2[currentPeriod].replace("*!", ","));

                startActivity(classListIntent);
            }
        }, 50);
    }

    /**
     * Builds a full-screen tutorial layer over the current content, using spacer strips in
     * colorPrimaryDark to place arrows and labels. Each call adds a new layer, and contentLayout7
     * points at the newest one.
     */
    public final void showOverlay() {
        int tempFontSize = deviceType.equals("phone") ? 13 : 16;
        int colorPrimaryDark = z.a_2.getColor(this, 2131099678);

        // Stays true while the overlay is showing. A tap anywhere on it hides it and clears the
        // flag.
        hasSeenTutorial = true;

        LinearLayout.LayoutParams containerDetails = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int leftMarginLocal = fullScreen ? 0 : leftMargin;
        // Horizontal offset of the second-row arrow and label. With baseWidth 300, scale 2 and
        // leftMargin 40, this gives 300 + 260 + 40 = 600 px. In full screen the margin term is 0.
        int shiftRight = baseWidth + (int) (130 * scale) + leftMarginLocal;

        contentLayout7 = new LinearLayout(this);
        contentLayout7.setOrientation(LinearLayout.VERTICAL);
        contentLayout7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentLayout7.setVisibility(View.GONE);
                hasSeenTutorial = false;
            }
        });


        LinearLayout titleRow = new LinearLayout(this);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.BOTTOM | Gravity.START);

        LinearLayout titleLeftSpacer = new LinearLayout(this);
        titleLeftSpacer.setBackgroundColor(colorPrimaryDark);

        // Width is the screen minus 80 * scale, which pushes the first arrow toward the right
        // edge.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth - (int) (80 * scale), (int) (60 * scale));
        titleLeftSpacer.setLayoutParams(lp);


        ImageView arrowLeft = new ImageView(this);
        arrowLeft.setImageResource(2131230891);
        // MULTIPLY with colorPrimaryDark tints the arrow image to match the surrounding strips.
        // Each arrow below uses the same filter.
        arrowLeft.setColorFilter(colorPrimaryDark, PorterDuff.Mode.MULTIPLY);

        LinearLayout titleRightSpacer = new LinearLayout(this);
        titleRightSpacer.setBackgroundColor(colorPrimaryDark);
        titleRightSpacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        titleRow.addView(titleLeftSpacer);
        titleRow.addView(arrowLeft);
        titleRow.addView(titleRightSpacer);


        LinearLayout titleRow2 = new LinearLayout(this);
        LinearLayout.LayoutParams lp21 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (35 * scale));
        titleRow2.setLayoutParams(lp21);
        titleRow2.setOrientation(LinearLayout.HORIZONTAL);
        titleRow2.setGravity(Gravity.END);
        titleRow2.setBackgroundColor(colorPrimaryDark);

        TextView actionBarTaTC = new TextView(this);
        actionBarTaTC.setTextSize(baseTextSize);
        actionBarTaTC.setGravity(Gravity.END);
        actionBarTaTC.setTextColor(Color.WHITE);


        actionBarTaTC.setText(getString(2131886711));


        titleRow2.addView(actionBarTaTC);


        int spacerHeight = (int) (55 * scale);
        LinearLayout spacer = new LinearLayout(this);
        spacer.setBackgroundColor(colorPrimaryDark);
        spacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, spacerHeight));


        LinearLayout actionBar = new LinearLayout(this);
        actionBar.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout arrowRow = new LinearLayout(this);
        arrowRow.setBackgroundColor(colorPrimaryDark);
        LinearLayout.LayoutParams lp33 = new LinearLayout.LayoutParams(shiftRight, LinearLayout.LayoutParams.MATCH_PARENT);
        arrowRow.setLayoutParams(lp33);


        ImageView arrowRight0 = new ImageView(this);
        arrowRight0.setImageResource(2131230891);
        arrowRight0.setColorFilter(colorPrimaryDark, PorterDuff.Mode.MULTIPLY);

        LinearLayout arrowRow1b = new LinearLayout(this);
        arrowRow1b.setBackgroundColor(colorPrimaryDark);
        arrowRow1b.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        actionBar.addView(arrowRow);
        actionBar.addView(arrowRight0);
        actionBar.addView(arrowRow1b);


        /*
        Informative Overlay case
         */

        int minAdditionalTextHeight = (int) (40 * scale);

        LinearLayout hiderow = new LinearLayout(this);
        hiderow.setOrientation(LinearLayout.HORIZONTAL);
        hiderow.setBackgroundColor(colorPrimaryDark);


        LinearLayout whitespace3 = new LinearLayout(this);
        LinearLayout.LayoutParams lp13 = new LinearLayout.LayoutParams(shiftRight, LinearLayout.LayoutParams.MATCH_PARENT);
        whitespace3.setLayoutParams(lp13);

        TextView hideString = new TextView(this);
        int width = (int) (180 * scale);
        hideString.setWidth(width);
        hideString.setHeight(minAdditionalTextHeight);
        hideString.setTextSize(baseTextSize);
        hideString.setGravity(Gravity.CENTER);
        hideString.setTextColor(Color.WHITE);
        hideString.setText(attendanceMode ? getString(2131886208)
                : getString(2131886180));

        LinearLayout filler1 = new LinearLayout(this);
        filler1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


        hiderow.addView(whitespace3);
        hiderow.addView(hideString);
        hiderow.addView(filler1);


        LinearLayout arrowRow1 = new LinearLayout(this);
        arrowRow1.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout arrowRow1a = new LinearLayout(this);
        int arrowOffset = 5;
        arrowRow1a.setBackgroundColor(colorPrimaryDark);
        // Left offset of the first up-arrow: 5 * scale plus the side margin, which is 0 in full
        // screen.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams((int) (arrowOffset * scale) + leftMarginLocal, LinearLayout.LayoutParams.MATCH_PARENT);
        arrowRow1a.setLayoutParams(lp2);


        ImageView arrowUp = new ImageView(this);
        arrowUp.setImageResource(2131230891);
        arrowUp.setColorFilter(colorPrimaryDark, PorterDuff.Mode.MULTIPLY);


        LinearLayout arrowRow2a = new LinearLayout(this);
        int arrowOffset2 = 80;
        arrowRow2a.setBackgroundColor(colorPrimaryDark);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams((int) (arrowOffset2 * scale), LinearLayout.LayoutParams.MATCH_PARENT);
        arrowRow2a.setLayoutParams(lp3);

        ImageView arrowUp2 = new ImageView(this);
        arrowUp2.setImageResource(2131230891);
        arrowUp2.setColorFilter(colorPrimaryDark, PorterDuff.Mode.MULTIPLY);

        ImageView arrowUp3 = new ImageView(this);
        arrowUp3.setImageResource(2131230891);
        arrowUp3.setColorFilter(colorPrimaryDark, PorterDuff.Mode.MULTIPLY);

        LinearLayout arrowRow2b = new LinearLayout(this);
        arrowRow2b.setBackgroundColor(colorPrimaryDark);
        arrowRow2b.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        arrowRow1.addView(arrowRow1a);
        arrowRow1.addView(arrowUp);
        arrowRow1.addView(arrowRow2a);
        arrowRow1.addView(arrowUp2);
        arrowRow1.addView(arrowRow2b);


        LinearLayout labelRow = new LinearLayout(this);
        labelRow.setHorizontalGravity(0);
        labelRow.setBackgroundColor(colorPrimaryDark);

        int width2 = (int) (100 * scale);

        TextView labelShim = new TextView(this);
        labelShim.setWidth(leftMarginLocal);

        TextView test = new TextView(this);
        test.setText(getString(2131886615));
        test.setTextSize(tempFontSize);
        test.setTextColor(Color.WHITE);
        test.setGravity(Gravity.START);
        test.setWidth(width2);
        test.setPadding(spacingPx, 0, 0, 0);

        TextView test2 = new TextView(this);
        test2.setText(getString(2131887220));
        test2.setTextSize(tempFontSize);
        test2.setTextColor(Color.WHITE);
        test2.setGravity(Gravity.START);
        test2.setPadding(spacingPx, 0, 0, 0);
        test2.setWidth(baseWidth);

        labelRow.addView(labelShim);
        labelRow.addView(test);
        labelRow.addView(test2);


        LinearLayout videoTutorialArea = new LinearLayout(this);
        videoTutorialArea.setOrientation(LinearLayout.VERTICAL);
        videoTutorialArea.setBackgroundColor(colorPrimaryDark);

        // Fills the height left after the fixed rows. The scaled terms sum to 338 * scale. With
        // screenHeight 1600, scale 2 and spacerHeight 110, the result is 1600 - 676 - 110 = 814
        // px.
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight - 37 * scale * 4 - spacerHeight - (scale * 40 * 2 + 20 * scale * 3) - scale * 50));
        videoTutorialArea.setLayoutParams(lp4);
        videoTutorialArea.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout videoTutorialAreaTitle = new LinearLayout(this);
        videoTutorialAreaTitle.setGravity(Gravity.CENTER);

        TextView tutorialLinkTitle = new TextView(this);
        tutorialLinkTitle.setText(getString(2131887398));
        tutorialLinkTitle.setTextSize(22);
        tutorialLinkTitle.setTextColor(Color.WHITE);
        tutorialLinkTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        tutorialLinkTitle.setTypeface(null, Typeface.BOLD);
        final String playListId = "PLSK1n2fJv6r7sWfgwe1oVZnu_9g-NccIq";

        tutorialLinkTitle.setPadding(0, 4 * spacingPx, 0, 0);
        // opens the video tutorial playlist
        tutorialLinkTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/playlist?list=" + playListId)));
            }
        });

        videoTutorialAreaTitle.addView(tutorialLinkTitle);
        videoTutorialArea.addView(videoTutorialAreaTitle);


        ImageView mImg57 = new ImageView(this);
        mImg57.setImageResource(2131230891);
        mImg57.setColorFilter(colorPrimaryDark, PorterDuff.Mode.MULTIPLY);
        LinearLayout.LayoutParams lp420 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mImg57.setLayoutParams(lp420);

        LinearLayout footer = new LinearLayout(this);
        footer.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout arrowRow3a = new LinearLayout(this);
        arrowRow3a.setBackgroundColor(colorPrimaryDark);
        // Spacer plus the 170 * scale wide controlsText fills the screen width exactly, so the
        // footer text ends at the right edge.
        LinearLayout.LayoutParams lp32 = new LinearLayout.LayoutParams((int) ((screenWidth - 170 * scale)), LinearLayout.LayoutParams.MATCH_PARENT);
        arrowRow3a.setLayoutParams(lp32);


        TextView controlsText = new TextView(this);

        if (attendanceMode)
            controlsText.setText(getString(2131886795));
        else
            controlsText.setText(getString(2131886794));

        controlsText.setTextSize(16);
        controlsText.setWidth((int) (170 * scale));
        controlsText.setGravity(Gravity.START);
        controlsText.setBackgroundColor(colorPrimaryDark);
        controlsText.setTextColor(Color.WHITE);

        footer.addView(arrowRow3a);
        footer.addView(controlsText);


        LinearLayout arrowRow3b = new LinearLayout(this);
        arrowRow3b.setBackgroundColor(colorPrimaryDark);
        arrowRow3b.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


        contentLayout7.addView(titleRow);
        contentLayout7.addView(titleRow2);
        contentLayout7.addView(spacer);
        contentLayout7.addView(actionBar);
        contentLayout7.addView(hiderow);
        contentLayout7.addView(arrowRow1);
        contentLayout7.addView(labelRow);
        contentLayout7.addView(videoTutorialArea);
        contentLayout7.addView(footer);
        contentLayout7.addView(arrowRow3b);


        addContentView(contentLayout7, containerDetails);
    }

    /**
     * Asks which copies of the attendance report to produce for column index, then starts
     * ClassroomLoadTask. The dialog cannot be dismissed except through its buttons.
     */
    public void showAttendanceDialog(final int index) {
        //show dialog with instructions and checkboxes for all necessary preferences
        dateIndex2 = index;

        AlertDialog.Builder alert = new AlertDialog.Builder(TeacherAidePro.this);

        LinearLayout layoutB = new LinearLayout(this);
        layoutB.setOrientation(LinearLayout.VERTICAL);
        layoutB.setPadding(spacingPx, spacingPx * 4, spacingPx, spacingPx);

        TextView tv = new TextView(this);
        tv.setText(getString(2131887239));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        LinearLayout subheading = new LinearLayout(this);
        subheading.setOrientation(LinearLayout.HORIZONTAL);
        subheading.setPadding(spacingPx * 6, 0, spacingPx, 0);

        final CheckBox checkBox_students = new CheckBox(this);
        checkBox_students.setText(getString(2131887151));
        checkBox_students.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        final CheckBox checkBox_parents = new CheckBox(this);
        checkBox_parents.setText(getString(2131887149));
        checkBox_parents.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);


        // The student checkbox is added only when autoSync is set. When it is hidden it is never
        // checked, so includeStudentCopy stays false.
        if (autoSync)
            subheading.addView(checkBox_students);
        subheading.addView(checkBox_parents);

        layoutB.addView(tv);
        layoutB.addView(subheading);

        TextView tv2 = new TextView(this);
        tv2.setTextSize(12);
        tv2.setPadding(6 * spacingPx, 0, spacingPx * 4, spacingPx * 3);


        final CheckBox teacherCopy = new CheckBox(this);
        teacherCopy.setPadding(spacingPx, spacingPx * 3, spacingPx, spacingPx * 2);
        teacherCopy.setText(getString(2131886922));
        teacherCopy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        TextView tv3 = new TextView(this);
        tv3.setTextSize(12);
        tv3.setText(getString(2131886920));
        tv3.setPadding(spacingPx * 8, 0, spacingPx * 4, spacingPx * 3);

        layoutB.addView(tv2);
        layoutB.addView(teacherCopy);
        layoutB.addView(tv3);

        // Reads attendanceSymbols[1] and [2], so that array needs at least 3 entries.
        String instructionText = getString(2131886873) + " " + attendanceSymbols[1] + " " + getString(2131886890) + " " + attendanceSymbols[2];
        // Without gmailEnabled the parent option is disabled and tv2 shows the explanation.
        // Otherwise tv2 is removed from the layout.
        if (!gmailEnabled) {
            tv2.setText(getString(2131886244));
            tv2.setTextColor(z.a_2.getColor(this, 2131099682));
            checkBox_parents.setEnabled(false);
        } else
            tv2.setVisibility(View.GONE);

        alert.setMessage(instructionText);
        alert.setView(layoutB);
        alert.setCancelable(false);
        alert.setPositiveButton(getString(2131887148), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // All three flags are reset on every confirm, so choices from an earlier dialog
                // never carry over.
                includeStudentCopy = false;
                includeParentCopy = false;
                includeTeacherCopy = false;
                attendanceType = "attendance";
                currentClassIndex = index;

                if (checkBox_students.isChecked()) {
                    includeStudentCopy = true;
                }

                if (checkBox_parents.isChecked()) {
                    includeParentCopy = true;
                }

                if (teacherCopy.isChecked()) {
                    includeTeacherCopy = true;
                }

                new ClassroomLoadTask().execute("hi", null, null);

            }
        });

        alert.setNegativeButton(getString(2131886269), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //do nothing
            }
        });

        // Opens the bulk email settings instead of sending. The dialog closes and no task is
        // started.
        alert.setNeutralButton(getString(2131887179), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(TeacherAidePro.this, SettingsBulkEmailOptions.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("market", accountType);

                startActivity(intent);
            }
        });
        alert.create().show();

    }

}
