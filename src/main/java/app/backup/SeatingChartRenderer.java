/*
 * Renders a class seating chart into an off-screen bitmap and turns timestamps into
 * calendar-specific day, weekday and month values. The chart method reads the student list, seat
 * positions and an optional table template from the "UserDB" preferences, keyed by a date-built
 * integer and by period. It builds a detached view tree of tables, seat cards and a title, then
 * measures, lays out and draws it onto a new bitmap. The four date helpers each read the
 * "dateDisplayFormat" preference and compute only the branch for that format: western, persian,
 * islamic or hebrew. Every public method reassigns the shared prefs field before it reads
 * anything.
 */
package app.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.icu.util.HebrewCalendar;
import android.media.ThumbnailUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import calendar.PersianCalendar;
import com.apps.ips.teacheraidepro3.R;

public class SeatingChartRenderer {

    /**
     * Mode passed to getSharedPreferences on every call, so changing it affects all five public
     * methods.
     */
    public int mode = Context.MODE_PRIVATE;
    /**
     * Reassigned from the context at the start of each public method, so its value is whatever the
     * most recent call loaded.
     */
    public SharedPreferences prefs;

    /**
     * Returns a bitmap sized to the bounding box of the seats and tables, with a minimum of 500 on
     * each side before layout. Seats, tables and table numbers are drawn only when their flag is
     * set. The title is always drawn. Only students whose status entry reads "active" appear.
     */
    public Bitmap renderSeatingChart(Context context, String className, int period,
                             int year, int month, int day,
                             boolean showSeats, boolean showTables, boolean showNumbers) {

        float scale = context.getResources().getDisplayMetrics().density;
        // Packs the date into one key suffix: year 12, month 3, day 4 gives 120000 + 300 + 4 =
        // 120304. It is shared by the student, template-number and seat keys below.
        int sID = year * 10000 + month * 100 + day;

        int margin = (int)(5 * scale);
        prefs = context.getSharedPreferences("UserDB", mode);

        String userFirstName[];
        String userLastName[];
        String userMiddleName[];
        int num = 0;

        // Students are stored in groups of four: first, last, middle name and status
        String[] splitStrStudents = prefs.getString("classStudentNames" + sID, " , ").split(",");
        // The count formula assumes one entry before the groups and one after them, so 10 entries
        // give (10 - 2) / 4 = 2 students at indices 1–4 and 5–8. The default " , " splits into two
        // entries and yields zero students.
        int numStudents = (splitStrStudents.length - 2) / 4;

        userFirstName  = new String[numStudents];
        userLastName   = new String[numStudents];
        userMiddleName = new String[numStudents];

        for (int i = 0; i < numStudents; i++) {
            int base = i * 4;
            // Inactive students are skipped and active ones are packed to the front, so only
            // indices below num are filled. The name arrays keep their full numStudents length.
            if (splitStrStudents[base + 4].equals("active")) {
                userFirstName[num]  = splitStrStudents[base + 1];
                userLastName[num]   = splitStrStudents[base + 2];
                userMiddleName[num] = splitStrStudents[base + 3];
                num++;
            }
        }

        RelativeLayout rl_seatingChart = new RelativeLayout(context);
        rl_seatingChart.setBackgroundColor(Color.rgb(250, 250, 250));

        // Seat cells are 75 by 90 dp, converted to pixels. Tables are 6 pixels smaller in each
        // direction, not 6 dp.
        int oneSize_width  = (int)(75 * scale);
        int oneSize_height = (int)(90 * scale);
        int photoSize      = (int)(oneSize_width * 0.7);
        int table_width    = oneSize_width - 6;
        int table_height   = oneSize_height - 6;

        int templateNum;
        // Period 1 reads the plain key, and any other period value reads the "Two" variant. The
        // seat coordinates below follow the same rule.
        if (period == 1) {
            templateNum = prefs.getInt("seatingChartTemplateInt" + sID, 0);
        } else {
            templateNum = prefs.getInt("seatingChartTemplateIntTwo" + sID, 0);
        }

        int tableNum;
        // Table views and their coordinates live in fixed arrays of 200 slots, so a template can
        // describe at most 200 tables.
        LinearLayout[] onetable = new LinearLayout[200];
        int[][] tableCoords     = new int[200][2];

        GradientDrawable gd_table = new GradientDrawable();
        gd_table.setCornerRadius(10f);
        gd_table.setColor(Color.rgb(200, 200, 200));

        // A template number of 0 means no template, leaving tableNum at 0. The template key
        // includes only the year, not the full date.
        if (templateNum != 0) {
            String savedTemplateCoords = prefs.getString("templateCoordinates" + templateNum + "-" + year, " , ");
            String[] splitStrTemplateCoords = savedTemplateCoords.split(",");
            // The template string holds x,y pairs after one leading entry, with one trailing
            // entry, so 8 entries give (8 - 2) / 2 = 3 tables.
            tableNum = (splitStrTemplateCoords.length - 2) / 2;

            for (int i = 0; i < tableNum; i++) {
                onetable[i] = new LinearLayout(context);
                onetable[i].setOrientation(LinearLayout.VERTICAL);
                onetable[i].setGravity(Gravity.CENTER_HORIZONTAL);
                onetable[i].setBackground(gd_table);

                if (showNumbers) {
                    TextView tTV = new TextView(context);
                    tTV.setText("" + (i + 1));
                    tTV.setGravity(Gravity.CENTER_HORIZONTAL);
                    tTV.setTextSize(16);
                    tTV.setTextColor(Color.DKGRAY);
                    onetable[i].addView(tTV);
                }

                // Coordinates are parsed as doubles and cast to int, so a stored 12.9 becomes 12.
                // They are in dp and are scaled when placed.
                tableCoords[i][0] = (int) Double.parseDouble(splitStrTemplateCoords[i * 2 + 1]);
                tableCoords[i][1] = (int) Double.parseDouble(splitStrTemplateCoords[i * 2 + 2]);
            }
        } else {
            tableNum = 0;
        }

        // View arrays are sized by num, the number of active students, not by the raw student
        // count.
        LinearLayout[] genlayer  = new LinearLayout[num];
        ImageView[] photo        = new ImageView[num];
        LinearLayout[] relative1 = new LinearLayout[num];
        TextView[] TVfirst       = new TextView[num];
        TextView[] TVlast        = new TextView[num];
        FrameLayout[] relative2  = new FrameLayout[num];
        TextView[] TVintitials   = new TextView[num];
        int[][] Coordinates      = new int[num][2];

        String defaultCoords = " , ";
        String savedCoords;

        int backSquare_height = (int)(2 * scale);

        if (period == 1) {
            savedCoords = prefs.getString("seatCoordinates" + sID, defaultCoords);
        } else {
            savedCoords = prefs.getString("seatCoordinatesTwo" + sID, defaultCoords);
        }

        // Seats are stored in groups of five: first, last, middle name, x and y
        String[] splitStrCoordinates = savedCoords.split(",");
        // Each seat record is first, last, middle name, x and y after one leading entry, so 12
        // entries give (12 - 2) / 5 = 2 seats.
        int seatNum = (splitStrCoordinates.length - 2) / 5;

        // One shared circular placeholder, filled with an app color resource and painted gray, is
        // reused for every student without a photo file.
        Bitmap bitmap_editText = Bitmap.createBitmap(photoSize, photoSize, Bitmap.Config.ARGB_8888);
        Canvas canvas_editText = new Canvas(bitmap_editText);
        canvas_editText.drawColor(ContextCompat.getColor(context, 2131099679));
        canvas_editText.drawBitmap(bitmap_editText, 0, 0, null);

        RoundedBitmapDrawable RBDBlank = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap_editText);
        RBDBlank.setCircular(true);
        RBDBlank.getPaint().setColor(Color.GRAY);

