package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.gmail.Gmail;
import common.BaseActivity;
import compat.ColorResources;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import util.GradeCalculator;
import util.SeatingChartRenderer;

public class ProgressReport extends BaseActivity {
    public float density;
    public int basePadding;
    public TextView headerView;
    public TextView classNameView;
    public TextView summaryView;
    public boolean hideTotals;
    public LinearLayout contentLayout;
    public boolean flagR;
    public boolean flagS;
    public String dateRange;
    public String selectedLabel;
    public String gmailAccountName;
    public boolean gmailReady;
    public Gmail gmailService;
    public GoogleAccountCredential accountCredential;
    public int screenHeight;
    public TextView statusView;
    public SharedPreferences prefs;
    public int screenWidth;
    public boolean colorByCategory;
    public boolean includeStudentNotes;
    public int schoolYear;
    public int classId;
    public LinearLayout legendLayout;
    public TypedValue typedValue;
    public int classId2;
    public int studentCount;
    public boolean showDetails;
    public TextView rangeLabel;
    public int assignmentCount;
    public int currentStudent;

    /**
     * The arrays below are sized from this value when the object is created. Changing it later
     * does not resize them.
     */
    public int maxEntries = 200;
    public int cellSizeF = 200;
    public int customGradeLimit = 20;
    public final String[] categoryCodes = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    public String[] categoryNames = new String[12];
    public boolean[] categoryEnabled2 = new boolean[12];
    public int[] categoryColors = new int[12];
    public String legendLabels[] = new String[5];
    public int legendColors[] = new int[5];
    public int gradeThresholds[] = new int[4];
    public int classCount = 0;
    public int[] classIndexes = new int[20];
    public String firstNames[] = new String[maxEntries];
    public String lastNames[] = new String[maxEntries];
    public String middleNames[] = new String[maxEntries];
    public String assignmentNames2[] = new String[maxEntries];
    public String assignmentTypes[] = new String[maxEntries];
    public String assignmentDescriptions[] = new String[maxEntries];
    public String advisorEmail[] = new String[maxEntries];
    public String advisorEmails[] = new String[30];
    public Long entryDates[] = new Long[maxEntries];
    public String assignmentCategories[] = new String[maxEntries];
    public String assignmentNames[] = new String[maxEntries];
    public Long assignmentDueDates[] = new Long[maxEntries];
    public int assignmentPoints[] = new int[maxEntries];
    public String assignmentOwners[] = new String[maxEntries];
    public String assignmentComments[] = new String[maxEntries];
    public int bandCounts[] = new int[10];
    public TextView commentViews[] = new TextView[maxEntries];
    public TextView codeViews[] = new TextView[maxEntries];
    public RelativeLayout rowLayouts2[] = new RelativeLayout[100];
    public LinearLayout assignmentRows[] = new LinearLayout[maxEntries];
    public LinearLayout headerLayouts[] = new LinearLayout[maxEntries];
    public LinearLayout footerLayouts[] = new LinearLayout[maxEntries];
    public LinearLayout entryRowLayouts[] = new LinearLayout[maxEntries];
    public TextView dateLabels[] = new TextView[maxEntries];
    public TextView commentTextViews[] = new TextView[maxEntries];
    public LinearLayout boxLayouts[] = new LinearLayout[maxEntries];
    public LinearLayout barLayouts[] = new LinearLayout[maxEntries];
    public int noteCount2 = 0;
    public long timestamps[] = new long[maxEntries];
    public String entryLabels[] = new String[maxEntries];
    public String noteBodies[] = new String[maxEntries];
    public String praiseComments[] = new String[10];
    public String negativeComments[] = new String[10];
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = new GsonFactory();
    public boolean initialized = false;
    public int categoryCounts[] = new int[12];
    public long rangeStart = 0L;
    public long rangeEnd = 0L;
    public double categoryPoints[] = new double[50];
    public String categoryMaxLabels[] = new String[50];
    public double categoryMaxPoints[] = new double[50];
    public int colorIndexes[] = new int[maxEntries];


