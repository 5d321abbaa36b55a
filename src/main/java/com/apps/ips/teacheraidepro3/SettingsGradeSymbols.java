/*
 * Lets the user view and edit two grading schemes kept in the "UserDB" shared preferences: percent
 * thresholds for five point ranges, and five standards, each with a title, subtitle and percent.
 * onCreate reads scale and device type from the launching intent, builds both layouts with
 * buildLayouts, loads each scheme from comma-joined preference strings, writes the labels, and
 * shows whichever layout the toggle selects. Tapping a label opens an edit dialog that updates the
 * arrays, calls saveSettings for the current mode and refreshes the labels. The standards swatches
 * reuse the point-range colors, so points must load first, and buildLayouts must precede every
 * load or label update.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

public class SettingsGradeSymbols extends AppCompatActivity {
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public LinearLayout contentLayout;
    public MaterialButtonToggleGroup modeToggle;
    public LinearLayout pointsLayout, standardsLayout;
    public String deviceType;
    public float scale;
    public int screenWidth, screenHeight, textSize, paddingUnit;
    public int prefsMode = Context.MODE_PRIVATE;

    public TypedValue selectableBackground;

    /**
     * Five point ranges, index 0 the highest; gradeRangeValues holds the four lower bounds that
     * separate them, while the view and color arrays hold one entry per range.
     */
    public LinearLayout[] pointsRows = new LinearLayout[5];
    public TextView[] pointsValueViews = new TextView[5];
    public TextView[] pointsSwatchViews = new TextView[5];
    public String[] gradeRangeValues = new String[4];
    public int[] gradeRangeColors = new int[5];
    /**
     * One entry per standard in each of these arrays, indexed 0 to 4 in display order.
     */
    public TextView[] standardsValueViews = new TextView[5];
    public TextView[] standardsSwatchViews = new TextView[5];
    public String[] standardTitles = new String[5];
    public String[] standardSubtitles = new String[5];
    public String[] standardPercents = new String[5];
    /**
     * Either "points" or "standards"; picks the layout attached by updateModeView and the key
     * written by saveSettings.
     */
    public String gradeMode = "points";

    public ScrollView scrollView;
    public View.OnClickListener pointsClickListener;
    public View.OnClickListener standardsClickListener;

    /**
     * Builds the click listeners here so they exist before buildLayouts attaches them; each
     * decodes its row from the view tag, which buildLayouts sets to 100 plus the row for point
     * ranges and 300 plus the row for standards.
     */
    public SettingsGradeSymbols(){
        pointsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int rangeID = (int) v.getTag() - 100;
                // The lowest range has no threshold of its own: its label reads "<" the bound of
                // range 3, so tapping it only shows a warning instead of an editor.
                if (rangeID == 4){
                    showToast(getString(R.string.points_less_than_warning));
                }
                else{
                    showPointsEditDialog(rangeID);
                }
            }
        };
        standardsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int gradeID = (int) v.getTag() - 300;
                showStandardEditDialog(gradeID);
            }
        };
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Edits one threshold, index 0 to 3, in a single numeric field prefilled with the current
     * value; OK stores it, persists it and redraws all five labels, because each threshold appears
     * in two of them.
     */
    public void showPointsEditDialog(int index){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.grade_threshold));

        // Create EditText with padding around the sides
        LinearLayout editTextHolder = new LinearLayout(this);
        editTextHolder.setPadding(paddingUnit*2, paddingUnit, paddingUnit*2, paddingUnit);
        int valueEditWidth = (int) (80 * scale);
        final EditText valueEdit = new EditText(this);
        valueEdit.setSingleLine(true);
        valueEdit.setText("" + gradeRangeValues[index]);
        valueEdit.setWidth(valueEditWidth);
        valueEdit.setLines(1);
        valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        editTextHolder.addView(valueEdit);
        builder.setView(editTextHolder);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Commas are removed because saveSettings joins the values with commas and a stray
                // comma would shift every later field on load; an empty entry becomes "0" so the
                // stored string keeps one field per threshold.
                String value = valueEdit.getText().toString().replace(",","").replace("\n","");
                if (value.equals("")){
                    gradeRangeValues[index] = "0";
                }
                else{
                    gradeRangeValues[index] = value;
                }

                saveSettings(gradeMode);
                updatePointsLabels();

                // Close keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(valueEdit.getWindowToken(), 0);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Close keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(valueEdit.getWindowToken(), 0);
            }
        });

        AlertDialog dialog = builder.create();
        // Resize mode lets the dialog shrink above the keyboard instead of being covered by it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();

        // Set focus to the determine text view
        valueEdit.requestFocus();
    }

    /**
     * Edits one standard's title, subtitle and percent in three stacked fields prefilled from the
     * arrays; the dialog title numbers standards from 1, so index 2 shows as standard 3.
     */
    public void showStandardEditDialog(int index){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.standard) + " " + (index+1));

        LinearLayout outputView = new LinearLayout(this);
        outputView.setOrientation(LinearLayout.VERTICAL);
        outputView.setPadding(paddingUnit*2, paddingUnit, paddingUnit*2, paddingUnit);
        final EditText titleEdit = new EditText(this);
        titleEdit.setSingleLine(true);
        titleEdit.setText(standardTitles[index]);
        titleEdit.setHint("Title");
        titleEdit.setWidth(100);
        titleEdit.setLines(1);
        titleEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        final EditText subtitleEdit = new EditText(this);
        subtitleEdit.setSingleLine(true);
        subtitleEdit.setText(standardSubtitles[index]);
        subtitleEdit.setHint(getString(R.string.subtitle));
        subtitleEdit.setWidth(100);
        subtitleEdit.setLines(1);
        subtitleEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        final EditText percentEdit = new EditText(this);
        percentEdit.setSingleLine(true);
        percentEdit.setText(standardPercents[index]);
        percentEdit.setHint(getString(R.string.percent));
        percentEdit.setWidth(100);
        percentEdit.setLines(1);
        percentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        outputView.addView(titleEdit);
        outputView.addView(subtitleEdit);
        outputView.addView(percentEdit);
        builder.setView(outputView);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Commas and newlines are stripped for the same reason as in the points dialog:
                // the stored string is comma-joined and read back by position.
                String title = titleEdit.getText().toString().replace(",","").replace("\n","");
                standardTitles[index] = title;
                String subtitle = subtitleEdit.getText().toString().replace(",","").replace("\n","");
                standardSubtitles[index] = subtitle;
                String percentString = percentEdit.getText().toString();
                // Parsing normalises the percent and rejects anything that is not an int: "007" is
                // stored as "7", while empty text or "99999999999", which overflows int, falls to
                // "0".
                try{
                    standardPercents[index] = "" + Integer.parseInt(percentString);
                }
                catch (NumberFormatException e){
                    standardPercents[index] = "0";
                }

                standardTitles[index] = title;

                saveSettings(gradeMode);
                updateStandardsLabels();

                // Close keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Close keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
            }
        });
        builder.show();

        // Set focus to the determine text view
        titleEdit.requestFocus();
        // Open keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so typing can start in the focused title field without a
        // tap.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Creates both mode layouts, each five rows of a square color swatch, a spacer and a clickable
     * label, without adding them to the screen; updateModeView chooses which to attach. Sizes are
     * dp scaled to pixels with rounding: at scale 2.0 the label is (int)300.5 = 300 px wide and
     * the swatch 60 px square. Needs scale, textSize, paddingUnit and selectableBackground set
     * beforehand.
     */
    public void buildLayouts(){
        pointsLayout = new LinearLayout(this);
        pointsLayout.setOrientation(LinearLayout.VERTICAL);
        pointsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        int x = (int) (150 * scale + .5f);
        int y = (int) (30 * scale + .5f);
        TextView[] points_spaceBetween = new TextView[5];
        for (int i=0; i<5; i++){
            pointsSwatchViews[i] = new TextView(this);
            pointsSwatchViews[i].setText(" ");
            pointsSwatchViews[i].setWidth(y);
            pointsSwatchViews[i].setHeight(y);
            pointsValueViews[i] = new TextView(this);
            pointsValueViews[i].setWidth(x);
            // The tag offset lets pointsClickListener recover the row: a tag of 103 gives range 3.
            pointsValueViews[i].setTag(i+100);
            pointsValueViews[i].setTextSize(textSize);
            pointsValueViews[i].setClickable(true);
            pointsValueViews[i].setPadding(paddingUnit*2,paddingUnit,paddingUnit*2,paddingUnit);
            pointsValueViews[i].setBackgroundResource(selectableBackground.resourceId);
            pointsValueViews[i].setOnClickListener(pointsClickListener);
            pointsValueViews[i].setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            points_spaceBetween[i] = new TextView(this);
            points_spaceBetween[i].setText("     ");
            pointsRows[i] = new LinearLayout(this);
            pointsRows[i].setOrientation(LinearLayout.HORIZONTAL);
            pointsRows[i].setGravity(Gravity.CENTER);
            pointsRows[i].setPadding(paddingUnit,paddingUnit*2,paddingUnit,paddingUnit*2);
            pointsRows[i].addView(pointsSwatchViews[i]);
            pointsRows[i].addView(points_spaceBetween[i]);
            pointsRows[i].addView(pointsValueViews[i]);
            pointsLayout.addView(pointsRows[i]);
        }

        standardsLayout = new LinearLayout(this);
        standardsLayout.setOrientation(LinearLayout.VERTICAL);
        standardsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        x = (int) (150 * scale + .5f);
        y = (int) (30 * scale + .5f);
        LinearLayout[] rows = new LinearLayout[5];
        TextView[] standardsSwatch_spaceBetween = new TextView[5];
        for (int i=0; i<5; i++){
            standardsValueViews[i] = new TextView(this);
            standardsValueViews[i].setWidth(x);
            // Offset 300 keeps these tags apart from the point tags; standardsClickListener
            // subtracts it.
            standardsValueViews[i].setTag(i+300);
            standardsValueViews[i].setTextSize(textSize);
            standardsValueViews[i].setGravity(Gravity.CENTER);
            // Multi-line so the label can show title, subtitle and percent on separate lines.
            standardsValueViews[i].setSingleLine(false);
            standardsValueViews[i].setClickable(true);
            standardsValueViews[i].setBackgroundResource(selectableBackground.resourceId);
            standardsValueViews[i].setOnClickListener(standardsClickListener);
            standardsValueViews[i].setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            standardsSwatch_spaceBetween[i] = new TextView(this);
            standardsSwatch_spaceBetween[i].setText("     ");
            standardsSwatchViews[i] = new TextView(this);
            standardsSwatchViews[i].setText(" ");
            standardsSwatchViews[i].setWidth(y);
            standardsSwatchViews[i].setHeight(y);
            rows[i] = new LinearLayout(this);
            rows[i].setOrientation(LinearLayout.HORIZONTAL);
            rows[i].setGravity(Gravity.CENTER);
            rows[i].setPadding(paddingUnit,paddingUnit*2,paddingUnit,paddingUnit*2);
            rows[i].addView(standardsSwatchViews[i]);
            rows[i].addView(standardsSwatch_spaceBetween[i]);
            rows[i].addView(standardsValueViews[i]);
            standardsLayout.addView(rows[i]);
        }
    }

    /**
     * Writes only the given mode's arrays as one comma-joined string framed by a leading " ," and
     * a trailing " ". The trailing space matters because String.split drops trailing empty
     * strings, so an empty last field would otherwise vanish and the loader would read past the
     * end. The leading blank occupies index 0, which is why loaders start at index 1. Defaults 85,
     * 75, 60, 50 save as " ,85,75,60,50, ".
     */
    public void saveSettings(String mode) {
        String delimit = ",";
        String settings;
        if (mode.equals("points")) {
            settings = " ,";
            for (int i = 0; i < 4; i++) {
                settings += gradeRangeValues[i] + delimit;
            }
            settings += " ";
            prefsEditor.putString("gradeRangeValues", settings);
        }
        if (mode.equals("standards")) {
            settings = " ,";
            // Three fields per standard in title, subtitle, percent order, fifteen in all,
            // matching the 3*i+1 indexing in loadStandardsSettings.
            for (int i = 0; i < 5; i++) {
                settings += standardTitles[i] + delimit;
                settings += standardSubtitles[i] + delimit;
                settings += standardPercents[i] + delimit;
            }
            settings += " ";
            prefsEditor.putString("standardValues", settings);
        }
        // commit writes synchronously, so the values are stored before the caller refreshes the
        // labels.
        prefsEditor.commit();
    }

    /**
     * Reads the four thresholds and five colors from preferences, falling back to built-in
     * defaults, and paints the point swatches; it fills gradeRangeColors, which
     * loadStandardsSettings also uses, so it must run first.
     */
    public void loadPointsSettings(){
        String delimit = ",";
        String defaultGradeRangeValues = " ,85,75,60,50, ";
        String settings = prefs.getString("gradeRangeValues", defaultGradeRangeValues);
        // With the default string, split gives " ", "85", "75", "60", "50", " ", so parts[1] to
        // parts[4] are the thresholds.
        String[] parts = settings.split(delimit);
        for (int i=0; i<4; i++){
            gradeRangeValues[i] = parts[i+1];
        }
        // Default colors come from five color resources written as decimal ints, one per range, in
        // the same framed format; within this class only this method reads the "gradeRangeColors"
        // key.
        String defaultGradeRangeColors = " ,"
                +ContextCompat.getColor(this, R.color.A)+delimit
                +ContextCompat.getColor(this, R.color.B)+delimit
                +ContextCompat.getColor(this, R.color.C)+delimit
                +ContextCompat.getColor(this, R.color.D)+delimit
                +ContextCompat.getColor(this, R.color.F)+delimit
                +" ";
        settings = prefs.getString("gradeRangeColors", defaultGradeRangeColors);
        parts = settings.split(delimit);
        for (int i=0; i<5; i++){
            // parseInt accepts the negative values that opaque ARGB colors produce when stored as
            // ints.
            gradeRangeColors[i] = Integer.parseInt(parts[i+1]);
        }
        for (int i=0; i<5; i++) {
            pointsSwatchViews[i].setBackgroundColor(gradeRangeColors[i]);
        }
    }

    /**
     * Reads the fifteen standard fields by position from the "standardValues" string, defaulting
     * to a string resource, and colors each standard's swatch with the matching point-range color.
     */
    public void loadStandardsSettings(){
        String delimit = ",";
        String settings, parts[], defaultSettings;
        defaultSettings = getString(R.string.dummy_settings_standards);
        settings = prefs.getString("standardValues", defaultSettings);
        parts = settings.split(delimit);
        for (int i=0; i<5; i++){
            // Standard i occupies parts 3i+1 to 3i+3, so standard 2 reads parts 7, 8 and 9.
            standardTitles[i] = parts[3*i+1];
            standardSubtitles[i] = parts[3*i+2];
            standardPercents[i] = parts[3*i+3];
        }
        for (int i=0; i<5; i++) {
            standardsSwatchViews[i].setBackgroundColor(gradeRangeColors[i]);
        }
    }

    /**
     * Overwrites both value strings with their defaults and reloads, points before standards for
     * the shared colors; the "gradeRangeColors" key is left as stored, so swatches keep their
     * current colors.
     */
    public void resetSettings(){
        prefsEditor.putString("gradeRangeValues", " ,85,75,60,50, ");
        prefsEditor.putString("standardValues", getString(R.string.dummy_settings_standards));
        prefsEditor.commit();
        loadPointsSettings();
        updatePointsLabels();
        loadStandardsSettings();
        updateStandardsLabels();
    }

    /**
     * Clears and re-adds the layout for the current gradeMode; any other value leaves the content
     * area empty.
     */
    public void updateModeView(){
        contentLayout.removeAllViews();
        if (gradeMode.equals("points")){
            contentLayout.addView(pointsLayout);
        }
        else if (gradeMode.equals("standards")){
            contentLayout.addView(standardsLayout);
        }
    }

    /**
     * Each middle range runs from its own threshold up to the one above it. With 85, 75, 60, 50
     * the labels read ">= 85%", "75% - 85%", "60% - 75%", "50% - 60%" and "<50%".
     */
    public void updatePointsLabels(){
        pointsValueViews[0].setText(">= "+gradeRangeValues[0]+"%");
        pointsValueViews[1].setText(""+gradeRangeValues[1]+"% - "+gradeRangeValues[0]+"%");
        pointsValueViews[2].setText(""+gradeRangeValues[2]+"% - "+gradeRangeValues[1]+"%");
        pointsValueViews[3].setText(""+gradeRangeValues[3]+"% - "+gradeRangeValues[2]+"%");
        pointsValueViews[4].setText("<"+gradeRangeValues[3]+"%");
    }

    /**
     * A standard with an empty title shows a placeholder between newlines, giving it three lines
     * like a filled entry; otherwise title, subtitle in parentheses and percent each take one
     * line.
     */
    public void updateStandardsLabels(){
        for (int i=0; i<5; i++){
            if (standardTitles[i].equals("")){
                standardsValueViews[i].setText("\n"+getString(R.string.empty_standard)+"\n");
            }
            else{
                standardsValueViews[i].setText(standardTitles[i]+"\n("+standardSubtitles[i]+")\n"+standardPercents[i]+"%");
            }
        }
    }

    /**
     * The launching intent must carry a float "scale" and a String "deviceType"; any deviceType
     * other than "ltablet" or "mtablet" locks portrait. paddingUnit is five scaled units, e.g. 10
     * px at scale 2.0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selectableBackground = new TypedValue();
        // Resolved before buildLayouts, which uses its resourceId as the touch-feedback background
        // of every clickable label.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, selectableBackground, true);

        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();

        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        textSize = 16;
        if(!deviceType.equals("ltablet") && !deviceType.equals("mtablet")){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        paddingUnit = (int) (scale*5);

        // Set the vertical LinearLayout as the content view
        LinearLayout outputView = new LinearLayout(this);
        outputView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackground));
        outputView.setGravity(Gravity.CENTER_HORIZONTAL);
        outputView.setOrientation(LinearLayout.VERTICAL);

        // Set the toolbar
        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackground));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // For back arrow
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // For title
        getSupportActionBar().setTitle(getString(R.string.grade_symbols));
        outputView.addView(toolbar);

        // Change icon colors
        if ( (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO ){
            int systemUiVisibilityFlags = getWindow().getDecorView().getSystemUiVisibility();
            systemUiVisibilityFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(systemUiVisibilityFlags);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBackground));

        // Set the buttons to switch between points and standards
        LinearLayout modeBar = new LinearLayout(this);
        modeBar.setOrientation(LinearLayout.HORIZONTAL);
        modeBar.setGravity(Gravity.CENTER);
        modeBar.setElevation(10);
        modeToggle = new MaterialButtonToggleGroup(this, null, R.attr.materialButtonToggleGroupStyle);
        modeToggle.setGravity(Gravity.CENTER);
        modeToggle.setSingleSelection(true);
        modeToggle.setSelectionRequired(true);
        MaterialButton button1 = new MaterialButton(this, null, R.attr.modeToggleButtonStyle);
        button1.setText(getString(R.string.grade_points));
        // Fixed ids 1 and 2 are what the checked listener and onRestoreInstanceState use to tell
        // points from standards.
        button1.setId(1);
        MaterialButton button2 = new MaterialButton(this, null, R.attr.modeToggleButtonStyle);
        button2.setText(getString(R.string.grade_standards));
        button2.setId(2);
        modeToggle.addView(button1);
        modeToggle.addView(button2);
        // Checked before the listener is added, so the initial selection fires no callback;
        // gradeMode already starts as "points" to match.
        modeToggle.check(1);
        modeToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // Only the newly checked button acts; the uncheck event from the other button is
                // ignored, and setSelectionRequired prevents unchecking the last selected one.
                if (isChecked) {
                    if (checkedId == 1) {
                        gradeMode = "points";
                        updateModeView();
                    }
                    if (checkedId == 2) {
                        gradeMode = "standards";
                        updateModeView();
                    }
                }
            }
        });
        modeBar.addView(modeToggle);

        scrollView = new ScrollView(this);

        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(paddingUnit,paddingUnit*4,paddingUnit,paddingUnit);
        scrollView.addView(contentLayout);

        // Order matters: the views must exist before the loads paint swatches, and points load
        // before standards because the standard swatches read gradeRangeColors.
        buildLayouts();
        loadPointsSettings();
        updatePointsLabels();
        loadStandardsSettings();
        updateStandardsLabels();

        // Add the layout to the main output view and show the content page
        outputView.addView(modeBar);
        outputView.addView(scrollView);
        updateModeView();
        setContentView(outputView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_grade_symbols, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();

        // Home finishes the activity; reset asks for confirmation, titled with the menu item's own
        // text, before calling resetSettings. Every item is also passed on to the superclass.
        if (itemID == android.R.id.home) {
            finish();
        }
        else if (itemID == R.id.menuItem_reset){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(item.getTitle());
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resetSettings();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onCreate has built the toggle, so checking a button here fires the listener,
     * which sets gradeMode and swaps the layout; the explicit updateModeView repeats that.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        //read any temporary data you saved in onSaveInstanceState() here and apply it to your layout's UI.
        if(savedInstanceState != null) {
            gradeMode = savedInstanceState.getString("mode");
            if (gradeMode.equals("points")){
                modeToggle.check(1);
            }
            else if (gradeMode.equals("standards")){
                modeToggle.check(2);
            }
            updateModeView();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save the current mode
        savedInstanceState.putString("mode",gradeMode);
    }
}
