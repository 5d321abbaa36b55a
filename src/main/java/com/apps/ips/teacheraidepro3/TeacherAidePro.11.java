package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import base.BaseActivity;
import com.google.android.material.button.MaterialButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TeacherAidePro extends BaseActivity implements TextToSpeech.OnInitListener {
	public static int staticCountTwo;
	public int customGradeCount;
	public float scale;
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	public String[] assignmentTitles;
	public String[] assignmentCodes;
	public TextToSpeech textToSpeech;
	public int[] assignmentPoints;
	public String deviceType;
	public long[] assignmentDueDates;
	public String[] assignmentCategories;
	public String[] assignmentIds;
	public String messageBody;
	public ImageView photoView;
	public GoogleAccountCredential credential;
	public MaterialButton actionButton;
	public boolean gmailEnabled;
	public boolean categoryEnabled;
	public LinearLayout cellContainer;
	public boolean autoSync;
	public LinearLayout headerContainer;
	public boolean driveReady;
	public int dateIndex;
	public LinearLayout footerContainer;
	public boolean hasGoogleDocs;
	public String pendingAction;
	public String courseId;
	public String assignmentId;
	public ImageView lockIcon;
	public String accountType = "Google";
	public boolean autoSave = false;
	public int advisorCount;
	public int assignmentIndex;
	public String[] yearNames;
	public String[] termNames;
	public int currentYear;
	public String[] classNames;
	public int assignmentCount2;
	public String[] periodNames;
	public String[] classroomIds;
	public float[] weights;
	public final TextView[] headerViews;
	public boolean canRefresh;
	public String[] customGradeNames;
	public int gradeColumnIndex;
	public int[] sortOrder;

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
					new ClassroomSyncTask().execute(new String[]{"hi", null, null});
				} else {
					classroomIds[sortOrder[gradeColumnIndex]] = assignmentIds[i];
					saveClassroomIds();
					new AssignmentSyncTask().execute(new String[]{"hi", null, null});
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
		prefsEditor.putString("templateCoordinates" + 1, template1Coordinates);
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
		yearNames[0] = yearNamesArray[1];
		yearNames[1] = yearNamesArray[2];
		yearNames[2] = yearNamesArray[3];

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
				new ClassroomLoadTask().execute(new String[]{"hi", null, null});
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
		// While refresh is allowed, back only turns it off and disables navigation. It asks to
		// close the app only when refresh is already off.
		if (canRefresh) {
			canRefresh = false;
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
}
