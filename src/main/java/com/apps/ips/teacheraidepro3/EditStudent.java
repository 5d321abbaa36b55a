package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.io.File;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * Edits one student's record "year" + currentYear + key, where the key is first name, last name
 * and id joined with no separator. A new student (extra newStudent) is also added to the year's
 * list and to the roster of the current class. When the names change the key, every key built
 * from it follows: the year list, each class roster of the year and the class data of the student.
 * The new key goes back to the caller as "studentString".
 */
public class EditStudent extends AppCompatActivity {

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public int currentYear, currentTerm, currentClass;
    public int maxTerms = 6, maxClasses = 20;
    public float scale;
    public boolean newStudent;
    public String deviceType, loadNameString;
    public String[] record;

    // record slots edited here, as ViewStudentTablet reads them; the other slots keep their values
    public int[] fieldSlots = {1, 2, 3, 7, 8, 9, 10, 15, 16, 17, 18, 21, 22, 23, 24, 27, 28, 29};
    public int[] fieldLabels = {R.string.firstName, R.string.lastName, R.string.id, 2131886937, R.string.email,
            R.string.address1, 2131886118, R.string.parent1Name, R.string.parent1Phone, R.string.parent1AltPhone,
            R.string.parent1Email, R.string.parent2Name, R.string.parent2Phone, R.string.parent2AltPhone,
            R.string.parent2Email, R.string.custom1, R.string.custom2, R.string.birthdateFormat};
    public EditText[] fields = new EditText[fieldSlots.length];

