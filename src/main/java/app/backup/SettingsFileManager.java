/*
 * Copies app settings between a line-based text file and the "UserDB" shared preferences.
 * exportSettingsFile writes a version 14 header with a device tag, then a blank line, then fifteen
 * value lines at indices 2 to 16. loadSettingsFile reads up to 30 lines back and picks a branch
 * from the header's first comma field. That branch stages each value of its version's layout on
 * the prefsEditor field and then commits once. loadAdvisors writes into that same editor, so it
 * depends on loadSettingsFile having created it, and a header that matches no known version
 * produces a toast through showMessage instead of any change.
 */
package app.backup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import com.apps.ips.teacheraidepro3.R;

public class SettingsFileManager {
    // Variables for shared preferences
    public SharedPreferences prefs;
    /**
     * Editor shared by loadSettingsFile and loadAdvisors; each load takes a new one from prefs,
     * and it stays null until the first load, so calling loadAdvisors before any load throws a
     * NullPointerException.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Private mode keeps the preference file readable only by this app; load and export both pair
     * it with prefsName so they see the same store.
     */
    public int prefsMode = Activity.MODE_PRIVATE;
    /**
     * Name of the shared preferences file that every method here reads from and writes to.
     */
    public String prefsName = "UserDB";

    /**
     * Header texts are compared exactly, including case and spaces, with the first comma-separated
     * field of a file's first line; export always writes settingsVersion14, and files headed by
     * any of the older texts are read with their own index layouts.
     */
    public String settingsVersion6 = "TAP Settings Version 6";
    public String settingsVersion7 = "TAP Settings Version 7";
    public String settingsVersion8 = "TAP Settings Version 8";
    public String settingsVersion9 = "TAP Settings Version 9";
    public String settingsVersion10 = "TAP Settings Version 10";
    public String settingsVersion11 = "TAP Settings Version 11";
    public String settingsVersion12 = "TAP Settings Version 12";
    public String settingsVersion13 = "TAP Settings Version 13";
    public String settingsVersion14 = "TAP Settings Version 14";

