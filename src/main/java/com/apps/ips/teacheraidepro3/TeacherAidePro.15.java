package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import base.BaseActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import compat.ColorResources;
import grading.GradeCalculator;
import grading.GradeData;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Activity showing a class roster with assignment scores; it also acts as the text-to-speech init
 * listener.
 */
public class TeacherAidePro extends BaseActivity implements TextToSpeech.OnInitListener {

    public static int staticCounter;
    public boolean assignmentMode;
    public float scale;
    public LinearLayout headerLayout;
    public SharedPreferences prefs;
    public LinearLayout footerLayout;
    public FloatingActionButton fab;
    public SharedPreferences.Editor prefsEditor;
    public ActionMode.Callback actionModeCallback;
    public String deviceType;
    public TextView titleLabel;
    public TextView subtitleLabel;
    public LinearLayout stickyLayout;
    public LinearLayout contentLayout;
    public boolean compactMode2;
    public int classCount;
    public String displayField;
    public String decimalSeparator;
    public TextView classNameLabel;
    public TextView classSubLabel;
    public boolean needsRefresh;
    public boolean callOneTime;
    public ImageView dropdownIcon;
    public GoogleAccountCredential credential;
    public MaterialButton actionButton;
    public boolean firstNameFirst;
    public boolean showNumbers;
    public int classId;
    public int layoutMode;
    public LinearLayout scoreLayout;
    public LinearLayout nameLayout;
    public String backupText;
    public LinearLayout buttonLayout;
    public ImageView helpIcon;
    public NestedScrollView scrollView;
    public int hintCounter;
    public LinearLayout topLayout;
    public LinearLayout bottomLayout;
    public String accountType = "Google";
    public boolean passThrough = false;
    public String[] levelLabels;
    public int studentCount;
    public int assignmentCount2;
    public int selectedRow;
    public int assignmentIndex;
    public boolean reorganize;
    public String[] classNames2;
    public int currentYear;
    public int currentTerm;
    public int currentPeriod;
    public String[] firstNames;
    public String[] lastNames;
    public String[] studentIds;
    public String[] studentNicknames;
    public String[] statuses;
    public String[] custom1Values;
    public String[] advisorSubjects;
    public String[] genders;
    public int[] widthArray;
    public String[][] commentPreset;
    public long[] timestamps;
    public String[] assignmentNames;
    public String[] assignmentTitles2;
    public String[] descriptions2;
    public long[] dates2;
    public String[][] assignmentScores;
    public String[] category6;
    public int[] maxPoints6;
    public String[] id6;
    public final TextView[] nameViews;
    public TextView[] bottomLabels;
    public ImageView[] cellIcons;
    public LinearLayout[] rowLayouts;
    public TextView[][] scoreViews;
    public TextView[][] commentViews2D;
    public int spacingPx;
    public GradeData gradeData;
    public int deleteAssignmentPosition;
    public LinearLayout[] leftCells;
    public LinearLayout[] gradeCardLayouts;
    public boolean rotate;
    public String[] customSortLabels;
    public int[] sortOrder;

