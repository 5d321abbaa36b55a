package com.apps.ips.teacheraidepro3;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;

import app.backup.GradeCalculator;
import app.backup.SeatingChartRenderer;

/**
 * Builds the HTML progress report for one student into pageHtml. The per-student arrays below are
 * parallel: the same index picks out one date, one activity or one note across them. They are read
 * right after loadStudentData runs.
 */
public class ProgressReport extends e.b_2 {
    public boolean hideTotals;
    public String dateRange;
    public boolean isBusy;
    public TextView endDateView;
    public boolean colorByCategory;
    public boolean isSubscribed;
    public boolean isPremium;
    public int schoolYear;
    public int selectedStudent;
    public boolean allowSave;
    public int term;
    public String pageHtml;
    public int classId;
    public boolean includeAttendance;
    public int rangeGradeId;
    public boolean includeAssignments;
    public boolean includeStudentNotes;
    public boolean includeCharts;
    public boolean includeAttendanceLegend;
    public boolean includeHeader;
    public boolean hideGradeValues;
    public boolean showExtraColumns;
    public boolean weightedCategories;
    public boolean showLetterGrades;
    public int maxEntries = 200;
    /**
     * A category's position here is also its index into categoryNames, attendanceTexts and
     * colorHexCodes, so all four must keep the same order and length of 12.
     */
    public final String[] CATEGORY_CODES = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    public String[] categoryNames = new String[12];
    public String[] attendanceTexts = new String[12];
    public String[] colorHexCodes = {"#3D8E25", "#B14143", "#DF713B", "#FF7A7A", "#FFCE89", "#3A3B92", "#B4B4B4", "#646464", "#8A45AE", "#57AFE3", "#89DD83", "#1E1E1E"};

    public String[] assignmentTypes = new String[200];
    public String[] assignmentDescriptions = new String[200];

    public String[] advisorEmail = new String[200];
    public String[] advisorName = new String[200];

    public TextView[] commentViews = new TextView[200];

    public String[] classNames = new String[20];
    public TextView[] commentTextViews = new TextView[200];
    public String[] attachmentNames = new String[10];

    public int columnCount = 0;
    public String[] columnHeaders = new String[50];
    public String[] columnWeights = new String[50];

    public int dateCount = 0;
    public Long[] dateValues = new Long[200];
    public String[] attendanceCodes = new String[200];
    public String[] attendanceComments = new String[200];

    public int activityCount = 0;
    public int[] sortedIndices = new int[200];
    public String[] assignmentNames = new String[200];
    public Long[] activityDates = new Long[200];
    public int[] activityMaxPoints = new int[200];
    public String[] activityCategories = new String[200];
    public String[] scores = new String[200];
    public String[] assignmentStatusComments = new String[200];

    public double[] earnedPoints = new double[50];
    public double[] gradeMaxPoints = new double[50];
    public String[] columnLabels = new String[50];

    public int noteCount = 0;
    public long[] noteTimes = new long[200];
    public String[] noteTexts = new String[200];
    public String[] noteTypes = new String[200];

    public long rangeStart = 0L;
    public long rangeEnd = 0L;

    public String headerText = "";

