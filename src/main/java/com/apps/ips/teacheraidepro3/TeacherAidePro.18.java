package com.apps.ips.teacheraidepro3;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.button.MaterialButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.ListStudentSubmissionsResponse;
import com.google.api.services.classroom.model.StudentSubmission;
import com.google.api.services.gmail.Gmail;
import e.b_2;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import javax.mail.MessagingException;

/*
 * Background tasks of the TeacherAidePro activity: sending attendance notifications
 * and importing grades from Google Classroom, plus the fields they use.
 */
public class TeacherAidePro extends b_2 implements TextToSpeech.OnInitListener
{
 public static int staticIndex;
 public float scale;
 public SharedPreferences prefs;
 public SharedPreferences.Editor prefsEditor;
 public String deviceType;
 public boolean emailEnabled;
 public boolean settingFlag;
 public String gmailAccountName;
 public String messageBody;
 public Gmail gmailService;
 public String accountName;
 public String accountEmail;
 public ImageView imageView;
 public GoogleAccountCredential credential;
 public MaterialButton materialButton;
 public int classId;
 public boolean gmailEnabled;
 public int dateIndex2;
 public Classroom classroomService;
 public String pendingAction;
 public LinearLayout containerLayout;
 public String courseId;
 public String assignmentId;
 public int screenWidth;
 public int screenHeight;
 public int selectedIndex;
 public String providerName = "Google";
 public boolean statusFlag = false;
 public boolean modeFlag = false;
 public boolean includeStudentCopy;
 public boolean includeParentCopy;
 public boolean includeTeacherCopy;
 public String attendanceType;
 public int studentCount;
 public String[] classNames2;
 public int currentPeriod;
 public String[] attendanceTexts;
 public String[] firstNames;
 public String[] lastNames;
 public String[] studentIds;
 public String[] categoryNames;
 public String[] studentIds2;
 public String[] assignmentDates;
 public String[] parent1Emails;
 public String[] notes;
 public String[] parent2Emails;
 public String[] parent1ContactTypes;
 public String[] statuses;
 public String[] parent2ContactTypes;
 public String[] extraTexts;
 public String[] itemTexts;
 public String[] optionTexts;
 public String[][] attendanceCodes2;
 public String[][] cellTexts;
 public long[] dateMillis;
 public String[][] assignmentScores;
 public LinearLayout[] rowLayouts;
 public TextView[] rowTextViews;
 public int gradeColumnIndex;
 public int[] sortOrder;

 public interface SelectionListener
 {void onSelected(int first, int second, int third);
 }//SelectionListener

 /**
  * Fetches one coursework grade per student from Google Classroom, then saves the preferences and
  * redraws.
  */
 public class FetchGradesTask extends AsyncTask
 {
  public ProgressDialog progressDialog;
  public String errorLog = "";
  public String progressText = "0";
  /**
   * The array is sized from studentCount when the task is built, so the student count must not
   * grow before the task runs.
   */
  public String[] grades = new String[studentCount];

  public FetchGradesTask()
  {super();
   progressDialog = new ProgressDialog(TeacherAidePro.this);
  }//FetchGradesTask
@Override public void onPreExecute()
  {super.onPreExecute();
   progressDialog.setMessage(getString(R.string.fetching_grades));
   progressDialog.setCancelable(false);
   progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
   progressDialog.setProgress(0);
   progressDialog.show();
  }//onPreExecute
@Override public void onPostExecute(Object qu)
  {finishFetch((String) qu);
  }//onPostExecute
 @Override public void onProgressUpdate(Object[] item)
  {updateProgress((String[]) item);
  }//onProgressUpdate
 @Override public Object doInBackground(Object[] which)
  {return fetchGrades((String[]) which);
  }//doInBackground

 public void updateProgress(String... item)
  {progressDialog.setProgress(Integer.parseInt(progressText));
  }//updateProgress

