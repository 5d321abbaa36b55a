/*
 * Computes gradebook results (class statistics for one assignment, per-student overall grades,
 * category totals, letter grades, score colors) and converts scores between stored and displayed
 * text, reading every input from the "UserDB" SharedPreferences as comma-separated lists that
 * start and end with a blank entry. Public entry points set prefs, courseId and often studentKey,
 * then call loadSettings, loadAssignments and loadScores in that order, because loadScores relies
 * on the assignmentCount that loadAssignments sets. These loaders fill shared array fields that
 * computeAverage and computeStandardAverage then read, leaving the result in overallGrade. A
 * stored score is a number, a custom grade name, a standard code "S1".."S5", or one of MISSING,
 * ABSENT, EXEMPT or empty.
 */
package app.backup;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;
import androidx.core.content.ContextCompat;
import com.apps.ips.teacheraidepro3.R;

public class GradeCalculator {
	public int mode = 0;
	public SharedPreferences prefs;
	public String prefsName = "UserDB";
	public String decimalSeparator ;
	/**
	 * maxAssignments must be declared before the arrays on the next line, because field
	 * initializers run in textual order and they use it for their length.
	 */
	public int courseId, assignmentCount, maxAssignments = 200;
	/**
	 * Per-assignment arrays run in parallel by assignment index. customGradeNames pairs with
	 * customGradeValues (a percent of max points), categoryNames with categoryWeights, and
	 * standardLabels with standardValues.
	 */
	public String [] customGradeNames = new String [30],  assignmentTitles = new String [maxAssignments], categoryNames = new String [50],
		assignmentCategories = new String [maxAssignments], categoryWeights = new String [50], standardLabels = new String [5], assignmentScores = new String [maxAssignments];
	/**
	 * These counts give how much of customGradeNames/customGradeValues and
	 * categoryNames/categoryWeights is filled by the latest loadSettings.
	 */
	public int customGradeCount, categoryCount = 0;
	public boolean categoryEnabled, weightingEnabled, standardEnabled;
	public String studentKey;
	public int [] customGradeValues = new int [30], standardValues = new int [5];
	public long [] assignmentDates = new long [maxAssignments];
	/**
	 * overallGrade is set by computeAverage or computeStandardAverage: a percent, a mean standard
	 * value, or -1 when nothing counted.
	 */
	public float assignmentMaxPoints [] = new float [maxAssignments], overallGrade = 0;
	public int countedCount = 0;
	public float t = 0, thres = 0;
	/**
	 * Earned and possible points per category, indexed like categoryNames.
	 */
	public float categoryScores[] = new float [50], categoryTotals [] = new float[50];

	public GradeCalculator() {
	}

