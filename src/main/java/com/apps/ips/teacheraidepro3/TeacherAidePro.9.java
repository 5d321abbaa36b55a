package com.apps.ips.teacheraidepro3;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import com.dropbox.core.oauth.DbxCredential;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Main screen. The selected year, term and period are kept in the fields below and persisted under
 * the prefs keys "currentYear", "currentMP" and "currentPeriod".
 */
public class TeacherAidePro extends e.b_2 implements TextToSpeech.OnInitListener {
    // 1. UI COMPONENTS
    public TextView firstLabel, secondLabel, classNameLabel;
    public LinearLayout contentLayout, rowContainer, contentLayout2;
    public FloatingActionButton fab;
    public MaterialButton actionButton;
    public ImageView leftIconView, photoView;
    public LinearLayout[][] cellLayouts, cellBottoms;
    public LinearLayout[] rowLayouts2, gradeCardLayouts;
    public TypedValue selectableBackground;

    public static int staticCountTwo;
    public int gradeCardWidth2, spacingPx2;

    // 2. PREFERENCES & STORAGE
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    // 3. STATE & MODE FLAGS
    public boolean
            attendanceMode,
            categoryEnabled,
            reverseOrder,
            compactMode2,
            autoSync,
            gmailEnabled,
            needsRefresh,
            canRefresh;

    public boolean callOneTime;

    // 4. IDENTITY & SELECTION DATA
    public String accountType = "Google", accountName, accountEmail;
    public String courseId, deviceType, messageBody;
    public String[] termNames, yearNames, classNames, classNames2, categoryNames, custom1Values, custom2Values;
    public String[] advisorNames, advisorEmails, advisorPhones;
    public int[] settingValues;

    // 5. NUMERIC COUNTERS & CONTEXTUAL METRICS
    public float scale;
    public int
                assignmentIndex,
                classId,
                currentMP,
                currentPeriod,
                currentYear,
                selectedRow,
                studentCount,
                attendanceRowCount,
                rowCount,
                visibleTermCount,
                advisorCount;

    // 6. OTHER FLAGS
    public boolean autoSave = false, hasBackup;

    // 7. GOOGLE AUTH & CLOUD CONTEXT
    public GoogleAccountCredential credential;
    public DbxCredential dropboxCredential;

    // ------------------------------------------------------------

