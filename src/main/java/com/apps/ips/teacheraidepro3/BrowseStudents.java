/*
 * Shows every student stored for the current year as a searchable, alphabetised list, and lets the
 * user open a student's record or an attendance report. onCreate measures the screen, picks a size
 * class, builds the search bar and an empty list container, and then calls loadStudents.
 * loadStudents parses the comma-separated student list from shared preferences into parallel
 * arrays and builds one row per student. It then finds each student's class, sorts the arrays
 * (saving the new order back to preferences) and filters the rows into view. The search box
 * re-runs the filter on every edit, and row clicks use the array position stored in each view's
 * tag to start other activities.
 */
package com.apps.ips.teacheraidepro3;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.text.Collator;
import java.util.Locale;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class BrowseStudents extends AppCompatActivity {
   /**
    * deviceType is "phone", "mtablet" or "ltablet", set in onCreate from the screen's shorter side
    * in dp; market is only forwarded to the report activity.
    */
   public String deviceType, market = "Google", yearLabel;
   /**
    * maxStudents fixes the length of every per-student array below; maxClasses bounds the
    * class-slot search in findStudentClasses; studentCount is how many array entries are filled.
    */
   public int maxStudents = 2500, maxClasses = 20, currentYear, currentTerm, studentCount,
         screenWidth, screenHeight, totalStudents, padding, matchCount;

   public float density;
   public TypedValue selectableBackground;
   public SharedPreferences prefs;
   public SharedPreferences.Editor prefsEditor;
   /**
    * Parallel arrays: index i in firstNames, lastNames, details, classIndices and the view arrays
    * all refer to the same student position, and sortStudents swaps the data arrays together to
    * keep that true.
    */
   public String[] firstNames = new String[maxStudents];
   public String[] lastNames = new String[maxStudents];
   public String[] details = new String[maxStudents];
   /**
    * Holds the class slot (0 to maxClasses-1) where each student was found, or -1 when no class
    * contains them.
    */
   public int[] classIndices = new int[maxStudents];
   public String studentsListRaw;

   /**
    * Row views are created once per load and reused by filterStudents, which only re-adds matching
    * rows and rewrites their text.
    */
   public LinearLayout[] rows = new LinearLayout[maxStudents];
   public LinearLayout[] textColumns = new LinearLayout[maxStudents];
   public TextView[] nameViews = new TextView[maxStudents];
   public TextView[] detailViews = new TextView[maxStudents];
   public TextView emptyView;
   public ImageView[] reportIcons = new ImageView[maxStudents];
   public int prefsMode = Activity.MODE_PRIVATE;

   public EditText searchBox;
   public LinearLayout studentListContainer, tipOverlay;
   /**
    * Tracks whether the help overlay is visible so the help menu item can toggle it.
    */
   public boolean tipShown = false;

   @Override
   public void onStart() {
      super.onStart();
      // The tip flag defaults to true, so the overlay appears on the first start only; commit
      // writes it synchronously before the user can leave.
      if (prefs.getBoolean("studentLocatorTips", true)) {
         showTutorial();
         prefsEditor.putBoolean("studentLocatorTips", false);
         prefsEditor.commit();
      }
   }

   /**
    * Links each student to the first class whose stored roster contains the text
    * "first,last,details"; the match is a plain substring test, not an exact entry match.
    */
   public void findStudentClasses() {
      String  studentString, currentClass;

      for (int count = 0; count < studentCount; count++){
         classIndices[count] = -1;
         studentString = firstNames[count] + "," + lastNames[count] + "," + details[count];
         boolean found = false;
         for (int count2 = 0; count2 < maxClasses && !found; count2++){
            // The class key packs year, term and slot into one number, for example year 2, term 1,
            // slot 3 gives 20103; a missing key yields " , ", which matches no real student.
            currentClass = prefs.getString("classStudentNames" + (currentYear * 10000 + currentTerm * 100 + count2), " , ");
            if (currentClass.contains(studentString)) {
               classIndices[count] = count2;
               found = true;
            }
         }
      }
   }

   /**
    * Rebuilds the visible list from scratch; a student matches when the filter is a substring of
    * the lowercased first name, last name or details, and an empty filter matches everyone.
    */
   public void filterStudents(String filter) {
      studentListContainer.removeAllViews();
      matchCount = 0;
      for (int count = 0; count < studentCount; count++) {
         if (firstNames[count].toLowerCase(Locale.getDefault()).contains(filter) || lastNames[count].toLowerCase(Locale.getDefault()).contains(filter) || details[count].toLowerCase(Locale.getDefault()).contains(filter)) {
            // Text is set here rather than at creation because sortStudents reorders the data
            // arrays after the rows are built; this keeps row i showing the student now at index
            // i.
            nameViews[count].setText(lastNames[count] + ", " + firstNames[count]);
            detailViews[count].setText(details[count]);
            studentListContainer.addView(rows[count]);
            matchCount++;
         }
      }
      // The shared emptyView is added only when nothing matched, and removeAllViews above detaches
      // it again on the next call.
      if (matchCount == 0)
         studentListContainer.addView(emptyView);
   }

   /**
    * Must run after searchBox and studentListContainer exist, since it ends by filtering into the
    * container using the search text.
    */
   public void loadStudents() {
      int current_id;
      String[] listArray;

      // The list has the form " ,first,last,details,...,first,last,details, " with a placeholder
      // entry at each end; the default " , " describes an empty year.
      studentsListRaw = prefs.getString("allStudentsList" + currentYear, " , ");
      listArray = studentsListRaw.split(",");
      // The two placeholder entries are removed before dividing by three: " ,A,B,C, " splits into
      // 5 entries, so (5-2)/3 = 1 student, and the default splits into 2, giving 0.
      studentCount = (listArray.length - 2) / 3;
      totalStudents = studentCount;
      int nameWidth;
      // Name width is the list width for the size class minus 60dp left for the icon and padding;
      // on a 1080px phone at density 2.75 that is 864 - 165 = 699px.
      if (deviceType.equals("phone")){
         nameWidth = (int)((screenWidth * 4/5 - 60 * density)) ;
      } else if (deviceType.equals("mtablet")) {
         nameWidth = (int)((screenWidth * 3/5 - 60 * density)) ;
      } else
         nameWidth = (int)((screenWidth * 2/5 - 60 * density)) ;

      int nameColor = ContextCompat.getColor(this, R.color.red_brown);

      int detailColor = ContextCompat.getColor(this, R.color.green_brown);

      int iconColor = ContextCompat.getColor(this, R.color.lightblue);

      for (int count = 0; count < studentCount; count++) {
         // each student takes three entries after the leading placeholder
         current_id = 1 + 3 * count;
         firstNames[count] = listArray[current_id];
         current_id++;
         lastNames[count] = listArray[current_id];
         current_id++;
         details[count] = listArray[current_id];

         textColumns[count] = new LinearLayout(this);
         textColumns[count].setOrientation(LinearLayout.VERTICAL);
         // The tag holds the array position, which the click listeners read to find which student
         // was tapped.
         textColumns[count].setTag(count);
         textColumns[count].setBackgroundResource(selectableBackground.resourceId);
         // Tapping the name area opens the student record; the icon added below opens the report
         // instead.
         textColumns[count].setOnClickListener(openStudentListener);

         nameViews[count] = new TextView(this);
         nameViews[count].setTextSize(16);
         nameViews[count].setPadding(padding, padding, padding, 0);
         nameViews[count].setWidth(nameWidth);
         nameViews[count].setSingleLine(true);
         detailViews[count] = new TextView(this);
         detailViews[count].setTextSize(12);
         detailViews[count].setPadding(padding * 4, 0, padding, padding);
         detailViews[count].setSingleLine(true);

         nameViews[count].setTextColor(nameColor);
         detailViews[count].setTextColor(detailColor);
         textColumns[count].addView(nameViews[count]);
         textColumns[count].addView(detailViews[count]);

         reportIcons[count] = new ImageView(this);
         // The icon carries the same position tag as its text column.
         reportIcons[count].setTag(count);

         reportIcons[count].setPadding(padding, padding, padding, padding);
         reportIcons[count].setImageResource(R.drawable.ic_baseline_today_24);
         reportIcons[count].setBackgroundResource(selectableBackground.resourceId);
         reportIcons[count].setColorFilter(iconColor);
         reportIcons[count].setOnClickListener(openReportListener);
         rows[count] = new LinearLayout(this);
         rows[count].setOrientation(LinearLayout.HORIZONTAL);
         rows[count].setGravity(Gravity.CENTER_VERTICAL);
         rows[count].addView(textColumns[count]);
         rows[count].addView(reportIcons[count]);
      }
      // Class lookup runs before sorting so that classIndices is filled and then swapped along
      // with the names.
      findStudentClasses();
      sortStudents();
      filterStudents(searchBox.getText().toString());
   }

   /**
    * Shows a dismissable dialog whose only button just closes it.
    */
   public void showAlert(String title, String message) {

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(title)
            .setMessage(message)
            .setCancelable(true)
            .setPositiveButton(getString(R.string.ok),
                  new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {

                        // if this button is clicked, just close
                        // the dialog box and do nothing
                     }
                  });
      AlertDialog alert = builder.create();
      alert.show();
   }


   /**
    * Builds a new full-screen translucent overlay with a hint and a tutorial link and lays it over
    * the content; tapping the overlay hides it with GONE but leaves it in the view tree.
    */
   public void showTutorial() {
      tipShown = true;
      ViewGroup.LayoutParams layoutParams;
      layoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
      tipOverlay = new LinearLayout(this);
      tipOverlay.setOrientation(LinearLayout.VERTICAL);
      tipOverlay.setBackgroundColor(ContextCompat.getColor(this, R.color.lighter_red_transparent));
      tipOverlay.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            tipOverlay.setVisibility(View.GONE);
            tipShown = false;
         }
      });
      int tipPadding = (int) (density * 10);
      TextView tip = new TextView(this);
      tip.setText(getString(R.string.clickOutsideToClose));

      tip.setTextColor(Color.WHITE);
      // Portrait screens get a large top margin, while landscape screens pad a fifth of the width
      // on each side to keep the hint text narrow.
      if (screenWidth < screenHeight) {
         if (deviceType.equals("phone"))
            tip.setTextSize(16);
         else tip.setTextSize(18);
         tip.setPadding((2 * tipPadding), (6 * tipPadding), (2 * tipPadding), (2 * tipPadding));
      } else {
         if (deviceType.equals("phone"))
            tip.setTextSize(16);
         else tip.setTextSize(18);
         tip.setPadding(((int) (screenWidth / 5)), (2 * tipPadding), ((int) (screenWidth / 5)), (2 * tipPadding));
      }
      TextView step = new TextView(this);
      step.setText("Add Students YouTube Tutorial");
      step.setTextSize(22);
      step.setTextColor(Color.WHITE);
      step.setTypeface(null, Typeface.BOLD);
      step.setPadding(padding * 4, padding * 3, padding, padding);
      // Opens the tutorial video, with tablets getting a different video from phones.
      step.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            try {
               // This only checks whether the video app package is installed; if it is missing,
               // the exception path opens a web link in a browser instead.
               getPackageManager().getApplicationInfo("com.google.android.youtube", 0);
            } catch (PackageManager.NameNotFoundException e) {
               if(deviceType.equals("mtablet") || deviceType.equals("ltablet"))
                  startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.youtube.com/watch?v=vLLD5O6he1A")));
               else
               startActivity(new Intent(Intent.ACTION_VIEW,
                     Uri.parse("http://www.youtube.com/watch?v=ObE62aLd9lw")));
               // Returning here stops the app-scheme intent below from also firing when the app is
               // missing.
               return;
            }
            String videoID = "";
            Intent intent;
            if(deviceType.equals("mtablet") || deviceType.equals("ltablet"))
               videoID = "vLLD5O6he1A";
            else
               videoID = "ObE62aLd9lw";
            // The "vnd.youtube:" scheme hands the video ID straight to the installed app.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoID));
            startActivity(intent);

         }
      });
      tipOverlay.addView(tip);
      tipOverlay.addView(step);
      addContentView(tipOverlay, layoutParams);

   }

   /**
    * Sorts in two bubble-sort stages: first by last name using the locale Collator, then by first
    * name among neighbours whose last names are exactly equal. Each stage repeats passes until one
    * pass makes no swap.
    */
   public void sortStudents() {
      boolean notSorted = true;
      // culled records whether any swap happened, so the stored list is rewritten only when the
      // order actually changed.
      boolean culled = false;
      Collator collator = Collator.getInstance();
      while (notSorted) {
         notSorted = false;
         for (int count = 0; count < studentCount - 1; count++) {
            if (collator.compare(lastNames[count], lastNames[count + 1]) > 0) {

               notSorted = true;

               culled = true;
               // All four parallel arrays are swapped together so each index still describes one
               // student.
               String tempFirst = firstNames[count + 1];
               firstNames[count + 1] = firstNames[count];
               firstNames[count] = tempFirst;
               String tempLast = lastNames[count + 1];
               lastNames[count + 1] = lastNames[count];
               lastNames[count] = tempLast;
               String tempDetail = details[count + 1];
               details[count + 1] = details[count];
               details[count] = tempDetail;
               int tempIndex = classIndices[count + 1];
               classIndices[count + 1] = classIndices[count];
               classIndices[count] = tempIndex;
            }
         }
      }
      notSorted = true;
      while (notSorted) {

         notSorted = false;
         for (int count = 0; count < studentCount - 1; count++) {
            // Only adjacent entries with identical last names are compared, which works because
            // the first stage has already grouped equal last names together.
            if (lastNames[count].equals(lastNames[count + 1]) && collator.compare(firstNames[count], firstNames[count + 1]) > 0) {
               Log.e("TAPRO33", "sameLastName");
               notSorted = true;
               culled = true;
               String tempFirst = firstNames[count + 1];
               firstNames[count + 1] = firstNames[count];
               firstNames[count] = tempFirst;
               String tempLast = lastNames[count + 1];
               lastNames[count + 1] = lastNames[count];
               lastNames[count] = tempLast;
               String tempDetail = details[count + 1];
               details[count + 1] = details[count];
               details[count] = tempDetail;
               int tempClass = classIndices[count + 1];
               classIndices[count + 1] = classIndices[count];
               classIndices[count] = tempClass;
            }
         }
      }

      if (culled) {
         // Rebuilds the list in the same " ,f,l,d,... " form that loadStudents parses, including
         // the leading and trailing placeholders, so the next load gets the same count.
         studentsListRaw = " ,";
         for (int count = 0; count < studentCount; count++) {
            studentsListRaw += firstNames[count]
                  + ",";
            studentsListRaw += lastNames[count]
                  + ",";
            studentsListRaw += details[count] + ",";
         }
         studentsListRaw += " ";
         prefsEditor.putString("allStudentsList" + currentYear, studentsListRaw);
         prefsEditor.commit();
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // The application object is cast here but not used anywhere in this activity.
      GlobalVar PVars = (GlobalVar) getApplicationContext();
      LinearLayout.LayoutParams layoutParams;

      selectableBackground = new TypedValue();
      // Resolves the theme's ripple or highlight drawable, which is given to each clickable row
      // part.
      this.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

      prefs = getSharedPreferences("UserDB", prefsMode);
      prefsEditor = prefs.edit();
      // currentYear is zero-based, which is why the label below adds one.
      currentYear = prefs.getInt("currentYear", 0);
      currentTerm = prefs.getInt("currentMP", 0);

      yearLabel = "Year " + (currentYear+1);
      density = getResources().getDisplayMetrics().density;

      Point p = new Point();
      getWindowManager().getDefaultDisplay().getSize(p);
      screenWidth = p.x;
      screenHeight = p.y;

      int shortDimension, dpWidth = screenWidth, dpHeight = screenHeight;

      // Pixel sizes are converted to dp. The shorter side decides the size class: under 480dp is
      // phone, under 720dp is mtablet, and anything else is ltablet. For example, 1080x2340px at
      // density 2.75 gives 392dp, so the device is a phone.
      dpHeight = (int) (dpHeight / density);
      dpWidth = (int) (dpWidth / density);
      if (dpWidth > dpHeight)
         shortDimension = dpHeight;
      else shortDimension = dpWidth;
      if (shortDimension < 480)
         deviceType = "phone";
      else if (shortDimension < 720)
         deviceType = "mtablet";
      else deviceType = "ltablet";

      // Phones are locked to portrait; both tablet classes may rotate.
      if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
         this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      // padding is 5dp in pixels and is used as the base unit for most spacing in the layout.
      padding = (int) (5 * density);

      LinearLayout mainLayout = new LinearLayout(this);
      mainLayout.setOrientation(LinearLayout.VERTICAL);

      mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
      mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);


      LinearLayout searchTopContainer = new LinearLayout(this);
      searchTopContainer.setOrientation(LinearLayout.VERTICAL);
      searchTopContainer.setGravity(Gravity.CENTER_HORIZONTAL);
      searchTopContainer.setPadding(padding,padding * 2,padding, padding);
      searchTopContainer.setClipToPadding(false);
      int searchBoxWidth;
      // The search bar width is chosen from the raw dp width rather than the size class, so a
      // tablet in portrait and in landscape can get different widths.
      if (dpWidth < 480){
         searchBoxWidth = screenWidth * 2/3;

      } else  if (dpWidth < 820) {
         searchBoxWidth = screenWidth/2;
      } else {
         searchBoxWidth = screenWidth/4;
      }

      LinearLayout searchContainer = new LinearLayout(this);
      searchContainer.setPadding(padding *2, 0, padding *2, 0);
      searchContainer.setGravity(Gravity.CENTER_VERTICAL);
      searchContainer.setBackgroundResource(R.drawable.rounded_corner);
      // MULTIPLY tints the rounded drawable with the card colour; the same tint is applied to the
      // list border below.
      searchContainer.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.card_background), PorterDuff.Mode.MULTIPLY);
      searchContainer.setElevation(10);
      layoutParams = new LinearLayout.LayoutParams(
            searchBoxWidth,
            ViewGroup.LayoutParams.WRAP_CONTENT
            );

      searchContainer.setLayoutParams(layoutParams);
      ImageView searchIcon = new ImageView(this);
      searchIcon.setPadding(padding, padding, padding * 2, padding);
      searchIcon.setImageDrawable(this.getDrawable(R.drawable.ic_baseline_search_24));
      searchIcon.setColorFilter(ContextCompat.getColor(this, R.color.lightblue), PorterDuff.Mode.MULTIPLY);
      ImageView clearSearch = new ImageView(this);
      clearSearch.setPadding(padding, padding, padding, padding);
      clearSearch.setImageDrawable(this.getDrawable(R.drawable.ic_baseline_clear_24));
      clearSearch.setColorFilter(Color.rgb(120,120,120), PorterDuff.Mode.MULTIPLY);

      // Clearing the text triggers afterTextChanged, which re-filters the list and hides this
      // button again.
      clearSearch.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            searchBox.setText("");
         }
      });

      searchBox = new EditText(this);
      searchBox.setBackgroundResource(android.R.color.transparent);
      searchBox.setHint(getString(R.string.searchStudents));
      // Eighteen padding units are subtracted so the search and clear icons fit beside the text
      // inside searchBoxWidth.
      searchBox.setWidth(searchBoxWidth - padding * 18);

      searchBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
      searchBox.addTextChangedListener(new TextWatcher() {

         @Override
         // This method is called to notify you that, within s, the count characters beginning at start are about to be replaced by new text with length after.
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         // This method is called to notify you that, within s, the count characters beginning at start have just replaced old text that had length before.
         public void onTextChanged(CharSequence arg0, int strt, int old, int cnt) {

         }

         @Override
         // This method is called to notify you that, somewhere within s, the text has been changed.
         public void afterTextChanged(Editable edit) {
            // The query is lowercased here to match the lowercased fields compared in
            // filterStudents.
            filterStudents(searchBox.getText().toString().toLowerCase(Locale.getDefault()));
            if(edit.length() > 0){
               clearSearch.setVisibility(View.VISIBLE);
            } else
               clearSearch.setVisibility(View.INVISIBLE);
         }

      });

      searchContainer.addView(searchIcon);
      searchContainer.addView(searchBox);
      searchContainer.addView(clearSearch);
      // The clear button starts invisible rather than gone, so the search bar keeps the same width
      // whether or not there is text.
      clearSearch.setVisibility(View.INVISIBLE);
      LinearLayout borderContainer = new LinearLayout(this);
      borderContainer.setOrientation(LinearLayout.HORIZONTAL);
      borderContainer.setGravity(Gravity.CENTER_HORIZONTAL);

      borderContainer.setBackgroundResource(R.drawable.rounded_corner);
      borderContainer.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.card_background), PorterDuff.Mode.MULTIPLY);

      borderContainer.setElevation(10);
      borderContainer.setPadding(padding, padding, padding, padding);
      int listWidth;
      if (deviceType.equals("phone")){
         listWidth = screenWidth * 4/5;
      } else if (deviceType.equals("mtablet")) {
         listWidth = screenWidth * 3/5;
      } else
         listWidth = screenWidth * 2/5;
      // The border is 30dp wider than the list so the rounded background shows around it.
      layoutParams = new LinearLayout.LayoutParams(
            listWidth + (int)(density * 30),
            ViewGroup.LayoutParams.WRAP_CONTENT
      );
      borderContainer.setLayoutParams(layoutParams);
      LinearLayout listContainer = new LinearLayout(this);
      listContainer.setOrientation(LinearLayout.VERTICAL);
      layoutParams = new LinearLayout.LayoutParams(
            listWidth,
            ViewGroup.LayoutParams.MATCH_PARENT);
      listContainer.setLayoutParams(layoutParams);

      TextView searchBarrier = new TextView(this);
      searchBarrier.setTextSize(20);
      searchBarrier.setText(String.format(getResources().getString(R.string.students_in_year), yearLabel));
      searchBarrier.setPadding(padding * 2 , padding, padding * 2, padding * 3);

      searchBarrier.setTextColor(ContextCompat.getColor(this, R.color.red_brown));
      listContainer.addView(searchBarrier);
      ScrollView listScroller = new ScrollView(this);
      studentListContainer = new LinearLayout(this);
      studentListContainer.setOrientation(LinearLayout.VERTICAL);
      listScroller.addView(studentListContainer);
      listContainer.addView(listScroller);

      borderContainer.addView(listContainer);
      // Built once and reused by filterStudents whenever nothing matches.
      emptyView = new TextView(this);
      emptyView.setTextSize(18);
      emptyView.setText(getString(R.string.noRecordsFound));

      emptyView.setPadding(padding, padding, padding, padding);

      Toolbar toolbar = new Toolbar(this);
      // Setting the toolbar as the action bar lets the options menu and up button attach to it.
      setSupportActionBar(toolbar);

      toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
      toolbar.setTitle("");

      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);

      // Dark status-bar icons are requested only in light mode, so they stay visible on the white
      // bar.
      if((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO){
         getWindow().getDecorView().setSystemUiVisibility(
               getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
      }
      getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));

      mainLayout.addView(toolbar);
      mainLayout.addView(searchTopContainer);
      searchTopContainer.addView(searchContainer);
      // By this point prefs, searchBox and studentListContainer all exist, which loadStudents
      // needs before it can fill and filter the list.
      loadStudents();
      TextView tt = new TextView(this);
      tt.setText(" ");
      searchTopContainer.addView(tt);
      searchTopContainer.addView(borderContainer);
      setContentView(mainLayout);
      // Keeps the keyboard closed on entry even though the search box is the first editable field.
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
      );
   }

   @Override   public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.favorites_menu_ab, menu);
      return true;
   }
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Up finishes the activity, and help toggles the tutorial overlay using tipShown.
      int id = item.getItemId();

      if (id == android.R.id.home) {
         finish();
      } else if (id == R.id.help) {

         if (!tipShown) {
            // Each call creates and adds a fresh overlay rather than reshowing an earlier hidden
            // one.
            showTutorial();
         } else {
            tipOverlay.setVisibility(View.GONE);
            tipShown = false;
         }

      }

      return super.onOptionsItemSelected(item);
   }
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      // Tints the help icon each time the menu is prepared.
      menu.findItem(R.id.help).getIcon().setColorFilter(ContextCompat.getColor(this, R.color.green_brown), PorterDuff.Mode.MULTIPLY);
      return super.onPrepareOptionsMenu(menu);
   }

   public View.OnClickListener openStudentListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         Intent intent;
         // The tag was set to the array index in loadStudents; because rows are reused after
         // sorting, that index points at the student the row now shows.
         int studentPosition = (int) v.getTag();

         intent = new Intent(BrowseStudents.this, ViewStudentTablet.class);
         intent.putExtra("i", studentPosition);
         intent.putExtra("scale", density);
         intent.putExtra("deviceType", deviceType);
         intent.putExtra("currentYear", currentYear);

         // The identifying string here joins the three fields with no separators, unlike the
         // comma-joined form used in findStudentClasses.
         intent.putExtra("studentString",
               firstNames[studentPosition] + lastNames[studentPosition] + details[studentPosition]);
         intent.putExtra("mode", "browse");
         startActivity(intent);
      }
   };


   /**
    * Opens the attendance report for the student's class, or explains that the student has no
    * class.
    */
   public View.OnClickListener openReportListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         Intent intent;
         int studentPosition = (int) v.getTag();

         // -1 is the "no class found" value set by findStudentClasses; in that case an alert is
         // shown instead.
         if (classIndices[studentPosition] != -1) {
            intent = new Intent(BrowseStudents.this, ProgressReport.class);
            intent.putExtra("currentStudent", 0);
            intent.putExtra("scale", density);
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("market", market);
            intent.putExtra("currentYear", currentYear);
            intent.putExtra("currentTerm", currentTerm);
            // The class slot found earlier is passed along, together with the year and term that
            // were used to build the roster key.
            intent.putExtra("currentClass", classIndices[studentPosition]);
            intent.putExtra("mode", "Attendance");
            intent.putExtra("isClassView", false);

            intent.putExtra("studentString",
                  firstNames[studentPosition] + lastNames[studentPosition] + details[studentPosition]);
            startActivity(intent);

         } else {
            showAlert(getString(R.string.NCF), getString(R.string.notInClass));
         }
      }
   };
}
