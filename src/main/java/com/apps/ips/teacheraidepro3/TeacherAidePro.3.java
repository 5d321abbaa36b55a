package com.apps.ips.teacheraidepro3;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import base.BaseActivity;
import com.google.android.material.button.MaterialButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import grading.GradeCalculator;
import java.io.File;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Grade book screen for one class. Per-student arrays are indexed [student][assignment] or
 * [student][attendance column], and sortOrder maps a displayed column to its assignment index.
 */
public class TeacherAidePro extends BaseActivity implements TextToSpeech.OnInitListener {

    public boolean autoSave = false;
    public final int periodCount;

    // ── Data ────────────────────────────────────────────────────────────
    public int classId, studentCount, columnCount2, assignmentCount2;
    /**
     * currentTerm and dueCount are set by countAttendance from the last attendance column.
     */
    public int currentTerm;
    public int dueCount;
    public String[] firstNames, lastNames, studentIds;
    public String[] assignmentTypes, assignmentDates, classNames;
    /**
     * sortOrder maps display position to assignment index. sortKeys holds each student's
     * MISSING/ABSENT count, set in updateSummaries.
     */
    public int[] sortOrder, sortKeys;
    public String[][] attendanceCodes2; // [student][column]
    public String[][] attendanceComments; // [student][column]
    public String[] assignmentTitles2;
    public String[][] assignmentScores;   // [student][assignment] — stored as text
    public String[][] assignmentComments; // [student][assignment]
    public int[] maxPoints;
    /**
     * Per-student percentage; -1 is shown as N/A.
     */
    public float[] weights;
    public int activeCellIndex;

    // ── UI references ───────────────────────────────────────────────────
    public final TextView[] countLabels;
    public LinearLayout columnPanel;

    // ── Display state ───────────────────────────────────────────────────
    public int screenWidth2;
    public float scale;
    public boolean attendanceMode;
    public boolean compactMode2;
    public int spacingPx;

    public int columnWidth;

    public boolean gradeScaleEnabled;

    // ── Cell views (reusable) ───────────────────────────────────────────
    public ImageView[] cellIcons;
    /**
     * Column index is the display position in compactMode2 and 0 otherwise.
     */
    public TextView[][] scoreViews, commentViews;
    public LinearLayout[] bottomCells;

    public TypedValue tv;
    public TextView tVPoss, tVCol6_1, statusText;
    // ── Persistence ─────────────────────────────────────────────────────
    public SharedPreferences.Editor prefsEditor;
    public ImageView imageView;
    public LinearLayout contentLayout5, contentLayout6;

    public boolean isDirty;

    // ── Google Drive / Backup ───────────────────────────────────────────
    public GoogleAccountCredential credential;
    public MaterialButton actionButton;


    // ═══════════════════════════════════════════════════════════════════
    //  Comment entry dialog
    // ═══════════════════════════════════════════════════════════════════

