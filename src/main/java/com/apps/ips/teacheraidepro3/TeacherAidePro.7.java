package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import base.BaseActivity;
import util.SeatingChartRenderer;
import java.io.File;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Main screen showing the student grid of scores or attendance dates. It also receives
 * text-to-speech initialisation.
 */
public class TeacherAidePro extends BaseActivity implements TextToSpeech.OnInitListener {

    private static final int EDIT_ASSIGNMENT_REQUEST = 50;
    /**
     * updateLayoutSizes walks this many entries of every per-row array, not just studentCount, so
     * each entry must already hold a view.
     */
    private static final int MAX_STUDENTS = 200;

    public boolean attendanceMode;
    public boolean scoreMenuMode;
    public int customGradeCount;
    public float scale;
    public LinearLayout headerLayout2;
    public SharedPreferences.Editor prefsEditor;
    public int rowHeaderWidth;
    public int baseRowHeight;
    public String deviceType;
    public TypedValue selectableBackground;
    public LinearLayout topBarLayout;
    public boolean compactMode2;
    public boolean isLandscape;
    public int selectedPosition;
    public int baseTextSize;
    public LinearLayout mainLayout;
    public boolean isLoaded;
    public LinearLayout headerContainer;
    public int currentIndex;
    public String selectedText;
    public boolean emailEnabled;
    public boolean refreshPending;
    public boolean autoAdvance;
    public ImageView menuIcon;
    public GoogleAccountCredential credential;
    public Calendar calendar;
    public LinearLayout headerContentLayout;
    public boolean dateChanged;
    public LinearLayout contentLayout4;
    public int spacingPx;
    public int sortMode;
    public LinearLayout pagerLayout;
    public boolean hasGoogleDocs;
    public LinearLayout dateRow;
    public LinearLayout dateLayout;
    public LinearLayout bottomBarLayout;
    public LinearLayout contentLayout6;
    public LinearLayout buttonLayout;
    public ImageView photoView;
    public int leftMargin;
    public int screenWidth;
    public NestedScrollView scrollView;
    public int screenWidth2;
    public int screenHeight;
    public boolean isOffline = false;
    public boolean autoSave = false;
    public int currentRunVersion = 99;
    public int studentCount;
    public int attendanceCount;
    public int assignmentCount2;
    public boolean selectionMode;
    public String[] classNames;
    public int currentYear;
    public int currentTerm;
    public int currentPeriod;
    public boolean[] selectedFlags;
    public String[] studentNames;
    public String[] studentIds;
    public String[] assignmentNames;
    public String[] assignmentDates;
    public String[] assignmentCategories;
    public String[] parentEmails;
    public String[] studentNotes;
    public String[] periodNames;
    public long[] dateMillis;
    public String[][] assignmentScores;
    public int[] maxPoints;
    public final TextView[] nameViews;
    public final TextView[] countLabels;
    public TextView[] bottomLabels;
    public LinearLayout[] cellContainers;
    public LinearLayout[] bottomCells;
    public LinearLayout[] studentRowLayouts;
    public LinearLayout[][] cellLayouts;
    public LinearLayout[][] cellGroups2;
    public TextView[][] scoreViews;
    public LinearLayout[][] cellBottoms2;
    public TextView[][] commentViews2;
    public int selectedRow;
    public int selectedColumn;
    public int selectedCount;
    /**
     * Number of score columns whose cell views exist in every built row.
     */
    public int columnCount2;
    /**
     * Number of student rows whose cell views have been built.
     */
    public int columnCount;
    public LinearLayout[] leftCells;
    public LinearLayout[] gradeCardLayouts;
    public String[] customGradeNames;
    public int baseWidth;
    public int cellWidth;
    public View.OnClickListener cellClickListener;
    public View.OnClickListener labelClickListener;
    public View.OnLongClickListener cellLongClickListener;

