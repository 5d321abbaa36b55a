package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import grading.GradeCalculator;
import com.google.android.material.button.MaterialButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import java.text.Collator;
import java.util.Locale;
import java.util.Random;

public class TeacherAidePro extends base.BaseActivity implements TextToSpeech.OnInitListener {
    public static int currentTab;
    public boolean attendanceMode;
    public float scale;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public int baseRowHeight;
    public TextToSpeech textToSpeech;
    public TextView percentLabel;
    public TextView fabLabel;
    public LinearLayout rowContainer;
    public LinearLayout columnPanel;
    public LinearLayout assignmentLayout;
    public boolean compactMode2;
    public String selectedClass;
    public boolean needsRefresh;
    public boolean hasBackup;
    public boolean autoAdvance;
    public ImageView photoView;
    public GoogleAccountCredential credential;
    public MaterialButton actionButton;
    public LinearLayout pagerLayout;
    public int classId;
    public LinearLayout footerLayout;
    public String courseId;
    public int screenWidth;
    public LinearLayout bottomLayout;
    public int screenHeight;
    public NestedScrollView scrollView;
    public int displayWidth;
    public LinearLayout headerLayout;
    public int displayHeight;
    public LinearLayout studentLayout;
    public double gradeAverage;
    public LinearLayout gridLayout;
    public boolean isDirty = false;
    public int studentCount;
    public int columnCount2;
    public int assignmentCount2;
    public int dateIndex;
    public int assignmentIndex;
    public boolean editMode;
    public int currentYear;
    public String[] attendanceSymbols;
    public String[] attendanceTexts;
    public int[] attendanceColors;
    public boolean[] selectedFlags;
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
    public String[] statuses;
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
    /**
     * sortKeys is separate from sortOrder, which maps a display position to a storage column
     * index.
     */
    public int[] sortKeys;
    /**
     * attendanceCodes2 is indexed [student][date column], in step with dateMillis and
     * attendanceComments.
     */
    public String[][] attendanceCodes2;
    public String[][] attendanceComments;
    public long[] dateMillis;
    public String[] assignmentNotes;
    public String[] assignmentTitles2;
    public String[] descriptions2;
    public long[] dates;
    /**
     * assignmentScores is indexed [student][storage column], in step with dates, maxPoints and
     * assignmentComments.
     */
    public String[][] assignmentScores;
    public String[][] assignmentComments;
    public String[] categories;
    public int[] maxPoints;
    public String[] classroomIds;
    public TextView[] bottomLabels;
    public LinearLayout[] cellContainers;
    public TextView[] assignmentHeaderViews;
    public LinearLayout[][] cellGroups;
    public TextView[][] scoreViews;
    public LinearLayout[][] cellBottoms;
    public TextView[][] commentViews;
    public int cellWidth;
    public boolean isLocked;
    /**
     * sortOrder is rebuilt by sortDatesByTimestamp whenever assignment columns change, and is read
     * in populateGrid.
     */
    public int[] sortOrder;

    // region remove assignment

    /**
     * Remove an assignment and all its data, shifting subsequent columns left.
     */
    public void removeAssignment(int columnIndex) {
        // Shift titles, descs, dates, categories, maxPoints, classroomIds
        for (int i = columnIndex; i < assignmentCount2 - 1; i++) {
            assignmentTitles2[i] = assignmentTitles2[i + 1];
            descriptions2[i]     = descriptions2[i + 1];
            dates[i]             = dates[i + 1];
            categories[i]        = categories[i + 1];
            maxPoints[i]         = maxPoints[i + 1];
            classroomIds[i]      = classroomIds[i + 1];

            for (int s = 0; s < studentCount; s++) {
                assignmentScores[s][i]   = assignmentScores[s][i + 1];
                assignmentComments[s][i] = assignmentComments[s][i + 1];
            }
        }

        if (assignmentIndex == assignmentCount2 - 1) {
            assignmentIndex--;
        }
        assignmentCount2--;

        // Persist the change.
        saveAssignments();
        prefsEditor.commit();
        // Storage indices have shifted, so sortOrder must be rebuilt before the grid is redrawn
        // through it.
        sortDatesByTimestamp();
        refreshLayout(false);
    }

    // region load assignment scores

