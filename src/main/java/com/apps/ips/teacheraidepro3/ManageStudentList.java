/*
 * Shows one class's roster as tappable rows, rebuilt from the "UserDB" preferences on every resume
 * so that changes made by the screens it opens appear on return. loadStudents fills four parallel
 * arrays by roster position. Each row carries its position as its tag, which the tap and long-tap
 * handlers turn into the student key. setStatus rewrites the roster from those arrays, while
 * deleteStudent edits the stored roster through EditStudent's list helpers and scans every class
 * of the year. Both commit their edits and then reload the list.
 */
package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * The roster of one class: "classStudentNames" + classId, groups of first name, last name, id and
 * status ("active" or "inactive"). A tap opens the student's card, a long tap offers edit,
 * deactivate or activate, and delete. Adding opens EditStudent for a new student; importing opens
 * ImportCSVView.
 */
public class ManageStudentList extends AppCompatActivity {

    public SharedPreferences prefs;
    /**
     * Created once here and reused by setStatus and deleteStudent, each of which commits it.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * classId packs year, term and class the way EditStudent does: year 3, term 1, class 5 gives
     * 30105.
     */
    public int currentYear, currentTerm, currentClass, classId, studentCount;
    /**
     * Bounds of the term and class scan in deleteStudent, the same values EditStudent uses when it
     * renames a student.
     */
    public int maxTerms = 6, maxClasses = 20;
    public float scale;
    public String deviceType, yearName, market, className;
    /**
     * Parallel arrays indexed by roster position, refilled on each load; a row's tag is its index
     * into them.
     */
    public String[] firstNames, lastNames, studentIds, statuses;
    public LinearLayout studentListLayout;
    /**
     * Built once; loadStudents adds it back whenever the roster is empty.
     */
    public TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Bundle extras = getIntent().getExtras();
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        currentClass = extras.getInt("currentClass");
        deviceType = extras.getString("deviceType", "phone");
        yearName = extras.getString("yearName", "");
        market = extras.getString("market", "Google");
        className = extras.getString("className", "");
        classId = currentYear * 10000 + currentTerm * 100 + currentClass;
        // Taken from the display density rather than from an extra, and passed on to EditStudent
        // and ViewStudentTablet.
        scale = getResources().getDisplayMetrics().density;
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(className);
        getSupportActionBar().setSubtitle(yearName);
        mainLayout.addView(toolbar);

        int padding = (int) (5 * scale);
        studentListLayout = new LinearLayout(this);
        studentListLayout.setOrientation(LinearLayout.VERTICAL);
        studentListLayout.setPadding(padding * 2, padding, padding * 2, padding);
        emptyView = new TextView(this);
        emptyView.setText(getString(R.string.no_students));
        emptyView.setTextSize(18);
        emptyView.setPadding(padding, padding, padding, padding);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(studentListLayout);
        mainLayout.addView(scrollView);
        setContentView(mainLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // EditStudent, ViewStudentTablet and ImportCSVView change the roster, so it is read again
        // on every return.
        loadStudents();
    }

