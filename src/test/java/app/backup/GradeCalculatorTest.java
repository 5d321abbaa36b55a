package app.backup;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GradeCalculatorTest {
    private static final int CLASS_ID = 10203;
    private Context context;
    private SharedPreferences prefs;
    private final GradeCalculator calc = new GradeCalculator();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        // Two tests out of 20 and 10 points, one homework out of 10, one with no score yet.
        prefs.edit()
                .putString("title" + CLASS_ID, " ,Test 1,Test 2,HW 1,HW 2, ")
                .putString("Adate" + CLASS_ID, " ,1000,2000,3000,4000, ")
                .putString("mxp" + CLASS_ID, " ,20,10,10,10, ")
                .putString("Acat" + CLASS_ID, " ,Tests,Tests,Homework,Homework, ")
                .putString("w" + CLASS_ID, " ,Tests,60,Homework,40, ")
                .commit();
    }

    private float grade(String scores) {
        prefs.edit().putString("as" + CLASS_ID + "AnnLee7", scores).commit();
        return calc.getGrade(context, "AnnLee7", CLASS_ID, 0, Long.MAX_VALUE);
    }

    @Test
    public void pooledPointsWithoutCategories() {
        // 18 + 8 + 5 of 20 + 10 + 10; the unscored homework does not count.
        assertEquals(77.5f, grade(" ,18,8,5,, "), 0.01f);
        // MISSING and ABSENT count their points as zero; EXEMPT drops out.
        assertEquals(45f, grade(" ,18,MISSING,ABSENT,EXEMPT, "), 0.01f);
        assertEquals(-1f, grade(" ,EXEMPT,,,, "), 0.0f);
        // A date range leaves out what falls outside it.
        prefs.edit().putString("as" + CLASS_ID + "AnnLee7", " ,18,2,5,, ").commit();
        assertEquals(90f, calc.getGrade(context, "AnnLee7", CLASS_ID, 0, 1500), 0.01f);
    }

    @Test
    public void categoriesWeightedAndPooled() {
        prefs.edit().putBoolean("categoryEnabled" + CLASS_ID, true).commit();
        // Pooled: (18 + 8 + 10) / (20 + 10 + 10 + 10) with HW 2 missing.
        assertEquals(72f, grade(" ,18,8,10,MISSING, "), 0.01f);
        prefs.edit().putBoolean("weightingEnabled" + CLASS_ID, true).commit();
        // Tests 26/30 weighted 60, Homework 10/20 weighted 40.
        assertEquals(26f / 30 * 60 + 20f, grade(" ,18,8,10,MISSING, "), 0.01f);
        // A category with no graded work gives its weight to the others.
        assertEquals(26f / 30 * 100, grade(" ,18,8,,, "), 0.01f);
    }

    @Test
    public void customGradesCountAsPercentages() {
        prefs.edit().putString("customGrades" + CLASS_ID, " ,Great,95,Fair,70, ").commit();
        // Great is 95% of 20 points, Fair 70% of 10.
        assertEquals((19f + 7f) / 30 * 100, grade(" ,Great,Fair,,, "), 0.01f);
        assertEquals(70.0, calc.getScoreValue(context, "Fair", 10, CLASS_ID), 0.001);
        assertEquals("Fair", calc.toStoredScore(context, "Fair", CLASS_ID));
    }

    @Test
    public void letterGradesFollowTheScale() {
        assertEquals("A-", calc.getLetterGrade(context, 91, CLASS_ID));
        assertEquals("F", calc.getLetterGrade(context, 12, CLASS_ID));
        assertEquals("N/A", calc.getLetterGrade(context, -1, CLASS_ID));
        prefs.edit().putString("gradeScale" + CLASS_ID, " ,false,Pass,60,Fail,0, ").commit();
        assertEquals("Pass", calc.getLetterGrade(context, 91, CLASS_ID));
        assertEquals("Fail", calc.getLetterGrade(context, 59.9, CLASS_ID));
    }

    @Test
    public void statusWordsTranslateBothWays() {
        String missing = calc.getDisplayScore(context, "MISSING", CLASS_ID);
        assertEquals("MISSING", calc.toStoredScore(context, missing, CLASS_ID));
        assertEquals("EXEMPT", calc.toStoredScore(context, calc.getDisplayScore(context, "EXEMPT", CLASS_ID), CLASS_ID));
        assertEquals("1234", calc.toStoredScore(context, "1,234", CLASS_ID));
        assertEquals(-1.0, calc.getScoreValue(context, "EXEMPT", 10, CLASS_ID), 0.0);
        assertEquals(0.0, calc.getScoreValue(context, "ABSENT", 10, CLASS_ID), 0.0);
        assertEquals(45.0, calc.getScoreValue(context, "4.5", 10, CLASS_ID), 0.001);
    }

    @Test
    public void standardsAverageLevelValues() {
        prefs.edit().putBoolean("standardEnabled" + CLASS_ID, true).commit();
        // Default standards: S1 Exceeding 100, S2 Meeting 85; MISSING counts as zero; whole numbers.
        assertEquals("Exceeding", calc.getDisplayScore(context, "S1", CLASS_ID));
        assertEquals((100 + 85 + 0) / 3, grade(" ,S1,S2,MISSING,, "), 0.01f);
    }

    @Test
    public void shownStandardsLevelIsStoredAsItsToken() {
        prefs.edit().putBoolean("standardEnabled" + CLASS_ID, true).commit();
        // A grade field shows "Meeting" for S2 and hands the text back to be stored.
        assertEquals("S2", calc.toStoredScore(context, calc.getDisplayScore(context, "S2", CLASS_ID), CLASS_ID));
    }
}
