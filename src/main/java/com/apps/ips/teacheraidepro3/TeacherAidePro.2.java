package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.button.MaterialButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import java.io.File;
import java.text.Collator;

import activity.BaseActivity;
import colors.ColorResources;
import drawable.RoundedBitmapDrawable;
import drawable.RoundedBitmapDrawableFactory;
import helpers.GradeCalculator;
import helpers.SeatingChartRenderer;

/**
 * Activity for one class: the roster lives in parallel arrays (firstNames, lastNames, studentIds,
 * statuses, genders, advisorSubjects, weights) where index i in every array is the same student,
 * so any code that reorders one array must reorder the others in step.
 */
public class TeacherAidePro extends BaseActivity implements TextToSpeech.OnInitListener {

    /**
     * Static, so the value is shared by every instance of this activity in the process.
     */
    public static int sessionCounter;

    public final TextView[] countLabels;

    public TextView[] countViews;
    public int currentYear;
    public int currentTerm;
    public int currentPeriod;

    public void sortByName() {
        boolean sorted = true;
        int i;
        // Bubble sort by advisorSubjects: passes repeat until one pass makes no swap. The strict
        // "> 0" test never swaps equal keys, so students with the same subject keep their relative
        // order. With 0 or 1 students the inner loop is skipped and one pass ends it.
        do {
            sorted = true;
            for (i = 0; i < studentCount - 1; i++) {

                // Collator uses the default locale, so order follows that locale's collation
                // rather than raw char codes.
                Collator collator = Collator.getInstance();

                if (collator.compare(advisorSubjects[i], advisorSubjects[i + 1]) > 0) {
                    // process swap
                    String tempFirst = firstNames[i];
                    firstNames[i] = firstNames[i + 1];
                    firstNames[i + 1] = tempFirst;

                    String tempLast = lastNames[i];
                    lastNames[i] = lastNames[i + 1];
                    lastNames[i + 1] = tempLast;

                    String tempId = studentIds[i];
                    studentIds[i] = studentIds[i + 1];
                    studentIds[i + 1] = tempId;

                    String tempNick = statuses[i];
                    statuses[i] = statuses[i + 1];
                    statuses[i + 1] = tempNick;

                    String tempSubj = advisorSubjects[i];
                    advisorSubjects[i] = advisorSubjects[i + 1];
                    advisorSubjects[i + 1] = tempSubj;

                    sorted = false; //out of order, keep sorting
                }
            }
        } while (sorted == false);
        // Only first name, last name, id and status are written, four fields per student. Two
        // students give " ,Ann,Lee,7,a,Bo,Kim,9,b, ".
        String classIds;
        // The leading " ," and trailing " " pad every saved list, so n items split on "," into n +
        // 2 pieces with the real items between the padding.
        classIds = " ,";
        for (i = 0; i < studentCount; i++) {
            classIds += firstNames[i] + ",";
            classIds += lastNames[i] + ",";
            classIds += studentIds[i] + ",";
            classIds += statuses[i] + ",";
        }
        classIds += " ";
        prefsEditor.putString("classStudentNames" + classId, classIds);
        // commit() writes synchronously, so the reload below reads the list in its new order.
        prefsEditor.commit();

        // Reload, then rebuild rows and redraw; the UI arrays are rebuilt from the saved list, not
        // from the arrays just sorted.
        loadPreferences();
        new ClassLoadTask().execute(new String[]{"hi", null, null});
        refreshStudentList();
        refreshView();

    }

    /**
     * Redraws row 0 of each student for column selectedIndex. attendanceComments[i][selectedIndex]
     * must be non-null, because equals is called on it.
     */
    public void refreshAssignmentCells() {

        if (columnCount2 > 0) {
            for (int i = 0; i < studentCount; i++) {

                updateCell(i, selectedIndex);
                // An empty comment shows an italic placeholder in a different color instead of a
                // blank cell.
                if (attendanceComments[i][selectedIndex].equals("")) {
                    commentViews[i][0].setText(getString(2131886100));
                    commentViews[i][0].setTypeface(null, Typeface.ITALIC);
                    commentViews[i][0].setTextColor(ColorResources.getColor(this, 2131099761));
                } else {
                    // Commas inside a comment are held as "*!" because the saved lists are
                    // comma-separated; they are turned back into commas only for display.
                    commentViews[i][0].setText(attendanceComments[i][selectedIndex].replace("*!", ","));
                    commentViews[i][0].setTypeface(null, Typeface.NORMAL);
                    commentViews[i][0].setTextColor(ColorResources.getColor(this, 2131099763));
                }
            }
        } else {
            // With no columns there is nothing to show, so the cells are blanked and their
            // background cleared.
            for (int i = 0; i < studentCount; i++) {
                scoreViews[i][0].setText("");
                commentViews[i][0].setText("");
                scoreViews[i][0].setBackgroundColor(0);
            }
        }

    }

