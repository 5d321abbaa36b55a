package com.apps.ips.teacheraidepro3;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import com.google.android.material.button.MaterialButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import util.GradeCalculator;
import util.SeatingChartRenderer;

import y.u_2;

public class TeacherAidePro extends e.b_2 implements TextToSpeech.OnInitListener {
    public static int currentScreen;
    public boolean isEditing;
    public SharedPreferences prefs;
    public TypedValue selectableBackground;
    public boolean compactMode2;
    public int screenWidth;
    public int baseTextSize;
    public int classCount;
    public String currentFileName;
    public ImageView headerImage;
    public GoogleAccountCredential credential;
    public MaterialButton actionButton;
    public DataManager dataManager;
    public int classId;
    public int spacingPx;
    public int selectedStudent;
    public boolean hasGoogleDocs;
    public String accountName;
    public String cloudProvider = "Google";
    public boolean isOffline = false;
    public boolean autoSave = false;
    public int requestCode = 99;
    public int studentCount;
    public boolean dataLoaded;
    public String[] classNames2;
    public int currentYear;
    public int currentTerm;
    public int currentPeriod;
    public boolean[] selectedFlags;
    public String[] firstNames;
    public String[] lastNames;
    public String[] studentIds;
    public String[] studentIds2;
    public String[] endDates;
    public String[] parentNames;
    public String[] birthdays;
    public String[] studentNotes;
    public String[] studentExtras;
    public int[] studentOrder;
    public String[] columnTitles;
    public String[][] studentDetails;
    public long[] dateMillis;
    public String[] assignmentTitles2;
    public String[][] assignmentScores;
    public String[][] assignmentComments;
    public String[] categories;
    public int[] maxPoints;
    public TextView[][] scoreViews;
    public LinearLayout[] rowLayouts2;
    public TextView[] cellViews;
    public TextView[] detailViews;
    public TextView[] countViews;
    public int cellWidth;
    public int[] dayIndexes;
    public boolean useColor;
    public int[] sortOrder;
    public View.OnClickListener rowClickListener;

    public void writeReportPdf(int score) {
        // The ID column appears only if at least one student has a non-empty ID.
        boolean showIDs = false;
        for(int x = 0; x < studentCount; x++) {
            if(!studentIds[x].equals(""))
                showIDs = true;
        }
        // The comments column appears only if some student has a comment for this assignment.
        boolean showComments = false;
        for(int x = 0; x < studentCount; x++) {
            if(!assignmentComments[x][score].equals(""))
                showComments = true;
        }
        // Build the PDF file name from the class and assignment names
        String fileName = classNames2[currentPeriod].replaceAll("[\\\\/?:\"*><|]","") + "_" +
                assignmentTitles2[sortOrder[score]].replace("*!",",").replaceAll("[\\\\/?:\"*><|]","") + ".pdf";
        final File file = new File(getExternalFilesDir(null) + "/PDF/" + fileName);
        Log.e("TAPRO33",file.getPath().toString());
        // Delete any old copy so the export writes a fresh file under the same name.
        if(file.exists())
            file.delete();

        // Column of the score views to read
        int report;
        if(compactMode2)
            report = score;
        else
            report = 0;

        StringBuilder html = new StringBuilder();

        // Show a picture of the Histogram
        Bitmap bmp = buildHistogram(sortOrder[score]);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        byte[] byteArray = bytes.toByteArray();
        String base64Image = BaseEncoding.base64().encode(byteArray);
        // Keep the histogram's aspect ratio at a width of 350, e.g. a 700x400 bitmap gives a
        // height of 200.
        int height = (bmp.getHeight() * 350) / bmp.getWidth();

        // Make text HTML
        html.append("<html><head>" + reportStyleSheet()
                + "</head>");
        // The watermark is added unless either isOffline or autoSave is set.
        if(!isOffline && !autoSave) {
            html.append("<div class = \"watermark\">" + getString(R.string.trial) + "</div>");
        }

        File logo = new File(getExternalFilesDir(null) + "/Logo.png");
        String pdfText = prefs.getString("pdfHeaderText","");
        if(logo.exists()) {
            Bitmap logoBitmap = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Logo.png").getBitmap();
            // Width that keeps the logo's aspect ratio at a height of 50, e.g. 300x150 gives 100.
            // The bitmap is stored at four times that size (400x200) but drawn at width x 50.
            int width = (logoBitmap.getWidth()*50)/logoBitmap.getHeight();
            logoBitmap = Bitmap.createScaledBitmap(logoBitmap, width*4, 200, true);
            ByteArrayOutputStream byteArray2 = new ByteArrayOutputStream();
            logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArray2);
            byte[] data = byteArray2.toByteArray();
            String base64Image2 = BaseEncoding.base64().encode(data);

            html.append("<TABLE BORDER=\"0\">");
            html.append("<TR><TD>");
            html.append("<img src=\"data:image/png;base64," + base64Image2 + "\" width=\"" + width + "\" height=\"50\"></TD>");
            html.append("<TD><I>" + "<FONT SIZE=3>");
            // Header lines are stored joined by "#!". Each one becomes its own line in the PDF.
            String[] line = pdfText.split("#!");
            for(int x = 0; x < line.length; x++) {
                html.append(line[x].replace("*!",",") + "<BR>");
            }
            html.append("</I></TD></TR>");
            html.append("</TABLE>");
            html.append("<BR><BR>");
        }
        else if(!pdfText.equals("")) {
            String[] line = pdfText.split("#!");
            for(int x = 0; x < line.length; x++) {
                html.append(line[x].replace("*!",",") + "<BR>");
            }
            html.append("<BR><BR>");
        }

