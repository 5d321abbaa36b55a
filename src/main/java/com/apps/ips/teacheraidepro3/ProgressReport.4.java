package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import dateutil.DateFormatter;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Activity holding one class's records in parallel arrays: index i of entryDates,
 * assignmentCategories, assignmentComments2, codeViews, labelViews and rowLayouts describes the
 * same entry. studentCount, assignmentCount, dateCount and noteCount2 must stay within maxEntries.
 */
public class ProgressReport extends AppCompatActivity {

	public int cellSizeD = 200;
	
	/**
	 * Read only while the fields below are initialised, so changing it later does not resize any
	 * array.
	 */
	public int maxEntries = 200 ;
	public final String categoryCodes[] = { "P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4" };
	public String categoryNames[] = new String[12];
	public boolean categoryEnabled[] = new boolean[12];
	public boolean categoryEnabled2[] = new boolean[12];
	public int categoryColors[] = new int[12];
	public int gradeCountA;
	public String categoryNames2[] = new String[5];
	public String legendLabels[] = new String[5];
	public int bandMin[] = new int[5];

	public int legendColors[] = new int[5];
	public Long entryDates[] = new Long[maxEntries];
	public int studentCount;
	public int assignmentCount ;
	public String assignmentCategories[] = new String[maxEntries];
	public String assignmentComments2[] = new String[maxEntries];
	public String assignmentOwners[] = new String[maxEntries];
	public String assignmentComments[] = new String[maxEntries];
	public int classId2;
	public TextView codeViews[] = new TextView[maxEntries];
	public TextView labelViews[] = new TextView[maxEntries];
	public LinearLayout rowLayouts[] = new LinearLayout[maxEntries];
	/**
	 * Holds week rows for the calendar, so the row index there must stay below maxEntries / 2
	 * (100).
	 */
	public RelativeLayout rowLayouts2[] = new RelativeLayout[maxEntries/2];
	public TextView commentTextViews[] = new TextView[maxEntries];
	public String dateRange;
	public LinearLayout barLayouts[] = new LinearLayout[maxEntries];

	public int noteCount2 = 0;
	public long timestamps[] = new long[maxEntries];
	public String entryLabels[] = new String[maxEntries];
	public String noteBodies[] = new String[maxEntries];
	public SharedPreferences.Editor prefsEditor;
	public LinearLayout chartLayout;
	public int contentWidth;
	public int basePadding;
	public float density;
	public int dateCount = 0;
	public Long dateValues[] = new Long[maxEntries];
	public String attendanceCodes[] = new String[maxEntries];
	public String keySuffix = "";
	public boolean initialized = false;

	public LinearLayout gradeLayout;
	public long rangeEnd =0;
	public long rangeStart=0;
	public TextView subtitleView;
	public LinearLayout legendLayout;
	public TextView summaryView;
	public TextView summaryView2;
	public boolean hideTotals;
	public boolean includeStudentNotes;
	public boolean colorByCategory;

	public LinearLayout contentLayout;
	public LinearLayout calendarLayout;
	public int screenWidth;
	public int screenHeight;
	public int availableHeight;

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
		for (int i = 0; i < studentCount; i++) {
			outText = outText + assignmentCategories[i] + ",";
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
		DateFormatter formatter = new DateFormatter();
		contentLayout.removeAllViews();
		calendarLayout.removeAllViews();
		// Emptying every week row detaches the per-entry rowLayouts so they can be re-added below,
		// because addView throws if a child still has a parent. Every slot must be non-null here.
		for (RelativeLayout rowLayout2 : rowLayouts2) {
			rowLayout2.removeAllViews();
		}

		recordCount = 0;
		for (int i = 0; i < studentCount; i++) {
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
			for (int i = 0; i < studentCount; i++) {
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

			for (int i = 0; i < studentCount; i++) {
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
						headerLabel.setText(formatter.getMonthTitle(this, entryDates[i].longValue()));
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

					labelViews[i].setText(" " + formatter.getDayText(this, entryDates[i].longValue()));

					if (assignmentCategories[i].equals("")) {
						codeViews[i].setText("");
					} else {
						for (int c = 0; c < 12; c++) {
							if (assignmentCategories[i].equals(categoryCodes[c])) {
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
			outText = outText + assignmentOwners[i] + ",";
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

		DateFormatter formatter = new DateFormatter();

		wrapper = new LinearLayout(this);
		wrapper.setOrientation(LinearLayout.VERTICAL);
		wrapper.setPadding(basePadding, basePadding * 3, basePadding, basePadding);

		layouts = new LinearLayout[studentCount];
		TextView[] dateViews = new TextView[studentCount];
		TextView[] textViews = new TextView[studentCount];

		int entryIndex = 0;
		for (int i1 = 0; i1 < studentCount; i1++) {
			if (dateRange.equals("All") ||
					(entryDates[i1] >= rangeStart && entryDates[i1] <= rangeEnd)) {

				if (!assignmentComments2[i1].equals("")) {
					layouts[entryIndex] = new LinearLayout(this);

					dateViews[entryIndex] = new TextView(this);
					dateViews[entryIndex].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					dateViews[entryIndex].setPadding(basePadding, basePadding,
							basePadding * 2, basePadding);
					dateViews[entryIndex].setText(formatter.getMonthTitle(this, entryDates[i1].longValue()) +
							" " + formatter.getDayText(this, entryDates[i1].longValue()));

					textViews[entryIndex] = new TextView(this);
					textViews[entryIndex].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					textViews[entryIndex].setPadding(basePadding * 2, basePadding,
							basePadding, basePadding);
					// Commas are stored as "*!" in the saved lists
					outText = assignmentComments2[i1];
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
			outText = outText + assignmentOwners[i] + ",";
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
		for (int rowIndex = 0; rowIndex < studentCount; rowIndex++) {
			if (dateRange.equals("All") ||
					(entryDates[rowIndex] >= rangeStart && entryDates[rowIndex] <= rangeEnd)) {
				totalEntries++;
			}
		}

		if (totalEntries > 0) {
			chartLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);

			int[] gradeValues = new int[studentCount];
			int entryIndex = 0;
			int categoryChange2=0;
			int totalValue =0;
			// Running totals: each bar shows the average up to and including its entry
			for (int rowIndex = 0; rowIndex < studentCount; rowIndex++) {
				if (dateRange.equals("All") ||
						(entryDates[rowIndex] >= rangeStart && entryDates[rowIndex] <= rangeEnd)) {


					for (int j = 0; j < 12; j++) {
						if (assignmentCategories[rowIndex].equals(categoryCodes[j])) {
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
			for (int rowIndex = 0; rowIndex < studentCount; rowIndex++) {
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
						if (assignmentCategories[rowIndex].equals(categoryCodes[j])) {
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

	public interface CellChangeListener {
		void onCellChanged(int studentIndex, int fieldIndex, int newValue);
	}
}
