/*
 * Lets the user choose a marking period, or all six at once, and then a legacy backup file from a
 * folder on shared external storage, and hands that file's path to BackupManager together with the
 * year taken from the launching intent. onCreate builds the whole screen in code: an info text, a
 * period label that opens showPeriodPicker, an import button that runs showBackupPicker, and a
 * link to an intro video. The picker writes selectedPeriod, and the import button reads it. The
 * import is refused until a period has been chosen and the backup folder exists, so the user must
 * pick a period before a backup.
 */
package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.File;

import app.backup.BackupManager;

public class ImportFromVersion2 extends AppCompatActivity {

    public float scale;
    /**
     * unit is 5 × scale cut down to an int (scale 2.75 gives 13), and every padding below is a
     * multiple of it; currentYear is passed unchanged to the legacy import.
     */
    public int unit, currentYear = 0;
    public boolean darkMode = false;
    public String deviceType;
    /**
     * selectedPeriod stays -1 until the picker sets it, and -1 makes the import button show a
     * warning instead. After a pick it holds 10 for the "1 - 6" row or 0 to 5 for a single period.
     */
    public int selectedPeriod = -1, screenWidth, screenHeight;
    public TextView periodView;

    /**
     * Opens the intro video in the installed app if there is one, otherwise in the browser, using
     * the same video id both ways.
     */
    public void openYoutubeVideo() {

        // getApplicationInfo throws NameNotFoundException when the package is not installed, so
        // the catch opens the web URL and returns before the app-scheme intent below is started.
        try {
            this.getPackageManager().getApplicationInfo("com.google.android.youtube", 0);
        } catch (PackageManager.NameNotFoundException ex) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + "TAsvMYg_wDw")));
            return;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + "TAsvMYg_wDw")));
    }

    public void showPeriodPicker(){
        // periods and valueList are parallel: row 0 ("… 1 - 6") maps to 10, row 1 ("… 1") maps to
        // 0, row 6 maps to 5, so the tapped index picks both the shown text and the stored value.
        final String[] periods = new String[]{getString(R.string.mp)+" 1 - 6",getString(R.string.mp)+" 1",getString(R.string.mp)+" 2",getString(R.string.mp)+" 3",getString(R.string.mp)+" 4",getString(R.string.mp)+" 5",getString(R.string.mp)+" 6",};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.selectPeriodConversion));
        final int[] valueList = new int[]{10,0,1,2,3,4,5};
        builder.setItems(periods, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Replacing the prompt with the chosen label in the highlight color is the only
                // visible sign that a period has been set.
                periodView.setText(periods[which]);
                selectedPeriod = valueList[which];
                periodView.setTextColor(ContextCompat.getColor(ImportFromVersion2.this,R.color.selectedPeriodColor));
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * One-button dialog for status and error text; the OK listener is empty because an AlertDialog
     * button dismisses the dialog on its own.
     */
    public void showMessage(String title, String message){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        String posButton = getString(R.string.ok);
        builder.setPositiveButton(posButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    public void showBackupPicker(){
        // The folder is resolved under the root of shared external storage, not under the app's
        // own files directory. listFiles returns null when the folder is missing or unreadable, so
        // that case falls to the notFound message just like an empty folder does.
        String sdcard = Environment.getExternalStorageDirectory().toString();
        File files = new File(sdcard+"/TAPro2/UserBackup");
        final File[] backups = files.listFiles();
        if(backups != null && backups.length>0) {
            // Names are listed in whatever order listFiles returns, and the tapped index is used
            // to look up the same backups array, so the two must stay index-aligned.
            String[] backupNames = new String[backups.length];
            for(int i = 0; i<backups.length;i++){
                backupNames[i] = backups[i].getName();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.chooseBackup));
            builder.setItems(backupNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BackupManager backupManager = new BackupManager();
                    // The message dialog is shown only after importLegacyBackup returns. Its text
                    // only tells a whole-year import (10) apart from a single-period one.
                    backupManager.importLegacyBackup(ImportFromVersion2.this, backups[which].getPath(),currentYear,selectedPeriod);
                    if(selectedPeriod == 10) {
                        showMessage(getString(R.string.importingData), getString(R.string.importingYear));
                    }
                    else{
                        showMessage(getString(R.string.importingData), getString(R.string.importingPeriod));
                    }

                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        else{
            showMessage(getString(R.string.importingData), getString(R.string.notFound));

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry scale, currentYear and deviceType; darkMode keeps its
        // false default when the extra is absent.
        scale = bundle.getFloat("scale");
        currentYear=bundle.getInt("currentYear");
        deviceType = bundle.getString("deviceType");
        darkMode = bundle.getBoolean("darkMode",darkMode);

        unit = (int)(5*scale);

        // Large and medium tablets keep their current orientation, and every other device type is
        // forced to portrait.
        if(deviceType.equals("ltablet")||deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        LinearLayout containerLayout = new LinearLayout(this);

        containerLayout.setOrientation(LinearLayout.VERTICAL);

        containerLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        if(darkMode){
            containerLayout.setBackgroundColor(Color.BLACK);
        }
        else{
            containerLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.backgroundColorWhite));
        }

        androidx.appcompat.widget.Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);

        // The cancel drawable becomes the home-as-up icon, and onOptionsItemSelected turns a tap
        // on it into finish().
        Drawable wrappedDrawable = getDrawable(R.drawable.mtrl_ic_cancel);

        if(darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            // SRC_IN tints the cancel icon with the same color as the toolbar title.
            wrappedDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
        else{
            toolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.backgroundColorWhite));
            toolbar.setTitleTextColor(Color.DKGRAY);
            // MULTIPLY darkens the icon's own colors toward dark gray instead of replacing them
            // the way SRC_IN does.
            wrappedDrawable.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(wrappedDrawable);

        containerLayout.addView(toolbar);
        // In light mode the light-status-bar flag is OR-ed into the current flags so the status
        // bar icons turn dark against the white bar.
        if (!darkMode) {
            int flags = getWindow().getDecorView().getSystemUiVisibility(); // get current flag
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;   // add LIGHT_STATUS_BAR to flag
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.backgroundColorWhite));
        } else {
            int flags = getWindow().getDecorView().getSystemUiVisibility(); // get current flag
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        TextView infoText = new TextView(this);
        infoText.setTextSize(15);
        if(darkMode){
            infoText.setTextColor(Color.rgb(230,230,230));
        }
        else{
            infoText.setTextColor(Color.rgb(30,30,30));
        }

        // In portrait the text gets fixed padding; in landscape each side gets a quarter of the
        // width, so a 2000 px wide screen leaves the text a 1000 px column in the middle.
        if(screenWidth<screenHeight) {

            infoText.setPadding(4*unit, 4*unit, 3*unit, 4*unit);
        }
        else{
            infoText.setPadding(screenWidth/4,2*unit, screenWidth/4,3*unit);
        }
        infoText.setText(getString(R.string.importText));

        // periodView is both the label and the button: it starts with a prompt, and tapping it
        // opens the picker that replaces its text.
        periodView = new TextView(this);
        periodView.setGravity(Gravity.CENTER_HORIZONTAL);
        periodView.setText(getString(R.string.chooseClassImport));
        periodView.setPadding(unit,unit,unit,3*unit);
        periodView.setTextSize(19);
        periodView.setTextColor(ContextCompat.getColor(this,R.color.icon_color));
        periodView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPeriodPicker();
            }
        });

        TextView convertGradesButton = new TextView(this);
        convertGradesButton.setGravity(Gravity.CENTER_HORIZONTAL);
        convertGradesButton.setText(getString(R.string.importData));
        convertGradesButton.setTextSize(20);
        if(darkMode) {
            convertGradesButton.setTextColor(ContextCompat.getColor(this, R.color.darkModeEdit));
        }
        else{
            convertGradesButton.setTextColor(ContextCompat.getColor(this, R.color.darkModeEdit2));
        }
        convertGradesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The period is checked before the folder, so the user is asked for a period first
                // even when no backups exist.
                if(selectedPeriod==-1) {
                    showMessage(getString(R.string.importingData), getString(R.string.selectPeriodConversion2));
                }
                else{
                    String path =Environment.getExternalStorageDirectory()+ "/TAPro2/UserBackup";
                    File file = new File(path);

                    if(file.exists()) {
                        showBackupPicker();
                    }
                    else {
                        showMessage(getString(R.string.importingData), getString(R.string.notFound2));
                    }

                }
            }
        });

        TextView watchVideo = new TextView(this);
        watchVideo.setGravity(Gravity.CENTER_HORIZONTAL);
        watchVideo.setText(getString(R.string.watchIntroVideo));
        watchVideo.setPadding(unit,5*unit,unit,unit);
        watchVideo.setTextSize(20);
        if(darkMode) {
            watchVideo.setTextColor(ContextCompat.getColor(this, R.color.darkModeEdit));
        }
        else{
            watchVideo.setTextColor(ContextCompat.getColor(this, R.color.darkModeEdit2));
        }
        watchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openYoutubeVideo();
            }
        });

        // Views stack top to bottom under the toolbar in the order they are added here.
        containerLayout.addView(infoText);
        containerLayout.addView(periodView);
        containerLayout.addView(convertGradesButton);
        containerLayout.addView(watchVideo);

        setContentView(containerLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home item is the cancel icon set in onCreate; any other item still goes through the
        // superclass handler.
        if(item.getItemId()==android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
