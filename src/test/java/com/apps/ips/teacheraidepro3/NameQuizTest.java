/*
 * Checks the name quiz screen, which takes students of the starting class who have a photo file
 * named first_last_id.jpg in the Photos folder of the app's external files directory. Class 0
 * holds Ann and Bob, and class 1 holds Cat. The open helper starts the screen on period 0. Whether
 * the class button is enabled follows the app's unlocked flag.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NameQuizTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("classStudentNames0", " ,Ann,Lee,7,active,Bob,Ray,8,active, ")
                .putString("classStudentNames1", " ,Cat,Kim,9,active, ").commit();
    }

    private NameQuiz open() {
        // as StudentPhotos starts it
        Intent intent = new Intent(app, NameQuiz.class);
        intent.putExtra("scale", 1f);
        intent.putExtra("currentYear", 0);
        intent.putExtra("currentMP", 0);
        intent.putExtra("currentPeriod", 0);
        intent.putExtra("deviceType", "phone");
        return Robolectric.buildActivity(NameQuiz.class, intent).setup().get();
    }

    @Test
    public void quizShowsAStudentWithAPhotoAndRevealsTheName() throws Exception {
        File photos = new File(app.getExternalFilesDir(null), "Photos");
        photos.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(photos, "Ann_Lee_7.jpg"));
        // A blank 40 by 40 JPEG is enough. Only Ann gets a photo, so Bob is left out, and Cat,
        // being in another class, is not counted.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        NameQuiz quiz = open();
        assertEquals(1, quiz.photoCount);
        assertEquals(View.VISIBLE, quiz.photoView.getVisibility());
        // The name stays blank until reveal is pressed, and next blanks it again.
        assertEquals("", quiz.answerView.getText().toString());
        quiz.revealButton.performClick();
        assertEquals("Ann Lee", quiz.answerView.getText().toString());
        quiz.nextButton.performClick();
        assertEquals("", quiz.answerView.getText().toString());
        // the free tier stays on the class it was started with
        assertFalse(quiz.classButton.isEnabled());
    }

    @Test
    public void classWithoutPhotosAsksForPhotosAndPaidUsersMaySwitchClass() {
        ((GlobalVar) app).setUnlocked(true);
        // No photo files were written in this test, so class 0 has nothing to show and the prompt
        // takes the reveal button's place.
        NameQuiz quiz = open();
        assertEquals(app.getString(R.string.addPhotos), quiz.promptView.getText().toString());
        assertEquals(View.GONE, quiz.revealButton.getVisibility());
        assertTrue(quiz.classButton.isEnabled());
    }
}