	/**
	 * Summarises column position across every student of course id and returns {count, median,
	 * average, percent, stdev}. In standards mode only count and percent (the mean standard value,
	 * or -1 with no S-scores) are filled; otherwise average and median are in points and percent
	 * is relative to the assignment's max points.
	 */
	public float [] getStatistics(Context ctx, int position, int id){
		prefs = ctx.getSharedPreferences(prefsName,mode);
		courseId = id;
		loadSettings(ctx);
		loadAssignments();
		// Stored lists begin and end with a blank sentinel entry. Each student takes four entries
		// (first name, last name, id, status), and the key is built from the first three.
		String classKeys = prefs.getString("classStudentNames"+courseId, " , ");
		// With " ,Ann,Lee,7,active, " the split gives 6 entries, so (6-2)/4 = 1 student; the
		// default " , " gives 2 entries and 0 students.
		String [] cpl = classKeys.split(",");
		int classSize = (cpl.length-2)/4;
		int validScoreCount = 0;
		float median = 0;
		float average = 0;
		float percent = 0;
		float stdev = 0;

		if (standardEnabled) {
			double total = 0;
			for (int k=0;k<classSize;k++) {
				// The key joins first name, last name and id with no separator; loadScores reads
				// "as"+courseId+studentKey with it, replacing assignmentScores for each student in
				// turn.
				studentKey = cpl[k*4+1]+cpl[k*4+2]+cpl[k*4+3];
				loadScores();
				// Only scores equal to "S1".."S5" add to the total; any other text passes this
				// test but adds nothing.
				if (assignmentScores[position].equals("EXEMPT")==false && assignmentScores[position].equals("")==false && assignmentScores[position].equals("MISSING")==false && assignmentScores[position].equals("ABSENT")==false) {
					for (int i=0;i<5;i++){
						if (assignmentScores[position].equals("S"+(i+1))) {
							total += standardValues[i];
							validScoreCount++;
						}
					}
				}
			}
			if (validScoreCount > 0) {
				percent = (float) (total / validScoreCount);
			} else {
				percent = -1;
			}
		} else {
			// The first pass keeps every student's raw score and counts the usable ones (custom
			// names or parseable numbers) to size intScores. The second pass must apply the same
			// tests, so that index ends equal to validScoreCount.
			String [] classScores = new String [classSize];
			for (int k=0;k<classSize;k++){
				studentKey = cpl[k*4+1]+cpl[k*4+2]+cpl[k*4+3];
				loadScores();
				classScores[k] = assignmentScores[position];
				boolean proceed = true;
				for(int i=0; i<customGradeCount;i++){
					if (classScores[k].equals(customGradeNames[i])==true) {
						proceed = false;
						validScoreCount++;
					}
				}
				if (proceed) {
					try {
						// The parsed value is only a test here; the values are gathered in the
						// second pass.
						Float score = Float.parseFloat(classScores[k]);
						validScoreCount++;
					} catch (NumberFormatException nfe) {
						//non parsable ignored
					}
				}
			}
			if (validScoreCount > 0) {
				float [] intScores = new float [validScoreCount];
				int index = 0;
				for (int k=0;k<classSize;k++) {
					boolean proceed = true;
					for(int i=0; i<customGradeCount;i++){
						if (classScores[k].equals(customGradeNames[i])) {
							proceed = false;
							// A custom grade becomes points as a percent of max points: value 80
							// on a 20-point assignment gives 16.
							intScores[index] = customGradeValues[i]*assignmentMaxPoints[position]/100;
							index++;
						}
					}
					if (proceed) {
						try {
							intScores[index] = Float.parseFloat(classScores[k]);
							index++;
						} catch (NumberFormatException nfe) {
						}
					}
				}
				float total = 0;
				for (int k=0; k<index; k++) {
					total = total + intScores[k];
				}
				// Example on 20 points with scores 15, 18 and a custom 80 (16): total 49, average
				// 16.33, percent 81.7.
				average = total / (float) index;
				percent = 100*average/assignmentMaxPoints[position];
				// After sorting, an even count averages the two middle values; 15, 16, 18 gives
				// median 16.
				Arrays.sort(intScores);
				if (validScoreCount % 2 == 0) {
					median = (intScores[(index/2) - 1] + intScores[index/2]) / 2;
				} else {
					median = intScores[index/2];
				}
				total=0;
				for (int k=0; k<validScoreCount; k++) {
					total +=(intScores[k]-average)*(intScores[k]-average);
				}
				// Divides by the count, not count-1: for 15, 16, 18 the squared deviations sum to
				// 4.67, so 4.67/3 = 1.56 and the root is about 1.25.
				stdev = (float) Math.sqrt(total/index);
			}
		}
		float scArray[]  = {validScoreCount,median,average,percent,stdev};
		return scArray;
	}

	/**
	 * Returns the label of the first scale entry whose minimum is at or below grade, so the scale
	 * must list minimums in descending order. With the default scale, 88.4 skips A+ (97), A (93)
	 * and A- (90) and returns "B+". A grade of -1 gives "N/A"; a grade below every minimum gives
	 * "". The locale-based defaults apply only when no "gradeScale"+id is stored.
	 */
	public String getLetterGrade(Context ctx, double grade, int id) {
		String letterGrade ="";
		if (grade != -1) {
			prefs = ctx.getSharedPreferences(prefsName,mode);
			Locale current = Locale.getDefault();
			String defaultScale = " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ";
			if (current.toString().equals("es_ES")) {
				defaultScale = " ,false,Sobresaliente,90,Notable,70,Bien,60,Suficiente,50,Insuficiente,30,Muy deficiente,0, ";
			} else if (current.toString().equals("es_MX")) {
				defaultScale = " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50,Reprobado,0, ";
			} else if (current.toString().equals("pt_BR")) {
				defaultScale = " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30,Deficiente,0, ";
			}
			String gradeScale = prefs.getString("gradeScale"+id,defaultScale);

			String[] tmp = gradeScale.split(",");
			// Scale layout is " ,flag,label,min,...,label,min, ", so the leading blank, the flag
			// and the trailing blank are subtracted; the default has 29 entries, giving 13 grades.
			int gradeCount = (tmp.length-3)/2;
			String [] markSet = new String [gradeCount];
			double [] minimumSet = new double [gradeCount]; //order matters

			// j becomes i*2 after i is incremented, so grade i reads label tmp[2i+2] and minimum
			// tmp[2i+3].
			for (int i=0,j=0;i<gradeCount;i++,j=i*2) {
				markSet[i] = tmp[j+2];
				try {
					minimumSet[i] = Double.parseDouble(tmp[j+3]);
				} catch (NumberFormatException nfe) {
					// An unparseable minimum becomes 0, so that label matches any non-negative
					// grade that reaches it.
					minimumSet[i] = 0.0;
				}
			}
			boolean selected = false;
			for(int i=0;i<gradeCount;i++) {
				if (grade >= minimumSet[i] && selected==false) {
					letterGrade = markSet[i];
					selected = true;
				}
			}
		} else {
			letterGrade = "N/A";
		}
		return letterGrade;
	}

