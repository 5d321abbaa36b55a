package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import grades.GradeCalculator;
import java.util.Calendar;

/**
 * Builds a per-student progress report with a grade summary, contact picker, range and class
 * selectors. The 200-slot arrays are indexed by student position, so studentCount2 must not exceed
 * 200.
 */
public class ProgressReport extends e.b_2 {

	public TextView studentNameView;
	public TextView classNameView;
	public TextView subtitleView;
	public TextView summaryView;
	public TextView failCountView;
	public TextView passCountView;
	public TextView emptyStateText;
	public TextView summaryView2;
	public TextView dateRangeLabel;
	public LinearLayout panelOne;
	public LinearLayout panelTwo;
	public LinearLayout panelThree;
	public LinearLayout buttonLayoutOne;
	public LinearLayout buttonLayoutTwo;
	public LinearLayout buttonLayoutThree;
	public LinearLayout gradeLayout;
	public LinearLayout headerLayout;
	public FloatingActionButton actionButton;
	public Animation fadeOutAnimation;
	public Animation panelTwoAnimation;
	public Animation panelThreeAnimation;
	public MaterialButtonToggleGroup assignmentToggleGroup;
	public String pageHtml;

	public int maxEntries = 200;
	public int studentCount2;
	public String[] firstNames = new String[200];
	public String[] lastNames = new String[200];
	public String[] middleNames = new String[200];
	public String[] assignmentNames2 = new String[200];
	public String[] assignmentTypes = new String[200];
	public String[] assignmentDescriptions = new String[200];
	public String[] categoryNames3 = new String[200];
	public String[] assignmentGroups = new String[200];
	public String[] contactThree = new String[200];
	public String[] assignmentCodes = new String[200];
	public String[] parent2Email = new String[200];
	public String[] contactFive = new String[200];
	public String[] contactSix = new String[200];
	public String[] advisorEmail = new String[200];
	public String[] advisorId = new String[200];
	public String[] advisorName = new String[200];
	public int advisorCount;
	public String[] advisorIds = new String[30];
	public String[] advisorNames = new String[30];
	public String[] advisorEmails = new String[30];

	public int classCount = 0;
	public int[] classIndexes = new int[20];
	public boolean[] assignmentDone = new boolean[30];
	public Long[] entryDates = new Long[200];
	public Long[] assignmentDueDates = new Long[200];
	public int[] assignmentPoints = new int[200];
	public String[] assignmentComments = new String[200];
	public int[] assignmentWeights = new int[10];
	public String[] classNames = new String[20];
	public TextView[] nameViews = new TextView[200];
	public TextView[] badgeViews = new TextView[200];
	public long[] entryTimes = new long[200];

	public String[] sectionTitles = new String[10];
	public boolean includeAttendance;
	public boolean includeAssignments;
	public boolean hideGradeValues;
	public boolean hideScores;
	public boolean hideTotals;
	public boolean showNotes;
	public boolean showComments;

	public String accountName;
	public boolean hasGoogleDocs;
	public boolean hasSections;
	public boolean firstNameFirst;

	public boolean showLetterGrades;
	public int defaultClassIndex;
	public int courseIndex;
	public int schoolYear;
	public int classId;
	public int classId2;

	public int currentStudent;
	public boolean initialized = false;
	public String dateRange;
	public String keySuffix = "";

	public int basePadding;
	public int screenWidth;
	public int contentWidth;
	public float density;

	public long rangeStart = 0;
	public long rangeEnd = 0;

	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;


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
		summaryView2.setTextColor(z.a_2.getColor(this, R.color.text_gray));
		summaryView2.setPadding(basePadding, basePadding, basePadding, basePadding);

		TextView pdf_link = new TextView(this);
		pdf_link.setText(getString(R.string.progress_pdf_desc));
        pdf_link.setTextColor(z.a_2.getColor(this, R.color.colorBlueDark));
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
			for (int temp3 = 0; temp3 < studentCount2; temp3++) {
				String keyValue = "year" + schoolYear + firstNames[temp3] + lastNames[temp3]
						+ middleNames[temp3];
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
			middleNames[0] = tokens[3];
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
		summaryView2.setTextColor(z.a_2.getColor(this, R.color.text_gray));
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
				renderPage(0);
			}
		};
		// Handler() binds to this thread's looper. renderPage runs 50 ms later, after the dialog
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
		if (hideTotals || hideScores)  {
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
			if (hideTotals || hideScores) {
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
			if (hideTotals || hideScores)  {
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
		actionButton.setBackgroundTintList(ColorStateList.valueOf(z.a_2.getColor(this, R.color.colorPrimary)));
		actionButton.setImageDrawable(shareIcon);

		emptyStateText.setVisibility(View.GONE); //remove empty state text

		panelOne.startAnimation(fadeOutAnimation);
		// The hidden panels stop taking taps once their fade starts.
		buttonLayoutOne.setClickable(false);
		panelTwo.startAnimation(panelTwoAnimation);
		buttonLayoutTwo.setClickable(false);
		panelThree.startAnimation(panelThreeAnimation);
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
				courseIndex = classIndexes[item.getItemId()];
				// Packs year, class and course into one id. For example, year 3, classId 2 and
				// course 5 give 30205. This stays unambiguous only while classId and courseIndex
				// are below 100.
				classId2 = schoolYear * 10000 + classId * 100 + courseIndex;
				classNameView.setText(classNames[courseIndex]);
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

		for (int i = 0; i < studentCount2; i++) {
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
				keySuffix = firstNames[currentStudent] + lastNames[currentStudent] + middleNames[currentStudent];
				if (firstNameFirst) {
					studentNameView.setText(firstNames[currentStudent] + " " + lastNames[currentStudent]);
				} else {
					studentNameView.setText(lastNames[currentStudent] + ", " + firstNames[currentStudent]);
				}
				// Choosing a student always returns to the default class. Class data is reloaded
				// only when the class actually changes.
				if (courseIndex != defaultClassIndex) {
					courseIndex = defaultClassIndex;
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

}