    /**
     * Load per-student scores and comments for all assignments.
     */
    public void loadAssignmentScores() {
        for (int student = 0; student < studentCount; student++) {
            // Stored lists are comma-separated with a " " sentinel token at each end, so n values
            // split into n + 2 tokens and value k sits at index k + 1. The default " , " splits
            // into two sentinels and yields no values.
            String[] scoreTokens = prefs.getString("as" + classId + firstNames[student] + lastNames[student] + studentIds[student], " , ").split(",");
            String[] noteTokens  = prefs.getString("assignmentCom" + classId + firstNames[student] + lastNames[student] + studentIds[student], " , ").split(",");

            for (int col = 0; col < assignmentCount2; col++) {
                // The "> col + 2" test keeps the read inside the live values and off the trailing
                // sentinel. A missing entry becomes "".
                if (noteTokens.length > col + 2) {
                    assignmentComments[student][col] = noteTokens[col + 1];
                } else {
                    assignmentComments[student][col] = "";
                }

                if (scoreTokens.length > col + 2) {
                    assignmentScores[student][col] = scoreTokens[col + 1];
                } else {
                    assignmentScores[student][col] = "";
                }
            }
        }
    }

    // region pick random student

    /**
     * Randomly pick an active student who hasn't been called yet and announce them.
     */
    public void pickRandomStudent2() {
        String[][] candidates = new String[studentCount][5];
        int count      = 0;
        int allCount   = 0;

        // Collect students eligible for random pick
        for (int i = 0; i < studentCount; i++) {
            if (!availability[i].equals("called") && statuses[i].equals("active")) {
                if (columnCount2 > 0) {
                    // Only the newest attendance column is checked here, not dateIndex. A "UA" or
                    // "AE" code there excludes the student.
                    if (!attendanceCodes2[i][columnCount2 - 1].equals("UA")
                            && !attendanceCodes2[i][columnCount2 - 1].equals("AE")) {
                        candidates[count][0] = firstNames[i];
                        candidates[count][1] = lastNames[i];
                        candidates[count][2] = studentIds[i];
                        candidates[count][3] = descriptions[i];
                        candidates[count][4] = languageCodes[i];
                        count++;
                    }
                } else {
                    candidates[count][0] = firstNames[i];
                    candidates[count][1] = lastNames[i];
                    candidates[count][2] = studentIds[i];
                    candidates[count][3] = descriptions[i];
                    candidates[count][4] = languageCodes[i];
                    count++;
                }
            }
        }

        // This branch runs when every eligible student has been called. It marks everyone
        // available again and counts who the next pass can pick.
        if (count == 0) {
            // Reset all students to available and recount
            for (int i = 0; i < studentCount; i++) {
                availability[i] = "available";
                saveYearRow(i);
                // This count is stricter than the collection loop above, because it also rejects
                // an empty code. Any student it counts is therefore accepted by the recursive
                // call, so that call picks someone and does not recurse again.
                if ((columnCount2 <= 0 && statuses[i].equals("active"))
                        || (columnCount2 > 0
                        && !attendanceCodes2[i][columnCount2 - 1].equals("")
                        && !attendanceCodes2[i][columnCount2 - 1].equals("UA")
                        && !attendanceCodes2[i][columnCount2 - 1].equals("AE")
                        && statuses[i].equals("active"))) {
                    allCount++;
                }
            }

            if (allCount > 0) {
                pickRandomStudent2();
            } else {
                toast(getString(R.string.lets_reset));
            }
        } else {
            Random random   = new Random();
            int selected    = random.nextInt(count);
            String firstName = candidates[selected][0];
            String lastName  = candidates[selected][1];
            String studentId = candidates[selected][2];
            prefsEditor.commit();

            // Determine what to speak (description or first name)
            String spokenName;
            if (candidates[selected][3].equals("")) {
                spokenName = firstName;
            } else {
                spokenName = candidates[selected][3];
            }

            // Speak the name if speech is enabled
            if (needsRefresh && textToSpeech != null) {
                if (candidates[selected][4].equals("0")) {
                    textToSpeech.setLanguage(Locale.getDefault());
                } else {
                    Locale spanish = new Locale("es", "MX");
                    // A negative result means the es-MX voice is missing or unsupported. Zero or
                    // above means it can be used.
                    if (textToSpeech.isLanguageAvailable(spanish) >= 0) {
                        textToSpeech.setLanguage(spanish);
                    } else {
                        textToSpeech.setLanguage(Locale.getDefault());
                        toast("Spanish voice not available.");
                    }
                }

                // When hasBackup is false, the last name is spoken too.
                if (!hasBackup) {
                    textToSpeech.speak(spokenName + " " + lastName, TextToSpeech.QUEUE_ADD, null);
                } else {
                    textToSpeech.speak(spokenName, TextToSpeech.QUEUE_ADD, null);
                }
            }

            // Mark student as called
            for (int i = 0; i < studentCount; i++) {
                // Rows are matched by first name, last name and id together. Every row sharing all
                // three is marked as called.
                if (candidates[selected][0].equals(firstNames[i])
                        && candidates[selected][1].equals(lastNames[i])
                        && candidates[selected][2].equals(studentIds[i])) {
                    availability[i] = "called";
                    saveYearRow(i);
                }
            }

            if (autoAdvance) {
                updateRowBackgrounds();
            }

            showStudentPhotoDialog(firstName, lastName, studentId);
        }
    }

