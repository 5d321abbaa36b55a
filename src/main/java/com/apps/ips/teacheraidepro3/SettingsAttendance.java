/*
 * Builds and runs a settings screen for twelve attendance slots, where each slot has a symbol, a
 * label, a swatch colour and a class of neither, absence or exempt. onCreate reads every slot from
 * the "UserDB" SharedPreferences, where values are stored as comma-joined strings, and then builds
 * one clickable row per slot. Tapping a row opens the edit dialog, and tapping a swatch opens the
 * colour picker. Each confirmed change goes into the shared arrays and is committed at once. The
 * default-attendance picker stores a chosen slot index, and reset rewrites every slot from
 * built-in defaults. The view arrays are filled only in onCreate, so every dialog and update
 * method needs onCreate to have run first.
 */
package com.apps.ips.teacheraidepro3;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources.Theme;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class SettingsAttendance extends AppCompatActivity {
	public String deviceType;
	/**
	 * One preferences object and one editor are shared by every save method, and each save ends
	 * with commit(), which writes synchronously before returning.
	 */
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	public TextView defaultAttendanceView;
	/**
	 * defaultAttendanceIndex is the slot chosen as the default attendance, or -1 for none;
	 * screenWidthDp is the screen width in pixels divided by scale.
	 */
	public int defaultAttendanceIndex,screenWidth,screenHeight,screenWidthDp;
	public float scale;
	public int spacing,textSize;
	/**
	 * Zero is Context.MODE_PRIVATE.
	 */
	public int prefsMode = 0;
	/**
	 * Sizes every per-slot array; saveColorIndices, the column layout and the two-column split use
	 * the literals 12 and 6, so they must change together with this value.
	 */
	public int slotCount = 12;
	// Which slots count as an absence or as exempt when nothing is saved; also what reset restores.
	static final String DEFAULT_COUNT_AS_ABSENCE = " ,false,true,false,true,false,true,false,false,false,false,false,false, ";
	/**
	 * Both constants use the saved-preference layout, a leading " ," and a trailing " " around
	 * twelve values, so after split(",") slot i is element i+1.
	 */
	static final String DEFAULT_COUNT_AS_EXEMPT = " ,false,false,false,false,false,false,true,true,false,false,false,false, ";
	/**
	 * All view arrays are filled in onCreate; any method that touches them before then would hit
	 * null entries.
	 */
	public TextView[] symbolViews = new TextView[slotCount],colorViews = new TextView[slotCount],textViews = new TextView[slotCount];
	public ImageView[] iconViews = new ImageView[slotCount];
	public TextView[] blankViewsLeft = new TextView[slotCount],blankViewsRight = new TextView[slotCount];
	public String[] labels = new String[slotCount],symbols = new String[slotCount];
	/**
	 * The two flags are kept exclusive: loading and reset let exempt win, and the edit dialog sets
	 * at most one of them.
	 */
	public boolean[] countAsAbsence = new boolean[slotCount],countAsExempt = new boolean[slotCount];
	/**
	 * Holds the colour index currently marked with an X in the colour picker dialog.
	 */
	public int selectedSymbol;
    /**
     * Eighteen swatches, indexed 0 to 17 by colorIndices and by the picker's 3-by-6 grid.
     */
    public int[] colors =
            new int[]{
                    Color.rgb(177,65,67), Color.rgb(255,122,122), Color.rgb(233,30,99),
                    Color.rgb(255,87,34), Color.rgb(255,152,0), Color.rgb(255,193,7),
                    Color.rgb(205,220,57), Color.rgb(139,195,74), Color.rgb(61,142,37),
                    Color.rgb(0,150,136), Color.rgb(0,188,212), Color.rgb(0,169,244),
                    Color.rgb(33,150,243), Color.rgb(98,123,169),Color.rgb(156,39,176),
                    Color.rgb(103,58,183),Color.rgb(140,140,140),Color.rgb(80,80,80)};
    /**
     * Per-slot index into colors; these starting values match the colour defaults that reset
     * restores.
     */
    public int[] colorIndices = new int[]{8,0,3,1,5,13,16,17,17,17,17,17};
	public View.OnClickListener rowClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row is tagged with its slot plus 100, so a tag of 103 maps back to slot
                    // 3.
                    final int rowIndex = (int)v.getTag()-100;
                    showEditDialog(rowIndex);
                } };

    /**
     * Asks for confirmation first; only the positive button calls resetDefaults, and the negative
     * button closes the dialog without changing anything.
     */
    public void showResetDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(getString(2131887006)).setCancelable(true)
                .setPositiveButton (getString(2131887008), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        resetDefaults();
                    }
                })
                .setNegativeButton (getString(2131886269), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {}
                });
        Dialog alert = dialogBuilder.create();
        alert.show(); }
	
	/**
	 * Restores every slot from string resources and the class constants, refreshes the visible
	 * views, then persists the result, so it must run after onCreate has built the views.
	 */
	public void resetDefaults()  {
		String defaultAttendanceColorInt = "8,0,3,1,5,13,16,17,17,17,17,17";
		String defaultSymbols = getString(2131887468);
		String defaultText = getString(2131887469);
		// Unlike the other strings, this one has no leading sentinel, so it is parsed from element
		// 0.
		String[] newAttendanceColorInt = defaultAttendanceColorInt.split(",");
		for (int i = 0; i < slotCount; i++) {
			colorIndices[i] = Integer.parseInt(newAttendanceColorInt[i]); }
        // The symbol and label resources are split the same way as the saved preferences, so slot
        // i is read from element i+1.
        String[] tempAttendanceSettings = defaultSymbols.split(",");
        for (int i = 0; i < slotCount; i++) {
        	symbols[i] = tempAttendanceSettings[i+1];
        	symbolViews[i].setText(symbols[i]); }
        tempAttendanceSettings = defaultText.split(",");
        for (int i = 0; i < slotCount; i++) {
        	labels[i] = tempAttendanceSettings[i+1];
        	textViews[i].setText(labels[i]); }
        String[] defaultAbsence = DEFAULT_COUNT_AS_ABSENCE.split(",");
        String[] defaultExempt = DEFAULT_COUNT_AS_EXEMPT.split(",");
        for (int i = 0; i < slotCount; i++) {
        	countAsExempt[i] = defaultExempt[i+1].equals("true");
        	// Exempt is decided first and blocks absence, keeping the two flags exclusive.
        	countAsAbsence[i] = !countAsExempt[i] && defaultAbsence[i+1].equals("true");
        	updateIconView(i); }
       	// The views are refreshed before saving, and both saves run so that symbols, labels, flags
       	// and colours are all rewritten.
       	updateColorViews();
       	saveAttendanceSettings();
       	saveColorIndices(); }

    /**
     * Writes "8,0,3,...,17," with a trailing comma; split(",") drops the trailing empty element,
     * so onCreate reads exactly twelve values starting at element 0.
     */
    public void saveColorIndices() {
        String newString = "";
        for (int i = 0; i < 12; i++) {
            newString += Integer.toString(colorIndices[i]) + ",";}
        prefsEditor.putString("attendanceColorInt", newString);
        prefsEditor.commit(); }

    /**
     * Each value is written between a leading " ," and a trailing " ". That trailing " " keeps an
     * empty last slot from being dropped by split: " ,P,...,, " still yields "" for slot 12
     * because " " follows it. Booleans are concatenated as "true" or "false", which is what
     * onCreate compares against.
     */
    public void saveAttendanceSettings()  {
        String newString = " ,";
        String labelsString = " ,";
        String absenceString = " ,";
        String exemptString = " ,";
        for (int i = 0; i < symbols.length; i++) {
            newString += symbols[i] + ",";
            labelsString += labels[i] + ",";
            absenceString += countAsAbsence[i] + ",";
            exemptString += countAsExempt[i] + ","; }
        prefsEditor.putString("defaultAttendanceSymbols", newString+" ");
        prefsEditor.putString("defaultAttendanceText", labelsString+" ");
        prefsEditor.putString("defaultCountAsAbsence", absenceString+" ");
        prefsEditor.putString("defaultCountAsExempt", exemptString+" ");
        prefsEditor.commit(); }
	
	/**
	 * index is the slot whose colour is being chosen; nothing is stored until the positive button
	 * is pressed.
	 */
	public void showColorPicker(int index)  {
        // Starts with the slot's current colour marked.
        selectedSymbol = colorIndices[index];
        AlertDialog.Builder colorDialog = new AlertDialog.Builder(this);
        LinearLayout LinearLayout = new LinearLayout(this);
        LinearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.setGravity(Gravity.CENTER);
        LinearLayout.setPadding(spacing,spacing*3,spacing,spacing);
        final TextView[] cells = new TextView[18];
        // Each square is 30 units of scale wide and tall.
        int temp = (int)(scale*30);
        for (int k = 0; k < 3; k++) {
            final LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER);
            for (int j = 0; j < 6; j++) {
                LinearLayout cell = new LinearLayout(this);
                cell.setPadding(spacing, spacing, spacing, spacing);
                // Row k and column j give a colour index, for example row 2 and column 1 give 13.
                final int colorIndex = (k)*6+j;
                cells[colorIndex] = new TextView(this);
                cells[colorIndex].setWidth(temp);
                cells[colorIndex].setHeight(temp);
                cells[colorIndex].setTag(colorIndex);
                cells[colorIndex].setTextSize(22);
                cells[colorIndex].setTextColor(Color.WHITE);
                cells[colorIndex].setGravity(Gravity.CENTER);
                cells[colorIndex].setBackgroundColor(colors[colorIndex]);
                if (colorIndex == selectedSymbol) {
                    cells[colorIndex].setText("X"); }
                cells[colorIndex].setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Clears every cell and re-marks only the tapped one, so at most one X is
                        // ever shown.
                        int tag = (int)v.getTag();
                        selectedSymbol = tag;
                        for (int i = 0; i < 18; i++) {
                            cells[i].setText("");
                            if (i == selectedSymbol) {
                                cells[i].setText("X"); } } } });
                cell.addView(cells[colorIndex]);
                row.addView(cell); }
            LinearLayout.addView(row); }
        // Not cancelable, so only the two buttons close it; Cancel leaves colorIndices untouched,
        // and the next open resets selectedSymbol from colorIndices.
        colorDialog.setTitle(getString(2131887084)).setView(LinearLayout).setCancelable(false)
            .setPositiveButton (getString(2131886881), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Commits the pick, repaints only this slot's swatch, then persists all twelve
                    // colour indices.
                    colorIndices[index] = selectedSymbol;
                    colorViews[index].setBackgroundColor(colors[colorIndices[index]]);
                    saveColorIndices(); }
            }) .setNegativeButton (getString(2131886269), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int id) {}});
        Dialog alert = colorDialog.create();
        alert.show(); }
	
	/**
	 * Builds the list from the saved preferences rather than the in-memory arrays; the two match
	 * because every edit and reset saves immediately.
	 */
	public void showDefaultAttendancePicker () {
		String[] attendanceSymbolStrings = new String[slotCount];
		String defaultAttendance = prefs.getString("defaultAttendanceSymbols",getString(2131887468));
        String[] tempAttendanceSettings = defaultAttendance.split(",");
        for (int i = 0; i < slotCount; i++) {
        	attendanceSymbolStrings[i] = tempAttendanceSettings[i+1]; }
        String defaultText = prefs.getString("defaultAttendanceText",getString(2131887469));
        // get a list of labels to display in the list, along with symbols
        tempAttendanceSettings = defaultText.split(",");
        String[] attendanceListItems;
        // Starts at 1 to leave room for the leading "Empty" entry.
        int listLength = 1;
        for (int i = 0; i < slotCount; i++) {
        	if (!attendanceSymbolStrings[i].equals("")) {
        		listLength += 1; } }
        attendanceListItems = new String[listLength];
        // Maps each list position to a slot. For example, if slots 0 and 2 have symbols and slot 1
        // is empty, the items are [Empty, slot 0, slot 2] and the mapping is [-1, 0, 2].
        final int[] attendanceListItemIndexes = new int[listLength];
        attendanceListItems[0] = "Empty";
        attendanceListItemIndexes[0] = -1;
        int tempCounter = 0;
        for (int i = 0; i < slotCount; i++) {
        	if (!attendanceSymbolStrings[i].equals("")) {
        		// Pads with fewer spaces as the symbol grows from one to three characters, so that
        		// the labels line up; the edit dialog limits symbols to three characters.
        		if (attendanceSymbolStrings[i].length() == 1) {
        			attendanceListItems[tempCounter+1] = "("+attendanceSymbolStrings[i] +")    "+tempAttendanceSettings[i+1]; }
        		else if (attendanceSymbolStrings[i].length() == 2) {
        			attendanceListItems[tempCounter+1] = "("+attendanceSymbolStrings[i] +")  "+tempAttendanceSettings[i+1]; }
        		else {
        			attendanceListItems[tempCounter+1] = "("+attendanceSymbolStrings[i] +") "+tempAttendanceSettings[i+1]; }
        		// The counter is increased before the slot is stored, so the mapping entry lands
        		// at the same position, tempCounter+1, as the item text written above.
        		tempCounter += 1;
        		attendanceListItemIndexes[tempCounter] = i; } }
		AlertDialog.Builder dateDialog = new AlertDialog.Builder(this);
		dateDialog.setTitle(getString(2131886384));
		dateDialog.setItems(attendanceListItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            		// Choosing "Empty" stores -1; otherwise the chosen slot index is stored, and
            		// in both cases it is committed at once.
            		if (attendanceListItemIndexes[item] == -1) {
            			defaultAttendanceView.setText(getString(2131886487));
            			defaultAttendanceIndex = -1; }
            		else {
            			defaultAttendanceView.setText(attendanceSymbolStrings[attendanceListItemIndexes[item]]);
            			defaultAttendanceIndex = attendanceListItemIndexes[item]; }
                	prefsEditor.putInt("defaultAttendanceIntValue",defaultAttendanceIndex);
                	prefsEditor.commit();  } });
		final Dialog alert = dateDialog.create();
    	alert.show(); }
	
	/**
	 * Edits one slot's symbol, label and class; nothing changes until the positive button is
	 * pressed.
	 */
	public void showEditDialog(int index)  {
		LinearLayout inputLayout = new LinearLayout(this);
		inputLayout.setOrientation(LinearLayout.VERTICAL);
		inputLayout.setPadding(spacing*2,spacing,spacing*2,spacing);	
		int temp = (int)(100*scale);
		LinearLayout symbolLayout = new LinearLayout(this);
		final EditText symbolInput = new EditText(this);
        // Upper-case letters are requested, and the filter below caps the symbol at three
        // characters.
        symbolInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        symbolInput.setText(symbols[index]);
        symbolInput.setHint(getString(2131887267)); 		
        symbolInput.setWidth(temp);
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(3);
        symbolInput.setFilters(FilterArray);
		symbolLayout.addView(symbolInput);		
		temp = (int)(250*scale);
		LinearLayout textLayout = new LinearLayout(this);
		final EditText textInput = new EditText(this);
        textInput.setInputType(
                InputType.TYPE_CLASS_TEXT| InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        textInput.setWidth(temp);
        textInput.setHint(getString(2131886422));
        textInput.setText(labels[index]);
		textLayout.addView(textInput);		
		LinearLayout absenceLayout = new LinearLayout(this);
		absenceLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView objectTextView = new TextView(this);
		objectTextView.setText(getString(2131886339));
		objectTextView.setPadding(spacing, spacing, spacing*2, spacing);
		objectTextView.setTextSize(18);
		objectTextView.setTextColor(ContextCompat.getColor(this, 2131099762));	
		final SwitchCompat absenceCheckBox = new SwitchCompat(this);
		final SwitchCompat objectCheckBox = new SwitchCompat(this);
		objectCheckBox.setChecked(countAsAbsence[index]);
		objectCheckBox.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (absenceCheckBox.isChecked()) absenceCheckBox.setChecked(false); } });
        absenceLayout.addView(objectCheckBox);
        absenceLayout.addView(objectTextView);
		absenceLayout = new LinearLayout(this);
		absenceLayout.setOrientation(LinearLayout.HORIZONTAL);
		objectTextView = new TextView(this);
		objectTextView.setText(getString(2131886340));
		objectTextView.setPadding(spacing, spacing, spacing*2, spacing);
		objectTextView.setTextSize(18);
		objectTextView.setTextColor(ContextCompat.getColor(this, 2131099762));
		absenceCheckBox.setChecked(countAsExempt[index]);
		absenceCheckBox.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (objectCheckBox.isChecked()) objectCheckBox.setChecked(false); } });
        absenceLayout.addView(absenceCheckBox);
        absenceLayout.addView(objectTextView);
		inputLayout.addView(symbolLayout);
		inputLayout.addView(textLayout);
		// With single selection and a required selection, exactly one button is always checked: id
		// 1 for neither, 2 for absence and 3 for exempt.
		final MaterialButtonToggleGroup toggleGroup =
				new MaterialButtonToggleGroup(this,null, 2130969322);
		toggleGroup.setGravity(Gravity.CENTER);
	    toggleGroup.setSingleSelection(true);
	    toggleGroup.setSelectionRequired(true);
		MaterialButton button1 = new MaterialButton(this,null, 2130969320);
		button1.setText(getString(2131886956));
		button1.setId(1);
		MaterialButton button2 = new MaterialButton(this,null, 2130969320);
		button2.setText(getString(2131886082));
		button2.setId(2);
		MaterialButton button3 = new MaterialButton(this,null, 2130969320);
		button3.setText(getString(2131886506));
		button3.setId(3);
		toggleGroup.addView(button1);
		toggleGroup.addView(button2);
		toggleGroup.addView(button3);
		// Preselects the button that matches the slot's current flags.
		if (countAsAbsence[index]) { toggleGroup.check(2); }
		else if (countAsExempt[index]) { toggleGroup.check(3); }
		else { toggleGroup.check(1); }
		inputLayout.addView(toggleGroup);
		AlertDialog.Builder textDisplayDialog = new AlertDialog.Builder(this);
		textDisplayDialog.setTitle(getString(2131886497));
		textDisplayDialog.setView(inputLayout);
		textDisplayDialog.setPositiveButton(getString(2131887042), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Commas become spaces because slots are stored comma-joined; a stray comma
                    // would shift every later slot on the next load.
                    symbols[index] = symbolInput.getText().toString().replace(","," ");
                    symbolViews[index].setText(symbols[index]);
                    labels[index] = textInput.getText().toString().replace(","," ");
                    textViews[index].setText(labels[index]);
                    // Both flags are cleared and then at most one is set from the checked id,
                    // which keeps absence and exempt exclusive.
                    countAsAbsence[index] = false;
                    countAsExempt[index] = false;
                    if (toggleGroup.getCheckedButtonId() == 2) {
                        countAsAbsence[index] = true;
                    } else if (toggleGroup.getCheckedButtonId() == 3) {
                        countAsExempt[index] = true; }
                    updateIconView(index);
                    saveAttendanceSettings();
                    // Hides the keyboard that was opened for the symbol field.
                    InputMethodManager imm = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(symbolInput.getWindowToken(), 0); } });
		textDisplayDialog.setNegativeButton(getString(2131886269), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(symbolInput.getWindowToken(), 0); } });
    final Dialog alertDialog = textDisplayDialog.create();		
		// Resize mode lets the dialog shrink above the keyboard so both fields stay visible.
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		alertDialog.show();
		// Focus is requested after show so the symbol field is active when the dialog appears.
		symbolInput.requestFocus(); }
	
	/**
	 * A plain non-cancelable message with a single dismiss button.
	 */
	public void showAlert(String title, String message) {		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title).setMessage(message).setCancelable(false).setNegativeButton(
				getString(2131886434), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {}
                });
		Dialog alertDialog = alert.create();
		alertDialog.show(); }
	
	/** Shows slot index's icon and tint: absence, exempt or neither. */
	public void updateIconView(int index) {
		if (countAsAbsence[index]) {
			iconViews[index].setImageResource(2131231033);
			// MULTIPLY combines the tint with the drawable's pixels, so each icon takes the colour
			// of its class.
			iconViews[index].setColorFilter(ContextCompat.getColor(this, 2131099682), PorterDuff.Mode.MULTIPLY); }
		else if (countAsExempt[index]) {
			iconViews[index].setImageResource(2131231043);
			iconViews[index].setColorFilter(ContextCompat.getColor(this, 2131099658), PorterDuff.Mode.MULTIPLY); }
		else {
			iconViews[index].setImageResource(2131231034);
			iconViews[index].setColorFilter(ContextCompat.getColor(this, 2131099674), PorterDuff.Mode.MULTIPLY); } }

	/**
	 * Repaints every swatch from colorIndices; used after load and after reset.
	 */
	public void updateColorViews() { for (int i = 0; i < slotCount; i++) {
    		colorViews[i].setBackgroundColor(colors[colorIndices[i]]); } }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// Opens the same "UserDB" store that every save method writes to.
		prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();
        TypedValue typedValue = new TypedValue();
        Theme theme = this.getTheme();
        // Resolves the theme's selectable background so that clickable rows show the standard
        // press feedback.
        theme.resolveAttribute (android.R.attr.selectableItemBackground, typedValue, true);
        int savedDefaultAttendanceIndex;
        Bundle extras = getIntent().getExtras();
        // The starting intent must carry "scale" and "deviceType"; spacing is 5 units of scale in
        // pixels.
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        spacing = (int)(5*scale);
        int tempTextSize = spacing;
        // Defaults to slot 0 when nothing is saved; -1 means no default.
        defaultAttendanceIndex = prefs.getInt("defaultAttendanceIntValue", 0);
        // Only the two tablet device types may rotate; every other type is held in portrait.
        if ((!deviceType.equals("ltablet")) && (!deviceType.equals("mtablet"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }
		// The fallbacks apply only when a key has never been saved.
		String defaultAttendance = prefs.getString("defaultAttendanceSymbols",getString(2131887468));
		String defaultText = prefs.getString("defaultAttendanceText",getString(2131887469));
		String defaultCountAsAbsence = prefs.getString("defaultCountAsAbsence",DEFAULT_COUNT_AS_ABSENCE);
		String defaultCountAsExempt = prefs.getString("defaultCountAsExempt",DEFAULT_COUNT_AS_EXEMPT);
		// This fallback carries the same trailing comma that saveColorIndices writes.
		String defaultAttendanceColorInt = prefs.getString("attendanceColorInt","8,0,3,1,5,13,16,17,17,17,17,17,");
		String[] tempAttendanceSettings = defaultAttendance.split(",");
		String[] tempAttendanceLabels = defaultText.split(",");
		String[] tempAttendanceAbsence = defaultCountAsAbsence.split(",");
		String[] tempAttendanceExempt= defaultCountAsExempt.split(",");
		String[] tempAttendanceColorInt = defaultAttendanceColorInt.split(",");
		for (int i = 0; i < slotCount; i++) {
			symbols[i] = tempAttendanceSettings[i+1];
			labels[i] = tempAttendanceLabels[i+1];
			if (tempAttendanceAbsence[i+1].equals("true")) countAsAbsence[i] = true;
        	else countAsAbsence[i] = false;
			// An exempt flag overrides absence, matching the rule used by reset and by the edit
			// dialog.
			if (tempAttendanceExempt[i+1].equals("true")) { countAsExempt[i] = true; countAsAbsence[i] = false; }
        	else countAsExempt[i] = false;
			// Colour values have no leading sentinel, so slot i is element i rather than i+1.
			colorIndices[i] = Integer.parseInt(tempAttendanceColorInt[i]); } 
		ScrollView scrollView= new ScrollView(this);
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(ContextCompat.getColor(this, 2131099742));
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout scrollLayout = new LinearLayout(this);
		scrollLayout.setOrientation(LinearLayout.VERTICAL);
		Toolbar toolBar= new Toolbar(this);
		setSupportActionBar(toolBar);
        toolBar.setBackgroundColor(ContextCompat.getColor(this, 2131099742));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(2131886357));
        mainLayout.addView(toolBar);
		int nightModeFlags = getResources().getConfiguration().uiMode &
				Configuration.UI_MODE_NIGHT_MASK;
		// In day mode, the light-status-bar flag switches to dark status icons so they stay
		// visible on the bar colour.
		if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO) {
			int flags = getWindow().getDecorView().getSystemUiVisibility();
			flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			getWindow().getDecorView().setSystemUiVisibility(flags); }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, 2131099742));
        LinearLayout printLayout = new LinearLayout(this);
        printLayout.setBackgroundResource(2131230847);	
		LinearLayout defaultAttendanceLayout = new LinearLayout(this);
		defaultAttendanceLayout.setElevation(10);
		defaultAttendanceLayout.setLayoutParams
                (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
		defaultAttendanceLayout.setOrientation(LinearLayout.VERTICAL);
        defaultAttendanceLayout.setGravity(Gravity.CENTER_VERTICAL);
        defaultAttendanceLayout.setClickable(true);
        defaultAttendanceLayout.setBackgroundResource(typedValue.resourceId);
		// The whole default-attendance block is tappable and opens the slot picker.
		defaultAttendanceLayout.setOnClickListener(new  View.OnClickListener() {
			public void onClick(View v)	{ showDefaultAttendancePicker(); } });
		TextView objectTextView = new TextView(this);
		objectTextView.setText(getString(2131886383));
		objectTextView.setTextSize(18);
		objectTextView.setTextColor(ContextCompat.getColor(this, 2131099762));
        objectTextView.setPadding(tempTextSize*3, tempTextSize*2, tempTextSize, 0);
        objectTextView.setGravity(Gravity.CENTER);
		defaultAttendanceView = new TextView(this);
		defaultAttendanceView.setGravity(Gravity.CENTER);
		savedDefaultAttendanceIndex = defaultAttendanceIndex;
		// -1 shows the "none" text; otherwise the saved slot's symbol is shown.
		if (savedDefaultAttendanceIndex == -1) defaultAttendanceView.setText(getString(2131886487));
		else defaultAttendanceView.setText(symbols[savedDefaultAttendanceIndex]);
        defaultAttendanceView.setPadding(tempTextSize*3, 0, tempTextSize, tempTextSize*2);
        defaultAttendanceView.setTextColor(ContextCompat.getColor(this, 2131099761));
		defaultAttendanceView.setTextSize(17);
		defaultAttendanceLayout.addView(objectTextView);
		defaultAttendanceLayout.addView(defaultAttendanceView);
		printLayout.addView(defaultAttendanceLayout);
        mainLayout.addView(printLayout);
		LinearLayout[] outerLayout = new LinearLayout[slotCount];
		LinearLayout[] subLayout = new LinearLayout[slotCount];
		Point tempSize = new Point();
		// The size is in pixels, so it is divided by scale below to get width units.
		getWindowManager().getDefaultDisplay().getSize(tempSize);
        screenWidth = tempSize.x;
        screenHeight = tempSize.y;
        // tempTextSize is reused here to hold the width in scale units, and it is set back to
        // spacing after the width math.
        tempTextSize = (int)(tempSize.x/scale);
        screenWidthDp = tempTextSize;
        if (tempTextSize < 450) textSize = 16;
        else textSize = 17;
        int tempColorsSize = (int) (20*scale + 0.5f);
        int tempBlankSize = (int) (10*scale + 0.5f);
        int tempPrintSize = (int) (50*scale);
        int tempPadding = (int) (5*scale);
        int tempTextInputWidth;
        int tempSymbolWidth = (int) (60*scale + 0.5f);
		// Under 450 the label takes the full width minus the fixed parts. For example, with scale
		// 2 and 800 px: 800 - (120 + 40 + 100 + 2·20 + 4·10) = 460 px. From 450 up to 900 it uses
		// 70% of the width, and above that 50%.
		if (tempTextSize < 450) {
            tempTextInputWidth = screenWidth-tempSymbolWidth-tempColorsSize-tempPrintSize
                    -tempBlankSize*2-tempPadding*4; }
		else if (tempTextSize < 900){
			tempTextInputWidth = (int)(screenWidth*.7-tempSymbolWidth-tempColorsSize-tempPrintSize
                            -tempBlankSize*2-tempPadding*4); }
		else { tempTextInputWidth = (int)(screenWidth*.5-tempSymbolWidth-tempColorsSize-tempPrintSize
                                -tempBlankSize*2-tempPadding*4); } // larger tablet size layout
		int outerLayoutHeight = (int)(50*scale);
		tempTextSize = spacing;
		for (int i = 0; i < slotCount; i++) {
			outerLayout[i] = new LinearLayout(this);
			outerLayout[i].setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, outerLayoutHeight));			
			outerLayout[i].setGravity(Gravity.CENTER);
            // All rows share one listener, which reads the row's slot from the tag set below.
            outerLayout[i].setOnClickListener(rowClickListener);
            outerLayout[i].setClickable(true);
            outerLayout[i].setBackgroundResource(typedValue.resourceId);
            outerLayout[i].setTag(i+100);
			subLayout[i] = new LinearLayout(this);
			subLayout[i].setOrientation(LinearLayout.HORIZONTAL);
			subLayout[i].setGravity(Gravity.CENTER);
			subLayout[i].setPadding(tempTextSize*2,0,tempTextSize*2,0);
			subLayout[i].setBackgroundResource(2131230847);
			symbolViews[i] = new TextView(this);
			symbolViews[i].setText(symbols[i]);
			symbolViews[i].setTextSize(textSize);
			symbolViews[i].setWidth(tempSymbolWidth);
			symbolViews[i].setPadding(tempPadding*2, tempPadding*2, tempPadding,tempPadding*2);
			textViews[i] = new TextView(this);
			textViews[i].setText(labels[i]);
			textViews[i].setTextSize(textSize);
			textViews[i].setTextColor(ContextCompat.getColor(this, 2131099762));
			textViews[i].setWidth(tempTextInputWidth);				 
			textViews[i].setPadding(tempPadding*2, tempPadding*2, tempPadding,tempPadding*2);
			colorViews[i] = new TextView(this);
			colorViews[i].setText("   ");
			colorViews[i].setTextSize(textSize);
			colorViews[i].setWidth(tempColorsSize);
			final int tempRec = i;
			// The slot is copied into a final local so that each swatch listener opens the picker
			// for its own row.
			colorViews[i].setOnClickListener(new  View.OnClickListener() {
				public void onClick(View v)	{ showColorPicker(tempRec); } });			
			iconViews[i] = new ImageView(this);
			// A placeholder image that updateIconView replaces at once according to the slot's
			// flags.
			iconViews[i].setImageResource(2131231089);
			iconViews[i].setPadding(tempTextSize*3, tempTextSize, tempTextSize*2,tempTextSize);
			updateIconView(i);
			blankViewsLeft[i] = new TextView(this);
			blankViewsLeft[i].setText("");
			blankViewsLeft[i].setTextSize(textSize);
            blankViewsLeft[i].setWidth(tempBlankSize);
			blankViewsRight[i] = new TextView(this);
			blankViewsRight[i].setText("");
			blankViewsRight[i].setTextSize(textSize);
			blankViewsRight[i].setWidth(tempBlankSize);
			subLayout[i].addView(colorViews[i]);	
			subLayout[i].addView(blankViewsLeft[i]);
			subLayout[i].addView(symbolViews[i]);
			subLayout[i].addView(blankViewsRight[i]);	
			subLayout[i].addView(textViews[i]);	
			subLayout[i].addView(iconViews[i]);	
			outerLayout[i].addView(subLayout[i]); }
        // Below 900 width units the rows stack in one column; otherwise slots 0 to 5 go on the
        // left and 6 to 11 on the right, and each column is a third of the screen wide.
        if (screenWidthDp < 900) { for (int i = 0; i < 12; i++) { scrollLayout.addView(outerLayout[i]); } }
        else { // display settings in two columns
            LinearLayout finalLayout = new LinearLayout(this);
            finalLayout.setOrientation(LinearLayout.HORIZONTAL);
            finalLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout leftLayout = new LinearLayout(this);
            leftLayout.setOrientation(LinearLayout.VERTICAL);
            leftLayout.setPadding(spacing,spacing*2,spacing*3,spacing);
            leftLayout.setLayoutParams(new LayoutParams((int)(screenWidth/3), LayoutParams.MATCH_PARENT));
            LinearLayout rightLayout = new LinearLayout(this);
            rightLayout.setOrientation(LinearLayout.VERTICAL);
            rightLayout.setPadding(spacing*3,spacing*2,spacing,spacing);
            rightLayout.setLayoutParams
                    (new LayoutParams((int)(screenWidth/3), LayoutParams.MATCH_PARENT));
            for (int i = 0; i < 6; i++) {
                leftLayout.addView(outerLayout[i]);
                final int loopVar = i+6;
                rightLayout.addView(outerLayout[loopVar]); }
            finalLayout.addView(leftLayout);
            finalLayout.addView(rightLayout);
            scrollLayout.addView(finalLayout); }
        // Runs after every colorViews entry exists, because it paints all twelve.
        updateColorViews();	
		scrollView.addView(scrollLayout);
		mainLayout.addView(scrollView);
		setContentView(mainLayout); }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)   {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(2131623955, menu);
        return true; }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Reset asks for confirmation, help shows a message, and the home arrow closes the screen;
        // every case still falls through to the superclass.
        switch (menuItem.getItemId()) {
        case R.id.action_reset:
            showResetDialog();
            break;
        case R.id.action_help:
			showAlert("",getString(2131886347));
            break;
        case android.R.id.home:
        	this.finish();
            break; }
        return super.onOptionsItemSelected(menuItem); }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Tints both menu icons to the same colour as the row labels.
        menu.findItem(R.id.action_reset).getIcon().setColorFilter
                (ContextCompat.getColor(this, 2131099762), PorterDuff.Mode.MULTIPLY);
        menu.findItem(R.id.action_help).getIcon().setColorFilter
                (ContextCompat.getColor(this, 2131099762), PorterDuff.Mode.MULTIPLY);
        return super.onPrepareOptionsMenu(menu); } }
