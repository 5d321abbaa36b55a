package com.apps.ips.teacheraidepro3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import app.backup.GradeCalculator;
import app.core.BaseActivity;
import app.resources.ColorResources;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import java.io.File;

/**
 * Main grade and attendance screen. Per-student data lives in parallel arrays indexed by student
 * position, from 0 to studentCount - 1.
 */
public class TeacherAidePro extends BaseActivity implements TextToSpeech.OnInitListener {

    public boolean attendanceMode;
    public boolean compactMode;
    public float scale;
    public SharedPreferences.Editor prefsEditor;
    public int bitmapSize;
    public String deviceType;
    public TextView fabLabel;
    public TextView percentLabel;
    public LinearLayout assignmentLayout;
    public boolean compactMode2;
    public LinearLayout bottomActionsBar;
    public boolean reverseOrder;
    public String selectedClass;
    public int defaultAttendanceValue;
    public boolean isDirty;
    public Vibrator vibrator;
    public String colorMode;
    public String filePrefix;
    public boolean needsRefresh;
    public boolean callOneTime;
    public boolean fileFound;
    public boolean autoAdvance;
    public ImageView photoView;
    public GoogleAccountCredential credential;
    public MaterialButton actionButton;
    public int classId;
    public int spacingPx;
    public LinearLayout buttonLayout;
    public double gradeAverage;
    public LinearLayout rowContainer;
    public String accountType = "Google";
    public boolean isOffline = false;
    public boolean autoSave = false;
    public String[] levelLabels;
    public int studentCount;
    public int columnCount2;
    public int assignmentCount2;
    public boolean backups;
    public int currentYear;
    public int currentTerm;
    public int currentPeriod;
    public String[] attendanceSymbols;
    public String[] classNames;
    public int[] attendanceColors;
    public boolean[] selectedFlags;
    public String[] firstNames;
    public String[] lastNames;
    public String[] studentIds;
    public String[] classTitles;
    public String[] jpgList;
    public String[] commentNames;
    public String[] abbreviations;
    public String[] subjectList1;
    public String[] classAbbreviations;
    public int counter;
    /**
     * Each entry, indexed by student and date, is "P", "UA" or "TU" as cycled in cycleRating.
     */
    public String[][] attendanceCodes2;
    public String[][] assignmentNotes;
    /**
     * Indexed by student, then assignment. An entry is "MISSING", "ABSENT", "EXEMPT", "", a level
     * S1 to S5, or a value passed to GradeCalculator.
     */
    public String[][] assignmentScores;
    public int[] maxPoints;
    public ImageView[] photoViews;
    public TextView[] assignmentHeaderViews;
    public LinearLayout[][] cellLayouts;
    public TextView[][] scoreViews;
    public LinearLayout[][] cellBottoms;
    public int fabNumber;
    public LinearLayout[] gradeCardLayouts;