    //Reads a settings file and loads its values into shared preferences
    public void loadSettingsFile(String loadfile, Context context, String deviceType) {
        // Each load starts a new editor; every put below is only staged on it and reaches the
        // store when the matching version branch calls commit.
        prefs = context.getSharedPreferences(prefsName, prefsMode);
        prefsEditor = prefs.edit();
        File settingsFile;

        //Get settings file
        settingsFile = new File(loadfile);

        //Create a string array and a string buffer reader, read data from settings file
        String[] strSettingsArray = new String[30];

        // A missing file ends the method with no message and no preference change; only an
        // existing file whose header is unknown gets the toast.
        if (settingsFile.exists()) {
            try {
                BufferedReader settingsReader = new BufferedReader(new FileReader(settingsFile));
                String thisLine;
                int count = 0;

                try {
                    // Stops at 30 lines or at end of file, whichever comes first; extra lines are
                    // never read, and a shorter file leaves the remaining slots null, while a
                    // version 14 file uses indices 0 to 16.
                    while (count < strSettingsArray.length && (thisLine = settingsReader.readLine()) != null) {
                        strSettingsArray[count] = thisLine;
                        count++;
                    }
                } finally {
                    // The finally closes the reader even when readLine throws, before the outer
                    // catch handles the exception.
                    settingsReader.close();
                }
            }catch (IOException e) {
                // An IOException, including one from opening the file, is only printed; the method
                // then goes on to the header check with whatever lines were read, so a header that
                // was never read falls through to the invalid-file toast.
                e.printStackTrace();
            }

            //Load settings from array if the file header names a known settings version
            String[] fileDataHeaderArray = (strSettingsArray[0] == null ? "" : strSettingsArray[0]).split(",");
            // A null first line becomes an empty string, whose split yields one empty field that
            // matches no version. For the exported header "TAP Settings Version 14,phone" the
            // split gives the version text and "phone"; only the first field picks the branch, so
            // the device tag never changes how the file is read.
            if (fileDataHeaderArray[0].equals(settingsVersion14)) {
                // Any exception in a branch, such as splitting a null entry from a short file or
                // reading a boolean line with too few fields, is caught before commit is reached,
                // so this call saves none of the file's values and shows no message.
                try {
                    // Version 14 layout: indices 2 to 9 are attendance symbols, attendance text,
                    // count-as-absence, count-as-exempt, colour ints, advisors, attendance
                    // criteria and grade criteria, each stored as the raw line.
                    prefsEditor.putString("defaultAttendanceSymbols", strSettingsArray[2]);
                    prefsEditor.putString("defaultAttendanceText", strSettingsArray[3]);
                    prefsEditor.putString("defaultCountAsAbsence", strSettingsArray[4]);
                    prefsEditor.putString("defaultCountAsExempt", strSettingsArray[5]);
                    prefsEditor.putString("attendanceColorInt", strSettingsArray[6]);
                    prefsEditor.putString("advisors", strSettingsArray[7]);
                    prefsEditor.putString("attendanceCriteria", strSettingsArray[8]);
                    prefsEditor.putString("gradeCriteria", strSettingsArray[9]);
                    // Index 10 holds the int and four booleans exactly as export writes them, e.g.
                    // "0,true,false,true,false" gives firstNameFirst true, studentNumbers false,
                    // showPhotos true and seatsLocked false.
                    String[] booleanSettingsArray = strSettingsArray[10].split(",");
                    // Field 0 of the boolean line is never read back; every branch resets
                    // defaultAttendanceIntValue to 0 whatever the file holds.
                    prefsEditor.putInt("defaultAttendanceIntValue", 0);
                    // Only the exact lowercase text "true" sets a flag; "True", " true" or any
                    // other text stores false. A line with fewer than five fields throws
                    // ArrayIndexOutOfBoundsException and lands in the catch.
                    if (booleanSettingsArray[1].equals("true")) {
                        prefsEditor.putBoolean("firstNameFirst", true);
                    } else {
                        prefsEditor.putBoolean("firstNameFirst", false);
                    }
                    if (booleanSettingsArray[2].equals("true")) {
                        prefsEditor.putBoolean("studentNumbers", true);
                    } else {
                        prefsEditor.putBoolean("studentNumbers", false);
                    }
                    if (booleanSettingsArray[3].equals("true")) {
                        prefsEditor.putBoolean("showPhotos", true);
                    } else {
                        prefsEditor.putBoolean("showPhotos", false);
                    }
                    if (booleanSettingsArray[4].equals("true")) {
                        prefsEditor.putBoolean("seatsLocked", true);
                    } else {
                        prefsEditor.putBoolean("seatsLocked", false);
                    }
                    // Indices 11 and 12 are the standards list and the grade range list, stored
                    // unparsed.
                    prefsEditor.putString("standardValues", strSettingsArray[11]);
                    prefsEditor.putString("gradeRangeValues", strSettingsArray[12]);
                    // Index 13 holds the four voice and highlight flags in the order export writes
                    // them; the defaults "true,true,false,false" give randomVoiceEnabled and
                    // callOneTime true and the other two false.
                    String[] settingsArray = strSettingsArray[13].split(",");
                    if (settingsArray[0].equals("true")) {
                        prefsEditor.putBoolean("randomVoiceEnabled", true);
                    } else {
                        prefsEditor.putBoolean("randomVoiceEnabled", false);
                    }
                    if (settingsArray[1].equals("true")) {
                        prefsEditor.putBoolean("callOneTime", true);
                    } else {
                        prefsEditor.putBoolean("callOneTime", false);
                    }
                    if (settingsArray[2].equals("true")) {
                        prefsEditor.putBoolean("speakFirstNameOnly", true);
                    } else {
                        prefsEditor.putBoolean("speakFirstNameOnly", false);
                    }
                    if (settingsArray[3].equals("true")) {
                        prefsEditor.putBoolean("highlightStudents", true);
                    } else {
                        prefsEditor.putBoolean("highlightStudents", false);
                    }
                    // Indices 14 to 16 are positive notes, negative notes and the PDF header text;
                    // an empty header line reads back as an empty string, not null.
                    prefsEditor.putString("positiveNotes", strSettingsArray[14]);
                    prefsEditor.putString("negativeNotes", strSettingsArray[15]);
                    prefsEditor.putString("pdfHeaderText", strSettingsArray[16]);


                    // commit writes the staged values synchronously; its boolean result is not
                    // checked.
                    prefsEditor.commit();
                } catch (Exception e) {

                }
            } else if (fileDataHeaderArray[0].equals(settingsVersion13)) {
                // Version 13 has no count-as-exempt entry, so every later entry sits one index
                // lower than in version 14: colour ints at 5, booleans at 9, notes at 13 and 14,
                // PDF header at 15. defaultCountAsExempt keeps its current value.
                try {
                    prefsEditor.putString("defaultAttendanceSymbols", strSettingsArray[2]);
                    prefsEditor.putString("defaultAttendanceText", strSettingsArray[3]);
                    prefsEditor.putString("defaultCountAsAbsence", strSettingsArray[4]);
                    prefsEditor.putString("attendanceColorInt", strSettingsArray[5]);
                    prefsEditor.putString("advisors", strSettingsArray[6]);
                    prefsEditor.putString("attendanceCriteria", strSettingsArray[7]);
                    prefsEditor.putString("gradeCriteria", strSettingsArray[8]);
                    // The same five-field boolean line as version 14, read from index 9, with
                    // field 0 again discarded.
                    String[] booleanSettingsArray = strSettingsArray[9].split(",");
                    prefsEditor.putInt("defaultAttendanceIntValue", 0);
                    if (booleanSettingsArray[1].equals("true")) {
                        prefsEditor.putBoolean("firstNameFirst", true);
                    } else {
                        prefsEditor.putBoolean("firstNameFirst", false);
                    }
                    if (booleanSettingsArray[2].equals("true")) {
                        prefsEditor.putBoolean("studentNumbers", true);
                    } else {
                        prefsEditor.putBoolean("studentNumbers", false);
                    }
                    if (booleanSettingsArray[3].equals("true")) {
                        prefsEditor.putBoolean("showPhotos", true);
                    } else {
                        prefsEditor.putBoolean("showPhotos", false);
                    }
                    if (booleanSettingsArray[4].equals("true")) {
                        prefsEditor.putBoolean("seatsLocked", true);
                    } else {
                        prefsEditor.putBoolean("seatsLocked", false);
                    }
                    prefsEditor.putString("standardValues", strSettingsArray[10]);
                    prefsEditor.putString("gradeRangeValues", strSettingsArray[11]);
                    String[] settingsArray = strSettingsArray[12].split(",");
                    if (settingsArray[0].equals("true")) {
                        prefsEditor.putBoolean("randomVoiceEnabled", true);
                    } else {
                        prefsEditor.putBoolean("randomVoiceEnabled", false);
                    }
                    if (settingsArray[1].equals("true")) {
                        prefsEditor.putBoolean("callOneTime", true);
                    } else {
                        prefsEditor.putBoolean("callOneTime", false);
                    }
                    if (settingsArray[2].equals("true")) {
                        prefsEditor.putBoolean("speakFirstNameOnly", true);
                    } else {
                        prefsEditor.putBoolean("speakFirstNameOnly", false);
                    }
                    if (settingsArray[3].equals("true")) {
                        prefsEditor.putBoolean("highlightStudents", true);
                    } else {
                        prefsEditor.putBoolean("highlightStudents", false);
                    }
                    prefsEditor.putString("positiveNotes", strSettingsArray[13]);
                    prefsEditor.putString("negativeNotes", strSettingsArray[14]);
                    prefsEditor.putString("pdfHeaderText", strSettingsArray[15]);


                    prefsEditor.commit();
                } catch (Exception e) {

                }
            } else if (fileDataHeaderArray[0].equals(settingsVersion12)) {
                // Version 12 uses the version 13 layout up to the negative notes at index 14 and
                // has no PDF header entry, so pdfHeaderText keeps its current value.
                try {
                    prefsEditor.putString("defaultAttendanceSymbols", strSettingsArray[2]);
                    prefsEditor.putString("defaultAttendanceText", strSettingsArray[3]);
                    prefsEditor.putString("defaultCountAsAbsence", strSettingsArray[4]);
                    prefsEditor.putString("attendanceColorInt", strSettingsArray[5]);
                    prefsEditor.putString("advisors", strSettingsArray[6]);
                    prefsEditor.putString("attendanceCriteria", strSettingsArray[7]);
                    prefsEditor.putString("gradeCriteria", strSettingsArray[8]);
                    String[] booleanSettingsArray = strSettingsArray[9].split(",");
                    prefsEditor.putInt("defaultAttendanceIntValue", 0);
                    if (booleanSettingsArray[1].equals("true")) {
                        prefsEditor.putBoolean("firstNameFirst", true);
                    } else {
                        prefsEditor.putBoolean("firstNameFirst", false);
                    }
                    if (booleanSettingsArray[2].equals("true")) {
                        prefsEditor.putBoolean("studentNumbers", true);
                    } else {
                        prefsEditor.putBoolean("studentNumbers", false);
                    }
                    if (booleanSettingsArray[3].equals("true")) {
                        prefsEditor.putBoolean("showPhotos", true);
                    } else {
                        prefsEditor.putBoolean("showPhotos", false);
                    }
                    if (booleanSettingsArray[4].equals("true")) {
                        prefsEditor.putBoolean("seatsLocked", true);
                    } else {
                        prefsEditor.putBoolean("seatsLocked", false);
                    }
                    prefsEditor.putString("standardValues", strSettingsArray[10]);
                    prefsEditor.putString("gradeRangeValues", strSettingsArray[11]);
                    String[] settingsArray = strSettingsArray[12].split(",");
                    if (settingsArray[0].equals("true")) {
                        prefsEditor.putBoolean("randomVoiceEnabled", true);
                    } else {
                        prefsEditor.putBoolean("randomVoiceEnabled", false);
                    }
                    if (settingsArray[1].equals("true")) {
                        prefsEditor.putBoolean("callOneTime", true);
                    } else {
                        prefsEditor.putBoolean("callOneTime", false);
                    }
                    if (settingsArray[2].equals("true")) {
                        prefsEditor.putBoolean("speakFirstNameOnly", true);
                    } else {
                        prefsEditor.putBoolean("speakFirstNameOnly", false);
                    }
                    if (settingsArray[3].equals("true")) {
                        prefsEditor.putBoolean("highlightStudents", true);
                    } else {
                        prefsEditor.putBoolean("highlightStudents", false);
                    }
                    prefsEditor.putString("positiveNotes", strSettingsArray[13]);
                    prefsEditor.putString("negativeNotes", strSettingsArray[14]);

                    prefsEditor.commit();
                } catch (Exception e) {

                }
            } else if (fileDataHeaderArray[0].equals(settingsVersion11)) {
                // Version 11 also lacks the colour entry: advisors at 5, criteria at 6 and 7,
                // booleans at 8, standards and grade ranges at 9 and 10, voice flags at 11, notes
                // at 12 and 13. attendanceColorInt and defaultCountAsExempt are left unchanged.
                try {
                    prefsEditor.putString("defaultAttendanceSymbols", strSettingsArray[2]);
                    prefsEditor.putString("defaultAttendanceText", strSettingsArray[3]);
                    prefsEditor.putString("defaultCountAsAbsence", strSettingsArray[4]);
                    prefsEditor.putString("advisors", strSettingsArray[5]);
                    prefsEditor.putString("attendanceCriteria", strSettingsArray[6]);
                    prefsEditor.putString("gradeCriteria", strSettingsArray[7]);
                    String[] booleanSettingsArray = strSettingsArray[8].split(",");
                    prefsEditor.putInt("defaultAttendanceIntValue", 0);
                    if (booleanSettingsArray[1].equals("true")) {
                        prefsEditor.putBoolean("firstNameFirst", true);
                    } else {
                        prefsEditor.putBoolean("firstNameFirst", false);
                    }
                    if (booleanSettingsArray[2].equals("true")) {
                        prefsEditor.putBoolean("studentNumbers", true);
                    } else {
                        prefsEditor.putBoolean("studentNumbers", false);
                    }
                    if (booleanSettingsArray[3].equals("true")) {
                        prefsEditor.putBoolean("showPhotos", true);
                    } else {
                        prefsEditor.putBoolean("showPhotos", false);
                    }
                    if (booleanSettingsArray[4].equals("true")) {
                        prefsEditor.putBoolean("seatsLocked", true);
                    } else {
                        prefsEditor.putBoolean("seatsLocked", false);
                    }
                    prefsEditor.putString("standardValues", strSettingsArray[9]);
                    prefsEditor.putString("gradeRangeValues", strSettingsArray[10]);
                    String[] settingsArray = strSettingsArray[11].split(",");
                    if (settingsArray[0].equals("true")) {
                        prefsEditor.putBoolean("randomVoiceEnabled", true);
                    } else {
                        prefsEditor.putBoolean("randomVoiceEnabled", false);
                    }
                    if (settingsArray[1].equals("true")) {
                        prefsEditor.putBoolean("callOneTime", true);
                    } else {
                        prefsEditor.putBoolean("callOneTime", false);
                    }
                    if (settingsArray[2].equals("true")) {
                        prefsEditor.putBoolean("speakFirstNameOnly", true);
                    } else {
                        prefsEditor.putBoolean("speakFirstNameOnly", false);
                    }
                    if (settingsArray[3].equals("true")) {
                        prefsEditor.putBoolean("highlightStudents", true);
                    } else {
                        prefsEditor.putBoolean("highlightStudents", false);
                    }
                    prefsEditor.putString("positiveNotes", strSettingsArray[12]);
                    prefsEditor.putString("negativeNotes", strSettingsArray[13]);

                    prefsEditor.commit();
                } catch (Exception e) {

                }
            } else if (fileDataHeaderArray[0].equals(settingsVersion10)) {
                // Version 10 shares version 11's first four value entries, but its criteria sit at
                // 8 and 9, so indices 6 and 7 are skipped and every following entry is two higher
                // than in version 11, ending with notes at 14 and 15.
                try {
                    prefsEditor.putString("defaultAttendanceSymbols", strSettingsArray[2]);
                    prefsEditor.putString("defaultAttendanceText", strSettingsArray[3]);
                    prefsEditor.putString("defaultCountAsAbsence", strSettingsArray[4]);
                    prefsEditor.putString("advisors", strSettingsArray[5]);
                    // Indices 6 and 7 of a version 10 file are read into the array but not stored
                    // anywhere.
                    prefsEditor.putString("attendanceCriteria", strSettingsArray[8]);
                    prefsEditor.putString("gradeCriteria", strSettingsArray[9]);
                    String[] booleanSettingsArray = strSettingsArray[10].split(",");
                    prefsEditor.putInt("defaultAttendanceIntValue", 0);
                    if (booleanSettingsArray[1].equals("true")) {
                        prefsEditor.putBoolean("firstNameFirst", true);
                    } else {
                        prefsEditor.putBoolean("firstNameFirst", false);
                    }
                    if (booleanSettingsArray[2].equals("true")) {
                        prefsEditor.putBoolean("studentNumbers", true);
                    } else {
                        prefsEditor.putBoolean("studentNumbers", false);
                    }
                    if (booleanSettingsArray[3].equals("true")) {
                        prefsEditor.putBoolean("showPhotos", true);
                    } else {
                        prefsEditor.putBoolean("showPhotos", false);
                    }
                    if (booleanSettingsArray[4].equals("true")) {
                        prefsEditor.putBoolean("seatsLocked", true);
                    } else {
                        prefsEditor.putBoolean("seatsLocked", false);
                    }
                    prefsEditor.putString("standardValues", strSettingsArray[11]);
                    prefsEditor.putString("gradeRangeValues", strSettingsArray[12]);
                    String[] settingsArray = strSettingsArray[13].split(",");
                    if (settingsArray[0].equals("true")) {
                        prefsEditor.putBoolean("randomVoiceEnabled", true);
                    } else {
                        prefsEditor.putBoolean("randomVoiceEnabled", false);
                    }
                    if (settingsArray[1].equals("true")) {
                        prefsEditor.putBoolean("callOneTime", true);
                    } else {
                        prefsEditor.putBoolean("callOneTime", false);
                    }
                    if (settingsArray[2].equals("true")) {
                        prefsEditor.putBoolean("speakFirstNameOnly", true);
                    } else {
                        prefsEditor.putBoolean("speakFirstNameOnly", false);
                    }
                    if (settingsArray[3].equals("true")) {
                        prefsEditor.putBoolean("highlightStudents", true);
                    } else {
                        prefsEditor.putBoolean("highlightStudents", false);
                    }
                    prefsEditor.putString("positiveNotes", strSettingsArray[14]);
                    prefsEditor.putString("negativeNotes", strSettingsArray[15]);

                    prefsEditor.commit();
                } catch (Exception e) {

                }
            } else if (fileDataHeaderArray[0].equals(settingsVersion9)) {
                // Version 9 has no count-as-absence entry: advisors at 4, indices 5 and 6 skipped,
                // criteria at 7 and 8, then the same indices 9 to 14 as version 13 without the PDF
                // header. defaultCountAsAbsence, defaultCountAsExempt and attendanceColorInt stay
                // as they are.
                try {
                    prefsEditor.putString("defaultAttendanceSymbols", strSettingsArray[2]);
                    prefsEditor.putString("defaultAttendanceText", strSettingsArray[3]);
                    prefsEditor.putString("advisors", strSettingsArray[4]);
                    prefsEditor.putString("attendanceCriteria", strSettingsArray[7]);
                    prefsEditor.putString("gradeCriteria", strSettingsArray[8]);
                    String[] booleanSettingsArray = strSettingsArray[9].split(",");
                    prefsEditor.putInt("defaultAttendanceIntValue", 0);
                    if (booleanSettingsArray[1].equals("true")) {
                        prefsEditor.putBoolean("firstNameFirst", true);
                    } else {
                        prefsEditor.putBoolean("firstNameFirst", false);
                    }
                    if (booleanSettingsArray[2].equals("true")) {
                        prefsEditor.putBoolean("studentNumbers", true);
                    } else {
                        prefsEditor.putBoolean("studentNumbers", false);
                    }
                    if (booleanSettingsArray[3].equals("true")) {
                        prefsEditor.putBoolean("showPhotos", true);
                    } else {
                        prefsEditor.putBoolean("showPhotos", false);
                    }
                    if (booleanSettingsArray[4].equals("true")) {
                        prefsEditor.putBoolean("seatsLocked", true);
                    } else {
                        prefsEditor.putBoolean("seatsLocked", false);
                    }
                    prefsEditor.putString("standardValues", strSettingsArray[10]);
                    prefsEditor.putString("gradeRangeValues", strSettingsArray[11]);
                    String[] settingsArray = strSettingsArray[12].split(",");
                    if (settingsArray[0].equals("true")) {
                        prefsEditor.putBoolean("randomVoiceEnabled", true);
                    } else {
                        prefsEditor.putBoolean("randomVoiceEnabled", false);
                    }
                    if (settingsArray[1].equals("true")) {
                        prefsEditor.putBoolean("callOneTime", true);
                    } else {
                        prefsEditor.putBoolean("callOneTime", false);
                    }
                    if (settingsArray[2].equals("true")) {
                        prefsEditor.putBoolean("speakFirstNameOnly", true);
                    } else {
                        prefsEditor.putBoolean("speakFirstNameOnly", false);
                    }
                    if (settingsArray[3].equals("true")) {
                        prefsEditor.putBoolean("highlightStudents", true);
                    } else {
                        prefsEditor.putBoolean("highlightStudents", false);
                    }
                    prefsEditor.putString("positiveNotes", strSettingsArray[13]);
                    prefsEditor.putString("negativeNotes", strSettingsArray[14]);

                    prefsEditor.commit();
                } catch (Exception e) {

                }
            } else if (fileDataHeaderArray[0].equals(settingsVersion8)) {
                // Version 8 uses the version 9 layout; only the advisors entry differs, being
                // rebuilt through loadAdvisors instead of stored as read.
                try {
                    prefsEditor.putString("defaultAttendanceSymbols", strSettingsArray[2]);
                    prefsEditor.putString("defaultAttendanceText", strSettingsArray[3]);
                    // loadAdvisors stages its own put on prefsEditor, so the rebuilt value is
                    // saved by this branch's commit; if the entry is " , " it stages nothing and
                    // the stored advisors value is kept.
                    loadAdvisors(strSettingsArray[4]);
                    prefsEditor.putString("attendanceCriteria", strSettingsArray[7]);
                    prefsEditor.putString("gradeCriteria", strSettingsArray[8]);
                    String[] booleanSettingsArray = strSettingsArray[9].split(",");
                    prefsEditor.putInt("defaultAttendanceIntValue", 0);
                    if (booleanSettingsArray[1].equals("true")) {
                        prefsEditor.putBoolean("firstNameFirst", true);
                    } else {
                        prefsEditor.putBoolean("firstNameFirst", false);
                    }
                    if (booleanSettingsArray[2].equals("true")) {
                        prefsEditor.putBoolean("studentNumbers", true);
                    } else {
                        prefsEditor.putBoolean("studentNumbers", false);
                    }
                    if (booleanSettingsArray[3].equals("true")) {
                        prefsEditor.putBoolean("showPhotos", true);
                    } else {
                        prefsEditor.putBoolean("showPhotos", false);
                    }
                    if (booleanSettingsArray[4].equals("true")) {
                        prefsEditor.putBoolean("seatsLocked", true);
                    } else {
                        prefsEditor.putBoolean("seatsLocked", false);
                    }
                    prefsEditor.putString("standardValues", strSettingsArray[10]);
                    prefsEditor.putString("gradeRangeValues", strSettingsArray[11]);
                    String[] settingsArray = strSettingsArray[12].split(",");
                    if (settingsArray[0].equals("true")) {
                        prefsEditor.putBoolean("randomVoiceEnabled", true);
                    } else {
                        prefsEditor.putBoolean("randomVoiceEnabled", false);
                    }
                    if (settingsArray[1].equals("true")) {
                        prefsEditor.putBoolean("callOneTime", true);
                    } else {
                        prefsEditor.putBoolean("callOneTime", false);
                    }
                    if (settingsArray[2].equals("true")) {
                        prefsEditor.putBoolean("speakFirstNameOnly", true);
                    } else {
                        prefsEditor.putBoolean("speakFirstNameOnly", false);
                    }
                    if (settingsArray[3].equals("true")) {
                        prefsEditor.putBoolean("highlightStudents", true);
                    } else {
                        prefsEditor.putBoolean("highlightStudents", false);
                    }
                    prefsEditor.putString("positiveNotes", strSettingsArray[13]);
                    prefsEditor.putString("negativeNotes", strSettingsArray[14]);

                    prefsEditor.commit();
                } catch (Exception e) {

                }
            } else if (fileDataHeaderArray[0].equals(settingsVersion7)) {
                // Version 7 matches version 8 except that its boolean line carries only
                // firstNameFirst and studentNumbers, so showPhotos and seatsLocked keep their
                // current values and a three-field line such as "0,true,false" is enough.
                try {
                    prefsEditor.putString("defaultAttendanceSymbols", strSettingsArray[2]);
                    prefsEditor.putString("defaultAttendanceText", strSettingsArray[3]);
                    loadAdvisors(strSettingsArray[4]);
                    prefsEditor.putString("attendanceCriteria", strSettingsArray[7]);
                    prefsEditor.putString("gradeCriteria", strSettingsArray[8]);
                    String[] booleanSettingsArray = strSettingsArray[9].split(",");
                    prefsEditor.putInt("defaultAttendanceIntValue", 0);
                    if (booleanSettingsArray[1].equals("true")) {
                        prefsEditor.putBoolean("firstNameFirst", true);
                    } else {
                        prefsEditor.putBoolean("firstNameFirst", false);
                    }
                    if (booleanSettingsArray[2].equals("true")) {
                        prefsEditor.putBoolean("studentNumbers", true);
                    } else {
                        prefsEditor.putBoolean("studentNumbers", false);
                    }
                    prefsEditor.putString("standardValues", strSettingsArray[10]);
                    prefsEditor.putString("gradeRangeValues", strSettingsArray[11]);
                    String[] settingsArray = strSettingsArray[12].split(",");
                    if (settingsArray[0].equals("true")) {
                        prefsEditor.putBoolean("randomVoiceEnabled", true);
                    } else {
                        prefsEditor.putBoolean("randomVoiceEnabled", false);
                    }
                    if (settingsArray[1].equals("true")) {
                        prefsEditor.putBoolean("callOneTime", true);
                    } else {
                        prefsEditor.putBoolean("callOneTime", false);
                    }
                    if (settingsArray[2].equals("true")) {
                        prefsEditor.putBoolean("speakFirstNameOnly", true);
                    } else {
                        prefsEditor.putBoolean("speakFirstNameOnly", false);
                    }
                    if (settingsArray[3].equals("true")) {
                        prefsEditor.putBoolean("highlightStudents", true);
                    } else {
                        prefsEditor.putBoolean("highlightStudents", false);
                    }
                    prefsEditor.putString("positiveNotes", strSettingsArray[13]);
                    prefsEditor.putString("negativeNotes", strSettingsArray[14]);

                    prefsEditor.commit();
                } catch (Exception e) {

                }
            } else if (fileDataHeaderArray[0].equals(settingsVersion6)) {
                // Version 6 stops after the grade range entry at index 11; advisors go through
                // loadAdvisors as in versions 7 and 8, and the voice, highlight and notes settings
                // are not touched.
                try {
                    prefsEditor.putString("defaultAttendanceSymbols", strSettingsArray[2]);
                    prefsEditor.putString("defaultAttendanceText", strSettingsArray[3]);
                    loadAdvisors(strSettingsArray[4]);
                    prefsEditor.putString("attendanceCriteria", strSettingsArray[7]);
                    prefsEditor.putString("gradeCriteria", strSettingsArray[8]);
                    String[] booleanSettingsArray = strSettingsArray[9].split(",");
                    prefsEditor.putInt("defaultAttendanceIntValue", 0);
                    if (booleanSettingsArray[1].equals("true")) {
                        prefsEditor.putBoolean("firstNameFirst", true);
                    } else {
                        prefsEditor.putBoolean("firstNameFirst", false);
                    }
                    if (booleanSettingsArray[2].equals("true")) {
                        prefsEditor.putBoolean("studentNumbers", true);
                    } else {
                        prefsEditor.putBoolean("studentNumbers", false);
                    }
                    prefsEditor.putString("standardValues", strSettingsArray[10]);
                    prefsEditor.putString("gradeRangeValues", strSettingsArray[11]);

                    prefsEditor.commit();
                } catch (Exception e) {

                }
            } else {
                // Reached for any header that matches none of the nine versions, including an
                // empty file or one whose read failed before the first line; nothing has been put,
                // so the preferences are unchanged.
                showMessage(context, "Not a valid settings file");
            }
        }
    }

