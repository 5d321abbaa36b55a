/*
 * Seeds the "UserDB" preferences with a fixed class for year 0, term 0 and class 0, and gives
 * helpers that read text back out of a view tree. store() writes every key in one commit and
 * returns the same preferences, so a test can seed the data, start a screen and then read what the
 * screen saved. Each stored list opens with " ," and closes with ", ", so splitting on commas puts
 * the first real value at index 1. Per-student keys join first name, last name and id, as in
 * "AnnLee1".
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

/**
 * A small class for year 0, term 0, class 0 (the free tier) in the "UserDB" format: three
 * students, three dates of attendance, two assignments, notes and advisors.
 */
public class ReportSampleData {
    public static final long DAY1 = 1551686400000L; // 4 Mar 2019
    /**
     * One day in milliseconds is 86,400,000 (24 × 60 × 60 × 1000), so DAY1, DAY2 and DAY3 are
     * consecutive days.
     */
    public static final long DAY2 = DAY1 + 86400000L;
    public static final long DAY3 = DAY2 + 86400000L;

    public static SharedPreferences store() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        // commit() writes synchronously, so an activity built right after store() already reads
        // these values; its boolean result is ignored. The student list holds four fields per
        // student (first, last, id, status), and the advisor list holds four per advisor.
        prefs.edit()
                .putString("classStudentNames0", " ,Ann,Lee,1,active,Bob,Ray,2,active,Cy,Doe,3,active, ")
                .putString("cn0", " ,Math,Art, ")
                .putString("advisors", " ,Mr. Alder,,,,Ms. Birch,,,, ")
                .putString("year0AnnLee1", year("Ann,Lee,1", "Mr. Alder", "ann.mom@mail.example", "2010-05-01"))
                .putString("year0BobRay2", year("Bob,Ray,2", "Ms. Birch", "", "2011-06-02"))
                .putString("year0CyDoe3", year("Cy,Doe,3", "", "", "2012-07-03"))
                .putString("date0", " ," + DAY1 + "," + DAY2 + "," + DAY3 + ", ")
                .putString("classNotes0", " ,,,, ")
                .putString("attendance0AnnLee1", " ,UA,UA,P, ")
                .putString("attendance0BobRay2", " ,P,TU,P, ")
                .putString("attendance0CyDoe3", " ,P,P,P, ")
                .putString("title0", " ,Quiz,Test, ")
                .putString("Adescription0", " ,,, ")
                .putString("mxp0", " ,10,10, ")
                .putString("Adate0", " ," + DAY1 + "," + DAY2 + ", ")
                .putString("Acat0", " ,,, ")
                .putString("as0AnnLee1", " ,MISSING,ABSENT, ")
                .putString("as0BobRay2", " ,9,8, ")
                .putString("as0CyDoe3", " ,5,6, ")
                .putString("sNotes0BobRay2", " ," + DAY1 + ",Late work,N," + DAY2 + ",Talking,N, ")
                .commit();
        return prefs;
    }

    /** A student's year record: names at 1-3, advisor at 10, first contact at 15, birthday at 29. */
    static String year(String names, String advisor, String contact, String birthday) {
        // The blank fields between the named slots keep every value at a fixed index; for Cy the
        // advisor and contact slots stay empty while the birthday still lands at index 29.
        return " ," + names + ",,0,M,,,," + advisor + ",,,,," + contact + ",,,,0,Email,,,,,0,Email,,," + birthday + ", ";
    }

    /** The texts a view shows, one a line. */
    public static String text(View v) {
        // A TextView ends the walk and adds its text plus a newline, so subclasses such as Button
        // and EditText are read too.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        // Views that are neither TextView nor ViewGroup add nothing; children are read depth first
        // in child order.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The first TextView under root that shows text. */
    public static TextView withText(View v, String text) {
        // contentEquals compares characters only, so styled text still matches; a TextView that
        // doesn't match returns null and the search moves on to its siblings.
        if (v instanceof TextView) return text.contentEquals(((TextView) v).getText()) ? (TextView) v : null;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) v).getChildAt(i), text);
                // The first match in depth-first child order wins; null means no TextView below v
                // shows exactly that text.
                if (found != null) return found;
            }
        return null;
    }
}
