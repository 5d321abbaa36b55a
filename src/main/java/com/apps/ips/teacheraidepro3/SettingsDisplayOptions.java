/*
 * Builds a settings screen in code for how student lists are displayed, with a live preview row,
 * and keeps each choice in the "UserDB" shared preferences. onCreate loads the launching intent's
 * extras and the stored values into fields, sizes the views from the screen width in dp, then
 * wires each option row to a switch or a popup menu. Most switches commit their own key at once
 * and call updateSampleText, which redraws the preview from the shared fields. The date-format
 * popup refreshes updateDatePreview instead. The scroll-view and reverse-order switches are stored
 * only by saveSettings, which runs when the user leaves through the back key or the Up button.
 */
package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.SwitchCompat;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import app.backup.SeatingChartRenderer;

public class SettingsDisplayOptions extends AppCompatActivity {

    /**
     * Passed as the mode to getSharedPreferences; 0 is Context.MODE_PRIVATE.
     */
    public int prefsMode = 0;
    public SharedPreferences prefs;
    /**
     * One editor shared by every listener and by saveSettings; each batch of writes ends in
     * commit, which writes synchronously.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Holds "western", "hebrew", "persian" or "islamic" once a choice is made in the popup;
     * onCreate loads it from the "dateDisplayFormat" key.
     */
    public String dateFormat = "western";
    public Display display;
    public int screenWidth, screenHeight;
    public String deviceType;
    public boolean firstNameFirst;
    public boolean studentNumbers;
    /**
     * Holds "id", "name", "custom1" or "custom2"; it picks both the preview's detail line and the
     * label shown in secondaryDataView.
     */
    public String secondaryData;
    public boolean scrollViewAll;
    public boolean reverseOrder;
    public boolean showComments;
    public int visibleClasses;
    public String market;
    /**
     * saveSettings stores this switch's checked state under "useScrollView"; the scrollViewAll
     * field only sets its starting state.
     */
    public SwitchCompat scrollViewSwitch;
    public LinearLayout reverseOrderLayout;
    /**
     * As with scrollViewSwitch, saveSettings reads this switch's state for "reverseOrder";
     * reverseOrder only seeds it.
     */
    public SwitchCompat reverseOrderSwitch;
    public SwitchCompat firstNameSwitch;
    public SwitchCompat studentNumbersSwitch;
    public SwitchCompat useColorSwitch;
    public SwitchCompat showCommentsSwitch;
    /**
     * Display density from the caller; multiplying a dp size by it gives pixels, so 5 dp at scale
     * 2 is 10 px.
     */
    public float scale;
    /**
     * Second and third comma-separated fields of the current year's "customTitles" preference,
     * used as labels for the two custom secondary-data choices.
     */
    public String customTitle1, customTitle2;
    /**
     * Base gap in pixels (5 dp); most paddings and widths below are multiples of it.
     */
    public int spacing;
    public TextView sampleName, sampleDetail, previewBadge;
    public TextView dateFormatView;
    public int textSize;
    /**
     * Screen width in dp; it picks one of three size tiers: above 800, above 450, and the rest.
     */
    public int dpWidth;
    public boolean useColor;
    public TextView secondaryDataView;
    public int currentYear;
    public TextView datePreview;

    /**
     * Writes the four display flags and commits them. The firstNameFirst and studentNumbers keys
     * are also committed by their own switches. useScrollView and reverseOrder are written only
     * here, read straight from the switches, so any exit that skips this method loses changes to
     * those two.
     */
    public void saveSettings() {
        prefsEditor.putBoolean("firstNameFirst", firstNameFirst);
        prefsEditor.putBoolean("studentNumbers", studentNumbers);
        prefsEditor.putBoolean("useScrollView", scrollViewSwitch.isChecked());
        prefsEditor.putBoolean("reverseOrder", reverseOrderSwitch.isChecked());
        // commit blocks until the write is done, so the values are stored before the callers'
        // finish() on the next line.
        prefsEditor.commit();
    }

    /**
     * Builds "weekday, month day" for the current time from the renderer's day, month and weekday
     * helpers. It runs once during onCreate and again after each date-format choice has been
     * committed.
     */
    public void updateDatePreview() {
        SeatingChartRenderer seatingChartRenderer = new SeatingChartRenderer();
        long todaysDate = System.currentTimeMillis();
        String dayOfWeek = seatingChartRenderer.getDayOfWeekName(this, todaysDate);
        // The empty-string prefix turns the day number into a String.
        String day = "" + seatingChartRenderer.getDayOfMonth(this, todaysDate);
        String month = seatingChartRenderer.getMonthName(this, todaysDate);
        datePreview.setText(dayOfWeek+ ", "+ month+ " "+ day);
    }

