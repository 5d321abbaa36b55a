/*
 * Adds a new assignment to a class, or edits an existing one, where the class is identified by
 * year, marking period and period and all data lives in the "UserDB" SharedPreferences as
 * comma-joined strings. onCreate reads the launch extras, loads class names and the class's
 * assignment, student, grade and comment lists into parallel fixed-size arrays, and then builds
 * the form in code. Popups and dialogs fill in the category, date, attendance date and copy
 * targets. saveAssignment validates the form and writes the edited column back through
 * saveToPrefs. For a new assignment it can also append the same assignment to other checked
 * classes by reloading each one into the same arrays, then it commits once and returns the encoded
 * title to the caller.
 */
package com.apps.ips.teacheraidepro3;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.backup.SeatingChartRenderer;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class EditAssignment extends AppCompatActivity {

    /**
     * Name of the chosen category; the empty string means none is chosen, which saveAssignment
     * rejects while categories are enabled.
     */
    public String category;
    /**
     * Holds up to 50 category names filled by loadCategories; only the first categoryCount entries
     * are meaningful.
     */
    public String[] categories = new String[50];
    public String title = "";
    public String description = "";
    public TextView categoryButton;
    public String deviceType;
    public String decimalSeparator;

    public int textSize;
    public boolean standardEnabled;
    public int screenWidth;
    public int screenWidthDp;
    public int screenHeight;

    public boolean helpShown;
    public LinearLayout helpOverlay;
    public float scale;
    public int padding;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Passed to getSharedPreferences in onCreate, so the "UserDB" store is private to the app.
     */
    public int prefsMode = Activity.MODE_PRIVATE;

    public boolean firstAssignment;
    public int assignmentCount;
    /**
     * Capacity of every per-assignment array and the second dimension of grades and
     * assignmentComments; an assignmentCount above this would index past the arrays.
     */
    public int maxAssignments = 200;
    public int studentCount;
    public int maxStudents = 200;
    /**
     * Equals 10000 * year + 100 * markingPeriod + period and is appended to every per-class prefs
     * key; for example, year 24, marking period 2 and period 3 give 240203.
     */
    public int assignmentKey;

    public EditText titleEditText;
    public EditText descriptionEditText;
    public TextView dateButton;
    public EditText maxPointsEditText;

    public int maxPoints;
    /**
     * Assignment date in epoch milliseconds, read by the date button, the picker and
     * saveAssignment.
     */
    public Long date;

    public String[] assignmentTitles = new String[maxAssignments];
    public String[] assignmentDescriptions = new String[maxAssignments];
    public String[] assignmentCategories = new String[maxAssignments];
    public Long[] assignmentDates = new Long[maxAssignments];
    public int[] assignmentPoints = new int[maxAssignments];
    /**
     * Indexed as [student][assignment], with rows in the same order as studentLastNames and
     * columns in the same order as the assignment arrays.
     */
    public String[][] grades = new String[maxStudents][maxAssignments];
    public String[][] assignmentComments = new String[maxStudents][maxAssignments];
    public String[] attendance = new String[maxStudents];

    public String[] studentNamesBuffer = new String[maxStudents];
    public String[] studentLastNames = new String[maxStudents];
    public String[] studentFirstNames = new String[maxStudents];
    public String[] studentIds = new String[maxStudents];
    public String[] studentStatuses = new String[maxStudents];

    public int year;
    public int markingPeriod;
    public int period;
    /**
     * Column being edited, taken from the "currentAssignment" extra; for a new assignment
     * saveAssignment writes the new title, date and points into this column.
     */
    public int assignmentIndex;
    public int categoryCount;

    public boolean categoryEnabled;
    public boolean weightingEnabled;

    /**
     * Number of classes offered for copying, read from prefs with a default of 10; class indices
     * run from 0 to visibleClasses - 1.
     */
    public int visibleClasses;
    public TextView copyClassesButton;
    public LinearLayout attendanceRow;
    public CheckBox attendanceCheckBox;
    public TextView attendanceDateButton;
    /**
     * Zero-based position, within the stored attendance date list, of the date that attendance[]
     * was last read from.
     */
    public int attendanceDateIndex;
    /**
     * Number of stored attendance dates; zero hides the attendance row.
     */
    public int attendanceDateCount;

    public DatePickerFragment datePickerFragment;
    public Calendar calendar;

    public int maxClasses = 20;
    public String[] classNames = new String[maxClasses];
    /**
     * Indexed by position in the copy dialog, not by class index; copyIndices maps each dialog
     * position to the real class index.
     */
    public boolean[] copyChecked = new boolean[maxClasses];
    public int[] copyIndices = new int[maxClasses];

    /**
     * Per-assignment string stored under the "AclassroomId" key; assignments added or copied here
     * always get an empty value.
     */
    public String[] assignmentClassrooms = new String[maxAssignments];

    /**
     * Fills categories from the "w" list, which stores pairs whose first member is a category
     * name. For example, " ,Tests,40,Quizzes,60, " splits into 6 parts, giving (6 - 2) / 2 = 2
     * pairs with names at indices 1 and 3.
     */
    public void loadCategories() {
        String weighting = prefs.getString("w" + assignmentKey, " , ");
        String[] wArray = weighting.split(",");
        categoryCount = 0;
        // Subtracting 2 drops the leading and trailing sentinel elements that every stored list
        // carries; each pair then takes two slots.
        int totalCount = (wArray.length - 2) / 2;
        for (int i = 0; i < totalCount; i++) {
            // Blank names are skipped, so categoryCount can be less than totalCount and the filled
            // entries stay packed at the front.
            if (!wArray[2 * i + 1].equals("")) {
                categories[categoryCount] = wArray[2 * i + 1];
                categoryCount++;
            }
        }
    }

    /**
     * Class names are keyed only by year and marking period (100 * year + markingPeriod), so every
     * period of the same term reads the same list.
     */
    public void loadClassNames() {
        int classesKey = 100 * year + markingPeriod;
        String classesList = prefs.getString("cn" + classesKey,
                " ,,,,,,,,,,,,,,,,,,,,, ");
        String[] classes = classesList.split(",");
        for (int i = 0; i < maxClasses; i++) {
            // When an entry is missing or blank, the name falls back to the "period" string plus a
            // 1-based number, so index 0 becomes "... 1".
            if (classes.length > i + 1) {
                if (classes[i + 1].equals("")) {
                    classNames[i] = getString(R.string.period) + " " + (i + 1);
                } else {
                    // Commas inside names are stored as "*!" so that the list can still be split
                    // on commas; they are turned back into commas here.
                    classNames[i] = classes[i + 1].replace("*!", ",");
                }
            } else {
                classNames[i] = getString(R.string.period) + " " + (i + 1);
            }
        }
    }

    /**
     * Loads the current class's assignment columns and its student rows into the shared arrays.
     * The number of assignments comes from the "totalAssignments" extra rather than from the
     * length of the stored list, so the stored title and category lists must hold at least that
     * many entries.
     */
    public void loadAssignments() {
        String aTitles = prefs.getString("title" + assignmentKey, " , ");
        String aDescriptions = prefs.getString("Adescription" + assignmentKey,
                " , ");
        String aDates = prefs.getString("Adate" + assignmentKey, " , ");
        String maxPointsArray = prefs.getString("mxp" + assignmentKey, " , ");
        String aCategories = prefs.getString("Acat" + assignmentKey, " , ");
        // The default here is the empty string, which splits into a single element, so the length
        // check below gives every classroom an empty value when the key is absent.
        String aClassroomStrings = prefs.getString("AclassroomId"
                + assignmentKey, "");
        String[] titleArray = aTitles.split(",");
        String[] descriptionArray = aDescriptions.split(",");
        String[] dateArray = aDates.split(",");
        String[] maxPointsWStrings = maxPointsArray.split(",");
        String[] categoriesArray = aCategories.split(",");
        String[] classroomArray = aClassroomStrings.split(",");

        // load assignment data
        for (int i = 0; i < assignmentCount; i++) {
            // The +1 skips the leading " " sentinel: " ,Quiz,Test, " splits into [" ", "Quiz",
            // "Test", " "], so assignment 0 is element 1.
            assignmentTitles[i] = titleArray[i + 1];
            // Requiring an element after index i + 1 means the trailing sentinel must still
            // follow; a shorter list leaves the description empty.
            if (descriptionArray.length > i + 2) {
                assignmentDescriptions[i] = descriptionArray[i + 1];
            } else {
                assignmentDescriptions[i] = "";
            }

            try {
                // A value containing a dot is treated as seconds and scaled to milliseconds, so
                // "12.5" becomes 12500; otherwise it is read as milliseconds.
                if (dateArray[i + 1].contains(".")) {
                    double doubleDate = Double.parseDouble(dateArray[i + 1]) * 1000;
                    assignmentDates[i] = (long) doubleDate;
                } else {
                    assignmentDates[i] = Long.parseLong(dateArray[i + 1]);
                }
            } catch (NumberFormatException nfe) {
                assignmentDates[i] = System.currentTimeMillis();
            }

            try {
                assignmentPoints[i] = Integer.parseInt(maxPointsWStrings[i + 1]
                        .trim());
            } catch (NumberFormatException nfe) {
                // If the number can't be parsed, reset assignment points to 0
                assignmentPoints[i] = 0;
            }
            // Categories are read without a length check, so the stored category list must cover
            // every assignment.
            assignmentCategories[i] = categoriesArray[i + 1];

            if (classroomArray.length > i + 2) {
                assignmentClassrooms[i] = classroomArray[i + 1];
            } else {
                assignmentClassrooms[i] = "";
            }
        }

        // load student and grade data
        String studentData = prefs.getString("classStudentNames" + assignmentKey,
                " , ");
        String[] studentDataArray = studentData.split(",");
        // Each student takes four fields: last name, first name, id and status. "
        // ,Doe,Ann,7,active, " splits into 6 parts, so (6 - 2) / 4 = 1 student.
        studentCount = (studentDataArray.length - 2) / 4;
        for (int i = 0; i < studentCount; i++) {
            studentLastNames[i] = studentDataArray[4 * i + 1];
            studentFirstNames[i] = studentDataArray[4 * i + 2];
            studentIds[i] = studentDataArray[4 * i + 3];
            studentStatuses[i] = studentDataArray[4 * i + 4];

            // Grade and comment rows are stored per student, under a key made of the prefix, the
            // class key, last name, first name and id, all concatenated with no separator.
            String commentString = prefs.getString("assignmentCom"
                    + assignmentKey + studentLastNames[i] + studentFirstNames[i]
                    + studentIds[i], " , ");
            String[] commentArray = commentString.split(",");
            String gradeString = prefs.getString("as" + assignmentKey
                    + studentLastNames[i] + studentFirstNames[i] + studentIds[i], " , ");
            String[] gradeArray = gradeString.split(",");
            // Any row shorter than assignmentCount is padded with empty strings, so every column
            // from 0 to assignmentCount - 1 holds a non-null value.
            for (int j = 0; j < assignmentCount; j++) {
                if (gradeArray.length > j + 2) {
                    grades[i][j] = gradeArray[j + 1];
                } else {
                    grades[i][j] = "";
                }
                if (commentArray.length > j + 2) {
                    assignmentComments[i][j] = commentArray[j + 1];
                } else {
                    assignmentComments[i][j] = "";
                }
            }
        }
    }

    // Load attendance date
    public void showAttendanceDate() {

        // With no stored attendance dates the row is hidden and attendance[] is not touched, so
        // saveAssignment must not read it unless the checkbox is ticked.
        if (attendanceDateCount == 0) {
            attendanceRow.setVisibility(View.GONE);
        } else {

            // The attendance date list lives under "date" plus the class key and uses the same
            // sentinel layout as the assignment lists.
            String datesString = prefs.getString("date" + assignmentKey, " , ");
            String[] dates = datesString.split(",");
            SimpleDateFormat dayDateFormat = new SimpleDateFormat("E, d MMM",
                    Locale.getDefault());
            long date;
            // Entry attendanceDateIndex sits at array index attendanceDateIndex + 1; if it is
            // missing, the date becomes 0 milliseconds, the epoch.
            if (dates.length >= attendanceDateIndex + 2) {
                if (dates[attendanceDateIndex + 1].contains(".")) {
                    // Applies the same seconds-versus-milliseconds rule as loadAssignments.
                    date = (long) (Double.parseDouble(dates[attendanceDateIndex + 1]) * 1000);
                } else {
                    date = Long.parseLong(dates[attendanceDateIndex + 1]);
                }
            } else {
                date = 0;
            }

            Date dayDate = new Date(date);
            // The "E, d MMM" pattern gives a short weekday, the day number and a short month in
            // the default locale.
            attendanceDateButton.setText(dayDateFormat.format(dayDate));

            // Load attendance data
            for (int i = 0; i < studentCount; i++) {
                String attendanceString = prefs.getString("attendance"
                        + assignmentKey + studentLastNames[i] + studentFirstNames[i] + studentIds[i],
                        " , ");
                String[] attendanceArray = attendanceString.split(",");
                // A student's row is used only if it holds an entry for every stored date;
                // otherwise that student defaults to "P".
                if (attendanceArray.length >= attendanceDateCount + 2) {
                    attendance[i] = attendanceArray[attendanceDateIndex + 1];
                } else {
                    attendance[i] = "P";
                }
            }
        }
    }

    /**
     * Loads another class, given by its period index, into the same arrays that hold the current
     * class, overwriting its titles, students, grades, assignmentCount and studentCount. Any
     * caller must therefore have written the current class out before calling this.
     */
    public void loadAssignment(int period) {

        // Built the same way as assignmentKey, but for the target period.
        int bAssignmentKey = 10000 * year + 100 * markingPeriod + period;
        String aTitles = prefs.getString("title" + bAssignmentKey, " , ");
        String aDescriptions = prefs.getString("Adescription" + bAssignmentKey,
                " , ");
        String dates = prefs.getString("Adate" + bAssignmentKey, " , ");
        String maxPointsArray = prefs.getString("mxp" + bAssignmentKey, " , ");
        String aCategories = prefs.getString("Acat" + bAssignmentKey, " , ");
        String aClassroomStrings = prefs.getString("AclassroomId" + bAssignmentKey, " , ");

        String[] dateStrings = dates.split(",");
        String[] titleArray = aTitles.split(",");
        String[] descriptionArray = aDescriptions.split(",");
        String[] maxPointsWStrings = maxPointsArray.split(",");
        String[] categoriesArray = aCategories.split(",");
        String[] classroomArray = aClassroomStrings.split(",");

        // Unlike loadAssignments, the count here comes from the stored title list: " ,A,B, "
        // splits into 4 parts, giving 2 assignments.
        assignmentCount = titleArray.length - 2;

        // load assignment data
        for (int i = 0; i < assignmentCount; i++) {
            assignmentTitles[i] = titleArray[i + 1];

            if (descriptionArray.length > i + 2) {
                assignmentDescriptions[i] = descriptionArray[i + 1];
            } else {
                assignmentDescriptions[i] = "";
            }

            // Dates are parsed as plain milliseconds here, with no dot handling and no fallback.
            assignmentDates[i] = Long.parseLong(dateStrings[i + 1]);
            try {
                // Points go through Double and are then truncated, so "10.0" loads as 10 and "7.9"
                // as 7; unparsable text becomes 0.
                assignmentPoints[i] = (int) Double.parseDouble(maxPointsWStrings[i + 1].trim());
            } catch (NumberFormatException nfe) {
                // If the number can't be parsed, reset assignment points to 0
                assignmentPoints[i] = 0;
            }
            assignmentCategories[i] = categoriesArray[i + 1];

            if (classroomArray.length > i + 2) {
                assignmentClassrooms[i] = classroomArray[i + 1];
            } else {
                assignmentClassrooms[i] = "";
            }
        }

        // load student and grade data for other classes
        String studentData = prefs.getString("classStudentNames" + bAssignmentKey,
                " , ");
        String[] studentDataArray = studentData.split(",");
        // Uses the same four-fields-per-student layout as loadAssignments, so (length - 2) / 4
        // students.
        studentCount = (studentDataArray.length - 2) / 4;
        for (int i = 0; i < studentCount; i++) {
            studentLastNames[i] = studentDataArray[4 * i + 1];
            studentFirstNames[i] = studentDataArray[4 * i + 2];
            studentIds[i] = studentDataArray[4 * i + 3];
            studentStatuses[i] = studentDataArray[4 * i + 4];

            String commentString = prefs.getString("assignmentCom"
                    + bAssignmentKey + studentLastNames[i] + studentFirstNames[i]
                    + studentIds[i], " , ");
            String[] commentArray = commentString.split(",");
            String gradeString = prefs.getString("as" + bAssignmentKey
                    + studentLastNames[i] + studentFirstNames[i] + studentIds[i], " , ");
            String[] gradeArray = gradeString.split(",");
            // Rows shorter than the target class's assignmentCount are padded with empty strings,
            // as in loadAssignments.
            for (int j = 0; j < assignmentCount; j++) {
                if (gradeArray.length > j + 2) {
                    grades[i][j] = gradeArray[j + 1];
                } else {
                    grades[i][j] = "";
                }
                if (commentArray.length > j + 2) {
                    assignmentComments[i][j] = commentArray[j + 1];
                } else {
                    assignmentComments[i][j] = "";
                }
            }
        }
    }

    /**
     * Validates the form, writes the assignment into the arrays and prefs, optionally copies it to
     * other classes, then returns to the caller. The checks run in order (title, then category
     * when enabled, then max points), and only the first failure is shown.
     */
    public void saveAssignment() {

        // Check that title, category and max points fields all have
        // entries
        if (titleEditText.getText().toString().equals("")) {
            showMessageDialog(getString(R.string.cannotSaveTeacherAide),
                    getString(R.string.needToSaveATitle));
        } else if (categoryEnabled && category.equals("")) {
            showMessageDialog(getString(R.string.cannotSaveTeacherAide),
                    getString(R.string.needToChoseCategory));
        } else if (maxPointsEditText.getText().toString().equals("")) {
            showMessageDialog(getString(R.string.cannotSaveTeacherAide),
                    getString(R.string.explainMaxPointsNeeded));
        } else {

            // Commas become "*!" and newlines become "#!" so that user text cannot break the
            // comma-split storage format.
            assignmentTitles[assignmentIndex] = titleEditText.getText()
                    .toString().replace(",", "*!");
            assignmentDescriptions[assignmentIndex] = descriptionEditText
                    .getText().toString().replace(",", "*!").replace("\n", "#!");

            if (categoryEnabled) {
                assignmentCategories[assignmentIndex] = category;
            } else
                assignmentCategories[assignmentIndex] = "";

            assignmentDates[assignmentIndex] = date;
            // The field uses a number input type, and the empty case was rejected above, so only
            // digits are expected here.
            maxPoints = Integer.parseInt(maxPointsEditText.getText().toString());
            assignmentPoints[assignmentIndex] = maxPoints;

            // A new assignment grows assignmentCount by one; its grades and comments are filled
            // into the new last column, assignmentCount - 1.
            if (firstAssignment) {
                assignmentClassrooms[assignmentIndex] = "";
                assignmentCount++;
                for (int i = 0; i < studentCount; i++) {
                    // Inactive students get "EXEMPT" regardless of attendance; this check runs
                    // first.
                    if (studentStatuses[i].equals("inactive")) {
                        grades[i][assignmentCount - 1] = "EXEMPT";
                    } else if (attendanceCheckBox.isChecked()) {
                        // Only when the attendance checkbox is ticked, students whose attendance
                        // entry is "UA" or "AE" get "ABSENT"; everyone else gets an empty grade.
                        if (attendance[i].equals("UA") || attendance[i].equals("AE")) {
                            grades[i][assignmentCount - 1] = "ABSENT";
                        } else {
                            grades[i][assignmentCount - 1] = "";
                        }
                    } else {
                        grades[i][assignmentCount - 1] = "";
                    }
                    assignmentComments[i][assignmentCount - 1] = "";
                }
            }
            // The current class must be written to the editor before the copy loop, because
            // loadAssignment overwrites every shared array.
            saveToPrefs(assignmentKey);

            if (firstAssignment) {
                // Walks the dialog positions, of which there are visibleClasses - 1; copyIndices
                // turns each checked position into a class index.
                for (int i = 0; i < visibleClasses - 1; i++) {
                    if (copyChecked[i]) {
                        // append the assignment to the selected class
                        int bAssignmentKey = 10000 * year + 100 * markingPeriod + copyIndices[i];
                        // The categoryEnabled field is replaced by the target class's setting,
                        // which decides below whether the category name is copied.
                        categoryEnabled = prefs.getBoolean("categoryEnabled" + bAssignmentKey, false);
                        loadAssignment(copyIndices[i]);
                        // The copy is appended after the target class's existing assignments, at
                        // index assignmentCount, reusing the form text encoded the same way as for
                        // the current class.
                        assignmentTitles[assignmentCount] = titleEditText.getText()
                                .toString().replace(",", "*!");
                        assignmentDescriptions[assignmentCount] = descriptionEditText
                                .getText().toString().replace(",", "*!")
                                .replace("\n", "#!");

                        if (categoryEnabled) {
                            assignmentCategories[assignmentCount] = category;
                        } else {
                            assignmentCategories[assignmentCount] = "";
                        }

                        assignmentDates[assignmentCount] = date;
                        assignmentPoints[assignmentCount] = maxPoints;
                        assignmentClassrooms[assignmentCount] = "";
                        // Copies get "EXEMPT" for inactive students and empty grades otherwise;
                        // attendance is not applied to other classes.
                        for (int j = 0; j < studentCount; j++) {
                            assignmentComments[j][assignmentCount] = "";
                            if (studentStatuses[j].equals("inactive")) {
                                grades[j][assignmentCount] = "EXEMPT";
                            } else {
                                grades[j][assignmentCount] = "";
                            }
                        }

                        // The count grows only after the new column is filled, so saveToPrefs
                        // writes it as the last column.
                        assignmentCount++;
                        saveToPrefs(bAssignmentKey);
                    }
                }
            }

            // All the putString calls above, for this class and every copy, are written in this
            // single synchronous commit.
            prefsEditor.commit();

            // Both branches return the title in its stored, comma-encoded form under aTitleString.
            // A new assignment also returns its index, which the main screen selects.
            if (firstAssignment) {
                // A new assignment also returns the "visAssignmentInt" extra with its index; both
                // branches finish with RESULT_OK.
                Intent intent = new Intent();
                String titleMinusCommas = titleEditText.getText().toString()
                        .replace(",", "*!");
                intent.putExtra("aTitleString", titleMinusCommas);
                intent.putExtra("visAssignmentInt", assignmentIndex);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {

                Intent intent = new Intent();
                String titleMinusCommas = titleEditText.getText().toString()
                        .replace(",", "*!");
                intent.putExtra("aTitleString", titleMinusCommas);
                setResult(Activity.RESULT_OK, intent);

                finish();
            }
        }
    }

    /**
     * Serialises the shared arrays into the key layout that the loaders read, with a leading " ,"
     * and a trailing " " around the comma-joined values; for titles "A" and "B" it stores " ,A,B,
     * ". It only fills the editor, so nothing is saved until commit is called.
     */
    public void saveToPrefs(int bAssignmentKey) {

        String aTitles = " ,";
        String aDescriptions = " ,";
        String dates = " ,";
        String maxPoints = " ,";
        String aCategories = " ,";
        String aClassrooms = " ,";

        for (int i = 0; i < assignmentCount; i++) {
            aTitles += assignmentTitles[i] + ",";
            aDescriptions += assignmentDescriptions[i] + ",";
            // Dates are written as whole milliseconds with no dot, so the loaders take the plain
            // Long branch when reading them back.
            dates += assignmentDates[i] + ",";
            maxPoints += assignmentPoints[i] + ",";
            aCategories += assignmentCategories[i] + ",";
            aClassrooms += assignmentClassrooms[i] + ",";
        }

        prefsEditor.putString("title" + bAssignmentKey, aTitles + " ");
        prefsEditor.putString("Adescription" + bAssignmentKey, aDescriptions + " ");
        prefsEditor.putString("Adate" + bAssignmentKey, dates + " ");
        prefsEditor.putString("mxp" + bAssignmentKey, maxPoints + " ");
        prefsEditor.putString("Acat" + bAssignmentKey, aCategories + " ");
        prefsEditor.putString("AclassroomId" + bAssignmentKey, aClassrooms + " ");

        // Every student row is written with exactly assignmentCount entries, which keeps the grade
        // and comment lists aligned with the assignment columns.
        for (int i = 0; i < studentCount; i++) {
            String gradeString = " ,";
            String commentString = " ,";
            for (int j = 0; j < assignmentCount; j++) {
                gradeString += grades[i][j] + ",";
                commentString += assignmentComments[i][j] + ",";
            }

            gradeString += " ";
            commentString += " ";

            // Uses the same key scheme as the loaders, prefix plus class key plus last name, first
            // name and id, so a student's row is found by their name and id.
            prefsEditor.putString("as" + bAssignmentKey
                    + studentLastNames[i] + studentFirstNames[i] + studentIds[i], gradeString);
            prefsEditor.putString("assignmentCom" + bAssignmentKey
                    + studentLastNames[i] + studentFirstNames[i] + studentIds[i],
                    commentString);
        }
    }

    /**
     * Asks before leaving; nothing is saved on this path, because saveToPrefs and commit run only
     * in saveAssignment.
     */
    public void showDiscardDialog() {
        // Create an AlertDialog.Builder and set a title and a click listener
        // for the positive button
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        // Not cancelable, so tapping outside cannot dismiss it; only the two buttons close it.
        builder.setTitle(getString(R.string.backWithoutSaving))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancels the dialog
                            }
                        })
                .setPositiveButton(getString(R.string.back),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                EditAssignment.this.finish();
                            }
                        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Lists the stored attendance dates, newest first, and loads the chosen date's attendance
     * codes into attendance[].
     */
    public void showAttendanceDateDialog() {
        // Load attendance dates and format it for the dialog
        if (attendanceDateCount == 0) {
            attendanceRow.setVisibility(View.GONE);
        } else {
            String[] dateOptions = new String[attendanceDateCount];
            String datesString = prefs.getString("date" + assignmentKey, " , ");
            String[] dates = datesString.split(",");

            int totalDateCount = dates.length;
            // len is the number of stored dates, the split length minus the two sentinels.
            int len = totalDateCount - 2;

            long[] datesAsLongs = new long[len];
            SimpleDateFormat dayDateFormat = new SimpleDateFormat(
                    "d MMMM, E", Locale.getDefault());

            // Stored dates are parsed as plain milliseconds here.
            for (int i = 0; i < len; i++) {
                if (dates.length > i) {
                    datesAsLongs[i] = Long.parseLong(dates[i + 1]);
                } else {
                    datesAsLongs[i] = 0;
                }
                // totalDateCount - 3 - i equals len - 1 - i, which reverses the order: with 3
                // dates, stored entry 0 is shown at position 2 and entry 2 at position 0.
                dateOptions[totalDateCount - 3 - i] = dayDateFormat
                        .format(new Date(datesAsLongs[i]));
            }
            // Copies into final locals so the anonymous listener can read them.
            final int finalLen = len;
            final String[] finalDateOptions = dateOptions;

            // Create an AlertDialog.Builder and set a title and a click listener
            // for the items
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);
            builder.setTitle(getString(R.string.selectDate));
            builder.setItems(dateOptions, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int indexClicked) {
                    // Load attendance data
                    for (int i = 0; i < studentCount; i++) {
                        String attendanceString = prefs.getString("attendance"
                                + assignmentKey + studentLastNames[i]
                                + studentFirstNames[i] + studentIds[i], " , ");
                        String[] attendanceArray = attendanceString.split(",");
                        if (attendanceArray.length >= attendanceDateCount + 2) {
                            // The inverse mapping of the display order: with len 3, clicking
                            // position 0 reads element 3, which is stored date 2 after the leading
                            // sentinel.
                            attendance[i] = attendanceArray[finalLen - indexClicked];
                        } else {
                            attendance[i] = "P";
                        }
                    }
                    attendanceDateButton.setText(finalDateOptions[indexClicked]);
                    // Choosing a date ticks the checkbox so that saveAssignment applies these
                    // attendance codes.
                    attendanceCheckBox.setChecked(true);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    // Dialog for selecting which classes to copy the assignment to
    public void showCopyClassesDialog() {
        // Fill in string array with the names of all other classes
        String[] copyClassesOptions = new String[visibleClasses - 1];
        // The options list has visibleClasses - 1 entries because the current period is skipped;
        // with 4 classes and period 1, the options are classes 0, 2 and 3 and copyIndices becomes
        // [0, 2, 3].
        int index = 0;
        for (int i = 0; i < visibleClasses; i++) {
            if (i != period) {
                copyClassesOptions[index] = classNames[i];
                copyIndices[index] = i;
                index++;
            }
        }

        // Create an AlertDialog.Builder and set a title and a click listener
        // for the positive button
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setTitle(getString(R.string.copyAssignmentToClasses));
        // Passing copyChecked shows earlier selections as already ticked, and the listener keeps
        // the array in step with each tap.
        builder.setMultiChoiceItems(copyClassesOptions, copyChecked,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int itemClicked,
                                        boolean isChecked) {
                        if (isChecked) {
                            copyChecked[itemClicked] = true;
                        } else
                            copyChecked[itemClicked] = false;
                    }
                });

        builder.setPositiveButton(getString(R.string.copy),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        int index = 0;
                        String headerCopyString = "";
                        // Joins the checked names with ", " to form the button label, for example
                        // "Period 1, Period 3".
                        for (int i = 0; i < visibleClasses; i++) {
                            if (copyChecked[i]) {
                                if (i == 0 || index == 0) {
                                    headerCopyString += copyClassesOptions[i];
                                } else {
                                    headerCopyString += ", " + copyClassesOptions[i];
                                }
                                index++;
                            }
                        }

                        // The label turns blue when at least one class is checked, and grey with
                        // the plain copy text when none is.
                        if (index > 0) {
                            copyClassesButton.setTextColor(ContextCompat.getColor(EditAssignment.this, R.color.app_blue));
                            copyClassesButton.setText(headerCopyString);
                        } else {
                            copyClassesButton.setTextColor(ContextCompat.getColor(EditAssignment.this, R.color.grey));
                            copyClassesButton.setText(getString(R.string.copy));
                        }
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancels the dialog
                    }
                });
        builder.show();

    }

    // Dialog showing a message with an OK button
    public void showMessageDialog(String title, String message) {
        // Create an AlertDialog.Builder and set a title and a click listener
        // for the positive button
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        // Used for the validation failures in saveAssignment; the OK button just closes the
        // dialog.
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancels the dialog
                    }
                });

        builder.show();
    }

    // Dialog for when categories list is empty
    public void showNoCategoriesDialog() {
        // Create an AlertDialog.Builder and set a title and a click listener
        // for the positive button
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        // Shown when the category button is tapped while categoryCount is 0.
        builder.setTitle(getString(R.string.cannotSaveTeacherAide));
        builder.setMessage(getString(R.string.noCategoryList));
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancels the dialog
                    }
                });
        builder.setNeutralButton(getString(R.string.editCategories),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the category editor for this same class; when the user returns,
                        // onStart reloads the categories so the popup can use the new list.
                        Intent categoriesNIntent = new Intent(
                                EditAssignment.this,
                                CategoriesAndWeightingNew.class);
                        categoriesNIntent.putExtra("currentYear", year);
                        categoriesNIntent.putExtra("currentMP", markingPeriod);
                        categoriesNIntent.putExtra("currentPeriod", period);
                        categoriesNIntent.putExtra("scale", scale);
                        categoriesNIntent.putExtra("deviceType", deviceType);
                        startActivity(categoriesNIntent);
                    }
                });

        builder.show();
    }

    @Override
    public void onBackPressed() {
        // The hardware Back button goes through the same confirmation as the toolbar Up button.
        showDiscardDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolves the theme's selectable background once; its resource id is reused as the touch
        // feedback on every clickable text row.
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        // Get SharedPreferences and SharedPreferences.Editor to enable data
        // loading and storing
        prefs = getSharedPreferences("UserDB", prefsMode);
        // This single editor is shared by saveToPrefs and saveAssignment, so all writes stay
        // pending until the one commit.
        prefsEditor = prefs.edit();

        calendar = Calendar.getInstance();

        // Receive data from the previous activity
        Bundle extras = getIntent().getExtras();

        // Receive data from the previous activity
        firstAssignment = extras.getBoolean("assignmentFirst");
        assignmentCount = extras.getInt("totalAssignments");
        studentCount = extras.getInt("studentNumber");
        year = extras.getInt("currentYear");
        markingPeriod = extras.getInt("currentMP");
        period = extras.getInt("currentPeriod");
        assignmentIndex = extras.getInt("currentAssignment");
        scale = extras.getFloat("scale");
        textSize = 14;
        deviceType = extras.getString("deviceType");

        // Defaults to 10 classes when the setting was never stored.
        visibleClasses = prefs.getInt("visibleClasses", 10);

        String separator;
        padding = (int) (5 * scale);
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale
                .getDefault());
        separator = symbols.getDecimalSeparator() + "";
        decimalSeparator = prefs.getString("dseparator", separator);

        // The key must be computed before the flags and loaders below, because they all append it
        // to their prefs keys.
        assignmentKey = 10000 * year + 100 * markingPeriod + period;
        categoryEnabled = prefs.getBoolean("categoryEnabled" + assignmentKey, false);
        weightingEnabled = prefs.getBoolean("weightingEnabled" + assignmentKey, false);
        standardEnabled = prefs.getBoolean("standardEnabled" + assignmentKey, false);
        loadClassNames();
        // loadAssignments relies on assignmentCount having already been read from the extras
        // above.
        loadAssignments();

        // If it's being edited, load title, category and max points data
        if (firstAssignment) {
            title = "";
            description = "";
            category = "";
            date = System.currentTimeMillis();
            if (standardEnabled) {
                maxPoints = 100;
            } else {
                maxPoints = 0;
            }
        } else {
            // When editing, the field values come from the extras rather than from the loaded
            // arrays.
            title = extras.getString("title");
            description = extras.getString("description");
            category = extras.getString("category");
            maxPoints = extras.getInt("maxPoints");
            date = extras.getLong("date");
        }

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;

        screenHeight = size.y;
        screenWidthDp = (int) (screenWidth / scale);
        ScrollView sv = new ScrollView(this);
        sv.setScrollbarFadingEnabled(false);
        int margin = (int) (5 * scale);
        LinearLayout verticalPane = new LinearLayout(this);
        verticalPane.setOrientation(LinearLayout.VERTICAL);
        verticalPane.setGravity(Gravity.CENTER_HORIZONTAL);
        // On screens wider than 450dp the content is held to a 400dp column; for example, at scale
        // 2 and 1200px wide (600dp), each side gets (1200 - 800) / 2 = 200px of padding.
        int horizontalPadding = ((int) (screenWidth - (400 * scale))) / 2;
        if (screenWidthDp > 450) {
            verticalPane.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        }

        LinearLayout baseLayout = new LinearLayout(this);
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        baseLayout.setGravity(Gravity.TOP);
        baseLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.app_background));

        // Set up the action bar
        Toolbar actionBarToolbar = new Toolbar(this);
        setSupportActionBar(actionBarToolbar);
        actionBarToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.app_background));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        if (!firstAssignment) {
            getSupportActionBar().setTitle(getString(R.string.editAssignment));
        } else {
            getSupportActionBar().setTitle(getString(R.string.addAssignment));
        }

        // Use dark status bar icons in day mode
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Light status bar icons are requested only in day mode, so they stay readable on the app
        // background colour.
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO) {
            getWindow().getDecorView().setSystemUiVisibility(
                    getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.app_background));

        baseLayout.addView(actionBarToolbar);
        baseLayout.addView(sv);

        // Create spaces in between graphic elements
        int EMPTY_SPACE = (int) (5 * scale);
        TextView emptySpace1 = new TextView(this);
        emptySpace1.setHeight(EMPTY_SPACE);
        emptySpace1.setText(" ");
        TextView emptySpace2 = new TextView(this);
        emptySpace2.setHeight(EMPTY_SPACE);
        emptySpace2.setText(" ");

        int maxLineLength;

        // Narrow screens use the full width minus 70dp; for example, at 1080px and scale 3
        // (360dp), rows are 1080 - 210 = 870px wide. Wider screens use a fixed 400dp.
        if (screenWidthDp < 450) {
            maxLineLength = (int) (screenWidth - (70 * scale) + 0.5f);
        } else {
            maxLineLength = (int) (400 * scale);
        }

        int padding3 = (int) (3 * scale);

        // Create Linear layout for the attendance date
        attendanceRow = new LinearLayout(this);
        attendanceRow.setOrientation(LinearLayout.HORIZONTAL);
        attendanceRow.setGravity(Gravity.CENTER);
        attendanceRow.setPadding(2 * padding3, 3 * padding3, 2 * padding3, 2 * padding3);
        ImageView attendanceIcon = new ImageView(this);
        attendanceIcon.setImageResource(R.drawable.attendance_icon2);
        attendanceIcon.setColorFilter(Color.rgb(120,120,120), PorterDuff.Mode.MULTIPLY);
        attendanceIcon.setPadding(margin, margin, 2 * margin, margin);

        attendanceCheckBox = new CheckBox(this);
        attendanceDateButton = new TextView(this);
        attendanceDateButton.setPadding(padding, padding, padding, padding);
        attendanceDateButton.setWidth(maxLineLength);
        attendanceDateButton.setTextColor(ContextCompat.getColor(this, R.color.app_blue));
        attendanceDateButton.setTextSize(textSize + 2);
        attendanceDateButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        attendanceDateButton.setBackgroundResource(outValue.resourceId);
        attendanceDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttendanceDateDialog();
            }
        });
        attendanceRow.addView(attendanceIcon);
        attendanceRow.addView(attendanceCheckBox);
        attendanceRow.addView(attendanceDateButton);

        // Create Linear layout for the assignment title
        LinearLayout titleRow = new LinearLayout(this);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER);
        titleRow.setPadding(2 * padding3, 3 * padding3, 2 * padding3, 2 * padding3);
        ImageView titleIcon = new ImageView(this);
        titleIcon.setImageResource(R.drawable.assignment_title_icon);
        titleIcon.setColorFilter(Color.rgb(120,120,120), PorterDuff.Mode.MULTIPLY);
        titleIcon.setPadding(margin, margin, 4 * margin, margin);

        titleEditText = new EditText(this);
        titleEditText.setHint(getString(R.string.tapToEnterAssignmentTitle));
        titleEditText.setTextSize(textSize + 2);
        titleEditText.setWidth(maxLineLength);
        titleEditText.setText(title);
        titleEditText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        titleEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        titleEditText.setSingleLine(true);
        titleRow.addView(titleIcon);
        titleRow.addView(titleEditText);

        // Create Linear layout for the assignment description field
        LinearLayout descriptionRow = new LinearLayout(this);
        descriptionRow.setOrientation(LinearLayout.HORIZONTAL);
        descriptionRow.setGravity(Gravity.CENTER);
        descriptionRow.setPadding(2 * padding3, 3 * padding3, 2 * padding3, 2 * padding3);
        ImageView descriptionIcon = new ImageView(this);
        descriptionIcon.setImageResource(R.drawable.description_icon);
        descriptionIcon.setColorFilter(Color.rgb(120,120,120), PorterDuff.Mode.MULTIPLY);
        descriptionIcon.setPadding(margin, margin, 4 * margin, margin);

        descriptionEditText = new EditText(this);
        descriptionEditText.setHint(getString(R.string.descriptionOptional));
        descriptionEditText.setTextSize(textSize + 2);
        descriptionEditText.setWidth(maxLineLength);
        descriptionEditText.setText(description);
        descriptionEditText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        descriptionEditText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        descriptionEditText.setSingleLine(false);
        descriptionEditText.setMaxLines(3);
        descriptionRow.addView(descriptionIcon);
        descriptionRow.addView(descriptionEditText);

        // Create Linear layout for the assignment date
        LinearLayout dateRow = new LinearLayout(this);
        dateRow.setOrientation(LinearLayout.HORIZONTAL);
        dateRow.setGravity(Gravity.CENTER);
        dateRow.setPadding(2 * padding3, 3 * padding3, 2 * padding3, 2 * padding3);
        ImageView dateIcon = new ImageView(this);
        dateIcon.setImageResource(R.drawable.date_icon);
        dateIcon.setColorFilter(Color.rgb(120,120,120), PorterDuff.Mode.MULTIPLY);
        dateIcon.setPadding(margin, margin, 4 * margin, margin);

        dateButton = new TextView(this);
        dateButton.setPadding(padding, padding, padding, padding);
        dateButton.setWidth(maxLineLength);
        dateButton.setTextColor(ContextCompat.getColor(this, R.color.app_blue));
        dateButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        dateButton.setTextSize(textSize + 2);
        dateButton.setBackgroundResource(outValue.resourceId);
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeds the shared calendar with the current assignment date so that the picker
                // opens on that day.
                calendar.setTimeInMillis(date);
                showDatePicker();
            }
        });
        dateRow.addView(dateIcon);
        dateRow.addView(dateButton);

        // Load date and attendance date information
        if (firstAssignment) {
            updateDateLabel();
            String datesString = prefs.getString("date" + assignmentKey, " , ");
            String[] dates = datesString.split(",");
            attendanceDateCount = dates.length - 2;
            attendanceDateIndex = dates.length - 3;
            if (attendanceDateCount >= 0) {
                showAttendanceDate();
            } else {
                attendanceRow.setVisibility(View.GONE);
            }
            // Focuses the title field and asks for the soft keyboard so that typing can start
            // straight away.
            titleEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(titleEditText,
                    InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Builds the same "month day, weekday" label as updateDateLabel, from the three
            // strings returned by SeatingChartRenderer; the attendance row is hidden while
            // editing.
            SeatingChartRenderer pvA = new SeatingChartRenderer();
            String mm = pvA.getMonthName(this, date);
            String dd = pvA.getDayOfMonth(this, date);
            String dy = pvA.getDayOfWeekName(this, date);
            dateButton.setText(mm + " " + dd + ", " + dy);
            attendanceRow.setVisibility(View.GONE);
        }

        // Create Linear layout for the assignment category
        LinearLayout categoryRow = new LinearLayout(this);
        categoryRow.setOrientation(LinearLayout.HORIZONTAL);
        categoryRow.setGravity(Gravity.CENTER);
        categoryRow.setPadding(2 * padding3, 3 * padding3, 2 * padding3, 2 * padding3);
        ImageView categoryIcon = new ImageView(this);
        categoryIcon.setImageResource(R.drawable.category_icon);
        categoryIcon.setColorFilter(Color.rgb(120,120,120), PorterDuff.Mode.MULTIPLY);
        categoryIcon.setPadding(margin, margin, 4 * margin, margin);

        categoryButton = new TextView(this);
        categoryButton.setPadding(padding3, 0, 0, 0);
        categoryButton.setBackgroundResource(outValue.resourceId);
        // An empty category shows the tap-to-select prompt instead of a name.
        if (category.equals("")) {
            categoryButton.setText(getString(R.string.tapToSelectACategory));

        } else {
            categoryButton.setText(category);
        }

        categoryButton.setWidth(maxLineLength);
        categoryButton.setPadding(padding, padding, padding, padding);
        categoryButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        categoryButton.setTextSize(textSize + 2);
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no categories loaded, the tap offers the editor dialog instead of an empty
                // popup.
                if (categoryCount > 0) {
                    showCategoryMenu(categoryButton);
                } else {
                    showNoCategoriesDialog();
                }
            }
        });
        categoryRow.addView(categoryIcon);
        categoryRow.addView(categoryButton);

        // Create Linear layout for the assignment maxPoints
        LinearLayout maxPointsRow = new LinearLayout(this);
        maxPointsRow.setOrientation(LinearLayout.HORIZONTAL);
        maxPointsRow.setGravity(Gravity.CENTER);
        maxPointsRow.setPadding(2 * padding3, 3 * padding3, 2 * padding3, 2 * padding3);

        ImageView maxPointsIcon = new ImageView(this);
        maxPointsIcon.setImageResource(R.drawable.max_points_icon);
        maxPointsIcon.setColorFilter(Color.rgb(120,120,120), PorterDuff.Mode.MULTIPLY);
        maxPointsIcon.setPadding(margin, margin, 4 * margin, margin);

        maxPointsEditText = new EditText(this);
        maxPointsEditText.setHint(getString(R.string.tapToEnterMaxPoints));
        maxPointsEditText.setTextSize(textSize + 2);
        maxPointsEditText.setWidth(maxLineLength);
        maxPointsEditText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        maxPointsEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        maxPointsEditText.setSingleLine(true);

        // Max points are fixed while standards are enabled
        if (firstAssignment) {
            if (standardEnabled) {
                maxPointsEditText.setText("" + maxPoints);
                maxPointsEditText.setEnabled(false);
            } else {
                maxPointsEditText.setText("");
            }
        } else {
            maxPointsEditText.setText("" + maxPoints);
            if (standardEnabled) {
                maxPointsEditText.setEnabled(false);
            }
        }

        maxPointsRow.addView(maxPointsIcon);
        maxPointsRow.addView(maxPointsEditText);

        // Create Linear layout for the Copy To buttons
        LinearLayout copyToRow = new LinearLayout(this);
        copyToRow.setOrientation(LinearLayout.HORIZONTAL);
        copyToRow.setGravity(Gravity.CENTER);
        copyToRow.setPadding(2 * padding3, 3 * padding3, 2 * padding3, 2 * padding3);
        ImageView copyToIcon = new ImageView(this);
        copyToIcon.setImageResource(R.drawable.copy_to_icon);
        copyToIcon.setColorFilter(Color.rgb(120,120,120), PorterDuff.Mode.MULTIPLY);
        copyToIcon.setPadding(margin, margin, 4 * margin, margin);
        TextView copyToLabel = new TextView(this);
        copyToLabel.setText(getString(R.string.copyToColon));
        copyToLabel.setTextSize(textSize + 2);
        copyToLabel.setWidth(maxLineLength);
        copyToLabel.setTextColor(ContextCompat.getColor(this, R.color.grey_dark));
        copyToRow.addView(copyToIcon);
        copyToRow.addView(copyToLabel);

        LinearLayout copyClassesRow = new LinearLayout(this);
        copyClassesRow.setOrientation(LinearLayout.VERTICAL);
        copyClassesRow.setPadding(12 * padding, padding * 2, padding, padding * 2);

        // Starts red to mark that no copy target has been chosen yet; the dialog later sets it to
        // blue or grey.
        copyClassesButton = new TextView(this);
        copyClassesButton.setText(getString(R.string.copy));
        copyClassesButton.setTextColor(ContextCompat.getColor(this, R.color.red));
        copyClassesButton.setPadding(padding, padding * 2, padding, padding * 2);
        copyClassesButton.setTextSize(18);
        copyClassesButton.setBackgroundResource(outValue.resourceId);
        copyClassesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCopyClassesDialog();
            }
        });
        copyClassesRow.addView(copyClassesButton);

        verticalPane.addView(titleRow);
        verticalPane.addView(descriptionRow);
        verticalPane.addView(dateRow);
        // The category row appears only when categories are enabled; the attendance and copy rows
        // appear only for a new assignment.
        if (categoryEnabled) {
            verticalPane.addView(categoryRow);
        }
        verticalPane.addView(maxPointsRow);
        if (firstAssignment) {
            verticalPane.addView(attendanceRow);
            verticalPane.addView(copyToRow);
            verticalPane.addView(copyClassesRow);
        }

        sv.addView(verticalPane);
        // Must run after categoryButton exists, because it sets that button's colour.
        updateCategoryColor();
        setContentView(baseLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_done_with_help, menu);
        MenuItem doneItem = menu.findItem(R.id.doneMenuItem);
        // For a new assignment the done action is relabelled with the add string.
        if (firstAssignment) {
            doneItem.setTitle(getString(R.string.add));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.doneMenuItem:
                saveAssignment();
                break;

            case R.id.helpMenuItem:
                // The help item toggles the overlay: the first tap builds and shows it, and the
                // next tap hides it.
                if (!(helpShown)) {
                    showHelp();
                } else {
                    helpOverlay.setVisibility(View.GONE);
                    helpShown = false;
                }
                break;

            case android.R.id.home:
                showDiscardDialog();
                break;
        }
        // Each handled case still falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);

        // The views already exist here because onCreate ran first; form text, date and attendance
        // choices are put back from the saved bundle.
        if (savedInstanceState != null) {
            titleEditText.setText(savedInstanceState.getString("titleETText"));
            descriptionEditText.setText(savedInstanceState
                    .getString("descriptionETText"));
            date = savedInstanceState.getLong("date");
            dateButton.setText(savedInstanceState
                    .getString("dateButtonText"));
            categoryButton.setText(savedInstanceState
                    .getString("categoryButtonText"));
            category = savedInstanceState.getString("categoryString");
            maxPointsEditText.setText(savedInstanceState
                    .getString("maxPointsETText"));
            attendanceCheckBox.setChecked(savedInstanceState
                    .getBoolean("attendanceDateChecked"));
            attendanceDateIndex = savedInstanceState.getInt("attendanceDateInt");
            attendanceDateButton.setText(savedInstanceState
                    .getString("attendanceDateButtonText"));

            // Copy selections and their label are restored only for a new assignment, matching
            // what onSaveInstanceState stores.
            if (firstAssignment) {
                for (int i = 0; i < maxClasses; i++) {
                    copyChecked[i] = savedInstanceState
                            .getBoolean("copyBoolean" + i);
                    copyIndices[i] = savedInstanceState.getInt("copyInt" + i);
                }

                copyClassesButton.setText(savedInstanceState
                        .getString("copyClassesString"));

                // The colour is inferred from the label: the plain copy text means red, and
                // anything else means blue.
                if (savedInstanceState.getString("copyClassesString").equals(
                        getString(R.string.copy))) {
                    copyClassesButton.setTextColor(ContextCompat.getColor(this, R.color.red));
                } else {
                    copyClassesButton.setTextColor(ContextCompat.getColor(this, R.color.app_blue));
                }
            }
        }
        // Reapplies the red or blue state to match the restored category.
        updateCategoryColor();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);

        // Each key here is read back under the same name in onRestoreInstanceState.
        savedInstanceState.putString("titleETText", titleEditText.getText()
                .toString());
        savedInstanceState.putString("descriptionETText", descriptionEditText
                .getText().toString());
        savedInstanceState.putString("dateButtonText", dateButton.getText()
                .toString());
        savedInstanceState.putLong("date", date);
        savedInstanceState.putString("categoryButtonText", categoryButton
                .getText().toString());
        savedInstanceState.putString("categoryString", category);
        savedInstanceState.putString("maxPointsETText", maxPointsEditText
                .getText().toString());
        savedInstanceState.putBoolean("attendanceDateChecked",
                attendanceCheckBox.isChecked());
        savedInstanceState.putInt("attendanceDateInt", attendanceDateIndex);
        savedInstanceState.putString("attendanceDateButtonText",
                attendanceDateButton.getText().toString());

        // Store the strings containing the list of classes to copy assignment to
        if (firstAssignment) {
            // All maxClasses slots of copyChecked and copyIndices are saved, not just the visible
            // ones.
            savedInstanceState.putString("copyClassesString", copyClassesButton
                    .getText().toString());

            for (int i = 0; i < maxClasses; i++) {
                savedInstanceState.putBoolean("copyBoolean" + i, copyChecked[i]);
                savedInstanceState.putInt("copyInt" + i, copyIndices[i]);

            }
        }
    }

    @Override
    public void onStart() {
        // Runs on first display and again whenever the screen returns to view, such as after the
        // category editor, so the category list stays current.
        super.onStart();
        // Loads the category list from the shared preferences
        if (categoryEnabled) {
            loadCategories();
        }
    }

    /**
     * Builds a popup with one item per category, using the category's index as the item id.
     */
    public void showCategoryMenu(View anchor) {
        // Create a PopupMenu, giving it the clicked view for an anchor
        PopupMenu popup = new PopupMenu(this, anchor);

        // Add one item per category to the PopupMenu's Menu
        for (int i = 0; i < categoryCount; i++) {
            popup.getMenu().add(0, i, 0, categories[i]);
        }

        // Set a listener so we are notified if a menu item is clicked
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // respond to menu item click
                categoryButton.setText(categories[menuItem.getItemId()]);
                // The item id is the index into categories, so the chosen name is looked up
                // directly.
                category = categories[menuItem.getItemId()];
                updateCategoryColor();
                return true;
            }
        });

        // Finally show the PopupMenu
        popup.show();
    }

    public void showDatePicker() {
        // Opens the date picker on the shared calendar; the chosen day replaces date and the
        // label.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        datePickerFragment = DatePickerFragment.newInstance(this, new DateSetListener() {
            // Lets only the first callback from this picker take effect, so a repeated onDateSet
            // cannot change the date twice.
            public boolean dateSet = false;

            @Override
            public void onDateSet(int year, int month, int day) {
                if (!dateSet) {
                    Calendar c = Calendar.getInstance();
                    // Keeps the current time of day, so only the calendar day changes.
                    int hour = c.get(Calendar.HOUR_OF_DAY);
                    int minute = c.get(Calendar.MINUTE);
                    int second = c.get(Calendar.SECOND);
                    Calendar calendar = Calendar.getInstance();
                    // Calendar.set counts months from 0, so the month value is used exactly as the
                    // picker passes it.
                    calendar.set(year, month, day, hour, minute, second);
                    date = calendar.getTimeInMillis();
                    updateDateLabel();
                    dateSet = true;
                }
            }
        }, calendar);
        datePickerFragment.show(ft, "DateDialogForEditAssignment");
    }

    /**
     * Lays a full-screen dimmed overlay with the help text over the form; tapping the overlay or
     * the help item hides it again.
     */
    public void showHelp() {

        // Change boolean value so that when the helpOverlay object is tapped,
        // it knows to disappear
        helpShown = true;

        // Create the helpOverlay object so that it occupies the whole screen
        LinearLayout.LayoutParams lpHelpButton = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        helpOverlay = new LinearLayout(this);
        helpOverlay.setOrientation(LinearLayout.VERTICAL);
        helpOverlay.setBackgroundColor(getResources().getColor(
                R.color.help_overlay_dimness));
        helpOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpOverlay.setVisibility(View.GONE);
                helpShown = false;
            }
        });

        // Dynamically create and style the TextView
        int margin = (int) (10 * scale);
        TextView help = new TextView(this);
        String str = getString(R.string.assignmentHelpExplanation);
        help.setText(str);
        help.setTextColor(Color.WHITE);

        // Width below height is treated as portrait. On larger devices, text is pushed right by
        // 20% of the width; for example, at 1600px and scale 2 the left padding is 320 + 80 =
        // 400px.
        if (screenWidth < screenHeight) {

            if (deviceType.equals("phone") || deviceType.equals("stablet")) {

                help.setTextSize(14);
                help.setPadding(margin, margin, margin, margin);
            } else {

                help.setTextSize(16);
                help.setPadding((int) (0.2 * screenWidth) + 4 * margin, margin,
                        margin, margin);
            }
        } else {
            if (deviceType.equals("phone") || deviceType.equals("stablet")) {

                help.setTextSize(14);
                help.setPadding((int) (0.2 * screenWidth) + margin, 2 * margin,
                        margin, margin);
            } else {
                help.setTextSize(16);
                help.setPadding((int) (0.2 * screenWidth) + margin, 3 * margin,
                        margin, margin);
            }
        }
        helpOverlay.addView(help);
        // addContentView adds the overlay on top of the existing layout rather than replacing it.
        addContentView(helpOverlay, lpHelpButton);
    }

    public void updateCategoryColor() {

        // Colour is changed only when categories are enabled: red while none is chosen, blue once
        // one is.
        if (categoryEnabled) {
            if (category.equals("")) {
                categoryButton.setTextColor(ContextCompat.getColor(this, R.color.red));

            } else {
                categoryButton.setTextColor(ContextCompat.getColor(this, R.color.app_blue));
            }
        }
    }

    public void updateDateLabel() {

        // Formats the label as "month day, weekday" from the three strings returned by
        // SeatingChartRenderer for the current date.
        SeatingChartRenderer pvA = new SeatingChartRenderer();
        String mm = pvA.getMonthName(this, date);
        String dd = pvA.getDayOfMonth(this, date);
        String dy = pvA.getDayOfWeekName(this, date);
        dateButton.setText(mm + " " + dd + ", " + dy);
    }

    /**
     * Listener type accepted by DatePickerFragment.newInstance; showDatePicker implements it with
     * an anonymous class.
     */
    public interface DateSetListener extends DatePickerFragment.DateSetListener {
        void onDateSet(int year, int month, int day);
    }
}
