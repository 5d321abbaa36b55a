package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import com.dropbox.core.v2.DbxClientV2;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.services.classroom.Classroom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener {
    public static int sharedCounter;
    public boolean attendanceMode;
    public Animation classroomAnimation;
    public LinearLayout menuLayout;
    public LinearLayout classroomLayout;
    public float scale;
    public SharedPreferences prefs;
    public FloatingActionButton fab;
    public SharedPreferences.Editor prefsEditor;
    public String deviceType;
    public TextView hintView;
    public LinearLayout contentLayout;
    public boolean autoScroll;
    public boolean scrollToStart;
    public String selectedText;
    public int selectedTab;
    public LinearLayout headerLayout;
    public DbxClientV2 dropboxClient;
    public BottomNavigationView bottomNavigation;
    public boolean editMode;
    public MaterialButton firstTabButton;
    public ImageView headerIcon;
    public MaterialButton secondTabButton;
    public ImageView nextArrow;
    public ImageView previousArrow;
    public int classKey;
    public int paddingUnit;
    public Classroom classroomService;
    public String classroomAction;
    public LinearLayout sideLayout;
    public String courseId;
    public String courseWorkId;
    public int currentView;
    public int requestCount;
    public Animation menuAnimation;
    public String market = "Google";
    public boolean purchased = false;
    public boolean subscribed = false;
    public boolean trialActive = false;
    public int[] studentSortOrder;
    public int[] assignmentSortOrder;
    public int studentCount;
    public int attendanceCount;
    public int assignmentCount;
    public int attendanceIndex;
    public int assignmentIndex;
    public String[] courseIds;
    public int currentYear;
    public int currentTerm;
    public int currentPeriod;
    public String[] firstNames;
    public String[] lastNames;
    public String[] studentIds;
    public String[] studentDetails;
    public String[] studentExtras;
    public String[] studentLabels;
    public String[] studentStatus;
    public String[] studentGroups;
    public String[] callStatus;
    public String[] studentColors;
    public String[][] attendanceCodes;
    public String[][] attendanceComments;
    public long[] attendanceDates;
    public String[] attendanceNotes;
    public String[] assignmentTitles;
    public String[] assignmentDescriptions;
    public long[] assignmentDates;
    public String[][] grades;
    public String[] assignmentCategories;
    public int[] maxPoints;
    public String[] classroomIds;
    public float[] assignmentWeights;
    public final TextView[] headerViews;
    public TextView[] footerViews;
    public LinearLayout[][] cellLayouts;
    public TextView[][] cellViews;
    public LinearLayout[] nameRows;
    public LinearLayout[] dataRows;
    public boolean gridLoaded;
    public int columnWidth;
    public int classroomAssignmentIndex;
    public int[] assignmentOrder;

    public void importFromClassroom() {
        // Saves settings and the gradebook before any network task starts, so the asynchronous
        // import works from stored data.
        saveSettings();
        saveGradebook();
        if (isNetworkAvailable()) {
            classroomAction = "importAssignment";
            // The import targets the next free slot at the end of the assignment arrays. The
            // arrays must therefore have room at index assignmentCount.
            classroomAssignmentIndex = assignmentCount;
            classroomIds[assignmentCount] = "";
            // Without a course linked for this period, the course list is loaded first.
            if (courseIds[currentPeriod].equals("")) {
                requestCount = 0;
                new LoadCoursesTask().execute(new String[]{"hi", null, null});
            } else {
                courseId = courseIds[currentPeriod];
                new LoadCourseWorkTask().execute(new String[]{"hi", null, null});
            }
        } else {
            showMessage("No network connection available.");
        }
    }

    public void showClassroomMenu(final int position, View view) {
        PopupMenu menu = new PopupMenu(this, view);
        String[] options;
        // Which list of options is shown depends on whether the assignment is linked to a
        // Classroom course work ID. Menu item IDs are indexes into that list.
        if (classroomIds[assignmentOrder[position]].equals("")) {
            options = new String[]{getString(2131886097), getString(2131886514), getString(2131886636),
                    getString(2131887397)};
        } else {
            options = new String[]{getString(2131886514), getString(2131886636), getString(2131887326),
                    getString(2131887397)};
        }
        for (int i = 0; i < options.length; i++) {
            menu.getMenu().add(0, i, 0, options[i]);
        }
        // Highlight the unlink entry when the assignment is linked to Classroom
        if (!classroomIds[assignmentOrder[position]].equals("")) {
            MenuItem item = menu.getMenu().getItem(2);
            SpannableString title = new SpannableString(options[2]);
            title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, 2131099682)), 0, title.length(), 0);
            item.setTitle(title);
        }
        final String[] items = options;
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The item ID picks the option text, and the handlers below compare text against
                // the string resources. A string's text therefore decides which action runs.
                String selected = items[menuItem.getItemId()];
                if (selected.equals(getString(2131886097))) {
                    if (isClassroomSignedIn(TeacherAidePro.this)) {
                        if (!courseIds[currentPeriod].equals("")) {
                            // classroomAssignmentIndex holds the display position. Classroom IDs
                            // are looked up through assignmentOrder.
                            classroomAssignmentIndex = position;
                            courseId = courseIds[currentPeriod];
                            new AddAssignmentTask().execute(new String[]{"hi", null, null});
                        } else {
                            classroomAction = "addAssignmentToClassroom";
                            classroomAssignmentIndex = position;
                            new LoadCoursesTask().execute(new String[]{"hi", null, null});
                        }
                    } else {
                        showAlert(getString(2131886123), getString(2131887614));
                    }
                }
                if (selected.equals(getString(2131886514))) {
                    classroomAssignmentIndex = position;
                    if (isClassroomSignedIn(TeacherAidePro.this)) {
                        classroomAction = "syncAssignmentToClassroom";
                        requestCount = 0;
                        // If both course and course work are linked, the sync goes straight
                        // through. If only the course is linked, the course work is loaded first.
                        // Otherwise the courses are loaded first. requestCount is reset before any
                        // of these starts.
                        if (!courseIds[currentPeriod].equals("") && !classroomIds[assignmentOrder[position]].equals("")) {
                            courseId = courseIds[currentPeriod];
                            courseWorkId = classroomIds[assignmentOrder[position]];
                            new SyncToClassroomTask().execute(new String[]{"hi", null, null});
                        } else if (!courseIds[currentPeriod].equals("")) {
                            courseId = courseIds[currentPeriod];
                            new LoadCourseWorkTask().execute(new String[]{"hi", null, null});
                        } else {
                            new LoadCoursesTask().execute(new String[]{"hi", null, null});
                        }
                    } else {
                        showAlert(getString(2131886123), getString(2131887614));
                    }
                }
                if (selected.equals(getString(2131886636))) {
                    classroomAssignmentIndex = position;
                    if (isClassroomSignedIn(TeacherAidePro.this)) {
                        classroomAction = "syncAssignmentFromClassroom";
                        requestCount = 0;
                        if (!courseIds[currentPeriod].equals("") && !classroomIds[assignmentOrder[position]].equals("")) {
                            courseId = courseIds[currentPeriod];
                            courseWorkId = classroomIds[assignmentOrder[position]];
                            new SyncFromClassroomTask().execute(new String[]{"hi", null, null});
                        } else if (!courseIds[currentPeriod].equals("")) {
                            courseId = courseIds[currentPeriod];
                            new LoadCourseWorkTask().execute(new String[]{"hi", null, null});
                        } else {
                            new LoadCoursesTask().execute(new String[]{"hi", null, null});
                        }
                    } else {
                        showAlert(getString(2131886123), getString(2131887614));
                    }
                }
                if (selected.equals(getString(2131887326))) {
                    // Unlinking only clears the stored ID and saves. Nothing is sent to Classroom.
                    classroomIds[assignmentOrder[position]] = "";
                    saveAssignmentInfo();
                    showAlert(getString(2131886123), getString(2131887324));
                }
                if (selected.equals(getString(2131887397))) {
                    startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("http://www.youtube.com/watch?v=0xL8si8ACLY")));
                }
                return true;
            }
        });
        menu.show();
    }

    public void scrollToCurrentColumn() {
        // The delay of 250 ms lets the grid finish layout before scrolling. The target is count ×
        // columnWidth, for example 12 × 80 px = 960 px.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (autoScroll) {
                    if (attendanceMode) {
                        if (scrollToStart) {
                            getHorizontalScroll(TeacherAidePro.this).smoothScrollTo(0, getHorizontalScroll(TeacherAidePro.this).getScrollY());
                        } else {
                            HorizontalScrollView view = getHorizontalScroll(TeacherAidePro.this);
                            view.smoothScrollTo(attendanceCount * columnWidth, 0);
                        }
                    } else if (scrollToStart) {
                        getHorizontalScroll(TeacherAidePro.this).smoothScrollTo(0, getHorizontalScroll(TeacherAidePro.this).getScrollY());
                    } else {
                        HorizontalScrollView view = getHorizontalScroll(TeacherAidePro.this);
                        view.smoothScrollTo(assignmentCount * columnWidth, 0);
                    }
                }
            }
        }, 250L);
    }

    public void updateLockIcons() {
        // Without a purchase or subscription, only the class at year 0, term 0, period 0 is
        // unlocked. Every other class shows lock icons on the two tab buttons and on navigation
        // items 1 and 2.
        if (!purchased && !subscribed && (currentYear != 0 || currentTerm != 0 || currentPeriod != 0)) {
            bottomNavigation.getMenu().getItem(1).setIcon(2131231060);
            bottomNavigation.getMenu().getItem(2).setIcon(2131231060);
            firstTabButton.setIcon(AppCompatResources.getDrawable(this, 2131231060));
            secondTabButton.setIcon(AppCompatResources.getDrawable(this, 2131231060));
        } else {
            bottomNavigation.getMenu().getItem(1).setIcon(2131231080);
            bottomNavigation.getMenu().getItem(2).setIcon(2131231050);
            firstTabButton.setIcon(null);
            secondTabButton.setIcon(null);
        }
    }

    public void confirmAction(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(2131886323));
        builder.setPositiveButton(getString(2131886388), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The action runs only on the positive button. The negative button just closes the
                // dialog.
                applyAction(index);
            }
        });
        builder.setNegativeButton(getString(2131886269), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        builder.show();
    }

    public void showFabMenu() {
        Drawable drawable = getDrawable(2131231019);
        fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, 2131099739)));
        drawable.setColorFilter(ContextCompat.getColor(this, 2131099757), PorterDuff.Mode.MULTIPLY);
        fab.hide();
        fab.show();
        fab.setImageDrawable(drawable);
        menuLayout.startAnimation(menuAnimation);
        hintView.setVisibility(View.GONE);
        // The Classroom menu is animated only in assignment mode and only when a Classroom service
        // exists.
        if (!attendanceMode && classroomService != null) {
            classroomLayout.startAnimation(classroomAnimation);
        }
    }

    public void showScrollAlert() {
        // The cell limit is halved on Amazon devices. For example, 30 students × 40 columns = 1200
        // cells triggers the alert there but not elsewhere.
        int cellLimit = Build.MANUFACTURER.equals("Amazon") ? 1000 : 2000;
        int rows;
        int columns;
        if (attendanceMode) {
            rows = studentCount;
            columns = attendanceCount;
        } else {
            rows = studentCount;
            columns = assignmentCount;
        }
        long lastShown = prefs.getLong("scrollAlertLong", 0L);
        // There are 86 400 000 ms in a day. On first run the stored time is 0, so the day count is
        // very large and the alert can show at once.
        int daysSinceShown = (int) ((System.currentTimeMillis() - lastShown) / 86400000L);
        // Large grids scroll slowly; suggest display options at most every 10 days
        if (autoScroll && rows * columns > cellLimit && daysSinceShown > 10) {
            // The time is stored and committed before the dialog is shown, so the interval
            // restarts however the dialog is closed.
            prefsEditor.putLong("scrollAlertLong", System.currentTimeMillis());
            prefsEditor.commit();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(2131886123)).setMessage(getString(2131887059)).setCancelable(false)
                    .setPositiveButton(getString(2131886434), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            }).setNeutralButton(getString(2131887058), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(TeacherAidePro.this, SettingsDisplayOptions.class);
                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("market", market);
                    intent.putExtra("currentYear", currentYear);
                    startActivity(intent);
                }
            });
            builder.create().show();
        }
    }

    public void updateArrows() {
        if (attendanceMode) {
            int count = attendanceCount;
            // With zero or one column there is nothing to step to, so both arrows are hidden. At
            // either end only the arrow pointing inward stays visible.
            if (count <= 1) {
                previousArrow.setVisibility(View.GONE);
                nextArrow.setVisibility(View.GONE);
            } else {
                int index = attendanceIndex;
                if (index == 0) {
                    previousArrow.setVisibility(View.GONE);
                    nextArrow.setVisibility(View.VISIBLE);
                } else if (index == count - 1) {
                    previousArrow.setVisibility(View.VISIBLE);
                    nextArrow.setVisibility(View.GONE);
                } else {
                    previousArrow.setVisibility(View.VISIBLE);
                    nextArrow.setVisibility(View.VISIBLE);
                }
            }
        } else {
            int count = assignmentCount;
            if (count <= 1) {
                previousArrow.setVisibility(View.GONE);
                nextArrow.setVisibility(View.GONE);
            } else {
                int index = assignmentIndex;
                if (index == 0) {
                    previousArrow.setVisibility(View.GONE);
                    nextArrow.setVisibility(View.VISIBLE);
                } else if (index == count - 1) {
                    previousArrow.setVisibility(View.VISIBLE);
                    nextArrow.setVisibility(View.GONE);
                } else {
                    previousArrow.setVisibility(View.VISIBLE);
                    nextArrow.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void editAttendanceNote(final int day) {
        DateFormat format = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
        // Precondition: day must be a valid index into attendanceDates and attendanceNotes.
        Date date = new Date(attendanceDates[day]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(format.format(date));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = paddingUnit;
        layout.setPadding(padding * 2, padding, padding * 2, padding);
        final EditText noteInput = new EditText(this);
        noteInput.setHint(getString(2131886104));
        noteInput.setInputType(16385);
        // Commas and line breaks are stored escaped
        noteInput.setText(attendanceNotes[day].replace("*!", ",").replace("#!", "\n"));
        noteInput.setSelection(noteInput.length(), noteInput.length());
        noteInput.setMaxLines(4);
        noteInput.setSingleLine(false);
        layout.addView(noteInput);
        ((InputMethodManager) getSystemService("input_method")).toggleSoftInput(2, 1);
        builder.setView(layout);
        builder.setPositiveButton(getString(2131887042), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String note = noteInput.getText().toString();
                // Escapes the note for storage in comma-separated lists. For example, "a,b\nc" is
                // stored as "a*!b#!c". A carriage return also becomes "#!", so "\r\n" comes back
                // as two line breaks.
                attendanceNotes[day] = note.replace(",", "*!").replace("\n", "#!").replace("\r", "#!");
                ((InputMethodManager) getSystemService("input_method"))
                        .hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
                saveAttendanceNotes();
            }
        });
        builder.setNegativeButton(getString(2131886269), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((InputMethodManager) getSystemService("input_method"))
                        .hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
            }
        });
        builder.show();
        // Focus is requested after show() so the field that receives the keyboard is the one in
        // the dialog.
        noteInput.requestFocus();
    }

    public void updateRowBackgrounds() {
        for (int i = 0; i < studentCount; i++) {
            // Row highlighting depends only on the latest attendance column. With no attendance
            // columns, every row gets the default background.
            if (attendanceCount > 0) {
                // Inactive students, students marked as called, and students coded UA or AE in the
                // latest column get the alternate background.
                if (!studentStatus[i].equals("inactive") && !callStatus[i].equals("called")
                        && !attendanceCodes[i][attendanceCount - 1].equals("UA")
                        && !attendanceCodes[i][attendanceCount - 1].equals("AE")) {
                    nameRows[i].setBackgroundResource(2131230847);
                    dataRows[i].setBackgroundResource(2131230847);
                } else {
                    nameRows[i].setBackgroundResource(2131230845);
                    dataRows[i].setBackgroundResource(2131230845);
                }
            } else {
                nameRows[i].setBackgroundResource(2131230847);
                dataRows[i].setBackgroundResource(2131230847);
            }
        }
    }

    public void importAssignmentsFromClass(int period) {
        // Builds the storage key for the source class in the same way as classKey. For example,
        // year 2, term 1, period 3 gives 20103. This assumes term and period stay below 100.
        int sourceKey = currentYear * 10000 + currentTerm * 100 + period;
        final String[] titles = prefs.getString("title" + sourceKey, " , ").split(",");
        // Every stored list has a padding entry at each end, so the real entries are 1..length-2.
        // The default " , " splits into two padding entries, giving a count of 0.
        final int count = titles.length - 2;
        String descriptionList = prefs.getString("Adescription" + sourceKey, "");
        String dateList = prefs.getString("Adate" + sourceKey, "");
        String pointsList = prefs.getString("mxp" + sourceKey, "");
        String categoryList = prefs.getString("Acat" + sourceKey, "");
        final String[] descriptions = descriptionList.split(",");
        final String[] dates = dateList.split(",");
        final String[] points = pointsList.split(",");
        final String[] categories = categoryList.split(",");
        if (count == 0) {
            showAlert(getString(2131886123), getString(2131886810));
        } else {
            String[] choices = new String[count];
            final boolean[] checked = new boolean[count];
            for (int i = 0; i < count; i++) {
                // Choice i shows stored entry i+1, skipping the leading padding entry. The confirm
                // handler reads the same offset.
                choices[i] = titles[i + 1];
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(2131887094));
            builder.setMultiChoiceItems(choices, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    checked[which] = isChecked;
                }
            });
            builder.setPositiveButton(getString(2131886620), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String newTitles = "";
                    String newDescriptions = "";
                    String newDates = "";
                    String newPoints = "";
                    String newCategories = "";
                    String emptyEntries = "";
                    boolean anySelected = false;
                    int added = 0;
                    // At most 200 assignments per class
                    for (int i = 0; i < count; i++) {
                        // Once the class holds 200 assignments, further checked items are skipped
                        // without notice.
                        if (checked[i] && assignmentCount + added < 200) {
                            int source = i + 1;
                            newTitles = newTitles + titles[source] + ",";
                            newDescriptions = newDescriptions + descriptions[source] + ",";
                            newDates = newDates + dates[source] + ",";
                            newPoints = newPoints + points[source] + ",";
                            newCategories = newCategories + categories[source] + ",";
                            // Each appended assignment adds one empty field. The same string
                            // extends the Classroom ID list and every student's comment and score
                            // lists.
                            emptyEntries = emptyEntries + ",";
                            added++;
                            anySelected = true;
                        }
                    }
                    if (anySelected) {
                        String titleList = " ,";
                        String descList = " ,";
                        String pointList = " ,";
                        String dateEntries = " ,";
                        String categoryEntries = " ,";
                        String classroomIdList = ",";
                        for (int i = 0; i < assignmentCount; i++) {
                            titleList = titleList + assignmentTitles[i] + ",";
                            descList = descList + assignmentDescriptions[i] + ",";
                            pointList = pointList + maxPoints[i] + ",";
                            dateEntries = dateEntries + assignmentDates[i] + ",";
                            categoryEntries = categoryEntries + assignmentCategories[i] + ",";
                            classroomIdList = classroomIdList + classroomIds[i] + ",";
                        }
                        // Rewrites each list as the padding entry, the current assignments, the
                        // selected ones and the closing padding. This keeps every list the same
                        // length and in the same order as the titles.
                        prefsEditor.putString("title" + classKey, titleList + newTitles + " ");
                        prefsEditor.putString("Adescription" + classKey, descList + newDescriptions + " ");
                        prefsEditor.putString("mxp" + classKey, pointList + newPoints + " ");
                        prefsEditor.putString("Adate" + classKey, dateEntries + newDates + " ");
                        prefsEditor.putString("Acat" + classKey, categoryEntries + newCategories + " ");
                        prefsEditor.putString("AclassroomId" + classKey, classroomIdList + emptyEntries + " ");
                        // Extend each student's comment and score lists with empty entries
                        for (int i = 0; i < studentCount; i++) {
                            // Per-student keys join the class key, names and ID, so a student
                            // whose name or ID changes no longer matches the stored lists.
                            String commentKey = "assignmentCom" + classKey + firstNames[i] + lastNames[i]
                                    + studentIds[i];
                            // Trimming drops the outer padding spaces, the empty entries are
                            // appended, and the list is padded again. For example, " ,a,b, "
                            // becomes ",a,b," and then " ,a,b,,, " after adding two entries. That
                            // splits into " ", a, b, "", "", " ".
                            String comments = " " + prefs.getString(commentKey, " , ").trim() + emptyEntries + " ";
                            prefsEditor.putString(commentKey, comments);
                            String scoreKey = "as" + classKey + firstNames[i] + lastNames[i]
                                    + studentIds[i];
                            String scores = " " + prefs.getString(scoreKey, " , ").trim() + emptyEntries + " ";
                            prefsEditor.putString(scoreKey, scores);
                        }
                        prefsEditor.commit();
                    }
                    // Runs whether or not anything was selected.
                    reloadData();
                    refreshGrid(true);
                }
            });
            builder.setNegativeButton(getString(2131886269), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
            builder.show();
        }
    }
}