	/**
	 * Expects settings, assignments and the student's scores already loaded, as getGrade does.
	 * Only assignments dated within [start, end] inclusive count. A custom name earns its percent
	 * of max points, MISSING or ABSENT earn 0 but add max points to the possible total, numbers
	 * add their value, and empty, EXEMPT or other text are ignored. With categories on, each
	 * category is summed separately and then combined.
	 */
	public void computeAverage(Context ctx, long start, long end) {
		if (this.categoryEnabled) {
			for (int i=0; i<categoryCount;i++){
				// Categories named with the sdrop_default string, empty, or "null" are zeroed and
				// so drop out of the combination below.
				if (categoryNames[i].equals(ctx.getString(R.string.sdrop_default)) || categoryNames[i].equals("") || categoryNames[i].equals("null")) {
					categoryScores[i] = 0;
					categoryTotals[i] = 0;
				} else {
					categoryScores[i] = 0;
					categoryTotals[i] = 0;
					float totalPointsPossible = 0;
					float totalScore = 0;
					for (int k=0;k<assignmentCount;k++){
						boolean proceed = true;
						if(assignmentDates[k]>=start && assignmentDates[k]<=end && assignmentCategories[k].equals(categoryNames[i])){
							if(assignmentScores[k].equals("") == false && assignmentScores[k].equals("EXEMPT") == false) {
								for(int l=0; l<customGradeCount;l++){
									// The proceed guard lets only the first matching custom name
									// count when names repeat.
									if (proceed && assignmentScores[k].equals(customGradeNames[l])==true) {
										proceed = false;
										totalScore = totalScore + customGradeValues[l]*assignmentMaxPoints[k]/100;
										totalPointsPossible = totalPointsPossible+assignmentMaxPoints[k];
									}
								}
								if (proceed) {
									if (assignmentScores[k].equals("MISSING") || assignmentScores[k].equals("ABSENT")){
										totalPointsPossible = totalPointsPossible+ assignmentMaxPoints[k];
									} else if (isNumber(assignmentScores[k])){
										totalScore = totalScore + Float.parseFloat(assignmentScores[k].trim());
										totalPointsPossible = totalPointsPossible+assignmentMaxPoints[k];
									}
								}
							}
						}
					}
					categoryScores[i] = totalScore;
					categoryTotals[i] = totalPointsPossible;
				}
			}

			// With no category holding possible points, the result is -1 instead of a division by
			// zero.
			boolean weighted = false;
			for (int h=0; h<categoryCount;h++){
				if (categoryTotals[h]!=0) {
					weighted= true;
				}
			}
			// Weights are summed only over categories that have points, so an empty category's
			// weight is spread over the rest; an unparseable weight counts as 0.
			float totalWeights=0;
			for (int h=0; h<categoryCount;h++){
				if (categoryTotals[h]!=0) {
					try {
						totalWeights+=Float.parseFloat(categoryWeights[h].trim());
					} catch (NumberFormatException nfe) {
						totalWeights+=0;
					}
				}
			}
			float [] standardizedWeights = new float [categoryCount];
			// Example: Tests weight 60 with 45/50 and Homework weight 40 with 18/20 give 45*60/50
			// + 18*40/20 = 54 + 36 = 90.
			for (int h=0; h<categoryCount;h++) {
				if (categoryTotals[h]!=0) {
					try {
						standardizedWeights[h]=Float.parseFloat(categoryWeights[h].trim())*100/totalWeights;
					} catch (NumberFormatException nfe) {
						standardizedWeights[h]=0;
					}
				} else {
					standardizedWeights[h]=0;
				}
			}
			if (weighted) {
				overallGrade = 0;
				if (weightingEnabled) {
					for (int h=0; h<categoryCount;h++){
						if (categoryTotals[h]!=0) {
							overallGrade += (categoryScores[h]*standardizedWeights[h])/categoryTotals[h];
						}
					}
				} else {
					// Without weighting, raw points pool across categories: (45+18)/(50+20)*100 =
					// 90.
					float categTotal = 0, categScoreTotal = 0;
					for (int h=0; h<categoryCount;h++){
						if (categoryTotals[h]!=0) {
							categScoreTotal += categoryScores[h];
							categTotal += categoryTotals[h];
						}
					}
					overallGrade = 100*categScoreTotal/categTotal;
				}
			} else {
				overallGrade = -1;
			}
		} else {
			// Points mode without categories: 8/10 plus a MISSING on 10 gives 8/20*100 = 40.
			countedCount = 0;
			float scoreSum = 0;
			float totalPoints = 0;
			for (int i=0; i<assignmentCount;i++){
				if(assignmentDates[i]>=start && assignmentDates[i]<=end && assignmentScores[i].equals("EXEMPT")==false && assignmentScores[i].equals("")==false) {
					boolean proceed = true;
					for(int l=0; l<customGradeCount;l++){
						if (proceed && assignmentScores[i].equals(customGradeNames[l])==true) {
							proceed = false;
							scoreSum = scoreSum + customGradeValues[l]*assignmentMaxPoints[i] / 100;
							totalPoints = totalPoints+ assignmentMaxPoints[i];
						}
					}
					if (proceed) {
						if( assignmentScores[i].equals("MISSING")==false && assignmentScores[i].equals("ABSENT")==false) {
							//nonStd can have scores like 4.5 but not 4.5.6 or 5/6
							try{
								countedCount++;
								float nonStdValue = Float.valueOf(assignmentScores[i].trim());
								scoreSum = scoreSum + Float.valueOf(assignmentScores[i].trim());
								totalPoints = totalPoints + assignmentMaxPoints[i];

							} catch (Exception ignored) {
							}
						} else {
							countedCount++;
							totalPoints = totalPoints + assignmentMaxPoints[i];
						}
					}
				}
			}
			if (totalPoints ==0) {
				overallGrade = -1;
			} else {
				overallGrade = scoreSum/totalPoints * 100;
			}
		}
	}