    // region remove date

    /**
     * Remove a date (column) and all related attendance/comment data.
     */
    public void removeDate(int columnIndex) {
        // This reads index col + 1 up to columnCount2, one past the last live column. The arrays
        // therefore need a spare slot beyond it.
        for (int col = columnIndex; col < columnCount2; col++) {
            dateMillis[col]       = dateMillis[col + 1];
            assignmentNotes[col] = assignmentNotes[col + 1];

            for (int s = 0; s < studentCount; s++) {
                attendanceCodes2[s][col]    = attendanceCodes2[s][col + 1];
                attendanceComments[s][col] = attendanceComments[s][col + 1];
            }
        }

        // If the selection was on the removed last column, it steps back to the new last one. With
        // a single column left, it steps back to -1.
        if (dateIndex == columnCount2 - 1) {
            dateIndex--;
        }
        columnCount2--;

        saveAttendance();
        saveNotes();
        prefsEditor.commit();
        refreshLayout(false);
    }

    // region load attendance

    /**
     * Load attendance codes and comments for all students.
     */
    public void loadAttendance() {
        for (int student = 0; student < studentCount; student++) {
            String[] statusTokens  = prefs.getString("attendance"   + classId + firstNames[student] + lastNames[student] + studentIds[student], " , ").split(",");
            String[] commentTokens = prefs.getString("attendanceCom" + classId + firstNames[student] + lastNames[student] + studentIds[student], " , ").split(",");

            for (int col = 0; col < columnCount2; col++) {
                if (commentTokens.length > col + 2) {
                    attendanceComments[student][col] = commentTokens[col + 1];
                } else {
                    attendanceComments[student][col] = "";
                }

                if (statusTokens.length > col + 2) {
                    attendanceCodes2[student][col] = statusTokens[col + 1];
                } else {
                    // A missing attendance code defaults to "E". A missing comment defaults to "".
                    attendanceCodes2[student][col] = "E";
                }
            }
        }
    }

    // region sort dates by timestamp

    /**
     * Build the display order of assignment columns by their date, oldest first.
     */
    public void sortDatesByTimestamp() {
        // This sorts indices only, and the data stays in place. sortOrder[display position] gives
        // the storage index. The strict ">" keeps columns with equal dates in storage order.
        boolean sorted = false;
        // Initialize index array
        for (int i = 0; i < assignmentCount2; i++) {
            sortOrder[i] = i;
        }

        do {
            sorted = false;
            for (int i = 0; i < assignmentCount2 - 1; i++) {
                long datePrev = dates[sortOrder[i]];
                long dateNext = dates[sortOrder[i + 1]];
                if (datePrev > dateNext) {
                    int temp        = sortOrder[i + 1];
                    sortOrder[i + 1] = sortOrder[i];
                    sortOrder[i]     = temp;
                    sorted           = true;
                }
            }
        } while (sorted);
    }

    // region confirm delete