    public void calendarOptionsPopup(View view) {

        // Determine whether the class calendar or class planner app is installed
        boolean isAppInstalled = false;

        // getApplicationInfo throws NameNotFoundException for a package that is not installed,
        // which leaves the flag false.
        try {
            getPackageManager().getApplicationInfo("com.apps.ips.classcalendar", 0);
            isAppInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        boolean isAppInstalled2 = false;

        try {
            getPackageManager().getApplicationInfo("com.apps.ips.classplanner2", 0);
            isAppInstalled2 = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        // Create the menu items
        PopupMenu menu = new PopupMenu(this, view);
        menu.getMenu().add(0, 0, 0, getString(R.string.editClassNotes1));
        menu.getMenu().add(0, 1, 0, getString(R.string.openCalendar));

        // The third item offers a download only when neither app is installed. When both are, the
        // click handler opens the planner.
        if (!isAppInstalled2 && (!isAppInstalled)) {
            menu.getMenu().add(0, 2, 0, getString(R.string.free_getPlanner));
        } else {
            menu.getMenu().add(0, 2, 0, getString(R.string.openPlanner));
        }
        
        // Color the note menu item if necessary
        if (!isOffline && (!autoSave) && ((currentPeriod != 0) || (currentYear != 0) || ( currentTerm != 0))) {
            MenuItem item = menu.getMenu().getItem(0);
            SpannableString s = new SpannableString(getString(R.string.editClassNotes1));
            s.setSpan(new ForegroundColorSpan(ColorResources.getColor(this, R.color.boldNote)),0,s.length(),0);
            item.setTitle(s);
        }

        // Handle menu item clicks
        final boolean finalIsAppInstalled1 = isAppInstalled2;
        final boolean finalIsAppInstalled = isAppInstalled;
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Edit Class Notes Option
                if (item.getItemId() == 0) {
                    // The subscription dialog replaces the notes screen when not offline, autoSave
                    // is off and the year or term is nonzero. Year 0 with term 0 always opens the
                    // notes.
                    if (!isOffline && (!autoSave) && ((currentYear != 0) || ( currentTerm != 0))) {
                        showSubscriptionDialog(getString(R.string.edit_notes));
                    }
                    else {
                        Intent intent = new Intent(TeacherAidePro.this, ClassNotes.class);
                        // ClassNotes receives the selection under these extra names, so they must
                        // match on the reading side. accountType travels as "market".
                        intent.putExtra("currentYearInt", currentYear);
                        intent.putExtra("currentTermInt", currentTerm);
                        intent.putExtra("currentClassInt", currentPeriod);
                        intent.putExtra("deviceType", deviceType);
                        intent.putExtra("scale", scale);
                        intent.putExtra("market", accountType);
                        startActivity(intent);
                    }
                }

                if (item.getItemId() == 1) {

                    // Open a calendar app near the current date
                    long startMillis = System.currentTimeMillis();
                    try {
                        // The calendar provider's time URI takes epoch milliseconds, so the
                        // calendar app opens at the current moment.
                        Uri builder = Uri.parse("content://com.android.calendar/time/" + String.valueOf(startMillis));
                        Intent intent = new Intent(Intent.ACTION_VIEW, builder);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent();
                        intent.setType("vnd.android.cursor.item/event");
                        startActivity(intent);
                    }
                }

                if (item.getItemId() == 2) {

                    // Open the planner or calendar app, or its store page
                    if (finalIsAppInstalled1) {
                        // getLaunchIntentForPackage returns null when the package has no launch
                        // activity. In that case the tap does nothing.
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.apps.ips.classplanner2");
                        if (intent != null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivity(intent);
                        }
                    }
                    else if (finalIsAppInstalled) {
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.apps.ips.classcalendar");
                        if (intent != null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivity(intent);
                        }
                    }
                    else {
                        // Go to app page for download
                        String appStoreAppUri = "";

                        // accountType picks the store's URI scheme. The field starts as "Google".
                        switch (accountType) {

                            case "Google":
                                // Play Store
                                appStoreAppUri = "market://details?id=com.apps.ips.classplanner2";
                                break;
                            case "Amazon":
                                // Amazon
                                appStoreAppUri = "amzn://apps/android?p=com.apps.ips.classplanner2";
                                break;
                            case "SS":
                                // Samsung
                                appStoreAppUri = "samsungapps://ProductDetail/com.apps.ips.classplanner2";
                                break;

                        }
                        Uri appStoreUri = Uri.parse(appStoreAppUri);
                        Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, appStoreUri);
                        startActivity(appStoreIntent);
                    }
                }
                return true;
            }
        });
        menu.show();
    }
    
    // Refreshes the grid layout
    public void refreshLayout(boolean addButton) {

        refreshGridCells();

        // Attendance mode and grade mode each rebuild either the compact or the full layout.
        // Scrolling to the current page happens only in compact mode, and only when addButton is
        // true.
        if (attendanceMode) {
            updateCountLabels();
            if (compactMode2) {
                addPeriodViews();
                rebuildRows();
                refreshHeaderViews();
                refreshAttendanceCells();
                if (addButton) {
                    scrollToCurrentPage();
                }
            }
            else {
                rebuildLayout();
                rebuildRowLayouts();
                updateArrows();
                refreshAssignmentCells();
                refreshSelectedView();
            }
        }
        else {
            computeScores();
            updateSummaries();
            if (compactMode2) {
                addPeriodViews();
                rebuildRows();
                updateAssignmentViews();
                populateGrid();
                if (addButton) {
                    scrollToCurrentPage();
                }
            }
            else {
                rebuildLayout();
                rebuildRowLayouts();
                updateArrows();
                refreshScoreColumn();
                refreshScoreHeaders();
            }
        }

        if (autoAdvance) {
            updateRowBackgrounds();
        }
    }

    // Check whether the device has a network connection
    public boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so both checks are needed.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // Draw a photo for a student, or the student's initials if there is none
    public void drawStudentPhoto(int student) {

        // Ensure photo file names are valid
        String subString1 = lastNames[student].replaceAll("[\\\\/?:\"*><|]", "-");
        String user1 = firstNames[student].replaceAll("[\\\\/?:\"*><|]", "-");
        String fileName1 = studentIds[student].replaceAll("[\\\\/?:\"*><|]", "-");

        // Get photo for student, if it exists
        String fileString = getExternalFilesDir(null) + "/" + "Photos" + "/" + user1 + "_" + subString1 + "_" + fileName1 + ".jpg";
        final Bitmap bG_grey2 = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
        final Canvas cGrey2 = new Canvas(bG_grey2);
        cGrey2.drawColor(ColorResources.getColor(this, R.color.backgroundc));
        cGrey2.drawBitmap(bG_grey2, 0, 0, null);
        final C.c_2 rImage2 = C.d_2.a(getResources(), bG_grey2);
        rImage2.f(true);
        final File f = new File(fileString);

        if ((f.exists())) {
            // Any failure while decoding or scaling falls back to the blank circle with initials,
            // the same as when there is no file.
            try {
                Drawable pic = new BitmapDrawable(getResources(), fileString);
                Bitmap b = ((Bitmap) ((BitmapDrawable) pic).getBitmap());

                // Draw the circular photo
                b = ThumbnailUtils.extractThumbnail(b, bitmapSize, bitmapSize);
                final C.c_2 rImage = C.d_2.a(getResources(), b);
                rImage.f(true);

                // Replace initials if picture was found
                assignmentHeaderViews[student].setText("");
                fadeImage(getApplicationContext(), photoViews[student], rImage);
            } catch (Exception e) {
                fadeImage(getApplicationContext(), photoViews[student], rImage2);
                String initials = "";
                // Initials take the first character of each non-empty name. "Ana" with an empty
                // last name gives "A", and two empty names give "".
                if (firstNames[student].length() > 0) {
                    initials = firstNames[student].substring(0, 1);
                }
                if (lastNames[student].length() > 0) {
                    initials = initials + lastNames[student].substring(0, 1);
                }
                assignmentHeaderViews[student].setText(initials);
            }
        } else {
            fadeImage(getApplicationContext(), photoViews[student], rImage2);
            String initials = "";
            if (firstNames[student].length() > 0) {
                initials = firstNames[student].substring(0, 1);
            }
            if (lastNames[student].length() > 0) {
                initials = initials + lastNames[student].substring(0, 1);
            }
            assignmentHeaderViews[student].setText(initials);
        }
    }

    // Build the histogram of scores for an assignment
    public Bitmap buildHistogram(int assignment) {

        if (studentCount > 0) {
            // Ten buckets are allocated in both modes, but the compact histogram reads only the
            // first six.
            int[] levelScores = new int[10];

            int count, width;
            int spacing = 20;

            if (compactMode) {
                for (int i = 0; i < studentCount; i++) {

                    if (assignmentScores[i][assignment].equals("MISSING") || assignmentScores[i][assignment].equals("ABSENT")) {
                        levelScores[0]++;
                    } else if ((assignmentScores[i][assignment].equals("EXEMPT")) || (assignmentScores[i][assignment].equals(""))) {
                        // Do nothing.
                    } else {
                        // Other options: S5-S1
                        for (int m = 0; m < 5; m++) {
                            if (assignmentScores[i][assignment].equals("S" + (m + 1))) {
                                // S1 fills bucket 5 and S5 fills bucket 1, so the level buckets
                                // run in reverse of the S number. Any other string is silently
                                // left out of the histogram.
                                levelScores[5 - m]++;
                            }
                        }
                    }
                }

                count = 0;
                for (int i = 0; i < 6; i++) {
                    if (levelScores[i] > count) {
                        count = levelScores[i];
                    }
                }

                // Compact bars are wider because only six share the chart: 6 x (110 + 20) = 780 px
                // against 10 x (66 + 20) = 860 px for percentages.
                width = 110;
                spacing = 20;
            }
            else {
                GradeCalculator grader = new GradeCalculator();

                for (int i = 0; i < studentCount; i++) {

                    if (assignmentScores[i][assignment].equals("MISSING") || assignmentScores[i][assignment].equals("ABSENT")) {
                        levelScores[0]++;
                    } else if ((assignmentScores[i][assignment].equals("EXEMPT")) || (assignmentScores[i][assignment].equals(""))) {
                        // Do nothing.
                    } else {
                        double theScore = grader.getScoreValue(TeacherAidePro.this, assignmentScores[i][assignment], maxPoints[assignment], classId);

                        boolean incrementDone = false;
                        for (int m = 0; m < 10; m++) {
                            // The first match wins, so a score lands in the highest decade it
                            // reaches. 87.5 goes to bucket 8, 100 or more to bucket 9, and 0 to
                            // 9.99 to bucket 0 along with MISSING and ABSENT. A negative score
                            // matches no decade and is not counted.
                            if ((theScore >= (9 - m) * 10) && (!incrementDone)) {
                                levelScores[9 - m]++;
                                incrementDone = true;
                            }
                        }
                    }
                }

                count = 0;
                for (int i = 0; i < 10; i++) {
                    if (levelScores[i] > count) {
                        count = levelScores[i];
                    }
                }

                width = 66;
                spacing = 20;

            }
            
            LinearLayout outer = new LinearLayout(this);
            outer.setOrientation(LinearLayout.VERTICAL);
            outer.setBackgroundColor(Color.rgb(240, 240, 240));

            LinearLayout container = new LinearLayout(this);
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setGravity(Gravity.BOTTOM | Gravity.START);
            container.setPadding(0, 10, 0, 10);

            TextView tvTitle = new TextView(this);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tvTitle.setHeight(60);
            tvTitle.setTextColor(Color.rgb(30, 30, 30));
            tvTitle.setText(getString(R.string.histogram));
            tvTitle.setGravity(Gravity.CENTER);

            // Create histogram labels
            LinearLayout labels = new LinearLayout(this);
            labels.setOrientation(LinearLayout.VERTICAL);
            labels.setPadding(10, 0, 10, 0);

            TextView tvLabel = new TextView(this);
            tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tvLabel.setTextColor(Color.rgb(30, 30, 30));
            tvLabel.setGravity(Gravity.BOTTOM);
            tvLabel.setText("0");
            tvLabel.setHeight(100);

            TextView tvMid = new TextView(this);
            tvMid.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tvMid.setTextColor(Color.rgb(30, 30, 30));
            tvMid.setGravity(Gravity.CENTER);
            // The midpoint label only shows when half the maximum is a whole number, e.g. count 6
            // gives "3". An odd maximum leaves it blank rather than printing a truncated value.
            if ((count % 2 == 0) && (count > 0)) {
                tvMid.setText(String.valueOf(count / 2));
            }
            else {
                tvMid.setText("");
            }
            tvMid.setHeight(100);

            TextView tvHigh = new TextView(this);
            tvHigh.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tvHigh.setTextColor(Color.rgb(30, 30, 30));
            tvHigh.setGravity(Gravity.TOP);

            if (count > 0) {
                tvHigh.setText(String.valueOf(count));
            }
            else {
                tvHigh.setText("");
            }

            tvHigh.setHeight(100 + 12);

            labels.addView(tvHigh);
            labels.addView(tvMid);
            labels.addView(tvLabel);

            container.addView(labels);

            // Create bar labels
            LinearLayout correctSpace = new LinearLayout(this);
            correctSpace.setOrientation(LinearLayout.HORIZONTAL);
            correctSpace.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 50));

            TextView spacer = new TextView(this);
            spacer.setWidth(spacing);
            spacer.setHeight(50);
            spacer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            correctSpace.addView(spacer);

            correctSpace.setPadding(15, 0, 0, 0);

            if (compactMode) {

                LinearLayout[] myBarLayouts = new LinearLayout[6];
                TextView[] myBars = new TextView[6];
                TextView[] labels3 = new TextView[6];

                for (int i = 0; i < 6; i++) {

                    myBarLayouts[i] = new LinearLayout(this);
                    myBarLayouts[i].setOrientation(LinearLayout.VERTICAL);
                    myBarLayouts[i].setPadding(spacing / 2, 0, spacing / 2, spacing / 2);
                    myBarLayouts[i].setClipToPadding(false);

                    myBars[i] = new TextView(this);
                    myBars[i].setWidth(width);
                    myBars[i].setElevation(5f);

                    // Draw and style the bars
                    if (count > 0) {
                        // Bars scale to the fullest bucket, which is always 300 px tall. With
                        // count 4, a bucket of 3 gets 225 px, and integer division rounds down.
                        // The count check avoids dividing by zero when every score was exempt or
                        // empty.
                        myBars[i].setHeight((300 * levelScores[i]) / (count));
                    }
                    else {
                        myBars[i].setHeight(0);
                    }

                    if (i == 0) {
                        myBars[i].setBackgroundColor(ColorResources.getColor(this, R.color.notMarked));
                    }
                    else if (i == 5) {
                        myBars[i].setBackgroundColor(ColorResources.getColor(this,R.color.exceedMetColor));
                    }
                    else if (i == 4) {
                        myBars[i].setBackgroundColor(ColorResources.getColor(this,R.color.partialMetColor));
                    }
                    else if (i == 3) {
                        myBars[i].setBackgroundColor(ColorResources.getColor(this,R.color.developColor));
                    }
                    else if (i == 2) {
                        myBars[i].setBackgroundColor(ColorResources.getColor(this,R.color.beginColor));
                    }
                    else {
                        myBars[i].setBackgroundColor(ColorResources.getColor(this,R.color.yes));
                    }

                    labels3[i] = new TextView(this);
                    // Label width is the bar width plus the spacing / 2 padding on each side of a
                    // bar, so each label sits under its bar.
                    labels3[i].setWidth(width + 20);
                    labels3[i].setHeight(50);

                    if (i == 0) {
                        labels3[i].setText(getString(R.string.none));
                    }
                    else {
                        // Bucket i takes levelLabels[5 - i], so bucket 5 (S1) shows levelLabels[0]
                        // and bucket 1 (S5) shows levelLabels[4]. levelLabels needs at least five
                        // entries.
                        labels3[i].setText(levelLabels[5-i]);
                    }

                    labels3[i].setGravity(Gravity.CENTER_HORIZONTAL);
                    labels3[i].setTextColor(Color.rgb(30, 30, 30));
                    labels3[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

                    myBarLayouts[i].addView(myBars[i]);

                    correctSpace.addView(labels3[i]);

                    container.addView(myBarLayouts[i]);
                }

            }
            else {
                LinearLayout[] myBarLayouts = new LinearLayout[10];
                TextView[] myBars = new TextView[10];
                TextView[] labels3 = new TextView[10];

                for (int i = 0; i < 10; i++) {

                    myBarLayouts[i] = new LinearLayout(this);
                    myBarLayouts[i].setOrientation(LinearLayout.VERTICAL);
                    myBarLayouts[i].setPadding(spacing / 2, 0, spacing / 2, spacing / 2);
                    myBarLayouts[i].setClipToPadding(false);

                    myBars[i] = new TextView(this);
                    myBars[i].setWidth(width);
                    myBars[i].setText(" ");
                    myBars[i].setElevation(5f);

                    // Draw and style the bars
                    if (count > 0) {
                        myBars[i].setHeight((300 * levelScores[i]) / (count));
                    }
                    else {
                        myBars[i].setHeight(0);
                    }

                    // Buckets 0 to 4 (below 50%) share one color. Each decade from 50% up gets its
                    // own, except that 80% and 90% share the top color.
                    if (i < 5) {
                        myBars[i].setBackgroundColor(ColorResources.getColor(this,R.color.yes));
                    }
                    else if (i < 6) {
                        myBars[i].setBackgroundColor(ColorResources.getColor(this,R.color.beginColor));
                    }
                    else if (i < 7) {
                        myBars[i].setBackgroundColor(ColorResources.getColor(this,R.color.developColor));
                    }
                    else if (i < 8) {
                        myBars[i].setBackgroundColor(ColorResources.getColor(this,R.color.partialMetColor));
                    }
                    else {
                        myBars[i].setBackgroundColor(ColorResources.getColor(this,R.color.exceedMetColor));
                    }
                    
                    labels3[i] = new TextView(this);
                    labels3[i].setWidth(width + 20);
                    labels3[i].setHeight(50);

                    labels3[i].setText((i * 10) + "%");

                    labels3[i].setGravity(Gravity.CENTER_HORIZONTAL);
                    labels3[i].setTextColor(Color.rgb(30, 30, 30));
                    labels3[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

                    myBarLayouts[i].addView(myBars[i]);

                    correctSpace.addView(labels3[i]);

                    container.addView(myBarLayouts[i]);
                }
            }

            LinearLayout dark = new LinearLayout(this);
            dark.setOrientation(LinearLayout.HORIZONTAL);
            dark.setBackgroundColor(Color.rgb(30,30,30));
            dark.setLayoutParams(new LinearLayout.LayoutParams(900, 1));

            outer.addView(tvTitle);
            outer.addView(container);
            outer.addView(dark);
            outer.addView(correctSpace);

            // Generate histogram for sharing
            outer.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(442, View.MeasureSpec.EXACTLY));
            // The view tree is never attached to a window, so it has to be measured at exactly 900
            // x 442 and laid out by hand before drawing. Without this every size stays 0 and the
            // bitmap cannot be created.
            outer.layout(0, 0, outer.getMeasuredWidth(), outer.getMeasuredHeight());
            Bitmap b = Bitmap.createBitmap(outer.getMeasuredWidth(), outer.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            // Fills the bitmap white first so any area the views leave transparent is opaque in
            // the shared image.
            b.eraseColor(0xFFFFFFFF);
            outer.draw(new Canvas(b));

            return b;
        }
        else {
            // No students gives null rather than an empty chart, so callers must check the result.
            return null;
        }
    }

    // Cycle a student's attendance code
    public void cycleRating(int tappedView, int tappedView2) {

        // In compact mode each row has a view per date, so the tapped column also indexes
        // scoreViews. Otherwise a row shows one cell at index 0, while attendanceCodes2 is still
        // indexed by the tapped date.
        int tappedView3 = tappedView2;

        if (!compactMode2) {
            tappedView3 = 0;
        }

        // With default 0 a tap cycles P, UA, TU, P; any other default runs it the other way, P,
        // TU, UA. attendanceSymbols[0], [1] and [2] are the symbols for P, UA and TU. A code other
        // than these three is left unchanged, but the row is still saved and the counts refreshed.
        if (defaultAttendanceValue == 0) {

            if (attendanceCodes2[tappedView][tappedView2].equals("P")) {
                attendanceCodes2[tappedView][tappedView2] = "UA";
                scoreViews[tappedView][tappedView3].setText(attendanceSymbols[1]);
            }
            else if (attendanceCodes2[tappedView][tappedView2].equals("UA")) {
                attendanceCodes2[tappedView][tappedView2] = "TU";
                scoreViews[tappedView][tappedView3].setText(attendanceSymbols[2]);
            }
            else if (attendanceCodes2[tappedView][tappedView2].equals("TU")) {
                attendanceCodes2[tappedView][tappedView2] = "P";
                scoreViews[tappedView][tappedView3].setText(attendanceSymbols[0]);
            }
        }

        else {
            if (attendanceCodes2[tappedView][tappedView2].equals("P")) {
                attendanceCodes2[tappedView][tappedView2] = "TU";
                scoreViews[tappedView][tappedView3].setText(attendanceSymbols[2]);
            }
            else if (attendanceCodes2[tappedView][tappedView2].equals("UA")) {
                attendanceCodes2[tappedView][tappedView2] = "P";
                scoreViews[tappedView][tappedView3].setText(attendanceSymbols[0]);
            }
            else if (attendanceCodes2[tappedView][tappedView2].equals("TU")) {
                attendanceCodes2[tappedView][tappedView2] = "UA";
                scoreViews[tappedView][tappedView3].setText(attendanceSymbols[1]);
            }
        }

        saveAttendance(tappedView);

        if (colorMode.equals("colors")) {
            updateCell(tappedView, tappedView2);
        }
        else if (colorMode.equals("textColors")) {
            // No cell update in this mode.
        }
        updateCountLabels();
    }

    // Rebuild the student rows
    public void rebuildRows() {
        // A view can have only one parent, so the container and every row are emptied before the
        // same cell layouts are added back. Adding them while still attached throws
        // IllegalStateException.
        rowContainer.removeAllViews();
        int iMax;

        // cellLayouts[i] must hold at least iMax entries: one per attendance column in attendance
        // mode, one per assignment otherwise.
        if (attendanceMode) {
            iMax = columnCount2;
        }
        else {
            iMax = assignmentCount2;
        }

        for (int i = 0; i < studentCount; i++) {

            gradeCardLayouts[i].removeAllViews();

            if (compactMode2) {
                gradeCardLayouts[i].setPadding(0,0,0,0);
            }
            else {
                gradeCardLayouts[i].setPadding(0,0,spacingPx * 6, 0);
            }

            // Reverse order only changes the on-screen sequence. cellLayouts keeps its indexes, so
            // cell m still belongs to column m.
            if (reverseOrder) {
                for (int m = (iMax-1); m > -1; m--) {
                    gradeCardLayouts[i].addView(cellLayouts[i][m]);
                }
            }
            else {
                for (int m = 0; m < iMax; m++) {
                    gradeCardLayouts[i].addView(cellLayouts[i][m]);
                }
            }

            rowContainer.addView(gradeCardLayouts[i]);
        }
    }

    public final void requestReviewFlow(ReviewManager manager, Task<ReviewInfo> request) {

        // Only a successful request records the prompt time; a failed one leaves the stored time
        // unchanged and shows nothing. commit writes synchronously, so the time is stored before
        // the flow starts.
        if (request.isSuccessful()) {
            prefsEditor.putLong("lastReviewPromptMS", System.currentTimeMillis());
            prefsEditor.commit();

            ReviewInfo reviewInfo = request.getResult();
            Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(task -> checkTaskSuccess(task));
        }
    }

}
