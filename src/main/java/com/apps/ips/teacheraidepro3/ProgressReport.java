package com.apps.ips.teacheraidepro3;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Base64;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;
import com.google.common.io.BaseEncoding;

import app.backup.GradeCalculator;
import app.backup.SeatingChartRenderer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.Collator;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Activity holding one class's records in parallel arrays: index i of entryDates,
 * attendanceMarks, attendanceMarkComments, codeViews, labelViews and rowLayouts describes the
 * same entry. attendanceDateCount, assignmentCount, dateCount and noteCount2 must stay within maxEntries.
 *
 * Activity behind the attendance, assignments and progress report tabs. It renders per-student
 * HTML reports to PDF and sends them by share or email intents. Per-student data is kept in
 * parallel arrays indexed by student number.
 *
 * Builds the HTML progress report for one student into pageHtml. The per-student arrays below are
 * parallel: the same index picks out one date, one activity or one note across them. They are read
 * right after loadStudentData runs.
 *
 * Builds a per-student progress report with a grade summary, contact picker, range and class
 * selectors. The 200-slot arrays are indexed by student position, so reportCount must not exceed
 * 200.
 */
public class ProgressReport extends AppCompatActivity {



	public interface ValueSetListener {
		void onValueSet(int first, int second, int third);
	}

