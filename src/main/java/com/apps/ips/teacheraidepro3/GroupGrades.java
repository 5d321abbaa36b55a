/*
 * Lets the user enter one assignment's grade and comment for every student of a class on a single
 * scrolling screen. onCreate reads the class, student list and assignment index from the intent
 * extras, and getCustomGrades and getData fill the field arrays from the "UserDB" preferences. It
 * then builds one row of EditTexts per student. The Back and Up handlers call saveGrades, which
 * reads those EditTexts back and rewrites each student's whole grade and comment strings. Because
 * the rows are indexed by student position, getData must run before the rows are built, and
 * saveGrades only works after they exist.
 */
package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import app.backup.GradeCalculator;

public class GroupGrades extends AppCompatActivity {
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditorCreator;
    /**
     * 0 is the value of Context.MODE_PRIVATE and is passed when the preference file is opened.
     */
    public int PRIVATE_MODE = 0;
    /**
     * These two limits fix the sizes of the per-student and per-assignment arrays, so the number
     * of students and totalAssignments must each stay at or below 200.
     */
    public int maxStudents = 200;
    public int maxAssignments = 200;
    public int classIdInt = 0;
    /**
     * This is the column index into assignmentGrades and assignmentComments that this screen
     * edits; every other column is only carried through unchanged when saving.
     */
    public int selectedAssignmentInt = 0;
    public String assignmentTitle = "";
    public int totalAssignments;
    public int maxPoints;
    public String data;
    /**
     * This holds the number of students parsed from data and bounds every per-student loop,
     * including the view-building loop and saveGrades.
     */
    public int gradeNum = 0;
    public String[] firstNames = new String[maxStudents];
    public String[] lastNames = new String[maxStudents];
    public String[] ids = new String[maxStudents];
    /**
     * The array is indexed as [student position][assignment index] and is filled for all
     * totalAssignments columns, so a save can rewrite a student's full row without losing other
     * assignments.
     */
    public String[][] assignmentGrades = new String[maxStudents][maxAssignments];
    public String[][] assignmentComments = new String[maxStudents][maxAssignments];
    public EditText[] gradesEdit = new EditText[maxStudents];
    public EditText[] commentEdit = new EditText[maxStudents];
    public int padding;
    public int displayWidth;
    public float scale;
    /**
     * These labels are offered in the quick-pick grade menu, and at most 30 fit in the array.
     */
    public String[] customGrades = new String[30];
    public int numCustomGrades = 0;

    /**
     * The stored value is a comma list with a filler entry at each end and pairs in between, and
     * only the first item of each pair is kept. For example, " ,A,x,B,y, " splits into 6 items,
     * giving (6-2)/2 = 2 labels taken from indexes 1 and 3: "A" and "B". The default " , " splits
     * into 2 items, which gives 0 labels.
     */
    public void getCustomGrades() {
        String tempCustomMarks = prefs.getString("customGrades" + classIdInt, " , ");
        String[] items3 = tempCustomMarks.split(",");
        numCustomGrades = (int) (items3.length - 2) / 2;
        for (int j = 0; j < numCustomGrades; j++) {
            customGrades[j] = items3[j * 2 + 1];
        }

    }

    /**
     * The intent string holds a filler entry, then first name, last name and id triplets, then a
     * trailing filler. For example, " ,Ann,Lee,7,Bo,Ray,8, " splits into 8 items, giving (8-2)/3 =
     * 2 students.
     */
    public void getData() {
        String[] items = data.split(",");
        gradeNum = (int) (items.length - 2) / 3;
        for (int i = 0; i < gradeNum; i++) {
            firstNames[i] = items[(i * 3) + 1];
            lastNames[i] = items[(i * 3) + 2];
            ids[i] = items[(i * 3) + 3];
        }
        for (int i = 0; i < gradeNum; i++) {
            // The preference keys join the class id, both names and the id, so saveGrades must
            // build exactly the same keys.
            String tempMarks = prefs.getString("as" + classIdInt + firstNames[i] + lastNames[i] + ids[i], " , ");
            String[] items2 = tempMarks.split(",");
            String tempComments = prefs.getString("assignmentCom" + classIdInt + firstNames[i] + lastNames[i] + ids[i], " , ");
            String[] items3 = tempComments.split(",");
            for (int j = 0; j < totalAssignments; j++) {
                // Requiring more than j+2 items means entry j+1 is a real value and not the
                // trailing filler. For example, with [" ","90","85"," "] and 3 assignments, column
                // 0 gets "90", column 1 gets "85" and column 2 falls back to "".
                if (items2.length > j + 2) {
                    assignmentGrades[i][j] = items2[j + 1];
                } else {
                    assignmentGrades[i][j] = "";
                }
                if (items3.length > j + 2) {
                    assignmentComments[i][j] = items3[j + 1];
                } else {
                    assignmentComments[i][j] = "";
                }
            }
        }
    }