	/**
	 * Averages standard values over the date range, with MISSING and ABSENT counted as entries
	 * that add 0. The division is on ints, so the mean is a whole number: values 4 and 3 give 3.
	 * Strings that are none of these are not counted.
	 */
	public void computeStandardAverage(Context ctx, long start, long end) {
		int countedCount = 0;
		int total = 0;
		for (int i=0; i<assignmentCount;i++){
			if(assignmentDates[i]>=start && assignmentDates[i]<=end && assignmentScores[i].equals("")==false && assignmentScores[i].equals("EXEMPT")==false) {
				if (assignmentScores[i].equals("MISSING")==false && assignmentScores[i].equals("ABSENT")==false) {
					for (int count=0;count<5;count++){
						if (assignmentScores[i].equals("S"+(count+1))) {
							total+=standardValues[count];
							countedCount++;
						}
					}
				} else {
					countedCount++;
				}
			}
		}
		if (countedCount >0) {
			overallGrade = total / countedCount;
		} else {
			overallGrade =-1;
		}
	}

	/**
	 * Loads everything for one student and returns earned/possible points over all assignments,
	 * ignoring dates, such as "17.5/20", or "N/A" when nothing counts.
	 */
	public String getScoreRatio(Context ctx, String key, int id){
		prefs = ctx.getSharedPreferences(prefsName,mode);
		studentKey = key;
		courseId = id;
		loadSettings(ctx);
		loadAssignments();
		loadScores();
		double totalPoints = 0;
		double scoreSum = 0;
		for (int count=0; count<assignmentCount;count++) {
			if (assignmentScores[count].equals("EXEMPT")==false && assignmentScores[count].equals("")==false){
				boolean proceed = true;
				for(int l=0; l<customGradeCount;l++){
					if (proceed && assignmentScores[count].equals(customGradeNames[l])==true) {
						proceed = false;
						scoreSum = scoreSum + customGradeValues[l]*assignmentMaxPoints[count]/100;
						totalPoints = totalPoints+assignmentMaxPoints[count];
					}
				}
				if (proceed) {
					if (assignmentScores[count].equals("MISSING") || assignmentScores[count].equals("ABSENT")){
						totalPoints = totalPoints+assignmentMaxPoints[count];
					} else {
						try {
							scoreSum = scoreSum + Float.valueOf(assignmentScores[count].trim());
							totalPoints = totalPoints+assignmentMaxPoints[count];
						} catch (Exception ignored) {
						}
					}
				}
			}
		}
		if (totalPoints==0) {
			return "N/A";
		} else {
			// Both totals pass through formatDecimal, so each shows at most one fractional digit.
			return formatDecimal(scoreSum) + "/" + formatDecimal(totalPoints);
		}
	}

