/*
 * Fills the app's external files directory with a small tree of files, opens the folder statistics
 * screen, and checks one text row per top-level folder. Each row is expected to give the folder
 * name, then its file count and total byte size on a second line.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsFolderStatsTest {

    /**
     * Creates any missing parent folders, then writes the given number of zero bytes, so file
     * sizes are exact.
     */
    private static void write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void foldersAreListedWithFileCountAndSize() throws IOException {
        File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        write(new File(root, "PDF/ProgressReports/a.pdf"), 100);
        write(new File(root, "PDF/b.pdf"), 50);
        write(new File(root, "UserBackup/backup.txt"), 10);
        // A loose file at the root is not a folder, so it gets no row of its own.
        write(new File(root, "Logo.png"), 5);
        // An empty folder still gets a row, with zero counts.
        new File(root, "Photos").mkdirs();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsFolderStats.class);
        intent.putExtra("scale", 2f);
        intent.putExtra("deviceType", "phone");
        SettingsFolderStats a = Robolectric.buildActivity(SettingsFolderStats.class, intent).setup().get();

        // Only PDF, Photos and UserBackup are expected; Logo.png adds no row.
        assertEquals(3, a.listLayout.getChildCount());
        // Files in nested subfolders count toward the top folder: a.pdf at 100 bytes plus b.pdf at
        // 50 bytes gives 2 files and 150 B. Rows are expected in name order.
        assertEquals("PDF\n2 files, 150 B", ((TextView) a.listLayout.getChildAt(0)).getText().toString());
        assertEquals("Photos\n0 files, 0 B", ((TextView) a.listLayout.getChildAt(1)).getText().toString());
        assertEquals("UserBackup\n1 files, 10 B", ((TextView) a.listLayout.getChildAt(2)).getText().toString());
    }
}