    /**
     * Writes one classroom id per assignment and commits at once. saveAssignments writes the same
     * key.
     */
    public void saveClassroomIds() {

        String classIds;
        classIds = " ,";
        for (int i = 0; i < assignmentCount2; i++) {
            classIds += classroomIds[i] + ",";

        }
        classIds += " ";
        prefsEditor.putString("AclassroomId" + classId, classIds);
        prefsEditor.commit();
    }

    /**
     * Same bubble sort, keyed on studentIds; equal ids keep their order.
     */
    public void sortByLastName() {
        boolean sorted = true;
        int i;
        do {
            sorted = true;
            for (i = 0; i < studentCount - 1; i++) {

                Collator collator = Collator.getInstance();

                if (collator.compare(studentIds[i], studentIds[i + 1]) > 0) {
                    // process swap
                    String temp = firstNames[i];
                    firstNames[i] = firstNames[i + 1];
                    firstNames[i + 1] = temp;

                    temp = lastNames[i];
                    lastNames[i] = lastNames[i + 1];
                    lastNames[i + 1] = temp;

                    temp = studentIds[i];
                    studentIds[i] = studentIds[i + 1];
                    studentIds[i + 1] = temp;

                    temp = statuses[i];
                    statuses[i] = statuses[i + 1];
                    statuses[i + 1] = temp;

                    sorted = false; //names out of order, keep sorting
                }
            }
        } while (sorted == false);
        String classIds;
        classIds = " ,";
        for (i = 0; i < studentCount; i++) {
            classIds += firstNames[i] + ",";
            classIds += lastNames[i] + ",";
            classIds += studentIds[i] + ",";
            classIds += statuses[i] + ",";
        }
        classIds += " ";
        prefsEditor.putString("classStudentNames" + classId, classIds);
        prefsEditor.commit();

        loadPreferences();
        new ClassLoadTask().execute(new String[]{"hi", null, null});
        refreshStudentList();
        refreshView();

    }

    /**
     * A negative selectedIndex means no column is selected, and fixed strings replace the date
     * parts.
     */
    public void updateClassInfo() {

        SeatingChartRenderer renderer = new SeatingChartRenderer();
        if (selectedIndex >= 0) {
            monthViews[0].setText(renderer.getMonthName(this, dateMillis[selectedIndex]));
            dayOfMonthViews[0].setText(renderer.getDayOfMonth(this, dateMillis[selectedIndex]));
            dayOfWeekViews[0].setText(renderer.getDayOfWeekName(this, dateMillis[selectedIndex]));
        } else {
            monthViews[0].setText(getString(2131886802));
            dayOfMonthViews[0].setText(getString(2131886210));
            dayOfWeekViews[0].setText(getString(2131886226));
        }
        dayOfMonthViews[0].setTextColor(ColorResources.getColor(this, 2131099763));


    }