	/**
	 * Returns per-category earned and possible points for one student in the date range as a flat
	 * array [score0, total0, score1, total1, ...]. categoryCount is refreshed by loadSettings only
	 * when categories are enabled; otherwise it keeps its earlier value, starting at 0.
	 */
	public float [] getCategoryTotals(Context ctx, int id, String item, long start, long end){
		prefs = ctx.getSharedPreferences(prefsName,mode);
		studentKey = item;
		courseId = id;
		loadSettings(ctx);
		loadAssignments();
		loadScores();
		for (int i=0; i<categoryCount;i++){
			categoryScores[i] = 0;
			categoryTotals[i] = 0;
			float totalPointsPossible = 0;
			float totalScore = 0;
			for (int j=0;j<assignmentCount;j++){
				if(assignmentDates[j]>=start && assignmentDates[j]<=end && assignmentCategories[j].equals(categoryNames[i])){
						boolean proceed = true;
						for(int l=0; l<customGradeCount;l++){
							if (proceed &&assignmentScores[j].equals(customGradeNames[l])==true) {
								proceed = false;
								totalScore = totalScore+ customGradeValues[l]*assignmentMaxPoints[j]/100;
								totalPointsPossible = totalPointsPossible+ assignmentMaxPoints[j];
							}
						}
						if (proceed) {
							// EXEMPT and empty entries fail both tests below and add nothing.
							if (assignmentScores[j].equals("MISSING") || assignmentScores[j].equals("ABSENT")){
								totalPointsPossible = totalPointsPossible+ assignmentMaxPoints[j];
							} else if (isNumber(assignmentScores[j])){
								totalScore = totalScore + Float.parseFloat(assignmentScores[j].trim());
								totalPointsPossible = totalPointsPossible+ assignmentMaxPoints[j];
							}
						}
				}
			}
			categoryScores[i] = totalScore;
			categoryTotals[i] = totalPointsPossible;
		}
		float [] data = new float [categoryCount*2];
		// j becomes i*2 after each increment, keeping each category's pair adjacent.
		for (int i=0,j=0; i<categoryCount;i++,j=i*2){
			data[j] = categoryScores[i];
			data[j+1] = categoryTotals[i];
		}
		return data;
	}

	/**
	 * Reformats a dot-decimal stored number with the locale's separators, up to 8 fraction digits
	 * and no trailing zeros: "1234.5" gives "1,234.5" or "1.234,5". BigDecimal keeps the stored
	 * digits exactly. Text BigDecimal rejects gives "". decimalSeparator must already be set by
	 * loadSettings.
	 */
	public String formatLocalized(String num) {
		String res;
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		DecimalFormat df;
		if (decimalSeparator.equals(".")) {
			symbols.setDecimalSeparator('.');
			symbols.setGroupingSeparator(',');
			df = new DecimalFormat("###,###.###", symbols);
		} else {
			symbols.setDecimalSeparator(',');
			symbols.setGroupingSeparator('.');
			df = new DecimalFormat("###,###.###",symbols);
		}
		df.setRoundingMode(RoundingMode.HALF_UP);
		df.setMinimumFractionDigits(0);
		df.setMaximumFractionDigits(8);
		df.setParseBigDecimal(true);
		try {
			BigDecimal bBigDecimal = new BigDecimal(num);
			res = df.format(bBigDecimal);
		} catch (NumberFormatException e) {
			res = "";
		}
		return res;
	}

	/**
	 * Same separators as formatLocalized but with at most one fraction digit, HALF_UP: 17.25 gives
	 * "17.3" and 20.0 gives "20".
	 */
	public String formatDecimal(Double number){
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		if (decimalSeparator.equals(".")) {
			symbols.setDecimalSeparator('.');
			symbols.setGroupingSeparator(',');
		} else {
			symbols.setDecimalSeparator(',');
			symbols.setGroupingSeparator('.');
		}
		DecimalFormat df = new DecimalFormat("###,###.###", symbols);
		df.setRoundingMode(RoundingMode.HALF_UP);
		df.setMinimumFractionDigits(0);
		df.setMaximumFractionDigits(1);
		return df.format(number);
	}