    /**
     * Fills the preview row from studentNumbers, firstNameFirst, secondaryData and useColor. With
     * two name strings called A and B here, first-name-first shows "A B" and the other order shows
     * "B, A". The detail line shows a fixed sample number, the other name part or a custom title.
     * For example, numbers on, last name first and "custom1" give "1. B, A" over customTitle1. A
     * secondaryData value outside the four known keys leaves both texts as they were.
     */
    public void updateSampleText() {
        String listNum = "";
        // Adds the "1. " prefix to imitate list numbering when student numbers are on.
        if (studentNumbers) { listNum = listNum + "1. "; }
        if (firstNameFirst) {
            if (secondaryData.equals("id")) {
                sampleName.setText(listNum+getString(2131886540)+" "+
                        getString(2131886685));
                sampleDetail.setText("37543346");
            } else if (secondaryData.equals("name")) {
                sampleName.setText(listNum+getString(2131886540));
                sampleDetail.setText(getString(2131886685));
            } else if (secondaryData.equals("custom1")) {
                sampleName.setText(listNum+getString(2131886540)+" "+
                        getString(2131886685));
                sampleDetail.setText(customTitle1);
            } else if (secondaryData.equals("custom2")) {
                sampleName.setText(listNum+getString(2131886540)+" "+
                        getString(2131886685));
                sampleDetail.setText(customTitle2);
            }
        } else {
            // Mirrors the branch above with the two name strings swapped and joined by ", ".
            if (secondaryData.equals("id")) {
                sampleName.setText(listNum+getString(2131886685)+", "+
                        getString(2131886540));
                sampleDetail.setText("37543346");
            } else if (secondaryData.equals("name")) {
                sampleName.setText(listNum+getString(2131886685));
                sampleDetail.setText(getString(2131886540));
            } else if (secondaryData.equals("custom1")) {
                sampleName.setText(listNum+getString(2131886685)+", "+
                        getString(2131886540));
                sampleDetail.setText(customTitle1);
            } else if (secondaryData.equals("custom2")) {
                sampleName.setText(listNum+getString(2131886685)+", "+
                        getString(2131886540));
                sampleDetail.setText(customTitle2);
            }
        }
        // Color mode gives white text on a background tinted with one color; otherwise the text
        // uses the normal text color over a different tint. MULTIPLY multiplies the drawable's
        // pixels by the tint, so any white area takes the tint color exactly.
        if (useColor) {
            previewBadge.setTextColor(Color.WHITE);
            previewBadge.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099674),
                    PorterDuff.Mode.MULTIPLY);
        } else {
            previewBadge.setTextColor(ContextCompat.getColor(this,2131099762));
            previewBadge.getBackground().setColorFilter(ContextCompat.getColor(this,2131099749),
                    PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * The back key saves before closing, the same path as the Up button in onOptionsItemSelected.
     */
    @Override
    public void onBackPressed() {
        saveSettings();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypedValue outValue = new TypedValue();
        // outValue receives the theme's selectableItemBackground resource, reused as the
        // background of each tappable row so it shows the theme's press feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        prefs = getSharedPreferences ("UserDB", prefsMode);
        prefsEditor = prefs.edit();
        // Precondition: the intent must carry extras including deviceType; a missing bundle or a
        // null deviceType throws a NullPointerException here or at the equals calls below.
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        currentYear = extras.getInt("currentYear");
        // Only "ltablet" and "mtablet" may rotate; every other device type, unknown strings
        // included, is locked to portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        visibleClasses = prefs.getInt("visibleClasses", 10);
        firstNameFirst = prefs.getBoolean("firstNameFirst", true);
        studentNumbers = prefs.getBoolean("studentNumbers", false);
        useColor = prefs.getBoolean("useColor", true);
        dateFormat = prefs.getString("dateDisplayFormat","western");
        secondaryData = prefs.getString("secondaryData", "id");
        showComments = prefs.getBoolean("showComments", true);
        // Titles are keyed by year, so each year keeps its own list; when none is stored, a
        // default string resource is split instead. Reading indices 1 and 2 needs at least three
        // comma-separated fields, or an ArrayIndexOutOfBoundsException is thrown; field 0 is not
        // used here.
        String[] customTitleCombo = prefs.getString("customTitles"+currentYear,
                getString(2131886352)).split(",");
        customTitle1 = customTitleCombo[1];
        customTitle2 = customTitleCombo[2];
        // For example, scale 2 gives spacing 10 px.
        spacing = (int) (5 * scale);
        Point displaySize = new Point();
        display = getWindowManager().getDefaultDisplay();
        display.getSize(displaySize);
        screenWidth = displaySize.x;
        screenHeight = displaySize.y;
        // For example, 720 px wide at scale 2 gives dpWidth 360, the smallest tier.
        dpWidth = (int) (screenWidth/scale);
        // Text size is 16 on screens wider than 800 dp and 14 on all others, since both lower
        // tiers set the same value.
        if (dpWidth > 800) {
            textSize = 16;
        } else if (dpWidth > 450) {
            textSize = 14;
        } else {
            textSize = 14;
        }

        // These only seed the switch states; saveSettings later reads the switches, not these
        // fields.
        scrollViewAll = prefs.getBoolean("useScrollView", true);
        reverseOrder = prefs.getBoolean("reverseOrder", false);

        // Root layout
        final ScrollView scrollView = new ScrollView(this);
        scrollView.setScrollbarFadingEnabled(false);
        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(ContextCompat.getColor(this, 2131099742));
        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this,2131099742));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);   // show back caret
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(2131887322));
        root.addView(toolbar);
        final LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        container.setPadding(spacing*2, 0, spacing*2, 0);

        // Add objects to parent view

        root.addView(scrollView);

        //changes status bar text color
        if ((getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            // Light mode only: adds the light-status-bar flag to the existing flags so status
            // icons draw dark over the status bar color set below. In night mode the flags are
            // left as they are.
            int flags;
            flags = getWindow().getDecorView().getSystemUiVisibility(); // get existing flags
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // add LIGHT_STATUS_BAR to flag
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        // The status bar takes the same color as the toolbar and the root background.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, 2131099742));

        // Preview column width is a fixed 600 dp above 800 dp and 80% of the screen above 450 dp.
        // Otherwise it is the full width minus four spacings, matching the container's two-spacing
        // padding on each side. For example, 720 px at scale 2 gives 720 − 40 = 680 px.
        int previewWidth;
        if (dpWidth > 800) {
            previewWidth = (int)(600*scale);
        } else if (dpWidth > 450) {
            previewWidth = (int)(screenWidth*0.8);
        } else {
            previewWidth = screenWidth-spacing*4;
        }

        // Width of each row's label column; in the same 720 px example it is 720 × 0.55 = 396 px.
        int headerWidth;
        if (dpWidth > 800) {
            headerWidth = (int)(360*scale);
        } else if (dpWidth > 450) {
            headerWidth = (int)(screenWidth*0.5);
        } else {
            headerWidth = (int)(screenWidth*0.55);
        }

        // Left padding put on each switch so it sits right of the label column: what is left of
        // the preview width after the label and sixteen spacings, halved. Example: (680 − 396 − 60
        // − 100) / 2 = 62 px. On a 2000 px screen at scale 2 it is (1200 − 720 − 160) / 2 = 160
        // px.
        int optionsSpacer = (previewWidth - headerWidth - spacing*6 - spacing*10)/2;

        int itemSpacing = (int)(5 * scale);
        LinearLayout mainListView = new LinearLayout(this);
        mainListView.setOrientation(LinearLayout.VERTICAL);
        mainListView.setGravity(Gravity.CENTER_HORIZONTAL);
        mainListView.setPadding(spacing, spacing, spacing, spacing);
        mainListView.setLayoutParams(new LinearLayout.LayoutParams(previewWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        // Lets children such as the elevated preview card draw outside the list's bounds and
        // padding, so the card's shadow is not cut off.
        mainListView.setClipChildren(false);
        mainListView.setClipToPadding(false);

        TextView previewTitle = new TextView(this);
        previewTitle.setText(getString(2131887126));
        previewTitle.setTextSize(textSize);
        previewTitle.setTypeface(null, Typeface.BOLD);
        previewTitle.setPadding(itemSpacing, itemSpacing, itemSpacing, 3*itemSpacing);
        previewTitle.setTextColor(ContextCompat.getColor(this,2131099762));
        // 200 dp rounded to the nearest pixel, the same width as the sample column in the preview
        // card.
        int textWidth = (int) ((200 * scale) + 0.5f);

        //create the sample data views
        sampleName = new TextView(this);
        sampleName.setTextColor(ContextCompat.getColor(this,2131099762));
        sampleName.setGravity(Gravity.CENTER);
        sampleName.setWidth(textWidth);
        sampleName.setTextSize(textSize+2);
        sampleDetail = new TextView(this);
        sampleDetail.setTextColor(ContextCompat.getColor(this,2131099762));
        sampleDetail.setGravity(Gravity.CENTER);
        sampleDetail.setWidth(textWidth);
        sampleDetail.setPadding(spacing*2, 0, 0, 0);
        sampleDetail.setTextSize(textSize);
        previewBadge = new TextView(this);
        previewBadge.setWidth(spacing*16);
        previewBadge.setTextSize(textSize);
        previewBadge.setHeight(spacing*8);
        previewBadge.setGravity(Gravity.CENTER);
        previewBadge.setBackgroundResource(2131230842);
        previewBadge.setText("P");
        // Must run after sampleName, sampleDetail and previewBadge exist, since it writes to all
        // three.
        updateSampleText();

        /////////////////// student numbers in list?
        LinearLayout studentNumberListLayout = new LinearLayout(this);
        studentNumberListLayout.setOrientation(LinearLayout.HORIZONTAL);
        studentNumberListLayout.setGravity(Gravity.CENTER_VERTICAL);
        studentNumberListLayout.setPadding(3*itemSpacing, itemSpacing, itemSpacing, itemSpacing);
        studentNumberListLayout.setClickable(true);
        studentNumberListLayout.setBackgroundResource(outValue.resourceId);
        // Tapping the row only flips the field and the switch. The switch's own listener below
        // then commits the key and redraws the preview.
        studentNumberListLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (studentNumbers) {
                    studentNumbers = false;
                } else {
                    studentNumbers = true;
                }
                // setChecked fires onCheckedChanged only when the state changes, which it does
                // here because the field was just flipped away from the switch's value.
                studentNumbersSwitch.setChecked(studentNumbers);
            }
        });

        TextView studentNumberListText = new TextView(this);
        studentNumberListText.setTextSize(textSize);
        studentNumberListText.setWidth(headerWidth);
        studentNumberListText.setText(getString(2131886679));
        studentNumberListText.setTextColor(ContextCompat.getColor(this,2131099762));
        // This second setTextSize overrides the first, so row labels end up two sizes larger than
        // body text.
        studentNumberListText.setTextSize(textSize+2);
        studentNumbersSwitch = new SwitchCompat(this);
        studentNumbersSwitch.setChecked(studentNumbers);
        studentNumbersSwitch.setTextSize(textSize+4);
        studentNumbersSwitch.setPadding(optionsSpacer, 0, 0, 0);
        // Keeps the field in step with the switch, commits "studentNumbers" at once and redraws
        // the preview.
        studentNumbersSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    studentNumbers = true;
                } else {
                    studentNumbers = false;
                }
                prefsEditor.putBoolean("studentNumbers", studentNumbers);
                prefsEditor.commit();
                updateSampleText();
            }
        });
        studentNumberListLayout.addView(studentNumberListText);
        studentNumberListLayout.addView(studentNumbersSwitch);


        /////////////////// first name first?
        LinearLayout firstNameFirstLayout = new LinearLayout(this);
        firstNameFirstLayout.setOrientation(LinearLayout.HORIZONTAL);
        firstNameFirstLayout.setGravity(Gravity.CENTER_VERTICAL);
        firstNameFirstLayout.setPadding(3*itemSpacing, itemSpacing, itemSpacing, itemSpacing);
        firstNameFirstLayout.setClickable(true);
        firstNameFirstLayout.setBackgroundResource(outValue.resourceId);
        // Same pattern as the student-number row: the tap flips the field and the switch, and the
        // switch listener commits "firstNameFirst" and redraws.
        firstNameFirstLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (firstNameFirst) {
                    firstNameFirst = false;
                } else {
                    firstNameFirst = true;
                }
                firstNameSwitch.setChecked(firstNameFirst);
            }
        });

        TextView firstNameFirstText = new TextView(this);
        firstNameFirstText.setTextSize(textSize);
        firstNameFirstText.setWidth(headerWidth);
        firstNameFirstText.setText(getString(2131886678));
        firstNameFirstText.setTextColor(ContextCompat.getColor(this,2131099762));
        firstNameFirstText.setTextSize(textSize+2);
        firstNameSwitch = new SwitchCompat(this);
        firstNameSwitch.setPadding(optionsSpacer, 0, 0, 0);
        firstNameSwitch.setChecked(firstNameFirst);
        firstNameSwitch.setTextSize(textSize+4);
        // Commits "firstNameFirst" as soon as the state changes; saveSettings writes the same
        // value again on exit.
        firstNameSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    firstNameFirst = true;
                } else {
                    firstNameFirst = false;
                }
                prefsEditor.putBoolean("firstNameFirst", firstNameFirst);
                prefsEditor.commit();
                updateSampleText();
            }
        });
        firstNameFirstLayout.addView(firstNameFirstText);
        firstNameFirstLayout.addView(firstNameSwitch);


        /////////////////// secondary student data option
        LinearLayout secondaryDataView1 = new LinearLayout(this);
        secondaryDataView1.setOrientation(LinearLayout.HORIZONTAL);
        secondaryDataView1.setGravity(Gravity.CENTER_VERTICAL);
        secondaryDataView1.setPadding(3*itemSpacing, itemSpacing, itemSpacing, itemSpacing);

        TextView secondaryDataText = new TextView(this);
        secondaryDataText.setTextSize(textSize);
        secondaryDataText.setWidth(headerWidth);
        secondaryDataText.setText(getString(2131887076));
        secondaryDataText.setTextColor(ContextCompat.getColor(this,2131099762));
        secondaryDataText.setTextSize(textSize+2);

        // Shows the label of the current secondary-data choice; tapping it opens the popup from
        // selectSecondaryData, anchored to this view.
        secondaryDataView = new TextView(this);
        secondaryDataView.setGravity(Gravity.CENTER);
        secondaryDataView.setTextSize(textSize);
        secondaryDataView.setWidth(headerWidth);
        secondaryDataView.setPadding(spacing, spacing, spacing, spacing);
        secondaryDataView.setTextColor(ContextCompat.getColor(this,2131099755));
        secondaryDataView.setTextSize(textSize+2);
        secondaryDataView.setBackgroundResource(outValue.resourceId);
        secondaryDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSecondaryData(secondaryDataView);
            }
        });

        secondaryDataView1.addView(secondaryDataText);
        secondaryDataView1.addView(secondaryDataView);
        // Sets the starting label from the stored key; an unknown key leaves the text empty.
        if (secondaryData.equals("id")) {
            secondaryDataView.setText(getString(2131887224));
        } else if (secondaryData.equals("name")) {
            secondaryDataView.setText(getString(2131886784));
        } else if (secondaryData.equals("custom1")) {
            secondaryDataView.setText(customTitle1);
        } else if (secondaryData.equals("custom2")) {
            secondaryDataView.setText(customTitle2);
        }



        /////////////////// use color
        LinearLayout useColorLayout = new LinearLayout(this);
        useColorLayout.setOrientation(LinearLayout.HORIZONTAL);
        useColorLayout.setGravity(Gravity.CENTER_VERTICAL);
        useColorLayout.setPadding(3*itemSpacing, itemSpacing, itemSpacing, itemSpacing);
        useColorLayout.setClickable(true);
        useColorLayout.setBackgroundResource(outValue.resourceId);
        // Unlike the other rows, this tap also redraws the preview directly; the switch listener
        // redraws again when the state changes.
        useColorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (useColor) {
                    useColor = false;
                } else {
                    useColor = true;
                }
                useColorSwitch.setChecked(useColor);
                updateSampleText();
            }
        });

        TextView useColorText = new TextView(this);
        useColorText.setTextSize(textSize);
        useColorText.setWidth(headerWidth);
        useColorText.setText(getString(2131886680));
        useColorText.setTextColor(ContextCompat.getColor(this,2131099762));
        useColorText.setTextSize(textSize+2);
        useColorSwitch = new SwitchCompat(this);
        useColorSwitch.setPadding(optionsSpacer, 0, 0, 0);
        useColorSwitch.setChecked(useColor);
        useColorSwitch.setTextSize(textSize+4);
        // Commits "useColor" at once and redraws the preview so the badge colors follow the
        // switch.
        useColorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    useColor = true;
                } else {
                    useColor = false;
                }
                prefsEditor.putBoolean("useColor", useColor);
                prefsEditor.commit();
                updateSampleText();
            }
        });
        useColorLayout.addView(useColorText);
        useColorLayout.addView(useColorSwitch);

        /////////////////// show comments
        LinearLayout showCommentsHoverLayout = new LinearLayout(this);
        showCommentsHoverLayout.setOrientation(LinearLayout.HORIZONTAL);
        showCommentsHoverLayout.setGravity(Gravity.CENTER_VERTICAL);
        showCommentsHoverLayout.setPadding(3*itemSpacing, itemSpacing, itemSpacing, itemSpacing);
        showCommentsHoverLayout.setClickable(true);
        showCommentsHoverLayout.setBackgroundResource(outValue.resourceId);
        // The tap flips the field and the switch; the switch listener commits "showComments". The
        // row's visibility follows the scroll-view switch.
        showCommentsHoverLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (showComments) {
                    showComments = false;
                } else {
                    showComments = true;
                }
                showCommentsSwitch.setChecked(showComments);
            }
        });

        TextView showCommentsHoverText = new TextView(this);
        showCommentsHoverText.setTextSize(textSize);
        showCommentsHoverText.setWidth(headerWidth);
        showCommentsHoverText.setText(getString(2131887191));
        showCommentsHoverText.setTextColor(ContextCompat.getColor(this,2131099762));
        showCommentsHoverText.setTextSize(textSize+2);
        showCommentsSwitch = new SwitchCompat(this);
        showCommentsSwitch.setPadding(optionsSpacer, 0, 0, 0);
        showCommentsSwitch.setChecked(showComments);
        showCommentsSwitch.setTextSize(textSize+4);
        showCommentsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showComments = true;
                } else {
                    showComments = false;
                }
                // This option does not change the preview row, so no redraw follows the commit.
                prefsEditor.putBoolean("showComments", showComments);
                prefsEditor.commit();
            }
        });
        showCommentsHoverLayout.addView(showCommentsHoverText);
        showCommentsHoverLayout.addView(showCommentsSwitch);


        /////////////////// date display format
        LinearLayout dateDisplayFormatLayout = new LinearLayout(this);
        dateDisplayFormatLayout.setOrientation(LinearLayout.HORIZONTAL);
        dateDisplayFormatLayout.setGravity(Gravity.CENTER_VERTICAL);
        dateDisplayFormatLayout.setPadding(3 * itemSpacing, itemSpacing, itemSpacing, itemSpacing);

        TextView dateFormatText = new TextView(this);
        dateFormatText.setTextSize(textSize);
        dateFormatText.setWidth(headerWidth);
        dateFormatText.setText(getString(2131886374));
        dateFormatText.setTextColor(ContextCompat.getColor(this,2131099762));
        dateFormatText.setTextSize(textSize+2);

        dateFormatView = new TextView(this);
        dateFormatView.setTextSize(textSize);
        dateFormatView.setGravity(Gravity.CENTER);
        dateFormatView.setWidth(headerWidth);
        dateFormatView.setTextColor(ContextCompat.getColor(this,2131099755));
        dateFormatView.setTextSize(textSize+2);
        dateFormatView.setPadding(spacing, spacing, spacing, spacing);

        // Maps the stored key to its label. Any value other than "western", "persian" or "islamic"
        // shows the same label as the popup's "hebrew" choice.
        if (dateFormat.equals("western")) {
            dateFormatView.setText(getString(2131887369));
        } else if (dateFormat.equals("persian")) {
            dateFormatView.setText(getString(2131886934));
        } else if (dateFormat.equals("islamic")) {
            dateFormatView.setText(getString(2131886672));
        } else {
            dateFormatView.setText(getString(2131886602));
        }

        datePreview = new TextView(this);
        datePreview.setTextSize(textSize);
        datePreview.setGravity(Gravity.CENTER);
        datePreview.setWidth(headerWidth);
        datePreview.setPadding(spacing, 0, spacing*2, 0);

        // Groups the format label and the date preview into one tappable block that opens the
        // format popup.
        LinearLayout dateDisplayFormatClickLayout = new LinearLayout(this);
        dateDisplayFormatClickLayout.setOrientation(LinearLayout.VERTICAL);
        dateDisplayFormatClickLayout.setBackgroundResource(outValue.resourceId);
        dateDisplayFormatClickLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectDateDisplayFormat(dateFormatView);
            }
        });

        dateDisplayFormatClickLayout.addView(dateFormatView);
        dateDisplayFormatClickLayout.addView(datePreview);
        dateDisplayFormatLayout.addView(dateFormatText);
        dateDisplayFormatLayout.addView(dateDisplayFormatClickLayout);

        // Needs datePreview, which is created above.
        updateDatePreview();


        /////////////////// scroll view?
        final LinearLayout scrollViewLayoutView1 = new LinearLayout(this);
        scrollViewLayoutView1.setOrientation(LinearLayout.HORIZONTAL);
        scrollViewLayoutView1.setGravity(Gravity.CENTER_VERTICAL);
        scrollViewLayoutView1.setPadding(3*itemSpacing, itemSpacing*2, itemSpacing, itemSpacing*2);

        TextView scrollViewListText = new TextView(this);
        scrollViewListText.setTextSize(textSize);
        scrollViewListText.setWidth(headerWidth);
        scrollViewListText.setText(getString(2131887060));
        scrollViewListText.setTextColor(ContextCompat.getColor(this,2131099762));
        scrollViewListText.setTextSize(textSize+2);
        scrollViewSwitch = new SwitchCompat(this);
        scrollViewSwitch.setPadding(optionsSpacer, 0, 0, 0);
        scrollViewSwitch.setChecked(scrollViewAll);
        // A click listener, so only a user tap changes visibility; saveSettings stores the switch
        // state later. reverseOrderLayout is a field assigned further down, which works because it
        // is read only at tap time, after onCreate has finished.
        scrollViewSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Off hides the show-comments and reverse-order rows; on shows them again.
                if (!scrollViewSwitch.isChecked()) {
                    showCommentsHoverLayout.setVisibility(View.GONE);
                    reverseOrderLayout.setVisibility(View.GONE);
                } else {
                    showCommentsHoverLayout.setVisibility(View.VISIBLE);
                    reverseOrderLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        scrollViewLayoutView1.addView(scrollViewListText);
        scrollViewLayoutView1.addView(scrollViewSwitch);

        reverseOrderLayout = new LinearLayout(this);
        reverseOrderLayout.setOrientation(LinearLayout.HORIZONTAL);
        reverseOrderLayout.setGravity(Gravity.CENTER_VERTICAL);
        reverseOrderLayout.setPadding(3*itemSpacing, itemSpacing, itemSpacing, itemSpacing);
        TextView reverseOrderText = new TextView(this);
        reverseOrderText.setTextSize(textSize);
        reverseOrderText.setWidth(headerWidth);
        reverseOrderText.setText(getString(2131887019));
        reverseOrderText.setTextColor(ContextCompat.getColor(this,2131099762));
        reverseOrderText.setTextSize(textSize+2);
        // This switch has no listener: only saveSettings reads its state.
        reverseOrderSwitch = new SwitchCompat(this);
        reverseOrderSwitch.setPadding(optionsSpacer, 0, 0, 0);
        reverseOrderSwitch.setChecked(reverseOrder);
        reverseOrderLayout.addView(reverseOrderText);
        reverseOrderLayout.addView(reverseOrderSwitch);

        /////////////////// LAYOUT THE PREVIEW
        LinearLayout previewLayout = new LinearLayout(this);
        // A card 400 dp wide that holds the 200 dp sample column and the 150 dp badge column.
        previewLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(scale*400), LinearLayout.LayoutParams.WRAP_CONTENT));
        previewLayout.setOrientation(LinearLayout.HORIZONTAL);
        previewLayout.setPadding(spacing*2, spacing, spacing, spacing);
        previewLayout.setBackgroundResource(2131231092);
        // Tints the card background with MULTIPLY and sets an elevation of 5 px so the card stands
        // above the list.
        previewLayout.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099750),
                PorterDuff.Mode.MULTIPLY);
        previewLayout.setElevation(5);

        LinearLayout sampleDataLayout = new LinearLayout(this);
        sampleDataLayout.setOrientation(LinearLayout.VERTICAL);
        sampleDataLayout.setGravity(Gravity.CENTER);
        sampleDataLayout.setPadding(spacing*2, spacing, spacing, spacing);
        sampleDataLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(200*scale), LinearLayout.LayoutParams.WRAP_CONTENT));
        sampleDataLayout.addView(sampleName);
        sampleDataLayout.addView(sampleDetail);
        LinearLayout attendanceDataLayout = new LinearLayout(this);
        attendanceDataLayout.setOrientation(LinearLayout.VERTICAL);
        attendanceDataLayout.setGravity(Gravity.CENTER);
        attendanceDataLayout.setPadding(spacing*2, spacing, spacing, spacing);
        attendanceDataLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(150*scale), LinearLayout.LayoutParams.WRAP_CONTENT));
        attendanceDataLayout.addView(previewBadge);

        previewLayout.addView(sampleDataLayout);
        previewLayout.addView(attendanceDataLayout);

        //add the layouts to the list
        mainListView.addView(previewLayout);
        // Rows appear in this order under the preview card.
        mainListView.addView(studentNumberListLayout);
        mainListView.addView(firstNameFirstLayout);
        mainListView.addView(secondaryDataView1);
        mainListView.addView(useColorLayout);
        mainListView.addView(dateDisplayFormatLayout);
        mainListView.addView(scrollViewLayoutView1);
        mainListView.addView(showCommentsHoverLayout);
        mainListView.addView(reverseOrderLayout);
        container.addView(mainListView);

        scrollView.addView(container);

        // hide until scrollview option is selected
        if (!scrollViewSwitch.isChecked()) {
            showCommentsHoverLayout.setVisibility(View.GONE);
            reverseOrderLayout.setVisibility(View.GONE);
        } else {
            showCommentsHoverLayout.setVisibility(View.VISIBLE);
            reverseOrderLayout.setVisibility(View.VISIBLE);
        }

        // The content view is set only after the tree is complete.
        setContentView(root);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(2131623950, menu);
        return true;
    }

    /**
     * Up (android.R.id.home) saves and finishes. The case has no break or return, so control then
     * reaches the superclass handler, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button saves the settings and closes the screen.
        switch (item.getItemId()) {

            case android.R.id.home:
                saveSettings();
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a popup with ids 0 to 3 for western, hebrew, persian and islamic, in that order. A
     * choice sets dateFormat and the label, commits "dateDisplayFormat" and refreshes the date
     * preview. Dismissing the popup without a choice changes nothing.
     */
    public void selectDateDisplayFormat(View v) {

        int[] dateFormatIds = {0,1,2,3};
        String[] dateFormatNames = {getString(2131887369),
                getString(2131886602),
                getString(2131886934),
                getString(2131886672)};
        PopupMenu popup = new PopupMenu(SettingsDisplayOptions.this, v );
        for (int i = 0; i < dateFormatIds.length; i++) {
            popup.getMenu().add(Menu.NONE, dateFormatIds[i], Menu.NONE, dateFormatNames[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                // These are separate ifs, not else-ifs, but the ids are distinct, so only one
                // matches.
                if (menuItem.getItemId() == 0) {
                    dateFormat = "western";
                    dateFormatView.setText(getString(2131887369));
                }
                if (menuItem.getItemId() == 1) {
                    dateFormat = "hebrew";
                    dateFormatView.setText(getString(2131886602));
                }
                if (menuItem.getItemId() == 2) {
                    dateFormat = "persian";
                    dateFormatView.setText(getString(2131886934));
                }
                if (menuItem.getItemId() == 3) {
                    dateFormat = "islamic";
                    dateFormatView.setText(getString(2131886672));
                }
                prefsEditor.putString("dateDisplayFormat", dateFormat);
                prefsEditor.commit();
                updateDatePreview();
                return true;
            }
        });
        popup.show();
    }

    /**
     * Same pattern for secondary data: ids 0 to 3 map to "id", "name", "custom1" and "custom2". A
     * choice sets the field and the label, commits "secondaryData" and redraws the preview.
     */
    public void selectSecondaryData(View v) {

        int[] secondaryDataOptionIds = {0,1,2,3};
        // The menu text for id 1 comes from a different string resource than the label placed in
        // secondaryDataView after choosing it and in onCreate.
        String[] secondaryDataOptions = {
                getString(2131887224),
                getString(2131886788),
                customTitle1,
                customTitle2};

        PopupMenu popup = new PopupMenu(SettingsDisplayOptions.this, v );
        for (int i = 0; i < secondaryDataOptionIds.length; i++) {
            popup.getMenu().add(Menu.NONE, secondaryDataOptionIds[i], Menu.NONE, secondaryDataOptions[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    secondaryData = "id";
                    secondaryDataView.setText(getString(2131887224));
                }
                if (item.getItemId() == 1) {
                    // "name" makes updateSampleText split the two name parts across the name and
                    // detail lines.
                    secondaryData = "name";
                    secondaryDataView.setText(getString(2131886784));
                }
                if (item.getItemId() == 2) {
                    secondaryData = "custom1";
                    secondaryDataView.setText(customTitle1);
                }
                if (item.getItemId() == 3) {
                    secondaryData = "custom2";
                    secondaryDataView.setText(customTitle2);
                }
                prefsEditor.putString("secondaryData", secondaryData);
                prefsEditor.commit();
                updateSampleText();
                return true;
            }
        });
        popup.show();
    }


}