 public void finishFetch(String result)
  {if (progressDialog.isShowing()) progressDialog.dismiss();
   // commit writes synchronously, so loadPreferences below reads the rows appended during the
   // background loop.
   prefsEditor.commit();
   loadPreferences();
   // The "importAssignment" action rebuilds the layout, because new assignment rows were added.
   // Other actions only refresh the view.
   if (pendingAction.equals("importAssignment")) refreshLayout(true);
   else refreshView();
  }//finishFetch

  // Reads each student's grade for the selected coursework, then either appends it to the
  // stored assignment row or writes it into the grade table
  public String fetchGrades(String... items)
   {for (int i=0; i < studentCount; i++)
     {publishProgress(new String[]{progressText = ""+((100 * i)/studentCount)});
      // A student with an empty Classroom id gets an empty grade and no request is made.
      if (!studentIds2[i].equals(""))
       {try
         {ListStudentSubmissionsResponse result = classroomService.courses().courseWork().studentSubmissions().list(courseId, assignmentId).setUserId(studentIds2[i]).execute();
          if (result != null)
           {List<StudentSubmission> submissions = result.getStudentSubmissions();
            if (submissions != null)
             {if (submissions.size() > 0)
               {if ((submissions.get(0).getAssignedGrade() != null) || (submissions.get(0).getDraftGrade() != null))
                 {if (submissions.get(0).getAssignedGrade() != null) grades[i] = submissions.get(0).getAssignedGrade().toString();
                  else grades[i] = submissions.get(0).getDraftGrade().toString();
                 }//if ((submissions.get(0)....
                else grades[i] = "N/A";
               }//if (submissions.size() > 0)
              else grades[i] = "N/A";
             }//if (submissions != null)
           }//if (result != null)
          else grades[i] = "N/A";
          // A grade whose text is "null" is treated like a missing grade.
          if (grades[i].equals("null")) grades[i] = "N/A";
          if (pendingAction.equals("importAssignment"))
            {String prefsKey = firstNames[i]+lastNames[i]+studentIds[i];
             // Every path for a student appends exactly one entry, so all students' lists grow by
             // the same count per import. The stored text is trimmed, then the grade and ", " are
             // added and one leading space is put back. For example, " , 8.0, " with grade 9.0
             // becomes " , 8.0,9.0, ", and the default " , " becomes " ,9.0, ".
             String prefsValue = " "+prefs.getString("as"+classId+prefsKey, " , ").trim()+grades[i]+", ";
             prefsEditor.putString("as"+classId+prefsKey, prefsValue);
            }//if (pendingAction.equals...
          else
           {if (!grades[i].equals("N/A")) assignmentScores[i][sortOrder[gradeColumnIndex]] = grades[i];
            saveComments(i);
           }//else
         }//try
        catch (Exception qq)
         {qq.printStackTrace();
          // A failed request is logged to errorLog. The student gets an empty grade, and an empty
          // entry is still appended when importing.
          errorLog = errorLog+qq.toString()+"\n";
          grades[i] = "";
          if (pendingAction.equals("importAssignment"))
            {String prefsKey = firstNames[i]+lastNames[i]+studentIds[i];
             String prefsValue = " "+prefs.getString("as"+classId+prefsKey, " , ").trim()+grades[i]+", ";
             prefsEditor.putString("as"+classId+prefsKey, prefsValue);
            }//if (pendingAction.equals...
         }//catch
       }//if (!studentIds2[i]...
      else
       {grades[i] = "";
        if (pendingAction.equals("importAssignment"))
          {String prefsKey = firstNames[i]+lastNames[i]+studentIds[i];
           String prefsValue = " "+prefs.getString("as"+classId+prefsKey, " , ").trim()+grades[i]+", ";
           prefsEditor.putString("as"+classId+prefsKey, prefsValue);
          }//if (pendingAction.equals...
       }//else
     }//for (int i=0...
    return null;
   }//fetchGrades(String... items)
 }//FetchGradesTask

 /**
  * Sends the attendance e-mails in the background, then hands the UA/TU students to the SMS
  * screen.
  */
 public class SaveAttendanceTask extends AsyncTask
 {public ProgressDialog progressDialog;
  public String progressPercent = "0";
  public String dayLabel;
  public String dateLabel;