    public void buildStudentReport(String firstName, String lastName, String studentCode, int classIndex) {
        // Packs year, term and class into one id. For example, year 5, term 2, class 3 gives
        // 50203. Ids stay distinct only while term and classIndex are below 100.
        int gradingId = schoolYear * 10000 + term * 100 + classIndex;
        loadStudentData(firstName + lastName + studentCode, classIndex);
        boolean hasAttendance = false;
        for (int i = 0; i < dateCount; i++) {
            // "All" skips the bounds check. Otherwise both ends of the range are inclusive.
            // dateRange must not be null.
            if (dateRange.equals("All") || dateValues[i] >= rangeStart && dateValues[i] <= rangeEnd) {
                hasAttendance = true;
            }
        }
        boolean hasAssignments = false;
        for (int i = 0; i < activityCount; i++) {
            // sortedIndices maps display order to the storage slot, so activity arrays are always
            // read through it.
            if (dateRange.equals("All") || activityDates[sortedIndices[i]] >= rangeStart && activityDates[sortedIndices[i]] <= rangeEnd) {
                hasAssignments = true;
            }
        }
        SeatingChartRenderer dateFormatter = new SeatingChartRenderer();
        String reportDate = dateFormatter.formatMonth(this, System.currentTimeMillis()) + " " + dateFormatter.formatDay(this, System.currentTimeMillis());
        StringBuilder builder = new StringBuilder();
        builder.append("<body style='margin:20;'>");
        builder.append(getReportStyles());
        // The watermark is added only when the user has neither premium nor a subscription.
        if (!isPremium && !isSubscribed) {
            builder.append("<div class = \"watermark\">" + getString(2131887365) + "</div>");
        }
        builder.append("<FONT SIZE=2>");

        // Optional page header, with the logo beside it when one exists
        if (includeHeader) {
            if (new File(getExternalFilesDir(null) + "/Logo.png").exists()) {
                Bitmap logo = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Logo.png").getBitmap();
                // Width that keeps the logo's aspect ratio at a height of 50. For example, 400x200
                // gives 100. A bitmap with zero height would throw here.
                int logoWidth = logo.getWidth() * 50 / logo.getHeight();
                // Rasterized at four times the displayed size (logoWidth*4 by 200), then shown at
                // logoWidth by 50, so it stays sharp when printed.
                Bitmap scaledLogo = Bitmap.createScaledBitmap(logo, logoWidth * 4, 200, true);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                scaledLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] bytes = stream.toByteArray();
                String encodedLogo = BaseEncoding.base64().encode(bytes);
                builder.append("<TABLE BORDER=\"0\">");
                builder.append("<TR><TD>");
                builder.append("<img src=\"data:image/png;base64," + encodedLogo + "\" width=\"" + logoWidth + "\" height=\"50\"></TD>");
                builder.append("<TD><I><FONT SIZE=2>");
                // "#!" separates header lines, and "*!" stands for a comma in stored text, so it
                // is turned back into one.
                String[] headerLines = headerText.split("#!");
                for (String line : headerLines) {
                    builder.append(line.replace("*!", ",") + "<BR>");
                }
                builder.append("</I></TD></TR>");
                builder.append("</TABLE>");
                builder.append("<BR><BR>");
            } else {
                String[] headerLines = headerText.split("#!");
                for (String line : headerLines) {
                    builder.append(line.replace("*!", ",") + "<BR>");
                }
                builder.append("<BR><BR>");
            }
        }