    /**
     * Only puts values into prefsEditor. Nothing is stored until a later commit or apply on this
     * editor.
     */
    public void saveAssignments() {

        String key;
        String value;
        String value2;
        int i;
        int j;

        for (i = 0; i < studentCount; i++) {
            // Per-student data is keyed by first name + last name + id run together, so changing
            // any of them points at a different key and leaves the old data under the old one.
            key = firstNames[i] + lastNames[i] + studentIds[i];


            value = " ,";
            value2 = " ,";


            // Every student row must have at least assignmentCount2 entries in assignmentScores
            // and assignmentComments.
            for (j = 0; j < assignmentCount2; j++) {

                value += assignmentScores[i][j] + ",";
                value2 += assignmentComments[i][j] + ",";

            }
            value += " ";
            value2 += " ";
            prefsEditor.putString("as" + classId + key, value);
            prefsEditor.putString("assignmentCom" + classId + key, value2);

        }

        String classIds = " ,";
        String descriptions = " ,";
        String dateList = " ,";
        String maxPointList = " ,";
        String categoryList = " ,";
        String classroomIdList = " ,";

        // The six assignment lists share one index and must stay the same length,
        // assignmentCount2, to line up when read back.
        for (i = 0; i < assignmentCount2; i++) {
            classIds += assignmentTitles2[i] + ",";
            descriptions += descriptions2[i] + ",";
            dateList += dates[i] + ",";
            maxPointList += maxPoints[i] + ",";
            categoryList += categories[i] + ",";
            classroomIdList += classroomIds[i] + ",";
        }

        prefsEditor.putString("title" + classId, classIds + " ");
        prefsEditor.putString("Adescription" + classId, descriptions + " ");
        prefsEditor.putString("Adate" + classId, dateList + " ");
        prefsEditor.putString("mxp" + classId, maxPointList + " ");
        prefsEditor.putString("Acat" + classId, categoryList + " ");
        prefsEditor.putString("AclassroomId" + classId, classroomIdList + " ");


    }

    /**
     * Same bubble sort, keyed on statuses; equal values keep their order.
     */
    public void sortByNickname() {
        boolean sorted = true;
        int i;
        do {
            sorted = true;
            for (i = 0; i < studentCount - 1; i++) {

                Collator collator = Collator.getInstance();

                if (collator.compare(statuses[i], statuses[i + 1]) > 0) {
                    // process swap
                    String temp = firstNames[i];
                    firstNames[i] = firstNames[i + 1];
                    firstNames[i + 1] = temp;

                    temp = lastNames[i];
                    lastNames[i] = lastNames[i + 1];
                    lastNames[i + 1] = temp;

                    temp = studentIds[i];
                    studentIds[i] = studentIds[i + 1];
                    studentIds[i + 1] = temp;

                    temp = statuses[i];
                    statuses[i] = statuses[i + 1];
                    statuses[i + 1] = temp;

                    sorted = false; //names out of order, keep sorting
                }
            }
        } while (sorted == false);
        String classIds;
        classIds = " ,";
        for (i = 0; i < studentCount; i++) {
            classIds += firstNames[i] + ",";
            classIds += lastNames[i] + ",";
            classIds += studentIds[i] + ",";
            classIds += statuses[i] + ",";
        }
        classIds += " ";
        prefsEditor.putString("classStudentNames" + classId, classIds);
        prefsEditor.commit();

        loadPreferences();
        new ClassLoadTask().execute(new String[]{"hi", null, null});
        refreshStudentList();
        refreshView();

    }