    /**
     * Ask before deleting a date column.
     */
    public void confirmDelete(final int columnIndex, String dateLabel) {
        // columnIndex is final so the click listener can capture it. Cancel does nothing beyond
        // dismissing the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete) + " " + dateLabel + "?")
                .setCancelable(true)
                .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        removeDate(columnIndex);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });
        builder.create().show();
    }

    // region load dates

    /**
     * Load date columns (timestamps and class notes).
     */
    public void loadDates() {
        String dateString  = prefs.getString("date"      + classId, " , ");
        String notesString = prefs.getString("classNotes" + classId, " , ");
        String[] dateTokens = dateString.split(",");
        String[] noteTokens = notesString.split(",");

        // The two sentinel tokens are not columns. For example, " ,100,200, " splits into 4
        // tokens, which gives 2 columns.
        columnCount2 = dateTokens.length - 2;

        if (dateIndex >= columnCount2 || dateIndex == -1) {
            // This is tokens.length - 3, which equals columnCount2 - 1, so an out-of-range or -1
            // index moves to the last column. With no stored dates, it becomes -1.
            dateIndex = dateTokens.length - 3;
        }

        // Parse timestamps
        for (int col = 0; col < columnCount2; col++) {
            if (dateTokens.length > col + 2) {
                if (dateTokens[col + 1].contains(".")) {
                    // Decimal values are in seconds
                    dateMillis[col] = (long) (Double.parseDouble(dateTokens[col + 1]) * 1000.0);
                } else {
                    dateMillis[col] = Long.parseLong(dateTokens[col + 1]);
                }
            } else {
                dateMillis[col] = 0L;
            }
        }

        // Clear notes array
        for (int col = 0; col < 200; col++) {
            assignmentNotes[col] = "";
        }

        for (int col = 0; col < noteTokens.length - 2; col++) {
            assignmentNotes[col] = noteTokens[col + 1];
        }
    }

    // region sort dates and data

    /**
     * Sort all columns (attendance + dates) by their timestamps.
     */
    public void sortDatesAndData() {
        // Unlike sortDatesByTimestamp, this physically moves the data, so every parallel column
        // array must be swapped together.
        boolean sorted = false;

        do {
            sorted = false;
            for (int col = 0; col < columnCount2 - 1; col++) {
                long datePrev = dateMillis[col];
                long dateNext = dateMillis[col + 1];
                if (datePrev > dateNext) {
                    // Adjust index pointers
                    if (dateIndex == col) {
                        dateIndex++;
                    } else if (dateIndex == col + 1) {
                        dateIndex--;
                    }

                    // Swap dates and notes
                    dateMillis[col + 1] = dateMillis[col];
                    dateMillis[col]     = dateNext;

                    String tempNote          = assignmentNotes[col + 1];
                    assignmentNotes[col + 1] = assignmentNotes[col];
                    assignmentNotes[col]     = tempNote;

                    // Swap attendance data for every student
                    for (int s = 0; s < studentCount; s++) {
                        String tempStatus                   = attendanceCodes2[s][col + 1];
                        attendanceCodes2[s][col + 1]       = attendanceCodes2[s][col];
                        attendanceCodes2[s][col]          = tempStatus;

                        String tempComment                    = attendanceComments[s][col + 1];
                        attendanceComments[s][col + 1]      = attendanceComments[s][col];
                        attendanceComments[s][col]         = tempComment;
                    }

                    sorted = true;
                }
            }
        } while (sorted);

        // Everything is written back only once the order is final.
        saveAttendance();
        saveNotes();
        prefsEditor.commit();
    }

    // region refresh view

    /**
     * Refresh the entire UI based on current mode (attendance vs grades)
     * and compact/full layout.
     */
    public void refreshView() {
        if (attendanceMode) {
            updateCountLabels();
            if (compactMode2) {
                refreshHeaderViews();
                refreshGridCells();
            } else {
                updateArrows();
                updateClassInfo();
                refreshAssignmentCells();
            }
        } else {
            // Scores are computed before either grade layout is drawn from them.
            computeScores();
            updateSummaries();
            if (compactMode2) {
                updateAssignmentViews();
                populateGrid();
            } else {
                updateArrows();
                refreshSelectedView();
                refreshScoreColumn();
            }
        }
    }

    // region load students

    /**
     * Load student names/details from SharedPreferences and populate arrays.
     */
    public void loadStudents() {
        String studentNames = prefs.getString("classStudentNames" + classId, " , ");
        String[] nameTokens = studentNames.split(",");
        // Each student takes four tokens: first name, last name, id and status. For example, 10
        // tokens minus 2 sentinels gives 8 tokens, which is 2 students.
        studentCount = (nameTokens.length - 2) / 4;

        for (int i = 0; i < studentCount; i++) {
            // Student i's status is token i * 4 + 4, the fourth of its group after the leading
            // sentinel.
            statuses[i] = nameTokens[i * 4 + 4];

            // Per-student records are keyed by year plus first name, last name and id. Renaming a
            // student or changing an id therefore leaves the old record under the old key.
            String studentRecord = prefs.getString(
                    "year" + currentYear + nameTokens[i * 4 + 1] + nameTokens[i * 4 + 2] + nameTokens[i * 4 + 3],
                    " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ");
            String[] fields = studentRecord.split(",");

            // Fields 1 to 26 are read without a length check, so a stored record must split into
            // at least 27 tokens or these lines throw.
            firstNames[i]  = fields[1];
            lastNames[i]   = fields[2];
            studentIds[i]  = fields[3];
            descriptions[i] = fields[4];
            languageCodes[i] = fields[5];
            genders[i] = fields[6];
            categoryNames[i] = fields[7];
            studentIds2[i] = fields[8];
            parentEmails[i]  = fields[9];
            classTitles[i] = fields[10];
            availability[i] = fields[11];
            iepFlags[i]  = fields[12];
            assignmentDates2[i] = fields[13];
            commentNames[i]  = fields[14];
            assignmentTypes[i] = fields[15];
            assignmentDates[i]  = fields[16];
            addresses[i] = fields[17];
            endDates[i]    = fields[18];
            extraNames[i] = fields[19];
            assignmentLabels[i]      = fields[20];
            cellNotes[i]     = fields[21];
            notes[i]         = fields[22];
            accommodations[i]= fields[23];
            birthdays[i]     = fields[24];
            assignmentNames[i]   = fields[25];
            attachments[i]     = fields[26];

            // The last three fields are optional. Each one is read only when a trailing sentinel
            // still follows it, and is "" otherwise.
            if (fields.length > 28) {
                custom1Values[i] = fields[27];
            } else {
                custom1Values[i] = "";
            }

            if (fields.length > 29) {
                advisorSubjects[i] = fields[28];
            } else {
                advisorSubjects[i] = "";
            }

            if (fields.length > 30) {
                classNames[i] = fields[29];
            } else {
                classNames[i] = "";
            }
        }
    }

    // region sort by last name and save

    /**
     * Sort all student arrays by last name and persist the order.
     */
    public void sortByLastNameAndSave() {
        // This is a stable bubble sort using the locale's Collator, so students with equal last
        // names keep their relative order.
        boolean sorted = false;
        Collator collator = Collator.getInstance();

        do {
            sorted = false;
            for (int i = 0; i < studentCount - 1; i++) {
                String last1 = lastNames[i];
                String last2 = lastNames[i + 1];
                if (collator.compare(last1, last2) > 0) {
                    // Swap first names
                    String tempFirst = firstNames[i];
                    firstNames[i]    = firstNames[i + 1];
                    firstNames[i + 1] = tempFirst;

                    // Swap last names
                    String tempLast = lastNames[i];
                    lastNames[i]    = lastNames[i + 1];
                    lastNames[i + 1] = tempLast;

                    // Swap IDs
                    String tempId = studentIds[i];
                    studentIds[i]  = studentIds[i + 1];
                    studentIds[i + 1]  = tempId;

                    // Swap statuses
                    String tempStatus = statuses[i];
                    statuses[i]   = statuses[i + 1];
                    statuses[i + 1]   = tempStatus;

                    sorted = true;
                }
            }
        } while (sorted);

        // Rebuild the CSV string from sorted arrays
        String csv = " ,";
        for (int i = 0; i < studentCount; i++) {
            csv = csv + firstNames[i] + ",";
            csv = csv + lastNames[i] + ",";
            csv = csv + studentIds[i] + ",";
            csv = csv + statuses[i] + ",";
        }
        String finalCsv = csv + " ";

        prefsEditor.putString("classStudentNames" + classId, finalCsv);
        // commit() writes synchronously, so the new order is stored before the calls below run.
        prefsEditor.commit();

        loadPreferences();
        new ClassLoadTask(null).execute("hi", null, null);
        refreshStudentList();
        refreshView();
    }

    // region populate grid

    /**
     * Populate the dynamic grid – cell styling, scores, and comments.
     */
    public void populateGrid() {
        GradeCalculator gradeCalc = new GradeCalculator();
        // Each row is split in half between the score group and the comment area. For example, at
        // scale 2.0 a cell is 240 px wide and the row is baseRowHeight + 60.
        int rowHeight = baseRowHeight + (int) (30.0f * scale);
        cellWidth = (int) (scale * 120.0f);

        for (int student = 0; student < studentCount; student++) {
            for (int col = 0; col < assignmentCount2; col++) {
                // Show bottom container
                cellBottoms[student][col].setVisibility(View.VISIBLE);
                // While isLocked is set, the existing cell sizes are kept.
                if (!isLocked) {
                    cellGroups[student][col].setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight / 2));
                    cellBottoms[student][col].setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight / 2));
                }

                // Score text
                try {
                    // col is a display position, and sortOrder maps it to storage. A numeric score
                    // gets " / max" appended. Text or a blank throws NumberFormatException and is
                    // shown without a denominator.
                    Double.parseDouble(assignmentScores[student][sortOrder[col]]);
                    scoreViews[student][col].setText(
                            gradeCalc.getDisplayScore(this, assignmentScores[student][sortOrder[col]], classId)
                                    + " / " + maxPoints[sortOrder[col]]);
                } catch (NumberFormatException e) {
                    scoreViews[student][col].setText(
                            gradeCalc.getDisplayScore(this, assignmentScores[student][sortOrder[col]], classId));
                }

                styleCell(student, col);

                // Comment text
                if (assignmentComments[student][sortOrder[col]].equals("")) {
                    commentViews[student][col].setText(getString(R.string.add_comment));
                    commentViews[student][col].setTypeface(null, Typeface.ITALIC);
                    commentViews[student][col].setTextColor(
                            compat.ColorResources.getColor(this, R.color.grey_light));
                } else {
                    // Stored comments encode commas as "*!", because a raw comma would split the
                    // list. The comma is restored for display.
                    commentViews[student][col].setText(
                            assignmentComments[student][sortOrder[col]].replace("*!", ","));
                    commentViews[student][col].setTypeface(null, Typeface.NORMAL);
                    commentViews[student][col].setTextColor(
                            compat.ColorResources.getColor(this, R.color.black));
                }
            }
        }
    }

    // region move to next column

    /**
     * Move selection to the next date or assignment column.
     */
    public void moveToNextColumn() {
        // Selection stops at the last column and does not wrap.
        if (attendanceMode) {
            if (dateIndex < columnCount2 - 1) {
                dateIndex++;
            }
        } else {
            if (assignmentIndex < assignmentCount2 - 1) {
                assignmentIndex++;
            }
        }
        refreshView();
    }

    // region sort by first name and save

    /**
     * Sort all student arrays by first name and persist the order.
     */
    public void sortByFirstNameAndSave() {
        // This is the same stable Collator bubble sort as sortByLastNameAndSave, keyed on first
        // name.
        Collator collator = Collator.getInstance();

        boolean sorted;
        do {
            sorted = false;
            for (int i = 0; i < studentCount - 1; i++) {
                String first1 = firstNames[i];
                String first2 = firstNames[i + 1];

                if (collator.compare(first1, first2) > 0) {
                    // Swap first names
                    String tempFirst = firstNames[i];
                    firstNames[i]    = firstNames[i + 1];
                    firstNames[i + 1] = tempFirst;

                    // Swap last names
                    String tempLast = lastNames[i];
                    lastNames[i]   = lastNames[i + 1];
                    lastNames[i + 1] = tempLast;

                    // Swap IDs
                    String tempId = studentIds[i];
                    studentIds[i]  = studentIds[i + 1];
                    studentIds[i + 1]  = tempId;

                    // Swap statuses
                    String tempStatus = statuses[i];
                    statuses[i]   = statuses[i + 1];
                    statuses[i + 1]   = tempStatus;

                    sorted = true;
                }
            }
        } while (sorted);

        // Rebuild CSV string
        String csv = " ,";
        for (int i = 0; i < studentCount; i++) {
            csv = csv + firstNames[i] + ",";
            csv = csv + lastNames[i] + ",";
            csv = csv + studentIds[i] + ",";
            csv = csv + statuses[i] + ",";
        }
        String finalCsv = csv + " ";

        prefsEditor.putString("classStudentNames" + classId, finalCsv);
        prefsEditor.commit();

        loadPreferences();
        new ClassLoadTask(null).execute("hi", null, null);
        refreshStudentList();
        refreshView();
    }
}
