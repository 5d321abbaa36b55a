package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import base.BaseActivity;
import compat.ColorResources;
import grading.GradeCalculator;

public class ProgressReport extends BaseActivity {

	public String dateRange;
	public long rangeStart = 0L;
	public long rangeEnd = 0L;

	public boolean isDirty;

	public boolean includeHeader;
	public boolean includeAttendanceLegend;
	public boolean includeAttendance;
	public boolean includeAssignments;
	public boolean includeCharts;
	public boolean includeStudentNotes;
	public boolean hideGradeValues;

	public String[] chartColors = {"#3D8E25", "#B14143", "#DF713B", "#FF7A7A", "#FFCE89", "#3A3B92", "#B4B4B4", "#646464",
			"#8A45AE", "#57AFE3", "#89DD83", "#1E1E1E"};

	public String[] advisorEmail = new String[200];
	public String[] legendLabels = new String[5];
	public int[] bandMin = new int[5]; //chart score of each symbol S1-S5
	public int[] legendColors = new int[5];
	public int[] bandCounts = new int[4]; //score thresholds of the bands
	
	public boolean[] assignmentDone = new boolean[30];

	public int[] activityMaxPoints = new int[200];
	public String[] assignmentNames = new String[200];
	public Long[] activityDates = new Long[200];
	public int activityCount = 0;
	
	public TextView summaryView;
	public TextView summaryView2;
	public TextView subtitleView;
	public LinearLayout chartLayout;
	
	public LinearLayout overlayLayout;

	public boolean initialized = false;
	public boolean clickEnabled = false;
	public SharedPreferences.Editor prefsEditor;

	public float density;
	public int basePadding;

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
		ev.setTextColor(ColorResources.getColor(this,R.color.tertiary_dark));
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

	public int maxEntries = 200;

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
							scoreText[counter].setBackgroundColor(ColorResources.getColor(this,R.color.rpt_bin1));
						}
						if(j==1) {
							scoreText[counter].setBackgroundColor(ColorResources.getColor(this,R.color.rpt_bin2));
						}
						if(j==2) {
							scoreText[counter].setBackgroundColor(ColorResources.getColor(this,R.color.rpt_bin3));
						}
						if(j==3) {
							scoreText[counter].setBackgroundColor(ColorResources.getColor(this,R.color.rpt_bin4));
						}
						if(j==4) {
							scoreText[counter].setBackgroundColor(ColorResources.getColor(this,R.color.rpt_bin5));
						}				
					}
				}
			} else {				
				// Thresholds are tried from index 0 down, so bandCounts must be in descending
				// order for each score to reach its own band.
				if(score[counter] >= bandCounts[0]) {
					scoreText[counter].setBackgroundColor(ColorResources.getColor(this,R.color.rpt_bin1));
				} else if(score[counter] >= bandCounts[1]) {
					scoreText[counter].setBackgroundColor(ColorResources.getColor(this,R.color.rpt_bin2));
				} else if(score[counter] >= bandCounts[2]) {
					scoreText[counter].setBackgroundColor(ColorResources.getColor(this,R.color.rpt_bin3));
				} else if(score[counter] >= bandCounts[3]) {
					scoreText[counter].setBackgroundColor(ColorResources.getColor(this,R.color.rpt_bin4));
				} else {
					scoreText[counter].setBackgroundColor(ColorResources.getColor(this,R.color.rpt_bin5));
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
					// reverse of bandCounts, which holds the highest threshold first.
					if(sv < bandCounts[3]) { scoreValues[0]++;
					} else if(sv < bandCounts[2]) { scoreValues[1]++;
					} else if(sv < bandCounts[1]) { scoreValues[2]++;
					} else if(sv < bandCounts[0]) { scoreValues[3]++;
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
						legendText[i].setText("  <"+bandCounts[3]+"%  "+scoreValues[i]+" ");
					} else 
					if(i==4) {
						legendText[i].setText("  >="+bandCounts[0]+"%  "+scoreValues[i]+" ");
					} else {
						// With bandCounts {90,80,70,60} the middle legend entries read "60-70%",
						// "70-80%" and "80-90%" for i = 1, 2 and 3. Entry 0 reads "<60%" and entry
						// 4 reads ">=90%".
						legendText[i].setText("  "+bandCounts[4-i]+"-"+bandCounts[4-(i+1)]+"%  "+scoreValues[i]);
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

}