    /**
     * This is called from both exit paths. For each student it converts the typed grade with
     * toStoredScore, stores it and the comment in the selected column, and rebuilds the full "
     * ,v0,v1,..., " strings that getData parses.
     */
    public void saveGrades() {
        GradeCalculator gc = new GradeCalculator();
        for (int i = 0; i < gradeNum; i++) {
            String grade = gradesEdit[i].getText().toString();
            String comment = commentEdit[i].getText().toString();
            grade = gc.toStoredScore(this, grade, classIdInt);
            assignmentGrades[i][selectedAssignmentInt] = grade;
            // Commas are swapped for "*!" so that a comment cannot add extra fields to the
            // comma-delimited string; onCreate reverses this before showing the comment.
            assignmentComments[i][selectedAssignmentInt] = comment.replace(",", "*!");
            String assignmentgrade = " ,";
            String assignmentcomment = " ,";
            for (int p = 0; p < totalAssignments; p++) {
                assignmentgrade = assignmentgrade + assignmentGrades[i][p] + ",";
                assignmentcomment = assignmentcomment + assignmentComments[i][p] + ",";
            }
            assignmentgrade = assignmentgrade + " ";
            assignmentcomment = assignmentcomment + " ";
            prefsEditorCreator.putString("as" + classIdInt + firstNames[i] + lastNames[i] + ids[i], assignmentgrade);
            prefsEditorCreator.putString("assignmentCom" + classIdInt + firstNames[i] + lastNames[i] + ids[i], assignmentcomment);
        }
        // commit writes synchronously, so the data is on disk before finish() returns control.
        prefsEditorCreator.commit();
    }

