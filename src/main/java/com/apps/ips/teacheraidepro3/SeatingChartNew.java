package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;

import app.backup.GradeCalculator;
import app.backup.SeatingChartRenderer;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * The seating charts of one class. Each class has two charts: chart 1 keeps its seats in
 * "seatCoordinates" + classId and its table template number in "seatingChartTemplateInt" +
 * classId, chart 2 in the same keys with "Two". A template's tables are kept per year in
 * "templateCoordinates" + template + "-" + year. Seats and tables are dragged into place and
 * stored in dp; a tap on a seat sets the student's attendance for the last date or the score of
 * the last assignment, by mode. The chart is exported to PDF as drawn by SeatingChartRenderer.
 */
public class SeatingChartNew extends AppCompatActivity {

    public SharedPreferences prefs;
    public int currentYear, currentMP, currentPeriod, classId;
    public float scale;
    public String deviceType, market, mode;
    public int padding;

    public String className;
    public String[] chartNames = new String[2];
    public int selectedChart = 0;
    public int templateNum;
    public boolean useDocsApp;

    public int studentCount;
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] middleNames = new String[200];
    public float[][] seatCoords = new float[200][2];
    public TextView[] seatViews = new TextView[200];

    public int tableCount;
    public float[][] tableCoords = new float[200][2];

    // Sizes of a table and a seat on the chart, in unscaled units.
    static final int TABLE_WIDTH = 69, TABLE_HEIGHT = 84, SEAT_WIDTH = 75, SEAT_HEIGHT = 90;
    public final String[] attendanceCodes = new String[]{"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    public String[] attendanceSymbols = new String[12];

    public RelativeLayout room;
    public TextView templateView;
    public TextView loadingView;
    public WebView exportWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        currentYear = extras.getInt("currentYear");
        currentMP = extras.getInt("currentMP");
        currentPeriod = extras.getInt("currentPeriod");
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        mode = extras.getString("mode");
        classId = currentYear * 10000 + currentMP * 100 + currentPeriod;
        padding = (int) (5 * scale);

        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);

        String[] classNamesList = prefs.getString("cn" + (currentYear * 100 + currentMP), " , ").split(",");
        if (classNamesList.length > currentPeriod + 1 && !classNamesList[currentPeriod + 1].equals(""))
            className = classNamesList[currentPeriod + 1].replace("*!", ",");
        else
            className = getString(R.string.period) + " " + (currentPeriod + 1);
        chartNames[0] = className + " " + getString(R.string.seating) + " 1";
        chartNames[1] = className + " " + getString(R.string.seating) + " 2";

        String[] symbolLines = prefs.getString("defaultAttendanceSymbols", getString(R.string.default_attendance_symbols)).split(",");
        for (int i = 0; i < attendanceSymbols.length; i++)
            attendanceSymbols[i] = symbolLines[i + 1];

        // Only active students get a seat, as in the renderer.
        String[] classLines = prefs.getString("classStudentNames" + classId, " , ").split(",");
        int count = (classLines.length - 2) / 4;
        studentCount = 0;
        for (int i = 0; i < count; i++) {
            if (classLines[i * 4 + 4].equals("active")) {
                firstNames[studentCount] = classLines[i * 4 + 1];
                lastNames[studentCount] = classLines[i * 4 + 2];
                middleNames[studentCount] = classLines[i * 4 + 3];
                studentCount++;
            }
        }

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.bgColor));

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(className);
        mainLayout.addView(toolbar);

        LinearLayout controls = new LinearLayout(this);
        controls.setGravity(Gravity.CENTER_VERTICAL);
        controls.setPadding(padding * 2, 0, padding * 2, padding);

        MaterialButtonToggleGroup chartGroup = new MaterialButtonToggleGroup(this, null, R.attr.materialButtonToggleGroupStyle);
        chartGroup.setSingleSelection(true);
        chartGroup.setSelectionRequired(true);
        MaterialButton chart1 = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        chart1.setText("1");
        chart1.setId(1);
        MaterialButton chart2 = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        chart2.setText("2");
        chart2.setId(2);
        chartGroup.addView(chart1);
        chartGroup.addView(chart2);
        chartGroup.check(1);
        chartGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    selectedChart = checkedId - 1;
                    loadChart();
                }
            }
        });
        controls.addView(chartGroup);

        templateView = new TextView(this);
        templateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        templateView.setTextColor(ContextCompat.getColor(this, R.color.actionBarText));
        templateView.setPadding(padding * 4, padding * 2, padding * 2, padding * 2);
        templateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTemplatePopup(v);
            }
        });
        controls.addView(templateView);

        loadingView = new TextView(this);
        loadingView.setText(getString(R.string.pdf));
        loadingView.setPadding(padding * 4, 0, 0, 0);
        loadingView.setVisibility(View.GONE);
        controls.addView(loadingView);
        mainLayout.addView(controls);

        room = new RelativeLayout(this);
        room.setMinimumWidth((int) (1000 * scale));
        room.setMinimumHeight((int) (1000 * scale));
        room.setBackgroundColor(Color.rgb(250, 250, 250));
        HorizontalScrollView hScroll = new HorizontalScrollView(this);
        hScroll.addView(room);
        ScrollView vScroll = new ScrollView(this);
        vScroll.addView(hScroll);
        mainLayout.addView(vScroll);

        setContentView(mainLayout);
        loadChart();
    }

    public String chartSuffix() {
        return selectedChart == 0 ? "" : "Two";
    }

    /**
     * Reads the selected chart's template and seats and lays them out. A student with no saved
     * seat is put in a row along the top.
     */
    public void loadChart() {
        templateNum = prefs.getInt("seatingChartTemplateInt" + chartSuffix() + classId, 0);
        templateView.setText(templateNum == 0 ? getString(R.string.none) : getString(R.string.seating) + " " + templateNum);

        tableCount = 0;
        if (templateNum != 0) {
            String[] tableLines = prefs.getString("templateCoordinates" + templateNum + "-" + currentYear, " , ").split(",");
            tableCount = (tableLines.length - 2) / 2;
            for (int i = 0; i < tableCount; i++) {
                tableCoords[i][0] = Float.parseFloat(tableLines[i * 2 + 1]);
                tableCoords[i][1] = Float.parseFloat(tableLines[i * 2 + 2]);
            }
        }

        String[] seatLines = prefs.getString("seatCoordinates" + chartSuffix() + classId, " , ").split(",");
        int seatCount = (seatLines.length - 2) / 5;
        int unplaced = 0;
        for (int i = 0; i < studentCount; i++) {
            boolean found = false;
            for (int j = 0; j < seatCount; j++) {
                if (firstNames[i].equals(seatLines[j * 5 + 1]) && lastNames[i].equals(seatLines[j * 5 + 2])
                        && middleNames[i].equals(seatLines[j * 5 + 3])) {
                    seatCoords[i][0] = Float.parseFloat(seatLines[j * 5 + 4]);
                    seatCoords[i][1] = Float.parseFloat(seatLines[j * 5 + 5]);
                    found = true;
                }
            }
            if (!found) {
                seatCoords[i][0] = 30 + (unplaced % 8) * 85;
                seatCoords[i][1] = 10 + (unplaced / 8) * 100;
                unplaced++;
            }
        }
        drawChart();
    }

    public void drawChart() {
        room.removeAllViews();
        GradientDrawable tableBackground = new GradientDrawable();
        tableBackground.setCornerRadius(10f);
        tableBackground.setColor(Color.rgb(200, 200, 200));
        for (int i = 0; i < tableCount; i++) {
            TextView table = new TextView(this);
            table.setText("" + (i + 1));
            table.setGravity(Gravity.CENTER_HORIZONTAL);
            table.setTextColor(Color.DKGRAY);
            table.setBackground(tableBackground);
            table.setOnTouchListener(new DragListener(tableCoords[i], -1));
            room.addView(table, placeParams(tableCoords[i], TABLE_WIDTH, TABLE_HEIGHT));
        }

        GradientDrawable seatBackground = new GradientDrawable();
        seatBackground.setCornerRadius(10f);
        seatBackground.setColor(Color.rgb(235, 235, 235));
        for (int i = 0; i < studentCount; i++) {
            seatViews[i] = new TextView(this);
            seatViews[i].setGravity(Gravity.CENTER);
            seatViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            seatViews[i].setTextColor(Color.rgb(30, 30, 30));
            seatViews[i].setBackground(seatBackground);
            seatViews[i].setElevation(5);
            seatViews[i].setText(firstNames[i] + "\n" + lastNames[i] + "\n" + getSeatValue(i));
            seatViews[i].setOnTouchListener(new DragListener(seatCoords[i], i));
            room.addView(seatViews[i], placeParams(seatCoords[i], SEAT_WIDTH, SEAT_HEIGHT));
        }
    }

    public RelativeLayout.LayoutParams placeParams(float[] coords, int widthDp, int heightDp) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (widthDp * scale), (int) (heightDp * scale));
        lp.leftMargin = (int) (coords[0] * scale);
        lp.topMargin = (int) (coords[1] * scale);
        return lp;
    }

    /**
     * Moves a seat or table with the finger and stores its place on release; a touch that does
     * not move is a tap on the seat.
     */
    public class DragListener implements View.OnTouchListener {
        public final float[] coords;
        public final int seat;
        public float downX, downY, startX, startY;
        public boolean moved;

        public DragListener(float[] coords, int seat) {
            this.coords = coords;
            this.seat = seat;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = coords[0];
                    startY = coords[1];
                    moved = false;
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    if (Math.abs(dx) + Math.abs(dy) > ViewConfiguration.get(SeatingChartNew.this).getScaledTouchSlop())
                        moved = true;
                    if (moved) {
                        coords[0] = Math.max(0, startX + dx / scale);
                        coords[1] = Math.max(0, startY + dy / scale);
                        v.setLayoutParams(placeParams(coords, seat == -1 ? TABLE_WIDTH : SEAT_WIDTH, seat == -1 ? TABLE_HEIGHT : SEAT_HEIGHT));
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (moved) {
                        if (seat == -1) saveTemplate();
                        else saveSeats();
                    } else if (seat != -1) {
                        onSeatTapped(seat);
                    }
                    return true;
            }
            return false;
        }
    }

    public void saveSeats() {
        StringBuilder seats = new StringBuilder(" ,");
        for (int i = 0; i < studentCount; i++) {
            seats.append(firstNames[i]).append(",").append(lastNames[i]).append(",").append(middleNames[i]).append(",")
                    .append((int) seatCoords[i][0]).append(",").append((int) seatCoords[i][1]).append(",");
        }
        seats.append(" ");
        prefs.edit().putString("seatCoordinates" + chartSuffix() + classId, seats.toString()).commit();
    }

    public void saveTemplate() {
        StringBuilder tables = new StringBuilder(" ,");
        for (int i = 0; i < tableCount; i++) {
            tables.append((int) tableCoords[i][0]).append(",").append((int) tableCoords[i][1]).append(",");
        }
        tables.append(" ");
        prefs.edit().putString("templateCoordinates" + templateNum + "-" + currentYear, tables.toString()).commit();
    }

    /**
     * Template 0 shows no tables; templates 1 and 2 are shared by the classes of the year. A
     * template that has no tables yet gets a row of five.
     */
    public void showTemplatePopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenu().add(0, 0, 0, getString(R.string.none));
        popup.getMenu().add(0, 1, 1, getString(R.string.seating) + " 1");
        popup.getMenu().add(0, 2, 2, getString(R.string.seating) + " 2");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                setTemplate(item.getItemId());
                return true;
            }
        });
        popup.show();
    }

    public void setTemplate(int template) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("seatingChartTemplateInt" + chartSuffix() + classId, template);
        String key = "templateCoordinates" + template + "-" + currentYear;
        if (template != 0 && !prefs.contains(key)) {
            editor.putString(key, " ,20,200,100,200,180,200,260,200,340,200, ");
        }
        editor.commit();
        loadChart();
    }

    public String studentKey(int i) {
        return firstNames[i] + lastNames[i] + middleNames[i];
    }

    /**
     * The student's attendance code for the last date, or the score of the last assignment.
     */
    public String getSeatValue(int i) {
        if (mode.equals("Attendance")) {
            int last = countList("date" + classId) - 1;
            return last < 0 ? "" : getListValue("attendance" + classId + studentKey(i), last);
        }
        int last = countList("title" + classId) - 1;
        if (last < 0) return "";
        return new GradeCalculator().getDisplayScore(this, getListValue("as" + classId + studentKey(i), last), classId);
    }

    public void onSeatTapped(final int seat) {
        if (mode.equals("Attendance")) {
            final int last = countList("date" + classId) - 1;
            if (last < 0) {
                Toast.makeText(this, getString(R.string.no_attendance_help_a), Toast.LENGTH_LONG).show();
                return;
            }
            // A blank symbol turns its code off, so only the others are offered.
            final int[] codeIndex = new int[12];
            String[] labels = new String[12];
            int offered = 0;
            for (int i = 0; i < 12; i++) {
                if (!attendanceSymbols[i].equals("")) {
                    codeIndex[offered] = i;
                    labels[offered++] = attendanceSymbols[i];
                }
            }
            String[] items = new String[offered];
            System.arraycopy(labels, 0, items, 0, offered);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(firstNames[seat] + " " + lastNames[seat]);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setListValue("attendance" + classId + studentKey(seat), last, countList("date" + classId), attendanceCodes[codeIndex[which]]);
                    drawChart();
                }
            });
            builder.create().show();
        } else {
            final int last = countList("title" + classId) - 1;
            if (last < 0) {
                Toast.makeText(this, getString(R.string.no_assignments_help), Toast.LENGTH_LONG).show();
                return;
            }
            final EditText scoreView = new EditText(this);
            scoreView.setInputType(InputType.TYPE_CLASS_TEXT);
            scoreView.setText(getSeatValue(seat));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(firstNames[seat] + " " + lastNames[seat] + " - " + getString(R.string.score));
            builder.setView(scoreView);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String score = new GradeCalculator().toStoredScore(SeatingChartNew.this, scoreView.getText().toString(), classId);
                    setListValue("as" + classId + studentKey(seat), last, countList("title" + classId), score);
                    drawChart();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.create().show();
        }
    }

    public int countList(String key) {
        return prefs.getString(key, " , ").split(",").length - 2;
    }

    public String getListValue(String key, int index) {
        String[] parts = prefs.getString(key, " , ").split(",");
        return parts.length - 2 > index ? parts[index + 1] : "";
    }

    /**
     * Sets entry index of a " ,a,b, " list that should hold count entries; a shorter list is
     * filled with blanks.
     */
    public void setListValue(String key, int index, int count, String value) {
        String[] parts = prefs.getString(key, " , ").split(",");
        StringBuilder list = new StringBuilder(" ,");
        for (int i = 0; i < Math.max(count, parts.length - 2); i++) {
            if (i == index) list.append(value);
            else if (parts.length - 2 > i) list.append(parts[i + 1]);
            list.append(",");
        }
        list.append(" ");
        prefs.edit().putString(key, list.toString()).commit();
    }

    public void checkDocsInstalled() {
        useDocsApp = false;
        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
            useDocsApp = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Draws the selected chart with the renderer, puts it on a page and hands the page to
     * SeatingChartPictureListener, which writes the PDF and opens it.
     */
    public void exportPdf() {
        loadingView.setVisibility(View.VISIBLE);
        checkDocsInstalled();
        Bitmap chart = new SeatingChartRenderer().renderSeatingChart(this, className, selectedChart + 1,
                currentYear, currentMP, currentPeriod, true, true, true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        chart.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        String html = "<body style='margin:30;'><img src=\"data:image/png;base64,"
                + BaseEncoding.base64().encode(bytes.toByteArray()) + "\" width=\"100%\"></body>";

        boolean landscape = chart.getWidth() > chart.getHeight();
        File file = new File(getExternalFilesDir(null) + "/PDF/SeatingCharts/"
                + chartNames[selectedChart].replaceAll("[\\\\/?:\"*><|]", "-") + "_SeatingChart.pdf");
        exportWebView = new WebView(this);
        exportWebView.layout(0, 0, landscape ? 1400 : 1000, landscape ? 1000 : 1400);
        exportWebView.getSettings().setLoadWithOverviewMode(true);
        exportWebView.getSettings().setUseWideViewPort(true);
        exportWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        exportWebView.setPictureListener(new SeatingChartPictureListener(this, exportWebView, landscape, file));
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chart_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.exportPdf) {
            exportPdf();
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