	public static final String[] GMAIL_SCOPES = {"https://www.googleapis.com/auth/gmail.send"};
	//layout objects and parameters
	public int attendanceDateCount;
	public LinearLayout buttonLayoutOne;
	public float density;
	public LinearLayout buttonLayoutTwo;
	public String studentName;
	public LinearLayout buttonLayoutThree;
	public String courseName;
	public FloatingActionButton emailFab;
	public int accentColor;
	public FloatingActionButton printFab;
	public FloatingActionButton shareFab;
	public String reportTitle;
	public LinearLayout contentLayout;
	public Animation fabOpenAnimation;
	public TextView studentNameView;
	public Animation fabCloseAnimation;
	public TextView classNameView;
	public Animation rotateForwardAnimation;
	public TextView gradeView;
	public Animation rotateBackwardAnimation;
	public LinearLayout headerLayout;
	public Animation fadeInAnimation;
	public boolean statusMenuMode;
	public LinearLayout chartLayout;
	public Animation fadeOutAnimation;
	public LinearLayout calendarLayout;
	public FloatingActionButton menuFab;
	public ScrollView scrollView;
	public boolean includeAttendance;
	public TextView dateRangeLabel;
	public boolean includeStudentNotes;
	public String dateRange;
	public boolean customRange;
	public String keySuffix = "";
	public String accountName;
	public boolean accountSelected;
	public LinearLayout summaryLayout;
	public Gmail gmailService;
	public TextView summaryView;
	public GoogleAccountCredential accountCredential;
	public TextView subtitleView;
	public WebView reportWebView;
	public boolean includeCharts;
	public TextView startDateView;
	public boolean includeAssignments;
	public TextView endDateView;
	public boolean includeHeader;
	public long firstDateMillis;
	public int pageWidth;
	public long lastDateMillis;
	public int pageHeight;
	public Calendar calendar;
	public int pageMargin;
	public TextView statusView;
	public SharedPreferences prefs;
	public int selectedCategory;
	public SharedPreferences.Editor prefsEditor;
	public int commentCount;
	public boolean emailSending;
	public MaterialButtonToggleGroup reportTypeToggle;
	public boolean showLetterGrades;
	public boolean darkMode;
	public BottomNavigationView bottomNavigation;
	public int schoolYear;
	public int currentStudent;
	public boolean showComments;
	public MaterialButtonToggleGroup dateRangeToggle;
	public int classId;
	public String teacherName;
	public LinearLayout gradeLayout;
	public String assignmentSortMode;
	public int classCount;
	public boolean showAverages;
	public TypedValue typedValue;
	public int classId2;
	public boolean showMissing;
	public TextView titleView;
	public int studentIndex;
	public boolean showLate;
	public TextView attendanceTitleView;
	public int textSize;
	public boolean showAbsent;
	public TextView notesTitleView;
	public int textColor;
	public boolean showTardy;
	public TextView assignmentsTitleView;
	public int backgroundColor;
	public boolean showExcused;
	public LinearLayout dateRangeLayout;
	public int screenWidth;
	public boolean hideGradeValues;
	public LinearLayout attendanceLayout;
	public int screenHeight;
	public boolean showExtraColumns;
	public LinearLayout assignmentsLayout;
	public int padding;
	public boolean showPercentages;
	public LinearLayout notesLayout;
	public int rowHeight;
	public boolean allowSave;
	public LinearLayout categoriesLayout;
	public int maxStudents = 200;
	public int maxAssignments = 200;
	public int maxEntries = 200;
	public int maxNotes = 200;
	public int customGradeLimit = 20;
	public int prefsMode0 = 0;
	//arrays
	public final String categoryCodes [] = {"P", "UA", "TU", "AE", "TE",
			"W", "E", "D", "C1", "C2", "C3", "C4"};
	public String categoryNames [] = new String [12];
	public String attendanceTexts [] = new String [12];
	public boolean categoryEnabled [] = new boolean [12];
	public boolean categoryEnabled2 [] = new boolean [12];
	public int categoryColors [] = new int [12];
	public String colorHexCodes [] = {"#3D8E25", "#B14143", "#DF713B", "#FF7A7A", "#FFCE89", "#3A3B92", "#B4B4B4", "#646464",
			"#8A45AE", "#57AFE3", "#89DD83", "#1E1E1E"};
	public String categoryNames2 [] = new String [5];
	public String legendLabels [] = new String [5];
	public int bandMin [] = new int [5];
	public int legendColors [] = new int [5];
	public int bandCounts [] = new int [10];
	public int selectedBand = 0;
	public int classIndexes [] = new int [20];
	public String firstNames [] = new String [200];
	public String lastNames [] = new String [200];
	public String titles [] = new String [200];
	public String studentStatuses [] = new String [200];
	public String assignmentNames2 [] = new String [200];
	public String assignmentTypes [] = new String [200];
	public String assignmentDescriptions [] = new String [200];
	public String categoryNames3 [] = new String [200];
	public String assignmentGroups [] = new String [200];
	public String assignmentCodes [] = new String [200];
	public String parent2Email [] = new String [200];
	public String contactFive [] = new String [200];
	public String contactSix [] = new String [200];
	public String contactFour [] = new String [200];
	public String advisorEmail [] = new String [200];
	public String contactThree [] = new String [200];
	public String advisorEmailsInit [] = new String [200];
	public String advisorIds [] = new String [30];
	public String advisorNames [] = new String [200];
	public String advisorEmails [] = new String [30];
	public boolean assignmentDone [] = new boolean [30];
	public Long entryDates [] = new Long [200];
	public String attendanceMarks [] = new String [200];
	public String attendanceMarkComments [] = new String [200];
	public String assignmentTitles [] = new String [200];
	public Long assignmentDueDates [] = new Long [200];
	public int assignmentPoints [] = new int [200];
	public String assignmentCategories3 [] = new String [200];
	public String assignmentScores [] = new String [200];
	public String assignmentComments [] = new String [200];
	public int assignmentWeights [] = new int [10];
	public TextView scoreViews [] = new TextView [200];
	public TextView commentViews [] = new TextView [200];
	public String classNames [] = new String [200];
	public TextView codeViews [] = new TextView [200];
	public TextView labelViews [] = new TextView [200];
	public LinearLayout rowLayouts [] = new LinearLayout [200];
	public RelativeLayout rowLayouts2 [] = new RelativeLayout [100];
	public LinearLayout assignmentRows [] = new LinearLayout [200];
	public LinearLayout headerLayouts [] = new LinearLayout [200];
	public LinearLayout footerLayouts [] = new LinearLayout [200];
	public TextView dateViews [] = new TextView [200];
	public TextView nameViews [] = new TextView [200];
	public TextView badgeViews [] = new TextView [200];
	public LinearLayout entryRowLayouts [] = new LinearLayout [200];
	public TextView dateLabels [] = new TextView [200];
	public TextView commentTextViews [] = new TextView [200];
	public LinearLayout boxLayouts [] = new LinearLayout [200];
	public LinearLayout barLayouts [] = new LinearLayout [200];
	public ImageView iconViews [] = new ImageView [200];
	public int noteCount2 = 0;
	public long timestamps [] = new long [200];
	public String entryLabels [] = new String [200];
	public String noteBodies [] = new String [200];
	public String attachmentNames [] = new String [10];
	public String sectionTitles [] = new String [10];
	public int columnCount = 0;
	public String columnHeaders [] = new String [50];
	public String columnWeights [] = new String [50];
	public int dateCount = 0;
	public Long dateValues [] = new Long [200];
	public String attendanceCodes [] = new String [200];
	public String attendanceComments [] = new String [200];
	public int activityCount = 0;
	public int activityScores [] = new int [200];
	public String activityNames [] = new String [200];
	public Long activityDates [] = new Long [200];
	public int activityMaxPoints [] = new int [200];
	public String activityCategories [] = new String [200];
	public String assignmentNames [] = new String [200];
	public String assignmentStatusComments [] = new String [200];
	public double earnedPoints [] = new double [50];
	public double gradeMaxPoints [] = new double [50];
	public String columnLabels [] = new String [50];
	public int noteCount = 0;
	public long noteTimesB [] = new long [200];
	public String noteSubjectsB [] = new String [200];
	public String noteBodiesB [] = new String [200];
	public final HttpTransport httpTransport = CloudHosts.newTransport();
	public final JsonFactory jsonFactory = new GsonFactory();
	public boolean emailPending = false;
	public String commentOptions [] = new String [30];
	public int categoryCounts [] = new int [12];
	public boolean fabMenuOpen = false;
	public long rangeStartMillis = 0L;
	public long rangeEndMillis = 0L;
	public int chartColors [] = {Color.rgb(177, 65, 67), Color.rgb(255, 122, 122), Color.rgb(233, 30, 99), Color.rgb(255, 87, 34),
			Color.rgb(255, 152, 0), Color.rgb(255, 193, 7), Color.rgb(205, 220, 57), Color.rgb(139, 195, 74),
			Color.rgb(61, 142, 37), Color.rgb(0, 150, 136), Color.rgb(0, 188, 212), Color.rgb(0, 169, 244),
			Color.rgb(33, 150, 243), Color.rgb(98, 123, 169), Color.rgb(156, 39, 176), Color.rgb(103, 58, 183),
			Color.rgb(140, 140, 140), Color.rgb(80, 80, 80)};
	public int chartColorIndex = 0;
	public String chartLabels [] = new String [50];
	public String chartDates [] = new String [50];
	public double chartValues [] = new double [50];
	public String chartLabels2 [] = new String [50];
	public double chartValues2 [] = new double [50];
	public String htmlHeader = "";
	public String htmlBody = "";
	public boolean pdfCreated = false;
	public boolean printRequested = false;
	public int rowOrder [] = new int [200];
	//row tags are offset by 200, 400 and 600 to tell the clicked column apart
	public View.OnClickListener gradeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int index = ((Integer) view.getTag()).intValue() - 200;
			// Without a subscription or upgrade, only school year 0 with class 0 can be edited.
			// Any other combination shows the upgrade dialog.
			if (!isBusy && !isPremium && (schoolYear != 0 || classId != 0)) {
				showUpgradeDialog(getString(2131887258));
			} else {
				showGradeMenu(codeViews[index], index);
			}
		}
	};
	public View.OnClickListener statusClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int index = ((Integer) view.getTag()).intValue() - 400;
			if (!isBusy && !isPremium && (schoolYear != 0 || classId != 0)) {
				showUpgradeDialog(getString(2131887258));
			} else if (statusMenuMode) {
				showStatusMenu(scoreViews[index], index);
			} else {
				showEditEntryDialog(index);
			}
		}
	};
	public View.OnClickListener commentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int index = ((Integer) view.getTag()).intValue() - 600;
			if (!isBusy && !isPremium && (schoolYear != 0 || classId != 0)) {
				showUpgradeDialog(getString(2131887258));
			} else {
				showCommentDialog(index);
			}
		}
	};

	/**
	 * userId names the mailbox that sends the message; "me" means the signed-in account.
	 */
	public static void sendMessage(Gmail service, String userId, MimeMessage email) throws IOException, MessagingException
	{
		Message message = toGmailMessage(email);
		Message message0 =
				service.users().messages().send(userId, message).execute();
	}
	/**
	 * The result has two parts: the plain-text body and then the file as an attachment named after
	 * it. file must not be null, since its name is read.
	 */
	public static MimeMessage createEmail(String to, String from, String subject, String bodyText, File file) throws MessagingException{
		Properties properties = new Properties();
		Session session = Session.getDefaultInstance(properties, null);
		MimeMessage c = new MimeMessage(session);
		c.setFrom(new InternetAddress(from));
		c.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(to));
		c.setSubject(subject);
		MimeBodyPart mimeBodyPart = new MimeBodyPart();
		mimeBodyPart.setContent(bodyText, "text/plain");

		Multipart multipart = new MimeMultipart();
		multipart.addBodyPart(mimeBodyPart);
		mimeBodyPart = new MimeBodyPart();

		DataSource source = new FileDataSource(file);

		mimeBodyPart.setDataHandler(new DataHandler(source));
		mimeBodyPart.setFileName(file.getName());

		multipart.addBodyPart(mimeBodyPart);
		c.setContent(multipart);

		return c;
	}
	/**
	 * The Gmail API's raw field takes the whole RFC 2822 message, base64url-encoded, so the MIME
	 * message is serialized first.
	 */
	public static Message toGmailMessage(MimeMessage email) throws IOException, MessagingException
	{
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		email.writeTo(byteArrayOutputStream);
		byte[] bytes = byteArrayOutputStream.toByteArray();

		String encodedEmail = Base64.encodeBase64URLSafeString(bytes);
		Message message = new Message();
		message.setRaw(encodedEmail);
		return message;
	}
	/**
	 * Both a user-recoverable error and any other failure return false. Only a full SUCCESS lets
	 * the caller go on.
	 */
	private boolean checkPlayServices() {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
			return false;
		}
		return status == ConnectionResult.SUCCESS;
	}

	public void loadGradeNames(){//open names for all grade columns of the selected class
		// Stored lists start and end with a " " placeholder, so real values sit at index 1 onward.
		// Column i lives at element i + 1, and "*!" in a stored name stands for a comma.
		String[] classNames0 = prefs.getString("cn" + (schoolYear * 100 + classId), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
		for(int i = 0; i < customGradeLimit; i++){
			if(classNames0.length > (i + 1)){
				if(classNames0[i + 1].equals("")){
					classNames[i] = getString(2131886932) + " " + (i + 1);}
				else{
					classNames[i] = classNames0[i + 1].replace("*!", ",");
				}}else{
					classNames[i] = getString(2131886932) + " " + (i + 1);
				}}}

	/**
	 * The custom-grade list is keyed by classId2, not by the year/class pair used for names.
	 */
	public void loadCustomGrades(){
		//open commentOptions for the selected class
		String[] customGradeHeaders = prefs.getString("customGrades" + classId2, " , ").split(",");
		// Headers are stored as pairs after the leading placeholder. The default " , " splits into
		// 2 elements and gives 0 options; " ,a,x,b,y, " gives (6 - 2) / 2 = 2.
		commentCount = (customGradeHeaders.length - 2)/2;
		for(int i = 0; i < commentCount; i ++){
			commentOptions[i] = customGradeHeaders[i * 2 + 1];
		}}

	public void loadStudentNotes(){
		//open student notes for the selected class and student
		String[] noteStrings = prefs.getString("sNotes" + classId2 + keySuffix, " , ").split(",");
		// Each note takes three elements: time, label and body. For example, 11 elements give (11
		// - 2) / 3 = 3 notes.
		noteCount2 = (noteStrings.length - 2)/3;
		for(int i = 0; i < noteCount2; i++){
			try{
				// A stored time with a decimal point is in seconds, so "1500000000.5" becomes
				// 1500000000500 ms. A value without a point is taken as milliseconds already.
				if(noteStrings[(i * 3) + 1].contains(".")){//value with a decimal point is in seconds
					timestamps[i] = (long) (Double.parseDouble(noteStrings[(i * 3) + 1]) * 1000);//convert to milliseconds
				}else{
					timestamps[i] = Long.parseLong(noteStrings[(i * 3) + 1]);
				}
			}catch(NumberFormatException nfe){
				// An unreadable time becomes the current time instead of stopping the whole load.
				timestamps[i] = System.currentTimeMillis();
			}
			entryLabels[i] = noteStrings[(i * 3) + 2];
			noteBodies[i] = noteStrings[(i * 3) + 3];
		}}

	public void loadPositiveNegativeNotes(){
		String positiveNotes = prefs.getString("positiveNotes", (getString(2131886387)));
		String negativeNotes = prefs.getString("negativeNotes", (getString(2131886385)));
		String[] positiveNames0 = positiveNotes.split(",");
		String[] negativeNames0 = negativeNotes.split(",");
		// This reads elements 1 to 10 of both strings. Each stored list needs at least 11
		// elements, or the loop goes out of bounds.
		for(int i = 0; i < 10; i++){
			attachmentNames[i] = positiveNames0[i + 1];
			sectionTitles[i] = negativeNames0[i + 1];
		}}

	public void loadCategoryData(String placeHolder, int studentNumber){
		// Every per-student key packs year, class and student into one number, e.g. year 1, class
		// 3, student 7 gives 10307. This stays unique only while classId and studentNumber are
		// below 100.
		int longKey = schoolYear * 10000 + classId * 100 + studentNumber;
		hideGradeValues = prefs.getBoolean("standardEnabled" + longKey, false);
		showExtraColumns = prefs.getBoolean("categoryEnabled" + longKey, false);
		showPercentages = prefs.getBoolean("weightingEnabled" + longKey, false);
		String locale = Locale.getDefault( ).toString();
		String gradeScale0;
		if(locale.equals("es_MX")){
			String spanishGradesMexican = " ,false,Excelente,90,Muy" + " Bien,80,Bien,70,Regular,60,Suficiente,50,Reprobado,0, ";
			gradeScale0 = prefs.getString("gradeScale" + longKey, spanishGradesMexican);
		}else if(locale.equals("pt_BR")){
			String portugueseGrades = " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30,Deficiente,0, ";
			gradeScale0 = prefs.getString("gradeScale" + longKey, portugueseGrades);
		}else{
			String englishGrades = " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ";
			gradeScale0 = prefs.getString("gradeScale" + longKey, englishGrades);
		}
		String[] gradeScaleParts = gradeScale0.split(",");
		// Element 1 of a grade scale is the "true"/"false" flag. The label/minimum pairs follow
		// it.
		if(gradeScaleParts[1].equals("true")){
			allowSave = true;
		}else{
			allowSave = false;
		}
		String[] columnParts = prefs.getString("w" + longKey, " , ").split(",");
		int weightCount = (columnParts.length - 2)/2;
		columnCount = 0;
		for(int i = 0; i < weightCount; i ++){
			// Columns with an empty header are dropped. columnCount counts only the kept ones, so
			// columnHeaders and columnWeights stay packed with no gaps.
			if(!columnParts[(i * 2) + 1].equals("")){
				columnHeaders[columnCount] = columnParts[(i * 2) + 1];
				columnWeights[columnCount] = columnParts[(i * 2) + 2];
				columnCount += 1;
			}}
		String[] dateParts = prefs.getString("date" + longKey, " , ").split(",");
		// Unlike the note loops, these parses have no catch, so a non-numeric date throws out of
		// the method.
		dateCount = dateParts.length - 2;
		for(int i = 0; i < dateCount; i ++){
			if(dateParts[i + 1].contains(".")){//value with a decimal point is in seconds
				dateValues[i] = (long) (Double.parseDouble(dateParts[i + 1]) * 1000);//convert to milliseconds
			}else{
				dateValues[i] = Long.parseLong(dateParts[i + 1]);
			}}
		String[] attendanceParts = prefs.getString("attendance" + longKey + placeHolder, " , ").split(",");
		String[] attendanceCommentParts = prefs.getString("attendanceCom" + longKey + placeHolder, " , ").split(",");
		for(int i = 0; i < dateCount; i ++){
			// The test is length > i + 2, not i + 1, because the final element is the trailing
			// placeholder. A date with no recorded attendance falls back to "E".
			if(attendanceParts.length > (i + 2)){
				attendanceCodes[i] = attendanceParts[i + 1];
			}else{//nothing recorded yet
				attendanceCodes[i] = "E";}
			if(attendanceCommentParts.length > (i + 2)){
				attendanceComments[i] = attendanceCommentParts[i + 1];
			}else{
				attendanceComments[i] = "";}
		}
		String[] titleParts = prefs.getString("title" + longKey, " , ").split(",");
		String[] activityDateParts = prefs.getString("Adate" + longKey, " , ").split(",");
		String[] maxPointParts = prefs.getString("mxp" + longKey, " , ").split(",");
		String[] categoryParts = prefs.getString("Acat" + longKey, " , ").split(",");
		// The title list sets the activity count. The date, max-point and category lists are read
		// at the same positions, so each must have at least as many entries. More than 200
		// activities overflows the fixed arrays.
		activityCount = titleParts.length - 2;
		for(int i = 0; i < activityCount; i ++){
			activityNames[i] = titleParts[i + 1];
			try{
				// Max points may be stored as a decimal and are truncated, so "10.7" becomes 10. A
				// value that is not a number becomes 0.
				activityMaxPoints[i] = (int) Double.parseDouble(maxPointParts[i + 1].trim());
			}catch (NumberFormatException nfe){
				activityMaxPoints[i] = 0;
			}
			if(activityDateParts[i + 1].contains(".")){//value with a decimal point is in seconds
				activityDates[i] = (long) (Double.parseDouble(activityDateParts[i + 1]) * 1000);//convert to milliseconds
			}else{
				activityDates[i] = Long.parseLong(activityDateParts[i + 1]);
			}
			activityCategories[i] = categoryParts[i + 1];
		}
		String[] scoreParts = prefs.getString("as" + longKey + placeHolder, " , ").split(",");
		String assignmentsB = prefs.getString("assignmentCom" + longKey + placeHolder, " , ");
		String[] scoreCommentParts = assignmentsB.split(",");
		for(int i = 0; i < activityCount; i ++){
			// A student with no score yet at this position gets an empty grade instead of an
			// out-of-bounds read.
			if(scoreParts.length > (i + 2)){
				assignmentNames[i] = scoreParts[i + 1];
			}else{//no grade recorded yet, so set to blank grade
				assignmentNames[i] = "";}
			if(scoreCommentParts.length > (i + 2)){
				assignmentStatusComments[i] = scoreCommentParts[i + 1];
			}else{
				assignmentStatusComments[i] = "";}
		}
		if(showExtraColumns){
			GradeCalculator gradeCalculator = new GradeCalculator();
			// 8424000000 ms is 97.5 days past now. It is only used when the range is "All".
			long millis3MonthsAhead = System.currentTimeMillis() + 8424000000L;
			long millis3MonthsAgo;
			if(!dateRange.equals("All")){
				millis3MonthsAgo = rangeStart;//selected beginning date
				millis3MonthsAhead = rangeEnd;//selected end date
			}else{
				// With "All", the window runs from this fixed start up to 97.5 days ahead.
				// Otherwise it uses the chosen start and end.
				millis3MonthsAgo = 1451635200000L;
			}
			float[] returnFloats2 = gradeCalculator.getCategoryTotals(this, longKey, placeHolder,
					millis3MonthsAgo, millis3MonthsAhead);//earned and maximum points per category
			// The totals come interleaved as [earned0, max0, earned1, max1, ...], so there are
			// length / 2 categories.
			for(int index = 0; index < (returnFloats2.length/2); index ++){
				// Zero possible points marks the category with -1 and an empty label. It also
				// keeps the percentage below from dividing by zero.
				if(returnFloats2[(index * 2) + 1] == 0)//no points possible in this category
				{
					earnedPoints[index] = -1;
					gradeMaxPoints[index] = -1;
					columnLabels[index] = "";
				}else{
					if(allowSave){
						// The percentage is earned * 100 / max, so 45 of 50 gives 90. With the
						// scale flag on, the label shows letter and percent, such as "A- (90%)";
						// otherwise it shows only the whole percent.
						String finalGradeCode = gradeCalculator.getLetterGrade(this, returnFloats2[index * 2] * 100
								/ returnFloats2[(index * 2) + 1],
								classId2);
						earnedPoints[index] = returnFloats2[index * 2];
						gradeMaxPoints[index] = returnFloats2[(index * 2) + 1];
						columnLabels[index] = finalGradeCode + " (" + formatDecimal
								(returnFloats2[index * 2] * 100 / returnFloats2[(index * 2) + 1]) + "%)";
					}else{
						earnedPoints[index] = returnFloats2[index * 2];
						gradeMaxPoints[index] = returnFloats2[(index * 2) + 1];
						columnLabels[index] = formatWhole
								(returnFloats2[index * 2] * 100 / returnFloats2[(index * 2) + 1]) + "%";
					}}}}
		// Date-and-name ordering is used only with extra columns shown and a sort mode other than
		// "date". Every other case sorts by date.
		if(showExtraColumns){
			if(assignmentSortMode.equals("date")){
				sortIndexesByDate();
			}else{
				sortIndexesByDateAndName();
			}
		}else{
			sortIndexesByDate();
		}
		// Student notes here use the per-student key plus placeHolder, with the same three-element
		// layout as loadStudentNotes.
		String[] noteStrings = prefs.getString("sNotes" + longKey + placeHolder, " , ").split(",");
		noteCount = (noteStrings.length - 2)/3;
		for(int i = 0; i < noteCount; i++){
			try{
				if(noteStrings[(i * 3) + 1].contains(".")){//value with a decimal point is in seconds
					noteTimesB[i] = (long) (Double.parseDouble(noteStrings[(i * 3) + 1]) * 1000);//convert to milliseconds
				}else{
					noteTimesB[i] = Long.parseLong(noteStrings[(i * 3) + 1]);
				}
			}catch(NumberFormatException nfe){
				noteTimesB[i] = System.currentTimeMillis();
			}
			noteSubjectsB[i] = noteStrings[(i * 3) + 2];
			noteBodiesB[i] = noteStrings[(i * 3) + 3];
		}
	}

    public TextView summaryView2;
    
    public MaterialButtonToggleGroup assignmentToggleGroup;
    public String[]            labelTexts = new String[200];
    public String[]            valueTexts = new String[200];
    public String[]            selectedClassNames = new String[20];
    public String[]            optionLabels = new String[10];
    public int[]               assignmentOrder = new int[200];

    // ─── Categories ────────────────────────────────────────────────────────────
    public int categoryCount = 0;
    public String[] categoryTitles = new String[50];
    public String[] categoryWeightTexts = new String[50];
    public double[] categoryPoints = new double[50];
    public String[] categoryMaxLabels = new String[50];
    public double[] categoryMaxPoints = new double[50];
    
    public String decimalSeparator;
    public String pageHtml;
    public String dateTarget = "";
    public long rangeStart = 0L;
    public long rangeEnd = 0L;
    public int reportCount;
    public int assignmentCount;
    public int currentRow;
    public int rowCount = 0;
    public int displayMode;
    public boolean standardEnabled;
    public boolean categoryGradingEnabled;
    public boolean gradeScaleEnabled;
    public boolean weightingEnabled;
    public boolean detailsShown;
    public boolean commentsShown;
    public int contentWidth;
    public int availableHeight;
    public int columnCount2;
    public int basePadding;
    
    public boolean initialized = false;
    public LinearLayout legendLayout;


    // ─── Settings loaders ──────────────────────────────────────────────────────
    
    // loadGradeSettings: Loads standard names, values, grade range colors and thresholds from SharedPreferences
    public void loadGradeSettings() {
        // standardEnabled is the per-class standards flag. It is also loaded in loadClassData, so
        // either loader leaves it current.
        standardEnabled            = prefs.getBoolean("standardEnabled" + classId2, false);
        
        // The fallback uses the same " ,a,b, " layout as every stored list here. The blank first
        // and last entries keep split from dropping empty items, and the real values start at
        // index 1.
        String defaultColors = " ," + ContextCompat.getColor(this, 2131099665) + "," + ContextCompat.getColor(this, 2131099666) + "," + ContextCompat.getColor(this, 2131099667) + "," + ContextCompat.getColor(this, 2131099668) + "," + ContextCompat.getColor(this, 2131099669) + ", ";
        String gradeRangeColors = prefs.getString("gradeRangeColors", defaultColors);
        
        // Load the standard values from settings
        String customScale = prefs.getString("standardValues", getString(2131887211));
        // Each standard takes three entries: name, label and value. Five standards need at least
        // 16 split entries. Standard i reads indices 3i+1 to 3i+3; for example, standard 0 uses 1,
        // 2 and 3.
        String[] selectedList = customScale.split(",");
        
        // Each standard is stored as three values: name, label and numeric value
        for (int i = 0; i < 5; i++) {
            categoryNames2[i] = selectedList[(i * 3) + 1];
            legendLabels[i] = selectedList[(i * 3) + 2];
            // A value that is not numeric becomes 0. That standard then shares its bar height and
            // color match with any other standard worth 0.
            try { bandMin[i] = Integer.parseInt(selectedList[(i * 3) + 3]); }
            catch (NumberFormatException e) { bandMin[i] = 0; }
        }
        
        // Parse the grade range colors
        String[] rangedColors = gradeRangeColors.split(",");
        // Each color entry must parse as an integer. Unlike bandMin and gradeThresholds, no fallback is
        // applied here.
        for (int i = 0; i < 5; i++) { legendColors[i] = Integer.parseInt(rangedColors[i+1]); }
        
        // Load the range thresholds used to pick the grade range colors
        String rangeValue = prefs.getString("gradeRangeValues", " ,85,75,60,50, ");
        // The thresholds must run from high to low, because drawGradeBars tests them in order with
        // >=. With the defaults 85,75,60,50, a score of 80 takes the second color and 40 takes the
        // fifth.
        String[] rangeList = rangeValue.split(",");
        
        for (int i = 0; i < 4; i++) {
            try {
                gradeThresholds[i] = Integer.parseInt(rangeList[i+1]);
            } catch (NumberFormatException e) { gradeThresholds[i] = 0; }
        }
    }
    
    
    // ─── Data loaders ─────────────────────────────────────────────────────────

    // loadStudentNames: Reads the class's student list from prefs, four values per student
    public void loadStudentNames() {
        // Each student takes four entries. The blank ends add two, so the count is (length - 2) /
        // 4. For example, " ,A,B,C,D, " splits into 6 entries, which is one student. The default "
        // , " gives 0.
        String nameStr = prefs.getString("classStudentNames" + classId2, " , ");
        String[] nameList = nameStr.split(",");
        reportCount = (nameList.length - 2) / 4;
        
        for (int i = 0; i < reportCount; i++) {
            firstNames[i] = nameList[(i * 4) + 1];
            lastNames[i] = nameList[(i * 4) + 2];
            titles[i] = nameList[(i * 4) + 3];
            studentStatuses[i] = nameList[(i * 4) + 4];
        }
    }

    // loadClassData: Loads dates, class settings, grade scale flag and assignments from SharedPreferences
    public void loadClassData() {
        // Entries in this list are timestamps. Their count sets attendanceDateCount as length - 2, so an
        // empty list " , " gives 0.
        String itemDate = prefs.getString("date" + classId2, " , ");
        String[] datesList = itemDate.split(",");
        
        attendanceDateCount = datesList.length - 2;
        
        // Parse the stored timestamps into milliseconds
        for (int i = 0; i < attendanceDateCount; i++) {
            // A value containing "." is read as seconds and cut to whole milliseconds. For
            // example, "1.5" becomes 1500 and "1.0005" becomes 1000. A value without "." is taken
            // as milliseconds as is.
            if (datesList[i+1].contains(".")) { // Decimal values are in seconds, convert to milliseconds
                double dateSeconds = Double.parseDouble(datesList[i+1]);
                double dateRaw = dateSeconds * 1000;
                long dueDateFixed = (long)dateRaw;
                entryDates[i] = dueDateFixed;
            } else {
                long rawTImestamp = Long.parseLong(datesList[i+1]);
                entryDates[i] = rawTImestamp;
            }
        }
        
        standardEnabled = prefs.getBoolean("standardEnabled" + classId2, false);
        categoryGradingEnabled = prefs.getBoolean("categoryEnabled" + classId2, false);
        weightingEnabled = prefs.getBoolean("weightingEnabled" + classId2, false);
        
        // The default grade scale depends on the locale
        String currentLocale = Locale.getDefault().toString();
        
        // This fallback applies only when the class has no stored scale. Index 1 always holds the
        // on/off flag, and the grade names and cutoffs follow it.
        String defaultScale = " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, "; // Default to English (standard US scale)
        if (currentLocale.equals("es_ES")) { defaultScale = " ,false,Sobresaliente,90,Notable,70,Bien,60,Suficience,50,Insuficiente, ";}
        if (currentLocale.equals("es_MX")) { defaultScale = " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50,Reprobado,0, ";}
        if (currentLocale.equals("pt_BR")) { defaultScale = " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30,Deficiente,0, "; }
        
        String gradeScale = prefs.getString("gradeScale" + classId2, defaultScale);
        String[] scaleValues = gradeScale.split(",");
        // Any text other than exactly "true" turns the scale off.
        if (scaleValues[1].equals("true")) { gradeScaleEnabled = true; }
        else { gradeScaleEnabled = false; }
        showLetterGrades = gradeScaleEnabled;
        
        // Load the assignment titles, dates, points and categories
        String assTitles = prefs.getString("title" + classId2, " , ");
        String assDates = prefs.getString("Adate" + classId2, " , ");
        String assPoints = prefs.getString("mxp" + classId2, " , ");
        String assCats = prefs.getString("Acat" + classId2, " , ");
        
        String[] titleList = assTitles.split(",");
        String[] dateList = assDates.split(",");
        String[] pointList = assPoints.split(",");
        String[] catList = assCats.split(",");
        
        // The count comes from the title list alone. The date, points and category lists must have
        // at least as many entries.
        assignmentCount = titleList.length - 2;
        
        // Store each assignment's properties into seperate arrays
        for (int i = 0; i < assignmentCount; i++) {
            assignmentTitles[i] = titleList[i+1];
            // Points are parsed as a decimal and then cut to an int. For example, "9.7" becomes 9,
            // and text that is not numeric becomes 0.
            try { assignmentPoints[i] = (int) Double.parseDouble(pointList[i+1].trim()); }
            catch (NumberFormatException e) { assignmentPoints[i] = 0; }
            
            if (dateList[i+1].contains(".")) { // Decimal values are in seconds, convert to milliseconds
                double dateSeconds = Double.parseDouble(dateList[i+1]);
                double dateRaw = dateSeconds * 1000;
                long dueDateFixed = (long)dateRaw;
                assignmentDueDates[i] = dueDateFixed;
            } else {
                long rawTImestamp = Long.parseLong(dateList[i+1]);
                assignmentDueDates[i] = rawTImestamp;
            }

            assignmentCategories3[i] = catList[i+1];
        }
        
        // The sort runs last so it sees the arrays filled above. Which sort runs depends on the
        // toggle button with id 1.
        if (assignmentToggleGroup.getCheckedButtonId() == 1) { sortByTimestamp(); }
        else { sortStudents(); }
    }
    
    
    // ─── PDF / Export ──────────────────────────────────────────────────────────
    
    // exportPdf: Builds the report of every class for the current student and renders it to PDF via a hidden WebView
    public void exportPdf(String shareFilePath) {
        // Format for PDF saves
        String firstName = firstNames[currentStudent].replaceAll("[\\\\/?:\"*><|]", "-");
        // Characters that are not allowed in file names become "-". For example, "A/B" becomes
        // "A-B" in the PDF name.
        String lastName = lastNames[currentStudent].replaceAll("[\\\\/?:\"*><|]", "-");
        String middleName = titles[currentStudent].replaceAll("[\\\\/?:\"*><|]", "-");
        String nameAddition = firstName + "_" + lastName + "_" + middleName;
        
        // Remove existing PDF of the same name
        File pdfFile = new File(getExternalFilesDir(null) + "/PDF" + "/ProgressReports/" + nameAddition + "_All_Classes_Progress_Report.pdf");
        // The old file is removed first so the new export takes its name.
        if (pdfFile.exists()) { pdfFile.delete(); }
        
        // Save the page that must be printed
        String pageContent = "";
        
        for (int i = 0; i < classCount; i++) {
            // buildStudentReport writes its result into pageHtml. Clearing it first makes each
            // class's page start empty.
            pageHtml = "";
            buildStudentReport(firstNames[currentStudent], lastNames[currentStudent], titles[currentStudent], classIndexes[i]);
            // A page break goes before every class page except the first, so each class prints on
            // its own sheet.
            if (!pageContent.equals("")) { pageContent += "<P style=\"page-break-before: always\">"; }
            pageContent += pageHtml;
        }
        
        // size of the LinearLayout containing the webView
        LinearLayout linearLayout = new LinearLayout(this); // the structure that is holding the webView
        // The WebView is never attached to a window, so it is given a fixed size and laid out by
        // hand. Without this it would have no size to render the page at.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams( 1000, 500);
        linearLayout.setLayoutParams(linearLayoutParams);
        
        // make webView
        WebView myWebView = new WebView(this);
        linearLayout.addView(myWebView);
        
        // load HTML content into the webView
        myWebView.layout(0, 0, 1000, 500);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.setInitialScale(100);
        myWebView.loadDataWithBaseURL(null, pageContent, "text/HTML", "UTF-8", null);
        
        // Hand the page to the client that writes the PDF file
        showLoading();
        myWebView.setWebViewClient(new ClassReportClient(ProgressReport.this, myWebView, nameAddition, pdfFile, shareFilePath));
    }


    // =══════════════════════════════════════════
    // =  Section: Bar Chart Rendering            
    // =══════════════════════════════════════════
    // Builds a vertical bar chart (chartLayout) showing the selected student's
    // score on each assignment in the date range. Bar heights are percentages;
    // bar colors come from the standard values or the grade range thresholds.
    public void drawGradeBars() {
        // Proportions
        int maxBarWidth = (int)(30 * density);
        int maxBarHeight = (int)(120 * density);
        int topPadding = 0;
        
        // Clearing the chart also detaches legendLayout. That lets it be added again at the end,
        // because a view that already has a parent cannot be added twice.
        chartLayout.removeAllViews();
        
        // Count the assignments within the date range
        int availableBarCount = 0;
        int[] scoreMap;
        // Bars are counted in display order through assignmentOrder. The filter here must match the
        // one in the loop below, or scoreMap would be the wrong size.
        for (int i = 0; i < assignmentCount; i++) { if (dateRange.equals("All") || (assignmentDueDates[assignmentOrder[i]] >= rangeStart && assignmentDueDates[assignmentOrder[i]] <= rangeEnd)) {
            availableBarCount += 1;
        } }
        
        // If there is at least one score to reflect on the bar chart, format the bars
        if (availableBarCount > 0) {
            chartLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            
            int activeBarCount = 0;
            scoreMap = new int[availableBarCount];
        
            // Iterate through all available bars, storing the percentage used to calculate bar height
            for (int i = 0; i < assignmentCount; i++) {
                if (dateRange.equals("All") || (assignmentDueDates[assignmentOrder[i]] >= rangeStart && assignmentDueDates[assignmentOrder[i]] <= rangeEnd)) {
                    // If the score is empty or "exempt", add 0 to the map
                    if (assignmentScores[assignmentOrder[i]].equals("") || (assignmentScores[assignmentOrder[i]].equals("EXEMPT"))) { scoreMap[activeBarCount] = 0; }
                    // Missing or absent scores get a bar of 5
                    else if (assignmentScores[assignmentOrder[i]].equals("MISSING") || (assignmentScores[assignmentOrder[i]].equals("ABSENT"))) { scoreMap[activeBarCount] = 5; }
                    // In standards mode, use the value of the matching standard
                    else if (standardEnabled) { for (int s = 0; s < 5; s++) {
                        // A standard is stored as "S1" to "S5". A value that matches none of them
                        // leaves the bar at 0.
                        if (assignmentScores[assignmentOrder[i]].equals("S" + (s + 1))) { scoreMap[activeBarCount] = bandMin[s]; }
                    } }
                    // If the total is a numerical value, set the height of the bar to the percentage
                    else {
                        GradeCalculator gradeCalc = new GradeCalculator();
                        // Other scores become a percentage of the assignment's points, cut to an
                        // int.
                        scoreMap[activeBarCount] = (int)gradeCalc.getScoreValue(ProgressReport.this, assignmentScores[assignmentOrder[i]], assignmentPoints[assignmentOrder[i]], classId2);
                    }
                    activeBarCount += 1;
                }
            }
        
            int sidePadding = (int)(5 * density);
        
            /* Initialize the LinearLayout that dynamically contains each of the series of rectangles that make up each bar graph */
            LinearLayout chartHolder = new LinearLayout(this);
            int proposedBarWidth = maxBarWidth;
            int containerWidth = (contentWidth - (basePadding * 7));
            
            // Wide screens use half of the content width
            if (screenWidth > 900) {
                // On screens wider than 900 px the chart uses half the content width. Its height
                // is either fixed or taken from the space left on screen.
                containerWidth = (contentWidth / 2) - (basePadding * 9);
                if (screenHeight > 650) { maxBarHeight = (int) (350 * density); }
                else { maxBarHeight = availableHeight - (int)(390 * density); }
            }
            
            int maxElementWidth = containerWidth;
            int gap_padding = sidePadding * activeBarCount *  2;
            // Each bar's share is the container width, minus the 40 dp label column and the side
            // padding of every bar. For example, at density 2 with a 600 px container and 10 bars:
            // (600 - 80 - 200) / 10 = 32 px.
            int elementWidth = (maxElementWidth - (int)(40 * density) - gap_padding) / activeBarCount;
            // When the bars would be narrower than 5 dp, side padding drops to 2 dp to give them
            // more room.
            if (elementWidth < (int) (5 * density)) {
                sidePadding = (int)(2 * density);
                gap_padding = sidePadding * activeBarCount *  2;
                elementWidth = (maxElementWidth - (int)(40 * density) - gap_padding) / activeBarCount;
            }
            // Bars are never wider than 30 dp, even when few bars leave extra space.
            if (elementWidth <= maxBarWidth) { proposedBarWidth = elementWidth; }
        
            chartHolder.setOrientation(LinearLayout.HORIZONTAL);
            chartHolder.setGravity(Gravity.START | Gravity.BOTTOM);
            chartHolder.setPadding(0, basePadding, 0, basePadding);
            chartHolder.setLayoutParams(new LinearLayout.LayoutParams(containerWidth, maxBarHeight + (basePadding*3)));
        
            /* Build vertical percentage reference labels (fixed width) */
            int labelWidth = (int)(40 * density);
        
            LinearLayout labelLayout = new LinearLayout(this); // the structure that is holding the scale of bar parts
            labelLayout.setOrientation(LinearLayout.VERTICAL);
            labelLayout.setGravity(Gravity.START);
            labelLayout.setPadding(0, 0, basePadding, 0);
            labelLayout.setLayoutParams(new LinearLayout.LayoutParams(labelWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        
            TextView yLabel0 = new TextView(this);
            yLabel0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            yLabel0.setGravity(Gravity.END | Gravity.BOTTOM);
            yLabel0.setText("0%");
            yLabel0.setHeight(maxBarHeight/3);
        
            TextView yLabel50 = new TextView(this);
            yLabel50.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            yLabel50.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            yLabel50.setText("50%");
            yLabel50.setHeight((maxBarHeight/3));
        
            TextView yLabel100 = new TextView(this);
            yLabel100.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            yLabel100.setGravity(Gravity.END | Gravity.TOP);
            yLabel100.setText("100%");
            // The 100% label gets the bottom padding of the bar containers added, so the labels
            // line up with the bar floor.
            yLabel100.setHeight((maxBarHeight/3) + basePadding);
        
            yLabel0.setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099762));
            yLabel50.setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099762));
            yLabel100.setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099762));
        
            // Labels are added from top to bottom, so 100% comes first.
            labelLayout.addView(yLabel100);
            labelLayout.addView(yLabel50);
            labelLayout.addView(yLabel0);
        
            chartHolder.addView(labelLayout);
        
            LinearLayout[] barContainers = new LinearLayout[activeBarCount];
            TextView[] tallBars = new TextView[activeBarCount];
        
        
            /* Build each bar (individual elements) */
            for (int i = 0; i < activeBarCount; i++) {
                barContainers[i] = new LinearLayout(this); // The individual bar element holder
            
                barContainers[i].setPadding(sidePadding, topPadding, sidePadding, basePadding);
                barContainers[i].setClipToPadding(false);
            
                tallBars[i] = new TextView(this); // The top bar
            
                // Height is a share of maxBarHeight. For example, at density 2, 75% of 240 px
                // gives 180 px. A score above 100 draws a bar taller than the chart area.
                tallBars[i].setHeight(scoreMap[i] * maxBarHeight / 100); // Bar height based on % height of the bar part
                tallBars[i].setWidth(proposedBarWidth);
                tallBars[i].setText(" ");
                tallBars[i].setElevation(5f);
            
                // In standards mode, color the bar by the matching standard value
                if (standardEnabled) {
                    for (int t = 0; t < 5; t++) {
                        // The bar takes the color of the standard whose value matches its height.
                        // If two standards share a value, the later one wins. With no match, the
                        // bar gets no background.
                        if (scoreMap[i] == bandMin[t]) {
                            if (t == 0) { tallBars[i].setBackgroundColor(ContextCompat.getColor(ProgressReport.this, 2131099665)); }
                            if (t == 1) { tallBars[i].setBackgroundColor(ContextCompat.getColor(ProgressReport.this, 2131099666)); }
                            if (t == 2) { tallBars[i].setBackgroundColor(ContextCompat.getColor(ProgressReport.this, 2131099667)); }
                            if (t == 3) { tallBars[i].setBackgroundColor(ContextCompat.getColor(ProgressReport.this, 2131099668)); }
                            if (t == 4) { tallBars[i].setBackgroundColor(ContextCompat.getColor(ProgressReport.this, 2131099669)); }
                        }
                    } }
                // Otherwise color the bar by the grade range thresholds
                else if (scoreMap[i] >= gradeThresholds[0]) {
                    tallBars[i].setBackgroundColor(ContextCompat.getColor(ProgressReport.this, 2131099665));
                } else if (scoreMap[i] >= gradeThresholds[1]) {
                    tallBars[i].setBackgroundColor(ContextCompat.getColor(ProgressReport.this, 2131099666));
                } else if (scoreMap[i] >= gradeThresholds[2]) {
                    tallBars[i].setBackgroundColor(ContextCompat.getColor(ProgressReport.this, 2131099667));
                } else if (scoreMap[i] >= gradeThresholds[3]) {
                    tallBars[i].setBackgroundColor(ContextCompat.getColor(ProgressReport.this, 2131099668));
                } else {
                    tallBars[i].setBackgroundColor(ContextCompat.getColor(ProgressReport.this, 2131099669));
                }
            
                barContainers[i].addView(tallBars[i]);
                chartHolder.addView(barContainers[i]);
            }
        
        
            /* Add the populated container of bars to the chart */
            chartLayout.addView(chartHolder);
        
            /* After the main chart, add a horizontal axis (the baseline or “floor”) */
            LinearLayout axisLine = new LinearLayout(this);
            axisLine.setOrientation(LinearLayout.HORIZONTAL);
            axisLine.setBackgroundColor(ContextCompat.getColor(ProgressReport.this, 2131099738));
            // The axis line is 2 px tall at any density.
            axisLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
            chartLayout.addView(axisLine);
            chartLayout.addView(legendLayout);
        } else {
            // With no assignments in range, only the message is shown, and both layouts are
            // hidden.
            summaryView.setText(getString(2131886815));
            chartLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        }
    }

    // =══════════════════════════════════════════
    // =  Section: Category Summary View          
    // =══════════════════════════════════════════
    // Rebuilds contentLayout: a category summary card (when categories are used
    // outside standards mode) followed by one row per assignment in the date range.
    public void renderSummary() {
        // Date formatting
        SeatingChartRenderer renderer = new SeatingChartRenderer();

        // Populate the Progress Report
        contentLayout.removeAllViews();
        int activeItems = 0;

        // Count the assignments in the date range to decide whether to show the chart and list
        for (int i = 0; i < assignmentCount; i++) { if (dateRange.equals("All") || (assignmentDueDates[i] >= rangeStart && assignmentDueDates[i] <= rangeEnd)) {
            activeItems += 1;
        } }
        if (activeItems > 0) {
            chartLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            chartLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        }

        // If we're using categories, show the category summary card
        if (categoryGradingEnabled && !standardEnabled) {
            // These run before the card is built. The loop below reads categoryCount and the
            // category arrays.
            loadValidPairs();
            loadGradeTotals();

            // Construct the container layout for the name and score labels
            LinearLayout categoryLayout2 = new LinearLayout(this);
            categoryLayout2.setGravity(Gravity.CENTER);
            categoryLayout2.setOrientation(LinearLayout.VERTICAL);
            categoryLayout2.setPadding(basePadding, basePadding, basePadding, basePadding);
            categoryLayout2.setBackgroundResource(2131231092);
            categoryLayout2.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099750), PorterDuff.Mode.MULTIPLY);
            categoryLayout2.setElevation(5f);

            // Construct the static category header
            TextView summaryLabel2 = new TextView(this);
            summaryLabel2.setTextSize(16);
            summaryLabel2.setGravity(Gravity.CENTER);
            summaryLabel2.setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099762));

            summaryLabel2.setText(getString(2131886273));
            summaryLabel2.setPadding(basePadding, basePadding, basePadding, basePadding);
            categoryLayout2.addView(summaryLabel2);

            // Set the various column widths of the layout
            int assignmentWidth = (int)(80 * density);
            int categoryWidth = (int)(160 * density);

            // Build each of the stored categories
            for (int i = 0; i < categoryCount; i++) {
                // Category weight when weighting is on, otherwise 1
                int sectionWeighting = 1;
                // With weighting on, a weight that is not numeric becomes 0. That category then
                // shows 0% and a score out of 0.
                if (weightingEnabled) { try { sectionWeighting = Integer.parseInt(categoryWeightTexts[i]); } catch (NumberFormatException e) { sectionWeighting = 0; } }

                // The full category row
                LinearLayout categoryRow = new LinearLayout(this);
                categoryRow.setOrientation(LinearLayout.HORIZONTAL);
                categoryRow.setGravity(Gravity.CENTER);

                // The label with the category title and percentage (if we're using weighting)
                TextView categoryLabel = new TextView(this);
                categoryLabel.setTextSize(14);
                categoryLabel.setWidth(categoryWidth);
                categoryLabel.setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099762));
                if (weightingEnabled) { categoryLabel.setText(categoryTitles[i] + " (" + sectionWeighting + "%)"); }
                else { categoryLabel.setText(categoryTitles[i]); }
                categoryLabel.setPadding(basePadding*2, basePadding, basePadding, basePadding);
                categoryRow.addView(categoryLabel);

                // A maximum of -1 marks a category without scores: show N/A
                if (categoryMaxPoints[i] == -1) {
                    TextView naLabel = new TextView(this);
                    naLabel.setTextSize(14);
                    naLabel.setWidth(assignmentWidth);
                    naLabel.setPadding(basePadding*2, basePadding, basePadding, basePadding);
                    naLabel.setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099762));
                    naLabel.setText("N/A");

                    // Empty second column
                    TextView emptyLabel = new TextView(this);
                    emptyLabel.setTextSize(14);
                    emptyLabel.setWidth(assignmentWidth);
                    emptyLabel.setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099762));
                    emptyLabel.setText("");
                    emptyLabel.setPadding(basePadding, basePadding, basePadding, basePadding);

                    categoryRow.addView(naLabel);
                    categoryRow.addView(emptyLabel);
                }

                // Otherwise add the current score and maximum possibility
                else {
                    // Earned points over the weight or over the maximum points
                    TextView earnedLabel = new TextView(this);
                    earnedLabel.setTextSize(14);
                    earnedLabel.setWidth(assignmentWidth);
                    earnedLabel.setPadding(basePadding*2, basePadding, basePadding, basePadding);
                    earnedLabel.setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099762));
                    // With weighting, earned points are scaled to the weight. For example, 45 of
                    // 50 points at weight 20 shows 18/20. Without weighting the factor is 1, so
                    // the same score shows 45/50.
                    if (weightingEnabled) { earnedLabel.setText(formatDecimal((categoryPoints[i] * sectionWeighting) / categoryMaxPoints[i]) + "/" + (sectionWeighting)); }
                    else { earnedLabel.setText(formatDecimal(categoryPoints[i] * sectionWeighting) + "/" + formatWhole((float) categoryMaxPoints[i])); }

                    // The stored label for the category
                    TextView possibleLabel = new TextView(this);
                    possibleLabel.setTextSize(14);
                    possibleLabel.setWidth(assignmentWidth);
                    possibleLabel.setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099762));
                    possibleLabel.setText(categoryMaxLabels[i]);
                    possibleLabel.setPadding(basePadding, basePadding, basePadding, basePadding);

                    categoryRow.addView(earnedLabel);
                    categoryRow.addView(possibleLabel);
                }
                categoryLayout2.addView(categoryRow);
            }
            contentLayout.addView(categoryLayout2);

            // Add a space between the previous category layout and the list of assignments
            TextView assignmentSpacer = new TextView(this);
            assignmentSpacer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            assignmentSpacer.setText(" ");
            contentLayout.addView(assignmentSpacer);
        }

        /* Only add the assignment if it is within the proper date range */
        for (int i = 0; i < assignmentCount; i++) { if (dateRange.equals("All") || (assignmentDueDates[assignmentOrder[i]] >= rangeStart && assignmentDueDates[assignmentOrder[i]] <= rangeEnd) ) {
            // Dating the assignment
            String monthText = renderer.getMonthName(ProgressReport.this, assignmentDueDates[assignmentOrder[i]]);
            String dayText = renderer.getDayOfMonth(ProgressReport.this, assignmentDueDates[assignmentOrder[i]]);
            dateViews[i].setText(monthText + " " + dayText);

            // Naming the subsection
            String fixedAbbreviation = assignmentTitles[assignmentOrder[i]].replace("*!", ",");
            nameViews[i].setText(fixedAbbreviation);

            // Show category badge if categories are enabled
            if (categoryGradingEnabled) {
                // An empty category and the category named by this string resource both show the
                // uncategorized badge.
                if (assignmentCategories3[assignmentOrder[i]].equals("") || assignmentCategories3[assignmentOrder[i]].equals(getString(2131887470))) {
                    badgeViews[i].setText(getString(2131886274));
                    badgeViews[i].setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099756));
                } else {
                    badgeViews[i].setText(assignmentCategories3[assignmentOrder[i]]);
                    badgeViews[i].setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099763));
                }
            } else { badgeViews[i].setText(""); badgeViews[i].setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099763)); }

            // Populate the score view of the row
            refreshScoreView(i);

            // Populate the comment field: show actual comment or italic placeholder
            if (assignmentComments[assignmentOrder[i]].equals("")) {
                commentViews[i].setText(getString(2131886100));
                // The row views are reused between renders, so the typeface is set on both
                // branches. Otherwise an italic placeholder would carry over to a real comment.
                commentViews[i].setTypeface(null, Typeface.ITALIC);
                commentViews[i].setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099761));
            } else {
                commentViews[i].setText(assignmentComments[assignmentOrder[i]].replace("*!", ","));
                commentViews[i].setTypeface(null, Typeface.NORMAL);
                commentViews[i].setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099763));
            }

            // Add the filled assignment row followed by a spacer
            TextView assignmentSpacer2 = new TextView(this);
            assignmentSpacer2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            assignmentSpacer2.setText(" ");
            // The rows were detached by removeAllViews above, so they can be added again on each
            // render.
            contentLayout.addView(assignmentRows[i]);
            contentLayout.addView(assignmentSpacer2);
        } }
    }
    
    
    // ─── Row interaction ───────────────────────────────────────────────────────
    
    // showRowMenu: Shows a popup menu with three actions for an assignment row
    public void showRowMenu(View anchorView, int assignmentIndex) {
        PopupMenu popup2 = new PopupMenu(ProgressReport.this, anchorView);
        popup2.getMenu().add(0, 0, 0, getString(2131886279));
        popup2.getMenu().add(0, 1, 0, getString(2131886461));
        popup2.getMenu().add(0, 2, 0, getString(2131886396));
        popup2.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    // Pick a date for the row's note, starting from its stored timestamp if any
                    dateTarget = "notes";
                    currentRow = assignmentIndex;
                    // A timestamp of 0 means no stored date, so the picker opens at whatever date
                    // the calendar already holds.
                    if (timestamps[currentRow] != 0) { calendar.setTimeInMillis(timestamps[currentRow]); }
                    showDatePicker();
                }
                if (item.getItemId() == 1) {
                    showNoteDialog(false, assignmentIndex);
                }
                if (item.getItemId() == 2) {
                    removeEntry(assignmentIndex);
                }
                return true;
            }
        });
        popup2.show();
    }


	public boolean isDirty;
	public boolean includeAttendanceLegend;
	
	public LinearLayout overlayLayout;
	public boolean clickEnabled = false;

	public void showSectionDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		ScrollView scrollView = new ScrollView(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(basePadding, basePadding, basePadding, basePadding);
		final LinearLayout[] linear = new LinearLayout[6];
		final TextView[] v = new TextView[6];
		final CheckBox[] c = new CheckBox[6];
		for(int i=0; i<6; i++) {
			linear[i] = new LinearLayout(this);
			linear[i].setOrientation(LinearLayout.HORIZONTAL);
			linear[i].setPadding(basePadding,basePadding,basePadding,basePadding);
			v[i] = new TextView(this);
			v[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			c[i] = new CheckBox(this);
			linear[i].addView(c[i]);
			linear[i].addView(v[i]);
			layout.addView(linear[i]);
		}

		TextView ev = new TextView(this);
		ev.setText(getString(R.string.pdf_header_settings).toUpperCase());
		ev.setTextSize(16);
		ev.setTypeface(null, Typeface.BOLD);
		ev.setTextColor(ContextCompat.getColor(this,R.color.tertiary_dark));
		ev.setPadding(basePadding*3, basePadding, basePadding,basePadding);
		// Besides its checkbox, the header row has a link that opens the PDF header settings and
		// passes density as "scale".
		ev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent sH = new Intent(ProgressReport.this, SettingsPDFHeader.class);
				sH.putExtra("scale",density);
				ProgressReport.this.startActivity(sH);
			}
		});
		linear[0].addView(ev);


		v[0].setText(getString(R.string.report_header));
		v[1].setText(getString(R.string.report_attendanceLegend));
		v[2].setText(getString(R.string.report_attendance));
		v[3].setText(getString(R.string.report_assignments));
		v[4].setText(getString(R.string.report_charts));
		v[5].setText(getString(R.string.report_student_notes));

		// The checkbox indexes follow the label order set above: 0 is the header, 1 the attendance
		// legend, 2 attendance, 3 assignments, 4 charts and 5 student notes.
		if(includeHeader) {
			c[0].setChecked(true);
		} else {
			c[0].setChecked(false);
		}
		if(includeAttendanceLegend) {
			c[1].setChecked(true);
		} else {
			c[1].setChecked(false);
		}
		if(includeAttendance) {
			c[2].setChecked(true);
		} else {
			c[2].setChecked(false);
		}
		if(includeAssignments) {
			c[3].setChecked(true);
		} else {
			c[3].setChecked(false);
		}
		if(includeCharts) {
			c[4].setChecked(true);
		} else {
			c[4].setChecked(false);
		}
		if(includeStudentNotes) {
			c[5].setChecked(true);
		} else {
			c[5].setChecked(false);
		}

		scrollView.addView(layout);
		builder.setTitle(getString(R.string.select_report_sections));
		builder.setView(scrollView);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
			// Fields and preferences change only on OK. Cancel leaves both as they were. commit
			// writes synchronously.
			public void onClick(DialogInterface dialog, int id) {
				if(c[0].isChecked()) {
					includeHeader = true;
				} else {
					includeHeader = false;
				}
				if(c[1].isChecked()) {
					includeAttendanceLegend = true;
				} else {
					includeAttendanceLegend = false;
				}
				if(c[2].isChecked()) {
					includeAttendance = true;
				} else {
					includeAttendance = false;
				}
				if(c[3].isChecked()) {
					includeAssignments = true;
				} else {
					includeAssignments = false;
				}
				if(c[4].isChecked()) {
					includeCharts = true;
				} else {
					includeCharts = false;
				}
				if(c[5].isChecked()) {
					includeStudentNotes = true;
				} else {
					includeStudentNotes = false;
				}
				prefsEditor.putBoolean("reportIncludeHeader", includeHeader);
				prefsEditor.putBoolean("reportIncludeAttendanceLegend", includeAttendanceLegend);
				prefsEditor.putBoolean("reportIncludeAttendance", includeAttendance);
				prefsEditor.putBoolean("reportIncludeAssignments", includeAssignments);
				prefsEditor.putBoolean("reportIncludeStudentNotes", includeStudentNotes);
				prefsEditor.putBoolean("reportIncludeCharts", includeCharts);
				prefsEditor.commit();
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.show();
	}

	public Bitmap renderChartBitmap(int scoreDisplay) {

		//get activites within range
		int newItemCount = 0;
		// The range is inclusive at both ends and is ignored when dateRange is "All". dateRange
		// must not be null, and every activityDates entry below activityCount must be set, or
		// unboxing fails.
		for(int i = 0; i < activityCount; i++) {
			if(!dateRange.equals("All")) {
				if(activityDates[i] < rangeStart) {
					continue;
				}
				if(activityDates[i] > rangeEnd) {
					continue;
				}
			}
			newItemCount++;
		}
		// Nothing is drawn when no activity falls inside the range, so callers must handle a null
		// result.
		if(newItemCount <= 0) {
			return null;
		}


		final LinearLayout chartLayout = new LinearLayout(this);
		chartLayout.setOrientation(LinearLayout.VERTICAL);
		chartLayout.setBackgroundResource(R.drawable.roundcorner);
		int color = Color.rgb(240,240,240);
		// The mask drops alpha, so the string is always six hex digits and parses as opaque. For
		// example, rgb(240,240,240) becomes "#F0F0F0".
		String hexColor = String.format("#%06X", (0xFFFFFF & color));
		chartLayout.getBackground().setColorFilter(Color.parseColor(hexColor), android.graphics.PorterDuff.Mode.MULTIPLY);
		final TextView title = new TextView(this);
		title.setText("                    "+getString(R.string.percent));
		title.setTextColor(Color.rgb(30,30,30));
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		title.setHeight(50);
		chartLayout.addView(title);
		LinearLayout horizontal = new LinearLayout(this);
		horizontal.setOrientation(LinearLayout.HORIZONTAL);
		horizontal.setGravity(Gravity.BOTTOM | Gravity.START);
		horizontal.setPadding(0,10,0,10);
		int[] score = new int[activityCount];
		int itemCount = 0;

		//compute the score of each activity inside date range
		for(int i = 0; i < activityCount; i++) {
			if(!dateRange.equals("All")) {
				if(activityDates[i] < rangeStart) {
					continue;
				}
				if(activityDates[i] > rangeEnd) {
					continue;
				}
			}
			// Empty and EXEMPT entries still take a bar slot, with zero height, but are left out
			// of the legend counts below. MISSING and ABSENT get 5, which is a 10 px bar.
			if(assignmentNames[i].equals("")) {
				score[itemCount]=0;
			} else if(assignmentNames[i].equals("EXEMPT")) {
				score[itemCount]=0;
			} else if(assignmentNames[i].equals("MISSING")) {
				score[itemCount]=5;
			} else if(assignmentNames[i].equals("ABSENT")) {
				score[itemCount]=5;
			} else {
				if(hideGradeValues) {
					for(int j = 0; j < 5; j++) {
						if(assignmentNames[i].equals("S"+(j+1))) {
							score[itemCount] = bandMin[j];
						}
					}
				} else {
					GradeCalculator gc = new GradeCalculator();
					score[itemCount] = (int)gc.getScoreValue(this, assignmentNames[i],
							activityMaxPoints[i],scoreDisplay);
				}
			}
			itemCount ++;
		}
		//using total known width, adjust size of each item to fit
		int spaceForBars = itemCount * 10;
		int totalWidth = 900 - spaceForBars;
		// This cannot divide by zero, because itemCount always equals newItemCount, which is at
		// least 1 here. With 20 items this gives (900 - 200) / 20 = 35, which is later capped to
		// 30.
		int eachItemWidth = totalWidth / itemCount;
		int marginBars = 5;
		if(eachItemWidth < 5) { 
			marginBars = 2;
			// When items are crowded the margins are narrowed. With 200 items this gives (900 -
			// 800) / 200 = 0, so the bars get zero width.
			eachItemWidth = (900 - (itemCount * 4)) / itemCount;
		}

		//give each bar a max width
		int maxWidth = 30;
		if(eachItemWidth > maxWidth) {
			eachItemWidth = maxWidth;
		}

		//create max axis to the left
		//add in 0%, 50%, and 100% marks
		LinearLayout axisLayout = new LinearLayout(this);
		axisLayout.setOrientation(LinearLayout.VERTICAL);
		axisLayout.setPadding(5,0,5,0);
		final TextView axisTen = new TextView(this);
		axisTen.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		axisTen.setTextColor(Color.rgb(30,30,30));
		axisTen.setGravity(Gravity.BOTTOM);
		axisTen.setText("  0%");
		axisTen.setHeight(66);
		final TextView axisFifty = new TextView(this);
		axisFifty.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		axisFifty.setTextColor(Color.rgb(30,30,30));
		axisFifty.setGravity(Gravity.CENTER);
		axisFifty.setText("50%");
		axisFifty.setHeight(66);
		final TextView axisMax = new TextView(this);
		axisMax.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		axisMax.setTextColor(Color.rgb(30,30,30));
		axisMax.setGravity(Gravity.TOP);
		axisMax.setText("100%");
		// The three labels span 71 + 66 + 66 = 203 px, roughly the 200 px a 100% bar reaches.
		axisMax.setHeight(71);
		axisLayout.addView(axisMax);
		axisLayout.addView(axisFifty);
		axisLayout.addView(axisTen);
		horizontal.addView(axisLayout);


		LinearLayout[] scoreLayout = new LinearLayout[itemCount];
		TextView[] scoreText = new TextView[itemCount];
		int counter=0;
		//assemble chart and layout activities, skipping items outof range
		for(int i = 0; i < activityCount; i++) {
			if(!dateRange.equals("All")) {
				if(activityDates[i] < rangeStart) {
					continue;
				}
				if(activityDates[i] > rangeEnd) {
					continue;
				}
			}
			// This uses the same range filter as the scoring loop, so counter walks score[] in
			// step with itemCount.
			scoreLayout[counter] = new LinearLayout(this);
			scoreLayout[counter].setPadding(marginBars,0,marginBars,5);
			scoreLayout[counter].setClipToPadding(false);
			scoreText[counter] = new TextView(this);
			// Each bar is 2 px per percent, so a score of 85 gives 170 px and a full 100% gives
			// 200 px.
			float scoreFloat = (float)(200.0 * score[counter] / 100);
			scoreText[counter].setHeight((int)scoreFloat);
			scoreText[counter].setWidth(eachItemWidth);
			scoreText[counter].setText(" ");
			scoreText[counter].setElevation(5);
			if(hideGradeValues) {
				for(int j = 0; j < 5; j++) {
					// In this mode a bar is coloured only when its score equals one of bandMin.
					// When two bands share a value, the later band's colour wins.
					if(score[counter]==bandMin[j]) {
						if(j==0) {
							scoreText[counter].setBackgroundColor(ContextCompat.getColor(this,R.color.rpt_bin1));
						}
						if(j==1) {
							scoreText[counter].setBackgroundColor(ContextCompat.getColor(this,R.color.rpt_bin2));
						}
						if(j==2) {
							scoreText[counter].setBackgroundColor(ContextCompat.getColor(this,R.color.rpt_bin3));
						}
						if(j==3) {
							scoreText[counter].setBackgroundColor(ContextCompat.getColor(this,R.color.rpt_bin4));
						}
						if(j==4) {
							scoreText[counter].setBackgroundColor(ContextCompat.getColor(this,R.color.rpt_bin5));
						}				
					}
				}
			} else {				
				// Thresholds are tried from index 0 down, so gradeThresholds must be in descending
				// order for each score to reach its own band.
				if(score[counter] >= gradeThresholds[0]) {
					scoreText[counter].setBackgroundColor(ContextCompat.getColor(this,R.color.rpt_bin1));
				} else if(score[counter] >= gradeThresholds[1]) {
					scoreText[counter].setBackgroundColor(ContextCompat.getColor(this,R.color.rpt_bin2));
				} else if(score[counter] >= gradeThresholds[2]) {
					scoreText[counter].setBackgroundColor(ContextCompat.getColor(this,R.color.rpt_bin3));
				} else if(score[counter] >= gradeThresholds[3]) {
					scoreText[counter].setBackgroundColor(ContextCompat.getColor(this,R.color.rpt_bin4));
				} else {
					scoreText[counter].setBackgroundColor(ContextCompat.getColor(this,R.color.rpt_bin5));
				} 	
			}
			scoreLayout[counter].addView(scoreText[counter]);
			horizontal.addView(scoreLayout[counter]);
			counter++;
			Log.e("TAPRO33","add bar"+counter+" "+eachItemWidth);
		}

		LinearLayout horizLine = new LinearLayout(this);
		horizLine.setOrientation(LinearLayout.HORIZONTAL);
		horizLine.setBackgroundColor(Color.rgb(30,30,30));		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
		horizLine.setLayoutParams(params);

		//count the scores falling into each band
		int[] scoreValues = new int[5]; 
		for(int i = 0; i < 5; i++ ) {
			scoreValues[i] = 0;
		}
		for(int i = 0; i < activityCount; i++) {
			if(!dateRange.equals("All")) {
				if(activityDates[i] < rangeStart) {
					continue;
				}
				if(activityDates[i] > rangeEnd) {
					continue;
				}
			}
			if(assignmentNames[i].equals("")) {
				continue;
			} else if(assignmentNames[i].equals("EXEMPT")) {
				continue;
			} else if(assignmentNames[i].equals("MISSING")) {
				scoreValues[0]++;
			} else if(assignmentNames[i].equals("ABSENT")) {
				scoreValues[0]++;
			} else {
				if(hideGradeValues) {
					for(int j = 0; j < 5; j++) {
						if(assignmentNames[i].equals("S"+(j+1))) {
							// S(j+1) is counted in scoreValues[4-j], so S1 lands in the highest
							// slot and is shown with legendLabels[0] and legendColors[0].
							scoreValues[4-j]++;
						}
					}
				} else {
					GradeCalculator gc = new GradeCalculator();
					double sv = gc.getScoreValue(this, assignmentNames[i],
							activityMaxPoints[i],scoreDisplay);
					// scoreValues[0] is the lowest band and scoreValues[4] the highest, the
					// reverse of gradeThresholds, which holds the highest threshold first.
					if(sv < gradeThresholds[3]) { scoreValues[0]++;
					} else if(sv < gradeThresholds[2]) { scoreValues[1]++;
					} else if(sv < gradeThresholds[1]) { scoreValues[2]++;
					} else if(sv < gradeThresholds[0]) { scoreValues[3]++;
					} else { scoreValues[4]++; }
				}
			}
		}
		final LinearLayout legendLayout = new LinearLayout(this);
		legendLayout.setOrientation(LinearLayout.HORIZONTAL);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 70);
		legendLayout.setLayoutParams(params);

		final TextView[] legendText = new TextView[12];
		int textHeight = (int)(50 * density);

		//spacer left of the legend
		TextView padding = new TextView(this);
		padding.setText("");
		padding.setWidth(60);
		padding.setTextSize(6);
		legendLayout.addView(padding);			

		for(int i = 0; i < 5; i++ ) {
			// Only bands with at least one score get a legend entry.
			if(scoreValues[i] > 0) {
				legendText[i] = new TextView(this);
				legendText[i].setPadding(5,0,5,0);
				legendText[i].setTextColor(Color.WHITE);
				legendText[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				legendText[i].setGravity(Gravity.CENTER);
				legendText[i].setHeight(textHeight);
				legendText[i].setBackgroundResource(R.drawable.roundcorner);
				// The legend runs from the lowest band (i = 0) to the highest, while legendColors
				// and legendLabels run from the highest down, hence index 4-i.
				color = legendColors[4-i];
				hexColor = String.format("#%06X", (0xFFFFFF & color));
				legendText[i].getBackground().setColorFilter(Color.parseColor(hexColor), android.graphics.PorterDuff.Mode.MULTIPLY);
				if(hideGradeValues) {
					legendText[i].setText(" "+legendLabels[4-i]+" "+scoreValues[i]+" ");
				
					// When grades are hidden, a band whose label is empty is counted but not
					// shown.
					if(!legendLabels[4-i].equals("")) {
						legendLayout.addView(legendText[i]);
					}
				} else {
					if(i==0) {
						legendText[i].setText("  <"+gradeThresholds[3]+"%  "+scoreValues[i]+" ");
					} else 
					if(i==4) {
						legendText[i].setText("  >="+gradeThresholds[0]+"%  "+scoreValues[i]+" ");
					} else {
						// With gradeThresholds {90,80,70,60} the middle legend entries read "60-70%",
						// "70-80%" and "80-90%" for i = 1, 2 and 3. Entry 0 reads "<60%" and entry
						// 4 reads ">=90%".
						legendText[i].setText("  "+gradeThresholds[4-i]+"-"+gradeThresholds[4-(i+1)]+"%  "+scoreValues[i]);
					}
					legendLayout.addView(legendText[i]);
				}

			}
		}
		
		chartLayout.addView(horizontal);
		chartLayout.addView(horizLine);
		chartLayout.addView(legendLayout);

		//render this layout into a bitmap of fixed size
		int chartWidth = 900;
		int textSideLength = 370;
		// Measuring with EXACTLY fixes the result at 900 x 370 px, whatever the content needs.
		chartLayout.measure(
				View.MeasureSpec.makeMeasureSpec(chartWidth, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(textSideLength, View.MeasureSpec.EXACTLY));
		chartLayout.layout(0, 0, chartLayout.getMeasuredWidth(), chartLayout.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(chartLayout.getMeasuredWidth(),chartLayout.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
		// Filling with white first means areas outside the rounded background come out white
		// rather than transparent.
		bitmap.eraseColor(Color.WHITE);
		chartLayout.draw(new Canvas(bitmap));
		return bitmap;
	}

	//make the overlay layout inactive again
	public void resetButton() {
		clickEnabled=false;
		overlayLayout.setClickable(false);
		overlayLayout.setBackgroundColor(0x00000000);
		collapsePanels();
	}


	public int cellSizeD = 200;
	public boolean colorByCategory;

	/**
	 * Draws the chart offscreen at a fixed 900 x 370 pixels, whatever the screen density. Returns
	 * null when no date falls in the range.
	 */
	public Bitmap createAttendanceChartBitmap() {
		int totalEntries = 0;
		for (int i = 0; i < dateCount; i++) {
			// The range is inclusive at both ends. "All" skips the date test. Every loop below
			// repeats this exact filter, so the counts and itemIndex line up with percentages.
			if (dateRange.equals("All") ||
				(dateValues[i] >= rangeStart && dateValues[i] <= rangeEnd)) {
				totalEntries++;
			}
		}

		LinearLayout outerLayout;
		LinearLayout containerLayout;
		int totalPoints;
		TextView titleView;
		int gapSize;

		LinearLayout chartRowLayout;
		TextView minLabel;
		TextView midLabel;
		TextView maxLabel;
		Bitmap result;
		Canvas canvas;
		int barCount;
		int pointCount;
		int itemIndex;
		int[] percentages;
		int colorVal;

		if (totalEntries > 0) {
			// Bar chart
			outerLayout = new LinearLayout(this);
			outerLayout.setOrientation(LinearLayout.VERTICAL);
			outerLayout.setBackgroundResource(R.drawable.rounded_corner2);
			colorVal = Color.rgb(240, 240, 240);
			// Masking to RGB and formatting as "#RRGGBB" gives parseColor an opaque colour, e.g.
			// rgb(240, 240, 240) becomes "#F0F0F0". MULTIPLY then tints the rounded drawable.
			colorVal = colorVal & 0xFFFFFF;
			String colorHex = String.format("#%06X", (0xFFFFFF & colorVal));
			outerLayout.getBackground().setColorFilter(Color.parseColor(colorHex), PorterDuff.Mode.MULTIPLY);

			// Sized by cellSizeD, not maxEntries, so it holds at most 200 bars.
			percentages = new int[cellSizeD];

			// Running totals: each bar shows the average up to and including its entry
			pointCount = 0;
			totalPoints = 0;
			itemIndex = 0;
			for (int i = 0; i < dateCount; i++) {
				if (dateRange.equals("All") ||
					(dateValues[i] >= rangeStart && dateValues[i] <= rangeEnd)) {

					// Codes marked in categoryEnabled2 are left out of the average entirely.
					// Others count in the denominator and add 100 only if categoryEnabled is
					// false. The totals are never reset, so codes scoring 100, 0, 100 give bars of
					// 100, 50 and 66, using integer division.
					for (int c = 0; c < 12; c++) {
						if (!categoryEnabled2[c] && attendanceCodes[i].equals(categoryCodes[c])) {
							if (!categoryEnabled[c]) {
								totalPoints = totalPoints + 100;
							}
							pointCount++;
						}
					}

					if (pointCount > 0) {
						percentages[itemIndex] = totalPoints / pointCount;
						// A 0% bar is stored as 1 so it still shows a sliver of 210 * 1 / 100 = 2
						// px.
						if (percentages[itemIndex] == 0) {
							percentages[itemIndex] = 1;
						}
					} else {
						percentages[itemIndex] = 1;
					}
					itemIndex++;
				}
			}

			titleView = new TextView(this);
			// After the loop the totals cover the whole range, so the title shows the overall
			// average.
			if (pointCount > 0) {
				titleView.setText("     " + getString(R.string.s13) + ": "
						+ getString(R.string.s77) + " "
						+ (totalPoints / pointCount) + "%");
			} else {
				titleView.setText("                    " + getString(R.string.s13));
			}
			titleView.setTextColor(Color.rgb(30, 30, 30));
			titleView.setHeight(40);
			titleView.setAutoSizeTextTypeUniformWithConfiguration(12, 20, 1, 1);
			outerLayout.addView(titleView);

			containerLayout = new LinearLayout(this);
			containerLayout.setOrientation(LinearLayout.HORIZONTAL);
			containerLayout.setGravity(Gravity.BOTTOM | Gravity.START);
			containerLayout.setPadding(0, 10, 0, 10);

			barCount = itemIndex;
			// Each bar has 2 * verticalGap of padding, 10 or 4 px, which is what is subtracted per
			// bar. For 20 bars (900 - 200) / 20 = 35, which is capped to 30. For 100 bars (900 -
			// 1000) / 100 = -1, so the tighter spacing gives (900 - 400) / 100 = 5. barCount
			// equals totalEntries, which is positive here.
			gapSize = (900 - (barCount * 10)) / barCount;
			int verticalGap;

			if (gapSize < 5) {
				gapSize = (900 - (barCount * 4)) / barCount;
				verticalGap = 2;
			} else {
				verticalGap = 5;
			}
			if (gapSize > 30) {
				gapSize = 30;
			}

			LinearLayout leftColumnLayout = new LinearLayout(this);
			leftColumnLayout.setOrientation(LinearLayout.VERTICAL);
			leftColumnLayout.setPadding(5, 0, 5, 0);

			maxLabel = new TextView(this);
			maxLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			maxLabel.setTextColor(Color.rgb(30, 30, 30));
			maxLabel.setGravity(Gravity.BOTTOM);
			maxLabel.setText("  0%");
			maxLabel.setHeight(70);

			midLabel = new TextView(this);
			midLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			midLabel.setTextColor(Color.rgb(30, 30, 30));
			midLabel.setGravity(Gravity.CENTER);
			midLabel.setText("50%");
			midLabel.setHeight(70);

			minLabel = new TextView(this);
			minLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			minLabel.setTextColor(Color.rgb(30, 30, 30));
			minLabel.setGravity(Gravity.TOP);
			minLabel.setText("100%");
			minLabel.setHeight(75);

			// Top to bottom the scale reads 100%, 50%, 0%. The 75 + 70 + 70 px roughly spans the
			// 210 px tallest bar.
			leftColumnLayout.addView(minLabel);
			leftColumnLayout.addView(midLabel);
			leftColumnLayout.addView(maxLabel);
			containerLayout.addView(leftColumnLayout);

			itemIndex = 0;
			for (int i = 0; i < dateCount; i++) {
				if (dateRange.equals("All") ||
					(dateValues[i] >= rangeStart && dateValues[i] <= rangeEnd)) {

					chartRowLayout = new LinearLayout(this);
					chartRowLayout.setPadding(verticalGap, 0, verticalGap, 5);
					chartRowLayout.setClipToPadding(false);

					TextView chartBar = new TextView(this);
					chartBar.setHeight(210 * percentages[itemIndex] / 100);
					chartBar.setWidth(gapSize);
					chartBar.setText(" ");
					chartBar.setElevation(5.0F);

					// Codes in categoryCodes are distinct, so at most one colour is applied.
					for (int c = 0; c < 12; c++) {
						if (attendanceCodes[i].equals(categoryCodes[c])) {
							chartBar.setBackgroundColor(categoryColors[c]);
						}
					}

					chartRowLayout.addView(chartBar);
					containerLayout.addView(chartRowLayout);
					itemIndex++;
				}
			}

			// Baseline under the bars
			LinearLayout dividerLayout = new LinearLayout(this);
			dividerLayout.setOrientation(LinearLayout.HORIZONTAL);
			dividerLayout.setBackgroundColor(Color.rgb(30, 30, 30));
			dividerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));

			// Number of entries per category, for the legend
			int[] assignmentIds = new int[12];
			for (int c = 0; c < 12; c++) {
				assignmentIds[c] = 0;
			}
			for (int i = 0; i < dateCount; i++) {
				if (dateRange.equals("All") ||
					(dateValues[i] >= rangeStart && dateValues[i] <= rangeEnd)) {
					for (int c = 0; c < 12; c++) {
						if (attendanceCodes[i].equals(categoryCodes[c])) {
							assignmentIds[c]++;
						}
					}
				}
			}

			LinearLayout legendRow = new LinearLayout(this);
			legendRow.setOrientation(LinearLayout.HORIZONTAL);

			TextView[] gradeCells = new TextView[12];
			TextView spacer = new TextView(this);
			spacer.setText("");
			spacer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
			spacer.setWidth(60);
			legendRow.addView(spacer);

			for (int c = 0; c < 12; c++) {
				if (assignmentIds[c] > 0) {
					gradeCells[c] = new TextView(this);
					gradeCells[c].setPadding(5, 0, 5, 0);
					gradeCells[c].setTextColor(Color.WHITE);
					gradeCells[c].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					gradeCells[c].setGravity(Gravity.CENTER);
					gradeCells[c].setText(" " + categoryNames[c] + " " + assignmentIds[c] + " ");
					gradeCells[c].setBackgroundResource(R.drawable.rounded_corner2);
					colorVal = categoryColors[c];
					colorVal = colorVal & 0xFFFFFF;
					colorHex = String.format("#%06X", (0xFFFFFF & colorVal));
					gradeCells[c].getBackground().setColorFilter(Color.parseColor(colorHex), PorterDuff.Mode.MULTIPLY);
					gradeCells[c].setHeight(80);
					legendRow.addView(gradeCells[c]);
				}
			}

			outerLayout.addView(containerLayout);
			outerLayout.addView(dividerLayout);
			outerLayout.addView(legendRow);
			outerLayout.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(370, View.MeasureSpec.EXACTLY));
			outerLayout.layout(0, 0, outerLayout.getMeasuredWidth(),
					outerLayout.getMeasuredHeight());
			result = Bitmap.createBitmap(outerLayout.getMeasuredWidth(),
					outerLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			// Fills white so the area outside the rounded background is not transparent in the
			// bitmap.
			result.eraseColor(Color.WHITE);
			canvas = new Canvas(result);
			outerLayout.draw(canvas);
		}
		else{ result=null;}
		return result;
	}

	// Saved as " ," + comma-separated values + " "
	public void saveAttendance() {
		String outText = " " + ",";
		for (int i = 0; i < attendanceDateCount; i++) {
			outText = outText + attendanceMarks[i] + ",";
		}
		outText = outText + " ";
		prefsEditor.putString("attendance" + classId2 + keySuffix, outText);
		prefsEditor.commit();

	}

	/**
	 * Rebuilds the month calendar: a month title, a weekday header, then one RelativeLayout per
	 * week holding each entry's cell in its weekday column.
	 */
	public void buildAttendanceCalendar()
	{
		LinearLayout rowLayout;
		TextView dayLabels[];
		TextView headerLabel;
		LinearLayout headerRow;
		int row;
		RelativeLayout.LayoutParams layoutParams;
		int rowHeight;
		int columnWidth;
		String[] dayNames;
		int recordCount;
		boolean showDate2;
		int textSize;
		int monthIndex;
		Calendar calendar;
		SeatingChartRenderer formatter = new SeatingChartRenderer();
		contentLayout.removeAllViews();
		calendarLayout.removeAllViews();
		// Emptying every week row detaches the per-entry rowLayouts so they can be re-added below,
		// because addView throws if a child still has a parent. Every slot must be non-null here.
		for (RelativeLayout rowLayout2 : rowLayouts2) {
			rowLayout2.removeAllViews();
		}

		recordCount = 0;
		for (int i = 0; i < attendanceDateCount; i++) {
			// Filter by date range if specified
			if (dateRange.equals("All") ||
					(entryDates[i] >= rangeStart && entryDates[i] <= rangeEnd)) {
				recordCount++;
			}
		}

		if (recordCount > 0) {
			// Define visual properties for the calendar
			float scale = density;
			// Cells are 20 x 40 dp, enlarged 1.3 times on screens wider than 450. At density 2
			// that is 40 x 80 px, becoming 52 x 104 px.
			rowHeight = (int) (20 * scale);
			columnWidth = (int) (scale * 40);
			if (screenWidth > 450) {
				rowHeight = (int) (rowHeight * 1.3);
				columnWidth = (int) (columnWidth * 1.3);
				textSize = 15;
			} else {
				textSize = 14;
			}
			// Exactly seven columns wide, so leftMargin = column * columnWidth fits.
			calendarLayout.setLayoutParams(
					new LinearLayout.LayoutParams(columnWidth * 7, LinearLayout.LayoutParams.WRAP_CONTENT));

			// Setup day names (Sun-Sat)
			dayNames = DateFormatSymbols.getInstance().getShortWeekdays();

			// Check whether any Sunday or Saturday falls in the range
			calendar = new GregorianCalendar();
			showDate2 = false;
			boolean showDate = false;

			// Sunday and Saturday headers are blanked unless some entry in range falls on that
			// day. Their columns keep their width.
			for (int i = 0; i < attendanceDateCount; i++) {
				if (dateRange.equals("All") || (entryDates[i] >= rangeStart && entryDates[i] <= rangeEnd)) {
					calendar.setTimeInMillis(entryDates[i]);
					int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
					if (dayOfWeek == Calendar.SUNDAY) {
						showDate = true;
					}
					if (dayOfWeek == Calendar.SATURDAY) {
						showDate2 = true;
					}
				}
			}

			row = 0;
			int priorWeekNumber= 0;
			int priorMonthIndex = -1;

			for (int i = 0; i < attendanceDateCount; i++) {
				if (dateRange.equals("All") ||
						(entryDates[i] >= rangeStart && entryDates[i] <= rangeEnd)) {

					calendar.setTimeInMillis(entryDates[i]);

					int weekNumber = calendar.get(Calendar.WEEK_OF_YEAR);
					// Column 0 is Sunday and 6 is Saturday.
					int c1x = (calendar.get(Calendar.DAY_OF_WEEK)) - 1;

					// Decide whether we need a new month header
					monthIndex = formatter.getMonthIndex(this, entryDates[i]);

					// With priorMonthIndex starting at -1, a header is drawn for the first entry
					// in range even when i is not 0.
					if ( i == 0 ||
							monthIndex != priorMonthIndex) {
						// Separator line if this is not the first month
						if (priorMonthIndex != -1) {
							rowLayout = new LinearLayout(this);
							rowLayout.setOrientation(LinearLayout.HORIZONTAL);
							rowLayout.setBackgroundColor(Color.rgb(180, 180, 180));
							priorMonthIndex = monthIndex;
							rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
									2));
							LinearLayout wrapper = new LinearLayout(this);
							wrapper.setOrientation(LinearLayout.VERTICAL);
							wrapper.setPadding(basePadding,basePadding * 4,basePadding,0);
							wrapper.addView(rowLayout);
							calendarLayout.addView(wrapper);
						} else {
							priorMonthIndex = monthIndex;
						}

						// Month header
						headerLabel = new TextView(this);
						headerLabel.setGravity(Gravity.CENTER);
						headerLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 5);
						headerLabel.setTextColor(ContextCompat.getColor(this, R.color.standardText));
						headerLabel.setPadding(0, basePadding * 3, 0, basePadding);
						headerLabel.setText(formatter.getMonthName(this, entryDates[i].longValue()));
						calendarLayout.addView(headerLabel);

						// Day-name header row
						headerRow = new LinearLayout(this);
						headerRow.setGravity(Gravity.CENTER_HORIZONTAL);
						dayLabels = new TextView[7];

						for (int day = 0; day < 7; day++) {
							dayLabels[day] = new TextView(this);
							dayLabels[day].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
							dayLabels[day].setTextColor(ContextCompat.getColor(this, R.color.standardText));
							dayLabels[day].setGravity(Gravity.CENTER);
							dayLabels[day].setWidth(columnWidth);
							dayLabels[day].setHeight(rowHeight);

							if (day == 0 && !showDate) {
								dayLabels[day].setText("");            // Sunday not shown
							} else if (day == 6 && !showDate2) {
								dayLabels[day].setText("");            // Saturday not shown
							} else {
								// getShortWeekdays is indexed by Calendar.SUNDAY (1) through
								// SATURDAY (7), so column 0 maps to index 1.
								dayLabels[day].setText(dayNames[day + 1]); // 1-7 = Sun-Sat
							}
							headerRow.addView(dayLabels[day]);
						}

						calendarLayout.addView(headerRow);

						// A month start reuses the RelativeLayout already in the next slot. Only a
						// week change allocates a new one.
						if (i != 0) {
							row = row + 1;
						}
						calendarLayout.addView(rowLayouts2[row]);

						// Stops the week check below from adding a second row for the same week.
						priorWeekNumber = weekNumber;
					}

					// NEW ROW when week changes
					if (weekNumber != priorWeekNumber) {
						row = row + 1;
						rowLayouts2[row] = new RelativeLayout(this);
						calendarLayout.addView(rowLayouts2[row]);
						priorWeekNumber = weekNumber;
					}

					labelViews[i].setText(" " + formatter.getDayOfMonth(this, entryDates[i].longValue()));

					if (attendanceMarks[i].equals("")) {
						codeViews[i].setText("");
					} else {
						for (int c = 0; c < 12; c++) {
							if (attendanceMarks[i].equals(categoryCodes[c])) {
								codeViews[i].setText(categoryNames[c]);
								if (colorByCategory) {
									codeViews[i].setTextColor(categoryColors[c]);
								} else {
									codeViews[i].setTextColor(ContextCompat.getColor(this, R.color.standardText));
								}
							}
						}
					}

					// Each cell is two row-heights tall, less 4 px, with a 4 px top gap.
					layoutParams = new RelativeLayout.LayoutParams(columnWidth - 4, (rowHeight * 2) - 4);
					layoutParams.leftMargin = c1x * columnWidth;
					layoutParams.topMargin = 4;

					rowLayouts2[row].addView(rowLayouts[i], layoutParams);
				}
			}
		}
		contentLayout.addView(calendarLayout);
	}

	/**
	 * Uses the same " ,v1,v2, " format, under the key "as" + classId2 + keySuffix.
	 */
	public void saveAssignments() {
		String outText = " " + ",";
		for (int i = 0; i < assignmentCount; i++) {
			outText = outText + assignmentScores[i] + ",";
		}
		outText = outText + " ";
		prefsEditor.putString("as" + classId2 + keySuffix, outText);
		prefsEditor.commit();
	}

	/**
	 * Lists only in-range entries that have a non-empty comment. entryIndex packs them without
	 * gaps.
	 */
	public void buildCommentList() {
		LinearLayout[] layouts;
		LinearLayout wrapper;
		String outText;

		SeatingChartRenderer formatter = new SeatingChartRenderer();

		wrapper = new LinearLayout(this);
		wrapper.setOrientation(LinearLayout.VERTICAL);
		wrapper.setPadding(basePadding, basePadding * 3, basePadding, basePadding);

		layouts = new LinearLayout[attendanceDateCount];
		TextView[] dateViews = new TextView[attendanceDateCount];
		TextView[] textViews = new TextView[attendanceDateCount];

		int entryIndex = 0;
		for (int i1 = 0; i1 < attendanceDateCount; i1++) {
			if (dateRange.equals("All") ||
					(entryDates[i1] >= rangeStart && entryDates[i1] <= rangeEnd)) {

				if (!attendanceMarkComments[i1].equals("")) {
					layouts[entryIndex] = new LinearLayout(this);

					dateViews[entryIndex] = new TextView(this);
					dateViews[entryIndex].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					dateViews[entryIndex].setPadding(basePadding, basePadding,
							basePadding * 2, basePadding);
					dateViews[entryIndex].setText(formatter.getMonthName(this, entryDates[i1].longValue()) +
							" " + formatter.getDayOfMonth(this, entryDates[i1].longValue()));

					textViews[entryIndex] = new TextView(this);
					textViews[entryIndex].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					textViews[entryIndex].setPadding(basePadding * 2, basePadding,
							basePadding, basePadding);
					// Commas are stored as "*!" in the saved lists
					outText = attendanceMarkComments[i1];
					outText = outText.replace("*!", ",");
					textViews[entryIndex].setText(outText);
					dateViews[entryIndex].setTextColor(ContextCompat.getColor(this, R.color.gradeHighlightText));
					textViews[entryIndex].setTextColor(ContextCompat.getColor(this, R.color.standardText));

					layouts[entryIndex].addView(dateViews[entryIndex]);
					layouts[entryIndex].addView(textViews[entryIndex]);
					wrapper.addView(layouts[entryIndex]);
					entryIndex++;
				}
			}
		}
		contentLayout.addView(wrapper);
	}

	/**
	 * Writes both lists in one commit, so they are saved together.
	 */
	public void saveAssignmentsAndComments() {
		String outText = " " + ",";
		String outText2 = " " + ",";
		for (int i = 0; i < assignmentCount; i++) {
			outText = outText + assignmentScores[i] + ",";
			outText2 = outText2 + assignmentComments[i] + ",";
		}
		outText = outText + " ";
		outText2 = outText2 + " ";
		prefsEditor.putString("as" + classId2 + keySuffix, outText);
		prefsEditor.putString("assignmentCom" + classId2 + keySuffix, outText2);
		prefsEditor.commit();
	}

	/**
	 * Same running average as the bitmap, sized to the screen. The last bar's value is reported as
	 * the overall result.
	 */
	public void buildAttendanceChart() {
		int maxBarWidth = (int) (30 * density);
		int barHeight = (int) (density * 120);
		int barWidth;
		int chartWidth;
		int totalEntries;

		chartLayout.removeAllViews();

		totalEntries = 0;
		for (int rowIndex = 0; rowIndex < attendanceDateCount; rowIndex++) {
			if (dateRange.equals("All") ||
					(entryDates[rowIndex] >= rangeStart && entryDates[rowIndex] <= rangeEnd)) {
				totalEntries++;
			}
		}

		if (totalEntries > 0) {
			chartLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);

			int[] gradeValues = new int[attendanceDateCount];
			int entryIndex = 0;
			int categoryChange2=0;
			int totalValue =0;
			// Running totals: each bar shows the average up to and including its entry
			for (int rowIndex = 0; rowIndex < attendanceDateCount; rowIndex++) {
				if (dateRange.equals("All") ||
						(entryDates[rowIndex] >= rangeStart && entryDates[rowIndex] <= rangeEnd)) {


					for (int j = 0; j < 12; j++) {
						if (attendanceMarks[rowIndex].equals(categoryCodes[j])) {
							if (!categoryEnabled2[j]) {
								if (!categoryEnabled[j]) {
									totalValue = totalValue + 100;
								}
								categoryChange2++;
							}
						}
					}
					if (categoryChange2 > 0) {
						gradeValues[entryIndex] = totalValue / categoryChange2;
						if (gradeValues[entryIndex] == 0) {
							gradeValues[entryIndex] = 1;
						}
					} else {
						gradeValues[entryIndex] = 1;
					}
					entryIndex++;
				}
			}

			float scale = density;
			int barSpacing = (int) (scale * 5);
			if (screenWidth > 900)
			{
				if ( screenHeight > 650 ) {
					barHeight = (int) (350 * scale);
				}else{
					barHeight = availableHeight - (int) (370 * scale);
				}
				// On screens wider than 900 the chart gets 80% of half the content width. Each bar
				// has spacing on both sides plus one extra pair. For example, chartWidth 800,
				// spacing 10 and 9 bars give (800 - 200) / 9 = 66, which is then capped to
				// maxBarWidth. entryIndex is positive because totalEntries is.
				chartWidth = (int) (contentWidth / 2 * .80 - basePadding * 4);
				barWidth = (chartWidth - (barSpacing * (entryIndex + 1) * 2)) / entryIndex;
				if (barWidth < (int) (scale * 5)) {
					barSpacing = (int) (scale * 2);
					barWidth = (chartWidth - ((entryIndex + 1) * barSpacing * 2)) / entryIndex;
				}
			}
			else{
				chartWidth = (int) (contentWidth * .80 - basePadding * 4);
				barWidth = (chartWidth - (barSpacing * (entryIndex + 1) * 2)) / entryIndex;
				if (barWidth < (int) (scale * 5)) {
					barSpacing = (int) (scale * 2);
					barWidth = (chartWidth - ((entryIndex + 1) * barSpacing * 2)) / entryIndex;
				}
			}

			if (barWidth > maxBarWidth) {
				barWidth = maxBarWidth;
			}

			LinearLayout trLayout = new LinearLayout(this);
			trLayout.setOrientation(LinearLayout.HORIZONTAL);
			trLayout.setGravity(Gravity.BOTTOM | Gravity.START);
			trLayout.setPadding(0, basePadding, 0, basePadding);
			trLayout.setLayoutParams(new LinearLayout.LayoutParams(chartWidth,
					(basePadding * 3) + barHeight));

			LinearLayout[] barContainers = new LinearLayout[entryIndex];
			TextView[] barViews = new TextView[entryIndex];

			entryIndex = 0;
			for (int rowIndex = 0; rowIndex < attendanceDateCount; rowIndex++) {
				if (dateRange.equals("All") ||
						(entryDates[rowIndex] >= rangeStart && entryDates[rowIndex] <= rangeEnd)) {

					barContainers[entryIndex] = new LinearLayout(this);
					barContainers[entryIndex].setPadding(barSpacing, 0, barSpacing, basePadding);
					barContainers[entryIndex].setClipToPadding(false);

					barViews[entryIndex] = new TextView(this);
					// A stored 1 gives a bar barHeight / 100 pixels tall.
					barViews[entryIndex].setHeight(gradeValues[entryIndex] * barHeight / 100);
					barViews[entryIndex].setWidth(barWidth);
					barViews[entryIndex].setText(" ");
					barViews[entryIndex].setElevation(5.0F);

					for (int j = 0; j < 12; j++) {
						if (attendanceMarks[rowIndex].equals(categoryCodes[j])) {
							barViews[entryIndex].setBackgroundColor(categoryColors[j]);
						}
					}

					barContainers[entryIndex].addView(barViews[entryIndex]);
					trLayout.addView(barContainers[entryIndex]);
					entryIndex++;
				}
			}

			chartLayout.addView(trLayout);

			LinearLayout divider = new LinearLayout(this);
			divider.setOrientation(LinearLayout.HORIZONTAL);
			divider.setBackgroundColor(ContextCompat.getColor(this, R.color.standardBackground));
			divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
			chartLayout.addView(divider);
			chartLayout.addView(legendLayout);
			// Steps back to the last bar, whose running value covers the whole range.
			entryIndex--;
			// A value of 1 stands for 0%
			if (gradeValues[entryIndex] == 1) {
				summaryView.setText("0%");
			} else {
				summaryView.setText(getString(R.string.s77) + ": " + gradeValues[entryIndex] + "%");
			}
		} else {
			// With nothing in range, both layouts are hidden and only the message shows.
			summaryView.setText(getString(R.string.s55));
			chartLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
		}
	}

	public void saveAssignmentComments() {
		String outText2 = " " + ",";
		for (int i = 0; i < assignmentCount; i++) {
			outText2 = outText2 + assignmentComments[i] + ",";
		}
		outText2 = outText2 + " ";
		prefsEditor.putString("assignmentCom" + classId2 + keySuffix, outText2);
		prefsEditor.commit();
	}

	public void showGradeLayout() {
		// Clearing first lets gradeLayout be re-added to the same parent without addView throwing.
		chartLayout.removeAllViews();

		if (noteCount2 > 0) {
			chartLayout.setVisibility(View.VISIBLE);
			chartLayout.addView(gradeLayout);
			if (screenWidth > 900) {
				gradeLayout.setPadding(basePadding, basePadding * 10, basePadding, basePadding * 10);
			}
			else{
				gradeLayout.setPadding(basePadding, basePadding, basePadding, basePadding);
			}
		} else {
			chartLayout.setVisibility(View.GONE);
		}
		summaryView.setText("");
	}

	// Each note is stored as three consecutive values: timestamp, label, body
	public void saveStudentNotes() {
		String outText2 = " " + ",";
		for (int i = 0; i < noteCount2; i++) {
			outText2 = outText2 + this.timestamps[i] + ",";
			outText2 = outText2 + entryLabels[i] + ",";
			outText2 = outText2 + noteBodies[i] + ",";
		}
		outText2 = outText2 + " ";
		prefsEditor.putString("sNotes" + classId2 + keySuffix, outText2);
		prefsEditor.commit();
	}

    public TextView headerView;
    public boolean flagR;
    public String selectedLabel;
    public String gmailAccountName;
    public boolean gmailReady;
    public boolean showDetails;
    public TextView rangeLabel;
    public int cellSizeF = 200;
    public int gradeThresholds[] = new int[4];

    /**
     * Rebuilds the note list from the parallel arrays timestamps, entryLabels and noteBodies. Each
     * note is compared only with the group opened before it, so the arrays must already be sorted
     * by time (sortEntriesByTime) or the same day can appear as several groups.
     */
    public void renderEntries() {
        int a, b, c, d, e;

        SeatingChartRenderer seatingChartRender = new SeatingChartRenderer();

        contentLayout.removeAllViews();

        // The row and date views are reused on every render, and a view that still has a parent
        // cannot be added again. Emptying every box first frees them; this assumes at most
        // cellSizeF (200) boxes and that many notes.
        for (a = 0; a < cellSizeF; a++) {
            boxLayouts[a].removeAllViews();
        }

        // Visibility follows noteCount2, not the number of notes left after the range filter.
        if (noteCount2 > 0) contentLayout.setVisibility(View.VISIBLE);
        else contentLayout.setVisibility(View.GONE);

        a = 0;
        c = 0;
        int e2 = 0;
        for (d = 0; d < noteCount2; d++) {
            // Outside "All", only notes inside rangeStart to rangeEnd, bounds included, are shown.
            if (!dateRange.equals("All")) {
                if (timestamps[d] < rangeStart || timestamps[d] > rangeEnd) continue;
            }
            // Stored text uses "*!" for a comma and "|" for a newline.
            commentTextViews[d].setText(entryLabels[d].replace("*!", ",").replace("|", "\n"));

            if (this.colorByCategory) {
                if (noteBodies[d].equals("N")) {
                    commentTextViews[d].setTextColor(ContextCompat.getColor(ProgressReport.this, R.color.lightGray3));
                } else if (noteBodies[d].equals("P")) {
                    commentTextViews[d].setTextColor(Color.rgb(100, 178, 100));
                } else commentTextViews[d].setTextColor(ContextCompat.getColor(ProgressReport.this, R.color.gray2));
            } else {
                commentTextViews[d].setTextColor(ContextCompat.getColor(ProgressReport.this, R.color.gray2));
            }

            // Notes are grouped per day, each group headed by its date
            if (a == 0) {
                a += 1;
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timestamps[d]);
                c = calendar.get(Calendar.YEAR);
                e2 = calendar.get(Calendar.DAY_OF_YEAR);
                dateLabels[d].setText(seatingChartRender.getMonthName(ProgressReport.this, timestamps[d]) + " " + seatingChartRender.getDayOfMonth(ProgressReport.this, timestamps[d]));
                boxLayouts[0].addView(dateLabels[d]);
                boxLayouts[0].addView(entryRowLayouts[d]);
                contentLayout.addView(boxLayouts[0]);
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timestamps[d]);
                b = calendar.get(Calendar.YEAR);
                e = calendar.get(Calendar.DAY_OF_YEAR);
                // Both year and day-of-year must match. The same day-of-year in two different
                // years still starts a new group.
                if (b != c || e != e2) {
                    TextView labelSS2 = new TextView(ProgressReport.this);
                    labelSS2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    labelSS2.setText(" ");
                    contentLayout.addView(labelSS2);

                    dateLabels[d].setText(seatingChartRender.getMonthName(ProgressReport.this, timestamps[d]) + " " + seatingChartRender.getDayOfMonth(ProgressReport.this, timestamps[d]));
                    // a counts the groups opened so far, so boxLayouts[a - 1] is always the box of
                    // the current day.
                    a++;
                    boxLayouts[a - 1].addView(dateLabels[d]);
                    boxLayouts[a - 1].addView(entryRowLayouts[d]);
                    contentLayout.addView(boxLayouts[a - 1]);
                    c = b;
                    e2 = e;
                } else {
                    boxLayouts[a - 1].addView(entryRowLayouts[d]);
                }
            }
        }
        // A 50dp blank view ends the list.
        int heightSS = (int) (50 * density);
        TextView labelSS2 = new TextView(ProgressReport.this);
        labelSS2.setHeight(heightSS);
        contentLayout.addView(labelSS2);

        updateCounts();
    }


    public void showEntryOptions(String pdfName) {
        String[] items = new String[]{getString(R.string.text_news_pdf), getString(R.string.text_export)};
        AlertDialog.Builder builder = new AlertDialog.Builder(ProgressReport.this);
        builder.setTitle(getString(R.string.progress_report) + firstNames[currentStudent] + " " + lastNames[currentStudent]);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int listItem) {
                // Both choices receive the same pdfName.
                if (listItem == 0) {
                    generatePdf(pdfName);
                }
                if (listItem == 1) {
                    exportPdf(pdfName);
                }
            }
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    public void updateGradeLegend() {
        GradeCalculator gradeCalculator = new GradeCalculator();


        int k3;
        for (k3 = 0; k3 < 5; k3++) {
            bandCounts[k3] = 0;
        }
        for (k3 = 0; k3 < assignmentCount; k3++) {
            if (!dateRange.equals("All")) {
                if (assignmentDueDates[k3] < rangeStart || assignmentDueDates[k3] > rangeEnd)
                    continue;
            }
            // EXEMPT and empty scores are left out of every band.
            if (!assignmentScores[k3].equals("EXEMPT")) {
                if (!assignmentScores[k3].equals("")) {
                    if (!assignmentScores[k3].equals("MISSING") && !assignmentScores[k3].equals("ABSENT")) {

                        if (standardEnabled) {
                            for (int k = 0; k < 5; k++) {
                                if (assignmentScores[k3].equals("S" + (k + 1))) {
                                    // S(k+1) adds to bandCounts[4 - k]. For example, S2 lands in
                                    // index 3 and S5 in index 0.
                                    bandCounts[4 - k] += 1;
                                }
                            }
                        } else {
                            double score = gradeCalculator.getScoreValue(ProgressReport.this,
                                    assignmentScores[k3], assignmentPoints[k3], classId2);
                            // gradeThresholds is read as descending cutoffs. With 90, 80, 70, 60,
                            // a score of 85 fails only the 90 test and lands in band 3, while 55
                            // lands in band 0.
                            if (score < gradeThresholds[3]) {
                                bandCounts[0] += 1;
                            } else if (score < gradeThresholds[2]) {
                                bandCounts[1] += 1;
                            } else if (score < gradeThresholds[1]) {
                                bandCounts[2] += 1;
                            } else if (score < gradeThresholds[0]) {
                                bandCounts[3] += 1;
                            } else {
                                bandCounts[4] += 1;
                            }
                        }

                    } else {
                        // MISSING and ABSENT count as the lowest band, but only when totals are
                        // shown.
                        if (!standardEnabled) bandCounts[0] += 1;
                    }
                }
            }
        }

        legendLayout.removeAllViews();
        TextView[] textViews = new TextView[12];
        int textHeight = (int) (45 * density);
        for (k3 = 0; k3 < 5; k3++) {
            textViews[k3] = new TextView(ProgressReport.this);

            textViews[k3].setPadding(basePadding, 0, basePadding, 0);

            textViews[k3].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            textViews[k3].setGravity(Gravity.CENTER);
            textViews[k3].setHeight(textHeight);
            textViews[k3].setBackgroundResource(R.drawable.legend_box);
            textViews[k3].setTextColor(Color.WHITE);
            // Tint the box with the colour of its band
            textViews[k3].getBackground().setColorFilter(Color.parseColor(String.format("#%06X", 0xFFFFFF & legendColors[4 - k3])), PorterDuff.Mode.MULTIPLY);
            if (standardEnabled) {
                // Boxes are laid out lowest band first, so label and colour are taken from index 4
                // - k3. A box whose label is empty is not added.
                textViews[k3].setText("     " + legendLabels[4 - k3] + "     \n" + bandCounts[k3]);
                if (!legendLabels[4 - k3].equals("")) {
                    legendLayout.addView(textViews[k3]);
                }
            } else {
                if (k3 == 0) {
                    textViews[k3].setText("   <" + gradeThresholds[3] + "%   \n" + bandCounts[k3]);
                } else if (k3 == 4) {
                    textViews[k3].setText("  >=" + gradeThresholds[0] + "%  \n" + bandCounts[k3]);
                } else {
                    // Middle boxes span two cutoffs. With 90, 80, 70, 60, box 1 reads "60-70%" and
                    // box 3 reads "80-90%".
                    textViews[k3].setText("  " + gradeThresholds[4 - k3] + "-" + gradeThresholds[3 - k3] + "%  \n" + bandCounts[k3]);
                }
                legendLayout.addView(textViews[k3]);
            }
        }

    }

    public void showNegativeCommentPicker() {
        int k, m = 0;
        for (k = 0; k < 10; k++) {
            if (!sectionTitles[k].equals("")) m++;
        }
        // The array is sized to the non-empty comments only. listItem therefore indexes this
        // compacted list, not sectionTitles.
        String[] items = new String[m];
        m = 0;
        for (k = 0; k < 10; k++) {
            if (!sectionTitles[k].equals("")) {
                items[m] = sectionTitles[k].replace("*!", ",").replace("|", "\n");
                m++;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ProgressReport.this);
        builder.setTitle(getString(R.string.choose_comment));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int listItem) {
                // The new note is appended at noteCount2 and then sorted into time order before
                // rendering.
                timestamps[noteCount2] = System.currentTimeMillis();
                // Reverses the display decoding so the note is stored in the "*!" and "|" form
                // that renderEntries expects.
                entryLabels[noteCount2] = items[listItem].replace(",", "*!").replace("\n", "|");
                noteBodies[noteCount2] = "N";
                noteCount2++;
                sortEntriesByTime();
                // The notes view is updated only when the list goes from empty to one note.
                if (noteCount2 == 1) showGradeLayout();
                renderEntries();
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    public void updateCategoryLegend() {
        // Count the entries of each behaviour category
        int cId = 0;
        for (int f3 = 0; f3 < 12; f3++) {
            categoryCounts[f3] = 0;
        }
        for (int f3 = 0; f3 < attendanceDateCount; f3++) {
            if (!dateRange.equals("All")) {
                if (entryDates[f3] < rangeStart || entryDates[f3] > rangeEnd) continue;
            }
            for (int f4 = 0; f4 < 12; f4++) {
                // categoryCodes, categoryNames, categoryColors and categoryCounts share one index,
                // so their order must stay aligned.
                if (attendanceMarks[f3].equals(categoryCodes[f4]))
                    categoryCounts[f4] += 1;
            }
        }

        // Render category legend views
        legendLayout.removeAllViews();
        TextView[] textViews = new TextView[12];
        TextView[] separators = new TextView[12];

        for (int f3 = 0; f3 < 12; f3++) {
            // Only categories with at least one entry are shown, each followed by a two-space
            // spacer. cId compacts them into the arrays.
            if (categoryCounts[f3] > 0) {
                textViews[cId] = new TextView(ProgressReport.this);
                textViews[cId].setText(categoryNames[f3] + " " + categoryCounts[f3]);
                textViews[cId].setPadding(basePadding, 0, basePadding, 0);
                textViews[cId].setBackgroundColor(categoryColors[f3]);
                textViews[cId].setTextColor(Color.WHITE);
                textViews[cId].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                cId++;
                separators[cId - 1] = new TextView(ProgressReport.this);
                separators[cId - 1].setText("  ");
                separators[cId - 1].setTextColor(Color.rgb(80, 80, 80));
                separators[cId - 1].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                legendLayout.addView(textViews[cId - 1]);
                legendLayout.addView(separators[cId - 1]);
            }
        }
    }

    public void showEditEntryDialog(final int entryIndex) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ProgressReport.this);
        // Not cancelable, so the dialog only closes through the two buttons, and both of them hide
        // the keyboard.
        builder.setCancelable(false);
        builder.setTitle(assignmentTitles[assignmentOrder[entryIndex]].replace("*!", ","));

        int lrMargin = (int) (50 * density);
        if (screenWidth < 350) lrMargin = (int) (20 * density);
        LinearLayout linearLayout = new LinearLayout(ProgressReport.this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout rowLayout = new LinearLayout(ProgressReport.this);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setGravity(Gravity.CENTER);

        rowLayout.setPadding(lrMargin, 0, lrMargin, basePadding * 2);
        final int editWidthDP = (int) (140 * density);
        final EditText grades = new EditText(ProgressReport.this);
        grades.setHint(getString(R.string.hints_points_light));
        grades.setWidth(editWidthDP);
        grades.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        TextView label = new TextView(ProgressReport.this);
        label.setPadding(0, 0, basePadding * 3, 0);
        label.setText(" / " + assignmentPoints[assignmentOrder[entryIndex]]);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        String currentScore = assignmentScores[assignmentOrder[entryIndex]];

        String currentIme = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        char decimalSeparator = decimalFormatSymbols.getDecimalSeparator();
        boolean isSamsungKeyboard = currentIme.contains("com.sec.android.inputmethod");
        boolean isCommaDecimalSeparator = String.valueOf(decimalSeparator).equals(",");

        // On Samsung keyboards with a comma decimal separator, typed dots become commas
        if (isSamsungKeyboard) {
            if (isCommaDecimalSeparator) {
                grades.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String content = grades.getText().toString();
                        // If the text already has a comma, a newly typed dot is dropped, so at
                        // most one separator is added this way. For example "3,5." becomes "3,5".
                        if (content.endsWith(".") && content.contains(",")) {
                            String noDotContent = content.replace(".", "");
                            grades.setText(noDotContent.replace(".", ","));
                            grades.setSelection(noDotContent.length());
                        } else if (content.contains(".")) {
                            grades.setText(content.replace(".", ","));
                            grades.setSelection(content.length());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        } else {
            // Limits typing to a minus sign, digits and the locale's own decimal separator. When
            // the matched input method is in use with a dot separator, no key filter is set.
            grades.setKeyListener(DigitsKeyListener.getInstance("-0123456789" + decimalFormatSymbols.getDecimalSeparator()));
        }

        // This runs after the watcher is attached, so a dot in the initial display score is also
        // turned into a comma.
        grades.setText(new GradeCalculator().getDisplayScore(this, currentScore, classId2));

        final ImageView imageView = new ImageView(ProgressReport.this);
        imageView.setBackgroundResource(typedValue.resourceId);
        imageView.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
        imageView.setPadding(basePadding, basePadding, basePadding, basePadding);
        imageView.setColorFilter(ContextCompat.getColor(ProgressReport.this, R.color.base), PorterDuff.Mode.MULTIPLY);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showCommentMenu(imageView, grades);
            }
        });

        rowLayout.addView(grades);
        rowLayout.addView(label);
        rowLayout.addView(imageView);
        linearLayout.addView(rowLayout);

        LinearLayout rowLayout2 = new LinearLayout(ProgressReport.this);
        rowLayout2.setOrientation(LinearLayout.VERTICAL);
        rowLayout2.setPadding(basePadding * 4, basePadding, basePadding * 4, basePadding);
        rowLayout2.setBackgroundResource(R.drawable.bordered_box);
        final EditText notes = new EditText(ProgressReport.this);
        notes.setHint(getString(R.string.text_attachments));
        notes.setSingleLine(true);
        notes.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        notes.setText(assignmentComments[assignmentOrder[entryIndex]].replace("*!", ","));
        notes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Walks backwards so that deleting a character does not shift the positions still
                // to be checked. Every newline is removed, including pasted ones.
                for (int p = s.length(); p > 0; p--) {
                    if (s.subSequence(p - 1, p).toString().equals("\n"))
                        s.replace(p - 1, p, "");
                }
            }
        });
        rowLayout2.addView(notes);
        linearLayout.addView(rowLayout2);

        grades.setSelectAllOnFocus(true);
        grades.requestFocus();
        builder.setView(linearLayout);
        builder.setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                String sb4 = grades.getText().toString().trim();

                sb4 = new GradeCalculator().toStoredScore(ProgressReport.this, sb4, classId2);
                // entryIndex is a row index. assignmentOrder maps it to the assignment slot, while
                // commentViews stays indexed by row.
                assignmentScores[assignmentOrder[entryIndex]] = sb4;

                sb4 = notes.getText().toString();
                assignmentComments[assignmentOrder[entryIndex]] = sb4.replace(",", "*!").replace("\n", " ");
                commentViews[entryIndex].setText(sb4);
                // Saves first, then refreshes the legend, the summary and the bars so they read
                // the new score.
                saveAssignmentsAndComments();
                updateGradeLegend();
                renderSummary();
                drawGradeBars();
                summaryView.setText(buildSummaryText());

                // Hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(grades.getWindowToken(), 0);
            }
        });
        builder.setNegativeButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(grades.getWindowToken(), 0);
            }
        });
        final AlertDialog alert11 = builder.create();
        alert11.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alert11.show();
        // The width is applied after show(); before that the dialog window has no size of its own.
        // Screens 600 wide or more get a 500dp dialog.
        if (screenWidth >= 600)
            alert11.getWindow().setLayout(((int) (500 * density)), WindowManager.LayoutParams.WRAP_CONTENT);

    }

    public void loadGradeTotals() {

        GradeCalculator gradeCalculator = new GradeCalculator();

        long endDate = System.currentTimeMillis() + 8424000000L;
        long startDate;
        // Outside "All", the chosen range bounds are used as they are. Otherwise a fixed start is
        // used and the end lies ahead of the current time.
        if (!dateRange.equals("All")) {
            startDate = rangeStart;
            endDate = rangeEnd;
        } else {
            startDate = 1451635200000L;
        }

        // Pairs of earned and possible points, one pair per category
        float statsArray[] = gradeCalculator.getCategoryTotals(ProgressReport.this, classId2, firstNames[currentStudent] + lastNames[currentStudent] + titles[currentStudent], startDate, endDate);
        // categoryPoints holds 50 slots, so at most 50 pairs (100 floats) fit.
        for (int p = 0; p < (statsArray.length / 2); p++) {
            Log.e("TAPro33", statsArray[p * 2] + "  " + statsArray[(p * 2) + 1]);
            // A category with no possible points gets -1 sentinels and an empty label instead of
            // being divided by zero.
            if (statsArray[(p * 2) + 1] == 0) {
                categoryPoints[p] = -1;
                categoryMaxPoints[p] = -1;
                categoryMaxLabels[p] = ("");
            } else {
                if (gradeScaleEnabled) {
                    String letterGrade = gradeCalculator.getLetterGrade(ProgressReport.this, ((statsArray[p * 2]) * 100) / statsArray[(p * 2) + 1], classId2);
                    categoryPoints[p] = (statsArray[p * 2]);
                    categoryMaxPoints[p] = (statsArray[(p * 2) + 1]);
                    categoryMaxLabels[p] = (letterGrade + " (" + formatDecimal((statsArray[p * 2] * 100) / statsArray[(p * 2) + 1]) + "%)");
                } else {
                    categoryPoints[p] = (statsArray[p * 2]);
                    categoryMaxPoints[p] = (statsArray[(p * 2) + 1]);
                    // For example, 45 of 50 points gives 90, shown as "90%". With the grade scale
                    // enabled, the letter grade and formatDecimal are used instead.
                    categoryMaxLabels[p] = (formatWhole((statsArray[p * 2] * 100) / statsArray[(p * 2) + 1]) + "%");
                }
            }
        }
    }

    public void showPraiseCommentPicker() {
        int k, m = 0;
        for (k = 0; k < 10; k++) {
            if (!attachmentNames[k].equals("")) m++;
        }
        // Built the same way as the negative list. Blank slots are skipped, so listItem refers to
        // the compacted items.
        String[] items = new String[m];
        m = 0;
        for (k = 0; k < 10; k++) {
            if (!attachmentNames[k].equals("")) {
                items[m] = attachmentNames[k].replace("*!", ",").replace("|", "\n");
                m++;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ProgressReport.this);
        builder.setTitle(getString(R.string.choose_comment));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int listItem) {
                timestamps[noteCount2] = System.currentTimeMillis();
                entryLabels[noteCount2] = items[listItem].replace(",", "*!").replace("\n", "|");
                // "P" makes renderEntries colour this note green when colorByCategory is set.
                noteBodies[noteCount2] = "P";
                noteCount2++;
                sortEntriesByTime();
                if (noteCount2 == 1) showGradeLayout();
                renderEntries();
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    public void initGmailService() {
        gmailAccountName = prefs.getString("GmailAccountName", null);
        // Without a stored account name, gmailReady is cleared and gmailService is left as it was.
        // accountCredential must already exist before this call.
        if (gmailAccountName != null) {
            accountCredential.setSelectedAccountName(gmailAccountName);
            gmailService = new Gmail.Builder(httpTransport, jsonFactory, accountCredential)
                    .setApplicationName(getString(R.string.app_name_ext))
                    .build();
            gmailReady = true;
        } else {
            gmailReady = false;
        }
    }

    public void updateStudentSelection() {
        int classSlot;
        classCount = 0;
        String str = firstNames[currentStudent] + "," + lastNames[currentStudent] + "," + titles[currentStudent];
        for (classSlot = 0; classSlot < customGradeLimit; classSlot++) {
            // Key example: schoolYear 5, classId 3, slot 7 gives "50307". The slot stays below 100
            // as long as customGradeLimit does.
            String prefKey = String.valueOf(schoolYear * 10000 + classId * 100 + classSlot);
            // This is a substring test on "first,last,middle" within the stored list. A missing
            // key falls back to " , ".
            if (prefs.getString("classStudentNames" + prefKey, " , ").contains(str)) {
                // classIndexes holds 20 entries, matching customGradeLimit, so it cannot overflow
                // while both stay 20.
                classIndexes[classCount] = classSlot;
                classCount++;
            }
        }
        // Switching class is only offered when the student appears in more than one class.
        if (classCount > 1) {
            classNameView.setEnabled(true);
            classNameView.setTextColor(ContextCompat.getColor(ProgressReport.this, R.color.base));
        } else {
            classNameView.setEnabled(false);
            classNameView.setTextColor(Color.rgb(150, 150, 150));
        }
    }


	public int cellSize = 200;
	public String[] extraStrings = new String[200];
	public String market;
	public String deviceType;
	public int noteStep;
	public int selectedClassIndex;
	public boolean useDocsApp;

	public TextView passCountView;
	public TextView failCountView;
	public TextView emptyStateText;

	public FloatingActionButton actionButton;
	public LinearLayout panelTwo;
	public boolean useWhatsApp = false;
	public boolean useWhatsAppBusiness = false;
	public boolean isRefreshing;

	public long startDateMillis;
	public long endDateMillis;

	public WebView webView;

	public interface CellListener extends DatePickerFragment.DateSetListener {
		void onDateSet(int year, int monthOfYear, int dayOfMonth);
	}
	public DatePickerFragment datePickerFragment;

	public void shareViaWhatsApp(String phoneText) {

		// Characters not allowed in file names become "-". This name and the path below must stay
		// identical to the ones built in generatePdf, or the share points at a file that was never
		// written.
		String name = firstNames[currentStudent].replaceAll("[\\\\/?:\"*><|]", "-") + "_" +
			lastNames[currentStudent].replaceAll("[\\\\/?:\"*><|]", "-") + "_" +
			titles[currentStudent].replaceAll("[\\\\/?:\"*><|]", "-");
		String courseTitle = classNames[selectedClassIndex].replaceAll("[\\\\/?:\"*><|]", "-");
		File pdfFile = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/" + name + "_" + courseTitle + "_Progress_Report.pdf");
		Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", pdfFile);

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// Only digits are kept, then a single leading zero is dropped before the dial code is
		// prepended. For example, "(012) 345-6789" becomes "0123456789", then "123456789".
		String phoneNumber = phoneText.replaceAll("[\\D]", "");
		if (phoneNumber.startsWith("0")) {
			phoneNumber = phoneNumber.substring(1);
		}
		String countryCode = getResources().getConfiguration().locale.getCountry();
		// A saved whatsAppCode takes precedence. An empty value falls back to the code derived
		// from the locale's country.
		String cCode = prefs.getString("whatsAppCode", "");
		if (cCode.equals("")) {
			cCode = getDialCode(countryCode);
		}
		// If neither flag is set, no package is chosen, and any app that handles ACTION_SEND can
		// receive the PDF.
		if (useWhatsApp) {
			shareIntent.setPackage("com.whatsapp");
		} else if (useWhatsAppBusiness) {
			shareIntent.setPackage("com.whatsapp.w4b");
		}
		shareIntent.putExtra("jid", cCode + phoneNumber + "@s.whatsapp.net");
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.setType("application/pdf");
		// The receiving app needs this grant to read the FileProvider URI.
		shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(shareIntent);
	}

	public void checkGoogleDocsInstalled() {

		isDirty = false;
		useDocsApp = false;
		try {
			// Throws NameNotFoundException when Docs is absent, which leaves useDocsApp false.
			getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
			useDocsApp = true;
		} catch (PackageManager.NameNotFoundException e2) {
		}
	}

	public void showDateRangeDialog() {

		SimpleDateFormat dfDisplay = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
		startDateMillis = rangeStart;
		endDateMillis = rangeEnd;
		// A stored value of 0 means no range has been saved, so the picker starts at today.
		if (startDateMillis == 0) {
			startDateMillis = System.currentTimeMillis();
		}
		if (endDateMillis == 0) {
			endDateMillis = System.currentTimeMillis();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		// Dialog sizes are given in dp and scaled by density to pixels.
		int labelWidth = (int)(140 * density);

		// start row
		LinearLayout startRow = new LinearLayout(this);
		startRow.setOrientation(LinearLayout.HORIZONTAL);
		startRow.setPadding(basePadding*2, basePadding*2, basePadding, basePadding);
		TextView startLabel = new TextView(this);
		startLabel.setText(getString(2131887212) + ":");
		startLabel.setWidth(labelWidth);
		startLabel.setPadding(basePadding, basePadding, basePadding * 4, basePadding);
		startLabel.setTextSize(16.0f);
		startDateView = new TextView(this);
		startDateView.setText(getString(2131887080));
		startDateView.setPadding(basePadding, basePadding, basePadding, basePadding);
		startDateView.setTextColor(ContextCompat.getColor(this, 2131099755));
		startDateView.setTextSize(16f);
		startDateView.setText(dfDisplay.format(new Date(startDateMillis)));
		startDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateTarget = "startDate";
				calendar.setTimeInMillis(startDateMillis);
				showDatePicker();
			}
		});

		startRow.addView(startLabel);
		startRow.addView(startDateView);

		// end row
		LinearLayout endRow = new LinearLayout(this);
		endRow.setOrientation(LinearLayout.HORIZONTAL);
		endRow.setPadding(basePadding*2, basePadding, basePadding, basePadding);
		TextView endLabel = new TextView(this);
		endLabel.setText(getString(2131886494) + ":");
		endLabel.setWidth(labelWidth);
		endLabel.setPadding(basePadding, basePadding, basePadding * 4, basePadding);
		endLabel.setTextSize(16.0f);
		endDateView = new TextView(this);
		endDateView.setText(getString(2131887080));
		endDateView.setWidth(labelWidth);
		endDateView.setPadding(basePadding, basePadding, basePadding, basePadding);
		endDateView.setTextColor(ContextCompat.getColor(this, 2131099755));
		endDateView.setTextSize(16f);
		endDateView.setText(dfDisplay.format(new Date(endDateMillis)));
		endDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateTarget = "endDate";
				calendar.setTimeInMillis(endDateMillis);
				showDatePicker();
			}
		});

		endRow.addView(endLabel);
		endRow.addView(endDateView);

		mainLayout.addView(startRow);
		mainLayout.addView(endRow);
		builder.setTitle(getString(2131887108)).setView(mainLayout).setCancelable(false)
		.setPositiveButton(getString(2131887042), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Confirming always marks the range as "Custom" and stores it with a synchronous
				// commit before the views refresh.
				dateRange = "Custom";
				rangeStart = startDateMillis;
				rangeEnd = endDateMillis;
				String sStart = dfDisplay.format(new Date(startDateMillis));
				String sEnd = dfDisplay.format(new Date(endDateMillis));
				dateRangeLabel.setText(sStart + " - " + sEnd);
				prefsEditor.putString("dateRangeString", dateRange);
				prefsEditor.putLong("reportStartDate", rangeStart);
				prefsEditor.putLong("reportEndDate", rangeEnd);
				prefsEditor.commit();
				updateForCurrentTab();
				refreshAssignmentsLabel();
			}
		})
		.setNegativeButton(getString(2131886434), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		Dialog dlg = builder.create();
		dlg.show();
		// On widths of 600 or more, the dialog is widened to 500 dp. This must follow show(), once
		// the window exists.
		if (screenWidth >= 600) {
			int dialogWidth = (int) (500 * density);
			dlg.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	public void updateCounts() {

		int pass = 0;
		int fail = 0;

		for (int i = 0; i < noteCount2; i++) {
			if (!dateRange.equals("All")) {
				long ts = timestamps[i];
				// The range is inclusive at both ends. When dateRange is "All", no filter is
				// applied. Bodies other than "P" and "N" are not counted.
				if (ts < rangeStart || ts > rangeEnd) {
					continue;
				}
			}
			if (noteBodies[i].equals("P")) {
				pass++;
			}
			if (noteBodies[i].equals("N")) {
				fail++;
			}
		}
		passCountView.setText("" + pass);
		failCountView.setText("" + fail);
	}

	public void showMessageDialog(String title, String body) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(title)
		.setMessage(body)
		.setCancelable(true)
		.setNegativeButton(getString(2131886434), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		AlertDialog d = dialogBuilder.create();
		d.show();
	}

	public void showGradeMenu(View vv, final int rowIndex) {

		PopupMenu gradePopup = new PopupMenu(this, vv);

		int visibleCount = 0;
		// The 12 category arrays are parallel by index. An empty name hides that category. The
		// first pass only counts visible ones so the arrays can be sized exactly.
		for (int j = 0; j < 12; j++) {
			if (!categoryNames[j].equals("")) {
				visibleCount = visibleCount + 1;
			}
		}
		final String[] hText = new String[visibleCount];
		final String[] hValues = new String[visibleCount];
		final int[] hColors = new int[visibleCount];

		visibleCount = 0;

		for (int j = 0; j < 12; j++) {
			if (!categoryNames[j].equals("")) {

				// Shorter names get extra spaces so the attendance texts line up. Names of 3 or
				// more characters get a single space.
				if (categoryNames[j].length() == 1) {
					hText[visibleCount] = "(" + categoryNames[j] + ")    " + attendanceTexts[j];
				} else if (categoryNames[j].length() == 2) {
					hText[visibleCount] = "(" + categoryNames[j] + ")  " + attendanceTexts[j];
				} else {
					hText[visibleCount] = "(" + categoryNames[j] + ") " + attendanceTexts[j];
				}
				hValues[visibleCount] = categoryCodes[j];
				hColors[visibleCount] = categoryColors[j];
				visibleCount = visibleCount + 1;
			}
		}

		for (int j = 0; j < visibleCount; j++) {
			// Menu item ids index the compacted hValues and hColors arrays, not the 12 category
			// arrays. The loop in the click handler maps the chosen code back to its category
			// index.
			gradePopup.getMenu().add(0, j, 0, hText[j]);
		}
		gradePopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				for (int j = 0; j < 12; j++) {
					String selectedCode = hValues[item.getItemId()];
					if (selectedCode.equals(categoryCodes[j])) {
						codeViews[rowIndex].setText(categoryNames[j]);
					}
				}
				if (colorByCategory) {
					codeViews[rowIndex].setTextColor(0xFFFFFFFF);
					codeViews[rowIndex].setTextColor(hColors[item.getItemId()]);
				} else {
					codeViews[rowIndex].setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099762));
				}
				// The category code is stored, not the displayed name.
				attendanceMarks[rowIndex] = hValues[item.getItemId()];
				saveAttendance();
				updateCategoryLegend();
				buildAttendanceChart();
				return true;
			}
		});
		gradePopup.show();
	}

	public void showBulkEmailOptionsDialog(String title, String body) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(title)
		.setMessage(body)
		.setCancelable(true)
		.setPositiveButton(getString(2131887179), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Intent i = new Intent(ProgressReport.this, SettingsBulkEmailOptions.class);
				i.putExtra("scale", density);
				i.putExtra("deviceType", deviceType);
				i.putExtra("market", market);
				startActivity(i);
			}
		})
		.setNegativeButton(getString(2131886434), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog d = dialogBuilder.create();
		d.show();
	}

	public void generatePdf(final String av) {

		String name = firstNames[currentStudent].replaceAll("[\\\\/?:\"*><|]", "-") + "_" +
			lastNames[currentStudent].replaceAll("[\\\\/?:\"*><|]", "-") + "_" +
			titles[currentStudent].replaceAll("[\\\\/?:\"*><|]", "-");
		String courseTitle = classNames[selectedClassIndex].replaceAll("[\\\\/?:\"*><|]", "-");
		final File pdfFile = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/" + name + "_" + courseTitle + "_Progress_Report.pdf");
		// Any old report is removed first, so the URI handed on in onSuccess points at the newly
		// written file.
		if (pdfFile.exists()) {
			pdfFile.delete();
		}
		// pageHtml is loaded right after this call, so it must hold this student's report by then.
		buildStudentReport(firstNames[currentStudent], lastNames[currentStudent], titles[currentStudent], selectedClassIndex);

		webView = new WebView(this);
		// This WebView is never attached to a window. It gets an explicit 1000 x 1400 layout so it
		// has a size to render into. The 1400 here matches the height threshold used below.
		webView.layout(0, 0, 1000, 1400);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.loadDataWithBaseURL("http://www.reports.example", pageHtml, "text/html", "utf-8", null);

		webView.setPictureListener(new WebView.PictureListener() {
			// Set once a tall page has been scaled down, so it is only scaled once
			public boolean scaled = false;

			@Override
			public void onNewPicture(WebView view, Picture picture) {

				// Picture callbacks can arrive before loading finishes. Only a fully loaded page
				// with a measured height is handled.
				if ((view.getProgress() == 100) && (view.getContentHeight() > 0)) {
					int viewHeight = view.getContentHeight();
					// The scaled flag allows only one rescale. After it, the next finished picture
					// goes to the export branch even if the content is still taller than 1400, so
					// the rescale cannot repeat forever.
					if ((viewHeight > 1400) && (scaled == false)) {
						// Integer division happens before the widening to double, so the fraction
						// is dropped. For example, a height of 2000 gives 140000 / 2000 = 70, so
						// the scale is 69. A height of 3000 gives 46 (not 46.67), so the scale is
						// 45. The scale is a percentage meant to fit the content into the
						// 1400-pixel page.
						double tf = 140000 / viewHeight;
						int targetScale = (int) (tf - 1);
						view.setInitialScale(targetScale);
						view.getSettings().setLoadWithOverviewMode(false);
						view.getSettings().setUseWideViewPort(false);
						view.invalidate();
						scaled = true;
					} else {
						// The listener is removed before exporting, so later picture callbacks
						// cannot write the PDF a second time.
						view.setPictureListener(null);
						try {
							PdfExporter.export(ProgressReport.this, webView, getExternalFilesDir(null), "/PDF/ProgressReports/" + name + "_" + courseTitle + "_Progress_Report.pdf", false, new PdfExporter.ExportCallback() {
								@Override
								public void onSuccess(String filePath) {
									Uri pdfUri = FileProvider.getUriForFile(ProgressReport.this, getApplicationContext().getPackageName() + ".provider", pdfFile);
									if (av.equals("view")) {
										checkGoogleDocsInstalled();
										Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
										pdfIntent.setDataAndType(pdfUri, "application/pdf");
										// When Docs is installed, the viewer is pinned to it.
										// Otherwise any app that handles PDFs may open it.
										if (useDocsApp) pdfIntent.setPackage("com.google.android.apps.docs");
										pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
										startActivity(pdfIntent);
									} else if (av.equals("email")) {
										shareFile(pdfUri);
									} else {
										showEmailPicker();
									}
								}

								@Override
								public void onFailure() {
								}
							});
						} catch (ActivityNotFoundException ae) {
							showPdfViewerMissingDialog();
						}
					}
				}
			}
		});
	}
	// preset comment

	public void showCommentMenu(View view, final EditText input) {

		PopupMenu commentPopup = new PopupMenu(this, view);
		for (int i = 0; i < commentCount; i++) {
			commentPopup.getMenu().add(0, i, 0, commentOptions[i]);
		}
		// Three fixed entries follow the presets with ids commentCount to commentCount + 2. Every
		// item, fixed or preset, simply copies its title into the field. commentCount must not
		// exceed the 30 preset slots.
		commentPopup.getMenu().add(0, commentCount, 0, getString(2131886773));
		commentPopup.getMenu().add(0, commentCount + 1, 0, getString(2131886085));
		commentPopup.getMenu().add(0, commentCount + 2, 0, getString(2131886506));
		commentPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				input.setText(item.getTitle());
				return true;
			}
		});
		commentPopup.show();
	}

	/**
	 * Uses "." as the decimal separator when decimalSeparator is ".", and "," for any other value,
	 * with the opposite grouping mark. Rounds half up to a whole number. For example, 1234.5 gives
	 * "1,235" or "1.235".
	 */
	public String formatWhole(Float val) {

		DecimalFormatSymbols languageSymbols = new DecimalFormatSymbols();
		if (decimalSeparator.equals(".")) {
			languageSymbols.setDecimalSeparator('.');
			languageSymbols.setGroupingSeparator(',');
		} else {
			languageSymbols.setDecimalSeparator(',');
			languageSymbols.setGroupingSeparator('.');
		}
		DecimalFormat decimalFormatWhole = new DecimalFormat("###,###.###", languageSymbols);
		decimalFormatWhole.setRoundingMode(RoundingMode.HALF_UP);
		decimalFormatWhole.setMinimumFractionDigits(0);
		decimalFormatWhole.setMaximumFractionDigits(0);
		String formattedString = decimalFormatWhole.format(val);
		return formattedString;
	}

	public void showDatePicker() {

		android.app.FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		datePickerFragment = DatePickerFragment.newInstance(this, new CellListener() {
			// Only the first date callback is applied. Any later one from the same picker is
			// ignored.
			public boolean done = false;
			@Override
			public void onDateSet(int year, int monthOfYear, int dayOfMonth) {

				if (!done) {
					Calendar cStart = Calendar.getInstance();
					if (dateTarget.equals("notes")) {
						// A note keeps the current time of day on the chosen date. The entries are
						// then re-sorted, because the changed timestamp can break their time
						// order.
						int hh = cStart.get(Calendar.HOUR_OF_DAY);
						int mm = cStart.get(Calendar.MINUTE);
						int ss = cStart.get(Calendar.SECOND);
						Calendar mycal = Calendar.getInstance();
						mycal.set(year, monthOfYear, dayOfMonth, hh, mm, ss);
						timestamps[currentRow] = mycal.getTimeInMillis();
						sortEntriesByTime();
						renderEntries();
					}
					if (dateTarget.equals("startDate")) {
						Calendar mycal = Calendar.getInstance();
						// The start is set to midnight of the chosen day. set() does not clear
						// milliseconds, so those remain from the current time.
						mycal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
						startDateMillis = mycal.getTimeInMillis();
						String sStart = new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(new Date(startDateMillis));
						startDateView.setText(sStart);
					}
					if (dateTarget.equals("endDate")) {
						// The end becomes 23:59:59.999 of the chosen day.
						Calendar mycal = Calendar.getInstance();
						mycal.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
						mycal.set(Calendar.MILLISECOND, 999);
						// The last moment of that day, so the whole end day is included
						endDateMillis = mycal.getTimeInMillis();
						String sEnd = new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(new Date(endDateMillis));
						endDateView.setText(sEnd);
					}
					done = true;
				}
			}
		}, calendar);
		datePickerFragment.show(ft, "DateDialogForProgressReport");
	}

	/**
	 * Same separators as formatWhole, with at most one fraction digit and no trailing zero. For
	 * example, 1234.56 gives "1,234.6" and 3.0 gives "3".
	 */
	public String formatDecimal(double d) {

		DecimalFormatSymbols languageSymbols = new DecimalFormatSymbols();
		if (decimalSeparator.equals(".")) {
			languageSymbols.setDecimalSeparator('.');
			languageSymbols.setGroupingSeparator(',');
		} else {
			languageSymbols.setDecimalSeparator(',');
			languageSymbols.setGroupingSeparator('.');
		}
		DecimalFormat df = new DecimalFormat("###,###.###", languageSymbols);
		df.setRoundingMode(RoundingMode.HALF_UP);
		df.setMinimumFractionDigits(0);
		df.setMaximumFractionDigits(1);
		String formattedString = df.format(d);
		return formattedString;
	}

	public void showActionButtons() {

		Drawable white = getDrawable(2131231083);
		// Multiplying by opaque white leaves the icon's colors unchanged while replacing any
		// earlier filter.
		white.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
		actionButton.setImageDrawable(white);
		buttonLayoutOne.setClickable(true);
		buttonLayoutTwo.setClickable(true);
		buttonLayoutThree.setClickable(true);
		emptyStateText.setVisibility(View.VISIBLE);
		buttonRowOne.startAnimation(fadeInAnimation);
		buttonRowTwo.startAnimation(panelTwoAnimation0);
		buttonRowThree.startAnimation(panelThreeAnimation0);
	}

	public void removeEntry(int index) {

		// Shifts later entries down by one. The last old slot keeps a stale copy, which is ignored
		// once the count drops. index must be below noteCount2.
		for (int m = index; m < noteCount2 - 1; m++) {
			timestamps[m] = timestamps[m + 1];
			entryLabels[m] = entryLabels[m + 1];
			noteBodies[m] = noteBodies[m + 1];
		}
		noteCount2 = noteCount2 - 1;

		saveStudentNotes();
		// The notes view is rebuilt only when the list has just become empty.
		if (noteCount2 == 0) {
			showGradeLayout();
		}
		renderEntries();
	}

	public void showPdfViewerMissingDialog() {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getString(2131886123))
			.setMessage(getString(2131886913))
			.setCancelable(true)
			.setPositiveButton(getString(2131886905), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					Uri pdfUri = Uri.parse("market://details?id=com.google.android.apps.pdfviewer");
					Intent pdfIntent = new Intent(Intent.ACTION_VIEW, pdfUri);
					startActivity(pdfIntent);
				}
			});
		dialogBuilder.setNegativeButton(getString(2131886434), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}

    public float scale;
    public LinearLayout assignmentListLayout;
    public boolean showNotes;
    public boolean emailStudents;
    public boolean emailGroups;
    public boolean reportSaved;
    public boolean includeNotes;
    public String[] studentIds = new String[200];
    public String[] studentEmails = new String[200];
    public String[] parentEmails = new String[200];
    public TextView[] assignmentNameViews = new TextView[200];
    public LinearLayout[] commentLayouts = new LinearLayout[200];
    public ImageView[] rowIcons = new ImageView[200];
    public boolean isEditing = false;

    /**
     * Redraws one score cell. position is a display row, translated through assignmentOrder
     * to the assignment index.
     */
    public void refreshScoreView(int position)
    {
        String score;
        int scoreColor;
        GradeCalculator grades = new GradeCalculator();
        // Must not return null, since the result is compared with equals below.
        score = grades.getDisplayScore(ProgressReport.this, assignmentScores[assignmentOrder[position]], classId2);
        scoreColor = grades.getScoreColor(ProgressReport.this, assignmentScores[assignmentOrder[position]], assignmentPoints[assignmentOrder[position]], classId2);

        // An empty score means no grade. The cell shows the placeholder text on a neutral or
        // selected tint.
        if (score.equals(""))
        {
            scoreViews[position].setText(getString(R.string.report_cell_empty));
            String sHTMLcolor;
            if (this.colorByCategory)
            {
                scoreViews[position].setTextColor(Color.WHITE);
                // The 0xFFFFFF mask drops the alpha byte, so parseColor gets an opaque colour. For
                // example, 0x80FF0000 becomes "#FF0000".
                sHTMLcolor = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(this,R.color.selected)));
            }
            else
            {
                scoreViews[position].setTextColor(ContextCompat.getColor(this, R.color.textColor));
                sHTMLcolor = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(this, R.color.divider)));
            }
            // MULTIPLY tints the cell's existing background drawable instead of replacing it.
            scoreViews[position].getBackground().setColorFilter(Color.parseColor(sHTMLcolor), PorterDuff.Mode.MULTIPLY);
        }
        else
        {
            if (!standardEnabled) {
                try {
                    score += " / " + String.valueOf(assignmentPoints[assignmentOrder[position]]);
                    scoreViews[position].setText(score);
                } catch (NumberFormatException e) {
                    scoreViews[position].setText(score);
                }
            }
            else {
                scoreViews[position].setText(score);
            }
            if (this.colorByCategory) {
                scoreViews[position].setTextColor(Color.WHITE);
                // In category-colour mode, the score-dependent colour from getScoreColor becomes
                // the cell tint.
                scoreViews[position].getBackground().setColorFilter(scoreColor, PorterDuff.Mode.MULTIPLY);
            }
            else {
                scoreViews[position].setTextColor(ContextCompat.getColor(this, R.color.textColor));
                String htmlColor = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(this, R.color.divider)));
                scoreViews[position].getBackground().setColorFilter(Color.parseColor(htmlColor), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    /**
     * index is a display row. Its assignment is assignmentOrder[index].
     */
    public void showStatusMenu(View v, int index)
    {
        PopupMenu popup = new PopupMenu(ProgressReport.this, v);
        String[] menuItems;
        String[] menuOptions;
        int sub = 0;

        // Counts the non-empty category names. Each of the five slots must be non-null, because
        // equals is called on it.
        for (int a = 0; a < 5; a++) {
            if (!categoryNames2[a].equals("")) {
                sub++;
            }
        }
        // Adds the four fixed entries: missing, absent, excused and no grade.
        sub += 4;
        menuItems = new String[sub];
        menuOptions = new String[sub];

        int b = 0;
        for (int m = 0; m < 5; m++)
        {
            if (!categoryNames2[m].equals(""))
            {
                menuItems[b] = categoryNames2[m];
                // The code keeps the original slot number, so with only slots 1 and 3 filled the
                // codes are "S1" and "S3", not "S1" and "S2".
                menuOptions[b] = "S" + (m+1);
                b++;
            }
        }

        menuItems[b] = getString(R.string.report_menu_missing);
        menuOptions[b] = "MISSING";
        b++;
        menuItems[b] = getString(R.string.report_menu_absent);
        menuOptions[b] = "ABSENT";
        b++;
        menuItems[b] = getString(R.string.report_menu_excused);
        menuOptions[b] = "EXEMPT";
        b++;
        menuItems[b] = getString(R.string.report_menu_no_grade);
        // An empty code clears the status back to no grade.
        menuOptions[b] = "";
        // b now points at the last entry, so b+1 equals sub and every entry is added. Item ids
        // equal array positions.
        for (int i = 0; i < b+1; i++)
        {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, menuItems[i]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int i = item.getItemId();
                String[] statusArray = menuOptions;
                // The item id is the index into menuOptions set when the item was added.
                String test = statusArray[i];
                assignmentScores[assignmentOrder[index]] = test;

                // The order matters. The new value is stored first, then the cell, saved data,
                // summary, legend and bars are refreshed from it.
                refreshScoreView(index);
                saveAssignments();

                summaryView.setText(buildSummaryText());

                updateGradeLegend();
                drawGradeBars();

                return true;
            }
        });

        popup.show();
    }



    /**
     * position is a display row. The comment is stored under assignmentOrder[position].
     */
    public void showCommentDialog(final int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ProgressReport.this);

        // Stored text keeps commas as "*!". They are turned back into commas for display.
        builder.setTitle(assignmentTitles[assignmentOrder[position]].replace("*!", ",") + " " + getString(R.string.report_dialog_comment_suffix));
        LinearLayout layout = new LinearLayout(ProgressReport.this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(basePadding * 2, basePadding, basePadding * 2, basePadding);

        final EditText input = new EditText(ProgressReport.this);
        input.setSingleLine(true);
        input.setMaxLines(2);
        input.setHint(getString(R.string.report_dialog_comment_hint));
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // The stored comment must be non-null. The caret is placed at the end of the existing
        // text.
        input.setText(assignmentComments[assignmentOrder[position]].toString().replace("*!", ","));
        input.setSelection(input.length(), input.length());
        layout.addView(input);
        builder.setView(layout);

        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener()
        {   @Override
        public void onClick(DialogInterface dialog, int id)
        {
            String test2 =input.getText().toString();
            // An empty comment shows the hint in italics as a placeholder but is still saved as an
            // empty string.
            if (test2.equals(""))
            {
                commentViews[position].setText(getString(R.string.report_dialog_comment_hint));
                commentViews[position].setTypeface(null, Typeface.ITALIC);
                commentViews[position].setTextColor(ContextCompat.getColor(ProgressReport.this, R.color.halfText));
            }
            else
            {
                commentViews[position].setText(test2);
                commentViews[position].setTypeface(null, Typeface.NORMAL);
                commentViews[position].setTextColor(ContextCompat.getColor(ProgressReport.this, R.color.textColor2));
            }
            // Commas are encoded as "*!" and line breaks become spaces, so the stored comment
            // contains neither.
            assignmentComments[assignmentOrder[position]] = input.getText().toString().replace("," ,"*!").replace("\n" ," ").replace("\r" ," ");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            saveAssignmentComments();
        }
        });
        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener()
        {   @Override
        public void onClick(DialogInterface dialog, int id)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
        });


        Dialog dialog = builder.create();
        // Set before show so the dialog resizes above the keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        input.requestFocus();
    }

    public void showUpgradeDialog (String message)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProgressReport.this);
        alertDialog.setTitle(getString(R.string.common_dialog_upgrade_title))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.common_upgrade_now),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int id) {
                                Intent i = new Intent(ProgressReport.this, SettingsSubscription.class);
                                i.putExtra("scale", density);
                                i.putExtra("deviceType", deviceType);
                                i.putExtra("market", market);
                                startActivity(i);
                            }
                        }
                ).setNegativeButton(getString(R.string.common_dialog_not_now),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {

                    }
                }
        );
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Edits the note in slot aIndex. For a new note, aIndex is expected to be noteCount2, the
     * first free slot. noteBodies holds the status code ("P", "N" or ""), and entryLabels holds
     * the text.
     */
    public void showNoteDialog(final boolean newNote, final int aIndex)
    {
        final AlertDialog.Builder adb;
        int width;
        String oldNote = "";
        if (!newNote)
        {
            oldNote = noteBodies[aIndex];
        }

        adb = new AlertDialog.Builder(ProgressReport.this);
        adb.setMessage(getString(R.string.common_note_hint));
        LinearLayout layout = new LinearLayout(ProgressReport.this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(basePadding * 2, basePadding, basePadding * 2, basePadding);
        final EditText text = new EditText(ProgressReport.this);
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        if (!newNote)
        {
            // Stored note text encodes commas as "*!" and line breaks as "|".
            text.setText(entryLabels[aIndex].replace("*!", ",").replace("|", "\n"));
        }
        text.setMaxLines(4);
        text.setSingleLine(false);
        layout.addView(text);

        // Button widths scale with density. With scale 2 the widths are 180, 240 and 180.
        width = (int)(100 * density);
        final TextView presentButton, absentButton, excusedButton;
        presentButton = new TextView(ProgressReport.this);
        absentButton = new TextView(ProgressReport.this);
        excusedButton = new TextView(ProgressReport.this);

        presentButton.setText(getString(R.string.report_menu_present));
        presentButton.setWidth(width - 20);
        presentButton.setPadding(basePadding * 2, basePadding, basePadding * 2, basePadding);
        final String savedNote = oldNote;

        presentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status buttons write noteBodies immediately, before OK. Cancel restores the
                // old value for existing notes.
                noteBodies[aIndex] = "P";
                presentButton.setTextColor(ContextCompat.getColor(ProgressReport.this, R.color.iconColorDark));
                presentButton.setTypeface(null, Typeface.BOLD);
                absentButton.setTextColor(Color.rgb(100, 100, 100));
                absentButton.setTypeface(null, Typeface.NORMAL);
                excusedButton.setTextColor(Color.rgb(100, 100, 100));
                excusedButton.setTypeface(null, Typeface.NORMAL);
            }
        });

        absentButton.setText(getString(R.string.report_note_negative));
        absentButton.setPadding(basePadding * 2, basePadding, basePadding * 2, basePadding);
        absentButton.setWidth(width + 40);
        absentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteBodies[aIndex] = "N";
                presentButton.setTextColor(ContextCompat.getColor(ProgressReport.this, R.color.halfText));
                excusedButton.setTextColor(ContextCompat.getColor(ProgressReport.this, R.color.halfText));
                presentButton.setTypeface(null, Typeface.NORMAL);
                absentButton.setTextColor(ContextCompat.getColor(ProgressReport.this, R.color.highlight));
                absentButton.setTypeface(null, Typeface.BOLD);
                excusedButton.setTypeface(null, Typeface.NORMAL);
            }
        });

        excusedButton.setText(getString(R.string.report_note_neutral));
        excusedButton.setWidth(width - 20);
        excusedButton.setPadding(basePadding * 2, basePadding, basePadding * 2, basePadding);
        excusedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteBodies[aIndex] = "";
                presentButton.setTextColor(ContextCompat.getColor(ProgressReport.this, R.color.halfText));
                absentButton.setTextColor(ContextCompat.getColor(ProgressReport.this, R.color.halfText));
                excusedButton.setTextColor(ContextCompat.getColor(ProgressReport.this, R.color.textColor));
                presentButton.setTypeface(null, Typeface.NORMAL);
                absentButton.setTypeface(null, Typeface.NORMAL);
                excusedButton.setTypeface(null, Typeface.BOLD);
            }
        });

        // A new slot starts with no status, so the highlight below shows the neutral choice.
        if (newNote) {
            noteBodies[noteCount2] = "";
        }

        if (noteBodies[aIndex].equals("P"))
        {
            presentButton.setTextColor(ContextCompat.getColor(ProgressReport.this, R.color.presentColor));
            presentButton.setTypeface(null, Typeface.BOLD);
            absentButton.setTypeface(null, Typeface.NORMAL);
            excusedButton.setTypeface(null, Typeface.NORMAL);
            absentButton.setTextColor(ContextCompat.getColor(ProgressReport.this, R.color.dimText));
            excusedButton.setTextColor(ContextCompat.getColor(ProgressReport.this, R.color.dimText));
        }
        else if (noteBodies[aIndex].equals("N"))
        {
            absentButton.setTextColor(ContextCompat.getColor(ProgressReport.this, R.color.highlight));
            presentButton.setTextColor(ContextCompat.getColor(ProgressReport.this, R.color.halfText));
            excusedButton.setTextColor(ContextCompat.getColor(ProgressReport.this, R.color.halfText));
            presentButton.setTypeface(null, Typeface.NORMAL);
            absentButton.setTypeface(null, Typeface.BOLD);
            excusedButton.setTypeface(null, Typeface.NORMAL);
        }
        else
        {
            presentButton.setTextColor(ContextCompat.getColor(ProgressReport.this, R.color.halfText));
            absentButton.setTextColor(ContextCompat.getColor(ProgressReport.this, R.color.halfText));
            excusedButton.setTextColor(ContextCompat.getColor(ProgressReport.this, R.color.textColor));
            presentButton.setTypeface(null, Typeface.NORMAL);
            absentButton.setTypeface(null, Typeface.NORMAL);
            excusedButton.setTypeface(null, Typeface.BOLD);
        }

        LinearLayout buttonLayout = new LinearLayout(ProgressReport.this);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setPadding(basePadding, basePadding, basePadding, basePadding * 2);
        buttonLayout.addView(presentButton);
        buttonLayout.addView(absentButton);
        buttonLayout.addView(excusedButton);

        layout.addView(buttonLayout);
        adb.setView(layout);

        // The dialog can only be closed by OK or Cancel, so the status restore on Cancel always
        // gets a chance to run.
        adb.setCancelable(false);

        adb.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener()
        { @Override
        public void onClick(DialogInterface d, int n)
        {   String inText = text.getText().toString().replace(",","*!").replace("\n","|");
            entryLabels[aIndex] = inText;
            if (newNote)
            {
                timestamps[aIndex] = System.currentTimeMillis();
                // A new note only counts once confirmed. If cancelled, its slot stays outside
                // noteCount2.
                noteCount2 = aIndex+1;
                if (noteCount2 == 1) showGradeLayout();
            }

            saveStudentNotes();
            renderEntries();

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(text.getWindowToken(), 0);

        }
        });

        adb.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener()
        {   @Override
        public void onClick(DialogInterface dialog, int id)
        {
            // New notes are not restored, because that slot is beyond noteCount2.
            if (!newNote) {
                noteBodies[aIndex] = savedNote;
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
        }
        });
        Dialog dialog = adb.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        text.requestFocus();
    }

    /**
     * Despite the name, this orders the assignment permutation in color, not students: by
     * category, then by due date within a category.
     */
    public void sortStudents() {
        for (int q = 0; q < assignmentCount; q++) {
            assignmentOrder[q] = q;
        }
        boolean noChange = false;
        int arrayPlace;
        while (!noChange) {
            noChange = true;
            // Bubble pass by due date. Ties are never swapped, and passes repeat until one makes
            // no swap. Due dates are Long objects unboxed by '>', so every slot below
            // assignmentCount must be non-null.
            for (int b = 0; b < assignmentCount - 1; b++) {
                if (assignmentDueDates[assignmentOrder[b]] > assignmentDueDates[assignmentOrder[b + 1]]) {
                    arrayPlace = assignmentOrder[b + 1];
                    assignmentOrder[b + 1] = assignmentOrder[b];
                    assignmentOrder[b] = arrayPlace;
                    noChange = false;
                }
            }
        }

        // The second pass sorts by category and only swaps on a strict '>'. The due-date order
        // from the first pass therefore survives inside each category. For example, with dates
        // A=3, B=1, C=2 and categories A="Quiz", B="Test", C="Quiz", the result is A, C, B.
        noChange = false;
        // Compares with the default locale's collation, so category order follows the device
        // language rather than raw char codes.
        Collator usCollator = Collator.getInstance();
        while (!noChange) {
            noChange = true;
            for (int b = 0; b < assignmentCount - 1; b++) {

                if ( (usCollator.compare(assignmentCategories3[assignmentOrder[b]], assignmentCategories3[assignmentOrder[b+1]]) > 0) ) {
                    arrayPlace = assignmentOrder[b + 1];
                    assignmentOrder[b + 1] = assignmentOrder[b];
                    assignmentOrder[b] = arrayPlace;
                    noChange = false;
                }
            }
        }
    }

    public void showExportDialog()
    {
        final String[] testArray1 = new String[3];
        testArray1[0] = getString(R.string.report_export_separate);
        testArray1[1] = getString(R.string.report_export_email_students);
        testArray1[2] = getString(R.string.report_export_share);

        // Mirrors the dialog's check states. Both start all unchecked, because null is passed as
        // the initial state.
        final boolean[] checkedItems = new boolean[3];

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.report_button_export));

        builder.setMultiChoiceItems(testArray1, null, new DialogInterface.OnMultiChoiceClickListener()
        {   @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked)
        {
            if (isChecked)
            {   checkedItems[which] = true;
            }
            else
            {   checkedItems[which] = false;
            }
        }
        });

        builder.setPositiveButton(getString(R.string.report_export_button), new DialogInterface.OnClickListener()
        {  @Override
        public void onClick(DialogInterface dialog, int which) {
            if (checkedItems[0]) {
                emailDuplicates = true;
            } else {
                emailDuplicates = false;
            }
            if (checkedItems[1]) {
                emailStudents = true;
            } else {
                emailStudents = false;
            }
            if (checkedItems[2]) {
                emailGroups = true;
            }
            else {
                emailGroups = false;
            }

            // Replaces characters that are not allowed in file names, such as \ / ? : " * < > |,
            // with '-'. For example, "Math 7/8" becomes "Math 7-8".
            String unitType2 = classNames[selectedClassIndex].replaceAll("[\\\\/?:\"*><|]", "-");
            for (int q = 0; q < reportCount; q++) {
                String firstName2 = firstNames[q].replaceAll("[\\\\/?:\"*><|]", "-");
                String lastName2 = lastNames[q].replaceAll("[\\\\/?:\"*><|]", "-");
                String middleName2 = titles[q].replaceAll("[\\\\/?:\"*><|]", "-");
                // The file name pattern is First_Last_Middle_Class_Progress_Report.pdf. It must
                // match whatever name the report generator writes.
                String sFile = firstName2 + "_" + lastName2 + "_" + middleName2 + "_" + unitType2 + "_Progress_Report.pdf";
                File tryFile;
                // Deletes any earlier report for each student in this class before the notice
                // dialog, so old PDFs are not left alongside new ones.
                tryFile = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/" + sFile);
                if (tryFile.exists())
                    tryFile.delete();
            }

            showNoticeDialog();

        }
        });
        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener()
        {   @Override
        public void onClick(DialogInterface dialog, int id)
        {

        }
        });
        builder.show();

    }


    /**
     * Same due-date bubble sort as the first pass of sortStudents, without the category grouping.
     */
    public void sortByTimestamp() {
        for (int q = 0; q < assignmentCount; q++) {
            assignmentOrder[q] = q;
        }
        boolean noChange = false;
        int arrayPlace;
        while (!noChange) {
            noChange = true;
            for (int b = 0; b < assignmentCount - 1; b++) {
                if (assignmentDueDates[assignmentOrder[b]] > assignmentDueDates[assignmentOrder[b + 1]]) {
                    arrayPlace = assignmentOrder[b + 1];
                    assignmentOrder[b + 1] = assignmentOrder[b];
                    assignmentOrder[b] = arrayPlace;
                    noChange = false;
                }
            }
        }
    }

    public int defaultClassIndex;
    public boolean isReady;
    public boolean isLoaded;
    public String[] advisorId = new String[200];
    public String[] advisorName = new String[200];
    public int currentCategory;

    //*****************************Send progress report pdf***************************************
    public void shareFile(final Uri pdfUri) {
        //builds dialog with list of groups to whom the pdf file will be sent
        int sendOptions = 0;
        // This counting pass and the filling pass below must test the same four fields in the same
        // order. Otherwise the three arrays would be sized wrong for the entries written into
        // them.
        if (!assignmentNames2[currentStudent].equals("")) sendOptions += 1;
        if (!assignmentGroups[currentStudent].equals("")) sendOptions += 1;
        if (!contactFive[currentStudent].equals("")) sendOptions += 1;
        if (!advisorEmail[currentStudent].equals("")) sendOptions += 1;
        final String[] dialogOptions = new String[sendOptions];
        final String[] emailOptions = new String[sendOptions];
        final boolean[] isChecked = new boolean[sendOptions];
        int optionCount = 0;
        if (!assignmentNames2[currentStudent].equals("")) {
            dialogOptions[optionCount] = firstNames[currentStudent] + " " + lastNames[currentStudent];
            emailOptions[optionCount] = assignmentNames2[currentStudent];
            optionCount++;
        }
        if (!assignmentGroups[currentStudent].equals("")) {
            dialogOptions[optionCount] = getString(R.string.group) + " 1 - " + assignmentDescriptions[currentStudent];
            emailOptions[optionCount] = assignmentGroups[currentStudent];
            optionCount++;
        }
        if (!contactFive[currentStudent].equals("")) {
            dialogOptions[optionCount] = getString(R.string.group) + " 2 - " + assignmentCodes[currentStudent];
            emailOptions[optionCount] = contactFive[currentStudent];
            optionCount++;
        }
        // This is the last possible slot, so optionCount is not advanced.
        if (!advisorEmail[currentStudent].equals("")) {
            dialogOptions[optionCount] = getString(R.string.advisor) + " - " + advisorId[currentStudent];
            emailOptions[optionCount] = advisorEmail[currentStudent];
        }

        //if there are no emails to send to just send it to the system and user selects the send application
        if (sendOptions == 0) {
            final Date currentTime = new Date(System.currentTimeMillis());
            // hh is the 12-hour field and the pattern has no am/pm marker, so 14:07 and 02:07
            // print the same.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
            String dateString = simpleDateFormat.format(currentTime);
            try {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, classNames[selectedClassIndex] + " " + getString(R.string.studentProgressReport));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.student) + " " + firstNames[currentStudent] + " " + lastNames[currentStudent] + "\n\n" + dateString);
                emailIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
                emailIntent.setType("application/pdf");
                startActivity(emailIntent);
            }
            catch (ActivityNotFoundException ex) {
                // Shown when no installed app can handle the send intent.
                showMessageDialog(getString(R.string.warning), getString(R.string.noSendApps));
            }
        }
        else {
            //else the user selects who the pdf file will be sent to
            AlertDialog.Builder emailDialog = new AlertDialog.Builder(ProgressReport.this);
            emailDialog.setTitle(getString(R.string.selectSendWho));
            // checkedItems is null, so every item starts unchecked. That matches the all-false
            // initial state of isChecked.
            emailDialog.setMultiChoiceItems(dialogOptions, null, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which, boolean isChecked3) {
                    if (isChecked3) isChecked[which] = true; else isChecked[which] = false;
                }
            });
            //when user clicks OK the report pdf is sent
            emailDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    String allGroups = "";
                    //build list of receivers
                    for (int p = 0; p < isChecked.length; p++) {
                        // All checked addresses are joined into one string, with a comma after
                        // each one. Example: two checked give "a,b,". With nothing checked the
                        // string stays empty.
                        if (isChecked[p]) allGroups += emailOptions[p] + ",";
                    }
                    //send the report pdf to the list of recipients
                    final Date currentTime = new Date(System.currentTimeMillis());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
                    String dateString = simpleDateFormat.format(currentTime);
                    try {
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        // EXTRA_EMAIL receives a one-element array holding the whole joined
                        // string, not one element per address.
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { allGroups });
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, classNames[selectedClassIndex] + " " + getString(R.string.studentProgressReport));
                        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.student) + " " + firstNames[currentStudent] + " " + lastNames[currentStudent] + "\n\n" + dateString);
                        emailIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
                        emailIntent.setType("application/pdf");
                        startActivity(emailIntent);
                    }
                    catch (ActivityNotFoundException ex) {
                        showMessageDialog(getString(R.string.warning), getString(R.string.noSendApps));
                    }
                }
            });
            emailDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                }
            });
            emailDialog.show();
        }
    }

    //*****************************Email progress report pdf***************************************
    public void emailReportPdf(final Uri pdfUri) {
        //builds dialog with list of groups to whom the pdf file will be sent
        int reportOptions = 0;
        if (!assignmentNames2[currentStudent].equals("")) reportOptions += 1;
        if (!assignmentGroups[currentStudent].equals("")) reportOptions += 1;
        if (!contactFive[currentStudent].equals("")) reportOptions += 1;
        if (!advisorEmail[currentStudent].equals("")) reportOptions += 1;
        final String[] reportNames = new String[reportOptions];
        final String[] reportEmails = new String[reportOptions];
        final boolean[] selected = new boolean[reportOptions];
        int namesIndex = 0;
        if (!assignmentNames2[currentStudent].equals("")) {
            reportNames[namesIndex] = firstNames[currentStudent] + " " + lastNames[currentStudent];
            reportEmails[namesIndex] = assignmentNames2[currentStudent];
            namesIndex++;
        }
        if (!assignmentGroups[currentStudent].equals("")) {
            reportNames[namesIndex] = getString(R.string.group) + " 1 - " + assignmentDescriptions[currentStudent];
            reportEmails[namesIndex] = assignmentGroups[currentStudent];
            namesIndex++;
        }
        if (!contactFive[currentStudent].equals("")) {
            reportNames[namesIndex] = getString(R.string.group) + " 2 - " + assignmentCodes[currentStudent];
            reportEmails[namesIndex] = contactFive[currentStudent];
            namesIndex++;
        }
        if (!advisorEmail[currentStudent].equals("")) {
            reportNames[namesIndex] = getString(R.string.advisor) + " - " + advisorId[currentStudent];
            reportEmails[namesIndex] = advisorEmail[currentStudent];
        }

        //if there are no emails to send to just send it to the system and user selects the send application
        if (reportOptions == 0) {
            final Date currentTime = new Date(System.currentTimeMillis());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
            String dateString = simpleDateFormat.format(currentTime);
            try {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // Unlike shareFile, the subject here omits the class name.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.studentProgressReport));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.student) + " " + firstNames[currentStudent] + " " +
                        lastNames[currentStudent] + "\n\n" + dateString);
                emailIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
                emailIntent.setType("application/pdf");
                startActivity(emailIntent);
            }
            catch (ActivityNotFoundException ex) {
                showMessageDialog(getString(R.string.warning), getString(R.string.noSendApps));
            }
        }
        else {
            //else the user selects who the pdf file will be sent to
            AlertDialog.Builder emailDialog = new AlertDialog.Builder(ProgressReport.this);
            emailDialog.setTitle(getString(R.string.selectSendWho));
            emailDialog.setMultiChoiceItems(reportNames, null, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                    if (isChecked) selected[which] = true; else selected[which] = false;
                }
            });
            //when user clicks OK the report pdf is sent
            emailDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    String recipients = "";
                    //build list of receivers
                    String separator = prefs.getString("emailSeparator", ";");
                    for (int q = 0; q < selected.length; q++) {
                        if (selected[q]) recipients += reportEmails[q] + separator;
                    }
                    //send the report pdf to the list of recipients
                    final Date currentTime = new Date(System.currentTimeMillis());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
                    String dateString = simpleDateFormat.format(currentTime);
                    try {
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipients });
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.studentProgressReport));
                        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.student) + " " + firstNames[currentStudent] + " " + lastNames[currentStudent] + "\n\n" + dateString);
                        emailIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
                        emailIntent.setType("application/pdf");
                        startActivity(emailIntent);
                    }
                    catch (ActivityNotFoundException ex) {
                        showMessageDialog(getString(R.string.warning), getString(R.string.noSendApps));
                    }
                }
            });
            emailDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                }
            });
            emailDialog.show();
        }
    }

    //************************sort entries by time created******************
    public void sortEntriesByTime() {
        //sorts labels by time created
        boolean switched;
        do {
            switched = false;
            // Bubble sort by ascending timestamp. The three parallel arrays are swapped together
            // so each label and note stays with its own timestamp. With noteCount2 of 0 or 1 the
            // inner loop never runs.
            for (int t = 0; t < noteCount2 - 1; t++) {
                if (timestamps[t] > timestamps[t + 1]) {
                    long tempStamp = timestamps[t + 1];
                    timestamps[t + 1] = timestamps[t];
                    timestamps[t] = tempStamp;
                    String tempLabel = entryLabels[t + 1];
                    entryLabels[t + 1] = entryLabels[t];
                    entryLabels[t] = tempLabel;
                    String tempNote = noteBodies[t + 1];
                    noteBodies[t + 1] = noteBodies[t];
                    noteBodies[t] = tempNote;
                    switched = true;
                }
            }
        } while (switched);
        // This runs only after the loop ends, so the sorted order is what gets saved.
        saveStudentNotes();
    }

    //*********************************sort index by name, equal names keep their date order************************
    public void sortIndexesByDateAndName() {
        //sort by date first
        for (int u = 0; u < activityCount; u++) {
            // activityScores is overwritten here with the identity permutation 0..activityCount-1.
            // From this point on it holds indexes into activityDates and activityCategories, not
            // scores, and the sorts reorder only those indexes.
            activityScores[u] = u;
        }
        boolean switched;
        do {
            switched = false;
            for (int t = 0; t < activityCount - 1; t++) {
                // Only a strict greater-than swaps, so entries with equal dates keep their index
                // order. Every activityDates slot below activityCount must be non-null, because
                // unboxing a null Long throws.
                if (activityDates[activityScores[t]] > activityDates[activityScores[t + 1]]) {
                    int temp = activityScores[t + 1];
                    activityScores[t + 1] = activityScores[t];
                    activityScores[t] = temp;
                    switched = true;
                }
            }
        } while (switched);
        //then sort by name; the stable sort keeps date order among equal names
        Collator collator = Collator.getInstance();
        do {
            switched = false;
            for (int t = 0; t < activityCount - 1; t++) {
                // Collator uses the default locale's ordering, and every activityCategories slot
                // below activityCount must be non-null. The strict > 0 keeps equal names in their
                // date order.
                if (collator.compare(activityCategories[activityScores[t]], activityCategories[activityScores[t + 1]]) > 0) {
                    int temp = activityScores[t + 1];
                    activityScores[t + 1] = activityScores[t];
                    activityScores[t] = temp;
                    switched = true;
                }
            }
        } while (switched);
    }

    public String getReportStyles() {
        return "<style>\n" +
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
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}" +
                "</style>\n\n";
    }

    //*********generate all student reports to one .pdf file********************
    public void generateAllReportsPdf() {
        //delete the existing all students report file if it exists
        File pdfFile = new File(this.getExternalFilesDir(null) + "/PDF/ProgressReports/" +
                classNames[selectedClassIndex].replaceAll("[\\\\/?:\"*><|]",
                        "-") + "_All_Students_Progress_Reports.pdf");
        // Any earlier combined file is removed before the new one is produced.
        if (pdfFile.exists()) pdfFile.delete();
        String fullReport = "";
        //for each student render the report to an html page
        for (int s = 0; s < reportCount; s++) {
            // pageHtml is cleared before each student and read right after buildStudentReport, so
            // each student's page is taken from that field.
            pageHtml = "";
            //build html for student
            if (!fullReport.equals("")) fullReport += "<P style=\"page-break-before: always\">";
            buildStudentReport(firstNames[s], lastNames[s], titles[s], selectedClassIndex);
            fullReport += pageHtml;
        }
        LinearLayout webLayout = new LinearLayout(this);
        // This WebView is not attached to any on-screen view, so it is given its 1000x500 size by
        // explicit layout calls.
        webLayout.setLayoutParams(new LinearLayout.LayoutParams(1000, 500));
        WebView allWebView = new WebView(ProgressReport.this);
        webLayout.addView(allWebView);
        allWebView.layout(0, 0, 1000, 500);
        allWebView.getSettings().setLoadWithOverviewMode(true);
        allWebView.getSettings().setUseWideViewPort(true);
        allWebView.setInitialScale(100);
        allWebView.loadDataWithBaseURL(null, fullReport, "text/HTML", "UTF-8", null);
        // The WebViewClient receives the rendered page for pdfFile. It is attached right after
        // loadDataWithBaseURL, which loads asynchronously.
        showLoading();
        allWebView.setWebViewClient(new AllStudentsReportClient(ProgressReport.this, allWebView, pdfFile));
    }

    //**************************sort indexes by date****************
    public void sortIndexesByDate() {
        // Same date pass as in sortIndexesByDateAndName, without the name pass. Equal dates keep
        // index order.
        for (int u = 0; u < activityCount; u++) {
            activityScores[u] = u;
        }
        boolean switched;
        do {
            switched = false;
            for (int t = 0; t < activityCount - 1; t++) {
                if (activityDates[activityScores[t]] > activityDates[activityScores[t + 1]]) {
                    int temp = activityScores[t + 1];
                    activityScores[t + 1] = activityScores[t];
                    activityScores[t] = temp;
                    switched = true;
                }
            }
        } while (switched);
    }

    //*******************showReport**************************
    public void showReport(int r) {
        // Only students whose studentStatuses slot is "active" get a page. Every slot from r to the end
        // must be non-null.
        if (studentStatuses[r].equals("active")) {
            // Progress text. Example: r = 2 with 10 students shows "3/10" followed by the
            // reportsBuilt text.
            summaryView2.setText((r + 1) + "/" + reportCount + " " + getString(R.string.reportsBuilt));
            //build html for student
            buildStudentReport(firstNames[r], lastNames[r], titles[r], selectedClassIndex);
            //create WebView for rendering the student's page
            webView = new WebView(this);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.loadDataWithBaseURL(null, pageHtml, "text/html", "utf-8", null);
            webView.layout(0,0,1000,1400);
            // For an active student nothing here moves to the next index. Further progress is left
            // to the ReportPictureListener built with r.
            webView.setPictureListener(new ReportPictureListener(ProgressReport.this, r));
        }
        else {
            // Inactive students are skipped by recursion, at most one frame per student. When the
            // last index is reached, FinishReportTask starts.
            if (r < reportCount - 1) showReport(r + 1); else new FinishReportTask(null).execute("hi", null, null);
        }
    }

    public ProgressDialog loadingDialog;

    // shows a spinner while a report PDF is being made
    public void showLoading() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.report_progress));
        loadingDialog.show();
    }

    // hides the spinner once the PDF is written
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    //*******refresh the summary text on the Assignments tab*************
    public void refreshAssignmentsLabel() {
        // The summary text is replaced only while the Assignments tab is current.
        if (accountName.equals("Assignments")) summaryView.setText(buildSummaryText());
    }

    //************************************** content generated in view depending on which page is selected ********************************
    public void updateForCurrentTab() {

        // accountName selects the tab. Any value other than "Attendance" or "Assignments" shows
        // the progress reports, and only that branch shows actionButton.
        if (accountName.equals("Attendance")) {
            // resetButton runs only while clickEnabled is set.
            if (clickEnabled) resetButton();
            actionButton.hide();
            getSupportActionBar().setTitle(getString(R.string.attendance));
            // Attendance data is loaded before the chart and rows are built from it.
            loadAttendance();
            updateCategoryLegend();
            buildAttendanceChart();
            buildAttendanceCalendar();
        } else if (accountName.equals("Assignments")) {
            if (clickEnabled) resetButton();
            actionButton.hide();
            getSupportActionBar().setTitle(getString(R.string.assignments));
            updateGradeLegend();
            drawGradeBars();
            renderSummary();
        } else {
            actionButton.show();
            summaryView.setText("");
            getSupportActionBar().setTitle(getString(R.string.progressReports));
            showGradeLayout();
            renderEntries();
        }
    }

    public boolean isBusy;
    public boolean isSubscribed;
    public boolean isPremium;
    public int selectedStudent;
    public int term;
    public int rangeGradeId;
    public boolean weightedCategories;
    /**
     * A category's position here is also its index into categoryNames, attendanceTexts and
     * colorHexCodes, so all four must keep the same order and length of 12.
     */
    public final String[] CATEGORY_CODES = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};

    public String headerText = "";

    public void buildStudentReport(String firstName, String lastName, String studentCode, int classIndex) {
        // Packs year, term and class into one id. For example, year 5, term 2, class 3 gives
        // 50203. Ids stay distinct only while term and classIndex are below 100.
        int gradingId = schoolYear * 10000 + classId * 100 + classIndex;
        loadCategoryData(firstName + lastName + studentCode, classIndex);
        boolean hasAttendance = false;
        for (int i = 0; i < dateCount; i++) {
            // "All" skips the bounds check. Otherwise both ends of the range are inclusive.
            // dateRange must not be null.
            if (dateRange.equals("All") || dateValues[i] >= rangeStart && dateValues[i] <= rangeEnd) {
                hasAttendance = true;
            }
        }
        boolean hasAssignments = false;
        for (int i = 0; i < activityCount; i++) {
            // activityScores maps display order to the storage slot, so activity arrays are always
            // read through it.
            if (dateRange.equals("All") || activityDates[activityScores[i]] >= rangeStart && activityDates[activityScores[i]] <= rangeEnd) {
                hasAssignments = true;
            }
        }
        SeatingChartRenderer dateFormatter = new SeatingChartRenderer();
        String reportDate = dateFormatter.getMonthName(this, System.currentTimeMillis()) + " " + dateFormatter.getDayOfMonth(this, System.currentTimeMillis());
        StringBuilder builder = new StringBuilder();
        builder.append("<body style='margin:20;'>");
        builder.append(getReportStyles());
        // The watermark is added only when the user has neither premium nor a subscription.
        if (!isPremium && !isSubscribed) {
            builder.append("<div class = \"watermark\">" + getString(2131887365) + "</div>");
        }
        builder.append("<FONT SIZE=2>");

        // Optional page header, with the logo beside it when one exists
        if (includeHeader) {
            if (new File(getExternalFilesDir(null) + "/Logo.png").exists()) {
                Bitmap logo = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Logo.png").getBitmap();
                // Width that keeps the logo's aspect ratio at a height of 50. For example, 400x200
                // gives 100. A bitmap with zero height would throw here.
                int logoWidth = logo.getWidth() * 50 / logo.getHeight();
                // Rasterized at four times the displayed size (logoWidth*4 by 200), then shown at
                // logoWidth by 50, so it stays sharp when printed.
                Bitmap scaledLogo = Bitmap.createScaledBitmap(logo, logoWidth * 4, 200, true);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                scaledLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] bytes = stream.toByteArray();
                String encodedLogo = BaseEncoding.base64().encode(bytes);
                builder.append("<TABLE BORDER=\"0\">");
                builder.append("<TR><TD>");
                builder.append("<img src=\"data:image/png;base64," + encodedLogo + "\" width=\"" + logoWidth + "\" height=\"50\"></TD>");
                builder.append("<TD><I><FONT SIZE=2>");
                // "#!" separates header lines, and "*!" stands for a comma in stored text, so it
                // is turned back into one.
                String[] headerLines = headerText.split("#!");
                for (String line : headerLines) {
                    builder.append(line.replace("*!", ",") + "<BR>");
                }
                builder.append("</I></TD></TR>");
                builder.append("</TABLE>");
                builder.append("<BR><BR>");
            } else {
                String[] headerLines = headerText.split("#!");
                for (String line : headerLines) {
                    builder.append(line.replace("*!", ",") + "<BR>");
                }
                builder.append("<BR><BR>");
            }
        }

        // Student line, with a round photo thumbnail when one exists
        String photoFileName = firstName.replaceAll("[\\\\/?:\"*><|]", "-") + "_" + lastName.replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                + studentCode.replaceAll("[\\\\/?:\"*><|]", "-") + ".jpg";
        if (new File(getExternalFilesDir(null) + "/Photos/" + photoFileName).exists()) {
            FrameLayout layout = new FrameLayout(this);
            layout.setBackgroundColor(-1);
            ImageView view = new ImageView(this);
            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(new BitmapDrawable(getResources(),
                    getExternalFilesDir(null) + "/Photos/" + photoFileName).getBitmap(), 50, 50);
            RoundedBitmapDrawable roundedPhoto = RoundedBitmapDrawableFactory.create(getResources(), thumbnail);
            roundedPhoto.setCircular(true);
            view.setImageDrawable(roundedPhoto);
            layout.addView(view);
            // The layout is never attached to a window, so it must be measured and laid out by
            // hand before its drawing cache holds anything.
            layout.measure(50, 50);
            layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
            layout.setDrawingCacheEnabled(true);
            Bitmap drawingCache = layout.getDrawingCache();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            drawingCache.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] bytes = stream.toByteArray();
            String encodedPhoto = BaseEncoding.base64().encode(bytes);
            builder.append("<TABLE BORDER=\"0\">");
            builder.append("<TR><TD>");
            builder.append("<img src=\"data:image/png;base64," + encodedPhoto + "\" width=\"50\" height=\"50\"></TD>");
            builder.append("<TD align=\"center\"><FONT SIZE=2>");
            builder.append(firstName + " " + lastName + ":&nbsp&nbsp" + classNames[classIndex] + "<BR>");
            builder.append("&nbsp&nbsp&nbsp&nbsp" + reportDate + "</FONT>");
            builder.append("</TD></TR>");
            builder.append("</TABLE><BR>");
        } else {
            builder.append(firstName + " " + lastName + ":&nbsp&nbsp" + classNames[classIndex] + "<BR>");
            builder.append("<FONT SIZE=2>&nbsp&nbsp&nbsp&nbsp" + reportDate + "</FONT><BR><BR>");
        }

        if (includeCharts && (hasAttendance || hasAssignments)) {
            builder.append("<TABLE BORDER = \"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\" >");
            builder.append("<TR>");
            if (hasAttendance) {
                Bitmap chart = createAttendanceChartBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                chart.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] bytes = stream.toByteArray();
                // The chart is shown 300 wide with its height scaled to match. For example,
                // 600x400 gives a height of 200.
                builder.append("<TD><img src='data:image/png;base64," + BaseEncoding.base64().encode(bytes)
                        + "' width=\"300\" height=\"" + chart.getHeight() * 300 / chart.getWidth() + "\"></TD>");
            }
            if (hasAssignments) {
                Bitmap chart = renderChartBitmap(gradingId);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                chart.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] bytes = stream.toByteArray();
                builder.append("<TD><img src='data:image/png;base64," + BaseEncoding.base64().encode(bytes)
                        + "' width=\"300\" height=\"" + chart.getHeight() * 300 / chart.getWidth() + "\"></TD>");
            }
            builder.append("</TR></TABLE><BR>");
        }

        if (hasAttendance && includeAttendance) {
            if (includeAttendanceLegend) {
                // legendColumns counts every in-range date whose code matches, and that count
                // becomes the header's colspan.
                boolean[] usedCodes = new boolean[12];
                int legendColumns = 0;
                for (int dateIndex = 0; dateIndex < dateCount; dateIndex++) {
                    if (dateRange.equals("All") || dateValues[dateIndex] >= rangeStart && dateValues[dateIndex] <= rangeEnd) {
                        for (int codeIndex = 0; codeIndex < 12; codeIndex++) {
                            // Each attendanceCodes entry up to dateCount must be non-null. An
                            // empty string means no mark that day.
                            if (attendanceCodes[dateIndex].equals(CATEGORY_CODES[codeIndex])) {
                                usedCodes[codeIndex] = true;
                                legendColumns++;
                            }
                        }
                    }
                }
                builder.append("<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\">");
                builder.append("<TH class=\"roundLR\" BGCOLOR=\"#0F73C6\" COLSPAN=\"" + legendColumns + "\"><FONT SIZE=1>"
                        + getString(2131886207) + "</FONT></TH><TR>");
                int shownCount = 0;
                for (int codeIndex = 0; codeIndex < 12; codeIndex++) {
                    // A legend cell appears only for codes used in range whose category name is
                    // not empty.
                    if (!categoryNames[codeIndex].equals("") && usedCodes[codeIndex]) {
                        if (shownCount == 0) {
                            builder.append("<TR><TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=1>");
                        } else {
                            builder.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=1>");
                        }
                        builder.append(categoryNames[codeIndex] + " - " + attendanceTexts[codeIndex] + "</FONT></TD>");
                        shownCount++;
                    }
                }
                builder.append("<TR></TABLE><BR>");
            }

            // Attendance grid: month headers over day columns, split into tables of at most 30 columns
            String dayRows = "";
            String codeRows = "";
            String monthHeaders = "";
            String dayCells = "";
            String monthName = "";
            String codeCells = "";
            int shownDates = 0;
            int monthStart = 0;
            int tableColumns = 0;
            int currentMonth = 0;
            // The current month's cells build up in dayCells and codeCells. When the month
            // changes, the finished month joins the pending table in monthHeaders, dayRows and
            // codeRows. If that would push the table past 30 columns, the pending table is written
            // out and the month starts a new one.
            for (int dateIndex = 0; dateIndex < dateCount; dateIndex++) {
                if (!dateRange.equals("All") && (dateValues[dateIndex] < rangeStart || dateValues[dateIndex] > rangeEnd)) {
                    continue;
                }
                int month = dateFormatter.getMonthIndex(this, dateValues[dateIndex]);
                // The first shown date also writes the section title and opens each row with
                // "<TR>". Later months add bare cells.
                if (shownDates == 0) {
                    monthName = dateFormatter.getMonthName(this, dateValues[dateIndex]);
                    String dayLabel = dateFormatter.getDayOfMonth(this, dateValues[dateIndex]);
                    builder.append("<FONT SIZE=2>" + getString(2131886203) + "</FONT><BR>");
                    dayCells = "<TR><TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + dayLabel
                            + "&nbsp</B></TD>";
                    if (attendanceCodes[dateIndex].equals("")) {
                        codeCells = "<TR><TD><FONT SIZE=2>&nbsp</TD>";
                        currentMonth = month;
                    } else {
                        for (int codeIndex = 0; codeIndex < 12; codeIndex++) {
                            if (attendanceCodes[dateIndex].equals(CATEGORY_CODES[codeIndex])) {
                                if (colorByCategory) {
                                    codeCells = "<TR><TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2 FONT COLOR =\""
                                            + colorHexCodes[codeIndex] + "\">" + categoryNames[codeIndex] + "</TD>";
                                } else {
                                    codeCells = "<TR><TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2>" + categoryNames[codeIndex]
                                            + "</TD>";
                                }
                            }
                        }
                        currentMonth = month;
                    }
                }
                if (shownDates != 0 && month != currentMonth) {
                    currentMonth = month;
                    // The month's column span is measured from monthStart. For example, monthStart
                    // 0 and dateIndex 12 give 12 columns.
                    int monthColumns = dateIndex - monthStart;
                    String monthHeader = "<th BGCOLOR=\"#0F73C6\" colspan=\"" + monthColumns
                            + "\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + monthName + "</th>";
                    int totalColumns = tableColumns + monthColumns;
                    // For example, 25 columns already pending plus an 8-column month gives 33,
                    // which is over 30, so the pending table is flushed.
                    if (totalColumns > 30) {
                        builder.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">" + monthHeaders + "<TR>" + dayRows
                                + "</TR>" + codeRows + "</TR></TABLE><BR>");
                        monthHeaders = monthHeader;
                        codeRows = codeCells;
                        dayRows = dayCells;
                    } else {
                        // Here monthColumns becomes the running width of the pending table. It is
                        // stored into tableColumns below. In the flush branch, tableColumns
                        // restarts at this month's width alone.
                        monthColumns = totalColumns;
                        monthHeaders = monthHeaders + monthHeader;
                        dayRows = dayRows + dayCells;
                        codeRows = codeRows + codeCells;
                    }
                    monthName = dateFormatter.getMonthName(this, dateValues[dateIndex]);
                    dayCells = "<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + dateFormatter.getDayOfMonth(this, dateValues[dateIndex])
                            + "&nbsp</B></TD>";
                    if (attendanceCodes[dateIndex].equals("")) {
                        codeCells = "<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=2>&nbsp</TD>";
                        monthStart = dateIndex;
                        tableColumns = monthColumns;
                    } else {
                        for (int codeIndex = 0; codeIndex < 12; codeIndex++) {
                            if (attendanceCodes[dateIndex].equals(CATEGORY_CODES[codeIndex])) {
                                if (colorByCategory) {
                                    codeCells = "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2 FONT COLOR = \""
                                            + colorHexCodes[codeIndex] + "\">" + categoryNames[codeIndex] + "</TD>";
                                } else {
                                    codeCells = "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2>" + categoryNames[codeIndex] + "</TD>";
                                }
                            }
                        }
                        tableColumns = monthColumns;
                        monthStart = dateIndex;
                    }
                } else if (shownDates > 0) {
                    monthName = dateFormatter.getMonthName(this, dateValues[dateIndex]);
                    dayCells = dayCells + "<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp"
                            + dateFormatter.getDayOfMonth(this, dateValues[dateIndex]) + "&nbsp</B></TD>";
                    if (attendanceCodes[dateIndex].equals("")) {
                        codeCells = codeCells + "<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=2>&nbsp</TD>";
                    } else {
                        for (int codeIndex = 0; codeIndex < 12; codeIndex++) {
                            if (attendanceCodes[dateIndex].equals(CATEGORY_CODES[codeIndex])) {
                                codeCells = colorByCategory ? codeCells + "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2 FONT COLOR = \""
                                        + colorHexCodes[codeIndex] + "\">" + categoryNames[codeIndex] + "</TD>"
                                        : codeCells + "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2>" + categoryNames[codeIndex]
                                        + "</TD>";
                            }
                        }
                    }
                }
                shownDates++;
            }
            // The last month is never closed inside the loop, so it is handled here.
            int lastMonthColumns = shownDates - monthStart;
            String lastMonthHeader = "<th BGCOLOR=\"#0F73C6\" colspan=\"" + lastMonthColumns + "\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + monthName
                    + "</th>";
            // The last month either fits into the pending table or gets a table of its own.
            if (tableColumns + lastMonthColumns > 30) {
                builder.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">" + monthHeaders + "<TR>" + dayRows + "</TR>"
                        + codeRows + "</TR></TABLE><BR>");
                builder.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">" + lastMonthHeader + "<TR>" + dayCells + "</TR>"
                        + codeCells + "</TR></TABLE><BR>");
            } else {
                String headersRow = monthHeaders + lastMonthHeader;
                String daysRow = dayRows + dayCells;
                String codesRow = codeRows + codeCells;
                builder.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">" + headersRow + "<TR>" + daysRow + "</TR>"
                        + codesRow + "</TR></TABLE><BR>");
            }

            boolean hasComments = false;
            for (int dateIndex = 0; dateIndex < dateCount; dateIndex++) {
                // The comments table is built only if at least one in-range date has a non-empty
                // comment. attendanceComments entries must be non-null.
                if ((dateRange.equals("All") || dateValues[dateIndex] >= rangeStart && dateValues[dateIndex] <= rangeEnd) && !attendanceComments[dateIndex].equals("")) {
                    hasComments = true;
                }
            }
            if (hasComments) {
                String tableStart = "<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\"><TR><Th class=\"roundLeft\" width=\"20%\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp"
                        + getString(2131886375) + "&nbsp</B></Th>";
                String commentsTable = tableStart
                        + "<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp"
                        + getString(2131886320) + "&nbsp<B></Th></TR>";
                int rowCount = 0;
                for (int dateIndex = 0; dateIndex < dateCount; dateIndex++) {
                    if ((dateRange.equals("All") || dateValues[dateIndex] >= rangeStart && dateValues[dateIndex] <= rangeEnd) && !attendanceComments[dateIndex].equals("")) {
                        // Rows alternate between two shades, counted over shown rows only.
                        String rowColor = rowCount % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"";
                        String dateLabel = dateFormatter.getMonthName(this, dateValues[dateIndex]) + " " + dateFormatter.getDayOfMonth(this, dateValues[dateIndex]);
                        String rowStart = commentsTable + "<TR " + rowColor + "><TD><FONT SIZE=2>&nbsp" + dateLabel + "&nbsp&nbsp</TD>";
                        // "*!" is turned back into a comma.
                        commentsTable = rowStart + "<TD><FONT SIZE=2>&nbsp" + attendanceComments[dateIndex].replace("*!", ",") + "</TD></TR>";
                        rowCount++;
                    }
                }
                String tableHtml = commentsTable + "</TABLE>";
                builder.append(tableHtml + "<BR>");
            }
        }

        if (hasAssignments && includeAssignments) {
            GradeCalculator gradeCalculator = new GradeCalculator();
            String studentKey = firstName + lastName + studentCode;
            // Averages from 2016-01-01 up to 90 days from now
            double termAverage = gradeCalculator.getGrade(this, firstName + lastName + studentCode, gradingId, 1451635200000L, System.currentTimeMillis() + 7776000000L);
            float rangeAverage;
            if (dateRange.equals("All")) {
                // Under "All", the range average uses the same wide window as the term average.
                rangeAverage = gradeCalculator.getGrade(this, firstName + lastName + studentCode, gradingId, 1451635200000L, System.currentTimeMillis() + 7776000000L);
            } else {
                rangeAverage = gradeCalculator.getGrade(this, firstName + lastName + studentCode, gradingId, rangeStart, rangeEnd);
            }
            double rangeAverageValue = rangeAverage;
            String pointsSummary;
            // The raw points summary is built only when totals are shown and categories are not
            // weighted. Otherwise it stays empty.
            if (!standardEnabled && !weightedCategories) {
                pointsSummary = gradeCalculator.getScoreRatio(this, studentKey, gradingId);
            } else {
                pointsSummary = "";
            }
            String gradeSummary;
            // The per-column summary table is used only when extra columns are on, at least one
            // column exists, and grade values are not hidden.
            if (showExtraColumns && columnCount > 0 && !hideGradeValues) {
                String headerRow = "<TABLE BORDER=\"0\" BGCOLOR=\"#FAFAFA\" cellpadding=\"4\" style=\"border-collapse:collapse;\"><TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><FONT SIZE=2>"
                        + getString(2131886345) + "</TH>";
                for (int column = 0; column < columnCount; column++) {
                    // Only the last header cell gets the roundRight class.
                    if (column < columnCount - 1) {
                        if (weightedCategories) {
                            headerRow = headerRow + "<TH BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + columnHeaders[column]
                                    + "<BR>(" + columnWeights[column] + "%)</TH>";
                        } else {
                            headerRow = headerRow + "<TH BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + columnHeaders[column]
                                    + "</TH>";
                        }
                    } else if (weightedCategories) {
                        headerRow = headerRow + "<TH class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT SIZE=2>" + columnHeaders[column] + "<BR>("
                                + columnWeights[column] + "%)</TH>";
                    } else {
                        headerRow = headerRow + "<TH class=\"roundRight\"BGCOLOR=\"#0F73C6\"><FONT SIZE=2>" + columnHeaders[column] + "</TH>";
                    }
                }
                String tableHtml = headerRow + "</TR><TR>";
                // -1.0 is the value meaning no average. A text row is shown in its place.
                if (termAverage == -1.0) {
                    tableHtml = tableHtml + "<TR><TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=2><B>" + getString(2131886585) + "</B></TD>";
                } else {
                    String overallText;
                    if (showLetterGrades) {
                        String letterGrade = gradeCalculator.getLetterGrade(this, termAverage, gradingId);
                        overallText = !hideGradeValues && !weightedCategories ? letterGrade + "  , " + formatDecimal(termAverage) + "%&nbsp&nbsp(" + pointsSummary + ")"
                                : letterGrade + "  , " + formatDecimal(termAverage) + "%";
                    } else {
                        overallText = !hideGradeValues && !weightedCategories ? formatDecimal(termAverage) + "%&nbsp&nbsp(" + pointsSummary + ")" : formatDecimal(termAverage) + "%";
                    }
                    tableHtml = tableHtml + "<TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=2>" + overallText;
                    // A second line with the range average is added only when a date range is
                    // selected.
                    if (!dateRange.equals("All")) {
                        if (rangeAverageValue == -1.0) {
                            tableHtml = tableHtml + "<BR>" + getString(2131886380) + ": N/A</TD>";
                        } else {
                            String rangeText;
                            if (showLetterGrades) {
                                String letterGrade = gradeCalculator.getLetterGrade(this, rangeAverageValue, gradingId);
                                rangeText = !hideGradeValues && !weightedCategories ? letterGrade + "  , " + formatDecimal(rangeAverageValue) + "%&nbsp&nbsp(" + pointsSummary + ")"
                                        : letterGrade + "  , " + formatDecimal(rangeAverageValue) + "%";
                            } else {
                                rangeText = formatDecimal(rangeAverageValue) + "%";
                            }
                            tableHtml = tableHtml + "<BR>" + getString(2131886380) + ": " + rangeText + "</TD>";
                        }
                    }
                }
                for (int column = 0; column < columnCount; column++) {
                    // An empty label marks a column with nothing graded, shown as N/A.
                    if (columnLabels[column].equals("")) {
                        tableHtml = tableHtml + "<TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=2>N/A</TD>";
                    } else if (weightedCategories) {
                        // columnWeights entries must parse as integers, or NumberFormatException
                        // escapes this method.
                        int weight = Integer.parseInt(columnWeights[column]);
                        double earned = earnedPoints[column];
                        // Earned points are scaled onto the category weight. For example, 45 of 50
                        // at weight 20 gives 18/20. A max of 0 yields Infinity or NaN rather than
                        // an exception.
                        tableHtml = tableHtml + "<TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=2>" + formatDecimal(earned * weight / gradeMaxPoints[column])
                                + "/" + weight + "<BR>" + columnLabels[column] + "</TD>";
                    } else {
                        tableHtml = tableHtml + "<TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=2>" + formatDecimal(earnedPoints[column]) + "/"
                                + formatWhole((float) gradeMaxPoints[column]) + "<BR>" + columnLabels[column] + "</TD>";
                    }
                }
                gradeSummary = tableHtml + "</TR></TABLE><BR>";
            } else if (termAverage == -1.0) {
                gradeSummary = "<FONT SIZE=2>" + getString(2131886585) + " </FONT><BR>";
            } else {
                String overallText;
                if (showLetterGrades) {
                    String letterGrade = gradeCalculator.getLetterGrade(this, termAverage, gradingId);
                    overallText = !hideGradeValues && !weightedCategories ? letterGrade + "  , " + formatDecimal(termAverage) + "%&nbsp&nbsp(" + pointsSummary + ")" : letterGrade + "  , " + formatDecimal(termAverage) + "%";
                } else {
                    overallText = !hideGradeValues && !weightedCategories ? formatDecimal(termAverage) + "%&nbsp&nbsp(" + pointsSummary + ")" : formatDecimal(termAverage) + "%";
                }
                gradeSummary = "<TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=2>" + getString(2131886582) + ": " + overallText
                        + "</TD>";
                if (!dateRange.equals("All")) {
                    if (rangeAverageValue == -1.0) {
                        gradeSummary = gradeSummary + "<BR>" + getString(2131886380) + ": N/A</TD>";
                    } else {
                        String rangeText;
                        if (showLetterGrades) {
                            String letterGrade = gradeCalculator.getLetterGrade(this, rangeAverageValue, gradingId);
                            rangeText = !hideGradeValues && !weightedCategories ? letterGrade + "  , " + formatDecimal(rangeAverageValue) + "%&nbsp&nbsp(" + pointsSummary + ")"
                                    : letterGrade + "  , " + formatDecimal(rangeAverageValue) + "%";
                        } else {
                            rangeText = formatDecimal(rangeAverageValue) + "%";
                        }
                        // The range line is added only for a selected range. N/A is shown when it
                        // has no average.
                        gradeSummary = gradeSummary + "<BR><TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=2>" + getString(2131886380)
                                + ": " + rangeText + "</TD>";
                    }
                }
            }

            String tableStart = gradeSummary + "<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\"><TR>";
            String assignmentsTable;
            // Extra columns add a category column and shift the width percentages.
            if (showExtraColumns) {
                String dateHeader = tableStart
                        + "<Th width=\"15%\" class=\"roundLeft\" BGCOLOR=\"#0F73C6\" ><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp"
                        + getString(2131886375) + "&nbsp</B></Th>";
                String nameHeader = dateHeader
                        + "<Th  width=\"25%\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp"
                        + getString(2131887303) + "&nbsp</B></Th>";
                String categoryHeader = nameHeader
                        + "<Th  width=\"15%\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp"
                        + getString(2131886277) + "&nbsp</B></Th>";
                String gradeHeader = categoryHeader
                        + "<Th width=\"20%\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp"
                        + getString(2131886582) + "&nbsp</B></Th>";
                assignmentsTable = gradeHeader
                        + "<Th  width=\"25%\" class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp"
                        + getString(2131886320) + "&nbsp</B></Th></TR>";
            } else {
                String dateHeader = tableStart
                        + "<Th class=\"roundLeft\" width=\"15%\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp"
                        + getString(2131886375) + "&nbsp</B></Th>";
                String nameHeader = dateHeader
                        + "<Th width=\"35%\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp"
                        + getString(2131887303) + "&nbsp</B></Th>";
                String gradeHeader = nameHeader
                        + "<Th width=\"20%\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp"
                        + getString(2131886582) + "&nbsp</B></Th>";
                assignmentsTable = gradeHeader
                        + "<Th width=\"30%\" class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp"
                        + getString(2131886320) + "&nbsp</B></Th></TR>";
            }
            int rowCount = 0;
            for (int activity = 0; activity < activityCount; activity++) {
                String rowColor = rowCount % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"";
                int index = activityScores[activity];
                // Out-of-range activities are skipped, and the 200-row cap is checked only when
                // dateRange is not "All".
                if (!dateRange.equals("All") && (activityDates[index] < rangeStart || activityDates[index] > rangeEnd || rowCount >= 200)) {
                    continue;
                }
                String dateLabel = dateFormatter.getMonthName(this, activityDates[index]) + " " + dateFormatter.getDayOfMonth(this, activityDates[index]);
                String rowStart = assignmentsTable + "<TR " + rowColor + "><TD valign=\"top\"><FONT SIZE=2>&nbsp&nbsp" + dateLabel
                        + "&nbsp&nbsp</TD>";
                // "*!" is turned back into a comma.
                String row = rowStart + "<TD><FONT SIZE=2>&nbsp&nbsp" + activityNames[index].replace("*!", ",") + "&nbsp&nbsp</TD>";
                if (showExtraColumns) {
                    row = row + "<TD vertical-align:top><FONT SIZE=2>&nbsp&nbsp" + activityCategories[index] + "&nbsp&nbsp</TD>";
                }
                GradeCalculator rowCalculator = new GradeCalculator();
                String scoreText = rowCalculator.getDisplayScore(this, assignmentNames[index], gradingId);
                // The mask drops the alpha byte so "%06X" gives exactly six hex digits. For
                // example, 0xFF3D8E25 becomes #3D8E25.
                int scoreColorValue = rowCalculator.getScoreColor(this, assignmentNames[index], activityMaxPoints[index], gradingId) & 0xffffff;
                String scoreColor = String.format("#%06X", scoreColorValue);
                // An empty score text gives a blank cell.
                if (scoreText.equals("")) {
                    row = row + "<TD><FONT SIZE=2>&nbsp&nbsp&nbsp&nbsp</TD>";
                } else {
                    try {
                        // With grade values hidden, only the score text is shown, without "/ max".
                        if (hideGradeValues) {
                            if (colorByCategory) {
                                row = row + "<TD align=\"center\"><FONT SIZE=2 FONT COLOR = \"" + scoreColor + "\">&nbsp&nbsp"
                                        + scoreText + "&nbsp&nbsp</TD>";
                            } else {
                                row = row + "<TD align=\"center\"><FONT SIZE=2>&nbsp&nbsp" + scoreText + "&nbsp&nbsp</TD>";
                            }
                        } else if (colorByCategory) {
                            row = row + "<TD align=\"center\"><FONT SIZE=2 FONT COLOR = \"" + scoreColor + "\">&nbsp&nbsp"
                                    + scoreText + " / " + activityMaxPoints[index] + "&nbsp&nbsp</TD>";
                        } else {
                            row = row + "<TD align=\"center\"><FONT SIZE=2>&nbsp&nbsp" + scoreText + " / " + activityMaxPoints[index]
                                    + "&nbsp&nbsp</TD>";
                        }
                    } catch (NumberFormatException e) {
                        if (colorByCategory) {
                            row = row + "<TD align=\"center\"><FONT SIZE=2 FONT COLOR = \"" + scoreColor + "\">&nbsp&nbsp"
                                    + scoreText + "&nbsp&nbsp</TD>";
                        } else {
                            row = row + "<TD align=\"center\"><FONT SIZE=2>&nbsp&nbsp" + scoreText + "&nbsp&nbsp</TD>";
                        }
                    }
                }
                // This row's status comment ends it, and the string becomes the new accumulated
                // table. "*!" is turned back into a comma.
                assignmentsTable = row + "<TD><FONT SIZE=2>&nbsp&nbsp" + assignmentStatusComments[index].replace("*!", ",") + "&nbsp&nbsp</TD></TR>";
                rowCount++;
            }
            String tableHtml = assignmentsTable + "</TABLE>";
            builder.append(tableHtml + "<BR>");
        }

        boolean hasNotes = false;
        // A note counts only if its time falls within the range, unless the range is "All".
        for (int i = 0; i < noteCount; i++) {
            if (!dateRange.equals("All")) {
                long noteTime = noteTimesB[i];
                if (noteTime < rangeStart || noteTime > rangeEnd) {
                    continue;
                }
            }
            hasNotes = true;
        }
        if (hasNotes && includeStudentNotes) {
            String title = "<FONT SIZE=2>" + getString(2131886866) + "</FONT>";
            String tableStart = title + "<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\"><TR>";
            String dateHeader = tableStart
                    + "<Th class=\"roundLeft\" width=\"20%\" BGCOLOR=\"#0F73C6\" width=\"10%\"><B><FONT SIZE=2>&nbsp&nbsp"
                    + getString(2131886375) + "&nbsp&nbsp</B></TD>";
            String noteHeader = dateHeader + "<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B><FONT SIZE=2>&nbsp&nbsp"
                    + getString(2131886866) + "&nbsp&nbsp</B></TD>";
            String notesTable = noteHeader + "</TR>";
            int rowCount = 0;
            for (int i = 0; i < noteCount; i++) {
                if (!dateRange.equals("All")) {
                    long noteTime = noteTimesB[i];
                    if (noteTime < rangeStart || noteTime > rangeEnd) {
                        continue;
                    }
                }
                // Rows alternate shading, counted over shown notes only.
                String rowColor = rowCount % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"";
                String dateLabel = dateFormatter.getMonthName(this, noteTimesB[i]) + "&nbsp" + dateFormatter.getDayOfMonth(this, noteTimesB[i]);
                String rowStart = notesTable + "<TR " + rowColor + "><TD valign=\"top\"><FONT SIZE=2>&nbsp&nbsp" + dateLabel
                        + "&nbsp&nbsp</TD>";
                if (colorByCategory) {
                    // Type "P" uses the first palette color and "N" the second. Any other type
                    // keeps the default color.
                    if (noteBodiesB[i].equals("P")) {
                        // "*!" becomes a comma and "|" becomes a line break.
                        notesTable = rowStart + "<TD><FONT SIZE=2 FONT COLOR = \"" + colorHexCodes[0] + "\">&nbsp&nbsp"
                                + noteSubjectsB[i].replace("*!", ",").replace("|", "<br>") + "&nbsp&nbsp</TD></TR>";
                    } else if (noteBodiesB[i].equals("N")) {
                        notesTable = rowStart + "<TD><FONT SIZE=2 FONT COLOR = \"" + colorHexCodes[1] + "\">&nbsp&nbsp"
                                + noteSubjectsB[i].replace("*!", ",").replace("|", "<br>") + "&nbsp&nbsp</TD></TR>";
                    } else {
                        notesTable = rowStart + "<TD><FONT SIZE=2>&nbsp&nbsp" + noteSubjectsB[i].replace("*!", ",").replace("|", "<br>")
                                + "&nbsp&nbsp</TD></TR>";
                    }
                } else {
                    notesTable = rowStart + "<TD><FONT SIZE=2>&nbsp&nbsp" + noteSubjectsB[i].replace("*!", ",").replace("|", "<br>")
                            + "&nbsp&nbsp</TD></TR>";
                }
                rowCount++;
            }
            builder.append(notesTable + "</TABLE>");
        }
        // The finished page replaces any earlier pageHtml.
        pageHtml = builder.toString();
    }

    /**
     * Removes any existing combined PDF for classId, then rebuilds it.
     */
    public void deleteCombinedPdf() {
        // The file name uses the class name with characters not allowed in file names replaced by
        // '-', so it matches the stored PDF.
        File pdfFile = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/" + classNames[classId].replaceAll("[\\\\/?:\"*><|]", "-") + "_All_Students_Progress_Reports.pdf");
        if (pdfFile.exists())
            pdfFile.delete();

        generateAllReportsPdf();
    }

    public LinearLayout buttonRowTwo;
    public LinearLayout buttonRowThree;
    public FloatingActionButton whatsAppFab;
    public FloatingActionButton exportFab;
    public Animation panelTwoAnimation0;
    public Animation panelTwoAnimation;
    public Animation panelThreeAnimation0;
    public Animation panelThreeAnimation;
    public boolean isSortVisible;
    public boolean firstNameFirst;
    public LinearLayout commentLayout;
    public MaterialButtonToggleGroup sectionToggleGroup;
    public BottomNavigationView bottomNav;
    public TextView secondActionLabel;
    public int firstStudent;
    public TextView emailLabel;
    public LinearLayout quickNotesLayout;
    public int selectedIndex;
    public boolean reportChanged;
    public LinearLayout buttonRowOne;
    /**
     * 0 is the value of Context.MODE_PRIVATE.
     */
    public int prefsMode = 0;
    public Long[] assignmentDates = new Long[200];
    public boolean whatsAppInstalled = false;
    public boolean whatsAppBusinessInstalled = false;

    // fades and lifts the chart panel as the report scrolls
    public class ScrollFadeListener implements ViewTreeObserver.OnScrollChangedListener {
        /**
         * Sized once, when the listener is created, so density must already be set. For example,
         * density 2.0 gives 300 px.
         */
        public int maxOffset = (int) (density * 150.0F);

        @Override
        public void onScrollChanged() {
            // Clamps the scroll position to the range 0 to maxOffset, so overscroll and long
            // scrolls both stay within the fade range.
            int min = Math.min(Math.max(scrollView.getScrollY(), 0), maxOffset);
            // The panel moves at half the scroll speed. Integer division drops odd pixels: a
            // scroll of 151 moves it 75.
            chartLayout.setTranslationY(min / 2);
            // For example, scrolling 150 of a 300 px maxOffset gives fraction 0.5, so alpha is
            // 0.5. At maxOffset the chart is fully transparent.
            float fraction = (float) min / maxOffset;
            chartLayout.setAlpha(1.0F - fraction);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object must be a GlobalVar, or this cast throws ClassCastException.
        GlobalVar globalVar = (GlobalVar) this.getApplicationContext();

        isPremium = globalVar.isUnlocked();
        isBusy = globalVar.isSubscribed();

        // check whether WhatsApp and WhatsApp Business are installed
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, so
            // reaching the next line means it is installed.
            getPackageManager().getApplicationInfo("com.whatsapp", 0);
            whatsAppInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            whatsAppInstalled = false;
        }

        try {
            getPackageManager().getApplicationInfo("com.whatsapp.w4b", 0);
            whatsAppBusinessInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            whatsAppBusinessInstalled = false;
        }

        typedValue = new TypedValue();
        // resolveAttribute fills typedValue.resourceId, which the clickable text views use as
        // their background.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), 2130772010);
        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), 2130772009);
        panelTwoAnimation0 = AnimationUtils.loadAnimation(getApplicationContext(), 2130772012);
        panelTwoAnimation = AnimationUtils.loadAnimation(getApplicationContext(), 2130772011);
        panelThreeAnimation0 = AnimationUtils.loadAnimation(getApplicationContext(), 2130772014);
        panelThreeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), 2130772013);

        // load the user preferences data
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();

        // The launching intent must carry these extras. deviceType is dereferenced below without a
        // null check.
        Bundle inputBundle = getIntent().getExtras();

        density = inputBundle.getFloat("scale");  // used to fit graphics on different devices
        schoolYear = inputBundle.getInt("currentYear");
        classId = inputBundle.getInt("currentTerm");
        deviceType = inputBundle.getString("deviceType");
        market = inputBundle.getString("market");
        initialized = inputBundle.getBoolean("isClassView");
        keySuffix = inputBundle.getString("studentString");

        // On recreation, the saved tab, sort mode, class and student take priority over the
        // intent. Year, term, device type and the other extras still come from the intent each
        // time.
        if (savedInstanceState != null) {  // retrieve saved data
            accountName = savedInstanceState.getString("mode");
            assignmentSortMode = savedInstanceState.getString("assignmentSortMode");
            selectedClassIndex = savedInstanceState.getInt("currentClassInt");
            defaultClassIndex = savedInstanceState.getInt("firstClassInt");
            currentStudent = savedInstanceState.getInt("currentStudentInt");
            Log.e("TAPRO33", "load saved: " + accountName);
        } else {
            accountName = inputBundle.getString("mode");
            // A fresh start always sorts assignments by date.
            assignmentSortMode = "date";
            selectedClassIndex = inputBundle.getInt("currentClass");
            // On a fresh start the chosen class also becomes the starting class.
            defaultClassIndex = selectedClassIndex;  // the starting class when a new class is selected
            currentStudent = inputBundle.getInt("currentStudent");
            Log.e("TAPRO33", "load new: " + accountName);
        }

        // load saved report options and date range selection
        includeAttendance = prefs.getBoolean("reportIncludeAttendance", true);
        includeAssignments = prefs.getBoolean("reportIncludeAssignments", true);
        includeStudentNotes = prefs.getBoolean("reportIncludeStudentNotes", false);
        includeCharts = prefs.getBoolean("reportIncludeCharts", true);
        includeAttendanceLegend = prefs.getBoolean("reportIncludeAttendanceLegend", false);
        includeHeader = prefs.getBoolean("reportIncludeHeader", false);
        dateRange = prefs.getString("dateRangeString", "All");
        firstNameFirst = prefs.getBoolean("firstNameFirst", true);

        // Packs year, term and class into one int. For example, year 2023, term 2 and class 5 give
        // 20230205. This stays unambiguous only while term and class are below 100.
        classId2 = (schoolYear * 10000) + (classId * 100) + selectedClassIndex; // combined year, term and class key
        colorByCategory = prefs.getBoolean("useColor", true);

        // Any deviceType other than the two tablet values is locked to portrait, and rotation is
        // allowed only on those two.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {   // if screen is small (phone), lock the screen to
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // portrait mode else allow autorotation
        }

        calendar = Calendar.getInstance(); // get a calendar instance for date operations.

        basePadding = (int) (5 * density);

        // get the default decimal separator for this device's locale.
        DecimalFormatSymbols df = DecimalFormatSymbols.getInstance(Locale.getDefault());
        char symbol = df.getDecimalSeparator();
        // A separator saved in preferences overrides the locale default.
        decimalSeparator = prefs.getString("dseparator", symbol + "");

        // get device display info to set dynamic sizing for main layout panels
        Point size1 = new Point();
        // getSize reports pixels. contentWidth and availableHeight stay in pixels, while the two
        // values below are converted to dp.
        getWindowManager().getDefaultDisplay().getSize(size1);
        contentWidth = size1.x;
        availableHeight = size1.y;

        // Converts width from pixels to dp. For example, 1080 px at density 3.0 gives 360 dp. The
        // 450, 720 and 900 thresholds below compare against dp, not pixels.
        screenWidth = (int) (size1.x / density);   // used to adjust to the size of the device
        // Screen height in dp, computed the same way as screenWidth.
        screenHeight = (int) (size1.y / density);

        // Each stored list carries a placeholder in slot 0, so entry i+1 fills attendance slot i.
        // The symbol, text, absence and exempt lists need at least 13 entries, or the loop below
        // throws ArrayIndexOutOfBoundsException.
        String[] symbolArray = prefs.getString("defaultAttendanceSymbols", getString(2131887468)).split(",");
        String[] textArray = prefs.getString("defaultAttendanceText", getString(2131887469)).split(",");
        String[] defaultAction = prefs.getString("defaultCountAsAbsence",
                " ,false,true,false,true,false,true,false,false,false,false,false,false, ").split(",");
        String[] defaultAction2 = prefs.getString("defaultCountAsExempt",
                " ,false,false,false,false,false,false,true,true,false,false,false,false, ").split(",");
        // The colour map has no placeholder, so entry i maps straight to slot i. String.split
        // drops the trailing empty field, so the default gives exactly 12 values.
        String[] colorMap = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,").split(",");

        for (int i = 0; i < 12; i++) {
            categoryNames[i] = symbolArray[i + 1];
            attendanceTexts[i] = textArray[i + 1];
            // Each colour map entry must parse as an int and be a valid index into chartColors,
            // or onCreate throws.
            categoryColors[i] = chartColors[Integer.parseInt(colorMap[i])];
            // Masking with 0xFFFFFF drops the alpha byte. For example, 0xFF3D8E25 becomes
            // "#3D8E25". The defaults in colorHexCodes are replaced here by the chosen colours.
            colorHexCodes[i] = String.format("#%06X", (0xFFFFFF & categoryColors[i]));
            if (defaultAction[i + 1].equals("true")) {
                categoryEnabled[i] = true;
            } else {
                categoryEnabled[i] = false;
            }
            // Exempt takes priority over absence. When both lists say true, only categoryEnabled2
            // stays set, so the two flags are never both true for one slot.
            if (defaultAction2[i + 1].equals("true")) {
                categoryEnabled2[i] = true;
                categoryEnabled[i] = false;
            } else {
                categoryEnabled2[i] = false;
            }
        }

        setContentView(2131492892);
        headerLayout = (LinearLayout) findViewById(2131296632);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        headerLayout.setBackgroundColor(ContextCompat.getColor(this, 2131099742));
        headerLayout.setClipToPadding(false);

        bottomNav = (BottomNavigationView) findViewById(2131296443);
        bottomNav.setBackgroundColor(ContextCompat.getColor(this, 2131099754));
        bottomNav.setElevation(60F);
        bottomNav.inflateMenu(2131623947);

        bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Handle item selection
                switch (item.getItemId()) {
                    case 2131296427:
                        // This listener uses actionButton and assignmentToggleGroup, which are
                        // created further down in onCreate. It must not fire before both exist.
                        actionButton.hide();

                        // The sort buttons appear on the Assignments tab only while isSortVisible
                        // is set. INVISIBLE keeps their space, so the header height does not
                        // change between tabs.
                        if (isSortVisible) {
                            assignmentToggleGroup.setVisibility(View.VISIBLE);
                        } else {
                            assignmentToggleGroup.setVisibility(View.INVISIBLE);
                        }
                        // Tab names stored in accountName are "Assignments", "Notes" and
                        // "Attendance". The same strings are used by the section buttons below.
                        accountName = "Assignments";
                        updateForCurrentTab();
                        refreshAssignmentsLabel();

                        break;
                    case 2131296716:
                        actionButton.show();
                        assignmentToggleGroup.setVisibility(View.INVISIBLE);
                        accountName = "Notes";
                        updateForCurrentTab();
                        refreshAssignmentsLabel();
                        break;
                    case 2131296429:
                        actionButton.hide();
                        assignmentToggleGroup.setVisibility(View.INVISIBLE);
                        accountName = "Attendance";
                        updateForCurrentTab();
                        refreshAssignmentsLabel();
                        break;
                }
                // Returning true marks the tapped item as selected in the bar.
                return true;
            }
        });

        Toolbar toolbar = new Toolbar(this);
        // The toolbar must be installed as the action bar before getSupportActionBar is called
        // below, or that call returns null.
        setSupportActionBar(toolbar);

        // Set the toolbar background color programmatically
        toolbar.setBackgroundColor(ContextCompat.getColor(this, 2131099742));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setElevation(10F);
        headerLayout.addView(toolbar);

        // Check if the system is in dark mode
        int nightModeFlags = getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        // Dark status bar icons are set only in light mode. OR-ing with the current flags keeps
        // any others already set.
        if (nightModeFlags == android.content.res.Configuration.UI_MODE_NIGHT_NO) {
            // Light mode: set status bar icons to dark

            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Set the status bar color programmatically
        getWindow().setStatusBarColor(ContextCompat.getColor(this, 2131099742));

        LinearLayout student1 = new LinearLayout(this);
        student1.setOrientation(LinearLayout.HORIZONTAL);
        student1.setBackgroundColor(ContextCompat.getColor(this, 2131099750));

        studentNameView = new TextView(this);
        studentNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        studentNameView.setWidth(contentWidth / 2);
        studentNameView.setMaxLines(2);
        studentNameView.setPadding(basePadding * 2, basePadding * 2, basePadding, basePadding);
        studentNameView.setTextColor(ContextCompat.getColor(this, 2131099755));
        studentNameView.setBackgroundResource(typedValue.resourceId);
        // Switching students from the name view is offered only when the activity was opened as a
        // class view.
        if(initialized) {
            studentNameView.setClickable(true);
            studentNameView.setOnClickListener(new View.OnClickListener() { // student button
                @Override
                public void onClick(View v) {

                    showStudentList(studentNameView);
                }
            });
        }

        classNameView = new TextView(this);
        classNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        classNameView.setWidth(contentWidth / 2);
        classNameView.setMaxLines(2);
        classNameView.setPadding(basePadding * 2, basePadding * 2, basePadding, basePadding);
        classNameView.setClickable(true);
        classNameView.setBackgroundResource(typedValue.resourceId);
        classNameView.setOnClickListener(new View.OnClickListener() { // class button
            @Override
            public void onClick(View v) {

                showClassList(classNameView);// Handle the class selection
            }
        });

        // Single selection with selection required keeps exactly one section checked. Tapping the
        // checked button again does not clear it.
        sectionToggleGroup = new MaterialButtonToggleGroup(this, null, 2130969322);
        sectionToggleGroup.setGravity(17);
        sectionToggleGroup.setSingleSelection(true);
        sectionToggleGroup.setSelectionRequired(true);
        MaterialButton attendanceButton = new MaterialButton(this, null, 2130969320);
        attendanceButton.setText(getString(2131886203));
        // The listener below matches these hand-set ids 1 to 3. Any new button needs its own id
        // and a matching branch.
        attendanceButton.setId(1);
        MaterialButton assignmentsButton = new MaterialButton(this, null, 2130969320);
        assignmentsButton.setText(getString(2131886184));
        assignmentsButton.setId(2);
        MaterialButton notesButton = new MaterialButton(this, null, 2130969320);
        notesButton.setText(getString(2131886866));
        notesButton.setId(3);

        sectionToggleGroup.addView(attendanceButton);
        sectionToggleGroup.addView(assignmentsButton);
        sectionToggleGroup.addView(notesButton);
        sectionToggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // The group also reports the button being unchecked, with isChecked false. Those
                // calls are ignored so each switch runs once.
                if (isChecked) {
                    if (checkedId == 1) {
                        actionButton.hide();
                        assignmentToggleGroup.setVisibility(View.INVISIBLE);
                        accountName = "Attendance";
                        updateForCurrentTab();
                        refreshAssignmentsLabel();
                    }
                    if (checkedId == 2) {
                        actionButton.hide();
                        if (isSortVisible) {
                            assignmentToggleGroup.setVisibility(View.VISIBLE);
                        } else {
                            assignmentToggleGroup.setVisibility(View.INVISIBLE);
                        }
                        accountName = "Assignments";
                        updateForCurrentTab();
                        refreshAssignmentsLabel();
                        // The first visit to Assignments has no sort button checked yet. Checking
                        // one from assignmentSortMode fires the sort listener, which sorts and
                        // redraws.
                        if(assignmentToggleGroup.getCheckedButtonId() == View.NO_ID)
                        {
                            if(assignmentSortMode.equals("date")) {
                                assignmentToggleGroup.check(1);
                            } else {
                                assignmentToggleGroup.check(2);
                            }
                        }
                    }
                    if (checkedId == 3) {
                        // Only the Notes tab shows the floating action button.
                        actionButton.show();
                        assignmentToggleGroup.setVisibility(View.INVISIBLE);
                        accountName = "Notes";
                        updateForCurrentTab();
                        refreshAssignmentsLabel();
                    }
                }
            }
        });

        assignmentToggleGroup = new MaterialButtonToggleGroup(this, null, 2130969322);
        assignmentToggleGroup.setGravity(17);
        assignmentToggleGroup.setSingleSelection(true);
        assignmentToggleGroup.setSelectionRequired(true);
        MaterialButton dateButton = new MaterialButton(this, null, 2130969320);
        dateButton.setText(getString(2131886378));
        // These ids repeat the section group's 1 and 2, but each group's listener only compares
        // ids within its own group.
        dateButton.setId(1);
        MaterialButton categoryButton = new MaterialButton(this, null, 2130969320);
        categoryButton.setText(getString(2131886277));
        categoryButton.setId(2);

        assignmentToggleGroup.addView(dateButton);
        assignmentToggleGroup.addView(categoryButton);
        assignmentToggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    if (checkedId == 1) {
                        assignmentSortMode = "date";
                        // Date order uses sortByTimestamp and category order uses sortStudents.
                        // Both are followed by the same redraw of the bars and summary.
                        sortByTimestamp();
                        drawGradeBars();
                        renderSummary();
                    }
                    if (checkedId == 2) {
                        assignmentSortMode = "category";
                        sortStudents();
                        drawGradeBars();
                        renderSummary();
                    }
                }
            }
        });

        LinearLayout gradeLayout = new LinearLayout(this);
        gradeLayout.setOrientation(LinearLayout.HORIZONTAL);

        summaryView = new TextView(this);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        summaryView.setWidth(contentWidth / 2);
        summaryView.setTextColor(ContextCompat.getColor(this, 2131099762));
        summaryView.setPadding(basePadding * 3, basePadding * 2, basePadding, basePadding);
        gradeLayout.addView(summaryView);

        LinearLayout timeLayout2 = new LinearLayout(this);
        timeLayout2.setGravity(Gravity.CENTER);
        timeLayout2.setOrientation(LinearLayout.HORIZONTAL);
        timeLayout2.setPadding(basePadding*2, basePadding / 1, basePadding / 1, basePadding*2);

        TextView timeLabel2 = new TextView(this);
        timeLabel2.setText(getString(2131886381) + ":");
        timeLabel2.setTextColor(ContextCompat.getColor(this, 2131099763));
        timeLabel2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        // A fixed width of 160 dp for the date range label.
        int size2 = (int) ((density * 160)); // fixed width for the date range label
        dateRangeLabel = new TextView(this); // default date range label

        dateRangeLabel.setText(getString(2131886124));
        dateRangeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        dateRangeLabel.setPadding(basePadding, basePadding, basePadding, basePadding);
        dateRangeLabel.setWidth(size2);
        dateRangeLabel.setBackgroundResource(typedValue.resourceId);
        dateRangeLabel.setTextColor(ContextCompat.getColor(this, 2131099755));
        dateRangeLabel.setOnClickListener(new View.OnClickListener() { // date range button
            @Override
            public void onClick(View v) {

                selectRangePopup(dateRangeLabel);// Handle the date range selection
            }
        });

        timeLayout2.addView(timeLabel2);
        timeLayout2.addView(dateRangeLabel);

        if (dateRange.equals("Today")) {
            dateRangeLabel.setText(getString(2131887313));
            Calendar calendar = Calendar.getInstance();
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);

            // Calculate midnight time
            rangeStart = System.currentTimeMillis() - (currentHour * 60 * 60 * 1000L) - (currentMinute * 60 * 1000L);
            // 86400000 ms is 24 hours after the computed start.
            rangeEnd = rangeStart + 86400000L;
        } else if (dateRange.equals("Week")) {
            dateRangeLabel.setText(getString(2131887302));
            Calendar calendar = Calendar.getInstance();

            // step back by the current day of the week
            calendar.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_WEEK));
            rangeStart = calendar.getTimeInMillis();
            // 604800000 ms is seven days.
            rangeEnd = rangeStart + 604800000L;
        } else if (dateRange.equals("Month")) {
            dateRangeLabel.setText(getString(2131887301));
            Calendar calendar = Calendar.getInstance();
            // step back by the current day of the month
            calendar.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_MONTH));
            rangeStart = calendar.getTimeInMillis();
            // 2592000000 ms is a fixed 30 days, whatever the length of the month.
            rangeEnd = rangeStart + 2592000000L;
        } else if (dateRange.equals("All")) {
            // With "All", rangeStart and rangeEnd keep their initial 0.
            dateRangeLabel.setText(getString(2131886124));
        } else {
            // If no custom range is stored, both ends default to the current time.
            rangeStart = prefs.getLong("reportStartDate", System.currentTimeMillis());
            rangeEnd = prefs.getLong("reportEndDate", System.currentTimeMillis());

            // For example, the label reads "3 Mar - 17 Mar". The year is not shown.
            SimpleDateFormat sdf = new SimpleDateFormat("d MMM", Locale.getDefault());
            String startDate = sdf.format(new Date(rangeStart));
            String endDate = sdf.format(new Date(rangeEnd));
            dateRangeLabel.setText(startDate + " - " + endDate);
        }

        chartLayout = new LinearLayout(this);
        chartLayout.setOrientation(LinearLayout.VERTICAL);

        // the legend row under the chart, filled by the legend updates of each tab
        legendLayout = new LinearLayout(this);
        legendLayout.setOrientation(LinearLayout.HORIZONTAL);
        chartLayout.setPadding(basePadding * 3, basePadding * 2, basePadding * 3, basePadding);
        chartLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        chartLayout.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));

        chartLayout.setBackgroundResource(2131231092);
        // MULTIPLY tints the shared background shape with the panel colour. The same tint is
        // applied to calendarLayout.
        chartLayout.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099750), PorterDuff.Mode.MULTIPLY);
        chartLayout.setElevation(5F);

        panelTwo = new LinearLayout(this);
        panelTwo.setOrientation(LinearLayout.HORIZONTAL);
        panelTwo.setGravity(Gravity.CENTER);
        panelTwo.setPadding(basePadding, basePadding, basePadding, basePadding);

        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.setClipToPadding(false);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));
        contentLayout.setPadding(basePadding * 2, basePadding * 2, basePadding * 2, basePadding * 2);
        contentLayout.setClipToPadding(false);

        calendarLayout = new LinearLayout(this);

        calendarLayout.setOrientation(LinearLayout.VERTICAL);
        calendarLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        calendarLayout.setBackgroundResource(2131231092);
        calendarLayout.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099750), PorterDuff.Mode.MULTIPLY);

        calendarLayout.setPadding(basePadding * 2, basePadding, basePadding * 2, basePadding * 3);
        calendarLayout.setElevation(5F);

        scrollView = new ScrollView(this);
        scrollView.setClipToPadding(false);

        LinearLayout padLayout = new LinearLayout(this);
        padLayout.setOrientation(LinearLayout.HORIZONTAL);
        padLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        padLayout.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout layout2 = new LinearLayout(this);
        layout2.setOrientation(LinearLayout.VERTICAL);
        layout2.setGravity(Gravity.CENTER);
        layout2.setLayoutParams(new LinearLayout.LayoutParams(contentWidth / 2, LinearLayout.LayoutParams.MATCH_PARENT));
        layout2.setPadding(basePadding * 4, 0, basePadding * 3, 0);
        layout2.setClipToPadding(false);

        LinearLayout layout3 = new LinearLayout(this);
        layout3.setOrientation(LinearLayout.VERTICAL);
        layout3.setGravity(Gravity.CENTER_HORIZONTAL);
        layout3.setLayoutParams(new LinearLayout.LayoutParams(contentWidth / 2, LinearLayout.LayoutParams.MATCH_PARENT));
        layout3.setClipToPadding(false);

        padLayout.addView(layout2);
        padLayout.addView(layout3);

        // Below 900 dp the header, chart and content stack in one scroll view. At 900 dp and
        // above, the summary and chart take the left half and the content scrolls on its own in
        // the right half.
        if(screenWidth<900) {

            student1.addView(studentNameView);
            student1.addView(classNameView);
            gradeLayout.addView(timeLayout2);

            LinearLayout layout5 = new LinearLayout(this);
            layout5.setOrientation(LinearLayout.VERTICAL);
            layout5.setGravity(Gravity.CENTER_HORIZONTAL);
            layout5.setBackgroundColor(ContextCompat.getColor(this, 2131099750));
            layout5.setElevation(10f);

            layout5.addView(student1);
            layout5.addView(gradeLayout);
            layout5.addView(sectionToggleGroup);
            layout5.addView(assignmentToggleGroup);

            headerLayout.addView(layout5);

            LinearLayout padLayout2 = new LinearLayout(this);
            padLayout2.setPadding(basePadding*2, basePadding*4, basePadding*2, basePadding*2);
            padLayout2.setOrientation(LinearLayout.VERTICAL);
            padLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
            padLayout2.setClipToPadding(false);
            padLayout2.addView(chartLayout);

            // On screens narrower than 450 dp the chart fills the width instead of wrapping its
            // content.
            if(screenWidth<450) {

                chartLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            TextView space1 = new TextView(this);
            // Leaves a 30 dp gap between the chart and the content.
            space1.setHeight((int) (density * 30));
            padLayout2.addView(space1);
            padLayout2.addView(contentLayout);
            scrollView.addView(padLayout2);

            headerLayout.addView(scrollView);

            // The fade listener is attached only in the narrow layout, because only there does the
            // chart sit inside the scroll view.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ScrollFadeListener());

        } else {

            // In the wide layout each name view takes a quarter of the width, so the date range
            // fits on the same row.
            classNameView.setWidth(contentWidth / 4);
            studentNameView.setWidth(contentWidth / 4);

            student1.setGravity(Gravity.CENTER_HORIZONTAL);
            student1.addView(studentNameView);
            student1.addView(classNameView);
            student1.addView(timeLayout2);

            LinearLayout layout5 = new LinearLayout(this);
            layout5.setOrientation(LinearLayout.VERTICAL);
            layout5.setBackgroundColor(ContextCompat.getColor(this, 2131099750));
            layout5.setGravity(Gravity.CENTER_HORIZONTAL);
            layout5.setElevation(10f);

            layout5.addView(student1);
            layout5.addView(sectionToggleGroup);
            layout5.addView(assignmentToggleGroup);

            headerLayout.addView(layout5);

            layout2.addView(gradeLayout);
            layout2.addView(chartLayout);

            LinearLayout padLayout2 = new LinearLayout(this);
            padLayout2.setPadding(basePadding, basePadding, basePadding, 0);
            padLayout2.setOrientation(LinearLayout.VERTICAL);
            padLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
            padLayout2.setClipToPadding(false);

            // The content column is 40% of the screen width.
            contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                contentWidth * 4 / 10,
                LinearLayout.LayoutParams.WRAP_CONTENT));
            padLayout2.addView(contentLayout);

            scrollView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

            scrollView.addView(padLayout2);

            TextView space1 = new TextView(this);
            space1.setText(" ");
            space1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            space1.setPadding(basePadding*3, basePadding*2, basePadding, basePadding);
            padLayout2.addView(space1);

            TextView space2 = new TextView(this);
            space2.setText(" ");
            space2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            space2.setPadding(basePadding*3, basePadding*2, basePadding, basePadding);
            layout3.addView(space2);

            layout3.addView(scrollView);
            headerLayout.addView(padLayout);
        }

        // setup the floating button layout for the quick notes settings
        quickNotesLayout = new LinearLayout(this);
        quickNotesLayout.setOrientation(LinearLayout.HORIZONTAL);
        quickNotesLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        quickNotesLayout.setClipChildren(false);
        quickNotesLayout.setClipToPadding(false);

        // Wider screens, above 720 dp, get larger margins around the floating buttons.
        if (screenWidth > 720) {
            quickNotesLayout.setPadding(basePadding, basePadding, basePadding * 5, basePadding * 6);
        } else {
            quickNotesLayout.setPadding(basePadding, basePadding, basePadding * 3, basePadding * 3);
        }

        actionButton = new FloatingActionButton(this);

        Drawable customIcon = getDrawable(2131231019);
        actionButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, 2131099739)));
        customIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        actionButton.setImageDrawable(customIcon);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickEnabled records whether the action menu is open. The first tap opens it and
                // makes the overlay catch taps. A tap while it is open goes to the quick notes
                // settings instead.
                if(!clickEnabled) {
                    clickEnabled = true;
                    overlayLayout.setClickable(true);
                    overlayLayout.setBackgroundColor(ContextCompat.getColor(ProgressReport.this, 2131099664));
                    showActionButtons();
                } else {
                    resetButton();
                    Intent k = new Intent(ProgressReport.this, SettingsQuickNotes.class);
                    k.putExtra("scale", density);
                    k.putExtra("deviceType", deviceType);
                    startActivity(k);
                }
            }
        });

        emptyStateText = new TextView(this);
        emptyStateText.setText(getString(2131886966));
        emptyStateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        emptyStateText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        emptyStateText.setTextColor(ContextCompat.getColor(this, 2131099762));
        emptyStateText.setPadding(basePadding, basePadding, basePadding, basePadding);

        quickNotesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resetButton();
                Intent k = new Intent(ProgressReport.this, SettingsQuickNotes.class);
                k.putExtra("scale", density);
                k.putExtra("deviceType", deviceType);
                startActivity(k);
            }
        });

        TextView space = new TextView(this);
        space.setText("");
        space.setPadding(0, 0, basePadding * 5, 0);

        quickNotesLayout.addView(emptyStateText); // Text name label for button

        quickNotesLayout.addView(space);

        quickNotesLayout.addView(actionButton);

        LinearLayout quickNotesRow = new LinearLayout(this);
        quickNotesRow.setOrientation(LinearLayout.HORIZONTAL);
        quickNotesRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        quickNotesRow.addView(quickNotesLayout);

        buttonLayoutOne = new LinearLayout(this);
        buttonLayoutOne.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayoutOne.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if (screenWidth > 720) {
            buttonLayoutOne.setPadding(basePadding, basePadding, basePadding * 6, basePadding * 3);
        } else {
            // Evaluates left to right as (basePadding*9)/2. For example, basePadding 10 gives 45.
            // Writing 9/2 first would truncate it to 4.
            buttonLayoutOne.setPadding(basePadding, 0, basePadding * 9/2, basePadding * 3);
        }
        buttonLayoutOne.setClipToPadding(false);
        buttonLayoutOne.setClipChildren(false);

        buttonLayoutOne.setClickable(false);
        buttonLayoutOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetButton();
                // Sharing, export and email run only while noteCount2 is below 100. At 100 or more
                // a message dialog is shown instead.
                if (noteCount2 < 100) {
                    showPraiseCommentPicker();
                } else {
                    showMessageDialog(getString(2131886123), getString(2131886731));
                }
            }
        });

        buttonRowOne = new LinearLayout(this);
        buttonRowOne.setOrientation(LinearLayout.HORIZONTAL);
        buttonRowOne.setGravity(Gravity.END | Gravity.BOTTOM);
        buttonRowOne.addView(buttonLayoutOne);

        whatsAppFab = new FloatingActionButton(this);

        Drawable whatsAppIcon = getDrawable(2131231051);
        whatsAppIcon.setColorFilter(ContextCompat.getColor(this, 2131099762), PorterDuff.Mode.MULTIPLY);

        whatsAppFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, 2131099741)));
        whatsAppFab.setImageDrawable(whatsAppIcon);
        whatsAppFab.setSize(FloatingActionButton.SIZE_MINI);
        whatsAppFab.setClickable(false);

        subtitleView = new TextView(this);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitleView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        subtitleView.setTextColor(ContextCompat.getColor(this, 2131099762));
        subtitleView.setText(getString(2131886954));
        subtitleView.setPadding(basePadding, basePadding, basePadding, basePadding);

        TextView space3 = new TextView(this);
        space3.setText("");
        space3.setPadding(0, 0, basePadding * 6, 0);

        buttonLayoutOne.addView(subtitleView);
        buttonLayoutOne.addView(space3);

        buttonLayoutOne.addView(whatsAppFab);

        // ----------------------------------------------------------------
        buttonLayoutTwo = new LinearLayout(this);
        buttonLayoutTwo.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayoutTwo.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        if (screenWidth > 720) {
            buttonLayoutTwo.setPadding(basePadding, basePadding, basePadding * 6, basePadding * 4);
        } else {
            buttonLayoutTwo.setPadding(basePadding, 0, basePadding * 9/2, basePadding * 4);
        }
        buttonLayoutTwo.setClipToPadding(false);
        buttonLayoutTwo.setClipChildren(false);

        buttonLayoutTwo.setClickable(false);
        buttonLayoutTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resetButton();
                if (noteCount2 < 100) {
                    showNegativeCommentPicker();
                } else {
                    showMessageDialog(getString(2131886123), getString(2131886731));
                }
            }
        });

        buttonRowTwo = new LinearLayout(this);
        buttonRowTwo.setOrientation(LinearLayout.HORIZONTAL);
        buttonRowTwo.setGravity(Gravity.END | Gravity.BOTTOM);
        buttonRowTwo.addView(buttonLayoutTwo);

        exportFab = new FloatingActionButton(this);
        Drawable exportIcon = getDrawable(2131231078);
        exportIcon.setColorFilter(ContextCompat.getColor(this, 2131099762), PorterDuff.Mode.MULTIPLY);
        exportFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, 2131099741)));
        exportFab.setImageDrawable(exportIcon);
        exportFab.setSize(FloatingActionButton.SIZE_MINI);
        exportFab.setClickable(false);

        secondActionLabel = new TextView(this);
        secondActionLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        secondActionLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        secondActionLabel.setTextColor(ContextCompat.getColor(this, 2131099762));
        secondActionLabel.setText(getString(2131886656));
        secondActionLabel.setPadding(basePadding, basePadding, basePadding, basePadding);

        TextView space4 = new TextView(this);
        space4.setText("");
        space4.setPadding(0, 0, basePadding * 6, 0);

        buttonLayoutTwo.addView(secondActionLabel);
        buttonLayoutTwo.addView(space4);
        buttonLayoutTwo.addView(exportFab);
        // -------------------------------------------------------

        buttonLayoutThree = new LinearLayout(this);
        buttonLayoutThree.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayoutThree.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        if (screenWidth > 720) {
            buttonLayoutThree.setPadding(basePadding, basePadding, basePadding * 6, basePadding * 4);
        } else {
            buttonLayoutThree.setPadding(basePadding, 0, basePadding * 9/2, basePadding * 4);
        }
        buttonLayoutThree.setClipToPadding(false);
        buttonLayoutThree.setClipChildren(false);

        buttonLayoutThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resetButton();
                if (noteCount2 < 100) {
                    // Passes the same count that the limit check above used.
                    showNoteDialog(true, noteCount2);
                } else {
                    showMessageDialog(getString(2131886123), getString(2131886731));
                }
            }
        });

        buttonRowThree = new LinearLayout(this);
        buttonRowThree.setOrientation(LinearLayout.HORIZONTAL);
        buttonRowThree.setGravity(Gravity.END | Gravity.BOTTOM);
        buttonRowThree.addView(buttonLayoutThree);

        emailFab = new FloatingActionButton(this);
        Drawable emailIcon = getDrawable(2131231041);
        emailIcon.setColorFilter(ContextCompat.getColor(this, 2131099762), PorterDuff.Mode.MULTIPLY);
        emailFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, 2131099741)));
        emailFab.setImageDrawable(emailIcon);
        emailFab.setSize(FloatingActionButton.SIZE_MINI);
        emailFab.setClickable(false);

        emailLabel = new TextView(this);
        emailLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        emailLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        emailLabel.setTextColor(ContextCompat.getColor(this, 2131099762));
        emailLabel.setText(getString(2131886351));
        emailLabel.setMaxWidth(contentWidth * 2 / 3);
        emailLabel.setPadding(basePadding, basePadding, basePadding, basePadding);

        TextView space5 = new TextView(this);
        space5.setText("");
        space5.setPadding(0, 0, basePadding * 6, 0);

        buttonLayoutThree.addView(emailLabel);
        buttonLayoutThree.addView(space5);
        buttonLayoutThree.addView(emailFab);

        // overlay holding the floating action menu
        overlayLayout = (LinearLayout) findViewById(2131296630);
        overlayLayout.setOrientation(LinearLayout.VERTICAL);
        overlayLayout.setGravity(Gravity.END | Gravity.BOTTOM);
        overlayLayout.setClipToPadding(false);
        overlayLayout.setClipChildren(false);
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the overlay closes an open menu. While the menu is closed, the overlay
                // is set not clickable.
                if (clickEnabled) {
                    clickEnabled = false;
                    resetButton();
                }
            }
        });
        overlayLayout.setClickable(false);
        overlayLayout.addView(buttonRowThree);
        overlayLayout.addView(buttonRowTwo);
        overlayLayout.addView(buttonRowOne);
        overlayLayout.addView(quickNotesRow);

        // The action rows start INVISIBLE rather than GONE, so they keep their space and the main
        // button does not move when they appear.
        buttonRowThree.setVisibility(View.INVISIBLE);
        buttonRowTwo.setVisibility(View.INVISIBLE);
        buttonRowOne.setVisibility(View.INVISIBLE);
        // The label beside the main button starts GONE, so it takes no space until it is shown.
        emptyStateText.setVisibility(View.GONE);

        loadGradeNames();
        loadStudentNames();
        loadClassData();
        loadStudentData();
        updateStudentSelection();
        loadAssignments();
        loadAttendance();
        loadStudentNotes();
        loadCustomGrades();
        loadGradeSettings();
        loadPositiveNegativeNotes();
        buildScoreViews();
        buildCells();
        // The tab refresh runs last, after all loads and view builders.
        updateForCurrentTab();
        refreshAssignmentsLabel();

        // selectedClassIndex must be below 20 and currentStudent below 200, the sizes of these arrays.
        // Otherwise this throws.
        classNameView.setText(classNames[selectedClassIndex]);
        if (firstNameFirst) {
            studentNameView.setText(firstNames[currentStudent] + " " + lastNames[currentStudent]);
        } else {
            studentNameView.setText(lastNames[currentStudent] + ", " + firstNames[currentStudent]);
        }
        // Outside the class view the student name gets a different colour. It also has no click
        // listener, because one is added only when initialized is set.
        if (!initialized) {
            studentNameView.setTextColor(ContextCompat.getColor(this, 2131099761));
        }
    }

    public String statusText;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_progress, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.menu_upgrade_premium_function) {
            // This item only exports the current report for viewing. Without isBusy or isPremium
            // it opens the upgrade dialog.
            if (isBusy || isPremium) {exportPdf("view");}
            else {showUpgradeDialog(getString(R.string.upgrade_to_perform_this_function));}
        } else if (id == R.id.menu_email_multiple) {
            // When schoolYear and classId are both 0, email and share also work without premium.
            // The multi-class chooser still needs isBusy or isPremium, so a free user with several
            // classes goes straight to generatePdf.
            if (isBusy || isPremium ||(schoolYear == 0 && classId == 0)) {
                if (classCount > 1 && (isBusy || isPremium)) {
                    showEntryOptions("email");
                } else { generatePdf("email"); }
            }
            else {showUpgradeDialog(getString(R.string.upgrade_to_edit_grade_entries));}
        }
        else if (id == R.id.menu_share_multiple) {
            if (isBusy || isPremium ||(schoolYear == 0 && classId == 0)) {
                if (classCount > 1 && (isBusy || isPremium)) {
                    showEntryOptions("WhatsApp");
                } else { generatePdf("WhatsApp"); }
            }
            else {showUpgradeDialog(getString(R.string.upgrade_to_edit_grade_entries));}
        }
        else if (id== R.id.menu_edit_email) {
            if (isBusy || isPremium) {
                // With Gmail ready the report is sent directly. Otherwise a dialog offers the
                // other email options.
                if (gmailReady) {
                    showExportDialog();
                } else {
                    showBulkEmailOptionsDialog(getString(R.string.email_options), getString(R.string.open_google_drive_file));
                }
            }
            else {showUpgradeDialog(getString(R.string.upgrade_to_use_gmail));}
        }
        else if (id == R.id.menu_edit_sections) {
            showSectionDialog();
        }
        else if (id == R.id.menu_view_pdf) {
            if (isBusy || isPremium ||(schoolYear == 0 && classId == 0)) {
                generatePdf("view");
            }
            else {showUpgradeDialog(getString(R.string.upgrade_to_edit_grade_entries));}
        }
        else if (id == R.id.menu_view_pdf_multi_class) {
            if (isBusy || isPremium) {
                generateAllReportsPdf();
            }
            else {showUpgradeDialog(getString(R.string.upgrade_to_view_multiple_classes));
        }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item2 = menu.findItem(R.id.menu_view_pdf_multi_class);
        MenuItem item7 = menu.findItem(R.id.menu_edit_email);
        MenuItem item10 = menu.findItem(R.id.menu_share_multiple);
        MenuItem item12 = menu.findItem(R.id.menu_upgrade_premium_function);

        if (classCount > 1) {
            item12.setVisible(true);
            item12.setTitle(getString(R.string.students) + " " + firstNames[currentStudent]);
         } else {
            item12.setVisible(false);
        }
        if (!whatsAppInstalled && !whatsAppBusinessInstalled) {item10.setVisible(false);}

        // Gmail sending needs Play Services, so the item is hidden when the check fails.
        if (!checkPlayServices()) {
            item7.setVisible(false);
        }
        if (!initialized) {
            item2.setVisible(false);
            item7.setVisible(false);
        }
        // For color of icons
        MenuItem item = menu.findItem(R.id.menu_edit_sections);
        Drawable icon = item.getIcon();
        int color = ContextCompat.getColor(ProgressReport.this,R.color.charcoal);
        // MULTIPLY tints the icon's opaque pixels charcoal while keeping its transparent areas.
        icon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        MenuItem item3 = menu.findItem(R.id.menu_communication);
        Drawable icon2 = item3.getIcon();
        icon2.setColorFilter(ContextCompat.getColor(ProgressReport.this,R.color.charcoal), PorterDuff.Mode.MULTIPLY);
        MenuItem item4 = menu.findItem(R.id.menu_email_multiple);
        MenuItem item5 = menu.findItem(R.id.menu_share_multiple);
        MenuItem item6 = menu.findItem(R.id.menu_view_pdf);
        MenuItem item8 = menu.findItem(R.id.menu_edit_email);
        MenuItem item9 = menu.findItem(R.id.menu_view_pdf_multi_class);
        MenuItem item13 = menu.findItem(R.id.menu_upgrade_premium_function);

        // Premium items stay enabled and are only grayed. Tapping them reaches
        // onOptionsItemSelected, which shows the upgrade dialog instead.
        if (!isBusy && !isPremium) {
            SpannableString spanString = new SpannableString(getString(R.string.menu_view_pdf)); // Change text color for premium features
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ProgressReport.this,R.color.gray30)), 0, spanString.length(), 0);
            item8.setTitle(spanString);
            SpannableString spanString2 = new SpannableString(getString(R.string.view_multiple_classes)); // Change text color for premium features
            spanString2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ProgressReport.this,R.color.gray30)), 0, spanString2.length(), 0);
            item9.setTitle(spanString2);
            SpannableString spanString3 = new SpannableString(getString(R.string.students) +" "+ firstNames[currentStudent]); // Change text color for premium features
            spanString3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ProgressReport.this,R.color.gray30)), 0, spanString3.length(), 0);
            item13.setTitle(spanString3);
        }
        // This mirrors the free exemption in onOptionsItemSelected. When schoolYear and classId
        // are both 0, these three items work, so they are not grayed.
        if (!isBusy && !isPremium && (schoolYear != 0 || classId != 0)) {
            SpannableString spanString = new SpannableString(getString(R.string.email_multiple_pdf));
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ProgressReport.this,R.color.gray30)), 0, spanString.length(), 0);
            item4.setTitle(spanString);
            SpannableString spanString2 = new SpannableString(getString(R.string.share_multiple_pdf));
            spanString2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ProgressReport.this,R.color.gray30)), 0, spanString2.length(), 0);
            item5.setTitle(spanString2);
            SpannableString spanString3 = new SpannableString(getString(R.string.export_grade_entries));
            spanString3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ProgressReport.this,R.color.gray30)), 0, spanString3.length(), 0);
            item6.setTitle(spanString3);
        }
        // Hiding is one-way here: nothing in this method makes item2 or item7 visible, so both
        // depend on every check above passing.
        if (defaultClassIndex != selectedClassIndex) {
            item2.setVisible(false);
            item7.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e("TAPRO33","save: "+accountName);
        // Restoring code must read these exact keys. accountName is stored under "mode".
        outState.putString("mode", accountName);
        outState.putString("assignmentSortMode", assignmentSortMode);
        outState.putInt("currentClassInt", selectedClassIndex);
        outState.putInt("firstClassInt", defaultClassIndex);
        outState.putInt( "currentStudentInt",currentStudent);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Premium status is read again on every start, so an unlock made elsewhere applies when
        // the user returns.
        isPremium = ((GlobalVar) getApplicationContext()).isUnlocked();

        // The credential is rebuilt on each start, limited to the gmail.send scope, with
        // exponential backoff for retries.
        accountCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(GMAIL_SCOPES)).setBackOff(new ExponentialBackOff());
        // prefs, accountName, sectionToggleGroup, bottomNav and assignmentToggleGroup must be set
        // before onStart runs. A null accountName throws at the equals calls below.
        headerText = prefs.getString("pdfHeaderText","");
        initGmailService();
        loadPositiveNegativeNotes();

        // Wide screens use the toggle group, narrow screens the bottom navigation
        if (screenWidth >= 600) {
            sectionToggleGroup.setVisibility(View.VISIBLE);
            bottomNav.setVisibility(View.GONE);

            // accountName picks the section. Any value other than "Attendance" or "Assignments"
            // falls through to grades.
            if (accountName.equals("Attendance")) {
                sectionToggleGroup.check(1);
            } else if (accountName.equals("Assignments")) {
                sectionToggleGroup.check(2);
            } else {
                sectionToggleGroup.check(3);
            }
        } else {
            sectionToggleGroup.setVisibility(View.GONE);
            bottomNav.setVisibility(View.VISIBLE);

            if (accountName.equals("Attendance")) {
                bottomNav.setSelectedItemId(2131296429);
            } else if (accountName.equals("Assignments")) {
                bottomNav.setSelectedItemId(2131296427);
                // Only the narrow-screen path also checks the assignment toggle group.
                assignmentToggleGroup.check(1);

            } else {
                bottomNav.setSelectedItemId(2131296716);
            }
        }
    }

    /**
     * Returns the dial code for a two-letter country code, matched exactly and case-sensitively
     * against the table below, for example "US" gives "1". An unknown code or null yields null.
     * The map is rebuilt on every call.
     */
    public String getDialCode(String a5Temp) {
        // Create an array of country codes.
        String[] a5Countries = {
                "AF", "93", "AE", "971", "AL", "355", "AN", "599", "AS", "1",
                "AD", "376", "AO", "244", "AI", "1", "AG", "1", "AR", "54",
                "AM", "374", "AW", "297", "AU", "61", "AT", "43", "AZ", "994",
                "BS", "1", "BH", "973", "BF", "226", "BI", "257", "BD", "880",
                "BB", "1", "BY", "375", "BE", "32", "BZ", "501", "BJ", "229",
                "BM", "1", "BT", "975", "BA", "387", "BW", "267", "BR", "55",
                "BG", "359", "BO", "591", "BL", "590", "BN", "673", "CC", "61",
                "CD", "243", "CI", "225", "KH", "855", "CM", "237", "CA", "1",
                "CV", "238", "KY", "345", "CF", "236", "CH", "41", "CL", "56",
                "CN", "86", "CX", "61", "CO", "57", "KM", "269", "CG", "242",
                "CK", "682", "CR", "506", "CU", "53", "CY", "357", "CZ", "420",
                "DE", "49", "DK", "45", "DJ", "253", "DM", "1", "DO", "1",
                "DZ", "213", "EC", "593", "EG", "20", "ER", "291", "EE", "372",
                "ES", "34", "ET", "251", "FM", "691", "FK", "500", "FO", "298",
                "FJ", "679", "FI", "358", "FR", "33", "GB", "44", "GF", "594",
                "GA", "241", "GS", "500", "GM", "220", "GE", "995", "GH", "233",
                "GI", "350", "GQ", "240", "GR", "30", "GG", "44", "GL", "299",
                "GD", "1", "GP", "590", "GU", "1", "GT", "502", "GN", "224",
                "GW", "245", "GY", "595", "HT", "509", "HR", "385", "HN", "504",
                "HU", "36", "HK", "852", "IR", "98", "IM", "44", "IL", "972",
                "IO", "246", "IS", "354", "IN", "91", "ID", "62", "IQ", "964",
                "IE", "353", "IT", "39", "JM", "1", "JP", "81", "JO", "962",
                "JE", "44", "KP", "850", "KR", "82", "KZ", "7", "KE", "254",
                "KI", "686", "KW", "965", "KG", "996", "KN", "1", "LC", "1",
                "LV", "371", "LB", "961", "LK", "94", "LS", "266", "LR", "231",
                "LI", "423", "LT", "370", "LU", "352", "LA", "856", "LY", "218",
                "MO", "853", "MK", "389", "MG", "261", "MW", "265", "MY", "60",
                "MV", "960", "ML", "223", "MT", "356", "MH", "692", "MQ", "596",
                "MR", "222", "MU", "230", "MX", "52", "MC", "377", "MN", "976",
                "ME", "382", "MP", "1", "MS", "1", "MA", "212", "MM", "95",
                "MF", "590", "MD", "373", "MZ", "258", "NA", "264", "NR", "674",
                "NP", "977", "NL", "31", "NC", "687", "NZ", "64", "NI", "505",
                "NE", "227", "NG", "234", "NU", "683", "NF", "672", "NO", "47",
                "OM", "968", "PK", "92", "PM", "508", "PW", "680", "PF", "689",
                "PA", "507", "PG", "675", "PY", "595", "PE", "51", "PH", "63",
                "PL", "48", "PN", "872", "PT", "351", "PR", "1", "PS", "970",
                "QA", "974", "RO", "40", "RE", "262", "RS", "381", "RU", "7",
                "RW", "250", "SM", "378", "SA", "966", "SN", "221", "SC", "248",
                "SL", "232", "SG", "65", "SK", "421", "SI", "386", "SB", "677",
                "SH", "290", "SD", "249", "SR", "597", "SZ", "268", "SE", "46",
                "SV", "503", "ST", "239", "SO", "252", "SJ", "47", "SY", "963",
                "TW", "886", "TZ", "255", "TL", "670", "TD", "235", "TJ", "992",
                "TH", "66", "TG", "228", "TK", "690", "TO", "676", "TT", "1",
                "TN", "216", "TR", "90", "TM", "993", "TC", "1", "TV", "688",
                "UG", "256", "UA", "380", "US", "1", "UY", "598", "UZ", "998",
                "VA", "379", "VE", "58", "VN", "84", "VG", "1", "VI", "1",
                "VC", "1", "VU", "678", "WS", "685", "WF", "681", "YE", "967",
                "YT", "262", "ZA", "27", "ZM", "260", "ZW", "263"
        };
        // Fill a map with the above pairs of codes.
        Map<String, String> map = new HashMap<String, String>();
        // Even indexes hold country codes and odd indexes hold dial codes, so the loop runs over
        // length / 2 pairs. A stray unpaired last element would be skipped, and if a country code
        // appeared twice, the later pair would win.
        for (int a5Entry = 0; a5Entry < a5Countries.length / 2; a5Entry++) {
            map.put(a5Countries[a5Entry*2], a5Countries[a5Entry * 2 + 1]);
        }
        // Get the corresponding dialCode.
        return map.get(a5Temp);
    }

	public int advisorCount;
	public long[] entryTimes = new long[200];
	public boolean hasSections;


	public void showHelpDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		// The field is replaced each time, so it always refers to the most recently opened
		// dialog's view.
		summaryView2 = new TextView(this);
		summaryView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		summaryView2.setGravity(Gravity.CENTER);
		summaryView2.setTextColor(ContextCompat.getColor(this, R.color.text_gray));
		summaryView2.setPadding(basePadding, basePadding, basePadding, basePadding);

		TextView pdf_link = new TextView(this);
		pdf_link.setText(getString(R.string.progress_pdf_desc));
        pdf_link.setTextColor(ContextCompat.getColor(this, R.color.colorBlueDark));
		pdf_link.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		pdf_link.setGravity(Gravity.CENTER);
		pdf_link.setPadding(basePadding, basePadding * 2, basePadding, basePadding);
		pdf_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                deleteCombinedPdf();
		    }
		});

		layout.addView(pdf_link);
		layout.addView(summaryView2);


		String myHelpDialogMessage = getString(R.string.progress_help_message);
		alert.setTitle(getString(R.string.action_help))
			.setView(layout)
			.setMessage(myHelpDialogMessage)
			.setCancelable(true).setNegativeButton(getString(R.string.button_OK_large),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)
				{
						// Do nothing.
					}
				});

		AlertDialog dialog = alert.create();
		dialog.show();
	}


	public void loadStudentData() {
		String advisorStuff = prefs.getString("advisors", " , ");
		String[] tokens2 = advisorStuff.split(",");
		int numTokens2 = tokens2.length;
		advisorCount = 0;
		int temp4 = 0;
		// four tokens per advisor after the leading entries
		while (temp4 < (numTokens2 - 2) / 4) {
			if (!tokens2[(temp4*4)+1].equals("")) {
				advisorIds[advisorCount] = tokens2[(temp4 * 4) + 1];
				advisorNames[advisorCount] = tokens2[(temp4 * 4) + 2];
				advisorEmails[advisorCount] = tokens2[(temp4 * 4) + 3];
				advisorCount++;
			}
			temp4++;
		}
		//and now fill in details
		if (initialized) {
			for (int temp3 = 0; temp3 < reportCount; temp3++) {
				String keyValue = "year" + schoolYear + firstNames[temp3] + lastNames[temp3]
						+ titles[temp3];
				String dataString = prefs.getString(keyValue,
						" ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ");
				// String.split drops trailing empty fields, so the trailing space in the default
				// keeps all 28 fields. A stored value must likewise yield at least 27 fields, up
				// to index 26, or the reads below throw.
				String[] tokens = dataString.split(",");
				assignmentTypes[temp3] = tokens[7];
				assignmentNames2[temp3] = tokens[8];
				advisorId[temp3] = tokens[10];
				advisorEmail[temp3] = "";
				assignmentDescriptions[temp3] = tokens[15];
				categoryNames3[temp3] = tokens[16];
				assignmentGroups[temp3] = tokens[18];
				contactThree[temp3] = tokens[20];
				assignmentCodes[temp3] = tokens[21];
				parent2Email[temp3] = tokens[22];
				contactFive[temp3] = tokens[24];
				contactSix[temp3] = tokens[26];
				advisorEmail[temp3] = "";
				advisorName[temp3] ="";
				for (int temp5 = 0; temp5 < advisorCount; temp5++){

					// There is no break, so if several advisors share an id the last match wins.
					// With no match, name and email stay "".
					if (advisorId[temp3].equals(advisorIds[temp5])) {
						advisorEmail[temp3] = advisorEmails[temp5];
						advisorName[temp3] = advisorNames[temp5];
					}
				}
			}
		} else {
			//for single student
			String dataString = prefs.getString("year" + schoolYear + keySuffix,
					" ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ");
			String[] tokens = dataString.split(",");
			firstNames[0] = tokens[1];
			lastNames[0] = tokens[2];
			titles[0] = tokens[3];
			assignmentTypes[0] = tokens[7];
			assignmentNames2[0] = tokens[8];
			categoryNames3[0] = tokens[16];
			assignmentGroups[0] = tokens[18];
			parent2Email[0] = tokens[22];
			contactFive[0] = tokens[24];
			advisorId[0] = tokens[10];
			advisorName[0] = "";
			advisorEmail[0] = "";
			for (int temp5 = 0; temp5 < advisorCount; temp5++){

				if (advisorId[0].equals(advisorIds[temp5])) {
					advisorEmail[0] = advisorEmails[temp5];
					advisorName[0] = advisorNames[temp5];
				}
			}
		}
	}


	public void showNoticeDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		summaryView2 = new TextView(this);
		summaryView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		summaryView2.setGravity(Gravity.CENTER);
		summaryView2.setTextColor(ContextCompat.getColor(this, R.color.text_gray));
		summaryView2.setPadding(basePadding, basePadding, basePadding, basePadding);
		layout.addView(summaryView2);
		String myHelpDialogMessage = getString(R.string.storage_desc);
		alert
				.setTitle(getString(R.string.action_help))
				.setView(layout)
				.setMessage(myHelpDialogMessage)
				.setCancelable(true)
				.setNegativeButton(getString(R.string.button_OK_large),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Cancel button. Do nothing.
							}
						});

		AlertDialog dialog = alert.create();
		dialog.show();
		Handler handler = new Handler();
		Runnable runnable5 = new Runnable() {
			public void run() {
				showReport(0);
			}
		};
		// Handler() binds to this thread's looper. showReport runs 50 ms later, after the dialog
		// has been shown.
		handler.postDelayed(runnable5, 50);
	}

	public String buildSummaryText() {
		String summaryText;
		String scoreFraction;
		GradeCalculator myGC = new GradeCalculator();
		double newGrade = myGC.getGrade(this, keySuffix, classId2, 1451635200000L,
				System.currentTimeMillis() + 90 * 86400000L);
		double dateGrade = -99;
		if (dateRange.equals("All")) {
			dateGrade = myGC.getGrade(this, keySuffix, classId2,
				1451635200000L, System.currentTimeMillis() + 90 * 86400000L);
		} else {
			dateGrade = myGC.getGrade(this, keySuffix, classId2,
					rangeStart, rangeEnd);
		}
		if (standardEnabled || weightingEnabled)  {
			scoreFraction = "";
		} else {
			scoreFraction = myGC.getScoreRatio(this, keySuffix, classId2);
		}
		// A grade of -1 means no grade, which shows as N/A. dateGrade's -99 is always overwritten
		// above. dateRange must be non-null, since equals is called on it.
		if (newGrade == -1) {
			summaryText = getString(R.string.grade_na);
		} else if (showLetterGrades){
			String letterGrade = myGC.getLetterGrade(this, newGrade, classId2);
			if (standardEnabled || weightingEnabled) {
				if (dateRange.equals("All")) {
					summaryText = getString(R.string.grade_final_label) + ": " + letterGrade
							+ "  (" + formatDecimal(newGrade) + "%)";
				} else {
					summaryText = getString(R.string.grade_range_all) + ": " + letterGrade
							+ " " + formatDecimal(newGrade) + "%";
					if (dateGrade == -1) {
						summaryText += "\n" + getString(R.string.grade_value_current) + ": N/A";
					} else {
						summaryText += "\n" + getString(R.string.grade_value_current) + ": "
								+ myGC.getLetterGrade(this, dateGrade, classId2) + " " + formatDecimal(dateGrade) + "%";
					}
					// Any range other than All adds a second line, so the text size drops to 16.
					summaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				}


			} else {
				if (dateRange.equals("All")) {
					summaryText = getString(R.string.grade_final_label) + ": " + letterGrade + ", "
							+ formatDecimal(newGrade) + "%  (" + scoreFraction + ")";
				} else {
					summaryText = getString(R.string.grade_range_all) + ": " +
							letterGrade + " " + formatDecimal(newGrade) + "%  ("
							+ scoreFraction + ") ";
					if (dateGrade == -1) {
						summaryText += "\n" + getString(R.string.grade_value_current) + ": N/A";
					} else {
						summaryText += "\n" + getString(R.string.grade_value_current) + ": "
								+ myGC.getLetterGrade(this, dateGrade, classId2) + " " + formatDecimal(dateGrade) + "%";
					}
					summaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				}
			}
		} else {
			if (standardEnabled || weightingEnabled)  {
				if (dateRange.equals("All")) {
					summaryText = getString(R.string.grade_final_label) + ": " + formatDecimal(newGrade) + "%";
				} else {
					summaryText = getString(R.string.grade_range_all) + ": " + formatDecimal(newGrade) + "%";
					if (dateGrade == -1) {
						summaryText += "\n" + getString(R.string.grade_value_current) + ": N/A";
					} else {
						summaryText += "\n" + getString(R.string.grade_value_current) + ": "
								+ formatDecimal(dateGrade) + "%";
					}
					summaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				}
			} else {
				if (dateRange.equals("All")) {
					summaryText = getString(R.string.grade_final_label) + ": "
							+ formatDecimal(newGrade) + "%  (" + scoreFraction + ")";
				} else {
					summaryText = getString(R.string.grade_range_all) + ": " + formatDecimal(newGrade)
							+ "%  (" + scoreFraction + ") ";
					if (dateGrade == -1) {
						summaryText += "\n" + getString(R.string.grade_value_current) + ": N/A";
					} else {
						summaryText += "\n" + getString(R.string.grade_value_current) + ": "
								+ formatDecimal(dateGrade) + "%";
					}
					summaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				}
			}
		}
		return summaryText;
	}

	public void showEmailPicker() {
		//how many to offer?
		int offerCount = 0;
		if (!assignmentTypes[currentStudent].equals("")) {offerCount++;}
		if (!categoryNames3[currentStudent].equals("")) {offerCount++;}
		if (!parent2Email[currentStudent].equals("")) {offerCount++;}
		if (!advisorName[currentStudent].equals("")) {offerCount++;}

		int foundCount = 0;
		// Both passes test the same fields in the same order, so every slot of options is filled.
		String[] options = new String[offerCount];
		if (!assignmentTypes[currentStudent].equals("")) {
			options[foundCount] = firstNames[currentStudent] + " " + lastNames[currentStudent];
			foundCount++;
		}
		if (!categoryNames3[currentStudent].equals("")) {
			options[foundCount] = getString(R.string.email_parent) + " 1";
			foundCount++;
		}
		if (!parent2Email[currentStudent].equals("")) {
			options[foundCount] = getString(R.string.email_parent) + " 2";
			foundCount++;
		}
		if (!advisorName[currentStudent].equals("")) {
			options[foundCount] = getString(R.string.email_advisor);
			foundCount++;
		}


		if (foundCount > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.email_choices));

			builder.setItems(options, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The tapped option is matched by its label text, not its position. Each label
					// maps to the field that produced it.
					if (options[which].equals(
							firstNames[currentStudent] + " " + lastNames[currentStudent])) {
						shareViaWhatsApp(assignmentTypes[currentStudent]);
					}
					if (options[which].equals(getString(R.string.email_parent) + " 1")) {
						shareViaWhatsApp(categoryNames3[currentStudent]);
					}
					if (options[which].equals(getString(R.string.email_parent) + " 2")) {
						shareViaWhatsApp(parent2Email[currentStudent]);
					}
					if (options[which].equals(getString(R.string.email_advisor))) {
						shareViaWhatsApp(advisorName[currentStudent]);
					}
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			// When no contact is available, sharing proceeds with no recipient.
			shareViaWhatsApp("");
		}
	}


	public void collapsePanels() {
		Drawable shareIcon = getDrawable(R.drawable.ic_share);
		// -1 is opaque white as an ARGB int. MULTIPLY by white leaves the icon's own colors
		// unchanged.
		shareIcon.setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
		actionButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary)));
		actionButton.setImageDrawable(shareIcon);

		emptyStateText.setVisibility(View.GONE); //remove empty state text

		buttonRowOne.startAnimation(fadeOutAnimation);
		// The hidden panels stop taking taps once their fade starts.
		buttonLayoutOne.setClickable(false);
		buttonRowTwo.startAnimation(panelTwoAnimation);
		buttonLayoutTwo.setClickable(false);
		buttonRowThree.startAnimation(panelThreeAnimation);
		buttonLayoutThree.setClickable(false);
	}

	public void selectRangePopup(View v) {
		PopupMenu popup = new PopupMenu(ProgressReport.this, v);


		String[] labels = new String[] {getString(R.string.grade_range_today), getString(R.string.grade_range_this_week),
			getString(R.string.grade_range_this_month), getString(R.string.grade_range_all), getString(R.string.grade_range_custom)};
		for (int i = 0; i < labels.length; i++) {popup.getMenu().add(0, i, 0, labels[i]);}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				// Menu item ids equal the label positions, so labels[item.getItemId()] is the
				// tapped label.
				if (item.getItemId() == 0) {
					dateRangeLabel.setText(labels[item.getItemId()]);
					dateRange = "Today";
					Calendar cal = Calendar.getInstance();
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					int minute = cal.get(Calendar.MINUTE);
					int second = cal.get(Calendar.SECOND);
					// This subtracts the hours, minutes and seconds elapsed today. At 14:30:15 it
					// goes back 52,215 s, so the start lands on midnight plus the current
					// millisecond fraction.
					rangeStart = System.currentTimeMillis() - ((3600 * hour) + (60 * minute) + second) * 1000L;
					rangeEnd = rangeStart + 86400000;
					prefsEditor.putString("dateRangeString", dateRange);
					// commit writes synchronously, so the saved range is on disk before the view
					// refreshes.
					prefsEditor.commit();
					updateForCurrentTab();
					refreshAssignmentsLabel();
				}
				if (item.getItemId() == 1) {
					dateRangeLabel.setText(labels[item.getItemId()]);
					dateRange = "Week";
					Calendar cal = Calendar.getInstance();
					// DAY_OF_WEEK runs from 1 (Sunday) to 7. On a Wednesday (4) this goes back 4
					// days to the previous Saturday, keeping the current time of day. The range
					// then covers the next 7 days.
					cal.add(Calendar.DAY_OF_MONTH, - cal.get(Calendar.DAY_OF_WEEK));
					rangeStart = cal.getTimeInMillis();
					rangeEnd = rangeStart + 7*86400000L;
					prefsEditor.putString("dateRangeString", dateRange);
					prefsEditor.commit();
					updateForCurrentTab();
					refreshAssignmentsLabel();
				}
				if (item.getItemId() == 2) {
					dateRangeLabel.setText(labels[item.getItemId()]);
					dateRange = "Month";
					Calendar cal = Calendar.getInstance();
					// Going back DAY_OF_MONTH days lands on the last day of the previous month. On
					// the 15th it goes back 15 days, keeping the time of day. The range then spans
					// a fixed 30 days, not the calendar month.
					cal.add(Calendar.DAY_OF_MONTH, - cal.get(Calendar.DAY_OF_MONTH));
					rangeStart = cal.getTimeInMillis();
					rangeEnd = rangeStart + 30*86400000L;
					prefsEditor.putString("dateRangeString", dateRange);
					prefsEditor.commit();
					updateForCurrentTab();
					refreshAssignmentsLabel();
				}
				if (item.getItemId() == 3) {
					dateRangeLabel.setText(labels[item.getItemId()]);
					dateRange = "All";
					//some arbitrary start and end
					rangeStart = 1357012800000L;
					rangeEnd = System.currentTimeMillis() + 180 * 86400000L;  //180 days
					prefsEditor.putString("dateRangeString", dateRange);
					prefsEditor.commit();
					updateForCurrentTab();
					refreshAssignmentsLabel();
				}
				// The custom range is set by the dialog, not here, so nothing is saved or
				// refreshed in this branch.
				if (item.getItemId() == 4) {
					showDateRangeDialog();
				}
				return true;
			}
		});
		popup.show();
	}


	public void showClassList(View v) {
		PopupMenu popup = new PopupMenu(ProgressReport.this, v);

		for (int i = 0; i < classCount; i++) {
			popup.getMenu().add(0, i, 0, classNames[classIndexes[i]]);
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				// Menu ids are positions in classIndexes, so they are mapped back to the real
				// class index.
				selectedClassIndex = classIndexes[item.getItemId()];
				// Packs year, class and course into one id. For example, year 3, classId 2 and
				// course 5 give 30205. This stays unambiguous only while classId and selectedClassIndex
				// are below 100.
				classId2 = schoolYear * 10000 + classId * 100 + selectedClassIndex;
				classNameView.setText(classNames[selectedClassIndex]);
				loadCustomGrades();
				loadClassData();
				loadAttendance();
				loadAssignments();
				loadStudentNotes();
				if (hasSections) {
					assignmentToggleGroup.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE keeps the toggle group's space, so the layout does not shift
					// between classes.
					assignmentToggleGroup.setVisibility(View.INVISIBLE);
				}
				updateForCurrentTab();
				refreshAssignmentsLabel();
				invalidateOptionsMenu();
				return true;
			}
		});
		popup.show();
	}



	public void showStudentList(View v) {
		PopupMenu popup = new PopupMenu(ProgressReport.this, v);

		for (int i = 0; i < reportCount; i++) {
			if (firstNameFirst) {
				popup.getMenu().add(0, i, 0, firstNames[i] + " " + lastNames[i]);
			} else {
				popup.getMenu().add(0, i, 0, lastNames[i] + ", " + firstNames[i]);
			}

		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {
				currentStudent = item.getItemId();
				// This suffix must match the key format loadStudentData uses for the same student.
				keySuffix = firstNames[currentStudent] + lastNames[currentStudent] + titles[currentStudent];
				if (firstNameFirst) {
					studentNameView.setText(firstNames[currentStudent] + " " + lastNames[currentStudent]);
				} else {
					studentNameView.setText(lastNames[currentStudent] + ", " + firstNames[currentStudent]);
				}
				// Choosing a student always returns to the default class. Class data is reloaded
				// only when the class actually changes.
				if (selectedClassIndex != defaultClassIndex) {
					selectedClassIndex = defaultClassIndex;
					classId2 = schoolYear * 10000 + classId * 100 + defaultClassIndex;
					classNameView.setText(classNames[defaultClassIndex]);
					loadClassData(); //to update new default class
				}
				updateStudentSelection();
				loadAttendance();
				loadAssignments();
				loadStudentNotes();
				updateForCurrentTab();
				refreshAssignmentsLabel();
				invalidateOptionsMenu();
				return true;
			}
		});
		popup.show();
	}

	public void buildScoreViews() {
		// 80 dp converted to pixels. It serves as both the width and height of each square count
		// tile.
		int length = (int) (80 * density);

		gradeLayout = new LinearLayout(this);
		gradeLayout.setOrientation(LinearLayout.HORIZONTAL);
		if (screenWidth > 900) {
			// contentWidth / 2 is integer division before scaling. A contentWidth of 1001 gives
			// 500, and then 400 px.
			gradeLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (0.8 * (contentWidth / 2)), ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			gradeLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (0.8 * contentWidth), ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		gradeLayout.setGravity(Gravity.CENTER);

		LinearLayout passLayout = new LinearLayout(this);
		passLayout.setOrientation(LinearLayout.HORIZONTAL);
		passLayout.setPadding(4 * basePadding, basePadding, 4 * basePadding, 5 * basePadding);
		FrameLayout passFrame = new FrameLayout(this);
		passFrame.setBackgroundResource(R.drawable.ic_rounded_rect_green);

		RelativeLayout.LayoutParams parames = new RelativeLayout.LayoutParams(length, length);
		passFrame.setLayoutParams(parames);
		passCountView = new TextView(this);
		passCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
		passCountView.setWidth(length);
		passCountView.setHeight(length);
		passCountView.setGravity(Gravity.CENTER);
		passCountView.setTextColor(Color.WHITE);
		passCountView.setText("0");
		passFrame.addView(passCountView);
		passLayout.addView(passFrame);

		LinearLayout failLayout = new LinearLayout(this);
		failLayout.setOrientation(LinearLayout.HORIZONTAL);
		failLayout.setPadding(4 * basePadding, basePadding, 4 * basePadding, 5 * basePadding);
		FrameLayout failFrame = new FrameLayout(this);
		failFrame.setBackgroundResource(R.drawable.ic_rounded_rect_red);
		// The same LayoutParams object is shared with passFrame, so changing it resizes both
		// tiles.
		failFrame.setLayoutParams(parames);
		failCountView = new TextView(this);
		failCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
		failCountView.setWidth(length);
		failCountView.setHeight(length);
		failCountView.setGravity(Gravity.CENTER);
		failCountView.setTextColor(Color.WHITE);
		failCountView.setText("0");
		failFrame.addView(failCountView);

		failLayout.addView(failFrame);

		gradeLayout.addView(passLayout);
		gradeLayout.addView(failLayout);
	}


    /**
     * The arrays are sized from maxEntries when the instance is created, so changing maxEntries
     * later does not resize them. assignmentCount and attendanceDateCount must not exceed this value.
     */
    private static final int MAX_STUDENTS = 200;
    public LinearLayout listLayout;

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
                    rowLayouts[i].setOnClickListener(gradeClickListener);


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
                    scoreViews[i].setOnClickListener(statusClickListener);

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
                    commentViews[i].setOnClickListener(this.commentClickListener);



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
        Pattern pattern = Pattern.compile("^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) return true;
        else return false;
    }


    /**
     * Fills the score and comment for each of the first assignmentCount assignments from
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
                assignmentScores[i] = separated[arrayCount];
            } else {
                assignmentScores[i] = "";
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
     * Fills the attendance value and comment for each of the first attendanceDateCount dates.
     */
    public void loadAttendance() { String str = prefs.getString("attendance"+classId2+keySuffix, " , ");
        String[] separated = str.split(",");
        String str2 = prefs.getString("attendanceCom"+classId2+keySuffix, " , ");
        String[] separated2 = str2.split(",");
        int arrayCount = 1;
        for (int i = 0; i < attendanceDateCount; i++) {
            // Same layout as the assignment list: the leading and trailing tokens are skipped.
            // Students without a stored token get "E" and an empty comment.
            if (separated.length > arrayCount + 1) {
                attendanceMarks[i] = separated[arrayCount];
            } else {
                attendanceMarks[i] = "E";
            }
            if (separated2.length > arrayCount + 1) {
                attendanceMarkComments[i] = separated2[arrayCount];
            } else {
                attendanceMarkComments[i] = "";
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

    public boolean emailDuplicates;
    public long lastTime;
    public int countG2;
    public int countH2;
    public boolean dataChanged;
    public boolean dialogOpen;
    public boolean editMode;
    public int maxRows = 200;
    public int maxColumns = 200;
    public TextView[] studentViews = new TextView[200];
    public LinearLayout[] studentRows = new LinearLayout[200];
    public long[] timeStamps = new long[200];
    public boolean scoresChanged = false;

    public class FinishReportTask extends AsyncTask<String, String, String> {
        public ProgressDialog dialog = new ProgressDialog(ProgressReport.this);
        public String percent = "0";

        public FinishReportTask(String unused) {}

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(getString(R.string.report_progress));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The dialog cannot be dismissed by the user. It stays up until showSummary dismisses
            // it after doInBackground returns.
            dialog.setCancelable(false);
            dialog.setProgress(0);
            dialog.show();
        }

        @Override
        public String doInBackground(String... param) {
            // total number of e-mail steps, used for the progress bar
            int count4;
            if (emailDuplicates) {
                count4 = reportCount;
            } else {
                count4 = 0;
            }
            if (emailStudents) {
                count4 += reportCount;
            }
            if (emailGroups) {
                count4 += advisorCount;
            }
            // The result counters restart on every run. columnCount2 and countG2 count only
            // messages that were sent without an exception.
            columnCount2 = 0;
            countG2 = 0;
            countH2 = 0;

            final SimpleDateFormat formatter = new SimpleDateFormat("d-MMM-yyyy hh:mm",
                    Locale.getDefault());
            // The date is formatted once, so every message from one run carries the same
            // timestamp.
            final String dateString = formatter.format(new Date(System.currentTimeMillis()));

            // count2 carries on across all three sections. That is why the else branch sets it to
            // 0 and the later loops keep incrementing it.
            int count2;
            if (emailDuplicates) {
                count2 = 0;
                for (int j = 0; j < reportCount; j++) {

                    // Integer division rounds down, so with small totals the bar moves in uneven
                    // jumps.
                    percent = "" + (++count2 * 100 / count4);
                    publishProgress(percent);

                    String subject = getString(R.string.progress_report) + " " + classNames[selectedClassIndex];
                    String messageText = firstNames[j] + " " + lastNames[j] + "," + "\n\n" +
                            getString(R.string.msg_duplicate) + " " + classNames[selectedClassIndex]
                            + "." + "\n\n";
                    messageText += dateString;
                    Log.e("TAPRO33", assignmentNames2[j]);
                    // The PDF lookup is reached only for a valid address. A missing file is logged
                    // and not counted.
                    if (isValidEmail(assignmentNames2[j])) {
                        // characters not allowed in file names are replaced by "-"
                        String classLabel = classNames[selectedClassIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                        String filename2 = firstNames[j].replaceAll("[\\\\/?:\"*><|]", "-")
                                + "_" + lastNames[j].replaceAll("[\\\\/?:\"*><|]", "-")
                                + "_" + titles[j].replaceAll("[\\\\/?:\"*><|]", "-");
                        String file = getExternalFilesDir(null) + "/PDF/ProgressReports/" + filename2 + "_"
                                + classLabel + "_Progress_Report.pdf";
                        File f = new File(file);
                        if (f.exists()) {
                            Log.e("TAPRO33", "pdf exists");
                            try {
                                sendMessage(gmailService, gmailAccountName, createEmail(assignmentNames2[j],
                                        gmailAccountName, subject, messageText, f));
                                columnCount2++;
                            } catch (MessagingException | IOException e) {
                                e.printStackTrace();
                                Log.e("TAPro33", e.toString());
                            }
                        } else {
                            Log.e("TAPRO33", "pdf does not exist");
                        }
                    }
                }
            } else {
                count2 = 0;
            }

            if (emailStudents) {
                // Each student can produce up to two messages, one per contact, and each message
                // that is sent adds 1 to countG2. Only the progress step is counted once per
                // student.
                for (int j = 0; j < reportCount; j++) {

                    percent = "" + (++count2 * 100 / count4);
                    publishProgress(percent);

                    String subject = getString(R.string.progress_report)
                            + " " + firstNames[j] + " " + lastNames[j];
                    String messageText = getString(R.string.msg_regarding)
                            + " " + classNames[selectedClassIndex] + "\n\n";
                    messageText += dateString;
                    String classLabel = classNames[selectedClassIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                    String filename2 = (firstNames[j].replaceAll("[\\\\/?:\"*><|]", "-")
                            + "_" + lastNames[j].replaceAll("[\\\\/?:\"*><|]", "-")
                            + "_" + (titles[j]).replaceAll("[\\\\/?:\"*><|]", "-"));
                    // The contact preference must be "Email" or "Both". contactThree and
                    // contactSix entries below reportCount must be non-null, because equals is
                    // called on them.
                    if (isValidEmail(assignmentGroups[j]) && (contactThree[j].equals("Email") || contactThree[j].equals("Both"))) {
                        String file = getExternalFilesDir(null) + "/PDF/ProgressReports/" + filename2
                                + "_" + classLabel + "_Progress_Report.pdf";
                        File f = new File(file);
                        if (f.exists()) {
                            try {
                                sendMessage(gmailService, gmailAccountName, createEmail(assignmentGroups[j],
                                        gmailAccountName, subject, messageText, f));
                                countG2++;
                            } catch (MessagingException | IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // This checks the second contact independently, so both contacts of one
                    // student can receive the same PDF.
                    if (isValidEmail(contactFive[j]) && (contactSix[j].equals("Email") || contactSix[j].equals("Both"))) {
                        String file = getExternalFilesDir(null) + "/PDF/ProgressReports/" + filename2
                                + "_" + classLabel + "_Progress_Report.pdf";
                        File f = new File(file);
                        if (f.exists()) {
                            try {
                                sendMessage(gmailService, gmailAccountName, createEmail(contactFive[j],
                                        gmailAccountName, subject, messageText, f));
                                countG2++;
                            } catch (MessagingException | IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            if (emailGroups) {
                // The subject and message are the same for every advisor.
                String subject = getString(R.string.progress_report) + " " + classNames[selectedClassIndex];
                String messageText = getString(R.string.group_duplicate)
                        + " " + classNames[selectedClassIndex] + "\n\n";
                messageText += dateString;
                String classLabel = classNames[selectedClassIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                String file;
                for (int i2 = 0; i2 < advisorCount; i2++) {

                    percent = "" + (++count2 * 100 / count4);
                    publishProgress(percent);

                    if (isValidEmail(advisorEmails[i2])) {
                        // send the report of every student whose advisor this is
                        for (int j = 0; j < reportCount; j++) {
                            if (advisorEmail[j].equals(advisorEmails[i2])) {
                                String filename2 = (firstNames[j].replaceAll("[\\\\/?:\"*><|]", "-")
                                        + "_" + lastNames[j].replaceAll("[\\\\/?:\"*><|]", "-")
                                        + "_" + (titles[j]).replaceAll("[\\\\/?:\"*><|]", "-"));
                                file = getExternalFilesDir(null) + "/PDF/ProgressReports/" + filename2
                                        + "_" + classLabel + "_Progress_Report.pdf";
                                File f = new File(file);
                                if (f.exists()) {
                                    try {
                                        sendMessage(gmailService, gmailAccountName, createEmail(advisorEmails[i2],
                                                gmailAccountName, subject, messageText, f));
                                    } catch (MessagingException | IOException e4) {
                                        e4.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    // countH2 counts advisors processed, including those with an invalid address
                    // or no matching files, not messages sent.
                    countH2++;
                }
            }

            return null;
        }

        public void showSummary(String result) {
            dialog.dismiss();
            // The summary is appended to the existing text, so repeated runs accumulate lines.
            String test = summaryView2.getText().toString();
            if (emailDuplicates) {
                test += "\n" + getString(R.string.duplicates) + columnCount2;
            }
            if (emailStudents) {
                test += "\n" + getString(R.string.auto_reports) + countG2;
            }
            if (emailGroups) {
                test += "\n" + getString(R.string.group_report) + countH2;
            }
            summaryView2.setText(test);

        }

        public void updateProgress(String... message) {
            Log.d("ANDRO_ASYNC", message[0]);
            // The bar reads the percent field, which holds the latest published value. message[0]
            // is only logged.
            dialog.setProgress(Integer.parseInt(percent));

        }

        @Override
        public void onProgressUpdate(String... message) {
            updateProgress(message);

        }

        @Override
        public void onPostExecute(String result) {
            showSummary(result);
        }

    }
}
