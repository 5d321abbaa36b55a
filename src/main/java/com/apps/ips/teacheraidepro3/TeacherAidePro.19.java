package com.apps.ips.teacheraidepro3;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.CourseWork;
import com.google.api.services.classroom.model.ListCourseWorkResponse;
import com.google.api.services.classroom.model.ListCoursesResponse;
import com.google.api.services.classroom.model.ListStudentSubmissionsResponse;
import com.google.api.services.classroom.model.StudentSubmission;
import com.google.api.services.gmail.Gmail;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

/****************************************************************************************************/

public class TeacherAidePro extends e.b_2
		implements TextToSpeech.OnInitListener
{
	public String accountType = "Google";
	// DISPLAY STUFF
	public ImageView photoView;
	public final TextView[] countLabels;
	public LinearLayout contentLayout4;
	// GENERAL
	public boolean autoSave = false;
	public Gmail gmailService;
	public Classroom classroomService;
	public int studentCount;
	public String[] studentIds2;
	public int[] sortOrder;
	public String courseId, assignmentId;
	public String[] advisorNames;
	public String[] classNames;
	public String[] courseIds;
	public int gradeColumnIndex;
	public String[] descriptions2;
	public String[] assignmentTitles2;
	// COURSES
	public String[] courseNames;
	public int courseCount;
	public TextView[] cellViews;
	public int selectedPosition;
	// ASSIGNMENTS
	public String[] assignmentCodes;
	public String[] assignmentIds;
	public long[] assignmentDueDates;
	public String[] assignmentCategories;
	public int[] assignmentPoints;
	public String[] assignmentTitles;
	public int assignmentCount;
	public String messageBody;
	// SCORES
	public String[][] assignmentScores;
	public int[] maxPoints;
	public String[] classroomIds;
	public String pendingAction;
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
