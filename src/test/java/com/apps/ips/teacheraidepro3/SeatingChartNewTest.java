/*
 * Exercises SeatingChartNew on the seeded sample class through its saved preferences. Touch events
 * dragged or tapped on a seat view change what store() put in "UserDB", and a second activity
 * started with the same extras reads those values back. The activity runs with the TestShadows
 * WebView and PDF writer shadows, so the PDF export can be driven by hand.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestShadows.LoadedWebView.class, TestShadows.PdfWriter.class})
public class SeatingChartNewTest {

    // The Intent names no component; buildActivity supplies the class. "mode" picks whether a tap
    // records attendance or a score.
    private SeatingChartNew start(String mode) {
        Intent intent = new Intent().putExtra("currentYear", 0).putExtra("currentMP", 0)
                .putExtra("currentPeriod", 0).putExtra("scale", 1f).putExtra("deviceType", "phone")
                .putExtra("market", "google").putExtra("mode", mode);
        return Robolectric.buildActivity(SeatingChartNew.class, intent).setup().get();
    }

    // Coordinates are relative to the view because the event is dispatched straight to it; down
    // time, event time and meta state are all zero.
    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    // Returns the first EditText in depth-first child order, or null when the tree has none.
    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void placementAndTemplateAreSavedAndRestored() {
        TestShadows.reset();
        SharedPreferences prefs = ReportSampleData.store();
        SeatingChartNew chart = start("Attendance");
        // Unplaced students wait in a row along the top.
        assertEquals(115f, chart.seatCoords[1][0], 0);

        View ann = chart.seatViews[0];
        // Dragging from (10,10) to (110,60) moves Ann by (100,50), from her waiting place (30,10)
        // to the saved (130,60).
        touch(ann, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ann, MotionEvent.ACTION_MOVE, 110, 60);
        touch(ann, MotionEvent.ACTION_UP, 110, 60);
        // Each student is saved as first name, last name, id, x and y; Bob and Cy keep their
        // waiting-row places.
        assertEquals(" ,Ann,Lee,1,130,60,Bob,Ray,2,115,10,Cy,Doe,3,200,10, ", prefs.getString("seatCoordinates0", ""));

        // Choosing template 1 saves its number for chart 0, gives five tables and stores that
        // template's coordinates.
        chart.setTemplate(1);
        assertEquals(1, prefs.getInt("seatingChartTemplateInt0", 0));
        assertEquals(5, chart.tableCount);
        assertTrue(prefs.contains("templateCoordinates1-0"));

        // A fresh activity reads Ann's dragged position and the template back from the
        // preferences.
        SeatingChartNew again = start("Attendance");
        assertEquals(130f, again.seatCoords[0][0], 0);
        assertEquals(60f, again.seatCoords[0][1], 0);
        assertEquals(5, again.tableCount);
        // Chart 2 keeps its own seats and template.
        again.selectedChart = 1;
        // loadChart rereads the seats and template for the chart in selectedChart.
        again.loadChart();
        assertEquals(0, again.tableCount);
        // With no saved placement for chart index 1, Ann is back at her waiting-row x of 30.
        assertEquals(30f, again.seatCoords[0][0], 0);
    }

    @Test
    public void tapSetsAttendanceOrScoreByMode() {
        SharedPreferences prefs = ReportSampleData.store();
        SeatingChartNew chart = start("Attendance");
        // Down and up at the same point count as a tap, which opens the attendance choice dialog.
        touch(chart.seatViews[2], MotionEvent.ACTION_DOWN, 5, 5);
        touch(chart.seatViews[2], MotionEvent.ACTION_UP, 5, 5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item 1 writes UA into Cy's last date slot only; the first two dates keep P.
        assertEquals(" ,P,P,UA, ", prefs.getString("attendance0CyDoe3", ""));
        assertTrue(chart.seatViews[2].getText().toString().endsWith("UA"));

        // In Grades mode the same tap opens a dialog with a box for the score.
        chart = start("Grades");
        touch(chart.seatViews[2], MotionEvent.ACTION_DOWN, 5, 5);
        touch(chart.seatViews[2], MotionEvent.ACTION_UP, 5, 5);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(dialog.getWindow().getDecorView()).setText("9");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets work posted by the OK click finish before the preference is
        // read.
        ShadowLooper.idleMainLooper();
        // Cy's second score goes from 6 to 9 while the first stays 5.
        assertEquals(" ,5,9, ", prefs.getString("as0CyDoe3", ""));
    }

    @Test
    public void chartIsExportedAsPdf() {
        TestShadows.reset();
        ReportSampleData.store();
        SeatingChartNew chart = start("Grades");
        chart.onOptionsItemSelected(new RoboMenuItem(R.id.exportPdf));
        // Hands the listener captured by the LoadedWebView shadow a new WebView, after which the
        // export goes on to write the PDF.
        TestShadows.LoadedWebView.listener.onNewPicture(new WebView(chart), null);

        // The file name joins the class name "Math", " Seating 1" and "_SeatingChart.pdf", under
        // PDF/SeatingCharts in the app's external files folder.
        assertTrue(new File(chart.getExternalFilesDir(null), "PDF/SeatingCharts/Math Seating 1_SeatingChart.pdf").exists());
        // After writing, the export starts a view Intent typed application/pdf.
        Intent view = shadowOf(chart).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void sampleClassShowsItsTemplateTables() {
        TeacherAidePro main = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
        // Fills the preferences with the main screen's sample class, whose year-0 chart uses
        // template 1.
        main.populateSampleData();
        SeatingChartNew chart = start("Attendance");
        // Template 1 of year 0: five rows of five tables.
        assertEquals(1, chart.templateNum);
        assertEquals(25, chart.tableCount);
    }
}