    public void showCommentDialog(final int i, final int j) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(firstNames[i] + " " + lastNames[i]);
        LinearLayout vertLay = new LinearLayout(this);
        vertLay.setOrientation(LinearLayout.VERTICAL);
        vertLay.setPadding(2 * spacingPx, spacingPx, 2 * spacingPx, spacingPx);
        final EditText input2 = new EditText(this);
        input2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Reject newlines in comments
        input2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Walks from the end, so removing a character never shifts the positions still to
                // be checked.
                for (int k = s.length(); k > 0; k--) {
                    if (s.subSequence(k - 1, k).toString().equals("\n"))
                        s.replace(k - 1, k, "");
                }
            }
        });
        input2.setSingleLine(false);
        input2.setHint(getString(R.string.comment));
        if (attendanceMode)
            input2.setText(attendanceComments[i][j].replace("*!", ","));
        else
            input2.setText(assignmentComments[i][sortOrder[j]].replace("*!", ","));
        input2.setSelection(input2.length(), input2.length()); // set cursor at end
        vertLay.addView(input2);
        InputMethodManager iMM2 = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        iMM2.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        builder.setView(vertLay);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input2.getText().toString();
                value = value.replace("\n", " ").replace("\r", " ");
                // Rows have one view per assignment only in compactMode2; otherwise each row has a
                // single cell at index 0.
                int x = j;
                if (compactMode2) {
                    x = j;
                } else {
                    x = 0;
                }
                if (value.equals("")) {
                    commentViews[i][x].setText(getString(R.string.comment));
                    commentViews[i][x].setTypeface(null, Typeface.ITALIC);
                    commentViews[i][x].setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.commentPerformancePoor));
                } else {
                    commentViews[i][x].setText(value);
                    commentViews[i][x].setTypeface(null, Typeface.NORMAL);
                    commentViews[i][x].setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.commentPerformanceGood));
                }
                // Save to SharedPreferences (comma → *! since comma is the delimiter)
                if (attendanceMode) {
                    attendanceComments[i][j] = value.replace(",", "*!").replace("\n", " ").replace("\r", " ");
                    // Same " ,v1,v2, " layout, with one entry per attendance column. Commas typed
                    // in a comment are stored as "*!" and turned back into commas when shown.
                    String newComments = " ,";
                    for (int k = 0; k < columnCount2; k++)
                        newComments += attendanceComments[i][k] + ",";
                    // The key joins class id, first name, last name and ID with no separator.
                    // Reading it back needs exactly the same strings, so a changed name or ID
                    // points at a different entry.
                    prefsEditor.putString("attendanceCom" + classId + firstNames[i] + lastNames[i] + studentIds[i], newComments + " ");
                    prefsEditor.commit();
                } else {
                    // Comments are stored by assignment index through sortOrder, while the view
                    // column x follows the display position j.
                    assignmentComments[i][sortOrder[j]] = input2.getText().toString().replace(",", "*!").replace("\n", " ").replace("\r", " ");
                    String newComments = " ,";
                    for (int k = 0; k < assignmentCount2; k++)
                        newComments += assignmentComments[i][k] + ",";
                    prefsEditor.putString("assignmentCom" + classId + firstNames[i] + lastNames[i] + studentIds[i], newComments + " ");
                    prefsEditor.commit();
                }
                InputMethodManager iMM2 = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                iMM2.hideSoftInputFromWindow(input2.getWindowToken(), 0);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                InputMethodManager iMM2 = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                iMM2.hideSoftInputFromWindow(input2.getWindowToken(), 0);
            }
        });
        Dialog alertDialog2 = builder.create();
        alertDialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialog2.show();
        // Focus is requested after show so the input box gets the forced keyboard.
        input2.requestFocus();
    }

    // ═══════════════════════════════════════════════════════════════════
    //  Save per-student data
    // ═══════════════════════════════════════════════════════════════════

    public void saveScores(int i) {
        // Stored row layout is a leading " ,", then every value followed by a comma, then a
        // trailing space. Scores "8" and "MISSING" give " ,8,MISSING, ". A value must never hold a
        // raw comma.
        String newScores = " ,";
        for (int j = 0; j < assignmentCount2; j++)
            newScores += assignmentScores[i][j] + ",";
        prefsEditor.putString("as" + classId + firstNames[i] + lastNames[i] + studentIds[i], newScores + " ");
        prefsEditor.commit();
    }

    public void updateSummaries() {
        if (assignmentCount2 > 0) {
            GradeCalculator gc = new GradeCalculator();
            for (int i = 0; i < studentCount; i++) {
                // Reset for each student; the field serves here as a running counter.
                activeCellIndex = 0;
                // Counts cells marked MISSING or ABSENT. For example, "MISSING", "9", "ABSENT"
                // gives 2. The count is kept in sortKeys[i] and starts the label.
                for (int j = 0; j < assignmentCount2; j++) {
                    if (assignmentScores[i][j].equals("MISSING")
                            || assignmentScores[i][j].equals("ABSENT"))
                        activeCellIndex++;
                }
                sortKeys[i] = activeCellIndex;
                // A weight of -1 means there is no percentage, so only the count and N/A are
                // shown.
                if (weights[i] == -1)
                    countLabels[i].setText(sortKeys[i] + "  N/A ");
                else if (gradeScaleEnabled) { // only display the letter grade if the grade scale is enabled
                    countLabels[i].setText(sortKeys[i] + "  " + formatOneDecimal(weights[i]) + "%  " + gc.getLetterGrade(TeacherAidePro.this, weights[i], classId) + " ");
                } else {
                    countLabels[i].setText(sortKeys[i] + "  " + formatOneDecimal(weights[i]) + "% ");
                }
            }
        } else {
            // With no assignments there is nothing to count, so every label shows just N/A.
            for (int i = 0; i < studentCount; i++)
                countLabels[i].setText("    N/A ");
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    //  Grade entry dialog
    // ═══════════════════════════════════════════════════════════════════

    public void showGradeDialog(final int i, final int j) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false); // disable touch outside and back button to cancel dialog

        int paddingLR;

        // With scale 2.0, the side padding is 40 px on narrow screens and 100 px otherwise.
        if (screenWidth2 < 350) {
            paddingLR = (int) (20 * scale); // small screen
        } else {
            paddingLR = (int) (50 * scale); // larger screen
        }

        LinearLayout vertLay = new LinearLayout(this);
        vertLay.setOrientation(LinearLayout.VERTICAL);
        // 17 is Gravity.CENTER.
        vertLay.setGravity(17);

        // horizontal linear layout for photo and student info
        LinearLayout horiLayout = new LinearLayout(this);
        horiLayout.setOrientation(LinearLayout.HORIZONTAL);
        horiLayout.setGravity(8388611); // align layout to Start
        horiLayout.setPadding(2 * spacingPx, 4 * spacingPx, 2 * spacingPx, 3 * spacingPx);

        // linear layout for student info (two lines at right of photo image view)
        LinearLayout studentInfo = new LinearLayout(this);
        studentInfo.setOrientation(LinearLayout.VERTICAL);
        studentInfo.setGravity(17); // align horizontally and vertically center

        // student name
        final TextView studentName = new TextView(this);
        studentName.setPadding(2 * spacingPx, 0, 0, 0); // add padding to the left
        studentName.setTextSize(18);
        studentName.setText(firstNames[i] + " " + lastNames[i]);

        // student id
        final TextView studentId = new TextView(this);
        studentId.setPadding(2 * spacingPx, 0, 0, 0); // add padding to the left
        studentId.setTextSize(15);
        studentId.setText(studentIds[i]);

        // add student name and id text views to linear layout
        studentInfo.addView(studentName);
        studentInfo.addView(studentId);

        // photo image file path (characters not allowed in file names become '-')
        String cleanFirst = firstNames[i].replaceAll("[\\\\/?:\"*><|]", "-");
        String cleanLast = lastNames[i].replaceAll("[\\\\/?:\"*><|]", "-");
        String cleanId = studentIds[i].replaceAll("[\\\\/?:\"*><|]", "-");
        String studentPhoto = getExternalFilesDir(null) + "/Photos/" + cleanFirst + "_" +
                cleanLast + "_" + cleanId + ".jpg";

        File imgFile = new File(studentPhoto);
        if (imgFile.exists()) {
            Bitmap myBitmap = (new BitmapDrawable(getResources(), studentPhoto)).getBitmap();
            // rounded image view of student photo
            Bitmap tumbImage = ThumbnailUtils.extractThumbnail(myBitmap, 10 * spacingPx, 10 * spacingPx);

            RoundedBitmapDrawable imgRounded = RoundedBitmapDrawableFactory.create(getResources(), tumbImage);
            imgRounded.setCircular(true);

            ImageView imgView = new ImageView(this);
            imgView.setImageDrawable(imgRounded);
            horiLayout.addView(imgView); // add student picture to horizontal linear layout
        }
        horiLayout.addView(studentInfo); // add student info to horizontal linear layout
        vertLay.addView(horiLayout); // add horizontal linear layout to vertical linear layout

        // ── Divider line ────────────────────────────────────────────
        LinearLayout divider = new LinearLayout(this);
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, R.color.dividerLines));
        vertLay.addView(divider);

        // ── Show assignment title in compact mode 2 ──
        if (compactMode2) {
            LinearLayout linearLayout3 = new LinearLayout(this);
            linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout3.setGravity(17);
            linearLayout3.setPadding(2 * spacingPx, 2 * spacingPx, 2 * spacingPx, spacingPx);

            final TextView assignmentTitle = new TextView(this);
            assignmentTitle.setPadding(2 * spacingPx, 0, 0, 0);
            assignmentTitle.setTextSize(16);
            assignmentTitle.setText(assignmentTitles2[sortOrder[j]].replace("*!", ","));
            linearLayout3.addView(assignmentTitle);

            vertLay.addView(linearLayout3);
        }

        // linear layout for dialog input box and points possible
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(17); // align horizontally and vertically center
        linearLayout.setPadding(paddingLR, 0, paddingLR, 2 * spacingPx); // padding left, top, right and bottom

        // input box width
        int textViewWidth = (int) (140 * scale);

        final EditText input2 = new EditText(this);
        input2.setWidth(textViewWidth);
        input2.setHint(getString(R.string.enter_score));
        input2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS); // numeric input only with decimal point

        // get the current input method and current device locale
        String inputMethodSet = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        // Any keyboard other than the Samsung one is limited to digits, a minus sign and the
        // locale's decimal separator. The Samsung keyboard keeps its own key handling and only
        // gets a watcher when the locale uses a comma as the separator.
        if (!inputMethodSet.contains("com.sec.android.inputmethod")) {
            //user is not using the Samsung keyboard
            input2.setKeyListener(DigitsKeyListener.getInstance("-0123456789" + symbols.getDecimalSeparator()));
        } else if (String.valueOf(symbols.getDecimalSeparator()).equals(",")) {
            //user is using Samsung keyboard with a comma decimal separator
            input2.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    String editted = input2.getText().toString();
                    // if last position is '.' and a comma is already present, remove the dots
                    if (editted.endsWith(".") && editted.contains(",")) {
                        String string = editted.replace(".", "");
                        input2.setText(string.replace(".", ","));
                        // The text is now shorter by the dots removed, so the cursor goes to the
                        // new end. For example, "7,5." becomes "7,5" with the cursor at 3.
                        input2.setSelection(string.length());
                    } else if (editted.contains(".")) { // replace decimal point (".") with comma (",")
                        input2.setText(editted.replace(".", ","));
                        // Swapping '.' for ',' keeps the length, so the old length still puts the
                        // cursor at the end.
                        input2.setSelection(editted.length());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        // Points possible
        TextView pointsPossible = new TextView(this);
        pointsPossible.setPadding(0, 0, 3 * spacingPx, 0); // padding left, top, right and bottom
        pointsPossible.setText(" / " + maxPoints[sortOrder[j]]);
        pointsPossible.setTextSize(16);
        // Scores are kept in stored form and converted for display here. OK and Next convert back
        // with toPointScore before storing.
        String theScore = assignmentScores[i][sortOrder[j]]; // stored student score
        GradeCalculator gc = new GradeCalculator();
        input2.setText(gc.toDisplayScore(TeacherAidePro.this, theScore, classId)); // stored score in display form

        // Icon in score box that opens a popup for the input
        final ImageView helpIcon = new ImageView(this);
        helpIcon.setImageResource(R.drawable.ic_mic);
        helpIcon.setBackgroundResource(tv.resourceId);
        helpIcon.setPadding(spacingPx, spacingPx, spacingPx, spacingPx);
        helpIcon.setColorFilter(ContextCompat.getColor(TeacherAidePro.this, R.color.attendancePresent), PorterDuff.Mode.MULTIPLY);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNamePopup(helpIcon, input2);
            }
        });

        // add input2 to linerlayout
        linearLayout.addView(input2);
        // add points possible text view to linearlayout
        linearLayout.addView(pointsPossible);
        linearLayout.addView(helpIcon);
        // add linearlayout to dialog message
        vertLay.addView(linearLayout);
        // comment input box
        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(LinearLayout.VERTICAL);
        linearLayout2.setPadding(4 * spacingPx, spacingPx, 4 * spacingPx, spacingPx);
        linearLayout2.setBackgroundResource(R.drawable.rounded_outline);
        final EditText comment = new EditText(this);
        comment.setHint(getString(R.string.comment_hint));
        comment.setSingleLine(true);
        comment.setTextSize(16);
        comment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        comment.setText(assignmentComments[i][sortOrder[j]].replace("*!", ","));
        // Reject newlines in comments
        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int k = s.length(); k > 0; k--) {
                    if (s.subSequence(k - 1, k).toString().equals("\n"))
                        s.replace(k - 1, k, "");
                }
            }
        });
        linearLayout2.addView(comment);
        vertLay.addView(linearLayout2);

        input2.setSelectAllOnFocus(true); // select all text when focused
        // Focus plus select-all lets a new score replace the shown one without clearing it first.
        input2.requestFocus(); // initial focus on input box
        InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm2.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1); // shows keyboard

        builder.setView(vertLay); // add vertical linearlayout to alert dialog
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String theStudentScore = input2.getText().toString(); // receive input score from input dialog
                final GradeCalculator gc = new GradeCalculator();
                theStudentScore = gc.toPointScore(TeacherAidePro.this, theStudentScore, classId); // convert input to the stored score form
                assignmentScores[i][sortOrder[j]] = theStudentScore;
                int x = j;
                if (compactMode2) x = j;
                else x = 0;
                try {
                    // A stored score that parses as a number is followed by " / " and the points
                    // possible. Entries such as MISSING are shown without it.
                    Double.parseDouble(assignmentScores[i][sortOrder[j]]);
                    scoreViews[i][x].setText(gc.toDisplayScore(TeacherAidePro.this, assignmentScores[i][sortOrder[j]], classId) + " / " + maxPoints[sortOrder[j]]); // poss used
                } catch (final NumberFormatException e) {
                    scoreViews[i][x].setText(gc.toDisplayScore(TeacherAidePro.this, assignmentScores[i][sortOrder[j]], classId));
                }

                // Save comment; show the placeholder if empty.
                String value = comment.getText().toString();
                assignmentComments[i][sortOrder[j]] = value.replace(",", "*!").replace("\n", " ");
                if (value.equals("")) {
                    commentViews[i][x].setText(getString(R.string.comment));
                    commentViews[i][x].setTypeface(null, Typeface.ITALIC);
                    commentViews[i][x].setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.commentPerformancePoor));
                } else {
                    commentViews[i][x].setText(value);
                    commentViews[i][x].setTypeface(null, Typeface.NORMAL);
                    commentViews[i][x].setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.commentPerformanceGood));
                }
                saveRow(i);
                styleCell(i, j);
                computeScores();
                updateSummaries();
                InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(input2.getWindowToken(), 0);
            }
        });
        // The last student gets no Next button, so showGradeDialog(i + 1, j) never runs past the
        // final row.
        if (i < studentCount - 1)
            builder.setNeutralButton(getString(R.string.next), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String theStudentScore = input2.getText().toString(); // receive input score from input dialog
                    final GradeCalculator gc = new GradeCalculator();
                    theStudentScore = gc.toPointScore(TeacherAidePro.this, theStudentScore, classId); // convert input to the stored score form
                    assignmentScores[i][sortOrder[j]] = theStudentScore;
                    int x = j;
                    if (compactMode2) x = j;
                    else x = 0;
                    try {
                        Double.parseDouble(assignmentScores[i][sortOrder[j]]);
                        scoreViews[i][x].setText(gc.toDisplayScore(TeacherAidePro.this, assignmentScores[i][sortOrder[j]], classId) + " / " + maxPoints[sortOrder[j]]); // poss used
                    } catch (final NumberFormatException e) {
                        scoreViews[i][x].setText(gc.toDisplayScore(TeacherAidePro.this, assignmentScores[i][sortOrder[j]], classId));  // No poss used
                    }

                    // Save comment; show the placeholder if empty.
                    String value = comment.getText().toString();
                    assignmentComments[i][sortOrder[j]] = value.replace(",", "*!").replace("\n", " ");
                    if (value.equals("")) {
                        commentViews[i][x].setText(getString(R.string.comment));
                        commentViews[i][x].setTypeface(null, Typeface.ITALIC);
                        commentViews[i][x].setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.commentPerformancePoor));
                    } else {
                        commentViews[i][x].setText(value);
                        commentViews[i][x].setTypeface(null, Typeface.NORMAL);
                        commentViews[i][x].setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.commentPerformanceGood));
                    }
                    // The row is saved first, then the cell is restyled and totals refreshed.
                    // updateSummaries recounts MISSING and ABSENT from assignmentScores, so it
                    // must come after the new score is stored.
                    saveRow(i);
                    styleCell(i, j);
                    computeScores();
                    updateSummaries();
                    // Open the dialog for the next student
                    showGradeDialog(i + 1, j);
                }
            });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(input2.getWindowToken(), 0);
            }
        });
        Dialog alertDialog2 = builder.create();

        alertDialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialog2.show();

        // limit the dialog width on wide screens
        if (screenWidth2 > 600) {
            // With scale 2.0 this is 1000 px. Narrower screens keep the default dialog width.
            int px500InDp = (int) (500 * scale);
            alertDialog2.getWindow().setLayout(px500InDp, ViewGroup.LayoutParams.WRAP_CONTENT); // 500dp in pixels
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    //  Save entire row
    // ═══════════════════════════════════════════════════════════════════

    public void saveRow(int i) {
        String newScores = " ,";
        String newComments = " ,";
        for (int j = 0; j < assignmentCount2; j++) {
            newScores += assignmentScores[i][j] + ",";
            newComments += assignmentComments[i][j] + ",";
        }
        prefsEditor.putString("as" + classId + firstNames[i] + lastNames[i] + studentIds[i], newScores + " ");
        prefsEditor.putString("assignmentCom" + classId + firstNames[i] + lastNames[i] + studentIds[i], newComments + " ");
        // commit() writes synchronously, so both strings are stored before this returns.
        prefsEditor.commit();
    }

    // ═══════════════════════════════════════════════════════════════════
    //  Attendance counting (codes in the last attendance column)
    // ═══════════════════════════════════════════════════════════════════

    public void countAttendance() {
        // Both counters start at zero so repeated calls don't add up. Only the last attendance
        // column is read, and with no columns both stay 0.
        currentTerm = 0;
        dueCount = 0;
        if (columnCount2 > 0) {
            for (int i = 0; i < studentCount; i++) {
                // P, TU and TE count toward currentTerm, D counts toward dueCount, and any other
                // code counts toward neither.
                if (attendanceCodes2[i][columnCount2 - 1].equals("P") || attendanceCodes2[i][columnCount2 - 1].equals("TU")
                        || attendanceCodes2[i][columnCount2 - 1].equals("TE"))
                    currentTerm++;
                if (attendanceCodes2[i][columnCount2 - 1].equals("D")) dueCount++;
            }
        }
    }

}
