package com.apps.ips.teacheraidepro3;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Telephony;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import widget.GradeChangeListener;
import widget.ObservableScrollView;
import com.dropbox.core.v2.DbxClientV2;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The main screen. It builds its whole layout in code, and it is its own text-to-speech init
 * listener.
 */
public class TeacherAidePro extends e.b_2
        implements
        TextToSpeech.OnInitListener {

    public static int currentYearNum;
    public static int sessionCounter;
    public static int dayOfMonth;
    public boolean attendanceMode;
    public Animation animSlideOutFast;
    public LinearLayout headerLayout;
    public LinearLayout classroomLayout;
    public float scale;
    public LinearLayout headerLayout2;
    public SharedPreferences prefs;
    public LinearLayout footerLayout;
    public FloatingActionButton fab;
    public SharedPreferences.Editor prefsEditor;
    public int bitmapSize;
    public ActionMode.Callback actionModeCallback;
    public Button addClassButton;
    public String deviceType;
    public TextView fabLabel;
    public TextView percentLabel;
    public TextView primaryLabel;
    public LinearLayout assignmentLayout;
    public TypedValue selectableBackground;
    public LinearLayout pagerLayout;
    public LinearLayout columnPanel;
    public LinearLayout bottomActionsBar;
    public int columnWidth;
    public LinearLayout headerRow;
    public DbxClientV2 dropboxClient;
    public LinearLayout spacerRow;
    public int baseTextSize;
    public LinearLayout studentListPanel;
    public int classCount;
    public LinearLayout headerContainer;
    public TextView firstLabel;
    public int currentIndex;
    public TextView secondLabel;
    public TextView classNameLabel;
    public TextView classSubLabel;
    public BottomNavigationView bottomNav;
    public Vibrator vibrator;
    public String accountName;
    public String accountEmail;
    public MaterialButtonToggleGroup viewModeToggle;
    public boolean callOneTime;
    public ImageView leftIconView;
    public MaterialButton filterButton;
    public boolean autoAdvance;
    public ImageView photoView;
    public MaterialButton actionButton;
    public ImageView nextArrow;
    public ImageView nextIcon;
    public Toolbar toolbar;
    public Calendar calendar;
    public LinearLayout contentLayout3;
    public LinearLayout bottomBar;
    public boolean needsSetup;
    public LinearLayout contentLayout4;
    public boolean isLocked;
    public LinearLayout cellContainer;
    public int spacingPx;
    public LinearLayout contentLayout5;
    public int pageIndex;
    public LinearLayout dateRow;
    public LinearLayout dateLayout;
    public GoogleAccountCredential credential2;
    public LinearLayout bottomBarLayout;
    public LinearLayout contentLayout6;
    public LinearLayout buttonLayout;
    public int scrollPosition;
    public ImageView dropdownIcon;
    public int screenWidth;
    public LinearLayout contentLayout;
    public String todayDateString;
    public int screenHeight;
    public NestedScrollView scrollView;
    public int selectedIndex;
    public int screenWidth2;
    public LinearLayout footerLayout2;
    public Animation animSlideIn;
    public int selectedCount;
    public int pageIndex2;
    public LinearLayout bottomLayout;
    public Animation animSlideOut;
    public double screenInches;
    public LinearLayout contentLayout2;
    public Animation animFadeIn;
    public String accountType = "Google";
    public boolean isOffline = false;
    public boolean autoSave = false;
    public int lastScrollY = 0;
    public ActionMode actionMode;
    public int prefsMode;
    public final String[] attendanceCodes;
    public int[] sortKeys;
    public int studentCount;
    public int columnCount2;
    public int assignmentCount2;
    public int scrollXAmount;
    public boolean selectMode;
    public String[] classNames2;
    public int currentYear;
    public int currentTerm;
    public int currentPeriod;
    public boolean[] selectStatus;
    public String[] categoryNames;
    public String[] addresses;
    public String[] advisorPhones;
    public String[] categories;
    public int[] classIds;
    public String[] statuses;
    public String[][] attendanceComments;
    public long[] dates;
    public long[] dateMillis;
    public String[][] assignmentComments;
    public String[] classTitles;
    public int[] maxPoints;
    public float[] weights;
    public final TextView[] nameViews;
    public final TextView[] countLabels;
    public TextView[] bottomLabels;
    public LinearLayout[] cellContainers;
    public FrameLayout[] cellFrames;
    public ImageView[] photoViews;
    public TextView[] assignmentHeaderViews;
    public ImageView[] cellIcons;
    public LinearLayout[] bottomCells;
    public LinearLayout[] rowLayouts;
    public TextView[] percentLabels;
    public int scrollYAmount;
    public int pageCount;
    public ObservableScrollView leftScroll;
    public ObservableScrollView backupTask;
    public LinearLayout[] leftCells;
    public LinearLayout[] gradeCardLayouts;
    public boolean canRefresh;
    public long lastBackupTime;
    public boolean biometricAuthenticated;
    public boolean needsInit;
    public boolean useColor;
    public View.OnClickListener entryClickListener;
    public View.OnClickListener iconClickListener;
    public View.OnClickListener cellClickListener2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("TAPRO33", "onCreate");

        GlobalVar globalV = ((GlobalVar) getApplicationContext());
        globalV.setSubscribed(isOffline);

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getLargeMemoryClass();

        //get the shared preferences
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();
        // 0 means no backup time has been stored yet.
        lastBackupTime = prefs.getLong("lastBackupTimeMS", 0);

        if (savedInstanceState != null) {
            // Restores state kept across recreation. Both keys default to false when absent.
            biometricAuthenticated = savedInstanceState.getBoolean("biometricIsAuthenticated");
            attendanceMode = savedInstanceState.getBoolean("UImode");
        }

        credential2 =
                GoogleAccountCredential.usingOAuth2(
                        getApplicationContext(),
                        Arrays.asList(CLASSROOM_SCOPES))
                        .setBackOff(new ExponentialBackOff());

        // 0 when the key has never been written.
        currentIndex = prefs.getInt("firstRunDialog", 0);

        animSlideIn = AnimationUtils.loadAnimation(getApplicationContext(), 2130772010);
        animSlideOut = AnimationUtils.loadAnimation(getApplicationContext(), 2130772009);
        animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), 2130772014);
        animSlideOutFast = AnimationUtils.loadAnimation(getApplicationContext(), 2130772013);

        //Create the application directories
        createAppDirectories();

        // needsSetup is true only on devices with telephony. The selection menu uses it to hide
        // the text item.
        if (getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            needsSetup = true;
        } else {
            needsSetup = false;
        }

        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        todayDateString = simpleDateFormat.format(date);

        calendar = java.util.Calendar.getInstance();

        scale = getResources().getDisplayMetrics().density;
        // For example, density 2.625 gives (int) 13.1, which is 13 px.
        spacingPx = (int) (5 * scale); // 5dp in pixels
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        selectableBackground = new TypedValue();
        // The borderless ripple is resolved once, and its resourceId is reused as the background
        // of every tappable layout below.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, selectableBackground, true);

        // Volume keys adjust the media stream, which carries the speech output.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Width and height in dp, used for the layout breakpoints at 350, 400, 460, 500, 700, 720
        // and 900. For example, 1080 px at density 2.625 gives 411 dp.
        screenWidth2 = (int) (screenWidth / scale);
        pageIndex2 = (int) (screenHeight / scale);

        // Diagonal size in inches from pixels per inch on each axis. For example, 1080/420 is
        // about 2.57 and 2340/420 is about 5.57, giving a diagonal of about 6.1 in.
        double x = Math.pow(screenWidth / metrics.xdpi, 2);
        double y = Math.pow(screenHeight / metrics.ydpi, 2);
        screenInches = Math.sqrt(x + y);

        DisplayMetrics realMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);

        int w = (int) (realMetrics.widthPixels / scale);
        int h = (int) (realMetrics.heightPixels / scale);

        // the device type is chosen by the smallest screen side in dp
        if (w > h) {
            w = h;
        }

        // Below 480 dp is "phone", 480 to 719 is "mtablet", and 720 and up is "ltablet".
        if (w < 480) {
            deviceType = "phone";
        } else if (w >= 480 && w < 720) {
            deviceType = "mtablet";
        } else {
            deviceType = "ltablet";
        }

        baseTextSize = 15;

        viewModeToggle = new MaterialButtonToggleGroup(this, null, 2130969322);
        viewModeToggle.setGravity(Gravity.CENTER);
        viewModeToggle.setSingleSelection(true);
        // One segment is always checked. The revert calls further down rely on this to move the
        // selection off 2 or 3.
        viewModeToggle.setSelectionRequired(true);

        MaterialButton btnFirst = new MaterialButton(this, null, 2130969320);
        btnFirst.setText(getString(2131886203));
        btnFirst.setId(1); // Unique ID for identifying this segment in callbacks

        // Second button: Seating Chart
        filterButton = new MaterialButton(this, null, 2130969320);
        filterButton.setText(getString(2131887071));
        filterButton.setId(2);

        // Third button: Group UI
        actionButton = new MaterialButton(this, null, 2130969320);
        actionButton.setText(getString(2131886600));
        actionButton.setId(3);

        MaterialButton btnFourth = new MaterialButton(this, null, 2130969320);
        btnFourth.setText(getString(2131886184));
        btnFourth.setId(4); // Unique ID for identifying this segment in callbacks

        // Add order sets the on-screen order. The ids 1 to 4 set above are what the listener and
        // the revert calls check(1) and check(4) match on, so they must stay in step.
        viewModeToggle.addView(btnFirst);
        viewModeToggle.addView(filterButton);
        viewModeToggle.addView(actionButton);
        viewModeToggle.addView(btnFourth);

        viewModeToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {

                // Unchecking a segment also fires this callback. Only the newly checked segment is
                // acted on.
                if (isChecked) {

                    if (checkedId == 1) {
                        enableEditMode();
                    }

                    if (checkedId == 2) {
                        // Seating chart opens only when period, term and year are all 0, or
                        // autoSave or isOffline is set. Otherwise the toggle is reset and the
                        // subscription dialog is shown instead.
                        if ((currentPeriod == 0 && currentTerm == 0 && currentYear == 0) || autoSave || isOffline) {
                            vibrate();
                            Intent goToNextActivity = new Intent(TeacherAidePro.this, SeatingChartNew.class);
                            goToNextActivity.putExtra("currentYear", currentYear);
                            goToNextActivity.putExtra("currentMP", currentTerm);
                            goToNextActivity.putExtra("currentPeriod", currentPeriod);
                            goToNextActivity.putExtra("scale", scale);
                            goToNextActivity.putExtra("deviceType", deviceType);
                            goToNextActivity.putExtra("market", accountType);
                            if (attendanceMode) {
                                goToNextActivity.putExtra("mode", "Attendance");
                            } else {
                                goToNextActivity.putExtra("mode", "Grades");
                            }
                            startActivity(goToNextActivity);

                        } else {
                            // With selection required, checking 1 or 4 unchecks segment 2. check()
                            // fires this listener again, so enableEditMode or disableEditMode runs
                            // as a side effect.
                            if (attendanceMode == true) {
                                viewModeToggle.check(1);
                            } else {
                                viewModeToggle.check(4);
                            }

                            showSubscriptionDialog(getString(2131887255));
                        }
                    }

                    if (checkedId == 3) {

                        // Same gate as the seating chart. Group UI also needs at least one
                        // student, and an empty class gets a toast instead.
                        if ((currentPeriod == 0 && currentTerm == 0 && currentYear == 0) || autoSave || isOffline) {
                            if (studentCount > 0) {
                                Intent goToNextActivity = new Intent(TeacherAidePro.this, GroupUI.class);
                                goToNextActivity.putExtra("currentPeriod", currentPeriod);
                                goToNextActivity.putExtra("currentMP", currentTerm);
                                goToNextActivity.putExtra("currentYear", currentYear);
                                goToNextActivity.putExtra("scale", scale);
                                goToNextActivity.putExtra("deviceType", deviceType);
                                goToNextActivity.putExtra("market", accountType);
                                startActivity(goToNextActivity);

                            } else {
                                toastFrom(TeacherAidePro.this, getString(2131886851));
                            }

                        } else {
                            // Moves the selection off segment 3 and back to the segment for the
                            // current mode. This re-enters the listener for that segment.
                            if (attendanceMode == true) {
                                viewModeToggle.check(1);
                            } else {
                                viewModeToggle.check(4);
                            }
                            showSubscriptionDialog(getString(2131887257));
                        }
                    }

                    if (checkedId == 4) {
                        disableEditMode();
                    }

                }
            }
        });
        setContentView(2131492920);

        contentLayout3 = findViewById(2131296632);
        contentLayout3.setOrientation(LinearLayout.VERTICAL);
        contentLayout3.setBackgroundColor(z.a_2.getColor(TeacherAidePro.this, 2131099742));

        bottomNav = findViewById(2131296443);
        bottomNav.setElevation(20f);
        bottomNav.setBackgroundColor(z.a_2.getColor(TeacherAidePro.this, 2131099754));
        bottomNav.inflateMenu(2131623945);
        bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                switch (item.getItemId()) {
                    case 2131296427:
                        vibrate();
                        disableEditMode();
                        break;
                    case 2131296429:
                        vibrate();
                        enableEditMode();
                        break;
                    case 2131296570:
                        vibrate();

                        // Same gate as the toggle's Group UI segment, but nothing needs reverting
                        // because the item is not selected.
                        if ((currentPeriod == 0 && currentTerm == 0 && currentYear == 0) || autoSave || isOffline) {
                            if (studentCount > 0) {
                                Intent goToNextActivity = new Intent(TeacherAidePro.this, GroupUI.class);
                                goToNextActivity.putExtra("currentPeriod", currentPeriod);
                                goToNextActivity.putExtra("currentMP", currentTerm);
                                goToNextActivity.putExtra("currentYear", currentYear);
                                goToNextActivity.putExtra("scale", scale);
                                goToNextActivity.putExtra("deviceType", deviceType);
                                goToNextActivity.putExtra("market", accountType);
                                startActivity(goToNextActivity);

                            } else {
                                toastFrom(TeacherAidePro.this, getString(2131886851));
                            }

                        } else {
                            showSubscriptionDialog(getString(2131887257));
                        }

                        // Returning false keeps the bottom bar from marking this item as selected,
                        // because the action opens another screen or a dialog rather than changing
                        // mode here.
                        return false;
                    case 2131296789:
                        if ((currentPeriod == 0 && currentTerm == 0 && currentYear == 0) || autoSave || isOffline) {
                            vibrate();
                            Intent goToNextActivity = new Intent(TeacherAidePro.this, SeatingChartNew.class);
                            goToNextActivity.putExtra("currentYear", currentYear);
                            goToNextActivity.putExtra("currentMP", currentTerm);
                            goToNextActivity.putExtra("currentPeriod", currentPeriod);
                            goToNextActivity.putExtra("scale", scale);
                            goToNextActivity.putExtra("deviceType", deviceType);
                            goToNextActivity.putExtra("market", accountType);
                            if (attendanceMode) {
                                goToNextActivity.putExtra("mode", "Attendance");
                            } else {
                                goToNextActivity.putExtra("mode", "Grades");
                            }
                            startActivity(goToNextActivity);

                        } else {
                            showSubscriptionDialog(getString(2131887255));
                        }
                        // Also returns false, so the seating chart item never stays highlighted.
                        return false;
                    default:
                        break;
                }
                return true;
            }
        });

        LinearLayout toggleBar = findViewById(2131296634);
        toggleBar.setBackgroundColor(z.a_2.getColor(TeacherAidePro.this, 2131099734));
        toggleBar.setElevation(10);
        toggleBar.addView(viewModeToggle);

        headerLayout2 = findViewById(2131296631);
        headerLayout2.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        headerLayout2.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        headerLayout2.setBackgroundColor(z.a_2.getColor(TeacherAidePro.this, 2131099735));
        headerLayout2.setElevation(10);

        // 15% of the width in pixels. Applied only above 900 dp, where the student list panel
        // becomes screenWidth minus twice this (70%). For example, 2000 px gives 300 px of padding
        // and a 1400 px panel.
        int sidePadding = (int) (screenWidth * 0.15);

        scrollView = findViewById(2131296706);
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(z.a_2.getColor(TeacherAidePro.this, 2131099754));
        scrollView.setClipToPadding(false);
        // Only the left side is padded. The panel's own width of 70% leaves the matching right
        // margin.
        if (screenWidth2 > 900) {
            scrollView.setPadding(sidePadding, 0, 0, 0);
        }
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // hide the add button when scrolling down, show it again when scrolling up
                int lastY = lastScrollY;
                // The 40 px dead band stops small jitters from flickering the button. lastScrollY
                // moves only when the band is crossed: from 100, scrolling to 130 does nothing,
                // and scrolling to 141 hides the button and sets the mark to 141.
                if (scrollY - lastY > 40) {
                    fab.hide();
                    lastScrollY = scrollY;
                } else if (scrollY - lastY < -40) {
                    fab.show();
                    lastScrollY = scrollY;
                }
            }
        });

        footerLayout2 = new LinearLayout(this);
        footerLayout2.setOrientation(LinearLayout.HORIZONTAL);
        footerLayout2.setBackgroundColor(z.a_2.getColor(TeacherAidePro.this, 2131099753));

        bottomLayout = new LinearLayout(this);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        bottomLayout.setBackgroundColor(z.a_2.getColor(TeacherAidePro.this, 2131099753));

        leftScroll = new ObservableScrollView(this);
        // The horizontal scrollbar is hidden on devices that report this system feature.
        if (getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
            leftScroll.setHorizontalScrollBarEnabled(false);
        }

        headerRow = new LinearLayout(this);
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setPadding(0, spacingPx * 2, 0, spacingPx * 2);
        leftScroll.addView(headerRow);

        backupTask = new ObservableScrollView(this);
        backupTask.setFillViewport(true);
        if (getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
            backupTask.setHorizontalScrollBarEnabled(false);
        }

        contentLayout2 = new LinearLayout(this);
        contentLayout2.setOrientation(LinearLayout.VERTICAL);
        contentLayout2.setBackgroundColor(z.a_2.getColor(TeacherAidePro.this, 2131099753));
        backupTask.addView(contentLayout2);

        footerLayout2.addView(bottomLayout);
        footerLayout2.addView(backupTask);
        scrollView.addView(footerLayout2);

        // keep the two horizontal scroll views in step
        leftScroll.setScrollViewListener(new GradeChangeListener() {
            @Override
            public void onScrollChanged(ObservableScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Each bar mirrors the other's scroll. The echo ends because View.scrollTo only
                // reports a change when the position actually moves, so the second bar's listener
                // does not fire again.
                getGradeScroll(TeacherAidePro.this).scrollTo(scrollX, scrollY);
            }
        });
        backupTask.setScrollViewListener(new GradeChangeListener() {
            @Override
            public void onScrollChanged(ObservableScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                getHeaderScroll(TeacherAidePro.this).scrollTo(scrollX, scrollY);
            }
        });

        studentListPanel = new LinearLayout(this);
        studentListPanel.setOrientation(LinearLayout.VERTICAL);
        studentListPanel.setBackgroundColor(z.a_2.getColor(TeacherAidePro.this, 2131099679));
        studentListPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        if (screenWidth2 > 900) {
            studentListPanel.setElevation(5);
            studentListPanel.setLayoutParams(new LinearLayout.LayoutParams(screenWidth - sidePadding * 2, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        loadSettings();

        Calendar currentTime = Calendar.getInstance();
        currentYearNum = currentTime.get(Calendar.YEAR);
        sessionCounter = currentTime.get(Calendar.MONTH); //0-Jan, 1-Feb, 2-March, 3-Apr, 4-May, 5-June, 6-July, 7-Aug, 8-Sept, 9-Oct, 10-Nov, 11-Dec
        dayOfMonth = currentTime.get(Calendar.DATE);

        // 0 when no year has been stored.
        currentYear = prefs.getInt("currentYear", 0);

        final LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams((int) (30 * scale), LinearLayout.LayoutParams.MATCH_PARENT);
        param1.gravity = (Gravity.CENTER);

        final LinearLayout tabButton22 = new LinearLayout(this);
        tabButton22.setGravity(Gravity.CENTER);
        tabButton22.setLayoutParams(param1);
        tabButton22.setPadding(0, 0, 0, 0);

        LinearLayout tabButton4 = new LinearLayout(this);
        tabButton4.setGravity(Gravity.CENTER);
        tabButton4.setBackgroundResource(2131230842);

        tabButton4.getBackground().setColorFilter(z.a_2.getColor(TeacherAidePro.this, 2131099755), PorterDuff.Mode.MULTIPLY);

        tabButton4.setPadding(spacingPx * 2, spacingPx, spacingPx * 2, spacingPx);

        leftIconView = new ImageView(this);
        leftIconView.setPadding(0, 0, spacingPx, 0);
        leftIconView.setImageResource(2131231039);
        leftIconView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        leftIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();

                // Counts run first, so the picker sees the current attendance.
                countAttendance();

                //Check to make sure there are students
                if (studentCount > 0) {
                    // When there are columns, a random pick needs a non-zero columnWidth.
                    // callOneTime chooses which picker runs.
                    if (columnCount2 == 0) {
                        if (callOneTime) {
                            pickRandomStudent2();
                        } else {
                            pickRandomStudent();
                        }
                    } else {
                        if (columnWidth == 0) {
                            toastFrom(TeacherAidePro.this, getString(2131886132));
                        } else {
                            if (callOneTime) {
                                pickRandomStudent2();
                            } else {
                                pickRandomStudent();
                            }
                        }
                    }
                } else {
                    toastFrom(TeacherAidePro.this, getString(2131887613));
                }
            }
        });

        photoView = new ImageView(this);
        photoView.setPadding(spacingPx, 0, 0, 0);
        photoView.setImageResource(2131231062);
        photoView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                randomOptions(v);
            }
        });

        tabButton4.addView(leftIconView);
        tabButton4.addView(photoView);

        tabButton22.addView(tabButton4);

        ImageView tabLayout3 = new ImageView(this);

        tabLayout3.setPadding(spacingPx, spacingPx, spacingPx, spacingPx);
        tabLayout3.setImageResource(2131231040);
        tabLayout3.setColorFilter(z.a_2.getColor(TeacherAidePro.this, 2131099755), PorterDuff.Mode.MULTIPLY);
        tabLayout3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent2 = new Intent(TeacherAidePro.this, SettingsDisplayOptions.class);
                intent2.putExtra("scale", scale);
                intent2.putExtra("deviceType", deviceType);
                intent2.putExtra("market", accountType);
                intent2.putExtra("currentYear", currentYear);
                startActivity(intent2);
            }
        });

        ImageView tabLayout4 = new ImageView(this);
        tabLayout4.setPadding(spacingPx, spacingPx, spacingPx, spacingPx);
        tabLayout4.setImageResource(2131231070);
        tabLayout4.setPadding(spacingPx * 3, 0, spacingPx, 0);
        tabLayout4.setColorFilter(z.a_2.getColor(TeacherAidePro.this, 2131099755), PorterDuff.Mode.MULTIPLY);
        tabLayout4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // commit() writes synchronously, so the setting is stored before the view is
                // redrawn.
                useColor = !useColor;

                prefsEditor.putBoolean("useColor", useColor);
                prefsEditor.commit();
                refreshView();
            }
        });

        int tabButton1Width, gap;
        // Wider screens get a wider class button and more icon slots in the width calculation
        // below.
        if (screenWidth2 > 460) {
            tabButton1Width = (int) (140 * scale);
            gap = 7;

        } else if (screenWidth2 > 400) {
            tabButton1Width = (int) (120 * scale);
            gap = 6;

        } else if (screenWidth2 > 350) {
            tabButton1Width = (int) (120 * scale);
            gap = 5;

        } else {
            tabButton1Width = (int) (90 * scale);
            gap = 5;
        }

        // Width left after gap 30 dp icons and the class button. At 1080 px with scale 2.625 (411
        // dp): 1080 - 78*6 - 315 = 297, then minus 13*6 because the width exceeds 450 px, giving
        // 219. The 30 dp icon width is truncated before it is multiplied.
        int sp = (screenWidth - ((int) (30 * scale) * gap) - tabButton1Width);
        // This compares raw pixels, not dp, unlike the breakpoints above.
        if (screenWidth > 450) {
            sp = sp - (spacingPx * 6);
        }
        TextView spacer = new TextView(this);
        spacer.setText(" ");
        spacer.setWidth(sp);

        LinearLayout tabButton1 = new LinearLayout(this);
        tabButton1.setOrientation(LinearLayout.VERTICAL);
        tabButton1.setClickable(true);
        tabButton1.setGravity(Gravity.START);
        tabButton1.setLayoutParams(new LinearLayout.LayoutParams(tabButton1Width, LinearLayout.LayoutParams.MATCH_PARENT));

        tabButton1.setPadding(spacingPx, 0, 0, 0);
        tabButton1.setBackgroundResource(selectableBackground.resourceId);

        tabButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();

                boolean saveExists = hasAllStudents();
                boolean translateExists = hasSavedClasses(currentYear);

                // The period dialog needs either students or saved classes for the current year.
                // With neither, an alert is shown.
                if ((!saveExists) && (!translateExists)) {
                    showAlert(getString(2131886123), getString(2131887391));
                } else {
                    showPeriodDialog();
                }
            }
        });

        int nameWidth;
        if (screenWidth2 > 460) {
            nameWidth = (int) (140 * scale);
        } else {
            nameWidth = (int) (120 * scale);
        }

        firstLabel = new TextView(this);
        firstLabel.setPadding(spacingPx * 2, 0, spacingPx, 0);
        firstLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        firstLabel.setMinWidth(nameWidth);
        firstLabel.setTextColor(z.a_2.getColor(TeacherAidePro.this, 2131099755));

        secondLabel = new TextView(this);
        secondLabel.setPadding(spacingPx * 3, 0, spacingPx, 0);
        secondLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        secondLabel.setSingleLine(true);
        secondLabel.setMinWidth(nameWidth);
        secondLabel.setTextColor(z.a_2.getColor(TeacherAidePro.this, 2131099755));

        tabButton1.addView(firstLabel);
        tabButton1.addView(secondLabel);

        ImageView spinner2 = new ImageView(this);
        spinner2.setImageDrawable(getDrawable(2131231087));
        spinner2.setColorFilter(z.a_2.getColor(TeacherAidePro.this, 2131099758), PorterDuff.Mode.MULTIPLY);

        contentLayout4 = new LinearLayout(this);
        contentLayout4.setOrientation(LinearLayout.VERTICAL);

        cellContainer = new LinearLayout(this);
        cellContainer.setOrientation(LinearLayout.HORIZONTAL);
        cellContainer.setGravity(Gravity.CENTER);
        cellContainer.setClickable(true);
        cellContainer.setBackgroundResource(selectableBackground.resourceId);
        cellContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                showSortMenu(cellContainer);
            }
        });

        contentLayout5 = new LinearLayout(this);
        contentLayout5.setOrientation(LinearLayout.VERTICAL);
        contentLayout5.setPadding(spacingPx, 0, spacingPx, 0);

        dateRow = new LinearLayout(this);
        dateRow.setOrientation(LinearLayout.HORIZONTAL);
        dateRow.setGravity(Gravity.CENTER);
        dateRow.setClickable(true);
        dateRow.setBackgroundResource(selectableBackground.resourceId);

        buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        buttonLayout.setGravity(Gravity.CENTER);

        contentLayout6 = new LinearLayout(this);
        contentLayout6.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout6.setGravity(Gravity.CENTER);

        contentLayout4.addView(cellContainer);
        cellContainer.addView(spinner2);

        //Add a Class button
        addClassButton = new Button(this);
        addClassButton.setText(getString(2131886646).toUpperCase());
        addClassButton.setTextSize(14);
        addClassButton.setTypeface(null, Typeface.BOLD);
        addClassButton.setTextColor(z.a_2.getColor(TeacherAidePro.this, 2131099763));

        addClassButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                confirmCopyPeriodData();
            }

        });

        dropdownIcon = new ImageView(this);
        dropdownIcon.setImageResource(2131231048);
        dropdownIcon.setColorFilter(z.a_2.getColor(TeacherAidePro.this, 2131099758), PorterDuff.Mode.MULTIPLY);

        dateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrate();

                Intent goToNextActivity = new Intent(TeacherAidePro.this, StudentPhotos.class);

                goToNextActivity.putExtra("currentYear", currentYear);
                goToNextActivity.putExtra("currentMP", currentTerm);
                goToNextActivity.putExtra("currentPeriod", currentPeriod);
                goToNextActivity.putExtra("scale", scale);
                goToNextActivity.putExtra("deviceType", deviceType);
                // Stored class names hold "*!" where a comma is shown, so "Math*! P2" is passed on
                // as "Math, P2". classNames2 must have an entry at currentPeriod.
                goToNextActivity.putExtra("className", classNames2[currentPeriod].replace("*!", ","));

                startActivity(goToNextActivity);
            }
        });

        dateRow.addView(dropdownIcon);
        contentLayout5.addView(dateRow);

        buttonLayout.addView(contentLayout6);

        headerContainer = new LinearLayout(this);
        headerContainer.setGravity(Gravity.BOTTOM);

        spacerRow = new LinearLayout(this);
        spacerRow.setOrientation(LinearLayout.HORIZONTAL);

        dateLayout = new LinearLayout(this);
        dateLayout.setOrientation(LinearLayout.VERTICAL);
        dateLayout.setGravity(Gravity.CENTER);
        dateLayout.setClickable(true);
        dateLayout.setBackgroundResource(selectableBackground.resourceId);

        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stepping to another column needs more than one: attendance counts columnCount2
                // and grades count assignmentCount2.
                if (attendanceMode) {
                    if (columnCount2 > 1) {
                        moveToNextColumn();
                    }
                } else {
                    if (assignmentCount2 > 1) {
                        moveToNextColumn();
                    }
                }

            }
        });

        bottomBarLayout = new LinearLayout(this);
        bottomBarLayout.setOrientation(LinearLayout.VERTICAL);
        bottomBarLayout.setGravity(Gravity.CENTER);
        bottomBarLayout.setClickable(true);
        bottomBarLayout.setBackgroundResource(selectableBackground.resourceId);

        bottomBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stepping backward has the same more-than-one-column rule.
                if (attendanceMode) {
                    if (columnCount2 > 1) {
                        decrementSelection();
                    }
                } else {
                    if (assignmentCount2 > 1) {

                        decrementSelection();
                    }
                }

            }
        });

        nextArrow = new ImageView(this);
        nextArrow.setImageResource(2131231067);
        nextArrow.setPadding(spacingPx, 0, spacingPx, 0);
        nextArrow.setColorFilter(z.a_2.getColor(TeacherAidePro.this, 2131099758), PorterDuff.Mode.MULTIPLY);

        nextIcon = new ImageView(this);
        nextIcon.setImageResource(2131231076);
        nextIcon.setPadding(spacingPx, 0, spacingPx, 0);
        nextIcon.setColorFilter(z.a_2.getColor(TeacherAidePro.this, 2131099758), PorterDuff.Mode.MULTIPLY);

        dateLayout.addView(nextArrow);
        bottomBarLayout.addView(nextIcon);

        headerLayout2.addView(headerContainer);

        headerLayout2.addView(leftScroll);

        footerLayout = new LinearLayout(this);
        footerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        footerLayout.setGravity(Gravity.START);
        footerLayout.setBackgroundColor(z.a_2.getColor(TeacherAidePro.this, 2131099750));
        footerLayout.setElevation(10);

        // Read after the saved-instance restore above, so the stored "UIStatus" value is the one
        // the rest of setup sees.
        attendanceMode = prefs.getBoolean("UIStatus", true);
        // Names are drawn one size below the base (14), and the small count labels at base minus 4
        // (11).
        int textSize = baseTextSize - 1;
        int scoreTextSize = baseTextSize;

        // Builds a fixed pool of 200 row views up front, indexed by row. Every per-row array used
        // here must hold at least 200 entries, and a class can never show more than 200 rows.
        for (int across = 0; across < 200; across++) {

            leftCells[across] = new LinearLayout(this);
            leftCells[across].setOrientation(LinearLayout.HORIZONTAL);
            leftCells[across].setGravity(Gravity.CENTER_VERTICAL);
            leftCells[across].setBackgroundResource(2131230847);

            nameViews[across] = new TextView(this);
            nameViews[across].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            nameViews[across].setPadding(4, 0, spacingPx, 0);

            nameViews[across].setSingleLine(true);
            nameViews[across].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            nameViews[across].setTextColor(z.a_2.getColor(TeacherAidePro.this, 2131099762));
            nameViews[across].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            nameViews[across].setEllipsize(TextUtils.TruncateAt.END);

            countLabels[across] = new TextView(this);
            countLabels[across].setPadding(spacingPx, 0, 0, 0);
            countLabels[across].setSingleLine(true);
            countLabels[across].setGravity(Gravity.END);

            countLabels[across].setTextColor(z.a_2.getColor(TeacherAidePro.this, 2131099763));
            countLabels[across].setTextSize(TypedValue.COMPLEX_UNIT_DIP, scoreTextSize - 4);
            countLabels[across].setEllipsize(TextUtils.TruncateAt.END);

            bottomLabels[across] = new TextView(this);
            bottomLabels[across].setPadding(spacingPx * 2, 0, 0, 0);
            bottomLabels[across].setSingleLine(true);
            bottomLabels[across].setGravity(Gravity.START);
            bottomLabels[across].setTextColor(z.a_2.getColor(TeacherAidePro.this, 2131099763));
            bottomLabels[across].setTextColor(Color.rgb(70, 70, 70));
            bottomLabels[across].setTextSize(TypedValue.COMPLEX_UNIT_DIP, scoreTextSize - 4);
            bottomLabels[across].setEllipsize(TextUtils.TruncateAt.END);

            bottomCells[across] = new LinearLayout(this);
            bottomCells[across].setOrientation(LinearLayout.VERTICAL);
            // Each view family gets its own tag band (row 7 gets 2007 here, 1007 on its frame,
            // 3007 on its icon), so one shared listener can get the row back by subtracting the
            // base. Rows stay below 1000, so the bands never overlap.
            bottomCells[across].setTag(2000 + across);
            // The listener field is read now. Assigning entryClickListener later leaves these
            // views with whatever value it held when this loop ran.
            bottomCells[across].setOnClickListener(entryClickListener);
            bottomCells[across].setClickable(true);
            bottomCells[across].setBackgroundResource(selectableBackground.resourceId);

            bottomCells[across].addView(nameViews[across]);

            LinearLayout innerBottom = new LinearLayout(this);
            innerBottom.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout outerBottom = new LinearLayout(this);
            outerBottom.setOrientation(LinearLayout.VERTICAL);

            outerBottom.addView(bottomLabels[across]);
            outerBottom.addView(countLabels[across]);

            cellContainers[across] = new LinearLayout(this);
            cellContainers[across].setOrientation(LinearLayout.VERTICAL);
            cellContainers[across].setPadding(spacingPx, 0, spacingPx, 0);

            cellFrames[across] = new FrameLayout(this);
            cellFrames[across].setTag(1000 + across);
            // Like entryClickListener, cellClickListener2 is read at this point, so it must be set
            // before this loop runs.
            cellFrames[across].setOnClickListener(cellClickListener2);

            photoViews[across] = new ImageView(this);
            assignmentHeaderViews[across] = new TextView(this);
            // Header text sits two sizes above the base (17).
            assignmentHeaderViews[across].setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 2);
            assignmentHeaderViews[across].setTextColor(Color.rgb(255, 255, 255));
            assignmentHeaderViews[across].setGravity(Gravity.CENTER);
            assignmentHeaderViews[across].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            cellFrames[across].addView(photoViews[across]);
            cellFrames[across].addView(assignmentHeaderViews[across]);

            cellContainers[across].addView(cellFrames[across]);

            cellIcons[across] = new ImageView(this);
            cellIcons[across].setPadding(spacingPx * 2, spacingPx * 2, spacingPx * 2, spacingPx * 2);
            cellIcons[across].setTag(3000 + across);
            cellIcons[across].setClickable(true);
            cellIcons[across].setBackgroundResource(selectableBackground.resourceId);
            cellIcons[across].setImageDrawable(getDrawable(2131231077));

            cellIcons[across].setColorFilter(z.a_2.getColor(TeacherAidePro.this, 2131099755), PorterDuff.Mode.MULTIPLY);
            // iconClickListener is read at this point, so it must be assigned before this loop.
            cellIcons[across].setOnClickListener(iconClickListener);

            innerBottom.addView(outerBottom);
            innerBottom.addView(cellIcons[across]);

            bottomCells[across].addView(innerBottom);

            rowLayouts[across] = new LinearLayout(this);
            rowLayouts[across].setGravity(Gravity.CENTER);

            // Above 500 dp the parts of a row sit side by side. Narrower screens stack them.
            if (screenWidth2 > 500) {
                rowLayouts[across].setOrientation(LinearLayout.HORIZONTAL);
            } else {
                rowLayouts[across].setOrientation(LinearLayout.VERTICAL);
            }
        }

        classNameLabel = new TextView(this);
        classNameLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        classNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        classNameLabel.setTextColor(z.a_2.getColor(TeacherAidePro.this, 2131099755));
        classNameLabel.setGravity(Gravity.CENTER_HORIZONTAL);

        classSubLabel = new TextView(this);
        classSubLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        classSubLabel.setTextColor(z.a_2.getColor(TeacherAidePro.this, 2131099761));
        classSubLabel.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout classBox = new LinearLayout(this);
        classBox.setOrientation(LinearLayout.VERTICAL);
        classBox.setGravity(Gravity.CENTER);
        classBox.setClickable(true);
        classBox.setBackgroundResource(selectableBackground.resourceId);

        // For example, a 1080 px phone gives a 270 px class box, and tablets get a sixth of the
        // width instead.
        if (deviceType.equals("phone")) {
            classBox.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            classBox.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 6, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        classBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The class picker opens when autoSave or isOffline is set or there is more than
                // one class. Otherwise an alert is shown.
                if (autoSave || isOffline || classCount > 1) {
                    selectClassPopup(classBox);
                } else {
                    if ((!autoSave) && (!isOffline)) {
                        showAlert(getString(2131886123), getString(2131886094));
                    }
                }
            }
        });

        classBox.addView(classNameLabel);
        classBox.addView(classSubLabel);

        int gg = (int) (scale * 2);
        LinearLayout.LayoutParams tabLayout2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        tabLayout2Params.setMargins(gg, 0, gg, 0);
        LinearLayout.LayoutParams classParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 3);
        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 4);

        bottomBar = findViewById(2131296635);
        bottomBar.setBackgroundColor(z.a_2.getColor(TeacherAidePro.this, 2131099734));

        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.addView(tabButton1, spinnerParams);
        bottomBar.addView(classBox, classParams);
        bottomBar.addView(tabButton22, spinnerParams);

        bottomBar.addView(tabLayout3);

        // The extra icon is added only on screens wider than 700 dp.
        if (screenWidth2 > 700) {
            bottomBar.addView(tabLayout4);
        }

        // Above 900 dp the bar is inset a sixth of the width on each side, matching the centered
        // list.
        if (screenWidth2 > 900) {
            bottomBar.setPadding(screenWidth / 6, 0, screenWidth / 6, spacingPx / 2);
        } else {
            bottomBar.setPadding(0, 0, 0, spacingPx);
        }

        toolbar = findViewById(2131296868);
        toolbar.setBackgroundColor(z.a_2.getColor(TeacherAidePro.this, 2131099742));
        G(toolbar);
        // The title is emptied because the toolbar area is filled by the custom views.
        w().u(true);
        w().x("");

        // dark status bar icons when the light theme is in use
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            int flags = this.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            this.getWindow().getDecorView().setSystemUiVisibility(flags);
        }

        // The status bar uses the same color as the toolbar, so the two read as one band.
        this.getWindow().setStatusBarColor(z.a_2.getColor(TeacherAidePro.this, 2131099742));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(z.a_2.getColor(TeacherAidePro.this, 2131099734));
        layout.setPadding(0, 0, 0, (int) (5 * scale));
        layout.setElevation(10);

        ((LinearLayout) findViewById(2131296628)).setBackgroundColor(z.a_2.getColor(TeacherAidePro.this, 2131099670));

        //Check that text-to-speech is installed
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        try {
            // The result comes back with request code 1200. If no activity handles the check, the
            // exception is ignored and setup continues.
            startActivityForResult(checkIntent, 1200);
        } catch (ActivityNotFoundException innfe) {
        }

        assignmentLayout = new LinearLayout(this);
        assignmentLayout.setOrientation(LinearLayout.HORIZONTAL);
        assignmentLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        if (screenWidth2 > 720) {
            assignmentLayout.setPadding(spacingPx, spacingPx, (spacingPx * 5), spacingPx * 6);
        } else {
            assignmentLayout.setPadding(spacingPx, spacingPx, (spacingPx * 3), spacingPx * 3);
        }

        assignmentLayout.setClipToPadding(false);
        assignmentLayout.setClipChildren(false);

        fab = new FloatingActionButton(this);

        Drawable tempDrawable = getDrawable(2131231019);
        fab.setBackgroundTintList(ColorStateList.valueOf(z.a_2.getColor(TeacherAidePro.this, 2131099739)));
        tempDrawable.setColorFilter(z.a_2.getColor(TeacherAidePro.this, 2131099757), PorterDuff.Mode.MULTIPLY);
        fab.setImageDrawable(tempDrawable);

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (attendanceMode) {
                    // In attendance mode with more than five students this goes to
                    // onAddAssignmentClicked. Every other case opens the options menu.
                    if (studentCount <= 5) {

                        showOptionsMenu();
                    } else {
                        onAddAssignmentClicked();
                    }
                } else {
                    showOptionsMenu();
                }
            }
        });

        fabLabel = new TextView(this);
        fabLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        fabLabel.setTypeface(Typeface.create("sans-serif-regular", Typeface.NORMAL));
        fabLabel.setTextColor(z.a_2.getColor(TeacherAidePro.this, 2131099762));
        fabLabel.setPadding(spacingPx, spacingPx, spacingPx, spacingPx);
        fabLabel.setClickable(false);

        assignmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label area repeats the button's logic, so tapping the text does the same as
                // tapping the button.
                if (attendanceMode) {
                    if (studentCount <= 5) {
                        showOptionsMenu();
                    } else {
                        onAddAssignmentClicked();
                    }
                } else {
                    showOptionsMenu();
                }
            }
        });

        TextView spacer2 = new TextView(this);
        spacer2.setText("");
        spacer2.setPadding(0, 0, spacingPx * 5, 0);

        assignmentLayout.addView(fabLabel);
        assignmentLayout.addView(spacer2);
        assignmentLayout.addView(fab);

        LinearLayout assignmentLayout2 = new LinearLayout(this);
        assignmentLayout2.setOrientation(LinearLayout.HORIZONTAL);
        assignmentLayout2.setGravity(Gravity.END | Gravity.BOTTOM);
        assignmentLayout2.addView(assignmentLayout);
        assignmentLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        bottomActionsBar = findViewById(2131296630);
        bottomActionsBar.setOrientation(LinearLayout.VERTICAL);
        bottomActionsBar.setGravity(Gravity.END | Gravity.BOTTOM);
        bottomActionsBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the backdrop closes the expanded actions only while canRefresh is set.
                if (canRefresh) {
                    disableNavigation();
                }
            }
        });

        // setOnClickListener makes a view clickable, so this call has to come after it to leave
        // the bar non-clickable until something turns clicking back on.
        bottomActionsBar.setClickable(false);

        columnPanel = new LinearLayout(this);
        columnPanel.setOrientation(LinearLayout.HORIZONTAL);
        columnPanel.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        if (screenWidth2 > 720) {
            columnPanel.setPadding(spacingPx, 0, (spacingPx * 6), spacingPx * 3);
        } else {
            columnPanel.setPadding(spacingPx, 0, (spacingPx * 4), spacingPx * 3);
        }

        columnPanel.setClipToPadding(false);
        columnPanel.setClipChildren(false);
        columnPanel.setClickable(false);

        columnPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onColumnPanelClicked();
            }
        });

        classroomLayout = new LinearLayout(this);
        classroomLayout.setOrientation(LinearLayout.HORIZONTAL);
        classroomLayout.setGravity(Gravity.END | Gravity.BOTTOM);
        classroomLayout.addView(columnPanel);

        FloatingActionButton modalplaceholder = new FloatingActionButton(this);
        // 1 is FloatingActionButton.SIZE_MINI.
        modalplaceholder.setSize(1);

        Drawable tempDrawable2 = getDrawable(2131231028);
        tempDrawable2.setColorFilter(z.a_2.getColor(TeacherAidePro.this, 2131099763), PorterDuff.Mode.MULTIPLY);

        modalplaceholder.setBackgroundTintList(ColorStateList.valueOf(z.a_2.getColor(TeacherAidePro.this, 2131099741)));
        modalplaceholder.setImageDrawable(tempDrawable2);
        modalplaceholder.setClickable(false);

        primaryLabel = new TextView(this);
        primaryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        primaryLabel.setTypeface(Typeface.create("sans-serif-regular", Typeface.NORMAL));
        primaryLabel.setTextColor(z.a_2.getColor(TeacherAidePro.this, 2131099762));
        primaryLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        primaryLabel.setText(getString(2131886635));
        primaryLabel.setPadding(spacingPx, spacingPx, spacingPx, spacingPx);

        TextView spacer4 = new TextView(this);
        spacer4.setText("");
        spacer4.setPadding(0, 0, spacingPx * 6, 0);

        columnPanel.addView(primaryLabel);
        columnPanel.addView(spacer4);
        columnPanel.addView(modalplaceholder);

        pagerLayout = new LinearLayout(this);

        pagerLayout.setOrientation(LinearLayout.HORIZONTAL);
        pagerLayout.setGravity(Gravity.CENTER_VERTICAL);

        if (screenWidth2 > 720) {
            pagerLayout.setPadding(spacingPx, 0, (spacingPx * 6), spacingPx * 3);
        } else {
            pagerLayout.setPadding(spacingPx, 0, (spacingPx * 4), spacingPx * 3);
        }

        pagerLayout.setClipToPadding(false);
        pagerLayout.setClipChildren(false);
        pagerLayout.setClickable(false);

        pagerLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                launchStudentList();

            }
        });

        headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.END | Gravity.BOTTOM);
        headerLayout.addView(pagerLayout);

        FloatingActionButton modalplaceholderAccount = new FloatingActionButton(this);

        Drawable tempDrawablePass = getDrawable(2131231020);
        tempDrawablePass.setColorFilter(z.a_2.getColor(TeacherAidePro.this, 2131099763), PorterDuff.Mode.MULTIPLY);

        modalplaceholderAccount.setBackgroundTintList(ColorStateList.valueOf(z.a_2.getColor(TeacherAidePro.this, 2131099741)));
        modalplaceholderAccount.setImageDrawable(tempDrawablePass);
        modalplaceholderAccount.setSize(1);  // small buttons
        modalplaceholderAccount.setClickable(false);

        percentLabel = new TextView(this);
        percentLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        percentLabel.setTypeface(Typeface.create("sans-serif-regular", Typeface.NORMAL));
        percentLabel.setTextColor(z.a_2.getColor(TeacherAidePro.this, 2131099762));
        percentLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        percentLabel.setText(getString(2131886711));
        percentLabel.setPadding(spacingPx, spacingPx, spacingPx, spacingPx);

        TextView spacer5 = new TextView(this);
        spacer5.setText("");
        spacer5.setPadding(0, 0, spacingPx * 6, 0);

        pagerLayout.addView(percentLabel);
        pagerLayout.addView(spacer5);
        pagerLayout.addView(modalplaceholderAccount);

        bottomActionsBar.addView(classroomLayout);
        bottomActionsBar.addView(headerLayout);
        bottomActionsBar.addView(assignmentLayout2);

        fabLabel.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps their space in the vertical bar, so the main button
        // below does not shift when they appear.
        headerLayout.setVisibility(View.INVISIBLE);
        classroomLayout.setVisibility(View.INVISIBLE);

        actionModeCallback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The title shows how many rows are selected when the mode opens.
                countSelected();
                mode.setTitle("" + selectedCount);
                mode.getMenuInflater().inflate(2131623938, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                MenuItem menu_up = menu.findItem(2131296314);
                MenuItem menu_down = menu.findItem(2131296313);
                MenuItem menu_report = menu.findItem(2131296310);
                MenuItem menu_photo = menu.findItem(2131296326);
                MenuItem menu_text = menu.findItem(2131296342);
                menu_up.getIcon().setColorFilter(z.a_2.getColor(TeacherAidePro.this, 2131099762), PorterDuff.Mode.MULTIPLY);
                menu_down.getIcon().setColorFilter(z.a_2.getColor(TeacherAidePro.this, 2131099762), PorterDuff.Mode.MULTIPLY);
                menu_report.getIcon().setColorFilter(z.a_2.getColor(TeacherAidePro.this, 2131099762), PorterDuff.Mode.MULTIPLY);
                menu_photo.getIcon().setColorFilter(z.a_2.getColor(TeacherAidePro.this, 2131099762), PorterDuff.Mode.MULTIPLY);

                // needsSetup reflects telephony support, so devices that cannot send SMS never
                // show the text item.
                if (!needsSetup) {
                    menu_text.setVisible(false);
                }

                // With several rows selected, move and single-student actions are hidden and only
                // the group actions stay.
                if (selectedCount > 1) {
                    menu_up.setVisible(false);
                    menu_down.setVisible(false);
                    menu_photo.setVisible(false);
                    menu_report.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                } else {
                    menu_up.setVisible(true);
                    menu_down.setVisible(true);
                    // The photo item appears only on screens of 350 dp or narrower.
                    if (screenWidth2 > 350) {
                        menu_photo.setVisible(false);
                    } else {
                        menu_photo.setVisible(true);
                    }
                    menu_report.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    menu_up.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menu_down.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menu_photo.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                    // Tablets always show the report item in the bar.
                    if (deviceType.equals("mtablet") || deviceType.equals("ltablet")) {
                        menu_report.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    }
                }

                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case 2131296314:
                        moveStudentUp(selectedIndex);

                        // The selection follows the moved student only when there was a row above.
                        // At row 0 the selection is left unchanged.
                        if (selectedIndex > 0) {
                            selectStatus[selectedIndex] = false;
                            leftCells[selectedIndex].setBackgroundResource(2131230847);
                            gradeCardLayouts[selectedIndex].setBackgroundResource(2131230847);
                            // Restores the real photo on the row being left, because a selected
                            // row shows a placeholder instead.
                            drawStudentPhoto(selectedIndex);
                            selectedIndex--;
                            selectStatus[selectedIndex] = true;
                            leftCells[selectedIndex].setBackgroundColor(z.a_2.getColor(TeacherAidePro.this, 2131099752));
                            gradeCardLayouts[selectedIndex].setBackgroundColor(z.a_2.getColor(TeacherAidePro.this, 2131099752));
                            // Clears the overlay text so it does not cover the placeholder image.
                            assignmentHeaderViews[selectedIndex].setText("");
                            // circular placeholder image for the newly selected row
                            Bitmap bitmap3 = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
                            int padding3 = (int) (10 * scale);
                            Drawable placeImg3 = getDrawable(2131231034);
                            Canvas canvas3 = new Canvas(bitmap3);
                            canvas3.drawColor(z.a_2.getColor(TeacherAidePro.this, 2131099755));
                            placeImg3.setBounds(padding3, padding3, (bitmapSize - padding3), (bitmapSize - padding3));
                            placeImg3.draw(canvas3);
                            C.c_2 roundDrawable3 = C.d_2.a(getResources(), bitmap3);
                            roundDrawable3.f(true);
                            fadeImage(getApplicationContext(), photoViews[selectedIndex], roundDrawable3);
                        }
                        // The action mode is not finished, so the same student can be moved again.
                        return false;

                    case 2131296313:
                        moveStudentDown(selectedIndex);
                        // The upper bound is the last real student, not the 200-row pool.
                        if (selectedIndex < studentCount - 1) {
                            selectStatus[selectedIndex] = false;
                            leftCells[selectedIndex].setBackgroundResource(2131230847);
                            gradeCardLayouts[selectedIndex].setBackgroundResource(2131230847);
                            drawStudentPhoto(selectedIndex);
                            selectedIndex++;
                            selectStatus[selectedIndex] = true;
                            leftCells[selectedIndex].setBackgroundColor(z.a_2.getColor(TeacherAidePro.this, 2131099752));
                            gradeCardLayouts[selectedIndex].setBackgroundColor(z.a_2.getColor(TeacherAidePro.this, 2131099752));
                            assignmentHeaderViews[selectedIndex].setText("");
                            // circular placeholder image for the newly selected row
                            Bitmap bitmap3 = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
                            int padding3 = (int) (10 * scale);
                            Drawable placeImg3 = getDrawable(2131231034);
                            Canvas canvas3 = new Canvas(bitmap3);
                            canvas3.drawColor(z.a_2.getColor(TeacherAidePro.this, 2131099755));
                            placeImg3.setBounds(padding3, padding3, (bitmapSize - padding3), (bitmapSize - padding3));
                            placeImg3.draw(canvas3);
                            C.c_2 roundDrawable3 = C.d_2.a(getResources(), bitmap3);
                            roundDrawable3.f(true);
                            fadeImage(getApplicationContext(), photoViews[selectedIndex], roundDrawable3);
                        }
                        return false;

                    // Acts on the single selected row and then closes the selection mode.
                    case 2131296326:
                        openProgressReport(selectedIndex);
                        // Uses the actionMode field rather than the mode parameter, so the field
                        // must hold the running mode at this point.
                        actionMode.finish();
                        return true;

                    case 2131296339:
                        showEmailDialog("CC");
                        return true;

                    case 2131296340:
                        showEmailDialog("BCC");
                        return true;

                    case 2131296342:
                        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(TeacherAidePro.this);

                        Intent lIntent = new Intent(Intent.ACTION_SENDTO);
                        lIntent.setType("text/plain");
                        String phoneNumberList = "";
                        // Collects a number from every selected row whose categoryNames entry is
                        // not blank. Those entries must not be null for selected rows.
                        for (int xx = 0; xx < studentCount; xx++) {

                            if (selectStatus[xx] == true) {
                                if (!categoryNames[xx].trim().equals("")) {
                                    if (!phoneNumberList.equals("")) {
                                        phoneNumberList = phoneNumberList + ";";
                                    }
                                    // Every non-digit is removed, "+" included, so "(12) 345-678"
                                    // becomes "12345678". Numbers are joined with ";".
                                    phoneNumberList = phoneNumberList + categoryNames[xx].replaceAll("[\\D]", "");
                                }
                            }
                        }
                        // If no selected row has a number, the URI is just "smsto:" and the
                        // messaging app opens with no recipients.
                        lIntent.setData(Uri.parse("smsto:" + phoneNumberList));
                        if (defaultSmsPackageName != null) {//null when there is no default SMS app; the user then picks one
                            lIntent.setPackage(defaultSmsPackageName);
                        }

                        startActivity(lIntent);
                        return true;

                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clears the selection on every real row and redraws its photo, because selected
                // rows were showing a placeholder.
                for (int xx = 0; xx < studentCount; xx++) {
                    selectStatus[xx] = false;
                    leftCells[xx].setBackgroundResource(2131230847);
                    gradeCardLayouts[xx].setBackgroundResource(2131230847);
                    drawStudentPhoto(xx);
                }
                selectedCount = 0;
                // A null actionMode tells the rest of the screen that no selection mode is active.
                actionMode = null;
                // Row backgrounds were just reset to the default, so they are reapplied when
                // autoAdvance is on.
                if (autoAdvance) {
                    updateRowBackgrounds();
                }
            }
        };
    }
}
