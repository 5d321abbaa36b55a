package com.apps.ips.teacheraidepro3;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import base.BaseActivity;
import compat.ColorResources;
import grades.GradeCalculator;
import java.io.File;
import java.text.Collator;

public class ProgressReport extends BaseActivity
{
    public float scale;
    public String deviceType;
    public String market;
    public int basePadding;
    public TextView summaryView;
    public boolean hideTotals;
    public LinearLayout assignmentListLayout;
    public boolean showNotes;
    public boolean showComments;
    public boolean separateReports;
    public boolean emailStudents;
    public boolean emailGroups;
    public TextView headerView;
    public boolean colorByCategory;
    public int courseIndex;
    public boolean reportSaved;
    public int classId;
    public boolean pdfCreated;
    public TextView titleView;
    public int assignmentCount;
    public int studentCount;
    public boolean includeNotes;
    public int maxEntries = 200;
    public boolean[] categoryEnabled = new boolean[12];
    public String[] categoryNames2 = new String[5];
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] middleNames = new String[200];
    public String[] studentIds = new String[200];
    public String[] studentEmails = new String[200];
    public String[] parentEmails = new String[200];
    public String[] parent2Email = new String[200];
    public String[] advisorEmail = new String[200];
    public String[] advisorEmails = new String[30];
    public String[] assignmentNames = new String[200];
    public Long[] assignmentDueDates = new Long[200];
    public int[] assignmentPoints = new int[200];
    public String[] assignmentCategories3 = new String[200];
    public String[] assignmentOwners = new String[200];
    public String[] assignmentComments = new String[200];
    public TextView[] scoreViews = new TextView[200];
    public TextView[] commentViews = new TextView[200];
    public String[] classNames = new String[20];
    public TextView[] assignmentNameViews = new TextView[200];
    public LinearLayout[] rowLayouts = new LinearLayout[200];
    public LinearLayout[] commentLayouts = new LinearLayout[200];
    public ImageView[] rowIcons = new ImageView[200];
    public int noteCount2 = 0;
    public long[] timestamps = new long[200];
    public String[] entryLabels = new String[200];
    public String[] noteBodies = new String[200];
    public boolean isEditing = false;
    /**
     * Maps each display position to an assignment index. It is filled by sortStudents or
     * sortByTimestamp, and every per-row lookup such as assignmentOwners[color[position]] goes
     * through it.
     */
    public int[] color = new int[200];

    /**
     * Moves the chart down at half the scroll speed and fades it out over the first px pixels of
     * scroll.
     */
    public class ScrollFadeListener implements ViewTreeObserver.OnScrollChangedListener {
        /**
         * Read once when the listener is created, so scale must already be set. For example, scale
         * 2 gives px 300.
         */
        public int px = (int)(scale * 150);

        @Override
        public void onScrollChanged() {
            // Clamp scroll between 0 and px
            int scrollY     = progressReportLayout.getScrollY();
            // Negative overscroll counts as 0, and anything past px counts as px.
            int clamped     = Math.min(Math.max(scrollY, 0), px);
            int offset = clamped / 2;
            chartLayout.setTranslationY(offset);
            // With px 300 and scrollY 120: offset 60, fade 0.4, alpha 0.6. At scrollY 300 or more
            // the chart is fully transparent.
            float fade = (float) clamped / px;
            chartLayout.setAlpha(1f - fade);
        }
    }

    /**
     * Redraws one score cell. position is a display row, translated through color to the
     * assignment index.
     */
    public void refreshScoreView(int position)
    {
        String score;
        int points;
        GradeCalculator grades = new GradeCalculator();
        // Must not return null, since the result is compared with equals below.
        score = grades.getDisplayScore(ProgressReport.this, assignmentOwners[color[position]], classId);
        points = grades.getScoreColor(ProgressReport.this, assignmentOwners[color[position]], assignmentPoints[color[position]], classId);

        // An empty score means no grade. The cell shows the placeholder text on a neutral or
        // selected tint.
        if (score.equals(""))
        {
            scoreViews[position].setText(getString(R.string.report_cell_empty));
            String sHTMLcolor;
            if (this.colorByCategory)
            {
                scoreViews[position].setTextColor(Color.WHITE);
                // The 0xFFFFFF mask drops the alpha byte, so parseColor gets an opaque colour. For
                // example, 0x80FF0000 becomes "#FF0000".
                sHTMLcolor = String.format("#%06X", (0xFFFFFF & ColorResources.getColor(this,R.color.selected)));
            }
            else
            {
                scoreViews[position].setTextColor(ColorResources.getColor(this, R.color.textColor));
                sHTMLcolor = String.format("#%06X", (0xFFFFFF & ColorResources.getColor(this, R.color.divider)));
            }
            // MULTIPLY tints the cell's existing background drawable instead of replacing it.
            scoreViews[position].getBackground().setColorFilter(Color.parseColor(sHTMLcolor), PorterDuff.Mode.MULTIPLY);
        }
        else
        {
            if (!hideTotals) {
                try {
                    score += " / " + String.valueOf(assignmentPoints[color[position]]);
                    scoreViews[position].setText(score);
                } catch (NumberFormatException e) {
                    scoreViews[position].setText(score);
                }
            }
            else {
                scoreViews[position].setText(score);
            }
            if (this.colorByCategory) {
                scoreViews[position].setTextColor(Color.WHITE);
                // In category-colour mode, the score-dependent colour from getScoreColor becomes
                // the cell tint.
                scoreViews[position].getBackground().setColorFilter(points, PorterDuff.Mode.MULTIPLY);
            }
            else {
                scoreViews[position].setTextColor(ColorResources.getColor(this, R.color.textColor));
                String htmlColor = String.format("#%06X", (0xFFFFFF & ColorResources.getColor(this, R.color.divider)));
                scoreViews[position].getBackground().setColorFilter(Color.parseColor(htmlColor), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    /**
     * index is a display row. Its assignment is color[index].
     */
    public void showStatusMenu(View v, int index)
    {
        PopupMenu popup = new PopupMenu(ProgressReport.this, v);
        String[] menuItems;
        String[] menuOptions;
        int sub = 0;

        // Counts the non-empty category names. Each of the five slots must be non-null, because
        // equals is called on it.
        for (int a = 0; a < 5; a++) {
            if (!categoryNames2[a].equals("")) {
                sub++;
            }
        }
        // Adds the four fixed entries: missing, absent, excused and no grade.
        sub += 4;
        menuItems = new String[sub];
        menuOptions = new String[sub];

        int b = 0;
        for (int m = 0; m < 5; m++)
        {
            if (!categoryNames2[m].equals(""))
            {
                menuItems[b] = categoryNames2[m];
                // The code keeps the original slot number, so with only slots 1 and 3 filled the
                // codes are "S1" and "S3", not "S1" and "S2".
                menuOptions[b] = "S" + (m+1);
                b++;
            }
        }

        menuItems[b] = getString(R.string.report_menu_missing);
        menuOptions[b] = "MISSING";
        b++;
        menuItems[b] = getString(R.string.report_menu_absent);
        menuOptions[b] = "ABSENT";
        b++;
        menuItems[b] = getString(R.string.report_menu_excused);
        menuOptions[b] = "EXEMPT";
        b++;
        menuItems[b] = getString(R.string.report_menu_no_grade);
        // An empty code clears the status back to no grade.
        menuOptions[b] = "";
        // b now points at the last entry, so b+1 equals sub and every entry is added. Item ids
        // equal array positions.
        for (int i = 0; i < b+1; i++)
        {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, menuItems[i]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int i = item.getItemId();
                String[] statusArray = menuOptions;
                // The item id is the index into menuOptions set when the item was added.
                String test = statusArray[i];
                assignmentOwners[color[index]] = test;

                // The order matters. The new value is stored first, then the cell, saved data,
                // summary, legend and bars are refreshed from it.
                refreshScoreView(index);
                saveAssignments();

                summaryView.setText(buildSummaryText());

                updateGradeLegend();
                drawGradeBars();

                return true;
            }
        });

        popup.show();
    }



    /**
     * position is a display row. The comment is stored under color[position].
     */
    public void showCommentDialog(final int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ProgressReport.this);

        // Stored text keeps commas as "*!". They are turned back into commas for display.
        builder.setTitle(assignmentNames[color[position]].replace("*!", ",") + " " + getString(R.string.report_dialog_comment_suffix));
        LinearLayout layout = new LinearLayout(ProgressReport.this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(basePadding * 2, basePadding, basePadding * 2, basePadding);

        final EditText input = new EditText(ProgressReport.this);
        input.setSingleLine(true);
        input.setMaxLines(2);
        input.setHint(getString(R.string.report_dialog_comment_hint));
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // The stored comment must be non-null. The caret is placed at the end of the existing
        // text.
        input.setText(assignmentComments[color[position]].toString().replace("*!", ","));
        input.setSelection(input.length(), input.length());
        layout.addView(input);
        builder.setView(layout);

        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener()
        {   @Override
        public void onClick(DialogInterface dialog, int id)
        {
            String test2 =input.getText().toString();
            // An empty comment shows the hint in italics as a placeholder but is still saved as an
            // empty string.
            if (test2.equals(""))
            {
                commentViews[position].setText(getString(R.string.report_dialog_comment_hint));
                commentViews[position].setTypeface(null, Typeface.ITALIC);
                commentViews[position].setTextColor(ColorResources.getColor(ProgressReport.this, R.color.halfText));
            }
            else
            {
                commentViews[position].setText(test2);
                commentViews[position].setTypeface(null, Typeface.NORMAL);
                commentViews[position].setTextColor(ColorResources.getColor(ProgressReport.this, R.color.textColor2));
            }
            // Commas are encoded as "*!" and line breaks become spaces, so the stored comment
            // contains neither.
            assignmentComments[color[position]] = input.getText().toString().replace("," ,"*!").replace("\n" ," ").replace("\r" ," ");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            saveAssignmentComments();
        }
        });
        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener()
        {   @Override
        public void onClick(DialogInterface dialog, int id)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
        });


        Dialog dialog = builder.create();
        // Set before show so the dialog resizes above the keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        input.requestFocus();
    }

    public void showUpgradeDialog (String message)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProgressReport.this);
        alertDialog.setTitle(getString(R.string.common_dialog_upgrade_title))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.common_upgrade_now),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int id) {
                                Intent i = new Intent(ProgressReport.this, SettingsSubscription.class);
                                i.putExtra("scale", scale);
                                i.putExtra("deviceType", deviceType);
                                i.putExtra("market", market);
                                startActivity(i);
                            }
                        }
                ).setNegativeButton(getString(R.string.common_dialog_not_now),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {

                    }
                }
        );
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Edits the note in slot aIndex. For a new note, aIndex is expected to be noteCount2, the
     * first free slot. noteBodies holds the status code ("P", "N" or ""), and entryLabels holds
     * the text.
     */
    public void showNoteDialog(final boolean newNote, final int aIndex)
    {
        final AlertDialog.Builder adb;
        int width;
        String oldNote = "";
        if (!newNote)
        {
            oldNote = noteBodies[aIndex];
        }

        adb = new AlertDialog.Builder(ProgressReport.this);
        adb.setMessage(getString(R.string.common_note_hint));
        LinearLayout layout = new LinearLayout(ProgressReport.this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(basePadding * 2, basePadding, basePadding * 2, basePadding);
        final EditText text = new EditText(ProgressReport.this);
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        if (!newNote)
        {
            // Stored note text encodes commas as "*!" and line breaks as "|".
            text.setText(entryLabels[aIndex].replace("*!", ",").replace("|", "\n"));
        }
        text.setMaxLines(4);
        text.setSingleLine(false);
        layout.addView(text);

        // Button widths scale with density. With scale 2 the widths are 180, 240 and 180.
        width = (int)(100 * scale);
        final TextView presentButton, absentButton, excusedButton;
        presentButton = new TextView(ProgressReport.this);
        absentButton = new TextView(ProgressReport.this);
        excusedButton = new TextView(ProgressReport.this);

        presentButton.setText(getString(R.string.report_menu_present));
        presentButton.setWidth(width - 20);
        presentButton.setPadding(basePadding * 2, basePadding, basePadding * 2, basePadding);
        final String savedNote = oldNote;

        presentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status buttons write noteBodies immediately, before OK. Cancel restores the
                // old value for existing notes.
                noteBodies[aIndex] = "P";
                presentButton.setTextColor(ColorResources.getColor(ProgressReport.this, R.color.iconColorDark));
                presentButton.setTypeface(null, Typeface.BOLD);
                absentButton.setTextColor(Color.rgb(100, 100, 100));
                absentButton.setTypeface(null, Typeface.NORMAL);
                excusedButton.setTextColor(Color.rgb(100, 100, 100));
                excusedButton.setTypeface(null, Typeface.NORMAL);
            }
        });

        absentButton.setText(getString(R.string.report_note_negative));
        absentButton.setPadding(basePadding * 2, basePadding, basePadding * 2, basePadding);
        absentButton.setWidth(width + 40);
        absentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteBodies[aIndex] = "N";
                presentButton.setTextColor(ColorResources.getColor(ProgressReport.this, R.color.halfText));
                excusedButton.setTextColor(ColorResources.getColor(ProgressReport.this, R.color.halfText));
                presentButton.setTypeface(null, Typeface.NORMAL);
                absentButton.setTextColor(ColorResources.getColor(ProgressReport.this, R.color.highlight));
                absentButton.setTypeface(null, Typeface.BOLD);
                excusedButton.setTypeface(null, Typeface.NORMAL);
            }
        });

        excusedButton.setText(getString(R.string.report_note_neutral));
        excusedButton.setWidth(width - 20);
        excusedButton.setPadding(basePadding * 2, basePadding, basePadding * 2, basePadding);
        excusedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteBodies[aIndex] = "";
                presentButton.setTextColor(ColorResources.getColor(ProgressReport.this, R.color.halfText));
                absentButton.setTextColor(ColorResources.getColor(ProgressReport.this, R.color.halfText));
                excusedButton.setTextColor(ColorResources.getColor(ProgressReport.this, R.color.textColor));
                presentButton.setTypeface(null, Typeface.NORMAL);
                absentButton.setTypeface(null, Typeface.NORMAL);
                excusedButton.setTypeface(null, Typeface.BOLD);
            }
        });

        // A new slot starts with no status, so the highlight below shows the neutral choice.
        if (newNote) {
            noteBodies[noteCount2] = "";
        }

        if (noteBodies[aIndex].equals("P"))
        {
            presentButton.setTextColor(ColorResources.getColor(ProgressReport.this, R.color.presentColor));
            presentButton.setTypeface(null, Typeface.BOLD);
            absentButton.setTypeface(null, Typeface.NORMAL);
            excusedButton.setTypeface(null, Typeface.NORMAL);
            absentButton.setTextColor(ColorResources.getColor(ProgressReport.this, R.color.dimText));
            excusedButton.setTextColor(ColorResources.getColor(ProgressReport.this, R.color.dimText));
        }
        else if (noteBodies[aIndex].equals("N"))
        {
            absentButton.setTextColor(ColorResources.getColor(ProgressReport.this, R.color.highlight));
            presentButton.setTextColor(ColorResources.getColor(ProgressReport.this, R.color.halfText));
            excusedButton.setTextColor(ColorResources.getColor(ProgressReport.this, R.color.halfText));
            presentButton.setTypeface(null, Typeface.NORMAL);
            absentButton.setTypeface(null, Typeface.BOLD);
            excusedButton.setTypeface(null, Typeface.NORMAL);
        }
        else
        {
            presentButton.setTextColor(ColorResources.getColor(ProgressReport.this, R.color.halfText));
            absentButton.setTextColor(ColorResources.getColor(ProgressReport.this, R.color.halfText));
            excusedButton.setTextColor(ColorResources.getColor(ProgressReport.this, R.color.textColor));
            presentButton.setTypeface(null, Typeface.NORMAL);
            absentButton.setTypeface(null, Typeface.NORMAL);
            excusedButton.setTypeface(null, Typeface.BOLD);
        }

        LinearLayout buttonLayout = new LinearLayout(ProgressReport.this);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setPadding(basePadding, basePadding, basePadding, basePadding * 2);
        buttonLayout.addView(presentButton);
        buttonLayout.addView(absentButton);
        buttonLayout.addView(excusedButton);

        layout.addView(buttonLayout);
        adb.setView(layout);

        // The dialog can only be closed by OK or Cancel, so the status restore on Cancel always
        // gets a chance to run.
        adb.setCancelable(false);

        adb.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener()
        { @Override
        public void onClick(DialogInterface d, int n)
        {   String inText = text.getText().toString().replace(",","*!").replace("\n","|");
            entryLabels[aIndex] = inText;
            if (newNote)
            {
                timestamps[aIndex] = System.currentTimeMillis();
                // A new note only counts once confirmed. If cancelled, its slot stays outside
                // noteCount2.
                noteCount2 = aIndex+1;
            }

            saveNotes();
            displayNotes();

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(text.getWindowToken(), 0);

        }
        });

        adb.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener()
        {   @Override
        public void onClick(DialogInterface dialog, int id)
        {
            // New notes are not restored, because that slot is beyond noteCount2.
            if (!newNote) {
                noteBodies[aIndex] = savedNote;
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
        }
        });
        Dialog dialog = adb.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        text.requestFocus();
    }

    /**
     * Despite the name, this orders the assignment permutation in color, not students: by
     * category, then by due date within a category.
     */
    public void sortStudents() {
        for (int q = 0; q < assignmentCount; q++) {
            color[q] = q;
        }
        boolean noChange = false;
        int arrayPlace;
        while (!noChange) {
            noChange = true;
            // Bubble pass by due date. Ties are never swapped, and passes repeat until one makes
            // no swap. Due dates are Long objects unboxed by '>', so every slot below
            // assignmentCount must be non-null.
            for (int b = 0; b < assignmentCount - 1; b++) {
                if (assignmentDueDates[color[b]] > assignmentDueDates[color[b + 1]]) {
                    arrayPlace = color[b + 1];
                    color[b + 1] = color[b];
                    color[b] = arrayPlace;
                    noChange = false;
                }
            }
        }

        // The second pass sorts by category and only swaps on a strict '>'. The due-date order
        // from the first pass therefore survives inside each category. For example, with dates
        // A=3, B=1, C=2 and categories A="Quiz", B="Test", C="Quiz", the result is A, C, B.
        noChange = false;
        // Compares with the default locale's collation, so category order follows the device
        // language rather than raw char codes.
        Collator usCollator = Collator.getInstance();
        while (!noChange) {
            noChange = true;
            for (int b = 0; b < assignmentCount - 1; b++) {

                if ( (usCollator.compare(assignmentCategories3[color[b]], assignmentCategories3[color[b+1]]) > 0) ) {
                    arrayPlace = color[b + 1];
                    color[b + 1] = color[b];
                    color[b] = arrayPlace;
                    noChange = false;
                }
            }
        }
    }

    public void showExportDialog()
    {
        final String[] testArray1 = new String[3];
        testArray1[0] = getString(R.string.report_export_separate);
        testArray1[1] = getString(R.string.report_export_email_students);
        testArray1[2] = getString(R.string.report_export_share);

        // Mirrors the dialog's check states. Both start all unchecked, because null is passed as
        // the initial state.
        final boolean[] checkedItems = new boolean[3];

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.report_button_export));

        builder.setMultiChoiceItems(testArray1, null, new DialogInterface.OnMultiChoiceClickListener()
        {   @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked)
        {
            if (isChecked)
            {   checkedItems[which] = true;
            }
            else
            {   checkedItems[which] = false;
            }
        }
        });

        builder.setPositiveButton(getString(R.string.report_export_button), new DialogInterface.OnClickListener()
        {  @Override
        public void onClick(DialogInterface dialog, int which) {
            if (checkedItems[0]) {
                separateReports = true;
            } else {
                separateReports = false;
            }
            if (checkedItems[1]) {
                emailStudents = true;
            } else {
                emailStudents = false;
            }
            if (checkedItems[2]) {
                emailGroups = true;
            }
            else {
                emailGroups = false;
            }

            // Replaces characters that are not allowed in file names, such as \ / ? : " * < > |,
            // with '-'. For example, "Math 7/8" becomes "Math 7-8".
            String unitType2 = classNames[courseIndex].replaceAll("[\\\\/?:\"*><|]", "-");
            for (int q = 0; q < studentCount; q++) {
                String firstName2 = firstNames[q].replaceAll("[\\\\/?:\"*><|]", "-");
                String lastName2 = lastNames[q].replaceAll("[\\\\/?:\"*><|]", "-");
                String middleName2 = middleNames[q].replaceAll("[\\\\/?:\"*><|]", "-");
                // The file name pattern is First_Last_Middle_Class_Progress_Report.pdf. It must
                // match whatever name the report generator writes.
                String sFile = firstName2 + "_" + lastName2 + "_" + middleName2 + "_" + unitType2 + "_Progress_Report.pdf";
                File tryFile;
                // Deletes any earlier report for each student in this class before the notice
                // dialog, so old PDFs are not left alongside new ones.
                tryFile = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/" + sFile);
                if (tryFile.exists())
                    tryFile.delete();
            }

            showNoticeDialog();

        }
        });
        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener()
        {   @Override
        public void onClick(DialogInterface dialog, int id)
        {

        }
        });
        builder.show();

    }


    /**
     * Same due-date bubble sort as the first pass of sortStudents, without the category grouping.
     */
    public void sortByTimestamp() {
        for (int q = 0; q < assignmentCount; q++) {
            color[q] = q;
        }
        boolean noChange = false;
        int arrayPlace;
        while (!noChange) {
            noChange = true;
            for (int b = 0; b < assignmentCount - 1; b++) {
                if (assignmentDueDates[color[b]] > assignmentDueDates[color[b + 1]]) {
                    arrayPlace = color[b + 1];
                    color[b + 1] = color[b];
                    color[b] = arrayPlace;
                    noChange = false;
                }
            }
        }
    }


}