    public void showStudentPhotoDialog(String firstName, String lastName, String sid) {


        // Text size grows on tablets, from 20 to 26 on "mtablet" and 28 on "ltablet".
        int fontSize = 20;

        if (deviceType.equals("ltablet")) {
            fontSize = 28;
        }
        if (deviceType.equals("mtablet")) {
            fontSize = 26;
        }

        int photoWidth;
        // Photo width is half the screen width in portrait and a fifth in landscape; a 1080 px
        // wide portrait screen gives 540 px.
        if (screenWidth < screenHeight) {
            photoWidth = screenWidth / 2;
        } else {
            photoWidth = screenWidth / 5; //set image width
        }

        int buttonMargin = (int) (5 * scale);

        LinearLayout bmm = new LinearLayout(this);
        bmm.setOrientation(1); //1 for vertical
        bmm.setGravity(Gravity.CENTER);
        bmm.setPadding(0, buttonMargin * 2, 0, buttonMargin * 2);

        LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(photoWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout photoLayout = new LinearLayout(this);
        photoLayout.setLayoutParams(layoutParameters);

        LinearLayout.LayoutParams layoutParameters0 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout nameLayout = new LinearLayout(this);
        nameLayout.setLayoutParams(layoutParameters0);
        nameLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        TextView nameView = new TextView(this);
        nameView.setTextSize(fontSize);
        nameView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        nameView.setTypeface(null, Typeface.BOLD);
        nameView.setSingleLine(true);
        nameView.setText(firstName + " " + lastName);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setPadding(buttonMargin * 2, 0, buttonMargin * 2, 0);

        nameLayout.addView(nameView);

        ImageView photo = new ImageView(this);
        // Photos are looked up as <external files dir>/Photos/First_Last_id.jpg, so the file name
        // must match the student's current names and id.
        String filename = getExternalFilesDir(null) + "/Photos/" + firstName + "_" + lastName + "_" + sid + ".jpg";
        File imgFile = new File(filename);

        if (imgFile.exists()) {

            try {
                BitmapDrawable bd = new BitmapDrawable(getResources(), filename);

                // extractThumbnail center-crops to a photoWidth square, which the circular
                // drawable below needs to give a round photo.
                Bitmap qrBitmap = ThumbnailUtils.extractThumbnail(bd.getBitmap(), photoWidth, photoWidth);

                RoundedBitmapDrawable roundedBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(getResources(), qrBitmap);
                roundedBitmapDrawable.setCircular(true);


                photo.setImageDrawable(roundedBitmapDrawable);

                bmm.addView(photo);

            } catch (Exception e) {
            }
        }
        bmm.addView(nameLayout);

        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertDialogBuilder.setView(bmm);
        alertDialogBuilder.setCancelable(true)
                .setPositiveButton(getString(2131886801),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // With attendance columns present but columnWidth 0, a message is
                                // shown instead of picking a student.
                                if (columnCount2 == 0) {

                                    if (callOneTime) {
                                        pickRandomStudent2();
                                    } else {
                                        pickRandomStudent();
                                    }

                                } else if (columnWidth == 0) {

                                    toastFrom(TeacherAidePro.this, getString(2131886132));
                                } else {
                                    if (callOneTime) {
                                        pickRandomStudent2();
                                    } else {
                                        pickRandomStudent();
                                    }
                                }
                            }
                        })
                .setNeutralButton(getString(2131886434), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        alertDialogBuilder.create().show();


    }

    /**
     * Like saveAssignments, this only stages values and needs a later commit. Each student row
     * needs columnCount2 codes and comments.
     */
    public void saveAttendance() {

        String key;
        String value;
        String value2;
        String classIds;
        int i;
        int j;

        for (i = 0; i < studentCount; i++) {
            key = firstNames[i] + lastNames[i] + studentIds[i];


            value = " ,";
            value2 = " ,";


            for (j = 0; j < columnCount2; j++) {

                value += attendanceCodes2[i][j] + ",";
                value2 += attendanceComments[i][j] + ",";

            }
            value += " ";
            value2 += " ";
            prefsEditor.putString("attendance" + classId + key, value);
            prefsEditor.putString("attendanceCom" + classId + key, value2);

        }

        classIds = " ,";


        // Column dates are stored as epoch milliseconds, one per attendance column.
        for (i = 0; i < columnCount2; i++) {
            classIds += dateMillis[i] + ",";
        }
        classIds += " ";
        prefsEditor.putString("date" + classId, classIds);


    }

    /**
     * Bubble sort on genders in descending collation order, since a pair is swapped when the first
     * is less than the second.
     */
    public void sortByGender() {
        boolean sorted = true;
        int i;
        do {
            sorted = true;
            for (i = 0; i < studentCount - 1; i++) {

                Collator collator = Collator.getInstance();

                // Strict "< 0" leaves equal genders in their current order.
                if (collator.compare(genders[i], genders[i + 1]) < 0) {
                    // process swap
                    Log.d("TAPro3", "sortGender");
                    String temp = firstNames[i];
                    firstNames[i] = firstNames[i + 1];
                    firstNames[i + 1] = temp;

                    temp = lastNames[i];
                    lastNames[i] = lastNames[i + 1];
                    lastNames[i + 1] = temp;

                    temp = studentIds[i];
                    studentIds[i] = studentIds[i + 1];
                    studentIds[i + 1] = temp;

                    temp = statuses[i];
                    statuses[i] = statuses[i + 1];
                    statuses[i + 1] = temp;

                    temp = genders[i];
                    genders[i] = genders[i + 1];
                    genders[i + 1] = temp;

                    sorted = false; //out of order, keep sorting
                }
            }
        } while (sorted == false);
        String classIds = " ,";
        for (i = 0; i < studentCount; i++) {
            classIds += firstNames[i] + ",";
            classIds += lastNames[i] + ",";
            classIds += studentIds[i] + ",";
            classIds += statuses[i] + ",";
        }
        classIds += " ";
        prefsEditor.putString("classStudentNames" + classId, classIds);
        prefsEditor.commit();

        loadPreferences();
        new ClassLoadTask().execute(new String[]{"hi", null, null});
        refreshStudentList();
        refreshView();

    }

