/*
 * Lets the user edit the grade categories and their percentage weights for one class in a chosen
 * year and marking period, keeping everything in the "UserDB" shared preferences. onCreate builds
 * the whole view tree once, including 50 reusable category rows. onStart then calls loadCategories
 * to parse the stored list for the key in periodKey, and updateViewVisibility to show either those
 * rows or, when standards-based grading is on, only the grade scale panel. The add button, the
 * edit and delete popup, and copying from another class through the year, term and class pickers
 * all write the comma-joined string under "w" plus periodKey; switching class only reloads.
 * categoryNames, categoryWeights, categoryCount, periodKey and the two switch flags are shared
 * state that each handler changes before calling refreshCategoryRows.
 */
package com.apps.ips.teacheraidepro3;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CategoriesAndWeightingNew extends AppCompatActivity {

	/**
	 * Both the reader and its single editor work on the "UserDB" store. Each write in this class
	 * is followed by commit, which writes synchronously before the next read.
	 */
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;

	public int prefsMode = Activity.MODE_PRIVATE;

	/**
	 * Pixels per dp, passed in by the launching intent and multiplied with dp sizes throughout;
	 * for example, 50 dp at scale 3 is 150 px.
	 */
	public float scale;
	public LinearLayout settingsLayout;
	public LinearLayout headerRow;
	public LinearLayout rowsContainer;
	public LinearLayout helpOverlay;
	public boolean helpVisible;
	public LinearLayout fabContainer;
	public TextView categoryHeader;
	public TextView weightHeader;
	public SwitchCompat categoryCheckBox;
	public SwitchCompat weightingCheckBox;
	public LinearLayout contentLayout;
	public int baseTextSize;
	/**
	 * Row widgets are indexed by category position. All 50 are pre-built in onCreate, and the add
	 * button stops at 49 categories, so the indexes used stay inside these arrays.
	 */
	public TextView categoryNameViews[] = new TextView[50];
	public TextView weightViews[] = new TextView[50];
	public ImageView removeIcons[] = new ImageView[50];

	/**
	 * Holds up to 20 class names; only the first visibleClasses slots are filled.
	 */
	public int classCapacity = 20;
	public String[] classNames = new String[classCapacity];


	/**
	 * Per-class flags loaded from preferences keyed by periodKey. Weighting is turned off whenever
	 * categories are turned off.
	 */
	public boolean weightingEnabled;
	public boolean categoryEnabled;
	public boolean vibrateOnTouch;

	public int paddingUnit;

	/**
	 * Each outer row holds one inner horizontal row of name, weight and delete icon. Only the
	 * first categoryCount outer rows are attached to rowsContainer at a time.
	 */
	public LinearLayout[] categoryRows = new LinearLayout[50];
    public LinearLayout[] categoryRowContents = new LinearLayout[50];

	/**
	 * Number of live entries at the front of categoryNames and categoryWeights; slots at or past
	 * it are stale or a pending new category. Weights are kept as strings, empty for a category
	 * that is just being added.
	 */
	public int categoryCount;
	public String[] categoryNames = new String[50];
	public String[] categoryWeights = new String[50];

	public int currentYear;
	public int currentMarkingPeriod;
	public int currentPeriod;
	/**
	 * Packs year, marking period and class into one number, for example year 2, period 3, class 4
	 * gives 20304. It suffixes every per-class preference key, so it must be rebuilt whenever
	 * currentPeriod changes.
	 */
	public int periodKey;

	/**
	 * Either the user's stored choice or the locale's separator; it is used only when displaying
	 * weights.
	 */
	public String decimalSeparator;

	public LinearLayout standardPanel;
	public TextView headingText;
	public TextView gradeScaleLink;
	public boolean standardEnabled;

	public TextView classNameView;

	/**
	 * How many classes the class menu and the copy picker list, read from preferences with a
	 * default of 1.
	 */
	public int visibleClasses;

	/**
	 * Resolved theme attribute for the standard touch-feedback background, reused on the clickable
	 * views.
	 */
	public TypedValue selectableItemValue;

	/**
	 * Names shown in the year, term and class pickers. periodNames is refilled for whichever year
	 * and term the user picks, so it is kept apart from classNames.
	 */
	public String[] yearNames = new String[3];
	public String[] termNames = new String[6];
	public String[] periodNames = new String[20];

	public int screenWidth;
	public int screenHeight;
	public int screenWidthDp;

	public String deviceType;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		selectableItemValue = new TypedValue();
		getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableItemValue, true);

		prefs = getSharedPreferences("UserDB", prefsMode);
		prefsEditor = prefs.edit();

        Bundle extras = getIntent().getExtras();
		// The launching intent must supply these extras as well as scale and deviceType. They fix
		// the year and marking period for the whole life of the activity, while currentPeriod can
		// change later.
		currentYear = extras.getInt("currentYear");
		currentMarkingPeriod = extras.getInt("currentMP");
		currentPeriod = extras.getInt("currentPeriod");

		baseTextSize = 14;
		scale = extras.getFloat("scale");
		deviceType = extras.getString("deviceType");

		visibleClasses = prefs.getInt("visibleClasses", 1);

		periodKey = currentYear * 10000 + currentMarkingPeriod * 100 + currentPeriod;
		// Prefixing an empty string turns the separator char into a one-character string.
		String localeDecimal = "" + DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator();
		decimalSeparator = prefs.getString("dseparator", localeDecimal);

		vibrateOnTouch = prefs.getBoolean("vibrateTouch", false);

		// 5 dp in pixels, the base unit for most of the padding below.
		paddingUnit = (int) (5 * scale);

        // Only the two larger tablet types may rotate; every other device type is held in
        // portrait. deviceType must not be null here.
        if (!(deviceType.equals("ltablet") || deviceType.equals("mtablet"))) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		}

		Point size = new Point();
		Display display = getWindowManager().getDefaultDisplay();
		// Uses the deprecated Display size call, which the annotation on onCreate silences; this
		// pixel size drives every width choice below.
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;

		// Width in dp, for example 1080 px at scale 3 gives 360. It is compared with 450, 600 and
		// 720 below to pick layouts.
		screenWidthDp = (int) (screenWidth / scale);

		rowsContainer = new LinearLayout(this);
		rowsContainer.setOrientation(LinearLayout.VERTICAL);

		rowsContainer.setGravity(Gravity.CENTER);

		// On wide screens the rows are inset by a fifth of the width on each side, which leaves
		// the middle 60 percent.
		if (screenWidthDp > 720) {
			rowsContainer.setPadding(screenWidth / 5, 0, screenWidth / 5, 0);
		}


		// View tree: frameLayout holds mm (the toolbar over m) with the button container on top. m
		// holds contentLayout, whose last child is this scroll view holding the category rows.
		ScrollView sc = new ScrollView(this);

		LinearLayout m = new LinearLayout(this);
		m.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		m.setLayoutParams(mParams);

		LinearLayout mm = new LinearLayout(this);
		mm.setOrientation(LinearLayout.VERTICAL);
		mm.setBackgroundColor(ContextCompat.getColor(this, R.color.MainBackground));

		Toolbar toolbar = new Toolbar(this);

		setSupportActionBar(toolbar);
		toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.MainBackground));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		mm.addView(toolbar);
		mm.addView(m);

		if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
			// Apply light status bar
			View decorView = getWindow().getDecorView();
			int newUiOptions = decorView.getSystemUiVisibility() |  View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			decorView.setSystemUiVisibility(newUiOptions);
		}
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.MainBackground));

		contentLayout = new LinearLayout(this);

		contentLayout.setGravity(Gravity.TOP |Gravity.CENTER_HORIZONTAL);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setElevation(8);

        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(contentLayoutParams);

		m.addView(contentLayout);


		// Class names are stored per year and marking period only, for example year 2, period 3
		// gives key 203. The value is a comma list whose first element is a placeholder, so names
		// start at index 1, and an escaped comma is stored as "*!".
		int code = currentYear*100 + currentMarkingPeriod;
		String classNamesString = prefs.getString("cn" + code, " ,,,,,,,,,,,,,,,,,,,,, ");
		String classNameArray[] = classNamesString.split(",");

		// When a slot is empty, or the stored list is shorter than visibleClasses, the name falls
		// back to the period string resource plus the 1-based number; for example, slot 0 gets 1.
		for(int z = 0; z < visibleClasses; z++) {
			if (classNameArray.length > z+1) {
				if (classNameArray[z+1].equals("")) {
					classNames[z] = getString(R.string.period) + " " + (z+1);
				} else {
					classNames[z] = classNameArray[z+1].replace("*!", ",");
				}
			} else {
				classNames[z] = getString(R.string.period) + " " + (z+1);
			}

		}

		LinearLayout classNameLayout = new LinearLayout(this);
		classNameLayout.setOrientation(LinearLayout.HORIZONTAL);
		classNameLayout.setGravity(Gravity.CENTER);

		classNameView = new TextView(this);
		classNameView.setTextColor(ContextCompat.getColor(this, R.color.MainTextDark));
		classNameView.setTextSize(18);
		classNameView.setPadding(paddingUnit *3, paddingUnit *2, paddingUnit, paddingUnit *2);
		classNameView.setGravity(Gravity.CENTER);


		if (screenWidthDp < 600) {
			classNameView.setWidth((int) (screenWidth * 0.8));
		} else {
			classNameView.setWidth((int) (500 * scale));
		}
		// currentPeriod indexes classNames directly, so it must be one of the filled slots below
		// visibleClasses.
		classNameView.setText(classNames[currentPeriod]);
		classNameView.setClickable(true);
		classNameView.setBackgroundResource(selectableItemValue.resourceId);

		classNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This will display a list of class names in a popup menu, from which the user can select the desired class.
				showClassList(classNameView);
			}
		});
		classNameLayout.addView(classNameView);
		contentLayout.addView(classNameLayout);

		// This panel is shown instead of the category editor when standards-based assessment is on
		// for this class. Its link opens the grade scale screen for the same year, term and class.
		standardPanel = new LinearLayout(this);
		standardPanel.setOrientation(LinearLayout.VERTICAL);

		headingText = new TextView(this);
		headingText.setText(getString(R.string.standard_based_assessment_heading_text));
		headingText.setTextColor(ContextCompat.getColor(this, R.color.LightTextColor));
		headingText.setPadding(3*paddingUnit, 4*paddingUnit, 3*paddingUnit, paddingUnit);
		headingText.setGravity(Gravity.CENTER);
		headingText.setTextSize(18);


		gradeScaleLink = new TextView(this);
		gradeScaleLink.setTextSize(20);
		gradeScaleLink.setGravity(Gravity.CENTER);
		gradeScaleLink.setTextColor(ContextCompat.getColor(this, R.color.MainTextDark));
		gradeScaleLink.setText(getString(R.string.grade_scale));
		gradeScaleLink.setPadding(0, 3*paddingUnit, 0, paddingUnit);

		gradeScaleLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Create a new intent to open the {@link GradeScale}

				Intent intent = new Intent(CategoriesAndWeightingNew.this, GradeScale.class);
				intent.putExtra("scale", scale);
				intent.putExtra("deviceType", deviceType);
				intent.putExtra("currentYearInt", currentYear);
				intent.putExtra("currentTermInt", currentMarkingPeriod);
				intent.putExtra("currentClassInt", currentPeriod);

				CategoriesAndWeightingNew.this.startActivity(intent);

			}
		});

		standardPanel.addView(headingText);
		standardPanel.addView(gradeScaleLink);


		contentLayout.addView(standardPanel);

		settingsLayout = new LinearLayout(this);
		settingsLayout.setOrientation(LinearLayout.VERTICAL);
		settingsLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams settingsLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				(int) (120 * scale));

		settingsLayout.setLayoutParams(settingsLayoutParams);

		headerRow = new LinearLayout(this);
		headerRow.setOrientation(LinearLayout.HORIZONTAL);
		headerRow.setGravity(Gravity.CENTER);
		// 35 dp, rounded to the nearest pixel by adding 0.5 before the cast.
		final int CHECKBOX_MIN_HEIGHT = (int) ((35 * scale) + 0.5f);
		categoryCheckBox = new SwitchCompat(this);
		categoryCheckBox.setMinHeight(CHECKBOX_MIN_HEIGHT);
		// categoryEnabled is still false at this point; loadCategories sets the real state in
		// onStart.
		categoryCheckBox.setChecked(categoryEnabled);
		categoryCheckBox.setText(" " + getString(R.string.enable_categories) + "   ");
		categoryCheckBox.setTextSize(baseTextSize + 2);
		// Turning categories off also turns weighting off. weightingEnabled and the weighting
		// switch are cleared before categoryEnabled, so the weighting listener fired by setChecked
		// (if that switch was on) still sees categories enabled. It then refreshes the rows
		// without the weight column.
		categoryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					categoryEnabled = true;
				} else {
					weightingEnabled = false;
					weightingCheckBox.setChecked(false);
					categoryEnabled = false;
				}
				// Saved per class, for example under "categoryEnabled20304".
				prefsEditor.putBoolean("categoryEnabled" + periodKey, categoryEnabled);
				prefsEditor.commit();
			}
		});

		weightingCheckBox = new SwitchCompat(this);
		weightingCheckBox.setMinHeight(CHECKBOX_MIN_HEIGHT);
		weightingCheckBox.setChecked(weightingEnabled);
		weightingCheckBox.setText(" " + getString(R.string.weight_percent) + "   ");
		weightingCheckBox.setTextSize(baseTextSize + 2);
		weightingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Weighting needs categories. If categories are off, the switch is flipped back
				// without changing weightingEnabled, and the current value is saved either way.
				if (!categoryEnabled) {
					weightingCheckBox.setChecked(false);
				} else {
					if (isChecked) {
						weightingEnabled = true;
					} else {
						weightingEnabled = false;
					}
					// Rows are rebuilt so the weight column appears or hides at once.
					refreshCategoryRows();
				}
				prefsEditor.putBoolean("weightingEnabled" + periodKey, weightingEnabled);
				prefsEditor.commit();
			}
		});


		settingsLayout.addView(categoryCheckBox);
		settingsLayout.addView(weightingCheckBox);

		// Column widths depend on screen width in dp. Example: 1080 px at scale 3 is 360 dp, so
		// the weight column is 150 px, delete is 150 px, and the name column gets 972 - 150 - 150
		// = 672 px, the rest of 90 percent of the screen. Wider screens give the name column 40
		// percent or about 27 percent of the width.
		int deleteWidth = (int) (50 * scale);

		int weightColumnWidth;
		int categoryColumnWidth;

		if (screenWidthDp < 450) {

			weightColumnWidth = (int) (50 * scale);

			categoryColumnWidth = (int) ((screenWidth * 0.9) - weightColumnWidth - deleteWidth);

		} else if (screenWidthDp < 720){

			weightColumnWidth = (int) (70 * scale);
			categoryColumnWidth = (int) ((screenWidth * 0.8) / 2);

		} else {

			weightColumnWidth = (int) (100 * scale);

			categoryColumnWidth = (int) ((screenWidth * 0.8) / 3);
		}

		// Year names are loaded once here; the year picker reuses them.
		loadYearNames();

		final int EXTRA_SMALL_PADDING = (int) (4 * scale);

		categoryHeader = new TextView(this);
		categoryHeader.setText(getString(R.string.category));
		categoryHeader.setTextSize(baseTextSize + 4);

		categoryHeader.setTextColor(ContextCompat.getColor(this, R.color.LightTextColor));

		categoryHeader.setWidth(categoryColumnWidth);
		categoryHeader.setGravity(Gravity.CENTER);
		categoryHeader.setTypeface(null, Typeface.BOLD);

		weightHeader = new TextView(this);
		weightHeader.setText(getString(R.string.weight_percent));
		weightHeader.setTextSize(baseTextSize + 4);
		weightHeader.setTextColor(ContextCompat.getColor(this, R.color.LightTextColor));
		weightHeader.setGravity(Gravity.CENTER);
		weightHeader.setTypeface(null, Typeface.BOLD);


		headerRow.setPadding(0, EXTRA_SMALL_PADDING * 4, 0, EXTRA_SMALL_PADDING);

		headerRow.addView(categoryHeader);
		headerRow.addView(weightHeader);

		// create and set up all the category rows, each with a category name,  weight, and delete icon
		for (int x = 0; x < 50; x++) {
			// All 50 rows are built up front and only attached later by refreshCategoryRows. They
			// are reused across class switches, so their texts are overwritten on each refresh.
			categoryRows[x] = new LinearLayout(this);
			categoryRows[x].setGravity(Gravity.CENTER);

            categoryRows[x].setBackgroundResource(R.drawable.category_row_xml_ripple);

            categoryRowContents[x] = new LinearLayout(this);
            categoryRowContents[x].setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams categoryRowContentsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            categoryRowContents[x].setLayoutParams(categoryRowContentsParams);

            categoryRowContents[x].setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
            categoryRowContents[x].setGravity(Gravity.CENTER);
            categoryRowContents[x].setClickable(true);


			categoryNameViews[x] = new TextView(this);
			categoryNameViews[x].setWidth(categoryColumnWidth);
			categoryNameViews[x].setSingleLine(true);
			categoryNameViews[x].setTextSize(baseTextSize + 4);
			categoryNameViews[x].setPadding(paddingUnit, paddingUnit, paddingUnit *2, paddingUnit);

            categoryNameViews[x].setTextColor(ContextCompat.getColor(this, R.color.DarkTextColor));

			categoryNameViews[x].setGravity(Gravity.CENTER);
			weightViews[x] = new TextView(this);
			weightViews[x].setWidth(weightColumnWidth);
			weightViews[x].setSingleLine(true);
			weightViews[x].setGravity(Gravity.CENTER);
			weightViews[x].setTextColor(ContextCompat.getColor(this, R.color.DarkTextColor));
			weightViews[x].setPadding(paddingUnit *2, paddingUnit, paddingUnit, paddingUnit);
			weightViews[x].setTextSize(baseTextSize + 4);

			removeIcons[x] = new ImageView(this);
            removeIcons[x].setImageResource(R.drawable.ic_delete_black_24px);
			removeIcons[x].setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

			removeIcons[x].setBackgroundResource(selectableItemValue.resourceId);

			removeIcons[x].setColorFilter(ContextCompat.getColor(this, R.color.MainTextDark), PorterDuff.Mode.MULTIPLY);


			// Copied into a final local so each listener keeps its own row index.
			final int rowIndex = x;
			removeIcons[x].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCategoryMenu(removeIcons[rowIndex], rowIndex);
				}
			});

            categoryRowContents[x].addView(categoryNameViews[x]);
            categoryRowContents[x].addView(weightViews[x]);
            categoryRowContents[x].addView(removeIcons[x]);
            categoryRows[x].addView(categoryRowContents[x]);

		}

		contentLayout.addView(settingsLayout);
		contentLayout.addView(headerRow);

        fabContainer = new LinearLayout(this);
        fabContainer.setOrientation(LinearLayout.HORIZONTAL);

        int fabLayoutGravity = Gravity.BOTTOM | Gravity.END;
        fabContainer.setGravity(fabLayoutGravity);
        fabContainer.setClipChildren(false);
        fabContainer.setClipToPadding(false);

        if (screenWidthDp > 720) {
            fabContainer.setPadding(paddingUnit, paddingUnit, paddingUnit * 5, paddingUnit * 6);
        } else {
            fabContainer.setPadding(paddingUnit, paddingUnit, paddingUnit * 3, paddingUnit * 3);
        }

        FloatingActionButton floatingButton = new FloatingActionButton(this);
        Drawable addIcon = getDrawable(R.drawable.ic_add_white_24px);
        floatingButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.AccentColor)));
        addIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        floatingButton.setImageDrawable(addIcon);


        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An add starts at index categoryCount with a blank name and weight. The check
                // allows categoryCount up to 48, so there are at most 49 categories, within the 50
                // pre-built rows. The count itself only grows once the dialog's OK stores a
                // non-blank name.
                if (categoryCount <= 48) {
                    categoryNames[categoryCount] = "";
                    categoryWeights[categoryCount] = "";
                    showEditCategoryDialog(categoryCount);
                } else {
                    showMessage(getString(R.string.warning), getString(R.string.cannot_add_more_categories_warning));
                }

            }
        });

        fabContainer.addView(floatingButton);

        // The FrameLayout stacks the button container over the main column, so the button floats
        // at the bottom end.
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(mm);
        frameLayout.addView(fabContainer);

		sc.addView(rowsContainer);
		// The scroll view is the last child of contentLayout, so the switches and the header stay
		// fixed above the scrolling rows.
		contentLayout.addView(sc);
		setContentView(frameLayout);


	}

	/**
	 * Inflate the menu; this adds items to the action bar if it is present
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu options from the XML file
		getMenuInflater().inflate(R.menu.monthly_view, menu);

		return true;

	}


	@Override
	public void onRestoreInstanceState(Bundle icicle) {
		// Runs after onStart, so the categories loaded there for the intent's class are reloaded
		// for the class saved before recreation. periodKey is rebuilt first because every load
		// reads by it.
		super.onRestoreInstanceState(icicle);
		if (icicle != null) {
			currentPeriod = icicle.getInt("currentPeriod");
			periodKey = currentYear * 10000 + currentMarkingPeriod * 100 + currentPeriod;
			classNameView.setText(classNames[currentPeriod]);
			loadCategories();
			updateViewVisibility();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Only the selected class is saved across recreation; the year and marking period come
		// back from the intent extras.
		savedInstanceState.putInt("currentPeriod", currentPeriod);
	}


	/**
	 * Adds a fresh translucent overlay on top of the window on each call, and a tap anywhere on it
	 * hides it again. In portrait on larger devices, and always in landscape, the text starts a
	 * fifth of the screen width in.
	 */
	public void showHelpOverlay() {

		helpVisible = true;

		LinearLayout.LayoutParams fillParentParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		helpOverlay = new LinearLayout(this);

		helpOverlay.setOrientation(LinearLayout.VERTICAL);

		helpOverlay.setBackgroundColor(ContextCompat.getColor(this, R.color.OverlayTransparentColor));

		helpOverlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				helpOverlay.setVisibility(View.GONE);
				helpVisible = false;
			}
		});

		TextView t;

		// 10 dp in pixels.
		final int BASIC_PADDING = (int) (10 * scale);

		t = new TextView(this);
		t.setText(getString(R.string.categories_and_weighting_instructions));
		t.setTextColor(Color.WHITE);

		if (screenWidth < screenHeight) {
			if (deviceType.equals("phone") || deviceType.equals("stablet")) {
				t.setTextSize(15);
				t.setPadding(BASIC_PADDING * 2, BASIC_PADDING * 10, BASIC_PADDING * 2, BASIC_PADDING);
			} else {
				t.setTextSize(16);
				t.setPadding((int) (screenWidth * 0.2), BASIC_PADDING * 10, BASIC_PADDING, BASIC_PADDING);
			}

		} else {
			if (deviceType.equals("phone") || deviceType.equals("stablet")) {
				t.setTextSize(14);
			} else {
				t.setTextSize(16);
			}
			t.setPadding(BASIC_PADDING + (int) (screenWidth * 0.2), BASIC_PADDING * 10, BASIC_PADDING, BASIC_PADDING);
		}

		// Create a clickable TextView to link to the YouTube video, and allow users to click the link to go there

		TextView youTube = new TextView(this);

		youTube.setText(getString(R.string.link_to_categories_and_weighting_video));
		youTube.setPadding(paddingUnit *6, paddingUnit *2, paddingUnit *3, paddingUnit *2);
		youTube.setTextSize(22);
		youTube.setTextColor(Color.WHITE);
		// Opens the video address through an ACTION_VIEW intent, letting the system pick a
		// handler.
		youTube.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=_K1BCfBQZT4"));
				startActivity(i);
			}
		});


		helpOverlay.addView(t);
		helpOverlay.addView(youTube);

		// addContentView keeps the existing layout and lays the overlay across it at full size.
		addContentView(helpOverlay, fillParentParams);

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.menu_item_open_help:
				showHelpOverlay();
				break;
			case R.id.menu_item_select_year:
				showYearPicker();
				break;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem helpIcon = menu.findItem(R.id.menu_item_open_help);
        MenuItem yearIcon = menu.findItem(R.id.menu_item_select_year);

        // Both icons are tinted with the light text color by multiplying.
        helpIcon.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.LightTextColor), PorterDuff.Mode.MULTIPLY);
        yearIcon.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.LightTextColor), PorterDuff.Mode.MULTIPLY);

        return super.onPrepareOptionsMenu(menu);

	}


	@Override
	public void onStart() {
		// Loading in onStart means returning from another activity, such as the grade scale
		// screen, reads the stored state again.
		super.onStart();

		// load all the categories and weights for this class and markingPeriod from the users database
		loadCategories();

		// show or hide different ViewsGroups depending on whether Standard Based Assessment is enabled or not
		updateViewVisibility();

	}

	/**
	 * Reads the three per-class flags and the category list for periodKey. Setting the switches
	 * fires their listeners only on a change, and those listeners commit the flags again. A list
	 * such as " ,Tests,40,Quiz,60, " splits into 6 parts; the placeholders at both ends are
	 * skipped, and (6 - 2) / 2 = 2 pairs are read from index 1. The default " , " gives 2 parts
	 * and no categories. Pairs with an empty name are skipped, so categoryCount can end below the
	 * pair count.
	 */
	public void loadCategories() {

		standardEnabled = prefs.getBoolean("standardEnabled" + periodKey, false);

		// The add button is only offered outside standards-based mode.
		if (!standardEnabled) {
			fabContainer.setVisibility(View.VISIBLE);
		} else {
			fabContainer.setVisibility(View.GONE);
		}

		weightingEnabled = prefs.getBoolean("weightingEnabled" + periodKey, false);
		categoryEnabled = prefs.getBoolean("categoryEnabled" + periodKey, false);

		categoryCheckBox.setChecked(categoryEnabled);
		weightingCheckBox.setChecked(weightingEnabled);

		// split string into array
		String cats = prefs.getString("w" + periodKey, " , ");

		String categoriesAndWeights[] = cats.split(",");

		int numberOfCategories = (categoriesAndWeights.length - 2) / 2;

		categoryCount = 0;
		for (int x = 0; x < numberOfCategories; x++) {
			if (!categoriesAndWeights[(x * 2) + 1].equals("")) {

				categoryNames[categoryCount] = categoriesAndWeights[(x * 2) + 1];
				categoryWeights[categoryCount] = categoriesAndWeights[(x * 2) + 2];
				categoryCount++;
			}
		}
	}

	/**
	 * Uses the same layout as the other name lists: element 0 is a placeholder, the names sit at 1
	 * to 3, and "*!" is turned back into a comma. The default gives the year string resource
	 * followed by 1, 2 and 3.
	 */
	public void loadYearNames() {
		String s = prefs.getString("yearNames", " ," + getString(R.string.year) + " 1," + getString(R.string.year) + " 2," + getString(R.string.year) + " 3, ");
		String yearNameArray[] = s.split(",");
		yearNames[0] = yearNameArray[1].replace("*!", ",");
		yearNames[1] = yearNameArray[2].replace("*!", ",");
		yearNames[2] = yearNameArray[3].replace("*!", ",");
	}

	/**
	 * Same parsing as the class names in onCreate, but for any year and term, filling periodNames
	 * for the copy picker; for example, year 1, term 4 gives key 104.
	 */
	public void loadPeriodNames(int year, int term) {

		int key = (year*100) + term;
		String periodNamesString = prefs.getString("cn" + key, " ,,,,,,,,,,,,,,,,,,,,, ");
		String periodNameArray[] = periodNamesString.split(",");

		for(int i = 0; i < visibleClasses; i++) {

			if (periodNameArray.length > i+1) {
				if (periodNameArray[i + 1].equals("")) {
					periodNames[i] = getString(R.string.period) + " " + (i + 1);
				} else {
					periodNames[i] = periodNameArray[i + 1].replace("*!", ",");
				}
			} else {
				periodNames[i] = getString(R.string.period) + " " + (i + 1);
			}
		}

	}

	/**
	 * Term names are kept per year in six slots at indexes 1 to 6 of the split. The default "
	 * ,,,,,,, " splits into eight parts, so every slot reads empty and falls back to the marking
	 * period string resource plus its number.
	 */
	public void loadTermNames(int year) {

		String termNamesString = prefs.getString("termNames" + year, " ,,,,,,, ");
		String termNameArray[] = termNamesString.split(",");

		for(int i = 0; i < 6; i++) {
			if (termNameArray[i+1].equals("")) {
				termNames[i] = getString(R.string.marking_period) + " " + (i+1);
			} else {
				termNames[i] = termNameArray[i+1];
			}
		}

	}

	/**
	 * Writes the first categoryCount pairs in the format loadCategories reads: a " ," placeholder,
	 * then name,weight, pairs, then a trailing space. The space keeps a final empty weight from
	 * being dropped by split. Pairs Tests/40 and Quiz/60 give " ,Tests,40,Quiz,60, ".
	 */
	public void saveCategories() {
		String s = " ,";
		for(int x=0; x < categoryCount; x++) {
			s += categoryNames[x] + "," + categoryWeights[x] + ",";
		}
		s += " ";
		// save string to database
		prefsEditor.putString("w" + periodKey, s);
		prefsEditor.commit();
	}

	/**
	 * Detaches all rows and re-attaches the first categoryCount, setting their texts from the
	 * arrays. Weight views are made INVISIBLE rather than GONE, so they keep their width and the
	 * name column stays in place. When the separator is not a dot, any dot in a weight is shown as
	 * a comma; for example, "12.5" shows as "12,5".
	 */
	public void refreshCategoryRows() {

		rowsContainer.removeAllViews();

		// show the Weight header only if weighting is enabled
		if (weightingEnabled) {
			weightHeader.setVisibility(View.VISIBLE);
		} else {
			weightHeader.setVisibility(View.INVISIBLE);
		}

		for (int i = 0; i < categoryCount; i++) {
			categoryNameViews[i].setText(categoryNames[i]);

			// show the weight TextView only if weighting is enabled
			if (weightingEnabled) {
				weightViews[i].setVisibility(View.VISIBLE);
				if (categoryWeights[i].trim().equals("")) {
					weightViews[i].setText("");
				} else {
					if (decimalSeparator.equals(".")) {
						weightViews[i].setText(categoryWeights[i]);
					} else {
						weightViews[i].setText(categoryWeights[i].replace(".", ","));
					}
				}
			} else {
				weightViews[i].setVisibility(View.INVISIBLE);
			}

			categoryRows[i].setVisibility(View.VISIBLE);

			rowsContainer.addView(categoryRows[i]);

		}

		// Narrow screens get 70 dp of empty space after the last row.
		if (screenWidthDp < 450) {
			int blankSpaceHeight = (int) (70 * scale);

			TextView blankSpace = new TextView(this);
			blankSpace.setText("");
			blankSpace.setHeight(blankSpaceHeight);
			rowsContainer.addView(blankSpace);
		}

	}

	/**
	 * Uses the standardEnabled value from the last loadCategories, so it must run after that call.
	 * Only the non-standard branch refreshes the rows.
	 */
	public void updateViewVisibility() {
		if (standardEnabled) {
			// hide everything but the standardPanel
			settingsLayout.setVisibility(View.GONE);
			categoryRows[0].setVisibility(View.GONE);
			rowsContainer.setVisibility(View.GONE);
			standardPanel.setVisibility(View.VISIBLE);
			headerRow.setVisibility(View.GONE);
		} else {
			settingsLayout.setVisibility(View.VISIBLE);
			categoryRows[0].setVisibility(View.VISIBLE);
			rowsContainer.setVisibility(View.VISIBLE);
			standardPanel.setVisibility(View.GONE);
			headerRow.setVisibility(View.VISIBLE);
			refreshCategoryRows();
		}
	}

	/**
	 * First of three chained dialogs that copy another class's categories into the current one.
	 * The tapped year index is handed on to the term picker.
	 */
	public void showYearPicker() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.select_year_tag));

		builder.setItems(yearNames, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int selectedYear) {

				// year selected, show term list
				showTermPicker(selectedYear);
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	public void showTermPicker(final int year) {

		loadTermNames(year);

		// Only the first visibleTerms names for that year are offered; the default is 6, matching
		// the six names loaded.
		final int numberOfVisibleTerms = prefs.getInt("visibleTerms" + year, 6);
		String terms[] = new String[numberOfVisibleTerms];

		for (int x = 0; x < numberOfVisibleTerms; x++) {
			terms[x] = termNames[x];
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.select_term_tag));

		builder.setItems(terms, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int selectedTerm) {

				// term selected, show the class list
				showPresetPicker(year, selectedTerm);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The chosen year, term and class indexes form a key the same way as periodKey; for example,
	 * 1, 2, 0 gives 10200. That class's raw category string is copied over the current one. An
	 * empty result means nothing was stored there, so a warning is shown and nothing is written,
	 * though the list is still reloaded. Only the list is copied; the switch flags stay as they
	 * were.
	 */
	public void showPresetPicker(final int year, final int selectedTerm) {

		loadPeriodNames(year, selectedTerm);

		String periods[] = new String[visibleClasses];

		for (int x = 0; x < visibleClasses; x++) {
			periods[x] = periodNames[x];
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.select_period_tag));

		builder.setItems(periods, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int classSelected) {
				int key = (year * 10000) + (selectedTerm * 100) + classSelected ;

				String selectedCategories = prefs.getString("w" + key, "");

				if (!selectedCategories.equals("")) {
					prefsEditor.putString("w" + periodKey, selectedCategories);
				} else {
					showMessage(getString(R.string.warning), getString(R.string.period_does_not_exist_message));
				}

				prefsEditor.commit();

				loadCategories();
				updateViewVisibility();

			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Popup with Edit (id 0) and Delete (id 1) for the row at index.
	 */
	public void showCategoryMenu(View v, final int index) {

		PopupMenu pm = new PopupMenu(this, v);

		String names[] = {getString(R.string.edit_menu_item), getString(R.string.delete_menu_item)};

		for (int i=0;i<names.length;i++){
			pm.getMenu().add(0, i, 0, names[i]);
		}

		pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				if (item.getItemId() == 0) {
					showEditCategoryDialog(index);
				} if (item.getItemId() == 1) {

					// delete category by removing it from string and refreshing categories
					String cats = " ,";
					for (int i = 0; i < categoryCount; i++) {
						if (i != index)
							cats = cats + categoryNames[i] + "," + categoryWeights[i] + ",";
					}
					cats = cats + " ";
					prefsEditor.putString("w" + periodKey, cats);
					prefsEditor.commit();

					// split string into array
					String st = prefs.getString("w" + periodKey, " , ");
					String elements[] = st.split(",");
					int numberOfCategories = (elements.length - 2) / 2;
					categoryCount = 0;
					for (int x = 0; x < numberOfCategories; x++) {
						if (!elements[(x * 2) + 1].equals("")) {
							categoryNames[categoryCount] = elements[(x * 2) + 1];
							categoryWeights[categoryCount] = elements[(x * 2) + 2];
							categoryCount++;
						}
					}

					refreshCategoryRows();

				}
				return true;
			}
		});

		pm.show();


	}


	/**
	 * Serves both edit and add. An index below categoryCount edits that entry, and an index equal
	 * to categoryCount, as the add button passes with blanks preloaded, appends a new one. The
	 * weight box is only shown when weighting is on, and its input type allows digits only.
	 */
	public void showEditCategoryDialog(final int index) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setPadding(paddingUnit *3, paddingUnit, paddingUnit, paddingUnit *3);

		int editWidth = (int) (230 * scale);

		final EditText categoryTextBox;
		categoryTextBox = new EditText(this);
		categoryTextBox.setHint(getString(R.string.category_dialog_prompt));
		categoryTextBox.setSingleLine(true);
		categoryTextBox.setWidth(editWidth);
		categoryTextBox.setText(categoryNames[index]);
		categoryTextBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		ll.addView(categoryTextBox);

		final EditText weightTextBox;
		weightTextBox = new EditText(this);
		weightTextBox.setHint(getString(R.string.weight_percent));
		weightTextBox.setText(categoryWeights[index]);
		weightTextBox.setWidth(editWidth / 2);
		weightTextBox.setInputType(InputType.TYPE_CLASS_NUMBER);
		weightTextBox.setSingleLine(true);

		if (weightingEnabled) {
			ll.addView(weightTextBox);
		}

		if (index < categoryCount) {
			builder.setTitle(getString(R.string.edit_category_dialog_title));
		} else {
			builder.setTitle(getString(R.string.add_category_dialog_title));
		}

		categoryTextBox.requestFocus();

		builder.setView(ll);

		builder.setPositiveButton(getString(R.string.ok_button_caption), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A blank name is not stored, as Cancel: loadCategories would drop it with its weight.
				if (categoryTextBox.getText().toString().replace(",", " ").trim().equals("")) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(categoryTextBox.getWindowToken(), 0);
					return;
				}

				// For an existing entry, commas are replaced by spaces because they separate the
				// stored fields. A changed name is also renamed in the "Acat" string for this
				// class, where names sit between commas; for example, renaming Quiz to Quizzes
				// turns ",Quiz," into ",Quizzes,".
				if (index != categoryCount) {
					String categoryName = categoryNames[index];
					categoryNames[index] = categoryTextBox.getText().toString().replace(",", " ").trim(); //  remove string separator
					if (!categoryName.equals(categoryNames[index])) {
						String b = prefs.getString("Acat" + periodKey, " , ");
						// The padding is trimmed before the replace and restored as a single space
						// at each end afterwards.
						b = b.trim();
						String r = "," + categoryName + ",";
						String replacement = "," + categoryNames[index] + ",";
						// A second pass renames entries next to one already renamed, whose
						// shared comma the first pass used up.
						b = b.replace(r, replacement).replace(r, replacement);
						b = " " + b + " ";
						prefsEditor.putString("Acat" + periodKey, b); /// update names for matching assignments, if any
						prefsEditor.commit();
					}
				} else {
					categoryNames[index] = categoryTextBox.getText().toString().replace(",", " ").trim(); //  remove string separator
				}

				// A new entry joins the list only here, after its name is known to be non-blank.
				if (index == categoryCount) {
					categoryCount++;
				}

				// With weighting on, the box text is parsed as a whole number, so leading zeros
				// vanish ("040" becomes "40"), and an empty or too long entry fails parsing and
				// becomes "0". With weighting off, an existing weight is kept and a new one is set
				// to "0".
				if (weightingEnabled) {
					try {
						categoryWeights[index] = "" + Integer.parseInt(weightTextBox.getText().toString());
					} catch (NumberFormatException e){
						categoryWeights[index] = "0";
					}
				}
				else {
					if (categoryWeights[index].equals("")) {
						categoryWeights[index] = "0";
					}
				}

				// Saves before redrawing so the stored list and the rows match.
				saveCategories();

				refreshCategoryRows();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(categoryTextBox.getWindowToken(), 0);

			}
		});


		builder.setNegativeButton(getString(R.string.cancel_button_caption), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(categoryTextBox.getWindowToken(), 0);

			}
		});


		AlertDialog dialog = builder.create();
		// Resize mode lets the dialog shrink to stay above the keyboard.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.show();

		// Wide screens get a fixed 500 dp dialog width, applied after show().
		if (screenWidthDp > 600) {
			dialog.getWindow().setLayout((int) (500 * scale), WindowManager.LayoutParams.WRAP_CONTENT);
		}

	}

	/**
	 * Plain title-and-message dialog whose dismiss button only closes it.
	 */
	public void showMessage(final String title, final String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);

		builder.setPositiveButton(getString(R.string.dismiss_button_caption), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.show();
	}

	/**
	 * Lists the first visibleClasses names, with each menu item id set to its class index. Picking
	 * one switches currentPeriod, rebuilds periodKey, and reloads that class's flags and
	 * categories before updating the title. Nothing needs saving for the previous class because
	 * every edit was already committed.
	 */
	public void showClassList(View v){

		PopupMenu pm = new PopupMenu(this, v);


		for (int i=0;i< visibleClasses;i++){
			pm.getMenu().add(0, i, 0, classNames[i]);
		}

		pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				currentPeriod=item.getItemId();
				periodKey = currentYear * 10000 + currentMarkingPeriod * 100 + currentPeriod;
				loadCategories();
				updateViewVisibility();
				classNameView.setText(classNames[currentPeriod]);
				return true;
			}
		});

		pm.show();

	}

}