        html.append("<body style='margin:20;'>" + classNames2[currentPeriod] + ": " +
                assignmentTitles2[sortOrder[score]].replace("*!",",") + "<BR><BR>");
        html.append("<TABLE BORDER = \"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\" >");
        GradeCalculator gc = new GradeCalculator();
        float[] stats = gc.getStatistics(this,sortOrder[score],classId);
        // Count number of missing assignments
        int missing = 0;
        // Both MISSING and ABSENT count toward the missing total.
        for(int x = 0; x < studentCount; x++) {
            if(assignmentScores[x][sortOrder[score]].equals("MISSING") ||
                    assignmentScores[x][sortOrder[score]].equals("ABSENT"))
                missing++;
        }
        // The statistics cell is written only when stats[0], the total points earned, is nonzero.
        // Otherwise the row holds only the histogram.
        if(stats[0] != 0) {
            html.append("<TR><TD>");
            if(!categories[sortOrder[score]].equals(""))
                html.append(getString(R.string.category) + "<BR>");
            html.append(getString(R.string.maximum_points_possible) + "<BR>");
            html.append(getString(R.string.total_points_earned) + "<BR>");
            // The label column and the value column below must emit the same lines in the same
            // order. In editing mode the mean and standard deviation are left out, and the low
            // line shows stats[3] as a percent.
            if (!isEditing)
                html.append(getString(R.string.mean_) + "<BR>");
            if (!isEditing)
                html.append(getString(R.string.low) + "<BR>");
            else
                html.append(getString(R.string.low) + "<BR>");
            if (!isEditing)
                html.append(getString(R.string.standard_deviation) + "<BR>");
            html.append(getString(R.string.missing_assignments) + "<BR>");
            html.append("</TD>");

            html.append("<TD>");
            if(!categories[sortOrder[score]].equals(""))
                html.append(categories[sortOrder[score]] + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            html.append(maxPoints[sortOrder[score]] + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            html.append((int) stats[0] + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            if(!isEditing) {
                String mean = formatTwoDecimals(stats[1]);
                html.append(mean + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            }
            if(!isEditing) {
                String min = formatTwoDecimals(stats[2]);
                html.append(min + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            }
            else {
                String min = formatTwoDecimals(stats[3]) + "%";
                html.append(min + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            }
            if(!isEditing) {
                String sd = formatTwoDecimals(stats[4]);
                html.append(sd + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            }
            html.append(missing + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            html.append("</TD>");
        }
        html.append("<TD><img src='data:image/png;base64," + base64Image + "' " +
                "width=\"350\" height=\"" + height + "\"></TD></TR></TABLE><BR><BR>");

        html.append("<TABLE BORDER = \"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\" >");

        // Table Headers
        html.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><B><FONT SIZE=3><FONT COLOR = \"FFFFFF\"><B>&nbsp" +
                getString(R.string.first_name) + "&nbsp</B></Th>");
        html.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=3>&nbsp" +
                getString(R.string.Last_name) + "&nbsp</B></Th>");
        if(showIDs)
            html.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=3>&nbsp" +
                    getString(R.string.id_number) + "&nbsp</B></Th>");
        if(showComments) {
            html.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=3>&nbsp" +
                    getString(R.string.score) + "&nbsp</B></Th>");
            html.append("<Th BGCOLOR=\"#0F73C6\" class=\"roundRight\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=3>&nbsp" +
                    getString(R.string.comments) + "&nbsp</B></Th>");
        }
        else
            html.append("<Th BGCOLOR=\"#0F73C6\" class=\"roundRight\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=3>&nbsp" +
                    getString(R.string.score) + "&nbsp</B></Th>");
        html.append("</TR>");

        // Create each row
        for (int x = 0; x < studentCount; x++) {
            String tableRow = "";
            // Alternate the row shading on even and odd rows.
            if (x % 2 == 0)
                tableRow = "BGCOLOR=\"#F5F5F5\"";
            else
                tableRow = "BGCOLOR=\"#EBEBEB\"";
            html.append("<TR " + tableRow + ">" +
                    "<TD " + tableRow + ">" + "<FONT SIZE=3>&nbsp" + firstNames[x] + "&nbsp</TD>");
            html.append("<TD>" + "<FONT SIZE=3>&nbsp" + lastNames[x] + "&nbsp</TD>");
            if(showIDs)
                html.append("<TD>" + "<FONT SIZE=3>&nbsp" + studentIds[x] + "&nbsp</TD>");

            String hexColor;
            // Mask off the alpha byte so the colour formats as #RRGGBB.
            if(useColor)
                hexColor = String.format("#%06X", (0xFFFFFF & gc.getScoreColor(this, assignmentScores[x][sortOrder[score]],maxPoints[sortOrder[score]],classId)));
            else
                hexColor = String.format("#%06X", (0xFFFFFF & Color.rgb(0,0,0)));


            // Numeric scores get a " / max" suffix. Text entries such as MISSING are printed as
            // they are.
            try {
                Double.parseDouble(scoreViews[x][report].getText().toString());
                html.append("<TD align=\"center\">" + "<FONT SIZE=3 " +
                        "FONT COLOR = \"" + hexColor + "\">&nbsp" + scoreViews[x][report].getText().toString() +
                        " / " + maxPoints[sortOrder[score]] + "&nbsp</TD>");
            } catch (NumberFormatException nfe) {
                html.append("<TD align=\"center\">" + "<FONT SIZE=3 " +
                        "FONT COLOR = \"" + hexColor + "\">&nbsp" + scoreViews[x][report].getText().toString() +
                        "&nbsp</TD>");
            }
            if(showComments)
                html.append("<TD>" + "<FONT SIZE=3>&nbsp" + assignmentComments[x][sortOrder[score]].replace("*!",",") + "&nbsp</TD>");
            html.append("</TR>");
        }
        html.append("</TABLE>");


        // Load the webview with the html
        final String text = html.toString();

        final WebView webView = new WebView(this);
        // The WebView is never attached to a window, so it is given a fixed 1000x1400 size by
        // hand. The 1400 must match the height threshold used in the listener.
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.loadDataWithBaseURL("http://www.sample-site.example",text, "text/html", "utf-8", null);
        webView.setPictureListener(new WebView.PictureListener() {
            private boolean scaleApplied = false;
            @Override
            public void onNewPicture(WebView v, Picture pi) {
                // The picture listener fires on every render, including partial ones. Nothing is
                // exported until loading has reached 100.
                if (webView.getProgress() == 100) {
                    // A zero height means layout has not finished yet. Do nothing and wait for the
                    // next picture.
                    if (webView.getContentHeight() <= 0) {
                        /* Content height may not be ready since picture listener is called when new
                         * picture is rendered. On small content this value may not be available */
                    }
                    else if (webView.getContentHeight() > 1400 && !scaleApplied) {
                        /* Zoom out once so that tall content fits the page */
                        double dpi = (double) ((140000 / webView.getContentHeight()) - 1);
                        int newDpi = (int) dpi;
                        webView.setInitialScale(newDpi);
                        webView.getSettings().setLoadWithOverviewMode(false);
                        webView.getSettings().setUseWideViewPort(false);
                        webView.invalidate();
                        // The flag keeps the rescale to a single pass. The next finished picture
                        // falls through to the export branch even if the content is still taller
                        // than 1400.
                        scaleApplied = true;
                    }
                    else {
                        // Clear the listener before exporting, so that later renders cannot start
                        // a second export of the same file.
                        webView.setPictureListener(null); // Unregister picture listener
                        PdfExporter.exportPdf(TeacherAidePro.this,webView,getExternalFilesDir(null),
                                "/PDF/" + fileName,false,new PdfExporter.ExportCallback() {
                                    @Override
                                    public void onExported(final String path) {
                                        // The authority, package name plus ".provider", must match
                                        // the FileProvider declared for the app, or getUriForFile
                                        // throws.
                                        Uri imageUri = FileProvider.getUriForFile(TeacherAidePro.this,
                                                getApplicationContext().getPackageName()
                                                        + ".provider", file);
                                        checkDriveInstalled();
                                        final Intent sendPdf = u_2.a_2.c(TeacherAidePro.this)
                                                .e(imageUri).d();
                                        sendPdf.setAction(Intent.ACTION_VIEW);
                                        // When hasGoogleDocs is set, the intent is pinned to the
                                        // com.google.android.apps.docs package. Otherwise any
                                        // viewer can handle it.
                                        if (hasGoogleDocs)
                                            sendPdf.setPackage("com.google.android.apps.docs");
                                        sendPdf.setData(imageUri);
                                        // The receiving app needs these grants to open the content
                                        // URI.
                                        sendPdf.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        startActivity(sendPdf);
                                    }
                                    @Override
                                    public void onExportFailed() {

                                    }
                                });
                    }
                }
            }
        });
    }
    public void createRowViews() {
        // Always builds exactly 200 rows, so rowLayouts2, cellViews, detailViews and countViews
        // must each hold at least 200 entries.
        for(int x = 0; x < 200; x++) {
            rowLayouts2[x] = new LinearLayout(this);
            rowLayouts2[x].setOrientation(LinearLayout.VERTICAL);
            rowLayouts2[x].setBackgroundResource(selectableBackground.resourceId);
            // The tag holds the row index, so the shared rowClickListener can tell which row was
            // tapped.
            rowLayouts2[x].setTag(x);
            rowLayouts2[x].setOnClickListener(rowClickListener);

            cellViews[x] = new TextView(this);
            Typeface robotoThin = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            cellViews[x].setTypeface(robotoThin);
            cellViews[x].setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            cellViews[x].setPadding(spacingPx, 0, spacingPx, 0);

            cellViews[x].setTextSize(baseTextSize - 2);
            cellViews[x].setSingleLine(true);
            cellViews[x].setTypeface(null, Typeface.BOLD);
            cellViews[x].setWidth(cellWidth);
            cellViews[x].setTextColor(z.a_2.getColor(this,R.color.colorTextPrimary2));
            cellViews[x].setEllipsize(TextUtils.TruncateAt.END);
            cellViews[x].setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

            detailViews[x] = new TextView(this);
            detailViews[x].setGravity(Gravity.CENTER_HORIZONTAL);
            detailViews[x].setWidth(cellWidth);
            detailViews[x].setTextSize(baseTextSize - 3);
            detailViews[x].setSingleLine(true);
            detailViews[x].setTextColor(z.a_2.getColor(this,R.color.colorTextSecondary2));

            countViews[x] = new TextView(this);
            countViews[x].setGravity(Gravity.CENTER_HORIZONTAL);
            countViews[x].setWidth(cellWidth);
            countViews[x].setTextSize(baseTextSize - 3);
            countViews[x].setSingleLine(true);
            countViews[x].setTextColor(z.a_2.getColor(this,R.color.colorTextSecondary2));

            rowLayouts2[x].addView(cellViews[x]);
            rowLayouts2[x].addView(detailViews[x]);
            rowLayouts2[x].addView(countViews[x]);
        }
    }
    public void showEmailDialog(final String bccTo) {
        final boolean[] selected2 = new boolean[]{false,false,false};
        final CharSequence[] magListItems = {
                getString(R.string.student_emails),
                getString(R.string.parent_contact_dates),
        };
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.include_the_following));
        builder.setMultiChoiceItems(magListItems, null, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // which is the position of the item in magListItems.
                if(isChecked)
                    selected2[which] = true;
                else
                    selected2[which] = false;
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Addresses are joined with the separator from preferences (default ";"). A
                // separator is left after the last one.
                String separator = prefs.getString("emailSeparator",";");
                String emails = "";
                for(int x = 0; x < studentCount; x++) {
                    // Only students whose selectedFlags entry is set are included. Empty values
                    // are skipped.
                    if(selectedFlags[x]) {
                        // The first choice adds studentIds2. The second adds endDates and
                        // birthdays.
                        if(selected2[0] && !studentIds2[x].equals(""))
                            emails += studentIds2[x] + separator;
                        if(selected2[1]) {
                            if(!endDates[x].equals(""))
                                emails += endDates[x] + separator;
                            if(!birthdays[x].equals(""))
                                emails += birthdays[x] + separator;
                        }

                    }
                }

                Intent email = new Intent(Intent.ACTION_SEND);
                // "BCC" puts every address in the BCC field. Any other value puts them in the To
                // field.
                if(bccTo.equals("BCC"))
                    email.putExtra(Intent.EXTRA_BCC, new String[]{emails});
                else
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{emails});
                email.setType("text/html");

                startActivity(Intent.createChooser(email, getString(R.string.choose_an_email_client)));
            }
        });
        builder.show();
    }
    public void generateAttendanceReport(int daySelected) {
        // go to each classes attendance for the current quarter and look for the same day.
        for(int x = 0; x < classCount; x++) {
            // -1 marks a class that has no entry for the selected day.
            dayIndexes[x] = -1;
        }

        Calendar calendarOrigin = new GregorianCalendar();
        calendarOrigin.setTimeInMillis(dateMillis[daySelected]);

        int dayToCheckDayOfYear = calendarOrigin.get(Calendar.DAY_OF_YEAR);
        int dayToCheckMonth = calendarOrigin.get(Calendar.MONTH);
        int dayToCheckYear = calendarOrigin.get(Calendar.YEAR);

        // Find the index of the selected day in each class's date list.
        for(int x = 0; x < classCount; x++) {
            // Get the Date List
            int dates = (currentYear*10000)+(currentTerm*100)+x;
            String attCheck = prefs.getString("date" + dates, " , ");
            String[] dateList = attCheck.split(",");

            // Go through each date for the current class
            boolean done = false;
            // Entry 0 of the stored list is skipped and the last entry is never checked.
            // dayIndexes stores y, which is one less than the matched entry's position. The
            // default " , " splits into two entries, so the loop does not run and the class keeps
            // -1.
            for(int y = 0; y < dateList.length - 2; y++) {
                // Entries with a decimal point are seconds and are scaled to milliseconds, e.g.
                // "1.5" becomes 1500. Entries without one are parsed as milliseconds directly.
                if(!done && dateList[y+1].contains(".")) {
                    long lDate2 = (long) (Double.parseDouble(dateList[y+1])*1000);
                    Calendar calendarToCheck = new GregorianCalendar();
                    calendarToCheck.setTimeInMillis(lDate2);

                    int checkingDayOfYear = calendarToCheck.get(Calendar.DAY_OF_YEAR);
                    int checkingDayMonth = calendarToCheck.get(Calendar.MONTH);
                    int checkingDayYear = calendarToCheck.get(Calendar.YEAR);

                    // Match on the calendar day in the default time zone rather than on the exact
                    // instant, so different times on the same day still match.
                    if(checkingDayOfYear == dayToCheckDayOfYear &&
                            checkingDayMonth == dayToCheckMonth &&
                            checkingDayYear == dayToCheckYear) {
                        dayIndexes[x] = y;
                        done = true;
                    }
                }
                else if(!done) {
                    long lDate2 = Long.parseLong(dateList[y+1]);
                    Calendar calendarToCheck = new GregorianCalendar();
                    calendarToCheck.setTimeInMillis(lDate2);

                    int checkingDayOfYear = calendarToCheck.get(Calendar.DAY_OF_YEAR);
                    int checkingDayMonth = calendarToCheck.get(Calendar.MONTH);
                    int checkingDayYear = calendarToCheck.get(Calendar.YEAR);

                    if(checkingDayOfYear == dayToCheckDayOfYear &&
                            checkingDayMonth == dayToCheckMonth &&
                            checkingDayYear == dayToCheckYear) {
                        dayIndexes[x] = y;
                        done = true;
                    }
                }
            }
        }

        // Remove each class's old attendance PDF before the new report is made.
        for (int x = 0; x < classCount; x++) {
            String fileName = classNames2[x].replaceAll("[\\\\/?:\"*><|]", "");
            // Delete the file if it exists
            File file = new File(getExternalFilesDir(null) + "/PDF/" + fileName + "_Attendance.pdf");
            if (file.exists())
                file.delete();
        }



        // Create PDF
        SeatingChartRenderer seatChart = new SeatingChartRenderer();
        String monthName = seatChart.getMonthName(this,dateMillis[daySelected]);
        String numericalDate = seatChart.getDayOfMonth(this,dateMillis[daySelected]);
        String fileName = numericalDate + "-" + monthName + "_Attendance_Report_All_Classes.pdf";
        // Delete the file if it exists
        File file = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/" + fileName);
        if(file.exists())
            file.delete();

        exportAttendancePdf(numericalDate + "-" + monthName);
    }

}
