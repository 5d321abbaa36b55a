/*
 * Runs a flash-card quiz on the students of one class period: it shows a random student's photo,
 * reveals the name on request and moves on to the next student. loadStudentsWithPhotos reads the
 * period's roster from SharedPreferences and keeps only students whose photo file exists, filling
 * three parallel name arrays. showRandomStudent draws from those arrays without replacement and
 * reloads them once the pool is empty. onCreate reads period, marking period and year from the
 * intent, builds a portrait or landscape layout, and starts the first round. showClassList lets
 * paid or unlocked users switch period, which repeats the same load-and-show steps.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Random;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

public class NameQuiz extends AppCompatActivity implements View.OnClickListener{
    public SharedPreferences prefs;
    public float scale;
    /**
     * photoCount is how many students in the period have a photo file; studentCount is how many of
     * those are still unshown in this round, and each pick lowers it by one.
     */
    public int unit,maxClasses=20,maxStudents=200,prefsMode = Context.MODE_PRIVATE,studentCount,photoCount;
    /**
     * The first, last and third name fields of the students with photos are stored index-aligned
     * across these three arrays, and only the first studentCount entries are still in play.
     */
    public String []nameList3 = new String[200];
    public String []nameListFirst = new String[200];
    public String []nameListLast = new String[200];

    public boolean paidVersion=false,premiumUnlocked=false;
    public LinearLayout photoContainer;
    public TextView promptView,answerView,classButton,nextButton,revealButton;
    public ImageView photoView;
    public String currentFirstName,currentLastName, currentThirdName,deviceType;
    public int currentYear,currentMp,screenWidth,screenHeight,thumbnailSize,currentPeriod,baseTextSize,visibleClasses;
    /**
     * d holds the full-size drawable of the most recently loaded photo; only its cropped copy is
     * displayed.
     */
    public BitmapDrawable d;
    public String classNames[] = new String[20];

    /**
     * Rebuilds the pool from scratch, overwriting the arrays from index 0. A student counts only
     * if the sanitized photo path for that student exists.
     */
    public void loadStudentsWithPhotos(){
        //Collect the students of the class period that have a photo
        photoCount = 0;
        String fmln;
        String [] fmlnList;
        // The roster key packs year, marking period and period into one number, for example year
        // 3, marking period 1 and period 2 give 30102.
        int tempdate = (currentYear*10000)+(currentMp*100)+currentPeriod;

        fmln = prefs.getString("classStudentNames"+tempdate, " , ");
        fmlnList = fmln.split(",");
        int k=fmlnList.length;
        // Each student takes four comma fields after one leading field, with one more at the end.
        // A split of length 10 gives (10-2)/4 = 2 students, and the default " , " splits into 2
        // parts, which gives 0 students.
        k=(k-2)/4; //Number of students

        String tempStudentName = " ", sdcard;


        for(int i=0;i<k;i++) {
            // Each of \ / ? : " * > < | becomes "-", so a name field containing "/" maps to the
            // same file name as one containing "-" in that spot.
            tempStudentName = fmlnList[(i * 4) + 1].replaceAll("[\\\\/?:\"*><|]", "-");
            tempStudentName += "_" + fmlnList[(i * 4) + 2].replaceAll("[\\\\/?:\"*><|]", "-");
            tempStudentName += "_" + fmlnList[(i * 4) + 3].replaceAll("[\\\\/?:\"*><|]", "-");
            // Photos live in the app-specific external files directory as first_last_third.jpg.
            sdcard = String.valueOf(getExternalFilesDir(null));
            sdcard += "/Photos/" + tempStudentName + ".jpg";
            File f = new File(sdcard);
            if(f.exists()){
                nameListFirst[photoCount] = fmlnList[(i * 4) + 1];
                nameListLast[photoCount] = fmlnList[(i * 4) + 2];
                nameList3[photoCount] = fmlnList[(i * 4) + 3];
                photoCount++;
            }

        }
        // Reloading starts a fresh round, so every student with a photo can be shown again.
        studentCount = photoCount;

    }

    /**
     * Picks a random unshown student, shows that student's photo as a circular thumbnail, and
     * removes the student from the pool so the student does not repeat until the pool is refilled.
     */
    public void showRandomStudent(){
        String sdcard;
        // An empty pool means the last round is finished, so the roster is loaded again before a
        // student is picked.
        if(studentCount==0){
            loadStudentsWithPhotos();
        }

        Random r = new Random();
        int q = r.nextInt(studentCount);

        currentFirstName = nameListFirst[q];
        currentLastName = nameListLast[q];
        currentThirdName = nameList3[q];
        // The current names are stored in sanitized form, so the reveal button shows "-" wherever
        // the roster had one of the replaced characters.
        currentFirstName = currentFirstName.replaceAll("[\\\\/?:\"*><|]", "-");
        currentLastName = currentLastName.replaceAll("[\\\\/?:\"*><|]", "-");
        currentThirdName = currentThirdName.replaceAll("[\\\\/?:\"*><|]", "-");
        sdcard = String.valueOf(getExternalFilesDir(null));
        sdcard += "/Photos/" +currentFirstName + "_" + currentLastName+"_"+currentThirdName+".jpg";

        File f = new File(sdcard);
        // If the file has vanished since loading, photoView keeps showing the previous student's
        // image.
        if(f.exists()){
            d = new BitmapDrawable(getResources(), sdcard);
            Bitmap bitmap = d.getBitmap();
            //Crop to a square thumbnail
            int dimension =thumbnailSize;
            // extractThumbnail scales and center-crops to a square of thumbnailSize, and
            // setCircular then clips that square to a circle.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, dimension, dimension);
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            roundedBitmapDrawable.setCircular(true);

            photoView.setImageDrawable(roundedBitmapDrawable);
        }
        //Remove the shown student from the pool
        for(int i=q;i<studentCount-1;i++){
            nameListFirst[i] = nameListFirst[i+1];
            nameListLast[i] = nameListLast[i+1];
            nameList3[i] = nameList3[i+1];
        }
        studentCount--;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GlobalVar globalVariable = (GlobalVar) getApplicationContext();
        premiumUnlocked = globalVariable.isUnlocked();
        paidVersion = globalVariable.isSubscribed();

        TypedValue value = new TypedValue();
        // The theme's selectable-item background is resolved once here and reused as the touch
        // feedback on the three text buttons.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);

        prefs = getSharedPreferences("UserDB", prefsMode);

        Bundle bundle = getIntent().getExtras();
        baseTextSize =16;

        // The period index also selects classButton's label from classNames, so it is expected to
        // lie within 0 to 19.
        currentPeriod = bundle.getInt("currentPeriod");
        currentMp = bundle.getInt("currentMP");
        currentYear = bundle.getInt("currentYear");
        scale = bundle.getFloat("scale");
        deviceType = bundle.getString("deviceType");
        unit = (int)(5*scale);
        // Tablets keep free rotation; every other device is locked to portrait.
        if(deviceType.equals("ltablet")||deviceType.equals("mtablet")) {
        }
        else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        visibleClasses = prefs.getInt("visibleClasses",10);

        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // The photo side comes from the shorter screen edge: a 1080 × 2340 portrait screen gives
        // 810 px, and a 2340 × 1080 landscape one gives 540 px.
        if(screenWidth < screenHeight) { //Portrait we set image according to width
            thumbnailSize = (int)(screenWidth*.75);
        }
        else{ //Landscape we set image according to height
            thumbnailSize = (int)(screenHeight*.5);
        }

        LinearLayout totalLayout = new LinearLayout(this);
        totalLayout.setOrientation(LinearLayout.HORIZONTAL);
        totalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout containerLayout = new LinearLayout(this);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.photoBackground));

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.photoBackground));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.nameQuiz));

        containerLayout.addView(toolbar);

        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            int flags = getWindow().getDecorView().getSystemUiVisibility(); // get current flag
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;   // add LIGHT_STATUS_BAR to flag
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.photoBackground));

        // Class names are stored per year and marking period, for example year 3 and marking
        // period 1 give the key "cn301".
        int tempdate = (currentYear * 100) + currentMp;
        String[] periodNames = prefs.getString("cn" + tempdate, " ,,,,,,,,,,,,,,,,,,,,, ").split(",");

        for(int i=0;i<maxClasses;i++){
            // Field i+1 holds class i's name, with "*!" standing for a comma. A blank or missing
            // field falls back to the mod2 label plus the class number, so class 0 shows "… 1".
            if(periodNames.length>i+1){
                if(periodNames[i+1].equals("")) {
                    classNames[i] = getString(R.string.mod2)+" " + String.valueOf(i + 1);
                }
                else{
                    classNames[i] = periodNames[i + 1].replace("*!", ",");
                }
            }
            else{
                classNames[i] = getString(R.string.mod2)+" " + String.valueOf(i + 1);
            }
        }

        LinearLayout classSelectLayout = new LinearLayout(this);
        classSelectLayout.setOrientation(LinearLayout.HORIZONTAL);

        classButton = new TextView(this);
        classButton.setTextColor(ContextCompat.getColor(this,R.color.darkModeHighlight));
        classButton.setTextSize(18);
        classButton.setPadding(unit,2*unit,unit,2*unit);
        classButton.setGravity(Gravity.CENTER_VERTICAL);
        // classButton takes half the screen width so the row keeps the class name short of the
        // right edge.
        classButton.setWidth(screenWidth/2);
        classButton.setText(classNames[currentPeriod]);

        classButton.setClickable(true);
        classButton.setBackgroundResource(value.resourceId);
        classButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClassList(classButton);
            }
        });

        // Free users see the current class but cannot open the class list.
        if(paidVersion==false&&premiumUnlocked==false) {
            classButton.setEnabled(false);
        }

        classSelectLayout.addView(classButton);

        containerLayout.addView(classSelectLayout);
        containerLayout.addView(totalLayout);

        photoContainer = new LinearLayout(this);
        photoContainer.setOrientation(LinearLayout.VERTICAL);
        photoContainer.setElevation(8);
        photoContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        photoContainer.setGravity(Gravity.TOP);

        totalLayout.addView(photoContainer);
        LinearLayout topHalfLayout = new LinearLayout(this);
        topHalfLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout bottomHalfLayout = new LinearLayout(this);
        bottomHalfLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout leftSideLayout = new LinearLayout(this);
        leftSideLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout rightSideLayout = new LinearLayout(this);
        rightSideLayout.setOrientation(LinearLayout.VERTICAL);
        rightSideLayout.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout clickLayout = new LinearLayout(this);
        clickLayout.setOrientation(LinearLayout.HORIZONTAL);
        clickLayout.setGravity(Gravity.CENTER_VERTICAL);

        // c2u is computed the same way as unit, so both give the same padding.
        int c2u;
        c2u = (int)(5*scale);

        promptView = new TextView(this);
        promptView.setPadding(2*c2u,2*c2u,2*c2u,c2u);
        promptView.setText(getString(R.string.whoIsThis));
        promptView.setTextSize(baseTextSize+2);
        promptView.setTextColor(ContextCompat.getColor(this,R.color.highLightColor));

        TextView aVal = new TextView(this);
        aVal.setText("");

        TextView topVal = new TextView(this);
        topVal.setText("");

        // In landscape this newline-only view leaves blank space above the photo on the left half.
        TextView nameBox = new TextView(this);
        nameBox.setText("\n");

        LinearLayout answerLayout = new LinearLayout(this);
        answerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        answerLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        answerView = new TextView(this);
        answerView.setTextColor(ContextCompat.getColor(this,R.color.highLightColor));
        answerView.setTextSize(baseTextSize+10);
        answerView.setWidth(thumbnailSize);
        answerView.setPadding(2*unit,2*unit,2*unit,4*unit);
        answerView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        answerLayout.addView(answerView);

        photoView = new ImageView(this);


        nextButton = new TextView(this);

        nextButton.setText(getString(R.string.next));
        nextButton.setTextSize(20);
        nextButton.setGravity(Gravity.CENTER);
        nextButton.setTextColor(ContextCompat.getColor(this,R.color.darkModeHighlight));
        nextButton.setPadding(2*unit,2*unit,2*unit,2*unit);

        nextButton.setBackgroundResource(value.resourceId);
        // The answer is cleared after the next photo is shown, so each new student starts hidden.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRandomStudent();
                answerView.setText("");
            }
        });

        revealButton = new TextView(this);
        revealButton.setText(getString(R.string.showName));
        revealButton.setTextSize(24);
        revealButton.setGravity(Gravity.CENTER);
        revealButton.setPadding(2*unit,2*unit,2*unit,2*unit);
        revealButton.setTextColor(ContextCompat.getColor(this,R.color.darkModeHighlight));

        revealButton.setBackgroundResource(value.resourceId);
        revealButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first and last names are revealed; the third field is used only to
                // build the file name.
                answerView.setText(currentFirstName+" "+currentLastName);
            }
        });

        // In landscape the photo and answer take the left half and the two buttons take the right
        // half, each screenWidth/2 wide.
        leftSideLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/2,LinearLayout.LayoutParams.MATCH_PARENT));
        rightSideLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/2,LinearLayout.LayoutParams.MATCH_PARENT));

        if(screenWidth < screenHeight) { //portrait

            photoContainer.addView(promptView);
            photoContainer.addView(photoView);
            photoContainer.addView(answerLayout);
            photoContainer.addView(revealButton);
            photoContainer.addView(nextButton);

        }
        else{ //Landscape
            photoContainer.addView(promptView);

            leftSideLayout.addView(nameBox);
            leftSideLayout.addView(photoView);
            leftSideLayout.addView(answerLayout);

            rightSideLayout.addView(revealButton);
            rightSideLayout.addView(nextButton);

            clickLayout.addView(leftSideLayout);
            clickLayout.addView(rightSideLayout);

            photoContainer.addView(clickLayout);
        }

        // With no photos in the period, the prompt changes to the add-photos text and the photo
        // and buttons are hidden, so showRandomStudent is never called on an empty roster here.
        loadStudentsWithPhotos();
        if(photoCount>0) {
            promptView.setText(getString(R.string.whoIsThis));
            revealButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.VISIBLE);
            showRandomStudent();
        }
        else{
            promptView.setText(getString(R.string.addPhotos));
            photoView.setVisibility(View.GONE);
            revealButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }

        setContentView(containerLayout);

    }

    /**
     * Required by the implemented interface; the views use their own anonymous listeners instead.
     */
    @Override
    public void onClick(View v) {

    }
    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_name_quiz, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);

    }
    /**
     * Lists the first visibleClasses class names, using each item's id as the class index.
     */
    public void showClassList(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        for (int i = 0;i<visibleClasses;i++){
            popup.getMenu().add(0,i,0,classNames[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The item id is the class index, so choosing a class reloads that period's pool
                // and starts a new round the same way onCreate does.
                currentPeriod = item.getItemId();
                classButton.setText(classNames[currentPeriod]);
                loadStudentsWithPhotos();
                if(photoCount>0) {
                    promptView.setText(getString(R.string.whoIsThis));
                    revealButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    photoView.setVisibility(View.VISIBLE);
                    showRandomStudent();
                }
                else{
                    promptView.setText(getString(R.string.addPhotos));
                    photoView.setVisibility(View.GONE);
                    revealButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                }

                return true;
            }
        });

        popup.show();

    }


}