	/**
	 * Any exception from parsing counts as not a number.
	 */
	public boolean isNumber(String item) {
		boolean result;
		try {
			Float score = Float.parseFloat(item);
			result = true;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * Reads four parallel course lists (titles, dates, max points, categories), each framed by
	 * blank entries; the count comes from the titles list, so the other lists need at least as
	 * many entries.
	 */
	public void loadAssignments(){
		String tl = prefs.getString("title"+courseId," , ");
		String sl = prefs.getString("Adate"+courseId," , ");
		String pt = prefs.getString("mxp"+courseId," , ");
		String ct = prefs.getString("Acat"+courseId," , ");
		String [] tla = tl.split(",");
		String [] slp = sl.split(",");
		String [] ptp = pt.split(",");
		String [] ctp = ct.split(",");
		assignmentCount = tla.length -2;
		for (int j=0,k=1; j<assignmentCount;j++,k++){
			assignmentTitles[j] = tla[k];
			// A date containing '.' is taken as seconds and scaled to milliseconds: "12.5" gives
			// 12500; otherwise the whole number is used as is.
			if (slp[k].contains(".")){
				assignmentDates[j] = (long) (Double.parseDouble(slp[k])*1000);
			} else {
				assignmentDates[j] = Long.parseLong(slp[k]);
			}
			try {
				assignmentMaxPoints[j] = Float.parseFloat(ptp[k].trim());
			} catch (NumberFormatException nfe) {
				// An unparseable max becomes 0 points.
				assignmentMaxPoints[j] = 0;
			}
			assignmentCategories[j] = ctp[k];
		}
	}

	public void loadSettings(Context ctx){
		// The separator comes from the device locale and drives formatLocalized, formatDecimal and
		// toStoredScore.
		decimalSeparator =  ""+DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator();
		categoryEnabled = prefs.getBoolean("categoryEnabled"+courseId, false);
		weightingEnabled = prefs.getBoolean("weightingEnabled"+courseId, false);
		standardEnabled = prefs.getBoolean("standardEnabled"+courseId, false);
		String standardScale = prefs.getString("standardValues",ctx.getString(R.string.standard_values));
		String [] standardScalep = standardScale.split(",");
		// Each of the five standards takes three entries after the leading blank: label at i*3+1
		// and value at i*3+3; an unparseable value becomes 0.
		for (int i=0;i<5;i++){
			standardLabels[i] = standardScalep[i*3+1];
			try {
				standardValues[i] = Integer.parseInt(standardScalep[i*3+3]);
			} catch (NumberFormatException nfe) {
				standardValues[i] = 0;
			}
		}
		if (categoryEnabled) {
			String catset = prefs.getString("w"+courseId," , ");
			String [] catsetp = catset.split(",");
			// The category list holds name,weight pairs; blank names are skipped, so categoryCount
			// counts only named categories and their indexes stay packed from 0.
			int categTotal = (catsetp.length -2)/2;
			categoryCount = 0;
			for(int k=0,l=0;k<categTotal;k++,l=k*2){
				if (catsetp[l+1].equals("") == false) {
					categoryNames[categoryCount] = catsetp[l+1];
					categoryWeights[categoryCount] = catsetp[l+2];
					categoryCount++;
				}
			}
		}
		String customSet = prefs.getString("customGrades"+courseId," , ");
		String [] tmp2 = customSet.split(",");
		// Custom grades are name,value pairs; a value that fails to parse becomes 0.
		customGradeCount = (tmp2.length-2)/2;
		for (int i=0,j=0;i<customGradeCount;i++,j=i*2) {
			customGradeNames[i]=tmp2[j+1];
			try {
				customGradeValues[i] = Integer.parseInt(tmp2[j+2]);
			} catch (NumberFormatException nfe) {
				customGradeValues[i] = 0;
			}
		}
	}

	/**
	 * Entry i+1 of the student's list is assignment i. When the split array has no entry at that
	 * index the score becomes empty: " ,8,MISSING, " with 2 assignments gives "8" and "MISSING".
	 */
	public void loadScores(){
		String ssl = prefs.getString("as"+courseId+studentKey," , ");
		String [] sslp = ssl.split(",");
		for (int i=0; i<assignmentCount; i++) {
			if (sslp.length>=i+2) {
				assignmentScores[i] = sslp[i+1];
			} else {
				assignmentScores[i] = "";
			}
		}
	}

	/**
	 * Maps a stored score to a color. The four thresholds from "gradeRangeValues" (default 85, 75,
	 * 60, 50) pick color1..color5 from highest to lowest. Custom grades use their percent value,
	 * status words get fixed colors, S1..S5 take color1..color5 in standards mode, and numbers use
	 * score*100/ptp: 17 of 20 is 85, giving color1. Unparseable text becomes -1 and falls to
	 * color5.
	 */
	public int getScoreColor(Context ctx, String status, int ptp, int id) {
		int color = 0;
		prefs = ctx.getSharedPreferences(prefsName,mode);
		courseId = id;
		loadSettings(ctx);
		int color1 = ContextCompat.getColor(ctx, R.color.color1);
		int color2 = ContextCompat.getColor(ctx, R.color.color2);
		int color3 = ContextCompat.getColor(ctx, R.color.color3);
		int color4 = ContextCompat.getColor(ctx, R.color.color4);
		int color5 = ContextCompat.getColor(ctx,R.color.color5);
		int [] colors = {color1, color2, color3, color4, color5};
		int [] rangeList = new int [4];
		String gps = prefs.getString("gradeRangeValues", " ,85,75,60,50, ");
		String [] gpsa = gps.split(",");
		for (int i=0;i<4;i++){
			try{
				rangeList[i] = Integer.parseInt(gpsa[i+1]);
			} catch (NumberFormatException nfe) {
				rangeList[i] = 0;
			}
		}
		boolean customFlag = false;
		// There is no break, so when custom names repeat the last match sets the color.
		for(int i=0; i<customGradeCount;i++){
			if (status.equals(customGradeNames[i])==true) {
				customFlag = true;
				double customScore = customGradeValues[i];
				if (customScore >= rangeList[0]) {
					color = color1;
				} else if (customScore >= rangeList[1]) {
					color = color2;
				} else if (customScore >= rangeList[2]) {
					color = color3;
				} else if (customScore >= rangeList[3]) {
					color = color4;
				} else {
					color = color5;
				}
			}
		}
		if (customFlag==false) {
			if (status.equals("MISSING")) {
				color = ContextCompat.getColor(ctx, R.color.white);
			} else if (status.equals("ABSENT")) {
				color = ContextCompat.getColor(ctx, R.color.gray);
			} else if (status.equals("EXEMPT")) {
				color = ContextCompat.getColor(ctx, R.color.teal);
			} else if (status.equals("")) {
				color = ContextCompat.getColor(ctx, R.color.vk);
			} else {
				if (standardEnabled==true) {
					boolean individual =  false;
					for (int j=0; j<5;j++) {
						if (individual==false){
							if (status.equals("S"+(j+1))==true) {
								color = colors[j];
								individual = true;
							}
						}
					}
					if (individual==false){
						color = ContextCompat.getColor(ctx, R.color.vk);
					}
				} else {
					Double percentage= -1.0;
					try {
						percentage = Double.parseDouble(status) * 100 / ptp;
					} catch (NumberFormatException nfe) {
						percentage = -1.0;
					}
					if (percentage >= rangeList[0]) {
						color = color1;
					} else if (percentage >= rangeList[1]) {
						color = color2;
					} else if (percentage >= rangeList[2]) {
						color = color3;
					} else if (percentage >= rangeList[3]) {
						color = color4;
					} else {
						color = color5;
					}
				}
			}
		}
		return color;
	}

	/**
	 * Returns a score as a percent: custom grades give their value, MISSING and ABSENT give 0,
	 * EXEMPT and empty give -1, standards give their standard value or -1, and numbers give
	 * score*100/ptp ("15" with ptp 20 gives 75), or -1 when unparseable.
	 */
	public double getScoreValue(Context ctx, String status, int ptp, int id) {
		double grade = 0;
		prefs = ctx.getSharedPreferences(prefsName,mode);
		courseId = id;
		loadSettings(ctx);
		boolean customFlag = false;
		for(int i=0; i<customGradeCount;i++){
			if (status.equals(customGradeNames[i])==true) {
				customFlag = true;
				grade = (double) customGradeValues[i];
			}
		}
		if (customFlag==false) {
			if (status.equals("MISSING") || status.equals("ABSENT")) {
				grade=0;
			} else if (status.equals("EXEMPT") || status.equals("")) {
				grade=-1;
			} else {
				if (standardEnabled==true) {
					boolean individual =  false;
					for (int j=0; j<5;j++) {
						if (individual==false){
							if (status.equals("S"+(j+1))==true) {
								grade = standardValues[j];
								individual = true;
							}
						}
					}
					if (individual==false){
						grade = -1;
					}
				} else {
					try {
						grade = Float.parseFloat(status)*100/ptp;
					} catch (NumberFormatException nfe) {
						grade = -1;
					}
				}
			}
		}
		return grade;
	}

	/**
	 * Turns a stored score into display text: custom names as stored, status words as localized
	 * strings, S-codes as standard labels, and numbers with locale separators. In standards mode
	 * text that is not S1..S5 shows as "".
	 */
	public String getDisplayScore(Context ctx, String item, int id) {
		prefs = ctx.getSharedPreferences(prefsName,mode);
		courseId = id;
		loadSettings(ctx);
		String scoreViewText = "";
		String toBeDisplayed = item;
		boolean showed = false;
		for(int i=0; i<customGradeCount;i++) {
			if (toBeDisplayed.equals(customGradeNames[i])==true) {
				showed = true;
				scoreViewText =customGradeNames[i];
			}
		}
		if (showed==false) {
			if (toBeDisplayed.equals("MISSING")) {
				scoreViewText =ctx.getString(R.string.missing);
			} else if (toBeDisplayed.equals("ABSENT")) {
				scoreViewText =ctx.getString(R.string.absent);
			} else if (toBeDisplayed.equals("EXEMPT")) {
				scoreViewText =ctx.getString(R.string.exempt);
			} else if (toBeDisplayed.equals("")) {
				scoreViewText = "";
			} else {
				if (standardEnabled==true) {
					boolean individual =  false;
					for (int i=0; i<5;i++) {
						if (individual==false){
							if (toBeDisplayed.equals("S"+(i+1))==true) {
								scoreViewText =standardLabels[i];
								individual = true;
							}
						}
					}
				} else {
					try {
						scoreViewText =formatLocalized(toBeDisplayed);
					} catch (NumberFormatException nfe) {
						scoreViewText = "";
					}
				}
			}
		}
		return scoreViewText;
	}

	/**
	 * Reverses getDisplayScore. Localized status words become their stored codes, and custom names
	 * pass through. For numbers, a comma decimal separator turns commas into dots ("3,5" to
	 * "3.5"); otherwise commas are dropped as grouping ("1,250" to "1250"). In standards mode a
	 * matching label then overrides this with its S-code.
	 */
	public String toStoredScore(Context ctx,String item, int id) {
		String result  = "";
		prefs = ctx.getSharedPreferences(prefsName,mode);
		courseId = id;
		loadSettings(ctx);
		boolean showed = false;
		String scoreViewText ="";
		for(int i=0; i<customGradeCount;i++) {
			if (item.equals(customGradeNames[i])==true) {
				showed = true;
				scoreViewText =customGradeNames[i];
			}
		}
		if (showed==false) {
			if (item.equals(ctx.getString(R.string.missing))) {
				result ="MISSING";
			} else if (item.equals(ctx.getString(R.string.absent))) {
				result ="ABSENT";
			} else if (item.equals(ctx.getString(R.string.exempt))) {
				result ="EXEMPT";
			} else if (item.equals("")) {
				result = "";
			} else {
				if (decimalSeparator.equals(",")) {
					result = item.replace(",", "."); ;
				} else {
					result = item.replace(",", ""); ;
				}
				if (standardEnabled==true) {
					for (int i=0; i<5;i++) {
						if (item.equals(standardLabels[i])) {
							result = "S"+(i+1);
							break;
						}
					}
				}
			}
		} else {
			result = scoreViewText;
		}
		return result;
	}
	
	/**
	 * Runs the whole pipeline for one student and date range: loads data, then uses the standards
	 * mean or the points/category percent, returning overallGrade (-1 when nothing counted).
	 */
	public float getGrade(Context ctx, String item, int id, long start, long end) {
		prefs = ctx.getSharedPreferences(prefsName,mode);
		studentKey = item;
		courseId = id;
		loadSettings(ctx);
		loadAssignments();
		loadScores();
		if (standardEnabled) {
			computeStandardAverage(ctx,start,end);
		} else {
			computeAverage(ctx,start,end);
		}
		return overallGrade;
	}
}
