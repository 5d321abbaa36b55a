/*
 * Shows one assignment of a class with its details, score statistics and a grade chart, and sends
 * missing-work or grade reports by Gmail or passes SMS data on to another screen. Class, student
 * and score data come from comma-separated lists in shared preferences. loadStudents and
 * loadAssignments fill parallel arrays indexed by student and by raw assignment number, and
 * sortByDate builds sortedIndex so that selectedIndex can be a position in date order. onCreate
 * builds the views, onStart creates the credential and, when an account name is stored, the Gmail
 * service, and onResume reloads the data and redraws the details, statistics and either the
 * histogram or the standards-level chart. The three AsyncTask classes read the shared arrays and
 * the option flags set by showSendOptions, and displayScores must be filled by fillScoreLabels
 * before any of them builds a report.
 */
package com.apps.ips.teacheraidepro3;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;
import com.google.common.io.BaseEncoding;

import app.backup.GradeCalculator;
import app.backup.SeatingChartRenderer;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class ViewAssignment extends AppCompatActivity 
	{
	/**
	 * OAuth scope list handed to GoogleAccountCredential in onStart; the single entry asks only
	 * for permission to send mail through the Gmail API.
	 */
	public static final String[] SCOPES = {"https://www.googleapis.com/auth/gmail.send"};

	/**
	 * Row and column sizes for the per-student and per-assignment arrays; a student or assignment
	 * index at or past these throws ArrayIndexOutOfBoundsException.
	 */
	public int maxAssignments = 200, maxStudents = 200;

	public Display display;

	/**
	 * Raw comma-separated lists as read in loadAssignments; element 0 of each split list is a
	 * leading placeholder, so assignment t sits at element t+1.
	 */
	public String datesRaw = "", pointsRaw = "";

	public String titlesRaw = "", descriptionsRaw = "";

	public String categoriesRaw = "";

	/**
	 * Taken from the launching intent, not counted from the stored lists; loadAssignments reads
	 * exactly this many entries from every list, so the lists must hold at least this many.
	 */
	public int totalAssignments;

	/**
	 * Assignment dates in milliseconds, indexed by raw assignment number, the same unit as the
	 * System.currentTimeMillis fallback used when a stored date fails to parse.
	 */
	public Long[] dates = new Long[200];

	public String[] titles = new String[200];

	public String[] descriptions = new String[200];

	public String[] categories = new String[200];

	/**
	 * Whole-number maximum points per raw assignment; loadAssignments truncates stored decimals,
	 * so "10.7" becomes 10.
	 */
	public int[] maxPoints = new int[maxAssignments];

	/**
	 * Pattern "#" prints whole numbers with no grouping; used for bar counts and the 0% to 90% bar
	 * labels.
	 */
	public DecimalFormat formatter = new DecimalFormat("#");

	/**
	 * deviceType is compared against "phone" and "stablet" to pick bar widths; decimalSeparator
	 * "." selects dot-decimal and comma-grouping, any other value selects the reverse.
	 */
	public String deviceType, decimalSeparator;

	/**
	 * Density factor from the intent; dp-style sizes are multiplied by it, for example 5*scale for
	 * paddingUnit.
	 */
	public float scale;

	public int screenWidth, screenHeight, screenWidthDp, textSizeBase, paddingUnit;

	/**
	 * Per-class switches read from preferences keyed by classKey; standardEnabled switches the
	 * chart to standards levels and changes how updateStatViews fills the statistics.
	 */
	public boolean categoryEnabled, weightingEnabled, standardEnabled;

	public GoogleAccountCredential credential;

	public String accountName, market;

	/**
	 * Set only by loadGmailAccount, and true whenever an account name is stored; it does not prove
	 * the token still works, which is why the send tasks handle UserRecoverableAuthIOException.
	 */
	public boolean signedIn;

	public Gmail gmailService;

	public String className, defaultYnValue, defaultPointsValue;

	/**
	 * classKey is year*10000 + marking period*100 + period; selectedIndex is a position in date
	 * order, so the raw assignment is always sortedIndex[selectedIndex].
	 */
	public int selectedIndex, currentYear, studentCount, currentMarkingPeriod, currentPeriod, classKey, missingCount;

	/**
	 * One bar, label and count view per 10-point band; in standards mode the first levelCount
	 * entries are reused for the levels.
	 */
	public TextView[] barViews = new TextView[10], barLabels = new TextView[10], barCountViews = new TextView[10];

	public LinearLayout[] columnLayouts = new LinearLayout[10];

	public TextView[] spacerViews = new TextView[11];

	public LinearLayout barLayout, histogramLayout, contentLayout;

	public TextView titleLabelView, titleView, descriptionView, dateView, chartTitleView, categoryView, pointsView, missingPercentView, averageView, countView, highView, lowView;

	public String missingPercent;

	/**
	 * Per-student delivery choice for parent and guardian contacts; the code tests for "Both",
	 * "Email" and "SMS".
	 */
	public String[] parentDelivery = new String[maxStudents];

	public String[] guardianDelivery = new String[maxStudents];

	/**
	 * Localized copy of scores built by fillScoreLabels; the tasks compare these values, not the
	 * raw tokens, against the localized missing and absent strings.
	 */
	public String[][] displayScores = new String[maxStudents][maxAssignments];

	public int[] sortedIndex = new int[200];  // to get index of nth assignment date do newArray[sortedIndex[n]]

	public SharedPreferences prefs;   // shared preferences file

	public SharedPreferences.Editor prefsEditor;

	public int privateMode = 0; // shared pref mode

	/**
	 * The last four flags are written by the Send button in showSendOptions and read by the tasks
	 * and showMissingSummary.
	 */
	public boolean isSubscribed = false, isTrialActive = false, sendSmsStudents, emailStudents, emailParents, notifyAdvisors;

	/**
	 * Four percentage cut-offs, read in onCreate, that choose each histogram bar's color; they are
	 * tested from the highest band down.
	 */
	public int[] gradeThresholds=new int[4];

	/**
	 * Five colors, index 0 for the band at or above gradeThresholds[0], and for standards level 0
	 * in drawLevelChart.
	 */
	public int[] levelColors=new int[5];

	/**
	 * levelCounts holds students per standards level, bucketCounts students per 10-point band.
	 */
	public int[] levelCounts = new int[5], bucketCounts = new int[10];

	public String[] levelNames = new String[5];

	public int[] levelThresholds = new int[5];

	public int levelCount;

	/**
	 * Tallest bar's count, shared by both chart modes; computeBucketCounts or computeLevelCounts
	 * must run before the matching draw method reads it.
	 */
	public int maxBucketCount;

	/**
	 * Raw score tokens per student and raw assignment: numbers, "MISSING", "ABSENT", "EXEMPT",
	 * "INC", level tokens "S1" to "S5", or "" for no entry.
	 */
	public String[][] scores = new String[maxStudents][maxAssignments];

	public String[][] comments = new String[maxStudents][maxAssignments];

	public String[] parentEmail = new String[maxStudents];

	public String[] guardianEmail = new String[maxStudents];

	public String[] studentFirstName = new String[maxStudents];

	public String[] studentPhone = new String[maxStudents];

	public String[] studentLastName = new String[maxStudents];

	public String[] parentName = new String[maxStudents];

	public String[] studentEmail = new String[maxStudents];

	public String[] advisorName = new String[maxStudents];

	public String[] studentStatus = new String[maxStudents];

	public String[] parentPhone = new String[maxStudents];

	public String[] guardianPhone = new String[maxStudents];

	/**
	 * Serializes the whole MIME message, headers included, and stores it base64url-encoded in the
	 * raw field, which is the form the Gmail API send call accepts.
	 */
	public static Message toGmailMessage(MimeMessage emailContent) throws IOException, MessagingException {
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		emailContent.writeTo(buffer);
		final byte[] rawEmail = buffer.toByteArray();
		final String encodedEmail = BaseEncoding.base64Url().encode(rawEmail);
		final Message gMessage = new Message();
		gMessage.setRaw(encodedEmail);

		return gMessage;
	}

	/**
	 * Scratch fields overwritten just before each send; their last values have no meaning once a
	 * task ends.
	 */
	public String emailRecipient, emailSubject;

	public boolean emailValid;

	/**
	 * Body of the most recent grade email built in SendGradeMessageTask.
	 */
	public String notes;

	/**
	 * Reset at the start of each task's doInBackground and shown by showMissingSummary;
	 * sentTotalCount is not reset there.
	 */
	public int pendingCount, skippedCount, sentStudentCount, sentParentCount, sentTotalCount, sentAdvisorCount;

	/**
	 * Builds a plain-text message on a default Session with empty Properties; the session is never
	 * used for transport because the message is only serialized. A malformed address makes
	 * InternetAddress throw AddressException, a MessagingException.
	 */
	public static MimeMessage createEmail(final String to, final String from,
										  final String subject, final String bodyText) throws MessagingException
	{
		Session props = Session.getDefaultInstance(new Properties(), null);
		MimeMessage email = new MimeMessage(props);

		InternetAddress toAddress = new InternetAddress(to);
		InternetAddress fromAddress = new InternetAddress(from);

		email.setFrom(fromAddress);
		email.addRecipient(javax.mail.Message.RecipientType.TO, toAddress);
		email.setSubject(subject);
		email.setText(bodyText);

		return email;
	}

	/**
	 * Transport and JSON factory passed to Gmail.Builder in loadGmailAccount.
	 */
	public final HttpTransport httpTransport = CloudHosts.newTransport();

	public final JsonFactory jsonFactory = new GsonFactory();

	/**
	 * Only ConnectionResult.SUCCESS counts; missing, disabled or outdated Play services all give
	 * false, which hides the rate menu item.
	 */
	private boolean isPlayServicesAvailable() {
		final GoogleApiAvailability gooApiAvail = GoogleApiAvailability.getInstance();
		final int availabilityCheck = gooApiAvail.isGooglePlayServicesAvailable(this);
		return availabilityCheck == ConnectionResult.SUCCESS;
	}

	/**
	 * Runs the send call synchronously over the network, so it is only called from doInBackground.
	 * A consent problem arrives as UserRecoverableAuthIOException, a subclass of IOException, so
	 * callers must catch it before IOException to reach its consent Intent.
	 */
	public static void sendEmail(final Gmail service, final String userId, final MimeMessage email)
			throws IOException, MessagingException {
		final Message message = toGmailMessage(email);
		final Message sentMessage = service.users().messages().send(userId, message).execute();

		System.out.println("Message id: " + sentMessage.getId());
		System.out.println(sentMessage.toPrettyString());
	}

	/**
	 * Called from onPostExecute of SendMissingAllTask and SendGradeMessageTask; it adds one row
	 * per channel that was chosen, so an unchecked channel shows no zero.
	 */
	public void showMissingSummary() {
		TextView txtView;
		final int padding = (int)(5*scale);
		final LinearLayout dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		dialogLayout.setPadding(padding*2, padding, padding*2, padding);
		// When not signed in, the dialog shows only the configuration message, whatever boxes were
		// checked.
		if (signedIn) {
			if (emailStudents) {
				txtView = new TextView(this);
				txtView.setTextSize(18);
				txtView.setText(getString(R.string.student_emails_sent) + sentStudentCount + "\n");
				dialogLayout.addView(txtView);
				}
			if (emailParents) {
				txtView = new TextView(this);
				txtView.setTextSize(18);
				txtView.setText(getString(R.string.parent_emails_sent) + sentParentCount + "\n");
				dialogLayout.addView(txtView);
				}
			if (notifyAdvisors) {
				txtView = new TextView(this);
				txtView.setTextSize(18);
				txtView.setText(getString(R.string.advisor_emails_sent) + sentAdvisorCount + "\n");
				dialogLayout.addView(txtView);
				}
			} else {
			final TextView txtView1 = new TextView(this);
			txtView1.setTextSize(18);
			txtView1.setText(getString(R.string.failed_to_send_check_email_config));
			dialogLayout.addView(txtView1);
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String message = getString(R.string.completed);
		builder.setTitle(message);
		builder.setView(dialogLayout);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
		}

	/**
	 * Counts blank, missing and absent entries for the selected assignment and stores a
	 * whole-number percent; for example, 7 of 30 students gives 700/30 = 23, truncated rather than
	 * rounded.
	 */
	public void computeMissingPercent() {
		final DecimalFormat formatter = new DecimalFormat("#");
		if (studentCount > 0) {
			missingCount = 0;
			for (int s=0; s<studentCount; s++) {
				final String score = scores[s][sortedIndex[selectedIndex]].trim();
				// Raw tokens and their localized short forms both count, and so does an empty
				// score; the single "|" evaluates every comparison, which is harmless here.
				if (score.equals("MISSING") | score.equals(getString(R.string.missing_short)) | score.equals("ABSENT") | score.equals(getString(R.string.absent_short)) | score.equals("")) {
					missingCount++;
					}
				}
			// Guarded by studentCount > 0 above, so this never divides by zero; with no students
			// the percent is "0".
			final int myPercent = missingCount*100/studentCount;
			missingPercent = formatter.format(myPercent);
			} else {
			missingPercent = formatter.format(0);
			}
		}

	/**
	 * Places each student's score value for the selected assignment into ten 10-point bands and
	 * records the largest band count for drawHistogram.
	 */
	public void computeBucketCounts() {
		for (int v=0; v<10; v++) {
			bucketCounts[v] = 0;
			}
		maxBucketCount = 0;
		final GradeCalculator gradeCalculator = new GradeCalculator();
		for (int s=0; s<studentCount; s++) {
			// GradeCalculator returns -1 for a score it cannot value, and such scores are left out
			// of every band.
			double value = gradeCalculator.getScoreValue(this, scores[s][sortedIndex[selectedIndex]], maxPoints[sortedIndex[selectedIndex]], classKey);
			if (value != -1) {
				// Each band is checked from the bottom up; for example, 85 lands in band 8
				// (80-89), and 100 or more lands in band 9.
				if (value < 10) {
					bucketCounts[0] = bucketCounts[0] + 1;
					} else if (value < 20) {
					bucketCounts[1] = bucketCounts[1] + 1;
					} else if (value < 30) {
					bucketCounts[2] = bucketCounts[2] + 1;
					} else if (value < 40) {
					bucketCounts[3] = bucketCounts[3] + 1;
					} else if (value < 50) {
					bucketCounts[4] = bucketCounts[4] + 1;
					} else if (value < 60) {
					bucketCounts[5] = bucketCounts[5] + 1;
					} else if (value < 70) {
					bucketCounts[6] = bucketCounts[6] + 1;
					} else if (value < 80) {
					bucketCounts[7] = bucketCounts[7] + 1;
					} else if (value < 90) {
					bucketCounts[8] = bucketCounts[8] + 1;
					} else if (value >= 90) {
					bucketCounts[9] = bucketCounts[9] + 1;
					}
				}
			}
		// Runs after all bands are filled, so maxBucketCount is the tallest bar; with no valued
		// scores it stays 0.
		for (int v=0; v<10; v++) {
			if (maxBucketCount < bucketCounts[v]) {
				maxBucketCount = bucketCounts[v];
				}
			}
		}

	/**
	 * levelCount is one more than the highest index with a non-empty level name; with the default
	 * names the fifth is empty, so levelCount is 4.
	 */
	public void computeLevelCounts() {
		levelCount = 0;
		for (int c=0; c<5; c++) {
			if (!levelNames[c].equals("")) {
				levelCount = c + 1;
				}
			}

		for (int v=0; v<levelCount; v++) {
			levelCounts[v] = 0;
			}
		for (int s=0; s<studentCount; s++) {
			for (int c=0; c<5; c++) {
				// Level c is matched by the exact token "S" + (c+1), so level 0 counts "S1"; all
				// five levels are tallied even when levelCount is smaller.
				if (scores[s][sortedIndex[selectedIndex]].equals("S" + (c+1))) {
					levelCounts[c]++;
					}
				}
			}
		// Shares maxBucketCount with the histogram but takes the maximum only over the first
		// levelCount levels.
		maxBucketCount = 0;
		for (int v=0; v<levelCount; v++) {
			if (maxBucketCount < levelCounts[v]) {
				maxBucketCount = levelCounts[v];
				}
			}
		}

	/**
	 * Reads statistics for the selected raw assignment; index 0 is the scored count and index 3
	 * the average percent.
	 */
	public void updateStatViews() {
		GradeCalculator gradeCalculator = new GradeCalculator();
		float[] statis = gradeCalculator.getStatistics(this, sortedIndex[selectedIndex], classKey);

		// In standards mode a zero count shows "N/A"; the high and low rows are hidden in onCreate
		// but still get placeholder text.
		if (standardEnabled) {
			if (statis[0]==0) {
				averageView.setText("N/A");
				} else {
				averageView.setText(formatPercent(statis[3]) + "%");
				}
			highView.setText(" - / - ");
			lowView.setText(" - / - ");
			countView.setText(""+(int)statis[0]);
			} else {
			// Outside standards mode high and low are left untouched when there are scores; with
			// none, every value shows a placeholder.
			if (statis[0] > 0) {
				averageView.setText(formatPercent(statis[3]) + "%");
				countView.setText(""+(int)statis[0]);
				} else {
				averageView.setText(" - / - ");
				highView.setText(" - / - ");
				lowView.setText(" - / - ");
				countView.setText(""+(int)statis[0]);
				}
			}
		}

	/**
	 * Needs credential, which onStart creates just before calling this; signedIn only records that
	 * an account name was saved.
	 */
	public void loadGmailAccount() {
		accountName = prefs.getString("GmailAccountName", null);
		if (accountName != null) {
			credential.setSelectedAccountName(accountName);
			gmailService = new com.google.api.services.gmail.Gmail.Builder(
					httpTransport, jsonFactory, credential)
					.setApplicationName(getString(R.string.app_name))
					.build();
			signedIn = true;
			} else {
			signedIn = false;
			}
		}

	/**
	 * Collects a free-text message for the current-grade report; Send stores it in messageText,
	 * refreshes displayScores and starts SendGradeMessageTask.
	 */
	public void showSmsComposer() {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);
		final String message = getString(R.string.enter_sms_message_for_missing_grade_summary);
		alert.setTitle(message);
		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText input = new EditText(this);
		input.setMaxLines(8);
		input.setSingleLine(false);
		input.setFocusable(true);
		input.requestFocus();
		input.setText(getString(R.string.default_grade_message));
		layout.addView(input);
		alert.setView(layout);

		input.selectAll();
		alert.setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// messageText must be set before execute because doInBackground puts it at the top
				// of every student and advisor report.
				messageText = input.getText().toString();
				fillScoreLabels();
				// The "hi" argument and the nulls are never read by the task.
				new SendGradeMessageTask().execute("hi", null, null);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				}
			});
		alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				}
			});
		final AlertDialog alertDialog = alert.create();
		alertDialog.show();
		input.requestFocus();
		// Forces the soft keyboard open so the preselected default text can be replaced at once.
		final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}	

	/**
	 * Formats with at most one fraction digit, HALF_UP, using the stored separator; an int never
	 * has a fraction, so 1234 prints as "1,234", or as "1.234" when the separator is a comma.
	 */
	public String formatPoints(final int pointsFormat) {
		final DecimalFormatSymbols customSymbols = new DecimalFormatSymbols();
		if (decimalSeparator.equals(".")) {
			customSymbols.setDecimalSeparator('.');
			customSymbols.setGroupingSeparator(',');
			} else {
			customSymbols.setDecimalSeparator(',');
			customSymbols.setGroupingSeparator('.');
			}
		final DecimalFormat decFormat = new DecimalFormat("###,###.###", customSymbols);
		decFormat.setRoundingMode(RoundingMode.HALF_UP);
		decFormat.setMinimumFractionDigits(0);
		decFormat.setMaximumFractionDigits(1);
		return (decFormat.format(pointsFormat));
		}

	/**
	 * Same rules as formatPoints for a double: 87.25 becomes "87.3" with a dot separator and
	 * "87,3" otherwise, and 90.0 becomes "90".
	 */
	public String formatPercent(final double percFormat) {
		final DecimalFormatSymbols customSymbols = new DecimalFormatSymbols();
		if (decimalSeparator.equals(".")) {
			customSymbols.setDecimalSeparator('.');
			customSymbols.setGroupingSeparator(',');
			} else {
			customSymbols.setDecimalSeparator(',');
			customSymbols.setGroupingSeparator('.');
			}
		final DecimalFormat decFormat = new DecimalFormat("###,###.###", customSymbols);
		decFormat.setRoundingMode(RoundingMode.HALF_UP);
		decFormat.setMinimumFractionDigits(0);
		decFormat.setMaximumFractionDigits(1);
		return (decFormat.format(percFormat));
		}

	/**
	 * Fills the detail views for the raw assignment at sortedIndex[selectedIndex], then refreshes
	 * the missing count and percent.
	 */
	public void showAssignmentDetails() {
		SeatingChartRenderer seatingChartRenderer = new SeatingChartRenderer();
		titleLabelView.setText(getString(R.string.average));
		// Turns the stored "*!" token back into a comma; descriptions also turn "#!" into a line
		// break.
		titleView.setText(titles[sortedIndex[selectedIndex]].replace("*!", ","));
		descriptionView.setText(descriptions[sortedIndex[selectedIndex]].replace("*!", ",").replace("#!", "\n"));
		// Builds "month day, weekday" from the three date helpers, each given the stored
		// milliseconds.
		dateView.setText(seatingChartRenderer.getMonthName(this, dates[sortedIndex[selectedIndex]]) + " " + seatingChartRenderer.getDayOfMonth(this, dates[sortedIndex[selectedIndex]]) + ", " + seatingChartRenderer.getDayOfWeekName(this, dates[sortedIndex[selectedIndex]]));
		// The category row is added to the layout only when categories are enabled, so the text is
		// set only in that case.
		if (categoryEnabled) {
			if (categories[sortedIndex[selectedIndex]].equals("")) {
				categoryView.setText(getString(R.string.category_none));
				categoryView.setTextColor(ContextCompat.getColor(this, R.color.gray));
				} else {
				categoryView.setText(categories[sortedIndex[selectedIndex]]);
				categoryView.setTextColor(ContextCompat.getColor(this, R.color.bronze));
				}
			}
		pointsView.setText(formatPoints(maxPoints[sortedIndex[selectedIndex]]) + getString(R.string.points));

		computeMissingPercent();
		missingPercentView.setText(missingCount + " (" + missingPercent + "%)");
		}

	/**
	 * Sends the raw assignment index and its decoded fields to EditAssignment; request code 101
	 * makes onActivityResult reload and find the assignment again.
	 */
	public void openEditAssignment() {
		final Intent intent = new Intent(this, EditAssignment.class);
		intent.putExtra("assignmentFirst", false);
		intent.putExtra("studentNumber", studentCount);
		intent.putExtra("currentYear", currentYear);
		intent.putExtra("currentMP", currentMarkingPeriod);
		intent.putExtra("currentPeriod", currentPeriod);
		intent.putExtra("currentAssignment", sortedIndex[selectedIndex]);
		intent.putExtra("deviceType", deviceType);
		intent.putExtra("scale", scale);
		intent.putExtra("totalAssignments", totalAssignments);
		intent.putExtra("title", titles[sortedIndex[selectedIndex]].replace("*!", ","));
		intent.putExtra("description", descriptions[sortedIndex[selectedIndex]].replace("*!", ",").replace("#!", "\n"));
		intent.putExtra("category", categories[sortedIndex[selectedIndex]]);
		intent.putExtra("maxPoints", maxPoints[sortedIndex[selectedIndex]]);
		intent.putExtra("date", dates[sortedIndex[selectedIndex]]);
		startActivityForResult(intent, 101);
		}

	/**
	 * Sets emailValid instead of returning it; callers read the field right after, so two checks
	 * must not interleave. The last label must be 2 or more letters, in any case.
	 */
	public void validateEmail(final String hex) {
		// Cleared first so that a failed match leaves false, never a value from the previous
		// check.
		emailValid = false;
		final Pattern pattern = Pattern.compile("^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE); 
		final Matcher matcher = pattern.matcher(hex);
		if (matcher.matches()) emailValid = true;
		}

	/**
	 * Reads the class roster and, for each student, a per-year record, filling the contact and
	 * status arrays at the same student index.
	 */
	public void loadStudents() {
		// The roster holds a leading placeholder, four fields per student and a closing " "; for
		// example, " ,f,l,id,active, " splits into 6 parts, and (6-2)/4 gives one student. The
		// default " , " gives 0.
		final String students = prefs.getString("classStudentNames" + classKey, " , ");
		final String[] s_Array = students.split(",");
		// String.split drops trailing empty strings, which is why every stored list ends with a "
		// " element that keeps the element count predictable.
		studentCount = (s_Array.length-2)/4;
		for (int s=0; s<studentCount; s++) {
			// The first three roster fields, joined, form the key for the student's record and for
			// the score and comment lists in loadAssignments.
			final String studentKey = s_Array[1+(s*4)] + s_Array[2+(s*4)] + s_Array[3+(s*4)];
			// Fields are read by fixed position from this record, so any record with fewer
			// elements than the highest index read here throws ArrayIndexOutOfBoundsException.
			final String studentString = prefs.getString("year" + currentYear + studentKey, " ,,,,,0,,,,,,,,,,false,Both,,false,Both,,0,Not Set,,,,,,,,, ,");
			final String[] r_Array = studentString.split(",");

			studentFirstName[s] = r_Array[1];
			studentLastName[s] = r_Array[2];
			studentPhone[s] = r_Array[3];
			parentName[s] = r_Array[7];
			studentEmail[s] = r_Array[8];
			parentPhone[s] = r_Array[16];
			parentEmail[s] = r_Array[18];
			guardianPhone[s] = r_Array[22];
			guardianEmail[s] = r_Array[24];
			advisorName[s] = r_Array[10];
			parentDelivery[s] = r_Array[20];
			// Status comes from the roster's fourth field; the send tasks act only on students
			// whose status equals "active".
			studentStatus[s] = s_Array[4+(s*4)];
			guardianDelivery[s] = r_Array[26];
			}
		}

	/**
	 * Reads the assignment lists for the current year, marking period and period, parses them into
	 * the per-assignment arrays, sorts by date, then loads every student's scores and comments.
	 */
	public void loadAssignments() {
		// Same formula as classKey; for example, marking period 2 and period 3 add 203 to the year
		// times 10000.
		final int assignmentKey = currentYear*10000 + currentMarkingPeriod*100 + currentPeriod;
		titlesRaw = prefs.getString("title" + assignmentKey, "");
		descriptionsRaw = prefs.getString("Adescription" + assignmentKey, "");
		datesRaw = prefs.getString("Adate" + assignmentKey, "");
		pointsRaw = prefs.getString("mxp" + assignmentKey, "");
		categoriesRaw = prefs.getString("Acat" + assignmentKey, "");
		final String[] titleString_Array = titlesRaw.split(",");
		final String[] descriptionString_Array = descriptionsRaw.split(",");
		final String[] dateString_Array = datesRaw.split(",");
		final String[] maxPointsString_Array = pointsRaw.split(",");
		final String[] categoryString_Array = categoriesRaw.split(",");
		// Titles, dates, points and categories are indexed without a length check, so each list
		// needs at least totalAssignments+1 elements.
		for (int t=0; t<totalAssignments; t++) {
			titles[t] = titleString_Array[t+1];
			// The closing " " element makes a full list totalAssignments+2 long, so this test
			// passes for every t; a shorter list yields "" for the entries it lacks.
			if (descriptionString_Array.length > t+2) {
				descriptions[t] = descriptionString_Array[t+1];
				} else {
				descriptions[t] = "";
				}
			try {
				// A value with a dot is read as seconds and scaled, so "1.5" becomes 1500 ms;
				// otherwise it is taken as milliseconds. Unparseable text falls back to the
				// current time.
				if (dateString_Array[t+1].contains(".")) {
					dates[t] = (long)(Double.parseDouble(dateString_Array[t+1])*1000);
					} else {
					dates[t] = (long)(Long.parseLong(dateString_Array[t+1]));
					}
				} catch (final NumberFormatException e) { 
					dates[t] = System.currentTimeMillis();
				}
			try {
				// Trimmed and truncated; unparseable text gives 0 points.
				maxPoints[t] = (int)Double.parseDouble(maxPointsString_Array[t+1].trim());
				} catch (final NumberFormatException e) { 
				maxPoints[t] = 0;
				}
			categories[t] = categoryString_Array[t+1];
			}
		// Sorting happens before scores are read, but scores stay indexed by raw assignment, so
		// sortedIndex still applies to them.
		sortByDate();

		// scores
		final String studentInfo = prefs.getString("classStudentNames" + classKey, " , ");
		// The roster is split again here because only its key fields are needed to build each
		// score key.
		final String[] students_Array = studentInfo.split(",");

		// Relies on studentCount from loadStudents; during onCreate that is still 0, so scores are
		// first loaded when onResume calls this method again.
		for (int s=0; s<studentCount; s++) {
			final String studentScores = prefs.getString("as" + assignmentKey + students_Array[1+(s*4)] + students_Array[2+(s*4)] + students_Array[3+(s*4)], " , ");
			final String comment = prefs.getString("assignmentCom" + assignmentKey + students_Array[1+(s*4)] + students_Array[2+(s*4)] + students_Array[3+(s*4)], " , ");
			final String[] score_Array = studentScores.split(",");
			final String[] scorecomment_Array = comment.split(",");
			for (int a=0; a<totalAssignments; a++) {
				// Same length rule as descriptions; a missing entry becomes "", which the missing
				// counts treat as no score.
				if (score_Array.length > a+2) {
					scores[s][a] = score_Array[a+1];
					} else {
					scores[s][a] = "";
					}
				if (scorecomment_Array.length > a+2) {
					comments[s][a] = scorecomment_Array[a+1];
					} else {
					comments[s][a] = ""; 
					}
				}
			}
		}

	public void cacheTitles() {
		for (int t=0; t<totalAssignments; t++) {
			final int assignmentKey = currentYear*10000 + currentMarkingPeriod*100 + currentPeriod;
			final String titleString = prefs.getString("title" + assignmentKey, " , ");
			titleString.split(",");
		}
	}

	/**
	 * Rebuilds the ten bar columns, recounts the bands and sizes each bar in proportion to its
	 * count.
	 */
	public void drawHistogram() {
		int maxVerticalBarHeight;

		// The views are reused between chart modes, so each is detached before being added again;
		// adding a view that still has a parent throws IllegalStateException.
		histogramLayout.removeAllViews();
		histogramLayout.addView(chartTitleView);
		histogramLayout.addView(barLayout);			
		barLayout.removeAllViews();
		for (int v=0; v<10; v++) {
			barLayout.addView(spacerViews[v]);
			barLayout.addView(columnLayouts[v]);
			}

		computeBucketCounts();

		final int barWidth;
		// Phones and small tablets use a sixteenth of the width in portrait and a thirty-second in
		// landscape; for example, 1080 px portrait gives 67. Other devices use 80% or 40% of the
		// width divided by 16.
		if (deviceType.equals("phone") | deviceType.equals("stablet")) {
			final int w;
			if (screenWidth < screenHeight) {
				w = screenWidth/16;
			} else {
				w = screenWidth/32;
			}
			barWidth = (int) (w + 0.5f);
			} else {  // Large screens
				final double w;
				if (screenWidth < screenHeight) {
					w = screenWidth*0.8;
					} else {
					w = screenWidth*0.4;
					}
				barWidth = (int) (w/16 + 0.5);
			}

		// With a tallest count under 5, one student is 1.5 bar widths high (67 px gives 101 px).
		// Otherwise a share of screenHeight/3.5 is divided among the count, plus one in portrait;
		// for example, 1920 px, count 7 and portrait give 548.6/8, which rounds to 69 px, so the
		// tallest bar is 483 px.
		if (maxBucketCount < 5 ) {
			maxVerticalBarHeight = (int) (barWidth*1.5+0.5);
			} else {
			int barCountDivisor = maxBucketCount;
			if (screenWidth < screenHeight) {
				barCountDivisor++;
				}
			maxVerticalBarHeight = (int) ((screenHeight/3.5)/barCountDivisor+0.5);
			}
		// Each bar is first made visible, then hidden again when empty, so a band emptied since
		// the last draw disappears.
		for (int v=0; v<10; v++) { 
			barViews[v].setVisibility(View.VISIBLE);
			barViews[v].setHeight(bucketCounts[v] * maxVerticalBarHeight);
			if (bucketCounts[v] == 0) barViews[v].setVisibility(View.GONE);

			if (bucketCounts[v] != 0) {
				barCountViews[v].setText("" + formatter.format(bucketCounts[v]));
				} else {
				barCountViews[v].setText("");
				}
			// Labels are the lower edge of each band, from 0% to 90%.
			barLabels[v].setText(formatter.format(v*10) + "%");
			}
		}

	/**
	 * Same rebuild as drawHistogram, but with one column per defined standards level and widths
	 * shared evenly across the levels.
	 */
	public void drawLevelChart() {
		int maxVerticalBarHeight, barWidth;

		computeLevelCounts();

		histogramLayout.removeAllViews();
		histogramLayout.addView(chartTitleView);
		histogramLayout.addView(barLayout);			
		barLayout.removeAllViews();

		// levels are shown from highest to lowest
		for (int v=levelCount-1; v>=0; v--) {
			// Only the first levelCount columns are attached, so bars for unused levels never
			// show.
			barLayout.addView(spacerViews[v]);
			barLayout.addView(columnLayouts[v]);
			}

		if (deviceType.equals("phone") | deviceType.equals("stablet")) {
			// The width is split into levelCount+2 parts so there is room for spacers; for
			// example, 1080 px with 4 levels gives 180 px bars.
			barWidth = screenWidth / (levelCount+2);
			} else {  // Large screens
			barWidth = (int) (screenWidth*0.8 / (levelCount+2));
			}

		// Under 5, heights are fixed at a fifth of screenHeight/3.5 per student; for example, 1920
		// px gives 109 px per student.
		if (maxBucketCount < 5) {
			maxVerticalBarHeight = (int)(screenHeight/3.5/5);
			} else {
			maxVerticalBarHeight = (int) ((screenHeight/3.5)/(maxBucketCount+1));
			}
		// Empty levels keep their slot with a transparent bar, so the level labels stay evenly
		// spaced.
		for (int v=0; v<levelCount; v++) {
			barViews[v].setVisibility(View.VISIBLE);
			barViews[v].setHeight(levelCounts[v] * maxVerticalBarHeight);
			barViews[v].setWidth(barWidth);

			if (levelCounts[v] == 0) {
				barViews[v].setBackgroundColor(Color.TRANSPARENT);
				barCountViews[v].setText("");
				} else {
				barViews[v].setBackgroundColor(levelColors[v]);
				barCountViews[v].setText("" + formatter.format(levelCounts[v]));
				}
			barLabels[v].setText(levelNames[v]);
			}
		}

	/**
	 * For every active student, lists all assignments with a missing, absent or blank display
	 * score and emails that list to the chosen recipients, then groups the listed students by
	 * advisor and emails each advisor.
	 */
	public class SendMissingAllTask extends AsyncTask<String, String, String>
		{
		/**
		 * Built when the task is constructed, which happens on the UI thread, so it can be shown
		 * from onPreExecute.
		 */
		public ProgressDialog progressDialog = new ProgressDialog(ViewAssignment.this);
		public String progressText = "0";

		@Override
		public void onPostExecute(String result) {
			progressDialog.dismiss();
			showMissingSummary();
			}

		/**
		 * Fills displayScores before the background work starts, so the comparisons in
		 * doInBackground see current localized values.
		 */
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			fillScoreLabels();
			progressDialog.setMessage(getString(R.string.processing_please_wait));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);
			progressDialog.show();
			}

		@Override
		public String doInBackground(final String... params) {
			// Only these three counters are cleared; showMissingSummary displays them afterwards.
			sentStudentCount = 0;
			sentParentCount = 0;
			sentAdvisorCount = 0;
			// Compacted arrays: only students with at least one missing item take a slot, and
			// reportCount is the number of filled slots.
			final String[] studentInfo = new String[studentCount];
			final String[] studentAdvisors = new String[studentCount];

			final String reportHeading = getString(R.string.missing_assignments);
			int reportCount = 0;

			for (int s=0; s<studentCount; s++) {
				// Integer percent of students started; for example, student 5 of 20 publishes 25.
				// It never reaches 100 because the value is taken before each student is
				// processed.
				progressText = "" + (s*100)/studentCount;
				publishProgress(progressText);

				if (studentStatus[s].equals("active")) {
					String singleStudentReport = reportHeading + "\n" + className + "\n" + studentFirstName[s] + " " + studentLastName[s] + "\n\n";
					// The slot at reportCount is written before the missing count is known; if the
					// student has none, reportCount is not increased and the next student
					// overwrites it.
					studentInfo[reportCount] = studentFirstName[s] + " " + studentLastName[s] + "\n";
					studentAdvisors[reportCount] = advisorName[s];
					int missingAssignments = 0;
					for (int t=0; t<totalAssignments; t++) {
						// Assignments are walked in date order, so titles appear earliest first;
						// EXEMPT, INC and numeric scores are not listed.
						if (displayScores[s][sortedIndex[t]].equals(getString(R.string.missing_plain)) || displayScores[s][sortedIndex[t]].equals(getString(R.string.absent_short)) || displayScores[s][sortedIndex[t]].equals("")) {
							missingAssignments++;
							singleStudentReport = singleStudentReport + titles[sortedIndex[t]].replace("*!", ",") + "\n";
							studentInfo[reportCount] = studentInfo[reportCount] + titles[sortedIndex[t]].replace("*!", ",") + "\n";
							}
						}

					if (missingAssignments > 0) {
						reportCount++;
						// The student email is attempted only when the address passes
						// validateEmail; an invalid address is skipped without being counted.
						if (emailStudents && signedIn) {
							validateEmail(studentEmail[s]);
							if (emailValid) {
								emailSubject = getString(R.string.missing_assignment_report) + " " + studentFirstName[s] + " " + studentLastName[s];
								emailRecipient = studentEmail[s];
								try {
									sendEmail(gmailService, accountName, createEmail(emailRecipient, accountName, emailSubject, singleStudentReport));
									sentStudentCount++;
									} catch (final MessagingException e) {
										e.printStackTrace();
									} catch (final UserRecoverableAuthIOException e) {
										e.printStackTrace();
										// Starts Google's consent screen and ends the task;
										// onPostExecute still shows the summary, and a RESULT_OK
										// with code 1002 runs the whole task again.
										startActivityForResult(e.getIntent(), 1002);
										return null;
									} catch (final IOException e) {
										e.printStackTrace();
									} 
								}
							}

						// Parent and guardian are handled separately and each adds to
						// sentParentCount, so one student can add 2.
						if (emailParents && signedIn) {
							if (parentDelivery[s].equals("Both") || parentDelivery[s].equals("Email")) {
								validateEmail(parentEmail[s]);
								if (emailValid) {
									emailSubject = getString(R.string.missing_assignment_report) + " " + studentFirstName[s] + " " + studentLastName[s];
									try {
										sendEmail(gmailService, accountName, createEmail(parentEmail[s], accountName, emailSubject, singleStudentReport));
										sentParentCount++;
										} catch (final MessagingException e) {
											e.printStackTrace();
										} catch (final UserRecoverableAuthIOException e) {
											e.printStackTrace();
											startActivityForResult(e.getIntent(), 1002);
											return null;
										} catch (final IOException e) {
											e.printStackTrace();
										} 
									}
								}
							if (guardianDelivery[s].equals("Both") || guardianDelivery[s].equals("Email")) {
								validateEmail(guardianEmail[s]);
								if (emailValid) {
									emailSubject = getString(R.string.missing_assignment_report) + " " + studentFirstName[s] + " " + studentLastName[s];
									try {
										sendEmail(gmailService, accountName, createEmail(guardianEmail[s], accountName, emailSubject, singleStudentReport));
										sentParentCount++;
										} catch (final MessagingException e) {
											e.printStackTrace();
										} catch (final UserRecoverableAuthIOException e) {
											e.printStackTrace();
											startActivityForResult(e.getIntent(), 1002);
											return null;
										} catch (final IOException e) {
											e.printStackTrace();
										} 
									}
								}
							}
						}
					}
				}	

			// Rebuilds the advisor directory from its stored list and sends each advisor the
			// missing lists of the students whose advisor name matches.
			if (notifyAdvisors && signedIn) {
				// Four fields per advisor after the leading placeholder: the name at position 1
				// and the email at position 3 of each group.
				final String advisors = prefs.getString("advisors", " , ");
				final String[] advisor_Array = advisors.split(",");
				final int advisors_count= (advisor_Array.length-2)/4;
				int advisorCount = 0;
				// every advisor entry is counted, also ones without an email address
				for (int a=0; a<advisors_count; a++) {
					advisor_Array[3+(a*4)].equals("");
					advisorCount++;
					}
				// Both arrays have one slot per stored advisor, so ax ends equal to
				// advisors_count.
				final String[] advisorNames = new String[advisorCount];
				final String[] advisorEmails = new String[advisorCount];
				int ax = 0;
				for (int d=0; d<advisors_count; d++) {
					advisor_Array[3+(d*4)].equals("");
					advisorNames[ax] = advisor_Array[d*4+1];
					advisorEmails[ax] = advisor_Array[d*4+3];
					ax++;
					}

				String[] advisorReport = new String[ax];
				for (int x=0; x<ax; x++) {
					advisorReport[x] = "";
					}

				final String subjectTitle = getString(R.string.advisor_notification_class) + " " + className;
				for (int e=0; e<ax; e++) {
					boolean advisorIncluded = false;
					// Matching is by exact advisor name; a student whose stored advisor name
					// differs in spelling or case reaches no advisor.
					for (int d=0; d<reportCount; d++) {
						if (studentAdvisors[d].equals(advisorNames[e])) {
							advisorReport[e] = advisorReport[e] + studentInfo[d] + "\n\n";
							advisorIncluded = true;
							}
						}
					if (advisorIncluded) {
						validateEmail(advisorEmails[e]);
						if (emailValid) {
							try {
								sendEmail(gmailService, accountName, createEmail(advisorEmails[e], accountName, subjectTitle, advisorReport[e]));
								sentAdvisorCount++;
								} catch (final UserRecoverableAuthIOException e1) {
									e1.printStackTrace();
									startActivityForResult(e1.getIntent(), 1002);
									return null;
							} catch (final MessagingException e1) {
								e1.printStackTrace();
							} catch (final IOException e1) {
								e1.printStackTrace();
							} 
							}
						}
					}
				}
			return null;
			}

		/**
		 * The progress value is read from the progressText field, not from the published argument,
		 * which is only logged.
		 */
		@Override
		public void onProgressUpdate(String... strings) {
			Log.d("ANDRO_ASYNC", strings[0]);
			progressDialog.setProgress(Integer.parseInt(progressText));
			}
		}

	/**
	 * For the selected assignment only, emails each active student with a missing, absent or blank
	 * display score, plus that student's chosen parent and guardian addresses and advisors, then
	 * opens the SMS screen when SMS or parent delivery was chosen.
	 */
	public class SendMissingCurrentTask extends AsyncTask<String, String, String>
		{
		public ProgressDialog progressDialog = new ProgressDialog(ViewAssignment.this); 

		@Override
		public void onPostExecute(String result) {
			progressDialog.dismiss();
			// SMSIntentView is opened after the emails are finished, with the assignment text and
			// the student list below.
			if (sendSmsStudents || emailParents) {
				final Intent smsMsIntent = new Intent(ViewAssignment.this, SMSIntentView.class);
				smsMsIntent.putExtra("scale", scale);
				smsMsIntent.putExtra("deviceType", deviceType);
				smsMsIntent.putExtra("smsStudents", sendSmsStudents);
				smsMsIntent.putExtra("smsParents", emailParents);
				smsMsIntent.putExtra("type", "missingAssignment");
				final String assignmentInfo = getString(R.string.class_label) + ": " + className + "\n" + titles[sortedIndex[selectedIndex]].replace("*!", ",") + "\n";
				smsMsIntent.putExtra("assignmentInfo", assignmentInfo);
				smsMsIntent.putExtra("className", className.replace("*!", ","));

				// Payload for SMSIntentView in the store's list shape: a " ," start, seven fields
				// per student (first name, last name, parent name in the id slot, student phone,
				// parent phone, guardian phone, display score) and a closing " ". A phone is left
				// empty when that contact did not choose "SMS" or "Both".
				String studentPhoneNumbers;
				studentPhoneNumbers = " ,";
				for (int s=0; s<studentCount; s++) {
					// Only missing and absent display scores go into the SMS list; a blank score,
					// which does get an email, is not included.
					if (displayScores[s][sortedIndex[selectedIndex]].equals(getString(R.string.missing_plain)) || displayScores[s][sortedIndex[selectedIndex]].equals(getString(R.string.absent_short))) {
						studentPhoneNumbers = studentPhoneNumbers + studentFirstName[s] + ",";
						studentPhoneNumbers = studentPhoneNumbers + studentLastName[s] + ",";
						studentPhoneNumbers = studentPhoneNumbers + parentName[s] + ",";
						studentPhoneNumbers = studentPhoneNumbers + studentPhone[s] + ",";
						if (parentDelivery[s].equals("SMS") || parentDelivery[s].equals("Both")) {
							studentPhoneNumbers = studentPhoneNumbers + parentPhone[s] + ",";
							} else {
							studentPhoneNumbers = studentPhoneNumbers + ",";
							}
						if (guardianDelivery[s].equals("SMS") || guardianDelivery[s].equals("Both")) {
							studentPhoneNumbers = studentPhoneNumbers + guardianPhone[s] + ",";
							} else {
							studentPhoneNumbers = studentPhoneNumbers + ",";
							}
						studentPhoneNumbers = studentPhoneNumbers + displayScores[s][sortedIndex[selectedIndex]] + ",";
						}
					}
				studentPhoneNumbers = studentPhoneNumbers + " ";
				smsMsIntent.putExtra("data", studentPhoneNumbers);
				startActivity(smsMsIntent);
				}
			}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.processing_please_wait));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.show();
			}

		@Override
		public String doInBackground(final String... params) {
			// The assignment text is fixed for the run, so it is built once before the student
			// loop.
			pendingCount = 0;
			skippedCount = 0;
			sentStudentCount = 0;
			sentParentCount = 0;
			sentAdvisorCount = 0;
			String singleStudentReport;

			// An optional stored header goes at the top of student emails, followed by a line
			// break only when it is not empty.
			final String studentHeaderText = prefs.getString("smsHeaderText", "");
			String smsText;
			if (!studentHeaderText.equals("")) {
				smsText = studentHeaderText + "\n";
				} else {
				smsText = studentHeaderText;
				}
			final String assignmentInfo = getString(R.string.class_label) + ": " + className + "\n" + titles[sortedIndex[selectedIndex]].replace("*!", ",") + "\n";

			for (int s=0; s<studentCount; s++) {
				if (studentStatus[s].equals("active")) {
					singleStudentReport = smsText + studentFirstName[s] + " " + studentLastName[s] + "\n" + assignmentInfo + getString(R.string.current_grade) + displayScores[s][sortedIndex[selectedIndex]];

					// Student emails need both emailStudents and signedIn; the score test matches
					// the one used for parents and advisors.
					if (emailStudents && signedIn && (displayScores[s][sortedIndex[selectedIndex]].equals(getString(R.string.missing_plain)) || displayScores[s][sortedIndex[selectedIndex]].equals(getString(R.string.absent_short)) || displayScores[s][sortedIndex[selectedIndex]].equals(""))) {
						validateEmail(studentEmail[s]);
						if (emailValid) {  // one email per student
							sentTotalCount++;
							emailSubject = getString(R.string.missing_assignment_summary) + studentFirstName[s] + " " + studentLastName[s];
							emailRecipient = studentEmail[s];
							try {
								sendEmail(gmailService, accountName, createEmail(emailRecipient, accountName, emailSubject, singleStudentReport));
								} catch (final MessagingException e) {
									e.printStackTrace();
								} catch (final UserRecoverableAuthIOException e) {
									e.printStackTrace();
									// In this student loop the consent screen is started but the
									// task keeps going, while the parent and guardian branches
									// below stop the task after asking for consent.
									startActivityForResult(e.getIntent(), 1001);
								} catch (final IOException e) {
									e.printStackTrace();
								} 
							sentStudentCount ++;
							}
						}
					}
				}

			// Parent and guardian emails use their own report, which starts with a line break and
			// leaves out the SMS header.
			if (emailParents) {
				for (int s=0; s<studentCount; s++) {
					if (studentStatus[s].equals("active")) {
						singleStudentReport = "\n" + studentFirstName[s] + " " + studentLastName[s] + "\n" + assignmentInfo + getString(R.string.current_grade) + displayScores[s][sortedIndex[selectedIndex]];

						if (signedIn && (displayScores[s][sortedIndex[selectedIndex]].equals(getString(R.string.missing_plain)) || displayScores[s][sortedIndex[selectedIndex]].equals(getString(R.string.absent_short)) || displayScores[s][sortedIndex[selectedIndex]].equals(""))) {
							if (parentDelivery[s].equals("Both") || parentDelivery[s].equals("Email")) {
								validateEmail(parentEmail[s]);
								if (emailValid) {
									emailSubject = getString(R.string.missing_assignment_summary) + studentFirstName[s] + " " + studentLastName[s];
									try {
										// The body gets one more leading line break on top of the
										// one already in singleStudentReport.
										sendEmail(gmailService, accountName, createEmail(parentEmail[s], accountName, emailSubject, "\n" + singleStudentReport));
										sentParentCount++;
										sentTotalCount++;
										} catch (final MessagingException e) {
											e.printStackTrace();
										} catch (final UserRecoverableAuthIOException e) {
											e.printStackTrace();
											startActivityForResult(e.getIntent(), 1001);
											return null;
										} catch (final IOException e) {
											e.printStackTrace();
										} 
									}
								}
							if (guardianDelivery[s].equals("Both") || guardianDelivery[s].equals("Email")) {
								validateEmail(guardianEmail[s]);
								if (emailValid) {
									emailSubject = getString(R.string.missing_assignment_summary) + studentFirstName[s] + " " + studentLastName[s];
									try {
										sendEmail(gmailService, accountName, createEmail(guardianEmail[s], accountName, emailSubject, "\n" + singleStudentReport));
										sentParentCount++;
										sentTotalCount++;
										} catch (final MessagingException e) {
											e.printStackTrace();
										} catch (final UserRecoverableAuthIOException e) {
											e.printStackTrace();
											startActivityForResult(e.getIntent(), 1001);
											return null;
										} catch (final IOException e) {
											e.printStackTrace();
										} 
									}
								}
							}
						}
					}
				}

			// Same directory parsing as SendMissingAllTask, but the students are taken straight
			// from the arrays and filtered on the selected assignment.
			if (notifyAdvisors && signedIn) {
				final String advisors = prefs.getString("advisors", " , ");
				final String[] advisor_Array = advisors.split(",");
				final int advisorsCount = (advisor_Array.length-2)/4;
				int advisorCount = 0;
				// every advisor entry is counted, also ones without an email address
				for (int a=0; a<advisorsCount; a++) {
					advisor_Array[3+(a*4)].equals("");
					advisorCount++;
					}
				final String[] advisorNames = new String[advisorCount];
				final String[] advisorEmails = new String[advisorCount];
				int ax = 0;
				for (int d=0; d<advisorsCount; d++) {
					advisor_Array[3+(d*4)].equals("");
					advisorNames[ax] = advisor_Array[d*4+1];
					advisorEmails[ax] = advisor_Array[d*4+3];
					ax++;
					}
				String[] advisorReport = new String[ax];
				for (int x=0; x<ax; x++) {
					advisorReport[x] = "";
					}
				// build advisor Info reports
				final String subjectTitle = getString(R.string.advisor_missing_assignment_subject) + className + " - " + titles[sortedIndex[selectedIndex]].replace("*!", ",");
				// Each advisor gets a list of matching active students whose selected score is
				// missing, absent or blank; advisors with no such student get no email.
				for (int e=0; e<ax; e++) {
					boolean advisorIncluded = false;
					for (int d=0; d<studentCount; d++) {
						if (studentStatus[d].equals("active") && advisorName[d].equals(advisorNames[e])) {
							if (displayScores[d][sortedIndex[selectedIndex]].equals(getString(R.string.missing_plain)) || displayScores[d][sortedIndex[selectedIndex]].equals(getString(R.string.absent_short)) || displayScores[d][sortedIndex[selectedIndex]].equals("")) {
								advisorReport[e] = advisorReport[e] + studentFirstName[d] + " " + studentLastName[d] + "\n";
								advisorIncluded = true;
								}
							}
						}
					if (advisorIncluded) {
						validateEmail(advisorEmails[e]);
						if (emailValid) {
							try {
								sendEmail(gmailService, accountName, createEmail(advisorEmails[e], accountName, subjectTitle, advisorReport[e]));
								} catch (final MessagingException e1) {
									// Consent errors reach the IOException branch here, so the
									// loop continues to the next advisor without asking for
									// consent.
									e1.printStackTrace();
							} catch (final IOException e1) {
								e1.printStackTrace();
							} 
							sentAdvisorCount++;
							}
						}
					}
				}
			return null;
			}
		}

	/**
	 * Builds the recipient dialog for one of three send types: "currentMissing", "allMissing", or
	 * anything else, which is treated as the current-grade report.
	 */
	public void showSendOptions(final String sendType) { // missing current, all
		String messageString = "";
		if (sendType.equals("currentMissing")) {
			messageString = getString(R.string.send_current_grade_missing_msg_instruction);
			} else if (sendType.equals("allMissing")) {
				messageString = getString(R.string.send_all_missing_msgs_instruction);
				} else {  // sendtype == currentGrade
					messageString = getString(R.string.send_current_grade_msg_instruction);
				}

		// The checkbox texts and the flags they set do not line up one to one; the Send handler
		// below is the mapping that counts.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		final int padding = (int) (5*scale);
		final LinearLayout dialogLayout = new LinearLayout(ViewAssignment.this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		dialogLayout.setPadding(padding*2, padding*3, padding*2, padding);

		final TextView txtViewA = new TextView(this);
		txtViewA.setText(getString(R.string.students_label));
		txtViewA.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
		txtViewA.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		txtViewA.setPadding(paddingUnit*6, 0, 0, 0);
		// *****************************************************************
		LinearLayout phoneNoteLayout = new LinearLayout(this);
		phoneNoteLayout.setOrientation(LinearLayout.HORIZONTAL);
		phoneNoteLayout.setPadding(padding*6, 0, padding, 0);

		final CheckBox checkBox0 = new CheckBox(this);
		checkBox0.setText(getString(R.string.students_label));
		checkBox0.setPadding(paddingUnit, paddingUnit*2, paddingUnit, paddingUnit*2);
		checkBox0.setTextSize(16);

		final CheckBox checkBox1 = new CheckBox(this);
		checkBox1.setText(getString(R.string.this_student_only));
		checkBox1.setTextSize(12);

		final CheckBox checkBox2 = new CheckBox(this);
		checkBox2.setText(getString(R.string.all_students_plain));
		checkBox2.setTextSize(12);

		final TextView txtViewC = new TextView(this);
		txtViewC.setTextSize(12);
		txtViewC.setPadding(paddingUnit*6, 0, paddingUnit*4, paddingUnit*3);

		phoneNoteLayout.addView(checkBox1);
		phoneNoteLayout.addView(checkBox2);

		// Only the current-missing dialog shows the students heading with the two small boxes; the
		// other types show the single checkBox0 instead.
		if (sendType.equals("currentMissing")) {
			dialogLayout.addView(txtViewA); // Students
			dialogLayout.addView(phoneNoteLayout);
			}
		else {
			dialogLayout.addView(checkBox0);
			}
		dialogLayout.addView(txtViewC);
		// *****************************************************************		
		final CheckBox checkBox5 = new CheckBox(this);
		// Its Send mapping sets emailParents, whatever its label says.
		checkBox5.setText(getString(R.string.select_all));
		checkBox5.setPadding(paddingUnit, paddingUnit*2, paddingUnit, paddingUnit*2);
		checkBox5.setTextSize(16);
		
		final TextView parentTxtViewA = new TextView(this);
		parentTxtViewA.setTextSize(12);
		parentTxtViewA.setText(getString(R.string.parents_parens_guardians_plain));
		parentTxtViewA.setPadding(padding*8, 0, padding*4, padding *3);

		// *****************************************************************		
		final CheckBox checkBox3 = new CheckBox(this); //Advisors
		checkBox3.setText(getString(R.string.advisors));
		checkBox3.setPadding(paddingUnit, paddingUnit*2, paddingUnit, paddingUnit*2);
		checkBox3.setTextSize(16);

		final TextView txtViewD = new TextView(this);
		txtViewD.setTextSize(12);
		txtViewD.setPadding(padding*8, 0, padding*4, padding*3);
		// *****************************************************************		

		dialogLayout.addView(checkBox5);
		// The parent and advisor notes are added only for the current-missing dialog.
		if (sendType.equals("currentMissing")) {
			dialogLayout.addView(parentTxtViewA);
			}
		dialogLayout.addView(checkBox3);
		if (sendType.equals("currentMissing")) {
			dialogLayout.addView(txtViewD);
			}

		// When not signed in, checkBox2 and the advisor box are disabled and both notes show the
		// email-configuration text; checkBox0, checkBox1 and checkBox5 stay enabled.
		if (signedIn) {
			txtViewD.setText(getString(R.string.advisors_missing_assignment_instruction));
			txtViewC.setVisibility(View.GONE);
			} else {
			checkBox2.setEnabled(false);
			checkBox3.setEnabled(false);
			txtViewD.setText(getString(R.string.email_config));
			txtViewD.setTextColor(ContextCompat.getColor(this, R.color.dark_gray_text));
			txtViewC.setText(getString(R.string.email_config));
			txtViewC.setTextColor(ContextCompat.getColor(this, R.color.dark_gray_text));
			}
		alertDialog.setMessage(messageString);

		alertDialog.setView(dialogLayout);
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// All four flags are cleared on every press, so choices from an earlier dialog
				// never carry over.
				boolean sendRequested = false;
				sendSmsStudents = false;
				emailStudents = false;
				emailParents = false;
				notifyAdvisors = false;
				// checkBox0 and checkBox2 both set emailStudents, checkBox1 sets sendSmsStudents,
				// checkBox5 sets emailParents and checkBox3 sets notifyAdvisors.
				if (checkBox0.isChecked()) { 
					emailStudents = true;
					sendRequested = true;
					}
				if (checkBox1.isChecked()) { 
					sendSmsStudents = true;
					sendRequested = true;
					}
				if (checkBox2.isChecked()) { 
					emailStudents = true;
					sendRequested = true;
					}
				if (checkBox5.isChecked()) { 
					emailParents = true;
					sendRequested = true;
					}
				if (checkBox3.isChecked()) { 
					notifyAdvisors = true;
					sendRequested = true;
					}

				// Nothing happens unless at least one box was checked; the current-grade path
				// first asks for the message text through showSmsComposer.
				if (sendRequested) {
					// This path fills displayScores here, while SendMissingAllTask fills it in its
					// own onPreExecute.
					if (sendType.equals("currentMissing")) {
						fillScoreLabels();
						new SendMissingCurrentTask().execute("hi", null, null);
						} else if (sendType.equals("allMissing")) {
							new SendMissingAllTask().execute("hi", null, null);
							} else {
							showSmsComposer();
							}
					}
				}
			});
		alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				}
			});
		// Opens the bulk email settings screen; the dialog closes and must be opened again
		// afterwards.
		alertDialog.setNeutralButton(getString(R.string.options), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final Intent settingsSmsEmailOptionsIntent = new Intent(ViewAssignment.this, SettingsBulkEmailOptions.class);
				settingsSmsEmailOptionsIntent.putExtra("scale", scale);
				settingsSmsEmailOptionsIntent.putExtra("deviceType", deviceType);
				settingsSmsEmailOptionsIntent.putExtra("market", market);
				startActivity(settingsSmsEmailOptionsIntent);
				}
			});
		final AlertDialog alert = alertDialog.create();
		alert.show();
		}


	/**
	 * Free text typed in showSmsComposer; it starts each student report and each advisor report in
	 * SendGradeMessageTask.
	 */
	public String messageText;

	/**
	 * Sends every active student's result on the selected assignment, with the typed message, to
	 * the student and to the chosen parent and guardian addresses, then a table of results to each
	 * advisor.
	 */
	public class SendGradeMessageTask extends AsyncTask<String, String, String>
		{  
		public ProgressDialog progressDialog = new ProgressDialog(ViewAssignment.this); 
		public String progressText = "0";

		@Override
		public void onPostExecute(String result) {
			progressDialog.dismiss();
			showMissingSummary();
			}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.processing_please_wait));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.show();
			}

		@Override
		public String doInBackground(final String... params) {
			String gradeString;
			int numberToProcess;  
			pendingCount = 0;
			skippedCount = 0;
			sentStudentCount = 0;
			sentParentCount = 0;
			sentAdvisorCount = 0;
			int processedCount = 0;

			// The progress denominator counts studentCount once for each chosen channel; for
			// example, 20 students with both channels give 40.
			if (emailStudents) numberToProcess = studentCount;
				else numberToProcess = 0;
			if (emailParents) numberToProcess = numberToProcess + studentCount;
			
			final String studentHeaderText = prefs.getString("smsHeaderText", "");
			String smsText;
			if (!studentHeaderText.equals("")) {
				smsText = studentHeaderText + "\n";
				} else {
				smsText = studentHeaderText;
				}

			for (int s=0; s<studentCount; s++) {
				if (studentStatus[s].equals("active")) {
					// Special tokens keep their localized display text, an empty score becomes the
					// "no grade entered" string, and any other value gets the maximum appended;
					// for example, "8" with 10 points becomes "8/10".
					if (scores[s][sortedIndex[selectedIndex]].equals("MISSING")) {
						gradeString = displayScores[s][sortedIndex[selectedIndex]];
						} else if (scores[s][sortedIndex[selectedIndex]].equals("ABSENT")) {
						gradeString = displayScores[s][sortedIndex[selectedIndex]];
						} else if (scores[s][sortedIndex[selectedIndex]].equals("EXEMPT")) {
						gradeString = displayScores[s][sortedIndex[selectedIndex]];
						} else if (scores[s][sortedIndex[selectedIndex]].equals("INC")) {
						gradeString = displayScores[s][sortedIndex[selectedIndex]];
						} else if (scores[s][sortedIndex[selectedIndex]].equals("")) {
						gradeString = getString(R.string.no_grade_entered);
						} else {
						gradeString = displayScores[s][sortedIndex[selectedIndex]] + "/" + formatPoints(maxPoints[sortedIndex[selectedIndex]]);
						}

					// Report lines, in order: header, typed message, student name, class,
					// assignment, an optional category, maximum points and the grade; a comment is
					// added only when one exists.
					String singleStudentReport = smsText + messageText + "\n" + studentFirstName[s] + " " + studentLastName[s] + "\n" + 
						getString(R.string.class_label) + ": " + className + "\n" + 
						getString(R.string.assignment_label) + ": " + titles[sortedIndex[selectedIndex]].replace("*!", ",") + "\n";
							if (categoryEnabled) {
								singleStudentReport = singleStudentReport + getString(R.string.category_label) + ": " + categories[sortedIndex[selectedIndex]] + "\n";
								}
							singleStudentReport = singleStudentReport + getString(R.string.points_label) + ": " + formatPoints(maxPoints[sortedIndex[selectedIndex]]) + "\n" +
							getString(R.string.grade_label) + ": " + gradeString;
					// Stored comments turn "*!" back into commas, as titles do.
					if (!comments[s][sortedIndex[selectedIndex]].equals("")) {
						singleStudentReport = singleStudentReport + "\n" + getString(R.string.comment_label) + ":  " + comments[s][sortedIndex[selectedIndex]].replace("*!", ",");
						}
					// Student emails are tried whenever emailStudents is set; the menu only opens
					// this flow when signedIn is true.
					if (emailStudents) {
						validateEmail(studentEmail[s]);
						if (emailValid) {
							sentTotalCount++;
							notes = singleStudentReport;
							emailSubject = getString(R.string.class_grade_report) + studentFirstName[s] + " " + studentLastName[s];
							emailRecipient = studentEmail[s];
							try {
								sendEmail(gmailService, accountName, createEmail(emailRecipient, accountName, emailSubject, notes));
								sentStudentCount++;
								} catch (final MessagingException e) {
									e.printStackTrace();
								} catch (final UserRecoverableAuthIOException e) {
									e.printStackTrace();
									// The consent screen is started with code 1003 but the loop
									// keeps going, so several consent prompts can open in one run.
									startActivityForResult(e.getIntent(), 1003);
								} catch (final IOException e) {
									e.printStackTrace();
								}
							}
						processedCount++;
						}
					if (signedIn && emailParents) {
						if (parentDelivery[s].equals("Both") || parentDelivery[s].equals("Email")) {
							validateEmail(parentEmail[s]);
							if (emailValid) {
								sentTotalCount++;
								notes = singleStudentReport;
								emailSubject = getString(R.string.class_grade_report) + studentFirstName[s] + " " + studentLastName[s];
								emailRecipient = parentEmail[s];
								try {
									sendEmail(gmailService, accountName, createEmail(emailRecipient, accountName, emailSubject, notes));
									sentParentCount++;
									} catch (final MessagingException e) {
										e.printStackTrace();
									} catch (final UserRecoverableAuthIOException e) {
										e.printStackTrace();
										startActivityForResult(e.getIntent(), 1003);
									} catch (final IOException e) {
										e.printStackTrace();
									}
								}
							} 
						if (guardianDelivery[s].equals("Both") || guardianDelivery[s].equals("Email")) {
							validateEmail(guardianEmail[s]);
							if (emailValid) {
								sentTotalCount++;
								notes = singleStudentReport;
								emailSubject = getString(R.string.class_grade_report) + studentFirstName[s] + " " + studentLastName[s];
								emailRecipient = guardianEmail[s];
								try {
									sendEmail(gmailService, accountName, createEmail(emailRecipient, accountName, emailSubject, notes));
									sentParentCount++;
									} catch (final MessagingException e) {
										e.printStackTrace();
									} catch (final UserRecoverableAuthIOException e) {
										e.printStackTrace();
										startActivityForResult(e.getIntent(), 1003);
									} catch (final IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
						// Increased once more per active student after the parent step, on top of
						// the student-step increase; the published value is
						// processedCount*100/numberToProcess, which is only computed when the
						// denominator is above 0.
						processedCount++;
						if (numberToProcess > 0) {
							progressText = "" + (processedCount*100)/numberToProcess;
							publishProgress(progressText);
							}
					}
				}
			// Advisor reports start with a shared header, then add one padded line per matching
			// active student with any score, not only missing ones.
			if (notifyAdvisors && signedIn) {
				final String advisors = prefs.getString("advisors", " , ");
				final String[] advisor_Array = advisors.split(",");
				final int advisorsCount = (advisor_Array.length-2)/4;
				int advisorCount = 0;
				// every advisor entry is counted, also ones without an email address
				for (int d=0; d<advisorsCount; d++) {
					advisor_Array[3+(d*4)].equals("");
					advisorCount++;
					}
				final String[] advisorNames = new String[advisorCount];
				final String[] advisorEmails = new String[advisorCount];

				int ax = 0;
				for (int y=0; y<advisorsCount; y++) {
					advisor_Array[3+(y*4)].equals("");
					advisorNames[ax] = advisor_Array[y*4+1];
					advisorEmails[ax] = advisor_Array[y*4+3];
					ax++;
					}

				String[] advisorReport = new String[ax];
				for (int x2=0; x2<ax; x2++) {
					// The message, assignment, optional category and points, followed by a blank
					// line, form the top of every advisor's report.
					advisorReport[x2] = messageText + "\n" + 
										getString(R.string.assignment_label) + ": " + titles[sortedIndex[selectedIndex]].replace("*!", ",") + "\n";
					if (categoryEnabled) {
						advisorReport[x2] = advisorReport[x2] + getString(R.string.category_label) + ": " + categories[sortedIndex[selectedIndex]] + "\n";
						}						
					advisorReport[x2] = advisorReport[x2] + getString(R.string.points_label) + ": " + formatPoints(maxPoints[sortedIndex[selectedIndex]]) + "\n\n";
					}
				// Cleared here, so when the advisor step runs sentTotalCount ends up counting
				// advisor emails only.
				sentTotalCount = 0;			
				final String subjectTitle = getString(R.string.assignment_grades_for) + className;
				for (int e=0; e<ax; e++) {
					boolean advisorIncluded = false;
					for (int d=0; d<studentCount; d++) {
						if (studentStatus[d].equals("active") && advisorName[d].equals(advisorNames[e])) {
							if (scores[d][sortedIndex[selectedIndex]].equals("MISSING")) {
								gradeString = displayScores[d][sortedIndex[selectedIndex]];
								} else if (scores[d][sortedIndex[selectedIndex]].equals("ABSENT")) {
								gradeString = displayScores[d][sortedIndex[selectedIndex]];
								} else if (scores[d][sortedIndex[selectedIndex]].equals("EXEMPT")) {
								gradeString = displayScores[d][sortedIndex[selectedIndex]];
								} else if (scores[d][sortedIndex[selectedIndex]].equals("INC")) {
								gradeString = displayScores[d][sortedIndex[selectedIndex]];
								} else if (scores[d][sortedIndex[selectedIndex]].equals("")) {
								gradeString = getString(R.string.no_grade_entered);
								} else {
								gradeString = displayScores[d][sortedIndex[selectedIndex]] + "/" + formatPoints(maxPoints[sortedIndex[selectedIndex]]);
								}
							// pad the grade to a column width of 15 characters
							String gradeStringPadded = "";
							// The spaces fill the grade out to 15 characters before the name; for
							// example, "8/10" gets 11 spaces, and a grade of 15 or more characters
							// gets none.
							for (int x=0; x<15-gradeString.length(); x++) {
								gradeStringPadded = gradeStringPadded + " ";
								}
							advisorReport[e] = advisorReport[e] + gradeString + gradeStringPadded + studentFirstName[d] + " " + studentLastName[d] + "\n";
							advisorIncluded = true;
							}
						}
					if (advisorIncluded) {
						validateEmail(advisorEmails[e]);
						if (emailValid) {
							sentTotalCount++;
							notes = advisorReport[e];
							emailRecipient = advisorEmails[e];
							try {
								sendEmail(gmailService, accountName, createEmail(emailRecipient, accountName, subjectTitle, notes));
								sentAdvisorCount++;
								} catch (final MessagingException e1) {
									e1.printStackTrace();
								} catch (final IOException e1) {
									e1.printStackTrace();
								}
							}
						}
					// Advisors also add to processedCount, so the published percent can go past
					// 100 when advisors are notified.
					processedCount++;
					if (numberToProcess > 0) {
						progressText = "" + (processedCount*100)/numberToProcess;
						publishProgress(progressText);
						}
					}
				}

			return null;
			}

		/**
		 * Same field-based progress update as in SendMissingAllTask.
		 */
		@Override
		public void onProgressUpdate(String... strings) {
			Log.d("ANDRO_ASYNC", strings[0]);
			progressDialog.setProgress(Integer.parseInt(progressText));
			}
		}

	/**
	 * Code 101 returns from EditAssignment; codes 1001, 1002 and 1003 return from Google's consent
	 * screen and restart the matching send task from the beginning.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode) {
			case 101:
				if (resultCode == RESULT_OK) {
					// Data is reloaded first because the edit may have changed dates and therefore
					// the sort order.
					loadAssignments();
					final String assignmentTitle = data.getStringExtra("aTitleString");

					int foundIndex = 0;
					// Picks the last date-order position whose stored title equals the returned
					// one, and falls back to position 0 when none matches.
					for (int t=0; t<totalAssignments; t++) {
						if (titles[sortedIndex[t]].equals(assignmentTitle)) {
							foundIndex = t;
							}
						}
					selectedIndex = foundIndex;
					}
				break;

			case 1001:
				if (resultCode == RESULT_OK) {
					// Display scores are refilled before the restart, as the Send button does for
					// this task.
					fillScoreLabels();
					new SendMissingCurrentTask().execute("hi", null, null);
					}
				break;

			case 1002:
				if (resultCode == RESULT_OK) {
					new SendMissingAllTask().execute("hi", null, null);
					}
				break;

			case 1003:
				if (resultCode == RESULT_OK) {
					fillScoreLabels();
					new SendGradeMessageTask().execute("hi", null, null);
					}
				break;

			default:
				break;
		}
	}

	/**
	 * Shown instead of the send dialog when a subscription or trial is active but no Gmail account
	 * is stored; Options opens the same settings screen as the send dialog.
	 */
	public void showPremiumPrompt() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.alert));
		builder.setMessage(getString(R.string.premium_setup_instruction));

		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.options), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final Intent settingsSmsEmailOptionsIntent = new Intent(ViewAssignment.this, SettingsBulkEmailOptions.class);
				settingsSmsEmailOptionsIntent.putExtra("scale", scale);
				settingsSmsEmailOptionsIntent.putExtra("deviceType", deviceType);
				settingsSmsEmailOptionsIntent.putExtra("market", market);
				startActivity(settingsSmsEmailOptionsIntent);
				}
			});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				}
			});
		final AlertDialog alert11 = builder.create();
		alert11.show();

		}

	/**
	 * A dismiss-only dialog, used for the first and last assignment messages in the bottom
	 * navigation.
	 */
	public void showAlert(final String title, final String message) {
		final AlertDialog.Builder bld = new AlertDialog.Builder(this);
			bld.setTitle(title)
				.setMessage(message)
				.setCancelable(true)
				.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					}
					});
		final AlertDialog alert = bld.create();
		alert.show();
		}

	/**
	 * Reads the intent extras and display preferences, loads assignments, builds the whole view
	 * tree and the ten reusable bar columns, and then loads the roster; onResume fills in the
	 * values.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object is cast to GlobalVar, so the app must be declared with that
		// Application class.
		final GlobalVar globalVar = (GlobalVar) getApplicationContext();
		isSubscribed = globalVar.isSubscribed();
		isTrialActive = globalVar.isTrialActive();

		final TypedValue tv = new TypedValue();
		getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, tv, true);

		// Mode 0 is Context.MODE_PRIVATE; every read in this class uses this one preferences file.
		prefs = getSharedPreferences("UserDB", privateMode);
		prefsEditor = prefs.edit();

		final Bundle bundle = getIntent().getExtras();
		totalAssignments = bundle.getInt("totalAssignments");
		currentYear = bundle.getInt("currentYear");
		currentMarkingPeriod = bundle.getInt("currentMP");
		currentPeriod = bundle.getInt("currentPeriod");
		defaultYnValue = prefs.getString("defaultAssignmentYNValue", "Y");
		defaultPointsValue = prefs.getString("defaultAssignmentPointsValue", "");

		scale = bundle.getFloat("scale");
		market = bundle.getString("market");
		className = bundle.getString("className");
		deviceType = bundle.getString("deviceType");

		// A saved position, stored in onSaveInstanceState, takes precedence over the assignment
		// chosen in the launching screen.
		if (savedInstanceState != null) selectedIndex = savedInstanceState.getInt("selectedAssignment");
			else selectedIndex = bundle.getInt("currentAssignment");

		paddingUnit = (int)(5*scale);

		final DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
		decimalSeparator = prefs.getString("dseparator", "" + symbols.getDecimalSeparator());
		classKey = currentYear*10000 + currentMarkingPeriod*100 + currentPeriod;
		categoryEnabled = prefs.getBoolean("categoryEnabled" + classKey, false);
		weightingEnabled = prefs.getBoolean("weightingEnabled" + classKey, false);
		standardEnabled = prefs.getBoolean("standardEnabled" + classKey, false);

		// Triples of name, short code and threshold after a placeholder; with the default, name
		// index 13 is empty, so the fifth level is unnamed and its threshold at index 15 parses to
		// 0.
		final String standardValues = prefs.getString("standardValues", " ,Exceeding,E,100,Meeting,M,85,Approaching,A,70,Beginning,B,50,,,0, ");
		final String[] standardValues_Array = standardValues.split(",");
		for (int s=0; s<5; s++) {
			levelNames[s]= standardValues_Array[1+s*3];
			try {
				levelThresholds[s] = Integer.parseInt(standardValues_Array[3+(s*3)].trim());
				} catch (final NumberFormatException e) { levelThresholds[s] = 0; }
			}
		// colors
		final String gradeRangeColors = prefs.getString("gradeRangeColors", " ," + ContextCompat.getColor(this, R.color.grade_blue) + "," + ContextCompat.getColor(this, R.color.grade_teal) + "," + ContextCompat.getColor(this, R.color.grade_green) + "," + ContextCompat.getColor(this, R.color.grade_yellow) + "," + ContextCompat.getColor(this, R.color.grade_red) + ", ");
		final String[] colorValues_Array = gradeRangeColors.split(",");
		for (int z=0; z<5; z++) {
			levelColors[z] = Integer.parseInt(colorValues_Array[1+z]);
			}

		// Four descending cut-offs used only for histogram bar colors; an unparseable entry
		// becomes 0.
		final String gradeRangeValues = prefs.getString("gradeRangeValues", " ,85,70,60,50, ");
		final String[] threshValues_Array = gradeRangeValues.split(",");

		for (int y=0; y<4; y++) { // 1, 2, 3, 4 (where 0 is empty first element) 
			try {
				gradeThresholds[y] = Integer.parseInt(threshValues_Array[y+1]);
				} catch (final NumberFormatException e) { gradeThresholds[y] = 0; }
			}

		// Sizes are raw pixels; screenWidthDp divides by scale so that layout choices can use dp
		// breakpoints of 480 and 800.
		final Point size = new Point();
		display = getWindowManager().getDefaultDisplay();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		screenWidthDp = (int)(screenWidth/scale);
		// studentCount is still 0 here, so only the assignment fields are loaded and the missing
		// percent comes out "0" until onResume runs.
		loadAssignments();

		computeMissingPercent();

		final ScrollView scrollView = new ScrollView(this);
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(
	            ViewGroup.LayoutParams.MATCH_PARENT,
	            ViewGroup.LayoutParams.MATCH_PARENT));
		scrollView.setFillViewport(true);
		scrollView.setElevation(10);
		
		setContentView(R.layout.view_assignment);

		final LinearLayout mainLinearLayout = (LinearLayout)findViewById(R.id.idViewAssignmentLinearLayout);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mainLinearLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.header_main_2));

		// Bottom Navigation Bar
		final BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.idViewAssignmentNavigationView);
		bottomNavigationView.setBackgroundColor(ContextCompat.getColor(this, R.color.header_main));
		bottomNavigationView.setElevation(20);
		bottomNavigationView.inflateMenu(R.menu.assignment_view_menu);
		bottomNavigationView.getMenu().setGroupCheckable(0, false, true);

		bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
			// Moves one position in date order and redraws; going past either end shows an alert
			// instead of wrapping around.
			@Override
			public boolean onNavigationItemSelected(MenuItem item) {
				final int itemId = item.getItemId();
				if (itemId == R.id.title_next) {
					if (selectedIndex < totalAssignments-1) {
						selectedIndex++;

						showAssignmentDetails();
						updateStatViews();
						if (standardEnabled) {
							drawLevelChart();
							} else {
							drawHistogram();
							}
						} else {
						showAlert(getString(R.string.alert), getString(R.string.at_the_last_assignment));
						}
					} else if (itemId == R.id.title_back) {
					if (selectedIndex > 0) {
						selectedIndex--;

						showAssignmentDetails();
						updateStatViews();
						if (standardEnabled) {
							drawLevelChart();
							} else {
							drawHistogram();
							}
						} else {
						showAlert(getString(R.string.alert), getString(R.string.at_the_first_assignment));
						}
					}
				// Returning false leaves neither item marked as selected, so both act as plain
				// buttons.
				return false;
			}
		});

		final LinearLayout columnsLayout = new LinearLayout(this);
		columnsLayout.setOrientation(LinearLayout.HORIZONTAL);

		final LinearLayout.LayoutParams columnsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		columnsLayout.setLayoutParams(columnsParams);

		final Toolbar toolbar = new Toolbar(this);
		setSupportActionBar(toolbar);
		toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.header_main_2));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(className);

		mainLinearLayout.addView(toolbar);
		mainLinearLayout.addView(columnsLayout);

		if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
			getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.header_main_2));

		contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		contentLayout.setClipToPadding(false);
		LinearLayout.LayoutParams contentParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(contentParms);

		scrollView.addView(contentLayout);

		columnsLayout.addView(scrollView);

		// Each column gets half the screen width; they are only placed side by side on screens
		// wider than 800 dp.
		final int assignment_column = (int) (screenWidth*0.50);
		// assignmentLayout is left column half screenWidth
		final LinearLayout assignmentLayout = new LinearLayout(this); //Left Column
		assignmentLayout.setOrientation(LinearLayout.VERTICAL);
		assignmentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		assignmentLayout.setPadding(screenWidth/20, paddingUnit*3, screenWidth/40, paddingUnit);
		assignmentLayout.setClipToPadding(false);
		assignmentLayout.setLayoutParams(new LinearLayout.LayoutParams(assignment_column,ViewGroup.LayoutParams.MATCH_PARENT)); 
		
		// histogramLayout is right column		
		final LinearLayout rightColumnLayout = new LinearLayout(this); // Right Column
		rightColumnLayout.setOrientation(LinearLayout.VERTICAL);
		rightColumnLayout.setPadding(screenWidth/40, paddingUnit*3, screenWidth/20, paddingUnit);
		rightColumnLayout.setClipToPadding(false);
		rightColumnLayout.setLayoutParams(new LinearLayout.LayoutParams(assignment_column,ViewGroup.LayoutParams.MATCH_PARENT)); 
		rightColumnLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		final LinearLayout twoColumnLayout = new LinearLayout(this);
		twoColumnLayout.setOrientation(LinearLayout.HORIZONTAL);
		twoColumnLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)); 

		// Base text size; every label adds to it, for example the title at textSizeBase+8.
		if (screenWidthDp < 480) {
			textSizeBase = 10;
			} else {
			textSizeBase = 12;
			}

		// The label column is 150 dp wide, and titles and categories may use the rest of the
		// screen width.
		final int statsSubLabelWidth = screenWidth - (int)(150 * scale + 0.5f);
		final int statsColumnValueWidth = (int)(150 * scale + 0.5f); // width for stats label column
		final int smallPadding = (int)(scale * 3);

		final LinearLayout titleLayout = new LinearLayout(this);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setGravity(Gravity.CENTER);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		titleView = new TextView(this);
		titleView.setTextSize(textSizeBase+8);
		titleView.setMaxWidth(statsSubLabelWidth);
		titleView.setMaxLines(2);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setPadding(paddingUnit*2, paddingUnit, paddingUnit*2, paddingUnit);
		titleView.setGravity(Gravity.CENTER);
		titleView.setBackgroundResource(tv.resourceId);
		titleView.setTextColor(ContextCompat.getColor(this, R.color.primary_text_2));
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAssignmentList(titleView);
				}
			});
		titleLayout.addView(titleView);

		final LinearLayout descriptionlayout = new LinearLayout(this);
		descriptionlayout.setOrientation(LinearLayout.HORIZONTAL);
		descriptionlayout.setGravity(Gravity.CENTER);
		descriptionlayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		descriptionView = new TextView(this);
		descriptionView.setTextSize(textSizeBase+5);
		descriptionView.setMaxLines(2);
		descriptionView.setTypeface(null, Typeface.ITALIC);
		descriptionView.setEllipsize(TextUtils.TruncateAt.END); // must have maxLines set
		descriptionView.setPadding(paddingUnit*2, paddingUnit, paddingUnit*2, paddingUnit);
		descriptionView.setGravity(Gravity.CENTER);
		descriptionView.setBackgroundResource(tv.resourceId);
		descriptionView.setTextColor(ContextCompat.getColor(this, R.color.bronze));
		descriptionlayout.addView(descriptionView);

		final LinearLayout dateLayout = new LinearLayout(this);
		dateLayout.setOrientation(LinearLayout.HORIZONTAL);
		dateLayout.setGravity(Gravity.CENTER);
		dateLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		dateLayout.setPadding(smallPadding*5,smallPadding/2, smallPadding*5,smallPadding);
		dateView = new TextView(this);
		dateView.setTextColor(ContextCompat.getColor(this, R.color.bronze));
		dateView.setGravity(Gravity.CENTER);
		dateView.setTextSize(textSizeBase+4);
		dateLayout.addView(dateView);

		final LinearLayout categoryLayout = new LinearLayout(this);
		categoryLayout.setOrientation(LinearLayout.HORIZONTAL);
		categoryLayout.setGravity(Gravity.CENTER);
		categoryLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		categoryLayout.setPadding(smallPadding*5,smallPadding/2, smallPadding*5,smallPadding);
		categoryView = new TextView(this);
		categoryView.setTextColor(ContextCompat.getColor(this, R.color.bronze));
		categoryView.setGravity(Gravity.CENTER);
		categoryView.setMaxWidth(statsSubLabelWidth);
		categoryView.setTextSize(textSizeBase+6);
		categoryLayout.addView(categoryView);

		final LinearLayout pointslayout = new LinearLayout(this);
		pointslayout.setOrientation(LinearLayout.HORIZONTAL);
		pointslayout.setGravity(Gravity.CENTER);
		pointslayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		pointslayout.setPadding(smallPadding*5,smallPadding/2, smallPadding*5,smallPadding); //left top right bottom
		pointsView = new TextView(this);
		pointsView.setTextColor(ContextCompat.getColor(this, R.color.bronze));
		pointsView.setTextSize(textSizeBase+4);
		pointsView.setInputType(InputType.TYPE_CLASS_NUMBER);
		pointsView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
		pointsView.setPadding(smallPadding,smallPadding,smallPadding,smallPadding*3);
		pointslayout.addView(pointsView);

		final LinearLayout statisticsLayout = new LinearLayout(this);
		statisticsLayout.setOrientation(LinearLayout.VERTICAL);
		statisticsLayout.setGravity(Gravity.CENTER);
		statisticsLayout.setBackgroundResource(R.drawable.rounded_rectangle);
		statisticsLayout.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.shadow_color), PorterDuff.Mode.MULTIPLY);
		statisticsLayout.setElevation(5);

		final TextView txtStatistics = new TextView(this);
		txtStatistics.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
		txtStatistics.setTextSize(textSizeBase+6);
		txtStatistics.setText(getString(R.string.statistics_heading));
		txtStatistics.setGravity(Gravity.CENTER);
		txtStatistics.setPadding(smallPadding,smallPadding*3,smallPadding,smallPadding);
		statisticsLayout.addView(txtStatistics);

		// Rows in order: average, high, low, count and missing.
		final LinearLayout[] statLayouts = new LinearLayout[5];

		for (int a=0; a<5; a++) {
			statLayouts[a] = new LinearLayout(this);
			statLayouts[a].setOrientation(LinearLayout.HORIZONTAL);
			statLayouts[a].setGravity(Gravity.CENTER);
			statisticsLayout.addView(statLayouts[a]);			
			}

		final int statsValueWidth = (int)(60 * scale);

		titleLabelView = new TextView(this);
		titleLabelView.setWidth(statsColumnValueWidth);
		titleLabelView.setTextColor(ContextCompat.getColor(this, R.color.bronze));
		titleLabelView.setTextSize(textSizeBase+4);
		titleLabelView.setGravity(Gravity.START);
		titleLabelView.setSingleLine(true);
		titleLabelView.setPadding(smallPadding*2,smallPadding,smallPadding,smallPadding);
		averageView = new TextView(this);
		titleLabelView.setTextColor(ContextCompat.getColor(this, R.color.bronze));
		averageView.setTextSize(textSizeBase+4);
		averageView.setWidth(statsValueWidth);
		averageView.setGravity(Gravity.END);

		statLayouts[0].addView(titleLabelView);
		statLayouts[0].addView(averageView);

		TextView txtHighLabel = new TextView(this);
		txtHighLabel.setWidth(statsColumnValueWidth);
		txtHighLabel.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
		txtHighLabel.setTextSize(textSizeBase+4);
		txtHighLabel.setText(getString(R.string.high));
		txtHighLabel.setGravity(Gravity.START);
		txtHighLabel.setPadding(smallPadding*2,smallPadding,smallPadding,smallPadding);
		highView = new TextView(this);
		highView.setTextColor(ContextCompat.getColor(this, R.color.bronze));
		highView.setTextSize(textSizeBase+4);
		highView.setWidth(statsValueWidth);
		highView.setGravity(Gravity.END);

		statLayouts[1].addView(txtHighLabel);
		statLayouts[1].addView(highView);
		// High and low rows are hidden, so updateStatViews' placeholders for them are never seen.
		statLayouts[1].setVisibility(View.GONE);

		TextView txtLowLabel = new TextView(this);
		txtLowLabel.setWidth(statsColumnValueWidth);
		txtLowLabel.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
		txtLowLabel.setTextSize(textSizeBase+4);
		txtLowLabel.setText(getString(R.string.low));
		txtLowLabel.setGravity(Gravity.START);
		txtLowLabel.setPadding(smallPadding*2,smallPadding,smallPadding,smallPadding);
		lowView = new TextView(this);
		lowView.setTextColor(ContextCompat.getColor(this, R.color.bronze));
		lowView.setTextSize(textSizeBase+4);
		lowView.setWidth(statsValueWidth);
		lowView.setGravity(Gravity.END);

		statLayouts[2].addView(txtLowLabel);
		statLayouts[2].addView(lowView);
		statLayouts[2].setVisibility(View.GONE);

		TextView txtCountLabel = new TextView(this);
		txtCountLabel.setWidth(statsColumnValueWidth);
		txtCountLabel.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
		txtCountLabel.setTextSize(textSizeBase+4);
		txtCountLabel.setText(getString(R.string.count));
		txtCountLabel.setGravity(Gravity.START);
		txtCountLabel.setPadding(smallPadding*2,smallPadding,smallPadding,smallPadding);
		countView = new TextView(this);
		countView.setTextColor(ContextCompat.getColor(this, R.color.bronze));
		countView.setTextSize(textSizeBase+4);
		countView.setWidth(statsValueWidth);
		countView.setGravity(Gravity.END);

		statLayouts[3].addView(txtCountLabel);
		statLayouts[3].addView(countView);

		TextView txtMissingLabel = new TextView(this);
		txtMissingLabel.setWidth(statsColumnValueWidth);
		txtMissingLabel.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
		txtMissingLabel.setTextSize(textSizeBase+4);
		txtMissingLabel.setText(getString(R.string.missing));
		txtMissingLabel.setGravity(Gravity.START);
		txtMissingLabel.setPadding(smallPadding*2,smallPadding,smallPadding,smallPadding);
		missingPercentView = new TextView(this);
		missingPercentView.setTextColor(ContextCompat.getColor(this, R.color.bronze));
		missingPercentView.setTextSize(textSizeBase+4);
		missingPercentView.setWidth(statsValueWidth);
		missingPercentView.setGravity(Gravity.END);
		missingPercentView.setPadding(smallPadding,smallPadding,smallPadding,smallPadding*3);

		statLayouts[4].addView(txtMissingLabel);
		statLayouts[4].addView(missingPercentView);

		chartTitleView = new TextView(this);
		chartTitleView.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
		chartTitleView.setTextSize(textSizeBase+8);
		String tempGrade = "  " + getString(R.string.grade_distribution);
		chartTitleView.setText(tempGrade);
		chartTitleView.setGravity(Gravity.CENTER);

		// Fixed height of the row holding all bars; per-bar heights from the draw methods must fit
		// inside it.
		final int verticalBarHeight;
		final int barLabelTextSize;

		if (screenWidthDp > 800) {
			verticalBarHeight = (int)(350 * scale);
			barLabelTextSize = textSizeBase + 2;
			} else {
			verticalBarHeight = (int) (screenHeight / 3.3 + 0.5);
			barLabelTextSize = textSizeBase;
			}

		barLayout = new LinearLayout(this);
		barLayout.setOrientation(LinearLayout.HORIZONTAL);
		barLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,verticalBarHeight));
		barLayout.setGravity(Gravity.BOTTOM);

		// For example, a 2560 px screen over 800 dp gives (1280 - 192)/16 = 68 px; between 480 and
		// 800 dp the width is 80% over 16; otherwise it is width/17, so 1080 px gives 63 px.
		final int barWidth;
		if (screenWidthDp > 800) {
			barWidth = (int) ((screenWidth/2 - (screenWidth*3/40))/16 + 0.5f);
		} else if (screenWidthDp > 480) {
			barWidth = (int) ((screenWidth*.8)/16 + 0.5f);
		} else
			barWidth = (int) ((screenWidth/17) + 0.5f);

		for (int v=0; v<10; v++) { 
			barViews[v] = new TextView(this);
			barViews[v].setTextColor(Color.BLACK);
			barViews[v].setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			barViews[v].setWidth(barWidth);
			barViews[v].setText("");
			// The color comes from the band's lower edge; with the default cut-offs, band 9 (90)
			// takes color 0, band 8 (80) color 1, and band 4 (40) color 4.
			if (v * 10 >= gradeThresholds[0]) {
				barViews[v].setBackgroundColor(levelColors[0]);
				} else if (v * 10 >= gradeThresholds[1]) {
				barViews[v].setBackgroundColor(levelColors[1]);
				} else if (v * 10 >= gradeThresholds[2]) {
				barViews[v].setBackgroundColor(levelColors[2]);
				} else if (v * 10 >= gradeThresholds[3]) {
				barViews[v].setBackgroundColor(levelColors[3]);
				} else {
				barViews[v].setBackgroundColor(levelColors[4]);
				}
			// Each bar is preceded by a spacer half as wide, which sets the gap between bars.
			spacerViews[v] = new TextView(this);
			spacerViews[v].setWidth(barWidth/2);

			barCountViews[v] = new TextView(this);
			barCountViews[v].setGravity(Gravity.CENTER);
			barCountViews[v].setTextColor(ContextCompat.getColor(this, R.color.primary_text));
			barCountViews[v].setWidth(barWidth);

			barLabels[v] = new TextView(this);
			barLabels[v].setGravity(Gravity.CENTER);
			barLabels[v].setSingleLine(true);
			barLabels[v].setTextSize(barLabelTextSize);
			barLabels[v].setTextColor(ContextCompat.getColor(this, R.color.bronze));

			barLabels[v].setWidth(barWidth);
			// Each column stacks the count, the bar and the label; barLayout's bottom gravity
			// makes the bars rise from a common baseline.
			columnLayouts[v] = new LinearLayout(this);
			columnLayouts[v].setOrientation(LinearLayout.VERTICAL);
			columnLayouts[v].addView(barCountViews[v]);
			columnLayouts[v].addView(barViews[v]);
			columnLayouts[v].addView(barLabels[v]);
			}

		final LinearLayout assignmentDetailsLayout = new LinearLayout(this);
		assignmentDetailsLayout.setBackgroundResource(R.drawable.rounded_rectangle);
		assignmentDetailsLayout.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.shadow_color), PorterDuff.Mode.MULTIPLY);
		assignmentDetailsLayout.setOrientation(LinearLayout.VERTICAL);
		assignmentDetailsLayout.setClipToPadding(false);
		assignmentDetailsLayout.setElevation(5);

		histogramLayout = new LinearLayout(this); // Holds chartTitleView and barLayout
		histogramLayout.setOrientation(LinearLayout.VERTICAL);
		histogramLayout.setBackgroundResource(R.drawable.rounded_rectangle);
		histogramLayout.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.shadow_color), PorterDuff.Mode.MULTIPLY);
		histogramLayout.setElevation(5);

		final TextView txtSpacer0 = new TextView(this);
		txtSpacer0.setHeight(smallPadding * 4);
		txtSpacer0.setText(" ");

		final TextView txtSpacer1 = new TextView(this);
		txtSpacer1.setHeight(smallPadding * 4);
		txtSpacer1.setText(" ");

		final TextView txtSpacer2 = new TextView(this);
		txtSpacer2.setHeight(smallPadding * 4);
		txtSpacer2.setText(" ");

		final TextView txtSpacer3 = new TextView(this);
		txtSpacer3.setHeight(smallPadding * 4);
		txtSpacer3.setText(" ");

		// Over 800 dp the details and statistics fill the left column and the chart the right; on
		// smaller screens everything is stacked in one column, with the category placed after the
		// description.
		if (screenWidthDp > 800) { // large screen: two columns
			assignmentDetailsLayout.addView(titleLayout); // assignmentTitle
			if (categoryEnabled) {
				assignmentDetailsLayout.addView(categoryLayout); // category
				}
			assignmentDetailsLayout.addView(descriptionlayout); // description
			assignmentDetailsLayout.addView(dateLayout); // date
			assignmentDetailsLayout.addView(pointslayout); // points
			assignmentLayout.addView(txtSpacer0); // spacer
			assignmentLayout.addView(assignmentDetailsLayout);
			assignmentLayout.addView(txtSpacer2); // spacer
			assignmentLayout.addView(statisticsLayout);
			rightColumnLayout.addView(txtSpacer1);
			rightColumnLayout.addView(histogramLayout);
			twoColumnLayout.addView(assignmentLayout);
			twoColumnLayout.addView(rightColumnLayout);
			contentLayout.addView(twoColumnLayout);
			} else { // smaller screens: single column
			if (screenWidthDp > 480) {
				contentLayout.setPadding(screenWidth/10, paddingUnit, screenWidth/10, paddingUnit);
				} else {
				contentLayout.setPadding(paddingUnit*4, paddingUnit, paddingUnit*4, paddingUnit);
				}
			contentLayout.addView(txtSpacer0); // spacer
			assignmentDetailsLayout.addView(titleLayout); // assignmentTitle
			assignmentDetailsLayout.addView(descriptionlayout); // description
			if (categoryEnabled) {
				assignmentDetailsLayout.addView(categoryLayout); // category
				}
			assignmentDetailsLayout.addView(dateLayout); // date
			assignmentDetailsLayout.addView(pointslayout); // points
			contentLayout.addView(assignmentDetailsLayout);
			contentLayout.addView(txtSpacer2); // spacer
			contentLayout.addView(statisticsLayout);
			contentLayout.addView(txtSpacer3); // spacer
			contentLayout.addView(histogramLayout);
			}

		// Loaded only after the views exist; the scores that depend on studentCount are read by
		// the loadAssignments call in onResume.
		loadStudents();

		final LinearLayout buttonLayout = new LinearLayout(this);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		buttonLayout.setPadding(paddingUnit, paddingUnit, paddingUnit*3, paddingUnit*3);
		buttonLayout.setClipChildren(false);
		buttonLayout.setClipToPadding(false);

		final ExtendedFloatingActionButton button = new ExtendedFloatingActionButton(this);
		final Drawable icon = getDrawable(R.drawable.ic_action_edit);
		button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.accent_color)));
		icon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		button.setTextColor(Color.WHITE);
		button.setIcon(icon);
		button.setText(getString(R.string.edit));

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				openEditAssignment();
				}
			});
		buttonLayout.addView(button);

		final LinearLayout topReorderLayout = new LinearLayout(this);
		topReorderLayout.setOrientation(LinearLayout.HORIZONTAL);
		topReorderLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		topReorderLayout.addView(buttonLayout);

		final LinearLayout verticalPlacementLayout = (LinearLayout) findViewById(R.id.viewAssignmentVerticalPlacement);
		verticalPlacementLayout.setOrientation(LinearLayout.VERTICAL);
		verticalPlacementLayout.setGravity(Gravity.END | Gravity.BOTTOM);
		verticalPlacementLayout.setClipToPadding(false);
		verticalPlacementLayout.setClipChildren(false);
		verticalPlacementLayout.addView(topReorderLayout);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

	/**
	 * The menu is inflated once; onPrepareOptionsMenu then hides help and shows rating only when
	 * Play services are present.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.assignment_commands, menu);
		return true;
		}

	/**
	 * Each send item needs a subscription or an active trial; otherwise the same subscribe dialog
	 * is shown.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			case R.id.action_send_grade:
				// Current-grade and all-missing sends also need a stored Gmail account, while the
				// current-missing send does not, since its SMS path works without one.
				if (isSubscribed | isTrialActive) {
					if (signedIn) {
						showSendOptions("currentGrade");
						} else {
						showPremiumPrompt();
						}
					} else {
					final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.alert));
					builder.setMessage(getString(R.string.premium_enabling_message));
					builder.setCancelable(true);
					builder.setPositiveButton(getString(R.string.subscribe), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							final Intent settingsSubscriptionIntent = new Intent(ViewAssignment.this, SettingsSubscription.class);
							settingsSubscriptionIntent.putExtra("scale", scale);
							settingsSubscriptionIntent.putExtra("deviceType", deviceType);
							settingsSubscriptionIntent.putExtra("market", market);
							startActivity(settingsSubscriptionIntent);
							}
						});
					builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							}
						});
					final AlertDialog alert11 = builder.create();
					alert11.show();
					}
				break;

			case R.id.action_send_missing:
				if (isSubscribed | isTrialActive) {
					showSendOptions("currentMissing");
					} else {
					final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.alert));
					builder.setMessage(getString(R.string.premium_enabling_message));
					builder.setCancelable(true);
					builder.setPositiveButton(getString(R.string.subscribe), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							final Intent settingsSubscriptionIntent = new Intent(ViewAssignment.this, SettingsSubscription.class);
							settingsSubscriptionIntent.putExtra("scale", scale);
							settingsSubscriptionIntent.putExtra("deviceType", deviceType);
							settingsSubscriptionIntent.putExtra("market", market);
							startActivity(settingsSubscriptionIntent);
							}
						});
					builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							}
						});
					final AlertDialog alert11 = builder.create();
					alert11.show();
					}
				break;
			case R.id.action_send_all_missing:
				if (isSubscribed | isTrialActive) {
					if (signedIn) {
						showSendOptions("allMissing");
						} else {
						showPremiumPrompt();
						}
					} else {
					final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.alert));
					builder.setMessage(getString(R.string.premium_enabling_message));
					builder.setCancelable(true);
					builder.setPositiveButton(getString(R.string.subscribe), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							final Intent settingsSubscriptionIntent = new Intent(ViewAssignment.this, SettingsSubscription.class);
							settingsSubscriptionIntent.putExtra("scale", scale);
							settingsSubscriptionIntent.putExtra("deviceType", deviceType);
							settingsSubscriptionIntent.putExtra("market", market);
							startActivity(settingsSubscriptionIntent);
							}
						});
					builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							}
						});
					final AlertDialog alert11 = builder.create();
					alert11.show();
					}
				break;
			default:
				break;
				}
		return super.onOptionsItemSelected(item);
		}

	/**
	 * findItem must find both items in the inflated menu; a missing one would make the calls below
	 * throw NullPointerException.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final MenuItem item = menu.findItem(R.id.action_help);
		item.setVisible(false);
		final MenuItem itemShare = menu.findItem(R.id.action_rate);
		if (isPlayServicesAvailable()) {
			itemShare.setVisible(true);
			} else {
			itemShare.setVisible(false);
			}
		itemShare.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.primary_text), PorterDuff.Mode.MULTIPLY);
		return super.onPrepareOptionsMenu(menu);
		}

	/**
	 * Runs after onStart on every return to the screen, so edits made elsewhere appear; the chart
	 * mode follows standardEnabled.
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadAssignments();
		cacheTitles();
		showAssignmentDetails();
		updateStatViews();
		if (standardEnabled) {
			drawLevelChart();
			} else {
			drawHistogram();
			}
		}

	/**
	 * Saves the date-order position only; onCreate reads it back in place of the intent extra.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selectedAssignment", selectedIndex);
		}

	/**
	 * The credential uses exponential back-off and is rebuilt on each start, so loadGmailAccount
	 * picks up an account chosen in settings.
	 */
	@Override
	public void onStart() {
		super.onStart();
		credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES)).setBackOff(new ExponentialBackOff());
		loadGmailAccount();
		}

	/**
	 * Lists titles with the newest first; each item's id is its date-order position, so a click
	 * can assign it straight to selectedIndex.
	 */
	public void showAssignmentList(final View v) {
		final PopupMenu popupMenu = new PopupMenu(ViewAssignment.this, v);
		for (int t=totalAssignments-1; t>=0; t--) {
			popupMenu.getMenu().add(0, t, 0, titles[sortedIndex[t]].replace("*!", ","));
			}
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {
				selectedIndex = item.getItemId();

				showAssignmentDetails();
				updateStatViews();
				if (standardEnabled) {
					drawLevelChart();
					} else {
					drawHistogram();
					}
				return true;
				}
			});
		popupMenu.show();
		}

	/**
	 * Bubble sort over the index array that swaps only on a strictly later date, so equal dates
	 * keep their stored order; for example, dates 30, 10 and 20 give sortedIndex 1, 2, 0.
	 */
	public void sortByDate() {
		// sortedIndex[] = sorted assignments based on dates[] (earliest == lowest index)
		boolean swapped = true;
		for (int t=0; t<totalAssignments; t++) { // setup sortedIndex 
			sortedIndex[t] = t;
			}			

		// Passes repeat until one makes no swap; with 0 or 1 assignments the inner loop never
		// runs.
		while (swapped == true) {
			swapped = false;
			for (int t=0; t<totalAssignments-1; t++) {
				if (dates[sortedIndex[t]] > dates[(sortedIndex[t+1])]) {
					final int tempInt = sortedIndex[(t+1)];
					sortedIndex[(t+1)] = sortedIndex[t];
					sortedIndex[t] = tempInt;
					swapped = true;
					}
				}
			}
		}

	/**
	 * Maps missing, absent and exempt to localized text and copies every other token as it is, INC
	 * and level tokens included; it covers every student and assignment, so it must run after
	 * loadAssignments.
	 */
	public void fillScoreLabels() { // converts MISSING ABSENT etc. to localized
		for (int s=0; s<studentCount; s++) {
			for (int t2=0; t2<totalAssignments; t2++) {
				if (scores[s][t2].equals("MISSING")) {
					displayScores[s][t2] = getString(R.string.missing_plain);
				} else if (scores[s][t2].equals("ABSENT")) {
					displayScores[s][t2] = getString(R.string.absent_short);
				} else if (scores[s][t2].equals("EXEMPT")) {
					displayScores[s][t2] = getString(R.string.exempt);
				} else if (scores[s][t2].equals("")) {
					displayScores[s][t2] = "";
				} else {
					displayScores[s][t2] = scores[s][t2];
					}
				}
			}
		}
	}
