package app.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.apps.ips.teacheraidepro3.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Every method takes the Context it needs as a parameter and works through the fields below. The
 * preference store and a single editor are shared by all methods, so anything one method stages on
 * editor stays pending until some method commits it.
 */
public class BackupManager extends AppCompatActivity {
	/**
	 * prefs and editor are created on first use and then reused; the same editor keeps collecting
	 * edits after each commit. year is overwritten by every export and import and drives the key
	 * names they build.
	 */
	public SharedPreferences prefs; public SharedPreferences.Editor editor; public int year;
	/**
	 * Opening mode passed each time the "UserDB" store is fetched.
	 */
	public int mode = Context.MODE_PRIVATE;
	/**
	 * Slots per period used by export, by both clear methods and by imports of tags 12 and later;
	 * the parsers for tags 6 through 11 loop over 10 slots instead.
	 */
	public int studentsPerClass = 20;
	
	public boolean exportBackup(Context context, String path, String deviceType) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("UserDB", mode);
		}
		// The year comes from currentYear on every call, defaulting to 0; every key read below is
		// built from it.
		year = prefs.getInt("currentYear", 0);
		BufferedWriter writer = null;
		
		try {
			File file = new File(path);
			writer = new BufferedWriter(new FileWriter(file));
			writer.write("Teacher Aide Pro");
			writer.newLine();
			writer.write("TAP Backup Version 18,");
			// phone and stablet both record "phone"; any other device type except mtablet records
			// "tablet", so the file only ever carries one of three device tags.
			if (deviceType.equals("phone") || deviceType.equals("stablet")) {
				writer.write("phone");
			}
			else if (deviceType.equals("mtablet")) {
				writer.write("mtablet");
			}
			else {
				writer.write("tablet");
			}
			writer.newLine(); writer.newLine();
			
			String templateCoordinates1 = prefs.getString("templateCoordinates1-"+year,
					"");
			String templateCoordinates2 = prefs.getString("templateCoordinates2-"+year,
					"");
			String customTitles = prefs.getString("customTitles"+year, "");
			// The default year-name list has five fields: a blank, three names built from the year
			// string resource and the numbers 1 to 3, and a blank. Fields 1 to 3 therefore belong
			// to years 0 to 2.
			String y = context.getString(R.string.year);
			String yearNames = prefs.getString("yearNames", " "+","+
					y + " " + 1 + 
					"," + y + " " + 2 + "," + y + " " + 3 + ","+" ");
			String[] yearNamesSplit = yearNames.split(",");
			
			writer.write(templateCoordinates1);
			writer.newLine();
			writer.write(templateCoordinates2);
			writer.newLine();
			writer.write(customTitles);
			writer.newLine();
			// year + 1 skips the leading blank; with the default list and year 1, the second
			// generated name is written.
			writer.write(yearNamesSplit[year+1]);
			writer.newLine(); writer.newLine();
			
			// Stored lists open with " ," and close with " ", so splitting leaves a blank field at
			// each end around groups of three. " ,A,B,C, " splits into 5 fields and (5 - 2) / 3 =
			// 1; the default " , " splits into 2 fields and gives 0.
			String allStudentsList = prefs.getString("allStudentsList"+year, " , ");
			String[] allSplit = allStudentsList.split(",");
			int numAllStudents = (allSplit.length - 2)/3;
			writer.write(""+numAllStudents);
			writer.newLine();
			for (int i = 0; i < numAllStudents; i++) {
				int a = i * 3;
				// The three fields joined without separators form the suffix of that student's
				// record key, e.g. A, B and C give year1ABC when year is 1.
				String allStudentsKey = allSplit[a+1] + allSplit[a+2] + allSplit[a+3];
				
				// The record is written exactly as stored; the importer splits it again to recover
				// the same three-field key.
				String allStudentsVal = prefs.getString("year"+year+allStudentsKey, " , ");
				writer.write(allStudentsVal);
				writer.newLine();
			}
			// Blank line after the records, so the first period block begins at line n + 10, the
			// cursor start importBackup uses for tags 17 and 18.
			writer.newLine();
			
			String termsKey = "termNames"+year;
			// Default holds a blank, six empty term names and a blank, so index i + 1 for periods
			// 0-5 always exists in it.
			String termsVal = prefs.getString(termsKey, " ,,,,,,, ");
			String[] termsValSplit = termsVal.split(",");
			
			// Six periods, each with studentsPerClass slots; every slot gets a block even when it
			// holds no data, which keeps block positions predictable for the importer.
			for (int i = 0; i < 6; i++) {
				// Period lists are keyed by year*100 + period, e.g. year 1 and period 2 give
				// cn102.
				String classesKey = "cn"+(year*100+i);
				// Default is a blank, 20 empty names and a blank, so a period with no stored list
				// falls through to placeholder names below.
				String classesVals = prefs.getString(classesKey,
						" ,,,,,,,,,,,,,,,,,,,,, ");
				String[] classSplit = classesVals.split(",");
				String classJudgesIdsKey = "classClassroomIds"+(year*100+i);
				String classJudgesIdsVals = prefs.getString(classJudgesIdsKey,
						" ,,,,,,,,,,,,,,,,,,,,, ");
				String[] classJudgesIdsSplit = classJudgesIdsVals.split(",");
				
				String[] studentNames = new String[20];
				String[] judgesIds = new String[20];
				// A slot whose name is missing or empty is labelled with the student string
				// resource plus a space and its 1-based number, so slot 0 gets the label followed
				// by " 1".
				for (int stu = 0; stu < studentsPerClass; stu++) {
					if (classSplit.length > stu + 1) {
						String studentName = classSplit[stu + 1];
						if (!studentName.equals("")) {
							studentNames[stu] = classSplit[stu + 1];
						} else
							studentNames[stu] = context
									.getString(R.string.student) + " " + (stu + 1);
					} else
						studentNames[stu] = context.getString(R.string.student)
								+ " " + (stu + 1);
					// The id for slot stu is taken from field stu + 1 of the id list, the same
					// position used for the name.
					judgesIds[stu] = classJudgesIdsSplit[stu + 1];
				}
				
				for (int p = 0; p < studentsPerClass; p++) {
					// Slot keys use year*10000 + period*100 + slot: year 1, period 2, slot 3 gives
					// 10203. Periods and slots below 100 keep these numbers distinct between
					// years.
					int cPNumber = year*10000+(i*100)+p;
					// Flags and template ints default to false and 0 when absent; importers write
					// only true and non-zero values back, so absent and default end up identical
					// after a round trip.
					boolean categoryEnabled = prefs.getBoolean("categoryEnabled"+
							cPNumber, false);
					boolean weightingEnabled = prefs.getBoolean("weightingEnabled"+
							cPNumber, false);
					boolean standardEnabled = prefs.getBoolean("standardEnabled"+
							cPNumber, false);
					int seatingChartTemplateInt = prefs.getInt("seatingChartTemplateInt"+
							cPNumber, 0);
					int seatingChartTemplateIntTwo = prefs.getInt("seatingChartTemplateIntTwo"+
							cPNumber, 0);
					// String values default to empty, producing empty lines that every importer
					// skips, leaving the key absent.
					String cPWeightingVal = prefs.getString("w"+
							cPNumber, "");
					String cPCustomGradesVal = prefs.getString("customGrades"+
							cPNumber, "");
					String cPGradeScaleVal = prefs.getString("gradeScale"+
							cPNumber, "");
					String cPDateVal = prefs.getString("date"+
							cPNumber, "");
					String cPNotesVal = prefs.getString("classNotes"+
							cPNumber, "");
					String cPTitleVal = prefs.getString("title"+
							cPNumber, "");
					String cPADescriptionVal = prefs.getString("Adescription"+
							cPNumber, "");
					String cPADateVal = prefs.getString("Adate"+
							cPNumber, "");
					String cPMxpVal = prefs.getString("mxp"+
							cPNumber, "");
					String cPACatVal = prefs.getString("Acat"+
							cPNumber, "");
					String cPAClassroomIdVal = prefs.getString("AclassroomId"+
							cPNumber, "");
					
					String classStudentNamesKey = "classStudentNames"+
							cPNumber;
					String classStudentNamesVal = prefs.getString(classStudentNamesKey,
							"");
					String[] classStudentNamesValSplit = classStudentNamesVal.split(",");
					// Four fields per student between the blank ends: " ,A,B,C,D, " gives (6 - 2)
					// / 4 = 1. An empty stored value splits into one field, and (1 - 2) / 4
					// truncates to 0.
					int numClassStudents = (classStudentNamesValSplit.length - 2)/4;
					
					String cSeatCoordinatesKey = "seatCoordinates"+cPNumber;
					String cSeatCoordinatesVal = prefs.getString(cSeatCoordinatesKey, "");
					String cSeatCoordinatesKeyTwo = "seatCoordinatesTwo"+cPNumber;
					String cSeatCoordinatesValTwo = prefs.getString(cSeatCoordinatesKeyTwo,
							"");
					String groupStudentsKey = "groupStudents"+cPNumber;
					String groupStudentsVal = prefs.getString(groupStudentsKey, "");
					String groupNumbersKey = "groupNumbers"+cPNumber;
					String groupNumbersVal = prefs.getString(groupNumbersKey, "");
					
					// Every slot's header repeats its period's term name, falling back to the
					// period string resource and the 1-based period number; importers read the
					// name from slot 0 only.
					if (termsValSplit[i+1].equals("")) {
						writer.write(context.getString(R.string.period)+" " + (i + 1) + ",");
					}
					else writer.write(termsValSplit[i+1]+",");
					// The header line carries term, slot name, id, three flags and two template
					// ints, eight comma-separated fields that the tag 18 importer reads at indices
					// 0 to 7.
					writer.write(studentNames[p]+","+judgesIds[p]+",");
					writer.write(categoryEnabled+","+weightingEnabled+","+
							standardEnabled+","+seatingChartTemplateInt+","+
							seatingChartTemplateIntTwo);
					writer.newLine();
					// Eleven value lines follow in fixed order; importBackup reads them at block
					// offsets 1 to 11, including date at offset 4 and title at offset 6, which it
					// also measures.
					writer.write(cPWeightingVal);
					writer.newLine();
					writer.write(cPCustomGradesVal);
					writer.newLine();
					writer.write(cPGradeScaleVal);
					writer.newLine();
					writer.write(cPDateVal);
					writer.newLine();
					writer.write(cPNotesVal);
					writer.newLine();
					writer.write(cPTitleVal);
					writer.newLine();
					writer.write(cPADescriptionVal);
					writer.newLine();
					writer.write(cPADateVal);
					writer.newLine();
					writer.write(cPMxpVal);
					writer.newLine();
					writer.write(cPACatVal);
					writer.newLine();
					writer.write(cPAClassroomIdVal);
					writer.newLine();
					// Student count at block offset 12; each student then takes six lines starting
					// at offset 13.
					writer.write(numClassStudents+"");
					writer.newLine();
					for (int stu = 0; stu < numClassStudents; stu++) {
						// Entry stu occupies fields a + 1 to a + 4 of the split list.
						int a = stu * 4;
						String cSStudentNamesKey = classStudentNamesValSplit[a + 1]
								+ classStudentNamesValSplit[a + 2]
								+ classStudentNamesValSplit[a + 3];
						// Per-student keys append the three-field name to the slot number, the
						// same keys clearClassData later removes.
						String cSStuAttendanceKey = "attendance"+cPNumber+cSStudentNamesKey;
						String cSStuAttendanceVal = prefs.getString(cSStuAttendanceKey, "");
						String cSStuAttendanceComKey = "attendanceCom"+cPNumber+cSStudentNamesKey;
						String cSStuAttendanceComVal = prefs.getString(cSStuAttendanceComKey,
								"");
						String cSStuAssignScoreKey = "as"+cPNumber+cSStudentNamesKey;
						String cSStuAssignScoreVal = prefs.getString(cSStuAssignScoreKey, "");
						String cSStuAssignmentComKey = "assignmentCom"+cPNumber+cSStudentNamesKey;
						String cSStuAssignmentComVal = prefs.getString(cSStuAssignmentComKey,
								"");
						String cSStuStuNotesVal = prefs.getString("sNotes"+cPNumber+
								cSStudentNamesKey, "");

						// The name line re-emits the four list fields, each with a trailing comma,
						// e.g. A,B,C,D, ; the importer concatenates these lines behind " ," to
						// rebuild the original list.
						writer.write(classStudentNamesValSplit[a+1]+",");
						writer.write(classStudentNamesValSplit[a+2]+",");
						writer.write(classStudentNamesValSplit[a+3]+",");
						writer.write(classStudentNamesValSplit[a+4]+",");
						writer.newLine();
						writer.write(cSStuAttendanceVal);
						writer.newLine();
						writer.write(cSStuAttendanceComVal);
						writer.newLine();
						writer.write(cSStuAssignScoreVal);
						writer.newLine();
						writer.write(cSStuAssignmentComVal);
						writer.newLine();
						writer.write(cSStuStuNotesVal);
						writer.newLine();
					}
					// Four trailing lines and two blanks close the block, so a block spans 19 + 6
					// × students lines; with 2 students, 31.
					writer.write(cSeatCoordinatesVal);
					writer.newLine();
					writer.write(cSeatCoordinatesValTwo);
					writer.newLine();
					writer.write(groupStudentsVal);
					writer.newLine();
					writer.write(groupNumbersVal);
					writer.newLine();
					
					writer.newLine(); writer.newLine();
				}
			}
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
			showToast(context, "Unable to save the backup file.");
			return false;
		} finally {
			// The writer is closed whether or not writing succeeded; a failure while closing is
			// only printed and does not change the return value.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	public void importBackup(Context context, String path, int oYear,
			String deviceType) {
		// Keys below are built from this field, while the clears receive the same year as an
		// argument.
		year = oYear;
		if (prefs == null) {
			prefs = context.getSharedPreferences("UserDB", mode);
		}
		if (editor == null) {
			editor = prefs.edit();
		}
		
		File importFile = new File(path);
		if (importFile.exists()) {
			// The first pass only counts lines so count can be sized; a read failure resets the
			// count to 0.
			int line = 0;
			try {
				BufferedReader r = new BufferedReader(new FileReader(importFile));
				while (r.readLine() != null)
					line++;
				r.close();
			} catch (IOException e) {
				e.printStackTrace();
				line = 0;
			}
			// Two spare entries stay null. An offset past the last line reads null, and the equals
			// or split call on it throws a RuntimeException, which the handler at the end discards
			// like any other parse failure.
			String[] count = new String[line + 2];
			try {
				line = 0;
				BufferedReader r = new BufferedReader(new FileReader(importFile));
				String strLine = null;
				// The second pass stores lines in file order; a read failure here leaves the
				// remaining entries null.
				while ((strLine = r.readLine()) != null) {
					count[line] = strLine;
					line++;
				}
				r.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			String versions = count[1];
			String[] vSplit = versions.split(",");
			// vSplit[0] is the layout tag; vSplit[1] is the device tag written by exportBackup.
			// Earlier staged changes are committed first. Each branch then stages the year's
			// removal and commits it with the imported values. If a line fails to parse before
			// that commit, the staged removal and values are discarded and the exception is
			// rethrown, so the year keeps its data.
			editor.commit();
			try {
			if (vSplit[0].equals("TAP Backup Version 18")) {
				// The year's removal is staged before anything is read from the backup. Every
				// key absent from the file therefore ends up absent, which is why empty lines,
				// false flags and 0 values below are simply not written.
				clearYearData(context, year, "TAP Backup Version 18", false);
				if (!count[3].equals("")) {
					editor.putString("templateCoordinates1-"+year, count[3]);
				}
				if (!count[4].equals("")) {
					editor.putString("templateCoordinates2-"+year, count[4]);
				}
				if (!count[5].equals("")) {
					editor.putString("customTitles"+year, count[5]);
				}
				// Only the current year's name is replaced. With " ,Y1,Y2,Y3, " stored, year 1 and
				// count[6] equal to New, the rebuilt list is " ,Y1,New,Y3, ". year must lie in 0-2
				// for a five-field list.
				String y = context.getString(R.string.year);
				String yearNames = prefs.getString("yearNames", " "+","+
						y + " " + 1 + 
						"," + y + " " + 2 + "," + y + " " + 3 + ","+" ");
				String[] yearNamesSplit = yearNames.split(",");
				yearNamesSplit[year+1] = count[6];
				String addedYearNames = " ,";
				for (int i = 0; i < 3; i++) {
					addedYearNames = addedYearNames + yearNamesSplit[i+1] + ",";
				}
				addedYearNames = addedYearNames + " ";
				editor.putString("yearNames", addedYearNames);
				
				int numberOfAllStudents = Integer.parseInt(count[8]);
				String allStudentsLine = " ,";
				for (int i = 0; i < numberOfAllStudents; i++) {
					Log.e("TAP33", "s"+(i + 1) + " " + count[9 + i]);
					String allStudentsValue = "year"+year;
					// Each record is stored whole under its key, and its fields 1 to 3 are
					// appended to a fresh allStudentsList: a record beginning " ,A,B,C," adds
					// A,B,C, and is stored as year1ABC for year 1.
					String[] cSplit = count[9 + i].split(",");
					
					String allStudentsKey = cSplit[1] + cSplit[2] + cSplit[3];
					editor.putString(allStudentsValue+allStudentsKey, count[9 + i]);
					
					allStudentsLine = allStudentsLine + cSplit[1] + ",";
					allStudentsLine = allStudentsLine + cSplit[2] + ",";
					allStudentsLine = allStudentsLine + cSplit[3] + ",";
				}
				allStudentsLine = allStudentsLine + " ";
				String allStudentsOne = "allStudentsList"+year;
				editor.putString(allStudentsOne, allStudentsLine);
				
				int mLen = 0;
				// Blocks start after the records and one blank line, at n + 10, where export began
				// them.
				int a = numberOfAllStudents + 10;
				String termNamesData = " ,";
				for (int m = 0; m < 6; m++) {
					// Each period's slot names and ids are accumulated across its slots and
					// written after the slot loop.
					String classroom = " ,";
					String classJudgesIds = " ,";
					for (int p = 0; p < studentsPerClass; p++) {
						int cPNumber = year*10000+(m*100)+p;
						// start remembers the block's first line; every later offset for this slot
						// is measured from it.
						int start = a;
						
						// Header fields: 0 term, 1 slot name, 2 id, 3 to 5 flags, 6 and 7 template
						// ints.
						String[] cSplit = count[a].split(",");
						// The period's term name is taken from slot 0 only, matching export, which
						// repeats it on every slot.
						if (p == 0) {
							termNamesData = termNamesData + cSplit[0] + ",";
						}
						classroom = classroom + cSplit[1] + ",";
						classJudgesIds = classJudgesIds + cSplit[2] + ",";

						String categoryEnabled = "categoryEnabled"+cPNumber;
						// Only true is written; a false flag stays removed by the clear staged
						// above.
						if (cSplit[3].equals("true")) {
							editor.putBoolean(categoryEnabled, true);
						}
						String weightingEnabled = "weightingEnabled"+cPNumber;
						if (cSplit[4].equals("true")) {
							editor.putBoolean(weightingEnabled, true);
						}
						String standardEnabled = "standardEnabled"+cPNumber;
						if (cSplit[5].equals("true")) {
							editor.putBoolean(standardEnabled, true);
						}
						
						String seatingChart = "seatingChartTemplateInt"+cPNumber;
						// Zero is skipped and a non-numeric value is silently ignored, so in both
						// cases the key stays removed.
						if (!cSplit[6].equals("0")) {
							try {
								editor.putInt(seatingChart,
										Integer.parseInt(cSplit[6])); 
							} catch (NumberFormatException nfe) {}
						}
						String seatingChart2 = "seatingChartTemplateIntTwo"+cPNumber;
						if (!cSplit[7].equals("0")) {
							try {
								editor.putInt(seatingChart2,
										Integer.parseInt(cSplit[7])); 
							} catch (NumberFormatException nfe) {}
						}
						
						// The cursor steps once per value line, reaching w at start + 1 and
						// AclassroomId at start + 11.
						a = a + 1;
						String weight = "w"+cPNumber;
						if (!count[a].equals("")) { editor.putString(weight, count[a]); }
						
						a = a + 1;
						String customGrades = "customGrades"+cPNumber;
						if (!count[a].equals("")) { editor.putString(customGrades,
								count[a]); }
						
						a = a + 1;
						String gradeScale = "gradeScale"+cPNumber;
						if (!count[a].equals("")) { editor.putString(gradeScale,
								count[a]); }
						
						a = a + 1;
						String date = "date"+cPNumber;
						if (!count[a].equals("")) { editor.putString(date, count[a]); }
						
						a = a + 1;
						String notes = "classNotes"+cPNumber;
						if (!count[a].equals("")) { editor.putString(notes, count[a]); }
						
						a = a + 1;
						String title = "title"+cPNumber;
						if (!count[a].equals("")) { editor.putString(title, count[a]); }
						
						a = a + 1;
						String ADescription = "Adescription"+cPNumber;
						if (!count[a].equals("")) { editor.putString(ADescription,
								count[a]); }
						
						a = a + 1;
						String ADate = "Adate"+cPNumber;
						if (!count[a].equals("")) { editor.putString(ADate, count[a]); }
						
						a = a + 1;
						String mxp = "mxp"+cPNumber;
						if (!count[a].equals("")) { editor.putString(mxp, count[a]); }
						
						a = a + 1;
						String aCat = "Acat"+cPNumber;
						if (!count[a].equals("")) { editor.putString(aCat, count[a]); }
						
						a = a + 1;
						String aClassroomId = "AclassroomId"+cPNumber;
						if (!count[a].equals("")) { editor.putString(aClassroomId,
								count[a]); }
						
						a = a + 1;
						// The student count sits at start + 12; a non-numeric value throws and
						// discards the import.
						int numClassStudents = Integer.parseInt(count[a]);
						
						// mLen tracks, across all slots, the largest title or date list multiplied
						// by the student count. A title line " ,a,b,c, " gives 5 - 2 = 3 entries,
						// and with 25 students that is 75.
						int titleLen = count[start + 6].split(",").length - 2;
						int dateLen = count[start + 4].split(",").length - 2;
						if (mLen < titleLen*numClassStudents) {
							mLen = titleLen*numClassStudents; }
						if (mLen < dateLen*numClassStudents) {
							mLen = dateLen*numClassStudents; }
						
						String classStudentNamesOne = " ,";
						for (int c = 0; c < numClassStudents; c++) {
							// Student c's six lines start at start + 13 + 6c: the name line, then
							// the attendance, attendanceCom, as, assignmentCom and sNotes values.
							int z = start + 13 + c * 6;
							// Name lines already end with a comma, so concatenating them behind "
							// ," rebuilds the four-field list.
							classStudentNamesOne = classStudentNamesOne + count[z];
							
							String[] czSplit = count[z].split(",");
							// The first three name fields form the per-student key suffix, the
							// same fields export joined at a + 1 to a + 3.
							String attendance = czSplit[0] + czSplit[1] + czSplit[2];
							if (!count[z + 1].equals("")) {
								editor.putString("attendance"+cPNumber+attendance,
										count[z+1]); }
							if (!count[z + 2].equals("")) {
								editor.putString("attendanceCom"+cPNumber+attendance,
										count[z+2]); }
							if (!count[z + 3].equals("")) {
								editor.putString("as"+cPNumber+attendance,
										count[z+3]); }
							if (!count[z + 4].equals("")) {
								editor.putString("assignmentCom"+cPNumber+attendance,
										count[z+4]); }
							if (!count[z + 5].equals("")) {
								editor.putString("sNotes"+cPNumber+attendance,
										count[z+5]); }
						}
						classStudentNamesOne = classStudentNamesOne + " ";
						// A slot with no students leaves classStudentNames removed rather than
						// storing " , ".
						if (numClassStudents > 0) {
							editor.putString("classStudentNames"+cPNumber,
									classStudentNamesOne);
						}
						
						// After the students come seat coordinates, the second seat set,
						// groupStudents and groupNumbers.
						int z = start + 13 + numClassStudents * 6;
						if (!count[z].equals("")) {
							editor.putString("seatCoordinates"+cPNumber, count[z]); }
						if (!count[z + 1].equals("")) { 
							editor.putString("seatCoordinatesTwo"+cPNumber, count[z+1]); }
						if (!count[z + 2].equals("")) { 
							editor.putString("groupStudents"+cPNumber, count[z+2]); }
						if (!count[z + 3].equals("")) { 
							editor.putString("groupNumbers"+cPNumber, count[z+3]); }
						
						// The next block begins 19 + 6 × students lines after start, export's
						// block size; with 0 students, start + 19.
						a = start + numClassStudents * 6;
						a = a + 19;
					}
					String classes = classroom + " ";
					// A period whose twenty slot names were all empty builds exactly this default
					// string and is left removed; ids are handled the same way.
					if (!classes.equals(" ,,,,,,,,,,,,,,,,,,,,, ")) {
						editor.putString("cn"+(year*100+m), classes);
					}
					String classClassroomIds = classJudgesIds + " ";
					if (!classClassroomIds.equals(" ,,,,,,,,,,,,,,,,,,,,, ")) {
						editor.putString("classClassroomIds"+(year*100+m), classClassroomIds);
					}
				}
				// termNames gets six entries between blank ends, e.g. " ,T1,T2,T3,T4,T5,T6, ".
				termNamesData = termNamesData + " ";
				String termNames = "termNames"+year;
				editor.putString(termNames, termNamesData);
				
				// The limit is 1000 when Build.MANUFACTURER equals the checked name and 2000
				// otherwise. Only an mLen above it stores useScrollView as false; this method
				// never writes true.
				int finalLen;
				if (Build.MANUFACTURER.equals("Amazon"))
					finalLen = 1000;
				else finalLen = 2000;
				if (mLen > finalLen) {
					editor.putBoolean("useScrollView", false);
				}
				
				// The staged removal and every imported value reach the store in this one commit.
				editor.commit();
			}
			else if (vSplit[0].equals("TAP Backup Version 17")) {
				// Same as tag 18 except that slot blocks have no Adescription line: ten value
				// lines, the count at start + 11, students from start + 12, and 18 + 6 × students
				// lines per block.
				clearYearData(context, year, "TAP Backup Version 17", false);
				if (!count[3].equals("")) {
					editor.putString("templateCoordinates1-"+year, count[3]);
				}
				if (!count[4].equals("")) {
					editor.putString("templateCoordinates2-"+year, count[4]);
				}
				if (!count[5].equals("")) {
					editor.putString("customTitles"+year, count[5]);
				}
				String y = context.getString(R.string.year);
				String yearNames = prefs.getString("yearNames", " "+","+
						y + " " + 1 + 
						"," + y + " " + 2 + "," + y + " " + 3 + ","+" ");
				String[] yearNamesSplit = yearNames.split(",");
				yearNamesSplit[year+1] = count[6];
				String addedYearNames = " ,";
				for (int i = 0; i < 3; i++) {
					addedYearNames = addedYearNames + yearNamesSplit[i+1] + ",";
				}
				addedYearNames = addedYearNames + " ";
				editor.putString("yearNames", addedYearNames);
				
				int numberOfAllStudents = Integer.parseInt(count[8]);
				String allStudentsLine = " ,";
				for (int i = 0; i < numberOfAllStudents; i++) {
					String allStudentsValue = "year"+year;
					String[] cSplit = count[9 + i].split(",");
					
					String allStudentsKey = cSplit[1] + cSplit[2] + cSplit[3];
					editor.putString(allStudentsValue+allStudentsKey, count[9 + i]);
					
					allStudentsLine = allStudentsLine + cSplit[1] + ",";
					allStudentsLine = allStudentsLine + cSplit[2] + ",";
					allStudentsLine = allStudentsLine + cSplit[3] + ",";
				}
				allStudentsLine = allStudentsLine + " ";
				String allStudentsOne = "allStudentsList"+year;
				editor.putString(allStudentsOne, allStudentsLine);
				
				int mLen = 0;
				// Blocks begin at n + 10, as in tag 18, because the year-level lines are
				// identical.
				int a = numberOfAllStudents + 10;
				String termNamesData = " ,";
				for (int m = 0; m < 6; m++) {
					String classroom = " ,";
					String classJudgesIds = " ,";
					for (int p = 0; p < studentsPerClass; p++) {
						int cPNumber = year*10000+(m*100)+p;
						int start = a;
						
						String[] cSplit = count[a].split(",");
						if (p == 0) {
							termNamesData = termNamesData + cSplit[0] + ",";
						}
						classroom = classroom + cSplit[1] + ",";
						classJudgesIds = classJudgesIds + cSplit[2] + ",";
						
						String categoryEnabled = "categoryEnabled"+cPNumber;
						if (cSplit[3].equals("true")) {
							editor.putBoolean(categoryEnabled, true);
						}
						String weightingEnabled = "weightingEnabled"+cPNumber;
						if (cSplit[4].equals("true")) {
							editor.putBoolean(weightingEnabled, true);
						}
						String standardEnabled = "standardEnabled"+cPNumber;
						if (cSplit[5].equals("true")) {
							editor.putBoolean(standardEnabled, true);
						}
						
						String seatingChartTemplate = "seatingChartTemplateInt"+cPNumber;
						if (!cSplit[6].equals("0")) {
							try {
								editor.putInt(seatingChartTemplate,
										Integer.parseInt(cSplit[6]));
							} catch (NumberFormatException nfe) {}
						}
						String seatingChartTemplate2 = "seatingChartTemplateIntTwo"+cPNumber;
						if (!cSplit[7].equals("0")) {
							try {
								editor.putInt(seatingChartTemplate2,
										Integer.parseInt(cSplit[7]));
							} catch (NumberFormatException nfe) {}
						}
						
						// Value lines w through AclassroomId occupy start + 1 to start + 10, with
						// Adate directly after title at start + 7.
						a = a + 1;
						String weight = "w"+cPNumber;
						if (!count[a].equals("")) { editor.putString(weight, count[a]); }
						
						a = a + 1;
						String customGrades = "customGrades"+cPNumber;
						if (!count[a].equals("")) { editor.putString(customGrades,
								count[a]); }
						
						a = a + 1;
						String gradeScale = "gradeScale"+cPNumber;
						if (!count[a].equals("")) { editor.putString(gradeScale,
								count[a]); }
						
						a = a + 1;
						String date = "date"+cPNumber;
						if (!count[a].equals("")) { editor.putString(date, count[a]); }
						
						a = a + 1;
						String notes = "classNotes"+cPNumber;
						if (!count[a].equals("")) { editor.putString(notes, count[a]); }
						
						a = a + 1;
						String title = "title"+cPNumber;
						if (!count[a].equals("")) { editor.putString(title, count[a]); }
						
						a = a + 1;
						String aDate = "Adate"+cPNumber;
						if (!count[a].equals("")) { editor.putString(aDate, count[a]); }
						
						a = a + 1;
						String mxp = "mxp"+cPNumber;
						if (!count[a].equals("")) { editor.putString(mxp, count[a]); }
						
						a = a + 1;
						String aCat = "Acat"+cPNumber;
						if (!count[a].equals("")) { editor.putString(aCat, count[a]); }
						
						a = a + 1;
						String aClassroomId = "AclassroomId"+cPNumber;
						if (!count[a].equals("")) { editor.putString(aClassroomId,
								count[a]); }
						
						a = a + 1;
						// The count sits at start + 11, one line earlier than in tag 18.
						int numberOfClassroomStudents = Integer.parseInt(count[a]);
						
						// Title and date keep the offsets 6 and 4 used by tag 18, so mLen is
						// measured the same way.
						int titleLen = count[start + 6].split(",").length - 2;
						int dateLen = count[start + 4].split(",").length - 2;
						if (mLen < titleLen*numberOfClassroomStudents) {
							mLen = titleLen*numberOfClassroomStudents; }
						if (mLen < dateLen*numberOfClassroomStudents) {
							mLen = dateLen*numberOfClassroomStudents; }
						
						String classroomStudents = " ,";
						for (int c = 0; c < numberOfClassroomStudents; c++) {
							// Students begin at start + 12 + 6c, one line earlier than in tag 18.
							int z = start + 12 + c * 6;
							classroomStudents = classroomStudents + count[z];
							
							String[] czSplit = count[z].split(",");
							String attendance = czSplit[0] + czSplit[1] + czSplit[2];
							if (!count[z + 1].equals("")) {
								editor.putString("attendance"+cPNumber+attendance,
										count[z+1]); }
							if (!count[z + 2].equals("")) {
								editor.putString("attendanceCom"+cPNumber+attendance,
										count[z+2]); }
							if (!count[z + 3].equals("")) {
								editor.putString("as"+cPNumber+attendance,
										count[z+3]); }
							if (!count[z + 4].equals("")) {
								editor.putString("assignmentCom"+cPNumber+attendance,
										count[z+4]); }
							if (!count[z + 5].equals("")) {
								editor.putString("sNotes"+cPNumber+attendance,
										count[z+5]); }
						}
						classroomStudents = classroomStudents + " ";
						if (numberOfClassroomStudents > 0) {
							editor.putString("classStudentNames"+cPNumber,
									classroomStudents);
						}
						
						int z = start + 12 + numberOfClassroomStudents * 6;
						if (!count[z].equals("")) {
							editor.putString("seatCoordinates"+cPNumber, count[z]); }
						if (!count[z + 1].equals("")) { 
							editor.putString("seatCoordinatesTwo"+cPNumber, count[z+1]); }
						if (!count[z + 2].equals("")) { 
							editor.putString("groupStudents"+cPNumber, count[z+2]); }
						if (!count[z + 3].equals("")) { 
							editor.putString("groupNumbers"+cPNumber, count[z+3]); }
						
						// 18 + 6 × students: 1 header, 10 values, 1 count, 6 per student, 4
						// trailing and 2 blank lines.
						a = start + numberOfClassroomStudents * 6;
						a = a + 18;
						
					}
					String classes = classroom + " ";
					// An unchanged default list is not stored, matching tag 18.
					if (!classes.equals(" ,,,,,,,,,,,,,,,,,,,,, ")) {
						editor.putString("cn"+(year*100+m), classes);
					}
					String classJudgesIdsString = classJudgesIds + " ";
					if (!classJudgesIdsString.equals(" ,,,,,,,,,,,,,,,,,,,,, ")) {
						editor.putString("classClassroomIds"+(year*100+m), classJudgesIdsString);
					}
				}
				termNamesData = termNamesData + " ";
				String termNames = "termNames"+year;
				editor.putString(termNames, termNamesData);
				
				int finalLen;
				if (Build.MANUFACTURER.equals("Amazon"))
					finalLen = 1000;
				else finalLen = 2000;
				if (mLen > finalLen) {
					editor.putBoolean("useScrollView", false);
				}
				
				editor.commit();
			}
			else if (vSplit[0].equals("TAP Backup Version 16")) {
				// The header line lacks the id field, so flags move to fields 2-4 and template
				// ints to 5-6. There is no AclassroomId line, which leaves nine value lines, the
				// count at start + 10, students from start + 11 and 17 + 6 × students lines per
				// block.
				clearYearData(context, year, "TAP Backup Version 16", false);
				if (!count[3].equals("")) { 
					editor.putString("templateCoordinates1-"+year, count[3]); }
				if (!count[4].equals("")) { 
					editor.putString("templateCoordinates2-"+year, count[4]); }
				if (!count[5].equals("")) { 
					editor.putString("customTitles"+year, count[5]); }
				String y = context.getString(R.string.year);
				String yearNames = prefs.getString("yearNames", " "+","+
						y + " " + 1 + 
						"," + y + " " + 2 + "," + y + " " + 3 + ","+" ");
				String[] yearNamesSplit = yearNames.split(",");
				// The year name is merged exactly as in tag 18, so year must again be 0-2.
				yearNamesSplit[year+1] = count[6];
				String addedYearNames = " ,";
				for (int i = 0; i < 3; i++) {
					addedYearNames = addedYearNames + yearNamesSplit[i+1] + ",";
				}
				addedYearNames = addedYearNames + " ";
				editor.putString("yearNames", addedYearNames);
				
				int numberOfAllStudents = Integer.parseInt(count[8]);
				String allStudentsLine = " ,";
				for (int i = 0; i < numberOfAllStudents; i++) {
					String allStudentsValue = "year"+year;
					String[] cSplit = count[9 + i].split(",");
					
					String allStudentsKey = cSplit[1] + cSplit[2] + cSplit[3];
					editor.putString(allStudentsValue+allStudentsKey, count[9 + i]);
					
					allStudentsLine = allStudentsLine + cSplit[1] + ",";
					allStudentsLine = allStudentsLine + cSplit[2] + ",";
					allStudentsLine = allStudentsLine + cSplit[3] + ",";
				}
				allStudentsLine = allStudentsLine + " ";
				String allStudentsOne = "allStudentsList"+year;
				editor.putString(allStudentsOne, allStudentsLine);
				
				int mLen = 0;
				// Year-level lines match tag 18, so blocks start at n + 10.
				int a = numberOfAllStudents + 10;
				String termNamesData = " ,";
				for (int m = 0; m < 6; m++) {
					String classroom = " ,";
					for (int p = 0; p < studentsPerClass; p++) {
						int cPNumber = year*10000+(m*100)+p;
						int start = a;
						
						String[] cSplit = count[a].split(",");
						if (p == 0) {
							termNamesData = termNamesData + cSplit[0] + ",";
						}
						// Field 1 is the slot name; without ids, no classClassroomIds list is
						// stored for the period.
						classroom = classroom + cSplit[1] + ",";
						String categoryEnabled = "categoryEnabled"+cPNumber;
						if (cSplit[2].equals("true")) {
							editor.putBoolean(categoryEnabled, true);
						}
						String weightingEnabled = "weightingEnabled"+cPNumber;
						if (cSplit[3].equals("true")) {
							editor.putBoolean(weightingEnabled, true);
						}
						String standardEnabled = "standardEnabled"+cPNumber;
						if (cSplit[4].equals("true")) {
							editor.putBoolean(standardEnabled, true);
						}
						
						String seatingChartTemplate = "seatingChartTemplateInt"+cPNumber;
						if (!cSplit[5].equals("0")) {
							try {
								editor.putInt(seatingChartTemplate,
										Integer.parseInt(cSplit[5]));
							} catch (NumberFormatException nfe) {}
						}
						String seatingChartTemplate2 = "seatingChartTemplateIntTwo"+cPNumber;
						if (!cSplit[6].equals("0")) {
							try {
								editor.putInt(seatingChartTemplate2,
										Integer.parseInt(cSplit[6]));
							} catch (NumberFormatException nfe) {}
						}
						
						// Value lines w, customGrades, gradeScale, date, classNotes, title, Adate,
						// mxp and Acat occupy start + 1 to start + 9.
						a = a + 1;
						String weight = "w"+cPNumber;
						if (!count[a].equals("")) { editor.putString(weight, count[a]); }
						
						a = a + 1;
						String customGrades = "customGrades"+cPNumber;
						if (!count[a].equals("")) { editor.putString(customGrades,
								count[a]); }
						
						a = a + 1;
						String gradeScale = "gradeScale"+cPNumber;
						if (!count[a].equals("")) { editor.putString(gradeScale,
								count[a]); }
						
						a = a + 1;
						String date = "date"+cPNumber;
						if (!count[a].equals("")) { editor.putString(date, count[a]); }
						
						a = a + 1;
						String notes = "classNotes"+cPNumber;
						if (!count[a].equals("")) { editor.putString(notes, count[a]); }
						
						a = a + 1;
						String title = "title"+cPNumber;
						if (!count[a].equals("")) { editor.putString(title, count[a]); }
						
						a = a + 1;
						String aDate = "Adate"+cPNumber;
						if (!count[a].equals("")) { editor.putString(aDate, count[a]); }
						
						a = a + 1;
						String mxp = "mxp"+cPNumber;
						if (!count[a].equals("")) { editor.putString(mxp, count[a]); }
						
						a = a + 1;
						String aCat = "Acat"+cPNumber;
						if (!count[a].equals("")) { editor.putString(aCat, count[a]); }
						
						a = a + 1;
						
						// Count at start + 10; title and date stay at start + 6 and start + 4, so
						// mLen is computed as before.
						int numberOfClassroomStudents = Integer.parseInt(count[a]);
						
						int titleLen = count[start + 6].split(",").length - 2;
						int dateLen = count[start + 4].split(",").length - 2;
						if (mLen < titleLen*numberOfClassroomStudents) {
							mLen = titleLen*numberOfClassroomStudents; }
						if (mLen < dateLen*numberOfClassroomStudents) {
							mLen = dateLen*numberOfClassroomStudents; }
						
						String classroomStudents = " ,";
						for (int c = 0; c < numberOfClassroomStudents; c++) {
							// Student c starts at start + 11 + 6c.
							int z = start + 11 + c * 6;
							classroomStudents = classroomStudents + count[z];
							
							String[] czSplit = count[z].split(",");
							String attendance = czSplit[0] + czSplit[1] + czSplit[2];
							if (!count[z + 1].equals("")) {
								editor.putString("attendance"+cPNumber+attendance,
										count[z+1]); }
							if (!count[z + 2].equals("")) {
								editor.putString("attendanceCom"+cPNumber+attendance,
										count[z+2]); }
							if (!count[z + 3].equals("")) {
								editor.putString("as"+cPNumber+attendance,
										count[z+3]); }
							if (!count[z + 4].equals("")) {
								editor.putString("assignmentCom"+cPNumber+attendance,
										count[z+4]); }
							if (!count[z + 5].equals("")) {
								editor.putString("sNotes"+cPNumber+attendance,
										count[z+5]); }
						}
						classroomStudents = classroomStudents + " ";
						if (numberOfClassroomStudents > 0) {
							editor.putString("classStudentNames"+cPNumber,
									classroomStudents);
						}
						
						int z = start + 11 + numberOfClassroomStudents * 6;
						if (!count[z].equals("")) {
							editor.putString("seatCoordinates"+cPNumber, count[z]); }
						if (!count[z + 1].equals("")) { 
							editor.putString("seatCoordinatesTwo"+cPNumber, count[z+1]); }
						if (!count[z + 2].equals("")) { 
							editor.putString("groupStudents"+cPNumber, count[z+2]); }
						if (!count[z + 3].equals("")) { 
							editor.putString("groupNumbers"+cPNumber, count[z+3]); }
						
						// 17 + 6 × students lines per block; with 3 students the next block begins
						// at start + 35.
						a = start + numberOfClassroomStudents * 6;
						a = a + 17;
						
					}
					// Unlike tags 17 and 18, the period list is stored even when every name is
					// empty.
					String classes = "cn"+(year*100+m);
					editor.putString(classes, classroom + " ");
				}
				termNamesData = termNamesData + " ";
				String termNames = "termNames"+year;
				editor.putString(termNames, termNamesData);
				
				int finalLen;
				if (Build.MANUFACTURER.equals("Amazon"))
					finalLen = 1000;
				else finalLen = 2000;
				if (mLen > finalLen) {
					editor.putBoolean("useScrollView", false);
				}
				
				editor.commit();
			}
			else if (vSplit[0].equals("TAP Backup Version 15")) {
				clearYearData(context, year, "TAP Backup Version 15", false);
				if (!count[3].equals("")) {
					editor.putString("templateCoordinates1-"+year, count[3]);
				}
				if (!count[4].equals("")) {
					editor.putString("templateCoordinates2-"+year, count[4]);
				}
				
				int numberOfAllStudents = Integer.parseInt(count[6]);
				String allStudentsLine = " ,";
				for (int i = 0; i < numberOfAllStudents; i++) {
					String allStudentsValue = "year"+year;
					String[] cSplit = count[7 + i].split(",");
					
					String allStudentsKey = cSplit[1] + cSplit[2] + cSplit[3];
					editor.putString(allStudentsValue+allStudentsKey, count[7 + i]);
					
					allStudentsLine = allStudentsLine + cSplit[1] + ",";
					allStudentsLine = allStudentsLine + cSplit[2] + ",";
					allStudentsLine = allStudentsLine + cSplit[3] + ",";
				}
				allStudentsLine = allStudentsLine + " ";
				String allStudentsOne = "allStudentsList"+year;
				editor.putString(allStudentsOne, allStudentsLine);
				
				int a = numberOfAllStudents + 8;
				String termNamesData = " ,";
				for (int m = 0; m < 6; m++) {
					String classroom = " ,";
					for (int p = 0; p < studentsPerClass; p++) {
						int cPNumber = year*10000+(m*100)+p;
						int start = a;
						
						String[] cSplit = count[a].split(",");
						if (p == 0) {
							termNamesData = termNamesData + cSplit[0] + ",";
						}
						classroom = classroom + cSplit[1] + ",";
						String categoryEnabled = "categoryEnabled"+cPNumber;
						if (cSplit[2].equals("true")) {
							editor.putBoolean(categoryEnabled, true);
						}
						String weightingEnabled = "weightingEnabled"+cPNumber;
						if (cSplit[3].equals("true")) {
							editor.putBoolean(weightingEnabled, true);
						}
						String standardEnabled = "standardEnabled"+cPNumber;
						if (cSplit[4].equals("true")) {
							editor.putBoolean(standardEnabled, true);
						}
						
						String seatingChartTemplate = "seatingChartTemplateInt"+cPNumber;
						if (!cSplit[5].equals("0")) {
							try {
								editor.putInt(seatingChartTemplate,
										Integer.parseInt(cSplit[5]));
							} catch (NumberFormatException nfe) {}
						}
						String seatingChartTemplate2 = "seatingChartTemplateIntTwo"+cPNumber;
						if (!cSplit[6].equals("0")) {
							try {
								editor.putInt(seatingChartTemplate2,
										Integer.parseInt(cSplit[6]));
							} catch (NumberFormatException nfe) {}
						}
						
						a = a + 1;
						String weight = "w"+cPNumber;
						if (!count[a].equals("")) { editor.putString(weight, count[a]); }
						
						a = a + 1;
						String customGrades = "customGrades"+cPNumber;
						if (!count[a].equals("")) { editor.putString(customGrades,
								count[a]); }
						
						a = a + 1;
						String gradeScale = "gradeScale"+cPNumber;
						if (!count[a].equals("")) { editor.putString(gradeScale,
								count[a]); }
						
						a = a + 1;
						String date = "date"+cPNumber;
						if (!count[a].equals("")) { editor.putString(date, count[a]); }
						
						a = a + 1;
						String notes = "classNotes"+cPNumber;
						if (!count[a].equals("")) { editor.putString(notes, count[a]); }
						
						a = a + 1;
						String title = "title"+cPNumber;
						if (!count[a].equals("")) { editor.putString(title, count[a]); }
						
						a = a + 1;
						String aDate = "Adate"+cPNumber;
						if (!count[a].equals("")) { editor.putString(aDate, count[a]); }
						
						a = a + 1;
						String mxp = "mxp"+cPNumber;
						if (!count[a].equals("")) { editor.putString(mxp, count[a]); }
						
						a = a + 1;
						String aCat = "Acat"+cPNumber;
						if (!count[a].equals("")) { editor.putString(aCat, count[a]); }
						
						a = a + 1;
						
						// a now points at the count line, start + 10.
						int numberOfClassroomStudents = Integer.parseInt(count[a]);
						
						String classroomStudents = " ,";
						for (int c = 0; c < numberOfClassroomStudents; c++) {
							// Because a already sits on the count line, student c starts at a + 1
							// + 6c, the same as start + 11 + 6c.
							int z = a + 1 + c * 6;
							classroomStudents = classroomStudents + count[z];
							
							String[] czSplit = count[z].split(",");
							String attendance = czSplit[0] + czSplit[1] + czSplit[2];
							if (!count[z + 1].equals("")) {
								editor.putString("attendance"+cPNumber+attendance,
										count[z+1]); }
							if (!count[z + 2].equals("")) {
								editor.putString("attendanceCom"+cPNumber+attendance,
										count[z+2]); }
							if (!count[z + 3].equals("")) {
								editor.putString("as"+cPNumber+attendance,
										count[z+3]); }
							if (!count[z + 4].equals("")) {
								editor.putString("assignmentCom"+cPNumber+attendance,
										count[z+4]); }
							if (!count[z + 5].equals("")) {
								editor.putString("sNotes"+cPNumber+attendance,
										count[z+5]); }
						}
						classroomStudents = classroomStudents + " ";
						if (numberOfClassroomStudents > 0) {
							editor.putString("classStudentNames"+cPNumber,
									classroomStudents);
						}
						
						// Trailing lines follow the last student: seat coordinates, their second
						// set, groupStudents and groupNumbers.
						int z = a + 1 + numberOfClassroomStudents * 6;
						if (!count[z].equals("")) {
							editor.putString("seatCoordinates"+cPNumber, count[z]); }
						if (!count[z + 1].equals("")) {
							editor.putString("seatCoordinatesTwo"+cPNumber, count[z+1]); }
						if (!count[z + 2].equals("")) { 
							editor.putString("groupStudents"+cPNumber, count[z+2]); }
						if (!count[z + 3].equals("")) { 
							editor.putString("groupNumbers"+cPNumber, count[z+3]); }
						
						// The same block size as tag 16, 17 + 6 × students.
						a = start + numberOfClassroomStudents * 6;
						a = a + 17;
						
					}
					String classes = "cn"+(year*100+m);
					editor.putString(classes, classroom + " ");
				}
				termNamesData = termNamesData + " ";
				String termNames = "termNames"+year;
				editor.putString(termNames, termNamesData);
				editor.commit();
			}
			else if (vSplit[0].equals("TAP Backup Version 14")) {
				// Tag 15 layout without the classNotes line: eight value lines, the count at start
				// + 9, students from start + 10 and 16 + 6 × students lines per block.
				clearYearData(context, year, "TAP Backup Version 14", false);
				if (!count[3].equals("")) {
				   editor.putString("templateCoordinates1-"+year, count[3]); }
				if (!count[4].equals("")) {
				   editor.putString("templateCoordinates2-"+year, count[4]); }
				int numberOfAllStudents = Integer.parseInt(count[6]);
				String allStudentsLine = " ,";
				for (int i = 0; i < numberOfAllStudents; i++) {
				   String allStudentsValue = "year"+year;
				   String[] cSplit = count[7 + i].split(",");
				   String allStudentsKey = cSplit[1] + cSplit[2] + cSplit[3];
				   editor.putString(allStudentsValue+allStudentsKey, count[7 + i]);
				   allStudentsLine = allStudentsLine + cSplit[1] + ",";
				   allStudentsLine = allStudentsLine + cSplit[2] + ",";
				   allStudentsLine = allStudentsLine + cSplit[3] + ",";
				}
				allStudentsLine = allStudentsLine + " ";
				String allStudentsOne = "allStudentsList"+year;
				editor.putString(allStudentsOne, allStudentsLine);

				// Year-level lines match tag 15, so blocks again start at n + 8.
				int a = numberOfAllStudents + 8;
				String termNamesData = " ,";
				for (int m = 0; m < 6; m++) {
				   String classroom = " ,";
				   for (int p = 0; p < studentsPerClass; p++) {
					  int cPNumber = year*10000+(m*100)+p;
					  int start = a;
					  String[] cSplit = count[a].split(",");
					  if (p == 0) { 
				         termNamesData = termNamesData + cSplit[0] + ",";
				      }
					  classroom = classroom + cSplit[1] + ",";
					  String categoryEnabled = "categoryEnabled"+cPNumber;
					  if (cSplit[2].equals("true")) {
				         editor.putBoolean(categoryEnabled, true);
					  }
					  String weightingEnabled = "weightingEnabled"+cPNumber;
					  if (cSplit[3].equals("true")) {
				         editor.putBoolean(weightingEnabled, true);
					  }
					  String standardEnabled = "standardEnabled"+cPNumber;
					  if (cSplit[4].equals("true")) {
				         editor.putBoolean(standardEnabled, true);
					  }
					  String seatingChartTemplate = "seatingChartTemplateInt"+cPNumber;
					  if (!cSplit[5].equals("0")) {
				         try {
						 editor.putInt(seatingChartTemplate,
							Integer.parseInt(cSplit[5]));
					     } catch (NumberFormatException nfe) {}
					  }
					  String seatingChartTemplate2 = "seatingChartTemplateIntTwo"+cPNumber;
					  if (!cSplit[6].equals("0")) {
				         try {
						 editor.putInt(seatingChartTemplate2,
							Integer.parseInt(cSplit[6]));
					     } catch (NumberFormatException nfe) {}
					  }
					  
					  a = a + 1;
					  String weight = "w"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(weight, count[a]);
							 }
					  a = a + 1;
					  String customGrades = "customGrades"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(customGrades,
						 count[a]); }
					  a = a + 1;
					  String gradeScale = "gradeScale"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(gradeScale,
						 count[a]); }
					  a = a + 1;
					  String date = "date"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(date, count[a]);
							 }
					  // After date at start + 4 come title, Adate, mxp and Acat, with no
					  // classNotes line in between.
					  a = a + 1;
					  String title = "title"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(title, count[a]);
							 }
					  a = a + 1;
					  String aDate = "Adate"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(aDate, count[a]);
							 }
					  a = a + 1;
					  String mxp = "mxp"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(mxp, count[a]);
							 }
					  a = a + 1;
					  String aCat = "Acat"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(aCat, count[a]);
							 }
					  a = a + 1;
					  // Count at start + 9; a non-numeric value throws and discards the import.
					  int numberOfClassroomStudents = Integer.parseInt(count[a]);
					  String classroomStudents = " ,";
					  for (int c = 0; c < numberOfClassroomStudents; c++) {
						 int z = a + 1 + c * 6;
						 classroomStudents = classroomStudents + count[z];
						 String[] czSplit = count[z].split(",");
						 String attendance = czSplit[0] + czSplit[1] + czSplit[2];
					     if (!count[z + 1].equals("")) {
				            editor.putString("attendance"+cPNumber+attendance,
							   count[z+1]); }
					     if (!count[z + 2].equals("")) {
				            editor.putString("attendanceCom"+cPNumber+attendance,
							   count[z+2]); }
					     if (!count[z + 3].equals("")) {
				            editor.putString("as"+cPNumber+attendance,
							   count[z+3]); }
					     if (!count[z + 4].equals("")) {
				            editor.putString("assignmentCom"+cPNumber+attendance,
							   count[z+4]); }
					     if (!count[z + 5].equals("")) {
				            editor.putString("sNotes"+cPNumber+attendance,
							   count[z+5]); }
					  }
					  classroomStudents = classroomStudents + " ";
					  if (numberOfClassroomStudents > 0) {
			             editor.putString("classStudentNames"+cPNumber,
						    classroomStudents);
					  }
					  int z = a + 1 + numberOfClassroomStudents * 6;
					  if (!count[z].equals("")) {
				         editor.putString("seatCoordinates"+cPNumber, count[z]); }
					  if (!count[z + 1].equals("")) { 
				         editor.putString("seatCoordinatesTwo"+cPNumber, count[z+1]); }
					  if (!count[z + 2].equals("")) { 
				         editor.putString("groupStudents"+cPNumber, count[z+2]); }
					  if (!count[z + 3].equals("")) { 
				         editor.putString("groupNumbers"+cPNumber, count[z+3]); }
					  // 16 + 6 × students lines per block, one fewer than tag 15.
					  a = start + (numberOfClassroomStudents * 6);
					  a = a + 16;
				   }
				   String classes = "cn"+(year*100+m);
				   editor.putString(classes, classroom + " ");
				}
				termNamesData = termNamesData + " ";
                String termNames = "termNames"+year;
				editor.putString(termNames, termNamesData);
				editor.commit();
			}
			else if (vSplit[0].equals("TAP Backup Version 13")) {
				clearYearData(context, year, "TAP Backup Version 13", false);
				int numberOfAllStudents = Integer.parseInt(count[3]);
				String allStudentsLine = " ,";
				for (int i = 0; i < numberOfAllStudents; i++) {
				   String allStudentsValue = "year"+year;
				   String[] cSplit = count[4 + i].split(",");
				   String allStudentsKey = cSplit[1] + cSplit[2] + cSplit[3];
				   editor.putString(allStudentsValue+allStudentsKey, count[4 + i]);
				   allStudentsLine = allStudentsLine + cSplit[1] + ",";
				   allStudentsLine = allStudentsLine + cSplit[2] + ",";
				   allStudentsLine = allStudentsLine + cSplit[3] + ",";
				}
				allStudentsLine = allStudentsLine + " ";
				String allStudentsOne = "allStudentsList"+year;
				editor.putString(allStudentsOne, allStudentsLine);

				int a = numberOfAllStudents + 5;
				String termNamesData = " ,";
				for (int m = 0; m < 6; m++) {
				   String classroom = " ,";
				   for (int p = 0; p < studentsPerClass; p++) {
					  int cPNumber = year*10000+(m*100)+p;
					  int start = a;
					  String[] cSplit = count[a].split(",");
					  if (p == 0) { 
				         termNamesData = termNamesData + cSplit[0] + ",";
				      }
					  classroom = classroom + cSplit[1] + ",";
					  String categoryEnabled = "categoryEnabled"+cPNumber;
					  if (cSplit[2].equals("true")) {
				         editor.putBoolean(categoryEnabled, true);
					  }
					  String weightingEnabled = "weightingEnabled"+cPNumber;
					  if (cSplit[3].equals("true")) {
				         editor.putBoolean(weightingEnabled, true);
					  }
					  String standardEnabled = "standardEnabled"+cPNumber;
					  if (cSplit[4].equals("true")) {
				         editor.putBoolean(standardEnabled, true);
					  }
					  // Header fields end with the three flags; no template ints are stored for
					  // this layout.
					  a = a + 1;
					  String weight = "w"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(weight, count[a]);
							 }
					  a = a + 1;
					  String customGrades = "customGrades"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(customGrades,
						 count[a]); }
					  a = a + 1;
					  String gradeScale = "gradeScale"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(gradeScale,
						 count[a]); }
					  a = a + 1;
					  String date = "date"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(date, count[a]);
							 }
					  a = a + 1;
					  String title = "title"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(title, count[a]);
							 }
					  a = a + 1;
					  String aDate = "Adate"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(aDate, count[a]);
							 }
					  a = a + 1;
					  String mxp = "mxp"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(mxp, count[a]);
							 }
					  a = a + 1;
					  String aCat = "Acat"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(aCat, count[a]);
							 }
					  a = a + 1;
					  int numberOfClassroomStudents = Integer.parseInt(count[a]);
					  String classroomStudents = " ,";
					  for (int c = 0; c < numberOfClassroomStudents; c++) {
						 int z = a + 1 + c * 6;
						 classroomStudents = classroomStudents + count[z];
						 String[] czSplit = count[z].split(",");
						 String attendance = czSplit[0] + czSplit[1] + czSplit[2];
					     if (!count[z + 1].equals("")) {
				            editor.putString("attendance"+cPNumber+attendance,
							   count[z+1]); }
					     if (!count[z + 2].equals("")) {
				            editor.putString("attendanceCom"+cPNumber+attendance,
							   count[z+2]); }
					     if (!count[z + 3].equals("")) {
				            editor.putString("as"+cPNumber+attendance,
							   count[z+3]); }
					     if (!count[z + 4].equals("")) {
				            editor.putString("assignmentCom"+cPNumber+attendance,
							   count[z+4]); }
					     if (!count[z + 5].equals("")) {
				            editor.putString("sNotes"+cPNumber+attendance,
							   count[z+5]); }
					  }
					  classroomStudents = classroomStudents + " ";
					  if (numberOfClassroomStudents > 0) {
			             editor.putString("classStudentNames"+cPNumber,
						    classroomStudents);
					  }
					  // Trailing lines are seat coordinates, groupStudents and groupNumbers, with
					  // no second seat set.
					  int z = a + 1 + numberOfClassroomStudents * 6;
					  if (!count[z].equals("")) {
				         editor.putString("seatCoordinates"+cPNumber, count[z]); }
					  if (!count[z + 1].equals("")) { 
				         editor.putString("groupStudents"+cPNumber, count[z+1]); }
					  if (!count[z + 2].equals("")) { 
				         editor.putString("groupNumbers"+cPNumber, count[z+2]); }
					  // 15 + 6 × students: 1 header, 8 values, 1 count, 6 per student, 3 trailing
					  // and 2 blank lines.
					  a = start + (numberOfClassroomStudents * 6);
					  a = a + 15;
				   }
				   String classes = "cn"+(year*100+m);
				   editor.putString(classes, classroom + " ");
				}
				termNamesData = termNamesData + " ";
                String termNames = "termNames"+year;
				editor.putString(termNames, termNamesData);
				// The first commit stores the imported values so the scaling pass below can read
				// them back from prefs.
				editor.commit();
				
				// Seat positions of these backups are scaled by the device type stored in the file only
				if (!vSplit[1].equals("ltablet")) {
					// Tag mtablet scales by 1.2 and any other tag except ltablet by 1.5, so a seat
					// x of 100 becomes 120 or 150.
					double magnification;
					if (vSplit[1].equals("mtablet")) {
						magnification = 1.2;
					}
					else {
						magnification = 1.5;
					}
					for (int m = 0; m < 6; m++) {
				   for (int p = 0; p < studentsPerClass; p++) {
					  int cPNumber = year*10000+(m*100)+p;
					  String seatCoordinatesKey = "seatCoordinates"+
							  cPNumber;
					  // Values are read from prefs, which reflects the commit above; edits still
					  // pending on editor would not show here.
					  String seatCoordinates = prefs.getString(
						 seatCoordinatesKey, " , ");
					  if (!seatCoordinates.equals(" , ")) {
						 String[] seatSplit = seatCoordinates.split(",");
						 // Five fields per seat between the blank ends: " ,a,b,c,10,20, " splits
						 // into 7 fields, (7 - 2) / 5 = 1 seat, and fields 4 and 5 of each group
						 // are scaled.
						 int seatNumberStudents = (seatSplit.length - 2)/5;
						 for (int s = 0; s < seatNumberStudents; s++) {
							int b = s*5;
							
							// Decimal values are parsed as double and integers as int, and the int
							// cast truncates either result: 33.7 × 1.5 = 50.55 is stored as 50.
							if (seatSplit[b + 4].contains(".")) {
							   double xC = Double.parseDouble(seatSplit[b + 4]);
					           seatSplit[b + 4] = "" + (int) (xC * magnification);
							}
							else {
							   int xCI = Integer.parseInt(seatSplit[b + 4]);
					           seatSplit[b + 4] = "" + (int) (xCI * magnification);
							}
					        if (seatSplit[b + 5].contains(".")) {
							   double yC = Double.parseDouble(seatSplit[b + 5]);
					           seatSplit[b + 5] = "" + (int) (yC * magnification);
					        }
						    else {
							   int yCI = Integer.parseInt(seatSplit[b + 5]);
					           seatSplit[b + 5] = "" + (int) (yCI * magnification);
					        }
						 }
						 // The list is rebuilt in the stored format with the scaled fields in
						 // place.
						 seatCoordinates = " ,";
						 for (int s = 0; s < seatNumberStudents; s++) {
							int z = s*5;
							seatCoordinates = seatCoordinates + seatSplit[z+1] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+2] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+3] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+4] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+5] + ",";
						 }
						 seatCoordinates = seatCoordinates + " ";
						 editor.putString(seatCoordinatesKey, seatCoordinates);
					  }
				   }
				}
				   // Second commit for the scaled seats. A parse failure in this pass is caught at
				   // the end and drops only the scaling, because the imported values were already
				   // committed.
				   editor.commit();
				}
			}
			else if (vSplit[0].equals("TAP Backup Version 12")) {
				// The same layout as tag 13. Notes lines pass through convertNotes, and seats are
				// scaled by a factor chosen from the current device type and the file's device
				// tag.
				clearYearData(context, year, "TAP Backup Version 12", false);
				int numberOfAllStudents = Integer.parseInt(count[3]);
				String allStudentsLine = " ,";
				for (int i = 0; i < numberOfAllStudents; i++) {
				   String allStudentsValue = "year"+year;
				   String[] cSplit = count[4 + i].split(",");
				   String allStudentsKey = cSplit[1] + cSplit[2] + cSplit[3];
				   editor.putString(allStudentsValue+allStudentsKey, count[4 + i]);
				   allStudentsLine = allStudentsLine + cSplit[1] + ",";
				   allStudentsLine = allStudentsLine + cSplit[2] + ",";
				   allStudentsLine = allStudentsLine + cSplit[3] + ",";
				}
				allStudentsLine = allStudentsLine + " ";
				String allStudentsOne = "allStudentsList"+year;
				editor.putString(allStudentsOne, allStudentsLine);

				// Year-level lines match tag 13, so blocks start at n + 5.
				int a = numberOfAllStudents + 5;
				String termNamesData = " ,";
				for (int m = 0; m < 6; m++) {
				   String classroom = " ,";
				   for (int p = 0; p < studentsPerClass; p++) {
					  int cPNumber = year*10000+(m*100)+p;
					  int start = a;
					  String[] cSplit = count[a].split(",");
					  if (p == 0) { 
				         termNamesData = termNamesData + cSplit[0] + ",";
				      }
					  classroom = classroom + cSplit[1] + ",";
					  String categoryEnabled = "categoryEnabled"+cPNumber;
					  if (cSplit[2].equals("true")) {
				         editor.putBoolean(categoryEnabled, true);
					  }
					  String weightingEnabled = "weightingEnabled"+cPNumber;
					  if (cSplit[3].equals("true")) {
				         editor.putBoolean(weightingEnabled, true);
					  }
					  String standardEnabled = "standardEnabled"+cPNumber;
					  if (cSplit[4].equals("true")) {
				         editor.putBoolean(standardEnabled, true);
					  }
					  a = a + 1;
					  String weight = "w"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(weight, count[a]);
							 }
					  a = a + 1;
					  String customGrades = "customGrades"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(customGrades,
						 count[a]); }
					  a = a + 1;
					  String gradeScale = "gradeScale"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(gradeScale,
						 count[a]); }
					  a = a + 1;
					  String date = "date"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(date, count[a]);
							 }
					  a = a + 1;
					  String title = "title"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(title, count[a]);
							 }
					  a = a + 1;
					  String aDate = "Adate"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(aDate, count[a]);
							 }
					  a = a + 1;
					  String mxp = "mxp"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(mxp, count[a]);
							 }
					  a = a + 1;
					  String aCat = "Acat"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(aCat, count[a]);
							 }
					  a = a + 1;
					  int numberOfClassroomStudents = Integer.parseInt(count[a]);
					  String classroomStudents = " ,";
					  for (int c = 0; c < numberOfClassroomStudents; c++) {
						 int z = a + 1 + c * 6;
						 classroomStudents = classroomStudents + count[z];
						 String[] czSplit = count[z].split(",");
						 String attendance = czSplit[0] + czSplit[1] + czSplit[2];
					     if (!count[z + 1].equals("")) {
				            editor.putString("attendance"+cPNumber+attendance,
							   count[z+1]); }
					     if (!count[z + 2].equals("")) {
					        editor.putString("attendanceCom"+cPNumber+attendance,
							   count[z+2]); }
					     if (!count[z + 3].equals("")) {
					        editor.putString("as"+cPNumber+attendance,
							   count[z+3]); }
					     if (!count[z + 4].equals("")) {
					        editor.putString("assignmentCom"+cPNumber+attendance,
							   count[z+4]); }
					     // convertNotes gives each note entry a P, N or empty tag before it is
					     // stored.
					     if (!count[z + 5].equals("")) {
					        editor.putString("sNotes"+cPNumber+attendance,
							   convertNotes(context, count[z+5])); }
					  }
					  classroomStudents = classroomStudents + " ";
					  if (numberOfClassroomStudents > 0) {
						 editor.putString("classStudentNames"+cPNumber,
						    classroomStudents);
					  }
					  int z = a + 1 + numberOfClassroomStudents * 6;
					  if (!count[z].equals("")) {
				         editor.putString("seatCoordinates"+cPNumber, count[z]); }
					  if (!count[z + 1].equals("")) { 
				         editor.putString("groupStudents"+cPNumber, count[z+1]); }
					  if (!count[z + 2].equals("")) { 
				         editor.putString("groupNumbers"+cPNumber, count[z+2]); }
					  // 15 + 6 × students lines per block, as in tag 13.
					  a = start + (numberOfClassroomStudents * 6);
					  a = a + 15;
				   }
				   String classes = "cn"+(year*100+m);
				   editor.putString(classes, classroom + " ");
				}
				termNamesData = termNamesData + " ";
                String termNames = "termNames"+year;
				editor.putString(termNames, termNamesData);
				editor.commit();
				
				// Factor table: a phone target uses 0.8333…, stablet from mtablet 0.8333…, stablet
				// from tablet 0.666…, mtablet from phone 1.2, mtablet from tablet 0.7999…, ltablet
				// from phone 1.5, ltablet from mtablet 1.25, and any other pair 1. An mtablet
				// importing a phone backup turns x 100 into 120.
				double magnification;
				if (deviceType.equals("phone")
						|| (deviceType.equals("stablet") && vSplit[1].equals("mtablet"))) {
					magnification = 0.8333333333333334;
				}
				else if (deviceType.equals("stablet")
						&& vSplit[1].equals("tablet")) {
					magnification = 0.6666666666666666;
				}
				else if (deviceType.equals("mtablet")
						&& vSplit[1].equals("phone")) {
					magnification = 1.2;
				}
				else if (deviceType.equals("mtablet")
						&& vSplit[1].equals("tablet")) {
					magnification = 0.7999999999999999;
				}
				else if (deviceType.equals("ltablet")
						&& vSplit[1].equals("phone")) {
					magnification = 1.5;
				}
				else if (deviceType.equals("ltablet")
						&& vSplit[1].equals("mtablet")) {
					magnification = 1.25;
				}
				else {
					magnification = 1;
				}
				
				// A factor of exactly 1 skips the scaling pass and its second commit.
				if (magnification != 1) {
					for (int m = 0; m < 6; m++) {
				   for (int p = 0; p < studentsPerClass; p++) {
					  int cPNumber = year*10000+(m*100)+p;
					  String seatCoordinatesKey = "seatCoordinates"+
							  cPNumber;
					  String seatCoordinates = prefs.getString(
						 seatCoordinatesKey, " , ");
					  if (!seatCoordinates.equals(" , ")) {
						 // Seats are scaled exactly as in tag 13: fields 4 and 5 of each
						 // five-field group are multiplied and truncated to int.
						 String[] seatSplit = seatCoordinates.split(",");
						 int seatNumberStudents = (seatSplit.length - 2)/5;
						 for (int s = 0; s < seatNumberStudents; s++) {
							int b = s*5;
							
							if (seatSplit[b + 4].contains(".")) {
							   double xC = Double.parseDouble(seatSplit[b + 4]);
					           seatSplit[b + 4] = "" + (int) (xC * magnification);
							}
							else {
							   int xCI = Integer.parseInt(seatSplit[b + 4]);
					           seatSplit[b + 4] = "" + (int) (xCI * magnification);
							}
					        if (seatSplit[b + 5].contains(".")) {
							   double yC = Double.parseDouble(seatSplit[b + 5]);
					           seatSplit[b + 5] = "" + (int) (yC * magnification);
					        }
						    else {
							   int yCI = Integer.parseInt(seatSplit[b + 5]);
					           seatSplit[b + 5] = "" + (int) (yCI * magnification);
					        }
						 }
						 seatCoordinates = " ,";
						 for (int s = 0; s < seatNumberStudents; s++) {
							int z = s*5;
							seatCoordinates = seatCoordinates + seatSplit[z+1] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+2] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+3] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+4] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+5] + ",";
						 }
						 seatCoordinates = seatCoordinates + " ";
						 editor.putString(seatCoordinatesKey, seatCoordinates);
					  }
				   }
				}
				   editor.commit();
				}
			}
			else if (vSplit[0].equals("TAP Backup Version 10")
					|| vSplit[0].equals("TAP Backup Version 11")) {
				// Tags 10 and 11 share the tag 12 layout but have only 10 slots per period; both
				// loops below stop at p = 10, so slots 10 and above stay removed.
				clearYearData(context, year, "TAP Backup Version 10", false);
				int numberOfAllStudents = Integer.parseInt(count[3]);
				String allStudentsLine = " ,";
				for (int i = 0; i < numberOfAllStudents; i++) {
				   String allStudentsValue = "year"+year;
				   String[] cSplit = count[4 + i].split(",");
				   String allStudentsKey = cSplit[1] + cSplit[2] + cSplit[3];
				   editor.putString(allStudentsValue+allStudentsKey, count[4 + i]);
				   allStudentsLine = allStudentsLine + cSplit[1] + ",";
				   allStudentsLine = allStudentsLine + cSplit[2] + ",";
				   allStudentsLine = allStudentsLine + cSplit[3] + ",";
				}
				allStudentsLine = allStudentsLine + " ";
				String allStudentsOne = "allStudentsList"+year;
				editor.putString(allStudentsOne, allStudentsLine);

				int a = numberOfAllStudents + 5;
				String termNamesData = " ,";
				for (int m = 0; m < 6; m++) {
				   String classroom = " ,";
				   // Ten slots per period in this layout instead of studentsPerClass.
				   for (int p = 0; p < 10; p++) {
					  int cPNumber = year*10000+(m*100)+p;
					  int start = a;
					  String[] cSplit = count[a].split(",");
					  if (p == 0) { 
				         termNamesData = termNamesData + cSplit[0] + ",";
				      }
					  classroom = classroom + cSplit[1] + ",";
					  String categoryEnabled = "categoryEnabled"+cPNumber;
					  if (cSplit[2].equals("true")) {
				         editor.putBoolean(categoryEnabled, true);
					  }
					  String weightingEnabled = "weightingEnabled"+cPNumber;
					  if (cSplit[3].equals("true")) {
				         editor.putBoolean(weightingEnabled, true);
					  }
					  String standardEnabled = "standardEnabled"+cPNumber;
					  if (cSplit[4].equals("true")) {
				         editor.putBoolean(standardEnabled, true);
					  }
					  a = a + 1;
					  String weight = "w"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(weight, count[a]);
							 }
					  a = a + 1;
					  String customGrades = "customGrades"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(customGrades,
						 count[a]); }
					  a = a + 1;
					  String gradeScale = "gradeScale"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(gradeScale,
						 count[a]); }
					  a = a + 1;
					  String date = "date"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(date, count[a]);
							 }
					  a = a + 1;
					  String title = "title"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(title, count[a]);
							 }
					  a = a + 1;
					  String aDate = "Adate"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(aDate, count[a]);
							 }
					  a = a + 1;
					  String mxp = "mxp"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(mxp, count[a]);
							 }
					  a = a + 1;
					  String aCat = "Acat"+cPNumber;
				      if (!count[a].equals("")) { editor.putString(aCat, count[a]);
							 }
					  a = a + 1;
					  int numberOfClassroomStudents = Integer.parseInt(count[a]);
					  String classroomStudents = " ,";
					  for (int c = 0; c < numberOfClassroomStudents; c++) {
						 int z = a + 1 + c * 6;
						 classroomStudents = classroomStudents + count[z];
						 String[] czSplit = count[z].split(",");
						 String attendance = czSplit[0] + czSplit[1] + czSplit[2];
					     if (!count[z + 1].equals("")) {
				            editor.putString("attendance"+cPNumber+attendance,
							   count[z+1]); }
					     if (!count[z + 2].equals("")) {
					        editor.putString("attendanceCom"+cPNumber+attendance,
							   count[z+2]); }
					     if (!count[z + 3].equals("")) {
					        editor.putString("as"+cPNumber+attendance,
							   count[z+3]); }
					     if (!count[z + 4].equals("")) {
					        editor.putString("assignmentCom"+cPNumber+attendance,
							   count[z+4]); }
					     if (!count[z + 5].equals("")) {
					        // Notes are converted as in tag 12.
					        editor.putString("sNotes"+cPNumber+attendance,
							   convertNotes(context, count[z+5])); }
					  }
					  classroomStudents = classroomStudents + " ";
					  if (numberOfClassroomStudents > 0) {
						 editor.putString("classStudentNames"+cPNumber,
						    classroomStudents);
					  }
					  int z = a + 1 + numberOfClassroomStudents * 6;
					  if (!count[z].equals("")) {
				         editor.putString("seatCoordinates"+cPNumber, count[z]); }
					  if (!count[z + 1].equals("")) { 
				         editor.putString("groupStudents"+cPNumber, count[z+1]); }
					  if (!count[z + 2].equals("")) { 
				         editor.putString("groupNumbers"+cPNumber, count[z+2]); }
					  a = start + (numberOfClassroomStudents * 6);
					  // 15 + 6 × students lines per block, as in tags 12 and 13.
					  a = a + 15;
				   }
				   String classes = "cn"+(year*100+m);
				   editor.putString(classes, classroom + " ");
				}
				termNamesData = termNamesData + " ";
                String termNames = "termNames"+year;
				editor.putString(termNames, termNamesData);
				editor.commit();
				
				// The same factor table as tag 12, keyed on the current device type and the file's
				// device tag.
				double magnification;
				if (deviceType.equals("phone")
						|| (deviceType.equals("stablet") && vSplit[1].equals("mtablet"))) {
					magnification = 0.8333333333333334;
				}
				else if (deviceType.equals("stablet")
						&& vSplit[1].equals("tablet")) {
					magnification = 0.6666666666666666;
				}
				else if (deviceType.equals("mtablet")
						&& vSplit[1].equals("phone")) {
					magnification = 1.2;
				}
				else if (deviceType.equals("mtablet")
						&& vSplit[1].equals("tablet")) {
					magnification = 0.7999999999999999;
				}
				else if (deviceType.equals("ltablet")
						&& vSplit[1].equals("phone")) {
					magnification = 1.5;
				}
				else if (deviceType.equals("ltablet")
						&& vSplit[1].equals("mtablet")) {
					magnification = 1.25;
				}
				else {
					magnification = 1;
				}
				
				if (magnification != 1) {
					for (int m = 0; m < 6; m++) {
				   // The scaling pass covers only the ten imported slots.
				   for (int p = 0; p < 10; p++) {
					  int cPNumber = year*10000+(m*100)+p;
					  String seatCoordinatesKey = "seatCoordinates"+
							  cPNumber;
					  String seatCoordinates = prefs.getString(
						 seatCoordinatesKey, " , ");
					  if (!seatCoordinates.equals(" , ")) {
						 String[] seatSplit = seatCoordinates.split(",");
						 int seatNumberStudents = (seatSplit.length - 2)/5;
						 for (int s = 0; s < seatNumberStudents; s++) {
							int b = s*5;
							
							if (seatSplit[b + 4].contains(".")) {
							   double xC = Double.parseDouble(seatSplit[b + 4]);
					           seatSplit[b + 4] = "" + (int) (xC * magnification);
							}
							else {
							   int xCI = Integer.parseInt(seatSplit[b + 4]);
					           seatSplit[b + 4] = "" + (int) (xCI * magnification);
							}
					        if (seatSplit[b + 5].contains(".")) {
							   double yC = Double.parseDouble(seatSplit[b + 5]);
					           seatSplit[b + 5] = "" + (int) (yC * magnification);
					        }
						    else {
							   int yCI = Integer.parseInt(seatSplit[b + 5]);
					           seatSplit[b + 5] = "" + (int) (yCI * magnification);
					        }
						 }
						 seatCoordinates = " ,";
						 for (int s = 0; s < seatNumberStudents; s++) {
							int z = s*5;
							seatCoordinates = seatCoordinates + seatSplit[z+1] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+2] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+3] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+4] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+5] + ",";
						 }
						 seatCoordinates = seatCoordinates + " ";
						 editor.putString(seatCoordinatesKey, seatCoordinates);
					  }
				   }
				}
				   editor.commit();
				}
			}
			else if (vSplit[0].equals("TAP Backup Version 9")) {
				// Tag 10 layout without term names, so no termNames is written. The third trailing
				// line is reshaped before being stored as groupNumbers.
				clearYearData(context, year, "TAP Backup Version 9", false);
				int numberOfAllStudents = Integer.parseInt(count[3]);
				String allStudentsLine = " ,";
				for (int i = 0; i < numberOfAllStudents; i++) {
					   String allStudentsValue = "year"+year;
					   String[] cSplit = count[4 + i].split(",");
					   String allStudentsKey = cSplit[1] + cSplit[2] + cSplit[3];
					   editor.putString(allStudentsValue+allStudentsKey, count[4 + i]);
					   allStudentsLine = allStudentsLine + cSplit[1] + ",";
					   allStudentsLine = allStudentsLine + cSplit[2] + ",";
					   allStudentsLine = allStudentsLine + cSplit[3] + ",";
				}
				allStudentsLine = allStudentsLine + " ";
				String allStudentsOne = "allStudentsList"+year;
				editor.putString(allStudentsOne, allStudentsLine);
				
				// Blocks start at n + 5, as in tag 10.
				int a = numberOfAllStudents + 5;
				for (int m = 0; m < 6; m++) {
					  String classroom = " ,";
					  for (int p = 0; p < 10; p++) {
						 int cPNumber = year*10000+(m*100)+p;
						 int start = a;
						 // Field 0 of the header, the term name in later layouts, is not read
						 // here.
						 String[] cSplit = count[a].split(",");
						 classroom = classroom + cSplit[1] + ",";
						 String categoryEnabled = "categoryEnabled"+cPNumber;
						 if (cSplit[2].equals("true")) {
				            editor.putBoolean(categoryEnabled, true);
				         }
						 String weightingEnabled = "weightingEnabled"+cPNumber;
					     if (cSplit[3].equals("true")) {
				            editor.putBoolean(weightingEnabled, true);
						 }
					     String standardEnabled = "standardEnabled"+cPNumber;
					     if (cSplit[4].equals("true")) {
				            editor.putBoolean(standardEnabled, true);
						 }
						 a = a + 1;
						 String weight = "w"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(weight, count[a]);
							 }
						 a = a + 1;
						 String customGrades = "customGrades"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(customGrades,
						    count[a]); }
						 a = a + 1;
						 String gradeScale = "gradeScale"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(gradeScale,
						    count[a]); }
						 a = a + 1;
						 String date = "date"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(date, count[a]);
							 }
						 a = a + 1;
						 String title = "title"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(title, count[a]);
							 }
						 a = a + 1;
						 String aDate = "Adate"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(aDate, count[a]);
							 }
						 a = a + 1;
						 String mxp = "mxp"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(mxp, count[a]);
							 }
						 a = a + 1;
						 String aCat = "Acat"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(aCat, count[a]);
							 }
						 a = a + 1;
						 int numberOfClassroomStudents = Integer.parseInt(count[a]);
					     String classroomStudents = " ,";
				         for (int c = 0; c < numberOfClassroomStudents; c++) {
							 int z = a + 1 + c * 6;
							 classroomStudents = classroomStudents + count[z];
							 String[] czSplit = count[z].split(",");
							 String attendance = czSplit[0] + czSplit[1] + czSplit[2];
					         if (!count[z + 1].equals("")) {
				                editor.putString("attendance"+cPNumber+attendance,
							       count[z+1]); }
					         if (!count[z + 2].equals("")) {
					            editor.putString("attendanceCom"+cPNumber+attendance,
							       count[z+2]); }
					         if (!count[z + 3].equals("")) {
					            editor.putString("as"+cPNumber+attendance,
							       count[z+3]); }
					         if (!count[z + 4].equals("")) {
					            editor.putString("assignmentCom"+cPNumber+attendance,
							       count[z+4]); }
					         if (!count[z + 5].equals("")) {
					            editor.putString("sNotes"+cPNumber+attendance,
							       convertNotes(context, count[z+5])); }
						 }
				         classroomStudents = classroomStudents + " ";
						 if (numberOfClassroomStudents > 0) {
						    editor.putString("classStudentNames"+cPNumber,
						       classroomStudents);
						 }
						 int z = a + 1 + numberOfClassroomStudents * 6;
						 // Seat coordinates and groupStudents are stored as read.
						 if (!count[z].equals("")) {
				            editor.putString("seatCoordinates"+cPNumber, count[z]); }
					     if (!count[z + 1].equals("")) { 
				            editor.putString("groupStudents"+cPNumber, count[z+1]); }
						 if (!count[z + 2].equals("")) {
					        // Each four-field group gains an empty fifth field: " ,a,b,c,d, " has
					        // (6 - 2) / 4 = 1 group and becomes " ,a,b,c,d,, ".
					        String[] czSplit = count[z + 2].split(",");
					        int groupPeriodNumber = (czSplit.length - 2)/4;
					        String groupStudents = " ,";
					        for (int v = 0; v < groupPeriodNumber; v++) {
							   int q = v * 4;
							   groupStudents = groupStudents + czSplit[q + 1] + ",";
							   groupStudents = groupStudents + czSplit[q + 2] + ",";
							   groupStudents = groupStudents + czSplit[q + 3] + ",";
							   groupStudents = groupStudents + czSplit[q + 4] + ",,";
						    }
							groupStudents = groupStudents + " ";
							editor.putString("groupNumbers"+cPNumber, groupStudents);
						 }
						 a = start + (numberOfClassroomStudents * 6);
						 // 15 + 6 × students lines per block.
						 a = a + 15;
					  }
					  String classes = "cn"+(year*100+m);
					  editor.putString(classes, classroom + " ");
				}
				editor.commit();
				
				// The same factor table as tag 12.
				double magnification;
				if (deviceType.equals("phone")
						|| (deviceType.equals("stablet") && vSplit[1].equals("mtablet"))) {
					magnification = 0.8333333333333334;
				}
				else if (deviceType.equals("stablet")
						&& vSplit[1].equals("tablet")) {
					magnification = 0.6666666666666666;
				}
				else if (deviceType.equals("mtablet")
						&& vSplit[1].equals("phone")) {
					magnification = 1.2;
				}
				else if (deviceType.equals("mtablet")
						&& vSplit[1].equals("tablet")) {
					magnification = 0.7999999999999999;
				}
				else if (deviceType.equals("ltablet")
						&& vSplit[1].equals("phone")) {
					magnification = 1.5;
				}
				else if (deviceType.equals("ltablet")
						&& vSplit[1].equals("mtablet")) {
					magnification = 1.25;
				}
				else {
					magnification = 1;
				}
				
				if (magnification != 1) {
					for (int m = 0; m < 6; m++) {
				   for (int p = 0; p < 10; p++) {
					  int cPNumber = year*10000+(m*100)+p;
					  String seatCoordinatesKey = "seatCoordinates"+
							  cPNumber;
					  String seatCoordinates = prefs.getString(
						 seatCoordinatesKey, " , ");
					  if (!seatCoordinates.equals(" , ")) {
						 String[] seatSplit = seatCoordinates.split(",");
						 int seatNumberStudents = (seatSplit.length - 2)/5;
						 for (int s = 0; s < seatNumberStudents; s++) {
							int b = s*5;
							
							if (seatSplit[b + 4].contains(".")) {
							   double xC = Double.parseDouble(seatSplit[b + 4]);
					           seatSplit[b + 4] = "" + (int) (xC * magnification);
							}
							else {
							   int xCI = Integer.parseInt(seatSplit[b + 4]);
					           seatSplit[b + 4] = "" + (int) (xCI * magnification);
							}
					        if (seatSplit[b + 5].contains(".")) {
							   double yC = Double.parseDouble(seatSplit[b + 5]);
					           seatSplit[b + 5] = "" + (int) (yC * magnification);
					        }
						    else {
							   int yCI = Integer.parseInt(seatSplit[b + 5]);
					           seatSplit[b + 5] = "" + (int) (yCI * magnification);
					        }
						 }
						 seatCoordinates = " ,";
						 for (int s = 0; s < seatNumberStudents; s++) {
							int z = s*5;
							seatCoordinates = seatCoordinates + seatSplit[z+1] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+2] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+3] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+4] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+5] + ",";
						 }
						 seatCoordinates = seatCoordinates + " ";
						 editor.putString(seatCoordinatesKey, seatCoordinates);
					  }
				   }
				}
				   editor.commit();
				}
			}
			else if (vSplit[0].equals("TAP Backup Version 8")) {
				// Only seat coordinates follow the students, so a block spans 13 + 6 × students
				// lines and no group data is stored.
				clearYearData(context, year, "TAP Backup Version 8", false);
				int numberOfAllStudents = Integer.parseInt(count[3]);
				String allStudentsLine = " ,";
				for (int i = 0; i < numberOfAllStudents; i++) {
					   String allStudentsValue = "year"+year;
					   String[] cSplit = count[4 + i].split(",");
					   String allStudentsKey = cSplit[1] + cSplit[2] + cSplit[3];
					   editor.putString(allStudentsValue+allStudentsKey, count[4 + i]);
					   allStudentsLine = allStudentsLine + cSplit[1] + ",";
					   allStudentsLine = allStudentsLine + cSplit[2] + ",";
					   allStudentsLine = allStudentsLine + cSplit[3] + ",";
				}
				allStudentsLine = allStudentsLine + " ";
				String allStudentsOne = "allStudentsList"+year;
				editor.putString(allStudentsOne, allStudentsLine);
				
				int a = numberOfAllStudents + 5;
				for (int m = 0; m < 6; m++) {
					  String classroom = " ,";
					  for (int p = 0; p < 10; p++) {
						 int cPNumber = year*10000+(m*100)+p;
						 int start = a;
						 String[] cSplit = count[a].split(",");
						 classroom = classroom + cSplit[1] + ",";
						 String categoryEnabled = "categoryEnabled"+cPNumber;
						 if (cSplit[2].equals("true")) {
				            editor.putBoolean(categoryEnabled, true);
				         }
						 String weightingEnabled = "weightingEnabled"+cPNumber;
					     if (cSplit[3].equals("true")) {
				            editor.putBoolean(weightingEnabled, true);
						 }
					     String standardEnabled = "standardEnabled"+cPNumber;
					     if (cSplit[4].equals("true")) {
				            editor.putBoolean(standardEnabled, true);
						 }
						 a = a + 1;
						 String weight = "w"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(weight, count[a]);
							 }
						 a = a + 1;
						 String customGrades = "customGrades"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(customGrades,
						    count[a]); }
						 a = a + 1;
						 String gradeScale = "gradeScale"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(gradeScale,
						    count[a]); }
						 a = a + 1;
						 String date = "date"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(date, count[a]);
							 }
						 a = a + 1;
						 String title = "title"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(title, count[a]);
							 }
						 a = a + 1;
						 String aDate = "Adate"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(aDate, count[a]);
							 }
						 a = a + 1;
						 String mxp = "mxp"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(mxp, count[a]);
							 }
						 a = a + 1;
						 String aCat = "Acat"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(aCat, count[a]);
							 }
						 a = a + 1;
						 // Count at start + 9, as in tags 9 to 14.
						 int numberOfClassroomStudents = Integer.parseInt(count[a]);
					     String classroomStudents = " ,";
				         for (int c = 0; c < numberOfClassroomStudents; c++) {
							 int z = a + 1 + c * 6;
							 classroomStudents = classroomStudents + count[z];
							 String[] czSplit = count[z].split(",");
							 String attendance = czSplit[0] + czSplit[1] + czSplit[2];
					         if (!count[z + 1].equals("")) {
				                editor.putString("attendance"+cPNumber+attendance,
							       count[z+1]); }
					         if (!count[z + 2].equals("")) {
					            editor.putString("attendanceCom"+cPNumber+attendance,
							       count[z+2]); }
					         if (!count[z + 3].equals("")) {
					            editor.putString("as"+cPNumber+attendance,
							       count[z+3]); }
					         if (!count[z + 4].equals("")) {
					            editor.putString("assignmentCom"+cPNumber+attendance,
							       count[z+4]); }
					         if (!count[z + 5].equals("")) {
					            editor.putString("sNotes"+cPNumber+attendance,
							       convertNotes(context, count[z+5])); }
						 }
				         classroomStudents = classroomStudents + " ";
						 if (numberOfClassroomStudents > 0) {
						    editor.putString("classStudentNames"+cPNumber,
						       classroomStudents);
						 }
						 // The single trailing line holds the seat coordinates.
						 int z = a + 1 + numberOfClassroomStudents * 6;
						 if (!count[z].equals("")) {
				            editor.putString("seatCoordinates"+cPNumber, count[z]); }
						 a = start + (numberOfClassroomStudents * 6);
						 // 13 + 6 × students: 1 header, 8 values, 1 count, 6 per student, 1
						 // trailing and 2 blank lines.
						 a = a + 13;
					  }
					  String classes = "cn"+(year*100+m);
					  editor.putString(classes, classroom + " ");
				}
				editor.commit();
				
				// The same factor table as tag 12.
				double magnification;
				if (deviceType.equals("phone")
						|| (deviceType.equals("stablet") && vSplit[1].equals("mtablet"))) {
					magnification = 0.8333333333333334;
				}
				else if (deviceType.equals("stablet")
						&& vSplit[1].equals("tablet")) {
					magnification = 0.6666666666666666;
				}
				else if (deviceType.equals("mtablet")
						&& vSplit[1].equals("phone")) {
					magnification = 1.2;
				}
				else if (deviceType.equals("mtablet")
						&& vSplit[1].equals("tablet")) {
					magnification = 0.7999999999999999;
				}
				else if (deviceType.equals("ltablet")
						&& vSplit[1].equals("phone")) {
					magnification = 1.5;
				}
				else if (deviceType.equals("ltablet")
						&& vSplit[1].equals("mtablet")) {
					magnification = 1.25;
				}
				else {
					magnification = 1;
				}
				
				if (magnification != 1) {
					for (int m = 0; m < 6; m++) {
				   for (int p = 0; p < 10; p++) {
					  int cPNumber = year*10000+(m*100)+p;
					  String seatCoordinatesKey = "seatCoordinates"+
							  cPNumber;
					  String seatCoordinates = prefs.getString(
						 seatCoordinatesKey, " , ");
					  if (!seatCoordinates.equals(" , ")) {
						 String[] seatSplit = seatCoordinates.split(",");
						 int seatNumberStudents = (seatSplit.length - 2)/5;
						 for (int s = 0; s < seatNumberStudents; s++) {
							int b = s*5;
							
							if (seatSplit[b + 4].contains(".")) {
							   double xC = Double.parseDouble(seatSplit[b + 4]);
					           seatSplit[b + 4] = "" + (int) (xC * magnification);
							}
							else {
							   int xCI = Integer.parseInt(seatSplit[b + 4]);
					           seatSplit[b + 4] = "" + (int) (xCI * magnification);
							}
					        if (seatSplit[b + 5].contains(".")) {
							   double yC = Double.parseDouble(seatSplit[b + 5]);
					           seatSplit[b + 5] = "" + (int) (yC * magnification);
					        }
						    else {
							   int yCI = Integer.parseInt(seatSplit[b + 5]);
					           seatSplit[b + 5] = "" + (int) (yCI * magnification);
					        }
						 }
						 seatCoordinates = " ,";
						 for (int s = 0; s < seatNumberStudents; s++) {
							int z = s*5;
							seatCoordinates = seatCoordinates + seatSplit[z+1] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+2] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+3] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+4] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+5] + ",";
						 }
						 seatCoordinates = seatCoordinates + " ";
						 editor.putString(seatCoordinatesKey, seatCoordinates);
					  }
				   }
				}
				   editor.commit();
				}
				
			}
			else if (vSplit[0].equals("TAP Backup Version 7")) {
				// Slot blocks lack customGrades and gradeScale: six value lines, the count at
				// start + 7, students from start + 8 and 11 + 6 × students lines per block.
				clearYearData(context, year, "TAP Backup Version 7", false);
				int numberOfAllStudents = Integer.parseInt(count[3]);
				String allStudentsLine = " ,";
				for (int i = 0; i < numberOfAllStudents; i++) {
					   String allStudentsValue = "year"+year;
					   String[] cSplit = count[4 + i].split(",");
					   String allStudentsKey = cSplit[1] + cSplit[2] + cSplit[3];
					   editor.putString(allStudentsValue+allStudentsKey, count[4 + i]);
					   allStudentsLine = allStudentsLine + cSplit[1] + ",";
					   allStudentsLine = allStudentsLine + cSplit[2] + ",";
					   allStudentsLine = allStudentsLine + cSplit[3] + ",";
				}
				allStudentsLine = allStudentsLine + " ";
				String allStudentsOne = "allStudentsList"+year;
				editor.putString(allStudentsOne, allStudentsLine);
				
				int a = numberOfAllStudents + 5;
				for (int m = 0; m < 6; m++) {
					  String classroom = " ,";
					  for (int p = 0; p < 10; p++) {
						 int cPNumber = year*10000+(m*100)+p;
						 int start = a;
						 String[] cSplit = count[a].split(",");
						 classroom = classroom + cSplit[1] + ",";
						 String categoryEnabled = "categoryEnabled"+cPNumber;
						 if (cSplit[2].equals("true")) {
				            editor.putBoolean(categoryEnabled, true);
				         }
						 String weightingEnabled = "weightingEnabled"+cPNumber;
					     if (cSplit[3].equals("true")) {
				            editor.putBoolean(weightingEnabled, true);
						 }
					     String standardEnabled = "standardEnabled"+cPNumber;
					     if (cSplit[4].equals("true")) {
				            editor.putBoolean(standardEnabled, true);
						 }
						 // Value lines w, date, title, Adate, mxp and Acat occupy start + 1 to
						 // start + 6.
						 a = a + 1;
						 String weight = "w"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(weight, count[a]);
							 }
						 a = a + 1;
						 String date = "date"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(date, count[a]);
							 }
						 a = a + 1;
						 String title = "title"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(title, count[a]);
							 }
						 a = a + 1;
						 String aDate = "Adate"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(aDate, count[a]);
							 }
						 a = a + 1;
						 String mxp = "mxp"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(mxp, count[a]);
							 }
						 a = a + 1;
						 String aCat = "Acat"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(aCat, count[a]);
							 }
						 a = a + 1;
						 int numberOfClassroomStudents = Integer.parseInt(count[a]);
					     String classroomStudents = " ,";
				         for (int c = 0; c < numberOfClassroomStudents; c++) {
							 // Student c starts at start + 8 + 6c, since a already sits on the
							 // count line.
							 int z = a + 1 + c * 6;
							 classroomStudents = classroomStudents + count[z];
							 String[] czSplit = count[z].split(",");
							 String attendance = czSplit[0] + czSplit[1] + czSplit[2];
					         if (!count[z + 1].equals("")) {
				                editor.putString("attendance"+cPNumber+attendance,
							       count[z+1]); }
					         if (!count[z + 2].equals("")) {
					            editor.putString("attendanceCom"+cPNumber+attendance,
							       count[z+2]); }
					         if (!count[z + 3].equals("")) {
					            editor.putString("as"+cPNumber+attendance,
							       count[z+3]); }
					         if (!count[z + 4].equals("")) {
					            editor.putString("assignmentCom"+cPNumber+attendance,
							       count[z+4]); }
					         if (!count[z + 5].equals("")) {
					            editor.putString("sNotes"+cPNumber+attendance,
							       convertNotes(context, count[z+5])); }
						 }
				         classroomStudents = classroomStudents + " ";
						 if (numberOfClassroomStudents > 0) {
						    editor.putString("classStudentNames"+cPNumber,
						       classroomStudents);
						 }
						 int z = a + 1 + numberOfClassroomStudents * 6;
						 if (!count[z].equals("")) {
				            editor.putString("seatCoordinates"+cPNumber, count[z]); }
						 a = start + (numberOfClassroomStudents * 6);
						 // 11 + 6 × students: 1 header, 6 values, 1 count, 6 per student, 1
						 // trailing and 2 blank lines.
						 a = a + 11;
					  }
					  String classes = "cn"+(year*100+m);
					  editor.putString(classes, classroom + " ");
				}
				editor.commit();
				
				// The same factor table as tag 12.
				double magnification;
				if (deviceType.equals("phone")
						|| (deviceType.equals("stablet") && vSplit[1].equals("mtablet"))) {
					magnification = 0.8333333333333334;
				}
				else if (deviceType.equals("stablet")
						&& vSplit[1].equals("tablet")) {
					magnification = 0.6666666666666666;
				}
				else if (deviceType.equals("mtablet")
						&& vSplit[1].equals("phone")) {
					magnification = 1.2;
				}
				else if (deviceType.equals("mtablet")
						&& vSplit[1].equals("tablet")) {
					magnification = 0.7999999999999999;
				}
				else if (deviceType.equals("ltablet")
						&& vSplit[1].equals("phone")) {
					magnification = 1.5;
				}
				else if (deviceType.equals("ltablet")
						&& vSplit[1].equals("mtablet")) {
					magnification = 1.25;
				}
				else {
					magnification = 1;
				}
				
				if (magnification != 1) {
					for (int m = 0; m < 6; m++) {
				   for (int p = 0; p < 10; p++) {
					  int cPNumber = year*10000+(m*100)+p;
					  String seatCoordinatesKey = "seatCoordinates"+
							  cPNumber;
					  String seatCoordinates = prefs.getString(
						 seatCoordinatesKey, " , ");
					  if (!seatCoordinates.equals(" , ")) {
						 String[] seatSplit = seatCoordinates.split(",");
						 int seatNumberStudents = (seatSplit.length - 2)/5;
						 for (int s = 0; s < seatNumberStudents; s++) {
							int b = s*5;
							
							if (seatSplit[b + 4].contains(".")) {
							   double xC = Double.parseDouble(seatSplit[b + 4]);
					           seatSplit[b + 4] = "" + (int) (xC * magnification);
							}
							else {
							   int xCI = Integer.parseInt(seatSplit[b + 4]);
					           seatSplit[b + 4] = "" + (int) (xCI * magnification);
							}
					        if (seatSplit[b + 5].contains(".")) {
							   double yC = Double.parseDouble(seatSplit[b + 5]);
					           seatSplit[b + 5] = "" + (int) (yC * magnification);
					        }
						    else {
							   int yCI = Integer.parseInt(seatSplit[b + 5]);
					           seatSplit[b + 5] = "" + (int) (yCI * magnification);
					        }
						 }
						 seatCoordinates = " ,";
						 for (int s = 0; s < seatNumberStudents; s++) {
							int z = s*5;
							seatCoordinates = seatCoordinates + seatSplit[z+1] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+2] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+3] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+4] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+5] + ",";
						 }
						 seatCoordinates = seatCoordinates + " ";
						 editor.putString(seatCoordinatesKey, seatCoordinates);
					  }
				   }
				}
				   editor.commit();
				}
			}
			else if (vSplit[0].equals("TAP Backup Version 6")) {
				// Tag 7 layout, but each student has five lines with no notes line, so students
				// start at a + 1 + 5c and a block spans 11 + 5 × students lines.
				clearYearData(context, year, "TAP Backup Version 6", false);
				int numberOfAllStudents = Integer.parseInt(count[3]);
				String allStudentsLine = " ,";
				for (int i = 0; i < numberOfAllStudents; i++) {
					   String allStudentsValue = "year"+year;
					   String[] cSplit = count[4 + i].split(",");
					   String allStudentsKey = cSplit[1] + cSplit[2] + cSplit[3];
					   editor.putString(allStudentsValue+allStudentsKey, count[4 + i]);
					   allStudentsLine = allStudentsLine + cSplit[1] + ",";
					   allStudentsLine = allStudentsLine + cSplit[2] + ",";
					   allStudentsLine = allStudentsLine + cSplit[3] + ",";
				}
				allStudentsLine = allStudentsLine + " ";
				String allStudentsOne = "allStudentsList"+year;
				editor.putString(allStudentsOne, allStudentsLine);
				
				int a = numberOfAllStudents + 5;
				for (int m = 0; m < 6; m++) {
					  String classroom = " ,";
					  for (int p = 0; p < 10; p++) {
						 int cPNumber = year*10000+(m*100)+p;
						 int start = a;
						 String[] cSplit = count[a].split(",");
						 classroom = classroom + cSplit[1] + ",";
						 String categoryEnabled = "categoryEnabled"+cPNumber;
						 if (cSplit[2].equals("true")) {
				            editor.putBoolean(categoryEnabled, true);
				         }
						 String weightingEnabled = "weightingEnabled"+cPNumber;
					     if (cSplit[3].equals("true")) {
				            editor.putBoolean(weightingEnabled, true);
						 }
					     String standardEnabled = "standardEnabled"+cPNumber;
					     if (cSplit[4].equals("true")) {
				            editor.putBoolean(standardEnabled, true);
						 }
						 a = a + 1;
						 String weight = "w"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(weight, count[a]);
							 }
						 a = a + 1;
						 String date = "date"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(date, count[a]);
							 }
						 a = a + 1;
						 String title = "title"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(title, count[a]);
							 }
						 a = a + 1;
						 String aDate = "Adate"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(aDate, count[a]);
							 }
						 a = a + 1;
						 String mxp = "mxp"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(mxp, count[a]);
							 }
						 a = a + 1;
						 String aCat = "Acat"+cPNumber;
				         if (!count[a].equals("")) { editor.putString(aCat, count[a]);
							 }
						 a = a + 1;
						 int numberOfClassroomStudents = Integer.parseInt(count[a]);
					     String classroomStudents = " ,";
				         for (int c = 0; c < numberOfClassroomStudents; c++) {
							 // Student c's lines are the name line, then the attendance,
							 // attendanceCom, as and assignmentCom values; sNotes is not written.
							 int z = a + 1 + c * 5;
							 classroomStudents = classroomStudents + count[z];
							 String[] czSplit = count[z].split(",");
							 String attendance = czSplit[0] + czSplit[1] + czSplit[2];
					         if (!count[z + 1].equals("")) {
				                editor.putString("attendance"+cPNumber+attendance,
							       count[z+1]); }
					         if (!count[z + 2].equals("")) {
					            editor.putString("attendanceCom"+cPNumber+attendance,
							       count[z+2]); }
					         if (!count[z + 3].equals("")) {
					            editor.putString("as"+cPNumber+attendance,
							       count[z+3]); }
					         if (!count[z + 4].equals("")) {
					            editor.putString("assignmentCom"+cPNumber+attendance,
							       count[z+4]); }
						 }
				         classroomStudents = classroomStudents + " ";
						 if (numberOfClassroomStudents > 0) {
						    editor.putString("classStudentNames"+cPNumber,
						       classroomStudents);
						 }
						 int z = a + 1 + numberOfClassroomStudents * 5;
						 if (!count[z].equals("")) {
				            editor.putString("seatCoordinates"+cPNumber, count[z]); }
						 a = start + (numberOfClassroomStudents * 5);
						 // 11 + 5 × students lines per block; with 4 students, start + 31.
						 a = a + 11;
					  }
					  String classes = "cn"+(year*100+m);
					  editor.putString(classes, classroom + " ");
				}
				editor.commit();
				
				// The same factor table as tag 12.
				double magnification;
				if (deviceType.equals("phone")
						|| (deviceType.equals("stablet") && vSplit[1].equals("mtablet"))) {
					magnification = 0.8333333333333334;
				}
				else if (deviceType.equals("stablet")
						&& vSplit[1].equals("tablet")) {
					magnification = 0.6666666666666666;
				}
				else if (deviceType.equals("mtablet")
						&& vSplit[1].equals("phone")) {
					magnification = 1.2;
				}
				else if (deviceType.equals("mtablet")
						&& vSplit[1].equals("tablet")) {
					magnification = 0.7999999999999999;
				}
				else if (deviceType.equals("ltablet")
						&& vSplit[1].equals("phone")) {
					magnification = 1.5;
				}
				else if (deviceType.equals("ltablet")
						&& vSplit[1].equals("mtablet")) {
					magnification = 1.25;
				}
				else {
					magnification = 1;
				}
				
				if (magnification != 1) {
					for (int m = 0; m < 6; m++) {
				   for (int p = 0; p < 10; p++) {
					  int cPNumber = year*10000+(m*100)+p;
					  String seatCoordinatesKey = "seatCoordinates"+
							  cPNumber;
					  String seatCoordinates = prefs.getString(
						 seatCoordinatesKey, " , ");
					  if (!seatCoordinates.equals(" , ")) {
						 String[] seatSplit = seatCoordinates.split(",");
						 int seatNumberStudents = (seatSplit.length - 2)/5;
						 for (int s = 0; s < seatNumberStudents; s++) {
							int b = s*5;
							
							if (seatSplit[b + 4].contains(".")) {
							   double xC = Double.parseDouble(seatSplit[b + 4]);
					           seatSplit[b + 4] = "" + (int) (xC * magnification);
							}
							else {
							   int xCI = Integer.parseInt(seatSplit[b + 4]);
					           seatSplit[b + 4] = "" + (int) (xCI * magnification);
							}
					        if (seatSplit[b + 5].contains(".")) {
							   double yC = Double.parseDouble(seatSplit[b + 5]);
					           seatSplit[b + 5] = "" + (int) (yC * magnification);
					        }
						    else {
							   int yCI = Integer.parseInt(seatSplit[b + 5]);
					           seatSplit[b + 5] = "" + (int) (yCI * magnification);
					        }
						 }
						 seatCoordinates = " ,";
						 for (int s = 0; s < seatNumberStudents; s++) {
							int z = s*5;
							seatCoordinates = seatCoordinates + seatSplit[z+1] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+2] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+3] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+4] + ",";
							seatCoordinates = seatCoordinates + seatSplit[z+5] + ",";
						 }
						 seatCoordinates = seatCoordinates + " ";
						 editor.putString(seatCoordinatesKey, seatCoordinates);
					  }
				   }
				}
				   editor.commit();
				}
			}
			else {
		       // Unrecognised tag: this call has staged nothing, so the year keeps its data.
		       showToast(context, "Not a valid backup file.");
		    }
			} catch (RuntimeException e) {
				editor = prefs.edit();
				throw e;
			}
		}
		else {
			// No file at path: only a toast; prefs and editor are merely initialised.
			showToast(context, "File does not exist.");
		}
	}
	
	/**
	 * Imports an older comma-token file into year oYear. period selects one period 0-5, or 10 for
	 * all six; a single period is stored under period 0's keys. The file is read into a grid
	 * count[row][column] and walked block by block over 6 periods of 30 slots. Each slot block
	 * starts with a row whose column 2 holds its student-row count and column 5 its name.
	 */
	public void importLegacyBackup(Context context, String path, int oYear,
			int period) {
		year = oYear;
		if (prefs == null) {
			prefs = context.getSharedPreferences("UserDB", mode);
		}
		if (editor == null) {
			editor = prefs.edit();
		}
		
		String filePath = path;
		File importFile = new File(filePath);
		if (importFile.exists()) {
			// Widest row, counted in tokens; it sets the grid width.
			int largestRectangle = 0;
			
			int line = 0;
			try {
				BufferedReader r = new BufferedReader(new FileReader(importFile));
				String strLine = null;
				while ((strLine = r.readLine()) != null) {
					// StringTokenizer skips empty tokens, so consecutive commas produce no empty
					// cells and column numbers count non-empty tokens only.
					StringTokenizer st = new StringTokenizer(strLine, ",");
				    int tokens = 0;
				    while (st.hasMoreTokens()) {
				    	st.nextToken(); tokens++;
				    }
				    if (largestRectangle < tokens) {largestRectangle = tokens;}
					line++;
				}
				r.close();
			} catch (IOException e) {
				e.printStackTrace();
				line = 0;
			}			
			
			// Two spare rows and columns; unfilled cells stay null, and trim or equals on them
			// throws, which discards the import.
			String[][] count = new String[line + 2][largestRectangle + 2];
			try {
				line = 0;
				BufferedReader r = new BufferedReader(new FileReader(importFile));
				String strLine = null;
				while ((strLine = r.readLine()) != null) {
					StringTokenizer st = new StringTokenizer(strLine, ",");
				    int c = 0;
				    while (st.hasMoreTokens()) {
				    	count[line][c] = st.nextToken();
				    	c++;
				    }
					line++;
				}
				r.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Only this tag is accepted; the year is cleared only once it matches. The removal is
			// committed with the imported values, and dropped if a row fails to parse.
			if (count[0][0].equals("Version 16")) {
				// Commits earlier pending edits so that clearYearData, which reads lists from
				// prefs, sees the current state before staging its removals.
				editor.commit();
				clearYearData(context, year, "Version 16", false);
				try {
			
			// lineLength is the current slot's first row and seatLength the previous slot's block
			// size; row 0 holds the tag.
			int lineLength = 1;
			int seatLength = 0;
			String classStudents = " ,";
			// Also becomes the year's allStudentsList at the end, holding three fields per student
			// taken from the records stored below.
			String allStudentsDuplicates = " ,";
			for (int m = 0; m < 6; m++) {
				String classroom = " ,";
				// 30 slots per period are walked to keep row positions right, but only the first
				// 20 contribute names, students and keys.
				for (int p = 0; p < 30; p++) {
					// Advances past the previous slot's block; the first slot starts at row 1.
					lineLength = lineLength + seatLength;
					if (p < 20) {
						String fullClassNames = count[lineLength][5];
							  classroom = classroom + fullClassNames.trim() + ",";
					}
					Log.e("TAPRO", "s"+m+" p"+p);
					
					int cPNumber = year*10000+(m*100)+p;
					// Column 2 of the slot row gives the number of student rows; a non-numeric
					// value throws and discards the import.
					int dateLength = Integer.parseInt(
							count[lineLength][2].trim());
					
					// Students are gathered only for the requested period, or for every period
					// when period is 10.
					if (period == m || period == 10) {
					classStudents = " ,";
					for (int q = 0; q < dateLength; q++) {
						// At most 200 student rows per slot are read; they start 7 rows below the
						// slot row.
						if (q < 200 && p < 20) {
							int a = lineLength + q + 7;
					String c_title = count[a][0].trim();
					String c_description = count[a][2].trim();
					String c_date = count[a][3].trim();
					  
					// Columns 0, 2 and 3 form the list entry and, joined without commas, the
					// record key suffix.
					String student_name = c_title + ","+ c_description
							+ "," + c_date;
					 String student_all_name = c_title+c_description
							 +c_date;
					 
					 // A student already seen in any slot keeps its first record. The check looks
					 // for the whole comma-delimited entry in the accumulated list.
					 if (!allStudentsDuplicates.contains(","+student_name+",")) {
				     allStudentsDuplicates = allStudentsDuplicates
							 + student_name + ",";
					 
					 String allStudentsValue = "year"+year;
					 // The record is assembled in the current field order from legacy columns and
					 // fixed fillers ("0", "available" and empty fields); its first field is the
					 // blank that opens every stored list.
					 String allStudentsKey = " ,";
					 allStudentsKey = allStudentsKey + count[a][0].trim() + ",";
					 allStudentsKey = allStudentsKey +
							 count[a][2].trim() + ",";
					 allStudentsKey = allStudentsKey +
							 count[a][3].trim() + ",";
					 allStudentsKey = allStudentsKey + count[a][1].trim() + ",";
					 allStudentsKey = allStudentsKey + "0" + ",";
					 allStudentsKey = allStudentsKey +
							 count[a][7].trim() + ",";
					 allStudentsKey = allStudentsKey +
							 count[a][5].trim() + ",";
					 allStudentsKey = allStudentsKey +
							 count[a][6].trim() + ",";
					 // Non-empty note columns 9 to 12 are joined with !*: the values a, empty, b
					 // and c give a!*b!*c.
					 String notes = "";
					 if (!count[a][9].trim().equals("")) {
						 notes = count[a][9].trim() + "!*"; }
					 if (!count[a][10].trim().equals("")) {
						 notes = notes + count[a][10].trim()
								+ "!*"; }
					 if (!count[a][11].trim().equals("")) {
						 notes = notes + count[a][11].trim()
								+ "!*"; }
					 if (!count[a][12].trim().equals("")) {
						 notes = notes + count[a][12].trim(); }
					 allStudentsKey = allStudentsKey + notes + ",";
					 allStudentsKey = allStudentsKey +
							 count[a][4].trim() + ",";
					 allStudentsKey = allStudentsKey + "available" + ",";
					 allStudentsKey = allStudentsKey + "" + ",";
					 allStudentsKey = allStudentsKey + "" + ",";
					 allStudentsKey = allStudentsKey + "" + ",";
					 allStudentsKey = allStudentsKey +
							 count[a][19].trim() + ",";
					 allStudentsKey = allStudentsKey +
							 count[a][20].trim() + ",";
					 allStudentsKey = allStudentsKey +
							 count[a][21].trim() + ",";
					 allStudentsKey = allStudentsKey +
							 count[a][22].trim() + ",";
					 allStudentsKey = allStudentsKey + "0" + ",";
					 allStudentsKey = allStudentsKey +
							 count[a][23].trim() + ",";
					 allStudentsKey = allStudentsKey +
							 count[a][25].trim() + ",";
					 allStudentsKey = allStudentsKey +
							 count[a][26].trim() + ",";
					 allStudentsKey = allStudentsKey +
							 count[a][27].trim() + ",";
					 allStudentsKey = allStudentsKey +
							 count[a][28].trim() + ",";
					 allStudentsKey = allStudentsKey + "0" + ",";
					 allStudentsKey = allStudentsKey +
							 count[a][29].trim() + ",";
					 allStudentsKey = allStudentsKey + " ";
					 editor.putString(allStudentsValue+student_all_name,
					 allStudentsKey);
					 }
					 // Each slot's list uses four fields per student, the name triple and active,
					 // the same shape classStudentNames has in the other imports.
					 if (!classStudents.contains(","+student_name+",active,")) {
						 classStudents = classStudents + student_name + ",active,";
					 }
					}	}
					}
					
					// When a single period is imported, its slots are stored under period 0's
					// numbers (year*10000 + slot), and so is its cn list below.
					if (p < 20 && (period == m || period == 10)) {
						// A single-period import stores the slot under period 0's number: year 1,
						// slot 3 gives 10003.
						if (period == m) {
							cPNumber = year*10000+p;
						}
						
					    editor.putString("classStudentNames"+
					    		cPNumber, classStudents + " ");
					    
					    // Category rows are read only for slots with students. Row lineLength +
					    // dateLength + 18 holds the weighting flag in column 0 and the category
					    // flag in column 1.
					    if (dateLength > 0) {
			    int categories = lineLength + dateLength + 18;
			    if (count[categories][1].equals("true")) {
			    	editor.putBoolean("categoryEnabled"+cPNumber, true);
			    	if (count[categories][0].equals("true")) {
			           editor.putBoolean("weightingEnabled"+cPNumber, true);
			        }
			        else {
			        	editor.putBoolean("weightingEnabled"+cPNumber, false);
			        }
				    String newWeight1 = " ,";
			        // The ten rows after the category row supply two columns each, forming the w
			        // list " ,x0,y0,…,x9,y9, ".
			        for (int w = 0; w < 10; w++) {
		                int weight = categories + 1 + w;
			        	newWeight1 = newWeight1 + count[weight][0].trim() + ",";
			        	newWeight1 = newWeight1 + count[weight][1].trim() + ",";  
				    }
			        newWeight1 = newWeight1 + " ";
			        editor.putString("w"+cPNumber, newWeight1);
			    }
			    else {
			    	editor.putBoolean("categoryEnabled"+cPNumber, false);
			    	editor.putBoolean("weightingEnabled"+cPNumber, false);
			    }
					    }
			    }
			    
			    // A slot with no students and no name occupies 2 rows; any other slot occupies
			    // dateLength + 30 rows, so 5 students give 35.
			    if (dateLength <= 0 &&
			    	count[lineLength][5].trim().equals("")) {
			    	seatLength = 2;
			    }
			    else {
			    	seatLength = dateLength + 30;
			    }
			    // Reset so the next slot builds its own list.
			    classStudents = " ,";
				}
				// The cn list is saved only for imported periods, a single one under period 0.
				if (period == m || period == 10) {
					// A single-period import stores names under period 0, so year 1 writes cn100.
					int formatCounterInt = year*100+(period == m ? 0 : m);
		    String format = "cn"+formatCounterInt;
			editor.putString(format, classroom + " ");
				}
				classStudents = " ,";
			}
			// Written once after all periods; it lists only students from the imported periods.
			String allStudentsOne = "allStudentsList"+year;
			editor.putString(allStudentsOne, allStudentsDuplicates+" ");
			// One commit stores the year's removal and all imported keys together.
			editor.commit();
				} catch (RuntimeException e) {
					editor = prefs.edit();
					throw e;
				}
			}
			else {
				// Other tags: nothing is cleared or staged, and the year keeps its data.
				showToast(context, "This backup file is not supported.");
			}
		}
	}
	
	/**
	 * Tags each note entry with P or N by looking its code up in the positive and negative code
	 * lists, turning pairs into triples. Input " ,x,c1, " with c1 in the positive list returns "
	 * ,x,c1,P, "; a code in neither list gets an empty third field. prefs must already be set, as
	 * the imports that call this ensure.
	 */
	public String convertNotes(Context context, String s) {
		
		String[] topNoteCode = new String[10];
		String[] bottomNoteCode = new String[10];
		String topNotesJudgesId = prefs.getString("positiveNotes",
				context.getString(R.string.positiveNotesCodes));
		String bottomNotesJudgesId = prefs.getString("negativeNotes",
				context.getString(R.string.negativeNotesCodes));
		String[] topJudgesIdsSplit = topNotesJudgesId.split(",");
		String[] bottomJudgesIdsSplit = bottomNotesJudgesId.split(",");
		// Both code lists need at least 11 fields, a leading blank followed by ten codes.
		for (int a = 0; a < 10; a++) {
			topNoteCode[a] = topJudgesIdsSplit[a+1];
			bottomNoteCode[a] = bottomJudgesIdsSplit[a+1];
		}
		
		String[] split = s.split(",");
		// Pairs between the blank ends: a split of length 4 gives 1 pair; " , " gives 0, and the
		// method then returns " , ".
		int numberOfPositions = (split.length - 2)/2;
		
		String codes = " ,";
		for (int i = 0; i < numberOfPositions; i++) {
			boolean containsCode = false;
			
			// The positive list is checked first, so a code present in both lists is tagged P;
			// empty codes never match.
			for (int t = 0; t < 10; t++) {
				if (containsCode == false
						&& !topNoteCode[t].equals("")) {
					if (split[(i*2)+2].equals(topNoteCode[t])) {
						containsCode = true;
						codes = codes + split[(i*2)+1] + ",";
						codes = codes + split[(i*2)+2] + ",P,";
					}
				}
			}
			for (int b = 0; b < 10; b++) {
				if (containsCode == false
						&& !bottomNoteCode[b].equals("")) {
					if (split[(i*2)+2].equals(bottomNoteCode[b])) {
						containsCode = true;
						codes = codes + split[(i*2)+1] + ",";
						codes = codes + split[(i*2)+2] + ",N,";
					}
				}
			}
			
			// A code found in neither list keeps its pair and gets an empty tag, so every output
			// entry has three fields.
			if (containsCode == false) {
				codes = codes + split[(i*2)+1] + ",";
				codes = codes + split[(i*2)+2] + ",,";
			}
			
		}
		
		codes = codes + " ";
		return codes;
	}
	
	/**
	 * Stages removal of one period's name and id lists and all of its slots' data. commit true
	 * writes these together with anything else already pending on the shared editor.
	 */
	public void clearClassroom(Context context, int oYear, int oPeriod,
			boolean commit) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("UserDB", mode);
		}
		if (editor == null) {
			editor = prefs.edit();
		}
		
        int cryear = oYear;
        int pd = oPeriod;
        
		String format1 = "cn"+(cryear*100+pd);
		editor.remove(format1);
		String classroomIds = "classClassroomIds"+(cryear*100+pd);
		editor.remove(classroomIds);
      
	    // Covers slots 0 to studentsPerClass - 1; higher slot numbers are left untouched.
	    for (int p = 0; p < studentsPerClass; p++) {
	    	clearClassData(context, cryear, pd, p, false);
	    }
	    
	    if (commit) {
	       editor.commit();
	    }
	}
	
	/**
	 * Stages removal of every key of one slot, numbered oYear*10000 + oPeriod*100 + oClass, e.g.
	 * 10203 for year 1, period 2, slot 3.
	 */
	public void clearClassData(Context context, int oYear, int oPeriod,
			int oClass, boolean commit) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("UserDB", mode);
		}
		if (editor == null) {
			editor = prefs.edit();
		}
		
		int cPNumber = oYear*10000+oPeriod*100+oClass;
        
		editor.remove("categoryEnabled"+cPNumber);
		editor.remove("weightingEnabled"+cPNumber);
		editor.remove("standardEnabled"+cPNumber);
		editor.remove("seatingChartTemplateInt"+cPNumber);
		editor.remove("seatingChartTemplateIntTwo"+cPNumber);
		editor.remove("w"+cPNumber);
		editor.remove("customGrades"+cPNumber);
		editor.remove("gradeScale"+cPNumber);
		editor.remove("date"+cPNumber);
		editor.remove("classNotes"+cPNumber);
		editor.remove("title"+cPNumber);
		editor.remove("Adescription"+cPNumber);
		editor.remove("Adate"+cPNumber);
		editor.remove("mxp"+cPNumber);
		editor.remove("Acat"+cPNumber);
		editor.remove("AclassroomId"+cPNumber);
		editor.remove("gradeScale"+cPNumber);
		editor.remove("customGrades"+cPNumber);
		
		String cln = " , ";
		String classNamesKey = "classStudentNames"+cPNumber;
		// The student list is read from prefs, so per-student keys are found only for students in
		// the committed list; edits pending on editor are not seen.
		String students = prefs.getString(classNamesKey, cln);
		String[] student = students.split(",");
		// Four fields per student; the default " , " gives 0, so a slot with no list removes no
		// per-student keys.
		int numClassStudents = (student.length - 2)/4;
		for (int s = 0; s < numClassStudents; s++) {
			int a = s * 4;
			// The same three-field suffix that export and the importers use for per-student keys.
			String classStudent = student[a+1] + student[a+2] + student[a+3];
		    editor.remove("attendance"+cPNumber+classStudent);
		    editor.remove("attendanceCom"+cPNumber+classStudent);
		    editor.remove("as"+cPNumber+classStudent);
		    editor.remove("assignmentCom"+cPNumber+classStudent);
		    editor.remove("sNotes"+cPNumber+classStudent);
		}
		
		// Removes the student list itself together with the seat and group keys.
		editor.remove("classStudentNames"+cPNumber);
		editor.remove("seatCoordinates"+cPNumber);
		editor.remove("seatCoordinatesTwo"+cPNumber);
		editor.remove("groupStudents"+cPNumber);
		editor.remove("groupNumbers"+cPNumber);
		
		// With commit false the removals stay pending for the caller, which is how clearClassroom,
		// clearYearData and the imports chain them.
		if (commit) {
		   editor.commit();
		}
	}
	
	/**
	 * Removes a whole year and commits immediately, writing anything already pending on the shared
	 * editor as well.
	 */
	public void clearYearData(Context context, int oYear, String versionType) {
		clearYearData(context, oYear, versionType, true);
	}
	
	/**
	 * Same as clearYearData, but commits only when commit is true.
	 */
	private void clearYearData(Context context, int oYear, String versionType,
			boolean commit) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("UserDB", mode);
		}
		if (editor == null) {
			editor = prefs.edit();
		}
		
        int crYear = oYear;
        
		// Year-level keys first: both template coordinate sets and the custom titles.
		String data1 = "templateCoordinates1-"+crYear;
		editor.remove(data1);
		String data2 = "templateCoordinates2-"+crYear;
		editor.remove(data2);
		String cnl = "customTitles"+crYear;
		editor.remove(cnl);
		
    	String cln = " , ";
		String allStudentsKey = "allStudentsList"+crYear;
		// Year records are located through the committed allStudentsList, three name fields per
		// student, so " ,A,B,C, " removes year1ABC for year 1.
		String allStudentsStrings = prefs.getString(allStudentsKey, cln);
		String[] allStudentsSplit = allStudentsStrings.split(",");
		int numAllClassStudents = (allStudentsSplit.length - 2)/3;
		for (int s = 0; s < numAllClassStudents; s++) {
			int a = s * 3;
			String allStudent = allStudentsSplit[a+1] + allStudentsSplit[a+2]
					+ allStudentsSplit[a+3];
		    editor.remove("year"+crYear+allStudent);
		}
		
		int amtOfPeriods;
	    amtOfPeriods = 6;
	    
	    // Six periods, each with its name and id lists and studentsPerClass slots; slots beyond
	    // that count are not cleared.
	    for (int m = 0; m < amtOfPeriods; m++) {
		int formatCounterInt2 = crYear*100+m;
		String format2 = "cn"+formatCounterInt2;
		editor.remove(format2);
		String classroomsIds = "classClassroomIds"+formatCounterInt2;
		editor.remove(classroomsIds);
			
        for (int p = 0; p < studentsPerClass; p++) { 
	    	// commit false keeps each slot's removals pending so the whole year is written in one
	    	// commit, or left for the caller.
	    	clearClassData(context, crYear, m, p, false);
	    }
	    }
	    
	    // Finally the list that named the year's records.
	    editor.remove("allStudentsList"+crYear);
		
		// When commit is true, commits everything staged in the shared editor, including changes
		// staged earlier by other calls that passed commit = false.
		if (commit) {
			editor.commit();
		}
	}
	
	/**
	 * Shows the message in a long toast.
	 */
	public void showToast(Context ctx, String message) {
		CharSequence text = message;
		// The long duration is used for every message this class shows.
		Toast.makeText(ctx.getApplicationContext(), text, Toast.LENGTH_LONG).show();
	}
}
