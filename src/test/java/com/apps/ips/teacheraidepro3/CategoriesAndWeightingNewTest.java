/*
 * Drives the category and weighting editor for class 2 of year 0 and checks what it writes to
 * preferences and how GradeCalculator's result follows. seed stores two categories as name and
 * weight pairs in "w2", three assignments with their categories in "Acat2", and one student's
 * scores. Helpers fill the edit dialog's text fields in layout order, open a category row's popup
 * menu, and click rows of list dialogs.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import app.backup.GradeCalculator;

@RunWith(RobolectricTestRunner.class)
public class CategoriesAndWeightingNewTest {
    SharedPreferences prefs;

    @Before
    public void seed() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        // Class 2 of year 0, term 0: two tests and a quiz.
        prefs.edit()
                .putInt("visibleClasses", 3)
                .putString("w2", " ,Tests,60,Quizzes,40, ")
                .putString("title2", " ,T1,T2,Q1, ").putString("Adate2", " ,1000,2000,3000, ")
                .putString("mxp2", " ,10,10,10, ").putString("Acat2", " ,Tests,Tests,Quizzes, ")
                .putString("classStudentNames2", " ,Lee,Ana,7,active, ")
                .putString("as2LeeAna7", " ,9,9,8, ")
                .commit();
    }

    /** The extras the main screen's "edit categories" menu sends. */
    CategoriesAndWeightingNew start() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CategoriesAndWeightingNew.class);
        i.putExtra("currentYear", 0);
        i.putExtra("currentMP", 0);
        // "currentPeriod" picks the class, so the editor works on the keys ending in 2 that were
        // seeded above.
        i.putExtra("currentPeriod", 2);
        i.putExtra("scale", 1f);
        i.putExtra("deviceType", "phone");
        return Robolectric.buildActivity(CategoriesAndWeightingNew.class, i).setup().get();
    }

    /**
     * Collects every EditText under v depth-first in child order, which is the order fillDialog
     * fills them in.
     */
    static List<EditText> editTexts(View v, List<EditText> found) {
        if (v instanceof EditText) found.add((EditText) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) editTexts(((ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }

    /**
     * Fills the latest dialog's fields in order and presses its positive button, then idles the
     * main looper so the save has run before the caller reads preferences. Passing more texts than
     * there are fields fails on the list index.
     */
    static void fillDialog(String... texts) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = editTexts(d.getWindow().getDecorView(), new ArrayList<>());
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    float grade() {
        // The grade for the seeded student in class 2 over all time, from 0 to Long.MAX_VALUE; it
        // is read fresh after each preference change.
        return new GradeCalculator().getGrade(RuntimeEnvironment.getApplication(), "LeeAna7", 2, 0, Long.MAX_VALUE);
    }

    @Test
    public void switchesCategoriesAndWeightingAndTheGradeFollows() {
        CategoriesAndWeightingNew a = start();
        // Weighting cannot go on while categories are off.
        a.weightingCheckBox.setChecked(true);
        assertFalse(a.weightingCheckBox.isChecked());
        assertFalse(prefs.getBoolean("weightingEnabled2", true));

        a.categoryCheckBox.setChecked(true);
        assertTrue(prefs.getBoolean("categoryEnabled2", false));
        // Pooled across categories: (9 + 9 + 8) / 30 = 86.67.
        assertEquals(86.67f, grade(), 0.01f);
        a.weightingCheckBox.setChecked(true);
        assertTrue(prefs.getBoolean("weightingEnabled2", false));
        // 18/20 weighted 60 and 8/10 weighted 40.
        assertEquals(86f, grade(), 0.01f);

        // Categories off turns weighting off too.
        a.categoryCheckBox.setChecked(false);
        assertFalse(prefs.getBoolean("categoryEnabled2", true));
        assertFalse(prefs.getBoolean("weightingEnabled2", true));
        assertFalse(a.weightingCheckBox.isChecked());
    }

    @Test
    public void addsEditsAndDeletesACategory() {
        prefs.edit().putBoolean("categoryEnabled2", true).putBoolean("weightingEnabled2", true).commit();
        CategoriesAndWeightingNew a = start();
        // Child 0 of the floating button container opens the add dialog, which asks for a name and
        // a weight.
        a.fabContainer.getChildAt(0).performClick();
        fillDialog("Home, work", "25");
        // The comma in the new name is replaced by a space, since "w2" separates its fields with
        // commas; "Home, work" becomes "Home  work" with two spaces.
        assertEquals(" ,Tests,60,Quizzes,40,Home  work,25, ", prefs.getString("w2", ""));

        // Renaming Tests renames every assignment of that category, side by side or not.
        menuItem(a, 0, 0);
        // Row 0 is the Tests category; the new weight is stored with the new name.
        fillDialog("Exams", "50");
        assertEquals(" ,Exams,50,Quizzes,40,Home  work,25, ", prefs.getString("w2", ""));
        assertEquals(" ,Exams,Exams,Quizzes, ", prefs.getString("Acat2", ""));

        // Row 1 is now Quizzes; deleting it drops its name and weight pair from "w2".
        menuItem(a, 1, 1);
        assertEquals(" ,Exams,50,Home  work,25, ", prefs.getString("w2", ""));
        assertEquals(2, a.categoryCount);
    }

    @Test
    public void aBlankCategoryNameChangesNothing() {
        prefs.edit().putBoolean("categoryEnabled2", true).putBoolean("weightingEnabled2", true).commit();
        CategoriesAndWeightingNew a = start();
        a.fabContainer.getChildAt(0).performClick();
        // A name made of only a comma and spaces counts as blank once the comma is replaced, so no
        // category is added; the rename to an empty name is refused as well.
        fillDialog(" , ", "25");
        menuItem(a, 0, 0);
        fillDialog("", "50");

        assertEquals(" ,Tests,60,Quizzes,40, ", prefs.getString("w2", ""));
        assertEquals(" ,Tests,Tests,Quizzes, ", prefs.getString("Acat2", ""));
        assertEquals(2, a.categoryCount);
    }

    @Test
    public void copiesCategoriesFromAnotherClass() {
        prefs.edit().putString("w10001", " ,Labs,30, ").commit();
        CategoriesAndWeightingNew a = start();
        // A class with no categories gives a warning and changes nothing.
        shadowOf(a).clickMenuItem(R.id.menu_item_select_year);
        // Three list dialogs follow in turn, and the last pick chooses the source class: row 2
        // leads to a class with no categories, and row 1 to the class stored under "w10001".
        pick(1);
        pick(0);
        pick(2);
        assertEquals(" ,Tests,60,Quizzes,40, ", prefs.getString("w2", ""));

        shadowOf(a).clickMenuItem(R.id.menu_item_select_year);
        pick(1);
        pick(0);
        pick(1);
        // Copying replaces the class's categories with the source's rather than adding to them.
        assertEquals(" ,Labs,30, ", prefs.getString("w2", ""));
        assertEquals(1, a.categoryCount);
        assertEquals("Labs", a.categoryNameViews[0].getText().toString());
    }

    /** Item 0 (edit) or 1 (delete) of a category row's menu. */
    static void menuItem(CategoriesAndWeightingNew a, int row, int item) {
        // The remove icon opens the row's popup menu; its click listener is then called directly
        // with the chosen item.
        a.removeIcons[row].performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
    }

    static void pick(int row) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // A click on a row acts at once; no positive button is pressed.
        d.getListView().performItemClick(null, row, row);
    }
}