    /**
     * The custom labels get item ids 0 to numCustomGrades-1, followed by excuse, complete and
     * missing. The listener ignores the ids and copies the chosen title into that row's grade
     * field, so the value is only converted when saveGrades runs.
     */
    public void showGradeMenu(View v, final int position) {
        PopupMenu pm = new PopupMenu(this, v);
        for (int i = 0; i < numCustomGrades; i++) {
            pm.getMenu().add(0, i, 0, customGrades[i]);
        }
        pm.getMenu().add(0, numCustomGrades, 0, getString(R.string.excuse));
        pm.getMenu().add(0, numCustomGrades + 1, 0, getString(R.string.complete));
        pm.getMenu().add(0, numCustomGrades + 2, 0, getString(R.string.missing));

        pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                gradesEdit[position].setText(item.getTitle());
                return true;
            }
        });
        pm.show();
    }

    public void showFillAllDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.fill_all_title))
                .setMessage(getString(R.string.fill_all_for_assignment))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // This guard stops the code from reading gradesEdit[0] when the class has
                        // no students.
                        if (gradeNum == 0) {
                            return;
                        }
                        // Copy the first student's grade and comment to everyone else
                        String gradeValue = gradesEdit[0].getText().toString();
                        String commentValue = commentEdit[0].getText().toString();
                        // The loop starts at 1 because row 0 is the source of the values. Only the
                        // EditTexts change here; nothing is stored until saveGrades runs.
                        for (int i = 1; i < gradeNum; i++) {
                            gradesEdit[i].setText(gradeValue);
                            commentEdit[i].setText(commentValue);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
        ;
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        // Saving first means that leaving with Back keeps the edits, matching the Up button path.
        saveGrades();
        this.finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", PRIVATE_MODE);
        prefsEditorCreator = prefs.edit();
        Bundle extras = getIntent().getExtras();
        // The starting intent must supply all of these extras. Here totalAssignments and
        // selectedAssignmentInt decide which stored columns are read and rewritten.
        scale = extras.getFloat("scale");
        data = extras.getString("data");
        assignmentTitle = extras.getString("assignmentTitle");
        maxPoints = extras.getInt("maxPoints");
        totalAssignments = extras.getInt("totalAssignments");
        classIdInt = extras.getInt("classIdInt");
        selectedAssignmentInt = extras.getInt("selectedAssignmentInt");

        // scale converts dp to pixels, so the padding is 5 dp.
        padding = (int) (scale * 5);
        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        int width = size.x;
        // displayWidth is the screen width in dp and decides the layout branch below.
        displayWidth = (int) (width / scale);

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorHeader));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setElevation((float) (10.0));
        getSupportActionBar().setTitle("");

        // Dark status bar icons are requested only in day mode, where the header colour behind
        // them is presumably light.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorHeader));


        LinearLayout rl = new LinearLayout(this);
        rl.setOrientation(LinearLayout.VERTICAL);
        rl.setGravity(Gravity.CENTER_HORIZONTAL);
        rl.setBackgroundColor(ContextCompat.getColor(this, R.color.colorHeader));

        // The custom labels must be loaded before any grade menu opens, because showGradeMenu
        // reads numCustomGrades.
        getCustomGrades();

        // getData must finish before the loop below, since each row reads gradeNum and the grade
        // and comment arrays.
        getData();


        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        LinearLayout.LayoutParams dLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        scroll.setLayoutParams(dLayout);

        LinearLayout sv = new LinearLayout(this);

        sv.setOrientation(LinearLayout.VERTICAL);
        sv.setGravity(Gravity.CENTER_HORIZONTAL);


        LinearLayout rlv = new LinearLayout(this);

        rlv.setOrientation(LinearLayout.VERTICAL);

        rlv.setGravity(Gravity.CENTER_HORIZONTAL);
        rlv.setPadding(padding, padding, padding, padding);

        LinearLayout rlvv = new LinearLayout(this);
        rlvv.setOrientation(LinearLayout.HORIZONTAL);

        rlvv.setGravity(Gravity.CENTER_HORIZONTAL);
        rlvv.setPadding(padding, padding, padding, padding * 2);



        // Screens at least 500 dp wide get a 500 dp column and a 400 dp title. Narrower screens
        // use the width minus 80 dp, converted to pixels; for example, 360 dp at scale 3 gives 280
        // × 3 = 840 px.
        if (displayWidth >= 500) {
            rlv.setLayoutParams(new LinearLayout.LayoutParams((int) (scale * 500), ViewGroup.LayoutParams.WRAP_CONTENT));
            width = (int) (scale * 400);
        } else {
            width = displayWidth - 80;
            width = (int) (width * scale);
        }
        TextView assignmentNameTextView = new TextView(this);
        assignmentNameTextView.setText(assignmentTitle);
        assignmentNameTextView.setTextSize((float) (18.0));
        assignmentNameTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        assignmentNameTextView.setPadding(padding, padding, padding, padding);
        assignmentNameTextView.setWidth(width);
        assignmentNameTextView.setTextColor(ContextCompat.getColor(this, R.color.colorTextColor));

        ImageView fillAllButton = new ImageView(this);

        fillAllButton.setImageResource(R.drawable.plus);
        fillAllButton.setPadding(padding, padding, padding, padding);
        fillAllButton.setColorFilter(ContextCompat.getColor(this, R.color.colorSeekbar), PorterDuff.Mode.MULTIPLY);
        fillAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showFillAllDialog();
            }
        });

        rlvv.addView(assignmentNameTextView);
        rlvv.addView(fillAllButton);


        rlv.addView(rlvv);

        int gradeWidth = (int) (scale * 100);
        int commentWidth = (int) (scale * 180);
        GradeCalculator gc = new GradeCalculator();
        // Each student gets a vertical block: the name, then a row with the grade field, " /
        // maxPoints" and the menu icon, then the comment field. The EditTexts are kept in
        // gradesEdit and commentEdit at the same index as the student arrays.
        for (int i = 0; i < gradeNum; i++) {
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(padding, padding * 2, padding, padding * 2);

            TextView nameTextView = new TextView(this);
            nameTextView.setPadding(padding, padding, padding, 0);
            nameTextView.setText(firstNames[i] + " " + lastNames[i]);

            nameTextView.setTextSize((float) (17.0));

            LinearLayout right = new LinearLayout(this);
            right.setOrientation(LinearLayout.HORIZONTAL);
            right.setPadding(padding, padding, padding, padding);
            right.setGravity(Gravity.CENTER_HORIZONTAL);

            String gradeValue = assignmentGrades[i][selectedAssignmentInt];
            // The stored value is shown through getDisplayScore, while saveGrades passes edited
            // text back through toStoredScore.
            gradeValue = gc.getDisplayScore(GroupGrades.this, gradeValue, classIdInt);

            gradesEdit[i] = new EditText(this);
            gradesEdit[i].setTextSize((float) (16.0));
            gradesEdit[i].setHint(getString(R.string.grade));
            gradesEdit[i].setWidth(gradeWidth);
            gradesEdit[i].setText(gradeValue);
            gradesEdit[i].setSingleLine(true);

            TextView maxPointsTextView = new TextView(this);
            maxPointsTextView.setTextSize((float) (16.0));
            maxPointsTextView.setPadding(0, 0, padding * 2, 0);
            String maxPointsText = " / " + maxPoints;
            maxPointsTextView.setText(maxPointsText);

            ImageView gradeMenu = new ImageView(this);
            gradeMenu.setImageResource(R.drawable.bracket);
            // A final copy of i is captured so that each icon's listener fills its own row, not
            // the last value of the loop variable.
            final int position = i;
            gradeMenu.setTag(position);
            gradeMenu.setPadding(padding, padding, padding, padding);
            gradeMenu.setColorFilter(ContextCompat.getColor(this, R.color.colorSeekbar), PorterDuff.Mode.MULTIPLY);
            gradeMenu.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showGradeMenu(gradeMenu, position);
                }
            });


            right.addView(gradesEdit[i]);
            right.addView(maxPointsTextView);
            right.addView(gradeMenu);

            commentEdit[i] = new EditText(this);
            commentEdit[i].setTextSize((float) (16.0));
            commentEdit[i].setHint(getString(R.string.comment));
            commentEdit[i].setWidth(commentWidth);
            // This turns the "*!" placeholders written by saveGrades back into commas for editing.
            commentEdit[i].setText(assignmentComments[i][selectedAssignmentInt].replace("*!", ","));
            commentEdit[i].setSingleLine(false);

            // Strip line breaks so the comment stays on one line
            commentEdit[i].addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    int len = s.length();
                    // The scan runs from the end toward the start, so deleting a character never
                    // shifts positions that have not been checked yet.
                    while (len > 0) {
                        len--;
                        String text = s.subSequence(len, len + 1).toString();
                        if (text.equals("\n")) {
                            s.replace(len, len + 1, "");
                            // This clamps the index to the shortened text so the next subSequence
                            // call stays in bounds.
                            len = Math.min(len, s.length());
                        }
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            nameTextView.setTextColor(ContextCompat.getColor(this, R.color.colorTextColor));
            maxPointsTextView.setTextColor(ContextCompat.getColor(this, R.color.colorTextColor));
            ll.addView(nameTextView);
            ll.addView(right);
            ll.addView(commentEdit[i]);
            rlv.addView(ll);
        }
        sv.addView(rlv);
        scroll.addView(sv);
        // The toolbar is created in code, so it is added as the first child above the scroll view
        // instead of coming from a layout file.
        rl.addView(toolbar);
        rl.addView(scroll);
        setContentView(rl);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_group_grades, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save and close when the Up button is pressed
        int id = item.getItemId();

        // The Up arrow saves and closes in the same way as onBackPressed; the call then still
        // passes to the superclass.
        if (id == android.R.id.home) {
            saveGrades();
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