        GradientDrawable gd_stud = new GradientDrawable();
        gd_stud.setCornerRadius(10f);
        gd_stud.setColor(Color.rgb(235, 235, 235));

        for (int i = 0; i < num; i++) {

            boolean check = false;
            // The scan does not stop at a match, so if several records share all three names, the
            // last one's position is used.
            for (int j = 0; j < seatNum; j++) {
                if (userFirstName[i].equals(splitStrCoordinates[j * 5 + 1])
                        && userLastName[i].equals(splitStrCoordinates[j * 5 + 2])
                        && userMiddleName[i].equals(splitStrCoordinates[j * 5 + 3])) {
                    Coordinates[i][0] = (int) Double.parseDouble(splitStrCoordinates[j * 5 + 4]);
                    Coordinates[i][1] = (int) Double.parseDouble(splitStrCoordinates[j * 5 + 5]);
                    check = true;
                }
            }

            // A student with no matching seat record is placed at (30, 10) dp. Several unmatched
            // students therefore stack on the same spot.
            if (!check) {
                Coordinates[i][0] = 30;
                Coordinates[i][1] = 10;
            }

            genlayer[i] = new LinearLayout(context);
            genlayer[i].setOrientation(LinearLayout.VERTICAL);
            genlayer[i].setGravity(Gravity.CENTER_HORIZONTAL);
            genlayer[i].setBackground(gd_stud);
            genlayer[i].setElevation(5);
            genlayer[i].setPadding(margin, backSquare_height, margin, backSquare_height);

            photo[i]                 = new ImageView(context);
            relative2[i]             = new FrameLayout(context);
            relative2[i].setBackgroundColor(Color.WHITE);
            TVintitials[i]           = new TextView(context);
            TVintitials[i].setTextColor(Color.WHITE);
            TVintitials[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            TVintitials[i].setGravity(Gravity.CENTER);
            TVintitials[i].setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            relative1[i]             = new LinearLayout(context);
            relative1[i].setGravity(Gravity.CENTER_HORIZONTAL);
            // FrameLayout draws later children on top, so the initials text is added after the
            // photo to sit above the placeholder circle.
            relative2[i].addView(photo[i]);
            relative2[i].addView(TVintitials[i]);
            relative1[i].addView(relative2[i]);

            TextView TVfirst_i = TVfirst[i] = new TextView(context);
            TVfirst_i.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            TVfirst_i.setSingleLine(true);
            TVfirst_i.setPadding(margin, -2, margin, -2);
            TVfirst_i.setTextColor(Color.rgb(30, 30, 30));
            TVfirst_i.setText(userFirstName[i]);

            TextView TVlast_i = TVlast[i] = new TextView(context);
            TVlast_i.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            TVlast_i.setSingleLine(true);
            TVlast_i.setPadding(margin, -2, margin, -2);
            TVlast_i.setTextColor(Color.rgb(30, 30, 30));
            TVlast_i.setText(userLastName[i]);

            genlayer[i].addView(relative1[i]);
            genlayer[i].addView(TVfirst[i]);
            genlayer[i].addView(TVlast[i]);

            // Each of the characters \ / ? : " * > < | is replaced with '-' before the names are
            // used in a file name. "A/B" therefore looks for "A-B".
            String firstNameFin  = userFirstName[i].replaceAll("[\\\\/?:\"*><|]", "-");
            String lastNameFin   = userLastName[i].replaceAll("[\\\\/?:\"*><|]", "-");
            String middleNameFin = userMiddleName[i].replaceAll("[\\\\/?:\"*><|]", "-");

            // The photo is looked up as Photos/first_last_middle.jpg under the app's external
            // files directory, using the sanitized names.
            String filePath = context.getExternalFilesDir(null)
                    + "/Photos/" + firstNameFin + "_" + lastNameFin + "_" + middleNameFin + ".jpg";
            File file = new File(filePath);

            if (file.exists()) {
                relative1[i].setBackgroundColor(Color.rgb(235, 235, 235));
                relative2[i].setBackgroundColor(Color.rgb(235, 235, 235));
                Bitmap bOfn = new BitmapDrawable(context.getResources(), filePath).getBitmap();
                // extractThumbnail center-crops and scales the decoded image to a photoSize square
                // before it is clipped to a circle.
                bOfn = ThumbnailUtils.extractThumbnail(bOfn, photoSize, photoSize);
                RoundedBitmapDrawable roundPhoto = RoundedBitmapDrawableFactory.create(context.getResources(), bOfn);
                roundPhoto.setCircular(true);
                photo[i].setImageDrawable(roundPhoto);
                TVintitials[i].setText("");
            } else {
                relative1[i].setBackgroundColor(Color.rgb(235, 235, 235));
                relative2[i].setBackgroundColor(Color.rgb(235, 235, 235));
                photo[i].setImageDrawable(RBDBlank);
                // Initials are the first character of the first name followed by the first of the
                // last name. An empty name contributes nothing, so both empty gives blank text.
                String intitials = "";
                if (userFirstName[i].length() > 0)
                    intitials += userFirstName[i].substring(0, 1);
                if (userLastName[i].length() > 0)
                    intitials += userLastName[i].substring(0, 1);
                TVintitials[i].setText(intitials);
            }
        }

        // The box padding is in unscaled units: 100 across and 130 down, which leaves room for the
        // 90 dp card height below the last top edge.
        int backgroundMargins_w = 100;
        int backgroundMargins_h = 120 + 10;
        // The minimums start high and the maximums at 0. With no students and no tables, the width
        // becomes 0 - 1366 + 100, which is negative, and the 500 clamp below takes over.
        int square_min_x = 1366;
        int square_min_y = 1366;
        int square_max_x = 0;
        int square_max_y = 0;

        for (int i = 0; i < num; i++) {
            if (Coordinates[i][0] < square_min_x) square_min_x = Coordinates[i][0];
            if (Coordinates[i][0] > square_max_x) square_max_x = Coordinates[i][0];
            if (Coordinates[i][1] < square_min_y) square_min_y = Coordinates[i][1];
            if (Coordinates[i][1] > square_max_y) square_max_y = Coordinates[i][1];
        }

        // Tables widen the bounding box whenever a template is set, even when showTables is false
        // and the tables are not drawn.
        if (templateNum != 0) {
            for (int i = 0; i < tableNum; i++) {
                if (tableCoords[i][0] < square_min_x) square_min_x = tableCoords[i][0];
                if (tableCoords[i][0] > square_max_x) square_max_x = tableCoords[i][0];
                if (tableCoords[i][1] < square_min_y) square_min_y = tableCoords[i][1];
                if (tableCoords[i][1] > square_max_y) square_max_y = tableCoords[i][1];
            }
        }

        // Seats spanning x from 30 to 380 give 350 + 100 = 450, which the clamp below raises to
        // 500.
        int bmp_width  = square_max_x - square_min_x + backgroundMargins_w;
        int bmp_height = square_max_y - square_min_y + backgroundMargins_h;

        if (bmp_width  < 500) bmp_width  = 500;
        if (bmp_height < 500) bmp_height = 500;

        // Shifts every view so the smallest coordinate lands 20 dp from the edge. With scale 2 and
        // min x 30, the offset is 20 px, and an item at x 30 gets leftMargin 60 - 20 = 40 px,
        // which is 20 dp.
        int int_absoluteX = (int)((square_min_x - 20) * scale);
        int int_absoluteY = (int)((square_min_y - 20) * scale);

        LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(bmp_width, bmp_height);
        rl_seatingChart.setLayoutParams(lpl);

        // Tables are added before seats, so seats, which also carry elevation, draw over any table
        // they overlap.
        if (showTables && templateNum != 0) {
            for (int i = 0; i < tableNum; i++) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(table_width, table_height);
                lp.leftMargin = (int)(tableCoords[i][0] * scale) - int_absoluteX;
                lp.topMargin  = (int)(tableCoords[i][1] * scale) - int_absoluteY;
                rl_seatingChart.addView(onetable[i], lp);
            }
        }