  public SaveAttendanceTask()
  {super();
   progressDialog = new ProgressDialog(TeacherAidePro.this);
  }//SaveAttendanceTask
@Override public void onPreExecute()
  {super.onPreExecute();
   // The activity is held in its current orientation while sending, so a rotation can't recreate
   // it under the running task and its dialog.
   if (screenWidth < screenHeight) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
   else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
   progressDialog.setMessage(getString(R.string.sending_notifications));
   progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
   progressDialog.setProgress(0);
   progressDialog.setCancelable(false);
   progressDialog.show();
  }//onPreExecute
@Override public void onPostExecute(Object qu)
  {launchSmsView((String) qu);
  }//onPostExecute
 @Override public void onProgressUpdate(Object[] item)
  {updateProgress((String[]) item);
  }//onProgressUpdate
 @Override public Object doInBackground(Object[] which)
  {return sendNotifications((String[]) which);
  }//doInBackground

 public void updateProgress(String... item)
  {Log.d("ANDRO_ASYNC",item[0]);
   progressDialog.setProgress(Integer.parseInt(progressPercent));
  }//updateProgress

 // E-mails a notice for every active student marked UA or TU on the selected date,
 // first to the students' own addresses, then to the contacts that accept e-mail
 public String sendNotifications(String... items)
  {int totalStudents = 0;
   if (includeParentCopy) totalStudents = totalStudents+studentCount;
   if (includeTeacherCopy) totalStudents = totalStudents+studentCount;
   // k fixes one date column for the whole run, both for the codes read and for the dateMillis
   // entry that gives the labels.
   int k = dateIndex2;
   SimpleDateFormat sdf = new SimpleDateFormat("d-MMM", Locale.getDefault());
   SimpleDateFormat sdf2 = new SimpleDateFormat("E", Locale.getDefault());
   Date today = new Date(dateMillis[k]);
   String className;
   // Both labels follow the device locale, for example "5-Mar" and "Tue".
   dateLabel = sdf.format(today);
   dayLabel = sdf2.format(today);

   // An empty class name falls back to the label plus the 1-based period number. Stored names hold
   // "*!" in place of commas, and the commas are restored here.
   if (classNames2[currentPeriod].equals("")) className = getString(R.string.attendance3_label)+" "+(currentPeriod + 1);
   else className = classNames2[currentPeriod].replace("*!",",");
   int cnt = 0;
   for (int i=0; i < studentCount; i++)
    {cnt++;
     // This first pass mails the students' own addresses in studentIds2 only when
     // includeParentCopy and gmailEnabled are both set. attendanceTexts[1] names UA and
     // attendanceTexts[2] names TU.
     if ((statuses[i].equals("active")) && (gmailEnabled) && (includeParentCopy))
      {progressPercent = ""+((100 * cnt)/totalStudents);
       publishProgress(new String[]{progressPercent});
       if (attendanceCodes2[i][k].equals("UA"))
         {validateEmail(studentIds2[i]);
          // Each send depends on emailEnabled as it stands right after validateEmail for that same
          // address.
          if (emailEnabled)
            {messageBody = getString(R.string.message_probe)+" "+attendanceTexts[1]+" "+getString(R.string.label_on)+" "+className+" "+dayLabel+", "+dateLabel;
             accountName = getString(R.string.top_label)+firstNames[i]+" "+lastNames[i];
             accountEmail = studentIds2[i];
             try
               {sendMessage(gmailService, gmailAccountName, buildEmail(accountEmail, gmailAccountName, accountName, messageBody));}
             catch (MessagingException ex)
              {ex.printStackTrace();
              }//catch (MessagingException ex)
              catch (UserRecoverableAuthIOException userRecoverableException)
                  {startActivityForResult(userRecoverableException.getIntent(),60);}
            catch (IOException ex)
              {ex.printStackTrace();
              }//catch (IOException ex)
            }//if (emailEnabled)
         }//if (attendanceCodes2[i][k]...
        if (attendanceCodes2[i][k].equals("TU"))
         {validateEmail(studentIds2[i]);
          if (emailEnabled)
            {messageBody = getString(R.string.message_probe)+" "+attendanceTexts[2]+" "+getString(R.string.label_on)+" "+className+" "+dayLabel+", "+dateLabel;
             accountName = getString(R.string.top_label)+firstNames[i]+" "+lastNames[i];
             accountEmail = studentIds2[i];
             try
               {sendMessage(gmailService, gmailAccountName, buildEmail(accountEmail, gmailAccountName, accountName, messageBody));}
             catch (MessagingException ex)
              {ex.printStackTrace();
              }//catch (MessagingException ex)
             catch (UserRecoverableAuthIOException userRecoverableException)
                  {startActivityForResult(userRecoverableException.getIntent(),60);}
            catch (IOException ex)
              {ex.printStackTrace();
              }//catch (IOException ex)
            }//if (emailEnabled)
         }//if (attendanceCodes2[i][k]...
     }//if (statuses[i]...
    }//for (int i=0...
   // This second pass mails parent contacts only when includeTeacherCopy is set. It reaches a
   // contact only if that contact's type is "Both" or "Email".
   if (includeTeacherCopy)
     {for (int i=0; i < studentCount; i++)
      {cnt++;
       if ((statuses[i].equals("active")) && (gmailEnabled))
        {progressPercent = ""+((100 * cnt)/totalStudents);
         publishProgress(new String[]{progressPercent});
         if (attendanceCodes2[i][k].equals("UA"))
          {String message = firstNames[i]+" "+lastNames[i]+"\n"+getString(R.string.attendance3_label)+": "+className+"\n"+
                            attendanceTexts[1]+"  "+dayLabel+", "+dateLabel;
           accountName = getString(R.string.top_label)+firstNames[i]+" "+lastNames[i];
           // Each parent is checked and mailed on their own, so one parent can be mailed while the
           // other is skipped.
           if ((parent1ContactTypes[i].equals("Both")) || (parent1ContactTypes[i].equals("Email")))
             {validateEmail(parent1Emails[i]);
              if (emailEnabled)
                {accountEmail = parent1Emails[i];
                 messageBody = ""+message;
                 try
                   {sendMessage(gmailService, gmailAccountName, buildEmail(accountEmail, gmailAccountName, accountName, messageBody));}
                 catch (MessagingException ex)
                  {ex.printStackTrace();
                  }//catch (MessagingException ex)
                 catch (UserRecoverableAuthIOException userRecoverableException)
                  {startActivityForResult(userRecoverableException.getIntent(),60);}
                 catch (IOException ex)
                  {ex.printStackTrace();
                  }//catch (IOException ex)
                }//if (emailEnabled)
              }//if ((parent1ContactTypes[i]...
            if ((parent2ContactTypes[i].equals("Both")) || (parent2ContactTypes[i].equals("Email")))
             {validateEmail(parent2Emails[i]);
              if (emailEnabled)
                {accountEmail = parent2Emails[i];
                 messageBody = "\n"+message;
                 try
                   {sendMessage(gmailService, gmailAccountName, buildEmail(accountEmail, gmailAccountName, accountName, messageBody));}
                 catch (MessagingException ex)
                  {ex.printStackTrace();
                  }//catch (MessagingException ex)
                 catch (UserRecoverableAuthIOException userRecoverableException)
                  {startActivityForResult(userRecoverableException.getIntent(),60);}
                 catch (IOException ex)
                  {ex.printStackTrace();
                  }//catch (IOException ex)
                }//if (emailEnabled)
              }//if ((parent2ContactTypes[i]...
          }//if (attendanceCodes2[i][k]...
        if (attendanceCodes2[i][k].equals("TU"))
          {String message = firstNames[i]+" "+lastNames[i]+"\n"+getString(R.string.attendance3_label)+": "+className+"\n"+
                            attendanceTexts[2]+"  "+dayLabel+", "+dateLabel;
           accountName = getString(R.string.top_label)+firstNames[i]+" "+lastNames[i];
           if ((parent1ContactTypes[i].equals("Both")) || (parent1ContactTypes[i].equals("Email")))
             {validateEmail(parent1Emails[i]);
              if (emailEnabled)
                {accountEmail = parent1Emails[i];
                 messageBody = "\n"+message;
                 try
                   {sendMessage(gmailService, gmailAccountName, buildEmail(accountEmail, gmailAccountName, accountName, messageBody));}
                 catch (MessagingException ex)
                  {ex.printStackTrace();
                  }//catch (MessagingException ex)
                 catch (UserRecoverableAuthIOException userRecoverableException)
                  {startActivityForResult(userRecoverableException.getIntent(),60);}
                 catch (IOException ex)
                  {ex.printStackTrace();
                  }//catch (IOException ex)
                }//if (emailEnabled)
              }//if ((parent1ContactTypes[i]...
            if ((parent2ContactTypes[i].equals("Both")) || (parent2ContactTypes[i].equals("Email")))
             {validateEmail(parent2Emails[i]);
              if (emailEnabled)
                {accountEmail = parent2Emails[i];
                 messageBody = "\n"+message;
                 try
                   {sendMessage(gmailService, gmailAccountName, buildEmail(accountEmail, gmailAccountName, accountName, messageBody));}
                 catch (MessagingException ex)
                  {ex.printStackTrace();
                  }//catch (MessagingException ex)
                 catch (UserRecoverableAuthIOException userRecoverableException)
                  {startActivityForResult(userRecoverableException.getIntent(),60);}
                 catch (IOException ex)
                  {ex.printStackTrace();
                  }//catch (IOException ex)
                }//if (emailEnabled)
              }//if ((parent2ContactTypes[i]...
          }//if (attendanceCodes2[i][k]...
        }//if ((statuses[i]...
      }//for (i=0..
    }//if (includeTeacherCopy)

   return null;
  }//sendNotifications