    /**
     * Grows the grid of score cells to cover studentCount rows and the needed number of columns.
     * It only adds cells and never removes them, so columnCount and columnCount2 keep the largest
     * size built. Existing cells are resized first; cells created afterwards get the same size as
     * they are built.
     */
    public void rebuildGrid() {
        // Number of score columns to show
        int numRows = compactMode2 ? (attendanceMode ? attendanceCount : assignmentCount2) : 1;
        // Each cell splits this height in half, score above and comment below. At scale 2,
        // baseRowHeight is 74, so rowSpacing is 134 and each half is 67.
        int rowSpacing = baseRowHeight + (int) (30 * scale);
        // At scale 2 with baseRowHeight 74, this gives 37 + 200 = 237.
        int commentYPos = baseRowHeight / 2 + (int) (100 * scale);

        // Update existing cell dimensions to apply new size
        for (int idx2 = 0; idx2 < columnCount; idx2++) {
            for (int idx3 = 0; idx3 < columnCount2; idx3++) {
                scoreViews[idx2][idx3].setWidth(cellWidth);
                scoreViews[idx2][idx3].setHeight(rowSpacing / 2);
                cellGroups2[idx2][idx3].setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowSpacing / 2));
                cellBottoms2[idx2][idx3].setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowSpacing / 2));
            }
        }

        // Initialize total student cell container
        if (studentCount > columnCount) {
            // New rows get cells only for the columns that already exist. The column loop below
            // then widens every row, old and new, so it must run after this one.
            int idx2 = columnCount;
            while (idx2 < studentCount) {
                // Set up height for table row
                gradeCardLayouts[idx2] = new LinearLayout(this);
                gradeCardLayouts[idx2].setOrientation(LinearLayout.HORIZONTAL);
                gradeCardLayouts[idx2].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                gradeCardLayouts[idx2].setBackgroundResource(2131230847);
                gradeCardLayouts[idx2].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowSpacing));

                for (int idx3 = 0; idx3 < columnCount2; idx3++) {
                    // Create cell layout containers
                    cellLayouts[idx2][idx3] = new LinearLayout(this);
                    cellLayouts[idx2][idx3].setOrientation(LinearLayout.VERTICAL);
                    cellLayouts[idx2][idx3].setGravity(Gravity.CENTER_VERTICAL);

                    // The tag packs row and column as row * 1000 + column, so row 3, column 12
                    // gives 3012. This only decodes while columns stay under 1000; the add paths
                    // stop at 199.
                    int pagerYPos = idx2 * 1000 + idx3;
                    // Set up upper or bottom container for each cell
                    cellGroups2[idx2][idx3] = new LinearLayout(this);
                    cellGroups2[idx2][idx3].setOrientation(LinearLayout.VERTICAL);
                    cellGroups2[idx2][idx3].setPadding(0, spacingPx / 2, 0, 0);
                    cellGroups2[idx2][idx3].setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowSpacing / 2));
                    scoreViews[idx2][idx3] = new TextView(this);
                    scoreViews[idx2][idx3].setSingleLine(true);
                    scoreViews[idx2][idx3].setWidth(cellWidth); // Adjust cell width dynamically
                    scoreViews[idx2][idx3].setHeight(rowSpacing / 2);
                    // Apply ID to cell
                    scoreViews[idx2][idx3].setTag(pagerYPos);
                    scoreViews[idx2][idx3].setTextSize(baseTextSize);
                    scoreViews[idx2][idx3].setGravity(Gravity.CENTER);
                    scoreViews[idx2][idx3].setOnClickListener(cellClickListener);
                    scoreViews[idx2][idx3].setOnLongClickListener(cellLongClickListener);
                    cellGroups2[idx2][idx3].addView(scoreViews[idx2][idx3]);
                    // Set up height for table cell bottom layout
                    cellBottoms2[idx2][idx3] = new LinearLayout(this);
                    cellBottoms2[idx2][idx3].setOrientation(LinearLayout.VERTICAL);
                    cellBottoms2[idx2][idx3].setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowSpacing / 2));
                    cellBottoms2[idx2][idx3].setTag(pagerYPos);
                    cellBottoms2[idx2][idx3].setClickable(true);
                    cellBottoms2[idx2][idx3].setBackgroundResource(selectableBackground.resourceId);
                    cellBottoms2[idx2][idx3].setOnClickListener(labelClickListener);
                    // Comment text
                    commentViews2[idx2][idx3] = new TextView(this);
                    commentViews2[idx2][idx3].setTextSize(baseTextSize - 3);
                    commentViews2[idx2][idx3].setGravity(Gravity.CENTER);
                    commentViews2[idx2][idx3].setHeight(commentYPos);
                    commentViews2[idx2][idx3].setMaxLines(2);
                    cellBottoms2[idx2][idx3].addView(commentViews2[idx2][idx3]);
                    cellLayouts[idx2][idx3].addView(cellGroups2[idx2][idx3]);
                    cellLayouts[idx2][idx3].addView(cellBottoms2[idx2][idx3]);
                }
                idx2++;
            }
            // columnCount now equals studentCount.
            columnCount = idx2;
        }
        if (numRows > columnCount2) {
            for (int idx2 = 0; idx2 < columnCount; idx2++) {
                // Adds the new columns to every built row, including rows created just above.
                for (int idx3 = columnCount2; idx3 < numRows; idx3++) {
                    // Draw table cell horizontal items (same as above loop)
                    cellLayouts[idx2][idx3] = new LinearLayout(this);
                    cellLayouts[idx2][idx3].setOrientation(LinearLayout.VERTICAL);
                    cellLayouts[idx2][idx3].setGravity(Gravity.CENTER_VERTICAL);
                    cellGroups2[idx2][idx3] = new LinearLayout(this);
                    cellGroups2[idx2][idx3].setOrientation(LinearLayout.VERTICAL);
                    cellGroups2[idx2][idx3].setPadding(0, spacingPx / 2, 0, 0);
                    cellGroups2[idx2][idx3].setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowSpacing / 2));
                    scoreViews[idx2][idx3] = new TextView(this);
                    scoreViews[idx2][idx3].setSingleLine(true);
                    scoreViews[idx2][idx3].setWidth(cellWidth);
                    scoreViews[idx2][idx3].setHeight(rowSpacing / 2);
                    int pagerXPos = idx2 * 1000 + idx3;
                    scoreViews[idx2][idx3].setTag(pagerXPos);
                    scoreViews[idx2][idx3].setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
                    scoreViews[idx2][idx3].setGravity(Gravity.CENTER);
                    scoreViews[idx2][idx3].setOnClickListener(cellClickListener);
                    scoreViews[idx2][idx3].setOnLongClickListener(cellLongClickListener);
                    cellGroups2[idx2][idx3].addView(scoreViews[idx2][idx3]);
                    cellBottoms2[idx2][idx3] = new LinearLayout(this);
                    cellBottoms2[idx2][idx3].setOrientation(LinearLayout.VERTICAL);
                    cellBottoms2[idx2][idx3].setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowSpacing / 2));
                    cellBottoms2[idx2][idx3].setTag(pagerXPos);
                    cellBottoms2[idx2][idx3].setOnClickListener(labelClickListener);
                    cellBottoms2[idx2][idx3].setClickable(true);
                    cellBottoms2[idx2][idx3].setBackgroundResource(selectableBackground.resourceId);
                    commentViews2[idx2][idx3] = new TextView(this);
                    commentViews2[idx2][idx3].setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize - 3);
                    commentViews2[idx2][idx3].setGravity(Gravity.CENTER);
                    commentViews2[idx2][idx3].setHeight(commentYPos);
                    commentViews2[idx2][idx3].setMaxLines(2);
                    cellBottoms2[idx2][idx3].addView(commentViews2[idx2][idx3]);
                    cellLayouts[idx2][idx3].addView(cellGroups2[idx2][idx3]);
                    cellLayouts[idx2][idx3].addView(cellBottoms2[idx2][idx3]);
                }
            }
            // Records the widest column count built so far.
            columnCount2 = numRows;
        }
    }

    /**
     * Adds an attendance date or an assignment for the current period, depending on
     * attendanceMode.
     */
    public void onAddAssignmentClicked() {
        // Without either unlock flag, only the first year and marking period are available
        if (!isOffline && !autoSave && (currentYear != 0 || currentTerm != 0)) {
            // Show dialog box
            showSubscriptionDialog(getString(2131887258));
        } else {
            if (attendanceMode) {
                // At most 199 dates; a new one is allowed only while fewer exist.
                if (attendanceCount < 199) {
                    if (studentCount > 0) {
                        // The date is marked as changed before the picker opens, and the calendar
                        // starts at the current time.
                        dateChanged = true;
                        // Get current system date/time
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        // Launch date picker dialog
                        showDatePicker();
                    } else {
                        // Display toast message
                        toast(getString(2131886109));
                    }
                } else {
                    Toast.makeText(TeacherAidePro.this, getString(2131886730), Toast.LENGTH_LONG).show();
                }
            }
            if (!attendanceMode) {
                // The same 199 limit applies to assignments.
                if (assignmentCount2 < 199) {
                    if (studentCount > 0) {
                        // Launch edit assignment activity with intent
                        Intent intent = new Intent(TeacherAidePro.this, EditAssignment.class);
                        intent.putExtra("assignmentFirst", true);
                        intent.putExtra("currentYear", currentYear);
                        intent.putExtra("currentMP", currentTerm);
                        intent.putExtra("currentPeriod", currentPeriod);
                        // The new assignment goes at index assignmentCount2, right after the last
                        // existing one.
                        intent.putExtra("currentAssignment", assignmentCount2);
                        intent.putExtra("scale", scale);
                        intent.putExtra("totalAssignments", assignmentCount2);
                        intent.putExtra("deviceType", deviceType);
                        // The result comes back under request code 50.
                        startActivityForResult(intent, EDIT_ASSIGNMENT_REQUEST);
                    } else {
                        // Else, display toast message
                        toast(getString(2131886098));
                    }
                } else {
                    Toast.makeText(TeacherAidePro.this, getString(2131886729), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public void showCellMenu(View view, final int rowIndex, final int colIndex) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        // Populate menu with list of options
        String[] menuOptions = {getString(2131886456),
                getString(2131887388)};
        for (int idx = 0; idx < menuOptions.length; idx++) {
            // Item ids equal the array index, and the click handler relies on that: 0 opens the
            // comment dialog, 1 the score dialog.
            popupMenu.getMenu().add(Menu.NONE, idx, Menu.NONE, menuOptions[idx]);
        }
        // Set up context menu click listener
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Handler for cell menu item click
                if (item.getItemId() == 0) {
                    // Display comment dialog
                    showCommentDialog(rowIndex, colIndex);
                }
                // Display enter score dialog
                if (item.getItemId() == 1) {
                    showScoreEntryDialog(rowIndex, colIndex);
                }
                return true;
            }
        });
        // display
        popupMenu.show();
    }

    /**
     * Recomputes widths from scale and screen width, then rebuilds the header and each row's left
     * cells. Views are removed before being re-added, so repeated calls do not stack children.
     */
    public void updateLayoutSizes() {
        // At scale 2 this is 89. Compact mode uses one scale unit less for contentLayout6 below.
        int markCount = (int) (44 * scale) + 1;
        int rowMargin = (int) (15 * scale);
        int cellHeight = (int) (78 * scale) + 1;
        int textTop = (int) (22 * scale);
        int rowSpacing = rowMargin + textTop;
        // At scale 2 this is 15*2 + 22*2 = 74. rebuildGrid derives its cell heights from
        // baseRowHeight.
        baseRowHeight = rowSpacing;
        if (compactMode2) {
            cellWidth = (int) (120 * scale);

            // All possible settings, based on screen width (Marks)
            if (screenWidth2 < 350) baseWidth = (int) (90 * scale);
            else if (screenWidth2 < 500) baseWidth = (int) (120 * scale);
            else baseWidth = (int) (160 * scale);

            scrollView.setPadding(0, 0, 0, 0);
            headerLayout2.setPadding(0, 0, 0, 0);
        } else { // Portrait mode (Overview)
            // 1. Cell width for assignment column
            if (screenWidth2 > 500) cellWidth = (int) (200 * scale);
            else if (screenWidth2 > 350) cellWidth = (int) (140 * scale);
            else cellWidth = (int) (120 * scale);

            // 2. Calculate base width for marking period dynamically
            if (screenWidth2 > 350) baseWidth = screenWidth - rowSpacing - markCount - cellWidth - (int) (10 * 4 * scale);
            else baseWidth = screenWidth - rowSpacing - cellWidth - (int) (38 * scale) - (int) (35 * scale);

            // Cap the base width for marking period dynamically
            int maxLimitPx = (int) (260 * scale);
            // The cap is compared in dp. For example, scale 2, screenWidth 1200 and screenWidth2
            // 600 give cellWidth 400 and baseWidth 1200-74-89-400-80 = 557. That is 278 dp, so it
            // is cut to 520.
            int currentWidthDp = (int) (baseWidth / scale);
            if (currentWidthDp > 260) {
                baseWidth = maxLimitPx;
            }
            // 3. Base width for horizontal scrollView to center it [b - a - c - d - e]
            int marginSet = screenWidth - rowSpacing - baseWidth - markCount - cellWidth - (int) (16 * scale * 2);
            // Continuing the example, 1200-74-520-89-400-64 = 53, so the left padding is 26. A
            // zero or negative result means no padding.
            leftMargin = marginSet / 2; // Right and Left margin
            if (leftMargin > 0) {
                scrollView.setPadding(leftMargin, 0, 0, 0);
                headerLayout2.setPadding(leftMargin, 0, 0, 0);
            } else {
                scrollView.setPadding(0, 0, 0, 0);
                headerLayout2.setPadding(0, 0, 0, 0);
            }
        }

        // row spacing for layout elements
        int columnSpacing = baseRowHeight + (int) (30 * scale);
        rowHeaderWidth = baseRowHeight;
        // Cleared first so the header sections below are added only once per call.
        headerContainer.removeAllViews();
        int labelWidth = (int) (30 * scale);
        photoView.setVisibility(View.VISIBLE);
        if (compactMode2) {
            contentLayout4.setLayoutParams(new LinearLayout.LayoutParams(baseWidth, cellHeight));
        } else {
            if (screenWidth2 > 350) contentLayout4.setLayoutParams(new LinearLayout.LayoutParams(baseWidth + (int) (10 * scale), cellHeight));
            else contentLayout4.setLayoutParams(new LinearLayout.LayoutParams(baseWidth - (int) (16 * 2 * scale), cellHeight));
        }
        if (compactMode2) {
            // Compact mode makes this one scale unit narrower, 89 - 2 = 87 at scale 2.
            contentLayout6.setLayoutParams(new LinearLayout.LayoutParams(markCount - (int) scale, cellHeight));
        } else {
            contentLayout6.setLayoutParams(new LinearLayout.LayoutParams(markCount, cellHeight));
        }
        dateRow.setLayoutParams(new LinearLayout.LayoutParams(rowHeaderWidth, cellHeight));
        bottomBarLayout.setLayoutParams(new LinearLayout.LayoutParams(labelWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        dateLayout.setLayoutParams(new LinearLayout.LayoutParams(labelWidth, LinearLayout.LayoutParams.MATCH_PARENT));

        // Update header sections to use new dimensions
        headerContainer.addView(pagerLayout);
        headerContainer.addView(headerContentLayout);
        if (compactMode2) headerContainer.addView(buttonLayout);
        // A 1px coloured strip holding a line spacingPx*8 high separates the header sections.
        if (compactMode2) { // Add vertical divider line
            int lineHeight = 1;
            int lineLayoutHeight = spacingPx * 8;

            LinearLayout lineView = new LinearLayout(TeacherAidePro.this);
            lineView.setLayoutParams(new LinearLayout.LayoutParams(lineHeight, lineLayoutHeight));
            lineView.setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, 2131099738));

            LinearLayout container = new LinearLayout(TeacherAidePro.this);
            container.setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, 2131099738));
            container.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
            container.setGravity(Gravity.CENTER);
            container.setPadding(0, 0, 4, 0);
            container.addView(lineView);
            headerContainer.addView(container);
        }

        // Runs over all MAX_STUDENTS rows, not just studentCount.
        for (int idx = 0; idx < MAX_STUDENTS; idx++) {
            // Invoke layout cells
            leftCells[idx].removeAllViews();
            leftCells[idx].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, columnSpacing));
            // Student full name text
            nameViews[idx].setWidth(baseWidth + (int) (30 * scale));
            nameViews[idx].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            nameViews[idx].setHeight(textTop);
            countLabels[idx].setHeight(rowMargin);
            bottomLabels[idx].setHeight(rowMargin);
            countLabels[idx].setWidth(baseWidth);
            bottomLabels[idx].setWidth(baseWidth);
            // Adds cell UI
            leftCells[idx].addView(cellContainers[idx]);
            leftCells[idx].addView(bottomCells[idx]);
            if (isLandscape) {
                int lineWidth = 2;
                int lineHeight = spacingPx * 8;
                LinearLayout lineView = new LinearLayout(TeacherAidePro.this);
                lineView.setLayoutParams(new LinearLayout.LayoutParams(lineWidth, lineHeight));
                lineView.setBackgroundColor(Color.rgb(140, 140, 140));
                LinearLayout container = new LinearLayout(TeacherAidePro.this);
                container.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.WRAP_CONTENT));
                container.setPadding(0, 0, 4, 0);
                // The 2px container is added once per call, after the two cells.
                leftCells[idx].addView(container);
            }
        }
    }

    public void onCellTapped(int rowIndex, int colIndex) {
        // Context menu on normal score cell click instead
        if (scoreMenuMode) {
            if (compactMode2) showMarkMenu(scoreViews[rowIndex][colIndex], rowIndex, colIndex);
            else showMarkMenu(scoreViews[rowIndex][0], rowIndex, colIndex);
        } else showGradeDialog(rowIndex, colIndex);
    }

    public void exportAttendanceReport(int colIndex) {
        // Commas stored as "*!" are turned back into commas, then characters not allowed in file
        // names are stripped. For example, "Math*!2/3" becomes "Math,23".
        String periodTitle = classNames[currentPeriod].replace("*!", ",").replaceAll("[\\\\/?:\"*><|]", "");
        SeatingChartRenderer renderer = new SeatingChartRenderer();
        String monthName = renderer.getMonthName(this, dateMillis[colIndex]);
        String dayString = renderer.getDayOfMonth(this, dateMillis[colIndex]);
        String pdfName = periodTitle + "_" + monthName + "_" + dayString + "_Attendance_Report.pdf";
        WebView webView = new WebView(this);
        // The off-screen WebView is sized to one report page of 1000 by 1400 pixels, and the
        // height check below uses the same 1400.
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        String htmlContent = buildReportHtml(currentPeriod, colIndex);
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
        webView.setPictureListener(new WebView.PictureListener() {
            public boolean scaleApplied = false;

            @Override
            public void onNewPicture(WebView view, Picture picture) {
                // This fires on every redraw. Export waits until loading reports 100 and the page
                // has a height.
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {
                    // Shrink content taller than one page once before exporting
                    if (view.getContentHeight() > 1400 && !scaleApplied) {
                        // Shrinks the page so it fits one 1400px sheet, given as a percentage. For
                        // example, a content height of 2000 gives 1400*100/2000 - 1 = 69. The
                        // minus one keeps integer rounding from leaving the content slightly too
                        // tall.
                        webView.setInitialScale(1400 * 100 / view.getContentHeight() - 1);
                        webView.getSettings().setLoadWithOverviewMode(false);
                        webView.getSettings().setUseWideViewPort(false);
                        webView.invalidate();
                        // Only one rescale is attempted. The next finished picture exports at
                        // whatever height results, so the listener cannot keep rescaling.
                        scaleApplied = true;
                    } else {
                        // The listener is detached before exporting, so later redraws do not start
                        // a second export of the same file.
                        view.setPictureListener(null);
                        File file = new File(getExternalFilesDir(null) + "/PDF/" + pdfName);
                        // A file of the same name is removed before exporting.
                        if (file.exists()) file.delete();
                        PdfExporter.export(TeacherAidePro.this, webView, getExternalFilesDir(null), "/PDF/" + pdfName, false, new PdfExporter.ExportCallback() {
                                    @Override
                                    public void onExported(String path) {
                                        // The authority is the package name plus ".provider" and
                                        // must match the FileProvider declared for this app.
                                        Uri pdf = FileProvider.getUriForFile(TeacherAidePro.this, getApplicationContext().getPackageName() + ".provider", file);
                                        checkDriveInstalled();
                                        // Open the file
                                        Intent shareIntent = new Intent(Intent.ACTION_VIEW);
                                        shareIntent.setDataAndType(pdf, "application/pdf"); // to launch apps associated with "pdf"
                                        // hasGoogleDocs is read right after checkDriveInstalled.
                                        // When it is set, only that package gets the intent;
                                        // otherwise any PDF viewer can take it.
                                        if (hasGoogleDocs)
                                            shareIntent.setPackage("com.google.android.apps.docs");
                                        // Lets the viewing app read the content URI. setFlags
                                        // replaces any flags set earlier.
                                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(shareIntent);
                                    }

                                    @Override
                                    public void onExportCancelled() {
                                    }
                                }

                        );
                    }
                }
            }
        });
    }

    public void enableEditMode() {
        // Mode will be attendance to take roll call
        attendanceMode = true;

        // The mode is set before the refresh so the rebuilt view shows attendance, and the UI
        // status is saved afterwards.
        if (compactMode2) {
            refreshLayout(true);
            scrollToCurrentPage();
        } else {
            refreshView();
        }
        saveUiStatus();

        // Refresh option menu
        invalidateOptionsMenu();
    }

    public void showCellOptionsDialog(final int index) {
        String[] options = {getString(2131886342), getString(2131886546)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Set dialog title
        builder.setTitle(getString(2131887095));

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int option) {
                // Option numbers follow the order of the options array.
                if (option == 0) {
                    exportAttendanceReport(index);
                }
                if (option == 1) {
                    // Uses the same unlock flags that gate adding beyond the first year and
                    // marking period.
                    if (isOffline || autoSave) {
                        generateAttendanceReport(index);
                    } else {
                        // Show Pro dialog
                        showAlert(getString(2131886123), getString(2131886125));
                    }
                }
            }
        });

        // Create and display alert dialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The result is stored in emailEnabled rather than returned. It is reset first so a failed
     * check clears an earlier pass. email must not be null, because Pattern.matcher throws on
     * null.
     */
    public void validateEmail(String email) {
        emailEnabled = false;
        // E-mail pattern
        String emailPattern = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        // Initializing the Pattern object
        Pattern emailPat = Pattern.compile(emailPattern, Pattern.CASE_INSENSITIVE);
        // Matching the compiled pattern in the String
        Matcher matcher = emailPat.matcher(email);
        if (matcher.matches()) {
            emailEnabled = true;
        }
    }

    public void clearSelections() {
        // Reset multi-selection states and remove highlight
        for (int idx = 0; idx < studentCount; idx++) {
            selectedFlags[idx] = false;
            leftCells[idx].setBackgroundResource(2131230847);
            gradeCardLayouts[idx].setBackgroundResource(2131230847);
        }
        // Disable multi-selection mode
        selectionMode = false;
        // Row backgrounds were just set to the default, and updateRowBackgrounds then reapplies
        // its own.
        if (autoAdvance) updateRowBackgrounds();
    }

    public void showStatusDialog(final int colIndex) {
        // Three fixed entries, the custom grades and three more statuses give customGradeCount + 6
        // choices. Choice n writes scoreValues[n - 1], so scoreValues lags one place behind and
        // its last slot stays unset. For example, with 2 custom grades, choices 1 to 7 write max
        // points, "0", the two custom names, MISSING, ABSENT and EXEMPT.
        int totalItems = customGradeCount + 6;
        String[] statusOptions = new String[totalItems];
        final String[] scoreValues = new String[totalItems];

        // Option 0 opens the value prompt, so score values are shifted by one
        statusOptions[0] = getString(2131886354);
        statusOptions[1] = getString(2131886734);
        statusOptions[2] = getString(2131887399);

        // Max score for this assignment
        scoreValues[0] = maxPoints[colIndex] + "";
        scoreValues[1] = "0";
        // Custom grades
        for (int idx = 0; idx < customGradeCount; idx++) {
            statusOptions[idx + 3] = customGradeNames[idx];
            scoreValues[idx + 2] = customGradeNames[idx];
        }
        // Remaining statuses after the custom grades
        statusOptions[3 + customGradeCount] = getString(2131886773);
        statusOptions[3 + customGradeCount + 1] = getString(2131886085);
        statusOptions[3 + customGradeCount + 2] = getString(2131886506);

        scoreValues[customGradeCount + 2] = "MISSING";
        scoreValues[customGradeCount + 3] = "ABSENT";
        scoreValues[customGradeCount + 4] = "EXEMPT";

        AlertDialog.Builder dialogBox = new AlertDialog.Builder(this);
        // Set dialog box caption
        dialogBox.setTitle(getString(2131886215));
        dialogBox.setItems(statusOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which != 0) {
                    // Fill only the scores that are still empty
                    for (int idx = 0; idx < studentCount; idx++) {
                        // Scores already entered are kept. Each entry must be non-null, since
                        // equals is called on it.
                        if ((assignmentScores[idx][colIndex]).equals("")) {
                            assignmentScores[idx][colIndex] = scoreValues[which - 1];
                            saveComments(idx);
                        }
                    }
                } else { // Set all dialog
                    promptForValue(colIndex);
                }
                // This runs for both branches, including after the value prompt is opened.
                prefsEditor.commit();
                refreshView();
            }
        });
        dialogBox.show();
    }

    public void disableEditMode() {
        // Mode will be grades display
        attendanceMode = false;

        // The mode is set before the refresh so the rebuilt view shows grades, and the UI status
        // is saved afterwards.
        if (compactMode2) {
            refreshLayout(true);
            scrollToCurrentPage();
        } else {
            refreshView();
        }
        saveUiStatus();

        // Refresh option menu
        invalidateOptionsMenu();
    }
}
