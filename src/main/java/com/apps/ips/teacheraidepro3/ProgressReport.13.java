package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Builds the grid cells of the progress report, checks an email format, loads saved assignment,
// attendance and category data, and fades the header while the report scrolls.
public class ProgressReport extends AppCompatActivity {

    /**
     * The arrays are sized from maxEntries when the instance is created, so changing maxEntries
     * later does not resize them. assignmentCount and studentCount must not exceed this value.
     */
    private static final int MAX_STUDENTS = 200;
    public float density;
    public int basePadding;
    public TextView classNameView;
    public LinearLayout chartLayout;
    public LinearLayout contentLayout;
    public ScrollView scrollView;
    public int selectedIndex;
    public TextView summaryView;
    public SharedPreferences prefs;
    public int screenWidth;
    public TypedValue typedValue;
    public int classId2;
    public int studentCount;
    public int assignmentCount;
    public int contentWidth;
    public LinearLayout listLayout;
    public int maxEntries = MAX_STUDENTS;
    public String[] assignmentCategories = new String[maxEntries];
    public String[] assignmentComments2 = new String[maxEntries];
    public String[] assignmentCategories2 = new String[maxEntries];
    public Long[] assignmentDueDates = new Long[maxEntries];
    public int[] assignmentPoints = new int[maxEntries];
    public String[] assignmentCategories3 = new String[maxEntries];
    public String[] assignmentOwners = new String[maxEntries];
    public String[] assignmentComments = new String[maxEntries];
    public TextView[] scoreViews = new TextView[maxEntries];
    public TextView[] commentViews = new TextView[maxEntries];
    public TextView[] codeViews = new TextView[maxEntries];
    public TextView[] labelViews = new TextView[maxEntries];
    public LinearLayout[] rowLayouts = new LinearLayout[maxEntries];
    public RelativeLayout[] rowLayouts2 = new RelativeLayout[maxEntries/2];
    public LinearLayout[] assignmentRows = new LinearLayout[maxEntries];
    public LinearLayout[] headerLayouts = new LinearLayout[maxEntries];
    public LinearLayout[] footerLayouts = new LinearLayout[maxEntries];
    public TextView[] dateViews = new TextView[maxEntries];
    public TextView[] nameViews = new TextView[maxEntries];
    public TextView[] badgeViews = new TextView[maxEntries];
    public LinearLayout[] entryRowLayouts = new LinearLayout[maxEntries];
    public TextView[] dateLabels = new TextView[maxEntries];
    public TextView[] commentTextViews = new TextView[maxEntries];
    public LinearLayout[] boxLayouts= new LinearLayout[maxEntries];
    public LinearLayout[] barLayouts = new LinearLayout[maxEntries];
    public ImageView[] iconViews = new ImageView[maxEntries];
    public long[] timestamps = new long[maxEntries];
    public boolean initialized = false;
    public String keySuffix = "";
    public int categoryCount = 0;
    public String[] categoryTitles = new String[50];
    public String[] categoryWeightTexts = new String[50];

    public interface ValueSetListener {
        void onValueSet(int first, int second, int third);
    }