  // Opens the SMS screen with the UA/TU students of the selected date as comma-separated data
  public void launchSmsView(String result)
   {progressDialog.dismiss();
    // The SMS screen opens if either flag is set. The smsParents extra carries includeTeacherCopy.
    if ((includeStudentCopy) || (includeTeacherCopy))
     {Intent intent = new Intent (TeacherAidePro.this, SMSIntentView.class);
      intent.putExtra("scale", scale);
      intent.putExtra("deviceType", deviceType);
      intent.putExtra("smsStudents", includeStudentCopy);
      intent.putExtra("smsParents", includeTeacherCopy);
      intent.putExtra("type",attendanceType);
      intent.putExtra("UADescription",attendanceTexts[1]);
      intent.putExtra("TUDescription",attendanceTexts[2]);
      intent.putExtra("className",classNames2[currentPeriod].replace("*!",","));
      // data starts with " ," and ends with " ", with seven fields per UA/TU student in between.
      // For example, one student gives " ,Ann,Lee,7,cat,date,note,UA, ". Splitting on commas
      // yields a blank first entry, then groups of seven fields, then a blank last entry.
      String data = " ,";
      intent.putExtra("dateTitle", dayLabel+", "+dateLabel);
      for (int i=0; i < studentCount; i++)
       {if ((attendanceCodes2[i][dateIndex2].equals("UA")) || (attendanceCodes2[i][dateIndex2].equals("TU")))
         {data = data+firstNames[i]+",";
          data = data+lastNames[i]+",";
          data = data+studentIds[i]+",";
          data = data+categoryNames[i]+",";
          data = data+assignmentDates[i]+",";
          data = data+notes[i]+",";
          data = data+attendanceCodes2[i][dateIndex2]+",";
         }//if ((attendanceCodes2...
       }//for (int i=0...
      data = data+" ";
      intent.putExtra("data", data);
      startActivity(intent);
     }//if ((includeStudentCopy)...
   }//launchSmsView
 }//SaveAttendanceTask
}//class TeacherAidePro
