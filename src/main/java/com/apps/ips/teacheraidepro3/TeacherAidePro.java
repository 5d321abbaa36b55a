package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.Base64;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import activity.BaseActivity;
import content.ColorResources;
import helpers.GradeCalculator;
import helpers.ObservableScrollView;
import helpers.SeatingChartRenderer;

/**
 * Class screen keeping the roster in parallel arrays indexed by student row. Every sort must keep
 * those arrays aligned.
 */
public class TeacherAidePro extends BaseActivity implements TextToSpeech.OnInitListener {

    public static int sharedCounter;
    public boolean attendanceMode;
    public float scale;
    public SharedPreferences.Editor prefsEditor;
    public int rowHeight;
    public TextToSpeech textToSpeech;
    public LinearLayout pagerLayout;
    public LinearLayout columnPanel;
    public boolean compactMode2;
    public LinearLayout bottomActionsBar;
    public boolean needsRefresh;
    public Vibrator vibrator;
    public String classTitle;
    public boolean hasBackup;
    public boolean autoAdvance;
    public ImageView photoView;
    public GoogleAccountCredential credential;
    public MaterialButton actionButton;
    public boolean categoryEnabled;
    public int classId;
    public LinearLayout contentLayout;
    public String accountName;
    public int pageIndex;
    public boolean isReady = false;
    public final String[] attendanceCodeList;
    public int[] attendanceColors;
    public int[] attendanceCounts;
    public int studentCount;
    public int columnCount2;
    public int assignmentCount2;
    public int selectedRow;
    public int assignmentIndex;
    public boolean settingEnabled;
    public String[] attendanceSymbols;
    public String[] attendanceTexts;
    public String[] classNames;
    public String[] classTitles;
    public int[] classIds;
    public boolean[] selectedFlags;
    public String[] firstNames;
    public String[] lastNames;
    public String[] studentIds;
    public String[] studentDetails;
    public String[] languageCodes;
    public String[] studentHistories;
    public String[] studentTags;
    public String[] statuses;
    public String[] descriptions;
    public String[] studentNotes;
    public String[] availability;
    public String[] studentComments;
    public String[] custom1Values;
    public String[] studentCodes;
    public int[] sortOrder;
    public String[][] attendanceCodes2;
    public String[][] attendanceComments;
    public long[] attendanceDates;
    public String[] assignmentTitles2;
    public long[] assignmentDates;
    public String[][] assignmentScores;
    public String[][] assignmentComments;
    public String[] categories;
    public int[] maxPoints;
    public String[] categoryNames;
    public float[] weights;
    public final TextView[] nameViews;
    public LinearLayout[][] cellGroups;
    public TextView[][] scoreViews;
    public LinearLayout[][] cellBottoms;
    public TextView[][] commentViews;
    public TextView[] cellViews;
    public TextView[] detailViews;
    public TextView[] countViews;
    public ObservableScrollView leftScroll;
    public ObservableScrollView backupTask;
    public int viewWidth;
    public int viewHeight;
    public boolean canRefresh;
    public int cellWidth;
    public boolean isLocked;
    public int[] assignmentOrder;

    public static ObservableScrollView getSecondaryStore(TeacherAidePro teacherAidePro) {
        return teacherAidePro.backupTask;
    }

    public static ObservableScrollView getPrimaryStore(TeacherAidePro teacherAidePro) {
        return teacherAidePro.leftScroll;
    }

    public static boolean isConnected(TeacherAidePro teacherAidePro) {
        return teacherAidePro.isNetworkConnected();
    }

    public static void toastFrom(TeacherAidePro teacherAidePro, String str) {
        teacherAidePro.toast(str);
    }

    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The new drawable is set when the fade-out ends, so the old image stays until then.
     */
    public static void fadeImage(Context context, final ImageView v, final Drawable new_image) {
        Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                v.setImageDrawable(new_image);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                v.setImageDrawable(new_image);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        v.startAnimation(fadeOut);
    }

    /**
     * Sends through the Gmail API and prints the returned id and message to standard output.
     * IOException from the request is passed to the caller.
     */
    public static void sendMessage(Gmail gmail, String userId, MimeMessage emailContent) throws IOException {
        Message message = toGmailMessage(emailContent);
        message = gmail.users().messages().send(userId, message).execute();

        System.out.println("Message id: " + message.getId());
        System.out.println(message.toPrettyString());
    }