    public void loadStudents() {
        // The roster is " ," then the groups then " ": " ,Ann,Lee,7,active, " splits into 6 items,
        // so (6 - 2) / 4 = 1 student, while the default " , " gives 0.
        String[] items = prefs.getString("classStudentNames" + classId, " , ").split(",");
        studentCount = (items.length - 2) / 4;
        firstNames = new String[studentCount];
        lastNames = new String[studentCount];
        studentIds = new String[studentCount];
        statuses = new String[studentCount];
        // Clears the previous load's rows so that repeated resumes don't stack duplicates.
        studentListLayout.removeAllViews();
        TypedValue selectable = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectable, true);
        int padding = (int) (5 * scale);
        for (int i = 0; i < studentCount; i++) {
            firstNames[i] = items[i * 4 + 1];
            lastNames[i] = items[i * 4 + 2];
            studentIds[i] = items[i * 4 + 3];
            statuses[i] = items[i * 4 + 4];
            TextView row = new TextView(this);
            row.setTextSize(18);
            row.setPadding(padding, padding * 2, padding, padding * 2);
            row.setBackgroundResource(selectable.resourceId);
            // Only the status "inactive" gets the tag and grey text; any other value shows as
            // active.
            row.setText(firstNames[i] + " " + lastNames[i] + (statuses[i].equals("inactive") ? " " + getString(R.string.inactiveTag) : ""));
            row.setTextColor(statuses[i].equals("inactive") ? Color.GRAY : ContextCompat.getColor(this, R.color.red_brown));
            // The index ties the row to the arrays; it stays valid because rows and arrays are
            // rebuilt together.
            row.setTag(i);
            row.setOnClickListener(openStudentListener);
            row.setOnLongClickListener(studentMenuListener);
            studentListLayout.addView(row);
        }
        if (studentCount == 0)
            studentListLayout.addView(emptyView);
    }

    /**
     * Parts joined with nothing between, as EditStudent builds its keys: Ann, Lee and 7 give
     * "AnnLee7".
     */
    public String studentKey(int i) {
        return firstNames[i] + lastNames[i] + studentIds[i];
    }

    /**
     * Opens the student's card in view mode, passing both the roster index and the key.
     */
    public View.OnClickListener openStudentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = (int) v.getTag();
            Intent intent = new Intent(ManageStudentList.this, ViewStudentTablet.class);
            intent.putExtra("i", i);
            intent.putExtra("scale", scale);
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("currentYear", currentYear);
            intent.putExtra("currentTerm", currentTerm);
            intent.putExtra("currentClass", currentClass);
            intent.putExtra("className", className);
            intent.putExtra("studentString", studentKey(i));
            intent.putExtra("mode", "view");
            startActivity(intent);
        }
    };

    public View.OnLongClickListener studentMenuListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Final so the popup's listener can still use it after the long tap has returned.
            final int i = (int) v.getTag();
            PopupMenu popup = new PopupMenu(ManageStudentList.this, v);
            popup.getMenu().add(Menu.NONE, 0, Menu.NONE, getString(R.string.edit));
            // Both the label and the action of item 1 depend on the current status.
            popup.getMenu().add(Menu.NONE, 1, Menu.NONE, getString(statuses[i].equals("inactive") ? R.string.activate : R.string.deactivate));
            popup.getMenu().add(Menu.NONE, 2, Menu.NONE, getString(R.string.delete));
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // Ids 0, 1 and 2 match the items added above; any other id reaches the delete
                    // confirmation.
                    if (item.getItemId() == 0)
                        editStudent(studentKey(i));
                    else if (item.getItemId() == 1)
                        setStatus(i, statuses[i].equals("inactive") ? "active" : "inactive");
                    else
                        confirmDelete(i);
                    return true;
                }
            });
            popup.show();
            // Returning true consumes the long tap, so the click handler does not also open the
            // card.
            return true;
        }
    };

    /**
     * A null key means a new student: EditStudent gets newStudent true and an empty
     * loadNameString. The roster picks up the change through onResume.
     */
    public void editStudent(String key) {
        Intent intent = new Intent(this, EditStudent.class);
        intent.putExtra("scale", scale);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("currentYear", currentYear);
        intent.putExtra("currentTerm", currentTerm);
        intent.putExtra("currentClass", currentClass);
        intent.putExtra("newStudent", key == null);
        intent.putExtra("loadNameString", key == null ? "" : key);
        startActivity(intent);
    }

    /**
     * An inactive student stays on the roster with its marks; the other screens skip it.
     */
    public void setStatus(int i, String status) {
        // Updated first so that the rewritten roster carries the new status.
        statuses[i] = status;
        // Rebuilt from the arrays in the layout loadStudents reads; the marks stay under their own
        // keys.
        String roster = " ,";
        for (int s = 0; s < studentCount; s++)
            roster += firstNames[s] + "," + lastNames[s] + "," + studentIds[s] + "," + statuses[s] + ",";
        prefsEditor.putString("classStudentNames" + classId, roster + " ");
        prefsEditor.commit();
        loadStudents();
    }

    /**
     * The cancel button does nothing beyond closing the dialog; only the delete button changes
     * data.
     */
    public void confirmDelete(final int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(firstNames[i] + " " + lastNames[i]).setMessage(getString(R.string.deleteStudentQuestion))
                .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteStudent(i);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.create().show();
    }

    /**
     * Removes the student from this class with the class data keyed by the student. A student
     * that no other class of the year lists also leaves the year's list and its record goes.
     */
    public void deleteStudent(int i) {
        // Taken before anything is removed, while the arrays still hold this student.
        String key = studentKey(i);
        // A null triple drops the student's group of four from this roster.
        prefsEditor.putString("classStudentNames" + classId,
                EditStudent.replaceStudent(prefs.getString("classStudentNames" + classId, " , "), 4, key, null));
        // Removes this class's attendance, comments, scores and notes kept under the student key.
        for (String k : EditStudent.classStudentKeys)
            prefsEditor.remove(k + classId + key);
        boolean inOtherClass = false;
        // Checks all 6 × 20 class ids of the year. The flag is only ever set, so the scan always
        // runs to the end.
        for (int term = 0; term < maxTerms; term++) {
            for (int cls = 0; cls < maxClasses; cls++) {
                int otherId = currentYear * 10000 + term * 100 + cls;
                // Other rosters are read from the stored preferences. This class's edited roster
                // is not committed yet, but it is skipped by the id check anyway.
                if (otherId != classId && EditStudent.findStudent(prefs.getString("classStudentNames" + otherId, " , "), 4, key) >= 0)
                    inOtherClass = true;
            }
        }
        // The year list entry and the student record go only when no other class lists the
        // student, so other classes keep their record.
        if (!inOtherClass) {
            prefsEditor.putString("allStudentsList" + currentYear,
                    EditStudent.replaceStudent(prefs.getString("allStudentsList" + currentYear, " , "), 3, key, null));
            prefsEditor.remove("year" + currentYear + key);
        }
        // One commit writes the roster, key removals and year-list changes together before the
        // list is reloaded.
        prefsEditor.commit();
        loadStudents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_manage_student_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_add_student) {
            editStudent(null);
        } else if (id == R.id.action_import_roster) {
            // Opens the import screen with fromAnotherApp false; imported students appear when
            // onResume reloads the roster.
            Intent intent = new Intent(this, ImportCSVView.class);
            intent.putExtra("scale", scale);
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("market", market);
            intent.putExtra("fromAnotherApp", false);
            startActivity(intent);
        }
        // The superclass result is returned for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }
}