    /**
     * Rows are cleared and re-added from leftCells, which must hold at least studentCount views.
     * The add-class button appears only when a term is chosen and the class has no students.
     */
    public void refreshStudentList() {

        bottomLayout.removeAllViews();
        if ((currentTerm > 0) && (studentCount == 0)) {
            bottomLayout.addView(addClassButton);
        }
        for (int i = 0; i < studentCount; i++) {
            bottomLayout.addView(leftCells[i]);
        }

        refreshStudentList2();

    }

    public void saveClassIdList() {

        // Year and term are packed into one key suffix: year 3, term 2 gives 302. This assumes
        // currentTerm stays below 100.
        int classIndex = currentYear * 100 + currentTerm;

        String classIds = " ,";
        // Exactly 20 slots are written, so assignmentsByClass must have at least 20 entries.
        for (int i = 0; i < 20; i++) {
            classIds += assignmentsByClass[i] + ",";

        }
        classIds += " ";
        prefsEditor.putString("classClassroomIds" + classIndex, classIds);
        prefsEditor.commit();

    }

    /**
     * Bubble sort on weights, highest first. Strict "<" keeps students with equal scores in their
     * current order. weights must already be filled, as computeScores does.
     */
    public void sortByScore() {

        boolean sorted = true;
        int i;
        do {
            sorted = true;
            for (i = 0; i < studentCount - 1; i++) {


                if (weights[i] < weights[i + 1]) {
                    // process swap
                    String temp = firstNames[i];
                    firstNames[i] = firstNames[i + 1];
                    firstNames[i + 1] = temp;

                    temp = lastNames[i];
                    lastNames[i] = lastNames[i + 1];
                    lastNames[i + 1] = temp;

                    temp = studentIds[i];
                    studentIds[i] = studentIds[i + 1];
                    studentIds[i + 1] = temp;

                    temp = statuses[i];
                    statuses[i] = statuses[i + 1];
                    statuses[i + 1] = temp;

                    float tempWeight = weights[i];
                    weights[i] = weights[i + 1];
                    weights[i + 1] = tempWeight;

                    sorted = false; //scores out of order, keep sorting
                }
            }
        } while (sorted == false);
        String classIds;
        classIds = " ,";
        for (i = 0; i < studentCount; i++) {
            classIds += firstNames[i] + ",";
            classIds += lastNames[i] + ",";
            classIds += studentIds[i] + ",";
            classIds += statuses[i] + ",";
        }
        classIds += " ";
        prefsEditor.putString("classStudentNames" + classId, classIds);
        prefsEditor.commit();

        loadPreferences();
        new ClassLoadTask().execute(new String[]{"hi", null, null});
        refreshStudentList();
        refreshView();

    }

    public void openMarketPage() {
        Uri uri;

        // Any account type other than "Google" opens the Amazon store scheme.
        if (accountType.equals("Google")) {
            uri = Uri.parse("market://details?id=com.apps.ips.teacheraidepro4");
        } else {
            uri = Uri.parse("amzn://apps/android?p=com.apps.ips.teacheraidepro4");
        }

        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(goToMarket);

    }

    /**
     * Same padded shape as the other lists, " ,n1,...,n20, ", over a fixed 20 class slots. It only
     * stages the value, with no commit.
     */
    public void saveClassNames() {
        String classIds = " ";

        for (int i = 0; i < 20; i++) {
            classIds += "," + classNames2[i];
        }

        int classIndex = currentYear * 100 + currentTerm;
        prefsEditor.putString("cn" + classIndex, classIds + ", ");


    }