        if (showSeats) {
            for (int i = 0; i < num; i++) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(oneSize_width, oneSize_height);
                lp.leftMargin = (int)(Coordinates[i][0] * scale) - int_absoluteX;
                lp.topMargin  = (int)(Coordinates[i][1] * scale) - int_absoluteY;
                rl_seatingChart.addView(genlayer[i], lp);
            }
        }

        TextView TVclass = new TextView(context);
        TVclass.setTextSize(15);
        TVclass.setTextColor(Color.rgb(30, 30, 30));
        TVclass.setText(className + " " + context.getString(2131887068) + " " + period);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centers the title roughly on the scaled width, assuming it is about 200 units wide. With
        // width 500 and scale 2, the margin is (300 × 2) / 2 = 300 px.
        lp.leftMargin = (int)((bmp_width - 200) * scale / 2);
        lp.topMargin  = 0;
        rl_seatingChart.addView(TVclass, lp);

        // The tree is never attached to a window, so it has no size until measure and layout are
        // called here explicitly. draw would render nothing without them.
        rl_seatingChart.measure(bmp_width, bmp_height);
        rl_seatingChart.layout(0, 0, rl_seatingChart.getMeasuredWidth(), rl_seatingChart.getMeasuredHeight());
        rl_seatingChart.setDrawingCacheEnabled(true);

        int bmp_height_fi = rl_seatingChart.getHeight();
        int bmp_width_fi  = rl_seatingChart.getWidth();

        // The output bitmap takes the size produced by layout, and the second layout call pins the
        // tree to exactly those bounds before drawing.
        Bitmap returnedBitmap_fi = Bitmap.createBitmap(bmp_width_fi, bmp_height_fi, Bitmap.Config.ARGB_8888);
        Canvas rCanvas_fi = new Canvas(returnedBitmap_fi);
        rl_seatingChart.layout(0, 0, bmp_width_fi, bmp_height_fi);
        rl_seatingChart.draw(rCanvas_fi);
        rl_seatingChart.setDrawingCacheEnabled(false);
        rl_seatingChart.destroyDrawingCache();

        return returnedBitmap_fi;
    }

    /**
     * Returns the day of the month as a decimal string in the calendar chosen by the preference.
     * For example, "5" comes back unpadded because the western pattern is "d".
     */
    public String getDayOfMonth(Context context, long timeInMilliseconds) {
        prefs = context.getSharedPreferences("UserDB", mode);
        // Missing preference means western. A value matching none of the four names leaves every
        // branch skipped, and the method returns "".
        String dateDisplayFormat = prefs.getString("dateDisplayFormat", "western");
        DateFormat formatter = new SimpleDateFormat("d", Locale.getDefault());
        Date date = new Date(timeInMilliseconds);

        String western_day = "";
        if (dateDisplayFormat.equals("western")) {
            western_day = formatter.format(date);
        }

        String persian_day = "";
        if (dateDisplayFormat.equals("persian")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar.MONTH and the GregorianCalendar constructor are both 0-based, so the month
            // passes through unchanged. The date is rebuilt at midnight in the default time zone.
            PersianCalendar persianCal = new PersianCalendar(new GregorianCalendar(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            ));
            persian_day = Integer.toString(persianCal.getDayOfMonth());
        }

        String islamic_day = "";
        if (dateDisplayFormat.equals("islamic")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // LocalDate.of takes months 1–12, so the 0-based Calendar.MONTH is raised by one.
            // Calendar.DATE is the same field as DAY_OF_MONTH.
            HijrahDate hDate = HijrahDate.from(LocalDate.of(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DATE)
            ));
            islamic_day = Integer.toString(hDate.get(ChronoField.DAY_OF_MONTH));
        }

        String hebrew_day = "";
        if (dateDisplayFormat.equals("hebrew")) {
            // ICU's HebrewCalendar converts the Date in the default time zone and locale.
            HebrewCalendar hebrewCalendar = new HebrewCalendar(date);
            hebrew_day = Integer.toString(hebrewCalendar.get(HebrewCalendar.DAY_OF_MONTH));
        }

        // Only the string for the selected format was computed, and the chain picks it. Unknown
        // formats fall through to western_day, which stays empty.
        return dateDisplayFormat.equals("hebrew") ? hebrew_day : dateDisplayFormat.equals("islamic") ? islamic_day : dateDisplayFormat.equals("persian") ? persian_day : western_day;
    }

    /**
     * Returns a short weekday name. The western branch formats "EEE" in the default locale, and
     * the islamic and hebrew branches index comma-separated name lists from string resources.
     */
    public String getDayOfWeekName(Context context, long timeInMilliseconds) {
        prefs = context.getSharedPreferences("UserDB", mode);
        String dateDisplayFormat = prefs.getString("dateDisplayFormat", "western");
        DateFormat formatter = new SimpleDateFormat("EEE", Locale.getDefault());
        Date date = new Date(timeInMilliseconds);

        String western_dayOfWeek = "";
        if (dateDisplayFormat.equals("western")) {
            western_dayOfWeek = formatter.format(date);
        }

        String persian_dayOfWeek = "";
        if (dateDisplayFormat.equals("persian")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            PersianCalendar persianCal = new PersianCalendar(new GregorianCalendar(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            ));
            persian_dayOfWeek = persianCal.getDayOfWeekName();
        }

        String islamic_dayOfWeek = "";
        if (dateDisplayFormat.equals("islamic")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            HijrahDate hDate = HijrahDate.from(LocalDate.of(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DATE)
            ));
            // Comma-separated week day names for the Islamic calendar
            String[] weekDays = context.getResources().getString(2131886673).split(",");
            // ChronoField.DAY_OF_WEEK runs 1 for Monday to 7 for Sunday, so index 0 of this list
            // is read for Monday.
            islamic_dayOfWeek = weekDays[hDate.get(ChronoField.DAY_OF_WEEK) - 1];
        }

        String hebrew_dayOfWeek = "";
        if (dateDisplayFormat.equals("hebrew")) {
            HebrewCalendar hebrewCalendar = new HebrewCalendar(date);
            // Comma-separated week day names for the Hebrew calendar
            String[] weekDays = context.getResources().getString(2131886603).split(",");
            // ICU Calendar numbers weekdays 1 for Sunday to 7 for Saturday, so index 0 of this
            // list is read for Sunday. That is a different start day from the Islamic list.
            hebrew_dayOfWeek = weekDays[hebrewCalendar.get(HebrewCalendar.DAY_OF_WEEK) - 1];
        }

        return dateDisplayFormat.equals("hebrew") ? hebrew_dayOfWeek : dateDisplayFormat.equals("islamic") ? islamic_dayOfWeek : dateDisplayFormat.equals("persian") ? persian_dayOfWeek : western_dayOfWeek;
    }

    /**
     * The base of the returned number depends on the format: western uses Calendar.MONTH, which is
     * 0-based, while islamic uses MONTH_OF_YEAR, which is 1-based. An unknown format returns 0.
     */
    public int getMonthIndex(Context context, long timeInMilliseconds) {
        prefs = context.getSharedPreferences("UserDB", mode);
        String dateDisplayFormat = prefs.getString("dateDisplayFormat", "western");
        Date date = new Date(timeInMilliseconds);

        int western_month_short = 0;
        if (dateDisplayFormat.equals("western")) {
            GregorianCalendar gregCal = new GregorianCalendar();
            gregCal.setTimeInMillis(timeInMilliseconds);
            western_month_short = gregCal.get(Calendar.MONTH);
        }

        int persian_month_short = 0;
        if (dateDisplayFormat.equals("persian")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            PersianCalendar persianCal = new PersianCalendar(new GregorianCalendar(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            ));
            // getMonthName subtracts one from this same value before indexing, so it treats the
            // Persian index as starting at 1.
            persian_month_short = persianCal.getMonthIndex();
        }

        int islamic_month_short = 0;
        if (dateDisplayFormat.equals("islamic")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            HijrahDate hDate = HijrahDate.from(LocalDate.of(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DATE)
            ));
            // Hijri months run 1 to 12, so the first month returns 1, not 0.
            islamic_month_short = hDate.get(ChronoField.MONTH_OF_YEAR);
        }

        int hebrew_month_short = 0;
        if (dateDisplayFormat.equals("hebrew")) {
            HebrewCalendar hebrewCalendar = new HebrewCalendar(date);
            // ICU's Hebrew MONTH field runs 0 to 12 and includes a slot for the leap month, so a
            // value can exceed 11.
            hebrew_month_short = hebrewCalendar.get(HebrewCalendar.MONTH);
        }

        return dateDisplayFormat.equals("hebrew") ? hebrew_month_short : dateDisplayFormat.equals("islamic") ? islamic_month_short : dateDisplayFormat.equals("persian") ? persian_month_short : western_month_short;
    }

    /**
     * Returns a short month name. Western uses the locale's "MMM" pattern, and the other calendars
     * index comma-separated lists from string resources.
     */
    public String getMonthName(Context context, long timeInMilliseconds) {
        prefs = context.getSharedPreferences("UserDB", mode);
        String dateDisplayFormat = prefs.getString("dateDisplayFormat", "western");
        Date date = new Date(timeInMilliseconds);

        String western_monthName_short = "";
        if (dateDisplayFormat.equals("western")) {
            SimpleDateFormat format = new SimpleDateFormat("MMM", Locale.getDefault());
            western_monthName_short = format.format(date);
        }

        String persian_monthName_short = "";
        if (dateDisplayFormat.equals("persian")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            PersianCalendar persianCal = new PersianCalendar(new GregorianCalendar(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            ));
            int monthIndex = persianCal.getMonthIndex();
            // Comma-separated month names for the Persian calendar
            String[] monthNames = context.getResources().getString(2131886935).split(",");
            // Persian month 1 reads index 0, so the resource list must follow the same month
            // order.
            persian_monthName_short = monthNames[monthIndex - 1];
        }

        String islamic_monthName_short = "";
        if (dateDisplayFormat.equals("islamic")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            HijrahDate hDate = HijrahDate.from(LocalDate.of(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DATE)
            ));
            // Comma-separated month names for the Islamic calendar
            String[] monthNames = context.getResources().getString(2131886674).split(",");
            // Hijri months are 1-based, so month 12 reads index 11.
            islamic_monthName_short = monthNames[hDate.get(ChronoField.MONTH_OF_YEAR) - 1];
        }

        String hebrew_monthName = "";
        if (dateDisplayFormat.equals("hebrew")) {
            HebrewCalendar hebrewCalendar = new HebrewCalendar(date);
            // Comma-separated month names for the Hebrew calendar
            String[] monthNames = context.getResources().getString(2131886604).split(",");
            // The Hebrew MONTH value is used directly as the index, with no minus one. The list
            // therefore needs an entry for each of the 13 field values, leap slot included.
            hebrew_monthName = monthNames[hebrewCalendar.get(HebrewCalendar.MONTH)];
        }

        // Unknown formats return the empty western string, as in the other helpers.
        return dateDisplayFormat.equals("hebrew") ? hebrew_monthName : dateDisplayFormat.equals("islamic") ? islamic_monthName_short : dateDisplayFormat.equals("persian") ? persian_monthName_short : western_monthName_short;
    }
}