    /**
     * Rebuilds an advisors entry read from version 6 to 8 files into the layout stored now. The
     * input is a leading field, then triples of fields, then a trailing field; each triple whose
     * first field is non-empty is copied with an extra empty fourth field. Example: "
     * ,A,B,C,D,E,F, " splits into 8 fields, (8-2)/3 gives 2 triples, and the result is "
     * ,A,B,C,,D,E,F,, ".
     */
    public void loadAdvisors(String strAdvisors) {
        // " , " is the empty list and stages nothing, leaving the stored advisors value as it was;
        // a null argument throws NullPointerException here, which the calling branch's catch
        // absorbs.
        if (!strAdvisors.equals(" , ")) {
            String advisorsBeforeLoading = strAdvisors;
            // split drops trailing empty strings, so the trailing " " field is what keeps the last
            // triple countable: " ,A,B,C," splits into 4 fields and (4-2)/3 gives 0 triples.
            String[] advisorsBeforeLoadingArray = advisorsBeforeLoading.split(",");
            String strAdvisorsAfterLoading = " ,";
            // Integer division drops any fields that do not fill a whole triple; e.g. 9 fields
            // give (9-2)/3 = 2 triples, and the field at index 7 is ignored.
            int numberOfStudents = (advisorsBeforeLoadingArray.length -2) / 3;
            for (int i = 0; i < numberOfStudents; i++) {
                // A triple with an empty first field, as in " ,,B,C, ", is dropped whole, so its
                // second and third fields are lost too.
                if (!advisorsBeforeLoadingArray[1+(i*3)].equals("")) {
                    strAdvisorsAfterLoading += advisorsBeforeLoadingArray[1+(i*3)] + ",";
                    strAdvisorsAfterLoading += advisorsBeforeLoadingArray[2+(i*3)] + ",";
                    strAdvisorsAfterLoading += advisorsBeforeLoadingArray[3+(i*3)] + ",,";
                }
            }
            // The closing space mirrors the leading " ," so that a list whose triples were all
            // dropped ends as " , ", the same text the empty check above tests for.
            strAdvisorsAfterLoading += " ";
            // Only staged; the caller's commit makes it permanent.
            prefsEditor.putString("advisors", strAdvisorsAfterLoading);
        }
    }

