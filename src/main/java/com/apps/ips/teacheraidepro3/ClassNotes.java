package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * One note per attendance date of a class. The notes are kept in "classNotes" + classId, lined up
 * with the dates in "date" + classId; a comma in a note is stored as "*!", a newline as "#!".
 * They are written back when the screen is left.
 */
public class ClassNotes extends AppCompatActivity {

    public SharedPreferences prefs;
    public int currentYear, currentTerm, currentClass, classId;
    public float scale;
    public String deviceType, market;
    public int padding;
    public int dateCount;
    public EditText[] noteViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The main screen's calendar menu sends the selection under these names.
        Bundle extras = getIntent().getExtras();
        currentYear = extras.getInt("currentYearInt");
        currentTerm = extras.getInt("currentTermInt");
        currentClass = extras.getInt("currentClassInt");
        deviceType = extras.getString("deviceType");
        scale = extras.getFloat("scale");
        market = extras.getString("market");
        classId = currentYear * 10000 + currentTerm * 100 + currentClass;
        padding = (int) (5 * scale);

        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.bgColor));

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.editClassNotes1) + " - " + loadClassName());
        mainLayout.addView(toolbar);

        LinearLayout listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setPadding(padding * 3, padding, padding * 3, padding * 3);

        String[] dateTokens = prefs.getString("date" + classId, " , ").split(",");
        String[] noteTokens = prefs.getString("classNotes" + classId, " , ").split(",");
        // Both lists carry a placeholder at each end, so date i is token i + 1 and its note the
        // note token at the same place.
        dateCount = dateTokens.length - 2;
        noteViews = new EditText[Math.max(dateCount, 0)];
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());

        for (int i = 0; i < dateCount; i++) {
            long millis;
            // A date with a dot is stored in seconds, as the main screen reads it.
            if (dateTokens[i + 1].contains(".")) {
                millis = (long) (Double.parseDouble(dateTokens[i + 1]) * 1000.0);
            } else {
                millis = Long.parseLong(dateTokens[i + 1]);
            }

            TextView dateView = new TextView(this);
            dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            dateView.setTextColor(ContextCompat.getColor(this, R.color.headerText));
            dateView.setPadding(0, padding * 3, 0, 0);
            dateView.setText(formatter.format(new Date(millis)));

            noteViews[i] = new EditText(this);
            noteViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            if (noteTokens.length - 2 > i) {
                noteViews[i].setText(noteTokens[i + 1].replace("*!", ",").replace("#!", "\n"));
            }

            listLayout.addView(dateView);
            listLayout.addView(noteViews[i]);
        }

        if (dateCount <= 0) {
            TextView emptyView = new TextView(this);
            emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            emptyView.setPadding(0, padding * 4, 0, 0);
            emptyView.setText(getString(R.string.no_attendance_help_a));
            listLayout.addView(emptyView);
        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(listLayout);
        mainLayout.addView(scrollView);
        setContentView(mainLayout);
    }

    /**
     * The class name is field currentClass + 1 of the term's "cn" list; a blank name shows as
     * "Period" and the class number.
     */
    public String loadClassName() {
        String[] names = prefs.getString("cn" + (currentYear * 100 + currentTerm), " , ").split(",");
        if (names.length > currentClass + 1 && !names[currentClass + 1].equals("")) {
            return names[currentClass + 1].replace("*!", ",");
        }
        return getString(R.string.period) + " " + (currentClass + 1);
    }

    /**
     * Writes one note for each date, in date order.
     */
    public void saveNotes() {
        if (dateCount <= 0) return;
        StringBuilder notes = new StringBuilder(" ,");
        for (int i = 0; i < dateCount; i++) {
            notes.append(noteViews[i].getText().toString().replace(",", "*!").replace("\n", "#!")).append(",");
        }
        notes.append(" ");
        prefs.edit().putString("classNotes" + classId, notes.toString()).commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveNotes();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
