package com.apps.ips.teacheraidepro3;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.api.services.gmail.Gmail;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import javax.mail.MessagingException;

public class ProgressReport extends AppCompatActivity {
    public String gmailAccountName;
    public Gmail gmailService;
    public boolean emailDuplicates;
    public boolean emailStudents;
    public boolean emailGroups;
    public long lastTime;
    public int columnCount2;
    public int countG2;
    public int countH2;
    public TextView summaryView2;
    public int advisorCount;
    public boolean dataChanged;
    public int courseIndex;
    public boolean dialogOpen;
    public TextView summaryView;
    public int studentCount2;
    public boolean editMode;
    public int maxStudents = 200;
    public int maxRows = 200;
    public int maxColumns = 200;
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] middleNames = new String[200];
    public String[] duplicateEmails = new String[200];
    public String[] assignmentGroups = new String[200];
    public String[] contactThree = new String[200];
    public String[] contactFive = new String[200];
    public String[] contactSix = new String[200];
    public String[] advisorEmail = new String[200];
    public String[] advisorEmails = new String[30];
    public String[] studentIds = new String[200];
    public String[] classNames = new String[20];
    public TextView[] studentViews = new TextView[200];
    public LinearLayout[] studentRows = new LinearLayout[200];
    public long[] timeStamps = new long[200];
    public boolean scoresChanged = false;

    public class ReportTask extends AsyncTask<String, String, String> {
        public ProgressDialog dialog = new ProgressDialog(ProgressReport.this);
        public String percent = "0";

        public ReportTask() {}

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(getString(R.string.report_progress));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The dialog cannot be dismissed by the user. It stays up until showSummary dismisses
            // it after doInBackground returns.
            dialog.setCancelable(false);
            dialog.setProgress(0);
            dialog.show();
        }

        @Override
        public String doInBackground(String... param) {
            // total number of e-mail steps, used for the progress bar
            int count4;
            if (emailDuplicates) {
                count4 = studentCount2;
            } else {
                count4 = 0;
            }
            if (emailStudents) {
                count4 += studentCount2;
            }
            if (emailGroups) {
                count4 += advisorCount;
            }
            // The result counters restart on every run. columnCount2 and countG2 count only
            // messages that were sent without an exception.
            columnCount2 = 0;
            countG2 = 0;
            countH2 = 0;

            final SimpleDateFormat formatter = new SimpleDateFormat("d-MMM-yyyy hh:mm",
                    Locale.getDefault());
            // The date is formatted once, so every message from one run carries the same
            // timestamp.
            final String dateString = formatter.format(new Date(System.currentTimeMillis()));

            // count2 carries on across all three sections. That is why the else branch sets it to
            // 0 and the later loops keep incrementing it.
            int count2;
            if (emailDuplicates) {
                count2 = 0;
                for (int j = 0; j < studentCount2; j++) {

                    // Integer division rounds down, so with small totals the bar moves in uneven
                    // jumps.
                    percent = "" + (++count2 * 100 / count4);
                    publishProgress(percent);

                    String subject = getString(R.string.progress_report) + " " + classNames[courseIndex];
                    String messageText = firstNames[j] + " " + lastNames[j] + "," + "\n\n" +
                            getString(R.string.msg_duplicate) + " " + classNames[courseIndex]
                            + "." + "\n\n";
                    messageText += dateString;
                    Log.e("TAPRO33", duplicateEmails[j]);
                    // The PDF lookup is reached only for a valid address. A missing file is logged
                    // and not counted.
                    if (isValidEmail(duplicateEmails[j])) {
                        // characters not allowed in file names are replaced by "-"
                        String classLabel = classNames[courseIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                        String filename2 = firstNames[j].replaceAll("[\\\\/?:\"*><|]", "-")
                                + "_" + lastNames[j].replaceAll("[\\\\/?:\"*><|]", "-")
                                + "_" + middleNames[j].replaceAll("[\\\\/?:\"*><|]", "-");
                        String file = getExternalFilesDir(null) + "/PDF/ProgressReports/" + filename2 + "_"
                                + classLabel + "_Progress_Report.pdf";
                        File f = new File(file);
                        if (f.exists()) {
                            Log.e("TAPRO33", "pdf exists");
                            try {
                                sendMessage(gmailService, gmailAccountName, createEmail(duplicateEmails[j],
                                        gmailAccountName, subject, messageText, f));
                                columnCount2++;
                            } catch (MessagingException | IOException e) {
                                e.printStackTrace();
                                Log.e("TAPro33", e.toString());
                            }
                        } else {
                            Log.e("TAPRO33", "pdf does not exist");
                        }
                    }
                }
            } else {
                count2 = 0;
            }

            if (emailStudents) {
                // Each student can produce up to two messages, one per contact, and each message
                // that is sent adds 1 to countG2. Only the progress step is counted once per
                // student.
                for (int j = 0; j < studentCount2; j++) {

                    percent = "" + (++count2 * 100 / count4);
                    publishProgress(percent);

                    String subject = getString(R.string.progress_report)
                            + " " + firstNames[j] + " " + lastNames[j];
                    String messageText = getString(R.string.msg_regarding)
                            + " " + classNames[courseIndex] + "\n\n";
                    messageText += dateString;
                    String classLabel = classNames[courseIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                    String filename2 = (firstNames[j].replaceAll("[\\\\/?:\"*><|]", "-")
                            + "_" + lastNames[j].replaceAll("[\\\\/?:\"*><|]", "-")
                            + "_" + (middleNames[j]).replaceAll("[\\\\/?:\"*><|]", "-"));
                    // The contact preference must be "Email" or "Both". contactThree and
                    // contactSix entries below studentCount2 must be non-null, because equals is
                    // called on them.
                    if (isValidEmail(assignmentGroups[j]) && (contactThree[j].equals("Email") || contactThree[j].equals("Both"))) {
                        String file = getExternalFilesDir(null) + "/PDF/ProgressReports/" + filename2
                                + "_" + classLabel + "_Progress_Report.pdf";
                        File f = new File(file);
                        if (f.exists()) {
                            try {
                                sendMessage(gmailService, gmailAccountName, createEmail(assignmentGroups[j],
                                        gmailAccountName, subject, messageText, f));
                                countG2++;
                            } catch (MessagingException | IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // This checks the second contact independently, so both contacts of one
                    // student can receive the same PDF.
                    if (isValidEmail(contactFive[j]) && (contactSix[j].equals("Email") || contactSix[j].equals("Both"))) {
                        String file = getExternalFilesDir(null) + "/PDF/ProgressReports/" + filename2
                                + "_" + classLabel + "_Progress_Report.pdf";
                        File f = new File(file);
                        if (f.exists()) {
                            try {
                                sendMessage(gmailService, gmailAccountName, createEmail(contactFive[j],
                                        gmailAccountName, subject, messageText, f));
                                countG2++;
                            } catch (MessagingException | IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            if (emailGroups) {
                // The subject and message are the same for every advisor.
                String subject = getString(R.string.progress_report) + " " + classNames[courseIndex];
                String messageText = getString(R.string.group_duplicate)
                        + " " + classNames[courseIndex] + "\n\n";
                messageText += dateString;
                String classLabel = classNames[courseIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                String file;
                for (int i2 = 0; i2 < advisorCount; i2++) {

                    percent = "" + (++count2 * 100 / count4);
                    publishProgress(percent);

                    if (isValidEmail(advisorEmails[i2])) {
                        // send the report of every student whose advisor this is
                        for (int j = 0; j < studentCount2; j++) {
                            if (advisorEmail[j].equals(advisorEmails[i2])) {
                                String filename2 = (firstNames[j].replaceAll("[\\\\/?:\"*><|]", "-")
                                        + "_" + lastNames[j].replaceAll("[\\\\/?:\"*><|]", "-")
                                        + "_" + (middleNames[j]).replaceAll("[\\\\/?:\"*><|]", "-"));
                                file = getExternalFilesDir(null) + "/PDF/ProgressReports/" + filename2
                                        + "_" + classLabel + "_Progress_Report.pdf";
                                File f = new File(file);
                                if (f.exists()) {
                                    try {
                                        sendMessage(gmailService, gmailAccountName, createEmail(advisorEmails[i2],
                                                gmailAccountName, subject, messageText, f));
                                    } catch (MessagingException | IOException e4) {
                                        e4.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    // countH2 counts advisors processed, including those with an invalid address
                    // or no matching files, not messages sent.
                    countH2++;
                }
            }

            return null;
        }

        public void showSummary(String result) {
            dialog.dismiss();
            // The summary is appended to the existing text, so repeated runs accumulate lines.
            String test = summaryView2.getText().toString();
            if (emailDuplicates) {
                test += "\n" + getString(R.string.duplicates) + columnCount2;
            }
            if (emailStudents) {
                test += "\n" + getString(R.string.auto_reports) + countG2;
            }
            if (emailGroups) {
                test += "\n" + getString(R.string.group_report) + countH2;
            }
            summaryView2.setText(test);

        }

        public void updateProgress(String... message) {
            Log.d("ANDRO_ASYNC", message[0]);
            // The bar reads the percent field, which holds the latest published value. message[0]
            // is only logged.
            dialog.setProgress(Integer.parseInt(percent));

        }

        @Override
        public void onProgressUpdate(String... message) {
            updateProgress(message);

        }

        @Override
        public void onPostExecute(String result) {
            showSummary(result);
        }

    }

    public interface CellListener {

        void onCellChanged(int studentIndex, int gradeIndex, int score);

    }

}