    //Creates settings file and writes the current settings into it
    public void exportSettingsFile(Context context, String filename, String deviceType) {
        // Export only reads, so no editor is taken; every getString, getInt and getBoolean below
        // supplies the value that is written when the key has never been set.
        prefs = context.getSharedPreferences(prefsName, prefsMode);

        try {
            File settingsFile;

            //Create a settings file
            settingsFile = new File(filename);

            // FileWriter creates the file or truncates an existing one; if it cannot be opened,
            // for example because the folder is missing, the IOException is printed below and
            // nothing is written or shown to the user.
            BufferedWriter exportSettings = new BufferedWriter(new FileWriter(settingsFile));
            try {
            // The header is always the newest version, so the file is later read by the version 14
            // branch of loadSettingsFile.
            exportSettings.write(settingsVersion14);

            // "phone" and "stablet" both write the phone tag, "mtablet" writes its own, and any
            // other value writes "tablet"; a null deviceType throws NullPointerException, which
            // the IOException catch does not handle.
            if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                exportSettings.write(",phone");
            } else if (deviceType.equals("mtablet")) {
                exportSettings.write(",mtablet");
            } else {       //All other device types
                exportSettings.write(",tablet");
            }

            // Two line breaks end the header and leave index 1 empty, so the first value lands at
            // index 2, where every version branch of the loader starts reading.
            exportSettings.newLine();
            exportSettings.newLine();

            //Write shared prefs to the settings file
            exportSettings.write(prefs.getString("defaultAttendanceSymbols", context.getString(R.string.default_attendance_symbol_list)));
            // Each value is followed by its own line break, keeping one setting per line; the
            // order from here to the PDF header text must match version 14 indices 2 to 16 in
            // loadSettingsFile.
            exportSettings.newLine();
            exportSettings.write(prefs.getString("defaultAttendanceText", context.getString(R.string.default_attendance_text_list)));
            exportSettings.newLine();
            exportSettings.write(prefs.getString("defaultCountAsAbsence", " ,false,true,false,true,false,true,false,false,false,false,false,false, "));
            exportSettings.newLine();
            exportSettings.write(prefs.getString("defaultCountAsExempt", " ,false,false,false,false,false,false,true,true,false,false,false,false, "));
            exportSettings.newLine();
            exportSettings.write(prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,"));
            exportSettings.newLine();
            // Advisors are written in their stored form; the " , " default is the empty list that
            // loadAdvisors also treats as empty.
            exportSettings.write(prefs.getString("advisors", " , "));
            exportSettings.newLine();
            // The criteria defaults are written as raw comma text; the loader stores indices 8 and
            // 9 back unchanged.
            String strAttendanceCriteria = prefs.getString("attendanceCriteria", " ,2,2,1,-1,2,-1, ");
            String strGradeCriteria = prefs.getString("gradeCriteria", " ,MISSING,ABSENT,2,70, ");
            exportSettings.write(strAttendanceCriteria);
            exportSettings.newLine();
            exportSettings.write(strGradeCriteria);
            exportSettings.newLine();
            // The int is written first, but the loader skips field 0 and always sets 0, so its
            // value does not survive a round trip.
            int defaultAttendanceIntValue = prefs.getInt("defaultAttendanceIntValue", 0);
            boolean firstNameFirst = prefs.getBoolean("firstNameFirst", true);
            boolean studentNumbers = prefs.getBoolean("studentNumbers", true);
            boolean showPhotos = prefs.getBoolean("showPhotos", true);
            boolean seatsLocked = prefs.getBoolean("seatsLocked", false);
            // With every default this line reads "0,true,true,true,false"; the four booleans must
            // stay in this order to match fields 1 to 4 in the loader.
            String strBooleanSettings = defaultAttendanceIntValue + "," + firstNameFirst + "," + studentNumbers + "," + showPhotos + "," + seatsLocked;
            exportSettings.write(strBooleanSettings);
            exportSettings.newLine();
            String strCurrentStandards = prefs.getString("standardValues", " ,Exceeding,E,100,Meeting,M,85,Approaching,A,70,Beginning,B,50,,,0, ");
            exportSettings.write(strCurrentStandards);
            exportSettings.newLine();
            exportSettings.write(prefs.getString("gradeRangeValues", " ,85,75,60,50, "));
            exportSettings.newLine();
            // When none of these keys is set, randomVoiceEnabled and callOneTime default to true
            // and the other two to false, giving the line "true,true,false,false".
            boolean randomVoiceEnabled = prefs.getBoolean("randomVoiceEnabled", true);
            boolean callOneTime = prefs.getBoolean("callOneTime", true);
            boolean speakFirstNameOnly = prefs.getBoolean("speakFirstNameOnly", false);
            boolean highlightStudents = prefs.getBoolean("highlightStudents", false);
            // Same order as read back by loadSettingsFile
            String strVoiceBooleans = randomVoiceEnabled + ",";
            strVoiceBooleans += callOneTime + ",";
            strVoiceBooleans += speakFirstNameOnly + ",";
            strVoiceBooleans += highlightStudents;
            exportSettings.write(strVoiceBooleans);
            exportSettings.newLine();
            // Both notes defaults hold ten slots between the leading " ," and the trailing " ":
            // five filled for the positive list and seven for the negative, the rest empty.
            String strPositiveNotes = prefs.getString("positiveNotes", " ,On task,Helping others,Great participation,Working hard,Great teamwork,,,,,, ");
            String strNegativeNotes = prefs.getString("negativeNotes", " ,Disrespectful to teacher,Bullying,Interrupting others,Did not complete homework,Off task,Sleeping in class,Left class without permission,,,, ");
            exportSettings.write(strPositiveNotes);
            exportSettings.newLine();
            exportSettings.write(strNegativeNotes);
            exportSettings.newLine();
            // An unset header text writes an empty line, which still occupies index 16 and loads
            // back as an empty string.
            String strUserName = prefs.getString("pdfHeaderText", "");
            exportSettings.write(strUserName);
            exportSettings.newLine();
            // flush pushes buffered text to the file; the finally closes the writer even if a
            // write above throws, and the catch then prints the error, leaving the file only
            // partly written.
            exportSettings.flush();
            } finally {
                exportSettings.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Pop up a message on screen
    public void showMessage(Context context, String message) {
        int duration = Toast.LENGTH_LONG;
        // Uses the application context, so the toast is not tied to the context passed in, and
        // shows it for the long duration.
        Toast toast = Toast.makeText(context.getApplicationContext(), message, duration);
        toast.show();
    }
}
