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
import app.backup.GradeChangeListener;
import app.backup.ObservableScrollView;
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
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;
import app.backup.BackupManager;
import app.backup.SettingsFileManager;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.drive.Drive;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import java.text.DateFormat;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.PopupMenu;
import androidx.appcompat.app.AlertDialog;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.api.client.util.Base64;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;
import java.io.ByteArrayOutputStream;
import java.text.Collator;
import java.util.Properties;
import java.util.Random;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import app.backup.SeatingChartRenderer;
import android.media.ThumbnailUtils;
import android.view.ViewGroup;
import android.app.Dialog;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import java.text.DecimalFormatSymbols;
import android.webkit.WebView;
import com.google.common.io.BaseEncoding;
import android.os.Handler;
import android.widget.HorizontalScrollView;
import androidx.appcompat.content.res.AppCompatResources;
import android.graphics.Picture;
import androidx.core.content.FileProvider;
import java.util.GregorianCalendar;
import androidx.core.app.ShareCompat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import app.backup.GradeCalculator;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import android.view.Window;
import com.google.android.play.core.review.ReviewManagerFactory;
import android.app.FragmentTransaction;
import android.widget.CheckBox;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import android.os.AsyncTask;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.WriteMode;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.model.FileList;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.classroom.model.ListStudentSubmissionsResponse;
import com.google.api.services.classroom.model.StudentSubmission;
import java.util.List;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.CourseWork;
import com.google.api.services.classroom.model.ListCourseWorkResponse;
import com.google.api.services.classroom.model.ListCoursesResponse;

/**
 * The main screen. It builds its whole layout in code, and it is its own text-to-speech init
 * listener.
 * <p>
 * The roster lives in parallel arrays (firstNames, lastNames, studentIds, statuses, genders,
 * advisorSubjects, weights) where index i in every array is the same student, so any code that
 * reorders one array must reorder the others in step. Per-student arrays are indexed
 * [student][assignment] or [student][attendance column], and sortOrder maps a displayed column to
 * its assignment index.
 * <p>
 * The selected year, term and period are kept in fields and persisted under the prefs keys
 * "currentYear", "currentMP" and "currentPeriod".
 */
public class TeacherAidePro extends AppCompatActivity
        implements
        TextToSpeech.OnInitListener {

    public static int currentYearNum;

    /**
     * Static, so the value is shared by every instance of this activity in the process.
     */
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

    /**
     * columnWidth and dueCount are set by countAttendance from the last attendance column.
     */
    public int columnWidth;
    public LinearLayout headerRow;
    public DbxClientV2 dropboxClient;
    public LinearLayout spacerRow;
    public int baseTextSize;
    public LinearLayout studentListPanel;
    public int classCount;
    public LinearLayout headerContainer;
    public TextView firstLabel;
    public int lastRunVersion;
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
    public boolean highlightStudents;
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
    public boolean showCellComments;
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
    public final String[] attendanceCodes = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};

    /**
     * sortKeys is separate from sortOrder, which maps a display position to a storage column
     * index.
     */
    public int[] sortKeys = new int[200];
    public int studentCount;

    public int columnCount2;

    /**
     * Number of score columns whose cell views exist in every built row.
     */
    public int gridColumnCount;
    public int assignmentCount2;
    public int scrollXAmount;
    public boolean selectMode;
    public String[] classNames2 = new String[200];
    public int currentYear;

    public int currentTerm;
    public int currentPeriod;
    public boolean[] selectStatus = new boolean[200];
    public String[] categoryNames = new String[200];
    public String[] addresses = new String[200];
    public String[] advisorPhones = new String[200];
    public String[] categories = new String[200];
    public int[] classIds = new int[200];
    public String[] statuses = new String[200];

    // [student][column]
    public String[][] attendanceComments = new String[200][200];
    public long[] dateMillis = new long[200];

    // [student][assignment] — stored as text
    public String[][] assignmentComments = new String[200][200];
    public String[] classTitles = new String[200];
    public int[] maxPoints = new int[200];

    /**
     * Per-student percentage; -1 is shown as N/A.
     */
    public float[] weights = new float[200];
    public final TextView[] nameViews = new TextView[200];
    public final TextView[] countLabels = new TextView[200];
    public TextView[] bottomLabels = new TextView[200];
    public LinearLayout[] cellContainers = new LinearLayout[200];
    public FrameLayout[] cellFrames = new FrameLayout[200];
    public ImageView[] photoViews = new ImageView[200];
    public TextView[] assignmentHeaderViews = new TextView[200];
    public ImageView[] cellIcons = new ImageView[200];
    public LinearLayout[] bottomCells = new LinearLayout[200];
    public LinearLayout[] rowLayouts = new LinearLayout[200];
    public TextView[] percentLabels = new TextView[200];
    public int scrollYAmount;
    public int pageCount;
    public ObservableScrollView leftScroll;
    public ObservableScrollView gridScroll;
    public LinearLayout[] leftCells = new LinearLayout[200];
    public LinearLayout[] gradeCardLayouts = new LinearLayout[200];
    public boolean fabMenuOpen;
    public long lastBackupTime;
    public boolean biometricAuthenticated;
    public boolean needsInit;
    public boolean useColor;

    /**
     * A tap on a student's name selects or unselects the row; the selection's actions sit in an
     * action mode (actionModeCallback).
     */
    public View.OnClickListener entryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int row = (Integer) v.getTag() - 2000;
            selectStatus[row] = !selectStatus[row];
            selectedIndex = row;
            if (selectStatus[row]) {
                leftCells[row].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, 2131099752));
            } else {
                leftCells[row].setBackgroundResource(2131230847);
            }
            countSelected();
            if (selectedCount == 0) {
                if (actionMode != null) actionMode.finish();
            } else if (actionMode == null) {
                actionMode = startActionMode(actionModeCallback);
            } else {
                actionMode.setTitle("" + selectedCount);
                actionMode.invalidate();
            }
        }
    };

    /**
     * The row's icon opens the student's progress report.
     */
    public View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openProgressReport((Integer) v.getTag() - 3000);
        }
    };

    /**
     * A tap on a student's photo shows it large.
     */
    public View.OnClickListener cellClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int row = (Integer) v.getTag() - 1000;
            showStudentPhotoDialog(firstNames[row], lastNames[row], studentIds[row]);
        }
    };
    public boolean randomVoiceEnabled;
    public boolean isDirty;

    public final HttpTransport httpTransport = CloudHosts.newTransport();
    public final JsonFactory jsonFactory = new GsonFactory(); //Amazon, Google or SS
    public boolean categoryEnabled;
    public String messageBody;
    public Classroom classroomService;
    public String courseId;
    public int classId;
    public TextToSpeech textToSpeech;
    public static int currentMonthNum;
    public int currentRunVersion = 99;

    public int advisorCount;

    public DbxCredential dropboxCredential;
    public String selectedClass;
    public String autoBackupFileName;
    public String settingsBackupFileName;

    public GoogleAccountCredential credential;
    public Drive driveService;
    public static final String[] driveScopes =
            {"https://www.googleapis.com/auth/drive.file"};

    public GoogleAccountCredential gmailCredential;
    public static final String[] gmailScopes = new String[]{
            "https://www.googleapis.com/auth/gmail.send"};
    public static final String[] CLASSROOM_SCOPES = {
            "https://www.googleapis.com/auth/classroom.courses.readonly",
            "https://www.googleapis.com/auth/classroom.coursework.students"};

    public boolean needsMigration = false;
    public boolean isFirstRun = false;
    public boolean hasSeenTutorial = false;
    public String[] classNames = new String[200];
    public String[] yearNames = new String[200];
    public String[] termNames = new String[200];
    public String[] advisorNames = new String[200];
    public String[] advisorEmails = new String[200];
    public String[] custom1Values = new String[200];
    public String[] advisorSubjects = new String[200];
    public String[] studentIds2 = new String[200];
    public String[] assignmentNames = new String[200];
    public String[] descriptions = new String[200];

    public String[] iepFlags = new String[200];
    public int[] attendanceCounts = new int[200];

    public boolean firstNameFirst;
	public static int staticCountTwo;
	public int customGradeCount;
	public String[] assignmentTitles = new String[200];
	public String[] assignmentCodes = new String[200];
	public int[] assignmentPoints = new int[200];
	public long[] assignmentDueDates = new long[200];
	public String[] assignmentCategories = new String[200];
	public String[] assignmentIds = new String[200];
	public boolean gmailEnabled;
	public boolean autoSync;
	public boolean driveReady;
	public int dateIndex = -1;
	public LinearLayout footerContainer;
	public boolean hasGoogleDocs;
	public String pendingAction;
	public String assignmentId;
	public ImageView lockIcon;
	public int assignmentIndex;
	public String[] periodNames = new String[200];
	public String[] classroomIds = new String[200];
	public final TextView[] headerViews = new TextView[200];
	public String[] customGradeNames = new String[200];
	public int gradeColumnIndex;

    /**
     * sortOrder maps display position to assignment index. sortKeys holds each student's
     * MISSING/ABSENT count, set in updateSummaries.
     *
     * sortOrder is rebuilt by sortDatesByTimestamp whenever assignment columns change, and is read
     * in populateGrid.
     */
    public int[] sortOrder = new int[200];

    public static int sharedCounter;
    public int rowHeight;
    public boolean compactMode2;
    public String classTitle;
    public boolean speakFirstNameOnly;
    public boolean isReady = false;
    public final String[] attendanceCodeList = attendanceCodes;
    public int[] attendanceColors = new int[200];
    public int selectedRow;
    public boolean settingEnabled;
    public String[] attendanceSymbols = new String[200];
    public String[] attendanceTexts = new String[200];
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] studentIds = new String[200];
    public String[] studentDetails = new String[200];
    public String[] languageCodes = new String[200];
    public String[] studentHistories = new String[200];
    public String[] studentTags = new String[200];
    public String[] studentNotes = new String[200];
    public String[] availability = new String[200];
    public String[] studentComments = new String[200];
    public String[] studentCodes = new String[200];

    /**
     * Each entry, indexed by student and date, is "P", "UA" or "TU" as cycled in cycleRating.
     *
     * attendanceCodes2 is indexed [student][date column], in step with dateMillis and
     * attendanceComments.
     */
    public String[][] attendanceCodes2 = new String[200][200];
    public String[] assignmentTitles2 = new String[200];
    public long[] assignmentDates = new long[200];

    /**
     * Indexed by student, then assignment. An entry is "MISSING", "ABSENT", "EXEMPT", "", a level
     * S1 to S5, or a value passed to GradeCalculator.
     *
     * assignmentScores is indexed [student][storage column], in step with dates, maxPoints and
     * assignmentComments.
     */
    public String[][] assignmentScores = new String[200][200];
    public LinearLayout[][] cellGroups = new LinearLayout[200][200];

    /**
     * Column index is the display position in compactMode2 and 0 otherwise.
     */
    public TextView[][] scoreViews = new TextView[200][200];
    public LinearLayout[][] cellBottoms = new LinearLayout[200][200];
    public TextView[][] commentViews = new TextView[200][200];
    public TextView[] cellViews = new TextView[200];
    public TextView[] detailViews = new TextView[200];
    public TextView[] countViews = new TextView[200];
    public int viewWidth;
    public int viewHeight;
    public int cellWidth;
    public String[] descriptions2 = new String[200];
    public String[] assignmentsByClass = new String[200];
    public String[] genders = new String[200];

    public String[] assignmentNotes = new String[200];

    public LinearLayout contentLayout7;
    public final int periodCount = 20;
    public int dueCount;
    public String[] assignmentTypes = new String[200], phoneNumbers = new String[200];
    public int activeCellIndex;

    public boolean gradeScaleEnabled;

    public TextView tVPoss, tVCol6_1, statusText;
    public ImageView imageView;
    public LinearLayout rowLayout;
    public LinearLayout groupLayout;
    public int studentCount2;
    public int currentMaxPoints;
    public String[] endDates = new String[200];
    public String[] cellNotes = new String[200];
    public String[] notes = new String[200];
    public String[] birthdays = new String[200];
    public String[] accommodations = new String[200];
    public String[] extraNames = new String[200];
    public String[] assignmentLabels = new String[200];
    public String[] attachments = new String[200];
    public String[] parentEmails = new String[200];
    public String[] assignmentDates2 = new String[200];
    public String[] commentNames = new String[200];
    public int[] studentIds3 = new int[200];
    public String[] searchArray = new String[200];
    public LinearLayout[][] cellLayouts = new LinearLayout[200][200];
    public LinearLayout[] rowLayouts2 = new LinearLayout[200];
    public int tuCount;
    public int uaCount;
    public int[] dayIndexes = new int[200];
    public Animation classroomAnimation;
    public LinearLayout menuLayout;
    public TextView hintView;
    public boolean autoScroll;
    public boolean scrollToStart;
    public String selectedText;
    public int selectedTab;
    public boolean editMode;
    public ImageView headerIcon;
    public int paddingUnit;
    public LinearLayout sideLayout;
    public int currentView;
    public int requestCount;
    public Animation menuAnimation;
    public String market = "Google";
    public boolean trialActive = false;
    public int[] studentSortOrder = new int[200];
    public int[] assignmentSortOrder = new int[200];
    public int assignmentCount;
    public String[] courseIds = new String[200];
    public String[] studentExtras = new String[200];
    public String[] studentLabels = new String[200];
    public String[] studentStatus = new String[200];
    public String[] studentGroups = new String[200];
    public String[] callStatus = new String[200];
    public String[] studentColors = new String[200];
    public String[][] grades = new String[200][200];
    public float[] assignmentWeights = new float[200];
    public TextView[] footerViews = new TextView[200];
    public LinearLayout[] nameRows = new LinearLayout[200];
    public LinearLayout[] dataRows = new LinearLayout[200];
    public boolean gridLoaded;
    public static int currentScreen;
    public boolean isEditing;
    public String currentFileName;
    public ImageView headerImage;
    public int selectedStudent;
    public String cloudProvider = "Google";
    public int requestCode = 99;
    public boolean dataLoaded;
    public String[] parentNames = new String[200];
    public int[] studentOrder = new int[200];
    public String[] columnTitles = new String[200];

    /**
     * A tap on a column header opens the date's or the assignment's menu.
     */
    public View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int column = (Integer) v.getTag();
            if (attendanceMode) {
                showDateMenu(v, compactMode2 ? column : dateIndex);
            } else {
                showStudentMenu(v, compactMode2 ? column : assignmentIndex);
            }
        }
    };

    private static final int EDIT_ASSIGNMENT_REQUEST = 50;
    /**
     * updateLayoutSizes walks this many entries of every per-row array, not just studentCount, so
     * each entry must already hold a view.
     */
    private static final int MAX_STUDENTS = 200;
    public boolean scoreMenuMode;
    public int rowHeaderWidth;
    public int baseRowHeight;
    public LinearLayout topBarLayout;
    public boolean isLandscape;
    public int selectedPosition;
    public LinearLayout mainLayout;
    public boolean isLoaded;
    public boolean emailEnabled;
    public boolean refreshPending;
    public ImageView menuIcon;
    public boolean dateChanged;
    public int sortMode;
    public int leftMargin;
    public boolean selectionMode;
    public String[] studentNames = new String[200];
    public LinearLayout[] studentRowLayouts = new LinearLayout[200];
    public int selectedColumn;
    /**
     * Number of student rows whose cell views have been built.
     */
    public int columnCount;
    public int baseWidth;

    /**
     * Grid cells are tagged row * 1000 + column. A tap cycles the attendance code or opens the
     * score entry; a long press offers every code or the cell's menu; a tap on the lower half edits
     * the comment. Outside the all-columns view the one column shown is the selected one.
     */
    public View.OnClickListener cellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int row = (Integer) v.getTag() / 1000;
            if (attendanceMode) {
                cycleRating(row, compactMode2 ? (Integer) v.getTag() % 1000 : dateIndex);
            } else {
                onCellTapped(row, compactMode2 ? (Integer) v.getTag() % 1000 : assignmentIndex);
            }
        }
    };
    public View.OnClickListener labelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int row = (Integer) v.getTag() / 1000;
            if (attendanceMode) {
                showCommentDialog(row, compactMode2 ? (Integer) v.getTag() % 1000 : dateIndex);
            } else {
                showCommentDialog(row, compactMode2 ? (Integer) v.getTag() % 1000 : assignmentIndex);
            }
        }
    };
    public View.OnLongClickListener cellLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int row = (Integer) v.getTag() / 1000;
            if (attendanceMode) {
                showAttendanceMenu(v, row, compactMode2 ? (Integer) v.getTag() % 1000 : dateIndex);
            } else {
                showCellMenu(v, row, compactMode2 ? (Integer) v.getTag() % 1000 : assignmentIndex);
            }
            return true;
        }
    };
    public boolean reverseOrder;

    /**
     * Index into attendanceCodes used to prefill new date columns. -1 means new cells start blank.
     */
    public int defaultAttendanceValue;
    public String colorMode;
    public String filePrefix;
    public boolean fileFound;
    public double gradeAverage;
    public String[] levelLabels = new String[200];
    public boolean backups;
    public String[] jpgList = new String[200];
    public String[] abbreviations = new String[200];
    public String[] subjectList1 = new String[200];
    public String[] classAbbreviations = new String[200];
    public int counter;
    public int fabNumber;
    public int gradeCardWidth2;
    public String[] custom2Values = new String[200];
    public int[] settingValues = new int[200];
    public int visibleTermCount;
    public boolean standardEnabled;
    public boolean useScrollView;
    public String displayField;
    public int selectedOption;
    public String decimalSeparator;
    public boolean layoutReady;
    public String gmailAccountName;
    public Gmail gmailService;
    public boolean vibrateTouch;
    public ImageView sortIcon;
    public boolean showNumbers;
    public ImageView settingsIcon;
    public LinearLayout toolbarLayout;
    public LinearLayout summaryLayout;
    public int currentCount;
    public String[] gradeLevels = new String[200];
    public int[] standardPoints = new int[200];
    public int[] colCounts = new int[200];
    public String[] labelValues = new String[200];
    public String[] labelTitles = new String[200];
    public String[] nameValues = new String[200];
    public String[] noteValues = new String[200];
    public String[] idValues = new String[200];
    public String[] emailValues = new String[200];
    public String[] extraValues = new String[200];
    public int[] rowIds = new int[200];
    public int[] rowColors = new int[200];
    public int[] rowCounts = new int[200];
    public String[] dateLabels = new String[200];
    public String[] dateNotes = new String[200];
    public String[] dateValues = new String[200];
    public long[] allDateMillis = new long[200];
    public String[][] cellValues = new String[200][200];
    public int selectedClassIndex;
    public int[] colorPalette = new int[]{
            Color.rgb(177, 65, 67), Color.rgb(255, 122, 122), Color.rgb(233, 30, 99),
            Color.rgb(255, 87, 34), Color.rgb(255, 152, 0), Color.rgb(255, 193, 7),
            Color.rgb(205, 220, 57), Color.rgb(139, 195, 74), Color.rgb(61, 142, 37),
            Color.rgb(0, 150, 136), Color.rgb(0, 188, 212), Color.rgb(0, 169, 244),
            Color.rgb(33, 150, 243), Color.rgb(98, 123, 169), Color.rgb(156, 39, 176),
            Color.rgb(103, 58, 183), Color.rgb(140, 140, 140), Color.rgb(80, 80, 80)};
    public String[] attendanceHexColors = new String[200];
    public String[] customSortLabels = new String[200];

    public static int launchCount;
    public boolean structureChanged;
    public DatePickerFragment dataHelper;
    public int dateIndex2;
    public String mEmail;
    public int currentClassIndex;
    public int syncAction;
    public boolean offlineEnabled = false;
    public boolean includeStudentCopy;
    public boolean includeParentCopy;
    public boolean includeTeacherCopy;
    public String attendanceType;
    public int currentColumn;
    public String[] teacherNames = new String[200];
    public String[] teacherEmails = new String[200];

    public static int staticCounter;
    public boolean assignmentMode;
    public TextView titleLabel;
    public TextView subtitleLabel;
    public LinearLayout stickyLayout;
    public int layoutMode;
    public LinearLayout scoreLayout;
    public LinearLayout nameLayout;
    public String backupText;
    public ImageView helpIcon;
    public int hintCounter;
    public LinearLayout topLayout;
    public boolean passThrough = false;
    public boolean reorganize;
    public String[] studentNicknames = new String[200];
    public int[] widthArray = new int[200];
    public String[][] commentPreset = new String[200][200];
    public long[] timestamps = new long[200];
    public TextView[][] commentViews2D = new TextView[200][200];
    public int deleteAssignmentPosition;
    public boolean rotate;
    public static int currentTab;
    public int displayWidth;
    public int displayHeight;
    public LinearLayout studentLayout;
    public LinearLayout gridLayout;
 public static int staticIndex;
 public boolean settingFlag;
 public MaterialButton materialButton;
 public LinearLayout containerLayout;
 public String providerName = "Google";
 public boolean statusFlag = false;
 public boolean modeFlag = false;
 public String[] extraTexts = new String[200];
 public String[] itemTexts = new String[200];
 public String[] optionTexts = new String[200];
 public String[][] cellTexts = new String[200][200];
 public TextView[] rowTextViews = new TextView[200];
	// COURSES
	public String[] courseNames = new String[200];
	public int courseCount;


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
        lastRunVersion = prefs.getInt("firstRunDialog", 0);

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
        bitmapSize = (int) (40 * scale); // student photos are 40dp squares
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
        contentLayout3.setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, 2131099742));

        bottomNav = findViewById(2131296443);
        bottomNav.setElevation(20f);
        bottomNav.setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, 2131099754));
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
        toggleBar.setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, 2131099734));
        toggleBar.setElevation(10);
        toggleBar.addView(viewModeToggle);

        headerLayout2 = findViewById(2131296631);
        headerLayout2.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        headerLayout2.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        headerLayout2.setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, 2131099735));
        headerLayout2.setElevation(10);

        // 15% of the width in pixels. Applied only above 900 dp, where the student list panel
        // becomes screenWidth minus twice this (70%). For example, 2000 px gives 300 px of padding
        // and a 1400 px panel.
        int sidePadding = (int) (screenWidth * 0.15);

        scrollView = findViewById(2131296706);
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, 2131099754));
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
        footerLayout2.setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, 2131099753));

        bottomLayout = new LinearLayout(this);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        bottomLayout.setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, 2131099753));

        leftScroll = new ObservableScrollView(this);
        // The horizontal scrollbar is hidden on devices that report this system feature.
        if (getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
            leftScroll.setHorizontalScrollBarEnabled(false);
        }

        headerRow = new LinearLayout(this);
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setPadding(0, spacingPx * 2, 0, spacingPx * 2);
        leftScroll.addView(headerRow);

        gridScroll = new ObservableScrollView(this);
        gridScroll.setFillViewport(true);
        if (getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
            gridScroll.setHorizontalScrollBarEnabled(false);
        }

        contentLayout2 = new LinearLayout(this);
        contentLayout2.setOrientation(LinearLayout.VERTICAL);
        contentLayout2.setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, 2131099753));
        gridScroll.addView(contentLayout2);

        footerLayout2.addView(bottomLayout);
        footerLayout2.addView(gridScroll);
        scrollView.addView(footerLayout2);

        // keep the two horizontal scroll views in step
        leftScroll.setScrollViewListener(new GradeChangeListener() {
            @Override
            public void onScoreChanged(ObservableScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Each bar mirrors the other's scroll. The echo ends because View.scrollTo only
                // reports a change when the position actually moves, so the second bar's listener
                // does not fire again.
                getGridScroll(TeacherAidePro.this).scrollTo(scrollX, scrollY);
            }
        });
        gridScroll.setScrollViewListener(new GradeChangeListener() {
            @Override
            public void onScoreChanged(ObservableScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                getLeftScroll(TeacherAidePro.this).scrollTo(scrollX, scrollY);
            }
        });

        studentListPanel = new LinearLayout(this);
        studentListPanel.setOrientation(LinearLayout.VERTICAL);
        studentListPanel.setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, 2131099679));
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

        tabButton4.getBackground().setColorFilter(ContextCompat.getColor(TeacherAidePro.this, 2131099755), PorterDuff.Mode.MULTIPLY);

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
        tabLayout3.setColorFilter(ContextCompat.getColor(TeacherAidePro.this, 2131099755), PorterDuff.Mode.MULTIPLY);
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
        tabLayout4.setColorFilter(ContextCompat.getColor(TeacherAidePro.this, 2131099755), PorterDuff.Mode.MULTIPLY);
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
        firstLabel.setTextColor(ContextCompat.getColor(TeacherAidePro.this, 2131099755));

        secondLabel = new TextView(this);
        secondLabel.setPadding(spacingPx * 3, 0, spacingPx, 0);
        secondLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        secondLabel.setSingleLine(true);
        secondLabel.setMinWidth(nameWidth);
        secondLabel.setTextColor(ContextCompat.getColor(TeacherAidePro.this, 2131099755));

        tabButton1.addView(firstLabel);
        tabButton1.addView(secondLabel);

        ImageView spinner2 = new ImageView(this);
        spinner2.setImageDrawable(getDrawable(2131231087));
        spinner2.setColorFilter(ContextCompat.getColor(TeacherAidePro.this, 2131099758), PorterDuff.Mode.MULTIPLY);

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
        addClassButton.setTextColor(ContextCompat.getColor(TeacherAidePro.this, 2131099763));

        addClassButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                confirmCopyPeriodData();
            }

        });

        dropdownIcon = new ImageView(this);
        dropdownIcon.setImageResource(2131231048);
        dropdownIcon.setColorFilter(ContextCompat.getColor(TeacherAidePro.this, 2131099758), PorterDuff.Mode.MULTIPLY);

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
        nextArrow.setColorFilter(ContextCompat.getColor(TeacherAidePro.this, 2131099758), PorterDuff.Mode.MULTIPLY);

        nextIcon = new ImageView(this);
        nextIcon.setImageResource(2131231076);
        nextIcon.setPadding(spacingPx, 0, spacingPx, 0);
        nextIcon.setColorFilter(ContextCompat.getColor(TeacherAidePro.this, 2131099758), PorterDuff.Mode.MULTIPLY);

        dateLayout.addView(nextArrow);
        bottomBarLayout.addView(nextIcon);

        headerLayout2.addView(headerContainer);

        headerLayout2.addView(leftScroll);

        footerLayout = new LinearLayout(this);
        footerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        footerLayout.setGravity(Gravity.START);
        footerLayout.setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, 2131099750));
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
            nameViews[across].setTextColor(ContextCompat.getColor(TeacherAidePro.this, 2131099762));
            nameViews[across].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            nameViews[across].setEllipsize(TextUtils.TruncateAt.END);

            countLabels[across] = new TextView(this);
            countLabels[across].setPadding(spacingPx, 0, 0, 0);
            countLabels[across].setSingleLine(true);
            countLabels[across].setGravity(Gravity.END);

            countLabels[across].setTextColor(ContextCompat.getColor(TeacherAidePro.this, 2131099763));
            countLabels[across].setTextSize(TypedValue.COMPLEX_UNIT_DIP, scoreTextSize - 4);
            countLabels[across].setEllipsize(TextUtils.TruncateAt.END);

            bottomLabels[across] = new TextView(this);
            bottomLabels[across].setPadding(spacingPx * 2, 0, 0, 0);
            bottomLabels[across].setSingleLine(true);
            bottomLabels[across].setGravity(Gravity.START);
            bottomLabels[across].setTextColor(ContextCompat.getColor(TeacherAidePro.this, 2131099763));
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

            cellIcons[across].setColorFilter(ContextCompat.getColor(TeacherAidePro.this, 2131099755), PorterDuff.Mode.MULTIPLY);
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
        classNameLabel.setTextColor(ContextCompat.getColor(TeacherAidePro.this, 2131099755));
        classNameLabel.setGravity(Gravity.CENTER_HORIZONTAL);

        classSubLabel = new TextView(this);
        classSubLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        classSubLabel.setTextColor(ContextCompat.getColor(TeacherAidePro.this, 2131099761));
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
        bottomBar.setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, 2131099734));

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
        toolbar.setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, 2131099742));
        setSupportActionBar(toolbar);
        // The title is emptied because the toolbar area is filled by the custom views.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // dark status bar icons when the light theme is in use
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            int flags = this.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            this.getWindow().getDecorView().setSystemUiVisibility(flags);
        }

        // The status bar uses the same color as the toolbar, so the two read as one band.
        this.getWindow().setStatusBarColor(ContextCompat.getColor(TeacherAidePro.this, 2131099742));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, 2131099734));
        layout.setPadding(0, 0, 0, (int) (5 * scale));
        layout.setElevation(10);

        ((LinearLayout) findViewById(2131296628)).setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, 2131099670));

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
        fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(TeacherAidePro.this, 2131099739)));
        tempDrawable.setColorFilter(ContextCompat.getColor(TeacherAidePro.this, 2131099757), PorterDuff.Mode.MULTIPLY);
        fab.setImageDrawable(tempDrawable);

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The first tap opens the quick panels above the button; the next one closes them
                // and does the button's own job.
                if (!fabMenuOpen) {
                    showFabMenu();
                    return;
                }
                disableNavigation();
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
        fabLabel.setTextColor(ContextCompat.getColor(TeacherAidePro.this, 2131099762));
        fabLabel.setPadding(spacingPx, spacingPx, spacingPx, spacingPx);
        fabLabel.setClickable(false);

        assignmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label area repeats the button's logic, so tapping the text does the same as
                // tapping the button.
                if (!fabMenuOpen) {
                    showFabMenu();
                    return;
                }
                disableNavigation();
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
                // A tap on the backdrop closes the expanded actions only while the menu is open.
                if (fabMenuOpen) {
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
        tempDrawable2.setColorFilter(ContextCompat.getColor(TeacherAidePro.this, 2131099763), PorterDuff.Mode.MULTIPLY);

        modalplaceholder.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(TeacherAidePro.this, 2131099741)));
        modalplaceholder.setImageDrawable(tempDrawable2);
        modalplaceholder.setClickable(false);

        primaryLabel = new TextView(this);
        primaryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        primaryLabel.setTypeface(Typeface.create("sans-serif-regular", Typeface.NORMAL));
        primaryLabel.setTextColor(ContextCompat.getColor(TeacherAidePro.this, 2131099762));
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
        tempDrawablePass.setColorFilter(ContextCompat.getColor(TeacherAidePro.this, 2131099763), PorterDuff.Mode.MULTIPLY);

        modalplaceholderAccount.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(TeacherAidePro.this, 2131099741)));
        modalplaceholderAccount.setImageDrawable(tempDrawablePass);
        modalplaceholderAccount.setSize(1);  // small buttons
        modalplaceholderAccount.setClickable(false);

        percentLabel = new TextView(this);
        percentLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        percentLabel.setTypeface(Typeface.create("sans-serif-regular", Typeface.NORMAL));
        percentLabel.setTextColor(ContextCompat.getColor(TeacherAidePro.this, 2131099762));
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
                menu_up.getIcon().setColorFilter(ContextCompat.getColor(TeacherAidePro.this, 2131099762), PorterDuff.Mode.MULTIPLY);
                menu_down.getIcon().setColorFilter(ContextCompat.getColor(TeacherAidePro.this, 2131099762), PorterDuff.Mode.MULTIPLY);
                menu_report.getIcon().setColorFilter(ContextCompat.getColor(TeacherAidePro.this, 2131099762), PorterDuff.Mode.MULTIPLY);
                menu_photo.getIcon().setColorFilter(ContextCompat.getColor(TeacherAidePro.this, 2131099762), PorterDuff.Mode.MULTIPLY);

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
                            leftCells[selectedIndex].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, 2131099752));
                            gradeCardLayouts[selectedIndex].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, 2131099752));
                            // Clears the overlay text so it does not cover the placeholder image.
                            assignmentHeaderViews[selectedIndex].setText("");
                            // circular placeholder image for the newly selected row
                            Bitmap bitmap3 = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
                            int padding3 = (int) (10 * scale);
                            Drawable placeImg3 = getDrawable(2131231034);
                            Canvas canvas3 = new Canvas(bitmap3);
                            canvas3.drawColor(ContextCompat.getColor(TeacherAidePro.this, 2131099755));
                            placeImg3.setBounds(padding3, padding3, (bitmapSize - padding3), (bitmapSize - padding3));
                            placeImg3.draw(canvas3);
                            RoundedBitmapDrawable roundDrawable3 = RoundedBitmapDrawableFactory.create(getResources(), bitmap3);
                            roundDrawable3.setCircular(true);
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
                            leftCells[selectedIndex].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, 2131099752));
                            gradeCardLayouts[selectedIndex].setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, 2131099752));
                            assignmentHeaderViews[selectedIndex].setText("");
                            // circular placeholder image for the newly selected row
                            Bitmap bitmap3 = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
                            int padding3 = (int) (10 * scale);
                            Drawable placeImg3 = getDrawable(2131231034);
                            Canvas canvas3 = new Canvas(bitmap3);
                            canvas3.drawColor(ContextCompat.getColor(TeacherAidePro.this, 2131099755));
                            placeImg3.setBounds(padding3, padding3, (bitmapSize - padding3), (bitmapSize - padding3));
                            placeImg3.draw(canvas3);
                            RoundedBitmapDrawable roundDrawable3 = RoundedBitmapDrawableFactory.create(getResources(), bitmap3);
                            roundDrawable3.setCircular(true);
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
                // highlightStudents is on.
                if (highlightStudents) {
                    updateRowBackgrounds();
                }
            }
        };
    }

    @Override
    public void onInit(int status) {

        // Tries the device locale first, and US English if its data is missing or unsupported.
        if (status == TextToSpeech.SUCCESS) {
            try {
                int result = textToSpeech.setLanguage(Locale.getDefault());

                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {

                    textToSpeech.setLanguage(Locale.US);
                } else {
                    // Otherwise uses the locale of the default voice.
                    textToSpeech.setLanguage(textToSpeech.getDefaultVoice().getLocale());
                }
            } catch (Exception ignored) {
                // Any exception above, such as getDefaultVoice returning null, falls back to US. A
                // failure here too is ignored.
                try {
                    textToSpeech.setLanguage(Locale.US);
                } catch (Exception ex) {
                    //Do nothing
                }
            }

        }

    }

    @Override
    public void onDestroy() {
        // textToSpeech may be null if it was never created. It is stopped and shut down before
        // super to release the speech engine.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        Intent i;
        switch (item.getItemId()) {
            case R.id.action_showTutorial:
                // Once the tutorial has been seen, this item does nothing.
                if (!hasSeenTutorial) {
                    showOverlay();
                }

                break;
            case R.id.action_manageAdvisees:
                i = new Intent(this, BrowseStudents.class);
                i.putExtra("currentYear", currentYear);
                i.putExtra("deviceType", deviceType);
                i.putExtra("yearName", yearNames[currentYear]);
                startActivity(i);
                break;

            case R.id.action_rate:
                showRateDialog();
                break;
            case R.id.action_review:
                showRateDialog();

                break;
            case R.id.action_viewSchedule:
            case R.id.action_win:
                calendarOptionsPopup(findViewById(R.id.action_viewSchedule));

                break;
            case R.id.action_managesettings:
                i = new Intent(this, Settings2.class);
                i.putExtra("scale", scale);
                i.putExtra("deviceType", deviceType);
                i.putExtra("market", accountType);
                i.putExtra("currentYear", currentYear);
                i.putExtra("currentTerm", currentTerm);
                startActivity(i);
                break;

            case R.id.action_backup:
                // Free users get past this only when the year index or the term index is 0. With
                // both nonzero the subscription dialog opens instead. isOffline skips the gate.
                if (!isOffline && !autoSave) {
                    if (currentYear != 0 && currentTerm != 0) {
                        showSubscriptionDialog(getString(R.string.premiumFeatureExport));
                        break;
                    }
                }
                i = new Intent(this, SettingsCSVExport.class);
                i.putExtra("scale", scale);
                i.putExtra("deviceType", deviceType);
                i.putExtra("market", accountType);
                i.putExtra("currentYear", currentYear);
                i.putExtra("currentTerm", currentTerm);
                startActivity(i);
                break;
            case R.id.action_editCategories:
                i = new Intent(this, CategoriesAndWeightingNew.class);
                i.putExtra("currentYear", currentYear);
                i.putExtra("currentMP", currentTerm);
                i.putExtra("currentPeriod", currentPeriod);
                i.putExtra("scale", scale);
                i.putExtra("deviceType", deviceType);
                startActivity(i);
                break;

            case R.id.action_gradeconversion:
                i = new Intent(this, GradeScale.class);
                i.putExtra("scale", scale);
                i.putExtra("deviceType", deviceType);
                i.putExtra("currentYearInt", currentYear);
                i.putExtra("currentTermInt", currentTerm);
                i.putExtra("currentClassInt", currentPeriod);
                startActivity(i);
                break;

            case R.id.action_combinegrades:
                // Unlike export, combining grades is gated for every year and term.
                if (!isOffline && !autoSave) {
                    showSubscriptionDialog(getString(R.string.upgradeForPremiumNotification));
                    break;
                }

                i = new Intent(this, CombineTermGrades.class);
                i.putExtra("currentYear", currentYear);
                i.putExtra("currentTerm", currentTerm);
                i.putExtra("currentPeriod", currentPeriod);
                i.putExtra("classIdInt", classId);
                i.putExtra("scale", scale);
                i.putExtra("deviceType", deviceType);
                i.putExtra("className", classNames2[currentPeriod].replace("*!", ","));

                startActivity(i);
                break;
            case R.id.action_managestudents:
                i = new Intent(this, ManageStudentList.class);
                i.putExtra("currentYear", currentYear);
                i.putExtra("currentTerm", currentTerm);
                i.putExtra("currentClass", currentPeriod);
                i.putExtra("deviceType", deviceType);
                i.putExtra("yearName", yearNames[currentYear]);
                i.putExtra("market", accountType);
                // Stored names encode commas as "*!", which are turned back before display. An
                // empty name falls back to the classWord string plus the 1-based number, so period
                // 2 gives number 3.
                if (classNames2[currentPeriod].equals("")) {
                    i.putExtra("className", getString(R.string.classWord) + " " + (currentPeriod + 1));
                } else {
                    i.putExtra("className", classNames2[currentPeriod].replace("*!", ","));
                }
                startActivity(i);
                break;

            case R.id.action_CSVexport:
                vibrate();
                if (!isOffline && !autoSave) {
                    if (currentYear != 0 && currentTerm != 0) {
                        showSubscriptionDialog(getString(R.string.premiumFeatureReports));
                        break;
                    }
                }

                i = new Intent(this, PDFTextReports.class);
                i.putExtra("currentPeriod", currentPeriod);
                i.putExtra("currentMP", currentTerm);
                i.putExtra("currentYear", currentYear);
                i.putExtra("studentNumber", studentCount);
                i.putExtra("scale", scale);
                i.putExtra("deviceType", deviceType);
                startActivity(i);
                break;
            case R.id.action_viewCharts:
                vibrate();
                i = new Intent(this, Charts.class);
                i.putExtra("scale", scale);
                i.putExtra("deviceType", deviceType);
                i.putExtra("market", accountType);
                i.putExtra("currentYear", currentYear);
                i.putExtra("currentTerm", currentTerm);
                i.putExtra("currentClass", currentPeriod);
                if (attendanceMode) {
                    i.putExtra("mode", "Attendance");
                    // Only staged here; the next commit on prefsEditor writes it.
                    prefsEditor.putString("chartsMode", "Attendance");
                } else {
                    i.putExtra("mode", "Assignments");
                    prefsEditor.putString("chartsMode", "Assignments");
                }

                startActivity(i);
                break;
            case R.id.action_bulkMessaging:
                i = new Intent(this, BulkMessaging.class);
                i.putExtra("periodNum", 20);
                i.putExtra("scale", scale);
                i.putExtra("deviceType", deviceType);
                i.putExtra("currentYear", currentYear);
                i.putExtra("currentTerm", currentTerm);
                i.putExtra("currentClass", currentPeriod);
                startActivity(i);
                break;
            case R.id.action_whatsnew:
                i = new Intent(this, WhatsNew.class);
                i.putExtra("firstRunNumber", currentRunVersion);
                i.putExtra("deviceType", deviceType);
                i.putExtra("scale", scale);
                i.putExtra("market", accountType);
                startActivity(i);
                break;
            case R.id.action_viewStudent:
                if (!isOffline && !autoSave) {
                    if (currentYear != 0 && currentTerm != 0) {
                        showSubscriptionDialog(getString(R.string.premiumFeature));
                        break;
                    }
                }
                i = new Intent(this, AtRiskStudents.class);
                i.putExtra("scale", scale);
                i.putExtra("deviceType", deviceType);
                i.putExtra("currentYear", currentYear);
                i.putExtra("currentTerm", currentTerm);
                if (attendanceMode) {
                    i.putExtra("mode", "Attendance");
                } else {
                    i.putExtra("mode", "Grades");
                }
                startActivity(i);
                break;

            case R.id.action_messagefeedback:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@appmaker.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Teacher Aide (Android)");
                intent.setType("plain/text");
                startActivity(Intent.createChooser(intent, null));
                break;


            case R.id.action_rate_pro:
                Uri uri;
                // Picks the store app URI by accountType. Any value other than "Google" or "SS"
                // opens the Amazon store.
                if (accountType.equals("Google")) {
                    uri = Uri.parse("market://details" + "?id=" + "com.apps.ips.teacheraidepro3");
                } else if (accountType.equals("SS")) {
                    uri = Uri.parse("samsungapps://ProductDetail/com.apps.ips.teacheraidepro3");
                } else {
                    uri = Uri.parse("amzn://apps/android?p=" + "com.apps.ips.teacheraidepro3");
                }
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            case R.id.action_survey:
                uri = Uri.parse("https://docs.google.com/forms/d/FORM_ID/viewform");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            case R.id.action_shareTeacherAidePro:
                shareGraphic();
                break;


            case R.id.action_Browser:
                uri = Uri.parse("http://www.appmaker.example/teacheraide.html");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            case R.id.action_myApps:
                i = new Intent(this, OtherApps.class);
                i.putExtra("market", accountType);
                i.putExtra("deviceType", deviceType);
                startActivity(i);
                break;


            default:
        }


        // Every item, handled or not, also goes to the superclass.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Back up at most once an hour, or when the activity is closing
        long minutesSinceSave = (System.currentTimeMillis() - lastBackupTime) / 60000;
        if (minutesSinceSave > 60 || isFinishing()) {
            // The time is committed before exporting, so the hour window restarts even if the
            // export or upload fails.
            lastBackupTime = System.currentTimeMillis();
            prefsEditor.putLong("lastBackupTimeMS", lastBackupTime);
            prefsEditor.commit();
            BackupManager backup = new BackupManager();
            // For example, a year named "Term A/B" yields "Term A-B".
            String yearName1 = yearNames[currentYear].replaceAll("[\\\\/?:\"*><|]", "-"); //Characters not allowed in file names
            DateFormat df = new SimpleDateFormat("MMM", Locale.getDefault());
            Date mMonth = new Date(System.currentTimeMillis());
            String mom1 = df.format(mMonth);
            // Pads the day to two digits, so day 7 becomes "-07" and files sort by day within a
            // month. The month is the locale's short name from "MMM".
            if (dayOfMonth < 10) {
                autoBackupFileName = "Autobackup_" + yearName1 + "_" + currentYearNum + "-" + mom1 + "-0" + dayOfMonth + ".txt";
            } else {
                autoBackupFileName = "Autobackup_" + yearName1 + "_" + currentYearNum + "-" + mom1 + "-" + dayOfMonth + ".txt";
            }

            backup.exportBackup(this, this.getExternalFilesDir(null) + "/AutoBackup/" + autoBackupFileName, deviceType);
            SettingsFileManager settingsFileManager = new SettingsFileManager();
            // "E" gives the locale's short weekday name, so settings backups rotate through at
            // most seven files, each overwritten a week later.
            df = new SimpleDateFormat("E", Locale.getDefault());
            mom1 = df.format(mMonth);
            // The same name is rebuilt on the next line for the export path; keep both in step.
            settingsBackupFileName = "TAProSettingsAutobackup_" + mom1 + ".txt";
            settingsFileManager.exportSettingsFile(this, this.getExternalFilesDir(null) + "/SettingsBackup/" + "TAProSettingsAutobackup_" + mom1 + ".txt", deviceType);
            // Uploads need a network. Dropbox needs the client built in onResume. Drive needs an
            // account on the credential, which onStart always creates before any pause.
            if (isNetworkAvailable()) {
                if (dropboxClient != null) {
                    new DropboxBackupTask().execute("hi", null, null);
                }
                if (credential.getSelectedAccount() != null) {
                    new GoogleDriveBackupTask().execute("hi", null, null);
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false);

        MenuItem rateOnAmazonMenuItem = menu.findItem(R.id.action_rate);
        SpannableString spanString = new SpannableString(this.getString(R.string.upgradeNow));
        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.backgroundBlue)), 0, spanString.length(), 0);
        rateOnAmazonMenuItem.setTitle(spanString);

        menu.findItem(R.id.action_review).setVisible(false);

        PackageManager pm = getPackageManager();
        boolean isInstalled = false;
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, so
            // isInstalled is true only when it is present.
            pm.getApplicationInfo("com.apps.ips.teacheraidepro4", 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Offline hides the upgrade item. On API 28 and up without that package it is shown;
        // otherwise its visibility stays as the menu resource sets it.
        if (isOffline) {
            rateOnAmazonMenuItem.setVisible(false);

        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P && isInstalled == false) {
            rateOnAmazonMenuItem.setVisible(true);
        }
        MenuItem help = menu.findItem(R.id.action_showTutorial);
        // On widths under 350 the help item moves to the overflow menu.
        if (screenWidth2 < 350) {
            help.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }


        menu.findItem(R.id.action_managedatefolder).setVisible(false);
        MenuItem manageAdvisees = menu.findItem(R.id.action_manageAdvisees);
        MenuItem viewSchedule = menu.findItem(R.id.action_viewSchedule);
        MenuItem manageStudents = menu.findItem(R.id.action_managestudents);
        manageAdvisees.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.buttonBlue), PorterDuff.Mode.MULTIPLY);
        viewSchedule.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.buttonBlue), PorterDuff.Mode.MULTIPLY);
        manageStudents.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.buttonBlue), PorterDuff.Mode.MULTIPLY);
        help.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.buttonBlue), PorterDuff.Mode.MULTIPLY);

        if (!isOffline && !autoSave) {
            MenuItem combineGrades = menu.findItem(R.id.action_combinegrades);
            SpannableString spanString2 = new SpannableString(this.getString(R.string.combineGrades));
            spanString2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.pdfRed)), 0, spanString2.length(), 0);
            combineGrades.setTitle(spanString2);


        }
        // Red titles mark items gated for free users. The color applies when any of period, year
        // or term is nonzero.
        if (!isOffline && !autoSave && (currentPeriod != 0 || currentYear != 0 || currentTerm != 0)) {
            MenuItem DLtoText = menu.findItem(R.id.action_CSVexport);

            SpannableString spanString2 = new SpannableString(this.getString(R.string.generatePDFOrTextFile));
            spanString2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.pdfRed)), 0, spanString2.length(), 0);
            DLtoText.setTitle(spanString2);

            MenuItem DLtoCSV = menu.findItem(R.id.action_backup);

            SpannableString spanString3 = new SpannableString(this.getString(R.string.exportDataToSpreadsheet));
            spanString3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.pdfRed)), 0, spanString3.length(), 0);
            DLtoCSV.setTitle(spanString3);

            MenuItem atRiskStudents = menu.findItem(R.id.action_viewStudent);

            SpannableString spanString5 = new SpannableString(this.getString(R.string.viewAtRiskStudents));
            spanString5.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.pdfRed)), 0, spanString5.length(), 0);
            atRiskStudents.setTitle(spanString5);

            MenuItem chartsVisible = menu.findItem(R.id.action_viewCharts);

            SpannableString spanString6 = new SpannableString(this.getString(R.string.createFunCharts));
            spanString6.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.pdfRed)), 0, spanString6.length(), 0);
            chartsVisible.setTitle(spanString6);


        }


        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Screens 600 wide or more use the toggle group instead of the bottom bar. Either way the
        // checked item follows attendanceMode.
        if (screenWidth2 >= 600) {
            bottomNav.setVisibility(View.GONE);
            viewModeToggle.setVisibility(View.VISIBLE);
            if (attendanceMode) {
                viewModeToggle.check(1);
            } else {
                viewModeToggle.check(4);
            }

        } else {
            bottomNav.setVisibility(View.VISIBLE);
            viewModeToggle.setVisibility(View.GONE);
            if (attendanceMode) {
                bottomNav.setSelectedItemId(2131296429);
            } else {
                bottomNav.setSelectedItemId(2131296427);
            }

        }

        // The stored Dropbox credential JSON is read into selectedClass. If it fails to parse,
        // dropboxClient keeps its previous value, or stays null if none was built, and onPause
        // then skips the Dropbox upload.
        selectedClass = prefs.getString("dropboxCredential", null);
        if (selectedClass != null) {
            try {
                dropboxCredential = DbxCredential.Reader.readFully(selectedClass);
                DbxRequestConfig requestConfig = CloudHosts.dropboxConfig("TeacherAide3");
                dropboxClient = new DbxClientV2(requestConfig, dropboxCredential);
            } catch (JsonReadException ex) {
                ex.printStackTrace();
            }
        }
        // First start after installing or updating
        if (lastRunVersion < currentRunVersion) {

            if (prefs.contains("visibleClasses") == false) {
                // Infers the class count from the highest "classStudentNames<i>" key for i from 0
                // to 19: keys 0, 1 and 4 give 5. A result of 0 or 1 is not stored, so the scan
                // repeats on the next version bump.
                int highestClassNumber = 0;
                for (int i = 0; i < 20; i++) {
                    if (prefs.contains("classStudentNames" + i) == true) {
                        highestClassNumber = i + 1;
                    }
                }
                if (highestClassNumber > 1) {
                    classCount = highestClassNumber;
                    prefsEditor.putInt("visibleClasses", classCount);
                    prefsEditor.commit();
                }

            }
            // Only for upgrades from run versions below 85. The change is only staged here; the
            // commit in the branch below writes it.
            if (lastRunVersion < 85) {
                String savedFormat = prefs.getString("dateDisplayFormat", "western");
                if (savedFormat.equals("islamic")) {
                    prefsEditor.putString("dateDisplayFormat", "western");
                }
            }
            // 0 means no earlier run, which gets the welcome alert. Otherwise the old version is
            // passed so WhatsNew can show what changed since then.
            if (lastRunVersion > 0) {
                Intent i = new Intent(this, WhatsNew.class);
                i.putExtra("firstRunNumber", lastRunVersion);
                i.putExtra("deviceType", deviceType);
                i.putExtra("scale", scale);
                i.putExtra("market", accountType);
                // Saved before starting WhatsNew so returning to this activity does not show it
                // again.
                lastRunVersion = currentRunVersion;
                prefsEditor.putInt("firstRunDialog", lastRunVersion);
                prefsEditor.commit();
                startActivity(i);
            } else {
                lastRunVersion = currentRunVersion;
                prefsEditor.putInt("firstRunDialog", lastRunVersion);
                prefsEditor.commit();

                if (accountType.equals("Amazon")) {
                    showAlert(getString(R.string.welcomeTitle), getString(R.string.TeacherAidePlePreGedNotesVersion));

                } else {
                    showAlert(getString(R.string.welcomeTitle), getString(R.string.TeacherAideProGedNotesVersion));
                }

            }

        } else {

            // The cloud backup check runs only on starts without a version change.
            checkCloudBackup();

        }

        // The flag is set before the screen is launched, so the resume after returning from it
        // does not launch it again. Any other canAuthenticate result skips the prompt and leaves
        // the flag false, so the check repeats on each resume.
        if (biometricAuthenticated == false && prefs.getBoolean("useFingerPrint", false) == true) {
            BiometricManager biometricManager = BiometricManager.from(this);
            switch (biometricManager.canAuthenticate()) {
                case BiometricManager.BIOMETRIC_SUCCESS:

                    biometricAuthenticated = true;
                    Intent intent = new Intent(TeacherAidePro.this, BiometricAuthentication.class);
                    intent.putExtra("scale", scale);
                    startActivity(intent);
                    break;

            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("biometricIsAuthenticated", biometricAuthenticated);
        savedInstanceState.putBoolean("UImode", attendanceMode);
    }

    @Override
    public void onStart() {
        super.onStart();
        final GlobalVar globalVar = (GlobalVar) getApplicationContext();

        currentTerm = prefs.getInt("currentMP", 0);
        currentPeriod = prefs.getInt("currentPeriod", 0);
        String classroomAccount = prefs.getString("classRoomAccountName", null);
        if (classroomAccount != null) {
            // Rebuilt on every start from the saved account name. No saved name clears the
            // service.
            credential2.setSelectedAccountName(classroomAccount);
            classroomService =
                    new Classroom.Builder(httpTransport, jsonFactory, credential2)
                            .setApplicationName(getString(R.string.app_name)).build();

        } else {

            credential2.setSelectedAccountName(null);
            classroomService = null;
        }

        // The result arrives through a callback that may run after onStart returns. The review
        // check below reads autoSave as set by an earlier result, which is false on the first
        // start.
        Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
            // On error the unlock state and autoSave stay as they were.
            @Override
            public void onError(PurchasesError error) {

            }

            @Override
            public void onReceived(CustomerInfo customerInfo) {

                // A missing "Premium" entitlement and an inactive one both lock premium features.
                // dimUnsetLabels runs in every branch.
                if (customerInfo.getEntitlements().get("Premium") != null) {
                    if (customerInfo.getEntitlements().get("Premium").isActive()) {
                        globalVar.setUnlocked(true);
                        autoSave = true;
                        updateLockIcons();

                    } else {
                        globalVar.setUnlocked(false);
                        autoSave = false;
                        updateLockIcons();
                    }

                } else {
                    globalVar.setUnlocked(false);
                    autoSave = false;
                    updateLockIcons();
                }
            }
        });
        if (autoSave) {
            // -100 means no time is recorded yet. The first premium start only records the time,
            // so a review is requested after more than 60 days of 86400000 ms each.
            long promptForReview = prefs.getLong("lastReviewPromptMS", -100);
            long currentTimeMillis = System.currentTimeMillis();
            if (promptForReview != -100) {
                long updateDays = (currentTimeMillis - promptForReview) / 86400000;
                if (updateDays > 60) {
                    requestReview();
                }
            } else {
                prefsEditor.putLong("lastReviewPromptMS", System.currentTimeMillis());
                prefsEditor.commit();

            }


        }
        // Both credentials are recreated on each start. driveService is rebuilt only when an
        // account name is saved; otherwise it keeps its last value.
        gmailCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(gmailScopes))
                .setBackOff(new ExponentialBackOff());
        credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(driveScopes))
                .setBackOff(new ExponentialBackOff());
        String driveAccount = prefs.getString("driveAccountName", null);
        if (driveAccount != null) {
            credential.setSelectedAccountName(driveAccount);

            driveService =
                    new com.google.api.services.drive.Drive.Builder(httpTransport, jsonFactory, credential)
                            .setApplicationName(getString(R.string.app_name)).build();
        }
        loadSettings();
        loadAdvisors();

        if (needsMigration == true) {

            populateSampleData();
        }
        if (isFirstRun) {
            seedPreferences();
        }
        // onStart runs before onResume, so on a fresh install lastRunVersion is still 0 here.
        // Defaults are seeded before onResume moves it to currentRunVersion.
        if (lastRunVersion == 0) {
            seedDefaultPreferences();
        }
        invalidateOptionsMenu();

        // Runs before classId and the label lookups so currentPeriod stays inside the visible
        // classes. With classCount 3, a saved period of 5 becomes 2, and the clamped value is
        // saved.
        if (classCount < (currentPeriod + 1)) {
            currentPeriod = classCount - 1;
            prefsEditor.putInt("currentPeriod", currentPeriod);
            prefsEditor.commit();

        }

        // Packs year, term and period into one id: year 2, term 3, period 5 gives 20305. Ids stay
        // distinct only while term and period are below 100.
        classId = (currentYear * 10000) + (currentTerm * 100) + currentPeriod;
        loadYearNames();
        loadTermNames();
        loadClassNames();
        firstLabel.setText(yearNames[currentYear]);
        secondLabel.setText(termNames[currentTerm].replace("*!", ","));
        classNameLabel.setText(classNames2[currentPeriod].replace("*!", ","));
        updateLockIcons();
        loadPreferences();
        updateLayoutSizes();
        createRowViews();


        new BackgroundTask().execute("hi", null, null);


        refreshStudentList();
        refreshLayout(true);
    }

	//determine if there are any stored classes;
	public boolean hasSavedClasses(int currentYear) {
		boolean hasSavedClasses;
		// Unlocked or subscribed users are treated as having classes without reading any
		// preferences.
		GlobalVar globalVar = (GlobalVar) getApplicationContext();

		//if it's unlocked, just return true;
		if (globalVar.isUnlocked() || globalVar.isSubscribed()) {
			hasSavedClasses = true;
		} else {
			hasSavedClasses = false;

			//check every class slot of the year for stored student names
			for (int i = 1; i < 6; i++) {
				for (int a = 0; a < 20; a++) {
					// Keys pack year, class slot and sub-slot into one number: year 2, slot 3,
					// sub-slot 5 gives 20305. Slots 1 to 5 and sub-slots 0 to 19 are scanned, and
					// the scan keeps going after a match.
					if (prefs.contains("classStudentNames" + (currentYear * 10000 + i * 100 + a))) {
						hasSavedClasses = true;
					}
				}
			}
		}
		return hasSavedClasses;
	}

	public void loadTermNames() {
		String termNamesString = prefs.getString("termNames" + currentYear, " ,,,,,,, ");
		String[] termNames1 = termNamesString.split(",");
		//six terms, empty ones get a numbered default name
		for (int i = 0; i < 6; i++) {
			// Field 0 is the leading placeholder, so terms sit at 1 to 6. The default " ,,,,,,, "
			// splits into 8 fields, and its trailing space keeps split from dropping the empty
			// ones. A stored string with fewer than 7 fields throws here.
			if (termNames1[i + 1].equals("")) {
				termNames[i] = getString(R.string.tab_quarter) + " " + (i + 1);
			} else {
				termNames[i] = termNames1[i + 1];
			}
		}
	}

	public void showAssignmentDialog() {
		String title;
		if (pendingAction.equals("importAssignment")) {
			title = getString(R.string.import_assignment_scores);
		} else if (pendingAction.equals("syncAssignmentToClassroom")) {
			title = getString(R.string.export_classroom_assignment);
		} else {
			title = getString(R.string.link_classroom_assignment);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setItems(assignmentTitles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				assignmentId = assignmentIds[i];
				if (pendingAction.equals("importAssignment")) {
					// Titles are stored in comma-separated strings, so commas in the title are
					// swapped for "*!" to keep field counts intact. All assignment arrays must be
					// parallel to assignmentTitles.
					saveAssignmentDetails(assignmentTitles[i].replace(",", "*!"), assignmentCodes[i], assignmentPoints[i],
							assignmentDueDates[i], assignmentCategories[i], assignmentIds[i]);
				} else if (pendingAction.equals("syncAssignmentToClassroom")) {
					// sortOrder maps the displayed grade column to its stored position, so the id
					// lands on the right assignment even when columns are re-sorted.
					classroomIds[sortOrder[gradeColumnIndex]] = assignmentIds[i];
					saveClassroomIds();
					new SyncGradesTask().execute(new String[]{"hi", null, null});
				} else {
					classroomIds[sortOrder[gradeColumnIndex]] = assignmentIds[i];
					saveClassroomIds();
					new FetchGradesTask().execute(new String[]{"hi", null, null});
				}
			}
		});
		builder.show();
	}

	public boolean hasAllStudents() {
		boolean hasAllStudents;

		GlobalVar globalVar = (GlobalVar) getApplicationContext();

		if (globalVar.isUnlocked() || globalVar.isSubscribed()) {
			hasAllStudents = true;
		} else {
			// check if any of the prefs contain student names
			hasAllStudents = prefs.contains("allStudentsList" + 1) || prefs.contains("allStudentsList" + 2);
		}
		return hasAllStudents;
	}

	public void populateSampleData() {
		//populate student name lists
		String namesList = getString(R.string.student_names);
		String[] namesArray = namesList.split(",");

		// All sample data is written under year or slot 0.
		prefsEditor.putString("allStudentsList" + 0, namesList);

		//classStudentslist = names of students in class
		String classStudentsList = " ,";
		for (int a = 0; a < 10; a++) {
			// Names are read as groups of three starting at field 1 (first, id, last), so the name
			// resource needs at least 31 fields. Each student gets a fourth "active" field.
			classStudentsList += (namesArray[a * 3 + 1] + ",");
			classStudentsList += (namesArray[a * 3 + 2] + ",");
			classStudentsList += (namesArray[a * 3 + 3] + ",");
			classStudentsList += ("active,");
		}
		classStudentsList += " ";
		prefsEditor.putString("classStudentNames" + 0, classStudentsList);

		//put student years
		String[] years = {getString(R.string.sixth_grade), getString(R.string.eight_grade), getString(R.string.ninth_grade),
				getString(R.string.ninth_grade_second), getString(R.string.tenth_grade), getString(R.string.tenth_grade_second),
				getString(R.string.eleventh_grade), getString(R.string.eleventh_grade_second), getString(R.string.twelfth_grade),
				getString(R.string.seventh_grade)};


		for (int a = 0; a < 10; a++) {
			String lastName = namesArray[a * 3 + 3];
			String firstName = namesArray[a * 3 + 1];
			String idCode = namesArray[a * 3 + 2];
			// Student keys join the three name fields with no separator, and every per-student key
			// below must build them the same way.
			String studentName = firstName + idCode + lastName;
			prefsEditor.putString("year" + 0 + studentName, years[a]);
		}

		//attendance dates
		String dateString = " ,1551686400000,1551772800000,1551859200000,1551945600000," +
				"1552032000000,1552287600000,1552374000000,1552460400000,1552546800000," +
				"1552633200000, ";
		prefsEditor.putString("date" + 0, dateString);

		//attendance
		String[] student1 = {" ,TU,P,UA,P,P,P,UA,P,P,TU, ", " ,P,P,P,P,P,P,P,P,P,UA, ",
				" ,P,P,P,P,UA,P,P,TU,P,P, ", " ,P,P,P,P,P,W,P,P,P,P, ",
				" ,P,P,P,P,P,P,P,P,P,W, ", " ,P,P,P,UA,P,P,P,UA,P,P, ",
				" ,P,P,P,P,P,P,P,P,P,AE, ", " ,P,P,TU,P,P,P,P,P,P,P, ",
				" ,UA,P,P,P,TU,P,P,TU,P,P, ", " ,E,E,E,P,P,P,P,P,P,P, "};

		String[] student1Comment = {" ,,,,,,,,,," + getString(R.string.left_early) + ", ", " ,,,,,,,,,,, ", " ,,,,,,,,,,, ",
				" ,,,,,,,,,,, ", " ,,,,,,,,,," + getString(R.string.suspension) + ", ", " ,,,,,,,,,,, ",
				" ,,,,,,,,,," + getString(R.string.emergency_room) + ", ", " ,,,,,,,,,,, ",
				" ,,,,,,,,,,, ", " ,,,,,,,,,,, "};


		for (int a = 0; a < 10; a++) {
			String lastName = namesArray[a * 3 + 3];
			String firstName = namesArray[a * 3 + 1];
			String idCode = namesArray[a * 3 + 2];
			String studentName = firstName + idCode + lastName;
			prefsEditor.putString("attendance" + 0 + studentName, student1[a]);
			prefsEditor.putString("attendanceCom" + 0 + studentName, student1Comment[a]);
		}

		//assignment element
		prefsEditor.putString("title0", getString(R.string.test));
		prefsEditor.putString("Adescription0", " ,,,,,,,,,,, ");
		// Ten maximum-point values, one per date in Adate0. Each score row below also holds ten.
		prefsEditor.putString("mxp0", " ,10,10,30,10,20,100,10,10,20,100, ");
		prefsEditor.putString("Adate0", " ,1551686400000,1551772800000,1551859200000,1551945600000," +
				"1552032000000,1552287600000,1552374000000,1552460400000,1552546800000," +
				"1552633200000, ");
		prefsEditor.putString("Acat0", " ,,,,,,,,,,, ");

		//assignment scores
		String[] student2 = { " ,10,6,26,10,ABSENT,86,8,8,15,88, ",
				" ,10,10,30,10,20,100,10,10,20,MISSING, ",
				" ,10,MISSING,30,10,20,MISSING,10,10,20,95, ",
				" ,10,10,30,10,20,100,10,10,20,67, ",
				" ,10,10,MISSING,10,20,5,10,10,20,50, ",
				" ,10,10,30,MISSING,20,100,ABSENT,10,20,76, ",
				" ,10,10,30,10,20,100,10,10,20,89, ",
				" ,10,10,30,10,20,100,10,10,20,55, ",
				" ,10,10,15,5,20,55,10,10,15,78, ",
				" ,10,10,30,10,20,100,10,10,20,85, "};


		String[] student2Comment = {" ,,,,,,,,,,, ",
				" ,,,,,,,,,," + getString(R.string.comment_one) + ", ",
				" ,,,,,,,,,," + getString(R.string.comment_one) + ", ",
				" ,,,,,,,,,,, ",
				" ,,,,,,,,,,, ",
				" ,,,,,,,,,,, ",
				" ,,,,,,,,,,, ",
				" ,,,,,,,,,,, ",
				" ,,,,,,,,,,, ",
				" ,,,,,,,,,,, "};

		for (int a = 0; a < 10; a++) {
			String lastName = namesArray[a * 3 + 3];
			String firstName = namesArray[a * 3 + 1];
			String idCode = namesArray[a * 3 + 2];
			String studentName = firstName + idCode + lastName;
			prefsEditor.putString("as" + 0 + studentName, student2[a]);
			prefsEditor.putString("assignmentCom" + 0 + studentName, student2Comment[a]);
		}

		//seating chart template
		int boxHeight = 60;
		int boxWidth = 50;
		if (deviceType.equals("ltablet")) {
			boxHeight = 90;
			boxWidth = 75;
		} else if (deviceType.equals("mtablet")) {
			boxHeight = 72;
			boxWidth = 60;
		}
		String template1Coordinates = " ,";
		//five rows of five boxes, each as an x,y pair
		for (int a = 0; a < 5; a++) {
			// Row y = (6 - a) * (boxHeight + 10) + 10. With the default 60, that runs from 430 at
			// a = 0 down to 150 at a = 4. Columns sit at 20, then step by boxWidth + 10: 20, 80,
			// 140, 200, 260 for width 50.
			template1Coordinates += 20 + "," + ((6 - a) * (boxHeight + 10) + 10) + ",";
			template1Coordinates += (boxWidth + 30) + "," + ((6 - a) * (boxHeight + 10) + 10) + ",";
			template1Coordinates += (boxWidth * 2 + 40) + "," + ((6 - a) * (boxHeight + 10) + 10) + ",";
			template1Coordinates += (boxWidth * 3 + 50) + "," + ((6 - a) * (boxHeight + 10) + 10) + ",";
			template1Coordinates += (boxWidth * 4 + 60) + "," + ((6 - a) * (boxHeight + 10) + 10) + ",";
		}

		template1Coordinates += " ";
		prefsEditor.putString("templateCoordinates" + 1 + "-" + 0, template1Coordinates);
		// Seating chart 0 points at template 1.
		prefsEditor.putInt("seatingChartTemplateInt" + 0, 1);

		//seatCoordinates: each seat holds the three name fields of a student, then x and y
		String seatCoordinates = " ,";
		// Ten x,y pairs: five seats at y = boxHeight * 5 + 10 (310 by default) and five at
		// boxHeight * 6 + 20 (380). Seat a uses pair a.
		String[] coordinateArray = (20 + "," + (boxHeight * 5 + 10) + "," + (boxWidth + 30) + "," + (boxHeight * 5 + 10) + ","
				+ (boxWidth * 2 + 40) + "," + (boxHeight * 5 + 10) + "," + (boxWidth * 3 + 50) + "," + (boxHeight * 5 + 10) + ","
				+ (boxWidth * 4 + 60) + "," + (boxHeight * 5 + 10) + "," + 20 + "," + (boxHeight * 6 + 20) + ","
				+ (boxWidth + 30) + "," + (boxHeight * 6 + 20) + "," + (boxWidth * 2 + 40) + "," + (boxHeight * 6 + 20) + ","
				+ (boxWidth * 3 + 50) + "," + (boxHeight * 6 + 20) + "," + (boxWidth * 4 + 60) + "," + (boxHeight * 6 + 20))
				.split(",");
		for (int a = 0; a < 10; a++) {
			int multInt = a * 3;
			seatCoordinates += (namesArray[multInt + 1] + ",");
			seatCoordinates += (namesArray[multInt + 2] + ",");
			seatCoordinates += (namesArray[multInt + 3] + ",");
			int mult = a * 2;
			seatCoordinates += (coordinateArray[mult] + ",");
			seatCoordinates += (coordinateArray[mult + 1] + ",");

		}
		seatCoordinates += " ";

		prefsEditor.putString("seatCoordinates" + 0, seatCoordinates);
		String advisorsStr = " ,Mr. Alder,,,,Ms. Birch,,,,Ms. Cedar,,,, ";
		prefsEditor.putString("advisors", advisorsStr);

		Bitmap[] scaledBitmaps;
		scaledBitmaps = new Bitmap[8];
		//sample student photos
		BitmapDrawable b1 = (BitmapDrawable) getResources().getDrawable(R.mipmap.apple_icon)
		;
		Bitmap bip1 = b1.getBitmap();
		Bitmap c1 = Bitmap.createScaledBitmap(bip1, 300, 300, true);
		scaledBitmaps[0] = c1;
		BitmapDrawable b2 = (BitmapDrawable) getResources().getDrawable(R.mipmap.framed_android);
		Bitmap bip2 = b2.getBitmap();
		Bitmap c2 = Bitmap.createScaledBitmap(bip2, 300, 300, true);
		scaledBitmaps[1] = c2;

		BitmapDrawable b3 = (BitmapDrawable) getResources().getDrawable(R.mipmap.framed_fragment)
		;
		Bitmap bip3 = b3.getBitmap();
		Bitmap c3 = Bitmap.createScaledBitmap(bip3, 300, 300, true);
		scaledBitmaps[2] = c3;
		BitmapDrawable b4 = (BitmapDrawable) getResources().getDrawable(R.mipmap.framed)
		;
		Bitmap bip4 = b4.getBitmap();
		Bitmap c4 = Bitmap.createScaledBitmap(bip4, 300, 300, true);
		scaledBitmaps[3] = c4;
		BitmapDrawable b5 = (BitmapDrawable) getResources().getDrawable(R.mipmap.framed_logo)
		;
		Bitmap bip5 = b5.getBitmap();
		Bitmap c5 = Bitmap.createScaledBitmap(bip5, 300, 300, true);
		scaledBitmaps[4] = c5;
		BitmapDrawable b6 = (BitmapDrawable) getResources().getDrawable(R.mipmap.note_pad)
		;
		Bitmap bip6 = b6.getBitmap();
		Bitmap c6 = Bitmap.createScaledBitmap(bip6, 300, 300, true);
		scaledBitmaps[5] = c6;
		BitmapDrawable b7 = (BitmapDrawable) getResources().getDrawable(R.mipmap.framed_image)
		;
		Bitmap bip7 = b7.getBitmap();
		Bitmap c7 = Bitmap.createScaledBitmap(bip7, 300, 300, true);
		scaledBitmaps[6] = c7;
		BitmapDrawable b8 = (BitmapDrawable) getResources().getDrawable(R.mipmap.framed_note_pad)
		;
		Bitmap bip8 = b8.getBitmap();
		Bitmap c8 = Bitmap.createScaledBitmap(bip8, 300, 300, true);
		scaledBitmaps[7] = c8;

		// Only the first 8 students get photos, one per scaled bitmap. If the Photos folder does
		// not exist, opening the file fails, the error is logged, and that photo is skipped.
		for (int a = 0; a < 8; a++) {
			int lastName = a * 3;
			String photoFile = namesArray[lastName + 1] + "_" + namesArray[lastName + 2] + "_" + namesArray[lastName + 3];
			String text = getExternalFilesDir(null) + "/Photos/" + photoFile + ".jpg";
			File file = new File(text);
			OutputStream os = null;
			try {
				os = new FileOutputStream(file);
				scaledBitmaps[a].compress(Bitmap.CompressFormat.JPEG, 75, os);
				os.flush();
				os.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Every preference written above is held in the editor until this one synchronous commit,
		// after the photos are written.
		prefsEditor.commit();
	}

	public void showCloudAccountDialog() {
		AlertDialog.Builder builder =
				new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.sign_in))
				.setMessage(getString(R.string.cloud_service_required))
				.setCancelable(true)

				.setPositiveButton(getString(R.string.go), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(TeacherAidePro.this, SettingsCloudAccount.class);
						intent.putExtra("scale", scale);
						intent.putExtra("deviceType", deviceType);
						intent.putExtra("market", accountType);
						startActivity(intent);
					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog dialog2 = builder.create();
		dialog2.show();
	}

	public void checkDriveInstalled() {
		hasGoogleDocs = false;
		// driveReady is always reset here. hasGoogleDocs is set only when the package lookup
		// succeeds.
		driveReady = false;

		try {
			getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
			hasGoogleDocs = true;

		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	public void loadYearNames() {
		//default string
		String defaultString = " ," + getString(R.string.year_one) + " 1," + getString(R.string.year_one) + " 2," +
				getString(R.string.year_one) + " 3, ";
		String yearNamesString = prefs.getString("yearNames", defaultString);
		//break into array
		String[] yearNamesArray = yearNamesString.split(",");
		// Same layout as the term names: field 0 is a placeholder, so a stored string needs at
		// least 4 fields.
		yearNames[0] = yearNamesArray[1].replace("*!", ",");
		yearNames[1] = yearNamesArray[2].replace("*!", ",");
		yearNames[2] = yearNamesArray[3].replace("*!", ",");

	}

	public void showNamePopup(View view, final EditText field) {
		PopupMenu popupMenu = new PopupMenu(TeacherAidePro.this, view);

		//custom grades
		for (int c = 0; c < customGradeCount; c++) {
			popupMenu.getMenu().add(Menu.NONE, c, Menu.NONE, customGradeNames[c]);
		}

		// Custom grades take item ids 0 to customGradeCount - 1, and the three fixed entries
		// follow. The click handler uses only the title, so the ids just need to be distinct.
		popupMenu.getMenu().add(Menu.NONE, customGradeCount, Menu.NONE, getString(R.string.grade));
		popupMenu.getMenu().add(Menu.NONE, customGradeCount + 1, Menu.NONE, getString(R.string.class_title));
		popupMenu.getMenu().add(Menu.NONE, customGradeCount + 2, Menu.NONE, getString(R.string.period));

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				field.setText(item.getTitle().toString());
				return true;
			}
		});

		popupMenu.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1200) {
			//tts
			if (Build.MANUFACTURER.equals("Amazon")) {
				// This activity is both the owner and the init listener.
				textToSpeech = new TextToSpeech(this, this);
			} else if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				textToSpeech = new TextToSpeech(this, this);
			} else {
				showTtsInstallDialog();
			}
		} else if (requestCode == 60) {
			if (resultCode == RESULT_OK) {
				new LoadCoursesTask().execute(new String[]{"hi", null, null});
			}
		} else if (requestCode == 50) {
			if (resultCode == RESULT_OK) {
				// Falls back to assignment 0 when the extra is absent.
				assignmentIndex = data.getIntExtra("visAssignmentInt", 0);
			}
		}
	}

	@Override
	public void onBackPressed(){
		// While the button's menu is open, back only closes it. It asks to close the app only
		// when the menu is already closed.
		if (fabMenuOpen) {
			fabMenuOpen = false;
			disableNavigation();
		} else {
			String message = getString(R.string.close_app_message);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message).setCancelable(true)
					.setPositiveButton(getString(R.string.admin_confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			AlertDialog backAlertDialog = builder.create();
			backAlertDialog.show();
		}
	}

    public static ObservableScrollView getGridScroll(TeacherAidePro teacherAidePro) {
        return teacherAidePro.gridScroll;
    }

    public static ObservableScrollView getLeftScroll(TeacherAidePro teacherAidePro) {
        return teacherAidePro.leftScroll;
    }

    public static boolean isConnected(TeacherAidePro teacherAidePro) {
        return teacherAidePro.isNetworkConnected();
    }

    public static void toastFrom(TeacherAidePro teacherAidePro, String str) {
        teacherAidePro.toast(str);
    }

    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The new drawable is set when the fade-out ends, so the old image stays until then.
     */
    public static void fadeImage(Context context, final ImageView v, final Drawable new_image) {
        Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                v.setImageDrawable(new_image);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                v.setImageDrawable(new_image);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        v.startAnimation(fadeOut);
    }

    /**
     * Sends through the Gmail API and prints the returned id and message to standard output.
     * IOException from the request is passed to the caller.
     */
    public static void sendMessage(Gmail gmail, String userId, MimeMessage emailContent) throws IOException {
        Message message = toGmailMessage(emailContent);
        message = gmail.users().messages().send(userId, message).execute();

        System.out.println("Message id: " + message.getId());
        System.out.println(message.toPrettyString());
    }

    /**
     * getActiveNetworkInfo() returns null when no network is active, which counts as not
     * connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Any result other than SUCCESS returns false, whether or not the user could resolve it.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            apiAvailability.isUserResolvableError(resultCode);
            return false;
        }
        return true;
    }

    public static void checkTaskSuccess(Task task) {
        task.isSuccessful();
    }

    /**
     * Builds a plain-text message from user to toEmailAddress. An address string that cannot be
     * parsed throws MessagingException.
     */
    public static MimeMessage buildEmail(String toEmailAddress, String user, String subject2, String body2) throws MessagingException {
        Properties props = new Properties();
        Session session = Session.getDefaultInstance(props, null);

        MimeMessage email = new MimeMessage(session);
        InternetAddress a = new InternetAddress(toEmailAddress);
        InternetAddress b = new InternetAddress(user);
        email.setFrom(new InternetAddress(user));
        email.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(toEmailAddress));
        email.setSubject(subject2);
        email.setText(body2);
        return email;
    }

    /**
     * The Gmail API takes the whole MIME message as URL-safe Base64 in the raw field. If writing
     * fails, the trace is printed and the message is still built from whatever bytes were written.
     */
    public static Message toGmailMessage(MimeMessage emailContent) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            emailContent.writeTo(buffer);
        } catch (IOException | MessagingException e) {
            e.printStackTrace();
        }
        byte[] bytes = buffer.toByteArray();
        String encodedEmail = Base64.encodeBase64URLSafeString(bytes);
        Message message = new Message();
        message.setRaw(encodedEmail);
        return message;
    }

    /**
     * Fills the assignment headers. Header slot i shows assignment sortOrder[i], so all four
     * views read through that index.
     */
    public void updateAssignmentViews() {
        SeatingChartRenderer parser = new SeatingChartRenderer();

        // At scale 2.0 the width is 240 pixels.
        cellWidth = (int) (120 * scale);

        for (int i = 0; i < assignmentCount2; i++) {
            cellViews[i].setWidth(cellWidth);
            detailViews[i].setWidth(cellWidth);
            countViews[i].setWidth(cellWidth);
            cellViews[i].setText(assignmentTitles2[sortOrder[i]].replace("*!", ","));

            // With categories on, the header shows the category, or an "uncategorized" label in
            // the secondary color. Otherwise it shows the maximum points.
            if (categoryEnabled) {
                if (categories[sortOrder[i]].equals("")) {
                    detailViews[i].setText(getString(R.string.label_uncategorized));
                    detailViews[i].setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.secondarytext));
                } else {
                    detailViews[i].setText(categories[sortOrder[i]]);
                    detailViews[i].setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.text));
                }
            } else {
                detailViews[i].setText(maxPoints[sortOrder[i]] + " " + getString(R.string.label_points));
                detailViews[i].setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.text));
            }
            countViews[i].setText(parser.getMonthName(this, assignmentDates[sortOrder[i]]) + " " + parser.getDayOfMonth(this, assignmentDates[sortOrder[i]]));
        }
    }

    /**
     * Steps the attendance or assignment selection back by one, stopping at 0, then redraws.
     */
    public void decrementSelection() {

        if (attendanceMode) {
            if (dateIndex > 0)
                dateIndex--;
        } else {
            if (assignmentIndex > 0)
                assignmentIndex--;
        }
        refreshView();
    }

    /**
     * Bubble sort putting the highest sortKeys first. Each pass swaps neighbours that are out of
     * order and the loop ends after a pass with no swaps. With zero or one student the inner loop
     * never runs.
     */
    public void sortAndSaveStudents() {
        String temp1, temp2, temp5, temp6;
        boolean swapped1;
        int temp3, temp4;

        do {
            swapped1 = false;
            for (int k = 0; k < studentCount - 1; k++) {
                // Only firstNames, lastNames, studentIds, statuses and sortKeys move together.
                // Any other per-student array keeps its old index, so a new field that must follow
                // the student has to be swapped here too.
                if (sortKeys[k] < sortKeys[k + 1]) {

                    temp1 = firstNames[k];
                    temp2 = lastNames[k];
                    temp5 = studentIds[k];
                    temp6 = statuses[k];
                    firstNames[k] = firstNames[k + 1];
                    lastNames[k] = lastNames[k + 1];
                    studentIds[k] = studentIds[k + 1];
                    statuses[k] = statuses[k + 1];
                    firstNames[k + 1] = temp1;
                    lastNames[k + 1] = temp2;
                    studentIds[k + 1] = temp5;
                    statuses[k + 1] = temp6;

                    temp3 = sortKeys[k];
                    temp4 = sortKeys[k + 1];
                    sortKeys[k] = temp4;
                    sortKeys[k + 1] = temp3;
                    swapped1 = true;
                }
            }
        } while (swapped1);

        // The saved record opens with " ," and closes with " ", with every field followed by a
        // comma. For example, two students become " ,Ann,Lee,7,active,Bo,Kim,8,active, ".
        String studentRecord = " ,";
        for (int g = 0; g < studentCount; g++) {
            studentRecord += firstNames[g] + ",";
            studentRecord += lastNames[g] + ",";
            studentRecord += studentIds[g] + ",";
            studentRecord += statuses[g] + ",";
        }
        studentRecord += " ";
        prefsEditor.putString("classStudentNames" + classId, studentRecord);
        // commit() writes synchronously, so loadPreferences() below reads the new order rather
        // than the old one.
        prefsEditor.commit();
        loadPreferences();

        new BackgroundTask().execute(new String[]{"hi", null, null});
        refreshStudentList();
        refreshView();
    }

    /**
     * Redraws every grid cell. Each cell group gets half of baseRowHeight plus 30 scaled units. For
     * example, baseRowHeight 100 at scale 2.0 gives 160, so the group is 80 high.
     */
    public void refreshGridCells() {
        for (int row = 0; row < studentCount; row++) {
            for (int column = 0; column < Math.min(columnCount2, gridColumnCount); column++) {
                updateCell(row, column);

                int cellHeight = baseRowHeight + (int) (30 * scale);

                // With comments shown, cells are wide (120 scaled units) and show the bottom
                // part. Without, the bottom part is hidden and cells narrow to 60 units only in
                // compact mode. Otherwise the layout params and cellWidth are left as they were.
                if (showCellComments) {
                    cellWidth = (int) (120 * scale);
                    cellGroups[row][column].setLayoutParams(new LinearLayout.LayoutParams(cellWidth, cellHeight / 2));

                    cellBottoms[row][column].setVisibility(View.VISIBLE);
                } else {
                    cellBottoms[row][column].setVisibility(View.GONE);
                    if (compactMode2) {
                        cellWidth = (int) (60 * scale);

                        cellGroups[row][column].setLayoutParams(new LinearLayout.LayoutParams(cellWidth, cellHeight / 2));
                    }
                }

                // An empty comment shows an italic placeholder in the icon color. Real comments
                // get normal text.
                if (attendanceComments[row][column].equals("")) {
                    commentViews[row][column].setText(getString(R.string.add_comment_field));
                    commentViews[row][column].setTypeface(null, Typeface.ITALIC);
                    commentViews[row][column].setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.icons));
                } else {
                    // "*!" is turned back into commas for display, since commas separate fields in
                    // the saved records.
                    commentViews[row][column].setText(attendanceComments[row][column].replace("*!", ","));
                    commentViews[row][column].setTypeface(null, Typeface.NORMAL);
                    commentViews[row][column].setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.text));
                }
            }
        }
    }

    /**
     * Picks a random student and, when randomVoiceEnabled is set and speech is ready, reads the name
     * aloud. If no active student can be picked (each is marked "UA", "AE" or "D" at dateIndex),
     * it returns without picking anyone.
     */
    public void pickRandomStudent() {
        int activeCount = 0;
        for (final int[] s = {0}; s[0] < studentCount; s[0]++) {
            if (statuses[s[0]].equals("active") && (columnCount2 == 0 || !isAbsentOnSelectedDate(s[0]))) {
                activeCount++;
            }
        }

        if (activeCount > 0) {
            final Random random = new Random();

            // The draw covers all students. An inactive pick is redrawn by calling this method
            // again.
            int[] s = {random.nextInt(studentCount)};

            if (statuses[s[0]].equals("active")) {
                final String firstName = firstNames[s[0]];
                final String lastName = lastNames[s[0]];
                final String idName = studentIds[s[0]];
                final String alias = descriptions[s[0]];
                final String saidName;

                // A non-empty entry in descriptions is spoken in place of the first name.
                if (alias.equals(""))
                    saidName = firstName;
                else
                    saidName = alias;

                    // The attendance code at dateIndex is checked only when attendance columns
                    // exist. Students marked "UA", "AE" or "D" there are skipped by drawing again.
                    if (columnCount2 > 0) {
                        if (isAbsentOnSelectedDate(s[0])) {
                            pickRandomStudent();
                        } else {

                            showStudentPhotoDialog(firstName, lastName, idName);

                            if (randomVoiceEnabled) {
                                if (textToSpeech != null) {
                                    // A language code of "0" uses the device locale. Any other
                                    // value switches speech to Spanish (Mexico).
                                    if (languageCodes[s[0]].equals("0"))
                                        textToSpeech.setLanguage(Locale.getDefault());
                                    else
                                        textToSpeech.setLanguage(new Locale("es", "MX"));

                                    // When speakFirstNameOnly is set, only the spoken name is read.
                                    // Otherwise the last name follows it.
                                    if (!speakFirstNameOnly)
                                        textToSpeech.speak(saidName + "  " + lastName, TextToSpeech.QUEUE_ADD, null);
                                    else
                                        textToSpeech.speak(saidName, TextToSpeech.QUEUE_ADD, null);
                                }
                            }
                        }
                    } else {

                        showStudentPhotoDialog(firstName, lastName, idName);

                        if (randomVoiceEnabled) {
                            if (textToSpeech != null) {
                                if (languageCodes[s[0]].equals("0"))
                                    textToSpeech.setLanguage(Locale.getDefault());
                                else
                                    textToSpeech.setLanguage(new Locale("es", "MX"));
                                if (!speakFirstNameOnly)
                                    textToSpeech.speak("    " + saidName + " " + lastName, TextToSpeech.QUEUE_ADD, null);
                                else
                                    textToSpeech.speak("    " + saidName, TextToSpeech.QUEUE_ADD, null);
                            }
                        }
                    }
                }
            else
                pickRandomStudent();
        }
    }

    /** Whether the student is marked "UA", "AE" or "D" at dateIndex; the random pick skips them. */
    private boolean isAbsentOnSelectedDate(int student) {
        return attendanceCodes2[student][dateIndex].equals("UA") || attendanceCodes2[student][dateIndex].equals("AE")
                || attendanceCodes2[student][dateIndex].equals("D");
    }

    /**
     * Orders students by their score in one assignment column, highest first. The scores come from
     * GradeCalculator into a local array that is swapped in step with the students.
     */
    public void sortByColumnScore(int columnIndex){
        String temp1, temp5, temp6;
        double temp3, temp4;
        boolean swapped1;

        GradeCalculator calculator = new GradeCalculator();
        final double[] scores = new double[studentCount];
        for (int m = 0; m < studentCount; m++) {
            // Scores are computed once before sorting. assignmentScores itself is never reordered
            // here.
            scores[m] = calculator.getScoreValue(TeacherAidePro.this, assignmentScores[m][columnIndex], maxPoints[columnIndex], classId);
        }
        do {
            swapped1 = false;
            for (int k = 0; k < studentCount - 1; k++) {
                if (scores[k] < scores[k + 1]) {
                    temp1 = firstNames[k];
                    temp5 = studentIds[k];
                    temp6 = statuses[k];
                    firstNames[k] = firstNames[k + 1];
                    studentIds[k] = studentIds[k + 1];
                    statuses[k] = statuses[k + 1];
                    firstNames[k + 1] = temp1;
                    studentIds[k + 1] = temp5;
                    statuses[k + 1] = temp6;
                    temp1 = lastNames[k];
                    lastNames[k] = lastNames[k + 1];
                    lastNames[k + 1] = temp1;

                    temp3 = scores[k];
                    temp4 = scores[k + 1];
                    scores[k] = temp4;
                    scores[k + 1] = temp3;
                    swapped1 = true;
                }
            }
        } while (swapped1);
        String studentRecord = " ,";
        for (int g = 0; g < studentCount; g++) {
            studentRecord += firstNames[g] + ",";
            studentRecord += lastNames[g] + ",";
            studentRecord += studentIds[g] + ",";
            studentRecord += statuses[g] + ",";
        }
        studentRecord += " ";
        prefsEditor.putString("classStudentNames" + classId, studentRecord);
        prefsEditor.commit();
        loadPreferences();

        new BackgroundTask().execute(new String[]{"hi", null, null});
        refreshStudentList();
        refreshView();
    }

    /**
     * Fills the attendance headers with month, day and weekday from dateMillis, at the same
     * width as the grid cells, wide while comments are shown.
     */
    public void refreshHeaderViews(){
        SeatingChartRenderer parser = new SeatingChartRenderer();

        if (showCellComments)
            cellWidth = (int) (120 * scale);
        else
            cellWidth = (int) (60 * scale);
        for (int i = 0; i < columnCount2; i++) {
            cellViews[i].setWidth(cellWidth);
            detailViews[i].setWidth(cellWidth);
            countViews[i].setWidth(cellWidth);
            cellViews[i].setText(parser.getMonthName(TeacherAidePro.this, dateMillis[i]));
            detailViews[i].setText(parser.getDayOfMonth(TeacherAidePro.this, dateMillis[i]));
            countViews[i].setText(parser.getDayOfWeekName(TeacherAidePro.this, dateMillis[i]));

            detailViews[i].setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.text));
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch. "No" does nothing, and "Reset"
     * marks every student available and saves each row.
     */
    public void showResetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title_reset_availability))
                .setMessage(getString(R.string.dialog_message_reset_confirm))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.label_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setPositiveButton(getString(R.string.label_reset), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        for (int s = 0; s < studentCount; s++) {
                            availability[s] = "available";
                            saveYearRow(s);
                        }
                        prefsEditor.commit();
                        // Row backgrounds are repainted only when highlightStudents is on.
                        if (highlightStudents)
                            updateRowBackgrounds();
                    }
                });
        builder.create().show();
    }

    /**
     * Orders students ascending by the attendance code in one column, using the default locale's
     * Collator.
     */
    public void sortByColumnName(int columnIndex) {
        String temp1, temp5, temp6;
        String temp3, temp4;
        boolean swapped1;
        Collator collator = Collator.getInstance();

        do {
            swapped1 = false;
            for (int k = 0; k < studentCount - 1; k++) {

                if (collator.compare(attendanceCodes2[k][columnIndex], attendanceCodes2[k + 1][columnIndex]) > 0) {
                    // sort student info
                    temp1 = firstNames[k];
                    temp5 = studentIds[k];
                    temp6 = statuses[k];
                    firstNames[k] = firstNames[k + 1];
                    studentIds[k] = studentIds[k + 1];
                    statuses[k] = statuses[k + 1];
                    firstNames[k + 1] = temp1;
                    studentIds[k + 1] = temp5;
                    statuses[k + 1] = temp6;
                    temp1 = lastNames[k];
                    lastNames[k] = lastNames[k + 1];
                    lastNames[k + 1] = temp1;

                    // keep the compared column in step with the students
                    temp3 = attendanceCodes2[k][columnIndex];
                    temp4 = attendanceCodes2[k + 1][columnIndex];
                    attendanceCodes2[k][columnIndex] = temp4;
                    attendanceCodes2[k + 1][columnIndex] = temp3;

                    swapped1 = true;
                }
            }
        } while (swapped1);
        String studentRecord = " ,";
        for (int g = 0; g < studentCount; g++) {
            studentRecord += firstNames[g] + ",";
            studentRecord += lastNames[g] + ",";
            studentRecord += studentIds[g] + ",";
            studentRecord += statuses[g] + ",";
        }
        studentRecord += " ";
        prefsEditor.putString("classStudentNames" + classId, studentRecord);
        prefsEditor.commit();
        loadPreferences();

        new BackgroundTask().execute(new String[]{"hi", null, null});
        refreshStudentList();
        refreshView();

    }

    /**
     * Shows the selected assignment in the single score column (index 0) for every student.
     */
    public void refreshScoreColumn() {
        GradeCalculator calculator = new GradeCalculator();
        if (assignmentCount2 > 0) {
            for (int k = 0; k < studentCount; k++) {
                try {
                    // The parse decides the format only. Numeric scores get " / maxPoints"
                    // appended, and anything else is shown as GradeCalculator returns it.
                    double runningScore1 = Double.parseDouble(assignmentScores[k][sortOrder[assignmentIndex]]);
                    scoreViews[k][0].setText(calculator.getDisplayScore(TeacherAidePro.this, assignmentScores[k][sortOrder[assignmentIndex]], classId) + " / " + maxPoints[sortOrder[assignmentIndex]]);
                } catch (NumberFormatException nfe) {
                    scoreViews[k][0].setText(calculator.getDisplayScore(TeacherAidePro.this, assignmentScores[k][sortOrder[assignmentIndex]], classId));
                }
                styleCell(k, assignmentIndex);
                if (assignmentComments[k][sortOrder[assignmentIndex]].equals("")) {
                    commentViews[k][0].setText(getString(R.string.add_comment_field));
                    commentViews[k][0].setTypeface(null, Typeface.ITALIC);
                    commentViews[k][0].setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.icons));
                } else {
                    commentViews[k][0].setText(assignmentComments[k][sortOrder[assignmentIndex]].replace("*!", ","));
                    commentViews[k][0].setTypeface(null, Typeface.NORMAL);
                    commentViews[k][0].setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.text));
                }
            }
        } else {
            // With no assignments the column is blanked and the background reset to 0, which is
            // fully transparent.
            for (int k = 0; k < studentCount; k++) {
                scoreViews[k][0].setText("");
                commentViews[k][0].setText("");
                scoreViews[k][0].setBackgroundColor(0);
            }
        }
    }

    /**
     * fabMenuOpen is cleared first, before the panels go inert and the animation starts.
     */
    public void disableNavigation() {

        fabMenuOpen = false;
        bottomActionsBar.setClickable(false);
        bottomActionsBar.setBackgroundColor(Color.TRANSPARENT);
        columnPanel.setClickable(false);
        pagerLayout.setClickable(false);

        playFabAnimation();

    }

    /**
     * Orders students ascending by custom1Values, using the default locale's Collator.
     */
    public void sortByGroupName() {
        String temp1;
        String temp3, temp5, temp6;
        String temp4;
        boolean swapped1;
        Collator collator = Collator.getInstance();

        do {
            swapped1 = false;
            for (int k = 0; k < studentCount - 1; k++) {

                if (collator.compare(custom1Values[k], custom1Values[k + 1]) > 0) {
                    // sort student info
                    temp1 = firstNames[k];
                    temp5 = studentIds[k];
                    temp6 = statuses[k];
                    firstNames[k] = firstNames[k + 1];
                    studentIds[k] = studentIds[k + 1];
                    statuses[k] = statuses[k + 1];
                    firstNames[k + 1] = temp1;
                    studentIds[k + 1] = temp5;
                    statuses[k + 1] = temp6;
                    temp1 = lastNames[k];
                    lastNames[k] = lastNames[k + 1];
                    lastNames[k + 1] = temp1;

                    // keep the group values in step with the students
                    temp4 = custom1Values[k];
                    temp3 = custom1Values[k + 1];
                    custom1Values[k] = temp3;
                    custom1Values[k + 1] = temp4;

                    swapped1 = true;
                }
            }
        } while (swapped1);
        String studentRecord = " ,";
        for (int g = 0; g < studentCount; g++) {
            studentRecord += firstNames[g] + ",";
            studentRecord += lastNames[g] + ",";
            studentRecord += studentIds[g] + ",";
            studentRecord += statuses[g] + ",";
        }
        studentRecord += " ";
        prefsEditor.putString("classStudentNames" + classId, studentRecord);
        prefsEditor.commit();
        loadPreferences();

        new BackgroundTask().execute(new String[]{"hi", null, null});
        refreshStudentList();
        refreshView();
    }

    /**
     * A negative assignmentIndex means nothing is selected and shows the placeholder strings.
     */
    public void refreshSelectedView() {
        SeatingChartRenderer parser = new SeatingChartRenderer();

        if (assignmentIndex >= 0) {
            cellViews[0].setText(assignmentTitles2[sortOrder[assignmentIndex]].replace("*!", ","));
            if (categoryEnabled) {
                if (categories[sortOrder[assignmentIndex]].equals("")) {
                    detailViews[0].setText(getString(R.string.label_uncategorized));
                    detailViews[0].setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.secondarytext));
                } else {
                    detailViews[0].setText(categories[sortOrder[assignmentIndex]]);
                    detailViews[0].setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.text));
                }
            } else {
                detailViews[0].setText(maxPoints[sortOrder[assignmentIndex]] + " " + getString(R.string.label_points));
            }
            countViews[0].setText(parser.getMonthName(TeacherAidePro.this, assignmentDates[sortOrder[assignmentIndex]]) + " " + parser.getDayOfMonth(TeacherAidePro.this, assignmentDates[sortOrder[assignmentIndex]]));
        } else {
            cellViews[0].setText(getString(R.string.no_assignment));
            detailViews[0].setText(getString(R.string.over));
            countViews[0].setText(getString(R.string.label_select));
            detailViews[0].setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.text));
        }
    }

    public void clearRowSelections(){
        for (int n = 0; n < studentCount; n++) {
            selectStatus[n] = false;
        }
    }

    public void sortByName() {
        boolean sorted = true;
        int i;
        // Bubble sort by advisorSubjects: passes repeat until one pass makes no swap. The strict
        // "> 0" test never swaps equal keys, so students with the same subject keep their relative
        // order. With 0 or 1 students the inner loop is skipped and one pass ends it.
        do {
            sorted = true;
            for (i = 0; i < studentCount - 1; i++) {

                // Collator uses the default locale, so order follows that locale's collation
                // rather than raw char codes.
                Collator collator = Collator.getInstance();

                if (collator.compare(advisorSubjects[i], advisorSubjects[i + 1]) > 0) {
                    // process swap
                    String tempFirst = firstNames[i];
                    firstNames[i] = firstNames[i + 1];
                    firstNames[i + 1] = tempFirst;

                    String tempLast = lastNames[i];
                    lastNames[i] = lastNames[i + 1];
                    lastNames[i + 1] = tempLast;

                    String tempId = studentIds[i];
                    studentIds[i] = studentIds[i + 1];
                    studentIds[i + 1] = tempId;

                    String tempNick = statuses[i];
                    statuses[i] = statuses[i + 1];
                    statuses[i + 1] = tempNick;

                    String tempSubj = advisorSubjects[i];
                    advisorSubjects[i] = advisorSubjects[i + 1];
                    advisorSubjects[i + 1] = tempSubj;

                    sorted = false; //out of order, keep sorting
                }
            }
        } while (sorted == false);
        // Only first name, last name, id and status are written, four fields per student. Two
        // students give " ,Ann,Lee,7,a,Bo,Kim,9,b, ".
        String classIds;
        // The leading " ," and trailing " " pad every saved list, so n items split on "," into n +
        // 2 pieces with the real items between the padding.
        classIds = " ,";
        for (i = 0; i < studentCount; i++) {
            classIds += firstNames[i] + ",";
            classIds += lastNames[i] + ",";
            classIds += studentIds[i] + ",";
            classIds += statuses[i] + ",";
        }
        classIds += " ";
        prefsEditor.putString("classStudentNames" + classId, classIds);
        // commit() writes synchronously, so the reload below reads the list in its new order.
        prefsEditor.commit();

        // Reload, then rebuild rows and redraw; the UI arrays are rebuilt from the saved list, not
        // from the arrays just sorted.
        loadPreferences();
        new BackgroundTask().execute(new String[]{"hi", null, null});
        refreshStudentList();
        refreshView();

    }

    /**
     * Redraws row 0 of each student for column dateIndex. attendanceComments[i][dateIndex]
     * must be non-null, because equals is called on it.
     */
    public void refreshAssignmentCells() {

        if (columnCount2 > 0) {
            for (int i = 0; i < studentCount; i++) {

                updateCell(i, dateIndex);
                // An empty comment shows an italic placeholder in a different color instead of a
                // blank cell.
                if (attendanceComments[i][dateIndex].equals("")) {
                    commentViews[i][0].setText(getString(2131886100));
                    commentViews[i][0].setTypeface(null, Typeface.ITALIC);
                    commentViews[i][0].setTextColor(ContextCompat.getColor(this, 2131099761));
                } else {
                    // Commas inside a comment are held as "*!" because the saved lists are
                    // comma-separated; they are turned back into commas only for display.
                    commentViews[i][0].setText(attendanceComments[i][dateIndex].replace("*!", ","));
                    commentViews[i][0].setTypeface(null, Typeface.NORMAL);
                    commentViews[i][0].setTextColor(ContextCompat.getColor(this, 2131099763));
                }
            }
        } else {
            // With no columns there is nothing to show, so the cells are blanked and their
            // background cleared.
            for (int i = 0; i < studentCount; i++) {
                scoreViews[i][0].setText("");
                commentViews[i][0].setText("");
                scoreViews[i][0].setBackgroundColor(0);
            }
        }

    }

    /**
     * Writes one classroom id per assignment and commits at once. saveAssignments writes the same
     * key.
     */
    public void saveClassroomIds() {

        String classIds;
        classIds = " ,";
        for (int i = 0; i < assignmentCount2; i++) {
            classIds += classroomIds[i] + ",";

        }
        classIds += " ";
        prefsEditor.putString("AclassroomId" + classId, classIds);
        prefsEditor.commit();
    }

    /**
     * Same bubble sort, keyed on studentIds; equal ids keep their order.
     */
    public void sortByLastName() {
        boolean sorted = true;
        int i;
        do {
            sorted = true;
            for (i = 0; i < studentCount - 1; i++) {

                Collator collator = Collator.getInstance();

                if (collator.compare(studentIds[i], studentIds[i + 1]) > 0) {
                    // process swap
                    String temp = firstNames[i];
                    firstNames[i] = firstNames[i + 1];
                    firstNames[i + 1] = temp;

                    temp = lastNames[i];
                    lastNames[i] = lastNames[i + 1];
                    lastNames[i + 1] = temp;

                    temp = studentIds[i];
                    studentIds[i] = studentIds[i + 1];
                    studentIds[i + 1] = temp;

                    temp = statuses[i];
                    statuses[i] = statuses[i + 1];
                    statuses[i + 1] = temp;

                    sorted = false; //names out of order, keep sorting
                }
            }
        } while (sorted == false);
        String classIds;
        classIds = " ,";
        for (i = 0; i < studentCount; i++) {
            classIds += firstNames[i] + ",";
            classIds += lastNames[i] + ",";
            classIds += studentIds[i] + ",";
            classIds += statuses[i] + ",";
        }
        classIds += " ";
        prefsEditor.putString("classStudentNames" + classId, classIds);
        prefsEditor.commit();

        loadPreferences();
        new BackgroundTask().execute(new String[]{"hi", null, null});
        refreshStudentList();
        refreshView();

    }

    /**
     * A negative dateIndex means no column is selected, and fixed strings replace the date
     * parts.
     */
    public void updateClassInfo() {

        SeatingChartRenderer renderer = new SeatingChartRenderer();
        if (dateIndex >= 0) {
            cellViews[0].setText(renderer.getMonthName(this, dateMillis[dateIndex]));
            detailViews[0].setText(renderer.getDayOfMonth(this, dateMillis[dateIndex]));
            countViews[0].setText(renderer.getDayOfWeekName(this, dateMillis[dateIndex]));
        } else {
            cellViews[0].setText(getString(2131886802));
            detailViews[0].setText(getString(2131886210));
            countViews[0].setText(getString(2131886226));
        }
        detailViews[0].setTextColor(ContextCompat.getColor(this, 2131099763));


    }

    /**
     * Only puts values into prefsEditor. Nothing is stored until a later commit or apply on this
     * editor.
     */
    public void saveAssignments() {

        String key;
        String value;
        String value2;
        int i;
        int j;

        for (i = 0; i < studentCount; i++) {
            // Per-student data is keyed by first name + last name + id run together, so changing
            // any of them points at a different key and leaves the old data under the old one.
            key = firstNames[i] + lastNames[i] + studentIds[i];


            value = " ,";
            value2 = " ,";


            // Every student row must have at least assignmentCount2 entries in assignmentScores
            // and assignmentComments.
            for (j = 0; j < assignmentCount2; j++) {

                value += assignmentScores[i][j] + ",";
                value2 += assignmentComments[i][j] + ",";

            }
            value += " ";
            value2 += " ";
            prefsEditor.putString("as" + classId + key, value);
            prefsEditor.putString("assignmentCom" + classId + key, value2);

        }

        String classIds = " ,";
        String descriptions = " ,";
        String dateList = " ,";
        String maxPointList = " ,";
        String categoryList = " ,";
        String classroomIdList = " ,";

        // The six assignment lists share one index and must stay the same length,
        // assignmentCount2, to line up when read back.
        for (i = 0; i < assignmentCount2; i++) {
            classIds += assignmentTitles2[i] + ",";
            descriptions += descriptions2[i] + ",";
            dateList += assignmentDates[i] + ",";
            maxPointList += maxPoints[i] + ",";
            categoryList += categories[i] + ",";
            classroomIdList += classroomIds[i] + ",";
        }

        prefsEditor.putString("title" + classId, classIds + " ");
        prefsEditor.putString("Adescription" + classId, descriptions + " ");
        prefsEditor.putString("Adate" + classId, dateList + " ");
        prefsEditor.putString("mxp" + classId, maxPointList + " ");
        prefsEditor.putString("Acat" + classId, categoryList + " ");
        prefsEditor.putString("AclassroomId" + classId, classroomIdList + " ");


    }

    /**
     * Same bubble sort, keyed on statuses; equal values keep their order.
     */
    public void sortByNickname() {
        boolean sorted = true;
        int i;
        do {
            sorted = true;
            for (i = 0; i < studentCount - 1; i++) {

                Collator collator = Collator.getInstance();

                if (collator.compare(statuses[i], statuses[i + 1]) > 0) {
                    // process swap
                    String temp = firstNames[i];
                    firstNames[i] = firstNames[i + 1];
                    firstNames[i + 1] = temp;

                    temp = lastNames[i];
                    lastNames[i] = lastNames[i + 1];
                    lastNames[i + 1] = temp;

                    temp = studentIds[i];
                    studentIds[i] = studentIds[i + 1];
                    studentIds[i + 1] = temp;

                    temp = statuses[i];
                    statuses[i] = statuses[i + 1];
                    statuses[i + 1] = temp;

                    sorted = false; //names out of order, keep sorting
                }
            }
        } while (sorted == false);
        String classIds;
        classIds = " ,";
        for (i = 0; i < studentCount; i++) {
            classIds += firstNames[i] + ",";
            classIds += lastNames[i] + ",";
            classIds += studentIds[i] + ",";
            classIds += statuses[i] + ",";
        }
        classIds += " ";
        prefsEditor.putString("classStudentNames" + classId, classIds);
        prefsEditor.commit();

        loadPreferences();
        new BackgroundTask().execute(new String[]{"hi", null, null});
        refreshStudentList();
        refreshView();

    }

    public void showStudentPhotoDialog(String firstName, String lastName, String sid) {


        // Text size grows on tablets, from 20 to 26 on "mtablet" and 28 on "ltablet".
        int fontSize = 20;

        if (deviceType.equals("ltablet")) {
            fontSize = 28;
        }
        if (deviceType.equals("mtablet")) {
            fontSize = 26;
        }

        int photoWidth;
        // Photo width is half the screen width in portrait and a fifth in landscape; a 1080 px
        // wide portrait screen gives 540 px.
        if (screenWidth < screenHeight) {
            photoWidth = screenWidth / 2;
        } else {
            photoWidth = screenWidth / 5; //set image width
        }

        int buttonMargin = (int) (5 * scale);

        LinearLayout bmm = new LinearLayout(this);
        bmm.setOrientation(1); //1 for vertical
        bmm.setGravity(Gravity.CENTER);
        bmm.setPadding(0, buttonMargin * 2, 0, buttonMargin * 2);

        LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(photoWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout photoLayout = new LinearLayout(this);
        photoLayout.setLayoutParams(layoutParameters);

        LinearLayout.LayoutParams layoutParameters0 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout nameLayout = new LinearLayout(this);
        nameLayout.setLayoutParams(layoutParameters0);
        nameLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        TextView nameView = new TextView(this);
        nameView.setTextSize(fontSize);
        nameView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        nameView.setTypeface(null, Typeface.BOLD);
        nameView.setSingleLine(true);
        nameView.setText(firstName + " " + lastName);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setPadding(buttonMargin * 2, 0, buttonMargin * 2, 0);

        nameLayout.addView(nameView);

        ImageView photo = new ImageView(this);
        // Photos are looked up as <external files dir>/Photos/First_Last_id.jpg, so the file name
        // must match the student's current names and id.
        String filename = getExternalFilesDir(null) + "/Photos/" + firstName + "_" + lastName + "_" + sid + ".jpg";
        File imgFile = new File(filename);

        if (imgFile.exists()) {

            try {
                BitmapDrawable bd = new BitmapDrawable(getResources(), filename);

                // extractThumbnail center-crops to a photoWidth square, which the circular
                // drawable below needs to give a round photo.
                Bitmap qrBitmap = ThumbnailUtils.extractThumbnail(bd.getBitmap(), photoWidth, photoWidth);

                RoundedBitmapDrawable roundedBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(getResources(), qrBitmap);
                roundedBitmapDrawable.setCircular(true);


                photo.setImageDrawable(roundedBitmapDrawable);

                bmm.addView(photo);

            } catch (Exception e) {
            }
        }
        bmm.addView(nameLayout);

        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertDialogBuilder.setView(bmm);
        alertDialogBuilder.setCancelable(true)
                .setPositiveButton(getString(2131886801),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // With attendance columns present but columnWidth 0, a message is
                                // shown instead of picking a student.
                                if (columnCount2 == 0) {

                                    if (callOneTime) {
                                        pickRandomStudent2();
                                    } else {
                                        pickRandomStudent();
                                    }

                                } else if (columnWidth == 0) {

                                    toastFrom(TeacherAidePro.this, getString(2131886132));
                                } else {
                                    if (callOneTime) {
                                        pickRandomStudent2();
                                    } else {
                                        pickRandomStudent();
                                    }
                                }
                            }
                        })
                .setNeutralButton(getString(2131886434), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        alertDialogBuilder.create().show();


    }

    /**
     * Like saveAssignments, this only stages values and needs a later commit. Each student row
     * needs columnCount2 codes and comments.
     */
    public void saveAttendance() {

        String key;
        String value;
        String value2;
        String classIds;
        int i;
        int j;

        for (i = 0; i < studentCount; i++) {
            key = firstNames[i] + lastNames[i] + studentIds[i];


            value = " ,";
            value2 = " ,";


            for (j = 0; j < columnCount2; j++) {

                value += attendanceCodes2[i][j] + ",";
                value2 += attendanceComments[i][j] + ",";

            }
            value += " ";
            value2 += " ";
            prefsEditor.putString("attendance" + classId + key, value);
            prefsEditor.putString("attendanceCom" + classId + key, value2);

        }

        classIds = " ,";


        // Column dates are stored as epoch milliseconds, one per attendance column.
        for (i = 0; i < columnCount2; i++) {
            classIds += dateMillis[i] + ",";
        }
        classIds += " ";
        prefsEditor.putString("date" + classId, classIds);


    }

    /**
     * Bubble sort on genders in descending collation order, since a pair is swapped when the first
     * is less than the second.
     */
    public void sortByGender() {
        boolean sorted = true;
        int i;
        do {
            sorted = true;
            for (i = 0; i < studentCount - 1; i++) {

                Collator collator = Collator.getInstance();

                // Strict "< 0" leaves equal genders in their current order.
                if (collator.compare(genders[i], genders[i + 1]) < 0) {
                    // process swap
                    Log.d("TAPro3", "sortGender");
                    String temp = firstNames[i];
                    firstNames[i] = firstNames[i + 1];
                    firstNames[i + 1] = temp;

                    temp = lastNames[i];
                    lastNames[i] = lastNames[i + 1];
                    lastNames[i + 1] = temp;

                    temp = studentIds[i];
                    studentIds[i] = studentIds[i + 1];
                    studentIds[i + 1] = temp;

                    temp = statuses[i];
                    statuses[i] = statuses[i + 1];
                    statuses[i + 1] = temp;

                    temp = genders[i];
                    genders[i] = genders[i + 1];
                    genders[i + 1] = temp;

                    sorted = false; //out of order, keep sorting
                }
            }
        } while (sorted == false);
        String classIds = " ,";
        for (i = 0; i < studentCount; i++) {
            classIds += firstNames[i] + ",";
            classIds += lastNames[i] + ",";
            classIds += studentIds[i] + ",";
            classIds += statuses[i] + ",";
        }
        classIds += " ";
        prefsEditor.putString("classStudentNames" + classId, classIds);
        prefsEditor.commit();

        loadPreferences();
        new BackgroundTask().execute(new String[]{"hi", null, null});
        refreshStudentList();
        refreshView();

    }

    /**
     * Rows are cleared and re-added from leftCells, which must hold at least studentCount views.
     * The add-class button appears only when a term is chosen and the class has no students.
     */
    public void refreshStudentList() {

        bottomLayout.removeAllViews();
        if ((currentTerm > 0) && (studentCount == 0)) {
            bottomLayout.addView(addClassButton);
        }
        for (int i = 0; i < studentCount; i++) {
            bottomLayout.addView(leftCells[i]);
        }

        refreshStudentList2();

    }

    public void saveClassIdList() {

        // Year and term are packed into one key suffix: year 3, term 2 gives 302. This assumes
        // currentTerm stays below 100.
        int classIndex = currentYear * 100 + currentTerm;

        String classIds = " ,";
        // Exactly 20 slots are written, so assignmentsByClass must have at least 20 entries.
        for (int i = 0; i < 20; i++) {
            classIds += assignmentsByClass[i] + ",";

        }
        classIds += " ";
        prefsEditor.putString("classClassroomIds" + classIndex, classIds);
        prefsEditor.commit();

    }

    /**
     * Bubble sort on weights, highest first. Strict "<" keeps students with equal scores in their
     * current order. weights must already be filled, as computeScores does.
     */
    public void sortByScore() {

        computeScores();
        boolean sorted = true;
        int i;
        do {
            sorted = true;
            for (i = 0; i < studentCount - 1; i++) {


                if (weights[i] < weights[i + 1]) {
                    // process swap
                    String temp = firstNames[i];
                    firstNames[i] = firstNames[i + 1];
                    firstNames[i + 1] = temp;

                    temp = lastNames[i];
                    lastNames[i] = lastNames[i + 1];
                    lastNames[i + 1] = temp;

                    temp = studentIds[i];
                    studentIds[i] = studentIds[i + 1];
                    studentIds[i + 1] = temp;

                    temp = statuses[i];
                    statuses[i] = statuses[i + 1];
                    statuses[i + 1] = temp;

                    float tempWeight = weights[i];
                    weights[i] = weights[i + 1];
                    weights[i + 1] = tempWeight;

                    sorted = false; //scores out of order, keep sorting
                }
            }
        } while (sorted == false);
        String classIds;
        classIds = " ,";
        for (i = 0; i < studentCount; i++) {
            classIds += firstNames[i] + ",";
            classIds += lastNames[i] + ",";
            classIds += studentIds[i] + ",";
            classIds += statuses[i] + ",";
        }
        classIds += " ";
        prefsEditor.putString("classStudentNames" + classId, classIds);
        prefsEditor.commit();

        loadPreferences();
        new BackgroundTask().execute(new String[]{"hi", null, null});
        refreshStudentList();
        refreshView();

    }

    public void openMarketPage() {
        Uri uri;

        // Any account type other than "Google" opens the Amazon store scheme.
        if (accountType.equals("Google")) {
            uri = Uri.parse("market://details?id=com.apps.ips.teacheraidepro4");
        } else {
            uri = Uri.parse("amzn://apps/android?p=com.apps.ips.teacheraidepro4");
        }

        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(goToMarket);

    }

    /**
     * Same padded shape as the other lists, " ,n1,...,n20, ", over a fixed 20 class slots. It only
     * stages the value, with no commit.
     */
    public void saveClassNames() {
        String classIds = " ";

        for (int i = 0; i < 20; i++) {
            classIds += "," + classNames2[i];
        }

        int classIndex = currentYear * 100 + currentTerm;
        prefsEditor.putString("cn" + classIndex, classIds + ", ");


    }

    /**
     * currentStudent must be a valid row below studentCount. studentString is the same name+id key
     * used for the saved data.
     */
    public void openProgressReport(int currentStudent) {

        Intent iii = new Intent(TeacherAidePro.this, ProgressReport.class);

        iii.putExtra("currentStudent", currentStudent);
        iii.putExtra("studentString", firstNames[currentStudent] + lastNames[currentStudent] + studentIds[currentStudent]);

        iii.putExtra("scale", scale);
        iii.putExtra("deviceType", deviceType);
        iii.putExtra("market", accountType);
        iii.putExtra("currentYear", currentYear);
        iii.putExtra("currentTerm", currentTerm);
        // The period is sent under the extra name "currentClass".
        iii.putExtra("currentClass", currentPeriod);
        iii.putExtra("isClassView", true);
        if (attendanceMode) {
            iii.putExtra("mode", "Attendance");
        } else {
            iii.putExtra("mode", "Assignments");
        }

        startActivity(iii);
    }

    public void showRateDialog() {

        final String rateNow = getString(2131887357);

        accountType.equals("Amazon");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(2131887290));
        builder.setMessage(getString(2131887291));
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false)
                .setPositiveButton(rateNow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        openMarketPage();


                    }
                })
                .setNegativeButton(getString(2131886434), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });


        AlertDialog alert80 = builder.create();
        alert80.show();


    }

    /**
     * Writes one note per attendance column, so assignmentNotes needs at least columnCount2
     * entries. It commits immediately.
     */
    public void saveNotes() {

        String classIds;
        classIds = " ,";
        for (int i = 0; i < columnCount2; i++) {
            classIds += assignmentNotes[i] + ",";
        }


        classIds += " ";
        prefsEditor.putString("classNotes" + classId, classIds);

        prefsEditor.commit();

    }

    public void computeScores() {

        GradeCalculator gradeCalculator = new GradeCalculator();

        int i;
        // Fills weights[i] for every student; sortByScore orders rows by these values.
        for (i = 0; i < studentCount; i++) {
            String key = firstNames[i] + lastNames[i] + studentIds[i];

            // grade over the range from 2016-01-01 (UTC) to 90 days from now
            weights[i] =
                    gradeCalculator.getGrade(this, key, classId, 1451635200000L, System.currentTimeMillis() + 7776000000L);

        }


    }


    // ═══════════════════════════════════════════════════════════════════
    //  Comment entry dialog
    // ═══════════════════════════════════════════════════════════════════

    public void showCommentDialog(final int i, final int j) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(firstNames[i] + " " + lastNames[i]);
        LinearLayout vertLay = new LinearLayout(this);
        vertLay.setOrientation(LinearLayout.VERTICAL);
        vertLay.setPadding(2 * spacingPx, spacingPx, 2 * spacingPx, spacingPx);
        final EditText input2 = new EditText(this);
        input2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Reject newlines in comments
        input2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Walks from the end, so removing a character never shifts the positions still to
                // be checked.
                for (int k = s.length(); k > 0; k--) {
                    if (s.subSequence(k - 1, k).toString().equals("\n"))
                        s.replace(k - 1, k, "");
                }
            }
        });
        input2.setSingleLine(false);
        input2.setHint(getString(R.string.comment));
        if (attendanceMode)
            input2.setText(attendanceComments[i][j].replace("*!", ","));
        else
            input2.setText(assignmentComments[i][sortOrder[j]].replace("*!", ","));
        input2.setSelection(input2.length(), input2.length()); // set cursor at end
        vertLay.addView(input2);
        InputMethodManager iMM2 = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        iMM2.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        builder.setView(vertLay);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input2.getText().toString();
                value = value.replace("\n", " ").replace("\r", " ");
                // Rows have one view per assignment only in compactMode2; otherwise each row has a
                // single cell at index 0.
                int x = j;
                if (compactMode2) {
                    x = j;
                } else {
                    x = 0;
                }
                if (value.equals("")) {
                    commentViews[i][x].setText(getString(R.string.comment));
                    commentViews[i][x].setTypeface(null, Typeface.ITALIC);
                    commentViews[i][x].setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.commentPerformancePoor));
                } else {
                    commentViews[i][x].setText(value);
                    commentViews[i][x].setTypeface(null, Typeface.NORMAL);
                    commentViews[i][x].setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.commentPerformanceGood));
                }
                // Save to SharedPreferences (comma → *! since comma is the delimiter)
                if (attendanceMode) {
                    attendanceComments[i][j] = value.replace(",", "*!").replace("\n", " ").replace("\r", " ");
                    // Same " ,v1,v2, " layout, with one entry per attendance column. Commas typed
                    // in a comment are stored as "*!" and turned back into commas when shown.
                    String newComments = " ,";
                    for (int k = 0; k < columnCount2; k++)
                        newComments += attendanceComments[i][k] + ",";
                    // The key joins class id, first name, last name and ID with no separator.
                    // Reading it back needs exactly the same strings, so a changed name or ID
                    // points at a different entry.
                    prefsEditor.putString("attendanceCom" + classId + firstNames[i] + lastNames[i] + studentIds[i], newComments + " ");
                    prefsEditor.commit();
                } else {
                    // Comments are stored by assignment index through sortOrder, while the view
                    // column x follows the display position j.
                    assignmentComments[i][sortOrder[j]] = input2.getText().toString().replace(",", "*!").replace("\n", " ").replace("\r", " ");
                    String newComments = " ,";
                    for (int k = 0; k < assignmentCount2; k++)
                        newComments += assignmentComments[i][k] + ",";
                    prefsEditor.putString("assignmentCom" + classId + firstNames[i] + lastNames[i] + studentIds[i], newComments + " ");
                    prefsEditor.commit();
                }
                InputMethodManager iMM2 = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                iMM2.hideSoftInputFromWindow(input2.getWindowToken(), 0);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                InputMethodManager iMM2 = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                iMM2.hideSoftInputFromWindow(input2.getWindowToken(), 0);
            }
        });
        Dialog alertDialog2 = builder.create();
        alertDialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialog2.show();
        // Focus is requested after show so the input box gets the forced keyboard.
        input2.requestFocus();
    }

    // ═══════════════════════════════════════════════════════════════════
    //  Save per-student data
    // ═══════════════════════════════════════════════════════════════════

    public void saveScores(int i) {
        // Stored row layout is a leading " ,", then every value followed by a comma, then a
        // trailing space. Scores "8" and "MISSING" give " ,8,MISSING, ". A value must never hold a
        // raw comma.
        String newScores = " ,";
        for (int j = 0; j < assignmentCount2; j++)
            newScores += assignmentScores[i][j] + ",";
        prefsEditor.putString("as" + classId + firstNames[i] + lastNames[i] + studentIds[i], newScores + " ");
        prefsEditor.commit();
    }

    public void updateSummaries() {
        if (assignmentCount2 > 0) {
            GradeCalculator gc = new GradeCalculator();
            for (int i = 0; i < studentCount; i++) {
                // Reset for each student; the field serves here as a running counter.
                activeCellIndex = 0;
                // Counts cells marked MISSING or ABSENT. For example, "MISSING", "9", "ABSENT"
                // gives 2. The count is kept in sortKeys[i] and starts the label.
                for (int j = 0; j < assignmentCount2; j++) {
                    if (assignmentScores[i][j].equals("MISSING")
                            || assignmentScores[i][j].equals("ABSENT"))
                        activeCellIndex++;
                }
                sortKeys[i] = activeCellIndex;
                // A weight of -1 means there is no percentage, so only the count and N/A are
                // shown.
                if (weights[i] == -1)
                    countLabels[i].setText(sortKeys[i] + "  N/A ");
                else if (gradeScaleEnabled) { // only display the letter grade if the grade scale is enabled
                    countLabels[i].setText(sortKeys[i] + "  " + formatOneDecimal(weights[i]) + "%  " + gc.getLetterGrade(TeacherAidePro.this, weights[i], classId) + " ");
                } else {
                    countLabels[i].setText(sortKeys[i] + "  " + formatOneDecimal(weights[i]) + "% ");
                }
            }
        } else {
            // With no assignments there is nothing to count, so every label shows just N/A.
            for (int i = 0; i < studentCount; i++)
                countLabels[i].setText("    N/A ");
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    //  Grade entry dialog
    // ═══════════════════════════════════════════════════════════════════

    public void showGradeDialog(final int i, final int j) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false); // disable touch outside and back button to cancel dialog

        int paddingLR;

        // With scale 2.0, the side padding is 40 px on narrow screens and 100 px otherwise.
        if (screenWidth2 < 350) {
            paddingLR = (int) (20 * scale); // small screen
        } else {
            paddingLR = (int) (50 * scale); // larger screen
        }

        LinearLayout vertLay = new LinearLayout(this);
        vertLay.setOrientation(LinearLayout.VERTICAL);
        // 17 is Gravity.CENTER.
        vertLay.setGravity(17);

        // horizontal linear layout for photo and student info
        LinearLayout horiLayout = new LinearLayout(this);
        horiLayout.setOrientation(LinearLayout.HORIZONTAL);
        horiLayout.setGravity(8388611); // align layout to Start
        horiLayout.setPadding(2 * spacingPx, 4 * spacingPx, 2 * spacingPx, 3 * spacingPx);

        // linear layout for student info (two lines at right of photo image view)
        LinearLayout studentInfo = new LinearLayout(this);
        studentInfo.setOrientation(LinearLayout.VERTICAL);
        studentInfo.setGravity(17); // align horizontally and vertically center

        // student name
        final TextView studentName = new TextView(this);
        studentName.setPadding(2 * spacingPx, 0, 0, 0); // add padding to the left
        studentName.setTextSize(18);
        studentName.setText(firstNames[i] + " " + lastNames[i]);

        // student id
        final TextView studentId = new TextView(this);
        studentId.setPadding(2 * spacingPx, 0, 0, 0); // add padding to the left
        studentId.setTextSize(15);
        studentId.setText(studentIds[i]);

        // add student name and id text views to linear layout
        studentInfo.addView(studentName);
        studentInfo.addView(studentId);

        // photo image file path (characters not allowed in file names become '-')
        String cleanFirst = firstNames[i].replaceAll("[\\\\/?:\"*><|]", "-");
        String cleanLast = lastNames[i].replaceAll("[\\\\/?:\"*><|]", "-");
        String cleanId = studentIds[i].replaceAll("[\\\\/?:\"*><|]", "-");
        String studentPhoto = getExternalFilesDir(null) + "/Photos/" + cleanFirst + "_" +
                cleanLast + "_" + cleanId + ".jpg";

        File imgFile = new File(studentPhoto);
        if (imgFile.exists()) {
            Bitmap myBitmap = (new BitmapDrawable(getResources(), studentPhoto)).getBitmap();
            // rounded image view of student photo
            Bitmap tumbImage = ThumbnailUtils.extractThumbnail(myBitmap, 10 * spacingPx, 10 * spacingPx);

            RoundedBitmapDrawable imgRounded = RoundedBitmapDrawableFactory.create(getResources(), tumbImage);
            imgRounded.setCircular(true);

            ImageView imgView = new ImageView(this);
            imgView.setImageDrawable(imgRounded);
            horiLayout.addView(imgView); // add student picture to horizontal linear layout
        }
        horiLayout.addView(studentInfo); // add student info to horizontal linear layout
        vertLay.addView(horiLayout); // add horizontal linear layout to vertical linear layout

        // ── Divider line ────────────────────────────────────────────
        LinearLayout divider = new LinearLayout(this);
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, R.color.dividerLines));
        vertLay.addView(divider);

        // ── Show assignment title in compact mode 2 ──
        if (compactMode2) {
            LinearLayout linearLayout3 = new LinearLayout(this);
            linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout3.setGravity(17);
            linearLayout3.setPadding(2 * spacingPx, 2 * spacingPx, 2 * spacingPx, spacingPx);

            final TextView assignmentTitle = new TextView(this);
            assignmentTitle.setPadding(2 * spacingPx, 0, 0, 0);
            assignmentTitle.setTextSize(16);
            assignmentTitle.setText(assignmentTitles2[sortOrder[j]].replace("*!", ","));
            linearLayout3.addView(assignmentTitle);

            vertLay.addView(linearLayout3);
        }

        // linear layout for dialog input box and points possible
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(17); // align horizontally and vertically center
        linearLayout.setPadding(paddingLR, 0, paddingLR, 2 * spacingPx); // padding left, top, right and bottom

        // input box width
        int textViewWidth = (int) (140 * scale);

        final EditText input2 = new EditText(this);
        input2.setWidth(textViewWidth);
        input2.setHint(getString(R.string.enter_score));
        input2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS); // numeric input only with decimal point

        // get the current input method and current device locale
        String inputMethodSet = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        // Any keyboard other than the Samsung one is limited to digits, a minus sign and the
        // locale's decimal separator. The Samsung keyboard keeps its own key handling and only
        // gets a watcher when the locale uses a comma as the separator.
        if (!inputMethodSet.contains("com.sec.android.inputmethod")) {
            //user is not using the Samsung keyboard
            input2.setKeyListener(DigitsKeyListener.getInstance("-0123456789" + symbols.getDecimalSeparator()));
        } else if (String.valueOf(symbols.getDecimalSeparator()).equals(",")) {
            //user is using Samsung keyboard with a comma decimal separator
            input2.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    String editted = input2.getText().toString();
                    // if last position is '.' and a comma is already present, remove the dots
                    if (editted.endsWith(".") && editted.contains(",")) {
                        String string = editted.replace(".", "");
                        input2.setText(string.replace(".", ","));
                        // The text is now shorter by the dots removed, so the cursor goes to the
                        // new end. For example, "7,5." becomes "7,5" with the cursor at 3.
                        input2.setSelection(string.length());
                    } else if (editted.contains(".")) { // replace decimal point (".") with comma (",")
                        input2.setText(editted.replace(".", ","));
                        // Swapping '.' for ',' keeps the length, so the old length still puts the
                        // cursor at the end.
                        input2.setSelection(editted.length());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        // Points possible
        TextView pointsPossible = new TextView(this);
        pointsPossible.setPadding(0, 0, 3 * spacingPx, 0); // padding left, top, right and bottom
        pointsPossible.setText(" / " + maxPoints[sortOrder[j]]);
        pointsPossible.setTextSize(16);
        // Scores are kept in stored form and converted for display here. OK and Next convert back
        // with toPointScore before storing.
        String theScore = assignmentScores[i][sortOrder[j]]; // stored student score
        GradeCalculator gc = new GradeCalculator();
        input2.setText(gc.getDisplayScore(TeacherAidePro.this, theScore, classId)); // stored score in display form

        // Icon in score box that opens a popup for the input
        final ImageView helpIcon = new ImageView(this);
        helpIcon.setImageResource(R.drawable.ic_mic);
        helpIcon.setBackgroundResource(selectableBackground.resourceId);
        helpIcon.setPadding(spacingPx, spacingPx, spacingPx, spacingPx);
        helpIcon.setColorFilter(ContextCompat.getColor(TeacherAidePro.this, R.color.attendancePresent), PorterDuff.Mode.MULTIPLY);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNamePopup(helpIcon, input2);
            }
        });

        // add input2 to linerlayout
        linearLayout.addView(input2);
        // add points possible text view to linearlayout
        linearLayout.addView(pointsPossible);
        linearLayout.addView(helpIcon);
        // add linearlayout to dialog message
        vertLay.addView(linearLayout);
        // comment input box
        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(LinearLayout.VERTICAL);
        linearLayout2.setPadding(4 * spacingPx, spacingPx, 4 * spacingPx, spacingPx);
        linearLayout2.setBackgroundResource(R.drawable.rounded_outline);
        final EditText comment = new EditText(this);
        comment.setHint(getString(R.string.comment_hint));
        comment.setSingleLine(true);
        comment.setTextSize(16);
        comment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        comment.setText(assignmentComments[i][sortOrder[j]].replace("*!", ","));
        // Reject newlines in comments
        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int k = s.length(); k > 0; k--) {
                    if (s.subSequence(k - 1, k).toString().equals("\n"))
                        s.replace(k - 1, k, "");
                }
            }
        });
        linearLayout2.addView(comment);
        vertLay.addView(linearLayout2);

        input2.setSelectAllOnFocus(true); // select all text when focused
        // Focus plus select-all lets a new score replace the shown one without clearing it first.
        input2.requestFocus(); // initial focus on input box
        InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm2.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1); // shows keyboard

        builder.setView(vertLay); // add vertical linearlayout to alert dialog
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String theStudentScore = input2.getText().toString(); // receive input score from input dialog
                final GradeCalculator gc = new GradeCalculator();
                theStudentScore = gc.toStoredScore(TeacherAidePro.this, theStudentScore, classId); // convert input to the stored score form
                assignmentScores[i][sortOrder[j]] = theStudentScore;
                int x = j;
                if (compactMode2) x = j;
                else x = 0;
                try {
                    // A stored score that parses as a number is followed by " / " and the points
                    // possible. Entries such as MISSING are shown without it.
                    Double.parseDouble(assignmentScores[i][sortOrder[j]]);
                    scoreViews[i][x].setText(gc.getDisplayScore(TeacherAidePro.this, assignmentScores[i][sortOrder[j]], classId) + " / " + maxPoints[sortOrder[j]]); // poss used
                } catch (final NumberFormatException e) {
                    scoreViews[i][x].setText(gc.getDisplayScore(TeacherAidePro.this, assignmentScores[i][sortOrder[j]], classId));
                }

                // Save comment; show the placeholder if empty.
                String value = comment.getText().toString();
                assignmentComments[i][sortOrder[j]] = value.replace(",", "*!").replace("\n", " ");
                if (value.equals("")) {
                    commentViews[i][x].setText(getString(R.string.comment));
                    commentViews[i][x].setTypeface(null, Typeface.ITALIC);
                    commentViews[i][x].setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.commentPerformancePoor));
                } else {
                    commentViews[i][x].setText(value);
                    commentViews[i][x].setTypeface(null, Typeface.NORMAL);
                    commentViews[i][x].setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.commentPerformanceGood));
                }
                saveRow(i);
                styleCell(i, j);
                computeScores();
                updateSummaries();
                InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(input2.getWindowToken(), 0);
            }
        });
        // The last student gets no Next button, so showGradeDialog(i + 1, j) never runs past the
        // final row.
        if (i < studentCount - 1)
            builder.setNeutralButton(getString(R.string.next), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String theStudentScore = input2.getText().toString(); // receive input score from input dialog
                    final GradeCalculator gc = new GradeCalculator();
                    theStudentScore = gc.toStoredScore(TeacherAidePro.this, theStudentScore, classId); // convert input to the stored score form
                    assignmentScores[i][sortOrder[j]] = theStudentScore;
                    int x = j;
                    if (compactMode2) x = j;
                    else x = 0;
                    try {
                        Double.parseDouble(assignmentScores[i][sortOrder[j]]);
                        scoreViews[i][x].setText(gc.getDisplayScore(TeacherAidePro.this, assignmentScores[i][sortOrder[j]], classId) + " / " + maxPoints[sortOrder[j]]); // poss used
                    } catch (final NumberFormatException e) {
                        scoreViews[i][x].setText(gc.getDisplayScore(TeacherAidePro.this, assignmentScores[i][sortOrder[j]], classId));  // No poss used
                    }

                    // Save comment; show the placeholder if empty.
                    String value = comment.getText().toString();
                    assignmentComments[i][sortOrder[j]] = value.replace(",", "*!").replace("\n", " ");
                    if (value.equals("")) {
                        commentViews[i][x].setText(getString(R.string.comment));
                        commentViews[i][x].setTypeface(null, Typeface.ITALIC);
                        commentViews[i][x].setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.commentPerformancePoor));
                    } else {
                        commentViews[i][x].setText(value);
                        commentViews[i][x].setTypeface(null, Typeface.NORMAL);
                        commentViews[i][x].setTextColor(ContextCompat.getColor(TeacherAidePro.this, R.color.commentPerformanceGood));
                    }
                    // The row is saved first, then the cell is restyled and totals refreshed.
                    // updateSummaries recounts MISSING and ABSENT from assignmentScores, so it
                    // must come after the new score is stored.
                    saveRow(i);
                    styleCell(i, j);
                    computeScores();
                    updateSummaries();
                    // Open the dialog for the next student
                    showGradeDialog(i + 1, j);
                }
            });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(input2.getWindowToken(), 0);
            }
        });
        Dialog alertDialog2 = builder.create();

        alertDialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialog2.show();

        // limit the dialog width on wide screens
        if (screenWidth2 > 600) {
            // With scale 2.0 this is 1000 px. Narrower screens keep the default dialog width.
            int px500InDp = (int) (500 * scale);
            alertDialog2.getWindow().setLayout(px500InDp, ViewGroup.LayoutParams.WRAP_CONTENT); // 500dp in pixels
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    //  Save entire row
    // ═══════════════════════════════════════════════════════════════════

    public void saveRow(int i) {
        String newScores = " ,";
        String newComments = " ,";
        for (int j = 0; j < assignmentCount2; j++) {
            newScores += assignmentScores[i][j] + ",";
            newComments += assignmentComments[i][j] + ",";
        }
        prefsEditor.putString("as" + classId + firstNames[i] + lastNames[i] + studentIds[i], newScores + " ");
        prefsEditor.putString("assignmentCom" + classId + firstNames[i] + lastNames[i] + studentIds[i], newComments + " ");
        // commit() writes synchronously, so both strings are stored before this returns.
        prefsEditor.commit();
    }

    // ═══════════════════════════════════════════════════════════════════
    //  Attendance counting (codes in the last attendance column)
    // ═══════════════════════════════════════════════════════════════════

    public void countAttendance() {
        // Both counters start at zero so repeated calls don't add up. Only the last attendance
        // column is read, and with no columns both stay 0.
        columnWidth = 0;
        dueCount = 0;
        if (columnCount2 > 0) {
            for (int i = 0; i < studentCount; i++) {
                // P, TU and TE count toward columnWidth, D counts toward dueCount, and any other
                // code counts toward neither.
                if (attendanceCodes2[i][columnCount2 - 1].equals("P") || attendanceCodes2[i][columnCount2 - 1].equals("TU")
                        || attendanceCodes2[i][columnCount2 - 1].equals("TE"))
                    columnWidth++;
                if (attendanceCodes2[i][columnCount2 - 1].equals("D")) dueCount++;
            }
        }
    }


    public void showOptionsMenu() {

        PopupMenu popup = new PopupMenu(TeacherAidePro.this, fab);


        // In attendance mode with more than five students, the menu has no items.
        if (attendanceMode) {
            if (studentCount <= 5) {
                popup.getMenu().add(0, 0, 0, getString(R.string.quick_start));
                popup.getMenu().add(0, 1, 0, getString(R.string.add_assignment));
            }
        } else {
            int q2 = 0;
            if (studentCount <= 5) {
                popup.getMenu().add(0, q2, 0, getString(R.string.quick_start));
                q2++;
            }
            if (classCount > 1) {
                popup.getMenu().add(0, q2, 0, getString(R.string.choose_class));
                q2 += 1;
            }

            if (credential2.getSelectedAccount() != null) {
                popup.getMenu().add(0, q2, 0, getString(R.string.sync_all));
                q2 += 1;
            }

            popup.getMenu().add(0, q2, 0, getString(R.string.add_points));
        }


        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {


                // Items are matched by title, not by item id, because ids shift with whichever
                // entries were added above. add_points and add_assignment run the same action.
                if (item.getTitle().toString().equals(getString(R.string.add_assignment))) {
                    onAddAssignmentClicked();
                }
                if (item.getTitle().toString().equals(getString(R.string.quick_start))) {
                    launchStudentList();

                }
                if (item.getTitle().toString().equals(getString(R.string.sync_all))) {
                    syncAllClasses();

                }
                if (item.getTitle().toString().equals(getString(R.string.add_points))) {
                    onAddAssignmentClicked();

                }
                if (item.getTitle().toString().equals(getString(R.string.choose_class))) {
                    showClassChooser();

                }
                return true;
            }
        });

        popup.show();//showing popup menu

    }



    public void saveComments(int position) {
        // This uses the same padded layout as saveAttendance. It only stages the value; nothing is
        // persisted until the editor is committed.
        String addedScores = " ,";
        for (int e = 0; e < assignmentCount2; e++) {
            addedScores = addedScores + assignmentScores[position][e] + ",";
        }
        addedScores = addedScores + " ";

        // The key joins first name, last name and id with no separator, so two students whose
        // combined text is equal share one stored row.
        prefsEditor.putString("as" + classId + firstNames[position] + lastNames[position] + studentIds[position], addedScores);


    }

    /**
     * Both counts are reset for each student. The label pairs symbol 1 with the "UA" count and
     * symbol 2 with the "TU" count.
     */
    public void updateCountLabels() {
        for (int fS = 0; fS < studentCount; fS++) {
            tuCount = 0;
            uaCount = 0;
            for (int fC = 0; fC < columnCount2; fC++) {
                if (attendanceCodes2[fS][fC].equals("UA")) {
                    uaCount++;
                }

                if (attendanceCodes2[fS][fC].equals("TU")) {
                    tuCount++;
                }
            }

            // studentIds3 holds the TU count and attendanceCounts holds the UA count for each row.
            studentIds3[fS] = tuCount;
            attendanceCounts[fS] = uaCount;

            countLabels[fS].setText(attendanceSymbols[1] + " " + attendanceCounts[fS] + "  " + attendanceSymbols[2] + " " + studentIds3[fS] + "  ");


        }


    }


    public void exportAttendancePdf(String emailAddress) {
        // Any earlier report at this path is deleted before a new one is built.
        File pdfFile = new File(getExternalFilesDir(null) + "/PDF/" + emailAddress + "_Attendance_Report_All_Classes.pdf");

        if (pdfFile.exists()) {
            pdfFile.delete();
        }

        String content = "";
        for (int a = 0; a < classCount; a++) {

            // Classes whose day index is -1 are left out. Every class after the first begins with
            // a page break.
            if (dayIndexes[a] != -1) {
                if (!content.equals("")) {
                    content += "<P style=\"page-break-before: always\">";

                }
                content += buildReportHtml(a, dayIndexes[a]);
            }
        }


        // Load the report HTML into an off-screen WebView
        LinearLayout pdfLayout = new LinearLayout(this);
        // The WebView is never attached to a window, so it is given a fixed size and laid out by
        // hand before loading.
        pdfLayout.setLayoutParams(new LinearLayout.LayoutParams(1000, 500));
        WebView view = new WebView(this);

        pdfLayout.addView(view);


        view.layout(0, 0, 1000, 500);

        view.getSettings().setLoadWithOverviewMode(true);
        view.getSettings().setUseWideViewPort(true);
        view.setInitialScale(100);

        view.loadDataWithBaseURL(null, content, "text/HTML", "UTF-8", null);


        view.setWebViewClient(new PdfExportClient(this, view, emailAddress, pdfFile));


    }

    public void saveAttendance(int position) {
        // This uses the same padded layout the readers rely on. The leading " ," puts day 0 at
        // index 1. The trailing blank keeps split from dropping a final empty code, since Java's
        // split discards trailing empty strings.
        String addedRow = " ,";


        for (int e = 0; e < columnCount2; e++) {
            addedRow = addedRow + attendanceCodes2[position][e] + ",";
        }
        addedRow = addedRow + " ";


        prefsEditor.putString("attendance" + classId + firstNames[position] + lastNames[position] + studentIds[position], addedRow);
        // Unlike saveComments, this commits at once.
        prefsEditor.commit();
    }


    /**
     * This builds one class's attendance table for a single day as HTML, reading straight from
     * prefs rather than from the in-memory arrays. It also overwrites studentCount2 with this
     * class's count.
     */
    public String buildReportHtml(int classIndex, int dayIndex) {
        StringBuilder pdfHtml = new StringBuilder();


        // This builds a per-term key: year 5, term 2 and class 3 give 50203. Keys stay distinct
        // only while classIndex and currentTerm are below 100.
        int klass = currentYear * 10000 + currentTerm * 100 + classIndex;
        String str = new String(prefs.getString("classStudentNames" + klass, " , "));

        //get comma separated student names, four fields per student
        String[] studentNames = str.split(",");
        // Stored lists start with " ," and end with ", ", so split yields a blank first and last
        // element around the data. Each student has four fields: " ,Ann,Lee,7,x, " splits into 6
        // parts, and (6 - 2) / 4 gives 1 student. The default " , " splits into 2 parts and gives
        // 0 students.
        int studentSize = (studentNames.length - 2) / 4;
        studentCount2 = studentSize;

        String[] firstNames = new String[studentCount2];
        String[] lastNames = new String[studentCount2];
        String[] studentIds = new String[studentCount2];
        String[] attendanceCodes2 = new String[studentCount2];
        String[] attendanceCom = new String[studentCount2];

        String modeString = prefs.getString("date" + klass, " , ");
        long dailyTime = 0;
        String splitDate[] = modeString.split(",");
        // Index 0 is the leading blank, so day N sits at N + 1. A value containing "." is taken as
        // seconds and scaled to milliseconds, so "1.5" becomes 1500. Any other value must parse as
        // a whole millisecond count. dayIndex must point at a stored date, because the blank
        // padding entry does not parse as a number.
        boolean decimal = splitDate[dayIndex + 1].contains(".");
        if (decimal)
            dailyTime = (long) (Double.parseDouble(splitDate[dayIndex + 1]) * 1000);
        else
            dailyTime = (long) Long.parseLong(splitDate[dayIndex + 1]);

        for (int a = 0; a < studentCount2; a++) {

            firstNames[a] = studentNames[(a * 4) + 1];
            lastNames[a] = studentNames[(a * 4) + 2];
            studentIds[a] = studentNames[(a * 4) + 3];

            String scores = prefs.getString("attendance" + klass + firstNames[a] + lastNames[a] + studentIds[a], " , ");
            String splitScores[] = scores.split(",");
            attendanceCodes2[a] = splitScores[dayIndex + 1];

            String notes = prefs.getString("attendanceCom" + klass + firstNames[a] + lastNames[a] + studentIds[a], " , ");
            String splitNotes[] = notes.split(",");
            attendanceCom[a] = splitNotes[dayIndex + 1];


        }


        // The sections column appears only if at least one student has a non-empty id. The comment
        // column follows the same rule for comments.
        boolean custom = false;
        for (int i = 0; i < studentCount2; i++) {
            if (!studentIds[i].equals(""))
                custom = true;
        }

        boolean comments = false;
        for (int i = 0; i < studentCount2; i++) {
            if (!attendanceCom[i].equals(""))
                comments = true;
        }

        int[] attCount = new int[12];
        for (int i = 0; i < 12; i++)
            attCount[i] = 0;

        // attCount[j] counts students whose code equals attendanceCodes[j]. Only codes with a
        // nonzero count get a column in the summary table.
        for (int i = 0; i < studentCount2; i++) {
            for (int j = 0; j < 12; j++) {
                if (attendanceCodes2[i].equals(attendanceCodes[j]))
                    attCount[j]++;
            }
        }
        SeatingChartRenderer seat = new SeatingChartRenderer();
        String dateTitle = seat.getMonthName(this, dailyTime) + " " + seat.getDayOfMonth(this, dailyTime);


        pdfHtml.append("<html><head>" + reportStyleSheet() + "</head>");

        // The watermark is added unless isOffline or autoSave is set.
        if (!isOffline && !autoSave)
            pdfHtml.append("<div class = \"watermark\">" + getString(R.string.demo_mode) + "</div>");


        File pdfLogoFile = new File(getExternalFilesDir(null) + "/Logo.png");
        String pdfHeader = prefs.getString("pdfHeaderText", "");
        if (pdfLogoFile.exists()) {

            Drawable drawable = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Logo.png");
            Bitmap original = ((BitmapDrawable) drawable).getBitmap();
            int width = original.getWidth();
            int height = original.getHeight();
            int height2 = 50;
            // The logo is scaled to 50 px high with its width kept in proportion, using integer
            // division: a 300×150 image gives width2 = 100. The bitmap is encoded at four times
            // that size (400×200) but shown at 100×50, so it stays sharp in the PDF.
            int width2 = (width * height2) / height;
            Bitmap scaled = Bitmap.createScaledBitmap(original, width2 * 4, height2 * 4, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] pickerData = baos.toByteArray();
            String base64 = BaseEncoding.base64().encode(pickerData);

            pdfHtml.append("<TABLE BORDER=\"0\">");
            pdfHtml.append("<TR><TD>");
            pdfHtml.append("<img src=\"data:image/png;base64," + base64 + "\" width=\"" + width2 + "\" height=\"" + height2 + "\"></TD>");

            pdfHtml.append("<TD><I>");
            pdfHtml.append("<FONT SIZE=3>");

            // Header lines are stored separated by "#!", and "*!" stands for a comma, because a
            // literal comma would split the comma-separated storage.
            String[] headerArray = pdfHeader.split("#!");
            for (int i = 0; i < headerArray.length; i++) {
                pdfHtml.append(headerArray[i].replace("*!", ",") + "<BR>");
            }

            pdfHtml.append("</I></TD></TR>");
            pdfHtml.append("</TABLE>");
            pdfHtml.append("____________________________________________________________________________________________________________________________________________<BR><BR>");
        } else if (!pdfHeader.equals("")) {
            String[] headerArray = pdfHeader.split("#!");
            for (int i = 0; i < headerArray.length; i++) {
                pdfHtml.append(headerArray[i].replace("*!", ",") + "<BR>");
            }
            pdfHtml.append("____________________________________________________________________________________________________________________________________________<BR><BR>");

        }

        pdfHtml.append("<body style='margin:20;'>" + classNames2[classIndex].replace("*!", ",") + " " + getString(R.string.attendance2) + ": " + dateTitle + "<BR><BR>");
        pdfHtml.append("<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\">");
        // The empty first and last cells carry the rounded-corner classes from reportStyleSheet,
        // with the variable set of code columns between them.
        pdfHtml.append("<TR><th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"></th>");
        for (int eee = 0; eee < 12; eee++) {
            if (attCount[eee] > 0)
                pdfHtml.append("<td style=\"width:50px\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + attendanceTexts[eee] + "</TD>");
        }
        pdfHtml.append("<th class=\"roundRight\" BGCOLOR=\"#0F73C6\"></th>");

        pdfHtml.append("</TR>");

        pdfHtml.append("<TR><td BGCOLOR=\"#EBEBEB\"></td>");

        for (int eeee = 0; eeee < 12; eeee++) {
            if (attCount[eeee] > 0)
                pdfHtml.append("<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=3>" + attCount[eeee] + "</TD>");
        }


        pdfHtml.append("<td BGCOLOR=\"#EBEBEB\"><td></TR>");


        pdfHtml.append("</TABLE><BR>");

        pdfHtml.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
        pdfHtml.append("<TR><th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.first) + "&nbsp</B></Th>");
        pdfHtml.append("<Th BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.last_name) + "&nbsp</B></Th>");

        if (custom)
            pdfHtml.append("<Th BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.sections) + "&nbsp</B></Th>");


        if (comments) {
            pdfHtml.append("<Th BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.attendance) + "&nbsp</B></Th>");
            pdfHtml.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.comment) + "&nbsp</B></Th>");
        } else {

            pdfHtml.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.attendance) + "&nbsp</B></Th>");

        }


        pdfHtml.append("</TR>");
        for (int b = 0; b < studentCount2; b++) {
            pdfHtml.append("<TR " + ((b % 2 == 0) ? "BGCOLOR=\"#EBEBEB\"" : "BGCOLOR=\"#F5F5F5\"") + "><TD><FONT SIZE=3>&nbsp" + firstNames[b] + "&nbsp</TD>");
            pdfHtml.append("<TD><FONT SIZE=3>&nbsp" + lastNames[b] + "&nbsp</TD>");
            if (custom)
                pdfHtml.append("<TD><FONT SIZE=3>&nbsp" + studentIds[b] + "&nbsp</TD>");

            // A code that matches none of the 12 entries adds no attendance cell to that row.
            for (int u = 0; u < 12; u++) {

                if (attendanceCodes2[b].equals(attendanceCodes[u]))
                    pdfHtml.append("<TD><FONT SIZE=3>&nbsp" + attendanceTexts[u] + "&nbsp</TD>");
            }
            if (comments)
                pdfHtml.append("<TD><FONT SIZE=3>&nbsp" + attendanceCom[b].replace("*!", ",") + "&nbsp</TD>");

            pdfHtml.append("</TR>");
        }


        pdfHtml.append("</TABLE>");

        return pdfHtml.toString();
    }


    public void saveYearRow(int position) {


        // Like the other stored lists, this starts with " ," and ends with ", " so the last field
        // survives split. First name, last name and id come first. The key uses currentYear, not
        // classId. The value is only staged until the editor is committed.
        String addedRow2 = " ," + firstNames[position] + ",";
        addedRow2 = addedRow2 + lastNames[position] + ",";
        addedRow2 = addedRow2 + studentIds[position] + ",";

        addedRow2 = addedRow2 + descriptions[position] + ",";
        addedRow2 = addedRow2 + languageCodes[position] + ",";
        addedRow2 = addedRow2 + genders[position] + ",";

        addedRow2 = addedRow2 + categoryNames[position] + ",";
        addedRow2 = addedRow2 + studentIds2[position] + ",";

        addedRow2 = addedRow2 + parentEmails[position] + ",";
        addedRow2 = addedRow2 + classTitles[position] + ",";

        addedRow2 = addedRow2 + availability[position] + ",";
        addedRow2 = addedRow2 + iepFlags[position] + ",";
        addedRow2 = addedRow2 + assignmentDates2[position] + ",";

        addedRow2 = addedRow2 + commentNames[position] + ",";
        addedRow2 = addedRow2 + assignmentTypes[position] + ",";
        addedRow2 = addedRow2 + phoneNumbers[position] + ",";

        addedRow2 = addedRow2 + addresses[position] + ",";
        addedRow2 = addedRow2 + endDates[position] + ",";
        addedRow2 = addedRow2 + extraNames[position] + ",";
        addedRow2 = addedRow2 + assignmentLabels[position] + ",";

        addedRow2 = addedRow2 + cellNotes[position] + ",";
        addedRow2 = addedRow2 + notes[position] + ",";
        addedRow2 = addedRow2 + accommodations[position] + ",";

        addedRow2 = addedRow2 + birthdays[position] + ",";
        addedRow2 = addedRow2 + assignmentNames[position] + ",";
        addedRow2 = addedRow2 + attachments[position] + ",";
        addedRow2 = addedRow2 + custom1Values[position] + ",";

        addedRow2 = addedRow2 + advisorSubjects[position] + ",";
        addedRow2 = addedRow2 + classNames[position] + ", ";

        prefsEditor.putString("year" + currentYear + firstNames[position] + lastNames[position] + studentIds[position], addedRow2);


    }


    public void styleCell(int rw, int wk) {
        // Outside compact mode, only the first view of the row is styled. sortOrder maps the shown
        // column to the stored assignment index.
        int wk2 = 0;
        if (compactMode2)
            wk2 = wk;

            GradeCalculator calculator = new GradeCalculator();
            String score = assignmentScores[rw][sortOrder[wk]];
            int scoreColor = calculator.getScoreColor(TeacherAidePro.this, score, maxPoints[sortOrder[wk]], classId);

            scoreViews[rw][wk2].setBackgroundResource(R.drawable.basic_border);
            if (useColor) {
                scoreViews[rw][wk2].setTextColor(Color.WHITE);
                scoreViews[rw][wk2].getBackground().setColorFilter(scoreColor, PorterDuff.Mode.MULTIPLY);
            } else {
                scoreViews[rw][wk2].setTextColor(ContextCompat.getColor(this, R.color.black));
                scoreViews[rw][wk2].getBackground().setColorFilter(ContextCompat.getColor(this, R.color.whitish), PorterDuff.Mode.MULTIPLY);
            }


    }


    /**
     * This appends one assignment to each per-class list keyed by classId.
     */
    public void saveAssignmentDetails(String title, String description, int m, long due, String type, String id) {
        String gradeItem1 = prefs.getString("title" + classId, " , ").trim();
        String gradeItem2 = prefs.getString("Adescription" + classId, " , ").trim();
        String gradeItem3 = prefs.getString("Adate" + classId, " , ").trim();
        String gradeItem4 = prefs.getString("mxp" + classId, " , ").trim();
        String gradeItem5 = prefs.getString("Acat" + classId, " , ").trim();
        String gradeItem6 = prefs.getString("AclassroomId" + classId, " , ").trim();


        // Trimming drops the old trailing blank before appending, so each list keeps exactly one
        // leading " ," and one trailing ", ". " ,A, " becomes " ,A,B, ", and the default " , "
        // becomes " ,B, ". The category list gets an empty entry so it grows in step with the
        // others.
        gradeItem1 = " " + gradeItem1 + title + ", ";
        gradeItem2 = " " + gradeItem2 + description + ", ";
        gradeItem3 = " " + gradeItem3 + due + ", ";
        gradeItem4 = " " + gradeItem4 + m + ", ";
        gradeItem5 = " " + gradeItem5 + ", ";
        gradeItem6 = " " + gradeItem6 + id + ", ";

        prefsEditor.putString("title" + classId, gradeItem1);
        prefsEditor.putString("Adescription" + classId, gradeItem2);
        prefsEditor.putString("Adate" + classId, gradeItem3);
        prefsEditor.putString("mxp" + classId, gradeItem4);
        prefsEditor.putString("Acat" + classId, gradeItem5);
        prefsEditor.putString("AclassroomId" + classId, gradeItem6);


        assignmentIndex = -1;


        if (type.equals("PUBLISHED")) {

            for (int tr = 0; tr < studentCount; tr++) {
                String mod = firstNames[tr] + lastNames[tr] + studentIds[tr];
                String guardianC2 = " " + prefs.getString("assignmentCom" + classId + mod, " , ").trim() + ", ";

                prefsEditor.putString("assignmentCom" + mod, guardianC2);
            }

            new FetchGradesTask().execute(new String[]{"hi", null, null});

        } else {
            //assignment draft
            for (int tr = 0; tr < studentCount; tr++) {
                String mod = firstNames[tr] + lastNames[tr] + studentIds[tr];
                String guardianC = " " + prefs.getString("as" + classId + mod, " , ").trim() + ", ";
                String guardianC2 = " " + prefs.getString("assignmentCom" + classId + mod, " , ").trim() + ", ";
                prefsEditor.putString("as" + mod, guardianC);
                prefsEditor.putString("assignmentCom" + mod, guardianC2);
            }
            // This must commit before reloading, because edits still held in the editor are not
            // visible to reads from prefs.
            prefsEditor.commit();

            loadPreferences();
            refreshLayout(true);
        }


    }


    /**
     * This defines the rounded header classes used by buildReportHtml and a faint, large,
     * absolutely positioned watermark.
     */
    public String reportStyleSheet() {
        StringBuilder pdfHtml = new StringBuilder();
        pdfHtml.append("<style>\n" +
                "th.straight {color: #FFFFFF;}\n" +
                "th.roundRight {border-radius: 0 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                "color: #FFFFFF}\n" +
                "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
                "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
                ".watermark {\n" +
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n"
                + "    font-size: 130;\n" +
                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}" +
                "</style>\n" +

                "\n");

        return pdfHtml.toString();
    }


    public void saveUiStatus() {
        // commit writes synchronously, so the stored mode is on disk when this returns.
        if (attendanceMode)
            prefsEditor.putBoolean("UIStatus", true);
        else
            prefsEditor.putBoolean("UIStatus", false);

        prefsEditor.commit();


    }

    public void updateCell(int rw, int wk) {
        int wk2 = 0;
        if (compactMode2)
            wk2 = wk;


        if (useColor) {
            scoreViews[rw][wk2].setTextColor(Color.WHITE);
        } else scoreViews[rw][wk2].setTextColor(ContextCompat.getColor(this, 2131099762));


        // Attendance data is indexed by wk, while the view uses wk2, which stays 0 unless
        // compactMode2 is set.
        if (attendanceCodes2[rw][wk].equals("")) {
            scoreViews[rw][wk2].setText("");
            scoreViews[rw][wk2].setBackgroundResource(R.drawable.basic_border);
            if (useColor) {
                // Masking with 0xFFFFFF drops alpha, so "%06X" gives a six-digit hex string:
                // Color.rgb(180, 180, 180) becomes "#B4B4B4". MULTIPLY tints the border drawable
                // with it, so an empty code shows gray in color mode.
                String black = String.format("#%06X", (0xFFFFFF & Color.rgb(180, 180, 180)));

                scoreViews[rw][wk2].getBackground().setColorFilter(Color.parseColor(black), PorterDuff.Mode.MULTIPLY);
            } else {


                String FFF = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(this, R.color.whitish)));

                scoreViews[rw][wk2].getBackground().setColorFilter(Color.parseColor(FFF), PorterDuff.Mode.MULTIPLY);
            }
        } else {
            for (int tt = 0; tt < 12; tt++) {

                if (attendanceCodes2[rw][wk].equals(attendanceCodes[tt])) {
                    scoreViews[rw][wk2].setText(attendanceSymbols[tt]);
                    scoreViews[rw][wk2].setBackgroundResource(R.drawable.basic_border);
                    if (useColor) {
                        String color = String.format("#%06X", (0xFFFFFF & attendanceColors[tt]));

                        scoreViews[rw][wk2].getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
                    } else {
                        String FFF = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(this, R.color.whitish)));

                        scoreViews[rw][wk2].getBackground().setColorFilter(Color.parseColor(FFF), PorterDuff.Mode.MULTIPLY);
                    }


                }
            }
        }


    }

    public void importFromClassroom() {
        // Saves settings and the gradebook before any network task starts, so the asynchronous
        // import works from stored data.
        saveSettings();
        saveGradebook();
        if (isNetworkAvailable()) {
            pendingAction = "importAssignment";
            // The import targets the next free slot at the end of the assignment arrays. The
            // arrays must therefore have room at index assignmentCount2.
            gradeColumnIndex = assignmentCount2;
            classroomIds[assignmentCount2] = "";
            // Without a course linked for this period, the course list is loaded first.
            if (assignmentsByClass[currentPeriod].equals("")) {
                requestCount = 0;
                new LoadCoursesTask().execute(new String[]{"hi", null, null});
            } else {
                courseId = assignmentsByClass[currentPeriod];
                new LoadAssignmentsTask().execute(new String[]{"hi", null, null});
            }
        } else {
            toast("No network connection available.");
        }
    }

    public void showClassroomMenu(final int position, View view) {
        PopupMenu menu = new PopupMenu(this, view);
        String[] options;
        // Which list of options is shown depends on whether the assignment is linked to a
        // Classroom course work ID. Menu item IDs are indexes into that list.
        if (classroomIds[sortOrder[position]].equals("")) {
            options = new String[]{getString(2131886097), getString(2131886514), getString(2131886636),
                    getString(2131887397)};
        } else {
            options = new String[]{getString(2131886514), getString(2131886636), getString(2131887326),
                    getString(2131887397)};
        }
        for (int i = 0; i < options.length; i++) {
            menu.getMenu().add(0, i, 0, options[i]);
        }
        // Highlight the unlink entry when the assignment is linked to Classroom
        if (!classroomIds[sortOrder[position]].equals("")) {
            MenuItem item = menu.getMenu().getItem(2);
            SpannableString title = new SpannableString(options[2]);
            title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, 2131099682)), 0, title.length(), 0);
            item.setTitle(title);
        }
        final String[] items = options;
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The item ID picks the option text, and the handlers below compare text against
                // the string resources. A string's text therefore decides which action runs.
                String selected = items[menuItem.getItemId()];
                if (selected.equals(getString(2131886097))) {
                    if (isClassroomSignedIn(TeacherAidePro.this)) {
                        if (!assignmentsByClass[currentPeriod].equals("")) {
                            // gradeColumnIndex holds the display position. Classroom IDs
                            // are looked up through sortOrder.
                            gradeColumnIndex = position;
                            courseId = assignmentsByClass[currentPeriod];
                            new PublishAssignmentTask().execute(new String[]{"hi", null, null});
                        } else {
                            pendingAction = "addAssignmentToClassroom";
                            gradeColumnIndex = position;
                            new LoadCoursesTask().execute(new String[]{"hi", null, null});
                        }
                    } else {
                        showAlert(getString(2131886123), getString(2131887614));
                    }
                }
                if (selected.equals(getString(2131886514))) {
                    gradeColumnIndex = position;
                    if (isClassroomSignedIn(TeacherAidePro.this)) {
                        pendingAction = "syncAssignmentToClassroom";
                        requestCount = 0;
                        // If both course and course work are linked, the sync goes straight
                        // through. If only the course is linked, the course work is loaded first.
                        // Otherwise the courses are loaded first. requestCount is reset before any
                        // of these starts.
                        if (!assignmentsByClass[currentPeriod].equals("") && !classroomIds[sortOrder[position]].equals("")) {
                            courseId = assignmentsByClass[currentPeriod];
                            assignmentId = classroomIds[sortOrder[position]];
                            new SyncGradesTask().execute(new String[]{"hi", null, null});
                        } else if (!assignmentsByClass[currentPeriod].equals("")) {
                            courseId = assignmentsByClass[currentPeriod];
                            new LoadAssignmentsTask().execute(new String[]{"hi", null, null});
                        } else {
                            new LoadCoursesTask().execute(new String[]{"hi", null, null});
                        }
                    } else {
                        showAlert(getString(2131886123), getString(2131887614));
                    }
                }
                if (selected.equals(getString(2131886636))) {
                    gradeColumnIndex = position;
                    if (isClassroomSignedIn(TeacherAidePro.this)) {
                        pendingAction = "syncAssignmentFromClassroom";
                        requestCount = 0;
                        if (!assignmentsByClass[currentPeriod].equals("") && !classroomIds[sortOrder[position]].equals("")) {
                            courseId = assignmentsByClass[currentPeriod];
                            assignmentId = classroomIds[sortOrder[position]];
                            new FetchGradesTask().execute(new String[]{"hi", null, null});
                        } else if (!assignmentsByClass[currentPeriod].equals("")) {
                            courseId = assignmentsByClass[currentPeriod];
                            new LoadAssignmentsTask().execute(new String[]{"hi", null, null});
                        } else {
                            new LoadCoursesTask().execute(new String[]{"hi", null, null});
                        }
                    } else {
                        showAlert(getString(2131886123), getString(2131887614));
                    }
                }
                if (selected.equals(getString(2131887326))) {
                    // Unlinking only clears the stored ID and saves. Nothing is sent to Classroom.
                    classroomIds[sortOrder[position]] = "";
                    saveClassroomIds();
                    showAlert(getString(2131886123), getString(2131887324));
                }
                if (selected.equals(getString(2131887397))) {
                    startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("http://www.youtube.com/watch?v=0xL8si8ACLY")));
                }
                return true;
            }
        });
        menu.show();
    }

    public void scrollToCurrentColumn() {
        // The delay of 250 ms lets the grid finish layout before scrolling. The target is count ×
        // cellWidth, for example 12 × 80 px = 960 px.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (useScrollView) {
                    if (attendanceMode) {
                        if (scrollToStart) {
                            getGridScroll(TeacherAidePro.this).smoothScrollTo(0, getGridScroll(TeacherAidePro.this).getScrollY());
                        } else {
                            HorizontalScrollView view = getGridScroll(TeacherAidePro.this);
                            view.smoothScrollTo(columnCount2 * cellWidth, 0);
                        }
                    } else if (scrollToStart) {
                        getGridScroll(TeacherAidePro.this).smoothScrollTo(0, getGridScroll(TeacherAidePro.this).getScrollY());
                    } else {
                        HorizontalScrollView view = getGridScroll(TeacherAidePro.this);
                        view.smoothScrollTo(assignmentCount2 * cellWidth, 0);
                    }
                }
            }
        }, 250L);
    }

    public void updateLockIcons() {
        // Without a purchase or subscription, only the class at year 0, term 0, period 0 is
        // unlocked. Every other class shows lock icons on the two tab buttons and on navigation
        // items 1 and 2.
        if (!autoSave && !isOffline && (currentYear != 0 || currentTerm != 0 || currentPeriod != 0)) {
            bottomNav.getMenu().getItem(1).setIcon(2131231060);
            bottomNav.getMenu().getItem(2).setIcon(2131231060);
            filterButton.setIcon(AppCompatResources.getDrawable(this, 2131231060));
            actionButton.setIcon(AppCompatResources.getDrawable(this, 2131231060));
        } else {
            bottomNav.getMenu().getItem(1).setIcon(2131231080);
            bottomNav.getMenu().getItem(2).setIcon(2131231050);
            filterButton.setIcon(null);
            actionButton.setIcon(null);
        }
    }

    public void confirmAction(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(2131886323));
        builder.setPositiveButton(getString(2131886388), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The action runs only on the positive button. The negative button just closes the
                // dialog.
                removeAssignment(index);
            }
        });
        builder.setNegativeButton(getString(2131886269), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        builder.show();
    }

    public void showFabMenu() {
        // The panels take taps, and a tap on the backdrop or Back closes them, until
        // disableNavigation.
        fabMenuOpen = true;
        bottomActionsBar.setClickable(true);
        bottomActionsBar.setBackgroundColor(ContextCompat.getColor(this, 2131099664));
        columnPanel.setClickable(true);
        pagerLayout.setClickable(true);
        headerLayout.setVisibility(View.VISIBLE);
        Drawable drawable = getDrawable(2131231019);
        fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, 2131099739)));
        drawable.setColorFilter(ContextCompat.getColor(this, 2131099757), PorterDuff.Mode.MULTIPLY);
        fab.hide();
        fab.show();
        fab.setImageDrawable(drawable);
        headerLayout.startAnimation(animSlideIn);
        fabLabel.setVisibility(View.GONE);
        // The Classroom menu is shown only in assignment mode and only when a Classroom service
        // exists.
        if (!attendanceMode && classroomService != null) {
            classroomLayout.setVisibility(View.VISIBLE);
            classroomLayout.startAnimation(animFadeIn);
        }
    }

    public void showScrollAlert() {
        // The cell limit is halved on Amazon devices. For example, 30 students × 40 columns = 1200
        // cells triggers the alert there but not elsewhere.
        int cellLimit = Build.MANUFACTURER.equals("Amazon") ? 1000 : 2000;
        int rows;
        int columns;
        if (attendanceMode) {
            rows = studentCount;
            columns = columnCount2;
        } else {
            rows = studentCount;
            columns = assignmentCount2;
        }
        long lastShown = prefs.getLong("scrollAlertLong", 0L);
        // There are 86 400 000 ms in a day. On first run the stored time is 0, so the day count is
        // very large and the alert can show at once.
        int daysSinceShown = (int) ((System.currentTimeMillis() - lastShown) / 86400000L);
        // Large grids scroll slowly; suggest display options at most every 10 days
        if (useScrollView && rows * columns > cellLimit && daysSinceShown > 10) {
            // The time is stored and committed before the dialog is shown, so the interval
            // restarts however the dialog is closed.
            prefsEditor.putLong("scrollAlertLong", System.currentTimeMillis());
            prefsEditor.commit();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(2131886123)).setMessage(getString(2131887059)).setCancelable(false)
                    .setPositiveButton(getString(2131886434), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            }).setNeutralButton(getString(2131887058), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(TeacherAidePro.this, SettingsDisplayOptions.class);
                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("market", market);
                    intent.putExtra("currentYear", currentYear);
                    startActivity(intent);
                }
            });
            builder.create().show();
        }
    }

    public void updateArrows() {
        if (attendanceMode) {
            int count = columnCount2;
            // With zero or one column there is nothing to step to, so both arrows are hidden. At
            // either end only the arrow pointing inward stays visible.
            if (count <= 1) {
                nextIcon.setVisibility(View.GONE);
                nextArrow.setVisibility(View.GONE);
            } else {
                int index = dateIndex;
                if (index == 0) {
                    nextIcon.setVisibility(View.GONE);
                    nextArrow.setVisibility(View.VISIBLE);
                } else if (index == count - 1) {
                    nextIcon.setVisibility(View.VISIBLE);
                    nextArrow.setVisibility(View.GONE);
                } else {
                    nextIcon.setVisibility(View.VISIBLE);
                    nextArrow.setVisibility(View.VISIBLE);
                }
            }
        } else {
            int count = assignmentCount2;
            if (count <= 1) {
                nextIcon.setVisibility(View.GONE);
                nextArrow.setVisibility(View.GONE);
            } else {
                int index = assignmentIndex;
                if (index == 0) {
                    nextIcon.setVisibility(View.GONE);
                    nextArrow.setVisibility(View.VISIBLE);
                } else if (index == count - 1) {
                    nextIcon.setVisibility(View.VISIBLE);
                    nextArrow.setVisibility(View.GONE);
                } else {
                    nextIcon.setVisibility(View.VISIBLE);
                    nextArrow.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void editAttendanceNote(final int day) {
        DateFormat format = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
        // Precondition: day must be a valid index into dateMillis and assignmentNotes.
        Date date = new Date(dateMillis[day]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(format.format(date));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = spacingPx;
        layout.setPadding(padding * 2, padding, padding * 2, padding);
        final EditText noteInput = new EditText(this);
        noteInput.setHint(getString(2131886104));
        noteInput.setInputType(16385);
        // Commas and line breaks are stored escaped
        noteInput.setText(assignmentNotes[day].replace("*!", ",").replace("#!", "\n"));
        noteInput.setSelection(noteInput.length(), noteInput.length());
        noteInput.setMaxLines(4);
        noteInput.setSingleLine(false);
        layout.addView(noteInput);
        ((InputMethodManager) getSystemService("input_method")).toggleSoftInput(2, 1);
        builder.setView(layout);
        builder.setPositiveButton(getString(2131887042), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String note = noteInput.getText().toString();
                // Escapes the note for storage in comma-separated lists. For example, "a,b\nc" is
                // stored as "a*!b#!c". A carriage return also becomes "#!", so "\r\n" comes back
                // as two line breaks.
                assignmentNotes[day] = note.replace(",", "*!").replace("\n", "#!").replace("\r", "#!");
                ((InputMethodManager) getSystemService("input_method"))
                        .hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
                saveNotes();
            }
        });
        builder.setNegativeButton(getString(2131886269), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((InputMethodManager) getSystemService("input_method"))
                        .hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
            }
        });
        builder.show();
        // Focus is requested after show() so the field that receives the keyboard is the one in
        // the dialog.
        noteInput.requestFocus();
    }

    public void updateRowBackgrounds() {
        for (int i = 0; i < studentCount; i++) {
            // Row highlighting depends only on the latest attendance column. With no attendance
            // columns, every row gets the default background.
            if (columnCount2 > 0) {
                // Inactive students, students marked as called, and students coded UA or AE in the
                // latest column get the alternate background.
                if (!statuses[i].equals("inactive") && !availability[i].equals("called")
                        && !attendanceCodes2[i][columnCount2 - 1].equals("UA")
                        && !attendanceCodes2[i][columnCount2 - 1].equals("AE")) {
                    leftCells[i].setBackgroundResource(2131230847);
                    gradeCardLayouts[i].setBackgroundResource(2131230847);
                } else {
                    leftCells[i].setBackgroundResource(2131230845);
                    gradeCardLayouts[i].setBackgroundResource(2131230845);
                }
            } else {
                leftCells[i].setBackgroundResource(2131230847);
                gradeCardLayouts[i].setBackgroundResource(2131230847);
            }
        }
    }

    public void importAssignmentsFromClass(int period) {
        // Builds the storage key for the source class in the same way as classId. For example,
        // year 2, term 1, period 3 gives 20103. This assumes term and period stay below 100.
        int sourceKey = currentYear * 10000 + currentTerm * 100 + period;
        final String[] titles = prefs.getString("title" + sourceKey, " , ").split(",");
        // Every stored list has a padding entry at each end, so the real entries are 1..length-2.
        // The default " , " splits into two padding entries, giving a count of 0.
        final int count = titles.length - 2;
        String descriptionList = prefs.getString("Adescription" + sourceKey, "");
        String dateList = prefs.getString("Adate" + sourceKey, "");
        String pointsList = prefs.getString("mxp" + sourceKey, "");
        String categoryList = prefs.getString("Acat" + sourceKey, "");
        final String[] descriptions = descriptionList.split(",");
        final String[] dates = dateList.split(",");
        final String[] points = pointsList.split(",");
        final String[] categories = categoryList.split(",");
        if (count == 0) {
            showAlert(getString(2131886123), getString(2131886810));
        } else {
            String[] choices = new String[count];
            final boolean[] checked = new boolean[count];
            for (int i = 0; i < count; i++) {
                // Choice i shows stored entry i+1, skipping the leading padding entry. The confirm
                // handler reads the same offset.
                choices[i] = titles[i + 1];
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(2131887094));
            builder.setMultiChoiceItems(choices, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    checked[which] = isChecked;
                }
            });
            builder.setPositiveButton(getString(2131886620), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String newTitles = "";
                    String newDescriptions = "";
                    String newDates = "";
                    String newPoints = "";
                    String newCategories = "";
                    String emptyEntries = "";
                    boolean anySelected = false;
                    int added = 0;
                    // At most 200 assignments per class
                    for (int i = 0; i < count; i++) {
                        // Once the class holds 200 assignments, further checked items are skipped
                        // without notice.
                        if (checked[i] && assignmentCount2 + added < 200) {
                            int source = i + 1;
                            newTitles = newTitles + titles[source] + ",";
                            newDescriptions = newDescriptions + descriptions[source] + ",";
                            newDates = newDates + dates[source] + ",";
                            newPoints = newPoints + points[source] + ",";
                            newCategories = newCategories + categories[source] + ",";
                            // Each appended assignment adds one empty field. The same string
                            // extends the Classroom ID list and every student's comment and score
                            // lists.
                            emptyEntries = emptyEntries + ",";
                            added++;
                            anySelected = true;
                        }
                    }
                    if (anySelected) {
                        String titleList = " ,";
                        String descList = " ,";
                        String pointList = " ,";
                        String dateEntries = " ,";
                        String categoryEntries = " ,";
                        String classroomIdList = ",";
                        for (int i = 0; i < assignmentCount2; i++) {
                            titleList = titleList + assignmentTitles2[i] + ",";
                            descList = descList + descriptions2[i] + ",";
                            pointList = pointList + maxPoints[i] + ",";
                            dateEntries = dateEntries + assignmentDates[i] + ",";
                            categoryEntries = categoryEntries + TeacherAidePro.this.categories[i] + ",";
                            classroomIdList = classroomIdList + classroomIds[i] + ",";
                        }
                        // Rewrites each list as the padding entry, the current assignments, the
                        // selected ones and the closing padding. This keeps every list the same
                        // length and in the same order as the titles.
                        prefsEditor.putString("title" + classId, titleList + newTitles + " ");
                        prefsEditor.putString("Adescription" + classId, descList + newDescriptions + " ");
                        prefsEditor.putString("mxp" + classId, pointList + newPoints + " ");
                        prefsEditor.putString("Adate" + classId, dateEntries + newDates + " ");
                        prefsEditor.putString("Acat" + classId, categoryEntries + newCategories + " ");
                        prefsEditor.putString("AclassroomId" + classId, classroomIdList + emptyEntries + " ");
                        // Extend each student's comment and score lists with empty entries
                        for (int i = 0; i < studentCount; i++) {
                            // Per-student keys join the class key, names and ID, so a student
                            // whose name or ID changes no longer matches the stored lists.
                            String commentKey = "assignmentCom" + classId + firstNames[i] + lastNames[i]
                                    + studentIds[i];
                            // Trimming drops the outer padding spaces, the empty entries are
                            // appended, and the list is padded again. For example, " ,a,b, "
                            // becomes ",a,b," and then " ,a,b,,, " after adding two entries. That
                            // splits into " ", a, b, "", "", " ".
                            String comments = " " + prefs.getString(commentKey, " , ").trim() + emptyEntries + " ";
                            prefsEditor.putString(commentKey, comments);
                            String scoreKey = "as" + classId + firstNames[i] + lastNames[i]
                                    + studentIds[i];
                            String scores = " " + prefs.getString(scoreKey, " , ").trim() + emptyEntries + " ";
                            prefsEditor.putString(scoreKey, scores);
                        }
                        prefsEditor.commit();
                    }
                    // Runs whether or not anything was selected.
                    loadPreferences();
                    refreshLayout(true);
                }
            });
            builder.setNegativeButton(getString(2131886269), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
            builder.show();
        }
    }

    public void writeReportPdf(int score) {
        // The ID column appears only if at least one student has a non-empty ID.
        boolean showIDs = false;
        for(int x = 0; x < studentCount; x++) {
            if(!studentIds[x].equals(""))
                showIDs = true;
        }
        // The comments column appears only if some student has a comment for this assignment.
        boolean showComments = false;
        for(int x = 0; x < studentCount; x++) {
            if(!assignmentComments[x][score].equals(""))
                showComments = true;
        }
        // Build the PDF file name from the class and assignment names
        String fileName = classNames2[currentPeriod].replaceAll("[\\\\/?:\"*><|]","") + "_" +
                assignmentTitles2[sortOrder[score]].replace("*!",",").replaceAll("[\\\\/?:\"*><|]","") + ".pdf";
        final File file = new File(getExternalFilesDir(null) + "/PDF/" + fileName);
        Log.e("TAPRO33",file.getPath().toString());
        // Delete any old copy so the export writes a fresh file under the same name.
        if(file.exists())
            file.delete();

        // Column of the score views to read
        int report;
        if(compactMode2)
            report = score;
        else
            report = 0;

        StringBuilder html = new StringBuilder();

        // Show a picture of the Histogram; a class without students has none.
        Bitmap bmp = buildHistogram(sortOrder[score]);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (bmp != null)
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        byte[] byteArray = bytes.toByteArray();
        String base64Image = BaseEncoding.base64().encode(byteArray);
        // Keep the histogram's aspect ratio at a width of 350, e.g. a 700x400 bitmap gives a
        // height of 200.
        int height = bmp == null ? 0 : (bmp.getHeight() * 350) / bmp.getWidth();

        // Make text HTML
        html.append("<html><head>" + reportStyleSheet()
                + "</head>");
        // The watermark is added unless either isOffline or autoSave is set.
        if(!isOffline && !autoSave) {
            html.append("<div class = \"watermark\">" + getString(R.string.trial) + "</div>");
        }

        File logo = new File(getExternalFilesDir(null) + "/Logo.png");
        String pdfText = prefs.getString("pdfHeaderText","");
        if(logo.exists()) {
            Bitmap logoBitmap = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Logo.png").getBitmap();
            // Width that keeps the logo's aspect ratio at a height of 50, e.g. 300x150 gives 100.
            // The bitmap is stored at four times that size (400x200) but drawn at width x 50.
            int width = (logoBitmap.getWidth()*50)/logoBitmap.getHeight();
            logoBitmap = Bitmap.createScaledBitmap(logoBitmap, width*4, 200, true);
            ByteArrayOutputStream byteArray2 = new ByteArrayOutputStream();
            logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArray2);
            byte[] data = byteArray2.toByteArray();
            String base64Image2 = BaseEncoding.base64().encode(data);

            html.append("<TABLE BORDER=\"0\">");
            html.append("<TR><TD>");
            html.append("<img src=\"data:image/png;base64," + base64Image2 + "\" width=\"" + width + "\" height=\"50\"></TD>");
            html.append("<TD><I>" + "<FONT SIZE=3>");
            // Header lines are stored joined by "#!". Each one becomes its own line in the PDF.
            String[] line = pdfText.split("#!");
            for(int x = 0; x < line.length; x++) {
                html.append(line[x].replace("*!",",") + "<BR>");
            }
            html.append("</I></TD></TR>");
            html.append("</TABLE>");
            html.append("<BR><BR>");
        }
        else if(!pdfText.equals("")) {
            String[] line = pdfText.split("#!");
            for(int x = 0; x < line.length; x++) {
                html.append(line[x].replace("*!",",") + "<BR>");
            }
            html.append("<BR><BR>");
        }

        html.append("<body style='margin:20;'>" + classNames2[currentPeriod] + ": " +
                assignmentTitles2[sortOrder[score]].replace("*!",",") + "<BR><BR>");
        html.append("<TABLE BORDER = \"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\" >");
        GradeCalculator gc = new GradeCalculator();
        float[] stats = gc.getStatistics(this,sortOrder[score],classId);
        // Count number of missing assignments
        int missing = 0;
        // Both MISSING and ABSENT count toward the missing studentCount.
        for(int x = 0; x < studentCount; x++) {
            if(assignmentScores[x][sortOrder[score]].equals("MISSING") ||
                    assignmentScores[x][sortOrder[score]].equals("ABSENT"))
                missing++;
        }
        // The statistics cell is written only when stats[0], the studentCount points earned, is nonzero.
        // Otherwise the row holds only the histogram.
        if(stats[0] != 0) {
            html.append("<TR><TD>");
            if(!categories[sortOrder[score]].equals(""))
                html.append(getString(R.string.category) + "<BR>");
            html.append(getString(R.string.maximum_points_possible) + "<BR>");
            html.append(getString(R.string.total_points_earned) + "<BR>");
            // The label column and the value column below must emit the same lines in the same
            // order. In editing mode the mean and standard deviation are left out, and the low
            // line shows stats[3] as a percent.
            if (!isEditing)
                html.append(getString(R.string.mean_) + "<BR>");
            if (!isEditing)
                html.append(getString(R.string.low) + "<BR>");
            else
                html.append(getString(R.string.low) + "<BR>");
            if (!isEditing)
                html.append(getString(R.string.standard_deviation) + "<BR>");
            html.append(getString(R.string.missing_assignments) + "<BR>");
            html.append("</TD>");

            html.append("<TD>");
            if(!categories[sortOrder[score]].equals(""))
                html.append(categories[sortOrder[score]] + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            html.append(maxPoints[sortOrder[score]] + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            html.append((int) stats[0] + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            if(!isEditing) {
                String mean = formatTwoDecimals(stats[1]);
                html.append(mean + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            }
            if(!isEditing) {
                String min = formatTwoDecimals(stats[2]);
                html.append(min + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            }
            else {
                String min = formatTwoDecimals(stats[3]) + "%";
                html.append(min + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            }
            if(!isEditing) {
                String sd = formatTwoDecimals(stats[4]);
                html.append(sd + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            }
            html.append(missing + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            html.append("</TD>");
        }
        html.append("<TD>" + (bmp == null ? "" : "<img src='data:image/png;base64," + base64Image + "' " +
                "width=\"350\" height=\"" + height + "\">") + "</TD></TR></TABLE><BR><BR>");

        html.append("<TABLE BORDER = \"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\" >");

        // Table Headers
        html.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><B><FONT SIZE=3><FONT COLOR = \"FFFFFF\"><B>&nbsp" +
                getString(R.string.first_name) + "&nbsp</B></Th>");
        html.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=3>&nbsp" +
                getString(R.string.Last_name) + "&nbsp</B></Th>");
        if(showIDs)
            html.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=3>&nbsp" +
                    getString(R.string.id_number) + "&nbsp</B></Th>");
        if(showComments) {
            html.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=3>&nbsp" +
                    getString(R.string.score) + "&nbsp</B></Th>");
            html.append("<Th BGCOLOR=\"#0F73C6\" class=\"roundRight\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=3>&nbsp" +
                    getString(R.string.comments) + "&nbsp</B></Th>");
        }
        else
            html.append("<Th BGCOLOR=\"#0F73C6\" class=\"roundRight\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=3>&nbsp" +
                    getString(R.string.score) + "&nbsp</B></Th>");
        html.append("</TR>");

        // Create each row
        for (int x = 0; x < studentCount; x++) {
            String tableRow = "";
            // Alternate the row shading on even and odd rows.
            if (x % 2 == 0)
                tableRow = "BGCOLOR=\"#F5F5F5\"";
            else
                tableRow = "BGCOLOR=\"#EBEBEB\"";
            html.append("<TR " + tableRow + ">" +
                    "<TD " + tableRow + ">" + "<FONT SIZE=3>&nbsp" + firstNames[x] + "&nbsp</TD>");
            html.append("<TD>" + "<FONT SIZE=3>&nbsp" + lastNames[x] + "&nbsp</TD>");
            if(showIDs)
                html.append("<TD>" + "<FONT SIZE=3>&nbsp" + studentIds[x] + "&nbsp</TD>");

            String hexColor;
            // Mask off the alpha byte so the colour formats as #RRGGBB.
            if(useColor)
                hexColor = String.format("#%06X", (0xFFFFFF & gc.getScoreColor(this, assignmentScores[x][sortOrder[score]],maxPoints[sortOrder[score]],classId)));
            else
                hexColor = String.format("#%06X", (0xFFFFFF & Color.rgb(0,0,0)));


            // Numeric scores get a " / max" suffix. Text entries such as MISSING are printed as
            // they are.
            try {
                Double.parseDouble(scoreViews[x][report].getText().toString());
                html.append("<TD align=\"center\">" + "<FONT SIZE=3 " +
                        "FONT COLOR = \"" + hexColor + "\">&nbsp" + scoreViews[x][report].getText().toString() +
                        " / " + maxPoints[sortOrder[score]] + "&nbsp</TD>");
            } catch (NumberFormatException nfe) {
                html.append("<TD align=\"center\">" + "<FONT SIZE=3 " +
                        "FONT COLOR = \"" + hexColor + "\">&nbsp" + scoreViews[x][report].getText().toString() +
                        "&nbsp</TD>");
            }
            if(showComments)
                html.append("<TD>" + "<FONT SIZE=3>&nbsp" + assignmentComments[x][sortOrder[score]].replace("*!",",") + "&nbsp</TD>");
            html.append("</TR>");
        }
        html.append("</TABLE>");


        // Load the webview with the html
        final String text = html.toString();

        final WebView webView = new WebView(this);
        // The WebView is never attached to a window, so it is given a fixed 1000x1400 size by
        // hand. The 1400 must match the height threshold used in the listener.
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.loadDataWithBaseURL("http://www.sample-site.example",text, "text/html", "utf-8", null);
        webView.setPictureListener(new WebView.PictureListener() {
            private boolean scaleApplied = false;
            @Override
            public void onNewPicture(WebView v, Picture pi) {
                // The picture listener fires on every render, including partial ones. Nothing is
                // exported until loading has reached 100.
                if (webView.getProgress() == 100) {
                    // A zero height means layout has not finished yet. Do nothing and wait for the
                    // next picture.
                    if (webView.getContentHeight() <= 0) {
                        /* Content height may not be ready since picture listener is called when new
                         * picture is rendered. On small content this value may not be available */
                    }
                    else if (webView.getContentHeight() > 1400 && !scaleApplied) {
                        /* Zoom out once so that tall content fits the page */
                        double dpi = (double) ((140000 / webView.getContentHeight()) - 1);
                        int newDpi = (int) dpi;
                        webView.setInitialScale(newDpi);
                        webView.getSettings().setLoadWithOverviewMode(false);
                        webView.getSettings().setUseWideViewPort(false);
                        webView.invalidate();
                        // The flag keeps the rescale to a single pass. The next finished picture
                        // falls through to the export branch even if the content is still taller
                        // than 1400.
                        scaleApplied = true;
                    }
                    else {
                        // Clear the listener before exporting, so that later renders cannot start
                        // a second export of the same file.
                        webView.setPictureListener(null); // Unregister picture listener
                        PdfExporter.export(TeacherAidePro.this,webView,getExternalFilesDir(null),
                                "/PDF/" + fileName,false,new PdfExporter.ExportCallback() {
                                    @Override
                                    public void onSuccess(final String path) {
                                        // The authority, package name plus ".provider", must match
                                        // the FileProvider declared for the app, or getUriForFile
                                        // throws.
                                        Uri imageUri = FileProvider.getUriForFile(TeacherAidePro.this,
                                                getApplicationContext().getPackageName()
                                                        + ".provider", file);
                                        checkDriveInstalled();
                                        final Intent sendPdf = ShareCompat.IntentBuilder.from(TeacherAidePro.this)
                                                .setStream(imageUri).getIntent();
                                        sendPdf.setAction(Intent.ACTION_VIEW);
                                        // When hasGoogleDocs is set, the intent is pinned to the
                                        // com.google.android.apps.docs package. Otherwise any
                                        // viewer can handle it.
                                        if (hasGoogleDocs)
                                            sendPdf.setPackage("com.google.android.apps.docs");
                                        sendPdf.setData(imageUri);
                                        // The receiving app needs these grants to open the content
                                        // URI.
                                        sendPdf.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        startActivity(sendPdf);
                                    }
                                    @Override
                                    public void onFailure() {

                                    }
                                });
                    }
                }
            }
        });
    }
    public void createRowViews() {
        // Always builds exactly 200 rows, so rowLayouts2, cellViews, detailViews and countViews
        // must each hold at least 200 entries.
        for(int x = 0; x < 200; x++) {
            rowLayouts2[x] = new LinearLayout(this);
            rowLayouts2[x].setOrientation(LinearLayout.VERTICAL);
            rowLayouts2[x].setBackgroundResource(selectableBackground.resourceId);
            // The tag holds the row index, so the shared rowClickListener can tell which row was
            // tapped.
            rowLayouts2[x].setTag(x);
            rowLayouts2[x].setOnClickListener(rowClickListener);

            cellViews[x] = new TextView(this);
            Typeface robotoThin = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            cellViews[x].setTypeface(robotoThin);
            cellViews[x].setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            cellViews[x].setPadding(spacingPx, 0, spacingPx, 0);

            cellViews[x].setTextSize(baseTextSize - 2);
            cellViews[x].setSingleLine(true);
            cellViews[x].setTypeface(null, Typeface.BOLD);
            cellViews[x].setWidth(cellWidth);
            cellViews[x].setTextColor(ContextCompat.getColor(this,R.color.colorTextPrimary2));
            cellViews[x].setEllipsize(TextUtils.TruncateAt.END);
            cellViews[x].setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

            detailViews[x] = new TextView(this);
            detailViews[x].setGravity(Gravity.CENTER_HORIZONTAL);
            detailViews[x].setWidth(cellWidth);
            detailViews[x].setTextSize(baseTextSize - 3);
            detailViews[x].setSingleLine(true);
            detailViews[x].setTextColor(ContextCompat.getColor(this,R.color.colorTextSecondary2));

            countViews[x] = new TextView(this);
            countViews[x].setGravity(Gravity.CENTER_HORIZONTAL);
            countViews[x].setWidth(cellWidth);
            countViews[x].setTextSize(baseTextSize - 3);
            countViews[x].setSingleLine(true);
            countViews[x].setTextColor(ContextCompat.getColor(this,R.color.colorTextSecondary2));

            rowLayouts2[x].addView(cellViews[x]);
            rowLayouts2[x].addView(detailViews[x]);
            rowLayouts2[x].addView(countViews[x]);
        }
    }
    public void showEmailDialog(final String bccTo) {
        final boolean[] selected2 = new boolean[]{false,false,false};
        final CharSequence[] magListItems = {
                getString(R.string.student_emails),
                getString(R.string.parent_contact_dates),
        };
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.include_the_following));
        builder.setMultiChoiceItems(magListItems, null, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // which is the position of the item in magListItems.
                if(isChecked)
                    selected2[which] = true;
                else
                    selected2[which] = false;
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Addresses are joined with the separator from preferences (default ";"). A
                // separator is left after the last one.
                String separator = prefs.getString("emailSeparator",";");
                String emails = "";
                for(int x = 0; x < studentCount; x++) {
                    // Only students whose selectStatus entry is set are included. Empty values
                    // are skipped.
                    if(selectStatus[x]) {
                        // The first choice adds studentIds2. The second adds endDates and
                        // birthdays.
                        if(selected2[0] && !studentIds2[x].equals(""))
                            emails += studentIds2[x] + separator;
                        if(selected2[1]) {
                            if(!endDates[x].equals(""))
                                emails += endDates[x] + separator;
                            if(!birthdays[x].equals(""))
                                emails += birthdays[x] + separator;
                        }

                    }
                }

                Intent email = new Intent(Intent.ACTION_SEND);
                // "BCC" puts every address in the BCC field. Any other value puts them in the To
                // field.
                if(bccTo.equals("BCC"))
                    email.putExtra(Intent.EXTRA_BCC, new String[]{emails});
                else
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{emails});
                email.setType("text/html");

                startActivity(Intent.createChooser(email, getString(R.string.choose_an_email_client)));
            }
        });
        builder.show();
    }
    public void generateAttendanceReport(int daySelected) {
        // go to each classes attendance for the current quarter and look for the same day.
        for(int x = 0; x < classCount; x++) {
            // -1 marks a class that has no entry for the selected day.
            dayIndexes[x] = -1;
        }

        Calendar calendarOrigin = new GregorianCalendar();
        calendarOrigin.setTimeInMillis(dateMillis[daySelected]);

        int dayToCheckDayOfYear = calendarOrigin.get(Calendar.DAY_OF_YEAR);
        int dayToCheckMonth = calendarOrigin.get(Calendar.MONTH);
        int dayToCheckYear = calendarOrigin.get(Calendar.YEAR);

        // Find the index of the selected day in each class's date list.
        for(int x = 0; x < classCount; x++) {
            // Get the Date List
            int dates = (currentYear*10000)+(currentTerm*100)+x;
            String attCheck = prefs.getString("date" + dates, " , ");
            String[] dateList = attCheck.split(",");

            // Go through each date for the current class
            boolean done = false;
            // Entry 0 of the stored list is skipped and the last entry is never checked.
            // dayIndexes stores y, which is one less than the matched entry's position. The
            // default " , " splits into two entries, so the loop does not run and the class keeps
            // -1.
            for(int y = 0; y < dateList.length - 2; y++) {
                // Entries with a decimal point are seconds and are scaled to milliseconds, e.g.
                // "1.5" becomes 1500. Entries without one are parsed as milliseconds directly.
                if(!done && dateList[y+1].contains(".")) {
                    long lDate2 = (long) (Double.parseDouble(dateList[y+1])*1000);
                    Calendar calendarToCheck = new GregorianCalendar();
                    calendarToCheck.setTimeInMillis(lDate2);

                    int checkingDayOfYear = calendarToCheck.get(Calendar.DAY_OF_YEAR);
                    int checkingDayMonth = calendarToCheck.get(Calendar.MONTH);
                    int checkingDayYear = calendarToCheck.get(Calendar.YEAR);

                    // Match on the calendar day in the default time zone rather than on the exact
                    // instant, so different times on the same day still match.
                    if(checkingDayOfYear == dayToCheckDayOfYear &&
                            checkingDayMonth == dayToCheckMonth &&
                            checkingDayYear == dayToCheckYear) {
                        dayIndexes[x] = y;
                        done = true;
                    }
                }
                else if(!done) {
                    long lDate2 = Long.parseLong(dateList[y+1]);
                    Calendar calendarToCheck = new GregorianCalendar();
                    calendarToCheck.setTimeInMillis(lDate2);

                    int checkingDayOfYear = calendarToCheck.get(Calendar.DAY_OF_YEAR);
                    int checkingDayMonth = calendarToCheck.get(Calendar.MONTH);
                    int checkingDayYear = calendarToCheck.get(Calendar.YEAR);

                    if(checkingDayOfYear == dayToCheckDayOfYear &&
                            checkingDayMonth == dayToCheckMonth &&
                            checkingDayYear == dayToCheckYear) {
                        dayIndexes[x] = y;
                        done = true;
                    }
                }
            }
        }

        // Remove each class's old attendance PDF before the new report is made.
        for (int x = 0; x < classCount; x++) {
            String fileName = classNames2[x].replaceAll("[\\\\/?:\"*><|]", "");
            // Delete the file if it exists
            File file = new File(getExternalFilesDir(null) + "/PDF/" + fileName + "_Attendance.pdf");
            if (file.exists())
                file.delete();
        }



        // Create PDF
        SeatingChartRenderer seatChart = new SeatingChartRenderer();
        String monthName = seatChart.getMonthName(this,dateMillis[daySelected]);
        String numericalDate = seatChart.getDayOfMonth(this,dateMillis[daySelected]);
        String fileName = numericalDate + "-" + monthName + "_Attendance_Report_All_Classes.pdf";
        // Delete the file if it exists
        File file = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/" + fileName);
        if(file.exists())
            file.delete();

        exportAttendancePdf(numericalDate + "-" + monthName);
    }

    /**
     * Grows the grid of score cells to cover studentCount rows and the needed number of columns.
     * It only adds cells and never removes them, so columnCount and columnCount2 keep the largest
     * size built. Existing cells are resized first; cells created afterwards get the same size as
     * they are built.
     */
    public void rebuildGrid() {
        // Number of score columns to show
        int numRows = compactMode2 ? (attendanceMode ? columnCount2 : assignmentCount2) : 1;
        // Each cell splits this height in half, score above and comment below. At scale 2,
        // baseRowHeight is 74, so rowSpacing is 134 and each half is 67.
        int rowSpacing = baseRowHeight + (int) (30 * scale);
        // At scale 2 with baseRowHeight 74, this gives 37 + 200 = 237.
        int commentYPos = baseRowHeight / 2 + (int) (100 * scale);

        // Update existing cell dimensions to apply new size
        for (int idx2 = 0; idx2 < columnCount; idx2++) {
            for (int idx3 = 0; idx3 < gridColumnCount; idx3++) {
                scoreViews[idx2][idx3].setWidth(cellWidth);
                scoreViews[idx2][idx3].setHeight(rowSpacing / 2);
                cellGroups[idx2][idx3].setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowSpacing / 2));
                cellBottoms[idx2][idx3].setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowSpacing / 2));
            }
        }

        // Initialize studentCount student cell container
        if (studentCount > columnCount) {
            // New rows get cells only for the columns that already exist. The column loop below
            // then widens every row, old and new, so it must run after this one.
            int idx2 = columnCount;
            while (idx2 < studentCount) {
                // Set up height for table row
                gradeCardLayouts[idx2] = new LinearLayout(this);
                gradeCardLayouts[idx2].setOrientation(LinearLayout.HORIZONTAL);
                gradeCardLayouts[idx2].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                gradeCardLayouts[idx2].setBackgroundResource(2131230847);
                gradeCardLayouts[idx2].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowSpacing));

                for (int idx3 = 0; idx3 < gridColumnCount; idx3++) {
                    // Create cell layout containers
                    cellLayouts[idx2][idx3] = new LinearLayout(this);
                    cellLayouts[idx2][idx3].setOrientation(LinearLayout.VERTICAL);
                    cellLayouts[idx2][idx3].setGravity(Gravity.CENTER_VERTICAL);

                    // The tag packs row and column as row * 1000 + column, so row 3, column 12
                    // gives 3012. This only decodes while columns stay under 1000; the add paths
                    // stop at 199.
                    int pagerYPos = idx2 * 1000 + idx3;
                    // Set up upper or bottom container for each cell
                    cellGroups[idx2][idx3] = new LinearLayout(this);
                    cellGroups[idx2][idx3].setOrientation(LinearLayout.VERTICAL);
                    cellGroups[idx2][idx3].setPadding(0, spacingPx / 2, 0, 0);
                    cellGroups[idx2][idx3].setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowSpacing / 2));
                    scoreViews[idx2][idx3] = new TextView(this);
                    scoreViews[idx2][idx3].setSingleLine(true);
                    scoreViews[idx2][idx3].setWidth(cellWidth); // Adjust cell width dynamically
                    scoreViews[idx2][idx3].setHeight(rowSpacing / 2);
                    // Apply ID to cell
                    scoreViews[idx2][idx3].setTag(pagerYPos);
                    scoreViews[idx2][idx3].setTextSize(baseTextSize);
                    scoreViews[idx2][idx3].setGravity(Gravity.CENTER);
                    scoreViews[idx2][idx3].setOnClickListener(cellClickListener);
                    scoreViews[idx2][idx3].setOnLongClickListener(cellLongClickListener);
                    cellGroups[idx2][idx3].addView(scoreViews[idx2][idx3]);
                    // Set up height for table cell bottom layout
                    cellBottoms[idx2][idx3] = new LinearLayout(this);
                    cellBottoms[idx2][idx3].setOrientation(LinearLayout.VERTICAL);
                    cellBottoms[idx2][idx3].setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowSpacing / 2));
                    cellBottoms[idx2][idx3].setTag(pagerYPos);
                    cellBottoms[idx2][idx3].setClickable(true);
                    cellBottoms[idx2][idx3].setBackgroundResource(selectableBackground.resourceId);
                    cellBottoms[idx2][idx3].setOnClickListener(labelClickListener);
                    // Comment text
                    commentViews[idx2][idx3] = new TextView(this);
                    commentViews[idx2][idx3].setTextSize(baseTextSize - 3);
                    commentViews[idx2][idx3].setGravity(Gravity.CENTER);
                    commentViews[idx2][idx3].setHeight(commentYPos);
                    commentViews[idx2][idx3].setMaxLines(2);
                    cellBottoms[idx2][idx3].addView(commentViews[idx2][idx3]);
                    cellLayouts[idx2][idx3].addView(cellGroups[idx2][idx3]);
                    cellLayouts[idx2][idx3].addView(cellBottoms[idx2][idx3]);
                }
                idx2++;
            }
            // columnCount now equals studentCount.
            columnCount = idx2;
        }
        if (numRows > gridColumnCount) {
            for (int idx2 = 0; idx2 < columnCount; idx2++) {
                // Adds the new columns to every built row, including rows created just above.
                for (int idx3 = gridColumnCount; idx3 < numRows; idx3++) {
                    // Draw table cell horizontal items (same as above loop)
                    cellLayouts[idx2][idx3] = new LinearLayout(this);
                    cellLayouts[idx2][idx3].setOrientation(LinearLayout.VERTICAL);
                    cellLayouts[idx2][idx3].setGravity(Gravity.CENTER_VERTICAL);
                    cellGroups[idx2][idx3] = new LinearLayout(this);
                    cellGroups[idx2][idx3].setOrientation(LinearLayout.VERTICAL);
                    cellGroups[idx2][idx3].setPadding(0, spacingPx / 2, 0, 0);
                    cellGroups[idx2][idx3].setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowSpacing / 2));
                    scoreViews[idx2][idx3] = new TextView(this);
                    scoreViews[idx2][idx3].setSingleLine(true);
                    scoreViews[idx2][idx3].setWidth(cellWidth);
                    scoreViews[idx2][idx3].setHeight(rowSpacing / 2);
                    int pagerXPos = idx2 * 1000 + idx3;
                    scoreViews[idx2][idx3].setTag(pagerXPos);
                    scoreViews[idx2][idx3].setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
                    scoreViews[idx2][idx3].setGravity(Gravity.CENTER);
                    scoreViews[idx2][idx3].setOnClickListener(cellClickListener);
                    scoreViews[idx2][idx3].setOnLongClickListener(cellLongClickListener);
                    cellGroups[idx2][idx3].addView(scoreViews[idx2][idx3]);
                    cellBottoms[idx2][idx3] = new LinearLayout(this);
                    cellBottoms[idx2][idx3].setOrientation(LinearLayout.VERTICAL);
                    cellBottoms[idx2][idx3].setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowSpacing / 2));
                    cellBottoms[idx2][idx3].setTag(pagerXPos);
                    cellBottoms[idx2][idx3].setOnClickListener(labelClickListener);
                    cellBottoms[idx2][idx3].setClickable(true);
                    cellBottoms[idx2][idx3].setBackgroundResource(selectableBackground.resourceId);
                    commentViews[idx2][idx3] = new TextView(this);
                    commentViews[idx2][idx3].setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize - 3);
                    commentViews[idx2][idx3].setGravity(Gravity.CENTER);
                    commentViews[idx2][idx3].setHeight(commentYPos);
                    commentViews[idx2][idx3].setMaxLines(2);
                    cellBottoms[idx2][idx3].addView(commentViews[idx2][idx3]);
                    cellLayouts[idx2][idx3].addView(cellGroups[idx2][idx3]);
                    cellLayouts[idx2][idx3].addView(cellBottoms[idx2][idx3]);
                }
            }
            // Records the widest column count built so far.
            gridColumnCount = numRows;
        }
    }

    /**
     * Adds an attendance date or an assignment for the current period, depending on
     * attendanceMode.
     */
    public void onAddAssignmentClicked() {
        // Without either unlock flag, only the first year and marking period are available
        if (!isOffline && !autoSave && (currentYear != 0 || currentTerm != 0)) {
            // Show dialog box
            showSubscriptionDialog(getString(2131887258));
        } else {
            if (attendanceMode) {
                // At most 199 dates; a new one is allowed only while fewer exist.
                if (columnCount2 < 199) {
                    if (studentCount > 0) {
                        // The date is marked as changed before the picker opens, and the calendar
                        // starts at the current time.
                        dateChanged = true;
                        // Get current system date/time
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        // Launch date picker dialog
                        showDatePicker();
                    } else {
                        // Display toast message
                        toast(getString(2131886109));
                    }
                } else {
                    Toast.makeText(TeacherAidePro.this, getString(2131886730), Toast.LENGTH_LONG).show();
                }
            }
            if (!attendanceMode) {
                // The same 199 limit applies to assignments.
                if (assignmentCount2 < 199) {
                    if (studentCount > 0) {
                        // Launch edit assignment activity with intent
                        Intent intent = new Intent(TeacherAidePro.this, EditAssignment.class);
                        intent.putExtra("assignmentFirst", true);
                        intent.putExtra("currentYear", currentYear);
                        intent.putExtra("currentMP", currentTerm);
                        intent.putExtra("currentPeriod", currentPeriod);
                        // The new assignment goes at index assignmentCount2, right after the last
                        // existing one.
                        intent.putExtra("currentAssignment", assignmentCount2);
                        intent.putExtra("scale", scale);
                        intent.putExtra("totalAssignments", assignmentCount2);
                        intent.putExtra("deviceType", deviceType);
                        // The result comes back under request code 50.
                        startActivityForResult(intent, EDIT_ASSIGNMENT_REQUEST);
                    } else {
                        // Else, display toast message
                        toast(getString(2131886098));
                    }
                } else {
                    Toast.makeText(TeacherAidePro.this, getString(2131886729), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public void showCellMenu(View view, final int rowIndex, final int colIndex) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        // Populate menu with list of options
        String[] menuOptions = {getString(2131886456),
                getString(2131887388)};
        for (int idx = 0; idx < menuOptions.length; idx++) {
            // Item ids equal the array index, and the click handler relies on that: 0 opens the
            // comment dialog, 1 the score dialog.
            popupMenu.getMenu().add(Menu.NONE, idx, Menu.NONE, menuOptions[idx]);
        }
        // Set up context menu click listener
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Handler for cell menu item click
                if (item.getItemId() == 0) {
                    // Display comment dialog
                    showCommentDialog(rowIndex, colIndex);
                }
                // Display enter score dialog
                if (item.getItemId() == 1) {
                    showGradeDialog(rowIndex, colIndex);
                }
                return true;
            }
        });
        // display
        popupMenu.show();
    }

    /**
     * Recomputes widths from scale and screen width, then rebuilds the header and each row's left
     * cells. Views are removed before being re-added, so repeated calls do not stack children.
     */
    public void updateLayoutSizes() {
        // At scale 2 this is 89. Compact mode uses one scale unit less for contentLayout6 below.
        int markCount = (int) (44 * scale) + 1;
        int rowMargin = (int) (15 * scale);
        int cellHeight = (int) (78 * scale) + 1;
        int textTop = (int) (22 * scale);
        int rowSpacing = rowMargin + textTop;
        // At scale 2 this is 15*2 + 22*2 = 74. rebuildGrid derives its cell heights from
        // baseRowHeight.
        baseRowHeight = rowSpacing;
        if (compactMode2) {
            cellWidth = (int) (120 * scale);

            // All possible settings, based on screen width (Marks)
            if (screenWidth2 < 350) baseWidth = (int) (90 * scale);
            else if (screenWidth2 < 500) baseWidth = (int) (120 * scale);
            else baseWidth = (int) (160 * scale);

            scrollView.setPadding(0, 0, 0, 0);
            headerLayout2.setPadding(0, 0, 0, 0);
        } else { // Portrait mode (Overview)
            // 1. Cell width for assignment column
            if (screenWidth2 > 500) cellWidth = (int) (200 * scale);
            else if (screenWidth2 > 350) cellWidth = (int) (140 * scale);
            else cellWidth = (int) (120 * scale);

            // 2. Calculate base width for marking period dynamically
            if (screenWidth2 > 350) baseWidth = screenWidth - rowSpacing - markCount - cellWidth - (int) (10 * 4 * scale);
            else baseWidth = screenWidth - rowSpacing - cellWidth - (int) (38 * scale) - (int) (35 * scale);

            // Cap the base width for marking period dynamically
            int maxLimitPx = (int) (260 * scale);
            // The cap is compared in dp. For example, scale 2, screenWidth 1200 and screenWidth2
            // 600 give cellWidth 400 and baseWidth 1200-74-89-400-80 = 557. That is 278 dp, so it
            // is cut to 520.
            int currentWidthDp = (int) (baseWidth / scale);
            if (currentWidthDp > 260) {
                baseWidth = maxLimitPx;
            }
            // 3. Base width for horizontal scrollView to center it [b - a - c - d - e]
            int marginSet = screenWidth - rowSpacing - baseWidth - markCount - cellWidth - (int) (16 * scale * 2);
            // Continuing the example, 1200-74-520-89-400-64 = 53, so the left padding is 26. A
            // zero or negative result means no padding.
            leftMargin = marginSet / 2; // Right and Left margin
            if (leftMargin > 0) {
                scrollView.setPadding(leftMargin, 0, 0, 0);
                headerLayout2.setPadding(leftMargin, 0, 0, 0);
            } else {
                scrollView.setPadding(0, 0, 0, 0);
                headerLayout2.setPadding(0, 0, 0, 0);
            }
        }

        // row spacing for layout elements
        int columnSpacing = baseRowHeight + (int) (30 * scale);
        rowHeaderWidth = baseRowHeight;
        // Cleared first so the header sections below are added only once per call.
        headerContainer.removeAllViews();
        int labelWidth = (int) (30 * scale);
        photoView.setVisibility(View.VISIBLE);
        if (compactMode2) {
            contentLayout4.setLayoutParams(new LinearLayout.LayoutParams(baseWidth, cellHeight));
        } else {
            if (screenWidth2 > 350) contentLayout4.setLayoutParams(new LinearLayout.LayoutParams(baseWidth + (int) (10 * scale), cellHeight));
            else contentLayout4.setLayoutParams(new LinearLayout.LayoutParams(baseWidth - (int) (16 * 2 * scale), cellHeight));
        }
        if (compactMode2) {
            // Compact mode makes this one scale unit narrower, 89 - 2 = 87 at scale 2.
            contentLayout6.setLayoutParams(new LinearLayout.LayoutParams(markCount - (int) scale, cellHeight));
        } else {
            contentLayout6.setLayoutParams(new LinearLayout.LayoutParams(markCount, cellHeight));
        }
        dateRow.setLayoutParams(new LinearLayout.LayoutParams(rowHeaderWidth, cellHeight));
        bottomBarLayout.setLayoutParams(new LinearLayout.LayoutParams(labelWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        dateLayout.setLayoutParams(new LinearLayout.LayoutParams(labelWidth, LinearLayout.LayoutParams.MATCH_PARENT));

        // Update header sections to use new dimensions
        headerContainer.addView(contentLayout5);
        headerContainer.addView(contentLayout4);
        if (compactMode2) headerContainer.addView(buttonLayout);
        // A 1px coloured strip holding a line spacingPx*8 high separates the header sections.
        if (compactMode2) { // Add vertical divider line
            int lineHeight = 1;
            int lineLayoutHeight = spacingPx * 8;

            LinearLayout lineView = new LinearLayout(TeacherAidePro.this);
            lineView.setLayoutParams(new LinearLayout.LayoutParams(lineHeight, lineLayoutHeight));
            lineView.setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, 2131099738));

            LinearLayout container = new LinearLayout(TeacherAidePro.this);
            container.setBackgroundColor(ContextCompat.getColor(TeacherAidePro.this, 2131099738));
            container.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
            container.setGravity(Gravity.CENTER);
            container.setPadding(0, 0, 4, 0);
            container.addView(lineView);
            headerContainer.addView(container);
        }

        // Runs over all MAX_STUDENTS rows, not just studentCount.
        for (int idx = 0; idx < MAX_STUDENTS; idx++) {
            // Invoke layout cells
            leftCells[idx].removeAllViews();
            leftCells[idx].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, columnSpacing));
            // Student full name text
            nameViews[idx].setWidth(baseWidth + (int) (30 * scale));
            nameViews[idx].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            nameViews[idx].setHeight(textTop);
            countLabels[idx].setHeight(rowMargin);
            bottomLabels[idx].setHeight(rowMargin);
            countLabels[idx].setWidth(baseWidth);
            bottomLabels[idx].setWidth(baseWidth);
            // Adds cell UI
            leftCells[idx].addView(cellContainers[idx]);
            leftCells[idx].addView(bottomCells[idx]);
            if (isLandscape) {
                int lineWidth = 2;
                int lineHeight = spacingPx * 8;
                LinearLayout lineView = new LinearLayout(TeacherAidePro.this);
                lineView.setLayoutParams(new LinearLayout.LayoutParams(lineWidth, lineHeight));
                lineView.setBackgroundColor(Color.rgb(140, 140, 140));
                LinearLayout container = new LinearLayout(TeacherAidePro.this);
                container.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.WRAP_CONTENT));
                container.setPadding(0, 0, 4, 0);
                // The 2px container is added once per call, after the two cells.
                leftCells[idx].addView(container);
            }
        }
    }

    public void onCellTapped(int rowIndex, int colIndex) {
        // Context menu on normal score cell click instead
        if (standardEnabled) {
            if (compactMode2) showMarkMenu(scoreViews[rowIndex][colIndex], rowIndex, colIndex);
            else showMarkMenu(scoreViews[rowIndex][0], rowIndex, colIndex);
        } else showGradeDialog(rowIndex, colIndex);
    }

    public void exportAttendanceReport(int colIndex) {
        // Commas stored as "*!" are turned back into commas, then characters not allowed in file
        // names are stripped. For example, "Math*!2/3" becomes "Math,23".
        String periodTitle = classNames2[currentPeriod].replace("*!", ",").replaceAll("[\\\\/?:\"*><|]", "");
        SeatingChartRenderer renderer = new SeatingChartRenderer();
        String monthName = renderer.getMonthName(this, dateMillis[colIndex]);
        String dayString = renderer.getDayOfMonth(this, dateMillis[colIndex]);
        String pdfName = periodTitle + "_" + monthName + "_" + dayString + "_Attendance_Report.pdf";
        WebView webView = new WebView(this);
        // The off-screen WebView is sized to one report page of 1000 by 1400 pixels, and the
        // height check below uses the same 1400.
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        String htmlContent = buildReportHtml(currentPeriod, colIndex);
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
        webView.setPictureListener(new WebView.PictureListener() {
            public boolean scaleApplied = false;

            @Override
            public void onNewPicture(WebView view, Picture picture) {
                // This fires on every redraw. Export waits until loading reports 100 and the page
                // has a height.
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {
                    // Shrink content taller than one page once before exporting
                    if (view.getContentHeight() > 1400 && !scaleApplied) {
                        // Shrinks the page so it fits one 1400px sheet, given as a percentage. For
                        // example, a content height of 2000 gives 1400*100/2000 - 1 = 69. The
                        // minus one keeps integer rounding from leaving the content slightly too
                        // tall.
                        webView.setInitialScale(1400 * 100 / view.getContentHeight() - 1);
                        webView.getSettings().setLoadWithOverviewMode(false);
                        webView.getSettings().setUseWideViewPort(false);
                        webView.invalidate();
                        // Only one rescale is attempted. The next finished picture exports at
                        // whatever height results, so the listener cannot keep rescaling.
                        scaleApplied = true;
                    } else {
                        // The listener is detached before exporting, so later redraws do not start
                        // a second export of the same file.
                        view.setPictureListener(null);
                        File file = new File(getExternalFilesDir(null) + "/PDF/" + pdfName);
                        // A file of the same name is removed before exporting.
                        if (file.exists()) file.delete();
                        PdfExporter.export(TeacherAidePro.this, webView, getExternalFilesDir(null), "/PDF/" + pdfName, false, new PdfExporter.ExportCallback() {
                                    @Override
                                    public void onSuccess(String path) {
                                        // The authority is the package name plus ".provider" and
                                        // must match the FileProvider declared for this app.
                                        Uri pdf = FileProvider.getUriForFile(TeacherAidePro.this, getApplicationContext().getPackageName() + ".provider", file);
                                        checkDriveInstalled();
                                        // Open the file
                                        Intent shareIntent = new Intent(Intent.ACTION_VIEW);
                                        shareIntent.setDataAndType(pdf, "application/pdf"); // to launch apps associated with "pdf"
                                        // hasGoogleDocs is read right after checkDriveInstalled.
                                        // When it is set, only that package gets the intent;
                                        // otherwise any PDF viewer can take it.
                                        if (hasGoogleDocs)
                                            shareIntent.setPackage("com.google.android.apps.docs");
                                        // Lets the viewing app read the content URI. setFlags
                                        // replaces any flags set earlier.
                                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(shareIntent);
                                    }

                                    @Override
                                    public void onFailure() {
                                    }
                                }

                        );
                    }
                }
            }
        });
    }

    public void enableEditMode() {
        // Mode will be attendance to take roll call
        attendanceMode = true;

        // The mode is set before the refresh so the rebuilt view shows attendance, and the UI
        // status is saved afterwards.
        if (compactMode2) {
            refreshLayout(true);
            scrollToCurrentColumn();
        } else {
            refreshView();
        }
        saveUiStatus();

        // Refresh option menu
        invalidateOptionsMenu();
    }

    public void showCellOptionsDialog(final int index) {
        String[] options = {getString(2131886342), getString(2131886546)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Set dialog title
        builder.setTitle(getString(2131887095));

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int option) {
                // Option numbers follow the order of the options array.
                if (option == 0) {
                    exportAttendanceReport(index);
                }
                if (option == 1) {
                    // Uses the same unlock flags that gate adding beyond the first year and
                    // marking period.
                    if (isOffline || autoSave) {
                        generateAttendanceReport(index);
                    } else {
                        // Show Pro dialog
                        showAlert(getString(2131886123), getString(2131886125));
                    }
                }
            }
        });

        // Create and display alert dialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The result is stored in emailEnabled rather than returned. It is reset first so a failed
     * check clears an earlier pass. email must not be null, because Pattern.matcher throws on
     * null.
     */
    public void validateEmail(String email) {
        emailEnabled = false;
        // E-mail pattern
        String emailPattern = "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        // Initializing the Pattern object
        Pattern emailPat = Pattern.compile(emailPattern, Pattern.CASE_INSENSITIVE);
        // Matching the compiled pattern in the String
        Matcher matcher = emailPat.matcher(email);
        if (matcher.matches()) {
            emailEnabled = true;
        }
    }

    public void clearSelections() {
        // Reset multi-selection states and remove highlight
        for (int idx = 0; idx < studentCount; idx++) {
            selectStatus[idx] = false;
            leftCells[idx].setBackgroundResource(2131230847);
            gradeCardLayouts[idx].setBackgroundResource(2131230847);
        }
        // Disable multi-selection mode
        selectionMode = false;
        // Row backgrounds were just set to the default, and updateRowBackgrounds then reapplies
        // its own.
        if (highlightStudents) updateRowBackgrounds();
    }

    public void showStatusDialog(final int colIndex) {
        // Three fixed entries, the custom grades and three more statuses give customGradeCount + 6
        // choices. Choice n writes scoreValues[n - 1], so scoreValues lags one place behind and
        // its last slot stays unset. For example, with 2 custom grades, choices 1 to 7 write max
        // points, "0", the two custom names, MISSING, ABSENT and EXEMPT.
        int totalItems = customGradeCount + 6;
        String[] statusOptions = new String[totalItems];
        final String[] scoreValues = new String[totalItems];

        // Option 0 opens the value prompt, so score values are shifted by one
        statusOptions[0] = getString(2131886354);
        statusOptions[1] = getString(2131886734);
        statusOptions[2] = getString(2131887399);

        // Max score for this assignment
        scoreValues[0] = maxPoints[colIndex] + "";
        scoreValues[1] = "0";
        // Custom grades
        for (int idx = 0; idx < customGradeCount; idx++) {
            statusOptions[idx + 3] = customGradeNames[idx];
            scoreValues[idx + 2] = customGradeNames[idx];
        }
        // Remaining statuses after the custom grades
        statusOptions[3 + customGradeCount] = getString(2131886773);
        statusOptions[3 + customGradeCount + 1] = getString(2131886085);
        statusOptions[3 + customGradeCount + 2] = getString(2131886506);

        scoreValues[customGradeCount + 2] = "MISSING";
        scoreValues[customGradeCount + 3] = "ABSENT";
        scoreValues[customGradeCount + 4] = "EXEMPT";

        AlertDialog.Builder dialogBox = new AlertDialog.Builder(this);
        // Set dialog box caption
        dialogBox.setTitle(getString(2131886215));
        dialogBox.setItems(statusOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which != 0) {
                    // Fill only the scores that are still empty
                    for (int idx = 0; idx < studentCount; idx++) {
                        // Scores already entered are kept. Each entry must be non-null, since
                        // equals is called on it.
                        if ((assignmentScores[idx][colIndex]).equals("")) {
                            assignmentScores[idx][colIndex] = scoreValues[which - 1];
                            saveComments(idx);
                        }
                    }
                } else { // Set all dialog
                    promptForValue(colIndex);
                }
                // This runs for both branches, including after the value prompt is opened.
                prefsEditor.commit();
                refreshView();
            }
        });
        dialogBox.show();
    }

    public void disableEditMode() {
        // Mode will be grades display
        attendanceMode = false;

        // The mode is set before the refresh so the rebuilt view shows grades, and the UI status
        // is saved afterwards.
        if (compactMode2) {
            refreshLayout(true);
            scrollToCurrentColumn();
        } else {
            refreshView();
        }
        saveUiStatus();

        // Refresh option menu
        invalidateOptionsMenu();
    }

    public void calendarOptionsPopup(View view) {

        // Determine whether the class calendar or class planner app is installed
        boolean isAppInstalled = false;

        // getApplicationInfo throws NameNotFoundException for a package that is not installed,
        // which leaves the flag false.
        try {
            getPackageManager().getApplicationInfo("com.apps.ips.classcalendar", 0);
            isAppInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        boolean isAppInstalled2 = false;

        try {
            getPackageManager().getApplicationInfo("com.apps.ips.classplanner2", 0);
            isAppInstalled2 = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        // Create the menu items
        PopupMenu menu = new PopupMenu(this, view);
        menu.getMenu().add(0, 0, 0, getString(R.string.editClassNotes1));
        menu.getMenu().add(0, 1, 0, getString(R.string.openCalendar));

        // The third item offers a download only when neither app is installed. When both are, the
        // click handler opens the planner.
        if (!isAppInstalled2 && (!isAppInstalled)) {
            menu.getMenu().add(0, 2, 0, getString(R.string.free_getPlanner));
        } else {
            menu.getMenu().add(0, 2, 0, getString(R.string.openPlanner));
        }
        
        // Color the note menu item if necessary
        if (!isOffline && (!autoSave) && ((currentPeriod != 0) || (currentYear != 0) || ( currentTerm != 0))) {
            MenuItem item = menu.getMenu().getItem(0);
            SpannableString s = new SpannableString(getString(R.string.editClassNotes1));
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.boldNote)),0,s.length(),0);
            item.setTitle(s);
        }

        // Handle menu item clicks
        final boolean finalIsAppInstalled1 = isAppInstalled2;
        final boolean finalIsAppInstalled = isAppInstalled;
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Edit Class Notes Option
                if (item.getItemId() == 0) {
                    // The subscription dialog replaces the notes screen when not offline, autoSave
                    // is off and the year or term is nonzero. Year 0 with term 0 always opens the
                    // notes.
                    if (!isOffline && (!autoSave) && ((currentYear != 0) || ( currentTerm != 0))) {
                        showSubscriptionDialog(getString(R.string.edit_notes));
                    }
                    else {
                        Intent intent = new Intent(TeacherAidePro.this, ClassNotes.class);
                        // ClassNotes receives the selection under these extra names, so they must
                        // match on the reading side. accountType travels as "market".
                        intent.putExtra("currentYearInt", currentYear);
                        intent.putExtra("currentTermInt", currentTerm);
                        intent.putExtra("currentClassInt", currentPeriod);
                        intent.putExtra("deviceType", deviceType);
                        intent.putExtra("scale", scale);
                        intent.putExtra("market", accountType);
                        startActivity(intent);
                    }
                }

                if (item.getItemId() == 1) {

                    // Open a calendar app near the current date
                    long startMillis = System.currentTimeMillis();
                    try {
                        // The calendar provider's time URI takes epoch milliseconds, so the
                        // calendar app opens at the current moment.
                        Uri builder = Uri.parse("content://com.android.calendar/time/" + String.valueOf(startMillis));
                        Intent intent = new Intent(Intent.ACTION_VIEW, builder);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent();
                        intent.setType("vnd.android.cursor.item/event");
                        startActivity(intent);
                    }
                }

                if (item.getItemId() == 2) {

                    // Open the planner or calendar app, or its store page
                    if (finalIsAppInstalled1) {
                        // getLaunchIntentForPackage returns null when the package has no launch
                        // activity. In that case the tap does nothing.
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.apps.ips.classplanner2");
                        if (intent != null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivity(intent);
                        }
                    }
                    else if (finalIsAppInstalled) {
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.apps.ips.classcalendar");
                        if (intent != null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivity(intent);
                        }
                    }
                    else {
                        // Go to app page for download
                        String appStoreAppUri = "";

                        // accountType picks the store's URI scheme. The field starts as "Google".
                        switch (accountType) {

                            case "Google":
                                // Play Store
                                appStoreAppUri = "market://details?id=com.apps.ips.classplanner2";
                                break;
                            case "Amazon":
                                // Amazon
                                appStoreAppUri = "amzn://apps/android?p=com.apps.ips.classplanner2";
                                break;
                            case "SS":
                                // Samsung
                                appStoreAppUri = "samsungapps://ProductDetail/com.apps.ips.classplanner2";
                                break;

                        }
                        Uri appStoreUri = Uri.parse(appStoreAppUri);
                        Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, appStoreUri);
                        startActivity(appStoreIntent);
                    }
                }
                return true;
            }
        });
        menu.show();
    }
    
    // Refreshes the grid layout
    public void refreshLayout(boolean addButton) {

        rebuildGrid();
        refreshGridCells();

        // Attendance mode and grade mode each rebuild either the compact or the full layout.
        // Scrolling to the current page happens only in compact mode, and only when addButton is
        // true.
        if (attendanceMode) {
            updateCountLabels();
            if (compactMode2) {
                addPeriodViews();
                rebuildRows();
                refreshHeaderViews();
                refreshGridCells();
                if (addButton) {
                    scrollToCurrentColumn();
                }
            }
            else {
                rebuildLayout();
                rebuildRowLayouts();
                updateArrows();
                refreshAssignmentCells();
                updateClassInfo();
            }
        }
        else {
            computeScores();
            updateSummaries();
            if (compactMode2) {
                addPeriodViews();
                rebuildRows();
                updateAssignmentViews();
                populateGrid();
                if (addButton) {
                    scrollToCurrentColumn();
                }
            }
            else {
                rebuildLayout();
                rebuildRowLayouts();
                updateArrows();
                refreshScoreColumn();
                refreshSelectedView();
            }
        }

        if (highlightStudents) {
            updateRowBackgrounds();
        }
    }

    // Check whether the device has a network connection
    public boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so both checks are needed.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // Draw a photo for a student, or the student's initials if there is none
    public void drawStudentPhoto(int student) {

        // Ensure photo file names are valid
        String subString1 = lastNames[student].replaceAll("[\\\\/?:\"*><|]", "-");
        String user1 = firstNames[student].replaceAll("[\\\\/?:\"*><|]", "-");
        String fileName1 = studentIds[student].replaceAll("[\\\\/?:\"*><|]", "-");

        // Get photo for student, if it exists
        String fileString = getExternalFilesDir(null) + "/" + "Photos" + "/" + user1 + "_" + subString1 + "_" + fileName1 + ".jpg";
        final Bitmap bG_grey2 = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
        final Canvas cGrey2 = new Canvas(bG_grey2);
        cGrey2.drawColor(ContextCompat.getColor(this, R.color.backgroundc));
        cGrey2.drawBitmap(bG_grey2, 0, 0, null);
        final RoundedBitmapDrawable rImage2 = RoundedBitmapDrawableFactory.create(getResources(), bG_grey2);
        rImage2.setCircular(true);
        final File f = new File(fileString);

        if ((f.exists())) {
            // Any failure while decoding or scaling falls back to the blank circle with initials,
            // the same as when there is no file.
            try {
                Drawable pic = new BitmapDrawable(getResources(), fileString);
                Bitmap b = ((Bitmap) ((BitmapDrawable) pic).getBitmap());

                // Draw the circular photo
                b = ThumbnailUtils.extractThumbnail(b, bitmapSize, bitmapSize);
                final RoundedBitmapDrawable rImage = RoundedBitmapDrawableFactory.create(getResources(), b);
                rImage.setCircular(true);

                // Replace initials if picture was found
                assignmentHeaderViews[student].setText("");
                fadeImage(getApplicationContext(), photoViews[student], rImage);
            } catch (Exception e) {
                fadeImage(getApplicationContext(), photoViews[student], rImage2);
                String initials = "";
                // Initials take the first character of each non-empty name. "Ana" with an empty
                // last name gives "A", and two empty names give "".
                if (firstNames[student].length() > 0) {
                    initials = firstNames[student].substring(0, 1);
                }
                if (lastNames[student].length() > 0) {
                    initials = initials + lastNames[student].substring(0, 1);
                }
                assignmentHeaderViews[student].setText(initials);
            }
        } else {
            fadeImage(getApplicationContext(), photoViews[student], rImage2);
            String initials = "";
            if (firstNames[student].length() > 0) {
                initials = firstNames[student].substring(0, 1);
            }
            if (lastNames[student].length() > 0) {
                initials = initials + lastNames[student].substring(0, 1);
            }
            assignmentHeaderViews[student].setText(initials);
        }
    }

    // Build the histogram of scores for an assignment
    public Bitmap buildHistogram(int assignment) {

        if (studentCount > 0) {
            // Ten buckets are allocated in both modes, but the standards histogram reads only the
            // first six.
            int[] levelScores = new int[10];

            int count, width;
            int spacing = 20;

            if (standardEnabled) {
                for (int i = 0; i < studentCount; i++) {

                    if (assignmentScores[i][assignment].equals("MISSING") || assignmentScores[i][assignment].equals("ABSENT")) {
                        levelScores[0]++;
                    } else if ((assignmentScores[i][assignment].equals("EXEMPT")) || (assignmentScores[i][assignment].equals(""))) {
                        // Do nothing.
                    } else {
                        // Other options: S5-S1
                        for (int m = 0; m < 5; m++) {
                            if (assignmentScores[i][assignment].equals("S" + (m + 1))) {
                                // S1 fills bucket 5 and S5 fills bucket 1, so the level buckets
                                // run in reverse of the S number. Any other string is silently
                                // left out of the histogram.
                                levelScores[5 - m]++;
                            }
                        }
                    }
                }

                count = 0;
                for (int i = 0; i < 6; i++) {
                    if (levelScores[i] > count) {
                        count = levelScores[i];
                    }
                }

                // Standards bars are wider because only six share the chart: 6 x (110 + 20) = 780 px
                // against 10 x (66 + 20) = 860 px for percentages.
                width = 110;
                spacing = 20;
            }
            else {
                GradeCalculator grader = new GradeCalculator();

                for (int i = 0; i < studentCount; i++) {

                    if (assignmentScores[i][assignment].equals("MISSING") || assignmentScores[i][assignment].equals("ABSENT")) {
                        levelScores[0]++;
                    } else if ((assignmentScores[i][assignment].equals("EXEMPT")) || (assignmentScores[i][assignment].equals(""))) {
                        // Do nothing.
                    } else {
                        double theScore = grader.getScoreValue(TeacherAidePro.this, assignmentScores[i][assignment], maxPoints[assignment], classId);

                        boolean incrementDone = false;
                        for (int m = 0; m < 10; m++) {
                            // The first match wins, so a score lands in the highest decade it
                            // reaches. 87.5 goes to bucket 8, 100 or more to bucket 9, and 0 to
                            // 9.99 to bucket 0 along with MISSING and ABSENT. A negative score
                            // matches no decade and is not counted.
                            if ((theScore >= (9 - m) * 10) && (!incrementDone)) {
                                levelScores[9 - m]++;
                                incrementDone = true;
                            }
                        }
                    }
                }

                count = 0;
                for (int i = 0; i < 10; i++) {
                    if (levelScores[i] > count) {
                        count = levelScores[i];
                    }
                }

                width = 66;
                spacing = 20;

            }
            
            LinearLayout outer = new LinearLayout(this);
            outer.setOrientation(LinearLayout.VERTICAL);
            outer.setBackgroundColor(Color.rgb(240, 240, 240));

            LinearLayout container = new LinearLayout(this);
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setGravity(Gravity.BOTTOM | Gravity.START);
            container.setPadding(0, 10, 0, 10);

            TextView tvTitle = new TextView(this);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tvTitle.setHeight(60);
            tvTitle.setTextColor(Color.rgb(30, 30, 30));
            tvTitle.setText(getString(R.string.histogram));
            tvTitle.setGravity(Gravity.CENTER);

            // Create histogram labels
            LinearLayout labels = new LinearLayout(this);
            labels.setOrientation(LinearLayout.VERTICAL);
            labels.setPadding(10, 0, 10, 0);

            TextView tvLabel = new TextView(this);
            tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tvLabel.setTextColor(Color.rgb(30, 30, 30));
            tvLabel.setGravity(Gravity.BOTTOM);
            tvLabel.setText("0");
            tvLabel.setHeight(100);

            TextView tvMid = new TextView(this);
            tvMid.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tvMid.setTextColor(Color.rgb(30, 30, 30));
            tvMid.setGravity(Gravity.CENTER);
            // The midpoint label only shows when half the maximum is a whole number, e.g. count 6
            // gives "3". An odd maximum leaves it blank rather than printing a truncated value.
            if ((count % 2 == 0) && (count > 0)) {
                tvMid.setText(String.valueOf(count / 2));
            }
            else {
                tvMid.setText("");
            }
            tvMid.setHeight(100);

            TextView tvHigh = new TextView(this);
            tvHigh.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tvHigh.setTextColor(Color.rgb(30, 30, 30));
            tvHigh.setGravity(Gravity.TOP);

            if (count > 0) {
                tvHigh.setText(String.valueOf(count));
            }
            else {
                tvHigh.setText("");
            }

            tvHigh.setHeight(100 + 12);

            labels.addView(tvHigh);
            labels.addView(tvMid);
            labels.addView(tvLabel);

            container.addView(labels);

            // Create bar labels
            LinearLayout correctSpace = new LinearLayout(this);
            correctSpace.setOrientation(LinearLayout.HORIZONTAL);
            correctSpace.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 50));

            TextView spacer = new TextView(this);
            spacer.setWidth(spacing);
            spacer.setHeight(50);
            spacer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            correctSpace.addView(spacer);

            correctSpace.setPadding(15, 0, 0, 0);

            if (standardEnabled) {

                LinearLayout[] myBarLayouts = new LinearLayout[6];
                TextView[] myBars = new TextView[6];
                TextView[] labels3 = new TextView[6];

                for (int i = 0; i < 6; i++) {

                    myBarLayouts[i] = new LinearLayout(this);
                    myBarLayouts[i].setOrientation(LinearLayout.VERTICAL);
                    myBarLayouts[i].setPadding(spacing / 2, 0, spacing / 2, spacing / 2);
                    myBarLayouts[i].setClipToPadding(false);

                    myBars[i] = new TextView(this);
                    myBars[i].setWidth(width);
                    myBars[i].setElevation(5f);

                    // Draw and style the bars
                    if (count > 0) {
                        // Bars scale to the fullest bucket, which is always 300 px tall. With
                        // count 4, a bucket of 3 gets 225 px, and integer division rounds down.
                        // The count check avoids dividing by zero when every score was exempt or
                        // empty.
                        myBars[i].setHeight((300 * levelScores[i]) / (count));
                    }
                    else {
                        myBars[i].setHeight(0);
                    }

                    if (i == 0) {
                        myBars[i].setBackgroundColor(ContextCompat.getColor(this, R.color.notMarked));
                    }
                    else if (i == 5) {
                        myBars[i].setBackgroundColor(ContextCompat.getColor(this,R.color.exceedMetColor));
                    }
                    else if (i == 4) {
                        myBars[i].setBackgroundColor(ContextCompat.getColor(this,R.color.partialMetColor));
                    }
                    else if (i == 3) {
                        myBars[i].setBackgroundColor(ContextCompat.getColor(this,R.color.developColor));
                    }
                    else if (i == 2) {
                        myBars[i].setBackgroundColor(ContextCompat.getColor(this,R.color.beginColor));
                    }
                    else {
                        myBars[i].setBackgroundColor(ContextCompat.getColor(this,R.color.yes));
                    }

                    labels3[i] = new TextView(this);
                    // Label width is the bar width plus the spacing / 2 padding on each side of a
                    // bar, so each label sits under its bar.
                    labels3[i].setWidth(width + 20);
                    labels3[i].setHeight(50);

                    if (i == 0) {
                        labels3[i].setText(getString(R.string.none));
                    }
                    else {
                        // Bucket i takes gradeLevels[5 - i], so bucket 5 (S1) shows gradeLevels[0]
                        // and bucket 1 (S5) shows gradeLevels[4]. gradeLevels needs at least five
                        // entries.
                        labels3[i].setText(gradeLevels[5-i]);
                    }

                    labels3[i].setGravity(Gravity.CENTER_HORIZONTAL);
                    labels3[i].setTextColor(Color.rgb(30, 30, 30));
                    labels3[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

                    myBarLayouts[i].addView(myBars[i]);

                    correctSpace.addView(labels3[i]);

                    container.addView(myBarLayouts[i]);
                }

            }
            else {
                LinearLayout[] myBarLayouts = new LinearLayout[10];
                TextView[] myBars = new TextView[10];
                TextView[] labels3 = new TextView[10];

                for (int i = 0; i < 10; i++) {

                    myBarLayouts[i] = new LinearLayout(this);
                    myBarLayouts[i].setOrientation(LinearLayout.VERTICAL);
                    myBarLayouts[i].setPadding(spacing / 2, 0, spacing / 2, spacing / 2);
                    myBarLayouts[i].setClipToPadding(false);

                    myBars[i] = new TextView(this);
                    myBars[i].setWidth(width);
                    myBars[i].setText(" ");
                    myBars[i].setElevation(5f);

                    // Draw and style the bars
                    if (count > 0) {
                        myBars[i].setHeight((300 * levelScores[i]) / (count));
                    }
                    else {
                        myBars[i].setHeight(0);
                    }

                    // Buckets 0 to 4 (below 50%) share one color. Each decade from 50% up gets its
                    // own, except that 80% and 90% share the top color.
                    if (i < 5) {
                        myBars[i].setBackgroundColor(ContextCompat.getColor(this,R.color.yes));
                    }
                    else if (i < 6) {
                        myBars[i].setBackgroundColor(ContextCompat.getColor(this,R.color.beginColor));
                    }
                    else if (i < 7) {
                        myBars[i].setBackgroundColor(ContextCompat.getColor(this,R.color.developColor));
                    }
                    else if (i < 8) {
                        myBars[i].setBackgroundColor(ContextCompat.getColor(this,R.color.partialMetColor));
                    }
                    else {
                        myBars[i].setBackgroundColor(ContextCompat.getColor(this,R.color.exceedMetColor));
                    }
                    
                    labels3[i] = new TextView(this);
                    labels3[i].setWidth(width + 20);
                    labels3[i].setHeight(50);

                    labels3[i].setText((i * 10) + "%");

                    labels3[i].setGravity(Gravity.CENTER_HORIZONTAL);
                    labels3[i].setTextColor(Color.rgb(30, 30, 30));
                    labels3[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

                    myBarLayouts[i].addView(myBars[i]);

                    correctSpace.addView(labels3[i]);

                    container.addView(myBarLayouts[i]);
                }
            }

            LinearLayout dark = new LinearLayout(this);
            dark.setOrientation(LinearLayout.HORIZONTAL);
            dark.setBackgroundColor(Color.rgb(30,30,30));
            dark.setLayoutParams(new LinearLayout.LayoutParams(900, 1));

            outer.addView(tvTitle);
            outer.addView(container);
            outer.addView(dark);
            outer.addView(correctSpace);

            // Generate histogram for sharing
            outer.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(442, View.MeasureSpec.EXACTLY));
            // The view tree is never attached to a window, so it has to be measured at exactly 900
            // x 442 and laid out by hand before drawing. Without this every size stays 0 and the
            // bitmap cannot be created.
            outer.layout(0, 0, outer.getMeasuredWidth(), outer.getMeasuredHeight());
            Bitmap b = Bitmap.createBitmap(outer.getMeasuredWidth(), outer.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            // Fills the bitmap white first so any area the views leave transparent is opaque in
            // the shared image.
            b.eraseColor(0xFFFFFFFF);
            outer.draw(new Canvas(b));

            return b;
        }
        else {
            // No students gives null rather than an empty chart, so callers must check the result.
            return null;
        }
    }

    // Cycle a student's attendance code
    public void cycleRating(int tappedView, int tappedView2) {

        // In compact mode each row has a view per date, so the tapped column also indexes
        // scoreViews. Otherwise a row shows one cell at index 0, while attendanceCodes2 is still
        // indexed by the tapped date.
        int tappedView3 = tappedView2;

        if (!compactMode2) {
            tappedView3 = 0;
        }

        // With default 0 a tap cycles P, UA, TU, P; any other default runs it the other way, P,
        // TU, UA. attendanceSymbols[0], [1] and [2] are the symbols for P, UA and TU. A code other
        // than these three is left unchanged, but the row is still saved and the counts refreshed.
        if (defaultAttendanceValue == 0) {

            if (attendanceCodes2[tappedView][tappedView2].equals("P")) {
                attendanceCodes2[tappedView][tappedView2] = "UA";
                scoreViews[tappedView][tappedView3].setText(attendanceSymbols[1]);
            }
            else if (attendanceCodes2[tappedView][tappedView2].equals("UA")) {
                attendanceCodes2[tappedView][tappedView2] = "TU";
                scoreViews[tappedView][tappedView3].setText(attendanceSymbols[2]);
            }
            else if (attendanceCodes2[tappedView][tappedView2].equals("TU")) {
                attendanceCodes2[tappedView][tappedView2] = "P";
                scoreViews[tappedView][tappedView3].setText(attendanceSymbols[0]);
            }
        }

        else {
            if (attendanceCodes2[tappedView][tappedView2].equals("P")) {
                attendanceCodes2[tappedView][tappedView2] = "TU";
                scoreViews[tappedView][tappedView3].setText(attendanceSymbols[2]);
            }
            else if (attendanceCodes2[tappedView][tappedView2].equals("UA")) {
                attendanceCodes2[tappedView][tappedView2] = "P";
                scoreViews[tappedView][tappedView3].setText(attendanceSymbols[0]);
            }
            else if (attendanceCodes2[tappedView][tappedView2].equals("TU")) {
                attendanceCodes2[tappedView][tappedView2] = "UA";
                scoreViews[tappedView][tappedView3].setText(attendanceSymbols[1]);
            }
        }

        saveAttendance(tappedView);

        if (colorMode.equals("colors")) {
            updateCell(tappedView, tappedView2);
        }
        else if (colorMode.equals("textColors")) {
            // No cell update in this mode.
        }
        updateCountLabels();
    }

    // Rebuild the student rows
    public void rebuildRows() {
        // A view can have only one parent, so the container and every row are emptied before the
        // same cell layouts are added back. Adding them while still attached throws
        // IllegalStateException.
        contentLayout2.removeAllViews();
        int iMax;

        // cellLayouts[i] must hold at least iMax entries: one per attendance column in attendance
        // mode, one per assignment otherwise.
        if (attendanceMode) {
            iMax = columnCount2;
        }
        else {
            iMax = assignmentCount2;
        }

        for (int i = 0; i < studentCount; i++) {

            gradeCardLayouts[i].removeAllViews();

            if (compactMode2) {
                gradeCardLayouts[i].setPadding(0,0,0,0);
            }
            else {
                gradeCardLayouts[i].setPadding(0,0,spacingPx * 6, 0);
            }

            // Reverse order only changes the on-screen sequence. cellLayouts keeps its indexes, so
            // cell m still belongs to column m.
            if (reverseOrder) {
                for (int m = (iMax-1); m > -1; m--) {
                    gradeCardLayouts[i].addView(cellLayouts[i][m]);
                }
            }
            else {
                for (int m = 0; m < iMax; m++) {
                    gradeCardLayouts[i].addView(cellLayouts[i][m]);
                }
            }

            contentLayout2.addView(gradeCardLayouts[i]);
        }
    }

    public final void requestReviewFlow(ReviewManager manager, Task<ReviewInfo> request) {

        // Only a successful request records the prompt time; a failed one leaves the stored time
        // unchanged and shows nothing. commit writes synchronously, so the time is stored before
        // the flow starts.
        if (request.isSuccessful()) {
            prefsEditor.putLong("lastReviewPromptMS", System.currentTimeMillis());
            prefsEditor.commit();

            ReviewInfo reviewInfo = request.getResult();
            Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(task -> checkTaskSuccess(task));
        }
    }

    // ------------------------------------------------------------

    public void showPeriodDialog()
    {
        // Builds a dialog for choosing the year (three fixed choices) and the term. Each choice
        // saves the selection, rebuilds the class data and closes the dialog.
        updateLockIcons();

        // The year choices are shown only when this holds
        boolean studentsExist;
        studentsExist = hasAllStudents();

        // The term choices are shown only when this holds
        boolean yearExists = hasSavedClasses(currentYear);

        // Define the dialog
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        // 5 dp in pixels, the base unit for all padding here; at scale 2.0 it is 10 px.
        int s5 = (int) (5 * scale);

        // Layout to hold all the other layouts
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(s5*2, s5, s5, s5*2);

        // Rows holding the year choices
        LinearLayout innerLayout = new LinearLayout(this);
        innerLayout.setPadding(s5*2,0,s5,s5*3);
        innerLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout innerLayout2 = new LinearLayout(this);
        innerLayout2.setPadding(s5*2,0,s5,s5*3);
        innerLayout2.setOrientation(LinearLayout.HORIZONTAL);

        int widthHeight = (int) (140 * scale);
        int heightHeight = (int) (50 * scale);

        // Year header
        LinearLayout layoutBorderTop = new LinearLayout(this);
        layoutBorderTop.setOrientation(LinearLayout.HORIZONTAL);
        layoutBorderTop.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        layoutBorderTop.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                heightHeight));
        layoutBorderTop.setPadding(3*s5, s5, s5, s5);

        TextView textViewBorderTop = new TextView(this);
        textViewBorderTop.setPadding(3*s5,0,0,0);
        textViewBorderTop.setText(getString(2131886281) + "     ");
        textViewBorderTop.setTextSize(18);

        layoutBorderTop.addView(textViewBorderTop);

        // First year choice
        final TextView textViewAllYears = new TextView(this);
        textViewAllYears.setWidth(widthHeight);
        textViewAllYears.setPadding(s5*2,s5,0,s5);
        textViewAllYears.setTextSize(16);
        // yearNames must hold at least three entries, because indexes 0, 1 and 2 are read
        // directly.
        textViewAllYears.setTextColor(ContextCompat.getColor(this, 2131099761));
        textViewAllYears.setSingleLine(true);
        textViewAllYears.setText(yearNames[0]);
        textViewAllYears.setBackgroundResource(selectableBackground.resourceId);
        textViewAllYears.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fab.show();

                // Clear all color selections
                clearSelections();

                // Switch to the chosen year, its first term and first period
                currentYear = 0;
                currentTerm = 0;
                currentPeriod = 0;

                prefsEditor.putInt("currentYear", currentYear);
                prefsEditor.putInt("currentMP", currentTerm);
                prefsEditor.putInt("currentPeriod", currentPeriod);
                // commit() writes synchronously, unlike apply(), so the new selection is already
                // stored when the class is reloaded below.
                prefsEditor.commit();
                invalidateOptionsMenu();

                // Packs the selection into one number, for example year 1, term 2, period 3 gives
                // 10203. It stays unique only while the term and period are below 100.
                classId = currentYear*10000 + currentTerm*100 + currentPeriod;

                loadTermNames();
                loadClassNames();

                updateLockIcons();

                // Read after the year changes because each year keeps its own visible term count;
                // 6 is the default.
                visibleTermCount = prefs.getInt("visibleTerms" + currentYear, 6);

                firstLabel.setText(yearNames[currentYear]);
                // Stored names hold "*!" where the user typed a comma, because the stored lists
                // are comma-separated. Commas are restored only for display.
                secondLabel.setText(termNames[currentTerm].replace("*!", ","));
                classNameLabel.setText(classNames2[currentPeriod].replace("*!", ","));
                loadPreferences();
                playFabAnimation();
                new BackgroundTask().execute("hi",null,null);
                refreshStudentList();

                refreshLayout(true);
                dialog.dismiss();

            }
        });

        // Second year choice
        final TextView textViewYearOne = new TextView(this);
        textViewYearOne.setWidth(widthHeight);
        textViewYearOne.setPadding(s5*2,s5,0,s5);
        textViewYearOne.setTextSize(16);
        textViewYearOne.setTextColor(ContextCompat.getColor(this, 2131099761));
        textViewYearOne.setSingleLine(true);
        textViewYearOne.setText(yearNames[1]);
        textViewYearOne.setBackgroundResource(selectableBackground.resourceId);
        textViewYearOne.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fab.show();

                // Clear all color selections
                clearSelections();

                // Switch to the chosen year, its first term and first period
                currentYear = 1;
                currentTerm = 0;
                currentPeriod = 0;

                prefsEditor.putInt("currentYear", currentYear);
                prefsEditor.putInt("currentMP", currentTerm);
                prefsEditor.putInt("currentPeriod", currentPeriod);
                prefsEditor.commit();
                invalidateOptionsMenu();

                classId = currentYear*10000 + currentTerm*100 + currentPeriod;

                loadTermNames();
                loadClassNames();

                visibleTermCount = prefs.getInt("visibleTerms" + currentYear, 6);

                firstLabel.setText(yearNames[currentYear]);
                secondLabel.setText(termNames[currentTerm].replace("*!", ","));
                classNameLabel.setText(classNames2[currentPeriod].replace("*!", ","));

                updateLockIcons();
                // -1 means nothing is selected, so no assignment or row index from the previous
                // year is carried over.
                assignmentIndex = -1;
                dateIndex = -1;

                loadPreferences();
                playFabAnimation();
                new BackgroundTask().execute("hi",null,null);
                refreshStudentList();

                refreshLayout(true);
                dialog.dismiss();

            }
        });

        // Third year choice
        final TextView textViewYearTwo = new TextView(this);
        textViewYearTwo.setWidth(widthHeight);
        textViewYearTwo.setPadding(s5*2,s5,0,s5);
        textViewYearTwo.setTextSize(16);
        textViewYearTwo.setTextColor(ContextCompat.getColor(this, 2131099761));
        textViewYearTwo.setSingleLine(true);
        textViewYearTwo.setText(yearNames[2]);
        textViewYearTwo.setBackgroundResource(selectableBackground.resourceId);
        textViewYearTwo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fab.show();

                // Clear all color selections
                clearSelections();

                // Switch to the chosen year, its first term and first period
                currentYear = 2;
                currentTerm = 0;
                currentPeriod = 0;

                prefsEditor.putInt("currentYear", currentYear);
                prefsEditor.putInt("currentMP", currentTerm);
                prefsEditor.putInt("currentPeriod", currentPeriod);
                prefsEditor.commit();
                invalidateOptionsMenu();

                classId = currentYear*10000 + currentTerm*100 + currentPeriod;

                loadTermNames();
                loadClassNames();

                visibleTermCount = prefs.getInt("visibleTerms" + currentYear, 6);

                firstLabel.setText(yearNames[currentYear]);
                secondLabel.setText(termNames[currentTerm].replace("*!", ","));
                classNameLabel.setText(classNames2[currentPeriod].replace("*!", ","));

                updateLockIcons();
                assignmentIndex = -1;
                dateIndex = -1;

                loadPreferences();
                playFabAnimation();
                new BackgroundTask().execute("hi",null,null);
                refreshStudentList();

                refreshLayout(true);
                dialog.dismiss();

            }
        });

        // Highlight the current year
        final TextView[] textViewYears = {textViewAllYears, textViewYearOne, textViewYearTwo};
        // currentYear must be 0, 1 or 2; any other value is outside this array.
        textViewYears[currentYear].setTextColor(ContextCompat.getColor(this, 2131099755));
        textViewYears[currentYear].setTypeface(null, Typeface.BOLD);
        textViewYears[currentYear].setTextSize(19);

        // Add the TextViews with the years into separate linear layouts
        innerLayout.addView(textViewYears[0]);
        innerLayout.addView(textViewYears[1]);
        innerLayout2.addView(textViewYears[2]);

        // The year section is shown only when hasAllStudents() holds, and the term section only
        // when the current year has saved classes. With neither, the dialog is empty.
        if (studentsExist) {
            layout.addView(layoutBorderTop);
            layout.addView(innerLayout);
            layout.addView(innerLayout2);
        }


        if (yearExists) {

            int widthHeight2 = (int) (140 * scale);

            // Terms header
            LinearLayout layoutBorder1 = new LinearLayout(this);
            layoutBorder1.setOrientation(LinearLayout.HORIZONTAL);
            layoutBorder1.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            layoutBorder1.setPadding(3 * s5, 2 * s5, s5, s5);
            layoutBorder1.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, heightHeight));

            TextView textViewBorder1 = new TextView(this);
            textViewBorder1.setText(getString(2131886280));
            textViewBorder1.setPadding(3*s5,s5,3*s5,s5);
            textViewBorder1.setTextSize(18);

            // Settings icon that opens the term names settings
            ImageView view2 = new ImageView(this);
            view2.setPadding(spacingPx * 2, spacingPx, spacingPx * 2, spacingPx);
            view2.setImageResource(2131231083);
            view2.setBackgroundResource(selectableBackground.resourceId);
            view2.setColorFilter(ContextCompat.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);
            view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(TeacherAidePro.this, SettingsTermNames.class);
                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("currentYear", currentYear);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            layoutBorder1.addView(textViewBorder1);
            layoutBorder1.addView(view2);

            // Create an array of LinearLayouts
            LinearLayout[] rowLayout = new LinearLayout[3];
            // One view per visible term. termNames must have at least visibleTermCount entries.
            final TextView[] textViews9 = new TextView[visibleTermCount];

            // Sets the widths and sizes
            for (int x = 0; x < visibleTermCount; x++) {
                // The loop variable cannot be captured by the listener, so a final copy records
                // which term this view selects.
                final int slot = x;
                textViews9[x] = new TextView(this);
                textViews9[x].setWidth(widthHeight2);
                textViews9[x].setTextColor(ContextCompat.getColor(this, 2131099761));
                textViews9[x].setPadding(s5*2, s5, 0, s5);
                textViews9[x].setTextSize(16);
                textViews9[x].setText(termNames[x].replace("*!", ","));
                textViews9[x].setBackgroundResource(selectableBackground.resourceId);
                textViews9[x].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        fab.show();

                        // Clear all color selections
                        clearSelections();

                        // Only the term changes; the year and period are kept, so
                        // classNames2[currentPeriod] must still exist after loadClassNames().
                        currentTerm = slot;
                        prefsEditor.putInt("currentMP", currentTerm);
                        prefsEditor.commit();
                        invalidateOptionsMenu();

                        classId = currentYear*10000 + currentTerm*100 + currentPeriod;

                        loadClassNames();
                        secondLabel.setText(termNames[currentTerm].replace("*!", ","));
                        classNameLabel.setText(classNames2[currentPeriod].replace("*!", ","));

                        updateLockIcons();

                        assignmentIndex = -1;
                        dateIndex = -1;

                        loadPreferences();
                        playFabAnimation();
                        new BackgroundTask().execute("hi",null,null);
                        refreshStudentList();

                        refreshLayout(true);
                        dialog.dismiss();
                    }
                });
            }

            // Row x holds terms x and x + 3
            for (int x = 0; x < 3; x++) {
                rowLayout[x] = new LinearLayout(this);
                rowLayout[x].setOrientation(LinearLayout.HORIZONTAL);
                rowLayout[x].setPadding(s5, s5, s5, s5);
                if ((x) < visibleTermCount) { rowLayout[x].addView(textViews9[x]); }
                if ((x + 3) < visibleTermCount) { rowLayout[x].addView(textViews9[x + 3]); }
            }

            // Highlight the current term
            if (currentTerm < visibleTermCount) {
                textViews9[currentTerm].setTextColor(ContextCompat.getColor(this, 2131099755));
                textViews9[currentTerm].setTypeface(null, Typeface.BOLD);
                textViews9[currentTerm].setTextSize(18);
            }

            layout.addView(layoutBorder1);
            for (int x = 0; x < 3; x++) {
                layout.addView(rowLayout[x]);
            }

        }


        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Re-adds the prebuilt rows in display order. rowLayouts2 must hold at least as many rows as
     * the active count (columnCount2 in attendance mode, assignmentCount2 otherwise). A count of 0
     * leaves the layout empty.
     */
    public void addPeriodViews() {
        int iterations;
        headerRow.removeAllViews();

        if (attendanceMode)  {
                iterations = columnCount2; // iterations are the number of rows that will be made

                if (reverseOrder) {
                    // Reverse order adds the last row first; the views themselves are not rebuilt.
                    for (int i = iterations - 1; i > -1; i--) {
                        headerRow.addView(rowLayouts2[i]);
                    }
                } else {
                    for (int i = 0; i < iterations; i++) {
                        headerRow.addView(rowLayouts2[i]);
                    }
                }
        } else {

            iterations = assignmentCount2; // iterations are the number of rows that will be made

            if (reverseOrder) {
                for (int i = iterations - 1; i > -1; i--) {
                    headerRow.addView(rowLayouts2[i]);
                }
            } else {
                for (int i = 0; i < iterations; i++) {
                    headerRow.addView(rowLayouts2[i]);
                }
            }
        }
    }

    /**
     * Writes sample data for year 0: two students, two dates, attendance and one graded
     * assignment. Every list starts with " ," and ends with ", ". Java's split drops trailing
     * empty strings, so this keeps empty last fields from being lost.
     */
    public void seedDefaultPreferences() {

        int i;
        // Index 0 is the leading blank field and each student takes the next three. The resource
        // therefore needs at least 7 comma-separated entries.
        String[] studentNamesArray = getString(2131886403).split(",");
        String[] yearsLongArray = {getString(2131886412),getString(2131886414)};
        String[] attendanceArray = {" ,UA,P, ", " ,P,TE, "};
        String[] attendanceComments = {" ," + getString(2131886406) + ",, ", " ,,, "};
        String[] assignmentsArray = {" ,7,6, ", " ,10,ABSENT, "};
        String[] assignmentsComments = {" ,,, ", " ,,, "};

        // Set active students
        prefsEditor.putString("allStudentsList0", getString(2131886403));
        // Each student takes four fields here, the three name parts and a status. For example "
        // ,a,b,c,active,d,e,f,active, ".
        StringBuilder sBuilder = new StringBuilder(" ,");
        for (i = 0; i < 2; i++) {
            sBuilder.append(studentNamesArray[(i * 3) + 1]).append(",");
            sBuilder.append(studentNamesArray[(i * 3) + 2]).append(",");
            sBuilder.append(studentNamesArray[(i * 3) + 3]).append(",");
            sBuilder.append("active,"); // Set active
        }
        sBuilder.append(" ");
        prefsEditor.putString("classStudentNames0", sBuilder.toString());

        // Set years
        for (i = 0; i < 2; i++) {
            // Per-student keys are the prefix followed by the student's three name fields joined
            // with no separator.
            prefsEditor.putString("year0" + studentNamesArray[1 + (i * 3)] + studentNamesArray[2 + (i * 3)] + studentNamesArray[3 + (i * 3)], yearsLongArray[i]);
        }

        // Dates relative to the current week
        Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        Calendar cal3 = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so going back DAY_OF_WEEK+5 days always
        // lands on the Monday of the previous week. On a Wednesday (4) that is 9 days back, and
        // cal3 is the following Tuesday (8 days back). The time of day is kept from now.
        cal.add(Calendar.DATE, -cal2.get(Calendar.DAY_OF_WEEK) - 5);
        cal3.add(Calendar.DATE, -cal2.get(Calendar.DAY_OF_WEEK) - 4);
        long xa = cal3.getTimeInMillis();
        prefsEditor.putString("date0", " ," + cal.getTimeInMillis() + "," + xa + ", ");
        prefsEditor.putString("classNotes0", " ,,, "); // Class notes

        // Set attendance
        for (i = 0; i < 2; i++) {
            prefsEditor.putString("attendance0" + studentNamesArray[1 + (i * 3)] + studentNamesArray[2 + (i * 3)] + studentNamesArray[3 + (i * 3)], attendanceArray[i]);
            prefsEditor.putString("attendanceCom0" + studentNamesArray[1 + (i * 3)] + studentNamesArray[2 + (i * 3)] + studentNamesArray[3 + (i * 3)], attendanceComments[i]);
        }

        // Set assignments
        prefsEditor.putString("title0", getString(2131886548)); // Assignments title
        prefsEditor.putString("Adescription0", " ,,, "); // Assignment description
        // Both sample assignments are out of 10, which matches the grades 7, 6 and 10 set below.
        prefsEditor.putString("mxp0", " ,10,10, "); // Maximum assignment values
        prefsEditor.putString("Adate0", " ," + cal.getTimeInMillis() + "," + xa + ", "); // Assignment dates
        prefsEditor.putString("Acat0", " ,,, "); // Assignment categories
        // Assignment grades and comments per student
        for (i = 0; i < 2; i++) {
            prefsEditor.putString("as0" + studentNamesArray[1 + (i * 3)] + studentNamesArray[2 + (i * 3)] + studentNamesArray[3 + (i * 3)], assignmentsArray[i]);
            prefsEditor.putString("assignmentCom0" + studentNamesArray[1 + (i * 3)] + studentNamesArray[2 + (i * 3)] + studentNamesArray[3 + (i * 3)], assignmentsComments[i]);
        }

        prefsEditor.putString("advisors", getString(2131886547)); // Advisors
        prefsEditor.commit(); // Commit


    }

    /**
     * mkdirs creates missing parents as well, and its failure is not checked here. The share
     * graphic is written only once; an existing file is kept.
     */
    public void createAppDirectories() {
        // Create the app's storage directories
        File f2 = new File(getExternalFilesDir(null) + "/UserBackup");
        File f3 = new File(getExternalFilesDir(null) + "/AutoBackup");
        File f4 = new File(getExternalFilesDir(null) + "/SettingsBackup");
        File f5 = new File(getExternalFilesDir(null) + "/PDF");
        File f6 = new File(getExternalFilesDir(null) + "/PDF/ProgressReports");
        File f7 = new File(getExternalFilesDir(null) + "/PDF/SeatingCharts");
        File f8 = new File(getExternalFilesDir(null) + "/PDF/Groups");
        File f9 = new File(getExternalFilesDir(null) + "/PDF/AtRisk");
        File f10 = new File(getExternalFilesDir(null) + "/Photos");
        File f11 = new File(getExternalFilesDir(null) + "/CSVExport");
        File f12 = new File(getExternalFilesDir(null) + "/CloudBackup");

        if (!f2.exists()) {
            f2.mkdirs();
        }
        if (!f3.exists()) {
            f3.mkdirs();
        }
        if (!f4.exists()) {
            f4.mkdirs();
        }
        if (!f5.exists()) {
            f5.mkdirs();
        }
        if (!f6.exists()) {
            f6.mkdirs();
        }
        if (!f7.exists()) {
            f7.mkdirs();
        }
        if (!f8.exists()) {
            f8.mkdirs();
        }
        if (!f9.exists()) {
            f9.mkdirs();
        }
        if (!f11.exists()) {
            f11.mkdirs();
        }
        if (!f10.exists()) {
            f10.mkdirs();
        }
        if (!f12.exists()) {
            f12.mkdirs();
        }

        // Create default share graphic
        File file = new File(getExternalFilesDir(null) + "/sharegraphic.jpg");

        if (!file.exists()) {
            Drawable picDrawable = ContextCompat.getDrawable(this, 2131231008);
            // The cast holds only if the resource is a bitmap drawable; a vector or other drawable
            // type throws ClassCastException.
            Bitmap bitmap2 = ((BitmapDrawable) picDrawable).getBitmap();
            // Scaled to 1024x500 and saved as JPEG at quality 90.
            Bitmap bitmap = Bitmap.createScaledBitmap(bitmap2, 1024, 500, true);

            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Rebuilds the name column from cellLayouts[i][0]. Both containers are cleared first because a
     * view that still has a parent cannot be added again (addView throws IllegalStateException).
     * The arrays need at least studentCount entries.
     */
    public void rebuildRowLayouts() {
        contentLayout2.removeAllViews();

        // 27 dp of right padding outside compact mode; at scale 2.0 that is 54 px.
        int convertToPixels = (int) (27 * scale);

        int studentCount2 = studentCount;

        for (int i = 0; i < studentCount2; i++) {
            cellBottoms[i][0].setVisibility(View.VISIBLE);
            gradeCardLayouts[i].removeAllViews();
            if (compactMode2) {
                gradeCardLayouts[i].setPadding(0,0,0,0);
            } else {
                gradeCardLayouts[i].setPadding(0, 0, convertToPixels, 0);
            }
            gradeCardLayouts[i].addView(cellLayouts[i][0]);
            contentLayout2.addView(gradeCardLayouts[i]);
        }
    }

    public void loadAdvisors() {
        // The format is a leading field, then four fields per advisor (name, phone, email, and a
        // fourth not read here), then a trailing field. The default " , " splits into 2 fields and
        // gives 0 advisors.
        String PREFS2 = prefs.getString("advisors", " , ");

        String[] arrayyear0 = PREFS2.split(",");

        advisorCount = 0;

        // Keep only the advisors that have a name
        for (int i = 0; i < (arrayyear0.length - 2)/4; i++) {
            // Entries with an empty name are skipped, so advisorCount can be lower than the number
            // of groups. The advisor arrays must be large enough for every named entry.
            if (!arrayyear0[1+(i*4)].equals("")) {
                advisorNames[advisorCount] = arrayyear0[1+(i*4)];
                advisorEmails[advisorCount] = arrayyear0[3+(i*4)];
                advisorPhones[advisorCount] = arrayyear0[2+(i*4)];
                advisorCount++;
            }
        }
    }

    public final void shareGraphic() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        final String myAppLink;
        if (accountType.equals("Google")) {
            myAppLink = getString(2131887180);

        } else if (accountType.equals("Amazon")) {
            myAppLink = getString(2131887181);

        } else if (accountType.equals("SS")) {
            myAppLink = getString(2131887182) + "http://www.samsungapps.com/topApps/topAppsDetail.as?categoryId=G000010584&contentId=000000500994";

        } else {
            myAppLink = getString(2131887180); // the default
        }

        File imageFileToShare = new File(getExternalFilesDir(null), "sharegraphic.jpg");
        // The authority must match the FileProvider declared for this package with the ".provider"
        // suffix; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", imageFileToShare);
        Uri.fromFile(imageFileToShare);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(2131887183));
        intent.putExtra(Intent.EXTRA_TEXT, myAppLink);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, getString(2131887185)));
    }

    public void rebuildLayout(){

        // spacerRow is detached from headerRow and emptied before its children are added back,
        // because adding a view that still has a parent throws IllegalStateException.
        headerRow.removeAllViews();
        spacerRow.removeAllViews();
        // The add order fixes the on-screen order: bottom bar, first row layout, then date layout.
        spacerRow.addView(bottomBarLayout);
        spacerRow.addView(rowLayouts2[0]);
        spacerRow.addView(dateLayout);
        headerRow.addView(spacerRow);

    }

    public void loadPreferences() {

        // Every key here is suffixed with classId, so it must already name the class. Students,
        // dates, attendance and custom grades load before the flags are read; assignments and their
        // scores load after them.
        loadStudents();
        loadDates();
        loadAttendance();
        loadCustomGrades();

        standardEnabled = prefs.getBoolean("standardEnabled" + classId, false);
        categoryEnabled = prefs.getBoolean("categoryEnabled" + classId, false);

        // Default grade scale depends on the device locale.
        String localeName = Locale.getDefault().toString();
        // The whole locale string must match, so "es_ES" or plain "es" gets the letter scale.
        String defaultScale;
        if (localeName.equals("es_MX"))
            defaultScale = " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50,Reprobado,0, ";
        else if (localeName.equals("pt_BR"))
            defaultScale = " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30,Deficiente,0, ";
        else
            defaultScale = " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ";

        // Field 1 of the scale is its on/off flag, followed by name/threshold pairs. The letter
        // default splits to " ", "false", "A+", "97", ..., so that scale starts disabled. A stored
        // value with no comma throws here.
        if (prefs.getString("gradeScale" + classId, defaultScale).split(",")[1].equals("true")) {
            gradeScaleEnabled = true;
        } else {
            gradeScaleEnabled = false;
        }

        loadAssignments();
        loadAssignmentScores();

    }

    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so only the OK button closes it. The button's own
        // dismissal is enough, hence the empty handler.
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)

                .setNegativeButton(getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                    }
                });


        final AlertDialog alert = builder.create();
        alert.show();
    }

    public void requestReview() {
        ReviewManager manager = ReviewManagerFactory.create(this);

        // requestReviewFlow receives both the manager and the finished task.
        manager.requestReviewFlow().addOnCompleteListener(task -> requestReviewFlow(manager, task));
    }

    public void loadClassNames() {

        // Per-term key: year 3 and term 2 give 302 and the key "cn302". Terms must stay below 100
        // or keys of different years overlap.
        int classNumber = (currentYear * 100) + currentTerm;
        // Field 0 is a blank, and the names of classes 1 to 20 sit in fields 1 to 20. A blank or
        // missing field falls back to the numbered label, e.g. label plus " 3" for the third
        // class.
        String classNameEntry = prefs.getString("cn" + classNumber, " ,,,,,,,,,,,,,,,,,,,,, ");
        String[] nameArray = classNameEntry.split(",");
        for (int i = 0; i < 20; i++) {
            if (nameArray.length > i + 1) {
                if (nameArray[i + 1].equals(""))
                    classNames2[i] = getString(R.string.label_class_number) + " " + (i + 1);
                else
                    classNames2[i] = nameArray[i + 1];
            } else {
                classNames2[i] = getString(R.string.label_class_number) + " " + (i + 1);
            }
        }

        String classroomEntry = prefs.getString("classClassroomIds" + classNumber, " ,,,,,,,,,,,,,,,,,,,,, ");
        // Every "null" substring is removed and the result is written back with a synchronous
        // commit, so later loads read the stripped string.
        if(classroomEntry.contains("null")){

            classroomEntry = classroomEntry.replace("null", "");
            prefsEditor.putString("classClassroomIds" + classNumber, classroomEntry);
            prefsEditor.commit();

        }

        String[] crArray = classroomEntry.split(",");
        for (int i = 0; i < 20; i++) {
            if (crArray.length > i + 1) {
                // The classroom id for class i sits in field i + 1; a missing field gives "".
                assignmentsByClass[i] = crArray[i + 1];
            }
            else {
                assignmentsByClass[i] = "";
            }
        }
    }

    public void showStudentMenu(View v, int pos) {

        final int position = pos;
        String[] menuTitles;
        String[] menuTitles2;


            PopupMenu popup = new PopupMenu(TeacherAidePro.this, v);

            if (compactMode2) {
                menuTitles = new String[]{getString(R.string.title_assignments), getString(R.string.action_sort_score), getString(R.string.report_calculate_status), getString(R.string.report_import_scores), getString(R.string.button_print_report), getString(R.string.button_button_delete)};
                menuTitles2 = new String[]{getString(R.string.title_assignments), getString(R.string.action_sort_score), getString(R.string.report_calculate_status), getString(R.string.report_import_scores), getString(R.string.action_settings_assignments), getString(R.string.button_print_report), getString(R.string.button_button_delete)};
            } else {
                menuTitles = new String[]{getString(R.string.title_class_assignments), getString(R.string.title_assignments), getString(R.string.action_sort_score), getString(R.string.report_calculate_status), getString(R.string.report_import_scores), getString(R.string.button_print_report), getString(R.string.button_button_delete)};
                menuTitles2 = new String[]{getString(R.string.title_class_assignments), getString(R.string.title_assignments), getString(R.string.action_sort_score), getString(R.string.report_calculate_status), getString(R.string.report_import_scores), getString(R.string.action_settings_assignments), getString(R.string.button_print_report), getString(R.string.button_button_delete)};
            }

            // menuTitles2 adds the assignment-settings entry and is used only when credential2 has
            // a selected account.
            if(credential2.getSelectedAccount() != null) {
                menuTitles = menuTitles2;
            }


            for (int i = 0; i < menuTitles.length; i++)
                popup.getMenu().add(0, i, 0, menuTitles[i]);

            if (credential2.getSelectedAccount() != null &&  !isOffline && !autoSave) {
                // Index of the settings entry in menuTitles2: 5 after class-assignments,
                // assignments, sort, calculate and import, or 4 in compact mode where
                // class-assignments is absent. Reordering either array means changing these
                // numbers.
                int itemPosition = 5;
                if (compactMode2){
                    itemPosition = 4;
                }
                MenuItem item = popup.getMenu().getItem(itemPosition);
                SpannableString s = new SpannableString(getString(R.string.action_settings_assignments));
                s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)), 0, s.length(), 0);
                item.setTitle(s);
            }

            final String[] finalTitles = menuTitles;


            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Menu ids are positions in finalTitles, so the titles must be distinct and
                    // finalTitles must be the exact array the menu was built from.
                    if (finalTitles[item.getItemId()].equals(getString(R.string.title_class_assignments)))
                        showAllColumns();
                    if (finalTitles[item.getItemId()].equals(getString(R.string.title_assignments)))
                        openAssignment(position);
                    if (finalTitles[item.getItemId()].equals(getString(R.string.action_sort_score)))
                        sortByColumnScore(sortOrder[position]);
                    if (finalTitles[item.getItemId()].equals(getString(R.string.report_calculate_status)))
                        showStatusDialog(sortOrder[position]);
                    if (finalTitles[item.getItemId()].equals(getString(R.string.report_import_scores))) {
                        boolean isSubscriber;
                        // && binds tighter than ||, so the feature is open when year, term and
                        // period are all 0, or when autoSave or isOffline is set.
                        if (currentPeriod == 0 && currentTerm == 0 && currentYear == 0 ||  autoSave || isOffline)
                            isSubscriber = true;
                        else
                            isSubscriber = false;

                        if (isSubscriber) {

                            showImportDialog(position);
                        }
                        else {
                            showSubscriptionDialog(getString(R.string.alert_subscribe_import));
                        }


                    }
                    // The settings entry is tinted under the same condition that routes it to the
                    // subscription dialog.
                    if (finalTitles[item.getItemId()].equals(getString(R.string.action_settings_assignments))) {

                        if (!isOffline && !autoSave) {
                            showSubscriptionDialog(getString(R.string.alert_subscribe_settings));
                        } else {

                            showClassroomMenu(position, v);

                        }
                    }
                    if (finalTitles[item.getItemId()].equals(getString(R.string.button_print_report))) {

                        boolean isSubscriber;
                        if (currentPeriod == 0 && currentTerm == 0 && currentYear == 0 || isOffline || autoSave)
                            isSubscriber = true;
                        else
                            isSubscriber = false;


                        if (isSubscriber) {

                            writeReportPdf(position);
                        }
                        else {
                            showSubscriptionDialog(getString(R.string.alert_subscribe_export));
                        }

                    }

                    if (finalTitles[item.getItemId()].equals(getString(R.string.button_button_delete)))
                        confirmAction(sortOrder[position]);

                    return true;
                }
            });

            popup.show();



    }

    public void initGmailService(){

        gmailAccountName = prefs.getString("GmailAccountName", null);

        // With no stored account, gmailEnabled goes false and gmailService keeps its earlier
        // value.
        if (gmailAccountName != null){

            gmailCredential.setSelectedAccountName(gmailAccountName);
            gmailService = new Gmail.Builder(
                    httpTransport, jsonFactory, gmailCredential)
                    .setApplicationName("Teacher Aide Pro")
                    .build();
            gmailEnabled = true;
        }
        else {
            gmailEnabled = false;
        }

    }

    public void loadCustomGrades() {

        String[] array = prefs.getString("customGrades" + classId, " , ").split(",");
        // After the leading blank, names and values alternate. The default " , " splits to 2
        // fields and gives 0 grades; " ,A,1,B,2, " gives 6 fields and 2 grades, with names at 1
        // and 3.
        customGradeCount = (array.length - 2) / 2;

        for (int i = 0; i < customGradeCount; i++) {
            customGradeNames[i] = array[(i * 2) + 1];

        }
    }

    public void showDateMenu(View v, int pos) {

        final int position = pos;
        DateFormat dateFormat7 = new SimpleDateFormat("E, MMM d", Locale.getDefault());
        String dateTitle =  dateFormat7.format(new Date(dateMillis[position]));


        String[] menuTitles;
        String[] menuTitles2;

        PopupMenu popup = new PopupMenu(TeacherAidePro.this, v);

        if (compactMode2) {
            // In compact mode the tapped column is the selection; otherwise it is the current date
            // index.
            selectedColumn = position;
        } else {
            selectedColumn = dateIndex;
        }


            if (compactMode2) {
                menuTitles = new String[]{getString(R.string.menu_date_change), getString(R.string.menu_note_edit), getString(R.string.action_sort_alphabetically), getString(R.string.menu_send_attendance), getString(R.string.menu_rep_export_attendance), getString(R.string.menu_delete_date)};
                menuTitles2 = new String[]{getString(R.string.menu_date_change),  getString(R.string.action_sort_alphabetically), getString(R.string.menu_rep_export_attendance), getString(R.string.menu_delete_date)};
            } else {
                menuTitles = new String[]{getString(R.string.title_multiple_dates), getString(R.string.menu_date_change), getString(R.string.action_sort_alphabetically), getString(R.string.menu_send_attendance), getString(R.string.menu_rep_export_attendance), getString(R.string.menu_delete_date)};
                menuTitles2 = new String[]{getString(R.string.title_multiple_dates), getString(R.string.menu_date_change), getString(R.string.action_sort_alphabetically), getString(R.string.menu_rep_export_attendance), getString(R.string.menu_delete_date)};
            }

            if(checkPlayServices()){
                for (int i = 0; i < menuTitles.length; i++){

                    popup.getMenu().add(0, i, 0, menuTitles[i]);

                }


                if (compactMode2){
                    if (!isOffline && !autoSave){
                        // Both layouts put send-attendance at 3 and export at 4 in menuTitles;
                        // these indices follow the array order above.
                        MenuItem item = popup.getMenu().getItem(3);

                        SpannableString s = new SpannableString(getString(R.string.menu_send_attendance));
                        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)), 0, s.length(), 0);

                        item.setTitle(s);
                    }
                    if (!isOffline && !autoSave && (currentPeriod != 0 || currentYear != 0 || currentTerm != 0)){
                        MenuItem item = popup.getMenu().getItem(4);

                        SpannableString s = new SpannableString(getString(R.string.menu_rep_export_attendance));
                        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)), 0, s.length(), 0);

                        item.setTitle(s);
                    }

                } else {

                    if (!isOffline && !autoSave){
                        MenuItem item = popup.getMenu().getItem(3);

                        SpannableString s = new SpannableString(getString(R.string.menu_send_attendance));
                        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)), 0, s.length(), 0);

                        item.setTitle(s);
                    }
                    if (!isOffline && !autoSave && (currentPeriod != 0 || currentYear != 0 || currentTerm != 0)){
                        MenuItem item = popup.getMenu().getItem(4);

                        SpannableString s = new SpannableString(getString(R.string.menu_rep_export_attendance));
                        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)), 0, s.length(), 0);

                        item.setTitle(s);
                    }
                }

            } else {
                for (int i = 0; i < menuTitles2.length; i++){

                    popup.getMenu().add(0, i, 0, menuTitles2[i]);

                }

                if (compactMode2){

                    if (!isOffline && !autoSave && (currentPeriod != 0 || currentYear != 0 || currentTerm != 0)){
                        // Without Play services, menuTitles2 drops send-attendance (and note edit
                        // in compact mode), so export sits at 2 in compact mode and at 3
                        // otherwise.
                        MenuItem item = popup.getMenu().getItem(2);

                        SpannableString s = new SpannableString(getString(R.string.menu_rep_export_attendance));
                        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)), 0, s.length(), 0);

                        item.setTitle(s);
                    }

                } else {

                    if (!isOffline && !autoSave && (currentPeriod != 0 || currentYear != 0 || currentTerm != 0)){
                        MenuItem item = popup.getMenu().getItem(3);

                        SpannableString s = new SpannableString(getString(R.string.menu_rep_export_attendance));
                        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)), 0, s.length(), 0);

                        item.setTitle(s);
                    }
                }


            }


            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Titles are matched as plain strings; toString() on a tinted SpannableString
                // gives the same text, so tinting an item does not break its match here.
                if (item.getTitle().toString().equals(getString(R.string.title_multiple_dates)))
                    showAllColumns();
                if (item.getTitle().toString().equals(getString(R.string.menu_date_change))) {
                    dateChanged = false;
                    // The picker starts from the tapped column's date, and dateChanged is cleared
                    // before it opens.
                    calendar.setTimeInMillis(dateMillis[position]);
                    showDatePicker();

                }

                if (item.getTitle().toString().equals(getString(R.string.menu_note_edit)))
                    editAttendanceNote(position);

                if (item.getTitle().toString().equals(getString(R.string.action_sort_alphabetically)))
                    sortByColumnName(position);


                if (item.getTitle().toString().equals(getString(R.string.menu_send_attendance))){

                    // initGmailService sets gmailEnabled from the stored account. The attendance
                    // dialog opens whether or not an account is stored.
                    if (autoSave || isOffline) {
                        initGmailService();
                        if (gmailEnabled) {
                            gmailAccountName = prefs.getString("GmailAccountName", null);
                            gmailCredential.setSelectedAccountName(gmailAccountName);
                            gmailService = new Gmail.Builder(
                                    httpTransport, jsonFactory, gmailCredential)
                                    .setApplicationName("Teacher Aide Pro")
                                    .build();

                        }
                        showAttendanceDialog(position);

                    } else {
                        showSubscriptionDialog(getString(R.string.alert_subscribe_email));
                    }
                }

                if (item.getTitle().toString().equals(getString(R.string.menu_rep_export_attendance))) {

                    boolean isSubscriber;
                    // This gate tests only period and term; year is not part of it.
                    if (currentPeriod == 0 && currentTerm == 0 || isOffline || autoSave)
                        isSubscriber = true;
                    else
                        isSubscriber = false;

                    if (isSubscriber) {
                        // With autoSave or isOffline the cell-options dialog opens; the other open
                        // path exports directly.
                        if (autoSave || isOffline) {
                            showCellOptionsDialog(position);
                        } else {
                            exportAttendanceReport(position);
                        }
                    } else {
                            showSubscriptionDialog(getString(R.string.alert_subscribe_export));
                        }
                }

                if (item.getTitle().toString().equals(getString(R.string.menu_delete_date)))
                    confirmDelete(position, dateTitle);

                return true;
            }
        });

        popup.show();

    }

    public void checkCloudBackup(){

        long lastCloudCheck;
        // Either a Dropbox client or a selected Google account counts as backed up; then no prompt
        // is shown and the stamp is not moved.
        boolean backedUp = dropboxClient != null || credential.getSelectedAccount() != null;
        lastCloudCheck = prefs.getLong("lastCloudCheck", -1000L);
        if (lastCloudCheck == -1000L){
            // -1000 marks a first run. The stamp is backdated six days, so under the
            // more-than-10-day rule below the first prompt can come about five days later, once
            // whole days reach 11.
            prefsEditor.putLong("lastCloudCheck", System.currentTimeMillis() - (86400000L * 6));
            prefsEditor.commit();
        } else if (!backedUp) {
            long currentTimeMillis = System.currentTimeMillis();
            long timeDifference2 = (currentTimeMillis - lastCloudCheck);
            long daysElapsed2 = (timeDifference2 / (86400000L));
            if (daysElapsed2 > 10){

                showCloudAccountDialog();
                // Restamping after the prompt means the next one needs another 11 whole days.
                prefsEditor.putLong("lastCloudCheck", System.currentTimeMillis());
                prefsEditor.commit();
            }

        }

    }

    public void loadSettings(){

        baseTextSize = 15;

        // Load Settings Values

        classCount = prefs.getInt("visibleClasses", 1);
        // The term count is stored per year and is 6 when unset.
        visibleTermCount = prefs.getInt("visibleTerms" + currentYear, 6);
        defaultAttendanceValue = prefs.getInt("defaultAttendanceIntValue", 0);
        colorMode = prefs.getString("colorScheme", "colors");
        randomVoiceEnabled = prefs.getBoolean("randomVoiceEnabled", true);
        vibrateTouch = prefs.getBoolean("vibrateTouch", false);
        speakFirstNameOnly = prefs.getBoolean("speakFirstNameOnly", false);
        callOneTime = prefs.getBoolean("callOneTime", true);
        highlightStudents = prefs.getBoolean("highlightStudents", false);
        firstNameFirst = prefs.getBoolean("firstNameFirst", true);
        showNumbers = prefs.getBoolean("studentNumbers", false);
        displayField = prefs.getString("secondaryData", "id");
        showCellComments = prefs.getBoolean("showComments", true);
        useColor = prefs.getBoolean("useColor", true);
        useScrollView = prefs.getBoolean("useScrollView", true);
        reverseOrder = prefs.getBoolean("reverseOrder", false);
        // compactMode2 always mirrors the "useScrollView" setting.
        if (useScrollView) {
            compactMode2 = true;
        } else {
            compactMode2 = false;
        }

        // Load standard grade values.

        String[] array = prefs.getString("standardValues", getString(R.string.pref_standard_grade_values)).split(",");

        for (int i = 0; i < 5; i++) {
            // After a leading blank, entries come in threes: name at 1 + 3i and points at 3 + 3i.
            // i = 4 reads 13 and 15, so the string needs at least 16 fields. Unparseable points
            // become 0, but too few fields throws, since only NumberFormatException is caught.
            gradeLevels[i] = array[1 + (i * 3)];
            try {
                standardPoints[i] = Integer.parseInt(array[3 + (i * 3)]);
            } catch(NumberFormatException ex){
                standardPoints[i] = 0;
            }
        }

        String[] array2 = prefs.getString("defaultAttendanceSymbols", getString(R.string.pref_attendance_symbols)).split(",");
        String[] array3 = prefs.getString("defaultAttendanceText", getString(R.string.pref_attendance_text)).split(",");
        String[] array4 = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,").split(",");

        for (int i = 0; i < 12; i++) {
            attendanceSymbols[i] = array2[i + 1];
            attendanceTexts[i] = array3[i + 1];
            // The color list has no leading blank, so it is read at i, while symbols and texts are
            // read at i + 1. Each color entry is an index into colorPalette; the default first
            // entry 8 picks colorPalette[8].
            attendanceColors[i] = colorPalette[Integer.parseInt(array4[i])];
            // Masking drops the alpha byte, so 0xFF336699 becomes "#336699".
            attendanceHexColors[i] = String.format("#%06X", (0xFFFFFF & attendanceColors[i]));

        }

        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.getDefault());
        // The locale decides the separator, e.g. ',' under de_DE and '.' under en_US.
        decimalSeparator = "" + dfs.getDecimalSeparator();

        String[] array5 = prefs.getString("gradeRangeValues", " ,85,75,60,50, ").split(",");
        // Four thresholds from field 1 on go into colCounts; the default gives 85, 75, 60, 50.
        for (int i = 0; i < 4; i++) {
            colCounts[i] = Integer.parseInt(array5[i + 1]);

        }

        String[] array6 = prefs.getString("gradeRangeColors", " ," + ContextCompat.getColor(this, R.color.appColor1) + "," + ContextCompat.getColor(this, R.color.lightBlue) + "," +
                ContextCompat.getColor(this, R.color.appColor2) + "," + ContextCompat.getColor(this, R.color.appColor3) + "," +
                ContextCompat.getColor(this, R.color.appColor4) + ", ").split(",");
        for (int i = 0; i < 5; i++) {
            // Colors are stored as decimal ARGB ints. Opaque ones are negative, which
            // Integer.parseInt reads through the minus sign. The five values go into classIds.
            classIds[i] = Integer.parseInt(array6[i + 1]);

        }


        String[] array7 = prefs.getString("customTitles" + currentYear, getString(R.string.pref_custom_titles)).split(",");

        // Only fields 1 and 2 of the per-year titles are read.
        customSortLabels[0] = array7[1];
        customSortLabels[1] = array7[2];


    }

    public void showAttendanceMenu(View v, int position, int col) {

        final int row = position;
        final int column = col;
        final int displayColumn;
        String labels[];
        String codes[];
        int counter = 0;

        if (compactMode2) {
            // Outside compact mode only column 0 of scoreViews is drawn, while the data column
            // stays the one passed in.
            displayColumn = column;
        } else {
            displayColumn = 0;
        }

        PopupMenu popup = new PopupMenu(TeacherAidePro.this, v);



        for (int i = 0; i < 12; i++) {
            if (!attendanceSymbols[i].equals("")) {
                counter += 1;
            }
        }

        labels = new String[counter];
        codes = new String[counter];

        int counter2 = 0;

        // codes is kept parallel to labels, so a menu id indexes both and maps back to its
        // attendanceCodes slot. Both passes skip empty symbols, so counter2 ends equal to counter.
        for (int i = 0; i < 12; i++) {
            if (!attendanceSymbols[i].equals("")) {
                // Padding shrinks as the symbol grows: four spaces for one character, two for two,
                // one beyond. This keeps texts roughly aligned, e.g. "(X)    text".
                if (attendanceSymbols[i].length() == 1){
                    labels[counter2] = "(" + attendanceSymbols[i] + ")    " + attendanceTexts[i];
                } else if (attendanceSymbols[i].length() == 2){
                    labels[counter2] = "(" + attendanceSymbols[i] + ")  " + attendanceTexts[i];
                } else{
                    labels[counter2] = "(" + attendanceSymbols[i] + ") " + attendanceTexts[i];
                }

                codes[counter2] = attendanceCodes[i];
                counter2 += 1;

            }
        }

        for (int i = 0; i < labels.length; i++)
            popup.getMenu().add(0, i, 0, labels[i]);



        String[] finalTitles2 = labels;

         popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

             @Override
             public boolean onMenuItemClick(MenuItem item) {

                 // The code is written to the real column and saved before any view changes; the
                 // label is drawn in displayColumn. Only the "colors" scheme repaints the cell
                 // here, and "textColors" does nothing in this handler.
                 attendanceCodes2[row][column] = codes[item.getItemId()];
                 saveAttendance(row);
                 scoreViews[row][displayColumn].setText(finalTitles2[item.getItemId()]);
                 if (colorMode.equals("colors")){
                     updateCell(row, column);
                 }
            else if (colorMode.equals("textColors")){

                 }
                 updateCountLabels();

                 return true;
             }

        });

        popup.show();


    }

    /**
     * Counts checked flags among the first studentCount entries. selectStatus must be at least
     * that long. Entries past studentCount are ignored.
     */
    public void countSelected() {
        selectedCount = 0;
        for (int i = 0; i < studentCount; i++)
            if (selectStatus[i])
                selectedCount++;
    }

    public void seedPreferences() {
        // Every stored list uses the same frame: a leading " ," and a trailing ",". Real entries
        // sit at indexes 1..n after split(","). Here that gives 11 parts, with the students as
        // triples starting at 1 + i * 3.
        String studentNames = " ,Top,Student,A,Middle,One,B,Last,Person,C, "; //list of students in the class list
        String tempNames[] = studentNames.split(",");

        prefsEditor.putString("allStudentsList0", studentNames);

        String studentList = " ,";

        // Writes each name triple followed by "active", 4 fields per student. The result is "
        // ,Top,Student,A,active,Middle,One,B,active,Last,Person,C,active, ".
        for (int i = 0; i < 3; i++) {
            studentList += tempNames[1 + i * 3] + ",";
            studentList += tempNames[1 + i * 3 + 1] + ",";
            studentList += tempNames[1 + i * 3 + 2] + ",";
            studentList += "active,";
        }

        studentList += " ";

        prefsEditor.putString("classStudentNames0", studentList);


        //contact details for each student
        String curKey = studentNames.split(",")[1] + studentNames.split(",")[2] + studentNames.split(",")[3];
        // Per-student keys join the three name fields with no separator. "Top" + "Student" + "A"
        // gives "year0TopStudentA". The same joined key follows "attendance0", "attendanceCom0",
        // "as0" and "assignmentCom0" below.
        String prefix = "year" + 0 + curKey;
        prefsEditor.putString(prefix, " ,Top,Student,A,,,0,M,5555555555,jsmith@school.example,55 Schoolhouse lane!* Anytown!* AnyState 11110,Mr. Jones,,,,,Alex Smith,4155551000,,asmith@company.example,0,Email,,,,,0,Email, ");

        curKey = studentNames.split(",")[4] + studentNames.split(",")[5] + studentNames.split(",")[6];
        prefix = "year" + 0 + curKey;
        prefsEditor.putString(prefix, " ,Middle,One,B,,,0,M,5555555555,jsmith@school.example,55 Schoolhouse lane!* Anytown!* AnyState 11110,Mr. Jones,,,,,Alex Smith,4155551000,,asmith@company.example,0,Email,,,,,0,Email, ");

        curKey = studentNames.split(",")[7] + studentNames.split(",")[8] + studentNames.split(",")[9];
        prefix = "year" + 0 + curKey;
        prefsEditor.putString(prefix, " ,Last,Person,C,,,0,M,5555555555,jsmith@school.example,55 Schoolhouse lane!* Anytown!* AnyState 11110,Mr. Jones,,,,,Alex Smith,4155551000,,asmith@company.example,0,Email,,,,,0,Email, ");


        //date list for each class period
        String datesString = " ,1471849200000,1471935600000,1472022000000,1472108400000, "; //subsequent dates are 24 hours apart
        prefsEditor.putString("date0", datesString);


        //attendance codes and comments for each student on each date
        String[] studentAttendanceStrings = {" ,P,P,P,P, ",
                " ,TU,TE,TU,TE, ",
                " ,UA,AE,UA,AE, "};
        String[] studentAttendanceComments = {" ,Top day 1,Top day 2,Top day 3,Top day 4, ",
                " ,Mid day 1,Mid day 2,Mid day 3,Mid day 4, ",
                " ,,,,, "};
        for (int i = 0; i < 3; i++) {
            curKey = studentNames.split(",")[1 + i * 3] + studentNames.split(",")[1 + i * 3 + 1] + studentNames.split(",")[1 + i * 3 + 2];
            prefsEditor.putString("attendance0" + curKey, studentAttendanceStrings[i]);
            prefsEditor.putString("attendanceCom0" + curKey, studentAttendanceComments[i]);
        }


        //assignment list, date, and category for each class
        String assignmentTitles = " ,Test 1,Test 2,Test 3, ";
        prefsEditor.putString("title0", assignmentTitles);

        String assignmentDescription = " ,,,, ";
        prefsEditor.putString("Adescription0", assignmentDescription);


        String assignmentPoints = " ,10,20,30, ";
        prefsEditor.putString("mxp0", assignmentPoints);

        String assignmentDates = " ,1471849200000,1471935600000,1472022000000, ";
        prefsEditor.putString("Adate0", assignmentDates);

        String assignmentCategories = " ,,,, ";
        prefsEditor.putString("Acat0", assignmentCategories);


        //assignment scores and comments for each student
        String assignmentScores[] = {" ,10,20,30, ",
                " ,5,10,15, ",
                " ,0,MISSING,ABSENT, "};
        String assignmentScoreComments[] = {" ,Test 1 High,Test 2 High,Test 3 High, ",
                " ,Test 1 Med,Test 2 Med,Test 3 Med, ",
                " ,Test 1 Low,Test 2 Low,Test 3 Low, "};

        for (int i = 0; i < 3; i++) {
            curKey = studentNames.split(",")[1 + i * 3] + studentNames.split(",")[1 + i * 3 + 1] + studentNames.split(",")[1 + i * 3 + 2];
            prefsEditor.putString("as0" + curKey, assignmentScores[i]);
            prefsEditor.putString("assignmentCom0" + curKey, assignmentScoreComments[i]);
        }

        // Nothing put on prefsEditor above is stored until this synchronous commit writes it all
        // at once.
        prefsEditor.commit();
    }

    public void showDatePicker() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Create and show the dialog using the customized DatePickerFragment
        dataHelper = DatePickerFragment.newInstance(this, new DateSetCallback() {
            // Only the first onDateSet call on this callback changes anything. A repeated call
            // cannot append a second column or overwrite dateIndex again.
            public boolean handled = false;

            @Override
            public void onDateSet(int year, int month, int day) {
                if (!handled) {
                    if (dateChanged) {

                        //dateIndex is the date we are inserting - add a new column to attendance
                        dateIndex = columnCount2;
                        columnCount2 += 1;
                        currentColumn = dateIndex;
                        // Appends one date column at index columnCount2 and then grows the count,
                        // so columnCount2 - 1 below equals dateIndex. Each row of
                        // attendanceComments and attendanceCodes2, and dateMillis, must already
                        // have room for that index, or the write throws. The column is fully
                        // filled and its date stored before sortDatesAndData() is called.
                        for (int j = 0; j < studentCount; j++) {
                            attendanceComments[j][columnCount2 - 1] = "";
                            // Inactive students always get "D" in a new column, whatever the
                            // default is. Otherwise -1 means leave the cell blank, and any other
                            // value indexes attendanceCodes.
                            if (statuses[j].equals("inactive")) {
                                attendanceCodes2[j][columnCount2 - 1] = "D";
                            } else if (defaultAttendanceValue == -1) {
                                attendanceCodes2[j][columnCount2 - 1] = "";
                            } else {
                                attendanceCodes2[j][columnCount2 - 1] = attendanceCodes[defaultAttendanceValue];
                            }
                        }

                        //store the new date value in the dates array
                        Calendar cal = Calendar.getInstance();
                        // Calendar.set(year, month, day) takes a 0-based month. It leaves the
                        // hour, minute and second from getInstance(), so the stored millis carry
                        // the current time of day, not midnight.
                        cal.set(year, month, day);

                        dateMillis[dateIndex] = cal.getTimeInMillis();

                        sortDatesAndData();
                        refreshLayout(true);
                        handled = true;
                    } else {
                        Calendar cal = Calendar.getInstance();
                        cal.set(year, month, day);
                        dateMillis[selectedColumn] = cal.getTimeInMillis();

                        sortDatesAndData();
                        refreshView();
                        handled = true;
                    }
                }

            }
        }, calendar);
        dataHelper.show(ft, "DateDialogFragment");
        dataHelper.setCancelable(true);
    }

    public void launchStudentList() {
        vibrate();
        disableNavigation();

        // The list screen opens 50 ms after vibrate() and disableNavigation(), on the thread that
        // created this Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent classListIntent = new Intent(TeacherAidePro.this, ManageStudentList.class);
                classListIntent.putExtra("currentYear", currentYear);
                classListIntent.putExtra("currentTerm", currentTerm);
                classListIntent.putExtra("currentClass", currentPeriod);
                classListIntent.putExtra("deviceType", deviceType);
                classListIntent.putExtra("yearName", yearNames[currentYear]);
                classListIntent.putExtra("market", accountType);

                if (classNames2[currentPeriod].equals(""))
                    classListIntent.putExtra("className", getString(2131886932) + " " + (currentPeriod + 1));
                else
                    classListIntent.putExtra("className", classNames2[currentPeriod].replace("*!", ","));

                startActivity(classListIntent);
            }
        }, 50);
    }

    /**
     * Builds a full-screen tutorial layer over the current content, using spacer strips in
     * colorPrimaryDark to place arrows and labels. Each call adds a new layer, and contentLayout7
     * points at the newest one.
     */
    public final void showOverlay() {
        int tempFontSize = deviceType.equals("phone") ? 13 : 16;
        int colorPrimaryDark = ContextCompat.getColor(this, 2131099678);

        // Stays true while the overlay is showing. A tap anywhere on it hides it and clears the
        // flag.
        hasSeenTutorial = true;

        LinearLayout.LayoutParams containerDetails = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int leftMarginLocal = useScrollView ? 0 : leftMargin;
        // Horizontal offset of the second-row arrow and label. With baseWidth 300, scale 2 and
        // leftMargin 40, this gives 300 + 260 + 40 = 600 px. With useScrollView the margin term is 0.
        int shiftRight = baseWidth + (int) (130 * scale) + leftMarginLocal;

        contentLayout7 = new LinearLayout(this);
        contentLayout7.setOrientation(LinearLayout.VERTICAL);
        contentLayout7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentLayout7.setVisibility(View.GONE);
                hasSeenTutorial = false;
            }
        });


        LinearLayout titleRow = new LinearLayout(this);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.BOTTOM | Gravity.START);

        LinearLayout titleLeftSpacer = new LinearLayout(this);
        titleLeftSpacer.setBackgroundColor(colorPrimaryDark);

        // Width is the screen minus 80 * scale, which pushes the first arrow toward the right
        // edge.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth - (int) (80 * scale), (int) (60 * scale));
        titleLeftSpacer.setLayoutParams(lp);


        ImageView arrowLeft = new ImageView(this);
        arrowLeft.setImageResource(2131230891);
        // MULTIPLY with colorPrimaryDark tints the arrow image to match the surrounding strips.
        // Each arrow below uses the same filter.
        arrowLeft.setColorFilter(colorPrimaryDark, PorterDuff.Mode.MULTIPLY);

        LinearLayout titleRightSpacer = new LinearLayout(this);
        titleRightSpacer.setBackgroundColor(colorPrimaryDark);
        titleRightSpacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        titleRow.addView(titleLeftSpacer);
        titleRow.addView(arrowLeft);
        titleRow.addView(titleRightSpacer);


        LinearLayout titleRow2 = new LinearLayout(this);
        LinearLayout.LayoutParams lp21 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (35 * scale));
        titleRow2.setLayoutParams(lp21);
        titleRow2.setOrientation(LinearLayout.HORIZONTAL);
        titleRow2.setGravity(Gravity.END);
        titleRow2.setBackgroundColor(colorPrimaryDark);

        TextView actionBarTaTC = new TextView(this);
        actionBarTaTC.setTextSize(baseTextSize);
        actionBarTaTC.setGravity(Gravity.END);
        actionBarTaTC.setTextColor(Color.WHITE);


        actionBarTaTC.setText(getString(2131886711));


        titleRow2.addView(actionBarTaTC);


        int spacerHeight = (int) (55 * scale);
        LinearLayout spacer = new LinearLayout(this);
        spacer.setBackgroundColor(colorPrimaryDark);
        spacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, spacerHeight));


        LinearLayout actionBar = new LinearLayout(this);
        actionBar.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout arrowRow = new LinearLayout(this);
        arrowRow.setBackgroundColor(colorPrimaryDark);
        LinearLayout.LayoutParams lp33 = new LinearLayout.LayoutParams(shiftRight, LinearLayout.LayoutParams.MATCH_PARENT);
        arrowRow.setLayoutParams(lp33);


        ImageView arrowRight0 = new ImageView(this);
        arrowRight0.setImageResource(2131230891);
        arrowRight0.setColorFilter(colorPrimaryDark, PorterDuff.Mode.MULTIPLY);

        LinearLayout arrowRow1b = new LinearLayout(this);
        arrowRow1b.setBackgroundColor(colorPrimaryDark);
        arrowRow1b.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        actionBar.addView(arrowRow);
        actionBar.addView(arrowRight0);
        actionBar.addView(arrowRow1b);


        /*
        Informative Overlay case
         */

        int minAdditionalTextHeight = (int) (40 * scale);

        LinearLayout hiderow = new LinearLayout(this);
        hiderow.setOrientation(LinearLayout.HORIZONTAL);
        hiderow.setBackgroundColor(colorPrimaryDark);


        LinearLayout whitespace3 = new LinearLayout(this);
        LinearLayout.LayoutParams lp13 = new LinearLayout.LayoutParams(shiftRight, LinearLayout.LayoutParams.MATCH_PARENT);
        whitespace3.setLayoutParams(lp13);

        TextView hideString = new TextView(this);
        int width = (int) (180 * scale);
        hideString.setWidth(width);
        hideString.setHeight(minAdditionalTextHeight);
        hideString.setTextSize(baseTextSize);
        hideString.setGravity(Gravity.CENTER);
        hideString.setTextColor(Color.WHITE);
        hideString.setText(attendanceMode ? getString(2131886208)
                : getString(2131886180));

        LinearLayout filler1 = new LinearLayout(this);
        filler1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


        hiderow.addView(whitespace3);
        hiderow.addView(hideString);
        hiderow.addView(filler1);


        LinearLayout arrowRow1 = new LinearLayout(this);
        arrowRow1.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout arrowRow1a = new LinearLayout(this);
        int arrowOffset = 5;
        arrowRow1a.setBackgroundColor(colorPrimaryDark);
        // Left offset of the first up-arrow: 5 * scale plus the side margin, which is 0 in full
        // screen.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams((int) (arrowOffset * scale) + leftMarginLocal, LinearLayout.LayoutParams.MATCH_PARENT);
        arrowRow1a.setLayoutParams(lp2);


        ImageView arrowUp = new ImageView(this);
        arrowUp.setImageResource(2131230891);
        arrowUp.setColorFilter(colorPrimaryDark, PorterDuff.Mode.MULTIPLY);


        LinearLayout arrowRow2a = new LinearLayout(this);
        int arrowOffset2 = 80;
        arrowRow2a.setBackgroundColor(colorPrimaryDark);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams((int) (arrowOffset2 * scale), LinearLayout.LayoutParams.MATCH_PARENT);
        arrowRow2a.setLayoutParams(lp3);

        ImageView arrowUp2 = new ImageView(this);
        arrowUp2.setImageResource(2131230891);
        arrowUp2.setColorFilter(colorPrimaryDark, PorterDuff.Mode.MULTIPLY);

        ImageView arrowUp3 = new ImageView(this);
        arrowUp3.setImageResource(2131230891);
        arrowUp3.setColorFilter(colorPrimaryDark, PorterDuff.Mode.MULTIPLY);

        LinearLayout arrowRow2b = new LinearLayout(this);
        arrowRow2b.setBackgroundColor(colorPrimaryDark);
        arrowRow2b.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        arrowRow1.addView(arrowRow1a);
        arrowRow1.addView(arrowUp);
        arrowRow1.addView(arrowRow2a);
        arrowRow1.addView(arrowUp2);
        arrowRow1.addView(arrowRow2b);


        LinearLayout labelRow = new LinearLayout(this);
        labelRow.setHorizontalGravity(0);
        labelRow.setBackgroundColor(colorPrimaryDark);

        int width2 = (int) (100 * scale);

        TextView labelShim = new TextView(this);
        labelShim.setWidth(leftMarginLocal);

        TextView test = new TextView(this);
        test.setText(getString(2131886615));
        test.setTextSize(tempFontSize);
        test.setTextColor(Color.WHITE);
        test.setGravity(Gravity.START);
        test.setWidth(width2);
        test.setPadding(spacingPx, 0, 0, 0);

        TextView test2 = new TextView(this);
        test2.setText(getString(2131887220));
        test2.setTextSize(tempFontSize);
        test2.setTextColor(Color.WHITE);
        test2.setGravity(Gravity.START);
        test2.setPadding(spacingPx, 0, 0, 0);
        test2.setWidth(baseWidth);

        labelRow.addView(labelShim);
        labelRow.addView(test);
        labelRow.addView(test2);


        LinearLayout videoTutorialArea = new LinearLayout(this);
        videoTutorialArea.setOrientation(LinearLayout.VERTICAL);
        videoTutorialArea.setBackgroundColor(colorPrimaryDark);

        // Fills the height left after the fixed rows. The scaled terms sum to 338 * scale. With
        // screenHeight 1600, scale 2 and spacerHeight 110, the result is 1600 - 676 - 110 = 814
        // px.
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight - 37 * scale * 4 - spacerHeight - (scale * 40 * 2 + 20 * scale * 3) - scale * 50));
        videoTutorialArea.setLayoutParams(lp4);
        videoTutorialArea.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout videoTutorialAreaTitle = new LinearLayout(this);
        videoTutorialAreaTitle.setGravity(Gravity.CENTER);

        TextView tutorialLinkTitle = new TextView(this);
        tutorialLinkTitle.setText(getString(2131887398));
        tutorialLinkTitle.setTextSize(22);
        tutorialLinkTitle.setTextColor(Color.WHITE);
        tutorialLinkTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        tutorialLinkTitle.setTypeface(null, Typeface.BOLD);
        final String playListId = "PLSK1n2fJv6r7sWfgwe1oVZnu_9g-NccIq";

        tutorialLinkTitle.setPadding(0, 4 * spacingPx, 0, 0);
        // opens the video tutorial playlist
        tutorialLinkTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/playlist?list=" + playListId)));
            }
        });

        videoTutorialAreaTitle.addView(tutorialLinkTitle);
        videoTutorialArea.addView(videoTutorialAreaTitle);


        ImageView mImg57 = new ImageView(this);
        mImg57.setImageResource(2131230891);
        mImg57.setColorFilter(colorPrimaryDark, PorterDuff.Mode.MULTIPLY);
        LinearLayout.LayoutParams lp420 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mImg57.setLayoutParams(lp420);

        LinearLayout footer = new LinearLayout(this);
        footer.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout arrowRow3a = new LinearLayout(this);
        arrowRow3a.setBackgroundColor(colorPrimaryDark);
        // Spacer plus the 170 * scale wide controlsText fills the screen width exactly, so the
        // footer text ends at the right edge.
        LinearLayout.LayoutParams lp32 = new LinearLayout.LayoutParams((int) ((screenWidth - 170 * scale)), LinearLayout.LayoutParams.MATCH_PARENT);
        arrowRow3a.setLayoutParams(lp32);


        TextView controlsText = new TextView(this);

        if (attendanceMode)
            controlsText.setText(getString(2131886795));
        else
            controlsText.setText(getString(2131886794));

        controlsText.setTextSize(16);
        controlsText.setWidth((int) (170 * scale));
        controlsText.setGravity(Gravity.START);
        controlsText.setBackgroundColor(colorPrimaryDark);
        controlsText.setTextColor(Color.WHITE);

        footer.addView(arrowRow3a);
        footer.addView(controlsText);


        LinearLayout arrowRow3b = new LinearLayout(this);
        arrowRow3b.setBackgroundColor(colorPrimaryDark);
        arrowRow3b.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


        contentLayout7.addView(titleRow);
        contentLayout7.addView(titleRow2);
        contentLayout7.addView(spacer);
        contentLayout7.addView(actionBar);
        contentLayout7.addView(hiderow);
        contentLayout7.addView(arrowRow1);
        contentLayout7.addView(labelRow);
        contentLayout7.addView(videoTutorialArea);
        contentLayout7.addView(footer);
        contentLayout7.addView(arrowRow3b);


        addContentView(contentLayout7, containerDetails);
    }

    /**
     * Asks which copies of the attendance report to produce for column index, then starts
     * ClassroomLoadTask. The dialog cannot be dismissed except through its buttons.
     */
    public void showAttendanceDialog(final int index) {
        //show dialog with instructions and checkboxes for all necessary preferences
        dateIndex2 = index;

        AlertDialog.Builder alert = new AlertDialog.Builder(TeacherAidePro.this);

        LinearLayout layoutB = new LinearLayout(this);
        layoutB.setOrientation(LinearLayout.VERTICAL);
        layoutB.setPadding(spacingPx, spacingPx * 4, spacingPx, spacingPx);

        TextView tv = new TextView(this);
        tv.setText(getString(2131887239));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        LinearLayout subheading = new LinearLayout(this);
        subheading.setOrientation(LinearLayout.HORIZONTAL);
        subheading.setPadding(spacingPx * 6, 0, spacingPx, 0);

        final CheckBox checkBox_students = new CheckBox(this);
        checkBox_students.setText(getString(2131887151));
        checkBox_students.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        final CheckBox checkBox_parents = new CheckBox(this);
        checkBox_parents.setText(getString(2131887149));
        checkBox_parents.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);


        // The student checkbox, whose copy goes out as a text, is added only on devices with
        // telephony (needsSetup). When it is hidden it is never checked, so includeStudentCopy
        // stays false.
        if (needsSetup)
            subheading.addView(checkBox_students);
        subheading.addView(checkBox_parents);

        layoutB.addView(tv);
        layoutB.addView(subheading);

        TextView tv2 = new TextView(this);
        tv2.setTextSize(12);
        tv2.setPadding(6 * spacingPx, 0, spacingPx * 4, spacingPx * 3);


        final CheckBox teacherCopy = new CheckBox(this);
        teacherCopy.setPadding(spacingPx, spacingPx * 3, spacingPx, spacingPx * 2);
        teacherCopy.setText(getString(2131886922));
        teacherCopy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        TextView tv3 = new TextView(this);
        tv3.setTextSize(12);
        tv3.setText(getString(2131886920));
        tv3.setPadding(spacingPx * 8, 0, spacingPx * 4, spacingPx * 3);

        layoutB.addView(tv2);
        layoutB.addView(teacherCopy);
        layoutB.addView(tv3);

        // Reads attendanceSymbols[1] and [2], so that array needs at least 3 entries.
        String instructionText = getString(2131886873) + " " + attendanceSymbols[1] + " " + getString(2131886890) + " " + attendanceSymbols[2];
        // Without gmailEnabled the parent option is disabled and tv2 shows the explanation.
        // Otherwise tv2 is removed from the layout.
        if (!gmailEnabled) {
            tv2.setText(getString(2131886244));
            tv2.setTextColor(ContextCompat.getColor(this, 2131099682));
            checkBox_parents.setEnabled(false);
        } else
            tv2.setVisibility(View.GONE);

        alert.setMessage(instructionText);
        alert.setView(layoutB);
        alert.setCancelable(false);
        alert.setPositiveButton(getString(2131887148), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // All three flags are reset on every confirm, so choices from an earlier dialog
                // never carry over.
                includeStudentCopy = false;
                includeParentCopy = false;
                includeTeacherCopy = false;
                attendanceType = "attendance";
                currentClassIndex = index;

                if (checkBox_students.isChecked()) {
                    includeStudentCopy = true;
                }

                if (checkBox_parents.isChecked()) {
                    includeParentCopy = true;
                }

                if (teacherCopy.isChecked()) {
                    includeTeacherCopy = true;
                }

                new SaveAttendanceTask().execute(new String[]{"hi", null, null});

            }
        });

        alert.setNegativeButton(getString(2131886269), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //do nothing
            }
        });

        // Opens the bulk email settings instead of sending. The dialog closes and no task is
        // started.
        alert.setNeutralButton(getString(2131887179), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(TeacherAidePro.this, SettingsBulkEmailOptions.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("market", accountType);

                startActivity(intent);
            }
        });
        alert.create().show();

    }

    /**
     * Rewrites each row's name and secondary label from the current arrays and display options,
     * then updates the active-student count.
     */
    public void refreshStudentList2() {

        String indexValue;
        int activeCounter2 = 0;

        for (int j = 0; j< studentCount; j++) {
            if(showNumbers){
                indexValue = (j+1<9)? " " + (j+1) + ". " : (j+1) + ". ";
            } else {
                indexValue = "";
            }
            // Inactive students always show the full name plus the status label, whatever
            // displayField is.
            if(statuses[j].equals("inactive")) {
                if (firstNameFirst) nameViews[j].setText(indexValue + firstNames[j] + " " + lastNames[j]);
                else nameViews[j].setText(indexValue + lastNames[j] + ", " + firstNames[j]);
                bottomLabels[j].setText(getString(2131886660));

                bottomLabels[j].setTextColor(ContextCompat.getColor(TeacherAidePro.this, 2131099756));
            } else {
                bottomLabels[j].setTextColor(ContextCompat.getColor(TeacherAidePro.this, 2131099763));
                if (firstNameFirst){
                    if(displayField.equals("id")) {
                        nameViews[j].setText(indexValue + firstNames[j] + " " + lastNames[j]);
                        bottomLabels[j].setText(studentIds[j]);
                    } else if(displayField.equals("name")) {
                        nameViews[j].setText(indexValue + firstNames[j]);
                        bottomLabels[j].setText(lastNames[j]);
                    } else if(displayField.equals("custom1")) {
                        nameViews[j].setText(indexValue + firstNames[j] + " " + lastNames[j]);
                        bottomLabels[j].setText(custom1Values[j]);
                    } else if(displayField.equals("custom2")) {
                        nameViews[j].setText(indexValue + firstNames[j] + " " + lastNames[j]);
                        bottomLabels[j].setText(advisorSubjects[j]);
                    }
                } else {
                    // Any displayField value other than these four leaves both views of an active
                    // student unchanged.
                    if(displayField.equals("id")) {
                        nameViews[j].setText(indexValue + lastNames[j] + ", " + firstNames[j]);
                        bottomLabels[j].setText(studentIds[j]);
                    } else if(displayField.equals("name")) {
                        nameViews[j].setText(indexValue + lastNames[j]);
                        bottomLabels[j].setText(firstNames[j]);
                    } else if(displayField.equals("custom1")) {
                        nameViews[j].setText(indexValue + lastNames[j] + ", " + firstNames[j]);
                        bottomLabels[j].setText(custom1Values[j]);
                    } else if(displayField.equals("custom2")) {
                        nameViews[j].setText(indexValue + lastNames[j] + ", " + firstNames[j]);
                        bottomLabels[j].setText(advisorSubjects[j]);
                    }
                }
                activeCounter2++;
            }
        } // for j
        // Only students that are not inactive are counted; a count of one uses the singular label.
        if(activeCounter2==1) classSubLabel.setText("("+ activeCounter2 + " "
            + getString(2131887231) + ")" );
        else classSubLabel.setText("("+ activeCounter2 + " " + getString(2131887243) + ")" );
    }


    /**
     * Menu for random options: an optional reset plus a link to the random-options settings.
     */
    public void randomOptions(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        // The reset entry is offered only when callOneTime is set.
        if(callOneTime)popup.getMenu().add(0, 0, 0, getString(2131887002));
        popup.getMenu().add(0, 1, 0, getString(2131886976));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId()==0){

                    showResetDialog();
                }
                if(item.getItemId()==1){

                    Intent intent = new Intent(TeacherAidePro.this,
                        SettingsRandomOptions.class);

                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("market", accountType);

                    startActivity(intent);
                }
                return true;
            }
        });

        popup.show();
    }


    // Fills every empty score in the given column with one value
    public void promptForValue(final int columnIndex) {

        AlertDialog.Builder alertDialogBuilder =
            new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(2131886498));

        LinearLayout newLayout = new LinearLayout(this);
        newLayout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setFocusable(true);
        input.requestFocus();

        String activeInputMethod = Settings.Secure.getString(getContentResolver(),
            Settings.Secure.DEFAULT_INPUT_METHOD);

        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault());

        // Change numerical input parameters depending on device
        if (!activeInputMethod.contains("com.sec.android.inputmethod")) {

            // Other keyboards are limited to digits, a minus sign and the locale's decimal
            // separator.
            input.setKeyListener(DigitsKeyListener.getInstance("-0123456789" +
                decimalFormatSymbols.getDecimalSeparator()));

        } else if (String.valueOf(decimalFormatSymbols.getDecimalSeparator())
            .equals(",")) {

            // On this keyboard with a comma locale, typed dots are rewritten to commas instead of
            // restricting the allowed keys.
            input.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                    String inString = input.getText().toString();

                    // With a comma already present, a newly typed trailing dot is dropped so the
                    // number keeps a single separator: "3,5." becomes "3,5".
                    if(inString.endsWith(".") && inString.contains(",")){

                        inString = inString.replace(".", "");
                        inString = inString.replace(".", ",");
                        // setText re-enters onTextChanged; the second pass finds no dot and leaves
                        // the text unchanged, which ends the recursion.
                        input.setText(inString);
                        // The cursor is moved to the end because setText would otherwise put it at
                        // the start.
                        input.setSelection(inString.length());

                    }  else if (inString.contains(".")){

                        inString = inString.replace(".", ",");
                        input.setText(inString);
                        input.setSelection(inString.length());

                    }
                }
            });
        }


        newLayout.addView(input);
        alertDialogBuilder.setView(newLayout);

        alertDialogBuilder.setPositiveButton(getString(2131886086), new DialogInterface
            .OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Stored as the score dialog stores a typed score, with "." as the decimal mark.
                String x = new GradeCalculator().toStoredScore(TeacherAidePro.this, input.getText().toString(), classId);

                for (int j = 0; j < studentCount; j++) {

                    // Only empty cells are filled; scores already entered stay as they are.
                    if (assignmentScores[j][columnIndex].equals("")) {

                        assignmentScores[j][columnIndex] = x;
                        saveComments(j);

                    }

                }
                // Edits for all rows are committed once after the loop.
                prefsEditor.commit();

                refreshView();
                InputMethodManager imm =
                    (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

            }
        });

        alertDialogBuilder.setNegativeButton(getString(2131886269), new DialogInterface
            .OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                InputMethodManager imm =
                    (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

            }
        });

        alertDialogBuilder.show();
        input.requestFocus();
        InputMethodManager imgr = (InputMethodManager)
            this.getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, which is why both
        // dialog buttons hide it.
        imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void moveStudentDown(int studentSelected){

        // Only a student with a row below can move down; the last row shows a message instead.
        if(studentSelected< studentCount -1){
            // firstNames
        String firstNameCache;
            firstNameCache= firstNames[studentSelected+1];
            firstNames[studentSelected+1] = firstNames[studentSelected];
            firstNames[studentSelected] = firstNameCache;
        // lastNames
        String lastNameCache;
            lastNameCache= lastNames[studentSelected+1];
            lastNames[studentSelected+1] = lastNames[studentSelected];
            lastNames[studentSelected] = lastNameCache;
        // studentIds
        String studentIdCache;
            studentIdCache= studentIds[studentSelected+1];
            studentIds[studentSelected+1] = studentIds[studentSelected];
            studentIds[studentSelected] = studentIdCache;
        // status (active? or inactive?)
        String statusCache;
            statusCache= statuses[studentSelected+1];
                statuses[studentSelected+1] = statuses[studentSelected];
                statuses[studentSelected] = statusCache;

        // The roster is saved as " ," followed by "first,last,id,status," per student and a
        // closing " ", e.g. " ,Ann,Lee,7,active, ".
        String nameStrings =" ,";
            String nameString;
            for (int j = 0; j< studentCount; j++){
                nameString = nameStrings + firstNames[j] + ",";
                nameString = nameString + lastNames[j] + ",";
                nameString = nameString + studentIds[j] + ",";
                nameString = nameString + statuses[j] + ",";
                nameStrings = nameString;
            }
            nameStrings=nameStrings + " ";
            prefsEditor.putString("classStudentNames" + classId, nameStrings);
            prefsEditor.commit();

            // The arrays are reloaded from the saved string so every dependent view reads the new
            // order.
            loadPreferences();
            refreshStudentList();
            refreshView();
        } else {
            toast(getString(2131886687));
        }
    }

    /**
     * Builds a menu of grade levels and special marks for one cell and applies the choice to that
     * cell.
     */
    public void showMarkMenu(View view, final int row, final int col) {

        PopupMenu popup = new PopupMenu(this, view);

        int numberOfGrades = 0;

        // Only non-empty labels among the five levels get an entry; the four extra entries are
        // missing, absent, exempt and clear, so three labels give seven items.
        for(int j =0; j<5; j++){
            if(!gradeLevels[j].equals("")) numberOfGrades++;
        }

        numberOfGrades = numberOfGrades + 4;

        final String[] menuNames;
        menuNames =new String[numberOfGrades];

        final String[] menuValues;
        menuValues =new String[numberOfGrades];

        int counter2 = 0;
        for(int j =0; j<5; j++){
            if(!gradeLevels[j].equals("")){
                menuNames[counter2] = gradeLevels[j];
                // The stored code keeps the label's original slot, so labels "A", "", "C" give
                // "S1" and "S3", not "S1" and "S2".
                menuValues[counter2] = "S" + (j + 1);
                counter2++;
            }
        }

        menuNames[counter2] = getString(2131886773);
        menuValues[counter2] = "MISSING";

        counter2++;
        menuNames[counter2] = getString(2131886085);
        menuValues[counter2] = "ABSENT";

        counter2++;
        menuNames[counter2] = getString(2131886506);
        menuValues[counter2] = "EXEMPT";

        counter2++;
        menuNames[counter2] = getString(2131886488);
        menuValues[counter2] = "";

        for(int j = 0; j<numberOfGrades; j++){
            // The item id equals the index into menuValues, which the click handler relies on.
            popup.getMenu().add(0, j, 0, menuNames[j]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                int scoreK = 0;
                // In compact mode each row has one view per column; otherwise the row has a single
                // score view at index 0.
                if(compactMode2) scoreK=col;
                GradeCalculator gc = new GradeCalculator();

                // sortOrder maps the displayed column to the stored assignment column, so the
                // score lands in the right assignment after sorting.
                assignmentScores[row][sortOrder[col]] = menuValues[item.getItemId()];
                scoreViews[row][scoreK].setText(gc.getDisplayScore(TeacherAidePro.this,
                    assignmentScores[row][sortOrder[col]], classId));
                saveScores(row);
                styleCell(row, col);
                computeScores();
                updateSummaries();
                return true;
            }
        });
        popup.show();
    }

    /**
     * Switches to the chosen class, saves it as current and rebuilds the screen for it.
     */
    public void selectClassPopup(View view) {


        PopupMenu popup = new PopupMenu(this, view);

        for(int j =0 ; j<classCount; j++ ){
            String classNumber = classNames2[j];
            // The stored marker "*!" is displayed as a comma in class names.
            popup.getMenu().add(0, j, 0, classNumber.replace("*!", ","));
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                fab.show();
                clearSelections();
                currentPeriod = item.getItemId();
                prefsEditor.putInt("currentPeriod", currentPeriod);
                prefsEditor.commit();

                updateLockIcons();
                invalidateOptionsMenu();

                // The class key packs year, term and period into one number, e.g. year 3, term 2,
                // period 5 gives 30205; it stays unique only while term and period are below 100.
                classId =(currentYear * 10000)+ (currentTerm * 100)+ currentPeriod;

                classNameLabel.setText(classNames2[currentPeriod].replace("*!", ","));

                // Reset selections so old indices do not point past the new class
                assignmentIndex = -1;
                dateIndex = -1;
                // Preferences are reloaded only after classId changes, because the keys they read
                // carry classId as a suffix.
                loadPreferences();

                new BackgroundTask().execute(new String[]{"hi", null, null});

                refreshStudentList();
                refreshLayout(true);
                showScrollAlert();
                return true;
            }
        });
        popup.show();
    }

    /**
     * Shows the sort choices, whose slot 5 depends on the view: missing work in the grades view,
     * average in the attendance view.
     */
    public void showSortMenu(View view) {

        PopupMenu popup = new PopupMenu(this, view);
        // Both menu arrays hold exactly eight entries, matching this count.
        int sortArrayLength = 8;
        String[] sortMenu;

        if(!attendanceMode) {
            sortMenu = new String[]{getString(2131887205), getString(2131887204),
                getString(2131887203),
                getString(2131887202), getString(2131886556),
                getString(2131886878), customSortLabels[0], customSortLabels[1]
            };
        } else {
            sortMenu = new String[]{getString(2131887205), getString(2131887204),
                getString(2131887203),
                getString(2131887202),
                getString(2131886556), getString(2131887199),
                customSortLabels[0], customSortLabels[1]};
        }

        for(int j =0; j<sortArrayLength; j++){
            popup.getMenu().add(0, j, 0, sortMenu[j]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Items 0 to 4 are the same in both modes; item 5 differs between them, so the
                // later items are matched by title.
                if(item.getItemId()==0) sortByLastNameAndSave();
                else if(item.getItemId()==1) sortByFirstNameAndSave();
                else if(item.getItemId()==2) sortByLastName();
                else if(item.getItemId()==3) sortByNickname();
                else if(item.getItemId()==4) sortByGender();

                else {
                    if(item.getTitle().toString()
                        .equals(getString(2131887199)))
                        sortByScore();
                    else if(item.getTitle().toString().equals(
                        getString(2131886878)))
                        sortAndSaveStudents();
                    else if (item.getTitle().toString().equals(customSortLabels[0]))
                        sortByGroupName();
                    else if(item.getTitle().toString().equals(customSortLabels[1]))
                        sortByName();
                }
                return true;
            }
        });
        popup.show();
    }

    public String formatOneDecimal(float num){

        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        // Any separator other than "." gives comma decimals with dot grouping.
        if (decimalSeparator.equals(".")){
            otherSymbols.setDecimalSeparator('.');
            otherSymbols.setGroupingSeparator(',');
        } else {
            otherSymbols.setDecimalSeparator(',');
            otherSymbols.setGroupingSeparator('.');
        }

        DecimalFormat df = new DecimalFormat("###,###.###", otherSymbols );
        df.setRoundingMode(RoundingMode.HALF_UP);
        // Up to one fraction digit with half-up rounding: 1234.56 gives "1,234.6" and 5.0 gives
        // "5".
        df.setMinimumFractionDigits(0);
        df.setMaximumFractionDigits(1);
        String scoreString = df.format(num);
        return scoreString;
    }

    public void moveStudentUp(int studentSelected) {

        // The first row cannot move up; an alert is shown instead.
        if (studentSelected > 0) {
            // firstNames
            String firstNameCache;
            firstNameCache = firstNames[studentSelected - 1];
            firstNames[studentSelected - 1] = firstNames[studentSelected];
            firstNames[studentSelected] = firstNameCache;

            // lastNames
            String lastNameCache;
            lastNameCache = lastNames[studentSelected - 1];
            lastNames[studentSelected - 1] = lastNames[studentSelected];
            lastNames[studentSelected] = lastNameCache;

            // studentIds
            String studentIdCache;
            studentIdCache = studentIds[studentSelected - 1];
            studentIds[studentSelected - 1] = studentIds[studentSelected];
            studentIds[studentSelected] = studentIdCache;

            // status (active? or inactive?)
            String statusCache;
            statusCache = statuses[studentSelected - 1];
            statuses[studentSelected - 1] = statuses[studentSelected];
            statuses[studentSelected] = statusCache;

            String nameStrings = " ,";
            String nameString;

            for (int j = 0; j < studentCount; j++) {
                nameString = nameStrings + firstNames[j] + ",";
                nameString = nameString + lastNames[j] + ",";
                nameString = nameString + studentIds[j] + ",";
                nameString = nameString + statuses[j] + ",";
                nameStrings = nameString;
            }
            nameStrings = nameStrings + " ";
            prefsEditor.putString("classStudentNames" + classId, nameStrings);
            prefsEditor.commit();

            loadPreferences();
            refreshStudentList();
            refreshView();
        } else {
            showAlert(getString(2131886123), getString(2131886543));
        }
    }


    public void showSubscriptionDialog(String message){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(2131886123))
            .setMessage(message)
            .setCancelable(true)
            .setPositiveButton(getString(2131887260), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    Intent i = new Intent(TeacherAidePro.this, SettingsSubscription.class);

                    i.putExtra("scale", scale);
                    i.putExtra("deviceType", deviceType);
                    i.putExtra("market", accountType);
                    startActivity(i);
                }
            })
            .setNegativeButton(getString(2131886434), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
        builder.create().show();

    }

    public String formatTwoDecimals(float num){

        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        if (decimalSeparator.equals(".")){
            otherSymbols.setDecimalSeparator('.');
            otherSymbols.setGroupingSeparator(',');
        } else {
            otherSymbols.setDecimalSeparator(',');
            otherSymbols.setGroupingSeparator('.');
        }

        DecimalFormat df = new DecimalFormat("###,###.###", otherSymbols );
        df.setRoundingMode(RoundingMode.HALF_UP);
        // Always exactly two fraction digits: 5 gives "5.00" and 1234.5 gives "1,234.50".
        df.setMinimumFractionDigits(2);
        df.setMaximumFractionDigits(2);

        String scoreString = df.format(num);
        return scoreString;


    }

    /**
     * Reads the comma-separated assignment lists for the current class into the parallel arrays,
     * filling gaps with defaults.
     */
    public void loadAssignments() {

        String titlePrefString = "title" + classId;
        String descriptionString = "Adescription" + classId;
        String assignmentDate = "Adate" + classId;
        String maxPointPrefString = "mxp" + classId;
        String categoryString = "Acat" + classId;
        String classroomIds = "AclassroomId" + classId;

        String title = prefs.getString(titlePrefString, " , ");
        String descriptions = prefs.getString(descriptionString, " , ");
        String dates = prefs.getString(assignmentDate, " , ");
        String maxPointsStr = prefs.getString(maxPointPrefString, " , ");
        String category = prefs.getString(categoryString, " , ");
        String classroomId = prefs.getString(classroomIds, " , ");

        Log.e("TAPRO33", title);

        // title
        String[] titles = title.split(",");
        // descriptions
        String[] descriptionSplit = descriptions.split(",");
        // dates
        String[] dateSplit = dates.split(",");
        // maxPoints
        String[] maxPoints5 = maxPointsStr.split(",");
        // category
        String[] category5 = category.split(",");
        // classroom ids
        String[] id5 = classroomId.split(",");

        // The stored list starts and ends with a blank element, so " ,Quiz,Test, " splits into
        // four parts and gives two assignments; the default " , " splits into two blanks and gives
        // zero.
        assignmentCount2 = titles.length - 2;

        // The index is clamped to the last assignment (titles.length - 3 equals assignmentCount2 -
        // 1), so it becomes -1 again when the class has no assignments.
        if(assignmentIndex >= assignmentCount2 || assignmentIndex == -1)
            assignmentIndex = titles.length-3;

        for (int j = 0; j < assignmentCount2; j++) {
            // titles[0] is the leading blank element
            assignmentTitles2[j] = titles[j + 1];
            // Index j + 1 is read only when it lies before the trailing blank element; otherwise
            // an empty description is used.
            if (descriptionSplit.length > j + 2)
                descriptions2[j] = descriptionSplit[j + 1];
            else descriptions2[j] = "";
            if (dateSplit.length > j + 2) {
                try {
                    // A decimal value is in seconds and is converted to milliseconds
                    if(dateSplit[j+1].contains(".")){
                        String s = dateSplit[j+1];
                        double d = Double.parseDouble(s);
                        // A seconds value such as "1.5" becomes 1500 milliseconds; the cast drops
                        // any fraction of a millisecond.
                        long d2 = (long) (d * (double)1000);
                        assignmentDates[j] = d2;
                    } else {
                        String s = dateSplit[j+1];
                        long l2 = Long.parseLong(s);
                        assignmentDates[j] = l2;
                    }
                } catch (NumberFormatException nfe) {
                    // An unparsable date falls back to the current time rather than failing the
                    // whole load.
                    assignmentDates[j] = System.currentTimeMillis();

                }
            } else assignmentDates[j] = System.currentTimeMillis();

            if (maxPoints5.length > j + 2) {
                try {
                    // Max points are trimmed and truncated toward zero, so " 12.9" becomes 12;
                    // unparsable or absent values become 0.
                    double d = Double.parseDouble(maxPoints5[j+1].trim());
                    maxPoints[j] = (int) d;
                } catch (NumberFormatException nfe) {
                    maxPoints[j] = 0;
                }
            } else maxPoints[j] = 0;
            if (category5.length > j + 2)
                categories[j] = category5[j + 1];
            else categories[j] = "";
            if (id5.length > j + 2)
                this.classroomIds[j] = id5[j + 1];
            else this.classroomIds[j] = "";
        }


        // Dates are sorted after all arrays are filled.
        sortDatesByTimestamp();

    }

    public void showTtsInstallDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so only a button press closes it.
        builder.setTitle(getString(2131887282))
            .setMessage(getString(2131887281))
            .setCancelable(false)
            .setPositiveButton(getString(2131886561), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Opens the store page for the Google text-to-speech engine.
                    Uri marketUri = Uri.parse("market://details?id=com.google.android.tts");
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
                    startActivity(marketIntent);
                }
            })
            .setNegativeButton(getString(2131886434), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
        builder.create().show();

    }

    // region remove assignment

    /**
     * Remove an assignment and all its data, shifting subsequent columns left.
     */
    public void removeAssignment(int columnIndex) {
        // Shift titles, descs, dates, categories, maxPoints, classroomIds
        for (int i = columnIndex; i < assignmentCount2 - 1; i++) {
            assignmentTitles2[i] = assignmentTitles2[i + 1];
            descriptions2[i]     = descriptions2[i + 1];
            assignmentDates[i]   = assignmentDates[i + 1];
            categories[i]        = categories[i + 1];
            maxPoints[i]         = maxPoints[i + 1];
            classroomIds[i]      = classroomIds[i + 1];

            for (int s = 0; s < studentCount; s++) {
                assignmentScores[s][i]   = assignmentScores[s][i + 1];
                assignmentComments[s][i] = assignmentComments[s][i + 1];
            }
        }

        if (assignmentIndex == assignmentCount2 - 1) {
            assignmentIndex--;
        }
        assignmentCount2--;

        // Persist the change.
        saveAssignments();
        prefsEditor.commit();
        // Storage indices have shifted, so sortOrder must be rebuilt before the grid is redrawn
        // through it.
        sortDatesByTimestamp();
        refreshLayout(false);
    }

    // region load assignment scores

    /**
     * Load per-student scores and comments for all assignments.
     */
    public void loadAssignmentScores() {
        for (int student = 0; student < studentCount; student++) {
            // Stored lists are comma-separated with a " " sentinel token at each end, so n values
            // split into n + 2 tokens and value k sits at index k + 1. The default " , " splits
            // into two sentinels and yields no values.
            String[] scoreTokens = prefs.getString("as" + classId + firstNames[student] + lastNames[student] + studentIds[student], " , ").split(",");
            String[] noteTokens  = prefs.getString("assignmentCom" + classId + firstNames[student] + lastNames[student] + studentIds[student], " , ").split(",");

            for (int col = 0; col < assignmentCount2; col++) {
                // The "> col + 2" test keeps the read inside the live values and off the trailing
                // sentinel. A missing entry becomes "".
                if (noteTokens.length > col + 2) {
                    assignmentComments[student][col] = noteTokens[col + 1];
                } else {
                    assignmentComments[student][col] = "";
                }

                if (scoreTokens.length > col + 2) {
                    assignmentScores[student][col] = scoreTokens[col + 1];
                } else {
                    assignmentScores[student][col] = "";
                }
            }
        }
    }

    // region pick random student

    /**
     * Randomly pick an active student who hasn't been called yet and announce them.
     */
    public void pickRandomStudent2() {
        String[][] candidates = new String[studentCount][5];
        int count      = 0;
        int allCount   = 0;

        // Collect students eligible for random pick
        for (int i = 0; i < studentCount; i++) {
            if (!availability[i].equals("called") && statuses[i].equals("active")) {
                if (columnCount2 > 0) {
                    // Only the newest attendance column is checked here, not dateIndex. A "UA" or
                    // "AE" code there excludes the student.
                    if (!attendanceCodes2[i][columnCount2 - 1].equals("UA")
                            && !attendanceCodes2[i][columnCount2 - 1].equals("AE")) {
                        candidates[count][0] = firstNames[i];
                        candidates[count][1] = lastNames[i];
                        candidates[count][2] = studentIds[i];
                        candidates[count][3] = descriptions[i];
                        candidates[count][4] = languageCodes[i];
                        count++;
                    }
                } else {
                    candidates[count][0] = firstNames[i];
                    candidates[count][1] = lastNames[i];
                    candidates[count][2] = studentIds[i];
                    candidates[count][3] = descriptions[i];
                    candidates[count][4] = languageCodes[i];
                    count++;
                }
            }
        }

        // This branch runs when every eligible student has been called. It marks everyone
        // available again and counts who the next pass can pick.
        if (count == 0) {
            // Reset all students to available and recount
            for (int i = 0; i < studentCount; i++) {
                availability[i] = "available";
                saveYearRow(i);
                // This count is stricter than the collection loop above, because it also rejects
                // an empty code. Any student it counts is therefore accepted by the recursive
                // call, so that call picks someone and does not recurse again.
                if ((columnCount2 <= 0 && statuses[i].equals("active"))
                        || (columnCount2 > 0
                        && !attendanceCodes2[i][columnCount2 - 1].equals("")
                        && !attendanceCodes2[i][columnCount2 - 1].equals("UA")
                        && !attendanceCodes2[i][columnCount2 - 1].equals("AE")
                        && statuses[i].equals("active"))) {
                    allCount++;
                }
            }

            if (allCount > 0) {
                pickRandomStudent2();
            } else {
                toast(getString(R.string.lets_reset));
            }
        } else {
            Random random   = new Random();
            int selected    = random.nextInt(count);
            String firstName = candidates[selected][0];
            String lastName  = candidates[selected][1];
            String studentId = candidates[selected][2];
            prefsEditor.commit();

            // Determine what to speak (description or first name)
            String spokenName;
            if (candidates[selected][3].equals("")) {
                spokenName = firstName;
            } else {
                spokenName = candidates[selected][3];
            }

            // Speak the name if speech is enabled
            if (randomVoiceEnabled && textToSpeech != null) {
                if (candidates[selected][4].equals("0")) {
                    textToSpeech.setLanguage(Locale.getDefault());
                } else {
                    Locale spanish = new Locale("es", "MX");
                    // A negative result means the es-MX voice is missing or unsupported. Zero or
                    // above means it can be used.
                    if (textToSpeech.isLanguageAvailable(spanish) >= 0) {
                        textToSpeech.setLanguage(spanish);
                    } else {
                        textToSpeech.setLanguage(Locale.getDefault());
                        toast("Spanish voice not available.");
                    }
                }

                // When speakFirstNameOnly is false, the last name is spoken too.
                if (!speakFirstNameOnly) {
                    textToSpeech.speak(spokenName + " " + lastName, TextToSpeech.QUEUE_ADD, null);
                } else {
                    textToSpeech.speak(spokenName, TextToSpeech.QUEUE_ADD, null);
                }
            }

            // Mark student as called
            for (int i = 0; i < studentCount; i++) {
                // Rows are matched by first name, last name and id together. Every row sharing all
                // three is marked as called.
                if (candidates[selected][0].equals(firstNames[i])
                        && candidates[selected][1].equals(lastNames[i])
                        && candidates[selected][2].equals(studentIds[i])) {
                    availability[i] = "called";
                    saveYearRow(i);
                }
            }
            prefsEditor.commit();

            if (highlightStudents) {
                updateRowBackgrounds();
            }

            showStudentPhotoDialog(firstName, lastName, studentId);
        }
    }

    // region remove date

    /**
     * Remove a date (column) and all related attendance/comment data.
     */
    public void removeDate(int columnIndex) {
        // This reads index col + 1 up to columnCount2, one past the last live column. The arrays
        // therefore need a spare slot beyond it.
        for (int col = columnIndex; col < columnCount2; col++) {
            dateMillis[col]       = dateMillis[col + 1];
            assignmentNotes[col] = assignmentNotes[col + 1];

            for (int s = 0; s < studentCount; s++) {
                attendanceCodes2[s][col]    = attendanceCodes2[s][col + 1];
                attendanceComments[s][col] = attendanceComments[s][col + 1];
            }
        }

        // If the selection was on the removed last column, it steps back to the new last one. With
        // a single column left, it steps back to -1.
        if (dateIndex == columnCount2 - 1) {
            dateIndex--;
        }
        columnCount2--;

        saveAttendance();
        saveNotes();
        prefsEditor.commit();
        refreshLayout(false);
    }

    // region load attendance

    /**
     * Load attendance codes and comments for all students.
     */
    public void loadAttendance() {
        for (int student = 0; student < studentCount; student++) {
            String[] statusTokens  = prefs.getString("attendance"   + classId + firstNames[student] + lastNames[student] + studentIds[student], " , ").split(",");
            String[] commentTokens = prefs.getString("attendanceCom" + classId + firstNames[student] + lastNames[student] + studentIds[student], " , ").split(",");

            for (int col = 0; col < columnCount2; col++) {
                if (commentTokens.length > col + 2) {
                    attendanceComments[student][col] = commentTokens[col + 1];
                } else {
                    attendanceComments[student][col] = "";
                }

                if (statusTokens.length > col + 2) {
                    attendanceCodes2[student][col] = statusTokens[col + 1];
                } else {
                    // A missing attendance code defaults to "E". A missing comment defaults to "".
                    attendanceCodes2[student][col] = "E";
                }
            }
        }
    }

    // region sort dates by timestamp

    /**
     * Build the display order of assignment columns by their date, oldest first.
     */
    public void sortDatesByTimestamp() {
        // This sorts indices only, and the data stays in place. sortOrder[display position] gives
        // the storage index. The strict ">" keeps columns with equal dates in storage order.
        boolean sorted = false;
        // Initialize index array
        for (int i = 0; i < assignmentCount2; i++) {
            sortOrder[i] = i;
        }

        do {
            sorted = false;
            for (int i = 0; i < assignmentCount2 - 1; i++) {
                long datePrev = assignmentDates[sortOrder[i]];
                long dateNext = assignmentDates[sortOrder[i + 1]];
                if (datePrev > dateNext) {
                    int temp        = sortOrder[i + 1];
                    sortOrder[i + 1] = sortOrder[i];
                    sortOrder[i]     = temp;
                    sorted           = true;
                }
            }
        } while (sorted);
    }

    // region confirm delete

    /**
     * Ask before deleting a date column.
     */
    public void confirmDelete(final int columnIndex, String dateLabel) {
        // columnIndex is final so the click listener can capture it. Cancel does nothing beyond
        // dismissing the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete) + " " + dateLabel + "?")
                .setCancelable(true)
                .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        removeDate(columnIndex);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });
        builder.create().show();
    }

    // region load dates

    /**
     * Load date columns (timestamps and class notes).
     */
    public void loadDates() {
        String dateString  = prefs.getString("date"      + classId, " , ");
        String notesString = prefs.getString("classNotes" + classId, " , ");
        String[] dateTokens = dateString.split(",");
        String[] noteTokens = notesString.split(",");

        // The two sentinel tokens are not columns. For example, " ,100,200, " splits into 4
        // tokens, which gives 2 columns.
        columnCount2 = dateTokens.length - 2;

        if (dateIndex >= columnCount2 || dateIndex == -1) {
            // This is tokens.length - 3, which equals columnCount2 - 1, so an out-of-range or -1
            // index moves to the last column. With no stored dates, it becomes -1.
            dateIndex = dateTokens.length - 3;
        }

        // Parse timestamps
        for (int col = 0; col < columnCount2; col++) {
            if (dateTokens.length > col + 2) {
                if (dateTokens[col + 1].contains(".")) {
                    // Decimal values are in seconds
                    dateMillis[col] = (long) (Double.parseDouble(dateTokens[col + 1]) * 1000.0);
                } else {
                    dateMillis[col] = Long.parseLong(dateTokens[col + 1]);
                }
            } else {
                dateMillis[col] = 0L;
            }
        }

        // Clear notes array
        for (int col = 0; col < 200; col++) {
            assignmentNotes[col] = "";
        }

        for (int col = 0; col < noteTokens.length - 2; col++) {
            assignmentNotes[col] = noteTokens[col + 1];
        }
    }

    // region sort dates and data

    /**
     * Sort all columns (attendance + dates) by their timestamps.
     */
    public void sortDatesAndData() {
        // Unlike sortDatesByTimestamp, this physically moves the data, so every parallel column
        // array must be swapped together.
        boolean sorted = false;

        do {
            sorted = false;
            for (int col = 0; col < columnCount2 - 1; col++) {
                long datePrev = dateMillis[col];
                long dateNext = dateMillis[col + 1];
                if (datePrev > dateNext) {
                    // Adjust index pointers
                    if (dateIndex == col) {
                        dateIndex++;
                    } else if (dateIndex == col + 1) {
                        dateIndex--;
                    }

                    // Swap dates and notes
                    dateMillis[col + 1] = dateMillis[col];
                    dateMillis[col]     = dateNext;

                    String tempNote          = assignmentNotes[col + 1];
                    assignmentNotes[col + 1] = assignmentNotes[col];
                    assignmentNotes[col]     = tempNote;

                    // Swap attendance data for every student
                    for (int s = 0; s < studentCount; s++) {
                        String tempStatus                   = attendanceCodes2[s][col + 1];
                        attendanceCodes2[s][col + 1]       = attendanceCodes2[s][col];
                        attendanceCodes2[s][col]          = tempStatus;

                        String tempComment                    = attendanceComments[s][col + 1];
                        attendanceComments[s][col + 1]      = attendanceComments[s][col];
                        attendanceComments[s][col]         = tempComment;
                    }

                    sorted = true;
                }
            }
        } while (sorted);

        // Everything is written back only once the order is final.
        saveAttendance();
        saveNotes();
        prefsEditor.commit();
    }

    // region refresh view

    /**
     * Refresh the entire UI based on current mode (attendance vs grades)
     * and compact/full layout.
     */
    public void refreshView() {
        if (attendanceMode) {
            updateCountLabels();
            if (compactMode2) {
                refreshHeaderViews();
                refreshGridCells();
            } else {
                updateArrows();
                updateClassInfo();
                refreshAssignmentCells();
            }
        } else {
            // Scores are computed before either grade layout is drawn from them.
            computeScores();
            updateSummaries();
            if (compactMode2) {
                updateAssignmentViews();
                populateGrid();
            } else {
                updateArrows();
                refreshSelectedView();
                refreshScoreColumn();
            }
        }
    }

    // region load students

    /**
     * Load student names/details from SharedPreferences and populate arrays.
     */
    public void loadStudents() {
        String studentNames = prefs.getString("classStudentNames" + classId, " , ");
        String[] nameTokens = studentNames.split(",");
        // Each student takes four tokens: first name, last name, id and status. For example, 10
        // tokens minus 2 sentinels gives 8 tokens, which is 2 students.
        studentCount = (nameTokens.length - 2) / 4;

        for (int i = 0; i < studentCount; i++) {
            // Student i's status is token i * 4 + 4, the fourth of its group after the leading
            // sentinel.
            statuses[i] = nameTokens[i * 4 + 4];

            // Per-student records are keyed by year plus first name, last name and id. Renaming a
            // student or changing an id therefore leaves the old record under the old key.
            String studentRecord = prefs.getString(
                    "year" + currentYear + nameTokens[i * 4 + 1] + nameTokens[i * 4 + 2] + nameTokens[i * 4 + 3],
                    " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ");
            String[] fields = studentRecord.split(",");

            // Fields 1 to 26 are read without a length check, so a stored record must split into
            // at least 27 tokens or these lines throw.
            firstNames[i]  = fields[1];
            lastNames[i]   = fields[2];
            studentIds[i]  = fields[3];
            descriptions[i] = fields[4];
            languageCodes[i] = fields[5];
            genders[i] = fields[6];
            categoryNames[i] = fields[7];
            studentIds2[i] = fields[8];
            parentEmails[i]  = fields[9];
            classTitles[i] = fields[10];
            availability[i] = fields[11];
            iepFlags[i]  = fields[12];
            assignmentDates2[i] = fields[13];
            commentNames[i]  = fields[14];
            assignmentTypes[i] = fields[15];
            phoneNumbers[i]  = fields[16];
            addresses[i] = fields[17];
            endDates[i]    = fields[18];
            extraNames[i] = fields[19];
            assignmentLabels[i]      = fields[20];
            cellNotes[i]     = fields[21];
            notes[i]         = fields[22];
            accommodations[i]= fields[23];
            birthdays[i]     = fields[24];
            assignmentNames[i]   = fields[25];
            attachments[i]     = fields[26];

            // The last three fields are optional. Each one is read only when a trailing sentinel
            // still follows it, and is "" otherwise.
            if (fields.length > 28) {
                custom1Values[i] = fields[27];
            } else {
                custom1Values[i] = "";
            }

            if (fields.length > 29) {
                advisorSubjects[i] = fields[28];
            } else {
                advisorSubjects[i] = "";
            }

            if (fields.length > 30) {
                classNames[i] = fields[29];
            } else {
                classNames[i] = "";
            }
        }
    }

    // region sort by last name and save

    /**
     * Sort all student arrays by last name and persist the order.
     */
    public void sortByLastNameAndSave() {
        // This is a stable bubble sort using the locale's Collator, so students with equal last
        // names keep their relative order.
        boolean sorted = false;
        Collator collator = Collator.getInstance();

        do {
            sorted = false;
            for (int i = 0; i < studentCount - 1; i++) {
                String last1 = lastNames[i];
                String last2 = lastNames[i + 1];
                if (collator.compare(last1, last2) > 0) {
                    // Swap first names
                    String tempFirst = firstNames[i];
                    firstNames[i]    = firstNames[i + 1];
                    firstNames[i + 1] = tempFirst;

                    // Swap last names
                    String tempLast = lastNames[i];
                    lastNames[i]    = lastNames[i + 1];
                    lastNames[i + 1] = tempLast;

                    // Swap IDs
                    String tempId = studentIds[i];
                    studentIds[i]  = studentIds[i + 1];
                    studentIds[i + 1]  = tempId;

                    // Swap statuses
                    String tempStatus = statuses[i];
                    statuses[i]   = statuses[i + 1];
                    statuses[i + 1]   = tempStatus;

                    sorted = true;
                }
            }
        } while (sorted);

        // Rebuild the CSV string from sorted arrays
        String csv = " ,";
        for (int i = 0; i < studentCount; i++) {
            csv = csv + firstNames[i] + ",";
            csv = csv + lastNames[i] + ",";
            csv = csv + studentIds[i] + ",";
            csv = csv + statuses[i] + ",";
        }
        String finalCsv = csv + " ";

        prefsEditor.putString("classStudentNames" + classId, finalCsv);
        // commit() writes synchronously, so the new order is stored before the calls below run.
        prefsEditor.commit();

        loadPreferences();
        new BackgroundTask().execute("hi", null, null);
        refreshStudentList();
        refreshView();
    }

    // region populate grid

    /**
     * Populate the dynamic grid – cell styling, scores, and comments.
     */
    public void populateGrid() {
        GradeCalculator gradeCalc = new GradeCalculator();
        // Each row is split in half between the score group and the comment area. For example, at
        // scale 2.0 a cell is 240 px wide and the row is baseRowHeight + 60.
        int rowHeight = baseRowHeight + (int) (30.0f * scale);
        cellWidth = (int) (scale * 120.0f);

        for (int student = 0; student < studentCount; student++) {
            for (int col = 0; col < assignmentCount2; col++) {
                // Show bottom container
                cellBottoms[student][col].setVisibility(View.VISIBLE);
                // While comments are shown, the existing cell sizes are kept.
                if (!showCellComments) {
                    cellGroups[student][col].setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight / 2));
                    cellBottoms[student][col].setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight / 2));
                }

                // Score text
                try {
                    // col is a display position, and sortOrder maps it to storage. A numeric score
                    // gets " / max" appended. Text or a blank throws NumberFormatException and is
                    // shown without a denominator.
                    Double.parseDouble(assignmentScores[student][sortOrder[col]]);
                    scoreViews[student][col].setText(
                            gradeCalc.getDisplayScore(this, assignmentScores[student][sortOrder[col]], classId)
                                    + " / " + maxPoints[sortOrder[col]]);
                } catch (NumberFormatException e) {
                    scoreViews[student][col].setText(
                            gradeCalc.getDisplayScore(this, assignmentScores[student][sortOrder[col]], classId));
                }

                styleCell(student, col);

                // Comment text
                if (assignmentComments[student][sortOrder[col]].equals("")) {
                    commentViews[student][col].setText(getString(R.string.add_comment));
                    commentViews[student][col].setTypeface(null, Typeface.ITALIC);
                    commentViews[student][col].setTextColor(
                            ContextCompat.getColor(this, R.color.grey_light));
                } else {
                    // Stored comments encode commas as "*!", because a raw comma would split the
                    // list. The comma is restored for display.
                    commentViews[student][col].setText(
                            assignmentComments[student][sortOrder[col]].replace("*!", ","));
                    commentViews[student][col].setTypeface(null, Typeface.NORMAL);
                    commentViews[student][col].setTextColor(
                            ContextCompat.getColor(this, R.color.black));
                }
            }
        }
    }

    // region move to next column

    /**
     * Move selection to the next date or assignment column.
     */
    public void moveToNextColumn() {
        // Selection stops at the last column and does not wrap.
        if (attendanceMode) {
            if (dateIndex < columnCount2 - 1) {
                dateIndex++;
            }
        } else {
            if (assignmentIndex < assignmentCount2 - 1) {
                assignmentIndex++;
            }
        }
        refreshView();
    }

    // region sort by first name and save

    /**
     * Sort all student arrays by first name and persist the order.
     */
    public void sortByFirstNameAndSave() {
        // This is the same stable Collator bubble sort as sortByLastNameAndSave, keyed on first
        // name.
        Collator collator = Collator.getInstance();

        boolean sorted;
        do {
            sorted = false;
            for (int i = 0; i < studentCount - 1; i++) {
                String first1 = firstNames[i];
                String first2 = firstNames[i + 1];

                if (collator.compare(first1, first2) > 0) {
                    // Swap first names
                    String tempFirst = firstNames[i];
                    firstNames[i]    = firstNames[i + 1];
                    firstNames[i + 1] = tempFirst;

                    // Swap last names
                    String tempLast = lastNames[i];
                    lastNames[i]   = lastNames[i + 1];
                    lastNames[i + 1] = tempLast;

                    // Swap IDs
                    String tempId = studentIds[i];
                    studentIds[i]  = studentIds[i + 1];
                    studentIds[i + 1]  = tempId;

                    // Swap statuses
                    String tempStatus = statuses[i];
                    statuses[i]   = statuses[i + 1];
                    statuses[i + 1]   = tempStatus;

                    sorted = true;
                }
            }
        } while (sorted);

        // Rebuild CSV string
        String csv = " ,";
        for (int i = 0; i < studentCount; i++) {
            csv = csv + firstNames[i] + ",";
            csv = csv + lastNames[i] + ",";
            csv = csv + studentIds[i] + ",";
            csv = csv + statuses[i] + ",";
        }
        String finalCsv = csv + " ";

        prefsEditor.putString("classStudentNames" + classId, finalCsv);
        prefsEditor.commit();

        loadPreferences();
        new BackgroundTask().execute("hi", null, null);
        refreshStudentList();
        refreshView();
    }

    /**
     * A short buzz on taps when the "vibrateTouch" setting is on.
     */
    public void vibrate() {
        if (vibrateTouch) {
            vibrator.vibrate(30);
        }
    }

    /**
     * Folds the quick actions back behind the main button.
     */
    public void playFabAnimation() {
        fabLabel.setVisibility(View.GONE);
        headerLayout.setVisibility(View.INVISIBLE);
        classroomLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * The Classroom quick action imports an assignment from Google Classroom.
     */
    public void onColumnPanelClicked() {
        vibrate();
        disableNavigation();
        importFromClassroom();
    }

    /**
     * An empty class in a later term can take the roster of the same class in the term before.
     */
    public void confirmCopyPeriodData() {
        final int sourceKey = currentYear * 10000 + (currentTerm - 1) * 100 + currentPeriod;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(2131886646));
        builder.setMessage(termNames[currentTerm - 1].replace("*!", ",") + ": " + classNames2[currentPeriod].replace("*!", ","));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefsEditor.putString("classStudentNames" + classId, prefs.getString("classStudentNames" + sourceKey, " , "));
                prefsEditor.commit();
                loadPreferences();
                new BackgroundTask().execute("hi", null, null);
                refreshStudentList();
                refreshLayout(true);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();
    }

    /**
     * Lists the other visible classes of this term; the chosen one's assignments can be imported.
     */
    public void showClassChooser() {
        final int[] periods = new int[classCount];
        String[] names = new String[classCount];
        int count = 0;
        for (int i = 0; i < classCount; i++) {
            if (i != currentPeriod) {
                periods[count] = i;
                names[count] = classNames2[i].replace("*!", ",");
                count++;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.choose_class));
        builder.setItems(Arrays.copyOf(names, count), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                importAssignmentsFromClass(periods[which]);
            }
        });
        builder.show();
    }

    /**
     * Sends the grades of every assignment of this class that is linked to Classroom.
     */
    public void syncAllClasses() {
        if (assignmentsByClass[currentPeriod].equals("")) {
            pendingAction = "syncAssignmentToClassroom";
            new LoadCoursesTask().execute("hi", null, null);
            return;
        }
        courseId = assignmentsByClass[currentPeriod];
        boolean linked = false;
        for (int i = 0; i < assignmentCount2; i++) {
            if (!classroomIds[sortOrder[i]].equals("")) {
                final int column = i;
                final String work = classroomIds[sortOrder[i]];
                // The tasks run one after another, each on its own column.
                new SyncGradesTask() {
                    @Override
                    public String doInBackground(String... args) {
                        gradeColumnIndex = column;
                        assignmentId = work;
                        return super.doInBackground(args);
                    }
                }.execute("hi", null, null);
                linked = true;
            }
        }
        if (!linked) showAlert(getString(2131886123), getString(R.string.classroom_no_assignment));
    }

    /**
     * The course chooser after the courses are loaded: the chosen course is linked to this class,
     * then the pending Classroom action goes on with it.
     */
    public void chooseAssignmentToImport() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.choose_class));
        builder.setItems(Arrays.copyOf(courseNames, courseCount), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                courseId = courseIds[which];
                courseCount = 0;
                assignmentsByClass[currentPeriod] = courseId;
                saveClassIdList();
                if (pendingAction.equals("addAssignmentToClassroom")) {
                    new PublishAssignmentTask().execute("hi", null, null);
                } else {
                    new LoadAssignmentsTask().execute("hi", null, null);
                }
            }
        });
        builder.show();
    }

    public static boolean isClassroomSignedIn(TeacherAidePro teacherAidePro) {
        return teacherAidePro.credential2.getSelectedAccountName() != null
                && teacherAidePro.classroomService != null;
    }

    public void saveSettings() {
        saveUiStatus();
    }

    public void saveGradebook() {
        saveAssignments();
        saveAttendance();
        prefsEditor.commit();
    }

    /**
     * Opens the assignment shown in a grade column in ViewAssignment.
     */
    public void openAssignment(int position) {
        Intent intent = new Intent(TeacherAidePro.this, ViewAssignment.class);
        intent.putExtra("totalAssignments", assignmentCount2);
        intent.putExtra("currentYear", currentYear);
        intent.putExtra("currentMP", currentTerm);
        intent.putExtra("currentPeriod", currentPeriod);
        intent.putExtra("scale", scale);
        intent.putExtra("market", accountType);
        intent.putExtra("className", classNames2[currentPeriod].replace("*!", ","));
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("currentAssignment", position);
        startActivity(intent);
    }

    /**
     * Switches from the one-column view to the view of every date or assignment (the
     * "useScrollView" display setting).
     */
    public void showAllColumns() {
        prefsEditor.putBoolean("useScrollView", true);
        prefsEditor.commit();
        loadSettings();
        createRowViews();
        refreshStudentList();
        refreshLayout(true);
    }

    /**
     * Imports the grades of a column's linked Classroom assignment.
     */
    public void showImportDialog(int position) {
        gradeColumnIndex = position;
        if (isClassroomSignedIn(TeacherAidePro.this) && !assignmentsByClass[currentPeriod].equals("")
                && !classroomIds[sortOrder[position]].equals("")) {
            pendingAction = "syncAssignmentFromClassroom";
            courseId = assignmentsByClass[currentPeriod];
            assignmentId = classroomIds[sortOrder[position]];
            new FetchGradesTask().execute(new String[]{"hi", null, null});
        } else {
            showAlert(getString(2131886123), getString(2131887614));
        }
    }

    public interface DateSetCallback extends DatePickerFragment.DateSetListener {
        void onDateSet(int year, int month, int day);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    public class BackgroundTask extends AsyncTask <String, Integer, String> {

        public RoundedBitmapDrawable[] thumbnails;
        public boolean[] thumbnailLoaded;
        public int photoCount;

        public BackgroundTask(){
            // The count is fixed when the task is built, so the name, ID, view and header arrays
            // must hold at least this many entries when the task runs.
            photoCount = studentCount;
            thumbnails = new RoundedBitmapDrawable[photoCount];
            thumbnailLoaded = new boolean[photoCount];
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {
            // This runs off the main thread, so it only fills the arrays and never touches views.
            String backgroundInfo = loadThumbnails(params);
            return backgroundInfo;
        }

        public String loadThumbnails(String... params) {
            
            // bitmapSize must be greater than zero, because createBitmap rejects a zero or
            // negative size.
            Bitmap defaultMap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);

            Canvas defaultCanvas = new Canvas(defaultMap);

            defaultCanvas.drawColor(ContextCompat.getColor(TeacherAidePro.this, R.color.theme_tabs_3));
            defaultCanvas.drawBitmap(defaultMap, 0, 0, null);

            // Placeholder shown when a student has no usable photo
            RoundedBitmapDrawable thumbnailError = RoundedBitmapDrawableFactory.create(getResources(), defaultMap);
            // Circular to match the rounded student photos.
            thumbnailError.setCircular(true);

            for(int i = 0; i < photoCount; i++) {

                // Characters that are not allowed in file names become "-", so a student "Ann",
                // "O:Neil" with ID "7/2" is looked up as Photos/Ann_O-Neil_7-2.jpg.
                String fn = firstNames[i].replaceAll("[\\\\/?:\"*><|]", "-");
                String ln = lastNames[i].replaceAll("[\\\\/?:\"*><|]", "-");
                String id = studentIds[i].replaceAll("[\\\\/?:\"*><|]", "-");

                String filename = getExternalFilesDir(null) + "/Photos/" + fn + "_" + ln + "_"
                        + id + ".jpg";

                boolean fileExists = new File(filename).exists();

                if (fileExists) {
                    try {
                        BitmapDrawable pic = new BitmapDrawable(getResources(), filename);
                        Bitmap thumbnail = pic.getBitmap();
                        // Centre-crops and scales the photo to a bitmapSize by bitmapSize square
                        // before it is rounded.
                        thumbnail = ThumbnailUtils.extractThumbnail(thumbnail, bitmapSize, bitmapSize);
                        thumbnails[i] = RoundedBitmapDrawableFactory.create(getResources(), thumbnail);
                        thumbnails[i].setCircular(true);
                        thumbnailLoaded[i] = true;
                    }
                    catch (Exception fne) {
                        thumbnails[i] = thumbnailError;
                        thumbnailLoaded[i] = false;
                    }
                }
                else {
                    // Every student without a photo shares this single placeholder instance.
                    thumbnails[i] = thumbnailError;
                    thumbnailLoaded[i] = false;
                }
            }
            // The result is not used; showThumbnails reads the arrays filled here.
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            // Runs on the main thread after loading, which is where the image and header views are
            // updated.
            showThumbnails(s);
        }

        public void showThumbnails(String s) {

            for(int i = 0; i < photoCount; i++) {

                // A loaded photo clears the header text. Otherwise the header shows the initials
                // over the placeholder.
                if(thumbnailLoaded[i] == true) {

                    photoViews[i].setImageDrawable(thumbnails[i]);
                    assignmentHeaderViews[i].setText("");

                } else {

                    String highlightText = "";

                    // "Ann" "Lee" gives "AL". An empty first name gives just "L", and both empty
                    // give "".
                    if(firstNames[i].length() > 0) {
                        highlightText = firstNames[i].substring(0, 1);
                    }

                    if(lastNames[i].length() > 0) {
                        highlightText += lastNames[i].substring(0, 1);
                    }

                    photoViews[i].setImageDrawable(thumbnails[i]);
                    assignmentHeaderViews[i].setText(highlightText);
                }
            }
        }

    } //  END BackgroundTask CLASS //////////////////////////////////////////////////////////////////


    //   SET UP GOOGLE DRIVE API FOR AUTOBACKUPS ////////////////////////////////////////////////////

    public class GoogleDriveBackupTask extends AsyncTask<String, Integer, String> {

        /**
         * These IDs stay empty until syncWithDrive resolves or creates the folders.
         */
        public String rootFolderId = "";
        public String autoBackupFolderId = "";
        public String settingsFolderId = "";

        public boolean rootFolderFound = false;
        public boolean autoBackupFolderFound = false;
        public boolean settingsFolderFound = false;

        @Override
        public String doInBackground(String... params) {
            return syncWithDrive(params);
        }

        @Override
        public void onPostExecute(String s) {
            onSyncDone(s);
        }

        public void onSyncDone(String s) {

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        //   UPLOAD AUTO BACKS TO DRIVE /////////////////////////////////////////////////////////
        public String syncWithDrive(String... params) {

            // Any IOException skips all the remaining steps. The method returns null whether or
            // not the uploads succeeded.
            try {
                String pageToken = null;

                do {
                    FileList result = driveService.files().list()
                            .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();

                    // If several folders match, the ID of the last one listed on the last page
                    // wins. This search is not limited to the Drive root, so a matching folder
                    // anywhere in Drive is used.
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        rootFolderId = file.getId();
                        rootFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                }
                while (pageToken != null);

                // A folder is created only when no match was found across all pages.
                if (!rootFolderFound) {

                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();

                    // "root" is the Drive API alias for the top of the user's My Drive.
                    fileMetadata.setParents(Collections.singletonList("root"));
                    fileMetadata.setName("TeacherAidePro (v3)");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    com.google.api.services.drive.model.File file = driveService.files().create(fileMetadata).setFields("id").execute();
                    rootFolderId = file.getId();
                }

                // Reset the token so the next search starts from its first page instead of reusing
                // the previous one.
                pageToken = null;

                do {
                    FileList result = driveService.files().list()
                            .setQ("name='AutoBackup' and '" + rootFolderId + "' in parents and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();

                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        autoBackupFolderId = file.getId();
                        autoBackupFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                }
                while (pageToken != null);

                if (!autoBackupFolderFound) {

                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();

                    fileMetadata.setParents(Collections.singletonList(rootFolderId));
                    fileMetadata.setName("AutoBackup");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    com.google.api.services.drive.model.File file = driveService.files().create(fileMetadata).setFields("id").execute();
                    autoBackupFolderId = file.getId();
                }

                pageToken = null;

                do {
                    FileList result = driveService.files().list()
                            .setQ("name='SettingsBackup' and '" + rootFolderId + "' in parents and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();

                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        settingsFolderId = file.getId();
                        settingsFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                }
                while (pageToken != null);

                if (!settingsFolderFound) {

                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();

                    fileMetadata.setParents(Collections.singletonList(rootFolderId));
                    fileMetadata.setName("SettingsBackup");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    com.google.api.services.drive.model.File file = driveService.files().create(fileMetadata).setFields("id").execute();
                    settingsFolderId = file.getId();
                }

                boolean autoBackupFileFound = false;
                boolean settingsFileFound = false;
                String autoBackupFileId = "";
                String settingsBackupFileId = "";
                // Each file search has its own token, so one search's paging cannot leak into the
                // other.
                String pageTokenA = null;
                String pageTokenS = null;

                do {
                    FileList result = driveService.files().list()
                            .setQ("name='" + autoBackupFileName + "' and '" + autoBackupFolderId + "' in parents and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageTokenA)
                            .execute();

                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        autoBackupFileId = file.getId();
                        autoBackupFileFound = true;
                    }
                    pageTokenA = result.getNextPageToken();
                }
                while (pageTokenA != null);

                File backupAuto = new File(getExternalFilesDir(null) + "/AutoBackup/" + autoBackupFileName);
                FileContent fc = new FileContent("text/plain", backupAuto);

                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName(autoBackupFileName);
                fileMetadata.setParents(Collections.singletonList(autoBackupFolderId));

                // Replacing means deleting the existing file and then creating a new one. If the
                // create fails after the delete, Drive has no copy until the next successful run.
                // When several files match, only the last ID found is deleted.
                if(autoBackupFileFound) {
                    driveService.files().delete(autoBackupFileId).execute();
                    driveService.files().create(fileMetadata, fc).setFields("id").execute();
                }
                else {
                    driveService.files().create(fileMetadata, fc).setFields("id").execute();
                }

                do {
                    FileList result = driveService.files().list()
                            .setQ("name='" + settingsBackupFileName + "' and '" + settingsFolderId + "' in parents and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageTokenS)
                            .execute();

                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        settingsBackupFileId = file.getId();
                        settingsFileFound = true;
                    }
                    pageTokenS = result.getNextPageToken();
                }
                while (pageTokenS != null);

                File backupSettings = new File(getExternalFilesDir(null) + "/SettingsBackup/" + settingsBackupFileName);
                fc = new FileContent("text/plain", backupSettings);

                fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName(settingsBackupFileName);
                fileMetadata.setParents(Collections.singletonList(settingsFolderId));

                if(settingsFileFound) {
                    driveService.files().delete(settingsBackupFileId).execute();
                    driveService.files().create(fileMetadata, fc).setFields("id").execute();
                }
                else {
                    driveService.files().create(fileMetadata, fc).setFields("id").execute();
                }


            } catch (IOException e) {

            }

            return null;
        }

    } // END GOOGLE DRIVE BACKUP ASYNC CLASS /////////////////////////////////////////////////////


    //   UPLOAD BACKUPS TO DROPBOX //////////////////////////////////////////////////////////////////

    public class DropboxBackupTask extends AsyncTask<String, Integer, String> {

        public File backupFile;

        @Override
        public String doInBackground(String... params) {
            return uploadBackups(params);
        }

        @Override
        public void onPostExecute(String s) {
            onUploadDone(s);
        }

        public void onUploadDone(String s) {

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        public String uploadBackups(String... params) {

            String backupFilePath;

            backupFilePath = getExternalFilesDir(null) + "/AutoBackup/";

            backupFile = new File(backupFilePath, autoBackupFileName);

            try (InputStream inputStream = new FileInputStream(backupFile)) {
                // OVERWRITE replaces any file already at this Dropbox path.
                dropboxClient.files().uploadBuilder("/AutoBackup/" + autoBackupFileName).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
                //    AUTO BACKUP SAVED TO DROPBOX
                Log.e("TAP3", "autosave1");
            } catch (DbxException | IOException e) {
                // Refresh the Dropbox credential and retry the upload once
                try {
                    DbxRequestConfig config = CloudHosts.dropboxConfig("TeacherAide3");
                    // After a failed upload, refresh the token and save the credential before
                    // building a new client, so later runs start from the refreshed credential.
                    dropboxCredential.refresh(config);
                    prefsEditor.putString("dropboxCredential", dropboxCredential.toString());
                    prefsEditor.commit();
                    dropboxClient =  new DbxClientV2(config, dropboxCredential);
                    InputStream inputStream2 = new FileInputStream(backupFile);
                    // Only the auto backup is retried. The settings upload below uses whichever
                    // client is current after this block.
                    dropboxClient.files().uploadBuilder("/AutoBackup/" + autoBackupFileName).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream2);
                    Log.e("TAP3", "autosave2");
                } catch (DbxException | IOException e2) {

                }
            }
            // Settings upload after the auto backup, even when the auto backup failed.
            backupFilePath = getExternalFilesDir(null) +  "/SettingsBackup/";

            backupFile = new File(backupFilePath, settingsBackupFileName);

            try (InputStream inputStream3 = new FileInputStream(backupFile)) {
                // The remote folder is /Settings, while the local folder is SettingsBackup.
                dropboxClient.files().uploadBuilder("/Settings/" + settingsBackupFileName).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream3);
                //    SETTINGS BACKUP SAVED TO DROPBOX
            } catch (DbxException | IOException e3) {

            }
            return null;
        }

    } // END DROPBOX BACKUP ASYNC CLASS /////////////////////////////////////////////////////////////

 public interface SelectionListener
 {void onSelected(int first, int second, int third);
 }//SelectionListener

 /**
  * Fetches one coursework grade per student from Google Classroom, then saves the preferences and
  * redraws.
  */
 public class FetchGradesTask extends AsyncTask
 {
  public ProgressDialog progressDialog;
  public String errorLog = "";
  public String progressText = "0";
  /**
   * The array is sized from studentCount when the task is built, so the student count must not
   * grow before the task runs.
   */
  public String[] grades = new String[studentCount];

  public FetchGradesTask()
  {super();
   progressDialog = new ProgressDialog(TeacherAidePro.this);
  }//FetchGradesTask
@Override public void onPreExecute()
  {super.onPreExecute();
   progressDialog.setMessage(getString(R.string.fetching_grades));
   progressDialog.setCancelable(false);
   progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
   progressDialog.setProgress(0);
   progressDialog.show();
  }//onPreExecute
@Override public void onPostExecute(Object qu)
  {finishFetch((String) qu);
  }//onPostExecute
 @Override public void onProgressUpdate(Object[] item)
  {updateProgress((String[]) item);
  }//onProgressUpdate
 @Override public Object doInBackground(Object[] which)
  {return fetchGrades((String[]) which);
  }//doInBackground

 public void updateProgress(String... item)
  {progressDialog.setProgress(Integer.parseInt(progressText));
  }//updateProgress

 public void finishFetch(String result)
  {if (progressDialog.isShowing()) progressDialog.dismiss();
   // commit writes synchronously, so loadPreferences below reads the rows appended during the
   // background loop.
   prefsEditor.commit();
   loadPreferences();
   // The "importAssignment" action rebuilds the layout, because new assignment rows were added.
   // Other actions only refresh the view.
   if (pendingAction.equals("importAssignment")) refreshLayout(true);
   else refreshView();
  }//finishFetch

  // Reads each student's grade for the selected coursework, then either appends it to the
  // stored assignment row or writes it into the grade table
  public String fetchGrades(String... items)
   {for (int i=0; i < studentCount; i++)
     {publishProgress(new String[]{progressText = ""+((100 * i)/studentCount)});
      // A student with an empty Classroom id gets an empty grade and no request is made.
      if (!studentIds2[i].equals(""))
       {try
         {ListStudentSubmissionsResponse result = classroomService.courses().courseWork().studentSubmissions().list(courseId, assignmentId).setUserId(studentIds2[i]).execute();
          if (result != null)
           {List<StudentSubmission> submissions = result.getStudentSubmissions();
            if (submissions != null)
             {if (submissions.size() > 0)
               {if ((submissions.get(0).getAssignedGrade() != null) || (submissions.get(0).getDraftGrade() != null))
                 {if (submissions.get(0).getAssignedGrade() != null) grades[i] = submissions.get(0).getAssignedGrade().toString();
                  else grades[i] = submissions.get(0).getDraftGrade().toString();
                 }//if ((submissions.get(0)....
                else grades[i] = "N/A";
               }//if (submissions.size() > 0)
              else grades[i] = "N/A";
             }//if (submissions != null)
           }//if (result != null)
          else grades[i] = "N/A";
          // A grade whose text is "null" is treated like a missing grade.
          if (grades[i].equals("null")) grades[i] = "N/A";
          if (pendingAction.equals("importAssignment"))
            {String prefsKey = firstNames[i]+lastNames[i]+studentIds[i];
             // Every path for a student appends exactly one entry, so all students' lists grow by
             // the same count per import. The stored text is trimmed, then the grade and ", " are
             // added and one leading space is put back. For example, " , 8.0, " with grade 9.0
             // becomes " , 8.0,9.0, ", and the default " , " becomes " ,9.0, ".
             String prefsValue = " "+prefs.getString("as"+classId+prefsKey, " , ").trim()+grades[i]+", ";
             prefsEditor.putString("as"+classId+prefsKey, prefsValue);
            }//if (pendingAction.equals...
          else
           {if (!grades[i].equals("N/A")) assignmentScores[i][sortOrder[gradeColumnIndex]] = grades[i];
            saveComments(i);
           }//else
         }//try
        catch (Exception qq)
         {qq.printStackTrace();
          // A failed request is logged to errorLog. The student gets an empty grade, and an empty
          // entry is still appended when importing.
          errorLog = errorLog+qq.toString()+"\n";
          grades[i] = "";
          if (pendingAction.equals("importAssignment"))
            {String prefsKey = firstNames[i]+lastNames[i]+studentIds[i];
             String prefsValue = " "+prefs.getString("as"+classId+prefsKey, " , ").trim()+grades[i]+", ";
             prefsEditor.putString("as"+classId+prefsKey, prefsValue);
            }//if (pendingAction.equals...
         }//catch
       }//if (!studentIds2[i]...
      else
       {grades[i] = "";
        if (pendingAction.equals("importAssignment"))
          {String prefsKey = firstNames[i]+lastNames[i]+studentIds[i];
           String prefsValue = " "+prefs.getString("as"+classId+prefsKey, " , ").trim()+grades[i]+", ";
           prefsEditor.putString("as"+classId+prefsKey, prefsValue);
          }//if (pendingAction.equals...
       }//else
     }//for (int i=0...
    return null;
   }//fetchGrades(String... items)
 }//FetchGradesTask

 /**
  * Sends the attendance e-mails in the background, then hands the UA/TU students to the SMS
  * screen.
  */
 public class SaveAttendanceTask extends AsyncTask
 {public ProgressDialog progressDialog;
  public String progressPercent = "0";
  public String dayLabel;
  public String dateLabel;

  public SaveAttendanceTask()
  {super();
   progressDialog = new ProgressDialog(TeacherAidePro.this);
  }//SaveAttendanceTask
@Override public void onPreExecute()
  {super.onPreExecute();
   // The activity is held in its current orientation while sending, so a rotation can't recreate
   // it under the running task and its dialog.
   if (screenWidth < screenHeight) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
   else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
   progressDialog.setMessage(getString(R.string.sending_notifications));
   progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
   progressDialog.setProgress(0);
   progressDialog.setCancelable(false);
   progressDialog.show();
  }//onPreExecute
@Override public void onPostExecute(Object qu)
  {launchSmsView((String) qu);
  }//onPostExecute
 @Override public void onProgressUpdate(Object[] item)
  {updateProgress((String[]) item);
  }//onProgressUpdate
 @Override public Object doInBackground(Object[] which)
  {return sendNotifications((String[]) which);
  }//doInBackground

 public void updateProgress(String... item)
  {Log.d("ANDRO_ASYNC",item[0]);
   progressDialog.setProgress(Integer.parseInt(progressPercent));
  }//updateProgress

 // E-mails a notice for every active student marked UA or TU on the selected date,
 // first to the students' own addresses, then to the contacts that accept e-mail
 public String sendNotifications(String... items)
  {int totalStudents = 0;
   if (includeParentCopy) totalStudents = totalStudents+studentCount;
   if (includeTeacherCopy) totalStudents = totalStudents+studentCount;
   // k fixes one date column for the whole run, both for the codes read and for the dateMillis
   // entry that gives the labels.
   int k = dateIndex2;
   SimpleDateFormat sdf = new SimpleDateFormat("d-MMM", Locale.getDefault());
   SimpleDateFormat sdf2 = new SimpleDateFormat("E", Locale.getDefault());
   Date today = new Date(dateMillis[k]);
   String className;
   // Both labels follow the device locale, for example "5-Mar" and "Tue".
   dateLabel = sdf.format(today);
   dayLabel = sdf2.format(today);

   // An empty class name falls back to the label plus the 1-based period number. Stored names hold
   // "*!" in place of commas, and the commas are restored here.
   if (classNames2[currentPeriod].equals("")) className = getString(R.string.attendance3_label)+" "+(currentPeriod + 1);
   else className = classNames2[currentPeriod].replace("*!",",");
   int cnt = 0;
   for (int i=0; i < studentCount; i++)
    {cnt++;
     // This first pass mails the students' own addresses in studentIds2 only when
     // includeParentCopy and gmailEnabled are both set. attendanceTexts[1] names UA and
     // attendanceTexts[2] names TU.
     if ((statuses[i].equals("active")) && (gmailEnabled) && (includeParentCopy))
      {progressPercent = ""+((100 * cnt)/totalStudents);
       publishProgress(new String[]{progressPercent});
       if (attendanceCodes2[i][k].equals("UA"))
         {validateEmail(studentIds2[i]);
          // Each send depends on emailEnabled as it stands right after validateEmail for that same
          // address.
          if (emailEnabled)
            {messageBody = getString(R.string.message_probe)+" "+attendanceTexts[1]+" "+getString(R.string.label_on)+" "+className+" "+dayLabel+", "+dateLabel;
             accountName = getString(R.string.top_label)+firstNames[i]+" "+lastNames[i];
             accountEmail = studentIds2[i];
             try
               {sendMessage(gmailService, gmailAccountName, buildEmail(accountEmail, gmailAccountName, accountName, messageBody));}
             catch (MessagingException ex)
              {ex.printStackTrace();
              }//catch (MessagingException ex)
              catch (UserRecoverableAuthIOException userRecoverableException)
                  {startActivityForResult(userRecoverableException.getIntent(),60);}
            catch (IOException ex)
              {ex.printStackTrace();
              }//catch (IOException ex)
            }//if (emailEnabled)
         }//if (attendanceCodes2[i][k]...
        if (attendanceCodes2[i][k].equals("TU"))
         {validateEmail(studentIds2[i]);
          if (emailEnabled)
            {messageBody = getString(R.string.message_probe)+" "+attendanceTexts[2]+" "+getString(R.string.label_on)+" "+className+" "+dayLabel+", "+dateLabel;
             accountName = getString(R.string.top_label)+firstNames[i]+" "+lastNames[i];
             accountEmail = studentIds2[i];
             try
               {sendMessage(gmailService, gmailAccountName, buildEmail(accountEmail, gmailAccountName, accountName, messageBody));}
             catch (MessagingException ex)
              {ex.printStackTrace();
              }//catch (MessagingException ex)
             catch (UserRecoverableAuthIOException userRecoverableException)
                  {startActivityForResult(userRecoverableException.getIntent(),60);}
            catch (IOException ex)
              {ex.printStackTrace();
              }//catch (IOException ex)
            }//if (emailEnabled)
         }//if (attendanceCodes2[i][k]...
     }//if (statuses[i]...
    }//for (int i=0...
   // This second pass mails parent contacts only when includeTeacherCopy is set. It reaches a
   // contact only if that contact's type is "Both" or "Email".
   if (includeTeacherCopy)
     {for (int i=0; i < studentCount; i++)
      {cnt++;
       if ((statuses[i].equals("active")) && (gmailEnabled))
        {progressPercent = ""+((100 * cnt)/totalStudents);
         publishProgress(new String[]{progressPercent});
         if (attendanceCodes2[i][k].equals("UA"))
          {String message = firstNames[i]+" "+lastNames[i]+"\n"+getString(R.string.attendance3_label)+": "+className+"\n"+
                            attendanceTexts[1]+"  "+dayLabel+", "+dateLabel;
           accountName = getString(R.string.top_label)+firstNames[i]+" "+lastNames[i];
           // Each parent is checked and mailed on their own, so one parent can be mailed while the
           // other is skipped.
           if ((assignmentLabels[i].equals("Both")) || (assignmentLabels[i].equals("Email")))
             {validateEmail(endDates[i]);
              if (emailEnabled)
                {accountEmail = endDates[i];
                 messageBody = ""+message;
                 try
                   {sendMessage(gmailService, gmailAccountName, buildEmail(accountEmail, gmailAccountName, accountName, messageBody));}
                 catch (MessagingException ex)
                  {ex.printStackTrace();
                  }//catch (MessagingException ex)
                 catch (UserRecoverableAuthIOException userRecoverableException)
                  {startActivityForResult(userRecoverableException.getIntent(),60);}
                 catch (IOException ex)
                  {ex.printStackTrace();
                  }//catch (IOException ex)
                }//if (emailEnabled)
              }//if ((assignmentLabels[i]...
            if ((attachments[i].equals("Both")) || (attachments[i].equals("Email")))
             {validateEmail(birthdays[i]);
              if (emailEnabled)
                {accountEmail = birthdays[i];
                 messageBody = "\n"+message;
                 try
                   {sendMessage(gmailService, gmailAccountName, buildEmail(accountEmail, gmailAccountName, accountName, messageBody));}
                 catch (MessagingException ex)
                  {ex.printStackTrace();
                  }//catch (MessagingException ex)
                 catch (UserRecoverableAuthIOException userRecoverableException)
                  {startActivityForResult(userRecoverableException.getIntent(),60);}
                 catch (IOException ex)
                  {ex.printStackTrace();
                  }//catch (IOException ex)
                }//if (emailEnabled)
              }//if ((attachments[i]...
          }//if (attendanceCodes2[i][k]...
        if (attendanceCodes2[i][k].equals("TU"))
          {String message = firstNames[i]+" "+lastNames[i]+"\n"+getString(R.string.attendance3_label)+": "+className+"\n"+
                            attendanceTexts[2]+"  "+dayLabel+", "+dateLabel;
           accountName = getString(R.string.top_label)+firstNames[i]+" "+lastNames[i];
           if ((assignmentLabels[i].equals("Both")) || (assignmentLabels[i].equals("Email")))
             {validateEmail(endDates[i]);
              if (emailEnabled)
                {accountEmail = endDates[i];
                 messageBody = "\n"+message;
                 try
                   {sendMessage(gmailService, gmailAccountName, buildEmail(accountEmail, gmailAccountName, accountName, messageBody));}
                 catch (MessagingException ex)
                  {ex.printStackTrace();
                  }//catch (MessagingException ex)
                 catch (UserRecoverableAuthIOException userRecoverableException)
                  {startActivityForResult(userRecoverableException.getIntent(),60);}
                 catch (IOException ex)
                  {ex.printStackTrace();
                  }//catch (IOException ex)
                }//if (emailEnabled)
              }//if ((assignmentLabels[i]...
            if ((attachments[i].equals("Both")) || (attachments[i].equals("Email")))
             {validateEmail(birthdays[i]);
              if (emailEnabled)
                {accountEmail = birthdays[i];
                 messageBody = "\n"+message;
                 try
                   {sendMessage(gmailService, gmailAccountName, buildEmail(accountEmail, gmailAccountName, accountName, messageBody));}
                 catch (MessagingException ex)
                  {ex.printStackTrace();
                  }//catch (MessagingException ex)
                 catch (UserRecoverableAuthIOException userRecoverableException)
                  {startActivityForResult(userRecoverableException.getIntent(),60);}
                 catch (IOException ex)
                  {ex.printStackTrace();
                  }//catch (IOException ex)
                }//if (emailEnabled)
              }//if ((attachments[i]...
          }//if (attendanceCodes2[i][k]...
        }//if ((statuses[i]...
      }//for (i=0..
    }//if (includeTeacherCopy)

   return null;
  }//sendNotifications

  // Opens the SMS screen with the UA/TU students of the selected date as comma-separated data
  public void launchSmsView(String result)
   {progressDialog.dismiss();
    // The SMS screen opens if either flag is set. The smsParents extra carries includeTeacherCopy.
    if ((includeStudentCopy) || (includeTeacherCopy))
     {Intent intent = new Intent (TeacherAidePro.this, SMSIntentView.class);
      intent.putExtra("scale", scale);
      intent.putExtra("deviceType", deviceType);
      intent.putExtra("smsStudents", includeStudentCopy);
      intent.putExtra("smsParents", includeTeacherCopy);
      intent.putExtra("type",attendanceType);
      intent.putExtra("UADescription",attendanceTexts[1]);
      intent.putExtra("TUDescription",attendanceTexts[2]);
      intent.putExtra("className",classNames2[currentPeriod].replace("*!",","));
      // data starts with " ," and ends with " ", with seven fields per UA/TU student in between.
      // For example, one student gives " ,Ann,Lee,7,cat,date,note,UA, ". Splitting on commas
      // yields a blank first entry, then groups of seven fields, then a blank last entry.
      String data = " ,";
      intent.putExtra("dateTitle", dayLabel+", "+dateLabel);
      for (int i=0; i < studentCount; i++)
       {if ((attendanceCodes2[i][dateIndex2].equals("UA")) || (attendanceCodes2[i][dateIndex2].equals("TU")))
         {data = data+firstNames[i]+",";
          data = data+lastNames[i]+",";
          data = data+studentIds[i]+",";
          data = data+categoryNames[i]+",";
          data = data+phoneNumbers[i]+",";
          data = data+notes[i]+",";
          data = data+attendanceCodes2[i][dateIndex2]+",";
         }//if ((attendanceCodes2...
       }//for (int i=0...
      data = data+" ";
      intent.putExtra("data", data);
      startActivity(intent);
     }//if ((includeStudentCopy)...
   }//launchSmsView
 } //SaveAttendanceTask
	public class LoadCoursesTask extends AsyncTask<String, String, String>
	{
		public ProgressDialog dialog = new ProgressDialog(TeacherAidePro.this);

		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(getString(R.string.wait_long));
			dialog.setCancelable(false);
			dialog.show();
		}

		public String doInBackground(String... args)
		{
			try
			{
				ListCoursesResponse response = classroomService.courses().list().setPageSize(0).setTeacherId("me").execute();
				List<Course> courses = response.getCourses();
				if(courses != null)
				{
					for(Course course : courses)
					{
						if(course.getCourseState().equals("ACTIVE"))
						{
							// Filling stops once courseCount reaches 100, so courseNames and
							// courseIds must hold at least 100 entries.
							if(courseCount < 100)
							{
								// Line breaks are flattened so each course name stays on one line.
								courseNames[courseCount] = course.getName().replace("\n", " ").replace("\r", " ");
								courseIds[courseCount] = course.getId();
								courseCount++;
							}
						}
					}
				}
			} catch(GooglePlayServicesAvailabilityIOException ea)
			{

			} catch(UserRecoverableAuthIOException ei)
			{
				// This opens the account consent screen. The course count stays unchanged, so
				// onPostExecute reports no courses.
				startActivityForResult(ei.getIntent(), 1001);
			} catch(Exception e)
			{

			}
			return null;
		}

		public void onPostExecute(String errorMessage)
		{
			// The dialog is nulled after dismissing so it is never dismissed twice.
			if(dialog != null)
			{
				dialog.dismiss();
				dialog = null;
			}
			// Assignment import is offered only when at least one active course was loaded.
			if(courseCount > 0)
				chooseAssignmentToImport();
			else
				showAlert(getString(R.string.information), getString(R.string.classroom_no_course));
		}
	}

	/****************************************************************************************************/

	public class LoadAssignmentsTask extends AsyncTask<String, String, Long>
	{
		public ProgressDialog dialog = new ProgressDialog(TeacherAidePro.this);

		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
			dialog.setMessage(getString(R.string.wait_small));
			dialog.setCancelable(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.show();
		}

		public Long doInBackground(String... args)
		{
			ListCourseWorkResponse response = null;
			try
			{
				response = classroomService.courses().courseWork().list(courseId).setPageSize(0).execute();
			} catch(IOException e)
			{
				e.printStackTrace();
			}
			if(response != null)
			{
				List<CourseWork> works = response.getCourseWork();
				if(works != null)
				{
					int ww = 0;
					for(CourseWork work : works)
					{
						// The count pass and the fill pass below must skip exactly the same items,
						// or the arrays sized from this count will not match. While syncing, only
						// coursework linked to this developer project is kept, since that is the
						// only kind whose grades can be patched.
						if(!work.containsKey("associatedWithDeveloper") && pendingAction.equals("syncAssignmentToClassroom"))
							continue;
						ww++;
					}
					assignmentCount = ww;
					assignmentTitles = new String[assignmentCount];
					assignmentCodes = new String[assignmentCount];
					assignmentPoints = new int[assignmentCount];
					assignmentDueDates = new long[assignmentCount];
					assignmentCategories = new String[assignmentCount];
					assignmentIds = new String[assignmentCount];
					ww = 0;
					// This uses the same filter as the count pass, so ww never exceeds
					// assignmentCount.
					for(CourseWork work : works)
					{
						if(!work.containsKey("associatedWithDeveloper") && pendingAction.equals("syncAssignmentToClassroom"))
							continue;
						assignmentTitles[ww] = work.getTitle().replace("\n", " ").replace("\r", " ");
						if(work.getDescription() != null)
							assignmentCodes[ww] = work.getDescription().replace("\n", "#!").replace("#!", " ").replace(",", "*!");
						else
							assignmentCodes[ww] = "";
						if(work.getMaxPoints() != null)
							assignmentPoints[ww] = work.getMaxPoints().intValue();
						else
							assignmentPoints[ww] = 0;
						assignmentCategories[ww] = work.getState();
						assignmentIds[ww] = work.getId();
						if(work.getDueDate() != null)
						{
							int dY = work.getDueDate().getYear();
							int dM = work.getDueDate().getMonth();
							int dD = work.getDueDate().getDay();
							Calendar dueDate = Calendar.getInstance();
							dueDate.set(Calendar.YEAR, dY);
							// The Classroom date month runs 1 to 12 and Calendar's runs 0 to 11,
							// so March (3) becomes 2.
							dueDate.set(Calendar.MONTH, dM - 1);
							dueDate.set(Calendar.DATE, dD - 1);
							assignmentDueDates[ww] = dueDate.getTimeInMillis();
						}
						else
							assignmentDueDates[ww] = System.currentTimeMillis();
						ww++;
					}
				}
				else
					assignmentCount = 0;
			}
			else
				assignmentCount = 0;
			return 0L;
		}

		public void onPostExecute(Long result)
		{
			dialog.dismiss();
			if(assignmentCount > 0)
				showAssignmentDialog();
			else
				showAlert(getString(R.string.information), getString(R.string.classroom_no_assignment));
		}
	}

	/****************************************************************************************************/

	public class SyncGradesTask extends AsyncTask<String, String, String>
	{
		public ProgressDialog dialog = new ProgressDialog(TeacherAidePro.this);
		/**
		 * This is sized from studentCount when the task is created, so studentCount must already
		 * be set.
		 */
		public String[] statusMessages = new String[studentCount];
		public boolean syncedWithDeveloper = false;
		public String errors = "";
		public String progress = "0";
		
		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
			dialog.setMessage(getString(R.string.syncing_grades));
			dialog.setCancelable(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setProgress(0);
			dialog.show();
		}

		public String doInBackground(String... args)
		{
			CourseWork work = null;
			try
			{
				work = classroomService.courses().courseWork().get(courseId, assignmentId).execute();
			} catch(IOException e)
			{
				e.printStackTrace();
			}
			if(work != null)
			{
				// Grades are written only for coursework associated with this developer project.
				// Otherwise syncedWithDeveloper stays false and the user is told sync is
				// unavailable.
				if(work.getAssociatedWithDeveloper() != null)
				{
					if(work.getAssociatedWithDeveloper())
					{
						syncedWithDeveloper = true;
						for(int s = 0; s < studentCount; s++)
						{
							// This is the percentage done before this student, e.g. s=3 of 12
							// students gives 25.
							dialog.setProgress(s * 100 / studentCount);
							// A student with an empty id is skipped and gets no grade.
							if(studentIds2[s].equals(""))
								continue;
							publishProgress(getString(R.string.syncing_grades) + ":  " + (s + 1) + "/" + studentCount);
							try
							{
								StudentSubmission studentSubmission = new StudentSubmission();
								// The grade column is resolved through sortOrder. A blank or
								// non-numeric score is sent as a null draft grade.
								if(!assignmentScores[s][sortOrder[gradeColumnIndex]].equals(""))
								{
									try
									{
										double sScore = Double.parseDouble(assignmentScores[s][sortOrder[gradeColumnIndex]]);
										studentSubmission.setDraftGrade(sScore);
									} catch(NumberFormatException r)
									{
										studentSubmission.setDraftGrade(null);
									}
								}
								else
									studentSubmission.setDraftGrade(null);
								// Each student's own submission is looked up because it must be
								// patched by its submission id.
								ListStudentSubmissionsResponse response = classroomService.courses().courseWork().studentSubmissions().list(courseId, assignmentId).setUserId(studentIds2[s]).execute();
								if(response != null)
								{
									List<StudentSubmission> submissions = response.getStudentSubmissions();
									if(submissions != null)
									{
										if(submissions.size() > 0)
										{
											// Only the first submission returned is patched. The
											// update mask limits the change to draftGrade.
											String sId = submissions.get(0).getId();
											classroomService.courses().courseWork().studentSubmissions().patch(courseId, assignmentId, sId, studentSubmission).setUpdateMask("draftGrade").execute();
										}
									}
								}
							} catch(Exception e)
							{
								// Errors are collected per student so one failure does not stop
								// the rest.
								errors = errors + e.toString();
								Log.e("TAPRO33", e.toString());
							}
						}
					}
					Log.e("TAPRO33", "" + work.getAssociatedWithDeveloper());
				}
				else
					Log.e("TAPRO33", "not with developer");
			}
			return null;
		}

		@Override
		public void onProgressUpdate(String... values)
		{
			super.onProgressUpdate(values);
			dialog.setMessage(values[0]);
		}

		public void onPostExecute(String result)
		{
			if(dialog.isShowing())
				dialog.dismiss();
			if(!syncedWithDeveloper)
				showAlert(getString(R.string.information), getString(R.string.classroom_sync_not_available));
		}
	}

	/****************************************************************************************************/

	public class PublishAssignmentTask extends AsyncTask<String, String, String>
	{
		public ProgressDialog dialog = new ProgressDialog(TeacherAidePro.this);
		public String errors = "";
		public String progress = "0";

		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
			dialog.setMessage(getString(R.string.publishing_assignment));
			dialog.setCancelable(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setProgress(0);
			dialog.show();
		}

		public String doInBackground(String... args)
		{
			CourseWork content = new CourseWork();
			// This reverses the local encoding, turning "*!" back into a comma and "#!" back into
			// a newline.
			content.setTitle(assignmentTitles2[sortOrder[gradeColumnIndex]].replace("*!", ","));
			if(!descriptions2[sortOrder[gradeColumnIndex]].equals(""))
				content.setDescription(descriptions2[sortOrder[gradeColumnIndex]].replace("*!", ",").replace("#!", "\n"));
			// maxPoints is sent as a double because the API takes a number here.
			content.setMaxPoints((double) maxPoints[sortOrder[gradeColumnIndex]]);
			content.setWorkType("ASSIGNMENT");
			content.setState("PUBLISHED");
			try
			{
				CourseWork result = classroomService.courses().courseWork().create(courseId, content).execute();
				String aId = result.getId();
				// The new id is stored and saved before any grades are sent. That way a failure
				// during grading still leaves the local column linked to the created coursework.
				assignmentId = aId;
				classroomIds[sortOrder[gradeColumnIndex]] = aId;
				saveClassroomIds();
				for(int s = 0; s < studentCount; s++)
				{
					// The percentage goes into the progress field, and onProgressUpdate reads that
					// field rather than the published values.
					progress = "" + s * 100 / studentCount;
					publishProgress(progress);
					StudentSubmission studentSubmission = new StudentSubmission();
					if(!assignmentScores[s][sortOrder[gradeColumnIndex]].equals(""))
					{
						try
						{
							double sGrade = Double.parseDouble(assignmentScores[s][sortOrder[gradeColumnIndex]]);
							studentSubmission.setDraftGrade(sGrade);
							Log.e("TAPRO33", "sGrade: " + sGrade);
						} catch(NumberFormatException r)
						{
							studentSubmission.setDraftGrade(null);
							Log.e("TAPRO33", "sGrade not decimal error: ");
						}
					}
					else
					{
						studentSubmission.setDraftGrade(null);
						Log.e("TAPRO33", "sGrade null");
					}
					// Submissions are listed against the new coursework id aId.
					ListStudentSubmissionsResponse response = classroomService.courses().courseWork().studentSubmissions().list(courseId, aId).setUserId(studentIds2[s]).execute();
					if(response != null)
					{
						List<StudentSubmission> submissions = response.getStudentSubmissions();
						if(submissions != null)
						{
							if(submissions.size() > 0)
							{
								String sId = submissions.get(0).getId();
								classroomService.courses().courseWork().studentSubmissions().patch(courseId, aId, sId, studentSubmission).setUpdateMask("draftGrade").execute();
							}
						}
					}
				}
			} catch(Exception e)
			{
				// A single catch covers the whole loop, so the first failure stops the remaining
				// students.
				errors = errors + e.toString();
				Log.e("TAPRO33", e.toString());
			}
			return null;
		}

		@Override
		public void onProgressUpdate(String... values)
		{
			// The progress field holds a whole-number string from 0 to 99.
			dialog.setProgress(Integer.parseInt(progress));
		}

		public void onPostExecute(String result)
		{
			if(dialog.isShowing())
				dialog.dismiss();
			showAlert(getString(R.string.information), getString(R.string.assignment_published));
		}
	}
}