    // the keys of a class that end with the student key
    public static final String[] classStudentKeys = {"attendance", "attendanceCom", "as", "assignmentCom", "sNotes"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale", getResources().getDisplayMetrics().density);
        deviceType = extras.getString("deviceType", "phone");
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        currentClass = extras.getInt("currentClass");
        newStudent = extras.getBoolean("newStudent");
        loadNameString = extras.getString("loadNameString", "");
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        String stored = newStudent ? " ,,,,,0,M,,,,,available,,,,,,,,0,Email,,,,,0,Email,,,, "
                : prefs.getString("year" + currentYear + loadNameString, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ");
        // Records are " ,f1,...,fn, "; shorter ones are padded so that every slot up to 29 exists.
        String[] parts = stored.split(",", -1);
        record = new String[Math.max(parts.length, 31)];
        for (int i = 0; i < record.length; i++)
            record[i] = i < parts.length ? parts[i] : "";
        record[record.length - 1] = " ";

        int padding = (int) (5 * scale);
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(newStudent ? R.string.addStudent : R.string.editStudent));
        mainLayout.addView(toolbar);

        LinearLayout fieldColumn = new LinearLayout(this);
        fieldColumn.setOrientation(LinearLayout.VERTICAL);
        fieldColumn.setPadding(padding * 3, padding, padding * 3, padding);
        for (int i = 0; i < fieldSlots.length; i++) {
            TextView label = new TextView(this);
            label.setText(getString(fieldLabels[i]));
            label.setTextColor(ContextCompat.getColor(this, R.color.red_brown));
            fields[i] = new EditText(this);
            fields[i].setSingleLine(true);
            fields[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            // the address keeps its commas stored as "!*", as ViewStudentTablet reads it
            fields[i].setText(fieldSlots[i] == 9 ? record[9].replace("!*", ",") : record[fieldSlots[i]]);
            fieldColumn.addView(label);
            fieldColumn.addView(fields[i]);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(fieldColumn);
        mainLayout.addView(scrollView);
        setContentView(mainLayout);
    }

    public String fieldText(int i) {
        String text = fields[i].getText().toString().trim();
        return fieldSlots[i] == 9 ? text.replace(",", "!*") : text.replace(",", "");
    }

    /**
     * Checks the names, writes the record and moves every key built from the old key to the new
     * one. Returns false, with a message, when the names are empty or name another student.
     */
    public boolean saveStudent() {
        for (int i = 0; i < fieldSlots.length; i++)
            record[fieldSlots[i]] = fieldText(i);
        String newKey = record[1] + record[2] + record[3];
        if (record[1].equals("") && record[2].equals("")) {
            showAlert(getString(R.string.alert), getString(R.string.enterStudentName));
            return false;
        }
        String yearList = prefs.getString("allStudentsList" + currentYear, " , ");
        if ((newStudent || !newKey.equals(loadNameString)) && findStudent(yearList, 3, newKey) >= 0) {
            showAlert(getString(R.string.alert), getString(R.string.studentExists));
            return false;
        }
        String triple = record[1] + "," + record[2] + "," + record[3];
        if (newStudent) {
            prefsEditor.putString("allStudentsList" + currentYear, " " + yearList.trim() + triple + ", ");
            int classId = currentYear * 10000 + currentTerm * 100 + currentClass;
            String roster = prefs.getString("classStudentNames" + classId, " , ");
            prefsEditor.putString("classStudentNames" + classId, " " + roster.trim() + triple + ",active, ");
            // one "E" per existing date and one "EXEMPT" per existing assignment, as ImportCSVView does
            String markRow = " ,", attRoster = " ,", assignRow = " ,", assignCom = " ,";
            for (int k = 0; k < prefs.getString("date" + classId, " , ").split(",").length - 2; k++) {
                markRow += "E,";
                attRoster += ",";
            }
            for (int k = 0; k < prefs.getString("title" + classId, " , ").split(",").length - 2; k++) {
                assignRow += "EXEMPT,";
                assignCom += ",";
            }
            prefsEditor.putString("attendance" + classId + newKey, markRow + " ");
            prefsEditor.putString("attendanceCom" + classId + newKey, attRoster + " ");
            prefsEditor.putString("as" + classId + newKey, assignRow + " ");
            prefsEditor.putString("assignmentCom" + classId + newKey, assignCom + " ");
        } else if (!newKey.equals(loadNameString)) {
            prefsEditor.putString("allStudentsList" + currentYear, replaceStudent(yearList, 3, loadNameString, triple));
            for (int term = 0; term < maxTerms; term++) {
                for (int cls = 0; cls < maxClasses; cls++) {
                    int classId = currentYear * 10000 + term * 100 + cls;
                    String roster = prefs.getString("classStudentNames" + classId, " , ");
                    if (findStudent(roster, 4, loadNameString) < 0)
                        continue;
                    prefsEditor.putString("classStudentNames" + classId, replaceStudent(roster, 4, loadNameString, triple));
                    for (String key : classStudentKeys) {
                        if (prefs.contains(key + classId + loadNameString)) {
                            prefsEditor.putString(key + classId + newKey, prefs.getString(key + classId + loadNameString, " , "));
                            prefsEditor.remove(key + classId + loadNameString);
                        }
                    }
                }
            }
            prefsEditor.remove("year" + currentYear + loadNameString);
            String[] oldRecord = prefs.getString("year" + currentYear + loadNameString, " , , , , ").split(",");
            File photo = new File(getExternalFilesDir(null) + "/Photos/" + photoName(oldRecord[1], oldRecord[2], oldRecord[3]));
            if (photo.exists())
                photo.renameTo(new File(getExternalFilesDir(null) + "/Photos/" + photoName(record[1], record[2], record[3])));
        }
        prefsEditor.putString("year" + currentYear + newKey, TextUtils.join(",", record));
        prefsEditor.commit();
        loadNameString = newKey;
        return true;
    }

    public static String photoName(String first, String last, String id) {
        return first.replaceAll("[\\\\/?:\"*><|]", "-") + "_" + last.replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                + id.replaceAll("[\\\\/?:\"*><|]", "-") + ".jpg";
    }

    /**
     * Position of the group whose first three entries make key in a list " ,a,b,c,..., " of
     * groups of size entries, or -1.
     */
    public static int findStudent(String list, int size, String key) {
        String[] items = list.split(",");
        for (int s = 0; s < (items.length - 2) / size; s++) {
            if ((items[s * size + 1] + items[s * size + 2] + items[s * size + 3]).equals(key))
                return s;
        }
        return -1;
    }

    /**
     * The list with the names of the group for key replaced by triple ("a,b,c"), or the group
     * removed when triple is null. The status of a roster group stays.
     */
    public static String replaceStudent(String list, int size, String key, String triple) {
        String[] items = list.split(",");
        int position = findStudent(list, size, key);
        String result = " ,";
        for (int s = 0; s < (items.length - 2) / size; s++) {
            if (s == position) {
                if (triple == null)
                    continue;
                result += triple + ",";
            } else
                result += items[s * size + 1] + "," + items[s * size + 2] + "," + items[s * size + 3] + ",";
            if (size == 4)
                result += items[s * size + 4] + ",";
        }
        return result + " ";
    }

    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setCancelable(true)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_student, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_save_student) {
            if (saveStudent()) {
                Intent result = new Intent();
                result.putExtra("studentString", loadNameString);
                setResult(RESULT_OK, result);
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