        // Student line, with a round photo thumbnail when one exists
        String photoFileName = firstName.replaceAll("[\\\\/?:\"*><|]", "-") + "_" + lastName.replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                + studentCode.replaceAll("[\\\\/?:\"*><|]", "-") + ".jpg";
        if (new File(getExternalFilesDir(null) + "/Photos/" + photoFileName).exists()) {
            FrameLayout layout = new FrameLayout(this);
            layout.setBackgroundColor(-1);
            ImageView view = new ImageView(this);
            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(new BitmapDrawable(getResources(),
                    getExternalFilesDir(null) + "/Photos/" + photoFileName).getBitmap(), 50, 50);
            C.c_2 roundedPhoto = C.d_2.a(getResources(), thumbnail);
            roundedPhoto.f(true);
            view.setImageDrawable(roundedPhoto);
            layout.addView(view);
            // The layout is never attached to a window, so it must be measured and laid out by
            // hand before its drawing cache holds anything.
            layout.measure(50, 50);
            layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
            layout.setDrawingCacheEnabled(true);
            Bitmap drawingCache = layout.getDrawingCache();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            drawingCache.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] bytes = stream.toByteArray();
            String encodedPhoto = BaseEncoding.base64().encode(bytes);
            builder.append("<TABLE BORDER=\"0\">");
            builder.append("<TR><TD>");
            builder.append("<img src=\"data:image/png;base64," + encodedPhoto + "\" width=\"50\" height=\"50\"></TD>");
            builder.append("<TD align=\"center\"><FONT SIZE=2>");
            builder.append(firstName + " " + lastName + ":&nbsp&nbsp" + classNames[classIndex] + "<BR>");
            builder.append("&nbsp&nbsp&nbsp&nbsp" + reportDate + "</FONT>");
            builder.append("</TD></TR>");
            builder.append("</TABLE><BR>");
        } else {
            builder.append(firstName + " " + lastName + ":&nbsp&nbsp" + classNames[classIndex] + "<BR>");
            builder.append("<FONT SIZE=2>&nbsp&nbsp&nbsp&nbsp" + reportDate + "</FONT><BR><BR>");
        }

        if (includeCharts && (hasAttendance || hasAssignments)) {
            builder.append("<TABLE BORDER = \"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\" >");
            builder.append("<TR>");
            if (hasAttendance) {
                Bitmap chart = createAttendanceChart();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                chart.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] bytes = stream.toByteArray();
                // The chart is shown 300 wide with its height scaled to match. For example,
                // 600x400 gives a height of 200.
                builder.append("<TD><img src='data:image/png;base64," + BaseEncoding.base64().encode(bytes)
                        + "' width=\"300\" height=\"" + chart.getHeight() * 300 / chart.getWidth() + "\"></TD>");
            }
            if (hasAssignments) {
                Bitmap chart = createGradeChart(gradingId);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                chart.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] bytes = stream.toByteArray();
                builder.append("<TD><img src='data:image/png;base64," + BaseEncoding.base64().encode(bytes)
                        + "' width=\"300\" height=\"" + chart.getHeight() * 300 / chart.getWidth() + "\"></TD>");
            }
            builder.append("</TR></TABLE><BR>");
        }

        if (hasAttendance && includeAttendance) {
            if (includeAttendanceLegend) {
                // legendColumns counts every in-range date whose code matches, and that count
                // becomes the header's colspan.
                boolean[] usedCodes = new boolean[12];
                int legendColumns = 0;
                for (int dateIndex = 0; dateIndex < dateCount; dateIndex++) {
                    if (dateRange.equals("All") || dateValues[dateIndex] >= rangeStart && dateValues[dateIndex] <= rangeEnd) {
                        for (int codeIndex = 0; codeIndex < 12; codeIndex++) {
                            // Each attendanceCodes entry up to dateCount must be non-null. An
                            // empty string means no mark that day.
                            if (attendanceCodes[dateIndex].equals(CATEGORY_CODES[codeIndex])) {
                                usedCodes[codeIndex] = true;
                                legendColumns++;
                            }
                        }
                    }
                }
                builder.append("<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\">");
                builder.append("<TH class=\"roundLR\" BGCOLOR=\"#0F73C6\" COLSPAN=\"" + legendColumns + "\"><FONT SIZE=1>"
                        + getString(2131886207) + "</FONT></TH><TR>");
                int shownCount = 0;
                for (int codeIndex = 0; codeIndex < 12; codeIndex++) {
                    // A legend cell appears only for codes used in range whose category name is
                    // not empty.
                    if (!categoryNames[codeIndex].equals("") && usedCodes[codeIndex]) {
                        if (shownCount == 0) {
                            builder.append("<TR><TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=1>");
                        } else {
                            builder.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=1>");
                        }
                        builder.append(categoryNames[codeIndex] + " - " + attendanceTexts[codeIndex] + "</FONT></TD>");
                        shownCount++;
                    }
                }
                builder.append("<TR></TABLE><BR>");
            }

            // Attendance grid: month headers over day columns, split into tables of at most 30 columns
            String dayRows = "";
            String codeRows = "";
            String monthHeaders = "";
            String dayCells = "";
            String monthName = "";
            String codeCells = "";
            int shownDates = 0;
            int monthStart = 0;
            int tableColumns = 0;
            int currentMonth = 0;
            // The current month's cells build up in dayCells and codeCells. When the month
            // changes, the finished month joins the pending table in monthHeaders, dayRows and
            // codeRows. If that would push the table past 30 columns, the pending table is written
            // out and the month starts a new one.
            for (int dateIndex = 0; dateIndex < dateCount; dateIndex++) {
                if (!dateRange.equals("All") && (dateValues[dateIndex] < rangeStart || dateValues[dateIndex] > rangeEnd)) {
                    continue;
                }
                int month = dateFormatter.getMonth(this, dateValues[dateIndex]);
                // The first shown date also writes the section title and opens each row with
                // "<TR>". Later months add bare cells.
                if (shownDates == 0) {
                    monthName = dateFormatter.formatMonth(this, dateValues[dateIndex]);
                    String dayLabel = dateFormatter.formatDay(this, dateValues[dateIndex]);
                    builder.append("<FONT SIZE=2>" + getString(2131886203) + "</FONT><BR>");
                    dayCells = "<TR><TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + dayLabel
                            + "&nbsp</B></TD>";
                    if (attendanceCodes[dateIndex].equals("")) {
                        codeCells = "<TR><TD><FONT SIZE=2>&nbsp</TD>";
                        currentMonth = month;
                    } else {
                        for (int codeIndex = 0; codeIndex < 12; codeIndex++) {
                            if (attendanceCodes[dateIndex].equals(CATEGORY_CODES[codeIndex])) {
                                if (colorByCategory) {
                                    codeCells = "<TR><TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2 FONT COLOR =\""
                                            + colorHexCodes[codeIndex] + "\">" + categoryNames[codeIndex] + "</TD>";
                                } else {
                                    codeCells = "<TR><TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2>" + categoryNames[codeIndex]
                                            + "</TD>";
                                }
                            }
                        }
                        currentMonth = month;
                    }
                }
                if (shownDates != 0 && month != currentMonth) {
                    currentMonth = month;
                    // The month's column span is measured from monthStart. For example, monthStart
                    // 0 and dateIndex 12 give 12 columns.
                    int monthColumns = dateIndex - monthStart;
                    String monthHeader = "<th BGCOLOR=\"#0F73C6\" colspan=\"" + monthColumns
                            + "\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + monthName + "</th>";
                    int totalColumns = tableColumns + monthColumns;
                    // For example, 25 columns already pending plus an 8-column month gives 33,
                    // which is over 30, so the pending table is flushed.
                    if (totalColumns > 30) {
                        builder.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">" + monthHeaders + "<TR>" + dayRows
                                + "</TR>" + codeRows + "</TR></TABLE><BR>");
                        monthHeaders = monthHeader;
                        codeRows = codeCells;
                        dayRows = dayCells;
                    } else {
                        // Here monthColumns becomes the running width of the pending table. It is
                        // stored into tableColumns below. In the flush branch, tableColumns
                        // restarts at this month's width alone.
                        monthColumns = totalColumns;
                        monthHeaders = monthHeaders + monthHeader;
                        dayRows = dayRows + dayCells;
                        codeRows = codeRows + codeCells;
                    }
                    monthName = dateFormatter.formatMonth(this, dateValues[dateIndex]);
                    dayCells = "<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + dateFormatter.formatDay(this, dateValues[dateIndex])
                            + "&nbsp</B></TD>";
                    if (attendanceCodes[dateIndex].equals("")) {
                        codeCells = "<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=2>&nbsp</TD>";
                        monthStart = dateIndex;
                        tableColumns = monthColumns;
                    } else {
                        for (int codeIndex = 0; codeIndex < 12; codeIndex++) {
                            if (attendanceCodes[dateIndex].equals(CATEGORY_CODES[codeIndex])) {
                                if (colorByCategory) {
                                    codeCells = "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2 FONT COLOR = \""
                                            + colorHexCodes[codeIndex] + "\">" + categoryNames[codeIndex] + "</TD>";
                                } else {
                                    codeCells = "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2>" + categoryNames[codeIndex] + "</TD>";
                                }
                            }
                        }
                        tableColumns = monthColumns;
                        monthStart = dateIndex;
                    }
                } else if (shownDates > 0) {
                    monthName = dateFormatter.formatMonth(this, dateValues[dateIndex]);
                    dayCells = dayCells + "<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp"
                            + dateFormatter.formatDay(this, dateValues[dateIndex]) + "&nbsp</B></TD>";
                    if (attendanceCodes[dateIndex].equals("")) {
                        codeCells = codeCells + "<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=2>&nbsp</TD>";
                    } else {
                        for (int codeIndex = 0; codeIndex < 12; codeIndex++) {
                            if (attendanceCodes[dateIndex].equals(CATEGORY_CODES[codeIndex])) {
                                codeCells = colorByCategory ? codeCells + "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2 FONT COLOR = \""
                                        + colorHexCodes[codeIndex] + "\">" + categoryNames[codeIndex] + "</TD>"
                                        : codeCells + "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2>" + categoryNames[codeIndex]
                                        + "</TD>";
                            }
                        }
                    }
                }
                shownDates++;
            }
            // The last month is never closed inside the loop, so it is handled here.
            int lastMonthColumns = shownDates - monthStart;
            String lastMonthHeader = "<th BGCOLOR=\"#0F73C6\" colspan=\"" + lastMonthColumns + "\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + monthName
                    + "</th>";
            // The last month either fits into the pending table or gets a table of its own.
            if (tableColumns + lastMonthColumns > 30) {
                builder.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">" + monthHeaders + "<TR>" + dayRows + "</TR>"
                        + codeRows + "</TR></TABLE><BR>");
                builder.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">" + lastMonthHeader + "<TR>" + dayCells + "</TR>"
                        + codeCells + "</TR></TABLE><BR>");
            } else {
                String headersRow = monthHeaders + lastMonthHeader;
                String daysRow = dayRows + dayCells;
                String codesRow = codeRows + codeCells;
                builder.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">" + headersRow + "<TR>" + daysRow + "</TR>"
                        + codesRow + "</TR></TABLE><BR>");
            }

            boolean hasComments = false;
            for (int dateIndex = 0; dateIndex < dateCount; dateIndex++) {
                // The comments table is built only if at least one in-range date has a non-empty
                // comment. attendanceComments entries must be non-null.
                if ((dateRange.equals("All") || dateValues[dateIndex] >= rangeStart && dateValues[dateIndex] <= rangeEnd) && !attendanceComments[dateIndex].equals("")) {
                    hasComments = true;
                }
            }
            if (hasComments) {
                String tableStart = "<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\"><TR><Th class=\"roundLeft\" width=\"20%\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp"
                        + getString(2131886375) + "&nbsp</B></Th>";
                String commentsTable = tableStart
                        + "<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp"
                        + getString(2131886320) + "&nbsp<B></Th></TR>";
                int rowCount = 0;
                for (int dateIndex = 0; dateIndex < dateCount; dateIndex++) {
                    if ((dateRange.equals("All") || dateValues[dateIndex] >= rangeStart && dateValues[dateIndex] <= rangeEnd) && !attendanceComments[dateIndex].equals("")) {
                        // Rows alternate between two shades, counted over shown rows only.
                        String rowColor = rowCount % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"";
                        String dateLabel = dateFormatter.formatMonth(this, dateValues[dateIndex]) + " " + dateFormatter.formatDay(this, dateValues[dateIndex]);
                        String rowStart = commentsTable + "<TR " + rowColor + "><TD><FONT SIZE=2>&nbsp" + dateLabel + "&nbsp&nbsp</TD>";
                        // "*!" is turned back into a comma.
                        commentsTable = rowStart + "<TD><FONT SIZE=2>&nbsp" + attendanceComments[dateIndex].replace("*!", ",") + "</TD></TR>";
                        rowCount++;
                    }
                }
                String tableHtml = commentsTable + "</TABLE>";
                builder.append(tableHtml + "<BR>");
            }
        }

        if (hasAssignments && includeAssignments) {
            GradeCalculator gradeCalculator = new GradeCalculator();
            String studentKey = firstName + lastName + studentCode;
            // Averages from 2016-01-01 up to 90 days from now
            double termAverage = gradeCalculator.getAverage(this, firstName + lastName + studentCode, gradingId, 1451635200000L, System.currentTimeMillis() + 7776000000L);
            float rangeAverage;
            if (dateRange.equals("All")) {
                // Under "All", the range average uses the same wide window as the term average,
                // but keyed by rangeGradeId.
                rangeAverage = gradeCalculator.getAverage(this, firstName + lastName + studentCode, rangeGradeId, 1451635200000L, System.currentTimeMillis() + 7776000000L);
            } else {
                rangeAverage = gradeCalculator.getAverage(this, firstName + lastName + studentCode, rangeGradeId, rangeStart, rangeEnd);
            }
            double rangeAverageValue = rangeAverage;
            String pointsSummary;
            // The raw points summary is built only when totals are shown and categories are not
            // weighted. Otherwise it stays empty.
            if (!hideTotals && !weightedCategories) {
                pointsSummary = gradeCalculator.getPointsSummary(this, studentKey, gradingId);
            } else {
                pointsSummary = "";
            }
            String gradeSummary;
            // The per-column summary table is used only when extra columns are on, at least one
            // column exists, and grade values are not hidden.
            if (showExtraColumns && columnCount > 0 && !hideGradeValues) {
                String headerRow = "<TABLE BORDER=\"0\" BGCOLOR=\"#FAFAFA\" cellpadding=\"4\" style=\"border-collapse:collapse;\"><TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><FONT SIZE=2>"
                        + getString(2131886345) + "</TH>";
                for (int column = 0; column < columnCount; column++) {
                    // Only the last header cell gets the roundRight class.
                    if (column < columnCount - 1) {
                        if (weightedCategories) {
                            headerRow = headerRow + "<TH BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + columnHeaders[column]
                                    + "<BR>(" + columnWeights[column] + "%)</TH>";
                        } else {
                            headerRow = headerRow + "<TH BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + columnHeaders[column]
                                    + "</TH>";
                        }
                    } else if (weightedCategories) {
                        headerRow = headerRow + "<TH class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT SIZE=2>" + columnHeaders[column] + "<BR>("
                                + columnWeights[column] + "%)</TH>";
                    } else {
                        headerRow = headerRow + "<TH class=\"roundRight\"BGCOLOR=\"#0F73C6\"><FONT SIZE=2>" + columnHeaders[column] + "</TH>";
                    }
                }
                String tableHtml = headerRow + "</TR><TR>";
                // -1.0 is the value meaning no average. A text row is shown in its place.
                if (termAverage == -1.0) {
                    tableHtml = tableHtml + "<TR><TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=2><B>" + getString(2131886585) + "</B></TD>";
                } else {
                    String overallText;
                    if (showLetterGrades) {
                        String letterGrade = gradeCalculator.getLetterGrade(this, termAverage, gradingId);
                        overallText = !hideGradeValues && !weightedCategories ? letterGrade + "  , " + formatDouble(termAverage) + "%&nbsp&nbsp(" + pointsSummary + ")"
                                : letterGrade + "  , " + formatDouble(termAverage) + "%";
                    } else {
                        overallText = !hideGradeValues && !weightedCategories ? formatDouble(termAverage) + "%&nbsp&nbsp(" + pointsSummary + ")" : formatDouble(termAverage) + "%";
                    }
                    tableHtml = tableHtml + "<TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=2>" + overallText;
                    // A second line with the range average is added only when a date range is
                    // selected.
                    if (!dateRange.equals("All")) {
                        if (rangeAverageValue == -1.0) {
                            tableHtml = tableHtml + "<BR>" + getString(2131886380) + ": N/A</TD>";
                        } else {
                            String rangeText;
                            if (showLetterGrades) {
                                String letterGrade = gradeCalculator.getLetterGrade(this, rangeAverageValue, gradingId);
                                rangeText = !hideGradeValues && !weightedCategories ? letterGrade + "  , " + formatDouble(rangeAverageValue) + "%&nbsp&nbsp(" + pointsSummary + ")"
                                        : letterGrade + "  , " + formatDouble(rangeAverageValue) + "%";
                            } else {
                                rangeText = formatDouble(rangeAverageValue) + "%";
                            }
                            tableHtml = tableHtml + "<BR>" + getString(2131886380) + ": " + rangeText + "</TD>";
                        }
                    }
                }
                for (int column = 0; column < columnCount; column++) {
                    // An empty label marks a column with nothing graded, shown as N/A.
                    if (columnLabels[column].equals("")) {
                        tableHtml = tableHtml + "<TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=2>N/A</TD>";
                    } else if (weightedCategories) {
                        // columnWeights entries must parse as integers, or NumberFormatException
                        // escapes this method.
                        int weight = Integer.parseInt(columnWeights[column]);
                        double earned = earnedPoints[column];
                        // Earned points are scaled onto the category weight. For example, 45 of 50
                        // at weight 20 gives 18/20. A max of 0 yields Infinity or NaN rather than
                        // an exception.
                        tableHtml = tableHtml + "<TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=2>" + formatDouble(earned * weight / gradeMaxPoints[column])
                                + "/" + weight + "<BR>" + columnLabels[column] + "</TD>";
                    } else {
                        tableHtml = tableHtml + "<TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=2>" + formatDouble(earnedPoints[column]) + "/"
                                + formatFloat((float) gradeMaxPoints[column]) + "<BR>" + columnLabels[column] + "</TD>";
                    }
                }
                gradeSummary = tableHtml + "</TR></TABLE><BR>";
            } else if (termAverage == -1.0) {
                gradeSummary = "<FONT SIZE=2>" + getString(2131886585) + " </FONT><BR>";
            } else {
                String overallText;
                if (showLetterGrades) {
                    String letterGrade = gradeCalculator.getLetterGrade(this, termAverage, gradingId);
                    overallText = !hideGradeValues && !weightedCategories ? letterGrade + "  , " + formatDouble(termAverage) + "%&nbsp&nbsp(" + pointsSummary + ")" : letterGrade + "  , " + formatDouble(termAverage) + "%";
                } else {
                    overallText = !hideGradeValues && !weightedCategories ? formatDouble(termAverage) + "%&nbsp&nbsp(" + pointsSummary + ")" : formatDouble(termAverage) + "%";
                }
                gradeSummary = "<TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=2>" + getString(2131886582) + ": " + overallText
                        + "</TD>";
                if (!dateRange.equals("All")) {
                    if (rangeAverageValue == -1.0) {
                        gradeSummary = gradeSummary + "<BR>" + getString(2131886380) + ": N/A</TD>";
                    } else {
                        String rangeText;
                        if (showLetterGrades) {
                            String letterGrade = gradeCalculator.getLetterGrade(this, rangeAverageValue, gradingId);
                            rangeText = !hideGradeValues && !weightedCategories ? letterGrade + "  , " + formatDouble(rangeAverageValue) + "%&nbsp&nbsp(" + pointsSummary + ")"
                                    : letterGrade + "  , " + formatDouble(rangeAverageValue) + "%";
                        } else {
                            rangeText = formatDouble(rangeAverageValue) + "%";
                        }
                        // The range line is added only for a selected range. N/A is shown when it
                        // has no average.
                        gradeSummary = gradeSummary + "<BR><TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=2>" + getString(2131886380)
                                + ": " + rangeText + "</TD>";
                    }
                }
            }

            String tableStart = gradeSummary + "<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\"><TR>";
            String assignmentsTable;
            // Extra columns add a category column and shift the width percentages.
            if (showExtraColumns) {
                String dateHeader = tableStart
                        + "<Th width=\"15%\" class=\"roundLeft\" BGCOLOR=\"#0F73C6\" ><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp"
                        + getString(2131886375) + "&nbsp</B></Th>";
                String nameHeader = dateHeader
                        + "<Th  width=\"25%\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp"
                        + getString(2131887303) + "&nbsp</B></Th>";
                String categoryHeader = nameHeader
                        + "<Th  width=\"15%\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp"
                        + getString(2131886277) + "&nbsp</B></Th>";
                String gradeHeader = categoryHeader
                        + "<Th width=\"20%\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp"
                        + getString(2131886582) + "&nbsp</B></Th>";
                assignmentsTable = gradeHeader
                        + "<Th  width=\"25%\" class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp"
                        + getString(2131886320) + "&nbsp</B></Th></TR>";
            } else {
                String dateHeader = tableStart
                        + "<Th class=\"roundLeft\" width=\"15%\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp"
                        + getString(2131886375) + "&nbsp</B></Th>";
                String nameHeader = dateHeader
                        + "<Th width=\"35%\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp"
                        + getString(2131887303) + "&nbsp</B></Th>";
                String gradeHeader = nameHeader
                        + "<Th width=\"20%\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp"
                        + getString(2131886582) + "&nbsp</B></Th>";
                assignmentsTable = gradeHeader
                        + "<Th width=\"30%\" class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp"
                        + getString(2131886320) + "&nbsp</B></Th></TR>";
            }
            int rowCount = 0;
            for (int activity = 0; activity < activityCount; activity++) {
                String rowColor = rowCount % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"";
                int index = sortedIndices[activity];
                // Out-of-range activities are skipped, and the 200-row cap is checked only when
                // dateRange is not "All".
                if (!dateRange.equals("All") && (activityDates[index] < rangeStart || activityDates[index] > rangeEnd || rowCount >= 200)) {
                    continue;
                }
                String dateLabel = dateFormatter.formatMonth(this, activityDates[index]) + " " + dateFormatter.formatDay(this, activityDates[index]);
                String rowStart = assignmentsTable + "<TR " + rowColor + "><TD valign=\"top\"><FONT SIZE=2>&nbsp&nbsp" + dateLabel
                        + "&nbsp&nbsp</TD>";
                // "*!" is turned back into a comma.
                String row = rowStart + "<TD><FONT SIZE=2>&nbsp&nbsp" + assignmentNames[index].replace("*!", ",") + "&nbsp&nbsp</TD>";
                if (showExtraColumns) {
                    row = row + "<TD vertical-align:top><FONT SIZE=2>&nbsp&nbsp" + activityCategories[index] + "&nbsp&nbsp</TD>";
                }
                GradeCalculator rowCalculator = new GradeCalculator();
                String scoreText = rowCalculator.getScoreText(this, scores[index], gradingId);
                // The mask drops the alpha byte so "%06X" gives exactly six hex digits. For
                // example, 0xFF3D8E25 becomes #3D8E25.
                int scoreColorValue = rowCalculator.getScoreColor(this, scores[index], activityMaxPoints[index], gradingId) & 0xffffff;
                String scoreColor = String.format("#%06X", scoreColorValue);
                // An empty score text gives a blank cell.
                if (scoreText.equals("")) {
                    row = row + "<TD><FONT SIZE=2>&nbsp&nbsp&nbsp&nbsp</TD>";
                } else {
                    try {
                        // With grade values hidden, only the score text is shown, without "/ max".
                        if (hideGradeValues) {
                            if (colorByCategory) {
                                row = row + "<TD align=\"center\"><FONT SIZE=2 FONT COLOR = \"" + scoreColor + "\">&nbsp&nbsp"
                                        + scoreText + "&nbsp&nbsp</TD>";
                            } else {
                                row = row + "<TD align=\"center\"><FONT SIZE=2>&nbsp&nbsp" + scoreText + "&nbsp&nbsp</TD>";
                            }
                        } else if (colorByCategory) {
                            row = row + "<TD align=\"center\"><FONT SIZE=2 FONT COLOR = \"" + scoreColor + "\">&nbsp&nbsp"
                                    + scoreText + " / " + activityMaxPoints[index] + "&nbsp&nbsp</TD>";
                        } else {
                            row = row + "<TD align=\"center\"><FONT SIZE=2>&nbsp&nbsp" + scoreText + " / " + activityMaxPoints[index]
                                    + "&nbsp&nbsp</TD>";
                        }
                    } catch (NumberFormatException e) {
                        if (colorByCategory) {
                            row = row + "<TD align=\"center\"><FONT SIZE=2 FONT COLOR = \"" + scoreColor + "\">&nbsp&nbsp"
                                    + scoreText + "&nbsp&nbsp</TD>";
                        } else {
                            row = row + "<TD align=\"center\"><FONT SIZE=2>&nbsp&nbsp" + scoreText + "&nbsp&nbsp</TD>";
                        }
                    }
                }
                // This row's status comment ends it, and the string becomes the new accumulated
                // table. "*!" is turned back into a comma.
                assignmentsTable = row + "<TD><FONT SIZE=2>&nbsp&nbsp" + assignmentStatusComments[index].replace("*!", ",") + "&nbsp&nbsp</TD></TR>";
                rowCount++;
            }
            String tableHtml = assignmentsTable + "</TABLE>";
            builder.append(tableHtml + "<BR>");
        }

        boolean hasNotes = false;
        // A note counts only if its time falls within the range, unless the range is "All".
        for (int i = 0; i < noteCount; i++) {
            if (!dateRange.equals("All")) {
                long noteTime = noteTimes[i];
                if (noteTime < rangeStart || noteTime > rangeEnd) {
                    continue;
                }
            }
            hasNotes = true;
        }
        if (hasNotes && includeStudentNotes) {
            String title = "<FONT SIZE=2>" + getString(2131886866) + "</FONT>";
            String tableStart = title + "<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\"><TR>";
            String dateHeader = tableStart
                    + "<Th class=\"roundLeft\" width=\"20%\" BGCOLOR=\"#0F73C6\" width=\"10%\"><B><FONT SIZE=2>&nbsp&nbsp"
                    + getString(2131886375) + "&nbsp&nbsp</B></TD>";
            String noteHeader = dateHeader + "<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B><FONT SIZE=2>&nbsp&nbsp"
                    + getString(2131886866) + "&nbsp&nbsp</B></TD>";
            String notesTable = noteHeader + "</TR>";
            int rowCount = 0;
            for (int i = 0; i < noteCount; i++) {
                if (!dateRange.equals("All")) {
                    long noteTime = noteTimes[i];
                    if (noteTime < rangeStart || noteTime > rangeEnd) {
                        continue;
                    }
                }
                // Rows alternate shading, counted over shown notes only.
                String rowColor = rowCount % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"";
                String dateLabel = dateFormatter.formatMonth(this, noteTimes[i]) + "&nbsp" + dateFormatter.formatDay(this, noteTimes[i]);
                String rowStart = notesTable + "<TR " + rowColor + "><TD valign=\"top\"><FONT SIZE=2>&nbsp&nbsp" + dateLabel
                        + "&nbsp&nbsp</TD>";
                if (colorByCategory) {
                    // Type "P" uses the first palette color and "N" the second. Any other type
                    // keeps the default color.
                    if (noteTypes[i].equals("P")) {
                        // "*!" becomes a comma and "|" becomes a line break.
                        notesTable = rowStart + "<TD><FONT SIZE=2 FONT COLOR = \"" + colorHexCodes[0] + "\">&nbsp&nbsp"
                                + noteTexts[i].replace("*!", ",").replace("|", "<br>") + "&nbsp&nbsp</TD></TR>";
                    } else if (noteTypes[i].equals("N")) {
                        notesTable = rowStart + "<TD><FONT SIZE=2 FONT COLOR = \"" + colorHexCodes[1] + "\">&nbsp&nbsp"
                                + noteTexts[i].replace("*!", ",").replace("|", "<br>") + "&nbsp&nbsp</TD></TR>";
                    } else {
                        notesTable = rowStart + "<TD><FONT SIZE=2>&nbsp&nbsp" + noteTexts[i].replace("*!", ",").replace("|", "<br>")
                                + "&nbsp&nbsp</TD></TR>";
                    }
                } else {
                    notesTable = rowStart + "<TD><FONT SIZE=2>&nbsp&nbsp" + noteTexts[i].replace("*!", ",").replace("|", "<br>")
                            + "&nbsp&nbsp</TD></TR>";
                }
                rowCount++;
            }
            builder.append(notesTable + "</TABLE>");
        }
        // The finished page replaces any earlier pageHtml.
        pageHtml = builder.toString();
    }

    /**
     * Removes any existing combined PDF for classId, then rebuilds it.
     */
    public void deleteCombinedPdf() {
        // The file name uses the class name with characters not allowed in file names replaced by
        // '-', so it matches the stored PDF.
        File pdfFile = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/" + classNames[classId].replaceAll("[\\\\/?:\"*><|]", "-") + "_All_Students_Progress_Reports.pdf");
        if (pdfFile.exists())
            pdfFile.delete();

        generateAllReportsPdf();
    }
}