    public class ScrollFadeListener implements ViewTreeObserver.OnScrollChangedListener {
        /**
         * The range is fixed when the listener is created, so density must be set first.
         */
        public int scrollRange = (int) (150 * density);

        @Override
        public void onScrollChanged() {
            // scrollY is clamped to the range 0 to scrollRange. With density 2 the range is 300,
            // so a scroll of 150 moves the chart down 75 (half the distance, integer division) and
            // sets its alpha to 0.5.
            int scrollY = Math.min(Math.max(scrollView.getScrollY(), 0), scrollRange);
            chartLayout.setTranslationY(scrollY / 2);
            float alpha = 1 - ((float) scrollY / (float) scrollRange);
            chartLayout.setAlpha(alpha);
        }
    }

    /**
     * Rebuilds the note list from the parallel arrays timestamps, entryLabels and noteBodies. Each
     * note is compared only with the group opened before it, so the arrays must already be sorted
     * by time (sortEntriesByTime) or the same day can appear as several groups.
     */
    public void renderEntries() {
        int a, b, c, d, e;

        SeatingChartRenderer seatingChartRender = new SeatingChartRenderer();

        contentLayout.removeAllViews();

        // The row and date views are reused on every render, and a view that still has a parent
        // cannot be added again. Emptying every box first frees them; this assumes at most
        // cellSizeF (200) boxes and that many notes.
        for (a = 0; a < cellSizeF; a++) {
            boxLayouts[a].removeAllViews();
        }

        // Visibility follows noteCount2, not the number of notes left after the range filter.
        if (noteCount2 > 0) contentLayout.setVisibility(View.VISIBLE);
        else contentLayout.setVisibility(View.GONE);

        a = 0;
        c = 0;
        int e2 = 0;
        for (d = 0; d < noteCount2; d++) {
            // Outside "All", only notes inside rangeStart to rangeEnd, bounds included, are shown.
            if (!dateRange.equals("All")) {
                if (timestamps[d] < rangeStart || timestamps[d] > rangeEnd) continue;
            }
            // Stored text uses "*!" for a comma and "|" for a newline.
            commentTextViews[d].setText(entryLabels[d].replace("*!", ",").replace("|", "\n"));

            if (this.colorByCategory) {
                if (noteBodies[d].equals("N")) {
                    commentTextViews[d].setTextColor(ColorResources.getColor(ProgressReport.this, R.color.lightGray3));
                } else if (noteBodies[d].equals("P")) {
                    commentTextViews[d].setTextColor(Color.rgb(100, 178, 100));
                } else commentTextViews[d].setTextColor(ColorResources.getColor(ProgressReport.this, R.color.gray2));
            } else {
                commentTextViews[d].setTextColor(ColorResources.getColor(ProgressReport.this, R.color.gray2));
            }

            // Notes are grouped per day, each group headed by its date
            if (a == 0) {
                a += 1;
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timestamps[d]);
                c = calendar.get(Calendar.YEAR);
                e2 = calendar.get(Calendar.DAY_OF_YEAR);
                dateLabels[d].setText(seatingChartRender.getMonthName(ProgressReport.this, timestamps[d]) + " " + seatingChartRender.getDayOfMonth(ProgressReport.this, timestamps[d]));
                boxLayouts[0].addView(dateLabels[d]);
                boxLayouts[0].addView(entryRowLayouts[d]);
                contentLayout.addView(boxLayouts[0]);
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timestamps[d]);
                b = calendar.get(Calendar.YEAR);
                e = calendar.get(Calendar.DAY_OF_YEAR);
                // Both year and day-of-year must match. The same day-of-year in two different
                // years still starts a new group.
                if (b != c || e != e2) {
                    TextView labelSS2 = new TextView(ProgressReport.this);
                    labelSS2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    labelSS2.setText(" ");
                    contentLayout.addView(labelSS2);

                    dateLabels[d].setText(seatingChartRender.getMonthName(ProgressReport.this, timestamps[d]) + " " + seatingChartRender.getDayOfMonth(ProgressReport.this, timestamps[d]));
                    // a counts the groups opened so far, so boxLayouts[a - 1] is always the box of
                    // the current day.
                    a++;
                    boxLayouts[a - 1].addView(dateLabels[d]);
                    boxLayouts[a - 1].addView(entryRowLayouts[d]);
                    contentLayout.addView(boxLayouts[a - 1]);
                    c = b;
                    e2 = e;
                } else {
                    boxLayouts[a - 1].addView(entryRowLayouts[d]);
                }
            }
        }
        // A 50dp blank view ends the list.
        int heightSS = (int) (50 * density);
        TextView labelSS2 = new TextView(ProgressReport.this);
        labelSS2.setHeight(heightSS);
        contentLayout.addView(labelSS2);

        updateCounts();
    }


    public void showEntryOptions(String pdfName) {
        String[] items = new String[]{getString(R.string.text_news_pdf), getString(R.string.text_export)};
        AlertDialog.Builder builder = new AlertDialog.Builder(ProgressReport.this);
        builder.setTitle(getString(R.string.progress_report) + firstNames[currentStudent] + " " + lastNames[currentStudent]);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int listItem) {
                // Both choices receive the same pdfName.
                if (listItem == 0) {
                    generatePdf(pdfName);
                }
                if (listItem == 1) {
                    exportPdf(pdfName);
                }
            }
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    public void updateGradeLegend() {
        GradeCalculator gradeCalculator = new GradeCalculator();


        int k3;
        for (k3 = 0; k3 < 5; k3++) {
            bandCounts[k3] = 0;
        }
        for (k3 = 0; k3 < assignmentCount; k3++) {
            if (!dateRange.equals("All")) {
                if (assignmentDueDates[k3] < rangeStart || assignmentDueDates[k3] > rangeEnd)
                    continue;
            }
            // EXEMPT and empty scores are left out of every band.
            if (!assignmentOwners[k3].equals("EXEMPT")) {
                if (!assignmentOwners[k3].equals("")) {
                    if (!assignmentOwners[k3].equals("MISSING") && !assignmentOwners[k3].equals("ABSENT")) {

                        if (hideTotals) {
                            for (int k = 0; k < 5; k++) {
                                if (assignmentOwners[k3].equals("S" + (k + 1))) {
                                    // S(k+1) adds to bandCounts[5 - k]. For example, S2 lands in
                                    // index 4 and S5 in index 1.
                                    bandCounts[5 - k] += 1;
                                }
                            }
                        } else {
                            double score = gradeCalculator.getScoreValue(ProgressReport.this,
                                    assignmentOwners[k3], assignmentPoints[k3], classId2);
                            // gradeThresholds is read as descending cutoffs. With 90, 80, 70, 60,
                            // a score of 85 fails only the 90 test and lands in band 3, while 55
                            // lands in band 0.
                            if (score < gradeThresholds[3]) {
                                bandCounts[0] += 1;
                            } else if (score < gradeThresholds[2]) {
                                bandCounts[1] += 1;
                            } else if (score < gradeThresholds[1]) {
                                bandCounts[2] += 1;
                            } else if (score < gradeThresholds[0]) {
                                bandCounts[3] += 1;
                            } else {
                                bandCounts[4] += 1;
                            }
                        }

                    } else {
                        // MISSING and ABSENT count as the lowest band, but only when totals are
                        // shown.
                        if (!hideTotals) bandCounts[0] += 1;
                    }
                }
            }
        }

        legendLayout.removeAllViews();
        TextView[] textViews = new TextView[12];
        int textHeight = (int) (45 * density);
        for (k3 = 0; k3 < 5; k3++) {
            textViews[k3] = new TextView(ProgressReport.this);

            textViews[k3].setPadding(basePadding, 0, basePadding, 0);

            textViews[k3].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            textViews[k3].setGravity(Gravity.CENTER);
            textViews[k3].setHeight(textHeight);
            textViews[k3].setBackgroundResource(R.drawable.legend_box);
            textViews[k3].setTextColor(Color.WHITE);
            // Tint the box with the colour of its band
            textViews[k3].getBackground().setColorFilter(Color.parseColor(String.format("#%06X", 0xFFFFFF & legendColors[4 - k3])), PorterDuff.Mode.MULTIPLY);
            if (hideTotals) {
                // Boxes are laid out lowest band first, so label and colour are taken from index 4
                // - k3. A box whose label is empty is not added.
                textViews[k3].setText("     " + legendLabels[4 - k3] + "     \n" + bandCounts[k3]);
                if (!legendLabels[4 - k3].equals("")) {
                    legendLayout.addView(textViews[k3]);
                }
            } else {
                if (k3 == 0) {
                    textViews[k3].setText("   <" + gradeThresholds[3] + "%   \n" + bandCounts[k3]);
                } else if (k3 == 4) {
                    textViews[k3].setText("  >=" + gradeThresholds[0] + "%  \n" + bandCounts[k3]);
                } else {
                    // Middle boxes span two cutoffs. With 90, 80, 70, 60, box 1 reads "60-70%" and
                    // box 3 reads "80-90%".
                    textViews[k3].setText("  " + gradeThresholds[4 - k3] + "-" + gradeThresholds[3 - k3] + "%  \n" + bandCounts[k3]);
                }
                legendLayout.addView(textViews[k3]);
            }
        }

    }

    public void showNegativeCommentPicker() {
        int k, m = 0;
        for (k = 0; k < 10; k++) {
            if (!negativeComments[k].equals("")) m++;
        }
        // The array is sized to the non-empty comments only. listItem therefore indexes this
        // compacted list, not negativeComments.
        String[] items = new String[m];
        m = 0;
        for (k = 0; k < 10; k++) {
            if (!negativeComments[k].equals("")) {
                items[m] = negativeComments[k].replace("*!", ",").replace("|", "\n");
                m++;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ProgressReport.this);
        builder.setTitle(getString(R.string.choose_comment));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int listItem) {
                // The new note is appended at noteCount2 and then sorted into time order before
                // rendering.
                timestamps[noteCount2] = System.currentTimeMillis();
                // Reverses the display decoding so the note is stored in the "*!" and "|" form
                // that renderEntries expects.
                entryLabels[noteCount2] = items[listItem].replace(",", "*!").replace("\n", "|");
                noteBodies[noteCount2] = "N";
                noteCount2++;
                sortEntriesByTime();
                // The notes view is updated only when the list goes from empty to one note.
                if (noteCount2 == 1) updateNotesView();
                renderEntries();
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    public void updateCategoryLegend() {
        // Count the entries of each behaviour category
        int cId = 0;
        for (int f3 = 0; f3 < 12; f3++) {
            categoryCounts[f3] = 0;
        }
        for (int f3 = 0; f3 < studentCount; f3++) {
            if (!dateRange.equals("All")) {
                if (entryDates[f3] < rangeStart || entryDates[f3] > rangeEnd) continue;
            }
            for (int f4 = 0; f4 < 12; f4++) {
                // categoryCodes, categoryNames, categoryColors and categoryCounts share one index,
                // so their order must stay aligned.
                if (assignmentCategories[f3].equals(categoryCodes[f4]))
                    categoryCounts[f4] += 1;
            }
        }

        // Render category legend views
        legendLayout.removeAllViews();
        TextView[] textViews = new TextView[12];
        TextView[] separators = new TextView[12];

        for (int f3 = 0; f3 < 12; f3++) {
            // Only categories with at least one entry are shown, each followed by a two-space
            // spacer. cId compacts them into the arrays.
            if (categoryCounts[f3] > 0) {
                textViews[cId] = new TextView(ProgressReport.this);
                textViews[cId].setText(categoryNames[f3] + " " + categoryCounts[f3]);
                textViews[cId].setPadding(basePadding, 0, basePadding, 0);
                textViews[cId].setBackgroundColor(categoryColors[f3]);
                textViews[cId].setTextColor(Color.WHITE);
                textViews[cId].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                cId++;
                separators[cId - 1] = new TextView(ProgressReport.this);
                separators[cId - 1].setText("  ");
                separators[cId - 1].setTextColor(Color.rgb(80, 80, 80));
                separators[cId - 1].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                legendLayout.addView(textViews[cId - 1]);
                legendLayout.addView(separators[cId - 1]);
            }
        }
    }

    public void showEditEntryDialog(final int entryIndex) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ProgressReport.this);
        // Not cancelable, so the dialog only closes through the two buttons, and both of them hide
        // the keyboard.
        builder.setCancelable(false);
        builder.setTitle(assignmentNames[colorIndexes[entryIndex]].replace("*!", ","));

        int lrMargin = (int) (50 * density);
        if (screenWidth < 350) lrMargin = (int) (20 * density);
        LinearLayout linearLayout = new LinearLayout(ProgressReport.this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout rowLayout = new LinearLayout(ProgressReport.this);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setGravity(Gravity.CENTER);

        rowLayout.setPadding(lrMargin, 0, lrMargin, basePadding * 2);
        final int editWidthDP = (int) (140 * density);
        final EditText grades = new EditText(ProgressReport.this);
        grades.setHint(getString(R.string.hints_points_light));
        grades.setWidth(editWidthDP);
        grades.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        TextView label = new TextView(ProgressReport.this);
        label.setPadding(0, 0, basePadding * 3, 0);
        label.setText(" / " + assignmentPoints[colorIndexes[entryIndex]]);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        String currentScore = assignmentOwners[colorIndexes[entryIndex]];

        String currentIme = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        char decimalSeparator = decimalFormatSymbols.getDecimalSeparator();
        boolean isSamsungKeyboard = currentIme.contains("com.sec.android.inputmethod");
        boolean isCommaDecimalSeparator = String.valueOf(decimalSeparator).equals(",");

        // On Samsung keyboards with a comma decimal separator, typed dots become commas
        if (isSamsungKeyboard) {
            if (isCommaDecimalSeparator) {
                grades.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String content = grades.getText().toString();
                        // If the text already has a comma, a newly typed dot is dropped, so at
                        // most one separator is added this way. For example "3,5." becomes "3,5".
                        if (content.endsWith(".") && content.contains(",")) {
                            String noDotContent = content.replace(".", "");
                            grades.setText(noDotContent.replace(".", ","));
                            grades.setSelection(noDotContent.length());
                        } else if (content.contains(".")) {
                            grades.setText(content.replace(".", ","));
                            grades.setSelection(content.length());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        } else {
            // Limits typing to a minus sign, digits and the locale's own decimal separator. When
            // the matched input method is in use with a dot separator, no key filter is set.
            grades.setKeyListener(DigitsKeyListener.getInstance("-0123456789" + decimalFormatSymbols.getDecimalSeparator()));
        }

        // This runs after the watcher is attached, so a dot in the initial display score is also
        // turned into a comma.
        grades.setText(new GradeCalculator().getDisplayScore(this, currentScore, classId2));

        final ImageView imageView = new ImageView(ProgressReport.this);
        imageView.setBackgroundResource(typedValue.resourceId);
        imageView.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
        imageView.setPadding(basePadding, basePadding, basePadding, basePadding);
        imageView.setColorFilter(ColorResources.getColor(ProgressReport.this, R.color.base), PorterDuff.Mode.MULTIPLY);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showCommentMenu(imageView, grades);
            }
        });

        rowLayout.addView(grades);
        rowLayout.addView(label);
        rowLayout.addView(imageView);
        linearLayout.addView(rowLayout);

        LinearLayout rowLayout2 = new LinearLayout(ProgressReport.this);
        rowLayout2.setOrientation(LinearLayout.VERTICAL);
        rowLayout2.setPadding(basePadding * 4, basePadding, basePadding * 4, basePadding);
        rowLayout2.setBackgroundResource(R.drawable.bordered_box);
        final EditText notes = new EditText(ProgressReport.this);
        notes.setHint(getString(R.string.text_attachments));
        notes.setSingleLine(true);
        notes.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        notes.setText(assignmentComments[colorIndexes[entryIndex]].replace("*!", ","));
        notes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Walks backwards so that deleting a character does not shift the positions still
                // to be checked. Every newline is removed, including pasted ones.
                for (int p = s.length(); p > 0; p--) {
                    if (s.subSequence(p - 1, p).toString().equals("\n"))
                        s.replace(p - 1, p, "");
                }
            }
        });
        rowLayout2.addView(notes);
        linearLayout.addView(rowLayout2);

        grades.setSelectAllOnFocus(true);
        grades.requestFocus();
        builder.setView(linearLayout);
        builder.setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                String sb4 = grades.getText().toString().trim();

                sb4 = new GradeCalculator().toStoredScore(ProgressReport.this, sb4, classId2);
                // entryIndex is a row index. colorIndexes maps it to the assignment slot, while
                // commentViews stays indexed by row.
                assignmentOwners[colorIndexes[entryIndex]] = sb4;

                sb4 = notes.getText().toString();
                assignmentComments[colorIndexes[entryIndex]] = sb4.replace(",", "*!").replace("\n", " ");
                commentViews[entryIndex].setText(sb4);
                // Saves first, then refreshes the legend, the summary and the bars so they read
                // the new score.
                saveAssignmentsAndComments();
                updateGradeLegend();
                renderSummary();
                drawGradeBars();
                summaryView.setText(buildSummaryText());

                // Hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(grades.getWindowToken(), 0);
            }
        });
        builder.setNegativeButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(grades.getWindowToken(), 0);
            }
        });
        final AlertDialog alert11 = builder.create();
        alert11.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alert11.show();
        // The width is applied after show(); before that the dialog window has no size of its own.
        // Screens 600 wide or more get a 500dp dialog.
        if (screenWidth >= 600)
            alert11.getWindow().setLayout(((int) (500 * density)), WindowManager.LayoutParams.WRAP_CONTENT);

    }

    public void loadGradeTotals() {

        GradeCalculator gradeCalculator = new GradeCalculator();

        long endDate = System.currentTimeMillis() + 8424000000L;
        long startDate;
        // Outside "All", the chosen range bounds are used as they are. Otherwise a fixed start is
        // used and the end lies ahead of the current time.
        if (!dateRange.equals("All")) {
            startDate = rangeStart;
            endDate = rangeEnd;
        } else {
            startDate = 1451635200000L;
        }

        // Pairs of earned and possible points, one pair per category
        float statsArray[] = gradeCalculator.getCategoryTotals(ProgressReport.this, classId2, firstNames[currentStudent] + lastNames[currentStudent] + middleNames[currentStudent], startDate, endDate);
        // categoryPoints holds 50 slots, so at most 50 pairs (100 floats) fit.
        for (int p = 0; p < (statsArray.length / 2); p++) {
            Log.e("TAPro33", statsArray[p * 2] + "  " + statsArray[(p * 2) + 1]);
            // A category with no possible points gets -1 sentinels and an empty label instead of
            // being divided by zero.
            if (statsArray[(p * 2) + 1] == 0) {
                categoryPoints[p] = -1;
                categoryMaxPoints[p] = -1;
                categoryMaxLabels[p] = ("");
            } else {
                if (flagS) {
                    String letterGrade = gradeCalculator.getLetterGrade(ProgressReport.this, ((statsArray[p * 2]) * 100) / statsArray[(p * 2) + 1], classId2);
                    categoryPoints[p] = (statsArray[p * 2]);
                    categoryMaxPoints[p] = (statsArray[(p * 2) + 1]);
                    categoryMaxLabels[p] = (letterGrade + " (" + formatDecimal((statsArray[p * 2] * 100) / statsArray[(p * 2) + 1]) + "%)");
                } else {
                    categoryPoints[p] = (statsArray[p * 2]);
                    categoryMaxPoints[p] = (statsArray[(p * 2) + 1]);
                    // For example, 45 of 50 points gives 90, shown as "90%". With flagS set, the
                    // letter grade and formatDecimal are used instead.
                    categoryMaxLabels[p] = (formatWhole((statsArray[p * 2] * 100) / statsArray[(p * 2) + 1]) + "%");
                }
            }
        }
    }

    public void showPraiseCommentPicker() {
        int k, m = 0;
        for (k = 0; k < 10; k++) {
            if (!praiseComments[k].equals("")) m++;
        }
        // Built the same way as the negative list. Blank slots are skipped, so listItem refers to
        // the compacted items.
        String[] items = new String[m];
        m = 0;
        for (k = 0; k < 10; k++) {
            if (!praiseComments[k].equals("")) {
                items[m] = praiseComments[k].replace("*!", ",").replace("|", "\n");
                m++;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ProgressReport.this);
        builder.setTitle(getString(R.string.choose_comment));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int listItem) {
                timestamps[noteCount2] = System.currentTimeMillis();
                entryLabels[noteCount2] = items[listItem].replace(",", "*!").replace("\n", "|");
                // "P" makes renderEntries colour this note green when colorByCategory is set.
                noteBodies[noteCount2] = "P";
                noteCount2++;
                sortEntriesByTime();
                if (noteCount2 == 1) updateNotesView();
                renderEntries();
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    public void initGmailService() {
        gmailAccountName = prefs.getString("GmailAccountName", null);
        // Without a stored account name, gmailReady is cleared and gmailService is left as it was.
        // accountCredential must already exist before this call.
        if (gmailAccountName != null) {
            accountCredential.setSelectedAccountName(gmailAccountName);
            gmailService = new Gmail.Builder(httpTransport, jsonFactory, accountCredential)
                    .setApplicationName(getString(R.string.app_name_ext))
                    .build();
            gmailReady = true;
        } else {
            gmailReady = false;
        }
    }

    public void updateStudentSelection() {
        int a9;
        classCount = 0;
        String str = firstNames[currentStudent] + "," + lastNames[currentStudent] + "," + middleNames[currentStudent];
        for (a9 = 0; a9 < customGradeLimit; a9++) {
            // Key example: schoolYear 5, classId 3, slot 7 gives "50307". The slot stays below 100
            // as long as customGradeLimit does.
            String prefKey = String.valueOf(schoolYear * 10000 + classId * 100 + a9);
            // This is a substring test on "first,last,middle" within the stored list. A missing
            // key falls back to " , ".
            if (prefs.getString("classStudentNames" + prefKey, " , ").contains(str)) {
                // classIndexes holds 20 entries, matching customGradeLimit, so it cannot overflow
                // while both stay 20.
                classIndexes[classCount] = a9;
                classCount++;
            }
        }
        // Switching class is only offered when the student appears in more than one class.
        if (classCount > 1) {
            classNameView.setEnabled(true);
            classNameView.setTextColor(ColorResources.getColor(ProgressReport.this, R.color.base));
        } else {
            classNameView.setEnabled(false);
            classNameView.setTextColor(Color.rgb(150, 150, 150));
        }
    }

}
