package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);

    private void seedYearOne() {
        // Year 1, period 2, class slot 3: classId 10203.
        prefs.edit()
                .putInt("currentYear", 1)
                .putString("yearNames", " ,2024,2025,2026, ")
                .putString("allStudentsList1", " ,Ann,Lee,7,Bo,Diaz,8, ")
                .putString("year1AnnLee7", " ,Ann,Lee,7,555-1234,ann@example.org, ")
                .putString("year1BoDiaz8", " ,Bo,Diaz,8,555-9876,bo@example.org, ")
                .putString("termNames1", " ,Fall,Winter,Spring,Summer,Extra,Last, ")
                .putString("cn102", " ,,,Math,,,,,,,,,,,,,,,,,, ")
                .putString("classStudentNames10203", " ,Ann,Lee,7,1,Bo,Diaz,8,1, ")
                .putBoolean("categoryEnabled10203", true)
                .putString("w10203", " ,Tests,60,Homework,40, ")
                .putString("date10203", " ,1700000000000,1700086400000, ")
                .putString("classNotes10203", " ,Fire drill,, ")
                .putString("title10203", " ,Quiz 1, ")
                .putString("Adescription10203", " ,Fractions, ")
                .putString("Adate10203", " ,1700000000000, ")
                .putString("mxp10203", " ,10, ")
                .putString("Acat10203", " ,Tests, ")
                .putString("AclassroomId10203", " ,, ")
                .putString("attendance10203AnnLee7", " ,P,A, ")
                .putString("as10203AnnLee7", " ,9, ")
                .putString("as10203BoDiaz8", " ,MISSING, ")
                .putString("assignmentCom10203BoDiaz8", " ,Late*! again, ")
                .putString("seatCoordinates10203", " ,1,10,20,Ann,Lee, ")
                .commit();
    }

    @Test
    public void exportThenImportRestoresTheYear() {
        seedYearOne();
        Map<String, ?> before = new HashMap<>(prefs.getAll());
        File file = new File(context.getExternalFilesDir(null), "UserBackup/year.txt");
        file.getParentFile().mkdirs();
        new BackupManager().exportBackup(context, file.getPath(), "phone");
        assertTrue(file.length() > 0);

        // Import into a fresh year: everything stored for year 1 comes back as it was.
        BackupManager importer = new BackupManager();
        importer.clearYearData(context, 1, "TAP Backup Version 18");
        assertFalse(prefs.contains("classStudentNames10203"));
        importer.importBackup(context, file.getPath(), 1, "phone");
        importer.editor.commit();
        for (String key : before.keySet()) {
            if (key.startsWith("cn") || key.equals("termNames1")) {
                continue;
            }
            assertEquals(key, before.get(key), prefs.getAll().get(key));
        }
        assertEquals("Math", prefs.getString("cn102", "").split(",")[3]);
        assertEquals("Winter", prefs.getString("termNames1", "").split(",")[2]);
    }

    private File exportYearOne() {
        File file = new File(context.getExternalFilesDir(null), "UserBackup/year.txt");
        file.getParentFile().mkdirs();
        new BackupManager().exportBackup(context, file.getPath(), "phone");
        return file;
    }

    @Test
    public void aTruncatedBackupLeavesTheYearAsItWas() throws Exception {
        seedYearOne();
        File file = exportYearOne();
        List<String> lines = Files.readAllLines(file.toPath());
        Files.write(file.toPath(), lines.subList(0, lines.size() / 2));
        Map<String, ?> before = new HashMap<>(prefs.getAll());

        try {
            new BackupManager().importBackup(context, file.getPath(), 1, "phone");
        } catch (RuntimeException ignored) {
        }
        assertEquals(before, prefs.getAll());
    }

    @Test
    public void restoringABackupWithoutClassNotesDropsTheNotesStoredForTheClass() {
        seedYearOne();
        prefs.edit().remove("classNotes10203").commit();
        File file = exportYearOne();
        prefs.edit().putString("classNotes10203", " ,Fire drill,, ").commit();

        new BackupManager().importBackup(context, file.getPath(), 1, "phone");
        assertFalse(prefs.contains("classNotes10203"));
        assertEquals(" ,9, ", prefs.getString("as10203AnnLee7", ""));
    }
}