    /**
     * Rewrites each row's name and secondary label from the current arrays and display options,
     * then updates the active-student count.
     */
    public void refreshStudentList2() {

        String indexValue;
        int activeCounter2 = 0;

        for (int j = 0; j< studentCount; j++) {
            if(showNumbers){
                indexValue = (j+1<9)? " " + (j+1) + ". " : (j+1) + ". ";
            } else {
                indexValue = "";
            }
            // Inactive students always show the full name plus the status label, whatever
            // displayField is.
            if(statuses[j].equals("inactive")) {
                if (firstNameFirst) nameViews[j].setText(indexValue + firstNames[j] + " " + lastNames[j]);
                else nameViews[j].setText(indexValue + lastNames[j] + ", " + firstNames[j]);
                bottomLabels[j].setText(getString(2131886660));

                bottomLabels[j].setTextColor(ColorResources.getColor(TeacherAidePro.this, 2131099756));
            } else {
                bottomLabels[j].setTextColor(ColorResources.getColor(TeacherAidePro.this, 2131099763));
                if (firstNameFirst){
                    if(displayField.equals("id")) {
                        nameViews[j].setText(indexValue + firstNames[j] + " " + lastNames[j]);
                        bottomLabels[j].setText(studentIds[j]);
                    } else if(displayField.equals("name")) {
                        nameViews[j].setText(indexValue + firstNames[j]);
                        bottomLabels[j].setText(lastNames[j]);
                    } else if(displayField.equals("custom1")) {
                        nameViews[j].setText(indexValue + firstNames[j] + " " + lastNames[j]);
                        bottomLabels[j].setText(custom1Values[j]);
                    } else if(displayField.equals("custom2")) {
                        nameViews[j].setText(indexValue + firstNames[j] + " " + lastNames[j]);
                        bottomLabels[j].setText(advisorSubjects[j]);
                    }
                } else {
                    // Any displayField value other than these four leaves both views of an active
                    // student unchanged.
                    if(displayField.equals("id")) {
                        nameViews[j].setText(indexValue + lastNames[j] + ", " + firstNames[j]);
                        bottomLabels[j].setText(studentIds[j]);
                    } else if(displayField.equals("name")) {
                        nameViews[j].setText(indexValue + lastNames[j]);
                        bottomLabels[j].setText(firstNames[j]);
                    } else if(displayField.equals("custom1")) {
                        nameViews[j].setText(indexValue + lastNames[j] + ", " + firstNames[j]);
                        bottomLabels[j].setText(custom1Values[j]);
                    } else if(displayField.equals("custom2")) {
                        nameViews[j].setText(indexValue + lastNames[j] + ", " + firstNames[j]);
                        bottomLabels[j].setText(advisorSubjects[j]);
                    }
                }
                activeCounter2++;
            }
        } // for j
        // Only students that are not inactive are counted; a count of one uses the singular label.
        if(activeCounter2==1) classSubLabel.setText("("+ activeCounter2 + " "
            + getString(2131887231) + ")" );
        else classSubLabel.setText("("+ activeCounter2 + " " + getString(2131887243) + ")" );
    }