    /**
     * getActiveNetworkInfo() returns null when no network is active, which counts as not
     * connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Any result other than SUCCESS returns false, whether or not the user could resolve it.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            apiAvailability.isUserResolvableError(resultCode);
            return false;
        }
        return true;
    }

    public static void checkTaskSuccess(Task task) {
        task.isSuccessful();
    }

    /**
     * Builds a plain-text message from user to toEmailAddress. An address string that cannot be
     * parsed throws MessagingException.
     */
    public static MimeMessage buildEmail(String toEmailAddress, String user, String subject2, String body2) throws MessagingException {
        Properties props = new Properties();
        Session session = Session.g(props, null);

        MimeMessage email = new MimeMessage(session);
        InternetAddress a = new InternetAddress(toEmailAddress);
        InternetAddress b = new InternetAddress(user);
        email.setFrom(new InternetAddress(user));
        email.addRecipient(javax.mail.Message.RecipientType.b, new InternetAddress(toEmailAddress));
        email.setSubject(subject2);
        email.setText(body2);
        return email;
    }

    /**
     * The Gmail API takes the whole MIME message as URL-safe Base64 in the raw field. If writing
     * fails, the trace is printed and the message is still built from whatever bytes were written.
     */
    public static Message toGmailMessage(MimeMessage emailContent) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            emailContent.writeTo(buffer);
        } catch (IOException | MessagingException e) {
            e.printStackTrace();
        }
        byte[] bytes = buffer.toByteArray();
        String encodedEmail = Base64.encodeBase64URLSafeString(bytes);
        Message message = new Message();
        message.setRaw(encodedEmail);
        return message;
    }

    /**
     * Fills the assignment headers. Header slot i shows assignment assignmentOrder[i], so all four
     * views read through that index.
     */
    public void updateAssignmentViews() {
        SeatingChartRenderer parser = new SeatingChartRenderer();

        // At scale 2.0 the width is 240 pixels.
        cellWidth = (int) (120 * scale);

        for (int i = 0; i < assignmentCount2; i++) {
            cellViews[i].setWidth(cellWidth);
            detailViews[i].setWidth(cellWidth);
            countViews[i].setWidth(cellWidth);
            cellViews[i].setText(assignmentTitles2[assignmentOrder[i]].replace("*!", ","));

            // With categories on, the header shows the category, or an "uncategorized" label in
            // the secondary color. Otherwise it shows the maximum points.
            if (categoryEnabled) {
                if (categories[assignmentOrder[i]].equals("")) {
                    detailViews[i].setText(getString(R.string.label_uncategorized));
                    detailViews[i].setTextColor(ColorResources.getColor(TeacherAidePro.this, R.color.secondarytext));
                } else {
                    detailViews[i].setText(categories[assignmentOrder[i]]);
                    detailViews[i].setTextColor(ColorResources.getColor(TeacherAidePro.this, R.color.text));
                }
            } else {
                detailViews[i].setText(maxPoints[assignmentOrder[i]] + " " + getString(R.string.label_points));
                detailViews[i].setTextColor(ColorResources.getColor(TeacherAidePro.this, R.color.text));
            }
            countViews[i].setText(parser.getMonthName(this, assignmentDates[assignmentOrder[i]]) + " " + parser.getDayOfMonth(this, assignmentDates[assignmentOrder[i]]));
        }
    }

    /**
     * Steps the attendance or assignment selection back by one, stopping at 0, then redraws.
     */
    public void decrementSelection() {

        if (attendanceMode) {
            if (selectedRow > 0)
                selectedRow--;
        } else {
            if (assignmentIndex > 0)
                assignmentIndex--;
        }
        refreshView();
    }

    /**
     * Bubble sort putting the highest sortOrder first. Each pass swaps neighbours that are out of
     * order and the loop ends after a pass with no swaps. With zero or one student the inner loop
     * never runs.
     */
    public void sortAndSaveStudents() {
        String temp1, temp2, temp5, temp6;
        boolean swapped1;
        int temp3, temp4;

        do {
            swapped1 = false;
            for (int k = 0; k < studentCount - 1; k++) {
                // Only firstNames, lastNames, studentIds, statuses and sortOrder move together.
                // Any other per-student array keeps its old index, so a new field that must follow
                // the student has to be swapped here too.
                if (sortOrder[k] < sortOrder[k + 1]) {

                    temp1 = firstNames[k];
                    temp2 = lastNames[k];
                    temp5 = studentIds[k];
                    temp6 = statuses[k];
                    firstNames[k] = firstNames[k + 1];
                    lastNames[k] = lastNames[k + 1];
                    studentIds[k] = studentIds[k + 1];
                    statuses[k] = statuses[k + 1];
                    firstNames[k + 1] = temp1;
                    lastNames[k + 1] = temp2;
                    studentIds[k + 1] = temp5;
                    statuses[k + 1] = temp6;

                    temp3 = sortOrder[k];
                    temp4 = sortOrder[k + 1];
                    sortOrder[k] = temp4;
                    sortOrder[k + 1] = temp3;
                    swapped1 = true;
                }
            }
        } while (swapped1);

        // The saved record opens with " ," and closes with " ", with every field followed by a
        // comma. For example, two students become " ,Ann,Lee,7,active,Bo,Kim,8,active, ".
        String studentRecord = " ,";
        for (int g = 0; g < studentCount; g++) {
            studentRecord += firstNames[g] + ",";
            studentRecord += lastNames[g] + ",";
            studentRecord += studentIds[g] + ",";
            studentRecord += statuses[g] + ",";
        }
        studentRecord += " ";
        prefsEditor.putString("classStudentNames" + classId, studentRecord);
        // commit() writes synchronously, so loadPreferences() below reads the new order rather
        // than the old one.
        prefsEditor.commit();
        loadPreferences();

        new ClassLoadTask(null).execute(new String[]{"hi", null, null});
        refreshStudentList();
        refreshView();
    }

    /**
     * Redraws every grid cell. Each cell group gets half of rowHeight plus 30 scaled units. For
     * example, rowHeight 100 at scale 2.0 gives 160, so the group is 80 high.
     */
    public void refreshGridCells() {
        for (int row = 0; row < studentCount; row++) {
            for (int column = 0; column < columnCount2; column++) {
                updateCell(row, column);

                int cellHeight = rowHeight + (int) (30 * scale);

                // Locked mode uses wide cells (120 scaled units) and shows the bottom part.
                // Unlocked hides the bottom part and narrows cells to 60 units only in compact
                // mode. Otherwise the layout params and cellWidth are left as they were.
                if (isLocked) {
                    cellWidth = (int) (120 * scale);
                    cellGroups[row][column].setLayoutParams(new LinearLayout.LayoutParams(cellWidth, cellHeight / 2));

                    cellBottoms[row][column].setVisibility(View.VISIBLE);
                } else {
                    cellBottoms[row][column].setVisibility(View.GONE);
                    if (compactMode2) {
                        cellWidth = (int) (60 * scale);

                        cellGroups[row][column].setLayoutParams(new LinearLayout.LayoutParams(cellWidth, cellHeight / 2));
                    }
                }

                // An empty comment shows an italic placeholder in the icon color. Real comments
                // get normal text.
                if (attendanceComments[row][column].equals("")) {
                    commentViews[row][column].setText(getString(R.string.add_comment_field));
                    commentViews[row][column].setTypeface(null, Typeface.ITALIC);
                    commentViews[row][column].setTextColor(ColorResources.getColor(TeacherAidePro.this, R.color.icons));
                } else {
                    // "*!" is turned back into commas for display, since commas separate fields in
                    // the saved records.
                    commentViews[row][column].setText(attendanceComments[row][column].replace("*!", ","));
                    commentViews[row][column].setTypeface(null, Typeface.NORMAL);
                    commentViews[row][column].setTextColor(ColorResources.getColor(TeacherAidePro.this, R.color.text));
                }
            }
        }
    }

    /**
     * Picks a random student and, when needsRefresh is set and speech is ready, reads the name
     * aloud. If no student has status "active", it returns without picking anyone.
     */
    public void pickRandomStudent() {
        int activeCount = 0;
        for (final int[] s = {0}; s[0] < studentCount; s[0]++) {
            if (statuses[s[0]].equals("active")) {
                activeCount++;
            }
        }

        if (activeCount > 0) {
            final Random random = new Random();

            // The draw covers all students. An inactive pick is redrawn by calling this method
            // again.
            int[] s = {random.nextInt(studentCount)};

            if (statuses[s[0]].equals("active")) {
                final String firstName = firstNames[s[0]];
                final String lastName = lastNames[s[0]];
                final String idName = studentIds[s[0]];
                final String alias = descriptions[s[0]];
                final String saidName;

                // A non-empty entry in descriptions is spoken in place of the first name.
                if (alias.equals(""))
                    saidName = firstName;
                else
                    saidName = alias;

                    // The attendance code at selectedRow is checked only when attendance columns
                    // exist. Students marked "UA", "AE" or "D" there are skipped by drawing again.
                    if (columnCount2 > 0) {
                        if (attendanceCodes2[s[0]][selectedRow].equals("UA") || attendanceCodes2[s[0]][selectedRow].equals("AE") || attendanceCodes2[s[0]][selectedRow].equals("D")) {
                            pickRandomStudent();
                        } else {

                            showStudentPhotoDialog(firstName, lastName, idName);

                            if (needsRefresh) {
                                if (textToSpeech != null) {
                                    // A language code of "0" uses the device locale. Any other
                                    // value switches speech to Spanish (Mexico).
                                    if (languageCodes[s[0]].equals("0"))
                                        textToSpeech.setLanguage(Locale.getDefault());
                                    else
                                        textToSpeech.setLanguage(new Locale("es", "MX"));

                                    // When hasBackup is set, only the spoken name is read.
                                    // Otherwise the last name follows it.
                                    if (!hasBackup)
                                        textToSpeech.speak(saidName + "  " + lastName, TextToSpeech.QUEUE_ADD, null);
                                    else
                                        textToSpeech.speak(saidName, TextToSpeech.QUEUE_ADD, null);
                                }
                            }
                        }
                    } else {

                        showStudentPhotoDialog(firstName, lastName, idName);

                        if (needsRefresh) {
                            if (textToSpeech != null) {
                                if (languageCodes[s[0]].equals("0"))
                                    textToSpeech.setLanguage(Locale.getDefault());
                                else
                                    textToSpeech.setLanguage(new Locale("es", "MX"));
                                if (!hasBackup)
                                    textToSpeech.speak("    " + saidName + " " + lastName, TextToSpeech.QUEUE_ADD, null);
                                else
                                    textToSpeech.speak("    " + saidName, TextToSpeech.QUEUE_ADD, null);
                            }
                        }
                    }
                }
            else
                pickRandomStudent();
        }
    }

    /**
     * Orders students by their score in one assignment column, highest first. The scores come from
     * GradeCalculator into a local array that is swapped in step with the students.
     */
    public void sortByColumnScore(int columnIndex){
        String temp1, temp5, temp6;
        double temp3, temp4;
        boolean swapped1;

        GradeCalculator calculator = new GradeCalculator();
        final double[] scores = new double[studentCount];
        for (int m = 0; m < studentCount; m++) {
            // Scores are computed once before sorting. assignmentScores itself is never reordered
            // here.
            scores[m] = calculator.getScoreValue(TeacherAidePro.this, assignmentScores[m][columnIndex], maxPoints[columnIndex], classId);
        }
        do {
            swapped1 = false;
            for (int k = 0; k < studentCount - 1; k++) {
                if (scores[k] < scores[k + 1]) {
                    temp1 = firstNames[k];
                    temp5 = studentIds[k];
                    temp6 = statuses[k];
                    firstNames[k] = firstNames[k + 1];
                    studentIds[k] = studentIds[k + 1];
                    statuses[k] = statuses[k + 1];
                    firstNames[k + 1] = temp1;
                    studentIds[k + 1] = temp5;
                    statuses[k + 1] = temp6;
                    temp1 = lastNames[k];
                    lastNames[k] = lastNames[k + 1];
                    lastNames[k + 1] = temp1;

                    temp3 = scores[k];
                    temp4 = scores[k + 1];
                    scores[k] = temp4;
                    scores[k + 1] = temp3;
                    swapped1 = true;
                }
            }
        } while (swapped1);
        String studentRecord = " ,";
        for (int g = 0; g < studentCount; g++) {
            studentRecord += firstNames[g] + ",";
            studentRecord += lastNames[g] + ",";
            studentRecord += studentIds[g] + ",";
            studentRecord += statuses[g] + ",";
        }
        studentRecord += " ";
        prefsEditor.putString("classStudentNames" + classId, studentRecord);
        prefsEditor.commit();
        loadPreferences();

        new ClassLoadTask(null).execute(new String[]{"hi", null, null});
        refreshStudentList();
        refreshView();
    }

    /**
     * Fills the attendance headers with month, day and weekday from attendanceDates, at the same
     * locked or unlocked width as the grid cells.
     */
    public void refreshHeaderViews(){
        SeatingChartRenderer parser = new SeatingChartRenderer();

        if (isLocked)
            cellWidth = (int) (120 * scale);
        else
            cellWidth = (int) (60 * scale);
        for (int i = 0; i < columnCount2; i++) {
            cellViews[i].setWidth(cellWidth);
            detailViews[i].setWidth(cellWidth);
            countViews[i].setWidth(cellWidth);
            cellViews[i].setText(parser.getMonthName(TeacherAidePro.this, attendanceDates[i]));
            detailViews[i].setText(parser.getDayOfMonth(TeacherAidePro.this, attendanceDates[i]));
            countViews[i].setText(parser.getDayOfWeekName(TeacherAidePro.this, attendanceDates[i]));

            detailViews[i].setTextColor(ColorResources.getColor(TeacherAidePro.this, R.color.text));
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch. "No" does nothing, and "Reset"
     * marks every student available and saves each row.
     */
    public void showResetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title_reset_availability))
                .setMessage(getString(R.string.dialog_message_reset_confirm))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.label_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setPositiveButton(getString(R.string.label_reset), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        for (int s = 0; s < studentCount; s++) {
                            availability[s] = "available";
                            saveYearRow(s);
                        }
                        // Row backgrounds are repainted only when autoAdvance is on.
                        if (autoAdvance)
                            updateRowBackgrounds();
                    }
                });
        builder.create().show();
    }

    /**
     * Orders students ascending by the attendance code in one column, using the default locale's
     * Collator.
     */
    public void sortByColumnName(int columnIndex) {
        String temp1, temp5, temp6;
        String temp3, temp4;
        boolean swapped1;
        Collator collator = Collator.getInstance();

        do {
            swapped1 = false;
            for (int k = 0; k < studentCount - 1; k++) {

                if (collator.compare(attendanceCodes2[k][columnIndex], attendanceCodes2[k + 1][columnIndex]) > 0) {
                    // sort student info
                    temp1 = firstNames[k];
                    temp5 = studentIds[k];
                    temp6 = statuses[k];
                    firstNames[k] = firstNames[k + 1];
                    studentIds[k] = studentIds[k + 1];
                    statuses[k] = statuses[k + 1];
                    firstNames[k + 1] = temp1;
                    studentIds[k + 1] = temp5;
                    statuses[k + 1] = temp6;
                    temp1 = lastNames[k];
                    lastNames[k] = lastNames[k + 1];
                    lastNames[k + 1] = temp1;

                    // keep the compared column in step with the students
                    temp3 = attendanceCodes2[k][columnIndex];
                    temp4 = attendanceCodes2[k + 1][columnIndex];
                    attendanceCodes2[k][columnIndex] = temp4;
                    attendanceCodes2[k + 1][columnIndex] = temp3;

                    swapped1 = true;
                }
            }
        } while (swapped1);
        String studentRecord = " ,";
        for (int g = 0; g < studentCount; g++) {
            studentRecord += firstNames[g] + ",";
            studentRecord += lastNames[g] + ",";
            studentRecord += studentIds[g] + ",";
            studentRecord += statuses[g] + ",";
        }
        studentRecord += " ";
        prefsEditor.putString("classStudentNames" + classId, studentRecord);
        prefsEditor.commit();
        loadPreferences();

        new ClassLoadTask(null).execute(new String[]{"hi", null, null});
        refreshStudentList();
        refreshView();

    }

    /**
     * Shows the selected assignment in the single score column (index 0) for every student.
     */
    public void refreshScoreColumn() {
        GradeCalculator calculator = new GradeCalculator();
        if (assignmentCount2 > 0) {
            for (int k = 0; k < studentCount; k++) {
                try {
                    // The parse decides the format only. Numeric scores get " / maxPoints"
                    // appended, and anything else is shown as GradeCalculator returns it.
                    double runningScore1 = Double.parseDouble(assignmentScores[k][assignmentIndex]);
                    scoreViews[k][0].setText(calculator.getDisplayScore(TeacherAidePro.this, assignmentScores[k][assignmentIndex], classId) + " / " + maxPoints[assignmentIndex]);
                } catch (NumberFormatException nfe) {
                    scoreViews[k][0].setText(calculator.getDisplayScore(TeacherAidePro.this, assignmentScores[k][assignmentIndex], classId));
                }
                styleCell(k, assignmentIndex);
                if (assignmentComments[k][assignmentIndex].equals("")) {
                    commentViews[k][0].setText(getString(R.string.add_comment_field));
                    commentViews[k][0].setTypeface(null, Typeface.ITALIC);
                    commentViews[k][0].setTextColor(ColorResources.getColor(TeacherAidePro.this, R.color.icons));
                } else {
                    commentViews[k][0].setText(assignmentComments[k][assignmentIndex].replace("*!", ","));
                    commentViews[k][0].setTypeface(null, Typeface.NORMAL);
                    commentViews[k][0].setTextColor(ColorResources.getColor(TeacherAidePro.this, R.color.text));
                }
            }
        } else {
            // With no assignments the column is blanked and the background reset to 0, which is
            // fully transparent.
            for (int k = 0; k < studentCount; k++) {
                scoreViews[k][0].setText("");
                commentViews[k][0].setText("");
                scoreViews[k][0].setBackgroundColor(0);
            }
        }
    }

    /**
     * canRefresh is cleared first so refreshes stop before the panels go inert and the animation
     * starts.
     */
    public void disableNavigation() {

        canRefresh = false;
        bottomActionsBar.setClickable(false);
        bottomActionsBar.setBackgroundColor(Color.TRANSPARENT);
        columnPanel.setClickable(false);
        pagerLayout.setClickable(false);

        playFabAnimation();

    }

    /**
     * Orders students ascending by custom1Values, using the default locale's Collator.
     */
    public void sortByGroupName() {
        String temp1;
        String temp3, temp5, temp6;
        String temp4;
        boolean swapped1;
        Collator collator = Collator.getInstance();

        do {
            swapped1 = false;
            for (int k = 0; k < studentCount - 1; k++) {

                if (collator.compare(custom1Values[k], custom1Values[k + 1]) > 0) {
                    // sort student info
                    temp1 = firstNames[k];
                    temp5 = studentIds[k];
                    temp6 = statuses[k];
                    firstNames[k] = firstNames[k + 1];
                    studentIds[k] = studentIds[k + 1];
                    statuses[k] = statuses[k + 1];
                    firstNames[k + 1] = temp1;
                    studentIds[k + 1] = temp5;
                    statuses[k + 1] = temp6;
                    temp1 = lastNames[k];
                    lastNames[k] = lastNames[k + 1];
                    lastNames[k + 1] = temp1;

                    // keep the group values in step with the students
                    temp4 = custom1Values[k];
                    temp3 = custom1Values[k + 1];
                    custom1Values[k] = temp3;
                    custom1Values[k + 1] = temp4;

                    swapped1 = true;
                }
            }
        } while (swapped1);
        String studentRecord = " ,";
        for (int g = 0; g < studentCount; g++) {
            studentRecord += firstNames[g] + ",";
            studentRecord += lastNames[g] + ",";
            studentRecord += studentIds[g] + ",";
            studentRecord += statuses[g] + ",";
        }
        studentRecord += " ";
        prefsEditor.putString("classStudentNames" + classId, studentRecord);
        prefsEditor.commit();
        loadPreferences();

        new ClassLoadTask(null).execute(new String[]{"hi", null, null});
        refreshStudentList();
        refreshView();
    }

    /**
     * A negative assignmentIndex means nothing is selected and shows the placeholder strings.
     */
    public void refreshSelectedView() {
        SeatingChartRenderer parser = new SeatingChartRenderer();

        if (assignmentIndex >= 0) {
            cellViews[0].setText(assignmentTitles2[assignmentIndex].replace("*!", ","));
            if (categoryEnabled) {
                if (categories[assignmentIndex].equals("")) {
                    detailViews[0].setText(getString(R.string.label_uncategorized));
                    detailViews[0].setTextColor(ColorResources.getColor(TeacherAidePro.this, R.color.secondarytext));
                } else {
                    detailViews[0].setText(categories[assignmentIndex]);
                    detailViews[0].setTextColor(ColorResources.getColor(TeacherAidePro.this, R.color.text));
                }
            } else {
                detailViews[0].setText(maxPoints[assignmentIndex] + " " + getString(R.string.label_points));
            }
            countViews[0].setText(parser.getMonthName(TeacherAidePro.this, assignmentDates[assignmentIndex]) + " " + parser.getDayOfMonth(TeacherAidePro.this, assignmentDates[assignmentIndex]));
        } else {
            cellViews[0].setText(getString(R.string.no_assignment));
            detailViews[0].setText(getString(R.string.over));
            countViews[0].setText(getString(R.string.label_select));
            detailViews[0].setTextColor(ColorResources.getColor(TeacherAidePro.this, R.color.text));
        }
    }

    public void clearRowSelections(){
        for (int n = 0; n < studentCount; n++) {
            selectedFlags[n] = false;
        }
    }

}
