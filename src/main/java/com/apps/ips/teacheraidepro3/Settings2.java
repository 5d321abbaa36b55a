/*
 * Builds a settings menu screen entirely in code, where each row opens another settings activity,
 * and picks a card grid or a single list from the screen width. onCreate reads sizing and context
 * values from the launching intent and turns them into pixel sizes. It then builds every row the
 * same way: a clickable horizontal layout with a circular colored icon on the left and a title
 * over a grey summary on the right. Each row's click listener starts its target activity and
 * forwards some of the values read at startup. One of two branches then places the rows, and the
 * toolbar's Up button finishes the activity.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Single activity that owns the whole screen. Its fields hold the intent values read at the top of
 * onCreate and the sizes derived from them. The anonymous click listeners read scale, deviceType,
 * market, currentYear, currentTerm and fontSize from these fields when a row is tapped, not when
 * the listener is built, so those fields must be set before any row can be clicked.
 */
public class Settings2 extends AppCompatActivity {

    /**
     * Handle to the "UserDB" preference file, opened at the start of onCreate using the mode value
     * below.
     */
    public SharedPreferences preferences;

    /**
     * File mode passed to getSharedPreferences; 0 is the value of Context.MODE_PRIVATE, so the
     * preference file is private to this app.
     */
    public int mode = 0;


    /**
     * Pixels per dp as supplied by the caller. Every size on this screen is a dp figure multiplied
     * by it, and the window width is divided by it to get dp. With a scale of 2.0, the 70 dp row
     * height becomes 140 px and the 5 dp padding unit becomes 10 px.
     */
    public float scale;
    /**
     * Base text size in sp, fixed at 12 in onCreate. Titles use fontSize+4 (16 sp) and summaries
     * fontSize+2 (14 sp). The subscription row is the only one that forwards it to its child
     * screen.
     */
    public int fontSize;
    /**
     * Base spacing unit in pixels, equal to 5 dp times scale and truncated to an int. Icon insets,
     * icon padding, text indents and group title padding are all whole multiples or halves of this
     * value.
     */
    public int padding;

    /**
     * Device class string from the caller. Only "ltablet" and "mtablet" leave rotation free; any
     * other value locks the screen to portrait. Most child screens also receive it.
     */
    public String deviceType;
    /**
     * Store identifier from the caller. The sign-in row is attached only when it equals "Google",
     * and about half the child screens receive it. It must not be null, because equals is called
     * on it directly.
     */
    public String market;

    /**
     * Height of the window in pixels, measured in onCreate from the default display.
     */
    public int screenHeight;
    /**
     * Width of the window in pixels, measured in onCreate; it is divided by scale to get
     * screenWidthDp.
     */
    public int screenWidth;
    /**
     * Window width in dp, truncated. A value above 720 selects the card layout. Examples: 1600 px
     * at scale 2.0 gives 800 dp, so cards; 1080 px at scale 2.625 gives 411 dp, so the list.
     */
    public int screenWidthDp;


    /**
     * School year index passed through from the caller. The display, term-name, backup and CSV
     * export screens receive it.
     */
    public int currentYear = 0;
    /**
     * Term index passed through from the caller. Only the CSV export row forwards it.
     */
    public int currentTerm = 0;

    /**
     * Default display of the window manager; onCreate reads the window size from it.
     */
    public Display display;
    /**
     * Vertical root of the screen, set as the content view at the end of onCreate. It holds the
     * toolbar first and the scroll view with the chosen layout second.
     */
    public LinearLayout rootLayout;