    public void buildCells() {
        int fixedLabelHeight = (int) (20 * density);
        int fixedLabelWidth = (int) (40 * density);
        int commentHeight = (int) (35 * density);
        int w3 = (int) (contentWidth - basePadding * 10 - 50 * density);

        int w4 = (int) (140 * density);
        int c2 = (int) (40 * density);
        // Example: with contentWidth 1000, density 2 and basePadding 10, nw3 = 1000 - 280 - 40 -
        // 40 = 640.
        int nw3 = contentWidth - w4 - basePadding * 4 - basePadding * 4;
        int cellH = (int) (50 * density);
        int textSize;
        // Screens wider than 450 use larger text and labels. Between 450 and 900, the content is
        // narrowed to 80% of its width and the remaining widths are recomputed from that.
        if (screenWidth > 450) {
            textSize = 15;
            if (screenWidth < 900) {
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(
                                (int) (contentWidth * 0.8),
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                contentLayout.setLayoutParams(params);
                w3 = (int) (contentWidth * 0.8 - basePadding * 10 - 50 * density);
                fixedLabelHeight = (int) (fixedLabelHeight * 1.3);
                fixedLabelWidth = (int) (fixedLabelWidth * 1.3);
                w4 = (int) (160 * density);
                // Example: with contentWidth 1000, density 2 and basePadding 10, w4 = 320 and nw3
                // = 1000 - 320 - 200 - 40 = 440.
                nw3 = contentWidth - w4 - (int) (contentWidth * 0.1) * 2 - basePadding * 4;
                cellH = (int) (35 * density);
            } else {
                fixedLabelHeight = (int) (fixedLabelHeight * 1.3);
                fixedLabelWidth = (int) (fixedLabelWidth * 1.3);
                w4 = (int) (180 * density);
                // On wide screens the name column is sized from two fifths of the content width
                // instead of the full width.
                nw3 = contentWidth * 2 / 5 - w4 - (int) (10 * density) * 2 - basePadding * 4;
                w3 = (int) (contentWidth / 2 - contentWidth / 10 - basePadding * 10 - 50 * density);
            }
        } else {
            textSize = 14;
        }


        /* ---------- grid cells ---------- */
        for(int k=0; k<MAX_STUDENTS/2; k++) {
            rowLayouts2[k] = new RelativeLayout(this);
        }
        // Every view for all 200 rows is built in advance, whatever the real number of students or
        // assignments.
        for (int i = 0; i < MAX_STUDENTS; i++) {
                    rowLayouts[i] = new LinearLayout(this);
                    rowLayouts[i].setOrientation(LinearLayout.VERTICAL);
                    // The tag offsets 200, 400, 600 and 800 keep the ranges for each cell type
                    // apart (200–399, 400–599, 600–799, 800–999), so shared listeners can tell
                    // which kind of cell was tapped and recover the row. This only holds while
                    // there are at most 200 rows.
                    rowLayouts[i].setTag(i+200);

                        rowLayouts[i].setClickable(true);
                        // typedValue must already hold a resolved resource id before this runs,
                        // because it supplies the click feedback background.
                        rowLayouts[i].setBackgroundResource(typedValue.resourceId);
                    rowLayouts[i].setOnClickListener(onRowClickListener);


                    labelViews[i] = new TextView(this);

                    labelViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize-2);
                    labelViews[i].setTextColor(ContextCompat.getColor(this, R.color.primary_dark));
                    labelViews[i].setBackgroundColor(ContextCompat.getColor(this, R.color.primary_light_5));
                    labelViews[i].setWidth(fixedLabelWidth-4);
                    labelViews[i].setHeight(fixedLabelHeight-2);


                    codeViews[i] = new TextView(this);
                    codeViews[i].setBackgroundColor(ContextCompat.getColor(this, R.color.primary_light_5));
                    codeViews[i].setGravity(Gravity.CENTER);
                    codeViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize+1);
                    codeViews[i].setWidth(fixedLabelWidth-4);
                    codeViews[i].setHeight(fixedLabelHeight-2);


                    rowLayouts[i].addView(labelViews[i]);
                    rowLayouts[i].addView(codeViews[i]);



                    assignmentRows[i] = new LinearLayout(this);
                    assignmentRows[i].setOrientation(LinearLayout.VERTICAL);
                    assignmentRows[i].setPadding(basePadding, basePadding, basePadding, basePadding);
                    assignmentRows[i].setBackgroundResource(R.drawable.bg_rounded_full);
                    // The color filter is applied to this view's own background drawable, which
                    // tints the shared rounded shape.
                    assignmentRows[i].getBackground().setColorFilter(ContextCompat.getColor(this, R.color.primary_light_4),
                            PorterDuff.Mode.MULTIPLY);
                    assignmentRows[i].setElevation(5f);

// first row: header (name & score)
                    headerLayouts[i] = new LinearLayout(this);
                    headerLayouts[i].setOrientation(LinearLayout.HORIZONTAL);

// second row: footer (badge + comments)
                    footerLayouts[i] = new LinearLayout(this);
                    footerLayouts[i].setOrientation(LinearLayout.HORIZONTAL);


// date label
                    dateViews[i] = new TextView(this);
                    dateViews[i].setGravity(Gravity.START);
                    dateViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    dateViews[i].setPadding(basePadding, 0, basePadding, 0);
                    dateViews[i].setTextColor(ContextCompat.getColor(this, R.color.primary_light_2));

// assignment name
                    nameViews[i] = new TextView(this);
                    nameViews[i].setWidth(nw3);
                    nameViews[i].setHeight(cellH);
                    nameViews[i].setPadding(basePadding*2, 0, basePadding, 0);
                    nameViews[i].setGravity(Gravity.START);
                    nameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    nameViews[i].setTextColor(ContextCompat.getColor(this, R.color.primary_900));



                    scoreViews[i] = new TextView(this);
                    scoreViews[i].setWidth(w4);
                    scoreViews[i].setHeight(c2);
                    scoreViews[i].setPadding(0, basePadding, 0, basePadding);
                    scoreViews[i].setGravity(Gravity.CENTER);
                    scoreViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    scoreViews[i].setTextColor(Color.WHITE);
                    scoreViews[i].setBackgroundResource(R.drawable.bg_rounded_line);
                    scoreViews[i].setTextColor(ContextCompat.getColor(this, R.color.primary_900));
                    scoreViews[i].getBackground().setColorFilter(ContextCompat.getColor(this, R.color.primary_light_3), PorterDuff.Mode.MULTIPLY);
                    scoreViews[i].setTag(i + 400);
                    scoreViews[i].setOnClickListener(onCellClickListener);

// badge
                    badgeViews[i] = new TextView(this);
                    badgeViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    badgeViews[i].setWidth(nw3);
                    badgeViews[i].setPadding(basePadding*4, 0, basePadding, 0);
                    badgeViews[i].setGravity(Gravity.START);

// comments link
                    commentViews[i] = new TextView(this);
                    commentViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    commentViews[i].setHeight(commentHeight);
                    commentViews[i].setWidth(nw3);
                    commentViews[i].setPadding(basePadding*2, 0, basePadding, 0);
                    commentViews[i].setGravity(Gravity.CENTER);
                    commentViews[i].setTag(i + 600);

                    commentViews[i].setClickable(true);
                    commentViews[i].setBackgroundResource(typedValue.resourceId);

                    // Comment links use the header listener, and their 600-range tag identifies
                    // the row.
                    commentViews[i].setOnClickListener(this.onHeaderClickListener);



// add views to rows
                    headerLayouts[i].addView(nameViews[i]);
                    headerLayouts[i].addView(scoreViews[i]);

                    footerLayouts[i].addView(badgeViews[i]);
                    footerLayouts[i].addView(commentViews[i]);


                    assignmentRows[i].addView(dateViews[i]);
                    assignmentRows[i].addView(headerLayouts[i]);
                    assignmentRows[i].addView(footerLayouts[i]);

                    entryRowLayouts[i] = new LinearLayout(this);
                    entryRowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
                    entryRowLayouts[i].setGravity(Gravity.CENTER);
                    entryRowLayouts[i].setPadding(basePadding*2, basePadding, 0,0);




                    boxLayouts[i] = new LinearLayout(this);
                    boxLayouts[i].setOrientation(LinearLayout.VERTICAL);
                    boxLayouts[i].setBackgroundResource(R.drawable.bg_rounded_full);
                    boxLayouts[i].getBackground().setColorFilter(ContextCompat.getColor(this, R.color.primary_light_4),PorterDuff.Mode.MULTIPLY);
                    boxLayouts[i].setPadding(basePadding, basePadding, basePadding, basePadding);
                    boxLayouts[i].setElevation(3f);


                    dateLabels[i] = new TextView(this);
                    dateLabels[i].setTextColor(ContextCompat.getColor(this, R.color.primary_dark));
                    dateLabels[i].setPadding(basePadding, basePadding, basePadding,0);
                    dateLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

                    commentTextViews[i] = new TextView(this);
                    commentTextViews[i].setLayoutParams(new ViewGroup.LayoutParams(w3, ViewGroup.LayoutParams.MATCH_PARENT));
                    commentTextViews[i].setPadding(basePadding*3, 0, basePadding, 0);
                    commentTextViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    commentTextViews[i].setTextColor(ContextCompat.getColor(this, R.color.primary_900));
                    commentTextViews[i].setTag(i+800);

                    commentTextViews[i].setSingleLine(false);
                    // Comments are limited to two lines and cut off at the end with an ellipsis,
                    // which keeps the row height bounded.
                    commentTextViews[i].setMaxLines(2);
                    commentTextViews[i].setEllipsize(TextUtils.TruncateAt.END);
                    commentTextViews[i].setClickable(true);

                    barLayouts[i] = new LinearLayout(this);
                    barLayouts[i].setPadding(basePadding*2, basePadding, basePadding*2, basePadding);
                    barLayouts[i].setBackgroundResource(typedValue.resourceId);
                    // The listener reads iconViews when it is clicked, not when it is set up, so
                    // it is fine that the icon is created a few lines later.
                    final int rowIndex = i;
                    barLayouts[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showRowMenu(iconViews[rowIndex], rowIndex);
                        }
                    });


                    iconViews[i] = new ImageView(this);
                    iconViews[i].setImageResource(R.drawable.ty_more);
                    iconViews[i].setColorFilter(ContextCompat.getColor(this, R.color.primary),
                            PorterDuff.Mode.MULTIPLY);
                    barLayouts[i].addView(iconViews[i]);

                    entryRowLayouts[i].addView(commentTextViews[i]);
                    entryRowLayouts[i].addView(barLayouts[i]);

            }
    }
    public boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) return true;
        else return false;
    }


    /**
     * Fills the owner and comment for each of the first assignmentCount assignments from
     * comma-separated preferences.
     */
    public void loadAssignments() {
        int arrayCount = 1;
        // Entries are read from index 1, and entry i is used only if at least one more token
        // follows it, so the last token is never read. Example: "x,a,b,y" gives "a", "b", then ""
        // for the third assignment. The default " , " splits into two tokens and gives "" for
        // every assignment.
        String[] separated = prefs.getString("as" + classId2 + keySuffix, " , ").split(",");
        String[] separated2 = prefs.getString("assignmentCom" + classId2 + keySuffix, " , ").split(",");
        for (int i = 0; i < assignmentCount; i++) {
            if (separated.length > arrayCount +1) {
                assignmentOwners[i] = separated[arrayCount];
            } else {
                assignmentOwners[i] = "";
            }
            if (separated2.length > arrayCount + 1) {
                assignmentComments[i] = separated2[arrayCount];
            } else {
                assignmentComments[i] = "";
            }
            arrayCount += 1;
        }
    }

    /**
     * Fills the attendance value and comment for each of the first studentCount students.
     */
    public void loadAttendance() { String str = prefs.getString("attendance"+classId2+keySuffix, " , ");
        String[] separated = str.split(",");
        String str2 = prefs.getString("attendanceCom"+classId2+keySuffix, " , ");
        String[] separated2 = str2.split(",");
        int arrayCount = 1;
        for (int i = 0; i < studentCount; i++) {
            // Same layout as the assignment list: the leading and trailing tokens are skipped.
            // Students without a stored token get "E" and an empty comment.
            if (separated.length > arrayCount + 1) {
                assignmentCategories[i] = separated[arrayCount];
            } else {
                assignmentCategories[i] = "E";
            }
            if (separated2.length > arrayCount + 1) {
                assignmentComments2[i] = separated2[arrayCount];
            } else {
                assignmentComments2[i] = "";
            }
            arrayCount += 1;
        }
    }

    // Loads the category titles and weights saved for this class
    public void loadValidPairs() {
        // Unlike the other loaders, this key does not use keySuffix.
        String str = prefs.getString("w" + classId2, " , ");
        String[] sep = str.split(",");
        // after the leading token, entries come in (title, weight) pairs
        int pairCount = (sep.length - 2) / 2;
        // The count is reset so that reloading replaces the previous list. More than 50 non-empty
        // titles would overflow categoryTitles.
        categoryCount = 0;
        for (int i = 0; i < pairCount; i++) {
            String nameB = sep[2 * i + 1];
            if (!nameB.equals("")) {
                // skip entries with an empty title
                categoryTitles[categoryCount] = nameB;
                categoryWeightTexts[categoryCount] = sep[2 * i + 2];
                categoryCount++;
            }
        }
    }

    /**
     * Moves the chart at half the scroll speed and fades it out over the first scrollRange pixels.
     */
    public class ScrollFadeListener implements ViewTreeObserver.OnScrollChangedListener {
        /**
         * This is computed once, when the listener is created, so density must already be set.
         * With density 2 the range is 300 px.
         */
        public int scrollRange = (int)(density * 150);

        @Override
        public void onScrollChanged() {
            // Clamping keeps overscroll, including negative offsets, from pushing alpha outside
            // 0..1. Example: a scroll of 150 with a range of 300 moves the chart down 75 px and
            // sets alpha to 0.5.
            int scrollY = Math.min(Math.max(scrollView.getScrollY(), 0), scrollRange);
            chartLayout.setTranslationY(scrollY / 2);         // Parallax effect: half speed
            float alpha = 1f - ((float)scrollY / scrollRange);
            chartLayout.setAlpha(alpha);                      // Fade out effect
        }
    }


}
