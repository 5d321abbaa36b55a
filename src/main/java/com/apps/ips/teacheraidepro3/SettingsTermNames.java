/*
 * Lets the user rename three school years and up to six terms per year, choose how many terms each
 * year shows, and clear a term's data, all stored in the "UserDB" shared preferences. onCreate
 * reads the starting year and display scale from the intent extras and builds the whole layout in
 * code. Checking a year button reloads that year's name, term count and term names into the shared
 * arrays and views. Name edits go through dialogs and are written as soon as they are confirmed,
 * while per-year term counts stay in visibleTerms until the activity is left through Back or Up or
 * its state is saved. Names are stored as comma-separated strings, so commas the user types are
 * kept as "*!" and turned back into commas for display.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import app.backup.BackupManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class SettingsTermNames extends AppCompatActivity {

    public SharedPreferences prefs;
    /**
     * Passed as the mode to getSharedPreferences; 0 is the private mode.
     */
    public int prefsMode = 0;
    public SharedPreferences.Editor editor;
    /**
     * Pixels per density-independent unit, taken from the intent extras; padding, dialog widths
     * and the seek bar container width are multiplied by it.
     */
    public float scale;
    public String deviceType;
    public int screenWidth;
    public int screenHeight;
    public int screenWidthDp;
    public int padding;

    /**
     * Index 0-2 of the year being edited; it picks the suffix of the "termNames" key, the
     * visibleTerms slot and the yearNames slot, and changes whenever another year button is
     * checked.
     */
    public int currentYearIndex;
    /**
     * Shown term count for each of the three years, kept in 1-6 because the seek bar's progress
     * 0-5 is stored plus one.
     */
    public int[] visibleTerms = new int[3];
    public String[] yearNames = new String[3];
    /**
     * Term names of the current year only, in escaped stored form; loadTermNames overwrites all
     * six on every year switch.
     */
    public String[] termNames = new String[6];
    public TextView[] termNameViews = new TextView[6];
    public ImageView[] termEditIcons = new ImageView[6];
    public TextView termCountView;
    public TextView yearNameView;

    public SeekBar termCountSeekBar;
    /**
     * One row per term holding its name view and clear icon; rows beyond the current year's count
     * are hidden, not removed, so switching years only changes visibility.
     */
    public LinearLayout[] termRows = new LinearLayout[6];
    public MaterialButtonToggleGroup yearToggleGroup;
    public LinearLayout termButtonRow;

    @Override
    public void onBackPressed(){
        // Term counts are not written when the seek bar moves, so leaving by Back must persist
        // them here.
        saveVisibleTerms();
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        // Also persisting here keeps a count change made just before the activity is paused or
        // recreated from being lost.
        saveVisibleTerms();

    }
    /**
     * Shows a rename dialog for term i of the current year. On confirm the text is escaped (commas
     * to "*!", line breaks dropped so the stored list stays on one line), put into termNames[i]
     * and the row's view, and the whole six-name list for the current year is saved at once.
     */
    public void editTermName(final int i){

        final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsTermNames.this);

        builder.setTitle(getString(R.string.queRenameTerm));

        LinearLayout l = new LinearLayout(SettingsTermNames.this);
        l.setOrientation(LinearLayout.VERTICAL);
        l.setPadding(padding*2,padding,padding*2,padding);

        final int w = (int)(180*scale);

        final EditText input = new EditText(SettingsTermNames.this);
        input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        input.setWidth(w);
        // Unescape so the user edits the name with real commas.
        input.setText(termNames[i].replace("*!",","));
        input.setHint(getString(R.string.session)+" "+(i+1));
        input.setSelection(input.getText().length());
        l.addView(input);

        builder.setView(l);

        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                termNames[i] = input.getText().toString();
                termNames[i] = termNames[i].replace(",","*!");
                termNames[i] = termNames[i].replace("\n","");
                termNames[i] = termNames[i].replace("\r","");

                // The view shows the raw input, which matches the unescaped stored name apart from
                // the dropped line breaks.
                termNameViews[i].setText(input.getText().toString());

                saveTermNames();

                // Hide the keyboard explicitly so it does not stay open after the dialog closes.
                InputMethodManager imm = (InputMethodManager) SettingsTermNames.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                return;
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                InputMethodManager imm = (InputMethodManager) SettingsTermNames.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                return;
            }
        });

        AlertDialog alertDialog = builder.create();
        Window window = alertDialog.getWindow();
        // Resize the window for the keyboard so the text field stays visible above it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialog.show();

        input.requestFocus();

    }
    /**
     * Same flow as editTermName, but edits yearNames at currentYearIndex, updates the heading view
     * and saves through saveYearNames.
     */
    public void editYearName(){

        final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsTermNames.this);

        builder.setTitle(getString(R.string.queRenameYear));

        LinearLayout l = new LinearLayout(SettingsTermNames.this);
        l.setOrientation(LinearLayout.VERTICAL);
        l.setPadding(padding*2,padding,padding*2,padding);

        final int w = (int)(180*scale);

        final EditText input = new EditText(SettingsTermNames.this);
        input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        input.setWidth(w);
        input.setText(yearNames[currentYearIndex].replace("*!",","));
        input.setHint(getString(R.string.year)+" "+(currentYearIndex+1));
        input.setSelection(input.getText().length());
        l.addView(input);

        builder.setView(l);

        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                yearNames[currentYearIndex] = input.getText().toString();
                yearNames[currentYearIndex] = yearNames[currentYearIndex].replace(",","*!");
                yearNames[currentYearIndex] = yearNames[currentYearIndex].replace("\n","");
                yearNames[currentYearIndex] = yearNames[currentYearIndex].replace("\r","");

                yearNameView.setText(yearNames[currentYearIndex].replace("*!",","));

                saveYearNames();

                InputMethodManager imm = (InputMethodManager) SettingsTermNames.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                return;
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                InputMethodManager imm = (InputMethodManager) SettingsTermNames.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                return;
            }
        });

        AlertDialog alertDialog = builder.create();
        Window window = alertDialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialog.show();

        input.requestFocus();

    }
    public void loadTermNames(){

        // Stored as " ,name1,...,name6, " with commas inside names escaped as "*!"
        String terms = prefs.getString("termNames"+currentYearIndex, " ,,,,,,, ");
        // String.split drops trailing empty strings, so the spaces at both ends keep the result at
        // eight tokens; " ,,,,,,, " gives " ", six empty strings, " ".
        String[] tokens = terms.split(",");
        for (int i=0;i<6;i++) {
            // Tokens 1-6 are the names; an empty one falls back to the session string plus its
            // number, e.g. index 2 gives session text followed by " 3". Stored names stay escaped.
            if (tokens[i+1].equals(""))
                termNames[i] = getString(R.string.session)+" "+(i+1);
            else
                termNames[i] = tokens[i+1];
        }

    }
    public void loadYearNames(){

        // Same space-bounded format with three names; the default yields the year string followed
        // by 1, 2 and 3.
        String year = prefs.getString("yearNames", " ,"+getString(R.string.year)+" 1,"+getString(R.string.year)+" 2,"+getString(R.string.year)+" 3, ");
        String[] tokens = year.split(",");
        // Unlike term names, an empty stored year token is kept as an empty name with no fallback.
        yearNames[0] = tokens[1];
        yearNames[1] = tokens[2];
        yearNames[2] = tokens[3];

    }
    /**
     * Builds " ,n1,n2,n3,n4,n5,n6, " from termNames, which editTermName has already escaped, so
     * the result always splits back into eight tokens.
     */
    public void saveTermNames(){

        String terms = " ,";
        for (int i=0; i<6; i++)
            terms = terms+termNames[i]+",";
        terms = terms+" ";

        editor.putString("termNames"+currentYearIndex, terms);
        // commit writes synchronously, so the names are stored before the dialog finishes closing.
        editor.commit();

    }
    /**
     * Writes all three counts under visibleTerms0-2; onCreate reads them back with a default of 6.
     */
    public void saveVisibleTerms(){

        editor.putInt("visibleTerms0",visibleTerms[0]);
        editor.putInt("visibleTerms1",visibleTerms[1]);
        editor.putInt("visibleTerms2",visibleTerms[2]);
        editor.commit();

    }
    public void saveYearNames(){
        // Builds " ,y1,y2,y3, " so loadYearNames finds the names at tokens 1-3.
        String year = " ,";
        for (int i=0; i<3; i++)
            year = year+yearNames[i]+",";
        year = year+" ";

        editor.putString("yearNames", year);
        editor.commit();
    }
    /**
     * Plain message dialog whose only button just closes it.
     */
    public void showInfoDialog(String title, String msg){

        final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsTermNames.this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                return;
            }
        });
        builder.show();

    }
    /**
     * Shows rows 0 to count-1 and hides the rest; a count of 4 shows rows 0-3 and sets rows 4 and
     * 5 to GONE, so they take no space.
     */
    public void updateTermVisibility(){

        for (int i=0;i<visibleTerms[currentYearIndex];i++)
            termRows[i].setVisibility(View.VISIBLE);

        for (int i=visibleTerms[currentYearIndex];i<6;i++)
            termRows[i].setVisibility(View.GONE);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolved once and used as the background of the tappable name views to give them touch
        // feedback.
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        prefs = getSharedPreferences("UserDB", prefsMode);
        editor = prefs.edit();

        // The extras must carry scale, currentYear and deviceType; deviceType is dereferenced
        // below.
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        currentYearIndex = extras.getInt("currentYear");
        deviceType = extras.getString("deviceType");

        // Counts default to all six terms when nothing has been saved.
        visibleTerms[0] = prefs.getInt("visibleTerms0", 6);
        visibleTerms[1] = prefs.getInt("visibleTerms1", 6);
        visibleTerms[2] = prefs.getInt("visibleTerms2", 6);

        padding = (int)(5*scale);

        // Only "ltablet" and "mtablet" devices may rotate; every other type is locked to portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Width in dp, used for the indent breakpoints below.
        screenWidthDp = (int)(screenWidth/scale);

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(ContextCompat.getColor(SettingsTermNames.this, R.color.warmWhite));

        Toolbar mainToolbar = new Toolbar(this);
        setSupportActionBar(mainToolbar);
        mainToolbar.setBackgroundColor(ContextCompat.getColor(SettingsTermNames.this, R.color.warmWhite));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.termNames));

        ll.addView(mainToolbar);

        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // In day mode the warm white status bar needs dark icons, set through the light status bar
        // flag.
        if (currentNightMode == Configuration.UI_MODE_NIGHT_NO) {
            //noinspection deprecation
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.warmWhite));

        // Side indent grows with screen width; e.g. 1080 px at scale 2.75 is 392 dp, under 450, so
        // indent is 108 px.
        int indent = 0;
        if (screenWidthDp<450)
            indent = screenWidth/10;
        else
            if (screenWidthDp<700)
                indent = screenWidth/5;
            else
                indent = screenWidth/4;
        // Name width is 90% of the screen minus both indents; with 1080 px and indent 108 that is
        // 972 - 216 = 756 px.
        int termWidth = (int)(screenWidth*.9-indent*2);

        // Year names must be loaded before yearNameView takes its first text.
        loadYearNames();

        termButtonRow = new LinearLayout(SettingsTermNames.this);
        termButtonRow.setOrientation(LinearLayout.HORIZONTAL);
        termButtonRow.setGravity(Gravity.CENTER);
        termButtonRow.setPadding(padding,padding,padding,padding);

        yearToggleGroup = new MaterialButtonToggleGroup(SettingsTermNames.this, null, R.attr.materialButtonToggleGroupStyle);
        yearToggleGroup.setGravity(Gravity.CENTER);

        // Button ids 1-3 correspond to year indices 0-2
        MaterialButton btn1 = new MaterialButton(SettingsTermNames.this, null, R.attr.toggleBtnStyle);
        btn1.setText(getString(R.string.year)+ " 1");
        btn1.setId(1);
        MaterialButton btn2 = new MaterialButton(SettingsTermNames.this, null, R.attr.toggleBtnStyle);
        btn2.setText(getString(R.string.year)+ " 2");
        btn2.setId(2);
        MaterialButton btn3 = new MaterialButton(SettingsTermNames.this, null, R.attr.toggleBtnStyle);
        btn3.setText(getString(R.string.year)+ " 3");
        btn3.setId(3);

        yearToggleGroup.addView(btn1);
        yearToggleGroup.addView(btn2);
        yearToggleGroup.addView(btn3);

        // Single selection with selection required keeps exactly one year checked; tapping the
        // checked button does not uncheck it.
        yearToggleGroup.setSingleSelection(true);
        yearToggleGroup.setSelectionRequired(true);

        // Only check events act. Each branch sets currentYearIndex first, so setting the seek bar
        // progress writes into the new year's slot and refreshes the count text and rows;
        // loadTermNames then reads the new year's key and the six views are refreshed with
        // unescaped names.
        yearToggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    if (checkedId == 1) {
                        currentYearIndex = 0;
                        yearNameView.setText(yearNames[0].replace("*!",","));
                        termCountSeekBar.setProgress(visibleTerms[0]-1);
                        termCountView.setText(visibleTerms[0] + " " + getString(R.string.sessions_per_year));
                        loadTermNames();
                        for (int i=0;i<6;i++)
                            termNameViews[i].setText(termNames[i].replace("*!",","));
                    }
                    if (checkedId == 2) {
                        currentYearIndex = 1;
                        yearNameView.setText(yearNames[1].replace("*!",","));
                        Log.e("TAPro33","year: "+yearNames[1]);
                        termCountSeekBar.setProgress(visibleTerms[1]-1);
                        termCountView.setText(visibleTerms[1] + " " + getString(R.string.sessions_per_year));
                        loadTermNames();
                        for (int i=0;i<6;i++)
                            termNameViews[i].setText(termNames[i].replace("*!",","));
                    }
                    if (checkedId == 3) {
                        currentYearIndex = 2;
                        yearNameView.setText(yearNames[2].replace("*!",","));
                        termCountSeekBar.setProgress(visibleTerms[2]-1);
                        termCountView.setText(visibleTerms[2] + " " + getString(R.string.sessions_per_year));
                        loadTermNames();
                        for (int i=0;i<6;i++)
                            termNameViews[i].setText(termNames[i].replace("*!",","));
                    }
                }
            }
        });
        termButtonRow.addView(yearToggleGroup);

        LinearLayout ll6 = new LinearLayout(this);
        ll6.setPadding(indent,padding*2,indent,padding*3);
        ll6.setOrientation(LinearLayout.VERTICAL);

        // Tapping the year heading opens editYearName for the current year.
        yearNameView = new TextView(SettingsTermNames.this);
        yearNameView.setText(yearNames[currentYearIndex].replace("*!",","));
        yearNameView.setWidth(termWidth);
        yearNameView.setGravity(Gravity.CENTER);
        yearNameView.setTextSize(20);
        yearNameView.setBackgroundResource(outValue.resourceId);
        yearNameView.setPadding(padding,padding,padding,padding);
        yearNameView.setSingleLine(true);
        yearNameView.setTextColor(ContextCompat.getColor(SettingsTermNames.this, R.color.darkCredica));
        yearNameView.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        yearNameView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                editYearName();

            }
        });

        ll6.addView(yearNameView);

        LinearLayout ll7 = new LinearLayout(this);
        ll7.setOrientation(LinearLayout.HORIZONTAL);
        ll7.setPadding(indent,padding*3,indent,padding*2);
        ll7.setGravity(Gravity.CENTER);

        termCountView = new TextView(SettingsTermNames.this);
        termCountView.setTextSize(18);
        termCountView.setGravity(Gravity.CENTER);
        termCountView.setPadding(0,0,0,padding*2);
        termCountView.setText(visibleTerms[currentYearIndex]+" "+getString(R.string.sessions_per_year));
        termCountView.setSingleLine(false);

        LinearLayout ll10 = new LinearLayout(this);
        ll7.setOrientation(LinearLayout.VERTICAL);
        ll7.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(250*scale), ViewGroup.LayoutParams.WRAP_CONTENT);
        ll10.setLayoutParams(params);

        // Max 5 gives progress 0-5, mapped to 1-6 terms.
        termCountSeekBar = new SeekBar(this);
        termCountSeekBar.setMax(5);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        termCountSeekBar.setLayoutParams(params2);
        termCountSeekBar.setMinimumWidth(300);

        // Start at the current year's count; e.g. 4 terms is progress 3.
        termCountSeekBar.setProgress(visibleTerms[currentYearIndex]-1);
        termCountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Also fires for progress set by the year listener, after currentYearIndex has
                // changed, so the value lands in the newly selected year.
                visibleTerms[currentYearIndex] = progress+1;
                termCountView.setText(visibleTerms[currentYearIndex] + " " + getString(R.string.sessions_per_year));
                updateTermVisibility();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ll7.addView(termCountView);
        ll7.addView(termCountSeekBar);

        // termNames must be filled before the rows below copy them into their views.
        loadTermNames();

        LinearLayout ll2 = new LinearLayout(this);
        ll2.setOrientation(LinearLayout.VERTICAL);
        ll2.setPadding(indent,padding*2,indent,padding);

        for (int i=0;i<6;i++) {

            termRows[i] = new LinearLayout(this);
            termRows[i].setOrientation(LinearLayout.HORIZONTAL);
            termRows[i].setPadding(padding,padding,padding,padding);
            termRows[i].setGravity(Gravity.CENTER);

            termNameViews[i] = new TextView(SettingsTermNames.this);
            termNameViews[i].setHint(getString(R.string.session) + " " + (i+1));
            termNameViews[i].setText(termNames[i].replace("*!",","));
            termNameViews[i].setWidth(termWidth);
            termNameViews[i].setTextSize(18);
            termNameViews[i].setBackgroundResource(outValue.resourceId);
            termNameViews[i].setPadding(padding,padding,padding,padding);
            termNameViews[i].setGravity(Gravity.CENTER);
            termNameViews[i].setSingleLine(true);
            termNameViews[i].setTextColor(ContextCompat.getColor(SettingsTermNames.this, R.color.darkCredica));
            termNameViews[i].setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

            // A final copy of the loop index for the click listeners.
            final int index = i;
            termNameViews[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    editTermName(index);

                }
            });

            // Shows a delete icon; tapping it asks to clear that term's data rather than edit its
            // name.
            termEditIcons[i] = new ImageView(SettingsTermNames.this);
            termEditIcons[i].setImageResource(R.drawable.ic_baseline_delete_forever_24);
            termEditIcons[i].setColorFilter(ContextCompat.getColor(SettingsTermNames.this, R.color.darkCredica), PorterDuff.Mode.MULTIPLY);
            termEditIcons[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    confirmClearTerm(index);

                }
            });

            termRows[i].addView(termNameViews[i]);
            termRows[i].addView(termEditIcons[i]);

            ll2.addView(termRows[i]);
        }

        // Checked only after the seek bar and every row view exist, because the checked listener
        // touches them; button id is currentYearIndex + 1.
        if (currentYearIndex == 0)
            yearToggleGroup.check(1);
        else
            if (currentYearIndex == 1)
                yearToggleGroup.check(2);
            else
                yearToggleGroup.check(3);
        ScrollView sv = new ScrollView(this);
        sv.addView(ll2);
        ll.addView(termButtonRow);
        ll.addView(ll6);
        ll.addView(ll7);
        ll.addView(sv);

        // Applies the current year's count to the rows before the layout is shown.
        updateTermVisibility();

        setContentView(ll);

    }

    /**
     * Asks before clearing term index of the current year. On confirm it calls clearClassroom with
     * the current year, the term index and true, then reports with a dialog naming the term; term
     * names and counts are not changed here.
     */
    public void confirmClearTerm(final int index){

        final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsTermNames.this);
        builder.setTitle(termNames[index].replace("*!",",")+" "+getString(R.string.clearData));
        builder.setMessage(getString(R.string.clearDataMsg));
        // The confirm label comes from a string resource referenced by its numeric id.
        builder.setPositiveButton(getString(2131886399), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton){

                BackupManager bm = new BackupManager();
                bm.clearClassroom(SettingsTermNames.this, currentYearIndex, index, true);

                String title = getString(R.string.clearData);
                String msg = String.format(getString(R.string.classroom_cleared), termNames[index].replace("*!",","));
                showInfoDialog(title, msg);

            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton){

                // nothing to do here

            }
        });
        builder.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds this screen's options menu items to the toolbar.
        getMenuInflater().inflate(R.menu.menu_settings_term_names, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar Up arrow behaves like Back, saving term counts before finishing; the item is
        // still passed to the superclass.
        if (id == android.R.id.home) {
            saveVisibleTerms();
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