    public void showPeriodDialog()
    {
        // Builds a dialog for choosing the year (three fixed choices) and the term. Each choice
        // saves the selection, rebuilds the class data and closes the dialog.
        dimUnsetLabels();

        // The year choices are shown only when this holds
        boolean studentsExist;
        studentsExist = hasAllStudents();

        // The term choices are shown only when this holds
        boolean yearExists = hasSavedClasses(currentYear);

        // Define the dialog
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        // 5 dp in pixels, the base unit for all padding here; at scale 2.0 it is 10 px.
        int s5 = (int) (5 * scale);

        // Layout to hold all the other layouts
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(s5*2, s5, s5, s5*2);

        // Rows holding the year choices
        LinearLayout innerLayout = new LinearLayout(this);
        innerLayout.setPadding(s5*2,0,s5,s5*3);
        innerLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout innerLayout2 = new LinearLayout(this);
        innerLayout2.setPadding(s5*2,0,s5,s5*3);
        innerLayout2.setOrientation(LinearLayout.HORIZONTAL);

        int widthHeight = (int) (140 * scale);
        int heightHeight = (int) (50 * scale);

        // Year header
        LinearLayout layoutBorderTop = new LinearLayout(this);
        layoutBorderTop.setOrientation(LinearLayout.HORIZONTAL);
        layoutBorderTop.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        layoutBorderTop.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                heightHeight));
        layoutBorderTop.setPadding(3*s5, s5, s5, s5);

        TextView textViewBorderTop = new TextView(this);
        textViewBorderTop.setPadding(3*s5,0,0,0);
        textViewBorderTop.setText(getString(2131886281) + "     ");
        textViewBorderTop.setTextSize(18);

        layoutBorderTop.addView(textViewBorderTop);

        // First year choice
        final TextView textViewAllYears = new TextView(this);
        textViewAllYears.setWidth(widthHeight);
        textViewAllYears.setPadding(s5*2,s5,0,s5);
        textViewAllYears.setTextSize(16);
        // yearNames must hold at least three entries, because indexes 0, 1 and 2 are read
        // directly.
        textViewAllYears.setTextColor(z.a_2.getColor(this, 2131099761));
        textViewAllYears.setSingleLine(true);
        textViewAllYears.setText(yearNames[0]);
        textViewAllYears.setBackgroundResource(selectableBackground.resourceId);
        textViewAllYears.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fab.show();

                // Clear all color selections
                clearSelections();

                // Switch to the chosen year, its first term and first period
                currentYear = 0;
                currentMP = 0;
                currentPeriod = 0;

                prefsEditor.putInt("currentYear", currentYear);
                prefsEditor.putInt("currentMP", currentMP);
                prefsEditor.putInt("currentPeriod", currentPeriod);
                // commit() writes synchronously, unlike apply(), so the new selection is already
                // stored when the class is reloaded below.
                prefsEditor.commit();
                invalidateOptionsMenu();

                // Packs the selection into one number, for example year 1, term 2, period 3 gives
                // 10203. It stays unique only while the term and period are below 100.
                classId = currentYear*10000 + currentMP*100 + currentPeriod;

                loadTermNames();
                loadClassNames();

                updateIcons();

                // Read after the year changes because each year keeps its own visible term count;
                // 6 is the default.
                visibleTermCount = prefs.getInt("visibleTerms" + currentYear, 6);

                firstLabel.setText(yearNames[currentYear]);
                // Stored names hold "*!" where the user typed a comma, because the stored lists
                // are comma-separated. Commas are restored only for display.
                secondLabel.setText(termNames[currentMP].replace("*!", ","));
                classNameLabel.setText(classNames2[currentPeriod].replace("*!", ","));
                speedTab();
                new ClassLoadTask().execute("hi",null,null);
                refreshStudentList();

                refreshLayout(true);
                dialog.dismiss();

            }
        });

        // Second year choice
        final TextView textViewYearOne = new TextView(this);
        textViewYearOne.setWidth(widthHeight);
        textViewYearOne.setPadding(s5*2,s5,0,s5);
        textViewYearOne.setTextSize(16);
        textViewYearOne.setTextColor(z.a_2.getColor(this, 2131099761));
        textViewYearOne.setSingleLine(true);
        textViewYearOne.setText(yearNames[1]);
        textViewYearOne.setBackgroundResource(selectableBackground.resourceId);
        textViewYearOne.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fab.show();

                // Clear all color selections
                clearSelections();

                // Switch to the chosen year, its first term and first period
                currentYear = 1;
                currentMP = 0;
                currentPeriod = 0;

                prefsEditor.putInt("currentYear", currentYear);
                prefsEditor.putInt("currentMP", currentMP);
                prefsEditor.putInt("currentPeriod", currentPeriod);
                prefsEditor.commit();
                invalidateOptionsMenu();

                classId = currentYear*10000 + currentMP*100 + currentPeriod;

                loadTermNames();
                loadClassNames();

                visibleTermCount = prefs.getInt("visibleTerms" + currentYear, 6);

                firstLabel.setText(yearNames[currentYear]);
                secondLabel.setText(termNames[currentMP].replace("*!", ","));
                classNameLabel.setText(classNames2[currentPeriod].replace("*!", ","));

                updateIcons();
                // -1 means nothing is selected, so no assignment or row index from the previous
                // year is carried over.
                assignmentIndex = -1;
                selectedRow = -1;

                speedTab();
                new ClassLoadTask().execute("hi",null,null);
                refreshStudentList();

                refreshLayout(true);
                dialog.dismiss();

            }
        });

        // Third year choice
        final TextView textViewYearTwo = new TextView(this);
        textViewYearTwo.setWidth(widthHeight);
        textViewYearTwo.setPadding(s5*2,s5,0,s5);
        textViewYearTwo.setTextSize(16);
        textViewYearTwo.setTextColor(z.a_2.getColor(this, 2131099761));
        textViewYearTwo.setSingleLine(true);
        textViewYearTwo.setText(yearNames[2]);
        textViewYearTwo.setBackgroundResource(selectableBackground.resourceId);
        textViewYearTwo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fab.show();

                // Clear all color selections
                clearSelections();

                // Switch to the chosen year, its first term and first period
                currentYear = 2;
                currentMP = 0;
                currentPeriod = 0;

                prefsEditor.putInt("currentYear", currentYear);
                prefsEditor.putInt("currentMP", currentMP);
                prefsEditor.putInt("currentPeriod", currentPeriod);
                prefsEditor.commit();
                invalidateOptionsMenu();

                classId = currentYear*10000 + currentMP*100 + currentPeriod;

                loadTermNames();
                loadClassNames();

                visibleTermCount = prefs.getInt("visibleTerms" + currentYear, 6);

                firstLabel.setText(yearNames[currentYear]);
                secondLabel.setText(termNames[currentMP].replace("*!", ","));
                classNameLabel.setText(classNames2[currentPeriod].replace("*!", ","));

                updateIcons();
                assignmentIndex = -1;
                selectedRow = -1;

                speedTab();
                new ClassLoadTask().execute("hi",null,null);
                refreshStudentList();

                refreshLayout(true);
                dialog.dismiss();

            }
        });

        // Highlight the current year
        final TextView[] textViewYears = {textViewAllYears, textViewYearOne, textViewYearTwo};
        // currentYear must be 0, 1 or 2; any other value is outside this array.
        textViewYears[currentYear].setTextColor(z.a_2.getColor(this, 2131099755));
        textViewYears[currentYear].setTypeface(null, Typeface.BOLD);
        textViewYears[currentYear].setTextSize(19);

        // Add the TextViews with the years into separate linear layouts
        innerLayout.addView(textViewYears[0]);
        innerLayout.addView(textViewYears[1]);
        innerLayout2.addView(textViewYears[2]);

        // The year section is shown only when hasAllStudents() holds, and the term section only
        // when the current year has saved classes. With neither, the dialog is empty.
        if (studentsExist) {
            layout.addView(layoutBorderTop);
            layout.addView(innerLayout);
            layout.addView(innerLayout2);
        }


        if (yearExists) {

            int widthHeight2 = (int) (140 * scale);

            // Terms header
            LinearLayout layoutBorder1 = new LinearLayout(this);
            layoutBorder1.setOrientation(LinearLayout.HORIZONTAL);
            layoutBorder1.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            layoutBorder1.setPadding(3 * s5, 2 * s5, s5, s5);
            layoutBorder1.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, heightHeight));

            TextView textViewBorder1 = new TextView(this);
            textViewBorder1.setText(getString(2131886280));
            textViewBorder1.setPadding(3*s5,s5,3*s5,s5);
            textViewBorder1.setTextSize(18);

            // Settings icon that opens the term names settings
            ImageView view2 = new ImageView(this);
            view2.setPadding(spacingPx2 * 2, spacingPx2, spacingPx2 * 2, spacingPx2);
            view2.setImageResource(2131231083);
            view2.setBackgroundResource(selectableBackground.resourceId);
            view2.setColorFilter(z.a_2.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);
            view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(TeacherAidePro.this, SettingsTermNames.class);
                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("currentYear", currentYear);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            layoutBorder1.addView(textViewBorder1);
            layoutBorder1.addView(view2);

            // Create an array of LinearLayouts
            LinearLayout[] rowLayout = new LinearLayout[3];
            // One view per visible term. termNames must have at least visibleTermCount entries.
            final TextView[] textViews9 = new TextView[visibleTermCount];

            // Sets the widths and sizes
            for (int x = 0; x < visibleTermCount; x++) {
                // The loop variable cannot be captured by the listener, so a final copy records
                // which term this view selects.
                final int slot = x;
                textViews9[x] = new TextView(this);
                textViews9[x].setWidth(widthHeight2);
                textViews9[x].setTextColor(z.a_2.getColor(this, 2131099761));
                textViews9[x].setPadding(s5*2, s5, 0, s5);
                textViews9[x].setTextSize(16);
                textViews9[x].setText(termNames[x].replace("*!", ","));
                textViews9[x].setBackgroundResource(selectableBackground.resourceId);
                textViews9[x].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        fab.show();

                        // Clear all color selections
                        clearSelections();

                        // Only the term changes; the year and period are kept, so
                        // classNames2[currentPeriod] must still exist after loadClassNames().
                        currentMP = slot;
                        prefsEditor.putInt("currentMP", currentMP);
                        prefsEditor.commit();
                        invalidateOptionsMenu();

                        classId = currentYear*10000 + currentMP*100 + currentPeriod;

                        loadClassNames();
                        secondLabel.setText(termNames[currentMP].replace("*!", ","));
                        classNameLabel.setText(classNames2[currentPeriod].replace("*!", ","));

                        updateIcons();

                        assignmentIndex = -1;
                        selectedRow = -1;

                        speedTab();
                        new ClassLoadTask().execute("hi",null,null);
                        refreshStudentList();

                        refreshLayout(true);
                        dialog.dismiss();
                    }
                });
            }

            // Row x holds terms x and x + 3
            for (int x = 0; x < 3; x++) {
                rowLayout[x] = new LinearLayout(this);
                rowLayout[x].setOrientation(LinearLayout.HORIZONTAL);
                rowLayout[x].setPadding(s5, s5, s5, s5);
                if ((x) < visibleTermCount) { rowLayout[x].addView(textViews9[x]); }
                if ((x + 3) < visibleTermCount) { rowLayout[x].addView(textViews9[x + 3]); }
            }

            // Highlight the current term
            if (currentMP < visibleTermCount) {
                textViews9[currentMP].setTextColor(z.a_2.getColor(this, 2131099755));
                textViews9[currentMP].setTypeface(null, Typeface.BOLD);
                textViews9[currentMP].setTextSize(18);
            }

            layout.addView(layoutBorder1);
            for (int x = 0; x < 3; x++) {
                layout.addView(rowLayout[x]);
            }

        }


        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Re-adds the prebuilt rows in display order. rowLayouts2 must hold at least as many rows as
     * the active count (attendanceRowCount in attendance mode, rowCount otherwise). A count of 0
     * leaves the layout empty.
     */
    public void addPeriodViews() {
        int iterations;
        contentLayout.removeAllViews();

        if (attendanceMode)  {
                iterations = attendanceRowCount; // iterations are the number of rows that will be made

                if (reverseOrder) {
                    // Reverse order adds the last row first; the views themselves are not rebuilt.
                    for (int i = iterations - 1; i > -1; i--) {
                        contentLayout.addView(rowLayouts2[i]);
                    }
                } else {
                    for (int i = 0; i < iterations; i++) {
                        contentLayout.addView(rowLayouts2[i]);
                    }
                }
        } else {

            iterations = rowCount; // iterations are the number of rows that will be made

            if (reverseOrder) {
                for (int i = iterations - 1; i > -1; i--) {
                    contentLayout.addView(rowLayouts2[i]);
                }
            } else {
                for (int i = 0; i < iterations; i++) {
                    contentLayout.addView(rowLayouts2[i]);
                }
            }
        }
    }

    /**
     * Writes sample data for year 0: two students, two dates, attendance and one graded
     * assignment. Every list starts with " ," and ends with ", ". Java's split drops trailing
     * empty strings, so this keeps empty last fields from being lost.
     */
    public void seedDefaultPreferences() {

        int i;
        // Index 0 is the leading blank field and each student takes the next three. The resource
        // therefore needs at least 7 comma-separated entries.
        String[] studentNamesArray = getString(2131886403).split(",");
        String[] yearsLongArray = {getString(2131886412),getString(2131886414)};
        String[] attendanceArray = {" ,UA,P, ", " ,P,TE, "};
        String[] attendanceComments = {" ," + getString(2131886406) + ",, ", " ,,, "};
        String[] assignmentsArray = {" ,7,6, ", " ,10,ABSENT, "};
        String[] assignmentsComments = {" ,,, ", " ,,, "};

        // Set active students
        prefsEditor.putString("allStudentsList0", getString(2131886403));
        // Each student takes four fields here, the three name parts and a status. For example "
        // ,a,b,c,active,d,e,f,active, ".
        StringBuilder sBuilder = new StringBuilder(" ,");
        for (i = 0; i < 2; i++) {
            sBuilder.append(studentNamesArray[(i * 3) + 1]).append(",");
            sBuilder.append(studentNamesArray[(i * 3) + 2]).append(",");
            sBuilder.append(studentNamesArray[(i * 3) + 3]).append(",");
            sBuilder.append("active,"); // Set active
        }
        sBuilder.append(" ");
        prefsEditor.putString("classStudentNames0", sBuilder.toString());

        // Set years
        for (i = 0; i < 2; i++) {
            // Per-student keys are the prefix followed by the student's three name fields joined
            // with no separator.
            prefsEditor.putString("year0" + studentNamesArray[1 + (i * 3)] + studentNamesArray[2 + (i * 3)] + studentNamesArray[3 + (i * 3)], yearsLongArray[i]);
        }

        // Dates relative to the current week
        Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        Calendar cal3 = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so going back DAY_OF_WEEK+5 days always
        // lands on the Monday of the previous week. On a Wednesday (4) that is 9 days back, and
        // cal3 is the following Tuesday (8 days back). The time of day is kept from now.
        cal.add(Calendar.DATE, -cal2.get(Calendar.DAY_OF_WEEK) - 5);
        cal3.add(Calendar.DATE, -cal2.get(Calendar.DAY_OF_WEEK) - 4);
        long xa = cal3.getTimeInMillis();
        prefsEditor.putString("date0", " ," + cal.getTimeInMillis() + "," + xa + ", ");
        prefsEditor.putString("classNotes0", " ,,, "); // Class notes

        // Set attendance
        for (i = 0; i < 2; i++) {
            prefsEditor.putString("attendance0" + studentNamesArray[1 + (i * 3)] + studentNamesArray[2 + (i * 3)] + studentNamesArray[3 + (i * 3)], attendanceArray[i]);
            prefsEditor.putString("attendanceCom0" + studentNamesArray[1 + (i * 3)] + studentNamesArray[2 + (i * 3)] + studentNamesArray[3 + (i * 3)], attendanceComments[i]);
        }

        // Set assignments
        prefsEditor.putString("title0", getString(2131886548)); // Assignments title
        prefsEditor.putString("Adescription0", " ,,, "); // Assignment description
        // Both sample assignments are out of 10, which matches the grades 7, 6 and 10 set below.
        prefsEditor.putString("mxp0", " ,10,10, "); // Maximum assignment values
        prefsEditor.putString("Adate0", " ," + cal.getTimeInMillis() + "," + xa + ", "); // Assignment dates
        prefsEditor.putString("Acat0", " ,,, "); // Assignment categories
        // Assignment grades and comments per student
        for (i = 0; i < 2; i++) {
            prefsEditor.putString("as0" + studentNamesArray[1 + (i * 3)] + studentNamesArray[2 + (i * 3)] + studentNamesArray[3 + (i * 3)], assignmentsArray[i]);
            prefsEditor.putString("assignmentCom0" + studentNamesArray[1 + (i * 3)] + studentNamesArray[2 + (i * 3)] + studentNamesArray[3 + (i * 3)], assignmentsComments[i]);
        }

        prefsEditor.putString("advisors", getString(2131886547)); // Advisors
        prefsEditor.commit(); // Commit


    }

    /**
     * mkdirs creates missing parents as well, and its failure is not checked here. The share
     * graphic is written only once; an existing file is kept.
     */
    public void createAppDirectories() {
        // Create the app's storage directories
        File f2 = new File(getExternalFilesDir(null) + "/UserBackup");
        File f3 = new File(getExternalFilesDir(null) + "/AutoBackup");
        File f4 = new File(getExternalFilesDir(null) + "/SettingsBackup");
        File f5 = new File(getExternalFilesDir(null) + "/PDF");
        File f6 = new File(getExternalFilesDir(null) + "/PDF/ProgressReports");
        File f7 = new File(getExternalFilesDir(null) + "/PDF/SeatingCharts");
        File f8 = new File(getExternalFilesDir(null) + "/PDF/Groups");
        File f9 = new File(getExternalFilesDir(null) + "/PDF/AtRisk");
        File f10 = new File(getExternalFilesDir(null) + "/Photos");
        File f11 = new File(getExternalFilesDir(null) + "/CSVExport");
        File f12 = new File(getExternalFilesDir(null) + "/CloudBackup");

        if (!f2.exists()) {
            f2.mkdirs();
        }
        if (!f3.exists()) {
            f3.mkdirs();
        }
        if (!f4.exists()) {
            f4.mkdirs();
        }
        if (!f5.exists()) {
            f5.mkdirs();
        }
        if (!f6.exists()) {
            f6.mkdirs();
        }
        if (!f7.exists()) {
            f7.mkdirs();
        }
        if (!f8.exists()) {
            f8.mkdirs();
        }
        if (!f9.exists()) {
            f9.mkdirs();
        }
        if (!f11.exists()) {
            f11.mkdirs();
        }
        if (!f10.exists()) {
            f10.mkdirs();
        }
        if (!f12.exists()) {
            f12.mkdirs();
        }

        // Create default share graphic
        File file = new File(getExternalFilesDir(null) + "/sharegraphic.jpg");

        if (!file.exists()) {
            Drawable picDrawable = z.a_2.getDrawable(this, 2131231008);
            // The cast holds only if the resource is a bitmap drawable; a vector or other drawable
            // type throws ClassCastException.
            Bitmap bitmap2 = ((BitmapDrawable) picDrawable).getBitmap();
            // Scaled to 1024x500 and saved as JPEG at quality 90.
            Bitmap bitmap = Bitmap.createScaledBitmap(bitmap2, 1024, 500, true);

            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Rebuilds the name column from cellLayouts[i][0]. Both containers are cleared first because a
     * view that still has a parent cannot be added again (addView throws IllegalStateException).
     * The arrays need at least studentCount entries.
     */
    public void rebuildRowLayouts() {
        rowContainer.removeAllViews();

        // 27 dp of right padding outside compact mode; at scale 2.0 that is 54 px.
        int convertToPixels = (int) (27 * scale);

        int studentCount2 = studentCount;

        for (int i = 0; i < studentCount2; i++) {
            cellBottoms[i][0].setVisibility(View.VISIBLE);
            gradeCardLayouts[i].removeAllViews();
            if (compactMode2) {
                gradeCardLayouts[i].setPadding(0,0,0,0);
            } else {
                gradeCardLayouts[i].setPadding(0, 0, convertToPixels, 0);
            }
            gradeCardLayouts[i].addView(cellLayouts[i][0]);
            rowContainer.addView(gradeCardLayouts[i]);
        }
    }

    public void loadAdvisors() {
        // The format is a leading field, then four fields per advisor (name, email, phone, and a
        // fourth not read here), then a trailing field. The default " , " splits into 2 fields and
        // gives 0 advisors.
        String PREFS2 = prefs.getString("advisors", " , ");

        String[] arrayyear0 = PREFS2.split(",");

        advisorCount = 0;

        // Keep only the advisors that have a name
        for (int i = 0; i < (arrayyear0.length - 2)/4; i++) {
            // Entries with an empty name are skipped, so advisorCount can be lower than the number
            // of groups. The advisor arrays must be large enough for every named entry.
            if (!arrayyear0[1+(i*4)].equals("")) {
                advisorNames[advisorCount] = arrayyear0[1+(i*4)];
                advisorEmails[advisorCount] = arrayyear0[2+(i*4)];
                advisorPhones[advisorCount] = arrayyear0[3+(i*4)];
                advisorCount++;
            }
        }
    }

    public final void shareGraphic() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        final String myAppLink;
        if (accountType.equals("Google")) {
            myAppLink = getString(2131887180);

        } else if (accountType.equals("Amazon")) {
            myAppLink = getString(2131887181);

        } else if (accountType.equals("SS")) {
            myAppLink = getString(2131887182) + "http://www.samsungapps.com/topApps/topAppsDetail.as?categoryId=G000010584&contentId=000000500994";

        } else {
            myAppLink = getString(2131887180); // the default
        }

        File imageFileToShare = new File(getExternalFilesDir(null), "sharegraphic.jpg");
        // The authority must match the FileProvider declared for this package with the ".provider"
        // suffix; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", imageFileToShare);
        Uri.fromFile(imageFileToShare);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(2131887183));
        intent.putExtra(Intent.EXTRA_TEXT, myAppLink);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, getString(2131887185)));
    }
}
