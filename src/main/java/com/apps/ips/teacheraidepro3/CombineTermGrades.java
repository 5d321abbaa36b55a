/*
 * Combines a student's grades from several terms of one school year into a weighted final grade
 * and exports the result. The screen lists each visible term with a switch, a weight label and a
 * class button. Turning switches on spreads equal weights through distributeWeights, and the
 * weight dialog or the class popup can then override a term's weight or class. Once at least two
 * checked terms each have a class, the calculate action offers a PDF, a CSV file, or saving the
 * results as a new class in a later term. Each of these paths reloads the active students of
 * classId and then runs calculateGrades, which fills grades and classAverages from
 * SharedPreferences. All data lives in the "UserDB" preferences as comma-joined strings padded
 * with a blank first and last entry, keyed by a name plus an integer class id.
 */
package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AppCompatActivity;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.button.MaterialButton;

import app.backup.GradeCalculator;
import androidx.core.content.ContextCompat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Activity state is held in public fields that all methods share. The per-term arrays have six
 * slots, but onCreate builds views only for the first visibleTermCount of them.
 */
public class CombineTermGrades extends AppCompatActivity  {
    /**
     * Fixed capacity of every per-student array below.
     */
    public int maxStudents = 200;
    public int prefsMode = Activity.MODE_PRIVATE;
    /**
     * Number of class-name slots rewritten in the "cn" list by saveClassGrades.
     */
    public int maxClassNames = 20;
    /**
     * Percent weight per term, set by distributeWeights or showWeightDialog; -1 marks a term whose
     * weight was reset and not reassigned.
     */
    public int [] termWeights = new int [6];
    public String [] firstNames = new String [maxStudents];
    public String [] lastNames = new String [maxStudents];
    public String [] studentIds = new String [maxStudents];
    public String [] studentStatuses = new String [maxStudents];
    /**
     * Columns 0 to 5 hold each term's grade for a student and column 6 holds the weighted
     * combination; -1 in any column means no grade.
     */
    public double [][]grades = new double [maxStudents][7];
    public boolean showLetterGrades;
    public boolean isTrial;
    public boolean hasFullAccess;
    /**
     * Union of category names over the checked terms, rebuilt by loadCategoryNames. Its order
     * gives the column order of classAverages and of both exports.
     */
    public List categoryNames = new ArrayList();
    /**
     * Truncated percent per student and category index from computeClassAverages, or -1 when the
     * category had no counted points.
     */
    public int [][] classAverages = new int[maxStudents][50];
    public String [] termNames = new String [6];
    public LinearLayout mainLayout;
    public TextView[] weightLabels = new TextView[6];
    public TextView[] gradeLabels = new TextView[6];
    public MaterialButton[] classButtons = new MaterialButton[6];
    /**
     * Class slot picked for each term, -1 until one is chosen; it is combined with the year and
     * term to form that term's class id.
     */
    public int [] selectedClassIndexes = new int [6];
    public SwitchCompat[] checkBoxes = new SwitchCompat [6];
    public LinearLayout[] rowLayouts = new LinearLayout[6];
    public int spacingUnit;
    public int screenWidth;
    public int screenHeight;
    public int screenWidthDp;
    public String deviceType;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    public ImageView logoImage;
    public float density;
    public TextView calculateButton;
    public String className;
    /**
     * Set by countCheckedTerms, which clears it when any checked term still has
     * selectedClassIndexes -1; no weight is examined.
     */
    public boolean allWeightsSet;
    public int checkedClassCount;
    /**
     * classId encodes year*10000 + term*100 + class slot, e.g. year 3, term 1, slot 4 gives 30104.
     * It names the class whose roster and grade scale are used.
     */
    public int currentYear, currentTerm, currentPeriod, classId, studentCount, visibleTermCount, visibleClassCount;
    public TextView warningLabel;
    public boolean firstNameFirst;
    public boolean googleDocsChecked = false;
    public boolean googleDocsInstalled = false;
    /**
     * Holds "." or another separator; formatPercent treats anything other than "." as a comma
     * decimal.
     */
    public String decimalSeparator;

