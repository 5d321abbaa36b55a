package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Base64;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;

import base.BaseActivity;
import grading.GradeCalculator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;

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

public class ProgressReport extends BaseActivity {

	//moves the header up and fades it out while the report is scrolled
	public class HeaderFadeScrollListener implements ViewTreeObserver.OnScrollChangedListener {
		/**
		 * maxScroll is fixed when the listener is built, so density must already be set. At
		 * density 2 this gives 300 px.
		 */
		public int maxScroll = (int) (density * 150.0F);

		@Override
		public void onScrollChanged() {
			// The scroll is clamped to 0..maxScroll, so overscroll never moves the header past its
			// end states.
			int scrolled = Math.min(Math.max(scrollView.getScrollY(), 0), maxScroll);
			// The header moves half as fast as the content. With maxScroll 300, a scroll of 150
			// gives a shift of 75 and alpha 0.5.
			headerLayout.setTranslationY(scrolled / 2);
			float fraction = (float) scrolled / maxScroll;
			headerLayout.setAlpha(1.0F - fraction);
		}
	}

	public interface ValueSetListener {
		void onValueSet(int first, int second, int third);
	}

	public static final String[] GMAIL_SCOPES = {"https://www.googleapis.com/auth/gmail.send"};
	//layout objects and parameters
	public int studentCount;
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
	public String keySuffix;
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
	public AppGlobals appGlobals;
	public TextView statusView;
	public SharedPreferences prefs;
	public int selectedCategory;
	public SharedPreferences.Editor prefsEditor;
	public int commentCount;
	public boolean emailSending;
	public boolean upgradePurchased;
	public MaterialButtonToggleGroup reportTypeToggle;
	public boolean subscriptionActive;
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
	public int bandCounts [] = new int [4];
	public int selectedBand = 0;
	public int classIndexes [] = new int [20];
	public String firstNames [] = new String [200];
	public String lastNames [] = new String [200];
	public String middleNames [] = new String [200];
	public String noteDates [] = new String [200];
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
	public String advisorNames [] = new String [30];
	public String advisorEmails [] = new String [30];
	public boolean assignmentDone [] = new boolean [30];
	public Long entryDates [] = new Long [200];
	public String assignmentCategories [] = new String [200];
	public String assignmentComments2 [] = new String [200];
	public String assignmentCategories2 [] = new String [200];
	public Long assignmentDueDates [] = new Long [200];
	public int assignmentPoints [] = new int [200];
	public String assignmentCategories3 [] = new String [200];
	public String assignmentOwners [] = new String [200];
	public String assignmentComments [] = new String [200];
	public int assignmentWeights [] = new int [10];
	public TextView scoreViews [] = new TextView [200];
	public TextView commentViews [] = new TextView [200];
	public String classNames [] = new String [20];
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
	public final HttpTransport httpTransport = new NetHttpTransport();
	public final JsonFactory jsonFactory = new GsonFactory();
	public boolean emailPending = false;
	public String interviewStudentId = "";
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
			if (!subscriptionActive && !upgradePurchased && (schoolYear != 0 || classId != 0)) {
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
			if (!subscriptionActive && !upgradePurchased && (schoolYear != 0 || classId != 0)) {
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
			if (!subscriptionActive && !upgradePurchased && (schoolYear != 0 || classId != 0)) {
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
		Session session = Session.g(properties, null);
		MimeMessage c = new MimeMessage(session);
		c.setFrom(new InternetAddress(from));
		c.addRecipient(javax.mail.Message.RecipientType.b, new InternetAddress(to));
		c.setSubject(subject);
		MimeBodyPart mimeBodyPart = new MimeBodyPart();
		mimeBodyPart.setContent(bodyText, "text/plain");

		Multipart multipart = new MimeMultipart();
		multipart.a(mimeBodyPart);
		mimeBodyPart = new MimeBodyPart();

		DataSource source = new FileDataSource(file);

		mimeBodyPart.setDataHandler(new DataHandler(source));
		mimeBodyPart.setFileName(file.getName());

		multipart.a(mimeBodyPart);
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
		String[] noteStrings = prefs.getString("sNotes" + classId2 + interviewStudentId, " , ").split(",");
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
				millis3MonthsAgo = rangeStartMillis;//selected beginning date
				millis3MonthsAhead = rangeEndMillis;//selected end date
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
	}}