    /**
     * Returns true only when GoogleApiAvailability reports ConnectionResult.SUCCESS for this
     * context. Any other code, such as services missing, disabled or needing an update, gives
     * false, and both layout branches then leave out the Classroom and bulk email rows.
     */
    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            apiAvailability.isUserResolvableError(resultCode);
            return false;
        }
        return true;
    }

    /**
     * Builds the whole screen once per creation, in strict order. Fields are read first because
     * the sizes depend on scale. All rows are built next, because the layout branches move
     * finished rows into containers. setContentView comes last, after the chosen branch has
     * attached the scroll view to the root.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opens the private "UserDB" preference file; mode is still 0 at this point.
        preferences = getSharedPreferences("UserDB", mode);

        // getExtras() returns null when the launching intent carries no extras, and the reads
        // below then throw. Callers must therefore always supply this bundle. Within the bundle, a
        // missing float or int key reads as 0 and a missing string key reads as null.
        Bundle extras = getIntent().getExtras();

        scale            = extras.getFloat("scale");
        deviceType       = extras.getString("deviceType");
        // Text size is fixed here instead of being read from the extras, so every caller gets the
        // same 12 sp base.
        fontSize         = 12;
        market           = extras.getString("market");
        currentYear      = extras.getInt("currentYear");
        currentTerm      = extras.getInt("currentTerm");

        // 5 dp in whole pixels, truncated toward zero. Scale 2.0 gives 10; scale 2.625 gives
        // 13.125, which becomes 13.
        padding = (int) (1 * scale * 5);

        // Pins phones and any unrecognized device type to portrait; the two tablet types keep the
        // default orientation. A null deviceType would throw here, because equals is called on it.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Root container built in code rather than inflated from XML. It takes the screen
        // background color so the toolbar and status bar blend with it.
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.viewBackground));

        // The toolbar is created in code and installed as the support action bar. It must be
        // installed before getSupportActionBar() is used below, so that those calls configure this
        // toolbar.
        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);

        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.viewBackground));

        // Shows the Up arrow. A tap on it reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The title comes from the settings string resource, so it follows the app's locale.
        getSupportActionBar().setTitle(getString(R.string.settings));

        // Added first so the toolbar sits above the scrolling content in the vertical root.
        rootLayout.addView(toolbar);

        // light status bar icons in day mode
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Runs only when the night-mode bits are exactly UI_MODE_NIGHT_NO. The flag asks the
        // system to draw dark status bar icons that suit a light bar. ORing it into the current
        // flags keeps any visibility flags already set on the decor view.
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO) {
            int flag = getWindow().getDecorView().getSystemUiVisibility();
            flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flag);
        }
        // Gives the status bar the same background color as the toolbar and root, so the top of
        // the screen reads as one surface in both modes.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.viewBackground));

        Point size = new Point();
        // Display.getSize reports the app's window size in pixels, which can exclude system
        // decorations such as a navigation bar. The width measured here is what the layout choice
        // below depends on.
        display = getWindowManager().getDefaultDisplay();
        display.getSize(size);

        screenWidth = size.x;
        screenHeight = size.y;

        // Float division, then truncation to int. 1600 px / 2.0 = 800 dp. If scale were 0, the
        // division would give infinity and the cast would give Integer.MAX_VALUE, which selects
        // the card layout.
        screenWidthDp = (int) (screenWidth/scale);

        // fillViewport stretches the scroll content to at least the visible height, so a short
        // list still fills the screen instead of ending partway down.
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);

        // Outer column whose horizontal centering matters only on wide screens, where its child is
        // narrower than the window.
        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Receives whichever layout is built below. On narrow screens it keeps default params and
        // padding; on wide screens it gets the settings inside the next branch.
        LinearLayout contentGroup = new LinearLayout(this);
        contentGroup.setOrientation(LinearLayout.VERTICAL);

        // Caps the content at 720 dp on wide screens: at scale 2.0 this is a 1440 px column,
        // centered by contentLayout. Turning off clipping of padding and children lets views
        // inside, such as the elevated cards' shadows, draw into the side padding instead of being
        // cut at the column edge.
        if (screenWidthDp > 720) {
            contentGroup.setLayoutParams(new LinearLayout.LayoutParams((int) (720 * scale), ViewGroup.LayoutParams.MATCH_PARENT));
            contentGroup.setPadding(padding,0,padding,0);
            contentGroup.setClipToPadding(false);
            contentGroup.setClipChildren(false);
        }

        contentLayout.addView(contentGroup);

        // Resolves the theme's selectableItemBackground attribute to a resource id. Passing true
        // follows references so that resourceId is filled in. Every row uses this id as its
        // background, so a tap shows the platform's press feedback.
        TypedValue outValue = new TypedValue();
        this.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        // Row height of 70 dp and icon bitmap side of 35 dp, both in pixels. At scale 2.0 these
        // are 140 px rows and a 70 px square icon.
        int rowheight = (int) (1 * scale * 70);
        int imageSize = (int) (1 * scale * 35);

        //--- bulk email -----------------------------------------
        LinearLayout bulkemailRow   = new LinearLayout(this);
        // Every row below follows this recipe: horizontal, vertically centered, clickable, with
        // the selectable background and full-width params of rowheight. The wide layout later
        // replaces the params of some rows with a fixed card width.
        bulkemailRow.setOrientation(LinearLayout.HORIZONTAL);
        bulkemailRow.setGravity(Gravity.CENTER_VERTICAL);
        bulkemailRow.setClickable(true);
        bulkemailRow.setBackgroundResource(outValue.resourceId);
        bulkemailRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowheight));

        // Icon recipe shared by all rows. A square bitmap is filled with the row's color, the
        // vector glyph is drawn over it with an inset on every side, and the result is wrapped as
        // a circular drawable.
        Drawable bulkemailDrawable = getDrawable(R.drawable.ic_email);
        bulkemailDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        // Square bitmap of imageSize on both sides. ARGB_8888 keeps an alpha channel, so the
        // corners outside the circle can be transparent.
        Bitmap bulkemailBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas bulkemailCanvas = new Canvas(bulkemailBitmap);
        // drawColor floods the whole square, including the corners that the circular mask later
        // hides.
        bulkemailCanvas.drawColor(Color.rgb(23, 90, 226));
        // A drawable paints only inside its bounds, so the bounds must be set before draw. The
        // inset is padding*3/2 with integer division: padding 10 gives 15, so the glyph spans
        // 70-30 = 40 px. Padding 13 gives 39/2 = 19.
        bulkemailDrawable.setBounds(padding*3/2, padding*3/2,
                imageSize-padding*3/2, imageSize-padding*3/2);
        bulkemailDrawable.draw(bulkemailCanvas);
        // setCircular masks the bitmap to a circle whose diameter is its side, leaving a colored
        // disc with the glyph in the middle.
        RoundedBitmapDrawable bulkemailBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bulkemailBitmap);
        bulkemailBitmapDrawable.setCircular(true);

        ImageView bulkemailIconView = new ImageView(this);
        bulkemailIconView.setImageDrawable(bulkemailBitmapDrawable);
        // Horizontal padding of padding*6, which is 60 px at scale 2.0, spaces the disc from the
        // row edge and from the text. The vertical padding of one unit keeps it inside the row
        // height.
        bulkemailIconView.setPadding(padding*6, padding, padding*6, padding);

        LinearLayout bulkemailTextLayout = new LinearLayout(this);
        bulkemailTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        bulkemailTextLayout.setOrientation(LinearLayout.VERTICAL);
        // The text column takes the rest of the row's width and height. Its vertical gravity
        // centers the title and summary pair within the row.
        bulkemailTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView bulkemailTitle = new TextView(this);
        // Title and summary share a left indent of padding*3, so their first letters line up.
        bulkemailTitle.setPadding(padding*3,0,padding,0);
        // setTextSize with a plain number uses sp, so this is 16 sp and the summary below is 14
        // sp. Both follow the user's font scale.
        bulkemailTitle.setTextSize(fontSize+4);
        bulkemailTitle.setText(getString(R.string.bulk_email_options));

        TextView bulkemailSummary = new TextView(this);
        bulkemailSummary.setPadding(padding*3,0,padding,0);
        // Fixed grey for the summary. Unlike the titles, summaries are not switched to the theme
        // color later.
        bulkemailSummary.setTextColor(Color.rgb(120, 120, 120));
        bulkemailSummary.setTextSize(fontSize+2);
        bulkemailSummary.setText(getString(R.string.bulk_email_summary));

        // Opens the bulk email options screen with scale, deviceType and market, read from the
        // fields at the moment of the tap.
        bulkemailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent settingsIntent = new Intent(Settings2.this, SettingsBulkEmailOptions.class);
                settingsIntent.putExtra("scale", scale);
                settingsIntent.putExtra("deviceType", deviceType);
                settingsIntent.putExtra("market", market);
                startActivity(settingsIntent);
            }
        });

        bulkemailTextLayout.addView(bulkemailTitle);
        bulkemailTextLayout.addView(bulkemailSummary);

        // The icon is added before the text column, which puts it on the left.
        bulkemailRow.addView(bulkemailIconView);
        bulkemailRow.addView(bulkemailTextLayout);

        //--- display -----------------------------------------
        LinearLayout displayRow   = new LinearLayout(this);
        // Display options row; it is built the same way as the bulk email row above.
        displayRow.setOrientation(LinearLayout.HORIZONTAL);
        displayRow.setGravity(Gravity.CENTER_VERTICAL);
        displayRow.setClickable(true);
        displayRow.setBackgroundResource(outValue.resourceId);
        displayRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowheight));

        // Besides scale, deviceType and market, this row forwards currentYear, so the display
        // options screen receives the open year.
        displayRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent settingsIntent = new Intent(Settings2.this, SettingsDisplayOptions.class);
                settingsIntent.putExtra("scale", scale);
                settingsIntent.putExtra("deviceType", deviceType);
                settingsIntent.putExtra("market", market);
                settingsIntent.putExtra("currentYear", currentYear);
                startActivity(settingsIntent);
            }
        });

        LinearLayout displayTextLayout = new LinearLayout(this);
        displayTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        displayTextLayout.setOrientation(LinearLayout.VERTICAL);
        displayTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Same icon recipe as above; only the glyph and fill color differ. Some rows share a fill
        // color: term and sign-in, attendance and quick notes, grades and advisors.
        Drawable displayDrawable = getDrawable(R.drawable.ic_settings);
        displayDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap displayBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas displayCanvas = new Canvas(displayBitmap);
        displayCanvas.drawColor(Color.rgb(21, 163, 159));
        displayDrawable.setBounds(padding*3/2, padding*3/2,
                imageSize-padding*3/2, imageSize-padding*3/2);
        displayDrawable.draw(displayCanvas);
        RoundedBitmapDrawable displayBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), displayBitmap);
        displayBitmapDrawable.setCircular(true);

        ImageView displayIconView = new ImageView(this);
        displayIconView.setImageDrawable(displayBitmapDrawable);
        displayIconView.setPadding(padding*6, padding, padding*6, padding);

        TextView displayTitle = new TextView(this);
        displayTitle.setPadding(padding*3,0,padding,0);
        // This grey holds only until the title color pass after all rows are built, which sets
        // every title to textPrimary; the last setTextColor call is the one shown.
        displayTitle.setTextColor(Color.rgb(60, 60, 60));
        displayTitle.setTextSize(fontSize+4);
        displayTitle.setText(getString(R.string.display_options));

        TextView displaySummary = new TextView(this);
        displaySummary.setPadding(padding*3,0,padding,0);
        displaySummary.setTextColor(Color.rgb(120, 120, 120));
        displaySummary.setTextSize(fontSize+2);
        displaySummary.setText(getString(R.string.display_summary));

        displayTextLayout.addView(displayTitle);
        displayTextLayout.addView(displaySummary);

        displayRow.addView(displayIconView);
        displayRow.addView(displayTextLayout);

        //---- random ----------------------------------------------------

        LinearLayout randomRow = new LinearLayout(this);
        // Random options row; it appears among the tab settings in both layouts.
        randomRow.setOrientation(LinearLayout.HORIZONTAL);
        randomRow.setGravity(Gravity.CENTER_VERTICAL);
        randomRow.setClickable(true);
        randomRow.setBackgroundResource(outValue.resourceId);
        randomRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowheight));

        // The random options screen receives scale, deviceType and market, but no year or term.
        randomRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent settingsIntent = new Intent(Settings2.this, SettingsRandomOptions.class);
                settingsIntent.putExtra("scale", scale);
                settingsIntent.putExtra("deviceType", deviceType);
                settingsIntent.putExtra("market", market);
                startActivity(settingsIntent);
            }
        });

        LinearLayout randomTextLayout = new LinearLayout(this);
        randomTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        randomTextLayout.setOrientation(LinearLayout.VERTICAL);
        randomTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Drawable randomDrawable = getDrawable(R.drawable.ic_shuffle);
        randomDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap randomBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas randomCanvas = new Canvas(randomBitmap);
        randomCanvas.drawColor(Color.rgb(62, 0, 179));
        randomDrawable.setBounds(padding*3/2, padding*3/2,
                imageSize-padding*3/2, imageSize-padding*3/2);
        randomDrawable.draw(randomCanvas);
        RoundedBitmapDrawable randomBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), randomBitmap);
        randomBitmapDrawable.setCircular(true);

        ImageView randomIconView = new ImageView(this);
        randomIconView.setImageDrawable(randomBitmapDrawable);
        randomIconView.setPadding(padding*6, padding, padding*6, padding);

        TextView randomTitle = new TextView(this);
        randomTitle.setPadding(padding*3,0,padding,0);
        randomTitle.setTextColor(Color.rgb(60, 60, 60));
        randomTitle.setTextSize(fontSize+4);
        randomTitle.setText(getString(R.string.random_tab_options));

        TextView randomSummary = new TextView(this);
        randomSummary.setPadding(padding*3,0,padding,0);
        randomSummary.setTextColor(Color.rgb(120, 120, 120));
        randomSummary.setTextSize(fontSize+2);
        randomSummary.setText(getString(R.string.random_tab_options_summary));

        randomTextLayout.addView(randomTitle);
        randomTextLayout.addView(randomSummary);

        randomRow.addView(randomIconView);
        randomRow.addView(randomTextLayout);

        //--- rename term -----------------------------------------
        LinearLayout termRow   = new LinearLayout(this);
        // Term and year renaming row. The wide layout pairs it with the PDF header row, and the
        // list puts it second in the tab group.
        termRow.setOrientation(LinearLayout.HORIZONTAL);
        termRow.setGravity(Gravity.CENTER_VERTICAL);
        termRow.setClickable(true);
        termRow.setBackgroundResource(outValue.resourceId);
        termRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowheight));

        LinearLayout termTextLayout = new LinearLayout(this);
        termTextLayout.setOrientation(LinearLayout.VERTICAL);
        termTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        termTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView termTitle = new TextView(this);
        termTitle.setPadding(padding*3,0,padding,0);
        termTitle.setTextColor(Color.rgb(60, 60, 60));
        termTitle.setTextSize(fontSize+4);
        termTitle.setText(getString(R.string.rename_term_years));

        TextView termSummary = new TextView(this);
        termSummary.setPadding(padding*3,0,padding,0);
        termSummary.setTextColor(Color.rgb(120, 120, 120));
        termSummary.setTextSize(fontSize+2);
        termSummary.setText(getString(R.string.rename_terms_summary));

        // Draws the text glyph on the same fill color as the sign-in icon further down.
        Drawable termDrawable = getDrawable(R.drawable.ic_text);
        termDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap termBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas termCanvas = new Canvas(termBitmap);
        termCanvas.drawColor(Color.rgb(177, 42, 224));
        termDrawable.setBounds(padding*3/2, padding*3/2,
                imageSize-padding*3/2, imageSize-padding*3/2);
        termDrawable.draw(termCanvas);
        RoundedBitmapDrawable termBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), termBitmap);
        termBitmapDrawable.setCircular(true);

        ImageView termIconView = new ImageView(this);
        termIconView.setImageDrawable(termBitmapDrawable);
        termIconView.setPadding(padding*6, padding, padding*6, padding);

        // The term names screen receives scale, deviceType and currentYear, but not market.
        termRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent settingsIntent = new Intent(Settings2.this, SettingsTermNames.class);
                settingsIntent.putExtra("scale", scale);
                settingsIntent.putExtra("deviceType", deviceType);
                settingsIntent.putExtra("currentYear", currentYear);
                startActivity(settingsIntent);
            }
        });

        termTextLayout.addView(termTitle);
        termTextLayout.addView(termSummary);

        termRow.addView(termIconView);
        termRow.addView(termTextLayout);

        //---- attendance ----------------------------------------------------

        LinearLayout attendanceRow = new LinearLayout(this);
        // Attendance settings row.
        attendanceRow.setOrientation(LinearLayout.HORIZONTAL);
        attendanceRow.setGravity(Gravity.CENTER_VERTICAL);
        attendanceRow.setClickable(true);
        attendanceRow.setBackgroundResource(outValue.resourceId);
        attendanceRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowheight));

        // Only scale and deviceType are forwarded to the attendance screen.
        attendanceRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent settingsIntent = new Intent(Settings2.this, SettingsAttendance.class);
                settingsIntent.putExtra("scale", scale);
                settingsIntent.putExtra("deviceType", deviceType);
                startActivity(settingsIntent);
            }
        });

        LinearLayout attendanceTextLayout = new LinearLayout(this);
        attendanceTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        attendanceTextLayout.setOrientation(LinearLayout.VERTICAL);
        attendanceTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Drawable attendanceDrawable = getDrawable(R.drawable.ic_clock);
        attendanceDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap attendanceBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas attendanceCanvas = new Canvas(attendanceBitmap);
        attendanceCanvas.drawColor(Color.rgb(24, 143, 70));
        attendanceDrawable.setBounds(padding*3/2, padding*3/2,
                imageSize-padding*3/2, imageSize-padding*3/2);
        attendanceDrawable.draw(attendanceCanvas);
        RoundedBitmapDrawable attendanceBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), attendanceBitmap);
        attendanceBitmapDrawable.setCircular(true);

        ImageView attendanceIconView = new ImageView(this);
        attendanceIconView.setImageDrawable(attendanceBitmapDrawable);
        attendanceIconView.setPadding(padding*6, padding, padding*6, padding);

        TextView attendanceTitle = new TextView(this);
        attendanceTitle.setPadding(padding*3,0,padding,0);
        attendanceTitle.setTextColor(Color.rgb(60, 60, 60));
        attendanceTitle.setTextSize(fontSize+4);
        attendanceTitle.setText(getString(R.string.attendance));

        TextView attendanceSummary = new TextView(this);
        attendanceSummary.setPadding(padding*3,0,padding,0);
        attendanceSummary.setTextColor(Color.rgb(120, 120, 120));
        attendanceSummary.setTextSize(fontSize+2);
        attendanceSummary.setText(getString(R.string.attendance_summary));

        attendanceTextLayout.addView(attendanceTitle);
        attendanceTextLayout.addView(attendanceSummary);

        attendanceRow.addView(attendanceIconView);
        attendanceRow.addView(attendanceTextLayout);

        //--- cloud -----------------------------------------
        LinearLayout cloudRow   = new LinearLayout(this);
        // Cloud account row. It appears in both layouts, regardless of Play services or market.
        cloudRow.setOrientation(LinearLayout.HORIZONTAL);
        cloudRow.setGravity(Gravity.CENTER_VERTICAL);
        cloudRow.setClickable(true);
        cloudRow.setBackgroundResource(outValue.resourceId);
        cloudRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowheight));

        LinearLayout cloudTextLayout = new LinearLayout(this);
        cloudTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        cloudTextLayout.setOrientation(LinearLayout.VERTICAL);
        cloudTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView cloudTitle = new TextView(this);
        cloudTitle.setPadding(padding*3,0,padding,0);
        cloudTitle.setTextColor(Color.rgb(60, 60, 60));
        cloudTitle.setTextSize(fontSize+4);
        cloudTitle.setText(getString(R.string.cloud_account));

        TextView cloudSummary = new TextView(this);
        cloudSummary.setPadding(padding*3,0,padding,0);
        cloudSummary.setTextColor(Color.rgb(120, 120, 120));
        cloudSummary.setTextSize(fontSize+2);
        cloudSummary.setText(getString(R.string.cloud_account_summary));

        Drawable cloudDrawable = getDrawable(R.drawable.ic_cloud);
        cloudDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap cloudBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas cloudCanvas = new Canvas(cloudBitmap);
        cloudCanvas.drawColor(Color.rgb(140, 140, 140));
        cloudDrawable.setBounds(padding*3/2, padding*3/2,
                imageSize-padding*3/2, imageSize-padding*3/2);
        cloudDrawable.draw(cloudCanvas);
        RoundedBitmapDrawable cloudBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), cloudBitmap);
        cloudBitmapDrawable.setCircular(true);

        ImageView cloudIconView = new ImageView(this);
        cloudIconView.setImageDrawable(cloudBitmapDrawable);
        cloudIconView.setPadding(padding*6, padding, padding*6, padding);

        // The cloud account screen receives scale, deviceType and market.
        cloudRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent settingsIntent = new Intent(Settings2.this, SettingsCloudAccount.class);
                settingsIntent.putExtra("scale", scale);
                settingsIntent.putExtra("deviceType", deviceType);
                settingsIntent.putExtra("market", market);
                startActivity(settingsIntent);
            }
        });

        cloudTextLayout.addView(cloudTitle);
        cloudTextLayout.addView(cloudSummary);

        cloudRow.addView(cloudIconView);
        cloudRow.addView(cloudTextLayout);

        //--- sign in ---------------------------------------------------------------------------
        LinearLayout signInRow   = new LinearLayout(this);
        // Sign-in row. Its params and background are set in the reverse order of the other rows,
        // but each call replaces a separate property, so the row ends the same.
        signInRow.setOrientation(LinearLayout.HORIZONTAL);
        signInRow.setGravity(Gravity.CENTER_VERTICAL);
        signInRow.setClickable(true);
        signInRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowheight));
        signInRow.setBackgroundResource(outValue.resourceId);

        // Draws the sign-in glyph, which the other apps row reuses further down on a different
        // fill color.
        Drawable signInDrawable = getDrawable(R.drawable.ic_signin);
        signInDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap signInBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas signInCanvas = new Canvas(signInBitmap);
        signInCanvas.drawColor(Color.rgb(177, 42, 224));
        signInDrawable.setBounds(padding*3/2, padding*3/2,
                imageSize-padding*3/2, imageSize-padding*3/2);
        signInDrawable.draw(signInCanvas);
        RoundedBitmapDrawable signInBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), signInBitmap);
        signInBitmapDrawable.setCircular(true);

        ImageView signInIconView = new ImageView(this);
        signInIconView.setImageDrawable(signInBitmapDrawable);
        signInIconView.setPadding(padding*6, padding, padding*6, padding);

        LinearLayout signInTextLayout = new LinearLayout(this);
        signInTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        signInTextLayout.setOrientation(LinearLayout.VERTICAL);
        signInTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView signInTitle = new TextView(this);
        // This title and the summary below are indented by padding*2, one unit less than the
        // padding*3 of the other rows, so this row's text starts slightly further left.
        signInTitle.setPadding(padding*2,0,padding,0);
        signInTitle.setTextSize(fontSize+4);
        signInTitle.setText(getString(R.string.sign_in));

        TextView signInSummary = new TextView(this);
        signInSummary.setPadding(padding*2,0,padding,0);
        signInSummary.setTextColor(Color.rgb(120, 120, 120));
        signInSummary.setTextSize(fontSize+2);
        signInSummary.setText(getString(R.string.sign_in_summary));

        // Built in all cases, but only the layout branches attach it, and only when market equals
        // "Google".
        signInRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sign-in screen receives scale and market only.
                Intent settingsIntent = new Intent(Settings2.this, SettingsSignIn.class);
                settingsIntent.putExtra("scale", scale);
                settingsIntent.putExtra("market", market);
                startActivity(settingsIntent);
            }
        });

        signInTextLayout.addView(signInTitle);
        signInTextLayout.addView(signInSummary);

        signInRow.addView(signInIconView);
        signInRow.addView(signInTextLayout);

        //--- google classroom ----------------------------------------------------------------------------------
        LinearLayout gclassroomRow   = new LinearLayout(this);
        // Google Classroom row. It is attached only when isPlayServicesAvailable returns true.
        gclassroomRow.setOrientation(LinearLayout.HORIZONTAL);
        gclassroomRow.setGravity(Gravity.CENTER_VERTICAL);
        gclassroomRow.setClickable(true);
        gclassroomRow.setBackgroundResource(outValue.resourceId);
        gclassroomRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowheight));

        LinearLayout gclassroomTextLayout = new LinearLayout(this);
        gclassroomTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        gclassroomTextLayout.setOrientation(LinearLayout.VERTICAL);
        gclassroomTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView gclassroomTitle = new TextView(this);
        gclassroomTitle.setPadding(padding*3,0,padding,0);
        gclassroomTitle.setTextColor(Color.rgb(60, 60, 60));
        gclassroomTitle.setTextSize(fontSize+4);
        // A literal title rather than a string resource, so it stays the same in every locale.
        gclassroomTitle.setText("Google Classroom");

        TextView gclassroomSummary = new TextView(this);
        gclassroomSummary.setPadding(padding*3,0,padding,0);
        gclassroomSummary.setTextColor(Color.rgb(120, 120, 120));
        gclassroomSummary.setTextSize(fontSize+2);
        gclassroomSummary.setText(getString(R.string.gclassroom_summary));

        Drawable gclassroomDrawable = getDrawable(R.drawable.ic_gclassroom);
        gclassroomDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap gclassroomBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas gclassroomCanvas = new Canvas(gclassroomBitmap);
        gclassroomCanvas.drawColor(Color.rgb(26, 193, 66));
        gclassroomDrawable.setBounds(padding*3/2, padding*3/2,
                imageSize-padding*3/2, imageSize-padding*3/2);
        gclassroomDrawable.draw(gclassroomCanvas);
        RoundedBitmapDrawable gclassroomBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), gclassroomBitmap);
        gclassroomBitmapDrawable.setCircular(true);


        ImageView gclassroomIconView = new ImageView(this);
        gclassroomIconView.setImageDrawable(gclassroomBitmapDrawable);
        gclassroomIconView.setPadding(padding*6, padding, padding*6, padding);

        gclassroomRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Classroom screen receives scale and deviceType.
                Intent settingsIntent = new Intent(Settings2.this, SettingsGoogleClassroom.class);
                settingsIntent.putExtra("scale", scale);
                settingsIntent.putExtra("deviceType", deviceType);
                startActivity(settingsIntent);
            }
        });

        gclassroomTextLayout.addView(gclassroomTitle);
        gclassroomTextLayout.addView(gclassroomSummary);

        gclassroomRow.addView(gclassroomIconView);
        gclassroomRow.addView(gclassroomTextLayout);

        //---- grade symbols ----------------------------------------------------

        LinearLayout gradeRow = new LinearLayout(this);
        // Grade symbols row. The wide layout pairs it with attendance.
        gradeRow.setOrientation(LinearLayout.HORIZONTAL);
        gradeRow.setGravity(Gravity.CENTER_VERTICAL);
        gradeRow.setClickable(true);
        gradeRow.setBackgroundResource(outValue.resourceId);
        gradeRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowheight));

        gradeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The grade symbols screen receives scale and deviceType.
                Intent settingsIntent = new Intent(Settings2.this, SettingsGradeSymbols.class);
                settingsIntent.putExtra("scale", scale);
                settingsIntent.putExtra("deviceType", deviceType);
                startActivity(settingsIntent);
            }
        });

        LinearLayout gradeTextLayout = new LinearLayout(this);
        gradeTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        gradeTextLayout.setOrientation(LinearLayout.VERTICAL);
        gradeTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Drawable gradeDrawable = getDrawable(R.drawable.ic_note);
        gradeDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap gradeBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas gradeCanvas = new Canvas(gradeBitmap);
        gradeCanvas.drawColor(Color.rgb(234, 64, 122));
        gradeDrawable.setBounds(padding*3/2, padding*3/2,
                imageSize-padding*3/2, imageSize-padding*3/2);
        gradeDrawable.draw(gradeCanvas);
        RoundedBitmapDrawable gradeBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), gradeBitmap);
        gradeBitmapDrawable.setCircular(true);

        ImageView gradeIconView = new ImageView(this);
        gradeIconView.setImageDrawable(gradeBitmapDrawable);
        gradeIconView.setPadding(padding*6, padding, padding*6, padding);

        TextView gradeTitle = new TextView(this);
        gradeTitle.setPadding(padding*3,0,padding,0);
        gradeTitle.setTextColor(Color.rgb(60, 60, 60));
        gradeTitle.setTextSize(fontSize+4);
        gradeTitle.setText(getString(R.string.grades_symbols));

        TextView gradeSummary = new TextView(this);
        gradeSummary.setPadding(padding*3,0,padding,0);
        gradeSummary.setTextColor(Color.rgb(120, 120, 120));
        gradeSummary.setTextSize(fontSize+2);
        gradeSummary.setText(getString(R.string.grades_symbols_summary));

        gradeTextLayout.addView(gradeTitle);
        gradeTextLayout.addView(gradeSummary);

        gradeRow.addView(gradeIconView);
        gradeRow.addView(gradeTextLayout);

        //---- notes ----------------------------------------------------

        LinearLayout quickNotesRow = new LinearLayout(this);
        // Quick notes row. The wide layout pairs it with advisors.
        quickNotesRow.setOrientation(LinearLayout.HORIZONTAL);
        quickNotesRow.setGravity(Gravity.CENTER_VERTICAL);
        quickNotesRow.setClickable(true);
        quickNotesRow.setBackgroundResource(outValue.resourceId);
        quickNotesRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowheight));

        Drawable quickNotesDrawable = getDrawable(R.drawable.ic_quicknotes);
        quickNotesDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap quickNotesBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas quickNotesCanvas = new Canvas(quickNotesBitmap);
        quickNotesCanvas.drawColor(Color.rgb(24, 143, 70));
        quickNotesDrawable.setBounds(padding*3/2, padding*3/2,
                imageSize-padding*3/2, imageSize-padding*3/2);
        quickNotesDrawable.draw(quickNotesCanvas);
        RoundedBitmapDrawable quickNotesBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), quickNotesBitmap);
        quickNotesBitmapDrawable.setCircular(true);

        ImageView quickNotesIconView = new ImageView(this);
        quickNotesIconView.setImageDrawable(quickNotesBitmapDrawable);
        quickNotesIconView.setPadding(padding*6, padding, padding*6, padding);

        LinearLayout quickNotesTextLayout = new LinearLayout(this);
        quickNotesTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        quickNotesTextLayout.setOrientation(LinearLayout.VERTICAL);
        quickNotesTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView quickNotesTitle = new TextView(this);
        quickNotesTitle.setPadding(padding*3,0,padding,0);
        quickNotesTitle.setTextColor(Color.rgb(60, 60, 60));
        quickNotesTitle.setTextSize(fontSize+4);
        quickNotesTitle.setText(getString(R.string.quick_notes));

        TextView quickNotesSummary = new TextView(this);
        quickNotesSummary.setPadding(padding*3,0,padding,0);
        quickNotesSummary.setTextColor(Color.rgb(120, 120, 120));
        quickNotesSummary.setTextSize(fontSize+2);
        quickNotesSummary.setText(getString(R.string.quick_notes_summary));

        quickNotesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quick notes screen receives scale and deviceType.
                Intent settingsIntent = new Intent(Settings2.this, SettingsQuickNotes.class);
                settingsIntent.putExtra("scale", scale);
                settingsIntent.putExtra("deviceType", deviceType);
                startActivity(settingsIntent);
            }
        });

        quickNotesTextLayout.addView(quickNotesTitle);
        quickNotesTextLayout.addView(quickNotesSummary);

        quickNotesRow.addView(quickNotesIconView);
        quickNotesRow.addView(quickNotesTextLayout);

        //---- pdf header ----------------------------------------------------

        LinearLayout pdfRow = new LinearLayout(this);
        // PDF header row. The wide layout pairs it with the term row.
        pdfRow.setOrientation(LinearLayout.HORIZONTAL);
        pdfRow.setGravity(Gravity.CENTER_VERTICAL);
        pdfRow.setClickable(true);
        pdfRow.setBackgroundResource(outValue.resourceId);
        pdfRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowheight));

        LinearLayout pdfTextLayout = new LinearLayout(this);
        pdfTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        pdfTextLayout.setOrientation(LinearLayout.VERTICAL);
        pdfTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Drawable pdfDrawable = getDrawable(R.drawable.ic_pdf);
        pdfDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap pdfBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas pdfCanvas = new Canvas(pdfBitmap);
        pdfCanvas.drawColor(Color.rgb(117, 42, 224));
        pdfDrawable.setBounds(padding*3/2, padding*3/2,
                imageSize-padding*3/2, imageSize-padding*3/2);
        pdfDrawable.draw(pdfCanvas);
        RoundedBitmapDrawable pdfBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), pdfBitmap);
        pdfBitmapDrawable.setCircular(true);

        ImageView pdfIconView = new ImageView(this);
        pdfIconView.setImageDrawable(pdfBitmapDrawable);
        pdfIconView.setPadding(padding*6, padding, padding*6, padding);

        TextView pdfTitle = new TextView(this);
        pdfTitle.setPadding(padding*3,0,padding,0);
        pdfTitle.setTextColor(Color.rgb(60, 60, 60));
        pdfTitle.setTextSize(fontSize+4);
        pdfTitle.setText(getString(R.string.pdf_header));

        TextView pdfSummary = new TextView(this);
        pdfSummary.setPadding(padding*3,0,padding,0);
        pdfSummary.setTextColor(Color.rgb(120, 120, 120));
        pdfSummary.setTextSize(fontSize+2);
        pdfSummary.setText(getString(R.string.pdf_header_summary));

        pdfRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PDF header screen receives only scale.
                Intent settingsIntent = new Intent(Settings2.this, SettingsPDFHeader.class);
                settingsIntent.putExtra("scale", scale);
                startActivity(settingsIntent);
            }
        });

        pdfTextLayout.addView(pdfTitle);
        pdfTextLayout.addView(pdfSummary);

        pdfRow.addView(pdfIconView);
        pdfRow.addView(pdfTextLayout);

        //--- advisors ----------------------------------------------------------------------------------
        LinearLayout advisorsRow = new LinearLayout(this);
        // Advisors row. In the wide layout it is the second of a pair, so it keeps its full-width
        // params.
        advisorsRow.setOrientation(LinearLayout.HORIZONTAL);
        advisorsRow.setGravity(Gravity.CENTER_VERTICAL);
        advisorsRow.setClickable(true);
        advisorsRow.setBackgroundResource(outValue.resourceId);
        advisorsRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowheight));

        Drawable advisorsDrawable = getDrawable(R.drawable.ic_deeds);
        advisorsDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap advisorsBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas advisorsCanvas = new Canvas(advisorsBitmap);
        advisorsCanvas.drawColor(Color.rgb(234, 64, 122));
        advisorsDrawable.setBounds(padding*3/2, padding*3/2,
                imageSize-padding*3/2, imageSize-padding*3/2);
        advisorsDrawable.draw(advisorsCanvas);
        RoundedBitmapDrawable advisorsBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), advisorsBitmap);
        advisorsBitmapDrawable.setCircular(true);

        ImageView advisorsIconView = new ImageView(this);
        advisorsIconView.setImageDrawable(advisorsBitmapDrawable);
        advisorsIconView.setPadding(padding*6, padding, padding*6, padding);

        LinearLayout advisorsTextLayout = new LinearLayout(this);
        advisorsTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        advisorsTextLayout.setOrientation(LinearLayout.VERTICAL);
        advisorsTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView advisorsTitle = new TextView(this);
        advisorsTitle.setPadding(padding*3,0,padding,0);
        advisorsTitle.setTextColor(Color.rgb(60, 60, 60));
        advisorsTitle.setTextSize(fontSize+4);
        advisorsTitle.setText(getString(R.string.advisors));

        TextView advisorsSummary = new TextView(this);
        advisorsSummary.setPadding(padding*3,0,padding,0);
        advisorsSummary.setTextColor(Color.rgb(120, 120, 120));
        advisorsSummary.setTextSize(fontSize+2);
        advisorsSummary.setText(getString(R.string.advisors_summary));

        advisorsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The advisors screen receives scale and deviceType.
                Intent settingsIntent = new Intent(Settings2.this, SettingsAdvisors.class);
                settingsIntent.putExtra("scale", scale);
                settingsIntent.putExtra("deviceType", deviceType);
                startActivity(settingsIntent);
            }
        });

        advisorsTextLayout.addView(advisorsTitle);
        advisorsTextLayout.addView(advisorsSummary);

        advisorsRow.addView(advisorsIconView);
        advisorsRow.addView(advisorsTextLayout);

        //---- subscription -------------------------------------------------------------

        LinearLayout subscriptionRow = new LinearLayout(this);
        // Subscription row. Both layouts place it alone at the top: in its own card in the wide
        // layout, and in a group without a title in the list.
        subscriptionRow.setOrientation(LinearLayout.HORIZONTAL);
        subscriptionRow.setGravity(Gravity.CENTER_VERTICAL);
        subscriptionRow.setClickable(true);
        subscriptionRow.setBackgroundResource(outValue.resourceId);
        subscriptionRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowheight));

        Drawable subscriptionDrawable = getDrawable(R.drawable.ic_subscription);
        subscriptionDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap subscriptionBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas subscriptionCanvas = new Canvas(subscriptionBitmap);
        subscriptionCanvas.drawColor(Color.rgb(30, 128, 240));
        // Unlike the other icons, this glyph is inset by padding instead of padding*3/2. At scale
        // 2.0 it spans 50 px of the 70 px square instead of 40, so it appears larger inside its
        // disc.
        subscriptionDrawable.setBounds(padding, padding,
                imageSize-padding, imageSize-padding);
        subscriptionDrawable.draw(subscriptionCanvas);
        RoundedBitmapDrawable subscriptionBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), subscriptionBitmap);
        subscriptionBitmapDrawable.setCircular(true);

        ImageView subscriptionIconView = new ImageView(this);
        subscriptionIconView.setImageDrawable(subscriptionBitmapDrawable);
        subscriptionIconView.setPadding(padding*6, padding, padding*6, padding);

        LinearLayout subscriptionTextLayout = new LinearLayout(this);
        subscriptionTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        subscriptionTextLayout.setOrientation(LinearLayout.VERTICAL);
        subscriptionTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView subscriptionTitle = new TextView(this);
        subscriptionTitle.setPadding(padding*3,0,padding,0);
        subscriptionTitle.setTextColor(Color.rgb(60, 60, 60));
        subscriptionTitle.setTextSize(fontSize+4);
        subscriptionTitle.setText(getString(R.string.subscription));

        TextView subscriptionSummary = new TextView(this);
        subscriptionSummary.setPadding(padding*3,0,padding,0);
        subscriptionSummary.setTextColor(Color.rgb(120, 120, 120));
        subscriptionSummary.setTextSize(fontSize+2);
        subscriptionSummary.setText(getString(R.string.subscription_summary));

        subscriptionRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The only listener that forwards fontSize; it also sends scale, deviceType and
                // market.
                Intent settingsIntent = new Intent(Settings2.this, SettingsSubscription.class);
                settingsIntent.putExtra("scale", scale);
                settingsIntent.putExtra("fontSize", fontSize);
                settingsIntent.putExtra("deviceType", deviceType);
                settingsIntent.putExtra("market", market);
                startActivity(settingsIntent);
            }
        });

        subscriptionTextLayout.addView(subscriptionTitle);
        subscriptionTextLayout.addView(subscriptionSummary);

        subscriptionRow.addView(subscriptionIconView);
        subscriptionRow.addView(subscriptionTextLayout);

        //---- backup/restore ---------------------------------------------------------------------------------------------

        LinearLayout backupRow = new LinearLayout(this);
        // Backup and restore row, the first entry under the data options heading in both layouts.
        backupRow.setOrientation(LinearLayout.HORIZONTAL);
        backupRow.setGravity(Gravity.CENTER_VERTICAL);
        backupRow.setClickable(true);
        backupRow.setBackgroundResource(outValue.resourceId);
        backupRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowheight));

        Drawable backupDrawable = getDrawable(R.drawable.ic_backup);
        backupDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap backupBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas backupCanvas = new Canvas(backupBitmap);
        backupCanvas.drawColor(Color.rgb(97, 173, 15));
        backupDrawable.setBounds(padding*3/2, padding*3/2,
                imageSize-padding*3/2, imageSize-padding*3/2);
        backupDrawable.draw(backupCanvas);
        RoundedBitmapDrawable backupBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), backupBitmap);
        backupBitmapDrawable.setCircular(true);

        ImageView backupIconView = new ImageView(this);
        backupIconView.setImageDrawable(backupBitmapDrawable);
        backupIconView.setPadding(padding*6, padding, padding*6, padding);

        LinearLayout backupTextLayout = new LinearLayout(this);
        backupTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        backupTextLayout.setOrientation(LinearLayout.VERTICAL);
        backupTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView backupTitle = new TextView(this);
        backupTitle.setPadding(padding*3,0,padding,0);
        backupTitle.setTextColor(Color.rgb(60, 60, 60));
        backupTitle.setTextSize(fontSize+4);
        backupTitle.setText(getString(R.string.backup_restore));

        TextView backupSummary = new TextView(this);
        backupSummary.setPadding(padding*3,0,padding,0);
        backupSummary.setTextColor(Color.rgb(120, 120, 120));
        backupSummary.setTextSize(fontSize+2);
        backupSummary.setText(getString(R.string.backup_summary));

        backupRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The backup screen receives currentYear and market along with scale and
                // deviceType.
                Intent settingsIntent = new Intent(Settings2.this, SettingsBackupRestore.class);
                settingsIntent.putExtra("scale", scale);
                settingsIntent.putExtra("deviceType", deviceType);
                settingsIntent.putExtra("currentYear", currentYear);
                settingsIntent.putExtra("market", market);
                startActivity(settingsIntent);
            }
        });

        backupTextLayout.addView(backupTitle);
        backupTextLayout.addView(backupSummary);

        backupRow.addView(backupIconView);
        backupRow.addView(backupTextLayout);

        //---- folder stats -------------------------------------------------------------------------------------

        LinearLayout folderRow = new LinearLayout(this);
        // Info row that opens the folder statistics screen; its title and summary come from the
        // info strings.
        folderRow.setOrientation(LinearLayout.HORIZONTAL);
        folderRow.setGravity(Gravity.CENTER_VERTICAL);
        folderRow.setClickable(true);
        folderRow.setBackgroundResource(outValue.resourceId);
        folderRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowheight));

        Drawable folderDrawable = getDrawable(R.drawable.ic_folder);
        folderDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap folderBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas folderCanvas = new Canvas(folderBitmap);
        folderCanvas.drawColor(Color.rgb(32, 120, 111));
        folderDrawable.setBounds(padding*3/2, padding*3/2,
                imageSize-padding*3/2, imageSize-padding*3/2);
        folderDrawable.draw(folderCanvas);
        RoundedBitmapDrawable folderBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), folderBitmap);
        folderBitmapDrawable.setCircular(true);

        ImageView folderIconView = new ImageView(this);
        folderIconView.setImageDrawable(folderBitmapDrawable);
        folderIconView.setPadding(padding*6, padding, padding*6, padding);

        LinearLayout folderTextLayout = new LinearLayout(this);
        folderTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        folderTextLayout.setOrientation(LinearLayout.VERTICAL);
        folderTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView folderTitle = new TextView(this);
        folderTitle.setPadding(padding*3,0,padding,0);
        folderTitle.setTextColor(Color.rgb(60, 60, 60));
        folderTitle.setTextSize(fontSize+4);
        folderTitle.setText(getString(R.string.info));

        TextView folderSummary = new TextView(this);
        folderSummary.setPadding(padding*3,0,padding,0);
        folderSummary.setTextColor(Color.rgb(120, 120, 120));
        folderSummary.setTextSize(fontSize+2);
        folderSummary.setText(getString(R.string.info_summary));

        folderRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The folder stats screen receives scale and deviceType.
                Intent settingsIntent = new Intent(Settings2.this, SettingsFolderStats.class);
                settingsIntent.putExtra("scale", scale);
                settingsIntent.putExtra("deviceType", deviceType);
                startActivity(settingsIntent);
            }
        });

        folderTextLayout.addView(folderTitle);
        folderTextLayout.addView(folderSummary);

        folderRow.addView(folderIconView);
        folderRow.addView(folderTextLayout);

        //---- csv export -------------------------------------------------------------------------------------

        LinearLayout exportRow = new LinearLayout(this);
        // CSV export row for the current year. It follows backup in both layouts.
        exportRow.setOrientation(LinearLayout.HORIZONTAL);
        exportRow.setGravity(Gravity.CENTER_VERTICAL);
        exportRow.setClickable(true);
        exportRow.setBackgroundResource(outValue.resourceId);
        exportRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowheight));

        LinearLayout exportTextLayout = new LinearLayout(this);
        exportTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        exportTextLayout.setOrientation(LinearLayout.VERTICAL);
        exportTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView exportTitle = new TextView(this);
        exportTitle.setPadding(padding*3,0,padding,0);
        exportTitle.setTextColor(Color.rgb(60, 60, 60));
        exportTitle.setTextSize(fontSize+4);
        exportTitle.setText(getString(R.string.csv_export_year));

        TextView exportSummary = new TextView(this);
        exportSummary.setPadding(padding*3,0,padding,0);
        exportSummary.setTextColor(Color.rgb(120, 120, 120));
        exportSummary.setTextSize(fontSize+2);
        exportSummary.setText(getString(R.string.csv_export_year_summary));

        Drawable exportDrawable = getDrawable(R.drawable.ic_spreadsheet);
        exportDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap exportBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas exportCanvas = new Canvas(exportBitmap);
        exportCanvas.drawColor(Color.rgb(252, 104, 16));
        exportDrawable.setBounds(padding*3/2, padding*3/2,
                imageSize-padding*3/2, imageSize-padding*3/2);
        exportDrawable.draw(exportCanvas);
        RoundedBitmapDrawable exportBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), exportBitmap);
        exportBitmapDrawable.setCircular(true);

        ImageView exportIconView = new ImageView(this);
        exportIconView.setImageDrawable(exportBitmapDrawable);
        exportIconView.setPadding(padding*6, padding, padding*6, padding);

        exportRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The only screen that receives currentTerm. It also receives currentYear, market,
                // scale and deviceType, the widest set of any row.
                Intent settingsIntent = new Intent(Settings2.this, SettingsCSVExport.class);
                settingsIntent.putExtra("scale", scale);
                settingsIntent.putExtra("deviceType", deviceType);
                settingsIntent.putExtra("market", market);
                settingsIntent.putExtra("currentYear", currentYear);
                settingsIntent.putExtra("currentTerm", currentTerm);
                startActivity(settingsIntent);
            }
        });

        exportTextLayout.addView(exportTitle);
        exportTextLayout.addView(exportSummary);

        exportRow.addView(exportIconView);
        exportRow.addView(exportTextLayout);

        //---- security ---------------------------------------------------------------------------------

        LinearLayout securityRow = new LinearLayout(this);
        // Security options row, last in the data group.
        securityRow.setOrientation(LinearLayout.HORIZONTAL);
        securityRow.setGravity(Gravity.CENTER_VERTICAL);
        securityRow.setClickable(true);
        securityRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowheight));
        securityRow.setBackgroundResource(outValue.resourceId);

        Drawable securityDrawable = getDrawable(R.drawable.ic_security);
        securityDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap securityBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas securityCanvas = new Canvas(securityBitmap);
        securityCanvas.drawColor(Color.rgb(253, 150, 31));
        securityDrawable.setBounds(padding*3/2, padding*3/2,
                imageSize-padding*3/2, imageSize-padding*3/2);
        securityDrawable.draw(securityCanvas);
        RoundedBitmapDrawable securityBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), securityBitmap);
        securityBitmapDrawable.setCircular(true);

        ImageView securityIconView = new ImageView(this);
        securityIconView.setImageDrawable(securityBitmapDrawable);
        securityIconView.setPadding(padding*6, padding, padding*6, padding);

        LinearLayout securityTextLayout = new LinearLayout(this);
        securityTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        securityTextLayout.setOrientation(LinearLayout.VERTICAL);
        securityTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView securityTitle = new TextView(this);
        securityTitle.setPadding(padding*3,0,padding,0);
        securityTitle.setTextColor(Color.rgb(60, 60, 60));
        securityTitle.setTextSize(fontSize+4);
        securityTitle.setText(getString(R.string.security_options));

        TextView securitySummary = new TextView(this);
        securitySummary.setPadding(padding*3,0,padding,0);
        securitySummary.setTextColor(Color.rgb(120, 120, 120));
        securitySummary.setTextSize(fontSize+2);
        securitySummary.setText(getString(R.string.security_summary));

        securityRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The security screen receives scale and deviceType.
                Intent settingsIntent = new Intent(Settings2.this, SettingsSecurity.class);
                settingsIntent.putExtra("scale", scale);
                settingsIntent.putExtra("deviceType", deviceType);
                startActivity(settingsIntent);
            }
        });

        securityTextLayout.addView(securityTitle);
        securityTextLayout.addView(securitySummary);

        securityRow.addView(securityIconView);
        securityRow.addView(securityTextLayout);

        //--- other apps ----------------------------------------------------------------------------------
        LinearLayout otherappsRow   = new LinearLayout(this);
        // Other apps row, shown under the about heading in both layouts.
        otherappsRow.setOrientation(LinearLayout.HORIZONTAL);
        otherappsRow.setGravity(Gravity.CENTER_VERTICAL);
        otherappsRow.setClickable(true);
        otherappsRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowheight));
        otherappsRow.setBackgroundResource(outValue.resourceId);

        // Reuses the sign-in glyph, drawn on its own fill color.
        Drawable otherappsDrawable = getDrawable(R.drawable.ic_signin);
        otherappsDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap otherappsBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas otherappsCanvas = new Canvas(otherappsBitmap);
        otherappsCanvas.drawColor(Color.rgb(29, 49, 138));
        otherappsDrawable.setBounds(padding*3/2, padding*3/2,
                imageSize-padding*3/2, imageSize-padding*3/2);
        otherappsDrawable.draw(otherappsCanvas);
        RoundedBitmapDrawable otherappsBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), otherappsBitmap);
        otherappsBitmapDrawable.setCircular(true);

        ImageView otherappsIconView = new ImageView(this);
        otherappsIconView.setImageDrawable(otherappsBitmapDrawable);
        otherappsIconView.setPadding(padding*6, padding, padding*6, padding);

        LinearLayout otherappsTextLayout = new LinearLayout(this);
        otherappsTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        otherappsTextLayout.setOrientation(LinearLayout.VERTICAL);
        otherappsTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView otherappsTitle = new TextView(this);
        otherappsTitle.setPadding(padding*3,0,padding,0);
        otherappsTitle.setTextColor(Color.rgb(60, 60, 60));
        otherappsTitle.setTextSize(fontSize+4);
        otherappsTitle.setText(getString(R.string.other_apps));

        TextView otherappsSummary = new TextView(this);
        otherappsSummary.setPadding(padding*3,0,padding,0);
        otherappsSummary.setTextColor(Color.rgb(120, 120, 120));
        otherappsSummary.setTextSize(fontSize+2);
        otherappsSummary.setText(getString(R.string.other_apps_summary));

        otherappsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OtherApps receives market and deviceType but not scale, unlike the settings
                // screens.
                Intent settingsIntent = new Intent(Settings2.this, OtherApps.class);
                settingsIntent.putExtra("market", market);
                settingsIntent.putExtra("deviceType", deviceType);
                startActivity(settingsIntent);
            }
        });

        otherappsTextLayout.addView(otherappsTitle);
        otherappsTextLayout.addView(otherappsSummary);

        otherappsRow.addView(otherappsIconView);
        otherappsRow.addView(otherappsTextLayout);

        //--- social media ----------------------------------------------------------------------------------
        LinearLayout socialmediaRow   = new LinearLayout(this);
        // Social media row, shown first under the about heading.
        socialmediaRow.setOrientation(LinearLayout.HORIZONTAL);
        socialmediaRow.setGravity(Gravity.CENTER_VERTICAL);
        socialmediaRow.setClickable(true);
        socialmediaRow.setBackgroundResource(outValue.resourceId);
        socialmediaRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowheight));

        Drawable socialmediaDrawable = getDrawable(R.drawable.ic_social);
        socialmediaDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap socialmediaBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas socialmediaCanvas = new Canvas(socialmediaBitmap);
        socialmediaCanvas.drawColor(Color.rgb(142, 149, 209));
        socialmediaDrawable.setBounds(padding*3/2, padding*3/2,
                imageSize-padding*3/2, imageSize-padding*3/2);
        socialmediaDrawable.draw(socialmediaCanvas);
        RoundedBitmapDrawable socialmediaBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), socialmediaBitmap);
        socialmediaBitmapDrawable.setCircular(true);

        ImageView socialmediaIconView = new ImageView(this);
        socialmediaIconView.setImageDrawable(socialmediaBitmapDrawable);
        socialmediaIconView.setPadding(padding*6, padding, padding*6, padding);

        LinearLayout socialmediaTextLayout = new LinearLayout(this);
        socialmediaTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        socialmediaTextLayout.setOrientation(LinearLayout.VERTICAL);
        socialmediaTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView socialmediaTitle = new TextView(this);
        socialmediaTitle.setPadding(padding*3,0,padding,0);
        socialmediaTitle.setTextColor(Color.rgb(60, 60, 60));
        socialmediaTitle.setTextSize(fontSize+4);
        socialmediaTitle.setText(getString(R.string.social_media));

        TextView socialmediaSummary = new TextView(this);
        socialmediaSummary.setPadding(padding*3,0,padding,0);
        socialmediaSummary.setTextColor(Color.rgb(120, 120, 120));
        socialmediaSummary.setTextSize(fontSize+2);
        socialmediaSummary.setText(getString(R.string.social_media_summary));

        socialmediaRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SocialMedia receives market and deviceType, as OtherApps does.
                Intent settingsIntent = new Intent(Settings2.this, SocialMedia.class);
                settingsIntent.putExtra("market", market);
                settingsIntent.putExtra("deviceType", deviceType);
                startActivity(settingsIntent);
            }
        });

        socialmediaTextLayout.addView(socialmediaTitle);
        socialmediaTextLayout.addView(socialmediaSummary);

        socialmediaRow.addView(socialmediaIconView);
        socialmediaRow.addView(socialmediaTextLayout);

        // title colors

        subscriptionTitle.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        // Runs after every row exists, so that all 19 titles end in the theme's textPrimary. This
        // includes the bulk email and sign-in titles, which had no explicit color before. Because
        // the last setTextColor call wins, the earlier grey on the other titles is replaced.
        backupTitle.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        exportTitle.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        folderTitle.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        securityTitle.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        displayTitle.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        termTitle.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        attendanceTitle.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        gradeTitle.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        pdfTitle.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        quickNotesTitle.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        advisorsTitle.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        randomTitle.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        gclassroomTitle.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        bulkemailTitle.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        cloudTitle.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        signInTitle.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        socialmediaTitle.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        otherappsTitle.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));

        // Vertical holder that only the narrow branch fills and attaches.
        LinearLayout widgetLayout = new LinearLayout(this);
        widgetLayout.setOrientation(LinearLayout.VERTICAL);

        // Wide branch: rows go two per line into five rounded cards, separated by small spacers. A
        // view can have only one parent, so each row is added to exactly one container in either
        // branch. Adding a row to a second container would throw IllegalStateException.
        if (screenWidthDp > 720) {

            // Card column width of 350 dp, which is 700 px at scale 2.0. Two columns take 700 of
            // the 710 dp left inside the group's 5 dp side padding.
            int cardwidth = (int) (350 * scale);

            LinearLayout subscriptionLinearLayout = new LinearLayout(this);
            subscriptionLinearLayout.setOrientation(LinearLayout.VERTICAL);
            subscriptionLinearLayout.setBackgroundResource(R.drawable.rounded_view);
            // The shared rounded background is tinted by a multiply filter with
            // viewBackgroundSecondary, so the card takes that color and keeps its rounded shape.
            subscriptionLinearLayout.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.viewBackgroundSecondary), PorterDuff.Mode.MULTIPLY);
            // Elevation takes raw pixels, so this is 10 px at any scale rather than a dp value.
            subscriptionLinearLayout.setElevation(10);

            TextView subscriptionTitleView = new TextView(this);
            subscriptionTitleView.setText(getString(R.string.subscription));
            subscriptionTitleView.setTypeface(null, Typeface.BOLD);
            // Card headings use a fixed 14 sp bold size and are not tied to fontSize.
            subscriptionTitleView.setTextSize(14);
            subscriptionTitleView.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
            subscriptionTitleView.setPadding(padding*6, padding*2, padding, padding*2);

            subscriptionLinearLayout.addView(subscriptionTitleView);
            subscriptionLinearLayout.addView(subscriptionRow);
            // Layout params may be replaced after addView. This narrows the row from full width to
            // one card column.
            subscriptionRow.setLayoutParams(new LinearLayout.LayoutParams(cardwidth, rowheight));

            LinearLayout tabsLinearLayout = new LinearLayout(this);
            tabsLinearLayout.setOrientation(LinearLayout.VERTICAL);
            tabsLinearLayout.setBackgroundResource(R.drawable.rounded_view);
            tabsLinearLayout.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.viewBackgroundSecondary), PorterDuff.Mode.MULTIPLY);
            tabsLinearLayout.setElevation(10);

            TextView tabsTitleView = new TextView(this);
            tabsTitleView.setText(getString(R.string.rename_tabs));
            tabsTitleView.setTypeface(null, Typeface.BOLD);
            tabsTitleView.setTextSize(14);
            tabsTitleView.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
            tabsTitleView.setPadding(padding*6, padding*2, padding, padding*2);

            LinearLayout tabsLayout = new LinearLayout(this);
            tabsLayout.setOrientation(LinearLayout.HORIZONTAL);

            // Only the first row of each pair is narrowed to cardwidth. The second row keeps the
            // full-width params it was built with.
            termRow.setLayoutParams(new LinearLayout.LayoutParams(cardwidth, rowheight));
            tabsLayout.addView(termRow);
            tabsLayout.addView(pdfRow);

            LinearLayout tabsLayout2 = new LinearLayout(this);
            tabsLayout2.setOrientation(LinearLayout.HORIZONTAL);

            attendanceRow.setLayoutParams(new LinearLayout.LayoutParams(cardwidth, rowheight));
            tabsLayout2.addView(attendanceRow);
            tabsLayout2.addView(gradeRow);

            LinearLayout tabsLayout3 = new LinearLayout(this);
            tabsLayout3.setOrientation(LinearLayout.HORIZONTAL);

            quickNotesRow.setLayoutParams(new LinearLayout.LayoutParams(cardwidth, rowheight));
            tabsLayout3.addView(quickNotesRow);
            tabsLayout3.addView(advisorsRow);

            LinearLayout tabsLayout6 = new LinearLayout(this);
            tabsLayout6.setOrientation(LinearLayout.HORIZONTAL);

            displayRow.setLayoutParams(new LinearLayout.LayoutParams(cardwidth, rowheight));
            tabsLayout6.addView(displayRow);
            tabsLayout6.addView(randomRow);

            // Lines are added in this order: term and PDF, then display and random, then
            // attendance and grades, then quick notes and advisors. The numbering of the layout
            // variables does not match this order.
            tabsLinearLayout.addView(tabsTitleView);
            tabsLinearLayout.addView(tabsLayout);
            tabsLinearLayout.addView(tabsLayout6);
            tabsLinearLayout.addView(tabsLayout2);
            tabsLinearLayout.addView(tabsLayout3);

            LinearLayout backupLinearLayout = new LinearLayout(this);
            backupLinearLayout.setOrientation(LinearLayout.VERTICAL);
            backupLinearLayout.setBackgroundResource(R.drawable.rounded_view);
            backupLinearLayout.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.viewBackgroundSecondary), PorterDuff.Mode.MULTIPLY);
            backupLinearLayout.setElevation(10);

            TextView backupTitleView = new TextView(this);
            backupTitleView.setText(getString(R.string.data_options));
            backupTitleView.setTypeface(null, Typeface.BOLD);
            backupTitleView.setTextSize(14);
            backupTitleView.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
            backupTitleView.setPadding(padding*6, padding*2, padding, padding*2);

            LinearLayout backupLayout = new LinearLayout(this);
            backupLayout.setOrientation(LinearLayout.HORIZONTAL);

            // Backup takes the first column, and export follows on the same line.
            backupRow.setLayoutParams(new LinearLayout.LayoutParams(cardwidth, rowheight));
            backupLayout.addView(backupRow);
            backupLayout.addView(exportRow);

            LinearLayout backupLayout3 = new LinearLayout(this);
            backupLayout3.setOrientation(LinearLayout.HORIZONTAL);

            folderRow.setLayoutParams(new LinearLayout.LayoutParams(cardwidth, rowheight));
            // Both rows on this line are narrowed to cardwidth, unlike the other pairs, where only
            // the first row is narrowed.
            securityRow.setLayoutParams(new LinearLayout.LayoutParams(cardwidth, rowheight));
            backupLayout3.addView(folderRow);
            backupLayout3.addView(securityRow);

            backupLinearLayout.addView(backupTitleView);
            backupLinearLayout.addView(backupLayout);
            backupLinearLayout.addView(backupLayout3);

            LinearLayout featuresLinearLayout = new LinearLayout(this);
            featuresLinearLayout.setOrientation(LinearLayout.VERTICAL);
            featuresLinearLayout.setBackgroundResource(R.drawable.rounded_view);
            featuresLinearLayout.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.viewBackgroundSecondary), PorterDuff.Mode.MULTIPLY);
            featuresLinearLayout.setElevation(10);

            TextView featuresTitleView = new TextView(this);
            featuresTitleView.setText(getString(R.string.grading_office));
            featuresTitleView.setTypeface(null, Typeface.BOLD);
            featuresTitleView.setTextSize(14);
            featuresTitleView.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
            featuresTitleView.setPadding(padding*6, padding*2, padding, padding*2);

            LinearLayout featuresLayout1 = new LinearLayout(this);
            featuresLayout1.setOrientation(LinearLayout.HORIZONTAL);

            bulkemailRow.setLayoutParams(new LinearLayout.LayoutParams(cardwidth, rowheight));
            featuresLayout1.addView(bulkemailRow);
            featuresLayout1.addView(gclassroomRow);

            LinearLayout featuresLayout2 = new LinearLayout(this);
            featuresLayout2.setOrientation(LinearLayout.HORIZONTAL);

            cloudRow.setLayoutParams(new LinearLayout.LayoutParams(cardwidth, rowheight));
            featuresLayout2.addView(cloudRow);
            // Sign-in joins cloud on the second line only for the "Google" market. A null market
            // would throw here.
            if (market.equals("Google")) {
                featuresLayout2.addView(signInRow);
            }

            featuresLinearLayout.addView(featuresTitleView);
            // The bulk email and Classroom line is left out entirely when Play services are
            // missing; the card then holds only its heading and the cloud line.
            if (isPlayServicesAvailable()) {
                featuresLinearLayout.addView(featuresLayout1);
            }
            featuresLinearLayout.addView(featuresLayout2);

            LinearLayout helpLinearLayout = new LinearLayout(this);
            helpLinearLayout.setOrientation(LinearLayout.VERTICAL);
            helpLinearLayout.setBackgroundResource(R.drawable.rounded_view);
            helpLinearLayout.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.viewBackgroundSecondary), PorterDuff.Mode.MULTIPLY);
            helpLinearLayout.setElevation(10);

            TextView helpTitleView = new TextView(this);
            helpTitleView.setText(getString(R.string.about_title));
            helpTitleView.setTypeface(null, Typeface.BOLD);
            helpTitleView.setTextSize(14);
            helpTitleView.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
            helpTitleView.setPadding(padding*6, padding*2, padding, padding*2);

            LinearLayout helpLayout = new LinearLayout(this);
            helpLayout.setOrientation(LinearLayout.HORIZONTAL);

            socialmediaRow.setLayoutParams(new LinearLayout.LayoutParams(cardwidth, rowheight));
            helpLayout.addView(socialmediaRow);
            helpLayout.addView(otherappsRow);

            helpLinearLayout.addView(helpTitleView);
            helpLinearLayout.addView(helpLayout);

            TextView viewSpave1 = new TextView(this);
            viewSpave1.setText("");
            // Empty 6 sp text views act as vertical gaps between cards. Their height comes from
            // the font's line height, so the gap grows with the user's text scale.
            viewSpave1.setTextSize(6);

            // Cards appear from top to bottom as subscription, data, tabs, features and about.
            // Each is preceded by a spacer.
            contentGroup.addView(viewSpave1);
            contentGroup.addView(subscriptionLinearLayout);

            TextView viewSpave2 = new TextView(this);
            viewSpave2.setText("");
            viewSpave2.setTextSize(6);

            contentGroup.addView(viewSpave2);
            contentGroup.addView(backupLinearLayout);

            TextView viewSpave3 = new TextView(this);
            viewSpave3.setText("");
            viewSpave3.setTextSize(6);

            contentGroup.addView(viewSpave3);
            contentGroup.addView(tabsLinearLayout);

            TextView viewSpave4 = new TextView(this);
            viewSpave4.setText("");
            viewSpave4.setTextSize(6);

            contentGroup.addView(viewSpave4);
            contentGroup.addView(featuresLinearLayout);

            TextView viewSpave5 = new TextView(this);
            viewSpave5.setText("");
            viewSpave5.setTextSize(6);

            contentGroup.addView(viewSpave5);
            contentGroup.addView(helpLinearLayout);

            TextView viewSpave6 = new TextView(this);
            viewSpave6.setText("");
            // The last spacer is larger, at 20 sp, and leaves room below the final card when
            // scrolled to the end.
            viewSpave6.setTextSize(20);

            contentGroup.addView(viewSpave6);

            // The scroll view is attached only after contentLayout holds the whole column. The
            // else branch ends with the same two steps.
            scrollView.addView(contentLayout);
            rootLayout.addView(scrollView);

        } else {

            //---- create groups ---------------------------------------------------------

            LinearLayout subscriptionGroup = new LinearLayout(this);
            // Narrow branch: one column of groups with rounded top corners, each headed by a bold
            // title. The subscription group is the only one without a title, holding just its row.
            subscriptionGroup.setBackgroundResource(R.drawable.round_rect_left_top_right_top);
            subscriptionGroup.addView(subscriptionRow);
            widgetLayout.addView(subscriptionGroup);

            LinearLayout dataGroup = new LinearLayout(this);
            dataGroup.setOrientation(LinearLayout.VERTICAL);
            // The data group stacks backup, export, folder stats and security under the data
            // options heading.
            dataGroup.setBackgroundResource(R.drawable.round_rect_left_top_right_top);

            TextView dataTitleView = new TextView(this);
            dataTitleView.setText(getString(R.string.data_options));
            dataTitleView.setTypeface(null, Typeface.BOLD);
            dataTitleView.setTextSize(14);
            dataTitleView.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
            dataTitleView.setPadding(padding*6, padding*2, padding, padding*2);

            // Gives the text columns a transparent background, so the group's rounded background
            // shows behind the text.
            backupTextLayout.setBackgroundColor(Color.TRANSPARENT);
            exportTextLayout.setBackgroundColor(Color.TRANSPARENT);
            folderTextLayout.setBackgroundColor(Color.TRANSPARENT);
            securityTextLayout.setBackgroundColor(Color.TRANSPARENT);

            dataGroup.addView(dataTitleView);
            dataGroup.addView(backupRow);
            dataGroup.addView(exportRow);
            dataGroup.addView(folderRow);
            dataGroup.addView(securityRow);

            widgetLayout.addView(dataGroup);

            LinearLayout tabGroup = new LinearLayout(this);
            tabGroup.setOrientation(LinearLayout.VERTICAL);
            tabGroup.setBackgroundResource(R.drawable.round_rect_left_top_right_top);

            TextView tabTitleView = new TextView(this);
            tabTitleView.setText(getString(R.string.rename_tabs));
            tabTitleView.setTypeface(null, Typeface.BOLD);
            tabTitleView.setTextSize(14);
            tabTitleView.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
            tabTitleView.setPadding(padding*6, padding*2, padding, padding*2);

            termTextLayout.setBackgroundColor(Color.TRANSPARENT);
            attendanceTextLayout.setBackgroundColor(Color.TRANSPARENT);
            gradeTextLayout.setBackgroundColor(Color.TRANSPARENT);
            quickNotesTextLayout.setBackgroundColor(Color.TRANSPARENT);
            advisorsTextLayout.setBackgroundColor(Color.TRANSPARENT);
            randomTextLayout.setBackgroundColor(Color.TRANSPARENT);
            displayTextLayout.setBackgroundColor(Color.TRANSPARENT);

            // The list order differs from the card layout: display comes first, followed by term,
            // attendance, grades, PDF, quick notes, advisors and random.
            tabGroup.addView(tabTitleView);
            tabGroup.addView(displayRow);
            tabGroup.addView(termRow);
            tabGroup.addView(attendanceRow);
            tabGroup.addView(gradeRow);
            tabGroup.addView(pdfRow);
            tabGroup.addView(quickNotesRow);
            tabGroup.addView(advisorsRow);
            tabGroup.addView(randomRow);

            widgetLayout.addView(tabGroup);

            LinearLayout bulkGroup = new LinearLayout(this);
            bulkGroup.setOrientation(LinearLayout.VERTICAL);
            bulkGroup.setBackgroundResource(R.drawable.round_rect_left_top_right_top);

            TextView bulkTitleView = new TextView(this);
            // The list reuses the grading_office heading that the wide layout uses for its
            // features card.
            bulkTitleView.setText(getString(R.string.grading_office));
            bulkTitleView.setTypeface(null, Typeface.BOLD);
            bulkTitleView.setTextSize(14);
            bulkTitleView.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
            bulkTitleView.setPadding(padding*6, padding*2, padding, padding*2);

            gclassroomTextLayout.setBackgroundColor(Color.TRANSPARENT);
            bulkemailTextLayout.setBackgroundColor(Color.TRANSPARENT);

            bulkGroup.addView(bulkTitleView);
            // The Classroom and bulk email rows are attached or left out together, depending on a
            // single Play services check.
            if (isPlayServicesAvailable()) {
                bulkGroup.addView(gclassroomRow);
                bulkGroup.addView(bulkemailRow);
            }
            bulkGroup.addView(cloudRow);
            // Sign-in follows cloud only for the "Google" market, matching the wide layout.
            if (market.equals("Google")) {
                bulkGroup.addView(signInRow);
            }

            widgetLayout.addView(bulkGroup);

            TextView moreTitleView = new TextView(this);
            moreTitleView.setText(getString(R.string.about_title));
            moreTitleView.setTypeface(null, Typeface.BOLD);
            moreTitleView.setTextSize(14);
            moreTitleView.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
            moreTitleView.setPadding(padding*6, padding*2, padding, padding*2);

            // Replaces the selectable background set on this row when it was built, and its text
            // column's background, with transparent.
            socialmediaRow.setBackgroundColor(Color.TRANSPARENT);
            socialmediaTextLayout.setBackgroundColor(Color.TRANSPARENT);

            // The about heading and its two rows go straight into widgetLayout, not into a group
            // with a rounded background.
            widgetLayout.addView(moreTitleView);
            widgetLayout.addView(socialmediaRow);
            widgetLayout.addView(otherappsRow);

            contentGroup.addView(widgetLayout);

            scrollView.addView(contentLayout);
            rootLayout.addView(scrollView);
        }

        // Called once, after either branch has attached the scroll view to rootLayout below the
        // toolbar.
        setContentView(rootLayout);
    }

    /**
     * Inflates the menu_empty menu resource into the toolbar. Returning true tells the framework
     * to display the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    /**
     * Handles the Up arrow enabled in onCreate by finishing this activity, which returns to the
     * screen that started it. Every item, home included, is still passed on to the superclass, and
     * its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