    /**
     * Menu for random options: an optional reset plus a link to the random-options settings.
     */
    public void randomOptions(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        // The reset entry is offered only when callOneTime is set.
        if(callOneTime)popup.getMenu().add(0, 0, 0, getString(2131887002));
        popup.getMenu().add(0, 1, 0, getString(2131886976));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId()==0){

                    showResetDialog();
                }
                if(item.getItemId()==1){

                    Intent intent = new Intent(TeacherAidePro.this,
                        SettingsRandomOptions.class);

                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("market", accountType);

                    startActivity(intent);
                }
                return true;
            }
        });

        popup.show();
    }


    // Fills every empty score in the given column with one value
    public void promptForValue(final int columnIndex) {

        AlertDialog.Builder alertDialogBuilder =
            new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(2131886498));

        LinearLayout newLayout = new LinearLayout(this);
        newLayout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setFocusable(true);
        input.requestFocus();

        String activeInputMethod = Settings.Secure.getString(getContentResolver(),
            Settings.Secure.DEFAULT_INPUT_METHOD);

        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault());

        // Change numerical input parameters depending on device
        if (!activeInputMethod.contains("com.sec.android.inputmethod")) {

            // Other keyboards are limited to digits, a minus sign and the locale's decimal
            // separator.
            input.setKeyListener(DigitsKeyListener.getInstance("-0123456789" +
                decimalFormatSymbols.getDecimalSeparator()));

        } else if (String.valueOf(decimalFormatSymbols.getDecimalSeparator())
            .equals(",")) {

            // On this keyboard with a comma locale, typed dots are rewritten to commas instead of
            // restricting the allowed keys.
            input.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                    String inString = input.getText().toString();

                    // With a comma already present, a newly typed trailing dot is dropped so the
                    // number keeps a single separator: "3,5." becomes "3,5".
                    if(inString.endsWith(".") && inString.contains(",")){

                        inString = inString.replace(".", "");
                        inString = inString.replace(".", ",");
                        // setText re-enters onTextChanged; the second pass finds no dot and leaves
                        // the text unchanged, which ends the recursion.
                        input.setText(inString);
                        // The cursor is moved to the end because setText would otherwise put it at
                        // the start.
                        input.setSelection(inString.length());

                    }  else if (inString.contains(".")){

                        inString = inString.replace(".", ",");
                        input.setText(inString);
                        input.setSelection(inString.length());

                    }
                }
            });
        }


        newLayout.addView(input);
        alertDialogBuilder.setView(newLayout);

        alertDialogBuilder.setPositiveButton(getString(2131886086), new DialogInterface
            .OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                String x = input.getText().toString();

                for (int j = 0; j < studentCount; j++) {

                    // Only empty cells are filled; scores already entered stay as they are.
                    if (assignmentScores[j][columnIndex].equals("")) {

                        assignmentScores[j][columnIndex] = x;
                        saveComments(j);

                    }

                }
                // Edits for all rows are committed once after the loop.
                prefsEditor.commit();

                refreshView();
                InputMethodManager imm =
                    (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

            }
        });

        alertDialogBuilder.setNegativeButton(getString(2131886269), new DialogInterface
            .OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                InputMethodManager imm =
                    (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

            }
        });

        alertDialogBuilder.show();
        input.requestFocus();
        InputMethodManager imgr = (InputMethodManager)
            this.getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, which is why both
        // dialog buttons hide it.
        imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void moveStudentDown(int studentSelected){

        // Only a student with a row below can move down; the last row shows a message instead.
        if(studentSelected< studentCount -1){
            // firstNames
        String firstNameCache;
            firstNameCache= firstNames[studentSelected+1];
            firstNames[studentSelected+1] = firstNames[studentSelected];
            firstNames[studentSelected] = firstNameCache;
        // lastNames
        String lastNameCache;
            lastNameCache= lastNames[studentSelected+1];
            lastNames[studentSelected+1] = lastNames[studentSelected];
            lastNames[studentSelected] = lastNameCache;
        // studentIds
        String studentIdCache;
            studentIdCache= studentIds[studentSelected+1];
            studentIds[studentSelected+1] = studentIds[studentSelected];
            studentIds[studentSelected] = studentIdCache;
        // status (active? or inactive?)
        String statusCache;
            statusCache= statuses[studentSelected+1];
                statuses[studentSelected+1] = statuses[studentSelected];
                statuses[studentSelected] = statusCache;

        // The roster is saved as " ," followed by "first,last,id,status," per student and a
        // closing " ", e.g. " ,Ann,Lee,7,active, ".
        String nameStrings =" ,";
            String nameString;
            for (int j = 0; j< studentCount; j++){
                nameString = nameStrings + firstNames[j] + ",";
                nameString = nameString + lastNames[j] + ",";
                nameString = nameString + studentIds[j] + ",";
                nameString = nameString + statuses[j] + ",";
                nameStrings = nameString;
            }
            nameStrings=nameStrings + " ";
            prefsEditor.putString("classStudentNames" + classId, nameStrings);
            prefsEditor.commit();

            // The arrays are reloaded from the saved string so every dependent view reads the new
            // order.
            loadPreferences();
            refreshStudentList();
            refreshView();
        } else {
            toast(getString(2131886687));
        }
    }

    /**
     * Builds a menu of grade levels and special marks for one cell and applies the choice to that
     * cell.
     */
    public void showMarkMenu(View view, final int row, final int col) {

        PopupMenu popup = new PopupMenu(this, view);

        int numberOfGrades = 0;

        // Only non-empty labels among the five levels get an entry; the four extra entries are
        // missing, absent, exempt and clear, so three labels give seven items.
        for(int j =0; j<5; j++){
            if(!levelLabels[j].equals("")) numberOfGrades++;
        }

        numberOfGrades = numberOfGrades + 4;

        final String[] menuNames;
        menuNames =new String[numberOfGrades];

        final String[] menuValues;
        menuValues =new String[numberOfGrades];

        int counter2 = 0;
        for(int j =0; j<5; j++){
            if(!levelLabels[j].equals("")){
                menuNames[counter2] = levelLabels[j];
                // The stored code keeps the label's original slot, so labels "A", "", "C" give
                // "S1" and "S3", not "S1" and "S2".
                menuValues[counter2] = "S" + (j + 1);
                counter2++;
            }
        }

        menuNames[counter2] = getString(2131886773);
        menuValues[counter2] = "MISSING";

        counter2++;
        menuNames[counter2] = getString(2131886085);
        menuValues[counter2] = "ABSENT";

        counter2++;
        menuNames[counter2] = getString(2131886506);
        menuValues[counter2] = "EXEMPT";

        counter2++;
        menuNames[counter2] = getString(2131886488);
        menuValues[counter2] = "";

        for(int j = 0; j<numberOfGrades; j++){
            // The item id equals the index into menuValues, which the click handler relies on.
            popup.getMenu().add(0, j, 0, menuNames[j]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                int scoreK = 0;
                // In compact mode each row has one view per column; otherwise the row has a single
                // score view at index 0.
                if(compactMode2) scoreK=col;
                GradeCalculator gc = new GradeCalculator();

                // sortOrder maps the displayed column to the stored assignment column, so the
                // score lands in the right assignment after sorting.
                assignmentScores[row][sortOrder[col]] = menuValues[item.getItemId()];
                scoreViews[row][scoreK].setText(gc.getDisplayScore(TeacherAidePro.this,
                    assignmentScores[row][sortOrder[col]], classId));
                refreshRow(row);
                styleCell(row, col);
                computeScores();
                updateSummaries();
                return true;
            }
        });
        popup.show();
    }

    /**
     * Switches to the chosen class, saves it as current and rebuilds the screen for it.
     */
    public void selectClassPopup(View view) {


        PopupMenu popup = new PopupMenu(this, view);

        for(int j =0 ; j<classCount; j++ ){
            String classNumber = classNames2[j];
            // The stored marker "*!" is displayed as a comma in class names.
            popup.getMenu().add(0, j, 0, classNumber.replace("*!", ","));
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                fab.show();
                clearSelections();
                currentPeriod = item.getItemId();
                prefsEditor.putInt("currentPeriod", currentPeriod);
                prefsEditor.commit();

                updateIcons();
                invalidateOptionsMenu();

                // The class key packs year, term and period into one number, e.g. year 3, term 2,
                // period 5 gives 30205; it stays unique only while term and period are below 100.
                classId =(currentYear * 10000)+ (currentTerm * 100)+ currentPeriod;

                classNameLabel.setText(classNames2[currentPeriod].replace("*!", ","));

                // Reset selections so old indices do not point past the new class
                assignmentIndex = -1;
                selectedRow = -1;
                // Preferences are reloaded only after classId changes, because the keys they read
                // carry classId as a suffix.
                loadPreferences();

                new ClassLoadTask().execute(new String[]{"hi", null, null});

                refreshStudentList();
                refreshLayout(true);
                showScrollHint();
                return true;
            }
        });
        popup.show();
    }

    /**
     * Shows the sort choices, whose slot 5 depends on assignmentMode.
     */
    public void showSortMenu(View view) {

        PopupMenu popup = new PopupMenu(this, view);
        // Both menu arrays hold exactly eight entries, matching this count.
        int sortArrayLength = 8;
        String[] sortMenu;

        if(assignmentMode) {
            sortMenu = new String[]{getString(2131887205), getString(2131887204),
                getString(2131887203),
                getString(2131887202), getString(2131886556),
                getString(2131886878), customSortLabels[0], customSortLabels[1]
            };
        } else {
            sortMenu = new String[]{getString(2131887205), getString(2131887204),
                getString(2131887203),
                getString(2131887202),
                getString(2131886556), getString(2131887199),
                customSortLabels[0], customSortLabels[1]};
        }

        for(int j =0; j<sortArrayLength; j++){
            popup.getMenu().add(0, j, 0, sortMenu[j]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Items 0 to 4 are the same in both modes; item 5 differs between them, so the
                // later items are matched by title.
                if(item.getItemId()==0) sortByLastNameAndSave();
                else if(item.getItemId()==1) sortByFirstNameAndSave();
                else if(item.getItemId()==2) sortByLastName();
                else if(item.getItemId()==3) sortByNickname();
                else if(item.getItemId()==4) sortByGender();

                else {
                    if(item.getTitle().toString()
                        .equals(getString(2131887199)))
                        sortByScore();
                    else if(item.getTitle().toString().equals(
                        getString(2131886878)))
                        sortAndSaveStudents();
                    else if (item.getTitle().toString().equals(customSortLabels[0]))
                        sortByGroupName();
                    else if(item.getTitle().toString().equals(customSortLabels[1]))
                        sortByName();
                }
                return true;
            }
        });
        popup.show();
    }

    public String formatOneDecimal(float num){

        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        // Any separator other than "." gives comma decimals with dot grouping.
        if (decimalSeparator.equals(".")){
            otherSymbols.setDecimalSeparator('.');
            otherSymbols.setGroupingSeparator(',');
        } else {
            otherSymbols.setDecimalSeparator(',');
            otherSymbols.setGroupingSeparator('.');
        }

        DecimalFormat df = new DecimalFormat("###,###.###", otherSymbols );
        df.setRoundingMode(RoundingMode.HALF_UP);
        // Up to one fraction digit with half-up rounding: 1234.56 gives "1,234.6" and 5.0 gives
        // "5".
        df.setMinimumFractionDigits(0);
        df.setMaximumFractionDigits(1);
        String scoreString = df.format(num);
        return scoreString;
    }

    public void moveStudentUp(int studentSelected) {

        // The first row cannot move up; an alert is shown instead.
        if (studentSelected > 0) {
            // firstNames
            String firstNameCache;
            firstNameCache = firstNames[studentSelected - 1];
            firstNames[studentSelected - 1] = firstNames[studentSelected];
            firstNames[studentSelected] = firstNameCache;

            // lastNames
            String lastNameCache;
            lastNameCache = lastNames[studentSelected - 1];
            lastNames[studentSelected - 1] = lastNames[studentSelected];
            lastNames[studentSelected] = lastNameCache;

            // studentIds
            String studentIdCache;
            studentIdCache = studentIds[studentSelected - 1];
            studentIds[studentSelected - 1] = studentIds[studentSelected];
            studentIds[studentSelected] = studentIdCache;

            // status (active? or inactive?)
            String statusCache;
            statusCache = statuses[studentSelected - 1];
            statuses[studentSelected - 1] = statuses[studentSelected];
            statuses[studentSelected] = statusCache;

            String nameStrings = " ,";
            String nameString;

            for (int j = 0; j < studentCount; j++) {
                nameString = nameStrings + firstNames[j] + ",";
                nameString = nameString + lastNames[j] + ",";
                nameString = nameString + studentIds[j] + ",";
                nameString = nameString + statuses[j] + ",";
                nameStrings = nameString;
            }
            nameStrings = nameStrings + " ";
            prefsEditor.putString("classStudentNames" + classId, nameStrings);
            prefsEditor.commit();

            loadPreferences();
            refreshStudentList();
            refreshView();
        } else {
            showAlert(getString(2131886123), getString(2131886543));
        }
    }


    public void showSubscriptionDialog(String message){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(2131886123))
            .setMessage(message)
            .setCancelable(true)
            .setPositiveButton(getString(2131887260), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    Intent i = new Intent(TeacherAidePro.this, SettingsSubscription.class);

                    i.putExtra("scale", scale);
                    i.putExtra("deviceType", deviceType);
                    i.putExtra("market", accountType);
                    startActivity(i);
                }
            })
            .setNegativeButton(getString(2131886434), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
        builder.create().show();

    }

    public String formatTwoDecimals(float num){

        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        if (decimalSeparator.equals(".")){
            otherSymbols.setDecimalSeparator('.');
            otherSymbols.setGroupingSeparator(',');
        } else {
            otherSymbols.setDecimalSeparator(',');
            otherSymbols.setGroupingSeparator('.');
        }

        DecimalFormat df = new DecimalFormat("###,###.###", otherSymbols );
        df.setRoundingMode(RoundingMode.HALF_UP);
        // Always exactly two fraction digits: 5 gives "5.00" and 1234.5 gives "1,234.50".
        df.setMinimumFractionDigits(2);
        df.setMaximumFractionDigits(2);

        String scoreString = df.format(num);
        return scoreString;


    }

    /**
     * Reads the comma-separated assignment lists for the current class into the parallel arrays,
     * filling gaps with defaults.
     */
    public void loadAssignments() {

        String titlePrefString = "title" + classId;
        String descriptionString = "Adescription" + classId;
        String assignmentDate = "Adate" + classId;
        String maxPointPrefString = "mxp" + classId;
        String categoryString = "Acat" + classId;
        String classroomIds = "AclassroomId" + classId;

        String title = prefs.getString(titlePrefString, " , ");
        String descriptions = prefs.getString(descriptionString, " , ");
        String dates = prefs.getString(assignmentDate, " , ");
        String maxPointsStr = prefs.getString(maxPointPrefString, " , ");
        String category = prefs.getString(categoryString, " , ");
        String classroomId = prefs.getString(classroomIds, " , ");

        Log.e("TAPRO33", title);

        // title
        String[] titles = title.split(",");
        // descriptions
        String[] descriptionSplit = descriptions.split(",");
        // dates
        String[] dateSplit = dates.split(",");
        // maxPoints
        String[] maxPoints5 = maxPointsStr.split(",");
        // category
        String[] category5 = category.split(",");
        // classroom ids
        String[] id5 = classroomId.split(",");

        // The stored list starts and ends with a blank element, so " ,Quiz,Test, " splits into
        // four parts and gives two assignments; the default " , " splits into two blanks and gives
        // zero.
        assignmentCount2 = titles.length - 2;

        // The index is clamped to the last assignment (titles.length - 3 equals assignmentCount2 -
        // 1), so it becomes -1 again when the class has no assignments.
        if(assignmentIndex >= assignmentCount2 || assignmentIndex == -1)
            assignmentIndex = titles.length-3;

        for (int j = 0; j < assignmentCount2; j++) {
            // titles[0] is the leading blank element
            assignmentTitles2[j] = titles[j + 1];
            // Index j + 1 is read only when it lies before the trailing blank element; otherwise
            // an empty description is used.
            if (descriptionSplit.length > j + 2)
                descriptions2[j] = descriptionSplit[j + 1];
            else descriptions2[j] = "";
            if (dateSplit.length > j + 2) {
                try {
                    // A decimal value is in seconds and is converted to milliseconds
                    if(dateSplit[j+1].contains(".")){
                        String s = dateSplit[j+1];
                        double d = Double.parseDouble(s);
                        // A seconds value such as "1.5" becomes 1500 milliseconds; the cast drops
                        // any fraction of a millisecond.
                        long d2 = (long) (d * (double)1000);
                        dates2[j] = d2;
                    } else {
                        String s = dateSplit[j+1];
                        long l2 = Long.parseLong(s);
                        dates2[j] = l2;
                    }
                } catch (NumberFormatException nfe) {
                    // An unparsable date falls back to the current time rather than failing the
                    // whole load.
                    dates2[j] = System.currentTimeMillis();

                }
            } else dates2[j] = System.currentTimeMillis();

            if (maxPoints5.length > j + 2) {
                try {
                    // Max points are trimmed and truncated toward zero, so " 12.9" becomes 12;
                    // unparsable or absent values become 0.
                    double d = Double.parseDouble(maxPoints5[j+1].trim());
                    maxPoints6[j] = (int) d;
                } catch (NumberFormatException nfe) {
                    maxPoints6[j] = 0;
                }
            } else maxPoints6[j] = 0;
            if (category5.length > j + 2)
                category6[j] = category5[j + 1];
            else category6[j] = "";
            if (id5.length > j + 2)
                id6[j] = id5[j + 1];
            else id6[j] = "";
        }


        // Dates are sorted after all arrays are filled.
        sortDatesByTimestamp();

    }

    public void showTtsInstallDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so only a button press closes it.
        builder.setTitle(getString(2131887282))
            .setMessage(getString(2131887281))
            .setCancelable(false)
            .setPositiveButton(getString(2131886561), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Opens the store page for the Google text-to-speech engine.
                    Uri marketUri = Uri.parse("market://details?id=com.google.android.tts");
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
                    startActivity(marketIntent);
                }
            })
            .setNegativeButton(getString(2131886434), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
        builder.create().show();

    }

}