    /**
     * Sums points per student and category over every checked term whose class has categories
     * enabled, then turns each sum into a truncated percent. categoryNames must be loaded first,
     * since the work arrays and the classAverages columns follow its order; calculateGrades calls
     * this right after loadCategoryNames.
     */
    public void computeClassAverages(){
        GradeCalculator gradeCalculator = new GradeCalculator();
        // New Java double arrays are zero-filled, so the loop below only restates the starting
        // value.
        double [][]points = new double[studentCount][categoryNames.size()];
        double [][]maxPoints = new double[studentCount][categoryNames.size()];
        for (int j = 0; j < studentCount; j++) {
            for (int k = 0; k < categoryNames.size(); k++) {
                points[j][k] = 0;
                maxPoints[j][k] = 0;
            }
        }
        for (int c = 0; c < visibleTermCount; c++) {

            if (checkBoxes[c].isChecked()) {
                // Class id of the class chosen for term c, in the same encoding as classId.
                int classIdInt = currentYear * 10000 + c * 100 + selectedClassIndexes[c];
                String[] split;
                String[] split2;
                String[] asVals;
                double scoreRaw;
                int i2;
                String studentId;
                // Terms whose class has categories turned off add nothing, so a category found
                // only in such classes stays at -1.
                if (preferences.getBoolean("categoryEnabled" + classIdInt, false)) {
                    // Acat holds each assignment's category, mxp its max points
                    split2 = preferences.getString("mxp" + classIdInt, " , ").split(",");
                    split = preferences.getString("Acat" + classIdInt, " , ").split(",");
                    for (int studentn = 0; studentn < studentCount; studentn++) {
                        // A student's key is first name, last name and id joined with no
                        // separator, matching the suffix of their stored score key.
                        studentId = firstNames[studentn] + lastNames[studentn] + studentIds[studentn];
                        asVals = preferences.getString("as" + classIdInt + studentId, " , ").split(",");
                        for (int j2 = 0; j2 < categoryNames.size(); j2++) {
                            i2 = 0;
                            // i2 is incremented before use, so it walks indexes 1 to length-2 and
                            // skips the blank padding entries at both ends.
                            while (i2 < split.length - 2) {
                                i2++;
                                // An assignment counts toward the category whose name equals its
                                // own; the same index i2 is used in the category, max-point and
                                // score lists.
                                if (split[i2].equals(categoryNames.get(j2))) {
                                    // Scores that are absent, empty or marked EXEMPT are left out
                                    // of both the points and the maximum.
                                    if (asVals.length > i2 + 1 && !asVals[i2].equals("EXEMPT") && !asVals[i2].equals("")) {
                                        scoreRaw = gradeCalculator.getScoreValue(CombineTermGrades.this, asVals[i2], Integer.parseInt(split2[i2]), classIdInt);

                                        // The score is treated as a percent of the max points;
                                        // e.g. a score of 80 on a 50-point assignment adds 40 to
                                        // points and 50 to maxPoints.
                                        points[studentn][j2] = points[studentn][j2] + scoreRaw * Double.parseDouble(split2[i2]) / 100;
                                        maxPoints[studentn][j2] = maxPoints[studentn][j2] + Double.parseDouble(split2[i2]);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Logs the category list and every sum at error level under the TAPRO3 tag.
        Log.e("TAPRO3", categoryNames.toString());
        Log.e("TAPRO3", categoryNames.size()+"");

        for (int st = 0; st < studentCount; st++)
            for (int cat = 0; cat < categoryNames.size(); cat++){
                Log.e("TAPRO3", st+","+cat+"  "+points[st][cat]+" / "+maxPoints[st][cat]);

                // The cast truncates: 39.9 of 50 points is 79.8 and is stored as 79. A zero
                // maximum stores -1 and avoids the division.
                if (maxPoints[st][cat] != 0.0)
                    classAverages[st][cat] = (int)(points[st][cat]*100/maxPoints[st][cat]);
                else
                    classAverages[st][cat] = -1;
            }

    }

    /**
     * Fills grades for every checked term, fills the weighted column 6, and then refreshes
     * categoryNames and classAverages. It relies on loadStudentNames having filled the name arrays
     * and studentCount, which each caller in this class does first.
     */
    public void calculateGrades (){
        String gradeScale;
        // A locale string such as es_MX picks the default scale, which is used only when the class
        // has no stored gradeScale.
        String currentLang = Locale.getDefault().toString();

        if (currentLang.equals("es_MX"))
            gradeScale = " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50,Reprobado,0, ";
        else if (currentLang.equals("pt_BR"))
            gradeScale = " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30,Deficiente,0, ";
        else
            gradeScale = " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ";
        // The stored scale is a padded list whose second entry is "true" or "false". Only that
        // flag is read here; the letters themselves come from GradeCalculator.getLetterGrade.
        String [] splitGradeScale = preferences.getString("gradeScale"+classId, gradeScale).split(",");
        if (splitGradeScale [1].equals("true"))
            showLetterGrades = true;
        else
            showLetterGrades = false;

        GradeCalculator gradeCalculator = new GradeCalculator();

        for (int t = 0; t < visibleTermCount; t++) {
            if (checkBoxes[t].isChecked()) {
                int classIdInt = currentYear * 10000 + t * 100 + selectedClassIndexes[t];
                // Roster of the class chosen for term t, in the same padded first,last,id,status
                // layout that loadStudentNames reads.
                String cs = preferences.getString("classStudentNames" + classIdInt, " , ");

                for (int i = 0; i < studentCount; i++) {
                    String firstLastID = firstNames[i]+","+lastNames[i]+","+studentIds[i];
                    String studentId = firstNames[i] + lastNames[i] + studentIds[i];
                    // This is a plain substring test: a student counts as enrolled when their
                    // first,last,id triple appears anywhere in that term's roster. Otherwise the
                    // term grade is -1.
                    if (cs.contains(firstLastID))
                        grades[i][t] = gradeCalculator.getGrade(CombineTermGrades.this, studentId, classIdInt, 1451635200000L, System.currentTimeMillis() + 7776000000L);
                    else
                        grades[i][t] = -1;
                }
            }
        }

        // The combined grade sums grade*weight/100 over the checked terms that have a grade. With
        // weights 50/50 and grades 80 and 90 the result is 85; a term at -1 adds nothing, and the
        // other weights are used as they stand.
        for (int i = 0; i < studentCount; i++) {
            double grade = 0;
            boolean atLeastOne = false;
            for (int t = 0; t < visibleTermCount; t++) {
                if (checkBoxes[t].isChecked()) {
                    if (grades[i][t] != -1) {
                        grade += grades[i][t]*termWeights[t]/100;
                        atLeastOne = true;
                    }
                }
            }
            // Column 6 stays -1 only when no checked term gave this student a grade.
            if (atLeastOne)
                grades[i][6] = grade;
            else
                grades[i][6] = -1;
        }

        // Order matters here, because computeClassAverages sizes its arrays from the categoryNames
        // just loaded.
        loadCategoryNames();
        computeClassAverages();
    }

    /**
     * Sets googleDocsInstalled by asking PackageManager for the named package;
     * NameNotFoundException leaves it false.
     */
    public void checkGoogleDocsInstalled(){
        googleDocsChecked = false;
        googleDocsInstalled = false;
        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
            googleDocsInstalled = true;

        } catch (PackageManager.NameNotFoundException e)
        { }
    }

    /**
     * Counts the checked terms among the visible ones for the calculate button's check of at least
     * two terms, and sets allWeightsSet from the class choices.
     */
    public void countCheckedTerms(){
        checkedClassCount = 0;
        allWeightsSet = true;
        for (int i = 0; i <visibleTermCount; i++)
            if (checkBoxes[i].isChecked()) {
                checkedClassCount++;
                if (selectedClassIndexes[i] == -1)
                    allWeightsSet = false;
            }
    }

    /**
     * Formats a grade with at most one decimal, rounded half up, using the stored separator. With
     * "." 1234.56 gives "1,234.6", otherwise it gives "1.234,6"; 85.0 gives "85".
     */
    public String formatPercent(Double value){
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();

        if (decimalSeparator.equals(".")) {
            dfs.setDecimalSeparator('.');
            dfs.setGroupingSeparator(',');
        } else {
            dfs.setDecimalSeparator(',');
            dfs.setGroupingSeparator('.');
        }
        DecimalFormat df = new DecimalFormat("###,###.###", dfs);
        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(0);
        df.setMaximumFractionDigits(1);
        return df.format(value);
    }

    /**
     * Always writes a dot decimal with at most one digit, so the value stored in preferences never
     * depends on decimalSeparator or the locale. For example 85.25 gives "85.3" and 90.0 gives
     * "90".
     */
    private String formatStoredPercent(double value){
        DecimalFormat df = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(value);
    }
    /**
     * Asks for a whole-number percent for one term and stores it in termWeights, replacing the
     * share that distributeWeights gave it. The next switch change runs distributeWeights again
     * and overwrites the value.
     */
    public void showWeightDialog(final int termIndex){
        final AlertDialog.Builder alert = new AlertDialog.Builder(CombineTermGrades.this);
        alert.setMessage( termNames[termIndex] + " " + getString(R.string.weight));


        final LinearLayout dialogLayout = new LinearLayout(CombineTermGrades.this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout layout = new LinearLayout(CombineTermGrades.this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        final EditText input = new EditText(CombineTermGrades.this);
        input.setWidth((int)(80*density));
        input.setHint("%");
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(input);
        dialogLayout.addView(layout);
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is forced open here, and both buttons below close it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
        alert.setView(dialogLayout);

        alert.setPositiveButton(getString(R.string.positive), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try{
                    // Empty or unparseable text stores 0 instead of throwing.
                    termWeights[termIndex] = Integer.parseInt(input.getText().toString());
                }
                catch(NumberFormatException e){
                    termWeights[termIndex] = 0;
                }
                weightLabels[termIndex].setText( termWeights[termIndex] + " %");
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });

        alert.setNegativeButton(getString(R.string.negative), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        alert.show();
        input.requestFocus();
    }

    /**
     * Writes the combined grades as a CSV file under the app's external files dir and opens a
     * share chooser for it. It reloads students and grades first, so the file reflects the current
     * switches, weights and class choices.
     */
    public void exportCsv(){
        GradeCalculator gradeCalculator = new GradeCalculator();
        loadStudentNames();
        calculateGrades();
        String export = className + " Final Grades";
        export = export + "\n";
        export = export+ getString(R.string.lastname)+","+getString(R.string.firstname)+",";
        // With letter grades on, each grade takes two columns (percent, then letter), so every
        // term header below is followed by a blank header cell.
        if (showLetterGrades)
            export = export+ getString(R.string.percent)+","+getString(R.string.final_grade);
        else
            export = export+ getString(R.string.percent);
        for (int t = 0; t < visibleTermCount; t++) {
            if (checkBoxes[t].isChecked()) {
                export = export + "," + getString(R.string.term) + " " + (t + 1);
                if (showLetterGrades) {
                    export = export + ", ";
                }
            }
        }
        // An extra empty column separates the term grades from the category averages.
        export = export + ",";

        for (int i = 0; i < categoryNames.size(); i++)
            export = export + "," + categoryNames.get(i);

        export = export + "\n";
        for (int i = 0; i < studentCount; i++) {
            export = export + lastNames[i] + "," + firstNames[i];

            // A -1 grade prints the missing text; with letters on, a blank cell keeps the
            // two-column layout aligned.
            if (grades[i][6] == -1) {
                export = export + ","+ getString(R.string.missing);
                if (showLetterGrades)
                    export = export + ", ";
            }
            else {
                if (showLetterGrades) {
                    // Letters come from the grade scale of classId, for both the combined cell and
                    // each term cell.
                    String letter = gradeCalculator.getLetterGrade(CombineTermGrades.this,grades[i][6], classId);
                    // Percent cells are quoted because formatPercent can put a comma in them, e.g.
                    // "85,5%" when the separator is a comma.
                    export = export + ",\"" + formatPercent(grades[i][6]) + "%\",\"" + letter + "\"";
                }
                else
                    export = export + ",\"" +formatPercent(grades[i][6]) + "%" + "\"";
            }

            for (int t = 0; t < visibleTermCount; t++) {
                if (checkBoxes[t].isChecked()) {
                    if (grades[i][t] == -1) {
                        export = export + ","+ getString(R.string.missing);
                        if (showLetterGrades)
                            export = export + ", ";
                    }
                    else {
                        if (showLetterGrades) {
                            String letter = gradeCalculator.getLetterGrade(CombineTermGrades.this,grades[i][t], classId);
                            export = export + ",\"" + formatPercent(grades[i][t]) + "%\",\"" + letter + "\"";
                        }
                        else
                            export = export + ",\"" + formatPercent(grades[i][t]) + "%" + "\"";
                    }
                }
            }

            export = export + ",";
            // Category averages are written as whole percents, or as the missing text when the
            // value is -1.
            for (int j = 0; j < categoryNames.size(); j++) {
                if (showLetterGrades)
                    if (classAverages[i][j] == -1)
                        export = export + ","+ getString(R.string.missing);
                    else
                        export = export + "," + classAverages[i][j] + "%";
                else
                    if (classAverages[i][j] == -1)
                        export = export + ","+ getString(R.string.missing);
                    else
                        export = export + "," + classAverages[i][j] + "%";
            }
            export = export + "\n";
        }
        // Characters not allowed in file names (\ / ? : " * > < |) are replaced with '-' in the
        // class name.
        File exportFile = new File(getExternalFilesDir(null)+"/CSVExport/"+className.replaceAll("[\\\\/?:\"*><|]", "-")+"_FinalGrades.csv");
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(exportFile));
            bw.write(export);
            bw.flush();
            bw.close();
        } catch (IOException e) {

            e.printStackTrace();
        }

        // Sharing needs a content URI from the FileProvider whose authority is the package name
        // plus ".provider"; FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read it.
        Uri fileUri = FileProvider.getUriForFile(CombineTermGrades.this, getApplicationContext().getPackageName() + ".provider", exportFile);
        Intent share = new Intent(Intent.ACTION_SEND);

        share.putExtra(Intent.EXTRA_SUBJECT, className+" "+getString(R.string.register_title));
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.attached_file)+" "+className);
        share.putExtra(Intent.EXTRA_STREAM, fileUri);
        share.setType("text/plain");
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, null));
    }
    /**
     * CSS placed in the PDF report's HTML. The th classes round the outer corners of the header
     * row, and .watermark lays faint, large, centred text behind the table.
     */
    public String getCssStyle (){
        return "<style>\n" +
                "th.straight {color: #FFFFFF;}\n" +
                "th.roundRight {border-radius: 0 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                "color: #FFFFFF}\n" +
                "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
                "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n"+

                ".watermark {\n" +
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}"+
                "</style>\n\n";
    }

    /**
     * Rebuilds categoryNames as the union of category names from each checked term whose class has
     * categories enabled. It keeps the order in which names are first seen and drops duplicates.
     */
    public void loadCategoryNames (){
        categoryNames = new ArrayList<String>();

        for (int c = 0; c < visibleTermCount; c++)
            if (checkBoxes[c].isChecked()) {
                int classIdInt = currentYear * 10000 + c * 100 + selectedClassIndexes[c];
                if (preferences.getBoolean("categoryEnabled" + classIdInt, false)) {
                    // The category list is stored as name,weight pairs after the blank first
                    // entry, so names sit at odd indexes. For example " ,Tests,40,Quizzes,60, "
                    // splits into 6 entries and gives (6-2)/2 = 2 names.
                    String [] catArray = preferences.getString("w"+ classIdInt, " , ").split(",");
                    for (int i = 0; i < (catArray.length-2)/2; i++)
                        if (!catArray[2*i+1].equals("")){
                            String cat = catArray[2*i+1];

                            if (!categoryNames.contains(cat))
                                categoryNames.add(cat);
                        }
                }
            }
        Log.e("TAPRO3", categoryNames.toString());
        Log.e("TAPRO3", categoryNames.size()+"");
    }

    /**
     * Reads the roster of classId and keeps only students whose status is "active", packing them
     * at the front of the name arrays. studentCount first holds the record count and ends as the
     * active count.
     */
    public void loadStudentNames (){
        String cs = preferences.getString("classStudentNames" + classId, " , ");
        String [] csArray = cs.split(",");
        // Each record is first,last,id,status after the blank first entry. " ,Ann,Lee,7,active, "
        // splits into 6 parts, so (6-2)/4 = 1 record, with its status at index 4.
        studentCount = (csArray.length-2)/4;

        int count = 0;
        for (int i = 0; i < studentCount; i++){
            if (csArray[(i+1)*4].equals("active")) {
                firstNames[count] = csArray[i * 4 + 1];
                lastNames[count] = csArray[i * 4 + 2];
                studentIds[count] = csArray[i * 4 + 3];
                studentStatuses[count] = csArray[(i + 1) * 4];
                count++;
            }
        }
        studentCount = count;
    }
    /**
     * Fills all six termNames for the year. Empty entries become the localized term word plus the
     * number, and "*!" is turned back into the comma it stands for in storage.
     */
    public void loadTermNames (){
        // The default splits into a blank, six empty names and a trailing blank. Because the last
        // entry is not empty, split keeps the empty names before it.
        String [] termsArray = preferences.getString("termNames"+currentYear, " ,,,,,,, ").split(",");
        for (int i = 0; i < 6; i++)
            if (termsArray[i+1].equals(""))
                termNames[i] = getString(R.string.term)+" "+(i+1);
            else
                termNames[i] = termsArray[i+1].replace("*!", ",");
    }

    /**
     * Resets every visible term's weight to -1, then gives the checked ones equal integer shares
     * that sum to 100. With zero or one checked term, all labels are cleared and the weights stay
     * -1. It runs on every switch change, so it overwrites weights typed in showWeightDialog.
     */
    public void distributeWeights(){
        int counter = 0;
        for (int i = 0; i < visibleTermCount; i++){
            termWeights[i] = -1;
            if (checkBoxes[i].isChecked())
                counter++;
        }
        if (counter == 0 || counter == 1){
            for (int i = 0; i < visibleTermCount; i++)
                weightLabels[i].setText("");
        }
        if (counter == 2){
            for (int i = 0; i < visibleTermCount; i++)
                if (checkBoxes[i].isChecked()) {
                    termWeights[i] = 50;
                    weightLabels[i].setText(termWeights[i] + " %");
                }
                else
                    weightLabels[i].setText("");
        }
        else if (counter == 3){
            // Three terms cannot split 100 evenly, so the shares go 33, 33, 34 in term order and
            // the last checked term gets the extra point.
            int [] weights = {33, 33, 34};
            int count = 0;
            for (int i = 0; i < visibleTermCount; i++)
                if (checkBoxes[i].isChecked()) {
                    termWeights[i] = weights[count];
                    weightLabels[i].setText(termWeights[i] + " %");
                    count++;
                }
                else
                    weightLabels[i].setText("");
        }
        else if (counter == 4){
            for (int i = 0; i < visibleTermCount; i++)
                if (checkBoxes[i].isChecked()) {
                    termWeights[i] = 25;
                    weightLabels[i].setText(termWeights[i] + " %");
                }
                else
                    weightLabels[i].setText("");
        }
        else if (counter == 5){
            for (int i = 0; i < visibleTermCount; i++)
                if (checkBoxes[i].isChecked()) {
                    termWeights[i] = 20;
                    weightLabels[i].setText(termWeights[i] + " %");
                }
                else
                    weightLabels[i].setText("");
        }
        else if (counter == 6){
            // With six terms the shares are 16+16+17+17+17+17 = 100, and the first two checked
            // terms get the smaller share.
            int [] weights = {16, 16, 17, 17, 17, 17};
            int count = 0;
            for (int i = 0; i < visibleTermCount; i++)
                if (checkBoxes[i].isChecked()) {
                    termWeights[i] = weights[count];
                    weightLabels[i].setText(termWeights[i] + " %");
                    count++;
                }
                else
                    weightLabels[i].setText("");
        }
    }

    /**
     * Stores the combined results as a new class in slot classIndex of term termIndex. It copies
     * the current class's roster, adds one assignment per checked term, writes each student's term
     * percents as scores and names the slot after className. The new class has categories and
     * weighting on, with one category per term weighted by termWeights.
     */
    public void saveClassGrades (int termIndex, int classIndex){
        loadStudentNames();
        calculateGrades();

        // Each list starts with the blank-plus-comma padding and gets one entry per checked term;
        // a trailing blank is appended when it is stored.
        String classNamesDB = " ,";
        String title = " ,";
        String description = " ,";
        String date = " ,";
        String maxPoints = " ,";
        String category = " ,";
        String classroomId = " ,";
        String weight = " ,";
        // Target class id, in the same year/term/slot encoding.
        int classIdTerm = currentYear * 10000 + termIndex * 100 + classIndex;
        // The whole roster string is copied, inactive students included.
        String cs = preferences.getString("classStudentNames" + classId, " , ");
        preferencesEditor.putString("classStudentNames" + classIdTerm, cs);
        preferencesEditor.putBoolean("categoryEnabled" + classIdTerm, true);
        preferencesEditor.putBoolean("weightingEnabled" + classIdTerm, true);

        for (int t = 0; t < visibleTermCount; t++) {
            if (checkBoxes[t].isChecked()) {
                // Commas in term names become "*!" so they cannot split the stored list.
                title = title + termNames[t].replace(",", "*!") + ",";
                description = description + ",";
                // Every generated assignment is dated now and is out of 100, so each term percent
                // becomes its score out of 100.
                date = date + System.currentTimeMillis() + ",";
                maxPoints = maxPoints + 100 + ",";
                category = category + termNames[t].replace(",", "*!") + ",";
                classroomId = classroomId + ",";
                // The weight list pairs each term-named category with its term weight, in the
                // name,weight layout that loadCategoryNames reads.
                weight = weight + termNames[t].replace(",", "*!") + "," + termWeights[t] + ",";
            }
        }
        preferencesEditor.putString("title" + classIdTerm, title+" ");
        preferencesEditor.putString("Adescription" + classIdTerm, description+" ");
        preferencesEditor.putString("Adate" + classIdTerm, date+" ");
        preferencesEditor.putString("mxp" + classIdTerm, maxPoints+" ");
        preferencesEditor.putString("Acat" + classIdTerm, category+" ");
        preferencesEditor.putString("AclassroomId"+ classIdTerm,classroomId+" ");
        preferencesEditor.putString("w"+ classIdTerm,weight+" ");

        for (int i = 0; i < studentCount; i++){
                String studentId = firstNames[i]+lastNames[i]+studentIds[i];
                String as = " ,";
                String comments = " ,";
                for (int t = 0; t < visibleTermCount; t++) {
                    if (checkBoxes[t].isChecked()) {
                        if (grades[i][t] != -1)
                            as = as + formatStoredPercent(grades[i][t]) + ",";
                        else
                            as = as +  ",";
                        comments = comments + ",";
                    }
                }
                preferencesEditor.putString("as" + classIdTerm+studentId, as+" ");
                preferencesEditor.putString("assignmentCom" + classIdTerm+studentId, comments+" ");
        }
        String [] classNames20 = new String [20];
        // Class names for a term use the key "cn" + year*100 + term, a different encoding from
        // class ids. Short or missing lists fall back to "period N" names.
        String [] className20 = preferences.getString("cn" + (currentYear * 100 + termIndex), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        for (int i = 0; i < maxClassNames; i++){
            if (className20.length > i+1) {
                if (className20[i + 1].equals(""))
                    classNames20[i] = getString(R.string.period)+ " " + (i+1);
                else
                    classNames20[i] = className20[i + 1];
            }
            else
                classNames20[i] = getString(R.string.period)+ " " + (i+1);
        }
        // Only the chosen slot is renamed; the other slots keep their stored or default names, and
        // those are written back as well.
        classNames20[classIndex] = className.replace(",", "*!");
        for (int i = 0; i < 20; i++)
            classNamesDB = classNamesDB + classNames20[i] + ",";
        preferencesEditor.putString("cn" + (currentYear * 100 + termIndex), classNamesDB+" ");
        // commit writes synchronously, before the confirmation dialog is shown.
        preferencesEditor.commit();
        showMessage(getString(R.string.attention), getString(R.string.saved_data));
    }

    /**
     * Shows a cancelable dialog whose single OK button just dismisses it.
     */
    public void showMessage(String title, String message) {
        AlertDialog.Builder a_builder =
                new AlertDialog.Builder(CombineTermGrades.this);
        a_builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton(getString(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
        AlertDialog alert = a_builder.create();
        alert.show();
    }
    /**
     * Lists the first visibleClassCount class slots of a term and records the picked slot in
     * selectedClassIndexes; the menu item ids are the slot indexes.
     */
    public void showClassPopup (View view, final int termIndex){
        int classIdGrading = currentYear * 100 + termIndex;
        String className20 [] = preferences.getString("cn"+ classIdGrading, " ,,,,,,,,,,,,,,,,,,,,,").split(",");
        final String [] classNames = new String[visibleClassCount];
        for (int i = 0; i < visibleClassCount; i++){
            if (className20.length > i+1) {
                if (className20[i + 1].equals(""))
                    classNames[i] = getString(R.string.period)+ " " + (i+1);
                else
                    classNames[i] = className20[i + 1].replace("*!", ",");
            }
            else
                classNames[i] = getString(R.string.period)+ " " + (i+1);
        }
        PopupMenu popup = new PopupMenu(CombineTermGrades.this, view);
        for (int i = 0; i < visibleClassCount; i++)
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, classNames[i]);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                selectedClassIndexes[termIndex] = item.getItemId();
                classButtons[termIndex].setText(classNames[item.getItemId()].replace("*!", ","));
                classButtons[termIndex].setBackgroundColor(ContextCompat.getColor(CombineTermGrades.this, R.color.attBlue));
                // Picking a class in the current term also moves classId, so later rosters and
                // letter scales come from that class.
                if (termIndex == currentTerm)
                    classId = currentYear * 10000 + currentTerm * 100 + selectedClassIndexes[termIndex];
                return true;
            }
        });
        popup.show();
    }
    /**
     * Offers only the class slots of the target term whose roster is absent or empty, then saves
     * the combined grades into the one chosen. When every visible slot already has students, a
     * message is shown instead.
     */
    public void showStudentPicker(final int termIndex){
        int [] unRemovablePosition = new int[visibleClassCount];
        int counter = 0;

        for (int i = 0; i < visibleClassCount; i++) {
            int classIdInt = currentYear * 10000 + termIndex * 100 + i;
            String studentNames = preferences.getString("classStudentNames" + classIdInt, "");
            // An unset roster reads as "" and an emptied one as the bare padding " , "; both count
            // as free.
            if (studentNames.equals("") || studentNames.equals(" , ")) {
                unRemovablePosition[counter] = i;
                counter++;
            }
        }
        int classIdGrading = currentYear * 100 + termIndex;
        final String [] classNames20 = preferences.getString("cn"+ classIdGrading, " ,,,,,,,,,,,,,,,,,,,,,").split(",");
        final String [] classNames = new String[visibleClassCount];

        for (int i = 0; i < visibleClassCount; i++){
            if (classNames20.length > i+1) {
                if (classNames20[i + 1].equals(""))
                    classNames[i] = getString(R.string.period)+ " " + (i+1);
                else
                    classNames[i] = classNames20[i + 1].replace("*!", ",");
            }
            else
                classNames[i] = getString(R.string.period)+ " " + (i+1);
        }

        if (counter > 0) {
            final int [] positionOfClasses = new int[counter];
            final String [] classNames2 = new String[counter];
            // positionOfClasses maps each dialog row to its real slot index, since free slots need
            // not be next to each other.
            for (int i = 0; i < counter; i++){
                positionOfClasses[i] = unRemovablePosition[i];
                classNames2[i] = classNames[unRemovablePosition[i]];
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.choose_class));
            builder.setItems(classNames2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    saveClassGrades(termIndex, positionOfClasses[which]);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        else
            showMessage(getString(R.string.attention),getString(R.string.no_more_classes_available));
    }
    /**
     * Choice 0 builds the PDF, choice 1 the CSV file, and choice 2 starts the end-of-year flow
     * that saves the results into a class of a later term.
     */
    public void showExportOptions() {
        String[] colors = {getString(R.string.pdf), getString(R.string.comma_separated_values), getString(R.string.end_of_year)};

        AlertDialog.Builder builder = new AlertDialog.Builder(CombineTermGrades.this);
        builder.setTitle(getString(R.string.how_to_export));
        builder.setItems(colors, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0){
                    exportPdf();
                }
                if (which == 1){
                    exportCsv();
                }
                if (which == 2){
                    showTermPicker();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Offers only the terms after the last checked one. For example, with terms 0 and 2 checked it
     * offers terms 3, 4 and 5; if term 5 is checked nothing remains and a message is shown.
     */
    public void showTermPicker(){
        int lastIndex = 0;

        for (int i = 0; i < visibleTermCount; i++)
            if (checkBoxes[i].isChecked())
                lastIndex = i;
        lastIndex++;
        int [] unRemovablePosition = new int[6];
        int count = 0;
        // The loop runs up to 6, not visibleTermCount, so terms beyond the visible ones can be
        // offered as targets.
        for (int i = lastIndex; i < 6; i++){
            unRemovablePosition[count] = i;
            count++;
        }
        if (count > 0) {
            final int [] indexes = new int[count];
            final String [] termNames2 = new String[count];
            for (int i = 0; i < count; i++){
                indexes[i] = unRemovablePosition[i];
                termNames2[i] = termNames[unRemovablePosition[i]];
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.choose_class));
            builder.setItems(termNames2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    showStudentPicker(indexes[which]);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        else
            showMessage(getString(R.string.attention),getString(R.string.no_more_classes_available));
    }
    /**
     * Builds an HTML table of the combined, per-term and category results, renders it in an
     * off-screen WebView, hands the view to PdfExporter and then opens the saved file. Rendering
     * is asynchronous, so the export runs inside the picture listener once loading is done.
     */
    public void exportPdf(){
        File pdfFile = new File(getExternalFilesDir(null) + "/PDF/" + className.replaceAll("[\\\\/?:\"*><|]", "-") + "_Final_Combined_Grades.pdf");
        // Any old file with the same name is removed first.
        if (pdfFile.exists())
            pdfFile.delete();
        GradeCalculator gradeCalculator = new GradeCalculator();
        loadStudentNames();

        calculateGrades();

        StringBuilder sb = new StringBuilder();
        sb.append("<body style='margin:30;'>"+className +" " + getString(R.string.summative_report_title) + " <BR><BR>");
        sb.append("<html><head>"+getCssStyle()+"</head>");
        // The watermark appears only when neither flag from GlobalVar is set.
        if (!hasFullAccess && !isTrial)
            sb.append("<div class = \"watermark\">"+ getString(R.string.trial_mode)+"</div>");

        sb.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">");
        sb.append("<TR>");

        // The first header cell, over the name column, uses the rounded-left style.
        sb.append("<Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        sb.append("<TD BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=3>" + getString(R.string.final_grade) + "</B></TD>");

        // Index of the last checked term; its header cell gets the rounded-right corner when no
        // category columns follow it.
        int lastIndex = 0;

        for (int i = 0; i < visibleTermCount; i++)
            if (checkBoxes[i].isChecked())
                lastIndex = i;



        for (int i = 0; i < visibleTermCount; i++){
            if (checkBoxes[i].isChecked()) {
                if (i == lastIndex && categoryNames.size() == 0)
                    sb.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B><FONT SIZE=3>&nbsp" + termNames[i] + "&nbsp(" + termWeights[i] + "%)&nbsp</B></TD>");
                else
                    sb.append("<TD BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=3>&nbsp" + termNames[i] + "&nbsp(" + termWeights[i] + "%)&nbsp</B></TD>");
            }
        }

        // When categories exist, the last category header takes the rounded-right corner instead.
        for (int i = 0 ; i < categoryNames.size(); i++){
            if (i == categoryNames.size()-1)
                sb.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=3>&nbsp" + categoryNames.get(i) + "&nbsp</B></TD>");
            else
                sb.append("<TD BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=3>&nbsp" + categoryNames.get(i) + "&nbsp</B></TD>");
        }

        sb.append("</TR>");


        for (int i = 0; i < studentCount; i++) {
            sb.append("<TR>");

            // firstNameFirst chooses "First Last" or "Last, First" for the name cell.
            if (firstNameFirst)
                sb.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=3>" + firstNames[i] +"&nbsp"+lastNames[i] + "</B></TD>");
            else
                sb.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=3>" + lastNames[i]+",&nbsp" +firstNames[i] + "</B></TD>");

            if (grades[i][6] == -1) {
                sb.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=3>&nbsp&nbsp" + getString(R.string.missing) + "&nbsp&nbsp</TD>");
            }
            else {
                if (showLetterGrades) {
                    String letter = gradeCalculator.getLetterGrade(CombineTermGrades.this,grades[i][6], classId);
                    sb.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=3>&nbsp&nbsp" + letter +"  ("+formatPercent(grades[i] [6]) + "%)&nbsp&nbsp</TD>");
                }
                else
                    sb.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=3>&nbsp&nbsp" + formatPercent(grades[i] [6]) + "%&nbsp&nbsp</TD>");
            }

            for (int j = 0; j < visibleTermCount; j++) {
                if (checkBoxes[j].isChecked()) {
                    if (grades[i][j] == -1) {
                        sb.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=3>&nbsp&nbsp"+ getString(R.string.missing)+"&nbsp&nbsp</TD>");
                    }
                    else {
                        if (showLetterGrades) {
                            String letter = gradeCalculator.getLetterGrade(CombineTermGrades.this, grades[i][j], classId);
                            sb.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=3>&nbsp&nbsp" + letter + "  (" + formatPercent(grades[i][j]) + "%)&nbsp&nbsp</TD>");
                        }
                        else
                            sb.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=3>&nbsp&nbsp" + formatPercent(grades[i][j]) + "%&nbsp&nbsp</TD>");
                    }
                }
            }
            for (int j = 0 ; j < categoryNames.size(); j++){
                if (classAverages[i][j] == -1){
                    sb.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=3>&nbsp&nbsp" + getString(R.string.missing) + "&nbsp&nbsp</TD>");
                }
                else
                    sb.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=3>&nbsp&nbsp"+ classAverages[i][j]+"%&nbsp&nbsp</TD>");
            }

            sb.append("</TR>");
        }
        sb.append("</TABLE>");
        WebView wv = new WebView(this);
        // Lays out the WebView at a fixed 1000 by 1400 size; it is never added to the view
        // hierarchy here.
        wv.layout(0, 0, 1000, 1400);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);

        // onNewPicture fires on each redraw; work starts only once progress reaches 100 and the
        // content has height.
        wv.setPictureListener(new WebView.PictureListener() {
            public boolean scaled = false;
            @Override
            public void onNewPicture(WebView view, Picture picture) {
                if(view.getProgress() == 100 && view.getContentHeight() > 0){
                    // Content taller than the 1400 layout is scaled once. The initial scale is a
                    // percent, 140000/height - 1, so a height of 2800 gives 49; the flag stops the
                    // redraw this causes from scaling again.
                    if (view.getContentHeight() > 1400 && !scaled){
                        int scale = (int)(double)( 140000 / view.getContentHeight() - 1);
                        wv.setInitialScale(scale);
                        wv.getSettings().setLoadWithOverviewMode(false);
                        wv.getSettings().setUseWideViewPort(false);
                        wv.invalidate();
                        scaled = true;
                    }
                    else {
                        // The listener is removed so that the export runs once.
                        view.setPictureListener(null);
                        boolean isCombinedExportView = false;

                        // PdfExporter is told whether category columns are present.
                        if (categoryNames.size() > 0)
                            isCombinedExportView = true;
                        PdfExporter.export(CombineTermGrades.this, wv, getExternalFilesDir(null), "/PDF/" + className.replaceAll("[\\\\/?:\"*><|]", "-") + "_Final_Combined_Grades.pdf", isCombinedExportView, new PdfExporter.ExportCallback() {
                            @Override
                            public void onSuccess (String pdfPath){
                                // Opens pdfFile through the FileProvider with read permission
                                // granted. If the package checked by checkGoogleDocsInstalled is
                                // present, the intent is pinned to it.
                                Uri fileUri = FileProvider.getUriForFile(CombineTermGrades.this, getApplicationContext().getPackageName() + ".provider", pdfFile);
                                checkGoogleDocsInstalled();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(fileUri, "application/pdf");
                                if (googleDocsInstalled)
                                    intent.setPackage("com.google.android.apps.docs");
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                            }

                            @Override
                            public void onFailure() {

                            }

                        });
                    }
                }
            }
        });
    }

    /**
     * Reads the launch extras and user settings, builds the term rows and the calculate button in
     * code, preselects the current term's class, and reapplies switch and class choices after
     * recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // isTrial comes from isUnlocked and hasFullAccess from isSubscribed; together they gate
        // the class buttons and the PDF watermark.
        GlobalVar globalsVar = ((GlobalVar) getApplicationContext());
        isTrial = globalsVar.isUnlocked();
        hasFullAccess = globalsVar.isSubscribed();

        TypedValue outValue = new TypedValue();
        CombineTermGrades.this.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        preferences = getSharedPreferences("UserDB", prefsMode);
        preferencesEditor = preferences.edit();
        Bundle extras = getIntent().getExtras();

        // Extras must be present: the caller passes the year, term, period, class id, display
        // scale, device type and class name.
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        currentPeriod = extras.getInt("currentPeriod");
        classId = extras.getInt("classIdInt");
        density = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        className = extras.getString("className");

        // Defaults to six visible terms, and below to ten visible classes, when no value is
        // stored.
        visibleTermCount = preferences.getInt("visibleTerms"+currentYear, 6);
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.getDefault());
        // A stored separator takes precedence over the locale's own.
        decimalSeparator = preferences.getString("dseparator", dfs.getDecimalSeparator()+"");

        spacingUnit = (int) (density*5);
        visibleClassCount = preferences.getInt("visibleClasses", 10);
        firstNameFirst = preferences.getBoolean("firstNameFirst", true);
        // Only the device types "ltablet" and "mtablet" may rotate; all others are locked to
        // portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // The width in dp decides below whether the column gets a fixed 450 dp width.
        screenWidthDp = (int)(screenWidth / density);

        LinearLayout linearLayout1 = new LinearLayout(this);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mainLayout.setBackgroundColor(ContextCompat.getColor(CombineTermGrades.this, R.color.attBackground));

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(CombineTermGrades.this, R.color.attBackground));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mainLayout.addView(toolbar);
        // In light mode the status bar icons are drawn dark to show against the background colour.
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(CombineTermGrades.this, R.color.attBackground));



        LinearLayout innerLayout = new LinearLayout(this);
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        innerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        innerLayout.setPadding(spacingUnit * 3, spacingUnit, spacingUnit * 3, spacingUnit);

        int linearLayoutWidth = (int) (450*density);

        LinearLayout subLinearLayout = new LinearLayout(this);
        subLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        subLinearLayout.setGravity(Gravity.CENTER_VERTICAL);

        logoImage = new ImageView(this);
        logoImage.setImageResource(R.drawable.gradientlost);
        logoImage.setColorFilter(ContextCompat.getColor(CombineTermGrades.this,R.color.attMaterialBlue) , android.graphics.PorterDuff.Mode.MULTIPLY);

        TextView sideLabel = new TextView(this);
        sideLabel.setText(getString(R.string.weight));
        sideLabel.setTextSize(18);
        sideLabel.setTextColor(ContextCompat.getColor(CombineTermGrades.this, R.color.attTextColor));
        sideLabel.setGravity(Gravity.END);

        linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(spacingUnit*2, spacingUnit, spacingUnit*2,spacingUnit);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        if (screenWidthDp > 450)
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(linearLayoutWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        subLinearLayout = new LinearLayout(CombineTermGrades.this);
        subLinearLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(200*density), ViewGroup.LayoutParams.MATCH_PARENT));

        subLinearLayout.setGravity(Gravity.END);
        subLinearLayout.addView(sideLabel);
        linearLayout.addView(subLinearLayout);
        int checkBoxExtraSpace = (int)(50*density);
        int choiceWidth = (int)(200*density);

        loadTermNames();
        for (int i = 0; i < visibleTermCount; i++) {
            // Every visible term starts with no class chosen.
            selectedClassIndexes[i] = -1;
            rowLayouts[i] = new LinearLayout(CombineTermGrades.this);
            rowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            rowLayouts[i].setPadding(2*spacingUnit,2*spacingUnit,2*spacingUnit, -2*spacingUnit);
            rowLayouts[i].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            gradeLabels[i] = new TextView(this);
            gradeLabels[i].setText(termNames[i]);
            gradeLabels[i].setTextSize(18);
            gradeLabels[i].setPadding(spacingUnit*2,spacingUnit,spacingUnit*2,0);
            gradeLabels[i].setWidth(choiceWidth);
            gradeLabels[i].setTextColor(ContextCompat.getColor(CombineTermGrades.this, R.color.attTextColor));

            weightLabels[i] = new TextView(CombineTermGrades.this);
            weightLabels[i].setWidth(checkBoxExtraSpace);
            weightLabels[i].setTextColor(ContextCompat.getColor(CombineTermGrades.this, R.color.attBlue));
            weightLabels[i].setText("");
            weightLabels[i].setTextSize(18);
            weightLabels[i].setInputType(InputType.TYPE_CLASS_NUMBER);
            weightLabels[i].setClickable(true);
            weightLabels[i].setBackgroundResource(outValue.resourceId);
            final int i2 = i;
            weightLabels[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a weight opens the dialog only for a checked term.
                    if (checkBoxes[i2].isChecked())
                        showWeightDialog(i2);
                }
            });

            checkBoxes[i] = new SwitchCompat(CombineTermGrades.this);
            checkBoxes[i].setChecked(false);
            checkBoxes[i].setPadding(6*spacingUnit,0,2*spacingUnit,0);
            // Each toggle shows or hides the term's class button and redistributes the weights
            // across all checked terms.
            checkBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        classButtons[i2].setVisibility(View.VISIBLE);
                    else
                        classButtons[i2].setVisibility(View.INVISIBLE);
                    distributeWeights();
                }
            });
            rowLayouts[i].addView(gradeLabels[i]);
            rowLayouts[i].addView(weightLabels[i]);
            rowLayouts[i].addView(checkBoxes[i]);
            linearLayout.addView(rowLayouts[i]);
            classButtons [i] = new MaterialButton(CombineTermGrades.this);
            classButtons [i].setText(getString(R.string.select_class));
            classButtons [i].setVisibility(View.INVISIBLE);
            classButtons [i].setBackgroundColor(ContextCompat.getColor(CombineTermGrades.this, R.color.attMaterialBlue));
            classButtons [i].setMaxWidth((int)(100*density));

            classButtons [i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing a class needs either access flag; otherwise a notice is shown.
                    if (hasFullAccess || isTrial)
                        showClassPopup(classButtons[i2], i2);
                    else
                        showMessage(getString(R.string.attention), getString(R.string.trial_pop_up_message));
                }
            });

            linearLayout.addView(classButtons[i]);
        }
        // Preselects the current term with the class passed in. setChecked fires the listener,
        // which is why every row must exist first, since distributeWeights walks every visible
        // switch.
        classButtons[currentTerm].setText(className);
        classButtons[currentTerm].setBackgroundColor(ContextCompat.getColor(CombineTermGrades.this, R.color.attBlue));
        selectedClassIndexes[currentTerm] = currentPeriod;
        checkBoxes[currentTerm].setChecked(true);

        // On recreation, the saved switches and class choices are reapplied. Turning a switch on
        // re-runs distributeWeights, so weights come back as the equal split rather than any typed
        // value.
        if (savedInstanceState != null) {
            // className and currentPeriod from the saved state replace the launch values.
            className = savedInstanceState.getString("className");
            currentPeriod = savedInstanceState.getInt("currentPeriod");
            for (int i = 0; i < visibleTermCount; i++){
                if (savedInstanceState.getBoolean("switchState" + i)){
                    checkBoxes[i].setChecked(true);
                    selectedClassIndexes[i] = savedInstanceState.getInt("selectedInt" + i);
                    classButtons[i].setText(savedInstanceState.getString("className" + i));
                    // Button text is restored as saved, but the chosen-class colour is set only
                    // when a slot was picked.
                    if (selectedClassIndexes[i] != -1)
                        classButtons[i].setBackgroundColor(ContextCompat.getColor(CombineTermGrades.this, R.color.attBlue));
                }
            }
            // classId is rebuilt from the restored slot of the current term.
            classId = currentYear*10000+currentTerm*100+selectedClassIndexes[currentTerm];
        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.setScrollbarFadingEnabled(false);
        scrollView.setHorizontalFadingEdgeEnabled( false );
        scrollView.setFillViewport(true);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        calculateButton = new TextView(CombineTermGrades.this);
        calculateButton.setText(getString(R.string.calculate));
        calculateButton.setTextSize(22);
        calculateButton.setGravity(Gravity.CENTER);
        calculateButton.setPadding(spacingUnit*2, 2*spacingUnit, 2*spacingUnit, 2*spacingUnit);
        calculateButton.setTextColor(ContextCompat.getColor(CombineTermGrades.this, R.color.attBlue));
        calculateButton.setClickable(true);
        calculateButton.setBackgroundResource(outValue.resourceId);
        // Export options appear only when at least two terms are checked and each checked term has
        // a class.
        calculateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                countCheckedTerms();
                if (checkedClassCount >= 2){
                    if (allWeightsSet)
                        showExportOptions();
                    else
                        showMessage(getString(R.string.attention), getString(R.string.all_term_weights_must_be_set));
                }
                else
                    showMessage(getString(R.string.attention), getString(R.string.at_least_two_terms));
            }
        });

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(20);
        drawable.setColor(Color.rgb(120,120,120));
        warningLabel = new TextView(CombineTermGrades.this);
        warningLabel.setText(getString(R.string.no_categories_warning));
        warningLabel.setTextColor(Color.rgb(230,230,230));
        warningLabel.setBackground(drawable);
        warningLabel.setPadding(3*spacingUnit,2*spacingUnit,3*spacingUnit,2*spacingUnit);
        warningLabel.setTextSize(18);
        warningLabel.setVisibility(View.GONE);

        innerLayout.addView(linearLayout);
        innerLayout.addView(calculateButton);
        innerLayout.addView(warningLabel);
        scrollView.addView(innerLayout);
        mainLayout.addView(scrollView);
        setContentView(mainLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help_tutorial, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Help shows the explanation text, the video item opens a web link, and Up closes the
        // screen.
        switch (item.getItemId()){
            case R.id.help:
                showMessage("", getString(R.string.explanation_report_combine_term_grades));
                break;
            case R.id.youtube:
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=h7IbKAYyCEs"));
                startActivity(intent);
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Tints the help icon with the theme's text colour.
        menu.findItem(R.id.help_menu).getIcon().setColorFilter(ContextCompat.getColor(CombineTermGrades.this, R.color.attTextColor), PorterDuff.Mode.MULTIPLY);
        return true;
    }

    /**
     * Saves only the period, the class name, and each visible term's switch, slot and button text;
     * term weights are not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPeriod", currentPeriod);
        outState.putString("className", className);
        for (int i = 0; i < visibleTermCount; i++) {
            outState.putInt("selectedInt" + i, selectedClassIndexes[i]);
            outState.putBoolean("switchState" + i, checkBoxes[i].isChecked());
            outState.putString("className" + i, classButtons[i].getText().toString());
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        GlobalVar globalsVar = ((GlobalVar) getApplicationContext());
        isTrial = globalsVar.isUnlocked();

    }
}
