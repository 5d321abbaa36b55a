/*
 * Tests the student photo screen: storing a picked photo under a student's name, exporting the
 * class roster as a PDF, and the photo menu for a name with a backslash. setUp seeds a two-student
 * roster, creates the Photos folder and starts the activity for the class "Math/1". LastWebView
 * remembers the WebView the export configures, so a test can call its client's onPageFinished.
 * RecordingPdfExporter then replaces PdfExporter.export: it saves the HTML loaded into the
 * WebView, creates an empty file at the requested path and reports success. Picked images come
 * from a content URI whose stream the shadow content resolver serves.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
// Robolectric has no PdfDocument: the page is handed to a stand-in of PdfExporter that records the
// call and writes the file the real one would write.
@Config(shadows = {StudentPhotosTest.LastWebView.class, StudentPhotosTest.RecordingPdfExporter.class},
        instrumentedPackages = "com.apps.ips.teacheraidepro3")
public class StudentPhotosTest {

    /** Remembers the WebView that the PDF export builds, so the test can finish its page load. */
    @Implements(WebView.class)
    public static class LastWebView extends ShadowWebView {
        /**
         * Static, so the test can reach it without the shadow instance; it holds only the most
         * recently configured WebView.
         */
        static WebView last;
        @RealObject WebView real;

        @Override
        @Implementation
        protected void setWebViewClient(WebViewClient client) {
            super.setWebViewClient(client);
            // Stores the real WebView rather than its shadow, because the test passes it to
            // onPageFinished.
            last = real;
        }
    }

    // isInAndroidSdk false lets Robolectric shadow a class of the app; this only works because the
    // class's package is listed in instrumentedPackages.
    @Implements(value = PdfExporter.class, isInAndroidSdk = false)
    public static class RecordingPdfExporter {
        static String html;

        @Implementation
        public static void export(Activity activity, WebView webView, File dir, String relPath, boolean landscape, PdfExporter.ExportCallback callback) {
            // Keeps the data last given to loadDataWithBaseURL, so a test can look for the roster
            // markup.
            html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
            File file = new File(dir, relPath);
            // Creates parent folders such as PDF first; without them the FileOutputStream would
            // throw and the failure callback would run instead.
            file.getParentFile().mkdirs();
            try {
                new java.io.FileOutputStream(file).close();
            } catch (java.io.IOException e) {
                callback.onFailure();
                return;
            }
            // Reports the written path, which lets the screen go on to open the PDF with a view
            // intent.
            callback.onSuccess(file.getPath());
        }
    }

    private Context app;
    private StudentPhotos screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each student takes four entries: first name, last name, ID and an active flag, between
        // the blank framing entries.
        app.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("classStudentNames0", " ,Ann,Lee,7,active,Bob,Ray,8,active, ").commit();
        // the main screen makes the app folders when it starts
        new File(app.getExternalFilesDir(null), "Photos").mkdirs();
        Intent intent = new Intent(app, StudentPhotos.class);
        intent.putExtra("currentYear", 0);
        intent.putExtra("currentMP", 0);
        intent.putExtra("currentPeriod", 0);
        intent.putExtra("scale", 1f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("className", "Math/1");
        screen = Robolectric.buildActivity(StudentPhotos.class, intent).setup().get();
    }

    @Test
    public void chosenPhotoIsStoredUnderTheStudentsName() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Encodes a real 400x300 JPEG, so the screen gets image bytes it can decode and store.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picked = Uri.parse("content://media/picked/1");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg.toByteArray()));

        // Cell 1 is Bob, the second roster entry; with no photo stored yet the crop item must be
        // hidden.
        screen.cellLayouts[1].performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertFalse(popup.getMenu().findItem(R.id.crop).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.choosephoto));
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        // Hands the picked URI back as the result of the GET_CONTENT request. The file name is
        // first_last_ID, so only Bob_Ray_8.jpg is expected and Ann's file must not exist.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        File stored = new File(app.getExternalFilesDir(null), "Photos/Bob_Ray_8.jpg");
        assertTrue(stored.exists());
        assertFalse(new File(app.getExternalFilesDir(null), "Photos/Ann_Lee_7.jpg").exists());
    }

    @Test
    public void photoRosterIsExportedAsPdfAndOpened() {
        shadowOf(screen).clickMenuItem(R.id.exportPDF);
        // the page has loaded
        ((ShadowWebView) Shadow.extract(LastWebView.last)).getWebViewClient().onPageFinished(LastWebView.last, "about:blank");
        // In the roster markup a student's first and last names are separated by a <BR>.
        assertTrue(RecordingPdfExporter.html.contains("Bob<BR>Ray"));
        // The slash in "Math/1" appears as a hyphen in the file name, so the PDF lands directly in
        // the PDF folder.
        assertTrue(new File(app.getExternalFilesDir(null), "PDF/StudentPhotos_Math-1.pdf").exists());
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void photoOfANameWithABackslashCanBeCroppedOrReset() {
        app.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("classStudentNames0", " ,Ann\\Marie,Lee,7,active, ").commit();
        // A second activity is built from the same intent so it loads the roster rewritten just
        // above.
        StudentPhotos photos = Robolectric.buildActivity(StudentPhotos.class, screen.getIntent()).setup().get();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picked = Uri.parse("content://media/picked/2");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg.toByteArray()));

        photos.cellLayouts[0].performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.choosephoto));
        ShadowActivity.IntentForResult pick = shadowOf(photos).getNextStartedActivityForResult();
        shadowOf(photos).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The backslash in "Ann\Marie" appears as a hyphen in the stored file name.
        assertTrue(new File(app.getExternalFilesDir(null), "Photos/Ann-Marie_Lee_7.jpg").exists());

        photos.cellLayouts[0].performClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        // With a photo file now present, the crop and reset items are shown.
        assertTrue(popup.getMenu().findItem(R.id.crop).isVisible());
        assertTrue(popup.getMenu().findItem(R.id.reset).isVisible());
    }
}