    /**
     * currentStudent must be a valid row below studentCount. studentString is the same name+id key
     * used for the saved data.
     */
    public void openProgressReport(int currentStudent) {

        Intent iii = new Intent(TeacherAidePro.this, ProgressReport.class);

        iii.putExtra("currentStudent", currentStudent);
        iii.putExtra("studentString", firstNames[currentStudent] + lastNames[currentStudent] + studentIds[currentStudent]);

        iii.putExtra("scale", scale);
        iii.putExtra("deviceType", deviceType);
        iii.putExtra("market", accountType);
        iii.putExtra("currentYear", currentYear);
        iii.putExtra("currentTerm", currentTerm);
        // The period is sent under the extra name "currentClass".
        iii.putExtra("currentClass", currentPeriod);
        iii.putExtra("isClassView", true);
        if (attendanceMode) {
            iii.putExtra("mode", "Attendance");
        } else {
            iii.putExtra("mode", "Assignments");
        }

        startActivity(iii);
    }

    public void showRateDialog() {

        final String rateNow = getString(2131887357);

        accountType.equals("Amazon");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(2131887290));
        builder.setMessage(getString(2131887291));
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false)
                .setPositiveButton(rateNow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        openMarketPage();


                    }
                })
                .setNegativeButton(getString(2131886434), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });


        AlertDialog alert80 = builder.create();
        alert80.show();


    }

    /**
     * Writes one note per attendance column, so assignmentNotes needs at least columnCount2
     * entries. It commits immediately.
     */
    public void saveNotes() {

        String classIds;
        classIds = " ,";
        for (int i = 0; i < columnCount2; i++) {
            classIds += assignmentNotes[i] + ",";
        }


        classIds += " ";
        prefsEditor.putString("classNotes" + classId, classIds);

        prefsEditor.commit();

    }

    public void computeScores() {

        GradeCalculator gradeCalculator = new GradeCalculator();

        int i;
        // Fills weights[i] for every student; sortByScore orders rows by these values.
        for (i = 0; i < studentCount; i++) {
            String key = firstNames[i] + lastNames[i] + studentIds[i];

            // grade over the range from 2016-01-01 (UTC) to 90 days from now
            weights[i] =
                    gradeCalculator.getGrade(this, key, classId, 1451635200000L, System.currentTimeMillis() + 7776000000L);

        }


    }

    public Button addClassButton;

    public int columnCount2;
    public int studentCount;
    public int screenWidth;
    public int screenHeight;
    public String accountName;
    public float scale;
    public String accountType = "Google";

    public String deviceType;
    public boolean attendanceMode;
    public String[] assignmentTitles2;
    public String[] descriptions2;
    public long[] dates;
    public int[] maxPoints;
    public String[] categories;
    public String[] classroomIds;
    public int assignmentCount2;
    public String[] categoryNames;
    public float[] weights;
    public String[] studentIds2;
    public String[] assignmentsByClass;
    public long[] dateMillis;
    public int columnWidth;
    public TextView[][] scoreViews;
    public TextView[][] commentViews;
    public int selectedIndex;
    public boolean callOneTime;
    public String[] firstNames;
    public String[] lastNames;
    public String[] studentIds;
    public String[] statuses;
    public String[] genders;
    public String[] advisorSubjects;
    public int classId;
    public String courseId;

    public String[] assignmentNotes;
    public String[][] assignmentScores;


    public String[][] attendanceCodes2;
    public String[][] attendanceComments;
    public String[] classNames;
    public String[] classNames2;

    public String[][] assignmentComments;
    public String[] assignmentTitles;

    public GoogleAccountCredential credential;
    public GoogleAccountCredential gmailCredential;

    public TextView[] monthViews;
    public TextView[] dayOfMonthViews;
    public TextView[] dayOfWeekViews;
    public LinearLayout bottomBarLayout;
    public LinearLayout footerLayout;
    public LinearLayout headerLayout2;
    public LinearLayout bottomActionsBar;
    public MaterialButton actionButton;
    public TextView fabLabel;
    public int pageIndex;
    public LinearLayout contentLayout6;
    public LinearLayout contentLayout7;
    public LinearLayout bottomLayout;

    public FrameLayout[] cellFrames;
    public LinearLayout[] cellContainers;
    public ImageView[] photoViews;
    public TextView[] assignmentHeaderViews;
    public ImageView photoView;
    public ActionMode.Callback actionModeCallback;
    public LinearLayout[] leftCells;
    public LinearLayout[] gradeCardLayouts;

    public boolean isDirty = false;

    public boolean autoSave;
    public SharedPreferences.Editor prefsEditor;

}
